/*
 * Resolves the key for a received KeyInfo that holds a SecurityTokenReference with a Reference
 * child. getKey first checks the configured key info type. It then walks from target to the single
 * SecurityTokenReference and its single Reference through procKeyInfo and procSTR, and reads the
 * Reference URI with getURI. The URI and value type go first to the optional token consumer and
 * then to the configured KeyLocator. Missing or repeated elements and a missing URI attribute
 * raise WSSException with ERROR_INVALID_SECURITY. A KeyInfoResult is put in the context's object
 * pool, and its pool id is set to the URI.
 */
package com.ibm.pvcws.wss.internal.keyinfo;

import com.ibm.pvcws.jaxp.util.Attribute;
import com.ibm.pvcws.jaxrpc.msg.Elem;
import com.ibm.pvcws.jaxrpc.msg.MessageContext;
import com.ibm.pvcws.wss.internal.KeyInfoConsumerComponent;
import com.ibm.pvcws.wss.internal.KeyLocator;
import com.ibm.pvcws.wss.internal.ObjectPool;
import com.ibm.pvcws.wss.internal.WSSConstants;
import com.ibm.pvcws.wss.internal.WSSException;
import com.ibm.pvcws.wss.internal.config.KeyInfoConsumerConfig;
import com.ibm.pvcws.wss.internal.config.TokenConsumerConfig;
import com.ibm.pvcws.wss.internal.context.Context;
import com.ibm.pvcws.wss.internal.context.KeyInfoContext;
import com.ibm.pvcws.wss.internal.context.KeyLocatorContext;
import com.ibm.pvcws.wss.internal.context.TokenContext;
import com.ibm.pvcws.wss.internal.resource.WSSMessages;
import com.ibm.pvcws.wss.internal.util.Logger;
import com.ibm.pvcws.wss.internal.util.WSSKey;
import com.ibm.pvcws.wss.internal.util.WSSUtils;

import java.util.Enumeration;

import javax.xml.namespace.QName;

/**
 * <code>KeyInfo</code> Consumer for <code>SecurityTokenReference</code> using <code>Reference</code>.
 * 
 * 
 */
public class STRReferenceContentConsumer implements KeyInfoConsumerComponent {
  
  static String copyright() {
      return
          "\n\n" +
          "(C) Copyright Example Corp. 2003, 2005." +
          "\n\n";
  }

  /**
   * Class name used as the logging source and as the location text inside error messages.
   */
  private static final String clsName = STRReferenceContentConsumer.class.getName();

  /**
   * Gets a <code>WSSKey</code> from the token referenced under the <code>KeyInfo</code> element.
   *
   * <p>The <code>WSSKey</code> is the result retrieved from the current <code>KeyLocator</code>
   * with parameters generated from the <code>Reference</code> element inside the
   * <code>SecurityTokenReference</code> element under the <code>target</code>.
   *
   * @param target
   *   The element containing the <code>SecurityTokenReference</code> element.
   * @param context
   *   The <code>KeyInfoContext</code> for this operation.
   * @return
   *   The retrieved <code>WSSKey</code> represnted by the <code>KeyLocator</code>.
   *
   * @exception WSSException
   *   thrown when the target is null, the key info type is not STRREF,
   *   or the <code>SecurityTokenReference</code> content is invalid.
   */
  public WSSKey getKey(Elem target, Context context) throws WSSException {
    if (Logger.isEntryLogged()) {
      StringBuffer logText = new StringBuffer();
      logText.append("> getKey(");
      // target may still be null at this point, so the entry trace guards its name; the null check
      // comes after the log.
      QName qname=target==null?null:target.qName;
      logText.append("Elem target[").append(qname).append("],");
      logText.append("Context context)");
      Logger.log((byte) 3, clsName, logText.toString());
    }

    // The cast runs before the null check on target, so a Context that is not a KeyInfoContext
    // fails with ClassCastException first.
    KeyInfoContext cxt = (KeyInfoContext)context;
    WSSConstants consts = cxt.getFactory().getConstants();

    // A null target is rejected here with message 504 rather than failing later in procKeyInfo,
    // which calls getChildren on it.
    if (target == null) {
      String msg = clsName + ".invoke";
      msg = WSSMessages.getString("504", msg);
      throw new WSSException(consts.ERROR_INVALID_SECURITY, msg);
    }

    KeyInfoConsumerConfig kiConsConfig = (KeyInfoConsumerConfig)cxt.getConfiguration();
    if (Logger.isDebugLogged()) {
      Logger.log((byte) 4, clsName, "The configuraion: " + kiConsConfig);
    }
    MessageContext msgCxt = cxt.getMessageContext();
    ObjectPool pool = cxt.getObjectPool();
    // This flag only changes how WSSUtils.getValueType reads the value type further down.
    boolean isWas60 = ("WAS 6.0" == cxt.getFactory().getServerType());
    byte mode = cxt.getMode();
    // The result goes into the object pool before any validation, so it is pooled even when a
    // check below throws; its pool id is set only once the URI has been read.
    KeyInfoResult result = new KeyInfoResult(kiConsConfig);
    pool.add(result);

    // checks that the configured key info type is STRREF
    String kiType = kiConsConfig.getKeyInfoType();
    int kit = WSSUtils.isKeyInfoType(kiType);
    // Only type code 2 passes. On failure the message id follows two flags: mode 3 with a
    // server-side message context gives 150, mode 3 alone gives 151, server alone gives 152 and
    // neither gives 153. Each message names this class, STRREF and the configured type.
    if (kit != 2) {
      boolean isGen = (mode == 3);
      boolean isCons = msgCxt.isServer();
      String msgId, msg;
      if (isGen && isCons) {
        msgId = "150";
      } else if (isGen) {
        msgId = "151";
      } else if (isCons) {
        msgId = "152";
      } else {
        msgId = "153";
      }
      msg = WSSMessages.getString(msgId, new Object[]{clsName, "STRREF", kiType});
      throw new WSSException(consts.ERROR_INVALID_SECURITY, msg);
    }

    // Despite its name, strElem holds the Reference element, because procKeyInfo returns what
    // procSTR found inside the single SecurityTokenReference.
    Elem strElem = procKeyInfo(target, consts);

    // gets the URI attribute of the Reference element
    String uri = getURI(strElem, consts);
    // The pool id in the result will be the URI.
    result.setPoolId(uri);

    // The value type is read from the Reference element, using the flag computed above.
    QName valueType = WSSUtils.getValueType(strElem, isWas60, consts);

    KeyLocator keyLocator = kiConsConfig.getKeyLocator();
    TokenConsumerConfig tokenConfig = kiConsConfig.getTokenConsumer();
    // The locator context carries the key info type code, the mode, the stripped URI, the value
    // type and the token config; the three null arguments are passed empty for this lookup by
    // reference.
    KeyLocatorContext klcxt = new KeyLocatorContext(cxt, kit, mode, uri,
    		null, null, null, valueType, tokenConfig);
    // When a token consumer is configured, it runs before the locator lookup. It gets no element
    // and a TokenContext holding the locator, the locator context and the URI.
    if (tokenConfig != null) {
      tokenConfig.getInstance().invoke(null,
          new TokenContext(cxt, tokenConfig, keyLocator, klcxt, uri, kit, null));
    }

    // invokes the key locator to locate the required WSSKey.
    WSSKey key = keyLocator.getKey(klcxt);
    // Once the key is obtained, any property stored under the locator's class is removed from the
    // locator context's property table.
    klcxt.getProperties().remove(keyLocator.getClass());

    if (Logger.isEntryLogged()) {
      StringBuffer logText = new StringBuffer();
      logText.append("< getKey(Elem, Context)");
      logText.append(" returns WSSKey[").append(key).append("]");
      Logger.log((byte) 3, clsName, logText.toString());
    }

    return key;
  }

  /**
   * Gets the <code>Reference</code> element from the single
   * <code>SecurityTokenReference</code> element under the given element.
   *
   * @param parent
   *   The element that contains the <code>SecurityTokenReference</code> node.
   * @param consts
   *   The <code>WSSConstants</code> object.
   * @return
   *   The <code>Reference</code> node of the <code>SecurityTokenReference</code>.
   * @exception WSSException
   *   when no or more than one <code>SecurityTokenReference</code> node is found.
   */
  private static Elem procKeyInfo(Elem parent, WSSConstants consts) throws WSSException {

    if (Logger.isEntryLogged()) {
      StringBuffer logText = new StringBuffer();
      logText.append("> procKeyInfo(");
      QName qname=parent==null?null:parent.qName;
      logText.append("Elem target[").append(qname).append("],");
      logText.append("WSSConstants consts)");
      Logger.log((byte) 3, clsName, logText.toString());
    }

    Elem strElem = null; 
    // parent must not be null; getKey makes sure of that before calling here.
    Enumeration eItr = parent.getChildren();
    while (eItr.hasMoreElements()) {
      Elem child = (Elem)eItr.nextElement();
      QName name = child.qName;
      // Children with no qualified name are skipped entirely, so they count neither as a match nor
      // as an unknown element.
      if (name == null) {
        continue;
      }
      if (consts.QNAME_SEC_TOKEN_REF.equals(name)) {//SecurityTokenRef
        // A second SecurityTokenReference is rejected with message 002, even though procSTR has
        // already succeeded on the first one.
        if (strElem != null) {
          String msgId, msg;
          Object[] values;
          msgId = "002";
          values = new Object[]{ parent.qName.getLocalPart(),
              name.getLocalPart(), clsName + ".procKeyInfo()" };
          msg = WSSMessages.getString(msgId, values);
          throw new WSSException(consts.ERROR_INVALID_SECURITY, msg);
        }
        strElem = procSTR(child, consts);
      } else {
        // Any other named child is allowed and only noted in debug logging.
        if (Logger.isDebugLogged()) {
          StringBuffer logText = new StringBuffer();
          logText.append("There is an unknown element ");
          logText.append("\"").append(name).append("\"");
          logText.append(" in the ");
          logText.append("\"").append(parent.qName).append("\"");
          logText.append(" element.");
          Logger.log((byte) 4, clsName, logText.toString());
        }
      }
    }

    // If no SecurityTokenReference was found among the children, the call fails with message 003.
    if (strElem == null) {
      String msgId, msg;
      Object[] values;
      msgId = "003";
      values = new Object[]{ parent.qName.getLocalPart(),
          consts.QNAME_SEC_TOKEN_REF.getLocalPart(), clsName + ".procKeyInfo()" };
      msg = WSSMessages.getString(msgId, values);
      throw new WSSException(consts.ERROR_INVALID_SECURITY, msg);
    }

    if (Logger.isEntryLogged()) {
      StringBuffer logText = new StringBuffer();
      logText.append("< procKeyInfo(Elem, WSSConstants)");
      logText.append(" returns Elem[").append(strElem).append("]");
      Logger.log((byte) 3, clsName, logText.toString());
    }

    return strElem;
  }

  /**
   * Gets the single <code>Reference</code> element under a
   * <code>SecurityTokenReference</code> element.
   *
   * @param parent
   *   The <code>SecurityTokenReference</code> node.
   * @param consts
   *   The <code>WSSConstants</code> object.
   * @return
   *   The retrieved <code>Reference</code> node.
   * @exception WSSException
   *   when no or more than one <code>Reference</code> node is found.
   */
  private static Elem procSTR(Elem parent, WSSConstants consts) throws WSSException {
    if (Logger.isEntryLogged()) {
      StringBuffer logText = new StringBuffer();
      logText.append("> procSTR(");
      QName qname=(parent==null)?null:parent.qName;
      logText.append("Elem target[").append(qname).append("],");
      logText.append("WSSConstants consts)");
      Logger.log((byte) 3, clsName, logText.toString());
    }

    Elem refElem = null; 
    // This is the same scan as procKeyInfo, one level down. Exactly one Reference child must
    // exist: a duplicate fails with 002, absence fails with 003, and other named children are only
    // logged.
    Enumeration eItr = parent.getChildren();
    while (eItr.hasMoreElements()) {
      Elem child = (Elem)eItr.nextElement();
      QName name = child.qName;
      if (name == null) {
        continue;
      }
      if (consts.QNAME_WSS_REFERENCE.equals(name)) {//Reference
        if (refElem != null) {
          String msgId, msg;
          Object[] values;
          msgId = "002";
          values = new Object[]{ parent.qName.getLocalPart(),
              name.getLocalPart(), clsName + ".procSTR()" };
          msg = WSSMessages.getString(msgId, values);
          throw new WSSException(consts.ERROR_INVALID_SECURITY, msg);
        }
        // The Reference element itself is kept and returned, and getKey then hands it to getURI
        // and getValueType.
        refElem = child;
      } else {
        if (Logger.isDebugLogged()) {
          StringBuffer logText = new StringBuffer();
          logText.append("There is an unknown element ");
          logText.append("\"").append(name).append("\"");
          logText.append(" in the ");
          logText.append("\"").append(parent.qName).append("\"");
          logText.append(" element.");
          Logger.log((byte) 4, clsName, logText.toString());
        }
      }
    }

    if (refElem == null) {
      String msgId, msg;
      Object[] values;
      msgId = "003";
      values = new Object[]{ parent.qName.getLocalPart(),
          consts.QNAME_WSS_REFERENCE.getLocalPart(), clsName + ".procSTR()" };
      msg = WSSMessages.getString(msgId, values);
      throw new WSSException(consts.ERROR_INVALID_SECURITY, msg);
    }

    if (Logger.isEntryLogged()) {
      StringBuffer logText = new StringBuffer();
      logText.append("< procSTR(Elem, WSSConstants)");
      logText.append(" returns Elem[").append(refElem).append("]");
      Logger.log((byte) 3, clsName, logText.toString());
    }

    return refElem;
  }

  /**
   * Reads the URI attribute of the Reference element, trims it with WSSUtils.trim and drops one
   * leading '#'. A same-document reference such as "#x1" becomes the bare id "x1", while a value
   * without '#' is only trimmed. A missing attribute fails with message 000.
   */
  private static String getURI(Elem target, WSSConstants consts) throws WSSException {
    if (Logger.isEntryLogged()) {
      StringBuffer logText = new StringBuffer();
      logText.append("> getURI(");
      QName qname=(target==null)?null:target.qName;
      logText.append("Elem target[").append(qname).append("],");
      logText.append("WSSConstants consts)");
      Logger.log((byte) 3, clsName, logText.toString());
    }

    String uri = null;

    Attribute attrNode = target.getAttribute(WSSConstants.ATTR_URI);
    if (attrNode == null) {
      String msgId = "000";
      String msg = WSSMessages.getString(msgId,
          new Object[]{target.qName.getLocalPart(), WSSConstants.ATTR_URI, clsName + ".procSTR()"});
      throw new WSSException(consts.ERROR_INVALID_SECURITY, msg);
    }
    uri = attrNode.value;

    uri = WSSUtils.trim(uri);
    if (uri.startsWith("#")) {
      uri = uri.substring(1);
    }//end if

    if (Logger.isEntryLogged()) {
      StringBuffer logText = new StringBuffer();
      logText.append("< getURI(Elem, WSSConstants)");
      logText.append(" returns String[").append(uri).append("]");
      Logger.log((byte) 3, clsName, logText.toString());
    }

    return uri;
  }

}
