/*
 * Runs each config tool in a child JVM against a temporary install and checks its exit code, its
 * output streams and the files it leaves. makeInstall creates the install folders the tools write
 * into before each test, run starts a tool with lwi.dir set to that install and the test class
 * path, and file writes input files next to the install. Each test covers a tool's successful
 * calls and then its error cases, which exit with code 1 and an error message.
 */
package com.ibm.lwi.config;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs each config tool as users do: java -Dlwi.dir=<install> -cp ... com.ibm.lwi.config.Tool args */
class ConfigToolsTest {

    @TempDir Path tmp;
    Path install;

    @BeforeEach
    void makeInstall() throws Exception {
        install = tmp.resolve("install");
        // These are the folders the tools copy into, delete from or write link files into; a tool
        // is given an install whose target folders already exist.
        for (String d : new String[] {"conf/overrides", "lib", "native", "security/jaas/addtlconfig", "runtime/base/eclipse/links"})
            Files.createDirectories(install.resolve(d));
    }

    /**
     * Holds the exit code and the full standard output and error text of one tool run.
     */
    static class Run { int code; String out; String err; }

    Run run(String tool, String... args) throws Exception {
        List<String> cmd = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
                "-Dlwi.dir=" + install, "-cp", System.getProperty("java.class.path"), "com.ibm.lwi.config." + tool));
        cmd.addAll(Arrays.asList(args));
        // Every run redirects into the same two files, which a redirect to a file truncates, so
        // each Run only sees its own output.
        File out = tmp.resolve("out").toFile(), err = tmp.resolve("err").toFile();
        Process p = new ProcessBuilder(cmd).redirectOutput(out).redirectError(err).start();
        Run r = new Run();
        // Waiting for exit first ensures the child has finished writing both files before they are
        // read.
        r.code = p.waitFor();
        r.out = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
        r.err = new String(Files.readAllBytes(err.toPath()), StandardCharsets.UTF_8);
        return r;
    }

    Path file(String name, String text) throws Exception {
        Path f = tmp.resolve(name);
        Files.write(f, text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    @Test
    void copyConfigFile() throws Exception {
        Path props = file("app.properties", "a=1\n");
        Run r = run("CopyConfigFile", "-properties", props.toString());
        assertEquals(0, r.code, r.err);
        assertTrue(r.out.startsWith("Copied "), r.out);
        // A -properties file is copied into conf/overrides under its own name, unchanged.
        assertEquals("a=1\n", new String(Files.readAllBytes(install.resolve("conf/overrides/app.properties"))));
        // a file already in place is left as it is
        assertEquals(0, run("CopyConfigFile", "-properties", install.resolve("conf/overrides/app.properties").toString()).code);
        assertEquals("a=1\n", new String(Files.readAllBytes(install.resolve("conf/overrides/app.properties"))));
        Path jaas = file("extra.config", "Other { x required; };\n");
        assertEquals(0, run("CopyConfigFile", "-jaasconfig", jaas.toString()).code);
        assertTrue(Files.exists(install.resolve("security/jaas/addtlconfig/extra.config")));

        // A missing source file exits with 1 and prints both the error and the usage text.
        r = run("CopyConfigFile", "-jar", tmp.resolve("missing.jar").toString());
        assertEquals(1, r.code);
        assertTrue(r.err.contains("Cannot find file:") && r.err.contains("Usage: copyConfigFile"), r.err);
    }

    @Test
    void removeConfigFile() throws Exception {
        Files.write(install.resolve("lib/a.jar"), new byte[] {1});
        Files.write(install.resolve("native/b.so"), new byte[] {1});
        // -jar takes a bare file name and deletes it from lib.
        Run r = run("RemoveConfigFile", "-jar", "a.jar");
        assertEquals(0, r.code, r.err);
        assertTrue(r.out.startsWith("Deleted file:"), r.out);
        // -module uses only the file name of the path, so /some/where/b.so deletes native/b.so.
        assertEquals(0, run("RemoveConfigFile", "-module", "/some/where/b.so").code);
        assertFalse(Files.exists(install.resolve("lib/a.jar")) || Files.exists(install.resolve("native/b.so")));

        // Removing the same file again fails because it is gone.
        r = run("RemoveConfigFile", "-jar", "a.jar");
        assertEquals(1, r.code);
        assertTrue(r.err.startsWith("Cannot find file:"), r.err);
    }

    @Test
    void createAndRemoveExtension() throws Exception {
        Path ext1 = Files.createDirectories(tmp.resolve("ext1/eclipse"));
        Path ext2 = Files.createDirectories(tmp.resolve("ext2/eclipse"));
        Path links = install.resolve("runtime/base/eclipse/links");
        // Each linked folder must contain an eclipse folder; links are numbered in order, so the
        // second call writes EXTERNAL.2.link with path= the folder ext2.
        Run r = run("CreateExtension", ext1.getParent().toString());
        assertEquals(0, r.code, r.err);
        assertEquals(0, run("CreateExtension", ext2.getParent().toString()).code);
        assertTrue(new String(Files.readAllBytes(links.resolve("EXTERNAL.2.link"))).contains("path=" + ext2.getParent()));

        // Linking a folder a second time is refused and names the link file that already holds it.
        r = run("CreateExtension", ext1.getParent().toString());
        assertEquals(1, r.code);
        assertTrue(r.err.contains("already linked by"), r.err);
        // A relative folder name is refused with exit code 1.
        r = run("CreateExtension", "ext1");
        assertEquals(1, r.code);
        Path noEclipse = Files.createDirectories(tmp.resolve("plain"));
        r = run("CreateExtension", noEclipse.toString());
        assertTrue(r.code == 1 && r.err.contains("does not contain an eclipse directory"), r.err);

        // Removing ext1 deletes only its link file, EXTERNAL.1.link, and leaves the other link in
        // place.
        r = run("RemoveExtension", ext1.getParent().toString());
        assertEquals(0, r.code, r.err);
        assertFalse(Files.exists(links.resolve("EXTERNAL.1.link")));
        assertTrue(Files.exists(links.resolve("EXTERNAL.2.link")));
        r = run("RemoveExtension", ext1.getParent().toString());
        assertTrue(r.code == 1 && r.err.startsWith("No link file for the directory"), r.err);
        // RemoveExtension also requires an absolute path.
        r = run("RemoveExtension", "relative");
        assertTrue(r.code == 1 && r.err.contains("must be an absolute path"), r.err);
    }

    @Test
    void lwiClasspath() throws Exception {
        Path a = file("a.jar", "x"), b = file("b.jar", "y");
        // Each -add reports SUCCESS and -list prints the entries one per line in the order they
        // were added.
        assertEquals(0, run("LwiClasspath", "-add", a.toString()).code);
        Run r = run("LwiClasspath", "-add", b.toString());
        assertTrue(r.out.contains("SUCCESS"), r.out);
        assertEquals(a + "\n" + b + "\n", run("LwiClasspath", "-list").out);
        // After removing a only b is listed.
        assertEquals(0, run("LwiClasspath", "-remove", a.toString()).code);
        assertEquals(b + "\n", run("LwiClasspath", "-list").out);

        r = run("LwiClasspath", "-add", tmp.resolve("none.jar").toString());
        assertTrue(r.code == 1 && r.err.startsWith("Cannot find file:"), r.err);
        // A path holding an apostrophe is refused even though the file exists.
        Path quoted = file("it's.jar", "z");
        r = run("LwiClasspath", "-add", quoted.toString());
        assertTrue(r.code == 1 && r.err.contains("The character ' is not allowed"), r.err);
        // An unknown option prints the usage text to standard error.
        r = run("LwiClasspath", "-bogus");
        assertTrue(r.code == 1 && r.err.startsWith("Usage: lwiClasspath"), r.err);
    }
}
