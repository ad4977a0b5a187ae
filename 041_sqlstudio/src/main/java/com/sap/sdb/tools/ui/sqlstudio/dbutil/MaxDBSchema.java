/*
 * Produces the SQL for a schema catalog object. getSQL rejects a null or empty name, clears the
 * shared command list, and builds a create statement only in SHOW or NEW mode. It returns an empty
 * string in every other mode.
 */
package com.sap.sdb.tools.ui.sqlstudio.dbutil;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.ui.sqlstudio.Resources;

public class MaxDBSchema extends MaxDBCatalogObject {

  @Override
  public String getSQL() throws Exception {
    if (m_name == null || m_name.length() < 1) {
        throw new Exception(Resources.getString("Invalid_Schema_Name"));
    }
    m_sqlCmds.removeAllElements();
    if (m_mode == MODE_ALTER) {
        return "";
    } else if (m_mode == MODE_SHOW || m_mode == MODE_NEW) {
        return getCreateSQL();
    }
    else {
      //other modes are accepted but ignored
      return "";
    }
  }
  
  
  private String getCreateSQL() {
    // The identifier is escaped and double-quoted, and the statement ends with a trailing space.
    String sql = "create ";
    String escapeName = CorePlugin.escapeIdentifier(m_name);

    sql += "schema \"" + escapeName + "\" ";

    return sql;
  }

}
