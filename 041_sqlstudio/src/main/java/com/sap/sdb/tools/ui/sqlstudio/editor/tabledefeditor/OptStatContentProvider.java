/*
 * Feeds a tree viewer with optimizer statistics. A MaxDBTable input yields three category strings.
 * The Columns and Indexes categories expand to OptimizerStatistic entries, and a MaxDBView expands
 * to its base tables. The statistics always come from the table remembered in inputChanged, not
 * from the category node itself.
 */
package com.sap.sdb.tools.ui.sqlstudio.editor.tabledefeditor;

import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBTable;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBView;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.OptimizerStatistic;

import java.util.Vector;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * This class provides the content of the tree with the information about
 * the column and index statistics
 */
public class OptStatContentProvider implements ITreeContentProvider {
    
    private MaxDBTable m_table;
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
     */
    public void inputChanged(Viewer v, Object oldInput, Object newInput) {
        // Only a table input is remembered; any other input leaves the previous table in place.
        if (newInput instanceof MaxDBTable)
            m_table = (MaxDBTable)newInput;
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.IContentProvider#dispose()
     */
    public void dispose() {
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
     */
    public Object[] getElements(Object parent) {
        return getChildren(parent);
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
     */
    public Object[] getChildren(Object parent) {
        if (parent instanceof String) {
            // Before any table input, category nodes return null rather than an empty array.
            if (m_table == null)
                return null;
     
            
            Object[] stats= m_table.getOptimizerStatistics();
            
            Vector<Object> childs = new Vector<Object>();

            for (int i=0; i<stats.length; i++) {
                // Columns keeps entries with a non-empty column name, except the summary row named
                // TABLE STATISTICS. Indexes keeps entries with a non-empty index name. Any other
                // string, such as Table Statistic, yields an empty array.
                if (parent.toString().equals("Columns") && 
                        ((OptimizerStatistic)stats[i]).getColumnName()!= null &&
                        ((OptimizerStatistic)stats[i]).getColumnName().length() > 0 &&
                        !((OptimizerStatistic)stats[i]).getColumnName().equals("TABLE STATISTICS")) //$NON-NLS-1$
                    childs.add(stats[i]);
                if (parent.toString().equals("Indexes") && 
                        ((OptimizerStatistic)stats[i]).getIndexName() != null &&
                        ((OptimizerStatistic)stats[i]).getIndexName().length() > 0) //$NON-NLS-1$
                    childs.add(stats[i]);
            }            
            return childs.toArray();
        } else if (parent instanceof MaxDBTable) {
            // These three labels must match the strings tested in getChildren and hasChildren.
            return new String[] {"Table Statistic", "Columns", "Indexes"}; //$NON-NLS-1$
        } else if (parent instanceof MaxDBView) {
        	return ((MaxDBView)parent).getBaseTables().toArray();
        }
        
        return null;
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
     */
    public Object getParent(Object element) {
        return null;
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
     */
    public boolean hasChildren(Object element) {
        // Returns true only for category strings other than Table Statistic. Columns and Indexes
        // therefore stay expandable even when empty, and non-string nodes never are.
        return (element instanceof String) && !element.toString().equals("Table Statistic"); //$NON-NLS-1$
    }
}
