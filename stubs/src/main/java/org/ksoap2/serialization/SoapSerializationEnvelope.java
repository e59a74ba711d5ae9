// Stand-in for ksoap2-android's SoapSerializationEnvelope: writes the request envelope and reads the
// result element of the response, as SOAP 1.1 (.NET style when dotNet is set).
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Writes the request and reads the reply as one SoapPrimitive of text; unlike ksoap2, it always
 * writes the SOAP 1.1 namespace whatever the version, and never returns a SoapObject.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {
    public boolean dotNet;
    private SoapObject request;
    private Object response;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        request = (SoapObject) soapObject;
    }

    public Object getResponse() {
        return response;
    }

    /** The request as SOAP 1.1 XML; with dotNet the properties are qualified by the method's namespace. */
    public byte[] toXml() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<v:Envelope xmlns:v=\"").append(ENV).append("\"><v:Body>")
                .append('<').append(request.name).append(" xmlns=\"").append(escape(request.namespace)).append("\">");
        for (java.util.Map.Entry<String, Object> property : request.properties.entrySet()) {
            xml.append('<').append(property.getKey()).append(dotNet ? "" : " xmlns=\"\"").append('>')
                    .append(escape(String.valueOf(property.getValue())))
                    .append("</").append(property.getKey()).append('>');
        }
        xml.append("</").append(request.name).append("></v:Body></v:Envelope>");
        return xml.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** Reads the Body: a Fault fails the call, otherwise the result element's text is the response. */
    public void parseResponse(byte[] body) throws IOException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body));
            Element result = firstChild((Element) document.getElementsByTagNameNS(ENV, "Body").item(0));
            if ("Fault".equals(result.getLocalName())) {
                // Ksoap2 throws a SoapFault here, an IOException subclass with faultcode and
                // faultstring; this stub throws a plain IOException.
                throw new IOException("SOAP fault: " + result.getTextContent());
            }
            result = firstChild(result);
            response = new SoapPrimitive(result == null ? "" : result.getTextContent());
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("Unreadable SOAP response", e);
        }
    }

    private static Element firstChild(Element parent) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                return (Element) node;
            }
        }
        return null;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
