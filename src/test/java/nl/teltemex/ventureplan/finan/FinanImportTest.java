/*
 * Imports the generated workbook over HTTP, once through the finan servlet and once through the
 * filter in front of the cheyenne page. It then reads back what was stored by joining
 * vp_finans.reeks and vp_finans.value. The workbook is written to
 * DOCSTORE_BASE/test/finan_import.xls, and a doc_version row for doc_id 9001 points at that
 * relative path. The servlet is called with doc_id, and the filter with the doc_version_id that
 * the insert returned. Finan ids 9001 to 9003 are cleared before and after the class. Each test
 * that imports writes the workbook again first.
 */
package nl.teltemex.ventureplan.finan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import nl.knowledgeplaza.util.ConfigurationProperties;
import nl.teltemex.ventureplan.WebAppTestCase;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The import through FinanServlet and through FinanFilter, over HTTP.
 */
public class FinanImportTest extends WebAppTestCase
{
  /**
   * Resolved from the configuration when the class loads. Its path under DOCSTORE_BASE is the
   * docstore_loc stored below.
   */
  private static final File WORKBOOK = new File(ConfigurationProperties.get().get("DOCSTORE_BASE"), "test/finan_import.xls");
  private static String iVersionId = null;

  @BeforeClass
  public static void storeDocument() throws Exception {
    removeData();
    // The returning clause gives the new id as the only row, and query returns it as text for the
    // filter URL.
    iVersionId = query("insert into vp_documents.doc_version (doc_id, docstore_loc) "
        + "values (9001, 'test/finan_import.xls') returning doc_version_id").get(0);
  }

  @AfterClass
  public static void removeData() throws Exception {
    execute("delete from vp_finans.reeks where finan_id between 9001 and 9003;"
        + "delete from vp_documents.doc_version where doc_id = 9001");
  }

  private static List<String> stored(int pFinanId) throws Exception {
    // Each stored value becomes one line of text, such as "Balans 2025 realisatie kosten 2 30" for
    // pValue 10. Ordering by that text fixes the list order.
    return query("select r.category || ' ' || r.jaar || ' ' || r.type || ' ' || v.code || ' ' || v.level || ' ' || v.value"
        + " from vp_finans.reeks r join vp_finans.value v on v.reeks_id = r.reeks_id"
        + " where r.finan_id = " + pFinanId + " order by 1");
  }

  private static List<String> expected(int pValue) {
    // Listed in the same text order stored() uses, so kosten comes before omzet within a sheet and
    // year. Kosten has no 2024 line because that cell holds text.
    return Arrays.asList("Balans 2024 begroting omzet 1 " + pValue, "Balans 2025 realisatie kosten 2 " + pValue * 3,
        "Balans 2025 realisatie omzet 1 " + pValue * 2, "Resultaat 2024 begroting omzet 1 " + pValue,
        "Resultaat 2025 realisatie kosten 2 " + pValue * 3, "Resultaat 2025 realisatie omzet 1 " + pValue * 2);
  }

  @Test
  public void servletImportsAndRedirectsToCheyenne() throws Exception {
    writeWorkbook(WORKBOOK, 10);
    String lQuery = "doc_id=9001&finan_id=9001&cddid=main";
    HttpURLConnection lConn = get("finan?" + lQuery);
    assertEquals(302, lConn.getResponseCode());
    // The redirect passes the incoming query string on unchanged to /ventureplan/cheyenne.
    assertTrue(lConn.getHeaderField("Location").endsWith("/ventureplan/cheyenne?" + lQuery));
    assertEquals(expected(10), stored(9001));

    // a changed workbook updates the values and stores nothing twice
    writeWorkbook(WORKBOOK, 20);
    assertEquals(302, get("finan?" + lQuery).getResponseCode());
    assertEquals(expected(20), stored(9001));
    // Two sheets with two reeksen each make 4 reeks rows. The count stays 4 after the second
    // import, so the values were updated rather than added again.
    assertEquals("4", query("select count(*) from vp_finans.reeks where finan_id = 9001").get(0));
  }

  @Test
  public void servletWithoutFinanIdFailsAndStoresNothing() throws Exception {
    List<String> lBefore = query("select count(*) from vp_finans.value");
    // The total count of values across the whole table must be unchanged after the failed request.
    assertEquals(500, get("finan?doc_id=9001&cddid=main").getResponseCode());
    assertEquals(lBefore, query("select count(*) from vp_finans.value"));
  }

  @Test
  public void servletFailsWhenAReeksCannotBeStored() throws Exception {
    // a year typed as a number reads as 2024.0, which the database does not take as a year
    writeWorkbook(WORKBOOK, 10);
    HSSFWorkbook lWorkbook = new HSSFWorkbook(new FileInputStream(WORKBOOK));
    // Replaces the text year "2024" on the first sheet with a numeric cell.
    lWorkbook.getSheetAt(0).getRow(0).getCell(3).setCellValue(2024);
    try (OutputStream lOut = new FileOutputStream(WORKBOOK)) {
      lWorkbook.write(lOut);
    }
    assertEquals(500, get("finan?doc_id=9001&finan_id=9003&cddid=main").getResponseCode());
  }

  @Test
  public void filterImportsOnlyWhenAsked() throws Exception {
    writeWorkbook(WORKBOOK, 10);
    // With doFinanImport=1 the filter imports under finan_id 9002, then passes the request on to
    // the cheyenne page, which answers 200.
    assertEquals(200, get("cheyenne?doFinanImport=1&doc_version_id=" + iVersionId + "&finan_id=9002").getResponseCode());
    assertEquals(expected(10), stored(9002));

    // Without doFinanImport the page still answers 200, but nothing is stored under 9003.
    assertEquals(200, get("cheyenne?doc_version_id=" + iVersionId + "&finan_id=9003").getResponseCode());
    assertEquals(Collections.emptyList(), stored(9003));
  }
}
