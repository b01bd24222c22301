package com.ibm.pvcws.wss.internal.context;

import java.util.Hashtable;

/**
 * This has the same structure as DigestHandlerContext but is not its subclass, so an instanceof
 * DigestHandlerContext check does not match this type.
 */
public class EncryptionHandlerContext extends Context {

	/**
	 * This shadows the inherited shared table. getProperties() returns this per-encryption table
	 * instead.
	 */
	private final Hashtable _props;

	/**
	 * Creates an object that provides context to a {@link javax.xml.rpc.handler.Handler},
	 * {@link com.ibm.pvcws.wss.internal.module.EncryptionHandler}. During the two invocations of a
	 * {@link com.ibm.pvcws.wss.internal.module.EncryptionHandler}, the message property can be retrieved
	 * to encrypt or decrypt values. The properties are specific to the encryption being processed.
	 *
	 * @param ctx The constructor for Context
	 * @param properties The message properties.
	 */
	public EncryptionHandlerContext(Context ctx, Hashtable properties) {
		// The configuration is null, so getConfiguration() returns null.
		super(ctx, null);
		_props = properties;
	}

	/**
	 * Returns all the properties of this
	 * {@link com.ibm.pvcws.wss.internal.context.EncryptionHandlerContext}.
	 *
	 * @return The Hashtable of Context properties.
	 */
	public Hashtable getProperties() {
		return _props;
	}

}
