/*
 * Starts one install with the OSGi console on and checks the console plug-in services through
 * console commands and the install's scripts. The tests run by @Order, not source order, and each
 * relies on the state the earlier ones leave: the bundles are checked first, the example
 * application is deployed before its tree is read, and the package without topology is refused
 * before the full package is registered.
 */
package com.ibm.lwi.dist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Console plug-in services (001/003/004/005) in the running program; the example bundle of
 * examples/console-services plays their caller through its console commands.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ConsoleServicesTest {

   /**
    * Relative to the working directory: the built output of the example module.
    */
   static final Path EXAMPLE = Paths.get("../examples/console-services/target").toAbsolutePath();
   static Install inst;

   @BeforeAll
   static void start() throws Exception {
      inst = new Install();
      inst.config("-console", "true");
      // The trailing slash ends the directory path; registerPackageInstallsItsFeature expects this
      // directory to be empty after a registration.
      Files.write(inst.base.resolve("LWCProps.properties"), ("OUTPUTDIR=" + inst.dir.resolve("lwctemp") + "/\n").getBytes());
      inst.start();
   }

   @AfterAll
   static void stop() throws Exception {
      inst.stop();
   }

   @Test
   @Order(1)
   void fourBundlesActiveAndServicesTracked() throws Exception {
      // Waits at most 300 × 100 ms = 30 s without failing; the assertions below report a missing
      // bundle.
      for (int i = 0; i < 300 && !inst.output("lwistart").contains("PluginManager bundle has registered"); i++) {
         Thread.sleep(100);
      }
      // The marker is the last expected bundle name, so the call returns once the listing reaches
      // it and the next prompt shows.
      String ss = inst.console("ss", "com.ibm.lwc.pluginmanagerservice_");
      for (String bsn : new String[] {"com.ibm.lwc.console.deployer", "com.ibm.lwc.console.registry",
            "com.ibm.lwc.console.role", "com.ibm.lwc.pluginmanagerservice"}) {
         // Dots are escaped for the regex; the trailing underscore makes the match stop at the
         // version suffix.
         assertTrue(ss.matches("(?s).*ACTIVE\\s+" + bsn.replace(".", "\\.") + "_.*"), bsn + "\n" + ss);
      }
      String log = inst.output("lwistart");
      for (String s : new String[] {"PluginRegistry", "PluginDeployer", "RoleService"}) {
         assertTrue(log.contains("PluginManager Bundle acquired " + s), s);
      }
   }

   @Test
   @Order(2)
   void deployedAppIsPickedUpAndTreeFollowsRole() throws Exception {
      Process p = inst.launch("lwiplugin", "-deploy", EXAMPLE.resolve("examples-console-services-1.0.0.jar").toString());
      p.waitFor();
      assertTrue(inst.output("lwiplugin").contains("Bundle id is"), inst.output("lwiplugin"));

      String root = inst.console("lwc:tree root", "Tree of root");
      // root has role ADMINISTRATOR and sees the administration node; guest has role DEFAULT and
      // sees only the DEFAULT node, the following "g! " showing that its tree ends there.
      assertTrue(root.contains("Tree of root (role ADMINISTRATOR):\n  root [null] null\n"
            + "    Example console [DEFAULT] /examples/console/index.html\n"
            + "      Example administration [ADMINISTRATOR] /examples/console/admin.html\n"), root);
      String guest = inst.console("lwc:tree guest", "Tree of guest");
      assertTrue(guest.contains("Tree of guest (role DEFAULT):\n  root [null] null\n"
            + "    Example console [DEFAULT] /examples/console/index.html\ng! "), guest);
   }

   @Test
   @Order(4)
   void registerPackageInstallsItsFeature() throws Exception {
      String reg = inst.console("lwc:register " + EXAMPLE.resolve("console-package.zip"), "registerPlugin");
      assertTrue(reg.contains("console-package.zip: true"), reg);
      assertTrue(reg.contains("result of operation true"), reg);
      assertTrue(inst.console("lwc:list", "Registered plug-in").contains("Registered plug-in: examples.console.package"));
      // ISO-8859-1 decodes any byte, so the binary parts of the file cannot make decoding fail.
      assertTrue(new String(Files.readAllBytes(inst.base.resolve("pluginreg.dat")), "ISO-8859-1").contains("examples.console.package"));
      inst.launch("lwifeature", "-list").waitFor();
      assertTrue(inst.output("lwifeature").contains("examples.console.feature:1.0.0"), inst.output("lwifeature"));
      // Registration leaves nothing in the OUTPUTDIR directory and creates no features directory
      // in base.
      assertEquals(0, inst.dir.resolve("lwctemp").toFile().list().length);
      assertFalse(Files.exists(inst.base.resolve("features")));
   }

   @Test
   @Order(3)
   void packageWithoutTopologyIsRefused() throws Exception {
      // The feature jar on its own carries no topology, so registration answers false; it runs as
      // @Order(3), before the full package is registered.
      String zip = EXAMPLE.resolve("console-package/features/examples.console.feature_1.0.0.jar").toString();
      assertTrue(inst.console("lwc:register " + zip, "registerPlugin").contains(zip + ": false"));
   }
}
