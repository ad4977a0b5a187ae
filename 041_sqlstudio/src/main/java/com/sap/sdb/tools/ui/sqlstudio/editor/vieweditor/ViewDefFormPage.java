/*
 * Builds the form page that shows a database view definition: an eleven-column table of the view's
 * columns in the top half, two checkboxes, and a comment box below. createFormContent creates
 * every widget the other methods touch, so it must run before setMaxDBView, setMenu or clear.
 * setMaxDBView gives the view to the label provider and to the table viewer as input, then loads
 * its comment; after that, each edit in the comment box is written straight back to that view. A
 * TableCursor moves over the cells, keeps the table's row selection in step, and asks the viewer
 * to edit a cell on default selection or on a click.
 */
package com.sap.sdb.tools.ui.sqlstudio.editor.vieweditor;

import com.sap.sdb.tools.ui.forms.BorderPainter;
import com.sap.sdb.tools.ui.sqlstudio.Resources;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBView;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableCursor;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ViewDefFormPage extends FormPage
{

    /**
     * Header texts, also used as the viewer's column properties. createColumnsTable reads indexes
     * 0 to 10, so the array needs eleven entries; the first four are fixed text and the rest come
     * from Resources.
     */
    private String[] m_columnHeader = {"View Column",
                    "Table Schema",
                    "Table Name",
                    "Table Column",
                    Resources.getString("ColumnContainer.Col3"),
                    Resources.getString("ColumnContainer.Col4"),
                    Resources.getString("ColumnContainer.Col5"),
                    Resources.getString("ColumnContainer.Col6"),
                    Resources.getString("ColumnContainer.Col7"),
                    Resources.getString("ColumnContainer.Col8"),
                    Resources.getString("ColumnContainer.Col9")};
    public final static String PAGE_ID = "ViewColumnFormPage";
    private MaxDBView m_maxDBView;
    private Button m_replaceExistingView;
    private Button m_checkOnInsertOrUpdate;
    private Text m_comment;
    private ModifyListener m_txtCommentModifyListener;
    private Composite m_tableContainer;
    /**
     * Set by setMaxDBView; when true, the comment box stays disabled and not editable.
     */
    private boolean m_readOnly;
    private ViewDefFormEditor m_parent;
    private Table m_columns;
    private TableViewer m_columnsViewer;
    private TableCursor m_cursor;
    private Composite m_container;
    private FormToolkit m_toolkit;

    public ViewDefFormPage(ViewDefFormEditor editor)
    {
        super(editor, PAGE_ID, "View");
        m_parent = editor;
    }

    /**
     * Lays out the page: the table container from createTableViewer fills the top half, each
     * following control sits 5 pixels below the one before it, and the comment box stretches to
     * the bottom and right edges. The comment box starts non-editable, and setMaxDBView decides
     * whether it becomes editable.
     */
    protected void createFormContent(IManagedForm parent)
    {
        super.createFormContent(parent);

        parent.getForm().getBody().setLayout(new GridLayout());
        m_toolkit = parent.getToolkit();
        m_container = m_toolkit.createComposite(parent.getForm().getBody());
        FormLayout layout = new FormLayout();
        m_container.setLayout(layout);
        m_container.setLayoutData(new GridData(GridData.FILL_BOTH));
        // Must run before the checkbox below is placed, because that checkbox's top is attached to
        // m_tableContainer.
        createTableViewer();

        FormData fd = new FormData();
        fd.left = new FormAttachment(0, 5);
        fd.top = new FormAttachment(m_tableContainer, 5);
        m_replaceExistingView = m_toolkit.createButton(m_container, Resources.getString("ViewColumnFormPage.Replace_Existing_View"), SWT.CHECK);
        m_replaceExistingView.setLayoutData(fd);

        fd = new FormData();
        fd.left = new FormAttachment(0, 5);
        fd.top = new FormAttachment(m_replaceExistingView, 5);
        m_checkOnInsertOrUpdate = m_toolkit.createButton(m_container, Resources.getString("ViewColumnFormPage.Check_On_I_U"), SWT.CHECK);
        m_checkOnInsertOrUpdate.setLayoutData(fd);

        fd = new FormData();
        fd.left = new FormAttachment(0, 5);
        fd.top = new FormAttachment(m_checkOnInsertOrUpdate, 5);
        Label lblComment = m_toolkit.createLabel(m_container, Resources.getString("ViewColumnFormPage.Comment"));
        lblComment.setLayoutData(fd);

        fd = new FormData();
        fd.left = new FormAttachment(0, 5);
        fd.right = new FormAttachment(100, -1);
        fd.top = new FormAttachment(lblComment, 5);
        fd.bottom = new FormAttachment(100, -5);
        m_comment = m_toolkit.createText(m_container, "", SWT.MULTI);
        m_comment.setLayoutData(fd);
        m_comment.setEditable(false);

        // Copies every change of the comment text into m_maxDBView. It also fires for the setText
        // call in setMaxDBView, which is why that method assigns the view first.
        m_txtCommentModifyListener = new ModifyListener()
        {
            public void modifyText(ModifyEvent e)
            {
                m_maxDBView.setComment(m_comment.getText());
            }
        };

        m_comment.addModifyListener(m_txtCommentModifyListener);

        m_toolkit.paintBordersFor(m_container);

        // Uses m_columns, so it has to come after createTableViewer has built the table.
        new BorderPainter(m_columns, m_toolkit);
    }

    /**
     * Creates a single-selection table that fills its parent with a 5 pixel margin, then adds
     * eleven columns in order, each titled by the matching m_columnHeader entry. Widths run from
     * 40 to 200 pixels, and only column 8 is centred.
     */
    private void createColumnsTable(Composite parent)
    {
        int style = SWT.SINGLE | SWT.FULL_SELECTION | SWT.HIDE_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL;
        m_columns = m_toolkit.createTable(parent, style);
        FormData fd = new FormData();
        fd.left = new FormAttachment(0, 5);
        fd.right = new FormAttachment(100, -5);
        fd.top = new FormAttachment(0, 5);
        fd.bottom = new FormAttachment(100, -5);
        m_columns.setLayoutData(fd);
        m_columns.setLinesVisible(true);
        m_columns.setHeaderVisible(true);
        TableColumn column;
        column = new TableColumn(m_columns, SWT.LEFT, 0);
        column.setText(m_columnHeader[0]);
        column.setWidth(100);
        column = new TableColumn(m_columns, SWT.LEFT, 1);
        column.setText(m_columnHeader[1]);
        column.setWidth(100);
        column = new TableColumn(m_columns, SWT.LEFT, 2);
        column.setText(m_columnHeader[2]);
        column.setWidth(100);
        column = new TableColumn(m_columns, SWT.LEFT, 3);
        column.setText(m_columnHeader[3]);
        column.setWidth(100);
        column = new TableColumn(m_columns, SWT.LEFT, 4);
        column.setText(m_columnHeader[4]);
        column.setWidth(80);
        column = new TableColumn(m_columns, SWT.LEFT, 5);
        column.setText(m_columnHeader[5]);
        column.setWidth(40);
        column = new TableColumn(m_columns, SWT.LEFT, 6);
        column.setText(m_columnHeader[6]);
        column.setWidth(40);
        column = new TableColumn(m_columns, SWT.LEFT, 7);
        column.setText(m_columnHeader[7]);
        column.setWidth(100);
        column = new TableColumn(m_columns, SWT.CENTER, 8);
        column.setText(m_columnHeader[8]);
        column.setWidth(50);
        column = new TableColumn(m_columns, SWT.LEFT, 9);
        column.setText(m_columnHeader[9]);
        column.setWidth(100);
        column = new TableColumn(m_columns, SWT.LEFT | SWT.MULTI, 10);
        column.setText(m_columnHeader[10]);
        column.setWidth(200);
    }

    /**
     * Builds the composite that holds the table, the TableViewer over it, and the TableCursor with
     * its listeners. The container's bottom is attached at 50 percent, so the table takes the top
     * half of the page body.
     */
    private void createTableViewer()
    {
        m_tableContainer = m_toolkit.createComposite(m_container);
        FormLayout layout = new FormLayout();
        FormData fd = new FormData();
        fd.left = new FormAttachment(0, 0);
        fd.right = new FormAttachment(100, -1);
        fd.top = new FormAttachment(0, 5);
        fd.bottom = new FormAttachment(50, 0);
        m_tableContainer.setLayoutData(fd);
        m_tableContainer.setLayout(layout);

        createColumnsTable(m_tableContainer);
        m_columnsViewer = new TableViewer(m_columns);
        m_columnsViewer.setUseHashlookup(true);

        // Because the column properties are the header texts, the property for column i equals
        // m_columnHeader[i], the same strings that getColumnNames returns.
        m_columnsViewer.setColumnProperties(m_columnHeader);

        // One slot per column, all left null, so no column gets a cell editor, and no cell
        // modifier is set either.
        CellEditor[] m_editors = new CellEditor[m_columnHeader.length];

        for (int i = 0; i < m_editors.length; i++)
        {
            m_editors[i] = null;
        }
        m_columnsViewer.setCellEditors(m_editors);
        m_columnsViewer.setCellModifier(null);

        m_columnsViewer.setContentProvider(new ColumnContentProvider());
        m_columnsViewer.setLabelProvider(new ColumnLabelProvider());

        m_cursor = new TableCursor(m_columns, SWT.NONE);

        m_cursor.addSelectionListener(new SelectionAdapter()
        {
            // Copies the cursor's row into the table selection, so the table's selected row
            // follows the cursor.
            public void widgetSelected(SelectionEvent e)
            {
                // Select the row under the cursor
                m_columns.setSelection(new TableItem[] {m_cursor.getRow()});
                m_cursor.setBackground(getParent().getParent().getTableBKGColor());
            }

            // On default selection, asks the viewer to edit the element of the cursor's row at the
            // cursor's column.
            public void widgetDefaultSelected(SelectionEvent e)
            {
                int colIndex = m_cursor.getColumn();
                TableItem item = m_cursor.getRow();
                m_columnsViewer.editElement(item.getData(), colIndex);
            }
        });

        m_cursor.addMouseListener(new MouseListener()
        {
            public void mouseDoubleClick(MouseEvent e)
            {
            }

            public void mouseDown(MouseEvent e)
            {
                // Button 3 is the right mouse button and opens the table's popup menu set through
                // setMenu. Any other button starts an edit of the cell under the cursor, just as
                // widgetDefaultSelected does.
                if (e.button == 3)
                {
                    m_columns.getMenu().setVisible(true);
                }
                else
                {
                    int col = m_cursor.getColumn();
                    TableItem item = m_cursor.getRow();
                    m_columnsViewer.editElement(item.getData(), col);
                }
            }

            public void mouseUp(MouseEvent e)
            {
            }
        });
    }

    /**
     * Returns the header texts in column order as a fixed-size list backed by m_columnHeader.
     */
    public List getColumnNames()
    {
        return Arrays.asList(m_columnHeader);
    }

    /**
     * Binds the page to a view, using widgets that createFormContent must already have created.
     * Both checkboxes are disabled whatever readOnly is.
     */
    public void setMaxDBView(MaxDBView view, boolean readOnly)
    {
        m_readOnly = readOnly;
        m_maxDBView = view;
        m_replaceExistingView.setEnabled(false);
        m_checkOnInsertOrUpdate.setEnabled(false);
        // setText fires the modify listener, which passes the text to m_maxDBView.setComment, so
        // m_maxDBView must be assigned above. A null comment is shown, and passed back, as an
        // empty string.
        m_comment.setText(m_maxDBView.getComment() == null ? "" : m_maxDBView.getComment());
        m_comment.setEnabled(!m_readOnly);
        m_comment.setEditable(!m_readOnly);
        // attach input
        ((ColumnLabelProvider) m_columnsViewer.getLabelProvider()).setMaxDBView(view);
        m_columnsViewer.setInput(view);
    }

    public ViewDefFormEditor getParent()
    {
        return m_parent;
    }

    public final TableCursor getTableCursor()
    {
        return m_cursor;
    }

    public final TableViewer getTableViewer()
    {
        return m_columnsViewer;
    }

    /**
     * Does nothing until createColumnsTable has built the table, so a menu passed in earlier is
     * not kept.
     */
    public void setMenu(Menu menu)
    {
        if (m_columns != null)
        {
            m_columns.setMenu(menu);
        }
    }

    /**
     * Empties the rows and detaches the viewer's input; the comment box, the checkboxes and
     * m_maxDBView keep their current state.
     */
    public void clear()
    {
        m_columns.removeAll();
        m_columnsViewer.setInput(null);
    }

}
