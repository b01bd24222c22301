package com.ibm.lwi.security.jaas;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
* name: JaasCallbackHandler
* 
* This simple JaasCallbackHandler passes the client application username and
* password provided in the application to the Jaas login module.
*/

public class JaasCallbackHandler implements CallbackHandler
{
    private String userName;
    private char[] password;

    /**
    * Stores the credentials; a missing user name is replaced by a placeholder
    * text and a missing password by an empty one.
    */ 	 
    public JaasCallbackHandler(String user, String pwd) {
    	super();
    	
        userName = user;
        
        // A null or empty user name is replaced by placeholder text, so the name callback never
        // receives null or an empty string.
        if (userName == null || userName.length() == 0) {
        	userName = "User was not specified";
		}
        
        if (pwd == null) {
        	pwd = "";
        }
        
        // A null password becomes an empty char array, so the password callback never receives
        // null.
        password = pwd.toCharArray();
    }
    
    /**
    * Implement the handle() method of the javax.security.auth.callback interface
    * to put user credentials in the call backs.
    */ 	 
    public void handle (Callback[] callbacks) throws UnsupportedCallbackException {
        // Each name or password callback in the array gets the same stored values, in any order
        // and any number of times.
        for (int index = 0; index < callbacks.length; index++) {
            if (callbacks[index] instanceof NameCallback) {
                // use the username passed as input to this LoginContext for
                // the Callback name.
                //
                ((NameCallback) callbacks[index]).setName(userName);
            } else if (callbacks[index] instanceof PasswordCallback) {
                // use the password passed as input to this LoginContext for
                // the Callback password.
                //
                ((PasswordCallback) callbacks[index]).setPassword(password);
            }           
        }
    }
}
