package com.ibm.pvcws.wss.internal.core;

import com.ibm.pvcws.jaxp.util.Attribute;
import com.ibm.pvcws.jaxrpc.msg.Body;
import com.ibm.pvcws.jaxrpc.msg.Elem;
import com.ibm.pvcws.jaxrpc.msg.Envelope;
import com.ibm.pvcws.jaxrpc.msg.Header;
import com.ibm.pvcws.jaxrpc.msg.Message;
import com.ibm.pvcws.jaxrpc.msg.MessageContext;
import com.ibm.pvcws.wss.internal.ElementSelector;
import com.ibm.pvcws.wss.internal.KeyInfoConsumerComponent;
import com.ibm.pvcws.wss.internal.ObjectPool;
import com.ibm.pvcws.wss.internal.Result;
import com.ibm.pvcws.wss.internal.Token;
import com.ibm.pvcws.wss.internal.TokenConsumerComponent;
import com.ibm.pvcws.wss.internal.WSSConstants;
import com.ibm.pvcws.wss.internal.WSSConsumerComponent;
import com.ibm.pvcws.wss.internal.WSSException;
import com.ibm.pvcws.wss.internal.auth.token.TokenId;
import com.ibm.pvcws.wss.internal.auth.token.X509BSToken;
import com.ibm.pvcws.wss.internal.config.EncryptionConsumerConfig;
import com.ibm.pvcws.wss.internal.config.KeyInfoConsumerConfig;
import com.ibm.pvcws.wss.internal.config.SignatureConsumerConfig;
import com.ibm.pvcws.wss.internal.config.TimestampConsumerConfig;
import com.ibm.pvcws.wss.internal.config.TokenConsumerConfig;
import com.ibm.pvcws.wss.internal.config.WSSConsumerConfig;
import com.ibm.pvcws.wss.internal.context.Context;
import com.ibm.pvcws.wss.internal.context.ElementSelectorContext;
import com.ibm.pvcws.wss.internal.context.EncryptionContext;
import com.ibm.pvcws.wss.internal.context.KeyInfoContext;
import com.ibm.pvcws.wss.internal.context.SignatureContext;
import com.ibm.pvcws.wss.internal.context.TokenContext;
import com.ibm.pvcws.wss.internal.context.WSSContext;
import com.ibm.pvcws.wss.internal.dsig.SignatureConsumer;
import com.ibm.pvcws.wss.internal.dsig.VerificationResult;
import com.ibm.pvcws.wss.internal.dsig.VerifiedPartChecker;
import com.ibm.pvcws.wss.internal.enc.DecryptedPartChecker;
import com.ibm.pvcws.wss.internal.enc.DecryptionResult;
import com.ibm.pvcws.wss.internal.enc.EncryptionConsumer;
import com.ibm.pvcws.wss.internal.keyinfo.KeyInfoResult;
import com.ibm.pvcws.wss.internal.resource.WSSMessages;
import com.ibm.pvcws.wss.internal.time.TimestampConsumer;
import com.ibm.pvcws.wss.internal.token.AuthResult;
import com.ibm.pvcws.wss.internal.token.LoginProcessor;
import com.ibm.pvcws.wss.internal.util.Logger;
import com.ibm.pvcws.wss.internal.util.TimestampElementSelector;
import com.ibm.pvcws.wss.internal.util.WSSFactory;
import com.ibm.pvcws.wss.internal.util.WSSKey;
import com.ibm.pvcws.wss.internal.util.WSSUtils;
import com.ibm.pvcws.wss.internal.util.XPathLikeElementSelector;

import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.namespace.QName;

/**
 * This class supports an interface of <code>WSSConsumerComponent</code>.<br/>
 * The main entry point of WS-Security for Consumer side.<br/>
 * It reads the configuration and dispatches the elements of the security header
 * to the token, signature, encryption and timestamp consumers.<br/>
 */
public class WSSConsumer implements WSSConsumerComponent {
  
  private static final String  clsName = getClassName();

  /**
   * The identifier of the consumer. This is used to identify the consumer in the configuration. 
   */
  public static final String ALIAS = clsName;                    // use the name as an alias

  /**
   * Return values of getUsedFor, telling where a token's id is referenced from.
   */
  private static final int USED_NONE = 0;
  private static final int USED_VERIFICATION = 1;
  private static final int USED_DECRYPTION = 2;

  static String copyright () {
    return "\n\n(C) Copyright Example Corp. 2003, 2005.\n\n";
  }
  /**
   * Looks the class up by name and caches it in cachedClass. A lookup failure becomes
   * NoClassDefFoundError during class initialization.
   */
  private static String getClassName() {
    Class cls = cachedClass;
    if (cls == null) {
      try {
        cachedClass = cls = Class.forName("com.ibm.pvcws.wss.internal.core.WSSConsumer");
      } catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
      }
    }
    return cls.getName();
  }
  /**
   * Keep this field without an initializer. clsName is set above by calling getClassName, which
   * stores the class here; an initializer on this line would run after that and reset the cached
   * value to null.
   */
  static Class cachedClass;

  public String getAlias() {
    return ALIAS;
  }


  /**
   * Invokes a handler to process a specified element. 
   * The configuration is taken from the <code>Context</code> object.<br/>
   *
   * @param target     The Element to be processed.
   * @param context   A context to operate the Element.
   * @throws WSSException   The exception to be thrown.
   */
  public void invoke (Elem target, Context context) throws WSSException {
    if (Logger.isEntryLogged()) {
      StringBuffer buf = new StringBuffer("> ");
      buf.append("invoke(");
      buf.append("Elem target[");
      QName targetQName = target == null ? null : target.qName; 
      buf.append(targetQName).append("],");
      buf.append("Context context");
      buf.append(")");
      Logger.log((byte) 3, clsName, buf.toString());
    }

    // context must be a WSSContext whose configuration is a WSSConsumerConfig; any other type
    // fails here with ClassCastException.
    WSSContext wssctx = (WSSContext) context;
    WSSConsumerConfig cfg = (WSSConsumerConfig) context.getConfiguration();
    if (Logger.isDebugLogged()) {
      StringBuffer buf = new StringBuffer("The configuraion: ");
      buf.append(cfg);
      Logger.log((byte) 4, clsName, buf.toString());
    }

    // Evaluative Operation
    boolean required = false;                // determines whether there are requirements
    required |= cfg.isTokenRequired();
    required |= cfg.isVerificationRequired();
    required |= cfg.isDecryptionRequired();
    required |= cfg.isLoginRequired();
    required |= cfg.isTimestampRequired();
    // Returns before any other work when nothing is required. The envelope is then not examined at
    // all, not even for a Header or Body, and the context is not initialized.
    if (!required) {
      if (Logger.isEntryLogged()) {
        Logger.log((byte) 3, clsName, "< invoke(Elem, Configuration, Hashtable)");
      }
      return;                                // there is no requirement for the received SOAP message
    }

    // Initiative Operation: context objects, nonce manager and target elements
    if (Logger.isDebugLogged()) {
      Logger.log((byte) 4, clsName, "WS-Security operation starting...");
    }

    MessageContext mctx = wssctx.getMessageContext();
    WSSFactory factory = wssctx.getFactory();
    WSSConstants wssc = factory.getConstants();
    ObjectPool opool = wssctx.getObjectPool();     // object pool

    Envelope targetEnvelope = mctx.getMessage().getEnvelope();
    
    if (Logger.isInfoLogged()) {
      try {
        String envStr = targetEnvelope.toXMLString(false, true);
        StringBuffer buf = new StringBuffer("The original ");
        buf.append(mctx.isRequest() ? "request message to be processed by " : "response message to be processed by ");
        buf.append(mctx.isServer() ? "server side WSSConsumer: " : "client side WSSConsumer: ");
        buf.append(envStr);
        Logger.log((byte) 2, clsName, buf.toString());
      } catch (Exception com) {
        QName qName = targetEnvelope == null ? null : targetEnvelope.qName;
        String mesg = WSSMessages.getString("215", new Object[] {qName, null});
          Logger.log((byte) 2, clsName, mesg);
      }
    }
    
    // Header and Body are checked before any security processing. A missing one fails the message
    // even when only a timestamp is required.
    Header targetHeader = (Header) targetEnvelope.getChild(Message.headerName);
    if (null == targetHeader) {
      // SOAP Header element must appear in SOAP envelope.
      String mesg = WSSMessages.getString("502",
          new StringBuffer(clsName).append(".invoke").toString());
      throw new WSSException(wssc.ERROR_INVALID_SECURITY, mesg);
    }

    Body targetBody = (Body) targetEnvelope.getChild(Message.bodyName);
    if (null == targetBody) {
      // SOAP Body element must appear in SOAP envelope.
      String mesg = WSSMessages.getString("507",
          new StringBuffer(clsName).append(".invoke").toString());
      throw new WSSException(wssc.ERROR_INVALID_SECURITY, mesg);
    }

    // check and get the single security header for this SOAP node
    Elem secHeader = getSecurityHeader(targetHeader,
                                       cfg.getMyActor(), 
                                       factory,
                                       wssc);
    if (Logger.isDebugLogged()) {
      if (null == secHeader) {
        Logger.log((byte) 1, clsName, WSSMessages.getString("503", wssc.URI_WSSECURITY));
      } else {
        Logger.log((byte) 4, clsName, "Only one WS-Security header is found.");
      }
    }

    // The objects within Context object will be in use until finalize() is called.
    wssctx.initialize(cfg.getNonceManager(), 
                      targetEnvelope, 
                      targetHeader,
                      targetBody,
                      secHeader);

    // Executive Operation
    // Timestamp
    if (cfg.isTimestampRequired()) {
      if (Logger.isDebugLogged()) {
        Logger.log((byte) 4, clsName, "Processing the timestamp...");
      }
      // The timestamp is handled before, and separately from, the security header loop, which
      // therefore skips Timestamp children. It is attempted even when no security header matched.
      TimestampConsumerConfig tcfg = cfg.getTimestampConsumer();                // get a preconfigured timestamp consumer.
      String dialect, keyword;
      // Without a configured part, the predefined dialect and the selector's keyword at index 1
      // are used.
      if (null != tcfg.getPart()) {
        dialect = tcfg.getPart().getDialect();
        keyword = tcfg.getPart().getKeyword();
      } else {
        dialect = "http://www.ibm.com/wct/webservices/wssecurity/dialect-predefined";
        keyword = TimestampElementSelector.KEYWORDS[1];
      }
      Elem elm = getTimestamp(wssctx, dialect, keyword, factory);  // get the timestamp element to be processed.
      invokeTSC(elm, factory, wssctx);                             // invoke a preconfigured timestamp consumer.
    }

    // Whether a header has other security information or not.
    if (null != secHeader) {
      // Get mustUnderstand attribute value
      boolean isMustUnderstand = false;
      Attribute a = secHeader.getAttribute(Header.mustUnderstandName);
      // An absent mustUnderstand counts as true. A present value counts as true only if
      // WSSUtils.isTrue accepts it.
      if (null == a || WSSUtils.isTrue(a.value)) {
        isMustUnderstand = true;                                              // Default value
      }
      if (Logger.isDebugLogged()) {
        StringBuffer buf = new StringBuffer("mustUnderstand attribute is ");
        buf.append(isMustUnderstand);
        Logger.log((byte) 4, clsName, buf.toString());
      }

      try {
        if (secHeader.getNbrChildren(true) == 0) {
          String mesg = WSSMessages.getString("511", new StringBuffer(clsName).append(".invoke").toString());
          // secHeader should have at least one child element
          throw new WSSException(wssc.ERROR_INVALID_SECURITY, mesg);
        }

        Enumeration tmp = secHeader.getChildren();
        Elem child;
        QName childQName;
        // Children are handled in document order. The first failure leaves the loop, so later
        // children are not processed even when the error below is only logged.
        while (tmp.hasMoreElements()) {
          child = (Elem) tmp.nextElement();
          childQName = child.qName;
          if (null == childQName) continue;
          //  UsernameToken, BinarySecurityToken, other tokens...
          if (wssc.QNAME_BST.equals(childQName)) {
            invokeTC(cfg.getCaller(),
                     cfg.getTokenConsumers(),
                     child, 
                     false, //isUsernameToken
                     true,  //isBinarySecurityToken
                     wssc,
                     opool,
                     wssctx);
          } else if (wssc.QNAME_UNT.equals(childQName)) {
            invokeTC(cfg.getCaller(),
                     cfg.getTokenConsumers(),
                     child, 
                     true, //isUsernameToken
                     false, //isBinarySecurityToken
                     wssc,
                     opool,
                     wssctx);
          } else if (WSSConstants.QNAME_SIGNATURE.equals(childQName)) {
            invokeSC(child, cfg.getSignatureConsumers(), factory, wssc, opool, wssctx);
          } else if (WSSConstants.QNAME_ENC_KEY.equals(childQName)) {
            invokeEC(child, cfg.getEncryptionConsumers(), factory, wssc, opool, wssctx);
          } else if (WSSConstants.QNAME_REF_LIST.equals(childQName)) {
            invokeEC(child, cfg.getEncryptionConsumers(), factory, wssc, opool, wssctx);
          } else if (wssc.QNAME_TIMESTAMP.equals(childQName)) {
            // ignore because we already processed.
          } else {
            // Any other child is treated as a token of its own QName. With no token consumer
            // configured for that QName, invokeTC throws 522, which fails the message when
            // mustUnderstand is in effect.
            invokeTC(cfg.getCaller(),
                     cfg.getTokenConsumers(),
                     child, 
                     false, //isUsernameToken
                     false, //isBinarySecurityToken
                     wssc,
                     opool,
                     wssctx);
          }
        }                                      // end of element loop
      } catch (Exception e) {
        // With mustUnderstand, a WSSException propagates unchanged and anything else is wrapped
        // with 512. Without it, the same error is only logged, and the cleaning and checks below
        // still run.
        if (isMustUnderstand) {
          if (e instanceof WSSException) {
            throw (WSSException) e;
          } else {
            // MustUnderstand attribute value is true. An exception must be thrown.
            String mesg = WSSMessages.getString("512", new StringBuffer(clsName).append(".invoke").toString());
            throw new WSSException(wssc.ERROR_INVALID_SECURITY, mesg, e);
          }
        } else {
          if (e instanceof WSSException) {
            Logger.log((byte) 1, clsName, e.toString());
          } else {
            // MustUnderstand attribute value is false. Only output a log message, not throw an exception.
            String mesg = WSSMessages.getString("512", new StringBuffer(clsName).append(".invoke").toString());
            WSSException e2 = new WSSException(wssc.ERROR_INVALID_SECURITY, mesg, e);
            Logger.log((byte) 1, clsName, e2.toString());
          }
        }
      }
    }                                             // end of if (null != secHeader)
    // Cleaning must come before the checks below. checkRT and mapTokenToMessageContext see only
    // the tokens the cleaning keeps, so erroneous unreferenced tokens and duplicates no longer
    // count.
    if (Logger.isDebugLogged()) {
      Logger.log((byte) 4, clsName, "All security handlers is processed.");
    }

    // Clean the Object Pool
    cleanObjectPool(opool);

    // Verification
    if (cfg.isVerificationRequired()) {
      if (Logger.isDebugLogged()) {
        Logger.log((byte) 4, clsName, "Checking the required integrity...");
      }
      checkRI(targetEnvelope, factory, wssctx);
    }


    // Decryption
    if (cfg.isDecryptionRequired()) {
      if (Logger.isDebugLogged()) {
        Logger.log((byte) 4, clsName, "Checking the required confidentiality...");
      }
      checkRC(targetEnvelope, factory, wssctx);
    }


    // Required security tokens
    if (cfg.isTokenRequired()) {
      if (Logger.isDebugLogged()) {
        Logger.log((byte) 4, clsName, "Checking the required security token...");
      }
      checkRT(cfg.getRequiredSecurityTokens(), wssc, opool);
    }

    if (cfg.isLoginRequired()) {
      if (Logger.isDebugLogged()) {
        Logger.log((byte) 4, clsName, "Checking the caller...");
      }
      checkC(targetEnvelope, factory, wssctx);
    }

    // Finally, map all the processed tokens into MessageContext properties.
    mapTokenToMessageContext(mctx, wssc, opool);

    // Finalize the ObjectPool
    opool.finalize();

    if (Logger.isInfoLogged()) {
      try {
        String envStr = targetEnvelope.toXMLString(false, true);
        StringBuffer buf = new StringBuffer("The ");
        buf.append(mctx.isRequest() ? "request message processed by " : "response message processed by ");
        buf.append(mctx.isServer() ? "server side WSSConsumer: " : "client side WSSConsumer: ");
        buf.append(envStr);
        Logger.log((byte) 2, clsName, buf.toString());
      } catch (Exception com) {
        QName qName = targetEnvelope == null ? null : targetEnvelope.qName;
        String mesg = WSSMessages.getString("215", new Object[] {qName, null});
          Logger.log((byte) 2, clsName, mesg);
      }
    }

    if (Logger.isEntryLogged()) {
      StringBuffer buf = new StringBuffer("< ");
      buf.append("invoke(Elem, Context)");
      Logger.log((byte) 3, clsName, buf.toString());
    }
  }


  /**
   * Gets a <code>&lt;wsse:Security/&gt;</code> element corresponding to a specified <code>actor</code> URI.
   * When there are more than one element whose actor URI matches the <code>actor</code>,
   * a <code>WSSException</code> is thrown.<br/>
   * A header without an actor attribute matches an empty or null <code>actor</code>.
   * A header with the actor <code>"http://schemas.xmlsoap.org/soap/actor/next"</code> matches any <code>actor</code>.<br/>
   *
   * @param header the <code>Header</code> to be reviewed
   * @param actor  an actor URI
   * @param factory   a <code>WSSFactory</code> object
   * @param consts    a <code>WSSConstants</code> object
   * @return  the <code>Elem</code> without modification of all the elements and attributes
   * @throws WSSException  thrown if it finds two or more elements with a corresponding actor URI
   */
  private static Elem getSecurityHeader(Header header,
                                        String actor,
                                        WSSFactory factory,
                                        WSSConstants consts) 
    throws WSSException {
    if (Logger.isEntryLogged()) {
      StringBuffer buf = new StringBuffer("> ");
      buf.append("getSecurityHeader(");
      buf.append("Header header[");
      QName qName = header == null ? null : header.qName;
      buf.append(qName).append("], ");
      buf.append("String myActor");
      buf.append("[").append(actor).append("], ");
      buf.append("WSSFactory factory, WSSConstants consts");
      buf.append(")");
      Logger.log((byte) 3, clsName, buf.toString());
    }

    int size = header.getNbrChildren();
    Elem child, result = null;
    QName childQName;
    boolean found = false;

    // Matching rules, where actor is the configured own actor. A header without an actor, or with
    // one that is blank after trimming, matches only an empty or null actor. A header aimed at the
    // next-node URI or equal to actor matches any actor. Example: with an empty actor, one
    // actor-less header plus one next-node header gives two matches and error 506.
    for (int i = 0; i < size; i++) {
      child = (Elem) header.getChild(i);
      childQName = child.getQName();
      if (childQName == null) continue;
      if (consts.QNAME_SECURITY.equals(childQName)) {
        // The mustUnderstand attribute is ignored here.

        // For the reason that this attribute has a default, it may be missing.
        String actorVal = null;
        Attribute a = child.getAttribute(Header.actorName);
        if (null != a) {
          actorVal = WSSUtils.trim(a.value);
        }
        if (Logger.isDebugLogged()) {
          StringBuffer buf = new StringBuffer("actor attribute is ");
          buf.append(actorVal);
          Logger.log((byte) 4, clsName, buf.toString());
        }

        if (actorVal == null
            || actorVal.length() == 0) {// this is 'default' security header
          if (null == actor
              || actor.length() == 0) {
            // This is default actor
            if (found) {
              String mesg = WSSMessages.getString("506", 
                                                  new StringBuffer(clsName).append(".getSecHeader()").toString());
              throw new WSSException(consts.ERROR_INVALID_SECURITY, mesg);
            }
            found = true;
            result = child;
          }
        } else if ("http://schemas.xmlsoap.org/soap/actor/next".equals(actorVal)
                    || actorVal.equals(actor)) {
          if (found) {
            String mesg = WSSMessages.getString("506", 
                                                new StringBuffer(clsName).append(".getSecHeader()").toString());
            throw new WSSException(consts.ERROR_INVALID_SECURITY, mesg);
          }
          found = true;
          result = child;
        } 
      } else if (consts.QNAME_OTHER_SECURITIES != null) {
        int tmplen = consts.QNAME_OTHER_SECURITIES.length;
        for (int k = 0; k < tmplen; k ++) {
          if (consts.QNAME_OTHER_SECURITIES[k].equals(childQName)) {
            // The mustUnderstand attribute is ignored here.

            // For the reason that this attribute has a default, it may be missing.
            String actorVal = null;
            Attribute a = child.getAttribute(Header.actorName);
            if (null != a) {
              actorVal = WSSUtils.trim(a.value);
            }
            if (Logger.isDebugLogged()) {
              StringBuffer buf = new StringBuffer("actor attribute is ");
              buf.append(actorVal);
              Logger.log((byte) 4, clsName, buf.toString());
            }

            if (actorVal == null
                || actorVal.length() == 0) {// this is 'default' security header
              if (null == actor
                  || actor.length() == 0) {
                // Another security header targeted to the default actor is an error.
                String mesg = WSSMessages.getString("540", 
                    new Object[]{consts.QNAME_SECURITY, childQName});
                throw new WSSException(consts.ERROR_INVALID_SECURITY, mesg);
              }
            } else if ("http://schemas.xmlsoap.org/soap/actor/next".equals(actorVal)) {
              // Another security header must not be targeted to the next SOAP node.
              String mesg = WSSMessages.getString("540",
                  new Object[]{consts.QNAME_SECURITY, childQName});
              throw new WSSException(consts.ERROR_INVALID_SECURITY, mesg);
            } else if (actorVal.equals(actor)) {
              // do nothing
            }
          }
        }
      }
    }
    
    if (Logger.isEntryLogged()) {
      StringBuffer buf = new StringBuffer("< ");
      buf.append("getSecurityHeader(Header, String, ");
      buf.append("WSSFactory, WSSConstants)");
      buf.append(" returns Elem[");
      buf.append(result);
      buf.append("]");
      Logger.log((byte) 3, clsName, buf.toString());
    }
    // Returns null when no header matches; invoke then continues without a security header and
    // relies on the requirement checks.
    return result;
  }



  /**
   * Gets an <code>wsu:Timestamp</code> element.<br/>
   *
   * @param context     the <code>WSSContext</code> to be reviewed
   * @param dialect     the <code>Dialect</code> to be parsed.
   * @param keyword     the <code>Keyword</code> to be selected.
   * @param factory     the <code>WSSFactory</code> object
   * @return          the first selected <code>Elem</code>
   * @throws WSSException  thrown if it fails to select the element
   */
  private static Elem getTimestamp(WSSContext context, 
                                   String dialect, 
                                   String keyword,
                                   WSSFactory factory)
    throws WSSException {
    if (Logger.isEntryLogged()) {
      StringBuffer buf = new StringBuffer("> ");
      buf.append("getTimestamp(");
      buf.append("WSSContext context,");
      buf.append("String dialect[").append(dialect).append("],");
      buf.append("String keyword[").append(keyword).append("],");
      buf.append("WSSFactory, factory");
      buf.append(")");
      Logger.log((byte) 3, clsName, buf.toString());
    }

    ElementSelector eSel;
    // The predefined dialect selects TimestampElementSelector, and any other dialect the XPathLike
    // selector. The keyword is passed to the selector unchanged.
    if ("http://www.ibm.com/wct/webservices/wssecurity/dialect-predefined".equals(dialect)) {
      eSel = (ElementSelector) factory.getElementSelector(TimestampElementSelector.ALIAS);
    } else {
      eSel = (ElementSelector) factory.getElementSelector(XPathLikeElementSelector.ALIAS);
    }

    ElementSelectorContext secCtx = new ElementSelectorContext(context,
                                                               (byte) 4,
                                                               keyword,
                                                               null,
                                                               null);
    Elem[] elms = eSel.getElements(secCtx);

    if (Logger.isEntryLogged()) {
      StringBuffer buf = new StringBuffer("< ");
      buf.append("getTimestamp(Envelope, Header, Elem, ");
      buf.append("WSSContext, String, String, WSSFactory)");
      buf.append(" returns Elem[");
      buf.append(elms[0].qName);
      buf.append("]");
      Logger.log((byte) 3, clsName, buf.toString());
    }
    // Only the first selected element is used; any further ones are ignored.
    return elms[0];
  }


  /**
   * Invokes the <code>wsu:Timestamp</code> element consumer.<br/>
   *
   * @param target           the timestamp element
   * @param factory         the <code>WSSFactory</code> object.
   * @param context        the <code>WSSContext</code> to be reviewed
   */
  private static void invokeTSC(Elem target, 
                                WSSFactory factory,
                                WSSContext context)
    throws WSSException {
    if (Logger.isEntryLogged()) {
      StringBuffer buf = new StringBuffer("> ");
      buf.append("invokeTSC(");
      buf.append("Elem parent[");
      QName targetQName = target == null ? null : target.qName; 
      buf.append(targetQName).append("],");
      buf.append("WSSFactory factory, WSSContext context");
      buf.append(")");
      Logger.log((byte) 3, clsName, buf.toString());
    }
    WSSConsumerComponent cc =
        (WSSConsumerComponent) factory.getConsumer(TimestampConsumer.ALIAS);
    cc.invoke(target, context);
    if (Logger.isEntryLogged()) {
      StringBuffer buf = new StringBuffer("< ");
      buf.append("invokeTSC(Elem, WSSFactory, Context)");
      Logger.log((byte) 3, clsName, buf.toString());
    }
  }


  /**
   * Invokes a token consumer.<br/>
   * 
   * <p>The candidate configurations are selected by the token type and by
   * whether the token is used for signature verification or decryption.<br/>
   *
   * @param cconfig       a configuration for the caller context check 
   * @param tconfigs          an array of <code>TokenConsumerConfig</code> to be reviewed
   * @param target         an element to be consumed
   * @param isUsernameToken  indicates whether the target is <code>wsse:UsernameToken</code> or not
   * @param isBinarySecurityToken indicates whether the target is <code>wsse:BinarySecurityToken</code> or not
   * @param consts the <code>WSSConstants</code> object
   * @param opool  the <code>ObjectPool</code> to be added a processed <code>Token</code>.
   * @param context         the <code>WSSContext</code> to be reviewed
   */
  private static void invokeTC(WSSConsumerConfig.CallerConfig cconfig,
                               TokenConsumerConfig[] tconfigs,
                               Elem target,
                               boolean isUsernameToken,
                               boolean isBinarySecurityToken,
                               WSSConstants consts,
                               ObjectPool opool,
                               WSSContext context)
    throws WSSException {
    if (Logger.isEntryLogged()) {
      StringBuffer buf = new StringBuffer("> ");
      buf.append("invokeTC(");
      buf.append("CallerConfig cconfig, ");
      buf.append("TokenConsumerConfig[] tcs, ");
      QName targetQName = target == null ? null : target.qName; 
      buf.append("Elem target[").append(targetQName).append("],");
      buf.append("boolean isUT[").append(isUsernameToken).append("],");
      buf.append("boolean isBST[").append(isBinarySecurityToken).append("],");
      buf.append("WSSConstants consts, ObjectPool pool, ");
      buf.append("WSSContext context");
      buf.append(")");
      Logger.log((byte) 3, clsName, buf.toString());
    }

    boolean debuggable = Logger.isDebugLogged();

    // check whether required tokens exist.
    int numOfConfigs = tconfigs == null ? 0 : tconfigs.length;

    // A token child fails at once with 522 when no token consumer is configured, before any usage
    // detection.
    if (numOfConfigs == 0) {
      // at least one token consumer configuration is required.
      String mesg = WSSMessages.getString("522",
          new Object[] {target.qName, new StringBuffer(clsName).append(".invokeTC()").toString()});
      throw new WSSException(consts.ERROR_INVALID_SECURITY, mesg);
    }

    // For <wsse:BinarySecurityToken> the ValueType attribute must match
    // the type of the token consumer configuration.
    QName tokenQName = WSSUtils.getValueType(target, false, consts);   

    // This id is what getUsedFor searches for among the references in the security header.
    String id = WSSUtils.getId(target, consts, true);
      
    if (debuggable) {
      StringBuffer buf = new StringBuffer("The value type of a target element is \"");
      buf.append(tokenQName).append("\".");
      Logger.log((byte) 4, clsName, buf.toString());
      StringBuffer buf2 = new StringBuffer("The identifier of a target element is \"");
      buf2.append(id).append("\".");
      Logger.log((byte) 4, clsName, buf2.toString());
    }

    Elem secHeader = context.getSecurityHeader();
    TokenConsumerConfig cfg;
    QName cfgQName;

    TokenConsumerConfig[] selfs = new TokenConsumerConfig[numOfConfigs];
    int index = 0;

    int used;
    boolean bsv = true;
    boolean bsd = true;
    // Usage is detected only for BinarySecurityToken and UsernameToken children of a present
    // security header. Any other token skips this first selection and is matched by type alone
    // below. Because bsv and bsd both stay true for it, the candidate loop never breaks early, and
    // every type-matching configuration consumes it.
    if (null != secHeader && (isBinarySecurityToken || isUsernameToken)) {
      // Check whether the token is referenced for verification or decryption.
      // This information is used to select a token consumer.
      bsv = bsd = false;
      used = getUsedFor(secHeader, consts, id);
      if (used == USED_VERIFICATION) {
        bsv = true;
      } else if (used == USED_DECRYPTION) {
        bsd = true;
      }

      if (debuggable) {
        if (bsv) {
          Logger.log((byte) 4, clsName, "The token is used for signature verification.");
        } else if (bsd) {
          Logger.log((byte) 4, clsName, "The token is used for decryption.");
        } else {
          Logger.log((byte) 4, clsName, "The token is maybe stand-alone.");
        }
      }

      int tmplen = numOfConfigs;
      // Example: a token whose id is referenced from a ds:Signature gives bsv true, so only
      // configurations flagged for verification pass. A token referenced from nowhere passes only
      // configurations flagged for neither verification nor decryption.
      for (int i = 0; i < tmplen; i ++) {
        cfg = tconfigs[i];
        if (debuggable) {
          if (cfg.isUsedForVerification()) {
            Logger.log((byte) 4, clsName, "The configuration of token consumers is used for signature verification.");
          } else if (cfg.isUsedForDecryption()) {
            Logger.log((byte) 4, clsName, "The configuration of token consumers is used for decryption.");
          } else {
            Logger.log((byte) 4, clsName, "The configuration of token consumers is maybe used for stand-alone tokens.");
          }
        }
          
        // The usage of the configuration must match the usage of the token.
        if ((bsv && cfg.isUsedForVerification()) ||
            (bsd && cfg.isUsedForDecryption())   ||
            (!bsv && !cfg.isUsedForVerification() &&
             !bsd && !cfg.isUsedForDecryption())) {
          cfgQName = cfg.getType();
          if (isUsernameToken) {
            if (consts.VALUE_UNT.equals(cfgQName)) {
              if (Logger.isDebugLogged()) {
                StringBuffer sb = new StringBuffer(19);
                sb.append("Added a config for [").append(cfgQName).append("].");
                Logger.log((byte) 4, clsName, sb.toString());
              }
              selfs[index ++] = cfg;
            }
          } else if (isBinarySecurityToken) { //a BinarySecurityToken
            if (cfgQName.equals(tokenQName)) {
              if (Logger.isDebugLogged()) {
                StringBuffer sb = new StringBuffer(19);
                sb.append("Added a config for [").append(cfgQName).append("].");
                Logger.log((byte) 4, clsName, sb.toString());
              }
              selfs[index ++] = cfg;
            }
          } else {
            if (cfgQName.equals(target.qName)) {
              if (Logger.isDebugLogged()) {
                StringBuffer sb = new StringBuffer(19);
                sb.append("Added a config for [").append(cfgQName).append("].");
                Logger.log((byte) 4, clsName, sb.toString());
              }
              selfs[index ++] = cfg;
            }
          }
        }
      }
    }

    // Fallback: the usage filter matched nothing, so every configuration is considered again by
    // type only. This pass runs only when the first pass added none, so each configuration is
    // added at most once, index never exceeds numOfConfigs and selfs cannot overflow.
    if (index == 0) {
      if (debuggable) {
        Logger.log((byte) 4, clsName,
                   "Since it can't select configuration of token cosumers based on the message, " +
                   "it uses all candidates.");
      }
      // We have not found any configurations. use all configurations.
      int tmplen = numOfConfigs;
      for (int i = 0; i < tmplen; i ++) {
        cfg = tconfigs[i];
        cfgQName = cfg.getType();
        if (isUsernameToken) {
          if (consts.VALUE_UNT.equals(cfgQName)) {
            if (Logger.isDebugLogged()) {
              StringBuffer sb = new StringBuffer(19);
              sb.append("Added a config for [").append(cfgQName).append("].");
              Logger.log((byte) 4, clsName, sb.toString());
            }
            selfs[index ++] = cfg;
          }
        } else if (isBinarySecurityToken) { //a BinarySecurityToken
          if (cfgQName.equals(tokenQName)) {
            if (Logger.isDebugLogged()) {
              StringBuffer sb = new StringBuffer(19);
              sb.append("Added a config for [").append(cfgQName).append("].");
              Logger.log((byte) 4, clsName, sb.toString());
            }
            selfs[index ++] = cfg;
          }
        } else {
          if (cfgQName.equals(target.qName)) {
            if (Logger.isDebugLogged()) {
              StringBuffer sb = new StringBuffer(19);
              sb.append("Added a config for [").append(cfgQName).append("].");
              Logger.log((byte) 4, clsName, sb.toString());
            }
            selfs[index ++] = cfg;
          }
        }
      }
    }

    if (index == 0) {
      String mesg = WSSMessages.getString("522",
          new Object[] {target.qName, new StringBuffer(clsName).append(".invokeTC()").toString()});
      throw new WSSException(consts.ERROR_INVALID_SECURITY, mesg);
    }

    if (debuggable) {
      Logger.log((byte) 4, clsName,
                 new StringBuffer(String.valueOf(index)).append(" TokenConsumerConfig candidates found.").toString());
    }

    WSSException excp = null;
    boolean firstAuthGot = false;
    Token uprocTok;
    TokenConsumerConfig tconfig;

    // We keep the exceptions of the failed candidates
    Exception[] excps = new Exception[index];
    int cur = 0;

    boolean processed = false;
        
    // Candidates run in selection order. After a success, the token the consumer left unprocessed
    // is marked processed before the next candidate runs. Caller checking for such tokens stops
    // once one token reports its caller as checked.
    for (int i = 0; i < index; i ++) {
      tconfig = selfs[i];
      try {
        invokeTC(target, tconfig, context);

        // get an unprocessed token
        uprocTok = opool.getUnprocessedToken();
        if (null != uprocTok) {
          if (Logger.isDebugLogged()) {
            StringBuffer sb = new StringBuffer("Unprocessed token [");
            sb.append(uprocTok).append("] found.");
            Logger.log((byte) 4, clsName, sb.toString()); 
          }
          uprocTok.setProcessed(true);

          // Only this per-token check is guarded by firstAuthGot; the pool-scanning check in the
          // else branch runs after every candidate that leaves no unprocessed token.
          if (!firstAuthGot && null != cconfig) {
            checkCaller(cconfig, tconfig, uprocTok, consts, opool);
            firstAuthGot = uprocTok.getCallerChecked();
          }
        } else {
          if (debuggable) {
            Logger.log((byte) 4, clsName, "All tokens are processed.");
          }
          if (null != cconfig) {
            checkCaller(cconfig, tconfig, consts, opool);
          }
        }
        processed = true;

        // A stand-alone token needs only one consumer; tokens used for
        // verification or decryption are given to every candidate.
        if (!bsv && !bsd) {
          break;
        }
      } catch (Exception e) {
        excps[cur ++] = e;

        if (e instanceof WSSException) {
          excp = (WSSException) e;
        } else {
          // Wrap the exception thrown from consumer.
          String mesg = WSSMessages.getString("515");
          excp = new WSSException(consts.ERROR_INVALID_SECURITY, mesg, e);
        }

        // A failed stand-alone token is dropped from the pool. A token meant for verification or
        // decryption stays, with its error attached and marked processed; cleanObjectPool later
        // keeps it only if a verification or decryption result refers to it.
        uprocTok = opool.getUnprocessedToken();
        if (!bsv && !bsd) {
          // Remove the invalid stand-alone token.
          opool.removeToken(uprocTok);
        } else if (null != uprocTok) {
          // set error content
          uprocTok.setError(excp);
          uprocTok.setProcessed(true);
        }
      }
    }

    // Reached only when every candidate failed, so cur equals index and excps[cur - 1] is the last
    // failure. When some candidates succeed and others fail, nothing is thrown; the failures
    // remain only as token errors or removed tokens.
    if (!processed) {
      // A single candidate reports its own error, already wrapped with 515 if it was not a
      // WSSException; several candidates give error 514 with the last failure as cause.
      if (index == 1) {
        // just one to be processed.
        throw excp;
      }
      if (debuggable) {
        StringBuffer sb = new StringBuffer(String.valueOf(cur));
        sb.append(" exceptions were catched.");
        Logger.log((byte) 4, clsName, sb.toString());
        for (int i = 0; i < cur; i ++) {
          Logger.log((byte) 4, clsName, "No."+i+"'s exception: "+excps[i]);
        }
      }
      String mesg = WSSMessages.getString("514");
      throw new WSSException(consts.ERROR_INVALID_SECURITY, mesg, excps[cur - 1]);
    }

    if (Logger.isEntryLogged()) {
      StringBuffer buf = new StringBuffer("< ");
      buf.append("invokeTC(CallerConfig, TokenConsumerConfig[], ");
      buf.append("Elem, boolean , boolean, WSSConstants, ObjectPool, WSSContext)");
      Logger.log((byte) 3, clsName, buf.toString());
    }
  }

  /**
   * Runs one configured token consumer on target. A missing instance gives error 513 with the
   * configured class name; the TokenContext carries only the parent context and this
   * configuration.
   */
  private static void invokeTC(Elem target, TokenConsumerConfig tconfig, WSSContext context)
    throws WSSException {
    if (Logger.isEntryLogged()) {
      StringBuffer buf = new StringBuffer("> ");
      buf.append("invokeTC(");
      QName targetQName = target == null ? null : target.qName; 
      buf.append("Elem target[").append(targetQName).append("],");
      buf.append("TokenConsumerConfig config, WSSContext context");
      buf.append(")");
      Logger.log((byte) 3, clsName, buf.toString());
    }

    TokenConsumerComponent cc = tconfig.getInstance();
    if (null == cc) {
      String mesg = WSSMessages.getString("513",
          new Object[]{tconfig.getClassname(),new StringBuffer(clsName).append(".invokeTC").toString()});
      throw new WSSException(mesg);
    }
    TokenContext ctx = new TokenContext(context, tconfig, null, null, null, -1, null);
    cc.invoke(target, ctx);
    if (Logger.isEntryLogged()) {
      Logger.log((byte) 3, clsName, "< invokeTC(Elem, TokenConsumerConfig, WSSContext)");
    }
  }


  /**
   * Gets a <code>WSSKey</code> from a key information element by the configured key info consumer,
   * and marks the unprocessed token in the <code>ObjectPool</code> as processed.<br/>
   *
   * @param target        an element to be processed
   * @param kiConfig      a <code>KeyInfoConsumerConfig</code> object
   * @param opool         an <code>ObjectPool</code> object
   * @param ctx contains some objects for KeyInfoConsumer to reference and update
   * @return the <code>WSSKey</code> derived from the <code>target</code> element
   * @throws WSSException thrown if the consumer is missing or fails to get the key
   */
  public static WSSKey invokeKIC(Elem target, 
                                 KeyInfoConsumerConfig kiConfig, 
                                 ObjectPool opool, 
                                 KeyInfoContext ctx)
    throws WSSException {

    if (Logger.isEntryLogged()) {
      StringBuffer buf = new StringBuffer("> ");
      buf.append("invokeKIC(");
      buf.append("Elem target[");
      QName targetQName = target == null ? null : target.qName; 
      buf.append(targetQName).append("],");
      buf.append("KeyInfoConsumerConfig config, ObjectPool pool, KeyInfoContext context");
      buf.append(")");
      Logger.log((byte) 3, clsName, buf.toString());
    }

    // Without an instance, error 513 names the configured class.
    KeyInfoConsumerComponent cc = kiConfig.getInstance();
    if (null == cc) {
      String mesg = WSSMessages.getString("513",
          new Object[]{kiConfig.getClassname(),new StringBuffer(clsName).append(".invokeKIC").toString()});
      throw new WSSException(mesg);
    }

    WSSKey key = cc.getKey(target, ctx);
    // After the key is obtained, at most one pending token, the one getUnprocessedToken returns,
    // is marked processed.
    Token tk = opool.getUnprocessedToken();
    if (null != tk) {
      tk.setProcessed(true);
    }

    if (Logger.isEntryLogged()) {
      StringBuffer buf = new StringBuffer("< ");
      buf.append("invokeKIC(Elem, KeyInfoConsumerConfig, ");
      buf.append("ObjectPool, KeyInfoContext)");
      buf.append(" returns WSSKey[");
      buf.append(key).append("]");
      buf.append(")");
      Logger.log((byte) 3, clsName, buf.toString());
    }
    return key;
  }



  /**
   * Invokes the signature consumer for a specified element with each configuration
   * until one of them succeeds.<br/>
   *
   * @param target        an element to be consumed
   * @param sconfigs      an array of <code>SignatureConsumerConfig</code> objects
   * @param factory       the <code>WSSFactory</code> object
   * @param consts        the <code>WSSConstants</code> object
   * @param opool         an <code>ObjectPool</code> to be updated or referenced
   * @param context       the <code>WSSContext</code> for the <code>target</code> and <code>config</code>
   * @throws WSSException  thrown if no configuration validates the signature
   */
  private static void invokeSC(Elem target,
                               SignatureConsumerConfig[] sconfigs,
                               WSSFactory factory,
                               WSSConstants consts,
                               ObjectPool opool, 
                               WSSContext context)
    throws WSSException {
    if (Logger.isEntryLogged()) {
      StringBuffer buf = new StringBuffer("> ");
      buf.append("invokeSC(");
      buf.append("Elem target[");
      QName targetQName = target == null ? null : target.qName; 
      buf.append(targetQName).append("], ");
      buf.append("SignatureConsumerConfig[] configs, WSSFactory factory, ");
      buf.append("WSSConstants consts, ObjectPool pool, ");
      buf.append("WSSContext context");
      buf.append(")");
      Logger.log((byte) 3, clsName, buf.toString());
    }

    // check whether required a signature consumer exist.
    int numOfConfigs = sconfigs == null ? 0 : sconfigs.length;
    if (numOfConfigs == 0) {
      // <ds:Signature /> element is not supported
      // At least one is required.
      String mesg = WSSMessages.getString("522",
          new Object[] {target.qName, new StringBuffer(clsName).append(".invokeSC()").toString()});
      throw new WSSException(consts.ERROR_INVALID_SECURITY, mesg);
    }

    SignatureConsumerConfig sconfig;
    SignatureContext sctx;
    boolean processed = false;

    Exception[] excps = new Exception[numOfConfigs];
    int cur = 0;
    int tmplen = numOfConfigs;

    // Lock the existing verification results so that a failed attempt
    // removes only its own results.
    lockResults(opool, true, true);
    for (int j = 0; j < tmplen; j ++) {
      sconfig = sconfigs[j];
      sctx = new SignatureContext(context, sconfig, null);

      try {
        invokeSC(target, factory, sctx);
        // processed must be set before break. The finally block also runs on break, and with
        // processed still false it would remove the successful attempt's verification results.
        processed = true;
        break;
      } catch (Exception e) {
        excps[cur ++] = e;
      } finally {
        // Key info results belong to a single attempt and are cleared after every attempt, whether
        // it succeeded or failed.
        removeKeyInfoResults(opool);
        if (!processed) {
          // Only results of the failed attempt are unlocked, because all earlier ones were locked
          // before the loop. Removing them lets the next configuration start from the same pool
          // state.
          removeUnlockedResults(opool, true);
        }
      }
    }


    if (!processed) {
      // With one configuration, its own WSSException surfaces unchanged, or any other exception is
      // wrapped with 518. With several, error 519 carries the last failure as cause.
      if (numOfConfigs == 1) {
        if (excps[0] instanceof WSSException) {
          throw (WSSException) excps[0];
        } else {
          String mesg = WSSMessages.getString("518");
          throw new WSSException(consts.ERROR_INVALID_SECURITY, mesg, excps[0]);
        }
      } else {

        if (Logger.isDebugLogged()) {
          StringBuffer buf = new StringBuffer(String.valueOf(cur));
          buf.append(" exceptions were catched.");
          Logger.log((byte) 4, clsName, buf.toString());
          for (int i = 0; i < cur; i ++) {
            buf = new StringBuffer("No.");
            buf.append(i).append("'s exception: ").append(excps[i]);
            Logger.log((byte) 4, clsName, buf.toString());
          }
        }
        String mesg = WSSMessages.getString("519");
        throw new WSSException(consts.ERROR_INVALID_SECURITY, mesg, excps[cur - 1]);
      }
    }

    // Results are left unlocked between calls; the next call locks every existing result again
    // before its first attempt.
    lockResults(opool, true, false);    

    if (Logger.isEntryLogged()) {
      StringBuffer buf = new StringBuffer("< ");
      buf.append("invokeSC(Elem, SignatureConsumerConfig[], ");
      buf.append("WSSFactory, WSSConstants, ObjectPool, WSSContext)");
      Logger.log((byte) 3, clsName, buf.toString());
    }
  }


  /**
   * Runs the factory's signature consumer with one configuration's context. Its failures propagate
   * to the retry loop in the calling overload.
   */
  private static void invokeSC(Elem target, WSSFactory factory, SignatureContext context) 
    throws WSSException {
    if (Logger.isEntryLogged()) {
      StringBuffer buf = new StringBuffer("> ");
      buf.append("invokeSC(");
      buf.append("Elem target[");
      QName targetQName = target == null ? null : target.qName; 
      buf.append(targetQName).append("],");
      buf.append("WSSFactory factory, SignatureContext context");
      buf.append(")");
      Logger.log((byte) 3, clsName, buf.toString());
    }

    WSSConsumerComponent cc =
        (WSSConsumerComponent) factory.getConsumer(SignatureConsumer.ALIAS);
    cc.invoke(target, context); 
    if (Logger.isEntryLogged()) {
      Logger.log((byte) 3, clsName, "< invokeSC(Elem, WSSFactory, SignatureContext)");
    }
  }


  /**
   * Invokes the encryption consumer for a specified element with each configuration
   * until one of them succeeds.<br/>
   *
   * @param target        an element to be consumed
   * @param econfigs      an array of <code>EncryptionConsumerConfig</code> objects
   * @param factory       the <code>WSSFactory</code> object
   * @param consts        the <code>WSSConstants</code> object
   * @param opool         an <code>ObjectPool</code> to be updated or referenced
   * @param context       the <code>WSSContext</code> for the <code>target</code> and <code>config</code>
   * @throws WSSException  thrown if no configuration decrypts the element
   */
  private static void invokeEC(Elem target,
                               EncryptionConsumerConfig[] econfigs,
                               WSSFactory factory,
                               WSSConstants consts,
                               ObjectPool opool, 
                               WSSContext context)
    throws WSSException {
    if (Logger.isEntryLogged()) {
      StringBuffer buf = new StringBuffer("> ");
      buf.append("invokeEC(");
      buf.append("Elem target[");
      QName targetQName = target == null ? null : target.qName; 
      buf.append(targetQName).append("], ");
      buf.append("EncryptionConsumerConfig[] configs, WSSFactory factory, ");
      buf.append("WSSConstants consts, ObjectPool pool, WSSContext context");
      Logger.log((byte) 3, clsName, buf.toString());
    }

    // check whether required an encryption consumer exist.
    int numOfConfigs = econfigs == null ? 0 : econfigs.length;
    if (numOfConfigs == 0) {
      // At least one is required.
      String mesg = WSSMessages.getString("522",
          new Object[] {target.qName, new StringBuffer(clsName).append(".invokeEC()").toString()});
      throw new WSSException(consts.ERROR_INVALID_SECURITY, mesg);
    }

    EncryptionConsumerConfig econfig;
    EncryptionContext ectx;
    boolean processed = false;

    Exception[] excps = new Exception[numOfConfigs];
    int cur = 0;
    int tmplen = numOfConfigs;

    // Same locking scheme as invokeSC, applied to DecryptionResults, so a failed configuration
    // removes only the decryption results it added.
    lockResults(opool, false, true);
    for (int j = 0; j < tmplen; j ++) {
      econfig = econfigs[j];
      ectx = new EncryptionContext(context, econfig, null);

      try {
        invokeEC(target, factory, ectx);
        // processed must be set before break, for the same reason as in invokeSC: the finally
        // block would otherwise discard the successful results.
        processed = true;
        break;
      } catch (Exception e) {
        excps[cur ++] = e;
      } finally {   
        removeKeyInfoResults(opool);
        if (!processed) {
          removeUnlockedResults(opool, false);
        }
      }
    }


    if (!processed) {
      // One configuration reports its own error, or wraps a non-WSSException with 520. Several
      // configurations give 521 with the last failure as cause.
      if (numOfConfigs == 1) {
        if (excps[0] instanceof WSSException) {
          throw (WSSException) excps[0];
        } else {
          String mesg = WSSMessages.getString("520");
          throw new WSSException(consts.ERROR_INVALID_SECURITY, mesg, excps[0]);
        }
      } else {

        if (Logger.isDebugLogged()) {
          StringBuffer buf = new StringBuffer(String.valueOf(cur));
          buf.append(" exceptions were catched.");
          Logger.log((byte) 4, clsName, buf.toString());
          for (int i = 0; i < cur; i ++) {
            buf = new StringBuffer("No.");
            buf.append(i).append("'s exception: ").append(excps[i]);
            Logger.log((byte) 4, clsName, buf.toString());
          }
        }
        String mesg = WSSMessages.getString("521");
        throw new WSSException(consts.ERROR_INVALID_SECURITY, mesg, excps[cur - 1]);
      }
    }

    lockResults(opool, false, false);    

    if (Logger.isEntryLogged()) {
      StringBuffer buf = new StringBuffer("< ");
      buf.append("invokeEC(Elem, EncryptionConsumerConfig[], ");
      buf.append("WSSFactory, WSSConstants, ObjectPool, WSSContext)");
      Logger.log((byte) 3, clsName, buf.toString());
    }
  }


  /**
   * Runs the factory's encryption consumer with one configuration's context. Its failures
   * propagate to the retry loop in the calling overload.
   */
  private static void invokeEC(Elem target, WSSFactory factory, EncryptionContext context) 
    throws WSSException {
    if (Logger.isEntryLogged()) {
      StringBuffer buf = new StringBuffer("> ");
      buf.append("invokeEC(");
      buf.append("Elem target[");
      QName targetQName = target == null ? null : target.qName; 
      buf.append(targetQName).append("],");
      buf.append("WSSFactory factory, EncryptionContext context");
      buf.append(")");
      Logger.log((byte) 3, clsName, buf.toString());
    }

    WSSConsumerComponent cc =
        (WSSConsumerComponent) factory.getConsumer(EncryptionConsumer.ALIAS);
    cc.invoke(target, context); 
    if (Logger.isEntryLogged()) {
      Logger.log((byte) 3, clsName, "< invokeEC(Elem, WSSFactory, EncryptionContext)");
    }
  }




  /**
   * Invokes the <code>VerifiedPartChecker</code> in order to review all the verified elements.<br/>
   *
   * @param target     an element to be reviewed
   * @param factory   a <code>WSSFactory</code> object
   * @param context   a <code>WSSContext</code> object
   * @throws WSSException thrown if it fails to review all the required objects
   */
  private static void checkRI(Envelope target,
                              WSSFactory factory,
                              WSSContext context)
    throws WSSException {
    if (Logger.isEntryLogged()) {
      StringBuffer buf = new StringBuffer("> ");
      buf.append("checkRI(");
      buf.append("Elem target[");
      QName targetQName = target == null ? null : target.qName; 
      buf.append(targetQName).append("],");
      buf.append("WSSFactory factory, WSSContext context");
      buf.append(")");
      Logger.log((byte) 3, clsName, buf.toString());
    }

    WSSConsumerComponent iCheck = (WSSConsumerComponent) factory.getConsumer(VerifiedPartChecker.ALIAS);
    iCheck.invoke(target, context);

    if (Logger.isEntryLogged()) {
      Logger.log((byte) 3, clsName, "< checkRI(Elem, WSSFactory, WSSContext)");
    }
  }

  /**
   * Invokes the <code>DecryptedPartChecker</code> in order to review all the decrypted elements.<br/>
   *
   * @param target     an element to be reviewed
   * @param factory   a <code>WSSFactory</code> object
   * @param context   a <code>WSSContext</code> object
   * @throws WSSException thrown if it fails to review all the required objects
   */
  private static void checkRC(Envelope target,
                              WSSFactory factory,
                              WSSContext context)
    throws WSSException {
    if (Logger.isEntryLogged()) {
      StringBuffer buf = new StringBuffer("> ");
      buf.append("checkRC(");
      buf.append("Elem target[");
      QName targetQName = target == null ? null : target.qName; 
      buf.append(targetQName).append("],");
      buf.append("WSSFactory factory, WSSContext context");
      buf.append(")");
      Logger.log((byte) 3, clsName, buf.toString());
    }

    WSSConsumerComponent dCheck = (WSSConsumerComponent) factory.getConsumer(DecryptedPartChecker.ALIAS);
    dCheck.invoke(target, context);

    if (Logger.isEntryLogged()) {
      Logger.log((byte) 3, clsName, "< checkRC(Elem, WSSFactory, WSSContext)");
    }
  }


  /**
   * Check whether a specified array of <code>TokenConsumerConfig</code>s have corresponding <code>Token</code>s or not.
   * If none of the <code>Token</code> in the <code>ObjectPool</code> matches a required configuration,
   * this throws a <code>WSSException</code>.<br/>
   *
   * @param tconfigs an array to be reviewed, which declares the required security tokens
   * @param consts    a <code>WSSConstants</code> object
   * @param opool     an <code>ObjectPool</code> to be reviewed about security <code>token</code>s
   * @throws WSSException  thrown if it finds out no corresponding <code>Token</code> in the <code>ObjectPool</code>
   */
  private static void checkRT(TokenConsumerConfig[] tconfigs,
                              WSSConstants consts,
                              ObjectPool opool)
    throws WSSException {
    if (Logger.isEntryLogged()) {
      StringBuffer buf = new StringBuffer("> ");
      buf.append("checkRT(");
      buf.append("TokenConsumerConfig[] tokens, WSSConstants consts, ObjectPool pool");
      buf.append(")");
      Logger.log((byte) 3, clsName, buf.toString());
    }

    boolean debuggable = Logger.isDebugLogged();

    Token[] tokens = null;
    int tokenCount = 0;
    QName tokenQName = null;

    // A null or empty array requires nothing. Configurations accepted by WSSUtils.isUsage are
    // skipped. Every other configuration needs at least one pool token of the same type, or error
    // 420 is thrown with ERROR_INVALID_SECURITY_TOKEN; an empty pool fails at the first
    // configuration that is not skipped.
    if (null != tconfigs) {
      if (tconfigs.length > 0) {
        tokens = opool.getTokens();
        tokenCount = tokens.length;
        if (debuggable) {
          StringBuffer sb = new StringBuffer(String.valueOf(tokenCount));
          sb.append(" tokens found in the object pool.");
          Logger.log((byte) 4, clsName, sb.toString());
        }

        TokenConsumerConfig tconfig;

        boolean consumed;
        QName configTokenQName;

        int tmplen = tconfigs.length;
        for (int i = 0; i < tmplen; i ++) {
          tconfig = tconfigs[i];
          if (WSSUtils.isUsage(tconfig.getUsage()) >= 0) {
            continue;
          }

          consumed = false;
          configTokenQName = tconfig.getType();
          if (debuggable) {
            StringBuffer sb = new StringBuffer("Checking the value type of the configuration [");
            sb.append(configTokenQName).append("]...");
            Logger.log((byte) 4, clsName, sb.toString());
          }

          if (tokenCount > 0) {
            for (int j = 0; j < tokenCount; j ++) {
              tokenQName = tokens[j].getType();
              if (debuggable) {
                StringBuffer sb = new StringBuffer("Comparing with the value type of the token [");
                sb.append(tokenQName).append("]...");
                Logger.log((byte) 4, clsName, sb.toString());
              }

              if (configTokenQName.equals(tokenQName)) {
                if (debuggable) {
                  Logger.log((byte) 4, clsName, "The corresponding token found.");
                }
                consumed = true;
                break;
              }
            }
          }

          if (!consumed) {
            String mesg = WSSMessages.getString("420", configTokenQName);
            throw new WSSException(consts.ERROR_INVALID_SECURITY_TOKEN, mesg);
          }
        } //end of for
      }
    }

    if (Logger.isEntryLogged()) {
      StringBuffer buf = new StringBuffer("> ");
      buf.append("checkRT(TokenConsumerConfig[], ");
      buf.append("WSSConstants, ObjectPool)");
      Logger.log((byte) 3, clsName, buf.toString());
    }
  }



  /**
   * Adds an <code>AuthResult</code> for every token in the <code>ObjectPool</code>
   * whose type matches both the caller configuration and the token consumer configuration
   * and whose caller is not checked yet.<br/>
   *
   * @param cconfig       a configuration for the caller context check 
   * @param tconfig          a token consumer configuration corresponding to a required type
   * @param consts   a <code>WSSConstants</code>
   * @param opool    an <code>ObjectPool</code> to be reviewed
   */
  private static void checkCaller(WSSConsumerConfig.CallerConfig cconfig,
                                  TokenConsumerConfig tconfig,
                                  WSSConstants consts,
                                  ObjectPool opool) {
    if (Logger.isEntryLogged()) {
      StringBuffer buf = new StringBuffer("> ");
      buf.append("checkCaller(");
      buf.append("CallerConfig cconfig, ");
      buf.append("TokenConsumerConfig tconfig, ");
      buf.append("WSSConstants consts, ObjectPool pool");
      buf.append(")");
      Logger.log((byte) 3, clsName, buf.toString());
    }

    // Called when a consumer left no unprocessed token. AuthResults are added only when the caller
    // configuration has no part and its type equals this consumer's type. Then every pool token of
    // that type not yet caller-checked gets one, so one call may add several.
    if (tconfig != null && cconfig != null) {
      QName configTokenQName = tconfig.getType();

      Token[] tokens = opool.getTokens();
      int cnt = tokens.length;
      if (cnt > 0) {

        if (Logger.isDebugLogged()) {
          StringBuffer buf = new StringBuffer(String.valueOf(cnt));
          buf.append(" tokens found.");
          Logger.log((byte) 4, clsName, buf.toString());
        }
      } else {
        tokens = null;
      }


      if (null != cconfig && null == cconfig.getPart()) {
        QName requiredTokQName = cconfig.getType();
        if (Logger.isDebugLogged()) {
          StringBuffer buf = new StringBuffer("Caller type [");
          buf.append(requiredTokQName);
          buf.append("], TokenConsumer type [").append(configTokenQName).append("].");
          Logger.log((byte) 4, clsName, buf.toString());
        }

        if (configTokenQName.equals(requiredTokQName) && tokens != null) {
          Token tok;
          QName tokQName;
          boolean autheChecked;
          for (int i = 0; i < cnt; i ++) {
            tok = tokens[i];
            tokQName = tok.getType();
            autheChecked = tok.getCallerChecked();

            if (Logger.isDebugLogged()) {
              StringBuffer buf = new StringBuffer("Token type [").append(tokQName).append("].");
              Logger.log((byte) 4, clsName, buf.toString());
              buf = new StringBuffer("Caller checked [").append(autheChecked).append("].");
              Logger.log((byte) 4, clsName, buf.toString());
            }

            if (!autheChecked) {
              if (configTokenQName.equals(tokQName)) {
                AuthResult aresult = new AuthResult(tok, cconfig);
                tok.setCallerChecked(true);
                opool.add(aresult);
                if (Logger.isDebugLogged()) {
                  StringBuffer buf = new StringBuffer("Added AuthResult[");
                  buf.append(aresult).append("] into the ObjectPool.");
                  Logger.log((byte) 4, clsName, buf.toString());
                }
              }
            }
          }
        }
      }
    }

    if (Logger.isEntryLogged()) {
      StringBuffer buf = new StringBuffer("< ");
      buf.append("checkCaller(CallerConfig, ");
      buf.append("TokenConsumerConfig, WSSConstants, ObjectPool)");
      Logger.log((byte) 3, clsName, buf.toString());
    }
  }       

  /**
   * Adds an <code>AuthResult</code> for a specified token if its type matches both
   * the caller configuration and the token consumer configuration
   * and its caller is not checked yet.<br/>
   *
   * @param cconfig  a configuration for the caller context check 
   * @param tconfig  a token consumer configuration corresponding to a required type
   * @param token    a token
   * @param consts   a <code>WSSConstants</code>
   * @param opool    an <code>ObjectPool</code> to be reviewed
   */
  private static void checkCaller(WSSConsumerConfig.CallerConfig cconfig,
                                  TokenConsumerConfig tconfig,
                                  Token token,
                                  WSSConstants consts,
                                  ObjectPool opool) {
    if (Logger.isEntryLogged()) {
      StringBuffer buf = new StringBuffer("> ");
      buf.append("checkCaller(");
      buf.append("CallerConfig cconfig, ");
      buf.append("TokenConsumerConfig tconfig, ");
      buf.append("Token token[").append(token).append("], ");
      buf.append("WSSConstants consts, ObjectPool pool");
      buf.append(")");
      Logger.log((byte) 3, clsName, buf.toString());
    }

    // Same rule as the pool-scanning overload, applied to one token. Setting callerChecked keeps
    // the token from getting a second AuthResult later.
    if (null != tconfig && null != cconfig) {
      if (null == cconfig.getPart()) {
        QName configTokenQName = tconfig.getType();
        QName requiredTokQName = cconfig.getType();
        if (Logger.isDebugLogged()) {
          StringBuffer buf = new StringBuffer("Caller type [");
          buf.append(requiredTokQName);
          buf.append("], TokenConsumer type [").append(configTokenQName).append("].");
          Logger.log((byte) 4, clsName, buf.toString());
        }
        if (configTokenQName.equals(requiredTokQName)) {
          QName tokQName = token.getType();
          boolean autheChecked = token.getCallerChecked();
          if (Logger.isDebugLogged()) {
            StringBuffer buf = new StringBuffer("Token type [").append(tokQName).append("].");
            Logger.log((byte) 4, clsName, buf.toString());
            buf = new StringBuffer("Caller checked [").append(autheChecked).append("].");
            Logger.log((byte) 4, clsName, buf.toString());
          }
          if (!autheChecked) {
            if (tconfig.getType().equals(token.getType())) {
              AuthResult aresult = new AuthResult(token, cconfig);
              token.setCallerChecked(true);
              opool.add(aresult);
              if (Logger.isDebugLogged()) {
                StringBuffer buf = new StringBuffer("Added AuthResult[");
                buf.append(aresult).append("] into the ObjectPool.");
                Logger.log((byte) 4, clsName, buf.toString());
              }
            }
          }
        }
      }
    }

    if (Logger.isEntryLogged()) {
      StringBuffer buf = new StringBuffer("< ");
      buf.append("checkCaller(CallerConfig, ");
      buf.append("TokenConsumerConfig, Token, WSSConstants, ObjectPool)");
      Logger.log((byte) 3, clsName, buf.toString());
    }
  }       


  /**
   * Invokes the <code>LoginProcessor</code> to check the caller.<br/>
   *
   * @throws WSSException  thrown if it fails to evaluate
   */
  private static void checkC(Envelope target,
                             WSSFactory factory,
                             WSSContext context)
    throws WSSException {
    if (Logger.isEntryLogged()) {
      StringBuffer buf = new StringBuffer("> ");
      buf.append("checkC(");
      buf.append("Elem target[");
      QName targetQName = target == null ? null : target.qName; 
      buf.append(targetQName).append("],");
      buf.append("WSSFactory factory, WSSContext context");
      buf.append(")");
      Logger.log((byte) 3, clsName, buf.toString());
    }

    WSSConsumerComponent lp = (WSSConsumerComponent) factory.getConsumer(LoginProcessor.ALIAS);
    lp.invoke(target, context);

    if (Logger.isEntryLogged()) {
      Logger.log((byte) 3, clsName, "< checkC(Elem, WSSFactory, WSSContext)");
    }
  }



  /**
   * Removes duplicated and erroneous tokens from a specified <code>ObjectPool</code>.
   * Tokens referenced by <code>VerificationResult</code>s and <code>DecryptionResult</code>s
   * are kept first, then the other tokens without errors, one per identifier.<br/>
   *
   * @param opool    an <code>ObjectPool</code> to be reviewed
   * @throws WSSException  thrown if it fails to update the <code>ObjectPool</code>
   */
  private static void cleanObjectPool(ObjectPool opool)
    throws WSSException {
    if (Logger.isEntryLogged()) {
      StringBuffer buf = new StringBuffer("> ");
      buf.append("cleanObjectPool(");
      buf.append("ObjectPool pool");
      buf.append(")");
      Logger.log((byte) 3, clsName, buf.toString());
    }

    Token[] tokens = opool.getTokens();
    int toksCnt = tokens.length;

    if (toksCnt > 0) {
      // Keyed by token id, and the first token stored for an id wins. Example: a
      // VerificationResult refers to token A with id t1, and the pool also holds an error-free
      // token B with id t1; A is kept and B is dropped.
      Hashtable goodIds = new Hashtable(toksCnt);
      Result[] results = opool.getResults();
      int cnt = results.length;
      String msg;
      if (cnt > 0) {
        String id;
        Token tok;

        // Tokens referenced by verification or decryption results are kept even if they carry an
        // error. They are taken in the pool's result order, and a second token with an id already
        // taken is only logged with 516.
        for (int i = 0; i < cnt; i ++) {
          if (results[i] instanceof VerificationResult) {
            tok = ((VerificationResult) results[i]).getToken();
            if (tok != null) {
              id = tok.getId();
              if (goodIds.containsKey(id)) {
                // A duplicated token is only reported.
                msg = WSSMessages.getString("516", new Object[]{id, goodIds.get(id), tok});
                Logger.log((byte) 1, clsName, msg);
              } else {
                goodIds.put(id, tok);
                if (Logger.isDebugLogged()) {
                  StringBuffer buf = new StringBuffer("The token whose unique id is [");
                  buf.append(goodIds.get(id)).append("] is keeped: ").append(tok).append(".");
                  Logger.log((byte) 4, clsName, buf.toString());
                }
              }
            }
          } else if (results[i] instanceof DecryptionResult) {
            tok = ((DecryptionResult) results[i]).getToken();
            if (tok != null) {
              id = tok.getId();
              if (goodIds.containsKey(id)) {
                // A duplicated token is only reported.
                msg = WSSMessages.getString("516", new Object[]{id, goodIds.get(id), tok});
                Logger.log((byte) 1, clsName, msg);
              } else {
                goodIds.put(id, tok);
                if (Logger.isDebugLogged()) {
                  StringBuffer buf = new StringBuffer("The token whose unique id is [");
                  buf.append(goodIds.get(id)).append("] is keeped: ").append(tok).append(".");
                  Logger.log((byte) 4, clsName, buf.toString());
                }
              }
            }
          }
        }
      }

      Token tok;
      String id;
      // Unreferenced tokens survive only without an error, and only if no earlier token already
      // holds their id.
      for (int i = 0; i < toksCnt; i ++) {
        tok = tokens[i];
        if (tok.getError() == null) {
          id = tok.getId();
          if (id == null) {
            goodIds.put(tok, tok);
          } else if (!goodIds.containsKey(id)) {
            goodIds.put(id, tok);
            if (Logger.isDebugLogged()) {
              StringBuffer buf = new StringBuffer("The token whose unique id is [");
              buf.append(goodIds.get(id)).append("] is keeped: ").append(tok).append(".");
              Logger.log((byte) 4, clsName, buf.toString());
            }
          }
        }
      }
      // remove all tokens from the object pool and add back the kept ones.
      opool.removeAllTokens();

      // Kept tokens are re-added in Hashtable enumeration order, which need not match their
      // earlier order. If nothing qualified, the pool is left without tokens.
      if (goodIds.size() > 0) {
        Enumeration elms = goodIds.elements();
        while (elms.hasMoreElements()) {
          opool.add((Token) elms.nextElement());
        }
      }
    }

    if (Logger.isEntryLogged()) {
      StringBuffer buf = new StringBuffer("< ");
      buf.append("cleanObjectPool(ObjectPool)");
      Logger.log((byte) 3, clsName, buf.toString());
    }
  }


  /**
   * Copies the tokens in the <code>ObjectPool</code> into a property of the message context
   * and, on the server side, stores the signer certificate of the request message.<br/>
   *
   * @param mctx the <code>MessageContext</code> to be modified
   * @param consts       constant values
   * @param opool        an <code>ObjectPool</code> to be reviewed
   */
  private static void mapTokenToMessageContext(MessageContext mctx,
                                               WSSConstants consts,
                                               ObjectPool opool) {
    if (Logger.isEntryLogged()) {
      StringBuffer buf = new StringBuffer("> ");
      buf.append("mapTokenToMessageContext(");
      buf.append("MessageContext mcontext, WSSConstants consts, ObjectPool pool");
      buf.append(")");
      Logger.log((byte) 3, clsName, buf.toString());
    }

    Token[] tokens = null;
    int cnt = 0;
    int auxCnt = 0;
    Token tok;
    String key;
    tokens = opool.getTokens();
    if (tokens != null) {
      cnt = tokens.length;
      if (Logger.isDebugLogged()) {
        Logger.log((byte) 4, clsName, new StringBuffer(String.valueOf(cnt)).append(" tokens found.").toString());
      }
      // The token table property is set only when the pool holds tokens; with an empty pool, any
      // existing value is left unchanged.
      if (cnt > 0) {
        Vector treasure = new Vector();
        for (int i = 0; i < cnt; i ++) {
          tok = tokens[i];
          // Tokens without an id get a generated key with a running number appended; for example,
          // the second id-less token gets a key ending in "_2".
          if ((key = tok.getId()) == null)
            key = new StringBuffer(WSSUtils.makeUniqueId("Token_")).append("_").append(++auxCnt).toString();
          TokenId tid = new TokenId(key, null, tok.getType());
          tid.setToken(tok);
          treasure.addElement(tid);
        }
        mctx.setProperty("com.ibm.pvcws.wss.token.propagation", treasure);
        if (Logger.isDebugLogged()) {
          Logger.log((byte) 4, clsName, "A table of tokens is copied to the property in the MessageContext.");
        }
      }
    }
    // On the server side, store the signer certificate of the request message.
    if (mctx.isServer()) {
      if (Logger.isDebugLogged()) {
        Logger.log((byte) 4, clsName, 
                   "This is server process. So the runtime is storing a signer certificate. ");
        Logger.log((byte) 4, clsName, "Checking verification results...");
      }
      Result[] results = opool.getResults();

      X509BSToken vtok = null;
      X509Certificate signCert = null;
      
      cnt = results.length;
      if (cnt > 0) {
        // Only the first X509BSToken taken from a VerificationResult supplies the certificate.
        // Each further one is logged with 517, naming the first signer's subject, or null if that
        // certificate could not be read.
        for (int i = 0; i < cnt; i ++) {
          if (results[i] instanceof VerificationResult) {
            tok = ((VerificationResult) results[i]).getToken();
            if (tok instanceof X509BSToken) {
              if (null == vtok) {
                vtok = (X509BSToken) tok;
                try {
                  signCert = vtok.getCert(consts);
                } catch (WSSException e) {
                  // A certificate that cannot be read is only logged. vtok stays set and signCert
                  // stays null, so the property is removed below with message 410.
                  Logger.log((byte) 1, clsName, WSSMessages.getString("409", e));
                }
              } else {
                key = null==signCert?null:signCert.getSubjectDN().getName();
                Logger.log((byte) 1, clsName, WSSMessages.getString("517", key));
              }
            }
          }
        }
      }
      
      // On the server side, the request certificate property is either set from this message or
      // removed. A value from an earlier use of the context never survives.
      if (null == vtok) {
        if (Logger.isDebugLogged()) {
          Logger.log((byte) 4, clsName, 
                     "No signer X509 certificate was found in the request message.");
        }
        mctx.removeProperty("com.ibm.pvcws.wss.token.requestCert");
      }else if (null == signCert) {
        Logger.log((byte) 1, clsName, WSSMessages.getString("410", vtok));
        mctx.removeProperty("com.ibm.pvcws.wss.token.requestCert");
      }else {
        //keep it as a property in the message context
        if (Logger.isDebugLogged()) {
          key = null==signCert?null:signCert.getSubjectDN().getName();
          StringBuffer sb = new StringBuffer("The signer certificate[");
          sb.append(key).append("] is stored into the message context.");
          Logger.log((byte) 4, clsName, sb.toString());
        }
        mctx.setProperty("com.ibm.pvcws.wss.token.requestCert", signCert);
     }
    }
    if (Logger.isEntryLogged()) {
      StringBuffer buf = new StringBuffer("< ");
      buf.append("mapTokenToMessageContext(");
      buf.append("MessageContext, WSSConstants, ObjectPool)");
      Logger.log((byte) 3, clsName, buf.toString());
    }
  }

  /**
   * Sets all the <code>VerificationResult</code>s or <code>DecryptionResult</code>s
   * of the <code>ObjectPool</code> with a specified lock.<br/>
   *
   * @param opool   an <code>ObjectPool</code> to be reviewed
   * @param dscrptn a boolean value that determines whether the lock is applied for <code>VerificationResult</code> or not
   * @param locked  flag
   */
  private static void lockResults(ObjectPool opool, boolean dscrptn, boolean locked) {
    if (Logger.isEntryLogged()) {
      StringBuffer buf = new StringBuffer();
      buf.append("> ").append("lockResults(");
      buf.append("ObjectPool pool, ");
      buf.append("boolean signature");
      buf.append("[").append(dscrptn).append("], ");
      buf.append("boolean locked");
      buf.append("[").append(locked).append("])");
      Logger.log((byte) 3, clsName, buf.toString());
    }

    int cnt = 0;
    Result[] results = opool.getResults();
    cnt = results.length;
    if (cnt > 0) {
      // dscrptn true selects VerificationResults, false DecryptionResults; other result types are
      // never touched.
      if (dscrptn) {
        for (int i = 0; i < cnt; i ++) {
          if (results[i] instanceof VerificationResult) {
            ((VerificationResult) results[i]).setLocked(locked);
          }
        }
      } else {
        for (int i = 0; i < cnt; i ++) {
          if (results[i] instanceof DecryptionResult) {
            ((DecryptionResult) results[i]).setLocked(locked);
          }
        }
      }
    }

    if (Logger.isEntryLogged()) {
      StringBuffer buf = new StringBuffer();
      buf.append("> ").append("lockResults(");
      buf.append("ObjectPool, ");
      buf.append("boolean, boolean)");
      Logger.log((byte) 3, clsName, buf.toString());
    }
  }


  /**
   * Removes <code>KeyInfoResult</code>s from a specified <code>ObjectPool</code>.<br/>
   *
   * @param opool   an <code>ObjectPool</code> to be reviewed
   */
  private static void removeKeyInfoResults(ObjectPool opool) {
    if (Logger.isEntryLogged()) {
      StringBuffer buf = new StringBuffer();
      buf.append("> ").append("removeKeyInfoResults(");
      buf.append("ObjectPool pool");
      buf.append(")");
      Logger.log((byte) 3, clsName, buf.toString());
    }

    int cnt = 0;
    Result[] results = opool.getResults();
    Result temp;
    cnt = results.length;
    if (cnt > 0) {
      // Every KeyInfoResult is removed, whichever attempt added it.
      for (int i = cnt - 1; i >= 0; i--) {
        temp = results[i];
        if (temp instanceof KeyInfoResult) {
          opool.removeResult(temp);
        }
      }
    }

    if (Logger.isEntryLogged()) {
      StringBuffer buf = new StringBuffer();
      buf.append("< ");
      buf.append("removeKeyInfoResults(ObjectPool)");
      Logger.log((byte) 3, clsName, buf.toString());
    }
  }

  /**
   * Removes unlocked <code>VerificationResult</code>s or <code>DecryptionResult</code>s
   * from a specified <code>ObjectPool</code> in order to keep them in the valid status.<br/>
   *
   * @param opool   an <code>ObjectPool</code> to be reviewed
   * @param dscrptn a boolean value that determines whether it removes <code>VerificationResult</code> or not
   */
  private static void removeUnlockedResults(ObjectPool opool, boolean dscrptn) {
    if (Logger.isEntryLogged()) {
      StringBuffer buf = new StringBuffer();
      buf.append("> ").append("removeUnlockedResults(");
      buf.append("ObjectPool pool, ");
      buf.append("boolean signature");
      buf.append("[").append(dscrptn).append("])");
      Logger.log((byte) 3, clsName, buf.toString());
    }

    int cnt = 0;
    Result[] results = opool.getResults();
    Result temp;
    cnt = results.length;
    if (cnt > 0) {
      // Unlocked results are exactly those added since the caller locked the earlier ones, so this
      // undoes one failed attempt only.
      if (dscrptn) {
        for (int i = cnt - 1; i >= 0; i--) {
          if (results[i] instanceof VerificationResult) {
            temp = (VerificationResult) results[i];
            if (!((VerificationResult)temp).getLocked()) {
              if (Logger.isDebugLogged()) {
                Logger.log((byte) 4, clsName, "Removed the unlocked verification result to restore the status.");
              }
              opool.removeResult(temp);
            }
          }
        }
      } else {
        for (int i = cnt - 1; i >= 0; i--) {
          if (results[i] instanceof DecryptionResult) {
            temp = (DecryptionResult) results[i];
            if (!((DecryptionResult)temp).getLocked()) {
              if (Logger.isDebugLogged()) {
                Logger.log((byte) 4, clsName, "Removed the unlocked decryption result to restore the status.");
              }
              opool.removeResult(temp);
            }
          }
        }
      }
    }

    if (Logger.isEntryLogged()) {
      StringBuffer buf = new StringBuffer();
      buf.append("> ").append("removeUnlockedResults(");
      buf.append("ObjectPool, ");
      buf.append("boolean)");
      Logger.log((byte) 3, clsName, buf.toString());
    }
  }

  /**
   * Gets what the token is used for.
   *
   * @param secHeader  the <code>wsse:Security</code> Element of the SOAP message.
   * @param consts     constant values
   * @param tokenRefId the identifier of the token.
   * @return <code>USED_VERIFICATION</code>, <code>USED_DECRYPTION</code> or <code>USED_NONE</code>
   */
  private static int getUsedFor(Elem secHeader, WSSConstants consts, String tokenRefId) {
    if (Logger.isEntryLogged()) {
      StringBuffer buf = new StringBuffer();
      buf.append("> ").append("getUsedFor(");
      buf.append("Elem security[");
      QName qName = secHeader == null ? null : secHeader.qName; 
      buf.append(qName).append("], ");
      buf.append("WSSConstants consts, ");
      buf.append("String id[").append(tokenRefId).append("])");
      Logger.log((byte) 3, clsName, buf.toString());
    }

    int used = USED_NONE;

    // Example: id "tok1" is looked up as a wsse:Reference with the URI "#tok1". A null or empty id
    // counts as USED_NONE.
    if (tokenRefId != null && tokenRefId.length() > 0) {
      Elem wsref = WSSUtils.getWsseReferenceById(secHeader, consts, new StringBuffer("#").append(tokenRefId).toString());
      // The reference is expected as KeyInfo/wsse:SecurityTokenReference/wsse:Reference/@URI.
      Elem kinfo = WSSUtils.getAncestor(wsref, WSSConstants.QNAME_KEY_INFO);
      if (kinfo == null) {
        if (Logger.isDebugLogged()) {
          StringBuffer buf = new StringBuffer();
          buf.append("<ds:KeyInfo> element is not found as an ancestor: ");
          buf.append(wsref == null ? null : wsref.qName).append(".");
          Logger.log((byte) 4, clsName, buf.toString());
        }
      } else {
        if (Logger.isDebugLogged()) {
          StringBuffer buf = new StringBuffer();
          buf.append("<ds:KeyInfo> element is found as an ancestor: ");
          buf.append(wsref.qName).append(".");
          Logger.log((byte) 4, clsName, buf.toString());
        }

        Elem ki = kinfo.parent;
        // The parent of the KeyInfo tells how the token is used.
        if (ki != null) {
          // Signature gives USED_VERIFICATION; EncryptedKey or ReferenceList gives
          // USED_DECRYPTION; any other parent leaves USED_NONE.
          if (WSSConstants.QNAME_SIGNATURE.equals(ki.qName)) {
            if (Logger.isDebugLogged()) {
              Logger.log((byte) 4, clsName, "The token is used for signature verification.");
            }
            used = USED_VERIFICATION;
          } else if (WSSConstants.QNAME_ENC_KEY.equals(ki.qName)) {
            if (Logger.isDebugLogged()) {
              Logger.log((byte) 4, clsName, "The token is used for decryption.");
            }
            used = USED_DECRYPTION;
          } else if (WSSConstants.QNAME_REF_LIST.equals(ki.qName)) {
            if (Logger.isDebugLogged()) {
              Logger.log((byte) 4, clsName, "The token is used for decryption.");
            }
            used = USED_DECRYPTION;
          }
        }
      }
    }

    if (Logger.isEntryLogged()) {
      StringBuffer buf = new StringBuffer();
      buf.append("< ");
      buf.append("getUsedFor(Elem, WSSConstants, String)");
      buf.append(" returns int[");
      buf.append(used).append("]");
      Logger.log((byte) 3, clsName, buf.toString());
    }
    return used;
  }
}
