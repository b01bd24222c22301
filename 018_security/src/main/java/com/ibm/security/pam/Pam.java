package com.ibm.security.pam;

import java.io.File;
import java.util.Map;

/**
 * The <code>Pam</code> class allows programmer access to certain functions
 * in the linux pam implementation. Pam uses JNI to wrap native services
 * found in Linux PAM to allow for pluggable user authentication
 * services.
 * 
 * It is expected that this class will be used via the {@link com.ibm.security.jaas2pam.JAAS2PAM}
 * class which adapts it to the JAAS {@link javax.security.auth.spi.LoginModule}
 * interface. Direct use of <code>Pam</code> is possible, but this architecture
 * has been designed to work with JAAS and direct use of this class is not
 * normally recommended.
 * 
 * @see com.ibm.security.jaas2pam.JAAS2PAM
 */
public class Pam {

  /** The <code>System</code> property to indicate a Pam module that should be used for authentication */
  public static final String PAM_MODULE_PROPERTY = "com.ibm.security.jaas2pam.module";

  /** The conversation object used for callbacks to authenticate user identity. */
  protected PamConversation _conversation;

  /** The string returned from the last conversation callback */
  private String _responseString;

  /** An index to the pam data structure instance */
  protected PamDataIndex _index = new PamDataIndex(-1);

  /** Is <code>init</code> method called? */
  protected static boolean _initialized = false;

  /** Is <code>start</code> method called? */
  protected boolean _started = false;

  /** User object passed to <code>pam_xxx</code> functions */
  protected Object _userObject;

  /**
   * Maps to <code>pam_acct_mgmt</code> function.
   * 
   * @param flags
   *          option flags if any
   * 
   * @exception PamException
   *              if an error occurs.
   */
  public void acctMgmt(int flags) throws PamException {
    // Every transaction call requires a successful start() not yet followed by end().
    if (!_started) {
      // The Pam transaction has not been started.
      throw new IllegalStateException();
    }

    int ret = nativeAcctMgmt(_index.getValue(), flags);

    // Negative: failure with no PAM code. Positive: a PAM code; passing this lets PamException
    // look up the text through getStrError.
    if (ret < 0) {
      // nativeAcctMgmt failed and nativeGetStrError couldn't be invoked.
      // Not thrown by nativeAcctMgmt.
      throw new PamException();
    }

    if (ret != 0) {
      // nativeAcctMgmt ran but returned an error code.
      throw new PamException(this, ret);
    }
  }

  /**
   * Maps to <code>pam_authenticate</code> function.
   * 
   * @param flags
   *          option flags if any
   * 
   * @exception PamException
   *              if an error occurs.
   */
  public void authenticate(int flags) throws PamException {
    if (!_started) {
      // The Pam transaction has not been started.
      throw new IllegalStateException();
    }

    // Same result convention as acctMgmt: 0 success, negative no code, positive PAM code.
    int ret = nativeAuthenticate(_index.getValue(), flags);

    if (ret < 0) {
      // nativeAuthenticate failed and nativeGetStrError couldn't be invoked.
      // Not thrown by nativeAuthenticate.
      throw new PamException();
    }

    if (ret != 0) {
      // nativeAuthenticate ran but returned an error code.
      throw new PamException(this, ret);
    }

  }

  /**
   * Maps to <code>pam_chauthtok</code> function.
   * 
   * @param flags
   *          option flags if any
   * 
   * @exception PamException
   *              if an error occurs.
   */
  public void chAuthTok(int flags) throws PamException {
    if (!_started) {
      // The Pam transaction has not been started.
      throw new IllegalStateException();
    }

    // Same result convention as acctMgmt: 0 success, negative no code, positive PAM code.
    int ret = nativeChAuthTok(_index.getValue(), flags);

    if (ret < 0) {
      // nativeChAuthTok failed and nativeGetStrError couldn't be invoked.
      // - not thrown by nativeChAuthTok.
      throw new PamException();
    }

    if (ret != 0) {
      // nativeChAuthTok ran but returned an error code.
      throw new PamException(this, ret);
    }
  }

  /**
   * Maps to <code>pam_close_session</code> function.
   * 
   * @param flags
   *          option flags if any
   * 
   * @exception PamException
   *              if an error occurs
   */
  public void closeSession(int flags) throws PamException {
    if (!_started) {
      // The Pam transaction has not been started.
      throw new IllegalStateException();
    }

    // Same result convention as acctMgmt: 0 success, negative no code, positive PAM code.
    int ret = nativeCloseSession(_index.getValue(), flags);

    if (ret < 0) {
      // nativeCloseSession failed and nativeGetStrError couldn't be invoked.
      // Not thrown by nativeCloseSession.
      throw new PamException();
    }

    if (ret != 0) {
      // nativeCloseSession ran but returned an error code.
      throw new PamException(this, ret);
    }
  }

  /**
   * The method called for callback to Java. This is an intermediate method
   * which calls the specified <code>PamConversation</code> method with the
   * parameters passed in.
   * 
   * @param items
   *          PamConvItem[] passed in from the native code.
   * 
   * @return int the return value to be returned to the native code.
   */
  public int conversationMethod(PamConvItem[] items) {
    int ret;

    PamDebug.debug("Entering the Java conversation method.");
    try {
      // After end() clears _conversation, a callback here throws NullPointerException.
      ret = _conversation.conv(items, _userObject);
      // Needs at least one item after conv returns; only PamException is caught, so any other
      // exception reaches the native caller.
      _responseString = items[0].getString1();
    } catch (PamException e) {
      // Use the exception's PAM error number if it is positive,
      // otherwise report a conversation error.
      int errNum = e.getErrNum();
      // A zero or negative number would look like success or be invalid, so it becomes
      // PAM_CONV_ERR and a failed conversation never reports success.
      ret = (errNum > 0) ? errNum : PamConstants.PAM_CONV_ERR;
    }

    PamDebug.debug("Leaving the Java conversation method. Returning: " + ret + ".");
    return ret;
  }

  /**
   * Ends the Pam transaction to free resources.
   * 
   * @param exception
   *          the exception from the last pam call, or null
   * 
   * @exception PamException
   *              if an error occurs
   */
  public void end(PamException exception) throws PamException {
    if (!_started) {
      // The Pam transaction has not been started.
      throw new IllegalStateException();
    }

    int errNum = 0;
    // Only a positive PAM code is forwarded; a null exception or a non-positive code passes 0.
    if (exception != null && exception.getErrNum() > 0) {
      errNum = exception.getErrNum();
    }

    PamDebug.debug("Calling nativeEnd with errNum=" + errNum);
    int ret = nativeEnd(_index.getValue(), errNum);
    // The error is held back until the fields below are reset, so a failing nativeEnd still leaves
    // this object ready for another start().
    PamException pe = null;
    // Unlike the other calls, a negative result is also wrapped with this instance, and no
    // separate no-text exception is thrown.
    if (ret != 0) {
      pe = new PamException(this, ret);
    }

    // Cleanup internal data to support reuse of this Pam object instance.
    _index.setValue(-1);
    _conversation = null;
    _userObject = null;
    _started = false;

    if (pe != null) {
      throw pe;
    }
  }

  /**
   * Returns the error text for the specified pam error code.
   * 
   * @param errNum
   *          an int pam global error code from PamConstants
   * 
   * @return a string containing the error text from <code>pam_strerror</code>
   */
  public String getStrError(int errNum) {
    // Uses the current index; after end() or before start() that is -1.
    return nativeGetStrError(_index.getValue(), errNum);
  }

  /**
   * Loads the pam library named by the <code>libName</code> option and
   * initializes Linux PAM. This method should be called before any other
   * call to the Pam API, such as <code>pam_start</code>, <code>pam_auth</code>,
   * <code>pam_close</code>, etc.
   * 
   * @param debug
   *          whether to enable debugging statements in this class.
   * @param options
   *          the options from the jaas configuration
   */
  public static void init(int debug, Map options) {
    // Process-wide: once set, later calls ignore their debug level and options.
    if (!_initialized) {
      try {
        String pamModule = (String) options.get("libName");
        File pamModuleFile = new File(pamModule);
        // A relative libName is resolved against the working directory, e.g. "lib/x.so" becomes
        // user.dir + "/lib/x.so".
        if (!pamModuleFile.isAbsolute()) {
          pamModule = System.getProperty("user.dir") + "/" + pamModule;
        }
        // Any load failure, including a missing libName (new File(null) throws
        // NullPointerException), is only printed; initialization continues.
        System.load(pamModule);
      } catch (Throwable t) {
        System.err.println("Could not load the pam module as specified by the libName in the jaas configuration file");
        t.printStackTrace();
      }

      // Set before nativeInitPam so debug output covers native initialization.
      PamDebug.setDebug(debug);

      // If the library did not load, this throws UnsatisfiedLinkError before _initialized is set,
      // so a later init() tries the load again.
      nativeInitPam();
      PamDebug.debug("Pam initialized.");
      _initialized = true;
    }
  }

  /**
   * Maps to the <code>pam_open_session</code> function.
   * 
   * @param flags
   *          option flags if any
   * 
   * @exception PamException
   *              if an error occurs.
   */
  public void openSession(int flags) throws PamException {
    if (!_started) {
      // The Pam transaction has not been started.
      throw new IllegalStateException();
    }

    // Same result convention as acctMgmt: 0 success, negative no code, positive PAM code.
    int ret = nativeOpenSession(_index.getValue(), flags);

    if (ret < 0) {
      // nativeOpenSession failed and nativeGetStrError couldn't be invoked.
      // Not thrown by nativeOpenSession.
      throw new PamException();
    }

    if (ret != 0) {
      // nativeOpenSession ran but returned an error code.
      throw new PamException(this, ret);
    }

  }

  /**
   * Starts the Pam transaction. As arguments, the method takes the service
   * name, username, and a <code>PamConversation</code> for callbacks from Pam.
   * 
   * @param serviceName
   *          a <code>String</code> containing the service name
   * @param userName
   *          a <code>String</code> containing the username
   * @param conversation
   *          a <code>PamConversation</code> object
   * @param userObject
   *          user object
   * 
   * @exception PamException
   *              if an error occurs
   */
  public void start(String serviceName, String userName, PamConversation conversation, Object userObject)
      throws PamException {

    // userObject may be null; it is only passed through to the conversation.
    if (serviceName == null || userName == null || conversation == null) {
      // Invalid argument
      throw new IllegalArgumentException();
    }

    // Stored before the native call and left in place if start fails.
    _conversation = conversation;
    _userObject = userObject;

    // Call the native start routine to initialize the Pam communication.
    int ret = nativeStart(serviceName, userName, _index);

    // Only a zero result marks the transaction started; after a failure every other method except
    // getStrError throws IllegalStateException, including end().
    if (ret == 0) {
      PamDebug.debug("Pam instance #" + _index.getValue() + " started.");
      _started = true;
      return;
    }

    // A negative result means no PAM code is available, so the exception carries no error text.
    if (ret < 0) {
      // nativeStart failed and nativeGetStrError couldn't be invoked.
      // Not thrown by nativeStart.
      throw new PamException();
    }

    // nativeStart ran but indicated an error.
    throw new PamException(this, ret);
  }

  /* Native methods */

  /**
   * Native method to map to pam_acct_mgmt.
   * 
   * @param flags
   *          option flags if any
   * 
   * @return int a drv-specific return value to be mapped to the global pam
   *         return values or -1 if it is unclear which error occurred
   *         as a result of a failure in the drv library call.
   * 
   */
  public native int nativeAcctMgmt(int index, int flags);

  /**
   * Native method to map to pam_authenticate.
   * 
   * @param flags
   *          option flags if any
   * 
   * @return int a drv-specific return value to be mapped to the global pam
   *         error codes or -1 if it is unclear which error occurred as a result
   *         of a failure in the drv library call.
   * 
   */
  public native int nativeAuthenticate(int index, int flags);

  /**
   * Native method to map to pam_chauthtok.
   * 
   * @param flags
   *          option flags if any
   * 
   * @return int a drv-specific return value to be mapped to the global pam
   *         return values or -1 if it is unclear which error occurred
   *         as a result of a failure in the drv library call.
   * 
   */
  public native int nativeChAuthTok(int index, int flags);

  /**
   * Native method to map to pam_close_session.
   * 
   * @param flags
   *          option flags if any
   * 
   * @return int a drv-specific return value to be mapped to the global pam
   *         return values or -1 if it is unclear which error occurred
   *         as a result of a failure in the drv library call.
   * 
   */
  public native int nativeCloseSession(int index, int flags);

  /**
   * Native method to end Pam communication. This deallocates all necessary
   * resources.
   * 
   * @param errNum
   *          the error number returned from the last pam call.
   * 
   * @return int a drv-specific return value to be mapped to the global pam
   *         return values or -1 if it is unclear which error occurred
   *         as a result of a failure in the drv library call.
   * 
   */
  public native int nativeEnd(int index, int errNum);

  /*
   * Native method for returning a string describing an error in the pam
   * configuration.
   * 
   * @param index the index of the pam data structure instance
   * 
   * @param errNum the error code returned from the last pam api function
   * 
   * @return String the error message represented by the error number
   */
  public native String nativeGetStrError(int index, int errNum);

  /**
   * Native method to start Pam communication. This allocates all necessary
   * resources and then calls pam_start.
   * 
   * @param serviceName
   *          the name of the service
   * @param userName
   *          the name of the logging in user
   * @param pmh
   *          the index of the pam data structure instance
   * 
   * @return int a drv-specific return value to be mapped to the global pam
   *         return codes or -1 if it is unclear which error occurred as a
   *         result of a failure in the drv library call.
   * 
   */
  public native int nativeStart(String serviceName, String userName, PamDataIndex pmh);

  /**
   * Native method for initializing the driver if needed.
   */
  public static native void nativeInitPam();

  /**
   * Native method to map to pam_open_session.
   * 
   * @param flags
   *          option flags if any
   * 
   * @return int a drv-specific return value to be mapped to the global pam
   *         return values or -1 if it is unclear which error occurred
   *         as a result of a failure in the drv library call.
   * 
   */
  public native int nativeOpenSession(int index, int flags);

  // Returns the string from the last conversation callback.
  public String getString1() {
    // Null until the first conversation callback; end() does not clear it, so it outlasts the
    // transaction.
    return _responseString;
  }
}
