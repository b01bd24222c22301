// Stand-in for the host SOAP runtime's SAX handler that builds the message tree from XML text.
// Use it with a namespace-aware parser. Each element keeps its own xmlns declarations in document
// order, attributes keep their namespace URIs, and all character data is kept as Text nodes
// (adjacent chunks joined). SOAP Envelope/Header/Body become Envelope/Header/Body objects.
package com.ibm.pvcws.jaxrpc.msg.sax;

import com.ibm.pvcws.jaxp.namespace.NSDecl;
import com.ibm.pvcws.jaxp.util.Attribute;
import com.ibm.pvcws.jaxrpc.msg.Body;
import com.ibm.pvcws.jaxrpc.msg.Elem;
import com.ibm.pvcws.jaxrpc.msg.Envelope;
import com.ibm.pvcws.jaxrpc.msg.Header;
import com.ibm.pvcws.jaxrpc.msg.Message;
import com.ibm.pvcws.jaxrpc.msg.Text;

import java.util.Vector;

import javax.xml.namespace.QName;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class MessageContentHandler extends DefaultHandler {

    private Elem root;
    private Elem current;
    private Vector pendingDecls;
    private StringBuffer text = new StringBuffer();

    /** The parsed nodes become children of root. Without it the first element is the root. */
    public void setElem(Elem root) {
        this.root = root;
        this.current = root;
    }

    public Elem getElem() {
        return root;
    }

    public void startPrefixMapping(String prefix, String uri) {
        if (pendingDecls == null) {
            pendingDecls = new Vector();
        }
        pendingDecls.addElement(new NSDecl(prefix, uri));
    }

    public void startElement(String uri, String localName, String rawName, Attributes atts) {
        flushText();
        QName name = new QName(uri == null ? "" : uri, localName, prefixOf(rawName));
        Elem e;
        if (name.equals(Message.envelopeName)) {
            e = new Envelope(name, pendingDecls);
        } else if (current instanceof Envelope && name.equals(Message.headerName)) {
            e = new Header(current, pendingDecls);
            e.qName = name;
        } else if (current instanceof Envelope && name.equals(Message.bodyName)) {
            e = new Body(current, pendingDecls);
            e.qName = name;
        } else {
            e = new Elem(name, current, pendingDecls);
        }
        pendingDecls = null;
        for (int i = 0; i < atts.getLength(); i++) {
            QName an = new QName(atts.getURI(i) == null ? "" : atts.getURI(i), atts.getLocalName(i),
                                 prefixOf(atts.getQName(i)));
            e.addAttribute(new Attribute(an, atts.getValue(i)));
        }
        if (current == null) {
            root = e;
        } else {
            current.addChild(e);
        }
        current = e;
    }

    public void endElement(String uri, String localName, String rawName) {
        flushText();
        current = current.getParent();
    }

    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    public void ignorableWhitespace(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    private void flushText() {
        if (text.length() > 0 && current != null) {
            current.addChild(new Text(text.toString(), current));
        }
        text.setLength(0);
    }

    private static String prefixOf(String rawName) {
        int colon = (rawName == null) ? -1 : rawName.indexOf(':');
        return (colon < 0) ? "" : rawName.substring(0, colon);
    }
}
