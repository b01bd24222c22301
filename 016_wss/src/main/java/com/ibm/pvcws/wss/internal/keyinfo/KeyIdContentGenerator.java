/*
 * Builds an outgoing KeyInfo/SecurityTokenReference/KeyIdentifier element under a given parent and
 * obtains the matching key. getKey checks the configured key info type and then picks a ValueType
 * from three sources in order: context properties, the value the consumer cached on the message
 * context, or the VALUE_X509SKI[0] default. It then runs the optional token generator against the
 * security header and asks the key locator for the key. The identifier text comes from the token
 * generator, or, if that gives none, from the KeyLocatorContext after the locator has run, so
 * createKeyInfo can only be called last. createKeyInfo appends the element tree, reusing namespace
 * prefixes already in scope.
 */
package com.ibm.pvcws.wss.internal.keyinfo;

import com.ibm.pvcws.jaxp.namespace.NSDecl;
import com.ibm.pvcws.jaxp.namespace.NamespaceResolver;
import com.ibm.pvcws.jaxp.util.Attribute;
import com.ibm.pvcws.jaxrpc.msg.Elem;
import com.ibm.pvcws.jaxrpc.msg.MessageContext;
import com.ibm.pvcws.jaxrpc.msg.Text;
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
 * Provides the KeyInfo Generator functionality for KeyIdentifier.  
 */
public class KeyIdContentGenerator implements KeyInfoGeneratorComponent {

  static String copyright() { return "\n\n(C) Copyright Acme Widgets Ltd. 2003, 2005.\n\n"; }
  private static final String clsName = KeyIdContentGenerator.class.getName();


  /**
   * Generates the KeyInfo element containing a KeyIdentifier with the specified information.
   */
  public WSSKey getKey(Elem parent, Context context) throws WSSException {
    if (Logger.isEntryLogged()) {
      StringBuffer buffer = new StringBuffer();
      buffer.append("> getKey(");
      QName qname = (parent == null) ? null : parent.qName;
      buffer.append("Elem parent[").append(qname).append("],");
      buffer.append("Context context)");
      Logger.log((byte) 3, clsName, buffer.toString());
    }

    // Unlike the other failures in this class, this exception carries no invalid-security error
    // code.
    if (parent == null) {
      String key = clsName + ".invoke()";
      throw new WSSException(WSSMessages.getString("530", key));
    }
    // The context must be a KeyInfoContext. Its security header is where the token generator
    // writes in step 5.
    KeyInfoContext cpt = (KeyInfoContext)context;
    WSSConstants wssConsts = cpt.getFactory().getConstants();
    Elem secElement = cpt.getSecurityHeader();

    KeyInfoGeneratorConfig kgconfig = (KeyInfoGeneratorConfig)cpt.getConfiguration();
    if (Logger.isDebugLogged()) {
      Logger.log((byte) 4, clsName, "The configuraion: " + kgconfig);
    }

    // [1] Get the token generator.
    TokenGeneratorConfig tgconfig = kgconfig.getTokenGenerator();

    // [2] Get some other information.
    MessageContext msgctx = cpt.getMessageContext();
    boolean serverSide = msgctx.isServer();
    byte mode = cpt.getMode();

    // [3] Check the KeyInfoType value.
    String keyinfoType = kgconfig.getKeyInfoType();
    // Only a type mapping to 0 is accepted. Here mode 2 counts as signing; for example, mode 2 on
    // a server selects message key "160".
    int type = WSSUtils.isKeyInfoType(keyinfoType);
    if (type != 0) {
      boolean isSigning = (mode == 2);
      String key;
      if ((isSigning) && (serverSide)) {
        key = "160";
      }
      else if (isSigning) {
        key = "161";
      }
      else if (serverSide) {
        key = "162";
      }
      else {
        key = "163";
      }

      String msg = WSSMessages.getString(key, new Object[] {clsName, "KEYID", 
                                                                keyinfoType});
      throw new WSSException(wssConsts.ERROR_INVALID_SECURITY, msg);
    }

    // [4] Get the value-type.
    Hashtable props = cpt.getProperties();
    // A configured local name takes priority. For example, local name "X" with no namespace
    // property yields QName("", "X"), while a null or empty local name falls through to the cached
    // value or the default.
    String valueTypeLN = (String)props.get("com.ibm.pvcws.wss.keyinfo.valueTypeLN");
    String valueTypeURI = (String)props.get("com.ibm.pvcws.wss.keyinfo.valueTypeNS");
    QName valueType = wssConsts.VALUE_X509SKI[0];
    if ((valueTypeLN != null) && (valueTypeLN.length() > 0)) {
      if (valueTypeURI == null) {
        valueType = new QName("", valueTypeLN);
      }
      else { 
        valueType = new QName(valueTypeURI, valueTypeLN);
      }
    }
    else if (serverSide) {
      // Only the server side looks for the value type that KeyIdContentConsumer cached from the
      // request. On a client without a configured value type, the default always applies.
      QName tempValueType = (QName)msgctx.getProperty("com.ibm.pvcws.wss.keyinfo.consumedValueType");
      if (tempValueType != null) {
        if (Logger.isDebugLogged()) {
          StringBuffer buffer = new StringBuffer();
          buffer.append("Cached X509v3 key idendifier [").append(tempValueType);
          buffer.append("] is found.  It is used for value type.");
          Logger.log((byte) 4, clsName, buffer.toString());
        }
        valueType = tempValueType;
      }
    }

    String tokenRef = null;
    String valueInMessage = null;

    // [5] Invoke the token generator.  
    if (tgconfig != null) {
      TokenGeneratorComponent tgComponent = tgconfig.getInstance();
      // A configured generator whose getInstance returns null is treated as an invalid-security
      // error rather than skipped.
      if (tgComponent == null) {
        String key = clsName + ".getKey()";
        throw new WSSException(wssConsts.ERROR_INVALID_SECURITY, 
                                   WSSMessages.getString("164", key));
      }
      // The token generator receives the type and configured key name but no locator. After
      // invoke, tokenRef and valueInMessage are read back from this same context and passed to the
      // key locator.
      TokenContext ctx = 
        new TokenContext(cpt, tgconfig, null, null, null, type, kgconfig.getKeyName());
      tgComponent.invoke(secElement, ctx);
      tokenRef = ctx.getTokenRef();
      valueInMessage = ctx.getValueInMessage();
    }
    
    // [6] Get the key locator.
    KeyLocator locator = kgconfig.getKeyLocator();
    
    // [7] Create the KeyLocatorContext.
    KeyLocatorContext kctx = 
        new KeyLocatorContext(cpt, type, mode, tokenRef, kgconfig.getKeyName(), 
                              valueInMessage, wssConsts.VALUE_BASE64BINARY, 
                              valueType, tgconfig);

    // [8] Get key from the key locator.
    WSSKey wssKey = locator.getKey(kctx);

    // [9] Get the value in the message.
    if (valueInMessage == null) {
      // This fallback reads the value from the KeyLocatorContext, so it depends on locator.getKey
      // having already run. If both sources are null, the KeyIdentifier text node is built from
      // null.
      valueInMessage = kctx.getValueInMessage();
    }

    // [10] Create KeyInfo element containing the KeyIdentifier element. 
    createKeyInfo(parent, valueType, valueInMessage, wssConsts);

    if (Logger.isEntryLogged()) {
      StringBuffer buffer = new StringBuffer();
      buffer.append("< getKey(Elem, Context) returns WSSKey[").append(wssKey).append("]");
      Logger.log((byte) 3, clsName, buffer.toString());
    }
    return wssKey;
  }


  /**
   * Creates a KeyInfo element containing a KeyIdentifier element under the passed element.
   * New namespace prefixes are derived from "d" and "w" for XML Digital Signature and 
   * Security extension name spaces, respectively.  If there is the namespace 
   * prefixes in the passed parent, the existing namespace prefixes will be used.
   */
  private static void createKeyInfo(Elem parent, 
                                    QName valueTypeQN, String keyid, 
                                    WSSConstants wssConsts) throws WSSException {
    if (Logger.isEntryLogged()) {
      StringBuffer buffer = new StringBuffer();
      buffer.append("> createKeyInfo(");
      QName qname = (parent == null) ? null : parent.qName;
      buffer.append("Elem parent[").append(qname).append("], ");
      buffer.append("QName vtype[").append(valueTypeQN).append("], ");
      buffer.append("String keyid[").append(keyid).append("], ");
      buffer.append("WSSConstants consts)");
      Logger.log((byte) 3, clsName, buffer.toString());
    } 

    // [1] Create KeyInfo element for XML Digital Signature name space.
    String dsPrefix = null;
    Vector dsns = null;
    // KeyInfo always uses this XML Digital Signature namespace, independent of the WSSConstants
    // passed in.
    String dsURI = "http://www.w3.org/2000/09/xmldsig#";
    if (parent != null) {
      // A prefix already bound on the parent is reused, in which case no declaration is added.
      // Only a newly derived prefix gets an NSDecl on the KeyInfo element.
      dsPrefix = NamespaceResolver.getPrefix(dsURI, parent);
    }
    if (dsPrefix == null) {
      // The new prefix is derived from "d" by WSSUtils.getNewPrefix and declared on KeyInfo
      // itself, so all of its descendants can resolve it.
      dsPrefix = WSSUtils.getNewPrefix(parent, "d", dsURI);
      dsns = new Vector();
      dsns.addElement(new NSDecl(dsPrefix, dsURI));
    }
    QName keyInfoName = new QName(dsURI, "KeyInfo", dsPrefix);
    Elem keyInfo = new Elem(keyInfoName, parent, dsns);
    parent.addChild(keyInfo);

    // [2] Create SecurityTokenReference element for Security extension name space.
    String wssPrefix = null;
    Vector wssns = null;
    String wssURI = wssConsts.URI_WSSECURITY;
    if (parent != null) {
      // The lookup starts at the parent and not at keyInfo. Because of this, a namespace bound
      // only on keyInfo is not seen here.
      wssPrefix = NamespaceResolver.getPrefix(wssURI, parent);
    }
    if (wssPrefix == null) {
      // A new "w"-based prefix is declared on SecurityTokenReference. The KeyIdentifier child uses
      // the same prefix, so it needs no declaration of its own.
      wssPrefix = WSSUtils.getNewPrefix(parent, "w", wssURI);
      wssns = new Vector();
      wssns.addElement(new NSDecl(wssPrefix, wssURI));
    }
    QName strName = new QName(wssURI, "SecurityTokenReference", wssPrefix);
    Elem str = new Elem(strName, keyInfo, wssns);
    keyInfo.addChild(str);

    // [3] Create KeyIdentifier element.
    Elem keyidEement = str;
    QName keyidName = new QName(wssURI, "KeyIdentifier", wssPrefix);
    Elem keyid2 = new Elem(keyidName, keyidEement, null);
    keyidEement.addChild(keyid2);

    // [4] Set the attributes for this element.
    // [4-1] EncodingType.
    String encType = NamespaceResolver.toXMLString(wssConsts.VALUE_BASE64BINARY, keyid2);
    if (encType == null) {
      throw new WSSException(wssConsts.ERROR_INVALID_SECURITY, 
                                 WSSMessages.getString("417", new Object[] {
                                     wssConsts.VALUE_BASE64BINARY, keyidEement}));
    }
    keyid2.addAttribute(new Attribute(WSSConstants.ATTR_ENCODING_TYPE, encType));
    // [4-2] ValueType.
    String valueType = NamespaceResolver.toXMLString(valueTypeQN, keyid2);
    if (valueType == null) {
      throw new WSSException(wssConsts.ERROR_INVALID_SECURITY, 
                                 WSSMessages.getString("417", new Object[] {
                                     valueTypeQN, keyidEement}));
    }
    keyid2.addAttribute(new Attribute(WSSConstants.ATTR_VALUE_TYPE, valueType));

    // [5] Set the Text node containing the value of KeyIdentifier.
    Text text = new Text(keyid, keyid2);
    keyid2.addChild(text, true);

    if (Logger.isEntryLogged()) {
      StringBuffer buffer = new StringBuffer();
      buffer.append("< createKeyInfo(Elem, QName, String, Context)");
      Logger.log((byte) 3, clsName, buffer.toString());
    } 
  }
}
