package com.ibm.pvcws.wss.internal.context;

import com.ibm.pvcws.wss.internal.config.Configuration;

public class KeyInfoContext extends Context {

	/**
	 * These mode values match ElementSelectorContext's, so a mode can be passed between the two
	 * unchanged.
	 */
	public static final byte MODE_SIGNATURE = 2;
	public static final byte MODE_VERIFICATION = 3;

	public static final byte MODE_ENCRYPTION = 0;
	public static final byte MODE_DECRYPTION = 1;

	/**
	 * -1 marks that there is no key info. Values 0 to 2 pair with the string names below, for
	 * example KEYINFOTYPE_KEYNAME (1) with "KEYNAME".
	 */
	public static final int KEYINFOTYPE_NONE = -1;
	public static final int KEYINFOTYPE_KEYID = 0;
	public static final int KEYINFOTYPE_KEYNAME = 1;
	public static final int KEYINFOTYPE_STRREF = 2;

	public static final String KEYINFOTYPESTR_KEYID = "KEYID";
	public static final String KEYINFOTYPESTR_KEYNAME = "KEYNAME";
	public static final String KEYINFOTYPESTR_STRREF = "STRREF";

	/**
	 * The mode is not range-checked, so values outside 0 to 3 are stored as given.
	 */
	private final byte _mode;

	/**
	 * This constructor constructs an object that holds all information
	 * necessary to obtain appropriate {@link com.ibm.pvcws.wss.KeyLocator} for
	 * signature operations.
	 *
	 * @param ctx The context.
	 * @param config The configuration.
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
	public KeyInfoContext(Context ctx, Configuration config, byte mode) {
		super(ctx, config);
		_mode = mode;
	}

	/**
	 * This method returns mode of the object.
	 *
	 * @return Mode of the object.
	 */
	public byte getMode() {
		return _mode;
	}

}
