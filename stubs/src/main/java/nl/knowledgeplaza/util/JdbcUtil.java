package nl.knowledgeplaza.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;

/**
 * Stand-in for the KnowledgePlaza utility library's JdbcUtil (not available).
 */
public class JdbcUtil
{
  /**
   * The columns of one row, by their label.
   */
  public static class JdbcMap extends HashMap<String, Object>
  {
    private static final long serialVersionUID = 1L;

    public int getInt(String pLabel) {
      return ((Number)get(pLabel)).intValue();
    }

    public String getString(String pLabel) {
      Object lValue = get(pLabel);
      return lValue == null ? null : lValue.toString();
    }
  }

  /**
   * Runs the query with the parameters bound in order and gives the first row (empty when there is none).
   */
  public static JdbcMap queryAsMap(Connection pConn, String pSql, Object[] pParams) throws SQLException {
    JdbcMap lMap = new JdbcMap();
    try (PreparedStatement lStmt = pConn.prepareStatement(pSql)) {
      for (int i = 0; i < pParams.length; i++)
        lStmt.setObject(i + 1, pParams[i]);
      try (ResultSet lRs = lStmt.executeQuery()) {
        ResultSetMetaData lMeta = lRs.getMetaData();
        if (lRs.next()) {
          for (int i = 1; i <= lMeta.getColumnCount(); i++)
            lMap.put(lMeta.getColumnLabel(i), lRs.getObject(i));
        }
      }
    }
    return lMap;
  }
}
