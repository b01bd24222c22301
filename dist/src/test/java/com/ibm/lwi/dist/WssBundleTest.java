package com.ibm.lwi.dist;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** WS-Security (016) in the running program: its bundle active, an OSGi UserAdmin registered. */
class WssBundleTest {

   static Install inst;

   @BeforeAll
   static void start() throws Exception {
      inst = new Install();
      inst.config("-console", "true");
      inst.start();
   }

   @AfterAll
   static void stop() throws Exception {
      inst.stop();
   }

   /** Types a command into the OSGi console; returns its output once marker and the next prompt show. */
   static String console(String command, String marker) throws Exception {
      int from = inst.output("lwistart").length();
      OutputStream in = inst.process.getOutputStream();
      in.write((command + "\n").getBytes());
      in.flush();
      for (int i = 0; i < 300; i++) {
         String out = inst.output("lwistart").substring(from);
         int at = out.indexOf(marker);
         if (at >= 0 && out.indexOf("g! ", at) >= 0) return out;
         Thread.sleep(100);
      }
      throw new AssertionError(command + ":\n" + inst.output("lwistart").substring(from));
   }

   @Test
   void wssBundleActiveWithUserAdmin() throws Exception {
      String ss = console("ss com.ibm.pvcws", "com.ibm.pvcws.wss_");
      // the bundles of start level 4 start after the HTTP service answers
      for (int i = 0; i < 60 && !ss.matches("(?s).*ACTIVE\\s+com\\.ibm\\.pvcws\\.wss_.*"); i++) {
         Thread.sleep(500);
         ss = console("ss com.ibm.pvcws", "com.ibm.pvcws.wss_");
      }
      assertTrue(ss.matches("(?s).*ACTIVE\\s+com\\.ibm\\.pvcws\\.wss_.*"), ss);
      assertTrue(ss.matches("(?s).*ACTIVE\\s+com\\.ibm\\.pvcws\\.jaxrpc_.*"), ss);
      String ua = console("services (objectClass=org.osgi.service.useradmin.UserAdmin)", "Registered by bundle:");
      assertTrue(ua.contains("org.apache.felix.useradmin_"), ua);
   }
}
