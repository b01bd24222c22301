package com.ibm.pvcws.wss.internal.enc;

import com.ibm.pvcws.jaxrpc.msg.Elem;
import com.ibm.pvcws.wss.internal.WSSException;
import com.ibm.pvcws.wss.internal.context.Context;
import com.ibm.pvcws.wss.internal.resource.WSSMessages;
import com.ibm.pvcws.wss.internal.util.WSSKey;

import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Stack;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * This class provides methods for carrying out AES-128 cryptography
 * operations.
 *
 */
public class AES128Handler implements EncryptionHandler
{
  /**
   * Class name for messages.
   */
  private static final String clsName =
    AES128Handler.class.getName();

   /** Copyright statement. */
   static String copyright() {return "\n\n(C) Copyright Example Corp. 2003, 2005.\n\n";}

  /**
   * Algorithm alias, as defined by XMLENC.
   */
  public static final String ALGORITHM =
    "http://www.w3.org/2001/04/xmlenc#aes128-cbc";

  /**
   * AES contructs IV block of size 128 bits = 16 bytes.
   */
  private static final int IV_SIZE = 16;

  /**
   * AES supports its key size of 128, 192, and 256 bits.
   * Only AES-128 is supported by the class.
   */
  private static final int KEY_SIZE = 128;

  /**
   * Java AES cipher transformation and its key algorithm.
   * The cipher does no padding itself; padding is done by
   * TripleDESHandler's padding handler, which is reused.
   */
  private static final String CIPHER_TRANS = "AES/CBC/NoPadding",
                              KEYGEN_TRANS = "AES";

  /**
   * Pooled Java helper objects for process efficiency.
   */
  private static final Stack _cPool = new Stack(),  // pool of ciphers
                             _kPool = new Stack(),  // pool of key generators
                             _sPool = new Stack();  // pool of key factories

  /**
   * Gets a Java AES cipher helper object.
   */
  private static Cipher getCipher()
    throws NoSuchAlgorithmException,
           NoSuchPaddingException
  {
    // A cipher instance must not be used by two callers at once, so each one is popped and held by
    // a single caller until it is released.
    synchronized (_cPool)
    {
      if (!_cPool.empty())
      {
          return (Cipher)_cPool.pop();
      }
    }
    // The pool was empty, so a new instance is made outside the lock and joins the pool when
    // released.
    return Cipher.getInstance(CIPHER_TRANS);
  }

  /**
   * Releases a Java AES cipher helper object.
   */
  private static void releaseCipher(Cipher cphr)
  {
    _cPool.push(cphr);
  }

  /**
   * Gets a Java AES key generator helper object.
   */
  private static KeyGenerator getKey() throws NoSuchAlgorithmException
  {
    synchronized (_kPool)
    {
      if (!_kPool.empty())
      {
          return (KeyGenerator)_kPool.pop();
      }
    }
    return KeyGenerator.getInstance(KEYGEN_TRANS);
  }

  /**
   * Releases a Java AES key generator helper object.
   */
  private static void releaseKey(KeyGenerator kg)
  {
    _kPool.push(kg);
  }

  /**
   * Gets a Java AES key factory helper object.
   */
  private static SecretKeyFactory getKeyFact() throws NoSuchAlgorithmException
  {
    synchronized (_sPool)
    {
      if (!_sPool.empty())
      {
          return (SecretKeyFactory)_sPool.pop();
      }
    }
    return SecretKeyFactory.getInstance(KEYGEN_TRANS);
  }

  /**
   * Releases a Java AES key factory helper object.
   */
  private static void releaseKeyFact(SecretKeyFactory skf)
  {
    _sPool.push(skf);
  }

  /* (non-Javadoc)
   * @see com.ibm.pvcws.wss.internal.enc.EncryptionHandler#getAlias()
   */
  public String getAlias()
  {
    return ALGORITHM;
  }

  /* (non-Javadoc)
   * @see com.ibm.pvcws.wss.internal.enc.EncryptionHandler#getAlgorithm()
   */
  public String getAlgorithm()
  {
    return ALGORITHM;
  }

  /* (non-Javadoc)
   * @see com.ibm.pvcws.wss.internal.enc.EncryptionHandler#
   *   marshalParameter(com.ibm.pvcws.jaxrpc.msg.Elem,
   *                    java.security.spec.AlgorithmParameterSpec,
   *                    com.ibm.pvcws.wss.internal.context.Context)
   */
  public void marshalParameter(Elem parent,
                               AlgorithmParameterSpec aps,
                               Context cxt)
    throws WSSException
  {
    // no-op; no parameter required for AES-128
  }

  /* (non-Javadoc)
   * @see com.ibm.pvcws.wss.internal.enc.EncryptionHandler#
   *   unmarshalParameter(com.ibm.pvcws.jaxrpc.msg.Elem,
   *                      com.ibm.pvcws.wss.internal.context.Context)
   */
  public AlgorithmParameterSpec unmarshalParameter(Elem parent,
                                                   Context cxt)
    throws WSSException
  {
    // AES-128 has no parameters in the message, since the IV travels with the encrypted data.
    return null;
  }

  /* (non-Javadoc)
   * @see com.ibm.pvcws.wss.internal.enc.EncryptionHandler#
   *   convertParameter(com.ibm.pvcws.wss.internal.context.Context)
   */
  public AlgorithmParameterSpec convertParameter(Context cxt)
    throws WSSException
  {
    return null;
  }

  /* (non-Javadoc)
   * @see com.ibm.pvcws.wss.internal.enc.EncryptionHandler#generateKey()
   */
  public WSSKey generateKey() throws WSSException
  {
    KeyGenerator kgen = null;
    WSSKey wsskey = null;
    try
    {
      kgen = getKey();
      // A pooled generator may have been used before, so it is set to 128 bits on every call.
      kgen.init(KEY_SIZE);
      SecretKey key = kgen.generateKey();
      wsskey = new WSSKey(key, 12);
    }
    catch (java.lang.Exception e)
    {
      String msg = WSSMessages.getString("303", clsName);
      throw new WSSException(msg, e);
    }
    finally
    {
      // The generator goes back to the pool even after a failure; the null check covers getKey
      // throwing before assignment.
      if (kgen != null) releaseKey(kgen);
    }
    return wsskey;
  }

  /* (non-Javadoc)
   * @see com.ibm.pvcws.wss.internal.enc.EncryptionHandler#generateKey(byte[])
   */
  public WSSKey generateKey(byte[] octets) throws WSSException
  {
    // See if caller provided octets that may be easily converted as a key.
    if ((octets != null) && (octets.length * 8 == KEY_SIZE))
    {
      SecretKeyFactory skf = null;
      WSSKey wsskey = null;
      try
      {
        SecretKey key = new SecretKeySpec(octets, KEYGEN_TRANS);
        wsskey = new WSSKey(key, 12); // used raw key
      }
      catch (java.lang.Exception e)
      {
        String msg = WSSMessages.getString("303", clsName);
        throw new WSSException(msg, e);
      }
      finally
      {
        if (skf != null) releaseKeyFact(skf);
      }
      return wsskey;
    }

    // Invalid octets
    String msg = WSSMessages.getString("310",
                                       new Object[] {clsName,
                                                     new Integer(KEY_SIZE)});
    // Reached when octets is null or its length in bits differs from KEY_SIZE; the message reports
    // KEY_SIZE.
    throw new WSSException(msg);
  }

  /* (non-Javadoc)
   * @see com.ibm.pvcws.wss.internal.enc.EncryptionHandler#
   *   encrypt(com.ibm.pvcws.wss.internal.util.WSSKey,
   *           java.security.spec.AlgorithmParameterSpec,
   *           byte[], int, int)
   */
  public byte[] encrypt(WSSKey wsskey,
                        AlgorithmParameterSpec parms,
                        byte[] octets, int offset, int length)
    throws WSSException
  {
    // The key is checked before a cipher is taken from the pool, so a bad call holds no pooled
    // object.
    if (wsskey == null)
    {
      String msg = WSSMessages.getString("304", clsName);
      throw new WSSException(msg);
    }
    int keyType = wsskey.getType();
    // Only keys of type 12, the type generateKey() produces, are accepted here.
    if (keyType != 12)
    {
      String msg = WSSMessages.getString("205",
                                         new Object[] {clsName,
                                                       WSSKey.toTypeString(keyType),
                                                       WSSKey.toTypeString(12)});
      throw new WSSException(msg);
    }

    byte[] pOctets = null;
    Cipher cphr = null;
    try
    {
      cphr = getCipher();
      cphr.init(Cipher.ENCRYPT_MODE, wsskey.getKey());

      // Add padding octets, reusing TripleDESHandler's padding handler.
      pOctets = TripleDESHandler.addPads(octets, offset, length, IV_SIZE);
      // The cipher was initialised without an IV, so it chose one itself; it has to be read back
      // here because decrypt cannot work without it.
      byte[] ivv = cphr.getIV();
      pOctets = cphr.doFinal(pOctets);
      // The output is the IV followed by the ciphertext; decrypt expects exactly this layout and
      // reads the first IV_SIZE bytes as the IV.
      pOctets = TripleDESHandler.addIv(ivv, pOctets);
    }
    catch (java.lang.Exception e)
    {
      String msg = WSSMessages.getString("301", clsName);
      throw new WSSException(msg, e);
    }
    finally
    {
      // The cipher returns to the pool whether or not encryption succeeded.
      if (cphr != null) releaseCipher(cphr);
    }
    return pOctets;
  }

  /* (non-Javadoc)
   * @see com.ibm.pvcws.wss.internal.enc.EncryptionHandler#
   *   decrypt(com.ibm.pvcws.wss.internal.util.WSSKey,
   *           java.security.spec.AlgorithmParameterSpec,
   *           byte[], int, int)
   */
  public byte[] decrypt(WSSKey wsskey,
                        AlgorithmParameterSpec parms,
                        byte[] octets, int offset, int length)
    throws WSSException
  {
    if (wsskey == null)
    {
      String msg = WSSMessages.getString("305", clsName);
      throw new WSSException(msg);
    }
    int keyType = wsskey.getType();
    if (keyType != 12)
    {
      String msg = WSSMessages.getString("205",
                                         new Object[] {clsName,
                                                       WSSKey.toTypeString(keyType),
                                                       WSSKey.toTypeString(12)});
      throw new WSSException(msg);
    }

    byte[] iOctets = null,
           dOctets = null;
    Cipher cphr = null;
    try
    {
      cphr = getCipher();

      iOctets = new byte[IV_SIZE];
      // removeIv is given the 16-byte buffer to receive the leading IV, and what it returns is the
      // part that gets decrypted.
      byte[] eivv = TripleDESHandler.removeIv(iOctets, octets, offset, length);
      IvParameterSpec ivSpec = new IvParameterSpec(iOctets);

      // Decryption must use the IV carried in the data rather than a fresh one, or the first block
      // comes out wrong.
      cphr.init(Cipher.DECRYPT_MODE, wsskey.getKey(), ivSpec);
      dOctets = cphr.doFinal(eivv);

      // Reuse TripleDESHandler's padding handler.
      dOctets = TripleDESHandler.removePads(dOctets, IV_SIZE);
    }
    catch (java.lang.Exception e)
    {
      String msg = WSSMessages.getString("302", clsName);
      throw new WSSException(msg, e);
    }
    finally
    {
      if (cphr != null) releaseCipher(cphr);
    }
    return dOctets;
  }
}
