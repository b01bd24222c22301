/*
 * Encrypts and decrypts byte ranges with an RSA Cipher taken from a shared static pool, and wraps
 * any failure in a WSSException. Both encrypt and decrypt first check the key's type code. Each
 * then borrows a Cipher through getCipher, initialises it for the call and runs a single doFinal
 * over the range. The Cipher goes back to the pool in a finally block, whether or not the
 * operation succeeds. No parameters are marshalled, and key generation is refused.
 */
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
import javax.crypto.NoSuchPaddingException;

public class RSAHandler implements EncryptionHandler {
    private static final String clsName = RSAHandler.class.getName();

    public static final String ALGORITHM = "http://www.w3.org/2001/04/xmlenc#rsa-1_5";
    private static final String CIPHER_TRANS = "RSA";

    /**
     * Idle Cipher instances shared by every RSAHandler; each one is re-initialised by init before
     * use, so nothing from an earlier call carries over.
     */
    private static final Stack _pool = new Stack();

    /**
     * Pops a pooled Cipher under the pool lock, or creates a new one when the pool is empty, so
     * two callers never receive the same instance at once.
     */
    private static Cipher getCipher() throws NoSuchAlgorithmException, NoSuchPaddingException {
        synchronized (_pool) {
            if (!_pool.empty()) {
                return (Cipher) _pool.pop();
            }
        }
        return Cipher.getInstance(CIPHER_TRANS);
    }

    private static void releaseCipher(Cipher c) {
        _pool.push(c);
    }

    public String getAlias() {
        return ALGORITHM;
    }

    public String getAlgorithm() {
        return ALGORITHM;
    }

    /**
     * Nothing to write or read, because encrypt and decrypt ignore their aps argument.
     */
    public void marshalParameter(Elem base, AlgorithmParameterSpec params, Context ctx) throws WSSException {}

    public AlgorithmParameterSpec unmarshalParameter(Elem base, Context ctx) throws WSSException {
        return null;
    }

    public AlgorithmParameterSpec convertParameter(Context ctx) throws WSSException {
        return null;
    }

    /**
     * Both key-generation forms always fail with message 300, so this handler works only with
     * WSSKey objects built elsewhere.
     */
    public WSSKey generateKey() throws WSSException {
        String msg = WSSMessages.getString("300", clsName);
        throw new WSSException(msg);
    }

    public WSSKey generateKey(byte[] keyval) throws WSSException {
        String msg = WSSMessages.getString("300", clsName);
        throw new WSSException(msg);
    }

    public byte[] encrypt(WSSKey enckey, AlgorithmParameterSpec aps, byte[] plainText, int offset, int length) throws WSSException {
        if (enckey == null) {
            String msg = WSSMessages.getString("304", clsName);
            throw new WSSException(msg);
        }

        // Encryption accepts only keys of type code 4 and decryption only type code 3, so one
        // WSSKey cannot serve both directions.
        if (enckey.getType() != 4) {
            String msg = WSSMessages.getString("205", new Object[] { clsName, WSSKey.toTypeString(enckey.getType()), WSSKey.toTypeString(4) });
            throw new WSSException(msg);
        }

        Cipher cipher = null;
        byte[] rval = null;
        try {
            cipher = getCipher();
            cipher.init(Cipher.ENCRYPT_MODE, enckey.getKey());
            // The whole range goes through one doFinal; an input too long for the RSA key, like
            // any other provider error, is caught below and rethrown as message 301.
            rval = cipher.doFinal(plainText, offset, length);
        }

        catch (Exception exc) {
            String msg = WSSMessages.getString("301", clsName);
            throw new WSSException(msg, exc);
        }
        finally {
            if (cipher != null) {
                releaseCipher(cipher);
            }
        }

        return rval;
    }

    public byte[] decrypt(WSSKey enckey, AlgorithmParameterSpec aps, byte[] cipherText, int offset, int length) throws WSSException {
        if (enckey == null) {
            String msg = WSSMessages.getString("305", clsName);
            throw new WSSException(msg);
        }

        if (enckey.getType() != 3) {
            String msg = WSSMessages.getString("205", new Object[] { clsName, WSSKey.toTypeString(enckey.getType()), WSSKey.toTypeString(3) });
            throw new WSSException(msg);
        }

        Cipher cipher = null;
        byte[] rval = null;

        try {
            cipher = getCipher();
            cipher.init(Cipher.DECRYPT_MODE, enckey.getKey());
            rval = cipher.doFinal(cipherText, offset, length);
        }

        catch (Exception exc) {
            String msg = WSSMessages.getString("302", clsName);
            throw new WSSException(msg, exc);
        }

        finally {
            if (cipher != null) {
                releaseCipher(cipher);
            }
        }

        return rval;
    }
}
