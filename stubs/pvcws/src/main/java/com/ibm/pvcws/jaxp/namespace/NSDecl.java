// Stand-in for the host SOAP runtime's namespace declaration (xmlns[:prefix]="url").
// The default namespace has the prefix "" (interned, so callers may compare it with ==).
package com.ibm.pvcws.jaxp.namespace;

public class NSDecl {

    private String prefix;
    private String url;

    public NSDecl(String prefix, String url) {
        this.prefix = (prefix == null) ? "" : prefix.intern();
        this.url = url;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getURL() {
        return url;
    }

    public String toString() {
        return prefix.length() == 0 ? "xmlns=\"" + url + "\"" : "xmlns:" + prefix + "=\"" + url + "\"";
    }
}
