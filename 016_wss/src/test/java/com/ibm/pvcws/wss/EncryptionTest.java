/*
 * Builds JCEKS keystores with the JDK's keytool, writes extension and binding documents from
 * string templates, and configures a client and a server WSSHandler from them. Each test then
 * moves a message as a SOAP runtime would: the client handler's output is serialised, checked for
 * the word "secret", parsed again and given to the server handler, and responses travel back the
 * same way. The tests share static state: dir holds the keystores and documents, docs numbers the
 * document files, lastWire keeps the latest wire text from send, and inUse counts UserAdmin
 * acquisitions made through the proxies built in users().
 */
package com.ibm.pvcws.wss;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.pvcws.jaxrpc.msg.Envelope;
import com.ibm.pvcws.jaxrpc.msg.Message;
import com.ibm.pvcws.jaxrpc.msg.MessageContext;
import com.ibm.pvcws.jaxrpc.msg.sax.MessageContentHandler;

import com.ibm.pvcws.wss.internal.WSSException;
import com.ibm.pvcws.wss.internal.auth.module.BasicAuthenticator;
import com.ibm.pvcws.wss.internal.enc.RSAHandler;
import com.ibm.pvcws.wss.internal.enc.TripleDESHandler;
import com.ibm.pvcws.wss.internal.proxy.WSSActivator;
import com.ibm.pvcws.wss.internal.resource.WSSMessages;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.StringReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.security.KeyStore;
import java.util.Base64;
import java.util.Hashtable;

import javax.crypto.KeyGenerator;
import javax.xml.parsers.SAXParserFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.service.useradmin.User;
import org.osgi.service.useradmin.UserAdmin;
import org.xml.sax.InputSource;

/**
 * Encryption, decryption and the nonce cache through WSSHandler as a SOAP runtime drives it: client
 * request -> text -> parsed again -> server request, and the response back the same way.
 */
class EncryptionTest {

    static final String ENC = "http://www.w3.org/2001/04/xmlenc#";
    static final String TDES = ENC + "tripledes-cbc", AES = ENC + "aes128-cbc";
    static final String RSA15 = ENC + "rsa-1_5", KW3DES = ENC + "kw-tripledes";
    static final String DIALECT = "http://www.ibm.com/wct/webservices/wssecurity/dialect-predefined";
    /**
     * Key info and key locator class names are this prefix plus a simple name, e.g. PKG +
     * "KeyNameContent" + "Generator".
     */
    static final String PKG = "com.ibm.pvcws.wss.internal.keyinfo.";
    static final String WSSE = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";
    /**
     * The "wrong" keystore also uses SERVER_DN and alias "server", so lookups by name and alias
     * succeed but find a different key pair.
     */
    static final String SERVER_DN = "CN=Server, O=Test", CLIENT_DN = "CN=Client, O=Test";
    /**
     * Every body contains "secret", so send's check that the wire text lacks that word shows the
     * body was encrypted; the second body also carries an attribute and two children.
     */
    static final String[] BODIES = {
        "<q:getQuote xmlns:q=\"urn:example:stockquote\"><q:symbol>ACME-secret</q:symbol></q:getQuote>",
        "<o:order xmlns:o=\"urn:example:order\"><o:item qty=\"3\">widget-secret</o:item><o:card>4111-secret</o:card></o:order>" };

    /**
     * Holds no "secret", so it passes send's check even when only a header part is encrypted.
     */
    static final String PLAIN = "<q:ping xmlns:q=\"urn:example:ping\"/>";
    /**
     * Laid out as {client alias, server alias, key name}: both sides use the "DESede" secret entry
     * that keystores() puts in both stores.
     */
    static final String[] KEK = {"DESede", "DESede", "CN=Shared3DES"};
    static File dir;
    static int docs;
    /**
     * Set by send so that callers can inspect the encrypted text after send has returned the
     * server's context.
     */
    static String lastWire;

    /** Keystores as an administrator makes them: keytool key pairs, certificates and shared secret keys exchanged. */
    @BeforeAll
    static void keystores() throws Exception {
        // The "enc" folder sits under the test classpath root; the binding documents name the
        // keystores in it as /enc/<name>.jceks.
        dir = new File(new File(EncryptionTest.class.getResource("/").toURI()), "enc");
        dir.mkdirs();
        KeyStore client = keyPair("client", CLIENT_DN), server = keyPair("server", SERVER_DN);
        // Only the "wrong" store keeps just its keytool key pair: it is never given certificates
        // or secret keys, and it is not stored again.
        keyPair("wrong", SERVER_DN);
        // Exchanging certificates lets each side encrypt to the other's public key, as the RSA-1.5
        // cases and the response test need.
        client.setCertificateEntry("server", server.getCertificate("server"));
        server.setCertificateEntry("client", client.getCertificate("client"));
        // The same secret key object goes into both stores, so a key found by alias on either side
        // is the same key; DESede uses 168 bits (three-key triple DES), and AES uses 128 bits to
        // match aes128-cbc.
        for (String alg : new String[] {"DESede", "AES"}) {
            KeyGenerator kg = KeyGenerator.getInstance(alg);
            kg.init(alg.equals("AES") ? 128 : 168);
            KeyStore.SecretKeyEntry entry = new KeyStore.SecretKeyEntry(kg.generateKey());
            // The entry password equals the store password, which is the keypass that locator()
            // writes into the binding documents.
            KeyStore.PasswordProtection pp = new KeyStore.PasswordProtection("storepw".toCharArray());
            client.setEntry(alg, entry, pp);
            server.setEntry(alg, entry, pp);
        }
        // Overwrites the files keytool created, so that the documents read stores holding the
        // exchanged certificates and secret keys.
        store(client, "client");
        store(server, "server");
    }

    static KeyStore keyPair(String name, String dn) throws Exception {
        File f = new File(dir, name + ".jceks");
        // keytool refuses an alias that already exists, so a store left from an earlier run would
        // make the exit code nonzero.
        f.delete();
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias",
            name.equals("wrong") ? "server" : name, "-dname", dn, "-keyalg", "RSA", "-keysize", "2048",
            "-validity", "365", "-storetype", "JCEKS", "-keystore", f.getPath(), "-storepass", "storepw",
            "-keypass", "storepw").inheritIO().start();
        // A nonzero keytool exit code fails the whole class in setup, before any test runs.
        assertEquals(0, p.waitFor());
        KeyStore ks = KeyStore.getInstance("JCEKS");
        FileInputStream in = new FileInputStream(f);
        ks.load(in, "storepw".toCharArray());
        in.close();
        return ks;
    }

    static void store(KeyStore ks, String name) throws Exception {
        FileOutputStream out = new FileOutputStream(new File(dir, name + ".jceks"));
        ks.store(out, "storepw".toCharArray());
        out.close();
    }

    // ---- configuration documents, from small templates ----

    /** A confidentiality part (generator) or a required one (consumer) over the keyword. */
    static String conf(boolean gen, String keyword) {
        // Both forms name the part "c", which is the name encBinding's partReference points to.
        String parts = "<messageParts Dialect=\"" + DIALECT + "\" keyword=\"" + keyword + "\"/>";
        return gen ? "<confidentiality name=\"c\" order=\"2\">" + parts + "</confidentiality>"
                   : "<requiredConfidentiality name=\"c\" usage=\"required\">" + parts + "</requiredConfidentiality>";
    }

    /** encryptionInfo + keyInfo + keyLocator of one binding section; keyAlg null gives a bare ReferenceList. */
    static String encBinding(boolean gen, String dataAlg, String keyAlg, String locator, String store, String alias,
                             String keyName) {
        // The sections link by name: encryptionInfo "e" takes part "c" and key info "ek", and "ek"
        // maps to locator "el". Only the generator names the key to use, through keynameRef. For
        // example, encBinding(true, TDES, null, "KeyStoreKeyLocator", "client", "DESede",
        // "CN=Shared3DES") gives no keyEncryptionMethod and a locator over /enc/client.jceks with
        // alias DESede.
        return "<encryptionInfo name=\"e\"><encryptionMethod algorithm=\"" + dataAlg + "\"/>"
            + (keyAlg == null ? "" : "<keyEncryptionMethod algorithm=\"" + keyAlg + "\"/>")
            + "<encryptionKeyInfo keyinfoRef=\"ek\"/><partReference part=\"c\"/></encryptionInfo>"
            + "<keyInfo name=\"ek\" type=\"KEYNAME\" classname=\"" + PKG + "KeyNameContent" + (gen ? "Generator" : "Consumer") + "\">"
            + "<keyLocatorMapping locatorRef=\"el\"" + (gen && keyName != null ? " keynameRef=\"" + keyName + "\"" : "") + "/></keyInfo>"
            + locator("el", locator, store, alias, keyName);
    }

    static String locator(String name, String cls, String store, String alias, String keyName) {
        // With a null store, the locator has no keyStore and no keys, which is how the consumer's
        // X509TokenKeyLocator in signing() is written.
        return "<keyLocator name=\"" + name + "\" classname=\"" + PKG + cls + "\">"
            + (store == null ? "" : "<keyStore path=\"/enc/" + store + ".jceks\" storepass=\"storepw\" type=\"JCEKS\"/>"
                + "<keys alias=\"" + alias + "\" keypass=\"storepw\" name=\"" + keyName + "\"/>")
            + "</keyLocator>";
    }

    /**
     * Writes the extension and binding documents of one side and configures a handler from them.
     * ext/bnd: {request section, response section} contents (null = no section).
     */
    static Object configure(WSSHandler h, boolean server, String[] ext, String[] bnd) throws Exception {
        // The server consumes requests and generates responses, and the client does the reverse;
        // index 0 is always the request section and index 1 the response section.
        String[] sec = server
            ? new String[] {"securityRequestConsumer", "securityResponseGenerator"}
            : new String[] {"securityRequestGenerator", "securityResponseConsumer"};
        String e = "", b = "";
        for (int i = 0; i < 2; i++) {
            // Null entries are left out, so a one-way configuration has a single section in each
            // document.
            if (ext[i] != null) e += "<" + sec[i] + "ServiceConfig>" + ext[i] + "</" + sec[i] + "ServiceConfig>";
            if (bnd[i] != null) b += "<" + sec[i] + "BindingConfig>" + bnd[i] + "</" + sec[i] + "BindingConfig>";
        }
        // The service "S" and port "P" here must equal the sdesc and sport values put in the table
        // below, or loading finds no configuration.
        String extDoc = server
            ? "<com.ibm.etools.webservice.wsext:WsExtension><wsDescExt wsDescNameLink=\"S\"><pcBinding pcNameLink=\"P\">"
              + "<serverServiceConfig>" + e + "</serverServiceConfig></pcBinding></wsDescExt></com.ibm.etools.webservice.wsext:WsExtension>"
            : "<com.ibm.etools.webservice.wscext:WsClientExtension><serviceRefs serviceRefLink=\"S\"><portQnameBindings portQnameLocalNameLink=\"P\">"
              + "<clientServiceConfig>" + e + "</clientServiceConfig></portQnameBindings></serviceRefs></com.ibm.etools.webservice.wscext:WsClientExtension>";
        String bndDoc = server
            ? "<com.ibm.etools.webservice.wsbnd:WSBinding><wsdescBindings wsDescNameLink=\"S\"><pcBindings pcNameLink=\"P\">"
              + b + "</pcBindings></wsdescBindings></com.ibm.etools.webservice.wsbnd:WSBinding>"
            : "<com.ibm.etools.webservice.wscbnd:ClientBinding><serviceRefs serviceRefLink=\"S\"><portQnameBindings portQnameLocalNameLink=\"P\">"
              + b + "</portQnameBindings></serviceRefs></com.ibm.etools.webservice.wscbnd:ClientBinding>";
        // The ext and bnd entries are file URIs returned by write(); configure's return value
        // becomes the config id that context() puts into each MessageContext.
        Hashtable ht = new Hashtable();
        ht.put("com.ibm.pvcws.wss.config.ext", write(extDoc));
        ht.put("com.ibm.pvcws.wss.config.bnd", write(bndDoc));
        ht.put("com.ibm.pvcws.wss.config.sdesc", "S");
        ht.put("com.ibm.pvcws.wss.config.sport", "P");
        ht.put("com.ibm.pvcws.wss.isServer", String.valueOf(server));
        return h.configure(ht);
    }

    static String write(String doc) throws Exception {
        // The counter gives each document a new file, so documents already read by other handlers
        // are never overwritten.
        File f = new File(dir, "doc" + (++docs) + ".xml");
        FileWriter w = new FileWriter(f);
        w.write(doc);
        w.close();
        return f.toURI().toString();
    }

    // ---- the host's part ----

    static Envelope parse(String xml) throws Exception {
        SAXParserFactory spf = SAXParserFactory.newInstance();
        // Namespace awareness gives elements their namespace URIs, which the security processing
        // and the header lookups depend on.
        spf.setNamespaceAware(true);
        MessageContentHandler h = new MessageContentHandler();
        spf.newSAXParser().parse(new InputSource(new StringReader(xml)), h);
        return (Envelope) h.getElem();
    }

    static String envelope(String body) {
        return "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
            + body + "</soapenv:Body></soapenv:Envelope>";
    }

    static String wire(MessageContext ctx) {
        // This text stands for what travels between the two sides; it is parsed again before the
        // receiving handler sees it.
        return ctx.getMessage().getEnvelope().toXMLString(false, true);
    }

    static String body(MessageContext ctx) {
        // Takes the first child of Body, the payload, so it can be compared with the BODIES string
        // after decryption.
        return ctx.getMessage().getEnvelope().getBody().getChild(0).toXMLString(false, false);
    }

    static MessageContext context(boolean server, Object configId, String xml, boolean request) throws Exception {
        MessageContext ctx = new MessageContext(server);
        // WSSHandler finds the configuration of the message through this property, and the boolean
        // passed to setMessage marks a request (true) or a response (false).
        ctx.setProperty("com.ibm.pvcws.wss.config.id", configId);
        ctx.setMessage(new Message(parse(xml)), request);
        return ctx;
    }

    /** Client request -> wire text -> server request; returns the server's context. */
    static MessageContext send(WSSHandler client, Object cid, WSSHandler server, Object sid, String body) throws Exception {
        MessageContext cctx = context(false, cid, envelope(body), true);
        client.request(cctx);
        String wire = lastWire = wire(cctx);
        assertFalse(wire.contains("secret"), wire);
        // The server gets a fresh parse of the text, not the client's objects, so only what was
        // serialised can reach it.
        MessageContext sctx = context(true, sid, wire, true);
        server.request(sctx);
        return sctx;
    }

    /** Body content encrypted with each data algorithm, its key carried as given; two bodies each. */
    static void bodyRoundTrips(String keyAlg, String[] tdesKey, String[] aesKey) throws Exception {
        for (String dataAlg : new String[] {TDES, AES}) {
            // k[0] is the client's alias, k[1] the server's alias and k[2] the key name, following
            // the layout of KEK.
            String[] k = dataAlg.equals(TDES) ? tdesKey : aesKey; // client alias, server alias, key name
            WSSHandler client = new WSSHandler(), server = new WSSHandler();
            // Only the request sections are set, so the client encrypts the body and the server
            // requires it encrypted; neither side processes responses.
            Object cid = configure(client, false, new String[] {conf(true, "bodycontent"), null},
                new String[] {encBinding(true, dataAlg, keyAlg, "KeyStoreKeyLocator", "client", k[0], k[2]), null});
            Object sid = configure(server, true, new String[] {conf(false, "bodycontent"), null},
                new String[] {encBinding(false, dataAlg, keyAlg, "KeyStoreKeyLocator", "server", k[1], k[2]), null});
            for (String body : BODIES) {
                assertEquals(body, body(send(client, cid, server, sid, body)), dataAlg);
                // An EncryptedKey element must appear only when a key encryption algorithm is
                // given; with null, the data key is found by name through the key info.
                assertEquals(keyAlg != null, lastWire.contains(":EncryptedKey "), lastWire);
            }
        }
    }

    @Test
    void bodyEncryptedWithDataKeyInRsa15EncryptedKey() throws Exception {
        // The client encrypts with the server certificate imported under alias "server", and the
        // server decrypts with its private key under the same alias.
        String[] rsa = {"server", "server", SERVER_DN};
        bodyRoundTrips(RSA15, rsa, rsa);
    }

    @Test
    void bodyEncryptedWithDataKeyInKwTripleDesEncryptedKey() throws Exception {
        // The shared DESede key wraps the data key for both data algorithms.
        bodyRoundTrips(KW3DES, KEK, KEK);
    }

    @Test
    void bodyEncryptedInBareReferenceListWithKeyFromKeyInfo() throws Exception {
        // Without an EncryptedKey, TDES data is encrypted with the shared DESede key itself and
        // AES data with the shared AES key.
        bodyRoundTrips(null, KEK, new String[] {"AES", "AES", "CN=SharedAES"});
    }

    @Test
    void tamperedCipherValueAndWrongPrivateKeyAreRefused() throws Exception {
        String[] rsa = {"server", "server", SERVER_DN};
        WSSHandler client = new WSSHandler(), server = new WSSHandler(), wrong = new WSSHandler();
        Object cid = configure(client, false, new String[] {conf(true, "bodycontent"), null},
            new String[] {encBinding(true, TDES, RSA15, "KeyStoreKeyLocator", "client", "server", SERVER_DN), null});
        Object sid = configure(server, true, new String[] {conf(false, "bodycontent"), null},
            new String[] {encBinding(false, TDES, RSA15, "KeyStoreKeyLocator", "server", "server", SERVER_DN), null});
        // Reads wrong.jceks, whose "server" key pair is not the one the client encrypted to.
        Object wid = configure(wrong, true, new String[] {conf(false, "bodycontent"), null},
            new String[] {encBinding(false, TDES, RSA15, "KeyStoreKeyLocator", "wrong", "server", SERVER_DN), null});
        MessageContext cctx = context(false, cid, envelope(BODIES[1]), true);
        client.request(cctx);
        String wire = wire(cctx);
        // CBC: flipping the top bit of the body cipher's next-to-last block flips the padding length of the last one
        int start = wire.lastIndexOf("<e:CipherValue>") + 15, end = wire.lastIndexOf("</e:CipherValue>");
        byte[] cipher = Base64.getMimeDecoder().decode(wire.substring(start, end));
        // Triple DES blocks are 8 bytes, so cipher.length - 9 is the last byte of the next-to-last
        // block. In CBC that byte is XORed into the last decrypted byte, the padding length, so a
        // padding length of 3 (0x03) becomes 0x83, which is larger than a block.
        cipher[cipher.length - 9] ^= (byte) 0x80;
        // The altered bytes are encoded again without line breaks and put back between the same
        // tags.
        String tampered = wire.substring(0, start) + Base64.getEncoder().encodeToString(cipher) + wire.substring(end);
        WSSException e = assertThrows(WSSException.class, () -> server.request(context(true, sid, tampered, true)));
        // A failed data decryption is reported under message 302 naming TripleDESHandler, while
        // the wrong private key fails earlier, in RSAHandler.
        assertEquals(WSSMessages.getString("302", TripleDESHandler.class.getName()), e.getMessage());
        e = assertThrows(WSSException.class, () -> wrong.request(context(true, wid, wire, true)));
        assertEquals(WSSMessages.getString("302", RSAHandler.class.getName()), e.getMessage());
        // The original text still decrypts on the correct server, so both refusals came from the
        // changed byte and from the wrong key.
        MessageContext sctx = context(true, sid, wire, true);
        server.request(sctx);
        assertEquals(BODIES[1], body(sctx));
    }

    /** The UsernameToken part of each side (nonce added / checked); the encryption of it when dataAlg is given. */
    static Object[] usernameToken(String dataAlg) throws Exception {
        String vt = "uri=\"" + WSSE + "\" localName=\"UsernameToken\"";
        // NonPromptCallbackHandler supplies a fixed user id and password, and the addNonce
        // property puts a nonce in the token; both values contain "secret", so send's check covers
        // the token.
        String gen = "<tokenGenerator name=\"tg\" classname=\"com.ibm.pvcws.wss.internal.token.UsernameTokenGenerator\">"
            + "<valueType " + vt + "/><partReference part=\"ut\"/>"
            + "<callbackHandler classname=\"com.ibm.pvcws.wss.internal.auth.callback.NonPromptCallbackHandler\">"
            + "<basicAuth userid=\"secret-user\" password=\"secret-pw\"/></callbackHandler>"
            + "<properties name=\"com.ibm.pvcws.wss.token.addNonce\" value=\"true\"/></tokenGenerator>";
        // verifyNonce makes the server reject a nonce it has already seen, which
        // replayedNonceIsRefused relies on.
        String con = "<tokenConsumer name=\"tc\" classname=\"com.ibm.pvcws.wss.internal.token.UsernameTokenConsumer\">"
            + "<valueType " + vt + "/><partReference part=\"ut\"/>"
            + "<properties name=\"com.ibm.pvcws.wss.token.verifyNonce\" value=\"true\"/></tokenConsumer>";
        // When a data algorithm is given, both sides add the "usernametoken" confidentiality part
        // and an RSA-1.5 binding, so the token itself is encrypted.
        boolean enc = dataAlg != null;
        WSSHandler client = new WSSHandler(), server = new WSSHandler();
        Object cid = configure(client, false, new String[] {"<securityToken name=\"ut\" " + vt + "/>"
                + (enc ? conf(true, "usernametoken") : ""), null},
            new String[] {gen + (enc ? encBinding(true, dataAlg, RSA15, "KeyStoreKeyLocator", "client", "server", SERVER_DN) : ""), null});
        Object sid = configure(server, true, new String[] {"<requiredSecurityToken name=\"ut\" " + vt + " usage=\"required\"/>"
                + (enc ? conf(false, "usernametoken") : ""), null},
            new String[] {con + (enc ? encBinding(false, dataAlg, RSA15, "KeyStoreKeyLocator", "server", "server", SERVER_DN) : ""), null});
        // Returned as {client, client config id, server, server config id}; callers cast back to
        // WSSHandler.
        return new Object[] {client, cid, server, sid};
    }

    @Test
    void usernameTokenEncryptedAndReadByTheServer() throws Exception {
        // users() must run before any request, because the server authenticates the token against
        // the UserAdmin proxy that it sets up.
        users();
        for (String dataAlg : new String[] {TDES, AES}) {
            Object[] h = usernameToken(dataAlg);
            MessageContext sctx = send((WSSHandler) h[0], h[1], (WSSHandler) h[2], h[3], PLAIN);
            // After server processing the header holds the decrypted user name, even though send
            // has already shown that the wire text did not contain it.
            String security = sctx.getMessage().getEnvelope().getHeader().toXMLString(false, false);
            assertTrue(security.contains(">secret-user</"), security);
        }
    }

    @Test
    void userAdminIsReleasedAfterEachAuthentication() throws Exception {
        users();
        Object[] h = usernameToken(null);
        // Two rounds check that one authentication releases UserAdmin before the next acquires it.
        for (int i = 0; i < 2; i++) {
            MessageContext cctx = context(false, h[1], envelope(PLAIN), true);
            ((WSSHandler) h[0]).request(cctx);
            ((WSSHandler) h[2]).request(context(true, h[3], wire(cctx), true));
        }
        // A count of zero means every getService had a matching ungetService; in addition, the
        // proxy throws if getUser runs with no service held.
        assertEquals(0, inUse);
    }

    @Test
    void replayedNonceIsRefused() throws Exception {
        users();
        Object[] h = usernameToken(null);
        MessageContext cctx = context(false, h[1], envelope(PLAIN), true);
        ((WSSHandler) h[0]).request(cctx);
        String wire = wire(cctx);
        ((WSSHandler) h[2]).request(context(true, h[3], wire, true));
        WSSException e = assertThrows(WSSException.class, () -> ((WSSHandler) h[2]).request(context(true, h[3], wire, true)));
        // The regular expression takes the text between the Nonce start tag and the next '<', and
        // that value is inserted into message 464.
        assertEquals(WSSMessages.getString("464", wire.replaceAll(".*Nonce[^>]*>([^<]*)<.*", "$1")), e.getMessage());
    }

    /**
     * Raised by getService and lowered by ungetService in the proxy from users().
     */
    static int inUse; // UserAdmin usage count, as the framework keeps it

    /** The OSGi side an administrator sets up: the bundle started, its UserAdmin knowing the user. */
    static void users() {
        // Reset so each test counts only its own acquisitions.
        inUse = 0;
        // One handler serves every proxy (BundleContext, ServiceReference, UserAdmin and User) and
        // chooses its answer by method name alone.
        InvocationHandler ua = new InvocationHandler() {
            public Object invoke(Object proxy, Method m, Object[] a) {
                String n = m.getName();
                if (n.equals("getServiceReference")) return proxy(ServiceReference.class, this);
                if (n.equals("getService")) { inUse++; return proxy(UserAdmin.class, this); }
                // Returns whether the count was positive before the decrement, and decrements it
                // either way.
                if (n.equals("ungetService")) return Boolean.valueOf(inUse-- > 0);
                if (n.equals("getUser") && inUse == 0) throw new IllegalStateException("UserAdmin used after ungetService");
                // For getUser and hasCredential, a[1] is the value argument: only the user name
                // "secret-user" with the password "secret-pw" authenticates.
                if (n.equals("getUser")) return "secret-user".equals(a[1]) ? proxy(User.class, this) : null;
                if (n.equals("hasCredential")) return Boolean.valueOf("secret-pw".equals(a[1]));
                return null;
            }
        };
        // Starting the activator with the proxy context lets the authenticator obtain UserAdmin
        // through getServiceReference and getService.
        new WSSActivator().start((BundleContext) proxy(BundleContext.class, ua));
        new BasicAuthenticator(); // WSSFactory's authenticator may predate the start: it reads the context again
    }

    static Object proxy(Class c, InvocationHandler h) {
        return Proxy.newProxyInstance(EncryptionTest.class.getClassLoader(), new Class[] {c}, h);
    }

    /** The body signed with the client's key, its certificate in a BinarySecurityToken (generator), or required signed (consumer). */
    static String signing(boolean gen) {
        String cls = gen ? "Generator" : "Consumer";
        // The X.509 token type goes in localName, with an empty uri.
        String vt = "<valueType uri=\"\" localName=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-x509-token-profile-1.0#X509v3\"/>";
        return "<signingInfo name=\"s\"><canonicalizationMethod algorithm=\"http://www.w3.org/2001/10/xml-exc-c14n#\"/>"
            + "<signatureMethod algorithm=\"http://www.w3.org/2000/09/xmldsig#rsa-sha1\"/><signingKeyInfo keyinfoRef=\"sk\"/>"
            + "<partReference part=\"i\"><digestMethod algorithm=\"http://www.w3.org/2000/09/xmldsig#sha1\"/>"
            + "<transform algorithm=\"http://www.w3.org/2001/10/xml-exc-c14n#\"/></partReference></signingInfo>"
            + "<keyInfo name=\"sk\" type=\"STRREF\" classname=\"" + PKG + "STRReferenceContent" + cls + "\">"
            + "<keyLocatorMapping locatorRef=\"sl\"" + (gen ? " keynameRef=\"" + CLIENT_DN + "\"" : "") + "/>"
            + "<tokenReference tokenRef=\"xt\"/></keyInfo>"
            + (gen ? locator("sl", "KeyStoreKeyLocator", "client", "client", CLIENT_DN)
                + "<tokenGenerator name=\"xt\" classname=\"com.ibm.pvcws.wss.internal.token.X509TokenGenerator\">" + vt
                + "<callbackHandler classname=\"com.ibm.pvcws.wss.internal.auth.callback.X509CallbackHandler\">"
                + "<keyStore path=\"/enc/client.jceks\" storepass=\"storepw\" type=\"JCEKS\"/>"
                + "<key alias=\"client\" keypass=\"storepw\" name=\"" + CLIENT_DN + "\"/></callbackHandler></tokenGenerator>"
              : locator("sl", "X509TokenKeyLocator", null, null, null)
                + "<tokenConsumer name=\"xt\" classname=\"com.ibm.pvcws.wss.internal.token.X509TokenConsumer\">" + vt
                + "<certPathSettings><trustAnyCertificate/></certPathSettings></tokenConsumer>");
    }

    @Test
    void responseEncryptedToTheRequestSigner() throws Exception {
        String integrity = "<messageParts Dialect=\"" + DIALECT + "\" keyword=\"body\"/>";
        WSSHandler client = new WSSHandler(), server = new WSSHandler();
        // The client signs its request and decrypts the response with its own private key, alias
        // "client".
        Object cid = configure(client, false,
            new String[] {"<integrity name=\"i\" order=\"1\">" + integrity + "</integrity>", conf(false, "bodycontent")},
            new String[] {signing(true),
                encBinding(false, TDES, RSA15, "KeyStoreKeyLocator", "client", "client", CLIENT_DN)});
        // The server's encryption locator has no keystore; SignerCertKeyLocator gets the key for
        // the response from the signer of the request, i.e. the client's certificate.
        Object sid = configure(server, true,
            new String[] {"<requiredIntegrity name=\"i\" usage=\"required\">" + integrity + "</requiredIntegrity>", conf(true, "bodycontent")},
            new String[] {signing(false), encBinding(true, TDES, RSA15, "SignerCertKeyLocator", null, null, null)});
        for (String body : BODIES) {
            // Each round sends the plain request and expects the secret body back, encrypted, as
            // the response.
            MessageContext cctx = context(false, cid, envelope(PLAIN), true);
            client.request(cctx);
            MessageContext sctx = context(true, sid, wire(cctx), true);
            // The server must handle the request before the response in the same context, since
            // the response is encrypted to that request's signer.
            server.request(sctx);
            sctx.setMessage(new Message(parse(envelope(body))), false);
            server.response(sctx);
            String wire = wire(sctx);
            assertFalse(wire.contains("secret"), wire);
            // The client handles the response on the same context that carried its request.
            cctx.setMessage(new Message(parse(wire)), false);
            client.response(cctx);
            assertEquals(body, body(cctx));
        }
    }
}
