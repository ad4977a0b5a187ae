/*
 * Builds a tree of optimizer statistics for a view. The MaxDBView root yields its base tables, and
 * each table yields three category nodes. The Columns and Indexes nodes then yield that table's
 * OptimizerStatistic entries. A category node is a two-element array holding a label and its
 * table. The view saved by inputChanged is used to map such a node back to the view's current base
 * table object.
 */
package com.sap.sdb.tools.ui.sqlstudio.editor.vieweditor;

import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBTable;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBView;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.OptimizerStatistic;

import java.util.Vector;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class OptStatContentProvider implements ITreeContentProvider {
	
	private static final String TABLE_STATISTICS = "TABLE STATISTICS";
	private static final String TABLE_STATISTIC = "Table Statistic";
	private static final String INDEXES = "Indexes";
	private static final String COLUMNS = "Columns";	
		
	private MaxDBView m_view;

	public void inputChanged(Viewer v, Object oldInput, Object newInput) {
		// Any input that is not a MaxDBView leaves the previously saved view in place.
		if(newInput instanceof MaxDBView)
			m_view = (MaxDBView)newInput;
	}

	
	public void dispose() {			
	}	
		
	public Object[] getElements(Object parent) {
		return getChildren(parent);
	}
	
	
	public Object[] getChildren(Object parent) {
		if(parent instanceof MaxDBTable) {
			return new Object[] { new Object[] {TABLE_STATISTIC, parent}, new Object[] {COLUMNS, parent}, new Object[] {INDEXES, parent}};
		}
		else {
			if(parent instanceof MaxDBView)
				return ((MaxDBView)parent).getBaseTables().toArray(); 
			else if (parent instanceof Object[]) {
				Object [] oneTable = (Object[])parent;
				if(m_view == null) 
					return null;
				
				MaxDBTable table = null;			
				// Matches by schema and name rather than by identity, so the statistics come from
				// the table held by the current view. If there is no saved view or no match, the
				// result is null.
				for(int j=0; j < m_view.getBaseTables().size(); j++) {
					MaxDBTable tmp = (MaxDBTable)oneTable[1];
					if(m_view.getBaseTables().get(j).getSchema().equals(tmp.getSchema())
							&& m_view.getBaseTables().get(j).getName().equals(tmp.getName())) {
						table = m_view.getBaseTables().get(j);
						break;
					}
				}
				if(table == null)
					return null;
				
				Object [] stats = table.getOptimizerStatistics();
				Vector<Object> childs = new Vector<Object>();
				for(int i=0; i<stats.length;i++) {
					// A statistic goes under Columns when it has a non-empty column name other
					// than the table-wide TABLE STATISTICS entry. It goes under Indexes when it
					// has a non-empty index name, so one entry can appear under both.
					if(oneTable[0].toString().equals(COLUMNS)
						 && (((OptimizerStatistic)stats[i]).getColumnName() != null) 
						 && (((OptimizerStatistic)stats[i]).getColumnName().length() > 0) 
						 && !((OptimizerStatistic)stats[i]).getColumnName().equals(TABLE_STATISTICS)) {
						childs.add(stats[i]);
					}
					if( oneTable[0].toString().equals(INDEXES)
							&& (((OptimizerStatistic)stats[i]).getIndexName() != null)
							&& (((OptimizerStatistic)stats[i]).getIndexName().length() > 0)) {
							childs.add(stats[i]);
					}
				}											
				return childs.toArray();
			}
			else
				return null;	
		}
	}
	
	public Object getParent(Object element) {
		return null;
	}
	
	public boolean hasChildren(Object element) {					
		// Table Statistic nodes are leaves. Every other category node and every table can be
		// expanded.
		return ((element instanceof Object[]) && (!((Object [])element)[0].toString().equals(TABLE_STATISTIC))) 
					 || (element instanceof MaxDBTable);
	}
}
