// Stand-in for the host SOAP runtime's namespace resolver: resolves prefixes and URIs
// against the NSDecls in scope of an Elem (the element's own nsDecls, then its ancestors').
package com.ibm.pvcws.jaxp.namespace;

import com.ibm.pvcws.jaxrpc.msg.Elem;

import java.util.Enumeration;

import javax.xml.namespace.QName;

public class NamespaceResolver {

    private static final String XML_NS = "http://www.w3.org/XML/1998/namespace";

    /** The nearest prefix bound to nsUri in scope ("" for the default namespace), or null. */
    public static String getPrefix(String nsUri, Elem scope) {
        return findPrefix(nsUri, scope, true);
    }

    /** True when the prefix ("" for the default namespace) is declared in scope. */
    public static boolean isDefinedPrefix(String prefix, Elem scope) {
        return getURI(prefix, scope) != null;
    }

    /**
     * Turns "p:local" or "local" into a QName. An unprefixed name takes the default namespace
     * in scope only when useDefaultNS is true, else no namespace. An unbound prefix throws.
     */
    public static QName createQName(String rawName, boolean useDefaultNS, Elem scope) {
        int colon = rawName.indexOf(':');
        if (colon < 0) {
            String uri = useDefaultNS ? getURI("", scope) : null;
            return new QName(uri == null ? "" : uri, rawName);
        }
        String prefix = rawName.substring(0, colon);
        String uri = getURI(prefix, scope);
        if (uri == null) {
            throw new IllegalArgumentException("Undeclared namespace prefix: " + rawName);
        }
        return new QName(uri, rawName.substring(colon + 1), prefix);
    }

    /**
     * Writes a QName as it appears in XML at scope: the bare local part for no namespace,
     * "p:local" with a prefix bound to its namespace in scope (the QName's own prefix first),
     * or null when no prefix is bound to it.
     */
    public static String toXMLString(QName qName, Elem scope) {
        String uri = qName.getNamespaceURI();
        if (uri == null || uri.length() == 0) {
            return qName.getLocalPart();
        }
        String prefix = qName.getPrefix();
        if (prefix == null || prefix.length() == 0 || !uri.equals(getURI(prefix, scope))) {
            prefix = findPrefix(uri, scope, false);
        }
        return (prefix == null) ? null : prefix + ":" + qName.getLocalPart();
    }

    /** The URI bound to prefix in scope, or null. */
    private static String getURI(String prefix, Elem scope) {
        if ("xml".equals(prefix)) {
            return XML_NS;
        }
        for (Elem e = scope; e != null; e = e.getParent()) {
            Enumeration decls = e.getNSDecls();
            while (decls != null && decls.hasMoreElements()) {
                NSDecl decl = (NSDecl) decls.nextElement();
                if (decl.getPrefix().equals(prefix)) {
                    return decl.getURL();
                }
            }
        }
        return null;
    }

    private static String findPrefix(String nsUri, Elem scope, boolean allowDefault) {
        if (XML_NS.equals(nsUri)) {
            return "xml";
        }
        for (Elem e = scope; e != null; e = e.getParent()) {
            Enumeration decls = e.getNSDecls();
            while (decls != null && decls.hasMoreElements()) {
                NSDecl decl = (NSDecl) decls.nextElement();
                String prefix = decl.getPrefix();
                if (nsUri.equals(decl.getURL()) && (allowDefault || prefix.length() > 0)
                        && nsUri.equals(getURI(prefix, scope))) {
                    return prefix;
                }
            }
        }
        return null;
    }
}
