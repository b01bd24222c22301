/*
 * Declares a transform step in the signature handler family that maps one Elem to another under a
 * parameter spec.
 */
package com.ibm.pvcws.wss.internal.dsig;

import com.ibm.pvcws.jaxrpc.msg.Elem;
import com.ibm.pvcws.wss.internal.WSSBasicHandler;
import com.ibm.pvcws.wss.internal.WSSException;

import java.security.spec.AlgorithmParameterSpec;

public interface TransformHandler extends WSSBasicHandler
{
    public Elem transform(AlgorithmParameterSpec parameterSpec, Elem in) throws WSSException;
}
