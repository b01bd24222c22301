/*
 * Declares a cipher handler that creates keys, either without input or from seed bytes. It
 * encrypts or decrypts the byte slice given by input, start and length with a WSSKey and a
 * parameter spec, and returns the result as a byte array.
 */
package com.ibm.pvcws.wss.internal.enc;

import com.ibm.pvcws.wss.internal.WSSBasicHandler;
import com.ibm.pvcws.wss.internal.WSSException;
import com.ibm.pvcws.wss.internal.util.WSSKey;

import java.security.spec.AlgorithmParameterSpec;

public interface EncryptionHandler extends WSSBasicHandler
{
    public String getAlgorithm();

    public WSSKey generateKey() throws WSSException;
    
    public WSSKey generateKey(byte[] seed) throws WSSException;

    public byte[] encrypt(WSSKey key, AlgorithmParameterSpec parameterSpec, byte[] input, int start, int length) throws WSSException;

    public byte[] decrypt(WSSKey key, AlgorithmParameterSpec parameterSpec, byte[] input, int start, int length) throws WSSException;
}
