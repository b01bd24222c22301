package com.ibm.pvcws.wss.internal.context;

import com.ibm.pvcws.wss.internal.config.Configuration;

import java.security.cert.X509Certificate;

import javax.xml.namespace.QName;

/**
 * Holds lookup inputs fixed at construction plus two results, the certificate and the value in the
 * message. Both results are filled in later through setters.
 */
public class KeyLocatorContext extends KeyInfoContext {
	private final int _kitype;

	private final String _tref;

	private final String _keyName;

	private final String _keyId;

	private final QName _etype;

	private final QName _vtype;

	/**
	 * getConfiguration() returns null because null goes to the super constructor. This token
	 * configuration is read only through getTokenConfiguration().
	 */
	private final Configuration _config;

	/**
	 * Null until setCertificate() is called. The setter can also replace or clear it.
	 */
	private X509Certificate _cert;

	/**
	 * Null until setValueInMessage() is called. Unlike _tref, which is fixed at construction, it
	 * can change afterwards.
	 */
	private String _vinmes;

	/**
	 * This constructor constructs an object that holds all information
	 * necessary to obtain appropriate {@link com.ibm.pvcws.wss.KeyLocator} for
	 * signature operations.
	 *
	 * @see com.ibm.pvcws.wss.internal.context.KeyInfoContext
	 *
	 * @param ctx The parent {@link com.ibm.pvcws.wss.internal.context.KeyInfoContext}.
	 * @param kitype The object type of this key info.
	 * @param tref The token reference for this key info.
	 * @param keyName The key name reference for this key info.
	 * @param keyId The key id reference for this key info.
	 * @param etype The encoding type of this key info.
	 * @param vtype The value type of this key info.
	 * @param config The {@link com.ibm.pvcws.wss.internal.config.Configuration} that is associated with this {@link com.ibm.pvcws.wss.internal.context.KeyLocatorContext}.
	 * @param mode The mode of operation.
	 * 		<p>
	 *		If 0, key info is for encryption.
	 *		<p>
	 *		If 1, key info is for decryption.
	 *		<p>
	 *		If 2, key info is for signature.
	 *		<p>
	 *		If 3, key info is for verification.
	 */
	public KeyLocatorContext(
		Context ctx,
		int kitype,
		byte mode,
		String tref,
		String keyName,
		String keyId,
		QName etype,
		QName vtype,
		Configuration config) {
			// The configuration argument is kept only in _config. Passing null upward keeps the
			// inherited configuration null.
			super(ctx, null, mode);
			_kitype = kitype;
			_tref = tref;
			_keyName = keyName;
			_keyId = keyId;
			_etype = etype;
			_vtype = vtype;
			_config = config;
	}

	/**
	 * Returns the type of this key info.
	 *
	 * @return The type of this key info.
	 */
	public int getKeyInfoType() {
		// Uses the KeyInfoContext.KEYINFOTYPE_* codes. The value is not checked, so -1 (none) or
		// any other int can appear.
		return _kitype;
	}

	/**
	 * Returns the key name of this key info.
	 *
	 * @return The key name of this key info.
	 */
	public String getKeyName() {
		return _keyName;
	}

	/**
	 * Returns the key id of this key info.
	 *
	 * @return The key id of this key info.
	 */
	public String getKeyId() {
		return _keyId;
	}

	/**
	 * Returns the encoding type of this key info.
	 *
	 * @return The encoding type of this key info.
	 */
	public QName getEncodingType() {
		return _etype;
	}

	/**
	 * Returns the value type of this key info.
	 *
	 * @return The value type of this key info.
	 */
	public QName getValueType() {
		return _vtype;
	}

	/**
	 * Returns the token configuration of this {@link com.ibm.pvcws.wss.internal.context.KeyLocatorContext}.
	 *
	 * @return The token configuration of this {@link com.ibm.pvcws.wss.internal.context.KeyLocatorContext}.
	 */
	public Configuration getTokenConfiguration() {
		return _config;
	}

	/**
	 * Returns the certificate of this {@link com.ibm.pvcws.wss.internal.context.KeyLocatorContext}.
	 *
	 * @return The certificate of this {@link com.ibm.pvcws.wss.internal.context.KeyLocatorContext}.
	 */
	public X509Certificate getCertificate() {
		return _cert;
	}

	/**
	 * Sets the certificate to this {@link com.ibm.pvcws.wss.internal.context.KeyLocatorContext}.
	 *
	 * @param cert The certificate to be set to this {@link com.ibm.pvcws.wss.internal.context.KeyLocatorContext}.
	 */
	public void setCertificate(X509Certificate cert) {
		_cert = cert;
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
