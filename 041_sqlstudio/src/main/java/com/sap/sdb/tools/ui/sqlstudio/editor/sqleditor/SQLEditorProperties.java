/*
 * Supplies the Properties view with the server, database and session settings of one SQL editor
 * and applies edits back to its session. Combo properties are exchanged as Integer indices: each
 * stored session value is an internal string such as "ORACLE", matched by position to a readable
 * label such as "Oracle". getComboSelection turns a string into an index, and setPropertyValue
 * turns an index back into a string, then calls changeSession with the other two attributes
 * unchanged. MaxDB connections get six descriptors, adding SQL mode and current schema; other
 * connections get four.
 */
package com.sap.sdb.tools.ui.sqlstudio.editor.sqleditor;

import com.sap.sdb.tools.ui.sqlstudio.Resources;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioUIPlugin;

import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * PropertySource implementation for SQLEditor properties
 */
public class SQLEditorProperties implements IPropertySource {
	
	/**
	 * Each id doubles as the display name of its property.
	 */
	private static final String SQLEDITOR_SERVER 		 = "Server";
	private static final String SQLEDITOR_DATABASE 		 = "Database";
	public  static final String SQLEDITOR_AUTO_COMMIT 	 = "Auto Commit";
	public  static final String SQLEDITOR_SQLMODE 		 = "SQL Mode";
	public  static final String SQLEDITOR_ISOLEVEL 	   = "Isolation Level";
	private static final String SQLEDITOR_CURRENT_SCHEMA = "Current Schema";

	private static final String CATEGORY_SESSION  = "Session";
	private static final String CATEGORY_DATABASE = "Database";
	
	private SQLEditorFormEditor m_editor;

	/**
	 * Internal values, kept in the same order and length as the readable labels below, because one
	 * index selects both.
	 */
	private static String[] auto_commit_items = {"ON", "OFF"};
	private static String[] sql_mode_items    = {"INTERNAL", "ORACLE"};
	private static String[] iso_level_items   = {"TRANSACTION_READ_UNCOMMITTED", "TRANSACTION_READ_COMMITTED", 
		                                           "TRANSACTION_REPEATABLE_READ", "TRANSACTION_SERIALIZABLE"};

	private static String[] readable_auto_commit_items = {"On", "Off"};
	private static String[] readable_sql_mode_items    = {"Internal", "Oracle"};
	private static String[] readable_iso_level_items   = {"Read Uncommited", "Read Committed", 
		                                                    "Repeatable Read", "Serializable"};
	
	/**
	 * The schema list is read once in the constructor; later lookups and schema changes use this
	 * snapshot.
	 */
	private String[] schema_items;
	
	private IPropertyDescriptor[] m_props;
	
	/**
	 * Set while a session change is being applied, so that a nested setPropertyValue call returns
	 * without effect.
	 */
	private boolean m_busy = false;
	
	public SQLEditorProperties(SQLEditorFormEditor editor){
		m_editor = editor;
		m_busy = false;

		schema_items = m_editor.getPossibleSchemas();
		
		// Indices 0 to 2 hold the same properties in both layouts, so their category and
		// description are set without a branch.
		if(SQLStudioUIPlugin.isMaxDBConnection(editor.getSQLSession())) {
			m_props = new IPropertyDescriptor[]{
					new PropertyDescriptor      (SQLEDITOR_SERVER,      SQLEDITOR_SERVER),
					new PropertyDescriptor      (SQLEDITOR_DATABASE,    SQLEDITOR_DATABASE),
					new ComboBoxPropertyDescriptor(SQLEDITOR_AUTO_COMMIT, SQLEDITOR_AUTO_COMMIT, readable_auto_commit_items),
					new ComboBoxPropertyDescriptor(SQLEDITOR_SQLMODE,     SQLEDITOR_SQLMODE,     readable_sql_mode_items),
					new ComboBoxPropertyDescriptor(SQLEDITOR_ISOLEVEL,    SQLEDITOR_ISOLEVEL,    readable_iso_level_items),
					new ComboBoxPropertyDescriptor(SQLEDITOR_CURRENT_SCHEMA, SQLEDITOR_CURRENT_SCHEMA, schema_items)
			};
		} else {
			m_props = new IPropertyDescriptor[]{
					new PropertyDescriptor      (SQLEDITOR_SERVER,      SQLEDITOR_SERVER),
					new PropertyDescriptor      (SQLEDITOR_DATABASE,    SQLEDITOR_DATABASE),
					new ComboBoxPropertyDescriptor(SQLEDITOR_AUTO_COMMIT, SQLEDITOR_AUTO_COMMIT, readable_auto_commit_items),
					new ComboBoxPropertyDescriptor(SQLEDITOR_ISOLEVEL,    SQLEDITOR_ISOLEVEL,    readable_iso_level_items)
			};
		}
		((PropertyDescriptor)m_props[0]).setCategory(CATEGORY_DATABASE);
		((PropertyDescriptor)m_props[0]).setDescription(Resources.getString("SQLEditorProperties.Desc_1"));
		((PropertyDescriptor)m_props[1]).setCategory(CATEGORY_DATABASE);
		((PropertyDescriptor)m_props[1]).setDescription(Resources.getString("SQLEditorProperties.Desc_2"));
		((PropertyDescriptor)m_props[2]).setCategory(CATEGORY_SESSION);
		((PropertyDescriptor)m_props[2]).setDescription(Resources.getString("SQLEditorProperties.Desc_3"));
		// Index 3 is the SQL mode for MaxDB and the isolation level otherwise.
		((PropertyDescriptor)m_props[3]).setCategory(CATEGORY_SESSION);
		// Only the MaxDB layout has indices 4 and 5, isolation level and current schema.
		if(SQLStudioUIPlugin.isMaxDBConnection(editor.getSQLSession())) {
			((PropertyDescriptor)m_props[3]).setDescription(Resources.getString("SQLEditorProperties.Desc_4"));
			((PropertyDescriptor)m_props[4]).setCategory(CATEGORY_SESSION);
			((PropertyDescriptor)m_props[4]).setDescription(Resources.getString("SQLEditorProperties.Desc_6"));
			((PropertyDescriptor)m_props[5]).setCategory(CATEGORY_DATABASE);
			((PropertyDescriptor)m_props[5]).setDescription(Resources.getString("SQLEditorProperties.Desc_7"));
		} else {
			((PropertyDescriptor)m_props[3]).setDescription(Resources.getString("SQLEditorProperties.Desc_5"));
		}
	}
  
  public Object getEditableValue() {
    return this;
  }
  
 	public IPropertyDescriptor[] getPropertyDescriptors() {
    return m_props;
  }
  
  /**
   * Returns null while no session exists; server and database are plain strings, and every combo
   * property is an Integer index.
   */
  public Object getPropertyValue(Object id) {
  	if(m_editor == null || m_editor.getSQLSession() == null)
  		return null;
  	
    if(id.equals(SQLEDITOR_SERVER)) {
       return m_editor.getSQLSession().getDatabase().getNodeName();
    } else if(id.equals(SQLEDITOR_DATABASE)) {
       return m_editor.getSQLSession().getDatabase().getName();
    } else if(id.equals(SQLEDITOR_AUTO_COMMIT)) {
       return getComboSelection(id, m_editor.getSQLSession().getSessionAttributes().getAutocommit());
    } else if(id.equals(SQLEDITOR_SQLMODE)) {
       return getComboSelection(id, m_editor.getSQLSession().getSessionAttributes().getSqlMode());
    } else if(id.equals(SQLEDITOR_ISOLEVEL)) {
       return getComboSelection(id, m_editor.getSQLSession().getSessionAttributes().getIsolation());
    } else if(id.equals(SQLEDITOR_CURRENT_SCHEMA)) {
       return getComboSelection(id, m_editor.getCurrentSchema());
    } else
      return null;
  }

  /**
   * Searches from the last item down and stops at index 0 without comparing it, so an unmatched
   * value maps to the first item. Example: "OFF" among the auto-commit items gives 1, while an
   * unknown isolation value checks 3, 2 and 1, then returns 0. An empty item list gives null.
   */
  private Integer getComboSelection(Object id, String value) {
  	String[] items = null;
  	
  	if(value == null) 
   		return null;
  	
  	if(id.equals(SQLEDITOR_AUTO_COMMIT)) {
   		items = auto_commit_items;
  	} else if(id.equals(SQLEDITOR_SQLMODE)) {
   		items = sql_mode_items;
  	} else if(id.equals(SQLEDITOR_ISOLEVEL)) {
   		items = iso_level_items;
  	} else if(id.equals(SQLEDITOR_CURRENT_SCHEMA)) {
   		items = schema_items;
  	} else
   		return null;
  	
  	int i = items.length - 1;
  	if(i > -1) {
  	  while(!value.equals(items[i]) && i > 0) {
  		  --i;
  	  }
  	  return new Integer(i);
  	} else
  		return null;
  }
  
  /**
   * Only auto-commit, SQL mode and isolation report as set, which makes them the only properties
   * the view offers to reset.
   */
  public boolean isPropertySet(Object id) {
  	if(m_editor == null || m_editor.getSQLSession() == null)
  		return false;
  	
  	if(id.equals(SQLEDITOR_AUTO_COMMIT) || id.equals(SQLEDITOR_SQLMODE) || id.equals(SQLEDITOR_ISOLEVEL)) {
  		return true;
  	}
  	return false;
  }

  /**
   * The preference default is turned into an index and applied through setPropertyValue, so the
   * session and busy checks there apply here as well.
   */
  public void resetPropertyValue(Object id) {
  	if(id.equals(SQLEDITOR_AUTO_COMMIT)) {
  		setPropertyValue(id, getComboSelection(id, SQLStudioUIPlugin.getPreferences().getAutoCommitMode()));
  	} else if(id.equals(SQLEDITOR_SQLMODE)) {
  		setPropertyValue(id, getComboSelection(id, SQLStudioUIPlugin.getPreferences().getSQLModeMode()));
  	} else if(id.equals(SQLEDITOR_ISOLEVEL)) {
  		setPropertyValue(id, getComboSelection(id, SQLStudioUIPlugin.getPreferences().getIsolationLevelMode()));
  	}
  }

  // set the value for the given id
  public void setPropertyValue(Object id, Object value) {
  	if(m_editor == null || m_editor.getSQLSession() == null)
  		return;
  	
    if(m_busy)
    	return;
  	m_busy = true;

  	if(id.equals(SQLEDITOR_AUTO_COMMIT)) {
 			m_editor.changeSession(auto_commit_items[((Integer)value).intValue()], 
 					                   m_editor.getSQLSession().getSessionAttributes().getSqlMode(),
 					                   m_editor.getSQLSession().getSessionAttributes().getIsolation());
  	} else if(id.equals(SQLEDITOR_SQLMODE)) {
 			m_editor.changeSession(m_editor.getSQLSession().getSessionAttributes().getAutocommit(),
 					                   sql_mode_items[((Integer)value).intValue()], 
 					                   m_editor.getSQLSession().getSessionAttributes().getIsolation());
  	} else if(id.equals(SQLEDITOR_ISOLEVEL)) {
 			m_editor.changeSession(m_editor.getSQLSession().getSessionAttributes().getAutocommit(),
 					                   m_editor.getSQLSession().getSessionAttributes().getSqlMode(),
 					                   iso_level_items[((Integer)value).intValue()]);
  	} else if(id.equals(SQLEDITOR_CURRENT_SCHEMA)) {
  	  // The schema does not go through changeSession; it is set directly from the snapshot taken
  	  // in the constructor.
  	  m_editor.setCurrentSchema(schema_items[((Integer)value).intValue()]);
  	}
  	
  	m_busy = false;
  }
  
}
