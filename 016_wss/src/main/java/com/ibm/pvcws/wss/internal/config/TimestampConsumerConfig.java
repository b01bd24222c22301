/*
 * Sets the age and clock-skew limits for a received Timestamp, and names the message part it
 * belongs to.
 */
package com.ibm.pvcws.wss.internal.config;

public interface TimestampConsumerConfig extends Configuration {
    public int getMaxAge();

    public int getClockSkew();

    public ReferencePartConfig.PartConfig getPart();
}
