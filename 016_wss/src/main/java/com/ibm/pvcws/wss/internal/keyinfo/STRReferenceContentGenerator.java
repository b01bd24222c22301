/*
 * Gets a key for an outgoing message and appends a KeyInfo, SecurityTokenReference and Reference
 * chain that points at its token. getKey checks the key info type and works out the value type
 * from context properties. It can run a token generator against the security header to learn the
 * token's id, then asks the KeyLocator for the key. createKeyInfo then builds the reference under
 * the given parent. The URI written is the token generator's value in the message or, when that is
 * null, the token reference held in the key locator context after lookup.
 */
package com.ibm.pvcws.wss.internal.keyinfo;

import com.ibm.pvcws.jaxp.namespace.NSDecl;
import com.ibm.pvcws.jaxp.namespace.NamespaceResolver;
import com.ibm.pvcws.jaxp.util.Attribute;
import com.ibm.pvcws.jaxrpc.msg.Elem;
import com.ibm.pvcws.jaxrpc.msg.MessageContext;
import com.ibm.pvcws.wss.internal.KeyInfoGeneratorComponent;
import com.ibm.pvcws.wss.internal.KeyLocator;
import com.ibm.pvcws.wss.internal.TokenGeneratorComponent;
import com.ibm.pvcws.wss.internal.WSSConstants;
import com.ibm.pvcws.wss.internal.WSSException;
import com.ibm.pvcws.wss.internal.config.KeyInfoGeneratorConfig;
import com.ibm.pvcws.wss.internal.config.TokenGeneratorConfig;
import com.ibm.pvcws.wss.internal.context.Context;
import com.ibm.pvcws.wss.internal.context.KeyInfoContext;
import com.ibm.pvcws.wss.internal.context.KeyLocatorContext;
import com.ibm.pvcws.wss.internal.context.TokenContext;
import com.ibm.pvcws.wss.internal.resource.WSSMessages;
import com.ibm.pvcws.wss.internal.util.Logger;
import com.ibm.pvcws.wss.internal.util.WSSKey;
import com.ibm.pvcws.wss.internal.util.WSSUtils;

import java.util.Hashtable;
import java.util.Vector;

import javax.xml.namespace.QName;

/**
 * <code>KeyInfoGeneratorComponent</code> for <code>Reference</code> based STR.
 * 
 * 
 */
public class STRReferenceContentGenerator implements KeyInfoGeneratorComponent {
  
  static String copyright() {
      return
          "\n\n" +
          "(C) Copyright Example Corp. 2003, 2005." +
          "\n\n";
  }

  private static final String clsName = STRReferenceContentGenerator.class.getName();


  /**
   * Gets the <code>WSSKey</code> and appends a <code>KeyInfo</code> element
   * referencing its token.
   *
   * @param prt
   *   The parent node to which the generated element should be attached.
   * @param cxt
   *   The KeyInfoContext object for the current operation.
   * @return
   *   The appropriate <code>WSSKey</code>
   */
  public WSSKey getKey(Elem prt, Context cxt) throws WSSException {

    if (Logger.isEntryLogged()) {
      StringBuffer logText = new StringBuffer();
      logText.append("> getKey(");
      QName qname=prt==null?null:prt.qName;
      logText.append("Elem parent[").append(qname).append("],");
      logText.append("Context context)");
      Logger.log((byte) 3, clsName, logText.toString());
    }

    // A null parent fails with message 530; unlike the other errors in this class, this exception
    // carries no error code.
    if (prt == null) {
      String msg;
      msg = WSSMessages.getString("530", clsName + ".invoke()");
      throw new WSSException(msg);
    }

    KeyInfoContext kiCxt = (KeyInfoContext)cxt;
    WSSConstants consts = kiCxt.getFactory().getConstants();
    // The security header is the element handed to the token generator; prt only receives the new
    // KeyInfo.
    Elem target = kiCxt.getSecurityHeader();

    KeyInfoGeneratorConfig kiGenConfig =
      (KeyInfoGeneratorConfig)kiCxt.getConfiguration();
    if (Logger.isDebugLogged()) {
      Logger.log((byte) 4, clsName, "The configuraion: " + kiGenConfig);
    }
    MessageContext msgCxt = kiCxt.getMessageContext();
    byte mode = kiCxt.getMode();

    // checks that the configured key info type is STRREF
    String kiType = kiGenConfig.getKeyInfoType();
    int kit = WSSUtils.isKeyInfoType(kiType);
    // Mirrors the consumer's check, but here mode 2 sets isGen and the ids run from 160 to 163 in
    // the same order: both flags, generator only, server only, neither.
    if (kit != 2) {
      boolean isGen = (mode == 2);
      boolean isCons = msgCxt.isServer();
      String msgId, msg;
      if (isGen && isCons) {
       msgId = "160";
      } else if (isGen) {
       msgId = "161";
      } else if (isCons) {
       msgId = "162";
      } else {
       msgId = "163";
      }
      msg = WSSMessages.getString(msgId, new Object[]{clsName, "STRREF", kiType});
      throw new WSSException(consts.ERROR_INVALID_SECURITY, msg);
    }

    // gets the value type
    Hashtable props = kiCxt.getProperties();
    String name = (String)props.get("com.ibm.pvcws.wss.keyinfo.valueTypeLN");
    String ns = (String)props.get("com.ibm.pvcws.wss.keyinfo.valueTypeNS");

    QName valueType = consts.VALUE_X509V3;//the default
    // Example: valueTypeLN "X" with no NS gives QName("", "X"), and with NS n it gives QName(n,
    // "X"). An empty or absent local name keeps the X509v3 default even when a namespace is set.
    if (name != null && name.length() > 0) {
      if (ns == null) {
        valueType = new QName("", name);
      } else {
        valueType = new QName(ns, name);
      }
    }

    String tokenRef = null;
    String generalId = null;
    TokenGeneratorConfig tokenConfig = kiGenConfig.getTokenGenerator();
    // Without a token generator, tokenRef and generalId stay null, so the reference URI has to
    // come from the key locator context.
    if (tokenConfig != null) {
      TokenGeneratorComponent tokenComp = tokenConfig.getInstance();
      // If the configuration's getInstance returns null, the call fails with message 164 before
      // invoke is reached.
      if (tokenComp == null) {
        String msg = WSSMessages.getString("164", clsName + ".getKey()");
        throw new WSSException(consts.ERROR_INVALID_SECURITY, msg);
      }
      // The token context gets the configured key name, which the locator context below also
      // receives.
      TokenContext tokenCxt = new TokenContext(kiCxt, tokenConfig, null, null, null, kit, kiGenConfig.getKeyName());
      tokenComp.invoke(target, tokenCxt);
  
      // Both values are read back from the token context after invoke, so they reflect what the
      // generator recorded there.
      tokenRef = tokenCxt.getTokenRef();
      generalId = tokenCxt.getValueInMessage();
    }
    
    KeyLocator keyLocator = kiGenConfig.getKeyLocator();
    // tokenRef is null here when no token generator ran; the key name, the VALUE_BASE64BINARY
    // constant and the value type are passed with it.
    KeyLocatorContext klcxt = new KeyLocatorContext(kiCxt, kit, mode, tokenRef,
    		kiGenConfig.getKeyName(), null, consts.VALUE_BASE64BINARY, valueType,
    		tokenConfig);
    WSSKey key = keyLocator.getKey(klcxt);

    // Fallback: the locator context's token reference is read only after getKey has run on it.
    if (generalId == null) {
    	generalId = klcxt.getTokenRef();
    }

    // The KeyInfo is built only after the key lookup succeeds; a failing lookup throws before
    // anything is added under prt.
    createKeyInfo(prt, valueType, generalId, consts);

    if (Logger.isEntryLogged()) {
      StringBuffer logText = new StringBuffer();
      logText.append("< getKey(Elem, Context)");
      logText.append(" returns WSSKey[").append(key).append("]");
      Logger.log((byte) 3, clsName, logText.toString());
    }

    return key;
  }

  /**
   * Creates a <code>KeyInfo</code> element holding a <code>SecurityTokenReference</code>
   * with a <code>Reference</code> to the token.
   *
   * @param parent
   *   The parent element to which the <code>KeyInfo</code> should be appended.
   * @param valueType
   *   The value type of the referenced token.
   * @param generalId
   *   The URI of the referenced token.
   * @param consts
   *   The <code>WSSConstants</code> object.
   */
  private static void createKeyInfo(Elem parent, QName valueType,
		  String generalId, WSSConstants consts)
    throws WSSException {

    if (Logger.isEntryLogged()) {
      StringBuffer logText = new StringBuffer();
      logText.append("> createKeyInfo(");
      QName qname=parent==null?null:parent.qName;
      logText.append("Elem parent[").append(qname).append("], ");
      logText.append("String ref[").append(generalId).append("], ");
      logText.append("WSSConstants consts)");
      Logger.log((byte) 3, clsName, logText.toString());
    }

    Elem creElem = null; 

    String prefix;
    Vector nsDecls = null;
    String ns = "http://www.w3.org/2000/09/xmldsig#";
    prefix = null;
    // An in-scope prefix for the signature namespace is reused. Otherwise a fresh prefix based on
    // "d" is made and declared on the new KeyInfo element.
    if (parent != null) {
      prefix = NamespaceResolver.getPrefix(ns, parent);
    }
    if (prefix == null) {
      prefix = WSSUtils.getNewPrefix(parent, "d", ns);
      nsDecls = new Vector();
      nsDecls.addElement(new NSDecl(prefix, ns));
    }
    creElem = new Elem(
        new QName(ns, "KeyInfo", prefix),
        parent, nsDecls);
    parent.addChild(creElem);

    Elem strElem = null; 
    nsDecls = null;
    // The WS-Security prefix is resolved against parent, not against the new KeyInfo. When none is
    // found, a fresh prefix based on "w" is declared on the SecurityTokenReference.
    ns = consts.URI_WSSECURITY;
    prefix = null;
    if (parent != null) {
      prefix = NamespaceResolver.getPrefix(ns, parent);
    }
    if (prefix == null) {
      prefix = WSSUtils.getNewPrefix(parent, "w", ns);
      nsDecls = new Vector();
      nsDecls.addElement(new NSDecl(prefix, ns));
    }
    strElem = new Elem(
    		new QName(ns, "SecurityTokenReference", prefix),
    		creElem, nsDecls);
    creElem.addChild(strElem);

    creElem = strElem; 
    // The Reference element reuses that prefix and declares no namespaces of its own, relying on
    // the declaration in scope from SecurityTokenReference or above.
    Elem refElem = new Elem(
      new QName(ns, "Reference", prefix),
      creElem, null);
    creElem.addChild(refElem);

    refElem.addAttribute(new Attribute(WSSConstants.ATTR_URI, generalId));

    // The value type is written as a prefixed string resolved at the Reference element. When
    // toXMLString returns null, the call fails with message 417 after the three elements are
    // already attached under parent.
    String valueTypeStr = NamespaceResolver.toXMLString(valueType, refElem);
    if (valueTypeStr == null) {
      String msgId = "417";
      String msg = WSSMessages.getString(msgId, new Object[]{valueType, creElem});
      throw new WSSException(consts.ERROR_INVALID_SECURITY, msg);
    } else {
      refElem.addAttribute(new Attribute(WSSConstants.ATTR_VALUE_TYPE, valueTypeStr));
    }

    if (Logger.isEntryLogged()) {
      StringBuffer logText = new StringBuffer();
      logText.append("< createKeyInfo(Elem, QName, String, Context)");

      Logger.log((byte) 3, clsName, logText.toString());
    }
  }
}
