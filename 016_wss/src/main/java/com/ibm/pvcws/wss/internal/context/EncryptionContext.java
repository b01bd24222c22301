package com.ibm.pvcws.wss.internal.context;

import com.ibm.pvcws.wss.internal.config.Configuration;

import java.util.Vector;

/**
 * EncryptionContext extends {@link com.ibm.pvcws.wss.internal.context.Context}.
 * {@link EncryptionContext} shall be used when {@link EncryptionModule} performs
 * encryption and generates cipher text.
 *
 *
 */
public class EncryptionContext extends Context {

	// The vector contains standalong tokens
	private final Vector _tokens;

	/**
	 * Creates an object in the constructor provided by the super class (Context).
	 * The configuration is the configuration of the parent of this.
	 *
	 * @param ctx The parent's context
	 * @param config The configuration of the parent.
	 * @param tokens The token elements.
	 */
	public EncryptionContext(
		Context ctx,
		Configuration config,
		Vector tokens) {
		// The config argument becomes this context's configuration. The tokens Vector is kept by
		// reference, so later additions by the caller are visible here.
		super(ctx, config);
		_tokens = tokens;
	}

	/**
	 * Returns the standalone tokens.
	 *
	 * @return Vector of stand-alone tokens.
	 */
	public Vector getStandAloneTokens() {
		// Returns the same Vector instance, which may be null. Changing it changes what every
		// holder sees.
		return _tokens;
	}
}
