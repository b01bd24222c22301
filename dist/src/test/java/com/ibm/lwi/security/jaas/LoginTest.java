/*
 * Runs the login examples as separate JVMs in the install's runtime/base, so they use its JAAS
 * configuration. The tests check password checks through PAM, a missing fragment class, and HTTP
 * Basic authentication with many logins at once. The @BeforeAll step runs the PAM setup script
 * once. java() builds each child command, checkUser() turns a child's first output line and exit
 * code into one string, and get() prepares requests with optional credentials and User-Agent.
 */
package com.ibm.lwi.security.jaas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Login: the login examples run from the built install's runtime/base with its
 * JAAS configuration (entry JaasLogin -> JAAS2PAM -> Pam -> native/libjaas2pam.so -> libpam,
 * PAM service "lwi" made by 018's pam-setup.sh: pam_userdb, lwiuser/lwipass). Needs root.
 */
class LoginTest {

    /**
     * A relative path, resolved against the directory the tests run in; every child JVM uses it as
     * its working directory.
     */
    static final File BASE = new File("target/install/runtime/base");

    @BeforeAll
    static void pamService() throws Exception {
        // Unless the setup script exits 0, the tests fail before any of them runs.
        assertEquals(0, new ProcessBuilder("sh", "../018_security/src/test/pam-setup.sh").inheritIO().start().waitFor());
    }

    /**
     * The child uses the test's own JDK and class path, so it sees the same classes. Its stderr
     * goes to the test's console, and its stdout is left for the caller to read.
     */
    static Process java(String... args) throws Exception {
        List<String> cmd = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path")));
        cmd.addAll(Arrays.asList(args));
        return new ProcessBuilder(cmd).directory(BASE).redirectError(ProcessBuilder.Redirect.INHERIT).start();
    }

    /**
     * The result is the first stdout line, a space and the exit code, e.g. "valid 0". If the child
     * prints nothing, readLine gives null and the result starts with "null". The line is read
     * before waitFor, so this waits for the process to end.
     */
    static String checkUser(String... args) throws Exception {
        Process p = java(args);
        String out = new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
        return out + " " + p.waitFor();
    }

    @Test
    void isValidChecksThePasswordWithPam() throws Exception {
        assertEquals("valid 0", checkUser("examples.login.CheckUser", "lwiuser", "lwipass"));
        assertEquals("invalid: InvalidUsernameOrPassword 1", checkUser("examples.login.CheckUser", "lwiuser", "wrong"));
        assertEquals("invalid: InvalidUsernameOrPassword 1", checkUser("examples.login.CheckUser", "nosuchuser", "lwipass"));
    }

    @Test
    void missingAuthFragmentClassIsReported() throws Exception {
        assertEquals("invalid: SecurityFragmentClassNotFound 1",
                checkUser("-Dcom.ibm.lwi.authfragment=no.such.Fragment", "examples.login.CheckUser", "lwiuser", "lwipass"));
    }

    @Test
    void basicAuthServletAsksForCredentials() throws Exception {
        int port;
        // Port 0 makes the OS pick a free port. The socket is closed right away so the child can
        // bind the same number.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Process p = java("examples.login.BasicAuthContainer", String.valueOf(port));
        try {
            // Blocks until the container prints its first line, so no request is sent before it
            // serves.
            new BufferedReader(new InputStreamReader(p.getInputStream())).readLine(); // "serving ..."
            URL url = new URL("http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + port + "/hello");
            // first logins at once, each in its own PAM transaction
            ExecutorService pool = Executors.newFixedThreadPool(48);
            // 48 threads for 48 tasks, so every login can be in flight at the same time; each must
            // get 200.
            List<Future<Integer>> codes = new ArrayList<>();
            for (int i = 0; i < 48; i++) {
                // getResponseCode is what sends the request and waits for the reply.
                codes.add(pool.submit(() -> get(url, "lwiuser:lwipass", null).getResponseCode()));
            }
            for (Future<Integer> code : codes) {
                assertEquals(200, code.get());
            }
            pool.shutdown();
            // null sends no Authorization header. Both cases must get the Basic challenge and no
            // session cookie.
            for (String creds : new String[] { null, "lwiuser:wrong" }) {
                HttpURLConnection c = get(url, creds, null);
                assertEquals(401, c.getResponseCode());
                assertEquals("Basic realm=\"isc\"", c.getHeaderField("WWW-Authenticate"));
                assertNull(c.getHeaderField("Set-Cookie")); // no session for credentials not checked or wrong
            }
            // With this User-Agent, the 401 carries no WWW-Authenticate challenge.
            HttpURLConnection cli = get(url, null, "ISC Command Line Interface");
            assertEquals(401, cli.getResponseCode());
            assertNull(cli.getHeaderField("WWW-Authenticate"));
            HttpURLConnection ok = get(url, "lwiuser:lwipass", null);
            assertEquals(200, ok.getResponseCode());
            assertEquals("hello lwiuser", new BufferedReader(new InputStreamReader(ok.getInputStream())).readLine());
        } finally {
            p.destroy();
        }
    }

    /**
     * Returns a connection that has not been sent yet; the request goes out when the caller asks
     * for the response code or the body. creds is "user:password", encoded to Base64 from the
     * platform's default charset.
     */
    static HttpURLConnection get(URL url, String creds, String agent) throws Exception {
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        if (creds != null) {
            c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(creds.getBytes()));
        }
        if (agent != null) {
            c.setRequestProperty("User-Agent", agent);
        }
        return c;
    }
}
