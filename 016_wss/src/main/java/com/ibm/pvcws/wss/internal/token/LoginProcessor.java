/*
 * When a caller is configured, picks the single authentication result from the object pool, checks
 * its token against that caller configuration and passes the token's credentials to an
 * authenticator. invoke checks the target and context, reads the caller configuration and hands
 * off to checkCaller. checkCaller uses checkProperties for property matching and validateUser for
 * the actual login. The authenticator alias is fixed once, when the class loads, from the Java ME
 * configuration property. UsernameTokenConsumer reuses both AUTHENTICATOR and validateUser.
 */
package com.ibm.pvcws.wss.internal.token;

import com.ibm.pvcws.jaxrpc.msg.Elem;
import com.ibm.pvcws.wss.internal.ObjectPool;
import com.ibm.pvcws.wss.internal.Result;
import com.ibm.pvcws.wss.internal.Token;
import com.ibm.pvcws.wss.internal.WSSConstants;
import com.ibm.pvcws.wss.internal.WSSConsumerComponent;
import com.ibm.pvcws.wss.internal.WSSException;
import com.ibm.pvcws.wss.internal.auth.module.BasicAuthenticator;
import com.ibm.pvcws.wss.internal.auth.module.CLDCBasicAuthenticator;
import com.ibm.pvcws.wss.internal.auth.token.UsernameToken;
import com.ibm.pvcws.wss.internal.auth.token.X509BSToken;
import com.ibm.pvcws.wss.internal.config.WSSConsumerConfig;
import com.ibm.pvcws.wss.internal.context.AuthenticatorContext;
import com.ibm.pvcws.wss.internal.context.Context;
import com.ibm.pvcws.wss.internal.context.WSSContext;
import com.ibm.pvcws.wss.internal.resource.WSSMessages;
import com.ibm.pvcws.wss.internal.util.Logger;
import com.ibm.pvcws.wss.internal.util.WSSFactory;

import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.xml.namespace.QName;

/** 
 *  <b>This is an internal class.</b>
 */
public
class LoginProcessor implements WSSConsumerComponent {

    /**
     * Fully qualified class name; it is both the logging source and, through ALIAS, the alias this
     * component reports.
     */
    private static final String clsName = LoginProcessor.class.getName();

    /**
     * The alias name of this <code>LoginProcessor</code>.
     */
    public static final String ALIAS = clsName;

    /**
     * Alias of the authenticator that validateUser looks up through the factory. The static block
     * below sets it, and UsernameTokenConsumer reads it as its default. It is package-visible and
     * not final, so code in this package can replace it.
     */
    static String AUTHENTICATOR;

    static {
        boolean isCLDC = false;
        // This system property is set on Java ME runtimes. On a standard JVM it is normally
        // absent, so the value is null and the standard BasicAuthenticator is chosen.
        String configProp = System.getProperty("microedition.configuration");
        if (configProp != null) {
            // Only a value beginning with "CLDC" selects the CLDC variant; for example "CLDC-1.1"
            // gives CLDCBasicAuthenticator, while any other value falls through to
            // BasicAuthenticator.
            if (configProp.startsWith("CLDC")) {
                isCLDC = true;
            }
        }
        if (isCLDC) {
            AUTHENTICATOR = CLDCBasicAuthenticator.ALIAS;
        } else {
            AUTHENTICATOR = BasicAuthenticator.ALIAS;
        }
    }

    static
    String copyright() {
        return "\n\n(C) Copyright Example Corp. 2003, 2005.\n\n";
    }

    public
    LoginProcessor() {}

    // see WSSConsumerComponent#getAlias()
    public
    String getAlias() {
        return ALIAS;
    }

    // see WSSConsumerComponent#invoke(Elem, Context)
    public
    void invoke(Elem target, Context context)
            throws WSSException {
        if (Logger.isEntryLogged()) {
            final StringBuffer buffer = new StringBuffer();
            buffer.append("> invoke(");

            // The target may still be null here; tracing tolerates that so the explicit check
            // below can raise the proper WSSException.
            final QName
                    qName = (target == null) ? null : target.qName;
            buffer.append("Elem target[").append(qName).append("],");
            buffer.append("Context context)");

            Logger.log((byte) 3, clsName, buffer.toString());
        }

        // The context must be a WSSContext; any other Context type fails with ClassCastException
        // before the null-target check.
        WSSContext ctx = (WSSContext) context;

        WSSFactory factory = ctx.getFactory();
        WSSConstants consts = factory.getConstants();

        // A null target is rejected with ERROR_FAILED_CHECK, using message "504" naming this
        // method.
        if (target == null) {
            String msg = WSSMessages.getString("504", clsName + ".invoke()");
            throw new WSSException(consts.ERROR_FAILED_CHECK, msg);
        }

        // The configuration must be a WSSConsumerConfig.
        WSSConsumerConfig consumerConfig =
                (WSSConsumerConfig) ctx.getConfiguration();
        consumerConfig.getTokenConsumers();
        // A null caller config means no caller constraint; checkCaller then returns without
        // authenticating anyone.
        WSSConsumerConfig.CallerConfig cc = consumerConfig.getCaller();

        ctx.getMessageContext();

        // A missing, ambiguous or rejected caller token reaches the caller of invoke only as a
        // WSSException thrown from checkCaller.
        checkCaller(cc, factory, consts, context, ctx.getObjectPool());

        if (Logger.isEntryLogged()) {
            final StringBuffer buffer = new StringBuffer();
            buffer.append("< invoke(Elem, Context)");

            Logger.log((byte) 3, clsName, buffer.toString());
        }
    }

    /**
     * Search a <code>WSS.User.Token</code> object matched to the
     * caller configuration in configuration.
     */
    private static
    Token checkCaller(final WSSConsumerConfig.CallerConfig cc, final WSSFactory factory,
                      final WSSConstants consts, final Context context,
                      final ObjectPool pool)
            throws WSSException {
        if (Logger.isEntryLogged()) {
            final StringBuffer buffer = new StringBuffer();
            buffer.append("> checkCaller(");
            buffer.append("CallerConfig cc[").append(cc).append("],");
            buffer.append("WSSFactory factory, WSSConstants consts, ");
            buffer.append("Context context, ObjectPool pool)");

            Logger.log((byte) 3, clsName, buffer.toString());
        }

        // Stays null when there is no caller config, or when the token fails the type or property
        // match; this is the value returned.
        Token returnToken = null;
        if (cc == null) {
            // No caller config, return null.
        } else {
            // Results gathered in the shared object pool by earlier components; only AuthResult
            // entries take part, other kinds are skipped.
            Result[] results = pool.getResults();
            int resultLen = results.length;
            if (Logger.isDebugLogged()) {
                Logger.log((byte) 4, clsName,
                        resultLen + " results found.");
            }

            AuthResult target = null;
            if (resultLen > 0) {
                for (int resultIn = 0;
                     resultIn < resultLen;
                     resultIn++) {
                    Result result = results[resultIn];
                    if (result instanceof AuthResult) {
                        // Exactly one AuthResult is allowed. A second one throws "422", and none
                        // at all throws "421" below; for example results [other, AuthResult,
                        // AuthResult] throw at index 2.
                        if (target != null) {
                            // Only can have one token to match caller config.
                            String msg =
                                    WSSMessages.getString("422");
                            throw new WSSException(consts.ERROR_INVALID_SECURITY_TOKEN,
                                    msg);
                        }
                        target = (AuthResult) result;
                    }
                }
            }

            if (target == null) {
                // Caller configured and no user token found.
                String msg =
                        WSSMessages.getString("421");
                throw new WSSException(consts.ERROR_INVALID_SECURITY_TOKEN,
                        msg);
            }

            // An AuthResult that carries no token is rejected with "423".
            if (target.getToken() == null) {
                String msg =
                        WSSMessages.getString("423");
                throw new WSSException(consts.ERROR_INVALID_SECURITY_TOKEN,
                        msg);
            }

            Token token = target.getToken();
            QName type = token.getType();
            if (Logger.isDebugLogged()) {
                final StringBuffer buffer = new StringBuffer();
                buffer.append("The value type of the candidate token: ");
                buffer.append(type).append(".");

                Logger.log((byte) 4, clsName, buffer.toString());
            }

            // A caller config without a type is always rejected ("424"). With a type, the token is
            // kept only if cc equals the configuration stored on the result and every caller
            // property matches; otherwise returnToken stays null and no exception is raised here.
            if (cc.getType() != null) {
                if (cc.equals(target._config)) {
                    if (checkProperties(cc, token)) {
                        returnToken = token;
                    }
                }
            } else {
                String msg =
                        WSSMessages.getString("424");
                throw new WSSException(consts.ERROR_INVALID_SECURITY_TOKEN,
                        msg);
            }

            // Credentials start as null. Only a UsernameToken fills username and password, and
            // only an X509BSToken fills cert; a null password char array stays a null String.
            String username = null;
            String password = null;
            X509Certificate cert = null;
            if (returnToken instanceof UsernameToken) {
                UsernameToken token2 = (UsernameToken) returnToken;
                username = token2.getUsername();
                char[] pswd = token2.getPassword();
                if (pswd == null) {
                    password = null;
                } else {
                    password = new String(pswd);
                }
            } else if (returnToken instanceof X509BSToken) {
                cert = ((X509BSToken) returnToken).getCert(consts);
            }

            // Reached for every non-null caller config, even when returnToken is null. In that
            // case all three credentials are null and the authenticator alone decides the outcome.
            validateUser(AUTHENTICATOR, username, password, cert,
                    factory, context);
        }

        if (Logger.isEntryLogged()) {
            final StringBuffer buffer = new StringBuffer();
            buffer.append("< checkCaller(CallerConfig, ");
            buffer.append("WSSFactory, Context, ObjectPool) ");
            buffer.append("returns Token[").append(returnToken).append("]");

            Logger.log((byte) 3, clsName, buffer.toString());
        }
        return returnToken;
    }

    private static
    boolean checkProperties(final WSSConsumerConfig.CallerConfig cc, final Token token) {
        if (Logger.isEntryLogged()) {
            final StringBuffer buffer = new StringBuffer();
            buffer.append("> checkProperties(");
            buffer.append("CallerConfig cc[").append(cc).append("],");
            buffer.append("Token token)");

            Logger.log((byte) 3, clsName, buffer.toString());
        }

        // Starts true, so an empty caller property table matches any token; the first failing key
        // breaks the loop.
        boolean match = true;
        Hashtable ccProps = cc.getProperties();
        for (Enumeration keys = ccProps.keys();
             keys.hasMoreElements();
             ) {
            String key = (String) keys.nextElement();
            String propInCC = (String) ccProps.get(key);
            // The token is asked for its own property under the same key as the caller config
            // entry.
            String propInToken = token.getProperty(key);
            if (Logger.isDebugLogged()) {
                final StringBuffer buffer = new StringBuffer();
                buffer.append("The key used to search is \"").append(key).append("\", ");
                buffer.append("the value in the caller properties is \"").append(propInCC).append("\", ");
                buffer.append("and the value in the token properties is \"").append(propInToken).append("\".");

                Logger.log((byte) 4, clsName, buffer.toString());
            }

            // A missing or empty token value fails the match whatever the config value is; for
            // example config {role=admin} against a token without "role" gives false.
            if ((propInToken == null) ||
                    (propInToken.length() == 0)) {
                if (Logger.isDebugLogged()) {
                    final StringBuffer buffer = new StringBuffer();
                    buffer.append("The value in the token properties is invalid.");

                    Logger.log((byte) 4, clsName, buffer.toString());
                }

                match = false;
                break;
            }

            // Values must match exactly, case and whitespace included; "Admin" against "admin"
            // fails.
            if (!propInCC.equals(propInToken)) {
                if (Logger.isDebugLogged()) {
                    final StringBuffer buffer = new StringBuffer();
                    buffer.append("The two values is different.");

                    Logger.log((byte) 4, clsName, buffer.toString());
                }

                match = false;
                break;
            }
        }

        if (Logger.isEntryLogged()) {
            final StringBuffer buffer = new StringBuffer();
            buffer.append("> checkProperties(CallerConfig, Token) ");
            buffer.append("returns boolean[").append(match).append("]");

            Logger.log((byte) 3, clsName, buffer.toString());
        }

        return match;
    }

    static
    void validateUser(final String authenticator,
                      final String userString,
                      final String passString,
                      final X509Certificate cert,
                      final WSSFactory factory,
                      final Context context)
            throws WSSException {
        if (Logger.isEntryLogged()) {
            // Never trace passString.
            final StringBuffer buffer = new StringBuffer();
            buffer.append("> validateUser(");
            buffer.append("String authenticator[").append(authenticator).append("], ");
            buffer.append("String username[").append(userString).append("], ");
            buffer.append("String password[****], ");
            buffer.append("WSSFactory factory, WSSConstants consts, ");
            // Only the certificate's subject DN goes into the trace.
            final String certMsg =
                    (cert == null) ? null : cert.getSubjectDN().getName();
            buffer.append("X509Certificate cert[").append(certMsg).append("], ");
            buffer.append("WSSFactory, Context context)");

            Logger.log((byte) 3, clsName, buffer.toString());
        }

        // Bundles the context and the three credentials for the authenticator; any of the
        // credentials may be null.
        AuthenticatorContext aCtx =
                new AuthenticatorContext(context, userString, passString, cert);
        // The authenticator is looked up by alias on every call. Nothing is inspected afterwards,
        // so callers learn of a rejected login only through an exception that propagates out of
        // authenticate.
        factory.getAuthenticator(authenticator).authenticate(aCtx);

        if (Logger.isEntryLogged()) {
            final StringBuffer buffer = new StringBuffer();
            buffer.append("< validateUser(String, URL, String, String, ");
            buffer.append("X509Certificate, WSSFactory, Context)");

            Logger.log((byte) 3, clsName, buffer.toString());
        }
    }
}
