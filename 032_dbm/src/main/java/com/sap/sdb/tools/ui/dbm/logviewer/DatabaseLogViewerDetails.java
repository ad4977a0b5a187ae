/*
 * Shows the details of one selected log entry, an IStructuredViewListElement, and lets the user
 * step through the entries or copy the current one as text. The constructor builds the layout, the
 * navigation bar and the detail rows in that order. After that, widgetSelected and
 * widgetDefaultSelected store the selected item's data in the shared field message and call
 * fillDetails, or call clearDetails when the selection is not a table or tree item. The four
 * navigation links hand each move to the IBaseNavigationProvider, and its isFirstEntry and
 * isLastEntry answers decide which links are enabled. The copy link formats message through
 * getMessageForClipboard.
 */
package com.sap.sdb.tools.ui.dbm.logviewer;

import com.sap.sdb.tools.analysis.trace.model.api.IStructuredViewListElement;
import com.sap.sdb.tools.analysis.trace.model.api.TMInternalException;
import com.sap.sdb.tools.core.ui.logging.base.IBaseNavigationProvider;
import com.sap.sdb.tools.resources.ResourceImages;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.ImageHyperlink;

public class DatabaseLogViewerDetails extends Composite {


	/**
	 * Points at the parent passed to the constructor, not at this composite, so every row below is
	 * a child of that parent.
	 */
	protected Composite client;
	protected Composite severityComposite;
	protected Composite dateComposite;
	protected Composite detailMsgComposite;
	protected Font labelFont;
	protected Font errorFont;
	protected Label severityIcon;
	protected Text severity;
	protected Text shorttext;
	protected Label sourceHeading;
	protected Text source;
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
	 * Holds a clipboard only for the length of one copy; it is disposed right after use.
	 */
	protected Clipboard mClipboard;
	protected Label naviseparator;
	protected Label separator1;
	protected Label separator2;
	/**
	 * Receives every navigation click and answers isFirstEntry and isLastEntry; it must be set
	 * before createNavigationBar runs, because that method already queries it.
	 */
	protected IBaseNavigationProvider logEntrySection;
	/**
	 * The entry on show, read by fillDetails, clearDetails and getMessageForClipboard; it is null
	 * until the first valid selection.
	 */
	protected IStructuredViewListElement message;

	public DatabaseLogViewerDetails(Composite parent, int style, DatabasePageLogViewer logViewer, IBaseNavigationProvider naviProv )
	{
		super(parent, style);
		// Must come before createNavigationBar, whose last step calls
		// setNavigationBarInactiveButtons and so queries the provider.
		logEntrySection = naviProv;
		createClientComposite(parent);
		// In the one-column grid, children stack in creation order, so building the bar before the
		// content places the navigation row above the date row.
		createNavigationBar(parent);
		createContent(parent);
		// Starting with no entry makes clearDetails and fillDetails take their null branch until a
		// selection arrives.
		message = null;
	}

	/**
	 * Sets a one-column grid on parent and makes it fill its cell; client is set to parent here,
	 * so later rows stack vertically.
	 */
	public void createClientComposite(Composite parent)
	{
		final GridLayout layout = new GridLayout();
		layout.marginTop = 1;
		layout.numColumns = 1;
		layout.marginHeight = 1;
		layout.marginWidth = 1;
		parent.setLayout(layout);

		GridData pgd = new GridData(GridData.FILL, GridData.FILL, true, true );
		pgd.minimumWidth = 400;
		pgd.minimumHeight = 300;
		pgd.heightHint = SWT.DEFAULT;
		parent.setLayoutData(pgd);

		client = parent;

		final GridLayout layoutClient1 = new GridLayout();
		layoutClient1.numColumns = 1;
		layoutClient1.marginTop = 1;

		GridData cgd = new GridData(GridData.FILL, GridData.FILL, true, true );
		cgd.minimumWidth = 300;
		cgd.minimumHeight = 300;
		cgd.heightHint = SWT.DEFAULT;
		// These replace the layout and layout data set a few steps above, so parent ends with a
		// one-column grid and a 300 by 300 minimum size.
		client.setLayout(layoutClient1);
		client.setLayoutData(cgd);
	}

	/**
	 * Adds four rows below the navigation bar: date and time, severity with short text, component,
	 * and detail message, then a blank spacer label.
	 */
	public void createContent(Composite parent)
	{

		client = parent;

		dateComposite = new Composite(parent, SWT.NONE);

		GridData gd = new GridData( SWT.FILL, SWT.NONE, true, false);
		gd.minimumWidth = 300;
		gd.grabExcessHorizontalSpace = true;
		dateComposite.setLayoutData(gd);

		GridLayout layoutComposite = new GridLayout();
		layoutComposite.numColumns = 1;
		layoutComposite.marginTop = 1;

		dateComposite.setLayout(layoutComposite);

		dateTime = new Text(dateComposite,SWT.NONE);
		dateTime.setText("");

		// client and parent are the same object here, so this row lands in the same grid as the
		// date row.
		severityComposite = new Composite(client, SWT.NONE);

		gd = new GridData( SWT.FILL, SWT.NONE, true, false);
		gd.minimumWidth = 300;
		gd.grabExcessHorizontalSpace = true;
		severityComposite.setLayoutData(gd);

		layoutComposite = new GridLayout();
		// Three columns hold the icon, the severity word and the short text; the two separators
		// span all three, so each takes a full row above or below them.
		layoutComposite.numColumns = 3;
		layoutComposite.marginTop = 1;

		severityComposite.setLayout(layoutComposite);

		severityComposite.layout();//force layout for make sure layoutdata is set

		// Both fonts come from the JFace registry, which owns them, so this class never disposes
		// them.
		errorFont = JFaceResources.getFontRegistry().getBold(JFaceResources.BANNER_FONT);
		labelFont = JFaceResources.getFontRegistry().getBold(JFaceResources.DIALOG_FONT);

		separator1 = new Label(severityComposite, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridData sepData = new GridData( SWT.FILL, SWT.NONE, true,false );
		sepData.horizontalSpan = 3;
		separator1.setLayoutData(sepData);
		// The separators stay hidden until fillDetails shows an entry.
		separator1.setVisible(false);

		severityIcon = new Label(severityComposite,SWT.NONE);
		severityIcon.setText("");
		severity = new Text(severityComposite,SWT.WRAP);

		shorttext = new Text(severityComposite, SWT.WRAP | SWT.BEGINNING);

		GridData textGridData = new GridData(SWT.NONE,SWT.NONE,false,false);
		textGridData.minimumWidth = 200;
		textGridData.horizontalAlignment = GridData.BEGINNING;
		shorttext.setLayoutData(textGridData);

		separator2 = new Label(severityComposite, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator2.setLayoutData(sepData);
		separator2.setVisible(false);

		// This single GridData is applied to the component heading, the component text and the
		// detail heading, so changing it resizes all three at once, to a fixed 100-pixel width.
		GridData labelGridData = new GridData();
		labelGridData.minimumWidth = 100;
		labelGridData.widthHint = 100;
		labelGridData.verticalAlignment = GridData.BEGINNING;

		Composite compComposite = new Composite(client, SWT.NONE);
		gd = new GridData( SWT.FILL, SWT.NONE, true, false);
		gd.minimumWidth = 300;
		gd.grabExcessHorizontalSpace=true;
		compComposite.setLayoutData(gd);

		layoutComposite = new GridLayout();
		layoutComposite.numColumns = 2;
		layoutComposite.marginTop = 1;
		compComposite.setLayout(layoutComposite);

		sourceHeading = new Label(compComposite, SWT.WRAP);
		sourceHeading.setText("");
		sourceHeading.setLayoutData(labelGridData);

		source = new Text(compComposite, SWT.WRAP);
		source.setLayoutData(labelGridData);

		detailMsgComposite = new Composite(client, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.minimumWidth = 300;
		gd.minimumHeight=200;
		// A large height hint lets the detail row take most of the vertical space; the 200-pixel
		// minimum keeps it visible when the view is small.
		gd.heightHint=1500;
		gd.grabExcessHorizontalSpace = true;
		detailMsgComposite.setLayoutData(gd);

		layoutComposite = new GridLayout();
		layoutComposite.numColumns = 2;
		layoutComposite.marginTop = 1;
		detailMsgComposite.setLayout(layoutComposite);

		detailMessageHeading = new Label(detailMsgComposite, SWT.WRAP);
		detailMessageHeading.setText("");
		detailMessageHeading.setLayoutData(labelGridData);

		detailMessage = new Text(detailMsgComposite, SWT.WRAP);
		gd = new GridData();
		gd.minimumWidth = 300;
		gd.minimumHeight=200;
		gd.heightHint=1500;
		gd.verticalAlignment=GridData.BEGINNING;
		detailMessage.setLayoutData(gd);
		// Read-only, so the text can be selected and copied but not changed.
		detailMessage.setEditable(false);

		//add empty space below the details
		Label space = new Label(client, SWT.NONE);
		space.setText("  ");
	}

	/**
	 * Uses six columns: first, previous, next and last links, then a grabbing spacer and the copy
	 * link; the separator spans all six on its own row below.
	 */
	protected void createNavigationBar(Composite parent)
	{


		detailsNavigation = new Composite(parent, SWT.NONE);
		GridData gd = new GridData( SWT.FILL, SWT.NONE, true, false);
		gd.minimumWidth = 300;
		gd.grabExcessHorizontalSpace = true;
		detailsNavigation.setLayoutData(gd);

		GridLayout layoutComposite = new GridLayout();
		layoutComposite.numColumns = 6;
		layoutComposite.marginTop = 1;
		layoutComposite.marginHeight = 0;

		detailsNavigation.setLayout(layoutComposite);

		firstMessage = new ImageHyperlink(detailsNavigation, SWT.NONE);
		firstMessage.setBackground(detailsNavigation.getBackground());
		Image firstImage = ResourceImages.getImage( "obj16/first" );
		firstImage.setBackground(detailsNavigation.getBackground());
		firstMessage.setImage( firstImage );
		firstMessage.setToolTipText("Show first Message");
		firstMessage.addHyperlinkListener(new IHyperlinkListener(){
			public void linkEntered( HyperlinkEvent e ) {}
			public void linkExited( HyperlinkEvent e ) {}
			public void linkActivated( HyperlinkEvent e ) {
				// Only tells the provider to move; this panel does not change its own contents
				// here.
				logEntrySection.firstMessage();
			}
		});

		prevMessage = new ImageHyperlink(detailsNavigation, SWT.NONE);
		prevMessage.setBackground(detailsNavigation.getBackground());
		Image prevImage = ResourceImages.getImage( "obj16/prev" );
		prevImage.setBackground(detailsNavigation.getBackground());
		prevMessage.setImage( prevImage );
		prevMessage.setToolTipText("Show previous Message");
		prevMessage.addHyperlinkListener(new IHyperlinkListener(){
			public void linkEntered( HyperlinkEvent e ) {}
			public void linkExited( HyperlinkEvent e ) {}
			public void linkActivated( HyperlinkEvent e ) {
				logEntrySection.previousMessage();
			}
		});

		nextMessage = new ImageHyperlink(detailsNavigation, SWT.NONE);
		nextMessage.setBackground(detailsNavigation.getBackground());
		Image nextImage = ResourceImages.getImage( "obj16/next" );
		nextImage.setBackground(detailsNavigation.getBackground());
		nextMessage.setImage( nextImage );
		nextMessage.setToolTipText("Show next Message");
		nextMessage.addHyperlinkListener(new IHyperlinkListener(){
			public void linkEntered( HyperlinkEvent e ) {}
			public void linkExited( HyperlinkEvent e ) {}
			public void linkActivated( HyperlinkEvent e ) {
				logEntrySection.nextMessage();
			}
		});

		lastMessage = new ImageHyperlink(detailsNavigation, SWT.NONE);
		lastMessage.setBackground(detailsNavigation.getBackground());
		Image lastImage = ResourceImages.getImage( "obj16/last" );
		lastImage.setBackground(detailsNavigation.getBackground());
		lastMessage.setImage( lastImage );
		lastMessage.setToolTipText("Show last Message");
		lastMessage.addHyperlinkListener(new IHyperlinkListener(){
			public void linkEntered( HyperlinkEvent e ) {}
			public void linkExited( HyperlinkEvent e ) {}
			public void linkActivated( HyperlinkEvent e ) {
				logEntrySection.lastMessage();
			}
		});

		//spacer that pushes the copy button to the right side of the navigation bar
		Label spacing = new Label(detailsNavigation, SWT.NONE);
		spacing.setText(" ");

		GridData gd1 = new GridData( SWT.FILL, SWT.NONE, true, false);
		gd1.grabExcessHorizontalSpace = true;
		gd1.minimumWidth = 16;
		spacing.setLayoutData(gd1);



		copyToClipboard = new ImageHyperlink(detailsNavigation, SWT.NONE);
		copyToClipboard.setBackground(detailsNavigation.getBackground());
		Image copyToClipboardImage = ResourceImages.getImage( "obj16/copy_edit" );
		copyToClipboardImage.setBackground(detailsNavigation.getBackground());
		copyToClipboard.setImage( copyToClipboardImage );
		copyToClipboard.setToolTipText("Copy Message to Clipboard");
		copyToClipboard.addHyperlinkListener(new IHyperlinkListener(){
			public void linkEntered( HyperlinkEvent e ) {}
			public void linkExited( HyperlinkEvent e ) {}
			public void linkActivated( HyperlinkEvent e ) {
				copyToClipboard();
			}
		});

		naviseparator = new Label(detailsNavigation, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridData sepData = new GridData( SWT.FILL, SWT.NONE, true,false );
		sepData.horizontalSpan = 6;
		naviseparator.setLayoutData(sepData);

		// The bar stays hidden until an entry is selected, and the button states are set once up
		// front.
		setNavigationBarVisibility(false);
		setNavigationBarInactiveButtons();


	}

	/**
	 * Follows the same steps as widgetSelected, for double-click or Enter on an item.
	 */
	public void widgetDefaultSelected( SelectionEvent e )
	{
		//get the selected item from the Table or Tree element list with getData().
		if(( e.item instanceof TableItem)||(e.item instanceof TreeItem)){
			if (e.item != null){
				Object data = e.item.getData();


				// Data of any other type leaves message and the shown details unchanged.
				if (data instanceof IStructuredViewListElement){

					message=(IStructuredViewListElement) data;
					fillDetails();

					setNavigationBarVisibility(true);
					setNavigationBarInactiveButtons();
				}


			}else{

				clearDetails();
				setNavigationBarVisibility(false);
				setNavigationBarInactiveButtons();
			}


		} else{
			clearDetails();
			setNavigationBarVisibility(false);
			setNavigationBarInactiveButtons();
		}

	}

	/**
	 * Fills the panel for a table or tree item whose data is a log element, and clears it for any
	 * other kind of selection.
	 */
	public void widgetSelected( SelectionEvent e )
	{
		//get the selected item from the Table or Tree element list with getData().

		if(( e.item instanceof TableItem)||(e.item instanceof TreeItem)){
			if (e.item != null){
				Object data = e.item.getData();//if we have a Structured View we are mostly using a TreeItem instead of TableItem


				if (data instanceof IStructuredViewListElement){
					message = (IStructuredViewListElement) data;
					fillDetails();
					setNavigationBarVisibility(true);
					setNavigationBarInactiveButtons();
				}


				}else{

					clearDetails();
					setNavigationBarVisibility(false);
					setNavigationBarInactiveButtons();


				}
		}
		else{
			clearDetails();
			setNavigationBarVisibility(false);
			setNavigationBarInactiveButtons();
		}




}

	/**
	 * Writes every field of message into the widgets, resets their layout data and lays the rows
	 * out again; with no message, it only hides the detail row.
	 */
	protected void fillDetails()
	{

		if( message != null ){
	    dateTime.setText(message.getDate()+"  "+message.getTime());
	    dateComposite.layout(true);//force new layout for make sure layoutdata is set


	    // Severity codes 1 to 5 map to ERROR, WARNING, INFO, TRACE and DEBUG; for example, 2 shows
	    // the warning icon and the word WARNING.
	    if(message.getSeverity()==1){

	    severityIcon.setImage(ResourceImages.getImage( "obj16/error" ));
	    severity.setFont(labelFont);
	    severity.setText("ERROR");

	    	} else if(message.getSeverity()==2){

	    severityIcon.setImage(ResourceImages.getImage( "obj16/warning" ));
	    severity.setText("WARNING");

	    	} else if(message.getSeverity()==3){

	    severityIcon.setImage(ResourceImages.getImage( "obj16/info" ));
	    severity.setText("INFO");

	    	} else if(message.getSeverity()==4){

	    severityIcon.setImage(ResourceImages.getImage( "obj16/debug" ));
	    severity.setText("TRACE");

		} else if(message.getSeverity()==5){

		severityIcon.setImage(ResourceImages.getImage( "obj16/debug" ));
		severity.setText("DEBUG");

	    	} else {//severity unknown
	    severityIcon.setImage(null);
	    severity.setText("UNKNOWN");
	    	}

		// The layout data is rebuilt on each call: a 20-pixel icon column and a 75-pixel severity
		// column.
		GridData iconGridData = new GridData( SWT.NONE,SWT.NONE,false,false);
		iconGridData.minimumWidth = 20;
		iconGridData.widthHint = 20;
		iconGridData.horizontalAlignment = GridData.BEGINNING;
		iconGridData.verticalAlignment=SWT.CENTER;

		severityIcon.setLayoutData(iconGridData);

		GridData sevGridData = new GridData( SWT.NONE,SWT.NONE,false,false);
		sevGridData.minimumWidth = 75;
		sevGridData.widthHint = 75;
		sevGridData.horizontalAlignment = GridData.BEGINNING;

		severity.setLayoutData(sevGridData);
		severity.setFont(errorFont);
		// Showing the separators marks that an entry is now on display; clearDetails hides them
		// again.
		separator1.setVisible(true);
		separator2.setVisible(true);

		// If getText throws, shorttext is cleared.
		try {
			shorttext.setText(message.getText());
			shorttext.setFont(errorFont);
		} catch (TMInternalException e) {
			shorttext.setText("");
		}

		severityComposite.layout(true);//force new layout for make sure layoutdata is set
		sourceHeading.setText("Component");
		sourceHeading.setFont(labelFont);
		// Unlike the texts above, getSource is read outside any try block.
		source.setText(message.getSource());
		source.setEnabled(true);



		try {
			// A null or blank long text hides the heading and the text. If getLongText throws,
			// both are hidden as well.
			if( (message.getLongText() == null) || (message.getLongText().trim().equals("")) ){
				detailMessageHeading.setVisible(false);
				detailMessage.setVisible(false);

			} else{
				detailMessageHeading.setText("Detail Message");
				detailMessageHeading.setFont(labelFont);
				detailMessage.setText(message.getLongText() );

				detailMessageHeading.setVisible(true);
				detailMessage.setVisible(true);

	    detailMsgComposite.layout(true);


			}
		}catch (TMInternalException e) {
			detailMessageHeading.setVisible(false);
			detailMessage.setVisible(false);
		}

		// Re-checks first and last with the provider, because the entry on show may have changed.
		setNavigationBarVisibility(true);
		setNavigationBarInactiveButtons();
		client.layout(true);
	} else {//if message is null;
		detailMessageHeading.setVisible(false);
		detailMessage.setVisible(false);
		}
}

	/**
	 * Blanks and disables the fields but leaves message as it is, so a later copy still formats
	 * the last shown entry.
	 */
	protected void clearDetails(){

		// With no entry nothing was filled, so only the detail row is hidden.
		if( message != null ){

			dateTime.setText("");
			severityIcon.setImage(null);
		    severity.setText("");
		    shorttext.setText("");

		    separator1.setVisible(false);
			separator2.setVisible(false);

			sourceHeading.setText("");
			source.setText("");
			source.setToolTipText("");
			source.setEnabled(false);

			detailMessageHeading.setVisible(false);
			detailMessage.setVisible(false);


			client.layout(true);

		} else {//if message is null;
			detailMessageHeading.setVisible(false);
			detailMessage.setVisible(false);

		}

	}

	/**
	 * The copy link and the spacer are not toggled, so the copy link stays visible even when the
	 * bar is hidden.
	 */
	protected void setNavigationBarVisibility( boolean value )
	{

		firstMessage.setVisible(value);
		prevMessage.setVisible(value);
		nextMessage.setVisible(value);
		lastMessage.setVisible(value);
		naviseparator.setVisible(value);

	}

	/**
	 * First and previous follow isFirstEntry, and next and last follow isLastEntry; a single entry
	 * answers true to both, so all four links are disabled and show grey images.
	 */
	protected void setNavigationBarInactiveButtons()
	{
		if (logEntrySection.isFirstEntry()){

			firstMessage.setEnabled(false);
			Image firstImage = ResourceImages.getImage( "obj16/first_grey" );
			firstImage.setBackground(detailsNavigation.getBackground());
			firstMessage.setImage( firstImage );


			prevMessage.setEnabled(false);
			Image prevImage = ResourceImages.getImage( "obj16/prev_grey" );
			prevImage.setBackground(detailsNavigation.getBackground());
			prevMessage.setImage( prevImage );


		}else{
			firstMessage.setEnabled(true);
			Image firstImage = ResourceImages.getImage( "obj16/first" );
			firstImage.setBackground(detailsNavigation.getBackground());
			firstMessage.setImage( firstImage );

			prevMessage.setEnabled(true);
			Image prevImage = ResourceImages.getImage( "obj16/prev" );
			prevImage.setBackground(detailsNavigation.getBackground());
			prevMessage.setImage( prevImage );
		}

		if (logEntrySection.isLastEntry()){
			lastMessage.setEnabled(false);
			Image lastImage = ResourceImages.getImage( "obj16/last_grey" );
			lastImage.setBackground(detailsNavigation.getBackground());
			lastMessage.setImage( lastImage );


			nextMessage.setEnabled(false);
			Image nextImage = ResourceImages.getImage( "obj16/next_grey" );
			nextImage.setBackground(detailsNavigation.getBackground());
			nextMessage.setImage( nextImage );
		}else{
			lastMessage.setEnabled(true);
			Image lastImage = ResourceImages.getImage( "obj16/last" );
			lastImage.setBackground(detailsNavigation.getBackground());
			lastMessage.setImage( lastImage );

			nextMessage.setEnabled(true);
			Image nextImage = ResourceImages.getImage( "obj16/next" );
			nextImage.setBackground(detailsNavigation.getBackground());
			nextMessage.setImage( nextImage );
		}

	}

	/**
	 * Replaces each match of the platform line separator with "\n" and each tab with four spaces;
	 * for example, "a\tb" becomes "a    b". text must not be null.
	 */
	protected String removeUnprintableChars(String text){

		// replaceAll treats the separator as a regular expression; "\r\n" and "\n" contain no
		// special characters, so they match literally.
		String result = text.replaceAll(System.getProperty("line.separator"), "\n");
		result = result.replaceAll("\t", "    ");
		return result;
	}

	/**
	 * Puts the formatted entry on the system clipboard as plain text.
	 */
	protected void copyToClipboard(){

		StringBuffer textData = getMessageForClipboard();//create formated logentry

		// A new clipboard is created per copy and disposed after setContents, so none stays open
		// between clicks.
		mClipboard = new Clipboard(getDisplay());
		TextTransfer textTransfer = TextTransfer.getInstance();
		Transfer[] transfers = new Transfer[] { textTransfer };
		Object[] data = new Object[] { textData.toString() };

		mClipboard.setContents(data, transfers);
		mClipboard.dispose();

	}
	/**
	 * Builds a fixed-width text block: a 120-dash rule, the date and time, another rule, the
	 * severity padded to 16 characters with the short text, a rule, then the component and detail
	 * lines with 16-character labels.
	 */
	protected StringBuffer getMessageForClipboard(){

		StringBuffer messageForClipboard = new StringBuffer();

		if( message != null ){

			//create Header for clipboard text
			messageForClipboard.append("------------------------------------------------------------------------------------------------------------------------"+  //120 minus

					System.getProperty("line.separator"));

			// Date and time are separated by six spaces here, while the on-screen text uses two.
			messageForClipboard.append (message.getDate()+
					"      "+message.getTime());
			messageForClipboard.append(System.getProperty("line.separator"));

			messageForClipboard.append("------------------------------------------------------------------------------------------------------------------------"+  //120 minus
					System.getProperty("line.separator"));


			//add severity, padded to 16 chars
			if(message.getSeverity()==1){

				messageForClipboard.append("ERROR           ");

			} else if(message.getSeverity()==2){
				messageForClipboard.append("WARNING         ");

			} else if(message.getSeverity()==3){

				messageForClipboard.append("INFO            ");

			} else if(message.getSeverity()==4){
				messageForClipboard.append("TRACE           ");

			} else if (message.getSeverity() == 5) {
				messageForClipboard.append("DEBUG           ");

			} else {//severity unknown

				messageForClipboard.append("UNKNOWN         ");

			}


	    	// Any Exception from getText is caught, and the line then ends right after the
	    	// severity word.
	    	try {
	    			messageForClipboard.append (message.getText());
	    			messageForClipboard.append(System.getProperty("line.separator"));
					}
					catch (Exception e) {
											messageForClipboard.append(System.getProperty("line.separator"));
					}

	    	messageForClipboard.append("------------------------------------------------------------------------------------------------------------------------"+  //120 minus

	    			System.getProperty("line.separator"));

			// The label is 16 characters wide, to match the severity column above.
			messageForClipboard.append("Component     : ");//16 chars wide

			messageForClipboard.append(message.getSource());
			messageForClipboard.append(System.getProperty("line.separator"));

			// A null, blank or failing long text prints a fixed placeholder instead of the detail
			// text.
			try {
					if( (message.getLongText() == null) || (message.getLongText().trim().equals("")) ){

						messageForClipboard.append("Detail Message: ");
						messageForClipboard.append("no message description available");
						messageForClipboard.append(System.getProperty("line.separator"));

					} else{

						messageForClipboard.append("Detail Message: ");

	    				String str = ( message.getLongText() );
						String[] lines = str.split("\n");

	    				// Lines after the first start with 16 spaces; "a\nb" gives "Detail
	    				// Message: a", then the next line is 16 spaces followed by "b".
	    				for (int i =0; i < lines.length; i++){
	    						if (i > 0) {
	    							messageForClipboard.append(System.getProperty("line.separator"));
	    							messageForClipboard.append("                ");//16 chars indent
	    						}
	    						messageForClipboard.append(lines[i]);

	    					}

	    				messageForClipboard.append(System.getProperty("line.separator"));

					}
				}catch (TMInternalException e) {
											messageForClipboard.append("Detail Message: ");

											messageForClipboard.append("no message description available");
											messageForClipboard.append(System.getProperty("line.separator"));
				}

			}
			// When message is null the buffer is empty.
			return messageForClipboard;
		}
}
