/*
 * Resolves the key referenced by an incoming KeyInfo element that carries a SecurityTokenReference
 * with a KeyIdentifier. getKey first rejects any configured key info type that
 * WSSUtils.isKeyInfoType does not map to 0. procKeyInfo then finds the one SecurityTokenReference
 * child, procSTR finds its one KeyIdentifier child, and getKeyIdentifier reads that child's
 * trimmed text. The text becomes the result's pool id and, together with the ValueType and
 * EncodingType attributes, goes into a KeyLocatorContext. The optional token consumer receives
 * that context before the configured key locator returns the key. On a WAS 6.0 server, the value
 * type is also stored on the message context, where KeyIdContentGenerator reads it back when
 * building the response.
 */
package com.ibm.pvcws.wss.internal.keyinfo;

import com.ibm.pvcws.jaxrpc.msg.Elem;
import com.ibm.pvcws.jaxrpc.msg.MessageContext;
import com.ibm.pvcws.wss.internal.KeyInfoConsumerComponent;
import com.ibm.pvcws.wss.internal.KeyLocator;
import com.ibm.pvcws.wss.internal.ObjectPool;
import com.ibm.pvcws.wss.internal.TokenConsumerComponent;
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
import com.ibm.pvcws.wss.internal.util.WSSFactory;
import com.ibm.pvcws.wss.internal.util.WSSKey;
import com.ibm.pvcws.wss.internal.util.WSSUtils;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.xml.namespace.QName;

/**
 * Provides the KeyInfo Consumer functionality for KeyIdentifier.  
 */
public class KeyIdContentConsumer implements KeyInfoConsumerComponent {

  static String copyright() { return "\n\n(C) Copyright Acme Widgets Ltd. 2003, 2005.\n\n"; }
  /**
   * Used as the log source and as the location text inside every error message thrown by this
   * class.
   */
  private static final String clsName = KeyIdContentConsumer.class.getName();


  /**
   * Returns a WSSKey object of the key specified in the KeyInfo element.
   */
  public WSSKey getKey(Elem target, Context context) throws WSSException {
    if (Logger.isEntryLogged()) {
      StringBuffer buffer = new StringBuffer();
      buffer.append("> getKey(");
      QName qname = (target == null) ? null : target.qName;
      buffer.append("Elem target[").append(qname).append("],");
      buffer.append("Context context)");
      Logger.log((byte) 3, clsName, buffer.toString());
    }
    // The context must be a KeyInfoContext; any other Context type fails with a ClassCastException
    // before the null check on target runs.
    KeyInfoContext cpt = (KeyInfoContext)context;
    WSSFactory wssFacotry = cpt.getFactory();
    WSSConstants wssConsts = wssFacotry.getConstants();

    // A missing KeyInfo element is reported as an invalid-security WSSException rather than a
    // NullPointerException from procKeyInfo.
    if (target == null) {
      String msg = WSSMessages.getString("504", clsName + ".invoke");
      throw new WSSException(wssConsts.ERROR_INVALID_SECURITY, msg);
    }
    KeyInfoConsumerConfig kcconfig = (KeyInfoConsumerConfig)cpt.getConfiguration();
    if (Logger.isDebugLogged()) {
      Logger.log((byte) 4, clsName, "The configuraion: " + kcconfig);
    }

    MessageContext msgctx = cpt.getMessageContext();
    ObjectPool opool = cpt.getObjectPool();
    boolean serverSide = msgctx.isServer();
    // This flag decides how the ValueType attribute is read in step 5 and whether that value is
    // cached for the response in step 6.
    boolean isWas60 = ("WAS 6.0" == wssFacotry.getServerType());
    byte mode = cpt.getMode();
    // The result is pooled before any parsing, and its pool id is set only once the KeyIdentifier
    // text is known in step 4.
    KeyInfoResult result = new KeyInfoResult(kcconfig);
    opool.add(result);

    // [1] Check the KeyInfoType value.
    String keyinfoType = kcconfig.getKeyInfoType();
    // Only a type that maps to 0 may continue. Any other type throws, with the message key picked
    // from signing mode and side; for example, mode 3 on a client selects "151".
    int type = WSSUtils.isKeyInfoType(keyinfoType);
    if (type != 0) {
      // In this consumer, mode 3 counts as signing, whereas KeyIdContentGenerator treats mode 2 as
      // signing.
      boolean isSigning = (mode == 3);
      String key;
      if ((isSigning) && (serverSide)) {
        key = "150";
      }
      else if (isSigning) {
        key = "151";
      }
      else if (serverSide) {
        key = "152";
      }
      else {
        key = "153";
      }

      String msg = WSSMessages.getString(key, new Object[] {clsName, "KEYID", 
                                                                keyinfoType});
      throw new WSSException(wssConsts.ERROR_INVALID_SECURITY, msg);
    }

    // [2] Process the SecurityToken child.
    Elem str = procKeyInfo(target, wssConsts);

    // [3] Get the value of KeyIdentifier.
    String keyidContent = getKeyIdentifier(str);
   
    // [4] Set the value of KeyIdentifier as the pool-id.
    result.setPoolId(keyidContent);

    // [5] Get KeyInfo/SecurityTokenReference/KeyIdentifier/@ValueType and
    // @EncodingType attributes.
    QName valueType = WSSUtils.getValueType(str, isWas60, wssConsts);
    QName encodingType = WSSUtils.getEncodingType(str, false, wssConsts);

    // [6] Cache the value for WAS 6.0 server-side scenario.
    if ((isWas60) && (serverSide)) {
      if (Logger.isDebugLogged()) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("The ").append(valueType);
        buffer.append(" key idendifier is found.  ");
        buffer.append("It is cached in order to use it for response generator.");
        Logger.log((byte) 4, clsName, buffer.toString());
      }
      // KeyIdContentGenerator reads this exact property name on the server side when no value type
      // is configured, so the response reuses the value type the request carried.
      msgctx.setProperty("com.ibm.pvcws.wss.keyinfo.consumedValueType", valueType);
    }

    // [7] Get the key locator.
    KeyLocator locator = kcconfig.getKeyLocator();
    
    // [8] Get the token consumer.
    TokenConsumerConfig tconfig = kcconfig.getTokenConsumer();

    // [9] Create the KeyLocatorContext.
    KeyLocatorContext kctx = 
        new KeyLocatorContext(cpt, type, mode, keyidContent, null, keyidContent, 
                              encodingType, valueType, tconfig);

    // [10] Invoke the token consumer.
    if (tconfig != null) {
      // The token consumer runs before the key locator and receives the same KeyLocatorContext
      // instance the locator is given in step 11. It is called with a null element, so it works
      // only from the context.
      TokenConsumerComponent tcomponent = tconfig.getInstance();
      TokenContext tctx = 
        new TokenContext(cpt, tconfig, locator, kctx, keyidContent, type, null);
      tcomponent.invoke(null, tctx);
    }

    // [11] Get key from the key locator.
    WSSKey wssKey = locator.getKey(kctx);

    // [12] Clean-up the properties used only the key-locator.
    Hashtable kprops = kctx.getProperties();
    // Deletes the entry stored under the locator's class in the key locator context's properties.
    // This must follow locator.getKey, which is the step that uses that entry.
    kprops.remove(locator.getClass());

    if (Logger.isEntryLogged()) {
      StringBuffer buffer = new StringBuffer();
      buffer.append("< getKey(Elem, Context) returns WSSKey[").append(wssKey).append("]");
      Logger.log((byte) 3, clsName, buffer.toString());
    }
    return wssKey;
  }


  /**
   * Process the child element of the passed KeyInfo element,
   * and return the SecurityTokenReference element.
   */
  private static Elem procKeyInfo(Elem keyInfo, WSSConstants wssConsts) throws WSSException {
    if (Logger.isEntryLogged()) {
      StringBuffer buffer = new StringBuffer();
      buffer.append("> procKeyInfo(");
      QName qname = (keyInfo == null) ? null : keyInfo.qName;
      buffer.append("Elem target[").append(qname).append("],");
      buffer.append("WSSConstants consts)");
      Logger.log((byte) 3, clsName, buffer.toString());
    }

    Elem str = null;
    // Children whose qName is null are skipped, and elements with any other name are only logged
    // in debug mode. As a result, only SecurityTokenReference children affect the outcome.
    for (Enumeration e = keyInfo.getChildren();
         e.hasMoreElements();) {
      Elem child = (Elem) e.nextElement();
      QName childName = child.qName;
      if (childName == null) {
        continue;
      }
      else if (wssConsts.QNAME_SEC_TOKEN_REF.equals(childName)) {
        // Exactly one SecurityTokenReference is allowed. The first is descended into at once
        // through procSTR, and a second one throws, even if the first was valid.
        if (str == null) {
          str = procSTR(child, wssConsts);
        }
        else {
          Object[] fill = new Object[]{keyInfo.qName.getLocalPart(), 
                                           childName.getLocalPart(), clsName + ".procKeyInfo()"};
          String msg = WSSMessages.getString("002", fill);
          throw new WSSException(wssConsts.ERROR_INVALID_SECURITY, msg);
        }
      }
      else {
        if (Logger.isDebugLogged()) {
          StringBuffer buffer = new StringBuffer();
          buffer.append("There is an unknown element \"").append(childName);
          buffer.append("\" in the \"").append(keyInfo.qName).append("\" element.");
          Logger.log((byte) 4, clsName, buffer.toString());
        }
      }
    }
    // A KeyInfo element with no SecurityTokenReference child fails here. After this check, the
    // returned element is never null.
    if (str == null) {
      Object[] fill = new Object[]{keyInfo.qName.getLocalPart(), 
                                       wssConsts.QNAME_SEC_TOKEN_REF.getLocalPart(), 
                                       clsName + ".procKeyInfo()"};
      String msg = WSSMessages.getString("003", fill);
      throw new WSSException(wssConsts.ERROR_INVALID_SECURITY, msg);
    }
    if (Logger.isEntryLogged()) {
      QName qname = (str == null) ? null : str.qName;
      StringBuffer buffer = new StringBuffer();
      buffer.append("< procKeyInfo(Elem, WSSConstants) returns Elem[").append(qname).append("]");
      Logger.log((byte) 3, clsName, buffer.toString());
    }
    return str;
  }


  /**
   * Process the child element of the passed SecurityTokenReference element,
   * and return the KeyIdentifier element.
   */
  private static Elem procSTR(Elem str,  WSSConstants wssConsts) throws WSSException {
    if (Logger.isEntryLogged()) {
      StringBuffer buffer = new StringBuffer();
      buffer.append("> procSTR(");
      QName qname = (str == null) ? null : str.qName;
      buffer.append("Elem target[").append(qname).append("],");
      buffer.append("WSSConstants consts)");
      Logger.log((byte) 3, clsName, buffer.toString());
    }

    Elem keyid = null;
    // The scan mirrors procKeyInfo: null-named children are skipped and foreign elements are only
    // logged. Here the element kept is the KeyIdentifier itself, which is not processed further.
    for (Enumeration e = str.getChildren();
         e.hasMoreElements();) {
      Elem child = (Elem) e.nextElement();
      QName childName = child.qName;
      if (childName == null) {
        continue;
      }
      else if (wssConsts.QNAME_KEY_IDENTIFIER.equals(childName)) {
        // A second KeyIdentifier throws. For example, a SecurityTokenReference holding two
        // KeyIdentifier children fails on the second.
        if (keyid == null) {
          keyid = child;
        }
        else {
          Object[] fill = new Object[]{str.qName.getLocalPart(), 
                                           childName.getLocalPart(), clsName + ".procSTR()"};
          String msg = WSSMessages.getString("002", fill);
          throw new WSSException(wssConsts.ERROR_INVALID_SECURITY, msg);
        }
      }
      else {
        if (Logger.isDebugLogged()) {
          StringBuffer buffer = new StringBuffer();
          buffer.append("There is an unknown element \"").append(childName);
          buffer.append("\" in the \"").append(str.qName).append("\" element.");
          Logger.log((byte) 4, clsName, buffer.toString());
        }
      }
    }
    // A SecurityTokenReference without a KeyIdentifier fails here, so getKey always receives a
    // non-null element.
    if (keyid == null) {
      Object[] fill = new Object[]{str.qName.getLocalPart(),
                                       wssConsts.QNAME_KEY_IDENTIFIER.getLocalPart(),
                                       clsName + ".procSTR()"};
      String msg = WSSMessages.getString("003", fill);
      throw new WSSException(wssConsts.ERROR_INVALID_SECURITY, msg);
    }
    if (Logger.isEntryLogged()) {
      QName qname = (keyid == null) ? null : keyid.qName;
      StringBuffer buffer = new StringBuffer();
      buffer.append("< procSTR(Elem, WSSConstants) returns Elem[").append(qname).append("]");
      Logger.log((byte) 3, clsName, buffer.toString());
    }
    return keyid;
  }


  /**
   * Returns the trimmed string value of the passed KeyIdentifier.
   */
  private static String getKeyIdentifier(Elem keyid) throws WSSException {
    if (Logger.isEntryLogged()) {
      StringBuffer buffer = new StringBuffer();
      buffer.append("> getKeyIdentifier(");
      QName qname = (keyid == null) ? null : keyid.qName;
      buffer.append("Elem target[").append(qname).append("])");
      Logger.log((byte) 3, clsName, buffer.toString());
    }
    // The trimmed text serves both as the result's pool id and as the identifier value handed to
    // the key locator and token consumer.
    String keyidString = WSSUtils.getTextValue(keyid);
    String value = WSSUtils.trim(keyidString);
    if (Logger.isEntryLogged()) {
      StringBuffer buffer = new StringBuffer();
      buffer.append("< getKeyIdentifier(Elem) returns String[").append(value).append("]");
      Logger.log((byte) 3, clsName, buffer.toString());
    }
    return value;
  }
}
