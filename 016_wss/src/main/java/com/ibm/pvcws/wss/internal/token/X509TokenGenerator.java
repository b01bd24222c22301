/*
 * Builds an X.509 binary security token for an outgoing message and records how the message refers
 * to it. invoke checks the configured value type and gets the certificate and optional raw bytes
 * from the configured callback handler. It then reads a per-instance cache, filled by getInfo and
 * held in CertInformation, that keeps the base64 binary, encoded subject name and key identifier
 * for each certificate and rechecks expiration on each read. Depending on the stand-alone flag and
 * the context's key info type, it inserts a new token element as the first child of the given
 * element, or sets a key identifier or subject name as the reference. checkToken finds an
 * equivalent pooled token so that none is pooled twice, createToken builds the element, and
 * setTokenToPool records new tokens in the object pool.
 */
package com.ibm.pvcws.wss.internal.token;

import com.ibm.pvcws.jaxp.namespace.NSDecl;
import com.ibm.pvcws.jaxp.namespace.NamespaceResolver;
import com.ibm.pvcws.jaxp.util.Attribute;
import com.ibm.pvcws.jaxrpc.msg.Elem;
import com.ibm.pvcws.jaxrpc.msg.MessageContext;
import com.ibm.pvcws.jaxrpc.msg.Text;
import com.ibm.pvcws.wss.internal.ObjectPool;
import com.ibm.pvcws.wss.internal.Token;
import com.ibm.pvcws.wss.internal.TokenGeneratorComponent;
import com.ibm.pvcws.wss.internal.WSSConstants;
import com.ibm.pvcws.wss.internal.WSSException;
import com.ibm.pvcws.wss.internal.auth.callback.ContextCallback;
import com.ibm.pvcws.wss.internal.auth.callback.X509BSCallback;
import com.ibm.pvcws.wss.internal.auth.token.TokenId;
import com.ibm.pvcws.wss.internal.auth.token.X509BSToken;
import com.ibm.pvcws.wss.internal.config.CallbackHandlerConfig;
import com.ibm.pvcws.wss.internal.config.TokenGeneratorConfig;
import com.ibm.pvcws.wss.internal.context.CallbackContext;
import com.ibm.pvcws.wss.internal.context.Context;
import com.ibm.pvcws.wss.internal.context.TokenContext;
import com.ibm.pvcws.wss.internal.resource.WSSMessages;
import com.ibm.pvcws.wss.internal.util.KeyStoreSupport;
import com.ibm.pvcws.wss.internal.util.Logger;
import com.ibm.pvcws.wss.internal.util.WSSFactory;
import com.ibm.pvcws.wss.internal.util.WSSUtils;
import com.ibm.pvcws.wss.internal.util.X509Data;

import java.io.IOException;
import java.security.Key;
import java.security.cert.X509Certificate;
import java.util.Hashtable;
import java.util.Vector;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.xml.namespace.QName;

/**
 * A framework component for creating an X.509 binary security token. <p>
 *
 * The certificate and its binary form are obtained from the configured
 * callback handler through an X509BSCallback. <p>
 *
 * The property com.ibm.pvcws.wss.token.propagation in the message context
 * may hold a vector of TokenId elements. The id of the first TokenId whose
 * type equals the configured token type is used as the id of a new token;
 * further matching elements are only reported in the log. If there is no
 * such element, a unique token id is generated.
 *
 * @see com.ibm.pvcws.wss.internal.config.TokenGeneratorConfig
 * @see com.ibm.pvcws.wss.internal.auth.token.TokenId
 */
public class X509TokenGenerator implements TokenGeneratorComponent {

  /**
   * Used as the source name in every log call and inside error message arguments.
   */
  private static final String clsName
    = X509TokenGenerator.class.getName();

  /**
   * Returned by getAlias; it holds the same class name as clsName.
   */
  public static final String ALIAS
    = X509TokenGenerator.class.getName();

  /**
   * CertInformation tests these values as bit flags: 1 marks an expired certificate and 2 a failed
   * key identifier computation, so a status of 0 passes both tests.
   */
  private static final int STATUS_OK = 0;
  private static final int STATUS_CERT_ERROR = 1;
  private static final int STATUS_KEYID_ERROR = 2;

  /* a cache of a certificate and information corresponding to that certificate */
  private final Hashtable/*<X509Certificate, CertInformation>*/ _cert2info
    = new Hashtable();

  static String copyright() {
    return "\n\n(C) Copyright Example Vendor 2003, 2005.\n\n";
  }

  public String getAlias() {
    return ALIAS;
  }

  /**
   * Inserts an X.509 binary security token into the given element if the
   * token is stand-alone or referenced directly. Otherwise it sets a
   * keyIdentifier or subjectName as the reference to the token.
   *
   * @param elem the parent element of a security token.
   *
   * @param context the context for the web service transaction.
   *
   * @exception WSSException When invalid data or environment is found.
   */
  public void invoke(Elem elem, Context context) throws WSSException {
    if (Logger.isEntryLogged()) {
      StringBuffer buffer = new StringBuffer("> invoke(");
      QName qn = (elem == null) ? null : elem.qName;
      buffer.append("Elem parent[").append(qn).append("], ");
      buffer.append("Context context)");
      Logger.log((byte) 3,
                 clsName, buffer.toString());
    }

    // A null parent is rejected before anything else, because the token element is inserted into
    // it and its namespace scope is used for prefixes.
    if (elem == null) {
      String message = WSSMessages.getString(
        "530",
        clsName + ".invoke()");
      throw new WSSException(message);
    }

    // The context must be a TokenContext and its configuration a TokenGeneratorConfig; any other
    // type fails these casts with a ClassCastException.
    TokenContext tokenCtx = (TokenContext)context;
    MessageContext msgCtx = tokenCtx.getMessageContext();
    WSSConstants consts = tokenCtx.getFactory().getConstants();
    ObjectPool pool = tokenCtx.getObjectPool();
    TokenGeneratorConfig config
      = (TokenGeneratorConfig)tokenCtx.getConfiguration();
    CallbackHandlerConfig handlerconf = config.getCallbackHandler();

    if (Logger.isDebugLogged()) {
      String message = "The configuraion: " + config;
      Logger.log((byte) 4, clsName, message);
    }

    // Only the X.509 v3 value type is accepted; any other configured type raises an
    // invalid-security fault with message 459.
    QName vtype = config.getType();
    if (! consts.VALUE_X509V3.equals(vtype)) {
      String message = WSSMessages.getString(
        "459",
        new Object[] { vtype, clsName + ".invoke" });
      throw new WSSException(consts.ERROR_INVALID_SECURITY, message);
    }

    // Together these flags pick one of two paths: stand-alone or direct reference inserts a new
    // element, while a key identifier or subject name only sets a reference in the token context.
    boolean standAlone = config.isStandAlone();
    int kitype = tokenCtx.getKeyInfoType();
    // key info types: 2 = direct reference, 0 = key identifier, 1 = subject name
    boolean isSTR = (kitype == 2);
    boolean isKeyId = (kitype == 0);
    boolean isSBJName = (kitype == 1);

    if (Logger.isDebugLogged()) {
      StringBuffer buffer = null;
      buffer = new StringBuffer("Is the token stand-alone?: ");
      buffer.append(standAlone).append(".");
      Logger.log((byte) 4,
                 clsName, buffer.toString());

      buffer = new StringBuffer("The type of KeyInfo: ");
      buffer.append(kitype).append(".");
      Logger.log((byte) 4,
                 clsName, buffer.toString());
    }

    // These four values are filled only by the callback handler, so they stay null when no handler
    // is configured.
    X509Certificate userCert = null;
    String binary = null;
    String keyStorePath = null;
    String alias = null;
    if (handlerconf != null) {
      String handler = handlerconf.getClassName();
      CallbackHandler callbackHandler = handlerconf.getInstance();
      // The handler instance is created lazily from its class name on the first call and stored
      // back into the configuration with setInstance, so later invocations reuse the same object.
      if (callbackHandler == null) {
        if (Logger.isDebugLogged()) {
          StringBuffer buffer = new StringBuffer("Instantiating the callback handler [");
          buffer.append(handler).append("]...");
          Logger.log((byte) 4,
                     clsName, buffer.toString());
        }

        Object instance = WSSFactory.createInstance(handler);
        // The type is checked before the cast, so a wrong class yields message 047 naming both the
        // actual class and CallbackHandler instead of a ClassCastException.
        if (! (instance instanceof CallbackHandler)) {
          Object[] objs = new Object[] {
            instance.getClass().getName(),
            CallbackHandler.class.getName()
          };
          String message = WSSMessages.getString(
            "047",
            objs);
          throw new WSSException(consts.ERROR_INVALID_SECURITY, message);
        }

        callbackHandler = (CallbackHandler)instance;

        if (Logger.isDebugLogged()) {
          StringBuffer buffer = null;
          buffer = new StringBuffer("Succeeded to instantiate the callback handler [");
          buffer.append(handler).append("].");
          Logger.log((byte) 4,
                     clsName, buffer.toString());
        }

        handlerconf.setInstance(callbackHandler);
      }

      // The CallbackContext bundles the token context, handler configuration and key name
      // reference and is handed over through a ContextCallback, so the handler can see which
      // certificate is wanted.
      String keyNameRef = tokenCtx.getKeyNameRef();
      CallbackContext cbcxt = new CallbackContext(tokenCtx, handlerconf, keyNameRef);
      // The X509BSCallback must stay at index 0, because the results are read back from that slot
      // after handle returns.
      Callback[] callbacks = new Callback[] {
        new X509BSCallback(), new ContextCallback(cbcxt)
      };

      if (Logger.isDebugLogged()) {
        StringBuffer buffer = null;
        buffer = new StringBuffer("Invoking the callback handler [");
        buffer.append(handler).append("]...");
        Logger.log((byte) 4,
                   clsName, buffer.toString());
      }

      // Both failure kinds become a WSSException with message 415 naming the handler class, and
      // the original exception is kept as the cause.
      try {
        callbackHandler.handle(callbacks);
      } catch (UnsupportedCallbackException uce) {
        throw new WSSException(consts.ERROR_INVALID_SECURITY,
                               WSSMessages.getString("415", handler),
                               uce);
      } catch (IOException ioe) {
        throw new WSSException(consts.ERROR_INVALID_SECURITY,
                               WSSMessages.getString("415", handler),
                               ioe);
      }


      X509BSCallback bsCallback = (X509BSCallback)callbacks[0];
      userCert = bsCallback.getCert();
      // Raw bytes supplied by the handler are base64-encoded here; when the handler supplies none,
      // binary stays null and is later taken from the cache, which encodes the certificate itself.
      byte[] barray = bsCallback.getBinary();
      if (barray != null) {
        binary = WSSUtils.encode_base64(barray);
      }
      // The keystore path and alias are only used in expiration error messages and in
      // CertInformation.toString.
      keyStorePath = bsCallback.getKeyStorePath();
      alias = bsCallback.getAlias();

      if (Logger.isDebugLogged()) {
        StringBuffer buffer = null;
        buffer = new StringBuffer("Succeeded to invoke the callback handler [");
        buffer.append(handler).append("].");
        Logger.log((byte) 4,
                   clsName, buffer.toString());
      }
    }

    // The cache is keyed by the certificate, so repeated invocations with an equal certificate
    // reuse the stored key identifier and subject name without computing them again.
    CertInformation crtInfo
      = getInfo(_cert2info, keyStorePath, alias,
                userCert, binary, consts);
    // crtInfo can be null here when the certificate has just been found expired, or when no
    // certificate was given. An expired certificate stops processing; a missing one is left to
    // the certificate and binary test below.
    if (crtInfo == null) {
      String message = WSSMessages.getString(
        "416",
        userCert == null ? null : userCert.getSubjectDN().getName());
      Logger.log((byte) 1, clsName, message);
      // Message 416 is logged whenever crtInfo is null, but an exception follows only when a
      // certificate was given, that is, when getInfo found it expired.
      if (userCert != null) {
        throw new WSSException(consts.ERROR_INVALID_SECURITY, message);
      }
    } else {
      // getBinary also checks the cached entry for expiration
      String cachedBinary = crtInfo.getBinary();
      // A binary supplied by the callback on this call takes precedence; the cached value is the
      // binary stored when the certificate was first cached.
      if (binary == null) {
        binary = cachedBinary;
      }
    }

    // Everything below needs both a certificate and its base64 form, so a missing one stops here
    // with message 410.
    if (userCert == null || binary == null) {
      String message = WSSMessages.getString(
        "410",
        clsName + ".invoke()");
      throw new WSSException(consts.ERROR_INVALID_SECURITY, message);
    }

    // token is non-null when the pool already holds an X509BSToken from this configuration, with
    // this key info type and this certificate.
    X509BSToken token = checkToken(config, userCert, kitype, consts, pool);
    boolean addTokenToPool = true;

    boolean addNewTokenToElem = false;
    boolean newElemCorrespondsToToken = false;
    String newElemTokenId = null;
    String id = null;
    // Reference-only path. Example: with standAlone false and kitype 0, id becomes the base64 key
    // identifier and is set as both token reference and message value, and no element goes into
    // elem. A detached element is built for the pool only when no pooled token has that same id.
    if (! standAlone && ! isSTR) {
      if (isKeyId) {
        // By this point crtInfo cannot be null: a null crtInfo with a certificate throws above,
        // and a missing certificate throws at the 410 check.
        if (crtInfo != null) {
          // getB64KeyId throws if the certificate has expired or the key identifier could not be
          // computed, which ends the invocation.
          id = crtInfo.getB64KeyId();
          tokenCtx.setTokenRef(id);
          tokenCtx.setValueInMessage(id);
          if (token != null && id.equals(token.getId())) {
            addTokenToPool = false;
          }
        }
      } else if (isSBJName) {
        if (crtInfo != null) {
          // The subject name used as reference is the distinguished name encoded by
          // X509Data.encodeDName, not the raw DN string.
          id = crtInfo.getSubjectName();
          tokenCtx.setTokenRef(id);
          tokenCtx.setValueInMessage(id);
          if (token != null && id.equals(token.getId())) {
            addTokenToPool = false;
          }
        }
      }
    } else {
      // On the stand-alone or direct-reference path, a new element is always inserted into elem,
      // but it is pooled only when no equivalent token is pooled yet.
      addNewTokenToElem = true;
      newElemCorrespondsToToken = true;
      if (token != null) {
        addTokenToPool = false;
      }

      //
      // obtain a token id from message context or generate a new one
      //
      if (msgCtx != null) {
        // Example: a vector holding TokenIds of the X.509 v3 type with ids "a" and then "b" gives
        // id "a"; "b" is only reported through message 463.
        Object prgtkn = msgCtx.getProperty("com.ibm.pvcws.wss.token.propagation");
        if (prgtkn != null && prgtkn instanceof Vector) {
          Vector v = (Vector)prgtkn;
          int length = v.size();
          Object elem2 = null;
          for (int i = 0; i < length; i++) {
            elem2 = v.elementAt(i);
            if (elem2 instanceof TokenId) {
              TokenId tid2 = (TokenId)elem2;
              // Only TokenIds whose type equals the configured type count, and that type was
              // already checked to be X.509 v3.
              if (config.getType().equals(tid2.getType())) {
                if (id == null) {
                  id = tid2.getId();
                } else {
                  String message = WSSMessages.getString(
                    "463",
                    new Object[] { tid2.getId(), id });
                  Logger.log((byte) 1, clsName, message);
                  //warn
                }
              }
            }
          }
        }
      }
      if (id == null) {
        // Without a propagated id, a generated id with the prefix "x509bst_" is used, so the
        // inserted element always carries an id on this path.
        id = WSSUtils.makeUniqueId("x509bst_");
      }

      // For a direct reference, the value in the message is "#" plus the id, a fragment that
      // points to the id attribute createToken writes on the inserted element.
      if (isSTR) {
        newElemTokenId = id;
        tokenCtx.setTokenRef(id);
        tokenCtx.setValueInMessage("#" + id);
      } else if (standAlone) {
        // A stand-alone token gets the id on its element, but no reference is set in the token
        // context.
        newElemTokenId = id;
      }
    }

    Elem newElem = null;
    // No element is built only on the reference-only path when an equivalent pooled token already
    // has the same id.
    if (addNewTokenToElem || addTokenToPool) {
      // elem is passed as parent only when the new element will be inserted into it, so prefixes
      // can be reused from its scope; a pooled-only element declares its own namespaces.
      newElem = createToken((newElemCorrespondsToToken ? elem : null),
                            config.getType(), binary,
                            newElemTokenId,
                            consts);
    }

    if (addNewTokenToElem) {
      // Index 0 places the token before any existing children of elem.
      elem.insertChildAt(newElem, 0);
    }

    if (addTokenToPool) {
      // The pooled token stores the element built above, together with the id; that id is null on
      // the reference-only path when the key info type is none of the three known values.
      setTokenToPool(config, userCert, id, kitype, newElem, pool);
    }

    if (Logger.isEntryLogged()) {
      Logger.log((byte) 3,
                 clsName, "< invoke(Elem, Context)");
    }
  }

  /**
   * Scans the pool for an X509BSToken made by the same configuration with the same key info type
   * and certificate; the loop does not stop early, so the last match wins, and an empty pool
   * returns null.
   */
  private static X509BSToken checkToken(TokenGeneratorConfig config,
                                        X509Certificate cert,
                                        int kitype,
                                        WSSConstants consts,
                                        ObjectPool pool
  ) throws WSSException {
    if (Logger.isEntryLogged()) {
      StringBuffer buffer = new StringBuffer("> checkToken(");
      buffer.append("TokenGeneratorConfig config, ");
      String cname = cert == null ? null : cert.getSubjectDN().getName();
      buffer.append("X509Certificate cert[").append(cname).append("], ");
      buffer.append("int kitype[").append(kitype).append("], ");
      buffer.append("WSSConstants consts, ObjectPool pool)");
      Logger.log((byte) 3,
                 clsName, buffer.toString());
    }

    X509BSToken crtTok = null;

    Token[] tokens = pool.getTokens();
    int    size = tokens.length;
    Token tkn = null;
    if (size > 0) {
      for (int i = 0; i < size; i++) {
        tkn = tokens[i];
        if (tkn instanceof X509BSToken) {
          X509BSToken bstTok = (X509BSToken)tokens[i];
          // All three comparisons must hold; the configuration is compared with equals, so a token
          // from a different configuration object is not reused unless equals says so.
          if (bstTok.getUsedTokenGenerator().equals(config) &&
              bstTok.getKeyInfoType() == kitype &&
              bstTok.getCert(consts).equals(cert)) {
            crtTok = bstTok;
          }
        }
      }
    }

    if (Logger.isEntryLogged()) {
      StringBuffer buffer = new StringBuffer("< checkToken(TokenGeneratorConfig, ");
      buffer.append("X509Certificate, int, WSSConstants, ObjectPool) ");
      buffer.append("returns Token[").append(crtTok).append("]");
      Logger.log((byte) 3,
                 clsName, buffer.toString());
    }

    return crtTok;
  }

  /**
   * Builds a binary security token element carrying encoding type, value type, an optional id
   * attribute and the base64 text. It is temporarily attached to parent so that QName-valued
   * attributes resolve against the parent's namespace declarations.
   */
  private static Elem createToken(Elem parent, QName vtype,
                                  String binary,
                                  String id,
                                  WSSConstants consts
  ) throws WSSException {
    if (Logger.isEntryLogged()) {
      StringBuffer buffer = new StringBuffer("> createToken(");
      QName qn = (parent == null) ? null : parent.qName;
      buffer.append("Elem parent[").append(qn).append("], ");
      buffer.append("QName vtype[").append(vtype).append("], ");
      buffer.append("String binary[").append(binary).append("], ");
      buffer.append("String insertId[").append(id).append("], ");
      buffer.append("WSSConstants consts)");
      Logger.log((byte) 3,
                 clsName, buffer.toString());
    }

    Vector v2 = null;

    // The utility namespace is needed only for the id attribute, so without an id no prefix for it
    // is looked up or declared.
    boolean idp = (id != null);

    String NS_WSU = consts.URI_WSUTILITY;
    String pfxWSU_org = null; // from parent
    String pfxWSU = null;
    String NS_WSS = consts.URI_WSSECURITY;
    String pfxWSS_org = null; // from parent
    String pfxWSS = null;

    if (idp) {
      if (parent != null) {
        // A prefix already bound to the namespace in parent's scope is reused, so no duplicate
        // declaration is added.
        pfxWSU_org = NamespaceResolver.getPrefix(NS_WSU, parent);
      }
      if (pfxWSU_org != null) {
        pfxWSU = pfxWSU_org;
      } else {
        // Otherwise a new prefix derived from "u" is chosen, and its declaration is collected in
        // v2, which the Elem constructor puts on the new element itself.
        pfxWSU = WSSUtils.getNewPrefix(parent, "u", NS_WSU);
        if (v2 == null) {
          v2 = new Vector();
        }
        v2.addElement(new NSDecl(pfxWSU, NS_WSU));
      }
    }

    if (parent != null) {
      pfxWSS_org = NamespaceResolver.getPrefix(NS_WSS, parent);
    }
    if (pfxWSS_org != null) {
      pfxWSS = pfxWSS_org;
    } else {
      // The security namespace prefix follows the same rule, with a new prefix derived from "w"
      // when parent has none in scope.
      pfxWSS = WSSUtils.getNewPrefix(parent, "w", NS_WSS);
      if (v2 == null) {
        v2 = new Vector();
      }
      v2.addElement(new NSDecl(pfxWSS, NS_WSS));
    }

    // The element name takes its local part from QNAME_BST, but the namespace URI and prefix come
    // from the values resolved above.
    QName qn = new QName(NS_WSS, consts.QNAME_BST.getLocalPart(), pfxWSS);
    Elem bst = new Elem(qn, parent, v2);

    // attached to the parent only while the attribute values are resolved
    if (parent != null) {
      parent.addChild(bst);
    }

    // toXMLString renders the QName as a prefixed string using the declarations visible from bst;
    // a null result is treated as unresolvable and raises message 417.
    String encType
      = NamespaceResolver.toXMLString(consts.VALUE_BASE64BINARY, bst);
    if (encType == null) {
      String message = WSSMessages.getString(
        "417",
        new Object[] { consts.VALUE_BASE64BINARY, bst });
      throw new WSSException(consts.ERROR_INVALID_SECURITY, message);
    }
    bst.addAttribute(new Attribute(WSSConstants.ATTR_ENCODING_TYPE, encType));

    // The configured value type is rendered the same way and fails the same way if no prefix is
    // found for its namespace.
    String valType
      = NamespaceResolver.toXMLString(vtype, bst);
    if (valType == null) {
      String message = WSSMessages.getString(
        "417",
        new Object[] { vtype, bst });
      throw new WSSException(consts.ERROR_INVALID_SECURITY, message);
    }
    bst.addAttribute(new Attribute(WSSConstants.ATTR_VALUE_TYPE, valType));


    // The id attribute is written only when an id is given, with the prefix chosen for the utility
    // namespace above.
    if (idp) {
      qn = new QName(NS_WSU, consts.ATTR_WSUID.getLocalPart(), pfxWSU);
      Attribute attr = new Attribute(qn, id);
      bst.addAttribute(attr);
    }

    if (parent != null) {
      // The element is detached again once its attributes are resolved, so the caller decides
      // where it goes; invoke places it at index 0.
      parent.delChild(bst);
    }
    // The base64 certificate is added as the element's text content after the attributes are set.
    bst.addChild(new Text(binary, bst), true);

    if (Logger.isEntryLogged()) {
      StringBuffer buffer = new StringBuffer("< createToken(Elem, QName, ");
      buffer.append("String, String, WSSConstants) returns Elem[");
      buffer.append(bst.qName).append("]");
      Logger.log((byte) 3,
                 clsName, buffer.toString());
    }

    return bst;
  }

  /**
   * Wraps the certificate, id and element in a new X509BSToken and adds it to the pool, recording
   * the data that checkToken later compares.
   */
  private static void setTokenToPool(TokenGeneratorConfig config,
                                     X509Certificate cert,
                                     String id,
                                     int kitype,
                                     Elem elem,
                                     ObjectPool pool
  ) {
    if (Logger.isEntryLogged()) {
      StringBuffer buffer = new StringBuffer("> setTokenToPool(");
      buffer.append("TokenGeneratorConfig config, ");
      String cname = cert == null ? null : cert.getSubjectDN().getName();
      buffer.append("X509Certificate cert[").append(cname).append("], ");
      buffer.append("String tid[").append(id).append("], ");
      buffer.append("int kitype[").append(kitype).append("], ");
      QName qn = (elem == null) ? null : elem.qName;
      buffer.append("Elem elem[").append(qn).append("], ");
      buffer.append("ObjectPool pool)");
      Logger.log((byte) 3,
                 clsName, buffer.toString());
    }

    X509BSToken token = new X509BSToken(id, cert, config.getType());
    token.setElement(elem);

    // Every token that is not stand-alone is marked as referenced, including direct-reference
    // tokens.
    boolean referenced = ! config.isStandAlone();
    token.setReferenced(referenced);

    // These two values are what checkToken matches on later, together with the certificate.
    token.setUsedTokenGenerator(config);
    token.setKeyInfoType(kitype);

    pool.add(token);

    if (Logger.isEntryLogged()) {
      StringBuffer buffer = new StringBuffer("< setTokenToPool(TokenGeneratorConfig, ");
      buffer.append("X509Certificate, String, int, Elem, ObjectPool)");
      Logger.log((byte) 3,
                 clsName, buffer.toString());
    }
  }

  /**
   * Returns the cached CertInformation for the certificate, or builds and caches a new one. A
   * certificate already expired when first seen is not cached, and null is returned for it.
   */
  private static CertInformation getInfo(Hashtable cert2info,
                                         String keyStorePath,
                                         String alias,
                                         X509Certificate cert,
                                         String binary,
                                         WSSConstants consts
  ) throws WSSException {
    if (Logger.isEntryLogged()) {
      StringBuffer buffer = new StringBuffer("> getInfo(");
      buffer.append("Hashtable cert2info, ");
      buffer.append("String kspath[").append(keyStorePath).append("], ");
      buffer.append("String alias[").append(alias).append("], ");
      String cname = cert == null ? null : cert.getSubjectDN().getName();
      buffer.append("X509Certificate cert[").append(cname).append("], ");
      buffer.append("String binary[").append(binary).append("], ");
      buffer.append("WSSConstants consts)");
      Logger.log((byte) 3,
                 clsName, buffer.toString());
    }

    // X509Certificate equality compares the encoded form, so equal certificates returned by
    // different callback calls share one cache entry.
    CertInformation info
      = (CertInformation)cert2info.get(cert);
    if (info != null) {
      if (Logger.isDebugLogged()) {
        Logger.log((byte) 4,
                   clsName, "The cached information corresponding the specified certficate is found.");
      }
    } else {
      // The specified certificate has not been cached yet.
      if (cert != null) {
        int info_status = STATUS_OK;
        String info_errorMes = null;

        String subjectDN = cert.getSubjectDN().getName();
        String encSubjectDN = X509Data.encodeDName(subjectDN);

        //  base64Binary:
        //    may not be specified by the callback code.
        //    if not, this component encodes one.
        if (binary == null) {
          // If encoding fails, only an error message is recorded: the status stays unchanged and
          // binary stays null.
          try {
            binary = WSSUtils.encode_base64(cert.getEncoded());
          } catch (Exception e) {
            info_errorMes = WSSMessages.getString(
              "670", clsName + ".getInfo()");
          }
        }
        // note:
        //   Since checking whether the binary corresponds the same
        //   certificate object is difficult, in case that the
        //   same certificate is given by the callback code,
        //   if a different binary value is given,
        //   this sample just believes that new binary.

        // expiration:
        //   this component regards a time value earlier than
        //   the current system time as an expiration.
        long expiration = cert.getNotAfter().getTime();
        // Example: a notAfter time 5000 ms in the past gives timDif of -5000, so the status gets
        // the certificate error bit, message 101 reports "-5000 ms", and the entry is not cached.
        long timDif = expiration - System.currentTimeMillis();
        if (timDif < 0) {
          info_status += STATUS_CERT_ERROR;
          info_errorMes = WSSMessages.getString(
                  "101",
                  new Object[] {
                    subjectDN,
                    alias,
                    keyStorePath,
                    ("expiration time - current system time = "
                     + timDif + " ms")
                  });
        }

        // only certificates that have not expired are cached
        if (info_status == STATUS_OK) {
          // The key identifier is derived from the public key's encoded bytes. If this fails,
          // status 2 and the exception's message are stored, and the entry is still cached, so
          // getB64KeyId throws on each use while binary and subject name stay available.
          Key key = cert.getPublicKey();
          byte[] keyId = (byte[])null;
          try {
            keyId = KeyStoreSupport.getKeyId(key.getEncoded(), consts);
          } catch (Exception e) {
            info_status = STATUS_KEYID_ERROR;
            info_errorMes = e.getMessage();
          }
          String b64KeyId = WSSUtils.encode_base64(keyId);
          info = new CertInformation(keyStorePath, alias,
                                     binary, subjectDN, encSubjectDN,
                                     b64KeyId, expiration,
                                     info_status, consts.ERROR_INVALID_SECURITY,
                                     info_errorMes);
          cert2info.put(cert, info);
        }
      }
    }

    if (Logger.isEntryLogged()) {
      StringBuffer buffer = new StringBuffer("< getInfo(Hashtable, String, String, ");
      buffer.append("X509Certificate, String, WSSConstants) ");
      buffer.append("returns[CertInformation[").append(info).append("]");
      Logger.log((byte) 3,
                 clsName, buffer.toString());
    }

    return info;
  }

  // holder for various data related to a specific certificate
  private static class CertInformation
  {
    private String _kspath;
    private String _alias;
    private String _binary;
    private String _subjectDN;
    private String _encSubjectDN;
    private String _b64KeyId;
    /**
     * Holds the bit flags defined in the outer class; checkExpiration can later add the
     * certificate error bit.
     */
    private int    _status;
    /**
     * Milliseconds since the epoch, taken from the certificate's notAfter; a negative value makes
     * checkExpiration skip the test.
     */
    private long   _expiration;
    /**
     * Fault code used only by the exception that checkExpiration throws; the getters' flag tests
     * throw without one.
     */
    private QName  _faultCode;
    private String _errorMes;

    CertInformation(String kspath,
                    String alias,
                    String binary,
                    String subjectDN, String encSubjectDN,
                    String b64KeyId,
                    long   expiration,
                    int    status,
                    QName  faultCode,
                    String errorMes
    ) {
      _kspath = kspath;
      _alias = alias;

      _binary = binary;
      _subjectDN = subjectDN;
      _encSubjectDN = encSubjectDN;
      _b64KeyId = b64KeyId;
      _expiration = expiration;

      _status = status;
      _faultCode = faultCode;
      _errorMes = errorMes;
    }

    /**
     * Once the expired bit is set, this throws the stored message at once, without checking the
     * time again.
     */
    private String getBinary() throws WSSException {
      if ((_status & STATUS_CERT_ERROR) == STATUS_CERT_ERROR) {
        throw new WSSException(_errorMes);
      }
      checkExpiration();

      return _binary;
    }

    private String getSubjectName() throws WSSException {
      if ((_status & STATUS_CERT_ERROR) == STATUS_CERT_ERROR) {
        throw new WSSException(_errorMes);
      }
      checkExpiration();

      return _encSubjectDN;
    }

    /**
     * The key identifier is returned only when both the expiration bit and the key identifier bit
     * are clear; otherwise the stored message is thrown.
     */
    private String getB64KeyId() throws WSSException {
      if (((_status & STATUS_CERT_ERROR) != STATUS_CERT_ERROR) &&
          (_status & STATUS_KEYID_ERROR) != STATUS_KEYID_ERROR) {
        checkExpiration();
        return _b64KeyId;
      }
      throw new WSSException(_errorMes);
    }

    /**
     * Cached entries can outlive their certificate, so every read rechecks the time. On expiry it
     * sets the expired bit, so later reads fail at the cheaper flag test.
     */
    private void checkExpiration() throws WSSException {
      if (_expiration >= 0) {
        long timDif = _expiration - System.currentTimeMillis();
        if (timDif < 0) {
          _status += STATUS_CERT_ERROR;
          _errorMes = WSSMessages.getString(
                         "101",
                         new Object[] {
                           _subjectDN,
                           _alias,
                           _kspath,
                           ("expiration time - current system time = " + timDif + " ms")
                         });
          throw new WSSException(_faultCode, _errorMes);
        }
      }
    }

    /**
     * Leaves out the binary and key identifier; getInfo's exit log uses this text.
     */
    public String toString() {
      StringBuffer buffer = new StringBuffer(getClass().getName());
      buffer.append("(");
      buffer.append("keystorePath=[").append(_kspath).append("], ");
      buffer.append("alias=[").append(_alias).append("], ");
      buffer.append("status=[").append(_status).append("], ");
      buffer.append(")");
      return buffer.toString();
    }
  }
}
