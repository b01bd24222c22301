// Stand-in for the host SOAP runtime's XML tree node (the message model the WS-Security handler
// works on). Fields are public and mutable: callers rewrite nsDecls/redeclNS and children in place.
package com.ibm.pvcws.jaxrpc.msg;

import com.ibm.pvcws.jaxp.namespace.NSDecl;
import com.ibm.pvcws.jaxp.namespace.NamespaceResolver;
import com.ibm.pvcws.jaxp.util.Attribute;
import com.ibm.pvcws.jaxp.util.AttributesImpl;

import java.util.Enumeration;
import java.util.Vector;

import javax.xml.namespace.QName;

import org.xml.sax.Attributes;

public class Elem {

    public QName qName;
    public Elem parent;
    /** Child nodes (Elem and Text) in document order. */
    public Vector children = new Vector();
    /** This element's own namespace declarations (NSDecl), in the order they are written; may be null. */
    public Vector nsDecls;
    /** Declarations re-evaluated by a canonicalizer; may be null. */
    public Vector redeclNS;
    /** An AttributesImpl, or null when the element has no attributes. */
    public Attributes attrs;

    /** Creates a node; it is not added to parent's children (the caller adds it). */
    public Elem(QName qName, Elem parent) {
        this(qName, parent, null);
    }

    public Elem(QName qName, Elem parent, Vector nsDecls) {
        this.qName = qName;
        this.parent = parent;
        this.nsDecls = nsDecls;
    }

    public QName getQName() {
        return qName;
    }

    public Elem getParent() {
        return parent;
    }

    public void setParent(Elem parent) {
        this.parent = parent;
    }

    /** Appends child and makes this its parent. */
    public void addChild(Elem child) {
        addChild(child, true);
    }

    /** Appends child; makes this its parent when setParent is true. */
    public void addChild(Elem child, boolean setParent) {
        children.addElement(child);
        if (setParent) {
            child.parent = this;
        }
    }

    /** Inserts child at index and makes this its parent. */
    public void insertChildAt(Elem child, int index) {
        children.insertElementAt(child, index);
        child.parent = this;
    }

    public void delChild(Elem child) {
        children.removeElement(child);
    }

    /** All children, Text nodes included. */
    public int getNbrChildren() {
        return children.size();
    }

    /** With elementsOnly, the number of children that are not Text nodes. */
    public int getNbrChildren(boolean elementsOnly) {
        if (!elementsOnly) {
            return children.size();
        }
        int n = 0;
        for (int i = 0; i < children.size(); i++) {
            if (!(children.elementAt(i) instanceof Text)) {
                n++;
            }
        }
        return n;
    }

    /** The child at index (Text nodes counted), or null. */
    public Elem getChild(int index) {
        return (index < 0 || index >= children.size()) ? null : (Elem) children.elementAt(index);
    }

    /** The first child element with that name, or null. */
    public Elem getChild(QName name) {
        for (int i = 0; i < children.size(); i++) {
            Elem child = (Elem) children.elementAt(i);
            if (child.qName != null && child.qName.equals(name)) {
                return child;
            }
        }
        return null;
    }

    public Enumeration getChildren() {
        return children.elements();
    }

    /** This element's own declarations, or null when it has none. */
    public Enumeration getNSDecls() {
        return (nsDecls == null) ? null : nsDecls.elements();
    }

    public void addNSDecl(NSDecl decl) {
        if (nsDecls == null) {
            nsDecls = new Vector();
        }
        nsDecls.addElement(decl);
    }

    /** The attribute with that name (namespace URI and local part), or null. */
    public Attribute getAttribute(QName name) {
        if (attrs == null) {
            return null;
        }
        Vector v = ((AttributesImpl) attrs).getAttributes();
        for (int i = 0; i < v.size(); i++) {
            Attribute a = (Attribute) v.elementAt(i);
            if (a.name.equals(name)) {
                return a;
            }
        }
        return null;
    }

    /** Appends the attribute, or replaces the value of one with the same name. */
    public void addAttribute(Attribute attr) {
        Attribute old = getAttribute(attr.name);
        if (old != null) {
            old.value = attr.value;
            return;
        }
        if (attrs == null) {
            attrs = new AttributesImpl();
        }
        ((AttributesImpl) attrs).getAttributes().addElement(attr);
    }

    /**
     * Serializes this node. The element is written as its prefixed name, its own nsDecls exactly
     * as held and in that order, then its attributes in list order, then its children; no
     * namespace is declared that nsDecls does not hold, and no white space is added. Text is
     * escaped as in C14N (&amp; &lt; &gt; #xD), attribute values too (&amp; &lt; &quot; #x9 #xA #xD).
     * With canonical, an empty element is written as start and end tag, else as "<p:l/>".
     * With xmlDecl, an XML declaration comes first.
     */
    public String toXMLString(boolean xmlDecl, boolean canonical) {
        StringBuffer buf = new StringBuffer();
        if (xmlDecl) {
            buf.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        }
        write(buf, canonical);
        return buf.toString();
    }

    void write(StringBuffer buf, boolean canonical) {
        if (qName == null) {
            writeChildren(buf, canonical);
            return;
        }
        String name = qName.getPrefix().length() == 0
            ? qName.getLocalPart() : qName.getPrefix() + ":" + qName.getLocalPart();
        buf.append('<').append(name);
        if (nsDecls != null) {
            for (int i = 0; i < nsDecls.size(); i++) {
                NSDecl decl = (NSDecl) nsDecls.elementAt(i);
                buf.append(" xmlns");
                if (decl.getPrefix().length() > 0) {
                    buf.append(':').append(decl.getPrefix());
                }
                buf.append("=\"");
                escape(buf, decl.getURL(), true);
                buf.append('"');
            }
        }
        if (attrs != null) {
            Vector v = ((AttributesImpl) attrs).getAttributes();
            for (int i = 0; i < v.size(); i++) {
                Attribute a = (Attribute) v.elementAt(i);
                buf.append(' ').append(attributeName(a.name)).append("=\"");
                escape(buf, a.value, true);
                buf.append('"');
            }
        }
        if (children.size() == 0 && !canonical) {
            buf.append("/>");
            return;
        }
        buf.append('>');
        writeChildren(buf, canonical);
        buf.append("</").append(name).append('>');
    }

    private void writeChildren(StringBuffer buf, boolean canonical) {
        for (int i = 0; i < children.size(); i++) {
            ((Elem) children.elementAt(i)).write(buf, canonical);
        }
    }

    /** An attribute's name with a prefix bound in scope to its namespace (its own prefix first). */
    private String attributeName(QName name) {
        String s = NamespaceResolver.toXMLString(name, this);
        if (s != null) {
            return s;
        }
        if (name.getPrefix().length() > 0) {
            return name.getPrefix() + ":" + name.getLocalPart();
        }
        throw new IllegalStateException("No prefix in scope for attribute " + name);
    }

    static void escape(StringBuffer buf, String s, boolean attribute) {
        if (s == null) {
            return;
        }
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '&':
                buf.append("&amp;");
                break;
            case '<':
                buf.append("&lt;");
                break;
            case '>':
                buf.append(attribute ? ">" : "&gt;");
                break;
            case '"':
                buf.append(attribute ? "&quot;" : "\"");
                break;
            case '\t':
                buf.append(attribute ? "&#x9;" : "\t");
                break;
            case '\n':
                buf.append(attribute ? "&#xA;" : "\n");
                break;
            case '\r':
                buf.append("&#xD;");
                break;
            default:
                buf.append(c);
            }
        }
    }
}
