// Stand-in for the host SOAP runtime's attribute list: a live Vector of Attribute seen
// through org.xml.sax.Attributes (the type of Elem.attrs).
package com.ibm.pvcws.jaxp.util;

import java.util.Vector;

import javax.xml.namespace.QName;

import org.xml.sax.Attributes;

public class AttributesImpl implements Attributes {

    private Vector attributes = new Vector();

    /** The live list: sorting or changing it changes the element's attributes. */
    public Vector getAttributes() {
        return attributes;
    }

    private Attribute get(int i) {
        return (i < 0 || i >= attributes.size()) ? null : (Attribute) attributes.elementAt(i);
    }

    public int getLength() {
        return attributes.size();
    }

    public String getURI(int i) {
        Attribute a = get(i);
        return (a == null) ? null : a.name.getNamespaceURI();
    }

    public String getLocalName(int i) {
        Attribute a = get(i);
        return (a == null) ? null : a.name.getLocalPart();
    }

    public String getQName(int i) {
        Attribute a = get(i);
        if (a == null) {
            return null;
        }
        String prefix = a.name.getPrefix();
        return (prefix.length() == 0) ? a.name.getLocalPart() : prefix + ":" + a.name.getLocalPart();
    }

    public String getType(int i) {
        return (get(i) == null) ? null : "CDATA";
    }

    public String getValue(int i) {
        Attribute a = get(i);
        return (a == null) ? null : a.value;
    }

    public int getIndex(String uri, String localName) {
        QName name = new QName(uri, localName);
        for (int i = 0; i < attributes.size(); i++) {
            if (name.equals(get(i).name)) {
                return i;
            }
        }
        return -1;
    }

    public int getIndex(String qName) {
        for (int i = 0; i < attributes.size(); i++) {
            if (qName.equals(getQName(i))) {
                return i;
            }
        }
        return -1;
    }

    public String getType(String uri, String localName) {
        return getType(getIndex(uri, localName));
    }

    public String getType(String qName) {
        return getType(getIndex(qName));
    }

    public String getValue(String uri, String localName) {
        return getValue(getIndex(uri, localName));
    }

    public String getValue(String qName) {
        return getValue(getIndex(qName));
    }
}
