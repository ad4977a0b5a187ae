/*
 * Connects the editing grid of a table definition to its column objects: canModify decides per
 * grid column whether a cell may open an editor, getValue supplies the editor's starting value,
 * and modify writes the result back and repaints. Each method turns the property name into a grid
 * column index through the parent's column name list, so cases 0 to 8 must follow that list's
 * order. Key and not-null cells are toggled inside getValue as the editor opens, and modify only
 * reads their dirty flags afterwards. Cell editor slots 2, 3, 4 and 7 are cast to combo, text,
 * combo and text-combo editors.
 */
package com.sap.sdb.tools.ui.sqlstudio.editor.tabledefeditor;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBCatalogObject;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBColumn;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBTable;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.SDBTable;
import com.sap.sdb.tools.ui.sqlstudio.editor.ToolsTextComboBoxCellEditor;

import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * @brief This class handles changes on MaxDBColumn objects.
 * 
 */
public class ColumnCellModifier implements ICellModifier {

    /**
     * Supplies the column names, table viewer, cell editors, table model, type flags, alter color
     * and dirty flag used by every method here.
     */
    private ColumnContainer m_parent;

    /**
     * When true, canModify returns false for every cell, so no editor opens at all.
     */
    private boolean         m_readOnly = false;

    /**
     * CellModifier constructor.
     * 
     * @param parent
     *            used to access the table viewer and the longtype flag
     */
    public ColumnCellModifier(final ColumnContainer parent) {

        m_parent = parent;
    }

    /**
     * @brief check at runtime if the element property can be changed
     * @param element
     *            holds the MaxDBColumn object
     * @param property
     *            holds the column property name
     * @return true if the field(property of column) is currently editable, else false
     */
    @Override
    public boolean canModify(final Object element, final String property) {

        if (m_readOnly) {
            return false;
        }

        // An unknown property gives -1 from indexOf and lands in the default branch, which refuses
        // the edit.
        final int editorColumnIndex = m_parent.getColumnNames().indexOf(property);
        final MaxDBColumn col = (MaxDBColumn) element;

        switch (editorColumnIndex) {
        case 0: // UI Pos
            return false;
        case 1: // Name
            return true;
        case 2: // Type
            // The Type combo opens only when at least one candidate type exists for the current
            // long-type setting.
            return col.getPossibleMaxDBTypes(m_parent.getLongTypeSupported()).length > 0;
        case 3: // Dim
            return col.getPrecisionPossible();
        case 4: // Code Type
            return col.getPossibleMaxDBCodeTypes(m_parent.getIsUnicodeDB()).length > 0;
        case 5: // Key
            // LOB columns can never become key columns.
            return !col.isLOB();
        case 6: // Notnull
            // Only columns with a negative key position may change not-null; any key position of
            // zero or more locks the cell.
            return col.getKeyPos() < 0;
        case 7: // Default
            return true;
        case 8: // Comment
            return true;
        default:
            return false;
        }
    }

    /**
     * @brief get value by property (like a getter)
     * @param element
     *            holds the MaxDBColumn object
     * @param property
     *            holds the column property name
     * @return the value shown in the cell editor (String or combo index)
     */
    @Override
    public Object getValue(final Object element, final String property) {

        final int editorColumnIndex = m_parent.getColumnNames().indexOf(property);

        Object result = null;
        final MaxDBColumn col = (MaxDBColumn) element;
        final SDBTable table = m_parent.getSDBTable();
        String[] items;
        String stringValue;
        int i;

        switch (editorColumnIndex) {
        case 0: // UI Pos
            result = Integer.toString(col.getPos());
            break;
        case 1: // name
            result = col.getName();
            break;
        case 2: // Type
            items = col.getPossibleMaxDBTypes(m_parent.getLongTypeSupported());
            ((ComboBoxCellEditor) m_parent.getTableViewer().getCellEditors()[2]).setItems(items);
            stringValue = col.getMaxDBType();
            // Searches from the end and stops at 0, so a type not in the list still selects item
            // 0: with items {CHAR, VARCHAR} and type INTEGER, i goes 1 then 0 and returns 0; an
            // empty list also returns 0.
            i = items.length - 1;

            if (i > -1) {
                while (!stringValue.equals(items[i]) && i > 0) {
                    i--;
                }
                result = new Integer(i);
            }
            else {
                result = new Integer(0);
            }

            break;
        case 3: // Dim

            result = col.getDimAsString();
            // The Dim text field gets numeric input handling, with a comma allowed only when the
            // type accepts a scale, such as "10,2".
            m_parent.setNumericHandling(
                    (Text) ((TextCellEditor) m_parent.getTableViewer().getCellEditors()[3]).getControl(), col.getScalePossible() ? "," : null);

            break;
        case 4: // Code Type
            items = col.getPossibleMaxDBCodeTypes(m_parent.getIsUnicodeDB());
            ((ComboBoxCellEditor) m_parent.getTableViewer().getCellEditors()[4]).setItems(items);
            // A missing code type becomes an empty string so the equals call below has a non-null
            // receiver.
            stringValue = col.getMaxDBCodeType() != null ? col.getMaxDBCodeType() : "";
            i = items.length - 1;

            if (i > -1) {
                while (!stringValue.equals(items[i]) && i > 0) {
                    i--;
                }
                result = new Integer(i);
            }
            else {
                result = new Integer(0);
            }

            break;
        case 5: // Keypos

            // Opening the Key cell flips key membership at once: a position below 1 adds the
            // column as the next key, otherwise it is removed; the empty result means the cell
            // shows no text.
            final int oldKeyPos = col.getKeyPos();

            if (oldKeyPos < 1) {
                col.setKeyPos(table.getNextKeyPos());
            }
            else {
                // The table adjusts the other key columns using the removed position before this
                // column's own position is cleared to -1.
                table.decreaseKeyPosOfCols(oldKeyPos);
                col.setKeyPos(-1);
            }

            result = "";

            break;
        case 6: // Notnull(2)
            // Like Key, opening the Not-null cell toggles the flag immediately rather than waiting
            // for modify.
            col.setNotNull(!col.getNotNull());
            result = "";
            break;
        case 7: // Default
            items = col.getPossibleDefaultValues();
            ((ToolsTextComboBoxCellEditor) m_parent.getTableViewer().getCellEditors()[7])
                    .setItems(items);
            final CCombo combo = (CCombo) ((ComboBoxCellEditor) m_parent.getTableViewer()
                    .getCellEditors()[7]).getControl();
            // Character columns limit the text length to their precision
            if (col.getMaxDBType().equalsIgnoreCase("CHAR") || col.getMaxDBType().equalsIgnoreCase("VARCHAR")) {
                if (col.getPrecision() != null) {
                    combo.setTextLimit(Integer.parseInt(col.getPrecision()));
                }
                else {
                    combo.setTextLimit(-1);
                }
            }
            else {
                combo.setTextLimit(-1);
            }
            // Unlike the Type and Code Type searches, this loop can end at -1 when no predefined
            // value matches.
            stringValue = col.getDefaultValue() != null ? col.getDefaultValue() : "";
            i = items.length - 1;

            while (i > -1 && !stringValue.equals(items[i])) {
                i--;
            }
            // A result of -1 tells modify to take the typed text from the combo instead of a list
            // entry.
            result = new Integer(i);
            //if no predefined default value matched, show the column's own default text
            if (i < 0) {
                combo.setText(col.getDefaultValue() != null ? col.getDefaultValue() : "");
            }
            break;
        case 8: // Comment
            result = col.getComment() != null ? col.getComment() : "";
            break;
        default:
            break;
        }

        return result;
    }

    /**
     * @brief set value (like a setter)
     * @param element
     *            holds the TableItem of the MaxDBColumn object
     * @param property
     *            holds the column property name
     * @param value
     *            holds the NEW VALUE as an Object
     */
    @Override
    public void modify(final Object element, final String property, final Object value) {

        final int editorColumnIndex = m_parent.getColumnNames().indexOf(property);
        final SDBTable table = m_parent.getSDBTable();

        // Here the element is the TableItem, not the column as in canModify and getValue, so the
        // column is read from its data.
        final TableItem item = (TableItem) element;
        final MaxDBColumn col = (MaxDBColumn) item.getData();

        boolean isDirty = false;
        int tmp;

        switch (editorColumnIndex) {
        case 0:
            break;
        case 1:
            // The name is applied only when checkColName accepts it for this column's position;
            // otherwise a message is logged, the name stays as it was and isDirty stays false.
            if (table.checkColName(value.toString(), col.getPos())) {
                col.setName(value.toString());
                isDirty = col.getIsDirtyColumnName();
            }
            else {
                CorePlugin.logConsole("Column name '" + value.toString() + "' already in use.");
            }
            break;
        case 2:
            tmp = (Integer) value;

            if (tmp > -1) {
                // The index is resolved against a list computed with the same long-type flag that
                // getValue loaded into the combo, so both lists line up.
                final String type = col.getPossibleMaxDBTypes(m_parent.getLongTypeSupported())[tmp];

                if (!type.equals(col.getMaxDBType())) {
                    col.setMaxDBType(type);
                    if (table instanceof MaxDBTable) {
                        MaxDBTable maxDBTable = (MaxDBTable) table;
                        // A packed table stays packed only while it still has only numeric columns
                        // after the type change.
                        maxDBTable.setPacked(maxDBTable.getPacked() && table.hasOnlyNumericColumns());
                    }
                }
            }
            isDirty = col.getIsDirtyMaxDBType();
            break;
        case 3:
            if (value != null) {
                // "10,2" gives precision "10" and scale "2"; "10" gives precision "10" and an
                // empty scale.
                final String[] dims = value.toString().split(",");
                col.setPrecisionAndScale(dims[0], dims.length > 1 ? dims[1] : "");
            }
            isDirty = col.getIsDirtyDim();
            break;
        case 4:
            tmp = (Integer) value;

            if (tmp > -1) {
                final String codeType = col.getPossibleMaxDBCodeTypes(m_parent.getIsUnicodeDB())[tmp];

                if (!codeType.equals(col.getMaxDBCodeType())) {
                    col.setMaxDBCodeType(codeType);
                }
            }
            isDirty = col.getIsDirtyMaxDBCodeType();
            break;
        case 5:
            // The key and not-null values were already changed in getValue, so these cases only
            // pick up the dirty flag.
            isDirty = col.getIsDirtyKey();
            break;
        case 6:
            isDirty = col.getIsDirtyNotNull();
            break;
        case 7: //default
            tmp = (Integer) value;

            if (tmp > -1) {
                // The second argument is false for a predefined value and true for free text taken
                // from the combo.
                col.setDefaultValue(col.getPossibleDefaultValues()[tmp], false);
            }
            else { //user entered text himself
                final CCombo combo = (CCombo) ((ComboBoxCellEditor) m_parent.getTableViewer()
                        .getCellEditors()[7]).getControl();
                col.setDefaultValue(combo.getText(), true);
            }

            isDirty = col.getIsDirtyDefaultValue();
            break;
        case 8:
            col.setComment(value.toString());
            isDirty = col.getIsDirtyComment();
            break;
        default:
            break;
        }

        // In alter mode a dirty edit paints the cell and cursor in the alter color, records the
        // table in its history and marks the editor dirty.
        if (table.getMode() == MaxDBCatalogObject.MODE_ALTER && isDirty) {
            item.setBackground(editorColumnIndex, m_parent.getAlterColor());
            m_parent.getTableCursor().setBackground(m_parent.getAlterColor());

            // Adding or removing a key can also change the not-null state, so that cell is colored
            // too.
            if (editorColumnIndex == 5 && col.getIsDirtyNotNull()) {
                item.setBackground(6, m_parent.getAlterColor());
            }

            if (isDirty) {
                table.getTableHistory().addTable(table);
                m_parent.setDirty(true);
            }
        }
        else {
            // Outside alter mode, or when nothing became dirty, the cell keeps the row's
            // background, yet the table is still recorded in history and the editor marked dirty.
            item.setBackground(editorColumnIndex, item.getBackground());
            m_parent.getTableCursor().setBackground(item.getBackground());

            if (editorColumnIndex == 5 && !col.getIsDirtyNotNull()) {
                item.setBackground(6, item.getBackground());
            }

            table.getTableHistory().addTable(table);
            m_parent.setDirty(true);
        }

        // A key change renumbers other columns' key positions, so every row is refreshed; other
        // edits redraw only this row.
        if (editorColumnIndex == 5) {
            m_parent.getTableViewer().refresh();
        }
        else {
            m_parent.getTableViewer().update(item.getData(), null);
        }

    }

    /**
     * Allows to set the tableview to read only
     * 
     * @param only
     *            boolean state
     */
    public void setReadOnly(final boolean only) {

        m_readOnly = only;
    }

}
