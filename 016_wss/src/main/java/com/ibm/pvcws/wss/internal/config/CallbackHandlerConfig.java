/*
 * Describes a JAAS CallbackHandler setup: the class name to use, a key store, a user id and
 * password, and extra properties. It also has a slot where a created handler instance can be
 * stored and read back.
 */
package com.ibm.pvcws.wss.internal.config;

import com.ibm.pvcws.wss.internal.util.KeyStoreSupport;

import java.util.Hashtable;

import javax.security.auth.callback.CallbackHandler;

public interface CallbackHandlerConfig extends Configuration {
    public String getClassName();

    public CallbackHandler getInstance();

    public void setInstance(CallbackHandler handler);

    public KeyStoreSupport getKeyStore();

    public String getUserId();

    public char[] getUserPassword();

    public Hashtable getProperties();
}
