/*
 * Shows one selected log entry inside an expandable form section: date and time, a severity icon
 * and word, the short text, a component hyperlink, an optional detail message, and a bar of
 * navigation and copy buttons above them. The constructor builds the body first, then the
 * navigation bar, then the content rows, so the bar is the top row of the one-column client grid.
 * As a selection listener, it takes a table or tree item whose data is an
 * IStructuredViewListElement as the current message and writes it into the widgets with
 * fillDetails. Events from other widget kinds, or with no item, clear the widgets and hide the
 * bar. The buttons delegate moves to an IBaseNavigationProvider, which also reports first/last
 * position so the matching buttons are greyed, and the copy button puts the current message on the
 * system clipboard as formatted plain text.
 */
package com.sap.sdb.tools.core.ui.logging.base;

import com.sap.sdb.tools.analysis.trace.model.api.IStructuredViewListElement;
import com.sap.sdb.tools.analysis.trace.model.api.TMInternalException;
import com.sap.sdb.tools.resources.ResourceImages;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.forms.SectionPart;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.forms.widgets.ImageHyperlink;

/**
 * Receives selection events itself, so the details follow a table or tree only once this object is
 * added to that widget as a selection listener.
 */
public class BaseLogViewerDetailsSection extends SectionPart implements SelectionListener {

	protected FormToolkit toolkit;

	/**
	 * Set by createClientComposite to the very composite the constructor creates as the section
	 * body, so client and body are the same object.
	 */
	protected Composite client;
	protected Composite severityComposite;
	protected Composite dateComposite;
	protected Composite detailMsgComposite;
	/**
	 * Both fonts come bold from the JFace font registry in createContent, so fillDetails can reuse
	 * them on every call without creating Font objects.
	 */
	protected Font labelFont;
	protected Font errorFont;

	protected Label severityIcon;
	protected Text severity;
	protected Text shorttext;
	protected Label sourceHeading;
	protected Hyperlink source;
	protected Text dateTime;
	protected Label detailMessageHeading;
	protected Text detailMessage;
	protected Composite detailsNavigation;
	protected ImageHyperlink firstMessage;
	protected ImageHyperlink nextMessage;
	protected ImageHyperlink prevMessage;
	protected ImageHyperlink lastMessage;
	protected ImageHyperlink copyToClipboard;
	/**
	 * Created and disposed within each copyToClipboard call; it holds no clipboard between calls.
	 */
	protected Clipboard mClipboard;
	protected Label naviseparator;
	protected Label separator1;
	protected Label separator2;

	protected IHyperlinkListener hyperlinkListener;
	/**
	 * Precondition: non-null from construction on, because createNavigationBar already calls
	 * isFirstEntry and isLastEntry on it through setNavigationBarInactiveButtons.
	 */
	protected IBaseNavigationProvider logEntrySection;

	/**
	 * The entry on display; null until the first matching selection, and clearDetails does not
	 * reset it, so a copy after clearing still formats the last entry shown.
	 */
	protected IStructuredViewListElement message;

	/**
	 * @param parent      parent Composite
	 * @param toolkit     FormToolKit
	 * @param title       the title of the section
	 * @param hyperlinkListener IHyperlikListener
	 */
	public BaseLogViewerDetailsSection(Composite parent, FormToolkit toolkit, String title,
			IHyperlinkListener hyperlinkListener, IBaseNavigationProvider naviProv) {
		// Title bar plus a twistie that lets the user collapse the section; it starts expanded.
		super(parent, toolkit, ExpandableComposite.TITLE_BAR | ExpandableComposite.TWISTIE | ExpandableComposite.EXPANDED);
		this.toolkit = toolkit;
		this.hyperlinkListener = hyperlinkListener;

		// Must be assigned before createNavigationBar runs below, since that method queries the
		// provider at once.
		logEntrySection = naviProv;

		getSection().setText(title);
		Composite body = toolkit.createComposite(getSection());
		// Order matters: createClientComposite sets client, and each later create method adds rows
		// to that one-column grid in call order, so swapping the next two calls would put the
		// navigation bar under the content.
		createClientComposite(body);
		createNavigationBar(client);
		createContent(client);
		getSection().setClient(body);
		// No entry is shown until a selection arrives.
		message = null;
	}


	/**
	 * Lays out the section and its body and stores the body as client; it has to run before the
	 * other create methods, which all add to client.
	 */
	public void createClientComposite(Composite parent) {
		GridLayout layout;
		GridData sgd = new GridData(SWT.FILL, SWT.FILL, true, true);
		getSection().setLayoutData(sgd);

		// create the parent composite
		layout = new GridLayout();
		layout.marginTop = 1;
		layout.numColumns = 1;
		layout.marginHeight = 1;
		layout.marginWidth = 1;
		parent.setLayout(layout);
		GridData pgd = new GridData(SWT.FILL, SWT.FILL, true, true);
		pgd.minimumWidth = 400;
		pgd.minimumHeight = 300;
		// A hint of -1 is SWT.DEFAULT, so the preferred height comes from the children.
		pgd.heightHint = -1;
		parent.setLayoutData(pgd);

		// Because client is the same composite as parent, the layout and layout data set below
		// replace the ones just set: the effective grid keeps one column but has default side
		// margins and a minimum width of 300, not 400.
		client = parent;
		//create the client composite
		GridLayout layoutClient1 = new GridLayout();
		layoutClient1.numColumns = 1;
		layoutClient1.marginTop = 1;
		GridData cgd = new GridData(SWT.FILL, SWT.FILL, true, true);
		cgd.minimumWidth = 300;
		cgd.minimumHeight = 300;
		cgd.heightHint = -1;
		client.setLayout(layoutClient1);
		client.setLayoutData(cgd);
	}

	/**
	 * @param parent
	 */
	public void createContent(Composite parent) {
		//Date composite DateTime field
		dateComposite = toolkit.createComposite(client, SWT.NONE);
		// Every row fills the width but keeps its preferred height, except the detail row, which
		// also grows vertically.
		GridData gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		gd.minimumWidth = 300;
		gd.grabExcessHorizontalSpace = true;
		dateComposite.setLayoutData(gd);
		GridLayout layoutComposite = new GridLayout();
		layoutComposite.numColumns = 1;
		layoutComposite.marginTop = 1;
		dateComposite.setLayout(layoutComposite);

		dateTime = new Text(dateComposite, SWT.NONE);
		dateTime.setText("");

		//Severity composite icon + SeverityText + ShortText
		severityComposite = toolkit.createComposite(client, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		gd.minimumWidth = 300;
		gd.grabExcessHorizontalSpace = true;
		severityComposite.setLayoutData(gd);
		layoutComposite = new GridLayout();
		// Three cells per row: icon, severity word and short text; the separators span all three
		// so each takes a row of its own.
		layoutComposite.numColumns = 3;
		layoutComposite.marginTop = 1;
		severityComposite.setLayout(layoutComposite);
		severityComposite.layout();
		
		//for fast font access not every time instantiation of fonts in code
		errorFont = JFaceResources.getFontRegistry().getBold(org.eclipse.jface.resource.JFaceResources.BANNER_FONT);
		labelFont = JFaceResources.getFontRegistry().getBold(org.eclipse.jface.resource.JFaceResources.DIALOG_FONT);
		
		// Created before the icon so it forms the row above it; it stays hidden until fillDetails
		// shows an entry.
		separator1 = toolkit.createSeparator(severityComposite, SWT.HORIZONTAL);
		GridData sepData = new GridData(SWT.FILL, SWT.NONE, true, false);
		sepData.horizontalSpan = 3;		
		separator1.setLayoutData(sepData);
		separator1.setVisible(false);
		
		severityIcon = toolkit.createLabel(severityComposite, "");

		severity = new Text(severityComposite, SWT.WRAP);
		severity.setText("");

		shorttext = new Text(severityComposite, SWT.WRAP | SWT.BEGINNING);
		shorttext.setText("");
		// Short text neither grabs space nor fills its cell, and has a minimum width of 200.
		GridData textGridData = new GridData(SWT.NONE, SWT.NONE, false, false);
		textGridData.minimumWidth = 200;
		
		//align the short text to the left instead of the center
		textGridData.horizontalAlignment = SWT.BEGINNING;
		
		shorttext.setLayoutData(textGridData);

		separator2 = toolkit.createSeparator(severityComposite, SWT.HORIZONTAL);
		// Gets its own span-3 data like separator1, so both separators take a full row.
		GridData sepData2 = new GridData(SWT.FILL, SWT.NONE, true, false);
		sepData2.horizontalSpan = 3;
		separator2.setLayoutData(sepData2);
		separator2.setVisible(false);
		
		//make fixed size for heading labels
		/* setting the layout data */
		GridData labelGridData = new GridData();
		labelGridData.minimumWidth = 100;
		labelGridData.widthHint = 100;
		labelGridData.verticalAlignment = SWT.BEGINNING;

		//Component title and value
		Composite compComposite = toolkit.createComposite(client, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		gd.minimumWidth = 300;
		gd.grabExcessHorizontalSpace = true;
		compComposite.setLayoutData(gd);
		layoutComposite = new GridLayout();
		// Two cells: the fixed-width heading and the component hyperlink.
		layoutComposite.numColumns = 2;
		layoutComposite.marginTop = 1;
		compComposite.setLayout(layoutComposite);
		sourceHeading = toolkit.createLabel(compComposite, "", SWT.WRAP);
		//make fixed size for heading labels
		sourceHeading.setLayoutData(labelGridData);
		source = toolkit.createHyperlink(compComposite, "", SWT.BEGINNING);
		source.setLayoutData(gd);
		//Detail Message Title and Value
		detailMsgComposite = toolkit.createComposite(client, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.minimumWidth = 300;
		gd.minimumHeight = 200;
		// A preferred height of 1500 asks for far more than the minimum 200, so the detail row
		// takes most of the spare vertical space.
		gd.heightHint = 1500;
		gd.grabExcessHorizontalSpace = true;
		detailMsgComposite.setLayoutData(gd);
		layoutComposite = new GridLayout();
		layoutComposite.numColumns = 2;
		layoutComposite.marginTop = 1;
		detailMsgComposite.setLayout(layoutComposite);
		detailMessageHeading = toolkit.createLabel(detailMsgComposite, "", SWT.WRAP);
		//make fixed size for heading labels
		detailMessageHeading.setLayoutData(labelGridData);
		// Read-only, wrapping and aligned to the top of its cell; fillDetails shows it only for
		// non-blank long text.
		detailMessage = new Text(detailMsgComposite, SWT.WRAP);
		detailMessage.setText("");
		gd = new GridData();
		gd.minimumWidth = 300;
		gd.minimumHeight = 200;
		gd.heightHint = 1500;
		gd.verticalAlignment = SWT.BEGINNING;
		detailMessage.setLayoutData(gd);
		detailMessage.setEditable(false);

		// A blank label that adds an empty row at the bottom of client.
		toolkit.createLabel(client, "  ");
	}

	/**
	 * @param parent
	 */
	protected void createNavigationBar(Composite parent) {
		detailsNavigation = toolkit.createComposite(parent, SWT.NONE);
		GridData gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		gd.minimumWidth = 300;
		gd.grabExcessHorizontalSpace = true;
		detailsNavigation.setLayoutData(gd);
		
		GridLayout layoutComposite = new GridLayout();
		// Six cells in creation order: first, previous, next, last, spacer and copy; the separator
		// spans all six, so it forms a row below the buttons.
		layoutComposite.numColumns = 6;
		layoutComposite.marginTop = 1;
		layoutComposite.marginHeight =0;
		detailsNavigation.setLayout(layoutComposite);


		firstMessage = new ImageHyperlink(detailsNavigation, SWT.NONE);
		firstMessage.setBackground(detailsNavigation.getBackground());
		// The image gets the bar's background colour so the icon blends with the bar; every button
		// below does the same.
		Image firstImage = ResourceImages.getImage("obj16/first");
		firstImage.setBackground(detailsNavigation.getBackground());
		firstMessage.setImage(firstImage);
		firstMessage.setToolTipText("Show first Message");
		// Clicks only forward to the provider; whether a move is possible is expressed by the
		// enabled state that setNavigationBarInactiveButtons sets.
		firstMessage.addHyperlinkListener(new IHyperlinkListener()
		
		{
			public void linkEntered(HyperlinkEvent e) {}
			public void linkExited(HyperlinkEvent e) {}
			public void linkActivated(HyperlinkEvent e)
			{logEntrySection.firstMessage();}
		});			
	
			
		// Previous button, with the same pattern as the first button.
		prevMessage = new ImageHyperlink(detailsNavigation, SWT.NONE);
		prevMessage.setBackground(detailsNavigation.getBackground());
		Image prevImage = ResourceImages.getImage("obj16/prev");
		prevImage.setBackground(detailsNavigation.getBackground());
		prevMessage.setImage(prevImage);
		prevMessage.setToolTipText("Show previous Message");
		prevMessage.addHyperlinkListener(new IHyperlinkListener()
		
		{
			public void linkEntered(HyperlinkEvent e) {}
			public void linkExited(HyperlinkEvent e) {}
			public void linkActivated(HyperlinkEvent e)
			{logEntrySection.previousMessage();}
		});			
		
		// Next button, with the same pattern.
		nextMessage = new ImageHyperlink(detailsNavigation, SWT.NONE);
		nextMessage.setBackground(detailsNavigation.getBackground());
		Image nextImage = ResourceImages.getImage("obj16/next");
		nextImage.setBackground(detailsNavigation.getBackground());
		nextMessage.setImage(nextImage);
		nextMessage.setToolTipText("Show next Message");
		nextMessage.addHyperlinkListener(new IHyperlinkListener()
		
		{
			public void linkEntered(HyperlinkEvent e) {}
			public void linkExited(HyperlinkEvent e) {}
			public void linkActivated(HyperlinkEvent e)
			{logEntrySection.nextMessage();}
		});			
		
		// Last button, with the same pattern.
		lastMessage = new ImageHyperlink(detailsNavigation, SWT.NONE);
		lastMessage.setBackground(detailsNavigation.getBackground());
		Image lastImage = ResourceImages.getImage("obj16/last");
		lastImage.setBackground(detailsNavigation.getBackground());
		lastMessage.setImage(lastImage);
		lastMessage.setToolTipText("Show last Message");
		lastMessage.addHyperlinkListener(new IHyperlinkListener()
		
		{
			public void linkEntered(HyperlinkEvent e) {}
			public void linkExited(HyperlinkEvent e) {}
			public void linkActivated(HyperlinkEvent e)
			{logEntrySection.lastMessage();}
		});			

		
		
		//just a label making a gap to the right
		Label spacing = toolkit.createLabel(detailsNavigation, " ");
		// The spacer grabs all extra width, which pushes the copy button to the right edge; it is
		// at least 16 pixels wide.
		GridData gd1 = new GridData(SWT.FILL, SWT.NONE, true, false);
		gd1.grabExcessHorizontalSpace = true;
		gd1.minimumWidth=16;
		spacing.setLayoutData(gd1);
		
		// Unlike the moves, copying is handled here, by formatting the current message.
		copyToClipboard = new ImageHyperlink(detailsNavigation, SWT.NONE);
		copyToClipboard.setBackground(detailsNavigation.getBackground());
		Image copyToClipboardImage = ResourceImages.getImage("obj16/copy_edit");
		copyToClipboardImage.setBackground(detailsNavigation.getBackground());
		copyToClipboard.setImage(copyToClipboardImage);
		copyToClipboard.setToolTipText("Copy Message to Clipboard");
		copyToClipboard.addHyperlinkListener(new IHyperlinkListener() {
			public void linkEntered(HyperlinkEvent e) {}
			public void linkExited(HyperlinkEvent e) {}
			public void linkActivated(HyperlinkEvent e) {
				copyToClipboard();
			}
		}); 		

		naviseparator = toolkit.createSeparator(detailsNavigation, SWT.HORIZONTAL);
		GridData sepData = new GridData(SWT.FILL, SWT.NONE, true, false);
		sepData.horizontalSpan = 6;			
		naviseparator.setLayoutData(sepData);

		// The bar starts hidden because nothing is selected yet, and the button states are synced
		// with the provider at once.
		this.setNavigationBarVisibility(false);
		this.setNavigationBarInactiveButtons();

		
	}
		  

	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetDefaultSelected(SelectionEvent e) {
		// Three outcomes: a table or tree item with IStructuredViewListElement data is shown; a
		// table or tree item with other data changes nothing; any other item, null included, fails
		// the instanceof test and clears the view.
		if (e.item instanceof TableItem || e.item instanceof TreeItem) {
			if (e.item != null) {
				Object data = e.item.getData();
				if (data instanceof IStructuredViewListElement) {
					message = (IStructuredViewListElement) data;
					fillDetails();
					setNavigationBarVisibility(true);
					setNavigationBarInactiveButtons();
				}
			} else {
				clearDetails();
				setNavigationBarVisibility(false);
				setNavigationBarInactiveButtons();
			}
		} else {
			clearDetails();
			setNavigationBarVisibility(false);
			setNavigationBarInactiveButtons();
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetSelected(SelectionEvent e) {
		// Same branches as widgetDefaultSelected, so a plain selection and a default selection
		// such as a double-click or Enter give the same result.
		if (e.item instanceof TableItem || e.item instanceof TreeItem) {
			if (e.item != null) {
				Object data = e.item.getData();
				if (data instanceof IStructuredViewListElement) {
					message = (IStructuredViewListElement) data;
					fillDetails();
					setNavigationBarVisibility(true);
					setNavigationBarInactiveButtons();
				}
			} else {
				clearDetails();
				setNavigationBarVisibility(false);
				setNavigationBarInactiveButtons();
			}
		} else {
			clearDetails();
			setNavigationBarVisibility(false);
			setNavigationBarInactiveButtons();
		}
	}

	/**
	 * Writes the current message into every row; with no message it only hides the detail row.
	 */
	protected void fillDetails() {
		if (message != null) {
			// Date and time are joined by two spaces, so date D and time T appear as "D  T".
			dateTime.setText(message.getDate() + "  " + message.getTime());
			dateComposite.layout(true);
			// Severity codes 1 to 5 map to ERROR, WARNING, INFO, TRACE and DEBUG, with 4 and 5
			// sharing the debug icon; any other code shows UNKNOWN with no icon.
			// getMessageForClipboard uses the same mapping, so a change here needs a change there.
			if (message.getSeverity() == (byte) 1) {
				severityIcon.setImage(com.sap.sdb.tools.resources.ResourceImages.getImage("obj16/error"));
				// This font is replaced further down by errorFont, which every severity ends up
				// with.
				severity.setFont(labelFont);
				severity.setText("ERROR");
			} else if (message.getSeverity() == (byte) 2) {
				severityIcon.setImage(com.sap.sdb.tools.resources.ResourceImages.getImage("obj16/warning"));
				severity.setText("WARNING");
			} else if (message.getSeverity() == (byte) 3) {
				severityIcon.setImage(com.sap.sdb.tools.resources.ResourceImages.getImage("obj16/info"));
				severity.setText("INFO");
			} else if (message.getSeverity() == (byte) 4) {
				severityIcon.setImage(com.sap.sdb.tools.resources.ResourceImages.getImage("obj16/debug"));
				severity.setText("TRACE");
			} else if (message.getSeverity() == (byte) 5) {
				severityIcon.setImage(com.sap.sdb.tools.resources.ResourceImages.getImage("obj16/debug"));
				severity.setText("DEBUG");
			} else {
				severityIcon.setImage(null);
				severity.setText("UNKNOWN");
			}
			//make fixed size for the severity icon and text
			GridData iconGridData = new GridData(SWT.NONE, SWT.NONE, false, false);
			iconGridData.minimumWidth = 20;
			iconGridData.widthHint=20;
			iconGridData.horizontalAlignment = SWT.BEGINNING;
			iconGridData.verticalAlignment=SWT.CENTER;
			severityIcon.setLayoutData(iconGridData);

			GridData sevGridData = new GridData(SWT.NONE, SWT.NONE, false, false);
			sevGridData.minimumWidth = 75;
			sevGridData.widthHint=75;
			sevGridData.horizontalAlignment = SWT.BEGINNING;
			severity.setLayoutData(sevGridData);
			//reuse of the fonts defined in createContent
			severity.setFont(errorFont);
			
			// The separators frame the severity row only while an entry is shown; clearDetails
			// hides them again.
			separator1.setVisible(true);
			separator2.setVisible(true);	
			
			// If getText throws, the short text is cleared.
			try {
				shorttext.setText(message.getText());
				//reuse of the fonts defined in createContent
				shorttext.setFont(errorFont);
			} catch (Exception e) {
				shorttext.setText("");
			}
			// Lays out the row again so the new texts are measured and wrapped.
			severityComposite.layout(true);
			sourceHeading.setText("Component");
			//reuse of the fonts defined in createContent
			sourceHeading.setFont(labelFont);
			source.setText(message.getSource());
			// The filter name and value ride on the link as widget data, where code handed the
			// link's event can read them with getData.
			source.setData("FilterName", "Component"); //$NON-NLS-1$
			source.setData("FilterValue", message.getSource()); //$NON-NLS-1$
			source.addHyperlinkListener(hyperlinkListener);
			// For a source X the tooltip reads "Filter events by component 'X'".
			source.setToolTipText("Filter events by component '"+message.getSource()+"'");
			source.setEnabled(true);
			try {
				// The detail row is shown only when the long text is not blank, so whitespace-only
				// text hides it. If a TMInternalException is thrown, the row is hidden.
				if (!message.getLongText().trim().equals("")) {
					detailMessageHeading.setText("Detail Message");
					//reuse of the fonts defined in createContent
					detailMessageHeading.setFont(labelFont);
					detailMessage.setText(message.getLongText());
					detailMessageHeading.setVisible(true);
					detailMessage.setVisible(true);
					detailMsgComposite.layout(true);
				} else {
					detailMessageHeading.setVisible(false);
					detailMessage.setVisible(false);
				}
			} catch (TMInternalException e) {
				detailMessageHeading.setVisible(false);
				detailMessage.setVisible(false);
			}
			// Updates the bar for the new entry's position, then lays out client so visibility
			// changes take effect.
			this.setNavigationBarVisibility(true);
			this.setNavigationBarInactiveButtons();
			client.layout(true);
		} else {
			// With no message only the detail row is hidden; the other rows keep whatever they
			// show.
			detailMessageHeading.setVisible(false);
			detailMessage.setVisible(false);
		}
	}

	/**
	 * Empties every row but leaves message, the fonts and the navigation bar as they are; callers
	 * hide the bar themselves.
	 */
	protected void clearDetails() {
		if (message != null) {
			dateTime.setText("");
			severityIcon.setImage(null);
			severity.setText("");
			shorttext.setText("");
			separator1.setVisible(false);
			separator2.setVisible(false);
			sourceHeading.setText("");
			source.setText("");
			source.setToolTipText("");
			// Disabled so the empty link does not react to clicks.
			source.setEnabled(false);
			detailMessageHeading.setVisible(false);
			detailMessage.setVisible(false);
			client.layout(true);
		} else {
			detailMessageHeading.setVisible(false);
			detailMessage.setVisible(false);
		}
	}

	/**
	 * Hidden buttons still take their grid cells, since no GridData.exclude is set, so the bar
	 * keeps its height and the button positions stay put.
	 */
	protected void setNavigationBarVisibility(boolean value) {
		firstMessage.setVisible(value); 
		prevMessage.setVisible(value);
		nextMessage.setVisible(value);
		lastMessage.setVisible(value); 
		naviseparator.setVisible(value);
		copyToClipboard.setVisible(value);
	}
	
  /**
   * First and previous are disabled and greyed when the provider is at the first entry, next and
   * last when it is at the last entry; with a single entry both tests hold and all four move
   * buttons are greyed.
   */
  protected void setNavigationBarInactiveButtons() {

    if (this.logEntrySection.isFirstEntry()) {
      this.firstMessage.setEnabled(false);
      // Each state change loads the matching image again and sets the bar's background on it.
      Image firstImage = ResourceImages.getImage("obj16/first_grey");
      firstImage.setBackground(detailsNavigation.getBackground());
      this.firstMessage.setImage(firstImage);
      this.prevMessage.setEnabled(false);
      Image prevImage = ResourceImages.getImage("obj16/prev_grey");
      prevImage.setBackground(detailsNavigation.getBackground());
      this.prevMessage.setImage(prevImage);
    } else {
      this.firstMessage.setEnabled(true);
      Image firstImage = ResourceImages.getImage("obj16/first");
      firstImage.setBackground(detailsNavigation.getBackground());
      this.firstMessage.setImage(firstImage);
      this.prevMessage.setEnabled(true);
      Image prevImage = ResourceImages.getImage("obj16/prev");
      prevImage.setBackground(detailsNavigation.getBackground());
      this.prevMessage.setImage(prevImage);
    }

    if (this.logEntrySection.isLastEntry()) {
      this.lastMessage.setEnabled(false);
      Image lastImage = ResourceImages.getImage("obj16/last_grey");
      lastImage.setBackground(detailsNavigation.getBackground());
      this.lastMessage.setImage(lastImage);
      this.nextMessage.setEnabled(false);
      Image nextImage = ResourceImages.getImage("obj16/next_grey");
      nextImage.setBackground(detailsNavigation.getBackground());
      this.nextMessage.setImage(nextImage);
    } else {
      this.lastMessage.setEnabled(true);
      Image lastImage = ResourceImages.getImage("obj16/last");
      lastImage.setBackground(detailsNavigation.getBackground());
      this.lastMessage.setImage(lastImage );
      this.nextMessage.setEnabled(true);
      Image nextImage = ResourceImages.getImage("obj16/next");
      nextImage.setBackground(detailsNavigation.getBackground());
      this.nextMessage.setImage(nextImage);
    }
  }	

  /**
   * @param text
   * @return the text with normalized line breaks and tabs replaced by spaces
   */
  protected String removeUnprintableChars(String text) {
    // The separator is used as a regular expression and tabs become four spaces; where the
    // separator is CR LF, "a\r\nb\tc" becomes "a\nb    c". A null text throws
    // NullPointerException.
    String result = text.replaceAll(System.getProperty("line.separator"), "\n"); //$NON-NLS-1$ //$NON-NLS-2$
    result = result.replaceAll("\t", "    "); //$NON-NLS-1$ //$NON-NLS-2$
    return result;
  }  
	
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.forms.SectionPart#expansionStateChanged(boolean)
	 */
	@Override
	protected void expansionStateChanged(boolean expanded) {
		// Lays out the section again after it is collapsed or expanded so the body is resized.
		super.expansionStateChanged(expanded);
		getSection().layout(true);
	}

	/**
	 * COPY message data to clipboard *
	 */
	protected void copyToClipboard(){
		// Formats first, then places the result on the display's clipboard as plain text only.
		StringBuffer textData = getMessageForClipboard();
		mClipboard = new Clipboard(getSection().getDisplay());
		TextTransfer textTransfer = TextTransfer.getInstance();
		Transfer[] transfers = new Transfer[]{textTransfer};
		Object[] data = new Object[]{textData.toString()};
		mClipboard.setContents(data, transfers);
		mClipboard.dispose();
	}
	
	/**
	 * copy message data to text format for clipboard
	 * @return
	 */
	protected StringBuffer getMessageForClipboard(){
		StringBuffer messageForClipboard = new StringBuffer();
		if (message != null) {
			messageForClipboard.append("------------------------------------------------------------------------------------------------------------------------"  //$NON-NLS-1$
                                 +System.getProperty("line.separator"));   //$NON-NLS-1$
			// Date and time are separated by six spaces here, not the two used on screen.
			messageForClipboard.append(message.getDate() + "      " + message.getTime());  //$NON-NLS-1$
			messageForClipboard.append(System.getProperty("line.separator"));   //$NON-NLS-1$
			messageForClipboard.append("------------------------------------------------------------------------------------------------------------------------"  //$NON-NLS-1$
                                 +System.getProperty("line.separator"));   //$NON-NLS-1$

			if (message.getSeverity() == (byte) 1) {
				messageForClipboard.append("ERROR           ");   //$NON-NLS-1$
			} else if (message.getSeverity() == (byte) 2) {
				messageForClipboard.append("WARNING         ");   //$NON-NLS-1$
			} else if (message.getSeverity() == (byte) 3) {
				messageForClipboard.append("INFO            ");   //$NON-NLS-1$
			} else if (message.getSeverity() == (byte) 4) {
				messageForClipboard.append("TRACE           ");   //$NON-NLS-1$
			} else if (message.getSeverity() == (byte) 5) {
				messageForClipboard.append("DEBUG           ");   //$NON-NLS-1$
			} else {
				messageForClipboard.append("UNKNOWN         ");   //$NON-NLS-1$
			}

			// If getText throws, only the line end is added, so the severity line holds just the
			// padded word.
			try {

				messageForClipboard.append(message.getText());
			messageForClipboard.append(System.getProperty("line.separator"));  //$NON-NLS-1$
			}
			catch (Exception e){ 
				messageForClipboard.append(System.getProperty("line.separator")); //$NON-NLS-1$
			}	
			messageForClipboard.append("------------------------------------------------------------------------------------------------------------------------"  //$NON-NLS-1$
                                 +System.getProperty("line.separator"));   //$NON-NLS-1$
			// "Component     : " and "Detail Message: " are both 16 characters long, so the two
			// values start in the same column.
			messageForClipboard.append("Component     : ");  //$NON-NLS-1$
			messageForClipboard.append(message.getSource());
			messageForClipboard.append(System.getProperty("line.separator"));  //$NON-NLS-1$
			// Blank or whitespace-only long text, or a TMInternalException, both give "no message
			// available" on the detail line.
			try {
				if (!message.getLongText().trim().equals("")) { //$NON-NLS-1$
					messageForClipboard.append("Detail Message: ");   //$NON-NLS-1$
					messageForClipboard.append(message.getLongText());
					messageForClipboard.append(System.getProperty("line.separator"));   //$NON-NLS-1$
				} else {
					messageForClipboard.append("Detail Message: ");   //$NON-NLS-1$
					messageForClipboard.append("no message available");  //$NON-NLS-1$
					messageForClipboard.append(System.getProperty("line.separator"));  //$NON-NLS-1$
				}
			} catch (TMInternalException e) {
				messageForClipboard.append("Detail Message: ");   //$NON-NLS-1$
				messageForClipboard.append("no message available");   //$NON-NLS-1$
				messageForClipboard.append(System.getProperty("line.separator"));  //$NON-NLS-1$
			}
		}
		return messageForClipboard;
	}

}
