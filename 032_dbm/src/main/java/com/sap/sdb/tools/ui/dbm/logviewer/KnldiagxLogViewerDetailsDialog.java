/*
 * Shows one structured log event in a dialog with a navigation bar and three tabs. General shows
 * the date, severity, short and long text and the recommended action. Support shows the component,
 * message IDs, process, thread, task, location and arguments taken from the event's extended
 * properties. Technical holds a tree of the event's child events above a second tab folder, which
 * shows the same kind of details for whichever tree row is selected. createDialogArea builds the
 * widgets and then runs fillDetails for General and Support and fillTechnicalDetails for the lower
 * Technical tabs; the navigation links and changeMessage replace the shared message field and
 * rerun all fills on the same widgets, and getMessageForClipboard renders the same data as aligned
 * plain text.
 */
package com.sap.sdb.tools.ui.dbm.logviewer;

import com.sap.sdb.tools.analysis.trace.model.api.IStructuredViewListElement;
import com.sap.sdb.tools.analysis.trace.model.api.TMInternalException;
import com.sap.sdb.tools.core.ui.logging.Logger;
import com.sap.sdb.tools.core.ui.logging.base.IExtendedNavigationProvider;
import com.sap.sdb.tools.resources.ResourceImages;

import java.util.ArrayList;
import java.util.Properties;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.forms.widgets.ScrolledFormText;

/**
 * Requires its viewer to be a KnldiagxLogViewer, because the navigation links call that type's
 * first, previous, next and last message methods.
 */
public class KnldiagxLogViewerDetailsDialog extends DatabaseLogViewerDetailsDialog {

	/**
	 * Widgets of the General and Support tabs. fillDetails fills them from the field message; the
	 * tech-prefixed widgets further down are filled by fillTechnicalDetails instead.
	 */
	protected Composite severityComposite;
	protected Composite dateComposite;
	protected Composite compComposite;
	protected Label dateTime;
	protected Label severity;
	protected Label shorttext;
	protected Composite detailMsgComposite;
	/**
	 * The ScrolledFormText fields can render markup (long text, action) or plain text (arguments),
	 * depending on the parse flag passed when their text is set.
	 */
	protected ScrolledFormText detailMessage;
	protected Composite technicalDescriptionComposite;
	protected ScrolledFormText technicalDescription;
	protected Label technicalDescriptionHeading;
	protected ScrolledFormText action;
	protected Label actionHeading;
	protected Text msglId;
	protected Label msglIdHeading;
	protected Text msgId;
	protected Label msgIdHeading;
	protected Text thread;
	protected Label threadHeading;
	protected Text process;
	protected Label processHeading;
	protected Text task;
	protected Label taskHeading;
	protected Composite techComposite;
	protected Text location;
	protected Label locationHeading;
	protected ScrolledFormText msgArgs;
	protected Label msgArgsHeading;
	/**
	 * Tech-prefixed widgets mirror the Support tab inside the lower Technical folder, so a child
	 * event picked in the tree can be shown while the Support tab keeps showing the dialog's
	 * current message.
	 */
	protected Text techmsglId;
	protected Label techmsglIdHeading;
	protected Text techmsgId;
	protected Label techmsgIdHeading;
	protected Text techthread;
	protected Label techthreadHeading;
	protected Text techprocess;
	protected Label techprocessHeading;
	protected Text techtask;
	protected Label techtaskHeading;
	protected Composite techtechComposite;
	protected Label techsourceHeading;
	protected Text techsource;
	protected Text techlocation;
	protected Label techlocationHeading;
	protected ScrolledFormText techmsgArgs;
	protected Label techmsgArgsHeading;

	/**
	 * Both fonts come from the JFace font registry, which owns them, so the dialog does not
	 * dispose them.
	 */
	protected Font labelFont;
	protected Font errorFont;

	/**
	 * Typed copy of the constructor's viewer; only the navigation links use it.
	 */
	protected KnldiagxLogViewer mLogViewer;
	protected TableItem mTableItem;
	/**
	 * Tree of child events on the Technical tab; each row's data is the element it shows, which
	 * the selection listener reads back.
	 */
	protected Tree mTree;
	/**
	 * Top folder (General, Support, Technical) and the lower Technical folder (Description,
	 * Detail, Arguments). Each fill method toggles its folder's selection to force a relayout.
	 */
	protected TabFolder tabfolder;
	protected TabFolder subtabfolder;
	/**
	 * Separators start hidden. fillDetails shows separator1 and separator2 once a message is
	 * present, and switches separator5 according to the action text.
	 */
	protected Label separator;
	protected Label separator1;
	protected Label separator2;
	protected Label separator3;
	protected Label separator4;
	protected Label separator5;

	/**
	 * Construct a new DetailsDialog for the given message
	 * 
	 * @param parentShell
	 * @param message
	 * @param title
	 * @param logViewer
	 * @param naviProv
	 */
	protected KnldiagxLogViewerDetailsDialog(Shell parentShell, IStructuredViewListElement message, String title, DatabaseLogViewer logViewer, IExtendedNavigationProvider naviProv) {
		// The superclass stores the message, title and viewer that later code reads through
		// inherited fields such as message and mTitle.
		super(parentShell, message, title, logViewer, naviProv);
		// Any DatabaseLogViewer that is not a KnldiagxLogViewer fails here with a
		// ClassCastException.
		mLogViewer = (KnldiagxLogViewer)logViewer;
		// JFace applies the shell style only when the shell is created, so it has to be set in the
		// constructor, before open.
		setShellStyle(SWT.TITLE | SWT.CLOSE | SWT.MIN | SWT.MAX);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// The order below matters: every widget must exist before fillDetails and
		// fillTechnicalDetails run, because both dereference widget fields and would throw
		// NullPointerException if called earlier.
		getShell().setText(mTitle);

		client = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginTop = 1;
		layout.numColumns = 1;
	    layout.marginHeight = 1;
	    layout.marginWidth = 1;
		client.setLayout(layout);

		GridLayout layoutClient = new GridLayout();
		layoutClient.numColumns = 1;
		layoutClient.marginTop = 1;
		// The 600 by 500 hints and minimums give the dialog its starting and smallest client size.
		GridData cgd = new GridData(GridData.FILL_BOTH);
		cgd.minimumWidth = 600;
		cgd.minimumHeight = 500;
		cgd.heightHint = 500;
		cgd.widthHint = 600;
		client.setLayout(layoutClient);
		client.setLayoutData(cgd);
		client.setBackground(parent.getBackground());

		// The navigation bar is created first, so it sits above the tab folder in the one-column
		// grid.
		createNavigationBar(client);

		createContent();
		fillDetails();
		fillTechnicalDetails(message);

		return client;
	}

	@Override
	public void createContent() {
		// Tabs are created in the order General, Support, Technical, giving indexes 0, 1 and 2;
		// the relayout toggle in fillDetails flips between index 0 and another tab.
		tabfolder = new TabFolder(client, 32);
		GridData tgd = new GridData(GridData.FILL_BOTH);
		tgd.minimumWidth = 300;
		tgd.heightHint = 450;
		tgd.grabExcessHorizontalSpace = true;
		tabfolder.setLayoutData(tgd);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.marginTop = 1;
		tabfolder.setLayout(layout);

		createGeneralPage(tabfolder);
		createAdvancedPage(tabfolder);
		createMessageListPage(tabfolder);
	}

	/**
	 * Builds the General tab: a date row, a severity row, then the stacked long text and action
	 * areas. Everything is empty until fillDetails runs.
	 */
	protected void createGeneralPage(TabFolder tabfolder) {
		TabItem textTab1 = new TabItem(tabfolder, SWT.NONE);
		textTab1.setText("General");

		Composite composite_1 = new Composite(tabfolder, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginTop = 1;
		layout.numColumns = 1;
		layout.marginHeight = 1;
		layout.marginWidth = 1;
		client.setLayout(layout);
		composite_1.setLayout(layout);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.minimumWidth = 300;
		gd.grabExcessHorizontalSpace = true;
		composite_1.setLayoutData(gd);
		textTab1.setControl(composite_1);

		// Single-column row that holds only the date and time label.
		dateComposite = new Composite(composite_1, SWT.NONE);
		gd = new GridData(SWT.FILL, 0, true, false);
		gd.minimumWidth = 300;
		gd.grabExcessHorizontalSpace = true;
		dateComposite.setLayoutData(gd);
		GridLayout layoutComposite = new GridLayout();
		layoutComposite.numColumns = 1;
		layoutComposite.marginTop = 1;
		dateComposite.setLayout(layoutComposite);

		dateTime = new Label(dateComposite, SWT.READ_ONLY | SWT.BEGINNING);
		GridData dgd = new GridData(SWT.FILL, 0, true, false);
		dgd.minimumWidth = 100;
		dateTime.setLayoutData(dgd);

		// Three-column row: icon, severity word and short text, below a separator that spans all
		// three columns.
		severityComposite = new Composite(composite_1, SWT.NONE);
		gd = new GridData(GridData.FILL_BOTH);
		gd.minimumWidth = 300;
		gd.grabExcessHorizontalSpace = true;
		severityComposite.setLayoutData(gd);

		layoutComposite = new GridLayout();
		layoutComposite.numColumns = 3;
		layoutComposite.marginTop = 1;
		severityComposite.setLayout(layoutComposite);
		severityComposite.layout();

		errorFont = JFaceResources.getFontRegistry().getBold(JFaceResources.BANNER_FONT);
		labelFont = JFaceResources.getFontRegistry().getBold(JFaceResources.DIALOG_FONT);

		separator1 = new Label(severityComposite, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridData sepData = new GridData(SWT.FILL, SWT.FILL, true, false);
		sepData.horizontalSpan = 3;
		separator1.setLayoutData(sepData);
		separator1.setVisible(false);

		// severityIcon is an inherited field; fillDetails sets its image and layout data for each
		// message.
		severityIcon = new Label(severityComposite, SWT.WRAP);
		severity = new Label(severityComposite, SWT.WRAP | SWT.READ_ONLY);
		GridData sevGridData = new GridData(GridData.FILL_BOTH);
		sevGridData.minimumWidth = 100;
		sevGridData.horizontalAlignment = SWT.CENTER;
		severity.setLayoutData(sevGridData);

		shorttext = new Label(severityComposite, SWT.WRAP | SWT.READ_ONLY | SWT.BEGINNING);
		GridData textGridData = new GridData(SWT.FILL, 0, true, false);
		textGridData.minimumWidth = 100;
		textGridData.horizontalAlignment = SWT.BEGINNING;
		shorttext.setLayoutData(textGridData);

		// One GridData is shared by the headings of this tab: a fixed 100-pixel width, aligned to
		// the top of its cell.
		GridData labelGridData = new GridData();
		labelGridData.minimumWidth = 100;
		labelGridData.widthHint = 100;
		labelGridData.verticalAlignment = SWT.BEGINNING;

		// One column that stacks the "What happend?" heading and body above the "What to do?"
		// heading and body.
		detailMsgComposite = new Composite(composite_1, SWT.WRAP);
		gd = new GridData(GridData.FILL_BOTH);
		gd.minimumWidth = 100;
		gd.minimumHeight = 100;
		detailMsgComposite.setLayoutData(gd);
		layoutComposite = new GridLayout();
		layoutComposite.numColumns = 1;
		layoutComposite.marginTop = 1;
		detailMsgComposite.setLayout(layoutComposite);

		separator2 = new Label(detailMsgComposite, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator2.setLayoutData(sepData);
		separator2.setVisible(false);

		separator = new Label(detailMsgComposite, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator.setLayoutData(sepData);
		separator.setVisible(false);

		detailMessageHeading = new Label(detailMsgComposite, SWT.WRAP);
		detailMessageHeading.setLayoutData(labelGridData);
		// The true argument makes the ScrolledFormText create the inner FormText that getFormText
		// returns. Without it, the margin settings below would have no target.
		detailMessage = new ScrolledFormText(detailMsgComposite, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP, true);
		detailMessage.getFormText().marginWidth = 5;
		detailMessage.getFormText().marginHeight = 5;

		separator = new Label(detailMsgComposite, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator.setLayoutData(sepData);
		separator.setVisible(false);

		actionHeading = new Label(detailMsgComposite, SWT.WRAP);
		actionHeading.setLayoutData(labelGridData);
		// The action body has FILL_BOTH with a 100-pixel minimum; fillDetails replaces this layout
		// data for each message.
		action = new ScrolledFormText(detailMsgComposite, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP, true);
		action.getFormText().marginWidth = 5;
		action.getFormText().marginHeight = 5;
		gd = new GridData(GridData.FILL_BOTH);
		gd.minimumWidth = 100;
		gd.minimumHeight = 100;
		action.setLayoutData(gd);

		separator5 = new Label(detailMsgComposite, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator5.setLayoutData(sepData);
		separator5.setVisible(false);
	}

	/**
	 * Builds the Support tab: a two-column header with IDs on the left, process, thread and task
	 * on the right and the location across both, then the arguments area below.
	 */
	protected void createAdvancedPage(TabFolder tabfolder) {
		TabItem textTab1 = new TabItem(tabfolder, SWT.NONE);
		textTab1.setText("Support");

		Composite composite_1 = new Composite(tabfolder, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginTop = 1;
		layout.numColumns = 1;
		layout.marginHeight = 1;
		layout.marginWidth = 1;
		composite_1.setLayout(layout);
		GridData gd = new GridData(SWT.FILL, 0, true, false);
		gd.minimumWidth = 300;
		gd.grabExcessHorizontalSpace = true;
		composite_1.setLayoutData(gd);
		textTab1.setControl(composite_1);

		Composite detailHeaderComposite = new Composite(composite_1, SWT.NONE);
		gd = new GridData(SWT.FILL, 0, true, false);
		gd.minimumWidth = 50;
		gd.grabExcessHorizontalSpace = true;
		detailHeaderComposite.setLayoutData(gd);
		GridLayout layoutComposite = new GridLayout();
		layoutComposite.numColumns = 2;
		layoutComposite.marginTop = 1;
		layoutComposite.marginWidth = 0;
		detailHeaderComposite.setLayout(layoutComposite);

		GridData labelGridData = new GridData();
		labelGridData.minimumWidth = 100;
		labelGridData.widthHint = 100;
		labelGridData.verticalAlignment = SWT.BEGINNING;

		// An invisible control in a GridLayout still takes up its cell, so this separator only
		// adds a blank row spanning both columns.
		Label separator = new Label(detailHeaderComposite, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridData sepData = new GridData(SWT.FILL, 0, true, false);
		sepData.horizontalSpan = 2;
		separator.setLayoutData(sepData);
		separator.setVisible(false);

		Composite compComposite = new Composite(detailHeaderComposite, SWT.NONE);
		gd = new GridData(SWT.FILL, 0, true, false);
		gd.minimumWidth = 50;
		gd.grabExcessHorizontalSpace = true;
		compComposite.setLayoutData(gd);
		layoutComposite = new GridLayout();
		layoutComposite.numColumns = 2;
		layoutComposite.marginTop = 1;
		compComposite.setLayout(layoutComposite);

		msglIdHeading = new Label(compComposite, SWT.WRAP);
		msglIdHeading.setLayoutData(labelGridData);
		// A read-only Text with the parent's background looks like a label, but its value can
		// still be selected and copied.
		msglId = new Text(compComposite, SWT.READ_ONLY | SWT.BEGINNING);
		msglId.setBackground(compComposite.getBackground());
		msglId.setLayoutData(gd);

		// sourceHeading and source are inherited; fillDetails always fills them with the message's
		// component.
		sourceHeading = new Label(compComposite, SWT.WRAP);
		sourceHeading.setLayoutData(labelGridData);
		source = new Text(compComposite, SWT.WRAP | SWT.READ_ONLY);
		source.setBackground(compComposite.getBackground());
		source.setLayoutData(gd);

		msgIdHeading = new Label(compComposite, SWT.WRAP);
		msgIdHeading.setLayoutData(labelGridData);
		msgId = new Text(compComposite, SWT.READ_ONLY | SWT.BEGINNING);
		msgId.setBackground(compComposite.getBackground());
		msgId.setLayoutData(gd);

		Composite threadComposite = new Composite(detailHeaderComposite, SWT.NONE);
		gd = new GridData(SWT.FILL, 0, true, false);
		gd.minimumWidth = 50;
		gd.grabExcessHorizontalSpace = true;
		threadComposite.setLayoutData(gd);
		layoutComposite = new GridLayout();
		layoutComposite.numColumns = 2;
		layoutComposite.marginTop = 1;
		threadComposite.setLayout(layoutComposite);

		processHeading = new Label(threadComposite, SWT.WRAP);
		processHeading.setLayoutData(labelGridData);
		// Process, thread and task values stay hidden until fillDetails finds the matching
		// extended property.
		process = new Text(threadComposite, SWT.READ_ONLY | SWT.BEGINNING);
		process.setLayoutData(gd);
		process.setVisible(false);

		threadHeading = new Label(threadComposite, SWT.WRAP);
		threadHeading.setLayoutData(labelGridData);
		thread = new Text(threadComposite, SWT.READ_ONLY | SWT.BEGINNING);
		thread.setLayoutData(gd);
		thread.setVisible(false);

		taskHeading = new Label(threadComposite, SWT.WRAP);
		taskHeading.setLayoutData(labelGridData);
		task = new Text(threadComposite, SWT.READ_ONLY | SWT.BEGINNING);
		task.setLayoutData(gd);
		task.setVisible(false);

		Composite locationComposite = new Composite(detailHeaderComposite, SWT.NONE);
		gd = new GridData(SWT.FILL, 0, true, false);
		gd.minimumWidth = 50;
		gd.horizontalSpan = 2;
		gd.grabExcessHorizontalSpace = true;
		locationComposite.setLayoutData(gd);
		layoutComposite = new GridLayout();
		layoutComposite.numColumns = 2;
		layoutComposite.marginTop = 1;
		locationComposite.setLayout(layoutComposite);

		locationHeading = new Label(locationComposite, SWT.WRAP);
		locationHeading.setLayoutData(labelGridData);
		// Location wraps and spans two columns, so long paths break across lines instead of
		// widening the dialog.
		location = new Text(locationComposite, SWT.WRAP | SWT.READ_ONLY | SWT.BEGINNING);
		GridData lgd = new GridData(SWT.FILL, 0, true, false);
		lgd.horizontalSpan = 2;
		location.setLayoutData(lgd);

		Label separator2 = new Label(composite_1, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator2.setLayoutData(sepData);
		separator2.setVisible(false);

		// Holds the argument list that fillDetails builds from the nested Args properties.
		techComposite = new Composite(composite_1, SWT.WRAP);
		gd = new GridData(GridData.FILL_BOTH);
		gd.minimumWidth = 100;
		gd.minimumHeight = 10;
		techComposite.setLayoutData(gd);
		layoutComposite = new GridLayout();
		layoutComposite.numColumns = 1;
		layoutComposite.marginTop = 1;
		techComposite.setLayout(layoutComposite);

		msgArgsHeading = new Label(techComposite, SWT.WRAP);
		msgArgsHeading.setLayoutData(labelGridData);
		msgArgs = new ScrolledFormText(techComposite, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP, true);
		msgArgs.getFormText().marginWidth = 5;
		msgArgs.getFormText().marginHeight = 5;
		// Whitespace normalization is off, so the line separators between "key = value" entries
		// still show as separate lines.
		msgArgs.getFormText().setWhitespaceNormalized(false);
		GridData arggd = new GridData(GridData.FILL_BOTH);
		arggd.minimumWidth = 100;
		arggd.minimumHeight = 130;
		msgArgs.setLayoutData(arggd);
	}
	
	/**
	 * Builds the Technical tab: a vertical sash with the child-event tree on top and the lower
	 * detail folder underneath.
	 */
	protected void createMessageListPage(TabFolder tabfolder) {
		
		TabItem textTab1 = new TabItem(tabfolder, SWT.NONE);
		textTab1.setText("Technical");

		Composite composite_1 = new Composite(tabfolder, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginTop = 1;
		layout.numColumns = 1;
		layout.marginHeight = 1;
		layout.marginWidth = 1;
		composite_1.setLayout(layout);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.minimumWidth = 300;
		gd.grabExcessHorizontalSpace = true;
		composite_1.setLayoutData(gd);
		textTab1.setControl(composite_1);
		
		// The sash lets the user drag the border between the tree and the detail folder; the
		// weights set at the end give the start split.
		SashForm sash = new SashForm(composite_1, SWT.VERTICAL | SWT.SMOOTH);
		layout = new GridLayout();
		layout.marginWidth = 0; 
		layout.marginHeight = 0;
		layout.numColumns = 1;
		sash.setLayout(layout);
		GridData griddata = new GridData(GridData.FILL_BOTH);
		griddata.heightHint = 100;
		sash.setLayoutData(griddata);
		
		Composite treeComposite = new Composite(sash, SWT.NONE);
		gd = new GridData(GridData.FILL_BOTH);
		gd.minimumWidth = 50;
		gd.grabExcessHorizontalSpace = true;
		treeComposite.setLayoutData(gd);
		GridLayout layoutComposite = new GridLayout();
		layoutComposite.numColumns = 2;
		layoutComposite.marginTop = 1;
		layoutComposite.marginWidth = 0;
		treeComposite.setLayout(layoutComposite);
		
		mTree = new Tree(treeComposite, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION);
		GridData tgd = new GridData(GridData.FILL_BOTH);
		tgd.minimumHeight = 155;
		mTree.setLayoutData(tgd);
		
		// The tree is filled here, once mTree exists, from the field message, whose children
		// become the rows.
		fillMessageListTable(message);
		
		// Scrolls to the far left, since the Description column is 900 pixels wide and the tree
		// may otherwise open scrolled away from the Type column.
		mTree.getHorizontalBar().setSelection(0);
		// Double-click or Enter (default selection) does the same as a plain selection.
		mTree.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
			public void widgetSelected(SelectionEvent e) {
				// Placeholder rows carry no data, so selecting one passes this check to nothing
				// and leaves the lower tabs as they were.
				if ((e.item != null) && (e.item.getData() != null) && (e.item.getData() instanceof IStructuredViewListElement)) {
					IStructuredViewListElement msg = (IStructuredViewListElement)e.item.getData();
					fillTechnicalDetails(msg);
				}
			}
		});
		
		// The lower folder has to exist before fillTechnicalDetails runs, because that method
		// toggles its selection; createDialogArea calls it only after createContent.
		subtabfolder = new TabFolder(sash, 32);
		GridData stgd = new GridData(GridData.FILL_BOTH);
		stgd.minimumWidth = 300;
		stgd.grabExcessHorizontalSpace = true;
		subtabfolder.setLayoutData(stgd);
		layout = new GridLayout();
		layout.numColumns = 1;
		layout.marginTop = 1;
		subtabfolder.setLayout(layout);
		
		// Creation order gives Description index 0, Detail index 1 and Arguments index 2.
		createTechnicalDescriptionPage(subtabfolder);
		createTechnicalAdvancedPage(subtabfolder);
		createTechnicalArgumentsPage(subtabfolder);
		
		// Equal weights split the sash height evenly between the tree and the detail folder.
		sash.setWeights(new int[] {1, 1});

	}

	/**
	 * Description sub-tab: the long-text heading and body that fillTechnicalDetails fills for the
	 * selected event.
	 */
	protected void createTechnicalDescriptionPage(TabFolder tabfolder) {
		TabItem textTab1 = new TabItem(tabfolder, SWT.NONE);
		textTab1.setText("Description");

		Composite composite_1 = new Composite(tabfolder, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginTop = 1;
		layout.numColumns = 1;
		layout.marginHeight = 1;
		layout.marginWidth = 1;
		client.setLayout(layout);
		composite_1.setLayout(layout);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.minimumWidth = 300;
		gd.grabExcessHorizontalSpace = true;
		composite_1.setLayoutData(gd);
		textTab1.setControl(composite_1);

		technicalDescriptionComposite = new Composite(composite_1, SWT.WRAP);
		gd = new GridData(GridData.FILL_BOTH);
		gd.minimumWidth = 100;
		gd.minimumHeight = 100;
		technicalDescriptionComposite.setLayoutData(gd);
		GridLayout layoutComposite = new GridLayout();
		layoutComposite.numColumns = 1;
		layoutComposite.marginTop = 1;
		technicalDescriptionComposite.setLayout(layoutComposite);

		GridData labelGridData = new GridData();
		labelGridData.minimumWidth = 100;
		labelGridData.widthHint = 100;
		labelGridData.verticalAlignment = SWT.BEGINNING;

		technicalDescriptionHeading = new Label(technicalDescriptionComposite, SWT.WRAP);
		technicalDescriptionHeading.setLayoutData(labelGridData);
		// Same margins as the General tab's long text, so both show the same markup the same way.
		technicalDescription = new ScrolledFormText(technicalDescriptionComposite, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP, true);
		technicalDescription.getFormText().marginWidth = 5;
		technicalDescription.getFormText().marginHeight = 5;
		gd = new GridData(GridData.FILL_BOTH);
		gd.minimumWidth = 100;
		gd.minimumHeight = 100;
		technicalDescription.setLayoutData(gd);
	}

	/**
	 * Detail sub-tab: a copy of the Support tab's header built with the tech-prefixed widgets.
	 */
	protected void createTechnicalAdvancedPage(TabFolder tabfolder) {
		TabItem textTab1 = new TabItem(tabfolder, SWT.NONE);
		textTab1.setText("Detail");

		Composite composite_1 = new Composite(tabfolder, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginTop = 1;
		layout.numColumns = 1;
		layout.marginHeight = 1;
		layout.marginWidth = 1;
		composite_1.setLayout(layout);
		GridData gd = new GridData(SWT.FILL, 0, true, false);
		gd.minimumWidth = 300;
		gd.grabExcessHorizontalSpace = true;
		composite_1.setLayoutData(gd);
		textTab1.setControl(composite_1);

		Composite detailHeaderComposite = new Composite(composite_1, SWT.NONE);
		gd = new GridData(SWT.FILL, 0, true, false);
		gd.minimumWidth = 50;
		gd.grabExcessHorizontalSpace = true;
		detailHeaderComposite.setLayoutData(gd);
		GridLayout layoutComposite = new GridLayout();
		layoutComposite.numColumns = 2;
		layoutComposite.marginTop = 1;
		layoutComposite.marginWidth = 0;
		detailHeaderComposite.setLayout(layoutComposite);

		GridData labelGridData = new GridData();
		labelGridData.minimumWidth = 100;
		labelGridData.widthHint = 100;
		labelGridData.verticalAlignment = SWT.BEGINNING;

		Label separator = new Label(detailHeaderComposite, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridData sepData = new GridData(SWT.FILL, 0, true, false);
		sepData.horizontalSpan = 2;
		separator.setLayoutData(sepData);
		separator.setVisible(false);

		Composite compComposite = new Composite(detailHeaderComposite, SWT.NONE);
		gd = new GridData(SWT.FILL, 0, true, false);
		gd.minimumWidth = 50;
		gd.grabExcessHorizontalSpace = true;
		compComposite.setLayoutData(gd);
		layoutComposite = new GridLayout();
		layoutComposite.numColumns = 2;
		layoutComposite.marginTop = 1;
		compComposite.setLayout(layoutComposite);

		techmsglIdHeading = new Label(compComposite, SWT.WRAP);
		techmsglIdHeading.setLayoutData(labelGridData);
		// Read-only Text with the composite's background, like msglId on the Support tab.
		techmsglId = new Text(compComposite, SWT.READ_ONLY | SWT.BEGINNING);
		techmsglId.setBackground(compComposite.getBackground());
		techmsglId.setLayoutData(gd);

		techsourceHeading = new Label(compComposite, SWT.WRAP);
		techsourceHeading.setLayoutData(labelGridData);
		techsource = new Text(compComposite, SWT.WRAP | SWT.READ_ONLY);
		techsource.setBackground(compComposite.getBackground());
		techsource.setLayoutData(gd);

		techmsgIdHeading = new Label(compComposite, SWT.WRAP);
		techmsgIdHeading.setLayoutData(labelGridData);
		techmsgId = new Text(compComposite, SWT.READ_ONLY | SWT.BEGINNING);
		techmsgId.setBackground(compComposite.getBackground());
		techmsgId.setLayoutData(gd);

		Composite threadComposite = new Composite(detailHeaderComposite, SWT.NONE);
		gd = new GridData(SWT.FILL, 0, true, false);
		gd.minimumWidth = 50;
		gd.grabExcessHorizontalSpace = true;
		threadComposite.setLayoutData(gd);
		layoutComposite = new GridLayout();
		layoutComposite.numColumns = 2;
		layoutComposite.marginTop = 1;
		threadComposite.setLayout(layoutComposite);

		techprocessHeading = new Label(threadComposite, SWT.WRAP);
		techprocessHeading.setLayoutData(labelGridData);
		// Hidden until fillTechnicalDetails finds the matching property, as on the Support tab.
		techprocess = new Text(threadComposite, SWT.READ_ONLY | SWT.BEGINNING);
		techprocess.setLayoutData(gd);
		techprocess.setVisible(false);

		techthreadHeading = new Label(threadComposite, SWT.WRAP);
		techthreadHeading.setLayoutData(labelGridData);
		techthread = new Text(threadComposite, SWT.READ_ONLY | SWT.BEGINNING);
		techthread.setLayoutData(gd);
		techthread.setVisible(false);

		techtaskHeading = new Label(threadComposite, SWT.WRAP);
		techtaskHeading.setLayoutData(labelGridData);
		techtask = new Text(threadComposite, SWT.READ_ONLY | SWT.BEGINNING);
		techtask.setLayoutData(gd);
		techtask.setVisible(false);

		Composite locationComposite = new Composite(detailHeaderComposite, SWT.NONE);
		gd = new GridData(SWT.FILL, 0, true, false);
		gd.minimumWidth = 50;
		gd.horizontalSpan = 2;
		gd.grabExcessHorizontalSpace = true;
		locationComposite.setLayoutData(gd);
		layoutComposite = new GridLayout();
		layoutComposite.numColumns = 2;
		layoutComposite.marginTop = 1;
		locationComposite.setLayout(layoutComposite);

		techlocationHeading = new Label(locationComposite, SWT.WRAP);
		techlocationHeading.setLayoutData(labelGridData);
		// Wraps and spans both columns, like the Support tab's location.
		techlocation = new Text(locationComposite, SWT.WRAP | SWT.READ_ONLY | SWT.BEGINNING);
		GridData lgd = new GridData(SWT.FILL, 0, true, false);
		lgd.horizontalSpan = 2;
		techlocation.setLayoutData(lgd);

		Label separator2 = new Label(composite_1, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator2.setLayoutData(sepData);
		separator2.setVisible(false);
	}

	/**
	 * Arguments sub-tab: a single read-only area for the selected event's argument list.
	 */
	protected void createTechnicalArgumentsPage(TabFolder tabfolder) {
		TabItem textTab1 = new TabItem(tabfolder, SWT.NONE);
		textTab1.setText("Arguments");

		Composite composite_1 = new Composite(tabfolder, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginTop = 1;
		layout.numColumns = 1;
		layout.marginHeight = 1;
		layout.marginWidth = 1;
		composite_1.setLayout(layout);
		GridData gd = new GridData(SWT.FILL, 0, true, false);
		gd.minimumWidth = 300;
		gd.grabExcessHorizontalSpace = true;
		composite_1.setLayoutData(gd);
		textTab1.setControl(composite_1);

		GridLayout layoutComposite = new GridLayout();
		layoutComposite.numColumns = 2;
		layoutComposite.marginTop = 1;
		layoutComposite.marginWidth = 0;

		GridData labelGridData = new GridData();
		labelGridData.minimumWidth = 100;
		labelGridData.widthHint = 100;
		labelGridData.verticalAlignment = SWT.BEGINNING;

		// One-column holder for the argument heading and its scrolled text.
		techtechComposite = new Composite(composite_1, SWT.WRAP);
		gd = new GridData(GridData.FILL_BOTH);
		gd.minimumWidth = 100;
		gd.minimumHeight = 10;
		techtechComposite.setLayoutData(gd);
		layoutComposite = new GridLayout();
		layoutComposite.numColumns = 1;
		layoutComposite.marginTop = 1;
		techtechComposite.setLayout(layoutComposite);

		techmsgArgsHeading = new Label(techtechComposite, SWT.WRAP);
		techmsgArgsHeading.setLayoutData(labelGridData);
		techmsgArgs = new ScrolledFormText(techtechComposite, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP, true);
		techmsgArgs.getFormText().marginWidth = 5;
		techmsgArgs.getFormText().marginHeight = 5;
		// Whitespace is kept as written, so the argument lines stay separate lines.
		techmsgArgs.getFormText().setWhitespaceNormalized(false);
		GridData arggd = new GridData(GridData.FILL_BOTH);
		arggd.minimumWidth = 100;
		arggd.minimumHeight = 130;
		techmsgArgs.setLayoutData(arggd);
	}

	@Override
	protected void createNavigationBar(Composite parent) {
		detailsNavigation = new Composite(parent, SWT.NONE);
		GridData gd = new GridData(SWT.FILL, 0, true, false);
		gd.minimumWidth = 300;
		gd.grabExcessHorizontalSpace = true;
		detailsNavigation.setLayoutData(gd);

		GridLayout layoutComposite = new GridLayout();
		layoutComposite.numColumns = 6;
		layoutComposite.marginTop = 1;
		layoutComposite.marginHeight = 0;
		detailsNavigation.setLayout(layoutComposite);

		firstMessage = new ImageHyperlink(detailsNavigation, SWT.NONE);
		// Images are looked up by key in ResourceImages; the same keys are used for the severity
		// icons elsewhere in this class.
		Image firstImage = ResourceImages.getImage("obj16/first");
		firstMessage.setImage(firstImage);
		firstMessage.setToolTipText("Show first Message");
		firstMessage.addHyperlinkListener((new IHyperlinkListener() {
			public void linkEntered(HyperlinkEvent e) {
			}
			public void linkExited(HyperlinkEvent e) {
			}
			public void linkActivated(HyperlinkEvent e) {
				// changeMessage ignores null, so if the viewer returns null the dialog keeps its
				// current message.
				changeMessage(mLogViewer.firstMessage());
			}
		}));

		prevMessage = new ImageHyperlink(detailsNavigation, SWT.NONE);
		Image prevImage = ResourceImages.getImage("obj16/prev");
		prevMessage.setImage(prevImage);
		prevMessage.setToolTipText("Show previous Message");
		prevMessage.addHyperlinkListener((new IHyperlinkListener() {
			public void linkEntered(HyperlinkEvent e) {
			}
			public void linkExited(HyperlinkEvent e) {
			}
			public void linkActivated(HyperlinkEvent e) {
				// The field message is read when the link is clicked, so after each change the
				// previous and next links step from the event now shown.
				changeMessage(mLogViewer.previousMessage(message));
			}
		}));

		nextMessage = new ImageHyperlink(detailsNavigation, SWT.NONE);
		Image nextImage = ResourceImages.getImage("obj16/next");
		nextMessage.setImage(nextImage);
		nextMessage.setToolTipText("Show next Message");
		nextMessage.addHyperlinkListener((new IHyperlinkListener() {
			public void linkEntered(HyperlinkEvent e) {
			}
			public void linkExited(HyperlinkEvent e) {
			}
			public void linkActivated(HyperlinkEvent e) {
				changeMessage(mLogViewer.nextMessage(message));
			}
		}));

		lastMessage = new ImageHyperlink(detailsNavigation, SWT.NONE);
		Image lastImage = ResourceImages.getImage("obj16/last");
		lastMessage.setImage(lastImage);
		lastMessage.setToolTipText("Show last Message");
		lastMessage.addHyperlinkListener((new IHyperlinkListener() {
			public void linkEntered(HyperlinkEvent e) {
			}
			public void linkExited(HyperlinkEvent e) {
			}
			public void linkActivated(HyperlinkEvent e) {
				changeMessage(mLogViewer.lastMessage());
			}
		}));

		// The spacer takes up all the spare width, which pushes the copy link to the right edge.
		Label spacing = new Label(detailsNavigation, SWT.NONE);
		spacing.setText(" ");
		GridData gd1 = new GridData(SWT.FILL, 0, true, false);
		gd1.grabExcessHorizontalSpace = true;
		gd1.minimumWidth = 16;
		spacing.setLayoutData(gd1);

		copyToClipboard = new ImageHyperlink(detailsNavigation, SWT.NONE);
		Image copyToClipboardImage = ResourceImages.getImage("obj16/copy_edit");
		copyToClipboard.setImage(copyToClipboardImage);
		copyToClipboard.setToolTipText("Copy Message to Clipboard");
		copyToClipboard.addHyperlinkListener((new IHyperlinkListener() {
			public void linkEntered(HyperlinkEvent e) {
			}
			public void linkExited(HyperlinkEvent e) {
			}
			public void linkActivated(HyperlinkEvent e) {
				copyToClipboard();
			}
		}));

		// Spanning all six columns puts the separator on its own row under the links.
		naviseparator = new Label(detailsNavigation, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridData sepData = new GridData(SWT.FILL, 0, true, false);
		sepData.horizontalSpan = 6;
		naviseparator.setLayoutData(sepData);

		// Visibility and the inactive button state are handled by the inherited helpers, after all
		// links exist.
		setNavigationBarVisibility(true);
		setNavigationBarInactiveButtons();

		// layout(true) drops cached sizes, so the bar fits the link images just loaded.
		detailsNavigation.layout(true);
	}

	@Override
	protected void fillDetails() {
		// Fills General and Support from the field message. It is called at creation and again
		// from changeMessage on the same widgets.
		if (message != null) {
			// Setting date and time
			dateTime.setEnabled(true);
			// Date and time are joined with two spaces.
			dateTime.setText(message.getDate() + "  " + message.getTime());
			dateTime.setVisible(true);

			dateComposite.layout(true);

			// Severity 1 maps to ERROR, 2 to WARNING, 3 to INFO, 4 to TRACE and 5 to DEBUG, with 4
			// and 5 sharing the debug icon; any other value shows UNKNOWN and clears the icon.
			if (message.getSeverity() == 1) {
				severityIcon.setImage(ResourceImages.getImage("obj16/error"));
				severity.setFont(labelFont);
				severity.setText("ERROR");
			} else if (message.getSeverity() == 2) {
				severityIcon.setImage(ResourceImages.getImage("obj16/warning"));
				severity.setText("WARNING");
			} else if (message.getSeverity() == 3) {
				severityIcon.setImage(ResourceImages.getImage("obj16/info"));
				severity.setText("INFO");
			} else if (message.getSeverity() == 4) {
				severityIcon.setImage(ResourceImages.getImage("obj16/debug"));
				severity.setText("TRACE");
			}  else if (message.getSeverity() == 5) {
				severityIcon.setImage(ResourceImages.getImage("obj16/debug"));
				severity.setText("DEBUG");
			} else {
				severityIcon.setImage(null);
				severity.setText("UNKNOWN");
			}

			// Layout data is rebuilt on each call, fixing the icon at 20 pixels and the severity
			// word at 75, so the short text gets the rest of the row.
			GridData iconGridData = new GridData(0, 0, false, false);
			iconGridData.minimumWidth = 20;
			iconGridData.widthHint = 20;
			iconGridData.horizontalAlignment = SWT.BEGINNING;
			iconGridData.verticalAlignment = SWT.CENTER;
			severityIcon.setLayoutData(iconGridData);
			GridData sevGridData = new GridData(0, 0, false, false);
			sevGridData.minimumWidth = 75;
			sevGridData.widthHint = 75;
			sevGridData.horizontalAlignment = SWT.BEGINNING;
			severity.setLayoutData(sevGridData);

			// Whichever branch ran, the severity word ends in the bold banner font.
			severity.setFont(errorFont);

			separator1.setVisible(true);
			separator2.setVisible(true);

			// If getText throws TMInternalException, the label keeps its previous text and the
			// rest of the fill still runs.
			try {
				shorttext.setText(message.getText());
				shorttext.setFont(errorFont);
				// pack resizes the label to the new text before the row is laid out again.
				shorttext.pack(true);
				shorttext.redraw();
			} catch (TMInternalException e) {
			}

			severityComposite.layout(true);

			try {
				detailMessageHeading.setText("What happend?");
				detailMessageHeading.setFont(labelFont);
				detailMessageHeading.setVisible(true);
				detailMessage.setVisible(true);

				// A 130-pixel minimum height keeps the long-text area readable when the dialog is
				// small.
				GridData gd = new GridData(GridData.FILL_BOTH);
				gd.minimumWidth = 100;
				gd.minimumHeight = 130;
				detailMessage.setLayoutData(gd);

				// Null or whitespace-only long text shows a fixed plain-text notice; any other
				// text goes through setFormText as markup.
				if ((message.getLongText() != null) && (!message.getLongText().trim().equals(""))) {
					setFormText(detailMessage, message.getLongText());
				} else {
					detailMessage.getFormText().setText("There is no detail information available", false, false);
				}
			} catch (TMInternalException e) {
			}

			// The component is set outside the try blocks, so it is filled even when the calls
			// that can throw TMInternalException fail.
			sourceHeading.setText("Component");
			sourceHeading.setFont(labelFont);
			source.setText(message.getSource());
			source.setVisible(true);

			// The dialog reuses its widgets across messages, so every optional field is blanked or
			// hidden first. Otherwise a value from the previous event would stay on screen when
			// the new event lacks that property.
			msglIdHeading.setText("");
			msglId.setText("");
			msgIdHeading.setText("");
			msgId.setText("");
			processHeading.setText("");
			process.setVisible(false);
			threadHeading.setText("");
			thread.setVisible(false);
			taskHeading.setText("");
			task.setVisible(false);
			msgArgsHeading.setText("");
			msgArgs.getFormText().setText("", false, false);
			locationHeading.setText("");
			location.setText("");

			// Extended properties are read by fixed keys. Args must hold a Properties and every
			// other key must hold a String; any other type throws ClassCastException, which the
			// TMInternalException catch does not handle.
			Properties props = null;
			try {
				props = message.getExtendedData();

				if (props != null) {
					if (props.get("MsglId") != null) {
						msglIdHeading.setText("Message List");
						msglIdHeading.setFont(labelFont);
						String text = (String) (props.get("MsglId"));
						msglId.setText(text);
					}

					if (props.get("MsgId") != null) {
						msgIdHeading.setText("Message ID");
						msgIdHeading.setFont(labelFont);
						String text = (String) (props.get("MsgId"));
						// The version is appended after a slash: MsgId "123" with MsgVersion "2"
						// shows as "123/2".
						if (props.get("MsgVersion") != null) {
							text += "/" + (String) (props.get("MsgVersion"));
						}
						msgId.setText(text);
					}

					if (props.get("Process") != null) {
						processHeading.setText("Process");
						processHeading.setFont(labelFont);
						process.setText((String) (props.get("Process")));
						// The widget also stores a filter name and value, and the tooltip offers
						// filtering by that ID.
						process.setData("FilterName", "Process");
						process.setData("FilterValue", (String) (props.get("Process")));
						process.setToolTipText("Filter events by process with ID '" + (String) (props.get("Process")) + "'");
						process.setEnabled(true);
						process.setVisible(true);
					}

					if (props.get("Thread") != null) {
						threadHeading.setText("Thread");
						threadHeading.setFont(labelFont);
						thread.setText((String) (props.get("Thread")));
						thread.setData("FilterName", "Thread");
						thread.setData("FilterValue", (String) (props.get("Thread")));
						thread.setToolTipText("Filter events by thread with ID '" + (String) (props.get("Thread")) + "'");
						thread.setEnabled(true);
						thread.setVisible(true);
					}

					if (props.get("Task") != null) {
						taskHeading.setText("Task");
						taskHeading.setFont(labelFont);
						task.setText((String) (props.get("Task")));
						task.setData("FilterName", "Task");
						task.setData("FilterValue", (String) (props.get("Task")));
						task.setToolTipText("Filter events by task with ID '" + (String) (props.get("Task")) + "'");
						task.setEnabled(true);
						task.setVisible(true);
					}

					// Arguments are shown only when Args is a non-empty Properties; an empty one
					// leaves the area blank, as the reset above set it.
					if ((props.get("Args") != null) && (((Properties) props.get("Args")).size() > 0)) {
						Properties args = (Properties) props.get("Args");
						StringBuffer arglist = new StringBuffer();
						// Keys come in the Properties' hash order, not sorted. Size and keys are
						// read from the same object, so every index points at a valid key.
						Object[] keys = args.keySet().toArray();

						for (int i = 0; i < args.size(); i++) {
							arglist.append((String) (keys[i]));
							arglist.append(" = ");
							arglist.append(args.get(keys[i]));
							// A separator goes only between entries: {a=1, b=2} becomes "a = 1", a
							// line break, then "b = 2", with nothing after the last entry.
							if (i < args.size() - 1) {
								arglist.append(System.getProperty("line.separator"));
							}
						}
						msgArgsHeading.setText("Arguments");
						msgArgsHeading.setFont(labelFont);
						// Plain text (parse flag false), so angle brackets in argument values show
						// as written and are not read as markup.
						msgArgs.getFormText().setText(arglist.toString(), false, false);
						GridData arggd = new GridData(GridData.FILL_BOTH);
						arggd.minimumWidth = 100;
						arggd.minimumHeight = 130;
						msgArgs.setLayoutData(arggd);
					}

					if (props.get("Location") != null) {
						locationHeading.setText("Location");
						locationHeading.setFont(labelFont);
						location.setText((String) (props.get("Location")));
						location.redraw();
					}
					
					// A non-blank Action string is shown as markup. The width hint is the parent's
					// client width minus the heading width minus 70: for 600 and 100 that gives
					// 430.
					if ((props.get("Action") != null) && (((String) props.get("Action")).trim().equals("") == false)) {
						actionHeading.setText("What to do?");
						actionHeading.setFont(labelFont);
						setFormText(action, (String) (props.get("Action")));
						actionHeading.setVisible(true);
						action.setVisible(true);
						separator5.setVisible(true);
						GridData gd = new GridData(GridData.FILL_BOTH);
						gd.minimumWidth = 100;
						gd.minimumHeight = 130;
						gd.widthHint = action.getParent().getClientArea().width - detailMessageHeading.getBounds().width - 70;
						action.setLayoutData(gd);
					} else {
						actionHeading.setText("What to do?");
						actionHeading.setFont(labelFont);
						actionHeading.setVisible(true);
						separator5.setVisible(true);
						action.getFormText().setText(formatText("There are no action items available"), true, false);
						action.setVisible(true);
						GridData gd = new GridData(GridData.FILL_BOTH);
						gd.minimumWidth = 100;
						gd.minimumHeight = 130;
						action.setLayoutData(gd);
						separator5.setVisible(false);
					}


				} else {
					actionHeading.setText("What to do?");
					actionHeading.setFont(labelFont);
					actionHeading.setVisible(true);
					separator5.setVisible(true);
					action.getFormText().setText(formatText("There are no action items available"), true, false);
					action.setVisible(true);
					GridData gd = new GridData(GridData.FILL_BOTH);
					gd.minimumWidth = 100;
					gd.minimumHeight = 130;
					action.setLayoutData(gd);
					separator5.setVisible(false);
				}
			} catch (TMInternalException e) {
			}

			// reflow recomputes each scrolled area's content size after its text changed, so
			// scrollbars match the new text.
			detailMessage.reflow(true);
			action.reflow(true);
			msgArgs.reflow(true);

			client.layout(true);

			// Redraw is turned off while the tabs are switched, so the user does not see the other
			// tab flash.
			tabfolder.setRedraw(false);

			// switch the tab selection back and forth to force a relayout of the current page
			tabfolder.layout();
			// For index 0 this selects 1 and then 0 again; for index 2 it selects 0 and then 2.
			int index = tabfolder.getSelectionIndex();
			if (index == 0) {
				tabfolder.setSelection(1);
			} else {
				tabfolder.setSelection(0);
			}
			tabfolder.setSelection(index);

			tabfolder.setRedraw(true);

		} else {
			// A null message hides only the long-text heading and body; all other widgets keep
			// what they showed before.
			detailMessageHeading.setVisible(false);
			detailMessage.setVisible(false);
		}
	}

	/**
	 * The parameter hides the field of the same name. createDialogArea and changeMessage pass the
	 * dialog's message, and the tree listener passes the selected child event.
	 */
	protected void fillTechnicalDetails(IStructuredViewListElement message) {
		if (message != null) {

			try {
				technicalDescriptionHeading.setText("What happend?");
				technicalDescriptionHeading.setFont(labelFont);
				technicalDescriptionHeading.setVisible(true);
				technicalDescription.setVisible(true);

				// Only a minimum width is set here, unlike the General tab's 130-pixel minimum
				// height.
				GridData gd = new GridData(GridData.FILL_BOTH);
				gd.minimumWidth = 100;
				technicalDescription.setLayoutData(gd);

				// Uses the same blank-text rule and markup path as the General tab's long text.
				if ((message.getLongText() != null) && (!message.getLongText().trim().equals(""))) {
					setFormText(technicalDescription, message.getLongText());
				} else {
					technicalDescription.getFormText().setText("There is no detail information available", false, false);
				}
				technicalDescription.reflow(true);
				technicalDescription.layout(true);
			} catch (TMInternalException e) {
			}

			// The component is always filled, outside the try block, just as on the Support tab.
			techsourceHeading.setText("Component");
			techsourceHeading.setFont(labelFont);
			techsource.setText(message.getSource());
			techsource.setVisible(true);

			// Each call clears every optional field first, so selecting a row without a property
			// cannot leave the value of a previously selected row on screen.
			techmsglIdHeading.setText("");
			techmsglId.setText("");
			techmsgIdHeading.setText("");
			techmsgId.setText("");
			techprocessHeading.setText("");
			techprocess.setVisible(false);
			techthreadHeading.setText("");
			techthread.setVisible(false);
			techtaskHeading.setText("");
			techtask.setVisible(false);
			techmsgArgsHeading.setText("");
			techmsgArgs.getFormText().setText("", false, false);
			techlocationHeading.setText("");
			techlocation.setText("");

			Properties props = null;
			try {
				props = message.getExtendedData();

				if (props != null) {
					if (props.get("MsglId") != null) {
						techmsglIdHeading.setText("Message List");
						techmsglIdHeading.setFont(labelFont);
						String text = (String) (props.get("MsglId"));
						techmsglId.setText(text);
					}

					// Builds the same ID/version string as fillDetails, for example "123/2".
					if (props.get("MsgId") != null) {
						techmsgIdHeading.setText("Message ID");
						techmsgIdHeading.setFont(labelFont);
						String text = (String) (props.get("MsgId"));
						if (props.get("MsgVersion") != null) {
							text += "/" + (String) (props.get("MsgVersion"));
						}
						techmsgId.setText(text);
					}

					// Same filter data and tooltip as the Support tab's process field, but on the
					// tech widgets.
					if (props.get("Process") != null) {
						techprocessHeading.setText("Process");
						techprocessHeading.setFont(labelFont);
						techprocess.setText((String) (props.get("Process")));
						techprocess.setData("FilterName", "Process");
						techprocess.setData("FilterValue", (String) (props.get("Process")));
						techprocess.setToolTipText("Filter events by process with ID '" + (String) (props.get("Process")) + "'");
						techprocess.setEnabled(true);
						techprocess.setVisible(true);
					}

					if (props.get("Thread") != null) {
						techthreadHeading.setText("Thread");
						techthreadHeading.setFont(labelFont);
						techthread.setText((String) (props.get("Thread")));
						techthread.setData("FilterName", "Thread");
						techthread.setData("FilterValue", (String) (props.get("Thread")));
						techthread.setToolTipText("Filter events by thread with ID '" + (String) (props.get("Thread")) + "'");
						techthread.setEnabled(true);
						techthread.setVisible(true);
					}

					if (props.get("Task") != null) {
						techtaskHeading.setText("Task");
						techtaskHeading.setFont(labelFont);
						techtask.setText((String) (props.get("Task")));
						techtask.setData("FilterName", "Task");
						techtask.setData("FilterValue", (String) (props.get("Task")));
						techtask.setToolTipText("Filter events by task with ID '" + (String) (props.get("Task")) + "'");
						techtask.setEnabled(true);
						techtask.setVisible(true);
					}

					// Same "key = value" list as fillDetails, in hash order with no trailing
					// separator, followed by a reflow so the scrolled area fits.
					if ((props.get("Args") != null) && (((Properties) props.get("Args")).size() > 0)) {
						Properties args = (Properties) props.get("Args");
						StringBuffer arglist = new StringBuffer();
						Object[] keys = args.keySet().toArray();

						for (int i = 0; i < args.size(); i++) {
							arglist.append((String) (keys[i]));
							arglist.append(" = ");
							arglist.append(args.get(keys[i]));
							if (i < args.size() - 1) {
								arglist.append(System.getProperty("line.separator"));
							}
						}
						techmsgArgsHeading.setText("Arguments");
						techmsgArgsHeading.setFont(labelFont);
						techmsgArgs.getFormText().setText(arglist.toString(), false, false);
						GridData arggd = new GridData(GridData.FILL_BOTH);
						arggd.minimumWidth = 100;
						techmsgArgs.setLayoutData(arggd);
						techmsgArgs.reflow(true);
						techmsgArgs.layout(true);
					}

					// After the location changes, its parent is laid out again and the client is
					// redrawn, so a wrapped location that gains lines takes its new height.
					if (props.get("Location") != null) {
						techlocationHeading.setText("Location");
						techlocationHeading.setFont(labelFont);
						techlocation.setText((String) (props.get("Location")));
						techlocation.computeSize(SWT.DEFAULT, SWT.DEFAULT);
						techlocation.redraw();
						techlocation.getParent().redraw();
						techlocation.getParent().layout(true);
						
						client.redraw();
					}
				}
			} catch (TMInternalException e) {
			}

			// Like fillDetails, switches the lower folder away and back to force its current page
			// to lay out again.
			client.layout(true);

			subtabfolder.setRedraw(false);
			subtabfolder.layout();
			int index = subtabfolder.getSelectionIndex();
			if (index == 0) {
				subtabfolder.setSelection(1);
			} else {
				subtabfolder.setSelection(0);
			}
			subtabfolder.setSelection(index);
			
			subtabfolder.setRedraw(true);

		} else {
			// A null element hides only the description heading and body.
			technicalDescriptionHeading.setVisible(false);
			technicalDescription.setVisible(false);
		}
	}

	/**
	 * Tries to render the text as form markup. If parsing throws IllegalArgumentException, the raw
	 * text is set without parsing instead, so malformed markup still shows.
	 */
	private void setFormText(ScrolledFormText formText, String text) {
		try {
			formText.getFormText().setText(formatText(text), true, false);
		} catch (IllegalArgumentException e) {
			formText.getFormText().setText(text, false, false);
		}
	}

	/**
	 * Trims the text, adds a missing opening or closing form tag, and closes bare line-break tags.
	 * For example, "a<br>b" becomes "<form>a<br/>b</form>".
	 */
	private String formatText(String text) {
		String result = text.trim();
		if (result.startsWith("<form>") == false) {
			result = "<form>" + result;
		}
		if (result.endsWith("</form>") == false) {
			result = result + "</form>";
		}
		// replaceAll takes a regex, but "<br>" has no special characters, so it matches literally.
		result = result.replaceAll("<br>", "<br/>");
		return result;
	}

	@Override
	protected StringBuffer getMessageForClipboard() {
		Properties props = null;
		StringBuffer messageForClipboard = new StringBuffer();

		// With no message, the empty buffer is returned.
		if (message != null) {
			messageForClipboard.append("------------------------------------------------------------------------------------------------------------------------" + System.getProperty("line.separator"));
			messageForClipboard.append(message.getDate() + "      " + message.getTime());
			messageForClipboard.append(System.getProperty("line.separator"));
			messageForClipboard.append("------------------------------------------------------------------------------------------------------------------------" + System.getProperty("line.separator"));

			// Same severity mapping as fillDetails. Each word is padded to 16 characters, so
			// "ERROR" is followed by 11 spaces.
			if (message.getSeverity() == 1) {
				messageForClipboard.append("ERROR           ");
			} else if (message.getSeverity() == 2) {
				messageForClipboard.append("WARNING         ");
			} else if (message.getSeverity() == 3) {
				messageForClipboard.append("INFO            ");
			} else if (message.getSeverity() == 4) {
				messageForClipboard.append("TRACE           ");
			} else if (message.getSeverity() == 5) {
				messageForClipboard.append("DEBUG           ");
			} else {
				messageForClipboard.append("UNKNOWN         ");
			}
			try {
				// Any exception from getText, not just TMInternalException, leaves only the line
				// break.
				messageForClipboard.append(message.getText());
				messageForClipboard.append(System.getProperty("line.separator"));
			} catch (Exception e) {
				messageForClipboard.append(System.getProperty("line.separator"));
			}
			messageForClipboard.append("------------------------------------------------------------------------------------------------------------------------" + System.getProperty("line.separator"));

			try {
				if ((message.getLongText() != null) && (!message.getLongText().trim().equals(""))) {
					messageForClipboard.append("Detail Message: ");
					// The markup-wrapped text is split on newlines and the pieces are joined with
					// 16 spaces on one line. So "x\ny" gives "<form>x", 16 spaces, "y</form>",
					// then 16 more spaces.
					String[] lines = formatText(message.getLongText()).split("\n");
					for (int i = 0; i < lines.length; i++) {
						messageForClipboard.append(lines[i]);
						messageForClipboard.append("                ");
					}
					messageForClipboard.append(System.getProperty("line.separator"));
				} else {
					messageForClipboard.append("Detail Message: ");
					messageForClipboard.append("no message description available");
					messageForClipboard.append(System.getProperty("line.separator"));
				}
			} catch (TMInternalException e) {
				messageForClipboard.append("Detail Message: ");
				messageForClipboard.append("no message description available");
				messageForClipboard.append(System.getProperty("line.separator"));
			}
			messageForClipboard.append("------------------------------------------------------------------------------------------------------------------------" + System.getProperty("line.separator"));
			try {
				props = message.getExtendedData();

				// The action section appears only when extended properties exist; with null
				// properties nothing is written between the two dashed lines.
				if (props != null) {
					if ((props.get("Action") != null) && (((String) props.get("Action")).trim().equals("") == false)) {
						messageForClipboard.append("What to do?   : ");
						String[] lines = formatText((String) (props.get("Action"))).split("\n");
						for (int i = 0; i < lines.length; i++) {
							messageForClipboard.append(lines[i]);
							messageForClipboard.append("                ");
						}
						messageForClipboard.append(System.getProperty("line.separator"));
					} else {
						messageForClipboard.append("What to do?   : ");
						messageForClipboard.append("no customer action available");
						messageForClipboard.append(System.getProperty("line.separator"));
					}
				}
			} catch (TMInternalException e) {
				messageForClipboard.append("What to do?   : ");
				messageForClipboard.append("no customer action available");
				messageForClipboard.append(System.getProperty("line.separator"));
			}
			messageForClipboard.append("------------------------------------------------------------------------------------------------------------------------" + System.getProperty("line.separator"));
			messageForClipboard.append("Component     : ");
			messageForClipboard.append(message.getSource());
			messageForClipboard.append(System.getProperty("line.separator"));

			try {
				// Extended data is fetched a second time for the ID section, so a failure here
				// does not affect the action section written above.
				props = message.getExtendedData();

				if (props != null) {

					if (props.get("MsglId") != null) {
						messageForClipboard.append("Message List  : ");
						messageForClipboard.append((String) (props.get("MsglId")));
						messageForClipboard.append(System.getProperty("line.separator"));
					}

					if (props.get("MsgId") != null) {
						messageForClipboard.append("Message ID    : ");
						String text = (String) (props.get("MsgId"));
						if (props.get("MsgVersion") != null) {
							text += "/" + (String) (props.get("MsgVersion"));
						}
						// The same ID/version joining as the dialog: "123/2".
						messageForClipboard.append(text);
						messageForClipboard.append(System.getProperty("line.separator"));
					}

					if (props.get("Process") != null) {
						messageForClipboard.append("Process       : ");
						messageForClipboard.append((String) (props.get("Process")));
						messageForClipboard.append(System.getProperty("line.separator"));
					}

					if (props.get("Thread") != null) {
						messageForClipboard.append("Thread        : ");
						messageForClipboard.append((String) (props.get("Thread")));
						messageForClipboard.append(System.getProperty("line.separator"));
					}

					if (props.get("Task") != null) {
						messageForClipboard.append("Task          : ");
						messageForClipboard.append((String) (props.get("Task")));
						messageForClipboard.append(System.getProperty("line.separator"));
					}

					if ((props.get("Args") != null) && (((Properties) props.get("Args")).size() > 0)) {
						Properties args = (Properties) props.get("Args");
						StringBuffer arglist = new StringBuffer();
						Object[] keys = args.keySet().toArray();

						// Continuation lines are indented 16 spaces, the length of "Arguments
						// : ", so each entry starts under the first value.
						for (int i = 0; i < args.size(); i++) {
							arglist.append((String) (keys[i]));
							arglist.append(" = ");
							arglist.append(args.get(keys[i]));
							if (i < args.size() - 1) {
								arglist.append(System.getProperty("line.separator"));
								arglist.append("                ");
							}
						}
						messageForClipboard.append("Arguments     : ");
						messageForClipboard.append(arglist.toString());
						messageForClipboard.append(System.getProperty("line.separator"));

					}

					if (props.get("Location") != null) {
						messageForClipboard.append("Location      : ");
						messageForClipboard.append((String) (props.get("Location")));
						messageForClipboard.append(System.getProperty("line.separator"));
					}
				}
			} catch (TMInternalException e) {
			}

		}
		// The caller receives the buffer itself.
		return messageForClipboard;
	}

	/**
	 * Switches the dialog to msg and rebuilds everything; null is ignored so that navigation past
	 * either end does nothing.
	 */
	public void changeMessage(IStructuredViewListElement msg) {
		if (msg != null) {
			// The field is assigned first because every fill below reads it.
			message = msg;
			fillDetails();
			// The tree is rebuilt from the new message's children, while the lower tabs show the
			// new message itself, not a tree row.
			fillMessageListTable(message);
			fillTechnicalDetails(message);
			setNavigationBarVisibility(true);
			setNavigationBarInactiveButtons();
		}
	}

	/**
	 * Rebuilds the tree from the children of messageList, recursing into grandchildren. A null
	 * list or an empty child array produces one placeholder row instead.
	 */
	protected Item fillMessageListTable(IStructuredViewListElement messageList) {
		Logger.getLogger().trace();
		// All rows are removed, but the columns are kept and created only on the first call, when
		// the count is zero.
		mTree.removeAll();
		ArrayList columns = new ArrayList();
		TreeItem result = null;

		if (mTree.getColumnCount() == 0) {

			// Columns are indexed 0 to 4 as Type, Date, Time, Component and Description; the
			// setText calls below depend on this order.
			TreeColumn tcType = new TreeColumn(mTree, SWT.LEFT);
			tcType.setText("Type");
			tcType.setResizable(true);
			tcType.setWidth(125);

			TreeColumn tcDate = new TreeColumn(mTree, SWT.LEFT);
			tcDate.setText("Date");
			tcDate.setResizable(true);
			tcDate.setWidth(70);

			TreeColumn tcTime = new TreeColumn(mTree, SWT.LEFT);
			tcTime.setText("Time");
			tcTime.setResizable(true);
			tcTime.setWidth(70);

			TreeColumn tcSource = new TreeColumn(mTree, SWT.LEFT);
			tcSource.setText("Component");
			tcSource.setResizable(true);
			tcSource.setWidth(100);

			TreeColumn tcDesc = new TreeColumn(mTree, SWT.LEFT);
			tcDesc.setText("Description");
			tcDesc.setResizable(true);
			tcDesc.setWidth(900);
		}

		if (messageList != null) {
			try {
				// getChildren must return an array, possibly empty, never null, because its length
				// is read immediately.
				IStructuredViewListElement[] messages = messageList.getChildren();
				if (messages.length > 0) {
					for (int i = 0; i < messages.length; i++) {
						TreeItem item = new TreeItem(mTree, SWT.WRAP);
						// Top-level rows get the same severity icon and word as fillDetails; rows
						// nested by addChildren leave the Type column blank.
						if (messages[i].getSeverity() == 1) {
							item.setImage(0, ResourceImages.getImage("obj16/error"));
							item.setText(0, "ERROR");
						} else if (messages[i].getSeverity() == 2) {
							item.setImage(0, ResourceImages.getImage("obj16/warning"));
							item.setText(0, "WARNING");
						} else if (messages[i].getSeverity() == 3) {
							item.setImage(0, ResourceImages.getImage("obj16/info"));
							item.setText(0, "INFO");
						} else if (messages[i].getSeverity() == 4) {
							item.setImage(0, ResourceImages.getImage("obj16/debug"));
							item.setText(0, "TRACE");
						} else if (messages[i].getSeverity() == 5) {
							item.setImage(0, ResourceImages.getImage("obj16/debug"));
							item.setText(0, "DEBUG");
						} else {
							item.setText(0, "UNKNOWN");
						}
						item.setText(1, messages[i].getDate());
						item.setText(2, messages[i].getTime());
						item.setText(3, messages[i].getSource());
						item.setText(4, messages[i].getText());
						// The element stored as data is what the selection listener passes to
						// fillTechnicalDetails. The "Type" key is "0" for top-level rows and "1"
						// for nested ones.
						item.setData(messages[i]);
						item.setData("Type", "0");
						if (messages[i].hasChildren()) {
							addChildren(item, messages[i]);
						}
						// The first row is selected again after each insert. A programmatic
						// setSelection does not fire SWT selection listeners, so the lower tabs
						// are not refilled by this.
						mTree.setSelection(mTree.getItems()[0]);
					}
				} else {
						// Placeholder rows get no data, so the selection listener ignores them.
						TreeItem item = new TreeItem(mTree, SWT.WRAP);
						item.setText(1, "");
						item.setText(2, "");
						item.setText(3, "");
						item.setText(4, "No messages in Message List.");
				}
			} catch (TMInternalException e) {
				// On failure the error is logged and shown, and the method returns at once; rows
				// added before the failure stay in the tree.
				Logger.getLogger().error("Could not retrieve Event Log entries. Internal error occured.", e);
				MessageDialog.openError(getShell(), "Error", "Could not retrieve Event Log entries. Internal error occured.");
				return null;
			}
		} else {
			TreeItem item = new TreeItem(mTree, SWT.WRAP);
			item.setText(1, "");
			item.setText(2, "");
			item.setText(3, "");
			item.setText(4, "No Message List selected.");
		}

		// Headers are turned on after the rows are added, and a layout brings the tree up to date.
		mTree.setHeaderVisible(true);
		mTree.layout();

		for (int i = 0; i < columns.size(); i++) {
			((TreeColumn)(columns.get(i))).pack();
		}

		return result;
	}

	/**
	 * Adds a row under parent for each child of parentMessage, recursing, so tree depth follows
	 * nesting depth. If getChildren fails at one level, that error is logged and shown, and the
	 * caller's loop goes on with the next sibling.
	 */
	private void addChildren(TreeItem parent, IStructuredViewListElement parentMessage) {
		try {
			IStructuredViewListElement[] childMessages = parentMessage.getChildren();
			if (childMessages.length > 0) {
				for (int i = 0; i < childMessages.length; i++) {
					// Nested rows have an empty Type column and no icon; only top-level rows show
					// severity.
					TreeItem item = new TreeItem(parent, SWT.WRAP);
					item.setText(0, "");
					item.setText(1, childMessages[i].getDate());
					item.setText(2, childMessages[i].getTime());
					item.setText(3, childMessages[i].getSource());
					item.setText(4, childMessages[i].getText());
					item.setData(childMessages[i]);
					// "1" marks a nested row, while fillMessageListTable marks top-level rows with
					// "0".
					item.setData("Type", "1");
					if (childMessages[i].hasChildren()) {
						addChildren(item, childMessages[i]);
					}
				}
			}
		} catch (TMInternalException e) {
			Logger.getLogger().error("Could not retrieve Event Log entries. Internal error occured.", e);
			MessageDialog.openError(getShell(), "Error", "Could not retrieve Event Log entries. Internal error occured.");
			return;
		}

		return;
	}

}
