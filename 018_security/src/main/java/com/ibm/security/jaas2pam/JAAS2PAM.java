/*
 * JAAS login module that checks a user name and password through Linux PAM. login collects the
 * credentials from the callback handler, opens a PAM transaction, answers PAM's prompts through
 * conv, and runs authentication and account checks. commit adds a UnixPrincipal only after a
 * successful login. abort and logout remove that principal again.
 */
package com.ibm.security.jaas2pam;

import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

import com.sun.security.auth.UnixPrincipal;

import com.ibm.security.pam.Pam;
import com.ibm.security.pam.PamConstants;
import com.ibm.security.pam.PamConversation;
import com.ibm.security.pam.PamConvItem;
import com.ibm.security.pam.PamDebug;
import com.ibm.security.pam.PamException;

/**
 * JAAS login module that checks the user name and password from the CallbackHandler
 * with Linux PAM through {@link Pam}. Options of the JAAS configuration entry:
 * <code>service</code> (the PAM service name; the system property
 * <code>Pam.PAM_MODULE_PROPERTY</code> overrides it), <code>libName</code> (the native
 * library, read by <code>Pam.init</code>) and <code>debug</code> ("true" prints debug output).
 */
public class JAAS2PAM implements LoginModule, PamConversation {

  private Subject _subject;
  private CallbackHandler _callbackHandler;
  private Map _options;
  private int _debug = 0;
  private String _userName;
  private UnixPrincipal _principal;
  private boolean _succeeded = false;

  public void initialize(Subject subject, CallbackHandler callbackHandler, Map sharedState, Map options) {
    _subject = subject;
    _callbackHandler = callbackHandler;
    _options = options;
    // Only "true", in any case, turns on debug level 1; a missing option gives 0.
    _debug = "true".equalsIgnoreCase((String) options.get("debug")) ? 1 : 0;
  }

  public boolean login() throws LoginException {
    NameCallback nameCb = new NameCallback("user name: ");
    PasswordCallback passwordCb = new PasswordCallback("password: ", false);
    try {
      _callbackHandler.handle(new Callback[] { nameCb, passwordCb });
    } catch (Exception e) {
      throw new LoginException(e.toString());
    }
    _userName = nameCb.getName();
    char[] password = passwordCb.getPassword();
    // Clearing the callback's copy leaves the local array to carry the password into PAM.
    passwordCb.clearPassword();

    Pam.init(_debug, _options);
    // A system property wins over the configured service option.
    String service = System.getProperty(Pam.PAM_MODULE_PROPERTY, (String) _options.get("service"));
    PamDebug.debug("JAAS2PAM login of " + _userName + " with PAM service " + service);

    Pam pam = new Pam();
    PamException failure = null;
    try {
      // A null password becomes an empty array. The password is the user object that conv later
      // hands to hidden prompts.
      pam.start(service, _userName, this, password == null ? new char[0] : password);
    } catch (PamException e) {
      throw new FailedLoginException(e.getMessage());
    }
    try {
      // Authentication runs first, then the account check; the first failure skips what follows.
      pam.authenticate(0);
      pam.acctMgmt(0);
    } catch (PamException e) {
      failure = e;
    }
    try {
      // end always runs, given any failure, so the transaction is closed. Errors from end are only
      // logged so they cannot hide the login result.
      pam.end(failure);
    } catch (PamException e) {
      PamDebug.debug("pam end: " + e.getMessage());
    }
    if (failure != null) {
      throw new FailedLoginException(failure.getMessage());
    }
    _succeeded = true;
    return true;
  }

  /**
   * Answers PAM's prompts: the user name for an echoed prompt, the password
   * (the user object) for a hidden one.
   */
  public int conv(PamConvItem[] items, Object userObject) throws PamException {
    for (int i = 0; i < items.length; i++) {
      PamDebug.debug("PAM message " + items[i].getStyle() + ": " + items[i].getMessage());
      if (items[i].getStyle() == PamConstants.PAM_PROMPT_ECHO_OFF) {
        // The user object is the password array given to start, so every hidden prompt receives
        // the password. Styles other than the two prompts get no answer.
        items[i].setString1(new String((char[]) userObject));
      } else if (items[i].getStyle() == PamConstants.PAM_PROMPT_ECHO_ON) {
        items[i].setString1(_userName);
      }
    }
    return 0;
  }

  public boolean commit() throws LoginException {
    // Without a successful login, commit adds nothing and returns false.
    if (!_succeeded) {
      return false;
    }
    _principal = new UnixPrincipal(_userName);
    _subject.getPrincipals().add(_principal);
    return true;
  }

  public boolean abort() throws LoginException {
    // Clears the success flag, so a later commit does nothing, and removes any principal already
    // added.
    _succeeded = false;
    return logout();
  }

  public boolean logout() throws LoginException {
    if (_principal != null) {
      _subject.getPrincipals().remove(_principal);
      _principal = null;
    }
    return true;
  }
}
