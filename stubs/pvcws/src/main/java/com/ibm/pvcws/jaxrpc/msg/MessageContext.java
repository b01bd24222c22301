// Stand-in for the host SOAP runtime's message context: the message being handled, its direction,
// the side (client/server) and the properties handlers share. The host keeps one context across a
// request and its response, calling setMessage for each.
package com.ibm.pvcws.jaxrpc.msg;

import java.util.Hashtable;

public class MessageContext {

    private final boolean server;
    private boolean request;
    private Message message;
    private final Hashtable properties = new Hashtable();

    public MessageContext(boolean server) {
        this.server = server;
    }

    /** Sets the message now being handled and whether it is the request (else the response). */
    public void setMessage(Message message, boolean request) {
        this.message = message;
        this.request = request;
    }

    public Message getMessage() {
        return message;
    }

    public boolean isServer() {
        return server;
    }

    public boolean isRequest() {
        return request;
    }

    /** The live property table (handler settings and values handlers pass on). */
    public Hashtable getProperties() {
        return properties;
    }

    public Object getProperty(String name) {
        return properties.get(name);
    }

    /** A null value removes the property. */
    public void setProperty(String name, Object value) {
        if (value == null) {
            properties.remove(name);
        } else {
            properties.put(name, value);
        }
    }

    public void removeProperty(String name) {
        properties.remove(name);
    }
}
