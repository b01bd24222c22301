/*
 * Declares a component that yields a WSSKey from a KeyInfo element and context, with the same
 * signature as KeyInfoConsumerComponent.
 */
package com.ibm.pvcws.wss.internal;

import com.ibm.pvcws.jaxrpc.msg.Elem;
import com.ibm.pvcws.wss.internal.context.Context;
import com.ibm.pvcws.wss.internal.util.WSSKey;

public interface KeyInfoGeneratorComponent extends WSSComponent {
    public WSSKey getKey(Elem keyInfo, Context ctx) throws WSSException;

}
