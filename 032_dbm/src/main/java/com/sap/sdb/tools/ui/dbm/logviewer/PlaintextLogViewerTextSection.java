/*
 * Shows a large plain-text log in a virtual SWT table with one row per line, but fills in text
 * only for the chunks around the visible rows. The chunks come from a structured view of the
 * trace. After every scroll, key press, drag and search step, moveTextWindow maps the visible rows
 * to chunk indexes, keeps the rows that overlap the old window and fills the rest through setText.
 * A navigation bar above the table offers a line-number toggle, a case-sensitive text search in
 * both directions across chunks, and copying of selected lines to the clipboard. The key, mouse
 * and scroll handlers keep the selection in fields (firstLineSelected, lastLineSelected,
 * mCurrentLine) and re-apply it after each reload, because a reload removes and recreates rows.
 */
package com.sap.sdb.tools.ui.dbm.logviewer;

import com.sap.sdb.tools.analysis.trace.model.api.IStructuredTrace;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredView;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredViewListElement;
import com.sap.sdb.tools.analysis.trace.model.api.TMInternalException;
import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.core.ui.logging.Logger;
import com.sap.sdb.tools.resources.ResourceImages;
import com.sap.sdb.tools.ui.dbm.DBMUIPlugin;
import com.sap.sdb.tools.ui.forms.editors.FormPart;
import com.sap.sdb.tools.ui.repository.access.RepositoryAccess;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Formatter;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.ImageHyperlink;

/**
 * Every chunk's extended data must carry LineStart, LineEnd and Start as decimal integers, because
 * they are read with Integer.parseInt wherever chunks are located or filled. A missing or
 * non-numeric value throws NumberFormatException, which the TMInternalException handlers here do
 * not catch.
 */
@SuppressWarnings("unused")
public class PlaintextLogViewerTextSection extends FormPart implements SelectionListener {
	
	private Text mText;
	protected Table mTextTable;
	private TableViewer mTextTableViewer;
	protected PlaintextLogViewer mLogViewer;
	/**
	 * When this is null, createNavigationBar and createTextViewer build nothing.
	 */
	protected IStructuredTrace mTrace = null;
	protected String mStructuredViewID;
	/**
	 * Chunk 0 is read as holding the highest line numbers: its LineEnd sets mMaxLineCount, and
	 * getChunkNumberByLine scans higher indexes for lower lines, so a higher index means earlier
	 * lines of the log.
	 */
	protected IStructuredViewListElement []mFileChunks;
	/**
	 * Lowest chunk index of the loaded window. A value of -1 means nothing is loaded, and the next
	 * moveTextWindow then clears the table and fills every window chunk.
	 */
	protected int mCurrentChunkWindowStart = -1;
	/**
	 * Highest chunk index of the loaded window, which is the chunk with the earliest lines in it.
	 */
	protected int mCurrentChunkWindowEnd = -1;
	protected int mPreviousChunk;
	protected int mNextChunk;
	/**
	 * Row count of the virtual table, taken as chunk 0's LineEnd plus one; row indexes equal
	 * zero-based line numbers.
	 */
	protected int mMaxLineCount;
	/**
	 * Decimal text of mMaxLineCount. Only its length (number padding) and its rendered width
	 * (line-number column) are used.
	 */
	protected String mDummyLineNumber;
	protected StringBuffer mLineNumber;
	/**
	 * Holds the vertical scroll bar selection recorded by moveTextWindow and handleEvent.
	 */
	protected int mLastLineSelected;
	protected int mChunksToLoad;
	/**
	 * Table top index after the last reload or handled event. When the scroll bar reports no
	 * detail, handleEvent compares the new top index with this value to infer the scroll
	 * direction.
	 */
	protected int mCurrentTopIndex;
	
	protected Font labelFont;
	
	protected GridData textFieldGridData;
	protected Composite body;
	protected Composite detailsNavigation;
	
	// detailsNavigation children
	protected Button showLineNumbers;
	protected Button searchCaseSensitive;
	protected Label searchHeading;
	protected Label searchMessage;
	protected Combo searchText;
	protected ImageHyperlink searchNext;
	protected ImageHyperlink searchPrev;
	protected ImageHyperlink copyToClipboard;
	protected Label chunkCounter;
	
	protected Label naviseparator;
	protected Label separator1;
	protected Label separator2;
	
	protected IHyperlinkListener hyperlinkListener;
	protected Clipboard mClipboard;
	protected Formatter mFormatter;
	protected String searchString;
	/**
	 * Absolute file offset (chunk Start plus chunk-relative hit) of the first hit found since
	 * construction or the last refresh.
	 */
	protected int firstHit;
	protected int firstHitChunk;
	/**
	 * Chunk-relative offset of the current hit. The search methods cut the chunk text at this
	 * point to continue past it.
	 */
	protected int currentHit;
	/**
	 * Table row of the current hit. If the caret has moved off this row, the next search restarts
	 * from the caret row.
	 */
	protected int absCurrentHitLine;
	/**
	 * Absolute offset of the current hit. -1 means there is no current hit; typing in the search
	 * box, scroll bar events and refresh all reset it to -1.
	 */
	protected int absCurrentHit;
	/**
	 * Set by searchNext when nothing is found and the caret's chunk is the last entry of the chunk
	 * array.
	 */
	protected boolean searchBeginOfFileReached;
	protected boolean searchEndOfFileReached;
	/**
	 * True when the search text parses as an integer, line numbers are shown, and the number lies
	 * on the side of the selection the search moves toward. In that case a search may jump to that
	 * line instead of to a text hit.
	 */
	protected boolean possibleLineNumber;
	
	/**
	 * True between a left mouse down on a row and the left button's release; while it is true,
	 * mouse moves extend the selection.
	 */
	protected boolean leftMouseButtonPressed;
	
	protected int mCurrentLine;  // caret line (last selected line)
	protected boolean multiLineSelect;
	/**
	 * firstLineSelected and lastLineSelected form an inclusive row range. moveTextWindow and
	 * handleEvent re-select every row in it after rows are reloaded.
	 */
	protected int firstLineSelected;
	protected int lastLineSelected;
	/**
	 * Anchor row of the last plain left click; shift-clicks and drags extend the selection from
	 * this row.
	 */
	protected int lastIndex;
	
    /**
     * The order of steps matters. getFileChunks must run before createTextViewer, which sizes the
     * table and the number column from mMaxLineCount and mDummyLineNumber. moveTextWindow needs
     * the table, and because mCurrentChunkWindowStart is still -1 it performs the full first load.
     * The view is then scrolled to the last row and that row is selected, so the log opens at its
     * end.
     */
    public PlaintextLogViewerTextSection(PlaintextLogViewer logViewer, Composite parent, String title, IStructuredTrace trace, String structuredViewID) 
	{
		super(logViewer, parent, title, 4096);
		mTrace = trace;
		mStructuredViewID = structuredViewID;
		mLogViewer = logViewer;
		// Bold dialog font, applied to the search heading label.
		labelFont = JFaceResources.getFontRegistry().getBold("org.eclipse.jface.dialogfont");
		mFormatter = new Formatter(mLineNumber);
		
		getFileChunks();
		mChunksToLoad = 3;
		searchString = "";
		firstHit = -1;
		firstHitChunk = -1;
		currentHit = -1;
		mLastLineSelected = 0;
		createNavigationBar(body);
		createTextViewer(body);
		// If the table has no height yet, moveTextWindow takes its height-0 path and loads the
		// chunks around the last line.
		moveTextWindow();
		mTextTable.setTopIndex(mMaxLineCount-1);
		mCurrentLine = mMaxLineCount-1;
		mTextTable.forceFocus();
		mTextTable.select(mTextTable.getItemCount()-1);
		// The selection range starts as the single last row.
		firstLineSelected = lastLineSelected = mTextTable.getItemCount()-1;
		leftMouseButtonPressed = false;
	} 
    
	/**
	 * Stores the parent as body and gives it a one-column grid with 1-pixel margins, so the
	 * navigation bar and the table built later stack vertically.
	 */
	public void createContent(Composite parent)
	{
        body = parent;
        GridLayout layout= new GridLayout();
        layout.marginHeight= 1;
        layout.marginWidth= 1;
        body.setLayout(layout);
	}
	
	/**
	 * Empties the table before the part is disposed, and only while the table still exists.
	 */
	public void dispose()
	{
		if(!mTextTable.isDisposed()) 
		{
			mTextTable.removeAll();
		}
		super.dispose();
	}
	
	/**
	 * Builds a virtual multi-select table with a right-aligned line-number column and a text
	 * column. setItemCount creates a row for every line, but only rows in loaded chunks get text.
	 * Scrolling, keys and mouse selection are handled here rather than by the table's defaults, so
	 * the loaded chunk window can follow the view.
	 */
	public void createTextViewer(Composite parent)
	{
		if(mTrace!=null)
		{
			// text table for display of log text
			mTextTableViewer = new TableViewer(parent, SWT.VIRTUAL | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI | SWT.READ_ONLY | SWT.BORDER);
			mTextTable = mTextTableViewer.getTable();
			mTextTable.setLinesVisible(false);
			mTextTable.setHeaderVisible(false);
			textFieldGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
			textFieldGridData.heightHint = 50;
			textFieldGridData.widthHint = 50;
			mTextTable.setLayoutData(textFieldGridData);
			mTextTable.setFont(JFaceResources.getFont("org.eclipse.jface.textfont"));
			TableColumn col1 = new TableColumn(mTextTable, SWT.RIGHT);
			// The number column is as wide as mDummyLineNumber rendered twice;
			// setLineNumberColumnWidth later sets it to 0 when numbers are hidden.
			col1.setWidth(stringWidth(mDummyLineNumber));
			col1.setResizable(true);
			col1.setAlignment(SWT.RIGHT);
			TableColumn col2 = new TableColumn(mTextTable, SWT.LEFT);
			col2.setWidth(mTextTable.getBounds().width);
			col2.setResizable(true);

			mTextTable.setItemCount(mMaxLineCount);
			// Scroll bar events go to widgetSelected, which calls handleEvent with mouse set to
			// true.
			mTextTable.getVerticalBar().addSelectionListener(this);

			// key listener for scrolling, copying and selecting all lines
			mTextTable.addKeyListener(new KeyListener(){
				public void keyPressed(KeyEvent e) {		
					// Navigation keys are carried out by handleEvent with mouse set to false.
					// Setting doit to false stops the table's own handling, so the selection is
					// not moved twice.
					if (e.keyCode==SWT.ARROW_DOWN||e.keyCode==SWT.ARROW_UP || e.keyCode==SWT.PAGE_DOWN || e.keyCode==SWT.PAGE_UP || e.keyCode==SWT.END || e.keyCode==SWT.HOME) {
						handleEvent(e.keyCode, e.stateMask, false);
						e.doit=false;
					}
				}
				public void keyReleased(KeyEvent e) {
					// Copies on key release only when the modifiers are exactly Ctrl or
					// Ctrl+Shift; any other combination is ignored.
					if ((e.keyCode=='c' || e.keyCode=='C') && (e.stateMask==SWT.CTRL || e.stateMask==(SWT.CTRL|SWT.SHIFT))) {
						copyToClipboard();
					}
					// Ctrl+A records the full range in the fields as well as selecting it, so
					// later reloads re-select every row.
					if ((e.keyCode=='a' || e.keyCode=='A') && (e.stateMask==SWT.CTRL)) {
						firstLineSelected=0;
						lastLineSelected=mTextTable.getItemCount()-1;
						mCurrentLine=lastLineSelected;
						mTextTable.selectAll();
					}
				}
			});
			
			mTextTable.addMouseListener(new MouseListener(){
				public void mouseDoubleClick(MouseEvent e) {
					// ignore this mouse event
				}
				public void mouseDown(MouseEvent e) {
					// A click below the last row finds no item and changes nothing.
					if (mTextTable.getItem(new Point(e.x, e.y))!=null) { // only if text line is selected
						// A plain left click clears the selection, starts drag mode and makes the
						// clicked row the anchor, the whole range and the caret.
						if (e.button==1 && e.stateMask!=SWT.SHIFT) { // left mouse button without shift key pressed
							mTextTable.deselectAll();
							leftMouseButtonPressed=true;
							firstLineSelected=mTextTable.indexOf(mTextTable.getItem(new Point(e.x, e.y)));
							lastLineSelected=mTextTable.indexOf(mTextTable.getItem(new Point(e.x, e.y)));
							lastIndex = firstLineSelected;
							TableItem item = mTextTable.getItem(new Point(e.x, e.y));
							mTextTable.select(mTextTable.indexOf(item));
							mCurrentLine=mTextTable.indexOf(item);
						} else { // shift click or other mouse button: extend the selection
							// A shift-click or a click with another button spans from the anchor
							// to the clicked row, in ascending order. For example, anchor 50 and a
							// click on row 20 give rows 20..50, and the anchor becomes 20.
							firstLineSelected=lastIndex;
							lastLineSelected=mTextTable.indexOf(mTextTable.getItem(new Point(e.x, e.y)));
							if (firstLineSelected>lastLineSelected) {
								int temp = lastLineSelected;
								lastLineSelected=firstLineSelected;
								firstLineSelected=temp;
							}
							lastIndex = firstLineSelected;
							mCurrentLine=firstLineSelected;
							for (int i=firstLineSelected; i<=lastLineSelected; i++) {
								mTextTable.select(i);
							}
						}
					}
				}
				public void mouseUp(MouseEvent e) {
					// Only releasing the left button ends drag mode.
					if (e.button==1) { // left mouse button
						leftMouseButtonPressed=false;
					}
				}
											   
			});
			
			mTextTable.addMouseMoveListener(new MouseMoveListener() {

				public void mouseMove(MouseEvent e) {
					if (leftMouseButtonPressed){
						// Number of whole rows that fit in the table, for example 400 px / 16 px =
						// 25.
						int visibleLines = mTextTable.getBounds().height / mTextTable.getItemHeight();
						mTextTable.deselectAll();
						TableItem item = mTextTable.getItem(new Point(e.x, e.y));
						if (item!=null) { // mouse over text line (no empty output table)
							int index = mTextTable.indexOf(item);
							// With the pointer on the top row and rows left above it, the view
							// scrolls up one row and the window is reloaded, so the newly shown
							// rows get text.
							if (index==mTextTable.getTopIndex() && mTextTable.getTopIndex()>0) { // scroll (up)
								mTextTable.setTopIndex(mTextTable.getTopIndex()-1);
								moveTextWindow();
							}
							// With the pointer on the row visibleLines-2 below the top, the view
							// scrolls down one row. For example, top 100 and 25 visible rows
							// trigger this at row 123.
							if (index==mTextTable.getTopIndex()+(visibleLines-2) && mTextTable.getTopIndex()+(visibleLines-2)<mTextTable.getItemCount()-1) { // scroll (down)
								mTextTable.setTopIndex(mTextTable.getTopIndex()+1);
								moveTextWindow();
							}
							// A pointer outside the range grows it. A pointer inside the range
							// moves the end on the pointer's side of the anchor: below the anchor
							// it sets the bottom, otherwise the top.
							if (index<firstLineSelected) {
								firstLineSelected=index;
							}
							if (index>lastLineSelected) {
								lastLineSelected=index;
							}
							if (index>firstLineSelected && index<lastLineSelected) {
								if (lastIndex<index) {
									lastLineSelected=index;
								} else {
									firstLineSelected=index;
								}
							}
						}
						// After a drag the caret is the top of the range. Every row in the range
						// is re-selected because each move began with deselectAll.
						mCurrentLine=firstLineSelected;
						for (int i=firstLineSelected; i<=lastLineSelected; i++) {
							mTextTable.select(i);
						}
					}
				}
			});
			mTextTable.setToolTipText("");
			toolkit.paintBordersFor(parent);
			parent.layout(true);
			getSection().layout(true);
		}
	}

	/**
	 * Builds a 16-column row of widgets above the table; the order in which widgets are created is
	 * their column order. The two checkbox states are loaded from mLogViewer and saved back to it
	 * on every change.
	 */
	public void createNavigationBar(Composite parent) {
		if(mTrace!=null)
		{
			detailsNavigation = toolkit.createComposite(parent, SWT.NONE);
			GridData gd = new GridData(SWT.FILL, SWT.None, true, false);
			gd.minimumWidth = 300;
			gd.grabExcessHorizontalSpace = true;
			detailsNavigation.setLayoutData(gd);
			GridLayout layoutComposite = new GridLayout();
			layoutComposite.numColumns = 16;
			layoutComposite.marginTop = 1;
			layoutComposite.marginHeight = 0;
			detailsNavigation.setLayout(layoutComposite);

			showLineNumbers = toolkit.createButton(detailsNavigation, "", SWT.CHECK);
			showLineNumbers.setSelection(mLogViewer.loadShowLineNumbersFlag());
			// The toggle is handled on both mouse up and key release, so changes made by mouse or
			// by keyboard both resize the number column and persist the flag.
			showLineNumbers.addMouseListener(new MouseListener() {
				public void mouseDoubleClick(MouseEvent e) {
				}
				public void mouseDown(MouseEvent e) {
				}
				public void mouseUp(MouseEvent e) {
					setLineNumberColumnWidth();
					mTextTable.layout(true);
					mLogViewer.saveShowLineNumbersFlag(showLineNumbers.getSelection());
				}							   
			});
			showLineNumbers.addKeyListener(new KeyListener(){
				public void keyPressed(KeyEvent e) {		
				}
				public void keyReleased(KeyEvent e) {
					setLineNumberColumnWidth();
					mTextTable.layout(true);
					mLogViewer.saveShowLineNumbersFlag(showLineNumbers.getSelection());
				}
			});
			Label label = toolkit.createLabel(detailsNavigation, "Show Line Numbers");
			// Blank labels act as horizontal spacers in the grid.
			label = toolkit.createLabel(detailsNavigation, "           ");
			searchHeading = toolkit.createLabel(detailsNavigation, "Search from selection", SWT.NONE);
			searchHeading.setFont(labelFont);

			searchText = new Combo(detailsNavigation, SWT.DROP_DOWN);
			GridData textGridData = new GridData();
			textGridData.widthHint = 200;
			searchText.setLayoutData(textGridData);
			// Each key release re-evaluates the search links and clears absCurrentHit, so an
			// edited search string starts from the caret row. Enter runs searchPrev, which scans
			// toward later lines.
			searchText.addKeyListener(new KeyListener(){
				public void keyPressed(KeyEvent e) {
				}
				public void keyReleased(KeyEvent e) {
					setSearchInactiveButtons();
					absCurrentHit=-1;
					if (e.keyCode==SWT.KEYPAD_CR || e.keyCode==SWT.CR) { // search downward if enter was hit
						searchPrev();
					}
				}
			});
			// create navigation buttons
			searchPrev = new ImageHyperlink(detailsNavigation, SWT.NONE);
			searchPrev.setBackground(detailsNavigation.getBackground());
			// This link shows the down image and calls searchPrev, which searches toward later
			// lines; the link below shows the up image and calls searchNext, which searches toward
			// earlier lines.
			Image prevImage = ResourceImages.getImage("obj16/down");
			prevImage.setBackground(detailsNavigation.getBackground());
			searchPrev.setImage(prevImage);
			searchPrev.setToolTipText("Show previous hit");
			
			searchPrev.addHyperlinkListener(new IHyperlinkListener(){
				public void linkEntered(HyperlinkEvent e) {
				}
				public void linkExited(HyperlinkEvent e) {
				}
				public void linkActivated(HyperlinkEvent e) {
					searchPrev();
				}
			});

			searchNext = new ImageHyperlink(detailsNavigation, SWT.NONE);
			searchNext.setBackground(detailsNavigation.getBackground());
			Image nextImage = ResourceImages.getImage("obj16/up");
			nextImage.setBackground(detailsNavigation.getBackground());
			searchNext.setImage(nextImage);
			searchNext.setToolTipText("Show next hit");
			searchNext.addHyperlinkListener(new IHyperlinkListener(){
				public void linkEntered(HyperlinkEvent e) {
				}
				public void linkExited(HyperlinkEvent e) {
				}
				public void linkActivated(HyperlinkEvent e) {
					searchNext();
				}
			});
			
			label = toolkit.createLabel(detailsNavigation, "   ");

			// Case sensitivity is read from this checkbox at each search step.
			searchCaseSensitive = toolkit.createButton(detailsNavigation, "", SWT.CHECK);
			searchCaseSensitive.setSelection(mLogViewer.loadSearchCaseSensitiveFlag());
			searchCaseSensitive.addMouseListener(new MouseListener() {
				public void mouseDoubleClick(MouseEvent e) {
				}
				public void mouseDown(MouseEvent e) {
				}
				public void mouseUp(MouseEvent e) {
					mLogViewer.saveSearchCaseSensitiveFlag(searchCaseSensitive.getSelection());
				}							   
			});
			searchCaseSensitive.addKeyListener(new KeyListener(){
				public void keyPressed(KeyEvent e) {		
				}
				public void keyReleased(KeyEvent e) {
					mLogViewer.saveSearchCaseSensitiveFlag(searchCaseSensitive.getSelection());
				}
			});
			label = toolkit.createLabel(detailsNavigation, "Case Sensitive");
			label = toolkit.createLabel(detailsNavigation, "  ");
			searchMessage = toolkit.createLabel(detailsNavigation, "", SWT.NONE);
			label = toolkit.createLabel(detailsNavigation, "  ");
			// This spacer takes the spare width, which pushes the copy link to the right end.
			label.setLayoutData(new GridData(SWT.FILL, SWT.None, true, false));
			copyToClipboard = new ImageHyperlink(detailsNavigation, SWT.NONE);
			copyToClipboard.setBackground(detailsNavigation.getBackground());
			Image copyImage = ResourceImages.getToolImage("copy_edit", true);
			copyImage.setBackground(detailsNavigation.getBackground());
			copyToClipboard.setImage(copyImage);
			copyToClipboard.setToolTipText("Copy selection to clipboard");
			copyToClipboard.addHyperlinkListener(new IHyperlinkListener(){
				public void linkEntered(HyperlinkEvent e) {
				}
				public void linkExited(HyperlinkEvent e) {
				}
				public void linkActivated(HyperlinkEvent e) {
					copyToClipboard();
				}
			});
			// The search box starts empty, so both search links start disabled with grey images.
			setSearchInactiveButtons();
		}
	}
	
	/**
	 * A width of 0 hides the numbers without removing the column; the cells keep their numbers,
	 * and copyToClipboard checks the checkbox on its own.
	 */
	protected void setLineNumberColumnWidth() {
		if (!showLineNumbers.getSelection()) {
			mTextTable.getColumn(0).setWidth(0);
		} else {
			mTextTable.getColumn(0).setWidth(stringWidth(mDummyLineNumber));
		}
	}
	
	/**
	 * Fills the rows of one chunk. Each row gets a padded number with ":" and its text without a
	 * trailing carriage return, plus "Chunk", "Line" and "Offset" data. The offset starts at the
	 * chunk's Start and then grows by each row's raw length, line break included.
	 */
	protected void setText(int chunk) {
		setLineNumberColumnWidth();
		mTextTable.getColumn(1).setWidth(9999);  // enables viewing of long lines
		// With no chunks or zero lines, nothing is filled.
		if(mFileChunks!=null && mFileChunks.length>0 && mMaxLineCount>0)
		{
			try {
				String text =mFileChunks[chunk].getLongText();
				// Row index is LineStart plus the line's position in the chunk, so rows stay
				// aligned with absolute zero-based line numbers.
				int linestart = Integer.parseInt(mFileChunks[chunk].getExtendedData().getProperty("LineStart")); 
				// String.split drops trailing empty strings, so a chunk ending in "\n" yields no
				// extra empty row.
				String[] lines = text.split("\n");
				int offset = Integer.parseInt(mFileChunks[chunk].getExtendedData().getProperty("Start")); 
				if(lines!=null)
				{
					for(int i=0; i<lines.length; i++)
					{
						Formatter f = new Formatter();
						// Pads to the digit count of mMaxLineCount. For example, with 5000 lines,
						// row 41 shows "  42:".
						f.format("%"+mDummyLineNumber.length()+"d", Integer.valueOf(linestart+i+1));
						mTextTable.getItem(linestart+i).setText(0,f.toString()+":");
						if (lines[i].endsWith("\r")) {
							// strip the trailing carriage return
							mTextTable.getItem(linestart+i).setText(1,removeUnprintableChars(lines[i].substring(0, lines[i].length()-1)));							
						} else {
							mTextTable.getItem(linestart+i).setText(1,removeUnprintableChars(lines[i]));
						}
						mTextTable.getItem(linestart+i).setData("Chunk", new Integer(chunk));
						mTextTable.getItem(linestart+i).setData("Line", new Integer(linestart+i));
						mTextTable.getItem(linestart+i).setData("Offset", new Integer(offset));
						// The +1 accounts for the "\n" removed by split, and a kept "\r" is
						// counted in the length. For example, Start 5000 with rows "ab\r" and "cd"
						// gives offsets 5000 and 5004.
						offset += lines[i].length()+1;
					}
				}
				// After filling, refreshes the search links, lays out again and gives the table
				// focus.
				setSearchInactiveButtons();
				mTextTable.setToolTipText("");
				setLineNumberColumnWidth();
				mTextTable.layout();
				mTextTable.forceFocus();
				body.layout(true);
			} catch (TMInternalException e) { 
				// do nothing
			}
		}
	}

	/**
	 * Measures str doubled in the text font, using a temporary GC whose font is restored before
	 * the GC is disposed. For example, "5000" is measured as "50005000", which leaves room around
	 * the padded number and colon.
	 */
	public int stringWidth(String str) {
		GC g = new GC(mTextTable);
		Font of = g.getFont();
		g.setFont(JFaceResources.getFontRegistry().get("org.eclipse.jface.textfont"));
		Point extent = g.stringExtent(str+str);
		g.setFont(of);
		g.dispose();
		return extent.x;
	}
	
	protected void moveTextWindow() {
		if(mFileChunks!=null && mFileChunks.length>0) {
			mTextTable.setRedraw(false); 
			try {
				// Scroll position, top index and selection are saved first, because removing rows
				// changes all three.
				int scrollSelection = mTextTable.getVerticalBar().getSelection();
				final int topIndex=mTextTable.getTopIndex()  ;
				int markerSelection = mTextTable.getSelectionIndex();

				int visibleLines= mTextTable.getBounds().height /mTextTable.getItemHeight();
			
				int firstLineVisible = mMaxLineCount;
				// A height of 0 means the table is not laid out yet. The last row is selected, the
				// visible row count is estimated from the shell height, and firstLineVisible stays
				// at mMaxLineCount, which getChunkNumberByLine maps to chunk 0.
				if(mTextTable.getBounds().height == 0)
				{
					mTextTable.setSelection(mMaxLineCount-1);  
					visibleLines = getSection().getShell().getBounds().height / mTextTable.getItemHeight();
				} 
				else 
				{
					// firstLineVisible is the bottom visible row (the highest line), and
					// lastLineVisible is the top row. The names follow chunk order, where a lower
					// index holds later lines.
					firstLineVisible = mTextTable.getTopIndex()+visibleLines-1;
				}
				int chunkOfFirstLine = getChunkNumberByLine(firstLineVisible);
					
				int lastLineVisible = firstLineVisible-visibleLines+1;
				int chunkOfLastLine = getChunkNumberByLine(lastLineVisible);
					

				if(mMaxLineCount <= visibleLines) 
				{
					lastLineVisible = 0;
					chunkOfLastLine = getChunkNumberByLine(lastLineVisible);
				}
					
				// Widens the window by one chunk on each side, clamped to the chunk array's
				// bounds.
				if(chunkOfFirstLine>0) 
					chunkOfFirstLine--;
				if(chunkOfLastLine<mFileChunks.length-1) 
					chunkOfLastLine++;

				if(mCurrentChunkWindowStart != -1) 
				{
					// create temporary list and add text which can be reused later on
					// search reusable lines & chunks:
					int firstLineToKeepOld = Integer.parseInt(mFileChunks[mCurrentChunkWindowEnd].getExtendedData().getProperty("LineStart")); 
					int lastLineToKeepOld = Integer.parseInt(mFileChunks[mCurrentChunkWindowStart].getExtendedData().getProperty("LineEnd")); 
					int firstLineNew = Integer.parseInt(mFileChunks[chunkOfLastLine].getExtendedData().getProperty("LineStart")); 
					int lastLineNew = Integer.parseInt(mFileChunks[chunkOfFirstLine].getExtendedData().getProperty("LineEnd")); 
					int firstLineToKeep = firstLineToKeepOld; 
					int lastLineToKeep = lastLineToKeepOld;
					// An unchanged line span reloads nothing.
					if (firstLineToKeepOld != firstLineNew || lastLineToKeepOld != lastLineNew) {
						// Overlap cases: a span shifted earlier keeps the old start up to the new
						// end; a span shifted later keeps the new start up to the old end; a span
						// inside the old one keeps the new span; an enclosing span keeps the old
						// span; no overlap keeps nothing (-1). For example, old 2000..4999 and new
						// 1000..3999 keep 2000..3999.
						if (firstLineNew < firstLineToKeepOld && lastLineNew <= lastLineToKeepOld) {
							if (lastLineNew>firstLineToKeepOld) {
								firstLineToKeep = firstLineToKeepOld;
								lastLineToKeep = lastLineNew;
							} else {
								firstLineToKeep = -1;
								lastLineToKeep = -1;
							}
						} else if (firstLineNew > firstLineToKeepOld && lastLineNew >= lastLineToKeepOld) {
							if (firstLineNew<lastLineToKeepOld) {
								firstLineToKeep = firstLineNew;
								lastLineToKeep = lastLineToKeepOld;
							} else {
								firstLineToKeep = -1;
								lastLineToKeep = -1;
							}
						} else if (firstLineNew >= firstLineToKeepOld && lastLineNew <= lastLineToKeepOld) {
							firstLineToKeep = firstLineNew;
							lastLineToKeep = lastLineNew;
						} else if (firstLineNew < firstLineToKeepOld && lastLineNew > lastLineToKeepOld) {
							firstLineToKeep = firstLineToKeepOld;
							lastLineToKeep = lastLineToKeepOld;
						} 
						// Text and offsets of the kept rows are copied out before the removal
						// deletes those items.
						ArrayList oldTextTable = new ArrayList(); 
						ArrayList oldOffsetTable = new ArrayList();
						if (firstLineToKeep!=-1 && lastLineToKeep!=-1) {
							for(int i = firstLineToKeep; i<=lastLineToKeep; i++)
							{
								final TableItem item=mTextTable.getItem(i);
								oldTextTable.add(item.getText(1));
								oldOffsetTable.add(item.getData("Offset"));	
							}
						}
						// Removes the old window's rows and restores the row count, so indexes
						// equal line numbers again. Only window rows ever hold text, so rows
						// outside the window were empty anyway.
						mTextTable.remove(firstLineToKeepOld, lastLineToKeepOld);
						mTextTable.setItemCount(mMaxLineCount);
						final TableColumn column=mTextTable.getColumn(0);
						column.setAlignment(SWT.RIGHT);
						// Writes the kept rows back with their number, text, recomputed chunk,
						// line and saved offset.
						for(int i = 0; i<oldTextTable.size(); i++)
						{
								Formatter f = new Formatter();
								f.format("%"+mDummyLineNumber.length()+"d", Integer.valueOf(firstLineToKeep+i+1));
								mTextTable.getItem(firstLineToKeep+i).setText(0,f.toString()+":");
								mTextTable.getItem(firstLineToKeep+i).setText(1,(String)oldTextTable.get(i));
								mTextTable.getItem(firstLineToKeep+i).setData("Chunk", new Integer(getChunkNumberByLine(firstLineToKeep+i)));
								mTextTable.getItem(firstLineToKeep+i).setData("Line", new Integer(firstLineToKeep+i));
								mTextTable.getItem(firstLineToKeep+i).setData("Offset", (Integer)oldOffsetTable.get(i));
						}
						// Fills each chunk of the new window that lies outside the kept span, or
						// every window chunk when nothing was kept.
						for(int i=chunkOfFirstLine; i<=chunkOfLastLine; i++)
						{
							// only if the chunk isn't already in the list of old text
							if (firstLineToKeep!=-1 && lastLineToKeep!=-1) {
								// The chunk of lastLineToKeep has the lower index and the chunk of
								// firstLineToKeep the higher one. A chunk is filled only when its
								// index is below the first or above the second; the boundary
								// chunks themselves are skipped.
								if (getChunkNumberByLine(firstLineToKeep)!=i && getChunkNumberByLine(lastLineToKeep)!=i) {
									if (getChunkNumberByLine(lastLineToKeep)>i || getChunkNumberByLine(firstLineToKeep)<i) {
										setText(i);
									}
								}
							} else {
								setText(i);
							}
						}
					}
				} 
				else 
				{
					// On the first load, or after refresh, the table is cleared and every window
					// chunk is filled, then the saved selection index is selected again.
					mTextTable.removeAll();
					mTextTable.deselectAll();
					mTextTable.setItemCount(mMaxLineCount);
					for(int i=chunkOfFirstLine; i<=chunkOfLastLine; i++)
					{
						setText(i);
					}
					mTextTable.select(markerSelection);
				}
				// Records the new window so the next call can compute overlap against it.
				mCurrentChunkWindowStart = chunkOfFirstLine;
				mCurrentChunkWindowEnd = chunkOfLastLine;
				mTextTable.setRedraw(true); 
				
				setLineNumberColumnWidth();
				mTextTable.getColumn(1).setWidth(9999);  // enables viewing of long lines
				// restore the selected range
				if (markerSelection!=-1) {
					for (int i=firstLineSelected; i<=lastLineSelected; i++) {
						mTextTable.select(i);
					}
				}
				
				// setTopIndex should be done after tableitem creation 
				mTextTable.setTopIndex(topIndex);
				// setTopIndex comes after the rows are created; the scroll bar selection is then
				// restored and recorded.
				mLastLineSelected = scrollSelection;
				mTextTable.getVerticalBar().setSelection(scrollSelection);
				mTextTable.layout();
				mTextTable.setToolTipText("");
				mTextTable.setFocus();
				body.layout(true);
				// Recorded for handleEvent's direction check on the next scroll bar event.
				mCurrentTopIndex = mTextTable.getTopIndex();
			}
			catch (TMInternalException e) { 
				// Redraw is turned back on after a read failure, so the table does not stay
				// frozen.
				Logger.getLogger().error("Could not read from log file. Internal error occured.",  e );
				mTextTable.setRedraw(true);
			}
		}
	}
	
	/**
	 * Reads the chunk array from the structured view and derives the line count from chunk 0's
	 * LineEnd. On TMInternalException it logs the error and shows an error dialog, leaving the
	 * chunk fields unset.
	 */
	protected void getFileChunks()
	{
			Logger.getLogger().trace();
			IStructuredView view = mTrace.getStructuredView(mStructuredViewID);  
			try 
			{
				mFileChunks=view.getListElements();
				mMaxLineCount = Integer.parseInt(mFileChunks[0].getExtendedData().getProperty("LineEnd"))+1;
				mDummyLineNumber = "" + mMaxLineCount;
			}
			catch( TMInternalException e)
			{
				Logger.getLogger().error("Could not retrieve Log entries. Internal error occured.",  e );
				MessageDialog.openError(getSection().getShell(), "Error", "Could not retrieve Log entries. Internal error occured.");
			}
	}


	/**
	 * Runs on the UI thread through syncExec, which blocks the caller until the reset is done.
	 * Search state is cleared and the window is marked unloaded, so moveTextWindow refills every
	 * window chunk from the chunk array already held. The view then scrolls to the last row.
	 */
	public void refresh() {			
        DBMUIPlugin.getDefault().getWorkbench().getDisplay().syncExec(new Runnable() {
        	public void run() {				
        		mChunksToLoad = 3;
        		searchString = "";
        		firstHit = -1;
        		firstHitChunk = -1;
        		currentHit = -1;
        		absCurrentHit = -1;
        		mLastLineSelected = 0;
        		mCurrentChunkWindowStart = -1;
        		moveTextWindow();
        		mTextTable.setTopIndex(mMaxLineCount-1);
        		mCurrentLine = mMaxLineCount-1;
        		mTextTable.forceFocus();
        		firstLineSelected = lastLineSelected = mTextTable.getSelectionIndex();
        		leftMouseButtonPressed = false;
        	}
        }	
        );
	}
	
	/**
	 * Searches toward earlier lines from the caret or from the current hit. It first runs
	 * lastIndexOf in the caret chunk's text before that position, then in each higher-index chunk
	 * in full, taking that chunk's last occurrence. On a hit it selects the row, places it five
	 * rows below the top and updates currentHit, absCurrentHitLine, absCurrentHit and
	 * mCurrentLine; otherwise it shows a red message and focuses the search box.
	 */
	protected void searchNext() {
		// A table with no lines reports "not found" without searching.
		if (mMaxLineCount<=0) { // textTable is empty ...
			searchText.setFocus();
			searchMessage.setText("     Search String not found.");
			searchMessage.setForeground(getSection().getDisplay().getSystemColor(SWT.COLOR_RED));
			searchMessage.pack();
			return;
		}
		
		searchString = searchText.getText();

		int linenumber = -1;
		try {
			// In this direction a number counts as a possible line number only if it is below the
			// selected row's index.
			linenumber = Integer.parseInt(searchString);
			if (linenumber<mTextTable.getSelectionIndex() && showLineNumbers.getSelection()) {
				possibleLineNumber = true;
			} else {
				possibleLineNumber = false;
			}
		} catch (NumberFormatException e1) {
			possibleLineNumber=false;
		}

		try {
			int currentChunk = getChunkNumberByLine(mCurrentLine);
			// If the caret's chunk is outside the loaded window, the view scrolls to the caret and
			// reloads, so the caret row has the Offset data read below.
			if (currentChunk<mCurrentChunkWindowStart || currentChunk>mCurrentChunkWindowEnd) {
				mTextTable.setTopIndex(mCurrentLine);
				moveTextWindow();
			}
			String textToSearchIn;
			// When absCurrentHit is -1 or the caret has left the last hit's line, the search
			// covers the chunk text before the caret row. For example, a row offset of 5120
			// in a chunk starting at 5000 searches the first 120 characters.
			if (absCurrentHit==-1 || mCurrentLine!=absCurrentHitLine) {
				// cursor in editor pane changed, not already found text
				int currentCursorPos = ((Integer)mTextTable.getItem(mCurrentLine).getData("Offset")).intValue();
				currentCursorPos = currentCursorPos - Integer.parseInt(mFileChunks[getChunkNumberByLine(mCurrentLine)].getExtendedData().getProperty("Start")) ;
				textToSearchIn = mFileChunks[currentChunk].getLongText().substring(0, currentCursorPos);
			} else {
				// Continuing before the previous hit makes repeated calls step to earlier hits
				// within the same chunk.
				textToSearchIn = mFileChunks[currentChunk].getLongText().substring(0, currentHit);
			}
			int hit;
			if(searchCaseSensitive.getSelection()) {
				hit = textToSearchIn.lastIndexOf(searchString);
			} else {
				hit = textToSearchIn.toLowerCase().lastIndexOf(searchString.toLowerCase());
			}

			if(hit!=-1)  { // hit in current chunk
				currentHit = hit;
				// The hit offset becomes a row by counting newlines from the chunk's LineStart.
				absCurrentHitLine = computeAbsCurrentHitLine(currentChunk, currentHit);
				if (possibleLineNumber) {
					// A typed line number below the text hit is nearer to the caret, so the view
					// jumps to that line. linenumber-6 puts row linenumber-1 five rows below the
					// top, which matches absCurrentHitLine-5 used elsewhere.
					if(linenumber!=-1 && linenumber>absCurrentHitLine) { // searched for line number -> manual search to get offset
						mTextTable.setSelection(linenumber-1);
						mTextTable.setTopIndex(linenumber-6);
						currentHit = ((Integer)mTextTable.getItem(linenumber-1).getData("Offset")).intValue()-1;
						absCurrentHitLine=linenumber-1;
						mCurrentLine=absCurrentHitLine;
					} else {
						mTextTable.setSelection(absCurrentHitLine);
						mCurrentLine=absCurrentHitLine;
						mTextTable.setTopIndex(absCurrentHitLine-5);
					}
				} else {
					mTextTable.setSelection(absCurrentHitLine);
					mTextTable.setTopIndex(absCurrentHitLine-5);
					mCurrentLine=absCurrentHitLine;
				}
				searchMessage.setText("");
			} else if (hit==-1 && currentChunk<mFileChunks.length-1) {
				// not in the current chunk, search loop starting with next chunk
				while (hit==-1 && currentChunk<mFileChunks.length-1) {
					if (possibleLineNumber) {
						if (linenumber-1>=Integer.parseInt(mFileChunks[currentChunk].getExtendedData().getProperty("LineStart")) && linenumber-1<=Integer.parseInt(mFileChunks[currentChunk].getExtendedData().getProperty("LineEnd"))) {
							mTextTable.setSelection(linenumber-1);
							mTextTable.setTopIndex(linenumber-6);
							currentHit = hit = getOffsetForLineNumber(currentChunk, linenumber);
							absCurrentHitLine=linenumber-1;
							mCurrentLine=absCurrentHitLine;
						}
					}
					if (hit == -1) {
						currentChunk++;
						String tempChunk = mFileChunks[currentChunk].getLongText();
						if(searchCaseSensitive.getSelection()) {
							hit = tempChunk.lastIndexOf(searchString);
						} else {
							hit = tempChunk.toLowerCase().lastIndexOf(searchString.toLowerCase());
						}
					}
				}
				if(hit!=-1) {
					currentHit = hit;
					if (possibleLineNumber) {
						if(linenumber-1>=Integer.parseInt(mFileChunks[currentChunk].getExtendedData().getProperty("LineStart")) && linenumber-1<=Integer.parseInt(mFileChunks[currentChunk].getExtendedData().getProperty("LineEnd"))) {
							mTextTable.setSelection(linenumber-1);
							mTextTable.setTopIndex(linenumber-6);
							currentHit = hit = getOffsetForLineNumber(currentChunk, linenumber);
							absCurrentHitLine=linenumber-1;
							mCurrentLine=absCurrentHitLine;
						} else {
							absCurrentHitLine = computeAbsCurrentHitLine(currentChunk, currentHit);
						}
					} else {
						absCurrentHitLine = computeAbsCurrentHitLine(currentChunk, currentHit);
					}
					mTextTable.setSelection(absCurrentHitLine);
					mCurrentLine=absCurrentHitLine;
					mTextTable.setTopIndex(absCurrentHitLine-5);
					// moveTextWindow loads the chunks around the new row and re-selects the stored
					// range, so the hit row selection and top index are applied again afterwards.
					moveTextWindow();
					mTextTable.setSelection(absCurrentHitLine);
					mTextTable.setTopIndex(absCurrentHitLine-5);
					searchMessage.setText("");
				} else {
					searchText.setFocus();
					searchMessage.setText("     Search String not found.");
					searchMessage.setForeground(getSection().getDisplay().getSystemColor(SWT.COLOR_RED));
				}
			} else if (hit==-1 && currentChunk==mFileChunks.length-1) {
				searchText.setFocus();
				searchMessage.setText("     Search String not found.");
				searchMessage.setForeground(getSection().getDisplay().getSystemColor(SWT.COLOR_RED));
				searchBeginOfFileReached = true;
			}
			// Only the first hit since construction or refresh is recorded.
			if (currentHit!=-1 && firstHit==-1) {
				firstHit = Integer.parseInt(mFileChunks[currentChunk].getExtendedData().getProperty("Start"))+currentHit;
				firstHitChunk = currentChunk;
			}
			// Absolute offset is chunk Start plus the chunk-relative hit, for example 5000 + 37 =
			// 5037.
			if (hit!=-1) {
				absCurrentHit = Integer.parseInt(mFileChunks[currentChunk].getExtendedData().getProperty("Start"))+currentHit;
			}
		} catch (TMInternalException e) {
			Logger.getLogger().error("Search failed. Could not read from file. Internal error occured.",  e );
			MessageDialog.openError(getSection().getShell(), "Error", "Search failed. Could not read from file. Internal error occured.");
		}
		// Refreshes the links from the search box text, whether or not a hit was found.
		setSearchInactiveButtons();
	}
		
	/**
	 * Searches toward later lines, mirroring searchNext. It runs indexOf from the start of the
	 * caret row, or just past the current hit, then moves through lower-index chunks from their
	 * start. On a hit it selects the row five rows below the top and updates the hit fields.
	 */
	protected void searchPrev() {
		if (mMaxLineCount<=0) { // textTable is empty ...
			searchText.setFocus();
			searchMessage.setText("     Search String not found.");
			searchMessage.setForeground(getSection().getDisplay().getSystemColor(SWT.COLOR_RED));
			searchMessage.pack();
			return;
		}
		
		searchString = searchText.getText();
		int searchStartOffset;
		if (absCurrentHit!=-1) {
			// Starts just past the current hit, for example a hit at 40 with "error" resumes at
			// 45.
			searchStartOffset = currentHit+searchString.length();
		} else {
			searchStartOffset = 0;
		}
		int linenumber = -1;
		try {
			linenumber = Integer.parseInt(searchString);
			// In this direction a number counts as a possible line number only if it is above the
			// selected row's index.
			if (linenumber>mTextTable.getSelectionIndex() && showLineNumbers.getSelection()) {
				possibleLineNumber = true;
			} else {
				possibleLineNumber = false;
			}
		} catch (NumberFormatException e1) {
			possibleLineNumber=false;
		}
		
		try {
			int currentChunk = getChunkNumberByLine(mCurrentLine);
			if (currentChunk<mCurrentChunkWindowStart || currentChunk>mCurrentChunkWindowEnd) {
				mTextTable.setTopIndex(mCurrentLine);
				moveTextWindow();
			}
			String textToSearchIn;
			if (absCurrentHit==-1 || mCurrentLine!=absCurrentHitLine) {
				// cursor in editor pane changed, not already found text
				int currentCursorPos = ((Integer)mTextTable.getItem(mCurrentLine).getData("Offset")).intValue() ;
				currentCursorPos = currentCursorPos - Integer.parseInt(mFileChunks[getChunkNumberByLine(mCurrentLine)].getExtendedData().getProperty("Start"));
				// The search starts at the caret row's start, taken as the row's offset minus the
				// chunk's Start.
				searchStartOffset = currentCursorPos;
				textToSearchIn = mFileChunks[currentChunk].getLongText().substring(currentCursorPos);
			} else {
				textToSearchIn = mFileChunks[currentChunk].getLongText().substring(searchStartOffset);
			}
			int hit;
			if(searchCaseSensitive.getSelection()) {
				hit = textToSearchIn.indexOf(searchString);
			} else {
				hit = textToSearchIn.toLowerCase().indexOf(searchString.toLowerCase());
			}
			if(hit!=-1)  { // hit in current chunk
				// Adds back the start offset to get a chunk-relative offset, for example substring
				// hit 10 from offset 45 gives 55.
				currentHit = hit+searchStartOffset;
				absCurrentHitLine = computeAbsCurrentHitLine(getChunkNumberByLine(mCurrentLine), currentHit);
				if (possibleLineNumber) {
					// A typed line number above the text hit is nearer to the caret, so the view
					// jumps to that line instead.
					if(linenumber!=-1 && linenumber<absCurrentHitLine) { // searched for line number -> manual search to get offset
						mTextTable.setSelection(linenumber-1);
						mTextTable.setTopIndex(linenumber-6);
						currentHit = ((Integer)mTextTable.getItem(linenumber-1).getData("Offset")).intValue()-1;
						absCurrentHitLine=linenumber-1;
						mCurrentLine=absCurrentHitLine;
					} else {
						mTextTable.setSelection(absCurrentHitLine);
						mTextTable.setTopIndex(absCurrentHitLine-5);
						mCurrentLine=absCurrentHitLine;
					}
				} else {
					mTextTable.setSelection(absCurrentHitLine);
					mTextTable.setTopIndex(absCurrentHitLine-5);
					mCurrentLine=absCurrentHitLine;
				}
				searchMessage.setText("");
				searchBeginOfFileReached = false;
			} else if (hit==-1 && getChunkNumberByLine(mCurrentLine)>0) {
				// not in the current chunk, search loop starting with previous chunk
				searchStartOffset = 0;
				while (hit==-1 && currentChunk>0) {
					if (possibleLineNumber) {
						// A jump within the loop also requires the line to lie after the selected
						// row.
						if(linenumber-1>=Integer.parseInt(mFileChunks[currentChunk].getExtendedData().getProperty("LineStart")) && linenumber-1<=Integer.parseInt(mFileChunks[currentChunk].getExtendedData().getProperty("LineEnd")) && linenumber-1>mTextTable.getSelectionIndex()) {
							mTextTable.setSelection(linenumber-1);
							mTextTable.setTopIndex(linenumber-6);
							currentHit = hit = getOffsetForLineNumber(currentChunk, linenumber);
							absCurrentHitLine=linenumber-1;
							mCurrentLine=absCurrentHitLine;
						}
					}
					if (hit==-1) {
						currentChunk--;
						String tempChunk = mFileChunks[currentChunk].getLongText();
						if(searchCaseSensitive.getSelection()) {
							hit = tempChunk.indexOf(searchString);
						} else {
							hit = tempChunk.toLowerCase().indexOf(searchString.toLowerCase());
						}
					}
				}
				if(hit!=-1) {
					currentHit = hit+searchStartOffset;
					if (possibleLineNumber) {
						if(linenumber-1>=Integer.parseInt(mFileChunks[currentChunk].getExtendedData().getProperty("LineStart")) && linenumber-1<=Integer.parseInt(mFileChunks[currentChunk].getExtendedData().getProperty("LineEnd"))) {
							mTextTable.setSelection(linenumber-1);
							mTextTable.setTopIndex(linenumber-6);
							currentHit = hit = getOffsetForLineNumber(currentChunk, linenumber);
							absCurrentHitLine=linenumber-1;
							mCurrentLine=absCurrentHitLine;
						} else {
							absCurrentHitLine = computeAbsCurrentHitLine(currentChunk, currentHit);
						}
					} else {
						absCurrentHitLine = computeAbsCurrentHitLine(currentChunk, currentHit);
					}
					mTextTable.setSelection(absCurrentHitLine);
					mTextTable.setTopIndex(absCurrentHitLine-5);
					mCurrentLine=absCurrentHitLine;
					moveTextWindow();
					mTextTable.setSelection(absCurrentHitLine);
					mTextTable.setTopIndex(absCurrentHitLine-5);
					searchMessage.setText("");
					searchBeginOfFileReached = false;
				} else {
					searchText.setFocus();
					searchMessage.setText("     Search String not found.");
					searchMessage.setForeground(getSection().getDisplay().getSystemColor(SWT.COLOR_RED));
				}
			} else if (hit==-1 && currentChunk==0) {
				searchText.setFocus();
				searchMessage.setText("     Search String not found.");
				searchMessage.setForeground(getSection().getDisplay().getSystemColor(SWT.COLOR_RED));
			} 
			if (currentHit!=-1 && firstHit==-1) {
				firstHit = Integer.parseInt(mFileChunks[currentChunk].getExtendedData().getProperty("Start"))+currentHit;
				firstHitChunk = currentChunk;
			}
			if (hit!=-1) {
				absCurrentHit = Integer.parseInt(mFileChunks[currentChunk].getExtendedData().getProperty("Start"))+currentHit;
			}
		} catch (TMInternalException e) {
			Logger.getLogger().error("Search failed. Could not read from file. Internal error occured.",  e );
			MessageDialog.openError(getSection().getShell(), "Error", "Search failed. Could not read from file. Internal error occured.");
		}
		setSearchInactiveButtons();
	}

	/**
	 * Returns the zero-based line of a chunk-relative offset as LineStart plus the newlines before
	 * offset. For example, LineStart 100, text "ab\ncd\nef" and hit 7 give "ab\ncd\ne",
	 * which is line 102. It returns mMaxLineCount if the chunk cannot be read.
	 */
	private int computeAbsCurrentHitLine(int chunk, int currentHit) {
		int line = mMaxLineCount;
		try {
			String text = mFileChunks[chunk].getLongText();			
			line = Integer.parseInt(mFileChunks[chunk].getExtendedData().getProperty("LineStart")); 
			// A negative offset clamps to 0, which yields the chunk's LineStart.
			text = text.substring(0, Math.max(0, currentHit));
			while (text.indexOf("\n")!=-1) {
				line++;
				text = text.substring(text.indexOf("\n")+1);
			}
		} catch (TMInternalException e) { 
			// do nothing
		}
		return line;
	}

	protected void expansionStateChanged(boolean expanded) {
		super.expansionStateChanged(expanded);
		getSection().layout(true);
	}
	
	/**
	 * Enables both search links only when the search box holds non-blank text, and swaps in grey
	 * images while they are disabled.
	 */
	protected void setSearchInactiveButtons() {
		if (searchText.getText()!= null && !searchText.getText().trim().equals("")) {
			searchPrev.setEnabled(true);
			Image prevImage = ResourceImages.getImage("obj16/down");
			prevImage.setBackground(detailsNavigation.getBackground());
			searchPrev.setImage(prevImage);
		} else {
			searchPrev.setEnabled(false);
			Image prevImage = ResourceImages.getImage("obj16/down_grey");
			prevImage.setBackground(detailsNavigation.getBackground());
			searchPrev.setImage(prevImage);
		}
		searchPrev.redraw();
		if (searchText.getText()!= null && !searchText.getText().trim().equals("")) {
			searchNext.setEnabled(true);
			Image nextImage = ResourceImages.getImage("obj16/up");
			nextImage.setBackground(detailsNavigation.getBackground());
			searchNext.setImage(nextImage);
		} else {
			searchNext.setEnabled(false);
			Image nextImage = ResourceImages.getImage("obj16/up_grey");
			nextImage.setBackground(detailsNavigation.getBackground());
			searchNext.setImage(nextImage);					
		}
		searchNext.redraw();
		detailsNavigation.layout(true);
	}

	/**
	 * Sums the lengths of the chunk's lines before the given one-based line, with newlines. For
	 * example, lines "ab","cde","f" with LineStart 10 and number 13 give 7. It returns 0 when the
	 * line lies outside the chunk's range.
	 */
	private int getOffsetForLineNumber(int chunk, int linenumber) throws TMInternalException {
		int offset = 0;
		String[] lines = mFileChunks[chunk].getLongText().split("\n");
		int startLine = Integer.parseInt(mFileChunks[chunk].getExtendedData().getProperty("LineStart")); 
		int endLine = Integer.parseInt(mFileChunks[chunk].getExtendedData().getProperty("LineEnd")); 
		if (linenumber-1>=startLine && linenumber-1 <= endLine) {
			if(lines!=null)
			{
				for(int i=0; i<linenumber-1-startLine; i++)
				{
					offset = offset + lines[i].length() + 1;
				}
			}
		}
		return offset;
	}

	private int getChunkNumberByLine(int line) throws TMInternalException {
		int chunk=0;
		int currentStart = Integer.parseInt(mFileChunks[chunk].getExtendedData().getProperty("LineStart")); 
		int currentEnd = Integer.parseInt(mFileChunks[chunk].getExtendedData().getProperty("LineEnd")); 
		if (line>=currentStart && line <= currentEnd) {
			return chunk;
		} else {
			if (line<currentStart) {
				for (int i=chunk+1; i<mFileChunks.length; i++) {
					int chunkStart = Integer.parseInt(mFileChunks[i].getExtendedData().getProperty("LineStart")); 
					int chunkEnd = Integer.parseInt(mFileChunks[i].getExtendedData().getProperty("LineEnd")); 
					if (line>=chunkStart && line<=chunkEnd) {
						return i;
					}
				}
			} else {
				for (int i=chunk-1; i>=0; i--) {
					int chunkStart = Integer.parseInt(mFileChunks[i].getExtendedData().getProperty("LineStart")); 
					int chunkEnd = Integer.parseInt(mFileChunks[i].getExtendedData().getProperty("LineEnd")); 
					if (line>=chunkStart && line<=chunkEnd) {
						return i;
					}
				}
			}
		}
		return chunk;
	}

	
/**
 * Default selection is handled the same way as a normal selection.
 */
public void widgetDefaultSelected(final SelectionEvent e)
	  {
	        widgetSelected(e);
	  }

	  /**
	   * Scroll bar events pass their detail as the key code with mouse set to true, and clear the
	   * current hit so the next search starts from the caret.
	   */
	  public void widgetSelected(final SelectionEvent e)
	  {
		handleEvent(e.detail, e.stateMask, true);
		currentHit = -1;
		absCurrentHit=-1;
		e.doit = false;
	  }

	  /**
	   * Applies one navigation step. For keys (mouse false) it moves the caret and selection
	   * itself; for scroll bar events (mouse true) it only re-selects the stored range and reloads
	   * the window for the new top row. It always records the final top index.
	   */
	  private void handleEvent(int keyCode, int stateMask, boolean mouse) {
		final ScrollBar vertical = mTextTable.getVerticalBar();
		
		// A detail of 0 gets its direction from the change in top index: more than one row down
		// means page down, exactly one means arrow down, and the same holds upward. For example,
		// 100 to 124 means page down; no change matches nothing.
		if(keyCode==0) { //just for mouse
			// determine direction:
			if(mTextTable.getTopIndex()>mCurrentTopIndex+1) { // skip/jump down 
				keyCode = SWT.PAGE_DOWN;
			} else if(mTextTable.getTopIndex()==mCurrentTopIndex+1) { // scrolling down
				keyCode = SWT.ARROW_DOWN;
			} else if(mTextTable.getTopIndex()<mCurrentTopIndex-1) { // skip/jump up
				keyCode = SWT.PAGE_UP;
			} else if(mTextTable.getTopIndex()==mCurrentTopIndex-1) { // scrolling up
				keyCode = SWT.ARROW_UP;
			} 
		}
		int visibleLines= mTextTable.getBounds().height /mTextTable.getItemHeight();
		if (keyCode==SWT.ARROW_UP || keyCode==SWT.PAGE_UP) {
			// Nothing moves when the view is at the top with the first row selected.
			if ((mTextTable.getTopIndex()>0 || mTextTable.getSelectionIndex()>0) && !mouse) {
				if (stateMask!=SWT.SHIFT) {
					if (keyCode==SWT.ARROW_UP) {
						// With the caret on the top row, Up scrolls one row first so the caret
						// stays visible.
						if (mTextTable.getTopIndex()>0 && mTextTable.getTopIndex()==mTextTable.getSelectionIndex()) {
							mTextTable.setTopIndex(mTextTable.getTopIndex()-1);
						}
						if (mTextTable.getSelectionIndex()>0) {
							mTextTable.setSelection(mTextTable.getSelectionIndex()-1);
						lastLineSelected = 
							firstLineSelected = mCurrentLine = mTextTable.getSelectionIndex();
						}
					} else {
						// Page Up moves the top and the caret by visibleLines-1 so one row stays
						// in view. For example, with 25 visible rows, top 300 and caret 310 become
						// 276 and 286; near the start both go to row 0.
						if (mTextTable.getTopIndex()>visibleLines) {
							mTextTable.setTopIndex(mTextTable.getTopIndex()-(visibleLines-1));
							mTextTable.setSelection(mTextTable.getSelectionIndex()-(visibleLines-1));
						lastLineSelected = 
							firstLineSelected = mCurrentLine = mTextTable.getSelectionIndex();
						} else {
							mTextTable.setTopIndex(0);
							mTextTable.setSelection(0);
						lastLineSelected = 
							firstLineSelected = mCurrentLine = mTextTable.getSelectionIndex();
						}
					}
				} else { // stateMask==SWT.SHIFT
					// Shift+Up extends the range upward when the caret is its top row, and shrinks
					// it from the bottom when the caret is below the top.
					if (keyCode==SWT.ARROW_UP) {
						if (mTextTable.getTopIndex()>0 && mTextTable.getTopIndex()==mTextTable.getSelectionIndex()) {
							mTextTable.setTopIndex(mTextTable.getTopIndex()-1);
						}
						if (mCurrentLine>0) {
							if (mCurrentLine==firstLineSelected) {
								firstLineSelected = --mCurrentLine;
							} else if (mCurrentLine>firstLineSelected) {
								lastLineSelected = --mCurrentLine;
							}
							mTextTable.setSelection(mCurrentLine);
						}
					} else {
						if (mTextTable.getTopIndex()>visibleLines) {
							mTextTable.setTopIndex(mTextTable.getTopIndex()-(visibleLines-1));
						} else {
							mTextTable.setTopIndex(0);
						}
						// Shift+Page Up moves the caret by visibleLines-1: it extends from the
						// top, shrinks from the bottom, or flips the range past the anchor when
						// the caret was within one page of it; near the start it goes to row 0.
						if (mCurrentLine>visibleLines) {
							if (mCurrentLine==firstLineSelected) {
								firstLineSelected = mCurrentLine -= visibleLines-1;
							} else if (mCurrentLine>firstLineSelected+(visibleLines-1)) {
								lastLineSelected = mCurrentLine -= visibleLines-1;
							} else if (mCurrentLine>firstLineSelected && mCurrentLine<firstLineSelected+(visibleLines-1)) {
								lastLineSelected = firstLineSelected;
								firstLineSelected = mCurrentLine -= visibleLines-1;
							}
							mTextTable.setSelection(mCurrentLine);
						} else {
							if (mCurrentLine==firstLineSelected) {
								mCurrentLine = firstLineSelected = 0;
							} else if (mCurrentLine>firstLineSelected && mCurrentLine<firstLineSelected+(visibleLines-1)) {
								lastLineSelected = firstLineSelected;
								mCurrentLine = firstLineSelected = 0;
							}
							mTextTable.setSelection(mCurrentLine);
						}
					}
				}
			} 
			for (int i=firstLineSelected; i<=lastLineSelected; i++) {
				mTextTable.select(i);
			}
			// Upward steps reload the window only while the scroll bar selection is above 0.
			if (vertical.getSelection()>0) {
				mLastLineSelected = vertical.getSelection();
				moveTextWindow();
			}
		} else if (keyCode==SWT.ARROW_DOWN || keyCode==SWT.PAGE_DOWN) {
			if ((mTextTable.getTopIndex()<mTextTable.getItemCount()-1 || mTextTable.getSelectionIndex()<mTextTable.getItemCount()-1) && !mouse) {
				if (stateMask!=SWT.SHIFT) {
					if (keyCode==SWT.ARROW_DOWN) {
						// With the caret on the row visibleLines below the top, Down scrolls one
						// row first.
						if (mTextTable.getTopIndex()<mTextTable.getItemCount()-1 && mTextTable.getTopIndex()+visibleLines==mTextTable.getSelectionIndex()) {
							mTextTable.setTopIndex(mTextTable.getTopIndex()+1);
						}
						if (mTextTable.getSelectionIndex()<mTextTable.getItemCount()-1) {
							mTextTable.setSelection(mTextTable.getSelectionIndex()+1);
						}
						lastLineSelected = 
							firstLineSelected = mCurrentLine = mTextTable.getSelectionIndex();
					} else {
						// Page Down moves by visibleLines-1; near the end the top becomes
						// itemCount-(visibleLines-1) and the caret the last row.
						if (mTextTable.getTopIndex()<mTextTable.getItemCount()-1-visibleLines) {
							mTextTable.setTopIndex(mTextTable.getTopIndex()+(visibleLines-1));
							mTextTable.setSelection(mTextTable.getSelectionIndex()+(visibleLines-1));
						lastLineSelected = 
							firstLineSelected = mCurrentLine = mTextTable.getSelectionIndex();
						} else {
							mTextTable.setTopIndex(mTextTable.getItemCount()-(visibleLines-1));
							mTextTable.setSelection(mTextTable.getItemCount()-1);
						lastLineSelected = 
							firstLineSelected = mCurrentLine = mTextTable.getSelectionIndex();
						}
					}
				} else { // stateMask==SWT.SHIFT
					// Shift+Down extends the range downward when the caret is its bottom row, and
					// shrinks it from the top otherwise.
					if (keyCode==SWT.ARROW_DOWN) {
						if (mTextTable.getTopIndex()<mTextTable.getItemCount()-1 && mTextTable.getTopIndex()+visibleLines==mTextTable.getSelectionIndex()) {
							mTextTable.setTopIndex(mTextTable.getTopIndex()+1);
						}
						if (mCurrentLine<mTextTable.getItemCount()-1) {
							if (mCurrentLine==lastLineSelected) {
								lastLineSelected = ++mCurrentLine;
							} else if (mCurrentLine<lastLineSelected) {
								firstLineSelected = ++mCurrentLine;
							}
							mTextTable.setSelection(mCurrentLine);
						}
					} else {
						if (mTextTable.getTopIndex()<mTextTable.getItemCount()-1-visibleLines) {
							mTextTable.setTopIndex(mTextTable.getTopIndex()+(visibleLines-1));
						} else {
							mTextTable.setTopIndex(mTextTable.getItemCount()-(visibleLines-1));
						}
						// Shift+Page Down mirrors Shift+Page Up toward the last row.
						if (mCurrentLine<mTextTable.getItemCount()-1-(visibleLines-1)) {
							if (mCurrentLine==lastLineSelected) {
								lastLineSelected = mCurrentLine += visibleLines-1;
							} else if (mCurrentLine<lastLineSelected-(visibleLines-1)) {
								firstLineSelected = mCurrentLine += visibleLines-1;
							} else if (mCurrentLine<lastLineSelected && mCurrentLine>lastLineSelected-(visibleLines-1)) {
								firstLineSelected = lastLineSelected;
								lastLineSelected = mCurrentLine += visibleLines-1;
							}
							mTextTable.setSelection(mCurrentLine);
						} else {
							if (mCurrentLine==lastLineSelected) {
								lastLineSelected = mCurrentLine = mTextTable.getItemCount()-1;
							} else if (mCurrentLine<lastLineSelected && mCurrentLine>lastLineSelected-(visibleLines-1)) {
								firstLineSelected = lastLineSelected;
								lastLineSelected = mCurrentLine = mTextTable.getItemCount()-1;
							}
							mTextTable.setSelection(mCurrentLine);
						}
					}
				}
			}
			for (int i=firstLineSelected; i<=lastLineSelected; i++) {
				mTextTable.select(i);
			}
			// Downward steps always reload the window.
			mLastLineSelected = vertical.getSelection();
			moveTextWindow();
		} else if (keyCode==SWT.DRAG) { // scroll bar thumb dragged
			if (mLastLineSelected>vertical.getSelection()) {
				mLastLineSelected = vertical.getSelection();
				moveTextWindow();
			} else {
				mLastLineSelected = vertical.getSelection();
				moveTextWindow();
			}
		} else if (keyCode==SWT.HOME) {
			// Home acts only when the scroll bar is not already at 0, and moves the top, scroll
			// bar and caret to row 0.
			if (vertical.getSelection()>0) {
				mTextTable.setTopIndex(0);
				vertical.setSelection(0);
				mTextTable.setSelection(0);
				lastLineSelected = 
					firstLineSelected = mCurrentLine = 0;
				moveTextWindow();
			}
		} else if (keyCode==SWT.END) { 
			// End moves the top, scroll bar and caret to the last row.
			if (vertical.getSelection()<mMaxLineCount) {
				mTextTable.setTopIndex(mMaxLineCount-1);
				vertical.setSelection(mMaxLineCount-1);
				mTextTable.setSelection(mMaxLineCount-1);
				lastLineSelected = 
					firstLineSelected = mCurrentLine = mMaxLineCount-1;
				moveTextWindow();
			}
		}
		mCurrentTopIndex = mTextTable.getTopIndex();
	}
	
	/* Copy selected area into clipboard */
	@SuppressWarnings("unchecked")
	private void copyToClipboard() {
		// A new Clipboard is created per call and disposed on each exit path.
		mClipboard = new Clipboard(getSection().getDisplay());
		try {
			int[] selection = mTextTable.getSelectionIndices();
			// Sorting puts rows in file order and lets gaps between selected rows be detected.
			Arrays.sort(selection);
			StringBuffer textData = new StringBuffer();
			int lastUnbufferedChunk = -1;
			String[] lines = null;
			int firstLineInChunk = -1;
			for (int i=0; i<selection.length; i++) {
				int lineChunk = getChunkNumberByLine(selection[i]);
				// Rows inside the loaded window are read from their cells, including the padded
				// number and colon when numbers are shown.
				if (lineChunk>=mCurrentChunkWindowStart && lineChunk<=mCurrentChunkWindowEnd) {  // line is in the currently loaded chunk window
					// A "..." line marks a gap; for example, a selection of 10, 11 and 15 writes
					// "..." before row 15.
					if (i>0 && selection[i]-selection[i-1]>1) {
						textData.append("...");
						textData.append(System.getProperty("line.separator"));
					}
					if (showLineNumbers.getSelection()) {
						textData.append(mTextTable.getItem(selection[i]).getText(0));
						textData.append("  ");
					}
					textData.append(mTextTable.getItem(selection[i]).getText(1));
					textData.append(System.getProperty("line.separator"));
				} else {
					// Rows outside the window come from the chunk text split on "\n". Sorted rows
					// of one chunk are contiguous, so each chunk is split once.
					if (lastUnbufferedChunk==-1 || lastUnbufferedChunk!=lineChunk) {
						// buffer new chunk with lines
						lastUnbufferedChunk = lineChunk;
						lines = mFileChunks[lineChunk].getLongText().split("\n");
						firstLineInChunk = Integer.parseInt(mFileChunks[lineChunk].getExtendedData().getProperty("LineStart"));
					}
					if (i>0 && selection[i]-selection[i-1]>1) {
						textData.append("...");
						textData.append(System.getProperty("line.separator"));
					}
					if (showLineNumbers.getSelection()) {
						// Rows from chunk text get an unpadded one-based number without a colon.
						textData.append(selection[i]+1);
						textData.append("  ");
					}
					// Index within the chunk is the row minus the chunk's LineStart.
					textData.append(lines[selection[i]-firstLineInChunk]);
					textData.append(System.getProperty("line.separator"));
				}
				// Checked after each appended line; more than 100000 characters aborts with a
				// dialog and copies nothing.
				if (textData.length()>100000) {
					MessageDialog.openError(getSection().getShell(), "Operation not allowed", "Selection eceeds maximum size for clipboard content.");
					mClipboard.dispose();
					return;
				}
			}
			
			// Transfer data to the clipboard. 
			TextTransfer textTransfer = TextTransfer.getInstance();
			Transfer[] transfers = new Transfer[]{textTransfer};
			Object[] data = new Object[]{textData.toString()};
			mClipboard.clearContents();
			mClipboard.setContents(data, transfers);
			mClipboard.dispose();
		} catch (TMInternalException e) {
			Logger.getLogger().error("Could not read from log file. Internal error occured.",  e );
			MessageDialog.openError(getSection().getShell(), "Error", "Could not read from log file. Internal error occured.");
			mClipboard.dispose();
		}
	}
	
	/**
	 * Returns the text with each tab replaced by four spaces.
	 */
	protected String removeUnprintableChars(String text) {
		String result = text.replaceAll(System.getProperty("line.separator"), "\n");
		result = text.replaceAll("\t","    ");
		return result;
	}
	
	/**
	 * Writes the given text as a plain-text file into the user's local repository folder, named
	 * after the diagnosis file with "(Selection).txt" appended and every ':' turned into '.'. The
	 * bytes use the platform default charset. Any exception is logged with the section's title and
	 * tooltip, and an error dialog is shown.
	 */
	@SuppressWarnings("restriction")
	protected void saveSelection(StringBuffer text) {
		try {
			String fileName = 
				"/World/"+CorePlugin.getCoreUser().getUser().getName()+"/My Repository/Local User Folder/sdb/My Local Folder" + 
					mLogViewer.getNameOfDiagnosisFile()+"(Selection)"+".txt";
			fileName = fileName.replace(':','.');
			RepositoryAccess rep = new RepositoryAccess();
			rep.saveFileAs(fileName, "text/plain", new ByteArrayInputStream(text.toString().getBytes()));
		}
		catch(Exception e) {
			 Logger.getLogger().error("Error while saving selection from Plaintext Viewer for "+getSection().getText()+" of "+getSection().getToolTipText(), e);
			 MessageDialog.openError(getSection().getShell(), "Error", "Could not save selection. See event log for details.");
		}
	}
}
