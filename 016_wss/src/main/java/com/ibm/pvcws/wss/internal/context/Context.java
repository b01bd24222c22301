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
 * Context is an abstract class holds the context of processing a message.
 * Different subclasses of this class provides context to different invocations.
 * The {@link com.ibm.pvcws.wss.internal.context.Context} does not specify the
 * content but only expose them. Each class that extends {@link com.ibm.pvcws.wss.internal.context.Context}
 * shall give meaning to hold elements and expose the right information.
 *
 *
 */
public abstract class Context {

	/**
	 * The fields fixed at construction are shared with every context derived through the copy
	 * constructor.
	 */
	private final MessageContext _context;

	private final WSSFactory _factory;

	private final Configuration _config;

	private final ObjectPool _pool;

	private final Hashtable _props;

	/**
	 * The next five are set by initialize(). In a context built from raw parts they are null until
	 * then.
	 */
	private NonceManager _nmanager;

	private Envelope _envelope;

	private Header _header;

	private Body _body;

	private Elem _security;

	/**
	 * Creates an object in the constructor with customer's
	 * {@link javax.xml.rpc.handler.Handler}'s {@link javax.xml.rpc.handler.MessageContext}.
	 * The object has reference to the factory for creating WSS modules, the user's
	 * configuration, and factory that provides pool for common object creation.
	 * {@link java.util.Hashtable} properties gives access to specific property type
	 * within certain {@link com.ibm.pvcws.wss.internal.context.Context}.
	 *
	 * @param context The customer's custom message context.
	 * @param factory The factory creates specific static objects to be used.
	 * @param config The configuration of the user.
	 * @param pool The object pool to provide object that are optimal for various of uses.
	 * @param properties The properties for Context.
	 */
	public Context(MessageContext context, WSSFactory factory,
			Configuration config, ObjectPool pool, Hashtable properties) {
		_context = context;
		_factory = factory;
		_config = config;
		_pool = pool;
		// The table is stored by reference. Entries added through any derived context that does
		// not replace getProperties() appear here too.
		_props = properties;
	}

	/**
	 * Creates an object with cloning the content of other {@link com.ibm.pvcws.wss.internal.context.Context}
	 * in order to provide a {@link com.ibm.pvcws.wss.internal.context.Context} that is specifically
	 * used for other types of processing.
	 *
	 * @param ctx The template on which this new {@link com.ibm.pvcws.wss.internal.context.Context} is based upon.
	 * @param config The configuration of the user.
	 */
	protected Context(Context ctx, Configuration config) {
		// This copies references, not objects. The message context, factory, pool and properties
		// are shared with ctx, while the configuration is replaced by the argument, which may be
		// null.
		this._context = ctx._context;
		this._factory = ctx._factory;
		this._config = config;
		this._pool = ctx._pool;
		this._props = ctx._props;
		// These are read once here. A later initialize() on ctx does not reach this context, so
		// derive contexts only after the parent is initialized.
		this._nmanager = ctx._nmanager;
		this._envelope = ctx._envelope;
		this._header = ctx._header;
		this._body = ctx._body;
		this._security = ctx._security;
	}

	/**
     * Copyright string
     */
    public static String copyright() {
        return("\n\n(C) Copyright Example Corp. 2003, 2005.\n\n");
    }

	/**
	 * Creates an instance with corresponding objects to provide consistent view
	 * throughout out the operation.
	 *
	 * @param manager The NonceManager that can be used for the process.
	 * @param envelope The SOAPEnvelope in the message context.
	 * @param header The SOAPHeader of the envelope.
	 * @param body The SOAPBody of the envelope.
	 * @param security The wsse:Security element if any.
	 */
	protected void initialize(
		NonceManager manager,
		Envelope envelope,
		Header header,
		Body body,
		Elem security) {
		// No argument is checked. Each call overwrites all five fields, and passing null clears a
		// value, such as security when there is none.
		this._nmanager = manager;
		this._envelope = envelope;
		this._header = header;
		this._body = body;
		this._security = security;
	}

	/**
	 * Returns the context from JAX-RPC handler.
	 *
	 * @return The customer's message context.
	 */
	public MessageContext getMessageContext() {
		return _context;
	}

	/**
	 * Returns the factory to create WSS modules.
	 *
	 * @return The factory to create WSS modules.
	 */
	public WSSFactory getFactory() {
		return _factory;
	}

	/**
	 * Returns the configuration.
	 *
	 * @return The customer's configuration.
	 */
	public Configuration getConfiguration() {
		return _config;
	}

	/**
	 * Returns the object pool that provides common objects.
	 *
	 * @return The object pool that provides common objects.
	 */
	public ObjectPool getObjectPool() {
		return _pool;
	}

	/**
	 * Returns all the properties of this {@link com.ibm.pvcws.wss.internal.context.Context}.
	 *
	 * @return The {@link java.util.Hashtable} of Context properties.
	 */
	public Hashtable getProperties() {
		return _props;
	}

	/**
	 * Returns the {@link com.ibm.pvcws.wss.internal.NonceManager} registered to this instance.
	 *
	 * @return The {@link com.ibm.pvcws.wss.internal.NonceManager} registered to this instance.
	 */
	public NonceManager getNonceManager() {
		return _nmanager;
	}

	/**
	 * Returns the {@link com.ibm.pvcws.jaxrpc.msg.Envelope} that is processing currently.
	 *
	 * @return The {@link com.ibm.pvcws.jaxrpc.msg.Envelope} that is processing currently.
	 */
	public Envelope getSOAPEnvelope() {
		return _envelope;
	}

	/**
	 * Returns the {@link com.ibm.pvcws.jaxrpc.msg.Header} that is processing currently.
	 *
	 * @return The {@link com.ibm.pvcws.jaxrpc.msg.Header} that is processing currently.
	 */
	public Header getSOAPHeader() {
		return _header;
	}

	/**
	 * Returns the {@link com.ibm.pvcws.jaxrpc.msg.Body} that is processing currently.
	 *
	 * @return The {@link com.ibm.pvcws.jaxrpc.msg.Body} that is processing currently.
	 */
	public Body getSOAPBody() {
		return _body;
	}

	/**
	 * Returns the {@link com.ibm.pvcws.jaxrpc.msg.Elem} that is processing currently.
	 *
	 * @return The {@link com.ibm.pvcws.jaxrpc.msg.Elem} that is processing currently.
	 */
	public Elem getSecurityHeader() {
		return _security;
	}

}
