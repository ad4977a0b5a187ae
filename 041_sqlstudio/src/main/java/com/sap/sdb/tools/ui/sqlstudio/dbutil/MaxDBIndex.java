package com.sap.sdb.tools.ui.sqlstudio.dbutil;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioJob;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioUIPlugin;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An index of one table, with its columns and flags. When m_alterIndex is set, the index is
 * treated as existing, and that copy holds the attribute values the dirty checks compare against.
 * The class builds create, alter, drop and usage-reset SQL and converts itself to and from XML.
 */
public class MaxDBIndex extends MaxDBCatalogObject {

  private boolean m_nonUnique;
  private boolean m_disabled;
  private int m_usageCount;
  private boolean m_bad;

  // the columns that this index consists of
  private Vector<IndexColumn> m_indexColumns;

  // an object that is used in case the index was created by modifying some of
  // its attributes
  private MaxDBIndex m_alterIndex;
  // the name of the table this index belongs to
  //note: the schema of the table is the same as of the index
  private String m_tableName;

  // the columns that can be part of this index
  //note: this information is only retrieved in the 'create index' dialog
  // otherwise for this there is the m_indexColumns member
  private Vector m_possibleIndexColumns;

  public static final Object XML_MAXDB_INDEX_ELEMENT = "MaxDBIndex";

  private static final String XML_INDEX_MODE = "index_mode";
  private static final String XML_TABLE_SCHMEMA = "table_schema";
  private static final String XML_TABLE_NAME = "table_name";
  private static final String XML_INDEX_NAME = "index_name";
  private static final String XML_NON_UNIQUE = "non_unique";
  private static final String XML_DISABLED = "disable";
  private static final String XML_POS = "pos";
  private static final String XML_COMMENT = "comment";
  // these are used if the index was created by existing and altering its properties
  private static final String XML_ALTER_INDEX_MODE = "alter_index_mode";
  private static final String XML_ALTER_TABLE_SCHMEMA = "alter_table_schema";
  private static final String XML_ALTER_TABLE_NAME = "alter_table_name";
  private static final String XML_ALTER_INDEX_NAME = "alter_index_name";
  private static final String XML_ALTER_NON_UNIQUE = "alter_non_unique";
  private static final String XML_ALTER_DISABLED = "alter_disable";
  private static final String XML_ALTER_POS = "alter_pos";
  private static final String XML_ALTER_COMMENT = "alter_comment";
  
  /**
   * Rebuilds an index from the element written by toXMLString. Usage count and bad flag are not
   * stored, so they come back as 0 and false. Missing or non-numeric non_unique, disable or pos
   * attributes make Integer.parseInt throw, because DOM returns an empty string for an absent
   * attribute.
   */
  public static MaxDBIndex fromXML(Element elem) {
    String schema = elem.getAttribute(XML_TABLE_SCHMEMA);
    String tableName = elem.getAttribute(XML_TABLE_NAME);
    String indexName = elem.getAttribute(XML_INDEX_NAME);
    boolean nonUnique = Integer.parseInt(elem.getAttribute(XML_NON_UNIQUE)) == 1;
    boolean disabled = Integer.parseInt(elem.getAttribute(XML_DISABLED)) == 1;
    String comment = elem.getAttribute(XML_COMMENT);
    int pos = Integer.parseInt(elem.getAttribute(XML_POS));
    MaxDBIndex index = new MaxDBIndex(schema, tableName, indexName, nonUnique, disabled, comment, 0, false, pos);
    // A missing index_mode leaves mode 0, and a negative stored mode is ignored, so the index
    // keeps the mode set by the constructor.
    int mode = 0;
    String tmp = elem.getAttribute(XML_INDEX_MODE);
    if (tmp != null && tmp.length() > 0) {
      mode = Integer.parseInt(tmp);
    }
    if (mode > -1) {
      index.setMode(mode);
    }
    NodeList childs = elem.getChildNodes();
    for (int i = 0; i < childs.getLength(); ++i) {
      Node node = childs.item(i);
      // Only MaxDBIndexColumn children belong to this index. MaxDBAlterIndexColumn children are
      // read separately below.
      if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("MaxDBIndexColumn")) {
        IndexColumn icol = IndexColumn.fromXML((Element) node);
        index.addIndexColumn(icol);
      }
    }

    //check if the index was altered
    String tmpPos = elem.getAttribute(XML_ALTER_POS);
    // The altered copy is restored only when alter_pos is present. toXMLString writes it only in
    // mode 1 with a non-null m_alterIndex.
    if (tmpPos != null && tmpPos.length() > 0) {
      schema = elem.getAttribute(XML_ALTER_TABLE_SCHMEMA);
      tableName = elem.getAttribute(XML_ALTER_TABLE_NAME);
      indexName = elem.getAttribute(XML_ALTER_INDEX_NAME);
      nonUnique = Integer.parseInt(elem.getAttribute(XML_ALTER_NON_UNIQUE)) == 1;
      disabled = Integer.parseInt(elem.getAttribute(XML_ALTER_DISABLED)) == 1;
      comment = elem.getAttribute(XML_ALTER_COMMENT);
      pos = Integer.parseInt(tmpPos);
      index.m_alterIndex = new MaxDBIndex(schema, tableName, indexName, nonUnique, disabled, comment, 0, false, pos);
      //now add the index columns of the modified index
      for (int i = 0; i < childs.getLength(); ++i) {
        Node node = childs.item(i);
        if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("MaxDBAlterIndexColumn")) {
          IndexColumn icol = IndexColumn.fromXML((Element) node);
          index.m_alterIndex.addIndexColumn(icol);
        }
      }
    }
    
    return index;
  }
  
  public String toXMLString() {
    // The opening tag is left open so the alter_* attributes can be added to the same tag.
    // Booleans are written as 1/0 to match the "== 1" test in fromXML. Null strings are written as
    // empty attributes.
    String xml = new StringBuilder().append("<").append(XML_MAXDB_INDEX_ELEMENT).append(" ").append("\r\n")
      .append(XML_INDEX_MODE).append("=\"").append(String.valueOf(getMode())).append("\"").append("\r\n")
      .append(XML_TABLE_SCHMEMA).append("=\"").append(SQLStudioUIPlugin.escapeXMLAttribute((m_schema != null ? m_schema : ""))).append("\"").append("\r\n")
      .append(XML_TABLE_NAME).append("=\"").append(SQLStudioUIPlugin.escapeXMLAttribute(m_tableName != null ? m_tableName : "")).append("\"").append("\r\n")
      .append(XML_INDEX_NAME).append("=\"").append(SQLStudioUIPlugin.escapeXMLAttribute((m_name != null ? m_name : ""))).append("\"").append("\r\n")
      .append(XML_NON_UNIQUE).append("=\"").append(String.valueOf((m_nonUnique ? 1 : 0))).append("\"").append("\r\n")
      .append(XML_DISABLED).append("=\"").append(String.valueOf((m_disabled ? 1 : 0))).append("\"").append("\r\n")
      .append(XML_COMMENT).append("=\"").append(SQLStudioUIPlugin.escapeXMLAttribute((m_comment != null ? m_comment : ""))).append("\"").append("\r\n")
      .append(XML_POS).append("=\"").append(String.valueOf(m_pos)).append("\"")
      .toString();

    if (getMode() == MODE_ALTER && m_alterIndex != null) {
      xml = new StringBuilder()
      .append(xml)
      .append("\r\n")
      .append(XML_ALTER_INDEX_MODE).append("=\"")
      .append(String.valueOf(m_alterIndex.getMode())).append("\"").append("\r\n")
      .append(XML_ALTER_TABLE_SCHMEMA).append("=\"").append(SQLStudioUIPlugin.escapeXMLAttribute((m_alterIndex.m_schema != null ? m_alterIndex.m_schema : ""))).append("\"").append("\r\n")
      .append(XML_ALTER_TABLE_NAME).append("=\"").append(SQLStudioUIPlugin.escapeXMLAttribute((m_alterIndex.m_tableName != null ? m_alterIndex.m_tableName : ""))).append("\"").append("\r\n")
      .append(XML_ALTER_INDEX_NAME).append("=\"").append(SQLStudioUIPlugin.escapeXMLAttribute((m_alterIndex.m_name != null ? m_alterIndex.m_name : ""))).append("\"").append("\r\n")
      .append(XML_ALTER_NON_UNIQUE).append("=\"").append(String.valueOf((m_alterIndex.m_nonUnique ? 1 : 0))).append("\"").append("\r\n")
      .append(XML_ALTER_DISABLED).append("=\"").append(String.valueOf((m_alterIndex.m_disabled ? 1 : 0))).append("\"").append("\r\n")
      .append(XML_ALTER_COMMENT).append("=\"").append(SQLStudioUIPlugin.escapeXMLAttribute((m_alterIndex.m_comment != null ? m_alterIndex.m_comment : ""))).append("\"").append("\r\n")
      .append(XML_ALTER_POS).append("=\"").append(String.valueOf(m_alterIndex.m_pos)).append("\"")
      .toString();
    }
    
    // Closes the start tag only after every attribute has been added.
    xml += ">";

    Enumeration cols = m_indexColumns.elements();
    while (cols.hasMoreElements()) {
      IndexColumn icol = (IndexColumn) cols.nextElement();
      xml += icol.toXMLString(false);
    }

    // Columns of the altered copy are written in the same modes as its attributes, so fromXML
    // finds both together.
    if (getMode() == MODE_ALTER && m_alterIndex != null) {
      cols = m_alterIndex.m_indexColumns.elements();
      while (cols.hasMoreElements()) {
        IndexColumn icol = (IndexColumn) cols.nextElement();
        xml += icol.toXMLString(true);
      }
    }

    xml += "</" + XML_MAXDB_INDEX_ELEMENT + ">";
    return xml;
  }
  
  /** Creates a new instance of MaxDBIndex */
  public MaxDBIndex(String schema, String tableName, String indexName, boolean nonUnique, boolean disabled, String comment, int usageCount, boolean bad, int pos) {
    m_schema = schema;
    m_tableName = tableName;
    m_name = indexName;
    m_comment = comment;
    m_nonUnique = nonUnique;
    m_disabled = disabled;
    m_indexColumns = new Vector<IndexColumn>();
    m_pos = pos;
    m_usageCount = usageCount;
    m_bad = bad;
  }

  /**
   * Add a column to this index.
   * 
   * @param ic the index column description
   */
  public void addIndexColumn(IndexColumn ic) {
    m_indexColumns.add(ic);
  }

  /**
   * Returns the name of the table this index belongs to.
   * 
   * @return the table name.
   */
  public String getTableName() {
    return m_tableName;
  }
  
  public void setTableName(String tableName) {
    m_tableName = tableName;
  }
  
  /**
   * Returns the uniqueness of the index.
   * 
   * @return whether the index is non-unique.
   */
  public boolean getNonUnique() {
    return m_nonUnique;
  }
  
  public void setNonUnique(boolean nonUnique) {
    m_nonUnique = nonUnique;
  }
  
  /**
   * Build a comma separated string of the index columns names
   * e.g. "id" asc,"firstname" asc,"name" asc
   * @return a list of comma separated !sorted! columns (see <indexpos> of column)
   */
  public String getIndexColumnsAsString() {
    // Requires at least one column, with index positions forming exactly 1..n. A gap, duplicate or
    // out-of-range position leaves a null entry or throws, and an empty list makes the final
    // substring throw. Example: columns "B" at pos 2 and "A" at pos 1 give "A" then "B", each
    // followed by its sort text.
    String tmp = "";
    String[] indexCols = new String[m_indexColumns.size()];
    for (int j = 0; j < m_indexColumns.size(); ++j) {
      IndexColumn icol = m_indexColumns.get(j);
      indexCols[icol.getIndexPos()-1] = "\"" + CorePlugin.escapeIdentifier(icol.getName()) + "\" " + icol.getSort() + ",";
    }
    for (int j = 0; j < m_indexColumns.size(); ++j) {
      tmp += indexCols[j];
    }
    //cut of last comma
    tmp = tmp.substring(0,tmp.length()-1);
    
    return tmp;
  }
  
  /**
   * Returns a list of the index columns of the current index.
   * The position of each column within the index is given by its index position.
   * 
   * @return a Vector of IndexColumn objects
   */
  public Vector<IndexColumn> getIndexColumns() {
    return m_indexColumns;
  }
  
  @Override
  public void prepareForAlter() {
    super.prepareForAlter();
    // Snapshot of the current attribute values with no columns. After this, getIndexIsNew returns
    // false, and the dirty checks compare the live values against this copy.
    m_alterIndex = new MaxDBIndex(m_schema, m_tableName, m_name, m_nonUnique, m_disabled, m_comment, 0, false, m_pos);
  }
  
  @Override
  public Object clone() {
    super.prepareForAlter();
    // The copy gets cloned columns and the same mode but no m_alterIndex, so it reports itself as
    // new.
    MaxDBIndex tmpIndex = new MaxDBIndex(m_schema, m_tableName, m_name, m_nonUnique, m_disabled, m_comment, m_usageCount, m_bad, m_pos);
    tmpIndex.setMode(m_mode);
    for (int i=0;i  < m_indexColumns.size(); ++i) {
      IndexColumn tmp = m_indexColumns.get(i);
      tmpIndex.addIndexColumn((IndexColumn)tmp.clone());
    }
    return tmpIndex;
  }

  public boolean getIsDirtyComment() {
    // A comment appearing where the snapshot had none counts as a change.
    if (m_alterIndex != null && m_alterIndex.getComment() == null && m_comment != null && m_comment.length()>0) {
      return true;
    }
    //since \r\n is stored as \n in database, changes from \r\n to \n somewhere in the comment can be missed
    //because the values of the attributes are the same when the comment is changed in the ui -> check if the alter index comment
    // (with replaced \r\n) is different from the m_comment
    if (m_alterIndex != null && m_alterIndex.getComment() != null && m_comment != null) {
      String temp = m_alterIndex.getComment().replaceAll("\r\n", "\n");
      String temp2 = m_comment.replaceAll("\r\n", "\n");
      return !temp.equals(temp2);
    }
    return false;
  }
  
  /**
   * True only for an existing index whose disabled flag differs from the snapshot.
   */
  public boolean getIsDirtyDisableOrEnable() {
    if (m_alterIndex != null) {
      return m_disabled != m_alterIndex.getDisabled();
    }
    return false;
  }
  
  /**
   * Returns a sql string of the current index.
   * NOTE: This method assumes the m_schema, and name attributes are set correctly.
   * 
   * @return a schema-qualified create index statement for this index
   */
  private String getIndexSQL() {
    // "unique " is added only when m_nonUnique is false. Example: create unique index "I" on
    // "S"."T" ("A" <sort>). The same 1..n position rule as getIndexColumnsAsString applies.
    String sql = "create " + (m_nonUnique ? "" : "unique ") + "index " + "\"" + CorePlugin.escapeIdentifier(m_name) + "\" on " + "\"" + CorePlugin.escapeIdentifier(m_schema) + "\".\"" + CorePlugin.escapeIdentifier(m_tableName) + "\" (";

    String[] indexCols = new String[m_indexColumns.size()];
    for (int j = 0; j < m_indexColumns.size(); ++j) {
      IndexColumn icol = m_indexColumns.get(j);
      indexCols[icol.getIndexPos()-1] = "\"" + CorePlugin.escapeIdentifier(icol.getName()) + "\" " + icol.getSort() + ",";
    }
    for (int j = 0; j < m_indexColumns.size(); ++j) {
      sql += indexCols[j];
    }

    //cut off last ","
    sql = sql.substring(0, sql.length() - 1) + ")";
    
    return sql;
  }

  private String getDisableOrEnableSQL() {
    return "alter index \"" + CorePlugin.escapeIdentifier(m_name) + "\" on " + "\"" + CorePlugin.escapeIdentifier(m_schema) + "\".\"" + CorePlugin.escapeIdentifier(m_tableName) + "\"" + (m_disabled ? " disable" : " enable");
  }

  private String getCommentSQL() {
    // Yields an empty string when there is no comment. Every caller skips empty results, so no
    // statement is sent.
    String tmp = new String("");
    if (m_comment != null && m_comment.length() > 0) {
      tmp += "comment on index \"" + CorePlugin.escapeIdentifier(m_name) + "\" on \"" + CorePlugin.escapeIdentifier(m_schema) + "\".\"" + CorePlugin.escapeIdentifier(m_tableName) + "\"" + " is '" + CorePlugin.escapeQualifier(m_comment) + "'";
    }
    return tmp;
  }
  
  /**
   * An index counts as new until prepareForAlter or setAlterIndex supplies a copy.
   */
  public boolean getIndexIsNew() {
    return m_alterIndex == null;
  }
  

  /**
   * Removes an index column from the index and decreases the positions
   * of the index columns at or after its position.
   *       
   * @param indexCol the IndexColumn object to be removed
   * @return whether the operation succeeded
   */
  public boolean removeIndexColumn(IndexColumn indexCol) {
    // Removal must come first so the removed column's own position is not decremented along with
    // the rest.
    boolean ret = m_indexColumns.remove(indexCol);
    decreasePosOfIndexCols(indexCol.getIndexPos());
    return ret;
  }
  
  /**
   * Searches the index columns to check if the given
   * column is part of the index.
   *
   * @param columnName The name of the column.
   * @return the IndexColumn or null if not found   
   */
  public IndexColumn getIndexColumnByName(String columnName) {
    for (int i = 0; i < m_indexColumns.size(); ++i) {
      IndexColumn tmp = m_indexColumns.get(i);
      // Exact, case-sensitive match. The first column with that name wins.
      if (tmp.getName().equals(columnName)) {
        return tmp;
      }
    }
    return null;
  }


  /** 
   * decrease the indexpos of all indexcols that are equal to or higher than 'fromPos'
   * @param fromPos the position from which the decrease should start
   */
  private void decreasePosOfIndexCols(int fromPos) {
    // Example: positions 1,2,3 with the column at 2 removed leave 1,3, and 3 becomes 2, restoring
    // the 1..n sequence.
    for (int i = 0; i < m_indexColumns.size(); ++i) {
      IndexColumn indexCol = m_indexColumns.get(i);
      if (indexCol.getIndexPos() >= fromPos) {
        indexCol.setIndexPos(indexCol.getIndexPos()-1);
      }
    }
  }

  
  /**
   * Returns a sql string of the current index.
   * 
   * @return a schema-qualified sql statement for this index
   * @exception Exception if the index name is invalid
   */
  @Override
  public String getSQL() throws Exception {
    if (m_name == null || m_name.length() < 1 ) {
        throw new Exception("Invalid index name.");
    }
    // Cleared first so statements from an earlier call do not carry over.
    m_sqlCmds.removeAllElements();
    // Modes 0 and 2 build creation SQL, and mode 1 builds only the changed comment and
    // enable/disable statements.
    if (m_mode == MODE_SHOW || m_mode == MODE_NEW) {
        return getCreateSQL();
    } else if (m_mode == MODE_ALTER) {
        return getAlterSQL();
    } else {
      //other modes are accepted but ignored
        return "";
    }
  }

  private String getAlterSQL() {
    String tmp = "";
    if (getIsDirtyComment()) {
      tmp = getCommentSQL();
      if (tmp != null && tmp.length() > 0) {
        m_sqlCmds.add(tmp);
      }
    }
    if (getIsDirtyDisableOrEnable()) {
      tmp = getDisableOrEnableSQL();
      if (tmp != null && tmp.length() > 0) {
        m_sqlCmds.add(tmp);
      }
    }
    // Statements are joined with CMDS_SEP and no trailing separator. No changes yield an empty
    // string.
    String sql = "";
    for (int i = 0; i < m_sqlCmds.size(); ++i) {
      sql += m_sqlCmds.get(i).toString();
      if (i<m_sqlCmds.size()-1) {
        sql += SQLStudioUIPlugin.CMDS_SEP;
      }
    }
    return sql;
  }
  
  private Vector<String> getCreateSQLAsVector() {
    Vector<String> sqlCmds = new Vector<String>();
    // Creation comes first because the comment and disable statements refer to the index by name.
    String tmp = getIndexSQL();
      sqlCmds.add(tmp);
      tmp = getCommentSQL();
      if (tmp != null && tmp.length() > 0) {
        sqlCmds.add(tmp);
      }
    // A new index adds a statement only when disabled. An enable statement is never produced here.
    if (m_disabled) {
      tmp = getDisableOrEnableSQL();
      if (tmp != null && tmp.length() > 0) {
        sqlCmds.add(tmp);
      }
    }
    return sqlCmds;
  }
  
  private String getCreateSQL() {
    // Replaces m_sqlCmds so the command list matches the returned string.
    m_sqlCmds = getCreateSQLAsVector();
    String sql = "";
    for (int i = 0; i < m_sqlCmds.size(); ++i) {
      sql += m_sqlCmds.get(i).toString();
      if (i<m_sqlCmds.size()-1) {
        sql += SQLStudioUIPlugin.CMDS_SEP;
      }
    }
    return sql;
  }

  public boolean getDisabled() {
    return m_disabled;
  }
  
  public void setDisabled(boolean disabled) {
    m_disabled = disabled;
  }

  /**
   * Set a vector of columns that can be part of the index. (e.g. retrieved from the system tables)
   * This information is only needed if the create index dialog was opened since
   * otherwise we have this information in the m_indexColumns member
   * 
   * @param columns a vector of Columns
   */
  public void setPossibleColumns(Vector columns) {
    m_possibleIndexColumns = columns;
  }
  
  /**
   * Returns a list of columns that can be part of this index
   * 
   * @return a vector of Column Objects
   */
  public Vector getPossibleColumns() {
    return m_possibleIndexColumns;
  }
  
  /**
   * Check if the current object contains lower case identifiers.
   * 
   * @return true if the current object contains references to lower case identifiers
   */
  @Override
  public boolean hasLowerCaseIdentifers() {
    if (super.hasLowerCaseIdentifers()) {
      return true;
    }
    
    Enumeration cols = m_indexColumns.elements();
    while (cols.hasMoreElements()) {
      IndexColumn icol = (IndexColumn) cols.nextElement();
      //identifiers can consist of a mixture of upper and lower-case characters
      if (! (icol.getName().equals(icol.getName().toUpperCase()))) {
        return true;
      }
    }
    
    return false;
  }
  
  
  void setAlterIndex(MaxDBIndex alterIndex) {
    m_alterIndex = alterIndex;
  }

  public int getUsageCount() {
    return m_usageCount;
  }

  public boolean getBad() {
    return m_bad;
  }

    public void recreate(UM_SessionSQL session) throws Exception {

        clearSQL();

        // The drop statement goes in first, ahead of the create, comment and disable statements.
        // It is then taken off the list and passed as the job's command, and the last argument
        // tells the job whether further commands remain in m_sqlCmds.
        Vector recreateIndexSQL = getCreateSQLAsVector();
        String sql = "drop index \"" + CorePlugin.escapeIdentifier(getName()) + "\" on \"" +
                     CorePlugin.escapeIdentifier(getSchema()) + "\".\"" +
                     CorePlugin.escapeIdentifier(getTableName()) + "\"";
        m_sqlCmds.add(sql);

        for (int i = 0; i < recreateIndexSQL.size(); ++i) {
            m_sqlCmds.add((String) recreateIndexSQL.get(i));
        }

        if (m_sqlCmds.size() > 0) {
            String tmp = m_sqlCmds.get(0).toString();
            if (tmp != null && tmp.length() > 0) {
                // remove the first as this will be the drop index statement
                m_sqlCmds.remove(0);
                createExecuteJob(SQLStudioJob.RECREATE_INDEX, null, session, tmp, m_sqlCmds.size()>0);
            }
        }
    }
    
  public void reset(UM_SessionSQL session) {
    clearSQL();
    // Sent as a single job with no follow-up commands.
    String sql = "alter index \"" + CorePlugin.escapeIdentifier(getName()) + "\" on \"" + CorePlugin.escapeIdentifier(getSchema()) + "\".\"" + CorePlugin.escapeIdentifier(getTableName()) + "\" init usage";
    createExecuteJob(SQLStudioJob.RESET_INDEX, null, session, sql, false);
  }
  
}
