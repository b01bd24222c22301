package com.ibm.pvcws.wss.internal.auth.token;

import com.ibm.pvcws.jaxrpc.msg.Elem;
import com.ibm.pvcws.wss.internal.Token;
import com.ibm.pvcws.wss.internal.WSSException;
import com.ibm.pvcws.wss.internal.config.TokenConsumerConfig;
import com.ibm.pvcws.wss.internal.config.TokenGeneratorConfig;

import java.util.Hashtable;

import javax.xml.namespace.QName;

/**
 * Base class to represent Web services security token.  Web services security 
 * token is used for authentication or signing or encryption.
 *
 */ 
public abstract class WSSToken implements Token {

    //================================
    //== CLASS VARIABLES
    //================================
	/** Token identifier.  Note: read from message. */
	protected String _id = null;
	/** Token message element.  Note: read from message. */
	protected Elem _elem = null;
	/** Guaranteed token type. */
	protected QName _vtype = null;

	/** Certificate key identifier type (binary security token only). */
	protected int _kitype = -1;
	
	/** An indicator that the token is used for login. */
	protected boolean _usedToLogin = false;
	/** An indicator for marking the token was checked by caller. */
	protected boolean _callerChecked = false;
	
	/** An indicator if this token represents certificate referenced by others. */
	protected boolean _referenced = false;
	
	/** An indicator of that the token processing was done. */
	protected boolean _processed = false;
	
	/** Error exception when it happens processing the token. */
	protected WSSException _error = null;

	/** Token properties. */
	protected final Hashtable _props = new Hashtable();
	
	/** Used Token generator. */
	protected TokenGeneratorConfig _usedtg = null;
	/** Used Token consumer. */
	protected TokenConsumerConfig _usedtc = null;

    //================================
    //== PUBLIC METHODS
    //================================
	/**
	 * Returns the identifier that identifies the token.
	 * 
	 * @return  String		Token identifier.
	 */
	public String getId() {
		return _id;
	}
	
	/**
	 * Sets the token identifier for the token.
	 * 
	 * @param id		Token identifier.
	 */
	public void setId(String id) {
		// Unlike the subclass constructors, this setter stores a null identifier as given.
		_id = id;
	}
	
	/**
	 * Returns the message element that contains the token.
	 * 
	 * @return  Elem		Token message element.
	 */
	public Elem getElement() {
		return _elem;
	}
	
	/**
	 * Sets the message element that contains the token.
	 * 
	 * @param elem		Token message element.
	 */
	public void setElement(Elem elem) {
		// Subclass toString methods read the qName of this element and print null when no element
		// is set.
		_elem = elem;
	}
	
	/**
	 * Returns the guaranteed token type that the token is.
	 * 
	 * @return  QName
	 */
	public QName getType() {
		return _vtype;
	}

	/**
	 * Sets the guaranteed token type that this token is.
	 * 
	 * @param type		Token type.
	 */
	public void setType(QName type) {
		_vtype = type;
	}

	/**
	 * Sets the guaranteed token type that this token is.
	 * 
	 * @param uri		Token type (namespace URI).
	 * @param localpart	Token type (local part).
	 */
	public void setType(String uri, String localpart) {
		// QName treats a null namespace URI as the empty namespace. A null local part throws
		// IllegalArgumentException.
		_vtype = new QName(uri, localpart);
	}

	/**
	 * Returns a type of the certificate key identifier.
	 * 
	 * @return  int
	 */
	public int getKeyInfoType() {
		// Returns -1 until setKeyInfoType is called. Callers can use that to tell an unset
		// identifier type from a set one.
		return _kitype;
	}
	/**
	 * Sets the certificate key identifier type.
	 * 
	 * @param kiType		Certificate key identifier type.
	 */
	public void setKeyInfoType(int kiType) {
		_kitype = kiType;
	}

	/**
	 * Sets an indicator to tell if the token is used for login.
	 * 
	 * @param flag	Login indicator.
	 */
	public void setUsedToLogin(boolean flag) {
		_usedToLogin = flag;
	}

	/**
	 * Returns an indicator to tell if the token is used for login.
	 * 
	 * @return  boolean
	 */
	public boolean getUsedToLogin() {
		return _usedToLogin;
	}

	/**
	 * Sets an indicator to tell that the security token was reviewed
	 * by requester.
	 * 
	 * @param flag	Reviewed indicator.
	 */
	public void setCallerChecked(boolean flag) {
		_callerChecked = flag;
	}

	/**
	 * Returns an indicator to tell that the security token was reviewed
	 * by requester.
	 * 
	 * @return  boolean
	 */
	public boolean getCallerChecked() {
		return _callerChecked;
	}

	public boolean isReferenced() {
		return _referenced;
	}
	
	public void setReferenced(boolean flag) {
		_referenced = flag;
	}
	
	/**
	 * Returns TokenGeneratorConfig that is used to generate this token.
	 * 
	 * @return TokenGeneratorConfig.
	 */
	public TokenGeneratorConfig getUsedTokenGenerator() {
		return _usedtg;
	}
	
	/**
	 * Sets TokenGeneratorConfig that is used to generate this token.
	 * 
	 * @param tgCfg TokenGeneratorConfig.
	 */
	public void setUsedTokenGenerator(TokenGeneratorConfig tgCfg) {
		_usedtg = tgCfg;
	}

	/**
	 * Returns TokenConsumerConfig that is used to consume this token.
	 * 
	 * @return TokenConsumerConfig.
	 */
	public TokenConsumerConfig getUsedTokenConsumer() {
		return _usedtc;
	}
	
	/**
	 * Sets TokenConsumerConfig that is used to consume this token.
	 * 
	 * @param tcCfg TokenConsumerConfig.
	 */
	public void setUsedTokenConsumer(TokenConsumerConfig tcCfg) {
		_usedtc = tcCfg;
	}

	/**
	 * Returns a processing indicator of the token.
	 * 
	 * @return boolean	Processing indicator.
	 */
	public boolean isProcessed() {
		return _processed;
	}

	/**
	 * Sets a processing indicator of the token.
	 * 
	 * @param flag Processing indicator
	 */
	public void setProcessed(boolean flag) {
		// Only records the flag. Nothing here prevents a token from being processed again.
		_processed = flag;
	}
	
	/**
	 * Returns an error of an exception for processing the token.
	 * If the token processing completed successfully, this method returns null.
	 * 
	 * @return WSSException Error or exception.
	 */
	public WSSException getError() {
		// Null also means processing never reported an error, including when it never ran. Check
		// isProcessed to tell these apart.
		return _error;
	}

	/**
	 * Sets an error of an exception for processing the token.
	 * 
	 * @param e Error or exception.
	 */
	public void setError(WSSException e) {
		_error = e;
	}

	/**
	 * Returns a property with the specified key in this property list.
	 * This method returns null if the property is not found.
	 * 
	 * Note: Only property name that is set string value is available.
	 *
	 * @param key 	Property name.
	 * @return 		Property of the specified key.
	 */
	public String getProperty(String key) {
		// Returns null for a null key or an absent key. setProperty is the only writer shown and
		// stores only String values. Any other value type put into _props would make this cast
		// throw ClassCastException.
		return (key!=null)?(String)_props.get(key):null;
	}
	
	/**
	 * Sets a property with the specified key.
	 * 
	 * Note: Only string value of property name is available.
	 *
	 * @param key 	Property name.
	 * @param value	Property value.
	 */
	public void setProperty(String key, String value) {
		// A null key is silently ignored. A null value is not ignored: Hashtable rejects it with
		// NullPointerException.
		if (key != null)
			_props.put(key, value);
	}
}
