package nl.teltemex.ventureplan.finan;

import java.util.Date;

import nl.knowledgeplaza.util.Log4jUtil;

import org.apache.log4j.Logger;

/**
 * FinanValue represents a single Key/value pair and an identification of what 
 * kind of parameter it is and what level in the parameter tree it belongs to 
 */
public class FinanValue {

	public static final String SOURCECODE_VERSION = "$Revision: 1.2 $";

  private static Logger log4j = Log4jUtil.createLogger();

  /**
   * iName is the name of the parameter
   */
  private String iName = null;

  /**
   * iNumValue is used to store a parameter value it is of a numeric type
   */
  private Double iNumValue = null;

  /**
   * iStrValue is used to store a parameter value it is of a string type
   */
  private String iStrValue = null;

  /**
   * iDateValue is used to store a parameter value it is of a date type
   */
  private Date iDateValue = null;

  /**
   * iLevel identifies the place in the parameter tree
   */
  private int iLevel = 0;

  /**
   * Only this constructor sets a tree level. A null pNumValue is stored as given, which leaves all
   * three value fields null.
   */
  public FinanValue(String pName, Double pNumValue, int pLevel) {
    this.iName = pName;
    this.iNumValue = pNumValue;
    this.iLevel = pLevel;
  }

  /**
   * String values keep level 0 unless setLevel is called. The numeric and date fields stay null.
   */
  public FinanValue(String pName, String pStrValue) {
    this.iName = pName;
    this.iStrValue = pStrValue;
  }

  /**
   * Like the string form, this keeps level 0 and leaves the numeric and string fields null.
   */
  public FinanValue(String pName, Date pDateValue) {
    this.iName = pName;
    this.iDateValue = pDateValue;
  }

  /**
   * @return Returns the name.
   */
  public String getName() {
    return iName;
  }

  /**
   * @param pName The name to set.
   */
  public void setName(String pName) {
    iName = pName;
  }

  /**
   * @return Returns the iNumValue.
   */
  public Double getNumValue() {
    return iNumValue;
  }

  /**
   * @param pNumValue The iNumValue to set.
   */
  public void setNumValue(Double pNumValue) {
    // Setting one kind of value does not clear the others, so one instance may hold several kinds
    // at once.
    iNumValue = pNumValue;
  }

  /**
   * @return Returns the iStrValue.
   */
  public String getStrValue() {
    return iStrValue;
  }

  /**
   * @param pStrValue The iStrValue to set.
   */
  public void setStrValue(String pStrValue) {
    iStrValue = pStrValue;
  }

  /**
   * @return Returns the iDateValue.
   */
  public Date getDateValue() {
    return iDateValue;
  }

  /**
   * @param pDateValue The iDateValue to set.
   */
  public void setDateValue(Date pDateValue) {
    iDateValue = pDateValue;
  }

  /**
   * @return Returns the iLevel.
   */
  public int getLevel() {
    return iLevel;
  }

  /**
   * @param pLevel The iLevel to set.
   */
  public void setLevel(int pLevel) {
    iLevel = pLevel;
  }

}
