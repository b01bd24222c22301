/*
 * Loads keys and certificates from a configured keystore on first use and serves them by name,
 * base64 key id, certificate encoding or encoded subject DN. init() only records the
 * configuration. The first lookup calls the synchronized load(). When key configs are present,
 * load() reads only the configured aliases; otherwise it reads every certificate entry. It fills
 * _keylist and three reverse maps that resolve a key id, subject DN or certificate encoding to a
 * _keylist name. Each lookup returns a KeyInformation whose getters refuse material whose status
 * bits flag a problem, and re-check certificate expiry on every call. Static helpers parse
 * certificates, wrap a certificate's public key and compute the SHA-1 key id of an encoded public
 * key.
 */
package com.ibm.pvcws.wss.internal.util;

import com.ibm.pvcws.wss.internal.WSSConstants;
import com.ibm.pvcws.wss.internal.WSSException;
import com.ibm.pvcws.wss.internal.config.KeyLocatorConfig;
import com.ibm.pvcws.wss.internal.resource.WSSMessages;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.xml.namespace.QName;

/**
 * Instances come only from newInstance(). The caller must call init() before any lookup, because
 * load() and every lookup read _ksconfig, _kiconfigs and _consts, which are set there.
 */
public class KeyStoreSupport
{
    /**
     * Used as the source name on every log line written here, including those from KeyInformation.
     */
    private static final String clsName = KeyStoreSupport.class.getName();

    // key status codes
    private static final int STATUS_OK        = 0x00;
    /**
     * Status bits are added into a KeyInformation's status, and its getters test them with masks.
     * For example, an expired certificate plus a failed key access gives 0x01 + 0x04 = 5, and each
     * of those getters sees its own bit.
     */
    private static final int STATUS_CERT_ERROR  = 0x01; // cert problem
    private static final int STATUS_KEYID_ERROR = 0x02; // key id problem
    private static final int STATUS_KEY_ERROR =
        0x04; // key access problem, ex. bad password

    private static final int ITSHA1_OCTETS = 20;

    // BER Class and Tag Values
    private static final byte BER_SEQUENCE   = 0x30;
    /**
     * getKeyId checks these tag octets: 0x30 must open the encoded public key, and 0x03 must open
     * the key bitstring that follows the algorithm identifier.
     */
    private static final byte BER_BITSTRING  = 0x03;

    /**
     * The int product 1000*60*60*24 = 86,400,000 fits in an int before widening to long. The
     * 60-day default then multiplies as a long: 60 * 86,400,000 = 5,184,000,000 ms.
     */
    private static final long DAYS_IN_MS =
        1000 * 60 * 60 * 24; // milliseconds in a day
    //
    // Declare default days before key or cert expires for admin warning
    private static final long DEFAULT_MS_BEFORE_EXPIRE_WARNING = 60 * DAYS_IN_MS;

    /**
     * Maps a key name to its KeyInformation. The key name is the configured name, or the alias
     * when only certificates are loaded. The three maps below hold only names, so every lookup
     * ends with a get on this table.
     */
    protected final Hashtable _keylist = new Hashtable();
    /**
     * Filled only for entries with an unexpired X.509 certificate whose key id could be computed.
     * Certificate-only loads and key entries without a certificate never appear here.
     */
    private final Hashtable _b64KeyId2KeyName = new Hashtable();
    //
    // encoded subject DN -> key name
    private final Hashtable _subject2KeyName = new Hashtable();
    //
    // encoded certificate -> key name
    private final Hashtable _cert2KeyName = new Hashtable();

    /**
     * Set at the end of a load() that did not throw, including when no keystore is configured, so
     * a missing configuration is not retried. Lookups read it without the lock, and load() checks
     * it again under the lock.
     */
    private boolean _isLoad;

    /**
     * Supplies the fault code placed in every WSSException and KeyInformation created here.
     */
    private WSSConstants  _consts;

    private KeyLocatorConfig.KeyStoreConfig _ksconfig;
    private KeyLocatorConfig.KeyInformationConfig[] _kiconfigs;
    private boolean _loadKey;
    /**
     * Warning window in ms. checkExpiration logs a warning for an unexpired certificate whose
     * remaining life is below this value.
     */
    private long _msBeforeExpireWarning;



    // hide constructor for factory method
    private KeyStoreSupport(){}

    static String copyright()
    {
        return "\n\n(C) Copyright IBM Corp. 2003, 2005.\n\n";
    }

    /**
     * The only way to obtain an instance. The object is unusable for lookups until init() has been
     * called on it.
     */
    public static KeyStoreSupport newInstance()
    {
        return new KeyStoreSupport();
    }
    
    //
    // init() - Remembers the configuration input.
    // The keystore itself is loaded on first use.
    public void init (WSSConstants consts,
                      KeyLocatorConfig.KeyStoreConfig ksconfig,
                      KeyLocatorConfig.KeyInformationConfig[] kiconfigs,
                      boolean loadKey,
                      long daysBeforeExpiration)
    {
        // The trace text is built only when entry logging is on, so normal calls pay nothing for
        // it.
        if (Logger.isEntryLogged())
        {
            StringBuffer buf = new StringBuffer("> ");
            buf.append("init(");
            buf.append("WSSConstants consts, ");
            buf.append("KeyStoreConfig ksconfig[");
            buf.append(ksconfig); buf.append("], ");
            buf.append("KeyInformationConfig[] kiconfigs[");
            buf.append(kiconfigs); buf.append("], ");
            buf.append("boolean loadKey[");
            buf.append(loadKey); buf.append("], ");
            buf.append("long daysBeforeExpiration[");
            buf.append(daysBeforeExpiration); buf.append("])");

            Logger.log((byte) 3, clsName, buf.toString());
        }

        //
        // Remember inputs
        this._consts  = consts;
        // Only the configuration is stored, and _isLoad is left as it is. If init() is called
        // again after a lookup has loaded the lists, the loaded lists stay in place.
        this._ksconfig  = ksconfig;
        this._kiconfigs = kiconfigs;
        // For the expiry window just below: a negative day count selects the 60-day default.
        // Otherwise days are converted to ms, so 30 gives 30 * 86,400,000 = 2,592,000,000. A zero
        // window never warns, because remaining time below zero is already an expiry.
        this._loadKey = loadKey;
        //
        // save days before expiration
        if (daysBeforeExpiration < 0)
          _msBeforeExpireWarning = DEFAULT_MS_BEFORE_EXPIRE_WARNING;
        else
          _msBeforeExpireWarning = daysBeforeExpiration * DAYS_IN_MS; // in ms
        //
        if (Logger.isEntryLogged())
        {
            StringBuffer buf = new StringBuffer("< init(");
            buf.append("WSSConstants, ");
            buf.append("KeyStoreConfig, ");
            buf.append("KeyInformationConfig[], ");
            buf.append("boolean, ");
            buf.append("long)");
            Logger.log((byte) 3, clsName, buf.toString());
        }
    }

    //
    // load() - Creates a list of private/public keys in keystore
    private synchronized void load() throws WSSException
    {
        // A second thread that waited on the lock while another thread loaded sees true here and
        // returns without reading the keystore again.
        if (_isLoad) return;

        //
        // Load Keystore
        if (_ksconfig != null) {

            // The type is handed to KeyStore.getInstance, so it must name a type the installed
            // providers support.
            String type = _ksconfig.getType();

            String path = _ksconfig.getPath();
            String passwd = _ksconfig.getPassword();

            InputStream ksStream = null;
            // Class.getResourceAsStream resolves the path on the class path, relative to this
            // class's package unless it starts with '/'. A null or empty path leaves the stream
            // null.
            if ( path != null && path.length() > 0 ) 
              {
                //
                // Use the class loader ...
                ksStream = this.getClass().getResourceAsStream(path);
              }

            // A missing resource is only logged, and loading continues with a null stream.
            // KeyStore.load then creates an empty store, so no entries are added and every later
            // lookup fails with the empty-list message.
            if (ksStream == null)
            {
                // keystore resource not found
                String msg = WSSMessages.getString ("185", path);
                Logger.log ((byte) 2, clsName, msg);
            }

            // Based on the config, either load the configured keys or
            // only the certificates of the keystore
            try {
            // The presence of key configs decides the mode. With configs, entries are named by the
            // configured name and carry keys. Without them, entries are named by alias and carry
            // certificates only.
            if (_kiconfigs != null && _kiconfigs.length > 0)
            {
                // If a <keystore> element has any <key> element
                // under it, then load all the keys and their certs
                // into the _keylist
                load(ksStream, path, type, passwd);
            }
            else
            {
                // Otherwise load only the certificates of all entries
                // into the '_keylist', keyed by their alias, so that
                // callers of getCertificate() will find them.
                loadCert(ksStream, path, type, passwd);
            }
            } finally {
                // The stream is closed whichever branch ran and whether or not it threw. A failure
                // while closing is ignored.
                if (ksStream != null)
                    try { ksStream.close(); } catch (IOException e) { }
            }
        }

        // Reached only if loading did not throw. After a WSSException, _isLoad stays false, so the
        // next lookup attempts the whole load again.
        _isLoad = true;
    }

    /**
     * Certificate-only mode stores each alias that has an X.509 certificate under its own alias,
     * with null keys and no key id. These entries can be found by name, subject DN or certificate,
     * but never by key id.
     */
    private void loadCert(InputStream ksStream, String path,
                          String type, String passwd) throws WSSException
    {
        // Keystore password as a char array
        char[] keyPassArray =
            (passwd == null) ? null
            : (passwd.length() == 0) ? null
            : passwd.toCharArray();

        // A null or empty password is passed to KeyStore.load as null rather than as an empty char
        // array.
        try {
            KeyStore ks = KeyStore.getInstance(type);
            // Tries to load the keystore with given keystore as <keystore>
            ks.load(ksStream, keyPassArray);

            // Every alias is visited, including key entries. For those, getCertificate returns the
            // first certificate of the entry's chain.
            Enumeration e = ks.aliases();
            while (e.hasMoreElements()) {
                String alias = e.nextElement().toString();
                Certificate cert = ks.getCertificate(alias);

                //
                // Key variables; there are no keys for certificate-only entries
                WSSKey publicKey = null;
                WSSKey privateKey = null;
                String b64KeyId   = null;
                
                //
                // Certificate related variables
                String subjectDN = null;
                String encSubjectDN = null;
                int status = STATUS_OK;
                long expiration = -1;
                String errorMes = null;

                // Entries without a certificate, or with a non-X.509 certificate, get no map
                // entries at all; instanceof is already false for null.
                if (cert != null && cert instanceof X509Certificate) {
                    X509Certificate x509cert = (X509Certificate) cert;

                    // Keyed by a ByteArray over the DER encoding, so getKeyInfoByCert must be
                    // given a ByteArray holding the same bytes.
                    _cert2KeyName.put(new ByteArray(cert.getEncoded()),
                                      alias);

                    //
                    // Generate SubjectDN
                    String temp = x509cert.getSubjectDN().getName();
                    // The subject map is keyed by the X509Data.encodeDName form, not the raw
                    // getName() text. getKeyInfoBySubjectDN must therefore be called with the DN
                    // in that same encoding.
                    encSubjectDN = X509Data.encodeDName(temp);
                    subjectDN = temp;

                    // Two aliases with the same subject map to whichever alias the enumeration
                    // reaches last, because a Hashtable put replaces the earlier name.
                    _subject2KeyName.put(encSubjectDN, alias);

                    //
                    // Store expiration
                    expiration = x509cert.getNotAfter().getTime();
                    // An expired certificate is still stored, with the cert bit set and this
                    // message, so a lookup finds the entry and its getters throw with the reason.
                    long now = System.currentTimeMillis();
                    long timeRemaining = expiration - now;
                    if (timeRemaining < 0)
                    {
                        status += STATUS_CERT_ERROR;
                        errorMes = WSSMessages.getString ("101", new Object[] {
                            subjectDN,
                            alias,
                            path,
                            "expiration time - current system time = " +
                            timeRemaining + " ms" });
                    }
                    
                    //
                    // Create a new Key Information Entry:
                    //   ACTION:   add("_keylist")
                    //   NOTES:    X.509 Certificate variables only.
                    //         There is no key entry for this one, so all
                    //         public and private key variables are null.
                    _keylist.put (alias,
                                  new KeyInformation (path,
                                                      alias,
                                                      alias, // alias is used as the name
                                                      publicKey,
                                                      privateKey,
                                                      cert,
                                                      subjectDN,
                                                      encSubjectDN,
                                                      b64KeyId,
                                                      status,
                                                      expiration,
                                                      _msBeforeExpireWarning,
                                                      _consts.ERROR_INVALID_SECURITY,
                                                      errorMes));
                }
            }
        }
        catch (KeyStoreException e)
        {
            // bad keystore
            String msg = WSSMessages.getString ("100", path);
            // A KeyStoreException, such as an unknown keystore type, gets the bad-keystore
            // message. Anything else, such as an IOException from load() for a wrong password or
            // corrupt data, gets the general message. Both keep the cause.
            throw new WSSException (_consts.ERROR_INVALID_SECURITY, msg, e);
        }
        catch (Exception e)
        {
            // bad password or something else wrong
            String msg = WSSMessages.getString ("110", path);
            throw new WSSException (_consts.ERROR_INVALID_SECURITY, msg, e);
        }
    }
    
    /**
     * Only the aliases named in the key configs are read, each stored under its configured name,
     * which is used in _keylist and in every reverse map. An alias with neither an X.509
     * certificate nor a key entry gets no entry, so a lookup by that name later reports it as not
     * loaded.
     */
    private void load(InputStream ksStream, String path,
                      String type, String passwd)
        throws WSSException
    {
        // Keystore password as a char array
        char[] keyPassArray =
            (passwd == null) ? null
            : (passwd.length() == 0) ? null
            : passwd.toCharArray();

        try {
            KeyStore ks = KeyStore.getInstance(type);
            ks.load(ksStream, keyPassArray);

            // Iterate through all keys in KeyInformationConfig
            int numKey = _kiconfigs.length;
            // Configs are processed in array order. Two configs with the same name leave only the
            // later entry, while two names for one alias each get their own entry.
            for (int i = 0; i < numKey; i++) {

                String alias = _kiconfigs[i].getAlias();   // to keystore
                String name = _kiconfigs[i].getName();  // instance name

                // For an alias missing from the store, isKeyEntry is false and getCertificate is
                // null, so the config falls through with no entry.
                boolean hasKey  = ks.isKeyEntry(alias);
                Certificate cert = ks.getCertificate(alias);

                //
                // Key variables
                WSSKey publicKey = null;
                WSSKey privateKey = null;
                String b64KeyId      = null;

                //
                // Certificate related variables
                String subjectDN = null;
                String encSubjectDN = null;
                int status = STATUS_OK;
                long expiration = -1;
                String errorMes = null;
                // Holds the public key first and is then reused for the private key from getKey.
                Key key = null;

                // If X.509 certificate
                if (cert != null && cert instanceof X509Certificate) {
                    X509Certificate x509cert = (X509Certificate)cert;

                    _cert2KeyName.put(new ByteArray(cert.getEncoded()), name);

                    //
                    // Generate SubjectDN
                    String temp = x509cert.getSubjectDN().getName();
                    encSubjectDN = X509Data.encodeDName(temp);
                    subjectDN = temp;

                    _subject2KeyName.put(encSubjectDN, name);

                    //
                    // Store expiration
                    expiration = x509cert.getNotAfter().getTime();
                    long now = System.currentTimeMillis();
                    long timeRemaining = expiration - now;
                    if (timeRemaining < 0)
                    {
                        status += STATUS_CERT_ERROR;
                        errorMes = WSSMessages.getString ("101", new Object[] {
                            subjectDN,
                            alias,
                            path,
                            "expiration time - current system time = " +
                            timeRemaining + " ms" });
                    }
                    
                    // Keys and a key id are derived only while the status is still OK, that is,
                    // for an unexpired certificate. An expired one is stored with null keys and no
                    // key id.
                    if (status == STATUS_OK)
                    {
                        //
                        // Generate WSSKey Public Key
                        key = cert.getPublicKey();
                        // The public key always comes from the certificate, even when the alias is
                        // also a key entry.
                        publicKey = new WSSKey(key, _consts);
                        
                        //
                        // Generate the key id from the encoded public key
                        byte[] encodedPublicKey = null;
                        try
                        {
                            // The key id is the base64 SHA-1 of the key bits inside the encoded
                            // public key. Any failure, including the RuntimeException getKeyId can
                            // throw, only sets the key id bit: getB64KeyId then throws, while
                            // getPublicKey and getCertificate keep working.
                            encodedPublicKey = key.getEncoded();
                            b64KeyId =
                                WSSUtils.encode_base64(getKeyId(encodedPublicKey, _consts));
                            // Two certificates with the same public key produce the same key id,
                            // and the later name wins.
                            _b64KeyId2KeyName.put(b64KeyId, name);
                        }
                        catch (Exception e)
                        {
                            status += STATUS_KEYID_ERROR;
                            errorMes = e.getMessage();
                        }

                        // Private Key Support
                        if (hasKey)
                        {
                            // Get the desired private key from the set
                            // Key password as a char array
                            char[] keyPass =
                                (_kiconfigs[i].getKeyPass() == null) ? null 
                                : (_kiconfigs[i].getKeyPass().length() == 0) ? null
                                  : _kiconfigs[i].getKeyPass().toCharArray();
                            // The key password comes from this key's config, with an empty string
                            // treated as none. The two catches below set the key bit, so only
                            // getPrivateKey throws for this entry. Other exceptions from getKey,
                            // such as a wrong key password, fall through to the outer handler and
                            // abort the whole load.
                            try
                            {
                                key = ks.getKey(alias, keyPass);
                                
                                //
                                // Generate WSSKey
                                if (key == null)
                                {
                                    // getKey gives null only when no key is stored under the
                                    // alias. That case is logged, privateKey stays null and the
                                    // status remains OK, so getPrivateKey returns null rather than
                                    // throwing.
                                    String msg = WSSMessages.getString ("107", new Object[] {
                                        alias, path, alias, path });
                                    Logger.log ((byte) 2, clsName, msg);
                                }
                                else
                                    privateKey = new WSSKey(key, this._consts);
                            }
                            catch (NoSuchAlgorithmException e)
                            {
                                status += STATUS_KEY_ERROR;
                                errorMes =
                                    WSSMessages.getString
                                    ("108", new String[] {
                                        alias,
                                        path,
                                        e.getClass().getName() + ": " +
                                        e.getMessage() });
                            }
                            catch (KeyStoreException e)
                            {
                                status += STATUS_KEY_ERROR;
                                errorMes =
                                    WSSMessages.getString
                                    ("109", new String[] {
                                        alias,
                                        path,
                                        e.getClass().getName() + ": " +
                                        e.getMessage() });
                            }
                        }
                    }
                
                    //
                    // Create a new Key Information Entry:
                    //   ACTION:   add("_keylist")
                    //   NOTES:    Requires all variables to be initialize.
                    _keylist.put (name,
                                  new KeyInformation (path,
                                                      alias,
                                                      _kiconfigs[i].getName(),
                                                      publicKey,
                                                      privateKey,
                                                      cert,
                                                      subjectDN,
                                                      encSubjectDN,
                                                      b64KeyId,
                                                      status,
                                                      expiration,
                                                      _msBeforeExpireWarning,
                                                      _consts.ERROR_INVALID_SECURITY,
                                                      errorMes));
                }

                // If no X.509 certificate
                else
                {
                    // Without an X.509 certificate, an alias is kept only if it is a key entry; a
                    // certificate that is not X.509 and has no key gets nothing.
                    if (hasKey)
                    {
                        //
                        // Use the configured name as subject DN
                        String tempDN;
                        // Such an entry keeps expiration at -1 and gets no key id, so
                        // checkExpiration does nothing for it and a lookup by key id cannot find
                        // it. The configured name stands in for a subject DN so the entry can
                        // still be found through the subject map.
                        tempDN = name;
                        encSubjectDN =
                            X509Data.encodeDName(tempDN);
                        // If encoding the name gives null or an empty string, the raw name becomes
                        // the subject map key instead.
                        if ((encSubjectDN == null) || (encSubjectDN.length() == 0))
                            encSubjectDN = tempDN;
                        
                        // Map the subject DN to the key name
                        _subject2KeyName.put(encSubjectDN, name);
                        
                        //
                        // Key password as a char array
                        char[] keyPass =
                            (_kiconfigs[i].getKeyPass() == null) ? null
                            : (_kiconfigs[i].getKeyPass().length() == 0) ? null
                              : _kiconfigs[i].getKeyPass().toCharArray();
                        try
                        {
                            key = ks.getKey(alias, keyPass);

                            //
                            // Generate WSSKey
                            if (key == null)
                            {
                                String msg = WSSMessages.getString ("107", new Object[] {
                                    alias, path, alias, path });
                                Logger.log ((byte) 2, clsName, msg);
                            }

                            // the same key is used as public and private key
                            publicKey  = new WSSKey(key, this._consts);
                            // Both fields refer to the same WSSKey object, so getPublicKey and
                            // getPrivateKey return the same key for this entry.
                            privateKey = publicKey;
                        }
                        catch (NoSuchAlgorithmException e)
                        {
                            status += STATUS_KEY_ERROR;
                            errorMes = WSSMessages.getString ("108", new Object[] {
                                alias, path, e.getMessage() });
                        }
                        catch (KeyStoreException e)
                        {
                            status = STATUS_KEY_ERROR;
                            errorMes = WSSMessages.getString ("109", new Object[] {
                                alias, path, e.getMessage() });
                        }

                        //
                        // Create a new Key Information Entry:
                        //   ACTION:   add("_keylist")
                        //   NOTES:    Requires all variables to be initialize.
                        //         The certificate is optional
                        _keylist.put (name,
                                      new KeyInformation (path,
                                                          alias,
                                                          _kiconfigs[i].getName(),
                                                          publicKey,
                                                          privateKey,
                                                          cert, // May not exist
                                                          tempDN,
                                                          encSubjectDN,
                                                          b64KeyId,
                                                          status,
                                                          expiration,
                                                          _msBeforeExpireWarning,
                                                          _consts.ERROR_INVALID_SECURITY,
                                                          errorMes));
                    }
                }
            }
        }
        catch (KeyStoreException e)
        {
            // bad keystore
            String msg = WSSMessages.getString ("100", path);
            throw new WSSException (_consts.ERROR_INVALID_SECURITY, msg, e);
        }
        catch (Exception e)
        {
            // bad password or something else wrong
            String msg = WSSMessages.getString ("110", path);
            throw new WSSException (_consts.ERROR_INVALID_SECURITY, msg, e);
        }
    }
    
    /**
     * Reads the configured path directly and never triggers load(). It returns null when init()
     * received no keystore configuration.
     */
    public String getKeystorePath()
    {
        String path = null;
        if (_ksconfig != null) {
            path = _ksconfig.getPath();
        }
        return path;
    }

    /**
     * Loads on first use, then looks the name up directly in _keylist. An empty list and an
     * unknown or null name both throw with the security fault code, each with its own message.
     */
    public KeyInformation getKeyInfoByKeyName (String keyName) throws WSSException
    {
        if (Logger.isEntryLogged())
        {
            StringBuffer buf = new StringBuffer("> getKeyInfoByKeyName(");
            buf.append("String keyName[");
            buf.append(keyName); buf.append("])");
            Logger.log((byte) 3, clsName, buf.toString());
        }

        if (!_isLoad)
            load();  // load the _keylist

        // The list is empty when no keystore is configured, the resource was missing, or no alias
        // produced an entry. Every lookup then throws this message before its key is examined.
        if (_keylist.isEmpty()) {
            String msg = WSSMessages.getString ("111");
            throw new WSSException (
                _consts.ERROR_INVALID_SECURITY,
                msg);
        }

        KeyInformation kinfo = null;

        // A null name skips the lookup and falls into the not-found error, since Hashtable.get
        // would throw on null.
        if (keyName != null)
            kinfo = (KeyInformation)_keylist.get(keyName);

        //
        // no entry with this name has been loaded
        if (kinfo == null)
        {
            String msg = WSSMessages.getString("112", keyName);
            throw new WSSException(_consts.ERROR_INVALID_SECURITY, msg);
        }

        if (Logger.isEntryLogged())
        {
            StringBuffer buf = new StringBuffer("< getKeyInfoByKeyName(String) ");
            buf.append("returns KeyInformation["); buf.append(kinfo); buf.append("]");
            Logger.log((byte) 3, clsName, buf.toString());
        }

        return kinfo;
    }

    /**
     * The id must be the exact base64 string produced at load time, because it is matched as a
     * Hashtable key. An id whose encoding differs, even in padding or line breaks, is not found.
     */
    public KeyInformation getKeyInfoByKeyId(String keyId) throws WSSException
    {
        if (Logger.isEntryLogged())
        {
            StringBuffer buf = new StringBuffer("> getKeyInfoByKeyId(");
            buf.append("String keyId[");
            buf.append(keyId); buf.append("])");
            Logger.log((byte) 3, clsName, buf.toString());
        }

        if (!_isLoad)
            load();  // load the _keylist

        if (_keylist.isEmpty()) {
            String msg = WSSMessages.getString ("111");
            throw new WSSException (
                _consts.ERROR_INVALID_SECURITY,
                msg);
        }

        KeyInformation kinfo = null;

        if (keyId != null)
        {
            // Two steps: first key id to name, then name to KeyInformation.
            String keyName = (String)_b64KeyId2KeyName.get(keyId);
            if (keyName != null)
                kinfo = (KeyInformation)_keylist.get(keyName);
        }

        //
        // no entry with this key id has been loaded
        if (kinfo == null)
        {
            String msg = WSSMessages.getString("115", keyId);
            throw new WSSException(_consts.ERROR_INVALID_SECURITY, msg);
        }

        if (Logger.isEntryLogged())
        {
            StringBuffer buf = new StringBuffer("< getKeyInfoByKeyId(String) ");
            buf.append("returns KeyInformation["); buf.append(kinfo); buf.append("]");
            Logger.log((byte) 3, clsName, buf.toString());
        }

        return kinfo;
    }
    
    //
    // Get KeyInformation given a certificate and its encoding
    public KeyInformation getKeyInfoByCert(Certificate cert, ByteArray encodedCert)
        throws WSSException
    {
        if (Logger.isEntryLogged())
        {
            StringBuffer buf = new StringBuffer("> getKeyInfoByCert(");
            // Allow null input
            String temp;
            if (cert instanceof X509Certificate)
                temp = (cert != null) ?
                    ((X509Certificate)cert).getSubjectDN().getName() : null;
            else
                temp = (cert != null) ?
                    cert.getClass().getName() : null;
            buf.append("Certificate cert[");
            buf.append(cert); buf.append("], ");
            buf.append("ByteArray encoded)");
            Logger.log((byte) 3, clsName, buf.toString());
        }

        if (!_isLoad)
            load();  // load the _keylist

        if (_keylist.isEmpty()) {
            String msg = WSSMessages.getString ("111");
            throw new WSSException (
                _consts.ERROR_INVALID_SECURITY,
                msg);
        }

        KeyInformation kinfo = null;

        // Search the _keylist for a cert with the same byte array as encoded
        if (cert != null && _cert2KeyName != null)
        {
            // Matching relies on ByteArray comparing the wrapped bytes the same way the entries
            // were stored in load().
            String keyName = (String)_cert2KeyName.get(encodedCert);
            if (keyName != null)
                kinfo = (KeyInformation)_keylist.get(keyName);
        }

        //
        // no entry for this cert has been loaded
        if (kinfo == null)
        {
            String tempStr;
            if (cert instanceof X509Certificate)
                tempStr = (cert != null) ?
                    ((X509Certificate)cert).getSubjectDN().getName() : null;
            else
                tempStr = (cert != null) ?
                    cert.getClass().getName() : null;
            String msg = WSSMessages.getString("116", cert);
            throw new WSSException(_consts.ERROR_INVALID_SECURITY, msg);
        }

        if (Logger.isEntryLogged())
        {
            StringBuffer buf = new StringBuffer("< getKeyInfoByCert(Certificate, ");
            buf.append("ByteArray) returns KeyInformation["); buf.append(kinfo); buf.append("]");
            Logger.log((byte) 3, clsName, buf.toString());
        }
        
        return kinfo;
    }

   /**
    * The DN must be in the encodeDName form used at load time, or, for key entries without a
    * certificate, the configured name or its encoding.
    */
   public KeyInformation getKeyInfoBySubjectDN
        (String subjectDN) throws WSSException
    {
        if (Logger.isEntryLogged())
        {
            StringBuffer buf = new StringBuffer("> getKeyInfoBySubjectDN(");
            buf.append("String subjectDN[");
            buf.append(subjectDN); buf.append("])");
            Logger.log((byte) 3, clsName, buf.toString());
        }

        if (!_isLoad)
            load();  // load the _keylist

        if (_keylist.isEmpty()) {
            String msg = WSSMessages.getString ("111");

            throw new WSSException (
                _consts.ERROR_INVALID_SECURITY,
                msg);
        }

        KeyInformation kinfo = null;

        if (subjectDN != null)
        {
            String keyName = (String)_subject2KeyName.get(subjectDN);
            if (keyName != null)
                kinfo = (KeyInformation)_keylist.get(keyName);
        }

        //
        // no entry for this subject has been loaded
        if (kinfo == null)
        {
            String msg = WSSMessages.getString("117", subjectDN);

            throw new WSSException(_consts.ERROR_INVALID_SECURITY, msg);
        }

        if (Logger.isEntryLogged())
        {
            StringBuffer buf = new StringBuffer("< getKeyInfoBySubjectDN(String) ");
            buf.append("returns KeyInformation["); buf.append(kinfo); buf.append("]");
            Logger.log((byte) 3, clsName, buf.toString());
        }

        return kinfo;
    }
    
    
    //
    // Create certificate from given input byte array
    public static Certificate generateCertificate(byte[] certByteArray,
                                                  WSSConstants consts)
                                                  throws WSSException
    {
        if (certByteArray == null) {
            String msg = WSSMessages.getString("113");
            throw new WSSException(consts.ERROR_INVALID_SECURITY, msg);
        }
        Certificate cert = null;
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            InputStream is = new ByteArrayInputStream(certByteArray);
            cert = cf.generateCertificate(is);
            // Closing a ByteArrayInputStream has no effect, so an exception before this line
            // leaves nothing open.
            is.close();
        } catch (Exception e) {
            String msg = WSSMessages.getString("114");
            throw new WSSException(consts.ERROR_INVALID_SECURITY, msg, e);
        }
        return cert;
    }
    
    //
    // Return a Key from the certificate
    public static WSSKey getKeyFromCert(Certificate cert,
                                        WSSConstants consts) throws WSSException
    {
        // A null certificate is rejected with its own message. Otherwise the key type is resolved
        // from the public key by WSSKey.getKeyType and passed to the two-argument constructor.
        if (cert == null) {
            String msg = WSSMessages.getString ("118");
            throw new WSSException (consts.ERROR_INVALID_SECURITY, msg);
        }

        PublicKey key = null;
        key = cert.getPublicKey();
        
        int keyType = WSSKey.getKeyType(key,consts);
        
        return ( new WSSKey(key, keyType) );
    }
    
    /**
     * Returns KeyID of the public key.
     * KeyId is the SHA-1 digest of the subject public key bits.
     *
     * @param encodedPublicKey the BER encoded public key
     */
    public static byte[] getKeyId(byte[] encodedPublicKey, WSSConstants consts)
        throws WSSException
    {
        // Remember that BER is "Big Endian", so the MSB is first.

        // The first byte should be the BER tag of the outer sequence
        if (encodedPublicKey[0] != BER_SEQUENCE)
        {
            //ERROR
            String msg = WSSMessages.getString("103", WSSUtils.encode_base64(encodedPublicKey));
            throw new WSSException(consts.ERROR_INVALID_SECURITY, msg);
        }

        // Skip the tag and the length octets of the outer sequence
        int seqLen = encodedPublicKey[1] & 0xff;
        // Short form: a length octet below 0x80 means the inner sequence tag is at index 2. Long
        // form: 0x81 to 0x84 says how many length octets follow, so 0x82 gives i = 2 + 2 = 4. The
        // outer length value itself is not needed, because the digest runs to the array end.
        int i = ((seqLen & 0x80) == 0) ? 2 : 2 + (seqLen & 0x7f);

        // Get the length of the algorithm identifier sequence
        int algLen = encodedPublicKey[i + 1] & 0xff;
        // Here i indexes the algorithm identifier's sequence tag, and its first length octet sits
        // at i + 1.
        if ((algLen & 0x80) == 0) // EXTRA Length octets required?
        {
            // After this step i indexes the first content octet of the algorithm identifier, which
            // is where the long-form branch also leaves it.
            i += 2;  // NO, so the length is a one-byte number
        }
        else                      // YES, the low bits give the number of length octets
        {
            int lenIndex = i + 2;
            // Skips tag, count octet and length octets. For example, 0x81 0x0D gives lenIndex = i
            // + 2 holding 0x0D, i advanced by 3, and algLen = 13.
            i += 2 + (algLen & 0x7f);
            switch (algLen & 0x7f)
            {
            case 1:
                algLen = encodedPublicKey[lenIndex] & 0xff;
                break;
            case 2:
                // Length octets are big-endian. For example, 0x01 0x2C gives (1 << 8) + 44 = 300.
                algLen = ((encodedPublicKey[lenIndex] & 0xff) << 8)
                    + (encodedPublicKey[lenIndex + 1] & 0xff);
                break;
            case 3:
                algLen = ((encodedPublicKey[lenIndex] & 0xff) << 16)
                    + ((encodedPublicKey[lenIndex + 1] & 0xff) << 8)
                    + (encodedPublicKey[lenIndex + 2] & 0xff);
                break;
            case 4:
                algLen = ((encodedPublicKey[lenIndex] & 0xff) << 24)
                    + ((encodedPublicKey[lenIndex + 1] & 0xff) << 16)
                    + ((encodedPublicKey[lenIndex + 2] & 0xff) << 8)
                    + (encodedPublicKey[lenIndex + 3] & 0xff);
                break;
            // A count of zero (the octet 0x80) or more than four length octets is rejected.
            default:
                {
                    //ERROR
                    String msg = WSSMessages.getString("104", WSSUtils.encode_base64(encodedPublicKey));
                    throw new WSSException(consts.ERROR_INVALID_SECURITY, msg);
                }
            }
        }

        // Skip the algorithm identifier; the next octet must be the BER tag of the bitstring
        int bitIndex = i + algLen;
        // Worked example for a typical RSA key beginning 30 82 01 22 30 0D: i becomes 4, the
        // algorithm length 13 is short form so i becomes 6, and bitIndex = 6 + 13 = 19, where 0x03
        // must sit.
        if (encodedPublicKey[bitIndex] != BER_BITSTRING) {

            //ERROR
            String msg = WSSMessages.getString("105", new Object[] { Integer.toString(encodedPublicKey[bitIndex] & 0xff), Integer.toString(bitIndex), WSSUtils.encode_base64(encodedPublicKey) });
            // This failure, like the digest failure below, raises a RuntimeException rather than a
            // WSSException. load() catches both in its key id handler and sets only the key id
            // bit.
            throw new RuntimeException(msg);
        }

        // Skip the bitstring tag, its length octets and the unused-bits octet
        int tmp = encodedPublicKey[bitIndex + 1] & 0xff;
        // Skips the tag, the length octets and the unused-bits octet. A short length gives start =
        // bitIndex + 3, while 03 82 01 0F 00 gives bitIndex + 3 + 2 = bitIndex + 5. The digest
        // covers every octet from start to the array end.
        int start = bitIndex + (((tmp & 0x80) == 0) ? 3 : 3 + (tmp & 0x7f));

        // SHA-1 digest of the key bits
        try {
            // "SHA" is the standard JCA name for SHA-1, so the result is 20 bytes.
            MessageDigest md = MessageDigest.getInstance("SHA");
            int length = encodedPublicKey.length-start;

            md.update(encodedPublicKey, start, length);
            return md.digest();
        } catch (Exception e) {
            String msg = WSSMessages.getString("106", new Object[] { WSSUtils.encode_base64(encodedPublicKey), e });
            throw new RuntimeException(msg);
        }
    }

    // Inner class ...
    public static class KeyInformation
    {
        private String _kspath;
        private String _alias;
        private String _name;

        // Possible variables
        //   * X.509 certificate
        //   * public key
        //   * private key
        private WSSKey _publicKey;
        private WSSKey _privateKey;
        private Certificate _certificate;

        private String _subjectDN;
        private String _encSubjectDN;
        private String  _b64KeyId;
        /**
         * Holds the sum of the status bits set during loading. Each getter throws _faultCode with
         * _errorMes when a bit it cares about is set.
         */
        private int    _status;
        /**
         * Certificate notAfter in ms, or -1 when the entry has no X.509 certificate, which
         * switches checkExpiration off.
         */
        private long   _expiration;
        /**
         * Remaining-life threshold in ms below which checkExpiration logs a warning; copied from
         * the outer object at load time.
         */
        private long   _daysInMSBeforeExpireWarning;
        private QName  _faultCode;
        private String _errorMes;



        /**
         * Private, so entries are created only by the outer class's load methods.
         */
        private KeyInformation( String kspath, String alias, String name,
                               WSSKey publicKey, WSSKey privateKey,
                               Certificate certificate,
                               String subjectDN,
                               String encSubjectDN,
                               String b64KeyId,
                               int    status,
                               long   expiration,
                               long   daysInMSBeforeExpireWarning,
                               QName  faultCode,
                               String errorMes)
        {
            this._kspath = kspath;		// path to keystore
            this._alias = alias;		// alias in keystore
            this._name = name;          // configured key name
            this._publicKey = publicKey;
            this._privateKey = privateKey;
            this._certificate = certificate;

            this._subjectDN = subjectDN;
            this._encSubjectDN = encSubjectDN;
            this._b64KeyId = b64KeyId;
            this._status = status;
            this._expiration = expiration;
            this._daysInMSBeforeExpireWarning = daysInMSBeforeExpireWarning;
            this._errorMes = errorMes;
            this._faultCode = faultCode;
        }

        public String getAlias()
        {
            return this._alias;
        }

        public String getName()
        {
            return this._name;
        }

        /**
         * Blocked only by the cert bit, so a key id or key access problem still lets the public
         * key through. It can be null for an entry stored with an expired certificate.
         */
        public WSSKey getPublicKey()
            throws WSSException
        {
            if ((_status & STATUS_CERT_ERROR) == STATUS_CERT_ERROR)
                throw new WSSException(_faultCode, _errorMes);
            checkExpiration();
            return this._publicKey;
        }

        /**
         * Blocked by the cert or key-access bit but not by the key id bit. It can return null in
         * certificate-only mode, or when getKey found no key.
         */
        public WSSKey getPrivateKey()
            throws WSSException
        {
            if (((_status & STATUS_CERT_ERROR) == STATUS_CERT_ERROR) ||
                ((_status & STATUS_KEY_ERROR ) == STATUS_KEY_ERROR ))
                throw new WSSException(_faultCode, _errorMes);
            checkExpiration();
            return this._privateKey;
        }

        public Certificate getCertificate()
            throws WSSException
        {
            if ((_status & STATUS_CERT_ERROR) == STATUS_CERT_ERROR)
                throw new WSSException(_faultCode, _errorMes);
            checkExpiration();
            return this._certificate;
        }

        public String getSubjectDN()
            throws WSSException
        {
            if ((_status & STATUS_CERT_ERROR) == STATUS_CERT_ERROR)
                throw new WSSException(_faultCode, _errorMes);
            checkExpiration();
            // Returns the encoded DN, the same string used as the subject map key, not the raw
            // getName() text.
            return this._encSubjectDN;
        }

        /**
         * Blocked by the cert or key id bit. It can be null for entries without a certificate or
         * loaded in certificate-only mode.
         */
        public String getB64KeyId()
            throws WSSException
        {
            if (((_status & STATUS_CERT_ERROR) == STATUS_CERT_ERROR) ||
                ((_status & STATUS_KEYID_ERROR) == STATUS_KEYID_ERROR))
                throw new WSSException(_faultCode, _errorMes);
            checkExpiration();
            return this._b64KeyId;
        }

        /**
         * Runs on every getter call, so an entry that was valid at load time starts throwing once
         * its certificate passes notAfter while the process is running.
         */
        public void checkExpiration()
            throws WSSException
        {
            //
            // check expiration
            if (_expiration >= 0)
            {
                long now = System.currentTimeMillis();
                long timeRemaining = _expiration - now;
                //
                // if certificate has actually expired, report error
                if (timeRemaining < 0)
                {
                    _status++; // indicate problem
                    _errorMes = WSSMessages.getString ("101", new Object[] {
                        _subjectDN,
                        _alias,
                        _kspath,
                        "expiration time - current system time = " +
                        timeRemaining + " ms" });
                    // Thrown on each call after expiry; there is no cached failure that skips the
                    // time check.
                    throw new WSSException(_faultCode, _errorMes);
                }
                //
                // if certificate is very close to expiration
                //    - report at warning level
                //    - does not abort current operation!!!
                else
                if (timeRemaining < _daysInMSBeforeExpireWarning)
                {
                    // Integer division rounds down, so 1.5 days remaining (129,600,000 ms) is
                    // reported as 1, and anything under a day as 0.
                    long days = timeRemaining / DAYS_IN_MS;
                    String msg =
                        WSSMessages.getString ("102", new Object[] {
                            _subjectDN,
                            _alias,
                            _kspath,
                            new Long(days) } );
                    // Logged at warning level only. The getter still returns its value, so the
                    // operation proceeds.
                    Logger.log ((byte) 1, clsName, msg);
                }
            }
        }

        /**
         * Return a String representation ...
         */
        public String toString()
        {
            // Prints only the path, alias, name and status, never the keys or the certificate.
            StringBuffer buf = new StringBuffer(getClass().getName());
            buf.append(" [");
            buf.append("keystorePath=<"); buf.append(_kspath); buf.append(">, ");
            buf.append("alias=<"); buf.append(_alias); buf.append(">, ");
            buf.append("name=<"); buf.append(_name); buf.append(">, ");
            buf.append("status=<"); buf.append(_status); buf.append(">]");
            buf.append(")");
            return buf.toString();
        }
    }
}
