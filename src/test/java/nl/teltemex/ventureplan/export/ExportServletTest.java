/*
 * Drives the export servlet over HTTP and parses each 200 answer as a JSON array. A view created
 * before the class has columns named with the suffixes #JSON, #JSONARRAY and #FILE. The tests
 * expect those suffixes to be gone from the keys and the values to come back as parsed JSON or as
 * a file's text. The finan test saves a generated workbook through Finan under id 9004 and checks
 * the export of export_finan against that view. Cleanup drops the view and removes the 9004 reeks
 * rows.
 */
package nl.teltemex.ventureplan.export;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import nl.knowledgeplaza.util.ConfigurationProperties;
import nl.teltemex.ventureplan.WebAppTestCase;
import nl.teltemex.ventureplan.finan.Finan;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ExportServletTest extends WebAppTestCase
{
  @BeforeClass
  public static void createView() throws Exception {
    // The second row has nulls in a and b, and a c value for which no file is ever written.
    execute("create or replace view export_vptest as "
        + "select 1 as id, '{\"k\":\"v\"}' as \"a#JSON\", '[1,2]' as \"b#JSONARRAY\", 'answer1' as \"c#FILE\" "
        + "union all select 2, null, null, 'missing1'");
  }

  @AfterClass
  public static void removeData() throws Exception {
    execute("drop view if exists export_vptest; delete from vp_finans.reeks where finan_id = 9004");
  }

  private static JSONArray export(String pName) throws Exception {
    HttpURLConnection lConn = get("export/" + pName);
    assertEquals(200, lConn.getResponseCode());
    try (InputStream lIn = lConn.getInputStream()) {
      return new JSONArray(new String(lIn.readAllBytes(), StandardCharsets.UTF_8));
    }
  }

  @Test
  public void exportsTheStoredFinanValues() throws Exception {
    File lFile = File.createTempFile("finan", ".xls");
    writeWorkbook(lFile, 10);
    Finan lFinan = new Finan(lFile);
    lFinan.setFinanId(9004);
    lFinan.save();
    lFile.delete();

    JSONArray lRows = export("finan");
    // query returns the count as text, so the array length is compared as a string. Rows of other
    // finan ids count too, so only this total is exact.
    assertEquals(query("select count(*) from export_finan").get(0), String.valueOf(lRows.length()));
    int lOwn = 0;
    for (int i = 0; i < lRows.length(); i++) {
      if (lRows.getJSONObject(i).getInt("finan_id") == 9004)
        lOwn++;
    }
    // Six rows for 9004: omzet in both reeksen plus kosten in the 2025 reeks, on each of the two
    // sheets.
    assertEquals(6, lOwn);
    // Sorting the keys makes the check independent of the order in which JSONObject lists them.
    assertEquals("[category, code, finan_id, level, type, value, year]",
        lRows.getJSONObject(0).keySet().stream().sorted().toList().toString());
  }

  @Test
  public void convertsJsonArrayAndFileColumns() throws Exception {
    // Puts a file where the servlet is expected to look for the value answer1: DD_TEXT_FILE_PATH,
    // then folders a and n, then the value with the suffix _xam_intake_answer.
    File lAnswer = new File(ConfigurationProperties.get().get("DD_TEXT_FILE_PATH") + "a/n/answer1_xam_intake_answer");
    lAnswer.getParentFile().mkdirs();
    Files.write(lAnswer.toPath(), "the answer".getBytes(StandardCharsets.UTF_8));

    JSONArray lRows = export("vptest");
    JSONObject lRow = lRows.getJSONObject(0);
    assertEquals("v", lRow.getJSONObject("a").getString("k"));
    assertEquals(2, lRow.getJSONArray("b").getInt(1));
    assertEquals("the answer", lRow.getString("c"));
    // A file value with no file behind it, missing1, must export as an empty string.
    assertEquals("", lRows.getJSONObject(1).getString("c"));
  }

  @Test
  public void badOrUnknownNamesFailAndTheNextExportStillWorks() throws Exception {
    // A name with a dash and a name with no export both give 500. The call after them shows the
    // servlet still answers normally.
    assertEquals(500, get("export/a-b").getResponseCode());
    assertEquals(500, get("export/nothere").getResponseCode());
    assertEquals(2, export("vptest").length());
  }
}
