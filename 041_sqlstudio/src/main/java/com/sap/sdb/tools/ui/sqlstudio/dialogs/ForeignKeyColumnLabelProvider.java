/*
 * Label text for the foreign-key column table. Column 0 shows the referencing column name and
 * column 1 the referenced name. Column 2 shows the referencing column's type, followed by its code
 * type when one is present, and column 3 shows its dimension text. Rows whose referencing name is
 * not found in the dialog's referencing table show empty text in every column, and no column has
 * an image.
 */
package com.sap.sdb.tools.ui.sqlstudio.dialogs;

import com.sap.sdb.tools.ui.sqlstudio.dbutil.ForeignKeyColumn;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBColumn;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class ForeignKeyColumnLabelProvider extends LabelProvider implements ITableLabelProvider {
	private ForeignKeyDialog m_parent;

	public ForeignKeyColumnLabelProvider(ForeignKeyDialog parent, boolean readOnly){
		this.m_parent = parent;
	}

	public Image getColumnImage(Object element, int columnForeignKey){
		return null;
	}

	public String getColumnText(Object element, int columnKey){
		String result = "";
		ForeignKeyColumn fkCol = (ForeignKeyColumn) element;
		MaxDBColumn _referencingCol = m_parent.getReferencingTable().getColumnByName(fkCol.getReferencingColName());
		if (_referencingCol == null)
			return "";
		switch (columnKey){
			case 0:
				result = fkCol.getReferencingColName();
				break;
			case 1:
				result = fkCol.getReferenceColName();
				break;
			case 2:
				result = _referencingCol.getMaxDBType();
				if (_referencingCol.getMaxDBCodeType() != null && _referencingCol.getMaxDBCodeType().length() > 0)
					result += " " + _referencingCol.getMaxDBCodeType();
				break;
			case 3:
				result = _referencingCol.getDimAsString();
				break;
		}
		return result;
	}
}
