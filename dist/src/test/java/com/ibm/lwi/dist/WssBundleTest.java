/*
 * Starts one installed runtime with its OSGi console on, shared by the whole class, then checks
 * through console commands that the WS-Security and JAX-RPC bundles are ACTIVE and that the Felix
 * UserAdmin bundle registered the UserAdmin service.
 */
package com.ibm.lwi.dist;

import static org.junit.jupiter.api.Assertions.assertTrue;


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

   @Test
   void wssBundleActiveWithUserAdmin() throws Exception {
      String ss = inst.console("ss com.ibm.pvcws", "com.ibm.pvcws.wss_");
      // the bundles of start level 4 start after the HTTP service answers
      for (int i = 0; i < 60 && !ss.matches("(?s).*ACTIVE\\s+com\\.ibm\\.pvcws\\.wss_.*"); i++) {
         // The loop asks again up to 60 times, 500 ms apart (about 30 s); the assertion below
         // decides whatever the loop ended with.
         Thread.sleep(500);
         ss = inst.console("ss com.ibm.pvcws", "com.ibm.pvcws.wss_");
      }
      // (?s) lets .* cross line breaks, so the pattern finds the ACTIVE bundle line anywhere in
      // the multi-line ss listing.
      assertTrue(ss.matches("(?s).*ACTIVE\\s+com\\.ibm\\.pvcws\\.wss_.*"), ss);
      assertTrue(ss.matches("(?s).*ACTIVE\\s+com\\.ibm\\.pvcws\\.jaxrpc_.*"), ss);
      String ua = inst.console("services (objectClass=org.osgi.service.useradmin.UserAdmin)", "Registered by bundle:");
      assertTrue(ua.contains("org.apache.felix.useradmin_"), ua);
   }
}
