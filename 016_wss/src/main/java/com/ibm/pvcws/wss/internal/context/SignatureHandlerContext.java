package com.ibm.pvcws.wss.internal.context;

import java.util.Hashtable;

/**
 * The difference between {@link DigestHandlerContext}, {@link SignatureHandlerContext},
 * and {@link EncryptionHandlerContext} is diminishing.
 *
 * @see DigestHandlerContext
 * @see SignatureHandlerContext
 * @see EncryptionHandlerContext
 */
public class SignatureHandlerContext extends DigestHandlerContext {

	/**
	 * Adds nothing. The properties land in DigestHandlerContext's table, so instanceof
	 * DigestHandlerContext also matches this type.
	 */
	public SignatureHandlerContext(Context ctx, Hashtable properties) {
		super(ctx, properties);
	}

}
