/*
 * Declares a digest algorithm handler that works on the byte slice given by input, start and
 * length. verify compares that slice's digest with an expected digest read from the digest array
 * at offset for size bytes.
 */
package com.ibm.pvcws.wss.internal.dsig;

import com.ibm.pvcws.wss.internal.WSSBasicHandler;
import com.ibm.pvcws.wss.internal.WSSException;

import java.security.spec.AlgorithmParameterSpec;

public interface DigestHandler extends WSSBasicHandler
{
    public String getAlgorithm();

    public byte[] digest(AlgorithmParameterSpec parameterSpec, byte[] input, int start, int length) throws WSSException;
    
    public boolean verify(AlgorithmParameterSpec parameterSpec, byte[] input, int start, int length, 
            byte[] digest, int offset, int size) throws WSSException;
}
