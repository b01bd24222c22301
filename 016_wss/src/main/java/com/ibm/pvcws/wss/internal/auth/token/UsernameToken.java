package com.ibm.pvcws.wss.internal.auth.token;

import javax.xml.namespace.QName;

/**
 * <cod>UsernameToken</cod> represents the Username Token profile.
 *
 */ 
public class UsernameToken extends WSSToken {

    //================================
    //== CLASS VARIABLES
    //================================
	private String uid = null;
	/** Username.  Note: read from UsernameToken message. */
	private String _username = null;
	/** Password.  Note: read from UsernameToken message. */
	private char[] _password = null;


    //================================
    //== CONSTRUCTOR
    //================================
	/**
	 * UsernameToken constructor. 
	 * 
	 * @param id		Token identifier.
	 * @param username	Username.
	 * @param password	Password.
	 * @param type		Guaranteed token type from caller. 
	 */
	public UsernameToken(String id, String username, char[] password, QName type) {
		// A null identifier is stored as an empty string, so getId is not null right after
		// construction. A later setId can still store null.
		if (id == null)
			_id = "";
		else
			_id = id;
		_username = username;
		// Only the array reference is kept. Later changes the caller makes to the same array show
		// up in this token.
		_password = password;
		_vtype = type;
	}
	
	public void setUsername(String username) {
		_username = username;
	}

    //================================
    //== PUBLIC METHODS
    //================================
	/**
	 * Returns the username for this token.
	 * 
	 * @return  String		Username.
	 */
	public String getUsername() {
		return _username;
	}

	
	public void setPassword(char[] password) {
		_password = password;
	}
	
	/**
	 * Returns the password for this token.
	 * 
	 * @return  char[]		Password.
	 */
	public char[] getPassword() {
		return _password;
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("UsernameToken[tokenId=<").append(_id).append(">, ");
		QName elemName = (_elem==null)?null:_elem.qName;
		sb.append("tokenElem=<").append(elemName).append(">, ");
		sb.append("username=<").append(_username).append(">, ");
		// The password value is never written out, so logging a token does not reveal it.
		sb.append("password")
		  .append("=<****>]");
		return sb.toString();
	}
  }
