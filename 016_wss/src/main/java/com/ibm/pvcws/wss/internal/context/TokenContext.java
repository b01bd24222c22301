package com.ibm.pvcws.wss.internal.context;

import com.ibm.pvcws.wss.internal.KeyLocator;
import com.ibm.pvcws.wss.internal.config.Configuration;

/**
 * Bundles a key locator with its key locator context. The token reference and value in the message
 * are set after construction.
 */
public class TokenContext extends Context {

	private final KeyLocator _kloc;

	/**
	 * The constructor does not check that klctx agrees with the key info type or key name passed
	 * alongside it.
	 */
	private final KeyLocatorContext _klctx;

	private final String _tokenId;

	/**
	 * Uses the same codes as KeyInfoContext.KEYINFOTYPE_*, and the value is not checked.
	 */
	private final int _kitype;

	private final String _knref;

	/**
	 * Both mutable fields start null and are not taken from klctx. Setting them here leaves the
	 * key locator context's values unchanged, and the reverse also holds.
	 */
	private String _tref;

	private String _vinmes;

	/**
	 * This constructor constructs an object that holds all information
	 * necessary to obtain appropriate {@link com.ibm.pvcws.wss.KeyLocator} for
	 * signature operations.
	 *
	 * @param ctx The parent {@link com.ibm.pvcws.wss.internal.context.Context}.
	 * @param config The {@link com.ibm.pvcws.wss.internal.config.Configuration} that is associated with this {@link com.ibm.pvcws.wss.internal.context.TokenContext}.
	 * @param kloc The key locator that is associated with this {@link com.ibm.pvcws.wss.internal.context.TokenContext}.
	 * @param klctx The key locator context that is associated with this {@link com.ibm.pvcws.wss.internal.context.TokenContext}.
	 * @param tid The token identifier used to identify the key locator. This is to
	 * 		basically support binding multiple token to distinct channel.
	 * @param kitype The type of key info using to locate key.
	 * @param knref The wss11:KeyName element to be located if applicable.
	 */
	public TokenContext(
			Context ctx,
			Configuration config,
			KeyLocator kloc,
			KeyLocatorContext klctx,
			String tid,
			int kitype,
			String knref) {
		// Unlike KeyLocatorContext, this passes the configuration to the superclass, so
		// getConfiguration() returns it.
		super(ctx, config);
		_kloc = kloc;
		_klctx = klctx;
		_tokenId = tid;
		_kitype = kitype;
		_knref = knref;
	}

	/**
	 * Returns the key locator that is associated with this {@link com.ibm.pvcws.wss.internal.context.TokenContext}.
	 *
	 * @return The key locator that is associated with this {@link com.ibm.pvcws.wss.internal.context.TokenContext}.
	 */
	public KeyLocator getKeyLocator() {
		return _kloc;
	}


	/**
	 * Returns the key locator context that is associated with this {@link com.ibm.pvcws.wss.internal.context.TokenContext}.
	 *
	 * @return The key locator context that is associated with this {@link com.ibm.pvcws.wss.internal.context.TokenContext}.
	 */
	public KeyLocatorContext getKeyLocatorContext() {
		return _klctx;
	}

	/**
	 * Returns the token identification of this
	 * {@link com.ibm.pvcws.wss.internal.context.TokenContext}.
	 *
	 * @return The token identification.
	 */
	public String getTokenId() {
		return _tokenId;
	}

	/**
	 * Returns the key information type that is associated with this
	 * {@link com.ibm.pvcws.wss.internal.context.TokenContext}.
	 *
	 * @return The key information type that is associated with this
	 * 		{@link com.ibm.pvcws.wss.internal.context.TokenContext}.
	 */
	public int getKeyInfoType() {
		return _kitype;
	}

	/**
	 * Returns the wss11:KeyName value that is associated with this
	 * {@link com.ibm.pvcws.wss.internal.context.TokenContext}.
	 *
	 * @return The wss11:KeyName value that is associated with this
	 * 		{@link com.ibm.pvcws.wss.internal.context.TokenContext}.
	 */
	public String getKeyNameRef() {
		return _knref;
	}

	/**
	 * Returns the token reference of this key info.
	 *
	 * @return The token reference of this key info.
	 */
	public String getTokenRef() {
		return _tref;
	}

	/**
	 * Sets the token reference of this key info.
	 *
	 * @param tref The token reference of this key info to be set.
	 */
	public void setTokenRef(String tref) {
		this._tref = tref;
	}

	/**
	 * Returns the string that represents of this token.
	 *
	 * @return Base64Binary string or <code>null</code>.
	 */
	public String getValueInMessage() {
		return _vinmes;
	}

	/**
	 * Sets the string that represents of this token.
	 *
	 * @param vinmes Base64Binary string to be set.
	 */
	public void setValueInMessage(String vinmes) {
		this._vinmes = vinmes;
	}

}
