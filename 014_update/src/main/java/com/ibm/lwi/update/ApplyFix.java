package com.ibm.lwi.update;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Command-line tool that applies a fixpack to an installation directory. fixpackchanges.txt,
 * version.properties and fixpackfiles.jar are read as resources of the system class loader. All
 * state lives in static fields that earlier steps fill and later steps read, so the methods only
 * work when called in the order main uses. Most failures end the process rather than return.
 */
public class ApplyFix
{
    final public static String DELETE = "DELETE:";
    final public static String UPDATE = "UPDATE:";
    public static String DEFAULT_BACKUP_LOCATION = "_uninstall" + File.separator;
    final public static String FIXPACKCHANGES_TXT = "fixpackchanges.txt";
    final public static String FIXPACKFILES_JAR = "fixpackfiles.jar";
    final public static String VERSION_PROPERTIES = "version.properties";
    public static String BUILDVERSION = "com.ibm.lwi.buildversion";
    
    /**
     * Paths relative to the update directory, filled by loadChanges from DELETE: lines (deleted)
     * and UPDATE: lines (changed). Each path appears at most once.
     */
    private static Vector _deletedFiles = new Vector();
    private static Vector _changedFiles = new Vector();
    /**
     * Directories that deleteRemovedFiles could not remove; main reports them and exits with
     * status 1.
     */
    protected static Vector _undeleteableDirectories = new Vector();
    
    protected static File _updateDirectory = null;
    private static File _backupFile = null;
    private static boolean _backupOnly = false;
    protected static File _tmpDir = null;
    
    /**
     * -1 means not yet parsed; loadVersionFile treats a fix part still at -1 as an invalid
     * version.
     */
    private static int _fixVersion = -1;
    private static int _fixRelease = -1;
    private static int _fixModification = -1;
    private static int _fixFix = -1;
    protected static String _fixVRMF = "";
    
    protected static byte[] _versionFileFromArchive = null;
    
    private static Properties _installedVersionProperties = null;
    
    private static boolean _installationChanged = false;
    
    protected static boolean _doingUpdate = false;
    protected static boolean _doingRollback = false;
    /*
     * managing fixpackchanges.txt
     */
    public static void saveChangedFileNameToTable(String tag, String line, 
        int lineNum, Vector fileNameList)
    {
        // extract the file name
        String fileName = null;
        // A line holding only the tag, or the tag followed by blanks, has no file name and ends
        // the process with status 1.
        if (line.length() <= tag.length() ||
            (fileName = line.substring(tag.length()).trim()) == null ||
            fileName.length() == 0 ||
            fileName == null)
        {
            System.err.println(FixpackUtils.getMessage("UNKNOWN_CHANGES_LINE",
                new Integer(lineNum), FIXPACKCHANGES_TXT));
            System.err.println("\n\t-->" + line + "<--");
            System.exit(1);
        }
        // duplicates are silently skipped
        if (!fileNameList.contains(fileName))
        {
            fileNameList.addElement(fileName);
        }
    }

    /**
     * Parses one line of fixpackchanges.txt. lineNum is only used in error messages. An
     * unrecognised line ends the process with status 1.
     */
    public static void processChangeLine(String line, int lineNum)
    {
        // remove comment line
        if (line.startsWith("#"))
        {
            return;
        }
        line = line.trim();
        if (line.length() == 0)
        {
            return;
        }
        // find delete and update lines
        if (line.startsWith(DELETE))
        {
            saveChangedFileNameToTable(DELETE, line, lineNum, _deletedFiles);
        }
        else if (line.startsWith(UPDATE))
        {
            saveChangedFileNameToTable(UPDATE, line, lineNum, _changedFiles);
        }
        else
        {
            System.err.println(FixpackUtils.getMessage("UNKNOWN_CHANGES_LINE",
                new Integer(lineNum), FIXPACKCHANGES_TXT));
            System.err.println("\n\t-->" + line + "<--");
            System.exit(1);
        }
    }

    public static void loadChanges()
    {
        FixpackUtils.log(FixpackUtils.getMessage("PARSING_FILE",
            FIXPACKCHANGES_TXT));
        InputStream fixpackChangesStream = null;
        fixpackChangesStream = ClassLoader.getSystemClassLoader()
            .getResourceAsStream(FIXPACKCHANGES_TXT);
        if (fixpackChangesStream == null)
        {
            FixpackUtils.exit(FixpackUtils.getMessage("MISSING_ARCHIVE_FILE",
                FIXPACKCHANGES_TXT));
        }
        // Counts every physical line, blanks and comments included, so reported numbers match the
        // file. Starts at 1.
        int lineNum = 0;
        try
        {
            BufferedReader fixpackReader = new BufferedReader(
                new InputStreamReader(fixpackChangesStream));
            String s;
            while ((s = fixpackReader.readLine()) != null)
            {
                lineNum++;
                FixpackUtils.log(FixpackUtils.getMessage("PARSING_LINE",
                    new Integer(lineNum), s));
                processChangeLine(s, lineNum);

            }
            fixpackReader.close();
        }
        catch (Exception e)
        {
            System.err.println(FixpackUtils.getMessage(
                "ERROR_PROCESSING_CHANGES", FIXPACKCHANGES_TXT,
                new Integer(lineNum)));
            System.err.println(e.toString());
            System.exit(1);
        }
    }
    /*
     * Managing command arguments
     */
    public static void printUsage(String msg, String usageTag)
    {
        if (msg != null)
        {
            System.err.println(msg);
        }
        System.err.println(FixpackUtils.getMessage(usageTag));
        System.exit(1);
    }

    /**
     * Options may come in any order, and a repeated option keeps its last value. -updateDir and
     * -tmpDir must be existing, readable and writable directories. -backupFile must not exist yet.
     * -updateDir is required.
     */
    public static void processUpdateArgs(String[] args)
    {

        for (int index = 0; index < args.length; index++)
        {
            if ("-updateDir".equals(args[index]))
            {
                if (index + 1 >= args.length)
                {
                    printUsage(FixpackUtils.getMessage("MISSING_PARAM",
                        "-updateDir"), "APPLY_FIX_USAGE");
                }
                index++;
                File f = new File(args[index]);
                if (!(f.exists() && f.isDirectory() && f.canWrite() && f
                    .canRead()))
                {
                    printUsage(FixpackUtils.getMessage("INCORRECT_DIR",
                        args[index]), "APPLY_FIX_USAGE");
                }
                _updateDirectory = f;
                continue;
            }
            if ("-backupOnly".equals(args[index]))
            {
                _backupOnly = true;
                continue;
            }
            if ("-backupFile".equals(args[index]))
            {
                if (index + 1 >= args.length)
                {
                    printUsage(FixpackUtils.getMessage("MISSING_PARAM",
                        "-backupFile"), "APPLY_FIX_USAGE");
                }
                index++;
                File f = new File(args[index]);
                if (f.exists())
                {
                    printUsage(FixpackUtils.getMessage("BACKUP_FILE_EXISTS",
                        args[index]), "APPLY_FIX_USAGE");
                }
                _backupFile = f;
                continue;
            }
            if ("-tmpDir".equals(args[index]))
            {
                // One arg required
                if (index + 1 >= args.length)
                {
                    printUsage(FixpackUtils.getMessage("MISSING_PARAM",
                        "-tmpDir"), "APPLY_FIX_USAGE");
                }
                // Make sure it is an existing, readable/writable directory
                index++;
                File f = new File(args[index]);
                if (!(f.exists() && f.isDirectory() && f.canWrite() && f
                    .canRead()))
                {
                    printUsage(FixpackUtils.getMessage("INCORRECT_DIR",
                        args[index]), "APPLY_FIX_USAGE");
                }
                _tmpDir = f;
                continue;
            }
            printUsage(FixpackUtils.getMessage("UNKNOWN_OPTION", args[index]),
                "APPLY_FIX_USAGE");
        }
        // all arguments have been parsed - so check the values...
        if (_updateDirectory == null)
        {
            printUsage(FixpackUtils.getMessage("MISSING_UPDATEDIR"),
                "APPLY_FIX_USAGE");
        }
        // if tmpdir isn't specified on the command line, set to the java tempdir
        if (_tmpDir == null)
        {
            String tmpdirProp = System.getProperty("java.io.tmpdir");
            if (tmpdirProp != null)
            {
                _tmpDir = new File(tmpdirProp);
            }
            if (!(_tmpDir != null && _tmpDir.exists()
                && _tmpDir.isDirectory() && _tmpDir.canWrite() && _tmpDir
                    .canRead()))
            {
                printUsage(FixpackUtils.getMessage("NEED_TMPDIR"),
                    "APPLY_FIX_USAGE");
            }
        }
    }
    /*
     * managing version information
     */
    public static void loadVersionFile()
    {
        InputStream versionPropertiesStream = ClassLoader
            .getSystemClassLoader().getResourceAsStream(VERSION_PROPERTIES);
        if (versionPropertiesStream == null)
        {
            FixpackUtils.exit(FixpackUtils.getMessage(
                "MISSING_VERSION_PROPERTIES", VERSION_PROPERTIES));
        }
        Properties versionProperties = new Properties();
        try
        {
            // Keep the raw bytes - the properties file is written
            // to the backup later
            ByteArrayOutputStream versionBytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = versionPropertiesStream.read(buffer)) != -1)
            {
                versionBytes.write(buffer, 0, read);
            }
            _versionFileFromArchive = versionBytes.toByteArray();
            versionPropertiesStream.close();
            versionPropertiesStream = new ByteArrayInputStream(
                _versionFileFromArchive);
            versionProperties.load(versionPropertiesStream);
        }
        catch (Exception e)
        {
            FixpackUtils.exit(FixpackUtils.getMessage(
                "COULD_NOT_LOAD_ARCHIVE_FILE", VERSION_PROPERTIES, e
                    .toString()));
        }
        String versionVRMF = versionProperties.getProperty(BUILDVERSION);
        if (versionVRMF != null)
        {
            versionVRMF = versionVRMF.trim();
        }
        if (versionVRMF == null || versionVRMF.length() == 0)
        {
            FixpackUtils.exit(FixpackUtils.getMessage(
                "MISSING_UPDATE_PROPERTY", BUILDVERSION, VERSION_PROPERTIES));
        }
        // Parse the V.R.M.F
        StringTokenizer tokenizer = new StringTokenizer(versionVRMF, ".");
        try
        {
            _fixVersion = Integer.parseInt(tokenizer.nextToken());
            _fixRelease = Integer.parseInt(tokenizer.nextToken());
            _fixModification = Integer.parseInt(tokenizer.nextToken());
            _fixFix = Integer.parseInt(tokenizer.nextToken());
        }
        catch (Exception e)
        {
        }
        if (_fixFix == -1 || tokenizer.hasMoreTokens())
        {
            FixpackUtils.exit(FixpackUtils.getMessage("INVALID_UPDATE_VRMF",
                VERSION_PROPERTIES, versionVRMF));
        }
        _fixVRMF = versionVRMF;
    }
    /*
     * Finding the installed version
     */
    public static void validateInstalledVRMF()
    {
        // the installation must contain a version.properties file
        File installedVersionProperties = new File(_updateDirectory,
            VERSION_PROPERTIES);
        if (!(installedVersionProperties.exists() && installedVersionProperties
            .isFile()))
        {
            FixpackUtils.exit(FixpackUtils.getMessage(
                "NO_INSTALLED_VERSION_PROPERTIES", installedVersionProperties
                    .getAbsolutePath(), _updateDirectory));
        }
        // Read in the version.properties file
        String installedVRMF = null;
        try
        {
            FileInputStream installedVersionStream = new FileInputStream(
                installedVersionProperties);
            _installedVersionProperties = new Properties();
            _installedVersionProperties.load(installedVersionStream);
            installedVersionStream.close();
            installedVRMF = _installedVersionProperties
                .getProperty(BUILDVERSION);
            if (installedVRMF != null)
            {
                installedVRMF = installedVRMF.trim();
            }
        }
        catch (Exception e)
        {
            FixpackUtils.exit(FixpackUtils.getMessage("COULD_NOT_LOAD_FILE",
                installedVersionProperties.getAbsolutePath(), e.toString()));
        }
        if (installedVRMF == null || installedVRMF.length() == 0)
        {
            FixpackUtils.exit(FixpackUtils.getMessage(
                "MISSING_INSTALLED_PROPERTY", BUILDVERSION,
                installedVersionProperties.getAbsolutePath()));
        }
        // Parse it's V.R.M.F
        int installedVersion = -1;
        int installedRelease = -1;
        int installedModification = -1;
        int installedFix = -1;
        StringTokenizer tokenizer = new StringTokenizer(installedVRMF, ".");
        try
        {
            installedVersion = Integer.parseInt(tokenizer.nextToken());
            installedRelease = Integer.parseInt(tokenizer.nextToken());
            installedModification = Integer.parseInt(tokenizer.nextToken());
            installedFix = Integer.parseInt(tokenizer.nextToken());
        }
        catch (Exception e)
        {
        }
        if (installedFix == -1 || tokenizer.hasMoreTokens())
        {
            FixpackUtils.exit(FixpackUtils.getMessage(
                "INVALID_INSTALLED_VRMF", installedVersionProperties
                    .getAbsolutePath(), installedVRMF));
        }
        // see if the update is applicable - bad if V.R then mismatch
        if (installedVersion != _fixVersion || installedRelease != _fixRelease)
        {
            FixpackUtils.exit(FixpackUtils.getMessage("VERSION_MISMATCH",
                _fixVRMF, installedVRMF));
        }
        // or if the installed M.F matches or exceeds
        if (installedModification > _fixModification
            || (installedModification == _fixModification && installedFix >= _fixFix))
        {
            FixpackUtils.exit(FixpackUtils.getMessage("VERSION_MISMATCH",
                _fixVRMF, installedVRMF));
        }
        System.out.println(FixpackUtils.getMessage("VERSION_INFO",
                _updateDirectory, installedVRMF, _fixVRMF));
    }
    /*
     * Installation integrity checks
     */
    public static void validateInstallDirectoryForUpdate()
    {
        validateInstalledVRMF();
    }

    /* Create the backup BEFORE doing the update */
    public static void createBackup()
    {
        if (_backupFile == null)
        {
            File backupDir = new File(_updateDirectory,
                DEFAULT_BACKUP_LOCATION);
            // Make sure the backup dir exists
            backupDir.mkdirs();
            _backupFile = new File(_updateDirectory, DEFAULT_BACKUP_LOCATION
                + "_uninstall_lwi_" + _fixVRMF + ".jar");
        }
        UpdateBackup.createBackup(_backupFile, _updateDirectory, _deletedFiles,
            _changedFiles, _versionFileFromArchive);
    }
    /*
     * Perform the update
     */
    public static void preverifyUpdate(JarFile fixpackfilesJarFile)
    {
        // make sure that all of the needed files are present
        // and let's step through the list of the files and check their sizes...
        // this helps us find readonly locations before the update starts...
        int totalSize = 0;
        // index -1 adds version.properties to the check, since applyFix writes it even though
        // fixpackchanges.txt need not list it.
        for (int index = -1; index < _changedFiles.size(); index++)
        {
            // use index = -1 as when we process the version.properties file
            String name = null;
            if (index < 0)
            {
                name = VERSION_PROPERTIES;
            }
            else
            {
                name = (String) _changedFiles.elementAt(index);
            }
            // Let's see if the file is present
            ZipEntry entry = fixpackfilesJarFile.getEntry(name);
            if (entry == null)
            {
                FixpackUtils.exit(FixpackUtils.getMessage(
                    "MISSING_UPDATED_FILE", name, FIXPACKFILES_JAR));
            }
            // Easiest to add up the size while we remain in the loop ... this reports total
            totalSize += entry.getSize();
            File testFile = new File(_updateDirectory, name);
            FixpackUtils.log(FixpackUtils.getMessage(
                "VERIFYING_FILE_PERMISSIONS", testFile.getAbsolutePath()));
            if (testFile.exists())
            {
                if (!(testFile.canWrite() && testFile.canRead()))
                {
                    FixpackUtils.exit(FixpackUtils.getMessage(
                        "FILE_ACCESS_DENIED", testFile.getAbsolutePath()));
                }
            }
        }
        // And let's verify write permissions on the files we will delete
        for (int index = 0; index < _deletedFiles.size(); index++)
        {
            String name = (String) _deletedFiles.elementAt(index);
            File testFile = new File(_updateDirectory, name);
            FixpackUtils.log(FixpackUtils.getMessage(
                "VERIFYING_FILE_PERMISSIONS", testFile.getAbsolutePath()));
            if (testFile.exists())
            {
                if (!(testFile.canWrite() && testFile.canRead()))
                {
                    FixpackUtils.exit(FixpackUtils.getMessage(
                        "FILE_ACCESS_DENIED", testFile.getAbsolutePath()));
                }
            }
        }
        // OK, now that we've seen that we have the write permissions, we can see if we have the necessary space
        int numBlocks = (totalSize / 4096) + 1; // round up
        byte[] buffer = new byte[4096];
        // Written inside the update directory so the space test hits the same file system the
        // update writes to.
        File scratchFile = new File(_updateDirectory, "updatesizetest");
        FixpackUtils.log(FixpackUtils.getMessage("SIZE_CHECK_FILE", scratchFile
            .getAbsolutePath()));
        try
        {
            FileOutputStream testOut = new FileOutputStream(scratchFile);
            for (; numBlocks >= 0; numBlocks--)
            {
                testOut.write(buffer);
            }
            testOut.close();
            // Delete the scratch file
            scratchFile.delete();
        }
        catch (Exception e)
        {
            scratchFile.delete();
            FixpackUtils.exit(FixpackUtils.getMessage("NOT_ENOUGH_SPACE",
                _updateDirectory, new Integer(totalSize)));
        }
    }

    /**
     * createDirectory
     */
    public static void createDirectory(String name)
    {
        _installationChanged = true;
        File newDir = new File(_updateDirectory, name);
        if (newDir.exists())
        {
            if (newDir.isDirectory())
            {
                return;
            }
            else
            {
                FixpackUtils.exit(FixpackUtils.getMessage("DIRECTORY_IS_FILE",
                    newDir.getAbsolutePath()));
            }
        }
        FixpackUtils.log(FixpackUtils.getMessage("CREATING_DIRECTORY", newDir
            .getAbsolutePath()));
        if (!newDir.mkdirs())
        {
            FixpackUtils.exit(FixpackUtils.getMessage(
                "COULD_NOT_CREATE_DIRECTORY", newDir.getAbsolutePath()));
        }
    }

    /**
     * createNewDirectories
     */
    public static void createNewDirectories(ZipEntry[] zipEntries)
    {
        _installationChanged = true;

        // first, make all of the new directories...we need to be as
        // complete as possible...and the most accurate will come from
        // the directory listed by the ZIP

        FixpackUtils.log(FixpackUtils.getMessage("CREATING_DIRECTORIES"));
        for (int index = 0; index < zipEntries.length; index++)
        {
            ZipEntry entry = zipEntries[index];
            File newDir = null;
            newDir = new File(entry.getName());
            FixpackUtils.log(FixpackUtils.getMessage("CHECKING",
                entry.getName()));
            // don't waste prematurely check directories - do them all...
            if (!entry.isDirectory())
            {
                newDir = newDir.getParentFile();
            }
            if (newDir != null)
            {
                createDirectory(newDir.getPath());
            }
        }
    }

    /**
     * createNewFiles
     * 
     * returns a vector of the changed files ...these will be replaced once the deletions are done
     */
    public static Vector createNewFiles(ZipEntry[] zipEntries,
        ZipFile updateJarFile)
    {
        _installationChanged = true;
        Vector existingFiles = new Vector();

        FixpackUtils.log(FixpackUtils.getMessage("CREATING_NEW_FILES"));
        // Walk through the list of zip elements and see if the file name
        // exists
        for (int index = 0; index < zipEntries.length; index++)
        {
            ZipEntry entry = zipEntries[index];
            if (!entry.isDirectory())
            {
                File testFile = new File(_updateDirectory, entry
                    .getName());
                if (testFile.exists())
                {
                    existingFiles.addElement(entry);
                }
                else
                {
                    updateFile(entry, updateJarFile);
                }
            }
        }

        // return the list of the files that exist ... we will go through
        // that second part of this set later when the others are finished.
        return existingFiles;
    }

    /**
     * updateFile
     */
    public static void updateFile(ZipEntry jarEntry, ZipFile updateJarFile)
    {
        _installationChanged = true;
        File destinationFile = new File(_updateDirectory, jarEntry
            .getName());
        FixpackUtils.log(FixpackUtils.getMessage("UPDATING_FILE",
            destinationFile.getAbsolutePath()));
        try
        {
            if (destinationFile.isDirectory())
            {
                FixpackUtils.exit(FixpackUtils.getMessage("DIRECTORY_IS_FILE",
                    destinationFile.getAbsolutePath()));
            }
            // "rw" creates a missing file but does not truncate an existing one. Without
            // setLength(0), a shorter replacement would keep the old file's trailing bytes.
            RandomAccessFile destinationOutput = new RandomAccessFile(
                destinationFile, "rw");
            InputStream updatedFileInput = updateJarFile
                .getInputStream(jarEntry);

            // make sure the file can only contain bytes from this process...we truncate it.
            destinationOutput.setLength(0);

            int totalSize = 0;
            int read;
            byte[] buffer = new byte[4096];
            while ((read = updatedFileInput.read(buffer)) > 0)
            {
                totalSize += read;
                destinationOutput.write(buffer, 0, read);
            }
            destinationOutput.close();
            updatedFileInput.close();
            FixpackUtils.log(FixpackUtils.getMessage("BYTES_WRITTEN",
                new Integer(totalSize), destinationFile));
        }
        catch (Exception e)
        {
            FixpackUtils.log(e);
            FixpackUtils.exit(FixpackUtils.getMessage(
                "COULD_NOT_UPDATE_FILE", destinationFile.getAbsolutePath(), e
                    .toString()));
        }
    }

    /**
     * deleteRemovedFiles
     */
    public static void deleteRemovedFiles()
    {

        _installationChanged = true;

        if (_deletedFiles.size() == 0)
        {
            return;
        }

        FixpackUtils.log(FixpackUtils.getMessage("DELETING_FILES"));

        // Step through and delete the real files.
        // Make an array of directories for later.
        Vector directoriesToDelete = new Vector();

        int index;
        for (index = 0; index < _deletedFiles.size(); index++)
        {
            String name = (String) _deletedFiles.elementAt(index);
            File fileToDelete = new File(_updateDirectory, name);
            if (fileToDelete.exists())
            {
                if (fileToDelete.isDirectory())
                {
                    directoriesToDelete.addElement(fileToDelete);
                }
                else
                {
                    FixpackUtils.log(FixpackUtils.getMessage("DELETING",
                        fileToDelete.getAbsolutePath()));
                    fileToDelete.delete();
                    if (fileToDelete.exists())
                    {
                        FixpackUtils.exit(FixpackUtils.getMessage(
                            "COULD_NOT_DELETE", fileToDelete.getAbsolutePath()));
                    }
                }
            }
        }
        // make an array from the vector and sort it
        File[] dtd = new File[directoriesToDelete.size()];
        dtd = (File[]) directoriesToDelete.toArray(dtd);
        // File ordering compares path names, so a parent such as "a" sorts before "a/b". Walking
        // backwards removes "a/b" before "a", and File.delete only removes empty directories.
        Arrays.sort(dtd); // sort them - then remove in reverse order so children go before parents
        for (index = dtd.length - 1; index >= 0; index--)
        {
            File directoryToDelete = dtd[index];
            if (!directoryToDelete.exists())
            {
                continue;
            }
            FixpackUtils.log(FixpackUtils.getMessage("DELETING",
                directoryToDelete.getAbsolutePath()));
            directoryToDelete.delete();
            if (directoryToDelete.exists())
            {
                _undeleteableDirectories.addElement(directoryToDelete);
                String msg = FixpackUtils.getMessage("COULD_NOT_DELETE",
                    directoryToDelete.getAbsolutePath());
                System.err.println(msg);
                FixpackUtils.log(msg);
            }
        }
    }

    /**
     * applyFix
     */
    public static void applyFix(File fixpackfilesFile)
    {
        JarFile updateJarFile = null;
        try
        {
            updateJarFile = new JarFile(fixpackfilesFile);
        }
        catch (Exception e)
        {
            FixpackUtils.exit(FixpackUtils.getMessage(
                "COULD_NOT_OPEN_EXTRACTED_FILE", fixpackfilesFile
                    .getAbsolutePath(), e.toString()));
        }

        preverifyUpdate(updateJarFile);

        // SPECIFICALLY do version.properties first
        ZipEntry versionPropertiesEntry = updateJarFile
            .getEntry(VERSION_PROPERTIES);
        if (versionPropertiesEntry == null)
        {
            FixpackUtils.exit(FixpackUtils.getMessage(
                "MISSING_UPDATED_FILE", VERSION_PROPERTIES, FIXPACKFILES_JAR));
        }
        // why check for installation changed here?
        // it's because we actually make a modification to the installation here
        // that even if the next step barfs, we'll definitely want to remember
        // that we updated the file...
        _installationChanged = true;
        updateFile(versionPropertiesEntry, updateJarFile);

        // next, let's see which of these files must be changed...and which must be created
        // so we collect information about the files within an array and make as few file system hits as possible
        Enumeration entries = updateJarFile.entries();
        Vector fixpackEntries = new Vector();
        while (entries.hasMoreElements())
        {
            fixpackEntries.addElement(entries.nextElement());
        }
        ZipEntry[] zipEntries = new ZipEntry[fixpackEntries.size()];
        zipEntries = (ZipEntry[]) fixpackEntries.toArray(zipEntries);

        // update and make the directories
        createNewDirectories(zipEntries);

        // version.properties was already written above, so it now exists and comes back in this
        // list to be written a second time.
        Vector modifiedFiles = createNewFiles(zipEntries, updateJarFile);

        // Replace the files that already existed
        for (int index = 0; index < modifiedFiles.size(); index++)
        {
            updateFile(
                (ZipEntry) modifiedFiles.elementAt(index),
                updateJarFile);
        }
        // Now that the updates have been done, let's kill-up the deleted ones

        deleteRemovedFiles();
        try
        {
            updateJarFile.close();
        }
        catch (Exception e)
        {
            FixpackUtils.log(e);
        }
    }

    /**
     * extractTmpFixpackFile extracts a file from the jar file and returns it as a temporary file
     * 
     */
    public static File extractTmpFixpackFile(String desiredFileName)
    {
        // OK - the directory is now prepared for the update.
        // So let's extract the update jar itself...
        FixpackUtils.log(FixpackUtils.getMessage("EXTRACTING_FILE",
            desiredFileName));
        InputStream desiredInputStream = ClassLoader.getSystemClassLoader()
            .getResourceAsStream(desiredFileName);
        if (desiredInputStream == null)
        {
            FixpackUtils.exit(FixpackUtils.getMessage("MISSING_ARCHIVE_FILE",
                desiredFileName));
        }
        FixpackUtils.log("tmpdir=" + _tmpDir);
        File desiredOutFile = new File(_tmpDir, desiredFileName);
        try
        {
            if (desiredOutFile.exists())
            {
                FixpackUtils.log("Cannot use default name of "
                    + desiredOutFile.getAbsolutePath()
                    + " because it already exists.");
                // The fallback is created by createTempFile in the default temporary directory
                // (java.io.tmpdir), not in _tmpDir, with the name as prefix and a ".tmp" suffix.
                desiredOutFile = File.createTempFile(desiredFileName, null);
            }
            desiredOutFile.deleteOnExit();
            FixpackUtils.log("Extracting to "
                + desiredOutFile.getAbsolutePath());
            FileOutputStream desiredOutputStream = new FileOutputStream(
                desiredOutFile);
            int read;
            int total = 0;
            byte[] buffer = new byte[4096];
            while ((read = desiredInputStream.read(buffer)) > 0)
            {
                total += read;
                desiredOutputStream.write(buffer, 0, read);
            }
            desiredOutputStream.close();
            desiredInputStream.close();
            FixpackUtils.log(FixpackUtils.getMessage("BYTES_WRITTEN",
                new Integer(total), desiredOutFile.getAbsolutePath()));
            return desiredOutFile;
        }
        catch (Exception e)
        {
            FixpackUtils.exit(FixpackUtils.getMessage("ERROR_WRITING_FILE",
                desiredOutFile.getAbsolutePath(), e.toString()));
        }
        return null;
    }

    public static void main(String[] args)
    {
        // First we need to parse arguments
        // set doingUpdate Here!
        _doingUpdate = true;
        // Must come first: the log file location and every later step depend on _updateDirectory.
        processUpdateArgs(args);
        /* Log to logs/update.log inside the update directory */
        File logFile = new File(_updateDirectory, "logs" + File.separator
            + "update.log");
        FixpackUtils.setLogFile(logFile);
        FixpackUtils.log(ApplyFix.class.getName());
        // second, we need to find out what files are deleted/updated
        loadChanges();
        // third, we need to load version.properties so we know from what to what we're updating
        loadVersionFile();
        // fourth, we need to make sure that the current installation matches up with the update
        validateInstallDirectoryForUpdate();
        createBackup(); // ...fifth
        // A backup-only run ends here with status 0, after the backup and before any installation
        // file is changed.
        if (_backupOnly)
        {
            // successful completion
            System.out.println(FixpackUtils.getMessage("UPDATE_NOT_APPLIED"));
            System.exit(0);
        }
        // sixth we need to get into the actual fixpackfiles.jar so we can change the real files in the installation
        File fixpackfilesFile = extractTmpFixpackFile(FIXPACKFILES_JAR);
        ApplyFix.applyFix(fixpackfilesFile);
        // The update has already been applied at this point. Leftover directories still make the
        // run end with status 1.
        if (_undeleteableDirectories.size() != 0)
        {
            // Write out the error message that we couldn't delete the directory
            System.err.println(FixpackUtils
                .getMessage("COULD_NOT_DELETE_DIRECTORY"));
            for (int index = 0; index < _undeleteableDirectories.size(); index++)
            {
                File dir = (File) _undeleteableDirectories.elementAt(index);
                System.err.println("\t" + dir.getAbsolutePath());
            }
            System.exit(1);
        }
        FixpackUtils.log(FixpackUtils.getMessage("UPDATE_SUCCESSFUL",
            _fixVRMF));
        System.out.println(FixpackUtils.getMessage("UPDATE_SUCCESSFUL",
            _fixVRMF));
        // successful completion
    }
}
