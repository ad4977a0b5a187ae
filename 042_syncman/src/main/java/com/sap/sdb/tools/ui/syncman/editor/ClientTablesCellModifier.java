package com.sap.sdb.tools.ui.syncman.editor;

import com.sap.sdb.syncMan.design.UnitDesignTable;

import org.eclipse.jface.viewers.ICellModifier;

/**
 * Cell modifier for the client tables viewer; the cells cannot be modified.
 *
 */
public class ClientTablesCellModifier implements ICellModifier
{
	/** Editor for client tables */
	ClientTablesEditor m_clientTablesEditor;
	/** Indicates the design is opened for read only; then no changes are allowed */ 
	boolean m_readOnly;

    /**
     * Constructor.
     * @param parent
     */
    public ClientTablesCellModifier(ClientTablesEditor parent)
    {
        m_clientTablesEditor = parent;
    }
    
	/**
	 * Sets the readOnly variable.
	 * @param readOnly readOnly to set.
	 */
	public void setReadOnly(boolean readOnly) {
		m_readOnly = readOnly;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ICellModifier#canModify(java.lang.Object, java.lang.String)
	 */
	public boolean canModify(Object element, String property) {
		// Always false, so editing never starts and modify() has no effect; m_readOnly is not
		// consulted here.
		return false;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ICellModifier#getValue(java.lang.Object, java.lang.String)
	 */
	public Object getValue(Object element, String property)
	{
		// The property is a localized column title; its position in the editor's name list gives
		// the column index, -1 if it is not there.
		int columnIndex = m_clientTablesEditor.getClientTablesColumnNames().indexOf(property);
		Object result = null;
		UnitDesignTable table = (UnitDesignTable) element;
		
		// Only indexes 0 and 1 give a value; any other index yields null.
		switch (columnIndex) {
            case 0:
            	result = table.getSchema();
                break;                        

            case 1: 
            	result = table.getName();
                break;                        
        }
           
        return result;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ICellModifier#modify(java.lang.Object, java.lang.String, java.lang.Object)
	 */
	public void modify(Object element, String property, Object value) {}

}
