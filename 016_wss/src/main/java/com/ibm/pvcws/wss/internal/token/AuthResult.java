/*
 * Pairs a Token with the CallerConfig it was checked against and exposes both through getters as a
 * Result. The fields are protected, so subclasses may reassign them.
 */
package com.ibm.pvcws.wss.internal.token;

import com.ibm.pvcws.wss.internal.Result;
import com.ibm.pvcws.wss.internal.Token;
import com.ibm.pvcws.wss.internal.config.WSSConsumerConfig;

public class AuthResult implements Result {
    static String copyright() {
        return "\n\n(C) Copyright Example Corp. 2003, 2005.\n\n";
    }

    protected Token _token;
    protected WSSConsumerConfig.CallerConfig _config;

    /**
     * Stores both arguments as given with no checks, so either may be null.
     */
    public AuthResult(Token token, WSSConsumerConfig.CallerConfig config) {
        super();

        _token = token;
        _config = config;
    }

    public WSSConsumerConfig.CallerConfig getConfig() {
        return _config;
    }

    public Token getToken() {
        return _token;
    }

}
