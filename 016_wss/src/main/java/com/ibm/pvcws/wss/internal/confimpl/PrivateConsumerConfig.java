/*
 * Holds and checks the receiving-side security settings: required integrity and confidentiality
 * parts, required tokens, an optional caller, lists of signature, encryption and token consumers,
 * and one timestamp consumer. validate walks these sections in a fixed order. For each entry it
 * first runs the nested config's own validate to enforce mandatory fields, then asks the
 * WSSFactory built in the constructor whether each named algorithm is allowed, and it throws a
 * WSSException at the first failure. Along the way it links signature and encryption consumers
 * that use the same algorithms through their identity lists, and it builds the timestamp
 * consumer's part from that consumer's properties. The getters return the fields themselves, so
 * callers share the arrays and tables with this object.
 */
package com.ibm.pvcws.wss.internal.confimpl;

import com.ibm.pvcws.wss.internal.KeyInfoConsumerComponent;
import com.ibm.pvcws.wss.internal.KeyLocator;
import com.ibm.pvcws.wss.internal.NonceManager;
import com.ibm.pvcws.wss.internal.TokenConsumerComponent;
import com.ibm.pvcws.wss.internal.WSSConstants;
import com.ibm.pvcws.wss.internal.WSSException;
import com.ibm.pvcws.wss.internal.config.AlgorithmConfig;
import com.ibm.pvcws.wss.internal.config.EncryptionConsumerConfig;
import com.ibm.pvcws.wss.internal.config.KeyInfoConsumerConfig;
import com.ibm.pvcws.wss.internal.config.ReferencePartConfig;
import com.ibm.pvcws.wss.internal.config.SignatureConsumerConfig;
import com.ibm.pvcws.wss.internal.config.TimestampConsumerConfig;
import com.ibm.pvcws.wss.internal.config.TokenConsumerConfig;
import com.ibm.pvcws.wss.internal.config.WSSConsumerConfig;
import com.ibm.pvcws.wss.internal.resource.WSSMessages;
import com.ibm.pvcws.wss.internal.util.KeyStoreSupport;
import com.ibm.pvcws.wss.internal.util.Logger;
import com.ibm.pvcws.wss.internal.util.WSSFactory;
import com.ibm.pvcws.wss.internal.util.WSSUtils;

import java.util.Hashtable;
import java.util.Vector;

import javax.xml.namespace.QName;

//--------------------------------------------------------------------------
/**
 * <code>PrivateConsumerConfig</code> class provides the default implemetation
 * of {@link com.ibm.pvcws.wss.internal.config.WSSConsumerConfig}.
 *
 * @see PrivateCommonConfig
 *
 * @ibm-private-in-use
 */
//--------------------------------------------------------------------------
public class PrivateConsumerConfig  extends PrivateCommonConfig
                                    implements WSSConsumerConfig {

	//----------------------------------------------------------------------
	// Private variables.
	//----------------------------------------------------------------------
	private static final String		clsName;

	//----------------------------------------------------------------------
	// Protected variables.
	//----------------------------------------------------------------------
	protected WSSFactory						_factory;
	/**
	 * Actor name returned by getMyActor and printed by toString.
	 */
	protected String							_mact;
	/**
	 * Back, in order, isUltimateReceiver, isVerificationRequired, isDecryptionRequired,
	 * isTokenRequired, isLoginRequired and isTimestampRequired; toString prints all of them except
	 * _lreq.
	 */
	protected boolean							_urec, _vreq, _dreq, _treq, _lreq, _tsreq;
	/**
	 * Required integrity (_iparts) and confidentiality (_cparts) parts; null means none, and
	 * validate then skips that section.
	 */
	protected ReferencePartConfImpl[]			_iparts, _cparts;
	/**
	 * Required tokens; validate accepts each entry only if the very same instance also appears in
	 * _tcons.
	 */
	protected TokenConsumerConfImpl[]			_stokens;
	/**
	 * Optional caller; when set, validate demands a token consumer of the caller's type whose
	 * caller flag is true.
	 */
	protected CallerConfImpl					_caller;
	protected SignatureConsumerConfImpl[]		_scons;
	protected EncryptionConsumerConfImpl[]		_econs;
	/**
	 * Token consumers, shared by the required-token check, the caller check and
	 * checkCallerRequired.
	 */
	protected TokenConsumerConfImpl[]			_tcons;
	protected TimestampConsumerConfImpl			_tscon;
	protected NonceManager						_nmgr;
	/**
	 * Final and created with the object, so getProperties never returns null and always hands out
	 * this same live table.
	 */
	protected final Hashtable					_props = new Hashtable();

	//----------------------------------------------------------------------
	// Static initializers.
	//----------------------------------------------------------------------
	static {
		// Serves as the prefix of toString output and as the source name passed to Logger.log in
		// validate.
		clsName = PrivateConsumerConfig.class.getName();
	}

	//----------------------------------------------------------------------
	// Constructors exposed to package.
	//----------------------------------------------------------------------
	protected PrivateConsumerConfig()
		throws WSSException
	{
		// Every constant and algorithm-allowance check in validate comes from this factory, so a
		// failure to create it surfaces here as a WSSException from the constructor.
		_factory = WSSFactory.newInstance("DOM");
	}

	//----------------------------------------------------------------------
	// Package private static methods.
	//----------------------------------------------------------------------
	/*package*/ static String copyright() {
		return "\n\n(C) Copyright IBM Corp. 2003, 2005.\n\n";
	}

	//----------------------------------------------------------------------
	// Public methods.
	//----------------------------------------------------------------------
	//.......................................
	// <code>WSSConsumerConfig</code> interface.
	//.......................................
	public void validate(WSSConstants constants)
		throws WSSException
	{
		// The factory's constants are used instead of the given ones.
		WSSConstants	c = _factory.getConstants();
		// Holds the localized text of whichever error is about to be thrown; each branch reassigns
		// it just before its throw.
		String			m;
		// Each required integrity part is validated, its optional usage checked, then every
		// message part is judged by its dialect: predefined needs a known integrity keyword,
		// xpath-like needs any non-null keyword, and any other dialect fails.
		if (_iparts != null) {
			for (int i = 0, I = _iparts.length; i < I; ++i) {
				ReferencePartConfImpl	r = _iparts[i];
				r.validate(c);
				// A null usage is allowed; a non-null one must be recognized, meaning
				// WSSUtils.isUsage returns 0 or more.
				if ((r._usage != null) && (WSSUtils.isUsage(r._usage) < 0)) {
					m = WSSMessages.getString("006", new Object[]{
						"requiredIntegrity",
						r._usage,
						r.toString()
					});
					throw new WSSException(c.ERROR_INVALID_SECURITY, m);
				}
				// A part with no message parts passes here once its own validate has succeeded.
				if (r._parts != null) {
					for (int k = 0, K = r._parts.length; k < K; ++k) {
						PartConfImpl	p = r._parts[k];
						p.validate(c);
						String	dialect = p._dialect, keyword = p._keyword;
						// For example, a part whose dialect is the predefined URI and whose
						// keyword is not in the integrity keyword list is rejected with message
						// 008 naming that keyword.
						if ("http://www.ibm.com/wct/webservices/wssecurity/dialect-predefined".equals(dialect)) {
							if (WSSUtils.isPredefinedIntegralKeywords(keyword) < 0) {
								m = WSSMessages.getString("008", new Object[]{
									"requiredIntegrity/messageParts",
									keyword,
									p.toString()
								});
								throw new WSSException(c.ERROR_INVALID_SECURITY, m);
							}
						} else if ("http://www.ibm.com/wct/webservices/wssecurity/dialect-xpathlike".equals(dialect)) {
							if (keyword == null) {
								m = WSSMessages.getString("009", new Object[]{
									"requiredIntegrity/messageParts",
									p.toString()
								});
								throw new WSSException(c.ERROR_INVALID_SECURITY, m);
							}
						} else {
							// A null dialect also lands here, because equals on a string literal
							// returns false for null.
							m = WSSMessages.getString("007", new Object[]{
								"requiredIntegrity/messageParts",
								dialect,
								p.toString()
							});
							throw new WSSException(c.ERROR_INVALID_SECURITY, m);
						}
					}
				}
			}
		}
		// Same checks as the integrity loop, except that predefined keywords are checked against
		// the confidentiality keyword list and the messages name requiredConfidentiality.
		if (_cparts != null) {
			for (int i = 0, I = _cparts.length; i < I; ++i) {
				ReferencePartConfImpl	r = _cparts[i];
				r.validate(c);
				if ((r._usage != null) && (WSSUtils.isUsage(r._usage) < 0)) {
					m = WSSMessages.getString("006", new Object[]{
						"requiredConfidentiality",
						r._usage,
						r.toString()
					});
					throw new WSSException(c.ERROR_INVALID_SECURITY, m);
				}
				if (r._parts != null) {
					for (int k = 0, K = r._parts.length; k < K; ++k) {
						PartConfImpl	p = r._parts[k];
						p.validate(c);
						String	dialect = p._dialect, keyword = p._keyword;
						if ("http://www.ibm.com/wct/webservices/wssecurity/dialect-predefined".equals(dialect)) {
							// Uses the confidentiality keyword list, so a keyword accepted for
							// integrity may still be rejected here.
							if (WSSUtils.isPredefinedConfidentialKeywords(keyword) < 0) {
								m = WSSMessages.getString("008", new Object[]{
									"requiredConfidentiality/messageParts",
									keyword,
									p.toString()
								});
								throw new WSSException(c.ERROR_INVALID_SECURITY, m);
							}
						} else if ("http://www.ibm.com/wct/webservices/wssecurity/dialect-xpathlike".equals(dialect)) {
							if (keyword == null) {
								m = WSSMessages.getString("009", new Object[]{
									"requiredConfidentiality/messageParts",
									p.toString()
								});
								throw new WSSException(c.ERROR_INVALID_SECURITY, m);
							}
						} else {
							m = WSSMessages.getString("007", new Object[]{
								"requiredConfidentiality/messageParts",
								dialect,
								p.toString()
							});
							throw new WSSException(c.ERROR_INVALID_SECURITY, m);
						}
					}
				}
			}
		}
		// Each required token must be present in _tcons. TokenConsumerConfImpl does not override
		// equals, so the match is by reference: an equal-looking but separate object fails with
		// message 016.
		if (_stokens != null) {
			for (int i = 0, I = _stokens.length; i < I; ++i) {
				boolean					f = false;
				TokenConsumerConfImpl	s = _stokens[i];
				// A null _tcons leaves f false, so any required token then fails.
				if (_tcons != null) {
					for (int k = 0, K = _tcons.length; k < K; ++k) {
						if (s.equals(_tcons[k])) {
							f = true;
							break;
						}
					}
				}
				if (! f) {
					m = WSSMessages.getString("016", s._name);
					throw new WSSException(m);
				}
			}
		}
		// The caller is checked, then every token consumer is validated so that each _type is
		// non-null before checkCallerRequired calls equals on it.
		if (_caller != null) {
			CallerConfImpl	p = _caller;
			p.validate(c);
			// When _tcons is null the loop bound is 0, so nothing runs and checkCallerRequired
			// then returns false.
			for (int i = 0, I = (_tcons == null) ? 0 : _tcons.length; i < I; ++i) {
				_tcons[i].validate(c);
			}
			// For example, with caller type Q and token consumers of types Q (caller flag false)
			// and Q (caller flag true), the second one satisfies the check; if neither had the
			// flag set, message 017 is thrown.
			if (! checkCallerRequired(_tcons, p._type)) {
				m = WSSMessages.getString("017", p);
				throw new WSSException(m);
			}
		}
		// s.validate runs first because it guarantees that the four algorithms and the key info
		// are non-null before their _algo and _kitype fields are read below.
		if (_scons != null) {
			for (int i = 0, I = _scons.length; i < I; ++i) {
				SignatureConsumerConfImpl	s = _scons[i];
				s.validate(c);
				AlgorithmConfImpl	p = s._cmethod;
				p.validate(c);
				// The canonicalization, signature, digest and transform algorithms are each
				// checked against the factory in that order, and each refusal has its own message:
				// 020, 021, 022, 023.
				if (! _factory.allowCanonicalization(p._algo)) {
					m = WSSMessages.getString("020", p._algo);
					throw new WSSException(m);
				}
				p = s._smethod;
				p.validate(c);
				if (! _factory.allowSignature(p._algo)) {
					m = WSSMessages.getString("021", p._algo);
					throw new WSSException(m);
				}
				p = s._dmethod;
				p.validate(c);
				if (! _factory.allowDigest(p._algo)) {
					m = WSSMessages.getString("022", p._algo);
					throw new WSSException(m);
				}
				p = s._transform;
				p.validate(c);
				if (! _factory.allowTransform(p._algo)) {
					m = WSSMessages.getString("023", p._algo);
					throw new WSSException(m);
				}
				KeyInfoConsumerConfImpl	k = s._kinfo;
				k.validate(c);
				// The key info type must be one WSSUtils recognizes, that is, isKeyInfoType
				// returns 0 or more; otherwise message 030 names it.
				if (WSSUtils.isKeyInfoType(k._kitype) < 0) {
					m = WSSMessages.getString("030", k._kitype);
					throw new WSSException(m);
				}
				// Runs only after s has passed every check, and records in s's identity list the
				// other consumers in _scons with the same four algorithms.
				checkIdentity(s, _scons);
			}
		}
		// e.validate ensures the data method, key info and reference are set; the key encryption
		// method is optional.
		if (_econs != null) {
			for (int i = 0, I = _econs.length; i < I; ++i) {
				EncryptionConsumerConfImpl	e = _econs[i];
				e.validate(c);
				AlgorithmConfImpl	p = e._dmethod;
				p.validate(c);
				if (! _factory.allowDataEncryption(p._algo)) {
					m = WSSMessages.getString("025", p._algo);
					throw new WSSException(m);
				}
				p = e._kmethod;
				// With no key encryption method the factory is not consulted, so an encryption
				// consumer can rely on the data method alone.
				if (p != null) {
					p.validate(c);
					if (! _factory.allowKeyEncryption(p._algo)) {
						m = WSSMessages.getString("026", p._algo);
						throw new WSSException(m);
					}
				}
				KeyInfoConsumerConfImpl	k = e._kinfo;
				k.validate(c);
				if (WSSUtils.isKeyInfoType(k._kitype) < 0) {
					m = WSSMessages.getString("030", k._kitype);
					throw new WSSException(m);
				}
				// Records in e's identity list the other encryption consumers with the same data
				// and key encryption algorithms.
				checkIdentity(e, _econs);
			}
		}
		if (_tcons != null) {
			for (int i = 0, I = _tcons.length; i < I; ++i) {
				TokenConsumerConfImpl	t = _tcons[i];
				// Token consumers are validated here, after the required-token check above has
				// already compared against them. When a caller is set, they were validated there first.
				t.validate(c);
				// Same usage rule as the parts: null passes, while an unrecognized non-null usage
				// throws message 006 naming tokenConsumer.
				if ((t._usage != null) && (WSSUtils.isUsage(t._usage) < 0)) {
					m = WSSMessages.getString("006", new Object[]{
						"tokenConsumer",
						t._usage,
						t.toString()
					});
					throw new WSSException(c.ERROR_INVALID_SECURITY, m);
				}
				// This only logs; nothing is thrown. For each required token that is this very
				// instance, message 037 is logged if it is flagged for verification, otherwise 038
				// if it is flagged for decryption, so verification wins when both are set.
				if (_stokens != null) {
					for (int k = 0, K = _stokens.length; k < K; ++k) {
						TokenConsumerConfImpl	s = _stokens[k];
						if (s.equals(t)) {
							if (s._verify) {
								Logger.log((byte) 1,
									clsName, WSSMessages.getString("037", s._name));
							} else if (s._decrypt) {
								Logger.log((byte) 1,
									clsName, WSSMessages.getString("038", s._name));
							}
						}
					}
				}
			}
		}
		// The timestamp consumer's own validate checks nothing; the real work is turning its
		// dialect and keyword properties into a part.
		if (_tscon != null) {
			TimestampConsumerConfImpl	t = _tscon;
			t.validate(c);
			Hashtable	ht = t._props;
			// A fresh part is built on each validate call and is only attached to the consumer
			// once it passes.
			PartConfImpl	p = new PartConfImpl();
			// The casts throw ClassCastException if a non-string value was stored under either
			// key.
			p._dialect = WSSUtils.trim((String)ht.get("com.ibm.pvcws.wss.timestamp.dialect"));
			p._keyword = WSSUtils.trim((String)ht.get("com.ibm.pvcws.wss.timestamp.keyword"));
			// Without a dialect no part is attached and _p keeps its previous value, so getPart
			// returns null unless some call has set it.
			if (p._dialect != null) {
				if ("http://www.ibm.com/wct/webservices/wssecurity/dialect-predefined".equals(p._dialect)) {
					// The predefined dialect is checked against the timestamp keyword list; the
					// other branches use the same rules as the parts but with
					// addTimestamp/properties in the messages.
					if (WSSUtils.isPredefinedTimestampKeywords(p._keyword) < 0) {
						m = WSSMessages.getString("008", new Object[]{
							"addTimestamp/properties",
							p._keyword,
							t.toString()
						});
						throw new WSSException(c.ERROR_INVALID_SECURITY, m);
					}
				} else if ("http://www.ibm.com/wct/webservices/wssecurity/dialect-xpathlike".equals(p._dialect)) {
					if (p._keyword == null) {
						m = WSSMessages.getString("009", new Object[]{
							"addTimestamp/properties",
							t.toString()
						});
						throw new WSSException(c.ERROR_INVALID_SECURITY, m);
					}
				} else {
					m = WSSMessages.getString("007", new Object[]{
						"addTimestamp/properties",
						p._dialect,
						t.toString()
					});
					throw new WSSException(c.ERROR_INVALID_SECURITY, m);
				}
				// Writing the private field of the nested class is legal here because the outer
				// class encloses it.
				t._p = p;
			}
		}
	}

	/**
	 * Returns the factory created in the constructor, the same one validate consults.
	 */
	public WSSFactory getFactory()
	{
		return _factory;
	}

	public String getMyActor()
	{
		return _mact;
	}

	public boolean isUltimateReceiver()
	{
		return _urec;
	}

	public boolean isVerificationRequired()
	{
		return _vreq;
	}

	public boolean isDecryptionRequired()
	{
		return _dreq;
	}

	public boolean isTokenRequired()
	{
		return _treq;
	}

	public boolean isLoginRequired()
	{
		return _lreq;
	}

	public boolean isTimestampRequired()
	{
		return _tsreq;
	}

	/**
	 * Returns the internal array itself, which Java array covariance lets it pass as the interface
	 * type; changes made by a caller change this config.
	 */
	public ReferencePartConfig[] getRequiredIntegralParts()
	{
		return _iparts;
	}

	public ReferencePartConfig[] getRequiredConfidentialParts()
	{
		return _cparts;
	}

	/**
	 * Returns the very instances that validate matched by reference against the token consumers.
	 */
	public TokenConsumerConfig[] getRequiredSecurityTokens()
	{
		return _stokens;
	}

	public CallerConfig getCaller()
	{
		return _caller;
	}

	public SignatureConsumerConfig[] getSignatureConsumers()
	{
		return _scons;
	}

	public EncryptionConsumerConfig[] getEncryptionConsumers()
	{
		return _econs;
	}

	public TokenConsumerConfig[] getTokenConsumers()
	{
		return _tcons;
	}

	public TimestampConsumerConfig getTimestampConsumer()
	{
		return _tscon;
	}

	public NonceManager getNonceManager()
	{
		return _nmgr;
	}

	/**
	 * Returns the live final table, not a copy.
	 */
	public Hashtable getProperties()
	{
		return _props;
	}

	//.......................................
	// <code>Object</code> class.
	//.......................................
	public String toString()
	{
		// Arrays are printed element by element, each followed by ", " including the last; a null
		// array prints as null. The login-required flag is not included.
		StringBuffer	b = new StringBuffer(clsName).append(" [");
		b.append("myActor=<").append(_mact).append(">, ");
		b.append("ultimateReceiver=<").append(_urec).append(">, ");
		b.append("verificationRequired=<").append(_vreq).append(">, ");
		b.append("decryptionRequired=<").append(_dreq).append(">, ");
		b.append("tokenRequired=<").append(_treq).append(">, ");
		b.append("timestampRequired=<").append(_tsreq).append(">, ");
		b.append("requiredIntegralParts=<");
		if (_iparts != null) {
			for (int i = 0, I = _iparts.length; i < I; ++i) {
				b.append(_iparts[i]).append(", ");
			}
		} else {
			b.append("null");
		}
		b.append(">, ");
		b.append("requiredConfidentialParts=<");
		if (_cparts != null) {
			for (int i = 0, I = _cparts.length; i < I; ++i) {
				b.append(_cparts[i]).append(", ");
			}
		} else {
			b.append("null");
		}
		b.append(">, ");
		b.append("caller=<").append(_caller).append(">, ");
		b.append("signatureConsumers=<");
		if (_scons != null) {
			for (int i = 0, I = _scons.length; i < I; ++i) {
				b.append(_scons[i]).append(", ");
			}
		} else {
			b.append("null");
		}
		b.append(">, ");
		b.append("encryptionConsumers=<");
		if (_econs != null) {
			for (int i = 0, I = _econs.length; i < I; ++i) {
				b.append(_econs[i]).append(", ");
			}
		} else {
			b.append("null");
		}
		b.append(">, ");
		b.append("tokenConsumers=<");
		if (_tcons != null) {
			for (int i = 0, I = _tcons.length; i < I; ++i) {
				b.append(_tcons[i]).append(", ");
			}
		} else {
			b.append("null");
		}
		b.append(">, ");
		b.append("timestampConsumer=<").append(_tscon).append(">, ");
		b.append("nonceManager=<").append(_nmgr).append(">, ");
		b.append("properties=<").append(_props).append(">]");
		return b.toString();
	}

	//----------------------------------------------------------------------
    // Private methods.
	//----------------------------------------------------------------------
	private boolean checkCallerRequired(TokenConsumerConfImpl[] tcons,
										QName type)
	{
		TokenConsumerConfImpl	t;
		boolean					f = false;
		// A null array gives a bound of 0, so the method returns false without reading any
		// element.
		for (int i = 0, I = (tcons == null) ? 0 : tcons.length; i < I; ++i) {
			t = tcons[i];
			// Returns at the first consumer with the same type and the caller flag set; a consumer
			// of the right type with the flag cleared does not count.
			if (t._type.equals(type) && t._caller) {
				f = true;
				break;
			}
		}
		return f;
	}

	private void checkIdentity(SignatureConsumerConfImpl scon,
							   SignatureConsumerConfImpl[] scons)
	{
		// For example, with scons [A, B, C] where A and C share all four algorithms and B uses a
		// different digest, calling this for A adds only C to A's list, and the later call for C
		// adds A.
		for (int i = 0, I = (scons == null) ? 0 : scons.length; i < I; ++i) {
			// With 0 or 1 consumers there is nothing to pair, so the loop exits before any
			// comparison.
			if (I <= 1) {
				break;
			}
			SignatureConsumerConfImpl	s = scons[i];
			// Skips scon itself; equals is not overridden, so this is a reference comparison.
			if (! s.equals(scon)) {
				String	c = scon._cmethod._algo;
				String	m = scon._smethod._algo;
				String	d = scon._dmethod._algo;
				String	t = scon._transform._algo;
				// All four algorithm URIs must match exactly with String.equals; the key info and
				// reference are not compared.
				if (c.equals(s._cmethod._algo) && m.equals(s._smethod._algo)
					&& d.equals(s._dmethod._algo) && t.equals(s._transform._algo)) {
					scon._identity.addElement(s); // Identical SignatureConsumerConfImpl found.
				}
			}
		}
	}

	private void checkIdentity(EncryptionConsumerConfImpl econ,
							   EncryptionConsumerConfImpl[] econs)
	{
		// Follows the same pattern as the signature overload, but compares only data and key
		// encryption algorithms.
		for (int i = 0, I = (econs == null) ? 0 : econs.length; i < I; ++i) {
			if (I <= 1) {
				break;
			}
			EncryptionConsumerConfImpl	e = econs[i];
			if (! e.equals(econ)) {
				String	d = econ._dmethod._algo, ds = e._dmethod._algo;
				String	k = (econ._kmethod == null) ? null : econ._kmethod._algo;
				String	ks = (e._kmethod == null) ? null : e._kmethod._algo;
				// The key methods match when both are absent or when both are present with equal
				// URIs; one null and one set counts as different.
				if (d.equals(ds)
					&& ((k == null) ? (ks == null) : ((ks != null) && k.equals(ks)))
				) {
					econ._identity.addElement(e); // Identical EncryptionConsumerConfImpl found.
				}
			}
		}
	}

	//======================================================================
	// Internal implementation classes.
	//======================================================================
	/**
	 * <code>CallerConfImpl</code> class provides a default implementation of
	 * <code>WSSConsumerConfig.CallerConfig</code> interface.
	 *
	 * @ibm-private-in-use
	 *
	 * @see com.ibm.pvcws.wss.internal.config.WSSConsumerConfig.CallerConfig
	 */
	protected static class CallerConfImpl		implements CallerConfig {

		//------------------------------------------------------------------
		// Private variables.
		//------------------------------------------------------------------
		private static final String		clsName;

		//------------------------------------------------------------------
		// Protected variables.
		//------------------------------------------------------------------
		protected String							_name, _pname;
		/**
		 * Required: validate rejects a null type with message 000, and checkCallerRequired
		 * compares token consumer types against it.
		 */
		protected QName								_type;
		protected ReferencePartConfImpl				_part;
		protected final Hashtable					_props = new Hashtable();

		//------------------------------------------------------------------
		// Static initializers.
		//------------------------------------------------------------------
		static {
			clsName = CallerConfImpl.class.getName();
		}

		//------------------------------------------------------------------
		// Public methods.
		//------------------------------------------------------------------
		//.......................................
		// <code>CallerConfig</code> interface.
		//.......................................
		public void validate(WSSConstants constants)
			throws WSSException
		{
			if (_type == null) {
				String	m = WSSMessages.getString("000", new Object[]{
					"Caller", "type", toString()
				});
				throw new WSSException(constants.ERROR_INVALID_SECURITY, m);
			}
			// Cleared once the type is confirmed, so _pname is never available after a successful
			// validate.
			_pname = null;
		}

		public QName getType()
		{
			return _type;
		}

		public ReferencePartConfig getPart()
		{
			return _part;
		}

		public Hashtable getProperties()
		{
			return _props;
		}

		//.......................................
		// <code>Object</code> class.
		//.......................................
		public String toString()
		{
			// Prints part, type and properties; _name and _pname are not included.
			StringBuffer	b = new StringBuffer(clsName).append(" [");
			b.append("part=<").append(_part).append(">, ");
			b.append("type=<").append(_type).append(">, ");
			b.append("properties=<").append(_props).append(">]");
			return b.toString();
		}

	}

	/**
	 * <code>SignatureConsumerConfImpl</code> class provides a default
	 * implementation of
	 * {@link com.ibm.pvcws.wss.internal.config.SignatureConsumerConfig}.
	 *
	 * @ibm-private-in-use
	 */
	protected static class SignatureConsumerConfImpl	implements SignatureConsumerConfig {

		//------------------------------------------------------------------
		// Private variables.
		//------------------------------------------------------------------
		private static final String		clsName;

		//------------------------------------------------------------------
		// Protected variables.
		//------------------------------------------------------------------
		protected String									_name;
		/**
		 * Canonicalization and signature algorithms; both must be set, and both are checked
		 * against the factory by the outer validate.
		 */
		protected AlgorithmConfImpl							_cmethod, _smethod;
		/**
		 * Set to null by a successful validate.
		 */
		protected String									_kiname;
		protected KeyInfoConsumerConfImpl					_kinfo;
		protected ReferencePartConfImpl						_reference;
		protected AlgorithmConfImpl							_dmethod, _transform;
		protected final Hashtable							_props = new Hashtable();
		/**
		 * Final and appended to only by the outer checkIdentity; it holds other signature
		 * consumers with the same four algorithms.
		 */
		protected final Vector								_identity = new Vector();
		/**
		 * Returned by getMaster; no code in this class assigns it.
		 */
		protected PrivateConsumerConfig						_master;

		//------------------------------------------------------------------
		// Static initializers.
		//------------------------------------------------------------------
		static {
			clsName = SignatureConsumerConfImpl.class.getName();
		}

		//------------------------------------------------------------------
		// Public methods.
		//------------------------------------------------------------------
		//.......................................
		// <code>SignatureConsumerConfig</code> interface.
		//.......................................
		public void validate(WSSConstants constants)
			throws WSSException
		{
			String	m;
			// Fields are checked in this order and the first missing one throws, so a config
			// lacking several fields reports only the canonicalization method, then the next on a
			// later run.
			if (_cmethod == null) {
				m = WSSMessages.getString("001", new Object[]{
					"signingInfo", "canonicalizationMethod", toString()
				});
				throw new WSSException(constants.ERROR_INVALID_SECURITY, m);
			}
			if (_smethod == null) {
				m = WSSMessages.getString("001", new Object[]{
					"signingInfo", "signatureMethod", toString()
				});
				throw new WSSException(constants.ERROR_INVALID_SECURITY, m);
			}
			if (_kinfo == null) {
				m = WSSMessages.getString("002", new Object[]{
					"signingInfo", "keyInfo", toString()
				});
				throw new WSSException(constants.ERROR_INVALID_SECURITY, m);
			}
			if (_reference == null) {
				m = WSSMessages.getString("002", new Object[]{
					"signingInfo", "partReference", toString()
				});
				throw new WSSException(constants.ERROR_INVALID_SECURITY, m);
			}
			if (_dmethod == null) {
				m = WSSMessages.getString("001", new Object[]{
					"partReference", "digestMethod", toString()
				});
				throw new WSSException(constants.ERROR_INVALID_SECURITY, m);
			}
			if (_transform == null) {
				m = WSSMessages.getString("002", new Object[]{
					"partReference", "transform", toString()
				});
				throw new WSSException(constants.ERROR_INVALID_SECURITY, m);
			}
			// Cleared only when every required field is present.
			_kiname = null;
		}

		public AlgorithmConfig getCanonicalizationMethod()
		{
			return _cmethod;
		}

		public AlgorithmConfig getSignatureMethod()
		{
			return _smethod;
		}

		public KeyInfoConsumerConfig getSigningKeyInfo()
		{
			return _kinfo;
		}

		public ReferencePartConfig getReference()
		{
			return _reference;
		}

		public AlgorithmConfig getDigestMethod()
		{
			return _dmethod;
		}

		public AlgorithmConfig getTransform()
		{
			return _transform;
		}

		public Hashtable getProperties()
		{
			return _props;
		}

		public WSSConsumerConfig getMaster()
		{
			return _master;
		}

		/**
		 * Returns the live vector that the outer checkIdentity fills, so it is empty until the
		 * outer validate has run.
		 */
		public Vector getIdentityList()
		{
			return _identity;
		}

		//.......................................
		// <code>Object</code> class.
		//.......................................
		public String toString()
		{
			StringBuffer	b = new StringBuffer(clsName).append(" [");
			b.append("canonicalizationMethod=<").append(_cmethod).append(">, ");
			b.append("signatureMethod=<").append(_smethod).append(">, ");
			b.append("signingKeyInfo=<").append(_kinfo).append(">, ");
			b.append("reference=<").append(_reference).append(">, ");
			b.append("digestMethod=<").append(_dmethod).append(">, ");
			b.append("transform=<").append(_transform).append(">, ");
			b.append("properties=<").append(_props).append(">]");
			return b.toString();
		}
	}

	/**
	 * <code>EncryptionConsumerConfImpl</code> class provides a default
	 * implementation of
	 * {@link com.ibm.pvcws.wss.internal.config.EncryptionConsumerConfig}.
	 *
	 * @ibm-private-in-use
	 */
	protected static class EncryptionConsumerConfImpl	implements EncryptionConsumerConfig {

		//------------------------------------------------------------------
		// Private variables.
		//------------------------------------------------------------------
		private static final String		clsName;

		//------------------------------------------------------------------
		// Protected variables.
		//------------------------------------------------------------------
		protected String									_name;
		/**
		 * Data and key encryption algorithms; only _dmethod is mandatory, and a null _kmethod
		 * skips the key-encryption check in the outer validate.
		 */
		protected AlgorithmConfImpl							_dmethod, _kmethod;
		protected String									_kiname;
		protected KeyInfoConsumerConfImpl					_kinfo;
		protected ReferencePartConfImpl						_reference;
		protected final Hashtable							_props = new Hashtable();
		/**
		 * Filled by the outer checkIdentity with other encryption consumers that use matching
		 * algorithms.
		 */
		protected final Vector								_identity = new Vector();
		protected PrivateConsumerConfig						_master;

		//------------------------------------------------------------------
		// Static initializers.
		//------------------------------------------------------------------
		static {
			clsName = EncryptionConsumerConfImpl.class.getName();
		}

		//------------------------------------------------------------------
		// Public methods.
		//------------------------------------------------------------------
		//.......................................
		// <code>EncryptionConsumerConfig</code> interface.
		//.......................................
		public void validate(WSSConstants constants)
			throws WSSException
		{
			String	m;
			// Requires data method, key info and reference in that order; the key encryption
			// method is not checked here.
			if (_dmethod == null) {
				m = WSSMessages.getString("001", new Object[]{
					"encryptionInfo", "encryptionMethod", toString()
				});
				throw new WSSException(constants.ERROR_INVALID_SECURITY, m);
			}
			if (_kinfo == null) {
				m = WSSMessages.getString("002", new Object[]{
					"encryptionInfo", "keyInfo", toString()
				});
				throw new WSSException(constants.ERROR_INVALID_SECURITY, m);
			}
			if (_reference == null) {
				m = WSSMessages.getString("002", new Object[]{
					"encryptionInfo", "ref", toString()
				});
				throw new WSSException(constants.ERROR_INVALID_SECURITY, m);
			}
			// Set to null only after all three required fields pass.
			_kiname = null;
		}

		public AlgorithmConfig getDataEncryptionMethod()
		{
			return _dmethod;
		}

		public AlgorithmConfig getKeyEncryptionMethod()
		{
			return _kmethod;
		}

		public KeyInfoConsumerConfig getEncryptionKeyInfo()
		{
			return _kinfo;
		}

		public ReferencePartConfig getReference()
		{
			return _reference;
		}

		public Hashtable getProperties()
		{
			return _props;
		}

		public WSSConsumerConfig getMaster()
		{
			return _master;
		}

		public Vector getIdentityList()
		{
			return _identity;
		}

		//.......................................
		// <code>Object</code> class.
		//.......................................
		public String toString()
		{
			// _name and the identity list are not printed.
			StringBuffer	b = new StringBuffer(clsName).append(" [");
			b.append("dataEncryptionMethod=<").append(_dmethod).append(">, ");
			b.append("keyEncryptionMethod=<").append(_kmethod).append(">, ");
			b.append("encryptionKeyInfo=<").append(_kinfo).append(">, ");
			b.append("reference=<").append(_reference).append(">, ");
			b.append("properties=<").append(_props).append(">]");
			return b.toString();
		}
	}

	/**
	 * <code>TokenConsumerConfImpl</code> class provides a default
	 * implementation of
	 * {@link com.ibm.pvcws.wss.internal.config.TokenConsumerConfig}.
	 *
	 * @ibm-private-in-use
	 */
	protected static class TokenConsumerConfImpl		implements TokenConsumerConfig {

		//------------------------------------------------------------------
		// Private variables.
		//------------------------------------------------------------------
		private static final String		clsName;

		//------------------------------------------------------------------
		// Protected variables.
		//------------------------------------------------------------------
		protected String								_name;
		protected String								_clsname;
		/**
		 * Must be non-null for validate to pass; getInstance returns it.
		 */
		protected TokenConsumerComponent				_instance;
		protected String								_usage;
		/**
		 * Required; checkCallerRequired compares it with the caller's type.
		 */
		protected QName									_type;
		protected boolean								_salone, _trustany;
		protected String								_taname;
		protected KeyStoreSupport						_tanchor;
		/**
		 * Caller flag that checkCallerRequired requires together with a matching type.
		 */
		protected boolean								_caller;
		protected Hashtable							_cprops;
		/**
		 * Flags read by the outer validate only to choose which message to log for a required
		 * token; verification takes precedence.
		 */
		protected boolean								_verify, _decrypt;
		protected final Hashtable						_props = new Hashtable();

		//------------------------------------------------------------------
		// Static initializers.
		//------------------------------------------------------------------
		static {
			clsName = TokenConsumerConfImpl.class.getName();
		}

		//------------------------------------------------------------------
		// Public methods.
		//------------------------------------------------------------------
		//.......................................
		// <code>TokenConsumerConfig</code> interface.
		//.......................................
		public void validate(WSSConstants constants)
			throws WSSException
		{
			String	m;
			// Instance, then value type, are the only mandatory fields; _clsname may stay null as
			// long as the instance is set.
			if (_instance == null) {
				m = WSSMessages.getString("000", new Object[]{
					"tokenConsumer", "classname", toString()
				});
				throw new WSSException(constants.ERROR_INVALID_SECURITY, m);
			}
			if (_type == null) {
				m = WSSMessages.getString("000", new Object[]{
					"tokenConsumer", "valueType", toString()
				});
				throw new WSSException(constants.ERROR_INVALID_SECURITY, m);
			}
			// Cleared after a successful check, so the trust anchor name is no longer available;
			// _tanchor itself is left untouched.
			_taname = null;
		}

		public TokenConsumerComponent getInstance()
		{
			return _instance;
		}

		public String getClassname()
		{
			return _clsname;
		}

		public String getUsage()
		{
			return _usage;
		}

		public QName getType()
		{
			return _type;
		}

		public boolean isStandAlone()
		{
			return _salone;
		}

		public boolean isTrustAnyCertificate()
		{
			return _trustany;
		}

		public KeyStoreSupport getTrustAnchor()
		{
			return _tanchor;
		}

		public boolean isCallerRequired()
		{
			return _caller;
		}

		public Hashtable getCallerProperties()
		{
			return _cprops;
		}

		public boolean isUsedForVerification()
		{
			return _verify;
		}

		public boolean isUsedForDecryption()
		{
			return _decrypt;
		}

		public Hashtable getProperties()
		{
			return _props;
		}

		//.......................................
		// <code>Object</code> class.
		//.......................................
		public String toString()
		{
			// Prints the flags and settings but not _name, _taname or _instance.
			StringBuffer	b = new StringBuffer(clsName).append(" [");
			b.append("className=<").append(_clsname).append(">, ");
			b.append("usage=<").append(_usage).append(">, ");
			b.append("type=<").append(_type).append(">, ");
			b.append("standAlone=<").append(_salone).append(">, ");
			b.append("trustAny=<").append(_trustany).append(">, ");
			b.append("trustAnchor=<").append(_tanchor).append(">, ");
			b.append("callerRequired=<").append(_caller).append(">, ");
			b.append("callerProperties=<").append(_cprops).append(">, ");
			b.append("usedForVerification=<").append(_verify).append(">, ");
			b.append("usedForDecryption=<").append(_decrypt).append(">, ");
			b.append("properties=<").append(_props).append(">]");
			return b.toString();
		}
	}

	/**
	 * <code>TimestampConsumerConfImpl</code> class provides a default
	 * implementation of
	 * {@link com.ibm.pvcws.wss.internal.config.TimestampConsumerConfig}.
	 *
	 * @ibm-private-in-use
	 */
	protected static class TimestampConsumerConfImpl	implements TimestampConsumerConfig {

		//------------------------------------------------------------------
		// Private variables.
		//------------------------------------------------------------------
		private static final String		clsName;

		//------------------------------------------------------------------
		// Protected variables.
		//------------------------------------------------------------------
		protected String								_mact;
		/**
		 * Defaults returned by getMaxAge and getClockSkew when nothing else assigns them: 300000
		 * and 0.
		 */
		protected int									_maxage = 300000, _clockskew = 0;
		/**
		 * Assigned only by the outer validate, and only when the timestamp dialect property is
		 * present and valid.
		 */
		private PartConfImpl							_p;
		protected final Hashtable						_props = new Hashtable();

		//------------------------------------------------------------------
		// Static initializers.
		//------------------------------------------------------------------
		static {
			clsName = TimestampConsumerConfImpl.class.getName();
		}

		//------------------------------------------------------------------
		// Public methods.
		//------------------------------------------------------------------
		//.......................................
		// <code>TimestampConsumerConfig</code> interface.
		//.......................................
		public void validate(WSSConstants constants)
			throws WSSException
		{
		}

		public String getMyActor()
		{
			return _mact;
		}

		public int getMaxAge()
		{
			return _maxage;
		}

		public int getClockSkew()
		{
			return _clockskew;
		}

		/**
		 * Returns null until the outer validate has attached a part.
		 */
		public ReferencePartConfig.PartConfig getPart()
		{
			return _p;
		}

		public Hashtable getProperties()
		{
			return _props;
		}

		//.......................................
		// <code>Object</code> class.
		//.......................................
		public String toString()
		{
			// Prints the actor, max age, clock skew and properties; the part _p is not included.
			StringBuffer	b = new StringBuffer(clsName).append(" [");
			b.append("myActor=<").append(_mact).append(">, ");
			b.append("timestampMaxAge=<").append(_maxage).append(">, ");
			b.append("timestampClockSkew=<").append(_clockskew).append(">, ");
			b.append("properties=<").append(_props).append(">]");
			return b.toString();
		}
	}

	/**
	 * <code>KeyInfoConsumerConfImpl</code> class provides a default
	 * implementation of
	 * {@link com.ibm.pvcws.wss.internal.config.KeyInfoConsumerConfig}.
	 *
	 * @ibm-private-in-use
	 */
	protected static class KeyInfoConsumerConfImpl	implements KeyInfoConsumerConfig {

		//------------------------------------------------------------------
		// Protected variables.
		//------------------------------------------------------------------
		protected String									_name;
		protected KeyInfoConsumerComponent					_instance;
		protected String									_clsname, _kitype;
		protected String									_klname;
		protected KeyLocator								_klocator;
		protected String									_tcname;
		/**
		 * Token consumer linked to this key info, returned by getTokenConsumer; _tcname is cleared
		 * by validate.
		 */
		protected TokenConsumerConfImpl						_tcon;
		protected final Hashtable							_props = new Hashtable();

		//------------------------------------------------------------------
		// Public methods.
		//------------------------------------------------------------------
		//.......................................
		// <code>KeyInfoConsumerConfig</code> interface.
		//.......................................
		public void validate(WSSConstants constants)
			throws WSSException
		{
			String	m;
			// Component instance and key info type are both required; the outer validate also
			// checks that the type is recognized.
			if (_instance == null) {
				m = WSSMessages.getString("000", new Object[]{
					"keyInfo", "classname", toString()
				});
				throw new WSSException(constants.ERROR_INVALID_SECURITY, m);
			}
			if (_kitype == null) {
				m = WSSMessages.getString("000", new Object[]{
					"keyInfo", "type", toString()
				});
				throw new WSSException(constants.ERROR_INVALID_SECURITY, m);
			}
			// Both names are cleared after the required fields pass, so only the resolved _tcon
			// and _klocator remain.
			_tcname = null;
			_klname = null;
		}

		public KeyInfoConsumerComponent getInstance()
		{
			return _instance;
		}

		public String getClassname()
		{
			return _clsname;
		}

		public String getKeyInfoType()
		{
			return _kitype;
		}

		public KeyLocator getKeyLocator()
		{
			return _klocator;
		}

		public TokenConsumerConfig getTokenConsumer()
		{
			return _tcon;
		}

		public Hashtable getProperties()
		{
			return _props;
		}

		//.......................................
		// <code>Object</code> class.
		//.......................................
		public String toString()
		{
			// Uses the enclosing class name.
			StringBuffer	b = new StringBuffer(clsName).append("(");
			// Unlike the other nested classes, this uses parentheses instead of brackets and
			// prints neither _name nor the instance.
			b.append("className=<").append(_clsname).append(">, ");
			b.append("keyInfoType=<").append(_kitype).append(">, ");
			b.append("keyLocator=<").append(_klocator).append(">, ");
			b.append("tokenConsumer=<").append(_tcon).append(">, ");
			b.append("properties=<").append(_props).append(">");
			b.append(")");
			return b.toString();
		}

	}

}
