// Stand-in for the host SOAP runtime's SOAP Envelope element.
package com.ibm.pvcws.jaxrpc.msg;

import java.util.Vector;

import javax.xml.namespace.QName;

public class Envelope extends Elem {

    /** qName is normally Message.envelopeName with the prefix the document uses. */
    public Envelope(QName qName, Vector nsDecls) {
        super(qName, null, nsDecls);
    }

    /** The first Header child, or null. */
    public Header getHeader() {
        for (int i = 0; i < children.size(); i++) {
            if (children.elementAt(i) instanceof Header) {
                return (Header) children.elementAt(i);
            }
        }
        return null;
    }

    /** The first Body child, or null. */
    public Body getBody() {
        for (int i = 0; i < children.size(); i++) {
            if (children.elementAt(i) instanceof Body) {
                return (Body) children.elementAt(i);
            }
        }
        return null;
    }
}
