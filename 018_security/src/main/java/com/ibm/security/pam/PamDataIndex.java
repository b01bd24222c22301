package com.ibm.security.pam;

/**
 * The index of a pam data structure instance held by the native code; -1 when none.
 * <code>nativeStart</code> sets it through <code>setValue</code>.
 */
public class PamDataIndex {

  private int _value;

  public PamDataIndex(int value) {
    _value = value;
  }

  public int getValue() {
    return _value;
  }

  public void setValue(int value) {
    _value = value;
  }
}
