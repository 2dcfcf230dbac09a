package nl.innovationinvestments.cheyenne.engine.servlet;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Stand-in for the Cheyenne host's jsp/callDocstore.jsp (the host web application is not rebuilt):
 * streams back the document file that the url parameter names, in this machine's docstore folder.
 */
public class CallDocstoreServlet extends HttpServlet
{
  private static final long serialVersionUID = 1L;

  protected void doGet(HttpServletRequest pReq, HttpServletResponse pResp) throws IOException {
    File lFile = new File(pReq.getParameter("url"));
    if (!lFile.isFile()) {
      pResp.sendError(HttpServletResponse.SC_NOT_FOUND);
      return;
    }
    pResp.setContentType("application/octet-stream");
    Files.copy(lFile.toPath(), pResp.getOutputStream());
  }
}
