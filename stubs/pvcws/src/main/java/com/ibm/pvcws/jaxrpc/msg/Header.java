// Stand-in for the host SOAP runtime's SOAP Header element (and the SOAP 1.1 header attribute names).
package com.ibm.pvcws.jaxrpc.msg;

import java.util.Vector;

import javax.xml.namespace.QName;

public class Header extends Elem {

    public static final QName actorName =
        new QName(Message.envelopeName.getNamespaceURI(), "actor");
    public static final QName mustUnderstandName =
        new QName(Message.envelopeName.getNamespaceURI(), "mustUnderstand");

    /** A Header named with the prefix of its parent (the envelope); not added to the parent. */
    public Header(Elem parent, Vector nsDecls) {
        super(new QName(Message.headerName.getNamespaceURI(), Message.headerName.getLocalPart(),
                        (parent == null) ? "" : parent.qName.getPrefix()), parent, nsDecls);
    }
}
