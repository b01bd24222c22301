/*
 * Validates a Timestamp element from a message's security header. invoke takes max age and clock
 * skew from the consumer configuration in the context and hands them to checkTimestamp.
 * checkTimestamp confirms the element's name, checks the value type of any Created and Expires
 * children, rejects the message if the current UTC time is past Expires, then lets checkCreated
 * test Created against a window around now. checkNonce is a separate public check that delegates
 * to a NonceManager. Every rejection is a WSSException carrying an error code from WSSConstants
 * and text looked up in WSSMessages by a numeric key, and entry and exit are logged when enabled.
 */
package com.ibm.pvcws.wss.internal.time;

import com.ibm.pvcws.jaxp.namespace.NamespaceResolver;
import com.ibm.pvcws.jaxp.util.Attribute;
import com.ibm.pvcws.jaxrpc.msg.Elem;
import com.ibm.pvcws.wss.internal.NonceManager;
import com.ibm.pvcws.wss.internal.WSSConstants;
import com.ibm.pvcws.wss.internal.WSSConsumerComponent;
import com.ibm.pvcws.wss.internal.WSSException;
import com.ibm.pvcws.wss.internal.config.TimestampConsumerConfig;
import com.ibm.pvcws.wss.internal.config.WSSConsumerConfig;
import com.ibm.pvcws.wss.internal.context.Context;
import com.ibm.pvcws.wss.internal.resource.WSSMessages;
import com.ibm.pvcws.wss.internal.util.Logger;
import com.ibm.pvcws.wss.internal.util.WSSUtils;

import java.util.Calendar;
import java.util.TimeZone;

import javax.xml.namespace.QName;

public class TimestampConsumer implements WSSConsumerComponent {
	/**
	 * Fully qualified class name, used as the log source and inside error messages.
	 */
	private static final String clsName;
	// It will be initialized with the class name when the class is loaded.
	public static final String ALIAS;
	static Class timestampConsumerClass;
	static {
		Class cls = timestampConsumerClass;
		if (cls == null) {
			try {
				cls = Class.forName("com.ibm.pvcws.wss.internal.time.TimestampConsumer");
			} catch (ClassNotFoundException exception) {
				throw new NoClassDefFoundError(exception.getMessage());
			}
			timestampConsumerClass = cls;
		}
		clsName = cls.getName();
		// Force this static variable have the same value as clsName.
		ALIAS = clsName;

	}

	static String copyright() {
		return "\n\n(C) Copyright Example Software Ltd. 2003, 2005.\n\n";
	}

	/**
	 * The alias is the class name itself.
	 */
	public String getAlias() {
		return ALIAS;
	}

	/**
	 * Needs a non-null target, or message 504 names this method; the context's configuration is
	 * cast to WSSConsumerConfig, whose timestamp settings supply the max age and clock skew.
	 */
	public void invoke(Elem target, Context context) throws WSSException {
		if (Logger.isEntryLogged()) {
			StringBuffer buf = new StringBuffer();
			buf.append("> ");
			buf.append("invoke").append('(');
			// target may still be null here, so the logged name is guarded ahead of the null check
			// below.
			QName qWidth = (target == null) ? (QName) null : (QName) target.qName;
			buf.append("Elem target[").append(qWidth).append("], ");
			buf.append("Context context").append(')');
			Logger.log((byte) 3, clsName, buf.toString());
		}
		if (target == null) {
			String msg = WSSMessages.getString("504", clsName + ".invoke");
			throw new WSSException(msg);
		}
		WSSConsumerConfig consumerConfig = (WSSConsumerConfig) context.getConfiguration();
		TimestampConsumerConfig tcc = consumerConfig.getTimestampConsumer();
		if (Logger.isDebugLogged())
			Logger.log((byte) 4, clsName, "The configuraion: " + tcc);
		WSSConstants consts = context.getFactory().getConstants();
		int maxAge = tcc.getMaxAge();
		int clockSkew = tcc.getClockSkew();
		checkTimestamp(target, maxAge, clockSkew, consts);
		if (Logger.isEntryLogged())
			Logger.log((byte) 3, clsName, "< invoke(Elem, Context)");
	}

	/**
	 * Accepts Created only inside the range now minus (maxAge + clockSkew) to now plus (maxAge +
	 * clockSkew), both ends inclusive; a null created skips the test. The limits are applied
	 * directly to millisecond times.
	 */
	public static void checkCreated(Calendar created, Calendar now, int maxAge, int clockSkew, WSSConstants consts)
			throws WSSException {
		if (Logger.isEntryLogged()) {
			StringBuffer buf = new StringBuffer();
			buf.append("> ");
			buf.append("checkCreated").append('(');
			buf.append("Calendar created[").append(created).append("], ");
			buf.append("Calendar now[").append(now).append("], ");
			buf.append("int maxAge[").append(maxAge).append("], ");
			buf.append("int clockSkew[").append(clockSkew).append("], ");
			buf.append("WSSConstants consts").append(')');
			Logger.log((byte) 3, clsName, buf.toString());
		}
		long current = now.getTime().getTime();
		long fresh_late = current;
		long fresh_early = current;
		long timestamp;
		// If any optional elements, like wsu:Created, are not present, then just
		// continue.
		if (null != created) {
			if (Logger.isDebugLogged()) {
				StringBuffer buf = new StringBuffer();
				buf.append("Current = ").append(current).append(" ms.");
				Logger.log((byte) 4, clsName, buf.toString());
			}

			// Example: now 1,000,000 ms, maxAge 300,000 and clockSkew 60,000 give a window from
			// 640,000 to 1,360,000 ms.
			fresh_late -= maxAge;
			fresh_early += maxAge;
			if (Logger.isDebugLogged()) {
				StringBuffer buf = new StringBuffer();
				buf.append("Max age = ").append(maxAge).append(" ms, ");
				buf.append("(current - max age) = ").append(fresh_late).append(" ms, ");
				buf.append("(current + max age) = ").append(fresh_early).append(" ms.");
				Logger.log((byte) 4, clsName, buf.toString());
			}

			fresh_late -= clockSkew;
			fresh_early += clockSkew;
			if (Logger.isDebugLogged()) {
				StringBuffer buf = new StringBuffer();
				buf.append("Clock skew = ").append(clockSkew).append(" ms, ");
				buf.append("(current - clock skew) = ").append(fresh_late).append(" ms, ");
				buf.append("(current + clock skew) = ").append(fresh_early).append(" ms.");
				Logger.log((byte) 4, clsName, buf.toString());
			}

			timestamp = created.getTime().getTime();
			if (Logger.isDebugLogged()) {
				StringBuffer buf = new StringBuffer();
				buf.append("Created time (timestamp = ").append(timestamp).append(" ms.");
				Logger.log((byte) 4, clsName, buf.toString());
			}
			// Too old: a Created of 600,000 in the example falls below the lower bound and is
			// reported with message 462.
			if (timestamp < fresh_late) {
				String occurredAt = (created != null) ? (String) WSSUtils.cal2str(created) : "";
				String expiredAt = (String) WSSUtils.cal2str(now);
				String msg = WSSMessages.getString("462", new Object[] { occurredAt, expiredAt });
				throw new WSSException(consts.ERROR_MESSAGE_EXPIRED, msg);
			}
			// Created too far in the future uses message 465 but the same expired-message error
			// code.
			if (timestamp > fresh_early) {
				String occurredAt = (created != null) ? (String) WSSUtils.cal2str(created) : "";
				String expiredAt = (String) WSSUtils.cal2str(now);
				String msg = WSSMessages.getString("465", new Object[] { occurredAt, expiredAt });
				throw new WSSException(consts.ERROR_MESSAGE_EXPIRED, msg);
			}
			if (Logger.isDebugLogged())
				Logger.log((byte) 4, clsName, "Timestamp is fresh.");
		}
		if (Logger.isEntryLogged())
			Logger.log((byte) 3, clsName, "< " + "checkCreated" + "(Calendar, Calendar, "
					+ "int, int, WSSConstants)");
	}

	/**
	 * The NonceManager decides whether the decoded bytes are acceptable; a false result is
	 * rejected as an invalid-security error, with message 464 quoting the encoded form.
	 */
	public static void checkNonce(String encodedNonce, byte decodedNonce[], WSSConstants consts, NonceManager nManager)
			throws WSSException {
		if (Logger.isEntryLogged()) {
			StringBuffer buf = new StringBuffer();
			buf.append("> ");
			buf.append("checkNonce").append('(');
			buf.append("String nstr[").append(encodedNonce).append("], ");
			buf.append("byte[] nonce, ");
			buf.append("WSSConstants consts, ");
			buf.append("NonceManager nmanager").append(')');
			Logger.log((byte) 3, clsName, buf.toString());
		}

		boolean nonceValid = nManager.validate(consts, decodedNonce);
		if (!nonceValid) {

			String msg = WSSMessages.getString("464", encodedNonce);
			throw new WSSException(consts.ERROR_INVALID_SECURITY, msg);
		}
		if (Logger.isEntryLogged())
			Logger.log((byte) 3, clsName, "< " + "checkNonce" + "(String, byte[], "
					+ "WSSConstants, NonceManager)");
	}

	/**
	 * Expects a non-null element, which invoke ensures before calling.
	 */
	private static void checkTimestamp(Elem timestamp, int maxAge, int clockSkew, WSSConstants consts)
			throws WSSException {
		if (Logger.isEntryLogged()) {
			StringBuffer buf = new StringBuffer();
			buf.append("> ");
			buf.append("checkTimestamp").append('(');
			QName qWidth = (timestamp == null) ? (QName) null : (QName) timestamp.qName;
			buf.append("Elem timestamp[").append(qWidth).append("], ");
			buf.append("int maxAge[").append(maxAge).append("], ");
			buf.append("int clockSkew[").append(clockSkew).append("], ");
			buf.append("WSSConstants consts").append(')');
			Logger.log((byte) 3, clsName, buf.toString());
		}

		// The element must carry the Timestamp qualified name from the constants; any other name
		// is rejected with message 510.
		if (!consts.QNAME_TIMESTAMP.equals(timestamp.qName)) {
			String msg = WSSMessages.getString("510", new Object[] { timestamp.qName,
					clsName + ".checkTimestamp" });
			throw new WSSException(consts.ERROR_INVALID_SECURITY, msg);
		}
		Calendar created = null;
		// Created and Expires are both optional; each one present must pass checkType before its
		// text is parsed into a Calendar.
		Elem createdElem = timestamp.getChild(consts.QNAME_CREATED);
		if (null != createdElem) {
			checkType(createdElem, consts);
			created = WSSUtils.str2cal(WSSUtils.getTextValue(createdElem));
		}

		Calendar expired = null;
		Elem expiredElem = timestamp.getChild(consts.QNAME_EXPIRES);
		if (null != expiredElem) {
			checkType(expiredElem, consts);
			expired = WSSUtils.str2cal(WSSUtils.getTextValue(expiredElem));
		}
		Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// Expiry is strict, so an Expires equal to now still passes. This check runs before the
		// Created check, so an expired message reports 461 even when Created is also out of range.
		if ((null != expired) && (now.after(expired))) {
			String occurredAt = (created != null) ? (String) WSSUtils.cal2str(created) : "";
			String willExpireAt = (expired != null) ? (String) WSSUtils.cal2str(expired) : "";
			String expiredAt = (String) WSSUtils.cal2str(now);
			String msg = WSSMessages.getString("461", new Object[] { occurredAt, willExpireAt,
					expiredAt });
			throw new WSSException(consts.ERROR_MESSAGE_EXPIRED, msg);
		}

		// Passes the same now so both checks use one current time.
		checkCreated(created, now, maxAge, clockSkew, consts);
		if (Logger.isEntryLogged())
			Logger.log((byte) 3, clsName, "< " + "checkTimestamp" + "(Elem, int, int, WSSConstants)");
	}

	/**
	 * An absent or blank ValueType attribute is accepted; otherwise it must resolve to the
	 * dateTime value type.
	 */
	private static void checkType(Elem elem, WSSConstants constants) throws WSSException {
		if (Logger.isEntryLogged()) {
			StringBuffer buf = new StringBuffer();
			buf.append("> ");
			buf.append("checkType").append('(');
			QName qWidth = (elem == null) ? (QName) null : (QName) elem.qName;
			buf.append("Elem elem[").append(qWidth).append("], ");
			buf.append("WSSConstants consts").append(')');
			Logger.log((byte) 3, clsName, buf.toString());
		}
		Attribute attr = elem.getAttribute(WSSConstants.ATTR_VALUE_TYPE);
		if (attr != null) {
			String attrValue = WSSUtils.trim(attr.value);
			if (attrValue != null && attrValue.length() > 0) {
				QName valueTypeQName;
				if (attrValue.startsWith("http://")) { // a full URI is used as the local part
					valueTypeQName = new QName("", attrValue);
				} else {
					try {
						// Any other value is resolved as a prefixed name against the namespaces in
						// scope at elem; a failure becomes message 460 with the cause attached.
						valueTypeQName = NamespaceResolver.createQName(attrValue, false, elem);
					} catch (Exception e) {
						String msg = WSSMessages.getString("460", clsName + ".checkType");
						throw new WSSException(constants.ERROR_INVALID_SECURITY, msg, e);
					}
				}

				// Only an exact match with VALUE_DATETIME passes; anything else is rejected with
				// message 459 naming the type found.
				if (!constants.VALUE_DATETIME.equals(valueTypeQName)) {
					String msg = WSSMessages.getString("459", new Object[] { valueTypeQName,
							clsName + ".checkType()" });
					throw new WSSException(constants.ERROR_INVALID_SECURITY, msg);
				}
			}
		}
		if (Logger.isEntryLogged())
			Logger.log((byte) 3, clsName, "< " + "checkType" + "(Elem, WSSConstants)");
	}
}
