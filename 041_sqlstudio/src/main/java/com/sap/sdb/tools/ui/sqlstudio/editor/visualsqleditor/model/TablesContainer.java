/*
 * Holds the ordered list of tables shown in a visual SQL editor diagram, along with its zoom
 * factor, and sends add and remove events under the TABLES property. Adding a table first finds
 * tables with the same name and schema to give it a distinct tag. In the VisualRefAction editor
 * type, a table that duplicates one already present is not added at all. Each table actually added
 * is checked against the database's foreign keys through the stored JDBC metadata, and a Join is
 * created between it and every other listed table that key points to or from.
 */
package com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.model;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.ui.sqlstudio.Resources;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioLog;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBColumn;
import com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.VisualSQLEditorInput;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.eclipse.swt.graphics.Image;

public class TablesContainer extends VisualElement {
	
	static final long serialVersionUID = 1;
	private static Image CONTAINER_ICON = Resources.getImage("visqldialog");

	public final static String TABLES = "TABLES";
	public final static String COLUMNS = "COLUMNS";
	private double m_zoom = 1.0;
	/**
	 * Listing order is the diagram order; addTable can insert at a given position.
	 */
	private List<VisualTable> m_visualTables = null;
	
	/**
	 * Stays null until setDataBaseMetaData is called; until then no joins are created
	 * automatically.
	 */
	private DatabaseMetaData m_databaseMetaData;
	private int m_editorType;
	
	public TablesContainer(int editorType) {
		m_editorType = editorType;
		m_visualTables = new ArrayList<VisualTable>();
	}
	
	public void setDataBaseMetaData(DatabaseMetaData data) {
		m_databaseMetaData = data;
	}
	
	public void addTable(VisualTable table) {
		addTable(table, -1);
	}
	
	/**
	 * A negative index appends the table, and that same negative index is still passed to the
	 * added event. The foreign key check runs only after the table is in the list and the event
	 * has been sent.
	 */
	public void addTable(VisualTable table, int index) {
		VisualTable sameTable = checkForSameTable(table);
		if(m_editorType == VisualSQLEditorInput.VisualRefAction && sameTable != null) {
			table = sameTable;
		}
		if (m_editorType != VisualSQLEditorInput.VisualRefAction || (m_editorType == VisualSQLEditorInput.VisualRefAction && sameTable == null)) {
			if (index >= 0) {
				m_visualTables.add(index, table);			
			} else {
				m_visualTables.add(table);
			}
			fireChildAdded(TABLES, table, new Integer(index));
			checkForForeigKeyTable(table);
		}
	}
	
	public VisualTable findTable(String fullName) {
		for (int i = 0; i < m_visualTables.size(); i++) {
			VisualTable tmp = m_visualTables.get(i);
			if (tmp.getEscapedTableName(false).equals(fullName)) {
				return tmp;
			}
		}
		return null;
	}
	
	/**
	 * Gives the new table the lowest tag from 0 to count not held by any matching table. With
	 * existing tags 0 and 2 (count 2), 0 is found, 1 is missing, so the tag is 1; with tags 0 and
	 * 1 the loop runs out and the tag is 2. Returns the first matching table, or null when none
	 * matches.
	 */
	private VisualTable checkForSameTable(VisualTable table) {
		int i = 0;
		int count = 0;
		Hashtable<Integer, Integer> alreadyCount = new Hashtable<Integer, Integer>();
		VisualTable sameTable = null;
		for(i=0; i<m_visualTables.size(); i++) {
			VisualTable tmp = m_visualTables.get(i);
			boolean equalTableName = tmp.getMaxDBTable().getName().equals(table.getMaxDBTable().getName());
			boolean equalTableSchema = schemaMatch(table, tmp);
			if(equalTableName && equalTableSchema) {
				if(sameTable == null) {
					sameTable = tmp;
				}
				count++;
				alreadyCount.put(new Integer(tmp.getAlreadyExistsTag()), new Integer(tmp.getAlreadyExistsTag()));
			}
		}
		for(i=0; i<count; i++) {
			if(alreadyCount.get(new Integer(i)) == null) {
				break;
			}
		}
		table.setAlreadyExistsTag(i);
		return sameTable;
	}
	
	/**
	 * Two null schemas count as a match, one null against a non-null does not, and otherwise the
	 * names must be equal.
	 */
	private boolean schemaMatch(VisualTable table, VisualTable tmp) {
		boolean equalTableSchema = false;
		if (tmp.getMaxDBTable().getSchema() == null && table.getMaxDBTable().getSchema() == null) {
			equalTableSchema = true;
		} else if (tmp.getMaxDBTable().getSchema() != null && table.getMaxDBTable().getSchema() == null) {
			equalTableSchema = false;
		} else if (tmp.getMaxDBTable().getSchema() == null && table.getMaxDBTable().getSchema() != null) {
			equalTableSchema = false;
		} else if (tmp.getMaxDBTable().getSchema() != null && table.getMaxDBTable().getSchema() != null) {
			equalTableSchema = tmp.getMaxDBTable().getSchema().equals(table.getMaxDBTable().getSchema());
		}
		return equalTableSchema;
	}
	
	private boolean schemaMatch(VisualTable table, String schemaName) {
		boolean equalTableSchema = false;
		if (schemaName == null && table.getMaxDBTable().getSchema() == null) {
			equalTableSchema = true;
		} else if (schemaName != null && table.getMaxDBTable().getSchema() == null) {
			equalTableSchema = false;
		} else if (schemaName == null && table.getMaxDBTable().getSchema() != null) {
			equalTableSchema = false;
		} else if (schemaName != null && table.getMaxDBTable().getSchema() != null) {
			equalTableSchema = schemaName.equals(table.getMaxDBTable().getSchema());
		}
		return equalTableSchema;
	}

	/**
	 * The source of each join is always the primary key side and the target the foreign key side,
	 * and the join is added to both tables. A listed table with the same name and schema as the
	 * new one is skipped, so no join links a table to itself or to its duplicates. SQL errors are
	 * logged, not thrown; errors while closing the result sets are ignored.
	 */
	private void checkForForeigKeyTable(VisualTable table) {
		//Check for Foreigkey Table
		if (m_databaseMetaData == null) {
			return;
		}
		ResultSet result = null;
		ResultSet result2 = null;
		try {
			// Exported keys list the tables whose foreign keys refer to this table, which here is
			// the primary key table. The null catalog means the lookup is not narrowed by catalog.
			result = m_databaseMetaData.getExportedKeys(null, table.getMaxDBTable().getSchema(), table.getMaxDBTable().getName());
			while (result.next()) {
				String tableSchema = result.getString("FKTABLE_SCHEM");
				String tableName = result.getString("FKTABLE_NAME");
				 for (int i = 0; i < m_visualTables.size(); i++) {
					 VisualTable tmp = m_visualTables.get(i);
					 boolean schemaEquals = schemaMatch(tmp, tableSchema);
					 boolean schemaEquals2 = schemaMatch(table, tmp);
					 if (tmp.getMaxDBTable().getName().equals(tableName) && schemaEquals) {
						 if (!(tmp.getMaxDBTable().getName().equals(table.getMaxDBTable().getName()) && schemaEquals2) ) {
							String sourceColName = result.getString("PKCOLUMN_NAME");
							String targetColName = result.getString("FKCOLUMN_NAME");
							MaxDBColumn sourceCol = table.getMaxDBTable().getColumnByName(sourceColName);
							MaxDBColumn targetCol = tmp.getMaxDBTable().getColumnByName(targetColName);
							Join join = new Join();
							join.setSource(table);
							// Columns are found by name and stored by their position, which
							// becomes the join's column index.
							join.setSourceColumnIndex(sourceCol.getPos());
							join.setTarget(tmp);
							join.setTargetColumnIndex(targetCol.getPos());
							table.addJoin(join);
							tmp.addJoin(join);
						}
					 }
				 }
			}
			//Check for Primarykey table
			result2 = m_databaseMetaData.getImportedKeys(null, table.getMaxDBTable().getSchema(), table.getMaxDBTable().getName());
			while (result2.next()) {
				String tableSchema = result2.getString("PKTABLE_SCHEM");
				String tableName = result2.getString("PKTABLE_NAME");
				 for (int i = 0; i < m_visualTables.size(); i++) {
					 VisualTable tmp = m_visualTables.get(i);
					 boolean schemaEquals = schemaMatch(tmp, tableSchema);
					 boolean schemaEquals2 = schemaMatch(table, tmp);
					 if (tmp.getMaxDBTable().getName().equals(tableName) && schemaEquals) {
						if (!(tmp.getMaxDBTable().getName().equals(table.getMaxDBTable().getName()) && schemaEquals2)  ) {
							String sourceColName = result2.getString("FKCOLUMN_NAME");
							String targetColName = result2.getString("PKCOLUMN_NAME");
							MaxDBColumn sourceCol = table.getMaxDBTable().getColumnByName(sourceColName);
							MaxDBColumn targetCol = tmp.getMaxDBTable().getColumnByName(targetColName);
							Join join = new Join();
							join.setSource(tmp);
							join.setSourceColumnIndex(targetCol.getPos());
							join.setTarget(table);
							join.setTargetColumnIndex(sourceCol.getPos());
							table.addJoin(join);
							tmp.addJoin(join);
						}
					 }
				 }
			}
		} catch (SQLException ex) {
			CorePlugin.logConsoleError(Resources.getString("ErrorText_SQL_Operation"));
			SQLStudioLog.getLogger().error(Resources.getString("ErrorText_SQL_Operation"), ex);
		} finally {
			try {
				if(result != null)
					result.close();
				if(result2 != null)
					result2.close();
			} catch (SQLException e) {
			}
		}
	}
	
	/**
	 * Returns the live list itself, so callers change the container's contents directly and no
	 * event is sent.
	 */
	public List getTables() {
		return m_visualTables;
	}

	@Override
	public Image getIconImage(){
		return CONTAINER_ICON;
	}

	/**
	 * The table's joins are deleted before the removal event is sent.
	 */
	public void removeTable(VisualTable table) {
		m_visualTables.remove(table);
		table.deleteAllJoins();
		fireChildRemoved(TABLES, table);
	}
	
	@Override
	public String toString() {
		return "Visual SQL Container";
	}
	
	public double getZoom() {
		return m_zoom;
	}
	public void setZoom(double zoom) {
		m_zoom = zoom;
	}

}
