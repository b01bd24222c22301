package com.ibm.pvcws.wss.internal;

import com.ibm.pvcws.jaxrpc.msg.Elem;
import com.ibm.pvcws.wss.internal.context.Context;

public interface TokenGeneratorComponent extends WSSComponent {
    public String getAlias();

    /**
     * Adds a security token to the target element, with per-message state passed in ctx.
     */
    public void invoke(Elem target, Context ctx) throws WSSException;

}
