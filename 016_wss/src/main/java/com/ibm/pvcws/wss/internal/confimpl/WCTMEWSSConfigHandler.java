/*
 * Parses web-services security configuration XML through SAX callbacks, sending every start and
 * end element to one of two subclass-defined handler pairs depending on _binding, so the same
 * object serves an extension pass and a binding pass. startDocument allocates the per-parse state:
 * a stack of int states, a stack of parent element names, four scratch vectors and the hashtables
 * for the current mode. The binding pass also seeds its security-token tables from the token
 * tables an earlier extension pass left behind, and endDocument in binding mode releases all of
 * those hashtables. The static get* helpers turn one element's trimmed attribute values into a
 * config object, and the load* helpers resolve class names to component instances and check their
 * interface, turning lookup or type failures into SAXException. convertPassword reverses the {xor}
 * encoding used for store and key passwords.
 */
package com.ibm.pvcws.wss.internal.confimpl;

import com.ibm.pvcws.jaxrpc.encoding.PrimitiveSerializer;
import com.ibm.pvcws.wss.internal.KeyInfoConsumerComponent;
import com.ibm.pvcws.wss.internal.KeyInfoGeneratorComponent;
import com.ibm.pvcws.wss.internal.KeyLocator;
import com.ibm.pvcws.wss.internal.TokenConsumerComponent;
import com.ibm.pvcws.wss.internal.TokenGeneratorComponent;
import com.ibm.pvcws.wss.internal.WSSConstants;
import com.ibm.pvcws.wss.internal.WSSException;
import com.ibm.pvcws.wss.internal.confimpl.PrivateCommonConfig.AlgorithmConfImpl;
import com.ibm.pvcws.wss.internal.confimpl.PrivateCommonConfig.KeyInformationConfImpl;
import com.ibm.pvcws.wss.internal.confimpl.PrivateCommonConfig.KeyLocatorConfImpl;
import com.ibm.pvcws.wss.internal.confimpl.PrivateCommonConfig.KeyStoreConfImpl;
import com.ibm.pvcws.wss.internal.confimpl.PrivateCommonConfig.PartConfImpl;
import com.ibm.pvcws.wss.internal.confimpl.PrivateCommonConfig.ReferencePartConfImpl;
import com.ibm.pvcws.wss.internal.confimpl.PrivateConsumerConfig.CallerConfImpl;
import com.ibm.pvcws.wss.internal.confimpl.PrivateConsumerConfig.EncryptionConsumerConfImpl;
import com.ibm.pvcws.wss.internal.confimpl.PrivateConsumerConfig.KeyInfoConsumerConfImpl;
import com.ibm.pvcws.wss.internal.confimpl.PrivateConsumerConfig.SignatureConsumerConfImpl;
import com.ibm.pvcws.wss.internal.confimpl.PrivateConsumerConfig.TimestampConsumerConfImpl;
import com.ibm.pvcws.wss.internal.confimpl.PrivateConsumerConfig.TokenConsumerConfImpl;
import com.ibm.pvcws.wss.internal.confimpl.PrivateGeneratorConfig.CallbackHandlerConfImpl;
import com.ibm.pvcws.wss.internal.confimpl.PrivateGeneratorConfig.EncryptionGeneratorConfImpl;
import com.ibm.pvcws.wss.internal.confimpl.PrivateGeneratorConfig.KeyInfoGeneratorConfImpl;
import com.ibm.pvcws.wss.internal.confimpl.PrivateGeneratorConfig.SignatureGeneratorConfImpl;
import com.ibm.pvcws.wss.internal.confimpl.PrivateGeneratorConfig.TimestampGeneratorConfImpl;
import com.ibm.pvcws.wss.internal.confimpl.PrivateGeneratorConfig.TokenGeneratorConfImpl;
import com.ibm.pvcws.wss.internal.resource.WSSMessages;
import com.ibm.pvcws.wss.internal.util.Duration;
import com.ibm.pvcws.wss.internal.util.WSSFactory;
import com.ibm.pvcws.wss.internal.util.WSSUtils;
import com.ibm.pvcws.wss.internal.util.X509Data;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.namespace.QName;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Subclasses supply the four _ext/_bnd element handlers; _binding must already hold the intended
 * mode when startDocument runs, because it chooses which tables are allocated and which handlers
 * receive elements.
 */
public abstract class WCTMEWSSConfigHandler extends DefaultHandler {

	static String copyright() {
		return "\n\n(C) Copyright Northwind Software 2003, 2005.\n\n";
	}

	protected WCTMEWSSConfigHandler() {}

	/**
	 * Resets the stacks for a new document: _state gets S_NONE at position 0 as its bottom entry,
	 * while _ppos starts at -1 to mean no enclosing element is recorded yet, which the
	 * unknown*Element helpers treat as the root case. Both stacks hold ten entries.
	 */
	public void startDocument() throws SAXException {
		_state = new int[10];
		_spos = 0;
		_state[_spos] = S_NONE;

		_parent = new String[10];
		_ppos = -1;

		// Scratch vectors are recreated per document, so nothing collected in them carries over
		// between parses.
		_v1 = new Vector();
		_v2 = new Vector();
		_v3 = new Vector();
		_v4 = new Vector();

		// The binding pass keeps the extension tables (_nInt, _nConf, _nToken and their R
		// variants) from the previous parse and only allocates its own five; _nToken and _nRToken
		// are dereferenced here, so they must already be non-null, as an extension parse leaves
		// them.
		if (_binding) {
			_nKInfo = new Hashtable();
			_nKLoc = new Hashtable();
			_nSecToken = new Hashtable();
			_nRSecToken = new Hashtable();
			_nTAnc = new Hashtable();

			// Token entries from the extension pass are copied into the security-token tables, so
			// the binding pass starts with them present; an empty source is skipped.
			if (!_nToken.isEmpty()) {
				WSSUtils.copyHashtable(_nToken, _nSecToken);
			}
			if (!_nRToken.isEmpty()) {
				WSSUtils.copyHashtable(_nRToken, _nRSecToken);
			}
		} else {
			// An extension pass starts all six of its tables empty, discarding whatever an earlier
			// parse left in them.
			_nInt = new Hashtable();
			_nConf = new Hashtable();
			_nToken = new Hashtable();
			_nRInt = new Hashtable();
			_nRConf = new Hashtable();
			_nRToken = new Hashtable();
		}
	}

	/**
	 * Both stacks are dropped in every mode; the vectors _v1 to _v4 are left as they are.
	 */
	public void endDocument() throws SAXException {
		_state = null;
		_parent = null;

		// Only the binding pass clears and nulls the tables, and it needs every one of the eleven
		// to be non-null; after an extension pass they stay populated, which is what the next
		// binding startDocument reads.
		if (_binding) {
			_nInt.clear();
			_nInt = null;
			_nConf.clear();
			_nConf = null;
			_nToken.clear();
			_nToken = null;
			_nRInt.clear();
			_nRInt = null;
			_nRConf.clear();
			_nRConf = null;
			_nRToken.clear();
			_nRToken = null;
			_nKInfo.clear();
			_nKInfo = null;
			_nKLoc.clear();
			_nKLoc = null;
			_nSecToken.clear();
			_nSecToken = null;
			_nRSecToken.clear();
			_nRSecToken = null;
			_nTAnc.clear();
			_nTAnc = null;
		}
	}

	/**
	 * Dispatch depends on _binding alone; the namespace uri and local name are discarded and only
	 * the raw qualified name reaches the subclass, so any prefix written in the XML is part of the
	 * name it sees.
	 */
	public void startElement(String uri, String localname, String qname, Attributes attrs) throws SAXException {
		if (!_binding) {
			_extStartElement(qname, attrs);
		} else {
			_bndStartElement(qname, attrs);
		}
	}

	/**
	 * Processing instructions, prefix mappings, character data and whitespace are all ignored
	 * here, so this class takes configuration values only from attributes.
	 */
	public void processingInstruction(String target, String data) throws SAXException {
	}

	public void startPrefixMapping(String prefix, String uri) throws SAXException {
	}

	public void endElement(String uri, String localname, String qname) throws SAXException {
		if (!_binding) {
			_extEndElement(qname);
		} else {
			_bndEndElement(qname);
		}
	}

	public void endPrefixMapping(String prefix) {
	}

	public void characters(char[] ch, int start, int length) throws SAXException {
	}

	public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
	}

	/**
	 * Called from startElement when _binding is false; the _bnd variant is called when it is true,
	 * and the end-element pair below follows the same split.
	 */
	abstract protected void _extStartElement(String qname, Attributes attrs) throws SAXException;

	abstract protected void _bndStartElement(String qname, Attributes attrs) throws SAXException;

	abstract protected void _extEndElement(String qname) throws SAXException;

	abstract protected void _bndEndElement(String qname) throws SAXException;

	/**
	 * Always throws. With ppos below zero the element is reported at the root with message 041;
	 * otherwise parent[0..ppos] is joined with "/" for message 042, e.g. parent {"a","b",...} with
	 * ppos 1 gives the path "a/b".
	 */
	protected static void unknownStartElement(String qname, String[] parent, int ppos, String action) throws SAXException {
		if (ppos < 0) {
			String msg = WSSMessages.getString("041", new Object[] { qname, action });
			throw new SAXException(msg);
		}
		StringBuffer sbuf = new StringBuffer();
		for (int i = 0; i < ppos; i++) {
			sbuf.append(parent[i]).append("/");
		}
		sbuf.append(parent[ppos]);
		String msg = WSSMessages.getString("042", new Object[] { qname, sbuf.toString(), action });
		throw new SAXException(msg);
	}

	/**
	 * Always throws; unlike the start-element variant it names only the immediate parent
	 * parent[ppos] in message 049, or uses message 048 when ppos is negative.
	 */
	protected static void unknownEndElement(String qname, String[] parent, int ppos, String action) throws SAXException {
		if (ppos < 0) {
			String msg = WSSMessages.getString("048", new Object[] { qname, action });
			throw new SAXException(msg);
		}
		String msg = WSSMessages.getString("049", new Object[] { qname, parent[ppos], action });
		throw new SAXException(msg);
	}

	/**
	 * Adds one name/value pair from a property element. The pair is skipped when name is missing
	 * or empty or value is missing; an empty value is still stored, and a repeated name replaces
	 * the earlier value because Hashtable.put overwrites.
	 */
	protected static void setProperty(Hashtable table, Attributes attrs) {
		String name = WSSUtils.trim(attrs.getValue(NAME));
		String value = WSSUtils.trim(attrs.getValue(VALUE));
		if ((name != null) && (name.length() > 0) && (value != null)) {
			table.put(name, value);
		}
	}

	/**
	 * With use_order true the order attribute is parsed as a decimal integer when present and
	 * non-empty, and a non-numeric value makes Integer.parseInt throw NumberFormatException out of
	 * this method; when absent, _order keeps what the constructor gave it. With use_order false
	 * _order is forced to 0. The element's qname goes to _elemName and usage comes from the
	 * attribute.
	 */
	protected static ReferencePartConfImpl getRefPart(Attributes attrs, String qname, boolean use_order, boolean incl_part) {
		ReferencePartConfImpl part = new ReferencePartConfImpl();
		part._name = WSSUtils.trim(attrs.getValue(NAME));
		if (use_order) {
			String value = WSSUtils.trim(attrs.getValue(ORDER));
			if ((value != null) && (value.length() > 0)) {
				part._order = Integer.parseInt(value);
			}
		} else {
			part._order = 0; // use default
		}
		part._ipart = incl_part;
		part._usage = WSSUtils.trim(attrs.getValue(USAGE));
		part._elemName = qname;
		return part;
	}

	/**
	 * Unlike getRefPart, _usage here receives the element's qname rather than a usage attribute.
	 */
	protected static PartConfImpl getPart(Attributes attrs, String qname) {
		PartConfImpl part = new PartConfImpl();
		part._name = WSSUtils.trim(attrs.getValue(NAME));
		part._dialect = WSSUtils.trim(attrs.getValue(DIALECT));
		part._keyword = WSSUtils.trim(attrs.getValue(KEYWORD));
		part._usage = qname;
		return part;
	}

	/**
	 * Both token builders set _salone true and build the value type from the uri and localName
	 * attributes; the consumer variant below also records the usage attribute.
	 */
	protected static TokenGeneratorConfImpl getSecToken(Attributes attrs) {
		TokenGeneratorConfImpl tokenGenerator = new TokenGeneratorConfImpl();
		tokenGenerator._name = WSSUtils.trim(attrs.getValue(NAME));
		tokenGenerator._salone = true; // default
		tokenGenerator._type = getValueType(attrs);
		return tokenGenerator;
	}

	protected static TokenConsumerConfImpl getReqSecToken(Attributes attrs) {
		TokenConsumerConfImpl tokenConsumer = new TokenConsumerConfImpl();
		tokenConsumer._name = WSSUtils.trim(attrs.getValue(NAME));
		tokenConsumer._salone = true; // default
		tokenConsumer._type = getValueType(attrs);
		tokenConsumer._usage = WSSUtils.trim(attrs.getValue(USAGE));
		return tokenConsumer;
	}

	/**
	 * The expires attribute is kept both as text in _dstr and as the result of Duration.parse,
	 * which can throw WSSException for text it cannot read; when the attribute is missing or empty
	 * neither field is set. The act argument is stored as given.
	 */
	protected static TimestampGeneratorConfImpl getTimeGen(Attributes attrs, String act) throws WSSException {
		TimestampGeneratorConfImpl timestamp = new TimestampGeneratorConfImpl();
		String dstr = WSSUtils.trim(attrs.getValue(EXPIRES));
		if ((dstr != null) && (dstr.length() > 0)) {
			timestamp._dstr = dstr;
			timestamp._duration = Duration.parse(dstr);
		}
		timestamp._tact = act;
		return timestamp;
	}

	/**
	 * Ignores attrs entirely; only the act argument is kept, in _mact.
	 */
	protected static TimestampConsumerConfImpl getTimeCon(Attributes attrs, String act) {
		TimestampConsumerConfImpl timestamp = new TimestampConsumerConfImpl();
		timestamp._mact = act;
		return timestamp;
	}

	/**
	 * Maps name, part (into _pname) and the value-type QName onto the caller entry.
	 */
	protected static CallerConfImpl getCaller(Attributes attrs) {
		CallerConfImpl caller = new CallerConfImpl();
		caller._name = WSSUtils.trim(attrs.getValue(NAME));
		caller._pname = WSSUtils.trim(attrs.getValue(PART));
		caller._type = getValueType(attrs);
		return caller;
	}

	/**
	 * Resolves the classname through the factory while building the entry, so an unusable
	 * classname fails the parse at this element.
	 */
	protected static TokenGeneratorConfImpl getTokenGen(Attributes attrs, WSSFactory factory) throws SAXException {
		TokenGeneratorConfImpl tokenGenerator = new TokenGeneratorConfImpl();
		tokenGenerator._name = WSSUtils.trim(attrs.getValue(NAME));
		tokenGenerator._clsname = WSSUtils.trim(attrs.getValue(CLSNAME));
		tokenGenerator._instance = loadTokenGen(factory, tokenGenerator._clsname);
		return tokenGenerator;
	}

	/**
	 * Factory lookup errors are rethrown as SAXException carrying only the message. A null result
	 * or an object not implementing TokenGeneratorComponent produces message 047 with the actual
	 * class name (or "null") and the expected interface name.
	 */
	private static TokenGeneratorComponent loadTokenGen(WSSFactory factory, String clsname) throws SAXException {
		Object token = null;
		try {
			token = factory.getCustomGenerator(clsname);
		} catch (WSSException exc) {
			throw new SAXException(exc.getMessage());
		}
		if (!(token instanceof TokenGeneratorComponent)) {
			String name = (token == null) ? "null" : token.getClass().getName();
			// The interface Class is loaded by name once and stored in the static field for reuse;
			// a ClassNotFoundException is turned into NoClassDefFoundError.
			Class clazz = tokenGeneratorClass;
			if (clazz == null) {
				try {
					clazz = Class.forName("com.ibm.pvcws.wss.internal.TokenGeneratorComponent");
				} catch (ClassNotFoundException exc1) {
					throw new NoClassDefFoundError(exc1.getMessage());
				}
				tokenGeneratorClass = clazz;
			}
			String[] args = new String[2];
			args[0] = name;
			args[1] = clazz.getName();
			String msg = WSSMessages.getString("047", args);
			throw new SAXException(msg);
		}
		return (TokenGeneratorComponent) token;
	}

	/**
	 * Consumer counterpart of getTokenGen: the classname is resolved with getCustomConsumer and
	 * must yield a TokenConsumerComponent.
	 */
	protected static TokenConsumerConfImpl getTokenCon(Attributes attrs, WSSFactory factory) throws SAXException {
		TokenConsumerConfImpl tokenConsumer = new TokenConsumerConfImpl();
		tokenConsumer._name = WSSUtils.trim(attrs.getValue(NAME));
		tokenConsumer._clsname = WSSUtils.trim(attrs.getValue(CLSNAME));
		tokenConsumer._instance = loadTokenCon(factory, tokenConsumer._clsname);
		return tokenConsumer;
	}

	/**
	 * Same checks as loadTokenGen, with TokenConsumerComponent as the required type and
	 * tokenConsumerClass as the cached Class.
	 */
	private static TokenConsumerComponent loadTokenCon(WSSFactory factory, String clsname) throws SAXException {
		Object token = null;
		try {
			token = factory.getCustomConsumer(clsname);
		} catch (WSSException exc) {
			throw new SAXException(exc.getMessage());
		}
		if (!(token instanceof TokenConsumerComponent)) {
			String name = (token == null) ? "null" : token.getClass().getName();
			Class clazz = tokenConsumerClass;
			if (clazz == null) {
				try {
					clazz = Class.forName("com.ibm.pvcws.wss.internal.TokenConsumerComponent");
				} catch (ClassNotFoundException exc1) {
					throw new NoClassDefFoundError(exc1.getMessage());
				}
				tokenConsumerClass = clazz;
			}
			String[] args = new String[2];
			args[0] = name;
			args[1] = clazz.getName();
			String msg = WSSMessages.getString("047", args);
			throw new SAXException(msg);
		}
		return (TokenConsumerComponent) token;
	}

	/**
	 * javax.xml.namespace.QName maps a null namespace URI to the empty one and throws
	 * IllegalArgumentException for a null local part.
	 */
	protected static QName getValueType(Attributes attrs) {
		String uri = WSSUtils.trim(attrs.getValue(URI));
		String local = WSSUtils.trim(attrs.getValue(LNAME));
		return new QName(uri, local);
	}

	/**
	 * Only the classname is recorded; no instance is created here, unlike the token and key-info
	 * builders.
	 */
	protected static CallbackHandlerConfImpl getCbHandler(Attributes attrs) {
		CallbackHandlerConfImpl handler = new CallbackHandlerConfImpl();
		handler._clsname = WSSUtils.trim(attrs.getValue(CLSNAME));
		return handler;
	}

	/**
	 * The locator class is only recorded here; loadKeyLoc later builds and initialises the
	 * instance from this config.
	 */
	protected static KeyLocatorConfImpl getKeyLoc(Attributes attrs) {
		KeyLocatorConfImpl location = new KeyLocatorConfImpl();
		location._name = WSSUtils.trim(attrs.getValue(NAME));
		location._clsname = WSSUtils.trim(attrs.getValue(CLSNAME));
		return location;
	}

	/**
	 * storepass goes through convertPassword, so an {xor}-prefixed password is stored decoded;
	 * type holds the keystore type.
	 */
	protected static KeyStoreConfImpl getKeyStore(Attributes attrs) throws SAXException {
		KeyStoreConfImpl store = new KeyStoreConfImpl();
		store._path = WSSUtils.trim(attrs.getValue(PATH));
		store._pwd = convertPassword(WSSUtils.trim(attrs.getValue(SPASS)));
		store._type = WSSUtils.trim(attrs.getValue(TYPE));
		return store;
	}

	/**
	 * The name attribute is passed through X509Data.encodeDName, and the encoded form replaces it
	 * only when that returns non-empty text; otherwise the trimmed name stays. keypass is decoded
	 * the same way as storepass.
	 */
	protected static KeyInformationConfImpl getKeyInfo(Attributes attrs) throws SAXException {
		KeyInformationConfImpl keyInfo = new KeyInformationConfImpl();
		String name = WSSUtils.trim(attrs.getValue(NAME));
		if (name != null) {
			String dname = X509Data.encodeDName(name);
			if ((dname != null) && (dname.length() > 0)) {
				name = dname;
			}
		}
		keyInfo._name = name;
		keyInfo._alias = WSSUtils.trim(attrs.getValue(ALIAS));
		keyInfo._pwd = convertPassword(WSSUtils.trim(attrs.getValue(KEYPASS)));
		return keyInfo;
	}

	/**
	 * Creates the locator through the static WSSFactory.createInstance, checks that it implements
	 * KeyLocator, then calls init with the config and constants before returning it, so callers
	 * receive an initialised locator. Creation and init failures become SAXException with the
	 * original message; a wrong type yields message 047.
	 */
	protected static KeyLocator loadKeyLoc(KeyLocatorConfImpl conf, WSSConstants constants) throws SAXException {
		Object location = null;
		try {
			location = WSSFactory.createInstance(conf._clsname);
		} catch (WSSException exc) {
			throw new SAXException(exc.getMessage());
		}
		if (!(location instanceof KeyLocator)) {
			String name = (location == null) ? "null" : location.getClass().getName();
			Class clazz = keyLocatorClass;
			if (clazz == null) {
				try {
					clazz = Class.forName("com.ibm.pvcws.wss.internal.KeyLocator");
				} catch (ClassNotFoundException exc1) {
					throw new NoClassDefFoundError(exc1.getMessage());
				}
				keyLocatorClass = clazz;
			}
			String[] args = new String[2];
			args[0] = name;
			args[1] = clazz.getName();
			String msg = WSSMessages.getString("047", args);
			throw new SAXException(msg);
		}
		KeyLocator handler = (KeyLocator) location;
		try {
			handler.init(conf, constants);
		} catch (WSSException exc) {
			throw new SAXException(exc.getMessage());
		}
		return handler;
	}

	/**
	 * Reads name, type (into _kitype) and classname, and resolves the class through
	 * getCustomGenerator at once.
	 */
	protected static KeyInfoGeneratorConfImpl getKeyInfoGen(Attributes attrs, WSSFactory factory) throws SAXException {
		KeyInfoGeneratorConfImpl keyInfoGen = new KeyInfoGeneratorConfImpl();
		keyInfoGen._name = WSSUtils.trim(attrs.getValue(NAME));
		keyInfoGen._kitype = WSSUtils.trim(attrs.getValue(TYPE));
		keyInfoGen._clsname = WSSUtils.trim(attrs.getValue(CLSNAME));
		keyInfoGen._instance = loadKeyInfoGen(factory, keyInfoGen._clsname);
		return keyInfoGen;
	}

	/**
	 * getCustomGenerator also serves token generators, so this instanceof check is what rejects an
	 * object that is not a KeyInfoGeneratorComponent; the error path mirrors loadTokenGen.
	 */
	private static KeyInfoGeneratorComponent loadKeyInfoGen(WSSFactory factory, String clsname) throws SAXException {
		Object keyInfo = null;
		try {
			keyInfo = factory.getCustomGenerator(clsname);
		} catch (WSSException exc) {
			throw new SAXException(exc.getMessage());
		}
		if (!(keyInfo instanceof KeyInfoGeneratorComponent)) {
			String name = (keyInfo == null) ? "null" : keyInfo.getClass().getName();
			Class clazz = keyInfoGeneratorClass;
			if (clazz == null) {
				try {
					clazz = Class.forName("com.ibm.pvcws.wss.internal.KeyInfoGeneratorComponent");
				} catch (ClassNotFoundException exc1) {
					throw new NoClassDefFoundError(exc1.getMessage());
				}
				keyInfoGeneratorClass = clazz;
			}
			String[] args = new String[2];
			args[0] = name;
			args[1] = clazz.getName();
			String msg = WSSMessages.getString("047", args);
			throw new SAXException(msg);
		}
		return (KeyInfoGeneratorComponent) keyInfo;
	}

	/**
	 * Consumer counterpart of getKeyInfoGen, resolved through getCustomConsumer.
	 */
	protected static KeyInfoConsumerConfImpl getKeyInfoCon(Attributes attrs, WSSFactory factory) throws SAXException {
		KeyInfoConsumerConfImpl keyInfoCon = new KeyInfoConsumerConfImpl();
		keyInfoCon._name = WSSUtils.trim(attrs.getValue(NAME));
		keyInfoCon._kitype = WSSUtils.trim(attrs.getValue(TYPE));
		keyInfoCon._clsname = WSSUtils.trim(attrs.getValue(CLSNAME));
		keyInfoCon._instance = loadKeyInfoCon(factory, keyInfoCon._clsname);
		return keyInfoCon;
	}

	/**
	 * Same pattern as loadKeyInfoGen, with KeyInfoConsumerComponent as the required type.
	 */
	private static KeyInfoConsumerComponent loadKeyInfoCon(WSSFactory factory, String clsname) throws SAXException {
		Object keyInfo = null;
		try {
			keyInfo = factory.getCustomConsumer(clsname);
		} catch (WSSException exc) {
			throw new SAXException(exc.getMessage());
		}
		if (!(keyInfo instanceof KeyInfoConsumerComponent)) {
			String name = (keyInfo == null) ? "null" : keyInfo.getClass().getName();
			Class clazz = keyInfoConsumerClass;
			if (clazz == null) {
				try {
					clazz = Class.forName("com.ibm.pvcws.wss.internal.KeyInfoConsumerComponent");
				} catch (ClassNotFoundException exc1) {
					throw new NoClassDefFoundError(exc1.getMessage());
				}
				keyInfoConsumerClass = clazz;
			}
			String[] args = new String[2];
			args[0] = name;
			args[1] = clazz.getName();
			String msg = WSSMessages.getString("047", args);
			throw new SAXException(msg);
		}
		return (KeyInfoConsumerComponent) keyInfo;
	}

	/**
	 * The four encryption and signature builders record only the name attribute and a
	 * back-reference to the generator or consumer config passed in as master.
	 */
	protected static EncryptionGeneratorConfImpl getEncGen(Attributes attrs, PrivateGeneratorConfig master) {
		EncryptionGeneratorConfImpl encryptionGenerator = new EncryptionGeneratorConfImpl();
		encryptionGenerator._name = WSSUtils.trim(attrs.getValue(NAME));
		encryptionGenerator._master = master;
		return encryptionGenerator;
	}

	protected static EncryptionConsumerConfImpl getEncCon(Attributes attrs, PrivateConsumerConfig master) {
		EncryptionConsumerConfImpl encryptionConsumer = new EncryptionConsumerConfImpl();
		encryptionConsumer._name = WSSUtils.trim(attrs.getValue(NAME));
		encryptionConsumer._master = master;
		return encryptionConsumer;
	}

	protected static SignatureGeneratorConfImpl getSigGen(Attributes attrs, PrivateGeneratorConfig master) {
		SignatureGeneratorConfImpl signatureGenerator = new SignatureGeneratorConfImpl();
		signatureGenerator._name = WSSUtils.trim(attrs.getValue(NAME));
		signatureGenerator._master = master;
		return signatureGenerator;
	}

	protected static SignatureConsumerConfImpl getSigCon(Attributes attrs, PrivateConsumerConfig master) {
		SignatureConsumerConfImpl signatureConsumer = new SignatureConsumerConfImpl();
		signatureConsumer._name = WSSUtils.trim(attrs.getValue(NAME));
		signatureConsumer._master = master;
		return signatureConsumer;
	}

	/**
	 * Stores the algorithm attribute, the element's qname and the caller's action label; _elemName
	 * keeps which element supplied the algorithm.
	 */
	protected static AlgorithmConfImpl getAlgorithm(Attributes attrs, String qname, String action) throws SAXException {
		AlgorithmConfImpl algorithm = new AlgorithmConfImpl();
		algorithm._algo = WSSUtils.trim(attrs.getValue(ALGO));
		algorithm._elemName = qname;
		algorithm._algoName = action;
		return algorithm;
	}

	/**
	 * Marks an encoded password; startsWith compares it case-sensitively and it is removed before
	 * decoding.
	 */
	private final static String XOR_EXPRESSION = "{xor}";
	private final static byte XOR = 0x5F; // XOR mask

	// passwords prefixed with {xor} are base64 encoded and XOR masked
	protected static String convertPassword(String pwd) throws SAXException {
		// Values without the prefix, including null, are returned unchanged.
		if ((pwd != null) && pwd.startsWith(XOR_EXPRESSION)) {
			String tmp = pwd.substring(XOR_EXPRESSION.length());
			// A bare prefix yields the empty string without any base64 decoding.
			if (tmp.length() == 0) {
				return tmp;
			}
			byte[] data = tmp.getBytes();
			byte[] enc;
			// A base64 decoding failure is reported as message 050 with the encoded text.
			try {
				enc = PrimitiveSerializer.decode_base64(data);
			} catch (IOException exc) {
				String msg = WSSMessages.getString("050", new Object[] { tmp });
				throw new SAXException(msg);
			}
			// Each decoded byte is XORed with the 0x5F mask, e.g. 0x3E ^ 0x5F = 0x61; applying the
			// same mask twice restores the input.
			byte[] dec = new byte[enc.length];
			for (int i = 0, n = enc.length; i < n; i++) {
				dec[i] = (byte) (enc[i] ^ XOR);
			}
			// The unmasked bytes are read as UTF-8, and an encoding failure becomes message 051.
			try {
				return new String(dec, "UTF-8");
			} catch (IOException exc) {
				String msg = WSSMessages.getString("051", new Object[] { tmp });
				throw new SAXException(msg);
			}
		}
		return pwd;
	}

	/**
	 * Picks the extension or binding handlers in startElement and endElement, and decides which
	 * tables startDocument allocates and whether endDocument clears them.
	 */
	protected boolean _binding;

	protected PrivateConsumerConfig _cconfig;
	protected PrivateGeneratorConfig _gconfig;

	protected String _xml;
	protected String _sdesc;
	protected String _sport;

	/**
	 * Allocated when _binding is false and left in place after that parse, so the binding pass can
	 * copy _nToken and _nRToken; the R-prefixed set parallels the first.
	 */
	protected Hashtable _nInt;
	protected Hashtable _nConf;
	protected Hashtable _nToken;

	protected Hashtable _nRInt;
	protected Hashtable _nRConf;
	protected Hashtable _nRToken;

	/**
	 * Allocated only for a binding pass and cleared with the rest in its endDocument.
	 */
	protected Hashtable _nKInfo;
	protected Hashtable _nKLoc;
	protected Hashtable _nTAnc;

	/**
	 * Each binding pass starts these as copies of _nToken and _nRToken respectively.
	 */
	protected Hashtable _nSecToken;
	protected Hashtable _nRSecToken;

	/**
	 * Scratch collections, replaced with empty vectors at each startDocument.
	 */
	protected Vector _v1;
	protected Vector _v2;
	protected Vector _v3;
	protected Vector _v4;

	protected String _actorURI;
	protected String _nameTA;

	/**
	 * One slot for each config type the get* helpers build.
	 */
	protected AlgorithmConfImpl _a;
	protected EncryptionConsumerConfImpl _ec;
	protected EncryptionGeneratorConfImpl _eg;
	protected KeyInfoGeneratorConfImpl _kig;
	protected KeyInfoConsumerConfImpl _kic;
	protected KeyLocatorConfImpl _kl;
	protected KeyStoreConfImpl _ks;
	protected ReferencePartConfImpl _rp;
	protected SignatureConsumerConfImpl _sc;
	protected SignatureGeneratorConfImpl _sg;
	protected TokenConsumerConfImpl _tc;
	protected TokenGeneratorConfImpl _tg;

	/**
	 * _spos indexes the current top of _state, which holds one of the S_* codes below.
	 */
	protected int[] _state;
	protected int _spos;

	/**
	 * Element-name stack read by the unknown*Element helpers; _ppos is the index of the innermost
	 * recorded name, or -1 when none is recorded.
	 */
	protected String[] _parent;
	protected int _ppos;

	final protected static String WSSENS = "wsseNameSpace";
	final protected static String WSUNS = "wsuNameSpace";

	// elements
	final protected static String AT = "addTimestamp";
	final protected static String BA = "basicAuth";
	final protected static String CH = "callbackHandler";
	final protected static String CL = "caller";
	final protected static String CPS = "certPathSettings";
	final protected static String CM = "canonicalizationMethod";
	final protected static String C = "confidentiality";
	final protected static String DM = "digestMethod";
	final protected static String DEM = "encryptionMethod";
	final protected static String EI = "encryptionInfo";
	final protected static String EKI = "encryptionKeyInfo";
	final protected static String K1 = "key";
	final protected static String K2 = "keys";
	final protected static String KEM = "keyEncryptionMethod";
	final protected static String KI = "keyInfo";
	final protected static String KL = "keyLocator";
	final protected static String KLM = "keyLocatorMapping";
	final protected static String KS = "keyStore";
	final protected static String I = "integrity";
	final protected static String MP = "messageParts";
	final protected static String PR = "partReference";
	final protected static String P = "properties";
	final protected static String RC = "requiredConfidentiality";
	final protected static String RI = "requiredIntegrity";
	final protected static String RST = "requiredSecurityToken";
	final protected static String ST = "securityToken";
	final protected static String SI = "signingInfo";
	final protected static String SKI = "signingKeyInfo";
	final protected static String SM = "signatureMethod";
	final protected static String TC = "tokenConsumer";
	final protected static String TG = "tokenGenerator";
	final protected static String TR = "tokenReference";
	final protected static String T = "transform";
	final protected static String TA = "trustAnchor";
	final protected static String TAR = "trustAnchorRef";
	final protected static String TAC = "trustAnyCertificate";
	final protected static String VT = "valueType";

	// attributes
	final protected static String ACTURI = "actoruri";
	/**
	 * Passed to Attributes.getValue, which matches qualified names case-sensitively, so Dialect
	 * must be written with a capital D.
	 */
	final protected static String ACT = "actor";
	final protected static String ALIAS = "alias";
	final protected static String ALGO = "algorithm";
	final protected static String CLSNAME = "classname";
	final protected static String DIALECT = "Dialect";
	final protected static String EXPIRES = "expires";
	final protected static String KIREF = "keyinfoRef";
	final protected static String KNREF = "keynameRef";
	final protected static String KEYPASS = "keypass";
	final protected static String KEYWORD = "keyword";
	final protected static String LNAME = "localName";
	final protected static String LOCREF = "locatorRef";
	final protected static String NAME = "name";
	final protected static String ORDER = "order";
	final protected static String PART = "part";
	final protected static String PASSWD = "password";
	final protected static String PATH = "path";
	final protected static String REF = "ref";
	final protected static String SPASS = "storepass";
	final protected static String TREF = "tokenRef";
	final protected static String TYPE = "type";
	final protected static String USAGE = "usage";
	final protected static String USERID = "userid";
	final protected static String URI = "uri";
	final protected static String VALUE = "value";

	// general states
	final protected static int S_NONE = 0;

	/**
	 * Codes kept on the _state stack; startDocument writes S_NONE as the bottom entry.
	 */
	final protected static int S_NOCHILD = 1;
	final protected static int S_WEXT = 2;
	final protected static int S_WBND = 2;
	final protected static int S_SDESC = 3;
	final protected static int S_SPORT = 4;

	final protected static int S_START = 5; // point before 1st config element

	// deployment states
	final protected static int S_GEXT = 6;
	final protected static int S_CEXT = 7;
	final protected static int S_GBND = 8;// 8,9: used by binding
	final protected static int S_CBND = 9;

	final protected static int S_INT = 11;
	final protected static int S_CONF = 12;
	final protected static int S_GTIMESTAMP = 13;
	final protected static int S_RINT = 14;
	final protected static int S_RCONF = 15;
	final protected static int S_CTIMESTAMP = 16;
	final protected static int S_CALLER = 17;

	// operation states (generator: 3x, consumer: 5x)
	final protected static int S_GSIGINFO = 31;
	final protected static int S_GENCINFO = 32;
	final protected static int S_GKEYINFO = 33;
	final protected static int S_GKEYLOC = 34;
	final protected static int S_GTOKEN = 35;

	final protected static int S_ALGO = 41;

	final protected static int S_GPARTREF = 42;
	final protected static int S_GCBH = 43;

	final protected static int S_CSIGINFO = 51;
	final protected static int S_CENCINFO = 52;
	final protected static int S_CKEYINFO = 53;
	final protected static int S_CKEYLOC = 54;
	final protected static int S_CTOKEN = 55;
	final protected static int S_CTANCHOR = 56;

	final protected static int S_CPARTREF = 61;
	final protected static int S_CCPSET = 62;

	// cached Class objects
	static Class tokenGeneratorClass;
	/**
	 * Filled by the load* helpers only when building a type-mismatch message.
	 */
	static Class tokenConsumerClass;
	static Class keyLocatorClass;
	static Class keyInfoGeneratorClass;
	static Class keyInfoConsumerClass;
}
