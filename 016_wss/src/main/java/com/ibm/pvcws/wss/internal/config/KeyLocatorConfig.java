/*
 * Holds a key locator's settings: one key store, the list of keys it exposes and free-form
 * properties. The nested interfaces give the store's path, password and type, and each key's name,
 * alias and password.
 */
package com.ibm.pvcws.wss.internal.config;

import java.util.Hashtable;

/**
 * A key locator: its key store and the keys it serves.
 */
public interface KeyLocatorConfig extends Configuration {
    public KeyStoreConfig getKeyStore();

    public KeyInformationConfig[] getKeyInformationList();

    public Hashtable getProperties();

    public static interface KeyStoreConfig extends Configuration {
        public String getPath();

        public String getPassword();

        public String getType();
    }

    public static interface KeyInformationConfig extends Configuration {
        public String getName();

        public String getAlias();

        public String getKeyPass();
    }
}
