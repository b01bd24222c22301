/*
 * Computes and checks SHA-1 digests for the XML-DSig sha1 digest URI, and takes no algorithm
 * parameters. digest takes a MessageDigest from a shared static stack, hashes the requested slice
 * of input, and pushes the instance back in a finally block, so it goes back for reuse even after
 * a failure. verify calls digest and compares the result with a slice of the expected value.
 */
package com.ibm.pvcws.wss.internal.dsig;

import com.ibm.pvcws.jaxrpc.msg.Elem;
import com.ibm.pvcws.wss.internal.WSSException;
import com.ibm.pvcws.wss.internal.context.Context;
import com.ibm.pvcws.wss.internal.resource.WSSMessages;
import com.ibm.pvcws.wss.internal.util.WSSUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Stack;

/**
 * SHA-1 MessageDigest handler
 */
public class SHA1Handler implements DigestHandler {
    private static final String clsName = SHA1Handler.class.getName();

    public static final String ALGORITHM = "http://www.w3.org/2000/09/xmldsig#sha1";
    private static final String MD_ALGO = "SHA";

    /**
     * The stack is shared by every instance of this handler. An empty stack only means a new
     * MessageDigest is made, so the pool grows to the largest number of digests in use at once.
     */
    private static final Stack _pool = new Stack();
    private static MessageDigest getDigest() throws NoSuchAlgorithmException {
            synchronized(_pool) {
                    if(!_pool.empty()) return (MessageDigest)_pool.pop();
            }
            return MessageDigest.getInstance(MD_ALGO);
    }
    private static void releaseDigest(MessageDigest md) {
            _pool.push(md);
    }

    static String copyright() { return "\n\n(C) Copyright IBM Corp. 2003, 2005.\n\n"; }

    public String getAlias() { return ALGORITHM; }
    public String getAlgorithm() { return ALGORITHM; }

    public void marshalParameter(Elem param, AlgorithmParameterSpec spec, Context ctx)
            throws WSSException {
            // no parameters for SHA-1
    }

    public AlgorithmParameterSpec unmarshalParameter(Elem param, Context ctx)
            throws WSSException {
            // no parameters for SHA-1
            return null;
    }

    public AlgorithmParameterSpec convertParameter(Context ctx) throws WSSException {
            // no parameters for SHA-1
            return null;
    }

    public byte[] digest(AlgorithmParameterSpec params, byte[] input, int offset, int length) throws WSSException {
            byte[] ret = null;
            MessageDigest sha1 = null;
            try {
                    sha1 = getDigest();
                    sha1.update(input, offset, length);
                    // digest() also resets the MessageDigest, which is what lets the instance go
                    // back to the pool without carrying this input over to the next caller.
                    ret = sha1.digest();
            } catch (Exception e) {
                    // Any failure here, including a missing SHA provider from getDigest, is
                    // wrapped in a WSSException with message 200.
                    String msg = WSSMessages.getString("200", clsName);
                    throw new WSSException(msg, e);
            } finally {
                    if (sha1 != null) {
                            releaseDigest(sha1);
                    }
            }
            return ret;       
    }

    public boolean verify(AlgorithmParameterSpec params, byte[] input, int offset, int length, byte[] digest, int doffset, int dlength) throws WSSException {
            byte[] ret = digest(params, input, offset, length);
            // params is ignored. The freshly computed 20-byte digest is compared against the
            // dlength bytes of digest that start at doffset.
            return WSSUtils.equals(ret, 0, ret.length, digest, doffset, dlength);     
    }
}
