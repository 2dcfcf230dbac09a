/*
 * Handles a GET that names a document by doc_id and/or doc_version_id, plus a finan_id and a
 * cddid. It looks up the document's store location through a database function, fetches the
 * document over HTTP through a configured helper page using the caller's session, and parses it
 * into a Finan. That Finan is saved under the given finan_id, and the client is redirected with
 * the original query string. Configuration and the JDBC pool are resolved once in the constructor
 * and shared by every request, with database access going through getConnection and
 * returnConnection.
 */
package nl.teltemex.ventureplan.finan;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Connection;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import nl.knowledgeplaza.util.ConfigurationProperties;
import nl.knowledgeplaza.util.JdbcUtil;
import nl.knowledgeplaza.util.Log4jUtil;
import nl.knowledgeplaza.util.pool.JdbcConnectionPool;
import nl.knowledgeplaza.util.pool.JdbcConnectionPoolFactory;

import org.apache.log4j.Logger;

/**
 * Servlet implementation class for Servlet: FinanServlet
 *
 */
 public class FinanServlet extends HttpServlet {
	public static final String SOURCECODE_VERSION = "$Revision: 1.1 $";
  private static Logger log4j = Log4jUtil.createLogger();

  private String iJdbcPool = null;
  private JdbcConnectionPool iJdbcConnectionPool = null;
  private String iDocStoreBase;

	public FinanServlet() {
		super();

		log4j.info("FinanServlet constructor called");

    // Settings are read only here, so a configuration change takes effect only in a new servlet
    // instance; the pool named by defaultJdbcConnectionName is looked up once and reused by every
    // request.
    iJdbcPool = ConfigurationProperties.get().get("defaultJdbcConnectionName");
    iDocStoreBase = ConfigurationProperties.get().get("DOCSTORE_BASE");
    if (log4j.isDebugEnabled()) {
      log4j.debug("JdbcPool=" + iJdbcPool);
      log4j.debug("docstoreBase=" + iDocStoreBase);
    }

    iJdbcConnectionPool = JdbcConnectionPoolFactory.getConnectionPool(iJdbcPool);

    log4j.info("FinanServlet constructor returns");
	}

	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	protected void doGet(HttpServletRequest pReq, HttpServletResponse pResp)
		throws ServletException, IOException
		{

    log4j.info("FinanServlet.doGet called");

    // Analyze the parameters tha we got
    Integer lDocId = null;
    Integer lDocVersion = null;
    Integer lFinanId = null;
    String lNextCddid = null;

    // At least one of doc_id and doc_version_id is required; a missing one stays null and is
    // passed as a null parameter to the location lookup, and a non-numeric value makes new Integer
    // throw NumberFormatException, which is not wrapped in ServletException.
    if (pReq.getParameter("doc_id") == null && pReq.getParameter("doc_version_id") == null) {
      throw new ServletException("no doc_id or doc_version_id");
    } else {
      if (pReq.getParameter("doc_id") != null) {
        lDocId = new Integer(pReq.getParameter("doc_id"));
        if (log4j.isDebugEnabled()) log4j.debug("doc_id=" + lDocId);
      }
      if (pReq.getParameter("doc_version_id") != null) {
        lDocVersion = new Integer(pReq.getParameter("doc_version_id"));
        if (log4j.isDebugEnabled()) log4j.debug("doc_version_id=" + lDocVersion);
      }
    }

    if (pReq.getParameter("finan_id") != null) {
      lFinanId = new Integer(pReq.getParameter("finan_id"));
      if (log4j.isDebugEnabled()) log4j.debug("finan_id=" + lFinanId);
    } else {
      throw new ServletException("no finan_id");
    }

    if (pReq.getParameter("cddid") != null) {
      lNextCddid = pReq.getParameter("cddid");
    } else {
      throw new ServletException("no cddid");
    }

    // Do the work
    // First get the document from docstore
    String lDocStoreLocation = iDocStoreBase + "/" + getDocstoreLocation(lDocId, lDocVersion);
    
    // The context setting must carry its own leading slash since none is added; for example, with
    // DOCSTORE_BASE /store and a looked-up location a/b.doc, the url parameter below becomes
    // %2Fstore%2Fa%2Fb.doc after UTF-8 encoding.
    String lUrl = "http://" + ConfigurationProperties.get().get("Cheyenne.host") + ":" + ConfigurationProperties.get().get("Cheyenne.port")
        + ConfigurationProperties.get().get("Cheyenne.context") + "/";
    // The session id travels as a jsessionid path segment, which servlet containers read as the
    // session, so the fetch runs in the caller's session.
    lUrl += "jsp/callDocstore.jsp;jsessionid=" + pReq.getSession().getId() + '?';
    lUrl += "url=" + URLEncoder.encode(lDocStoreLocation, "UTF-8") + '&';
    lUrl += "&P_DOC_ID=" + lDocId;
    // the session id is masked so it does not end up in the log
    if (log4j.isDebugEnabled()) log4j.debug("docStoreLocation=" + lUrl.replace(pReq.getSession().getId(), "***"));

    try {
      URL content = new URL(lUrl);
      InputStream in = content.openStream();
      // The whole fetched stream is handed to Finan, and the finan_id is set before save is
      // called.
      Finan lFinan = new Finan(in);
      lFinan.setFinanId(lFinanId);
      lFinan.save();

      // and redirect back to Cheyenne
      String lRedirUrl = "cheyenne?" + pReq.getQueryString();
      if (log4j.isDebugEnabled()) log4j.debug("redirecting to:" + lRedirUrl);
      // The redirect target is relative and repeats the incoming query string unchanged.
      pResp.sendRedirect(lRedirUrl);

    } catch (MalformedURLException e) {
      // MalformedURLException must be caught before IOException because it is a subclass of it;
      // both are logged and rethrown wrapped, so no redirect is sent.
      log4j.error("Could not get source document", e);
      throw new ServletException(e);
    } catch (IOException e) {
      log4j.error("Could not get source document", e);
      throw new ServletException(e);
    }

    log4j.info("FinanServlet.doGet returns");
	}

  /**
   * Runs the database function vp_documents.get_docstore_location with both ids and returns its
   * docstore_loc column; a null result raises a ServletException that the catch below wraps again,
   * as it does any other failure.
   */
  private String getDocstoreLocation(Integer pDocID, Integer pVersionId) throws ServletException {
  	log4j.info("FinanServlet.getDocstoreLocation called");

    String lDocstoreLoc = "";

    Connection lConn = null;
    String lSql = "select * from vp_documents.get_docstore_location(?,?) docstore_loc";
    try {
      lConn = getConnection();
      Object[] params = new Object[] { pDocID, pVersionId };
      JdbcUtil.JdbcMap lResult = JdbcUtil.queryAsMap(lConn, lSql, params);
      lDocstoreLoc = lResult.getString("docstore_loc");
      if (lDocstoreLoc == null)
        throw new ServletException("no docstore location for doc_id=" + pDocID + ", doc_version_id=" + pVersionId);
      if (log4j.isDebugEnabled()) log4j.debug("vp_documents.get_docstore_location result: value=" + lDocstoreLoc);
      // Commits before the finally block hands the connection back to the pool.
      lConn.commit();
    } catch (Exception e) {
      log4j.error("Could not get docstore location", e);
      throw new ServletException("Could not get docstore location", e);
    } finally {
      // Runs on success and on failure; lConn is still null if borrowing failed, which
      // returnConnection tolerates.
      returnConnection(lConn);
    }

    log4j.info("FinanServlet.getDocstoreLocation returns, value=");
    return lDocstoreLoc;
  }

  private Connection getConnection() {
    log4j.info("FinanServlet.getConnection called");
    Connection lConn = null;
    if (log4j.isDebugEnabled()) log4j.debug("Borrowing connection from pool");
    // Each borrowed connection must be given back through returnConnection, as getDocstoreLocation
    // does in its finally block.
    lConn = iJdbcConnectionPool.borrowConnection();
    log4j.info("FinanServlet.getConnection returns, value=" + lConn);
    return lConn;
  }

  private void returnConnection(Connection lConn) {
    log4j.info("FinanServlet.returnConnection called, conn=" + lConn);
    if (lConn != null) {
      if (log4j.isDebugEnabled()) log4j.debug("Returning connection from pool");
      iJdbcConnectionPool.returnConnection(lConn);
    }
  }

}
