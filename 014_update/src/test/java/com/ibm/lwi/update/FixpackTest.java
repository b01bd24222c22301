/*
 * Tests fix packs end to end, running the fix jar and then its backup jar in child JVMs against a
 * temporary install. makeInstall writes the old install before each test, fixJar builds a fix pack
 * jar whose layout matches what UpdateBackup writes, and apply and run start the jars and keep
 * their combined output in output for the assertions. The tests apply a fix, make only the backup,
 * roll back and repeat the rollback, and refuse a fix of another release, checking file contents,
 * exit codes and messages.
 */
package com.ibm.lwi.update;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Fix packs as users run them: java -jar fix.jar -updateDir install, and java -jar on the backup
 * jar the fix leaves under _uninstall/ for the rollback. Each run is a child process, since the
 * tools end with System.exit.
 */
class FixpackTest {

	/**
	 * A new folder for each test, holding the install, the temporary folder and the built fix
	 * jars.
	 */
	@TempDir
	Path dir;

	File install;
	File tmp;
	/**
	 * The merged standard output and error of the most recent run, used as the message of failed
	 * assertions.
	 */
	String output;

	// the install starts with the version file that the built install (dist) ships
	static final String[] OLD = { "version.properties", shipped(),
			"lib/a.txt", "a 1.0.0.0\n", "lib/gone.txt", "gone\n", "keep.txt", "keep\n" };

	@BeforeEach
	void makeInstall() throws Exception {
		// Each test starts from a freshly written install, so no test sees another's fix.
		install = dir.resolve("install").toFile();
		tmp = dir.resolve("tmp").toFile();
		tmp.mkdirs();
		// logs exists up front because the apply test reads the tool's update log from
		// logs/update.log.
		new File(install, "logs").mkdirs();
		// OLD alternates path and content, so the index steps by 2.
		for (int i = 0; i < OLD.length; i += 2) {
			write(new File(install, OLD[i]), OLD[i + 1].getBytes(StandardCharsets.UTF_8));
		}
	}

	/** A fix pack jar of version vrmf: updates lib/a.txt, deletes lib/gone.txt, adds lib/new/b.txt. */
	File fixJar(String vrmf) throws Exception {
		// The same version text goes into the outer jar, which decides whether the fix fits, and
		// into fixpackfiles.jar, which replaces the installed version file.
		byte[] version = ("com.ibm.lwi.buildversion=" + vrmf + "\n").getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream files = new ByteArrayOutputStream();
		JarOutputStream filesJar = new JarOutputStream(files);
		add(filesJar, "version.properties", version);
		// lib/gone.txt has no copy here because the fix only deletes it.
		add(filesJar, "lib/a.txt", "a, fixed\n".getBytes(StandardCharsets.UTF_8));
		add(filesJar, "lib/new/b.txt", "b, new\n".getBytes(StandardCharsets.UTF_8));
		filesJar.close();

		File jar = dir.resolve("fix_" + vrmf + ".jar").toFile();
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().putValue("Manifest-Version", "1.0");
		// Main-Class lets java -jar start ApplyFix directly from the fix jar.
		manifest.getMainAttributes().putValue("Main-Class", "com.ibm.lwi.update.ApplyFix");
		JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), manifest);
		add(out, "fixpackchanges.txt", ("# fix " + vrmf + "\nUPDATE: lib/a.txt\nUPDATE: lib/new/b.txt\n"
				+ "DELETE: lib/gone.txt\n").getBytes(StandardCharsets.UTF_8));
		add(out, "version.properties", version);
		add(out, "fixpackfiles.jar", files.toByteArray());
		// The tool classes come from the test class path, so the built jar runs without that class
		// path.
		for (String name : UpdateBackup.EXECUTE_FILES) {
			try (InputStream in = getClass().getClassLoader().getResourceAsStream(name)) {
				add(out, name, bytes(in));
			}
		}
		out.close();
		return jar;
	}

	int run(File jar, String... args) throws Exception {
		List<String> cmd = new ArrayList<>(Arrays.asList(
				new File(System.getProperty("java.home"), "bin/java").getPath(), "-jar", jar.getPath()));
		cmd.addAll(Arrays.asList(args));
		// Output is merged and read to its end before waiting, so a full pipe cannot block the
		// child.
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		output = new String(bytes(p.getInputStream()), StandardCharsets.UTF_8);
		return p.waitFor();
	}

	int apply(File jar, String... extra) throws Exception {
		// -tmpDir keeps the tools' scratch files inside the test folder.
		List<String> args = new ArrayList<>(Arrays.asList("-updateDir", install.getPath(), "-tmpDir", tmp.getPath()));
		args.addAll(Arrays.asList(extra));
		return run(jar, args.toArray(new String[0]));
	}

	File backup() {
		return new File(install, "_uninstall/_uninstall_lwi_1.0.0.1.jar");
	}

	String read(String name) throws Exception {
		return new String(Files.readAllBytes(new File(install, name).toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * lib/new is the folder the fix creates for b.txt; after a rollback its DELETE entries remove
	 * it along with the file.
	 */
	void assertOldInstall() throws Exception {
		for (int i = 0; i < OLD.length; i += 2) {
			assertEquals(OLD[i + 1], read(OLD[i]), OLD[i]);
		}
		assertFalse(new File(install, "lib/new").exists());
	}

	@Test
	void applyFixUpdatesInstallLogsAndBacksUp() throws Exception {
		assertEquals(0, apply(fixJar("1.0.0.1")), output);
		assertTrue(output.contains("The fix pack 1.0.0.1 was applied successfully."), output);
		assertEquals("com.ibm.lwi.buildversion=1.0.0.1\n", read("version.properties"));
		assertEquals("a, fixed\n", read("lib/a.txt"));
		assertEquals("b, new\n", read("lib/new/b.txt"));
		assertFalse(new File(install, "lib/gone.txt").exists());
		assertEquals("keep\n", read("keep.txt"));
		assertTrue(read("logs/update.log").contains("com.ibm.lwi.update.ApplyFix"));
		assertTrue(backup().isFile());
	}

	@Test
	void backupOnlyLeavesInstallAlone() throws Exception {
		// -backupOnly writes the backup but no install file changes.
		assertEquals(0, apply(fixJar("1.0.0.1"), "-backupOnly"), output);
		assertTrue(output.contains("the update was not applied"), output);
		assertTrue(backup().isFile());
		assertOldInstall();
	}

	@Test
	void rollbackRestoresOldFilesAndRefusesOtherVersion() throws Exception {
		assertEquals(0, apply(fixJar("1.0.0.1")), output);
		// The backup jar runs like a fix, with the same options, and puts every OLD file back.
		assertEquals(0, run(backup(), "-updateDir", install.getPath(), "-tmpDir", tmp.getPath()), output);
		assertTrue(output.contains("The fix pack 1.0.0.1 was rolled back successfully."), output);
		assertOldInstall();

		// the install is at 1.0.0.0 now, so the same backup no longer fits it
		assertEquals(1, run(backup(), "-updateDir", install.getPath(), "-tmpDir", tmp.getPath()), output);
		assertTrue(output.contains("This backup rolls back version 1.0.0.1, but the installed version is 1.0.0.0."),
				output);
	}

	@Test
	void fixOfAnotherVersionReleaseIsRefused() throws Exception {
		// A fix of another release exits with 1 before any backup, so no _uninstall folder is
		// created.
		assertEquals(1, apply(fixJar("1.1.0.1")), output);
		assertTrue(output.contains("The fix pack 1.1.0.1 cannot be applied to the installed version 1.0.0.0."),
				output);
		assertFalse(new File(install, "_uninstall").exists());
		assertOldInstall();
	}

	static String shipped() {
		try {
			// The path is relative to the working directory; a read failure is thrown unchecked
			// because OLD's static initializer calls this and cannot throw a checked exception.
			return new String(Files.readAllBytes(Paths.get("../dist/src/main/install/version.properties")), StandardCharsets.UTF_8);
		}
		catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	static void add(JarOutputStream jar, String name, byte[] data) throws Exception {
		jar.putNextEntry(new ZipEntry(name));
		jar.write(data);
		jar.closeEntry();
	}

	static byte[] bytes(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// The loop ends once read returns -1 at the end of the stream.
		for (int read; (read = in.read(buffer)) > 0;) {
			out.write(buffer, 0, read);
		}
		return out.toByteArray();
	}

	static void write(File f, byte[] data) throws Exception {
		// Parent folders are made first, such as lib for lib/a.txt, since Files.write does not
		// create them.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), data);
	}
}
