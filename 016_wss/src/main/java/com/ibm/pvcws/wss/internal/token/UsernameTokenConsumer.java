/*
 * Consumes a username token element. It reads the Username, Password, Created and Nonce children,
 * checks freshness and the nonce when configured, authenticates the credentials and records the
 * token in the object pool. The public invoke delegates to the static overload with
 * LoginProcessor's authenticator. That overload is protected, so subclasses and same-package code
 * can supply another authenticator alias. Created and Nonce are checked as each child is met;
 * authentication runs only after every child has been read, and the credentials are copied onto
 * the token only after it returns.
 */
package com.ibm.pvcws.wss.internal.token;

import com.ibm.pvcws.jaxp.util.Attribute;
import com.ibm.pvcws.jaxrpc.msg.Elem;
import com.ibm.pvcws.wss.internal.NonceManager;
import com.ibm.pvcws.wss.internal.ObjectPool;
import com.ibm.pvcws.wss.internal.TokenConsumerComponent;
import com.ibm.pvcws.wss.internal.WSSConstants;
import com.ibm.pvcws.wss.internal.WSSException;
import com.ibm.pvcws.wss.internal.auth.token.UsernameToken;
import com.ibm.pvcws.wss.internal.config.TokenConsumerConfig;
import com.ibm.pvcws.wss.internal.context.Context;
import com.ibm.pvcws.wss.internal.context.TokenContext;
import com.ibm.pvcws.wss.internal.resource.WSSMessages;
import com.ibm.pvcws.wss.internal.time.TimestampConsumer;
import com.ibm.pvcws.wss.internal.util.Logger;
import com.ibm.pvcws.wss.internal.util.WSSFactory;
import com.ibm.pvcws.wss.internal.util.WSSUtils;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TimeZone;

import javax.xml.namespace.QName;

/** 
 *  <b>This is an internal class.</b>
 */
public
class UsernameTokenConsumer implements TokenConsumerComponent {

    /**
     * Class name used as the logging source and, through ALIAS, as this consumer's alias.
     */
    private static final String clsName = UsernameTokenConsumer.class.getName();

    /**
     * The alias name of this <code>UsernameTokenConsumer</code>.
     */
    public static final String ALIAS = clsName;

    static
    String copyright() {
        return "\n\n(C) Copyright Example Corp. 2003, 2005.\n\n";
    }

    public
    UsernameTokenConsumer() {}

    // see TokenConsumerComponent#getAlias()
    public
    String getAlias() {
        return ALIAS;
    }

    // see TokenConsumerComponent#invoke(Elem, Context)
    public
    void invoke(Elem target, Context context)
            throws WSSException {
        if (Logger.isEntryLogged()) {
            final StringBuffer buffer = new StringBuffer();
            buffer.append("> invoke(");

            final QName
                    qName = (target == null) ? null : target.qName;
            buffer.append("Elem target[").append(qName).append("], ");
            buffer.append("Context context)");

            Logger.log((byte) 3, clsName, buffer.toString());
        }

        // The default authenticator is whichever one LoginProcessor chose at class load from the
        // Java ME configuration property.
        invoke(target, LoginProcessor.AUTHENTICATOR, context);

        if (Logger.isEntryLogged()) {
            final StringBuffer buffer = new StringBuffer();
            buffer.append("< invoke(Elem, TokenContext)");

            Logger.log((byte) 3, clsName, buffer.toString());
        }
    }

    protected static
    void invoke(Elem elem, String authenticator, Context context)
            throws WSSException {
        if (Logger.isEntryLogged()) {
            final StringBuffer buffer = new StringBuffer();
            buffer.append("> invoke(");

            final QName
                    qName = (elem == null) ? null : elem.qName;
            buffer.append("Elem target[").append(qName).append("], ");
            buffer.append("String authenticator[").append(authenticator).append("], ");
            buffer.append("Context context)");

            Logger.log((byte) 3, clsName, buffer.toString());
        }

        // The context must be a TokenContext, and its configuration below must be a
        // TokenConsumerConfig; otherwise a ClassCastException is thrown.
        TokenContext ctx = (TokenContext) context;

        ctx.getMessageContext();
        WSSFactory factory = ctx.getFactory();
        WSSConstants consts = factory.getConstants();
        ObjectPool pool = ctx.getObjectPool();
        NonceManager nmanager = ctx.getNonceManager();
        String serverType = factory.getServerType();

        // A single server type string switches on a stricter mode. In that mode the config type
        // must be VALUE_UNT, and every Password must carry a Type attribute. Comparing from the
        // literal side makes a null server type simply non-strict.
        boolean wasServer = "WAS 6.0".equals(serverType);

        TokenConsumerConfig tc = (TokenConsumerConfig) ctx.getConfiguration();
        Hashtable tcProps = tc.getProperties();

        if (Logger.isDebugLogged()) {
            final StringBuffer buffer = new StringBuffer();
            buffer.append("The configuraion: ");
            buffer.append(tc);

            Logger.log((byte) 4, clsName, buffer.toString());
        }

        QName type = tc.getType();

        if (wasServer) {
            // In strict mode, any configured type other than VALUE_UNT is rejected with
            // ERROR_INVALID_SECURITY ("459") before the element is read.
            if (!consts.VALUE_UNT.equals(type)) {
                String msg =
                        WSSMessages.getString("459",
                                new Object[]{type, clsName + ".invoke"});
                throw new WSSException(consts.ERROR_INVALID_SECURITY,
                        msg);
            }
        }

        String ID = WSSUtils.getId(elem, consts, true);

        // The token is created without credentials and added to the pool before any child is
        // parsed. It therefore stays in the pool even if a later check throws; username and
        // password are set only at the end.
        UsernameToken ut = new UsernameToken(ID, null, null, type);
        ut.setElement(elem);
        ut.setUsedTokenConsumer(tc);
        pool.add(ut);

        // Each holder is null until its child is seen. A non-null value on a second occurrence
        // means a duplicate child and throws "002". Duplicate Username or Password uses
        // ERROR_INVALID_SECURITY_TOKEN, while duplicate Created or Nonce uses ERROR_FAILED_CHECK.
        String username = null;
        String password = null;
        String created = null;
        String nonce = null;

        for (Enumeration children1 = elem.getChildren();
             children1.hasMoreElements();
             ) {
            Elem child1 = (Elem) children1.nextElement();
            QName qName = child1.qName;
            // Children without a QName are skipped entirely.
            if (qName == null) {
                continue;
            }

            if (consts.QNAME_USERNAME.equals(qName)) {
                if (username != null) {
                    String msg =
                            WSSMessages.getString("002",
                                    new Object[]{elem.qName.getLocalPart(),
                                                 qName.getLocalPart(),
                                                 clsName + ".invoke()"});
                    throw new WSSException(consts.ERROR_INVALID_SECURITY_TOKEN,
                            msg);
                }
                username = WSSUtils.getTextValue(child1);
                username = WSSUtils.trim(username);

            } else if (consts.QNAME_PASSWORD.equals(qName)) {
                if (password != null) {
                    String msg =
                            WSSMessages.getString("002",
                                    new Object[]{elem.qName.getLocalPart(),
                                                 qName.getLocalPart(),
                                                 clsName + ".invoke()"});
                    throw new WSSException(consts.ERROR_INVALID_SECURITY_TOKEN,
                            msg);
                }
                password = WSSUtils.getTextValue(child1);
                password = WSSUtils.trim(password);

                // The Type attribute is optional unless in strict mode, where its absence throws
                // "000".
                Attribute typeAttr1 = child1.getAttribute(WSSConstants.ATTR_TYPE);
                if ((typeAttr1 == null) &&
                        (wasServer)) {
                    String msg =
                            WSSMessages.getString("000",
                                    new Object[]{child1.qName.getLocalPart(),
                                                 WSSConstants.ATTR_TYPE,
                                                 clsName + ".invoke()"});
                    throw new WSSException(consts.ERROR_INVALID_SECURITY_TOKEN,
                            msg);
                }

                // A Type attribute that is present must be non-blank, and it must resolve, in the
                // scope of this Password element, to VALUE_PWDTEXT; any other value throws "324".
                if (typeAttr1 != null) {
                    String typeValue = WSSUtils.trim(typeAttr1.value);
                    if ((typeValue == null) ||
                            (typeValue.length() == 0)) {
                        String msg =
                                WSSMessages.getString("000",
                                        new Object[]{child1.qName.getLocalPart(),
                                                     WSSConstants.ATTR_TYPE,
                                                     clsName + ".invoke()"});
                        throw new WSSException(consts.ERROR_INVALID_SECURITY_TOKEN,
                                msg);
                    }

                    QName typeVal = WSSUtils.getQName(child1, typeValue, consts);
                    if (!consts.VALUE_PWDTEXT.equals(typeVal)) {
                        String msg =
                                WSSMessages.getString("324",
                                        new Object[]{child1.qName.getLocalPart(),
                                                     typeVal});
                        throw new WSSException(consts.ERROR_INVALID_SECURITY_TOKEN,
                                msg);
                    }
                }

            } else if (consts.QNAME_CREATED.equals(qName)) {
                if (created != null) {
                    String msg =
                            WSSMessages.getString("002",
                                    new Object[]{elem.qName.getLocalPart(),
                                                 qName.getLocalPart(),
                                                 clsName + ".invoke()"});
                    throw new WSSException(consts.ERROR_FAILED_CHECK,
                            msg);
                }
                created = WSSUtils.getTextValue(child1);
                created = WSSUtils.trim(created);

                // Checked immediately, so a stale Created stops parsing before later children and
                // before authentication. A token with no Created child is never time-checked, even
                // when verifyCreated is on.
                checkCreated(tcProps, created, consts);

            } else if (consts.QNAME_NONCE.equals(qName)) {
                if (nonce != null) {
                    String msg =
                            WSSMessages.getString("002",
                                    new Object[]{elem.qName.getLocalPart(),
                                                 qName.getLocalPart(),
                                                 clsName + ".invoke()"});
                    throw new WSSException(consts.ERROR_FAILED_CHECK,
                            msg);
                }
                nonce = WSSUtils.getTextValue(child1);
                // Whitespace is erased throughout, not just trimmed, before checkNonce
                // base64-decodes the value. A token with no Nonce child skips the nonce check
                // entirely.
                nonce = WSSUtils.eraseSpaces(nonce);

                checkNonce(tcProps, nonce, consts, nmanager);

            } else {
                // Unknown children are tolerated and only traced.
                if (Logger.isDebugLogged()) {
                    final StringBuffer buffer = new StringBuffer();
                    buffer.append("There is an unknown element \"").append(qName).append("\" ");
                    buffer.append("in the \"").append(elem.qName).append("\" element.");

                    Logger.log((byte) 4, clsName, buffer.toString());
                }
            }
        }

        // Any child that was absent is passed as null, and no certificate is supplied. Created and
        // Nonce checks have already passed by this point.
        LoginProcessor.validateUser(authenticator, username, password,
                null, factory, context);

        // Credentials are stored on the pooled token only after validateUser returns; the password
        // is kept as a char array, and null stays null.
        ut.setUsername(username);
        if (password == null) {
            ut.setPassword(null);
        } else {
            ut.setPassword(password.toCharArray());
        }

        if (Logger.isEntryLogged()) {
            final StringBuffer buffer = new StringBuffer();
            buffer.append("< invoke(Elem, String, TokenContext)");

            Logger.log((byte) 3, clsName, buffer.toString());
        }
    }

    private static
    void checkCreated(final Hashtable props, final String created,
                      final WSSConstants consts)
            throws WSSException {
        if (Logger.isEntryLogged()) {
            final StringBuffer buffer = new StringBuffer();
            buffer.append("> checkCreated(");
            buffer.append("Hashtable props, ");
            buffer.append("String created[").append(created).append("], ");
            buffer.append("WSSConstants consts)");

            Logger.log((byte) 3, clsName, buffer.toString());
        }

        // The whole check is skipped unless verifyCreated is set and WSSUtils.isTrue accepts its
        // string form.
        Object verifyCreated =
                props.get("com.ibm.pvcws.wss.token.verifyCreated");
        if (verifyCreated != null) {
            String verify = verifyCreated.toString();
            if (WSSUtils.isTrue(verify)) {
                // Default maximum age is 300 seconds, that is 300,000 ms.
                int maxAge = 300 * 1000; // Default.
                Object maxAgeValue =
                        props.get("com.ibm.pvcws.wss.token.maxAge");
                if (maxAgeValue != null) {
                    // Both settings are in seconds and count only as a positive number. For
                    // example, maxAge 600 becomes 600,000 ms. Zero or a negative value keeps the
                    // default.
                    int intValue =
                            Integer.parseInt(maxAgeValue.toString().trim());
                    if (intValue > 0) {
                        maxAge = intValue * 1000;
                    }
                }

                // Clock skew defaults to 0 ms; for example clockSkew "30" becomes 30,000 ms. Both
                // values are trimmed before parsing, and a non-numeric value makes
                // Integer.parseInt throw NumberFormatException rather than WSSException.
                int clockSkew = 0;
                Object clockSkewValue =
                        props.get("com.ibm.pvcws.wss.token.clockSkew");
                if (clockSkewValue != null) {
                    int intValue =
                            Integer.parseInt(clockSkewValue.toString().trim());
                    if (intValue > 0) {
                        clockSkew = intValue * 1000;
                    }
                }

                Calendar crtDate = WSSUtils.str2cal(created);

                // The current time is taken in UTC so it is compared on the same basis as the
                // parsed Created value.
                Calendar curDate = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

                // The age and skew comparison itself is done by TimestampConsumer.checkCreated, so
                // any rejection of the timestamp comes from that call.
                TimestampConsumer.checkCreated(crtDate, curDate,
                        maxAge, clockSkew, consts);
            }
        }

        if (Logger.isEntryLogged()) {
            final StringBuffer buffer = new StringBuffer();
            buffer.append("< checkCreated(Hashtable, ");
            buffer.append("String, WSSConstants)");

            Logger.log((byte) 3, clsName, buffer.toString());
        }
    }

    private static
    void checkNonce(final Hashtable props, final String nonce,
                    final WSSConstants consts, final NonceManager nmanager)
            throws WSSException {
        if (Logger.isEntryLogged()) {
            final StringBuffer buffer = new StringBuffer();
            buffer.append("> checkNonce(");
            buffer.append("Hashtable props, ");
            buffer.append("String nonce[").append(nonce).append("], ");
            buffer.append("WSSConstants consts, NonceManager nmanager)");

            Logger.log((byte) 3, clsName, buffer.toString());
        }

        // Nonce verification runs only when verifyNonce is set and accepted by WSSUtils.isTrue.
        Object verifyNonce =
                props.get("com.ibm.pvcws.wss.token.verifyNonce");
        if (verifyNonce != null) {
            String verify = verifyNonce.toString();
            if (WSSUtils.isTrue(verify)) {
                byte[] nonceValue = WSSUtils.decode_base64(nonce);
                // Both the original nonce text and its decoded bytes are passed, together with the
                // nonce manager taken from the token context.
                TimestampConsumer.checkNonce(nonce, nonceValue, consts, nmanager);
            }
        }

        if (Logger.isEntryLogged()) {
            final StringBuffer buffer = new StringBuffer();
            buffer.append("< checkNonce(Hashtable, ");
            buffer.append("String, WSSConstants, NonceManager)");

            Logger.log((byte) 3, clsName, buffer.toString());
        }
    }
}
