/*
 * Adds WS-Security content to an outgoing SOAP message as driven by a WSSGeneratorConfig. invoke
 * first decides whether a Security element is needed at all and makes sure the envelope has a SOAP
 * Header. It then finds or creates the Security element matching the target actor and runs the
 * timestamp, stand-alone token, signature and encryption generators against it. The shared
 * WSSContext is initialized with envelope, header, body and Security element before those
 * generators run, and each sub-context is built from it. Elements of the tokens collected in the
 * ObjectPool are handed to every signature and encryption context. Afterwards the timestamp may be
 * moved and the pool is finalized.
 */
package com.ibm.pvcws.wss.internal.core;

import com.ibm.pvcws.jaxp.namespace.NSDecl;
import com.ibm.pvcws.jaxp.namespace.NamespaceResolver;
import com.ibm.pvcws.jaxp.util.Attribute;
import com.ibm.pvcws.jaxrpc.msg.Body;
import com.ibm.pvcws.jaxrpc.msg.Elem;
import com.ibm.pvcws.jaxrpc.msg.Envelope;
import com.ibm.pvcws.jaxrpc.msg.Header;
import com.ibm.pvcws.jaxrpc.msg.MessageContext;
import com.ibm.pvcws.wss.internal.ObjectPool;
import com.ibm.pvcws.wss.internal.Token;
import com.ibm.pvcws.wss.internal.TokenGeneratorComponent;
import com.ibm.pvcws.wss.internal.WSSConstants;
import com.ibm.pvcws.wss.internal.WSSException;
import com.ibm.pvcws.wss.internal.WSSGeneratorComponent;
import com.ibm.pvcws.wss.internal.config.Configuration;
import com.ibm.pvcws.wss.internal.config.EncryptionGeneratorConfig;
import com.ibm.pvcws.wss.internal.config.SignatureGeneratorConfig;
import com.ibm.pvcws.wss.internal.config.TimestampGeneratorConfig;
import com.ibm.pvcws.wss.internal.config.TokenGeneratorConfig;
import com.ibm.pvcws.wss.internal.config.WSSGeneratorConfig;
import com.ibm.pvcws.wss.internal.context.Context;
import com.ibm.pvcws.wss.internal.context.EncryptionContext;
import com.ibm.pvcws.wss.internal.context.SignatureContext;
import com.ibm.pvcws.wss.internal.context.TokenContext;
import com.ibm.pvcws.wss.internal.context.WSSContext;
import com.ibm.pvcws.wss.internal.dsig.SignatureGenerator;
import com.ibm.pvcws.wss.internal.enc.EncryptionGenerator;
import com.ibm.pvcws.wss.internal.resource.WSSMessages;
import com.ibm.pvcws.wss.internal.time.TimestampGenerator;
import com.ibm.pvcws.wss.internal.util.Logger;
import com.ibm.pvcws.wss.internal.util.WSSFactory;
import com.ibm.pvcws.wss.internal.util.WSSUtils;

import java.util.Vector;

import javax.xml.namespace.QName;

public class WSSGenerator implements WSSGeneratorComponent {

	/**
	 * Fully qualified class name, used as the logging source for every log call here and as this
	 * component's alias.
	 */
	private static final String clsName = WSSGenerator.class.getName();
	/**
	 * Follows the same pattern as TimestampGenerator.ALIAS and the other aliases passed to
	 * factory.getGenerator, so this generator can be looked up by its class name.
	 */
	public static final String ALIAS = clsName;

	static String copyright() {
		return "\n\n(C) Copyright Example Vendor 2003, 2005.\n\n";
	}

	public String getAlias() {
		return ALIAS;
	}

	/**
	 * The parent argument is only logged; the message is reached through the context. The context
	 * must be a WSSContext whose configuration is a WSSGeneratorConfig, otherwise the casts below
	 * throw ClassCastException.
	 */
	public void invoke(Elem parent, Context context) throws WSSException {

		if (Logger.isEntryLogged()) {
			StringBuffer logBuf = new StringBuffer("> invoke(");
			QName qName = (parent == null) ? null : parent.qName;
			logBuf.append("Elem parent[").append(qName).append("], ");
			logBuf.append("Context context)");
			Logger.log((byte) 3, clsName, logBuf.toString());
		}

		// Initialize the local variables.
		final WSSContext wssContext = (WSSContext) context;
		final WSSGeneratorConfig wssConfig = (WSSGeneratorConfig) context
				.getConfiguration();

		if (Logger.isDebugLogged()) {
			Logger.log((byte) 4, clsName, "The configuraion: " + wssConfig);
		}

		final TimestampGeneratorConfig tsConfig = wssConfig
				.getTimestampGenerator();
		final boolean tsEnabled = wssConfig.isTimestampEnabled();

		// Check whether the WS-Security header needs to be created or not.
		boolean doGenerate = false;

		// A Security element is needed for any token, signature or encryption, or for a timestamp
		// that is not a direct SOAP header child. Example: only a timestamp enabled with
		// isSOAPHeaderElement true gives doGenerate false but tsEnabled true, so the timestamp
		// goes straight under the SOAP Header and no Security element is created.
		if (wssConfig.isTokenEnabled() || wssConfig.isSignatureEnabled()
				|| wssConfig.isEncryptionEnabled()) {
			doGenerate = true;
		} else if (tsEnabled && !tsConfig.isSOAPHeaderElement()) {
			doGenerate = true;
		}

		// Nothing to do if neither a WS-Security header nor a timestamp is needed.
		if (!doGenerate && !tsEnabled) {
			if (Logger.isEntryLogged()) {
				StringBuffer logBuf = new StringBuffer(
						"< invoke(Elem, Context)");
				Logger.log((byte) 3, clsName, logBuf.toString());
			}
			return;
		}

		// Initialize more local variables.
		final MessageContext msgCtx = wssContext.getMessageContext();
		final WSSFactory factory = wssContext.getFactory();
		final WSSConstants consts = factory.getConstants();
		final ObjectPool pool = wssContext.getObjectPool();

		final Envelope envlp = msgCtx.getMessage().getEnvelope();

		// Serializing the envelope can fail; the failure is caught and logged with message 215 so
		// info logging never aborts generation.
		if (Logger.isInfoLogged()) {
			String msg;
			try {
				String xmlStr = envlp.toXMLString(false, true);
				StringBuffer buf = new StringBuffer("The original ");
				if (msgCtx.isRequest()) {
					buf.append("request message to be processed by ");
				} else {
					buf.append("response message to be processed by ");
				}
				if (msgCtx.isServer()) {
					buf.append("server side ").append(WSSGenerator.class.getSimpleName()).append(
							": ");
				} else {
					buf.append("client side ").append(WSSGenerator.class.getSimpleName()).append(
							": ");
				}
				buf.append(xmlStr);
				msg = buf.toString();
				Logger.log((byte) 2, clsName, msg);
			} catch (Exception e) {
				Object qName = envlp == null ? null : envlp.qName;
				msg = WSSMessages.getString("215", new Object[] { qName, null });
				Logger.log((byte) 2, clsName, msg);
			}
		}

		// A missing Header is created and inserted as the first envelope child so it precedes the
		// Body.
		Header soapHeader = envlp.getHeader();
		if (soapHeader == null) {
			soapHeader = new Header(envlp, null);
			envlp.insertChildAt(soapHeader, 0);
		}

		final Body soapBody = envlp.getBody();
		// A Body is required; its absence raises ERROR_INVALID_SECURITY with message 507. The
		// Header inserted above is already part of the envelope by then.
		if (soapBody == null) {
			String msg = WSSMessages.getString("507", clsName + ".invoke");
			throw new WSSException(consts.ERROR_INVALID_SECURITY, msg);
		}

		// Invoke the timestamp generator directly under the SOAP header.
		if (tsEnabled && tsConfig.isSOAPHeaderElement()) {
			wssContext.initialize(wssConfig.getNonceManager(), envlp,
					soapHeader, soapBody, null);
			invokeTSG(soapHeader, factory, wssContext);
		}

		Elem wssHeader = null;

		if (doGenerate) {

			// Initialize a WS-Security header.
			wssHeader = createSecurityHeader(soapHeader, wssConfig
					.getTargetActor(), consts);

			/*
			 * Initialize the context shared by all the WSSGeneratorComponent instances.
			 */
			wssContext.initialize(wssConfig.getNonceManager(), envlp,
					soapHeader, soapBody, wssHeader);

			// A timestamp that is not a SOAP header element goes inside the Security element,
			// generated before any token, signature or encryption.
			if (tsEnabled && !tsConfig.isSOAPHeaderElement()) {
				invokeTSG(wssHeader, factory, wssContext);
			}

			/*
			 * Check whether stand-alone Token elements are generated.
			 */
			Vector<Elem> altTokenElem = null;

			// Only token configurations marked stand-alone are invoked here; each gets its own
			// TokenContext built from the shared context with -1 and null arguments.
			TokenGeneratorConfig[] tkConfigs = wssConfig.getTokenGenerators();
			int nbrTKconf = (tkConfigs == null) ? 0 : tkConfigs.length;

			if (nbrTKconf > 0) {
				for (int idx = 0; idx < nbrTKconf; idx++) {
					TokenGeneratorConfig tcConfig = tkConfigs[idx];
					if (tcConfig.isStandAlone()) {
						TokenContext tkContext = new TokenContext(context,
								tcConfig, null, null, null, -1, null);
						invokeTG(wssHeader, tcConfig, tkContext);
					}
				}

				// Collects every token the pool holds at this point, not only those produced by
				// the loop above. Tokens without an element are skipped, and altTokenElem stays
				// null when the pool has no tokens.
				Token[] consumedToken = pool.getTokens();
				int nbrTK = (consumedToken == null) ? 0 : consumedToken.length;

				if (nbrTK > 0) {
					altTokenElem = new Vector<Elem>(nbrTK);
					for (int idx = 0; idx < nbrTK; idx++) {
						Token token = consumedToken[idx];
						Elem elem = token.getElement();
						if (elem != null) {
							altTokenElem.addElement(elem);
							if (Logger.isDebugLogged()) {
								StringBuffer logBuf = new StringBuffer(
										"Stored the element of a stand-alone token [");
								logBuf.append(token).append("].");
								Logger.log((byte) 4, clsName, logBuf
										.toString());
							}
						}
					}
				}
			}

			// Invoke the Configuration instances: the SignatureGeneratorConfig and/or the
			// EncryptionGeneratorConfig instances.
			Configuration[] configs = wssConfig.getOperationGenerators();
			int nbrConf = (configs == null) ? 0 : configs.length;

			if (nbrConf > 0) {
				for (int idx = 0; idx < nbrConf; idx++) {
					Configuration config = configs[idx];
					if (config instanceof SignatureGeneratorConfig) {
						Context sigContext = new SignatureContext(context,
								config, altTokenElem);
						invokeSG(wssHeader, factory, (SignatureContext) sigContext);
					} else if (config instanceof EncryptionGeneratorConfig) {
						EncryptionContext encContext = new EncryptionContext(
								context, config, altTokenElem);
						invokeEG(wssHeader, factory, encContext);
					} else {
						String msg = WSSMessages.getString("531", config);
						throw new WSSException(consts.ERROR_INVALID_SECURITY,
								msg);
					}
				}
			}
		}

		// Runs after all operations so the timestamp is relocated only once the signature and
		// encryption output is in place.
		if (tsEnabled && tsConfig.getPart() != null) {
			TimestampGenerator.moveTimestamp(tsConfig, factory, consts,
					pool, wssContext);
		}

		/*
		 * Perform final cleanup.
		 */
		pool.finalize();

		// Logs the envelope as it leaves the generators, with the same catch-and-log handling as
		// before processing.
		if (Logger.isInfoLogged()) {
			String msg;
			try {
				String xmlStr = envlp.toXMLString(false, true);
				StringBuffer buf = new StringBuffer("The ");
				if (msgCtx.isRequest()) {
					buf.append("request message processed by ");
				} else {
					buf.append("response message processed by ");
				}
				if (msgCtx.isServer()) {
					buf.append("server side ").append(WSSGenerator.class.getSimpleName()).append(
							": ");
				} else {
					buf.append("client side ").append(WSSGenerator.class.getSimpleName()).append(
							": ");
				}
				buf.append(xmlStr);
				msg = buf.toString();
				Logger.log((byte) 2, clsName, msg);
			} catch (Exception e) {
				Object qName = envlp == null ? null : envlp.qName;
				msg = WSSMessages.getString("215", new Object[] { qName, null });
				Logger.log((byte) 2, clsName, msg);
			}
		}

		if (Logger.isEntryLogged()) {
			StringBuffer logBuf = new StringBuffer("< invoke(Elem, Context)");
			Logger.log((byte) 3, clsName, logBuf.toString());
		}
	}

	/**
	 * Returns the existing Security element for this actor if getSecurityHeader finds one;
	 * otherwise builds a new one, inserts it as the first SOAP Header child and returns it.
	 */
	private static Elem createSecurityHeader(Header soapHeader, String actor,
			WSSConstants consts) throws WSSException {
		if (Logger.isEntryLogged()) {
			StringBuffer logBuf = new StringBuffer("> createSecurityHeader(");
			QName qName = (soapHeader == null) ? null : soapHeader.qName;
			logBuf.append("Header header[").append(qName).append("], ");
			logBuf.append("String actor[").append(actor).append("], ");
			logBuf.append("WSSConstants consts)");
			Logger.log((byte) 3, clsName, logBuf.toString());
		}

		Elem wssHeader = getSecurityHeader(soapHeader, actor, consts);

		if (wssHeader == null) {

			// Create a WS-Security element and insert it into the SOAP header.
			Vector<NSDecl> nsDeclSet = null;

			String wssUri = consts.URI_WSSECURITY;
			// When the WS-Security namespace has no prefix in scope, a fresh prefix based on "w"
			// is chosen and declared on the new element itself.
			String wssPrefix = NamespaceResolver.getPrefix(wssUri, soapHeader);
			if (wssPrefix == null) {
				wssPrefix = WSSUtils.getNewPrefix(soapHeader, "w", wssUri);
				nsDeclSet = new Vector<NSDecl>();
				nsDeclSet.addElement(new NSDecl(wssPrefix, wssUri));
			}

			QName wssqName = new QName(wssUri,
					consts.QNAME_SECURITY.getLocalPart(), wssPrefix);
			wssHeader = new Elem(wssqName, null, nsDeclSet);
			// Index 0 puts the Security element ahead of every other header entry, including a
			// timestamp added directly to the Header earlier.
			soapHeader.insertChildAt(wssHeader, 0);

			// The actor and mustUnderstand attributes take their namespace from Header's attribute
			// names and are written with the SOAP Header's own prefix.
			String soapHdrPrefix = soapHeader.qName.getPrefix();

			// Add the "actor" attribute to the WS-Security header.
			if ((actor != null) && (actor.length() > 0)) {
				String attributeUri = Header.actorName.getNamespaceURI();
				String attributeName = Header.actorName.getLocalPart();
				QName actorQName = new QName(attributeUri, attributeName,
						soapHdrPrefix);
				wssHeader.addAttribute(new Attribute(actorQName, actor));
			}

			// Add the "mustUnderstand" attribute to the WS-Security header.
			String attributeUri = Header.mustUnderstandName.getNamespaceURI();
			String attributeName = Header.mustUnderstandName.getLocalPart();
			QName mustUnderstandQName = new QName(attributeUri, attributeName,
					soapHdrPrefix);
			// mustUnderstand is set to "1" only on a newly created element; an existing element
			// that was found is left unchanged.
			wssHeader.addAttribute(new Attribute(mustUnderstandQName, "1"));
		}

		if (Logger.isEntryLogged()) {
			StringBuffer logBuf = new StringBuffer(
					"< createSecurityHeader(Elem, String, ");
			logBuf.append("WSSConstants) returns Elem[").append(wssHeader)
					.append("]");
			Logger.log((byte) 3, clsName, logBuf.toString());
		}
		return wssHeader;
	}

	/**
	 * Scans the SOAP Header children in order and returns the first Security element whose actor
	 * matches, or null.
	 */
	private static Elem getSecurityHeader(Header soapHeader, String actor,
			WSSConstants consts) throws WSSException {
		if (Logger.isEntryLogged()) {
			StringBuffer logBuf = new StringBuffer("> getSecurityHeader(");
			QName qName = (soapHeader == null) ? null : soapHeader.qName;
			logBuf.append("Header header[").append(qName).append("], ");
			logBuf.append("String actor[").append(actor).append("], ");
			logBuf.append("WSSConstants consts)");
			Logger.log((byte) 3, clsName, logBuf.toString());
		}

		Elem elem = null;
		Attribute attr;

		int nbrNodes = soapHeader.getNbrChildren();

		for (int idx = 0; idx < nbrNodes; idx++) {
			Elem child = soapHeader.getChild(idx);
			QName qName = child.getQName();

			if (qName != null && consts.QNAME_SECURITY.equals(qName)) {

				String attrValue = null;

				// The attribute value goes through WSSUtils.trim before it is compared with the
				// requested actor.
				attr = child.getAttribute(Header.actorName);
				if (attr != null) {
					attrValue = WSSUtils.trim(attr.value);
				}

				if (Logger.isDebugLogged()) {
					Logger.log((byte) 4, clsName, "actor attribute is "
							+ actor);
				}

				// With no requested actor, only an element whose actor attribute is absent or
				// blank matches. Example: actor null and attribute "  " gives an empty String.trim
				// result, so that element is chosen.
				if (actor == null || actor.length() == 0) {
					if (attrValue == null || attrValue.trim().length() == 0) {
						elem = child;
						break;
					}
				} else if (actor.equals(attrValue)) {
					elem = child;
					break;
				}
			}
		}

		if (Logger.isEntryLogged()) {
			StringBuffer logBuf = new StringBuffer("< getSecurityHeader(Elem, String, ");
			logBuf.append("WSSConstants) returns Elem[").append(elem)
					.append("]");
			Logger.log((byte) 3, clsName, logBuf.toString());
		}
		return elem;
	}

	private static void invokeTSG(Elem parent, WSSFactory factory,
			WSSContext context) throws WSSException {
		if (Logger.isEntryLogged()) {
			StringBuffer logBuf = new StringBuffer("> invokeTSG(");
			QName qName = (parent == null) ? null : parent.qName;
			logBuf.append("Elem parent[").append(qName).append("],");
			logBuf.append("WSSFactory factory, WSSContext context)");
			Logger.log((byte) 3, clsName, logBuf.toString());
		}

		// The timestamp generator is looked up from the factory by its alias each time rather than
		// held in a field.
		factory.getGenerator(TimestampGenerator.ALIAS).invoke(parent, context);

		if (Logger.isEntryLogged()) {
			StringBuffer logBuf = new StringBuffer(
					"< invokeTSG(Elem, WSSFactory, WSSContext)");
			Logger.log((byte) 3, clsName, logBuf.toString());
		}
	}

	private static void invokeTG(Elem parent, TokenGeneratorConfig config,
			TokenContext context) throws WSSException {
		if (Logger.isEntryLogged()) {
			StringBuffer logBuf = new StringBuffer("> invokeTG(");
			QName qName = (parent == null) ? null : parent.qName;
			logBuf.append("Elem parent[").append(qName).append("],");
			logBuf.append("TokenGeneratorConfig config, ");
			logBuf.append("TokenContext context)");
			Logger.log((byte) 3, clsName, logBuf.toString());
		}

		// A configuration whose getInstance returns null raises message 513 naming the configured
		// class name.
		TokenGeneratorComponent tokenConsumer = config.getInstance();

		if (tokenConsumer == null) {
			Object[] inserts = { config.getClassname(),
					clsName + "." + "invokeTC" };
			String msg = WSSMessages.getString("513", inserts);
			throw new WSSException(msg);
		}

		tokenConsumer.invoke(parent, context);

		if (Logger.isEntryLogged()) {
			Logger.log((byte) 3, clsName,
					"< invokeTG(Elem, TokenConsumerConfig, TokenContext)");
		}
	}

	private static void invokeSG(Elem parent, WSSFactory factory,
			SignatureContext sgContext) throws WSSException {
		if (Logger.isEntryLogged()) {
			StringBuffer logBuf = new StringBuffer("> invokeSG(");
			QName qName = (parent == null) ? null : parent.qName;
			logBuf.append("Elem parent[").append(qName).append("],");
			logBuf.append("WSSFactory factory, ");
			logBuf.append("SignatureContext context)");
			Logger.log((byte) 3, clsName, logBuf.toString());
		}

		// Uses the SignatureGenerator registered in the factory, passing a context that carries
		// the stand-alone token elements.
		factory.getGenerator(SignatureGenerator.ALIAS).invoke(parent, sgContext);

		if (Logger.isEntryLogged()) {
			StringBuffer logBuf = new StringBuffer(
					"< invokeSG(Elem, WSSFactory, SignatureContext)");
			Logger.log((byte) 3, clsName, logBuf.toString());
		}
	}

	private static void invokeEG(Elem parent, WSSFactory factory,
			EncryptionContext context) throws WSSException {
		if (Logger.isEntryLogged()) {
			StringBuffer logBuf = new StringBuffer("> invokeEG(");
			QName qName = (parent == null) ? null : parent.qName;
			logBuf.append("Elem parent[").append(qName).append("],");
			logBuf.append("WSSFactory factory, ");
			logBuf.append("EncryptionContext context)");
			Logger.log((byte) 3, clsName, logBuf.toString());
		}

		// Uses the EncryptionGenerator registered in the factory, with the same stand-alone token
		// elements in its context.
		factory.getGenerator(EncryptionGenerator.ALIAS).invoke(parent, context);

		if (Logger.isEntryLogged()) {
			StringBuffer logBuf = new StringBuffer(
					"< invokeEG(Elem, WSSFactory, EncryptionContext)");
			Logger.log((byte) 3, clsName, logBuf.toString());
		}
	}
}
