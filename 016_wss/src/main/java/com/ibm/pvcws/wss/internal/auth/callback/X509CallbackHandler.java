/*
 * Supplies an X.509 certificate, its key store path and its key alias to an X509BSCallback, taken
 * from handler configuration. handle() traces the incoming callback classes, refuses a null or
 * empty array, and sorts the callbacks into the certificate callback and a CallbackContext. The
 * context provides both the configuration, whose KeyStoreSupport is searched, and the key name
 * that selects the entry. Key store lookup errors and certificates that are not X.509 come back as
 * IOException, one of the two checked types that handle() declares.
 */
package com.ibm.pvcws.wss.internal.auth.callback;

import com.ibm.pvcws.wss.internal.WSSException;
import com.ibm.pvcws.wss.internal.config.CallbackHandlerConfig;
import com.ibm.pvcws.wss.internal.context.CallbackContext;
import com.ibm.pvcws.wss.internal.resource.WSSMessages;
import com.ibm.pvcws.wss.internal.util.KeyStoreSupport;
import com.ibm.pvcws.wss.internal.util.Logger;

import java.io.IOException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;

public class X509CallbackHandler implements CallbackHandler {
    private final static String clsName = X509CallbackHandler.class.getName();

    static String copyright () {
        return "\n\n(C) Copyright Example Corp. 2003, 2005.\n\n";
    }

    public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {

        if (Logger.isEntryLogged()) {
            StringBuffer buf = new StringBuffer ("> handle(");
            buf.append ("Callback[] callbacks[");
            if (callbacks == null || callbacks.length == 0) {
                buf.append("null");
            }
            else {
                // The loop stops one short of the end so the final class name is appended with no
                // trailing comma.
                for (int i=0, len=callbacks.length; i<len-1; i++) {
                    buf.append(callbacks[i].getClass().getName()).append(", ");
                }
                buf.append(callbacks[callbacks.length-1].getClass().getName());
            }
            buf.append ("])");
            Logger.log ((byte) 3, clsName, buf.toString());
        }

        if (callbacks == null || callbacks.length == 0) {
            String msg = WSSMessages.getString("430", clsName + ".handle()");
            throw new UnsupportedCallbackException(null, msg);
        }

        X509BSCallback bsCallback = null;
        CallbackContext ctx = null;

        // A later callback of either type overrides an earlier one; any other type aborts at once
        // with UnsupportedCallbackException naming its class.
        for (Callback cb : callbacks) {
            if (cb instanceof X509BSCallback) {
                bsCallback = (X509BSCallback) cb;
            }
            else if (cb instanceof ContextCallback) {
                ctx = ((ContextCallback) cb).getContext();
            }
            else {
                String msg = WSSMessages.getString("430", new Object[]{cb.getClass().getName(), clsName + ".handle()"});
                throw new UnsupportedCallbackException(cb, msg);
            }
        }

        CallbackHandlerConfig handlerConfig = 
            (CallbackHandlerConfig)ctx.getConfiguration();
        if (Logger.isDebugLogged()) {
            Logger.log((byte) 4, clsName, "The configuraion: " + handlerConfig);
        }
        // The key store comes from the configuration, while the context supplies only the key name
        // used to pick the entry.
        KeyStoreSupport kstore = handlerConfig.getKeyStore();

        ctx.getMessageContext();
        ctx.getFactory().getConstants();
        // get key name from the callback context
        String keyNameRef = ctx.getKeyNameRef();
        Certificate cert = null;
        String alias = null;
        try {
            KeyStoreSupport.KeyInformation kinfo = 
                kstore.getKeyInfoByKeyName(keyNameRef);
            cert = kinfo.getCertificate();
            alias = kinfo.getAlias();
        } catch (WSSException e1) {
            // Lookup failures are rethrown as IOException that carries only the WSSException's
            // message text.
            throw new IOException(e1.getMessage());
        }
        // Only an X.509 certificate can be stored in the callback; any other Certificate subtype
        // is reported with both its class name and the expected class name.
        if (!(cert instanceof X509Certificate)) {
            String msg = WSSMessages.getString("047", new Object[]{
                    cert.getClass().getName(), 
                    X509Certificate.class.getName()});
            throw new IOException(msg);
        }
        // Certificate, path and alias are written only after the lookup and the type check both
        // succeed, so a failure leaves the callback as it was.
        bsCallback.setCert((X509Certificate)cert);
        bsCallback.setKeyStorePath(kstore.getKeystorePath());
        bsCallback.setAlias(alias);

        if (Logger.isEntryLogged()) {
            StringBuffer buf = new StringBuffer ("< handle(Callback[])");
            Logger.log ((byte) 3, clsName, buf.toString());
       }
    }

}
