/*
 * Declares a component that turns a received KeyInfo element, read with the processing context,
 * into a WSSKey.
 */
package com.ibm.pvcws.wss.internal;

import com.ibm.pvcws.jaxrpc.msg.Elem;
import com.ibm.pvcws.wss.internal.context.Context;
import com.ibm.pvcws.wss.internal.util.WSSKey;

public interface KeyInfoConsumerComponent extends WSSComponent {
    public WSSKey getKey(Elem keyInfo, Context ctx) throws WSSException;

}
