/*
 * Drives a client-side WSSHandler with the example configuration documents: config() builds the
 * property table that configure reads, and request() parses a fixed getQuote envelope into a
 * request MessageContext tagged with the returned config id. The tests check the Security header
 * and Timestamp that a request gets, that documents without the named service give a null
 * configuration and leave the message unchanged, and that an unreadable extension document makes
 * configure fail.
 */
package com.ibm.pvcws.wss;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ibm.pvcws.jaxrpc.msg.Elem;
import com.ibm.pvcws.jaxrpc.msg.Envelope;
import com.ibm.pvcws.jaxrpc.msg.Message;
import com.ibm.pvcws.jaxrpc.msg.MessageContext;
import com.ibm.pvcws.jaxrpc.msg.sax.MessageContentHandler;

import java.io.StringReader;
import java.time.Duration;
import java.time.Instant;
import java.util.Hashtable;

import javax.xml.namespace.QName;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.rpc.JAXRPCException;

import org.junit.jupiter.api.Test;
import org.xml.sax.InputSource;

/** The client side of WSSHandler as the SOAP runtime drives it, with the example's documents. */
class WSSHandlerTest {

    static final String WSSE = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";
    static final String WSU = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd";
    /**
     * The path is resolved against the working directory of the test run.
     */
    static final String DOCS = "../examples/wss/";

    /**
     * Only the service name and the extension file vary; the binding document and the port
     * "StockQuotePort" stay fixed, and no isServer entry is set.
     */
    static Hashtable config(String sdesc, String ext) {
        Hashtable ht = new Hashtable();
        ht.put("com.ibm.pvcws.wss.config.ext", DOCS + ext);
        ht.put("com.ibm.pvcws.wss.config.bnd", DOCS + "client-bnd.xml");
        ht.put("com.ibm.pvcws.wss.config.sdesc", sdesc);
        ht.put("com.ibm.pvcws.wss.config.sport", "StockQuotePort");
        return ht;
    }

    static MessageContext request(Object configId) throws Exception {
        String xml = "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
            + "<q:getQuote xmlns:q=\"urn:example:stockquote\"><q:symbol>ACME</q:symbol></q:getQuote>"
            + "</s:Body></s:Envelope>";
        SAXParserFactory spf = SAXParserFactory.newInstance();
        // Namespace awareness is needed for the QName lookups of Security and Timestamp in the
        // tests.
        spf.setNamespaceAware(true);
        MessageContentHandler h = new MessageContentHandler();
        spf.newSAXParser().parse(new InputSource(new StringReader(xml)), h);
        MessageContext ctx = new MessageContext(false);
        ctx.setProperty("com.ibm.pvcws.wss.config.id", configId);
        // Passing true marks the message as an outbound request, so handler.request processes it.
        ctx.setMessage(new Message((Envelope) h.getElem()), true);
        return ctx;
    }

    @Test
    void timestampOnlyRequestGetsSecurityHeaderWithTimestamp() throws Exception {
        WSSHandler handler = new WSSHandler();
        Object id = handler.configure(config("StockQuoteService", "client-ext.xml"));
        MessageContext ctx = request(id);

        handler.request(ctx);

        Envelope env = ctx.getMessage().getEnvelope();
        Elem security = env.getHeader().getChild(new QName(WSSE, "Security"));
        assertNotNull(security, env.toXMLString(false, false));
        Elem ts = security.getChild(new QName(WSU, "Timestamp"));
        // Created and Expires are parsed as ISO-8601 instants, so their text must be in UTC
        // instant form or the parse fails.
        Instant created = Instant.parse(text(ts.getChild(new QName(WSU, "Created"))));
        Instant expires = Instant.parse(text(ts.getChild(new QName(WSU, "Expires"))));
        // The test requires exactly five minutes between Created and Expires.
        assertEquals(Duration.ofMinutes(5), Duration.between(created, expires));
        // mustUnderstand is looked up in the SOAP envelope namespace and must be "1".
        assertEquals("1", security.getAttribute(new QName(Message.envelopeName.getNamespaceURI(), "mustUnderstand")).value);
    }

    @Test
    void documentsWithoutTheServiceGiveNoConfigurationAndTheMessagePasses() throws Exception {
        WSSHandler handler = new WSSHandler();
        // No configuration exists for "OtherService", so configure returns null, and that null
        // becomes the message's config id.
        assertNull(handler.configure(config("OtherService", "client-ext.xml")));

        MessageContext ctx = request(null);
        String before = ctx.getMessage().getEnvelope().toXMLString(false, false);
        // With no configuration, the request must leave the serialised envelope unchanged.
        handler.request(ctx);
        assertEquals(before, ctx.getMessage().getEnvelope().toXMLString(false, false));
    }

    @Test
    void unreadableExtensionDocumentFailsConfigure() {
        WSSHandler handler = new WSSHandler();
        // A document that cannot be read surfaces from configure as a JAXRPCException.
        assertThrows(JAXRPCException.class, () -> handler.configure(config("StockQuoteService", "missing.xml")));
    }

    static String text(Elem e) {
        // Assumes the element's first child is its text node.
        return ((com.ibm.pvcws.jaxrpc.msg.Text) e.getChild(0)).getValue();
    }
}
