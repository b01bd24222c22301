/*
 * Resolves the key for an incoming X.509 binary security token named by the context's token
 * reference. getKey dispatches on the context mode. Mode 1 fetches a private key for decryption
 * from the inherited key store, mode 3 derives a key from the token's certificate for
 * verification, and any other mode fails. Both paths look the token up in the object pool by
 * consumer configuration and reference, and require it to be an X509BSToken. Each caches the
 * resulting key in the context's property table under this locator's class, so later calls with
 * the same context skip the lookup.
 */
package com.ibm.pvcws.wss.internal.keyinfo;

import com.ibm.pvcws.wss.internal.ObjectPool;
import com.ibm.pvcws.wss.internal.Token;
import com.ibm.pvcws.wss.internal.WSSConstants;
import com.ibm.pvcws.wss.internal.WSSException;
import com.ibm.pvcws.wss.internal.auth.token.X509BSToken;
import com.ibm.pvcws.wss.internal.config.TokenConsumerConfig;
import com.ibm.pvcws.wss.internal.context.Context;
import com.ibm.pvcws.wss.internal.context.KeyLocatorContext;
import com.ibm.pvcws.wss.internal.resource.WSSMessages;
import com.ibm.pvcws.wss.internal.util.ByteArray;
import com.ibm.pvcws.wss.internal.util.KeyStoreSupport;
import com.ibm.pvcws.wss.internal.util.Logger;
import com.ibm.pvcws.wss.internal.util.WSSKey;

import java.security.cert.X509Certificate;
import java.util.Hashtable;

/**
 * Locates keys for X.509 binary security tokens. 
 * 
 */

public class X509TokenKeyLocator extends KeyStoreKeyLocator {

   /**
    * Class name used as the logging source and in error message arguments.
    */
   private static final String clsName = X509TokenKeyLocator.class.getName();
   
   /**
    * Gets the key.
    * 
    * @see KeyLocator#getKey(Context)
    */
   public WSSKey getKey (Context context) 
      throws WSSException {

      if ( Logger.isEntryLogged() ) {
         Logger.log((byte) 3, clsName, 
            "> getKey(Context context)");
      }

      // The cast assumes a KeyLocatorContext is passed; any other Context raises
      // ClassCastException here.
      KeyLocatorContext kcontext = (KeyLocatorContext)context;
      WSSConstants consts = kcontext.getFactory().getConstants();

      ObjectPool pool = kcontext.getObjectPool();
      byte type = kcontext.getMode();
      String tokenId = kcontext.getTokenRef();
      // The debug text is built only when debug logging is enabled, so normal runs pay nothing for
      // it.
      if ( Logger.isDebugLogged() ) {
         StringBuffer sbuf = new StringBuffer("The operation type: ");
         sbuf.append(type).append(".\r\n");
         sbuf.append("The reference identifier to the token: ");
         sbuf.append(tokenId).append(".\r\n");
         Logger.log((byte) 4, clsName, sbuf.toString());
      }

      WSSKey key = null;
      switch ( type ) {
         case 1:
            key = getDecryptingKey(tokenId, consts, pool, kcontext);
            break;           
         case 3:
            key = getVerifyingKey(tokenId, consts, pool, kcontext);
            break;
         // Only modes 1 and 3 are accepted. Mode 0, for example, ends in message 132, which
         // carries the mode and the class-qualified method name.
         default:
            String arg1 = new StringBuffer().append(clsName)
               .append(".getKey()").toString();
            Object[] typeObj = { new Byte(type), arg1 };
            String errReason = WSSMessages.getString("132", typeObj);
            throw new WSSException(consts.ERROR_INVALID_SECURITY, errReason);
      }

      if ( Logger.isEntryLogged() ) {
         StringBuffer sbuf = new StringBuffer("< getKey(Context) returns WSSKey[");
         sbuf.append(key).append("]");
         Logger.log((byte) 3, clsName, sbuf.toString());
      }
      return key;
   }

   /**
    * Verification uses the key derived from the certificate inside the token itself, not an entry
    * from the key store.
    */
   private WSSKey getVerifyingKey(String tokenId, WSSConstants consts,
                                  ObjectPool pool, KeyLocatorContext context)
      throws WSSException {
      
      if ( Logger.isEntryLogged() ) {
         StringBuffer sbuf = new StringBuffer("> getVerifyingKey(");
         sbuf.append("String tokenId[").append(tokenId).append("], ");
         sbuf.append("WSSConstants consts, ObjectPool pool, KeyLocatorContext context)");
         Logger.log((byte) 3, clsName, sbuf.toString());
      }

      Hashtable map = context.getProperties();
      // The cache entry is keyed by the runtime class, and getDecryptingKey reads and writes the
      // same entry. So whichever mode runs first in a given context fills it, and a hit returns
      // without touching the pool.
      WSSKey key = (WSSKey)map.get(this.getClass());
      if ( key == null ) {
         TokenConsumerConfig cfg = (TokenConsumerConfig)context.getTokenConfiguration();    
         // The reference is resolved against the token consumer configuration. A null result is
         // reported with message 432, which names the reference.
         Token token = pool.getToken(cfg, tokenId);      
         if ( token == null ) {
            String errReason = WSSMessages.getString("432", tokenId);
            throw new WSSException(consts.ERROR_INVALID_SECURITY, errReason);
         }
   
         // A pooled token of any other class fails with message 047, which carries the actual
         // class name and X509BSToken's name.
         if ( !(token instanceof X509BSToken) ) {
            Object[] typeObj = new Object[] {
                  token.getClass().getName(), X509BSToken.class.getName() 
            };
            String errReason = WSSMessages.getString("047", typeObj);
            throw new WSSException(consts.ERROR_INVALID_SECURITY, errReason);
         }
   
         X509Certificate x509cert = ((X509BSToken) token).getCert(consts);
         key = KeyStoreSupport.getKeyFromCert(x509cert, consts);
         map.put(this.getClass(), key);
      }
      
      if ( Logger.isEntryLogged() ) {
         StringBuffer sbuf = new StringBuffer("< getVerifyingKey(int, WSSConstants, ");
         sbuf.append("ObjectPool, KeyLocatorContext) returns WSSKey[");
         sbuf.append(key).append("]");
         Logger.log((byte) 3, clsName, sbuf.toString());
      }
      return key;
   }

   /**
    * Decryption needs the private key that matches the token's certificate. So the inherited
    * _kstore is searched by that certificate together with the token's raw bytes wrapped in a
    * ByteArray.
    */
   private WSSKey getDecryptingKey(String tokenId, WSSConstants consts, 
                                   ObjectPool pool, KeyLocatorContext context)
      throws WSSException {     

      if ( Logger.isEntryLogged() ) {
         StringBuffer sbuf = new StringBuffer("> getDecryptingKey(");
         sbuf.append("String tokenId[").append(tokenId).append("], ");
         sbuf.append("WSSConstants consts, ObjectPool pool, KeyLocatorContext context)");
         Logger.log((byte) 3, clsName, sbuf.toString() );
      }
      
      Hashtable map = context.getProperties();
      WSSKey key = (WSSKey)map.get(this.getClass());
      if ( key == null ) {    
         TokenConsumerConfig cfg = (TokenConsumerConfig)context.getTokenConfiguration();
         Token token = pool.getToken(cfg, tokenId);
          
         if ( token == null ) {
            String errReason = WSSMessages.getString("432", tokenId);
            throw new WSSException(consts.ERROR_INVALID_SECURITY, errReason);
         }
    
         if ( !(token instanceof X509BSToken) ) {
            Object[] typeObj = new Object[] {
                  token.getClass().getName(), X509BSToken.class.getName() 
            };
            String errReason = WSSMessages.getString("047", typeObj);
            throw new WSSException(consts.ERROR_INVALID_SECURITY, errReason);
         }
         
         X509Certificate x509cert = ((X509BSToken) token).getCert(consts);
         ByteArray certId = new ByteArray(((X509BSToken) token).getBytes());
         // Only the private key of the key info returned for this certificate is kept; that key is
         // what gets cached and returned.
         key = _kstore.getKeyInfoByCert(x509cert, certId).getPrivateKey();
         map.put(this.getClass(), key);
      }

      if ( Logger.isEntryLogged() ) {
         StringBuffer sbuf = new StringBuffer("< getDecryptingKey(int, WSSConstants, ");
         sbuf.append("ObjectPool, KeyLocatorContext) returns WSSKey[");
         sbuf.append(key).append("]");
         Logger.log((byte) 3, clsName, sbuf.toString());
      }
      return key;
   }   
}
