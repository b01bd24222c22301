package com.ibm.pvcws.wss.internal.keyinfo;

import com.ibm.pvcws.jaxp.namespace.NSDecl;
import com.ibm.pvcws.jaxp.namespace.NamespaceResolver;
import com.ibm.pvcws.jaxrpc.msg.Elem;
import com.ibm.pvcws.jaxrpc.msg.MessageContext;
import com.ibm.pvcws.jaxrpc.msg.Text;
import com.ibm.pvcws.wss.internal.KeyInfoGeneratorComponent;
import com.ibm.pvcws.wss.internal.KeyLocator;
import com.ibm.pvcws.wss.internal.TokenGeneratorComponent;
import com.ibm.pvcws.wss.internal.WSSConstants;
import com.ibm.pvcws.wss.internal.WSSException;
import com.ibm.pvcws.wss.internal.config.KeyInfoGeneratorConfig;
import com.ibm.pvcws.wss.internal.config.TokenGeneratorConfig;
import com.ibm.pvcws.wss.internal.context.Context;
import com.ibm.pvcws.wss.internal.context.KeyInfoContext;
import com.ibm.pvcws.wss.internal.context.KeyLocatorContext;
import com.ibm.pvcws.wss.internal.context.TokenContext;
import com.ibm.pvcws.wss.internal.resource.WSSMessages;
import com.ibm.pvcws.wss.internal.util.Logger;
import com.ibm.pvcws.wss.internal.util.WSSKey;
import com.ibm.pvcws.wss.internal.util.WSSUtils;

import java.util.Vector;

import javax.xml.namespace.QName;

/**
 * This represents the generator for the KeyName KeyInfo type.
 * The current key locator and its parameters are used to generate a 
 * security system identifier for the key.
 * This is then used in a KeyName element.
 *
 */
public class KeyNameContentGenerator implements KeyInfoGeneratorComponent {

	/** class name */
	private static final String clsName = KeyNameContentGenerator.class.getName();

	// -------------------------------------------------------------------- //
	//     P U B L I C                                                      //
	// -------------------------------------------------------------------- //

	/**
	 * Default constructor.
	 */
	public KeyNameContentGenerator() {
	}

	/**
	 * Resolves the key through the configured locator and appends ds:KeyInfo/ds:KeyName to parent,
	 * then returns the key. The KeyName text is the token generator's value, or failing that the
	 * locator context's value.
	 */
	public WSSKey getKey(Elem parent, Context context) throws WSSException {
		// If the trace is entering.
		if (Logger.isEntryLogged()) {
			// Create a new StringBuffer.
			StringBuffer buffer = new StringBuffer("> getKey(");

			// Get the QName of the specified Elem, and append into the buffer.
			QName targetName = (parent == null) ? null : parent.qName;
			buffer.append("Elem parent[").append(targetName).append("],");

			// Append the Context into the buffer.
			buffer.append("Context context)");

			// Log the buffer as an entering message.
			Logger.log((byte) 3, clsName, buffer.toString());
		}

		// If the specified target is null, then throw WSSException.
		if (parent == null) {
			String errMsg = WSSMessages.getString("530", clsName + ".invoke()");
			// The context has not been read yet, so this exception carries only the message and no
			// error code from the constants.
			throw new WSSException(errMsg);
		}

		// Extract the KeyInfoContext from the specified context.
		KeyInfoContext kiCtx = (KeyInfoContext) context;
		WSSConstants constants = kiCtx.getFactory().getConstants();
		Elem secHdr = kiCtx.getSecurityHeader();

		// Extract the KeyInfoGeneratorConfig from the KeyInfoContext.
		KeyInfoGeneratorConfig kiGeneratorConfig = (KeyInfoGeneratorConfig) kiCtx.getConfiguration();

		// If the trace needs to be logged.
		if (Logger.isDebugLogged()) {
			// Log a message.
			Logger.log((byte) 4, clsName, "The configuraion: " + kiGeneratorConfig);
		}

		// Get the MessageContext from the KeyInfoContext.
		MessageContext jrMsgContext = kiCtx.getMessageContext();

		// Get the mode from the KeyInfoContext.
		byte mode = kiCtx.getMode();

		// Get the KeyInfo type from the configuration.
		String keyInfoType = kiGeneratorConfig.getKeyInfoType();

		// Check the KeyInfo type.
		int zKeyInfoType = WSSUtils.isKeyInfoType(keyInfoType);
		// Only KeyInfo type 1 is accepted. The generator tests for mode 2, where the consumer
		// tests for mode 3. Codes: 160 for mode 2 on the server, 161 for mode 2 on the client, 162
		// for another mode on the server, 163 for another mode on the client.
		if (zKeyInfoType != 1) {
			// Get the flag whether the mode matches or not.
			boolean zXBound = (mode == 2);

			// Get the flag whether the process is server or not.
			boolean zServer = jrMsgContext.isServer();

			String ibmCode = null;
			if (zXBound && zServer) {
				ibmCode = "160";
			} else if (zXBound) {
				ibmCode = "161";
			} else if (zServer) {
				ibmCode = "162";
			} else {
				ibmCode = "163";
			}
			String errMsg = WSSMessages.getString(ibmCode, new Object[] { clsName, "KEYNAME", keyInfoType });
			throw new WSSException(constants.ERROR_INVALID_SECURITY, errMsg);
		}

		// Get the TokenGeneratorConfig from the current KeyInfo generator.
		String tokenRef = null;
		String valueInMessage = null;
		// A token generator is optional. When one is configured, it must yield an instance, or the
		// call fails with message 164.
		TokenGeneratorConfig tGeneratorConfig = kiGeneratorConfig.getTokenGenerator();
		// If the config is specified, call the corresponding component.
		if (tGeneratorConfig != null) {
			// Get an instance of the TokenGeneratorComponent.
			TokenGeneratorComponent generator = tGeneratorConfig.getInstance();

			// If the returned value is null, then throw WSSException.
			if (generator == null) {
				String errMsg = WSSMessages.getString("164", clsName + ".getKey()");
				throw new WSSException(constants.ERROR_INVALID_SECURITY, errMsg);
			}

			// Create a TokenContext to call the TokenGeneratorComponent.
			TokenContext tCtx = new TokenContext(kiCtx, tGeneratorConfig, null,
					null, null,
					zKeyInfoType, kiGeneratorConfig.getKeyName());

			// Call generator.invoke()
			generator.invoke(secHdr, tCtx);
			// These are read only after invoke has run. Without a token generator, both stay null.
			tokenRef = tCtx.getTokenRef();
			valueInMessage = tCtx.getValueInMessage();
		}

		KeyLocator locator = kiGeneratorConfig.getKeyLocator();
		// tokenRef is the identifier passed to the locator. It is null when no token generator is
		// configured, while the configured key name is always passed.
		KeyLocatorContext klCtx = new KeyLocatorContext(kiCtx, zKeyInfoType, mode, tokenRef, kiGeneratorConfig.getKeyName(),
				null,
				null,
				null, tGeneratorConfig);

		// Get the reference for the KeyValue.
		WSSKey result = locator.getKey(klCtx);
		// Get the value information stored in the KeyLocatorContext
		// if the TokenContext gave none.
		if (valueInMessage == null) valueInMessage = klCtx.getValueInMessage();

		// Create your DS:KeyInfo element corresponding to the specified key.
		// Create a KeyInfo element.
		createKeyInfo(parent, valueInMessage, constants);

		// If the trace is exiting.
		if (Logger.isEntryLogged()) {
			// Create a new StringBuffer.
			StringBuffer buffer = new StringBuffer("< getKey(Elem, Context) returns WSSKey[");

			// Append a retuning instance into the buffer.
			buffer.append(result).append("]");

			// Log the buffer as an exiting message.
			Logger.log((byte) 3, clsName, buffer.toString());
		}

		return result;
	}

	// -------------------------------------------------------------------- //
	//     P R I V A T E                                                    //
	// -------------------------------------------------------------------- //

	private static void createKeyInfo(Elem parent, String keyName, WSSConstants constants) throws WSSException {
		// Appends a KeyInfo element with a single KeyName child to parent. keyName becomes the
		// KeyName text.
		if (Logger.isEntryLogged()) {
			StringBuffer logBuff = new StringBuffer("> createKeyInfo(");
			QName parentName = (parent == null) ? null : parent.qName;
			logBuff.append("Elem parent[").append(parentName).append("], ");
			logBuff.append("String keyName[").append(keyName).append("], ");
			logBuff.append("WSSConstants consts)");
			Logger.log((byte) 3, clsName, logBuff.toString());
		}

		// KeyInfo ::= ds:KeyInfo
		//               ds:KeyName

		Vector nsp = null;
		// This is the XML Signature namespace, used for both KeyInfo and KeyName.
		String dsNamespace = "http://www.w3.org/2000/09/xmldsig#";

		// Get the target Element.
		Elem target = parent;

		// Get the "ds" namespace.
		String kiPrefix = null;
		// An existing prefix bound to the XML Signature namespace in parent's scope is reused.
		// Otherwise a new prefix based on "d" is made, and it is declared on the new KeyInfo
		// element.
		if (target != null) {
			kiPrefix = NamespaceResolver.getPrefix(dsNamespace, target);
		}
		if (kiPrefix == null) {
			kiPrefix = WSSUtils.getNewPrefix(target, "d", dsNamespace);
			nsp = new Vector();
			nsp.addElement(new NSDecl(kiPrefix, dsNamespace));
		}

		// Create a ds:KeyInfo Element.
		QName qName = new QName(dsNamespace, "KeyInfo", kiPrefix);
		// nsp is null when an in-scope prefix was found, so no duplicate namespace declaration is
		// added.
		Elem keyInfo = new Elem(qName, target, nsp);
		target.addChild(keyInfo);

		// Create a ds:KeyName Element.
		qName = new QName(dsNamespace, "KeyName", kiPrefix);
		// KeyName passes no declarations because it inherits the prefix declared on or above
		// KeyInfo.
		Elem kname = new Elem(qName, keyInfo, null);
		keyInfo.addChild(kname);

		// Create Text for <ds:KeyName>
		kname.addChild(new Text(keyName, kname), true);

		if (Logger.isEntryLogged()) {
			StringBuffer logBuff = new StringBuffer("< createKeyInfo(Elem, String, Context)");
			Logger.log((byte) 3, clsName, logBuff.toString());
		}
	}

}
