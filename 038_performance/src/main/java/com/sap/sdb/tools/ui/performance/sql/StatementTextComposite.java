/*
 * Shows the SQL text of a bottleneck statement chosen elsewhere in the performance analysis, in a
 * read-only source viewer with syntax partitioning, under a heading. The composite registers with
 * the analysis event manager. A statement-detail event stores the statement and calls refresh.
 * Refresh loads the text, records the parameter ranges as document positions and reformats the
 * text with line breaks, shifting those ranges as tokens grow or shrink. A later
 * parameter-selected event scrolls to the tracked range and selects it, and a context menu opens
 * the text in an SQL editor, copies it, or opens the table or view definition named by the
 * selection.
 */
package com.sap.sdb.tools.ui.performance.sql;

import com.sap.sdb.tools.analysis.performance.model.sql.PaMdlSqlInternalException;
import com.sap.sdb.tools.analysis.performance.model.sql.PaMdlSqlParamNotAvailableException;
import com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.IBottleneckCandidate;
import com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ICumulativeSqlStatement;
import com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ISingleSqlStatement;
import com.sap.sdb.tools.analysis.performance.model.sql.monitoring.IMonitoringState;
import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.resources.ResourceImages;
import com.sap.sdb.tools.resources.performance.IAnalysisEvent;
import com.sap.sdb.tools.resources.performance.IAnalysisEventListener;
import com.sap.sdb.tools.resources.performance.sql.ISqlPerformanceAnalysis;
import com.sap.sdb.tools.ui.editors.toolseditor.CodeScanner;
import com.sap.sdb.tools.ui.editors.toolseditor.PartitionScanner;
import com.sap.sdb.tools.ui.performance.Activator;
import com.sap.sdb.tools.ui.performance.PaUiLog;
import com.sap.sdb.tools.ui.performance.document.PaUiSourceViewerConfiguration;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioUIPlugin;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.text.NumberFormat;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Acts as an IAnalysisEventListener, and mContent is replaced only from analysisEvent, so every
 * text change starts from an event.
 */
public class StatementTextComposite extends Composite implements IAnalysisEventListener {
	/**
	 * Supplies the connection key used to fetch an SQL session and the user name for the editor
	 * and table-definition actions.
	 */
	protected ISqlPerformanceAnalysis mAnalysis;
	protected IMonitoringState mMonitoringState;

	protected Font labelFont;
	protected Font headingFont;
	protected Font subHeadingFont;
	protected Font statementFont;

	protected Label  heading;

	/**
	 * Set to exactly four fraction digits with grouping, so 1234.5 would format as "1,234.5000" in
	 * an English locale.
	 */
	protected NumberFormat mNumberFormat;

	/**
	 * Statement currently shown; refresh handles ISingleSqlStatement and ICumulativeSqlStatement
	 * and leaves the text empty for anything else, including null.
	 */
	protected IBottleneckCandidate mContent;

	protected SourceViewer mStatementText;
	/**
	 * Current parameter ranges as {offset, length} pairs in the displayed text; format shifts the
	 * offsets and addNewPositions registers them as document positions. Null makes
	 * parameter-selected events do nothing.
	 */
	protected int[][] mParamPositions;
	/**
	 * Offsets of the same parameters in the unformatted text; format compares scanner token
	 * offsets, which refer to that text, against these while writing shifted offsets into
	 * mParamPositions.
	 */
	protected int[][] mParamPositionsOld;

	protected Menu mContextMenu;

	/**
	 * True while the viewer shows an error document, which has neither a partitioner nor the
	 * parameter position category; refresh reads the previous value to decide whether the document
	 * can be reused.
	 */
	protected boolean mErrorOccured = false;
	
	/**
	 * Position category added to each document built by createDocument; parameter ranges are
	 * stored under it so analysisEvent can look them up by index.
	 */
	private static final String CATEGORY_PARAM_POSITION = "CatParamPosition";

	/**
	 * Builds the heading, the bordered viewer and its context menu, then registers for events. The
	 * viewer starts with an empty partitioned document, so the first refresh can replace its text
	 * in place.
	 */
	public StatementTextComposite(Composite parent, ISqlPerformanceAnalysis analysis, IMonitoringState monState) {
		super(parent, SWT.NONE);
		PaUiLog.getLogger().trace("Entering");
		// set the members
		mAnalysis = analysis;
		mMonitoringState = monState;

		// get some number format for display
		mNumberFormat = NumberFormat.getNumberInstance();
		mNumberFormat.setGroupingUsed(true);
		mNumberFormat.setMaximumFractionDigits(4);
		mNumberFormat.setMinimumFractionDigits(4);

		// get the fonts for displaying the labels and values
		labelFont = JFaceResources.getFontRegistry().getBold(JFaceResources.DIALOG_FONT);
		headingFont = JFaceResources.getFontRegistry().getBold(JFaceResources.DIALOG_FONT);
		subHeadingFont = JFaceResources.getFontRegistry().get(JFaceResources.DIALOG_FONT);
		statementFont = JFaceResources.getFontRegistry().get(JFaceResources.TEXT_FONT);

		Font font = parent.getFont();
		setFont(font);

		// Create layout
		GridLayout layout = new GridLayout();
		layout.marginWidth = 2;
		layout.marginHeight = 2;
		setLayout(layout);
		GridData griddata = new GridData(SWT.FILL, SWT.FILL, true, true);
		// Lets this composite span three columns of the parent's grid.
		griddata.horizontalSpan = 3;
		setLayoutData(griddata);
		setBackground(parent.getBackground());

		// 2. Statement Section heading
		heading = new Label(this, SWT.NONE);
		heading.setText("Statement");
		heading.setBackground(parent.getBackground());


		// 3. Statement
		Composite text = new Composite(this, SWT.BORDER);
		layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		text.setLayout(layout);
		griddata = new GridData(SWT.FILL, SWT.FILL, true, true);
		// The hint sets the preferred width to 100 pixels instead of the text's computed width;
		// FILL with grab still lets the cell grow.
		griddata.widthHint = 100;
		text.setLayoutData(griddata);
		text.setBackground(getParent().getBackground());

		mStatementText = new SourceViewer(text, null,  SWT.H_SCROLL | SWT.V_SCROLL | SWT.WRAP | SWT.READ_ONLY);
		mStatementText.configure(new PaUiSourceViewerConfiguration());
		// Same partitioning name as the one createDocument installs its FastPartitioner under.
		mStatementText.setDocumentPartitioning("__tools_partitioning");
		mStatementText.setEditable(false);
		mStatementText.getTextWidget().setFont(statementFont);
		// Since mErrorOccured starts false, this document is the one refresh first writes into.
		mStatementText.setDocument(createDocument(""));

		griddata = new GridData(SWT.FILL, SWT.FILL, true, true);
		griddata.widthHint = 100;
		griddata.heightHint = 100;
		mStatementText.getTextWidget().setLayoutData(griddata);
		mStatementText.getTextWidget().layout(true);

		layout(true);

		// Create Copy action
		final CopyAction copyAction = new CopyAction();
		copyAction.setId(ActionFactory.COPY.getId());

		// Create context menu
		Menu menu = new Menu(mStatementText.getTextWidget());
		mStatementText.getTextWidget().setMenu(menu);

		MenuItem menuItem = new MenuItem(menu, SWT.NULL);
		menuItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				PaUiLog.getLogger().trace("Entering");
				openSQLEditor();
			}
		});
		menuItem.setText("Edit");
		menuItem.setImage(ResourceImages.getImage("obj16/sqldialog"));

		new MenuItem(menu, SWT.SEPARATOR);

		MenuItem menuItem3 = new MenuItem(menu, SWT.NULL);
		menuItem3.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				PaUiLog.getLogger().trace("Entering");
				copyAction.run();
			}
		});
		menuItem3.setText("Copy");
		menuItem3.setImage(ResourceImages.getImage("obj16/copy_edit"));

		// add separator
		new MenuItem(menu, SWT.SEPARATOR);

		MenuItem menuItem5 = new MenuItem(menu, SWT.NULL);
		menuItem5.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				PaUiLog.getLogger().trace("Entering");
				showTableDef();
			}
		});
		menuItem5.setText("Show Table/View Definiton");
		menuItem5.setImage(ResourceImages.getImage("obj16/tabledef"));

		// Register as analysis change listener
		Activator.getDefault().getAnalysisEventManager().addListener(this, IAnalysisEvent.ANALYSIS_EVENT_START | IAnalysisEvent.ANALYSIS_EVENT_STOP | IAnalysisEvent.BOTTLENECK_STATEMENT_DETAIL | IAnalysisEvent.BOTTLENECK_STATEMENT_PARAM_SELECTED);
	}

	/**
	 * Called by SWT when disposing the control
	 */
	@Override
	public void dispose() {
		// Removes this listener before the widget is disposed, so the event manager no longer
		// holds it.
		PaUiLog.getLogger().trace("Entering");
		// Unregister as analysis change listener
		Activator.getDefault().getAnalysisEventManager().removeListener(this);
		super.dispose();
	}

	/**
	 * Called by Java garbage collector when disposing the control
	 */
	@Override
	protected void finalize() throws Throwable {
		// Same unregistration as in dispose, run again when the object is collected.
		PaUiLog.getLogger().trace("Entering");
		// Unregister as analysis change listener
		Activator.getDefault().getAnalysisEventManager().removeListener(this);
		super.finalize();
	}

	/**
	 * Reloads the text for mContent, reformats it and resets heading, selection and layout. Redraw
	 * is off while the document is rewritten several times (replace, position updates, format) and
	 * back on afterwards.
	 */
	protected void refresh() {
		PaUiLog.getLogger().trace("Entering");
		String stmt="";

		// Remembered so that a viewer currently holding an error document gets a new document
		// instead of having its text replaced.
		boolean oldErrorState=mErrorOccured;

		if(mContent instanceof ISingleSqlStatement){
			try {
				stmt = ((ISingleSqlStatement)mContent).getCompleteStatementStringWithParams();
				mErrorOccured=false;
			} catch (PaMdlSqlParamNotAvailableException e) {
				stmt = e.getSqlStatement();
				mErrorOccured=false;
			} catch (PaMdlSqlInternalException e) {
				PaUiLog.getLogger().error("Could not retrieve SQL statement with parameters. Internal error occured. Refer to Event Log Viewer for details", e);
				mErrorOccured=true;
				stmt = "Could not retrieve SQL statement with parameters. Internal error occured. Refer to Event Log Viewer for details.";
			}
		} else if(mContent instanceof ICumulativeSqlStatement){
			stmt = ((ICumulativeSqlStatement)mContent).getCompleteStatement();
		}

		mStatementText.setRedraw(false);

		if (!mErrorOccured) {
			// Replacing the text keeps the existing partitioner and position category; after an
			// error document, which has neither, a fresh document is built instead.
			if (mStatementText.getDocument()!=null && !oldErrorState) {
				try {
					mStatementText.getDocument().replace(0, mStatementText.getDocument().getLength(), stmt);
				} catch (BadLocationException e) {}
			} else {
				mStatementText.setDocument(createDocument(stmt));
			}

			// set the parameter positions
			setParamPositions();

			// Runs after setParamPositions because it shifts the parameter offsets loaded there so
			// they match the reformatted text.
			format();
		} else {
			// The error document has no partitioner, so the message appears without SQL
			// partitioning.
			mStatementText.setDocument(createErrorDocument(stmt));
		}

		mStatementText.setRedraw(true);

		// Single statements add their date and time to the heading in parentheses; content of any
		// other type leaves the heading unchanged.
		if(mContent instanceof ISingleSqlStatement)
			heading.setText("Statement ("+((ISingleSqlStatement)mContent).getDateTime()+")");
		else if(mContent instanceof ICumulativeSqlStatement)
			heading.setText("Statement");

		// Clears any selection left from the previous statement and puts the caret at the start.
		mStatementText.getTextWidget().setSelection(0, 0);

		// Reapplies the same layout data as the constructor and lays out again after the text
		// changed.
		GridData griddata = new GridData(SWT.FILL, SWT.FILL, true, true);
		griddata.widthHint = 100;
		griddata.heightHint = 100;
		mStatementText.getTextWidget().setLayoutData(griddata);
		mStatementText.getTextWidget().layout(true);

		mStatementText.refresh();

		layout(true);
	}

	/**
	 * Builds a document holding the text, with a FastPartitioner from PartitionScanner registered
	 * under "__tools_partitioning" and the parameter position category. Without that category,
	 * getPositions and addPosition throw BadPositionCategoryException.
	 */
	protected IDocument createDocument(String statement) {
		PaUiLog.getLogger().trace("Entering");

		Document doc = new Document();

		if (doc != null) {
			doc.set(statement);

			// set the document partitioner
			if (doc.getDocumentPartitioner() != null)
				doc.getDocumentPartitioner().disconnect();

			IDocumentExtension3 extension3 = (IDocumentExtension3) doc;
			IDocumentPartitioner partitioner =
				new FastPartitioner(
					new PartitionScanner(),
					PartitionScanner.TOOLS_PARTITION_TYPES);
			extension3.setDocumentPartitioner(
				"__tools_partitioning",
				partitioner);
			// The partitioner computes partitions for the document only once it is connected to
			// it.
			partitioner.connect(doc);
			
			// add position category for parameter positions
			doc.addPositionCategory(CATEGORY_PARAM_POSITION);

		}
		return doc;
	}

	/**
	 * Plain document holding only the message: no partitioner and no parameter category, so
	 * getPositions on it throws BadPositionCategoryException, which analysisEvent catches and
	 * logs.
	 */
	protected IDocument createErrorDocument(String msg) {
		PaUiLog.getLogger().trace("Entering");

		Document doc = new Document();

		if (doc != null) {
			doc.set(msg);
		}
		return doc;
	}

	// --- IAnalysisEventListener -----------------------------------------------
	public void analysisEvent(IAnalysisEvent event) {
		PaUiLog.getLogger().trace("Entering");
		// A statement-detail event replaces mContent only when its source is a single or
		// cumulative statement; any other source leaves the view as it is.
		if (event.getType() == IAnalysisEvent.BOTTLENECK_STATEMENT_DETAIL) {
			if (event.getSource() instanceof ISingleSqlStatement) {
				mContent = (ISingleSqlStatement)event.getSource();
				refresh();
			} else if (event.getSource() instanceof ICumulativeSqlStatement){
				mContent = (ICumulativeSqlStatement)event.getSource();
				refresh();
			}
		}
		else if(event.getType() == IAnalysisEvent.BOTTLENECK_STATEMENT_PARAM_SELECTED){
			// The source is a 1-based parameter number, so number 2 selects paramPositions[1].
			if(mParamPositions != null && event.getSource() instanceof Integer){
				int paramNo = (Integer) event.getSource();
				try{
					Position[] paramPositions = mStatementText.getDocument().getPositions(CATEGORY_PARAM_POSITION);
					// An empty category means no parameters were registered, and nothing is
					// selected.
					if(paramPositions.length > 0){
						// Reveals the range first so the selection set next is scrolled into view.
						mStatementText.revealRange(paramPositions[paramNo-1].getOffset(), paramPositions[paramNo-1].getLength());
						mStatementText.setSelectedRange(paramPositions[paramNo-1].getOffset(), paramPositions[paramNo-1].getLength());
					}
				} catch (BadPositionCategoryException e){
					PaUiLog.getLogger().error("Could not find parameter position in statement.", e);
				}
			}
		}
	}
	// --------------------------------------------------------------------------

	protected String removeUnprintableChars(String text) {
		// The platform line separator is used as a regular expression, so where it is "\r\n" each
		// such pair becomes "\n"; each tab becomes four spaces, e.g. "a\tb" gives "a    b".
		PaUiLog.getLogger().trace("Entering");
		String result = text.replaceAll(System.getProperty("line.separator"), "\n");
		result = result.replaceAll("\t", "    ");

		return result;
	}

	protected void openSQLEditor() {
		// Opens an SQL editor on the analysis connection with the text as displayed, that is after
		// format. A failed session lookup is logged and reported, and the editor is then opened
		// with a null session.
		PaUiLog.getLogger().trace("Entering");
		UM_SessionSQL session = null;
		try {
			// The session comes from the connection key's database and is looked up by that same
			// connection key.
			session = mAnalysis.getConnectionKey().getDatabase().getDatabase().getSessionSQL(mAnalysis.getConnectionKey().getConnectionKey());
		} catch (UM_Exception e1) {
			PaUiLog.getLogger().error("Could not retrieve session for SQL Edior", e1);
			MessageDialog.openError(getShell(), "Error" , "Could not retrieve session for SQL Editor. Internal Error occured. Refer to the Event Log Viewer for details.");	
		}
		try {
			SQLStudioUIPlugin.openSQLEditor(mAnalysis.getConnectionKey(),
											session,
							                mStatementText.getTextWidget().getText(),
							                "SQL PA: Edit Statement");
		} catch (PartInitException e) {
			PaUiLog.getLogger().error("Error while opening SQL Editor for SQL Performance Analysis.", e);
			MessageDialog.openError(getShell(), "Error" , "Could not open SQL Editor. Internal Error occured. Refer to the Event Log Viewer for details.");	
		}
	}
	
	protected void showTableDef() {
		PaUiLog.getLogger().trace("Entering");
		// Opens the definition named by the selected text after trimming; an empty selection only
		// shows a hint to select the full name.
		String text = mStatementText.getTextWidget().getSelectionText().trim();
		
		if(text != null && !text.equals("")){
			
			String schema = "";
			String tableName = "";
			
			// Without a dot, the selection is taken as a table in the connected user's schema, so
			// selecting EMP while connected as user U looks up U.EMP.
			if(text.indexOf('.') == -1){
				// no schema name given => get user name
				tableName = text;
				try {
					schema = mAnalysis.getConnectionKey().getConnectionKey().getUserName();
				} catch (UM_Exception e) {
					PaUiLog.getLogger().error("Could not retrieve user name for connected user", e);
					MessageDialog.openError(getShell(), "Error" , "Could not retrieve user name for connected user. Internal Error occured. Refer to the Event Log Viewer for details.");
				}
			} else {
				// schema name maybe given
				String[] parts = text.split("\\.");
				// split takes a regular expression, hence the escaped dot. With exactly two parts,
				// one leading and one trailing quote is stripped from each, so
				// "\"SYS\".\"TABLES\"" yields schema SYS and table TABLES.
				if(parts.length == 2){
					// table name given including schema
					// => strip leading and finishing "
					schema = parts[0].trim();
					if(schema.charAt(0) == '"')
						schema = schema.substring(1);
					if(schema.charAt(schema.length()-1) == '"')
						schema = schema.substring(0, schema.length()-1);
					tableName = parts[1].trim();
					if(tableName.charAt(0) == '"')
						tableName = tableName.substring(1);
					if(tableName.charAt(tableName.length()-1) == '"')
						tableName = tableName.substring(0, tableName.length()-1);
				} else {
					// More than one dot, e.g. a.b.c, gives more than two parts and is reported as
					// not found.
					MessageDialog.openError(getShell(), "Error" , "Could not open Table/View Definition for '"+text+"'. No such table or view definition found.");	
				}
				
			}
			
			// Session lookup works as in openSQLEditor.
			UM_SessionSQL session = null;
			try {
				session = mAnalysis.getConnectionKey().getDatabase().getDatabase().getSessionSQL(mAnalysis.getConnectionKey().getConnectionKey());
			} catch (UM_Exception e1) {
				PaUiLog.getLogger().error("Could not retrieve session for SQL Edior", e1);
				MessageDialog.openError(getShell(), "Error" , "Could not retrieve session for SQL Editor. Internal Error occured. Refer to the Event Log Viewer for details.");	
			}
			
			try {
				IEditorPart editor = SQLStudioUIPlugin.openTableEditor(mAnalysis.getConnectionKey(),
												session,
								                schema,
								                tableName,
								                true);
				// A null editor is reported as a missing definition or missing permission.
				if(editor == null){
					MessageDialog.openError(getShell(), "Error" , "Could not open Table/View Definition for '"+text+"'. No such table or view definition found or no permission to access the definition.");	
				}
			} catch (PartInitException e) {
				// Each failure type is logged and shown as an internal error naming the selection.
				PaUiLog.getLogger().error("Error while opening Table/View Definition for '"+text+"'.", e);
				MessageDialog.openError(getShell(), "Error" , "Could not open Table/View Definition for '"+text+"'. Internal Error occured. Refer to the Event Log Viewer for details.");	
			} catch (SQLException e) {
				PaUiLog.getLogger().error("Error while opening Table/View Definition for '"+text+"' for SQL Performance Analysis.", e);
				MessageDialog.openError(getShell(), "Error" , "Could not open Table/View Definition for '"+text+"'. Internal Error occured. Refer to the Event Log Viewer for details.");	
			} catch (InterruptedException e) {
				PaUiLog.getLogger().error("Error while opening Table/View Definition for '"+text+"' for SQL Performance Analysis.", e);
				MessageDialog.openError(getShell(), "Error" , "Could not open Table/View Definition for '"+text+"'. Internal Error occured. Refer to the Event Log Viewer for details.");	
			} catch (InvocationTargetException e) {
				PaUiLog.getLogger().error("Error while opening Table/View Definition for '"+text+"' for SQL Performance Analysis.", e);
				MessageDialog.openError(getShell(), "Error" , "Could not open Table/View Definition for '"+text+"'. Internal Error occured. Refer to the Event Log Viewer for details.");	
			}
		} else {
			MessageDialog.openInformation(getShell(), "Show Table/View Definition" , "Please select the complete table name including schema if given.");
		}		
	}
	
	/**
	 * Rebuilds the statement from scanner tokens into newText and replaces the whole document in
	 * one step. Whitespace runs become one space, listed keywords start a new line, EXECUTE and
	 * semicolons end one, and commas add a line break plus tab. For each token,
	 * adjustParameterPositions gets the old and new length so parameter offsets follow.
	 */
	protected void format(){
		PaUiLog.getLogger().trace("Entering");
		
		// The scanner's tokens drive three branches below: whitespace, tokens whose data is a
		// TextAttribute, and everything else.
		RuleBasedScanner scan = new CodeScanner(Activator.getDefault().getColorProvider(),Activator.getDefault().getSyntax());
		
		Document document = (Document) mStatementText.getDocument();
	
		int start = 0;
		// The scan covers the whole document from offset 0, so token offsets refer to the
		// unformatted text.
		int length = document.getLength();
		
		scan.setRange(document, start, length);
		IToken tok = scan.nextToken();
		String newText = "";
		
		try {
			while(tok != null && !tok.isEOF()){
				// Whitespace => replace by space
				if(tok.isWhitespace()){
					int tokenStart = scan.getTokenOffset();
					int tokenLength = scan.getTokenLength();
					// Whitespace at offset 0 is dropped, giving a new length of zero; elsewhere a
					// run of three blanks becomes one space, a change of minus two.
					if(tokenStart > 0){
						newText += " ";
						adjustParameterPositions(tokenStart, tokenLength, " ".length());						
					} else {
						adjustParameterPositions(tokenStart, tokenLength, "".length());						
					}
				} 
				// tokens with a text attribute => line break before some keywords
				else if(tok.getData() != null && tok.getData() instanceof TextAttribute) {
					int tokenStart = scan.getTokenOffset();
					int tokenLength = scan.getTokenLength();
					String tokText = document.get(tokenStart, tokenLength);
					// Compared ignoring case, so "WHERE" and "where" both get a line break before
					// them; the new length counts the separator plus the keyword.
					if( tokText.equalsIgnoreCase("and")		|| tokText.equalsIgnoreCase("begin") ||
						tokText.equalsIgnoreCase("catch") 	|| tokText.equalsIgnoreCase("end") 	 ||
						tokText.equalsIgnoreCase("from") 	|| tokText.equalsIgnoreCase("else")  ||
						tokText.equalsIgnoreCase("into") 	|| tokText.equalsIgnoreCase("if") 	 ||
						tokText.equalsIgnoreCase("or") 		|| tokText.equalsIgnoreCase("order") ||
						tokText.equalsIgnoreCase("set") 	|| tokText.equalsIgnoreCase("then")  ||
						tokText.equalsIgnoreCase("try") 	|| tokText.equalsIgnoreCase("union") ||
						tokText.equalsIgnoreCase("where") 	|| tokText.equalsIgnoreCase("while") 
						){
						newText += SQLStudioUIPlugin.LINE_SEP;
						newText += tokText;
						adjustParameterPositions(tokenStart, tokenLength, (SQLStudioUIPlugin.LINE_SEP+tokText).length());						
					} else if (tokText.equalsIgnoreCase("execute")){
						newText += tokText;
						newText += SQLStudioUIPlugin.LINE_SEP;						
						adjustParameterPositions(tokenStart, tokenLength, (tokText+SQLStudioUIPlugin.LINE_SEP).length());						
					} else {
						// A token starting with // is moved onto a new line.
						if(tokText.trim().startsWith("//")){
							// comment line => make sure comment is in new line
							newText += SQLStudioUIPlugin.LINE_SEP;
							newText += tokText;
							adjustParameterPositions(tokenStart, tokenLength, (SQLStudioUIPlugin.LINE_SEP+tokText).length());
						} else {
							// other stuff
							newText += tokText;
							adjustParameterPositions(tokenStart, tokenLength, tokText.length());
						}	
					}
				} 
				// simply copy
				else {
					int tokenStart = scan.getTokenOffset();
					int tokenLength = scan.getTokenLength();
					String tokText = document.get(tokenStart, tokenLength);
					// Tokens without a TextAttribute reach this branch; commas and semicolons are
					// matched here by their text.
					if(tokText.equalsIgnoreCase(",")){
						newText += tokText;
						// line break and indent after each comma
						newText += SQLStudioUIPlugin.LINE_SEP + '\t';
						// The new length is 1 plus the separator length plus 1, so with a
						// one-character separator a comma grows by two and each later parameter
						// moves right by two.
						adjustParameterPositions(tokenStart, tokenLength, (tokText + SQLStudioUIPlugin.LINE_SEP + '\t').length());						
					} else if(tokText.equalsIgnoreCase(";")){
						newText += tokText;
						newText += SQLStudioUIPlugin.LINE_SEP;
						adjustParameterPositions(tokenStart, tokenLength, (tokText+SQLStudioUIPlugin.LINE_SEP).length());						
					} else {
						newText += tokText;
						adjustParameterPositions(tokenStart, tokenLength, tokText.length());						
					}
				}
				tok = scan.nextToken();
			}
						
			// replace the whole doc content with the new text
			document.replace(start, length, newText);
			
			document.replace(0, 0, "");
			
			// The positions registered before formatting no longer match the new text, so they are
			// cleared and re-added from the shifted mParamPositions.
			removeOldPositions();
			addNewPositions();
		} catch (BadLocationException e) {
			// A bad token range abandons the pass before any replacement, so the document keeps
			// its previous text.
			PaUiLog.getLogger().error("Error while formatting the sql statement", e);
		}
	}
	
	/**
	 * Shifts each parameter whose original offset lies at or after the token's end by newLength
	 * minus oldLength. Example: a token at offset 10 of length 3 replaced by one character moves
	 * parameters originally at 13 or later left by 2, while one at 12 stays. Calls add up as
	 * tokens are handled in order.
	 */
	protected void adjustParameterPositions(int offset, int oldLength, int newLength){
		PaUiLog.getLogger().trace("Entering");
		
		if(mParamPositions != null && oldLength != newLength){
			// shift parameters behind the changed token
			for(int i=0; i < mParamPositions.length; i++){
				int[] paramPosOld = mParamPositionsOld[i];
				int[] paramPos = mParamPositions[i];
				if(paramPosOld[0] >= offset + oldLength){
					paramPos[0] = paramPos[0] + (newLength -  oldLength);
				}
			}
		}
	}
	
	/**
	 * Only single statements carry parameters; the previous text's positions are removed before
	 * new ones are loaded. The two fetches fill the array that gets shifted and the reference
	 * array of original offsets.
	 */
	protected void setParamPositions(){
		PaUiLog.getLogger().trace("Entering");
		if(mContent instanceof ISingleSqlStatement){
			removeOldPositions();
			mParamPositions = ((ISingleSqlStatement)mContent).getParameterPositions();
			mParamPositionsOld = ((ISingleSqlStatement)mContent).getParameterPositions();
			addNewPositions();
		}
	}
	
	/**
	 * A missing category, as on an error document, clears mParamPositions, so addNewPositions and
	 * parameter selection then do nothing.
	 */
	protected void removeOldPositions(){
		PaUiLog.getLogger().trace("Entering");
		// remove old positions if any
		try{
			Position[] oldPositions = mStatementText.getDocument().getPositions(CATEGORY_PARAM_POSITION);
			for(int i=0; i < oldPositions.length; i++){
				Position oldPos = oldPositions[i];
				mStatementText.getDocument().removePosition(CATEGORY_PARAM_POSITION, oldPos);
			}
		} catch (BadPositionCategoryException e) {
			PaUiLog.getLogger().error("Could not set parameter position in statement.", e);
			mParamPositions = null;
		}	
	}

	/**
	 * Registers each {offset, length} pair as a position. A pair outside the document stops the
	 * loop and clears mParamPositions, and pairs added before it stay registered.
	 */
	protected void addNewPositions(){
		PaUiLog.getLogger().trace("Entering");
		if(mParamPositions != null){
			for(int i=0; i < mParamPositions.length; i++){
				int[] paramPos = mParamPositions[i];
				try {
					mStatementText.getDocument().addPosition(CATEGORY_PARAM_POSITION, new Position(paramPos[0], paramPos[1]));
				} catch (BadLocationException e) {
					PaUiLog.getLogger().error("Could not set parameter position in statement.", e);
					mParamPositions = null;
					break;
				} catch (BadPositionCategoryException e) {
					PaUiLog.getLogger().error("Could not set parameter position in statement.", e);
					mParamPositions = null;
					break;
				}
			}
		}	
	}
	
	/**
	 * Colours each parameter range dark yellow, using offsets fetched afresh from the statement
	 * rather than shifted ones, and stores them in mParamPositions. Display.getCurrent() is null
	 * on a thread without a display, so this must run on the UI thread.
	 */
	protected void colorParams(){
		PaUiLog.getLogger().trace("Entering");
		if(mContent instanceof ISingleSqlStatement){
			mParamPositions = ((ISingleSqlStatement)mContent).getParameterPositions();
			for(int i=0; i < mParamPositions.length; i++){
				int[] paramPos = mParamPositions[i];
				mStatementText.setTextColor(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_YELLOW), paramPos[0], paramPos[1], false);
			}
		}
	}
	
	/**
	 * Writes each partition's type, offset, length and text to the console error log. It connects
	 * a new FastPartitioner to the document rather than using the one the document already has.
	 */
	public void printPartitions(IDocument document) {
		PaUiLog.getLogger().trace("Entering");
		StringBuffer buffer = new StringBuffer();
		IDocumentPartitioner partitioner = new FastPartitioner(new PartitionScanner(), PartitionScanner.TOOLS_PARTITION_TYPES);
		partitioner.connect(document);
		ITypedRegion[] partitions = partitioner.computePartitioning(0, document.getLength());
		for (int i = 0; i < partitions.length; i++) {
			try {
				buffer.append("Partition type: " + partitions[i].getType() + ", offset: " + partitions[i].getOffset() + ", length: " + partitions[i].getLength());
				buffer.append("\n");
				buffer.append("Text:\n");
				buffer.append(document.get(partitions[i].getOffset(), partitions[i].getLength()));
				buffer.append("\n---------------------------\n\n\n");
			} catch (BadLocationException e) {
				e.printStackTrace();
			}
		}
		CorePlugin.logConsoleError(buffer.toString());
	}

	/**
	 * Copies the selected text, or the whole text when nothing is selected, as plain text. The
	 * clipboard is created on first use and then reused; any exception is logged, not shown.
	 */
	private class CopyAction extends Action {
		private Clipboard clipboard;

		public CopyAction() {
			super("Copy");
			PaUiLog.getLogger().trace("Entering");
		}

		/*
		 * @see org.eclipse.jface.action.IAction#run()
		 */
		public void run() {
			PaUiLog.getLogger().trace("Entering");
			try {

				if (clipboard == null) 
					clipboard = new Clipboard(mStatementText.getControl().getDisplay());

				//get data to copy
				Object[] data;
				if(mStatementText.getTextWidget().getSelectionCount() > 0)
					data = new Object[]{mStatementText.getTextWidget().getSelectionText()};
				else
					data = new Object[]{mStatementText.getTextWidget().getText()};

				Transfer[] transferTypes = new Transfer[] {TextTransfer.getInstance()};
				clipboard.setContents(data, transferTypes);

			}	catch (Exception e) { 
				PaUiLog.getLogger().error("Copy to clipboard failed.", e);
			}

		}
	}

}
