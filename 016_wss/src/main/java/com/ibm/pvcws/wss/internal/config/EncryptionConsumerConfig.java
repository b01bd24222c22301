package com.ibm.pvcws.wss.internal.config;

import java.util.Vector;

public interface EncryptionConsumerConfig extends Configuration {
    public AlgorithmConfig getDataEncryptionMethod();

    public AlgorithmConfig getKeyEncryptionMethod();

    public KeyInfoConsumerConfig getEncryptionKeyInfo();

    /**
     * The other encryption consumers that share this one's algorithms.
     */
    public Vector getIdentityList();
}
