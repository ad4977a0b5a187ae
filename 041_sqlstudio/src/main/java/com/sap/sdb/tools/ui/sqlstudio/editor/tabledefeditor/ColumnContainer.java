/*
 * Shows the columns of an SDBTable in an editable JFace table viewer with nine fixed columns
 * indexed by the COL_ constants, and drives keyboard and mouse editing through a TableCursor when
 * single selection is requested. The constructor only stores settings; createContainerArea must
 * run before setSDBTable, which binds the model, sets the read-only state and places the cursor.
 * Add, move and remove change the SDBTable first, then refresh the viewer and reposition the
 * cursor, so the viewer follows the model's column list. Each MaxDBColumn's dirty flags choose the
 * cursor background, and setDirty passes the dirty state up through the parent form page.
 */
package com.sap.sdb.tools.ui.sqlstudio.editor.tabledefeditor;

import com.sap.sdb.tools.ui.forms.BorderPainter;
import com.sap.sdb.tools.ui.sqlstudio.Resources;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBCatalogObject;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBColumn;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBSQLTypes;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.SDBTable;
import com.sap.sdb.tools.ui.sqlstudio.editor.ToolsTextComboBoxCellEditor;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableCursor;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * This class holds all functionality used to display/edit database columns.
 */
public class ColumnContainer extends Composite {
    /**
     * Starts editing one cell of a row; it is queued with asyncExec so the editor opens after the
     * current event has been handled.
     */
    private class SetEditColRunnable implements Runnable {
        TableItem m_item;

        int m_col;

        public SetEditColRunnable(TableItem item, int col) {
            m_item = item;
            m_col = col;
        }

        public void run() {
            m_itemTableViewer.editElement(m_item.getData(), m_col);
        }
    }

    /**
     * Column indices shared by the table columns, the header array and the cell editor array;
     * createColumnsTable inserts each column at its index, so the values must stay 0 to 8 in this
     * order.
     */
    public static final int COL_POS = 0;

    public static final int COL_NAME = 1;

    public static final int COL_DATA_TYPE = 2;

    public static final int COL_DIM = 3;

    public static final int COL_CODE_TYPE = 4;

    public static final int COL_KEY = 5;

    public static final int COL_NOT_NULL = 6;

    public static final int COL_DEFAULT = 7;
    
    public static final int COL_COMMENT = 8;

    /**
     * Localized header texts, one per COL_ index; the same array serves as the viewer's column
     * properties, and its length of 9 bounds the Tab traversal.
     */
    private String[] m_columnHeader = { Resources.getString("ColumnContainer.Col1"), //$NON-NLS-1$
            Resources.getString("ColumnContainer.Col2"), //$NON-NLS-1$
            Resources.getString("ColumnContainer.Col3"), //$NON-NLS-1$
            Resources.getString("ColumnContainer.Col4"), //$NON-NLS-1$
            Resources.getString("ColumnContainer.Col5"), //$NON-NLS-1$
            Resources.getString("ColumnContainer.Col6"), //$NON-NLS-1$
            Resources.getString("ColumnContainer.Col7"), //$NON-NLS-1$
            Resources.getString("ColumnContainer.Col8"), //$NON-NLS-1$
            Resources.getString("ColumnContainer.Col9")}; //$NON-NLS-1$
    

    public static final String PAGE_ID = "ColumnContainer"; //$NON-NLS-1$

    private SDBTable m_sdbTable;

    private FormToolkit m_toolkit;

    private Table m_itemTable;

    private TableViewer m_itemTableViewer;

    private TableCursor m_cursor;

    /**
     * Cursor background for a cell whose dirty flag is set, as reported by getIsColDirty.
     */
    private Color m_alterColor;

    /**
     * Cursor background for cells whose dirty flag is not set.
     */
    private Color m_tableBKGColor;

    /**
     * Only read through getIsUnicodeDB; nothing else in this class uses it.
     */
    private boolean m_isUnicodeDB;

    private boolean m_longTypeSupported;

    /**
     * When true, setSDBTable makes the name editor upper-case all inserted text.
     */
    private boolean m_identifierUpperCase;

    /** If true single selection is done via TableCursor */
    private boolean m_singleSelection;

    /**
     * Last separator given to setNumericHandling; every verify listener it added reads this field
     * on each edit, so a later call changes what all of them accept.
     */
    private String m_numericSeperator;

    /**
     * May be null, in which case setDirty does nothing.
     */
    private TablePartDefFormPage m_parentFormPage;

    /**
     * Creates the column container.
     * 
     * @param parent
     *            The parent which will inserted between the forms.
     * @param toolkit
     *            The toolkit which will be used for the sub-controls.
     */
    public ColumnContainer(TablePartDefFormPage parentFormPage, Composite parent, FormToolkit toolkit, Color alterColor,
            Color tableBKGColor, boolean isUnicodeDB, boolean longTypeSupported, boolean identifierUpperCase,
            boolean singleSelection) {
        // Only stores the settings; no child widgets exist until createContainerArea is called.
        super(parent, SWT.NONE);

        m_toolkit = toolkit;
        m_alterColor = alterColor;
        m_tableBKGColor = tableBKGColor;
        m_isUnicodeDB = isUnicodeDB;
        m_longTypeSupported = longTypeSupported;
        m_identifierUpperCase = identifierUpperCase;
        m_singleSelection = singleSelection;
        m_parentFormPage = parentFormPage;
    }

    /**
     * Creates the column container using the previously given parent and
     * toolkit.
     */
    public void createContainerArea() {
        createTableViewer();

        // The border is painted only when a toolkit is given, the same case in which the table is
        // created through the toolkit.
        if (m_toolkit != null) {
            new BorderPainter(m_itemTable, m_toolkit);
        }
    }

    private void createColumnsTable() {
        // FULL_SELECTION highlights whole rows; in cursor mode only one row can be selected at a
        // time.
        int style = (m_singleSelection ? SWT.SINGLE : SWT.MULTI) | SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION;

        if (m_singleSelection) {
            // HIDE_SELECTION hides the row highlight while the table does not have focus.
            style |= SWT.HIDE_SELECTION;
        }

        if (m_toolkit != null) {
            m_itemTable = m_toolkit.createTable(this, style);
        } else {
            m_itemTable = new Table(this, style);
        }

        // Fills the composite with a 5-pixel margin on every side; this needs a FormLayout on this
        // composite, which ColumnDefFormPage sets.
        FormData formData = new FormData();
        formData.left = new FormAttachment(0, 5);
        formData.right = new FormAttachment(100, -5);
        formData.top = new FormAttachment(0, 5);
        formData.bottom = new FormAttachment(100, -5);
        m_itemTable.setLayoutData(formData);
        m_itemTable.setLinesVisible(true);
        m_itemTable.setHeaderVisible(true);

        // position column
        TableColumn column = new TableColumn(m_itemTable, SWT.LEFT, ColumnContainer.COL_POS);
        column.setText(m_columnHeader[ColumnContainer.COL_POS]);
        column.setWidth(20);

        // name column
        column = new TableColumn(m_itemTable, SWT.LEFT, ColumnContainer.COL_NAME);
        column.setText(m_columnHeader[ColumnContainer.COL_NAME]);
        column.setWidth(100);

        // data type column
        column = new TableColumn(m_itemTable, SWT.LEFT, ColumnContainer.COL_DATA_TYPE);
        column.setText(m_columnHeader[ColumnContainer.COL_DATA_TYPE]);
        column.setWidth(80);

        // dim column
        column = new TableColumn(m_itemTable, SWT.LEFT, ColumnContainer.COL_DIM);
        column.setText(m_columnHeader[ColumnContainer.COL_DIM]);
        column.setWidth(40);

        // code type column
        column = new TableColumn(m_itemTable, SWT.LEFT, ColumnContainer.COL_CODE_TYPE);
        column.setText(m_columnHeader[ColumnContainer.COL_CODE_TYPE]);
        column.setWidth(40);

        // key column
        column = new TableColumn(m_itemTable, SWT.LEFT, ColumnContainer.COL_KEY);
        column.setText(m_columnHeader[ColumnContainer.COL_KEY]);
        column.setWidth(100);

        // not null column
        column = new TableColumn(m_itemTable, SWT.CENTER, ColumnContainer.COL_NOT_NULL);
        column.setText(m_columnHeader[ColumnContainer.COL_NOT_NULL]);
        column.setWidth(50);

        // default column
        column = new TableColumn(m_itemTable, SWT.LEFT, ColumnContainer.COL_DEFAULT);
        column.setText(m_columnHeader[ColumnContainer.COL_DEFAULT]);
        column.setWidth(100);

        // comment column
        column = new TableColumn(m_itemTable, SWT.LEFT | SWT.MULTI, ColumnContainer.COL_COMMENT);
        column.setText(m_columnHeader[ColumnContainer.COL_COMMENT]);
        column.setWidth(200);
    }

    private void createTableViewer() {
        createColumnsTable();

        m_itemTableViewer = new TableViewer(m_itemTable);
        // Hash lookup lets editElement, remove and setSelection find the row of a MaxDBColumn
        // without a linear search.
        m_itemTableViewer.setUseHashlookup(true);
        m_itemTableViewer.setColumnProperties(m_columnHeader);

        // Create the cell editors
        String[] items = {};

        // Col: position
        CellEditor[] editors = new CellEditor[9];
        // Nine editors, one per COL_ index; the null editor leaves the position column not
        // editable, and the two combo editors start with no entries.
        editors[ColumnContainer.COL_POS] = null;

        // Col: name
        editors[ColumnContainer.COL_NAME] = new TextCellEditor(m_itemTable);
        ((Text) editors[ColumnContainer.COL_NAME].getControl()).setTextLimit(MaxDBSQLTypes.MAXDB_MAX_COLUMN_LENGTH);

        // Col: type
        editors[ColumnContainer.COL_DATA_TYPE] = new ComboBoxCellEditor(m_itemTable, items, SWT.READ_ONLY);

        // Col: dim
        editors[ColumnContainer.COL_DIM] = new TextCellEditor(m_itemTable);
        ((Text) editors[ColumnContainer.COL_DIM].getControl()).setTextLimit(38);

        // Col: code type
        editors[ColumnContainer.COL_CODE_TYPE] = new ComboBoxCellEditor(m_itemTable, items, SWT.READ_ONLY);

        // Col: key
        editors[ColumnContainer.COL_KEY] = new TextCellEditor(m_itemTable, SWT.READ_ONLY);

        // Col: not null
        editors[ColumnContainer.COL_NOT_NULL] = new TextCellEditor(m_itemTable, SWT.READ_ONLY);

        // Col: default
        editors[ColumnContainer.COL_DEFAULT] = new ToolsTextComboBoxCellEditor(m_itemTable, items);

        // Col: comment
        editors[ColumnContainer.COL_COMMENT] = new TextCellEditor(m_itemTable);
        
        // Assign the cell editors to the viewer
        m_itemTableViewer.setCellEditors(editors);
        // Set the cell modifier for the viewer
        m_itemTableViewer.setCellModifier(new ColumnCellModifier(this));
        // Set the default content provider for the viewer
        m_itemTableViewer.setContentProvider(new ColumnContentProvider());
        // Set the default label provider for the viewer
        m_itemTableViewer.setLabelProvider(new ColumnLabelProvider(this, true));

        // The cursor and all its listeners exist only in single-selection mode; addColumn, the
        // move methods and removeSelectedColumn use m_cursor and therefore need this mode.
        if (m_singleSelection) {
            // new cursor
            m_cursor = new TableCursor(m_itemTable, SWT.NONE);

            m_cursor.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    // Keeps the table's row selection, and so getSelectedColumn, on the cursor's
                    // row.
                    m_itemTable.setSelection(new TableItem[] { m_cursor.getRow() });
                    int colIndex = m_cursor.getColumn();
                    MaxDBColumn col = (MaxDBColumn) m_cursor.getRow().getData();

                    // Colors the cursor cell by the matching dirty flag; for example, the name
                    // cell of a column whose name flag is set shows the alter color.
                    if (getIsColDirty(col, colIndex)) {
                        m_cursor.setBackground(getAlterColor());
                    } else {
                        m_cursor.setBackground(getTableBKGColor());
                    }
                }

                @Override
                public void widgetDefaultSelected(SelectionEvent e) {
                    // Enter, or a forwarded DefaultSelection event, opens the editor of the cursor
                    // cell.
                    int colIndex = m_cursor.getColumn();
                    TableItem item = m_cursor.getRow();
                    m_itemTableViewer.editElement(item.getData(), colIndex);

                    // Key and not-null use read-only text editors; they are closed again at once,
                    // so the request still reaches the cell modifier but no editor stays open.
                    if (colIndex == ColumnContainer.COL_KEY || colIndex == ColumnContainer.COL_NOT_NULL) {
                        m_itemTableViewer.getCellEditors()[colIndex].deactivate();
                    }
                }
            });

            m_cursor.addMouseListener(new MouseListener() {
                public void mouseDoubleClick(MouseEvent e) {
                }

                public void mouseDown(MouseEvent e) {
                    // The right button shows the menu given to setMenu; any other button opens the
                    // cursor cell's editor, closing it at once for key and not-null cells.
                    if (e.button == 3) {
                        m_itemTable.getMenu().setVisible(true);
                    } else {
                        int col = m_cursor.getColumn();
                        TableItem item = m_cursor.getRow();
                        m_itemTableViewer.editElement(item.getData(), col);

                        if (col == ColumnContainer.COL_KEY || col == ColumnContainer.COL_NOT_NULL) {
                            m_itemTableViewer.getCellEditors()[col].deactivate();
                        }
                    }
                }

                public void mouseUp(MouseEvent e) {

                }
            });

            // Tab moves the cursor to the next column, Ctrl+Tab to the previous one
            m_cursor.addTraverseListener(new TraverseListener() {
                public void keyTraversed(TraverseEvent e) {
                    if (e.keyCode == SWT.TAB) {
                        int colIndex = m_cursor.getColumn();

                        // With Ctrl held, from column 0 or 1 the cursor lands on the name column
                        // and doit stays true, so normal traversal continues; otherwise doit is
                        // cleared and the cursor moves one column left, e.g. from 3 to 2.
                        if (e.stateMask == SWT.CTRL) {
                            if (colIndex < 2) {
                                colIndex = 2;
                            } else {
                                e.doit = false;
                            }

                            m_cursor.setSelection(m_cursor.getRow(), colIndex - 1);

                            // Editing starts on the new cell unless the table is only shown; the
                            // check uses the old index, so landing on code type, key or not null
                            // (old index 5 to 7) starts no edit.
                            if (m_sdbTable.getMode() != MaxDBCatalogObject.MODE_SHOW) {
                                if (m_itemTable.getItemCount() > 0
                                        && !(colIndex >= ColumnContainer.COL_KEY && colIndex <= ColumnContainer.COL_DEFAULT)) {
                                    m_cursor.notifyListeners(SWT.DefaultSelection, new Event());
                                }
                            }
                        }

                        else {
                            // Without Ctrl, length - 2 is 7, so from the last column (8) the
                            // cursor stays there and traversal continues; from any other column
                            // doit is cleared and the cursor moves one column right.
                            if (colIndex > m_columnHeader.length - 2) {
                                colIndex = m_columnHeader.length - 2;
                            } else {
                                e.doit = false;
                            }

                            m_cursor.setSelection(m_cursor.getRow(), colIndex + 1);

                            // Landing on key or not null (old index 4 or 5) starts no edit; e.g.
                            // Tab from dim (3) opens the code type editor.
                            if (m_sdbTable.getMode() != MaxDBCatalogObject.MODE_SHOW) {
                                if (m_itemTable.getItemCount() > 0
                                        && !(colIndex >= ColumnContainer.COL_CODE_TYPE && colIndex <= ColumnContainer.COL_KEY)) {
                                    m_cursor.notifyListeners(SWT.DefaultSelection, new Event());
                                }
                            }
                        }

                        m_itemTable.setFocus();
                    }
                }
            });

            m_cursor.addKeyListener(new KeyListener() {
                public void keyPressed(KeyEvent e) {

                    // Alt+N or Alt+Enter appends a column unless the table is only shown.
                    if ((e.character == 'n' || e.character == 'N' || e.keyCode == SWT.CR) && e.stateMask == SWT.ALT
                            && m_sdbTable.getMode() != MaxDBCatalogObject.MODE_SHOW) {
                        addColumn();
                    }

                    // Delete removes the selected column but never the only remaining one.
                    if (e.keyCode == SWT.DEL && m_sdbTable.getMode() != MaxDBCatalogObject.MODE_SHOW
                            && m_sdbTable.getColumns().size() > 1) {
                        removeSelectedColumn();
                    }

                    // F2 opens the editor of the cursor cell through the DefaultSelection handler.
                    if (e.keyCode == SWT.F2 && m_sdbTable.getMode() != MaxDBCatalogObject.MODE_SHOW
                            && m_sdbTable.getColumns().size() > 0) {
                        m_cursor.notifyListeners(SWT.DefaultSelection, new Event());
                    }
                }

                public void keyReleased(KeyEvent e) {
                }
            });

            m_cursor.addFocusListener(new FocusListener() {
                public void focusGained(FocusEvent e) {
                    if (m_sdbTable != null) {
                        // For a new table whose only column sits under the cursor in the name
                        // column, an empty name is opened for editing after the event; the
                        // listener then removes itself, so this happens at most once, but it stays
                        // registered while the condition is not met.
                        if (m_sdbTable.getMode() == MaxDBCatalogObject.MODE_NEW) {
                            if (m_sdbTable.getColumns().size() == 1 && m_cursor.getColumn() == 1) {
                                TableItem item = m_cursor.getRow();

                                if (item.getText(1).length() < 1) {
                                    Display.getDefault().asyncExec(new SetEditColRunnable(item, 1));
                                }

                                m_cursor.removeFocusListener(this);
                            }
                        }
                    }
                }

                public void focusLost(FocusEvent e) {
                }
            });
        }
    }

    /**
     * Returns the header texts as a fixed-size list backed by the header array.
     */
    public List getColumnNames() {
        return Arrays.asList(m_columnHeader);
    }

    /**
     * Needs createContainerArea to have run and table to be non-null. The label provider's
     * read-only state follows the table mode, while the cell modifier's state follows the readOnly
     * argument.
     */
    public void setSDBTable(SDBTable table, boolean readOnly) {
        m_sdbTable = table;

        ((ColumnLabelProvider) m_itemTableViewer.getLabelProvider()).setReadOnly(table.getMode() == MaxDBCatalogObject.MODE_SHOW);
        m_itemTableViewer.setInput(table);

        ColumnCellModifier cellModifier = (ColumnCellModifier) m_itemTableViewer.getCellModifier();

        if (cellModifier != null) {
            cellModifier.setReadOnly(readOnly);
        }

        // Shown tables put the cursor on the position column of the first row; editable tables put
        // it on the name column.
        int colSelect = table.getMode() == MaxDBCatalogObject.MODE_SHOW ? 0 : 1;

        if (table.getColumns().size() > 0) {
            m_itemTableViewer.setSelection(new StructuredSelection(table.getColumns().get(0)));

            if (m_cursor != null) {
                m_cursor.setSelection(0, colSelect);
            }
        }

        // Index 1 is the name column; a new upper-case listener is added on each call.
        setUpperCaseHandling((Text) m_itemTableViewer.getCellEditors()[1].getControl());

        if (m_cursor != null) {
            m_cursor.redraw();
        }
    }

    /**
     * Rewrites inserted text, typed or pasted, to upper case before the control takes it; does
     * nothing unless identifiers are upper case.
     */
    public void setUpperCaseHandling(Text text) {
        if (m_identifierUpperCase) {
            text.addVerifyListener(new VerifyListener() {
                public void verifyText(VerifyEvent e) {
                    e.text = e.text.toUpperCase();
                }
            });
        }
    }

    /**
     * Maps a COL_ index to the column's matching dirty flag; the position column and unknown
     * indices give false.
     */
    public boolean getIsColDirty(MaxDBColumn col, int columnIndex) {
        boolean isDirty = false;

        switch (columnIndex) {
        case COL_NAME:
            isDirty = col.getIsDirtyColumnName();

            break;

        case COL_DATA_TYPE:
            isDirty = col.getIsDirtyMaxDBType();

            break;

        case COL_DIM:
            isDirty = col.getIsDirtyDim();

            break;

        case COL_CODE_TYPE:
            isDirty = col.getIsDirtyMaxDBCodeType();

            break;

        case COL_KEY:
            isDirty = col.getIsDirtyKey();

            break;

        case COL_NOT_NULL:
            isDirty = col.getIsDirtyNotNull();

            break;

        case COL_DEFAULT:
            isDirty = col.getIsDirtyDefaultValue();

            break;

        case COL_COMMENT:
            isDirty = col.getIsDirtyComment();
            
            break;
        
        default:
    
            break;
        }

        return isDirty;
    }

    /**
     * Needs the cursor. Open editing is cancelled before the insert, the new column goes to the
     * end of the viewer, and the cursor moves to row getPos() - 1 on the name column (positions
     * are one-based here), e.g. a fourth column lands on row 3. Its name editor opens after the
     * event.
     */
    public void addColumn() {
        MaxDBColumn col = m_sdbTable.createColumn();
        m_itemTableViewer.cancelEditing();
        m_itemTableViewer.insert(col, -1);
        m_itemTableViewer.refresh();
        m_cursor.setSelection(col.getPos() - 1, ColumnContainer.COL_NAME);
        m_cursor.redraw();

        TableItem item = m_cursor.getRow();
        Display.getDefault().asyncExec(new SetEditColRunnable(item, 1));
    }

    /**
     * Returns the first selected column, or null when nothing is selected.
     */
    public MaxDBColumn getSelectedColumn() {
        MaxDBColumn col = null;
        StructuredSelection sel = (StructuredSelection) m_itemTableViewer.getSelection();

        if (!sel.isEmpty()) {
            col = (MaxDBColumn) sel.getFirstElement();
        }

        return col;
    }

    /**
     * Asks the model to move the selected column one position down. Only on success is the viewer
     * refreshed and the cursor moved after the column to row getPos() - 1, keeping its cell
     * column. Returns whether the column moved.
     */
    public boolean moveSelectedColumnDown() {
        MaxDBColumn col = getSelectedColumn();

        if (m_sdbTable.moveColumn(col.getPos() + 1, col)) {
            m_itemTableViewer.refresh();
            m_cursor.setSelection(col.getPos() - 1, m_cursor.getColumn());
            m_cursor.redraw();

            return true;
        }

        return false;
    }

    /**
     * Works like moveSelectedColumnDown, one position up.
     */
    public boolean moveSelectedColumnUp() {
        MaxDBColumn col = getSelectedColumn();

        if (m_sdbTable.moveColumn(col.getPos() - 1, col)) {
            m_itemTableViewer.refresh();
            m_cursor.setSelection(col.getPos() - 1, m_cursor.getColumn());
            m_cursor.redraw();

            return true;
        }

        return false;
    }

    /**
     * Needs the cursor. The cursor column and the selected row index are read before removal; the
     * index is then clamped into the remaining rows, e.g. removing the last of three rows (index
     * 2) selects index 1, and the cursor keeps its cell column.
     */
    public void removeSelectedColumn() {
        MaxDBColumn col = getSelectedColumn();

        int oldColumn = m_cursor.getColumn();
        int nextSelection = m_itemTable.getSelectionIndex();
        m_itemTableViewer.remove(col);
        m_sdbTable.removeColumn(col);

        // With no selection (-1), the first row is selected.
        if (nextSelection < 0) {
            nextSelection = 0;
        }

        if (nextSelection > (m_itemTable.getItemCount() - 1)) {
            nextSelection = m_itemTable.getItemCount() - 1;
        }

        m_itemTableViewer.refresh();
        m_itemTableViewer.setSelection(new StructuredSelection(m_sdbTable.getColumns().get(nextSelection)));
        m_cursor.setSelection(nextSelection, oldColumn);
        m_cursor.redraw();
    }

    /**
     * With a cursor, focus goes to it so that its key listeners receive input.
     */
    public boolean setFocus() {
        if (m_cursor != null) {
            m_cursor.setFocus();

            return true;
        } else {
            return super.setFocus();
        }
    }

    final SDBTable getSDBTable() {
        return m_sdbTable;
    }

    public boolean getIsUnicodeDB() {
        return m_isUnicodeDB;
    }

    public boolean getLongTypeSupported() {
        return m_longTypeSupported;
    }

    final TableViewer getTableViewer() {
        return m_itemTableViewer;
    }

    public Color getTableBKGColor() {
        return m_tableBKGColor;
    }

    public Color getAlterColor() {
        return m_alterColor;
    }

    public final TableCursor getTableCursor() {
        return m_cursor;
    }

    /**
     * Accepts an insertion only if it is all digits or a single separator; an empty insertion such
     * as a deletion matches the digit part. With separator "," the texts "12" and "," pass, but a
     * pasted "1,5" is refused.
     */
    public void setNumericHandling(Text text, String numericSeperator) {
        m_numericSeperator = numericSeperator;
        text.addVerifyListener(new VerifyListener() {
            public void verifyText(VerifyEvent e) {
                String regEx = "[0-9]*"; //$NON-NLS-1$
                if (m_numericSeperator != null && m_numericSeperator.length() > 0) {
                    // The separator is quoted so that characters such as a dot match literally
                    // instead of acting as regex syntax.
                    regEx += "|" + Pattern.quote(m_numericSeperator) + "?"; //$NON-NLS-1$ //$NON-NLS-2$
                }
                
                Pattern pattern = Pattern.compile(regEx);
                Matcher m = pattern.matcher(e.text);

                if (!m.matches()) {
                    e.doit = false;
                }
            }
        });
    }

    /**
     * Passes the state to the object two parents above the form page, the same one
     * ColumnDefFormPage marks dirty.
     */
    public void setDirty(boolean dirty) {
        if (m_parentFormPage != null) {
            m_parentFormPage.getParent().getParent().setDirty(dirty);
        }
    }

    /**
     * Ignored before the table exists; the right-click handler shows this menu.
     */
    public void setMenu(Menu menu) {
        if (m_itemTable != null) {
            m_itemTable.setMenu(menu);
        }
    }

    /**
     * Returns the selected table rows, not their MaxDBColumn data.
     */
    public TableItem[] getSelectedRowItems() {
        return m_itemTable.getSelection();
    }
}
