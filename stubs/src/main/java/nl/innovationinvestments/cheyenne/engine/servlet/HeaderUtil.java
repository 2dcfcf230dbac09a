package nl.innovationinvestments.cheyenne.engine.servlet;

import javax.servlet.http.HttpServletResponse;

/**
 * Stand-in for the Cheyenne host's HeaderUtil (part of the host web application, not rebuilt):
 * the standard response headers, plainly no caching.
 */
public class HeaderUtil
{
  public static void setHeaders(HttpServletResponse pResp) {
    pResp.setHeader("Cache-Control", "no-cache, no-store");
    pResp.setHeader("Pragma", "no-cache");
    pResp.setDateHeader("Expires", 0);
  }
}
