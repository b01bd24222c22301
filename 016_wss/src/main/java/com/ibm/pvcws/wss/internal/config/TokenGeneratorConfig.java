package com.ibm.pvcws.wss.internal.config;

import com.ibm.pvcws.wss.internal.TokenGeneratorComponent;

import java.util.Hashtable;

import javax.xml.namespace.QName;

public interface TokenGeneratorConfig extends Configuration {
    public TokenGeneratorComponent getInstance();

    public String getClassname();

    public QName getType();

    /**
     * True for a token added on its own, not only as the key of a signature or encryption.
     */
    public boolean isStandAlone();

    public CallbackHandlerConfig getCallbackHandler();

    public Hashtable getProperties();
}
