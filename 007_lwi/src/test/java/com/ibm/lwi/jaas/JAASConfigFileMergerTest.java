/*
 * Checks that JAASConfigFileMerger merges an install's base and additional JAAS files. It builds a
 * temporary install with one file of each kind, points the install-area property at it, installs
 * the merger as the VM's configuration, and asks that configuration for names defined in either or
 * neither file.
 */
package com.ibm.lwi.jaas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JAASConfigFileMergerTest {

   @Test
   void additionalFilesMergeWithBaseAndWinOnSameEntry(@TempDir Path install) throws Exception {
      // Creating security/jaas/addtlconfig also creates security/jaas, which getParent returns as
      // the folder for the base file.
      Path jaas = Files.createDirectories(install.resolve("security/jaas/addtlconfig")).getParent();
      Files.write(jaas.resolve("jaas.config"),
            "JaasLogin { base.Module required; };\nOther { base.Other optional; };\n".getBytes());
      Files.write(jaas.resolve("addtlconfig/extra.config"),
            "JaasLogin { extra.Module sufficient; };\nExtra { extra.Only required; };\n".getBytes());
      // overrideBaseConfiguration reads the install folder from this property; the finally block
      // clears it so later tests fall back to the default path.
      System.setProperty("com.ibm.lwi.installArea", install.toString());
      try {
         new JAASConfigFileMerger().overrideBaseConfiguration();
         Configuration c = Configuration.getConfiguration();
         // JaasLogin is defined in both files, and the merger searches additional files before the
         // base file, so the extra module wins.
         assertEquals("extra.Module", c.getAppConfigurationEntry("JaasLogin")[0].getLoginModuleName());
         AppConfigurationEntry other = c.getAppConfigurationEntry("Other")[0];
         assertEquals("base.Other", other.getLoginModuleName());
         assertEquals(AppConfigurationEntry.LoginModuleControlFlag.OPTIONAL, other.getControlFlag());
         assertEquals("extra.Only", c.getAppConfigurationEntry("Extra")[0].getLoginModuleName());
         // No file defines Missing, so every configuration returns null and so does the merger.
         assertNull(c.getAppConfigurationEntry("Missing"));
      }
      finally {
         System.clearProperty("com.ibm.lwi.installArea");
      }
   }
}
