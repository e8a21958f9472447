package com.midenex.commlib.web;

import com.midenex.commlib.WebResponseObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

/**
 * A servlet (web) implementation of WebResponseObject.
 * Provides all actions needed for an http response.
 *
 */
class WebResponseImpl implements WebResponseObject {
  private HttpServletResponse response;
  
  public WebResponseImpl(HttpServletResponse response) {
    this.response = response;
  }
  
  @Override
  public void addCookie(Cookie cookie) {
    response.addCookie(cookie);
  }
  
  @Override
  public void redirect(String url) throws IOException {
    response.sendRedirect(url);
  }
  
  @Override
  public void sendFile(File file, String contentType) throws IOException {
    response.setContentType(contentType);
    response.addHeader("Content-Disposition", "attachment; filename=" + file.getName());
    // writeBinary closes the FileInputStream itself.
    writeBinary(new FileInputStream(file));
    // closed like a redirect, so the gateway's own answer is not appended to the file
    response.getOutputStream().close();
  }
  
  /**
   * Copies in 1024-byte chunks until read returns -1. The input stream is closed even when a write
   * fails; the response stream is left open for the caller.
   */
  public void writeBinary(InputStream inputStream) throws IOException {
    OutputStream outputStream = response.getOutputStream();
    int read;
    byte[] buf = new byte[1024];
    try {
      while ((read = inputStream.read(buf)) != -1) {
        outputStream.write(buf, 0, read);
      }
    } finally {
      inputStream.close();
    }
  }
}
