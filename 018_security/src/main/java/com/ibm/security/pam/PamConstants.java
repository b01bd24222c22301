package com.ibm.security.pam;

/**
 * Linux-PAM values (security/_pam_types.h) used by the Java side.
 */
public class PamConstants {

  /** Conversation error */
  public static final int PAM_CONV_ERR = 19;

  /** Message style: ask for an answer that is not echoed, e.g. a password */
  public static final int PAM_PROMPT_ECHO_OFF = 1;

  /** Message style: ask for an answer that is echoed, e.g. a user name */
  public static final int PAM_PROMPT_ECHO_ON = 2;
}
