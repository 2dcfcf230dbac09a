package nl.teltemex.ventureplan.deeplink;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import nl.knowledgeplaza.util.Log4jUtil;
import nl.veltetra.xam.engine.OperationException;

import org.apache.log4j.Logger;

/**
 * Helper that redirects a deeplink request to the target of its UUID.
 * It keeps one DeeplinkResolver for the servlets that use it.
 */
public class DeeplinkRedirectHandler {
    
    private static Logger log4j = Log4jUtil.createLogger();
    
    // Request parameter that holds the UUID
    private static final String UUID_PARAMETER = "uuid";
    
    private static DeeplinkResolver resolver;
    
    /**
     * Redirects to the target of the request's deeplink, or answers 404 when it has none.
     *
     * @param request The HTTP request object
     * @param response The HTTP response object
     * @throws ServletException If the resolver cannot be initialized
     * @throws IOException If an I/O error occurs
     */
    public static void handleDeeplinkRedirect(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        String uuid = request.getParameter(UUID_PARAMETER);
        String targetUrl = getResolver().resolveDeeplink(uuid);
        
        // The resolver gives null for a missing, blank, malformed, unknown or invalid UUID and for
        // lookup errors, so all of these answer 404.
        if (targetUrl == null) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND, "Deeplink not found");
            return;
        }
        
        if (log4j.isDebugEnabled()) {
            log4j.debug("Redirecting deeplink " + uuid + " to " + targetUrl);
        }
        response.sendRedirect(targetUrl);
    }
    
    /**
     * Lets the resolver go.
     */
    public static synchronized void shutdown() {
        // The next request after this builds a fresh resolver through getResolver.
        resolver = null;
    }
    
    /**
     * Built on first use and kept for later calls. The method is synchronized so concurrent first
     * requests build only one resolver. If construction fails, the field stays null and the next
     * request tries again.
     */
    private static synchronized DeeplinkResolver getResolver() throws ServletException {
        if (resolver == null) {
            try {
                resolver = new DeeplinkResolver();
            } catch (OperationException e) {
                throw new ServletException("Could not initialize the deeplink resolver", e);
            }
        }
        return resolver;
    }
}
