package com.ibm.pvcws.wss.internal.context;

import java.security.cert.X509Certificate;

/**
 * AuthenticatorContext extends {@link com.ibm.pvcws.wss.internal.context.Context}.
 * {@link AuthenticatorContext} shall be used when Authenticator makes callback to
 * upper layer the authentication entities.
 *
 *
 */
public class AuthenticatorContext extends Context {

	/**
	 * None of the three is checked, so any of them may be null, and each is returned exactly as
	 * passed in.
	 */
	private final String _username;
	private final String _password;
	private final X509Certificate _cert;

	/**
	 * Creates an object in the constructor provided by the super class (Context).
	 *
	 * @param ctx The parent's context
	 * @param username The username token.
	 * @param password The password token.
	 * @param cert The x509 certificate token.
	 */
	public AuthenticatorContext(
		Context ctx,
		String username,
		String password,
		X509Certificate cert) {
		// The configuration is null here, so getConfiguration() returns null. Only the parent's
		// message context, factory, pool, properties and message parts carry over.
		super(ctx, null);
		_username = username;
		_password = password;
		_cert = cert;
	}

	/**
	 * Returns the username token.
	 *
	 * @return String representation of the username string.
	 */
	public String getUsername() {
		return _username;
	}

	/**
	 * Returns the password token.
	 *
	 * @return String representation of the password string.
	 */
	public String getPassword() {
		return _password;
	}

	/**
	 * Returns the x509 certificate.
	 *
	 * @return X509Certificate representation of the certificate.
	 */
	public X509Certificate getCertificate() {
		return _cert;
	}

}
