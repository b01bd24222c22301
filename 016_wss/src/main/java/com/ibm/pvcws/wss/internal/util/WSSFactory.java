/*
 * Holds the registries that map alias strings to WS-Security generator and consumer components,
 * digest, signature, encryption, canonicalization and transform handlers, element selectors and
 * authenticators. Built-in entries live in static tables filled once when the class loads, and
 * every factory shares them. Each factory also owns its own tables of custom components and
 * handlers, which callers add by class name. Handler lookups check these custom tables before the
 * built-ins. Instances come only from newInstance, and setServerType picks the constants object
 * that getConstants returns.
 */
package com.ibm.pvcws.wss.internal.util;

import com.ibm.pvcws.wss.internal.Authenticator;
import com.ibm.pvcws.wss.internal.ElementSelector;
import com.ibm.pvcws.wss.internal.WSSBasicHandler;
import com.ibm.pvcws.wss.internal.WSSComponent;
import com.ibm.pvcws.wss.internal.WSSConstants;
import com.ibm.pvcws.wss.internal.WSSConstants_200207;
import com.ibm.pvcws.wss.internal.WSSConstants_200306;
import com.ibm.pvcws.wss.internal.WSSConstants_200401;
import com.ibm.pvcws.wss.internal.WSSConsumerComponent;
import com.ibm.pvcws.wss.internal.WSSException;
import com.ibm.pvcws.wss.internal.WSSGeneratorComponent;
import com.ibm.pvcws.wss.internal.auth.module.BasicAuthenticator;
import com.ibm.pvcws.wss.internal.auth.module.CLDCBasicAuthenticator;
import com.ibm.pvcws.wss.internal.core.WSSConsumer;
import com.ibm.pvcws.wss.internal.core.WSSGenerator;
import com.ibm.pvcws.wss.internal.dsig.DigestHandler;
import com.ibm.pvcws.wss.internal.dsig.ExcC14nHandler;
import com.ibm.pvcws.wss.internal.dsig.SHA1Handler;
import com.ibm.pvcws.wss.internal.dsig.SHA1withDSAHandler;
import com.ibm.pvcws.wss.internal.dsig.SHA1withRSAHandler;
import com.ibm.pvcws.wss.internal.dsig.SignatureConsumer;
import com.ibm.pvcws.wss.internal.dsig.SignatureGenerator;
import com.ibm.pvcws.wss.internal.dsig.SignatureHandler;
import com.ibm.pvcws.wss.internal.dsig.TransformHandler;
import com.ibm.pvcws.wss.internal.dsig.VerifiedPartChecker;
import com.ibm.pvcws.wss.internal.enc.AES128Handler;
import com.ibm.pvcws.wss.internal.enc.DecryptedPartChecker;
import com.ibm.pvcws.wss.internal.enc.EncryptionConsumer;
import com.ibm.pvcws.wss.internal.enc.EncryptionGenerator;
import com.ibm.pvcws.wss.internal.enc.EncryptionHandler;
import com.ibm.pvcws.wss.internal.enc.KWTripleDESHandler;
import com.ibm.pvcws.wss.internal.enc.RSAHandler;
import com.ibm.pvcws.wss.internal.enc.TripleDESHandler;
import com.ibm.pvcws.wss.internal.resource.WSSMessages;
import com.ibm.pvcws.wss.internal.time.TimestampConsumer;
import com.ibm.pvcws.wss.internal.time.TimestampGenerator;
import com.ibm.pvcws.wss.internal.token.LoginProcessor;

import java.util.Hashtable;

/**
 * Registry of WS-Security components, handlers, element selectors and authenticators.
 */

public class WSSFactory {

	/**
	 * Class objects that lookupClass fills lazily the first time their names are needed, mostly to
	 * name the expected type in the 047 error messages below.
	 */
	static Class factoryClass;
	static Class componentClass;
	static Class digestHandlerClass;
	static Class signatureHandlerClass;
	static Class encryptionHandlerClass;

	private final static String clsName = (factoryClass == null ? (factoryClass = 
			lookupClass("com.ibm.pvcws.wss.internal.util.WSSFactory")).getName() : factoryClass.getName());

  public final static String PROCESSTYPE_DOM         = "DOM";
  public final static String SERVERTYPE_ETTK         = "ETTK";
  public final static String SERVERTYPE_WAS5X        = "WAS 5.X";
  public final static String SERVERTYPE_WAS60        = "WAS 6.0";

  static String copyright() { return "\n\n(C) Copyright Example Corp. 2003, 2005.\n\n"; }
		
  /**
   * Loads the named class and calls its no-argument constructor, so the class needs an accessible
   * no-arg constructor. It first tries Class.forName with this class's own loader. If that fails
   * for any reason outside CLDC, it retries through the system class loader and, if that also
   * fails, wraps the second exception in a WSSException with message 634.
   */
  public static Object createInstance(String className) throws WSSException {
    Object instance = null;
    try {
      Class target = Class.forName(className);
      instance = target.newInstance();
    }
    catch (Exception e) {
      // CLDC has no system class loader to fall back on
      String config = System.getProperty("microedition.configuration");
      // On CLDC the first failure is final, and it is the exception chained into message 634.
      if ((config != null) && config.startsWith("CLDC")) {
        throw new WSSException(WSSMessages.getString("634", className), e);
      }
      try {
      	Class target = Class.forName(className, true, ClassLoader.getSystemClassLoader());
      	instance = target.newInstance();
      }
      catch (Exception e1) {
        throw new WSSException(WSSMessages.getString("634", className), e1);
      }
    }
    return instance;
  }
	
  /**
   * Only "DOM" is accepted, compared case-sensitively; any other value, including null, raises
   * message 631. Each call returns a fresh factory whose custom tables start empty.
   */
  public static WSSFactory newInstance(String processType) throws WSSException {
    if (PROCESSTYPE_DOM.equals(processType)) {
      return new WSSFactory();
    }
    throw new WSSException(WSSMessages.getString("631", processType));
  }

	// === (A) Basic parameters
	private String _serverType = WSSFactory.SERVERTYPE_WAS60;

	/**
	 * The default matches the default server type, so getConstants is consistent before
	 * setServerType is ever called.
	 */
	private WSSConstants _constants = WSSConstants_200401.getInstance();

	public String getServerType() {
		return _serverType;
	}

	/**
	 * The check runs before any field changes, so a rejected value, including null, throws message
	 * 630 and leaves both the server type and the constants as they were.
	 */
	public void setServerType(String serverType) throws WSSException {
		if ( (!SERVERTYPE_WAS5X.equals(serverType)) &&
				 (!SERVERTYPE_WAS60.equals(serverType)) ) {
			throw new WSSException(WSSMessages.getString("630", serverType));
		}

		_serverType = serverType;
		if (SERVERTYPE_WAS60.equals(serverType)) {
			_constants = WSSConstants_200401.getInstance();
		}
		else if (SERVERTYPE_WAS5X.equals(serverType)) {
			_constants = WSSConstants_200306.getInstance();
		}
		else if (SERVERTYPE_ETTK.equals(serverType)) {
			_constants = WSSConstants_200207.getInstance();
		}
	}

	public WSSConstants getConstants() {
		return _constants;
	}

	// === (B1) Generator Component
	private static final Hashtable _htG;
	/**
	 * Per-factory cache of custom generator components, keyed by the class name passed to
	 * getCustomGenerator.
	 */
	private final Hashtable _htCG;
	static {		WSSGeneratorComponent c;
		// Each built-in is keyed by the alias it reports, so two components reporting the same
		// alias would leave only the later one registered.
		_htG = new Hashtable();
		c = new WSSGenerator();
		_htG.put(c.getAlias(), c);
		c = new TimestampGenerator();
		_htG.put(c.getAlias(), c);
		c = new SignatureGenerator();
		_htG.put(c.getAlias(), c);
		c = new EncryptionGenerator();
		_htG.put(c.getAlias(), c);
		}

	/**
	 * Looks only in the shared built-in table, so the same component instance goes to every caller
	 * of every factory. An unknown alias throws message 632, and a null alias makes Hashtable.get
	 * throw NullPointerException.
	 */
	public WSSGeneratorComponent getGenerator(String alias) throws WSSException {
		WSSGeneratorComponent component = (WSSGeneratorComponent) _htG.get(alias);
		if (component == null) {
			throw new WSSException(WSSMessages.getString("632", alias));
		}
		return component;
	}

	/**
	 * Returns the custom generator component for the given class name,
	 * creating and caching it on first use.
	 */	  
	public WSSComponent getCustomGenerator(String alias) throws WSSException {
		WSSComponent component = (WSSComponent) _htCG.get(alias);
		if (component == null) {
			Object obj = WSSFactory.createInstance(alias);
			// An object that is not a WSSComponent is never cached, so a later call with the same
			// name instantiates it again and fails again with message 047.
			if (obj instanceof WSSComponent) {
				component = (WSSComponent) obj;
				_htCG.put(alias, obj);
			}
			else {
				throw new WSSException(WSSMessages.getString("047", new Object[] {(obj == null ? "null" : 
					obj.getClass().getName()), (componentClass == null ? (componentClass = 
					lookupClass("com.ibm.pvcws.wss.internal.WSSComponent")).getName() : componentClass.getName())}));
			}
		}
		return component;
	}

	// === (B2) Consumer Component
	private static final Hashtable _htC;
	/**
	 * Per-factory cache for getCustomConsumer. It is separate from the generator cache, so one
	 * class name used both ways yields two independent instances.
	 */
	private final Hashtable _htCC;
	static {		WSSConsumerComponent c;
		_htC = new Hashtable();
		c = new WSSConsumer();
		_htC.put(c.getAlias(), c);
		c = new TimestampConsumer();
		_htC.put(c.getAlias(), c);
		c = new SignatureConsumer();
		_htC.put(c.getAlias(), c);
		c = new VerifiedPartChecker();
		_htC.put(c.getAlias(), c);
		c = new EncryptionConsumer();
		_htC.put(c.getAlias(), c);
		c = new DecryptedPartChecker();
		_htC.put(c.getAlias(), c);
		c = new LoginProcessor();
		_htC.put(c.getAlias(), c);
		}

	/**
	 * Built-in consumers only; an unknown alias throws message 633.
	 */
	public WSSConsumerComponent getConsumer(String alias) throws WSSException {
		WSSConsumerComponent component = (WSSConsumerComponent) _htC.get(alias);
		if (component == null) {
			throw new WSSException(WSSMessages.getString("633", alias));
		}
		return component;
	}

	/**
	 * Returns the custom consumer component for the given class name,
	 * creating and caching it on first use.
	 */	  
	public WSSComponent getCustomConsumer(String alias) throws WSSException {
		WSSComponent component = (WSSComponent) _htCC.get(alias);
		if (component == null) {
			Object obj = WSSFactory.createInstance(alias);
			if (obj instanceof WSSComponent) {
				component = (WSSComponent) obj;
				_htCC.put(alias, obj);
			}
			else {
				throw new WSSException(WSSMessages.getString("047", new Object[] {(obj == null ? "null" : 
					obj.getClass().getName()), (componentClass == null ? (componentClass = 
					lookupClass("com.ibm.pvcws.wss.internal.WSSComponent")).getName() : componentClass.getName())}));
			}
		}
		return component;
	}

	// === (C) Handler Component
	private static final Hashtable _htDH;
	/**
	 * Per-factory custom digest handlers, keyed by the alias each handler reports rather than by
	 * its class name.
	 */
	private final Hashtable _htCDH;
	static {		WSSBasicHandler c;
		_htDH = new Hashtable();
		c = new SHA1Handler();
		_htDH.put(c.getAlias(), c);
		}

	/**
	 * True if either table holds the alias, matching exactly the aliases getDigestHandler resolves
	 * without throwing.
	 */
	public boolean allowDigest(String alias) {
		boolean found = _htCDH.containsKey(alias);
		if (!found) {
			found = _htDH.containsKey(alias);
		}
		return found;
	}

	/**
	 * The class name only selects what to instantiate; the handler is stored under its own alias.
	 * A custom handler reporting the same alias as the built-in SHA-1 handler therefore overrides
	 * it for this factory only. Registering another handler with an alias already in the table
	 * replaces the earlier one, and each call creates a new instance even for a class registered
	 * before.
	 */
	public void setDigestHandler(String className) throws WSSException {
		Object obj = WSSFactory.createInstance(className);
		if (obj instanceof DigestHandler) {
			_htCDH.put(((WSSBasicHandler) obj).getAlias(), obj);
		}
		else {
			throw new WSSException(WSSMessages.getString("047", new Object[] {(obj == null ? "null" : 
				obj.getClass().getName()), (digestHandlerClass == null ? (digestHandlerClass = 
				lookupClass("com.ibm.pvcws.wss.internal.dsig.DigestHandler")).getName() : digestHandlerClass.getName())}));
		}
	}

	/**
	 * Custom handlers win over built-ins with the same alias; message 635 is thrown only when
	 * neither table has it.
	 */
	public DigestHandler getDigestHandler(String alias) throws WSSException {
		DigestHandler h = (DigestHandler) _htCDH.get(alias);
		if (h == null) {
			h = (DigestHandler) _htDH.get(alias);
			if (h == null) {
				throw new WSSException(WSSMessages.getString("635", alias));
			}
		}
		return h;
	}

	private static final Hashtable _htSH;
	private final Hashtable _htCSH;
	static {		WSSBasicHandler c;
		_htSH = new Hashtable();
		c = new SHA1withDSAHandler();
		_htSH.put(c.getAlias(), c);
		c = new SHA1withRSAHandler();
		_htSH.put(c.getAlias(), c);
		}

	/**
	 * Same two-table rule as allowDigest, applied to signature handlers.
	 */
	public boolean allowSignature(String alias) {
		boolean found = _htCSH.containsKey(alias);
		if (!found) {
			found = _htSH.containsKey(alias);
		}
		return found;
	}

	/**
	 * Same registration rule as setDigestHandler: stored under the handler's reported alias and
	 * shadowing any built-in of that alias.
	 */
	public void setSignatureHandler(String className) throws WSSException {
		Object obj = WSSFactory.createInstance(className);
		if (obj instanceof SignatureHandler) {
			_htCSH.put(((WSSBasicHandler) obj).getAlias(), obj);
		}
		else {
			throw new WSSException(WSSMessages.getString("047", new Object[] {(obj == null ? "null" : 
				obj.getClass().getName()), (signatureHandlerClass == null ? (signatureHandlerClass = 
				lookupClass("com.ibm.pvcws.wss.internal.dsig.SignatureHandler")).getName() : signatureHandlerClass.getName())}));
		}
	}

	/**
	 * Custom first, then built-in; message 636 when neither matches.
	 */
	public SignatureHandler getSignatureHandler(String alias) throws WSSException {
		SignatureHandler h = (SignatureHandler) _htCSH.get(alias);
		if (h == null) {
			h = (SignatureHandler) _htSH.get(alias);
			if (h == null) {
				throw new WSSException(WSSMessages.getString("636", alias));
			}
		}
		return h;
	}

	private static final Hashtable _htDEH;
	private final Hashtable _htCDEH;
	static {		WSSBasicHandler c;
		_htDEH = new Hashtable();
		c = new TripleDESHandler();
		_htDEH.put(c.getAlias(), c);
		c = new AES128Handler();
		_htDEH.put(c.getAlias(), c);
		}

	public boolean allowDataEncryption(String alias) {
		boolean found = _htCDEH.containsKey(alias);
		if (!found) {
			found = _htDEH.containsKey(alias);
		}
		return found;
	}

	/**
	 * The object must implement EncryptionHandler, the same type setKeyEncryptionHandler accepts,
	 * but the data and key tables are separate, so registering here does not make a handler usable
	 * for key encryption.
	 */
	public void setDataEncryptionHandler(String className) throws WSSException {
		Object obj = WSSFactory.createInstance(className);
		if (obj instanceof EncryptionHandler) {
			_htCDEH.put(((WSSBasicHandler) obj).getAlias(), obj);
		}
		else {
			throw new WSSException(WSSMessages.getString("047", new Object[] {(obj == null ? "null" : 
				obj.getClass().getName()), (encryptionHandlerClass == null ? (encryptionHandlerClass = 
				lookupClass("com.ibm.pvcws.wss.internal.enc.EncryptionHandler")).getName() : encryptionHandlerClass.getName())}));
		}
	}

	/**
	 * Custom first, then built-in; message 637 when neither matches.
	 */
	public EncryptionHandler getDataEncryptionHandler(String alias) throws WSSException {
		EncryptionHandler h = (EncryptionHandler) _htCDEH.get(alias);
		if (h == null) {
			h = (EncryptionHandler) _htDEH.get(alias);
			if (h == null) {
				throw new WSSException(WSSMessages.getString("637", alias));
			}
		}
		return h;
	}

	private static final Hashtable _htKEH;
	private final Hashtable _htCKEH;
	static {		WSSBasicHandler c;
		_htKEH = new Hashtable();
		c = new RSAHandler();
		_htKEH.put(c.getAlias(), c);
		c = new KWTripleDESHandler();
		_htKEH.put(c.getAlias(), c);
		}

	public boolean allowKeyEncryption(String alias) {
		boolean found = _htCKEH.containsKey(alias);
		if (!found) {
			found = _htKEH.containsKey(alias);
		}
		return found;
	}

	/**
	 * Same type check as setDataEncryptionHandler, but stored only in the key-encryption table.
	 */
	public void setKeyEncryptionHandler(String className) throws WSSException {
		Object obj = WSSFactory.createInstance(className);
		if (obj instanceof EncryptionHandler) {
			_htCKEH.put(((WSSBasicHandler) obj).getAlias(), obj);
		}
		else {
			throw new WSSException(WSSMessages.getString("047", new Object[] {(obj == null ? "null" : 
				obj.getClass().getName()), (encryptionHandlerClass == null ? (encryptionHandlerClass = 
				lookupClass("com.ibm.pvcws.wss.internal.enc.EncryptionHandler")).getName() : encryptionHandlerClass.getName())}));
		}
	}

	/**
	 * Custom first, then built-in; message 638 when neither matches.
	 */
	public EncryptionHandler getKeyEncryptionHandler(String alias) throws WSSException {
		EncryptionHandler h = (EncryptionHandler) _htCKEH.get(alias);
		if (h == null) {
			h = (EncryptionHandler) _htKEH.get(alias);
			if (h == null) {
				throw new WSSException(WSSMessages.getString("638", alias));
			}
		}
		return h;
	}

	// === (D) TransformHandler Component
	private static final Hashtable _htCH;
	static {		WSSBasicHandler c;
		// Canonicalization has no custom table, so only the handlers registered here are ever
		// available.
		_htCH = new Hashtable();
		c = new ExcC14nHandler();
		_htCH.put(c.getAlias(), c);
		}

	private static final Hashtable _htTH;
	static {
		// Static initializers run in textual order, so _htCH is already filled when it is copied.
		// The transform table therefore starts with the same handler instances under the same
		// aliases.
		_htTH = new Hashtable();
		// transforms share the canonicalization handler instance
		_htTH.putAll(_htCH);
		}
		
	public boolean allowCanonicalization(String alias) {
		return _htCH.containsKey(alias);
	}

	/**
	 * Throws message 639 for an unknown alias; the transform lookup below uses message 640
	 * instead.
	 */
	public TransformHandler getCanonicalizationHandler(String alias) throws WSSException {
		TransformHandler h = (TransformHandler) _htCH.get(alias);
		if (h == null) {
			throw new WSSException(WSSMessages.getString("639", alias));
		}
		return h;
	}

	public boolean allowTransform(String alias) {
		return _htTH.containsKey(alias);
	}

	public TransformHandler getTransformHandler(String alias) throws WSSException {
		TransformHandler h = (TransformHandler) _htTH.get(alias);
		if (h == null) {
			throw new WSSException(WSSMessages.getString("640", alias));
		}
		return h;
	}

	// === (E) Element Selector
	private static final Hashtable _htES;
	static {		ElementSelector c;
		// Element selectors are built-in only; the factory offers no way to add custom ones.
		_htES = new Hashtable();
		c = new TimestampElementSelector();
		_htES.put(c.getAlias(), c);
		c = new IntegralElementSelector();
		_htES.put(c.getAlias(), c);
		c = new ConfidentialElementSelector();
		_htES.put(c.getAlias(), c);
		c = new XPathLikeElementSelector();
		_htES.put(c.getAlias(), c);
		}

	public ElementSelector getElementSelector(String alias) throws WSSException {
		ElementSelector h = (ElementSelector) _htES.get(alias);
		if (h == null) {
			throw new WSSException(WSSMessages.getString("641", alias));
		}
		return h;
	}

	// === (F) Authenticator
	private static final Hashtable _htA;
	static {		Authenticator c;
		// Chosen once at class load from the microedition.configuration system property. A value
		// starting with "CLDC" registers CLDCBasicAuthenticator; anything else, including an unset
		// property, registers BasicAuthenticator. Exactly one authenticator is registered, under
		// whatever alias that instance reports.
		_htA = new Hashtable();
		String J2ME_CONFIG_KEY = "microedition.configuration";
		boolean runningOnCLDC = false;
		String config = System.getProperty(J2ME_CONFIG_KEY);
		if ((config != null) && config.startsWith("CLDC")) {
			runningOnCLDC = true;
		}
		if (runningOnCLDC) {
			c = new CLDCBasicAuthenticator();
			_htA.put(c.getAlias(), c);
		}
		else {
			c = new BasicAuthenticator();
			_htA.put(c.getAlias(), c);
		}
		}
	/**
	 * Message 642 for any alias other than the one registered authenticator's.
	 */
	public Authenticator getAuthenticator(String alias) throws WSSException {
		Authenticator h = (Authenticator) _htA.get(alias);
		if (h == null) {
			throw new WSSException(WSSMessages.getString("642", alias));
		}
		return h;
	}
	//=== Constructor
	private WSSFactory() {
		// The constructor is private, so newInstance is the only way to obtain a factory. Giving
		// each instance its own empty custom tables is why handlers registered on one factory
		// never appear in another.
		_htCG = new Hashtable();
		_htCC = new Hashtable();
		_htCDH = new Hashtable();
		_htCSH = new Hashtable();
		_htCDEH = new Hashtable();
		_htCKEH = new Hashtable();
	}
	
    /** lookupClass(String)
     *    lookup of class by name
     *
     * @return Class value found
     * @param className name of class to lookup
     */
	private static Class lookupClass(String className) throws NoClassDefFoundError {
		// Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, keeping
		// only its message, so the lookup can be used inside field initializers and expressions.
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e1) {
			throw new NoClassDefFoundError(e1.getMessage());
		}
	}

    }
