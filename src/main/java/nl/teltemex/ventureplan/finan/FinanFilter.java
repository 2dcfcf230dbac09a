/*
 * Servlet filter that, on a request carrying doFinanImport, fetches a spreadsheet from the
 * document store and imports it as a finan before passing the request on. It looks up the
 * document's store location with a database function and builds an HTTP URL to a JSP on a host
 * read from configuration. It then reads the response as an Excel workbook through Finan and saves
 * it under the given finan_id. Configuration and the connection pool are loaded lazily on the
 * first import request rather than in init. Requests without the parameter, or that are not HTTP,
 * go straight down the chain.
 */
package nl.teltemex.ventureplan.finan;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Connection;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import nl.knowledgeplaza.util.ConfigurationProperties;
import nl.knowledgeplaza.util.JdbcUtil;
import nl.knowledgeplaza.util.Log4jUtil;
import nl.knowledgeplaza.util.pool.JdbcConnectionPool;
import nl.knowledgeplaza.util.pool.JdbcConnectionPoolFactory;

import org.apache.log4j.Logger;

/**
 * Servlet filter to import a 'finan' docuemnet into the database.
 * The import is done when request parameter doFinanImport is present; it then requires doc_id or
 * doc_version_id, and finan_id.
 */
public class FinanFilter implements Filter
{
  public static final String SOURCECODE_VERSION = "$Revision: 1.2 $";

  private static Logger log4j = Log4jUtil.createLogger();
  private String iJdbcPool = null;
  private JdbcConnectionPool iJdbcConnectionPool = null;
  private String iDocStoreBase;
  /**
   * Set once doInit has run; the check and the set both happen inside a block synchronized on the
   * filter, so concurrent first requests run doInit only once.
   */
  volatile boolean iInitialized = false;

public void destroy() {

  }

  public void doFilter(ServletRequest request, ServletResponse response,
                       FilterChain chain) throws IOException, ServletException {
    log4j.info("FinanFilter.doFilter called");

    if (request instanceof HttpServletRequest && response instanceof HttpServletResponse
        && request.getParameter("doFinanImport") != null)
    {
      synchronized ( this )
      {
        if ( !iInitialized )
        {
          doInit();
          iInitialized = true;
        }
      }
      HttpServletRequest lReq = (HttpServletRequest)request;
      HttpServletResponse lResp = (HttpServletResponse)response;

      Integer lDocId = null;
      Integer lDocVersion = null;
      Integer lFinanId = null;

      // At least one of doc_id and doc_version_id is required. Either may be absent; the absent
      // one stays null and is passed as null to the location lookup.
      if (lReq.getParameter("doc_id")==null &&
          lReq.getParameter("doc_version_id")==null)
         throw new ServletException("no doc_id or doc_version_id");


      if (lReq.getParameter("doc_id")!=null)
      {
          // new Integer throws NumberFormatException on a non-numeric parameter, and this method
          // does not catch it.
          lDocId = new Integer(lReq.getParameter("doc_id"));
         if (log4j.isDebugEnabled())
            log4j.debug("doc_id="+lDocId);
      }

      if (lReq.getParameter("doc_version_id")!=null)
      {
          lDocVersion = new Integer(lReq.getParameter("doc_version_id"));
         if (log4j.isDebugEnabled())
            log4j.debug("doc_version_id="+lDocVersion);
      }

      if (lReq.getParameter("finan_id")==null)
        throw new ServletException("no finan_id");

      lFinanId = new Integer(lReq.getParameter("finan_id"));

      if (log4j.isDebugEnabled())
         log4j.debug("finan_id="+lFinanId);


      // The location from the database is appended to the DOCSTORE_BASE setting with a slash in
      // between.
      String lDocStoreLocation = iDocStoreBase + "/" + getDocstoreLocation(lDocId, lDocVersion);

      String lHost = ConfigurationProperties.get().get("Cheyenne.host");
      String lPort = ConfigurationProperties.get().get("Cheyenne.port");
      String lContext = ConfigurationProperties.get().get("Cheyenne.context");

      String contentUrl = "http://" + lHost + ":" + lPort + lContext + "/";

      // The jsessionid path parameter carries the current session id with the request, in the
      // standard servlet URL-rewriting form; getSession creates a session if none exists.
      contentUrl += "jsp/callDocstore.jsp;jsessionid=" + lReq.getSession().getId() + '?';
      // The location is URL-encoded as UTF-8 because it is sent as a query parameter value.
      contentUrl += "url=" +  URLEncoder.encode(lDocStoreLocation, "UTF-8") + '&';
      contentUrl += "&P_DOC_ID=" + lDocId;

     if (log4j.isDebugEnabled())
         log4j.debug("docStoreLocation="+lDocStoreLocation);

      try {
        URL content = new URL(contentUrl);

        InputStream in = content.openStream();

        // The stream is parsed in full before saving, and chain.doFilter runs only after the save
        // finished without an exception.
        Finan lFinan = new Finan(in);
        lFinan.setFinanId(lFinanId.intValue());
        lFinan.save();

        chain.doFilter(lReq, lResp);


      } catch (MalformedURLException e) {
          // Failures opening the URL or reading the workbook are logged and rethrown as
          // ServletException; an IllegalStateException from save is not caught here and leaves
          // doFilter as it is.
          log4j.error("Could not get source document", e);
          throw new ServletException(e);
      } catch (IOException e) {
          log4j.error("Could not get source document", e);
          throw new ServletException(e);
      }
    }
    else
    {
      chain.doFilter(request, response);
    }
    log4j.info("FinanFilter.doFilter returned");
  }

  public void init(FilterConfig pArg0) throws ServletException {

  }

  private void doInit() {
    log4j.info("FinanFilter.init called");

    iJdbcPool = ConfigurationProperties.get().get("defaultJdbcConnectionName");
    iDocStoreBase = ConfigurationProperties.get().get("DOCSTORE_BASE");
    if (log4j.isDebugEnabled())
    {
      log4j.debug("JdbcPool=" + iJdbcPool);
      log4j.debug("docstoreBase=" + iDocStoreBase);
    }

    iJdbcConnectionPool = JdbcConnectionPoolFactory.getConnectionPool(iJdbcPool);

    log4j.info("FinanFilter.init returns");
  }


  /**
   * Calls vp_documents.get_docstore_location with the two ids and returns the docstore_loc column.
   * Any failure is caught and rethrown as a ServletException with the general message and the
   * original as cause, including the ServletException thrown inside the try for a null result. The
   * connection is returned in every case.
   */
  private String getDocstoreLocation(Integer pDocID, Integer pVersionId) throws ServletException {
    log4j.info("FinanFilter.getDocstoreLocation called");

    String lDocstoreLoc = "";
    Connection lConn = null;
    String lSql = "select * from vp_documents.get_docstore_location(?,?) docstore_loc";
    try {
      lConn = getConnection();
      Object[] params = {pDocID , pVersionId};
      JdbcUtil.JdbcMap lResult = JdbcUtil.queryAsMap(lConn, lSql, params);

      lDocstoreLoc = lResult.getString("docstore_loc");
      if (lDocstoreLoc == null)
        throw new ServletException("no docstore location for doc_id=" + pDocID + ", doc_version_id=" + pVersionId);

        if (log4j.isDebugEnabled())
          log4j.debug("vp_documents.get_docstore_location result: value=" + lDocstoreLoc);

        lConn.commit();

    }
    catch (Exception e) {
      log4j.error("Could not get docstore location", e);
      throw new ServletException("Could not get docstore location", e);
    }
    finally {
      returnConnection(lConn);
    }

    log4j.info("FinanFilter.getDocstoreLocation returns, value=");

    return lDocstoreLoc;
  }


  private Connection getConnection()
  {
    log4j.info("FinanFilter.getConnection called");
    Connection lConn = null;
    if (log4j.isDebugEnabled())
      log4j.debug("Borrowing connection from pool");
    lConn = iJdbcConnectionPool.borrowConnection();
    log4j.info("FinanFilter.getConnection returns, value=" + lConn);
    return lConn;
  }

  private void returnConnection(Connection lConn) {
    log4j.info("FinanFilter.returnConnection called, conn=" + lConn);
    if (lConn != null) {
      if (log4j.isDebugEnabled())
        log4j.debug("Returning connection from pool");
      iJdbcConnectionPool.returnConnection(lConn);
    }
    log4j.info("FinanFilter.returnConnection returns");
  }



}
