/*
 * Turns one worksheet into a named list of reeksen; the constructor builds at once one FinanReeks
 * for each column that row 0 reaches, from the fourth column onward.
 */
package nl.teltemex.ventureplan.finan;

import java.util.ArrayList;
import java.util.List;

import nl.knowledgeplaza.util.Log4jUtil;

import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFSheet;

/**
 * Domain object for the finan category, which represents one sheet holding several reeksen.
 */
public class FinanCategory
{
  public static final String SOURCECODE_VERSION = "$Revision: 1.1 $";

  private static Logger log4j = Log4jUtil.createLogger();
  protected String iName = null;
  protected List<FinanReeks> iReeksen = null;
  protected HSSFSheet iSheet = null;
  private int iStartRowReeks = 0;
  private int iStartColReeks = 0;

  public FinanCategory(String pName, HSSFSheet pSheet) {
    if (log4j.isInfoEnabled())
      log4j.info("FinanCategory.constructor called, name=" + pName +
          "sheet=" + pSheet );

    iName = pName;
    iSheet = pSheet;
    iReeksen = new ArrayList<FinanReeks>();

    extractReeks();
    if (log4j.isInfoEnabled())
      log4j.info("FinanCategory.constructor returned");
  }

  public String getName() {
    return iName;
  }
  public void setName(String pName) {
    iName = pName;
  }
  public List<FinanReeks> getReeksen() {
    return iReeksen;
  }
  public void setReeksen(List<FinanReeks> pReeksen) {
    iReeksen = pReeksen;
  }

  public HSSFSheet getSheet() {
    return iSheet;
  }

  public void setSheet(HSSFSheet pSheet) {
    iSheet = pSheet;
  }

  /**
   * Columns 0 to 2 never become reeksen. The bound is the width of row 0, and POI's getLastCellNum
   * gives the last cell index plus one: cells in columns 0 to 6 give 7, so reeksen come from
   * columns 3, 4, 5 and 6. Each call appends to iReeksen without clearing it.
   */
  public void extractReeks()
  {
    iStartColReeks = 3;
    iStartRowReeks = 0;

    // an empty sheet has no reeksen
    if (iSheet.getRow(iStartRowReeks) == null)
      return;
    for (int i = iStartColReeks; i < iSheet.getRow(iStartRowReeks).getLastCellNum(); i++)
    {
      FinanReeks lReeks = new FinanReeks(getSheet(), i);
      iReeksen.add(lReeks);
    }
  }
}
