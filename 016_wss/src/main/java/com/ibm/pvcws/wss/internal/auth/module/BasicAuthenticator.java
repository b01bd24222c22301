/*
 * Authenticates a request against the OSGi UserAdmin service, reached through the bundle context
 * that WSSActivator supplies when an instance is built. authenticate() gets a service reference,
 * obtains the service through getUserAdmin(), then checks either username and password or, when
 * there is no username, the subject name of an X.509 certificate. A missing user or a wrong
 * password raises WSSException with the failed-authentication code. A finally block ungets the
 * service, so each successful get is paired with a release.
 */
package com.ibm.pvcws.wss.internal.auth.module;

import com.ibm.pvcws.wss.internal.Authenticator;
import com.ibm.pvcws.wss.internal.WSSConstants;
import com.ibm.pvcws.wss.internal.WSSException;
import com.ibm.pvcws.wss.internal.context.AuthenticatorContext;
import com.ibm.pvcws.wss.internal.proxy.WSSActivator;
import com.ibm.pvcws.wss.internal.resource.WSSMessages;
import com.ibm.pvcws.wss.internal.util.Logger;

import java.security.cert.X509Certificate;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.service.useradmin.User;
import org.osgi.service.useradmin.UserAdmin;

public class BasicAuthenticator implements Authenticator {
   
    private final static String clsName = BasicAuthenticator.class.getName();

    /**
     * ALIAS is the fully qualified class name, and getAlias() returns it.
     */
    public final static String ALIAS = BasicAuthenticator.class.getName();

    private final static String USERADMIN = "org.osgi.service.useradmin.UserAdmin";
    private final static String USERNAME = "username";
    private final static String PASSWORD = "password";

    /**
     * Static and reassigned by every constructor call, so all instances share whatever context the
     * activator returned most recently.
     */
    private static BundleContext _bc = null;

    static String copyright () {
        return "\n\n(C) Copyright Example Corp. 2003, 2005.\n\n";
    }

    public BasicAuthenticator () {
        _bc = WSSActivator.getBundleContext();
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

        WSSConstants wssCons = authcontext.getFactory().getConstants();

        // get the user admin service; released in the finally block below, after its last use
        ServiceReference sr = (_bc == null) ? null : _bc.getServiceReference(USERADMIN);
        // getUserAdmin itself rejects a null bundle context and a null reference, each with its
        // own message, so the null-tolerant lookup above leaves those errors to it.
        UserAdmin admin = getUserAdmin(wssCons, sr);
        // The try block starts only after getUserAdmin has returned a service, so the finally
        // releases only a service that was actually obtained.
        try {

        String username = authcontext.getUsername();
        String password = authcontext.getPassword();
        
        X509Certificate cert = authcontext.getCertificate();
        
        // A username takes precedence: when one is present, any certificate in the context is
        // ignored.
        if (username != null) { // UsernameToken
            // Users are found by an exact match on the "username" property, then hasCredential
            // compares the supplied password with the stored "password" credential.
            User user = admin.getUser(USERNAME, username);
            if (user == null) {
                String msg = WSSMessages.getString("440", username);
                throw new WSSException(wssCons.ERROR_FAILED_AUTHENTICATION, msg);
            }
            else {
                if (!user.hasCredential(PASSWORD, password)) {
                	String msg = WSSMessages.getString("440", username);
                    throw new WSSException(wssCons.ERROR_FAILED_AUTHENTICATION, msg);
                }
            }
		}
		else if (cert != null) { // BinarySecurityToken
			// A certificate user only has to exist: the subject DN string, for example
			// "CN=Svc,O=Org", is looked up under the same "username" key, and no credential is
			// checked.
			String subject = cert.getSubjectDN().getName();
            User user = admin.getUser(USERNAME, subject);
            if (user == null) {
                String msg = WSSMessages.getString("440", subject);
                throw new WSSException(wssCons.ERROR_FAILED_AUTHENTICATION, msg);
            }			
		}
		else { // neither UsernameToken nor BinarySecurityToken
            // Both username and certificate are null here, so the message is formatted with a null
            // argument.
            String msg = WSSMessages.getString("440", username);
            throw new WSSException(wssCons.ERROR_FAILED_AUTHENTICATION, msg);
		}
        } finally {
            _bc.ungetService(sr);
        }

        if (Logger.isEntryLogged()) {
            StringBuffer buf = new StringBuffer ("< authenticate(AuthenticatorContext)");
            Logger.log ((byte) 3, clsName, buf.toString());
        }
	}

    private UserAdmin getUserAdmin (WSSConstants wssCons, ServiceReference sr) 
        throws WSSException {

        if (Logger.isEntryLogged()) {
            StringBuffer buf = new StringBuffer ("> getUserAdmin(WSSConstants consts)");
            Logger.log ((byte) 3, clsName, buf.toString());
        }

        // we can't continue if no bundle context can be found
        if (_bc == null) {
            String msg = WSSMessages.getString("438");
            throw new WSSException(wssCons.ERROR_FAILED_AUTHENTICATION, msg);
        }

        // get the service reference for the UserAdmin service
        if (sr == null) {
            String msg = WSSMessages.getString("439");
            throw new WSSException(wssCons.ERROR_FAILED_AUTHENTICATION, msg);
        }

        // use the service reference to get the UserAdmin service object
        Object obj = _bc.getService(sr);
        // getService can return null when the service has been unregistered between getting the
        // reference and this call.
        if (obj == null) {
            String msg = WSSMessages.getString("439");
            throw new WSSException(wssCons.ERROR_FAILED_AUTHENTICATION, msg);
        }

        // If the service doesn't implement the UserAdmin interface, we will give up.
        if (!(obj instanceof UserAdmin)) {
            // The service was obtained but cannot be used, so it is released here; the caller's
            // finally block is never reached on this path.
            _bc.ungetService(sr);
            String msg = WSSMessages.getString("047", new Object[]{obj.getClass().getName(),
                USERADMIN});
            throw new WSSException(wssCons.ERROR_FAILED_AUTHENTICATION, msg);
        }

        UserAdmin userAdmin = (UserAdmin) obj;

        if (Logger.isEntryLogged()) {
            StringBuffer buf = new StringBuffer ("< getUserAdmin(WSSConstants) ");
            buf.append("returns UserAdmin[").append(userAdmin).append("]");
            Logger.log ((byte) 3, clsName, buf.toString());
        }

        return userAdmin;
    }

}
