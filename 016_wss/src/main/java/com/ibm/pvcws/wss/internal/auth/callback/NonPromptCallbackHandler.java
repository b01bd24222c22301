/*
 * Fills JAAS name and password callbacks from the handler's runtime configuration instead of
 * prompting anyone for input. handle() traces the incoming callback classes when entry logging is
 * on, refuses a null or empty array, then sorts each callback into a name, password or context
 * slot. The context callback supplies a CallbackContext whose configuration, cast to
 * CallbackHandlerConfig, holds the user ID and password written back into the other two callbacks.
 * All three slots are dereferenced afterwards, so a caller must pass one of each kind, in any
 * order.
 */
package com.ibm.pvcws.wss.internal.auth.callback;

import com.ibm.pvcws.wss.internal.config.CallbackHandlerConfig;
import com.ibm.pvcws.wss.internal.context.CallbackContext;
import com.ibm.pvcws.wss.internal.resource.WSSMessages;
import com.ibm.pvcws.wss.internal.util.Logger;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

public class NonPromptCallbackHandler implements CallbackHandler {
    private final static String clsName = NonPromptCallbackHandler.class.getName();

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
                // The loop stops one short of the end so the last class name is appended without a
                // trailing separator; three callbacks A, B, C give "A, B, C".
                for (int i=0, len=callbacks.length; i<len-1; i++) {
                    buf.append(callbacks[i].getClass().getName()).append(", ");
                }
                buf.append(callbacks[callbacks.length-1].getClass().getName());
            }
            buf.append ("])");
            Logger.log ((byte) 3, clsName, buf.toString());
        }

        // An empty or null array has no single callback to blame, so the exception carries null as
        // its callback.
        if (callbacks == null || callbacks.length == 0) {
            String msg = WSSMessages.getString("430", clsName + ".handle()");
            throw new UnsupportedCallbackException(null, msg);
        }

        NameCallback nameCallback = null;
        PasswordCallback pwCallback = null;
        CallbackContext cbContext = null;

        /* now try to use the non-prompting Callbacks to get components of
         * the name/password from the runtime configuration. 
           1) NameCallback - name of the user
           2) PasswordCallback - password of the user
           3) ContextCallback - all other components of the name/password
        */
        for (Callback cb : callbacks) {
            // When the same kind appears more than once, each later instance replaces the earlier
            // one, so only the last one gets filled.
            if (cb instanceof NameCallback) {
                nameCallback = (NameCallback) cb;
            }
            else if (cb instanceof PasswordCallback) {
                pwCallback = (PasswordCallback) cb;
            }
            else if (cb instanceof ContextCallback) {
                cbContext = ((ContextCallback) cb).getContext();
            }
            else {
                // Any other callback type stops handling at once with that callback attached, and
                // no callback is filled in.
                String msg = WSSMessages.getString("430", new Object[]{cb.getClass().getName(), clsName + ".handle()"});
                throw new UnsupportedCallbackException(cb, msg);
            }
        }

        // populate the user name and password into the NameCallback and
        // PasswordCallback respectively.
        CallbackHandlerConfig cbhdlerConfig = 
            (CallbackHandlerConfig)cbContext.getConfiguration();
        if (Logger.isDebugLogged()) {
            Logger.log((byte) 4, clsName, "The configuraion: " + cbhdlerConfig);
        }
        // The user ID and password are copied from the configuration as stored; nothing here
        // checks or changes them.
        nameCallback.setName(cbhdlerConfig.getUserId());
        pwCallback.setPassword(cbhdlerConfig.getUserPassword());

        if (Logger.isEntryLogged()) {
            StringBuffer buf = new StringBuffer ("< handle(Callback[])");
            Logger.log ((byte) 3, clsName, buf.toString());
        }
    }
}
