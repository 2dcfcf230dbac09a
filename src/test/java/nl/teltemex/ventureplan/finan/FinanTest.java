package nl.teltemex.ventureplan.finan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.util.List;

import nl.teltemex.ventureplan.WebAppTestCase;
import nl.veltetra.xam.etl.ExcelSource;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Reading a finan workbook as a library call.
 */
public class FinanTest
{
  @Rule
  public TemporaryFolder iFolder = new TemporaryFolder();

  @Test
  public void readsCategoriesReeksenAndValues() throws Exception {
    File lFile = iFolder.newFile("finan.xls");
    WebAppTestCase.writeWorkbook(lFile, 10);
    Finan lFinan = new Finan(lFile);

    assertEquals(2, lFinan.getCategories().size());
    FinanCategory lCat = lFinan.getCategories().get(1);
    assertEquals("Resultaat", lCat.getName());
    assertEquals(2, lCat.getReeksen().size());

    // the 2024 reeks: its kosten cell is not numeric and is skipped
    FinanReeks lReeks = lCat.getReeksen().get(0);
    assertEquals("2024", lReeks.getYear());
    assertEquals("begroting", lReeks.getType());
    List<FinanValue> lValues = lReeks.getValues();
    assertEquals(1, lValues.size());
    assertEquals("omzet", lValues.get(0).getName());
    assertEquals(10.0, lValues.get(0).getNumValue(), 0);
    assertEquals(1, lValues.get(0).getLevel());

    FinanReeks lDated = lCat.getReeksen().get(1);
    assertEquals("2025", lDated.getYear());
    assertEquals(2, lDated.getValues().size());
    assertEquals("kosten", lDated.getValues().get(1).getName());
    assertEquals(30.0, lDated.getValues().get(1).getNumValue(), 0);
    assertEquals(2, lDated.getValues().get(1).getLevel());
  }

  @Test
  public void dumpPrintsTheFirstSheetsCells() throws Exception {
    File lFile = iFolder.newFile("finan.xls");
    WebAppTestCase.writeWorkbook(lFile, 10);
    ByteArrayOutputStream lOut = new ByteArrayOutputStream();
    PrintStream lSystemOut = System.out;
    System.setOut(new PrintStream(lOut, true));
    try (FileInputStream lIn = new FileInputStream(lFile)) {
      new ExcelSource(lIn).dump();
    }
    finally {
      System.setOut(lSystemOut);
    }
    String lDump = lOut.toString();
    assertTrue(lDump, lDump.contains("Cell [0,3]=2024"));
    assertTrue(lDump, lDump.contains("Cell [2,1]=omzet"));
    assertTrue(lDump, lDump.contains("Cell [3,4]=30.0"));
  }
}
