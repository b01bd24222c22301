package com.ibm.pvcws.wss.internal.config;

import java.util.Hashtable;

/**
 * An algorithm named by its URI, with free-form properties.
 */
public interface AlgorithmConfig extends Configuration {
    public String getAlgorithm();

    public Hashtable getProperties();
}
