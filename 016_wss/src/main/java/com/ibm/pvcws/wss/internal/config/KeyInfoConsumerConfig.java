/*
 * Describes how a received KeyInfo is handled: by its component or class name, its key info type,
 * a key locator and a token consumer.
 */
package com.ibm.pvcws.wss.internal.config;

import com.ibm.pvcws.wss.internal.KeyInfoConsumerComponent;
import com.ibm.pvcws.wss.internal.KeyLocator;

public interface KeyInfoConsumerConfig extends Configuration {
    public KeyInfoConsumerComponent getInstance();

    public String getClassname();

    public String getKeyInfoType();

    public KeyLocator getKeyLocator();

    public TokenConsumerConfig getTokenConsumer();
}
