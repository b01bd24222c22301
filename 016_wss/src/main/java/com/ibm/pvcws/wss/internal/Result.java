package com.ibm.pvcws.wss.internal;

/**
 * Marker for the processing results (verification, decryption, key info, authentication) kept in
 * an ObjectPool.
 */
public interface Result {
}
