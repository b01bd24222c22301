/*
 * Binds the version-dependent WSSConstants fields to the second namespace pair, index 1, of the
 * superclass arrays. Every name is built as a static final when the class loads. A single private
 * instance then copies those names into the inherited public fields, and getInstance hands out
 * that one object, so all callers share the same QName objects. Value types and fault codes are
 * qualified by the security namespace, and the subject key identifier list reuses the X509v3 name.
 */
package com.ibm.pvcws.wss.internal;

import javax.xml.namespace.QName;

/**
 * WS-Security version 2003/06 defined constants.
 * 
 */
public class WSSConstants_200306 extends WSSConstants
{
  /**
   * Index 1 of the superclass URI arrays gives the namespaces this class binds to.
   */
  private static final String UWSS = URIS_WS_SECURITY[1];
  /**
   * The utility URI must come from the same index as UWSS, because the Created, Expires, Received,
   * Timestamp and Id names below are built from it.
   */
  private static final String UWSU = URIS_WS_UTILITY[1];
  
  private static final QName QBST = new QName(UWSS, "BinarySecurityToken");
  private static final QName QKID = new QName(UWSS, "KeyIdentifier");
  private static final QName QN = new QName(UWSS, "Nonce");
  private static final QName QPWD = new QName(UWSS, "Password");
  private static final QName QWR = new QName(UWSS, "Reference");
  private static final QName QSEC = new QName(UWSS, "Security");
  private static final QName QSTR = new QName(UWSS, "SecurityTokenReference");
  private static final QName QUN = new QName(UWSS, "Username");
  private static final QName QUNT = new QName(UWSS, "UsernameToken");

  private static final QName QC = new QName(UWSU, "Created");
  private static final QName QE = new QName(UWSU, "Expires");
  private static final QName QR = new QName(UWSU, "Received");
  private static final QName QTS = new QName(UWSU, "Timestamp");
  private static final QName QUID = new QName(UWSU, "Id");

  /**
   * Each row pairs a namespace with "*" and ATTR_ID.
   */
  private static final Object[][] IDS = new Object[][]{
    {UWSS, "*", ATTR_ID}, 
    {"http://www.w3.org/2000/09/xmldsig#", "*", ATTR_ID}, 
    {"http://www.w3.org/2001/04/xmlenc#", "*", ATTR_ID}, 
    {"http://www.w3.org/1999/xhtml", "*", ATTR_ID}
  };
  /**
   * This array has one entry, the utility Id attribute, which the constructor also stores in
   * ATTR_WSUID.
   */
  private static final QName[] GIDS = new QName[]{
    QUID
  };

  /**
   * This is the same XML Schema dateTime name as in the index-0 class, because it does not depend
   * on the security namespace.
   */
  private static final QName VDT = new QName("http://www.w3.org/2001/XMLSchema", "dateTime");

  /**
   * Unlike the index-0 class, these value types are local names in the security namespace, not
   * full URIs with an empty namespace.
   */
  private static final QName VB64 = new QName(UWSS, "Base64Binary");
  private static final QName VHEX = new QName(UWSS, "HexBinary");
  private static final QName VPD = new QName(UWSS, "PasswordDigest");
  private static final QName VPT = new QName(UWSS, "PasswordText");
  private static final QName VX509 = new QName(UWSS, "X509v3");

  private static final QName EUST = new QName(UWSS, "UnsupportedSecurityToken");
  private static final QName EUA = new QName(UWSS, "UnsupportedAlgorithm");
  private static final QName EIS = new QName(UWSS, "InvalidSecurity");
  private static final QName EIST = new QName(UWSS, "InvalidSecurityToken");
  private static final QName EFA = new QName(UWSS, "FailedAuthentication");
  private static final QName EFC = new QName(UWSS, "FailedCheck");
  private static final QName ESTU = new QName(UWSS, "SecurityTokenUnavailable");
  private static final QName EME = new QName(UWSS, "MessageExpired");

  /**
   * Declared after the static QNames on purpose. Static fields initialize in textual order, and
   * the constructor would see nulls if this line came first.
   */
  private static final WSSConstants _instance = new WSSConstants_200306();

  /**
   * A constructor.
   * 
   */
  private WSSConstants_200306()
  {
    // The superclass constructor runs first, and every version-dependent field stays null until
    // the assignments below.
    super();

    URI_WSSECURITY = UWSS;
    URI_WSUTILITY = UWSU;

    QNAME_BST = QBST;
    QNAME_KEY_IDENTIFIER = QKID;
    QNAME_NONCE = QN;
    QNAME_PASSWORD = QPWD;
    QNAME_WSS_REFERENCE = QWR;
    QNAME_SECURITY = QSEC;
    QNAME_SEC_TOKEN_REF = QSTR;
    QNAME_USERNAME = QUN;
    QNAME_UNT = QUNT;

    QNAME_CREATED = QC;
    QNAME_EXPIRES = QE;
    QNAME_RECEIVED = QR;
    QNAME_TIMESTAMP = QTS;

    // The index variable counts only the slots filled so far. With the 3 URIs in the superclass
    // array, i runs from 0 to 2, the URI at 1 is skipped, and the names for 0 and 2 go into slots
    // 0 and 1.
    int size = URIS_WS_SECURITY.length;
    int index = 0; 

    // The size-1 length holds only if URI_WSSECURITY occurs exactly once in URIS_WS_SECURITY. For
    // example, 4 URIs give 3 other Security names.
    QNAME_OTHER_SECURITIES = new QName[size - 1];

    for (int i = 0; i < size; i++)
    {
      String uri = URIS_WS_SECURITY[i];

      if (!URI_WSSECURITY.equals(uri))
      {
        // The loop keeps the superclass array order, so the other namespaces come out in the same
        // order they have there.
        QNAME_OTHER_SECURITIES[index++] = new QName(uri, "Security");
      }
    }

    // These arrays are shared, not copied, so every holder of the instance sees the same array
    // objects.
    ATTR_WSUID = QUID;
    ATTR_IDS = IDS;
    ATTR_GIDS = GIDS;

    VALUE_DATETIME = VDT;
    VALUE_BASE64BINARY = VB64;
    VALUE_HEXBINARY = VHEX;
    VALUE_PWDDIGEST = VPD;
    VALUE_PWDTEXT = VPT;
    VALUE_X509V3 = VX509;
    // Set to the X509v3 value type alone.
    VALUE_X509SKI = new QName[]{VX509};
    // VALUE_UNT reuses the UsernameToken element name, so the value type and the element name are
    // the same QName object.
    VALUE_UNT = QUNT;

    ERROR_UNSUPPORTED_SECURITY_TOKEN = EUST; 
    ERROR_UNSUPPORTED_ALGORITHM = EUA; 
    ERROR_INVALID_SECURITY = EIS; 
    ERROR_INVALID_SECURITY_TOKEN = EIST; 
    ERROR_FAILED_AUTHENTICATION = EFA; 
    ERROR_FAILED_CHECK = EFC; 
    ERROR_SECURITY_TOKEN_UNAVAILABLE = ESTU; 
    ERROR_MESSAGE_EXPIRED = EME; 
  }

  /**
   * Returns the object built during class initialization. The first call triggers that
   * initialization if it has not yet run, and every call returns the same instance.
   */
  public static WSSConstants getInstance()
  {
    return _instance;
  }
}
