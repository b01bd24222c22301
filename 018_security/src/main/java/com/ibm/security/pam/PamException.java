package com.ibm.security.pam;

/**
 * Reports a failed Pam call. The error number is the PAM return code, or -1 when
 * no code is known; the message is the text <code>pam_strerror</code> gives for it.
 */
public class PamException extends Exception {

  private int _errNum = -1;

  public PamException() {
    super();
  }

  public PamException(Pam pam, int errNum) {
    super(pam.getStrError(errNum));
    _errNum = errNum;
  }

  public int getErrNum() {
    return _errNum;
  }
}
