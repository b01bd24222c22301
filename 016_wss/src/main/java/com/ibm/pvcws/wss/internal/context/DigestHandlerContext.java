package com.ibm.pvcws.wss.internal.context;

import java.util.Hashtable;

public class DigestHandlerContext extends Context {

	/**
	 * This shadows the inherited table. getProperties() returns this per-digest table, so the
	 * shared table of ctx is not reachable from this context.
	 */
	private final Hashtable _props;

	/**
	 * Creates an object that provides context to a {@link javax.xml.rpc.handler.Handler},
	 * {@link com.ibm.pvcws.wss.internal.module.DigestHandler}. During the two invocations of a
	 * {@link com.ibm.pvcws.wss.internal.module.DigestHandler}, the message property can be retrieved
	 * to calculate or retrieve digest values. The properties are specific to the digest being processed.
	 *
	 * @param ctx The constructor for Context
	 * @param properties The message properties.
	 */
	public DigestHandlerContext(Context ctx, Hashtable properties) {
		// The configuration is null, so getConfiguration() returns null.
		super(ctx, null);
		_props = properties;
	}

	/**
	 * Returns all the properties of this {@link com.ibm.pvcws.wss.internal.context.DigestHandlerContext}.
	 *
	 * @return The Hashtable of Context properties.
	 */
	public Hashtable getProperties() {
		return _props;
	}

}
