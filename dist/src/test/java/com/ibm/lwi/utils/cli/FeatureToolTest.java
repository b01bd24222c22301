/*
 * Builds small Eclipse update sites on disk and runs the installed lwifeature script against them.
 * One test runs it with the runtime up: deploy, list, deploy again, undeploy, choosing a feature
 * with -feature, and the failure messages. The other runs it with the runtime down and -passive.
 * Results come through PluginUtilsTest.run, which joins the exit code and the trimmed output.
 * Every expected string therefore starts with the exit code, and here that is 0 even when the step
 * fails.
 */
package com.ibm.lwi.utils.cli;

import static com.ibm.lwi.utils.cli.PluginUtilsTest.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.lwi.dist.Install;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.jupiter.api.Test;

/** lwifeature (FeatureUtils -> HTTPS /LWIDeploy/featureservices -> Eclipse update manager), from the install. */
class FeatureToolTest {

   /** An update site folder: site.xml, features/<id>_1.0.0.jar and plugins/<id>.bundle_1.0.0.jar per feature id. */
   static Path site(Install inst, String name, String... ids) throws Exception {
      // The folder sits under the install directory; createDirectories does not fail if it already
      // exists.
      Path dir = Files.createDirectories(inst.dir.resolve(name));
      Files.createDirectories(dir.resolve("features"));
      Files.createDirectories(dir.resolve("plugins"));
      StringBuilder xml = new StringBuilder("<site>");
      for (String id : ids) {
         // The relative url in site.xml must match the feature jar written just below.
         xml.append("<feature url=\"features/" + id + "_1.0.0.jar\" id=\"" + id + "\" version=\"1.0.0\"/>");
         try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(dir.resolve("features/" + id + "_1.0.0.jar")))) {
            out.putNextEntry(new JarEntry("feature.xml"));
            // feature.xml names one plug-in, id.bundle, which matches the plug-in jar written
            // below.
            out.write(("<feature id=\"" + id + "\" version=\"1.0.0\"><license>Test licence</license><plugin id=\"" + id
                  + ".bundle\" version=\"1.0.0\" unpack=\"false\"/></feature>").getBytes());
         }
         // Every manifest line, the last one too, ends in \n; Java's Manifest parser drops a final
         // line without a newline.
         Manifest mf = new Manifest(new ByteArrayInputStream(("Manifest-Version: 1.0\nBundle-ManifestVersion: 2\n"
               + "Bundle-SymbolicName: " + id + ".bundle\nBundle-Version: 1.0.0\n").getBytes()));
         // The empty try body leaves the jar with just the manifest, which the constructor writes;
         // the jar is closed when the try ends.
         try (OutputStream out = new JarOutputStream(Files.newOutputStream(dir.resolve("plugins/" + id + ".bundle_1.0.0.jar")), mf)) {
         }
      }
      // For example, id one.feature gives <site><feature url="features/one.feature_1.0.0.jar"
      // id="one.feature" version="1.0.0"/></site>.
      Files.write(dir.resolve("site.xml"), xml.append("</site>").toString().getBytes());
      return dir;
   }

   @Test
   void deployListUndeploy() throws Exception {
      Install inst = new Install();
      Path one = site(inst, "site1", "one.feature");
      Path two = site(inst, "site2", "a.feature", "b.feature");
      inst.start();
      try {
         assertEquals("0 SUCCESS", run(inst, "lwifeature", "-deploy", one.toString()));
         // Once the runtime has deployed the feature, its plug-in jar is under
         // apps/eclipse/plugins.
         assertTrue(Files.exists(inst.dir.resolve("apps/eclipse/plugins/one.feature.bundle_1.0.0.jar")));
         assertEquals("0 one.feature:1.0.0", run(inst, "lwifeature", "-list"));
         assertEquals("0 ALR0272E: The same or a newer version of the feature is already installed.",
               run(inst, "lwifeature", "-deploy", one.toString()));
         assertEquals("0 SUCCESS", run(inst, "lwifeature", "-undeploy", "one.feature"));
         // An empty list gives "0 ", since run trims the output before adding "0 "; trim makes
         // that "0".
         assertEquals("0", run(inst, "lwifeature", "-list").trim());
         // -feature picks the second of two features
         assertEquals("0 SUCCESS", run(inst, "lwifeature", "-deploy", two.toUri().toString(), "-feature", "b.feature"));
         assertEquals("0 b.feature:1.0.0", run(inst, "lwifeature", "-list"));
         assertEquals("0 Feature c.feature was not found.", run(inst, "lwifeature", "-deploy", two.toString(), "-feature", "c.feature"));
         // nosite was never created, so the site has no features.
         assertEquals("0 The update site holds no features.", run(inst, "lwifeature", "-deploy", inst.dir.resolve("nosite").toString()));
         assertEquals("0 Feature one.feature was not found.", run(inst, "lwifeature", "-undeploy", "one.feature"));
      }
      finally {
         inst.stop();
      }
   }

   @Test
   void passiveWhenDown() throws Exception {
      Install inst = new Install();
      Path one = site(inst, "site1", "one.feature");
      // The runtime was never started; with -passive the jars are copied into base/eclipse.
      assertEquals("0 SUCCESS", run(inst, "lwifeature", "-deploy", one.toString(), "-passive"));
      assertTrue(Files.exists(inst.base.resolve("eclipse/features/one.feature_1.0.0.jar")));
      assertTrue(Files.exists(inst.base.resolve("eclipse/plugins/one.feature.bundle_1.0.0.jar")));
      // -list reads no option after it: the tool says the runtime is down
      assertEquals("0 ALR0401E: The connection was refused: the runtime is not running.", run(inst, "lwifeature", "-list", "-passive"));
   }
}
