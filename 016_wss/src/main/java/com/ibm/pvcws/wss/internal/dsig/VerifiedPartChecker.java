package com.ibm.pvcws.wss.internal.dsig;

import com.ibm.pvcws.jaxrpc.msg.Elem;
import com.ibm.pvcws.jaxrpc.msg.Envelope;
import com.ibm.pvcws.jaxrpc.msg.MessageContext;
import com.ibm.pvcws.wss.internal.ObjectPool;
import com.ibm.pvcws.wss.internal.Result;
import com.ibm.pvcws.wss.internal.Token;
import com.ibm.pvcws.wss.internal.WSSConstants;
import com.ibm.pvcws.wss.internal.WSSConsumerComponent;
import com.ibm.pvcws.wss.internal.WSSException;
import com.ibm.pvcws.wss.internal.config.ReferencePartConfig;
import com.ibm.pvcws.wss.internal.config.SignatureConsumerConfig;
import com.ibm.pvcws.wss.internal.config.TokenConsumerConfig;
import com.ibm.pvcws.wss.internal.config.WSSConsumerConfig;
import com.ibm.pvcws.wss.internal.context.Context;
import com.ibm.pvcws.wss.internal.context.WSSContext;
import com.ibm.pvcws.wss.internal.keyinfo.KeyInfoResult;
import com.ibm.pvcws.wss.internal.resource.WSSMessages;
import com.ibm.pvcws.wss.internal.token.AuthResult;
import com.ibm.pvcws.wss.internal.util.IntegralElementSelector;
import com.ibm.pvcws.wss.internal.util.Logger;
import com.ibm.pvcws.wss.internal.util.WSSFactory;
import com.ibm.pvcws.wss.internal.util.WSSUtils;

import java.util.Vector;

import javax.xml.namespace.QName;

/**
 * Helper component which inserts the token and the related caller(WSSConsumerConfig.CallerConfig) 
 * to the object pool of context object.<br/>
 * <br/>
 * 1. Check if the signed parts of the request message include the caller.<br/>  
 * 2. Check if all the integral parts are properly signed by a valid
 *    identity specified in each signature consumer configuration.<br/>    
 * 3. get the AuthResult including the token information, and add it to the object pool.<br/>  
 */
public class VerifiedPartChecker implements WSSConsumerComponent {
    private static final String clsName = VerifiedPartChecker.class.getName();

    public static final String ALIAS = clsName;

    static String copyright() {
        return "\n\n(C) Copyright Sample Holdings 2003, 2005.\n\n";
    }

    public String getAlias() {
        return ALIAS;
    }

    /**
     * Matches every verified part against the elements the configuration requires to be signed,
     * and links the caller's token when its part was matched. It then enforces each part's usage,
     * so it throws on a missing required part or a signed forbidden part.
     */
    public void invoke(Elem target, Context context)
        throws WSSException {
        if (Logger.isEntryLogged()) {
            StringBuffer fb = new StringBuffer("> invoke(");
            fb.append("Elem target[").append(target == null ? null : target.qName).append("],");
            fb.append("Context context)");
            Logger.log((byte) 3, clsName, fb.toString());
        }
        WSSContext wssc = (WSSContext)context;
        WSSFactory f = wssc.getFactory();
        WSSConstants wssconst = f.getConstants();

        // The target element is mandatory. A null target fails with message "504" before the
        // configuration is read.
        if (target == null) {
            String errMsg = WSSMessages.getString("504", clsName+".invoke()");
            throw new WSSException(wssconst.ERROR_FAILED_CHECK, errMsg);
        }

        WSSConsumerConfig wscc = (WSSConsumerConfig) wssc.getConfiguration();
        TokenConsumerConfig[] tccs = wscc.getTokenConsumers();
        ReferencePartConfig[] rpcs = wscc.getRequiredIntegralParts();
        SignatureConsumerConfig[] sccs = wscc.getSignatureConsumers();
        MessageContext msgContext = wssc.getMessageContext();
        ObjectPool objpool = wssc.getObjectPool();

        // get the parts required to be signed
        boolean isServer = msgContext.isServer();
        RequiredParts[] rpss =
            getParts(wssc.getSOAPEnvelope(), tccs, rpcs, sccs, isServer, f, wssconst, wssc);
        // getParts() returns null when no parts are required
        int nrpss = (rpss == null) ? 0 : rpss.length;

        // Returning here also skips checkCaller. With no required parts configured, no AuthResult
        // is ever added to the pool, whatever the results hold.
        if (nrpss == 0) {
            // no required parts were found; no need to do any checking
            if (Logger.isEntryLogged()) {
                StringBuffer fb = new StringBuffer("< invoke(Elem, Context)");
                Logger.log((byte) 3, clsName, fb.toString());
            }
            return;
        }

        if (Logger.isDebugLogged()) {
            Logger.log((byte) 4, clsName, "Processing the verified results...");
        }
        Result[] results = objpool.getResults();
        int numResults = results.length;
        if (Logger.isDebugLogged()) {
            Logger.log((byte) 4, clsName, 
                       new StringBuffer(String.valueOf(numResults))
                               .append(" results found.").toString());
        }
        if (numResults > 0) {
            VerificationResult result;
            // rcs is cleared for each result in this loop, so checkCaller sees only the
            // ReferencePartConfigs matched by the result being checked.
            Vector rcs = new Vector();
            VerificationResult.VerifiedPart part;
            RequiredPart rp;
            // check each VerificationResult result
            for (int i=0; i<numResults; i++) {
                // Results of other kinds can share the pool. They neither satisfy required parts
                // nor reach checkCaller.
                if (results[i] instanceof VerificationResult == false) {
                    // VerifiedPartChecker can only process VerificationResult;
                    // ignore other result objects
                    continue;
                }
                result = (VerificationResult)results[i];
                rcs.removeAllElements();
                VerificationResult.VerifiedPart[] parts = result._parts;
                int numparts = parts.length;
                if (numparts > 0) {
                    // check each part related to this result
                    for (int j=0; j<numparts; j++) {
                        part = parts[j];
                        // find a related required part; and if it is found,
                        // set the part as processed; marked the token; and
                        // remember the rc
                        rp = getRelatedPart(result, part, rpss, wssconst);
                        if (rp != null) {
                            // The first result that matches a required part claims it. Its token
                            // is recorded against that part.
                            rp._processed = true;
                            rp._tokens.addElement(result._token);
                            // Each ReferencePartConfig is recorded once, however many of its parts
                            // were matched. checkCaller only tests membership.
                            if (rcs.contains(rp._rc) == false) {
                                rcs.addElement(rp._rc); 
                            } 
                        }
                    } // end of common parts
                }

                // check the caller configuration
                checkCaller(result, rcs,
                            wscc.getCaller(),
                            objpool);
            } // end of a result for-loop
        }
        if (Logger.isDebugLogged()) {
            Logger.log((byte) 4, clsName, 
                       "Checking whether all required integrity is processed...");
        }
        // now, check if all the required parts are signed...
        for (int i=0; i<nrpss; i++) {
            // check a set of required parts
            RequiredParts rps = rpss[i];
            RequiredPart rp;
            String usage, keyword;
            int used;
            int nparts = rps._parts.length;
            if (nparts > 0) {
                for (int j=0; j<nparts; j++) {
                    rp = rps._parts[j];
                    usage = rp._pc.getUsage();
                    used = WSSUtils.isUsage(usage);
                    keyword = rp._pc.getKeyword();
                    // The outcome depends on usage (see WSSUtils.isUsage). An unprocessed part
                    // fails only when used is 0. With 1 or 3 it is logged and skipped, and with
                    // any other value it passes silently. A processed part fails only when used is
                    // 2.
                    if (rp._processed == false) {
                        // the required part was not protected properly,
                        // so check the usage type
                        switch (used) {
                        case 0:   // required
                            String errMsg = WSSMessages.getString("232", keyword);
                            throw new WSSException(wssconst.ERROR_FAILED_CHECK, errMsg);
                        case 1:   // optional
                        case 3:
                            String msg = WSSMessages.getString("233", new Object[] { keyword, usage });
                            Logger.log((byte) 1, clsName, msg);
                            // ignore the fact for the optional
                            break;
                        }
                    } else {
                        // the required part was protected properly,
                        // so check the usage type; it must not be forbidden
                        if (used == 2) {  // forbidden
                            String errMsg = WSSMessages.getString("234", new Object[] { keyword, usage });
                            throw new WSSException(wssconst.ERROR_FAILED_CHECK, errMsg);
                        }               
                    }
                }
            }
        }

        if (Logger.isEntryLogged()) {
            StringBuffer fb = new StringBuffer("< invoke(Elem, Context)");
            Logger.log((byte) 3, clsName, fb.toString());
        }
    }

    /**
     * Find multiple required part definitions within the configuration, and
     * enumerate and store the parts into the data structure.
     */
    private static RequiredParts[] 
    getParts(Envelope envelope,
             TokenConsumerConfig[] tccs,
             ReferencePartConfig[] rpcs,
             SignatureConsumerConfig[] sccs,
             boolean isServer,
             WSSFactory f,
             WSSConstants wssconst,
             Context context)
        throws WSSException {
        if (Logger.isEntryLogged()) {
            StringBuffer fb = new StringBuffer("> getParts(");
            fb.append("Envelope envelope[").append(envelope == null ? null : envelope.qName).append("], ");
            fb.append("TokenConsumerConfig[] tccs, ReferencePartConfig[] rpcs, ");
            fb.append("SignatureConsumerConfig[] sccs, boolean isServer, ");
            fb.append("WSSFactory factory, WSSConstants consts, Context context)");
            Logger.log((byte) 3, clsName, fb.toString());
        }
        // Null rather than an empty array means no parts are required. invoke() maps this to zero
        // lists.
        RequiredParts[] rpss = null;
        // check if any required parts configured
        int nrpcs = rpcs.length;
        if (nrpcs == 0) {
            // no required parts configured
            if (Logger.isEntryLogged()) {
                StringBuffer fb = new StringBuffer("< getParts(");
                fb.append("Envelope, TokenConsumerConfig[], ReferencePartConfig[], ");
                fb.append("SignatureConsumerConfig[], boolean, ");
                fb.append("WSSFactory, WSSConstants, Context) returns RequiredParts[]");
                Logger.log((byte) 3, clsName, fb.toString());
            }
            return rpss;
        }

        // The initial capacity nrpcs * 2 is only a sizing hint. The Vector grows as needed when
        // one ReferencePartConfig holds more PartConfigs.
        Vector vs = new Vector(nrpcs * 2);
        ReferencePartConfig rpc;
        ReferencePartConfig.PartConfig pc;
        int numParts;
        RequiredPart[] ss;
        String dialectStr, keyword;
        // loop over nrpcs ReferencePartConfig objects
        for (int i=0; i<nrpcs; i++) {
            // check each required part
            rpc = rpcs[i];
            if (Logger.isDebugLogged()) {
                StringBuffer fb = new StringBuffer("Processing ReferencePartConfig [");
                fb.append(rpc).append("]...");
                Logger.log((byte) 4, clsName, fb.toString());
            }
            ReferencePartConfig.PartConfig[] pcs = rpc.getParts();
            int npcs = pcs.length;
            // loop over npcs PartConfig objects
            if (npcs > 0) {
                // One RequiredParts is built per PartConfig, not per ReferencePartConfig. For
                // example, two ReferencePartConfigs holding one and two PartConfigs give three
                // lists, one per PartConfig. Each list holds one RequiredPart per selected
                // element.
                for (int j=0; j<npcs; j++) {
                    pc = pcs[j];
                    if (Logger.isDebugLogged()) {
                        StringBuffer fb = new StringBuffer("Processing PartConfig [");
                        fb.append(pc).append("]...");
                        Logger.log((byte) 4, clsName, fb.toString());
                    }

                    // the dialect for the part 
                    dialectStr = pc.getDialect();
                    // the terminal keyword for the part
                    keyword = pc.getKeyword();
                    Elem[] elems = 
                        SignatureGenerator.getMessagePart(
                            envelope, 
                            (byte) 3,
                            dialectStr, 
                            keyword,
                            IntegralElementSelector.ALIAS,
                            tccs, 
                            f, wssconst, context);
                    numParts = elems.length;
                    if (Logger.isDebugLogged()) {
                        Logger.log((byte) 4, clsName, 
                                   new StringBuffer(String.valueOf(numParts))
                                           .append(" parts found.").toString());
                    }
                    // A configured part that selects no element throws, whatever its usage, even
                    // an optional one. The message code is "230" on the server and "231" on the
                    // client, with the dialect and keyword as arguments.
                    if (numParts == 0) {
                        // no parts found for a required part configuration
                        String errMsg, errCode;
                        if (isServer) {
                            // on server side
                            errCode = "230";
                        } else {
                            // on client side
                            errCode = "231";
                        }
                        errMsg = WSSMessages.getString(errCode, new Object[] { dialectStr, keyword });
                        throw new WSSException(wssconst.ERROR_FAILED_CHECK, errMsg);
                    }
                    ss = new RequiredPart[numParts];
                    for (int k = 0; k < numParts; k++) {
                        ss[k] = new RequiredPart(rpc, pc, elems[k]);
                    }
                    vs.addElement(
                        new RequiredParts(ss)
                        );
                }
            }
        }
        // return the parts found
        int nsize = vs.size();
        // When every ReferencePartConfig has zero PartConfigs, rpss stays null. The caller treats
        // null the same as an empty array.
        if (nsize > 0) {
            rpss = new RequiredParts[nsize];
            for (int i=0; i<nsize; i++) {
                rpss[i] = (RequiredParts)vs.elementAt(i);
            }
        }
        if (Logger.isEntryLogged()) {
            StringBuffer fb = new StringBuffer("< getParts(Envelope, TokenConsumerConfig[], ");
            fb.append("ReferencePartConfig[], SignatureConsumerConfig[], boolean, ");
            fb.append("WSSFactory, WSSConstants, Context) returns RequiredParts[]");
            Logger.log((byte) 3, clsName, fb.toString());
        }
        return rpss;
    }

    /**
     * Get a required part that is associated with the 
     * verified part.
     */
    private static RequiredPart 
    getRelatedPart(VerificationResult result,
                   VerificationResult.VerifiedPart part,
                   RequiredParts[] rpss,
                   WSSConstants wssconst)
        throws WSSException {
        if (Logger.isEntryLogged()) {
            StringBuffer fb = new StringBuffer("> getRelatedPart(");
            fb.append("VerificationResult result, VerifiedPart part");
            fb.append("RequiredParts[] rpss, WSSConstants consts)");
            Logger.log((byte) 3, clsName, fb.toString());
        }
        // match each part with the required parts; since any exception
        // may occur from the checkBinding(), the exception will be
        // thrown after all parts are checked.
        WSSException awhile = null;
        RequiredPart rp = null;

        boolean found;
        // checks sets of required parts first
        int nrpss = rpss.length;
        if (Logger.isDebugLogged()) {
            Logger.log((byte) 4, clsName, 
                       new StringBuffer(String.valueOf(nrpss))
                               .append(" lists of required parts found.").toString());
        }
        if (nrpss > 0) {
            RequiredPart[] ss;
            RequiredPart candidate;
            int numps;
            // checks each set of required parts
            for (int i=0; i<nrpss; i++) {
                ss = rpss[i]._parts;
                numps = ss.length;
                if (Logger.isDebugLogged()) {
                    Logger.log((byte) 4, clsName, 
                               new StringBuffer(String.valueOf(numps))
                                       .append(" required parts found.").toString());
                }
                if (numps == 0) {
                    // ignore checking the parts in this list
                    continue;
                }
                found = false;
                // checks each required part
                for (int j=0; j<numps; j++) {
                    // check if one of the elements in the common result matches
                    // with one of the elements in the required parts
                    candidate = ss[j];
                    // Marking a part processed makes it unavailable to later verified parts. If
                    // two results sign the same element, the second one moves on to the next
                    // unprocessed candidate, and returns null if there is none.
                    if (candidate._processed) {
                        // this part is already processed, so ignore the part; i.e.,
                        // we only need to find the first matched part, not all matched
                        // parts.
                        continue;
                    }
                    // The binding check runs for every unprocessed candidate before its element is
                    // compared. A binding error from a candidate whose element does not match is
                    // therefore still remembered, and it can abort the whole check.
                    WSSException we = 
                        checkBinding(candidate._rc.getBindings(), result, wssconst);

                    // A match needs either equal, non-empty Ids on both elements or the same
                    // element object. Elements without an Id fall back to the equals() comparison.
                    if (we == null 
                        // check the equality between two objects
                        && (hasSameUri(candidate._elem, part._object, wssconst)
                            || candidate._elem.equals(part._object))) {
                        rp = candidate;
                        found = true;
                        break; // from one of the parts in a required part list
                    }
                    // now, check the exception to be thrown later when all
                    // fail.
                    if (we != null) {
                        awhile = we;
                    }
                }
                // The first unprocessed candidate whose bindings accept the result and whose
                // element matches wins, and the search stops across all lists. Any binding error
                // remembered so far is dropped.
                if (found) {
                    // found a matching required part before 
                    // checking all parts; note that the
                    // rp variable contains the found part.
                    awhile = null;
                    break;  // from one of the required part lists
                }
            } // end of checking each set of required parts
        }

        // throw any exception occurred while finding the required part
        if (awhile != null) {
            // Thrown only when no candidate in any list matched. If nothing matched and no binding
            // error occurred, null is returned, and the verified part counts toward no
            // requirement.
            throw awhile;
        }
        if (Logger.isEntryLogged()) {
            StringBuffer fb = new StringBuffer("< getRelatedPart(VerificationResult, ");
            fb.append("VerifiedPart, RequiredParts[], WSSConstants) ");
            fb.append("returns RequiredPart[").append(rp).append("]");
            Logger.log((byte) 3, clsName, fb.toString());
        }
        return rp;
    }

    /**
     * Checks whether the annotated element and the common result
     * are identical by lookup their ids and comparison of them.
     */
    public static boolean hasSameUri(Elem rp, Elem vp, WSSConstants wssconst)
        throws WSSException {
        if (Logger.isEntryLogged()) {
            StringBuffer fb = new StringBuffer("> hasSameUri(");
            fb.append("Elem rp[").append(rp == null ? null : rp.qName).append("], ");
            fb.append("Elem vp[").append(vp == null ? null : vp.qName).append("], ");
            fb.append("WSSConstants consts)");
            Logger.log((byte) 3, clsName, fb.toString());
        }
        boolean same = false;

        // get the URIs' of two parts and compare them
        String rpuri = WSSUtils.getId(rp, wssconst, false);
        String vpuri = WSSUtils.getId(vp, wssconst, false);
        // Both Ids must be present and non-empty. Two elements with no Id never count as the same
        // here, even if both Ids are empty strings.
        if (rpuri != null && rpuri.length() > 0 
                && vpuri != null && vpuri.length() > 0) {
            if (rpuri.equals(vpuri)) {
                same = true;
            }
        }

        if (Logger.isEntryLogged()) {
            StringBuffer fb = new StringBuffer("< hasSameUri(Elem, Elem, WSSConstants) ");
            fb.append("returns boolean[").append(same).append("]");
            Logger.log((byte) 3, clsName, fb.toString());
        }
        return same;
    }

    /**
     * checks the result of the signature verification to see whether it
     * includes the caller specified
     */
    private static void checkCaller(
        VerificationResult result, Vector rcs,
        WSSConsumerConfig.CallerConfig cc,
        ObjectPool objpool)
        throws WSSException {
        if (Logger.isEntryLogged()) {
            StringBuffer fb = new StringBuffer("> checkCaller(");
            fb.append("VerificationResult result, Vector rcs, CallerConfig cc, ");
            fb.append("ObjectPool pool)");
            Logger.log((byte) 3, clsName, fb.toString());
        }
        if (cc != null) {
            AuthResult ar = null;
            // A result without a token never yields an AuthResult. This is only logged, not
            // treated as an error.
            if (result._token == null) {
                if (Logger.isDebugLogged()) {
                    Logger.log((byte) 4, clsName, "The token used for signature verification not found...");
                }

            } else {
                // check whether the type is consistent
                boolean check = true;
                QName type = cc.getType();
                if (Logger.isDebugLogged()) {
                    StringBuffer fb2 = new StringBuffer("Checking the value type of the caller[");
                    fb2.append(type).append("].");
                    Logger.log((byte) 4, clsName, fb2.toString());
                }
                QName vtype = result._token.getType();
                // A null caller type accepts a token of any type. Otherwise the token's type must
                // be equal, or no AuthResult is added.
                if (type != null
                    && type.equals(vtype) == false) {
                    if (Logger.isDebugLogged()) {
                        StringBuffer fb2 = new StringBuffer("The value type of the verified part are different: ");
                        fb2.append(vtype).append(".");
                        Logger.log((byte) 4, clsName, fb2.toString());
                    }
                    check = false;
                }
                if (check) {
                    // check whether the rc is consistent
                    ReferencePartConfig rc = cc.getPart();
                    if (rc == null) {
                        // possible error; no rc to check
                        if (Logger.isDebugLogged()) {
                            Logger.log((byte) 4, clsName, "ReferencePart of Caller Config is null.");
                        }
                    } else {
                        // if not integral part, cannot link
                        if (!rc.isOneOfIntegralParts()) {
                            if (Logger.isDebugLogged()) {
                                Logger.log((byte) 4, clsName, "ReferencePart of Caller Config is not integral part.");
                            }
                        } else {
                            if (Logger.isDebugLogged()) {
                                StringBuffer fb2 = new StringBuffer("Checking the part of Caller config...: ");
                                fb2.append(rc).append(".");
                                Logger.log((byte) 4, clsName, fb2.toString());
                            }
                            
                            if (rcs.contains(rc)) {
                                if (Logger.isDebugLogged()) {
                                    StringBuffer fb2 = new StringBuffer("Linked the token[");
                                    fb2.append(result._token).append("] and the Caller[").append(cc).append("].");
                                    Logger.log((byte) 4, clsName, fb2.toString());
                                }
                                // Reached only when a caller is configured and the result has a
                                // token. The caller's type must be null or equal to the token's
                                // type. The caller's part must be non-null and one of the integral
                                // parts, and it must have been matched by a verified part.
                                ar = new AuthResult(result._token, cc);
                                objpool.add(ar);
                            }
                        }
                    }
                }
            }
        }
        if (Logger.isEntryLogged()) {
            StringBuffer fb = new StringBuffer("< checkCaller(VerificationResult, ");
            fb.append("Vector, CallerConfig, ObjectPool)");
            Logger.log((byte) 3, clsName, fb.toString());
        }
    }

    /**
     * This checks if the configuration used an signature-binding and
     * the result of signature verification; and then find whether all
     * parts are integrity-protected properly.
     *
     * @param bindings the array of bindings associated with the signature
     * @param result the result of verification
     *
     */
    private static WSSException
    checkBinding(Object[] bindings, 
                 VerificationResult result,
                 WSSConstants wssconst) {
        if (Logger.isEntryLogged()) {
            StringBuffer fb = new StringBuffer("> checkBinding(");
            fb.append("Object[] bs, VerificationResult result, ");
            fb.append("WSSConstants consts)");
            Logger.log((byte) 3, clsName, fb.toString());
        }
        WSSException awhile = null;
        boolean found = false;
        // A null or empty bindings array leaves awhile null. No binding restriction applies, and
        // any signature can satisfy the part.
        int nbs = (bindings == null) ? 0 : bindings.length;
        Object ob;
        if (nbs > 0) {
            // compare the specified configuration with present configuration
            SignatureConsumerConfig thisscc = result._config;
            for (int i=0; i<nbs; i++) {
                ob = bindings[i];
                if (ob.equals(thisscc)) {
                    found = true;
                    break;
                }
            }
        }
        // The binding is satisfied at once when the exact SignatureConsumerConfig that verified
        // this result is listed.
        if (found) {
            if (Logger.isDebugLogged()) {
               Logger.log((byte) 4, clsName, "The configuration of signature consumer was found in the bindings.");
            }
            // do not need additional checking about the found token...
        } else {
            if (Logger.isDebugLogged()) {
                Logger.log((byte) 4, clsName, "The configuration of signature consumer was NOT found in the bindings.");
            }
            // compare the specified configuration with present customized configuration
            if (nbs > 0) {
                SignatureConsumerConfig sigcc;
                for (int i=0; i<nbs; i++) {
                    sigcc = (SignatureConsumerConfig) bindings[i];
                    KeyInfoResult kr = (KeyInfoResult) result._identities.get(sigcc);
                    if (kr == null) {
                        // possible error: this keyinfo is not 
                        // used at signature verification
                        if (Logger.isDebugLogged()) {
                            Logger.log((byte) 4, clsName, "There is no keyinfo result corresponding to the configuration of signature consumer.");
                        }
                        continue;
                    }
                    Exception eown = kr.getError();
                    if (eown == null) {
                        // check if the token is OK
                        if (Logger.isDebugLogged()) {
                            Logger.log((byte) 4, clsName, "The keyinfo result has no exception.");
                        }
                        Token t = (Token) result._kresults.get(kr);
                        if (t == null) {
                            // possible error: there must exist a corresponding token
                            if (Logger.isDebugLogged()) {
                                Logger.log((byte) 4, clsName, "There is no token corresponding to the keyinfo result.");
                            }
                            continue;
                        }
                        eown = t.getError();
                        if (eown == null) {
                            if (Logger.isDebugLogged()) {
                                StringBuffer fb2 = new StringBuffer("The token [");
                                fb2.append(t).append("] has no exception.");
                                Logger.log((byte) 4, clsName, fb2.toString());
                            }
                            // found...
                            found = true;
                            break;
                        }
                        if (Logger.isDebugLogged()) {
                            StringBuffer fb2 = new StringBuffer("The token [");
                            fb2.append(t).append("] has the exception [").append(t.getError().getMessage()).append("].");
                            Logger.log((byte) 4, clsName, fb2.toString());
                        }
                        // the exception will be thrown if the subsequent checks fail
                        awhile = t.getError();
                    } else {
                        if (Logger.isDebugLogged()) {
                            StringBuffer fb2 = new StringBuffer("The keyinfo result has the exception [").append(eown.getMessage()).append("].");
                            Logger.log((byte) 4, clsName, fb2.toString());
                        }
                        // the exception will be thrown if the subsequent checks fail
                        if (eown instanceof WSSException) {
                            awhile = (WSSException) eown;
                        } else {
                            String errMsg = WSSMessages.getString("133");
                            awhile = new WSSException(wssconst.ERROR_FAILED_CHECK, errMsg, eown);
                        }
                    }
                }
            }
            // found: a binding has a keyinfo result whose token
            //        has no exception
            if (found) {
                // Clears an error recorded by an earlier binding once a later binding succeeds.
                awhile = null;
            }
       }
       if (Logger.isEntryLogged()) {
           String wssestr = (awhile == null) ? "null" : awhile.toString();
           StringBuffer fb = new StringBuffer("> checkBinding(Object[], ");
           fb.append("VerificationResult, WSSConstants, returns WSSException[");
           fb.append(wssestr).append("]");
           Logger.log((byte) 3, clsName, fb.toString());

       }
        return awhile;
    }

    /**
     * Represents the collection of the required parts in a signature creation
     * process. 
     */
    private static class RequiredParts {
        private RequiredPart[] _parts;
        RequiredParts(RequiredPart[] parts) {
            this._parts = parts;
        }
    
        public String toString() {
            StringBuffer fb = new StringBuffer(this.getClass().getName())
                    .append(" [");
            fb.append("parts=<");
            int n;
            // A null or empty list prints as "null".
            if (_parts == null || _parts.length == 0) {
                fb.append("null");
            } else {
                n = _parts.length;
                for (int i=0; i<n - 1; i++) {
                    fb.append(_parts[i]).append(", ");
                }
                fb.append(_parts[n-1]);
            }
            fb.append(">]");
            return fb.toString();
        }
    } 

    /**
     * Represents a part that should be signed, which makes the
     * reference part configuration and the message element.
     */
    private static class RequiredPart {
        private ReferencePartConfig _rc;
        private ReferencePartConfig.PartConfig _pc;
        private Elem _elem;
        private final Vector _tokens;
        private boolean _processed;
    
        RequiredPart(ReferencePartConfig rc, ReferencePartConfig.PartConfig pc, Elem elem) {
            this._rc = rc;
            this._pc = pc;
            this._elem = elem;
            this._tokens = new Vector();
            this._processed = false;
        } 
    
        public String toString() {
            StringBuffer fb = new StringBuffer(this.getClass().getName())
                    .append(" [");
            fb.append("rc=<").append(_rc).append(">, ");
            fb.append("pc=<").append(_pc).append(">, ");
            fb.append("elem=<").append(_elem == null ? null : _elem.qName).append(">, ");
            fb.append("processed=<").append(_processed).append(">]");
            return fb.toString();
        } 
    } // end of RequiredPart
}
