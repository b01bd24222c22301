/*
 * Chooses the message elements to encrypt for the keyword held in an ElementSelectorContext.
 * getElements first requires a security header and a keyword. It then switches on the code that
 * WSSUtils.isPredefinedConfidentialKeywords returns for the keyword. The body-content code yields
 * the SOAP body as one EncElem built with true, and the username-token code yields every
 * username-token element found under the security header, each as an EncElem built with false. Any
 * other code throws a WSSException.
 */
package com.ibm.pvcws.wss.internal.util;

import com.ibm.pvcws.jaxrpc.msg.Elem;
import com.ibm.pvcws.wss.internal.ElementSelector;
import com.ibm.pvcws.wss.internal.WSSConstants;
import com.ibm.pvcws.wss.internal.WSSException;
import com.ibm.pvcws.wss.internal.context.ElementSelectorContext;
import com.ibm.pvcws.wss.internal.enc.EncElem;
import com.ibm.pvcws.wss.internal.resource.WSSMessages;

public class ConfidentialElementSelector implements ElementSelector
{
    private static final String clsName = ConfidentialElementSelector.class.getName();
    public static final String ALIAS = clsName;
    /**
     * These codes index KEYWORDS and are the case labels compared with the keyword lookup result;
     * a result of DIGESTVALUE matches no case and goes to the default branch.
     */
    public static final int BODYCONTENT = 0;
    public static final int USERNAMETOKEN = 1;
    public static final int DIGESTVALUE = 2;
    /**
     * These strings are read here only to build debug log messages.
     */
    public static final String[] KEYWORDS = {"bodycontent".intern(),
                                             "usernametoken".intern(),
                                            };

    public ConfidentialElementSelector() {}

    public String getAlias()
    {
        return ALIAS;
    }

    public Elem[] getElements(ElementSelectorContext esctx) throws WSSException
    {
    	if (Logger.isEntryLogged()) {
            StringBuffer buf = new StringBuffer("> getElements(");
            buf.append("ElementSelectorContext context)");
            Logger.log((byte) 3, clsName, buf.toString());
        }

        WSSConstants constants = esctx.getFactory().getConstants();
    	Elem securityHeader = esctx.getSecurityHeader();

        // Checked before the keyword is read: with no security header the call fails with message
        // 504 and ERROR_INVALID_SECURITY as the error code.
        if (securityHeader == null) {
            String message = WSSMessages.getString("504", new StringBuffer(String.valueOf(clsName)).append(".getElements()").toString());

            throw new WSSException(constants.ERROR_INVALID_SECURITY, message);
        }

		byte mode = esctx.getMode();
        String keyword = esctx.getKeyword();
        esctx.getObjectPool();

        if (Logger.isDebugLogged()) {
            StringBuffer buf = new StringBuffer("Mode = \"").append(mode).append("\".");
            Logger.log((byte) 4, clsName, buf.toString());

            buf = new StringBuffer("Keyword = \"").append(keyword).append("\".");
            Logger.log((byte) 4, clsName, buf.toString());
        }

        // A null keyword fails with message 220 and never reaches the keyword lookup.
        if (keyword == null) {
            String message = WSSMessages.getString("220", new StringBuffer(String.valueOf(clsName)).append(".getElements()").toString());

            throw new WSSException(constants.ERROR_INVALID_SECURITY, message);
        }

        // Starts as the shared empty array, so a username-token search that finds nothing returns
        // an empty array, never null.
        Elem[] realElements = ElementSelector.emptyElems;
		switch (WSSUtils.isPredefinedConfidentialKeywords(keyword)) {
			case BODYCONTENT:
				if (Logger.isDebugLogged()) {
					StringBuffer buf = new StringBuffer("Processing the keyword ");

		            buf.append('\"').append(KEYWORDS[BODYCONTENT]).append("\"...");

		            Logger.log((byte) 4, clsName, buf.toString());
				}

				realElements = new Elem[1];

				Elem body = esctx.getSOAPBody();

				// Exactly one element: the SOAP body as the context returns it, wrapped with the
				// flag set to true.
				realElements[0] = new EncElem(true, body);

				break;
			case USERNAMETOKEN:
				if (Logger.isDebugLogged()) {
					StringBuffer buf = new StringBuffer("Processing the keyword ");

					buf.append('\"').append(KEYWORDS[USERNAMETOKEN]).append("\"...");

					Logger.log((byte) 4, clsName, buf.toString());
				}

                Elem[] elements = WSSUtils.getElementsByName(securityHeader, constants.QNAME_UNT);
            	// A null or empty search result keeps the empty default set above.
            	if (elements != null && elements.length > 0) {
            		realElements = new Elem[elements.length];

            		int len = elements.length;
            		for (int i = 0; i < len; i++) {
            			// Each token found gets its own wrapper, in the order the search returned
            			// them.
            			realElements[i] = new EncElem(false, elements[i]);
            		}
            	}
            	
            	break;
    
            // Unrecognised keywords fail with message 221, which receives both the keyword and the
            // method name.
            default:
                String message = WSSMessages.getString("221", new Object[]{keyword, new StringBuffer(String.valueOf(clsName)).append(".getElements()").toString()});

                throw new WSSException(constants.ERROR_INVALID_SECURITY, message);
		}

    	if (Logger.isEntryLogged()) {
            StringBuffer buf = new StringBuffer("< getElements(ElementSelectorContext) ");
            buf.append("returns Elem[]");
            Logger.log((byte) 3, clsName, buf.toString());
        }

        return realElements;
    }
}
