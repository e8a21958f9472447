/*
 * Lets code act on a response: add cookies, redirect, or send a file with a content type.
 */
package com.midenex.commlib;

import java.io.File;
import java.io.IOException;

import javax.servlet.http.Cookie;

public interface WebResponseObject {
	void addCookie(Cookie cookie);

	void redirect(String url) throws IOException;

	public void sendFile(File file, String contentType) throws IOException;


}
