package com.ibm.pvcws.wss.internal.context;

import com.ibm.pvcws.wss.internal.config.Configuration;

/**
 * CallbackContext extends {@link com.ibm.pvcws.wss.internal.context.Context}.
 * {@link CallbackContext} shall be used when {@link com.ibm.pvcws.wss.crypto.CryptographyProvider}
 * gets keys. The {@link CallbackContext} contains user's {@link com.ibm.pvcws.wss.internal.config.Configuration}
 * and key name reference. The {@link com.ibm.pvcws.wss.crypto.CryptographyProvider} should
 * examine both in order to provide the correct keys.
 *
 *
 */
public class CallbackContext extends Context {

	/**
	 * Documented as an empty string when there is no reference, but it is stored unchecked, so a
	 * null passed in is returned as null.
	 */
	private final String _knref;

	/**
	 * Creates an object in the constructor provided by the super class (Context).
	 *
	 * @param ctx The parent's context
	 * @param config The configuration of the user.
	 * @param knref The reference key name, empty string if none.
	 */
	public CallbackContext(
		Context ctx,
		Configuration config,
		String knref) {
		// Unlike the handler contexts, this one keeps a configuration, which is the user's,
		// alongside the key name reference.
		super(ctx, config);
		_knref = knref;
	}

	/**
	 * Returns the key name reference.
	 *
	 * @return String representation of key name reference.
	 */
	public String getKeyNameRef() {
		return _knref;
	}

}
