/*
 * Shows the details of one selected log entry inside an expandable form section: date and time, a
 * severity line with icon and short text, the component, and an optional detail message. The
 * constructor builds the body composite, then the navigation bar, then the content rows, so the
 * bar sits on top. Table or tree selection events set the shared message field and call
 * fillDetails, while other selections clear the fields. The navigation links forward to the
 * navigation provider, which also decides which links are greyed out. The copy link turns the same
 * message into a plain-text block for the system clipboard.
 */
package com.sap.sdb.tools.ui.dbm.logviewer;

import com.sap.sdb.tools.analysis.trace.model.api.IStructuredViewListElement;
import com.sap.sdb.tools.analysis.trace.model.api.TMInternalException;
import com.sap.sdb.tools.core.ui.logging.base.IBaseNavigationProvider;
import com.sap.sdb.tools.resources.ResourceImages;
import com.sap.sdb.tools.ui.forms.editors.FormPart;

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
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.ImageHyperlink;

/**
 * Form section that acts as a selection listener for a log table or tree. All widget fields are
 * created once in the constructor, and later calls only change their text, images, fonts and
 * visibility.
 */
public class DatabaseLogViewerDetailsSection extends FormPart implements
		SelectionListener {

	/**
	 * Body composite that holds every row; createClientComposite and createContent both assign it,
	 * and both pass the same composite.
	 */
	protected Composite client;
	protected Composite severityComposite;

	protected Composite dateComposite;
	protected Composite detailMsgComposite;

	/**
	 * Bold dialog font, used for the field headings and for the ERROR severity text.
	 */
	protected Font labelFont;
	/**
	 * Bold banner font; fillDetails uses it for the short text, and for the severity text at the
	 * end of each fill.
	 */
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
	 * Created in copyToClipboard and disposed in the same call, so it holds no clipboard between
	 * copies.
	 */
	protected Clipboard mClipboard;

	protected Label naviseparator;

	protected Label separator1;
	protected Label separator2;

	protected IHyperlinkListener hyperlinkListener;
	/**
	 * Supplies navigation between entries and answers whether the current entry is the first or
	 * last. It must be non-null, because construction already queries it.
	 */
	protected IBaseNavigationProvider logEntrySection;
	/**
	 * Entry currently shown; fillDetails and getMessageForClipboard read it, and null means no
	 * entry has been selected.
	 */
	protected IStructuredViewListElement message;

	/**
	 * The navigation provider is stored before the widgets are built, because createNavigationBar
	 * ends by calling setNavigationBarInactiveButtons, which queries it.
	 */
	public DatabaseLogViewerDetailsSection(DatabasePageLogViewer logViewer, Composite parent, String title, IHyperlinkListener hyperlinkListener, IBaseNavigationProvider naviProv) {
		super(logViewer, parent, title,
				ExpandableComposite.TITLE_BAR | ExpandableComposite.EXPANDED
						| ExpandableComposite.TWISTIE | SWT.WRAP);
		this.hyperlinkListener = hyperlinkListener;
		this.logEntrySection = naviProv;

		getSection().setText(title);
		Composite body = toolkit.createComposite(getSection());

		// Order matters: createClientComposite sets client, and createNavigationBar and
		// createContent both add their rows to client, so the bar ends up above the details.
		createClientComposite(body);
		createNavigationBar(client);
		createContent(client);
		getSection().setClient(body);

		// Starts with no entry; fillDetails and clearDetails then only hide the detail message
		// until a selection arrives.
		message = null;
	}

	/**
	 * Makes the section fill its parent, gives the body a one-column grid, and records the body as
	 * client. Its minimum size is 400 by 300, and a height hint of -1 means the default size.
	 */
	public void createClientComposite(Composite parent) {

		GridData sgd = new GridData(SWT.FILL, SWT.FILL, true, true);
		getSection().setLayoutData(sgd);

		GridLayout layout = new GridLayout();
		layout.marginTop = 1;
		layout.numColumns = 1;
		layout.marginHeight = 1;
		layout.marginWidth = 1;
		parent.setLayout(layout);

		GridData pgd = new GridData(SWT.FILL, SWT.FILL, true, true);
		pgd.minimumWidth = 400;
		pgd.minimumHeight = 300;
		pgd.heightHint = (-1);
		parent.setLayoutData(pgd);

		// From here on client and parent are the same composite, so the second layout and layout
		// data below replace the first.
		client = parent;

		GridLayout layoutClient1 = new GridLayout();
		layoutClient1.numColumns = 1;
		layoutClient1.marginTop = 1;

		GridData cgd = new GridData(SWT.FILL, SWT.FILL, true, true);
		cgd.minimumWidth = 300;
		cgd.minimumHeight = 300;
		cgd.heightHint = (-1);
		client.setLayout(layoutClient1);
		client.setLayoutData(cgd);
	}

	/**
	 * Adds four rows in one column under parent: date and time, a three-column severity row with
	 * hidden separators above and below, a two-column component row, and a two-column detail
	 * message row, then a blank spacer label.
	 */
	public void createContent(Composite parent) {
		GridData gd;
		GridLayout layoutComposite;

		this.client = parent;

		dateComposite = toolkit.createComposite(parent, SWT.NONE);

		gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		gd.minimumWidth = 300;
		gd.grabExcessHorizontalSpace = true;
		dateComposite.setLayoutData(gd);
		layoutComposite = new GridLayout();
		layoutComposite.numColumns = 1;
		layoutComposite.marginTop = 1;
		dateComposite.setLayout(layoutComposite);

		dateTime = new Text(dateComposite, SWT.NONE);
		dateTime.setText("");

		// client was set to parent just above, so this row goes into the same column as the date
		// row.
		severityComposite = toolkit.createComposite(client, SWT.NONE);

		gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		gd.minimumWidth = 300;
		gd.grabExcessHorizontalSpace = true;
		severityComposite.setLayoutData(gd);
		layoutComposite = new GridLayout();
		layoutComposite.numColumns = 3;
		layoutComposite.marginTop = 1;
		severityComposite.setLayout(layoutComposite);

		severityComposite.layout();
		errorFont = JFaceResources.getFontRegistry().getBold(
				JFaceResources.BANNER_FONT);
		labelFont = JFaceResources.getFontRegistry().getBold(
				JFaceResources.DIALOG_FONT);

		// The separator spans all three columns, so it takes a full row above the icon, severity
		// and short text. It stays hidden until fillDetails shows it.
		separator1 = toolkit.createSeparator(severityComposite,
				SWT.HORIZONTAL);
		GridData sepData = new GridData(SWT.FILL, SWT.NONE, true, false);
		sepData.horizontalSpan = 3;
		separator1.setLayoutData(sepData);
		separator1.setVisible(false);

		severityIcon = toolkit.createLabel(severityComposite, "");
		severity = new Text(severityComposite, SWT.WRAP);
		shorttext = new Text(severityComposite, SWT.BEGINNING | SWT.WRAP);

		GridData textGridData = new GridData(SWT.NONE, SWT.NONE, false, false);
		textGridData.minimumWidth = 200;
		textGridData.horizontalAlignment = SWT.BEGINNING;
		shorttext.setLayoutData(textGridData);

		separator2 = toolkit.createSeparator(severityComposite,
				SWT.HORIZONTAL);
		// The same layout data object as separator1 is reused, so both separators span the three
		// columns.
		separator2.setLayoutData(sepData);
		separator2.setVisible(false);

		// Shared by the component heading and value and by the detail heading: a fixed 100-pixel
		// width, aligned to the top.
		GridData labelGridData = new GridData();
		labelGridData.minimumWidth = 100;
		labelGridData.widthHint = 100;
		labelGridData.verticalAlignment = SWT.BEGINNING;

		Composite compComposite = toolkit.createComposite(client, SWT.NONE);

		gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		gd.minimumWidth = 300;
		gd.grabExcessHorizontalSpace = true;
		compComposite.setLayoutData(gd);
		layoutComposite = new GridLayout();
		layoutComposite.numColumns = 2;
		layoutComposite.marginTop = 1;
		compComposite.setLayout(layoutComposite);

		sourceHeading = toolkit.createLabel(compComposite, "", SWT.WRAP);
		sourceHeading.setLayoutData(labelGridData);
		source = new Text(compComposite, SWT.WRAP);
		source.setLayoutData(labelGridData);

		detailMsgComposite = toolkit.createComposite(client, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.minimumWidth = 300;
		gd.minimumHeight = 200;
		// The detail row asks for 1500 pixels of height but may shrink to 200, and it grabs extra
		// space, so the long text gets most of the section.
		gd.heightHint = 1500;
		gd.grabExcessHorizontalSpace = true;
		detailMsgComposite.setLayoutData(gd);

		layoutComposite = new GridLayout();
		layoutComposite.numColumns = 2;
		layoutComposite.marginTop = 1;
		detailMsgComposite.setLayout(layoutComposite);

		detailMessageHeading = toolkit.createLabel(detailMsgComposite, "",
				SWT.WRAP);
		detailMessageHeading.setLayoutData(labelGridData);

		detailMessage = new Text(detailMsgComposite, SWT.WRAP);
		gd = new GridData();
		gd.minimumWidth = 300;
		gd.minimumHeight = 200;
		gd.heightHint = 1500;
		gd.verticalAlignment = SWT.BEGINNING;
		detailMessage.setLayoutData(gd);
		// Read-only, so the detail text can be selected and copied but not edited.
		detailMessage.setEditable(false);

		toolkit.createLabel(client, "  ");

	}
	
	/**
	 * Builds a six-column bar: first, previous, next and last links, a spacer that grabs the extra
	 * width, and the copy link on the right, with a separator spanning all six columns below.
	 */
	protected void createNavigationBar(Composite parent)
	{
		detailsNavigation = toolkit.createComposite(parent, SWT.NONE);

		GridData gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		gd.minimumWidth = 300;
		gd.grabExcessHorizontalSpace = true;
		detailsNavigation.setLayoutData(gd);

		GridLayout layoutComposite = new GridLayout();
		layoutComposite.numColumns = 6;
		layoutComposite.marginTop = 1;
		layoutComposite.marginHeight = 0;
		detailsNavigation.setLayout(layoutComposite);

		// navigation buttons
		firstMessage = new ImageHyperlink(detailsNavigation, SWT.NONE);
		// Each link and its image take the bar's background, so the icons blend into the form.
		firstMessage.setBackground(detailsNavigation.getBackground());
		Image firstImage = ResourceImages.getImage("obj16/first");
		firstImage.setBackground(detailsNavigation.getBackground());
		firstMessage.setImage(firstImage);
		firstMessage.setToolTipText("Show first Message");
		firstMessage.addHyperlinkListener(new IHyperlinkListener() {

			public void linkEntered(HyperlinkEvent e) {
			}

			public void linkExited(HyperlinkEvent e) {
			}

			public void linkActivated(HyperlinkEvent e) {
				// Only asks the provider to move; the details change when the resulting selection
				// event reaches widgetSelected.
				logEntrySection.firstMessage();
			}
		});
		prevMessage = new ImageHyperlink(detailsNavigation, SWT.NONE);
		prevMessage.setBackground(detailsNavigation.getBackground());
		Image prevImage = ResourceImages.getImage("obj16/prev");
		prevImage.setBackground(detailsNavigation.getBackground());
		prevMessage.setImage(prevImage);
		prevMessage.setToolTipText("Show previous Message");
		prevMessage.addHyperlinkListener(new IHyperlinkListener() {

			public void linkEntered(HyperlinkEvent e) {
			}

			public void linkExited(HyperlinkEvent e) {
			}

			public void linkActivated(HyperlinkEvent e) {
				logEntrySection.previousMessage();
			}

		});
		nextMessage = new ImageHyperlink(detailsNavigation, SWT.NONE);
		nextMessage.setBackground(detailsNavigation.getBackground());
		Image nextImage = ResourceImages.getImage("obj16/next");
		nextImage.setBackground(detailsNavigation.getBackground());
		nextMessage.setImage(nextImage);
		nextMessage.setToolTipText("Show next Message");
		nextMessage.addHyperlinkListener(new IHyperlinkListener() {

			public void linkEntered(HyperlinkEvent e) {
			}

			public void linkExited(HyperlinkEvent e) {
			}

			public void linkActivated(HyperlinkEvent e) {
				logEntrySection.nextMessage();
			}

		});
		lastMessage = new ImageHyperlink(detailsNavigation, SWT.NONE);
		lastMessage.setBackground(detailsNavigation.getBackground());
		Image lastImage = ResourceImages.getImage("obj16/last");
		lastImage.setBackground(detailsNavigation.getBackground());
		lastMessage.setImage(lastImage);
		lastMessage.setToolTipText("Show last Message");
		lastMessage.addHyperlinkListener(new IHyperlinkListener() {

			public void linkEntered(HyperlinkEvent e) {
			}

			public void linkExited(HyperlinkEvent e) {
			}

			public void linkActivated(HyperlinkEvent e) {
				logEntrySection.lastMessage();
			}

		});
		// This spacer grabs the free width and pushes the copy link to the right edge.
		Label spacing = toolkit.createLabel(detailsNavigation, " ");
		GridData gd1 = new GridData(SWT.FILL, SWT.NONE, true, false);
		gd1.grabExcessHorizontalSpace = true;
		gd1.minimumWidth = 16;
		spacing.setLayoutData(gd1);
		copyToClipboard = new ImageHyperlink(detailsNavigation, SWT.NONE);
		copyToClipboard.setBackground(detailsNavigation.getBackground());
		Image copyToClipboardImage = ResourceImages
				.getImage("obj16/copy_edit");
		copyToClipboardImage.setBackground(detailsNavigation.getBackground());
		copyToClipboard.setImage(copyToClipboardImage);
		copyToClipboard.setToolTipText("Copy Message to Clipboard");
		copyToClipboard.addHyperlinkListener(new IHyperlinkListener() {

			public void linkEntered(HyperlinkEvent e) {
			}

			public void linkExited(HyperlinkEvent e) {
			}

			public void linkActivated(HyperlinkEvent e) {
				copyToClipboard();
			}

		});

		naviseparator = toolkit.createSeparator(detailsNavigation,
				SWT.HORIZONTAL);
		GridData sepData = new GridData(SWT.FILL, SWT.NONE, true, false);
		sepData.horizontalSpan = 6;
		naviseparator.setLayoutData(sepData);
		
		// Hidden until an entry is selected; the enabled state still comes from the provider
		// straight away.
		setNavigationBarVisibility(false);
		setNavigationBarInactiveButtons();
		
	}

	/**
	 * Same handling as widgetSelected. A null item is neither a TableItem nor a TreeItem, so it
	 * takes the clearing branch.
	 */
	public void widgetDefaultSelected(SelectionEvent e) {

		if (!(e.item instanceof TableItem) && !(e.item instanceof TreeItem)) {

			clearDetails();
			setNavigationBarVisibility(false);
			setNavigationBarInactiveButtons();

		} else {
			if (e.item != null) {

				Object data = e.item.getData();
				// When the item's data is not a log element, nothing changes and the previous
				// entry stays on show.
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
		}

	}

	/**
	 * Items from a table or tree whose data is a log element become the shown message, and any
	 * other selection clears the fields and hides the navigation links.
	 */
	public void widgetSelected(SelectionEvent e) {

		if (!(e.item instanceof TableItem) && !(e.item instanceof TreeItem)) {

			clearDetails();
			setNavigationBarVisibility(false);
			setNavigationBarInactiveButtons();

		} else {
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
		}

	}

	/**
	 * Writes every field from message and re-lays out each row it changed. With a null message it
	 * only hides the detail message.
	 */
	protected void fillDetails() {
		if (message != null) {
			// date and time
			dateTime.setText(message.getDate() + "  " + message.getTime());
			dateComposite.layout(true);
			// severity
			if (message.getSeverity() == 1) {
				severityIcon.setImage(ResourceImages
						.getImage("obj16/error"));
				severity.setFont(labelFont);
				severity.setText("ERROR");
			} else if (message.getSeverity() == 2) {
				severityIcon.setImage(ResourceImages
						.getImage("obj16/warning"));
				severity.setText("WARNING");
			} else if (message.getSeverity() == 3) {
				severityIcon.setImage(ResourceImages.getImage("obj16/info"));
				severity.setText("INFO");
			} else if (message.getSeverity() == 4) {
				severityIcon.setImage(ResourceImages.getImage("obj16/debug"));
				severity.setText("TRACE");
			} else if (message.getSeverity() == 5) {
				severityIcon.setImage(ResourceImages.getImage("obj16/debug"));
				severity.setText("DEBUG");
			} else {
				severityIcon.setImage(null);
				severity.setText("UNKNOWN");
			}
			// The icon and severity layout data are rebuilt on every fill: the icon column is 20
			// pixels wide and the severity text 75, so short texts start at the same place.
			GridData iconGridData = new GridData(SWT.NONE, SWT.NONE, false,
					false);
			iconGridData.minimumWidth = 20;
			iconGridData.widthHint = 20;
			iconGridData.horizontalAlignment = SWT.BEGINNING;
			iconGridData.verticalAlignment = SWT.CENTER;
			severityIcon.setLayoutData(iconGridData);
			GridData sevGridData = new GridData(SWT.NONE, SWT.NONE, false,
					false);
			sevGridData.minimumWidth = 75;
			sevGridData.widthHint = 75;
			sevGridData.horizontalAlignment = SWT.BEGINNING;
			severity.setLayoutData(sevGridData);
			// Set after the severity switch, so every severity ends in the banner font, including
			// ERROR, which first gets the dialog font.
			severity.setFont(errorFont);
			// The separators frame the severity line only while an entry is shown; clearDetails
			// hides them again.
			separator1.setVisible(true);
			separator2.setVisible(true);

			// If the short text cannot be read, the field is emptied.
			try {
				shorttext.setText(message.getText());
				shorttext.setFont(errorFont);
			} catch (TMInternalException e) {
				shorttext.setText("");
			}
			severityComposite.layout(true);
			// component
			sourceHeading.setText("Component");
			sourceHeading.setFont(labelFont);
			source.setText(message.getSource());
			// Enabled again here because clearDetails disables it.
			source.setEnabled(true);

			// detail message
			try {
				// The detail area is shown only for a non-blank long text, so text made only of
				// whitespace hides it just as null does. If reading fails, the detail area is
				// hidden.
				if (message.getLongText() != null
						&& !message.getLongText().trim().equals("")) {
					detailMessageHeading.setText("Detail Message");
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
			// Refreshes the navigation state, since the provider's first and last answers may have
			// changed with the new entry.
			setNavigationBarVisibility(true);
			setNavigationBarInactiveButtons();
			// A full re-layout of the body so that the changed text lengths and visibility take
			// effect.
			client.layout(true);
		} else {
			detailMessageHeading.setVisible(false);
			detailMessage.setVisible(false);
		}

	}

	/**
	 * Empties the fields and hides the separators and detail message, but leaves the message field
	 * set. When message is null, only the detail message is hidden, since fillDetails never filled
	 * the other fields.
	 */
	protected void clearDetails() {
		if (message != null) {
			// date and time
			dateTime.setText("");

			// severity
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
		} else {
			detailMessageHeading.setVisible(false);
			detailMessage.setVisible(false);
		}

	}

	/**
	 * Shows or hides the four move links and the separator; the copy link and the spacer always
	 * stay visible.
	 */
	protected void setNavigationBarVisibility(boolean value) {
		firstMessage.setVisible(value);
		prevMessage.setVisible(value);
		nextMessage.setVisible(value);
		lastMessage.setVisible(value);
		naviseparator.setVisible(value);
	}

	/**
	 * Disables first and previous with grey icons when the provider reports the first entry, and
	 * disables next and last when it reports the last one. Both checks run independently, so a
	 * single entry can have all four disabled.
	 */
	protected void setNavigationBarInactiveButtons() {
		if (logEntrySection.isFirstEntry()) {
			firstMessage.setEnabled(false);
			Image firstImage = ResourceImages.getImage("obj16/first_grey");
			firstImage.setBackground(detailsNavigation.getBackground());
			firstMessage.setImage(firstImage);
			prevMessage.setEnabled(false);
			Image prevImage = ResourceImages.getImage("obj16/prev_grey");
			prevImage.setBackground(detailsNavigation.getBackground());
			prevMessage.setImage(prevImage);
		} else {
			firstMessage.setEnabled(true);
			Image firstImage = ResourceImages.getImage("obj16/first");
			firstImage.setBackground(detailsNavigation.getBackground());
			firstMessage.setImage(firstImage);
			prevMessage.setEnabled(true);
			Image prevImage = ResourceImages.getImage("obj16/prev");
			prevImage.setBackground(detailsNavigation.getBackground());
			prevMessage.setImage(prevImage);
		}
		if (logEntrySection.isLastEntry()) {
			lastMessage.setEnabled(false);
			Image lastImage = ResourceImages.getImage("obj16/last_grey");
			lastImage.setBackground(detailsNavigation.getBackground());
			lastMessage.setImage(lastImage);
			nextMessage.setEnabled(false);
			Image nextImage = ResourceImages.getImage("obj16/next_grey");
			nextImage.setBackground(detailsNavigation.getBackground());
			nextMessage.setImage(nextImage);
		} else {
			lastMessage.setEnabled(true);
			Image lastImage = ResourceImages.getImage("obj16/last");
			lastImage.setBackground(detailsNavigation.getBackground());
			lastMessage.setImage(lastImage);
			nextMessage.setEnabled(true);
			Image nextImage = ResourceImages.getImage("obj16/next");
			nextImage.setBackground(detailsNavigation.getBackground());
			nextMessage.setImage(nextImage);
		}
	}

	/**
	 * Replaces the platform line separator with "\n" and each tabulator
	 * "\t" with four blanks.
	 * 
	 * @param text
	 * @return
	 */
	protected String removeUnprintableChars(String text) {
		// replaceAll treats the separator as a regular expression; "\r\n" matches literally, and
		// where the separator is "\n" this step leaves the text unchanged. For example "a\r\n\tb"
		// becomes "a\n    b".
		String s = text.replaceAll(System.getProperty("line.separator"), "\n");
		s = s.replaceAll("\t", "    ");
		return s;

	}

	/**
	 * Re-lays out the section after expanding or collapsing so that the body is sized again.
	 */
	@Override
	protected void expansionStateChanged(boolean expanded) {
		super.expansionStateChanged(expanded);
		getSection().layout(true);
	}

	/**
	 * Does nothing when there is no message text. Otherwise it opens a clipboard on the section's
	 * display, places the text as plain text, and disposes the clipboard right away.
	 */
	protected void copyToClipboard() {

		StringBuffer textData = this.getMessageForClipboard();
		if (textData.length() == 0) {
			return;
		}

		mClipboard = new Clipboard(this.getSection().getDisplay());
		TextTransfer textTransfer = TextTransfer.getInstance();
		Transfer[] transfers = new Transfer[] { textTransfer };
		Object[] data = new Object[] { textData.toString() };
		mClipboard.setContents(data, transfers);
		mClipboard.dispose();

	}
	
	/**
	 * Builds a plain-text block with platform line separators: a dashed rule, date and time, a
	 * rule, the severity and short text, a rule, then the component and detail message lines. With
	 * a null message the buffer stays empty, and copyToClipboard then returns early.
	 */
	protected StringBuffer getMessageForClipboard() {
		StringBuffer sbMessage = new StringBuffer();
		if (this.message != null) {
			sbMessage.append("------------------------------------------------------------------------------------------------------------------------"
					+ System.getProperty("line.separator"));
			sbMessage.append(message.getDate() + "      " + message.getTime());
			sbMessage.append(System.getProperty("line.separator"));
			sbMessage.append("------------------------------------------------------------------------------------------------------------------------"
					+ System.getProperty("line.separator"));
			// Each severity label is padded to 16 characters, the same width as "Component     : "
			// and "Detail Message: ", so all values start in the same column.
			if (message.getSeverity() == 1) {
				sbMessage.append("ERROR           ");
			} else if (message.getSeverity() == 2) {
				sbMessage.append("WARNING         ");
			} else if (message.getSeverity() == 3) {
				sbMessage.append("INFO            ");
			} else if (message.getSeverity() == 4) {
				sbMessage.append("TRACE           ");
			} else if (message.getSeverity() == 5) {
				sbMessage.append("DEBUG           ");
			} else {
				sbMessage.append("UNKNOWN         ");
			}
			// Any failure in reading the short text leaves the severity line with just its label
			// and a line break, so the layout below is kept.
			try {
				sbMessage.append(message.getText());
				sbMessage.append(System.getProperty("line.separator"));
			} catch (Exception e) {
				sbMessage.append(System.getProperty("line.separator"));
			}
			sbMessage.append("------------------------------------------------------------------------------------------------------------------------"
					+ System.getProperty("line.separator"));

			sbMessage.append("Component     : ");
			sbMessage.append(message.getSource());
			sbMessage.append(System.getProperty("line.separator"));

			// detail message
			try {
				// A null, blank or unreadable long text gives the fixed "no message description
				// available" line, so the Detail Message line is always present.
				if (message.getLongText() != null
						&& !message.getLongText().trim().equals("")) {
					sbMessage.append("Detail Message: ");

					// Each long-text line after the first starts a new line indented by 16 blanks,
					// so it lines up under the first. For example, "a\nb" gives "a", a line break,
					// 16 blanks, "b", then the platform separator.
					String[] lines = message.getLongText().split("\n");
					for (int i = 0; i < lines.length; i++) {
						if (i > 0) {
							sbMessage.append(System.getProperty("line.separator"));
							sbMessage.append("                ");
						}
						sbMessage.append(lines[i]);
					}
					sbMessage.append(System.getProperty("line.separator"));

				} else {
					sbMessage.append("Detail Message: ");
					sbMessage.append("no message description available");
					sbMessage.append(System.getProperty("line.separator"));
				}
			} catch (TMInternalException e) {
				sbMessage.append("Detail Message: ");
				sbMessage.append("no message description available");
				sbMessage.append(System.getProperty("line.separator"));
			}

		}
		// The caller gets the same buffer it can test for length zero.
		return sbMessage;
	}
	
}
