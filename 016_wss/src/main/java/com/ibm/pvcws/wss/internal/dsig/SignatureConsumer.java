package com.ibm.pvcws.wss.internal.dsig;

import com.ibm.pvcws.jaxp.util.Attribute;
import com.ibm.pvcws.jaxrpc.msg.Elem;
import com.ibm.pvcws.jaxrpc.msg.Envelope;
import com.ibm.pvcws.wss.internal.ObjectPool;
import com.ibm.pvcws.wss.internal.Result;
import com.ibm.pvcws.wss.internal.Token;
import com.ibm.pvcws.wss.internal.WSSConstants;
import com.ibm.pvcws.wss.internal.WSSConsumerComponent;
import com.ibm.pvcws.wss.internal.WSSException;
import com.ibm.pvcws.wss.internal.config.KeyInfoConsumerConfig;
import com.ibm.pvcws.wss.internal.config.SignatureConsumerConfig;
import com.ibm.pvcws.wss.internal.config.TokenConsumerConfig;
import com.ibm.pvcws.wss.internal.context.Context;
import com.ibm.pvcws.wss.internal.context.DigestHandlerContext;
import com.ibm.pvcws.wss.internal.context.KeyInfoContext;
import com.ibm.pvcws.wss.internal.context.SignatureContext;
import com.ibm.pvcws.wss.internal.context.SignatureHandlerContext;
import com.ibm.pvcws.wss.internal.context.TransformHandlerContext;
import com.ibm.pvcws.wss.internal.core.WSSConsumer;
import com.ibm.pvcws.wss.internal.keyinfo.KeyInfoResult;
import com.ibm.pvcws.wss.internal.resource.WSSMessages;
import com.ibm.pvcws.wss.internal.util.Logger;
import com.ibm.pvcws.wss.internal.util.WSSFactory;
import com.ibm.pvcws.wss.internal.util.WSSKey;
import com.ibm.pvcws.wss.internal.util.WSSUtils;

import java.security.spec.AlgorithmParameterSpec;
import java.util.Enumeration;
import java.util.Vector;

import javax.xml.namespace.QName;

/**
 * Consumer component that verifies a <code>ds:Signature</code> element and
 * memorizes the verification result in the <code>ObjectPool</code>.
 */
 
public class SignatureConsumer implements WSSConsumerComponent{

	/** Class name, to be used in logs. */
	private static final String clsName = SignatureConsumer.class.getName();

	/** Name of this component. */
	public static final String ALIAS = clsName;

	/** Copyright statement. */
	static String copyright(){
		return "\n\n(C) Copyright Example Corp. 2003, 2005.\n\n";
	}

	/**
	 * Returns the name of this consumer component.
	 */
	public String getAlias(){
		return ALIAS;
	}

	/**
	 * Verifies the signature of the given <code>ds:Signature</code> element, and then
	 * adds the corresponding <code>VerificationResult</code> to the <code>ObjectPool</code>.
	 *
	 * @param target the target <code>ds:Signature</code> element.
	 * @param context the context for the signature processing.
	 * @throws WSSException if <code>null</code> is given, if the given
	 *			element is not supported, or if the given element is not valid
	 *			or any information is not found.
	 */
	public void invoke(Elem target, Context context) throws WSSException{
		if(Logger.isEntryLogged())
			Logger.log((byte) 3, clsName,  "> invoke("
				+ "Elem target[" + (target == null ? null : target.qName) + "],"
				+ "Context context)");

		// The cast runs before the null check on target because the factory and its constants are
		// needed to build the exception; any other Context type fails here with a
		// ClassCastException.
		SignatureContext sigCtx = (SignatureContext)context;
		WSSFactory factory = sigCtx.getFactory();
		WSSConstants consts = factory.getConstants();

		//null check
		if(target == null){
			String msg = WSSMessages.getString("504", clsName + ".invoke()");
			throw new WSSException(consts.ERROR_FAILED_CHECK, msg);
		}

		SignatureConsumerConfig config = (SignatureConsumerConfig)sigCtx.getConfiguration();
		if(Logger.isDebugLogged())
			Logger.log((byte) 4, clsName, "The configuraion: " + config);
		sigCtx.getMessageContext();
		ObjectPool pool = sigCtx.getObjectPool();

		Envelope env = sigCtx.getSOAPEnvelope();

		QName qname = null;
		VerificationResult result = null;
		byte[] signatureV = (byte[])null;
		//extracting elements in the Signature element
		if(!WSSConstants.QNAME_SIGNATURE.equals(target.qName)){
			String msg = WSSMessages.getString("510", new Object[]{target.qName, clsName + ".invoke()"});
			throw new WSSException(consts.ERROR_FAILED_CHECK, msg);
		}

		// An element with no children is reported as missing its ds:SignedInfo, the one child that
		// is required here.
		int size = target.getNbrChildren(true);
		if(size == 0){
			String msg = WSSMessages.getString("003", new Object[]{target.qName.getLocalPart(), WSSConstants.QNAME_SIGNED_INFO.getLocalPart(), clsName + ".invoke()"});
			throw new WSSException(consts.ERROR_FAILED_CHECK, msg);
		}

		WSSKey key = null;
		Enumeration children = target.getChildren();
		// Children whose qName is null are skipped. SignedInfo, SignatureValue and KeyInfo may
		// each appear at most once, and a repeat throws. Unknown children are only logged, so they
		// never cause a failure.
		while(children.hasMoreElements()){
			Elem item = (Elem)children.nextElement();
			if((qname = item.qName) == null)
				continue;

			if(WSSConstants.QNAME_SIGNED_INFO.equals(qname)){
				if(result != null){
					String msg = WSSMessages.getString("002", new Object[]{target.qName.getLocalPart(), qname.getLocalPart(), clsName + ".invoke()"});
					throw new WSSException(consts.ERROR_FAILED_CHECK, msg);
				}
				// The algorithms in SignedInfo are checked against the configuration while
				// parsing, so an unexpected algorithm is rejected before any digest or signature
				// work is done.
				result = checkSignedInfo(env, item, config, factory, consts);

			} else if(WSSConstants.QNAME_SIG_VALUE.equals(qname)){
				if(signatureV != null){
					String msg = WSSMessages.getString("002", new Object[]{target.qName.getLocalPart(), qname.getLocalPart(), clsName + ".invoke()"});
					throw new WSSException(consts.ERROR_FAILED_CHECK, msg);
				}
				// Whitespace is removed before decoding because the base64 text of the element may
				// be wrapped across lines.
				signatureV = WSSUtils.decode_base64(WSSUtils.eraseSpaces(WSSUtils.getTextValue(item)));

			} else if(WSSConstants.QNAME_KEY_INFO.equals(qname)){
				if(key != null){
					String msg = WSSMessages.getString("002", new Object[]{target.qName.getLocalPart(), qname.getLocalPart(), clsName + ".invoke()"});
					throw new WSSException(consts.ERROR_FAILED_CHECK, msg);
				}
				KeyInfoConsumerConfig ksc = config.getSigningKeyInfo();
				// The signing key is resolved through the KeyInfo consumer configured for signing,
				// and that consumer also records its result in the pool. getToken later reads that
				// pooled result back.
				key = WSSConsumer.invokeKIC(item, ksc, pool, new KeyInfoContext(sigCtx, ksc, (byte) 3));

			} else {

				if(Logger.isDebugLogged()){
					StringBuffer sb = new StringBuffer("There is an unknown element \"").append(qname);
					sb.append("\" in the \"").append(target.qName).append("\" element.");
					Logger.log((byte) 4, clsName, sb.toString());
				}
			}
		}

		//the ds:SignedInfo element is mandatory
		if(result == null){
			String msg = WSSMessages.getString("003", new Object[]{WSSConstants.QNAME_SIGNATURE.getLocalPart(), WSSConstants.QNAME_SIGNED_INFO.getLocalPart(), clsName + ".invoke()"});
			throw new WSSException(consts.ERROR_FAILED_CHECK, msg);
		}

		//adding more info needed for the processing
		result._sigV= signatureV;
		result._sigKey= key;

		//verifying the signature
		verify(result, factory, consts, sigCtx);
		//set the result
		setVerificationResult(result, config, consts, pool);

		if(Logger.isEntryLogged())
			Logger.log((byte) 3, clsName,  "< invoke(Elem, Context)");
	}

	/**
	 * Returns the result of checking refernces in the <code>ds:SignedInfo</code> element.
	 *
	 * @param env the SOAP enveolope which may contain the target element.
	 * @param target the target <code>ds:SignedInfo</code> element.
	 * @param config the configuration object.
	 * @param factory the factory object.
	 * @param consts the WSS specific constants.
	 * @return the <code>VerificationResult</code> object containing all information
	 *		extracted from the given element.
	 * @throws WSSException if the given element is not valid or not supported, or
	 *		if any required information is not found.
	 */
	private static VerificationResult checkSignedInfo(Envelope env, Elem target, SignatureConsumerConfig config, WSSFactory factory, WSSConstants consts)throws WSSException{
		if(Logger.isEntryLogged())
			Logger.log((byte) 3, clsName,"> checkSignedInfo("
				+ "Envelope envelope[" + env + "],"
				+ "Elem target[" + (target == null ? null : target.qName) + "],"
				+ "SignatureConsumerConfig config, WSSFactory factory, WSSConstants consts)");

		VerificationResult result = new VerificationResult(config);
		result._object = target;
		Vector list = new Vector();
		//extracting elements in the SignedInfo element
		QName qname = null;
		Enumeration children = target.getChildren();
		while(children.hasMoreElements()){
			Elem item = (Elem)children.nextElement();
			if((qname = item.qName) == null)
				continue;

			if(WSSConstants.QNAME_C14N_METHOD.equals(qname)){
				if(result._algoCM != null){
					String msg = WSSMessages.getString("002", new Object[]{target.qName.getLocalPart(), qname.getLocalPart(), clsName + ".checkSignedInfo()"});
					throw new WSSException(consts.ERROR_FAILED_CHECK, msg);
				}
				//attribute
				Attribute attr = item.getAttribute(WSSConstants.ATTR_ALGORITHM);
				if(attr == null){
					String msg = WSSMessages.getString("000", new Object[]{item.qName.getLocalPart(), WSSConstants.ATTR_ALGORITHM,clsName + ".checkSignedInfo()"});
					throw new WSSException(consts.ERROR_FAILED_CHECK, msg);
				}
				String algo = WSSUtils.trim(attr.value);
				// The comparison uses String.equals on the trimmed value, so it is case-sensitive.
				// The algorithm must both equal the configured one and be allowed by the factory,
				// and failing either test throws.
				if(config.getCanonicalizationMethod().getAlgorithm().equals(algo) && factory.allowCanonicalization(algo)){
					result._algoCM = algo;
				} else {
					String msg = WSSMessages.getString("210", algo);
					throw new WSSException(consts.ERROR_FAILED_CHECK, msg);
				}
				//parameter
				if(item.getNbrChildren(true)> 0)
					result._paramCM = item;

			} else if(WSSConstants.QNAME_SIG_METHOD.equals(qname)){
				if(result._algoSM != null){
					String msg = WSSMessages.getString("002", new Object[]{target.qName.getLocalPart(), qname.getLocalPart(), clsName + ".checkSignedInfo()"});
					throw new WSSException(consts.ERROR_FAILED_CHECK, msg);
				}
				//attribute
				Attribute attr = item.getAttribute(WSSConstants.ATTR_ALGORITHM);
				if(attr == null){
					String msg = WSSMessages.getString("000", new Object[]{qname.getLocalPart(), WSSConstants.ATTR_ALGORITHM,clsName + ".checkSignedInfo()"});
					throw new WSSException(consts.ERROR_FAILED_CHECK, msg);
				}
				String algo = WSSUtils.trim(attr.value);
				if(config.getSignatureMethod().getAlgorithm().equals(algo) && factory.allowSignature(algo)){
					result._algoSM = algo;
				} else {
					String msg = WSSMessages.getString("211", algo);
					throw new WSSException(consts.ERROR_FAILED_CHECK, msg);
				}
				//parameters
				if(item.getNbrChildren(true)> 0)
					result._paramSM = item;

			} else if(WSSConstants.QNAME_DS_REFERENCE.equals(qname)){
				// References keep their document order, and verify() checks them in that same
				// order.
				list.addElement(checkReference(env, item, config, factory, consts));

			} else {

				if(Logger.isDebugLogged()){
					StringBuffer sb = new StringBuffer("There is an unknown element \"").append(qname);
					sb.append("\" in the \"").append(target.qName).append("\" element.");
					Logger.log((byte) 4, clsName, sb.toString());
				}
			}
		}

		// _parts is assigned only when at least one ds:Reference was found.
		int size = list.size();
		if(size > 0){
			VerificationResult.VerifiedPart [] parts = new VerificationResult.VerifiedPart[size];
			for(int i=0; i<size; i++)
				parts[i] = (VerificationResult.VerifiedPart)list.elementAt(i);

			result._parts = parts;
		}

		if(Logger.isEntryLogged())
			Logger.log((byte) 3, clsName, "< checkSignedInfo(Envelope, Elem, SignatureConsumerConfig, WSSFactory, WSSConstants) returns VerificationResult["+result+"]");

		return result;
	}

	/**
	 * Returns the result of checking reference of each <code>ds:Reference</code> element.
	 *
	 * @param env the SOAP enveolope which may contain the target element.
	 * @param target the target <code>ds:Reference</code> element.
	 * @param config the configuration object.
	 * @param factory the factory of components.
	 * @param consts the WSS specific constants.
	 * @return the <code>VerifiedPart</code> object containing all imformation
	 *		extracted from the given element.
	 * @throws WSSException if the given element is not valid or not supported, or
	 *		if any required information is not found.
	 */
	private static VerificationResult.VerifiedPart checkReference(Envelope env, Elem target, SignatureConsumerConfig config, WSSFactory factory, WSSConstants consts)throws WSSException{
		if(Logger.isEntryLogged())
			Logger.log((byte) 3, clsName,"> checkReference("
				+ "VerificationResult result, "
				+ "Envelope envelope[" + env + "],"
				+ "Elem target[" + (target == null ? null : target.qName) + "],"
				+ "SignatureConsumerConfig config, WSSFactory factory, WSSConstants consts)");

		VerificationResult.VerifiedPart part = new VerificationResult.VerifiedPart();
		String uri = null;
		//attribute
		Attribute attr = target.getAttribute(WSSConstants.ATTR_URI);
		if(attr == null){
			String msg = WSSMessages.getString("000", new Object[]{target.qName.getLocalPart(), WSSConstants.ATTR_URI, clsName + ".checkReference()"});
			throw new WSSException(consts.ERROR_FAILED_CHECK, msg);
		}
		uri = attr.value;
		if(Logger.isDebugLogged())
			Logger.log((byte) 4, clsName, "Processing URI [" + uri + "]...");
		// Two URI forms are handled. "#id" looks up the element by id, so "#Body-1" gives _uri
		// "Body-1". An empty or absent value selects the whole envelope. "#" alone and any URI
		// that does not start with '#' are rejected.
		if(uri != null && uri.length() != 0){
			//only same-document references of the form "#id" are supported
			if(uri.length() < 2 || uri.charAt(0) != '#'){
				String msg = WSSMessages.getString("044", new Object[]{uri, clsName + ".checkReference()"});
				throw new WSSException(consts.ERROR_FAILED_CHECK, msg);
			}
			part._uri = uri.substring(1);
			part._object = WSSUtils.getElementById(env, consts, part._uri);

		} else {
			part._uri = "";
			part._object = env;
		}

		//extracting elements in the ds:Reference element
		QName qname = null;
		Enumeration children = target.getChildren();
		while(children.hasMoreElements()){
			Elem item = (Elem)children.nextElement();
			if((qname = item.qName) == null)
				continue;

			if(WSSConstants.QNAME_TRANSFORMS.equals(qname)){
				// Each ds:Transforms element goes through checkTransforms, but together they may
				// set at most one transform. A second ds:Transform in the same or a later
				// ds:Transforms element throws.
				checkTransforms(part, item, config, factory, consts);

			} else if(WSSConstants.QNAME_DIG_METHOD.equals(qname)){
				if(part._algoDM != null){
					String msg = WSSMessages.getString("002", new Object[]{target.qName.getLocalPart(), qname.getLocalPart(), clsName + ".checkReference()"});
					throw new WSSException(consts.ERROR_FAILED_CHECK, msg);
				}
				//attribute
				attr = item.getAttribute(WSSConstants.ATTR_ALGORITHM);
				if(attr == null){
					String msg = WSSMessages.getString("000", new Object[]{item.qName.getLocalPart(), WSSConstants.ATTR_ALGORITHM,clsName + ".checkReference()"});
					throw new WSSException(consts.ERROR_FAILED_CHECK, msg);
				}
				String algo = WSSUtils.trim(attr.value);
				if(config.getDigestMethod().getAlgorithm().equals(algo) && factory.allowDigest(algo)){
					part._algoDM = algo;
				} else {
					String msg = WSSMessages.getString("212", algo);
					throw new WSSException(consts.ERROR_FAILED_CHECK, msg);
				}
				//parameter
				if(item.getNbrChildren(true)> 0)
					part._paramDM = item;

			} else if(WSSConstants.QNAME_DIG_VALUE.equals(qname)){
				if(part._digV != null){
					String msg = WSSMessages.getString("002", new Object[]{target.qName.getLocalPart(), qname.getLocalPart(), clsName + ".checkReference()"});
					throw new WSSException(consts.ERROR_FAILED_CHECK, msg);
				}
				part._digV = WSSUtils.decode_base64(WSSUtils.eraseSpaces(WSSUtils.getTextValue(item)));

			} else {

				if(Logger.isDebugLogged()){
					StringBuffer sb = new StringBuffer("There is an unknown element \"").append(qname);
					sb.append("\" in the \"").append(target.qName).append("\" element.");
					Logger.log((byte) 4, clsName, sb.toString());
				}
			}
		}

		if(Logger.isEntryLogged())
			Logger.log((byte) 3, clsName, "< checkReference(VerificationResult, Envelope, Elem, SignatureConsumerConfig, WSSFactory, WSSConstants)");

		return part;
	}

	/**
	 * Returns the result of checking transforms in the <code>ds:Transforms</code> element.
	 *
	 * @param part the object where the result will be memorized.
	 * @param target the target <code>ds:Transforms</code> element.
	 * @param config the configuration object.
	 * @param factory the factory of components.
	 * @param consts the WSS sepecific constants.
	 * @throws WSSException if the given element is not valid or not supported, or
	 *		if any required information is not found.
	 */
	private static void checkTransforms(VerificationResult.VerifiedPart part, Elem target, SignatureConsumerConfig config, WSSFactory factory, WSSConstants consts)throws WSSException{
		if(Logger.isEntryLogged())
			Logger.log((byte) 3, clsName,"> checkTransforms("
				+ "VerifiedPart part, "
				+ "Elem target[" + (target == null ? null : target.qName) + "],"
				+ "SignatureConsumerConfig config, WSSFactory factory, WSSConstants consts)");

		//extracting elements in the ds:Transforms element
		QName qname = null;
		Enumeration children = target.getChildren();
		while(children.hasMoreElements()){
			Elem item = (Elem)children.nextElement();
			if((qname = item.qName) == null)
				continue;

			if(WSSConstants.QNAME_TRANSFORM.equals(qname)){
				// Only one transform per reference is accepted; a second ds:Transform throws
				// message 214.
				if(part._algoT != null){
					String msg = WSSMessages.getString("214");
					throw new WSSException(consts.ERROR_FAILED_CHECK, msg);
				}
				//attribute
				Attribute attr = item.getAttribute(WSSConstants.ATTR_ALGORITHM);
				if(attr == null){
					String msg = WSSMessages.getString("000", new Object[]{item.qName.getLocalPart(), WSSConstants.ATTR_ALGORITHM,clsName + ".checkTransforms()"});
					throw new WSSException(consts.ERROR_FAILED_CHECK, msg);
				}
				String algo = WSSUtils.trim(attr.value);
				if(config.getTransform().getAlgorithm().equals(algo) && factory.allowTransform(algo)){
					part._algoT = algo;
				} else {
					String msg = WSSMessages.getString("213", algo);
					throw new WSSException(consts.ERROR_FAILED_CHECK, msg);
				}
				//parameter
				if(item.getNbrChildren(true)> 0)
					part._paramT = item;

			} else {

				if(Logger.isDebugLogged()){
					StringBuffer sb = new StringBuffer("There is an unknown element \"").append(qname);
					sb.append("\" in the \"").append(target.qName).append("\" element.");
					Logger.log((byte) 4, clsName, sb.toString());
				}
			}
		}

		if(Logger.isEntryLogged())
			Logger.log((byte) 3, clsName, "< checkTransforms(VerifiedPart, Envelope, Elem, SignatureConsumerConfig, WSSFactory, WSSConstants)");
	}

	/**
	 * Verifies information in the given VerificationResult.
	 *
	 * @param result the verification result.
	 * @param factory the facory object.
	 * @param consts the WSS specific constants.
	 * @param context the signature context.
	 * @throws WSSException if a mandatory piece of information is not found, or
	 *		if verification fails.
	 */
	private static void verify(VerificationResult result, WSSFactory factory, WSSConstants consts, SignatureContext context)throws WSSException{
		if(Logger.isEntryLogged())
			Logger.log((byte) 3, clsName,"> verify("
				+ "VerificationResult result[" + result + "],"
				+ "WSSFactory factory, WSSConstants consts, SignatureContext context)");

		//checking if mandatory elements exist.
		if(result._object == null){
			String msg = WSSMessages.getString("003", new Object[]{WSSConstants.QNAME_SIGNATURE.getLocalPart(), WSSConstants.QNAME_SIGNED_INFO.getLocalPart(), clsName + ".verify()"});
			throw new WSSException(consts.ERROR_FAILED_CHECK, msg);
		}

		if(result._algoCM == null){
			String msg = WSSMessages.getString("003", new Object[]{WSSConstants.QNAME_SIGNED_INFO.getLocalPart(), WSSConstants.QNAME_C14N_METHOD.getLocalPart(), clsName + ".verify()"});
			throw new WSSException(consts.ERROR_FAILED_CHECK, msg);
		}

		if(result._algoSM == null){
			String msg = WSSMessages.getString("003", new Object[]{WSSConstants.QNAME_SIGNED_INFO.getLocalPart(), WSSConstants.QNAME_SIG_METHOD.getLocalPart(), clsName + ".verify()"});
			throw new WSSException(consts.ERROR_FAILED_CHECK, msg);
		}

		if(result._parts.length == 0){
			String msg = WSSMessages.getString("003", new Object[]{WSSConstants.QNAME_SIGNED_INFO.getLocalPart(), WSSConstants.QNAME_DS_REFERENCE.getLocalPart(), clsName + ".verify()"});
			throw new WSSException(consts.ERROR_FAILED_CHECK, msg);
		}

		if(result._sigV == null){
			String msg = WSSMessages.getString("003", new Object[]{WSSConstants.QNAME_SIGNATURE.getLocalPart(), WSSConstants.QNAME_SIG_VALUE.getLocalPart(), clsName + ".verify()"});
			throw new WSSException(consts.ERROR_FAILED_CHECK, msg);
		}

		if(result._sigKey == null){
			String msg = WSSMessages.getString("003", new Object[]{WSSConstants.QNAME_SIGNATURE.getLocalPart(), WSSConstants.QNAME_KEY_INFO.getLocalPart(), clsName + ".verify()"});
			throw new WSSException(consts.ERROR_FAILED_CHECK, msg);
		}

		// Each reference is transformed, serialized, encoded as UTF-8 and digested. The first
		// mismatch throws and stops the loop, so the SignedInfo signature is checked only after
		// every digest matches.
		VerificationResult.VerifiedPart part = null;
		int size = result._parts.length;
		for(int i=0; i<size; i++){
			part = result._parts[i];
			DigestHandler dh = null;
			AlgorithmParameterSpec aps = null;

			if(part._algoDM == null){
				String msg = WSSMessages.getString("003", new Object[]{WSSConstants.QNAME_DS_REFERENCE.getLocalPart(), WSSConstants.QNAME_DIG_METHOD.getLocalPart(), clsName + ".verify()"});
				throw new WSSException(consts.ERROR_FAILED_CHECK, msg);
			}
			if(part._algoT == null){
				String msg = WSSMessages.getString("003", new Object[]{WSSConstants.QNAME_DS_REFERENCE.getLocalPart(),
					WSSConstants.QNAME_TRANSFORMS.getLocalPart() + "/" + WSSConstants.QNAME_TRANSFORM.getLocalPart(),
					clsName + ".verify()"});
				throw new WSSException(consts.ERROR_FAILED_CHECK, msg);
			}
			if(part._digV == null){
				String msg = WSSMessages.getString("003", new Object[]{WSSConstants.QNAME_DS_REFERENCE.getLocalPart(), WSSConstants.QNAME_DIG_VALUE.getLocalPart(), clsName + ".verify()"});
				throw new WSSException(consts.ERROR_FAILED_CHECK, msg);
			}
			//applying the transforms
			TransformHandler th = factory.getTransformHandler(part._algoT);
			// Reference transforms pass false as the last flag, while the SignedInfo
			// canonicalization below passes true. The two contexts are built differently on
			// purpose.
			TransformHandlerContext thctx = new TransformHandlerContext(context, null, null, false);
			aps = th.unmarshalParameter(part._paramT, thctx);
			// A serialization failure here affects only the info log and is logged, not thrown.
			// The same failure after the transform is thrown instead.
			if(Logger.isInfoLogged()){
				try{
					String str = part._object.toXMLString(false, true);
					StringBuffer sb = new StringBuffer("The element to be verified (uri=\"").append(part._uri);
					sb.append("\"): ").append(str);
					Logger.log((byte) 2, clsName, sb.toString());
				} catch(Exception ex){
					QName qtarget = part._object == null ? null : part._object.qName;
					String msg = WSSMessages.getString("215", new Object[]{qtarget, part._uri});
					Logger.log((byte) 2, clsName, msg);
				}
			}
			// Everything after this point works on the transformed element, not on part._object.
			Elem telem = th.transform(aps, part._object);
			byte[] data = null;
			try{
				String str = telem.toXMLString(false, true);
				if(Logger.isInfoLogged()){
					StringBuffer sb = new StringBuffer("The transformed element to be verified (uri=\"").append(part._uri);
					sb.append("\") : ").append(str);
					Logger.log((byte) 2, clsName, sb.toString());
				}
				// The digest is taken over the UTF-8 bytes of toXMLString(false, true). Changing
				// the encoding or those flags changes the bytes and makes every digest fail to
				// match.
				data = str.getBytes("utf-8");
			} catch(Exception ex){
				QName qtarget = telem == null ? null : telem.qName;
				String msg = WSSMessages.getString("215", new Object[]{qtarget, part._uri});
				throw new WSSException(consts.ERROR_FAILED_CHECK, msg, ex);
			}
			dh = factory.getDigestHandler(part._algoDM);
			DigestHandlerContext dhctx = new DigestHandlerContext(context, null);
			aps = dh.unmarshalParameter(part._paramDM, dhctx);
			byte[] idigv = part._digV;
			// The whole decoded digest value is compared against the digest of all the serialized
			// bytes.
			if(!dh.verify(aps, data, 0, data.length, idigv, 0, idigv.length)){
				String msg = WSSMessages.getString("216", new Object[]{part._uri, WSSUtils.encode_base64(idigv)});
				throw new WSSException(consts.ERROR_FAILED_CHECK, msg);
			}
			if(Logger.isInfoLogged()){
				StringBuffer sb = new StringBuffer("Digest value of the elment (uri=\"").append(part._uri).append("\") is OK.");
				Logger.log((byte) 2, clsName, sb.toString());
			}
			
			//clear the part to leave only data necessary to create the sig object
			part._algoT = null;
			part._algoDM = null;
			part._uri = null;
			part._paramT = null;
			part._paramDM = null;
			part._digV = null;
		}

		//check signature
		TransformHandler th = factory.getTransformHandler(result._algoCM);
		TransformHandlerContext thctx = new TransformHandlerContext(context, null, null, true);
		AlgorithmParameterSpec aps = th.unmarshalParameter(result._paramCM, thctx);
		if(Logger.isInfoLogged()){
			try{
				String str = result._object.toXMLString(false, true);
				StringBuffer sb = new StringBuffer("The ds:SignedInfo Element: ").append(str);
				Logger.log((byte) 2, clsName, sb.toString());
			} catch(Exception ex){
				QName qtarget = result._object == null ? null : result._object.qName;
				String msg = WSSMessages.getString("217", qtarget);
				Logger.log((byte) 2, clsName, msg);
			}
		}
		Elem telem = th.transform(aps, result._object);
		byte[] data = null;
		try{
			String str = telem.toXMLString(false, true);
			if(Logger.isInfoLogged()){
				StringBuffer sb = new StringBuffer("The transformed ds:SignedInfo element : ").append(str);
				Logger.log((byte) 2, clsName, sb.toString());
			}
			// As with the references, the signature covers the UTF-8 bytes of the canonicalized
			// SignedInfo as serialized by toXMLString(false, true).
			data = str.getBytes("utf-8");
		} catch(Exception ex){
			String msg = WSSMessages.getString("217");
			throw new WSSException(consts.ERROR_FAILED_CHECK, msg, ex);
		}

		SignatureHandler sh = factory.getSignatureHandler(result._algoSM);
		SignatureHandlerContext shctx = new SignatureHandlerContext(context, null);
		AlgorithmParameterSpec apss = sh.unmarshalParameter(result._paramSM, shctx);
		byte[] sigv = result._sigV;
		// The key comes from the single ds:KeyInfo child, and the whole decoded SignatureValue is
		// checked over the whole canonical byte array.
		if(!sh.verify(result._sigKey, apss, data, 0, data.length, sigv, 0, sigv.length)){
			String msg = WSSMessages.getString("218", WSSUtils.encode_base64(sigv));
			throw new WSSException(consts.ERROR_FAILED_CHECK, msg);
		}
		if(Logger.isInfoLogged())
			Logger.log((byte) 2, clsName, "Signature value of the SignedInfo elment is OK.");
		
		//clear data not necessary to create the sig object
		result._algoSM = null;
		result._algoCM = null;
		result._paramCM = null;
		result._paramSM = null;
		result._object = null;
		result._sigKey = null;
		result._sigV= null;

		if(Logger.isEntryLogged())
			Logger.log((byte) 3, clsName, "> verify(VerificationResult, WSSFactory, WSSConstants, SignatureContext)");
	}

	/**
	 * Sets the result.
	 *
	 * @param result the data object in which data will be memorized.
	 * @param config the configuration object.
	 * @param consts the WSS specific constants.
	 * @param pool the pool in which the result will be memorized.
	 * @throws WSSException if the token found has an error.
	 */
	private static void setVerificationResult(VerificationResult result, SignatureConsumerConfig config, WSSConstants consts, ObjectPool pool)throws WSSException{
		if(Logger.isEntryLogged())
			Logger.log((byte) 3, clsName, "> setVerificationResult("
				+ "VerificationResult result,"
				+ "SignatureConsumerConfig config, WSSConstants consts, ObjectPool pool)");

		//getting the token
		Token token = getToken(result, config, consts, pool);
		// The token is set before the result enters the pool. If getToken throws, the result is
		// never added.
		result._token = token;

		//adding the result in the pool
		pool.add(result);

		if(Logger.isEntryLogged())
			Logger.log((byte) 3, clsName, "< setVerificationResult(VerificationResult, SignatureConsumerConfig, WSSConstants, ObjectPool)");
	}

	/** Empty array for internal use. */
	private static final KeyInfoResult [ ] emptyResults = new KeyInfoResult[0];

	/**
	 * Returns results of processing all <code>ds:KeyInfo</code> elements.
	 *
	 * @param pool the object pool in which results of processing
	 *		<code>ds:KeyInfo</code> elements are memorized.
	 */
	public static KeyInfoResult[] getKeyInfoResults(ObjectPool pool){
		if(Logger.isEntryLogged())
			Logger.log((byte) 3, clsName, "> getKeyInfoResults(ObjectPool pool)");

		// Never returns null. When the pool holds no results, the shared zero-length array is
		// returned.
		KeyInfoResult [ ] list = emptyResults;
		Result [ ] results = pool.getResults();
		int size = results.length;
		if(size > 0){
			// The first pass counts the KeyInfoResult entries so that the second pass can fill an
			// array of exactly that size, keeping pool order.
			int count = 0;
			for(int i=0; i<size; i++){
				if(results[i] instanceof KeyInfoResult)
					count++;
			}

			list = new KeyInfoResult[count];
			int idx = 0;
			for(int i=0; i<size; i++){
				if(results[i] instanceof KeyInfoResult)
					list[idx++] = (KeyInfoResult)results[i];
			}
		}
		if(Logger.isEntryLogged())
			Logger.log((byte) 3, clsName, "< getKeyInfoResults(ObjectPool pool) returns KeyInfoResult[]");

		return list;
	}

	/**
	 * Returns KeyInfoResult used to process the signature element.
	 *
	 * @param vresult the verification result.
	 * @param results the list of KeyInfoResult trying to process elements.
	 * @param kconfig the KeyInfoConsumer configuration for the signature resolution.
	 */
	private static KeyInfoResult getProcessedResult(VerificationResult vresult, KeyInfoResult[] results, KeyInfoConsumerConfig kconfig){
		if(Logger.isEntryLogged())
			Logger.log((byte) 3, clsName, "> getProcessedResult("
				+ "VerificationResult vresult,"
				+ "KeyInfoResult[] results, KeyInfoConsumerConfig config)");

		//The loop stops at the first matching result without an error.
		KeyInfoResult pres = null;
		int size = results.length;
		if(size > 0){
			for(int i=0; i<size; i++){
				KeyInfoResult item = results[i];
				// kconfig must be non-null. A result is chosen only when its consumer config is
				// equal to kconfig and it carries no error.
				if(kconfig.equals(item.getKeyInfoConsumer()) && item.getError() == null){
					pres = item;
					break;
				}
				//add the item to memorize
				vresult._kresults.put(item.getKeyInfoConsumer(), item);
			}
		}

		if(Logger.isEntryLogged())
			Logger.log((byte) 3, clsName, "< getProcessedResult(VerificationResult, KeyInfoResult[], KeyInfoConsumerConfig )"
				+" returns KeyInfoResult["+pres+"]");

		return pres;
	}

	/**
	 * Gets the token referenced by the signing key information, and records the
	 * identity and other key information results in the verification result.
	 *
	 * @param vresult the bindig verification result.
	 * @param config the signature consumer configuration.
	 * @param consts the WSS specific constants.
	 * @param pool the object pool for all WSS-related elements.
	 * @return the token got, or <code>null</code> if none is found.
	 * @throws WSSException if the token found has an error.
	 */
	private static Token getToken(VerificationResult vresult, SignatureConsumerConfig config, WSSConstants consts, ObjectPool pool)throws WSSException{
		if(Logger.isEntryLogged())
			Logger.log((byte) 3, clsName, "> getToken("
				+ "VerificationResult vresult,"
				+ "SignatureConsumerConfig config, WSSConstants consts, ObjectPool pool)");

		Token token = null;
		Token [] exceptTokens = (Token[])null;
		KeyInfoResult[] results = getKeyInfoResults(pool);
		int size = results.length;
		KeyInfoResult pres = getProcessedResult(vresult, results, config.getSigningKeyInfo());
		// When no usable KeyInfo result exists, the token and the except tokens stay null, but the
		// identity mapping below still runs.
		if(pres != null){
			String poolId = pres.getPoolId();
			//getting the token
			token = pool.getToken(pres.getKeyInfoConsumer().getTokenConsumer(), poolId);
			if(token != null){
				// A token that carries an error makes the whole invoke fail, even though the
				// signature has already verified.
				if(token.getError() != null)
					throw token.getError();
				//the token used for the signature is marked as referenced
				token.setReferenced(true);
			}
			// The except tokens are looked up with the same pool id as the chosen result.
			exceptTokens = pool.getExceptTokens(poolId);
		}

		//setting identity KeyInfoResult
		Vector ilist = config.getIdentityList();
		int ilsize = ilist.size();
		if(ilsize > 0){
			for(int i=0; i<ilsize; i++){
				SignatureConsumerConfig isc = (SignatureConsumerConfig)ilist.elementAt(i);
				KeyInfoConsumerConfig iksc = isc.getSigningKeyInfo();
				for(int j=0; j<size; j++){
					if(iksc.equals(results[j].getKeyInfoConsumer())){
						vresult._identities.put(isc, results[j]);
						break;
					}
				}
			}
		}

		//setting KeyInfoResult associated to the exceptTokens
		if(exceptTokens != null && exceptTokens.length > 0){
			for(int i=0; i<size; i++){
				KeyInfoResult kresult = results[i];
				TokenConsumerConfig tcc = kresult.getKeyInfoConsumer().getTokenConsumer();
				if(tcc != null){
					int tsize = exceptTokens.length;
					for(int k=0; k<tsize; k++){
						Token ktoken = exceptTokens[k];
						if(tcc.equals(ktoken.getUsedTokenConsumer())){
							vresult._kresults.put(kresult, ktoken);
							break;
						}
					}
				}
			}
		}

		if(Logger.isEntryLogged())
			Logger.log((byte) 3, clsName, "< setVerificationResult(VerificationResult, SignatureConsumerConfig, WSSConstants, ObjectPool) returns Token["+token+"]");

		return token;
	}

}
