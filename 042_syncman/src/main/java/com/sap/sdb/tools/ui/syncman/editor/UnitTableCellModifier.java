/*
 * Cell editing rules for a table of column groups: which cells may be edited, what value an editor
 * starts with, and how an edited value is written back. A column is found by looking up the
 * property name in the container's list of column names, where index 0 is the replication flag and
 * index 1 is the group name. Only the flag can be changed, and a change is stored on the
 * ColumnGroup before the container's viewer is refreshed for that group.
 */
package com.sap.sdb.tools.ui.syncman.editor;

import com.sap.sdb.syncMan.design.ColumnGroup;

import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.swt.widgets.TableItem;

/**
 * An ICellModifier is called when a user attempts to edit a cell
 */
public class UnitTableCellModifier implements ICellModifier
{
    UnitTableContainer m_unitTableContainer;
    /**
     * Constructor
     * @param parent the container holding the table
     */
    public UnitTableCellModifier(UnitTableContainer parent)
    {
	m_unitTableContainer = parent;
    }

    /**
     * @see ICellModifier#canModify(Object, String)
     */
    public boolean canModify(Object element_, String property_)
    {
    	// Column groups with ID -2 are never editable; for all others only column 0 is. A property
    	// missing from the name list gives index -1, which falls to the default case and returns
    	// false.
    	if (element_ instanceof ColumnGroup && ((ColumnGroup) element_).getColumnGroupID() == -2)
    		return false;
    	else
    	{
	    	int columnIndex = m_unitTableContainer.getTableColumnNames().indexOf(property_);
	
	    	switch (columnIndex)
			{
			case 0:
			    return true;
			case 1:
				return false;
			case 2:
			    return false;
			default:
			    return false;
			}
    	}
    }

    /**
     * @see ICellModifier#getValue(Object, String)
     */
    public Object getValue(Object element_, String property_)
    {
	// A property that is not in the name list gives -1, so the editor starts with an empty string.
	int columnIndex = m_unitTableContainer.getTableColumnNames().indexOf(property_);
	Object result = null;
	ColumnGroup cg = ((ColumnGroup) element_);
	
	switch (columnIndex)
	{
	    case 0 :
	    	{
	    		result = (cg.getForReplication()) ? Boolean.TRUE : Boolean.FALSE;
	    		break;
	    	}
	    case 1 :
	    	{
	    		result = cg.getColumnGroupName();
	    		break;
	    	}
	    default :
	    		result = "";
	    }

	return result;
    }

    /**
     * @see ICellModifier#modify(Object, String, Object)
     */
    public void modify(Object element_, String property_, Object value_)
    {
    	int columnIndex = m_unitTableContainer.getTableColumnNames().indexOf(property_);
    	// Here the element is the TableItem rather than the row object; the item's data holds the
    	// ColumnGroup.
    	TableItem item = (TableItem) element_;
    	ColumnGroup cg = ((ColumnGroup) item.getData());
		
    	if (columnIndex == 0)
    	{
	    	cg.setForReplication((Boolean) value_);

	    	m_unitTableContainer.updateTableViewer(cg);
    	}
    }
   
}
