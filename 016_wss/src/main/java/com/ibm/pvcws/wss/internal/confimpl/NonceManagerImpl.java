package com.ibm.pvcws.wss.internal.confimpl;

import com.ibm.pvcws.wss.internal.NonceManager;
import com.ibm.pvcws.wss.internal.WSSConstants;
import com.ibm.pvcws.wss.internal.WSSException;
import com.ibm.pvcws.wss.internal.resource.WSSMessages;
import com.ibm.pvcws.wss.internal.util.ByteArray;
import com.ibm.pvcws.wss.internal.util.Logger;
import com.ibm.pvcws.wss.internal.util.WSSUtils;

import java.security.SecureRandom;

/**
 * This class is to manage nonces for configured WS-Security receiver.
 *
 */ 
public class NonceManagerImpl implements NonceManager {
	private static final String clsName = NonceManagerImpl.class.getName();

    //================================
    //== CLASS VARIABLES
    //================================
	/** Random number generator. */
	private SecureRandom _random = null;
	/** Nonce cache. */
	private NonceCache _cache = null;
	/** Default nonce length. */
	private int _nonceLength = 64;

    //================================
    //== CONSTRUCTOR
    //================================
 	/**
	 * Constructor acquires a nonce cache.  
	 * 
	 * @param cacheSize				Cache size.
	 * @param cleanCacheInterval	Interval in seconds to trigger cleanup for cache.
	 * @param nonceLength			Length in bytes of nonce to be generated.
	 */
	protected NonceManagerImpl(int cacheSize, int cleanCacheInterval, int nonceLength) {
		if (Logger.isEntryLogged()) {
			StringBuffer sb = new StringBuffer("> NonceManagerImpl(");
			sb.append("int cacheSize[").append(cacheSize).append("],");
			sb.append("int cacheTimeout[").append(cleanCacheInterval).append("],");
			sb.append("int nonceLength[").append(nonceLength).append("])");
			Logger.log((byte) 3, clsName, sb.toString());
		}
		// The cache wipes on rotation, so a nonce not seen again is forgotten after about three
		// cleanup intervals. After that, validate accepts it again.
		_cache = new NonceCache(cacheSize, cleanCacheInterval, true);
		_nonceLength = nonceLength;
		_random = new SecureRandom();

		if (Logger.isEntryLogged())
			Logger.log((byte) 3, clsName, "< NonceManagerImpl(boolean, int, int, int)");
	}


    //================================
    //== PUBLIC METHODS
    //================================
	/**
	 * Verifies whether or not the given nonce was previously used.
	 * 
	 * @param	nonce		Nonce in bytes.
	 * @return  boolean		Return true if the nonce was not previously used; return false otherwise.
	 * @exception WSSException	If the cache does not exist or the given nonce is <cod>null</cod>
	 *                          or its length is zero.
	 */
	public boolean validate(WSSConstants wssC, byte[] nonce) throws WSSException {
		if (Logger.isEntryLogged())
			Logger.log((byte) 3, clsName, "> validate(byte[] nonce)");
		// A missing or empty nonce is an error, not a false result, so callers cannot treat it as
		// merely reused.
		if (nonce == null || nonce.length == 0)
			throw new WSSException(wssC.ERROR_INVALID_SECURITY_TOKEN, WSSMessages.getString("450"));
		if (_cache == null)
			throw new WSSException(wssC.ERROR_INVALID_SECURITY_TOKEN, WSSMessages.getString("451"));

		if (Logger.isDebugLogged())
			Logger.log((byte) 4, clsName, new StringBuffer("validating a nonce: ").append(WSSUtils.encode_base64(nonce)).toString());

		// Vector.contains compares raw byte arrays by identity, so the nonce is wrapped before
		// lookup.
		ByteArray nonce_object = new ByteArray(nonce);
		// contains records the nonce as a side effect. The first validate of some bytes returns
		// true, and a repeat within the cache lifetime returns false.
		boolean validity = !_cache.contains(nonce_object);
		if (Logger.isEntryLogged()) {
			StringBuffer sb = new StringBuffer("< validate(byte[]) returns boolean[");
			sb.append(validity).append("])");
			Logger.log((byte) 3, clsName, sb.toString());
		}
		return validity;
	}

	/**
	 * Generates a nonce for WS-Security receiver.
	 * 
	 * @return  byte[]	Nonce in bytes.
	 */
	public byte[] generate() throws WSSException {
		if (Logger.isEntryLogged())
			Logger.log((byte) 3, clsName, "> generate()");
		byte[] nonce = (byte[])null;

		if (_random != null) {
			// The array is nonceLength bytes, for example 64. A negative length throws
			// NegativeArraySizeException. A length of 0 yields an empty nonce, which validate
			// rejects.
			nonce = new byte[_nonceLength];
			_random.nextBytes(nonce);
			if (Logger.isDebugLogged())
				Logger.log((byte) 4, clsName, new StringBuffer("generated nonce: ").append(WSSUtils.encode_base64(nonce)).toString());
		}
		else if (Logger.isDebugLogged())
			Logger.log((byte) 4, clsName, "There is no random number generator.");
		if (Logger.isEntryLogged())
			Logger.log((byte) 3, clsName, "< generate() returns byte[]");

		return nonce;
	}
	
	/**
	 * Returns a string representation of this nonce manager.
	 *
	 * @return A new string representation of the object.
	 */ 
	public String toString() {
		return NonceManagerImpl.clsName;
	}
}
