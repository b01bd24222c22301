package com.ibm.pvcws.wss.internal;

/**
 * Marker for the generation requests (signature, timestamp) kept in an ObjectPool.
 */
public interface Request {
}
