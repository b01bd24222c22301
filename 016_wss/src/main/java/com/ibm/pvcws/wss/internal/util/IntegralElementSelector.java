/*
 * Picks the XML elements that a signing or verifying step should cover for one of three integral
 * keywords: the SOAP body, timestamps or security tokens. getElements checks the context, maps the
 * keyword to an index and sends the work to one of four private helpers, chosen by keyword and by
 * whether the context mode is 2. In mode 2 the helpers read the object pool's requests or tokens.
 * Otherwise timestamps come from the envelope itself and tokens from the pool. Each path returns a
 * trimmed array or the shared ElementSelector.emptyElems, never null.
 */
package com.ibm.pvcws.wss.internal.util;

import com.ibm.pvcws.jaxrpc.msg.Elem;
import com.ibm.pvcws.jaxrpc.msg.Envelope;
import com.ibm.pvcws.wss.internal.ElementSelector;
import com.ibm.pvcws.wss.internal.ObjectPool;
import com.ibm.pvcws.wss.internal.Request;
import com.ibm.pvcws.wss.internal.Token;
import com.ibm.pvcws.wss.internal.WSSConstants;
import com.ibm.pvcws.wss.internal.WSSException;
import com.ibm.pvcws.wss.internal.config.Configuration;
import com.ibm.pvcws.wss.internal.config.TokenConsumerConfig;
import com.ibm.pvcws.wss.internal.config.TokenGeneratorConfig;
import com.ibm.pvcws.wss.internal.context.ElementSelectorContext;
import com.ibm.pvcws.wss.internal.dsig.SignatureRequest;
import com.ibm.pvcws.wss.internal.resource.WSSMessages;

import javax.xml.namespace.QName;

/**
 * The default element selector for integral elements.
 * 
 * <pre>
 * 1. Supported keywords: Body, timestamp and token specified 
 *                        by Token generators and consumers with StandAlone|Include
 * </pre>
 */
public class IntegralElementSelector
    implements ElementSelector
{

    /**
     * Used as the source name in every log call and put into error details together with the
     * method name.
     */
    private static final String clsName = IntegralElementSelector.class.getName();

    /** The alias for this class -- applied to selector element. */
    public static final String ALIAS = clsName;

    /**
     * These three values (0, 1, 2) index KEYWORDS, label the trace messages and are the case
     * labels that the keyword lookup result is switched on, so they must stay in step with the
     * KEYWORDS order.
     */
    public static final int BODY = 0;
    public static final int TIMESTAMP = BODY + 1;
    public static final int SECURITYTOKEN = TIMESTAMP + 1;

    /** Keywords supported  */
    public static final String[] KEYWORDS = {
                                     "body".intern(),
                                     "timestamp".intern(),
                                     "securitytoken".intern()
                                    };

    /**
     * Returns the fully qualified class name, the same value as ALIAS.
     */
    public String getAlias()
    {
        return ALIAS;
    }

    /**
     * Gets the elements specified with the specified context.
     * 
     * <pre>
     * 1. Nothing should be modified in this element 
     * 2. The supported keywords are Body, timestamp and token; 
     *    source is either objectpool or token generator/consumer
     * </pre>
     * 
     * @return an array holding the elements used for generating the reference.
     * 
     * @exception com.ibm.pvcws.wss.internal.WSSException
     *                A problem occurred selecting the elements.
     */

    public Elem[] getElements(ElementSelectorContext context)
        throws WSSException
    {
        // Entry and exit traces use log level 3 and keyword details use level 4, each built only
        // when that level is enabled.
        if (Logger.isEntryLogged())
            Logger.log((byte) 3, clsName,
                       new StringBuffer("> getElements(").append("ElementSelectorContext context)").toString());

        // The constants supply the error code and QNames, and the factory is passed on so that the
        // timestamp lookup can read the server type.
        WSSFactory factory = context.getFactory();
        WSSConstants wssc = factory.getConstants();

        // the SOAP envelope is required
        Envelope sEnvelope = context.getSOAPEnvelope();
        // The envelope is checked before the keyword, so a missing envelope fails even for the
        // body keyword, whose branch never reads it.
        if( sEnvelope == null ){
            String detail = WSSMessages.getString("504", 
                                new StringBuffer(clsName).append(".getElements()").toString());
            throw new WSSException(wssc.ERROR_INVALID_SECURITY, detail); 
        }

        //setup the runtime environment
        byte mode = context.getMode();
        // Only the timestamp and token branches read the configurations and the pool, so these may
        // go unused on the body path.
        String paramKey = context.getKeyword();
        Configuration[] configs = context.getTokenConfiguration();
        ObjectPool pool = context.getObjectPool();

        if (Logger.isDebugLogged())
        {
            StringBuffer loggerBuf = new StringBuffer("Mode = \"").append(mode).append("\".");
            Logger.log((byte) 4, clsName, loggerBuf.toString());
            loggerBuf = new StringBuffer("Keyword = \"").append(paramKey).append("\".");
            Logger.log((byte) 4, clsName, loggerBuf.toString());
        }

        // the keyword should not be null
        if (paramKey == null)
        {
            // A null keyword is rejected here, before the keyword lookup is called, with a
            // distinct message code.
            String detail = WSSMessages.getString("220",
                                                  new StringBuffer(clsName).append(".getElements()").toString());
            throw new WSSException(wssc.ERROR_INVALID_SECURITY, detail);
        }

        // Every case either replaces this default or throws, so the shared empty array only comes
        // back when a helper finds nothing.
        Elem[] elems = ElementSelector.emptyElems;

        //process the keywords...
        switch (WSSUtils.isPredefinedIntegralKeywords(paramKey))
        {
            // Body
            case BODY:
                // Index 0 (body) ignores the mode and returns the body on both sides.
                if (Logger.isDebugLogged())
                {
                    StringBuffer loggerBuf = new StringBuffer("Processing the keyword \"");
                    loggerBuf.append(KEYWORDS[BODY]);
                    loggerBuf.append("\"...");
                    Logger.log((byte) 4, clsName, loggerBuf.toString());
                }

                // Holds whatever getSOAPBody returns, with no null check, so the single slot can
                // be null.
                elems = new Elem[1];
                elems[0] = context.getSOAPBody();

                break;

            // Timestamp
            case TIMESTAMP:
                if (Logger.isDebugLogged())
                {
                    StringBuffer loggerBuf = new StringBuffer("Processing the keyword \"");
                    loggerBuf.append(KEYWORDS[TIMESTAMP]);
                    loggerBuf.append("\"...");
                    Logger.log((byte) 4, clsName, loggerBuf.toString());
                }
                // Only mode 2 takes the pool-based path. Every other mode value, not just one
                // particular one, falls through to the envelope search.
                if (mode == 2)
                {
                    elems = getSignatureTimestamp(pool);
                }
                else
                {
                    elems = getVerificationTimestamp(sEnvelope, factory, wssc);
                }
                break;

            // Security Token
            case SECURITYTOKEN:
                if (Logger.isDebugLogged())
                {
                    StringBuffer loggerBuf = new StringBuffer("Processing the keyword \"");
                    loggerBuf.append(KEYWORDS[SECURITYTOKEN]);
                    loggerBuf.append("\"...");
                    Logger.log((byte) 4, clsName, loggerBuf.toString());
                }
                // Same mode split as for timestamps, but both token paths read the pool and differ
                // only in which configuration type they expect and filter on.
                if (mode == 2)
                    elems = getSignatureToken(configs, pool);
                else
                    elems = getVerificationToken(configs, pool);
                break;

            // Unknown keyword
            default:
            {
                // Any lookup result outside 0 to 2 ends up here, and the message carries the
                // rejected keyword and the method name.
                String detail = WSSMessages.getString("221",
                                                      new Object[] { paramKey,
                                                          new StringBuffer(clsName).append(".getElements()").toString() });
                throw new WSSException(wssc.ERROR_INVALID_SECURITY, detail);
            }
        } //end switch

        // The exit trace only states the return type and does not log the selected elements.
        if (Logger.isEntryLogged())
        {
            StringBuffer logBuf = new StringBuffer("< getElements(ElementSelectorContext) ");
            logBuf.append("returns Elem[]");
            Logger.log((byte) 3, clsName, logBuf.toString());
        }

        return elems;
    }

    /**
     * Get the timestamps from object pool for signing
     */
    private static Elem[] getSignatureTimestamp(ObjectPool pool)
    {
        if (Logger.isEntryLogged())
        {
            StringBuffer logBuf = new StringBuffer("> getSignatureTimestamp(");
            logBuf.append("ObjectPool pool)");
            Logger.log((byte) 3, clsName, logBuf.toString());
        }

        // Returned unchanged if the pool has no requests or none of them is a timestamp signature
        // request.
        Elem[] elems = ElementSelector.emptyElems;

        // Each request adds at most one element, so an array as long as the request list cannot
        // overflow.
        Request[] requests = pool.getRequests();
        int requestsSize = requests.length;

        if (requestsSize > 0)
        {
            Elem[] tmpElems = new Elem[requestsSize];
            SignatureRequest sRequest = null;
            int tmpElemSize = 0;

            for (int i = 0; i < requestsSize; i++)
            {
                // Requests of other types are skipped. Example: with 4 requests, of which 2 are
                // SignatureRequests and only 1 is marked as a timestamp, the result has length 1.
                if (requests[i] instanceof SignatureRequest)
                {
                    sRequest = (SignatureRequest) requests[i];
                    if (sRequest.isTimestamp())
                        tmpElems[tmpElemSize++] = sRequest.getElement();
                }
            } //end for

            // Copies only the filled slots, so callers never see trailing nulls from the oversized
            // scratch array.
            if (tmpElemSize > 0)
            {
                elems = new Elem[tmpElemSize];
                System.arraycopy(tmpElems, 0, elems, 0, tmpElemSize);
            }

        } //end if

        if (Logger.isEntryLogged())
        {
            StringBuffer logBuf = new StringBuffer("< getSignatureTimestamp(ObjectPool) ");
            logBuf.append("returns Elem[]");
            Logger.log((byte) 3, clsName, logBuf.toString());
        }

        return elems;
    }

    /**
     * Get the timestamps from SOAPEnvelope for verification
     */
    private static Elem[] getVerificationTimestamp(Envelope sEnvelope,
                                                   WSSFactory factory,
                                                   WSSConstants wssc)
    {
        if (Logger.isEntryLogged())
        {
            StringBuffer logBuf = new StringBuffer("> getVerificationTimestamp(");
            QName qname = (sEnvelope == null) ? null : sEnvelope.qName;
            logBuf.append("Envelope envelope[").append(qname).append("], ");
            logBuf.append("WSSConstants consts)");
            Logger.log((byte) 3, clsName, logBuf.toString());
        }

        //get all the Timestamp elements in the envelope
        Elem[] elems = WSSUtils.getElementsByName(sEnvelope, wssc.QNAME_TIMESTAMP);

        // A null from the lookup counts as no timestamps. When the factory's server type equals
        // the string tested here, the Timestamp elements are returned whole. Otherwise their
        // Created and Expires children are returned in their place.
        if (elems == null)
            elems = ElementSelector.emptyElems;
        else if ((elems.length > 0) && (!"WAS 6.0".equals(factory.getServerType())))
        {
            // select the Created and Expires children instead of the Timestamp itself
            Elem[] tmpElems = new Elem[elems.length * 2];

            // Each Timestamp adds at most two children, which is why the scratch array is twice as
            // long as the Timestamp list.
            Elem[] caElems = null;
            Elem created = null;
            Elem expires = null;
            int tmpElemsSize = 0;
            int numElems = elems.length;
            // Children are added in document order per Timestamp, Created before Expires. Example:
            // 3 Timestamps where one lacks Expires give 5 elements.
            for (int i = 0; i < numElems; i++)
            {
                // A Timestamp with neither child adds nothing. If no Timestamp has either child,
                // the result is empty rather than the Timestamps themselves.
                created = elems[i].getChild(wssc.QNAME_CREATED);
                if (created != null)
                    tmpElems[tmpElemsSize++] = created;
                expires = elems[i].getChild(wssc.QNAME_EXPIRES);
                if (expires != null)
                    tmpElems[tmpElemsSize++] = expires;
            }

            //check if we found anything. If so, adjust the size.
            if (tmpElemsSize == 0)
                elems = ElementSelector.emptyElems;
            else
            {
                caElems = new Elem[tmpElemsSize];
                System.arraycopy(tmpElems, 0, caElems, 0, tmpElemsSize);
                elems = caElems;
            }
        } //end if

        if (Logger.isEntryLogged())
        {
            StringBuffer logBuf = new StringBuffer("< getVerificationTimestamp(ObjectPool, ");
            logBuf.append("WSSConstants) returns Elem[]");
            Logger.log((byte) 3, clsName, logBuf.toString());
        }
        return elems;
    }

    /**
     * Get the tokens from object pool for signing
     */
    private static Elem[] getSignatureToken(Configuration[] configs,
                                            ObjectPool op)
    {
        if (Logger.isEntryLogged())
        {
            StringBuffer logBuf = new StringBuffer("> getSignatureToken(");
            logBuf.append("Configuration[] configs, ObjectPool pool)");
            Logger.log((byte) 3, clsName, logBuf.toString());
        }

        // collect the unreferenced tokens made by stand-alone token generators

        Elem[] elems = ElementSelector.emptyElems;

        // An empty configuration array returns the empty result without reading the pool. A null
        // array or a null pool throws NullPointerException here or at getTokens.
        int numCfgs = configs.length;
        if (numCfgs > 0)
        {

            Token[] tokens = op.getTokens();
            int numTokens = tokens.length;
            // Each configuration and token pair adds at most one element, so this product bounds
            // the count. A token whose generator equals two configurations is added once for each
            // of them.
            Elem[] tmpElems = new Elem[numCfgs * numTokens];
            int tmpElemSize = 0;

            TokenGeneratorConfig ustCfg = null;

            for (int i = 0; i < numCfgs; i++)
            {
                // Every entry must be a TokenGeneratorConfig, otherwise the cast throws
                // ClassCastException.
                ustCfg = (TokenGeneratorConfig) configs[i];
                // Only stand-alone generators contribute, and only tokens they produced that are
                // not already referenced, matched by equals on the generator.
                if (ustCfg.isStandAlone())
                {
                    for (int j = 0; j < numTokens; j++)
                        //check if that cfg is found in the pool
                        if ((ustCfg.equals(tokens[j].getUsedTokenGenerator()))
                            && (!tokens[j].isReferenced()))
                            tmpElems[tmpElemSize++] = tokens[j].getElement();
                } //end if
            } //end for

            // Trims to the filled length. With no matches the shared empty array is returned.
            if (tmpElemSize > 0)
            {
                elems = new Elem[tmpElemSize];
                System.arraycopy(tmpElems, 0, elems, 0, tmpElemSize);
            }

        } //end if

        if (Logger.isEntryLogged())
        {
            StringBuffer logBuf = new StringBuffer("< getSignatureToken(Configuration[], ");
            logBuf.append("ObjectPool) returns Elem[]");
            Logger.log((byte) 3, clsName, logBuf.toString());
        }

        return elems;
    }

    /**
     * Get the tokens from object pool for verification
     */
    private static Elem[] getVerificationToken(Configuration[] configs,
                                               ObjectPool op)
    {
        if (Logger.isEntryLogged())
        {
            StringBuffer logBuf = new StringBuffer("> getVerificationToken(");
            logBuf.append("Configuration[] configs, ObjectPool pool)");
            Logger.log((byte) 3, clsName, logBuf.toString());
        }
        
        // collect the unreferenced tokens of consumers used neither for
        // verification nor for decryption
        
        Elem[] elems = ElementSelector.emptyElems;

        // Same shape as the signing path: no configurations means no pool access and an empty
        // result.
        int numCfgs = configs.length;
        if (numCfgs > 0)
        {
            Token[] tokens = op.getTokens();
            int numTokens = tokens.length;
            Elem[] tmpElems = new Elem[numCfgs * numTokens];
            int tmpElemSize = 0;

            TokenConsumerConfig tmpCfg = null;

            for (int i = 0; i < numCfgs; i++)
            {
                // Here every entry must be a TokenConsumerConfig. Consumers marked for
                // verification or for decryption are skipped, and the rest keep their unreferenced
                // tokens, matched by equals on the consumer.
                tmpCfg = (TokenConsumerConfig) configs[i];
                if ((!tmpCfg.isUsedForVerification())
                    && (!tmpCfg.isUsedForDecryption()))
                    for (int j = 0; j < numTokens; j++)
                        //check if that cfg is found in the pool
                        if ((tmpCfg.equals(tokens[j].getUsedTokenConsumer()))
                            && (!tokens[j].isReferenced()))
                            tmpElems[tmpElemSize++] = tokens[j].getElement();
            } //end for
            // Trims the scratch array. Example: 2 eligible consumers and 3 pool tokens give at
            // most 6 slots, and only the matched ones are copied.
            if (tmpElemSize > 0)
            {
                elems = new Elem[tmpElemSize];
                System.arraycopy(tmpElems, 0, elems, 0, tmpElemSize);
            }
        
        } //end if

        if (Logger.isEntryLogged())
        {
            StringBuffer logBuf = new StringBuffer("< getVerificationToken(Configuration[], ");
            logBuf.append("ObjectPool) returns Elem[]");
            Logger.log((byte) 3, clsName, logBuf.toString());
        }

        // Returns either the trimmed array or the shared empty one, never null.
        return elems;
    }

}
