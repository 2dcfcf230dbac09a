/*
 * Opens a binary Excel workbook with Apache POI's HSSF classes, from a file or a stream, and hands
 * out its sheets. The first sheet is kept separately, and only dump reads it.
 */
package nl.veltetra.xam.etl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import nl.knowledgeplaza.util.Log4jUtil;

import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * Class that gives access to the sheets of an Excel workbook.
 * Based on Apache POI.
 */
public class ExcelSource
{
  public static final String SOURCECODE_VERSION = "$Revision: 1.2 $";

  private static Logger log4j = Log4jUtil.createLogger();

  private HSSFWorkbook iWorkbook = null;
  private HSSFSheet iSheet = null;

  public ExcelSource(File pFile) throws FileNotFoundException,IOException {

    InputStream fis = new FileInputStream(pFile);
    openWorkbook(fis);

  }

  public ExcelSource(InputStream fis)  throws FileNotFoundException,IOException {
    openWorkbook(fis);

  }

  private void openWorkbook(InputStream fis)  throws FileNotFoundException,IOException {

    // The workbook is read fully from the stream here, so all later access works on the copy in
    // memory.
    iWorkbook = new HSSFWorkbook(fis);

    // Open the first sheet.
    iSheet = iWorkbook.getSheetAt(0);
  }

  /**
   * Builds a new list on each call, holding every sheet in workbook order with index 0 first.
   */
  public List<HSSFSheet> getSheets() {
    if (log4j.isInfoEnabled())
      log4j.info("Finan.getSheets called");

    List<HSSFSheet> lSheets = new ArrayList<HSSFSheet>();

    for(int i=0;i<iWorkbook.getNumberOfSheets();i++) {
      lSheets.add(iWorkbook.getSheetAt(i));
    }

    if (log4j.isInfoEnabled())
      log4j.info("Finan.getSheets returns, value=" + lSheets);

    return lSheets;
  }

  /**
   * Prints every non-null cell of the first sheet to standard output as [row,column]=text. The
   * column range comes from the width of row 0, so cells beyond it in longer rows are not printed.
   */
  public void dump()
  {
    int rowNum = iSheet.getLastRowNum() + 1;
    int colNum = iSheet.getRow(0).getLastCellNum();

    for (int i = 0; i < rowNum; i++)
    {
      HSSFRow row = iSheet.getRow(i);
      for (int j = 0; j < colNum; j++)
      {
        HSSFCell cell = row.getCell(j);
        if (cell != null)
          System.out.println("Cell [" + cell.getRowIndex() + "," + cell.getColumnIndex() + "]="
              + cell.toString());
      }
    }
  }

}
