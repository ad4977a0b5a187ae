/*
 * Builds the editor panel for one database index: a name field, a table of columns with index
 * membership and sort order, unique/disabled/bad check boxes, a usage count and a comment box. The
 * constructor only stores settings; createContainerArea must run before showIndex, because
 * showIndex uses the widgets and listeners it creates. showIndex binds a MaxDBIndex and fills the
 * widgets with their listeners detached, so loading them writes nothing back. It then hands the
 * columns to the viewer. After that, edits flow from the widget listeners and the cell modifier
 * straight into the bound index. The mode fixed at construction decides whether the table has a
 * membership column.
 */
package com.sap.sdb.tools.ui.sqlstudio.editor.indexeditor;

import com.sap.sdb.tools.ui.forms.BorderPainter;
import com.sap.sdb.tools.ui.sqlstudio.Resources;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.IndexColumn;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBCatalogObject;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBColumn;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBIndex;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableCursor;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class IndexContainer extends Composite {
		
	/**
	 * Logical column ids shared with the label provider and the cell modifier. In new mode they
	 * equal table positions. Otherwise COL_INDEX is absent, and table position plus one gives the
	 * id.
	 */
	public static final int COL_INDEX = 0;
	public static final int COL_SORT = 1;
	public static final int COL_NAME = 2;
	public static final int COL_DATA_TYPE = 3;

	/**
	 * The headers double as the viewer's column properties, so a property is turned back into a
	 * column id by its position in this array.
	 */
	private String[] m_columnHeader = {
			Resources.getString("IndexContainer.Col1"),
			Resources.getString("IndexContainer.Col2"),
			Resources.getString("IndexContainer.Col3"),
			Resources.getString("IndexContainer.Col4")
	};
	
    private Table m_columns;
    private TableViewer m_columnsViewer;
    private TableCursor m_cursor;
    private MaxDBIndex m_maxdbIndex;
    private Text m_indexName;
    private Text m_comment;
    private Button m_unique;
    private Button m_disabled;
    private Button m_bad;
    private Label m_usageCount;
    private FormToolkit m_toolkit;
    /**
     * When set, typed index names are forced to upper case by a verify listener.
     */
    private boolean m_identifierUpperCase;
    
    /**
     * Kept in fields so showIndex can detach and re-attach them around its own updates of the
     * widgets.
     */
    private ModifyListener m_commentModifyListener;
    private SelectionListener m_disabledSelectionListener;
    private ModifyListener m_indexNameModifyListener;
    private SelectionListener m_uniqueSelectionListener;
    
    /**
     * Set once in the constructor and compared with MaxDBCatalogObject.MODE_NEW to choose the
     * table layout, the editors and the cursor listeners. showIndex reads editability from the
     * bound index's own mode instead.
     */
    private int m_mode;

	public IndexContainer(final Composite parent, FormToolkit toolkit, boolean identifierUpperCase,int mode) {
		super(parent, SWT.NONE);
		m_toolkit = toolkit;
		m_identifierUpperCase = identifierUpperCase;
		m_mode=mode;
	}

	/**
	 * Creates every child widget in order, through the toolkit when one was given and as plain SWT
	 * widgets otherwise. The listeners write into m_maxdbIndex, so showIndex must bind an index
	 * before the user types.
	 */
	public void createContainerArea() {
		
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		
		Label lblIndexName = null;
		
		if (m_toolkit != null)
			lblIndexName = m_toolkit.createLabel(this, Resources.getString("IndexContainer.Indexname"));
		else
			{
			lblIndexName = new Label(this, SWT.NONE);
			lblIndexName.setText(Resources.getString("IndexContainer.Indexname"));
			}
		
		GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
		layoutData.widthHint = 100;
		lblIndexName.setLayoutData(layoutData);
		
		if (m_toolkit != null)
			m_indexName = m_toolkit.createText(this, "");
		else
			m_indexName = new Text(this, SWT.BORDER);
		
		m_indexName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));		
		// Stays read-only until showIndex enables it for a new index.
		m_indexName.setEditable(false);
		
		m_indexNameModifyListener = new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				m_maxdbIndex.setName(m_indexName.getText());
			}
		};
		
		m_indexName.addModifyListener(m_indexNameModifyListener);
		
		// The verify listener runs before the text changes, so replacing e.text upper-cases both
		// typed and pasted input.
		if (m_identifierUpperCase)
			m_indexName.addVerifyListener(new VerifyListener() {
				public void verifyText(VerifyEvent e) {
					e.text = e.text.toUpperCase();
				}
			});
						
		// An empty label serves as a spacer row in the one-column grid.
		new Label(this, SWT.NONE);

		// This call also installs the one-column grid layout on this composite.
		createTableViewer(this);
				
		layout = new GridLayout();
		// Four columns keep the unique, disabled and bad boxes and the usage label on a single
		// row.
		layout.numColumns = 4;
		
		Group group = new Group(this, SWT.NONE);
		group.setLayout(layout);
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		if (m_toolkit != null)
			m_toolkit.adapt(group, false, false);
		
		if (m_toolkit != null)
			m_unique = m_toolkit.createButton(group, Resources.getString("IndexContainer.Unique"), SWT.CHECK);
		else
			{
			m_unique = new Button(group, SWT.CHECK);
			m_unique.setText(Resources.getString("IndexContainer.Unique"));
			}
		
		m_unique.setEnabled(false);	    
		
		m_uniqueSelectionListener = new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {					
				// The box shows uniqueness while the index stores the opposite flag, so the
				// selection is negated.
				m_maxdbIndex.setNonUnique(!m_unique.getSelection());
			}

			public void widgetDefaultSelected(SelectionEvent e) { }			
		};
		
		m_unique.addSelectionListener(m_uniqueSelectionListener);		
					
		if (m_toolkit != null)
			{
			m_disabled = m_toolkit.createButton(group, Resources.getString("IndexContainer.Disabled"), SWT.CHECK);
			// The bad box has no listener and is never enabled, so it only displays the index's
			// state.
			m_bad = m_toolkit.createButton(group, Resources.getString("IndexContainer.Bad"), SWT.CHECK);
			m_usageCount = m_toolkit.createLabel(group,"",SWT.NONE);
			m_usageCount.setEnabled(false);
			}
		else
			{
			m_disabled = new Button(group, SWT.CHECK);
			m_bad = new Button(group, SWT.CHECK);
			m_disabled.setText(Resources.getString("IndexContainer.Disabled"));			
			m_bad.setText(Resources.getString("IndexContainer.Bad"));
			m_usageCount = new Label(group,SWT.NONE);
			}
		
		m_disabled.setEnabled(false);			
		m_bad.setEnabled(false);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		// Pushes the usage count to the end of the row.
		data.horizontalAlignment=SWT.END;
		m_usageCount.setLayoutData(data);
		m_usageCount.setEnabled(false);			
	
		m_disabledSelectionListener = new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {					
				m_maxdbIndex.setDisabled(m_disabled.getSelection());
			}

			public void widgetDefaultSelected(SelectionEvent e) { }			
		};
		
		m_disabled.addSelectionListener(m_disabledSelectionListener);
				
	    layout = new GridLayout();
	    layout.numColumns = 1;
	    
	    Group comment = new Group(this, SWT.NONE);
	    comment.setLayout(layout);
	    comment.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	    
	    if (m_toolkit != null)
    		m_toolkit.adapt(comment, false, false);

	    if (m_toolkit != null)
	    	m_comment = m_toolkit.createText(comment, "", SWT.MULTI);
		else
	    	m_comment = new Text(comment, SWT.BORDER | SWT.MULTI);
	    
	    m_comment.setEditable(false);
	
	    m_commentModifyListener = new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				m_maxdbIndex.setComment(m_comment.getText());
			}
		};
			
		m_comment.addModifyListener(m_commentModifyListener);
	    
		layoutData = new GridData(GridData.FILL_BOTH);
		layoutData.heightHint = 100;	    
	    m_comment.setLayoutData(layoutData);
	    
	    if (m_toolkit != null)
			{
			// Borders are painted only when a toolkit is used.
			new BorderPainter(m_columns, m_toolkit);
			m_toolkit.paintBordersFor(this);
			}		
	}

	/**
	 * Builds the SWT table whose column count depends on the construction mode.
	 */
	private void createColumnsTable(Composite parent) {
    	int style = SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.HIDE_SELECTION;
    	
    	if (m_toolkit != null)
			m_columns = m_toolkit.createTable(parent, style);
    	else
    		m_columns = new Table(parent, style);
    	
    	m_columns.setLinesVisible(true);
    	m_columns.setHeaderVisible(true);
		
    	GridData gridData = new GridData(GridData.FILL_BOTH);
    	// Sizes the table to about ten rows.
    	gridData.heightHint = m_columns.getItemHeight() * 10;
    	m_columns.setLayoutData(gridData);
    	
		//--- Columns ---
		if(m_mode == MaxDBCatalogObject.MODE_NEW)
		{
	    	// New mode: four columns whose positions equal the COL_ constants.
	    	TableColumn column = new TableColumn(m_columns, SWT.LEFT, COL_INDEX);
			column.setText(m_columnHeader[COL_INDEX]);
			column.setWidth(100);
			
	    	column = new TableColumn(m_columns, SWT.LEFT, COL_SORT);
	    	column.setText(m_columnHeader[COL_SORT]);
	    	column.setWidth(100);
	    		    	
	    	column = new TableColumn(m_columns, SWT.LEFT, COL_NAME);
	    	column.setText(m_columnHeader[COL_NAME]);
	    	column.setWidth(200);
    
	    	column = new TableColumn(m_columns, SWT.LEFT, COL_DATA_TYPE);
	    	column.setText(m_columnHeader[COL_DATA_TYPE]);
	    	column.setWidth(200);
		}
		else
		{
	    	
	    	// Other modes leave out the membership column: position 0 gets the sort header, 1 the
	    	// name and 2 the data type, which matches the label provider's plus-one shift.
	    	TableColumn column = new TableColumn(m_columns, SWT.LEFT, COL_INDEX);
	    	column.setText(m_columnHeader[COL_SORT]);
	    	column.setWidth(100);
	    		    	
	    	column = new TableColumn(m_columns, SWT.LEFT, COL_SORT);
	    	column.setText(m_columnHeader[COL_NAME]);
	    	column.setWidth(200);
    
	    	column = new TableColumn(m_columns, SWT.LEFT, COL_NAME);
	    	column.setText(m_columnHeader[COL_DATA_TYPE]);
	    	column.setWidth(200);			
		}
	}
	
	/**
	 * Wires the viewer to its editors, cell modifier, content provider and label provider, and in
	 * new mode adds the cursor listeners that start editing.
	 */
	private void createTableViewer(Composite body) {
		
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;		
		body.setLayout(layout);
		
		// table
		createColumnsTable(body);
		
		m_columnsViewer = new TableViewer(m_columns);
		// Hash lookup lets the viewer find the item for a column object quickly when the cell
		// modifier calls update.
		m_columnsViewer.setUseHashlookup(true);
		m_columnsViewer.setColumnProperties(m_columnHeader);
			  	   
		CellEditor[] editors = null;
  		
		if(m_mode == MaxDBCatalogObject.MODE_NEW)
		{
	   		editors = new CellEditor[4];
	   		// This editor exists only so editElement has something to activate. The membership
	   		// toggle itself happens in the cell modifier's getValue, and the cursor listeners
	   		// deactivate the editor right away.
	   		editors[IndexContainer.COL_INDEX] = new TextCellEditor(m_columns, SWT.READ_ONLY);	//not editable
			// The combo's items are possibleSort, so sort values pass between the editor and the
			// modifier as indexes into that array.
			editors[IndexContainer.COL_SORT] = new ComboBoxCellEditor(m_columns, IndexColumn.possibleSort, SWT.READ_ONLY);
			editors[IndexContainer.COL_NAME] = null;
			editors[IndexContainer.COL_DATA_TYPE] = null;
		}
		else
		{
	   		// Three editors indexed by table position, so each id is shifted down by one and no
	   		// membership editor exists.
	   		editors = new CellEditor[3];
			editors[IndexContainer.COL_SORT - 1] = new ComboBoxCellEditor(m_columns, IndexColumn.possibleSort, SWT.READ_ONLY);
			editors[IndexContainer.COL_NAME -1] = null;
			editors[IndexContainer.COL_DATA_TYPE -1] = null;
		}
		
		m_columnsViewer.setCellEditors(editors);
		// The modifier starts out editable; showIndex later makes it read-only unless the index is
		// new.
		m_columnsViewer.setCellModifier(new IndexColumnCellModifier(this, false));

		m_columnsViewer.setContentProvider(new IndexColumnContentProvider());
		m_columnsViewer.setLabelProvider(new IndexColumnLabelProvider(this));

	    // The TableCursor handles cell navigation. Editing listeners are attached to it only in
	    // new mode, so in other modes cells are never edited from here.
	    m_cursor = new TableCursor(m_columns, SWT.NONE);

		if(m_mode == MaxDBCatalogObject.MODE_NEW)
		{
		    m_cursor.addSelectionListener(new SelectionAdapter() {
		       // Keeps the table's row selection in step with the cursor.
		       public void widgetSelected(SelectionEvent e) {
		          //select current row
		          m_columns.setSelection(new TableItem[] {m_cursor.getRow()});		      	   
		       }

			   // Enter on a cell starts editing. On the membership column this only toggles
			   // membership, so the editor is closed at once.
			   public void widgetDefaultSelected(SelectionEvent e)
			   {
		          int colIndex = m_cursor.getColumn();
		          TableItem item = m_cursor.getRow(); 

		          m_columnsViewer.editElement(item.getData(), colIndex);
		          if (colIndex == IndexContainer.COL_INDEX)
		        	  {
		        	  m_columnsViewer.getCellEditors()[colIndex].deactivate();
		        	  }
			   }
		    });
		
	
	    m_cursor.addMouseListener(new MouseListener() {
			public void mouseDoubleClick(MouseEvent e) { }

			public void mouseDown(MouseEvent e) {
				
			// A right click (button 3) shows the table's context menu instead of editing.
			if (e.button == 3)
				{
				m_columns.getMenu().setVisible(true);
				}
			else
				{				
		          int col = m_cursor.getColumn();
		          TableItem item = m_cursor.getRow(); 

		          // Any other click edits at once, so a single click toggles membership or opens
		          // the sort combo.
		          m_columnsViewer.editElement(item.getData(), col);
			      int colIndex = m_cursor.getColumn();
		          if (colIndex == IndexContainer.COL_INDEX)
		        	  {
		        	  m_columnsViewer.getCellEditors()[colIndex].deactivate();
		        	  }				
				}
			}

			public void mouseUp(MouseEvent e) {
			}
	    });
		}
	}
	
	/**
	 * Fixed-size list view of the headers; indexOf on it turns a property into a column id.
	 */
	public List getColumnNames()
	{
		return Arrays.asList(m_columnHeader);
	}

	public MaxDBIndex getIndex() {
		return m_maxdbIndex;
	}
	
    public TableViewer getTableViewer() {
    	return m_columnsViewer;
    }
    
    /**
     * Binds an index to the panel, loads its values into the widgets, sets which ones can be
     * edited and gives the viewer its rows.
     */
    public void showIndex(MaxDBIndex index, Vector<MaxDBColumn> tableColumns) {
	
		// The index's own mode drives editability: the comment and disabled flag can be edited in
		// any mode but show or new, while the name, unique flag and columns can be edited only in
		// new mode.
		boolean enabled = index.getMode() != MaxDBCatalogObject.MODE_SHOW;
		boolean enabledAll = index.getMode() == MaxDBCatalogObject.MODE_NEW;		
		m_maxdbIndex = index;
		// Outside new mode only the index's own columns are listed, ordered by position. Each
		// table column found in the index goes to slot getIndexPos()-1, so a column at position 2
		// lands in slot 1.
		if (m_mode != MaxDBCatalogObject.MODE_NEW)
		{
			MaxDBColumn newCols [] = new MaxDBColumn[index.getIndexColumns().size()];
			for (int i = 0; i < tableColumns.size(); i++)
			{
				MaxDBColumn col = tableColumns.get(i);
				IndexColumn indexCol = index.getIndexColumnByName(col.getName());
				if (indexCol != null)
					newCols[indexCol.getIndexPos() - 1] = col;
			}
			tableColumns = new Vector<MaxDBColumn>();
		    for (int i = 0; i < newCols.length; i++)
		    {
		    	tableColumns.add(newCols[i]);
		    }
		}
		// Detaching the listener keeps the loaded name from being written back through setName.
		m_indexName.removeModifyListener(m_indexNameModifyListener);
		m_indexName.setText(m_maxdbIndex.getName());
		m_indexName.setEditable(enabledAll);	
		m_indexName.addModifyListener(m_indexNameModifyListener);

		m_comment.removeModifyListener(m_commentModifyListener);
		m_comment.setText(m_maxdbIndex.getComment() != null ? m_maxdbIndex.getComment() : "");	
		m_comment.setEditable(enabled || enabledAll);
		m_comment.addModifyListener(m_commentModifyListener);
		
		m_unique.removeSelectionListener(m_uniqueSelectionListener);
		// Unique is shown as the inverse of the stored non-unique flag.
		m_unique.setSelection(!m_maxdbIndex.getNonUnique());
		m_unique.setEnabled(enabledAll);
		m_unique.addSelectionListener(m_uniqueSelectionListener);
						
		m_disabled.removeSelectionListener(m_disabledSelectionListener);
		m_disabled.setSelection(m_maxdbIndex.getDisabled());
		m_disabled.setEnabled(enabled || enabledAll);
		m_disabled.addSelectionListener(m_disabledSelectionListener);
		m_bad.setSelection(m_maxdbIndex.getBad());
		// The usage count is shown for an existing index and left blank for a new one.
		if(!enabledAll)
		{
			m_usageCount.setText(Resources.getString("Index_Usage_Count") + ": " +Integer.toString(m_maxdbIndex.getUsageCount()));
		}
		else
			m_usageCount.setText("");
		// The content provider copies this vector into an array when the input is set.
		m_columnsViewer.setInput(tableColumns);
		
		IndexColumnCellModifier cellModifier = (IndexColumnCellModifier)m_columnsViewer.getCellModifier();
		if (cellModifier != null)
		{
			// Column edits are allowed only when the index is new.
			cellModifier.setReadOnly(!enabledAll);
		}
    }

	/**
	 * Clears the bound index and resets the widgets. The listeners stay attached here, so
	 * resetting the name and comment can pass the empty text on to the index after its clear call.
	 */
	public void clear() {
		m_maxdbIndex.clear();
		m_indexName.setText("");
		m_comment.setText("");
		m_columns.removeAll();
	    m_unique.setSelection(false);
	    m_disabled.setSelection(false);
	    m_bad.setSelection(false);
	}
	/**
	 * Returns the construction mode, not the bound index's mode; the cell modifier and the label
	 * provider use it to map table positions to column ids.
	 */
	protected int getMode()
	{
		return m_mode;
	}
}
