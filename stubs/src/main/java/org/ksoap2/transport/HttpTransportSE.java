// Stand-in for ksoap2-android's HttpTransportSE: POSTs the envelope over HTTP with its SOAPAction
// header and hands the reply to the envelope.
package org.ksoap2.transport;

import org.ksoap2.serialization.SoapSerializationEnvelope;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts the envelope and passes the reply body, error bodies included, to parseResponse; unlike
 * ksoap2, it sends the SOAPAction header even for SOAP 1.2.
 */
public class HttpTransportSE {
    private final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(envelope.toXml());
            }
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in == null) {
                throw new IOException("HTTP " + status);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream stream = in) {
                stream.transferTo(body);
            }
            envelope.parseResponse(body.toByteArray());
        } finally {
            connection.disconnect();
        }
    }
}
