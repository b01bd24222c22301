/*
 * Stand-in for the vendor utility com.ibm.pvc.util.BASE64Encoder (no registry serves it): the one
 * member EncryptPwForWebContainer calls, handing on to the JDK's java.util.Base64.
 */
package com.ibm.pvc.util;

import java.util.Base64;

public class BASE64Encoder {

	public static byte[] encode(byte[] data) {
		return Base64.getEncoder().encode(data);
	}
}
