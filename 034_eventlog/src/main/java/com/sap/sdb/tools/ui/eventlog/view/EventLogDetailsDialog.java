/*
 * Displays one event log message in a resizable dialog, lets the user step through neighbouring
 * messages, and copies the current message to the clipboard. createDialogArea builds a navigation
 * bar and a stack of areas whose widgets start empty, then fillDetails writes the current message
 * into them. The current message and its tree item live in two fields. changeMessage replaces both
 * whenever a navigation link yields an item that carries a message, then refills the details and
 * shows, greys or hides the links according to the navigation provider. The clipboard link formats
 * the same message as plain text between dashed rules and puts it on the system clipboard.
 */
package com.sap.sdb.tools.ui.eventlog.view;

import com.sap.sdb.tools.analysis.trace.model.api.IStructuredViewListElement;
import com.sap.sdb.tools.analysis.trace.model.api.TMInternalException;
import com.sap.sdb.tools.core.ui.logging.base.IExtendedNavigationProvider2;
import com.sap.sdb.tools.resources.ResourceImages;
import com.sap.sdb.tools.ui.eventlog.EventlogPlugin;

import java.util.Properties;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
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
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.ImageHyperlink;

/**
 * Shows details about a logged message
 * 
 */
public class EventLogDetailsDialog extends Dialog {

	protected String mEventlogMsgId;
	protected Composite client;
	protected Composite severityComposite;
	protected Composite dateComposite;
	protected Composite detailMsgComposite;

	/**
	 * Bold fonts taken from the JFace font registry in createContent. The registry manages them,
	 * so the dialog never disposes them.
	 */
	protected Font labelFont;
	protected Font errorFont;

	protected Composite detailsNavigation;
	protected ImageHyperlink firstMessage;
	protected ImageHyperlink nextMessage;
	protected ImageHyperlink prevMessage;
	protected ImageHyperlink lastMessage;

	protected Label severityIcon;
	protected Text severity;
	protected Text shorttext;
	protected Label sourceHeading;
	protected Text source;
	protected Text dateTime;
	protected Label detailMessageHeading;
	protected Text detailMessage;
	protected Text plugin;
	protected Label pluginHeading;
	protected Text thread;
	protected Label threadHeading;
	protected Text location;
	protected Label locationHeading;
	protected ImageHyperlink copyToClipboard;
	protected Clipboard mClipboard;

	protected Label naviseparator;
	protected Label separator1;
	protected Label separator2;
	protected IHyperlinkListener hyperlinkListener;
	/**
	 * Navigation provider that supplies the first, previous, next and last items. It also reports
	 * whether the current entry is at either end, which decides which links are shown.
	 */
	protected IExtendedNavigationProvider2 logEntrySection;
	/**
	 * Message whose details are shown. It is null only if the caller passed null, and in that case
	 * fillDetails hides the detail area and fills nothing else.
	 */
	protected IStructuredViewListElement message;
	/**
	 * Tree item of the current message. It is passed to the provider as the anchor for previous
	 * and next, so it must stay in step with message.
	 */
	protected TreeItem messageTreeItem;

	protected EventLogDetailsDialog(Shell parentShell, IStructuredViewListElement message, TreeItem item,
			IExtendedNavigationProvider2 naviProv) {
		super(parentShell);
		this.message = message;
		this.messageTreeItem = item;
		this.logEntrySection = naviProv;
		// SHELL_TRIM gives the shell a title bar with close, minimise and maximise buttons and a
		// resizable border, which lets the user enlarge long detail messages.
		this.setShellStyle(SWT.SHELL_TRIM);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		getShell().setText("Event Log Details");
		// The client is a single-column grid, so the navigation bar and each area created below
		// stack top to bottom in creation order.
		client = new Composite(parent, SWT.NONE);

		GridLayout layout = new GridLayout();
		layout.marginTop = 1;
		layout.numColumns = 1;
		layout.marginHeight = 1;
		layout.marginWidth = 1;
		client.setLayout(layout);

		// The area both grabs space and has a 600 by 450 hint and minimum, so the dialog opens at
		// that size and cannot be squeezed below it.
		GridData cgd = new GridData(SWT.FILL, SWT.FILL, true, true);
		cgd.minimumWidth = 600;
		cgd.minimumHeight = 450;
		cgd.heightHint = 450;
		cgd.widthHint = 600;

		client.setLayoutData(cgd);

		// The parent is painted with the list background and every widget below copies it, so the
		// dialog reads as one white sheet rather than grey panels.
		parent.setBackground(getShell().getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));

		client.setBackground(parent.getBackground());

		// The navigation bar must be created before createContent so that it is the top row.
		// fillDetails needs the widgets from createContent, so it must run after it.
		createNavigationBar(client);

		createContent();
		fillDetails();
		// Relayout after filling, because text set in fillDetails changes the preferred sizes that
		// the first layout pass would otherwise use.
		client.layout(true);
		parent.layout(true);

		return client;
	}

	/**
	 * Gives the button bar and its OK and Cancel buttons the background of the dialog area
	 */
	@Override
	protected Control createButtonBar(Composite parent) {
		Control control = super.createButtonBar(parent);

		// Dialog creates the dialog area before the button bar, so client is already set here. The
		// buttons fetched are the OK and Cancel buttons that the superclass adds.
		if (control != null) {
			control.setBackground(client.getBackground());
			getButton(IDialogConstants.OK_ID).setBackground(client.getBackground());
			getButton(IDialogConstants.CANCEL_ID).setBackground(client.getBackground());
		}

		return control;
	}

	/**
	 * Creates the links to navigate to the first, previous, next and last message
	 * and, on the right, a link to copy the current message to the clipboard
	 */
	protected void createNavigationBar(Composite parent) {
		detailsNavigation = new Composite(parent, SWT.NONE);
		detailsNavigation.setBackground(getShell().getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));

		GridData gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		gd.minimumWidth = 300;
		gd.grabExcessHorizontalSpace = true;
		detailsNavigation.setLayoutData(gd);

		GridLayout layoutComposite = new GridLayout();
		// Six columns hold first, previous, next, last, a stretching spacer and the copy link. The
		// separator created last spans all six on a second row.
		layoutComposite.numColumns = 6;
		layoutComposite.marginTop = 1;
		layoutComposite.marginHeight = 0;
		detailsNavigation.setLayout(layoutComposite);

		firstMessage = new ImageHyperlink(detailsNavigation, SWT.NONE);
		firstMessage.setBackground(detailsNavigation.getBackground());
		Image firstImage = ResourceImages.getImage("obj16/first");
		firstImage.setBackground(detailsNavigation.getBackground());
		firstMessage.setImage(firstImage);
		firstMessage.setToolTipText("Show first Message");
		firstMessage.addHyperlinkListener(new IHyperlinkListener() {
			@Override
			public void linkEntered(HyperlinkEvent e) {
			}

			@Override
			public void linkExited(HyperlinkEvent e) {
			}

			@Override
			public void linkActivated(HyperlinkEvent e) {
				// First and last need no anchor, while previous and next pass the current tree
				// item. changeMessage ignores a null result, so nothing changes when there is no
				// such message.
				changeMessage(logEntrySection.firstMessage());
			}
		});

		prevMessage = new ImageHyperlink(detailsNavigation, SWT.NONE);
		prevMessage.setBackground(detailsNavigation.getBackground());
		Image prevImage = ResourceImages.getImage("obj16/prev");
		prevImage.setBackground(detailsNavigation.getBackground());
		prevMessage.setImage(prevImage);
		prevMessage.setToolTipText("Show previous Message");
		prevMessage.addHyperlinkListener(new IHyperlinkListener() {
			@Override
			public void linkEntered(HyperlinkEvent e) {
			}

			@Override
			public void linkExited(HyperlinkEvent e) {
			}

			@Override
			public void linkActivated(HyperlinkEvent e) {
				changeMessage(logEntrySection.previousMessage(messageTreeItem));
			}
		});

		nextMessage = new ImageHyperlink(detailsNavigation, SWT.NONE);
		nextMessage.setBackground(detailsNavigation.getBackground());
		Image nextImage = ResourceImages.getImage("obj16/next");
		nextImage.setBackground(detailsNavigation.getBackground());
		nextMessage.setImage(nextImage);
		nextMessage.setToolTipText("Show next Message");
		nextMessage.addHyperlinkListener(new IHyperlinkListener() {
			@Override
			public void linkEntered(HyperlinkEvent e) {
			}

			@Override
			public void linkExited(HyperlinkEvent e) {
			}

			@Override
			public void linkActivated(HyperlinkEvent e) {
				changeMessage(logEntrySection.nextMessage(messageTreeItem));
			}
		});

		lastMessage = new ImageHyperlink(detailsNavigation, SWT.NONE);
		lastMessage.setBackground(detailsNavigation.getBackground());
		Image lastImage = ResourceImages.getImage("obj16/last");
		lastImage.setBackground(detailsNavigation.getBackground());
		lastMessage.setImage(lastImage);
		lastMessage.setToolTipText("Show last Message");
		lastMessage.addHyperlinkListener(new IHyperlinkListener() {
			@Override
			public void linkEntered(HyperlinkEvent e) {
			}

			@Override
			public void linkExited(HyperlinkEvent e) {
			}

			@Override
			public void linkActivated(HyperlinkEvent e) {
				changeMessage(logEntrySection.lastMessage());
			}
		});

		// This spacer grabs all spare width, which pushes the copy link to the right edge of the
		// bar.
		Label spacing = new Label(detailsNavigation, SWT.NONE);
		spacing.setBackground(getShell().getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		spacing.setText(" ");

		GridData gd1 = new GridData(SWT.FILL, SWT.NONE, true, false);
		gd1.grabExcessHorizontalSpace = true;
		gd1.minimumWidth = 16;
		spacing.setLayoutData(gd1);

		copyToClipboard = new ImageHyperlink(detailsNavigation, SWT.NONE);
		copyToClipboard.setBackground(detailsNavigation.getBackground());
		Image copyToClipboardImage = ResourceImages.getImage("obj16/copy_edit");
		copyToClipboardImage.setBackground(detailsNavigation.getBackground());
		copyToClipboard.setImage(copyToClipboardImage);
		copyToClipboard.setToolTipText("Copy Message to Clipboard");
		copyToClipboard.addHyperlinkListener(new IHyperlinkListener() {
			@Override
			public void linkEntered(HyperlinkEvent e) {
			}

			@Override
			public void linkExited(HyperlinkEvent e) {
			}

			@Override
			public void linkActivated(HyperlinkEvent e) {
				copyToClipboard();
			}
		});

		naviseparator = new Label(detailsNavigation, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridData sepData = new GridData(SWT.FILL, SWT.NONE, true, false);
		sepData.horizontalSpan = 6;
		naviseparator.setLayoutData(sepData);

		// Showing all four links must come before greying and hiding the ones at the ends. If the
		// order were reversed, the edge links would be made visible again.
		setNavigationBarVisibility(true);
		setNavigationBarInactiveButtons();

		detailsNavigation.layout(true);
	}

	/**
	 * Creates the widgets showing date, severity, component, plug-in, location,
	 * thread and detail message of the log message.
	 */
	public void createContent() {
		// Date area
		dateComposite = new Composite(client, SWT.NONE);
		// Date row, one column wide. The text is filled later as date and time.
		dateComposite.setBackground(client.getBackground());

		GridData gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		gd.minimumWidth = 300;
		gd.grabExcessHorizontalSpace = true;
		dateComposite.setLayoutData(gd);

		GridLayout layoutComposite = new GridLayout();
		layoutComposite.marginHeight = 0;
		layoutComposite.numColumns = 1;
		layoutComposite.marginTop = 1;
		dateComposite.setLayout(layoutComposite);

		dateTime = new Text(dateComposite, SWT.NONE);
		dateTime.setBackground(client.getBackground());
		dateTime.setText("");

		// Severity and short text area
		severityComposite = new Composite(client, SWT.NONE);
		severityComposite.setBackground(client.getBackground());

		gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		gd.minimumWidth = 300;
		gd.grabExcessHorizontalSpace = true;
		severityComposite.setLayoutData(gd);

		// Three columns: a hidden separator row spanning all three, then icon, severity word and
		// short text, then a second hidden separator row.
		layoutComposite = new GridLayout();
		layoutComposite.numColumns = 3;
		layoutComposite.marginTop = 1;
		severityComposite.setLayout(layoutComposite);

		severityComposite.layout();

		errorFont = JFaceResources.getFontRegistry().getBold(JFaceResources.BANNER_FONT);
		labelFont = JFaceResources.getFontRegistry().getBold(JFaceResources.DIALOG_FONT);

		separator1 = new Label(severityComposite, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator1.setBackground(client.getBackground());
		GridData sepData = new GridData(SWT.FILL, SWT.NONE, true, false);
		sepData.horizontalSpan = 3;
		separator1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1));
		// Both separators stay hidden until fillDetails has a message to show, and clearDetails
		// hides them again.
		separator1.setVisible(false);

		severityIcon = new Label(severityComposite, SWT.NONE);
		severityIcon.setText("");
		severityIcon.setBackground(client.getBackground());

		severity = new Text(severityComposite, SWT.WRAP);
		severity.setText("");
		severity.setBackground(client.getBackground());
		shorttext = new Text(severityComposite, SWT.WRAP | SWT.BEGINNING);
		shorttext.setText("");
		shorttext.setBackground(client.getBackground());
		GridData textGridData = new GridData(SWT.FILL, SWT.NONE, true, false);
		textGridData.horizontalAlignment = GridData.BEGINNING;
		shorttext.setLayoutData(textGridData);

		separator2 = new Label(severityComposite, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator2.setLayoutData(sepData);
		separator2.setVisible(false);
		separator2.setBackground(client.getBackground());

		// Component, plug-in and location area
		GridData labelGridData = new GridData(SWT.LEFT, SWT.TOP, false, false);
		labelGridData.minimumWidth = 100;
		labelGridData.widthHint = 100;

		Composite compComposite = new Composite(client, SWT.NONE);
		compComposite.setBackground(client.getBackground());

		gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		gd.minimumWidth = 300;
		gd.grabExcessHorizontalSpace = true;
		compComposite.setLayoutData(gd);

		layoutComposite = new GridLayout();
		layoutComposite.numColumns = 2;
		layoutComposite.marginTop = 1;
		compComposite.setLayout(layoutComposite);

		// Each heading starts empty and gets its text and bold font in fillDetails only when the
		// matching value exists, so absent fields leave a blank row.
		sourceHeading = new Label(compComposite, SWT.WRAP);
		sourceHeading.setText("");
		sourceHeading.setLayoutData(labelGridData);
		sourceHeading.setBackground(client.getBackground());

		source = new Text(compComposite, SWT.BEGINNING);
		source.setText("");
		GridData sourceGridData = new GridData(SWT.FILL, SWT.NONE, true, false);
		sourceGridData.minimumWidth = 300;
		source.setLayoutData(sourceGridData);
		source.setBackground(client.getBackground());

		pluginHeading = new Label(compComposite, SWT.WRAP);
		pluginHeading.setText("");
		pluginHeading.setLayoutData(labelGridData);
		pluginHeading.setBackground(client.getBackground());

		plugin = new Text(compComposite, SWT.BEGINNING);
		plugin.setText("");
		GridData pluginGridData = new GridData(SWT.FILL, SWT.NONE, true, false);
		pluginGridData.minimumWidth = 300;
		plugin.setLayoutData(pluginGridData);
		plugin.setBackground(client.getBackground());

		locationHeading = new Label(compComposite, SWT.WRAP);
		locationHeading.setText("");
		locationHeading.setLayoutData(labelGridData);
		locationHeading.setBackground(client.getBackground());

		location = new Text(compComposite, SWT.WRAP);
		location.setText("");
		textGridData = new GridData(SWT.FILL, SWT.NONE, true, false);
		// The 450-pixel width hint bounds the wrapping location text. fillDetails replaces this
		// layout data, without a hint, when a location is present.
		textGridData.widthHint = 450;
		textGridData.horizontalAlignment = GridData.BEGINNING;
		location.setLayoutData(textGridData);
		location.setBackground(client.getBackground());

		// Thread area
		Composite threadComposite = new Composite(client, SWT.NONE);
		threadComposite.setBackground(client.getBackground());

		gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		gd.minimumWidth = 300;
		gd.grabExcessHorizontalSpace = true;
		threadComposite.setLayoutData(gd);

		layoutComposite = new GridLayout();
		layoutComposite.numColumns = 2;
		layoutComposite.marginTop = 1;
		threadComposite.setLayout(layoutComposite);

		threadHeading = new Label(threadComposite, SWT.WRAP);
		threadHeading.setText("");
		threadHeading.setBackground(client.getBackground());
		threadHeading.setLayoutData(labelGridData);

		thread = new Text(threadComposite, SWT.BEGINNING);
		thread.setText("");
		thread.setBackground(client.getBackground());
		GridData threadGridData = new GridData(SWT.FILL, SWT.NONE, true, false);
		threadGridData.minimumWidth = 300;
		thread.setLayoutData(threadGridData);

		// Detail message area
		detailMsgComposite = new Composite(client, SWT.NONE);
		detailMsgComposite.setBackground(client.getBackground());

		// This is the only area that grabs vertical space, so the detail message absorbs any
		// height the user adds by resizing.
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.grabExcessHorizontalSpace = true;
		detailMsgComposite.setLayoutData(gd);

		layoutComposite = new GridLayout();
		layoutComposite.marginTop = 1;
		detailMsgComposite.setLayout(layoutComposite);

		detailMessageHeading = new Label(detailMsgComposite, SWT.WRAP);
		detailMessageHeading.setText("");
		detailMessageHeading.setLayoutData(labelGridData);
		detailMessageHeading.setBackground(client.getBackground());

		// Read-only text with both scrollbars and no wrap, so long stack-like texts keep their
		// lines and scroll instead.
		detailMessage = new Text(detailMsgComposite, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		detailMessage.setText("");
		detailMessage.setBackground(client.getBackground());
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.minimumWidth = 100;
		gd.minimumHeight = 100;

		detailMessage.setEditable(false);
		detailMessage.setLayoutData(gd);
		detailMessage.setFocus();

		// A blank spacer row below the detail area, separating it from the button bar.
		Label label = new Label(client, SWT.NONE);
		label.setText("  ");
		label.setBackground(client.getBackground());

	}

	/**
	 * fills all areas of the dialog and display the message details to the user
	 */
	protected void fillDetails() {
		// The whole fill runs only with a message. Every field is overwritten, cleared or hidden
		// here, so navigating to another message leaves nothing from the previous one.
		if (message != null) {
			dateTime.setText(message.getDate() + "  " + message.getTime());
			dateComposite.layout(true);

			// Severity codes map as 1 ERROR, 2 WARNING, 3 INFO, 4 TRACE and 5 DEBUG, with 4 and 5
			// sharing the debug icon. Any other value shows UNKNOWN and no icon.
			if (message.getSeverity() == 1) {
				severityIcon.setImage(EventlogPlugin.getImage("obj16/error"));
				severity.setFont(labelFont);
				severity.setText("ERROR");
			} else if (message.getSeverity() == 2) {
				severityIcon.setImage(EventlogPlugin.getImage("obj16/warning"));
				severity.setText("WARNING");
			} else if (message.getSeverity() == 3) {
				severityIcon.setImage(EventlogPlugin.getImage("obj16/info"));
				severity.setText("INFO");
			} else if (message.getSeverity() == 4) {
				severityIcon.setImage(EventlogPlugin.getImage("obj16/debug"));
				severity.setText("TRACE");
			} else if (message.getSeverity() == 5) {
				severityIcon.setImage(EventlogPlugin.getImage("obj16/debug"));
				severity.setText("DEBUG");
			} else {
				severityIcon.setImage(null);
				severity.setText("UNKNOWN");
			}

			// Fixed widths of 20 for the icon and 75 for the severity word keep the short text
			// starting at the same x position whatever the severity.
			GridData iconGridData = new GridData(SWT.NONE, SWT.NONE, false, false);
			iconGridData.minimumWidth = 20;
			iconGridData.widthHint = 20;
			iconGridData.horizontalAlignment = GridData.BEGINNING;
			iconGridData.verticalAlignment = SWT.CENTER;
			severityIcon.setLayoutData(iconGridData);

			GridData sevGridData = new GridData(SWT.NONE, SWT.NONE, false, false);
			sevGridData.minimumWidth = 75;
			sevGridData.widthHint = 75;
			sevGridData.horizontalAlignment = GridData.BEGINNING;
			severity.setLayoutData(sevGridData);
			severity.setFont(errorFont);

			// The rules above and below the severity row appear only once a message is shown.
			separator1.setVisible(true);
			separator2.setVisible(true);

			// A TMInternalException from getText empties the short text and leaves its font as it was.
			try {
				shorttext.setText(message.getText());
				shorttext.setFont(errorFont);
			} catch (TMInternalException te) {
				shorttext.setText("");
			}

			severityComposite.layout(true);

			sourceHeading.setText("Component");
			sourceHeading.setFont(labelFont);

			source.setText(message.getSource());
			// The component name is also stored on the widget under FilterName and FilterValue,
			// and the tooltip names the filter value. For a source of Kernel, the tooltip reads
			// Filter events by component 'Kernel'.
			source.setData("FilterName", "Component");
			source.setData("FilterValue", message.getSource());
			source.setToolTipText("Filter events by component '" + message.getSource() + "'");
			source.setEnabled(true);

			try {
				// Plug-in, thread and location are cleared before the extended data is read. If
				// getExtendedData throws, all three stay empty and the exception is swallowed, so
				// the rest of the dialog still fills.
				pluginHeading.setText("");
				plugin.setText("");
				threadHeading.setText("");
				thread.setText("");
				thread.setToolTipText("");
				locationHeading.setText("");
				location.setText("");
				Properties props = message.getExtendedData();
				// Each key is shown only when present and non-null, and its value is cast to
				// String. Keys other than Plugin, Thread and Location are not shown.
				if (props != null) {
					if (props.get("Plugin") != null) {
						pluginHeading.setText("Plug-in");
						pluginHeading.setFont(labelFont);
						plugin.setText((String) props.get("Plugin"));
					}

					if (props.get("Thread") != null) {
						threadHeading.setText("Thread");
						threadHeading.setFont(labelFont);
						thread.setText((String) props.get("Thread"));
						// Thread gets the same FilterName and FilterValue widget data and filter
						// tooltip as the component field.
						thread.setData("FilterName", "Thread");
						thread.setData("FilterValue", (String) props.get("Thread"));
						thread.setToolTipText("Filter events by thread with ID '" + ((String) props.get("Thread")) + "'");
						thread.setEnabled(true);
					}

					if (props.get("Location") != null) {
						locationHeading.setText("Location");
						locationHeading.setFont(labelFont);

						location.setText((String) props.get("Location"));

						GridData textGridData = new GridData(SWT.FILL, SWT.NONE, true, false);
						textGridData.horizontalAlignment = GridData.BEGINNING;
						location.setLayoutData(textGridData);
					}
				}
			} catch (TMInternalException e) {
			}

			try {
				// Long text that is empty or only whitespace hides the heading and the text area,
				// so the remaining rows take the space. A TMInternalException hides both as well.
				if (!message.getLongText().trim().equals("")) {
					detailMessageHeading.setText("Detail Message");
					detailMessageHeading.setFont(labelFont);
					// The long text is passed through removeUnprintableChars only for display. The
					// clipboard copy uses it unchanged.
					detailMessage.setText(removeUnprintableChars(message.getLongText()));
					detailMessageHeading.setVisible(true);
					detailMessage.setVisible(true);
				} else {
					detailMessageHeading.setVisible(false);
					detailMessage.setVisible(false);
				}
			} catch (TMInternalException te) {
				detailMessageHeading.setVisible(false);
				detailMessage.setVisible(false);
			}
			client.layout(true);

		} else { //end if
			// Without a message, only the detail area is hidden. The other widgets keep the empty
			// text that createContent gave them.
			detailMessageHeading.setVisible(false);
			detailMessage.setVisible(false);
		}
	}

	/**
	 * reset / clear all areas and labels of the dialog 
	 */
	protected void clearDetails() {
		// Clears date, severity, short text, component and the detail area. Plug-in, thread and
		// location keep their current text.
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
			// Disabling the component field here is undone by fillDetails, which enables it again.
			source.setEnabled(false);

			detailMessageHeading.setVisible(false);
			detailMessage.setVisible(false);
			client.layout(true);
		} else { //end if
			detailMessageHeading.setVisible(false);
			detailMessage.setVisible(false);
		}
	}

	/**
	 * This method is called on switching to another message. It refills
	 * the details and updates the navigation buttons
	 */
	public void changeMessage(Item msg) {
		// Items that are null, carry no data or carry something other than a message are ignored,
		// and the dialog keeps showing the current message. An accepted item is treated as a tree
		// item.
		if ((msg != null) && (msg.getData() != null) && (msg.getData() instanceof IStructuredViewListElement)) {
			messageTreeItem = (TreeItem) msg;
			message = (IStructuredViewListElement) msg.getData();
			fillDetails();
			// Same order as in createNavigationBar: show all links first, then let the end checks
			// grey and hide the edge ones.
			setNavigationBarVisibility(true);
			setNavigationBarInactiveButtons();
		}
	}

	/**
	 * Sets the same visibility on the four navigation links. The copy link is never hidden.
	 */
	protected void setNavigationBarVisibility(boolean value) {
		firstMessage.setVisible(value);
		prevMessage.setVisible(value);
		nextMessage.setVisible(value);
		lastMessage.setVisible(value);
	}

	/**
	 * Asks the provider directly whether the current entry is first or last, since no item is
	 * passed. At the first entry, first and previous are greyed, disabled and hidden. At the last
	 * entry, last and next are treated the same way, and otherwise they are restored.
	 */
	protected void setNavigationBarInactiveButtons() {
		if (logEntrySection.isFirstEntry()) {
			firstMessage.setEnabled(false);

			Image firstImage = ResourceImages.getImage("obj16/first_grey");
			firstImage.setBackground(detailsNavigation.getBackground());
			firstMessage.setImage(firstImage);
			firstMessage.setVisible(false);

			prevMessage.setEnabled(false);
			Image prevImage = ResourceImages.getImage("obj16/prev_grey");
			prevImage.setBackground(detailsNavigation.getBackground());
			prevMessage.setImage(prevImage);
			prevMessage.setVisible(false);
		} else {
			firstMessage.setEnabled(true);
			Image firstImage = ResourceImages.getImage("obj16/first");
			firstImage.setBackground(detailsNavigation.getBackground());
			firstMessage.setImage(firstImage);
			firstMessage.setVisible(true);

			prevMessage.setEnabled(true);
			Image prevImage = ResourceImages.getImage("obj16/prev");
			prevImage.setBackground(detailsNavigation.getBackground());
			prevMessage.setImage(prevImage);
			prevMessage.setVisible(true);
		}

		if (logEntrySection.isLastEntry()) {
			lastMessage.setEnabled(false);
			Image lastImage = ResourceImages.getImage("obj16/last_grey");
			lastImage.setBackground(detailsNavigation.getBackground());
			lastMessage.setImage(lastImage);
			lastMessage.setVisible(false);

			nextMessage.setEnabled(false);
			Image nextImage = ResourceImages.getImage("obj16/next_grey");
			nextImage.setBackground(detailsNavigation.getBackground());
			nextMessage.setImage(nextImage);
			nextMessage.setVisible(false);
		} else {
			lastMessage.setEnabled(true);
			Image lastImage = ResourceImages.getImage("obj16/last");
			lastImage.setBackground(detailsNavigation.getBackground());
			lastMessage.setImage(lastImage);
			lastMessage.setVisible(true);

			nextMessage.setEnabled(true);
			Image nextImage = ResourceImages.getImage("obj16/next");
			nextImage.setBackground(detailsNavigation.getBackground());
			nextMessage.setImage(nextImage);
			nextMessage.setVisible(true);
		}
	}

	/**
	 * Converts platform line separators to plain newlines and each tab to four spaces. With a CRLF
	 * separator, the text a CRLF b TAB c becomes a newline b followed by four spaces and c. The
	 * separator is used as a regular expression.
	 */
	protected String removeUnprintableChars(String text) {
		String result = text.replaceAll(System.getProperty("line.separator"), "\n");
		result = result.replaceAll("\t", "    ");
		return result;
	}

	/**
	 * After pushing the copyToClipboard() button, this method 
	 * will copy a defined content of the current selected message to
	 * the clipboards buffer
	 */
	protected void copyToClipboard() {
		// The text is built before the clipboard exists, so a failure while formatting never
		// leaves a clipboard open.
		StringBuffer textData = getMessageForClipboard();
		// create a Clipboard
		mClipboard = new Clipboard(getDialogArea().getDisplay());

		// set the contents of the clipboard to the data in the text area
		TextTransfer textTransfer = TextTransfer.getInstance();
		// Only plain text is offered, so a paste target that accepts text receives exactly the
		// formatted message.
		Transfer[] transfers = new Transfer[] { textTransfer };
		Object[] data = new Object[] { textData.toString() };
		try {
			mClipboard.setContents(data, transfers);
		} finally {
			// now dispose the clipboard (make sure this is done before the
			// operating system signals that data is ready to be pasted)
			mClipboard.dispose();
		}
	}

	/**
	 * Returns an empty buffer when there is no message. Otherwise it builds a rule, date and time,
	 * a rule, severity and short text, a rule, then Component and Detail Message lines. Plug-in,
	 * thread and location are not included.
	 */
	protected StringBuffer getMessageForClipboard() {
		StringBuffer messageForClipboard = new StringBuffer();

		if (message != null) {
			messageForClipboard
					.append((("------------------------------------------------------------------------------------------------------------------------") + System
							.getProperty("line.separator")));
			messageForClipboard.append(message.getDate() + "      " + message.getTime());
			messageForClipboard.append(System.getProperty("line.separator"));
			messageForClipboard
					.append((("------------------------------------------------------------------------------------------------------------------------") + System
							.getProperty("line.separator")));

			// Each severity word is padded with spaces to the same width, so the short text that
			// follows starts in the same column for every severity.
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
				messageForClipboard.append(System.getProperty("line.separator"));
			} catch (Exception e) {
				messageForClipboard.append(System.getProperty("line.separator"));
			}

			messageForClipboard
					.append((("------------------------------------------------------------------------------------------------------------------------") + System
							.getProperty("line.separator")));

			messageForClipboard.append("Component     : ");
			messageForClipboard.append(message.getSource());
			messageForClipboard.append(System.getProperty("line.separator"));

			try {
				// An empty or whitespace-only long text, or a TMInternalException, writes no
				// message available, so the Detail Message line is always present.
				if (!message.getLongText().trim().equals("")) {
					messageForClipboard.append("Detail Message: ");
					messageForClipboard.append(message.getLongText());
					messageForClipboard.append(System.getProperty("line.separator"));
				} else {
					messageForClipboard.append("Detail Message: ");
					messageForClipboard.append("no message available");
					messageForClipboard.append(System.getProperty("line.separator"));
				}
			} catch (TMInternalException te) {
				messageForClipboard.append("Detail Message: ");
				messageForClipboard.append("no message available");
				messageForClipboard.append(System.getProperty("line.separator"));
			}
		} // end if
		return messageForClipboard;
	}
}
