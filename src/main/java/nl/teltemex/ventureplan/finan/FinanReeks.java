/*
 * Reads one column of a worksheet as a reeks: its year from row 0, its type from row 1, and one
 * value for each later row that holds a number in that column. The constructor runs both steps, so
 * the object is complete once built. For each value row, column 1 gives the value's code and
 * column 0 its level.
 */
package nl.teltemex.ventureplan.finan;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import nl.knowledgeplaza.util.Log4jUtil;

import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;

/**
 * Domain object for one 'finan' reeks, represented as a column of an excel sheet.
 * Value cells that are missing or not numeric are logged and skipped.
 */
public class FinanReeks
{
  public static final String SOURCECODE_VERSION = "$Revision: 1.4 $";

  private static Logger log4j = Log4jUtil.createLogger();
  private static final int iYearRow = 0;
  private static final int iTypeRow = 1;
  private static final int iCodeCol = 1;
  private static final int iReeksRowStart = 2;
  protected String iYear = null;
  protected String iType = null;
  protected HSSFSheet iSheet = null;
  protected int iColIdx = 0;
  protected List<FinanValue> iValues = null;


  public FinanReeks(HSSFSheet pSheet, int pColIdx) {
    iSheet = pSheet;
    iColIdx = pColIdx;
    iValues = new ArrayList<FinanValue>();
    extractReeks();
    extractValues();



  }

  public String getYear() {
    return iYear;
  }
  public void setYear(String pYear) {
    iYear = pYear;
  }
  public String getType() {
    return iType;
  }
  public void setType(String pType) {
    iType = pType;
  }

  public HSSFSheet getSheet() {
    return iSheet;
  }

  public void setSheet(HSSFSheet pSheet) {
    iSheet = pSheet;
  }

  public List<FinanValue> getValues() {
    return iValues;
  }

  public void setValues(List<FinanValue> pValues) {
    iValues = pValues;
  }
  private void extractReeks()
  {
    log4j.info("extractReeks called");

    // A year cell that is not a string and is date-formatted is written with pattern yyyy, so only
    // its four-digit year is kept; any other cell gives its POI toString text.
    if (iSheet.getRow(iYearRow).getCell(iColIdx).getCellType() != HSSFCell.CELL_TYPE_STRING &&
        HSSFDateUtil.isCellDateFormatted(iSheet.getRow(iYearRow).getCell(iColIdx))) {
      SimpleDateFormat lFmt = new SimpleDateFormat("yyyy");
      iYear = lFmt.format(iSheet.getRow(iYearRow).getCell(iColIdx).getDateCellValue());
    } else {
      iYear = iSheet.getRow(iYearRow).getCell(iColIdx).toString();
    }

    iType = iSheet.getRow(iTypeRow).getCell(iColIdx).toString();

    if (log4j.isDebugEnabled())
      log4j.debug("reeks found, year: " + getYear()
                   + ", type: " + getType());

    log4j.info("extractReeks returns");

  }

  private void extractValues()
  {
    // Rows run from index 2 up to getLastRowNum inclusive, because that method returns the index
    // of the last row, not a count.
    for (int i = iReeksRowStart; i <= iSheet.getLastRowNum(); i++) {
      HSSFRow lRow = iSheet.getRow(i);
      if (lRow == null || lRow.getCell(iCodeCol) == null) {
        log4j.warn("Row or code cell null: row " + i);
        continue;
      }
      String lName = lRow.getCell(iCodeCol).toString();
      HSSFCell lCell = lRow.getCell(iColIdx);

      HSSFCell lLevel = lRow.getCell(0);
      // A formula cell counts as not numeric here even when it yields a number, as POI reports it
      // with the formula type. The value list can therefore be shorter than the number of rows,
      // and its positions do not line up with row indexes.
      if (lCell != null && lCell.getCellType() ==
          HSSFCell.CELL_TYPE_NUMERIC) {
        // The level is cast from the double in column 0, so 2.0 becomes 2 and any fraction is
        // dropped.
        FinanValue lFinVal = new FinanValue(lName , lCell.getNumericCellValue() , (int)lLevel.getNumericCellValue());
        iValues.add(lFinVal);
      } else if (lCell == null) {
        log4j.warn("Cell null: " + i);
      } else {
        log4j.warn("Cell not numeric: row " + i);
      }
    }
  }
}
