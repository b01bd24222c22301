/*
 * Decrypts XML Encryption content inside a SOAP envelope for a WS-Security consumer, starting from
 * an EncryptedKey or a ReferenceList element passed to invoke. A checking pass first walks the
 * target and every referenced EncryptedData. It validates each child element and gathers
 * algorithms, parameter elements, base64-decoded cipher bytes and keys resolved through the
 * key-info consumer into a DecryptionResult, with one DecryptedPart per EncryptedData. Decryption
 * runs only after that pass: when an EncryptedKey supplied key material, the data key is unwrapped
 * once and given to every part. Each part is then decrypted, and the parsed plaintext is spliced
 * into the envelope tree in place of the encrypted element or content. Finally the result is
 * linked to token and key-info results read from the shared ObjectPool and added to that pool.
 */
package com.ibm.pvcws.wss.internal.enc;

import com.ibm.pvcws.jaxp.util.Attribute;
import com.ibm.pvcws.jaxrpc.msg.Elem;
import com.ibm.pvcws.jaxrpc.msg.Envelope;
import com.ibm.pvcws.wss.internal.ObjectPool;
import com.ibm.pvcws.wss.internal.Token;
import com.ibm.pvcws.wss.internal.WSSConstants;
import com.ibm.pvcws.wss.internal.WSSConsumerComponent;
import com.ibm.pvcws.wss.internal.WSSException;
import com.ibm.pvcws.wss.internal.config.EncryptionConsumerConfig;
import com.ibm.pvcws.wss.internal.config.KeyInfoConsumerConfig;
import com.ibm.pvcws.wss.internal.config.TokenConsumerConfig;
import com.ibm.pvcws.wss.internal.context.Context;
import com.ibm.pvcws.wss.internal.context.EncryptionContext;
import com.ibm.pvcws.wss.internal.context.EncryptionHandlerContext;
import com.ibm.pvcws.wss.internal.context.KeyInfoContext;
import com.ibm.pvcws.wss.internal.core.WSSConsumer;
import com.ibm.pvcws.wss.internal.dsig.SignatureConsumer;
import com.ibm.pvcws.wss.internal.keyinfo.KeyInfoResult;
import com.ibm.pvcws.wss.internal.resource.WSSMessages;
import com.ibm.pvcws.wss.internal.util.IncParserImpl;
import com.ibm.pvcws.wss.internal.util.IncrementalParser;
import com.ibm.pvcws.wss.internal.util.Logger;
import com.ibm.pvcws.wss.internal.util.WSSFactory;
import com.ibm.pvcws.wss.internal.util.WSSKey;
import com.ibm.pvcws.wss.internal.util.WSSUtils;

import java.security.spec.AlgorithmParameterSpec;
import java.util.Enumeration;
import java.util.Vector;

import javax.xml.namespace.QName;

import org.xml.sax.SAXException;

/**
 * Holds no instance fields; per-message state travels in the DecryptionResult built by each invoke
 * call, the EncryptionContext and the ObjectPool, so the object itself carries nothing between
 * messages.
 */
public class EncryptionConsumer implements WSSConsumerComponent {

    // Class name for logging.
    private static final String clsName =
        EncryptionConsumer.class.getName();

    /**
     * Alias returned by getAlias; it is the fully qualified class name, the same string used as
     * the logging name.
     */
    public static final String ALIAS = clsName;

    // Wrapper element produced by the incremental parser around parsed content.
    private static final QName INC_PARSE_ELEM =
        new QName(IncrementalParser.INC_PARSE_NS_URI, "incParseDoc");

    static String copyright() {
        return "\n\n(C) Copyright Sample Vendor 2003, 2005.\n\n";
    }

    public String getAlias() {
        return ALIAS;
    }

    /**
     * Validates the kind of target, collects everything needed into a DecryptionResult, decrypts
     * in place and records the result. The context is cast to EncryptionContext without a check,
     * so any other Context type ends in a ClassCastException. Every validation or decryption
     * failure raised here surfaces as a WSSException carrying the factory's ERROR_FAILED_CHECK
     * code.
     */
    public void invoke(Elem target, Context context)
        throws WSSException {
        // Entry and exit trace strings are built only when entry logging is enabled, so otherwise
        // the string building costs nothing; the same pattern repeats in every method.
        if(Logger.isEntryLogged()) {
            StringBuffer sb = new StringBuffer("> invoke(");
            QName qName = null;
            if(target != null) qName = target.qName;
            sb.append("Elem target[").append(qName).append("],");
            sb.append("Context context)");
            Logger.log((byte) 3, clsName, sb.toString());
        }
        // Unwrap the context.
        EncryptionContext enc = (EncryptionContext)context;
        // The factory supplies the error constants, the algorithm allow checks and the encryption
        // handlers used later.
        WSSFactory        wsf = enc.getFactory();
        WSSConstants   consts = wsf.getConstants();

        // The target must be either ReferenceList or EncryptedKey.
        if(target == null) {
            String msg = WSSMessages.getString("504", clsName+".invoke");
            throw new WSSException(consts.ERROR_FAILED_CHECK, msg);
        }

        // The configuration fixes the only accepted data and key encryption algorithms and the
        // key-info consumer used to resolve keys.
        EncryptionConsumerConfig     config = (EncryptionConsumerConfig)enc.getConfiguration();
        if(Logger.isDebugLogged()) {
            Logger.log((byte) 4, clsName, "The configuraion: "+config);
        }

        enc.getMessageContext();
        // The pool is shared beyond this class: getToken reads key-info results and tokens from
        // it, and the finished DecryptionResult is added to it.
        ObjectPool                   objPool = enc.getObjectPool();
        Envelope                    envelope = enc.getSOAPEnvelope();
        DecryptionResult           dresult  = null;
        // An EncryptedKey may carry its own ReferenceList as a child, so both branches yield the
        // same result shape: algorithms, optional key-level cipher bytes and key, and an array of
        // parts.
        if(WSSConstants.QNAME_ENC_KEY.equals(target.qName)) {
            dresult = checkEncryptedKey(envelope, target, config, wsf, consts, objPool, enc);
        } else if(WSSConstants.QNAME_REF_LIST.equals(target.qName)) {
            dresult = checkReferenceList(envelope, target, config, wsf, consts, objPool, enc);
        } else {
            String msg = WSSMessages.getString("510", new Object[]{target.qName, clsName+".invoke"});
            throw new WSSException(consts.ERROR_FAILED_CHECK, msg);
        }
        // Order matters: decrypt needs the fully collected result, and setDecryptionResult runs
        // only after every part was decrypted. A failure in any part throws before the result
        // reaches the pool, though parts decrypted earlier stay replaced in the envelope.
        decrypt(dresult, wsf, consts, enc);

        setDecryptionResult(dresult, config, consts, objPool);

        if(Logger.isEntryLogged()) {
            Logger.log((byte) 3, clsName, "< invoke(Elem, Context)");
        }
    }

    // ---------------------------------------------------------------------
    // Method for ReferenceList.
    // ---------------------------------------------------------------------

    private static DecryptionResult checkReferenceList(Envelope    envelope,
                                                       Elem        target,
                                                       EncryptionConsumerConfig config,
                                                       WSSFactory  wsf,
                                                       WSSConstants consts,
                                                       ObjectPool  pool,
                                                       EncryptionContext context)
        throws WSSException {
        if(Logger.isEntryLogged()) {
            StringBuffer sb = new StringBuffer("> checkReferenceList(");
            QName qName = null;
            if(envelope != null) qName = envelope.qName;
            sb.append("Envelope envelope[").append(qName).append("],");
            qName = null;
            if(target != null) qName = target.qName;
            sb.append("Elem target[").append(qName).append("],");
            sb.append("EncryptionConsumerConfig config, WSSFactory factory, ");
            sb.append("WSSConstants consts, ObjectPool pool, EncryptionContext context)");
            Logger.log((byte) 3, clsName, sb.toString());
        }
        // A fresh result for a standalone ReferenceList; this path assigns no key-level cipher
        // value or key itself.
        DecryptionResult result = new DecryptionResult(config);
        checkReferenceList(result, envelope, target, config, wsf, consts, pool, context);
        if(Logger.isEntryLogged()) {
            StringBuffer sb = new StringBuffer("< checkReferenceList(Envelope, Elem, ");
            sb.append("EncryptionConsumerConfig, WSSFactory, WSSConstants, ObjectPool, ");
            sb.append("EncryptionContext) returns DecryptionResult[").append(result).append("]");
            Logger.log((byte) 3, clsName, sb.toString());
        }
        return result;
    }

    /**
     * Shared worker for both entry paths: it fills result with one DecryptedPart per DataReference
     * child of target, in document order. checkEncryptedKey calls it directly for a nested
     * ReferenceList, so result may already hold key-level fields. A second nested ReferenceList
     * would replace the parts array set by the first.
     */
    private static void checkReferenceList(DecryptionResult result,
                                           Envelope    envelope,
                                           Elem        target,
                                           EncryptionConsumerConfig config,
                                           WSSFactory  wsf,
                                           WSSConstants consts,
                                           ObjectPool  pool,
                                           EncryptionContext context)
        throws WSSException {
        if(Logger.isEntryLogged()) {
            StringBuffer sb = new StringBuffer("> checkReferenceList(");
            sb.append("DecryptionResult part, ");
            QName qName = null;
            if(envelope != null) qName = envelope.qName;
            sb.append("Envelope envelope[").append(qName).append("],");
            qName = null;
            if(target != null) qName = target.qName;
            sb.append("Elem target[").append(qName).append("],");
            sb.append("EncryptionConsumerConfig config, WSSFactory factory, ");
            sb.append("WSSConstants consts, ObjectPool pool, EncryptionContext context)");
            Logger.log((byte) 3, clsName, sb.toString());
        }
        // Parts are collected before the array is sized; when no DataReference is found the array
        // is never assigned and result._parts keeps its earlier value.
        Vector     vparts  = new Vector();

        Elem on;
        for(Enumeration ee = target.getChildren(); ee.hasMoreElements(); ) {
            on = (Elem)ee.nextElement();
            if(on.qName == null) continue;

            if(WSSConstants.QNAME_DATA_REF.equals(on.qName)) {
                Attribute uriA = on.getAttribute(WSSConstants.ATTR_URI);
                if(uriA == null) {
                    String msg = WSSMessages.getString("000", new Object[]{
                        on.qName.getLocalPart(), WSSConstants.ATTR_URI, clsName+".checkReferenceList()"});
                    throw new WSSException(consts.ERROR_FAILED_CHECK, msg);
                }
                String uri = uriA.value;
                // Only same-document fragment references are accepted: the value must start with
                // '#' and name at least one character. So "#" alone, or "part1" without the hash,
                // both fail.
                if(uri == null || uri.length() < 2 || uri.charAt(0) != '#') {
                    String msg = WSSMessages.getString("044", new Object[]{uri, clsName+".checkReferenceList()"});
                    throw new WSSException(consts.ERROR_FAILED_CHECK, msg);
                }
                // Example: URI "#enc-1" becomes the id "enc-1", which is looked up across the
                // whole envelope and also stored on the part for log and error text.
                uri  = uri.substring(1);
                Elem elem = WSSUtils.getElementById(envelope, consts, uri);
                // The referenced element must be an EncryptedData; anything else is rejected with
                // its actual name in the message.
                if(!WSSConstants.QNAME_ENC_DATA.equals(elem.qName)) {
                    String msg = WSSMessages.getString("322", new Object[]{uri, elem.qName});
                    throw new WSSException(consts.ERROR_FAILED_CHECK, msg);
                }
                DecryptionResult.DecryptedPart part = checkEncryptedData(elem, config, wsf, consts, pool, context);
                part._uri = uri;
                // Each part overwrites the result's data algorithm, so the last part wins.
                // checkEncryptedData accepts only the single configured data algorithm, so every
                // part that has an EncryptionMethod carries the same value. A part without one
                // leaves null here, and decryptEncryptedKey needs this value to turn unwrapped key
                // bytes into a data key.
                result._algoDEM = part._algoDEM;
                vparts.addElement(part);

            } else {

                // Unknown children are tolerated and only reported at debug level.
                if(Logger.isDebugLogged()) {
                    StringBuffer sb = new StringBuffer("There is an unknown element \"")
                        .append(on.qName).append("\" in the \"")
                        .append(target.qName).append("\" element.");
                    Logger.log((byte) 4, clsName, sb.toString());
                }
            }
        }
        // The array keeps DataReference order, which is the order decrypt processes the parts in.
        int maxParts = vparts.size();
        if(maxParts > 0) {
            DecryptionResult.DecryptedPart[] dparts = new DecryptionResult.DecryptedPart[maxParts];
            for(int dd = 0; dd < maxParts; dd++) dparts[dd] = (DecryptionResult.DecryptedPart)vparts.elementAt(dd);
            result._parts = dparts;
        }
        if(Logger.isEntryLogged()) {
            StringBuffer sb = new StringBuffer("< checkReferenceList(DecryptionResult, ");
            sb.append("Envelope, Elem, EncryptionConsumerConfig, WSSFactory, ");
            sb.append("WSSConstants, ObjectPool, EncryptionContext)");
            Logger.log((byte) 3, clsName, sb.toString());
        }
    }

    /**
     * Validates one EncryptedData element and captures, without decrypting, what
     * decryptEncryptedData will need: content versus element mode, the algorithm and its parameter
     * element, the key from KeyInfo and the cipher bytes. Each of EncryptionMethod, KeyInfo and
     * CipherData may appear at most once. Their absence is not an error here; decryptEncryptedData
     * rejects it later.
     */
    private static DecryptionResult.DecryptedPart checkEncryptedData(Elem target,
                                                                     EncryptionConsumerConfig config,
                                                                     WSSFactory  wsf,
                                                                     WSSConstants consts,
                                                                     ObjectPool  pool,
                                                                     EncryptionContext context)
        throws WSSException {
        if(Logger.isEntryLogged()) {
            StringBuffer sb = new StringBuffer("> checkEncryptedData(");
            QName qName = null;
            if(target != null) qName = target.qName;
            sb.append("Elem target[").append(qName).append("],");
            sb.append("EncryptionConsumerConfig config, WSSFactory factory, ");
            sb.append("WSSConstants consts, ObjectPool pool, EncryptionContext context)");
            Logger.log((byte) 3, clsName, sb.toString());
        }
        QName qName = target.qName;

        Attribute typeA = target.getAttribute(WSSConstants.ATTR_TYPE);
        if(typeA == null) {
            String msg = WSSMessages.getString("000", new Object[]{
                qName.getLocalPart(), WSSConstants.ATTR_TYPE, clsName+".checkEncryptedData()"});
            throw new WSSException(consts.ERROR_FAILED_CHECK, msg);
        }
        // type is true for Content mode, where the EncryptedData replaces the content of its
        // parent, and false for Element mode, where it stands in for one whole element.
        boolean type;
        // The Type value is trimmed before the exact comparison, so surrounding whitespace is
        // accepted but any other spelling is rejected.
        String string = WSSUtils.trim(typeA.value);
        if("http://www.w3.org/2001/04/xmlenc#Element".equals(string)) {
            type = false;
        } else if("http://www.w3.org/2001/04/xmlenc#Content".equals(string)) {
            type = true;
        } else {
            String msg = WSSMessages.getString("324", new Object[]{target.qName.getLocalPart(), string});
            throw new WSSException(consts.ERROR_FAILED_CHECK, msg);
        }

        DecryptionResult.DecryptedPart result = new DecryptionResult.DecryptedPart();
        result._type  = type;
        result._edata = target;
        // _object records what gets replaced: the parent in Content mode, whose children are all
        // swapped out later, or the EncryptedData itself in Element mode, which is later swapped
        // for the decrypted element.
        if(type) result._object = target.parent;
        else result._object = target;

        byte[]     cipV  = null;
        WSSKey     encKey = null;

        Elem on;
        for(Enumeration ee = target.getChildren(); ee.hasMoreElements(); ) {
            on = (Elem)ee.nextElement();
            if(on.qName == null) continue;

            if(WSSConstants.QNAME_ENC_METHOD.equals(on.qName)) {
                // _algoDEM is set by the first EncryptionMethod, or that call throws, so any
                // second EncryptionMethod is rejected here.
                if(result._algoDEM != null) {
                    String msg = WSSMessages.getString("002",
                        new Object[]{target.qName.getLocalPart(), on.qName.getLocalPart(), clsName+".checkEncryptedData()"});
                    throw new WSSException(consts.ERROR_FAILED_CHECK, msg);
                }
                Attribute algoA = on.getAttribute(WSSConstants.ATTR_ALGORITHM);
                if(algoA == null) {
                    String msg = WSSMessages.getString("000",
                        new Object[]{on.qName.getLocalPart(), WSSConstants.ATTR_ALGORITHM, clsName+".checkEncryptedData()"});
                    throw new WSSException(consts.ERROR_FAILED_CHECK, msg);
                }
                string = WSSUtils.trim(algoA.value);
                // Two gates: the algorithm must equal the one configured for data encryption and
                // the factory must allow it; failing either reports the offending algorithm.
                if( config.getDataEncryptionMethod().getAlgorithm().equals(string) &&
                    wsf.allowDataEncryption(string) ) {
                    result._algoDEM = string;
                } else {
                    String msg = WSSMessages.getString("321", string);
                    throw new WSSException(consts.ERROR_FAILED_CHECK, msg);
                }
                // The EncryptionMethod element itself, not parsed values, is kept when it has
                // children; the data handler's unmarshalParameter reads it at decrypt time.
                // Without children _paramDEM stays unset.
                if(on.getNbrChildren(true) > 0) result._paramDEM = on; // pass an element.

            } else if(WSSConstants.QNAME_KEY_INFO.equals(on.qName)) {

                // The duplicate check tests the key already obtained, so it triggers only after an
                // earlier KeyInfo produced a non-null key.
                if(encKey != null) {
                    // keyinfo is already set.
                    String msg = WSSMessages.getString("002",
                        new Object[]{target.qName.getLocalPart(), on.qName.getLocalPart(), clsName+".checkEncryptedData()"});
                    throw new WSSException(consts.ERROR_FAILED_CHECK, msg);
                }
                KeyInfoConsumerConfig kconfig = config.getEncryptionKeyInfo();
                KeyInfoContext        kcontxt = new KeyInfoContext(context, kconfig, (byte) 1);
                // Resolved through the configured encryption key-info consumer with the shared
                // pool. The returned key decrypts this part unless an EncryptedKey supplies a key
                // that decrypt then gives to every part.
                encKey = WSSConsumer.invokeKIC(on, kconfig, pool, kcontxt);

            } else if(WSSConstants.QNAME_CIP_DATA.equals(on.qName)) {

                if(cipV != null) {
                    String msg = WSSMessages.getString("002",
                        new Object[]{target.qName.getLocalPart(), on.qName.getLocalPart(), clsName+".checkEncryptedData()"});
                    throw new WSSException(consts.ERROR_FAILED_CHECK, msg);
                }
                // Cipher bytes are decoded now but decrypted only later; null here means
                // CipherData had no CipherValue child.
                cipV = checkCipherData(on, consts);

            } else {

                if(Logger.isDebugLogged()) {
                    StringBuffer sb = new StringBuffer("There is an unknown element \"")
                        .append(on.qName).append("\" in the \"")
                        .append(target.qName).append("\" element.");
                    Logger.log((byte) 4, clsName, sb.toString());
                }
            }
        }
        // Assigned after the loop, so a part may leave with null cipher bytes or a null key;
        // decryptEncryptedData rejects those cases.
        result._cipV   = cipV;
        result._encKey = encKey;
        if(Logger.isEntryLogged()) {
            StringBuffer sb = new StringBuffer("< checkEncryptedData(Elem, ");
            sb.append("EncryptionConsumerConfig, WSSFactory, WSSConstants, ObjectPool, ");
            sb.append("EncryptionContext) returns DecryptedPart[").append(result).append("]");
            Logger.log((byte) 3, clsName, sb.toString());
        }
        return result;
    }

    /**
     * Returns the base64-decoded bytes of the single CipherValue child, or null when there is
     * none; a second CipherValue is rejected and other children are only logged at debug level.
     */
    private static byte[] checkCipherData(Elem target,
                                          WSSConstants consts)
        throws WSSException {
        if(Logger.isEntryLogged()) {
            StringBuffer sb = new StringBuffer("> checkCipherData(");
            QName qName = null;
            if(target != null) qName = target.qName;
            sb.append("Elem target[").append(qName).append("],");
            sb.append("WSSConstants consts)");
            Logger.log((byte) 3, clsName, sb.toString());
        }
        byte[]     result = null;
        Elem on;
        for(Enumeration ee = target.getChildren(); ee.hasMoreElements(); ) {
            on = (Elem)ee.nextElement();
            if(on.qName == null) continue;

            if(WSSConstants.QNAME_CIP_VALUE.equals(on.qName)) {
                if(result != null) {
                    String msg = WSSMessages.getString("002",
                        new Object[]{target.qName.getLocalPart(), on.qName.getLocalPart(), clsName+".checkCipherData()"});
                    throw new WSSException(consts.ERROR_FAILED_CHECK, msg);
                }
                String text = WSSUtils.getTextValue(on);
                // Whitespace is erased before decoding, so base64 text wrapped over several lines
                // or indented is joined into one run before it reaches the decoder.
                result = WSSUtils.decode_base64(WSSUtils.eraseSpaces(text));
            } else {

                if(Logger.isDebugLogged()) {
                    StringBuffer sb = new StringBuffer("There is an unknown element \"")
                        .append(on.qName).append("\" in the \"")
                        .append(target.qName).append("\" element.");
                    Logger.log((byte) 4, clsName, sb.toString());
                }
            }
        }
        if(Logger.isEntryLogged()) {
            StringBuffer sb = new StringBuffer("< checkCipherData(Elem, WSSConstants) returns byte[]");
            Logger.log((byte) 3, clsName, sb.toString());
        }
        return result;
    }

    // ---------------------------------------------------------------------
    // Method for EncryptedKey.
    // ---------------------------------------------------------------------

    private static DecryptionResult checkEncryptedKey(Envelope     envelope,
                                                      Elem         target,
                                                      EncryptionConsumerConfig config,
                                                      WSSFactory   wsf,
                                                      WSSConstants consts,
                                                      ObjectPool   pool,
                                                      EncryptionContext context)
        throws WSSException {
        if(Logger.isEntryLogged()) {
            StringBuffer sb = new StringBuffer("> checkEncryptedKey(");
            QName qName = null;
            if(envelope != null) qName = envelope.qName;
            sb.append("Envelope envelope[").append(qName).append("],");
            qName = null;
            if(target != null) qName = target.qName;
            sb.append("Elem target[").append(qName).append("],");
            sb.append("EncryptionConsumerConfig config, WSSFactory factory, ");
            sb.append("WSSConstants consts, ObjectPool pool, EncryptionContext context)");
            Logger.log((byte) 3, clsName, sb.toString());
        }
        DecryptionResult result = new DecryptionResult(config);

        byte[]    cipV  = null;
        WSSKey    encKey = null;

        Elem on;
        for(Enumeration ee = target.getChildren(); ee.hasMoreElements(); ) {
            on = (Elem)ee.nextElement();
            if(on.qName == null) continue;

            if(WSSConstants.QNAME_ENC_METHOD.equals(on.qName)) {
                // As with the data algorithm, the first EncryptionMethod either sets _algoKEM or
                // throws, so any second one is rejected.
                if(result._algoKEM != null) {
                    String msg = WSSMessages.getString("002",
                        new Object[]{target.qName.getLocalPart(), on.qName.getLocalPart(), clsName+".checkEncryptedKey()"});
                    throw new WSSException(consts.ERROR_FAILED_CHECK, msg);
                }
                Attribute algoA = on.getAttribute(WSSConstants.ATTR_ALGORITHM);
                if(algoA == null) {
                    String msg = WSSMessages.getString("000",
                        new Object[]{on.qName.getLocalPart(), WSSConstants.ATTR_ALGORITHM, clsName+".checkEncryptedKey()"});
                    throw new WSSException(consts.ERROR_FAILED_CHECK, msg);
                }
                String string = WSSUtils.trim(algoA.value);
                // The key transport algorithm must equal the configured key encryption method and
                // be allowed by the factory.
                if( config.getKeyEncryptionMethod().getAlgorithm().equals(string) &&
                    wsf.allowKeyEncryption(string) ) {
                    result._algoKEM = string;
                } else {
                    String msg = WSSMessages.getString("320", string);
                    throw new WSSException(consts.ERROR_FAILED_CHECK, msg);
                }
                // _paramKEM keeps the EncryptionMethod element for the key handler's
                // unmarshalParameter; a bare EncryptionMethod leaves it unset.
                if(on.getNbrChildren(true) > 0) result._paramKEM = on; // pass an element.

            } else if(WSSConstants.QNAME_KEY_INFO.equals(on.qName)) {

                if(encKey != null) {
                    // keyinfo is already set.
                    String msg = WSSMessages.getString("002",
                        new Object[]{target.qName.getLocalPart(), on.qName.getLocalPart(), clsName+".checkEncryptedKey()"});
                    throw new WSSException(consts.ERROR_FAILED_CHECK, msg);
                }
                KeyInfoConsumerConfig kconfig = config.getEncryptionKeyInfo();
                KeyInfoContext        kcontxt = new KeyInfoContext(context, kconfig, (byte) 1);
                // This key is the one that decrypts the EncryptedKey's own cipher value, not the
                // data key itself.
                encKey = WSSConsumer.invokeKIC(on, kconfig, pool, kcontxt);

            } else if(WSSConstants.QNAME_CIP_DATA.equals(on.qName)) {

                if(cipV != null) {
                    String msg = WSSMessages.getString("002",
                        new Object[]{target.qName.getLocalPart(), on.qName.getLocalPart(), clsName+".checkEncryptedKey()"});
                    throw new WSSException(consts.ERROR_FAILED_CHECK, msg);
                }
                cipV = checkCipherData(on, consts);

            } else if(WSSConstants.QNAME_REF_LIST.equals(on.qName)) {

                // Parts are added to this same result. Its position among the other children does
                // not matter, because nothing is decrypted until every child has been read.
                checkReferenceList(result, envelope, on, config, wsf, consts, pool, context);

            } else {

                if(Logger.isDebugLogged()) {
                    StringBuffer sb = new StringBuffer("There is an unknown element \"")
                        .append(on.qName).append("\" in the \"")
                        .append(target.qName).append("\" element.");
                    Logger.log((byte) 4, clsName, sb.toString());
                }
            }
        }
        // Missing pieces are not rejected here; decrypt and decryptEncryptedKey check them.
        result._cipV   = cipV;
        result._encKey = encKey;
        if(Logger.isEntryLogged()) {
            StringBuffer sb = new StringBuffer("< checkEncryptedKey(Envelope, Elem, ");
                sb.append("EncryptionConsumerConfig, WSSFactory, WSSConstants, ObjectPool, ");
                sb.append("EncryptionContext) returns DecryptionResult[").append(result).append("]");
            Logger.log((byte) 3, clsName, sb.toString());
        }
        return result;
    }

    // ---------------------------------------------------------------------
    // Method for decrypt.
    // ---------------------------------------------------------------------

    private static void decrypt(DecryptionResult result,
                                WSSFactory wsf,
                                WSSConstants consts,
                                EncryptionContext context)
        throws WSSException {
        if(Logger.isEntryLogged()) {
            StringBuffer sb = new StringBuffer("> decrypt(");
            sb.append("DecryptionResult result[").append(result).append("],");
            sb.append("WSSFactory factory, WSSConstants consts, EncryptionContext context)");
            Logger.log((byte) 3, clsName, sb.toString());
        }
        DecryptionResult.DecryptedPart[] parts = result._parts;
        int    maxParts = parts.length;
        // An empty parts array means there is nothing to decrypt; the message names both possible
        // containers and both child kinds.
        if(maxParts == 0) {
            String msg = WSSMessages.getString("003",
                new Object[]{WSSConstants.QNAME_REF_LIST.getLocalPart()+" / "+
                             WSSConstants.QNAME_ENC_KEY.getLocalPart(),
                             WSSConstants.QNAME_DATA_REF.getLocalPart()+" / "+
                             WSSConstants.QNAME_REF_LIST.getLocalPart(),
                             clsName+".decrypt()"});
            throw new WSSException(consts.ERROR_FAILED_CHECK, msg);
        }
        // Either field being present sends the result through decryptEncryptedKey, which then
        // demands both of them plus both algorithms.
        if(result._encKey != null || result._cipV != null) {
            WSSKey encKey = decryptEncryptedKey(result, wsf, consts, context);
            for(int dd = 0; dd < maxParts; dd++) parts[dd]._encKey = encKey;
        }
        // Each part is decrypted and spliced into the envelope before the next one starts, so a
        // failure leaves earlier parts already replaced.
        for(int dd = 0; dd < maxParts; dd++) {
            decryptEncryptedData(parts[dd], wsf, consts, context);
        }
        if(Logger.isEntryLogged()) {
            StringBuffer sb = new StringBuffer("> decrypt(DecryptionResult, ");
            sb.append("WSSFactory, WSSConstants, EncryptionContext)");
            Logger.log((byte) 3, clsName, sb.toString());
        }
    }

    /**
     * Unwraps the data key in two steps. The key-encryption handler decrypts the EncryptedKey
     * cipher bytes with the KeyInfo key, and the data-encryption handler turns the raw bytes into
     * a WSSKey for the data algorithm. Its prerequisites are checked in order: data algorithm, key
     * algorithm, cipher bytes, then KeyInfo key.
     */
    private static WSSKey decryptEncryptedKey(DecryptionResult result,
                                              WSSFactory wsf,
                                              WSSConstants consts,
                                              EncryptionContext context)
        throws WSSException {
        if(Logger.isEntryLogged()) {
            StringBuffer sb = new StringBuffer("> decryptEncryptedKey(");
            sb.append("DecryptionResult result[").append(result).append("],");
            sb.append("WSSFactory factory, WSSConstants consts, EncryptionContext context)");
            Logger.log((byte) 3, clsName, sb.toString());
        }
        // _algoDEM comes from the last part collected; a standalone EncryptedKey with no
        // DataReference fails earlier in decrypt.
        if(result._algoDEM == null) {
            String msg = WSSMessages.getString("003",
                new Object[]{WSSConstants.QNAME_ENC_DATA.getLocalPart(),
                             WSSConstants.QNAME_ENC_METHOD.getLocalPart(),
                             clsName+".decryptEncryptedKey()"});
            throw new WSSException(consts.ERROR_FAILED_CHECK, msg);
        }
        if(result._algoKEM == null) {
            String msg = WSSMessages.getString("003",
                new Object[]{WSSConstants.QNAME_ENC_KEY.getLocalPart(),
                             WSSConstants.QNAME_ENC_METHOD.getLocalPart(),
                             clsName+".decryptEncryptedKey()"});
            throw new WSSException(consts.ERROR_FAILED_CHECK, msg);
        }
        if(result._cipV == null) {
            String msg = WSSMessages.getString("003",
                new Object[]{WSSConstants.QNAME_ENC_KEY.getLocalPart(),
                             WSSConstants.QNAME_CIP_DATA.getLocalPart(),
                             clsName+".decryptEncryptedKey()"});
            throw new WSSException(consts.ERROR_FAILED_CHECK, msg);
        }
        if(result._encKey == null) {
            String msg = WSSMessages.getString("003",
                new Object[]{WSSConstants.QNAME_ENC_KEY.getLocalPart(),
                             WSSConstants.QNAME_KEY_INFO.getLocalPart(),
                             clsName+".decryptEncryptedKey()"});
            throw new WSSException(consts.ERROR_FAILED_CHECK, msg);
        }
        EncryptionHandler kHandler  = wsf.getKeyEncryptionHandler(result._algoKEM);
        EncryptionHandlerContext hc = new EncryptionHandlerContext(context, null);
        // _paramKEM may be unset when EncryptionMethod had no children; the handler receives it as
        // is.
        AlgorithmParameterSpec  spec = kHandler.unmarshalParameter(result._paramKEM, hc);
        // The whole cipher array is decrypted, from offset 0 through its full length, giving the
        // raw data-key bytes.
        byte[]               cidKey = kHandler.decrypt(result._encKey, spec, result._cipV, 0, result._cipV.length);
        if(Logger.isInfoLogged()) {
            Logger.log((byte) 2, clsName, "The key used for data decryption has been decrypted.");
        }

        EncryptionHandler dHandler  = wsf.getDataEncryptionHandler(result._algoDEM);
        // The data handler builds the key, so it matches the data algorithm shared by every part.
        WSSKey            encKey = dHandler.generateKey(cidKey);

        if(Logger.isEntryLogged()) {
            StringBuffer sb = new StringBuffer("> decrypt(DecryptionResult, ");
            sb.append("WSSFactory, WSSConstants, EncryptionContext) returns WSSKey[");
            sb.append(encKey).append("]");
            Logger.log((byte) 3, clsName, sb.toString());
        }
        return encKey;
    }

    /**
     * Decrypts one part and replaces the encrypted markup in the tree with the parsed plaintext.
     * It requires algorithm, cipher bytes and key, checked in that order. Element mode swaps the
     * EncryptedData for exactly one decrypted element at the same position. Content mode replaces
     * every child of the parent with the decrypted nodes.
     */
    private static void decryptEncryptedData(DecryptionResult.DecryptedPart result,
                                             WSSFactory wsf,
                                             WSSConstants consts,
                                             EncryptionContext context)
        throws WSSException {
        if(Logger.isEntryLogged()) {
            StringBuffer sb = new StringBuffer("> decryptEncryptedData(");
            sb.append("DecryptedPart part[").append(result).append("],");
            sb.append("WSSFactory factory, WSSConstants consts, EncryptionContext context)");
            Logger.log((byte) 3, clsName, sb.toString());
        }
        if(result._algoDEM == null) {
            String msg = WSSMessages.getString("003",
                new Object[]{WSSConstants.QNAME_ENC_DATA.getLocalPart(),
                             WSSConstants.QNAME_ENC_METHOD.getLocalPart(),
                             clsName+".decryptEncryptedData()"});
            throw new WSSException(consts.ERROR_FAILED_CHECK, msg);
        }
        if(result._cipV == null) {
            String msg = WSSMessages.getString("003",
                new Object[]{WSSConstants.QNAME_ENC_DATA.getLocalPart(),
                             WSSConstants.QNAME_CIP_DATA.getLocalPart(),
                             clsName+".decryptEncryptedData()"});
            throw new WSSException(consts.ERROR_FAILED_CHECK, msg);
        }
        if(result._encKey == null) {
            String msg = WSSMessages.getString("003",
                new Object[]{WSSConstants.QNAME_ENC_DATA.getLocalPart(),
                             WSSConstants.QNAME_KEY_INFO.getLocalPart(),
                             clsName+".decryptEncryptedData()"});
            throw new WSSException(consts.ERROR_FAILED_CHECK, msg);
        }
        EncryptionHandler dHandler  = wsf.getDataEncryptionHandler(result._algoDEM);
        EncryptionHandlerContext hc = new EncryptionHandlerContext(context, null);
        // _paramDEM may be unset when EncryptionMethod had no children; the handler receives it as
        // is.
        AlgorithmParameterSpec  spec = dHandler.unmarshalParameter(result._paramDEM, hc);
        byte[]               cipV  = dHandler.decrypt(result._encKey, spec, result._cipV, 0, result._cipV.length);
        if(Logger.isInfoLogged()) {
            StringBuffer sb = new StringBuffer("Decrypted element (uri=\"");
            sb.append(result._uri).append("\")");
            Logger.log((byte) 2, clsName, sb.toString());
        }

        boolean type   = result._type;
        Elem    edata  = result._edata;
        Elem    parent = null;
        // In Content mode _object already is the parent; in Element mode the parent is read from
        // the EncryptedData at this point.
        if(type) parent = result._object;
        else parent = result._object.parent;
        // Parse decrypted element.
        Elem    decValue = null;
        // A new parser is made for each part, and the plaintext bytes are read as UTF-8 with the
        // target parent passed to the parser.
        IncParserImpl parser = new IncParserImpl();
        try {
            decValue = parser.parse(cipV, "utf-8", parent);
        } catch(SAXException se) {
            // The error text names the part by its reference uri.
            String decEnc = result._uri;
            String msg = WSSMessages.getString("323", decEnc);
            throw new WSSException(consts.ERROR_FAILED_CHECK, msg, se);
        }

        // The parse result must hold exactly one child by the count taken with the true flag; that
        // child is looked up next as the incParseDoc wrapper.
        if(decValue == null || decValue.getNbrChildren(true) != 1) {
            String decEnc = result._uri;
            String msg = WSSMessages.getString("323", decEnc);
            throw new WSSException(consts.ERROR_FAILED_CHECK, msg);
        }

        // The wrapper holds the decrypted nodes; a null wrapper fails both mode checks below.
        Elem    dec = decValue.getChild(INC_PARSE_ELEM);
        if(!type) {
            // Element mode needs exactly one decrypted node, which takes the EncryptedData's
            // place.
            if(dec == null || dec.getNbrChildren() != 1) {
                String decEnc = result._uri;
                String msg = WSSMessages.getString("323", decEnc);
                throw new WSSException(consts.ERROR_FAILED_CHECK, msg);
            }
            // Example: parent children [A, EncryptedData, B] give ind 1. Deleting leaves [A, B],
            // and inserting X at 1 yields [A, X, B]. If the EncryptedData were not found among the
            // children, ind would stay 0 and X would go first.
            int ind = 0;
            Elem on;
            for(int dd = 0; dd < parent.getNbrChildren(); dd++) {
                if(parent.getChild(dd) == edata) {
                    ind = dd;
                    break;
                }
            }
            parent.delChild(edata); 
            on = dec.getChild(0);
            parent.insertChildAt(on, ind++);
            on.setParent(parent);
            // _object now points at the decrypted element, so the pooled result refers to the
            // plaintext node instead of the removed EncryptedData.
            result._object = on;

        } else {
            // Content mode accepts one or more decrypted nodes.
            if(dec == null || dec.getNbrChildren() == 0) {
                String decEnc = result._uri;
                String msg = WSSMessages.getString("323", decEnc);
                throw new WSSException(consts.ERROR_FAILED_CHECK, msg);
            }
            // All existing children of the parent are dropped, not only the EncryptedData. The
            // decrypted nodes are then appended in order and re-parented; e.g. a parent holding
            // [EncryptedData] ends up holding [X, Y].
            parent.children.removeAllElements();
            Enumeration ee = dec.getChildren();
            if(ee != null) {
                while(ee.hasMoreElements()) {
                    Elem on = (Elem)ee.nextElement();
                    parent.addChild(on);
                    on.setParent(parent);
                }
            }
        }

        if(Logger.isEntryLogged()) {
            StringBuffer sb = new StringBuffer("> decryptEncryptedData(DecryptedPart, ");
            sb.append("WSSFactory, WSSConstants, EncryptionContext)");
            Logger.log((byte) 3, clsName, sb.toString());
        }
    }

    // ---------------------------------------------------------------------
    // Method for the decryption result.
    // ---------------------------------------------------------------------

    private static void setDecryptionResult(DecryptionResult dresult,
                                            EncryptionConsumerConfig config,
                                            WSSConstants consts,
                                            ObjectPool pool)
        throws WSSException {
        if(Logger.isEntryLogged()) {
            StringBuffer sb = new StringBuffer("> setDecryptionResult(DecryptionResult result,");
            sb.append("EncryptionConsumerConfig config, WSSConstants consts, ObjectPool pool)");
            Logger.log((byte) 3, clsName, sb.toString());
        }
        Token token = getToken(dresult, config, consts, pool);
        dresult._token = token;
        // The result enters the shared pool only after it is complete and its token is set.
        pool.add(dresult);
        if(Logger.isEntryLogged()) {
            StringBuffer sb = new StringBuffer("< setDecryptionResult(DecryptionResult,");
            sb.append("EncryptionConsumerConfig, WSSConstants, ObjectPool)");
            Logger.log((byte) 3, clsName, sb.toString());
        }
    }

    /**
     * Scans key-info results in order and returns the first one produced by the given key-info
     * config that has no error, or null. Each result examined before that match is recorded in
     * dresult._kresults, keyed by its key-info consumer, and a later one with the same consumer
     * replaces an earlier entry. Example: [R0 other, R1 config with error, R2 config ok, R3]
     * records R0 and R1 and returns R2.
     */
    private static KeyInfoResult getProcessedResult(DecryptionResult dresult,
                                                    KeyInfoResult[] results,
                                                    KeyInfoConsumerConfig config) {
        if(Logger.isEntryLogged()) {
            StringBuffer sb = new StringBuffer("> getProcessedResult(DecryptionResult dresult,");
            sb.append("KeyInfoResult[] results, KeyInfoConsumerConfig config)");
            Logger.log((byte) 3, clsName, sb.toString());
        }
        KeyInfoResult kresult = null;
        int maxResult = results.length;
        if(maxResult > 0) {
            KeyInfoResult on;
            for(int dd = 0; dd < maxResult; dd++) {
                on = results[dd];
                if(config.equals(on.getKeyInfoConsumer()) && on.getError() == null) {
                    kresult = on;
                    break;
                }
                dresult._kresults.put(on.getKeyInfoConsumer(), on);
            }
        }
        if(Logger.isEntryLogged()) {
            StringBuffer sb = new StringBuffer("< getProcessedResult(VerificationResult,");
            sb.append("KeyInfoResult[], KeyInfoConsumerConfig ) returns KeyInfoResult[");
            sb.append(kresult).append("]");
            Logger.log((byte) 3, clsName, sb.toString());
        }
        return kresult;
    }

    /**
     * Finds the token behind the key that decrypted this message. Its token is looked up in the
     * pool by token consumer and pool id. An error stored on the token is rethrown, otherwise the
     * token is marked referenced. Configured identities and the pool's other tokens are then
     * mapped to key-info results in dresult. Returns null when no matching key-info result or
     * token exists.
     */
    private static Token getToken(DecryptionResult dresult,
                                  EncryptionConsumerConfig config,
                                  WSSConstants consts,
                                  ObjectPool pool)
        throws WSSException {
        if(Logger.isEntryLogged()) {
            StringBuffer sb = new StringBuffer("> getToken(DecryptionResult dresult,");
            sb.append("EncryptionConsumerConfig config, WSSConstants consts, ObjectPool pool)");
            Logger.log((byte) 3, clsName, sb.toString());
        }
        Token            result = null;
        Token              [] rst = null;
        // Key-info results come from the pool through SignatureConsumer's static helper.
        KeyInfoResult[] kresults = SignatureConsumer.getKeyInfoResults(pool);
        // maxKr counts every key-info result and bounds both later scans.
        int maxKr = kresults.length;
        KeyInfoResult mainkr = getProcessedResult(dresult, kresults, config.getEncryptionKeyInfo());
        if(mainkr != null) {
            String poolId = mainkr.getPoolId();
            result = pool.getToken(mainkr.getKeyInfoConsumer().getTokenConsumer(), poolId);
            if(result != null) {
                // A token carrying an error is never returned; its stored exception is thrown
                // instead, failing invoke after the envelope has already been decrypted.
                if(result.getError() != null) throw result.getError(); // just in case.
                result.setReferenced(true);
            }
            // Holds the pool's tokens other than the one under poolId. It stays null when no main
            // result was found, which skips the last mapping step.
            rst = pool.getExceptTokens(poolId);
        }
        KeyInfoResult kr;

        // Each identity entry is an EncryptionConsumerConfig. It is mapped to the first key-info
        // result whose consumer equals that entry's key-info config, and entries with no match are
        // skipped.
        Vector v = config.getIdentityList();
        int maxIds = v.size();
        if(maxIds > 0) {
            EncryptionConsumerConfig eConf;
            KeyInfoConsumerConfig    kConf;
            for(int dd = 0; dd < maxIds; dd++) {
                eConf = (EncryptionConsumerConfig)v.elementAt(dd);
                kConf = eConf.getEncryptionKeyInfo();
                for(int ee = 0; ee < maxKr; ee++) {
                    if(kConf.equals(kresults[ee].getKeyInfoConsumer())) {
                        dresult._identities.put(eConf, kresults[ee]);
                        break;
                    }
                }
            }
        }
        // Each key-info result that has a token consumer is mapped to the first other token used
        // by that same consumer, keyed by the key-info result itself. The same map holds entries
        // keyed by key-info configs from getProcessedResult.
        if(rst != null && rst.length > 0) {
            Token          token;
            TokenConsumerConfig  tcc;
            for(int dd = 0; dd < maxKr; dd++) {
                kr = kresults[dd];
                tcc = kr.getKeyInfoConsumer().getTokenConsumer();
                if(tcc != null) {
                    for(int ee = 0, maxToks = rst.length; ee < maxToks; ee++) {
                        token = rst[ee];
                        if(tcc.equals(token.getUsedTokenConsumer())) {
                            dresult._kresults.put(kr, token);
                            break;
                        }
                    }
                }
            }
        }
        if(Logger.isEntryLogged()) {
            StringBuffer sb = new StringBuffer("< setDecryptionResult(DecryptionResult,");
            sb.append("EncryptionConsumerConfig, WSSConstants, ObjectPool) returns Token[");
            sb.append(result).append("]");
            Logger.log((byte) 3, clsName, sb.toString());
        }
        return result;
    }

}
