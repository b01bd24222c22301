/*
 * Holds the XML names used to read and write WS-Security headers. Names that are the same in every
 * supported namespace version are static and built once when the class loads. Names that change
 * with the version are public instance fields: this class leaves them null, and a subclass
 * constructor assigns them. Callers get one subclass singleton through its getInstance and read
 * every name from that object, so code written against this type works with any version. Each
 * subclass picks its namespaces by position in the two URI arrays, so reordering those arrays
 * changes which version a subclass binds to.
 */
package com.ibm.pvcws.wss.internal;

import javax.xml.namespace.QName;

/**
 * WS-Security constants. The static fields do not depend on the version of the specification; the
 * instance fields are filled by each dated subclass (WSSConstants_200401, _200306, _200207).
 * 
 */
public abstract class WSSConstants
{
  /**
   * The WS-Security namespaces, newest first: OASIS 2004/01, 2003/06, 2002/07.
   */
  public static final String[] URIS_WS_SECURITY = new String[]{
    "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd", 
    "http://schemas.xmlsoap.org/ws/2003/06/secext", 
    "http://schemas.xmlsoap.org/ws/2002/07/secext"
  };

  /**
   * The WS-Utility namespaces, in the same order as URIS_WS_SECURITY.
   */
  public static final String[] URIS_WS_UTILITY = new String[]{
    "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd", 
    "http://schemas.xmlsoap.org/ws/2003/06/utility", 
    "http://schemas.xmlsoap.org/ws/2002/07/utility"
  };

  /**
   * These two are private, so the subclasses repeat the same strings literally in their Id tables,
   * and changing one here does not change it there.
   */
  private static final String NS_DS = "http://www.w3.org/2000/09/xmldsig#";
  private static final String NS_ENC = "http://www.w3.org/2001/04/xmlenc#";

  // unqualified attributes
  public static final QName ATTR_ID = new QName("", "Id");
  /**
   * An empty namespace URI makes each of these QNames stand for an attribute with no prefix, and
   * QName equality compares both the namespace and the local part.
   */
  public static final QName ATTR_ALGORITHM = new QName("", "Algorithm");
  public static final QName ATTR_ENCODING_TYPE = new QName("", "EncodingType");
  public static final QName ATTR_PREFIX_LIST = new QName("", "PrefixList");
  public static final QName ATTR_TYPE = new QName("", "Type");
  public static final QName ATTR_URI = new QName("", "URI");
  public static final QName ATTR_VALUE_TYPE = new QName("", "ValueType");

  // XML Signature
  public static final QName QNAME_SIGNATURE = new QName(NS_DS, "Signature");
  public static final QName QNAME_SIGNED_INFO = new QName(NS_DS, "SignedInfo");
  public static final QName QNAME_C14N_METHOD = new QName(NS_DS, "CanonicalizationMethod");
  public static final QName QNAME_SIG_METHOD = new QName(NS_DS, "SignatureMethod");
  public static final QName QNAME_DS_REFERENCE = new QName(NS_DS, "Reference");
  public static final QName QNAME_TRANSFORMS = new QName(NS_DS, "Transforms");
  public static final QName QNAME_TRANSFORM = new QName(NS_DS, "Transform");
  public static final QName QNAME_DIG_METHOD = new QName(NS_DS, "DigestMethod");
  public static final QName QNAME_DIG_VALUE = new QName(NS_DS, "DigestValue");
  public static final QName QNAME_SIG_VALUE = new QName(NS_DS, "SignatureValue");
  public static final QName QNAME_KEY_INFO = new QName(NS_DS, "KeyInfo");
  public static final QName QNAME_KEY_NAME = new QName(NS_DS, "KeyName");

  // XML Encryption
  public static final QName QNAME_ENC_KEY = new QName(NS_ENC, "EncryptedKey");
  public static final QName QNAME_ENC_DATA = new QName(NS_ENC, "EncryptedData");
  public static final QName QNAME_ENC_METHOD = new QName(NS_ENC, "EncryptionMethod");
  public static final QName QNAME_CIP_DATA = new QName(NS_ENC, "CipherData");
  public static final QName QNAME_CIP_VALUE = new QName(NS_ENC, "CipherValue");
  public static final QName QNAME_REF_LIST = new QName(NS_ENC, "ReferenceList");
  public static final QName QNAME_DATA_REF = new QName(NS_ENC, "DataReference");

  // Exclusive XML Canonicalization
  public static final QName QNAME_INCLUSIVENS = 
    new QName("http://www.w3.org/2001/10/xml-exc-c14n#", "InclusiveNamespaces");

  // version-dependent values, set by the subclass constructor
  public String URI_WSSECURITY;
  /**
   * Each subclass copies both URIs from the same index of the static arrays, so they always belong
   * to one version.
   */
  public String URI_WSUTILITY;

  /**
   * These are element names in the security namespace, and each subclass builds them from
   * URI_WSSECURITY.
   */
  public QName QNAME_BST;
  public QName QNAME_KEY_IDENTIFIER;
  public QName QNAME_NONCE;
  public QName QNAME_PASSWORD;
  public QName QNAME_WSS_REFERENCE;
  public QName QNAME_SECURITY;
  public QName QNAME_SEC_TOKEN_REF;
  public QName QNAME_USERNAME;
  public QName QNAME_UNT;

  /**
   * These are element names in the utility namespace, and each subclass builds them from
   * URI_WSUTILITY.
   */
  public QName QNAME_CREATED;
  public QName QNAME_EXPIRES;
  public QName QNAME_RECEIVED;
  public QName QNAME_TIMESTAMP;

  /**
   * The Security element in every namespace but URI_WSSECURITY.
   */
  public QName[] QNAME_OTHER_SECURITIES;

  /**
   * Each subclass sets this to the utility Id attribute and also makes that name the sole entry of
   * ATTR_GIDS.
   */
  public QName ATTR_WSUID;
  /**
   * Rows of {element namespace, element local name or "*", Id attribute QName}.
   */
  public Object[][] ATTR_IDS;
  public QName[] ATTR_GIDS;

  /**
   * Except for VALUE_DATETIME, which is the XML Schema dateTime in both subclasses, the form of
   * these names depends on the version. One subclass qualifies them by the security namespace; the
   * other puts a full URI in the local part and leaves the namespace empty.
   */
  public QName VALUE_DATETIME;
  public QName VALUE_BASE64BINARY;
  public QName VALUE_HEXBINARY;
  public QName VALUE_PWDDIGEST;
  public QName VALUE_PWDTEXT;
  public QName VALUE_X509V3;
  /**
   * This is an array, and each subclass gives it exactly one entry.
   */
  public QName[] VALUE_X509SKI;
  public QName VALUE_UNT;

  /**
   * These are the fault codes passed to WSSException, and each subclass puts them all in its own
   * security namespace.
   */
  public QName ERROR_UNSUPPORTED_SECURITY_TOKEN;
  public QName ERROR_UNSUPPORTED_ALGORITHM;
  public QName ERROR_INVALID_SECURITY;
  public QName ERROR_INVALID_SECURITY_TOKEN;
  public QName ERROR_FAILED_AUTHENTICATION;
  public QName ERROR_FAILED_CHECK;
  public QName ERROR_SECURITY_TOKEN_UNAVAILABLE;
  public QName ERROR_MESSAGE_EXPIRED;

  /**
   * The constructor does no work of its own. The instance fields therefore stay null until the
   * subclass constructor body assigns them after this call returns.
   */
  protected WSSConstants()
  {
    super();
  }
}
