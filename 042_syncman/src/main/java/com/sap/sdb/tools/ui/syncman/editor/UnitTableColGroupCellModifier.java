/*
 * Cell editing rules for the column list in the column group dialog. Column 0 holds whether a
 * column is used in the group and column 1 holds its name; a column is found by looking up the
 * property in the dialog's list of column names. In read-only mode no cell is editable, and
 * otherwise only column 0 is. modify stores the new flag on the Column and asks the dialog to
 * refresh that row.
 */
package com.sap.sdb.tools.ui.syncman.editor;

import com.sap.sdb.syncMan.design.Column;
import com.sap.sdb.tools.ui.syncman.dialogs.UnitTableColGroupDialog;

import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.swt.widgets.TableItem;

public class UnitTableColGroupCellModifier implements ICellModifier
{
    /**
     * The initial true is always replaced by the constructor argument.
     */
    boolean m_readOnly = true;
    UnitTableColGroupDialog m_unitTableColGroupDialog;
    
    public UnitTableColGroupCellModifier(UnitTableColGroupDialog parent, boolean readOnly_)
    {
    	m_readOnly = readOnly_;
    	m_unitTableColGroupDialog = parent;
    }

    /**
     * @see ICellModifier#canModify(Object, String)
     */
    public boolean canModify(Object element_, String property_)
    {
    	if (m_readOnly)
    		return false;
    	else
    	{
	    	// A property missing from the list gives index -1 and falls to the default case, so it
	    	// is not editable.
	    	int columnIndex = m_unitTableColGroupDialog.getColumnNames().indexOf(property_);
	    	
	    	switch (columnIndex)
			{
				case 0 :
					return true;
				case 1 : 
				default :		
			    	return false;
			}
    	}
    }

    /**
     * @see ICellModifier#getValue(Object, String)
     */
    public Object getValue(Object element_, String property_)
    {
    	int columnIndex = m_unitTableColGroupDialog.getColumnNames().indexOf(property_);

    	Object result = null;
    	Column col = ((Column) element_);
    	
    	switch (columnIndex)
		{
			case  0:
			{
				// The flag is returned as a Boolean object, the same type that modify later casts
				// the edited value to.
				result = (col.getUsedInColGroup()) ? Boolean.TRUE : Boolean.FALSE;
				break;
			}
		    case 1 :
		    {
		    	result = col.getColumnName();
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
    	int columnIndex = m_unitTableColGroupDialog.getColumnNames().indexOf(property_);

    	// modify receives the TableItem, whose data is the Column, while getValue receives the
    	// Column itself.
    	TableItem item = (TableItem) element_;
    	Column col = (Column) item.getData();
    	
    	if (columnIndex == 0)
    	{
    		col.setUsedInColGroup((Boolean) value_);
    		m_unitTableColGroupDialog.updateTableViewer(col);
    	}
    }
}
