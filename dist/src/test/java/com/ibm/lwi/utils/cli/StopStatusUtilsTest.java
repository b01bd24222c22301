/*
 * Runs the installed lwistatus and lwistop scripts. With a runtime running, it checks the status,
 * the service listings, the administration pattern check, and a stop that ends the runtime
 * process. Without one, it checks an unknown argument and the -fullversion line read from
 * version.properties.
 */
package com.ibm.lwi.utils.cli;

import static com.ibm.lwi.utils.cli.PluginUtilsTest.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.lwi.dist.Install;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** lwistatus / lwistop (StopStatusUtils -> /LWIApplication/command) and -fullversion, from the install. */
class StopStatusUtilsTest {

   @Test
   void statusServiceAndStop() throws Exception {
      Install inst = new Install();
      PluginUtilsTest.start(inst);
      Path auth = inst.dir.resolve("conf/admin/adminAuth.properties");
      // Saved so the real pattern can be written back after the wrong one has been tried.
      List<String> pattern = Files.readAllLines(auth);
      try {
         assertEquals("0 ACTIVE", run(inst, "lwistatus"));
         String out = run(inst, "lwistatus", "-service");
         // Without a name, every service is listed, each line as id:interfaces:bundle; the check
         // wants the HTTP service and the deployment service among them.
         assertTrue(out.startsWith("0 ") && out.contains(":org.osgi.service.http.HttpService,")
               && out.contains(":com.ibm.lwi.deployment.services.IBundleServices:com.ibm.lwi.deployment"), out);
         // matches must cover the whole output, and [^\n]* stays on one line, so exactly one
         // HttpService line must come back.
         assertTrue(run(inst, "lwistatus", "-service", "org.osgi.service.http.HttpService").matches(
               "0 \\d+:org\\.osgi\\.service\\.http\\.HttpService,[^\n]*:org\\.eclipse\\.equinox\\.http\\.servlet"));
         assertEquals("0 No service no.such.Service is registered.", run(inst, "lwistatus", "-service", "no.such.Service"));
         Files.write(auth, "com.ibm.lwi.adminAuthPattern=wrong\n".getBytes());
         assertEquals("3 ALR0273E: Access denied: the administration pattern does not match.", run(inst, "lwistop"));
         Files.write(auth, pattern);
         assertEquals("0 The runtime is stopping.", run(inst, "lwistop"));
         // After "stopping" the test waits for the runtime process to exit and then checks that no
         // process with that pid is left.
         assertTrue(inst.process.waitFor(60, TimeUnit.SECONDS));
         assertFalse(ProcessHandle.of(inst.process.pid()).isPresent());
         // With no runtime running, lwistatus exits 2.
         assertEquals("2 INACTIVE", run(inst, "lwistatus"));
      }
      finally {
         inst.stop();
      }
   }

   @Test
   void unknownArgumentAndFullversion() throws Exception {
      Install inst = new Install();
      assertEquals("1 ALR0402E: Unknown parameter: -bogus\nALR0405E: Usage: lwistatus [-service [<name>]] | [-fullversion]",
            run(inst, "lwistatus", "-bogus"));
      // The line holds the name, the version, two fields without spaces, and a build suffix of 8
      // digits.
      assertTrue(run(inst, "lwistatus", "-fullversion").matches("0 Security 1\\.0\\.0\\.0  Security project  \\S+  \\S+  1\\.0\\.0\\.0-\\d{8}"));
      // With version.properties deleted, -fullversion cannot read the file and exits 1.
      Files.delete(inst.dir.resolve("version.properties"));
      assertEquals("1 ALR0406E: The version file ../../version.properties cannot be read.", run(inst, "lwistatus", "-fullversion"));
   }
}
