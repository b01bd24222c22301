/*
 * Looks up localized message text, keeps one shared log stream and ends the process with an error,
 * and helps build an executable jar. Every getMessage overload ends in the array form, which loads
 * the resource bundle on first use and caches it in a static field. Log output goes to System.err
 * until setLogFile switches the stream to an appended file, and exit uses that recorded file to
 * point the user at the log. The jar helpers copy a classpath resource into a jar entry and build
 * a manifest that names a main class.
 */
package com.ibm.lwi.update;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

public class FixpackUtils {

	// Messages

	private static ResourceBundle messageBundle = null;

	public static String MESSAGE_BUNDLE = "com.ibm.lwi.update.fixpackMri";

	public static String getMessage(String tag) {
		return getMessage(tag, (Object[]) null);
	}

	public static String getMessage(String tag, Object arg0) {
		return getMessage(tag, arg0, null);
	}

	public static String getMessage(String tag, Object arg0, Object arg1) {
		return getMessage(tag, arg0, arg1, null);
	}

	/**
	 * Packs the arguments into a three-slot array, and the shorter overloads fill the unused slots
	 * with null. A pattern that uses {1} when only one argument was given therefore formats that
	 * slot as "null".
	 */
	public static String getMessage(String tag, Object arg0, Object arg1,
			Object arg2) {
		Object[] args = new Object[3];
		args[0] = arg0;
		args[1] = arg1;
		args[2] = arg2;
		return getMessage(tag, args);
	}

	/**
	 * Called only for its side effect of filling messageBundle. If the tag is missing, the tag
	 * itself becomes the pattern, so getMessage("SEE_LOG", path) with no such entry still returns
	 * "SEE_LOG".
	 */
	public static String getMessage(String tag, Object[] args) {
		getMessageBundle();
		String message;
		try {
			message = messageBundle.getString(tag);
		} catch (Exception e) {
			System.err
					.println("The text message for the tag " + tag + " could not\n"
							+ "be found in " + MESSAGE_BUNDLE + ".");
			message = tag;
		}
		// args is null only through the no-argument overload, so those messages skip MessageFormat
		// and keep their quotes and braces literally.
		if (args != null) {
			message = MessageFormat.format(message, args);
		}
		return message;
	}

	/**
	 * Loads the bundle once and caches it. Every message depends on it, so a load failure ends the
	 * process with status 1.
	 */
	private static ResourceBundle getMessageBundle() {
		if (messageBundle != null) {
			return messageBundle;
		}
		try {
			// Load message file
			messageBundle = ResourceBundle.getBundle(MESSAGE_BUNDLE);
		} catch (Exception e) {
			System.err
					.println("Could not load the message file " + MESSAGE_BUNDLE
							+ ".\n"
							+ "This file should be found in the update jar.  Check that the jar\n"
							+ "is valid and try again.");
			System.exit(1);
		}
		return messageBundle;
	}

	// End Messages section

	// Logging

	private static boolean _verbose = true;

	public static boolean _development = true;

	/**
	 * Defaults to System.err so that log works before setLogFile is called, and keeps working if
	 * setLogFile fails.
	 */
	public static PrintStream _logStream = System.err;

	public static File _logFile = null;

	/**
	 * Appends to the file so successive runs accumulate, writing a separator and the date first.
	 * If the stream cannot be opened, _logStream and _logFile keep their previous values, so exit
	 * will not point to a log that is unusable.
	 */
	public static void setLogFile(File logFile) {
		try {
			_logStream = new PrintStream(new FileOutputStream(logFile, true));
			FixpackUtils.log("-----------------------------------");
			FixpackUtils.log(DateFormat.getDateInstance().format(new Date()));
			_logFile = logFile;
			System.out
					.println(FixpackUtils.getMessage("LOGGING_TO", logFile.getAbsolutePath()));
		} catch (Exception e) {
			System.err.println(FixpackUtils.getMessage("ERROR_CREATING_LOG", logFile
					.getAbsolutePath(), e.toString()));
		}
	}

	/**
	 * Writes the message to both the log and stderr, mentions the log file only when setLogFile
	 * succeeded, and then terminates with status 1.
	 */
	public static void exit(String message) {
		if (message != null) {
			FixpackUtils.log(message);
			System.err.println(message);
		}
		if (_logFile != null) {
			System.err.println(FixpackUtils.getMessage("SEE_LOG", _logFile
					.getAbsolutePath()));
		}
		System.exit(1);
		return;
	}

	public static void log(String message) {
		_logStream.println(message);
	}

	public static void log(Exception e) {
		_logStream.println(e.toString());
	}

	// End Logging section

	public static void writeExecuteFile(String fileName,
			JarOutputStream jarOutStream, File archiveFile) {
		// Copies the classpath resource named fileName into a jar entry with the same name,
		// reading 4096 bytes at a time. Any failure ends the process through exit, naming the
		// archive.
		log(FixpackUtils.getMessage("ADDING_EXECUTE_FILE", fileName));
		JarEntry entry = new JarEntry(fileName);
		try {
			jarOutStream.putNextEntry(entry);
			InputStream exeFixStream = ClassLoader.getSystemClassLoader()
					.getResourceAsStream(fileName);
			byte[] buffer = new byte[4096];
			int read;
			while ((read = exeFixStream.read(buffer)) > 0) {
				jarOutStream.write(buffer, 0, read);
			}
			exeFixStream.close();
			jarOutStream.closeEntry();
		} catch (Exception e) {
			exit(FixpackUtils.getMessage("ERROR_ADDING_FILE_TO_ARCHIVE", fileName,
					archiveFile.getAbsolutePath(), e.getMessage()));
		}
	}

	/**
	 * Builds the manifest as text and parses it. For exeClassName "a.B", the text is
	 * "Manifest-Version: 1.0", then "Main-Class: a.B", then a blank line, each ending in a
	 * newline.
	 */
	public static Manifest createManifest(String exeClassName) {
		try {
			StringBuffer sbuf = new StringBuffer();
			sbuf.append("Manifest-Version: 1.0\n");
			sbuf.append(Attributes.Name.MAIN_CLASS.toString() + ": "
					+ exeClassName + "\n");
			sbuf.append("\n"); // Don't forget the newline at the end!
			InputStream is = new ByteArrayInputStream(sbuf.toString().getBytes(
					"UTF-8"));
			Manifest m = new Manifest(is);
			is.close();
			return m;
		} catch (Exception e) {
			FixpackUtils.log("Could not create manifest: " + e.toString());
			e.printStackTrace();
			System.exit(1);
			System.exit(1);
			return null; // This never gets executed - added to satisfy compiler
		}
	}
}
