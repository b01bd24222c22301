// Stand-in for the host SOAP runtime's text node: an Elem with no name that holds character data.
package com.ibm.pvcws.jaxrpc.msg;

public class Text extends Elem {

    private String value;

    public Text(String value, Elem parent) {
        super(null, parent);
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    void write(StringBuffer buf, boolean canonical) {
        escape(buf, value, false);
    }
}
