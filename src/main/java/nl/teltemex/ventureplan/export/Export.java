/*
 * Reads every row of a database view named export_<name> through a pooled JDBC connection and
 * turns a result set into a JSON array with one object per row. The constructor looks up the pool
 * by a configured name. Each export call borrows one connection, copies the rows into a
 * disconnected CachedRowSet and hands the connection back, so the returned rows stay readable
 * afterwards. During conversion, column-label suffixes steer each value: #JSON and #JSONARRAY
 * parse the text, and #FILE swaps the value for the contents of a text file under a configured
 * directory.
 */
package nl.teltemex.ventureplan.export;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;

import nl.knowledgeplaza.util.ConfigurationProperties;
import nl.knowledgeplaza.util.FileUtil;
import nl.knowledgeplaza.util.Log4jUtil;
import nl.knowledgeplaza.util.StringUtil;
import nl.knowledgeplaza.util.pool.JdbcConnectionPool;
import nl.knowledgeplaza.util.pool.JdbcConnectionPoolFactory;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class Export
{
    /**
     * Revision keyword
     */
    public static final String SOURCECODE_VERSION = "$Revision: 1.1 $";
    /**
     * Log4j logger
     */
    private static Logger log4j = Log4jUtil.createLogger();
    /**
     * Configured pool name, kept only to look up the pool in the constructor.
     */
    private String iJdbcPool = null;
    /**
     * The JDBC connection pool
     */
    private JdbcConnectionPool iJdbcConnectionPool = null;
    
    public ResultSet export(String pView)
    {
        // the view name is put into the statement, so only plain identifier characters are allowed
        if (pView == null || !pView.matches("[A-Za-z0-9_]+"))
        {
            // A rejected name gives null rather than an exception, so callers must handle a null
            // result.
            return null;
        }
        Connection conn = getConnection();
        ResultSet retVal = null;
        
        // With pView "projects" the statement becomes select * from export_projects order by 1,
        // sorted on the view's first column.
        String stmt = "select * from export_"+pView+" order by 1";
        // The statement is closed by try-with-resources; the connection is returned separately in
        // the finally block.
        try (PreparedStatement exportCS = conn.prepareStatement(stmt))
        {
            // the rows are copied, so the statement can be closed and the connection returned
            CachedRowSet rows = RowSetProvider.newFactory().createCachedRowSet();
            rows.populate(exportCS.executeQuery());
            retVal = rows;
        }
        catch (SQLException e)
        {
            // On a failed query the stack trace is printed and retVal stays null.
            e.printStackTrace();
        }
        finally
        {
            // Runs on success and failure alike, so every borrowed connection goes back to the
            // pool.
            returnConnection(conn);
        }
        return retVal;
    }
    
    public Export()
    {
        log4j.info("Export constructor called");
        // Each new Export resolves its pool from the defaultJdbcConnectionName property.
        iJdbcPool = ConfigurationProperties.get().get("defaultJdbcConnectionName");
        if (log4j.isDebugEnabled())
        {
            log4j.debug("JdbcPool=" + iJdbcPool);
        }
        iJdbcConnectionPool = JdbcConnectionPoolFactory.getConnectionPool(iJdbcPool);
        log4j.info("Export constructor returns");
    }
    
    private Connection getConnection()
    {
        log4j.info("Export.getConnection called");
        Connection lConn = null;
        if (log4j.isDebugEnabled())
        {
            log4j.debug("Borrowing connection from pool");
        }
        // Must be paired with returnConnection, as export does in its finally block.
        lConn = iJdbcConnectionPool.borrowConnection();
        log4j.info("FinanDAO.getConnection returns, value=" + lConn);
        return lConn;
    }
    
    private void returnConnection(Connection lConn)
    {
        log4j.info("Export.returnConnection called, conn=" + lConn);
        // Skips the pool call when no connection was borrowed.
        if (lConn != null)
        {
            if (log4j.isDebugEnabled())
            {
                log4j.debug("Returning connection from pool");
            }
            iJdbcConnectionPool.returnConnection(lConn);
        }
    }
    
    public JSONArray convertResultSetIntoJSON(ResultSet resultSet) throws Exception
    {
        JSONArray jsonArray = new JSONArray();
        
        while (resultSet.next())
        {
            // Column numbering in JDBC starts at 1, hence the i + 1 below.
            int total_columns = resultSet.getMetaData().getColumnCount();
            JSONObject obj = new JSONObject();
            for (int i = 0; i < total_columns; i++)
            {
                String columnName = resultSet.getMetaData().getColumnLabel(i + 1);
                Object columnValue = resultSet.getObject(i + 1);
                
                // if value in DB is null, then we don't need to json-ify
                if (columnName.endsWith("#JSON") && columnValue != null)
                {
                    // A label such as data#JSON yields key data with the text parsed as a JSON
                    // object; a parse error propagates out of this method.
                    columnValue = new JSONObject(columnValue.toString());
                    columnName = columnName.replaceAll("#JSON", "");
                }
                else if (columnName.endsWith("#JSONARRAY") && columnValue != null)
                {
                    columnValue = new JSONArray(columnValue.toString());
                    columnName = columnName.replaceAll("#JSONARRAY", "");
                } else if (columnName.endsWith("#FILE") && columnValue != null)
                {
                    // A value 42 gives the file name 42_xam_intake_answer, which determinePath
                    // places in nested one-character subdirectories.
                    File lPath = determinePath(columnValue + "_xam_intake_answer");
                    columnName = columnName.replaceAll("#FILE", "");
                    String lContent = "";
                    try {
                        lContent = FileUtil.readIntoString(lPath);
                    }
                    catch (FileNotFoundException e)
                    {
                        // A missing or unreadable file yields an empty string, not an error.
                        lContent = "";
                    }
                    catch (IOException e)
                    {
                        lContent = "";
                    }
                    // put content
                    columnValue = lContent;
                }
                
                // it may have key values duplication, in that case, rename the duplicated one
                if ((obj.has(columnName)))
                {
                    // Two columns labelled name give keys name and name1.
                    columnName = columnName + "1";
                }
                
                obj.put(columnName, columnValue);
            }
            jsonArray.put(obj);
        }
        
        return jsonArray;
    }
    
    private String determineFilenameEssence(String filename)
    {
        // Lowercases the name and filters it against the letters and digits, so 42_Xam becomes
        // 42xam.
        return StringUtil.filter(filename.toLowerCase(), "abcdefghijklmnopqrtsuvwxyz1234567890");
    }
    
    private File determinePath(String filename)
    {
        String lFilenameEssence = determineFilenameEssence(filename);
        if (lFilenameEssence.length() < 3)
        {
            // The first two characters of the essence pick the subdirectories, so shorter essences
            // are refused.
            throw new IllegalArgumentException("Filename essenence length must be >= 3: " + filename);
        }
        // The configured base path is concatenated directly, so it needs its own trailing
        // separator; essence 42xam... gives base + 4/2/ + filename.
        String lPathname = ConfigurationProperties.get().get("DD_TEXT_FILE_PATH") + //
                lFilenameEssence.substring(0, 1) +
                File.separator + //
                lFilenameEssence.substring(1, 2) +
                File.separator + //
                filename;
       File lPath = new File(lPathname);
        return lPath;
    }
}
