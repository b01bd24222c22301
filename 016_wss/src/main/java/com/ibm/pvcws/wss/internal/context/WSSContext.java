package com.ibm.pvcws.wss.internal.context;

import com.ibm.pvcws.jaxrpc.msg.Body;
import com.ibm.pvcws.jaxrpc.msg.Elem;
import com.ibm.pvcws.jaxrpc.msg.Envelope;
import com.ibm.pvcws.jaxrpc.msg.Header;
import com.ibm.pvcws.jaxrpc.msg.MessageContext;
import com.ibm.pvcws.wss.internal.NonceManager;
import com.ibm.pvcws.wss.internal.ObjectPool;
import com.ibm.pvcws.wss.internal.config.Configuration;
import com.ibm.pvcws.wss.internal.util.WSSFactory;

import java.util.Hashtable;

/**
 * A context built from raw parts. It widens initialize() to public so the message parts can be set
 * after construction.
 */
public class WSSContext extends Context {

	/**
	 * Creates an object in the constructor provided by the super class (Context).
	 * The objects does not have valid {@link com.ibm.pvcws.wss.internal.NonceManager} at the
	 * time of construction.
	 *
	 * @param context The customer's custom message context.
	 * @param factory The factory to create WSS modules.
	 * @param config The configuration of the user.
	 * @param pool The object pool created for common objects.
	 * @param properties The properties for WSSContext.
	 */
	public WSSContext(
		MessageContext context,
		WSSFactory factory,
		Configuration config,
		ObjectPool pool,
		Hashtable properties) {
		// The nonce manager, envelope, header, body and security element stay null until
		// initialize() is called.
		super(context, factory, config, pool, properties);
	}

	/**
	 * Creates an object in the constructor provided by the super class (Context).
	 * The object has the same elements as its parent.
	 *
	 * @param ctx The parent's context
	 * @param config The configuration of this context.
	 */
	public WSSContext(Context ctx, Configuration config) {
		// Shares the parent's references and takes its message parts as they are at this call. The
		// configuration may differ from the parent's.
		super(ctx, config);
	}

	/**
	 * Creates an instance with corresponding objects to provide consistent view
	 * throughout out the operation. The type delegates will not make any changes
	 * to the input arguments.
	 *
	 * @param manager The NonceManager that can be used for the process.
	 * @param envelope The SOAPEnvelope in the message context.
	 * @param header The SOAPHeader of the envelope.
	 * @param body The SOAPBody of the envelope.
	 * @param security The wsse:Security element if any.
	 */
	public void initialize(
		NonceManager manager,
		Envelope envelope,
		Header header,
		Body body,
		Elem security) {
		// Only this instance changes. Contexts already derived from it keep the values they
		// copied.
		super.initialize(manager, envelope, header, body, security);
	}

}
