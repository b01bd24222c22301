/*
 * Base of the configuration interfaces; validate checks the settings against WSSConstants and
 * reports problems as a WSSException.
 */
package com.ibm.pvcws.wss.internal.config;

import com.ibm.pvcws.wss.internal.WSSConstants;
import com.ibm.pvcws.wss.internal.WSSException;

public interface Configuration {
   public void validate(WSSConstants constants) throws WSSException;
}
