// Stand-in for the host SOAP runtime's attribute node: a qualified name and its value.
package com.ibm.pvcws.jaxp.util;

import javax.xml.namespace.QName;

public class Attribute {

    public QName name;
    public String value;

    public Attribute(QName name, String value) {
        this.name = name;
        this.value = value;
    }
}
