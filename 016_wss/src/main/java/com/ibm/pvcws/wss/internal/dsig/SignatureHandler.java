/*
 * Declares a signature algorithm handler that signs or verifies the byte slice given by input,
 * start and length, using a WSSKey and a parameter spec. verify checks the slice against bytes
 * read from the digest array at offset for size bytes.
 */
package com.ibm.pvcws.wss.internal.dsig;

import com.ibm.pvcws.wss.internal.WSSBasicHandler;
import com.ibm.pvcws.wss.internal.WSSException;
import com.ibm.pvcws.wss.internal.util.WSSKey;

import java.security.spec.AlgorithmParameterSpec;

public interface SignatureHandler extends WSSBasicHandler
{
    public String getAlgorithm();

    public byte[] sign(WSSKey key, AlgorithmParameterSpec parameterSpec, byte[] input, int start, int length) throws WSSException;
    
    public boolean verify(WSSKey key, AlgorithmParameterSpec parameterSpec, byte[] input, int start, int length, 
            byte[] digest, int offset, int size) throws WSSException;
}
