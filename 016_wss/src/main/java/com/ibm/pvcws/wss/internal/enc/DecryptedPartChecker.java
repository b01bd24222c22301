/*
 * Checks, after decryption, that every message element the policy marks as confidential was
 * covered by a decryption result, and links the decrypting token to the configured caller. invoke
 * first resolves each required part into concrete elements through getParts, which fails if a part
 * selects nothing. It then walks each DecryptionResult in the pool and matches each decrypted part
 * to a still-unprocessed required element through getRelatedPart, which uses checkBinding to test
 * that the result is bound to that element's config. Matched elements are flagged processed, and a
 * final pass applies each part's usage code to decide whether to throw or log.
 */
package com.ibm.pvcws.wss.internal.enc;

import com.ibm.pvcws.jaxrpc.msg.Elem;
import com.ibm.pvcws.jaxrpc.msg.Envelope;
import com.ibm.pvcws.jaxrpc.msg.MessageContext;
import com.ibm.pvcws.wss.internal.ObjectPool;
import com.ibm.pvcws.wss.internal.Result;
import com.ibm.pvcws.wss.internal.Token;
import com.ibm.pvcws.wss.internal.WSSConstants;
import com.ibm.pvcws.wss.internal.WSSConsumerComponent;
import com.ibm.pvcws.wss.internal.WSSException;
import com.ibm.pvcws.wss.internal.config.EncryptionConsumerConfig;
import com.ibm.pvcws.wss.internal.config.ReferencePartConfig;
import com.ibm.pvcws.wss.internal.config.TokenConsumerConfig;
import com.ibm.pvcws.wss.internal.config.WSSConsumerConfig;
import com.ibm.pvcws.wss.internal.context.Context;
import com.ibm.pvcws.wss.internal.context.WSSContext;
import com.ibm.pvcws.wss.internal.dsig.SignatureGenerator;
import com.ibm.pvcws.wss.internal.dsig.VerifiedPartChecker;
import com.ibm.pvcws.wss.internal.keyinfo.KeyInfoResult;
import com.ibm.pvcws.wss.internal.resource.WSSMessages;
import com.ibm.pvcws.wss.internal.token.AuthResult;
import com.ibm.pvcws.wss.internal.util.ConfidentialElementSelector;
import com.ibm.pvcws.wss.internal.util.Logger;
import com.ibm.pvcws.wss.internal.util.WSSFactory;
import com.ibm.pvcws.wss.internal.util.WSSUtils;

import java.util.Vector;

import javax.xml.namespace.QName;

/**
 * This class checks that the required confidential parts of a message were decrypted.
 */
public class DecryptedPartChecker
    implements WSSConsumerComponent
{
    /**
     * Fully qualified class name; it serves both as the logging tag and as the module alias.
     */
    private static final String clsName = DecryptedPartChecker.class.getName();

    /**
     * The string id to locate this module.
     */
    public static final String ALIAS = clsName;

    static String copyright() {
        return "\n\n(C) Copyright Example Vendor 2003, 2005.\n\n";
    }

    /**
     * The implementation of WSSConsumerComponent.getAlias().
     */
    public String getAlias(){
        // The alias is the class name itself, so lookups by alias must use the fully qualified
        // name.
        return ALIAS;
    }

    /**
     * The implementation of WSSConsumerComponent.invoke().
     *
     * @param target the Elem for target.
     * @param context the Context for invoking components.
     * @exception WSSException is thrown when any error is occured.
     */
    public void invoke(Elem target, Context context)
        throws WSSException
    {
        if( Logger.isEntryLogged() ) Logger.log( (byte)3, clsName, "> invoke(Elem target["+(target==null?null:target.qName)+"],Context context)" );

        // The cast requires a WSSContext; any other Context implementation fails here with a
        // ClassCastException.
        WSSContext wssContext = (WSSContext)context;

        WSSFactory wssFactory = wssContext.getFactory();
        WSSConstants wssConstants = wssFactory.getConstants();

        //checking consistency between policy and message.
        if( target == null ) {
            // A null target is a policy/message inconsistency and is reported as a failed check
            // with message 504.
            String msg = WSSMessages.getString( "504", clsName + ".invoke()" );
            throw new WSSException( wssConstants.ERROR_FAILED_CHECK, msg );
        }

        // Token consumers steer element selection, and the required confidential parts drive the
        // whole check; when no confidential parts are configured, nothing below runs.
        WSSConsumerConfig config = (WSSConsumerConfig)wssContext.getConfiguration();
        TokenConsumerConfig[] tcsRef = config.getTokenConsumers();
        ReferencePartConfig[] rpsRef = config.getRequiredConfidentialParts();
        EncryptionConsumerConfig[] ecs = config.getEncryptionConsumers();

        MessageContext jaxrpcMsgContext = wssContext.getMessageContext();
        ObjectPool cMessageContext = wssContext.getObjectPool();

        // Returns one RequiredParts group per PartConfig, or null when there is nothing to check;
        // it throws if any configured part selects no element.
        RequiredParts[] rpss =
            DecryptedPartChecker.getParts(
                wssContext.getSOAPEnvelope(),
                tcsRef,
                rpsRef,
                ecs,
                jaxrpcMsgContext.isServer(),
                wssFactory,
                wssConstants,
                wssContext
            );
        // A null array is treated as zero groups.
        int size = (rpss == null) ? 0 : rpss.length;

        // With no required parts, the method returns before looking at any decryption result, so
        // checkCaller is not run and no AuthResult is added on this path.
        if( size == 0 ) {
            if( Logger.isEntryLogged() ) Logger.log( (byte)3, clsName, "< invoke(Elem, Context)" );
            return;
        }
        if( Logger.isDebugLogged() ) Logger.log( (byte)4, clsName, "Processing the decrypted results..." );

        // All results collected so far in the pool; only DecryptionResult entries are used below
        // and the others are skipped.
        Result[] results = cMessageContext.getResults();

        int rsize = results.length;
        if( Logger.isDebugLogged() ) Logger.log( (byte)4, clsName, rsize + " results found." );

        if( rsize > 0 ) {

            // rcs collects each distinct ReferencePartConfig that had a part matched by the current
            // result. It is cleared for each result, so checkCaller sees only configs matched by
            // that result.
            Vector rcs = new Vector();

            for( int i=0; i<rsize; i++ ) {
                Result result = results[i];

                if( result instanceof DecryptionResult ) {

                    DecryptionResult rResult = (DecryptionResult)result;
                    // The vector is reused across results and cleared here, so each checkCaller
                    // call sees only configs matched by the current result.
                    rcs.removeAllElements();
                    DecryptionResult.DecryptedPart[] parts = rResult._parts;
                    int size1 = parts.length;

                    if( size1 > 0 ) {

                        for( int j=0; j<size1; j++ ) {

                            // Returns null when no unprocessed required element matches, and
                            // throws a binding error only if no element matched at all.
                            RequiredPart matchedPart = DecryptedPartChecker.getRelatedPart( rResult, parts[j], rpss, wssConstants );

                            if( matchedPart == null ) continue;

                            // Setting the flag removes the element from later matching, because
                            // getRelatedPart skips processed elements, so each required element is
                            // claimed by at most one decrypted part.
                            matchedPart._processed = true;
                            // The token of the result that decrypted this element is recorded on
                            // the element.
                            matchedPart._tokens.addElement( rResult._token );
                            // Contains uses equals, so a config whose parts are matched several
                            // times by one result is added once.
                            if( !rcs.contains(matchedPart._rc) ) rcs.addElement( matchedPart._rc );
                        }
                    }

                    // Called for every DecryptionResult, even one with no matches; with an empty
                    // vector no AuthResult can be added.
                    DecryptedPartChecker.checkCaller( rResult, rcs, config.getCaller(), cMessageContext );
                }
            }
        }

        if( Logger.isDebugLogged() ) Logger.log( (byte)4, clsName, "Checking whether all required confidentiality is processed..." );

        // Final pass: each selected element is judged by its part's usage code and whether some
        // decryption result claimed it.
        for( int i=0; i<size; i++ ) {

            RequiredPart[] parts = rpss[i]._parts;
            int size1 = parts.length;

            if( size1 > 0 ) {

                for( int j=0; j<size1; j++ ) {

                    RequiredPart part = parts[j];
                    String usage = part._pc.getUsage();
                    // The code from isUsage picks the action. An unprocessed element with code 0
                    // throws message 342, and with code 1 or 3 it only logs message 343. A
                    // processed element with code 2 throws message 344. Any other combination is
                    // accepted silently.
                    int usage1 = WSSUtils.isUsage( usage );
                    String pn = part._pc.getKeyword();

                    if( !part._processed ) {

                        switch( usage1 ) {

                        case 0:

                            String msg = WSSMessages.getString( "342", pn );
                            throw new WSSException( wssConstants.ERROR_FAILED_CHECK, msg );

                        // Codes 1 and 3 log the warning and then fall through into default, which
                        // only breaks, so processing continues.
                        case 1:
                        case 3:

                            String msg1 = WSSMessages.getString( "343", new Object[]{ pn, usage } );
                            Logger.log( (byte)1, clsName, msg1 );

                        default:
                            break;
                        }
                    }
                    else if( usage1 == 2 ) {
                        // Here the element was decrypted, but the code-2 usage does not allow
                        // that, so the check fails.
                        String msg = WSSMessages.getString( "344", new Object[]{ pn, usage } );
                        throw new WSSException( wssConstants.ERROR_FAILED_CHECK, msg );
                    }
                }
            }
        }

        if( Logger.isEntryLogged() ) Logger.log( (byte)3, clsName, "< invoke(Elem, Context)" );
    }

    /**
     * Selects, for each PartConfig of each required ReferencePartConfig, the matching envelope
     * elements and wraps each one as a RequiredPart. For example, one config whose two PartConfigs
     * select 3 and 1 elements yields two groups of lengths 3 and 1. The result is null when rpsRef
     * is empty or no group was built.
     */
    private static RequiredParts[] getParts(
        Envelope envelope,
        TokenConsumerConfig[] tcsRef,
        ReferencePartConfig[] rpsRef,
        EncryptionConsumerConfig[] ecs,
        boolean isServer,
        WSSFactory wssFactory,
        WSSConstants wssConstants,
        Context context
    )
        throws WSSException
    {
        if( Logger.isEntryLogged() ) Logger.log( (byte)3,
            clsName,
            "> getParts(Envelope envelope["+(envelope==null?null:envelope.qName)+"], "
            + "TokenConsumerConfig[] tccs, ReferencePartConfig[] rpcs, "
            + "EncryptionConsumerConfig[] eccs, boolean isServer, WSSFactory factory, WSSConstants consts, Context context)"
        );

        RequiredParts[] result = null;
        int size = rpsRef.length;

        if( size > 0 ) {

            // The initial capacity is only a sizing hint; the vector grows as needed.
            Vector tmp = new Vector( 2*size );

            for( int i=0; i<size; i++ ) {

                ReferencePartConfig rp = rpsRef[i];
                if( Logger.isDebugLogged() ) Logger.log( (byte)4, clsName, "Processing ReferencePartConfig [" + rp + "]..." );

                ReferencePartConfig.PartConfig[] pcs = rp.getParts();
                int size1 = pcs.length;

                if( size1 > 0 ) {

                    for( int j=0; j<size1; j++ ) {

                        ReferencePartConfig.PartConfig pc = pcs[j];
                        if( Logger.isDebugLogged() ) Logger.log( (byte)4, clsName, "Processing PartConfig [" + pc + "]..." );

                        String dialect = pc.getDialect();
                        String pn = pc.getKeyword();

                        // Elements are selected through the shared message-part lookup, using the
                        // confidential element selector and the token consumers.
                        Elem[] rElems = SignatureGenerator.getMessagePart( envelope, (byte)1, dialect, pn, ConfidentialElementSelector.ALIAS, tcsRef, wssFactory, wssConstants, context );
                        int rsize = rElems.length;
                        if( Logger.isDebugLogged() ) Logger.log( (byte)4, clsName, "" + rsize + " parts found." );

                        if( rsize == 0 ) {

                            // A part that selects no element fails at once; isServer only picks
                            // the message text (340 on the server side, 341 otherwise).
                            String msg = WSSMessages.getString( (isServer ? "340" : "341"), new Object[]{ dialect, pn } );
                            throw new WSSException( wssConstants.ERROR_FAILED_CHECK, msg );
                        }

                        RequiredPart[] ps = new RequiredPart[rsize];

                        // Each selected element is cast to EncElem, so the selector must return
                        // EncElem instances; each RequiredPart keeps its owning
                        // ReferencePartConfig for binding and caller checks.
                        for( int k=0; k<rsize; k++ ) ps[k] = new RequiredPart( rp, pcs[j], (EncElem)rElems[k] );
                        tmp.addElement( new RequiredParts(ps) );
                    }
                }
            }

            // The vector is copied into a typed array; if no group was added, result stays null.
            int size2 = tmp.size();

            if( size2 > 0 ) {

                result = new RequiredParts[size2];
                for( int i=0; i<size2; i++ ) result[i] = (RequiredParts)tmp.elementAt( i );
            }
        }

        if( Logger.isEntryLogged() ) Logger.log( (byte)3, clsName, "< getParts(Envelope, TokenConsumerConfig[], "
                                                  +     "ReferencePartConfig[], SignatureConsumerConfig[], boolean, "
                                                  +     "WSSFactory, WSSConstants, Context) returns RequiredParts[]" );
        return result;
    }

    /**
     * Scans the groups in order and returns the first unprocessed element that passes the binding
     * check, has the same _type as the decrypted part, and refers to the same element by URI or by
     * equals. Binding errors are remembered, last one wins, and they are thrown only when no
     * candidate is found. For example, if group A fails binding with error E and group B matches,
     * B is returned and E is dropped.
     */
    private static RequiredPart getRelatedPart(
        DecryptionResult result,
        DecryptionResult.DecryptedPart part,
        RequiredParts[] rpss,
        WSSConstants wssConstants
    )
        throws WSSException
    {
        if( Logger.isEntryLogged() ) Logger.log( (byte)3,
            clsName,
            "> getRelatedPart(DecryptionResult result, DecryptedPart part"
            + "RequiredParts[] rpss, WSSConstants consts)"
        );

        int size = rpss.length;
        if( Logger.isDebugLogged() ) Logger.log( (byte)4, clsName, "" + size + " lists of required parts found." );
        WSSException error = null;
        RequiredPart candidate = null;

        if( size > 0 ) {

            for( int i=0; i<size; i++ ) {

                RequiredPart[] parts = rpss[i]._parts;
                int size1 = parts.length;
                if( Logger.isDebugLogged() ) Logger.log( (byte)4, clsName, "" + size1 + " required parts found." );

                if( size1 > 0 ) {

                    for( int j=0; j<size1; j++ ) {

                        RequiredPart p = parts[j];

                        if( !p._processed ) {

                            // Bindings belong to each element's ReferencePartConfig, so the check
                            // is repeated per element rather than once per result.
                            WSSException bindingError = DecryptedPartChecker.checkBinding( p._rc.getBindings(), result, wssConstants );

                            if( bindingError == null ) {

                                if(    p._elem._type == part._type
                                    &&(   VerifiedPartChecker.hasSameUri( p._elem._elem, part._object, wssConstants )
                                       || p._elem._elem.equals( part._object ) ) ) {

                                    candidate = p;
                                    // This break leaves only the inner loop; the candidate test
                                    // below stops the outer loop.
                                    break;
                                }
                            }
                            else {
                                error = bindingError;
                            }
                        }
                    }
                }

                if( candidate != null ) {
                    // A match clears any binding error seen on earlier elements, so the match is
                    // not reported as a failure.
                    error = null;
                    break;
                }
            }
        }

        // Reached with no candidate; a recorded binding error fails the whole invoke, and
        // otherwise the caller gets null.
        if( error != null ) throw error;

        if( Logger.isEntryLogged() ) Logger.log( (byte)3,
            clsName,
            "< getRelatedPart(DecryptionResult, DecryptedPart, RequiredParts[], WSSConstants) returns RequiredPart["+candidate+"]"
        );
        return candidate;
    }

    /**
     * Adds an AuthResult pairing the result's token with the caller config, but only when all of
     * these hold: the caller config and token are non-null, the token type fits, the caller part
     * is set and not integral, and this result matched that part.
     */
    private static void checkCaller(
        DecryptionResult result,
        Vector rcs,
        WSSConsumerConfig.CallerConfig cc,
        ObjectPool cMessageContext
    )
        throws WSSException
    {
        if( Logger.isEntryLogged() ) Logger.log( (byte)3, clsName, "> checkCaller(DecryptionResult result, Vector rcs, CallerConfig cc, ObjectPool pool)" );

        if( cc != null ) {

            if( result._token == null ) {

                if( Logger.isDebugLogged() ) Logger.log( (byte)4, clsName, "The token used for decryption not found..." );
            }
            else {

                QName caller = cc.getType();
                if( Logger.isDebugLogged() ) Logger.log( (byte)4, clsName, "Checking the value type of the caller[" + caller + "]." );

                boolean flag = true;
                QName type = result._token.getType();

                // A null caller type accepts any token type; otherwise the QName types must be
                // equal.
                if( caller != null && !caller.equals(type) ) {

                    if( Logger.isDebugLogged() ) Logger.log( (byte)4, clsName, "The value type of the decrypted part are different: " + type + "." );
                    flag = false;
                }

                if( flag ) {

                    ReferencePartConfig rpc = cc.getPart();

                    if( rpc == null ) {

                        if( Logger.isDebugLogged() ) Logger.log( (byte)4, clsName, "ReferencePart of Caller Config is null." );
                    }
                    else {
                        // A caller part flagged as one of the integral parts is not linked through
                        // decryption.
                        if ( rpc.isOneOfIntegralParts() ) {
                            if( Logger.isDebugLogged() ) Logger.log( (byte)4, clsName, "ReferencePart of Caller Config is not confidential part." );
                        }
                        else {
                            if( Logger.isDebugLogged() ) Logger.log( (byte)4, clsName, "Checking the part of Caller config...: " + rpc+ "." );

                            // Membership uses equals against the configs matched by this result in
                            // invoke.
                            if( rcs.contains(rpc) ) {
                                if( Logger.isDebugLogged() ) Logger.log( (byte)4, clsName, "Linked the token[" + result._token + "] and the Caller[" + cc + "]." );
                                cMessageContext.add( new AuthResult( result._token, cc ) );
                            }
                        }
                    }
                }
            }
        }

        if( Logger.isEntryLogged() ) Logger.log( (byte)3, clsName, "< checkCaller(DecryptionResult, Vector, CallerConfig, ObjectPool)" );
    }

    /**
     * Returns null when the result is accepted for the given bindings, otherwise the error to
     * report. A null or empty bindings array returns null, so the element accepts any result.
     * Acceptance comes from the result's own config being listed, or from a bound config whose
     * keyinfo result and token both carry no error.
     */
    private static WSSException checkBinding( Object[] bs, DecryptionResult result, WSSConstants wssConstants )
    {
        if( Logger.isEntryLogged() ) Logger.log( (byte)3, clsName, "> checkBinding(Object[] bs, DecryptionResult result, WSSConstants consts)" );

        WSSException error = null;
        boolean flag = false;

        int size = (bs == null) ? 0 : bs.length;

        if( size > 0 ) {

            EncryptionConsumerConfig ec = result._config;

            for( int i=0; i<size; i++ ) {

                // The binding's equals is called with the result's config, so every binding entry
                // must be non-null.
                if( bs[i].equals(ec) ) {
                    flag = true;
                    break;
                }
            }
        }

        if( flag ) {
            if( Logger.isDebugLogged() ) Logger.log( (byte)4, clsName, "The configuration of encryption consumer was found in the bindings." );
        }
        else {

            if( Logger.isDebugLogged() ) Logger.log( (byte)4, clsName, "The configuration of encryption consumer was NOT found in the bindings." );

            if( size > 0 ) {

                for( int i=0; i<size; i++ ) {

                    // Each binding entry is cast, so bindings must hold EncryptionConsumerConfig
                    // objects.
                    EncryptionConsumerConfig ec1 = (EncryptionConsumerConfig)bs[i];
                    // A bound config for which this result has no keyinfo result is skipped
                    // without recording an error; if every binding is skipped, null is returned.
                    KeyInfoResult kir = (KeyInfoResult)result._identities.get(ec1);

                    if( kir == null ) {

                        if( Logger.isDebugLogged() ) Logger.log( (byte)4, clsName, "There is no keyinfo result corresponding to the configuration of encryption consumer." );
                        continue;
                    }

                    Exception err = kir.getError();

                    if( err == null ) {

                        if( Logger.isDebugLogged() ) Logger.log( (byte)4, clsName, "The keyinfo result has no exception." );

                        Token token = (Token)result._kresults.get( kir );

                        if( token == null ) {
                            if( Logger.isDebugLogged() ) Logger.log( (byte)4, clsName, "There is no token corresponding to the keyinfo result." );
                        }
                        else {

                            if( token.getError() == null ) {
                                if( Logger.isDebugLogged() ) Logger.log( (byte)4, clsName, "The token [" + token + "] has no exception." );
                                flag = true;
                                break;
                            }
                            else {
                                if( Logger.isDebugLogged() ) Logger.log( (byte)4, clsName, "The token [" + token + "] has the exception [" + token.getError().getMessage() + "]." );
                                // Only the most recent failure is kept; a later success still
                                // clears it below.
                                error = token.getError();
                            }
                        }
                    }
                    else {

                        if( Logger.isDebugLogged() ) Logger.log( (byte)4, clsName, "The keyinfo result has the exception [" + err.getMessage() + "]." );

                        // A WSSException from key resolution is passed on as is, and any other
                        // exception is wrapped with message 133 as a failed check.
                        if( err instanceof WSSException ) {
                            error = (WSSException)err;
                        }
                        else {

                            String msg = WSSMessages.getString( "133" );
                            error = new WSSException( wssConstants.ERROR_FAILED_CHECK, msg, err );
                        }
                    }
                }
            }

            // Any accepted binding overrides errors recorded for the other bindings.
            if( flag ) error = null;
        }

        if( Logger.isEntryLogged() ) {
            String tmp = ((error == null) ? "null" : error.toString());
            Logger.log( (byte)3,
                clsName,
                "> checkBinding(Object[], DecryptionResult, WSSConstants, returns WSSException["+tmp+"]"
            );
        }
        return error;
    }

    /**
     * One selected message element together with the configs that required it; its processed flag
     * and token list change as invoke walks the decryption results.
     */
    private static class RequiredPart
    {
        /**
         * The owning required-part config; it supplies the bindings for checkBinding and is
         * compared against the caller's part.
         */
        private ReferencePartConfig _rc;
        /**
         * Supplies the usage string and keyword used in the final check and its messages.
         */
        private ReferencePartConfig.PartConfig _pc;
        /**
         * The selected element; its _type and inner _elem are compared with each decrypted part.
         */
        private EncElem _elem;
        /**
         * Tokens of the results that claimed this element.
         */
        private final Vector _tokens;
        /**
         * Starts false and is set once by invoke when a decrypted part is matched.
         */
        private boolean _processed;
        RequiredPart(
            ReferencePartConfig rc,
            ReferencePartConfig.PartConfig pc,
            EncElem elem
        ) {

            _rc = rc;
            _pc = pc;
            _elem = elem;
            _tokens = new Vector();
            _processed = false;
        }
        public String toString()
        {
            StringBuffer buffer = new StringBuffer( getClass().getName() ).append(" [");
            buffer.append( "rc=<" ).append( this._rc ).append( ">, " );
            buffer.append( "pc=<" ).append( this._pc ).append( ">, " );
            buffer.append( "elem=<" ).append( (this._elem==null ? null : this._elem.qName) ).append( ">, " );
            buffer.append( "processed=<" ).append( this._processed ).append( ">]" );

            return buffer.toString();
        }
    }

    /**
     * The elements selected by one PartConfig, kept together as one group.
     */
    private static class RequiredParts
    {
        private RequiredPart[] _parts;
        RequiredParts( RequiredPart[] parts ) { this._parts = parts; }

        public String toString()
        {
            StringBuffer buffer = new StringBuffer( getClass().getName() ).append(" [");
            buffer.append( "parts=<" );
            // Both a null array and an empty array print as null.
            if( (this._parts == null) || (this._parts.length == 0) ) {
                buffer.append( "null" );
            }
            else {
                int size = this._parts.length;
                // Every element but the last is followed by a separator, so the list has no
                // trailing comma.
                for( int i=0; i<size-1; i++ ) {
                    buffer.append( this._parts[i] ).append( ", " );
                }
                buffer.append( this._parts[size-1] );
            }
            buffer.append( ">]" );

            return buffer.toString();
        }
    }//class RequiredParts
}
