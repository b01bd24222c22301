package com.ibm.pvcws.wss.internal.keyinfo;

import com.ibm.pvcws.wss.internal.KeyLocator;
import com.ibm.pvcws.wss.internal.ObjectPool;
import com.ibm.pvcws.wss.internal.Token;
import com.ibm.pvcws.wss.internal.WSSConstants;
import com.ibm.pvcws.wss.internal.WSSException;
import com.ibm.pvcws.wss.internal.auth.token.X509BSToken;
import com.ibm.pvcws.wss.internal.config.KeyLocatorConfig;
import com.ibm.pvcws.wss.internal.config.TokenConsumerConfig;
import com.ibm.pvcws.wss.internal.context.Context;
import com.ibm.pvcws.wss.internal.context.KeyLocatorContext;
import com.ibm.pvcws.wss.internal.resource.WSSMessages;
import com.ibm.pvcws.wss.internal.util.ByteArray;
import com.ibm.pvcws.wss.internal.util.KeyStoreSupport;
import com.ibm.pvcws.wss.internal.util.Logger;
import com.ibm.pvcws.wss.internal.util.WSSKey;
import com.ibm.pvcws.wss.internal.util.WSSUtils;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Hashtable;

import javax.xml.namespace.QName;

/**
 * Locates key(s) in keystore(s).
 */
public class KeyStoreKeyLocator implements KeyLocator {
    /**
     * Used as the log source and as the class part of the class.method argument in error messages.
     */
    private static final String clsName = KeyStoreKeyLocator.class.getName();

    /**
     * Set only by init. Every lookup below goes through it, so init must run before getKey.
     */
    protected KeyStoreSupport _kstore; // Utility for keystore operations

    //--------------------------------------------------------------------------
    // Implementation of interface <code>KeyLocator</code> methods
    //--------------------------------------------------------------------------
    /** @see KeyLocator#init(KeyLocatorConfig, WSSConstants) */
    public void init(KeyLocatorConfig keyConfig, WSSConstants consts) throws WSSException {
        // The entry message is built only when entry logging is on, so disabled logging costs a
        // single check.
        if (Logger.isEntryLogged()) {
            StringBuffer SB = new StringBuffer();
            SB.append("> init(");
            SB.append("KeyLocatorConfig config[").append(keyConfig).append("], ");
            SB.append("WSSConstants consts)");
            Logger.log((byte) 3, clsName, SB.toString());
        }
        // The keyConfig instance should not be null.
        if (keyConfig == null) {
            String msg = WSSMessages.getString("130");
            throw new WSSException(msg);
        }

        // Zero means no expiry warnings. A value that fails to parse is logged and left at zero,
        // so a bad setting never stops init. Negative values pass through unchecked.
        long warningDays = 0;	// No warnings by default. 

        // Get the warning period of certificate's validity, if configured. 
        if (keyConfig.getProperties() != null) {
            // If the property is present it must be a String, or the cast throws
            // ClassCastException. A value that is empty after WSSUtils.trim is treated as absent.
            String property = WSSUtils.trim((String) keyConfig.getProperties().get("com.ibm.pvcws.wss.keyinfo.warningDays"));
            if (property != null && property.length() > 0) {
                try {
                    warningDays = Long.parseLong(property);
                } catch (NumberFormatException nfe) {
                    String msg = WSSMessages.getString("046",
                                                       new Object[]{"com.ibm.pvcws.wss.keyinfo.warningDays",
                                                                    property});
                    Logger.log((byte) 1, clsName, msg);
                }
            }
        }

        // Create the keystore support instance.
        _kstore = KeyStoreSupport.newInstance();

        // Initialize the keystore instance.
        _kstore.init(consts,
                     keyConfig.getKeyStore(), keyConfig.getKeyInformationList(),
                     true, warningDays);
        if (Logger.isEntryLogged()) {
            Logger.log((byte) 3, clsName, "< init(KeyLocatorConfig, WSSConstants)");
        }

    }

    /** @see KeyLocator#getKey(Context) */
    public WSSKey getKey(Context context)
      throws WSSException {
        if (Logger.isEntryLogged()) {
            Logger.log((byte) 3, clsName, "> getKey(Context context)");
        }

        // Callers must pass a KeyLocatorContext; any other Context fails this cast with
        // ClassCastException.
        KeyLocatorContext locContext = (KeyLocatorContext) context;

        // Get the given arguments.
        WSSConstants consts = locContext.getFactory().getConstants();
        ObjectPool tmpPool = locContext.getObjectPool();
        byte mode = locContext.getMode();
        int keyInfoType = locContext.getKeyInfoType();
        String tokenId = locContext.getTokenRef();
        String keyName = locContext.getKeyName();
        String keyId = locContext.getKeyId();
        if (Logger.isDebugLogged()) {
            StringBuffer SB = new StringBuffer();
            SB.append("The type of key information: ").append(keyInfoType).append(".\r\n");
            SB.append("The operation type: ").append(mode).append(".\r\n");
            SB.append("The reference identifier to the token: ").append(tokenId).append(".\r\n");
            SB.append("The reference name of a key: ").append(keyName).append(".\r\n");
            SB.append("The reference identifier of a key: ").append(keyId).append(".\r\n");
            Logger.log((byte) 4, clsName, SB.toString());
        }

        WSSKey key = null;
        switch (mode) {
        case 0: // encrypt
            // Encrypting and signing look the key up by name only, so keyName is required here.
            // Decrypting and verifying can also locate the key by keyId or by token, so they
            // accept a null name.
            if (keyName == null) {
                // Use 1st arg class.method.
                String msg = WSSMessages.getString("131",
                                                   new StringBuffer(clsName)
                                                   .append(".getKey()")
                                                   .toString());
                throw new WSSException(consts.ERROR_INVALID_SECURITY,
                                       msg);
            }

            // Get the encryption key (public key) for the given keyName.
            key = getEncryptingKey(keyInfoType, keyName, tokenId,
                               consts, tmpPool, locContext);
            break;
        case 1: // decrypt
            key = getDecryptingKey(keyInfoType, keyName, keyId, tokenId,
                               consts, tmpPool, locContext);
            break;
        case 2: // sign
            // Signing looks the key up by name only, so a null keyName is rejected before the
            // keystore is touched.
            if (keyName == null) {
                // Use 1st arg class.method.
                String msg = WSSMessages.getString("131",
                                                   new StringBuffer(clsName)
                                                   .append(".getKey()")
                                                   .toString());
                throw new WSSException(consts.ERROR_INVALID_SECURITY,
                                       msg);
            }

            // Get the signing key (private key) for the given keyName.
            key = getSigningKey(keyInfoType, keyName, tokenId,
                            consts, tmpPool, locContext);
            break;
       case 3: // verify
            key = getVerifyingKey(keyInfoType, keyName, keyId, tokenId,	
                              consts, tmpPool, locContext);
            break;
        // Any mode outside 0 to 3 is rejected, and the mode value itself goes into the message.
        default :
            // Use 1st arg: the operation type
            // 2nd arg class name.
            String msg = WSSMessages.getString("132",
                                               new Object[]{mode,
                                                            new StringBuffer(clsName).append(".getKey()")
                                                            .toString()});
                          throw new WSSException(consts.ERROR_INVALID_SECURITY, msg);
        } // switch (mode)
        if (Logger.isEntryLogged()) {
            StringBuffer SB = new StringBuffer();
            SB.append("< getKey(Context) returns WSSKey[").append(key).append("]");
            Logger.log((byte) 3, clsName, SB.toString());
        }

        return key;
    }

    //--------------------------------------------------------------------------
    // Local helper methods.
    //--------------------------------------------------------------------------
    /**
     * Gets the private key for the specified key name.
     *
     * @param keyInfoType the key information type.
     * @param keyName the name of key.
     * @param tokenId the token identifier.
     * @param consts WSSConstants instance.
     * @param tmpPool ObjectPool instance.
     * @param locContext KeyLocatorContext instance.
     * @return the private key for the specified key name.
     * @exception WSSException if failed to find the private key.
     */
    private WSSKey getSigningKey(int keyInfoType, String keyName, String tokenId,
                             WSSConstants consts, ObjectPool tmpPool,
                             KeyLocatorContext locContext)
      throws WSSException {
        if (Logger.isEntryLogged()) {
            StringBuffer SB = new StringBuffer();
            SB.append("> getSigningKey(");
            SB.append("int keyInfoType[").append(keyInfoType).append("], ");
            SB.append("String keyName[").append(keyName).append("], ");
            SB.append("String tokenId[").append(tokenId).append("], ");
            SB.append("WSSConstants consts, ObjectPool pool, KeyLocatorContext context)");
            Logger.log((byte) 3, clsName, SB.toString());
        }
        KeyStoreSupport.KeyInformation keyInfo = null;
        keyInfo = _kstore.getKeyInfoByKeyName(keyName);
        // The key is fetched first and is returned whether or not a token is found; the token only
        // decides what reference, if any, is written into the message.
        WSSKey key = keyInfo.getPrivateKey(); 

        // Look up the token referenced by tokenId.
        Token token = getToken(tokenId, tmpPool);
        // When the pool already holds the referenced token, nothing is written into the message.
        // Without one, keyInfoType 1 writes the key name, 0 writes the base64 key id, and 2 fails
        // because there is no token to refer to. Any other type writes nothing and still returns
        // the key.
        if (token == null) {
            // No token in the pool: put the key reference into the message
            // according to keyInfoType.

            switch (keyInfoType) {
            case 1:
                locContext.setValueInMessage(keyName);
                break;
            case 0:
                locContext.setValueInMessage(keyInfo.getB64KeyId());
                break;
            case 2:
                // Throw exception with 1st arg: STRREF, 2nd arg class.method.

                String msg = WSSMessages.getString("170",
                                                   new Object[]{"STRREF",
                                                                new StringBuffer(clsName)
                                                                .append(".getSigningKey()")
                                                                .toString()});
                throw new WSSException(consts.ERROR_INVALID_SECURITY, msg);

            } // switch (keyInfoType)
        } // if (token == null)

        if (Logger.isEntryLogged()) {
            StringBuffer SB = new StringBuffer();
            SB.append("< getSigningKey(int, String, String, ");
            SB.append("WSSConstants, ObjectPool, KeyLocatorContext) returns ");
            SB.append("WSSKey[").append(key).append("]");
            Logger.log((byte) 3, clsName, SB.toString());
        }
        return key;
    }

    /**
     * Gets the verifying (public) key for the given key information,
     * caching it in the context.
     *
     * @param keyInfoType the key information type.
     * @param keyName the name of key.
     * @param keyId the identifier of key.
     * @param tokenId the token identifier.
     * @param consts WSSConstants instance.
     * @param tmpPool ObjectPool instance.
     * @param locContext KeyLocatorContext instance.
     * @return the verifying key.
     * @exception WSSException if failed to find the key.
     */
    private WSSKey getVerifyingKey(int keyInfoType, String keyName, String keyId, String tokenId,	
                               WSSConstants consts, ObjectPool tmpPool,
                               KeyLocatorContext locContext)
      throws WSSException {
        if (Logger.isEntryLogged()) {
            StringBuffer SB = new StringBuffer();
            SB.append("> getVerifyingKey(");
            SB.append("int keyInfoType[").append(keyInfoType).append("], ");
            SB.append("String keyName[").append(keyName).append("], ");
            SB.append("String keyId[").append(keyId).append("], ");
            SB.append("String tokenId[").append(tokenId).append("], ");
            SB.append("WSSConstants consts, ObjectPool pool, KeyLocatorContext context)");
            Logger.log((byte) 3, clsName, SB.toString());
        }

        TokenConsumerConfig tokenConfig = (TokenConsumerConfig) locContext.getTokenConfiguration();

        Hashtable keyInfoTb = locContext.getProperties();
        // Get the key cached in the context for this locator class.
        WSSKey key = (WSSKey) keyInfoTb.get(getClass());
        if (key == null) {
            KeyStoreSupport.KeyInformation keyInfo = null;

            // keyInfoType 1 takes keyName as a subject DN, 2 resolves the referenced token and
            // matches its certificate, and 0 looks the entry up by keyId.
            switch (keyInfoType) {
            case 1:
                // Get an X.509 certificate from the entry with the subject name.
                keyInfo = _kstore.getKeyInfoBySubjectDN(keyName);
                break;
            case 2:
                // The value type is checked only for the server type named in this test, and then
                // it must equal VALUE_X509V3 or the token is never looked up. For any other server
                // type, every value type goes on to the token lookup.
                if("WAS 6.0" == locContext.getFactory().getServerType()) {
                    QName valueType = locContext.getValueType();
                    if(!consts.VALUE_X509V3.equals(valueType)) {
                        // 1st arg is valueType, 2nd arg class.method.
                        String msg = WSSMessages.getString("459",
                                                           new Object[]{valueType,
                                                                        new StringBuffer(clsName)
                                                                        .append(".getVerifyingKey()")
                                                                        .toString()});
                        throw new WSSException(consts.ERROR_INVALID_SECURITY, msg);
                    }
                }

                // Get the token from the object pool.
                Token subjectToken = tmpPool.getToken(tokenConfig, tokenId);

                // The referenced token must exist.
                if(subjectToken == null) {
                    // 1st arg: tokenId.
                    String msg = WSSMessages.getString("432", tokenId);
                    throw new WSSException(consts.ERROR_INVALID_SECURITY, msg);
                }
                if(!(subjectToken instanceof X509BSToken)) {
                    // 1st arg: token class name, 2nd arg: expected class name
                    String msg = WSSMessages.getString("047",
                                                       new Object[]{
                                                           subjectToken.getClass().getName(),
                                                           X509BSToken.class.getName()});
                    throw new WSSException(consts.ERROR_INVALID_SECURITY, msg);
                }
                X509BSToken x509BST = (X509BSToken) subjectToken;
                // Get an X.509 certificate from the token.
                X509Certificate x509cert = x509BST.getCert(consts);
                ByteArray bin = new ByteArray(x509BST.getBytes());
                // The parsed certificate and the token's raw bytes are both handed to the keystore
                // lookup.
                keyInfo = _kstore.getKeyInfoByCert(x509cert, bin);
                break;
            case 0:
                QName encodingType = locContext.getEncodingType();
                // A null encoding type is accepted. Only a non-null value other than
                // VALUE_BASE64BINARY is rejected, and it uses the token error code rather than the
                // general security code used elsewhere in this class.
                if (encodingType != null && !consts.VALUE_BASE64BINARY.equals(encodingType)) {
                    // 1st arg is encodingType, 2nd arg class.method.
                    String msg = WSSMessages.getString("407",
                                                       new Object[]{encodingType,
                                                                    new StringBuffer(clsName)
                                                                    .append(".getVerifyingKey()")
                                                                    .toString()});
                    throw new WSSException(consts.ERROR_INVALID_SECURITY_TOKEN, msg);
                }
                if("WAS 6.0" == locContext.getFactory().getServerType()) {
                    QName valueType = locContext.getValueType();
                    boolean usable = false;
                    // One matching entry in VALUE_X509SKI is enough. A null valueType never equals
                    // a QName, so it is rejected, and an empty array rejects every value type.
                    for(int i = 0, len = consts.VALUE_X509SKI.length; i < len; i++) {
                        if(consts.VALUE_X509SKI[i].equals(valueType)) {
                            usable = true;
                            break;
                        }
                    }
                    if(!usable) {
                        // Throw an exception with 1st arg is valueType, 2nd arg is
                        // class.method.
                        String msg = WSSMessages.getString("459",
                                                           new Object[]{valueType,
                                                                        new StringBuffer(clsName)
                                                                        .append(".getVerifyingKey()")
                                                                        .toString()});
                        throw new WSSException(consts.ERROR_INVALID_SECURITY_TOKEN, msg);
                    }
                }

                // Get an X.509 certificate from the entry with the key id.
                keyInfo = _kstore.getKeyInfoByKeyId(keyId);
                break;
            default :
                // Other types are rejected.
                throw new WSSException(consts.ERROR_INVALID_SECURITY,
                                       "Unsupported key information type: " + keyInfoType);
            } // switch (keyInfoType)

            // Get the public key from the key information.
            key = keyInfo.getPublicKey();

            // A certificate, when the entry has one (a secret key has none), must be X.509.
            Certificate cert = keyInfo.getCertificate();
            // Checked before caching, so a non-X.509 certificate throws and nothing is stored. The
            // message names the certificate class that was actually found.
            if (cert != null && !(cert instanceof X509Certificate)) {
                // 1st arg: certificate class name, 2nd arg: expected class name
                String msg = WSSMessages.getString("047",
                                                   new Object[]{cert.getClass().getName(),
                                                                X509Certificate.class.getName()});
                throw new WSSException(consts.ERROR_INVALID_SECURITY, msg);
            }
            // The certificate is set on the context only on a cache miss; a cached key leaves the
            // context's certificate as it was.
            locContext.setCertificate((X509Certificate) cert);

            // Store the key instance created here in the context.
            keyInfoTb.put(getClass(), key);
        }
        if (Logger.isEntryLogged()) {
            StringBuffer SB = new StringBuffer();
            SB.append("< getVerifyingKey(int, String, String, ");
            SB.append("String, WSSConstants, ObjectPool, KeyLocatorContext) returns ");
            SB.append("WSSKey[").append(key).append("]");
            Logger.log((byte) 3, clsName, SB.toString());
        }

        return key;
    }

    /**
     * Gets the encrypting (public) key for the specified key name.
     *
     * @param keyInfoType the key information type.
     * @param keyName the name of key.
     * @param tokenId the token identifier.
     * @param consts WSSConstants instance.
     * @param tmpPool ObjectPool instance.
     * @param locContext KeyLocatorContext instance.
     * @return the encrypting key for the specified key name.
     * @exception WSSException if failed to find the key.
     */
    private WSSKey getEncryptingKey(int keyInfoType, String keyName, String tokenId,
                               WSSConstants consts, ObjectPool tmpPool,
                               KeyLocatorContext locContext)
      throws WSSException {
        if (Logger.isEntryLogged()) {
            StringBuffer SB = new StringBuffer();
            SB.append("> getEncryptingKey(");
            SB.append("int keyInfoType[").append(keyInfoType).append("], ");
            SB.append("String  keyName[").append(keyName).append("], ");
            SB.append("String  tokenId[").append(tokenId).append("], ");
            SB.append("WSSConstants consts, ObjectPool pool, KeyLocatorContext context)");
            Logger.log((byte) 3, clsName, SB.toString());
        }

        KeyStoreSupport.KeyInformation keyInfo = null;
        keyInfo = _kstore.getKeyInfoByKeyName(keyName);
        // Same rule as getSigningKey, with the public key fetched instead of the private one. It
        // is returned whether or not a token is found.
        WSSKey key = keyInfo.getPublicKey();

        // Look up the token referenced by tokenId.
        Token token = getToken(tokenId, tmpPool);
        // Same rules as getSigningKey: a pooled token means nothing is written, and keyInfoType 2
        // without a token fails.
        if (token == null) {
            // No token in the pool: put the key reference into the message
            // according to keyInfoType.

            switch (keyInfoType) {
            case 1:
                locContext.setValueInMessage(keyName);
                break;
            case 0:
                locContext.setValueInMessage(keyInfo.getB64KeyId());
                break;
            case 2:
                // Throw exception with 1st arg: STRREF, 2nd arg class.method.

                String msg = WSSMessages.getString("170",
                                                   new Object[]{"STRREF",
                                                                new StringBuffer(clsName)
                                                                .append(".getEncryptingKey()")
                                                                .toString()});
                throw new WSSException(consts.ERROR_INVALID_SECURITY, msg);
            } // switch (keyInfoType)
        } // if (token == null)

        if (Logger.isEntryLogged()) {
            StringBuffer SB = new StringBuffer();
            SB.append("< getEncryptingKey(int, String, String, ");
            SB.append("WSSConstants, ObjectPool, KeyLocatorContext) returns ");
            SB.append("WSSKey[").append(key).append("]");
            Logger.log((byte) 3, clsName, SB.toString());
        }
        return key;
    }

    /**
     * Gets the decrypting (private) key for the given key information,
     * caching it in the context.
     *
     * @param keyInfoType the key information type.
     * @param keyName the name of key.
     * @param keyId the identifier of key.
     * @param tokenId the token identifier.
     * @param consts WSSConstants instance.
     * @param tmpPool ObjectPool instance.
     * @param locContext KeyLocatorContext instance.
     * @return the decrypting key.
     * @exception WSSException if failed to find the key.
     */
    private WSSKey getDecryptingKey(int keyInfoType, String keyName, String keyId, String tokenId,
                               WSSConstants consts, ObjectPool tmpPool,
                               KeyLocatorContext locContext)
      throws WSSException {
        if (Logger.isEntryLogged()) {
            StringBuffer SB = new StringBuffer();
            SB.append("> getDecryptingKey(");
            SB.append("int keyInfoType[").append(keyInfoType).append("], ");
            SB.append("String keyName[").append(keyName).append("], ");
            SB.append("String keyId[").append(keyId).append("], ");
            SB.append("String tokenId[").append(tokenId).append("], ");
            SB.append("WSSConstants consts, ObjectPool pool, KeyLocatorContext context)");
            Logger.log((byte) 3, clsName, SB.toString());
        }

        TokenConsumerConfig tokenConfig = (TokenConsumerConfig) locContext.getTokenConfiguration();

        Hashtable keyInfoTb = locContext.getProperties();
        // Get the key cached in the context for this locator class.
        WSSKey key = (WSSKey) keyInfoTb.get(getClass());
        if (key == null) {
            KeyStoreSupport.KeyInformation keyInfo = null;

            switch (keyInfoType) {
            case 1:
                // Get an X.509 certificate from the entry with the subject name.
                keyInfo = _kstore.getKeyInfoBySubjectDN(keyName);
                break;
            case 2:
                // Same server-type rule as in getVerifyingKey: only VALUE_X509V3 is allowed, and
                // only for this server type.
                if("WAS 6.0" == locContext.getFactory().getServerType()) {
                    QName valueType = locContext.getValueType();
                    if(!consts.VALUE_X509V3.equals(valueType)) {
                        // 1st arg is valueType, 2nd arg class.method.
                        String msg = WSSMessages.getString("459",
                                                           new Object[]{valueType,
                                                                        new StringBuffer(clsName)
                                                                        .append(".getDecryptingKey()")
                                                                        .toString()});
                        throw new WSSException(consts.ERROR_INVALID_SECURITY, msg);
                    }
                }
                // Get the token from the object pool.
                Token subjectToken = tmpPool.getToken(tokenConfig, tokenId);

                // The referenced token must exist.
                if (subjectToken == null) {
                    // 1st arg: tokenId.
                    String msg = WSSMessages.getString("432", tokenId);
                    throw new WSSException(consts.ERROR_INVALID_SECURITY, msg);
                }

                if(!(subjectToken instanceof X509BSToken)) {
                    // 1st arg: token class name, 2nd arg: expected class name
                    String msg = WSSMessages.getString("047",
                                                       new Object[]{
                                                           subjectToken.getClass().getName(),
                                                           X509BSToken.class.getName()});

                    throw new WSSException(consts.ERROR_INVALID_SECURITY, msg);
                }
                X509BSToken x509BST = (X509BSToken) subjectToken;
                // Get an X.509 certificate from the token.
                X509Certificate x509cert = x509BST.getCert(consts);    
                ByteArray bin = new ByteArray(x509BST.getBytes());
                keyInfo = _kstore.getKeyInfoByCert(x509cert, bin);
                break;
            case 0:
                QName encodingType = locContext.getEncodingType();
                // Same encoding rule as in getVerifyingKey: a null type passes, and any other
                // non-base64 type fails with the token error code.
                if (encodingType != null && !consts.VALUE_BASE64BINARY.equals(encodingType)) {
                    // 1st arg is encodingType, 2nd arg class.method.
                    String msg = WSSMessages.getString("407",
                                                       new Object[]{encodingType,
                                                                    new StringBuffer(clsName)
                                                                    .append(".getDecryptingKey()")
                                                                    .toString()});
                    throw new WSSException(consts.ERROR_INVALID_SECURITY_TOKEN, msg);
                }
                if("WAS 6.0" == locContext.getFactory().getServerType()) {
                    QName valueType = locContext.getValueType();
                    boolean usable = false;
                    // Any single match in VALUE_X509SKI makes the value type usable; a null
                    // valueType never matches.
                    for(int i = 0, len = consts.VALUE_X509SKI.length; i < len; i++) {
                        if(consts.VALUE_X509SKI[i].equals(valueType)) {
                            usable = true;
                            break;
                        }
                    }
                    if(!usable) {
                        // Throw an exception with 1st arg is valueType, 2nd arg is
                        // class.method.
                        String msg = WSSMessages.getString("459",
                                                           new Object[]{valueType,
                                                                        new StringBuffer(clsName)
                                                                        .append(".getDecryptingKey()")
                                                                        .toString()});
                        throw new WSSException(consts.ERROR_INVALID_SECURITY_TOKEN, msg);
                    }
                }

                // Get an X.509 certificate from the entry with the key id.
                keyInfo = _kstore.getKeyInfoByKeyId(keyId);
                break;
            default :
                // Other types are rejected.
                throw new WSSException(consts.ERROR_INVALID_SECURITY,
                                       "Unsupported key information type: " + keyInfoType);
            } // switch (keyInfoType)

            // Get the private key from the key information.
            key = keyInfo.getPrivateKey();

            // A certificate, when the entry has one (a secret key has none), must be X.509.
            Certificate cert = keyInfo.getCertificate();
            if (cert != null && !(cert instanceof X509Certificate)) {
                // 1st arg: certificate class name, 2nd arg: expected class name
                String msg = WSSMessages.getString("047",
                                                   new Object[]{cert.getClass().getName(),
                                                                X509Certificate.class.getName()});

                throw new WSSException(consts.ERROR_INVALID_SECURITY, msg);
            }
            locContext.setCertificate((X509Certificate) cert);

            // Store the key instance created here in the context.
            keyInfoTb.put(getClass(), key);
        }
        if (Logger.isEntryLogged()) {
            StringBuffer SB = new StringBuffer();
            SB.append("< getDecryptingKey(int, String, String, ");
            SB.append("String, WSSConstants, ObjectPool, KeyLocatorContext) returns ");
            SB.append("WSSKey[").append(key).append("]");
            Logger.log((byte) 3, clsName, SB.toString());
        }

        return key;
    }


    /**
     * Gets a token for the given token identifier at pool.
     *
     * @param tokenId the token identifier.
     * @param pool the object pool searches for the token instance.
     * @return it token for the given token identifier, and null if the
     *          token identifier is null.
     * @exception WSSException if the token instance that is in the
     * pool has an error.
     */
    protected static Token getToken(String tokenId, ObjectPool pool) throws WSSException {
        if (Logger.isEntryLogged()) {
            StringBuffer SB = new StringBuffer();
            SB.append("> getToken(");
            SB.append("String tokenId[").append(tokenId).append("], ");
            SB.append("ObjectPool pool)");
            Logger.log((byte) 3, clsName, SB.toString());
        }
        Token token = null;

        // A null tokenId means there is no token reference, so the pool is not consulted and null
        // is returned.
        if (tokenId != null) {
            token = pool.getToken(tokenId);
            // A pooled token that carries an error is never returned. Its stored exception is
            // thrown instead, so callers only ever see a usable token or null.
            if (token != null && token.getError() != null) {
                throw token.getError();
            }
        }

        if (Logger.isEntryLogged()) {
            StringBuffer SB = new StringBuffer();
            SB.append("< getToken(TokenConsumerConfig, ");
            SB.append("String, ObjectPool) returns Token[").append(token).append("]");
            Logger.log((byte) 3, clsName, SB.toString());
        }
        return token;
    }

    /**
     * Gets a token for the given token identifier at pool.
     *
     * @param config a token consumer configuration instance.
     * @param tokenId the token identifier.
     * @param pool the object pool searches for the token instance.
     * @return it token for the given token identifier, and null if the
     *          token identifier is null.
     * @exception WSSException if the token instance that is in the
     * pool has an error.
     */
    private static Token getToken(TokenConsumerConfig config, String tokenId, ObjectPool pool) throws WSSException {
        if (Logger.isEntryLogged()) {
            StringBuffer SB = new StringBuffer();
            SB.append("> getToken(");
            SB.append("TokenConsumerConfig config, ");
            SB.append("String tokenId[").append(tokenId).append("], ");
            SB.append("ObjectPool pool)");
            Logger.log((byte) 3, clsName, SB.toString());
        }
        Token token = null;
        if (tokenId != null) {
            token = pool.getToken(config, tokenId);
            if (token.getError() != null) {
                throw token.getError();
            }
        }

        if (Logger.isEntryLogged()) {
            StringBuffer SB = new StringBuffer();
            SB.append("< getToken(TokenConsumerConfig, ");
            SB.append("String, ObjectPool) returns Token[").append(token).append("]");
            Logger.log((byte) 3, clsName, SB.toString());
        }

        return token;
    }

  static String copyright()
  { return "\n\n(C) Copyright IBM Corp. 2003, 2005.\n\n"; }
}
