/*
 * Reads the generated workbook straight through Finan, without a server. The tests pin down the
 * reading rules. Each sheet becomes a category, each column with year and type headers becomes a
 * reeks, and each row with a code becomes values. Non-numeric cells and rows without a code are
 * skipped, and a year given as text or as a date reads as year text. The last test captures what
 * ExcelSource.dump prints.
 */
package nl.teltemex.ventureplan.finan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.util.List;

import nl.teltemex.ventureplan.WebAppTestCase;
import nl.veltetra.xam.etl.ExcelSource;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Reading a finan workbook as a library call.
 */
public class FinanTest
{
  /**
   * JUnit gives each test a new temporary folder and deletes it afterwards, so each test starts
   * with its own finan.xls.
   */
  @Rule
  public TemporaryFolder iFolder = new TemporaryFolder();

  @Test
  public void readsCategoriesReeksenAndValues() throws Exception {
    File lFile = iFolder.newFile("finan.xls");
    // Calling the static writer does not start the web server, because this class does not extend
    // WebAppTestCase and its @BeforeClass never runs.
    WebAppTestCase.writeWorkbook(lFile, 10);
    Finan lFinan = new Finan(lFile);

    assertEquals(2, lFinan.getCategories().size());
    // Index 1 is Resultaat, the second sheet created.
    FinanCategory lCat = lFinan.getCategories().get(1);
    assertEquals("Resultaat", lCat.getName());
    assertEquals(2, lCat.getReeksen().size());

    // the 2024 reeks: its kosten cell is not numeric and is skipped
    FinanReeks lReeks = lCat.getReeksen().get(0);
    // The text cell "2024" is read as it stands.
    assertEquals("2024", lReeks.getYear());
    assertEquals("begroting", lReeks.getType());
    List<FinanValue> lValues = lReeks.getValues();
    assertEquals(1, lValues.size());
    assertEquals("omzet", lValues.get(0).getName());
    assertEquals(10.0, lValues.get(0).getNumValue(), 0);
    assertEquals(1, lValues.get(0).getLevel());

    FinanReeks lDated = lCat.getReeksen().get(1);
    // The date cell formatted "yyyy" is read as the year text "2025".
    assertEquals("2025", lDated.getYear());
    assertEquals(2, lDated.getValues().size());
    assertEquals("kosten", lDated.getValues().get(1).getName());
    // kosten is the second value of the 2025 reeks, 10 × 3 = 30. Its level comes from column 0.
    assertEquals(30.0, lDated.getValues().get(1).getNumValue(), 0);
    assertEquals(2, lDated.getValues().get(1).getLevel());
  }

  @Test
  public void skipsEmptySheetsBlankRowsAndRowsWithoutCode() throws Exception {
    File lFile = iFolder.newFile("finan.xls");
    WebAppTestCase.writeWorkbook(lFile, 10);
    HSSFWorkbook lWorkbook = new HSSFWorkbook(new FileInputStream(lFile));
    // row 4 stays blank, row 5 has a number but no code
    HSSFSheet lSheet = lWorkbook.getSheetAt(0);
    // Row 4 is never created, so POI returns null for it. Row 5 has a number in column 3 but no
    // cells in columns 0 and 1.
    lSheet.createRow(5).createCell(3).setCellValue(50);
    HSSFRow lRow = lSheet.createRow(6);
    lRow.createCell(0).setCellValue(1);
    lRow.createCell(1).setCellValue("rente");
    lRow.createCell(3).setCellValue(60);
    // Added as the third sheet, it becomes category index 2, with no reeksen.
    lWorkbook.createSheet("Leeg");
    ByteArrayOutputStream lOut = new ByteArrayOutputStream();
    lWorkbook.write(lOut);

    // Finan is read here from an InputStream instead of a File.
    Finan lFinan = new Finan(new ByteArrayInputStream(lOut.toByteArray()));
    assertEquals(0, lFinan.getCategories().get(2).getReeksen().size());
    List<FinanValue> lValues = lFinan.getCategories().get(0).getReeksen().get(0).getValues();
    // omzet and rente are kept. kosten's "n/a" and the 50 in the row without a code are skipped.
    assertEquals(2, lValues.size());
    assertEquals("rente", lValues.get(1).getName());
    assertEquals(60.0, lValues.get(1).getNumValue(), 0);
  }

  @Test
  public void dumpPrintsTheFirstSheetsCells() throws Exception {
    File lFile = iFolder.newFile("finan.xls");
    WebAppTestCase.writeWorkbook(lFile, 10);
    ByteArrayOutputStream lOut = new ByteArrayOutputStream();
    PrintStream lSystemOut = System.out;
    System.setOut(new PrintStream(lOut, true));
    try (FileInputStream lIn = new FileInputStream(lFile)) {
      // dump prints to System.out, which is sent to a buffer here and restored in finally, so a
      // failure cannot leave it captured.
      new ExcelSource(lIn).dump();
    }
    finally {
      System.setOut(lSystemOut);
    }
    String lDump = lOut.toString();
    // Cells print as [row,column]. Row 0, column 3 is the text year, and [3,4]=30.0 shows that
    // numbers print as doubles.
    assertTrue(lDump, lDump.contains("Cell [0,3]=2024"));
    assertTrue(lDump, lDump.contains("Cell [2,1]=omzet"));
    assertTrue(lDump, lDump.contains("Cell [3,4]=30.0"));
  }
}
