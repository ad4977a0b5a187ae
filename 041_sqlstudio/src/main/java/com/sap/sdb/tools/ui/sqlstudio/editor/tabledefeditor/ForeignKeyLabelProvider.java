package com.sap.sdb.tools.ui.sqlstudio.editor.tabledefeditor;

import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBForeignKey;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.TableItem;

/**
 * Label provider for the foreign keys table; also colors new and changed
 * cells
 */
public class ForeignKeyLabelProvider extends LabelProvider implements
		ITableLabelProvider {
	ForeignKeyDefFormPage _parent;
	private boolean _readOnly;

	
	/**
	 * Creates the label provider
	 * 
	 * @param parent
	 *            the page showing the foreign keys
	 * @param readOnly
	 *            whether new foreign keys are shown without coloring
	 */
	public ForeignKeyLabelProvider(ForeignKeyDefFormPage parent, boolean readOnly) {
		_parent = parent;
		_readOnly = readOnly;
	}

	/**
	 * For a given ForeignKey parameter create the relevant java string
	 * 
	 * @param element
	 *            the element to be designed
	 * @param columnIndex
	 *            index of the column currenty one of 0..
	 * @return the string for the column ( index )
	 */
	public String getColumnText(Object element, int columnIndex) {
		// An unknown column index yields an empty string.
		String result = "";  //$NON-NLS-1$
		MaxDBForeignKey fk = (MaxDBForeignKey)element;
		switch  (columnIndex){
			case ForeignKeyDefFormPage.FK_NAME:
				result = fk.getForeignKeyName();
				break;
			case ForeignKeyDefFormPage.FK_REFERENCING_COLS:
				result = fk.getReferencingColumnsAsString();
				break;
			case ForeignKeyDefFormPage.FK_REFERENCE_SCHEMA:
				result = fk.getReferenceSchema();
				break;
			case ForeignKeyDefFormPage.FK_REFERENCE_TALBE:
				result = fk.getReferenceTableName();
				break;
			case ForeignKeyDefFormPage.FK_REFERENCE_COLS:
				result = fk.getReferenceColumnsAsString();
				break;
			case ForeignKeyDefFormPage.FK_RULE:
				result = fk.getDeleteRuleAsString();
				break;
			case ForeignKeyDefFormPage.FK_COMMENT:
				// A null comment is shown as empty.
				result = fk.getComment() != null ? fk.getComment() : ""; //$NON-NLS-1$
				break;
		}
		
		// Rows are found by getPos() - 1, so positions are one-based and must match row order.
		// Table.getItem throws for an index outside the range 0..count-1, so pos must name an
		// existing row.
		TableItem item = _parent.getTableViewer().getTable().getItem(fk.getPos() - 1);
		if ( item != null ) {
			// A new key is colored in every cell unless read-only. Otherwise only the comment cell
			// is colored, and only when the comment is dirty.
			if((!_readOnly) && fk.getForeignKeyIsNew()) {
				item.setBackground(columnIndex,_parent.getParent().getParent().getAlterColor());
			} else {
				// color to default value
				item.setBackground(columnIndex,item.getBackground());
			
				if (columnIndex == ForeignKeyDefFormPage.FK_COMMENT){
					if (fk.getIsDirtyComment()){
						item.setBackground(columnIndex,_parent.getParent().getParent().getAlterColor());
					} else {
						// color to default value
						item.setBackground(columnIndex,item.getBackground());
					}
				}
			}
	
		} 
		return result;
	}

	/**
	 * No images are provided for the foreign key columns.
	 * 
	 * @param element
	 *            the element to be designed
	 * @param ForeignKeyIndex
	 *            index of the column currenty one of 0..
	 * @return always null
	 */
	public Image getColumnImage(Object element, int ForeignKeyIndex) {
		return null;
	}

	/**
	 * Set the state of the Label provider to readonly
	 */
	public void setReadOnly(boolean readOnly) {
		// The new state shows only on the next label refresh.
		_readOnly = readOnly;
	}

}
