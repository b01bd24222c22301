/*
 * Top-level settings for consuming secured messages: the actor and ultimate-receiver role, flags
 * for which protections must be present, and the required signed and encrypted parts and tokens.
 * It also holds the signature, encryption and token consumer lists, the timestamp consumer, caller
 * identification, the nonce manager and a factory. The nested CallerConfig names the part and
 * token type used to identify the caller.
 */
package com.ibm.pvcws.wss.internal.config;

import com.ibm.pvcws.wss.internal.NonceManager;
import com.ibm.pvcws.wss.internal.util.WSSFactory;

import java.util.Hashtable;

import javax.xml.namespace.QName;

public interface WSSConsumerConfig extends Configuration {
    public WSSFactory getFactory();

    public String getMyActor();

    public boolean isUltimateReceiver();

    public boolean isVerificationRequired();

    public boolean isDecryptionRequired();

    public boolean isTokenRequired();

    public boolean isLoginRequired();

    public boolean isTimestampRequired();

    /**
     * Required parts and tokens are arrays, while the matching consumers are listed separately
     * below.
     */
    public ReferencePartConfig[] getRequiredIntegralParts();

    public ReferencePartConfig[] getRequiredConfidentialParts();

    public TokenConsumerConfig[] getRequiredSecurityTokens();

    public SignatureConsumerConfig[] getSignatureConsumers();

    public EncryptionConsumerConfig[] getEncryptionConsumers();

    public TokenConsumerConfig[] getTokenConsumers();

    public TimestampConsumerConfig getTimestampConsumer();

    public CallerConfig getCaller();

    public NonceManager getNonceManager();

    public Hashtable getProperties();

    /**
     * As a Configuration, caller settings are validated in the same way as the enclosing settings.
     */
    public static interface CallerConfig extends Configuration {
        public ReferencePartConfig getPart();

        public QName getType();

        public Hashtable getProperties();
    }
}
