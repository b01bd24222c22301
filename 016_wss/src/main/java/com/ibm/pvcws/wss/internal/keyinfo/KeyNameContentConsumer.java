package com.ibm.pvcws.wss.internal.keyinfo;

import com.ibm.pvcws.jaxrpc.msg.Elem;
import com.ibm.pvcws.jaxrpc.msg.MessageContext;
import com.ibm.pvcws.wss.internal.KeyInfoConsumerComponent;
import com.ibm.pvcws.wss.internal.KeyLocator;
import com.ibm.pvcws.wss.internal.ObjectPool;
import com.ibm.pvcws.wss.internal.WSSConstants;
import com.ibm.pvcws.wss.internal.WSSException;
import com.ibm.pvcws.wss.internal.config.KeyInfoConsumerConfig;
import com.ibm.pvcws.wss.internal.config.TokenConsumerConfig;
import com.ibm.pvcws.wss.internal.context.Context;
import com.ibm.pvcws.wss.internal.context.KeyInfoContext;
import com.ibm.pvcws.wss.internal.context.KeyLocatorContext;
import com.ibm.pvcws.wss.internal.context.TokenContext;
import com.ibm.pvcws.wss.internal.resource.WSSMessages;
import com.ibm.pvcws.wss.internal.util.Logger;
import com.ibm.pvcws.wss.internal.util.WSSKey;
import com.ibm.pvcws.wss.internal.util.WSSUtils;
import com.ibm.pvcws.wss.internal.util.X509Data;

import java.util.Enumeration;

import javax.xml.namespace.QName;

/**
 * This represents the consumer for the KeyName KeyInfo type.
 * It reads the key name from the ds:KeyName element and
 * calls the key locator configured.
 *
 */
public class KeyNameContentConsumer implements KeyInfoConsumerComponent {

	/** class name */
	private static final String clsName = KeyNameContentConsumer.class.getName();

	// -------------------------------------------------------------------- //
	//     P U B L I C                                                      //
	// -------------------------------------------------------------------- //

	/**
	 * Default constructor.
	 */
	public KeyNameContentConsumer() {
	}

	/**
	 * Resolves the key named by the single ds:KeyName child of elem through the configured key
	 * locator. Throws WSSException when elem is null, when the configured KeyInfo type is not the
	 * one this class handles, or when elem has no KeyName child or more than one.
	 */
	public WSSKey getKey(Elem elem, Context context) throws WSSException {
		// If the trace is entering.
		if (Logger.isEntryLogged()) {
			// Create a new StringBuffer.
			StringBuffer buffer = new StringBuffer("> getKey(");

			// Get QName of the specified Elem, and append into the buffer.
			QName targetName = (elem == null) ? null : elem.qName;
			buffer.append("Elem target[").append(targetName).append("],");

			// Append the Context into the buffer.
			buffer.append("Context context)");

			// Log the buffer as an entering message.
			Logger.log((byte) 3, clsName, buffer.toString());
		}

		// Extract the WSSConstants from the specified context.
		KeyInfoContext kiCtx = (KeyInfoContext) context;
		// The context is cast and dereferenced before elem is checked, so a null or wrong-typed
		// context fails with a runtime exception rather than a WSSException.
		WSSConstants constants = kiCtx.getFactory().getConstants();

		// If the specified target is null, then throw WSSException.
		if (elem == null) {
			String errMsg = WSSMessages.getString("504", clsName + ".invoke");
			throw new WSSException(constants.ERROR_INVALID_SECURITY, errMsg);
		}

		// Get the KeyInfoConsumerConfig object from the KeyInfoContext.
		KeyInfoConsumerConfig kiConsumerConfig = (KeyInfoConsumerConfig) kiCtx.getConfiguration();

		// If the trace needs to be logged.
		if (Logger.isDebugLogged()) {
			// Log a message.
			Logger.log((byte) 4, clsName, "The configuraion: " + kiConsumerConfig);
		}

		// Get the MessageContext from the KeyInfoContext.
		MessageContext jrMsgContext = kiCtx.getMessageContext();

		// Get the cache from the KeyInfoContext.
		ObjectPool objectPool = kiCtx.getObjectPool();

		// Get the mode from the KeyInfoContext.
		byte mode = kiCtx.getMode();

		// Create a KeyInfoResult object
		// which is a wrapper for the result information of the KeyInfo process.
		KeyInfoResult infoResult = new KeyInfoResult(kiConsumerConfig);

		// Add the infoResult to the cache.
		objectPool.add(infoResult);

		// Get the KeyInfo type from the configuration.
		String keyInfoType = kiConsumerConfig.getKeyInfoType();

		// Check the KeyInfo type.
		int zKeyInfoType = WSSUtils.isKeyInfoType(keyInfoType);
		// Only KeyInfo type 1 is accepted. The message code depends on the mode and the server
		// flag: 150 when mode is 3 on the server, 151 when mode is 3 on the client, 152 for
		// another mode on the server, 153 for another mode on the client.
		if (zKeyInfoType != 1) {
			// Get the flag whether the mode matches or not.
			boolean zXBound = (mode == 3);

			// Get the flag whether the process is server or not.
			boolean zServer = jrMsgContext.isServer();

			String ibmCode = null;
			if (zXBound && zServer) {
				ibmCode = "150";
			} else if (zXBound) {
				ibmCode = "151";
			} else if (zServer) {
				ibmCode = "152";
			} else {
				ibmCode = "153";
			}
			String errMsg = WSSMessages.getString(ibmCode, new Object[] { clsName, "KEYNAME", keyInfoType });
			throw new WSSException(constants.ERROR_INVALID_SECURITY, errMsg);
		}

		// Get the KeyName from the KeyInfo element.
		Elem kname = procKeyInfo(elem, constants);
		String keyName = getKeyName(kname);
		// The pool id is the normalized key name, so it is the encoded DN form whenever
		// encodeDName accepts the text.
		infoResult.setPoolId(keyName);

		KeyLocator locator = kiConsumerConfig.getKeyLocator();
		TokenConsumerConfig tConsumerConfig = kiConsumerConfig.getTokenConsumer();

		// The same key name is passed in both the identifier and the name positions.
		KeyLocatorContext klCtx = new KeyLocatorContext(kiCtx, zKeyInfoType, mode, keyName, keyName,
				null, null, null, tConsumerConfig);

		// The token consumer, when configured, runs before the locator is asked for the key. It is
		// given the same KeyLocatorContext and a null element.
		if (tConsumerConfig != null) {
			TokenContext tCtx = new TokenContext(kiCtx, tConsumerConfig, locator, klCtx, keyName, zKeyInfoType,
					null
			);
			tConsumerConfig.getInstance().invoke(null, tCtx);
		}

		// Get the reference for the KeyValue.
		WSSKey result = locator.getKey(klCtx);
		// Removes the entry keyed by the locator's class from the context properties after the
		// lookup, so that entry is not left in the context.
		klCtx.getProperties().remove(locator.getClass());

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

	private static Elem procKeyInfo(Elem target, WSSConstants constants) throws WSSException {
		if (Logger.isEntryLogged()) {
			StringBuffer logBuff = new StringBuffer("> procKeyInfo(");
			QName targetName = (target == null) ? null : target.qName;
			logBuff.append("Elem target[").append(targetName).append("],");
			logBuff.append("WSSConstants consts)");
			Logger.log((byte) 3, clsName, logBuff.toString());
		}

		// KeyInfo ::= ds:KeyInfo
		//               ds:KeyName

		// The <ds:KeyInfo> element must have only one <ds:KeyName>
		// child element.
		Elem result = null;

		// Children with a null QName are skipped. Children other than KeyName are only logged. A
		// second KeyName fails with message 002.
		Enumeration myChildren = target.getChildren();
		while (myChildren.hasMoreElements()) {
			Elem elem = (Elem) myChildren.nextElement();
			QName name = elem.qName;
			if (name == null) {
				continue;
			}

			// If the name is KeyName
			if (WSSConstants.QNAME_KEY_NAME.equals(name)) {
				if (result != null) {
					Object[] subst = new Object[] { target.qName.getLocalPart(), name.getLocalPart(),
							clsName + ".procKeyInfo()" };
					String errMsg = WSSMessages.getString("002", subst);
					throw new WSSException(constants.ERROR_INVALID_SECURITY, errMsg);
				}

				result = elem;
				continue;
			}

			if (Logger.isDebugLogged()) {
				StringBuffer logBuff = new StringBuffer("There is an unknown element \"").append(name);
				logBuff.append("\" in the \"").append(target.qName).append("\" element.");
				Logger.log((byte) 4, clsName, logBuff.toString());
			}
		}

		// A KeyInfo element with no KeyName child fails with message 003.
		if (result == null) {
			Object[] subst = new Object[] { target.qName.getLocalPart(), WSSConstants.QNAME_KEY_NAME.getLocalPart(),
					clsName + ".procKeyInfo()" };
			String errMsg = WSSMessages.getString("003", subst);
			throw new WSSException(constants.ERROR_INVALID_SECURITY, errMsg);
		}

		if (Logger.isEntryLogged()) {
			QName resultName = (result == null) ? null : result.qName;
			StringBuffer logBuff = new StringBuffer("< procKeyInfo(Elem, WSSConstants) returns Elem[");
			logBuff.append(resultName).append("]");
			Logger.log((byte) 3, clsName, logBuff.toString());
		}

		return result;
	}

	/**
	 * Returns the trimmed text of the KeyName element. When encodeDName returns a non-null value,
	 * that encoded distinguished-name form replaces the trimmed text.
	 */
	private static String getKeyName(Elem target) throws WSSException {
		if (Logger.isEntryLogged()) {
			StringBuffer logBuff = new StringBuffer("> getKeyName(");
			QName targetName = (target == null) ? null : target.qName;
			logBuff.append("Elem target[").append(targetName).append("])");
			Logger.log((byte) 3, clsName, logBuff.toString());
		}

		// Get the text information of the target element.
		String keyName = WSSUtils.getTextValue(target);
		keyName = WSSUtils.trim(keyName);
		String encodedDName = X509Data.encodeDName(keyName);
		if (encodedDName != null) keyName = encodedDName;

		if (Logger.isEntryLogged()) {
			StringBuffer logBuff = new StringBuffer("< getKeyName(Elem) returns String[");
			logBuff.append(keyName).append("]");
			Logger.log((byte) 3, clsName, logBuff.toString());
		}

		return keyName;
	}

}
