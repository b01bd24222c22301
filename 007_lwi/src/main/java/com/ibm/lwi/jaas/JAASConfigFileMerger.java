package com.ibm.lwi.jaas;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.Configuration.Parameters;
import java.security.URIParameter;

/**
 * Merges the install's base JAAS configuration (security/jaas/jaas.config) with the additional
 * configuration files that the config tools copy into security/jaas/addtlconfig, and makes the
 * merged configuration the VM's JAAS configuration. An entry found in an additional file is used
 * in place of an entry of the same name in the base file.
 */
public class JAASConfigFileMerger extends Configuration {

   private static String sep = String.valueOf(File.separatorChar);
   private static Logger logger = Logger.getLogger("com.ibm.lwi");

   // Parsed configuration files, additional files first, the base file last.
   private ArrayList configs = new ArrayList();

   /**
    * Reads the base and additional configuration files of the install area (the
    * com.ibm.lwi.installArea property, else two levels above the working directory) and sets the
    * merged result as the JAAS configuration of this VM.
    */
   public void overrideBaseConfiguration() {
      logger.entering("com.ibm.lwi.jaas.JAASConfigFileMerger", "overrideBaseConfiguration");

      String installDir = System.getProperty("com.ibm.lwi.installArea");
      if (installDir == null) {
         installDir = new StringBuffer().append("..").append(sep).append("..").toString();
      }
      File jaasDir = new File(new StringBuffer().append(installDir)
                                                .append(sep)
                                                .append("security")
                                                .append(sep)
                                                .append("jaas")
                                                .toString());

      File[] files = new File(jaasDir, "addtlconfig").listFiles();
      if (files != null) {
         Arrays.sort(files);
         for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) addConfigFile(files[i]);
         }
      }
      addConfigFile(new File(jaasDir, "jaas.config"));

      Configuration.setConfiguration(this);
      logger.exiting("com.ibm.lwi.jaas.JAASConfigFileMerger", "overrideBaseConfiguration");
   }

   private void addConfigFile(File file) {
      if (!file.exists()) {
         logger.logp(Level.WARNING, "com.ibm.lwi.jaas.JAASConfigFileMerger", "addConfigFile",
            new StringBuffer().append("JAAS configuration file not found: ")
                              .append(file.getAbsolutePath()).toString());
         return;
      }
      try {
         Parameters params = new URIParameter(file.getCanonicalFile().toURI());
         configs.add(Configuration.getInstance("JavaLoginConfig", params));
      }
      catch (Exception e) {
         logger.logp(Level.SEVERE, "com.ibm.lwi.jaas.JAASConfigFileMerger", "addConfigFile",
            new StringBuffer().append("JAAS configuration file not valid: ")
                              .append(file.getAbsolutePath()).toString(), e);
      }
   }

   /**
    * Returns the entries of the first configuration file that defines the given name.
    */
   public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
      for (int i = 0; i < configs.size(); i++) {
         AppConfigurationEntry[] entries =
            ((Configuration)configs.get(i)).getAppConfigurationEntry(name);
         if (entries != null) return entries;
      }
      return null;
   }
}
