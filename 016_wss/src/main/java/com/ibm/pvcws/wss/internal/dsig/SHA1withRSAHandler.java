/*
 * Signs and verifies data with SHA1withRSA for the XML-DSig rsa-sha1 URI, and takes no algorithm
 * parameters. sign and verify both reject a null key or a key of the wrong WSSKey type. Both copy
 * the requested slice of input into its own array when needed and run it through a Signature taken
 * from a static pool, which is pushed back in a finally block. Unlike the DSA handler, the
 * provider's signature bytes are returned and checked as they are, with no re-encoding.
 */
package com.ibm.pvcws.wss.internal.dsig;

import com.ibm.pvcws.jaxrpc.msg.Elem;
import com.ibm.pvcws.wss.internal.WSSException;
import com.ibm.pvcws.wss.internal.context.Context;
import com.ibm.pvcws.wss.internal.resource.WSSMessages;
import com.ibm.pvcws.wss.internal.util.WSSKey;

import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Stack;

/**
 * SHA-1withRSA Signature handler
 */
public class SHA1withRSAHandler implements SignatureHandler {
    private static final String clsName = SHA1withRSAHandler.class.getName();

    public static final String ALGORITHM = "http://www.w3.org/2000/09/xmldsig#rsa-sha1";
    private static final String SIG_ALGO = "SHA1withRSA";

    /**
     * An empty pool only means a fresh instance from the provider. initSign or initVerify clears
     * whatever state a reused instance carries.
     */
    private static final Stack _pool = new Stack();
    private static Signature getSignature() throws NoSuchAlgorithmException {
            synchronized(_pool) {
                    if(!_pool.empty()) return (Signature)_pool.pop();
            }
            return Signature.getInstance(SIG_ALGO);
    }
    private static void releaseSignature(Signature sig) {
            _pool.push(sig);
    }

    static String copyright() { return "\n\n(C) Copyright IBM Corp. 2003, 2005.\n\n"; }

    public String getAlias() { return ALGORITHM; }
    public String getAlgorithm() { return ALGORITHM; }

    public void marshalParameter(Elem param, AlgorithmParameterSpec spec, Context ctx)
            throws WSSException {
            // no parameters for SHA1withRSA
    }

    public AlgorithmParameterSpec unmarshalParameter(Elem param, Context ctx)
            throws WSSException {
            // no parameters for SHA1withRSA
            return null;
    }

    public AlgorithmParameterSpec convertParameter(Context ctx) throws WSSException {
            // no parameters for SHA1withRSA
            return null;
    }

    public byte[] sign(WSSKey key, AlgorithmParameterSpec param, byte[] input, int offset, int length) throws WSSException {
            Signature rsa = null;
            byte[] ret = null;

            if (key == null) {
                    // Message 203 marks a missing signing key, and 204 below a missing
                    // verification key.
                    String msg = WSSMessages.getString("203", clsName);
                    throw new WSSException(msg); 
            }
            
            // 3: RSA private key type
            if (key.getType() != 3) {
                    String msg = WSSMessages.getString("205", new Object[] { clsName, WSSKey.toTypeString(key.getType()), WSSKey.toTypeString(3) });
                    throw new WSSException(msg);
            }

            byte[] data = input;

            // Copies only when the slice is not the whole array, because update(byte[]) consumes
            // every byte of its argument. For example, offset 2 and length 10 on a 16-byte input
            // copies input[2..12).
            if (offset != 0 || input.length != length) {
                    data = new byte[length];
                    System.arraycopy(input, offset, data, 0, length);
            }

            try {
                    rsa = getSignature();
                    rsa.initSign((PrivateKey) key.getKey());
                    rsa.update(data);
                    // Exceptions from the key cast, the init or the signing all surface as a
                    // WSSException with message 201.
                    ret = rsa.sign();
            } catch (Exception e) {
                    String msg = WSSMessages.getString("201", clsName);
                    throw new WSSException(msg, e);
            } finally {
                    if (rsa != null) {
                            releaseSignature(rsa);
                    }
            }
            // Reached only when signing succeeded, and ret holds the raw RSA signature bytes.
            return ret;
    }

    public boolean verify(WSSKey key, AlgorithmParameterSpec param, byte[] input, int offset, int length, byte[] signature, int soffset, int slength) throws WSSException {
            Signature rsa = null;
            if (key == null) {
                    String msg = WSSMessages.getString("204", clsName);
                    throw new WSSException(msg); 
            }

            // 4: RSA public key type
            if (key.getType() != 4) {
                    String msg = WSSMessages.getString("205", new Object[] { clsName, WSSKey.toTypeString(key.getType()), WSSKey.toTypeString(4) });
                    throw new WSSException(msg);
            }

            byte[] data = input;

            if (offset != 0 || input.length != length) {
                    data = new byte[length];
                    System.arraycopy(input, offset, data, 0, length);
            }

            byte[] sig = signature;

            // The same rule applies to the signature slice, so verify sees exactly slength bytes.
            if (soffset != 0 || signature.length != slength) {
                    sig = new byte[slength];
                    System.arraycopy(signature, soffset, sig, 0, slength);
            }

            try {
                    rsa = getSignature();
                    rsa.initVerify((PublicKey) key.getKey());
                    rsa.update(data);
                    // A signature that does not match returns false, while an exception from the
                    // provider or the key cast becomes a WSSException with message 202.
                    return rsa.verify(sig);
            } catch (Exception e) {
                    String msg = WSSMessages.getString("202", clsName);
                    throw new WSSException(msg, e);
            } finally {
                    if (rsa != null) {
                            releaseSignature(rsa);
                    }
            }
    }
}
