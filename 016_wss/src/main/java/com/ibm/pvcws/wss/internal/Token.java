/*
 * Declares the mutable state of one security token: its id, element, QName type and key info type,
 * and the generator or consumer configuration used for it. It also carries flags for caller
 * checking, referencing and processing. A failure can be stored on the token as a WSSException,
 * and free-form string properties are kept by key.
 */
package com.ibm.pvcws.wss.internal;

import com.ibm.pvcws.jaxrpc.msg.Elem;
import com.ibm.pvcws.wss.internal.config.TokenConsumerConfig;
import com.ibm.pvcws.wss.internal.config.TokenGeneratorConfig;

import javax.xml.namespace.QName;

/**
 * This interface holds the information found in each of the tokens during runtime. TokenGeneratorConfig or
 * TokenConsumerConfig hold static information.
 * 
 */
public interface Token {
    public String getId();

    public void setId(String id);

    public Elem getElement();

    public void setElement(Elem element);

    public QName getType();

    public void setType(QName type);

    /**
     * Overload that takes the namespace URI and local part of the QName separately instead of a
     * built QName.
     */
    public void setType(String namespaceUri, String localPart);

    public boolean getCallerChecked();

    public void setCallerChecked(boolean isChecked);

    public boolean isReferenced();

    public void setReferenced(boolean isReferenced);

    public int getKeyInfoType();

    public void setKeyInfoType(int type);

    public TokenGeneratorConfig getUsedTokenGenerator();

    public void setUsedTokenGenerator(TokenGeneratorConfig value);

    public TokenConsumerConfig getUsedTokenConsumer();

    public void setUsedTokenConsumer(TokenConsumerConfig value);

    public boolean isProcessed();

    public void setProcessed(boolean value);

    /**
     * Lets a failure be recorded on the token and read back later rather than only thrown.
     */
    public WSSException getError();

    public void setError(WSSException ex);

    /**
     * String-to-string properties, separate from the typed fields above.
     */
    public String getProperty(String key);

    public void setProperty(String key, String value);
}
