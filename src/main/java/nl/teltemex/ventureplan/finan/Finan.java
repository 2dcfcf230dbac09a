/*
 * Reads an Excel workbook, from a file or a stream, into a tree of categories, reeksen and values,
 * and writes that tree to the database. Both constructors open the workbook through ExcelSource
 * and build the whole tree at once, with one FinanCategory per sheet in workbook order. The caller
 * then sets the finan id and calls save. Save walks every category, reeks and value and stores
 * each through FinanDAO, using the id returned for a reeks as the parent of its values.
 */
package nl.teltemex.ventureplan.finan;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import nl.veltetra.xam.etl.ExcelSource;
import nl.knowledgeplaza.util.Log4jUtil;

import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFSheet;

/**
 * Domain object for the finan document.
 */
public class Finan
{
  public static final String SOURCECODE_VERSION = "$Revision: 1.3 $";

  private static Logger log4j = Log4jUtil.createLogger();

  protected List<FinanCategory> iCategories = null;
  private ExcelSource iExcelSource = null;
  /**
   * Defaults to 0 and is passed unchanged to the database as the owner of every stored reeks, so
   * setFinanId has to be called before save.
   */
  private int iFinanId = 0;

  public Finan(File pFile) throws FileNotFoundException, IOException {
    if (log4j.isInfoEnabled())
      log4j.info("Finan.constructor called, file=" + pFile.getAbsolutePath() );

    iExcelSource = new ExcelSource(pFile);
    extractCategories();

    if (log4j.isInfoEnabled())
      log4j.info("Finan.constructor retruns");
  }

  public Finan(InputStream fis) throws FileNotFoundException, IOException {
	    if (log4j.isInfoEnabled())
	      log4j.info("Finan.constructor called, stream=" + fis);

	    iExcelSource = new ExcelSource(fis);
	    extractCategories();

	    if (log4j.isInfoEnabled())
	      log4j.info("Finan.constructor retruns");
  }


  protected void extractCategories() {
    if (log4j.isInfoEnabled())
      log4j.info("Finan.extractCategories called");

    // The list is rebuilt from scratch, so a workbook with no sheets yields an empty list and save
    // then stores nothing.
    iCategories = new ArrayList<FinanCategory>();
    for (HSSFSheet lSheet : iExcelSource.getSheets()) {
      FinanCategory lCat = new FinanCategory(lSheet.getSheetName() , lSheet);
      if (log4j.isDebugEnabled())
        log4j.debug("Adding sheet: " + lSheet.getSheetName());

      iCategories.add(lCat);
    }

    if (log4j.isInfoEnabled())
      log4j.info("Finan.extractCategories returned");
  }

  public List<FinanCategory> getCategories() {
    return iCategories;
  }

  public int getFinanId() {
    return iFinanId;
  }

  public void setFinanId(int pFinanId) {
    iFinanId = pFinanId;
  }

  public void save() {
    if (log4j.isInfoEnabled())
      log4j.info("Finan.save called");

    // Each addEdit call on the DAO commits on its own connection, so when an exception stops this
    // loop part way, the reeksen and values stored before it stay in the database.
    FinanDAO db = new FinanDAO();

    for (FinanCategory lCat : getCategories()) {
      if (log4j.isDebugEnabled())
        log4j.debug("Sheet: " + lCat.getName());

      for (FinanReeks lReeks : lCat.getReeksen()) {
        if (log4j.isDebugEnabled())
          log4j.debug("-" + lReeks.getType() + "  Jaar " + lReeks.getYear());

        int lReeksId = db.addEditReeks(getFinanId(), lCat.getName(), lReeks.getYear(), lReeks.getType());
        // the DAO gives 0 when it could not store
        if (lReeksId == 0)
          throw new IllegalStateException("Could not add reeks " + lReeks.getType() + " " + lReeks.getYear() + " of " + lCat.getName());

        for (FinanValue lVal : lReeks.getValues()) {
          if (log4j.isDebugEnabled())
            log4j.debug("--" + lVal.getName() + "=" + lVal.getNumValue());

          if (db.addEditValue(lReeksId, lVal.getName(), lVal.getNumValue(), lVal.getLevel()) == 0)
            throw new IllegalStateException("Could not add value " + lVal.getName() + " of reeks " + lReeksId);
        }
      }

    }
    if (log4j.isInfoEnabled())
      log4j.info("Finan.save returned");

  }
}
