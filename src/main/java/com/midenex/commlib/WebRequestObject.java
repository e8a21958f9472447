/*
 * Gives read access to client details of a request, such as cookies and user agent.
 */
package com.midenex.commlib;

import javax.servlet.http.Cookie;

public interface WebRequestObject {
	public String getOS();

	public String getIP();

	public String getBrowser();

	public Cookie[] getCookies();

	public String getContextPath();

	public String getUserAgent();

}
