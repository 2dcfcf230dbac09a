/*
 * Base class for the integration tests. Before each test class it runs the schema script, starts
 * an embedded Jetty server on a free loopback port that serves src/main/webapp under /ventureplan,
 * and records the base URL. After the class it stops the server. The helpers give subclasses GET
 * connections that do not follow redirects, direct JDBC access built from the same settings the
 * pool reads, and a generated two-sheet workbook. get depends on the static server and URL, so it
 * works only after startWebApp has run.
 */
package nl.teltemex.ventureplan;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import nl.knowledgeplaza.util.ConfigurationProperties;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * Applies the schema and serves the webapp from its web.xml on loopback, as /ventureplan.
 */
public abstract class WebAppTestCase
{
  private static Server iServer = null;
  private static String iBaseUrl = null;

  @BeforeClass
  public static void startWebApp() throws Exception {
    // The whole script goes to one Statement.execute call, so the driver must accept several
    // statements in one string. It runs again for every test class that extends this one.
    execute(new String(Files.readAllBytes(Paths.get("src/main/resources/schema.sql")), StandardCharsets.UTF_8));
    // Port 0 lets the operating system pick a free port; the real port can only be read after
    // start.
    iServer = new Server(new InetSocketAddress("localhost", 0));
    WebAppContext lContext = new WebAppContext("src/main/webapp", "/ventureplan");
    // Parent-first loading makes the webapp use the test classpath's classes. The tests and the
    // webapp then share static state such as ConfigurationProperties, so the system property set
    // below reaches the webapp.
    lContext.setParentLoaderPriority(true);
    iServer.setHandler(lContext);
    iServer.start();
    // The one connector is the one the Server(InetSocketAddress) constructor created.
    int lPort = ((ServerConnector)iServer.getConnectors()[0]).getLocalPort();
    // the import fetches the workbook from the host's page on this server
    System.setProperty("Cheyenne.port", String.valueOf(lPort));
    // The trailing slash lets callers pass paths such as "finan?..." without a leading one.
    iBaseUrl = "http://localhost:" + lPort + "/ventureplan/";
  }

  @AfterClass
  public static void stopWebApp() throws Exception {
    iServer.stop();
  }

  /**
   * Tests can assert on a 302 and its Location header because redirects are not followed.
   * HttpURLConnection sends the request only when the response code or a header is first asked
   * for.
   */
  protected static HttpURLConnection get(String pPath) throws IOException {
    HttpURLConnection lConn = (HttpURLConnection)new URL(iBaseUrl + pPath).openConnection();
    lConn.setInstanceFollowRedirects(false);
    return lConn;
  }

  /**
   * The connection is opened fresh, with auto-commit on by JDBC default. Setup and cleanup
   * statements are therefore committed at once and visible to the webapp's pooled connections.
   */
  protected static Connection connect() throws SQLException {
    ConfigurationProperties lConfig = ConfigurationProperties.get();
    String lPool = lConfig.get("defaultJdbcConnectionName");
    return DriverManager.getConnection(lConfig.get(lPool + ".url"), lConfig.get(lPool + ".user"),
        lConfig.get(lPool + ".password"));
  }

  protected static void execute(String pSql) throws SQLException {
    try (Connection lConn = connect(); Statement lStmt = lConn.createStatement()) {
      lStmt.execute(pSql);
    }
  }

  /**
   * The first column of every row, as text.
   */
  protected static List<String> query(String pSql) throws SQLException {
    List<String> lRows = new ArrayList<String>();
    try (Connection lConn = connect(); Statement lStmt = lConn.createStatement();
         ResultSet lRs = lStmt.executeQuery(pSql)) {
      // A SQL NULL adds null to the list. For select count(*) the list has one element, such as
      // "4".
      while (lRs.next())
        lRows.add(lRs.getString(1));
    }
    return lRows;
  }

  /**
   * A finan workbook of two sheets, Balans and Resultaat, each with the reeksen 2024 (a text cell)
   * begroting and 2025 (a date cell) realisatie, and the codes omzet (level 1) and kosten (level 2);
   * kosten has no number in the 2024 reeks.
   */
  public static void writeWorkbook(File pFile, double pValue) throws IOException {
    HSSFWorkbook lWorkbook = new HSSFWorkbook();
    HSSFCellStyle lYearStyle = lWorkbook.createCellStyle();
    // The "yyyy" format only changes how the date cell displays; its stored value is still a date.
    lYearStyle.setDataFormat(lWorkbook.createDataFormat().getFormat("yyyy"));
    for (String lName : new String[] {"Balans", "Resultaat"}) {
      HSSFSheet lSheet = lWorkbook.createSheet(lName);
      HSSFRow lYears = lSheet.createRow(0);
      lYears.createCell(3).setCellValue("2024");
      HSSFCell lDate = lYears.createCell(4);
      // Month 0 is January in GregorianCalendar, so this is 1 January 2025.
      lDate.setCellValue(new GregorianCalendar(2025, 0, 1).getTime());
      lDate.setCellStyle(lYearStyle);
      HSSFRow lTypes = lSheet.createRow(1);
      lTypes.createCell(3).setCellValue("begroting");
      lTypes.createCell(4).setCellValue("realisatie");
      HSSFRow lOmzet = lSheet.createRow(2);
      lOmzet.createCell(0).setCellValue(1);
      lOmzet.createCell(1).setCellValue("omzet");
      // With pValue 10 each sheet holds omzet 10 in column 3, omzet 20 in column 4 and kosten 30
      // in column 4.
      lOmzet.createCell(3).setCellValue(pValue);
      lOmzet.createCell(4).setCellValue(pValue * 2);
      HSSFRow lKosten = lSheet.createRow(3);
      lKosten.createCell(0).setCellValue(2);
      lKosten.createCell(1).setCellValue("kosten");
      // The text "n/a" leaves kosten with no number in the 2024 column, so each sheet has three
      // numeric cells.
      lKosten.createCell(3).setCellValue("n/a");
      lKosten.createCell(4).setCellValue(pValue * 3);
    }
    // Creates the folder path, such as the docstore's test folder, before writing. pFile must have
    // a parent in its path.
    pFile.getParentFile().mkdirs();
    try (OutputStream lOut = new FileOutputStream(pFile)) {
      lWorkbook.write(lOut);
    }
  }
}
