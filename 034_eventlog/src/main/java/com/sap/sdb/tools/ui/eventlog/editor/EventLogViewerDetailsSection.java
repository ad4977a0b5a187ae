/*
 * Builds and fills the details pane of an event log viewer. createContent stacks five composites
 * inside the inherited client: date, severity and short text, component, plug-in and location,
 * thread, session and message list, and detail message. It creates every widget with empty text.
 * fillDetails reads the message held by the base class, clears the previous values and writes the
 * new ones. Component and thread become hyperlinks that carry FilterName and FilterValue data for
 * the shared hyperlink listener. getMessageForClipboard renders the same fields as aligned plain
 * text. createContent must run before fillDetails or clearDetails, because both dereference the
 * widgets it creates.
 */
package com.sap.sdb.tools.ui.eventlog.editor;

import com.sap.sdb.tools.analysis.trace.model.api.TMInternalException;
import com.sap.sdb.tools.core.ui.logging.base.BaseLogViewerDetailsSection;
import com.sap.sdb.tools.core.ui.logging.base.IBaseNavigationProvider;
import com.sap.sdb.tools.ui.eventlog.EventlogPlugin;

import java.util.Properties;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;

public class EventLogViewerDetailsSection  extends BaseLogViewerDetailsSection {
	
	protected Composite severityComposite, dateComposite, detailMsgComposite;
	protected FormText detailMessage;
	protected Text plugin;
	protected Label pluginHeading, separator1, separator2;
	protected Hyperlink thread;
	protected Label threadHeading;
	protected Text sessionID;
	protected Label sessionIDHeading;
	protected Text msgList;
	protected Label msgListHeading;
	protected Text location;
	protected Label locationHeading;
	/**
	 * Both fonts are bold variants from the JFace font registry, fetched in createContent. They
	 * are null until createContent has run.
	 */
	protected Font labelFont, errorFont;
	
	public EventLogViewerDetailsSection(Composite parent, FormToolkit toolkit,  String title, IHyperlinkListener hyperlinkListener, IBaseNavigationProvider naviProv) {
		super(parent, toolkit, title, hyperlinkListener, naviProv);
	}
	
	/**
	 * Headings are created with empty text and get their text only in fillDetails, so rows without
	 * data show as blank lines. The date text, severity icon, severity, short text, source and
	 * headings assigned here are fields of the base class.
	 */
	@Override
	public void createContent(Composite parent) {
		dateComposite = toolkit.createComposite(client, SWT.NONE);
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
		
		//top label
		severityComposite = toolkit.createComposite(client, SWT.NONE); 
		gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		gd.minimumWidth = 300;
		gd.grabExcessHorizontalSpace = true;
		severityComposite.setLayoutData(gd); 

		layoutComposite = new GridLayout();
		// Three columns hold the severity icon, the severity word and the short text. The
		// separators span all three columns, so each takes a full row.
		layoutComposite.numColumns = 3;
		layoutComposite.marginTop = 1;
		severityComposite.setLayout(layoutComposite);
		severityComposite.layout();
		errorFont = JFaceResources.getFontRegistry().getBold(JFaceResources.BANNER_FONT);
		labelFont = JFaceResources.getFontRegistry().getBold(JFaceResources.DIALOG_FONT);		
		separator1 = toolkit.createSeparator(severityComposite, SWT.HORIZONTAL);
		GridData sepData = new GridData(SWT.FILL, SWT.NONE, true, false); 
		sepData.horizontalSpan = 3;
		separator1.setLayoutData(sepData);
		// Both separators stay hidden until a message is shown and are hidden again by
		// clearDetails.
		separator1.setVisible(false);
		severityIcon = toolkit.createLabel(severityComposite, "");

		severity = new Text(severityComposite, SWT.WRAP);
		severity.setText("");

		shorttext = new Text(severityComposite, SWT.WRAP | SWT.BEGINNING);
		shorttext.setText("");
		GridData textGridData = new GridData(SWT.NONE, SWT.NONE, false, false);
		textGridData.minimumWidth = 200;
		textGridData.horizontalAlignment = SWT.BEGINNING;
		shorttext.setLayoutData(textGridData);
		//end top label

		//separator
		separator2= toolkit.createSeparator(severityComposite, SWT.HORIZONTAL);
		// This reuses the same sepData instance as separator1, so changing sepData affects both
		// separators.
		separator2.setLayoutData(sepData);			
		separator2.setVisible(false);
		
		// One GridData instance is shared by every heading label in all composites, so changing
		// its width changes all headings together.
		GridData labelGridData = new GridData();
		labelGridData.minimumWidth = 100;
		labelGridData.widthHint = 100;
		labelGridData.verticalAlignment = SWT.BEGINNING;
	
		//source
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
		// The component value is a hyperlink so that clicking it can apply a component filter
		// through hyperlinkListener. It has no text and no listener until fillDetails.
		source = toolkit.createHyperlink(compComposite, "", SWT.BEGINNING);
		source.setLayoutData(createValueGridData());
		
		pluginHeading=toolkit.createLabel(compComposite, "", SWT.WRAP);
		pluginHeading.setLayoutData(labelGridData);
		plugin = new Text(compComposite, SWT.BEGINNING); 
		plugin.setText("");
		plugin.setLayoutData(createValueGridData());
		
		locationHeading=toolkit.createLabel(compComposite, "", SWT.WRAP);
		locationHeading.setLayoutData(labelGridData);
		location = new Text(compComposite, SWT.BEGINNING); 
		location.setText("");
		location.setLayoutData(createValueGridData());

		//thread, session id and message list
		Composite threadComposite = toolkit.createComposite(client, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		gd.minimumWidth = 300;
		gd.grabExcessHorizontalSpace = true;
		threadComposite.setLayoutData(gd);
		layoutComposite = new GridLayout();
		layoutComposite.numColumns = 2;
		layoutComposite.marginTop = 1;
		threadComposite.setLayout(layoutComposite);
		
		threadHeading = toolkit.createLabel(threadComposite, "", SWT.WRAP);
		threadHeading.setLayoutData(labelGridData);
		thread = toolkit.createHyperlink(threadComposite, "", SWT.BEGINNING);
		thread.setLayoutData(createValueGridData());
  
		sessionIDHeading=toolkit.createLabel(threadComposite, "", SWT.WRAP);
		sessionIDHeading.setLayoutData(labelGridData);
		sessionID = new Text(threadComposite, SWT.BEGINNING); 
		sessionID.setText("");
		sessionID.setLayoutData(createValueGridData());
 
		msgListHeading=toolkit.createLabel(threadComposite, "", SWT.WRAP);
		msgListHeading.setLayoutData(labelGridData);
		msgList = new Text(threadComposite, SWT.BEGINNING); 
		msgList.setText("");
		msgList.setLayoutData(createValueGridData());
		//end thread, session id and message list

		//detail text
		detailMsgComposite = toolkit.createComposite(client, SWT.NONE); 
		// Only this composite grabs excess vertical space, so the detail text grows while the rows
		// above keep their height.
		gd = new GridData(SWT.FILL, SWT.FILL, false, true);
		gd.minimumWidth = 300;
		gd.minimumHeight = 20;
		detailMsgComposite.setLayoutData(gd); 
		layoutComposite = new GridLayout();
		layoutComposite.numColumns = 2;
		layoutComposite.marginTop = 1;
		detailMsgComposite.setLayout(layoutComposite);

		detailMessageHeading = toolkit.createLabel(detailMsgComposite, "", SWT.WRAP);
		detailMessageHeading.setLayoutData(labelGridData);

		detailMessage = toolkit.createFormText(detailMsgComposite, true);
		// Whitespace is not normalized, so the line breaks and indentation of the long text are
		// kept as written.
		detailMessage.setWhitespaceNormalized(false);

		toolkit.createLabel(client, "  "); //empty line
		//end detail text  
	}

	/**
	 * Each call returns a new instance, so value controls never share layout data. Each fills its
	 * row horizontally with a minimum width of 300 px.
	 */
	private GridData createValueGridData() {
		GridData data = new GridData(SWT.FILL, SWT.NONE, true, false);
		data.minimumWidth = 300;
		return data;
	}

	/**
	 * Shows the current message. A null message only hides the detail area; all other fields keep
	 * whatever they showed before.
	 */
	protected void fillDetails() {
		if (message != null) {
			// Fields of the message shown before are emptied first.
			clearDetails();
			// The date and time are joined by two spaces.
			dateTime.setText(message.getDate() + "  " + message.getTime());
			dateComposite.layout(true);

			// Severity codes map as follows: 1 ERROR, 2 WARNING, 3 INFO, 4 TRACE, 5 DEBUG. Codes 4
			// and 5 share the debug icon. Any other value, such as 0 or 7, shows UNKNOWN with no
			// icon.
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
			
			// New layout data is built on each fill. It fixes the icon column at 20 px and the
			// severity word at 75 px, so the short text starts at the same x position for every
			// severity.
			GridData iconGridData = new GridData(SWT.NONE, SWT.NONE, false, false);
			iconGridData.minimumWidth = 20;
			iconGridData.widthHint = 20;
			iconGridData.horizontalAlignment = SWT.BEGINNING;
			iconGridData.verticalAlignment = SWT.CENTER;
			severityIcon.setLayoutData(iconGridData); 

			
			GridData sevGridData = new GridData(SWT.NONE, SWT.NONE, false, false);
			sevGridData.minimumWidth = 75;
			sevGridData.widthHint = 75;
			sevGridData.horizontalAlignment = SWT.BEGINNING;
			severity.setLayoutData(sevGridData); 
			
			// This runs after the severity branch, so errorFont applies to every severity,
			// including ERROR.
			severity.setFont(errorFont);
			separator1.setVisible(true);
			separator2.setVisible(true);
			// If the short text cannot be read, shorttext stays empty.
			try {
				shorttext.setText(message.getText());
				shorttext.setFont(errorFont);
			} catch (TMInternalException e) {
				// ignored
			}
			// Re-layout is needed so that the new texts and fixed widths of the severity row take
			// effect.
			severityComposite.layout(true);
			
			sourceHeading.setText("Component");
			sourceHeading.setFont(labelFont);
			source.setText(message.getSource());
			// A hyperlink listener reads these keys to learn which filter to set.
			// EventLogViewerFilterSection.linkActivated is one reader and checks them for
			// "Thread".
			source.setData("FilterName", "Component");
			source.setData("FilterValue", message.getSource());
			source.addHyperlinkListener(hyperlinkListener);
			source.setToolTipText("Filter events by component '" + message.getSource() + "'");
			source.setEnabled(true);
			
			try {
				// Each extended-data row is filled only if its key is present. Because
				// clearDetails emptied every row, a missing key leaves both the heading and the
				// value blank. The values are cast to String.
				Properties props = message.getExtendedData();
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
						thread.setData("FilterName", "Thread");
						thread.setData("FilterValue", (String) props.get("Thread"));
						thread.addHyperlinkListener(hyperlinkListener);
						thread.setToolTipText("Filter events by thread with ID '"+ (String) props.get("Thread")+"'");
						thread.setEnabled(true);
					}
					if (props.get("SessionID") != null) {
						sessionIDHeading.setText("Session ID");
						sessionIDHeading.setFont(labelFont);
						sessionID.setText((String) props.get("SessionID"));
					}
					if (props.get("MsgList") != null) {
						msgListHeading.setText("Message List");
						msgListHeading.setFont(labelFont);
						msgList.setText((String) props.get("MsgList"));
					}
					if (props.get("Location") != null) {
						locationHeading.setText("Location");
						locationHeading.setFont(labelFont);
						location.setText((String) props.get("Location"));
					}
				}
			} catch (TMInternalException e1) {
				// ignored
			}

			try {
				// Long text that contains only whitespace, such as "  \n", hides the heading and
				// the text area. Otherwise the text passes through the inherited
				// removeUnprintableChars. It is then set with tag parsing and URL expansion turned
				// off, so it shows as plain text.
				if (!message.getLongText().trim().equals("")) {
					detailMessageHeading.setText("Detail Message");
					detailMessageHeading.setFont(labelFont);
					detailMessage.setText(removeUnprintableChars(message.getLongText()), false, false);
					detailMessageHeading.setVisible(true);
					detailMessage.setVisible(true);
				} else {
					detailMessageHeading.setVisible(false);
					detailMessage.setVisible(false);
				}

			} catch (TMInternalException e1) {
				// ignored: no long text available
			}
			
			// The client is laid out first. The section is then collapsed and expanded again,
			// which leaves it expanded whatever its state was before.
			client.layout(true);
			getSection().setExpanded(false);
			getSection().setExpanded(true);

		} else {
			detailMessageHeading.setVisible(false);
			detailMessage.setVisible(false);

		}
	}

	/**
	 * Resets every field shown by fillDetails and re-lays out the client. fillDetails calls this
	 * after message already points to the new message, so the null check tests the new message.
	 * When it is null, only the detail area is hidden.
	 */
	protected void clearDetails() {
		if (message != null) {
			dateTime.setText("");
			severityIcon.setImage(null);
			severity.setText("");
			separator1.setVisible(false);
			separator2.setVisible(false);
			shorttext.setText("");

			sourceHeading.setText("");
			source.setText("");
			source.setToolTipText("");
			source.setEnabled(false);
			pluginHeading.setText("");
			plugin.setText("");
			threadHeading.setText("");
			thread.setText("");
			thread.setEnabled(false);
			sessionIDHeading.setText("");
			sessionID.setText("");
			msgListHeading.setText("");
			msgList.setText("");
			locationHeading.setText("");
			location.setText("");
			
			detailMessageHeading.setVisible(false);
			detailMessage.setVisible(false);
			
			client.layout(true);
		} else {
			detailMessageHeading.setVisible(false);
			detailMessage.setVisible(false);

		}

	}	
	/**
	 * After the base class handles the change, the section is laid out again so its contents match
	 * the new expansion state.
	 */
	@Override
	protected void expansionStateChanged(boolean expanded) {
		super.expansionStateChanged(expanded);	
	    getSection().layout(true);
	}

	/**
	 * Returns an empty buffer when there is no message. Severity words are padded to 16
	 * characters, and labels such as "Component     : " are also 16 characters wide, so all values
	 * start in the same column.
	 */
	@Override
	protected StringBuffer getMessageForClipboard() {
		StringBuffer messageForClipboard = new StringBuffer();
		if (message != null) {
			// Dash rules frame the date and severity blocks. Every line ends with the platform
			// line separator.
			messageForClipboard.append("------------------------------------------------------------------------------------------------------------------------" + System.getProperty("line.separator"));
			messageForClipboard.append(message.getDate() + "      " + message.getTime());
			messageForClipboard.append(System.getProperty("line.separator"));
			messageForClipboard.append("------------------------------------------------------------------------------------------------------------------------" + System.getProperty("line.separator"));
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
			// Any exception from getText is caught, leaving only the line break after the severity
			// word.
			try {
				messageForClipboard.append(message.getText());
				messageForClipboard.append(System.getProperty("line.separator"));
			} catch (Exception e) {
				messageForClipboard.append(System.getProperty("line.separator"));
			}
			messageForClipboard.append("------------------------------------------------------------------------------------------------------------------------" + System.getProperty("line.separator"));
			messageForClipboard.append("Component     : ");
			messageForClipboard.append(message.getSource());
			messageForClipboard.append(System.getProperty("line.separator"));

			try {
				Properties props = message.getExtendedData();
				if (props != null) {
					if (props.get("Plugin") != null) {
						messageForClipboard.append("Plug-In       : ");
						messageForClipboard.append((String) props.get("Plugin"));
						messageForClipboard.append(System.getProperty("line.separator"));
					}
					if (props.get("Thread") != null) {
						messageForClipboard.append("Thread        : ");
						messageForClipboard.append((String) props.get("Thread"));
						messageForClipboard.append(System.getProperty("line.separator"));
					}
					if (props.get("SessionID") != null) {
						messageForClipboard.append("Session ID    : ");
						messageForClipboard.append((String) props.get("SessionID"));
						messageForClipboard.append(System.getProperty("line.separator"));
					}
					if (props.get("MsgList") != null) {
						messageForClipboard.append("Message List  : ");
						messageForClipboard.append((String) props.get("MsgList"));
						messageForClipboard.append(System.getProperty("line.separator"));
					}
					if (props.get("Location") != null) {
						messageForClipboard.append("Location      : ");
						messageForClipboard.append((String) props.get("Location"));
						messageForClipboard.append(System.getProperty("line.separator"));
					}
				}
			} catch (TMInternalException e1) {
				// ignored
			}

			// Whitespace-only long text, or a TMInternalException, gives "no message available".
			try {
				if (!message.getLongText().trim().equals("")) {
					messageForClipboard.append("Detail Message: ");
					// Lines are joined with 16 spaces instead of line breaks, so "a\nb" becomes
					// "a" followed by 16 spaces and "b" followed by 16 spaces, on one line. The
					// split is on "\n" only, so any "\r" from CRLF text stays at the end of a
					// piece.
					String[] lines = message.getLongText().split("\n");
					for (int i=0;i<lines.length;i++){
						messageForClipboard.append(lines[i]);
						messageForClipboard.append("                ");
					}
					messageForClipboard.append(System.getProperty("line.separator"));
				} else {
					messageForClipboard.append("no message available");
					messageForClipboard.append(System.getProperty("line.separator"));
				}

			} catch (TMInternalException e1) {
				// no long text available
				messageForClipboard.append("no message available");
				messageForClipboard.append(System.getProperty("line.separator"));
			}
			
		} 
		return messageForClipboard;
	}
}
