/*
 * Declares an aliased consumer step that processes a whole SOAP envelope with a context.
 */
package com.ibm.pvcws.wss.internal;

import com.ibm.pvcws.jaxrpc.msg.Elem;
import com.ibm.pvcws.wss.internal.context.Context;

public interface WSSConsumerComponent extends WSSComponent {
    public String getAlias();

    public void invoke(Elem soapEnvelope, Context ctx) throws WSSException;

}
