// Stand-in for the host SOAP runtime's handler interface: configured once, then called for each
// request and response message.
package com.ibm.pvcws.jaxrpc.msg;

import com.ibm.pvcws.jaxrpc.rpc.SOAPException;

public interface MessageHandler {

    Object configure(Object config) throws SOAPException;

    void request(MessageContext context) throws SOAPException;

    void response(MessageContext context) throws SOAPException;
}
