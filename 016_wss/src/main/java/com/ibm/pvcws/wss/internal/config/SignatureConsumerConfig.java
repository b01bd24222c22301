/*
 * Groups the settings for verifying a signature: the canonicalization, signature, digest and
 * transform algorithms, the signing KeyInfo consumer, the referenced part and extra properties. It
 * also links back to the owning consumer configuration.
 */
package com.ibm.pvcws.wss.internal.config;

import java.util.Hashtable;
import java.util.Vector;

public interface SignatureConsumerConfig extends Configuration {
    public AlgorithmConfig getCanonicalizationMethod();

    public AlgorithmConfig getSignatureMethod();

    public KeyInfoConsumerConfig getSigningKeyInfo();

    public ReferencePartConfig getReference();

    public AlgorithmConfig getDigestMethod();

    public AlgorithmConfig getTransform();

    public Hashtable getProperties();

    public WSSConsumerConfig getMaster();

    /**
     * Untyped Vector, so this interface does not fix the element type.
     */
    public Vector getIdentityList();
}
