package com.ibm.pvcws.wss.internal.context;

import com.ibm.pvcws.jaxrpc.msg.Elem;
import com.ibm.pvcws.wss.internal.config.Configuration;

public class ElementSelectorContext extends Context {

	/**
	 * Encryption through verification use the same values as KeyInfoContext's modes. The two
	 * timestamp modes exist only here.
	 */
	public static final byte MODE_ENCRYPTION = 0;
	public static final byte MODE_DECRYPTION = 1;
	public static final byte MODE_SIGNATURE = 2;
	public static final byte MODE_VERIFICATION = 3;
	public static final byte MODE_GETTIMESTAMP = 4;
	public static final byte MODE_MOVETIMESTAMP = 5;

	/**
	 * Any byte is accepted, because the constructor does not check it against the constants above.
	 */
	private final byte _mode;

	private final String _keyword;

	/**
	 * This is null unless a timestamp element was passed in.
	 */
	private final Elem _timestamp;

	/**
	 * The array is stored by reference, not copied, so changes made by the caller show through
	 * getTokenConfiguration().
	 */
	private final Configuration[] _tokens;

	/**
	 * This constructor constructs an object holding the element selector's
	 * necessary information.
	 *
	 * @param ctx The context.
	 * @param mode The mode of operation.
	 * @param keyword The wsse:Security element keyword for selection.
	 * @param timestamp The timestamp element to be moved.
	 * @param tokens The configurations of tokens is processing.
	 */
	public ElementSelectorContext(Context ctx, byte mode, String keyword,
			Elem timestamp, Configuration[] tokens) {
		// The configuration is null. Token configurations are held separately in _tokens.
		super(ctx, null);
		_mode = mode;
		_keyword = keyword;
		_timestamp = timestamp;
		_tokens = tokens;
	}

	/**
	 * This method returns the mode of operation.
	 *
	 * @return the mode of operation.
	 */
	public byte getMode() {
		return _mode;
	}

	/**
	 * This method returns the keyword of the element.
	 *
	 * @return The keyword.
	 */
	public String getKeyword() {
		return _keyword;
	}

	/**
	 * This method returns the timestamp element.
	 *
	 * @return The timestamp or <code>null</code> if none.
	 */
	public Elem getTimestamp() {
		return _timestamp;
	}

	/**
	 * This method returns the token configurations of the elements that
	 * are/to be processing.
	 *
	 * @return The token configurations of the elements.
	 */
	public Configuration[] getTokenConfiguration() {
		return _tokens;
	}

}
