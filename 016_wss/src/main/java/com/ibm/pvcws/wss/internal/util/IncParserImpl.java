/*
 * Parses an XML fragment in the namespace context of an existing element. parse collects the
 * in-scope namespace declarations of the context element and its ancestors, wraps the fragment
 * bytes in a synthetic root element that redeclares them, and parses the result with this object
 * as the SAX handler. The parser is created once in the static initializer, namespace-aware and
 * with external entity and external DTD loading turned off where the implementation accepts those
 * features. All instances share it, and their parse calls are serialized on it.
 */
package com.ibm.pvcws.wss.internal.util;

import com.ibm.pvcws.jaxp.namespace.NSDecl;
import com.ibm.pvcws.jaxp.util.WSMessages;
import com.ibm.pvcws.jaxrpc.msg.Elem;
import com.ibm.pvcws.jaxrpc.msg.sax.MessageContentHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class IncParserImpl extends MessageContentHandler
                           implements IncrementalParser {

    /**
     * Shared by all instances and created once in the static block. If creation fails, parser
     * stays null and every parse call throws the no_parser error.
     */
    private static SAXParserFactory parserFactory = null;
	private static SAXParser parser = null;

    public IncParserImpl() {
		super();
        setElem (new Elem (null, null));
    }

    /**
     * Walks from the element up through its parents and keeps the first declaration seen for each
     * prefix, so an inner declaration shadows an outer one. Returns null when there are none; the
     * row order follows Hashtable key enumeration and is not defined.
     */
    private static String[][] getNSDecls(Elem elem) {
        Hashtable declarations = new Hashtable();
        Elem curElem = elem;
        while (curElem != null) {
            Enumeration enumeration = curElem.getNSDecls();
            if (enumeration != null) {
                while (enumeration.hasMoreElements()) {
                    NSDecl decl = (NSDecl) enumeration.nextElement();
                    if (!declarations.containsKey(decl.getPrefix()))
                        declarations.put(decl.getPrefix(), decl);
                }
            }
            curElem = curElem.getParent();
        }

        if (declarations.size() == 0) {
            return null;
        }

        String[][] result = new String[declarations.size()][2];
        int i = 0;
        Enumeration enumeration = declarations.keys();
        while (enumeration.hasMoreElements()) {
            NSDecl decl = (NSDecl) declarations.get(enumeration.nextElement());
            result[i][0] = decl.getPrefix();
            result[i++][1] = decl.getURL();
        }
        return result;
    }

    public Elem parse (byte[] data, String encoding, Elem context)
        throws SAXException {
        // Null data, encoding or context, or an empty encoding, is rejected before any work.
        if (data == null || encoding == null || encoding.length() == 0 || context == null) {
            throw new SAXException(WSMessages.getString ("IncParserImpl.illegal_argument"));
        }

        String[][] decls = getNSDecls (context);

        // The fragment is wrapped in a synthetic root so that it parses as one document with every
        // in-scope prefix declared.
        StringBuffer nsDeclsString = new StringBuffer ("<incParseNS:incParseDoc xmlns:incParseNS=\"" + INC_PARSE_NS_URI + "\"");
        if (decls != null) {
            for (int i = 0; i < decls.length; i++) {
                String prefix = decls[i][0];
                // The xml prefix is predefined by the XML namespaces rules, so it is not
                // redeclared.
                if (prefix.equals("xml")) { // exclude ns decl of "xml"
                    continue;
                }
                else if (prefix.equals("")) {
                    // An empty prefix stands for the default namespace.
                    nsDeclsString.append (" xmlns=\"" + escapeAttr(decls[i][1]) + "\"");
                }
                else {
                    nsDeclsString.append (" xmlns:" + prefix + "=\"" + escapeAttr(decls[i][1]) + "\"");
                }
            }
        }
        nsDeclsString.append (">");
		byte[] nsBytes = null;
		
		byte[] endTagBytes = null;

        try {
            // Both wrapper tags are encoded in the caller's encoding so the whole buffer uses one
            // charset. An unsupported encoding prints the stack trace and makes parse return null
            // instead of throwing.
            nsBytes = nsDeclsString.toString().getBytes (encoding);
			endTagBytes = new String ("</incParseNS:incParseDoc>").getBytes (encoding);
        } catch (UnsupportedEncodingException e) {
			e.printStackTrace();
            return null;
        }

        // Layout: start tag, then the caller's bytes unchanged, then the end tag.
        byte[] xmlBytes = (byte[]) new byte [nsBytes.length + endTagBytes.length + data.length];

        System.arraycopy (nsBytes, 0, xmlBytes, 0, nsBytes.length);
        System.arraycopy (data, 0, xmlBytes, nsBytes.length, data.length);
		System.arraycopy (endTagBytes, 0, xmlBytes, nsBytes.length + data.length, endTagBytes.length);

        ByteArrayInputStream bais  = new ByteArrayInputStream (xmlBytes);
        InputSource src = new InputSource(bais);
		// The buffer has no XML declaration, so the charset is given on the input source.
		src.setEncoding(encoding);

        if (parser == null)
            throw new SAXException (WSMessages.getString ("IncParserImpl.no_parser"));
        else {
            try {
                // Serialized because the single static parser is shared by every instance.
                synchronized (parser) {
                    parser.parse (src, this);
                }
            }
            catch (IOException e) {
                throw new SAXException (WSMessages.getString
                	("IncParserImpl.IO_exception", new String [] {e.getMessage()}));
            }
        }
        // Returns whatever getElem holds after parsing, starting from the empty Elem set in the
        // constructor.
        return getElem ();
    }

    // static initializer
    static {
        try {
            parserFactory = SAXParserFactory.newInstance();
            parserFactory.setNamespaceAware(true);
            // These features turn off external entity and external DTD loading. An implementation
            // that does not know one of them keeps its default, because disableFeature ignores the
            // failure.
            disableFeature(parserFactory, "http://xml.org/sax/features/external-general-entities");
            disableFeature(parserFactory, "http://xml.org/sax/features/external-parameter-entities");
            disableFeature(parserFactory, "http://apache.org/xml/features/nonvalidating/load-external-dtd");
            parser = parserFactory.newSAXParser();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Escapes &, < and the double quote for use inside a double-quoted attribute value, so "a&b"
     * becomes "a&amp;b"; null is returned as is.
     */
    private static String escapeAttr(String s) {
        if (s == null) {
            return s;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '&') sb.append("&amp;");
            else if (c == '<') sb.append("&lt;");
            else if (c == '"') sb.append("&quot;");
            else sb.append(c);
        }
        return sb.toString();
    }

    private static void disableFeature(SAXParserFactory factory, String name) {
        try {
            factory.setFeature(name, false);
        } catch (Exception e) {
            // the feature is not known to this parser implementation
        }
    }

}
