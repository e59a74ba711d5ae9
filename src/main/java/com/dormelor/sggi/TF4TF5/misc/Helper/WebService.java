/*
 * Makes one blocking SOAP 1.1 call per invocation through ksoap2. The named method gets a single
 * "json" string property, is posted to URL with the action NAMESPACE plus the method name, and its
 * primitive reply comes back as text. An empty string is returned both for any failure and for an
 * empty reply.
 */
package com.dormelor.sggi.TF4TF5.misc.Helper;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WebService {
    /**
     * Both URLs can be set through the system properties tf45.soap.url and tf45.image.url; the
     * literals are used when those are absent.
     */
    private static String URL = System.getProperty("tf45.soap.url", "https://services.example/DMSAPI/api/tfx/");
    private static String NAMESPACE = "http://tempuri.org/";
    private static String SOAP_ACTION = "http://tempuri.org/";
    private static String IMAGE_URL = System.getProperty("tf45.image.url", "http://10.87.3.197:8095/Uploaded_Files/TF45_Images/");

    public static String CallWebMethod(String wsMethodName, String json){
        String resJSONStr = "";
        SoapObject request = new SoapObject(NAMESPACE, wsMethodName); // setup request
        request.addProperty("json",json);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11); // create envelope
        // dotNet qualifies the parameter elements with the namespace, as .NET services expect.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request); // set request
        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

        try {
            //this is the actual part that will call the webservice
            androidHttpTransport.call(SOAP_ACTION+ wsMethodName, envelope);

            // Get the SoapResult from the envelope body.
            SoapPrimitive stringResponse = (SoapPrimitive) envelope.getResponse();
            // The cast throws when the reply is a complex object rather than a primitive, and the
            // catch below turns that into an empty string.
            resJSONStr = stringResponse.toString();

        }catch(Exception e){
            e.printStackTrace();
            resJSONStr = "";
        }
        return resJSONStr;
    }

    public static String getImageUrl(String fileName){
        // Builds the image address directly: fileName abc gives IMAGE_URL followed by abcI.jpg.
        return IMAGE_URL+fileName+"I.jpg";
    }
}
