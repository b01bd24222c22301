/*
 * Builds a WS-Security UsernameToken element under a given parent element and records it for
 * reuse. invoke first takes the username and password from a UsernameToken stored in the message
 * context; failing that, it runs the configured CallbackHandler with name, password and context
 * callbacks. For stand-alone tokens it then picks a token id from propagated TokenId entries.
 * checkToken looks in the ObjectPool for a matching token so that a repeat call with the same
 * config and credentials adds nothing. Otherwise createToken inserts the element as the parent's
 * first child, optional Created and Nonce children are added, and setTokenToPool records the token
 * in the pool and the message context.
 */
package com.ibm.pvcws.wss.internal.token;

import com.ibm.pvcws.jaxp.namespace.NSDecl;
import com.ibm.pvcws.jaxp.namespace.NamespaceResolver;
import com.ibm.pvcws.jaxp.util.Attribute;
import com.ibm.pvcws.jaxrpc.msg.Elem;
import com.ibm.pvcws.jaxrpc.msg.MessageContext;
import com.ibm.pvcws.jaxrpc.msg.Text;
import com.ibm.pvcws.wss.internal.NonceManager;
import com.ibm.pvcws.wss.internal.ObjectPool;
import com.ibm.pvcws.wss.internal.Token;
import com.ibm.pvcws.wss.internal.TokenGeneratorComponent;
import com.ibm.pvcws.wss.internal.WSSConstants;
import com.ibm.pvcws.wss.internal.WSSException;
import com.ibm.pvcws.wss.internal.auth.callback.ContextCallback;
import com.ibm.pvcws.wss.internal.auth.token.TokenId;
import com.ibm.pvcws.wss.internal.auth.token.UsernameToken;
import com.ibm.pvcws.wss.internal.config.CallbackHandlerConfig;
import com.ibm.pvcws.wss.internal.config.TokenGeneratorConfig;
import com.ibm.pvcws.wss.internal.context.CallbackContext;
import com.ibm.pvcws.wss.internal.context.Context;
import com.ibm.pvcws.wss.internal.context.TokenContext;
import com.ibm.pvcws.wss.internal.resource.WSSMessages;
import com.ibm.pvcws.wss.internal.time.TimestampGenerator;
import com.ibm.pvcws.wss.internal.util.Logger;
import com.ibm.pvcws.wss.internal.util.WSSFactory;
import com.ibm.pvcws.wss.internal.util.WSSUtils;

import java.io.IOException;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.xml.namespace.QName;

/**
 * <p>
 * This generates (creates) the Username Token and sets it to the SOAP header.
 * The token that is once generated is cached in the ObjectPool and in the
 * message context.
 */
public class UsernameTokenGenerator implements TokenGeneratorComponent {

	// for trace.
	private static final String clsName = UsernameTokenGenerator.class.getName() ;

	/**
	 * Returns ALIAS, the fully qualified class name, which serves as this component's unique key.
	 */
	public String getAlias() {

		return ALIAS ;

	}

	// Unique alias.
	public static final String ALIAS = UsernameTokenGenerator.class.getName();

	/**
	 * <p>
	 * This creates the UsernameToken element and sets it to the SOAP header.
	 * The token created will be cached in the object pool and the message context.
	 * Also, it will add the nonce and the created date if configured.
	 * 
	 * @param parent  The parent element.
	 * @param context The current processing context.
	 * @exception com.ibm.pvcws.wss.internal.WSSException
	 */
	public void invoke(Elem parent, Context context) throws WSSException {

		// The entry trace is built only when entry logging is on, so the string building costs
		// nothing otherwise.
		if( Logger.isEntryLogged() ) {
			StringBuffer sb = new StringBuffer("> invoke(") ;
			QName elementName = (parent == null) ? null : parent.qName ;
			sb.append("Elem parent[").append(elementName).append("], ") ;
			sb.append("Context context)") ;
			Logger.log( (byte) 3, clsName, sb.toString()) ;
		}

		// Checks.
		if( parent == null )
			throw new WSSException(WSSMessages.getString("530", clsName+".invoke()")) ;

		// Initialize.
		TokenContext context1     = (TokenContext)context ;
		// The cast just above throws ClassCastException for any other Context type. mcontext may
		// be null, and every later read or write of its properties is skipped in that case.
		MessageContext mcontext  = context1.getMessageContext() ;
		WSSFactory factory       = context1.getFactory() ;
		WSSConstants consts      = factory.getConstants() ;
		ObjectPool pool          = context1.getObjectPool() ;
		NonceManager nm          = context1.getNonceManager() ;
		String servertype        = factory.getServerType() ;
		// The server type is matched exactly; only for this one value is the token type restricted
		// below.
		boolean isWAS            = ("WAS 6.0".equals(servertype)) ;
		TokenGeneratorConfig config = (TokenGeneratorConfig)context1.getConfiguration() ;
		CallbackHandlerConfig chconf = config.getCallbackHandler() ;
		if( Logger.isDebugLogged() ) {
			Logger.log( (byte) 4, clsName, "The configuraion: "+config) ;
		}

		// For WAS 6.0, only the standard username token type is accepted.
		if( isWAS ) {
			QName type = config.getType() ;
			// Any configured type other than VALUE_UNT, including null, fails with message 459
			// before any credentials are fetched.
			if( !consts.VALUE_UNT.equals(type) ) {
				Object[] items = new Object[]{ type, clsName+".invoke" } ;
				String msg = WSSMessages.getString("459", items) ;
				throw new WSSException(consts.ERROR_INVALID_SECURITY, msg) ;
			}
		}

		// Check to see if the token is a stand-alone token or not.
		boolean isStandAlone = config.isStandAlone() ;
		if( Logger.isDebugLogged() ) {
			StringBuffer sb = new StringBuffer("Is the token stand-alone?: ") ;
			sb.append(isStandAlone).append(".") ;
			Logger.log( (byte) 4, clsName, sb.toString()) ;
		}

		// Try to get the username token from the cache.
		String username   = null ;
		char[] password   = (char[])null ;
		if( Logger.isDebugLogged() ) {
			Logger.log( (byte) 4, clsName, "Checking the cached username token...") ;
		}
		// A UsernameToken left in the basicAuth property, which setTokenToPool writes, takes
		// priority over the callback handler. So once a token with a username is stored, later
		// calls on the same message context do not invoke the handler again.
		if( mcontext != null ) {
			Object obj = null ;
			obj = mcontext.getProperty( "com.ibm.pvcws.wss.token.basicAuth") ;
			if( obj != null && obj instanceof UsernameToken ) {
				UsernameToken utoken = (UsernameToken)obj ;
				username = utoken.getUsername() ;
				password = utoken.getPassword() ;
				if( Logger.isDebugLogged() ) {
					Logger.log( (byte) 4, clsName, "The cached username token was found.") ;
				}
			}
		}

		// If the username token is not contained in the message context,
		if( username == null ) {

			// With no cached token and no callback handler configured, username stays null and the
			// check after this block throws message 437.
			if( chconf != null ) {

				// Initialize the callback handler.
				String classname = chconf.getClassName() ;
				// The handler is created lazily from the configured class name and stored back
				// with setInstance, so later calls that share this config reuse the same instance.
				CallbackHandler handler = chconf.getInstance() ;
				if( handler == null ) {
					if( Logger.isDebugLogged() ) {
						StringBuffer sb = new StringBuffer("Instantiating the callback handler [") ;
						sb.append(classname).append("]...") ;
						Logger.log( (byte) 4, clsName, sb.toString()) ;
					}
					Object ob = WSSFactory.createInstance(classname) ;
					if( ob instanceof CallbackHandler )
						handler = (CallbackHandler)ob ;
					else {
						// A created object that is not a CallbackHandler is rejected with message
						// 047, which names both its class and the expected interface.
						Object[] items = new Object[]{
							ob.getClass().getName(), CallbackHandler.class.getName()
						} ;
						String msg = WSSMessages.getString("047", items) ;
						throw new WSSException(consts.ERROR_INVALID_SECURITY, msg) ;
					}
					if( Logger.isDebugLogged() ) {
						StringBuffer sb = new StringBuffer("Succeeded to instantiate the callback handler [") ;
						sb.append(classname).append("].") ;
						Logger.log( (byte) 4, clsName, sb.toString()) ;
					}
					chconf.setInstance(handler) ;
				}

				// Set up a new callback context.
				CallbackContext cbContext = new CallbackContext(context1, chconf, null) ;

				// Initialize Callback objects.
				Callback[] callbacks = new Callback[]{
					new NameCallback( WSSMessages.getString("435") ),
					new PasswordCallback( WSSMessages.getString("436"), false ),
					new ContextCallback(cbContext)
				} ;

				// Invoke the callback handler.
				if( Logger.isDebugLogged() ) {
					StringBuffer sb = new StringBuffer("Invoking the callback handler [") ;
					sb.append(classname).append("]...") ;
					Logger.log( (byte) 4, clsName, sb.toString()) ;
				}
				// The handler fills the name and password callbacks; the ContextCallback gives it
				// the processing context through the CallbackContext. UnsupportedCallbackException
				// and IOException are both wrapped as the same invalid-security error, message 415
				// with the class name.
				try {
					handler.handle(callbacks) ;
				} catch (UnsupportedCallbackException e) {
					throw new WSSException(consts.ERROR_INVALID_SECURITY, WSSMessages.getString("415", classname), e);
				} catch (IOException e) {
					throw new WSSException(consts.ERROR_INVALID_SECURITY, WSSMessages.getString("415", classname), e);
				}

				// Get username and password from the NameCallback and PasswordCallback.
				username = ((NameCallback)callbacks[0]).getName() ;
				// The callbacks are read back by index, so the array order must stay name,
				// password, context. A handler that sets no password leaves it null, and
				// createToken then omits the Password element.
				password = ((PasswordCallback)callbacks[1]).getPassword() ;
				if( Logger.isDebugLogged() ) {
					StringBuffer sb = new StringBuffer("Succeeded to invoke the callback handler [") ;
					sb.append(classname).append("].") ;
					Logger.log( (byte) 4, clsName, sb.toString()) ;
				}
			}
		}
		if( Logger.isDebugLogged() ) {
			StringBuffer sb = new StringBuffer("Acquired username token: username=\"") ;
			// Only the username is traced; the password is always written as asterisks.
			sb.append(username).append("\", password=\"****\".") ;
			Logger.log( (byte) 4, clsName, sb.toString()) ;
		}

		// If the username was not found by the callback handler,
		if( username == null || username.length() == 0 ) {
			// An empty username is rejected in the same way as a null one.
			String msg = WSSMessages.getString("437", clsName+".invoke()") ;
			throw new WSSException(consts.ERROR_INVALID_SECURITY, msg) ;
		}

		// Look up the identifier of this token from the propagated token ids.
		String tokenId = null ;
		// A token id is looked up only for stand-alone tokens. Entries that are not TokenId
		// objects, or whose type differs from the configured type, are ignored. The first match
		// supplies the id; each later match only logs message 463 at level 1. For example,
		// matching ids "a" then "b" give tokenId "a" plus one warning that names "b" and "a".
		if( isStandAlone && mcontext != null ) {
			Object obj = null ;
			obj = mcontext.getProperty( "com.ibm.pvcws.wss.token.propagation") ;
			if( obj != null && obj instanceof Vector ) {
				Vector vector = (Vector)obj ;
				int size = vector.size() ;
				for( int i=0 ; i<size ; i++ ) {
					Object item = vector.elementAt(i) ;
					if( item instanceof TokenId ) {
						TokenId tid = (TokenId)item ;
						if( config.getType().equals(tid.getType()) ) {
							if( tokenId == null )
								tokenId = tid.getId() ;
							else {
								Object[] items = new Object[]{
									tid.getId(), tokenId
								} ;
								String msg = WSSMessages.getString("463", items) ;
								Logger.log( (byte) 1, clsName, msg) ;
							}
						}
					}
				}
			}
		}
		if( Logger.isDebugLogged() ) {
			StringBuffer sb = new StringBuffer("The identifier of this token: \"") ;
			sb.append(tokenId).append("\".") ;
			Logger.log( (byte) 4, clsName, sb.toString()) ;
		}

		// Check the duplication of the token.
		if( !checkToken(config, username, password, pool) ) {

			// Create a root element.
			Elem root = createToken( parent, username, password, tokenId, consts) ;

			// Add a wsu:Created if needed.
			Object obj = config.getProperties().get("com.ibm.pvcws.wss.token.addCreated") ;
			// The option counts as set when the property's toString passes WSSUtils.isTrue; a
			// missing property adds nothing. The Created time comes from a UTC calendar, and the
			// element is added under the new token element.
			if( obj != null && WSSUtils.isTrue(obj.toString()) ) {
				Calendar cal = Calendar.getInstance( TimeZone.getTimeZone("UTC")) ;
				TimestampGenerator.addCreated( root, null, cal, consts) ;
			}

			// Add a wsse:Nonce if needed.
			obj = config.getProperties().get("com.ibm.pvcws.wss.token.addNonce") ;
			// The nonce reuses the token element's own prefix and draws on the context's
			// NonceManager.
			if( obj != null && WSSUtils.isTrue(obj.toString()) )
				TimestampGenerator.addNonce( root, root.qName.getPrefix(), consts, nm) ;

			// Cache the element to an ObjectPool.
			setTokenToPool( config, username, password, tokenId, root, pool, mcontext) ;
		}

		// When checkToken finds a match, the parent is left unchanged and nothing new is pooled or
		// stored.
		if( Logger.isEntryLogged() ) {
			Logger.log( (byte) 3, clsName, "< invoke(Elem, Context)") ;
		}
	}

	/**
	 * Returns true when the pool holds a UsernameToken produced by an equal config with an equal
	 * username and a password equal by WSSUtils.equals. The loop visits every pooled token rather
	 * than stopping at the first match. Tokens pooled by setTokenToPool always carry their config.
	 */
	private static boolean checkToken(
		TokenGeneratorConfig config, String username, char[] password, ObjectPool pool
	) throws WSSException {

		if( Logger.isEntryLogged() ) {
			StringBuffer sb = new StringBuffer("> checkToken(") ;
			sb.append("String username[").append(username).append("], ") ;
			sb.append("char[] password[****]").append(", ") ;
			sb.append("ObjectPool pool)") ;
			Logger.log( (byte) 3, clsName, sb.toString()) ;
		}

		// Checks.
		boolean result = false ;
		Token[] tokens = pool.getTokens() ;
		int size = tokens.length ;
		if( size > 0 ) {
			for( int i=0 ; i<size ; i++ ) {
				if( tokens[i] instanceof UsernameToken ) {
					UsernameToken usertoken = (UsernameToken)tokens[i] ;
					if( usertoken.getUsedTokenGenerator().equals(config) ) {
						if( usertoken.getUsername().equals(username) ) {
							if( WSSUtils.equals( usertoken.getPassword(), password) ) {
								result = true ;
							}
						}
					}
				}
			}
		}

		if( Logger.isEntryLogged() ) {
			StringBuffer sb = new StringBuffer("< checkToken(TokenGeneratorConfig, ") ;
			sb.append("String, char[], ObjectPool) ") ;
			sb.append("returns boolean[").append(result).append("]") ;
			Logger.log( (byte) 3, clsName, sb.toString()) ;
		}

		return result ;
	}

	/**
	 * Finds the in-scope prefixes for wsse and, only when an id is needed, for wsu. A missing
	 * prefix gets a new one from WSSUtils.getNewPrefix based on "u" or "w", and an NSDecl for it
	 * goes into declsVector. For example, a parent that already declares wsse with a null tokenId
	 * leaves declsVector null, so no declarations are added.
	 */
	private static Elem createToken(
		Elem parent, String username, char[] password, String tokenId, WSSConstants consts
	) throws WSSException {

		if( Logger.isEntryLogged() ) {
			StringBuffer sb = new StringBuffer("> createToken(") ;
			QName elementName = (parent == null) ? null : parent.qName ;
			sb.append("Elem parent[").append(elementName).append("], ") ;
			sb.append("String username[").append(username).append("], ") ;
			sb.append("char[] password[****]").append(", ") ;
			sb.append("String insertId[").append(tokenId).append("], ") ;
			sb.append("WSSConstants consts)") ;
			Logger.log( (byte) 3, clsName, sb.toString()) ;
		}

		// Create a child element.
		// Create a namespace declaration Vector.
		Vector declsVector = null ;
		boolean identify   = (tokenId != null) ;
		QName qName        = null ;
		String prefixWSU   = null ;
		String prefixWSSE  = null ;
		String uriWSU      = consts.URI_WSUTILITY ;
		String uriWSSE     = consts.URI_WSSECURITY ;
		if( identify ) {
			if( parent != null )
				prefixWSU = NamespaceResolver.getPrefix(uriWSU, parent) ;
			if( prefixWSU == null ) {
				prefixWSU = WSSUtils.getNewPrefix(parent, "u", uriWSU) ;
				if( declsVector == null )
					declsVector = new Vector() ;
				declsVector.addElement( new NSDecl(prefixWSU, uriWSU)) ;
			}
		}
		if( parent != null )
			prefixWSSE = NamespaceResolver.getPrefix(uriWSSE, parent) ;
		if( prefixWSSE == null ) {
			prefixWSSE = WSSUtils.getNewPrefix(parent, "w", uriWSSE) ;
			if( declsVector == null )
				declsVector = new Vector() ;
			declsVector.addElement( new NSDecl(prefixWSSE, uriWSSE)) ;
		}

		// Create a wsse:UsernameToken element.
		qName = new QName( uriWSSE, consts.QNAME_UNT.getLocalPart(), prefixWSSE) ;
		Elem untoken = new Elem( qName, parent, declsVector) ;
		// Index 0 places the token before the parent's existing children. This requires a non-null
		// parent, which invoke checks before calling.
		parent.insertChildAt( untoken, 0) ;

		// Add a wsu:Id attribute.
		if( identify ) {
			// The wsu:Id attribute uses the wsu prefix resolved above and is added only when a
			// token id was found.
			qName = new QName( uriWSU, consts.ATTR_WSUID.getLocalPart(), prefixWSU) ;
			untoken.addAttribute( new Attribute(qName, tokenId)) ;
		}

		// Create a wsse:Username elements.
		Elem elem = null ;
		qName               = new QName( uriWSSE, consts.QNAME_USERNAME.getLocalPart(), prefixWSSE) ;
		Elem usernameElement = new Elem( qName, untoken, declsVector) ;
		untoken.addChild( usernameElement) ;
		Text textNode = new Text( username, usernameElement) ;
		usernameElement.addChild( textNode, true) ;

		// Create a wsse:Password element.
		if( password != null && password.length > 0 ) {
			// The Password element is written only for a non-empty password; a null or empty array
			// yields a token with just the Username element.
			qName = new QName( uriWSSE, consts.QNAME_PASSWORD.getLocalPart(), prefixWSSE) ;
			elem  = new Elem( qName, untoken, declsVector) ;
			untoken.addChild( elem) ;
			// The password-text type value is turned into a prefixed string valid within elem's
			// scope. A null result means no prefix resolves for it, which fails with message 417.
			String typeValue = NamespaceResolver.toXMLString( consts.VALUE_PWDTEXT, elem) ;
			if( typeValue != null ) {
				Attribute attr = new Attribute( WSSConstants.ATTR_TYPE, typeValue) ;
				elem.addAttribute( attr) ;
			} else {
				Object[] items = new Object[]{
					consts.VALUE_PWDTEXT, elem
				};
				String msg = WSSMessages.getString("417", items) ;
				throw new WSSException(consts.ERROR_INVALID_SECURITY, msg) ;
			}
			// The password is written as text built from a copy of the char array.
			textNode = new Text( new String(password), elem) ;
			elem.addChild( textNode, true) ;
		}

		if( Logger.isEntryLogged() ) {
			StringBuffer sb = new StringBuffer("< createToken(Elem, String, ") ;
			sb.append("char[], String, WSSConstants) returns Elem[") ;
			sb.append(untoken.qName).append("]") ;
			Logger.log( (byte) 3, clsName, sb.toString()) ;
		}

		// The element is returned so that invoke can add Created and Nonce children to it.
		return untoken ;
	}

	private static void setTokenToPool(
		TokenGeneratorConfig config, String username, char[] password, String tokenId, Elem root, ObjectPool pool, MessageContext mcontext
	) {

		if( Logger.isEntryLogged() ) {
			StringBuffer sb = new StringBuffer("> setTokenToPool(") ;
			sb.append("TokenGeneratorConfig config, ") ;
			sb.append("String username[").append(username).append("], ") ;
			sb.append("char[] password[****]").append(", ") ;
			sb.append("String tid[").append(tokenId).append("], ") ;
			QName elementName = (root == null) ? null : root.qName ;
			sb.append("Elem elem[").append(elementName).append("], ") ;
			sb.append("ObjectPool pool, MessageContext mcontext)") ;
			Logger.log( (byte) 3, clsName, sb.toString()) ;
		}

		// The token is marked referenced exactly when the config is not stand-alone, and it keeps
		// its config so that checkToken can match it on later calls.
		UsernameToken usertoken = new UsernameToken( tokenId, username, password, config.getType()) ;
		usertoken.setElement( root) ;
		usertoken.setReferenced( !config.isStandAlone()) ;
		usertoken.setUsedTokenGenerator( config) ;
		pool.add( usertoken) ;
		// This overwrites any earlier basicAuth value, so the next invoke on this message context
		// reuses these credentials.
		if( mcontext != null )
			mcontext.setProperty( "com.ibm.pvcws.wss.token.basicAuth", usertoken) ;

		if( Logger.isEntryLogged() ) {
			StringBuffer sb = new StringBuffer("< setTokenToPool(TokenGeneratorConfig, ") ;
			sb.append("String, char[], String, Elem, ObjectPool, MessageContext)") ;
			Logger.log( (byte) 3, clsName, sb.toString()) ;
		}
	}

	static String copyright() {return "\n\n(C) Copyright Example Corp. 2003, 2005.\n\n";}

}
