package com.ibm.pvcws.wss.internal.config;

import com.ibm.pvcws.wss.internal.util.Duration;

public interface TimestampGeneratorConfig extends Configuration {
    public Duration getDuration();

    public String getDurationStr();

    public boolean toBeSigned();

    /**
     * Where the Timestamp goes (from the timestamp dialect and keyword properties).
     */
    public ReferencePartConfig.PartConfig getPart();

    public boolean isSOAPHeaderElement();
}
