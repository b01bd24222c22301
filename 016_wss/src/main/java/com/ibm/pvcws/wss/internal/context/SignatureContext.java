package com.ibm.pvcws.wss.internal.context;

import com.ibm.pvcws.wss.internal.config.Configuration;

import java.util.Vector;

/**
 * SignatureContext extends {@link com.ibm.pvcws.wss.internal.context.Context}.
 * {@link SignatureContext} shall be used when {@link SignatureModule} performs
 * signing and generates signature text.
 *
 *
 */
public class SignatureContext extends Context {

	// The vector contains standalong tokens
	private final Vector _tokens;

	/**
	 * Creates an object in the constructor provided by the super class (Context).
	 * The configuration is the configuration of this new created context.
	 *
	 * @param ctx The parent's context
	 * @param config The configuration to be set for this context.
	 * @param tokens The Vector of tokens.
	 */
	public SignatureContext(
		Context ctx,
		Configuration config,
		Vector tokens) {
		// The config argument becomes this context's configuration. The tokens Vector is stored by
		// reference, so changes made by either side are shared.
		super(ctx, config);
		_tokens = tokens;
	}

	/**
	 * Returns the standalone tokens.
	 *
	 * @return Vector of stand-alone tokens.
	 */
	public Vector getStandAloneTokens() {
		return _tokens;
	}

}
