package com.ibm.pvcws.wss.internal.dsig;

import com.ibm.pvcws.jaxp.namespace.NSDecl;
import com.ibm.pvcws.jaxp.namespace.NamespaceResolver;
import com.ibm.pvcws.jaxp.util.Attribute;
import com.ibm.pvcws.jaxrpc.msg.Elem;
import com.ibm.pvcws.jaxrpc.msg.Envelope;
import com.ibm.pvcws.jaxrpc.msg.Text;
import com.ibm.pvcws.wss.internal.ElementSelector;
import com.ibm.pvcws.wss.internal.KeyInfoGeneratorComponent;
import com.ibm.pvcws.wss.internal.WSSConstants;
import com.ibm.pvcws.wss.internal.WSSException;
import com.ibm.pvcws.wss.internal.WSSGeneratorComponent;
import com.ibm.pvcws.wss.internal.config.AlgorithmConfig;
import com.ibm.pvcws.wss.internal.config.Configuration;
import com.ibm.pvcws.wss.internal.config.KeyInfoGeneratorConfig;
import com.ibm.pvcws.wss.internal.config.ReferencePartConfig;
import com.ibm.pvcws.wss.internal.config.SignatureGeneratorConfig;
import com.ibm.pvcws.wss.internal.config.TokenGeneratorConfig;
import com.ibm.pvcws.wss.internal.context.Context;
import com.ibm.pvcws.wss.internal.context.DigestHandlerContext;
import com.ibm.pvcws.wss.internal.context.ElementSelectorContext;
import com.ibm.pvcws.wss.internal.context.KeyInfoContext;
import com.ibm.pvcws.wss.internal.context.SignatureContext;
import com.ibm.pvcws.wss.internal.context.SignatureHandlerContext;
import com.ibm.pvcws.wss.internal.context.TransformHandlerContext;
import com.ibm.pvcws.wss.internal.resource.WSSMessages;
import com.ibm.pvcws.wss.internal.util.IntegralElementSelector;
import com.ibm.pvcws.wss.internal.util.Logger;
import com.ibm.pvcws.wss.internal.util.WSSFactory;
import com.ibm.pvcws.wss.internal.util.WSSKey;
import com.ibm.pvcws.wss.internal.util.WSSUtils;
import com.ibm.pvcws.wss.internal.util.XPathLikeElementSelector;

import java.security.spec.AlgorithmParameterSpec;
import java.util.Vector;

import javax.xml.namespace.QName;

/**
 * This class is a generator for the ds:Signature element.
 */ 
public class SignatureGenerator implements WSSGeneratorComponent {
    
    // This class name
    private static final String clsName = SignatureGenerator.class.getName();                                                                                      
    
    // Copyright notice
    static String copyright() {
        return "\n\n(C) Copyright Example Corp. 2003, 2005.\n\n"; 
    }
    
    // The alias as used by config to reference this interface.
    public static final String ALIAS = clsName;
    
    /**
     * Return the configuration alias associated with this class.
     * 
     * @return The configuration alias.
     */
    public String getAlias() { return ALIAS; }
    
    /**
     * @param  parent - The element to which the signature is added.
     * @param  context - The context for this invocation.
     * 
     * @exception WSSException if any error condition occurs
     */
    public void invoke(Elem parent, Context context) throws WSSException {
        if (Logger.isEntryLogged()) {
            StringBuffer args = new StringBuffer("> invoke(");
            QName qname = (null == parent) ? null : parent.qName;
            args.append("Elem parent[").append(qname).append("], ");
            args.append("Context context)");
            Logger.log((byte) 3, clsName, args.toString());
        }
        
        // Get the parent
        if (null == parent) {
            String msg = WSSMessages.getString("530", 
            		                              clsName + ".invoke()"); 
            throw new WSSException(msg);
        }
        
        // Cast the context to the signature generator context
        SignatureContext sc = (SignatureContext) context;
        
        // Get the info we need from the context.
        WSSFactory factory = sc.getFactory();
        WSSConstants consts = factory.getConstants();
        Envelope envelope = sc.getSOAPEnvelope();
        // The standalone tokens are the pre-existing header children that the new signature is
        // placed in front of.
        Vector tokens = sc.getStandAloneTokens(); 
        
        // Get the configuration object...
        SignatureGeneratorConfig sconfig = (SignatureGeneratorConfig) sc.getConfiguration();
        
        if (Logger.isDebugLogged()) {
            String msg = "The configuraion: " + sconfig;
            Logger.log((byte) 4, clsName, msg);
        }
        
        // Create the ds:Signature element
        Elem signature = createSignature(envelope, parent, sconfig, factory, consts,sc);
        
        // Add the signature element into the correct position.
        insertElement(parent, signature, tokens,consts);
        
        if (Logger.isEntryLogged()) {
            StringBuffer args = new StringBuffer("< invoke(Elem, Context)");
            Logger.log((byte) 3, clsName, args.toString());
        }
    }
    
    private static final String DEFAULT_PREFIX = "#default";
    
    // The base used when creating a unique id value
    private static final String BASE_ID = "wss_signature_id";
    
    /**
     * Create the ds:Signature element with the nested elements (contents).
     * 
     * The message must be processed in order to access the objects that
     * will be referenced so the signature element is added to the
     * parent first, before the contents are generated, and then 
     * after all of the contents are generated the signature value is
     * calculated and set. The signature element is removed from the
     * parent again before it is returned.
     * 
     * @param envelope the envelope for this invocation.
     * @param parent the element under which the new element is built.
     * @param sconfig the configuration for this creation operation.
     * @param factory the WSS factory to be used.
     * @param consts the WSS constants
     * 
     * @return The new signature element.
     */
    private static Elem createSignature(Envelope envelope, Elem parent, 
                                        SignatureGeneratorConfig sconfig, 
                                        WSSFactory factory, WSSConstants consts,
                                        SignatureContext context) 
            throws WSSException {
        if (Logger.isEntryLogged()) {
            StringBuffer args = new StringBuffer("> createSignature(");
            QName qname = (null == envelope) ? null : envelope.qName;
            args.append("Envelope envelope[").append(qname).append("], ");
            qname = (null == parent) ? null : parent.qName;
            args.append("Elem parent[").append(qname).append("], ");
            args.append("SignatureGeneratorConfig config, ");
            args.append("WSSFactory factory, WSSConstants consts, SignatureContext context)");
            Logger.log((byte) 3, clsName, args.toString());
        }
        
        // Create the name for the Signature element.
        // Generate the prefix for the ds namespace (if not
        // already defined).
        Vector nsDecls = null;
        String nsDS = "http://www.w3.org/2000/09/xmldsig#";
        // The ds prefix is resolved against the parent's scope. It stays valid only because invoke
        // puts the finished signature back under this same parent; placing it under a different
        // element could leave the prefix undeclared.
        String pDS = NamespaceResolver.getPrefix(nsDS, parent); 
        if (null == pDS) {
            // Since it is not in scope, create a new prefix and add
            // the namespace declaration
            pDS = WSSUtils.getNewPrefix(parent, "d", nsDS);
            nsDecls = new Vector();
            nsDecls.addElement(new NSDecl(pDS, nsDS));
        }
        
        // Create the name object for the element.
        QName name = new QName(nsDS, 
                               WSSConstants.QNAME_SIGNATURE.getLocalPart(), 
                               pDS);
        
        // Create the element
        // The namespace declaration may be null, but thats ok.
        Elem signature = new Elem(name, parent, nsDecls);
        
        // add the signature to the security element.
        parent.addChild(signature);
        
        // Create the template elements for the SignedItem
        Elem[] parts = createSignedInfo(envelope, signature, sconfig, pDS, 
                                        factory, consts,context);                
        // Create the SignatureValue element
        QName elemName = new QName(nsDS, 
                               WSSConstants.QNAME_SIG_VALUE.getLocalPart(), 
                               pDS);
        // SignatureValue is added empty, before the key info generator runs, so it keeps its place
        // after SignedInfo. Its text is set only after signing, which works because SignatureValue
        // lies outside the signed SignedInfo.
        Elem sigValue = new Elem(elemName, signature);
        signature.addChild(sigValue);
        
        // Populate the KeyInfo element (invoking the appropriate KeyInfo
        // generator to do it. This defines the signing key we will use.
        KeyInfoGeneratorConfig kigconfig = sconfig.getSigningKeyInfo();
        
        KeyInfoContext kic = new KeyInfoContext(context, kigconfig, 
        		(byte) 2);
        // The key info generator runs with the signature as parent, after SignatureValue is
        // already present. The key it returns is the one used to sign below.
        WSSKey key = invokeKIC(signature, kigconfig, kic);

        // Get the signature handler.
        AlgorithmConfig aconfig = sconfig.getSignatureMethod();
        // The handler is chosen by the same algorithm URI that createSignedInfo wrote on
        // ds:SignatureMethod, so the declared and the applied algorithm match.
        SignatureHandler sigHandler = factory.getSignatureHandler(aconfig.getAlgorithm());
        
        // - Create a context for the signature handler.
        // - Convert the signature parameter method spec into a param spec.
        // - Add the signature method parameter (if any) to the ds:SignatureMethod element
        SignatureHandlerContext shc = new SignatureHandlerContext(context, 
        		aconfig.getProperties());
        AlgorithmParameterSpec sparams = sigHandler.convertParameter(shc);
        // parts[2] is ds:SignatureMethod, following the index order returned by createSignedInfo.
        // The same sparams are later passed to sign, so the marshalled parameter and the one used
        // for signing cannot differ.
        sigHandler.marshalParameter(parts[2], sparams, shc);
        
        // Get the canonicalization transformer.
        aconfig = sconfig.getCanonicalizationMethod();
        // The transform handler is chosen by the URI already written on ds:CanonicalizationMethod,
        // keeping declaration and processing in step.
        TransformHandler transHandler = factory.getTransformHandler(aconfig.getAlgorithm());
        
        // - Create a transform handler context
        // - Convert the AlgorithmConfig to an AlgorithmParameterSpec
        // - Add the parameter (if any) to the CanonicalizationMethod element
        // - Transform the SignedInfo element before signing  
        TransformHandlerContext thc = new TransformHandlerContext(context, 
        		aconfig.getProperties(), parts[0], true);
        
        AlgorithmParameterSpec tparams = transHandler.convertParameter(thc);
        // parts[1] is ds:CanonicalizationMethod. The same tparams are used for the transform
        // below.
        transHandler.marshalParameter(parts[1], tparams, thc);
 
        // Trace the signed info element 
        if (Logger.isInfoLogged()) {
			// A failure to serialize for tracing is only logged; it never stops signature
			// generation.
			try {
				String xml = parts[0].toXMLString(false, true);
				String msg = "The ds:SignedInfo Element: " + xml;
                Logger.log((byte) 2, clsName, msg);
			} catch (Exception exc) {
				String msg = WSSMessages.getString("217", 
						(null == parts[0]) ? null : parts[0].qName);
                Logger.log((byte) 2, clsName, msg);
			}  
        }
        
        // SignedInfo must be complete before this line, with every reference and both method
        // parameters. The bytes that get signed are taken from this transformed result, so
        // anything added to SignedInfo afterwards is not covered by the signature value.
        parts[0] = transHandler.transform(tparams, parts[0]);          
        
        byte[] data = null;
        try {
        	// convert the new element to a byte array
            String xml = parts[0].toXMLString(false, true);
            if (Logger.isInfoLogged()) {
            	String msg = "The transformed ds:SignedInfo element: " + xml;
            	Logger.log((byte) 2, clsName, msg);
            }
            // UTF-8 is always available on the platform, so in practice this catch covers
            // serialization failures. Any failure aborts signing with ERROR_INVALID_SECURITY
            // instead of signing partial data.
            data = xml.getBytes("utf-8");
        } catch (Exception exc) {
            String msg = WSSMessages.getString("217", 
                    (null == parts[0]) ? null : parts[0].qName);
            throw new WSSException(consts.ERROR_INVALID_SECURITY, msg, exc);
        }
        
        // sign the SignedInfo element...
        byte[] signature_val = sigHandler.sign(key, sparams, data, 0, data.length);
        
        // Insert the signature value into the SignatureValue element.
        sigValue.addChild(new Text(
                WSSUtils.encode_base64(signature_val), sigValue));
        
        // The caller places the returned element with insertElement, so it must not still be a
        // child of the header here. It was attached only while its contents were being generated.
        parent.delChild(signature);
        
        if (Logger.isEntryLogged()) {
            StringBuffer args = new StringBuffer("< createSignature(Envelope, Elem, ");
            args.append("SignatureGeneratorConfig, WSSFactory, WSSConstants, ");
            args.append("SignatureContext) returns Elem[").append(signature).append("]");
            Logger.log((byte) 3, clsName, args.toString());
        }
        
        return signature;
    }
    
    /**
     * create the ds:SignedInfo element, the ds:CanonicalizationMethod and
     * ds:SignatureMethod elements.
     * 
     * Note: the method parameters of the canonicalization and signature 
     *       methods will be added to the proper element when those methods
     *       are invoked.
     * 
     * @param envelope the envelope for this invocation.
     * @param signature the signature element to which these elements will
     * 			be added.
     * @param sconfig the signature configuration used to generate the elements.
     * @param pDS  the namespace prefix for the ds namespace. All built in
     *      elements and attributes will use this prefix.
     * @param factory the WSS factory for this invocation.
     * @param consts the WSS constants for this invocation.
     * 
     * @return the created elements:
     * 		0: ds:SignedInfo element
     * 		1: ds:CanonicalizationMethod element
     *      2: ds:SignatureMethod element
     * 
     */
    private static Elem[] createSignedInfo(Envelope envelope, Elem signature,
                                    SignatureGeneratorConfig sconfig, 
                                    String pDS, 
                                    WSSFactory factory, WSSConstants consts,
                                    SignatureContext context) 
            throws WSSException {
        if (Logger.isEntryLogged()) {
            StringBuffer args = new StringBuffer("> createSignedInfo(");
            QName qname = (null == envelope) ? null : envelope.qName;
            args.append("Envelope envelope[").append(qname).append("], ");
            qname = (null == signature) ? null : signature.qName;
            args.append("Elem parent[").append(qname).append("], ");
            args.append("SignatureGeneratorConfig config, ");
            args.append("String pDs[").append(pDS).append("], ");
            args.append("WSSFactory factory, WSSConstants consts, SignatureContext context)");
            Logger.log((byte) 3, clsName, args.toString());
        }
        
        QName  name = null;
        Elem[] parts = new Elem[3];
        
        // Create the SignedInfo element
        String nsDS = "http://www.w3.org/2000/09/xmldsig#";
        name = new QName(nsDS, 
                  WSSConstants.QNAME_SIGNED_INFO.getLocalPart(),
                  pDS);
        
        // Children are created in the order XML Signature requires inside SignedInfo:
        // CanonicalizationMethod, then SignatureMethod, then one Reference per selected element.
        parts[0] = new Elem(name, signature, (Vector) null);
        signature.addChild(parts[0]);
        
        name = new QName(nsDS, 
                WSSConstants.QNAME_C14N_METHOD.getLocalPart(),
                pDS);
        parts[1] = new Elem(name, parts[0], (Vector) null);
        parts[0].addChild(parts[1]);
        
        // The ds:CanonicalizationMethod element requires the Algorithm
        // attribute
        AlgorithmConfig aconfig = sconfig.getCanonicalizationMethod();
        parts[1].addAttribute(new Attribute(WSSConstants.ATTR_ALGORITHM, 
        		                               aconfig.getAlgorithm()));
        
        name = new QName(nsDS, 
                         WSSConstants.QNAME_SIG_METHOD.getLocalPart(),
                         pDS);
        parts[2] = new Elem(name, parts[0], (Vector) null);
        parts[0].addChild(parts[2]);
        
        // The ds:SignatureMethod element requires the Algorithm
        // attribute
        aconfig = sconfig.getSignatureMethod();
        parts[2].addAttribute(new Attribute(WSSConstants.ATTR_ALGORITHM, 
        		                               aconfig.getAlgorithm()));
        // References are built last so they follow the two method elements. The returned array
        // holds only the first three children, not the references.
        createReferences(envelope, parts[0], sconfig, pDS, factory, consts, context);
        
        if (Logger.isEntryLogged()) {
            StringBuffer args = new StringBuffer("< createSignedInfo(Envelope, Elem, ");
            args.append("SignatureGeneratorConfig, String, WSSFactory, WSSConstants, ");
            args.append("SignatureContext) returns Elem[]");
            Logger.log((byte) 3, clsName, args.toString());
        }
        
        return parts;
    }
    
    /**
     * Create all of the ds:Reference elements for this signature.
     * 
     * @param envelope the envelope for this invocation.
     * @param signInfo the ds:SignedInfo element to which it will be added.
     * @param sconfig the signature configuration used to generate the element.
     * @param pDS the prefix to use for the ds namespace. 
     * @param factory the WSS factory for this invocation.
     * @param consts the WSS constants for this invocation.
     */
    private static void createReferences(Envelope envelope, 
                                        Elem signInfo,
                                        SignatureGeneratorConfig sconfig,
    									String pDS,
                                        WSSFactory factory, WSSConstants consts,
                                        SignatureContext context) 
                  throws WSSException {        
        if (Logger.isEntryLogged()) {
            StringBuffer args = new StringBuffer("> createReferences(");
            QName qname = (null == envelope) ? null : envelope.qName;
            args.append("Envelope envelope[").append(qname).append("], ");
            qname = (null == signInfo) ? null : signInfo.qName;
            args.append("Elem parent[").append(qname).append("], ");
            args.append("SignatureGeneratorConfig config, ");
            args.append("String pDs[").append(pDS).append("], ");
            args.append("WSSFactory factory, WSSConstants consts, SignatureContext context)");
            Logger.log((byte) 3, clsName, args.toString());
        }
        
        // Get the list of parts to be signed.
        ReferencePartConfig refPart = sconfig.getReference();
        
        // Get the list of token configurations
        TokenGeneratorConfig[] tconfigs = sconfig.getMaster().getTokenGenerators();
        
        // Generate the reference to each of these parts.
        ReferencePartConfig.PartConfig[] pconfigs = refPart.getParts();
        // Each part configuration may select zero, one or several elements. Zero selected elements
        // add no ds:Reference and raise no error here.
        for (int i=0; i<pconfigs.length; i++) {
            ReferencePartConfig.PartConfig pconfig = pconfigs[i];

            // The token generator configurations are passed as the basis for selection. The
            // predefined selector alias applies only when the part uses the predefined dialect.
            Elem[] parts = getMessagePart(envelope, 
                                          (byte) 2,
                                          pconfig.getDialect(), 
                                          pconfig.getKeyword(), 
                                          IntegralElementSelector.ALIAS, 
                                          tconfigs, factory, consts,context);
            int nbr = parts.length;
            
            if (Logger.isDebugLogged()) {
            	String msg = nbr + " parts found.";
                Logger.log((byte) 4, clsName, msg);
            }
            
            for (int part=0; part<nbr; part++) {
                Elem part_elem = parts[part];
                
                // If the element selected was the envelope itself, then
                // we have a reference of the empty string (the same
                // document the signature is in.) Otherwise its a same 
                // document reference to the value of the id attribute.
                String uri = "";
                
                // Example: a selected element whose id is abc gets the URI "#abc". The envelope
                // itself always gets the empty URI.
                if (!envelope.equals(part_elem)) {  
                	// addWsuId may add an id attribute to the selected element. Because this
                	// happens before createReference computes the digest, the added id is part of
                	// the digested content.
                	uri = addWsuId(part_elem, consts);
                    StringBuffer uri2 = new StringBuffer("#");
                    uri2.append(uri);
                    uri= uri2.toString();
                }
                
                // Create the ds:Reference element.
                createReference(signInfo, part_elem, sconfig, pconfig, uri,  
                                pDS, factory, consts, context);
            }
        }
        
        if (Logger.isEntryLogged()) {
            StringBuffer args = new StringBuffer("< createReferences(Envelope, Elem, ");
            args.append("SignatureGeneratorConfig, String, WSSFactory, WSSConstants, ");
            args.append("SignatureContext)");
            Logger.log((byte) 3, clsName, args.toString());
        }
    }
    
    /**
     * Create each ds:Reference element.
     * 
     * @param signInfo the ds:SignedInfo element to which the reference will
     *         be added.
     * @param part_elem the element to be signed.
     * @param sconfig the signature configuration
     * @param pconfig the reference part configuration
     * @param uri the reference URI
     * @param pDS  the ds prefix to be used (if any elements are created).
     * @param factory the WSS factory to be used.
     * @param consts the WSS constants
     * 
     * @exception WSSException if an error occurs
     */
    private static void createReference(Elem signInfo,
                                        Elem part_elem,
                                        SignatureGeneratorConfig sconfig,
                                        ReferencePartConfig.PartConfig pconfig,
                                        String uri,
                                        String pDS,
                                        WSSFactory factory, WSSConstants consts,
                                        SignatureContext context) 
                  throws WSSException {        
        if (Logger.isEntryLogged()) {
            StringBuffer args = new StringBuffer("> createReferences(");
            QName qname = (null == signInfo) ? null : signInfo.qName;
            args.append("Elem parent[").append(qname).append("], ");
            qname = (null == signInfo) ? null : signInfo.qName;
            args.append("Elem parent[").append(qname).append("], ");
            args.append("SignatureGeneratorConfig sconfig, PartConfig pconfig, ");
            args.append("String uri[").append(uri).append("], ");
            args.append("String pDs[").append(pDS).append("], ");
            args.append("WSSFactory factory, WSSConstants consts, SignatureContext context)");
            Logger.log((byte) 3, clsName, args.toString());
        }
        
        // Create the ds:Reference Element.
        String nsDS = "http://www.w3.org/2000/09/xmldsig#";
        QName name = new QName(nsDS, 
                WSSConstants.QNAME_DS_REFERENCE.getLocalPart(),
                pDS);
        
        // Reference children follow the XML Signature order: Transforms, DigestMethod,
        // DigestValue. Exactly one ds:Transform is written, and it comes from
        // sconfig.getTransform().
        Elem reference = new Elem(name, signInfo, (Vector) null);
        signInfo.addChild(reference);
        
        // Add the URI attribute to the reference
        reference.addAttribute(new Attribute(WSSConstants.ATTR_URI, uri));
        
        // Create the ds:Transforms element.
        name = new QName(nsDS, 
                WSSConstants.QNAME_TRANSFORMS.getLocalPart(),
                pDS);
        Elem transforms = new Elem(name, reference, (Vector) null);
        reference.addChild(transforms);
        
        // Add the ds:Transform element to the ds:Transforms element
        name = new QName(nsDS, 
                WSSConstants.QNAME_TRANSFORM.getLocalPart(),
                pDS);
        Elem transform = new Elem(name, transforms, (Vector) null);
        transforms.addChild(transform);
        
        // Add the Algorithm attribute to the transform.
        AlgorithmConfig aconfig = sconfig.getTransform();
        transform.addAttribute(new Attribute(WSSConstants.ATTR_ALGORITHM, 
        		                                aconfig.getAlgorithm()));
        
        // Get the transform handler
        TransformHandler theTransform = factory.getTransformHandler(aconfig.getAlgorithm());
        
        // Convert the transform parameter and add the parameter (if any)
        TransformHandlerContext thc = new TransformHandlerContext(context, 
        				aconfig.getProperties(), part_elem, false);
        AlgorithmParameterSpec tparams = theTransform.convertParameter(thc);
        
        // The transform parameter is written into ds:Transform before the element is transformed,
        // with the same tparams in both steps.
        theTransform.marshalParameter(transform, tparams, thc);
        
        // Trace the element to be digested 
        if (Logger.isInfoLogged()) {
			try { 
				String xml = part_elem.toXMLString(false, true);
				StringBuffer begin = new StringBuffer("The element to be signed (uri=\"");
				begin.append(uri).append("\"): ");
				String msg = begin.toString()  + xml;
				Logger.log((byte) 2, clsName, msg);
			} catch (Exception exc) {
				QName qname = (null == part_elem) ? null : part_elem.qName;
				String msg = WSSMessages.getString("215", 
						new Object[] {qname, uri});
				Logger.log((byte) 2, clsName, msg);
			}  
        }
        
        // From here on part_elem is the transformed output. The digest below is computed over it,
        // not over the selected element as it was traced above.
        part_elem = theTransform.transform(tparams, part_elem);
        
        // Create the ds:DigestMethod element
        name = new QName(nsDS, 
                WSSConstants.QNAME_DIG_METHOD.getLocalPart(),
                pDS);
        
        Elem digestMethod = new Elem(name, reference, (Vector) null);
        reference.addChild(digestMethod);
        
        // Add the Algorithm attribute to the digestMethod.
        aconfig = sconfig.getDigestMethod();
        digestMethod.addAttribute(new Attribute(WSSConstants.ATTR_ALGORITHM, 
        		                                   aconfig.getAlgorithm()));
        
        // Get the digest handler
        DigestHandler digestHandler = factory.getDigestHandler(aconfig.getAlgorithm());
        
        // Convert the digest parameter and add the parameter (if any)
        DigestHandlerContext dhc = new DigestHandlerContext(context, 
        		aconfig.getProperties());
        AlgorithmParameterSpec dparams = digestHandler.convertParameter(dhc);
        digestHandler.marshalParameter(digestMethod, dparams, dhc);

        // convert the new element to a byte array
        byte[] data = null;
        try {
            String xml = part_elem.toXMLString(false, true);
            if (Logger.isInfoLogged()) {
            	StringBuffer begin = new StringBuffer("The transformed element to be signed (uri=\"");
    			begin.append(uri).append("\"): ");
    			String msg = begin.toString() + xml;
            	Logger.log((byte) 2, clsName, msg);
            }
            // The digest covers the UTF-8 bytes of the serialized transformed element. A failure
            // aborts with ERROR_INVALID_SECURITY, and the message names the element and its URI.
            data = xml.getBytes("utf-8");
        } catch (Exception exc) {
            QName qname = (null == part_elem) ? null : part_elem.qName;
            String msg = WSSMessages.getString("215", 
                    new Object[] {qname, uri});
            throw new WSSException(consts.ERROR_INVALID_SECURITY, msg, exc);
        }
        
        // calculate the digest...
        byte[] digestValue = digestHandler.digest(dparams, data, 0, data.length);
        
        // Create the ds:DigestValue element
        name = new QName(nsDS, 
                WSSConstants.QNAME_DIG_VALUE.getLocalPart(),
                pDS);
        Elem digValue = new Elem(name, reference, (Vector) null);
        reference.addChild(digValue);
        digValue.addChild(new Text(
                WSSUtils.encode_base64(digestValue), digValue));
        
        if (Logger.isEntryLogged()) {
            StringBuffer args = new StringBuffer("< createReference(Elem, Elem, ");
            args.append("SignatureGeneratorConfig, PartConfig, String, String, WSSFactory, ");
            args.append("WSSConstants, SignatureContext)");
            Logger.log((byte) 3, clsName, args.toString());
        }
    }
            
    /**
     * Get the parts selected in the request and return them in an Elem array.
     * 
     * @param envelope the envelope for this invocation.
     * @param mode indicates which mode the user specified this part in.
     * @param dialect the dialect to use to select the elements
     * @param keyword the keyword to be used for the selection
     * @param alias the name of a registered selection handler.
     * @param configs the configurations to use as the basis for the selection
     * 						(if this ElementSelector has such a requirement.)
     * @param factory the WSS Factory to be used 
     * @param consts the WSS constants
     * @param context the context for this invocation.
     * 
     * @return Elem array of parts selected by the end user.
     * 
     * @exception WSSException if an error occurs.
     */
    public static Elem[] getMessagePart(Envelope envelope,
                                        byte mode,
                                        String dialect,
                                        String keyword,
                                        String alias, 
                                        Configuration[] configs,
                                        WSSFactory factory, WSSConstants consts,
                                        Context context) 
                  throws WSSException {
        if (Logger.isEntryLogged()) {
            StringBuffer args = new StringBuffer("> getMessagePart(");
            QName qname = (null == envelope) ? null : envelope.qName;
            args.append("Envelope envelope[").append(qname).append("], ");
            args.append("byte mode[").append(mode).append("], ");
            args.append("String alias[").append(alias).append("], ");
            args.append("String dialect[").append(dialect).append("], ");
            args.append("String keyword[").append(keyword).append("], ");
            args.append("Configuration[] tokens, WSSFactory factory, ");
            args.append("WSSConstants consts, Context context)");
            Logger.log((byte) 3, clsName, args.toString());
        }
        ElementSelector selector = null;
        
        // Only two dialects are accepted. The predefined dialect uses the caller's alias, while
        // the xpath-like dialect ignores it. Any other value, including null, throws a
        // WSSException with ERROR_FAILED_CHECK.
        if ("http://www.ibm.com/wct/webservices/wssecurity/dialect-predefined".equals(dialect)) {
            selector = factory.getElementSelector(alias);
        } else if ("http://www.ibm.com/wct/webservices/wssecurity/dialect-xpathlike".equals(dialect)) {
            selector = factory.getElementSelector(XPathLikeElementSelector.ALIAS);
        } else {
            String msg = WSSMessages.getString("222", 
                                       new Object[] { dialect, clsName + ".getMessagePart()" });
            throw new WSSException(consts.ERROR_FAILED_CHECK, msg);
        }
        
        ElementSelectorContext esc = new ElementSelectorContext(context, mode,
                keyword, null, configs);

        Elem[] selectedParts = selector.getElements(esc);
        
        if (Logger.isEntryLogged()) {
            StringBuffer args = new StringBuffer("< getMessagePart(Envelope, byte, ");
            args.append("String, String, TokenGeneratorConfig[], WSSFactory, WSSConstants, ");
            args.append("Context) returns Elem[]");
            Logger.log((byte) 3, clsName, args.toString());
        }
        
        return selectedParts;
    }
    
    /**
     * Check to see if the element includes an attribute with the
     * name of the id attribute (for this application) and it has a
     * value in the element. If not create a unique ID and add it
     * to the element.
     *
     * @param element The element to be checked
     * @param consts the WSS constants
     * 
     * @return the id value of the element.
     */
    private static String addWsuId(Elem element, WSSConstants consts) {
        if (Logger.isEntryLogged()) {
            StringBuffer args = new StringBuffer("> addWsuId(");
            QName qname = (null == element) ? null : element.qName;
            args.append("Elem elem[").append(qname).append("], ");
            args.append("WSSConstants consts)");
            Logger.log((byte) 3, clsName, args.toString());
        }
        
        String idValue = null;
        
        // see if we can find the preferred id attribute.
        idValue = WSSUtils.getId(element, consts, false);
        // An empty id counts as missing. An existing non-empty id is reused unchanged, and nothing
        // is added to the element.
        if (null == idValue || idValue.length() == 0) {
            // No appropriate value was found
            // Create value from UniqueID Generator class.
        	idValue = WSSUtils.makeUniqueId(BASE_ID);
        	
            // Signature and encryption elements get the unqualified Id attribute. All other
            // elements get wsu:Id in the WS-Utility namespace.
            if (WSSConstants.QNAME_SIGNATURE.equals(element.qName) ||
                WSSConstants.QNAME_SIGNED_INFO.equals(element.qName) ||
                WSSConstants.QNAME_DS_REFERENCE.equals(element.qName) ||
                WSSConstants.QNAME_SIG_VALUE.equals(element.qName) ||
                WSSConstants.QNAME_KEY_INFO.equals(element.qName) ||
                WSSConstants.QNAME_ENC_KEY.equals(element.qName) ||
                WSSConstants.QNAME_ENC_DATA.equals(element.qName)) {
                element.addAttribute(new Attribute(WSSConstants.ATTR_ID, idValue));
            } else {
                String nsWSU = consts.URI_WSUTILITY;
                // The wsu prefix is looked up in the element's own scope and, if absent, declared
                // on the element itself. That way the new attribute stays in scope wherever the
                // element sits.
                String pWSU = NamespaceResolver.getPrefix(nsWSU, element); 
                if (null == pWSU) {
                    // the pWSU prefix is not defined anywhere for this element so we
                    // need to add a namespace declaration.
                    pWSU = WSSUtils.getNewPrefix(element, "u", nsWSU);
                    element.addNSDecl(new NSDecl(pWSU, nsWSU));
                }
                element.addAttribute(new Attribute(consts.ATTR_WSUID, idValue));
            }
        }
        
        if (Logger.isEntryLogged()) {
            StringBuffer args = new StringBuffer("< addWsuId(Elem, ");
            args.append("WSSConstants) returns String[").append(idValue).append("]");
            Logger.log((byte) 3, clsName, args.toString());
        }
        
        return idValue;
    }
    
    /**
     * Invoke the KeyInfoCreator class to create the ds:KeyInfo 
     * element and obtain the signing key.
     * 
     * @param parent The element into which the new element should be added
     * @param kigc the configuration to be used
     * @param kic the keyinfo Context to be used 
     * 
     * @exception WSSException if there is an error
     */
    private static WSSKey invokeKIC(Elem parent, 
                                    KeyInfoGeneratorConfig kigc,
                                    KeyInfoContext kic) 
                   throws WSSException {
        
        if (Logger.isEntryLogged()) {
            StringBuffer args = new StringBuffer("> invokeKIC(");
            QName qname = (null == parent) ? null : parent.qName;
            args.append("Elem parent[").append(qname).append("],");
            args.append("KeyInfoGeneratorConfig config, ");
            args.append("KeyInfoContext context)");
            Logger.log((byte) 3, clsName, args.toString());
        }
        
        WSSKey result = null;
        
        // A configuration that yields no instance is reported with its class name instead of
        // failing later on a null reference.
        KeyInfoGeneratorComponent item = kigc.getInstance();
         if (null == item) {
            String msg = WSSMessages.getString("513", 
                                               new Object[] { kigc.getClassname(),
                                                              clsName + ".invokeKIC" });
            throw new WSSException(msg);
         }
         
         // Call the creator and return the referenced token.
         result = item.getKey(parent, kic);
        
        
         if (Logger.isEntryLogged()) {
             StringBuffer args = new StringBuffer("< invokeKIC(Elem, KeyInfoGeneratorConfig, ");
             args.append("KeyInfoContext) returns WSSKey[");
             args.append(result).append("])");
             Logger.log((byte) 3, clsName, args.toString());
         }
         
         return result;
    }
    
    /**
     * Insert the new element in the correct position
     * in the list of subelements in the header.
     *   
     * @param parent The header element
     * @param child The new element
     * @param tokens The list of preexisting items.
     * @param consts the WSS constants
     */
    public static void insertElement(Elem parent, 
                                     Elem child, 
                                     Vector tokens, 
                                     WSSConstants consts) {
        if (Logger.isEntryLogged()) {
            StringBuffer args = new StringBuffer("> insertElement(");
            QName qname = (null == parent) ? null : parent.qName;
            args.append("Elem parent[").append(qname).append("],");
            qname = (null == child) ? null : child.qName;
            args.append("Elem elem[").append(qname).append("],");
            args.append("Vector tokens, WSSConstants consts)");
            Logger.log((byte) 3, clsName, args.toString());
        }
        
        Elem nextItem = null;
        int itemPos = -1;
        int addItem = -1;
        
        // An empty header skips the search, and the child is appended.
        int nbr = parent.getNbrChildren();
        
        if (nbr > 0) {
            int nbrTokens = 0;
            
            // A null token list is treated as empty, so only the QName checks decide the position.
            if (null != tokens) {
                nbrTokens = tokens.size();
            }
            
            // Find the first child that is one of the following and
            // insert the new element before it:
            //     a pre-existing stand alone token
            //     EncryptedKey
            //     ReferenceList
            //     Signature
            // nextItem/addItem track the last named child visited.
            for(int i = 0; i < nbr; i++) {
                Elem anElem = parent.getChild(i);              
                QName name = anElem.qName;
                // Children without a QName are skipped and never become the last named child.
                if (null == name) {
                    continue;
                } 
                
                nextItem = anElem;
                addItem  = i;
                
                boolean found = false;
                for (int j=0; j<nbrTokens; j++) {
                    // Standalone tokens are matched with equals, not by name, so only those exact
                    // pre-existing token elements stop the search.
                    if (anElem.equals(tokens.get(j))) {
                    	found = true;
                    	break;
                    }
               }
               
               if (found) {
                   itemPos  = i;
                   break;
               }
               // The first EncryptedKey, ReferenceList or Signature child stops the search, and
               // the new element goes directly before it.
               if (WSSConstants.QNAME_ENC_KEY.equals(name)
                       || WSSConstants.QNAME_REF_LIST.equals(name)
                       || WSSConstants.QNAME_SIGNATURE.equals(name)) {
                   itemPos  = i;
                   break;
               }
           }   
       }
       
       // If no insertion point was found and the last named child is a
       // timestamp, insert the new element before that timestamp.
       if ((itemPos == -1) && (addItem != -1) && (consts.QNAME_TIMESTAMP.equals(nextItem.qName))) {
           itemPos = addItem;
       }
           
       // With no insertion point found, the new element becomes the last child.
       if (itemPos == -1) {
           parent.addChild(child);
       } else {
           parent.insertChildAt(child, itemPos);
       }
       
       if (Logger.isEntryLogged()) {
           StringBuffer args = new StringBuffer("< insertElement(");
           args.append("Elem , Elem, Vector. WSSConstants)");
           Logger.log((byte) 3, clsName, args.toString());
       }
       
   }
}
