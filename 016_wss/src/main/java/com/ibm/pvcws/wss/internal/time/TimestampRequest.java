package com.ibm.pvcws.wss.internal.time;

import com.ibm.pvcws.jaxrpc.msg.Elem;
import com.ibm.pvcws.wss.internal.Request;

/**
 * This class represents the Timestamp element added to an outbound message.
 */
public class TimestampRequest implements Request {
    public TimestampRequest(Elem timestamp) {
        _elem = timestamp;
    }

    /**
     * Return the Timestamp element
     */
    public Elem getElement() { return _elem; }

    private Elem _elem;
}
