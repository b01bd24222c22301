// Stand-in for the host SOAP runtime's SOAP message (SOAP 1.1 names) holding its envelope.
package com.ibm.pvcws.jaxrpc.msg;

import javax.xml.namespace.QName;

public class Message {

    private static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public static final QName envelopeName = new QName(SOAP_ENV, "Envelope");
    public static final QName headerName = new QName(SOAP_ENV, "Header");
    public static final QName bodyName = new QName(SOAP_ENV, "Body");

    private Envelope envelope;

    public Message(Envelope envelope) {
        this.envelope = envelope;
    }

    public Envelope getEnvelope() {
        return envelope;
    }
}
