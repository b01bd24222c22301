package com.ibm.security.pam;

/**
 * Answers the messages Linux PAM sends during a transaction. The native code hands
 * every message of one PAM conversation call in as a <code>PamConvItem</code>;
 * the implementation stores each answer with <code>PamConvItem.setString1</code>.
 */
public interface PamConversation {

  /**
   * @param items the messages of one PAM conversation call
   * @param userObject the user object given to <code>Pam.start</code>
   * @return 0 on success, or a PAM error code
   * @exception PamException if the conversation fails
   */
  public int conv(PamConvItem[] items, Object userObject) throws PamException;
}
