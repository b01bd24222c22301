package com.ibm.pvcws.wss.internal.enc;

import com.ibm.pvcws.jaxrpc.msg.Elem;
import com.ibm.pvcws.wss.internal.WSSException;
import com.ibm.pvcws.wss.internal.context.Context;
import com.ibm.pvcws.wss.internal.resource.WSSMessages;
import com.ibm.pvcws.wss.internal.util.WSSKey;
import com.ibm.pvcws.wss.internal.util.WSSUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Stack;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;

public class KWTripleDESHandler implements EncryptionHandler {
    private static final String clsName = KWTripleDESHandler.class.getName();

    public static final String ALGORITHM = "http://www.w3.org/2001/04/xmlenc#kw-tripledes";
    private static final byte[] IV = { (byte) 0x4a,(byte) 0xdd,(byte) 0xa2,(byte) 0x2c,(byte) 0x79,(byte) 0xe8,(byte) 0x21,(byte) 0x05};
    private static final String CIPHER_TRANS = "DESede/CBC/NoPadding";

    private static final Stack _pool = new Stack();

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

    public void marshalParameter(Elem base, AlgorithmParameterSpec params, Context ctx) throws WSSException {}

    public AlgorithmParameterSpec unmarshalParameter(Elem base, Context ctx) throws WSSException {
        return null;
    }

    public AlgorithmParameterSpec convertParameter(Context ctx) throws WSSException {
        return null;
    }

    public WSSKey generateKey() throws WSSException {
        String msg = WSSMessages.getString("300", clsName);
        throw new WSSException(msg);
    }

    public WSSKey generateKey(byte[] keyval) throws WSSException {
        String msg = WSSMessages.getString("300", clsName);
        throw new WSSException(msg);
    }

    public byte[] encrypt(WSSKey enckey, AlgorithmParameterSpec params, byte[] plainText, int offset, int length) throws WSSException {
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

            // 1. The plaintext consists of the Key
            byte[] key = new byte[20];

            // 2. The Integrity Check/IV consists of the 
            //    the first 8 bytes of the SHA1 digest of the key.
            MessageDigest md = MessageDigest.getInstance("SHA");
            md.update(plainText, offset, length);
            byte[] sha = md.digest();

            // 3. Because the integrity check has to be appended to the key,
            //    we build a temporary buffer to perform the encryption on
            byte[] temp = new byte[length + 8];
            System.arraycopy(plainText, offset, temp, 0, length);
            System.arraycopy(sha, 0, temp, length, 8);

            // 4. Next we perform a DESede encryption, w/ CBC mode and a
            //    randomly generated IV using the encryption key.
            cipher.init(Cipher.ENCRYPT_MODE, enckey.getKey());
            temp = cipher.doFinal(temp);

            // 5. Next, we need to prepend the IV used in step 4 to the
            //    result in step 4.
            temp = TripleDESHandler.addIv(cipher.getIV(), temp);

            // 6. Next, we reverse the buffer that's given in step 5
            byte[] tf = new byte[temp.length];
            for (int i=0;i<temp.length;i++) {
                tf[temp.length - (i + 1)] = temp[i];
            }

            // 7. Next we set up a new DESede cipher, but this time we
            //    use the Cipher instance, with CBC mode and a pre-
            //    defined IV, and we encrypt the result from step 6 again.
            cipher.init(Cipher.ENCRYPT_MODE, enckey.getKey(), new IvParameterSpec(IV));
            rval = cipher.doFinal(tf);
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

    public byte[] decrypt(WSSKey enckey, AlgorithmParameterSpec params, byte[] cipherText, int offset, int length) throws WSSException {
        if (enckey == null) {
            String msg = WSSMessages.getString("305", clsName);
            throw new WSSException(msg);
        }

        if (enckey.getType() != 11) {
            String msg = WSSMessages.getString("205", new Object[] { clsName, WSSKey.toTypeString(enckey.getType()), WSSKey.toTypeString(11) });
            throw new WSSException(msg);
        }

        if (length != 32 && length != 40 && length != 48) {
            String msg = WSSMessages.getString("306", new Object[] { clsName, new java.lang.Integer(length) });
            throw new WSSException(msg);
        }

        Cipher cipher = null;
        byte[] rval = null;

        try {
            cipher = getCipher();

            // 1. this is a CBC mode decryption with a predefined IV
            byte[] temp = new byte[length];
            cipher.init(Cipher.DECRYPT_MODE, enckey.getKey(), new IvParameterSpec(IV));
            temp = cipher.doFinal(cipherText, offset, length);

            // 2. Next, we reverse the buffer that's given in step 1
            byte[] tf = new byte[temp.length];
            for (int i=0;i<temp.length;i++) {
                tf[temp.length - (i + 1)] = temp[i];
            }

            // 2. Next, we need to remove the IV prepended to the input text.
            byte[] tempIv = new byte[8];
            temp = TripleDESHandler.removeIv(tempIv, tf, 0, tf.length);

            // 3. This is a regular CBC decryption w/ the IV from the input
            byte[] plain = new byte[temp.length];
            cipher.init(Cipher.DECRYPT_MODE, enckey.getKey(), new IvParameterSpec(tempIv));
            temp = cipher.doFinal(temp);

            // 4. Grap a hold of the last 8 bytes, which is the integrity
            //    check
            byte[] integCheck = new byte[8];
            rval = new byte[temp.length - 8];
            System.arraycopy(temp, 0, rval, 0, temp.length - 8);
            System.arraycopy(temp, temp.length - 8, integCheck, 0, 8);

            // 5. Compute the SHA checksum of the unwrapped key
            byte[] sha = new byte[20];
            sha = MessageDigest.getInstance("SHA").digest(rval);

            // 6. Now we compare the computed checksum w/ the read checksum.
            if (!WSSUtils.equals(integCheck, 0, 8, sha, 0, 8)) {
                String msg = WSSMessages.getString("307", new Object[] { clsName, "" });
                throw new WSSException(msg);
            }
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
