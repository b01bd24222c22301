/*
 * Describes how a received security token is processed: by its component or class name, usage and
 * token type, with trust settings, flags for use in verification or decryption, and free-form
 * properties.
 */
package com.ibm.pvcws.wss.internal.config;

import com.ibm.pvcws.wss.internal.TokenConsumerComponent;
import com.ibm.pvcws.wss.internal.util.KeyStoreSupport;

import java.util.Hashtable;

import javax.xml.namespace.QName;

public interface TokenConsumerConfig extends Configuration {
    public TokenConsumerComponent getInstance();

    public String getClassname();

    public String getUsage();

    public QName getType();

    public boolean isTrustAnyCertificate();

    public KeyStoreSupport getTrustAnchor();

    public boolean isUsedForVerification();

    public boolean isUsedForDecryption();

    public Hashtable getProperties();
}
