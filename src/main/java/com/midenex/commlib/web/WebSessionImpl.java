/*
 * Adapts a servlet HttpSession to WebSessionObject. Session methods act on that session's
 * attributes, while application methods act on its ServletContext, whose attributes every session
 * of the web application shares.
 */
package com.midenex.commlib.web;

import com.midenex.commlib.WebSessionObject;

import javax.servlet.http.HttpSession;

/**
 * A servlet (web) implementation of WebSessionObject.
 * Provides all actions needed for the Session and Application objects.
 *
 */
class WebSessionImpl implements WebSessionObject {
  private HttpSession session;
  
  public WebSessionImpl(HttpSession session) {
    this.session = session;
  }
  
  @Override
  public void killSession() {
    // After invalidate, further attribute calls on this session throw IllegalStateException, so
    // the wrapper must not be reused.
    session.invalidate();
  }
  
  @Override
  public Object getSessionObject(String key) {
    return session.getAttribute(key);
  }
  
  @Override
  public void putSessionObject(String key, Object obj) {
    session.setAttribute(key, obj);
  }
  
  @Override
  public void removeSessionObject(String key) {
    session.removeAttribute(key);
  }
  
  @Override
  public void killSession(String key, Object obj) {
    // Ignores both arguments and invalidates the whole session, like killSession().
    session.invalidate();
    
  }
  
  @Override
  public Object getApplicationObject(String key) {
    return session.getServletContext().getAttribute(key);
  }
  
  @Override
  public void putApplicationObject(String key, Object obj) {
    session.getServletContext().setAttribute(key, obj);
  }
  
  @Override
  public void removeApplicationObject(String key) {
    session.getServletContext().removeAttribute(key);
  }
}
