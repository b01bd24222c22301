package com.ibm.pvcws.wss.internal.dsig;

import com.ibm.pvcws.jaxrpc.msg.Elem;
import com.ibm.pvcws.wss.internal.Request;

/**
 * This class represents a signature generation request.
 */
public class SignatureRequest implements Request {
    /**
     * Constructor - creates a new SignatureRequest object
     *
     * @param elem the Elem containing the outbound message
     * @param timestamp if true, signature generation will include a
     * Timestamp token; if false, the Timestamp token will be excluded
     * from signature generation
     */
    public SignatureRequest(Elem elem, boolean timestamp) {
        // The element reference is kept as given, neither copied nor checked for null.
        _elem = elem;
        // This flag only decides whether an outbound Timestamp token takes part in signature
        // generation.
        _timestamp = timestamp;
    }

    /**
     * Return the Elem containing the outbound message
     */
    public Elem getElement() { return _elem; }

    /**
     * Indicate whether signature generation should include a Timestamp token
     *
     * @return true if an outbound Timestamp token should be included in
     * signature generation; false otherwise
     */
    public boolean isTimestamp() { return _timestamp; }

    private Elem    _elem;
    private boolean _timestamp;
}
