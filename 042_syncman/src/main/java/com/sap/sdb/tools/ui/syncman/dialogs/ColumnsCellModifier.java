package com.sap.sdb.tools.ui.syncman.dialogs;

import com.sap.sdb.syncMan.design.Column;

import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.swt.widgets.TableItem;

/**
 * ColumnsCellModifier is a modifier for Columns
 * 
 */

public class ColumnsCellModifier implements ICellModifier 
{
	/**
	 *  The parent
	 */
	private ReplicationTablePropertiesDialog myParent;
    /**
     * When true, canModify refuses every cell regardless of column or constraint type.
     */
    private boolean mReadOnly = false;
	
	/**
	 * constructor
	 * 
	 * @param parent
	 * @param readOnly
	 */
	public ColumnsCellModifier ( ReplicationTablePropertiesDialog parent, boolean readOnly ) 
	{
		myParent = parent;
        mReadOnly = readOnly;
	}
	
	/**
	 * checks if a cell is editable (Override from ICellModifier)
	 * 
	 * @param element
	 * @param property
	 */
	public boolean canModify(Object element, String property) 
	{
        if ( mReadOnly == true )
        {
            return false;
        }
        
		// The property is mapped back to its position in the parent's column-name list, so that
		// list's order must match the case numbers below; an unknown property gives -1 and falls
		// to default.
		int columnIndex = myParent.getColumnNames().indexOf(property);
		Column col = (Column) element;
		
		switch ( columnIndex ) 
		{
			case 0: //column name in master database
				return false;
			case 1: //column name in replication table
				return true;
			case 2: //constraint type
				/* only edit Constraints if there is a possible Constraint*/
				if (col.getPossibleColumnConstraints().length < 1)
				{
					return false;
				}
				return true;
			case 3:	//Constraint Value1
				/* can edit only if a ConstraintType is specified */
				if (col.getConstraintType() == 0)
				{
					return false;
				}
				return true;
			case 4:	//Constraint Value2
				/* can edit only if a ConstraintType is =7 */
				if (col.getConstraintType() == 0)
				{
					return false;
				}
				// Only constraint type 7 unlocks the second value; every other nonzero type leaves
				// it read-only.
				if (col.getConstraintType() == 7)
				{
					return true;
				}
				else
				{
					return false;
				}				
			default:
				return false;
		}
	}

	/**
	 * gets the value for an element (Override from ICellModifier)
	 * 
	 * @param element
	 * @param property
	 * 
	 * @return the current value for the column
	 */
	public Object getValue(Object element, String property) 
	{
		int columnIndex  = myParent.getColumnNames().indexOf(property);
		Object result = null;
		Column col = (Column) element;
		
		switch ( columnIndex ) 
		{
			case 1:
				result = col.getColumnName(); 
				break;
			case 2:
				result = new Integer(col.getConstraintType());
				break;
			case 3:
				result = col.getConstraintValue1();
				break;
			case 4:
				result = col.getConstraintValue2();
				break;
			default:
		}

		return result;
	}

	/**
	 * modifies a value for an element (Override from ICellModifier)
	 * 
	 * @param element
	 * @param property
	 */
	public void modify(Object element, String property, Object value) 
	{
		int columnIndex  = myParent.getColumnNames().indexOf(property);
		// Unlike canModify and getValue, modify receives the table item, so the Column is taken
		// from its data.
		TableItem item = (TableItem) element;
		Column col = (Column) item.getData();
		
		switch( columnIndex ) 
		{
			case 1:					
				col.setColumnName((value.toString()));
				break;
			case 2:
				// The editor value must print as a whole number, or parseInt throws.
				col.setConstraintType(Integer.parseInt(value.toString()));
				break;
			case 3:
				col.setConstraintValue1(value.toString());
				break;
			case 4:
				col.setConstraintValue2(value.toString());
				break;
			default:
		}
		
		/* refresh to actualize the changes in the GUI */
		myParent.refresh();
	}
}
