// Stand-in for the host SOAP runtime's SOAP Body element.
package com.ibm.pvcws.jaxrpc.msg;

import java.util.Vector;

import javax.xml.namespace.QName;

public class Body extends Elem {

    /** A Body named with the prefix of its parent (the envelope); not added to the parent. */
    public Body(Elem parent, Vector nsDecls) {
        super(new QName(Message.bodyName.getNamespaceURI(), Message.bodyName.getLocalPart(),
                        (parent == null) ? "" : parent.qName.getPrefix()), parent, nsDecls);
    }
}
