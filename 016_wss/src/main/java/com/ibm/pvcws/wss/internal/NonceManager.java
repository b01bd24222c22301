/*
 * Declares generation of nonce bytes and validation of received nonce bytes against WSSConstants.
 */
package com.ibm.pvcws.wss.internal;

public interface NonceManager {
    public boolean validate(WSSConstants constants, byte[] nonce) throws WSSException;

    public byte[] generate() throws WSSException;
}
