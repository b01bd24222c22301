/*
 * Checks a user name and password through JAAS by passing them to a LoginContext via
 * JaasCallbackHandler, using the configuration entry named by a system property or JaasLogin by
 * default. A failure leaves a short error code in lastError, which getError returns.
 */
package com.ibm.lwi.security.jaas;

import com.ibm.lwi.security.service.authentication.IUserSecurity;

import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

public class JaasUserSecurity implements IUserSecurity {
	private final static String JAAS_2_WIN   = "Jaas2Win";
	private final static String JAAS_2_LOGIN = "JaasLogin";
	private final static String JAAS_INDEX_PROPERTY = "com.ibm.lwi.security.jaas.jaasindex";
	/**
	 * Holds the latest failure code; a later successful check does not clear it.
	 */
	private String lastError;

	public boolean isValid(String userName, String userPass) {
		LoginContext lc = null;
		boolean authticated = false;
		CallbackHandler cb = new JaasCallbackHandler(userName, userPass);

		try {
			// the login configuration entry can be chosen by a system property
			String indexName = System.getProperty(JAAS_INDEX_PROPERTY);
			if (indexName == null || indexName.length() == 0) {
				indexName = JAAS_2_LOGIN;
			}
			lc = new LoginContext(indexName, cb);
		} catch(LoginException le) {
			le.printStackTrace();
			System.err.println("Login Context Creation Error");
			lastError = "LoginContextCreationError";
		}
		
		// A null context means creation failed, so login is skipped and false is returned.
		if (lc != null) {
			try {
				// Only a login that throws no LoginException sets the result to true.
				lc.login();
				authticated = true;
			} catch(LoginException le) {
				System.err.println("Login failed: " + le.toString());
				lastError = "InvalidUsernameOrPassword";
			}
		}
		return authticated;
	}
	
	public Object getError() {
		return lastError;
	}
}
