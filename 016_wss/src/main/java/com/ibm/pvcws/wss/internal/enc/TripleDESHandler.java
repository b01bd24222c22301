/*
 * Encrypts and decrypts byte ranges with Triple DES in CBC mode, and does its own padding and IV
 * handling because the Cipher runs without padding. Encryption pads the range to whole 8-byte
 * blocks with addPads, lets the provider pick a random IV and puts that IV in front of the
 * ciphertext with addIv. Decryption reverses this with removeIv, a CBC decrypt and removePads.
 * Ciphers, KeyGenerators and SecretKeyFactories come from three static pools and go back in
 * finally blocks. KWTripleDESHandler also uses addIv and removeIv.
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
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class TripleDESHandler implements EncryptionHandler {
    private static final String clsName = TripleDESHandler.class.getName();

    public static final String ALGORITHM = "http://www.w3.org/2001/04/xmlenc#tripledes-cbc";

    /**
     * Equal to the DESede block size, so it serves both as the IV length and as the padding block
     * size.
     */
    protected static final int IV_SIZE = 8;

    /**
     * Raw key length in bytes for generateKey(byte[]); 24 bytes hold three 56-bit DES keys plus
     * their parity bits, which matches the 168 bits asked of the KeyGenerator.
     */
    private static final int KEY_SIZE = 24;
    private static final int KEY_SIZE_IN_BITS = 168;

    private static final String CIPHER_TRANS = "DESede/CBC/NoPadding";
    private static final String KEYGEN_TRANS = "DESede";

    /**
     * One pool for each kind of object; each get method pops under that pool's lock, or makes a
     * new instance when the pool is empty.
     */
    private static final Stack _cPool = new Stack();
    private static final Stack _kPool = new Stack();
    private static final Stack _sPool = new Stack();

    private static Cipher getCipher() throws NoSuchAlgorithmException, NoSuchPaddingException {
        synchronized (_cPool) {
            if (!_cPool.empty()) {
                return (Cipher) _cPool.pop();
            }
        }

        return Cipher.getInstance(CIPHER_TRANS);
    }

    private static void releaseCipher(Cipher c) {
        _cPool.push(c);
    }

    private static KeyGenerator getKeyGen() throws NoSuchAlgorithmException {
        synchronized (_kPool) {
            if (!_kPool.empty()) {
                return (KeyGenerator) _kPool.pop();
            }
        }

        return KeyGenerator.getInstance(KEYGEN_TRANS);
    }

    private static void releaseKeyGen(KeyGenerator keyGen) {
        _kPool.push(keyGen);
    }

    private static SecretKeyFactory getKeyFact() throws NoSuchAlgorithmException {
        synchronized (_sPool) {
            if (!_sPool.empty()) {
                return (SecretKeyFactory) _sPool.pop();
            }
        }

        return SecretKeyFactory.getInstance(KEYGEN_TRANS);
    }

    private static void releaseKeyFact(SecretKeyFactory skf) {
        _sPool.push(skf);
    }

    public String getAlias() {
        return ALGORITHM;
    }

    public String getAlgorithm() {
        return ALGORITHM;
    }

    public void marshalParameter(Elem base, AlgorithmParameterSpec params, Context ctx) throws WSSException {}

    public AlgorithmParameterSpec unmarshalParameter(Elem base, Context ctx) throws WSSException {
        return null;
    }

    public AlgorithmParameterSpec convertParameter(Context ctx) throws WSSException {
        return null;
    }

    /**
     * The generator is initialised on every use, so a pooled one's earlier state does not matter,
     * and it returns to its pool even when generation fails; the key gets type code 11, the only
     * type encrypt and decrypt accept.
     */
    public WSSKey generateKey() throws WSSException {
        KeyGenerator keyGen = null;
        SecretKey skey = null;

        try {
            keyGen = getKeyGen();
            keyGen.init(KEY_SIZE_IN_BITS);
            skey = keyGen.generateKey();
            return new WSSKey(skey, 11);
        } catch (Exception exc) {
            String msg = WSSMessages.getString("303", clsName);
            throw new WSSException(msg, exc);
        } finally {
            if (keyGen != null) {
                releaseKeyGen(keyGen);
            }
        }
    }

    public WSSKey generateKey(byte[] keyval) throws WSSException {
        // Null, or any length other than 24, is rejected before the factory is touched, so a
        // 16-byte two-key value fails with message 310.
        if (keyval == null || keyval.length != KEY_SIZE) {
            String msg = WSSMessages.getString("310", new Object[] { clsName, new java.lang.Integer(KEY_SIZE) });
            throw new WSSException(msg);
        }

        SecretKeyFactory skFact = null;
        SecretKey skey = null;

        try {
            skFact = getKeyFact();
            skey = skFact.generateSecret(new DESedeKeySpec(keyval));

            return new WSSKey(skey, 11);
        } catch (Exception exc) {
            String msg = WSSMessages.getString("303", clsName);
            throw new WSSException(msg, exc);
        } finally {
            if (skFact != null) {
                releaseKeyFact(skFact);
            }
        }
    }

    public byte[] encrypt(WSSKey enckey, AlgorithmParameterSpec aps, byte[] plainText, int offset, int length) throws WSSException {
        if (enckey == null) {
            String msg = WSSMessages.getString("304", clsName);
            throw new WSSException(msg);
        }

        if (enckey.getType() != 11) {
            String msg = WSSMessages.getString("205", new Object[] { clsName, WSSKey.toTypeString(enckey.getType()), WSSKey.toTypeString(11) });
            throw new WSSException(msg);
        }

        Cipher cipher = null;
        byte[] rval = null;

        try {
            cipher = getCipher();

            // No IV is passed, so the provider makes a random one for CBC encryption, and getIV
            // reads it back. Example: 13 plaintext bytes pad to 16 and encrypt to 16, and the
            // 8-byte IV in front makes 24.
            cipher.init(Cipher.ENCRYPT_MODE, enckey.getKey());
            rval = cipher.doFinal(addPads(plainText, offset, length, IV_SIZE));
            rval = addIv(cipher.getIV(), rval);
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

        if (enckey.getType() != 11) {
            String msg = WSSMessages.getString("205", new Object[] { clsName, WSSKey.toTypeString(enckey.getType()), WSSKey.toTypeString(11) });
            throw new WSSException(msg);
        }

        Cipher cipher = null;
        byte[] rval = null;

        try {
            cipher = getCipher();

            byte[] iv = new byte[IV_SIZE];
            // The first 8 bytes of the range become the IV. If the remaining data is not a
            // multiple of 8 bytes, doFinal fails, and like every error here this becomes message
            // 302.
            byte[] data = removeIv(iv, cipherText, offset, length);

            cipher.init(Cipher.DECRYPT_MODE, enckey.getKey(), new IvParameterSpec(iv));
            rval = cipher.doFinal(data);
            rval = removePads(rval, IV_SIZE);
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

    /**
     * Always adds between 1 and blockSize bytes, each holding the pad count, so removePads can
     * read the count from the last byte. With length 13 and blockSize 8, 13 % 8 = 5 gives 3 pad
     * bytes of value 3, 16 bytes in all; with length 16, a full block of eight 8s is added.
     */
    protected static byte[] addPads(byte[] plainText, int offset, int length, int blockSize) {
        int bSize = blockSize - (length % blockSize);
        int tSize = length + bSize;
        byte[] rval = new byte[tSize];

        if (plainText != null) {
            System.arraycopy(plainText, offset, rval, 0, length);
        }

        int start = tSize - bSize;
        for (int i=start;i<tSize;i++) {
            rval[i] = (byte) bSize;
        }

        return rval;
    }

    protected static byte[] removePads(byte[] rval, int blockSize) throws WSSException {
        // The last byte, read as 0 to 255, is the pad count. It must lie in 1..blockSize, or
        // message 308 is thrown, and must not exceed the array length, or message 309 is thrown.
        int bSize = 0xff & (int) rval[rval.length - 1];

        if (bSize > blockSize || bSize <= 0) {
            String msg = WSSMessages.getString("308", new Object[] { clsName, new java.lang.Integer(bSize) });
            throw new WSSException(msg);
        }
        if (bSize > rval.length) {
            String msg = WSSMessages.getString("309", new Object[] { clsName, new java.lang.Integer(bSize) });
            throw new WSSException(msg);
        }

        byte[] tmp = new byte[rval.length - bSize];
        System.arraycopy(rval, 0, tmp, 0, tmp.length);

        return tmp;
    }

    protected static byte[] addIv(byte[] iv, byte[] rval) {
        byte[] result = new byte[iv.length + rval.length];
        System.arraycopy(iv, 0, result, 0, iv.length);
        System.arraycopy(rval, 0, result, iv.length, rval.length);
        return result;
    }

    /**
     * Fills the caller's iv array from the first iv.length bytes of the range and returns the rest
     * as a new array, so iv serves as a second output; the range must be at least iv.length long.
     */
    protected static byte[] removeIv(byte[] iv, byte[] rval, int offset, int length) {
        byte[] data = new byte[length - iv.length];
        System.arraycopy(rval, offset, iv, 0, iv.length);
        System.arraycopy(rval, offset + iv.length, data, 0, data.length);
        return data;
    }
}
