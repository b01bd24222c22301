/*
 * Consumes an X.509 v3 binary security token for a token context. It either takes the certificate
 * from the context's key locator or decodes it from a base64 element. In both cases it checks the
 * certificate's expiry and, unless the configuration trusts any certificate, its issuer against a
 * trust anchor. The X509BSToken is added to the context's shared ObjectPool before its certificate
 * is checked and set. So when validation throws, the pool still holds a token without a
 * certificate.
 */
package com.ibm.pvcws.wss.internal.token;

import com.ibm.pvcws.jaxrpc.msg.Elem;
import com.ibm.pvcws.wss.internal.KeyLocator;
import com.ibm.pvcws.wss.internal.ObjectPool;
import com.ibm.pvcws.wss.internal.Token;
import com.ibm.pvcws.wss.internal.TokenConsumerComponent;
import com.ibm.pvcws.wss.internal.WSSConstants;
import com.ibm.pvcws.wss.internal.WSSException;
import com.ibm.pvcws.wss.internal.auth.token.X509BSToken;
import com.ibm.pvcws.wss.internal.config.TokenConsumerConfig;
import com.ibm.pvcws.wss.internal.context.Context;
import com.ibm.pvcws.wss.internal.context.KeyLocatorContext;
import com.ibm.pvcws.wss.internal.context.TokenContext;
import com.ibm.pvcws.wss.internal.resource.WSSMessages;
import com.ibm.pvcws.wss.internal.util.KeyStoreSupport;
import com.ibm.pvcws.wss.internal.util.Logger;
import com.ibm.pvcws.wss.internal.util.WSSFactory;
import com.ibm.pvcws.wss.internal.util.WSSUtils;
import com.ibm.pvcws.wss.internal.util.X509Data;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.TimeZone;

import javax.xml.namespace.QName;

public class X509TokenConsumer implements TokenConsumerComponent {

    static String copyright() {
        return "\n\n(C) Copyright Sample Vendor 2003, 2005.\n\n";
    }

    private final static String clsName = X509TokenConsumer.class.getName();

    /**
     * Equal to the fully qualified class name, for example
     * com.ibm.pvcws.wss.internal.token.X509TokenConsumer, and returned unchanged by getAlias.
     */
    public final static String ALIAS = clsName;

    public X509TokenConsumer() {
    }

    public String getAlias() {
        return ALIAS;
    }

    /**
     * The context must be a TokenContext, or the cast below throws ClassCastException. The
     * configured type is checked before any work, then a null target selects the key-locator or
     * pool path and a non-null target selects the element-parsing path.
     */
    public void invoke(Elem target, Context context) throws WSSException {
        if (Logger.isEntryLogged()) {
            StringBuffer buf = new StringBuffer("> invoke(");
            QName qName = (target == null) ? null : target.qName;
            buf.append("Elem target[").append(qName).append("],");
            buf.append("Context context)");
            Logger.log((byte) 3, clsName, buf.toString());
        }

        TokenContext tokenContext = (TokenContext) context;
        WSSFactory ft = tokenContext.getFactory();
        WSSConstants consts = ft.getConstants();

        TokenConsumerConfig config = (TokenConsumerConfig) tokenContext
                .getConfiguration();
        if (Logger.isDebugLogged())
            Logger.log((byte) 4, clsName, "The configuraion: " + config);

        QName type = config.getType();
        // Calling equals on the constant means a null configured type is rejected with a
        // WSSException rather than a NullPointerException.
        if (consts.VALUE_X509V3.equals(type) == false) {
        	String msg = WSSMessages.getString("459", new Object[] {type, clsName + ".invoke"});
            throw new WSSException(consts.ERROR_INVALID_SECURITY_TOKEN, msg);
        }
	
        if (target == null)
            invoke(config, ft, consts, tokenContext);
        else
            invoke(target, config, consts, tokenContext);
       
        if (Logger.isEntryLogged())
            Logger.log((byte) 3, clsName, "< invoke(Elem, Context)");

    }

    /**
     * Handles a missing token element, choosing by the context's key info type. Types 0 and 1
     * build a new token from the key locator's certificate; type 2 only checks that a matching
     * token is already pooled. Any other value returns without adding or checking anything.
     */
    private static void invoke(TokenConsumerConfig config, WSSFactory ft,
            WSSConstants consts, TokenContext tokenContext) throws WSSException {
        if (Logger.isEntryLogged()) {
            StringBuffer buf = new StringBuffer(
                    "> invoke(TokenConsumerConfig config, ");
            buf.append("WSSFactory factory, WSSConstants consts, TokenContext context)");
            Logger.log((byte) 3, clsName, buf.toString());
        }

        String tokenId = tokenContext.getTokenId();
        ObjectPool pool = tokenContext.getObjectPool();
        int kiType = tokenContext.getKeyInfoType();

        switch (kiType) {
        case 0:
        case 1: {
        	// The token has no element and uses the context's token id; it is pooled before the
        	// locator is checked, so it stays in the pool even when the exception below is thrown.
        	X509BSToken token = new X509BSToken(tokenId, null, consts.VALUE_X509V3);
		token.setUsedTokenConsumer(config);
            pool.add(token);

            KeyLocator locator = tokenContext.getKeyLocator();
            KeyLocatorContext keyLocatorContext = tokenContext
                    .getKeyLocatorContext();
            if (locator == null) {
            	String msg = WSSMessages.getString("165", clsName + ".invoke()");
                throw new WSSException(consts.ERROR_INVALID_SECURITY_TOKEN, msg);
            }
            // getKey is expected to fill keyLocatorContext, so the certificate is read back from
            // that context only after this call.
            locator.getKey(keyLocatorContext);
            X509Certificate cert = keyLocatorContext.getCertificate();
            validateCert(cert, config, consts);
            token.setCert(cert);
            break;
        }
        case 2: {
            // The token must already be in the pool as an X.509 binary security token
            Token pooled = pool.getToken(config, tokenId);
            // instanceof is false for null, so a token missing from the pool also fails here,
            // reported with a null class name.
            if (! (pooled instanceof X509BSToken)) {
            	String msg = WSSMessages.getString("047", new Object[] {(pooled == null) ? null : pooled.getClass().getName(),
			X509BSToken.class.getName()});
                throw new WSSException(consts.ERROR_INVALID_SECURITY_TOKEN, msg);
            }
            break;
        }
        default:
            break;
        }

        if (Logger.isEntryLogged()) {
            StringBuffer buf = new StringBuffer(
                    "< invoke(TokenConsumerConfig, ");
            buf.append("WSSFactory, WSSConstants, TokenContext)");
            Logger.log((byte) 3, clsName, buf.toString());
        }

    }

    /**
     * Builds a token from a binary security token element: reads its id, value type, encoding type
     * and base64 text, decodes that into a certificate, validates it, and stores it on the pooled
     * token.
     */
    private static void invoke(Elem target, TokenConsumerConfig config,
            WSSConstants consts, TokenContext context) throws WSSException {

        if (Logger.isEntryLogged()) {
            StringBuffer buf = new StringBuffer("> invoke(");
            QName qName = (target == null) ? null : target.qName;
            buf.append("Elem target[").append(qName).append("],");
            buf.append("TokenConsumerConfig config, WSSConstants consts, TokenContext context)");
            Logger.log((byte) 3, clsName, buf.toString());
        }
        String id = WSSUtils.getId(target, consts, true);
        ObjectPool pool = context.getObjectPool();
        X509BSToken token = new X509BSToken(id, null, config.getType());
        token.setElement(target);
	token.setUsedTokenConsumer(config);
        // Pooling happens before the id check, so an element without an id still leaves a token
        // with a null id in the pool.
        pool.add(token);

        if (id == null) {
            QName qName = (target == null) ? null : target.qName;
            String msg = WSSMessages.getString("400", new Object[] {qName, clsName + ".invoke()"});
            throw new WSSException(consts.ERROR_INVALID_SECURITY_TOKEN, msg);
        }
        // The element must declare the X.509 v3 value type and base64 binary encoding,
        // independently of the configured type checked in the public invoke.
        QName vt = WSSUtils.getValueType(target, true, consts);
        if (consts.VALUE_X509V3.equals(vt) == false) {
        	String msg = WSSMessages.getString("459", new Object[] {vt, 
        			clsName + ".invoke()"});
            throw new WSSException(consts.ERROR_INVALID_SECURITY_TOKEN, msg);
        }   
		
		QName encType = WSSUtils.getEncodingType(target, true, consts);
		if(!consts.VALUE_BASE64BINARY.equals(encType)) {
	    	String msg = WSSMessages.getString("407", new Object[] {encType, 
	                clsName + ".invoke()"});
	        throw new WSSException(consts.ERROR_INVALID_SECURITY_TOKEN, msg);
	    }
	
        // Whitespace is removed before decoding, so line breaks or indentation inside the element
        // text do not reach the base64 decoder.
        String base64data = WSSUtils
                .eraseSpaces(WSSUtils.getTextValue(target));
        byte[] data = WSSUtils.decode_base64(base64data);
        // A null result means the bytes did not form a certificate and is reported separately from
        // a certificate of the wrong class.
        Certificate c = KeyStoreSupport.generateCertificate(data, consts);
        if (c == null) {
            throw new WSSException(consts.ERROR_INVALID_SECURITY_TOKEN, 
                    WSSMessages.getString("408"));
        }
        if (! (c instanceof X509Certificate)) {
        	String msg = WSSMessages.getString("047", new Object[] {c.getClass().getName(),
			X509Certificate.class.getName()});
            throw new WSSException(consts.ERROR_INVALID_SECURITY_TOKEN, msg);              
        }
        X509Certificate cert = (X509Certificate) c;
        validateCert(cert, config, consts);
        // The certificate is set only after validateCert returns, so a failed validation leaves
        // the pooled token without one.
        token.setCert(cert);

        if (Logger.isEntryLogged()) {
            StringBuffer buf = new StringBuffer(
                    "< invoke(Elem, TokenConsumerConfig, ");
            buf.append("WSSConstants, TokenContext)");
            Logger.log((byte) 3, clsName, buf.toString());
        }

    }

    /**
     * Rejects an expired certificate, then, unless trust-any is configured, finds the issuer's
     * certificate in the trust anchor by subject DN. That certificate must be an unexpired
     * X509Certificate whose public key verifies cert's signature. Only the direct issuer is
     * checked; no longer chain is built.
     */
    private static void validateCert(X509Certificate cert,
            TokenConsumerConfig config, WSSConstants consts)
            throws WSSException {
        if (Logger.isEntryLogged()) {
            StringBuffer buf = new StringBuffer("> validateCert(");
            String certName = cert.getSubjectDN().getName();
            buf.append("X509Certificate cert[").append(certName).append("], ");
            buf.append("TokenConsumerConfig config, WSSConstants consts)");
            Logger.log((byte) 3, clsName, buf.toString());
        }
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // getTime gives milliseconds since the epoch, which do not depend on the calendar's time
        // zone.
        long now = cal.getTime().getTime();
        long caExpDate = cert.getNotAfter().getTime();

        // The comparison is strict: with notAfter at 1000 ms, a current time of 1000 passes and
        // 1001 is rejected.
        if (now > caExpDate) {
        	String name = cert.getSubjectDN().getName();
			String msg = WSSMessages.getString("401", new Object[] {name, cert});
            throw new WSSException(consts.ERROR_INVALID_SECURITY_TOKEN, msg);
        }

        // Trust-any skips only the issuer lookup and signature check; the expiry check above has
        // already run for every certificate.
        boolean trustAnyCertificate = false;
        if (config.isTrustAnyCertificate())
            trustAnyCertificate = true;

        if (!trustAnyCertificate) {
            String issuerName = cert.getIssuerDN().getName();
            String subjectName = cert.getSubjectDN().getName();
            if (issuerName == null)
                throw new WSSException(consts.ERROR_INVALID_SECURITY_TOKEN, 
                        WSSMessages.getString("402", cert));
           
            if (subjectName == null)
                throw new WSSException(consts.ERROR_INVALID_SECURITY_TOKEN, 
                        WSSMessages.getString("403", cert));

            X509Certificate tmp = null;
            {
                // The issuer DN of cert is encoded and matched against subject DNs in the trust
                // anchor, so the anchor must hold the issuing CA's own certificate.
                Certificate ca = config.getTrustAnchor()
                        .getKeyInfoBySubjectDN(X509Data.encodeDName(issuerName.toString()))
                        .getCertificate();

                if (ca == null)
                    throw new WSSException(consts.ERROR_INVALID_SECURITY_TOKEN, 
                            WSSMessages.getString("404", issuerName));
                
                if (! (ca instanceof X509Certificate)) {
                	String msg = WSSMessages.getString("047", new Object[] {ca.getClass().getName(),
            			X509Certificate.class.getName()});
                    throw new WSSException(consts.ERROR_INVALID_SECURITY_TOKEN, msg);              

                }
                tmp = (X509Certificate) ca;

                // caExpDate is reused for the CA's own expiry, checked with the same strict
                // comparison against the same instant.
                caExpDate = tmp.getNotAfter().getTime();
                if (now > caExpDate) {
                	String name = tmp.getSubjectDN().getName();
					String msg = WSSMessages.getString("405", new Object[] {name, cert});
                    throw new WSSException(consts.ERROR_INVALID_SECURITY_TOKEN, msg);
                }
            }
            // Any exception from verify, whether a bad signature, a wrong key or an unsupported
            // algorithm, becomes one WSSException that keeps the original as its cause.
            try {
                cert.verify (tmp.getPublicKey());
            } catch (Exception e) {
            	String name = tmp.getSubjectDN().getName();
				String msg = WSSMessages.getString("406", new Object[] {subjectName, name});
                throw new WSSException(consts.ERROR_INVALID_SECURITY_TOKEN, msg, e);
            }
        }
        if (Logger.isEntryLogged()) {
            StringBuffer buf = new StringBuffer("< validateCert(X509Certificate, ");
            buf.append("TokenConsumerConfig, WSSConstants)");
            Logger.log((byte) 3, clsName, buf.toString());
        }

    }
}
