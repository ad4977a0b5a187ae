package com.sap.sdb.tools.ui.sqlstudio.editor.resulteditor;

import com.sap.dbtech.jdbc.exceptions.ObjectIsClosedException;
import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.ui.forms.BorderPainter;
import com.sap.sdb.tools.ui.sqlstudio.Resources;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioJob;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioLog;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioUIPlugin;
import com.sap.sdb.tools.ui.sqlstudio.dialogs.ConstraintDialog;
import com.sap.sdb.tools.ui.sqlstudio.editor.CatalogObjectEditor;
import com.sap.sdb.tools.ui.sqlstudio.editor.SQLExecuteFormEditor;
import com.sap.sdb.tools.ui.sqlstudio.editor.ToolsTextCellEditor;
import com.sap.sdb.tools.ui.sqlstudio.editor.ToolsTextComboBoxCellEditor;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableCursor;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class ResultContainer extends Composite implements IJobChangeListener {

   private static final int SMALL_FETCH_SIZE = 32766;

   private static final String QUERYRESULT_TABLE = "queryresult.table";

   private Table m_table = null;
   private TableViewer m_tableViewer = null;
   private ResultSet m_resultSet = null;
   private java.sql.CallableStatement m_dbProcStmt = null;
   private UM_SessionSQL m_session = null;
   private String[] m_columnHeader = null;
   private int m_resultSetConcurrency;
   private Color m_alterColor = null;
   private ResultSetMetaData m_resultMetaData = null;
   private java.sql.DatabaseMetaData m_databaseMetaData = null;
   private String m_sql = "";
   private String m_filterSQL = "";
   private String[] m_filterItemData;
   private ResultExecuteJob m_executeJob = null;
   static final String NEW_ROW_IDENTIFIER = "*";
	private class MyTableCursor extends TableCursor {
		public MyTableCursor() {
			super(m_table, SWT.NONE);
		}

		public boolean setFocus() {
			return false;
		}
	};	
	
	private class RefreshImportRunnable implements Runnable {
      String m_fileName;
      int m_col;
      int m_colType;
      int m_row;

		public RefreshImportRunnable(String fileName, int row, int col,
			int colType) {
			m_fileName = fileName;
			m_col = col;
         m_colType = colType;
         m_row = row;
		}

      public void run() {
         String value = "";
         if (m_fileName != null && m_fileName.length() > 0) {
            File file = new File(m_fileName);
            InputStream stream = null;
            FileReader reader = null;
            try {
	            if (m_colType == Types.LONGVARBINARY) {
   		         byte colData[] = 
      		         new byte[SQLStudioUIPlugin.getPreferences().getLimitForLongColumns()];
               	
               	stream = new FileInputStream(file);
               	int read = stream.read(colData);
               	if (SQLStudioUIPlugin.getPreferences().getReplaceNonCharsInLongColumns())
               		value = new String(trimByteArray(colData, read));
               	else
      	         	value = new String(colData, 0, Math.max(read, 0));
   	         } else {
      	         char colData[] = new char[SQLStudioUIPlugin.getPreferences().getLimitForLongColumns()];
         	      reader = new FileReader(file);
            	   if (reader != null) {
               		int read = reader.read(colData);
	               	if (read > 0)
   	            		value = new String(colData, 0, read);
      	         }
         	   }
            } catch (Exception ex) {
   	         logConsoleError(Resources.getString("ErrorText_Refresh_Editor"));
				SQLStudioLog.getLogger().error(Resources.getString("ErrorText_Refresh_Editor"), ex);
            } finally {
               try {
               	if (reader != null) {
               		reader.close();
               		reader = null;
					}
               	if (stream  != null) {
               		stream.close();
      	         	stream = null;
					}
				} catch (Exception ex) {
   	         	logConsoleError(Resources.getString("ErrorText_Refresh_Editor"));
					SQLStudioLog.getLogger().error(Resources.getString("ErrorText_Refresh_Editor"), ex);
				}
            }
         }
			TableItem item = m_table.getItem(m_row);
			String[] data = (String[])item.getData();
			data[m_col] = value;
			item.setData(data);			
			item.setText(m_col, value);
			forceRefreshOfCell();      
      }
   }


   private class RefreshExecuteRunnable implements Runnable {
      String m_updateValue;
      int m_jobType;
      int m_col;
      int m_row;

		private RefreshExecuteRunnable(int jobType, String updateValue, int row,
			int col) {
			m_updateValue = updateValue;
			m_col = col;
			m_row = row;
			m_jobType = jobType;
		}

		public void run() {
			if (m_table.isDisposed())
				return;
			// job types: 0 = insert, 1 = update, 2 = delete
			if (m_jobType == ResultExecuteJob.JOB_TYPE_INSERT) {
				refresh();
			} else if (m_jobType == ResultExecuteJob.JOB_TYPE_UPDATE) {
					TableItem item = m_table.getItem(m_row);
					String[] data = (String[])item.getData();
					data[m_col] = m_updateValue;
					item.setData(data);
					
					item.setText(m_col, m_updateValue);
					forceRefreshOfCell();
			} else if (m_jobType == ResultExecuteJob.JOB_TYPE_DELETE) {
				m_table.remove(m_row);
				if (m_table.getItemCount() > 0)
					m_table.select(0);				
			} else if (m_jobType == SHOW_ROW) {
				internalShowResult(m_row);				
				if (m_table.getItemCount() > 0)
					m_table.select(0);				
			} else if (m_jobType == SET_LAST_ROW) {
				if (m_table.getItemCount() < m_row)
					m_table.setItemCount(m_row);
			}
			m_table.setFocus();
      }
   }

	private static final Color FILTER_COLOR = new Color(null, 153, 204, 204);

   private static final int RESULT_BORDER = 1000;
   private static final int FETCH_CHECK_ROW_COUNT = 2;
   private static final int SHOW_ROW = 1001;
   private static final int SET_LAST_ROW = 1002;

   	private boolean m_disposed;
	private boolean m_filter;
	
	static final String[] FILTER_ITEMS_DIALOG = 
		{"= <> ...", "LIKE ...", "BETWEEN ...", "IN ..."};
	static final String[] FILTER_ITEMS = 
		{"= <> ...", "LIKE ...", "BETWEEN ...", "IN ...", "IS NULL", "IS NOT NULL", "IS TRUE", "IS FALSE"};
	public static final int FILTER_EQUALS_ETC = 0;
	public static final int FILTER_LIKE = 1;
	public static final int FILTER_BETWEEN = 2;
	public static final int FILTER_IN = 3;

	
	private static final int MAX_COL_WIDTH = 500;
	private static final int MIN_COL_WIDTH = 50;

	private CellEditor[] m_cellEditors;
	private CellEditor[] m_cellComboEditors;

	private Clipboard m_clipboard; 
	

	private Listener m_virtualListener;
	private MouseListener m_tableCursorMouseListener;
	private SelectionAdapter m_tableSelectionAdapter;
	private MyTableCursor m_tableCursor;
	private Listener m_tableCursorListener;
	private int[] m_tableCursorEvents = new int[] {SWT.KeyDown, SWT.Traverse};
	private CatalogObjectEditor m_parentEditor;
	private boolean m_lastRowDetermined = false;
	private int[] m_oldColWidth;
	private int[] m_colType;
	private int[] m_columnOrder;
	private SelectionAdapter m_constaintSelectionAdapter;
	private IPropertyChangeListener m_fontListener;
	private Statement m_ownStatement = null;

	public ResultContainer(CatalogObjectEditor parentEditor, Composite container) {
		super(container,SWT.NONE);
		m_parentEditor = parentEditor;
		Job.getJobManager().addJobChangeListener(this);
	   m_alterColor = new Color(null, SQLStudioUIPlugin.getPreferences().getNewItemColor());
		
	}

	public void createContainerArea() {

		setLayout(new FormLayout());		
		
      FormData formData = new FormData();
      formData.top = new FormAttachment(0, 1);
      formData.left = new FormAttachment(0, 1);
      formData.right = new FormAttachment(100, -1);
      formData.bottom = new FormAttachment(100, -1);
      
      
		int style = SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI | SWT.FULL_SELECTION | SWT.VIRTUAL;
		m_table = m_parentEditor.getToolkit().createTable(this, style);
		m_table.setLinesVisible(true);
		m_table.setHeaderVisible(true);
		m_table.setLayoutData(formData);
		m_table.setData("name", QUERYRESULT_TABLE);
		
		new BorderPainter(m_table, m_parentEditor.getToolkit());

		m_constaintSelectionAdapter = new SelectionAdapter() {
			public void widgetDefaultSelected(SelectionEvent e) {
   		}

			public void widgetSelected(SelectionEvent e) {
				getConstraintValue();
			}
		};

		m_clipboard = new Clipboard(getDisplay()); 
		m_table.setFont(JFaceResources.getFont("com.sap.sdb.tools.ui.sqlstudio.resulteditor.font"));
		m_fontListener = new IPropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				if (event.getProperty().equals("com.sap.sdb.tools.ui.sqlstudio.resulteditor.font")) {
					m_table.setFont(JFaceResources.getFont("com.sap.sdb.tools.ui.sqlstudio.resulteditor.font"));
					if (m_tableCursor != null)
						m_tableCursor.setFont(JFaceResources.getFont("com.sap.sdb.tools.ui.sqlstudio.resulteditor.font"));
				}
			}
		};
		JFaceResources.getFontRegistry().addListener(m_fontListener);
	}
	
	public void selectAndShowResult(String sql, final UM_SessionSQL session, boolean resultReadOnly, boolean restoreColumns) {
		m_sql = sql;
		m_session = session;	   
		m_resultSetConcurrency = ResultSet.CONCUR_READ_ONLY;

		m_parentEditor.disableResultReadOnly(false, true);
		if (!resultReadOnly) {
			boolean callStatement = SQLExecuteFormEditor.checkForCall(sql);
			if (callStatement) {
				logConsoleError(Resources.getString("Warning_Updateable_ResultSet_DbProc"));
				m_parentEditor.disableResultReadOnly(true, true);		
			} else
				m_resultSetConcurrency = ResultSet.CONCUR_UPDATABLE;
		}
		internSelectAndShowResult(sql + m_filterSQL, m_session.getConnection(), restoreColumns);
	}
		
	private synchronized void internSelectAndShowResult(String sql, Connection con, boolean restoreColumns) {


		if (restoreColumns)
			rememberColumns();
		else {
			if (m_cellEditors != null) {
	   		for (int i = 0; i < m_cellEditors.length; i++) {
					if (m_cellComboEditors[i] != null)
						((ToolsTextComboBoxCellEditor)m_cellComboEditors[i]).removeSelectionListener(m_constaintSelectionAdapter);
    				m_cellEditors[i] = null;
    				m_cellComboEditors[i] = null;
	    		}
	    		m_cellEditors = null;
			}
    		m_cellComboEditors = null;
		}
    	
    	if (m_executeJob != null) {
 			String errText = m_executeJob.getName() + Resources.getString("Is_Running");
 			logConsoleError(errText);
			SQLStudioLog.getLogger().error(errText);
			return;
    	}
    	m_lastRowDetermined = false;
       
		try {
			Statement stmt = null;
			if (m_resultSet != null && m_resultSet.getStatement() != null && m_resultSet.getStatement() instanceof PreparedStatement) 
				stmt = (PreparedStatement)m_resultSet.getStatement();
			else {
				if (SQLExecuteFormEditor.checkForCall(sql)) {
					stmt = m_session.getConnection().prepareCall(sql, 
						ResultSet.TYPE_SCROLL_INSENSITIVE, m_resultSetConcurrency);
				} else {
					closeResult();
					stmt = con.createStatement(
						ResultSet.TYPE_SCROLL_INSENSITIVE, m_resultSetConcurrency);
					m_ownStatement = stmt;
				}
			}
			// job type 3 = select
			m_executeJob = new ResultExecuteJob(this, ResultExecuteJob.JOB_TYPE_EXECUTE, null, stmt, sql, null, -1, -1, -1);
			m_executeJob.schedule();		
		} catch (SQLException ex) {
			logConsoleError(Resources.getString("ErrorText_Result_Operation"));
			SQLStudioLog.getLogger().error(Resources.getString("ErrorText_Result_Operation"), ex);
		}
    }

	protected void showResult(String sql, ResultSet result, UM_SessionSQL session, boolean resultReadOnly) {
		m_sql = sql;
		m_lastRowDetermined = false;
		try {
			closeResult();
			m_session = session;
			m_parentEditor.disableResultReadOnly(false, true);
			if (!(result.getStatement() instanceof CallableStatement)) {
				m_resultSetConcurrency = (resultReadOnly ? 
					ResultSet.CONCUR_READ_ONLY : ResultSet.CONCUR_UPDATABLE);
			} else {
				if (!resultReadOnly) {
					logConsoleError(Resources.getString("Warning_Updateable_ResultSet_DbProc"));
				}
				m_parentEditor.disableResultReadOnly(true, true);
				m_resultSetConcurrency = ResultSet.CONCUR_READ_ONLY;			
			}
			m_resultSet = result; 
			try {
				m_resultMetaData = m_resultSet.getMetaData();
			} catch (ObjectIsClosedException ex) {
				return;
			}
			m_databaseMetaData = m_session.getConnection().getMetaData();
			if (SQLStudioUIPlugin.getPreferences().getDetermineLastRow()) {
				determineLastRow();
			} else {
				posToRow(RESULT_BORDER, true);
			}
		 } catch (SQLException ex) {
			logConsoleError(Resources.getString("ErrorText_SQL_Operation"));
			SQLStudioLog.getLogger().error(Resources.getString("ErrorText_SQL_Operation"), ex);
		 }
	 }

	protected void showDBProc(String sql, CallableStatement dbProcStmt, UM_SessionSQL session, boolean resultReadOnly) {
		m_sql = sql;
		m_lastRowDetermined = false;
		
		try {
			closeResult();
			m_session = session;
			m_parentEditor.disableResultReadOnly(false, true);
			if (!(dbProcStmt instanceof java.sql.CallableStatement)) {
				m_resultSetConcurrency = (resultReadOnly ? 
					ResultSet.CONCUR_READ_ONLY : ResultSet.CONCUR_UPDATABLE);
			} else {
				if (!resultReadOnly)
					logConsoleError(Resources.getString("Warning_Updateable_ResultSet_DbProc"));
				m_parentEditor.disableResultReadOnly(true, true);		
				m_resultSetConcurrency = ResultSet.CONCUR_READ_ONLY;			
			}
			m_dbProcStmt = dbProcStmt; 
			internalShowResult(1);
		} catch (SQLException ex) {
			logConsoleError(Resources.getString("ErrorText_SQL_Operation"));
			SQLStudioLog.getLogger().error(Resources.getString("ErrorText_SQL_Operation"), ex);
		}

	}

	private void determineLastRow() {
		// job type 4 = determine last row
		m_executeJob = new ResultExecuteJob(this, ResultExecuteJob.JOB_TYPE_DETERMINE_LAST_ROW, m_resultSet, null, "Determine last row", m_sql, -1, -1, -1);
		m_executeJob.schedule();		
	}

	private void posToRow(int row, boolean firstBorder) {
		// job type 5 = first border, 6 = further border
   	int type = (firstBorder ? ResultExecuteJob.JOB_TYPE_POS_FIRST_BORDER : ResultExecuteJob.JOB_TYPE_POS_NEXT_BORDER);
		m_executeJob = new ResultExecuteJob(this, type, m_resultSet, null, "Navigate in Result", m_sql, -1, row, -1);
		m_executeJob.schedule();
	}
	
	
	private boolean useBigFetchSize(UM_SessionSQL session) throws SQLException {
		boolean ret = false;
		DatabaseMetaData meta = session.getConnection().getMetaData();
		int major = meta.getDatabaseMajorVersion();
		int minor = meta.getDatabaseMinorVersion();
		if (major > 7 || (major == 7 && minor > 5))
			ret = true;
		return ret;
	}
	
	private void internalShowResult(int rowCount) {

		try {
			if (m_resultSet != null) {
				if (useBigFetchSize(m_session)) {
					m_resultSet.setFetchSize(Integer.MAX_VALUE);
				} else {
					m_resultSet.setFetchSize(SMALL_FETCH_SIZE);
				}
			}
			m_table.setRedraw(false);
			
			if (m_filter) {
				m_filterItemData = (String[])m_table.getItem(0).getData();
			}
			clearTable();
			int colCount = 0;
			if (m_resultMetaData != null) {
				colCount = m_resultMetaData.getColumnCount();					
			} else if (m_dbProcStmt != null) { 
				ParameterMetaData pmd = m_dbProcStmt.getParameterMetaData();
				for (int i = 1; i <= pmd.getParameterCount(); i++) {
					if 	(pmd.getParameterMode(i) == ParameterMetaData.parameterModeOut ||
						pmd.getParameterMode(i) == ParameterMetaData.parameterModeInOut) {
						colCount++;
					}
				}
			} else {
				logConsoleError(Resources.getString("Error_No_ResultSet"));
				SQLStudioLog.getLogger().error(Resources.getString("Error_No_ResultSet"));
				m_table.setRedraw(true);
				return;
			}

			String colName = null;
			TableColumn tc;
			m_columnHeader = new String[colCount + 1];
			
			if (m_cellEditors == null)
				m_cellEditors = new CellEditor[colCount + 1];
			if (m_cellComboEditors == null)
				m_cellComboEditors = new CellEditor[colCount + 1];
			
			// one viewer for the table: a viewer made per result would keep its listeners on the table
			if (m_tableViewer == null) {
				m_tableViewer = new TableViewer(m_table);
				SQLStudioUIPlugin.editOnRequestOnly(m_tableViewer);
			}
			m_tableViewer.setColumnProperties(m_columnHeader);

			m_colType = new int[colCount + 1];
			for (int i = 1; i <= colCount + 1; i++) {				
				tc = new TableColumn(m_table, SWT.LEFT);
				if (i == 1) {
					tc.setText("");
					tc.setWidth(50);
					m_cellEditors[i - 1] = null;
					m_cellComboEditors[i - 1] = null;
					m_columnHeader[i - 1] = colName;
					continue;
				}
				
				if (m_resultMetaData != null) {
					colName = m_resultMetaData.getColumnLabel(i - 1);
					m_colType[i - 1] = m_resultMetaData.getColumnType(i - 1);
				} else {
					colName = "Out(" + (i - 1) + ")";
				}
				tc.setText(colName);

				if (m_cellEditors[i - 1] == null)
					m_cellEditors[i - 1] = new ToolsTextCellEditor(m_table);
				if (m_cellComboEditors[i - 1] == null) {
					m_cellComboEditors[i - 1] = new ToolsTextComboBoxCellEditor(m_table, FILTER_ITEMS);
					((ToolsTextComboBoxCellEditor)m_cellComboEditors[i - 1]).addSelectionListener(m_constaintSelectionAdapter);
				}
				m_columnHeader[i - 1] = colName;
			}

			setAllColumnsWidth(colCount + 1);
						
			if (rowCount >= 0)
				m_table.setItemCount(rowCount);
			else
		   	m_table.setItemCount(0);

			if (m_filter) {
				drawFilterRow(m_filterItemData);
			}

			if (m_virtualListener != null)
				m_table.removeListener(SWT.SetData, m_virtualListener);
			
			m_virtualListener = new Listener() {
				public void handleEvent(Event event) {
					TableItem item = (TableItem) event.item;
					try {
						if (m_dbProcStmt == null)
							drawResultRow(item);
						else
							drawDBProcRow(item);
					} catch (Exception ex) {	
						logConsoleError(Resources.getString("ErrorText_Row_Operation"));
						SQLStudioLog.getLogger().error(Resources.getString("ErrorText_Row_Operation"), ex);
					}
				}
			};
			m_table.addListener(SWT.SetData, m_virtualListener);
			m_tableViewer.setCellEditors(null);
	
			m_tableViewer.setCellModifier(new ResultCellModifier(this));
			m_tableViewer.setContentProvider(new ResultContentProvider());
			

			addInlineEditing();
			m_table.setRedraw(true);
			m_table.setFocus();
		} catch (Exception ex) {
			logConsoleError(Resources.getString("ErrorText_Result_Operation"));
			SQLStudioLog.getLogger().error(Resources.getString("ErrorText_Result_Operation"), ex);
		}
	}


	private void clearTable() {
		if (m_table.isDisposed())
			return;
		if (m_tableViewer != null)
			m_tableViewer.cancelEditing();
		m_table.setItemCount(0);
		m_table.clearAll();
		int col = m_table.getColumnCount();
		for (;col > 0;) {
			TableColumn tc = m_table.getColumn(--col);
			tc.dispose();
		}
	}

	
	private void drawDBProcRow(TableItem item) throws SQLException {
		int colCount = m_table.getColumnCount();
		String[] data = new String[colCount];
		String tmp;
		int colType;
		int intOutColRun = 0;	
		ParameterMetaData pmd = m_dbProcStmt.getParameterMetaData();
		data[0] = "1";
		item.setText(0, data[0]);
		for (int i = 1; i <= pmd.getParameterCount(); i++) {
			if 	(pmd.getParameterMode(i) == ParameterMetaData.parameterModeOut ||
				pmd.getParameterMode(i) == ParameterMetaData.parameterModeInOut) {
					intOutColRun++;					
					tmp = m_dbProcStmt.getString(i);
					colType = pmd.getParameterType(i);
					if (tmp != null) {
						if (colType == Types.BINARY || colType == Types.VARBINARY) {
							if (SQLStudioUIPlugin.getPreferences().getDisplayCharByteValueAsHex())
								data[intOutColRun] = byteArrayToHexStr(tmp.getBytes(), tmp.length());
							else
								data[intOutColRun] = new String(tmp);
						} else {
							if (SQLStudioUIPlugin.getPreferences().getReplaceNonCharsInLongColumns())
								data[intOutColRun] = new String(trimByteArray(tmp.getBytes(), tmp.length()));
							else
								data[intOutColRun] = new String(tmp);
						}
					} else {
						data[intOutColRun] = SQLStudioUIPlugin.getPreferences().getRepresentationOfNullValue();
					}					
					item.setText(intOutColRun, data[intOutColRun]);
				}
		}
		item.setData(data);
	}

	private void setColumnWidth(TableColumn newCol, int i) {

		if (m_oldColWidth == null) {
	    	TableColumn tc = m_table.getColumn(i);
	    	if (tc != null) {
				tc.pack();
	   	
				int width = tc.getWidth();
				if (width < MIN_COL_WIDTH)
					tc.setWidth(MIN_COL_WIDTH);
				if (width > MAX_COL_WIDTH)
					tc.setWidth(MAX_COL_WIDTH);
	    	}
		} else {
			newCol.setWidth(m_oldColWidth[i]);
		}
		if (m_columnOrder != null) {
			m_table.setColumnOrder(m_columnOrder);
		}
	}

	
	private void drawResultRow(TableItem item) throws SQLException, IOException {
		if (m_resultSet == null)
			return;

		int row = m_table.indexOf(item) - (m_filter ? 1 : 0);
		
		// wait until a running job has finished with the result set
		while (m_executeJob != null) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}
		if (! m_resultSet.absolute(row + 1)) {
			item.setText(Resources.getString("ResultContainer.Could_Not_Position") + (row + 1));
		} else {
			int colCount = m_table.getColumnCount();
			String[] data = new String[colCount];
			for (int i = 1; i <= colCount; i++) {
				data[i - 1] = new String();
				if (i == 1) {
					if (row >= 0) {
						data[i - 1] = String.valueOf(row + 1);
					}
				} else {
					data[i - 1] = getResultCellAsString(i - 1);
				}
				item.setText(i - 1, data[i - 1]);
			}
			item.setData(data);
			if (row == 0) {
				setAllColumnsWidth(colCount);
			}
		}

		// near the end of the known rows: fetch the next block
		if (!m_lastRowDetermined && m_dbProcStmt == null && row > m_table.getItemCount() - FETCH_CHECK_ROW_COUNT && 
			row >  RESULT_BORDER - FETCH_CHECK_ROW_COUNT) {
			posToRow(RESULT_BORDER + row + 1, false);
		}	

	}

	private void setAllColumnsWidth(int colCount) {
		TableColumn[] newCols = m_table.getColumns();
		m_table.setRedraw(false);
		for (int i = 1; i < colCount; i++) {
			setColumnWidth(newCols[i], i);
		}
		m_table.setRedraw(true);
		m_oldColWidth = null;
		m_columnOrder = null;
	}

	public void closeResult() throws SQLException {
		if (m_resultSet != null) {
			m_resultMetaData = null;
			m_resultSet.close();
			m_resultSet = null;
		}
		if (m_ownStatement != null) {
			m_ownStatement.close();
			m_ownStatement = null;
		}
	}

	private void addInlineEditing() {

		removeListeners();
		if (m_tableCursor != null) {
			m_tableCursor.dispose();
			m_tableCursor = null;
		}
		m_tableCursor = new MyTableCursor();
		m_tableCursor.setFont(JFaceResources.getFont("com.sap.sdb.tools.ui.sqlstudio.resulteditor.font"));
		m_tableCursorListener = new Listener() {				
			public void handleEvent(final Event event) {	
				if (m_tableCursor.isDisposed())
					return;
				switch (event.type) {
					case SWT.KeyDown :
					case SWT.Traverse :
						if (!handleKeyPressed(event)) {
							m_tableCursor.notifyListeners(event.type, event);
						} else {
							event.doit = false;
						}
						break;
				}
			}
		};
		for (int i = 0; i < m_tableCursorEvents.length; i++) {
			m_table.addListener(m_tableCursorEvents[i], m_tableCursorListener);
		}
		m_tableCursorMouseListener = new MouseListener() {
			public void mouseDoubleClick(MouseEvent e) {
				m_parentEditor.handleResultDoubleClick();				
			}

 			public void mouseDown(MouseEvent e) {
 				if (e.button == 3) {
					m_table.getMenu().setVisible(true);
 					return;
 				}
				int col = getSelectedColumnIndex();
				TableItem item = getSelectedRowItem();
				if (item == null)
					return;
				if (m_table.getSelectionIndex() == 0 && m_filter)
					m_tableViewer.setCellEditors(m_cellComboEditors);
				else
					m_tableViewer.setCellEditors(m_cellEditors);
				Object data = item.getData();
				if (data != null)
					m_tableViewer.editElement(data, col);
				m_tableViewer.setCellEditors(null);				
			}
			public void mouseUp(MouseEvent e) {
			}
		};
		m_tableCursor.addMouseListener(m_tableCursorMouseListener);
		
		m_tableSelectionAdapter = new SelectionAdapter() {
		
			public void widgetSelected(SelectionEvent e) {
			}
			
			public void widgetDefaultSelected(SelectionEvent e) {
				int col = getSelectedColumnIndex();
				TableItem item = getSelectedRowItem();
				if (item == null)
					return;
				if (m_table.getSelectionIndex() == 0 && m_filter)
					m_tableViewer.setCellEditors(m_cellComboEditors);
				else
					m_tableViewer.setCellEditors(m_cellEditors);
				Object data = item.getData();
				if (data != null)
					m_tableViewer.editElement(data, col);
				m_tableViewer.setCellEditors(null);			
			}
		};
		m_table.addSelectionListener(m_tableSelectionAdapter);
     }

	private void removeListeners() {
		if (m_table != null && !m_table.isDisposed()) {
			if (m_tableSelectionAdapter != null) {
				m_table.removeSelectionListener(m_tableSelectionAdapter);
				m_tableSelectionAdapter = null;
			}
			if (m_tableCursorListener != null) {
				for (int i = 0; i < m_tableCursorEvents.length; i++) 
					m_table.removeListener(m_tableCursorEvents[i], m_tableCursorListener);
				m_tableCursorListener = null;
			}
		}
		if (m_tableCursor != null && m_tableCursorMouseListener != null && !m_tableCursor.isDisposed()) {
			m_tableCursor.removeMouseListener(m_tableCursorMouseListener);
			m_tableCursorMouseListener = null;
		}

	}


	private boolean handleKeyPressed(Event e) {
		switch (e.keyCode)
		{
			case SWT.F2 : {
				int col = getSelectedColumnIndex();
				if (m_table.getSelectionIndex() == 0 && m_filter)
					m_tableViewer.setCellEditors(m_cellComboEditors);
				else
					m_tableViewer.setCellEditors(m_cellEditors);
				TableItem item = getSelectedRowItem();
				if (item != null) {
					Object data = item.getData();
					if (data != null)
						m_tableViewer.editElement(data, col);
					m_tableViewer.setCellEditors(null);
				}
				return true;
		  	}
		}
		return false;
	}
		
	
	
	public List getColumnNames() {
    	return Arrays.asList(m_columnHeader);
    }

	public int getColumnType(int col) {
		return m_colType[col];
	}

	public void updateData(String value, int row, int col) {


	    if (m_executeJob != null) {
	 		String errText = m_executeJob.getName() + Resources.getString("Is_Running");
	 		logConsoleError(errText);
			SQLStudioLog.getLogger().error(errText);
	 		return;
	    }
	    
		try {
			int colType = getColumnType(col);
			int oldRow = m_resultSet.getRow();				
			m_resultSet.absolute(row);
			if (colType == java.sql.Types.BINARY || colType == java.sql.Types.VARBINARY) {
				if (value.length() < 1) {
					m_resultSet.updateNull(col);
				} else {
					byte colData[] = SQLStudioUIPlugin.getHexBytesFromString(value);
					m_resultSet.updateBytes(col, colData);
				}
			} else if (colType == java.sql.Types.LONGVARBINARY || colType == java.sql.Types.LONGVARCHAR) {
				logConsoleError(Resources.getString("ResultContainer.Please_Use_Import_Menu"));
				return;
			} else {
				if (value.length() < 1) {
					m_resultSet.updateNull(col);
				} else {
					m_resultSet.updateString(col, value);
				}
			}
			// job type 1 = update
			m_executeJob = new ResultExecuteJob(this, ResultExecuteJob.JOB_TYPE_UPDATE, m_resultSet, null, Resources.getString("ResultContainer.Result_Job_Name_Update") + row + Resources.getString("ResultContainer.Result_Job_Name_Update_2") + col, value, col, oldRow, m_table.getSelectionIndex());
			setAutoCommitOff();
			m_executeJob.schedule();
		} catch (Exception ex) {
			logConsoleError(Resources.getString("ErrorText_SQL_Operation"));
			SQLStudioLog.getLogger().error(Resources.getString("ErrorText_SQL_Operation"), ex);
		}
	}

	public boolean getIsSelectedColumnResultColumn() {
		if (m_resultSet == null)
			return false;
		int i = getSelectedColumnIndex();
		if (i < 1)
			return false;	
		return true;
    }
	public boolean isDBProcResult() {
		return (m_dbProcStmt != null);
	}
	

    public boolean getIsSelectedColumnForZoom() {
		if (m_resultSet == null)
			return false;
		int i = getSelectedColumnIndex();
		if (i < 1)
			return false;	
		int colType = getColumnType(i);
 		if (colType == java.sql.Types.BINARY
			|| colType == java.sql.Types.VARBINARY
			|| colType == java.sql.Types.LONGVARBINARY
			|| colType == java.sql.Types.LONGVARCHAR
			|| colType == java.sql.Types.CHAR
			|| colType == java.sql.Types.VARCHAR) {
			return true;
		}
		return false;
    }


	public void deleteSelectedRow() {
	    if (m_executeJob != null) {
	 		String errText = m_executeJob.getName() + Resources.getString("Is_Running");
	 		logConsoleError(errText);
			SQLStudioLog.getLogger().error(errText);
	 		return;
	    }
    
		if (!isSelectedRowNew()) {			
	    	int row = getSelectedRowIndex();
			try {
				m_resultSet.absolute(row);				
				// job type 2 = delete
				m_executeJob = new ResultExecuteJob(this, ResultExecuteJob.JOB_TYPE_DELETE, m_resultSet, null, Resources.getString("ResultContainer.Result_Job_Name_Delete") + row, null, -1, row, m_table.getSelectionIndex());
				setAutoCommitOff();
				m_executeJob.schedule();
		 	} catch (Exception ex) {
	 			logConsoleError(Resources.getString("ErrorText_Row_Operation"));
				SQLStudioLog.getLogger().error(Resources.getString("ErrorText_Row_Operation"), ex);
		 	}
	 	} else 
			m_table.remove(m_table.getSelectionIndex());
	}


	private int getSelectedRowIndex() {
        if (m_table == null)
        	return -1;
        return getRow(m_table.getItem(m_table.getSelectionIndex()));
    }

    public TableItem getSelectedRowItem() {
    	
    	int index = m_table.getSelectionIndex();
    	if (index > -1 && index < m_table.getItemCount())
    		return m_table.getItem(index);
    	return null;
    }
    
    public TableItem[] getSelectedRowItems() {
     	return m_table.getSelection();
    }

	private int getRow(TableItem item) {
		if (item == null)
			return -1;
		String[] data = (String[])item.getData();
		if (data == null)
			return -1;
		try {
			return Integer.parseInt(data[0]);
		} catch (NumberFormatException ex) {
			return -1;
		}
	}


    public boolean isFilterRow() {
    	int index = m_table.getSelectionIndex();
    	if (index < 0)
    		return false;
    	TableItem item = m_table.getItem(index);
    	if (item == null)
    		return false;
    	String[] data = (String[])item.getData();
    	if (data == null)
    		return false;
    	return data[0].length() < 1;
	}

    
    public boolean isSelectedRowNew() {
    	int index = m_table.getSelectionIndex();
    	if (index < 0)
    		return false;
    	TableItem item = m_table.getItem(index);
    	if (item == null)
    		return false;
    	String[] data = (String[])item.getData();
    	if (data == null)
    		return false;
    	return data[0].equals(NEW_ROW_IDENTIFIER);
   	}

	public boolean hasNewRow() {
		if (m_table.getItemCount() < 1)
			return false;
		TableItem item = m_table.getItem(m_filter ? 1 : 0);
		if (item == null)
			return false;
		String[] data = (String[])item.getData();
		if (data == null)
			return false;
		return data[0].equals(NEW_ROW_IDENTIFIER);
	}

	public boolean getReadOnly() {
	   	if (!SQLStudioUIPlugin.isMaxDBConnection(m_session))
   			return true;
		if (m_resultSet != null) {
			try {
				return m_resultSet.getConcurrency() != ResultSet.CONCUR_UPDATABLE;
			} catch (SQLException ex) {
				logConsoleError(Resources.getString("ErrorText_Result_Operation"));
				SQLStudioLog.getLogger().error(Resources.getString("ErrorText_Result_Operation"), ex);
			}
		}
		if (m_dbProcStmt != null)
			return false;
		return true;
	}

	public void gotoRow(int row) {
     	if (m_executeJob != null) {
	 		String errText = m_executeJob.getName() + Resources.getString("Is_Running");
	 		logConsoleError(errText);
			SQLStudioLog.getLogger().error(errText);
	 		return;
    	}

		boolean hasData = false;
		try {
			hasData = m_resultSet.absolute(row);
   		} catch (SQLException ex) {
	 			logConsoleError(Resources.getString("ResultContainer.Could_Not_Position") + row);
				SQLStudioLog.getLogger().error(Resources.getString("ResultContainer.Could_Not_Position") + row, ex);
   		}
   		if (hasData) {
   			if (m_table.getItemCount() < row)
   				m_table.setItemCount(row);
   			m_table.setSelection(row - 1);
   			m_table.setTopIndex(row - 1);

   			m_table.setFocus();
   			return;
   		}
   		logConsoleError(Resources.getString("ResultContainer.Could_Not_Position") + row);
 	}

	public void zoomCell(boolean binary) {
	    if (m_executeJob != null) {
	 		String errText = m_executeJob.getName() + Resources.getString("Is_Running");
	 		logConsoleError(errText);
			SQLStudioLog.getLogger().error(errText);
	 		return;
	    }
	    int oldRow = -1;

		int selectedRow = getSelectedRowIndex();
		if (selectedRow < 1)
			return;
		try {
			String itemData = "";
			byte[] itemBinaryData = null;
			oldRow = m_resultSet.getRow();				
			m_resultSet.absolute(selectedRow);
			int i = getSelectedColumnIndex();
  			long maxBuffer = SQLStudioUIPlugin.getPreferences().getLimitForZoom();
 			int colType = getColumnType(i);
 			
 			if (binary && (colType == java.sql.Types.BINARY
				|| colType == java.sql.Types.VARBINARY
				|| colType == java.sql.Types.LONGVARBINARY
				|| colType == java.sql.Types.CHAR
				|| colType == java.sql.Types.VARCHAR
				|| colType == java.sql.Types.LONGVARCHAR)) {
				if (colType == java.sql.Types.LONGVARCHAR || colType == java.sql.Types.LONGVARBINARY) {
					Blob blob = m_resultSet.getBlob(i);
					if (blob != null) {
	                    itemBinaryData = new byte[(int)Math.min(maxBuffer, blob.length())];
	                    InputStream stream = blob.getBinaryStream();
	                    if (stream != null)
	                    	stream.read(itemBinaryData);
	                    else
	                    	itemBinaryData = null;
					} else
						itemBinaryData = null;
				} else {
					itemBinaryData = m_resultSet.getBytes(i);
				}
			} else if (colType == java.sql.Types.LONGVARBINARY) {
				Blob blob = m_resultSet.getBlob(i);
                itemBinaryData = new byte[(int)Math.min(maxBuffer, blob.length())];
                InputStream stream = blob.getBinaryStream();
                if (stream != null)
                	stream.read(itemBinaryData);
                else
                	itemBinaryData = null;
			} else if (colType == java.sql.Types.BINARY
				|| colType == java.sql.Types.VARBINARY) {
				itemBinaryData = m_resultSet.getBytes(i);
	  		} else if (colType == java.sql.Types.CHAR
				|| colType == java.sql.Types.VARCHAR
				|| colType == java.sql.Types.LONGVARCHAR) {
				if (maxBuffer > Integer.MAX_VALUE) {
					maxBuffer = Integer.MAX_VALUE;
					logConsoleError(Resources.getString("ResultContainer.Zoom_Warning") + Integer.MAX_VALUE);
				}
				char[] data = new char[(int)maxBuffer];
				Reader reader = m_resultSet.getCharacterStream(i);
				if (reader != null) {
					int read = reader.read(data);
					if (read > 0)
						itemData = new String(data, 0, read);
					else
						itemData = SQLStudioUIPlugin.getPreferences().getRepresentationOfNullValue();
				} else
					itemData = SQLStudioUIPlugin.getPreferences().getRepresentationOfNullValue();
			} else {
				Object obj = m_resultSet.getObject(i);
		   		itemData = obj != null ? obj.toString() : SQLStudioUIPlugin.getPreferences().getRepresentationOfNullValue();
			}
			if (itemBinaryData != null) {
		   		if (itemBinaryData.length > 0) {
		   			itemData = new String(itemBinaryData, 0, itemBinaryData.length);
		   			itemData = itemData.replace('\u0000', ' ');					
		   		} else
	   				itemData = SQLStudioUIPlugin.getPreferences().getRepresentationOfNullValue();
				
 			}
   			ZoomDialog dlg = new ZoomDialog(this, itemData, itemBinaryData);
   			dlg.setBlockOnOpen(true);			
 			dlg.open();
		} catch (Exception ex) {	
			logConsoleError(Resources.getString("ErrorText_Row_Operation"));
			SQLStudioLog.getLogger().error(Resources.getString("ErrorText_Row_Operation"), ex);
		} finally {
			try {
				if (oldRow > 0)
					m_resultSet.absolute(oldRow);
			} catch (SQLException ex) {
				logConsoleError(Resources.getString("ErrorText_Row_Operation"));
				SQLStudioLog.getLogger().error(Resources.getString("ErrorText_Row_Operation"), ex);
			}
		}
    }

	public void importFromFile() {
    	FileDialog dlg = new FileDialog(getShell(), SWT.OPEN);
    	String[] extension = new String[1];
    	extension[0] = "*.*";
    	dlg.setFilterExtensions(extension);

    	dlg.setFilterPath(SQLStudioUIPlugin.getLastFileDialogPath() != null ? 
			SQLStudioUIPlugin.getLastFileDialogPath() : System.getProperty("user.home"));
    	String filename = dlg.open();
    	if (filename == null)
    		return;
		SQLStudioUIPlugin.setLastFileDialogPath(dlg.getFilterPath());
		
		int col = getSelectedColumnIndex();
		if (isSelectedRowNew()) {
			TableItem item = getSelectedRowItem();
			if (item == null)
				return;			
			String[] data = (String[])item.getData();			
			data[col] = filename;			
			item.setData(data);			
			item.setText(col, data[col]);
			forceRefreshOfCell();
			return;
		}
		
		int oldRow = -1;
		boolean jobStarted = false;
		try {
			
			oldRow = m_resultSet.getRow();				
			int colType = getColumnType(col);
			if (colType == Types.LONGVARBINARY || colType == Types.LONGVARCHAR) {
	    		int selectedRow = getSelectedRowIndex();
		    	if (selectedRow < 1)
	    			return;
				m_resultSet.absolute(selectedRow);
				ImportJob job = new ImportJob(this, m_resultSet, filename, col, colType, oldRow);
				setAutoCommitOff();
				job.schedule();
				jobStarted = true;
	 		} else
				logConsoleError(Resources.getString("ResultContainer.Import_Warning"));
		} catch (Exception ex) {
			logConsoleError(Resources.getString("ErrorText_Row_Operation"));
			SQLStudioLog.getLogger().error(Resources.getString("ErrorText_Row_Operation"), ex);        				
			try {
				m_session.getConnection().rollback();
       		} catch (SQLException ex2) {
				logConsoleError(Resources.getString("ErrorText_Rollback"));
				SQLStudioLog.getLogger().error(Resources.getString("ErrorText_Rollback"), ex2);
        	}			
 		} finally {
			try {
				if (!jobStarted) {
					if (oldRow > 0)
						m_resultSet.absolute(oldRow);
				}
			} catch (SQLException ex) {
				logConsoleError(Resources.getString("ErrorText_Row_Operation"));
				SQLStudioLog.getLogger().error(Resources.getString("ErrorText_Row_Operation"), ex);
			}
		}	
	}

	public void export(boolean onlyCell) {
    	FileDialog dlg = new FileDialog(getShell(), SWT.SAVE);
    	String[] extension = new String[1];
    	extension[0] = "*.*";
    	dlg.setFilterExtensions(extension);

    	dlg.setFilterPath(SQLStudioUIPlugin.getLastFileDialogPath() != null ? 
			SQLStudioUIPlugin.getLastFileDialogPath() : System.getProperty("user.home"));
    	String filename = dlg.open();
    	if (filename == null)
    		return;
		SQLStudioUIPlugin.setLastFileDialogPath(dlg.getFilterPath());
		int oldRow = -1;
		
		FileWriter out = null;
		FileOutputStream outBin = null;
		Reader reader = null;
		InputStream stream = null;
		
		boolean jobStarted = false;
		try {

			oldRow = m_resultSet.getRow();				
			if (onlyCell) {
	    		int selectedRow = getSelectedRowIndex();
		    	if (selectedRow < 1)
	    			return;
				int col = getSelectedColumnIndex();
				m_resultSet.absolute(selectedRow);
		
				byte colData[];
				int read;
				int maxBuffer = 2048;
				int colType = getColumnType(col);
				if ((colType == java.sql.Types.BINARY
					|| colType == java.sql.Types.VARBINARY)) {
		   			outBin = new FileOutputStream(filename);
		   			stream = m_resultSet.getBinaryStream(col);
		   			if (stream != null) {
			   			colData = new byte[maxBuffer];
			   			
			   			read = 0;
			   			while (read > -1) {
			   				read = stream.read(colData);
			   				if (read > -1)	   			
			   					outBin.write(colData, 0, read);
			   			}
			   		} else {
			   			return;
			   		}
				} else if (colType == java.sql.Types.LONGVARBINARY
					|| colType == java.sql.Types.LONGVARCHAR) {
					ExportJob exportJob = new ExportJob(this, m_resultSet, filename, col, colType);
					jobStarted = true;
					exportJob.schedule();
				} else {
					out = new FileWriter(filename);
					Object obj = m_resultSet.getObject(col);
					if (obj == null) 
						return;
					out.write(obj.toString());
				}
				if (!jobStarted)
					logConsole(Resources.getString("Exported_To") + filename);
			} else {
				ExportJob exportJob = new ExportJob(this, m_resultSet, filename, -1, 0);
				jobStarted = true;
				exportJob.schedule();
				if (!jobStarted) {
					logConsole(Resources.getString("Exported_To") + filename);
				}
			}
   		} catch (Exception ex) {	
			logConsoleError(Resources.getString("ErrorText_Row_Operation"));
			SQLStudioLog.getLogger().error(Resources.getString("ErrorText_Row_Operation"), ex);
		} finally {
			try {
				if (!jobStarted && oldRow > 0)
					m_resultSet.absolute(oldRow);
			} catch (SQLException ex) {
				logConsoleError(Resources.getString("ErrorText_Row_Operation"));
				SQLStudioLog.getLogger().error(Resources.getString("ErrorText_Row_Operation"), ex);
			}
			try {
				if (!jobStarted) {
					if (out != null)
						out.close();
					if (outBin != null)
						outBin.close();
					if (reader != null)
						reader.close();
					if (stream != null)
						stream.close();
				}
			} catch (IOException ex) {
   				logConsoleError(Resources.getString("ErrorText_Row_Operation"));
				SQLStudioLog.getLogger().error(Resources.getString("ErrorText_Row_Operation"), ex);
			} 
		}
 	}

	private String getResultCellAsString(int col) throws SQLException, IOException {
		String value = "";
		int colType = getColumnType(col);
		if (colType == java.sql.Types.BINARY
			|| colType == java.sql.Types.VARBINARY
			|| colType == java.sql.Types.LONGVARBINARY) {
			byte colData[] = new byte[SQLStudioUIPlugin.getPreferences().getLimitForLongColumns()];
			InputStream stream = m_resultSet.getBinaryStream(col);
			if (stream != null) {
				int read = stream.read(colData);
				if (colType == java.sql.Types.LONGVARBINARY) {
					if (SQLStudioUIPlugin.getPreferences().getReplaceNonCharsInLongColumns())
						value = new String(trimByteArray(colData, read));
					else
	   					value = new String(colData, 0, Math.max(read, 0));
				} else {
					if (SQLStudioUIPlugin.getPreferences().getDisplayCharByteValueAsHex())
						value = byteArrayToHexStr(colData, read);
					else
						value = new String(colData, 0, Math.max(read, 0));
				}
			} else {
				value = SQLStudioUIPlugin.getPreferences().getRepresentationOfNullValue();
			}
		} else if (colType == java.sql.Types.LONGVARCHAR) {
			char colData[] = new char[SQLStudioUIPlugin.getPreferences().getLimitForLongColumns()];
			Reader reader = m_resultSet.getCharacterStream(col);
			if (reader != null) {
				int read = reader.read(colData);
				if (read > 0)
					value = new String(colData, 0, read);
				else
					value = "";
			} else {
				value = SQLStudioUIPlugin.getPreferences().getRepresentationOfNullValue();
			}
		} else if (colType == java.sql.Types.DATE
			|| colType == java.sql.Types.TIME
			|| colType == java.sql.Types.TIMESTAMP
			|| colType ==  java.sql.Types.JAVA_OBJECT) {
			   Object obj = m_resultSet.getObject(col);
			   value = obj != null ? obj.toString() : SQLStudioUIPlugin.getPreferences().getRepresentationOfNullValue();
		} else if (colType == java.sql.Types.FLOAT
			|| colType == java.sql.Types.DOUBLE
			|| colType == java.sql.Types.REAL) {
			   BigDecimal obj = m_resultSet.getBigDecimal(col);
			   value = obj != null ? obj.toString() : SQLStudioUIPlugin.getPreferences().getRepresentationOfNullValue();
		} else {
			 String str = m_resultSet.getString(col);
			 value = str != null ? str : SQLStudioUIPlugin.getPreferences().getRepresentationOfNullValue();
		}
		return value;
	}

	public void dispose() {
		m_disposed = true;
    	while (m_executeJob != null) {
	    	m_executeJob.cancel();
 			String errText = Resources.getString("ResultContainer.Job_Waiting_Warning_1") 
	 			+ m_executeJob.getName() + Resources.getString("ResultContainer.Job_Waiting_Warning_2");
	 		logConsoleError(errText);
			SQLStudioLog.getLogger().error(errText);
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
		}

		Job.getJobManager().removeJobChangeListener(this);
		try {
			closeResult();
		} catch (SQLException ex) {	
			logConsoleError(Resources.getString("ErrorText_Close_Result"));
			SQLStudioLog.getLogger().error(Resources.getString("ErrorText_Close_Result"), ex);				
		}
		resetAutoCommitMode();
		removeListeners();
     	if (m_cellComboEditors != null) {
			for (int i = 1; i < m_cellComboEditors.length; i++) {
				if (m_cellComboEditors[i] != null)
					((ToolsTextComboBoxCellEditor)m_cellComboEditors[i]).removeSelectionListener(m_constaintSelectionAdapter);
			}
		}
		if (m_fontListener != null) {
			JFaceResources.getFontRegistry().removeListener(m_fontListener);
			m_fontListener = null;
		}
		if (m_clipboard != null)
			m_clipboard.dispose();
		if (m_alterColor != null)
			m_alterColor.dispose();
		super.dispose();
    }


	//////////////////////////
	// Job Listeners
	//////////////////////////
	
	public void aboutToRun(IJobChangeEvent event) {
	}

	public void awake(IJobChangeEvent event) {
	}

	public void done(IJobChangeEvent event) {
		if (event.getJob() instanceof ExportJob) {
			ExportJob job = (ExportJob)event.getJob();
			if (job.getIdentifier() == this) {
				m_executeJob = null;
				CorePlugin.getDefault().getCoreEventManager().removeListener((SQLStudioJob)event.getJob());
				if (m_disposed)
					return;
				logConsole(Resources.getString("Exported_To") + job.getFilename());
				try {
					int oldRow = job.getLastRow();
					if (oldRow > 0)
						m_resultSet.absolute(oldRow);
				} catch (Exception ex) {	
					logConsoleError(Resources.getString("ErrorText_Job_Execute"));
					SQLStudioLog.getLogger().error(Resources.getString("ErrorText_Row_Operation"), ex);
				} finally {
					try {
						job.closeAllStreams();
					} catch (IOException ex2) {
	
						logConsoleError(Resources.getString("ErrorText_Job_Execute"));
						SQLStudioLog.getLogger().error(Resources.getString("ErrorText_Job_Execute"), ex2);
			        }			
				}
			}			
		}
		
		if (event.getJob() instanceof ImportJob) {
			ImportJob job = (ImportJob)event.getJob();
			if (job.getIdentifier() == this) {
				m_executeJob = null;
				CorePlugin.getDefault().getCoreEventManager().removeListener((SQLStudioJob)event.getJob());
				if (m_disposed)
					return;
				try {
					m_resultSet.refreshRow();
		    		int updateRow = m_resultSet.getRow();
					int oldRow = job.getLastRow();
					if (oldRow > 0)
						m_resultSet.absolute(oldRow);
	    			if (job.getResult().getException() == null) {
	    				m_session.getConnection().commit();
	    				logConsole("Cell imported from '" + job.getFileName() + "'.");
	    				
	    				Display.getDefault().syncExec(new RefreshImportRunnable(job.getFileName(), updateRow - 1, job.getCol(), job.getColType()) {});
	       			} else {
	       				m_session.getConnection().rollback();
						logConsoleError("Failed to import from '" + job.getFileName() + "'.");
	 				}
				} catch (Exception ex) {	
					logConsoleError(Resources.getString("ErrorText_Job_Execute"));
					SQLStudioLog.getLogger().error(Resources.getString("ErrorText_Job_Execute"), ex);
				} finally {
					resetAutoCommitMode();
	 			}
			}
		}
		
		if (event.getJob() instanceof ResultExecuteJob) {
			ResultExecuteJob job = (ResultExecuteJob)event.getJob();
			if (job.getIdentifier() == this) {
				m_executeJob = null;
				CorePlugin.getDefault().getCoreEventManager().removeListener((SQLStudioJob)event.getJob());
				if (m_disposed)
					return;
				try {
					// job types: 0 = insert, 1 = update, 2 = delete, 3 = select,
					// 4 = determine last row, 5 = first border, 6 = further border
					if (job.getType() == ResultExecuteJob.JOB_TYPE_EXECUTE) {
		    			if (job.getResult().getException() == null) {
		    				m_resultSet = job.getResultSet();
		    				if (m_resultSet != null) {
		    					logConsole(job.getResult().getMessage());
		  						m_resultMetaData = m_resultSet.getMetaData();
		  						m_databaseMetaData = m_session.getConnection().getMetaData();
		  						if (SQLStudioUIPlugin.getPreferences().getDetermineLastRow()) {
		  							determineLastRow();
		  						} else {
		  							posToRow(RESULT_BORDER, true);
		  						}
		    				} else {
		    					if (m_dbProcStmt != null) {
									Display.getDefault().asyncExec(new Runnable() {
										public void run() {
											internalShowResult(1);
					    				}
	 								});    							
		    					} else {
	 								Display.getDefault().asyncExec(new Runnable() {
										public void run() {
											logConsoleError(Resources.getString("Error_No_ResultSet"));
											SQLStudioLog.getLogger().error(Resources.getString("Error_No_ResultSet"));
										}
									});    							
		    					}
		    				}
		       			} else {
		       				m_session.getConnection().rollback();
		       				m_parentEditor.logConsoleError(job.getResult().getMessage());
		 				}
       				} else if (job.getType() == ResultExecuteJob.JOB_TYPE_UPDATE
						|| job.getType() == ResultExecuteJob.JOB_TYPE_DELETE
						|| job.getType() == ResultExecuteJob.JOB_TYPE_INSERT) {
			    		int updateRow = job.getTableRow();
						int oldRow = job.getLastResultRow();
						if (oldRow > 0)
	    					m_resultSet.absolute(oldRow);
		    			if (job.getResult().getException() == null) {
		    				m_session.getConnection().commit();
		    				
		    				logConsole(Resources.getString("Statement_Success") + ": " + job.getSQL() + ".");
		    				Display.getDefault().syncExec(new RefreshExecuteRunnable(job.getType(), job.getUpdateValue(), updateRow, job.getCol()) {});
		       			} else {
		       				m_parentEditor.logConsoleError(job.getResult().getMessage());
	       					m_session.getConnection().rollback();
	       				}
 						resetAutoCommitMode();
       				} else if (job.getType() == ResultExecuteJob.JOB_TYPE_DETERMINE_LAST_ROW 
       					|| job.getType() == ResultExecuteJob.JOB_TYPE_POS_FIRST_BORDER
       					|| job.getType() == ResultExecuteJob.JOB_TYPE_POS_NEXT_BORDER) {
	    				if (job.getResult().getException() == null) {
	    					m_lastRowDetermined = (job.getType() == ResultExecuteJob.JOB_TYPE_DETERMINE_LAST_ROW ? true : false);
	    					int type = (job.getType() == ResultExecuteJob.JOB_TYPE_POS_NEXT_BORDER ? SET_LAST_ROW : SHOW_ROW);
		    				Display.getDefault().syncExec(new RefreshExecuteRunnable(type, null, job.getLastResultRow(), -1) {});
		       			} else {
		       				m_session.getConnection().rollback();
		       				m_parentEditor.logConsoleError(job.getResult().getMessage());
		 				}
       				}
				} catch (Exception ex) {	
		 			logConsoleError(Resources.getString("ErrorText_Job_Execute"));
					SQLStudioLog.getLogger().error(Resources.getString("ErrorText_Job_Execute"), ex);
				}
   			}
		}
	}


	public void running(IJobChangeEvent event) {
	}

	public void scheduled(IJobChangeEvent event) { 
	}

	public void sleeping(IJobChangeEvent event) {
	}

	boolean isWorking() {
		// navigation jobs (4, 5, 6) do not count as working
		return m_executeJob != null 
			&& m_executeJob.getType() != ResultExecuteJob.JOB_TYPE_DETERMINE_LAST_ROW
			&& m_executeJob.getType() != ResultExecuteJob.JOB_TYPE_POS_FIRST_BORDER
			&& m_executeJob.getType() != ResultExecuteJob.JOB_TYPE_POS_NEXT_BORDER;
	}
	
	private byte[] trimByteArray(byte[] bytes, int length) {
		if (length < 0)
			length  = 0;
		byte[] ret = new byte[length];
		for (int i = 0; i < length; i++) {
			if ((bytes[i] & 0xFF) < 32)
				ret[i] = 32;
			else 
				ret[i] = bytes[i];
		}
		return ret;
	}

	private String byteArrayToHexStr(byte[] bytes, int bytesToDo) {
		StringBuffer strBuf = new StringBuffer();

		for (int i = 0; i < bytesToDo; i++) {
			int unsignedByte = bytes[i] & 0xFF;
			if (unsignedByte < 16)
				strBuf.append('0');
			strBuf.append(Integer.toHexString(unsignedByte).toUpperCase());
		}
		return strBuf.toString();
	}
    
   public void newRow() {
		TableItem item = new TableItem(m_table, SWT.NONE, m_filter ? 1 : 0);
		int colCount = m_table.getColumnCount();
		String[] data = new String[colCount + 1];
		for (int i = 1; i <= colCount; i++) {
			data[i - 1] = new String();
			if (i == 1) {
				data[i - 1] = NEW_ROW_IDENTIFIER;
			}
			item.setText(i - 1, data[i - 1]);
		}
		item.setData(data);
		item.setBackground(m_alterColor);
   		m_table.setSelection(m_filter ? 1 : 0, 0);		
   }
    
   public void insertRow() {

		try {
        	int colCount = m_table.getColumnCount();
			TableItem item = getSelectedRowItem(); 
			if (item == null)
				return;
			int oldRow = m_resultSet.getRow();
			m_resultSet.moveToInsertRow();
			for (int i = 2; i <= colCount; i++) {
				String[] colData = (String[])item.getData();
				String value = colData[i - 1];
				int colType = getColumnType(i - 1);
				if (colType == java.sql.Types.BINARY
					|| colType == java.sql.Types.VARBINARY) {
					if (value.length() > 0) {
						byte bytes[] = SQLStudioUIPlugin.getHexBytesFromString(value); 
						m_resultSet.updateBytes(i - 1, bytes);
					} else {
						setDefaultValue(i - 1);
					}
				} else if (colType == java.sql.Types.LONGVARBINARY 
					|| colType == java.sql.Types.LONGVARCHAR) {
					if (value.length() > 0) {
						File file = new File(value);
						if (file.length() > Integer.MAX_VALUE)
							throw new Exception(Resources.getString("ResultContainer.File_Too_Long_Warning_1") + Integer.MAX_VALUE 
								+ Resources.getString("ResultContainer.File_Too_Long_Warning_2"));
						if (colType == java.sql.Types.LONGVARBINARY) {
							FileInputStream stream = new FileInputStream(file);    						
							m_resultSet.updateBinaryStream(i - 1, stream, (int)file.length());
						} else if (colType == java.sql.Types.LONGVARCHAR) {
		    				FileReader reader = new FileReader(file);
	    					m_resultSet.updateCharacterStream(i - 1, reader, (int)file.length());
						}						
					} else {
						setDefaultValue(i - 1);
					}					
				} else {
					if (value.length() < 1) {
						setDefaultValue(i - 1);
					} else {
						m_resultSet.updateString(i - 1, value);
					}
				}
			}
			// job type 0 = insert
			ResultExecuteJob executeJob = new ResultExecuteJob(this, ResultExecuteJob.JOB_TYPE_INSERT, m_resultSet, null, Resources.getString("ResultContainer.Result_Job_Name_Insert"), null, -1, oldRow, -1);
			setAutoCommitOff();
			executeJob.schedule();
		} catch (Exception ex) {
			logConsoleError(Resources.getString("ErrorText_Row_Operation"));
			SQLStudioLog.getLogger().error(Resources.getString("ErrorText_Row_Operation"), ex);
		}
    }
    
    private void setDefaultValue(int col) throws SQLException {
		ResultSet cols = null;
		String tableName = m_resultMetaData.getTableName(col);
		if (tableName == null || tableName.length() <= 5) {
			m_resultSet.updateNull(col);
			return;
		}
		try {
			int sep = tableName.indexOf("\".\"");
			String schema = tableName.substring(1, sep);
			String table = tableName.substring(sep + 3, tableName.length() - 1);
			String column = m_resultMetaData.getColumnName(col);
			String defaultValue = null;
			cols = m_databaseMetaData.getColumns(null, schema, table, column);
			if (cols.first())
				defaultValue = cols.getString("COLUMN_DEF");
			cols.close();
			cols = null;
			if (defaultValue != null) { // column has a default value
				Method inner = m_resultSet.getClass().getMethod("getInnermost");
				if (inner != null) {
					Object innerResult = inner.invoke(m_resultSet);
					if (innerResult != null) {
						Method method = innerResult.getClass().getMethod("updateDefault", new Class[]{Integer.TYPE});
						method.invoke(innerResult, new Object[]{new Integer(col)});
					}
				}
			} else { // no default value, therefore NULL
				m_resultSet.updateNull(col);
			}
		} catch (Exception ex) {
			if (cols != null)
				cols.close();
			String errText = Resources.getString("ResultContainer.UpdateNull_Warning_1") 
				+ Integer.toString(col);
			logConsole(errText);
			SQLStudioLog.getLogger().error(errText, ex);
			m_resultSet.updateNull(col);
		}
    }

    public void refresh() {
    	selectAndShowResult(m_sql, m_session, getReadOnly(), true);
    }

    private void rememberColumns() {
    	TableColumn[] cols = m_table.getColumns();
    	m_oldColWidth = new int[cols.length];
    	for (int i = 0; i < m_oldColWidth.length; i++) {
    		m_oldColWidth[i] = cols[i].getWidth();
    	}
    	m_columnOrder = m_table.getColumnOrder();
	}

	public void showFilter(boolean show) {
		try {
			if (show && !m_filter) {
				drawFilterRow(m_filterItemData);
				m_table.setSelection(0);
				m_table.setTopIndex(0);
				m_tableCursor.setSelection(0, 1);
			} else if (!show && m_filter) {
				 m_filterItemData = null;
				 m_table.remove(0);
				 if (m_filterSQL != null && m_filterSQL.length() > 0) { 
					m_filterSQL = "";
					closeResult();
		 			internSelectAndShowResult(m_sql + m_filterSQL, m_session.getConnection(), true);
				 }
			}
			m_filter = show;
		} catch (Exception ex) {	
			logConsoleError(Resources.getString("ErrorText_Row_Operation"));
			SQLStudioLog.getLogger().error(Resources.getString("ErrorText_Row_Operation"), ex);
		}

	}

	private void drawFilterRow(String[] data) {
		TableItem item = new TableItem(m_table, SWT.NONE, 0);
		int colCount = m_table.getColumnCount();
		if (data == null) {
			data = new String[colCount + 1];
			for (int i = 1; i <= colCount; i++) {
				data[i - 1] = new String("");														
			}
		}
		for (int i = 1; i <= colCount; i++) {		
			item.setText(i - 1, data[i - 1]);
		}
		item.setData(data);
		item.setBackground(FILTER_COLOR);
	}


	public void applyFilter() {
		if (m_filter) {
			try {
				m_filterSQL = "";
				TableItem item = m_table.getItem(0);
				int colCount = m_table.getColumnCount();
				String tmp;
				boolean first = false;				
				for (int i = 1; i <= colCount; i++) {
					tmp = item.getText(i - 1);
		 			if (tmp != null && tmp.length() > 0) {
						tmp = "\"" + m_columnHeader[i - 1] + "\" " + tmp;
		 				if (!first) {
							first = true;
							m_filterSQL = " where " + tmp;
		 				} else {
		 					m_filterSQL += " and " + tmp; 
		 				}
		 			}
				}
				closeResult();
	 			internSelectAndShowResult(m_sql + m_filterSQL, m_session.getConnection(), true);
				
			} catch (Exception ex) {	
				logConsoleError(Resources.getString("ErrorText_SQL_Operation"));
				SQLStudioLog.getLogger().error(Resources.getString("ErrorText_SQL_Operation"), ex);
			}
		}
	}


	public void copyResult(boolean copyCell) {
		if (m_table == null)
			return;

		TableItem[] selection = m_table.getSelection();
        String clipData = "";
        
        if (SQLStudioUIPlugin.getPreferences().getCopyResultWithColumnheader()) {
	        if (copyCell) {
	            clipData += m_table.getColumns()[getSelectedColumnIndex()].getText();
	        } else {
	        	for (int i = 1; i < m_table.getColumns().length; i++) {
		            clipData += m_table.getColumns()[i].getText() + SQLStudioUIPlugin.getPreferences().getSeperatorExportData();
        		}
	        }
        	clipData += SQLStudioUIPlugin.LINE_SEP;            
        }
        
        for (int i = 0; i < selection.length; i++) {
         	TableItem row = selection[i];
	        String[] data = (String[])row.getData();
	        if (copyCell) {
	            clipData += data[getSelectedColumnIndex()];
	        } else {
	        	for (int j = 1; j < data.length; j++) {
		            clipData += data[j];
        		    if (j < (data.length - 1))
            			clipData += SQLStudioUIPlugin.getPreferences().getSeperatorExportData();
        		}
	        }
            if (i < (selection.length - 1))
		        clipData += SQLStudioUIPlugin.LINE_SEP;
         }
         m_clipboard.setContents(new Object[]{clipData}, new Transfer[]{TextTransfer.getInstance()});
	}

	private int getSelectedColumnIndex() {
		if (m_tableCursor == null)
			return -1;
		return m_tableCursor.getColumn();
	}


	private void forceRefreshOfCell() {
		if (m_tableCursor == null || m_tableCursor.isDisposed())
			return;
		int oldRow = getSelectedRowIndex();
		int oldCol = getSelectedColumnIndex();
		m_tableCursor.setSelection(0, 0);
		m_tableCursor.setSelection(oldRow - 1, oldCol);
	}


	public boolean setFocus() {
		if (m_table != null)
			return m_table.setFocus();
		return super.setFocus();
	}

	public void logConsoleError(String text) {
		if (m_parentEditor != null)
			m_parentEditor.logConsoleError(text);
		else
			CorePlugin.logConsoleError(text);
	}

	public void logConsole(String text) {
		if (m_parentEditor != null)
			m_parentEditor.logConsole(text);
		else
			CorePlugin.logConsole(text);
	}

	/**
	 * Check if the table cursor or the table has the focus.
	 * 
	 * @return <code>true</code> if the control has the focus and 
	 * <code>false</code> otherwise
	 * 
	 * @exception org.eclipse.swt.SWTException <ul>
	 *    <li>ERROR_WIDGET_DISPOSED - if the receiver has been disposed</li>
	 *    <li>ERROR_THREAD_INVALID_ACCESS - if not called from the thread that created the receiver</li>
	 * </ul>
	 */
	public boolean isFocusControl () {
					checkWidget();
					return m_tableCursor.isFocusControl() || m_table.isFocusControl();
		}


	
		public TableViewer getTableViewer() {
			return m_tableViewer;
		}

	public CellEditor[] getCellComboEditors() {
		return m_cellComboEditors;
	}

	private void getConstraintValue() {
		if (m_cellComboEditors == null)
			return;			
		int colIndex = getSelectedColumnIndex();
		ToolsTextComboBoxCellEditor cellEditor = (ToolsTextComboBoxCellEditor)m_cellComboEditors[colIndex];
		if (cellEditor == null)
			return;
		int constrainType = ((Integer)cellEditor.getValue()).intValue();
		if (constrainType >= FILTER_ITEMS_DIALOG.length)
			return;
		int colType = getColumnType(colIndex);
		final ConstraintDialog dialog = 
			new ConstraintDialog(getShell(), colType, constrainType);
		Display.getDefault().syncExec(new Runnable() {
       		public void run() {
				dialog.open();
       		}
		});		
		if (dialog.getReturnCode() != Dialog.OK) {
			if (m_filterItemData != null)
				m_filterItemData[colIndex] = null;
			cellEditor.setText("");
			return;
		}
		String tmp = dialog.getValue();
		cellEditor.addValue(tmp);
		m_cellComboEditors[colIndex].deactivate();
		m_tableCursor.setSelection(0, colIndex);
	}
	
	private void setAutoCommitOff() {
	    try {
			if (m_session.getConnection().getAutoCommit()) {
				m_session.getConnection().setAutoCommit(false);
				logConsole(Resources.getString("Change_AutoCommit_Mode_To_Off"));
			}
	    } catch (SQLException ex) {
			logConsoleError(Resources.getString("Error_Change_AutoCommit_Mode_To_Off"));
			SQLStudioLog.getLogger().error(Resources.getString("Error_Change_AutoCommit_Mode_To_Off"), ex);
	    }    				      		        	
	}

	private void resetAutoCommitMode() {
	    try {
			if (m_session.getSessionAttributes().getAutocommit().equals("ON")) {
				if (!m_session.getConnection().getAutoCommit()) {
					m_session.getConnection().setAutoCommit(true);
					logConsole(Resources.getString("Reset_AutoCommit_Mode_To_On"));
				}
			}
	    } catch (SQLException ex) {
			logConsoleError(Resources.getString("Error_Reset_AutoCommit_Mode_To_On"));
			SQLStudioLog.getLogger().error(Resources.getString("Error_Reset_AutoCommit_Mode_To_On"), ex);
	    }    				      		        	
	}



public void addMouseListener(MouseListener listener) {
	m_tableCursor.addMouseListener(listener);
}

}
