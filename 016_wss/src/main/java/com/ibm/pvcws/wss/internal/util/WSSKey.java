/*
 * Wraps a java.security.Key together with an int type code. The code is either supplied by the
 * caller or derived by getKeyType from the key's algorithm name, its public or private interface
 * and, for AES, its encoded length. toTypeString turns a code into a localized description for
 * messages.
 */
package com.ibm.pvcws.wss.internal.util;

import com.ibm.pvcws.wss.internal.WSSConstants;
import com.ibm.pvcws.wss.internal.WSSException;
import com.ibm.pvcws.wss.internal.resource.WSSMessages;

import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;

public class WSSKey
{
	public static final int NONE                   = 0;

	public static final int DSA_PRIVATE            =  1;
	public static final int DSA_PUBLIC             =  2;

	public static final int RSA_PRIVATE            =  3;
	public static final int RSA_PUBLIC             =  4;

	public static final int CUSTOM_PRIVATE         =  5;
	public static final int CUSTOM_PUBLIC          =  6;

	public static final int TRIPLE_DES             = 11;
	public static final int AES128                 = 12;
	public static final int AES256                 = 13;

	public static final int HMACSHA1               = 21;

	public static final int CUSTOM_SECRET          = 30;

	public static final String ALGORITHM_DSA  = "DSA";
	public static final String ALGORITHM_RSA  = "RSA";
	public static final String ALGORITHM_3DES = "DESede";
	public static final String ALGORITHM_AES  = "AES";
	public static final String ALGORITHM_HMAC = "HMAC";

	public static final String FORMAT_X509    = "X.509";
	public static final String FORMAT_PKCS8   = "PKCS #8";

	/**
	 * Each defined code maps to its own message; NONE and any undefined value fall through to
	 * message 621.
	 */
	public static String toTypeString(int type) {
		String typeS ;
		switch (type) {
			case DSA_PRIVATE:
				typeS = WSSMessages.getString("610");
				break;
			case DSA_PUBLIC:
				typeS = WSSMessages.getString("611");
				break;
			case RSA_PRIVATE:
				typeS = WSSMessages.getString("612");
				break;
			case RSA_PUBLIC:
				typeS = WSSMessages.getString("613");
				break;
			case CUSTOM_PRIVATE:
				typeS = WSSMessages.getString("614");
				break;
			case CUSTOM_PUBLIC:
				typeS = WSSMessages.getString("615");
				break;
			case TRIPLE_DES:
				typeS = WSSMessages.getString("616");
				break;
			case AES128:
				typeS = WSSMessages.getString("617");
				break;
			case AES256:
				typeS = WSSMessages.getString("618");
				break;
			case HMACSHA1:
				typeS = WSSMessages.getString("619");
				break;
			case CUSTOM_SECRET:
				typeS = WSSMessages.getString("620");
				break;
			default:
				typeS = WSSMessages.getString("621");
				break;
		}
		return typeS;
	}


	private final Key _key;
	private final int _type;

	/**
	 * The type is computed before the key is stored, so an unsupported key throws and no object is
	 * built; a null key fails with NullPointerException at getAlgorithm.
	 */
	public WSSKey(Key key, WSSConstants cte) throws WSSException {
		_type = getKeyType(key, cte);
		_key = key;
	}

	/**
	 * The type is stored as given, without checking it against the key.
	 */
	public WSSKey(Key key, int type) throws WSSException {
		_key = key;
		_type = type;
	}

	public int getType() {
		return _type;
	}

	public Key getKey() {
		return _key;
	}

	/**
	 * Checks run in this order, and algorithm names are compared case-sensitively with
	 * String.equals. A DSA or RSA key that is neither a PrivateKey nor a PublicKey throws message
	 * 117. Any key whose algorithm is exactly "HMAC" is reported as HMACSHA1.
	 */
	public static int getKeyType(Key key, WSSConstants cte) throws WSSException {
		String algorithm = key.getAlgorithm();
		if (ALGORITHM_DSA.equals(algorithm)) {
			if (key instanceof PrivateKey) {
				return DSA_PRIVATE;
			}
			else if (key instanceof PublicKey) {
				return DSA_PUBLIC;
			}
			else {
				throw new WSSException(cte.ERROR_INVALID_SECURITY, WSSMessages.getString("117", key.getClass().getName()));
			}
		}

		if (ALGORITHM_RSA.equals(algorithm)) {
			if (key instanceof PrivateKey) {
				return RSA_PRIVATE;
			}
			else if (key instanceof PublicKey) {
				return RSA_PUBLIC;
			}
			else {
				throw new WSSException(cte.ERROR_INVALID_SECURITY, WSSMessages.getString("117", key.getClass().getName()));
			}
		}

		if (ALGORITHM_HMAC.equals(algorithm)) {
			return HMACSHA1;
		}

		if (ALGORITHM_3DES.equals(algorithm)) {
			return TRIPLE_DES;
		}

		if (ALGORITHM_AES.equals(algorithm)) {
			// The key size comes from the encoded byte length: 16 bytes (128 bits) gives AES128
			// and 32 bytes gives AES256. Any other length, such as 24 bytes, throws message 118
			// carrying that length.
			int len = (key.getEncoded().length);
			if (len == 16) return AES128;
			if (len == 32) return AES256;
			throw new WSSException(cte.ERROR_INVALID_SECURITY, WSSMessages.getString("118", new Integer(len)));
		}

		// Unrecognised algorithms fall back on the key's interface, and anything neither private
		// nor public is treated as a custom secret key.
		if (key instanceof PrivateKey) {
			return CUSTOM_PRIVATE;
		}
		else if (key instanceof PublicKey) {
			return CUSTOM_PUBLIC;
		}
		else {	// must be a secret key then
			return CUSTOM_SECRET;
		}
	}
}
