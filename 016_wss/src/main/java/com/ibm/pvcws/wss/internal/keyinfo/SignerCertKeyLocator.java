/*
 * Supplies the encryption key for a server's response, taken from the certificate that came with
 * the request. getKey first checks that the message context is on the server side and is not a
 * request, then accepts only mode 0 and passes the work to getEncryptingKey. That method reads the
 * certificate stored as a message-context property, turns it into a key through KeyStoreSupport,
 * and builds a token reference string from the context's key-info type. When
 * KeyStoreKeyLocator.getToken finds no pooled token for that reference, types 0 and 1 hand the
 * reference to the context and type 2 fails.
 */
package com.ibm.pvcws.wss.internal.keyinfo;

import com.ibm.pvcws.jaxrpc.msg.MessageContext;
import com.ibm.pvcws.wss.internal.KeyLocator;
import com.ibm.pvcws.wss.internal.ObjectPool;
import com.ibm.pvcws.wss.internal.WSSConstants;
import com.ibm.pvcws.wss.internal.WSSException;
import com.ibm.pvcws.wss.internal.config.KeyLocatorConfig;
import com.ibm.pvcws.wss.internal.context.Context;
import com.ibm.pvcws.wss.internal.context.KeyLocatorContext;
import com.ibm.pvcws.wss.internal.resource.WSSMessages;
import com.ibm.pvcws.wss.internal.util.KeyStoreSupport;
import com.ibm.pvcws.wss.internal.util.Logger;
import com.ibm.pvcws.wss.internal.util.WSSKey;
import com.ibm.pvcws.wss.internal.util.WSSUtils;
import com.ibm.pvcws.wss.internal.util.X509Data;

import java.security.cert.X509Certificate;

/**
 * Locates the signer's certificate to retrieve key material.
 * 
 */
public class SignerCertKeyLocator implements KeyLocator {

   /**
    * Class name used as the logging source and as an argument in the error messages.
    */
   private static final String clsName = SignerCertKeyLocator.class.getName();
   private static final int ITSHA1_OCTETS = 20; // sha-1 digest length
   private static final int IT60SHA1_OCTETS = 8;
   private static final String OID_KEYIDENTIFIER = "2.5.29.14";
   private static final byte BER_SEQUENCE = 0x30;
   private static final byte BER_BITSTRING = 0x03;


   /**
    * @see com.ibm.pvcws.wss.internal.KeyLocator#init(KeyLocatorConfig, WSSConstants)
    */
   public void init(KeyLocatorConfig cfg, WSSConstants consts)
      throws WSSException {
      // Nothing is configured here: init only traces entry and exit, ignores both arguments and
      // keeps no state.
      if ( Logger.isEntryLogged() ) {
         StringBuffer sbuf = new StringBuffer("> init(");
         sbuf.append("KeyLocatorConfig config[").append(cfg).append("], ");
         sbuf.append("WSSConstants consts)");
         Logger.log((byte) 3, clsName, sbuf.toString());
      }

      if ( Logger.isEntryLogged() ) {
         Logger.log((byte) 3, clsName, "< init(KeyLocatorConfig, WSSConstants)");
      }
   }

   /**
    * @see com.ibm.pvcws.wss.internal.KeyLocator#getKey(Context)
    */
   public WSSKey getKey(Context context)
      throws WSSException {
      if ( Logger.isEntryLogged() ) {
         Logger.log((byte) 3, clsName,
            "> getKey(Context context)");
      }

      // The cast assumes callers pass a KeyLocatorContext; any other Context raises
      // ClassCastException before the checks below run.
      KeyLocatorContext kcontext = (KeyLocatorContext)context;

      WSSConstants consts = kcontext.getFactory().getConstants();
      MessageContext mcontext = context.getMessageContext();

      boolean isServer = mcontext.isServer();
      boolean isRequest = mcontext.isRequest();
      byte mode = kcontext.getMode();
      // Together these two guards limit this locator to the server's outgoing response. A client
      // context is rejected even if it is a response, and the request check runs second.
      if ( !isServer ) {
         String errReason =
            WSSMessages.getString("134", clsName);
         throw new WSSException(consts.ERROR_INVALID_SECURITY, errReason);
      }
      
      if ( isRequest ) {
         String errReason =
            WSSMessages.getString("135", clsName);
         throw new WSSException(consts.ERROR_INVALID_SECURITY, errReason);
      }

      WSSKey wssKey = null;
      // only the encryption mode is supported
      switch ( mode ) 
      {
         case 0: {
            wssKey = getEncryptingKey(mcontext, consts, kcontext);
            break;
         }
         // Any other mode, for example 1, is reported through message 132, with the mode and the
         // class-qualified method name as its two arguments.
         default:
            String arg1 = new StringBuffer().append(clsName)
               .append(".getKey()").toString();
            Object[] typeObj = { new Byte(mode), arg1 };
            String errReason = WSSMessages.getString("132", typeObj);
            throw new WSSException(consts.ERROR_INVALID_SECURITY, errReason);
      }

      if ( Logger.isEntryLogged() ) {
         StringBuffer sbuf = new StringBuffer("< getKey(Context) returns WSSKey[");
         sbuf.append(wssKey).append("]");
         Logger.log((byte) 3, clsName, sbuf.toString());
      }

      return wssKey;
   }

   /**
    * Derives the key from the request certificate, then records how the recipient can find it. The
    * key-info type picks a key identifier, a subject name or a reference the caller supplied.
    * Precondition: the message context must hold the request certificate, or getCertInRequest
    * throws.
    */
   private WSSKey getEncryptingKey(MessageContext mcontext, WSSConstants consts, 
                                   KeyLocatorContext context)
      throws WSSException {
      if ( Logger.isEntryLogged() ) {
         StringBuffer sbuf = new StringBuffer("> getEncryptingKey(");
         sbuf.append("MessageContext mcontext, WSSConstants consts, ");
         sbuf.append("KeyLocatorContext context)");
         Logger.log((byte) 3, clsName, sbuf.toString());
      }

      WSSKey wssKey = null;
      X509Certificate cert = getCertInRequest(mcontext, consts);
      if ( cert != null ) {
         wssKey = KeyStoreSupport.getKeyFromCert(cert, consts);    
      }

      String tokenRef = null;
      ObjectPool opool = context.getObjectPool();
      int type = context.getKeyInfoType();
      // Type 0 passes the key's encoded form to KeyStoreSupport.getKeyId and base64-encodes the
      // result. Type 1 encodes the certificate's subject distinguished name. Type 2 reuses the
      // reference already in the context. Any other type leaves tokenRef null.
      switch ( type ) {
         case 0: {
            byte[] skid = KeyStoreSupport.getKeyId(wssKey.getKey().getEncoded(), consts);
            tokenRef = WSSUtils.encode_base64(skid);
            break;
         }
         case 1: {
            tokenRef = X509Data.encodeDName(cert.getSubjectDN().getName());
            break;
         }
         case 2: {
            tokenRef = context.getTokenRef();
            break;
         }
         default:
      }

      // If a pooled token already matches the reference, nothing is recorded. Otherwise types 0
      // and 1 pass the computed value to setValueInMessage. Type 2 throws with message 170,
      // because a reference supplied by the caller must name a pooled token.
      if ( KeyStoreKeyLocator.getToken(tokenRef, opool) == null ) {
         switch ( type ) {
            case 0:
            case 1:
               context.setValueInMessage(tokenRef);
               break;
            case 2:
               String arg1 = new StringBuffer().append(clsName)
                  .append(".getEncryptingKey()").toString();
               Object[] typeObj = { "STRREF", arg1 };
               String errReason = WSSMessages.getString("170", typeObj);
               throw new WSSException(consts.ERROR_INVALID_SECURITY, errReason);
            default:
         }
      }

      if ( Logger.isEntryLogged() ) {
         StringBuffer sbuf = new StringBuffer("< getEncryptingKey(MessageContext, ");
         sbuf.append("WSSConstants, KeyLocatorContext) returns WSSKey[");
         sbuf.append(wssKey).append("]");
         Logger.log((byte) 3, clsName, sbuf.toString());
      }

      return wssKey;
   }

   /**
    * Reads the object stored under the requestCert property of the message context. A missing
    * property, or an object that is not an X509Certificate, leads to message 136 and an exception,
    * so this method never returns null.
    */
   private X509Certificate getCertInRequest(MessageContext mcontext, WSSConstants consts)
      throws WSSException {
       
       if ( Logger.isEntryLogged() ) {
          StringBuffer sbuf = new StringBuffer("> getCertInRequest(");
          sbuf.append("MessageContext mcontext)");
          Logger.log((byte) 3, clsName, sbuf.toString());
       }

       X509Certificate cert = null;
       Object obj = mcontext.getProperty(
          "com.ibm.pvcws.wss.token.requestCert");
      if ( obj instanceof X509Certificate) {
         cert = (X509Certificate)obj;

         if ( Logger.isEntryLogged() ) {
            StringBuffer sbuf = new StringBuffer("< getCertInRequest(MessageContext) ");
            sbuf.append(" returns X509Certificate[").append(cert).append("]");
            Logger.log((byte) 3, clsName, sbuf.toString());
         }
         return cert;
      }

      String errReason = WSSMessages.getString("136", clsName +".getCertInRequest()");
      throw new WSSException(consts.ERROR_INVALID_SECURITY, errReason);
   }
}
