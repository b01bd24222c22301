// Stand-in for the host SOAP runtime's checked SOAP processing exception.
package com.ibm.pvcws.jaxrpc.rpc;

public class SOAPException extends Exception {

    public SOAPException() {
        super();
    }

    public SOAPException(String message) {
        super(message);
    }
}
