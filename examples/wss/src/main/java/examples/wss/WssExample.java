// Example: the SOAP runtime's part around the WS-Security handler (016_wss), done here with the
// stand-in message model (stubs/pvcws). It builds a SOAP envelope, configures a client WSSHandler
// from an extension and a binding document, runs request(ctx) on the outgoing message and prints
// the secured envelope.
//   java -cp "examples/wss/target/lib/*:examples/wss/target/classes" examples.wss.WssExample [examples/wss]

package examples.wss;

import com.ibm.pvcws.jaxp.namespace.NSDecl;
import com.ibm.pvcws.jaxrpc.msg.Body;
import com.ibm.pvcws.jaxrpc.msg.Elem;
import com.ibm.pvcws.jaxrpc.msg.Envelope;
import com.ibm.pvcws.jaxrpc.msg.Message;
import com.ibm.pvcws.jaxrpc.msg.MessageContext;
import com.ibm.pvcws.jaxrpc.msg.Text;
import com.ibm.pvcws.wss.WSSHandler;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.namespace.QName;

public class WssExample {

    static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String QUOTE_NS = "urn:example:stockquote";

    public static void main(String[] args) throws Exception {
        String dir = (args.length > 0) ? args[0] : "examples/wss";

        // The handler configuration a deployment gives the runtime for this service port.
        Hashtable config = new Hashtable();
        config.put("com.ibm.pvcws.wss.config.ext", new File(dir, "client-ext.xml").getPath());
        config.put("com.ibm.pvcws.wss.config.bnd", new File(dir, "client-bnd.xml").getPath());
        config.put("com.ibm.pvcws.wss.config.sdesc", "StockQuoteService");
        config.put("com.ibm.pvcws.wss.config.sport", "StockQuotePort");

        WSSHandler handler = new WSSHandler();
        Object configId = handler.configure(config);

        // The outgoing request on the client side.
        MessageContext ctx = new MessageContext(false);
        ctx.setProperty("com.ibm.pvcws.wss.config.id", configId);
        ctx.setMessage(new Message(quoteRequest("ACME")), true);

        handler.request(ctx);

        System.out.println(ctx.getMessage().getEnvelope().toXMLString(false, false));
    }

    /** soapenv:Envelope > soapenv:Body > q:getQuote > q:symbol */
    static Envelope quoteRequest(String symbol) {
        Vector envNS = new Vector();
        envNS.addElement(new NSDecl("soapenv", SOAP_ENV));
        Envelope env = new Envelope(new QName(SOAP_ENV, "Envelope", "soapenv"), envNS);
        Body body = new Body(env, null);
        env.addChild(body);

        Vector opNS = new Vector();
        opNS.addElement(new NSDecl("q", QUOTE_NS));
        Elem op = new Elem(new QName(QUOTE_NS, "getQuote", "q"), body, opNS);
        body.addChild(op);
        Elem sym = new Elem(new QName(QUOTE_NS, "symbol", "q"), op);
        op.addChild(sym);
        sym.addChild(new Text(symbol, sym), true);
        return env;
    }
}
