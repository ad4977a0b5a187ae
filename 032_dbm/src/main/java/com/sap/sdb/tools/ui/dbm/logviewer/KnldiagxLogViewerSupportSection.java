/*
 * Shows the details of the log message held in the inherited message field inside a collapsible
 * form section, and builds a plain-text copy of that message for the clipboard. createContent
 * builds the widgets once: a header row with a component block (message list, component, message
 * ID) next to a process/thread/task block, then a lower block for arguments and location.
 * fillDetails and clearDetails then fill or empty those widgets, reading the optional fields from
 * the message's extended data Properties by key. getMessageForClipboard reads the same keys to
 * write a fixed-column text report, and uses formatText to wrap long texts in form tags first.
 * createContent must run before either fill method, since both use the widgets it creates.
 */
package com.sap.sdb.tools.ui.dbm.logviewer;

import com.sap.sdb.tools.analysis.trace.model.api.TMInternalException;
import com.sap.sdb.tools.core.ui.logging.base.IBaseNavigationProvider;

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
import org.eclipse.ui.forms.widgets.Hyperlink;

/**
 * Extends the base details section and relies on its inherited members (client, toolkit, message,
 * source, sourceHeading, hyperlinkListener) instead of declaring its own.
 */
public class KnldiagxLogViewerSupportSection extends DatabaseLogViewerDetailsSection {

	// define the controls required
	protected Text msglId;

	/**
	 * Heading beside msglId; like every heading here it stays empty until fillDetails finds the
	 * matching extended-data key.
	 */
	protected Label msglIdHeading;

	protected Text msgId;
	
	protected Label msgIdHeading;
	
	/**
	 * Clickable thread ID, hidden until fillDetails finds a Thread key; it then also carries
	 * FilterName and FilterValue widget data.
	 */
	protected Hyperlink thread;

	protected Label threadHeading;
	
	protected Hyperlink process;

	protected Label processHeading;
	
	protected Hyperlink task;
	
	protected Label taskHeading;
	
	/**
	 * Lower block below the header row; it takes the remaining space and holds arguments and
	 * location.
	 */
	protected Composite techComposite;
	
	protected Text location;

	protected Label locationHeading;
	
	/**
	 * Argument list shown as form text; createContent turns whitespace normalization off so the
	 * line separators between arguments are kept.
	 */
	protected FormText msgArgs;
	
	protected Label msgArgsHeading;
	
	/**
	 * Bold dialog font, applied to each heading when fillDetails gives it text.
	 */
	protected Font labelFont;
	
	protected Font errorFont;

	protected Label separator;

	protected Label separator1;

	protected Label separator2;

	protected Label separator3;
	
	protected Label separator4;

	protected Label separator5;
	
	/**
	 * Passes every argument straight to the base section; no widgets exist until createContent
	 * runs.
	 */
	public KnldiagxLogViewerSupportSection(DatabasePageLogViewer logViewer, Composite parent, String title, IHyperlinkListener hyperlinkListener,IBaseNavigationProvider naviProv) {
		super(logViewer, parent, title, hyperlinkListener,naviProv);
	}
	
	/**
	 * Builds every widget once, with all headings empty and all hyperlinks hidden, and leaves the
	 * section collapsed at the end.
	 */
	@Override
	public void createContent(Composite parent) {

		// Stored in the inherited client field, which fillDetails, clearDetails and
		// expansionStateChanged later lay out again.
		client = parent;

		errorFont = JFaceResources.getFontRegistry().getBold(JFaceResources.BANNER_FONT);
		labelFont = JFaceResources.getFontRegistry().getBold(JFaceResources.DIALOG_FONT);

		// One GridData is shared by every heading label, so all headings sit in a fixed 100-pixel
		// column aligned to the top of values that wrap.
		GridData labelGridData = new GridData();
		labelGridData.minimumWidth = 100;
		labelGridData.widthHint = 100;
		labelGridData.verticalAlignment = SWT.BEGINNING;

		// create composite for first details row
		Composite detailHeaderComposite = toolkit.createComposite(client, SWT.NONE);
		// The header row spans the full width and is split into two columns: component info on the
		// left and process/thread/task on the right.
		GridData gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		gd.minimumWidth = 50;
		gd.grabExcessHorizontalSpace = true;
		detailHeaderComposite.setLayoutData(gd);
		GridLayout layoutComposite = new GridLayout();
		layoutComposite.numColumns = 2;
		layoutComposite.marginTop = 1;
		layoutComposite.marginWidth = 0;
		detailHeaderComposite.setLayout(layoutComposite);
		
		// create composite to hold component infos
		Composite compComposite = toolkit.createComposite(detailHeaderComposite, SWT.NONE);
		// This GridData instance belongs to compComposite; msglId and msgId get their own.
		gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		gd.minimumWidth = 50;
		gd.grabExcessHorizontalSpace = true;
		compComposite.setLayoutData(gd);
		layoutComposite = new GridLayout();
		layoutComposite.numColumns = 2;
		layoutComposite.marginTop = 1;
		compComposite.setLayout(layoutComposite);

		// add expanded section for msg list
		msglIdHeading = toolkit.createLabel(compComposite, "", SWT.WRAP);  //$NON-NLS-1$
		msglIdHeading.setLayoutData(labelGridData);
		// A read-only Text with the parent's background, so the value can be selected and copied
		// while looking like a label.
		msglId = new Text(compComposite, SWT.READ_ONLY | SWT.BEGINNING);
		msglId.setBackground(compComposite.getBackground());
		GridData msglIdGd = new GridData(SWT.FILL, SWT.NONE, true, false);
		msglIdGd.minimumWidth = 50;
		msglId.setLayoutData(msglIdGd);

		// add message component label and text
		sourceHeading = toolkit.createLabel(compComposite, "", SWT.WRAP);  //$NON-NLS-1$
		sourceHeading.setLayoutData(labelGridData);
		source = new Text(compComposite, SWT.READ_ONLY | SWT.WRAP);
		source.setBackground(compComposite.getBackground());
		GridData agd = new GridData(SWT.FILL, SWT.NONE, true, false);
		source.setLayoutData(agd);

		// add message id
		msgIdHeading = toolkit.createLabel(compComposite, "", SWT.WRAP);  //$NON-NLS-1$
		msgIdHeading.setLayoutData(labelGridData);
		msgId = new Text(compComposite, SWT.READ_ONLY | SWT.BEGINNING);
		msgId.setBackground(compComposite.getBackground());
		GridData msgIdGd = new GridData(SWT.FILL, SWT.NONE, true, false);
		msgIdGd.minimumWidth = 50;
		msgId.setLayoutData(msgIdGd);
		
		// create composite to hold technical infos
		Composite threadComposite = toolkit.createComposite(detailHeaderComposite, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		gd.minimumWidth = 50;
		gd.grabExcessHorizontalSpace = true;
		threadComposite.setLayoutData(gd);
		layoutComposite = new GridLayout();
		layoutComposite.numColumns = 2;
		layoutComposite.marginTop = 1;
		threadComposite.setLayout(layoutComposite);
		
		// add process label and hyperlink to body composite
		processHeading = toolkit.createLabel(threadComposite, "", SWT.WRAP);  //$NON-NLS-1$
		processHeading.setLayoutData(labelGridData);
		// Links start empty and hidden; fillDetails makes a link visible only when its key is
		// present, so a message without process data shows no empty link.
		process = toolkit.createHyperlink(threadComposite, "", SWT.BEGINNING);	//$NON-NLS-1$
		process.setLayoutData(gd);
		process.setVisible(false);
		
		// add thread label and hyperlink to body composite
		threadHeading = toolkit.createLabel(threadComposite, "", SWT.WRAP);  //$NON-NLS-1$
		threadHeading.setLayoutData(labelGridData);
		thread = toolkit.createHyperlink(threadComposite, "", SWT.BEGINNING);	//$NON-NLS-1$
		thread.setLayoutData(gd);
		thread.setVisible(false);

		// add task label and hyperlink to body composite
		taskHeading = toolkit.createLabel(threadComposite, "", SWT.WRAP);  //$NON-NLS-1$
		taskHeading.setLayoutData(labelGridData);
		task = toolkit.createHyperlink(threadComposite, "", SWT.BEGINNING);	//$NON-NLS-1$
		task.setLayoutData(gd);
		task.setVisible(false);
		
		// create expanded techData composite with tech details
		techComposite = toolkit.createComposite(client, SWT.WRAP);
		// Unlike the header blocks, this block fills and grabs vertical space as well, with a
		// minimum of 300 by 10 pixels; the same GridData object is then also set on msgArgs and
		// location.
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.minimumWidth = 300;
		gd.minimumHeight = 10;
		gd.grabExcessHorizontalSpace = true;
		techComposite.setLayoutData(gd);
		layoutComposite = new GridLayout();
		layoutComposite.numColumns = 2;
		layoutComposite.marginTop = 1;
		techComposite.setLayout(layoutComposite);
		
		// add expanded section for arglist in first row
		msgArgsHeading = toolkit.createLabel(techComposite, "", SWT.WRAP);  //$NON-NLS-1$
		msgArgsHeading.setLayoutData(labelGridData);
		
		// Later setText calls pass parseTags false, so argument text is shown as given.
		msgArgs = toolkit.createFormText(techComposite, false);
		msgArgs.setLayoutData(gd);
		msgArgs.setWhitespaceNormalized(false);

		// add expanded section for message location in second row
		locationHeading = toolkit.createLabel(techComposite, "", SWT.WRAP);  //$NON-NLS-1$
		locationHeading.setLayoutData(labelGridData);
		location = new Text(techComposite, SWT.READ_ONLY | SWT.BEGINNING);
		location.setBackground(techComposite.getBackground());
		location.setLayoutData(gd);

		getSection().setExpanded(false);

	}
	
	/**
	 * Shows the current message; each run starts from a full reset, so the result depends only on
	 * the message and never on the one shown before.
	 */
	@Override
	protected void fillDetails() {

		if (message != null) {

			// add component to details
			sourceHeading.setText("Component");	//$NON-NLS-1$
			sourceHeading.setFont(labelFont);
			source.setText(message.getSource());
			source.setVisible(true);

			// Every heading and value is emptied before filling, so a key missing from the new
			// message cannot leave the previous message's value on screen.
			msglIdHeading.setText("");	//$NON-NLS-1$
			msglId.setText(""); //$NON-NLS-1$
			msgIdHeading.setText("");	//$NON-NLS-1$
			msgId.setText(""); //$NON-NLS-1$
			processHeading.setText("");	//$NON-NLS-1$
			process.setVisible(false);
			threadHeading.setText(""); //$NON-NLS-1$
			thread.setVisible(false);
			taskHeading.setText(""); //$NON-NLS-1$
			task.setVisible(false);
			msgArgsHeading.setText(""); //$NON-NLS-1$
			msgArgs.setText("", false, false); //$NON-NLS-1$
			locationHeading.setText(""); //$NON-NLS-1$
			location.setText(""); //$NON-NLS-1$

			// fill extended data if available
			try {
				// A TMInternalException while reading the extended data is swallowed below, and
				// any field not filled by then keeps its empty reset value.
				Properties props = message.getExtendedData();
				if (props != null) {
					
					// Each extended field is filled only when its key is present. Missing keys
					// leave the heading and value empty.
					if (props.get("MsglId") != null) {	//$NON-NLS-1$
						msglIdHeading.setText("Message List");	//$NON-NLS-1$
						msglIdHeading.setFont(labelFont);
						String text = (String) props.get("MsglId");	//$NON-NLS-1$
						msglId.setText(text);
					}

					if (props.get("MsgId") != null) {	//$NON-NLS-1$
						msgIdHeading.setText("Message ID");	//$NON-NLS-1$
						msgIdHeading.setFont(labelFont);
						String text = (String) props.get("MsgId");	//$NON-NLS-1$
						// For example MsgId "100" with MsgVersion "2" shows "100/2"; without
						// MsgVersion only "100" is shown.
						if (props.get("MsgVersion") != null) {	//$NON-NLS-1$
							text += "/" + (String) props.get("MsgVersion");	//$NON-NLS-1$	//$NON-NLS-2$
						}
						msgId.setText(text);
					}

					if (props.get("Process") != null) {	//$NON-NLS-1$
						processHeading.setText("Process");	//$NON-NLS-1$
						processHeading.setFont(labelFont);
						process.setText((String) props.get("Process"));	//$NON-NLS-1$
						// The filter name and the ID are stored as widget data on the link, and
						// the tooltip names the ID that the filter would use.
						process.setData("FilterName", "Process");	//$NON-NLS-1$	//$NON-NLS-2$
						process.setData("FilterValue", (String) props.get("Process"));	//$NON-NLS-1$	//$NON-NLS-2$
						process.addHyperlinkListener(hyperlinkListener);
						process.setToolTipText("Filter events by process with ID '" + (String) props.get("Process") + "'");	//$NON-NLS-3$//$NON-NLS-2$	//$NON-NLS-1$
						process.setEnabled(true);
						process.setVisible(true);
					}

					if (props.get("Thread") != null) {	//$NON-NLS-1$
						threadHeading.setText("Thread");	//$NON-NLS-1$
						threadHeading.setFont(labelFont);
						thread.setText((String) props.get("Thread"));	//$NON-NLS-1$
						thread.setData("FilterName", "Thread");	//$NON-NLS-1$	//$NON-NLS-2$
						thread.setData("FilterValue", (String) props.get("Thread"));	//$NON-NLS-1$	//$NON-NLS-2$
						thread.addHyperlinkListener(hyperlinkListener);
						thread.setToolTipText("Filter events by thread with ID '" + (String) props.get("Thread") + "'");	//$NON-NLS-3$//$NON-NLS-2$	//$NON-NLS-1$
						thread.setEnabled(true);
						thread.setVisible(true);
					}

					if (props.get("Task") != null) {	//$NON-NLS-1$
						taskHeading.setText("Task");	//$NON-NLS-1$
						taskHeading.setFont(labelFont);
						task.setText((String) props.get("Task"));	//$NON-NLS-1$
						task.setData("FilterName", "Task");	//$NON-NLS-1$	//$NON-NLS-2$
						task.setData("FilterValue", (String) props.get("Task"));	//$NON-NLS-1$	//$NON-NLS-2$
						task.addHyperlinkListener(hyperlinkListener);
						task.setToolTipText("Filter events by task with ID '" + (String) props.get("Task") + "'");	//$NON-NLS-3$//$NON-NLS-2$	//$NON-NLS-1$
						task.setEnabled(true);
						task.setVisible(true);
					}

					// The Args value is cast to Properties; an Args entry with no elements is
					// treated the same as a missing key.
					if (props.get("Args") != null && ((Properties) props.get("Args")).size() > 0) {	//$NON-NLS-1$	//$NON-NLS-2$
						Properties args = (Properties) props.get("Args");	//$NON-NLS-1$
						StringBuffer arglist = new StringBuffer();
						// Keys come in the Properties' own iteration order, which Hashtable does
						// not define. Each entry becomes "key = value", and entries are separated
						// by the platform line separator with none after the last; for example
						// {a=1, b=2} gives "a = 1", a line break, then "b = 2".
						Object[] keys = args.keySet().toArray();
						for (int i = 0; i < args.size(); i++) {
							arglist.append((String) keys[i]);
							arglist.append(" = ");	//$NON-NLS-1$
							arglist.append(args.get(keys[i]));
							if (i < args.size() - 1) {
								arglist.append(System.getProperty("line.separator"));	//$NON-NLS-1$
							}
						}
						msgArgsHeading.setText("Arguments");	//$NON-NLS-1$
						msgArgsHeading.setFont(labelFont);
						msgArgs.setText(arglist.toString(), false, false);
						// The layout data set in createContent is replaced with one that neither
						// fills nor grabs space but keeps the 300 by 10 minimum.
						GridData gd = new GridData(SWT.NONE, SWT.NONE, false, false);
						gd.minimumWidth = 300;
						gd.minimumHeight = 10;
						msgArgs.setLayoutData(gd);
					}

					if (props.get("Location") != null) {	//$NON-NLS-1$
						locationHeading.setText("Location");	//$NON-NLS-1$
						locationHeading.setFont(labelFont);
						location.setText((String) props.get("Location"));	//$NON-NLS-1$
					}
				}
			} catch (TMInternalException tm) {}
			
			// used to refresh the expandable section
			if (getSection().isExpanded()) {
				// Either branch flips the state and flips it back, so the user's expanded or
				// collapsed choice is kept while the section is redrawn for the new content.
				getSection().setExpanded(false);
				getSection().setExpanded(true);
			} else {
				getSection().setExpanded(true);
				getSection().setExpanded(false);
			}

			// refresh the client area
			client.layout(true);
		} else {
			// With no message, only the inherited detail message widgets are hidden; the widgets
			// of this section keep what they last showed.
			detailMessageHeading.setVisible(false);
			detailMessage.setVisible(false);
		}
	}

	/**
	 * Acts only when a message is set: it blanks every heading and value, hides the component text
	 * and the links, then lays out the client again.
	 */
	@Override
	protected void clearDetails() {

		if (message != null) {
			sourceHeading.setText("");	//$NON-NLS-1$
			source.setText("");	//$NON-NLS-1$
			source.setToolTipText("");	//$NON-NLS-1$
			source.setEnabled(false);
			source.setVisible(false);
			msglIdHeading.setText("");	//$NON-NLS-1$
			msglId.setText(""); //$NON-NLS-1$
			msgIdHeading.setText("");	//$NON-NLS-1$
			msgId.setText(""); //$NON-NLS-1$
			processHeading.setText("");	//$NON-NLS-1$
			process.setText(""); //$NON-NLS-1$
			process.setEnabled(false);
			process.setVisible(false);
			threadHeading.setText(""); //$NON-NLS-1$
			thread.setText(""); //$NON-NLS-1$
			thread.setEnabled(false);
			thread.setVisible(false);
			taskHeading.setText(""); //$NON-NLS-1$
			task.setText(""); //$NON-NLS-1$
			task.setVisible(false);
			msgArgsHeading.setText(""); //$NON-NLS-1$
			msgArgs.setText("", false, false); //$NON-NLS-1$
			locationHeading.setText(""); //$NON-NLS-1$
			location.setText(""); //$NON-NLS-1$
			client.layout(true);
		}
	}

	@Override
	protected void expansionStateChanged(boolean expanded) {
		// The section and its client are laid out for the new state before the base class handles
		// the change.
		getSection().layout(true);
		client.layout(true);
		
		super.expansionStateChanged(expanded);
	}
	
	/**
	 * Returns an empty buffer when no message is set. Otherwise it writes ruled sections for date
	 * and time, severity with short text, detail message, the "What to do?" action, and then the
	 * technical fields. Labels are padded to 16 characters so that values start in one column, and
	 * the 16-space strings used between continuation pieces match that width.
	 */
	@Override
	protected StringBuffer getMessageForClipboard() {
		// create string buffer for complete full message
		StringBuffer messageForClipboard = new StringBuffer();
		
		// show all details for details view
		if (message != null) {

			// Prepare the header of the event details section
			messageForClipboard.append("------------------------------------------------------------------------------------------------------------------------"+System.getProperty("line.separator"));	//$NON-NLS-1$	//$NON-NLS-2$
			messageForClipboard.append(message.getDate() + "      " + message.getTime());	//$NON-NLS-1$
			messageForClipboard.append(System.getProperty("line.separator"));	//$NON-NLS-1$
			messageForClipboard.append("------------------------------------------------------------------------------------------------------------------------"+System.getProperty("line.separator"));	//$NON-NLS-1$	//$NON-NLS-2$
			// Severity codes 1 to 5 map to ERROR, WARNING, INFO, TRACE and DEBUG, and any other
			// value prints UNKNOWN; each label is padded to 16 characters before the short text.
			if (message.getSeverity() == 1) {
				messageForClipboard.append("ERROR           "); //$NON-NLS-1$
			}
			else if (message.getSeverity() == 2) {
				messageForClipboard.append("WARNING         "); //$NON-NLS-1$
			}
			else if (message.getSeverity() == 3) {
				messageForClipboard.append("INFO            "); //$NON-NLS-1$
			}
			else if (message.getSeverity() == 4) {
				messageForClipboard.append("TRACE           "); //$NON-NLS-1$
			}
			else if (message.getSeverity() == 5) {
				messageForClipboard.append("DEBUG           "); //$NON-NLS-1$
			}
			else {
				messageForClipboard.append("UNKNOWN         "); //$NON-NLS-1$
			}
			// Prepare the short detail which could appear in one line only
			try {
				// If getText throws, only the line separator is written, so the report still
				// continues on a new line.
				messageForClipboard.append(message.getText());
				messageForClipboard.append(System.getProperty("line.separator"));	//$NON-NLS-1$
			} catch (Exception e) {
				messageForClipboard.append(System.getProperty("line.separator"));	//$NON-NLS-1$
			}
			messageForClipboard.append("------------------------------------------------------------------------------------------------------------------------\n"); //$NON-NLS-1$
			
			// show detail message
			// check if detail message exist
			// fill detail text from message object
			try {
				// A blank or whitespace-only long text counts as missing and prints the fallback
				// sentence, as does a TMInternalException.
				if (message.getLongText() != null && !message.getLongText().trim().equals("")) { //$NON-NLS-1$
					messageForClipboard.append("Detail Message: ");	//$NON-NLS-1$
					// The long text is wrapped by formatText and split at "\n". The pieces are
					// appended one after another with 16 spaces after each and no line break
					// between them, so the whole detail message ends up on one line.
					String[] lines = formatText(message.getLongText()).split("\n"); //$NON-NLS-1$
					for (int i = 0; i < lines.length; i++) {
						messageForClipboard.append(lines[i]);
						messageForClipboard.append("                ");	//$NON-NLS-1$
					}
					messageForClipboard.append(System.getProperty("line.separator"));	//$NON-NLS-1$
				} else {
					messageForClipboard.append("Detail Message: ");	//$NON-NLS-1$
					messageForClipboard.append("no message description available");	//$NON-NLS-1$
					messageForClipboard.append(System.getProperty("line.separator"));	//$NON-NLS-1$
				}
			} catch (TMInternalException tm) {
				messageForClipboard.append("Detail Message: ");	//$NON-NLS-1$
				messageForClipboard.append("no message description available");	//$NON-NLS-1$
				messageForClipboard.append(System.getProperty("line.separator"));	//$NON-NLS-1$
			}
			
			// show customer action
			// fill customer action text from message object
			messageForClipboard.append("------------------------------------------------------------------------------------------------------------------------"+System.getProperty("line.separator"));	//$NON-NLS-1$	//$NON-NLS-2$
			try {
				Properties props = message.getExtendedData();
				if (props != null) {
					// If the extended data is null, nothing at all is written for the action, not
					// even the fallback line; only an exception or a blank Action gives the
					// fallback.
					if (props.get("Action") != null && !((String) props.get("Action")).trim().equals("")) {	//$NON-NLS-1$	//$NON-NLS-2$
						messageForClipboard.append("What to do?   : ");	//$NON-NLS-1$
						String[] lines = formatText((String) props.get("Action")).split("\n"); //$NON-NLS-1$
						for (int i = 0; i < lines.length; i++) {
							messageForClipboard.append(lines[i]);
							messageForClipboard.append("                ");	//$NON-NLS-1$
						}
						messageForClipboard.append(System.getProperty("line.separator"));	//$NON-NLS-1$
					} else {
						messageForClipboard.append("What to do?   : ");	//$NON-NLS-1$
						messageForClipboard.append("no customer action available");	//$NON-NLS-1$
						messageForClipboard.append(System.getProperty("line.separator"));	//$NON-NLS-1$
					}
				}
			} catch (TMInternalException tm) {
				messageForClipboard.append("What to do?   : ");	//$NON-NLS-1$
				messageForClipboard.append("no customer action available");	//$NON-NLS-1$
				messageForClipboard.append(System.getProperty("line.separator"));	//$NON-NLS-1$
			}

			// show technical details
			messageForClipboard.append("------------------------------------------------------------------------------------------------------------------------"+System.getProperty("line.separator"));	//$NON-NLS-1$	//$NON-NLS-2$
			messageForClipboard.append("Component     : ");	//$NON-NLS-1$
			// The component line is always written, before any extended data.
			messageForClipboard.append(message.getSource());
			messageForClipboard.append(System.getProperty("line.separator"));	//$NON-NLS-1$

			// fill extended data if available
			try {
				// Repeats fillDetails' keys in the same order, writing a line only for keys that
				// are present.
				Properties props = message.getExtendedData();
				if (props != null) {
					
					if (props.get("MsglId") != null) {	//$NON-NLS-1$
						messageForClipboard.append("Message List  : ");	//$NON-NLS-1$
						messageForClipboard.append((String) props.get("MsglId"));	//$NON-NLS-1$
						messageForClipboard.append(System.getProperty("line.separator"));	//$NON-NLS-1$
					}

					if (props.get("MsgId") != null) {	//$NON-NLS-1$
						messageForClipboard.append("Message ID    : ");	//$NON-NLS-1$
						String text = (String) props.get("MsgId");	//$NON-NLS-1$
						if (props.get("MsgVersion") != null) {	//$NON-NLS-1$
							text += "/" + (String) props.get("MsgVersion");	//$NON-NLS-1$	//$NON-NLS-2$
						}
						messageForClipboard.append(text);
						messageForClipboard.append(System.getProperty("line.separator"));	//$NON-NLS-1$
					}

					if (props.get("Process") != null) {	//$NON-NLS-1$
						messageForClipboard.append("Process       : ");	//$NON-NLS-1$
						messageForClipboard.append((String) props.get("Process"));	//$NON-NLS-1$
						messageForClipboard.append(System.getProperty("line.separator"));	//$NON-NLS-1$
					}

					if (props.get("Thread") != null) {	//$NON-NLS-1$
						messageForClipboard.append("Thread        : ");	//$NON-NLS-1$
						messageForClipboard.append((String) props.get("Thread"));	//$NON-NLS-1$
						messageForClipboard.append(System.getProperty("line.separator"));	//$NON-NLS-1$
					}

					if (props.get("Task") != null) {	//$NON-NLS-1$
						messageForClipboard.append("Task          : ");	//$NON-NLS-1$
						messageForClipboard.append((String) props.get("Task"));	//$NON-NLS-1$
						messageForClipboard.append(System.getProperty("line.separator"));	//$NON-NLS-1$
					}

					if (props.get("Args") != null && ((Properties) props.get("Args")).size() > 0) {	//$NON-NLS-1$	//$NON-NLS-2$
						Properties args = (Properties) props.get("Args");	//$NON-NLS-1$
						StringBuffer arglist = new StringBuffer();
						Object[] keys = args.keySet().toArray();
						// Builds the same "key = value" list as fillDetails, but each following
						// entry is indented by 16 spaces so it lines up under the value column
						// after "Arguments     : ".
						for (int i = 0; i < args.size(); i++) {
							arglist.append((String) keys[i]);
							arglist.append(" = ");	//$NON-NLS-1$
							arglist.append(args.get(keys[i]));
							if (i < args.size() - 1) {
								arglist.append(System.getProperty("line.separator"));	//$NON-NLS-1$
								arglist.append("                ");	//$NON-NLS-1$
							}
						}
						messageForClipboard.append("Arguments     : ");	//$NON-NLS-1$
						messageForClipboard.append(arglist.toString());
						messageForClipboard.append(System.getProperty("line.separator"));	//$NON-NLS-1$
					}

					if (props.get("Location") != null) {	//$NON-NLS-1$
						messageForClipboard.append("Location      : ");	//$NON-NLS-1$
						messageForClipboard.append((String) props.get("Location"));	//$NON-NLS-1$
						messageForClipboard.append(System.getProperty("line.separator"));	//$NON-NLS-1$
					}
				}
			} catch (TMInternalException tm) {}
		}
		
		return messageForClipboard;
	}
	
	/**
	 * Trims the text and makes sure a single form element encloses it; for example " a<br>b "
	 * becomes "<form>a<br/>b</form>". A tag already present at either end is not added again.
	 */
	private String formatText(String text) {
		String result = text.trim();
		
		if (!result.startsWith("<form>")) { //$NON-NLS-1$
			result = "<form>" + result; //$NON-NLS-1$
		}
		
		if (!result.endsWith("</form>")) { //$NON-NLS-1$
			result = result + "</form>"; //$NON-NLS-1$
		}
		
		// replaceAll takes a regular expression, but "<br>" has no special characters, so it
		// matches literally and turns each line break into the self-closing form.
		result = result.replaceAll("<br>", "<br/>"); //$NON-NLS-1$ //$NON-NLS-2$
		
		return result;
	}
	
}
