package com.ibm.lwi.application;

import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IPlatformRunnable;
import org.eclipse.help.internal.base.BaseHelpSystem;

public class LWIApplication implements IPlatformRunnable

{
  // An object to wait on.
  static private Object cmdObj = new Object ();
  // Set by stop() and cleared by run, guarded by cmdObj.
  static private boolean stopRequested = false;
  static private Locale currentLocale = Locale.getDefault();

  // Log handle
  private static Logger JLogger = null;

  /**
   * Runs the application, blocking until stop() is called.
   */
  public Object run (Object arg) {
    if (JLogger == null) {
      initLogger();
    }
    JLogger.entering ("com.ibm.lwi.LWIApplication", "run");
    /**
     * Put the help system into infocenter mode.
     */
    JLogger.log (Level.FINEST, "Attempting BaseHelpSystem.setMode( BaseHelpSystem.MODE_INFOCENTER )");
    BaseHelpSystem.setMode (BaseHelpSystem.MODE_INFOCENTER);
    JLogger.log (Level.FINEST, "BaseHelpSystem mode set to MODE_INFOCENTER");
    
    synchronized (cmdObj) {
      try {
        // A stop() call made before this wait starts is kept in stopRequested, so run returns
        // without waiting. An interrupt also ends the wait.
        while (!stopRequested) {
          cmdObj.wait ();
        }
        stopRequested = false;
      }
      catch (InterruptedException ie) {}
    }
    
    JLogger.exiting ("com.ibm.lwi.LWIApplication", "run");
    return arg;
  }

  /**
   * Wakes the thread waiting in run so that the application can finish.
   */
  public static void stop () {
    // Requires JLogger to be set by run or initLogger first, otherwise this throws a
    // NullPointerException.
    JLogger.entering ("com.ibm.lwi.LWIApplication", "stop");
    synchronized (cmdObj) {
      // Wakes only one waiting thread, so one run call per stop.
      stopRequested = true;
      cmdObj.notify ();
    }
    JLogger.exiting ("com.ibm.lwi.LWIApplication", "stop");
  }

  /**
   * Creates the "com.ibm.lwi" logger.
   */
  public static void initLogger() {
    try {
      JLogger = java.util.logging.Logger.getLogger ("com.ibm.lwi");
    } catch (Exception exc) {
      System.err.println("Logger com.ibm.lwi cannot be created.");
      exc.toString();
    }
  }
}
