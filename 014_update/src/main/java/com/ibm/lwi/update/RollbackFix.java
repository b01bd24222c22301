/*
 * Rolls an installation back by reusing the static state and steps inherited from ApplyFix. main
 * sets the rollback flag and parses -updateDir and -tmpDir, then opens update.log under the update
 * directory, which is why parsing must come first. It then calls loadChanges and loadVersionFile,
 * and only after that checks that the installed version.properties matches the archive's copy as
 * text. Finally it extracts fixpackfiles.jar and passes it to applyFix. If any directories could
 * not be deleted, they are listed and the run ends with status 1 instead of reporting success.
 */
package com.ibm.lwi.update;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

public class RollbackFix extends com.ibm.lwi.update.ApplyFix {

	/**
	 * Options are read in pairs, and index++ consumes the value after a missing value has been
	 * checked for. For example, {"-updateDir","/opt/x"} matches at index 0, sets _updateDirectory
	 * from index 1 and ends the loop at index 2. Any other token, including a stray value, is
	 * reported as UNKNOWN_OPTION.
	 */
	public static void processRollbackArgs(String[] args) {
		for (int index = 0; index < args.length; index++) {
			if ("-updateDir".equals(args[index])) {
				if (index + 1 >= args.length) {
					ApplyFix.printUsage(FixpackUtils.getMessage("MISSING_PARAM",
							"-updateDir"), "ROLLBACK_USAGE");
				}
				index++;
				File f = new File(args[index]);
				// Each given directory must exist, be a directory, and be both readable and
				// writable.
				if (!f.exists() || !f.isDirectory() || !f.canWrite()
						|| !f.canRead()) {
					ApplyFix.printUsage(FixpackUtils.getMessage("INCORRECT_DIR",
							args[index]), "ROLLBACK_USAGE");
				}
				_updateDirectory = f;
			} else if ("-tmpDir".equals(args[index])) {
				if (index + 1 >= args.length) {
					ApplyFix.printUsage(FixpackUtils.getMessage("MISSING_PARAM",
							"-tmpDir"), "ROLLBACK_USAGE");
				}
				index++;
				File f = new File(args[index]);
				if (!f.exists() || !f.isDirectory() || !f.canWrite()
						|| !f.canRead()) {
					ApplyFix.printUsage(FixpackUtils.getMessage("INCORRECT_DIR",
							args[index]), "ROLLBACK_USAGE");
				}
				_tmpDir = f;
			} else {
				ApplyFix.printUsage(FixpackUtils.getMessage("UNKNOWN_OPTION", args[index]),
						"ROLLBACK_USAGE");
			}
		}
		// -updateDir is required. -tmpDir falls back to the java.io.tmpdir system property, and
		// that fallback must pass the same directory checks.
		if (_updateDirectory == null) {
			ApplyFix.printUsage(FixpackUtils.getMessage("MISSING_UPDATEDIR"),
					"ROLLBACK_USAGE");
		}
		if (_tmpDir == null) {
			String tmpdirProp = System.getProperty("java.io.tmpdir");
			if (tmpdirProp != null) {
				_tmpDir = new File(tmpdirProp);
			}
			if (_tmpDir == null || !_tmpDir.exists() || !_tmpDir.isDirectory()
					|| !_tmpDir.canWrite() || !_tmpDir.canRead()) {
				ApplyFix.printUsage(FixpackUtils.getMessage("NEED_TMPDIR"),
						"ROLLBACK_USAGE");
			}
		}
	}

	/**
	 * Reads the installed version.properties whole into a byte array and parses it only to get the
	 * BUILDVERSION value for the mismatch message. It then decodes both that file and
	 * _versionFileFromArchive with the platform charset and compares them as exact strings.
	 */
	public static void validateInstallDirectoryForRollback() {
		File filesystemVersionProperties = new File(_updateDirectory,
				"version.properties");
		FixpackUtils.log(FixpackUtils.getMessage("VALIDATE_FOR_ROLLBACK",
				filesystemVersionProperties.getAbsolutePath()));
		if (!filesystemVersionProperties.exists()) {
			FixpackUtils
					.exit(FixpackUtils.getMessage(
							"NO_INSTALLED_VERSION_PROPERTIES",
							filesystemVersionProperties.getAbsolutePath(),
							_updateDirectory));
		}
		byte[] filesystemVersionPropertiesBytes = null;
		// Shown in the mismatch message when the installed file has no BUILDVERSION entry.
		String filesystemVRMF = "?.?.?.?";
		try {
			FileInputStream fis = new FileInputStream(
					filesystemVersionProperties);
			filesystemVersionPropertiesBytes = new byte[fis.available()];
			fis.read(filesystemVersionPropertiesBytes);
			fis.close();
			ByteArrayInputStream bais = new ByteArrayInputStream(
					filesystemVersionPropertiesBytes);
			Properties p = new Properties();
			p.load(bais);
			bais.close();
			filesystemVRMF = p.getProperty(ApplyFix.BUILDVERSION, filesystemVRMF);
		} catch (Exception e) {
			FixpackUtils.log(e);
			System.err.println(e.getMessage());
			FixpackUtils
					.exit(FixpackUtils.getMessage(
							"NO_INSTALLED_VERSION_PROPERTIES",
							filesystemVersionProperties.getAbsolutePath(),
							_updateDirectory));
		}

		// Comparing raw text instead of parsed Properties means that differences in comments,
		// ordering or whitespace also cause a mismatch exit.
		String archiveProperties = new String(_versionFileFromArchive);
		String filesystemProperties = new String(
				filesystemVersionPropertiesBytes);
		FixpackUtils.log("------------------ jar version.properties");
		FixpackUtils.log(archiveProperties);
		FixpackUtils.log("------------------"
				+ filesystemVersionProperties.getAbsolutePath());
		FixpackUtils.log(filesystemProperties);
		if (archiveProperties.equals(filesystemProperties)) {
			FixpackUtils.log("version.properties ok");
		} else {
			FixpackUtils.exit(FixpackUtils.getMessage("ROLLBACK_VERSION_MISMATCH",
					_fixVRMF, filesystemVRMF));
		}
	}

	/**
	 * Caches the Class object for RollbackFix. main fills it through classForName on first use.
	 */
	static Class class$com$ibm$lwi$update$RollbackFix;

	public static void main(String[] args) {
		_doingRollback = true;
		processRollbackArgs(args);
		// The log path is updateDir/logs/update.log. If the file cannot be opened, setLogFile
		// prints an error and the run continues logging to the previous stream.
		File logFile = new File(_updateDirectory, "logs" + File.separator
				+ "update.log");
		FixpackUtils.setLogFile(logFile);
		FixpackUtils.log((class$com$ibm$lwi$update$RollbackFix == null ? (class$com$ibm$lwi$update$RollbackFix = classForName("com.ibm.lwi.update.RollbackFix"))
				: class$com$ibm$lwi$update$RollbackFix).getName());

		loadChanges();
		loadVersionFile();
		validateInstallDirectoryForRollback();

		File fixpackfilesFile = extractTmpFixpackFile("fixpackfiles.jar");
		applyFix(fixpackfilesFile);

		// Checked after applyFix so that failed directory deletions are printed to stderr,
		// tab-indented, and the run ends with status 1 before the success message.
		if (_undeleteableDirectories.size() != 0) {
			System.err
					.println(FixpackUtils.getMessage("COULD_NOT_DELETE_DIRECTORY"));
			for (int index = 0; index < _undeleteableDirectories.size(); index++) {
				File dir = (File) _undeleteableDirectories.elementAt(index);
				System.err.println("\t" + dir.getAbsolutePath());
			}
			System.exit(1);
		}

		FixpackUtils.log(FixpackUtils.getMessage("ROLLBACK_SUCCESSFUL",
				_fixVRMF));
		System.out.println(FixpackUtils.getMessage("ROLLBACK_SUCCESSFUL",
				_fixVRMF));
	}

	/**
	 * Wraps the checked ClassNotFoundException in NoClassDefFoundError so the lookup can sit
	 * inside an expression with no throws clause.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
