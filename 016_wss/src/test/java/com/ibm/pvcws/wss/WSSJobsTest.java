/*
 * Tests a WS-Security handler end to end. host builds a certificate authority and CA-signed RSA
 * and DSA keys with the JDK keytool, then starts an OSGi framework that holds UserAdmin bundles
 * and a test user. Each case copies the example configuration documents with text edits,
 * configures client and server contexts from the copies, and drives one shared handler through
 * exchange. exchange reserializes and reparses the envelope between sides, as a SOAP runtime
 * would. Refusal cases check that the thrown exception names the expected fault code. The last
 * tests call signing, time parsing, name encoding and canonicalisation directly.
 */
package com.ibm.pvcws.wss;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.pvcws.jaxrpc.msg.Envelope;
import com.ibm.pvcws.jaxrpc.msg.Message;
import com.ibm.pvcws.jaxrpc.msg.MessageContext;
import com.ibm.pvcws.jaxrpc.msg.sax.MessageContentHandler;
import com.ibm.pvcws.wss.internal.WSSException;
import com.ibm.pvcws.wss.internal.dsig.ExcC14nHandler;
import com.ibm.pvcws.wss.internal.dsig.ExcC14nParameterSpec;
import com.ibm.pvcws.wss.internal.dsig.SHA1withDSAHandler;
import com.ibm.pvcws.wss.internal.proxy.WSSActivator;
import com.ibm.pvcws.wss.internal.util.WSSKey;
import com.ibm.pvcws.wss.internal.util.WSSUtils;
import com.ibm.pvcws.wss.internal.util.X509Data;

import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Calendar;

import javax.security.auth.x500.X500Principal;
import javax.xml.parsers.SAXParserFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;
import org.osgi.service.useradmin.Role;
import org.osgi.service.useradmin.User;
import org.osgi.service.useradmin.UserAdmin;
import org.xml.sax.InputSource;

/**
 * The WS-Security jobs through WSSHandler as a SOAP runtime drives it: client request, the wire
 * text parsed back, server request, server response, client response. Documents: the example's
 * secure-*.xml (edited per case); key stores made with keytool on the class path; the user is
 * checked by the registry's UserAdmin in an OSGi framework, reached through WSSActivator.
 */
class WSSJobsTest {

    /**
     * A relative path is resolved against the working directory, so the tests must run from a
     * module directory beside examples.
     */
    static final String DOCS = "../examples/wss/";
    /**
     * Edited copies are written here and never deleted; the counter below keeps their names apart.
     */
    static final File OUT = new File("target/wss-docs");
    static Framework fw;
    /**
     * Counts documents written during the run and prefixes each copy's name, so the third copy of
     * secure-client-ext.xml becomes 3-secure-client-ext.xml and never overwrites an earlier one.
     */
    static int docs;

    @BeforeAll
    static void host() throws Exception {
        // The key directory sits at the class-path root, so configurations can name stores as
        // resources such as /wss-keys/server.jks. It is emptied first because keytool refuses to
        // generate a key under an alias that already exists.
        File keys = new File(WSSJobsTest.class.getResource("/").toURI().getPath(), "wss-keys");
        keys.mkdirs();
        for (File f : keys.listFiles()) {
            f.delete();
        }
        keytool(keys, "-genkeypair", "-keystore", "ca.jks", "-alias", "ca", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=Example CA,O=Example", "-ext", "bc:c");
        // Same subject name as the CA but a different key: a trust store holding it matches by
        // name yet cannot verify certificates the real CA signed.
        keytool(keys, "-genkeypair", "-keystore", "rogue.jks", "-alias", "rogue", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=Example CA,O=Example", "-ext", "bc:c");
        // A self-signed key under the server's alias and name, used to sign responses the client
        // must reject.
        keytool(keys, "-genkeypair", "-keystore", "impostor.jks", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=server,O=Example");
        keytool(keys, "-exportcert", "-keystore", "ca.jks", "-alias", "ca", "-rfc", "-file", "ca.pem");
        // Each row gives alias, key algorithm, key size and key store; the RSA and DSA client keys
        // share client.jks.
        String[][] pairs = { { "client", "RSA", "2048", "client.jks" }, { "clientdsa", "DSA", "1024", "client.jks" }, { "server", "RSA", "2048", "server.jks" } };
        for (String[] p : pairs) {
            keytool(keys, "-genkeypair", "-keystore", p[3], "-alias", p[0], "-keyalg", p[1], "-keysize", p[2], "-dname", "CN=" + p[0] + ",O=Example");
            keytool(keys, "-certreq", "-keystore", p[3], "-alias", p[0], "-file", p[0] + ".csr");
            keytool(keys, "-gencert", "-keystore", "ca.jks", "-alias", "ca", "-infile", p[0] + ".csr", "-outfile", p[0] + ".pem", "-rfc");
            // The CA certificate is imported before the signed reply so that keytool can build the
            // chain to it and replace the self-signed certificate.
            keytool(keys, "-importcert", "-keystore", p[3], "-alias", "ca-" + p[0], "-file", "ca.pem", "-noprompt");
            keytool(keys, "-importcert", "-keystore", p[3], "-alias", p[0], "-file", p[0] + ".pem");
        }
        // The client store also holds the server's certificate, so the client can check signed
        // responses.
        keytool(keys, "-importcert", "-keystore", "client.jks", "-alias", "server", "-file", "server.pem", "-noprompt");

        Map<String, String> cfg = new HashMap<>();
        cfg.put("org.osgi.framework.storage", new File("target/osgi").getAbsolutePath());
        // Clearing storage on first init keeps bundles and users from an earlier run out of this
        // one.
        cfg.put("org.osgi.framework.storage.clean", "onFirstInit");
        // These API packages are exported from the class path, so the bundles and the test share
        // one UserAdmin class and the service cast below succeeds.
        cfg.put("org.osgi.framework.system.packages.extra",
            "org.osgi.service.useradmin;version=1.1,org.osgi.service.cm;version=1.3,org.osgi.service.event;version=1.2");
        // Takes the first FrameworkFactory the ServiceLoader finds; with none on the class path,
        // next() throws NoSuchElementException.
        fw = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(cfg);
        fw.start();
        BundleContext bc = fw.getBundleContext();
        for (String cls : new String[] { "org.apache.felix.useradmin.osgi.Activator", "org.apache.felix.useradmin.filestore.osgi.Activator" }) {
            // Loading without initialising only locates the class; its code source gives the jar
            // that is installed as a bundle.
            Class<?> c = Class.forName(cls, false, WSSJobsTest.class.getClassLoader());
            bc.installBundle(c.getProtectionDomain().getCodeSource().getLocation().toString()).start();
        }
        UserAdmin ua = (UserAdmin) bc.getService(bc.getServiceReference(UserAdmin.class.getName()));
        // The test user whose name and password the example user token must match; the refusal
        // tests edit the client side to differ.
        User alice = (User) ua.createRole("alice", Role.USER);
        alice.getProperties().put("username", "alice");
        alice.getCredentials().put("password", "secret");
        // Started by hand with the framework's context, so the handler can reach the registry's
        // services.
        new WSSActivator().start(bc);
    }

    @AfterAll
    static void stop() throws Exception {
        fw.stop();
        fw.waitForStop(10000);
    }

    static void keytool(File dir, String... args) throws Exception {
        java.util.List<String> cmd = new java.util.ArrayList<>();
        cmd.add(new File(System.getProperty("java.home"), "bin/keytool").getPath());
        cmd.addAll(java.util.Arrays.asList(args));
        // Every command gets the same store password and type; -keypass is left out for
        // -exportcert, which only reads a certificate.
        cmd.addAll(java.util.Arrays.asList("-storepass", "storepw", "-storetype", "JKS"));
        if (!args[0].equals("-exportcert")) {
            cmd.addAll(java.util.Arrays.asList("-keypass", "keypass"));
        }
        File log = new File(dir, "keytool.log");
        // Output goes to keytool.log, overwritten on each call, and becomes the assertion message
        // when the exit code is not 0.
        Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).redirectOutput(log).start();
        assertEquals(0, p.waitFor(), new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8));
    }

    /** An example document with pairs of (text, replacement) applied. */
    static String doc(String name, String... edits) throws Exception {
        String s = new String(Files.readAllBytes(new File(DOCS + name).toPath()), StandardCharsets.UTF_8);
        // Edits are literal text pairs applied in order to every occurrence, so a later pair sees
        // the result of earlier ones; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < edits.length; i += 2) {
            s = s.replace(edits[i], edits[i + 1]);
        }
        OUT.mkdirs();
        File f = new File(OUT, (++docs) + "-" + name);
        Files.write(f.toPath(), s.getBytes(StandardCharsets.UTF_8));
        return f.getPath();
    }

    static MessageContext context(boolean server, String ext, String bnd) throws Exception {
        Hashtable ht = new Hashtable();
        ht.put("com.ibm.pvcws.wss.config.ext", ext);
        ht.put("com.ibm.pvcws.wss.config.bnd", bnd);
        ht.put("com.ibm.pvcws.wss.config.sdesc", "StockQuoteService");
        ht.put("com.ibm.pvcws.wss.config.sport", "StockQuotePort");
        ht.put("com.ibm.pvcws.wss.isServer", String.valueOf(server));
        MessageContext ctx = new MessageContext(server);
        // Each call configures the handler afresh from the two documents, and the returned id ties
        // this context to that configuration.
        ctx.setProperty("com.ibm.pvcws.wss.config.id", HANDLER.configure(ht));
        return ctx;
    }

    /**
     * One handler serves client and server alike; only the context's configuration id and server
     * flag tell the roles apart.
     */
    static final WSSHandler HANDLER = new WSSHandler();

    static Envelope parse(String xml) throws Exception {
        SAXParserFactory spf = SAXParserFactory.newInstance();
        spf.setNamespaceAware(true);
        MessageContentHandler h = new MessageContentHandler();
        spf.newSAXParser().parse(new InputSource(new StringReader(xml)), h);
        // The parser is namespace aware, so prefixed SOAP names map to their URIs; the root
        // element is taken to be the envelope.
        return (Envelope) h.getElem();
    }

    /**
     * The text goes in verbatim, so it must already be escaped XML, as in "ACME &amp; Co".
     */
    static String body(String name, String text) {
        return "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><q:" + name
            + " xmlns:q=\"urn:example:stockquote\">" + text + "</q:" + name + "></s:Body></s:Envelope>";
    }

    /**
     * Client request, server request, server response, client response; the request's wire text
     * has the regex requestEdit[0] replaced by requestEdit[1]. Returns the server's context.
     */
    static MessageContext exchange(String[] client, String[] server, String symbol, String... requestEdit) throws Exception {
        MessageContext cctx = context(false, client[0], client[1]);
        MessageContext sctx = context(true, server[0], server[1]);
        cctx.setMessage(new Message(parse(body("getQuote", symbol))), true);
        HANDLER.request(cctx);
        // The server side sees only this serialized text, just as it would arrive over the wire.
        String wire = cctx.getMessage().getEnvelope().toXMLString(false, false);
        if (requestEdit.length > 0) {
            // A regex replacement applied after signing, for example a year at the start of
            // Expires changed to 2001.
            wire = wire.replaceAll(requestEdit[0], requestEdit[1]);
        }
        sctx.setMessage(new Message(parse(wire)), true);
        HANDLER.request(sctx);
        // The server's response is a fresh body, such as "ACME 42", secured by the server's
        // response job.
        sctx.setMessage(new Message(parse(body("quote", symbol + " 42"))), false);
        HANDLER.response(sctx);
        cctx.setMessage(new Message(parse(sctx.getMessage().getEnvelope().toXMLString(false, false))), false);
        HANDLER.response(cctx);
        return sctx;
    }

    /**
     * The same edits go to both the ext and bnd copies; text absent from one leaves it unchanged.
     */
    static String[] client(String... edits) throws Exception {
        return new String[] { doc("secure-client-ext.xml", edits), doc("secure-client-bnd.xml", edits) };
    }

    static String[] server(String... edits) throws Exception {
        return new String[] { doc("secure-server-ext.xml", edits), doc("secure-server-bnd.xml", edits) };
    }

    static void refused(String fault, String[] client, String[] server, String... requestEdit) {
        WSSException e = assertThrows(WSSException.class, () -> exchange(client, server, "ACME", requestEdit));
        // The fault code is looked for in toString, which holds the exception's class name and
        // message.
        assertTrue(e.toString().contains(fault), e.toString());
    }

    @Test
    void signedX509UsernameTokenAndTimestampPassBothWays() throws Exception {
        // The escaped ampersand checks that entities survive signing, canonicalisation and
        // reparsing.
        for (String symbol : new String[] { "ACME", "ACME &amp; Co" }) {
            MessageContext sctx = exchange(client(), server(), symbol);
            // The server sets these properties while checking the request: the signer's
            // certificate and the token data for propagation.
            X509Certificate signer = (X509Certificate) sctx.getProperty("com.ibm.pvcws.wss.token.requestCert");
            assertEquals("CN=client,O=Example", signer.getSubjectX500Principal().getName());
            assertTrue(sctx.getProperty("com.ibm.pvcws.wss.token.propagation") instanceof java.util.Vector);
        }
    }

    @Test
    void dsaKeyAndKeyIdentifierSignaturesVerify() throws Exception {
        // Pairs that switch the client to the DSA key and its name, and switch key info from key
        // name to key identifier.
        String[] dsa = { "alias=\"client\"", "alias=\"clientdsa\"", "CN=client,", "CN=clientdsa,",
                         "KEYNAME\" classname=\"com.ibm.pvcws.wss.internal.keyinfo.KeyNameContent", "KEYID\" classname=\"com.ibm.pvcws.wss.internal.keyinfo.KeyIdContent" };
        // rsa-sha1 changes only where signingKeyInfo follows with this exact whitespace, so the
        // example's other algorithm references stay as they are.
        String[] c = client(dsa[0], dsa[1], dsa[2], dsa[3], dsa[4], dsa[5], "rsa-sha1\"/>\n          <signingKeyInfo keyinfoRef=\"ski\"", "dsa-sha1\"/>\n          <signingKeyInfo keyinfoRef=\"ski\"");
        String[] s = server(dsa[4], dsa[5], "rsa-sha1\"/>\n          <signingKeyInfo keyinfoRef=\"ski\"", "dsa-sha1\"/>\n          <signingKeyInfo keyinfoRef=\"ski\"");
        exchange(c, s, "ACME");
    }

    @Test
    void tamperedBodyAndWrongKeyAreRefused() throws Exception {
        // Changing the symbol after signing breaks the body digest; the second case signs the
        // response with the impostor key.
        refused("FailedCheck", client(), server(), "ACME</q:getQuote>", "ACMF</q:getQuote>");
        // the response is signed by another key under the server's name
        refused("FailedCheck", client(), server("/wss-keys/server.jks", "/wss-keys/impostor.jks"));
    }

    @Test
    void expiredOldAndFutureTimestampsAreRefused() throws Exception {
        // Each regex replaces the year: an expiry in the past, a creation time too old, then one
        // in the future.
        refused("MessageExpired", client(), server(), "<u:Expires>\\d{4}", "<u:Expires>2001");
        refused("MessageExpired", client(), server(), "<u:Created>\\d{4}", "<u:Created>2001");
        refused("MessageExpired", client(), server(), "<u:Created>\\d{4}", "<u:Created>2099");
    }

    @Test
    void wrongPasswordAndUnknownUserAreRefused() throws Exception {
        refused("FailedAuthentication", client("password=\"secret\"", "password=\"wrong\""), server());
        refused("FailedAuthentication", client("userid=\"alice\"", "userid=\"bob\""), server());
    }

    @Test
    void untrustedCertificateIsRefusedUnlessAnyCertificateIsTrusted() throws Exception {
        // With rogue.jks as the server's trust store, the client chain fails despite the matching
        // CA name; trustAnyCertificate then lets the same exchange pass.
        refused("InvalidSecurityToken", client(), server("/wss-keys/ca.jks", "/wss-keys/rogue.jks"));
        exchange(client(), server("/wss-keys/ca.jks", "/wss-keys/rogue.jks", "<trustAnchorRef ref=\"ta\"/>", "<trustAnyCertificate/>"), "ACME");
    }

    @Test
    void dsaSignaturesWithShortROrSVerify() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("DSA");
        g.initialize(1024);
        KeyPair kp = g.generateKeyPair();
        SHA1withDSAHandler h = new SHA1withDSAHandler();
        WSSKey priv = new WSSKey(kp.getPrivate(), WSSKey.DSA_PRIVATE), pub = new WSSKey(kp.getPublic(), WSSKey.DSA_PUBLIC);
        // The signature holds r in bytes 0 to 19 and s in 20 to 39. A zero leading byte followed
        // by one with a clear high bit makes that value shorter than 20 bytes. Each value has a
        // 1/512 chance, so about 512 signatures are needed to find two, and every one must verify.
        for (int i = 0, found = 0; found < 2; i++) {
            byte[] d = ("msg" + i).getBytes(StandardCharsets.UTF_8);
            byte[] sig = h.sign(priv, null, d, 0, d.length);
            if ((sig[0] == 0 && sig[1] >= 0) || (sig[20] == 0 && sig[21] >= 0)) found++;
            assertTrue(h.verify(pub, null, d, 0, d.length, sig, 0, sig.length), "signature " + i);
        }
    }

    @Test
    void timestampFractionsAndMultiValuedNames() throws Exception {
        // ".5" gives 500 ms, and fractions past three digits are cut: .1234567 gives the same
        // instant as .123.
        assertEquals(500, WSSUtils.str2cal("2024-01-01T00:00:00.5Z").get(Calendar.MILLISECOND));
        assertEquals(WSSUtils.str2cal("2024-01-01T00:00:00.123Z").getTimeInMillis(), WSSUtils.str2cal("2024-01-01T00:00:00.1234567Z").getTimeInMillis());
        String dn = "CN=Bob Smith+UID=123,O=Acme";
        // A multi-valued name joined by "+" must come back unchanged, both as given and from the
        // principal's toString form.
        assertEquals(dn, X509Data.encodeDName(dn));
        assertEquals(dn, X509Data.encodeDName(new X500Principal(dn).toString()));
    }

    @Test
    void exclusiveCanonicalFormHasTheNearestDeclarationOfEachPrefix() throws Exception {
        // The outer envelope binds q to another URI and declares xs; the payload redeclares q.
        String env = "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xs=\"urn:xs\" xmlns:q=\"urn:other\"><s:Body>"
            + "<q:getQuote xmlns:q=\"urn:example:stockquote\"><q:symbol>ACME</q:symbol></q:getQuote></s:Body></s:Envelope>";
        // With q as the inclusive prefix, only the nearest q declaration appears on the apex
        // element, and neither s nor xs does.
        assertEquals("<q:getQuote xmlns:q=\"urn:example:stockquote\"><q:symbol>ACME</q:symbol></q:getQuote>",
            new ExcC14nHandler().transform(new ExcC14nParameterSpec("q", null), parse(env).getBody().getChild(0)).toXMLString(false, true));
        // Prefixes listed as inclusive add their in-scope declarations, sorted by prefix after q:
        // s, then xs.
        assertTrue(new ExcC14nHandler().transform(new ExcC14nParameterSpec("xs s", null), parse(env).getBody().getChild(0)).toXMLString(false, true)
            .startsWith("<q:getQuote xmlns:q=\"urn:example:stockquote\" xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xs=\"urn:xs\">"));
    }
}
