package com.ibm.pvcws.wss.internal.context;

import com.ibm.pvcws.jaxrpc.msg.Elem;

import java.util.Hashtable;

/**
 * This class gives context for transform handler.
 *
 * @see com.ibm.pvcws.wss.consumer.internal.ConsumerDigestHandler
 * @see com.ibm.pvcws.wss.producer.internal.ProducerDigestHandler
 */
public class TransformHandlerContext extends Context {

	/**
	 * This shadows the inherited table. getProperties() returns the per-transform table passed in.
	 */
	private final Hashtable _props;

	private final Elem _target;

	/**
	 * Fixed at construction, so one context cannot switch between processing signed info and not.
	 */
	private final boolean _sinfo;

	/**
	 * Creates an object that provides context to a {@link javax.xml.rpc.handler.Handler},
	 * {@link com.ibm.pvcws.wss.internal.module.DigestHandler}. During the two invocations of a
	 * {@link com.ibm.pvcws.wss.internal.module.DigestHandler}, the message property can be retrieved
	 * to calculate or retrieve digest values. The properties are specific to the digest being processed.
	 *
	 * @param ctx The constructor for Context.
	 * @param properties The message properties.
	 * @param target The target element of this digest.
	 * @param sinfo If <code>true</code> process signed info.
	 */
	public TransformHandlerContext(
		Context ctx,
		Hashtable properties,
		Elem target,
		boolean sinfo) {
			// The configuration is null, so getConfiguration() returns null. The target is stored
			// unchecked and may be null.
			super(ctx, null);
			_props = properties;
			_target = target;
			_sinfo = sinfo;
	}

	/**
	 * Returns all the properties of this
	 * {@link com.ibm.pvcws.wss.internal.context.TransformHandlerContext}.
	 *
	 * @return The Hashtable of Context properties.
	 */
	public Hashtable getProperties() {
		return _props;
	}

	/**
	 * Returns the target of the transforms.
	 *
	 * @return The target of the transforms.
	 */
	public Elem getTarget() {
		return _target;
	}

	/**
	 * If <code>true</code> then if we are processing Signature
	 *
	 * @return <code>true</code> if processing signature info.
	 */
	public boolean processSignedInfo() {
		return _sinfo;
	}

}
