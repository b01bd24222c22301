/*
 * Describes how an outgoing KeyInfo is written: by its component or class name, one of three
 * reference types, a key locator, a key name and a token generator.
 */
package com.ibm.pvcws.wss.internal.config;

import com.ibm.pvcws.wss.internal.KeyInfoGeneratorComponent;
import com.ibm.pvcws.wss.internal.KeyLocator;

public interface KeyInfoGeneratorConfig extends Configuration {
    public KeyInfoGeneratorComponent getInstance();

    public String getClassname();

    /**
     * One of "KEYID", "KEYNAME" and "STRREF".
     */
    public String getKeyInfoType();

    public KeyLocator getKeyLocator();

    public String getKeyName();

    public TokenGeneratorConfig getTokenGenerator();
}
