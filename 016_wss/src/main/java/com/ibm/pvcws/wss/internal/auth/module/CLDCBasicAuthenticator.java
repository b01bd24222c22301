/*
 * Authenticator that accepts every request: authenticate() only writes entry and exit trace lines
 * and never throws, so any context passes. getAlias() returns the class name.
 */
package com.ibm.pvcws.wss.internal.auth.module;

import com.ibm.pvcws.wss.internal.Authenticator;
import com.ibm.pvcws.wss.internal.WSSException;
import com.ibm.pvcws.wss.internal.context.AuthenticatorContext;
import com.ibm.pvcws.wss.internal.util.Logger;

public class CLDCBasicAuthenticator implements Authenticator {
   
    private final static String clsName = CLDCBasicAuthenticator.class.getName();

    public final static String ALIAS = CLDCBasicAuthenticator.class.getName();

    static String copyright () {
        return "\n\n(C) Copyright Example Corp. 2003, 2005.\n\n";
    }

    /**
     * Unlike BasicAuthenticator's constructor, this one reads no bundle context and sets no state.
     */
    public CLDCBasicAuthenticator () {
    }

	public String getAlias() {
		return ALIAS;
	}

	public void authenticate(AuthenticatorContext authcontext) 
        throws WSSException {

        if (Logger.isEntryLogged()) {
            StringBuffer buf = new StringBuffer ("> authenticate(AuthenticatorContext context)");
            Logger.log ((byte) 3, clsName, buf.toString());
        }

        // No check runs between the two trace calls, so authenticate() returns normally for any
        // context, including one with neither username nor certificate.
        if (Logger.isEntryLogged()) {
            StringBuffer buf = new StringBuffer ("< authenticate(AuthenticatorContext)");
            Logger.log ((byte) 3, clsName, buf.toString());
        }
	}

}
