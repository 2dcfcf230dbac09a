/*
 * Sends every GET request to the static DeeplinkRedirectHandler, logs on init and destroy, and
 * shuts the handler down when the container destroys the servlet. Unlike DeeplinkServlet, doGet
 * clears no Set-Cookie header and sets no standard headers before delegating.
 */
package nl.teltemex.ventureplan.deeplink.examples;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import nl.teltemex.ventureplan.deeplink.DeeplinkRedirectHandler;

import org.apache.log4j.Logger;

/**
 * Example of using the DeeplinkRedirectHandler in a servlet.
 */
public class DeeplinkServletExample extends HttpServlet {
    private static final long serialVersionUID = 1L;
    private static final Logger logger = Logger.getLogger(DeeplinkServletExample.class);
    
    @Override
    public void init() throws ServletException {
        super.init();
        logger.info("Initializing DeeplinkServletExample");
    }
    
    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) 
            throws ServletException, IOException {
        
        // Use the DeeplinkRedirectHandler to handle the redirect
        DeeplinkRedirectHandler.handleDeeplinkRedirect(request, response);
    }
    
    @Override
    public void destroy() {
        // The handler is reached only through static methods, so this shutdown is the same call
        // DeeplinkServlet makes in its own destroy.
        logger.info("Shutting down DeeplinkServletExample");
        
        // Shut down the redirect handler
        DeeplinkRedirectHandler.shutdown();
        
        super.destroy();
    }
}
