package com.ibm.pvcws.wss.internal.config;

import com.ibm.pvcws.wss.internal.NonceManager;
import com.ibm.pvcws.wss.internal.util.WSSFactory;

/**
 * Sender-side settings: what is added to an outgoing message and the components that add it.
 */
public interface WSSGeneratorConfig extends Configuration {
    public WSSFactory getFactory();

    public String getTargetActor();

    public boolean isSignatureEnabled();

    public boolean isEncryptionEnabled();

    public boolean isTokenEnabled();

    public boolean isTimestampEnabled();

    /**
     * Signature and encryption generator configurations, in the order they are applied.
     */
    public Configuration[] getOperationGenerators();

    public TokenGeneratorConfig[] getTokenGenerators();

    public TimestampGeneratorConfig getTimestampGenerator();

    public NonceManager getNonceManager();
}
