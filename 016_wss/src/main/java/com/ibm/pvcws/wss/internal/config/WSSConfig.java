package com.ibm.pvcws.wss.internal.config;

/**
 * The whole configuration of one handler: the generator and the consumer side, either of which
 * may be null.
 */
public interface WSSConfig extends Configuration {
    public WSSGeneratorConfig getGenerator();

    public WSSConsumerConfig getConsumer();
}
