/*
 * Declares an aliased algorithm handler that moves AlgorithmParameterSpec values between XML and
 * Java. marshalParameter writes a spec into an Elem, unmarshalParameter reads one back from an
 * Elem, and convertParameter builds one from the context alone.
 */
package com.ibm.pvcws.wss.internal;

import com.ibm.pvcws.jaxrpc.msg.Elem;
import com.ibm.pvcws.wss.internal.context.Context;

import java.security.spec.AlgorithmParameterSpec;

public interface WSSBasicHandler {
    public String getAlias();

    public void marshalParameter(Elem e, AlgorithmParameterSpec spec, Context ctx) throws WSSException;

    public AlgorithmParameterSpec unmarshalParameter(Elem e, Context ctx) throws WSSException;

    public AlgorithmParameterSpec convertParameter(Context ctx) throws WSSException;

}
