/*
 * Holds what a signature verification found: the token, the canonicalization and signature methods
 * with their parameter elements, the signature value and signing key, and the verified parts. The
 * fields are protected, and the only setter here is setLocked, so they can be filled in only by
 * code in this package or in subclasses. toString renders them all, base64-encoding the signature
 * and digest values.
 */
package com.ibm.pvcws.wss.internal.dsig;

import com.ibm.pvcws.jaxrpc.msg.Elem;
import com.ibm.pvcws.wss.internal.Result;
import com.ibm.pvcws.wss.internal.Token;
import com.ibm.pvcws.wss.internal.WSSException;
import com.ibm.pvcws.wss.internal.config.SignatureConsumerConfig;
import com.ibm.pvcws.wss.internal.util.Logger;
import com.ibm.pvcws.wss.internal.util.WSSKey;
import com.ibm.pvcws.wss.internal.util.WSSUtils;

import java.util.Hashtable;

import javax.xml.namespace.QName;

/**
 * This class receives the results from digital signature verification.
 */
public class VerificationResult implements Result {
    /**
     * Return the Token for this signature verification result
     *
     * @return the verifying Token, or null if there is no Token
     */
    public Token    getToken() { return _token; }

    /**
     * Set or return whether the verification result is locked
     */
    public void setLocked(boolean b)        { _locked = b; }
    /**
     * Only the flag is stored; nothing else in this class reads it.
     */
    public boolean getLocked()              { return _locked; }

    /**
     * Return a String representation of this VerificationResult object
     */
    public String toString() {
            StringBuffer sb = new StringBuffer(clsName).append(" [");
            sb.append("token=<").append(_token).append(">, ");
            // VerifiedPart[]
            sb.append("verifiedParts=<");
            // Null and empty arrays both print as null. Otherwise each part's own toString is
            // followed by ", ", so the list ends with a trailing separator.
            if (_parts == null || _parts.length == 0) {
                    sb.append("null");
            } else {
                    int len = _parts.length;
                    for (int i=0; i<len; i++)
                            sb.append(_parts[i]).append(", ");
            }
            sb.append(">, ");
            sb.append("canonicalizationMethod=<").append(_algoCM).append(">, ");
            // Only the parameter element's qualified name is shown, not its content, and a missing
            // element prints as null.
            QName qn = _paramCM == null ? null : _paramCM.qName;
            sb.append("canonicalizationParam=<").append(qn).append(">, ");
            sb.append("signatureMethod=<").append(_algoSM).append(">, ");
            qn = _paramSM == null ? null : _paramSM.qName;
            sb.append("signatureParam=<").append(qn).append(">, ");
            String sigv = null;
            // A base64 failure does not abort toString: sigv stays null and prints as null, and
            // the exception is logged only when debug logging is on.
            try {
                    sigv = WSSUtils.encode_base64(_sigV);
            } catch (WSSException we) {
                    if (Logger.isDebugLogged()) {
                            Logger.log((byte) 4, clsName, we.getMessage());
                            we.printStackTrace();
                    }
            }
            sb.append("signatureValue=<").append(sigv).append(">, ");
            sb.append("signingKey=<").append(_sigKey).append(">]");
            return sb.toString();
    }

    /**
     * Protected, so instances come only from this package or from subclasses. Both tables start
     * empty, and because they are final they are never replaced, though entries can be added.
     */
    protected VerificationResult(SignatureConsumerConfig config) {
            _config = config;
            _identities = new Hashtable();
            _kresults = new Hashtable();
    }

    protected SignatureConsumerConfig             _config;
    protected Token                               _token;
    /**
     * Null or empty when no parts were recorded; toString treats both cases the same.
     */
    protected VerifiedPart[]                      _parts;
    protected boolean                             _locked;
    protected final Hashtable                     _identities;
    protected final Hashtable                     _kresults;
    protected Elem                                _object;
    protected String                              _algoCM;
    protected Elem                                _paramCM;
    protected String                              _algoSM;
    protected Elem                                _paramSM;
    protected byte[]                              _sigV;
    protected WSSKey                              _sigKey;

    /**
     * Record for one verified part: its URI and element, the transform and digest method with
     * their parameter elements, and the digest value.
     */
    protected static class VerifiedPart {
        public String toString() {
                StringBuffer sb = new StringBuffer(clsName).append(" [");
                QName qn = _object == null ? null : _object.qName;
                sb.append("object=<").append(qn).append(">, ");
                sb.append("digestMethod=<").append(_algoDM).append(">, ");
                qn = _paramDM == null ? null : _paramDM.qName;
                sb.append("digestParam=<").append(qn).append(">, ");
                sb.append("transform=<").append(_algoT).append(">, ");
                qn = _paramT == null ? null : _paramT.qName;
                sb.append("transformParam=<").append(qn).append(">, ");
                String digv = null;
                try {
                        // As in the outer toString, a failed encoding leaves digv null rather than
                        // throwing.
                        digv = WSSUtils.encode_base64(_digV);
                } catch (WSSException we) {
                        if (Logger.isDebugLogged()) {
                                Logger.log((byte) 4, clsName, we.getMessage());
                                we.printStackTrace();
                        }
                }
                sb.append("digestValue=<").append(digv).append(">]");
                return sb.toString();
        }

        /**
         * _uri is stored but not included in toString.
         */
        protected String  _uri;
        protected Elem    _object;
        protected String  _algoT;
        protected Elem    _paramT;
        protected String  _algoDM;
        protected Elem    _paramDM;
        protected byte[]  _digV;

        /**
         * Separate from the outer clsName, so a part prints with the nested class name
         * VerificationResult$VerifiedPart.
         */
        private static final String clsName = VerifiedPart.class.getName();
    }

    private static final String clsName = VerificationResult.class.getName();
}
