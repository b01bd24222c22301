package com.ibm.pvcws.wss.internal.confimpl;

import com.ibm.pvcws.wss.internal.KeyInfoGeneratorComponent;
import com.ibm.pvcws.wss.internal.KeyLocator;
import com.ibm.pvcws.wss.internal.NonceManager;
import com.ibm.pvcws.wss.internal.TokenGeneratorComponent;
import com.ibm.pvcws.wss.internal.WSSConstants;
import com.ibm.pvcws.wss.internal.WSSException;
import com.ibm.pvcws.wss.internal.config.AlgorithmConfig;
import com.ibm.pvcws.wss.internal.config.CallbackHandlerConfig;
import com.ibm.pvcws.wss.internal.config.Configuration;
import com.ibm.pvcws.wss.internal.config.EncryptionGeneratorConfig;
import com.ibm.pvcws.wss.internal.config.KeyInfoGeneratorConfig;
import com.ibm.pvcws.wss.internal.config.ReferencePartConfig;
import com.ibm.pvcws.wss.internal.config.SignatureGeneratorConfig;
import com.ibm.pvcws.wss.internal.config.TimestampGeneratorConfig;
import com.ibm.pvcws.wss.internal.config.TokenGeneratorConfig;
import com.ibm.pvcws.wss.internal.config.WSSGeneratorConfig;
import com.ibm.pvcws.wss.internal.resource.WSSMessages;
import com.ibm.pvcws.wss.internal.util.Duration;
import com.ibm.pvcws.wss.internal.util.KeyStoreSupport;
import com.ibm.pvcws.wss.internal.util.Logger;
import com.ibm.pvcws.wss.internal.util.WSSFactory;
import com.ibm.pvcws.wss.internal.util.WSSUtils;

import java.util.Hashtable;

import javax.security.auth.callback.CallbackHandler;
import javax.xml.namespace.QName;

/**
 * Expose the private accessors to WSSGenerator and Builder between
 * enclosing classes.
 */
public class PrivateGeneratorConfig extends PrivateCommonConfig 
  implements WSSGeneratorConfig {

  /* ************************************************************************
   * Variable Declarations
   * ************************************************************************ */

  /**This variable represents the class name in string.*/
  private static final String clsName = PrivateGeneratorConfig.class.getName();

  /**The security specification flavor being used*/
  protected WSSFactory _factory;

  /**String representing message target actor.*/
  protected String _tact;
  
  /**
   * true iff a "signature" element is added to a "security"
   *  soap header present in the outgoing message
   */
  protected boolean _sreq;

  /**
   * true iff an "encryption" element is added to a "security"
   *  soap header present in the outgoing  message
   */
  protected boolean _ereq;

  /**
   * true iff a "token" element is added to a "security" soap
   * header present in the outgoing message
   */
  protected boolean _treq;

  /**
   * true iff a "timestamp" element is added to a "security"
   *  soap header present in the outgoing message
   */
  protected boolean _tsreq;

  /**References to message parts to be signed*/
  protected ReferencePartConfImpl[] _iparts;
  
  /**references to message parts to be encrypted*/
  protected ReferencePartConfImpl[] _cparts;

  /**token configurations for message parts to be signed*/
  protected TokenGeneratorConfImpl[] _stokens;

  /**
   * configurations having the instructions to be used for generating
   *  digital signature and encrypted data elements
   */
  protected Configuration[] _ops;
  
  /**The token generator configuration*/
  protected TokenGeneratorConfImpl[] _tgens;

  /**The nonce manager component*/
  protected NonceManager _nmgr;

  /** the timestamp generator instance
   * configuration for generating the timestamp element 
   */
  protected TimestampGeneratorConfImpl _tsgen;

  /**A hashtable to store the properties for the present tag*/
  protected final Hashtable _props;

  /* ************************************************************************
   * Constructor
   * ************************************************************************ */
  /**
   * CTOR method
   *
   * custructor that initializes the WSSGeneratorConfig instance
   * with default values, including the following, 
   * security specification set-in-box aspects of DOM,  
   * a hashtable for storing and sharing input properties
   * among the various configuration 
   * @throws WSSException
   */
  protected PrivateGeneratorConfig() throws WSSException {
    /* initialize the state........... */
    _props = new Hashtable();
    /* set the default security specification flavor.......... */
    _factory = WSSFactory.newInstance("DOM");
  }

  /* ************************************************************************
   * Copyright notification
   * ************************************************************************ */

  static String copyright() { return "\n\n(C) Copyright Example Corp. 2003, 2005.\n\n"; }


  /* ************************************************************************
   * API Methods
   * ************************************************************************ */
  /**Validates configuration instance before its use*/
  public void validate(WSSConstants constants) throws WSSException {
    /* fetch the constants flavor being used.................. */
    WSSConstants fctconsts = _factory.getConstants();

    /* validate the message parts to be signed */
    if( _iparts != null ) {
      // A null array means no parts to sign and skips these checks. Entries themselves are
      // dereferenced, so a null entry would throw.
      int m = _iparts.length;
      for(int k=0; k<m; k++ ) {
        /* fetch the reference part configuration info for a message part to
         be signed */
        ReferencePartConfImpl imp = _iparts[k];

        /* validate the reference part configuration info */
        imp.validate( fctconsts );

        /* validate the specific parts being referenced */
        if( imp._parts != null ) {
          // A reference with no specific parts passes once its own validate succeeds.
          int l = imp._parts.length;
          for(int j=0; j<l; j++ ) {
            /* fetch the information on a specific part */
            PartConfImpl pimp = imp._parts[j];

            /* validate the specific part info */
            pimp.validate( fctconsts );

            /* fetch the dialect and keyword for
             * quicker access...... */
            String dialect = pimp._dialect;
            String keyword = pimp._keyword;

            /* chk dialect used to identify parts to be signed...... */
            if( "http://www.ibm.com/wct/webservices/wssecurity/dialect-predefined".equals(dialect) ) {
              /* chk for valid pre-defined keyword use........ */
              int flag;
              // A result of 1 means "sign all" and marks the timestamp as signed. Other
              // non-negative results are accepted with no side effect, and only negative ones are
              // rejected. This runs before the timestamp block further down, so _signed is set
              // only if _tsgen is already assigned when validate is called.
              if( (flag=WSSUtils.isPredefinedIntegralKeywords(keyword)) == 1 ) {
                /* special handling when sign all option is used.............. */
                if( _tsgen != null )
                  _tsgen._signed = true;
              }
              else if( flag < 0 ){
                /* raise an exception when invalid keyword use in detected..... */
                String info = WSSMessages.getString("008", new String[]{
                                                    "integrity/messageParts",
                                                    keyword, pimp.toString()});
                throw new WSSException(fctconsts.ERROR_INVALID_SECURITY, 
                                       info); 
              }
            }
            else if( "http://www.ibm.com/wct/webservices/wssecurity/dialect-xpathlike".equals(dialect) ){
              /* chk for valid xpath like keyword use...... */
              if( keyword == null ) {
                /* raise an exception when invalid keyword use is detected..... */
                String info = WSSMessages.getString("009", new String[]{
                                                    "integrity/messageParts", 
                                                    pimp.toString()});
                throw new WSSException(fctconsts.ERROR_INVALID_SECURITY, 
                                       info);
              }
            }
            else{
              /* raise an exception when an unsupported dialect is used.... */
              String info = WSSMessages.getString("007", new String[]{
                                                  "integrity/messageParts", 
                                                  dialect, pimp.toString()});
              throw new WSSException(fctconsts.ERROR_INVALID_SECURITY, 
                                     info);
            }
          }
        }
      }
    }

    /* validate the message parts to be encrypted */
    if( _cparts != null ) {
      // For encryption, any non-negative predefined keyword is accepted, with no special case like
      // the sign-all handling above.
      int m = _cparts.length;
      for(int k=0; k<m; k++ ) {
        /* fetch the reference part configuration info for a message part to
         *  be encrypted */
        ReferencePartConfImpl imp = _cparts[k];
        /* validate the reference part configuration info */
        imp.validate( fctconsts );

        /* validate the specific parts being referenced */
        if( imp._parts != null ) {
          int l = imp._parts.length;
          for(int j=0; j<l; j++ ) {
            /* fetch the information on a specific part */
            PartConfImpl pimp = imp._parts[j];

            /* validate the specific part info */
            pimp.validate( fctconsts );

            /* fetch the dialect and keyword for
             * quicker access...... */
            String dialect = pimp._dialect;
            String keyword = pimp._keyword;

            /* chk dialect used to identify parts to be encrypted......... */
            if( "http://www.ibm.com/wct/webservices/wssecurity/dialect-predefined".equals(dialect) ) {
              /* chk for valid pre-defined keyword use........ */
              if( WSSUtils.isPredefinedConfidentialKeywords(keyword) < 0 ) {
                /* raise an exception when invalid keyword use in detected..... */
                String info = WSSMessages.getString("008", new String[]{
                                                    "confidentiality/messageParts"
                                                    , keyword, pimp.toString()});
                throw new WSSException(fctconsts.ERROR_INVALID_SECURITY, 
                                       info);
              }
            }
            else if( "http://www.ibm.com/wct/webservices/wssecurity/dialect-xpathlike".equals(dialect)){
              /* chk for valid xpath like keyword use...... */
              if(  keyword == null ) {
                /* raise an exception when invalid keyword use is detected..... */
                String info = WSSMessages.getString("009", new String[]{
                                                    "confidentiality/messageParts"
                                                    , pimp.toString()});
                throw new WSSException(fctconsts.ERROR_INVALID_SECURITY, 
                                       info);
              }
            }
            else{
              /* raise an exception when an unsupported dialect is used.... */
              String info = WSSMessages.getString("007", new String[]{
                                                  "confidentiality/messageParts"
                                                  , dialect, pimp.toString()});
              throw new WSSException(fctconsts.ERROR_INVALID_SECURITY, info);
            }
          }
        }
      }
    }

    /* validate the token generators relevant for 'signed and encrypted tokens
     * ........ */
    if( _stokens != null ){
      // Every token generator referenced from signed or encrypted parts must also be declared in
      // the master set _tgens. When _tgens is null, any non-empty _stokens fails.
      int l=_stokens.length;
      int k=0;
      
      
      for( k=0; k<l; k++ ){
        /* fetch the configuration for a specific token generator referred
         * from signed or encrypted parts.... */
        TokenGeneratorConfImpl tuimp = _stokens[k];
        boolean exists=false;
         /* chk is the tuimp is contained within _tgens i.e. among master set
         * of token generators......... */
        if( _tgens != null ) {
          int l1 = _tgens.length;
          for(int j=0; j<l1; j++ ) {
            // TokenGeneratorConfImpl does not override equals, so this is an identity test. Each
            // entry of _stokens must be the very instance held in _tgens; a separate object with
            // the same settings fails with message 015.
            if( tuimp.equals(_tgens[j]) ){
              exists=true;
              break;
            }
          }
        }
        /* If no token generator corresponding to tuimp was found defined, then
         * raise exception (indicate that the token user should be fully defined) */
        if(!exists){
          // Unlike the part checks, this exception carries no ERROR_INVALID_SECURITY code.
          throw new WSSException(WSSMessages.getString("015", tuimp._name));
        }
      }
    }
    /* validate the signature configuration and encryption configuration
     * elements............................... */
    if( _ops != null ) {
      // Entries that are neither a signature nor an encryption configuration, including null
      // entries, fail both instanceof tests and are skipped without error.
      int m = _ops.length;
      for(int i=0; i<m; i++ ) {
        /* fetch the configuration info set for either signature or
         * encryption and validate accordingly including the sub-elements..... */
        Configuration oimp = _ops[i];

        if( oimp instanceof SignatureGeneratorConfImpl ){
          /* validate the signature configuration--- */
          SignatureGeneratorConfImpl simp = (SignatureGeneratorConfImpl )oimp;

          /* validate the basic signing info..... */
          simp.validate( fctconsts );

          /* validate the various sub elements constituting the signature
             * information..... */
          AlgorithmConfImpl m1 = simp._cmethod;
          // The sub-element cannot be null here because simp.validate above throws on a missing
          // canonicalization, signature, digest or transform method, key info or reference. Keep
          // that call first, or these dereferences can fail with a NullPointerException. Checks
          // stop at the first algorithm the factory refuses.
          m1.validate( fctconsts );
          /* chk the canonicalization method is among those allowed to be used
           *  for generating digital signatures..... */
          if( !_factory.allowCanonicalization(m1._algo) ){
            String info = WSSMessages.getString("020", m1._algo);
            throw new WSSException(info);
          }

          m1 = simp._smethod;
          m1.validate( fctconsts );
          /* chk the signature method is among those allowed to be used
           * for generating digital signatures..... */
          if( !_factory.allowSignature(m1._algo) ){
            String info = WSSMessages.getString("021", m1._algo);
            throw new WSSException(info);
          }

          m1 = simp._dmethod;
          m1.validate( fctconsts );
          /* Chk the digest method is among those allowed to be used
           *  for generating digital signatures..... */
          if( !_factory.allowDigest(m1._algo) ){
            String info = WSSMessages.getString("022", m1._algo);
            throw new WSSException(info);
          }

          m1 = simp._transform;
          m1.validate( fctconsts );
          /* chk the transform method is among those allowed to be used
          *  for generating digital signatures..... */
          if( !_factory.allowTransform(m1._algo) ){
            String info = WSSMessages.getString("023", m1._algo);
            throw new WSSException(info);
          }

          KeyInfoGeneratorConfImpl m2 = simp._kinfo;
          // Validating the key info also clears its _tgname and _klname short-cut names.
          m2.validate( fctconsts );
          /* chk the key information type is among those
           * allowed to be used for generating digital signatures..... 
           */
          if( WSSUtils.isKeyInfoType(m2._kitype) < 0 ){
            String info = WSSMessages.getString("030", m2._kitype);
            throw new WSSException(info);
          }
        }
        else if( oimp instanceof EncryptionGeneratorConfImpl ) {
          /* validate the encryption configuration---- */
          EncryptionGeneratorConfImpl eimp = (EncryptionGeneratorConfImpl )oimp;

          /* validate the basic encryption info..... */
          eimp.validate( fctconsts );

          /* validate the various sub elements constituting the encryption
          *  information though the key encryption method is an optional
          * element which can be missing...... */

          AlgorithmConfImpl m1 = eimp._dmethod;
          m1.validate( fctconsts );
          /* Chk the data encryption method is among those allowed to be used
          *  for encryption..... */
          if( !_factory.allowDataEncryption(m1._algo) ){
            String info = WSSMessages.getString("025", m1._algo);
            throw new WSSException(info);
          }

          m1 = eimp._kmethod;
          // The key encryption method is optional, unlike the data encryption method and key info,
          // which eimp.validate has already required.
          if( m1 != null ){
            m1.validate( fctconsts );
            /* Chk the key encryption method is among those allowed to be used
             *  for encryption..... */
            if( !_factory.allowKeyEncryption(m1._algo) ){
              String info = WSSMessages.getString("026", m1._algo);
              throw new WSSException(info);
            }
          }

          KeyInfoGeneratorConfImpl m2 = eimp._kinfo;
          m2.validate( fctconsts );

          /* Chk the key information type is among those
           * allowed to be used for encryption..... */
          if( WSSUtils.isKeyInfoType(m2._kitype) < 0 ){
            String info = WSSMessages.getString("030", m2._kitype);
            throw new WSSException(info);
          }
        }
      }

    }

    /* validate the configured token generators.... */
    if( _tgens != null ) {
      int m = _tgens.length;
      for(int k=0; k<m; k++ ) {
        /* fetch the configuration info for a specific token generator....*/
        TokenGeneratorConfImpl tuimp = _tgens[k];

        /* validate the configuration.... */
        tuimp.validate( fctconsts );

        /* fetch any settings for the call back handler...*/
        CallbackHandlerConfImpl imp = tuimp._cbhandler;
        // A callback handler is optional; only a configured one is validated.
        if( imp != null )
          imp.validate( fctconsts );

        /* chk whether a token generator is marked as a standalone token
         * generator or attached token generator, where the later is one that
         * is used for signed or encrypted tokens......... */
        if( tuimp._salone ) {
          /* tokens that are signed attach to the signature generation in state..... */
          if( tuimp._sign ) {
            // A standalone token that is also signed or encrypted is demoted to an attached token
            // here, so validate changes the configuration it checks. Sign is tested first, so a
            // token with both flags logs only message 035.
            tuimp._salone=false;
            Logger.log( (byte) 1, clsName,
                        WSSMessages.getString("035",tuimp._name) );
          }
          else if( tuimp._encrypt ){
            tuimp._salone=false;
            Logger.log( (byte) 1, clsName,
                        WSSMessages.getString("036", tuimp._name) );
          }
        }
      }
    }

    /* validate the timestamp generation element.... */
    if( _tsgen != null ){
      TimestampGeneratorConfImpl imp = _tsgen;
      /* fetch the validation on the basic timestamp generator data... */
      imp.validate( fctconsts );

      /* check for the type of part being timestamped...like all or
         resource(e.g. message part other than soap header element) */
      Hashtable ht = imp._props;
      // A fresh part is built from the timestamp's own properties on every call. _p is replaced
      // only on the branches that assign it, so a rejected or reference-free keyword leaves any
      // earlier _p in place.
      PartConfImpl pimp = new PartConfImpl();

      pimp._dialect = WSSUtils.trim( (String )
                                     ht.get("com.ibm.pvcws.wss.timestamp.dialect") );
      
      pimp._keyword = WSSUtils.trim( (String )
                                     ht.get("com.ibm.pvcws.wss.timestamp.keyword") );
      

      /* set the part reference only if applicable.... */
      if( pimp._dialect != null ){
        /* determine the valid keyword settings------i.e. only parent type part
         * reference is possible.... */
        if( "http://www.ibm.com/wct/webservices/wssecurity/dialect-predefined".equals(pimp._dialect) ) {
          // A negative result means the keyword is not a valid timestamp keyword; the non-negative
          // values select the handling in the switch below.
          int ffi=WSSUtils.isPredefinedTimestampKeywords( pimp._keyword );

          /* chk that a valid keyword is specified......... */
          if( ffi < 0 ) {
            String info = WSSMessages.getString("008",
                                                new String[]{ "addTimestamp/properties",
                                                              pimp._keyword,
                                                              imp.toString() });
            throw new WSSException(fctconsts.ERROR_INVALID_SECURITY, info);
          }

          /* some special processing..... */
          switch( ffi ){
            // Case 2 has no break, so it falls into case 3: keyword result 2 both references the
            // part and marks the timestamp as a SOAP header element, while 3 only marks it. Case 1
            // and any other non-negative result leave both settings untouched.
            case 0:
              /* reference the part without marking the timestamp as a
               * soap header element */
              imp._p=pimp;
              break;
            case 1:
              break;
            case 2:
              imp._p=pimp;
            case 3:
              imp._soapHeader= true;
            default:
              break;
          }

        }
        else if( "http://www.ibm.com/wct/webservices/wssecurity/dialect-xpathlike".equals(pimp._dialect ) ){
          /* check for the validity of parent node option given..... */
          if( pimp._keyword == null ) {
            /* raise an exception when invalid keyword use is found...... */
            String info = WSSMessages.getString("009",
                                                new String[] { "addTimestamp/properties",imp.toString()
                                                               });
            throw new WSSException(fctconsts.ERROR_INVALID_SECURITY, info);
          }
          // The xpath-like dialect always references the part but never sets the SOAP header flag.
          imp._p=pimp;
        }
        else{
          /* raise an exception when an unsupported dialect is detected..... */
          String info = WSSMessages.getString("007",
                                              new String[]{ "addTimestamp/properties",
                                                            pimp._dialect,
                                                            imp.toString() } );
          throw new WSSException(fctconsts.ERROR_INVALID_SECURITY, info);
        }
      }
    }
  }
  
  /**Returns the security specification flavor used*/
  public WSSFactory getFactory()  { return _factory; }
  
  /**returns the target actor*/
  public String getTargetActor()  { return _tact; }

  /**Returns true iff a 'signature' element is added within the security element*/
  public boolean isSignatureEnabled()  { return _sreq; }

  /**Returns true iff a 'encryption' element is added within the security element*/
  public boolean isEncryptionEnabled() { return _ereq; }

  /**Returns true, iff a 'token' element is added within the security element*/
  public boolean isTokenEnabled() { return _treq; }

  /**Returns true, iff a 'timestamp' element is added within the security element*/
  public boolean isTimestampEnabled() { return _tsreq; }
  
  /**Returns the integral message parts reference to be signed*/
  public ReferencePartConfig[] getIntegralParts()
  {
	  // The field itself is returned, not a copy, so changes a caller makes to the array change
	  // this configuration. The same holds for the other array and table getters below.
	  return (ReferencePartConfig[])_iparts;
  }
  
  /**Returns the message parts reference to be encrypted*/
  public ReferencePartConfig[] getConfidentialParts()
  {
	  return (ReferencePartConfig[])_cparts;
  }
  /**
   * Returns an array of Configuration instances of jobs to be performed, anyone of
   * the instances in this array will be of type SignatureGeneratorConfig
   * or EncryptionGeneratorConfig
   */
  public Configuration[] getOperationGenerators()
  {
	  return (Configuration[])_ops;
  }
  
  /**Returns an array of token generator configurations*/
  public TokenGeneratorConfig[] getTokenGenerators()
  {
	  return (TokenGeneratorConfig[])_tgens;
  }
  
  /**Returns the timestamp generator configuration object*/
  public  TimestampGeneratorConfig getTimestampGenerator()
  {
	  return (TimestampGeneratorConfig)_tsgen;
  }
  
  /**Returns the configuration of the nonce manager*/
  public NonceManager getNonceManager()
  {
	  return (NonceManager)_nmgr;
  }
  
  /**Returns the properties specified*/
  public Hashtable getProperties()
  {
	  // This is the same table that is created once in the constructor. _props is final, so
	  // callers always see one shared instance.
	  return (Hashtable)_props;
  }
  
  /**Dumps the state of the instance*/
  public String toString() {
    final StringBuffer buf = new StringBuffer(clsName);
    buf.append(" [");
    buf.append("targetActor=<").append(_tact).append(">, ");
    buf.append("signatureEnabled=<").append(_sreq).append(">, ");
    buf.append("encryptionEnabled=<").append(_ereq).append(">, ");
    buf.append("tokenEnabled=<").append(_treq).append(">, ");
    buf.append("timestampEnabled=<").append(_tsreq).append(">, ");
    buf.append("integralParts=<");
    if( _iparts != null ){
      int k=_iparts.length;
      for(int i=0; i< k ; i++ ){
        buf.append(_iparts[i]).append(", ");
      }
    }else
      buf.append("null");

    buf.append(">, ");
    buf.append("confidentialParts=<");
    if( _cparts != null ){
      int k=_cparts.length;

      for(int i=0; i< k ; i++ ){
        buf.append(_cparts[i]).append(", ");
      }
    }
    else
      buf.append("null");

    buf.append(">, ");
    buf.append("operationGenerators=<");
    if( _ops != null ){
      int k=_ops.length;
      for(int i=0; i< k ; i++ ){
        buf.append(_ops[i]).append(", ");
      }
    }
    else
      buf.append("null");

    buf.append(">, ");
    buf.append("tokenGenerators=<");

    if( _tgens != null ){
      int k=_tgens.length;

      for(int i=0; i< k ; i++ ){
        buf.append(_tgens[i]).append(", ");
      }
    }
    else
      buf.append("null");

    buf.append(">, ");
    buf.append("timestampGenerator=<").append(_tsgen).append(">, ");
    buf.append("nonceManager=<").append(_nmgr).append(">, ");
    buf.append("properties=<").append(_props).append(">");
    buf.append(")");
    return buf.toString();
  }

  /* ************************************************************************
   * nested variable declarations
   * ************************************************************************ */

  /**
   * represents the specification on signature operation
   * containing composed entities which themselves are configuration
   * classes
   */
  protected static class SignatureGeneratorConfImpl implements
     SignatureGeneratorConfig { 
    /**the class name*/
	  private static final String clsName = SignatureGeneratorConfImpl.class.getName();
    /**Represents a name assigned to the signature generator configuration*/
    protected String _name;
    
    /**Reference to the canonicalization method information*/
    protected AlgorithmConfImpl _cmethod;
    
    /**The signing method configurations*/
    protected AlgorithmConfImpl _smethod;
    
    /**The name of the key information generator configuration*/
    protected String _kiname;
    
    /**The key info generator configuration*/
    protected KeyInfoGeneratorConfImpl _kinfo;
    
    /**The reference part configuration*/
    protected ReferencePartConfImpl _reference;
    
    /**The digest method configuration*/
    protected AlgorithmConfImpl _dmethod;
    
    /**The transform configuration*/
    protected AlgorithmConfImpl _transform;
    
    /**A storage for the properties*/
    protected final Hashtable _props;

    /**
     * This is returned by getMaster and is not assigned in this class, so it is null until the
     * enclosing configuration sets it.
     */
    protected PrivateGeneratorConfig _master;
    
    /**Creates an instance of the class*/
    public SignatureGeneratorConfImpl() {
      _props = new Hashtable();
    }
    
    /**Validates of the signature generator instance*/
    public void validate(WSSConstants constants) throws WSSException {
      /* chk for the mandatory elements..... */
      if( _cmethod == null ) {
        // Mandatory elements are checked in this order, and the first missing one throws. _kiname
        // is cleared only when every check passes.
        String info = WSSMessages.getString("001",
                                            new String[]{ "signingInfo",
                                                          "canonicalizationMethod",
                                                          this.toString() });
        throw new WSSException(constants.ERROR_INVALID_SECURITY, info);
      }
      if( _smethod == null ) {
        String info = WSSMessages.getString("001",
                                            new String[]{ "signingInfo",
                                                          "signatureMethod",
                                                          this.toString() });
        throw new WSSException(constants.ERROR_INVALID_SECURITY, info);
      }
      if( _kinfo == null ) {
        String info = WSSMessages.getString("002",
                                            new String[]{ "signingInfo",
                                                          "keyInfo",
                                                          this.toString() });
        throw new WSSException(constants.ERROR_INVALID_SECURITY, info);
      }
      if( _reference == null ) {
        String info = WSSMessages.getString("002",
                                            new String[]{ "signingInfo",
                                                          "partReference",
                                                          this.toString() });
        throw new WSSException(constants.ERROR_INVALID_SECURITY, info);

      }
      if( _dmethod == null ) {
        String info = WSSMessages.getString("001",
                                            new String[]{ "partReference",
                                                          "digestMethod",
                                                          this.toString() });
        throw new WSSException(constants.ERROR_INVALID_SECURITY, info);
      }
      if( _transform == null ) {
        String info = WSSMessages.getString("002",
                                            new String[]{ "partReference",
                                                          "transform",
                                                          this.toString() });
        throw new WSSException(constants.ERROR_INVALID_SECURITY, info);
      }

      /* unwrap the incalculable short-cuts with the SignatureGenerator
       *  instance........ */
      _kiname=null;
    }
    
    /**Returns the canonicalization method specified*/
    public AlgorithmConfig getCanonicalizationMethod()
      { return _cmethod; }
    
    /**Returns the signing method, if any*/
    public AlgorithmConfig getSignatureMethod()
      { return _smethod; }
    
    /**Returns the Key information generator configuration used*/
    public KeyInfoGeneratorConfig getSigningKeyInfo()
      { return _kinfo; }
    
    /**Returns the reference part configuration*/
    public ReferencePartConfig getReference()
      { return _reference; }
    
    /**Returns the digest method configuration*/
    public AlgorithmConfig getDigestMethod()
      { return _dmethod; }
    
    /**Returns the transform configuration*/
    public AlgorithmConfig getTransform()
      { return _transform; }
    
    /**Returns the properties, if any, associated with this instance*/
    public Hashtable getProperties()
      { return _props; }
    
    /**Returns the master configuration calss from where this config was obtained*/
    public WSSGeneratorConfig getMaster() { return _master; }
    
    /**Dumps the state of the instanace*/
    public String toString() {
      final StringBuffer buf = new StringBuffer(getClass().getName());
      buf.append(" [");
      buf.append("canonicalizationMethod=<").append(_cmethod).append(">, ");
      buf.append("signatureMethod=<").append(_smethod).append(">, ");
      buf.append("signingKeyInfo=<").append(_kinfo).append(">, ");
      buf.append("reference=<").append(_reference).append(">, ");
      buf.append("digestMethod=<").append(_dmethod).append(">, ");
      buf.append("transform=<").append(_transform).append(">, ");
      buf.append("properties=<").append(_props).append(">]");
      return buf.toString();
    }
  }

  /**
   * represents the specification on encryption operation
   * containing composed entities which themselves are configuration
   * classes
   * 
   */

  protected static class EncryptionGeneratorConfImpl implements
     EncryptionGeneratorConfig { 
    /**The class name*/
	private static final String clsName = EncryptionGeneratorConfImpl.class.getName();
    /**Represents a name assigned to the encryption generator configuration*/
    protected String _name;
    
    /**Holds the data encription method information*/
    protected AlgorithmConfImpl _dmethod;
    
    /**Holds the key encryption method information*/
    protected AlgorithmConfImpl _kmethod;
    
    /**The key information generator name*/
    protected String _kiname;
    
    /**The key info generator configuration*/
    protected KeyInfoGeneratorConfImpl _kinfo;
    
    /**The reference part information*/
    protected ReferencePartConfImpl _reference;
    
    /**A storage area for properties*/
    protected final Hashtable _props ;

    /**
     * This is returned by getMaster and is not assigned in this class, so it is null until the
     * enclosing configuration sets it.
     */
    protected PrivateGeneratorConfig _master;
    /**Creates an instance of the class*/
    public EncryptionGeneratorConfImpl() 
      { _props=new Hashtable();}
    /**Validates the encription generator configuration*/

    public void validate(WSSConstants constants) throws WSSException {
      /* chk for mandatory elements..... */
      if( _dmethod == null ) {
        // Only data encryption method, key info and reference are mandatory. _kiname is cleared
        // only after all three are present.
        String info = WSSMessages.getString("001",
                                            new String[]{ "encryptionInfo",
                                                          "encryptionMethod",
                                                          this.toString() });
        throw new WSSException(constants.ERROR_INVALID_SECURITY, info);
      }
      if( _kinfo == null ) {
        String info = WSSMessages.getString("002",
                                            new String[]{ "encryptionInfo",
                                                          "keyInfo",
                                                          this.toString() });
        throw new WSSException(constants.ERROR_INVALID_SECURITY, info);
      }
      if( _reference == null ) {
        String info = WSSMessages.getString("002",
                                            new String[]{ "encryptionInfo",
                                                          "ref",
                                                          this.toString() });
        throw new WSSException(constants.ERROR_INVALID_SECURITY, info);
      }

      /* unwrap the incalculable short-cuts with the EncryptionGenerator
       * instance...... */
      _kiname = null;
    }
    
    /**Returns the data encryption method information*/
    public AlgorithmConfig getDataEncryptionMethod()
      { return _dmethod; }
    
    /**Returns the key encription method information*/
    public AlgorithmConfig getKeyEncryptionMethod()
      { return _kmethod; }
    
    /**Returns the key information generator used */
    public KeyInfoGeneratorConfig getEncryptionKeyInfo()
      { return _kinfo; }
    
    /**Returns the reference part information*/
    public ReferencePartConfig getReference()
      { return _reference; }
    
    /**Returns the properties flagged*/
    public Hashtable getProperties()
      { return _props; }

    /**Returns the instance of master*/
    public WSSGeneratorConfig getMaster() { return _master; }

    /**Dumps the state of the object*/

    public String toString() {
      final StringBuffer buf = new StringBuffer(getClass().getName());
      buf.append(" [");
      buf.append("dataEncryptionMethod=<").append(_dmethod).append(">, ");
      buf.append("keyEncryptionMethod=<").append(_kmethod).append(">, ");
      buf.append("encryptionKeyInfo=<").append(_kinfo).append(">, ");
      buf.append("reference=<").append(_reference).append(">, ");
      buf.append("properties=<").append(_props).append(">]");
      return buf.toString();
    }
  }

  /**
   * represents the configuration specification to generate tokens
   * and is used for both standalone and attached token generation
   * operations
   */
  protected static class TokenGeneratorConfImpl implements
     TokenGeneratorConfig { 
	/**The class name*/ 
	private static final String clsName = TokenGeneratorConfImpl.class.getName();
    /**Represents a name assigned to the token generator configuration */
    protected String _name;
    
    /**The class name of the token generator*/
    protected String _clsname;
    
    /**The instance type*/
    protected TokenGeneratorComponent _instance;
    
    /**Specifies the usage*/
    protected String _usage;
    
    /**The value type being used*/
    protected QName _type;
    
    /**Indicates if the token is generated standalone*/
    protected boolean _salone;

    /**The call back handler configuration information*/
    protected CallbackHandlerConfImpl _cbhandler;
    
    /**Indicates if signed*/
    protected boolean _sign;

    /**indicates if encryption is flagged*/
    protected boolean _encrypt;
    
    /**A storage for properties*/
    protected final Hashtable _props ;

    /**Creates an instance of the class*/
    public TokenGeneratorConfImpl() 
      { _props = new Hashtable(); }

    /**
     * Validates the parameters specified
     */
    public void validate(WSSConstants constants) throws WSSException {
      /* chk the mandatory elements specified */
      if( _instance == null ) {
        // The message names "classname", but the test is on the resolved instance, so the
        // generator class must already be instantiated before validate runs.
        String info = WSSMessages.getString("000",
                                            new String[]{ "tokenGenerator",
                                                          "classname",
                                                          this.toString() });
        throw new WSSException(constants.ERROR_INVALID_SECURITY, info);
      }
      if( _type == null ) {
        String info = WSSMessages.getString("000",
                                            new String[]{ "tokenGenerator",
                                                          "valueType", this.toString() });
        throw new WSSException(constants.ERROR_INVALID_SECURITY, info);
      }
    }
    
    /**Returns the token generator instance*/
    public TokenGeneratorComponent getInstance()
      { return _instance; }
    
    /**Returns the class name associated*/
    public String getClassname()
      { return _clsname; }
    
    /**Returns the type of usage*/
    public String getUsage()
      { return _usage; }
    
    /**Returns the value type information configured*/
    public QName getType()
      { return _type; }

    /**indicates if the token is generated stand alone*/
    public boolean isStandAlone()
      { return _salone; }

    /**Returns the call back handler configuration*/
    public CallbackHandlerConfig getCallbackHandler()
      { return _cbhandler; }
    
    /**Returns the properties set*/
    public Hashtable getProperties()
      { return _props; }
    
    /**Dumps the state of the class*/
    public String toString() {
      final StringBuffer buf = new StringBuffer(getClass().getName());
      buf.append(" [");
      buf.append("className=<").append(_clsname).append(">, ");
      buf.append("usage=<").append(_usage).append(">, ");
      buf.append("type=<").append(_type).append(">, ");
      buf.append("standAlone=<").append(_salone).append(">, ");
      buf.append("callbackHandler=<").append(_cbhandler).append(">, ");
      buf.append("properties=<").append(_props).append(">]");
      return buf.toString();
    }
  }
  /**This class is used to store the information on call back handler*/
  protected static class CallbackHandlerConfImpl implements
     CallbackHandlerConfig { 
    /**The class name*/
    private static final String clsName = CallbackHandlerConfImpl.class.getName();
    /**The call back handler instance*/
    private CallbackHandler _instance;
    
    /**The key store support*/
    protected KeyStoreSupport _kstore;
    
    /**The classname*/
    protected String _clsname;
    
    /**The associated user identifier*/
    protected String _userid;
    
    /**The password being used*/
    protected char[] _userpwd;
    
    /**A storage for property set*/
    protected final Hashtable _props ;
    
    /**Creates an instance of the class*/
    public CallbackHandlerConfImpl() 
      { _props=new Hashtable(); }

    /**Validates the call back information*/
    public void validate( WSSConstants constants) throws WSSException {
     // Only the class name is required here; the handler instance may still be unset and can be
     // supplied later through setInstance.
     if( _clsname == null ) {
        String info = WSSMessages.getString("000",
                                            new String[]{ "tokenConsumer",
                                                          "classname",
                                                          this.toString() });
        throw new WSSException(constants.ERROR_INVALID_SECURITY, info);
      }
    }
    
    /**Returns the class name*/
    public String getClassName()
      { return _clsname; }
    
    /**gets the instance being used*/
    public CallbackHandler getInstance()
      { return _instance; }
    
    /**Set the instance being used*/
    public void setInstance( CallbackHandler cb )
      { _instance=cb; }
    
    /**fetch the associated keystore*/
    public KeyStoreSupport getKeyStore()
      { return _kstore; }
    
    /**Get the user identifier*/
    public String getUserId()
      { return _userid; }
    
    /**get the user password*/
    public char[] getUserPassword()
      { return _userpwd; }
    
    /**Returns the property set*/
    public Hashtable getProperties()
      { return _props; }
    
    /**Dumps the state of the instance*/
    public String toString() {
      final StringBuffer buf = new StringBuffer(getClass().getName());
      buf.append(" [");

      buf.append("className=<").append(_clsname).append(">, ");
      buf.append("keystore=<").append(_kstore).append(">, ");
      buf.append("userId=<").append(_userid).append(">, ");
      // The password is never written out, so this dump can be logged or placed in exception
      // messages.
      buf.append("userPassword=<XXXXXXXX>, ");
      buf.append("properties=<").append(_props).append(">]");
      return buf.toString();
    }
  }
  
  /**Represents the settings to be used during generation of a timestamp*/
  protected static class TimestampGeneratorConfImpl implements
     TimestampGeneratorConfig { 
	  /** the class name*/
	private static final String clsName = TimestampGeneratorConfImpl.class.getName();
    /**the configured target actor*/
    protected String _tact;
    
    /**The duration value*/
    protected String _dstr;
    
    /**The duration computed*/
    protected Duration _duration;
    
    /**Indicates if the timestamp is to be signed*/
    private boolean _signed;
    
    /**The part configuration*/
    private PartConfImpl _p;

    /**Indicates if the timestamp is a soap header element*/
    private boolean _soapHeader;
    
    /**A storage for the properties specified*/
    protected final Hashtable _props ;

    /**Creates an instance of the class*/
    public TimestampGeneratorConfImpl() 
      { _props = new Hashtable(); }
    
    /**Validates data*/
    public void validate(WSSConstants constants) throws WSSException {
      
    }
    
    /**Returns the target actor being used*/
    public String getTargetActor()
      { return _tact; }
    
    /**The duration value set*/
    public Duration getDuration()
      { return _duration; }
    
    /**The duration value in string*/
    public String getDurationStr()
      { return _dstr; }
    
    /**indicates if the timestamp is to be signed*/
    public boolean toBeSigned()
      { return _signed; }
    
    /**The part being configured, if any*/
    public ReferencePartConfig.PartConfig getPart()
      { return _p; }

    /**indicates if the timestamp should be converted to soap header i.e. security soap header*/
    public boolean isSOAPHeaderElement()
      { return _soapHeader; }
    
    /**Returns the properties set*/
    public Hashtable getProperties()
      { return _props; }
    
    /**Dumps the state of the instance*/
    public String toString() {
      final StringBuffer buf = new StringBuffer( getClass().getName());
      buf.append(" [");

      // The referenced part _p is not included in this dump.
      buf.append("targetActor=<").append(_tact).append(">, ");
      buf.append("duration=<").append(_dstr).append(">, ");
      buf.append("signed=<").append(_signed).append(">, ");
      buf.append("isSOAPHeaderElement=<").append(_soapHeader).append(">, ");
      buf.append("properties=<").append(_props).append(">]");
      return buf.toString();
    }
  }
  /**Represents the configuration used for key information generation*/
  protected static class KeyInfoGeneratorConfImpl implements
     KeyInfoGeneratorConfig { 
	/**The class name*/ 
    private static final String clsName = KeyInfoGeneratorConfImpl.class.getName();
    /**Represents a name assigned to the keyinfo generator configuration*/
    protected String _name;
    
    /**The instance of the class used*/
    protected KeyInfoGeneratorComponent _instance;
    
    /**class name */
    protected String _clsname;
    
    /**
     * specify the type of KeyInfo generation technique.
     * The type indicates the kind of information used for KeyInfo
     * generation.
     */
    protected String _kitype;
    
    /**
     * The locator used to determine the keys for which key related
     * information is generated.
     */
    protected KeyLocator _klocator;
    
    /** this is a short-cut reference to the above KeyLocator approach..... */
    protected String _klname;
    
     /**
     * specify the name of a key
     */
    protected String _keyname;
    
    /**
     * this attribute is used to refer to a token generator from
     *   a key information generation point of view
     */
    protected String _tgname;
    
    /**
     * this is a short-cut reference made available when the corresponding
     *  token generator reference is unwrapped 
     */
    protected TokenGeneratorConfImpl _tgen;
    
    /**A storage for storing property set*/
    protected final Hashtable _props ;

    /**Creates an instance of the class*/
    public KeyInfoGeneratorConfImpl() 
      { _props = new Hashtable(); }
    
    /**validates the information specified*/
    public void validate( WSSConstants constants) throws WSSException {
      // Key info must have both a resolved generator instance and a type. After both checks pass,
      // the short-cut names are cleared, leaving only _tgen and _klocator as references.
      if( _instance == null ) {
        
        String info = WSSMessages.getString("000",
                                            new String[]{ "keyInfo",
                                                          "classname",
                                                          this.toString() });
        
        throw new WSSException(constants.ERROR_INVALID_SECURITY, info);
      }
      if( _kitype == null ) {
        String info = WSSMessages.getString("000",
                                            new String[]{ "keyInfo",
                                                          "type",
                                                          this.toString() });
        throw new WSSException(constants.ERROR_INVALID_SECURITY, info);
      }

      /* unwrap the incalculable short-cuts with the KeyInfoGenerator
       *  instance...... */
      _tgname=null;
      _klname=null;
    }
    
    /**Returns the instance specified*/
    public KeyInfoGeneratorComponent getInstance()
      { return _instance; }
    
    /**Returns the class name*/
    public String getClassname()
      { return _clsname; }
    
    /**returns the key info type*/
    public String getKeyInfoType()
      { return _kitype; }
    
    /**Returns keyLocator configuration*/
    public KeyLocator getKeyLocator()
      { return _klocator; }
  
    /**returns user specified key name*/
    public String getKeyName()
      { return _keyname; }
    
    /**returns token generator configuration*/
    public TokenGeneratorConfig getTokenGenerator()
      { return _tgen; }
    
    /**returns properties set*/
    public Hashtable getProperties()
      { return _props; }
    
    /**Dumps the state of the object*/
    public String toString() {
      final StringBuffer buf = new StringBuffer( getClass().getName());
      buf.append(" [");
      buf.append("className=<").append(_clsname).append(">, ");
      buf.append("keyInfoType=<").append(_kitype).append(">, ");
      buf.append("keyLocator=<").append(_klocator).append(">, ");
      buf.append("keyName=<").append(_keyname).append(">, ");
      buf.append("tokenGenerator=<").append(_tgen).append(">, ");
      buf.append("properties=<").append(_props).append(">]");
      return buf.toString();
    }
  }
}
