package com.ibm.pvcws.wss.internal.auth.token;

import com.ibm.pvcws.wss.internal.Token;

import javax.xml.namespace.QName;

/**
 * Binding object between a token identifier and its instance.
 *
 */ 
public class TokenId {

    //================================
    //== CLASS VARIABLES
    //================================
	/** Token identifier.  Note: identifier set by message. */
	private String _id;
	/** Token name.  Note: token name set by message. */
	private String _name;
	/** Token object. */
	private Token _token;
	/** Token type. */
	private QName _qname;
	
    //================================
    //== CONSTRUCTOR
    //================================
	/**
	 * TokenId constructor.
	 * 
	 * @param id		Token identifier.
	 * @param name		Token name.
	 */ 
	public TokenId(String id, String name) {
		// With this constructor the type stays null, so getType returns null. The token also stays
		// null until setToken is called.
		_id = id;
		_name = name;
	}

	/**
	 * TokenId constructor.
	 * 
	 * @param id		Token identifier.
	 * @param name		Token name.
	 * @param qname		Token type.
	 */ 
	public TokenId(String id, String name, QName qname) {
		_id = id;
		_name = name;
		_qname = qname;
	}


    //================================
    //== PUBLIC METHODS
    //================================
	/**
	 * Get token identifier.
	 * 
	 * @return  String
	 */ 
	public String getId() {
		return _id;
	}

	/**
	 * Get token name.
	 * 
	 * @return  String
	 */ 
	public String getName() {
		return _name;
	}

	/**
	 * Get token guaranteed type.
	 * 
	 * @return  QName
	 */
	public QName getType() {
		return _qname;
	}
	
	/**
	 * Sets token.
	 * 
	 * @param token	Token object.
	 */ 
	public void setToken(Token token) {
		_token = token;
	}

	/**
	 * Returns token.
	 * 
	 * @return  Token
	 */ 
	public Token getToken() {
		return _token;
	}
	
	/**
	 * The token is printed through its own toString. UsernameToken masks its password there, so a
	 * TokenId can be logged without exposing it.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("TokenId[identifier=<").append(_id).append(">, ");
		sb.append("name=<").append(_name).append(">, ");
		sb.append("token=<").append(_token).append(">, ");
		sb.append("qname=").append(_qname).append(">]");
		return sb.toString();
	}
  }
