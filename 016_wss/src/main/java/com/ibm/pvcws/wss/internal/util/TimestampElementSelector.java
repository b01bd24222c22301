package com.ibm.pvcws.wss.internal.util;

import com.ibm.pvcws.jaxrpc.msg.Elem;
import com.ibm.pvcws.jaxrpc.msg.Header;
import com.ibm.pvcws.wss.internal.ElementSelector;
import com.ibm.pvcws.wss.internal.WSSConstants;
import com.ibm.pvcws.wss.internal.WSSException;
import com.ibm.pvcws.wss.internal.context.ElementSelectorContext;
import com.ibm.pvcws.wss.internal.resource.WSSMessages;

import javax.xml.namespace.QName;

//=============================================================================
// Class Declaration
//=============================================================================

/**
 *
 * This class defines a Timestamp Element Selector.
 * <p>
 *
 */

public class TimestampElementSelector implements ElementSelector {
    
    //=============================================================================
    // Static Class Variables
    //=============================================================================
    
    // Get the fully qualified class name.
    static Class selectorClass;
    
    static String copyright () {
        return "\n\n(C) Copyright Example Corp. 2003, 2005.\n\n";
    }

	static {
	    // Static blocks and initializers run in text order, so this block must stay above clsName,
	    // which reads selectorClass.
	    if (selectorClass == null){
		try {
		    selectorClass = Class.forName("com.ibm.pvcws.wss.internal.util.TimestampElementSelector");
		} catch (ClassNotFoundException e) {
		    throw new NoClassDefFoundError(e.getMessage());
		}
	    }
	}
    private static final String clsName = selectorClass.getName();
    
    /**
     * The alias is the fully qualified class name.
     */
    public static final String	ALIAS		= clsName;
    /**
     * Each constant equals the index of its name in KEYWORDS, e.g. KEYWORDS[SOAPHEADERFIRST] is
     * "SOAPHeaderFirst".
     */
    public static final int		SECURITYFIRST 	= 0;
    public static final int		SECURITYLAST 	= 1;
    public static final int		SOAPHEADERFIRST = 2;
    public static final int		SOAPHEADERLAST 	= 3;
    public static final int		DEFAULT 		= SECURITYLAST;
    public static final String	KEYWORDS[]		= {"SecurityFirst", "SecurityLast", "SOAPHeaderFirst", "SOAPHeaderLast"};
    
	/** Gets the timestamp elements selected by the keyword of the context.
	 *  In mode 5 the timestamp of the context is moved to the position
	 *  the keyword names; otherwise it is looked up at that position.
	 *  @param		context - the element selector context.
	 *  @return		Elem[].
	 *  @exception	WSSException 
	 */  
	public Elem[] getElements(ElementSelectorContext context) throws WSSException {
		// Log: ENTRY
		if (Logger.isEntryLogged()) {
			StringBuffer str = new StringBuffer("> getElements(");
			str.append("ElementSelectorContext context)");
			Logger.log(Logger.ENTRY, clsName, str.toString());
		}  	
		WSSConstants consts = context.getFactory().getConstants();

		Header	header	= context.getSOAPHeader();
		Elem 	security= context.getSecurityHeader();
		byte	mode	= context.getMode();
		String	keyword	= context.getKeyword();

		if (Logger.isDebugLogged()) {
			StringBuffer str = new StringBuffer("Mode = \"");
			str.append(mode).append("\".");
			Logger.log(Logger.DEBUG, clsName, str.toString());
			str = new StringBuffer("Keyword = \"");
			str.append(keyword).append("\".");
			Logger.log(Logger.DEBUG, clsName, str.toString());
		}
		
		Elem[] elements = null;
		
		// Mode 5 requires the context's timestamp and relocates it. Any other mode only locates an
		// existing one by keyword.
		if (mode == 5)
		{
			Elem toBeEncrypted = context.getTimestamp();
			// Without a timestamp there is nothing to move, so this throws with message 454
			// instead of returning an empty array.
			if (toBeEncrypted == null) 
			{
				String    msgStr = WSSMessages.getString("454", clsName + ".getElements");
				throw new WSSException(consts.ERROR_INVALID_SECURITY, msgStr);
			}
			elements = TimestampElementSelector.moveTimestamp(header,security,toBeEncrypted,keyword,consts);
		} else 
		{
				elements = getTimestamp(header,security,keyword,consts);
		}		

		// Log: EXIT.
		if (Logger.isEntryLogged()) {
			StringBuffer str = new StringBuffer("< getElements(ElementSelectorContext) ");
			str.append("returns Elem[]");
			Logger.log(Logger.ENTRY, clsName, str.toString());
		}            
		return elements;
	}
    
    
    private static Elem[] moveTimestamp(Header header, Elem security, Elem timestamp, String keyword, WSSConstants consts) throws WSSException{
		
		// Log: ENTRY
		if (Logger.isEntryLogged()) {
			QName qName;
			StringBuffer str = new StringBuffer("> moveTimestamp(");
			qName = (header == null) ? null : header.qName;
			str.append("Header header[").append(qName).append("],");
			qName = (security == null) ? null : security.qName;
			str.append("Elem security[").append(qName).append("],");
			qName = (timestamp == null) ? null : timestamp.qName;
			str.append("Elem timestamp[").append(qName).append("],");
			str.append("String keyword[").append(keyword).append("],");
			str.append("WSSConstants consts)");
			Logger.log(Logger.ENTRY, clsName, str.toString());
		}
		
		// Detaching first keeps the element from appearing twice once it is reinserted, and the
		// timestamp must already have a parent. The returned array holds the timestamp.
		timestamp.parent.delChild(timestamp);
		Elem elems[] = new Elem[1];
		elems[0] = timestamp;
		
		// Insert timestamp
   		switch (WSSUtils.isPredefinedTimestampKeywords(keyword)) {
    		// Insert as a child of the security element, first in the collection of children elements
    		case SECURITYFIRST:
    			if (Logger.isDebugLogged())
	    			Logger.log(Logger.DEBUG, clsName, "Moving to the first of the WS-Security element.");
    			if (security == null) {
					String errStr = WSSMessages.getString("503", consts.URI_WSSECURITY);
					throw new WSSException(consts.ERROR_INVALID_SECURITY, errStr);
				}
				// Index 0 puts the timestamp ahead of every existing child.
				security.insertChildAt(timestamp,0);
				break;
			// Insert as a child of the soap header element, first in the collection of children elements
    		case SOAPHEADERFIRST:
    			if (Logger.isDebugLogged())
	    			Logger.log(Logger.DEBUG, clsName, "Moving to the first of the SOAP header element.");
    			if (header == null) {
	    			String msgStr = WSSMessages.getString("502", clsName + ".moveTimestamp");
	    			throw new WSSException(consts.ERROR_INVALID_SECURITY, msgStr);
				}
				header.insertChildAt(timestamp,0);
				break;
			// Insert as a child of the soap header element, last in the collection of children elements
    		case SOAPHEADERLAST:
				header.addChild(timestamp);
				break;
			// Insert as the last child of the security element as the default
			default: // (SECURITYLAST) 
				security.addChild(timestamp);
    			break;
		}
		// Log: EXIT.
		if (Logger.isEntryLogged()) {
			StringBuffer str = new StringBuffer("< moveTimestamp(Header, Elem, Elem, ");
			str.append("String, WSSConstants) return Elem[]");
			Logger.log(Logger.ENTRY, clsName, str.toString());
		}
    	return elems;
    }


    private static Elem[] getTimestamp(Header header, Elem security, String keyword, WSSConstants consts) throws WSSException {
		
		// Log: ENTRY
		if (Logger.isEntryLogged()) {
			QName qName;
			StringBuffer str = new StringBuffer("> getTimestamp(");
			qName = (header == null) ? null : header.qName;
			str.append("Header header[").append(qName).append("],");
			qName = (security == null) ? null : security.qName;
			str.append("Elem security[").append(qName).append("],");
			str.append("String keyword[").append(keyword).append("],");
			str.append("WSSConstants consts)");
			Logger.log(Logger.ENTRY, clsName, str.toString());
		}
		
		// Each case below either replaces this with a one-element array or throws, so the empty
		// array is never returned.
		Elem[] elems = ElementSelector.emptyElems;
    	
		Elem elem;
		
		// Look up the timestamp
   		switch (WSSUtils.isPredefinedTimestampKeywords(keyword)) {
    		// First child of the security element
    		case SECURITYFIRST:
    			if (Logger.isDebugLogged())
	    			Logger.log(Logger.DEBUG, clsName, "Getting the first child element of the WS-Security element.");
				if (security == null) {
					String errStr = WSSMessages.getString("503", consts.URI_WSSECURITY);
					throw new WSSException(consts.ERROR_INVALID_SECURITY, errStr);
				}
				// The first child must be a Timestamp; anything else throws with message 457.
				elem = security.getChild(0);
				if (elem == null || !consts.QNAME_TIMESTAMP.equals(elem.qName)) {
					// Couldn't find the Timestamp element.
					String msgStr = null;
					msgStr = WSSMessages.getString("457", (elem==null)? null: elem.qName);
					throw new WSSException(consts.ERROR_INVALID_SECURITY, msgStr);
				}
				elems = new Elem[1];
				elems[0] = elem;
				break;
			// First child of the soap header element
    		case SOAPHEADERFIRST:
    			if (Logger.isDebugLogged())
	    			Logger.log(Logger.DEBUG, clsName, "Getting the first element of the SOAP header element.");
    			if (header == null) {
	    			String msgStr = WSSMessages.getString("502", clsName + ".moveTimestamp");
	    			throw new WSSException(consts.ERROR_INVALID_SECURITY, msgStr);
				}
				elem = header.getChild(0);
				if (elem == null || !consts.QNAME_TIMESTAMP.equals(elem.qName)) {					
					// Couldn't find the Timestamp element.
					String msgStr = null;
					msgStr = WSSMessages.getString("455", (elem==null)? null: elem.qName);
					throw new WSSException(consts.ERROR_INVALID_SECURITY, msgStr);
				}
				elems = new Elem[1];
				elems[0] = elem;
				break;
			// Last child of the soap header element
    		case SOAPHEADERLAST:
    			if (Logger.isDebugLogged())
	    			Logger.log(Logger.DEBUG, clsName, "Getting the last element of the SOAP header element.");
    			if (header == null) {
	    			String msgStr = WSSMessages.getString("502", clsName + ".moveTimestamp");
	    			throw new WSSException(consts.ERROR_INVALID_SECURITY, msgStr);
				}
				// Last child: with 3 children this reads index 2.
				elem = header.getChild(header.getNbrChildren()-1);
				if (elem == null || !consts.QNAME_TIMESTAMP.equals(elem.qName)) {					
					// Couldn't find the Timestamp element.
					String msgStr = null;
					msgStr = WSSMessages.getString("456", (elem==null)? null: elem.qName);
					throw new WSSException(consts.ERROR_INVALID_SECURITY, msgStr);
				}
				elems = new Elem[1];
				elems[0] = elem;
				break;
			// Use the last child of the Security element as the default;
			default: // (SECURITYLAST) 
    			if (Logger.isDebugLogged())
	    			Logger.log(Logger.DEBUG, clsName, "Getting the last element of the WS-Security element.");
				if (security == null) {
					String errStr = WSSMessages.getString("503", consts.URI_WSSECURITY);
					throw new WSSException(consts.ERROR_INVALID_SECURITY, errStr);
				}
				// Same last-child rule as the header case, applied to the Security element. A
				// mismatch throws with message 458.
				elem = security.getChild(security.getNbrChildren()-1);
				if (elem == null || !consts.QNAME_TIMESTAMP.equals(elem.qName)) {
					// Couldn't find the Timestamp element.
					String msgStr = null;
					msgStr = WSSMessages.getString("458", (elem==null)? null: elem.qName);
					throw new WSSException(consts.ERROR_INVALID_SECURITY, msgStr);
				}
				elems = new Elem[1];
				elems[0] = elem;
				break;
		}
		// Log: EXIT.
		if (Logger.isEntryLogged()) {
			StringBuffer str = new StringBuffer("< getTimestamp(Header, Elem, String, ");
			str.append("WSSConstants) return Elem[]");
			Logger.log(Logger.ENTRY, clsName, str.toString());
		}
    	return elems;
    }

	/**
	 * Returns ALIAS, the fully qualified class name.
	 */
	public String getAlias(){
 		return ALIAS;
 	}
}
