/*
 * Runs the installed lwiplugin and encryptpw scripts as child processes. run() launches a script
 * through Install and returns its exit code and trimmed output as one string. start() starts the
 * runtime, then polls two web applications until they stop answering 404. FeatureToolTest and
 * StopStatusUtilsTest use both. testBundle() writes a bundle jar that holds only a manifest. The
 * tests cover the bundle life cycle, the error exits with the runtime up and down, and the
 * password encoder.
 */
package com.ibm.lwi.utils.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.lwi.dist.Install;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** lwiplugin (PluginUtils -> /LWIDeploy/bundleservices) and the password encoder, from the install. */
class PluginUtilsTest {

   /** Exit code and output of bin/<script> args. */
   static String run(Install inst, String script, String... args) throws Exception {
      Process p = inst.launch(script, args);
      // Fails if the script takes longer than 60 s; without this, exitValue below would throw for
      // a process still running.
      assertTrue(p.waitFor(60, TimeUnit.SECONDS));
      // For example, exit 0 with output "SUCCESS\n" gives "0 SUCCESS".
      return p.exitValue() + " " + inst.output(script).trim();
   }

   /** Starts the runtime and waits until the web applications of the install answer. */
   static void start(Install inst) throws Exception {
      inst.start();
      for (String app : new String[] {"LWIApplication/command", "LWIDeploy/bundleservices"}) {
         URL url = new URL("http://127.0.0.1:" + inst.port + "/" + app);
         // Up to 300 tries 200 ms apart (about 60 s) per application. Any code other than 404 ends
         // the wait, and that code is not checked any further.
         for (int i = 0; i < 300 && ((HttpURLConnection) url.openConnection()).getResponseCode() == 404; i++) {
            Thread.sleep(200);
         }
      }
   }

   static Path testBundle(Install inst) throws Exception {
      // The space in "my bundles" puts a space into the path given to the script.
      Path jar = Files.createDirectories(inst.dir.resolve("my bundles")).resolve("test.bundle_1.0.0.jar");
      // Ends in \n so that the manifest parser reads Bundle-Version, the last line.
      Manifest mf = new Manifest(new java.io.ByteArrayInputStream(("Manifest-Version: 1.0\nBundle-ManifestVersion: 2\n"
            + "Bundle-SymbolicName: test.bundle\nBundle-Name: Test Bundle\nBundle-Version: 1.0.0\n").getBytes()));
      try (OutputStream out = new JarOutputStream(Files.newOutputStream(jar), mf)) {
      }
      return jar;
   }

   @Test
   void deployStatusStopStartUndeploy() throws Exception {
      Install inst = new Install();
      Path jar = testBundle(inst);
      start(inst);
      try {
         String out = run(inst, "lwiplugin", "-deploy", jar.toString());
         // matches needs the whole string, so the output must be just this one line; group 1 is
         // the new bundle id.
         Matcher m = Pattern.compile("0 Bundle id is (\\d+)").matcher(out);
         assertTrue(m.matches(), out);
         String id = m.group(1);
         assertEquals("0 " + id + ":RUNNING:Test Bundle:1.0.0", run(inst, "lwiplugin", "-status", id));
         // -stop replies with the new state, and a stopped bundle shows as RESOLVED.
         assertEquals("0 " + id + ":RESOLVED:Test Bundle:1.0.0", run(inst, "lwiplugin", "-stop", id));
         assertEquals("0 " + id + ":RESOLVED:Test Bundle:1.0.0", run(inst, "lwiplugin", "-status", id));
         assertEquals("0 " + id + ":RUNNING:Test Bundle:1.0.0", run(inst, "lwiplugin", "-start", id));
         out = run(inst, "lwiplugin", "-status");
         // Without an id, -status lists every bundle, one per line. The "\n" before the id makes
         // sure the line starts with this id, not with a longer id that ends in the same digits.
         assertTrue(out.contains("\n" + id + ":RUNNING:Test Bundle:1.0.0") && out.contains(":RUNNING:Deployment Services:"), out);
         assertEquals("0 Bundle " + id + " was undeployed.", run(inst, "lwiplugin", "-undeploy", id));
         // Once the bundle is gone, -status exits 2.
         assertEquals("2 ALR0408E: The plug-in was not found.", run(inst, "lwiplugin", "-status", id));
      }
      finally {
         inst.stop();
      }
   }

   @Test
   void errorsOfTheRunningAndTheStoppedRuntime() throws Exception {
      Install inst = new Install();
      Path jar = testBundle(inst);
      // Checked before start: an unknown argument fails with exit 1 even though no runtime is
      // running.
      assertTrue(run(inst, "lwiplugin", "-bogus").startsWith("1 ALR0402E: Unknown parameter: -bogus\nALR0403E: Usage: lwiplugin"));
      start(inst);
      Path auth = inst.dir.resolve("conf/admin/adminAuth.properties");
      // The lines are saved so the file can be put back after the wrong pattern is written below.
      List<String> pattern = Files.readAllLines(auth);
      try {
         assertEquals("3 ALR0262E: The bundle was not found.", run(inst, "lwiplugin", "-start", "99999"));
         Files.write(auth, "com.ibm.lwi.adminAuthPattern=wrong\n".getBytes());
         assertEquals("3 ALR0273E: Access denied: the administration pattern does not match.", run(inst, "lwiplugin", "-status"));
         // The pattern goes back before lwistop, so that the stop is allowed.
         Files.write(auth, pattern);
         inst.launch("lwistop").waitFor(60, TimeUnit.SECONDS);
         // lwistop only asks the runtime to stop; this waits until the runtime process itself has
         // ended.
         assertTrue(inst.process.waitFor(60, TimeUnit.SECONDS));
         assertEquals("1 ALR0401E: The connection was refused: the runtime is not running.", run(inst, "lwiplugin", "-status"));
         // only -deploy copies while the runtime is down
         assertEquals("1 ALR0401E: The connection was refused: the runtime is not running.", run(inst, "lwiplugin", "-passive", "-undeploy", jar.toString()));
         assertTrue(Files.notExists(inst.base.resolve("eclipse/plugins/test.bundle_1.0.0.jar")));
         assertEquals("0 SUCCESS", run(inst, "lwiplugin", "-passive", "-deploy", jar.toString()));
         assertTrue(Files.exists(inst.base.resolve("eclipse/plugins/test.bundle_1.0.0.jar")));
      }
      finally {
         inst.stop();
      }
   }

   @Test
   void encryptPassword() throws Exception {
      Install inst = new Install();
      assertEquals("0 [xor] c2VjcmV0", run(inst, "encryptpw", "-pw", "secret"));
      // Without -pw, the tool prints its usage and still exits 0.
      assertEquals("0 ALR0409I: Usage: EncryptPwForWebContainer -pw <password>", run(inst, "encryptpw"));
   }
}
