/*
 * Models one MaxDB table column as it is edited: its current definition plus, once prepareForAlter
 * is called, an unchanged snapshot in m_alterColumn that the change-detection and SQL-building
 * methods compare against. The setters for type, precision and scale, and for code type, run the
 * matching normalizer, setCodeTypeDueToMaxType or setDimDueToMaxType, so any attribute a type
 * cannot carry is cleared to an empty string. getCreateSQL and getDefaultSQL build a column
 * definition for new columns. getAlterSQL diffs the column against the snapshot and returns
 * ordered rename, modify, default, null and comment statements. toXMLString and fromXML write and
 * read both the current values and the snapshot as attributes of one element, and the getPossible
 * methods list the types, code types and defaults allowed for the current type or the snapshot.
 */
package com.sap.sdb.tools.ui.sqlstudio.dbutil;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioUIPlugin;

import java.util.Vector;

import org.w3c.dom.Element;

public class MaxDBColumn extends MaxDBTablePart
{
  /**
   * Snapshot of the column as it stood when prepareForAlter ran; null marks a column that is new
   * to the table. Every getIsDirty method, getAlterSQL, reset and the restrictions in
   * getPossibleMaxDBTypes and getPossibleMaxDBCodeTypes compare against it. Because it is
   * transient, default Java serialization skips it.
   */
  private transient MaxDBColumn m_alterColumn;

  private String m_schema;

  private String m_tableName;

  private String m_name;

  /**
   * Position in the primary key. setKeyPos treats any value above -1 as a key column, and
   * setMaxDBType writes -1 for LOB types.
   */
  private int m_keyPos;

  /**
   * Precision and scale are kept as strings. An empty string means none, which is what
   * setDimDueToMaxType writes for types that take no dimension.
   */
  private String m_precision;

  private String m_scale;

  /**
   * Either a literal or, when m_userDefinedDefault is false, an SQL default expression that
   * getDefaultSQL emits as it is. Null and empty are both treated as no default when SQL is built.
   */
  private String m_defaultValue;

  private String m_comment;

  private String m_maxDBType;

  /**
   * Empty for every type other than CHAR, VARCHAR, LONG and CLOB, as enforced by
   * setCodeTypeDueToMaxType.
   */
  private String m_maxDBCodeType;

  private boolean m_notNull;

  /**
   * True when the default is a user-entered literal. getDefaultSQL then prefixes DEFAULT, quotes
   * the value for character, LOB and date/time types, and adds an x prefix for the BYTE code type.
   */
  private boolean m_userDefinedDefault;

  public static final String XML_MAXDB_COLUMN_ELEMENT = "MaxDBColumn";

  /**
   * Attribute names for the current values; the alter_ names below carry the snapshot in the same
   * element.
   */
  private final static String XML_TABLE_SCHMEMA = "table_schema";

  private final static String XML_TABLE_NAME = "table_name";

  private final static String XML_COLUMN_NAME = "column_name";

  private final static String XML_KEY_POS = "key_pos";

  private final static String XML_POS = "pos";

  private final static String XML_PRECISION = "precision";

  private final static String XML_SCALE = "scale";

  private final static String XML_DEFAULT_VALUE = "default_value";

  private final static String XML_COMMENT = "comment";

  private final static String XML_TYPE = "type";

  private final static String XML_CODE_TYPE = "code_type";

  private final static String XML_NOT_NULL = "not_null";

  private final static String XML_USER_DEFINED = "user_defined";

  /**
   * Written only when a snapshot exists. fromXML takes a non-empty alter_pos as the sign that
   * these attributes are present.
   */
  private final static String XML_ALTER_TABLE_SCHMEMA = "alter_table_schema";

  private final static String XML_ALTER_TABLE_NAME = "alter_table_name";

  private final static String XML_ALTER_COLUMN_NAME = "alter_column_name";

  private final static String XML_ALTER_KEY_POS = "alter_key_pos";

  private final static String XML_ALTER_POS = "alter_pos";

  private final static String XML_ALTER_PRECISION = "alter_precision";

  private final static String XML_ALTER_SCALE = "alter_scale";

  private final static String XML_ALTER_DEFAULT_VALUE = "alter_default_value";

  private final static String XML_ALTER_COMMENT = "alter_comment";

  private final static String XML_ALTER_TYPE = "alter_type";

  private final static String XML_ALTER_CODE_TYPE = "alter_code_type";

  private final static String XML_ALTER_NOT_NULL = "alter_not_null";

  private final static String XML_ALTER_USER_DEFINED = "alter_user_defined";

  /******************************************************************
   * toXMLString
   */
  public String toXMLString()
  {
    String xml;
    // Attributes are separated by CRLF. Schema, table and column names pass through
    // escapeXMLAttribute, while position, precision, scale, type and code type are written as they
    // are, with key position and position as decimal integers.
    xml = "<" + XML_MAXDB_COLUMN_ELEMENT + " \r\n" + XML_TABLE_SCHMEMA + "=\""
        + SQLStudioUIPlugin.escapeXMLAttribute(m_schema) + "\"" + "\r\n" + XML_TABLE_NAME + "=\""
        + SQLStudioUIPlugin.escapeXMLAttribute(m_tableName) + "\"" + "\r\n" + XML_COLUMN_NAME + "=\""
        + SQLStudioUIPlugin.escapeXMLAttribute(m_name) + "\"" + "\r\n" + XML_KEY_POS + "=\""
        + String.valueOf(m_keyPos) + "\"" + "\r\n" + XML_POS + "=\"" + m_pos + "\"" + "\r\n" + XML_PRECISION + "=\""
        + m_precision + "\"" + "\r\n" + XML_SCALE + "=\"" + m_scale + "\"";

    // A null default or comment is written as an empty attribute, so after fromXML it comes back
    // as an empty string rather than null. Booleans are written as 1 or 0, and fromXML reads them
    // back by comparing with 1.
    xml = xml + "\r\n" + XML_DEFAULT_VALUE
        + "=\""
        + SQLStudioUIPlugin.escapeXMLAttribute(m_defaultValue != null ? m_defaultValue : "")
        + "\""
        + "\r\n"
        + XML_COMMENT
        + "=\""
        + SQLStudioUIPlugin.escapeXMLAttribute(m_comment != null ? m_comment : "")
        + "\""
        + "\r\n"
        + XML_TYPE
        + "=\""
        + m_maxDBType
        + "\""
        + "\r\n"
        + XML_CODE_TYPE
        + "=\""
        + m_maxDBCodeType
        + "\""
        + "\r\n"
        + XML_NOT_NULL
        + "=\""
        + String.valueOf(m_notNull ? 1 : 0) + "\"" + "\r\n" + XML_USER_DEFINED + "=\""
        + String.valueOf(m_userDefinedDefault ? 1 : 0) + "\"";

    // Snapshot values go into the same element under alter_ names rather than into a nested
    // element, matching the current attributes one for one.
    if (m_alterColumn != null)
    {
      xml = xml + "\r\n" + XML_ALTER_TABLE_SCHMEMA + "=\"" + SQLStudioUIPlugin.escapeXMLAttribute(m_alterColumn.m_schema)
          + "\"" + "\r\n" + XML_ALTER_TABLE_NAME + "=\"" + SQLStudioUIPlugin.escapeXMLAttribute(m_alterColumn.m_tableName)
          + "\"" + "\r\n" + XML_ALTER_COLUMN_NAME + "=\"" + SQLStudioUIPlugin.escapeXMLAttribute(m_alterColumn.m_name)
          + "\"" + "\r\n" + XML_ALTER_KEY_POS + "=\"" + String.valueOf(m_alterColumn.m_keyPos) + "\"" + "\r\n"
          + XML_ALTER_POS + "=\"" + String.valueOf(m_alterColumn.m_pos) + "\"" + "\r\n" + XML_ALTER_PRECISION + "=\""
          + m_alterColumn.m_precision + "\"" + "\r\n" + XML_ALTER_SCALE + "=\"" + m_alterColumn.m_scale + "\"";

      xml = xml + "\r\n" + XML_ALTER_DEFAULT_VALUE + "="
          + "\""
          + SQLStudioUIPlugin.escapeXMLAttribute(m_alterColumn.m_defaultValue != null ? m_alterColumn.m_defaultValue
              : "") + "\""
          + "\r\n"
          + XML_ALTER_COMMENT
          + "=\""
          + SQLStudioUIPlugin.escapeXMLAttribute(m_alterColumn.m_comment != null ? m_alterColumn.m_comment : "")
          + "\""
          + "\r\n"
          + XML_ALTER_TYPE
          + "=\""
          + m_alterColumn.m_maxDBType
          + "\""
          + "\r\n"
          + XML_ALTER_CODE_TYPE
          + "=\""
          + m_alterColumn.m_maxDBCodeType
          + "\""
          + "\r\n"
          + XML_ALTER_NOT_NULL
          + "=\""
          + String.valueOf(m_alterColumn.m_notNull ? 1 : 0)
          + "\""
          + "\r\n"
          + XML_ALTER_USER_DEFINED
          + "=\""
          + String.valueOf(m_alterColumn.m_userDefinedDefault ? 1 : 0) + "\"";
    }

    // The element has no children; an explicit end tag closes it right after the start tag.
    xml = xml + ">";
    xml = xml + "</" + XML_MAXDB_COLUMN_ELEMENT + ">";

    return xml;
  }

  /******************************************************************
   * fromXML
   */
  public static MaxDBColumn fromXML(Element elem)
  {
    String schema;
    String tableName;
    String columnName;
    int pos;
    String maxDBType;
    String maxDBCodeType;
    String precision;
    String scale;
    int keyPos;
    boolean notNull;
    String defaultValue;
    boolean userDefinedDefault;
    String comment;
    MaxDBColumn col;

    // DOM getAttribute returns an empty string for an absent attribute, so a missing string
    // attribute becomes an empty value rather than null.
    schema = elem.getAttribute(XML_TABLE_SCHMEMA);
    tableName = elem.getAttribute(XML_TABLE_NAME);
    columnName = elem.getAttribute(XML_COLUMN_NAME);
    // The four integer attributes, pos, key_pos, not_null and user_defined, must be present and
    // numeric. Otherwise Integer.parseInt throws NumberFormatException and no column is returned.
    pos = Integer.parseInt(elem.getAttribute(XML_POS));
    precision = elem.getAttribute(XML_PRECISION);
    maxDBType = elem.getAttribute(XML_TYPE);
    maxDBCodeType = elem.getAttribute(XML_CODE_TYPE);
    scale = elem.getAttribute(XML_SCALE);
    keyPos = Integer.parseInt(elem.getAttribute(XML_KEY_POS));
    notNull = Integer.parseInt(elem.getAttribute(XML_NOT_NULL)) == 1;
    defaultValue = elem.getAttribute(XML_DEFAULT_VALUE);
    userDefinedDefault = Integer.parseInt(elem.getAttribute(XML_USER_DEFINED)) == 1;
    comment = elem.getAttribute(XML_COMMENT);

    col = new MaxDBColumn(schema, tableName, columnName, pos, maxDBType, maxDBCodeType, precision, scale, keyPos,
        notNull, defaultValue, userDefinedDefault, comment);

    // alter_pos also serves as the presence flag for the snapshot. toXMLString writes it only when
    // m_alterColumn was set, so an empty value means a new column.
    String tmpPos = elem.getAttribute(XML_ALTER_POS);
    if (tmpPos != null && tmpPos.length() > 0)
    {
      schema = elem.getAttribute(XML_ALTER_TABLE_SCHMEMA);
      tableName = elem.getAttribute(XML_ALTER_TABLE_NAME);
      columnName = elem.getAttribute(XML_ALTER_COLUMN_NAME);
      pos = Integer.parseInt(tmpPos);
      precision = elem.getAttribute(XML_ALTER_PRECISION);
      maxDBType = elem.getAttribute(XML_ALTER_TYPE);
      maxDBCodeType = elem.getAttribute(XML_ALTER_CODE_TYPE);
      scale = elem.getAttribute(XML_ALTER_SCALE);
      keyPos = Integer.parseInt(elem.getAttribute(XML_ALTER_KEY_POS));
      notNull = Integer.parseInt(elem.getAttribute(XML_ALTER_NOT_NULL)) == 1;
      defaultValue = elem.getAttribute(XML_ALTER_DEFAULT_VALUE);
      userDefinedDefault = Integer.parseInt(elem.getAttribute(XML_ALTER_USER_DEFINED)) == 1;
      comment = elem.getAttribute(XML_ALTER_COMMENT);
      // The snapshot is built through the same constructor, so its type, code type and dimensions
      // are normalized just like the main column's.
      col.m_alterColumn = new MaxDBColumn(schema, tableName, columnName, pos, maxDBType, maxDBCodeType, precision,
          scale, keyPos, notNull, defaultValue, userDefinedDefault, comment);
    }

    return col;
  }

  /******************************************************************
   * Constructor
   */
  public MaxDBColumn(String schema, String tableName, String columnName, int pos, String maxDBType, String maxDBCodeType,
      String precision, String scale, int keyPos, boolean notNull, String defaultValue, boolean userDefinedDefault,
      String comment)
  {
    // The type must be non-null, because the normalization below calls methods on it and would
    // throw NullPointerException.
    m_schema = schema;
    m_tableName = tableName;
    m_name = columnName;
    m_pos = pos;
    m_maxDBType = maxDBType;
    m_maxDBCodeType = maxDBCodeType;
    m_precision = precision;
    m_scale = scale;
    m_keyPos = keyPos;
    m_notNull = notNull;
    m_comment = comment;
    m_defaultValue = defaultValue;
    m_userDefinedDefault = userDefinedDefault;

    // A type ending in an empty pair of parentheses is trimmed so that the comparisons with CHAR
    // and VARCHAR below match. For example, "VARCHAR()" of length 9 becomes substring(0, 7), which
    // is "VARCHAR".
    if (m_maxDBType.equalsIgnoreCase("VARCHAR()") || m_maxDBType.equalsIgnoreCase("CHAR()"))
    {
      m_maxDBType = m_maxDBType.substring(0, m_maxDBType.length() - 2);
    }

    // check that codetype and precision is valid for db type
    setCodeTypeDueToMaxType(m_maxDBType);
    setDimDueToMaxType(m_maxDBType);
  }

  /**********************************************************************
   * getName : getter method for the class property m_name
   * 
   * @return String the class property m_name
   */
  public String getName()
  {
    return m_name;
  }

  /**********************************************************************
   * setName : setter method for the class property m_name
   * 
   * @param name new value for the class property m_name
   * @return void
   */
  public void setName(String name)
  {
    // Renaming an existing column leaves the snapshot untouched, so getAlterSQL then emits a
    // rename from the snapshot name to this one.
    m_name = name;
  }

  /**********************************************************************
   * getKeyPos : getter method for the class property m_keyPos
   * 
   * @return int the class property m_keyPos
   */
  public int getKeyPos()
  {
    return m_keyPos;
  }

  /**********************************************************************
   * setKeyPos : setter method for the class property m_keyPos
   * 
   * @param keyPos new value for the class property m_keyPos
   * @return void
   */
  public void setKeyPos(int keyPos)
  {
    // Any position above -1 makes the column part of the key and forces NOT NULL. A value of -1 or
    // lower restores the snapshot's not-null flag, but only when it differs from the current one.
    // For a new column getIsDirtyNotNull is false, so the flag stays as it is.
    m_keyPos = keyPos;
    
    if ( keyPos > -1)
    {
      //Key is always notNull
      m_notNull = true;
    }
    else
    {
      if ( getIsDirtyNotNull() )
        //reset not null if key was removed
        m_notNull = m_alterColumn.getNotNull();
    }    
  }

  /**********************************************************************
   * getPrecision : getter method for the class property m_precision
   * 
   * @return String the class property m_precision
   */
  public String getPrecision()
  {
    return m_precision;
  }

  /**********************************************************************
   * getScale : getter method for the class property m_scale
   * 
   * @return String the class property m_scale
   */
  public String getScale()
  {
    return m_scale;
  }

  /**********************************************************************
   * toString
   * 
   * @return String
   */
  @Override
  public String toString()
  {
    return m_name;
  }

  /**********************************************************************
   * setPrecisionAndScale
   * 
   * @param precision
   * @param scale
   */
  public void setPrecisionAndScale(String precision, String scale)
  {
    // Null arguments become empty strings, and setDimDueToMaxType then clears whatever the current
    // type cannot hold. With INTEGER, precision "10" becomes empty; with FIXED, "10" and "2" are
    // both kept; with FLOAT, the scale is cleared.
    m_precision = precision == null ? "" : precision;
    m_scale = scale == null ? "" : scale;
    setDimDueToMaxType(m_maxDBType);
  }

  /**********************************************************************
   * getComment : getter method for the class property m_comment
   * 
   * @return String the class property m_comment
   */
  public String getComment()
  {
    return m_comment;
  }

  /**********************************************************************
   * setComment : setter method for the class property m_comment
   * 
   * @param comment new value for the class property m_comment
   * @return void
   */
  public void setComment(String comment)
  {
    m_comment = comment;
  }

  /**********************************************************************
   * getMaxDBCodeType : getter method for the class property
   * m_maxDBCodeType
   * 
   * @return String the class property m_maxDBCodeType
   */
  public String getMaxDBCodeType()
  {
    return m_maxDBCodeType;
  }

  /**********************************************************************
   * setMaxDBCodeType : setter method for the class property
   * m_maxDBCodeType
   * 
   * @param codeType new value for the class property m_maxDBCodeType
   * @return void
   */
  public void setMaxDBCodeType(String codeType)
  {
    // The code type is stored first and cleared again if the current type takes none, so setting
    // any code type on an INTEGER column leaves it empty.
    m_maxDBCodeType = codeType;
    setCodeTypeDueToMaxType(m_maxDBType);
  }

  /**********************************************************************
   * getMaxDBType : getter method for the class property m_maxDBType
   * 
   * @return String the class property m_maxDBType
   */
  public String getMaxDBType()
  {
    return m_maxDBType;
  }

  /**********************************************************************
   * isLOB : returns true if column is any LOB
   * 
   * @return boolean
   */
  public boolean isLOB()
  {
    // LOB here means LONG, CLOB or BLOB. setMaxDBType removes such columns from the key, and
    // getDefaultSQL quotes their user defaults.
    return ((m_maxDBType.equalsIgnoreCase("LONG")) || (m_maxDBType.equalsIgnoreCase("CLOB")) || (m_maxDBType
        .equalsIgnoreCase("BLOB")));

  }

  /**********************************************************************
   * isCLOB : returns true if column is MaxDB CLOB or Text, as opposed to
   * MaxDB BLOB
   * 
   * @return boolean
   */
  public boolean isCLOB()
  {
    // LONG counts as character data unless its code type is BYTE. So LONG with BYTE returns false,
    // LONG with any other code type returns true, and CLOB always returns true. The code type must
    // not be null for LONG.
    return ((m_maxDBType.equalsIgnoreCase("LONG")) && (!m_maxDBCodeType.equalsIgnoreCase("BYTE")))
        || (m_maxDBType.equalsIgnoreCase("CLOB"));
  }

  /**********************************************************************
   * isNumeric : returns true if column is numeric
   * 
   * @return boolean
   */
  public boolean isNumeric()
  {
    return ((m_maxDBType.equalsIgnoreCase("FIXED")) || (m_maxDBType.equalsIgnoreCase("FLOAT"))
        || (m_maxDBType.equalsIgnoreCase("INTEGER")) || (m_maxDBType.equalsIgnoreCase("SMALLINT")));

  }

  /**********************************************************************
   * isChar : returns true if column is CHAR or VARCHAR
   * 
   * @return boolean
   */
  public boolean isChar()
  {
    return ((m_maxDBType.equalsIgnoreCase("CHAR")) || (m_maxDBType.equalsIgnoreCase("VARCHAR")));

  }

  /**********************************************************************
   * setMaxDBType : setter method for the class property m_maxDBType
   * 
   * @param type new value for the class property m_maxDBType
   * @return void
   */
  public void setMaxDBType(String type)
  {
    if (m_alterColumn != null)
    {
      checkAlterType(type);
    }

    m_maxDBType = type;
    // The new type drives both normalizers. For example, switching CHAR to INTEGER clears code
    // type and precision, while switching FIXED to FLOAT keeps precision but clears scale.
    setCodeTypeDueToMaxType(type);
    setDimDueToMaxType(type);

    // the following lines remove non-valid default values
    m_defaultValue = null;
    m_userDefinedDefault = false;

    // A LOB type takes the column out of the key by writing -1 directly, bypassing setKeyPos, so
    // the not-null flag is left unchanged.
    if (isLOB())
    {
      m_keyPos = -1;
    }

  }

  /**********************************************************************
   * checkAlterType : currently takes no action
   * 
   * @param type
   */
  private void checkAlterType(String type)
  {
    if ((type.equalsIgnoreCase("CHAR") || type.equalsIgnoreCase("VARCHAR"))
        && (!m_maxDBType.equalsIgnoreCase("CHAR") && !m_maxDBType.equalsIgnoreCase("VARCHAR")
            && !m_maxDBType.equalsIgnoreCase("TIME") && !m_maxDBType.equalsIgnoreCase("TIMESTAMP") && !m_maxDBType
            .equalsIgnoreCase("DATE")))
    {
    }
  }

  /**********************************************************************
   * getNotNull : getter method for the class property m_notNull
   * 
   * @return boolean the class property m_notNull
   */
  public boolean getNotNull()
  {
    return m_notNull;
  }

  /**********************************************************************
   * setNotNull : setter method for the class property m_notNull
   * 
   * @param notNull new value for the class property m_notNull
   * @return void
   */
  public void setNotNull(boolean notNull)
  {
    m_notNull = notNull;
  }

  /**********************************************************************
   * getDefaultValue : getter method for the class property m_defaultValue
   * 
   * @return String the class property m_defaultValue
   */
  public String getDefaultValue()
  {
    return m_defaultValue;
  }

  /**********************************************************************
   * setDefaultValue : setter method for the class property m_defaultValue
   * 
   * @param value new value for the class property m_defaultValue
   * @param userDefinedDefault new value for the class property m_userDefinedDefault
   * @return void
   */
  public void setDefaultValue(String value, boolean userDefinedDefault)
  {
    // Stored without checks. An empty value counts as no default in getAlterSQL, getCreateSQL and
    // getDefaultSQL.
    m_defaultValue = value;
    m_userDefinedDefault = userDefinedDefault;
  }

  /**********************************************************************
   * getAlterSQL : creates SQL statement to change column's layout
   * 
   * @return Vector
   */
  protected Vector getAlterSQL()
  {
    // Returns, in execution order, the statements that bring the table in line with the current
    // values; an empty vector means there is nothing to run.
    Vector<String> sqlCmds = new Vector<String>();

    // A column without a name yields no statements at all, whether it is new or existing.
    if (m_name == null || m_name.length() < 1)
    {
      return sqlCmds;
    }

    String escapedColumnName = CorePlugin.escapeIdentifier(m_name);
    String escapedTableName = CorePlugin.escapeIdentifier(m_tableName);
    String escapedSchemaName = CorePlugin.escapeIdentifier(m_schema);
    // Schema and table become quoted identifiers, with the escaped names placed inside the double
    // quotes. For example, schema S and table T give alter table "S"."T".
    String alterTable = "alter table " + "\"" + escapedSchemaName + "\"" + "." + "\"" + escapedTableName + "\"";

    // An existing column is compared with the snapshot field by field, while a new one is added
    // with its whole definition.
    if (!getColumnIsNew())
    {
      if (!m_name.equals(m_alterColumn.getName()))
      {
        // The rename must come first, because every later statement refers to the column by its
        // new name. For example, renaming A to B gives rename column "S"."T"."A" to "B", followed
        // by alter table ... column "B".
        sqlCmds.add("rename column " + "\"" + escapedSchemaName + "\"" + "." + "\"" + escapedTableName + "\"" + "."
            + "\"" + CorePlugin.escapeIdentifier(m_alterColumn.getName()) + "\"" + " to " + "\"" + escapedColumnName
            + "\"");
      }

      // A modify is issued when type, code type, precision or scale differ; type and code type are
      // compared exactly, dimensions ignoring case. It restates the type through sqlCodeType, so
      // only CHAR and VARCHAR add a code type there, and only those two plus FIXED and FLOAT add
      // dimensions.
      if (!(m_maxDBType.equals(m_alterColumn.getMaxDBType())
          && m_maxDBCodeType.equals(m_alterColumn.getMaxDBCodeType()) && m_precision.equalsIgnoreCase(m_alterColumn
          .getPrecision()) && m_scale.equalsIgnoreCase(m_alterColumn.getScale())))
      {
        sqlCmds.add(alterTable + " modify (\"" + escapedColumnName + "\" " + m_maxDBType + " " + sqlCodeType() + ")");
      }

      // A default is added when the snapshot had none (null or empty) and altered when it differs. An empty
      // or null current default counts as no default, and it causes a drop only if the snapshot
      // had a non-empty one.
      if (m_defaultValue != null && m_defaultValue.length() > 0)
      {
        if (m_alterColumn.getDefaultValue() == null || m_alterColumn.getDefaultValue().length() < 1)
        {
          sqlCmds.add(alterTable + " column " + "\"" + escapedColumnName + "\" add " + getDefaultSQL());
        }
        else if (!m_defaultValue.equals(m_alterColumn.getDefaultValue()))
        {
          sqlCmds.add(alterTable + " column " + "\"" + escapedColumnName + "\" alter " + getDefaultSQL());
        }
      }
      if (m_defaultValue == null || m_defaultValue.length() < 1)
      {
        if (m_alterColumn.getDefaultValue() != null && m_alterColumn.getDefaultValue().length() > 0)
        {
          sqlCmds.add(alterTable + " column " + "\"" + escapedColumnName + "\"" + " drop default");
        }
      }
      // Switching NOT NULL on adds a not null clause, and switching it off is written as default
      // null. A column whose flag is unchanged gets neither statement.
      if (m_notNull && !m_alterColumn.getNotNull())
      {
        sqlCmds.add(alterTable + " column " + "\"" + escapedColumnName + "\"" + " not null");
      }
      if (!m_notNull && m_alterColumn.getNotNull())
      {
        sqlCmds.add(alterTable + " column " + "\"" + escapedColumnName + "\"" + " default null");
      }
    }
    else
    {
      // A new column is added with the full definition from getCreateSQL, which includes NOT NULL
      // and the default but no comment.
      sqlCmds.add(alterTable + " add (" + getCreateSQL() + ")");
    }

    // Only an existing column, one with a snapshot, gets a comment statement here, and only if its
    // comment changed; a comment cleared to "" is set to ''. New columns get their comment from a
    // separate getCommentSQL call, which gives no statement for an empty comment.
    if ((m_comment != null) && (m_alterColumn != null) && (!m_comment.equals(m_alterColumn.getComment())))
    {
      sqlCmds.add("comment on column " + "\"" + escapedSchemaName + "\"" + "." + "\"" + escapedTableName + "\"" + "." + "\""
          + escapedColumnName + "\"" + " is " + "'" + CorePlugin.escapeQualifier(m_comment) + "'");
    }

    return sqlCmds;
  }

  /**
   * Builds a separate comment statement for the column, with the text between single quotes after
   * escapeQualifier. When there is no comment it returns an empty string, never null.
   */
  public String getCommentSQL()
  {
    String tmp = "";
    if (m_comment != null && m_comment.length() > 0)
    {
      tmp = "comment on column " + "\"" + CorePlugin.escapeIdentifier(m_schema) + "\"" + "." + "\""
          + CorePlugin.escapeIdentifier(m_tableName) + "\"" + "." + "\"" + CorePlugin.escapeIdentifier(m_name) + "\""
          + " is " + "'" + CorePlugin.escapeQualifier(m_comment) + "'";
    }
    return tmp;
  }

  /**********************************************************************
   * getCreateSQL : creates the SQL column definition
   * 
   * @return String
   */
  protected String getCreateSQL()
  {
    //comments are created with extra statement

    if (m_name == null || m_name.length() < 1)
    {
      return "";
    }

    // Produces the column definition used inside create or add. For example, name C, VARCHAR,
    // precision 10, code type BYTE, not null and user default ab give "C" VARCHAR (10) BYTE\t NOT
    // NULL DEFAULT x'ab'.
    String sql = "\"" + CorePlugin.escapeIdentifier(m_name) + "\"" + " " + m_maxDBType;

    sql = sql + sqlCodeType();

    // CHAR and VARCHAR get their code type from sqlCodeType, while LONG and CLOB get it here, for
    // example "C" LONG BYTE. After normalization, other types carry an empty code type.
    if ((m_maxDBType.startsWith("LONG") || m_maxDBType.startsWith("CLOB")) && m_maxDBCodeType != null
        && m_maxDBCodeType.length() > 0)
    {
      sql = sql + " " + m_maxDBCodeType;
    }

    if (m_notNull)
    {
      sql = sql + "\t NOT NULL";
    }
    sql = sql + getDefaultSQL();

    return sql;
  }

  /**********************************************************************
   * getDefaultSQL : creates SQL fragment for the default specification
   * 
   * @return String
   */
  private String getDefaultSQL()
  {
    String tmp = "";
    // Returns an empty string when there is no default, so callers can append the result
    // unconditionally.
    if (m_defaultValue != null && m_defaultValue.length() > 0)
    {
      String delimiter = "";
      // Quotes are used only for user literals on character, LOB and date/time types. Numeric
      // literals stay bare, for example 5 on FIXED gives " DEFAULT 5".
      if (m_userDefinedDefault
          && (m_maxDBType.startsWith("CHAR") || m_maxDBType.startsWith("VARCHAR") || isLOB()
              || m_maxDBType.startsWith("DATE") || m_maxDBType.startsWith("TIME") || m_maxDBType.startsWith("TIMESTAMP")))
      {
        delimiter = "'";
      }

      // A non-user default follows a single space, so an entry from getPossibleDefaultValues such
      // as "default user" supplies its own keyword and yields " default user".
      if (m_userDefinedDefault)
      {
        tmp += " DEFAULT ";
      }
      else
      {
        tmp += " ";
      }

      // With the BYTE code type, a user literal gets an x before its quotes, for example ff
      // becomes x'ff' on a CHAR column.
      tmp += ((m_maxDBCodeType.equalsIgnoreCase("BYTE")) && m_userDefinedDefault) ? "x" : "";
      tmp += delimiter;
      // Inside quotes each single quote is doubled, so it's becomes 'it''s'. Unquoted values are
      // copied as they are.
      tmp += delimiter.length() > 0 ? m_defaultValue.replace("'", "''") : m_defaultValue;
      tmp += delimiter;
    }

    return tmp;
  }

  /**********************************************************************
   * sqlCodeType : helper function for getAlterSQL and getCreateSQL
   * 
   * @return String
   */
  private String sqlCodeType()
  {
    String tmp = "";
    // Returns the type suffix, with a leading space, used by getCreateSQL and the modify
    // statement. CHAR with precision 10 and a code type gives " (10) " plus the code type, FIXED
    // with 10 and 2 gives " (10,2)", and types without dimensions give an empty string. Precision
    // must not be null for these four types.
    if (m_maxDBType.startsWith("CHAR") || m_maxDBType.startsWith("VARCHAR"))
    {
      if (m_precision.length() > 0)
      {
        tmp = tmp + " (" + m_precision + ")";
      }

      if (m_maxDBCodeType != null && m_maxDBCodeType.length() > 0)
      {
        tmp = tmp + " " + m_maxDBCodeType;
      }
    }

    // A scale is appended only when a precision exists, so FIXED with an empty precision and scale
    // 2 gives no suffix at all.
    if (m_maxDBType.startsWith("FIXED") || m_maxDBType.startsWith("FLOAT"))
    {
      if (m_precision.length() > 0)
      {
        tmp = tmp + " (" + m_precision;
        if (m_scale != null && m_scale.length() > 0)
        {
          tmp = tmp + "," + m_scale;
        }
        tmp = tmp + ")";
      }
    }
    return tmp;
  }

  /**********************************************************************
   * getUserDefinedDefault : getter method for the class property
   * m_userDefinedDefault
   * 
   * @return boolean the class property m_userDefinedDefault
   */
  public boolean getUserDefinedDefault()
  {
    return m_userDefinedDefault;
  }

  /**********************************************************************
   * setCodeTypeDueToMaxType : sets the code type to empty if necessary
   * according to MaxDB data type
   * 
   * @param maxDBDataType
   */
  private void setCodeTypeDueToMaxType(String maxDBDataType)
  {
    // Only CHAR, VARCHAR, LONG and CLOB keep their code type. For any other type it is set to the
    // empty string, never null.
    if ((!maxDBDataType.equalsIgnoreCase("CHAR")) && (!maxDBDataType.equalsIgnoreCase("VARCHAR")))
    {
      if ((!maxDBDataType.equalsIgnoreCase("LONG")) && (!maxDBDataType.equalsIgnoreCase("CLOB")))
      {
        m_maxDBCodeType = "";
      }
    }
  }

  /**********************************************************************
   * setDimDueToMaxType : sets the precision to empty if necessary
   * according to MaxDB data type
   * 
   * @param maxDBDataType
   */
  private void setDimDueToMaxType(String maxDBDataType)
  {
    // set precision to empty for inappropriate data types
    if ((!maxDBDataType.equalsIgnoreCase("CHAR")) && (!maxDBDataType.equalsIgnoreCase("VARCHAR"))
        && (!maxDBDataType.equalsIgnoreCase("FIXED")) && (!maxDBDataType.equalsIgnoreCase("FLOAT")))
    {
      // Precision survives only for CHAR, VARCHAR, FIXED and FLOAT.
      m_precision = "";
    }

    // set scale to empty for inappropriate data types
    if ((!maxDBDataType.equalsIgnoreCase("FIXED")))
    {
      // Scale survives only for FIXED, so FLOAT with precision 10 and scale 2 keeps 10 and loses
      // 2.
      m_scale = "";
    }
  }

  /**********************************************************************
   * prepareForAlter : keeps a copy of the current state so later changes
   * can be detected
   * 
   * @param tableName
   */
  public void prepareForAlter(String tableName)
  {
    // The table name is set before the snapshot is taken, so both objects carry it. After this
    // call getColumnIsNew is false and every later change is measured against this copy; calling
    // it again moves the baseline to the current values.
    m_tableName = tableName;
    m_alterColumn = new MaxDBColumn(m_schema, m_tableName, m_name, m_pos, m_maxDBType, m_maxDBCodeType, m_precision,
        m_scale, m_keyPos, m_notNull, m_defaultValue, m_userDefinedDefault, m_comment);
  }

  /**********************************************************************
   * getPossibleDefaultValues
   * 
   * @return String[]
   */
  public String[] getPossibleDefaultValues()
  {
    // For CHAR and VARCHAR the offers depend on length and code type. An empty precision gives
    // none; BYTE with precision 10 gives the five stamp, transaction and user defaults; precision
    // 40 without BYTE gives the three user defaults; precision 8 gives none.
    if (m_maxDBType.equalsIgnoreCase("CHAR") || (m_maxDBType.equalsIgnoreCase("VARCHAR")))
    {
      if (m_precision.length() < 1)
      {
        return new String[0];
      }
      // Length checks short-circuit before parsing, so a BYTE precision longer than two characters
      // is accepted without Integer.parseInt. A non-numeric precision that reaches parseInt throws
      // NumberFormatException, which this branch does not catch.
      if (((m_precision.length() > 2) || (Integer.parseInt(m_precision) > 8)) && m_maxDBCodeType.equalsIgnoreCase("BYTE"))
      {
        String[] ret =
        {
            "default stamp", "default transaction", "default user", "default usergroup", "default sysdba"
        };
        return ret;
      }
      else
      {
        if ((m_precision.length() > 3) || (Integer.parseInt(m_precision) > 31))
        {
          String[] ret =
          {
              "default user", "default usergroup", "default sysdba"
          };
          return ret;
        }
        else
        {
          return new String[0];
        }
      }
    }
    else
    {
      // DATE, TIME, TIMESTAMP and BOOLEAN each have a fixed list that does not depend on
      // precision.
      if (m_maxDBType.equalsIgnoreCase("DATE"))
      {
        String[] ret =
        {
          "default date"
        };
        return ret;
      }

      if (m_maxDBType.equalsIgnoreCase("TIME"))
      {
        String[] ret =
        {
          "default time"
        };
        return ret;
      }

      if (m_maxDBType.equalsIgnoreCase("TIMESTAMP"))
      {
        String[] ret =
        {
            "default timestamp", "default utcdate"
        };
        return ret;
      }

      if (m_maxDBType.equalsIgnoreCase("BOOLEAN"))
      {
        String[] ret =
        {
            "default true", "default false"
        };
        return ret;
      }

      if ((m_maxDBType.equalsIgnoreCase("FIXED")) || (m_maxDBType.equalsIgnoreCase("FLOAT")))
      {
        // Only this branch catches NumberFormatException, returning no entries. For example, an
        // empty scale on FIXED makes Integer.parseInt("") throw here.
        try
        {
          if (((m_maxDBType.equalsIgnoreCase("FIXED")) && ((m_scale.length() > 0) || (Integer.parseInt(m_scale) > 1)) && (Integer
              .parseInt(m_precision.substring(0, 1)) > Integer.parseInt(m_scale.substring(0, 1)) + 1)))
          {
            String[] ret =
            {
              "default utcdiff"
            };
            return ret;
          }
          // FLOAT offers utcdiff for any precision longer than one character or above 3, for
          // example 5 or 10, but not 3.
          if ((m_maxDBType.equalsIgnoreCase("FLOAT")) && ((m_precision.length() > 1) || (Integer.parseInt(m_precision) > 3)))
          {
            String[] ret =
            {
              "default utcdiff"
            };
            return ret;
          }
        }
        catch (NumberFormatException ex)
        {
          return new String[0];
        }

        return new String[0];
      }
      else
      {
        // INTEGER and SMALLINT are offered "default serial"; the remaining types, such as LONG or
        // BLOB, get none.
        if ((m_maxDBType.equalsIgnoreCase("INTEGER")) || (m_maxDBType.equalsIgnoreCase("SMALLINT"))
            || (m_maxDBType.equalsIgnoreCase("FIXED")) && ((m_scale.length() < 2) || (Integer.parseInt(m_scale) < 1)))
        {
          String[] ret =
          {
            "default serial"
          };
          return ret;
        }
        else
        {
          return new String[0];
        }
      }
    }
  }

  /**********************************************************************
   * getPossibleMaxDBTypes
   * 
   * @return String[]
   */
  public String[] getPossibleMaxDBTypes(boolean longType)
  {
    // A snapshot with a non-empty name marks an existing column. Its type may only change within a
    // family chosen by the snapshot type, not the current one: character types may become
    // date/time types, each date/time type may go back to character, and numeric types stay
    // numeric.
    if ((m_alterColumn != null && m_alterColumn.getName() != null && m_alterColumn.getName().length() > 0))
    {
      // if existing column, we restrict possible types
      if ((m_alterColumn.getMaxDBType().equalsIgnoreCase("CHAR"))
          || (m_alterColumn.getMaxDBType().equalsIgnoreCase("VARCHAR")))
      {
        String[] ret =
        {
            "CHAR", "VARCHAR", "TIME", "TIMESTAMP", "DATE"
        };
        return ret;
      }
      else
      {
        if (m_alterColumn.getMaxDBType().equalsIgnoreCase("DATE"))
        {
          String[] ret =
          {
              "CHAR", "VARCHAR", "DATE"
          };
          return ret;
        }
        else
        {
          if (m_alterColumn.getMaxDBType().equalsIgnoreCase("TIME"))
          {
            String[] ret =
            {
                "CHAR", "VARCHAR", "TIME"
            };
            return ret;
          }
          else
          {
            if (m_alterColumn.getMaxDBType().equalsIgnoreCase("TIMESTAMP"))
            {
              String[] ret =
              {
                  "CHAR", "VARCHAR", "TIMESTAMP"
              };
              return ret;
            }
            else
            {
              if ((m_alterColumn.getMaxDBType().equalsIgnoreCase("FIXED"))
                  || (m_alterColumn.getMaxDBType().equalsIgnoreCase("FLOAT"))
                  || (m_alterColumn.getMaxDBType().equalsIgnoreCase("INTEGER"))
                  || (m_alterColumn.getMaxDBType().equalsIgnoreCase("SMALLINT")))
              {
                String[] ret =
                {
                    "INTEGER", "SMALLINT", "FIXED", "FLOAT"
                };
                return ret;
              }
            }
          }
        }
      }
    }
    else
    {
        // New columns, and snapshots without a name, may take any type; longType selects which of
        // the two full lists is returned.
        if (longType)
          return MaxDBSQLTypes.ALL_MAXDB_TYPES_LONG;
        else
          return MaxDBSQLTypes.ALL_MAXDB_TYPES;
    }
    // An existing column whose snapshot type falls in none of the families above, such as LONG or
    // BOOLEAN, gets an empty list.
    return new String[0];
  }

  /**********************************************************************
   * getPossibleMaxDBCodeTypes
   * 
   * @param unicode
   * @return String[]
   */
  public String[] getPossibleMaxDBCodeTypes(boolean unicode)
  {

    // For an existing column the snapshot type decides, so a column that was CHAR still lists code
    // types after a switch to another type, and any other existing column gets none. For a new
    // column the current type decides, and unicode picks ALL_MAXDB_CODE_TYPES over
    // ASCII_MAXDB_CODE_TYPES.
    if (m_alterColumn != null)
    {
      // if existing column, we restrict possible codetypes
      if ((m_alterColumn.getMaxDBType().equalsIgnoreCase("CHAR"))
          || (m_alterColumn.getMaxDBType().equalsIgnoreCase("VARCHAR")))
      {
        if (unicode)
        {
          return MaxDBSQLTypes.ALL_MAXDB_CODE_TYPES;
        }
        else
        {
          return MaxDBSQLTypes.ASCII_MAXDB_CODE_TYPES;
        }
      }
    }
    else if ((m_maxDBType.equalsIgnoreCase("CHAR"))
        || (m_maxDBType.equalsIgnoreCase("VARCHAR"))
        || (m_maxDBType.equalsIgnoreCase("LONG"))
        || (m_maxDBType.equalsIgnoreCase("CLOB")) )
    {
      if (unicode)
      {
        return MaxDBSQLTypes.ALL_MAXDB_CODE_TYPES;
      }
      else
      {
        return MaxDBSQLTypes.ASCII_MAXDB_CODE_TYPES;
      }
    }

    return new String[0];
  }

  /**********************************************************************
   * getPrecisionPossible
   * 
   * @return boolean
   */
  public boolean getPrecisionPossible()
  {
    // Matches the types whose precision setDimDueToMaxType keeps, so this answer and the
    // normalizer agree; getScalePossible does the same for FIXED and scale.
    if ((m_maxDBType.equalsIgnoreCase("CHAR")) || (m_maxDBType.equalsIgnoreCase("VARCHAR"))
        || (m_maxDBType.equalsIgnoreCase("FIXED")) || (m_maxDBType.equalsIgnoreCase("FLOAT")))
    {
      return true;
    }

    return false;
  }

  /**********************************************************************
   * getScalePossible
   * 
   * @return boolean
   */
  public boolean getScalePossible()
  {
    if (m_maxDBType.equalsIgnoreCase("FIXED"))
    {
      return true;
    }
    return false;
  }

  /**********************************************************************
   * getIsDirtyColumnName
   * 
   * @return boolean
   */
  public boolean getIsDirtyColumnName()
  {
    // Every getIsDirty method returns false for a new column, since there is no snapshot to
    // compare with.
    if ((m_alterColumn != null) && !m_alterColumn.getName().equals(m_name))
    {
      return true;
    }

    return false;
  }

  /**********************************************************************
   * getIsDirtyMaxDBCodeType
   * 
   * @return boolean
   */
  public boolean getIsDirtyMaxDBCodeType()
  {
    if ((m_alterColumn != null) && !m_alterColumn.getMaxDBCodeType().equals(m_maxDBCodeType))
    {
      return true;
    }

    return false;
  }

  /**********************************************************************
   * getIsDirtyMaxDBType
   * 
   * @return boolean
   */
  public boolean getIsDirtyMaxDBType()
  {
    if ((m_alterColumn != null) && !m_alterColumn.getMaxDBType().equals(m_maxDBType))
    {
      return true;
    }

    return false;
  }

  /**********************************************************************
   * getIsDirtyNotNull
   * 
   * @return boolean
   */
  public boolean getIsDirtyNotNull()
  {
    if ((m_alterColumn != null) && (m_alterColumn.getNotNull() != m_notNull))
    {
      return true;
    }

    return false;
  }

  /**********************************************************************
   * getIsDirtyComment
   * 
   * @return boolean
   */
  public boolean getIsDirtyComment()
  {
    // A snapshot comment of "" against a current "note" counts as dirty, while a null snapshot
    // comment against "note" does not.
    if ((m_alterColumn != null) && (m_alterColumn.getComment() != null)
        && !(m_alterColumn.getComment().equals(m_comment)))
    {
      return true;
    }

    return false;
  }

  /**********************************************************************
   * getIsDirtyDefaultValue
   * 
   * @return boolean
   */
  public boolean getIsDirtyDefaultValue()
  {
    // Only a non-null snapshot default can make this true. With a null snapshot default, any
    // current value returns false.
    if ((m_alterColumn != null) && (m_alterColumn.getDefaultValue() != null)
        && (!(m_alterColumn.getDefaultValue().equals(m_defaultValue))))
    {
      return true;
    }
    return false;
  }

  /**********************************************************************
   * getIsDirtyDim
   * 
   * @return boolean
   */
  public boolean getIsDirtyDim()
  {
    // Precision and scale are compared ignoring case, and either one differing marks the
    // dimensions dirty, for example 10,2 against 10,3.
    return ((m_alterColumn != null) && (!m_alterColumn.getPrecision().equalsIgnoreCase(m_precision)))
        || ((m_alterColumn != null) && (!m_alterColumn.getScale().equalsIgnoreCase(m_scale)));

  }

  /**********************************************************************
   * getIsDirtyKey
   * 
   * @return boolean
   */
  public boolean getIsDirtyKey()
  {
    if ((m_alterColumn != null) && (m_alterColumn.getKeyPos() != m_keyPos))
    {
      return true;
    }

    return false;
  }

  /**********************************************************************
   * getColumnIsNew
   * 
   * @return boolean
   */
  public boolean getColumnIsNew()
  {
    // Serves as the test for new versus existing columns in getAlterSQL.
    return m_alterColumn == null;
  }

  /**********************************************************************
   * reset
   */
  public void reset()
  {
    // Restores every editable value from the snapshot, keeping schema, table name and the snapshot
    // itself, but sets the position to -1 instead of restoring it. A new column is left unchanged.
    if (m_alterColumn != null)
    {
      m_name = m_alterColumn.getName();
      m_pos = -1;
      m_maxDBType = m_alterColumn.getMaxDBType();
      m_maxDBCodeType = m_alterColumn.getMaxDBCodeType();
      m_precision = m_alterColumn.getPrecision();
      m_scale = m_alterColumn.getScale();
      m_keyPos = m_alterColumn.getKeyPos();
      m_notNull = m_alterColumn.getNotNull();
      m_comment = m_alterColumn.getComment();
      m_defaultValue = m_alterColumn.getDefaultValue();
      m_userDefinedDefault = m_alterColumn.getUserDefinedDefault();
    }
  }

  /**********************************************************************
   * clone : Overwrites the Object.clone method to make a deep copy.
   * 
   * @return an exact copy of this object
   */
  @Override
  public Object clone()
  {
    // The copy goes through the constructor, so type, code type and dimensions are normalized
    // again. The snapshot is cloned separately, so the two columns do not share one baseline
    // object.
    MaxDBColumn col = new MaxDBColumn(m_schema, m_tableName, m_name, m_pos, m_maxDBType, m_maxDBCodeType, m_precision,
        m_scale, m_keyPos, m_notNull, m_defaultValue, m_userDefinedDefault, m_comment);
    
    if (m_alterColumn != null)
    {
      col.m_alterColumn = (MaxDBColumn) m_alterColumn.clone();
    }

    return col;
  }

    /**
     * Formats the dimensions for display: 10 and 2 give "10,2", and 10 with an empty scale gives
     * "10". The scale must not be null.
     */
    public String getDimAsString()
    {
      return m_precision + (m_scale.length() > 0 ? "," + m_scale :"");
    }

}
