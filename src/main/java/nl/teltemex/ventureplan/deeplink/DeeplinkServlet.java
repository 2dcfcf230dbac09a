package nl.teltemex.ventureplan.deeplink;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import nl.innovationinvestments.cheyenne.engine.servlet.HeaderUtil;
import nl.knowledgeplaza.util.Log4jUtil;

import org.apache.log4j.Logger;

/**
 * Servlet that handles deeplink redirects from short UUID-based links
 * to a target URL.
 */
public class DeeplinkServlet extends HttpServlet {
    /**
     * HttpServlet is Serializable; a fixed ID keeps serialized forms compatible across recompiles.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Static, so all instances of this servlet share one logger.
     */
    private static Logger log4j = Log4jUtil.createLogger();
    
    /**
     * Initializes the DeeplinkServlet.
     */
    @Override
    public void init() throws ServletException {
        // GenericServlet.init(ServletConfig) stores the config before calling this no-arg init, so
        // getServletConfig() already works here.
        super.init();
        log4j.info("Initialiseren DeeplinkServlet");
    }
    
    /**
     * Handles GET requests to the DeeplinkServlet.
     * Resolves UUID-based deeplinks to target URLs and redirects the client.
     * 
     * @param request The HTTP request object
     * @param response The HTTP response object
     * @throws ServletException If a servlet-specific error occurs
     * @throws IOException If an I/O error occurs
     */
    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // Clear the Set-Cookie header
        response.setHeader("Set-Cookie","");
        
        // Set the standard response headers
        HeaderUtil.setHeaders(response);
        
        // Use our helper class to handle the redirect
        DeeplinkRedirectHandler.handleDeeplinkRedirect(request, response);
    }
    
    /**
     * Cleans up when the servlet is destroyed.
     */
    @Override
    public void destroy() {
        log4j.info("Afsluiten DeeplinkServlet");
        
        // Shut down the redirect handler
        DeeplinkRedirectHandler.shutdown();
        
        // Runs after the handler shutdown, so the handler is cleaned up before the container-level
        // release.
        super.destroy();
    }
}
