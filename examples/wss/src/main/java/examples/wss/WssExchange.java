// Example: the SOAP runtime's part around the WS-Security handler (016_wss) on both sides of a call,
// with the stand-in message model (stubs/pvcws). The client handler secures the request (Timestamp,
// UsernameToken, X.509 token, signed body); its text is parsed back and the server handler checks it;
// the server handler signs the response and the client handler verifies it. The documents are
// examples/wss/secure-*.xml. Key stores are made here with keytool (on the class path, as the binding
// documents name them), and the user "alice" is created in the OSGi UserAdmin as an administrator
// would; the handler reaches the UserAdmin through WSSActivator's bundle context.
//   java -cp "examples/wss/target/lib/*:examples/wss/target/classes" examples.wss.WssExchange [examples/wss]

package examples.wss;

import com.ibm.pvcws.jaxrpc.msg.Envelope;
import com.ibm.pvcws.jaxrpc.msg.Message;
import com.ibm.pvcws.jaxrpc.msg.MessageContext;
import com.ibm.pvcws.jaxrpc.msg.sax.MessageContentHandler;
import com.ibm.pvcws.wss.WSSHandler;
import com.ibm.pvcws.wss.internal.proxy.WSSActivator;

import java.io.File;
import java.io.StringReader;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

import javax.xml.parsers.SAXParserFactory;

import org.osgi.framework.BundleContext;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;
import org.osgi.service.useradmin.Role;
import org.osgi.service.useradmin.User;
import org.osgi.service.useradmin.UserAdmin;
import org.xml.sax.InputSource;

public class WssExchange {

    static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public static void main(String[] args) throws Exception {
        String dir = (args.length > 0) ? args[0] : "examples/wss";
        // The key stores go into wss-keys under the class path root (the resource "/" taken as a
        // file path), because the binding documents name them by class path.
        makeKeyStores(new File(WssExchange.class.getResource("/").toURI().getPath(), "wss-keys"));

        // The OSGi runtime with the registry's UserAdmin, and the WSS bundle's activator.
        Map<String, String> cfg = new HashMap<>();
        cfg.put("org.osgi.framework.storage", new File(dir, "target/osgi").getAbsolutePath());
        // With onFirstInit the framework storage under target/osgi is wiped when the framework is
        // first initialised in this process, so bundles and user data from an earlier run are not
        // reused.
        cfg.put("org.osgi.framework.storage.clean", "onFirstInit");
        // Exports these service API packages from the class path through the system bundle, so the
        // installed bundles and this code use the same UserAdmin interface and the cast of the
        // service below can succeed.
        cfg.put("org.osgi.framework.system.packages.extra",
            "org.osgi.service.useradmin;version=1.1,org.osgi.service.cm;version=1.6,org.osgi.service.event;version=1.4");
        // Uses the first FrameworkFactory declared under META-INF/services on the class path; with
        // none, next() throws NoSuchElementException.
        Framework fw = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(cfg);
        fw.start();
        try {
            BundleContext bc = fw.getBundleContext();
            // Each activator class is loaded without initialising it, only to find the jar it came
            // from; that jar is installed as a bundle and started.
            for (String cls : new String[] { "org.apache.felix.useradmin.osgi.Activator", "org.apache.felix.useradmin.filestore.osgi.Activator" }) {
                Class<?> c = Class.forName(cls, false, WssExchange.class.getClassLoader());
                bc.installBundle(c.getProtectionDomain().getCodeSource().getLocation().toString()).start();
            }
            // Relies on the bundles started above having registered UserAdmin by now; if none is
            // registered, the reference is null and this line fails.
            UserAdmin ua = (UserAdmin) bc.getService(bc.getServiceReference(UserAdmin.class.getName()));
            // UserAdmin's createRole returns null when a role with that name already exists, so
            // the next two lines would then throw.
            User alice = (User) ua.createRole("alice", Role.USER);
            alice.getProperties().put("username", "alice");
            alice.getCredentials().put("password", "secret");
            // WSSActivator is started by hand on the framework's context, because the WSS code is
            // on the class path, not installed as a bundle; it must start before either handler
            // handles a message.
            new WSSActivator().start(bc);

            // Each side has its own handler, and context stores the id that configure returns in
            // that side's MessageContext.
            WSSHandler clientHandler = new WSSHandler();
            WSSHandler serverHandler = new WSSHandler();
            MessageContext client = context(clientHandler, false, new File(dir, "secure-client-ext.xml"), new File(dir, "secure-client-bnd.xml"));
            MessageContext server = context(serverHandler, true, new File(dir, "secure-server-ext.xml"), new File(dir, "secure-server-bnd.xml"));

            client.setMessage(new Message(parse(envelope("<q:getQuote xmlns:q=\"urn:example:stockquote\"><q:symbol>ACME</q:symbol></q:getQuote>"))), true);
            clientHandler.request(client);
            // The secured request becomes text and is parsed again, so the server handler sees
            // only what would travel on the wire, not the client's objects.
            String request = client.getMessage().getEnvelope().toXMLString(false, false);
            System.out.println("request:\n" + request);

            server.setMessage(new Message(parse(request)), true);
            serverHandler.request(server);
            X509Certificate signer = (X509Certificate) server.getProperty("com.ibm.pvcws.wss.token.requestCert");
            System.out.println("server accepted the request" + (signer != null ? " signed by " + signer.getSubjectX500Principal() : ""));

            // The server reuses its request context, so the configuration id set by context is
            // still there for response().
            server.setMessage(new Message(parse(envelope("<q:quote xmlns:q=\"urn:example:stockquote\">42</q:quote>"))), false);
            serverHandler.response(server);
            String response = server.getMessage().getEnvelope().toXMLString(false, false);
            System.out.println("response:\n" + response);

            client.setMessage(new Message(parse(response)), false);
            clientHandler.response(client);
            System.out.println("client accepted the response");

            // Resends the request text with the symbol changed from ACME to XYZ; if request
            // throws, the exception is printed and the run goes on to stop the framework.
            server.setMessage(new Message(parse(request.replace("ACME</q:symbol>", "XYZ</q:symbol>"))), true);
            try {
                serverHandler.request(server);
            } catch (Exception e) {
                System.out.println("server refused the tampered request: " + e);
            }
        } finally {
            // waitForStop blocks for at most 10000 ms while the framework and its bundles shut
            // down.
            fw.stop();
            fw.waitForStop(10000);
        }
    }

    /**
     * The same isServer flag goes into the configuration as the string "true" or "false" and into
     * the MessageContext as a boolean.
     */
    static MessageContext context(WSSHandler handler, boolean server, File ext, File bnd) throws Exception {
        Hashtable config = new Hashtable();
        config.put("com.ibm.pvcws.wss.config.ext", ext.getPath());
        config.put("com.ibm.pvcws.wss.config.bnd", bnd.getPath());
        config.put("com.ibm.pvcws.wss.config.sdesc", "StockQuoteService");
        config.put("com.ibm.pvcws.wss.config.sport", "StockQuotePort");
        config.put("com.ibm.pvcws.wss.isServer", String.valueOf(server));
        MessageContext ctx = new MessageContext(server);
        ctx.setProperty("com.ibm.pvcws.wss.config.id", handler.configure(config));
        return ctx;
    }

    /**
     * The body must be well-formed XML that declares its own namespaces, e.g. envelope("<q:quote
     * xmlns:q=\"urn:example:stockquote\">42</q:quote>") gives a SOAP 1.1 envelope with prefix s
     * around it.
     */
    static String envelope(String body) {
        return "<s:Envelope xmlns:s=\"" + SOAP_ENV + "\"><s:Body>" + body + "</s:Body></s:Envelope>";
    }

    static Envelope parse(String xml) throws Exception {
        SAXParserFactory spf = SAXParserFactory.newInstance();
        // Namespace awareness makes the parser report namespace URIs and local names to
        // MessageContentHandler instead of prefixed raw names.
        spf.setNamespaceAware(true);
        MessageContentHandler handler = new MessageContentHandler();
        spf.newSAXParser().parse(new InputSource(new StringReader(xml)), handler);
        return (Envelope) handler.getElem();
    }

    /** ca.jks (the trust anchor), client.jks (client key, CA, server certificate), server.jks. */
    static void makeKeyStores(File keys) throws Exception {
        // Any files from an earlier run are deleted first, because keytool -genkeypair fails when
        // the alias already exists in a store.
        keys.mkdirs();
        for (File f : keys.listFiles()) {
            f.delete();
        }
        // The bc:c extension marks the CA certificate as a certificate authority, so the
        // certificates it signs below can chain to it.
        keytool(keys, "-genkeypair", "-keystore", "ca.jks", "-alias", "ca", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=Example CA,O=Example", "-ext", "bc:c");
        keytool(keys, "-exportcert", "-keystore", "ca.jks", "-alias", "ca", "-rfc", "-file", "ca.pem");
        for (String name : new String[] { "client", "server" }) {
            String store = name + ".jks";
            keytool(keys, "-genkeypair", "-keystore", store, "-alias", name, "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=" + name + ",O=Example");
            keytool(keys, "-certreq", "-keystore", store, "-alias", name, "-file", name + ".csr");
            keytool(keys, "-gencert", "-keystore", "ca.jks", "-alias", "ca", "-infile", name + ".csr", "-outfile", name + ".pem", "-rfc");
            // The CA certificate is imported before the signed certificate, because keytool
            // accepts a certificate reply for the key's alias only when it can build a chain to a
            // certificate it already trusts.
            keytool(keys, "-importcert", "-keystore", store, "-alias", "ca", "-file", "ca.pem", "-noprompt");
            keytool(keys, "-importcert", "-keystore", store, "-alias", name, "-file", name + ".pem");
        }
        // client.jks also gets the server certificate, under alias server.
        keytool(keys, "-importcert", "-keystore", "client.jks", "-alias", "server", "-file", "server.pem", "-noprompt");
    }

    /**
     * Every call gets the same store password and JKS type; keytool.log is overwritten on each
     * call, so after a failure it holds only the failing call's output.
     */
    static void keytool(File dir, String... args) throws Exception {
        List<String> cmd = new ArrayList<>();
        cmd.add(new File(System.getProperty("java.home"), "bin/keytool").getPath());
        cmd.addAll(Arrays.asList(args));
        cmd.addAll(Arrays.asList("-storepass", "storepw", "-storetype", "JKS"));
        // -exportcert takes no -keypass option, so the key password is added only to the other
        // commands.
        if (!args[0].equals("-exportcert")) {
            cmd.addAll(Arrays.asList("-keypass", "keypass"));
        }
        Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).redirectOutput(new File(dir, "keytool.log")).start();
        if (p.waitFor() != 0) {
            throw new IllegalStateException("keytool " + args[0] + " failed: see " + new File(dir, "keytool.log"));
        }
    }
}
