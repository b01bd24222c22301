package com.ibm.isclite.indus.deployruntime.servlet;

/**
 * Decodes the Base64 credentials of an HTTP Basic Authorization header.
 */
public class Base64 {

	/**
	 * @param data Base64 text
	 * @return the decoded bytes; text that is not Base64 decodes to no bytes
	 */
	public static byte[] decode(byte[] data)
	{
		try {
			return java.util.Base64.getMimeDecoder().decode(data);
		} catch (IllegalArgumentException iae) {
			return new byte[0];
		}
	}
}
