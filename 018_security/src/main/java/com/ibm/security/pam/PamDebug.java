package com.ibm.security.pam;

/**
 * Debug output of the Pam classes, printed when the debug level is above 0.
 */
public class PamDebug {

  private static int _debug = 0;

  public static void setDebug(int debug) {
    _debug = debug;
  }

  public static void debug(String message) {
    if (_debug > 0) {
      System.out.println("[Pam] " + message);
    }
  }
}
