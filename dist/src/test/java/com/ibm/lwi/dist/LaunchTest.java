/*
 * Runs lwistart as a user would on fresh installs. The first test seeds profile settings, stale
 * and external link files, and boot class path and Java option overrides before the start. It then
 * checks the link files, the regenerated admin pattern, LWIApplication.run on a thread stack, and
 * that the overrides are in effect. The second test checks the exit codes for an unexpected
 * argument and for a missing configuration file.
 */
package com.ibm.lwi.dist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** lwistart as a user runs it: LaunchLWI -> links, admin pattern -> Equinox -> LWIApplication.run. */
class LaunchTest {

   /**
    * Returns the admin pattern so the test can compare its value before and after the start.
    */
   static String pattern(Install inst) throws Exception {
      Properties p = new Properties();
      try (InputStream in = Files.newInputStream(inst.dir.resolve("conf/admin/adminAuth.properties"))) {
         p.load(in);
      }
      return p.getProperty("com.ibm.lwi.adminAuthPattern");
   }

   /**
    * Uses jcmd of the running JDK; stderr is merged so a failure shows in the returned text.
    */
   static String threadDump(long pid) throws Exception {
      Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/jcmd", String.valueOf(pid), "Thread.print")
            .redirectErrorStream(true).start();
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      p.getInputStream().transferTo(out);
      p.waitFor();
      return out.toString();
   }

   @Test
   void startLinksProfileWritesPatternAndRunsApplication() throws Exception {
      Install inst = new Install();
      inst.config("-console", "true");
      // A profile with slashes names its link file without them: extra/nested/deep becomes
      // extranesteddeep.link.
      inst.config("com.ibm.lwi.defaultProfile", "base,server,extra/nested/deep");
      Path links = inst.base.resolve("eclipse/links");
      // old.link should be removed at start, while the EXTERNAL. file should be left in place.
      Files.write(links.resolve("old.link"), "path=/nowhere\n".getBytes());
      Files.write(links.resolve("EXTERNAL.mine.link"), "path=/elsewhere\n".getBytes());
      String before = pattern(inst);
      // lwistart's boot class path: a jar in lib/ (as CopyConfigFile -jar puts it), a folder in a .path file
      // (as LwiClasspath -add writes it); its Java options: a .javaopt file
      Path jar = Paths.get(Test.class.getProtectionDomain().getCodeSource().getLocation().toURI());
      // The jar holding JUnit's Test class goes into lib, so its classes can be found through the
      // boot class path.
      Files.copy(jar, inst.dir.resolve("lib/" + jar.getFileName()));
      Files.write(inst.dir.resolve("conf/overrides/lwibootcp.path"),
            ("# comment\n\n" + Paths.get("target/test-classes").toAbsolutePath() + "\n").getBytes());
      // The line starting with # must be ignored and the indented one applied, which getprop
      // checks below.
      Files.write(inst.dir.resolve("conf/overrides/test.javaopt"), "#-Dlaunch.test=no\n  -Dlaunch.test=yes\n".getBytes());
      inst.start();
      try {
         for (String l : new String[] {"base", "server", "apps", "exploiter", "shared", "rcp"}) {
            assertTrue(Files.exists(links.resolve(l + ".link")), l);
         }
         assertTrue(new String(Files.readAllBytes(links.resolve("server.link")))
               .contains("path=" + inst.dir.toRealPath().resolve("runtime/server")));
         assertTrue(new String(Files.readAllBytes(links.resolve("extranesteddeep.link")))
               .contains("path=" + inst.dir.toRealPath().resolve("runtime/extra/nested/deep")));
         assertFalse(Files.exists(links.resolve("old.link")));
         assertTrue(Files.exists(links.resolve("EXTERNAL.mine.link")));
         String after = pattern(inst);
         assertNotEquals(before, after);
         // The new pattern must differ from the old one and be 256 characters long.
         assertEquals(256, after.length());

         String dump = "";
         // Tries up to 100 times at 200 ms, about 20 s, for the application thread to show up.
         for (int i = 0; i < 100 && !dump.contains("com.ibm.lwi.application.LWIApplication.run"); i++) {
            Thread.sleep(200);
            dump = threadDump(inst.process.pid());
         }
         assertTrue(dump.contains("com.ibm.lwi.application.LWIApplication.run"), dump);

         for (String c : new String[] {Test.class.getName(), LaunchTest.class.getName()}) {
            // Loading both classes through bundle 1 shows that the lib jar and the folder from the
            // .path file both reach the boot class path.
            String out = inst.console("(bundle 1) loadClass " + c, c);
            assertTrue(out.matches("(?s).*Name\\s+" + c + "\\s.*"), out);
         }
         assertTrue(inst.console("getprop launch.test", "launch.test").contains("launch.test=yes"));

         String out = inst.console("ss", "com.ibm.lwi.application_");
         assertTrue(out.matches("(?s).*ACTIVE\\s+com\\.ibm\\.lwi\\.application_.*"), out);
         assertTrue(inst.process.isAlive());
      }
      finally {
         // In finally, so the runtime is stopped even when an assertion fails.
         inst.stop();
      }
   }

   @Test
   void argumentPrintsUsageAndMissingConfigExits17() throws Exception {
      Install inst = new Install();
      Process p = inst.launch("lwistart", "anything");
      assertTrue(p.waitFor(60, TimeUnit.SECONDS));
      // An unexpected argument prints the usage and exits with 1.
      assertEquals(1, p.exitValue());
      assertTrue(inst.output("lwistart").startsWith("Usage: lwistart"), inst.output("lwistart"));

      Files.delete(inst.dir.resolve("conf/config.properties"));
      p = inst.launch("lwistart");
      assertTrue(p.waitFor(60, TimeUnit.SECONDS));
      // Without conf/config.properties lwistart exits with 17.
      assertEquals(17, p.exitValue());
      assertTrue(inst.output("lwistart").contains("conf/config.properties was not found"));
   }
}
