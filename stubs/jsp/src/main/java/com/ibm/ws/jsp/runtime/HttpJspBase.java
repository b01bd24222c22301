// Stand-in for the vendor JSP runtime's HttpJspBase (no registry serves it): the base of the
// compiled pages. Servlet life cycle and the page factory come from Jasper's HttpJspBase; this
// adds the per-request tag-handler pool the pages take their handlers from and give them back to.
package com.ibm.ws.jsp.runtime;

import java.util.HashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.tagext.JspTag;

public abstract class HttpJspBase extends org.apache.jasper.runtime.HttpJspBase {
	private static final String POOL = HttpJspBase.class.getName() + ".tagHandlerPool";

	/** Takes a free handler filed under key in this request's pool, or makes a new one of className. */
	protected JspTag getTagHandler(HttpServletRequest request, String key, String className) {
		LinkedList free = (LinkedList) pool(request).get(key);
		if (free != null && !free.isEmpty()) {
			return (JspTag) free.removeFirst();
		}
		try {
			return (JspTag) Class.forName(className, true, getClass().getClassLoader()).newInstance();
		} catch (Exception e) {
			throw new IllegalStateException("cannot create tag handler " + className + ": " + e);
		}
	}

	/** Gives a handler back to this request's pool under key, for the next use in the same request. */
	protected void putTagHandler(HttpServletRequest request, String key, JspTag handler) {
		HashMap pool = pool(request);
		LinkedList free = (LinkedList) pool.get(key);
		if (free == null) {
			free = new LinkedList();
			pool.put(key, free);
		}
		free.addFirst(handler);
	}

	private static HashMap pool(HttpServletRequest request) {
		HashMap pool = (HashMap) request.getAttribute(POOL);
		if (pool == null) {
			pool = new HashMap();
			request.setAttribute(POOL, pool);
		}
		return pool;
	}
}
