package com.ibm.pvcws.wss.internal;

import com.ibm.pvcws.jaxrpc.rpc.SOAPException;

import javax.xml.namespace.QName;

/**
 * The exception thrown by the WS-Security components. It keeps the fault code (one of the
 * WSSConstants.ERROR_* QNames) and the exception that caused it.
 */
public class WSSException extends SOAPException
{
  private QName _faultCode;
  private Throwable _cause;

  public WSSException()
  {
    super();
  }

  public WSSException(String msg)
  {
    super(msg);
  }

  public WSSException(String msg, Exception cause)
  {
    super(msg);
    _cause = cause;
  }

  public WSSException(QName faultCode, String msg)
  {
    super(msg);
    _faultCode = faultCode;
  }

  public WSSException(QName faultCode, String msg, Exception cause)
  {
    super(msg);
    _faultCode = faultCode;
    _cause = cause;
  }

  /**
   * Returns the exception that caused this one, or null.
   */
  public Throwable getCauseException()
  {
    return _cause;
  }

  public String toString()
  {
    StringBuffer buffer = new StringBuffer(super.toString());

    if (_faultCode != null)
    {
      buffer.append(" [").append(_faultCode).append("]");
    }
    return buffer.toString();
  }
}
