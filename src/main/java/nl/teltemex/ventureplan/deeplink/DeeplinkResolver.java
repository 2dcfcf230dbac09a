package nl.teltemex.ventureplan.deeplink;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Base64;
import java.util.UUID;

import nl.veltetra.xam.engine.Dataset;
import nl.veltetra.xam.engine.DatasetException;
import nl.veltetra.xam.engine.Operation;
import nl.veltetra.xam.engine.OperationException;
import nl.veltetra.xam.engine.XamEngine;
import nl.knowledgeplaza.util.Log4jUtil;

import org.apache.log4j.Logger;

/**
 * Utility class for resolving deeplinks using the XAMEngine.
 * This class uses the XAMEngine with datasets and operations.
 */
public class DeeplinkResolver {
    
    private static Logger log4j = Log4jUtil.createLogger();
    
    // Dataset name
    private static final String DATASET_NAME = "Deeplink";
    
    // Operation names
    private static final String GET_DEEPLINK_OPERATION = "GetDeeplink";
    
    // XAMEngine components
    protected XamEngine xamEngine;
    protected Dataset deeplinkDataset;
    
    /**
     * Constructor for DeeplinkResolver.
     * Initializes the XAMEngine and obtains the Deeplink dataset.
     *
     * @throws OperationException if the XAMEngine or dataset cannot be initialized
     */
    public DeeplinkResolver() throws OperationException {
        try {
            // Instantiate the XAMEngine
            this.xamEngine = new XamEngine();
            
            // Get the Deeplink dataset
            this.deeplinkDataset = xamEngine.getDataset(DATASET_NAME);
            
            log4j.info("XAMEngine and Deeplink dataset initialized successfully");
        } catch (DatasetException e) {
            log4j.error("Failed to initialize XAMEngine or load Deeplink dataset", e);
            throw new OperationException("Failed to initialize XAMEngine", e);
        }
    }
    
    /**
     * Resolves a deeplink UUID to a target URL.
     *
     * @param uuidStr The UUID string to resolve
     * @return The target URL, or null if no valid deeplink was found
     */
    public String resolveDeeplink(String uuidStr) {
        // Blank input is rejected before the engine is touched.
        if (uuidStr == null || uuidStr.trim().isEmpty()) {
            log4j.warn("Empty UUID provided");
            return null;
        }
        
        try {
            // Parse the UUID to validate the format
            UUID uuid;
            try {
                // Surrounding whitespace is accepted. The canonical form from toString is what
                // gets passed on, so "ABCDEF00-0000-0000-0000-000000000001" is queried as
                // "abcdef00-0000-0000-0000-000000000001".
                uuid = UUID.fromString(uuidStr.trim());
            } catch (IllegalArgumentException e) {
                log4j.warn("Invalid UUID format: " + uuidStr, e);
                return null;
            }
            
            // Get the GetDeeplink operation from the dataset
            Operation getDeeplinkOp = deeplinkDataset.getOperation(GET_DEEPLINK_OPERATION);
            
            if (log4j.isDebugEnabled()) {
                log4j.debug("Resolving deeplink for UUID: " + uuid.toString());
            }
            
            // Set the UUID parameter
            getDeeplinkOp.setParameter("p_uuid", uuid.toString());
            
            // Execute the operation and get the result
            ResultSet rs = getDeeplinkOp.executeAsResultset();
            
            // Process the result
            String targetUrl = null;
            boolean isValid = false;
            
            // Only the first row is used; any further rows are ignored.
            if (rs != null && rs.next()) {
                // A non-null target is wrapped as a page id of the fixed application URL. Its
                // bytes come from getBytes, which uses the platform default charset.
                targetUrl = rs.getString("target_url");
                // JDBC getBoolean gives false for SQL NULL, so a row without is_valid counts as
                // not valid.
                isValid = rs.getBoolean("is_valid");
                
                // The application URL is hardcoded; the target is passed base64-encoded as page id
                if (targetUrl != null)
                    targetUrl = "cheyenne?cddid=main&cmode=kpwindow_ventureplan&PAGEID="+Base64.getEncoder().encodeToString(targetUrl.getBytes());
                
            }
            
            // Validate the result
            if (targetUrl == null) {
                log4j.warn("No deeplink found for UUID: " + uuidStr);
                return null;
            }
            
            // A missing target is reported before validity is checked, so a row with a null
            // target_url logs "not found" whatever is_valid says.
            if (!isValid) {
                log4j.warn("Deeplink found but not valid for UUID: " + uuidStr);
                return null;
            }
            
            log4j.info("Resolved UUID " + uuidStr + " to URL: " + targetUrl);
            return targetUrl;
            
        } catch (OperationException | SQLException e) {
            log4j.error("Error while resolving deeplink", e);
            return null;
        }
    }
}
