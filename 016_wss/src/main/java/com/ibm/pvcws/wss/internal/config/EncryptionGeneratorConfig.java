/*
 * Describes one outgoing encryption: the data and key algorithms, how the key is written in
 * KeyInfo, which parts to encrypt, and the generator configuration that encloses it.
 */
package com.ibm.pvcws.wss.internal.config;

public interface EncryptionGeneratorConfig extends Configuration {
    public AlgorithmConfig getDataEncryptionMethod();

    public AlgorithmConfig getKeyEncryptionMethod();

    public KeyInfoGeneratorConfig getEncryptionKeyInfo();

    public ReferencePartConfig getReference();

    /**
     * Returns the enclosing generator configuration.
     */
    public WSSGeneratorConfig getMaster();
}
