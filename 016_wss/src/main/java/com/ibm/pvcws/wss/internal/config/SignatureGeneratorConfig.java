/*
 * Generator-side counterpart of the signature consumer settings; it points to a KeyInfo generator
 * and an owning WSSGeneratorConfig and has no identity list.
 */
package com.ibm.pvcws.wss.internal.config;

import java.util.Hashtable;

public interface SignatureGeneratorConfig extends Configuration {
    public AlgorithmConfig getCanonicalizationMethod();

    public AlgorithmConfig getSignatureMethod();

    public KeyInfoGeneratorConfig getSigningKeyInfo();

    public ReferencePartConfig getReference();

    public AlgorithmConfig getDigestMethod();

    public AlgorithmConfig getTransform();

    public Hashtable getProperties();

    public WSSGeneratorConfig getMaster();
}
