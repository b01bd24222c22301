// Stand-in for the host's StoredResponse (no registry serves it): a response that keeps in memory what
// is written to it (markup, cookies, headers, status) for its creator to read back.
package com.ibm.websphere.servlet.response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

public class StoredResponse implements HttpServletResponse {
	private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	private final ArrayList cookies = new ArrayList();
	private final Hashtable headers = new Hashtable();
	private String contentType;
	private String characterEncoding = "ISO-8859-1";
	private Locale locale = Locale.getDefault();
	private int status = SC_OK;
	private PrintWriter writer;
	private ServletOutputStream outputStream;

	public Cookie[] getCookies() {
		return (Cookie[]) cookies.toArray(new Cookie[cookies.size()]);
	}

	public String getOutputBufferAsString() throws UnsupportedEncodingException {
		if (writer != null)
			writer.flush();
		return buffer.toString(characterEncoding);
	}

	public PrintWriter getWriter() throws UnsupportedEncodingException {
		if (writer == null)
			writer = new PrintWriter(new OutputStreamWriter(buffer, characterEncoding));
		return writer;
	}

	public ServletOutputStream getOutputStream() {
		if (outputStream == null)
			outputStream = new ServletOutputStream() {
				public void write(int b) {
					buffer.write(b);
				}
			};
		return outputStream;
	}

	public void setContentType(String type) {
		contentType = type;
		int i = type == null ? -1 : type.toLowerCase().indexOf("charset=");
		if (i != -1)
			characterEncoding = type.substring(i + 8).trim();
	}

	public String getContentType() { return contentType; }
	public void setCharacterEncoding(String charset) { if (writer == null) characterEncoding = charset; }
	public String getCharacterEncoding() { return characterEncoding; }
	public void setLocale(Locale locale) { this.locale = locale; }
	public Locale getLocale() { return locale; }
	public void addCookie(Cookie cookie) { cookies.add(cookie); }
	public boolean containsHeader(String name) { return headers.containsKey(name); }
	public void setHeader(String name, String value) { headers.put(name, value); }
	public void addHeader(String name, String value) { headers.put(name, headers.containsKey(name) ? headers.get(name) + "," + value : value); }
	public void setDateHeader(String name, long date) { setHeader(name, String.valueOf(date)); }
	public void addDateHeader(String name, long date) { addHeader(name, String.valueOf(date)); }
	public void setIntHeader(String name, int value) { setHeader(name, String.valueOf(value)); }
	public void addIntHeader(String name, int value) { addHeader(name, String.valueOf(value)); }
	public void setContentLength(int length) { setIntHeader("Content-Length", length); }
	public void setStatus(int sc) { status = sc; }
	public void setStatus(int sc, String message) { status = sc; }
	public void sendError(int sc) { status = sc; }
	public void sendError(int sc, String message) { status = sc; }
	public void sendRedirect(String location) { status = SC_MOVED_TEMPORARILY; setHeader("Location", location); }
	public String encodeURL(String url) { return url; }
	public String encodeRedirectURL(String url) { return url; }
	public String encodeUrl(String url) { return url; }
	public String encodeRedirectUrl(String url) { return url; }
	public void setBufferSize(int size) { }
	/**
	 * Gives the number of bytes written so far, not a buffer capacity as
	 * HttpServletResponse.getBufferSize does; setBufferSize is ignored in this stub.
	 */
	public int getBufferSize() { return buffer.size(); }
	public void flushBuffer() throws IOException { if (writer != null) writer.flush(); }
	public void resetBuffer() { if (writer != null) writer.flush(); buffer.reset(); }
	/**
	 * Always false in this stub, even after flushBuffer or sendError, which commit the response
	 * under the servlet API's HttpServletResponse contract.
	 */
	public boolean isCommitted() { return false; }
	public void reset() { resetBuffer(); headers.clear(); cookies.clear(); status = SC_OK; }
}
