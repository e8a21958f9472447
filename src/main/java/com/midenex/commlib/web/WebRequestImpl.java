/*
 * Answers client questions about one servlet request, passing IP, cookies, context path and
 * User-Agent straight through. OS and browser are guessed from the User-Agent header: the first
 * table entry whose token it contains gives the name.
 */
package com.midenex.commlib.web;

import com.midenex.commlib.WebRequestObject;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

/**
 * A servlet (web) implementation of WebRequestObject.
 * Provides the client's data of the current http request.
 *
 */
class WebRequestImpl implements WebRequestObject {
  // Checked in order: a more specific token comes before the one it contains.
  private static final String[][] OS_NAMES = { { "Windows", "Windows" }, { "iPhone", "iOS" }, { "iPad", "iOS" },
      { "Mac OS", "Mac OS" }, { "Android", "Android" }, { "Linux", "Linux" } };
  /**
   * An Edge agent also contains "Chrome" and a Chrome agent also contains "Safari", so "Edg" and
   * "Chrome" must stay above the tokens they would otherwise lose to.
   */
  private static final String[][] BROWSER_NAMES = { { "Edg", "Edge" }, { "OPR", "Opera" }, { "Opera", "Opera" },
      { "Chrome", "Chrome" }, { "Firefox", "Firefox" }, { "Safari", "Safari" }, { "MSIE", "Internet Explorer" },
      { "Trident", "Internet Explorer" } };

  private HttpServletRequest request;

  public WebRequestImpl(HttpServletRequest request) {
    this.request = request;
  }

  @Override
  public String getOS() {
    return find(OS_NAMES);
  }

  @Override
  public String getIP() {
    return request.getRemoteAddr();
  }

  @Override
  public String getBrowser() {
    return find(BROWSER_NAMES);
  }

  @Override
  public Cookie[] getCookies() {
    return request.getCookies();
  }

  @Override
  public String getContextPath() {
    return request.getContextPath();
  }

  @Override
  public String getUserAgent() {
    return request.getHeader("User-Agent");
  }

  /**
   * For "Mozilla/5.0 (Macintosh; Intel Mac OS X 14_0) Gecko/20100101 Firefox/120.0" the OS scan
   * passes Windows, iPhone and iPad and stops at "Mac OS"; the browser scan stops at "Firefox".
   */
  private String find(String[][] names) {
    String userAgent = getUserAgent();
    if (userAgent != null)
      for (String[] name : names)
        if (userAgent.contains(name[0]))
          return name[1];
    // Also the answer when the header is missing.
    return "Unknown";
  }
}
