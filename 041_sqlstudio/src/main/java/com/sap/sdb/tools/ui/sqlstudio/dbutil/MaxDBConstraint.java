package com.sap.sdb.tools.ui.sqlstudio.dbutil;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioUIPlugin;

import org.w3c.dom.Element;

/**
 * A table check constraint. When an alter copy exists, it holds the values captured by
 * prepareForAlter or restored from XML. getConstraintIsNew, the dirty checks and getAlterSQL
 * compare the current values against it.
 */
public class MaxDBConstraint extends MaxDBTablePart {
  /**
   * Constraint name
   */
  private String                 m_name;
  /**
   * Constraint definition (the check condition)
   */
  private String                 m_constraintDefinition;
  /**
   * Alter constraint used in case the user alters an existing constraint
   */
  private transient MaxDBConstraint   m_alterConstraint;
  public static final String     XML_MAXDB_CONSTRAINT_ELEMENT = "MaxDBConstraint";
  private static final String    XML_CONSTRAINT_NAME          = "constraint_name";
  private static final String    XML_CONSTRAINT_DEF           = "definition";
  private static final String    XML_POS                      = "pos";
  private static final String    XML_ALTER_CONSTRAINT_NAME    = "alter_constraint_name";
  private static final String    XML_ALTER_CONSTRAINT_DEF     = "alter_definition";
  private static final String    XML_ALTER_POS                = "alter_pos";
  
  /**
   * Get an XML string
   */
  public String toXMLString() {
	  String xml = "<" + XML_MAXDB_CONSTRAINT_ELEMENT + " " +
      "\r\n" + XML_CONSTRAINT_NAME + "=\""
      + SQLStudioUIPlugin.escapeXMLAttribute(m_name) + "\""
      + "\r\n" + XML_CONSTRAINT_DEF + "=\""
      + SQLStudioUIPlugin.escapeXMLAttribute(m_constraintDefinition) + "\""
      + "\r\n" +  XML_POS + "=\""+ String.valueOf(m_pos) +"\"";
	  
	  // Alter attributes are written only when an alter copy exists, and fromXML keys on alter_pos
	  // to restore it.
	  if (m_alterConstraint != null) {
		  xml +="\r\n" + XML_ALTER_CONSTRAINT_NAME + "=\""
	      + SQLStudioUIPlugin.escapeXMLAttribute(m_alterConstraint.m_name) + "\""
	      + "\r\n" + XML_ALTER_CONSTRAINT_DEF + "=\""
	      + SQLStudioUIPlugin.escapeXMLAttribute(m_alterConstraint.m_constraintDefinition) + "\""
	      + "\r\n" + XML_ALTER_POS  + "=\""+String.valueOf(m_alterConstraint.m_pos) + "\"";
	    }      
      xml +=">";     
	  xml += "</" + XML_MAXDB_CONSTRAINT_ELEMENT + ">";	  
      return xml;
  }
  
  /**
   * Build a MaxDBConstraint from XML data <br>
   * <br> 
   * If alter attributes are present, the alter representation is restored as well.
   * @param elem the XML Element hopefully containing a MaxDBConstraint object
   * @return a constraint 
   */
  public static MaxDBConstraint fromXML(Element elem){
	  
	  String name = elem.getAttribute(XML_CONSTRAINT_NAME);
	  String def = elem.getAttribute(XML_CONSTRAINT_DEF);
	  // pos must be present and numeric, otherwise parseInt throws NumberFormatException.
	  int pos =   Integer.parseInt(elem.getAttribute(XML_POS));
	  
	  MaxDBConstraint constr = new MaxDBConstraint(name,def,pos);

	  // DOM returns an empty string for an absent attribute. The alter copy is therefore rebuilt
	  // only when alter_pos was written, which toXMLString does only when an alter copy existed.
	  String tmpPos =elem.getAttribute(XML_ALTER_POS);
	  if (tmpPos != null && (tmpPos.length() > 0)) {
		 name = elem.getAttribute(XML_ALTER_CONSTRAINT_NAME);
		 def = elem.getAttribute(XML_ALTER_CONSTRAINT_DEF);
		 pos = Integer.parseInt(tmpPos);
	     constr.m_alterConstraint = new MaxDBConstraint(name,def,pos);
	  }
	  
	  return constr;
  }
  
  public MaxDBConstraint(String constraintName, String constraintDefinition,int pos) {
    super();
    m_pos=pos;
    m_name = constraintName;
    m_constraintDefinition = constraintDefinition;
  }
  
  /**
   * Getter for the constraint name
   * @return the name 
   */
  public String getName() {
    return m_name;
  }
  
  /**
   * setter for the constraint name
   * @param name the new name  
   */
  public void setName(String name) {
    m_name = name;
  }
  /**
   * Getter for the constraint definition 
   * @return the constraint definition
   */
  public String getConstraintDefinition() {
    return m_constraintDefinition;
  }
  
  /**
   * Setter for the constraint definition
   * @param definition the new definition
   */
  
  public void setConstraintDefinition(String definition) {
    // Line endings are normalized only for the comparison, so a definition that differs only by
    // CRLF versus LF keeps the stored text. Neither the argument nor the current definition may be
    // null.
    String temp = definition.replaceAll("\r\n", "\n");
    String temp2 = m_constraintDefinition.replaceAll("\r\n", "\n");
    if (!temp.equals(temp2)) {
    	m_constraintDefinition = definition;
    }    
  }

  
  /**
   * Get an SQL representation of this constraint <br>
   * <br>
   * This will be <i>constraint "CONSTRAINT_NAME" check CONSTRAINT_DEFINITION</i><br>
   * This representation is used when building a create table statement.
   * @return <code> constraint "CONSTRAINT_NAME" check CONSTRAINT_DEFINITION</code>
   */
  public String getCreateSQL() {
    String sql = "";
    
    // An empty or null name or definition yields an empty string instead of a partial clause.
    if ((m_name == null) || (m_name.length() < 1)) {
      return sql;
    }
    
    if ((m_constraintDefinition == null)
        || (m_constraintDefinition.length() < 1)) {
      return sql;
    }    
    
    String ecsapeConstraintName = CorePlugin.escapeIdentifier(m_name);
    
    sql += ("constraint \""+ecsapeConstraintName+"\" check "+m_constraintDefinition);
    
    return sql;
  }
  
  /**
   * Return the SQL representation of an ALTER table statement<br>
   * <br>
   * This can be <i>alter constraint "CONSTRAINT_NAME" check CONSTRAINT_DEFINITION</i>.
   * Again this method accounts for new and dirty (altered) properties of an object.
   * @return an ALTER sql statement
   */
  public String getAlterSQL() {
    String sql = "";
    
    if ((m_name == null) || (m_name.length() < 1)) {
      return sql;
    }
    
    if ((m_constraintDefinition == null)
        || (m_constraintDefinition.length() < 1)) {
      return sql;
    }
    
    if (!getConstraintIsNew()) {
    // getConstraintIsNew returned false, so the alter copy is non-null here. Only a changed
    // definition produces SQL. A changed name alone yields an empty string.
    if (!m_constraintDefinition.equals(m_alterConstraint.getConstraintDefinition())) {
    	String ecsapeConstraintName = CorePlugin.escapeIdentifier(m_name);
       sql += "alter constraint \""+ecsapeConstraintName+"\" check "+m_constraintDefinition;
      }           
    } else {
      // A new constraint becomes an add clause with a leading space, e.g. ' add constraint "C1"
      // check (A > 0)'.
      sql += " add " + getCreateSQL();
    }
    return sql;
  }
  
  /**
   * Prepare this constraint for alter. <br>
   * <br>
   * will clone this object to make a 'normal' constraint a MaxDBConstraint ready to 
   * alter 
   */
  public void prepareForAlter(){ 	  
    // Snapshot of the current values. Later edits to this object are compared against it.
    m_alterConstraint = new MaxDBConstraint(m_name,
    																m_constraintDefinition,m_pos); 
  }
  
  @Override
  public Object clone(){
   MaxDBConstraint constr = new MaxDBConstraint(m_name,m_constraintDefinition,m_pos);
   if (m_alterConstraint != null) {
     // The alter copy is cloned too, so the clone does not share it with this object.
     constr.m_alterConstraint = (MaxDBConstraint) m_alterConstraint.clone();
   }
   return constr;
  }

  /**
   * See if this constraint is new.<br> 
   * <br>
   * When this object is new that means that it was created via the UI and not as
   * a result of loading a table
   * @return whether this object is new
   */
  public boolean getConstraintIsNew() {
    if (m_alterConstraint == null) {
      return true;
    } else {
      // An alter copy with an empty name also counts as new. One with a null name does not.
      if ((m_alterConstraint != null) && (m_alterConstraint.getName() != null)
          && (m_alterConstraint.getName().length() < 1)) {
        return true;
        }
    	}
      return false;
    }
  
  /**
   * Is this constraint dirty (the name has changed)
   * @return whether this objects name is dirty or not
   */
  public boolean getIsDirtyConstraintName() {
	    // Without an alter copy the name always counts as changed. A null alter name counts as
	    // unchanged.
	    if (m_alterConstraint==null) return true;
	    
    if ((m_alterConstraint != null)
        && (m_alterConstraint.getName() != null)
        && (!m_alterConstraint.getName().equals(m_name))) {
      return true;
    } else {
      return false;
      }
  
  }
  
  /**
   * Is this constraint dirty (the definition has changed)
   * @return whether this objects definition is dirty or not
   */
  public boolean getIsDirtyConstraintDefinition() {
	    // Same rules as for the name: no alter copy means changed, and a null alter definition
	    // means unchanged.
	    if (m_alterConstraint==null) return true;

	    if ((m_alterConstraint != null)
	        && (m_alterConstraint.getConstraintDefinition() != null)
	        && (!m_alterConstraint.getConstraintDefinition().equals(m_constraintDefinition))) {
	      return true;
	    } else {
	      return false;
	      }    
  }

  /**
   * Reset this object<br>
   * <br>
   * Restores name and definition from the alter representation, if there is one.
   */
  public void reset() {
    if (m_alterConstraint != null) {
      // The alter copy stays in place. Afterwards name and definition equal it, so the dirty
      // checks report unchanged unless its values are null.
      m_name = m_alterConstraint.getName();
      m_constraintDefinition = m_alterConstraint.getConstraintDefinition();
      m_pos =-1;
    }
  }

void setAlterConstraint(MaxDBConstraint alterConstraint) {
	m_alterConstraint = alterConstraint;	
}
}
