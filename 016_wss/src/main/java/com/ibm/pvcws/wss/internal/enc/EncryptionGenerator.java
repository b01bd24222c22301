/*
 * Builds the XML Encryption parts of a WS-Security header. invoke takes the EncryptedKey path when
 * a non-empty key encryption algorithm is configured, otherwise the bare ReferenceList path, and
 * hands the detached result to SignatureGenerator.insertElement. createEncryptedKey wraps a
 * freshly generated data key with the key from the configured key info generator, then nests a
 * ReferenceList built with that data key. createReferenceList finds each configured message part
 * and lets createEncryptedData replace it in the envelope with an EncryptedData carrying an Id.
 * The stand-alone token vector is passed through all of these and is updated whenever an encrypted
 * element or its content held a token.
 */
package com.ibm.pvcws.wss.internal.enc;

import com.ibm.pvcws.jaxp.namespace.NSDecl;
import com.ibm.pvcws.jaxp.namespace.NamespaceResolver;
import com.ibm.pvcws.jaxp.util.Attribute;
import com.ibm.pvcws.jaxrpc.msg.Elem;
import com.ibm.pvcws.jaxrpc.msg.Envelope;
import com.ibm.pvcws.jaxrpc.msg.Text;
import com.ibm.pvcws.wss.internal.KeyInfoGeneratorComponent;
import com.ibm.pvcws.wss.internal.WSSConstants;
import com.ibm.pvcws.wss.internal.WSSException;
import com.ibm.pvcws.wss.internal.WSSGeneratorComponent;
import com.ibm.pvcws.wss.internal.config.AlgorithmConfig;
import com.ibm.pvcws.wss.internal.config.EncryptionGeneratorConfig;
import com.ibm.pvcws.wss.internal.config.KeyInfoGeneratorConfig;
import com.ibm.pvcws.wss.internal.config.ReferencePartConfig;
import com.ibm.pvcws.wss.internal.config.TokenGeneratorConfig;
import com.ibm.pvcws.wss.internal.context.Context;
import com.ibm.pvcws.wss.internal.context.EncryptionContext;
import com.ibm.pvcws.wss.internal.context.EncryptionHandlerContext;
import com.ibm.pvcws.wss.internal.context.KeyInfoContext;
import com.ibm.pvcws.wss.internal.dsig.SignatureGenerator;
import com.ibm.pvcws.wss.internal.resource.WSSMessages;
import com.ibm.pvcws.wss.internal.util.ConfidentialElementSelector;
import com.ibm.pvcws.wss.internal.util.Logger;
import com.ibm.pvcws.wss.internal.util.WSSFactory;
import com.ibm.pvcws.wss.internal.util.WSSKey;
import com.ibm.pvcws.wss.internal.util.WSSUtils;

import java.security.spec.AlgorithmParameterSpec;
import java.util.Vector;

import javax.xml.namespace.QName;

/**
 * This class generates encryption information (ReferenceList or EncryptedKey)
 * element. Its alias is overrided by its fully qualified Java class name.
 */
public class EncryptionGenerator
	implements WSSGeneratorComponent
{
	static String copyright() {
		return "\n\n(C) Copyright IBM Corp. 2003, 2005.\n\n";
	}

	//////////////////////////////////////////////////////////////////////////////////
	// Logging
	//////////////////////////////////////////////////////////////////////////////////
	/** logging classname */
	private static final String clsName = EncryptionGenerator.class.getName();

	//////////////////////////////////////////////////////////////////////////////////
	// Public methods
	//////////////////////////////////////////////////////////////////////////////////
	/** ALIAS of this component */
	public static final String ALIAS = EncryptionGenerator.class.getName();
	/** {@inheritDoc} */
	public String getAlias() { return ALIAS; }

	/**
	 * {@inheritDoc}
	 *
	 * Generates the encryption information according to
	 * the given configuration in the context.
	 * The result is appended as a new reference list or
	 * the encrypted key element in the given element.
	 */
	public void invoke(Elem parent, Context context) throws WSSException
	{
		// The trace is built only when entry logging is on, and a null parent is logged as null
		// rather than dereferenced.
		if (Logger.isEntryLogged()) {
			StringBuffer buf = new StringBuffer("> invoke(");
			QName tQName = (parent == null) ? null : parent.qName;
			buf.append("Elem parent[").append(tQName).append("], ");
			buf.append("Context context)");
			Logger.log((byte) 3, clsName, buf.toString());
		}

		// The null check comes after the trace so the rejected call is still recorded; every later
		// step appends to this parent.
		if (parent == null) {
			throw new WSSException(WSSMessages.getString("530",
				clsName + ".invoke()"));
		}

		// The context must be an EncryptionContext; any other type fails here with a
		// ClassCastException.
		EncryptionContext encContext = (EncryptionContext)context;
		WSSFactory factory = encContext.getFactory();
		WSSConstants consts = factory.getConstants();
		Envelope envelope = encContext.getSOAPEnvelope();
		// This vector is shared by every helper below; when an encrypted element or content held a
		// token, its entry is swapped for the new EncryptedData.
		Vector satokens = encContext.getStandAloneTokens();
		EncryptionGeneratorConfig config = (EncryptionGeneratorConfig)encContext.getConfiguration();

		if (Logger.isDebugLogged()) {
			Logger.log((byte) 4, clsName,
				"The configuraion: " + config);
		}

		// Null when no key encryption method is configured at all.
		String method = (
			( config.getKeyEncryptionMethod() == null) ?
			null : config.getKeyEncryptionMethod().getAlgorithm()
		);
		// An empty algorithm counts as no key encryption, so "" leads to the ReferenceList path
		// with a null data key, and each EncryptedData then takes its key from the key info
		// generator.
		boolean hasKeyEncryption = (method != null && method.length() > 0);
		Elem result =
			hasKeyEncryption ?
			createEncryptedKey(envelope, parent, config, satokens, factory, consts, encContext) :
			createReferenceList(envelope, parent, config, satokens, null, null, factory, consts, encContext);
		// Both helpers return their element detached from parent, so this call alone decides where
		// it lands.
		SignatureGenerator.insertElement(parent, result, satokens, consts);

		if (Logger.isEntryLogged()) {
			StringBuffer buf = new StringBuffer("< invoke(Elem, Context)");
			Logger.log((byte) 3, clsName, buf.toString());
		}
	}

	//////////////////////////////////////////////////////////////////////////////////
	// Private Functions
	//////////////////////////////////////////////////////////////////////////////////

	private static final String BASE_ID = "wss_encryption_id";

	/**
	 * creates the EncryptedKey element.
	 * @param evp
	 * @param parent
	 * @param config
	 * @param satokens
	 * @param factory
	 * @param consts
	 * @param encContext
	 * @return The created EncryptedKey element.
	 */
	private static Elem createEncryptedKey(
		Envelope evp, Elem parent,
		EncryptionGeneratorConfig config, Vector satokens,
		WSSFactory factory, WSSConstants consts,
		EncryptionContext encContext) throws WSSException
	{
		if (Logger.isEntryLogged()) {
			StringBuffer buf = new StringBuffer("> createEncryptedKey(");
			QName tQName = (evp == null) ?
				null : evp.qName;
			buf.append("Envelope envelope[").append(tQName).append("], ");
			tQName = (parent == null) ? null : parent.qName;
			buf.append("Elem parent[").append(tQName).append("], ");
			buf.append("EncryptionGeneratorConfig config, Vector satokens, ");
			buf.append("WSSFactory factory, WSSConstants consts, ");
			buf.append("EncryptionContext context)");
			Logger.log((byte) 3, clsName, buf.toString());
		}

		// Stays null when an xmlenc prefix is already in scope; only a newly made prefix is
		// declared on the EncryptedKey.
		Vector nsList = null;

		// create EncryptedKey element.
		String uri = "http://www.w3.org/2001/04/xmlenc#";
		// Reusing a prefix already bound to the xmlenc namespace above parent avoids declaring it
		// twice.
		String pEnc = NamespaceResolver.getPrefix(uri, parent);
		if (pEnc == null) {
			pEnc = WSSUtils.getNewPrefix(parent, "e", uri);
			nsList = new Vector();
			nsList.addElement(new NSDecl(pEnc, uri));
		}
		QName child = new QName(uri, WSSConstants.QNAME_ENC_KEY.getLocalPart(), pEnc);
		// no id is added to the EncryptedKey element.
		Elem elem = new Elem(child, parent, nsList);
		// Attached while its children are built and removed again before returning.
		parent.addChild(elem);
		// create EncryptionMethod element.
		child = new QName(uri, WSSConstants.QNAME_ENC_METHOD.getLocalPart(), pEnc);
		Elem encM = new Elem(child, elem, null);
		elem.addChild(encM);

		// Not null here, because invoke takes this path only when the algorithm string is
		// non-empty.
		AlgorithmConfig algConfig = config.getKeyEncryptionMethod();

		encM.addAttribute(new Attribute(
			WSSConstants.ATTR_ALGORITHM,
			algConfig.getAlgorithm()));

		// set the algorithm parameter spec
		EncryptionHandler eh = factory.getKeyEncryptionHandler(algConfig.getAlgorithm());
		// The same parameter spec is written under EncryptionMethod and later used to wrap the
		// data key, so the marshalled parameters match the ones actually used.
		EncryptionHandlerContext ehContext = new EncryptionHandlerContext(
					encContext, algConfig.getProperties());
		AlgorithmParameterSpec aps = eh.convertParameter(ehContext);
		eh.marshalParameter(encM, aps, ehContext);

		// invoke key info generator
		KeyInfoGeneratorConfig keyInfo = config.getEncryptionKeyInfo();
		// The EncryptedKey is given to the key info generator as parent, and the key it returns is
		// the one that wraps the data key.
		WSSKey ejbKey = invokeKIC(
			elem, keyInfo, new KeyInfoContext(encContext, keyInfo, (byte) 0));

		// get a reference to the data encryption handler in the factory and call generateKey() to create a key.
		EncryptionHandler dh = factory.getDataEncryptionHandler(config.getDataEncryptionMethod().getAlgorithm());
		// The data key comes from the data encryption handler, so it suits the data algorithm; one
		// key is made per invoke and shared by every EncryptedData under this EncryptedKey.
		WSSKey dataKey = dh.generateKey();
		byte[] aBArry = dataKey.getKey().getEncoded();
		// Only the fact of generation is logged, never the key bytes.
		if(Logger.isInfoLogged()) {
			StringBuffer logMessage = new StringBuffer("The key used for data encryption has been generated.");
			Logger.log((byte) 2, clsName, logMessage.toString());
		}
		// wrap the data encryption key with the key encryption key.
		byte[] encKey = eh.encrypt(ejbKey, aps, aBArry, 0, aBArry.length);

		// CipherData/CipherValue carry the wrapped data key as base64 text.
		child = new QName(uri, WSSConstants.QNAME_CIP_DATA.getLocalPart(), pEnc);
		Elem cipD = new Elem(child, elem, null);
		elem.addChild(cipD);

		child = new QName(uri, WSSConstants.QNAME_CIP_VALUE.getLocalPart(), pEnc);
		Elem cipV = new Elem(child, cipD, null);
		cipD.addChild(cipV);
		Text cText = new Text(WSSUtils.encode_base64(encKey), cipV);
		cipV.addChild(cText);

		// create ReferenceList element.
		Elem refList = createReferenceList(evp, elem, config, satokens, pEnc, dataKey, factory, consts, encContext);
		// createReferenceList detaches its result, so it is re-attached here as the last child,
		// after CipherData.
		elem.addChild(refList);

		// Detached so the caller's insertElement places the whole EncryptedKey.
		parent.delChild(elem);

		if (Logger.isEntryLogged()) {
			StringBuffer buf = new StringBuffer(
				"< createEncryptedKey(Envelope, Elem, ");
			buf.append("EncryptionGeneratorConfig, Vector, ");
			buf.append("WSSFactory, WSSConstants, EncryptionContext) ");
			buf.append("returns Elem[").append(elem).append("]");
			Logger.log((byte) 3, clsName, buf.toString());
		}

		return elem;
	}

	/**
	 * creates the ReferenceList element.
	 * @param evp
	 * @param parent
	 * @param config
	 * @param satokens
	 * @param pEnc
	 * @param dataKey
	 * @param factory
	 * @param consts
	 * @param encContext
	 * @return The created ReferenceList element.
	 *			The key from the key info generator is used if null == dataKey.
	 */
	private static Elem createReferenceList(
		Envelope evp, Elem parent,
		EncryptionGeneratorConfig config, Vector satokens, String pEnc,
		WSSKey dataKey, WSSFactory factory, WSSConstants consts,
		EncryptionContext encContext) throws WSSException
	{
		if (Logger.isEntryLogged()) {
			StringBuffer buf = new StringBuffer("> createReferenceList(");
			QName tQName = (evp == null) ?
				null : evp.qName;
			buf.append("Envelope envelope[").append(tQName).append("], ");
			tQName = (parent == null) ? null : parent.qName;
			buf.append("Elem parent[").append(tQName).append("], ");
			buf.append("EncryptionGeneratorConfig config, Vector satokens, ");
			buf.append("String pEnc[").append(pEnc).append("], ");
			buf.append("WSSKey key[").append(dataKey).append("], ");
			buf.append("WSSFactory factory, WSSConstants consts, ");
			buf.append("EncryptionContext context)");
			Logger.log((byte) 3, clsName, buf.toString());
		}

		Vector nsList = null;

		// create ReferenceList element.
		String uri = "http://www.w3.org/2001/04/xmlenc#";

		// A prefix passed in from createEncryptedKey is reused, since the list sits inside that
		// EncryptedKey; a null prefix is resolved from parent or newly declared on the list.
		if (pEnc == null) {
			pEnc = NamespaceResolver.getPrefix(uri, parent);
			if (pEnc == null) {
				pEnc = WSSUtils.getNewPrefix(parent, "e", uri);
				nsList = new Vector();
				nsList.addElement(new NSDecl(pEnc, uri));
			}
		}

		QName child = new QName(uri, WSSConstants.QNAME_REF_LIST.getLocalPart(), pEnc);
		Elem refList = new Elem(child, parent, nsList);
		parent.addChild(refList);

		// The master configuration's token generators are passed along so a part lookup can
		// resolve token-related parts.
		ReferencePartConfig refPartConfig = config.getReference();
		TokenGeneratorConfig[] tGenerators =
			config.getMaster().getTokenGenerators();
		ReferencePartConfig.PartConfig[] partConfigs = refPartConfig.getParts();
		// create EncryptedData element for each configured part.
		for (int i = 0; i < partConfigs.length; i++) {
			ReferencePartConfig.PartConfig ptConfig = partConfigs[i];
			// look up the message parts to be encrypted.
			Elem[] parts = SignatureGenerator.getMessagePart(
				evp, (byte)0,
				ptConfig.getDialect(), ptConfig.getKeyword(),
				ConfidentialElementSelector.ALIAS, tGenerators, factory, consts, encContext);

			// Every part is cast to EncElem below, so the selector given by
			// ConfidentialElementSelector.ALIAS must yield EncElem instances.
			int size = parts.length;

			if (Logger.isDebugLogged()) {
				Logger.log((byte) 4, clsName, size + " parts found.");
			}

			// One DataReference per encrypted part, in lookup order across all configs; two
			// configs finding 1 and 2 parts give 3 DataReferences, each with URI "#" plus the
			// EncryptedData Id.
			for (int x = 0; x < size; x++) {
				String elemUri = createEncryptedData(
					(EncElem)parts[x], config, satokens, dataKey, factory, consts, encContext);
				child = new QName(uri, WSSConstants.QNAME_DATA_REF.getLocalPart(), pEnc);
				Elem dataRef = new Elem(child, refList, null);
				refList.addChild(dataRef);
				dataRef.addAttribute(new Attribute(WSSConstants.ATTR_URI, elemUri));
			}
		}

		// Detached so the caller decides placement: invoke via insertElement, or
		// createEncryptedKey by re-adding it.
		parent.delChild(refList);

		if (Logger.isEntryLogged()) {
			StringBuffer buf = new StringBuffer(
				"< createReferenceList(Envelope, Elem, ");
			buf.append("EncryptionGeneratorConfig, Vector, String, ");
			buf.append("WSSKey, WSSFactory, WSSConstants, ");
			buf.append("EncryptionContext) ");
			buf.append("returns Elem[").append(refList).append("]");
			Logger.log((byte) 3, clsName, buf.toString());
		}

		return refList;
	}

	/**
	 * Creates an EncryptedData element which contains the resulting
	 * cipher data from the given element or content.
	 * @param part
	 * @param config
	 * @param satokens
	 * @param dataKey
	 * @param factory
	 * @param consts
	 * @param encContext
	 * @return Returns the URI value of the created EncryptedData element.
	 *			The key from the key info generator is used if null == dataKey.
	 */
	private static String createEncryptedData(
		EncElem part, EncryptionGeneratorConfig config,
		Vector satokens, WSSKey dataKey, WSSFactory factory, WSSConstants consts,
		EncryptionContext encContext) throws WSSException
	{
		if (Logger.isEntryLogged()) {
			StringBuffer buf = new StringBuffer("> createEncryptedData(");
			QName tQName = (part == null) ? null : part.qName;
			buf.append("EncElem part[").append(tQName).append("], ");
			buf.append("EncryptionGeneratorConfig config, Vector satokens, ");
			buf.append("WSSKey key[").append(dataKey).append("], ");
			buf.append("WSSFactory factory, WSSConstants consts, ");
			buf.append("EncryptionContext context)");
			Logger.log((byte) 3, clsName, buf.toString());
		}

		boolean content = part._type;
		// In content mode the EncryptedData goes inside the element itself; in element mode it
		// goes into the element's parent, taking the element's place.
		Elem parent = (content ? part._elem : part._elem.parent);

		Vector nsList = null;


		// create EncryptedData element.
		String uri = "http://www.w3.org/2001/04/xmlenc#";
		// The prefix is resolved against the element that will hold the EncryptedData, so a
		// missing declaration lands on the EncryptedData.
		String pEnc = NamespaceResolver.getPrefix(uri, parent);
		if (pEnc == null) {
			pEnc = WSSUtils.getNewPrefix(parent, "e", uri);
			nsList = new Vector();
			nsList.addElement(new NSDecl(pEnc, uri));
		}

		QName child = new QName(uri, WSSConstants.QNAME_ENC_DATA.getLocalPart(), pEnc);
		// Linked to its parent but not added yet; it is inserted only after the cipher data is in
		// place.
		Elem elem = new Elem(child, parent, nsList);
		// The Id is stored on the part as well, and "#" plus the Id is both the DataReference URI
		// and the return value.
		part._uri = addId(elem, consts);
		String sUri = "#" + part._uri;

		// add Type attribute.
		if (content) {
			// The Type attribute tells a receiver whether the decrypted bytes are child content or
			// a whole element.
			elem.addAttribute(new Attribute(
				WSSConstants.ATTR_TYPE,
				"http://www.w3.org/2001/04/xmlenc#Content"));
		} else {
			elem.addAttribute(new Attribute(
				WSSConstants.ATTR_TYPE,
				"http://www.w3.org/2001/04/xmlenc#Element"));
		}

		// create EncryptionMethod element.
		child = new QName(uri, WSSConstants.QNAME_ENC_METHOD.getLocalPart(), pEnc);
		Elem encM = new Elem(child, elem, null);
		elem.addChild(encM);

		AlgorithmConfig algConfig = config.getDataEncryptionMethod();

		encM.addAttribute(new Attribute(
			WSSConstants.ATTR_ALGORITHM,
			algConfig.getAlgorithm()));

		// set the algorithm parameter spec
		EncryptionHandler eh = factory.getDataEncryptionHandler(algConfig.getAlgorithm());
		EncryptionHandlerContext ehContext = new EncryptionHandlerContext(
					encContext, algConfig.getProperties());
		AlgorithmParameterSpec aps = eh.convertParameter(ehContext);
		eh.marshalParameter(encM, aps, ehContext);

		// A null key means the ReferenceList-only path. Here the key info generator writes under
		// this EncryptedData and supplies the key. On the EncryptedKey path the shared data key is
		// used and no per-data key info is added.
		if (dataKey == null) {
			// invoke key info generator
			KeyInfoGeneratorConfig keyInfo = config.getEncryptionKeyInfo();
			dataKey = invokeKIC(
				elem, keyInfo, new KeyInfoContext(encContext, keyInfo, (byte) 0));
		}

		// serialize the element or its content.
		byte encData[] = (byte[])null;
		try {
			String bufString;
			// In content mode the children's XML is concatenated in order; an element with no
			// children yields "", so zero bytes get encrypted.
			if (content) {
				StringBuffer buf = new StringBuffer();
				int size = part._elem.getNbrChildren();

				if (size > 0) {
					for (int i=0; i < size; i++) {
						buf.append(part._elem.getChild(i).toXMLString(false, false));
					}
				}

				bufString = buf.toString();
			} else {
				bufString = part._elem.toXMLString(false, false);
			}

			if (Logger.isInfoLogged()) {
				StringBuffer logMessage = new StringBuffer("The element ");
				logMessage.append("to be encrypted (uri=\"").append(part._uri);
				logMessage.append("\"): ").append(bufString);
				Logger.log((byte) 2, clsName, logMessage.toString());
			}
			// The plaintext handed to the cipher is the UTF-8 encoding of the serialized XML.
			encData = bufString.getBytes("utf-8");

		} catch (Exception e) {
			// Any failure while serializing or encoding becomes a WSSException with the
			// invalid-security code, naming the part and the intended URI.
			QName tQName = (part == null) ?
				null : part.qName;
			String msg = WSSMessages.getString("215",
				new Object[] {tQName, sUri});
			throw new WSSException(consts.ERROR_INVALID_SECURITY, msg, e);
		}

		// encrypt the copied element/content with the key.
		byte cipData[] = eh.encrypt(dataKey, aps, encData, 0, encData.length);

		// CipherValue holds the ciphertext as base64 text.
		child = new QName(uri, WSSConstants.QNAME_CIP_DATA.getLocalPart(), pEnc);
		Elem cipD = new Elem(child, elem, null);
		elem.addChild(cipD);

		child = new QName(uri, WSSConstants.QNAME_CIP_VALUE.getLocalPart(), pEnc);
		Elem cipV = new Elem(child, cipD, null);
		cipD.addChild(cipV);
		Text cText = new Text(WSSUtils.encode_base64(cipData), cipV);
		cipV.addChild(cText);

		// In element mode the part is found among the parent's children by equals, and the
		// EncryptedData takes the same index. If no child matches, the tree is left unchanged.
		if(!content) {
			int size = parent.getNbrChildren();

			for (int i = 0; i < size; i++) {
				Elem child2 = parent.getChild(i);
				if ((part._elem).equals(child2)) {
					// removeElement is true only when the element was a stand-alone token; the
					// EncryptedData is then appended, so it moves to the end of the vector.
					if (satokens.removeElement(part._elem)) {
						satokens.addElement(elem);
					}
					parent.delChild(part._elem);
					parent.insertChildAt(elem, i);
					break;
				}
			}

		} else {
			// Each child that is a stand-alone token is swapped for the EncryptedData in the
			// vector; two token children add the EncryptedData twice.
			if(satokens != null && !satokens.isEmpty()) 	{
				int size = parent.children.size();
				for (int i = 0; i < size; i++) {
					if (satokens.removeElement(parent.children.get(i))) {
						satokens.addElement(elem);
					}
				}
			}
			// All original children are dropped, leaving the EncryptedData as the only child.
			parent.children.removeAllElements();
			parent.addChild(elem);
		}

		if (Logger.isEntryLogged()) {
			StringBuffer buf = new StringBuffer(
				"< createEncryptedData(EncElem, ");
			buf.append("EncryptionGeneratorConfig, Vector, String, ");
			buf.append("WSSKey, WSSFactory, WSSConstants, EncryptionContext) ");
			buf.append("returns String[").append(sUri).append("]");
			Logger.log((byte) 3, clsName, buf.toString());
		}

		return sUri;
	}

	/**
	 * Gets an Id from the element and
	 * adds an Id attribute if needed.
	 * @param parent
	 * @param consts
	 * @return The found or created Id value for the given element.
	 */
	private static String addId(Elem parent, WSSConstants consts)
	{
		if (Logger.isEntryLogged()) {
			StringBuffer buf = new StringBuffer("> addId(");
			QName tQName = (parent == null) ? null : parent.qName;
			buf.append("Elem elem[").append(tQName).append("], ");
			buf.append("WSSConstants consts)");
			Logger.log((byte) 3, clsName, buf.toString());
		}

		// An existing Id on the element is reused; only a null or empty result gets a fresh unique
		// value built from BASE_ID, added as an Id attribute.
		String value = WSSUtils.getId(parent, consts, false);

		if (value == null || value.length() == 0) {
			value = WSSUtils.makeUniqueId(BASE_ID);
			parent.addAttribute(new Attribute(
				WSSConstants.ATTR_ID, value));
		}

		if (Logger.isEntryLogged()) {
			StringBuffer buf = new StringBuffer("< addId(Elem, ");
			buf.append("WSSConstants) ");
			buf.append("returns String[").append(value).append("]");
			Logger.log((byte) 3, clsName, buf.toString());
		}

		return value;
	}

	/**
	 * Invokes a KeyInfoGeneratorComponent with the given
	 * KeyInfoGeneratorConfig and KeyInfoContext
	 * and returns the key it provides.
	 * @param parent
	 * @param config
	 * @param context
	 * @return The generated WSSKey.
	 */
	private static WSSKey invokeKIC(Elem parent, KeyInfoGeneratorConfig config,
		KeyInfoContext context) throws WSSException
	{
		if (Logger.isEntryLogged()) {
			StringBuffer buf = new StringBuffer("> invokeKIC(");
			QName tQName = (parent == null) ? null : parent.qName;
			buf.append("Elem parent[").append(tQName).append("],");
			buf.append("KeyInfoGeneratorConfig config, KeyInfoContext context)");
			Logger.log((byte) 3, clsName, buf.toString());
		}

		// A config whose generator instance cannot be obtained fails with a WSSException naming
		// the configured class name.
		KeyInfoGeneratorComponent kic = config.getInstance();
		if(kic == null) {
			String msg = WSSMessages.getString("513",
				new Object[] { config.getClassname(), clsName+".invokeKIC" });
			throw new WSSException(msg);
		}

		// The component gets the element its key info belongs under, and its returned key is
		// passed on unchanged.
		WSSKey key = kic.getKey(parent,context);

		if (Logger.isEntryLogged()) {
			StringBuffer buf = new StringBuffer("< invokeKIC(Elem, KeyInfoGeneratorConfig, ");
			buf.append("KeyInfoContext) ");
			buf.append("returns WSSKey[").append(key).append("])");
			Logger.log((byte) 3, clsName, buf.toString());
		}

		return key;
	}
}
