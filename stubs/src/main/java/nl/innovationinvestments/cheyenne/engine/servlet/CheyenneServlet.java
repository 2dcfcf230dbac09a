package nl.innovationinvestments.cheyenne.engine.servlet;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Stand-in for the Cheyenne host's page (the host web application is not rebuilt):
 * a plain 200 answer naming the query it was given.
 */
public class CheyenneServlet extends HttpServlet
{
  private static final long serialVersionUID = 1L;

  protected void doGet(HttpServletRequest pReq, HttpServletResponse pResp) throws IOException {
    pResp.setContentType("text/plain; charset=UTF-8");
    pResp.getWriter().println("Cheyenne page, query: " + pReq.getQueryString());
  }
}
