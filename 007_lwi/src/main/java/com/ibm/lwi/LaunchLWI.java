/*
 * Prepares and starts the LWI runtime through the Eclipse launcher. main runs fixed steps in
 * order: it resolves the install directory and file paths into static fields, loads config,
 * override and version properties into the System properties, writes Eclipse .link files for the
 * chosen profile and app directories while recording their names, deletes other .link files, sets
 * up JAAS and the admin auth pattern, and finally starts a thread that builds launcher arguments
 * from System properties and calls Main.main. The static fields are state shared between these
 * steps, so the call order in main matters. The logger is only set once readConfigFiles runs, and
 * each failure ends the VM with its own exit code.
 */
package com.ibm.lwi;

import com.ibm.lwi.jaas.JAASConfigFileMerger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.launcher.Main;

/**
 * All members are static; state lives in static fields that one step of main sets and a later step
 * reads.
 */
public class LaunchLWI {

   // IO data
   private static String sep = String.valueOf(File.separatorChar);
   /**
    * Set by determineInstallLWIDir; link path values are built by appending directly to it, so it
    * needs its trailing separator.
    */
   private static String installLWIDir = null;
   /**
    * File names of the .link files written in this run, e.g. "apps.link"; deleteProfileLinks
    * spares only these and EXTERNAL. names, so this list must be filled before that call.
    * Duplicates do no harm because only contains is used.
    */
   private static ArrayList linksToKeep = new ArrayList();

   // File names
   private static String lwiDefaultCfgFile = null;
   /**
    * These paths are filled by determineInstallLWIDir, either under the configured area or
    * relative to the working directory.
    */
   private static String lwiBuildVersionFile = null;
   private static String lwiOverrideDir = null;
   /**
    * Directory the .link files are written to and pruned from; file names are appended directly,
    * so it ends with a separator.
    */
   private static String eclipseLinksDir = null;

   // Localization labels
   private static Locale currentLocale = Locale.getDefault();
   /**
    * A missing key makes getString throw MissingResourceException.
    */
   private static ResourceBundle labels = ResourceBundle.getBundle("com.ibm.lwi.LaunchLWIBundle",
        currentLocale);

   // Logging object
   public static Logger logger = null;

   /**
    * Fills installLWIDir and the four path fields. An installArea property takes precedence; e.g.
    * "/opt/lwi" becomes "/opt/lwi/" on Unix. Otherwise the working directory must end in "base",
    * or the VM exits with code 16 after logging.
    */
   private static void determineInstallLWIDir() {

      //Set up the install directory location
      //First check if the Install Area has been specified as a VM argument
      installLWIDir = System.getProperty("com.ibm.lwi.installArea"); 
      if ( installLWIDir != null ) {
         //Handle slash, if necessary
         if (!installLWIDir.endsWith(sep)) {
            installLWIDir = new StringBuffer().append(installLWIDir)
                                              .append(sep)
                                              .toString();
         }
      } else {  //Use the relative path 
            String baseLWIDir = System.getProperty("user.dir");
            if (baseLWIDir.endsWith("base")) {
               //Strip the last 12 characters and replace any backslashes with forward ones
               installLWIDir = baseLWIDir.substring(0,(baseLWIDir.length()-12));
               // Backslashes become '/', so on this path the install root uses forward slashes
               // while the other paths use sep.
               installLWIDir = installLWIDir.replace('\\', '/');
            } else {
               // logger is still null at this point, so it is fetched before logging; exit code 16
               // marks a bad launch directory.
               logger = Logger.getLogger("com.ibm.lwi");
               logger.logp(Level.SEVERE, "com.ibm.lwi.LaunchLWI", "determineInstallLWIDir()",
                  labels.getString("INVALID_LAUNCH_DIR"));
               System.exit(16);
            }
      }

      // Check to see if a configuration area has been configured.
      String configLWIDir = System.getProperty("com.ibm.lwi.configurationArea");
      // With a configuration area, config.properties and overrides sit directly in it,
      // version.properties sits one level above, and links stay under the install root; e.g. area
      // "/cfg" gives "/cfg/config.properties" and "/cfg/overrides/".
      if ( configLWIDir != null ) {
         if (!configLWIDir.endsWith(sep)) {
            configLWIDir = new StringBuffer().append(configLWIDir)
                                             .append(sep)
                                             .toString();
         }

         // Config that has moved
         lwiDefaultCfgFile = new StringBuffer().append(configLWIDir)
                                               .append("config.properties")
                                               .toString();

         lwiBuildVersionFile = new StringBuffer().append(configLWIDir)
                                                 .append("..")
                                                 .append(sep)
                                                 .append("version.properties")
                                                 .append(sep)
                                                 .toString();

         lwiOverrideDir = new StringBuffer().append(configLWIDir)
                                            .append("overrides")
                                            .append(sep)
                                            .toString();

         eclipseLinksDir = new StringBuffer().append(installLWIDir)
                                             .append("links")
                                             .append(sep)
                                             .toString();
      }
      else {
         // Without a configuration area, every path is relative to the working directory: two
         // levels up into conf for config and overrides, and eclipse/links for link files.
         lwiDefaultCfgFile = new StringBuffer().append("..")
                              .append(sep)
                              .append("..")
                              .append(sep)
                              .append("conf")
                              .append(sep)
                              .append("config.properties")
                              .append(sep)
                              .toString();

         lwiBuildVersionFile = new StringBuffer().append("..")
                                                 .append(sep)
                                                 .append("..")
                                                 .append(sep)
                                                 .append("version.properties")
                                                 .append(sep)
                                                 .toString();

         lwiOverrideDir = new StringBuffer().append("..")
                                            .append(sep)
                                            .append("..") 
                                            .append(sep)
                                            .append("conf")
                                            .append(sep)
                                            .append("overrides")
                                            .append(sep)
                                            .toString();

         eclipseLinksDir = new StringBuffer().append("eclipse")
                                             .append(sep)
                                             .append("links")
                                             .append(sep)
                                             .toString();
      }
   }


   /**
    * Merges the file's key/value pairs into the System properties, so a key loaded later replaces
    * the same key loaded earlier; the stream is closed even when load fails.
    */
   private static void loadProperties(File file) throws java.io.IOException {
      FileInputStream fis = new FileInputStream(file);
      try {
         System.getProperties().load(fis);
      } finally {
         fis.close();
      }
   }

   /**
    * Loads config.properties, then each *.properties file in overrides, then the version file, so
    * override values replace defaults. A missing config.properties exits with 17, anything thrown
    * while reading exits with 11, and a missing version file only logs a warning.
    */
   private static void readConfigFiles() {
      try {
         // Load default config.properties.
         File cfgFile = new File(lwiDefaultCfgFile);
         if (cfgFile.exists()) {
            loadProperties(cfgFile);
         }
         else {
            logger = Logger.getLogger("com.ibm.lwi");
            logger.logp(Level.SEVERE, "com.ibm.lwi.LaunchLWI", "readConfigFiles()", 
               labels.getString("MISSING_DEF_CONFIG"));
            System.exit(17);
         }

         // Load all files in overrides directory.
         File dirInfo = new File(lwiOverrideDir);
         File[] files = dirInfo.listFiles();
         // listFiles returns null when the overrides directory is missing or unreadable, which
         // just skips this step.
         if (files != null && files.length != 0) {
            for (int fileIndex = 0; fileIndex < files.length; fileIndex++) {
               if ((files[fileIndex].toString()).endsWith(".properties")) {
                  if (files[fileIndex].exists()) 
                     loadProperties(files[fileIndex]);
               }
            }
         }

         // From here on the logger is set for every later step in main, including AdminSetup,
         // which logs through LaunchLWI.logger.
         logger = Logger.getLogger("com.ibm.lwi");
         logger.entering("com.ibm.lwi.LaunchLWI", "readConfigFiles");

         // Read in product build and version information
         File versionFile = new File(lwiBuildVersionFile);
         if (versionFile.exists()) {
            loadProperties(versionFile);
            logger.log(Level.INFO, new StringBuffer()
                  .append(labels.getString("BUILD_VERSION"))
                  .append(" ")
                  .append(System.getProperty("com.ibm.lwi.buildversion")
                  ).toString());
            logger.log(Level.INFO, new StringBuffer()
                  .append(labels.getString("BUILD_DATE"))
                  .append(" ")
                  .append(System.getProperty("com.ibm.lwi.builddate")
                  ).toString());
            logger.log(Level.INFO, new StringBuffer()
                  .append(labels.getString("BUILD_LEVEL"))
                  .append(" ")
                  .append(System.getProperty("com.ibm.lwi.buildlevel")
                  ).toString());
         }
         else {
            logger.logp(Level.WARNING, "com.ibm.lwi.LaunchLWI", "readConfigFiles()", 
               labels.getString("MISSING_BUILD_VERSION"));
         }
      }
      catch (Throwable e) {
         logger = Logger.getLogger("com.ibm.lwi");
         logger.logp(Level.SEVERE, "com.ibm.lwi.LaunchLWI", "readConfigFiles()",
            labels.getString("ERROR_READ_CONF"));
         e.printStackTrace();
         System.exit(11);
      }
      logger.exiting("com.ibm.lwi.LaunchLWI", "readConfigFiles");
   }

   /**
    * com.ibm.lwi.profile names another System property, whose value is a comma list of runtime
    * directories, and "base" is put first in both branches. E.g. "ui,web" gives tokenCount 2; the
    * first token is not base, so the array holds 3 entries: base, ui, web. "base,ui" gives 2
    * entries: base, ui. An empty or unset list exits with 14.
    */
   private static void createProfileLinks() {

      logger.entering("com.ibm.lwi.LaunchLWI", "createProfileLinks");

      String launchProfile = System.getProperty("com.ibm.lwi.profile");
      String profileDirs = System.getProperty(launchProfile);
      if (profileDirs == null || profileDirs.length() == 0) {
         logger.logp(Level.SEVERE, "com.ibm.lwi.LaunchLWI", "createProfileLinks()",
            labels.getString("INVALID_DEFAULT_PROFILE"));
         System.exit(14);
      }

      StringTokenizer tokenizer = new StringTokenizer(profileDirs, 
                                                      ",");
      if (tokenizer != null) {
         int tokenCount = tokenizer.countTokens();
         String dir = tokenizer.nextToken();
         String[] profiles = null;
         int count = 0;
         // The array gets one extra slot only when base has to be prepended; the first token is
         // then stored after it.
         if (dir.compareTo("base") != 0) {
            profiles = new String[tokenCount + 1];
            profiles[count++] = "base";
            profiles[count++] = dir;
         }
         else {
            profiles = new String[tokenCount];
            profiles[count++] = "base";
         }

         while (tokenizer.hasMoreTokens()) {
            dir = tokenizer.nextToken();
            profiles[count++] = dir;
         }
         createProfileLinkFiles(profiles);
      }
      else {
         logger.logp(Level.SEVERE, "com.ibm.lwi.LaunchLWI", "createProfileLinks()",
            labels.getString("INVALID_PROFILE_DEFINITION"));
         System.exit(15);
      }

      // App and shared links are written after the profile links, whatever the profile is.
      createAppLinkFiles();

      logger.exiting("com.ibm.lwi.LaunchLWI", "createProfileLinks");
   }

   /**
    * Writes the apps and exploiter links under the install root and the shared and rcp links under
    * runtime/base/, recording each name in linksToKeep so pruning leaves them in place.
    */
   private static void createAppLinkFiles() {
      logger.entering("com.ibm.lwi.LaunchLWI", "createAppLinkFiles");

      String[] appLinks = {"apps", "exploiter"};
      for (int i = 0; i < appLinks.length; i++) { 
         linksToKeep.add(new StringBuffer().append(appLinks[i]).append(".link").toString());
         writeLinkFile(installLWIDir, appLinks[i]);
      }
      linksToKeep.add("shared.link");
      linksToKeep.add("rcp.link");
      writeLinkFile(new StringBuffer().append(installLWIDir).append("runtime/base/").toString(), "shared");
      writeLinkFile(new StringBuffer().append(installLWIDir).append("runtime/base/").toString(), "rcp");
      logger.exiting("com.ibm.lwi.LaunchLWI", "createAppLinkFiles");
   }

   /**
    * Each entry gets a link whose path is runtime/<entry> under the install root. The recorded
    * name must match the file name writeLinkFile builds, or deleteProfileLinks would remove the
    * file just written.
    */
   private static void createProfileLinkFiles(String[] dirs) {
      logger.entering("com.ibm.lwi.LaunchLWI", "createProfileLinkFiles");
      for (int i = 0; i < dirs.length; i++) { 
         String tmpDir = null;
         // Every '/' is removed, so "x/y" becomes "xy" and "a/b/c" becomes "abc".
         // writeLinkFile repeats this same flattening, and the two must stay identical.
         if (dirs[i].indexOf('/') != -1) {
            tmpDir = new StringBuffer().append(dirs[i].substring(0,dirs[i].indexOf('/')))
                                       .append(dirs[i].substring(dirs[i].indexOf('/')+1,dirs[i].length()).replace("/", ""))
                                       .toString();
         }
         else {
            tmpDir = dirs[i];
         }
         linksToKeep.add(new StringBuffer().append(tmpDir)
                                           .append(".link")
                                           .toString());
         writeLinkFile(new StringBuffer().append(installLWIDir)
                                         .append("runtime/")
                                         .toString(), dirs[i]);
      }
      logger.exiting("com.ibm.lwi.LaunchLWI", "createProfileLinkFiles");
   }

   /**
    * Writes a link file for the given directory unless it already exists.
    */
   private static void writeLinkFile(String path, String dir) {

      logger.entering("com.ibm.lwi.LaunchLWI", "writeLinkFile");

      // Builds a one-key Properties holding path=<path><dir>. E.g. path "/opt/lwi/runtime/" and
      // dir "x/y" give the file "xy.link" in the links directory, holding path
      // /opt/lwi/runtime/x/y.
      try {
         String tmpDir = null;
         Properties linkProp = new Properties();
         if (dir.indexOf('/') != -1) {
            tmpDir = new StringBuffer().append(dir.substring(0,dir.indexOf('/')))
                                       .append(dir.substring(dir.indexOf('/')+1,dir.length()).replace("/", ""))
                                       .toString();
         }     
         else {
            tmpDir = dir;
         }

         // The link file name uses the flattened name; the path value names the directory itself.
         linkProp.setProperty("path", new StringBuffer().append(path).append(dir).toString());

         File linkFile = new File(new StringBuffer().append(eclipseLinksDir)
                                                    .append(tmpDir)
                                                    .append(".link")
                                                    .toString());
         // An existing link is left untouched, so its path value is not rewritten even if the
         // install root has changed.
         if (linkFile.exists()) return;

         FileOutputStream fos = new FileOutputStream(linkFile);
         linkProp.store(fos, "");
         fos.close();
      }
      catch (Throwable e) {
         // Any failure while writing exits with code 13.
         logger.logp(Level.SEVERE, "com.ibm.lwi.LaunchLWI", "writeLinkFile()",
            labels.getString("ERROR_WRITE_LINKS"));
         e.printStackTrace();
         System.exit(13);
      }
      logger.exiting("com.ibm.lwi.LaunchLWI", "writeLinkFile");
   }

   /**
    * Deletes each .link file in the links directory that was not recorded in linksToKeep during
    * this run and whose name does not start with "EXTERNAL.". E.g. with only base.link kept,
    * old.link is deleted while EXTERNAL.tools.link and notes.txt stay. It must run after
    * createProfileLinks, or every non-EXTERNAL link would be deleted.
    */
   private static void deleteProfileLinks() {
      logger.entering("com.ibm.lwi.LaunchLWI", "deleteProfileLinks");
      // Get a directory to list its contents.
      File dirInfo = new File(eclipseLinksDir);
      // list returns null for a missing directory, which skips pruning.
      String[] files = dirInfo.list();
      if (files != null && files.length != 0) {
         try {
            for (int i = 0; i < files.length; i++) {
               if (!linksToKeep.contains(files[i])
                     && !files[i].startsWith("EXTERNAL.") 
                     && files[i].endsWith(".link")) {
                  // Found a link we did not create or want; delete it.
                  File linkFile = new File(new StringBuffer().append(eclipseLinksDir).append(files[i]).toString());
                  if (linkFile.exists()) linkFile.delete();
               }
            }
         }
         catch (Throwable e) {
            // A failure while deleting exits with code 10.
            logger.logp(Level.SEVERE, "com.ibm.lwi.LaunchLWI", "deleteProfileLinks()",
               labels.getString("ERROR_DEL_LINKS"));
            e.printStackTrace();
            System.exit(10);
         }
      }
      logger.exiting("com.ibm.lwi.LaunchLWI", "deleteProfileLinks");
   }

   /**
    * Sets up the JAAS configuration using JAASConfigFileMerger.
    *
    */
    public static void setupJAASConfig() {
      logger.entering("com.ibm.lwi.LaunchLWI", "setupJAASConfig");

      JAASConfigFileMerger configMerger = new JAASConfigFileMerger();
      // Runs after the properties are loaded and the links are in place, and before the admin auth
      // setup and the launch.
      configMerger.overrideBaseConfiguration();

      logger.exiting("com.ibm.lwi.LaunchLWI", "setupJAASConfig");
   }
   
   /**
    * Starts a separate thread that turns System properties into launcher arguments and calls
    * Main.main, then returns at once. Because the thread is created from main's non-daemon thread,
    * it is itself non-daemon and keeps the VM running after main ends.
    */
   private static void configAndLaunchLWI() {
      logger.entering("com.ibm.lwi.LaunchLWI", "configAndLaunchLWI");

      /*
       * Thread to actually launch Eclipse.
       */
      Thread lwiLaunchThread = new Thread() {
         public void run (){
            logger.entering("com.ibm.lwi.LaunchLWI", "run");

            // If osgi.logfile is "DEV_NULL", change it to /dev/null on Unix.
            // Windows has no /dev/null, so use the startup log file instead.
            String osName = System.getProperty("os.name");
            // osgi.logfile must be set, because compareTo on a null value would throw inside this
            // thread.
            String logName = System.getProperty("osgi.logfile");
            if ( logName.compareTo("DEV_NULL") == 0 ) {
               if ( osName.indexOf("Windows") == -1
                   && osName.indexOf("windows") == -1 ) {
                  // Unix
                  System.setProperty("osgi.logfile", "/dev/null");
               }
               else {
                  // Windows
                  System.setProperty("osgi.logfile", "../../logs/startup.log");
                  // The previous startup log is deleted so this launch writes it afresh.
                  File startupLog = new File("../../logs/startup.log");
                  if ( startupLog.exists() ) {
                     startupLog.delete();
                  }
               }
            }
            // tmpVals is sized for the most entries possible: 9 with pluginCustomization (2+2+2
            // pairs plus 3 single flags) and 7 without; args then copies only the count actually
            // used. E.g. -data "ws" with -console true gives -data ws -application
            // com.ibm.lwi.application.LWIApplication -console.
            int count = 0;
            String[] tmpVals = null;
            if (    (!"".equals(System.getProperty("-pluginCustomization")))
                 && (System.getProperty("-pluginCustomization") != null)) {
               tmpVals = new String[9];
               tmpVals[count++] = "-pluginCustomization";
               tmpVals[count++] = System.getProperty("-pluginCustomization");
            }
            else tmpVals = new String[7];

            if (!"".equals(System.getProperty("-data"))) {
               tmpVals[count++] = "-data";
               tmpVals[count++] = System.getProperty("-data");
            }
            tmpVals[count++] = "-application";
            tmpVals[count++] = "com.ibm.lwi.application.LWIApplication";
            // -console, -noSplash and -clean must each hold some value, since compareToIgnoreCase
            // on null throws; only "true", in any case, adds the flag.
            if (System.getProperty("-console").compareToIgnoreCase("true") == 0) {
               tmpVals[count++] = "-console";
            }
            if (System.getProperty("-noSplash").compareToIgnoreCase("true") == 0) {
               tmpVals[count++] = "-noSplash";
            }
            if (System.getProperty("-clean").compareToIgnoreCase("true") == 0) {
               tmpVals[count++] = "-clean";
            }
            String[] args = new String[count];
            for (int i = 0; i < count; i++) {
               args[i] = tmpVals[i];
            }

            try {
               // An Exception from the launcher is logged and exits with code 9.
               Main.main(args);
            }
            catch (Exception e) {
               logger.logp(Level.SEVERE, "com.ibm.lwi.LaunchLWI",
                  "configAndLaunchLWI()", labels.getString("ERROR_LAUNCHING_LWI"));
               e.printStackTrace();
               System.exit(9);
            }
            logger.exiting("com.ibm.lwi.LaunchLWI", "run");
         }
      };
      lwiLaunchThread.start();

      logger.exiting("com.ibm.lwi.LaunchLWI", "configAndLaunchLWI");
   }

   /**
    * 
    * Prepares the configuration and links, then launches LWI on a separate thread.
    * No arguments are accepted.
    *
    */
   public static void main(String[] args) {

      // Any argument prints the usage text and exits with code 1; all settings come from System
      // properties and files.
      if (args.length != 0){
         System.err.println(labels.getString("LWISTART_USAGE"));
         System.exit(1);
      }

      // The steps below must run in this order, because each reads static fields or System
      // properties that an earlier step sets.
      determineInstallLWIDir();

      // Read in the properties files (conf, overrides, version) and set
      // them in the System props.
      readConfigFiles();

      // Create profile links.
      createProfileLinks();

      // Remove the links that are not referenced by the current profile.
      deleteProfileLinks();

      // Setup the JAAS Configuration
      setupJAASConfig();

      // Setup the adminAuth file with a new pattern 
      AdminSetup.setupAdminAuthFile();

      // Configure and launch LWI
      configAndLaunchLWI();
   }
}
