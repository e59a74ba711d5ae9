// Stand-in for ksoap2-android's org.ksoap2.SoapEnvelope (that library is not served by Maven Central).
// Only what the app's WebService uses: the SOAP 1.1 version constant and the envelope's namespace.
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public final int version;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
