package com.ibm.pvcws.wss.internal.config;

/**
 * A named list of message parts to be signed or encrypted (or required so).
 */
public interface ReferencePartConfig extends Configuration {
    public PartConfig[] getParts();

    /**
     * The signature or encryption consumer configurations bound to this part; null or empty
     * means any of them may satisfy it.
     */
    public Object[] getBindings();

    public boolean isOneOfIntegralParts();

    /**
     * One message part, selected by a dialect and a keyword.
     */
    public static interface PartConfig extends Configuration {
        public String getDialect();

        public String getKeyword();

        public String getUsage();
    }
}
