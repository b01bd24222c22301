/*
 * Declares a component that is set up through init with a KeyLocatorConfig and constants, and is
 * then asked for a WSSKey for a given context.
 */
package com.ibm.pvcws.wss.internal;

import com.ibm.pvcws.wss.internal.config.KeyLocatorConfig;
import com.ibm.pvcws.wss.internal.context.Context;
import com.ibm.pvcws.wss.internal.util.WSSKey;

public interface KeyLocator extends WSSComponent {
    public void init(KeyLocatorConfig config, WSSConstants constants) throws WSSException;

    public WSSKey getKey(Context ctx) throws WSSException;

}
