/*
 * Shows one log entry in a resizable JFace dialog: date and time, a severity icon and word, the
 * short text, the source component and an optional long text, above a row of links that step to
 * the first, previous, next or last entry or copy the entry as text. createDialogArea builds the
 * navigation bar, then the content widgets, then calls fillDetails, which writes the current
 * message into them. fillDetails and setNavigationBarInactiveButtons read the widget fields, so
 * they can run only after both builders. The navigation links only call the
 * IExtendedNavigationProvider, passing the message field for previous and next. In the code shown,
 * that field is set only in the constructor.
 */
package com.sap.sdb.tools.ui.dbm.logviewer;

import com.sap.sdb.tools.analysis.trace.model.api.IStructuredViewListElement;
import com.sap.sdb.tools.analysis.trace.model.api.TMInternalException;
import com.sap.sdb.tools.core.ui.logging.base.IExtendedNavigationProvider;
import com.sap.sdb.tools.resources.ResourceImages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.ImageHyperlink;

/**
 * Every widget field is created in createDialogArea or one of its helpers, so each stays null
 * until the dialog's contents exist.
 */
public class DatabaseLogViewerDetailsDialog extends Dialog {

	protected Composite client;
	protected Composite severityComposite;
	protected Composite dateComposite;
	protected Composite detailMsgComposite;

	protected Font labelFont;
	/**
	 * Both fonts are bold variants taken from the JFace font registry in createContent; the
	 * registry owns them, and this class does not dispose them.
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
	 * Created and disposed inside each copyToClipboard call, so outside that call it is null or
	 * refers to a disposed clipboard.
	 */
	protected Clipboard mClipboard;

	protected Label naviseparator;
	protected Label separator1;
	protected Label separator2;

	/**
	 * Asked by isFirstEntry and isLastEntry which links apply, and told to move when a link is
	 * clicked; it must be non-null because setNavigationBarInactiveButtons dereferences it while
	 * the dialog area is built.
	 */
	protected IExtendedNavigationProvider logEntrySection;

	protected DatabaseLogViewer mLogViewer;
	protected String mTitle;
	/**
	 * The entry being shown; it may be null, in which case fillDetails only hides the detail
	 * widgets and getMessageForClipboard returns an empty buffer.
	 */
	protected IStructuredViewListElement message;

	protected DatabaseLogViewerDetailsDialog(Shell parentShell,
			IStructuredViewListElement message, String title,
			DatabaseLogViewer logViewer, IExtendedNavigationProvider naviProv) {
		super(parentShell);
		this.message = message;
		// SHELL_TRIM gives a title bar, close, minimize and maximize buttons, and a resizable
		// border.
		setShellStyle(SWT.SHELL_TRIM);
		logEntrySection = naviProv;
		mLogViewer = logViewer;
		mTitle = title;

	}

	@Override
	protected Control createDialogArea(Composite parent) {

		// The shell exists only once the dialog is being created, so the title is applied here
		// rather than in the constructor.
		getShell().setText(mTitle);

		client = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginTop = 1;
		layout.numColumns = 1;
		layout.marginHeight = 1;
		layout.marginWidth = 1;
		client.setLayout(layout);

		GridLayout layoutClient1;
		GridData cgd;
		// setLayout below replaces the layout set above, so client keeps only numColumns 1 and
		// marginTop 1, plus GridLayout's default width and height margins.
		layoutClient1 = new GridLayout();
		layoutClient1.numColumns = 1;
		layoutClient1.marginTop = 1;
		// The hints size the dialog area at 600 by 550 pixels when the shell is first packed;
		// grabbing in both directions lets it grow with the resized shell.
		cgd = new GridData(SWT.FILL, SWT.FILL, true, true);
		cgd.minimumWidth = 600;
		cgd.minimumHeight = 550;
		cgd.heightHint = 550;
		cgd.widthHint = 600;
		client.setLayout(layoutClient1);
		client.setLayoutData(cgd);

		// The list background is copied from parent to client here and on to the button bar and
		// its buttons in createButtonBar, so the whole dialog shares one color.
		parent.setBackground(getShell().getDisplay().getSystemColor(
				SWT.COLOR_LIST_BACKGROUND));
		client.setBackground(parent.getBackground());
		// In the one-column grid, rows appear in creation order, so the navigation bar comes
		// first; fillDetails needs the widgets from both builders.
		createNavigationBar(client);
		createContent();
		fillDetails();
		return client;
	}
	@Override
	protected Control createButtonBar(Composite parent) {
		// JFace Dialog builds the button bar after the dialog area, so client is already set when
		// its background is read here.
		Control control = super.createButtonBar(parent);
		if (control != null) {
			control.setBackground(client.getBackground());
			getButton(OK).setBackground(client.getBackground());
			getButton(CANCEL).setBackground(client.getBackground());
		}
		return control;
	}

	/**
	 * Adds four stacked composites to client, one grid row each, for date, severity, source and
	 * detail, followed by an empty spacer row. The widgets start empty and fillDetails fills them.
	 */
	public void createContent() {
		GridData gd;

		//DATA AND TIME///////////////////////////////////////////////////////////////

		dateComposite = new Composite(client, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		gd.minimumWidth = 300;
		gd.grabExcessHorizontalSpace = true;
		dateComposite.setLayoutData(gd);

		GridLayout layoutComposite = new GridLayout();
		layoutComposite.numColumns = 1;
		layoutComposite.marginTop = 1;
		dateComposite.setLayout(layoutComposite);

		dateTime = new Text(dateComposite, SWT.NONE);
		dateTime.setText("");

		//ERROR TEXT/////////////////////////////////////////////////////////////////////////

		severityComposite = new Composite(client, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		gd.minimumWidth = 300;
		gd.grabExcessHorizontalSpace = true;
		severityComposite.setLayoutData(gd);

		layoutComposite = new GridLayout();
		// With three columns, each separator spans a whole row, one above and one below the row
		// holding icon, severity word and short text.
		layoutComposite.numColumns = 3;
		layoutComposite.marginTop = 1;
		severityComposite.setLayout(layoutComposite);
		severityComposite.layout();

		// The bold banner font is used for the severity word and short text; the bold dialog font
		// is used for headings.
		errorFont = JFaceResources.getFontRegistry().getBold(
				JFaceResources.BANNER_FONT);

		labelFont = JFaceResources.getFontRegistry().getBold(
				JFaceResources.DIALOG_FONT);

		separator1 = new Label(severityComposite, SWT.SEPARATOR | SWT.HORIZONTAL);

		GridData sepData = new GridData(SWT.FILL, SWT.NONE, true,
				false);
		sepData.horizontalSpan = 3;

		separator1.setLayoutData(sepData);
		// Both separators stay hidden until fillDetails shows them, so a dialog without a message
		// shows no lines.
		separator1.setVisible(false);

		severityIcon = new Label(severityComposite, SWT.NONE);
		severity = new Text(severityComposite, SWT.WRAP);
		shorttext = new Text(severityComposite, SWT.WRAP | SWT.BEGINNING);

		GridData textGridData = new GridData(SWT.NONE, SWT.NONE, false,
				false);
		textGridData.minimumWidth = 200;
		textGridData.horizontalAlignment = SWT.BEGINNING;
		shorttext.setLayoutData(textGridData);

		separator2 = new Label(severityComposite, SWT.SEPARATOR | SWT.HORIZONTAL);

		separator2.setLayoutData(sepData);
		separator2.setVisible(false);

		// A fixed 100-pixel width aligned to the top, applied to the source heading, the source
		// text and the detail heading.
		GridData	labelGridData = new GridData();
		labelGridData.minimumWidth  = 100;
		labelGridData.widthHint = 100;
		labelGridData.verticalAlignment = SWT.BEGINNING;

		//SOURCE///////////////////////////////////////////////////////////
		Composite compComposite = new Composite(client, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		gd.minimumWidth = 300;
		gd.grabExcessHorizontalSpace = true;
		compComposite.setLayoutData(gd);

		layoutComposite = new GridLayout();
		layoutComposite.numColumns = 2;
		layoutComposite.marginTop = 1;
		compComposite.setLayout(layoutComposite);

		sourceHeading = new Label(compComposite, SWT.WRAP);
		sourceHeading.setLayoutData(labelGridData);

		source = new Text(compComposite, SWT.WRAP);
		source.setLayoutData(labelGridData);

		//DETAIL MESSAGE//////////////////////////////////////////////////////////////////////////////////////////////////
		detailMsgComposite = new Composite(client, SWT.NONE);
		// This row grabs vertical space, so extra height from resizing goes to the detail message.
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.minimumWidth = 300;
		gd.minimumHeight = 200;
		gd.heightHint = 1500;
		gd.grabExcessHorizontalSpace = true;
		detailMsgComposite.setLayoutData(gd);

		layoutComposite = new GridLayout();
		layoutComposite.numColumns = 2;
		layoutComposite.marginTop = 1;
		detailMsgComposite.setLayout(layoutComposite);

		detailMessageHeading = new Label(detailMsgComposite, SWT.WRAP);
		detailMessageHeading.setLayoutData(labelGridData);
		detailMessage = new Text(detailMsgComposite, SWT.WRAP);
		gd = new GridData();
		gd.minimumWidth = 300;
		gd.minimumHeight = 200; 
		gd.heightHint = 1500;
		gd.verticalAlignment = SWT.BEGINNING;
		detailMessage.setLayoutData(gd);
		// The long text is made read-only.
		detailMessage.setEditable(false);

		//SPACE/////////////////////////////////////////////////
		Label space = new Label(client, SWT.NONE);
		space.setText("  ");

	}

	/**
	 * Six columns hold first, previous, next, last, a spacer that grabs spare width and the copy
	 * link; the separator spans all six, so it moves to a row of its own underneath.
	 */
	protected void createNavigationBar(Composite parent) {
		GridData gd;

		detailsNavigation = new Composite(parent, SWT.NONE);
		detailsNavigation.setBackground(getShell().getDisplay()
				.getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		gd = new GridData(SWT.FILL, SWT.NONE, true, false);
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
		final Image firstImage = ResourceImages.getImage("obj16/first");
		// Image.setBackground sets the color SWT uses for the image's transparent pixels, so the
		// icon blends with the bar.
		firstImage.setBackground(detailsNavigation.getBackground());
		firstMessage.setImage(firstImage);

		firstMessage.setToolTipText("Show first Message");

		firstMessage.addHyperlinkListener(new IHyperlinkListener() {
			public void linkEntered(HyperlinkEvent e) {
			}
			public void linkExited(HyperlinkEvent e) {
			}
			public void linkActivated(HyperlinkEvent e) {
				// This listener only calls the provider; it neither changes message nor refreshes
				// the widgets.
				logEntrySection.firstMessage();
			}
		});

		prevMessage = new ImageHyperlink(detailsNavigation, SWT.NONE);
		prevMessage.setBackground(detailsNavigation.getBackground());
		final Image prevImage = ResourceImages.getImage("obj16/prev");
		prevImage.setBackground(detailsNavigation.getBackground());
		prevMessage.setImage(prevImage);

		prevMessage.setToolTipText("Show previous Message");

		prevMessage.addHyperlinkListener(new IHyperlinkListener() {
			public void linkEntered(HyperlinkEvent e) {
			}

			public void linkExited(HyperlinkEvent e) {
			}

			public void linkActivated(HyperlinkEvent e) {
				// The current message is passed so the provider can find the entry before it.
				logEntrySection.previousMessage(message);
			}
		});

		nextMessage = new ImageHyperlink(detailsNavigation, SWT.NONE);
		nextMessage.setBackground(detailsNavigation.getBackground());
		final Image nextImage = ResourceImages.getImage("obj16/next");
		nextImage.setBackground(detailsNavigation.getBackground());
		nextMessage.setImage(nextImage);

		nextMessage.setToolTipText("Show next Message");

		nextMessage.addHyperlinkListener(new IHyperlinkListener() {
			public void linkEntered(HyperlinkEvent e) {
			}

			public void linkExited(HyperlinkEvent e) {

			}

			public void linkActivated(HyperlinkEvent e) {
				// As with previous, the current message is the reference point.
				logEntrySection.nextMessage(message);
			}
		});

		lastMessage = new ImageHyperlink(detailsNavigation, SWT.NONE);
		lastMessage.setBackground(detailsNavigation.getBackground());
		final Image lastImage = ResourceImages.getImage("obj16/last");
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

		// The spacer takes all spare width, which pushes the copy link to the right edge.
		Label spacing  = new Label(detailsNavigation,SWT.NONE);
		spacing.setText(" ");
		GridData gd1;
		gd1 = new GridData(SWT.FILL, SWT.NONE, true, false);
		gd1.grabExcessHorizontalSpace = true;
		gd1.minimumWidth = 16;
		spacing.setLayoutData(gd1);

		copyToClipboard = new ImageHyperlink(detailsNavigation, SWT.NONE);
		copyToClipboard.setBackground(detailsNavigation.getBackground());
		final Image copyToClipboardImage = ResourceImages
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

		naviseparator = new Label(detailsNavigation, SWT.SEPARATOR | SWT.HORIZONTAL);

		GridData sepData = new GridData(SWT.FILL, SWT.NONE, true,
				false);
		sepData.horizontalSpan = 6;

		naviseparator.setLayoutData(sepData);

		// All four links are hidden first, then setNavigationBarInactiveButtons shows those the
		// provider's position allows, so the bar matches the provider even before fillDetails
		// runs.
		setNavigationBarVisibility(false);
		setNavigationBarInactiveButtons();

	}

	/**
	 * Maps the severity code to an icon and word, fills the remaining fields, and lays out each
	 * changed composite. A TMInternalException from getText or getLongText is swallowed, leaving
	 * that part as it was before.
	 */
	protected void fillDetails() {
		if (message != null) {

			dateTime.setText(message.getDate() + "  " + message.getTime()); 					// Set the text
			dateComposite.layout(true);

			// severity codes: 1 error, 2 warning, 3 info, 4 trace, 5 debug
			if (message.getSeverity() == 1) {
				severityIcon.setImage(ResourceImages.getImage("obj16/error")); 					// Set the error image
				// errorFont is applied to severity for every code further down, so this bold
				// dialog font does not last.
				severity.setFont(labelFont);

				severity.setText("ERROR"); 					// Set the text
			} else if (message.getSeverity() == 2) {
				severityIcon.setImage(ResourceImages.getImage("obj16/warning"));
				severity.setText("WARNING"); 					// Set the text
			} else if (message.getSeverity() == 3) {
				severityIcon.setImage(ResourceImages.getImage("obj16/info"));
				severity.setText("INFO"); 					// Set the text
			} else if (message.getSeverity() == 4) {
				severityIcon.setImage(ResourceImages.getImage("obj16/debug"));
				severity.setText("TRACE"); 					// Set the text
			} else if (message.getSeverity() == 5) {
				severityIcon.setImage(ResourceImages.getImage("obj16/debug"));
				severity.setText("DEBUG"); 					// Set the text
			} else {
				// Any other code, such as 0 or 6, clears the icon and shows UNKNOWN.
				severityIcon.setImage(null);
				severity.setText("UNKNOWN"); 					// Set the text
			}

			// Fixed widths of 20 for the icon and 75 for the word make the short text start at the
			// same x position for every severity.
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

			severity.setFont(errorFont);

			separator1.setVisible(true);
			separator2.setVisible(true);

			// If getText throws, shorttext keeps its earlier text and font, which is empty at
			// first.
			try {
				shorttext.setText(message.getText());
				shorttext.setFont(errorFont);
			} catch (TMInternalException e) {
			}
			// layout(true) resizes the children to their new text; otherwise they keep their old
			// sizes and longer text may be clipped.
			severityComposite.layout(true);

			sourceHeading.setText("Component"); 					// Set the text
			sourceHeading.setFont(labelFont);
			source.setText(message.getSource()); 					// Set the text

			try {

				// A null or whitespace-only long text, such as "  ", hides the heading and body
				// instead of showing an empty section.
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
			}

			// The links are shown, then the ones at an end of the list are hidden again according
			// to the provider.
			setNavigationBarVisibility(true);
			setNavigationBarInactiveButtons();

			client.layout(true);

		} else {
			detailMessageHeading.setVisible(false);
			detailMessage.setVisible(false);
		}
	}

	/**
	 * Blanks the fields, hides both separators and the detail section, and disables the source
	 * text.
	 */
	protected void clearDetails() {
		if (message != null) {
			dateTime.setText(""); 					// Set the text

			severityIcon.setImage(null);

			severity.setText(""); 					// Set the text

			shorttext.setText("");

			separator1.setVisible(false);
			separator2.setVisible(false);

			sourceHeading.setText(""); 					// Set the text

			source.setText(""); 					// Set the text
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
	 * Only the four navigation links are affected; the copy link and the separator always stay
	 * visible.
	 */
	protected void setNavigationBarVisibility(boolean value) {
		firstMessage.setVisible(value);
		prevMessage.setVisible(value);
		nextMessage.setVisible(value);
		lastMessage.setVisible(value);
	}

	/**
	 * For each end of the list, sets the enabled flag, the image (grey or normal) and the
	 * visibility together. At the first entry, first and previous are disabled, greyed and hidden;
	 * at the last entry, next and last are. A single-entry list hides all four.
	 */
	protected void setNavigationBarInactiveButtons() {
		if (logEntrySection.isFirstEntry()) {
			firstMessage.setEnabled(false);
			final Image firstImage = ResourceImages.getImage("obj16/first_grey");
			firstImage.setBackground(detailsNavigation.getBackground());
			firstMessage.setImage(firstImage);

			firstMessage.setVisible(false);
			prevMessage.setEnabled(false);
			final Image prevImage = ResourceImages.getImage("obj16/prev_grey");
			prevImage.setBackground(detailsNavigation.getBackground());
			prevMessage.setImage(prevImage);

			prevMessage.setVisible(false);
		} else {
			firstMessage.setEnabled(true);
			final Image firstImage = ResourceImages.getImage("obj16/first");
			firstImage.setBackground(detailsNavigation.getBackground());
			firstMessage.setImage(firstImage);
			firstMessage.setVisible(true);
			prevMessage.setEnabled(true);
			final Image prevImage = ResourceImages.getImage("obj16/prev");
			prevImage.setBackground(detailsNavigation.getBackground());
			prevMessage.setImage(prevImage);

			prevMessage.setVisible(true);

		}

		if (logEntrySection.isLastEntry()) {
			lastMessage.setEnabled(false);
			final Image lastImage = ResourceImages.getImage("obj16/last_grey");
			lastImage.setBackground(detailsNavigation.getBackground());
			lastMessage.setImage(lastImage);

			lastMessage.setVisible(false);
			nextMessage.setEnabled(false);
			final Image nextImage = ResourceImages.getImage("obj16/next_grey");
			nextImage.setBackground(detailsNavigation.getBackground());
			nextMessage.setImage(nextImage);

			nextMessage.setVisible(false);

		} else {
			lastMessage.setEnabled(true);
			final Image lastImage = ResourceImages.getImage("obj16/last");
			lastImage.setBackground(detailsNavigation.getBackground());
			lastMessage.setImage(lastImage);

			lastMessage.setVisible(true);
			nextMessage.setEnabled(true);
			final Image nextImage = ResourceImages.getImage("obj16/next");
			nextImage.setBackground(detailsNavigation.getBackground());
			nextMessage.setImage(nextImage);
			nextMessage.setVisible(true);
		}
	}

	/**
	 * replaceAll takes regular expressions; on a platform with "\r\n" as separator, "a\r\n\tb"
	 * becomes "a\n    b", while with "\n" only the tab changes.
	 */
	protected String removeUnprintableChars(String text) {
		String result = text.replaceAll(System.getProperty("line.separator"),
		"\n");
		result = result.replaceAll("\t", "    ");
		return result;
	}

	/**
	 * The clipboard is opened and disposed within this call, and only plain text is offered,
	 * through TextTransfer.
	 */
	protected void copyToClipboard() {
		StringBuffer textData = getMessageForClipboard();
		mClipboard = new Clipboard(getShell().getDisplay());
		TextTransfer textTransfer = TextTransfer.getInstance();
		Transfer[] transfers = new Transfer[]{textTransfer};
		Object[] data = new Object[]{textData.toString()};
		mClipboard.setContents(data, transfers);
		mClipboard.dispose();
	}

	/**
	 * Builds a fixed-width text block: a rule, date and time, a rule, the severity word padded to
	 * 16 characters plus the short text, a rule, then the component and detail lines. Each prefix
	 * is 16 characters wide ("ERROR" plus 11 spaces, "Component     : ", "Detail Message: "), so
	 * every value starts in the same column.
	 */
	protected StringBuffer getMessageForClipboard() {
		StringBuffer messageForClipboard = new StringBuffer();
		if (message != null) {
			messageForClipboard
			.append("------------------------------------------------------------------------------------------------------------------------"
					+ System.getProperty("line.separator"));
			messageForClipboard.append(message.getDate() + "      "
					+ message.getTime());
			messageForClipboard
			.append(System.getProperty("line.separator"));
			messageForClipboard
			.append("------------------------------------------------------------------------------------------------------------------------"
					+ System.getProperty("line.separator"));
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
				messageForClipboard.append(message.getText());
				messageForClipboard
				.append(System.getProperty("line.separator"));
			} catch (Exception e) {
				messageForClipboard
				.append(System.getProperty("line.separator"));

			}
			messageForClipboard
			.append("------------------------------------------------------------------------------------------------------------------------"
					+ System.getProperty("line.separator"));

			messageForClipboard.append("Component     : ");

			messageForClipboard.append(message.getSource());

			messageForClipboard.append(System.getProperty("line.separator"));

			try {
				if (message.getLongText() != null
						&& !message.getLongText().trim().equals("")) {

					messageForClipboard.append("Detail Message: ");
					// Splitting on "\n" only means a long text with "\r\n" endings keeps a
					// trailing "\r" on each line piece.
					String[] lines = message.getLongText().split("\n");
					for (int i = 0; i < lines.length; i++) {
						// Each line after the first starts on a new line indented by 16 spaces,
						// so it lines up under the first one. For example, "a\nb" becomes
						// "Detail Message: a", a line break, then 16 spaces and "b".
						if (i > 0) {
							messageForClipboard
							.append(System.getProperty("line.separator"));
							messageForClipboard.append("                ");
						}
						messageForClipboard.append(lines[i]);
					}
					messageForClipboard
					.append(System.getProperty("line.separator"));

				} else {

					messageForClipboard.append("Detail Message: ");
					messageForClipboard
					.append("no message description available");
					messageForClipboard
					.append(System.getProperty("line.separator"));

				}
			} catch (TMInternalException e1) {

				// A failing getLongText produces the same fallback line as a blank one.
				messageForClipboard.append("Detail Message: ");
				messageForClipboard
				.append("no message description available");
				messageForClipboard
				.append(System.getProperty("line.separator"));

			}
		}
		return messageForClipboard;

	}

}
