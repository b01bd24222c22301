/*
 * Wraps a CallbackContext as a JAAS Callback, so a CallbackHandler can reach the security
 * processing context through the standard handle call.
 */
package com.ibm.pvcws.wss.internal.auth.callback;

import com.ibm.pvcws.wss.internal.context.CallbackContext;

import javax.security.auth.callback.Callback;

public class ContextCallback implements Callback {
    static String copyright() {
        return "\n\n(C) Copyright Example Corp. 2003, 2005.\n\n";
    }

    /**
     * Set only by the constructor and never changed, so it holds whatever was passed in, including
     * null.
     */
    private CallbackContext _context;

    public ContextCallback(CallbackContext ctx) {
        super();
        _context = ctx;
    }

    public CallbackContext getContext() {
        return _context;
    }

}
