package com.sap.sdb.tools.ui.sqlstudio.dbutil;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioUIPlugin;

import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A foreign key of a table with its ordered column pairs. An optional alter copy holds the values
 * to compare edits against. An FK with no alter copy counts as new.
 */
public class MaxDBForeignKey extends MaxDBTablePart {
 
 /* Foreign key delete rules */
 public static final String[] RULES =
                                { "restrict", "cascade", "set default",
                                 "set null" };

 /**
  * Foreign key name
  */
 private String                         m_foreignKeyName;
 /**
  * Comment
  */
 private String                         m_comment;
 /**
  * Delete rule as integer
  */
 private int                            m_deleteRule;
 /**
  * Referencing schema
  */
 private String                         m_referencingSchema;
 /**
  * Referencing table
  */
 private String                         m_referencingTableName;
 /**
  * Reference schema
  */
 private String                         m_referenceSchema;
 /**
  * Reference table
  */
 private String                         m_referenceTableName;
 /**
  * Vector with ForeignKeyColumn objects
  */
 private Vector<ForeignKeyColumn>               m_columns;
 /**
  * Holds a MaxDBForeignKey instance representing the changes made to a foreign
  * key instance
  */
 private transient MaxDBForeignKey      m_alterForeignKey;
 /**
  * XML - Element name 
  */
 public static final Object XML_MAXDB_FOREIGNKEY_ELEMENT = "MaxDBForeignKey";
 
 private static final String            XML_FKEY_NAME                 = "name";
 private static final String            XML_POS                       = "pos";
 private static final String            XML_DELETE_RULE               = "delete_rule";
 private static final String            XML_COMMENT                   = "comment";
 private static final String            XML_REFERENCING_SCHEMA        = "referencing_schema";
 private static final String            XML_REFERENCING_TABLE         = "referencing_table";
 private static final String            XML_REFERENCE_SCHEMA          = "reference_schema";
 private static final String            XML_REFERENE_TABLE            = "reference_table";
 
 private static final String            XML_ALTER_FKEY_NAME           = "alter_name";
 private static final String            XML_ALTER_POS                 = "alter_pos";
 private static final String            XML_ALTER_DELETE_RULE         = "alter_delete_rule";
 private static final String            XML_ALTER_COMMENT             = "alter_comment";
 private static final String            XML_ALTER_REFERENCING_SCHEMA  = "alter_referencing_schema";
 private static final String            XML_ALTER_REFERENCING_TABLE   = "alter_referencing_table";
 private static final String            XML_ALTER_REFERENCE_SCHEMA    = "alter_reference_schema";
 private static final String            XML_ALTER_REFERENE_TABLE      = "alter_reference_table";

 /**
  * Build a foreign key from XML <br>
  * <br>
  * Nested MaxDBForeignKeyColumn elements become the columns of the foreign key,
  * nested MaxDBAlterForeignKeyColumn elements the columns of its alter
  * representation.
  * @param elem the Element containing a foreign key
  * @return a foreign key
  */
 public static MaxDBForeignKey fromXML( Element elem ) {

  String foreignKeyName = elem.getAttribute( XML_FKEY_NAME );
  String referencingSchema = elem.getAttribute( XML_REFERENCING_SCHEMA );
  String referencingTableName = elem.getAttribute( XML_REFERENCING_TABLE );
  String referenceSchema = elem.getAttribute( XML_REFERENCE_SCHEMA );
  String referenceTableName = elem.getAttribute( XML_REFERENE_TABLE );
  String comment = elem.getAttribute( XML_COMMENT );
  int deleteRule = Integer.parseInt( elem
    .getAttribute( XML_DELETE_RULE ) );
  // delete_rule and pos must be present and numeric, otherwise parseInt throws
  // NumberFormatException.
  int pos = Integer.parseInt( elem.getAttribute( XML_POS ) );
  
  MaxDBForeignKey fkey = new MaxDBForeignKey( foreignKeyName,
    referencingSchema, referencingTableName, referenceSchema,
    referenceTableName, comment, deleteRule, pos );

  // Only direct element children named MaxDBForeignKeyColumn become columns, in document order.
  // Text nodes and other elements are skipped.
  NodeList childs = elem.getChildNodes();

  for( int i = 0; i < childs.getLength(); i++ ) {
   Node node = childs.item( i );
   if( node.getNodeType() == Node.ELEMENT_NODE
     && node.getNodeName().equals( "MaxDBForeignKeyColumn" ) )
   {
    ForeignKeyColumn fkcol = ForeignKeyColumn
      .fromXML( (Element)node );
    fkey.addColumn( fkcol );
   }
  }

  // DOM gives an empty string for an absent attribute, so the alter copy and its columns are
  // restored only when alter_pos was written. When it was written, alter_delete_rule must also be
  // numeric or parseInt throws.
  String tmpPos = elem.getAttribute( XML_ALTER_POS );
  if( ( tmpPos != null ) && ( tmpPos.length() > 0 ) ) {
   foreignKeyName = elem.getAttribute( XML_ALTER_FKEY_NAME );
   referencingSchema = elem
     .getAttribute( XML_ALTER_REFERENCING_SCHEMA );
   referencingTableName = elem
     .getAttribute( XML_ALTER_REFERENCING_TABLE );
   referenceSchema = elem.getAttribute( XML_ALTER_REFERENCE_SCHEMA );
   referenceTableName = elem.getAttribute( XML_ALTER_REFERENE_TABLE );
   comment = elem.getAttribute( XML_ALTER_COMMENT );
   deleteRule = Integer.parseInt( elem
     .getAttribute( XML_ALTER_DELETE_RULE ) );
   pos = Integer.parseInt( tmpPos );

   fkey.m_alterForeignKey = new MaxDBForeignKey( foreignKeyName,
     referencingSchema, referencingTableName, referenceSchema,
     referenceTableName, comment, deleteRule, pos );

   // The same child list is scanned again, this time picking out only MaxDBAlterForeignKeyColumn
   // elements for the alter copy.
   for( int i = 0; i < childs.getLength(); i++ ) {
    Node node = childs.item( i );
    if( node.getNodeType() == Node.ELEMENT_NODE
      && node
        .getNodeName()
        .equals( "MaxDBAlterForeignKeyColumn" ) )
    {
     ForeignKeyColumn fkcol = ForeignKeyColumn
       .fromXML( (Element)node );
     fkey.m_alterForeignKey.addColumn( fkcol );
    }
   }
  }

  return fkey;
 }

 /**
  * Build an XML string<br>
  * <br>
  * Nested entities are:
  * 
  * <MaxDBForeignKeyColumn<br>
  * <br>
  * that can head an alter representation:
  * 
  * <MaxDBAlterForeignKeyColumn
  * 
  * @return an XML string
  */
 public String toXMLString() {
  // Null strings are written as empty attributes, so after fromXML they come back as empty
  // strings, not null.
  String xml = "<" + XML_MAXDB_FOREIGNKEY_ELEMENT + " " + "\r\n"
    + XML_FKEY_NAME
    + "=\""
    + SQLStudioUIPlugin
      .escapeXMLAttribute( m_foreignKeyName != null ? m_foreignKeyName
        : "" ) + "\"" + "\r\n" + XML_REFERENCING_SCHEMA + "=\""
    + SQLStudioUIPlugin.escapeXMLAttribute( m_referencingSchema != null ? m_referencingSchema
        : "" )
    + "\""
    + "\r\n"
    + XML_REFERENCING_TABLE
    + "=\""
    + SQLStudioUIPlugin
      .escapeXMLAttribute( m_referencingTableName != null ? m_referencingTableName
        : "" )
    + "\""
    + "\r\n"
    + XML_REFERENCE_SCHEMA
    + "=\""
    + SQLStudioUIPlugin.escapeXMLAttribute( m_referenceSchema != null ? m_referenceSchema
        : "" )
    + "\""
    + "\r\n"
    + XML_REFERENE_TABLE
    + "=\""
    + SQLStudioUIPlugin
      .escapeXMLAttribute( m_referenceTableName != null ? m_referenceTableName
        : "" ) + "\"" + "\r\n" + XML_COMMENT + "=\""
    + SQLStudioUIPlugin.escapeXMLAttribute( m_comment != null ? m_comment
      : "" )
    + "\""
    + "\r\n"
    + XML_DELETE_RULE
    + "=\""
    + String.valueOf( m_deleteRule )
    + "\""
    + "\r\n"
    + XML_POS
    + "=\"" + String.valueOf( m_pos ) + "\"";

  if( m_alterForeignKey != null ) {
   xml += "\r\n"
     + XML_ALTER_FKEY_NAME
     + "=\""
     + SQLStudioUIPlugin
       .escapeXMLAttribute( m_alterForeignKey.m_foreignKeyName != null ? m_alterForeignKey.m_foreignKeyName
         : "" )
     + "\""
     + "\r\n"
     + XML_ALTER_REFERENCING_SCHEMA
     + "=\""
     + SQLStudioUIPlugin
       .escapeXMLAttribute( m_alterForeignKey.m_referencingSchema != null ? m_alterForeignKey.m_referencingSchema
         : "" )
     + "\""
     + "\r\n"
     + XML_ALTER_REFERENCING_TABLE
     + "=\""
     + SQLStudioUIPlugin
       .escapeXMLAttribute( m_alterForeignKey.m_referencingTableName != null ? m_alterForeignKey.m_referencingTableName
         : "" )
     + "\""
     + "\r\n"
     + XML_ALTER_REFERENCE_SCHEMA
     + "=\""
     + SQLStudioUIPlugin
       .escapeXMLAttribute( m_alterForeignKey.m_referenceSchema != null ? m_alterForeignKey.m_referenceSchema
         : "" )
     + "\""
     + "\r\n"
     + XML_ALTER_REFERENE_TABLE
     + "=\""
     + SQLStudioUIPlugin
       .escapeXMLAttribute( m_alterForeignKey.m_referenceTableName != null ? m_alterForeignKey.m_referenceTableName
         : "" )
     + "\""
     + "\r\n"
     + XML_ALTER_COMMENT
     + "=\""
     + SQLStudioUIPlugin
       .escapeXMLAttribute( m_alterForeignKey.m_comment != null ? m_alterForeignKey.m_comment
         : "" )
     + "\""
     + "\r\n"
     + XML_ALTER_DELETE_RULE
     + "=\""
     + String.valueOf( m_alterForeignKey.m_deleteRule )
     + "\""
     + "\r\n"
     + XML_ALTER_POS + "=\""
     + String.valueOf( m_alterForeignKey.m_pos ) + "\"";
  }

  xml += ">";

  // The key's own columns are written first with false, and the alter copy's columns afterwards
  // with true. fromXML collects them by the element names MaxDBForeignKeyColumn and
  // MaxDBAlterForeignKeyColumn.
  Enumeration cols = m_columns.elements();
  while( cols.hasMoreElements() ) {
   ForeignKeyColumn fkcol = (ForeignKeyColumn)cols.nextElement();
   xml += fkcol.toXMLString( false );
  }

  if( m_alterForeignKey != null ) {
   cols = m_alterForeignKey.m_columns.elements();
   while( cols.hasMoreElements() ) {
    ForeignKeyColumn fkcol = (ForeignKeyColumn)cols.nextElement();
    xml += fkcol.toXMLString( true );
   }
  }

  xml += "</" + XML_MAXDB_FOREIGNKEY_ELEMENT + ">";
  return xml;
 }

 /**
  * Constructor of a MaxDBForeignKey<br>
  * <br>
  * A table has none (0) or more FK in a database. This class holds information
  * about such a FK and contains a collection of ForeignKeyColumn objects.
  * 
  * @param foreignKeyName <br>
  *            a name for this FK
  * @param referencingSchema <br>
  *            the accompanying schema
  * @param referencingTableName <br>
  *            the name of the table this FK belongs to
  * @param referenceSchema <br>
  *            the foreign schema
  * @param referenceTableName <br>
  *            the foreign table
  * @param comment <br>
  *            a comment for this object
  * @param deleteRule <br>
  *            the delete rule
  * @param pos <br>
  *            the internal reference number (for XML issues)
  * @see ForeignKeyColumn
  */
 public MaxDBForeignKey( String foreignKeyName,
   String referencingSchema, String referencingTableName,
   String referenceSchema, String referenceTableName, String comment,
   int deleteRule, int pos ) {
  super();

  m_foreignKeyName = foreignKeyName;
  m_referencingSchema = referencingSchema;
  m_referencingTableName = referencingTableName;
  m_referenceSchema = referenceSchema;
  m_referenceTableName = referenceTableName;
  m_comment = comment;
  m_deleteRule = deleteRule;
  m_columns = new Vector<ForeignKeyColumn>();
  m_alterForeignKey = null;
  m_pos = pos;

 }

 /**
  * Get the foreign keys name
  * 
  * @return the foreign key name
  */
 public String getForeignKeyName() {
  return m_foreignKeyName;
 }

 /**
  * Set the foreign keys name
  */
 public void setForeignKeyName( String keyName ) {
  m_foreignKeyName = keyName;
 }

 /**
  * Get the foreign schema that this FK belongs to
  * 
  * @return a foreign schema
  */
 public String getReferenceSchema() {
  return m_referenceSchema;
 }

 /**
  * Get the foreign tables name that this FK belongs to
  * 
  * @return a foreign tables name
  */
 public String getReferenceTableName() {
  return m_referenceTableName;
 }

 /**
  * Get the name of the accompanying table (this one that belongs to this FK)
  * 
  * @return the name of the referencing table
  */
 public String getReferencingTableName() {
  return m_referencingTableName;
 }

 /**
  * Get the comment
  * 
  * @return the comment
  */
 public String getComment() {
  return m_comment;
 }

 /**
  * Set Comment
  * 
  * @param comment the new comment
  */
 public void setComment( String comment ) {
  m_comment = comment;
 }

 /**
  * Get the delete rule as an integer
  * 
  * @return the delete rule
  */
 public int getDeleteRule() {
  return m_deleteRule;
 }

 /**
  * Get the delete rule as string
  * 
  * @return the delete rule
  */
 public String getDeleteRuleAsString() {
  // The stored integer codes do not follow the order of RULES. 3 and 1 both map to restrict, 0 to
  // cascade, 4 to set default and 2 to set null. Any other code gives an empty string, and
  // getCreateSQL then omits the on delete clause.
  if( ( m_deleteRule == 3 )
    || ( m_deleteRule == 1 ) ) {
   return RULES[ 0 ];
  } else if( m_deleteRule == 0 ) {
   return RULES[ 1 ];
  } else if( m_deleteRule == 4 ) {
   return RULES[ 2 ];
  } else if( m_deleteRule == 2 ) {
   return RULES[ 3 ];
  } else {
   return "";
  }
 }

 /**
  * Set the delete rule
  * 
  * @param deleteRule the new delete rule
  */
 public void setDeleteRuleAsString( String deleteRule ) {
  // The argument must not be null. Restrict is always stored as 1, so a key loaded with code 3
  // reads back as 1 after a round trip through this setter.
  if( deleteRule.equals( RULES[ 0 ] ) ) {
   m_deleteRule = 1;
   return;
  }

  if( deleteRule.equals( RULES[ 1 ] ) ) {
   m_deleteRule = 0;
   return;
  }

  if( deleteRule.equals( RULES[ 2 ] ) ) {
   m_deleteRule = 4;
   return;
  }

  if( deleteRule.equals( RULES[ 3 ] ) ) {
   m_deleteRule = 2;
   return;
  }
  // unknown rules fall back to restrict
  m_deleteRule = 1;

 }

 /**
  * Set the delete rule variant
  * 
  * @param rule the new delete rule
  */
 public void setDeleteRule( int rule ) {
  m_deleteRule = rule;
 }

 /**
  * To get columns as string
  * 
  * @return columns as string
  */
 public String getColumnsAsString() {
  // Uses Vector.toString, e.g. "[x, y]" built from each column's own toString.
  return m_columns.toString();
 }

 /**
  * Get the referencing columns to String. <br>
  * <br>
  * Puts a comma separated list of the referencing column names of this
  * MaxDBForeignKey in a String.
  * 
  * @return <i>referencing column names </i>
  */
 public String getReferencingColumnsAsString() {

  String tmp = "";
  // Names are joined with commas and no spaces, and the trailing comma is removed below. Two
  // columns A and B give "A,B"; no columns give "".
  for( int i = 0; i < m_columns.size(); i++ ) {
   ForeignKeyColumn fkCol = m_columns.get( i );
   tmp += fkCol.getReferencingColName() + ",";
  }

  if( tmp.length() > 0 ) {
   tmp = tmp.substring( 0, tmp.length() - 1 );
  }

  return tmp;
 }

 /**
  * Get the referenced columns to String. <br>
  * <br>
  * Puts a comma separated list of the referenced column names of this
  * MaxDBForeignKey in a String.
  * 
  * @return <i>referenced column names </i>
  */

 public String getReferenceColumnsAsString() {
  String tmp = "";
  for( int i = 0; i < m_columns.size(); i++ ) {
   ForeignKeyColumn fkCol = m_columns.get( i );
   tmp += fkCol.getReferenceColName() + ",";
  }

  if( tmp.length() > 0 ) {
   tmp = tmp.substring( 0, tmp.length() - 1 );
  }

  return tmp;
 }

 /**
  * Add a column to the columns vector
  * 
  * @param fkc the ForeignKeyColumn to be added
  */
 public void addColumn( ForeignKeyColumn fkc ) {
  m_columns.add( fkc );
 }

 /**
  * Remove a column from the columns vector
  * 
  * @param fkc the ForeignKeyColumn to be removed
  */
 public void removeColumn( ForeignKeyColumn fkc ) {
  m_columns.remove( fkc );
 }

 /**
  * Get the columns as an object array
  * 
  * @return array with columns
  */
 public Object[] getColumns() {
  return m_columns.toArray();
 }

 /**
  * Get referencing column by provided name
  * 
  * @param colName name of the column that we want to get
  * @return referencing ForeignKeyColumn the one with the provided name
  */
 public ForeignKeyColumn getReferencingColumnsByName( String colName ) {
  for( int i = 0; i < m_columns.size(); i++ ) {
   ForeignKeyColumn fkCol = m_columns.get( i );

   // Returns the first exact, case-sensitive match, or null if no referencing column has this
   // name.
   if( fkCol.getReferencingColName().equals( colName ) ) {
    return fkCol;
   }
  }
  return null;
 }

 /* 
  * Get the SQL representation of this MaxDBForeignkey
  * <br><br>
  * Will be used when a table create statement is build..
  * @return an SQL representation of this FK
  * eg: foreign key "FK_NAME" ("COL_A","COL_B") references "SCHEMA"."TABLE" ("COL_X","COL_Y")
  * 
  */
 public String getCreateSQL() {
  
  // Expects at least one column. Each substring below drops the trailing comma after the last
  // name. Example with pairs COL_A to COL_X and COL_B to COL_Y: foreign key "FK" ("COL_A","COL_B")
  // references "S"."T" ("COL_X","COL_Y") on delete cascade.
  String sql = "foreign key " + "\""
    + CorePlugin.escapeIdentifier( m_foreignKeyName ) + "\" ";
  sql += "(";
  
  for (int i = 0; i < m_columns.size(); i++) {
    sql += "\""
      + CorePlugin.escapeIdentifier( m_columns.get( i )
        .getReferencingColName() ) + "\",";
   }

  sql = sql.substring( 0, sql.length() - 1 );
  sql += ")";
  sql += " references ";
  sql += "\"" + CorePlugin.escapeIdentifier( m_referenceSchema ) + "\"" + "." + "\""
    + CorePlugin.escapeIdentifier( m_referenceTableName ) + "\" ";
  sql += "(";
  
  // Reference columns are emitted in the same order as the referencing list so that the pairs line
  // up.
  for (int i = 0; i < m_columns.size(); i++) {
    sql += "\""
      + CorePlugin.escapeIdentifier( m_columns.get( i )
        .getReferenceColName() ) + "\",";
  }

  sql = sql.substring( 0, sql.length() - 1 );
  sql += ")";  
  
  if( this.getDeleteRuleAsString().length() > 0 ) {
    sql += " on delete " + getDeleteRuleAsString();
  }

  return sql;
 }

 /**
  * Prepare this foreign key for alter. <br>
  * <br>
  * will clone this object and stores itself to the alter foreign key in order to
  * make a 'normal' foreign key a MaxDBForeignKey ready to alter
  */
 public void prepareForAlter() {
  // The alter copy starts with an empty column list because columns are not copied. Until columns
  // are added to it, toXMLString writes no alter columns.
  m_alterForeignKey = new MaxDBForeignKey( m_foreignKeyName,
    m_referencingSchema, m_referencingTableName, m_referenceSchema,
    m_referenceTableName, m_comment, m_deleteRule, m_pos );
 }

 /**
  * See if this foreign key is new<br>
  * <br>
  * A foreign key is new when it has no alter representation.
  * 
  * @return whether this object is new
  */
 public boolean getForeignKeyIsNew() {
  
  // Unlike MaxDBConstraint, an alter copy with an empty name still makes the key count as
  // existing.
  return m_alterForeignKey == null;
  
 }

 /**
  * Is the comment dirty
  * 
  * @return is the comment dirty
  */
 public boolean getIsDirtyComment() {
  
  // Without an alter copy the comment never counts as dirty. A null alter comment against a
  // non-null current one is dirty. Both null is not dirty.
  if( ( m_alterForeignKey != null )
    && ( m_alterForeignKey.getComment() == null )
    && ( m_comment != null ) ) {
   return true;
  } else if( ( m_alterForeignKey != null )
    && ( m_alterForeignKey.getComment() != null )
    && ( !m_alterForeignKey.getComment().equals( m_comment ) ) ) {
   return true;
  } else {
   return false;
  }
 }

 @Override
 public Object clone() {
  // The copy gets its own column list holding clones of each column, plus its own clone of the
  // alter copy if there is one.
  MaxDBForeignKey fk = new MaxDBForeignKey( m_foreignKeyName, m_referencingSchema,
    m_referencingTableName, m_referenceSchema, m_referenceTableName,
    m_comment, m_deleteRule, m_pos );

  for( int i = 0; i < m_columns.size(); i++ ) {
   ForeignKeyColumn tmp = m_columns.get( i );
   fk.addColumn( (ForeignKeyColumn)tmp.clone() );
  }    
  
  if (m_alterForeignKey != null) {
  fk.m_alterForeignKey = (MaxDBForeignKey)m_alterForeignKey.clone();
  }
  
  return fk;
 }

 /**
  * get an sql for comment on foreign key
  * 
  * @return sql, empty if there is no comment
  */
 public String getCommentSQL() {

  String sql = "";

  if( ( m_comment != null ) && ( m_comment.length() > 0 ) ) {

   // Identifiers are double-quoted and escaped, while the comment text is placed in single quotes
   // via escapeQualifier. A null or empty comment yields an empty string, so callers can skip the
   // statement.
   sql = "comment on foreign key \""
     + CorePlugin.escapeIdentifier( m_referencingSchema ) + "\".\""
     + CorePlugin.escapeIdentifier( m_referencingTableName ) + "\".\""
     + CorePlugin.escapeIdentifier( m_foreignKeyName ) + "\""
     + " is '" + CorePlugin.escapeQualifier( m_comment ) + "'";
  }

  return sql;
 }

 /**
  * Get a specific column. <br>
  * <br>
  * The FK might be compound. The foreignkeycolumn object is needed here to be
  * able to return the name of the source and target column.
  * 
  * @param keyPos the 1-based position of the column
  * @return the ForeignKeyColumn
  */
 public ForeignKeyColumn getForeignKeyColumn(int keyPos){
   // keyPos is 1-based. A value of 0 or larger than the column count makes Vector.get throw
   // ArrayIndexOutOfBoundsException.
   return m_columns.get(keyPos-1);
 }

public void setReferenceSchema(String referenceSchema) {
	m_referenceSchema = referenceSchema;
}

public void setReferenceTableName(String referenceTableName) {
	m_referenceTableName = referenceTableName;
	
}

public void setReferencingTableName(String referencingTableName) {
	m_referencingTableName = referencingTableName;
	
}

/**
 * Returns the first column whose reference name matches exactly, or null.
 */
public Object getReferenceColumnsByName(String colName) {
	 for( int i = 0; i < m_columns.size(); i++ ) {
		   ForeignKeyColumn fkCol = m_columns.get( i );

		   if( fkCol.getReferenceColName().equals( colName ) ) {
		    return fkCol;
		   }
		  }
		  return null;
}

public void setAlterForeingKey(MaxDBForeignKey alterForeignKey) {

	m_alterForeignKey = alterForeignKey;
}
}
