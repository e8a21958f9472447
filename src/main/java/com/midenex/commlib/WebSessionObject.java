/*
 * Stores objects by key in session or application scope and can end the session; storage is left
 * to implementing classes.
 */
package com.midenex.commlib;

public interface WebSessionObject {
	void killSession();

	Object getSessionObject(String key);

	void putSessionObject(String key, Object object);

	void removeSessionObject(String key);

	public void killSession(String key, Object value);

	Object getApplicationObject(String key);

	void putApplicationObject(String key, Object object);

	void removeApplicationObject(String key);

}
