package com.ibm.pvcws.wss.internal;

import com.ibm.pvcws.jaxrpc.msg.Elem;
import com.ibm.pvcws.wss.internal.context.Context;

public interface TokenConsumerComponent extends WSSComponent {
    public String getAlias();

    /**
     * Processes a security token element (null when none is at hand), with per-message state
     * passed in ctx.
     */
    public void invoke(Elem target, Context ctx) throws WSSException;

}
