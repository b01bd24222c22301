package com.ibm.security.pam;

/**
 * One message of a PAM conversation (<code>struct pam_message</code>), created by the
 * native code, and the answer to it (<code>struct pam_response</code>), read back by it.
 */
public class PamConvItem {

  /** The message style, e.g. PamConstants.PAM_PROMPT_ECHO_OFF */
  private int _style;

  /** The message text from PAM */
  private String _message;

  /** The answer to the message */
  private String _string1;

  public PamConvItem(int style, String message) {
    _style = style;
    _message = message;
  }

  public int getStyle() {
    return _style;
  }

  public String getMessage() {
    return _message;
  }

  public String getString1() {
    return _string1;
  }

  public void setString1(String string1) {
    _string1 = string1;
  }
}
