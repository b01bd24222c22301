/*
 * Builds a WS-Security utility Timestamp element under a given parent element and records it for
 * later processing. invoke rejects a parent that already carries a Timestamp. It then creates the
 * element with a Created child from the current UTC time and, when the configuration gives a
 * duration, an Expires child. Finally it queues a TimestampRequest and, if configured, signature
 * requests in the context's object pool. moveTimestamp is a separate later step that finds the
 * single queued TimestampRequest and passes its element to an element selector chosen by the
 * configured dialect. addCreated and addNonce are public helpers that append a prefixed child with
 * text content in the same way.
 */
package com.ibm.pvcws.wss.internal.time;

import com.ibm.pvcws.jaxp.namespace.NSDecl;
import com.ibm.pvcws.jaxp.namespace.NamespaceResolver;
import com.ibm.pvcws.jaxrpc.msg.Elem;
import com.ibm.pvcws.jaxrpc.msg.Text;
import com.ibm.pvcws.wss.internal.ElementSelector;
import com.ibm.pvcws.wss.internal.NonceManager;
import com.ibm.pvcws.wss.internal.ObjectPool;
import com.ibm.pvcws.wss.internal.Request;
import com.ibm.pvcws.wss.internal.WSSConstants;
import com.ibm.pvcws.wss.internal.WSSException;
import com.ibm.pvcws.wss.internal.WSSGeneratorComponent;
import com.ibm.pvcws.wss.internal.config.TimestampGeneratorConfig;
import com.ibm.pvcws.wss.internal.config.WSSGeneratorConfig;
import com.ibm.pvcws.wss.internal.context.Context;
import com.ibm.pvcws.wss.internal.context.ElementSelectorContext;
import com.ibm.pvcws.wss.internal.dsig.SignatureRequest;
import com.ibm.pvcws.wss.internal.resource.WSSMessages;
import com.ibm.pvcws.wss.internal.util.Duration;
import com.ibm.pvcws.wss.internal.util.Logger;
import com.ibm.pvcws.wss.internal.util.TimestampElementSelector;
import com.ibm.pvcws.wss.internal.util.WSSFactory;
import com.ibm.pvcws.wss.internal.util.WSSUtils;
import com.ibm.pvcws.wss.internal.util.XPathLikeElementSelector;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

import javax.xml.namespace.QName;

/** 
 * The <code>TimestampGenerator</code> is responsible for handling sending Timestamp. 
 */
public class TimestampGenerator implements WSSGeneratorComponent {
    /**
     * Fully qualified class name, used as the logging source and as an argument in error messages.
     */
    private static final String className= 
        com.ibm.pvcws.wss.internal.time.TimestampGenerator.class.getName();
    /**
     * Returned by getAlias; it equals the fully qualified class name.
     */
    public static final String ALIAS = className;
    
    static String copyright() { 
        return "\n\n(C) Copyright Example Corp. 2003, 2005.\n\n"; 
    }
    public String getAlias() { 
        return ALIAS; 
    }
    /**
     * The context must hold a WSSGeneratorConfig, because the configuration is cast to it without
     * a check.
     */
    public void invoke(Elem parent, Context context) throws WSSException {
        if (Logger.isEntryLogged()) {
            StringBuffer buf= new StringBuffer("> invoke(");
            QName qname= (parent == null ? null : parent.qName);
            buf.append("Elem parent[").append(qname).append("], ");
            buf.append("Context context)");
            Logger.log((byte) 3, className, buf.toString());
        }
        // A null parent is rejected before any lookup, which getTimestamp relies on because it
        // reads the element's qName directly.
        if (parent == null) {
            throw new WSSException(WSSMessages.getString("530", className+".invoke()")); 
        }
        WSSGeneratorConfig config= (WSSGeneratorConfig) context.getConfiguration();
        TimestampGeneratorConfig tsGenConfig= config.getTimestampGenerator();
        if (Logger.isDebugLogged()) {
            Logger.log((byte) 4, 
                       className, "The configuraion: "+tsGenConfig);
        }
        WSSFactory factory= context.getFactory();
        WSSConstants constants= context.getFactory().getConstants();
        ObjectPool objectPool= context.getObjectPool();

        // Check if the wsu:Timestamp element exists already in our datastructure
        Elem timestamp= getTimestamp(parent, constants);
        // Only one Timestamp is allowed. If parent itself is a Timestamp, or any direct child is,
        // generation fails with message 470 instead of adding a second one.
        if (timestamp != null) {
            throw new WSSException(WSSMessages.getString("470", parent.qName)); 
        }
        
        // Create Timestamp element and put it under 'parent' element. 
        timestamp= createTimestamp(parent, constants);
        parent.addChild(timestamp);
        // Taking the prefix from the new Timestamp lets Created and Expires reuse it; given a
        // non-null prefix, those helpers add no namespace declaration of their own.
        String pWsu= timestamp.qName.getPrefix();
        // Adding wsu:Created is a mandatory. 
        // Note that <created> element is mandatory in current implementation
        Calendar now= Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        Elem created= addCreated(timestamp, pWsu, now, constants);
        Elem expires= null;
        // Expires is written only when a duration is configured; otherwise the Timestamp holds
        // only Created. For example, Created at 12:00:00 UTC with a five-minute duration gives
        // Expires at 12:05:00 UTC.
        if (tsGenConfig.getDuration() != null) {
            // Adding wsu:Expires is optional. 
            // Note that <expires> element is optional in current implementation
            expires= addExpires(timestamp, pWsu, now, tsGenConfig.getDuration(), 
                                tsGenConfig.getDurationStr(), constants);
        }
        
        // Put Timestamp element to our pool
        objectPool.add(new TimestampRequest(timestamp));
        
        // The TimestampRequest queued just above is what moveTimestamp later looks for. Signing is
        // optional. For the one server type compared here the whole Timestamp is queued for
        // signing; otherwise Created and, when present, Expires are queued as separate signature
        // requests.
        if (tsGenConfig.toBeSigned()) {
            if ( factory.getServerType().equals( "WAS 6.0") ) {
                // we should always sign Timestamp
                objectPool.add(new SignatureRequest(timestamp, true));
            } else {
                // sign Created and, if present, Expires
                objectPool.add(new SignatureRequest(created, true));
                if (expires != null) {
                    objectPool.add(new SignatureRequest(expires, true));
                }
            }    
        } 
        
        
        if (Logger.isEntryLogged()) {
            Logger.log((byte) 3, className, "< invoke(Elem, Context)");
        }
    }
    
    // sub-routine called by 'invoke'
    private static Elem getTimestamp(Elem elem, WSSConstants constants) 
    throws WSSException {
        if (Logger.isEntryLogged()) {
            StringBuffer buf= new StringBuffer("> getTimestamp(");
            QName qname= (elem == null ? null : elem.qName);
            buf.append("Elem parent[").append(qname).append("], ");
            buf.append("Context context)");
            Logger.log((byte) 3, className, buf.toString());            
        }
        // Returns elem itself if it is a Timestamp. Otherwise it scans only the direct children,
        // from last to first, and stops at the first match, so it returns the last Timestamp
        // child. Deeper descendants are not searched, and null means none was found.
        Elem detectedElem= null;
        
        if(constants.QNAME_TIMESTAMP.equals(elem.qName)) {
            detectedElem= elem;
        } else {
            for (int i= elem.getNbrChildren()-1; i >= 0; i--) {
                Elem child= elem.getChild(i);
                if (constants.QNAME_TIMESTAMP.equals(child.qName)) {
                    detectedElem= child;
                    break;
                }
            }            
        }
        if (Logger.isEntryLogged()) {
            StringBuffer buf= new StringBuffer("< getTimestamp(Elem, Context) ");
            buf.append("returns Elem[").append(detectedElem).append("]");
            Logger.log((byte) 3, className, buf.toString());
        }
        return detectedElem;
    }
    
    
    // sub-routine called by 'invoke'
    private static Elem createTimestamp(Elem parent, WSSConstants constants ) 
    throws WSSException {
        if (Logger.isEntryLogged()) {
            StringBuffer buf= new StringBuffer("> createTimestamp(");
            QName qname= (parent == null ? null : parent.qName);
            buf.append("Elem parent[").append(qname).append("], ");
            buf.append("WSSConstants consts)");
            Logger.log((byte) 3, className, buf.toString());            
        }
        // Reuses a prefix already bound to the utility namespace in scope at parent. Only when
        // none exists is a new prefix derived from "u" and declared on the new element itself
        // through nsDecls. The element is built with parent as its parent but not added to it;
        // invoke does that.
        String prefix= null;
        Vector nsDecls= null;
        String uri= constants.URI_WSUTILITY;
        if (parent != null) {
            prefix= NamespaceResolver.getPrefix(uri, parent);
        }
        if (prefix == null) {
            prefix= WSSUtils.getNewPrefix(parent, "u", uri);
            nsDecls= new Vector();
            nsDecls.addElement(new NSDecl(prefix, uri));
        }
        QName qname= new QName(uri, constants.QNAME_TIMESTAMP.getLocalPart(), prefix);
        Elem detectedElem= 
            new Elem(qname, parent, nsDecls);
        if (Logger.isEntryLogged()) {
            StringBuffer buf= new StringBuffer("< createTimestamp(Elem, WSSConstants) ");
            buf.append("returns Elem[").append(detectedElem).append("]");
            Logger.log((byte) 3, className, buf.toString());            
        }
        return detectedElem;
    }
    
    
    /**
     * Appends a utility-namespace Created child to elem, holding now formatted by
     * WSSUtils.cal2str, and returns it. elem must be non-null because the child is added to it. A
     * given pWsu is used as is with no declaration; a null pWsu triggers the same
     * lookup-or-declare logic as createTimestamp. now is only read here.
     */
    public static  Elem addCreated(Elem elem, String pWsu, 
                                   Calendar now, WSSConstants constants)
    throws WSSException {
        if (Logger.isEntryLogged()) {
            StringBuffer buf= new StringBuffer("> addCreated(");
            QName qname= (elem == null ? null : elem.qName);
            buf.append("Elem parent[").append(qname).append("], ");
            buf.append("String pWsu[").append(pWsu).append("], ");
            buf.append("Calendar now[").append(now).append("], ");
            buf.append("WSSConstants consts)");
            Logger.log((byte) 3, className, buf.toString());             
        }
        Vector nsDecls= null;
        String uri= constants.URI_WSUTILITY;
        String prefix= pWsu;
        if (pWsu == null) {
            if (elem != null) {
                prefix= NamespaceResolver.getPrefix(uri, elem);
            }
            if (prefix == null) {
                prefix= WSSUtils.getNewPrefix(elem, "u", uri);
                nsDecls= new Vector();
                nsDecls.addElement(new NSDecl(prefix, uri));
            }            
        }
        
        QName qname= new QName(uri, constants.QNAME_CREATED.getLocalPart(), prefix);
        Elem detectedElem= 
            new Elem(qname, elem, nsDecls);
        elem.addChild(detectedElem);
        String str= WSSUtils.cal2str(now);
        detectedElem.addChild(new Text(str, null), true);
        if (Logger.isEntryLogged()) {
            StringBuffer buf= new StringBuffer("< addCreated(Elem, String, Calendar, WSSConstants) ");
            buf.append("returns Elem[").append(detectedElem).append("]");
            Logger.log((byte) 3, className, buf.toString());             
        }
        return detectedElem;
    }

    
    // sub-routine called by 'invoke'
    private static Elem addExpires(Elem elem, String pWsu, Calendar now, 
                                   Duration duration, String dstr, WSSConstants constants)
    throws WSSException {    
        if (Logger.isEntryLogged()) {
            StringBuffer buf= new StringBuffer("> addExpires(");
            QName qname= (elem == null ? null : elem.qName);
            buf.append("Elem parent[").append(qname).append("], ");
            buf.append("String pWsu[").append(pWsu).append("], ");
            buf.append("Calendar now[").append(now).append("], ");
            buf.append("Duration duration[").append(duration).append("], ");
            buf.append("String dstr[").append(dstr).append("], ");
            buf.append("WSSConstants consts)");
            Logger.log((byte) 3, className, buf.toString());             
        }
        // Same prefix rules as addCreated. Unlike addCreated, this method changes the caller's
        // Calendar, so after the call now holds the expiry time instead of the creation time.
        Vector nsDecls= null;
        String uri= constants.URI_WSUTILITY;
        String prefix= pWsu;
        if (pWsu == null) {
            if (elem != null) {
                prefix= NamespaceResolver.getPrefix(uri, elem);
            }
            if (prefix == null) {
                prefix= WSSUtils.getNewPrefix(elem, "u", uri);
                nsDecls= new Vector();
                nsDecls.addElement(new NSDecl(prefix, uri));
            }            
        }
        QName qname= new QName(uri, constants.QNAME_EXPIRES.getLocalPart(), prefix);
        Elem detectedElem= 
            new Elem(qname, elem, nsDecls);
        elem.addChild(detectedElem);
        // This must happen after Created was formatted from the same Calendar; otherwise Created
        // would carry the expiry time. The shifted value is what goes into the Expires text.
        duration.addTo(now);
        String str= WSSUtils.cal2str(now);
        detectedElem.addChild(new Text(str, null), true);
        if (Logger.isEntryLogged()) {
            StringBuffer buf= new StringBuffer("< addCreated(Elem, String, int[], ");
            buf.append("String, WSSConstants) returns Elem[").append(detectedElem).append("]");
            Logger.log((byte) 3, className, buf.toString());             
        }
        return detectedElem;
    }
    
    
    /**
     * Appends a Nonce element in the WS-Security namespace to elem, holding the base64 encoding of
     * fresh bytes from nmanager, and returns it. Prefix handling mirrors addCreated but uses the
     * security namespace and "w" as the base for a new prefix.
     */
    public static Elem addNonce(Elem elem, String pWsse, 
                                WSSConstants constants, NonceManager nmanager) 
    throws WSSException {
        if (Logger.isEntryLogged()) {
            StringBuffer buf= new StringBuffer("> addNonce(");
            QName qname= (elem == null ? null : elem.qName);
            buf.append("Elem parent[").append(qname).append("], ");
            buf.append("String pWsse[").append(pWsse).append("], ");
            buf.append("WSSConstants consts, NonceManager nmanager)");
            Logger.log((byte) 3, className, buf.toString());             
        }
        Vector nsDecls= null;
        String uri= constants.URI_WSSECURITY;
        String prefix= pWsse;
        if (pWsse == null) {
            if (elem != null) {
                prefix= NamespaceResolver.getPrefix(uri, elem);
            }
            if (prefix == null) {
                prefix= WSSUtils.getNewPrefix(elem, "w", uri);
                nsDecls= new Vector();
                nsDecls.addElement(new NSDecl(prefix, uri));
            }            
        }
        
        QName qname= new QName(uri, constants.QNAME_NONCE.getLocalPart(), prefix);
        Elem detectedElem= 
            new Elem(qname, elem, nsDecls);
        elem.addChild(detectedElem);
        byte[] nonce= nmanager.generate();
        String str= WSSUtils.encode_base64(nonce);
        detectedElem.addChild(new Text(str, null), true);
        if (Logger.isEntryLogged()) {
            StringBuffer buf= new StringBuffer("< addNonce(Elem, String, WSSConstants, ");
            buf.append("NonceManager) returns Elem[").append(detectedElem).append("]");
            Logger.log((byte) 3, className, buf.toString());             
        }
        return detectedElem;
    }
    

    /**
     * Runs after invoke: it needs the object pool to contain exactly one TimestampRequest. It uses
     * the configured dialect and keyword to choose how that Timestamp element is handled.
     */
    public static void moveTimestamp(TimestampGeneratorConfig config, 
                                 WSSFactory   factory,
                                 WSSConstants       constants,
                                 ObjectPool   objectPool,
                                 Context      context)
    throws WSSException {
        if (Logger.isEntryLogged()) {
            StringBuffer buf= new StringBuffer("> moveTimestamp(");
            buf.append("TimestampGeneratorConfig config, WSSFactory factory, ");
            buf.append("WSSConstants consts, ObjectPool pool, Context context)");
            Logger.log((byte) 3, className, buf.toString());             
        }
        Request[] requests= objectPool.getRequests();
        // There must be exactly 1 Timestamp in request queue
        TimestampRequest timestampRequest= null;
        // Every request is examined. A second TimestampRequest fails at once with message 471, and
        // finding none fails with 454, both as invalid-security errors. For example, a pool of
        // signature, timestamp, signature passes, while timestamp, timestamp fails on the second
        // entry.
        int len= requests.length;
        if (len > 0) {
            for (int i= 0; i < len; i++) {
                Request request= requests[i];
                if (request instanceof TimestampRequest ) {
                    if (timestampRequest != null) {
                        String exceptionMessage= 
                            WSSMessages.getString("471", className+".moveTimestamp()");
                        throw new WSSException(constants.ERROR_INVALID_SECURITY, 
                                              exceptionMessage);
                    }
                    timestampRequest= (TimestampRequest) request;
                }
            }    
        }
        if (timestampRequest == null) {
            String exceptionMessage= WSSMessages.getString("454", className+".moveTimestamp()");
            throw new WSSException(constants.ERROR_INVALID_SECURITY, 
                                  exceptionMessage);
        }
    
        Elem timestamp= timestampRequest.getElement();
    
        // The configured part must be non-null, since its dialect and keyword are read without a
        // check.
        String dialect = config.getPart().getDialect();
        String keyword = config.getPart().getKeyword();
        if(Logger.isDebugLogged()){
            StringBuffer buf= new StringBuffer("Moving the Timestamp element to the specified position: ");
            buf.append("dialect = \"").append(dialect).append("\", keyword = \"").append(keyword).append("\"");
            Logger.log((byte) 4, className, buf.toString());  	
        }
        		
        ElementSelector selector= null;
	    ElementSelectorContext esctx= null;
	    
        // Only two dialect URIs are accepted. Both build the same ElementSelectorContext from the
        // keyword and the Timestamp element and differ only in which selector the factory returns.
        // Any other dialect, including null, fails with message 222.
        if("http://www.ibm.com/wct/webservices/wssecurity/dialect-predefined".equals(dialect)){

            selector= factory.getElementSelector(TimestampElementSelector.ALIAS);
            esctx= new ElementSelectorContext(context, 
                                              (byte) 5, 
                                              keyword, timestamp, null);
            
        } else if ("http://www.ibm.com/wct/webservices/wssecurity/dialect-xpathlike".equals(dialect)){
        
            selector= factory.getElementSelector(XPathLikeElementSelector.ALIAS);
            esctx= new ElementSelectorContext(context, 
                                              (byte) 5, 
                                              keyword, timestamp, null);
            
        } else {
            String message= WSSMessages.getString("222", 
                new Object[] {dialect, className+".moveTimestamp()"});
            throw new WSSException(constants.ERROR_INVALID_SECURITY, message);                
        } 
    
        // The return value is not used; any effect on the Timestamp comes from the selector
        // working on the context built above.
        selector.getElements(esctx);
        if (Logger.isEntryLogged()) {
            StringBuffer buf= new StringBuffer("< moveTimestamp(TimestampGeneratorConfig, ");
            buf.append("WSSFactory, WSSConstants, ObjectPool, Context)");
            Logger.log((byte) 3, className, buf.toString());             
        }
        return;
    }
    
    
}
