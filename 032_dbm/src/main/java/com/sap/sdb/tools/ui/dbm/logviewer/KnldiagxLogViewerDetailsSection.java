/*
 * Shows one log message, the inherited message field, as stacked rows: a date row, a severity row
 * with an icon, a severity word and the short text, and a two-column grid that pairs bold headings
 * with FormText bodies for the long text and the "Action" property. createContent builds every
 * widget once, with empty text and with the separators hidden. fillDetails fills these widgets
 * from the message, shows or hides rows and their separators, and then lays the section out again;
 * clearDetails empties them. Bodies are wrapped as form markup by formatText, and setFormText
 * shows the raw text when that markup cannot be parsed. getMessageForClipboard renders the same
 * data as plain text.
 */
package com.sap.sdb.tools.ui.dbm.logviewer;

import com.sap.sdb.tools.analysis.trace.model.api.TMInternalException;
import com.sap.sdb.tools.core.ui.logging.base.IBaseNavigationProvider;
import com.sap.sdb.tools.resources.ResourceImages;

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

public class KnldiagxLogViewerDetailsSection extends DatabaseLogViewerDetailsSection {
	protected Composite severityComposite,dateComposite,compComposite,detailMsgComposite;
	protected FormText detailMessage,action;
	protected Label actionHeading;
	protected Text msgId;
	protected Label msgIdHeading;
	/**
	 * labelFont is the bold dialog font used for headings; errorFont is the bold banner font used
	 * for the severity word and the short text.
	 */
	protected Font labelFont;
	protected Font errorFont;
	/**
	 * separator1 and separator2 frame the severity row, separator4 follows the detail message and
	 * separator5 follows the action; the field separator is reused for spacer rows that are never
	 * shown.
	 */
	protected Label separator,separator1,separator2,separator3,separator4,separator5;

	public KnldiagxLogViewerDetailsSection(DatabasePageLogViewer logViewer, Composite parent, String title,
			IHyperlinkListener hyperlinkListener, IBaseNavigationProvider naviProv) {
		super(logViewer, parent, title,hyperlinkListener,naviProv);
	}

	public void createContent(Composite parent) {

		// client is kept because fillDetails, clearDetails and expansionStateChanged lay it out
		// again.
		client = parent;
		
		// Columnheaders for severity, shorttext and detail message
		//1st panel
		dateComposite= toolkit.createComposite(client, SWT.NONE);
		// The row fills and grabs the horizontal space, with a minimum width of 300 px.
		GridData gd = new GridData(SWT.FILL, 0, true, false);
		gd.minimumWidth = 300;
		gd.grabExcessHorizontalSpace = true;
		dateComposite.setLayoutData(gd);
		
		GridLayout layoutComposite = new GridLayout();
		layoutComposite.numColumns = 1;
		layoutComposite.marginTop = 1;		
		dateComposite.setLayout(layoutComposite);
		
		
		dateTime = new Text(dateComposite,
				SWT.READ_ONLY | SWT.BEGINNING);
		dateTime.setBackground(dateComposite.getBackground());
		GridData dgd = new GridData(SWT.FILL, 0, true, false);
		dgd.minimumWidth = 100;
		dateTime.setLayoutData(dgd);
		
		// The three-column grid holds the icon, the severity word and the short text, in that
		// order.
		severityComposite= toolkit.createComposite(client, SWT.NONE);
		gd = new GridData(SWT.FILL, 0, true, false);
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

		// Spanning all three columns puts this separator on its own row above the severity line;
		// it stays hidden until a message is filled.
		separator1 = toolkit.createSeparator(severityComposite, SWT.HORIZONTAL);
		GridData sepData = new GridData(SWT.FILL,
				0, true, false);
		sepData.horizontalSpan = 3;
		separator1.setLayoutData(sepData);
		separator1.setVisible(false);
		
		severityIcon = toolkit.createLabel(severityComposite, "");
		severity = new Text(severityComposite, SWT.WRAP | SWT.READ_ONLY);
		
		severity.setBackground(dateComposite.getBackground());
		shorttext = new Text(severityComposite,
				SWT.WRAP | SWT.READ_ONLY | SWT.BEGINNING);
		shorttext.setBackground(dateComposite.getBackground());
		GridData textGridData = new GridData(0, 0, false, false);
		textGridData.minimumWidth = 200;
		textGridData.horizontalAlignment = SWT.BEGINNING;
		shorttext.setLayoutData(textGridData);
		
		
		separator2 = toolkit.createSeparator(severityComposite, SWT.HORIZONTAL);
		separator2.setLayoutData(sepData);
		separator2.setVisible(false);

		// Both headings share this layout data: a fixed width of 100 px, aligned to the top so
		// they line up with multi-line bodies.
		GridData labelGridData = new GridData();
		labelGridData.minimumWidth = 100;
		labelGridData.widthHint = 100;
		labelGridData.verticalAlignment = SWT.BEGINNING;
		
		// Two-column grid with a heading on the left and a FormText body on the right.
		detailMsgComposite= toolkit.createComposite(client, SWT.WRAP);
		gd = new GridData(SWT.FILL, 0, true, false);
		gd.minimumWidth = 300;
		gd.minimumHeight = 10;
		
		detailMsgComposite.setLayoutData(gd);		
		
		 layoutComposite = new GridLayout();
		layoutComposite.numColumns = 2;
		layoutComposite.marginTop = 1;		
		detailMsgComposite.setLayout(layoutComposite);
		
		//Add space for new panel
		separator = toolkit.createSeparator(detailMsgComposite, SWT.HORIZONTAL);
		separator.setLayoutData(sepData);
		separator.setVisible(false);
		
		
		detailMessageHeading = toolkit.createLabel(detailMsgComposite, "",
				SWT.WRAP);
		detailMessageHeading.setLayoutData(labelGridData);
		
		detailMessage = 
			toolkit.createFormText(detailMsgComposite, true);
		
		
		
	
		separator = toolkit.createSeparator(detailMsgComposite, SWT.HORIZONTAL);
		separator.setLayoutData(sepData);
		separator.setVisible(false);
		
		separator4 = toolkit.createSeparator(detailMsgComposite, SWT.HORIZONTAL);
		separator4.setLayoutData(sepData);
		separator4.setVisible(false);

		separator = toolkit.createSeparator(detailMsgComposite, SWT.HORIZONTAL);
		separator.setLayoutData(sepData);
		separator.setVisible(false);
		
		actionHeading = toolkit.createLabel(detailMsgComposite, "",
				SWT.WRAP);
		actionHeading.setLayoutData(labelGridData);
		
		action = 
			toolkit.createFormText(detailMsgComposite, true);
		
		// Placeholder width until fillDetails computes one from the current client width.
		gd = new GridData(0, 0, false, false);
		gd.minimumWidth = 300;
		gd.minimumHeight = 10;
		gd.widthHint = 300;
		
		action.setLayoutData(gd);
		
		
		
		
		separator = toolkit.createSeparator(detailMsgComposite, SWT.HORIZONTAL);
		separator.setLayoutData(sepData);
		separator.setVisible(false);

		separator5 = toolkit.createSeparator(detailMsgComposite, SWT.HORIZONTAL);
		separator5.setLayoutData(sepData);
		separator5.setVisible(false);
		
		separator = toolkit.createSeparator(detailMsgComposite, SWT.HORIZONTAL);
		separator.setLayoutData(sepData);
		separator.setVisible(false);

	
		

	}
	
	
	protected void fillDetails() {
		if (message!=null) {
			
			dateTime.setEnabled(true);
			// Date and time are joined by two spaces, for example "2024-01-05  12:30:00".
			dateTime.setText(message.getDate() + "  " + message.getTime());
			dateTime.setVisible(true);
			dateComposite.layout(true);
			
			// Severity codes map as 1 ERROR, 2 WARNING, 3 INFO, 4 TRACE and 5 DEBUG, where 4 and 5
			// share the debug icon; any other code shows "UNKNOWN" and no icon.
			if ((message.getSeverity() == 1)) {
				
				severityIcon.setImage(ResourceImages.getImage("obj16/error"));
				severity.setFont(labelFont);
				severity.setText("ERROR");
				
			} else if ((message.getSeverity() == 2)) {
				
				severityIcon.setImage(ResourceImages.getImage("obj16/warning"));
				severity.setText("WARNING");
				
			} else if ((message.getSeverity() == 3)) {
				
				severityIcon.setImage(ResourceImages.getImage("obj16/info"));
				severity.setText("INFO");
				
			} else if ((message.getSeverity() == 4)) {
				
				severityIcon.setImage(ResourceImages.getImage("obj16/debug"));
				severity.setText("TRACE");
				
			} else if ((message.getSeverity() == 5)) {
				
				severityIcon.setImage(ResourceImages.getImage("obj16/debug"));
				severity.setText("DEBUG");
				
			} else {
				
				severityIcon.setImage(null);
				severity.setText("UNKNOWN");
				
			}

			
			// New layout data is set on each fill, fixing the icon at 20 px and the severity word
			// at 75 px so the short text starts in the same column.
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
			severity.setFont(errorFont);
			
			// These separators are visible only while a message is shown; clearDetails hides them
			// again.
			separator1.setVisible(true);
			separator2.setVisible(true);
			
			// If getText throws, the short text is cleared.
			try {
				shorttext.setText(message.getText());
				shorttext.setFont(errorFont);
			} catch (TMInternalException e1) {
				shorttext.setText("");
			}
				
			
			// Laying out again lets the short text wrap to its new content.
			severityComposite.layout(true);
			
			
			
			//detail message
			try {
				
				// Null or blank long text hides the row, and so does a TMInternalException thrown
				// by getLongText.
				if((null== message.getLongText()) || (message.getLongText().trim().equals(""))) {
					detailMessageHeading.setVisible(false);
					detailMessage.setVisible(false);
					separator4.setVisible(false);
					
				} else {
					detailMessageHeading.setText("Detail Message");
					detailMessageHeading.setFont(labelFont);
					setFormText(detailMessage, message.getLongText());
					detailMessageHeading.setVisible(true);
					detailMessage.setVisible(true);						
					separator4.setVisible(true);
					
					GridData gd = new GridData(0, 0, false, false);
					gd.minimumWidth = 300;
					gd.minimumHeight = 10;
					// The body takes the width left after the heading plus a 70 px margin, for
					// example 600 − 100 − 70 = 430 px.
					gd.widthHint = detailMessage.getParent().getClientArea().width - detailMessageHeading.getBounds().width - 70;
					
					detailMessage.setLayoutData(gd);
					
				}
			} catch (TMInternalException e) {
				detailMessageHeading.setVisible(false);
				detailMessage.setVisible(false);
				separator4.setVisible(false);
			}
			
			//Action
			try {
				Properties props = this.message.getExtendedData();
				// With no extended data the action row is hidden.
				if(null== props || null== props.get("Action") || ((String) props.get("Action")).trim().equals("")) {
					// An empty action is collapsed to a height of 1 px, so the hidden row takes
					// almost no vertical space.
					action.setText(formatText(""),true,false);
					actionHeading.setVisible(false);
					action.setVisible(false);
					
					GridData gd = new GridData(0, 0, false, false);
					gd.minimumWidth = 300;
					gd.minimumHeight = 1;
					gd.heightHint = 1;
					action.setLayoutData(gd);
					
					separator5.setVisible(false);
				} else {
					actionHeading.setText("What to do?");
					actionHeading.setFont(labelFont);
					setFormText(action, (String) props.get("Action"));
					actionHeading.setVisible(true);
					action.setVisible(true);						
					separator5.setVisible(true);
					
					GridData gd = new GridData(0, 0, false, false);
					gd.minimumWidth = 300;
					gd.minimumHeight = 10;
					// The heading width comes from detailMessageHeading; both headings share
					// labelGridData, so their widths are equal.
					gd.widthHint = action.getParent().getClientArea().width - detailMessageHeading.getBounds().width - 70;
					   action.setLayoutData(gd);   
				}
			}  catch (TMInternalException e) {
			}
			
			
			
			
			// Collapsing and then expanding the section makes it recompute its size for the new
			// content.
			getSection().setExpanded(false);
			getSection().setExpanded(true);
			client.layout(true);
				
		} else {
			// With no message, only the detail-message row is hidden.
			detailMessageHeading.setVisible(false);
			detailMessage.setVisible(false);
		}
	}
	
	
	
	protected void clearDetails() {
		// The reset runs only while a message is set; it empties the date and severity rows and
		// hides every optional row and separator.
		if (message!=null) {
			
			
			dateTime.setText("");
			dateTime.setVisible(false);
			
			severityIcon.setImage(null);
			severity.setText("");
			separator1.setVisible(false);		
			separator2.setVisible(false);
			separator4.setVisible(false);
			separator5.setVisible(false);
		
		
			shorttext.setText("");
			
			detailMessageHeading.setVisible(false);
			detailMessage.setVisible(false);
			actionHeading.setVisible(false);
			action.setVisible(false);
			client.layout(true);
				
		} else {
			detailMessageHeading.setVisible(false);
			detailMessage.setVisible(false);
		}
	}
	
	/**
	 * After expanding or collapsing, the section and its client are laid out again so that wrapped
	 * text fits.
	 */
	protected void expansionStateChanged(boolean expanded) {
		super.expansionStateChanged(expanded);
		getSection().layout(true);
		client.layout(true);
	}
	
	/**
	 * The text is first parsed as form markup; if the markup is rejected with an
	 * IllegalArgumentException, it is shown literally with tag parsing off.
	 */
	private void setFormText(FormText formText, String text) {
		try {
			formText.setText(formatText(text), true, false);
		} catch (IllegalArgumentException e) {
			formText.setText(text, false, false);
		}
	}

	/**
	 * Trims the text and then adds a missing <form> or </form> tag independently, for example
	 * "Disk full<br>retry" becomes "<form>Disk full<br/>retry</form>" and "" becomes
	 * "<form></form>".
	 */
	private String formatText(String text) {
		
		String result = text.trim();
		
		if (!result.startsWith("<form>")) {
			
			result = "<form>" + result;
		
		} 
		if(!result.endsWith("</form>")) {
			
			result = result + "</form>";
		}
		
		// FormText parses its markup as XML, so each HTML-style <br> must become a self-closed
		// <br/>.
		result = result.replaceAll("<br>", "<br/>");
		
		return result;
	}
	
	
	/**
	 * Builds a plain-text block with dashed rules, the date and time, the severity, the short
	 * text, the long text and the action, each ending with the platform line separator; with no
	 * message the buffer is empty.
	 */
	protected StringBuffer getMessageForClipboard() {
		StringBuffer messageForClipboard = new StringBuffer ();   
		
	    if (message != null) {
	    	
	    	messageForClipboard.append("------------------------------------------------------------------------------------------------------------------------" + 
			System.getProperty("line.separator"));
	    	messageForClipboard.append(message.getDate() + "      " + message.getTime());
	    	messageForClipboard.append(System.getProperty("line.separator"));

	    	messageForClipboard.append("------------------------------------------------------------------------------------------------------------------------" + 
			System.getProperty("line.separator"));
			
			// Each severity word is padded with spaces to 16 characters, so the short text always
			// starts in the same column.
			if ((message.getSeverity() == 1)) {				
				messageForClipboard.append("ERROR           ");
				
			} else if ((message.getSeverity() == 2)) {
				messageForClipboard.append("WARNING         ");
				
			} else if ((message.getSeverity() == 3)) {
				messageForClipboard.append("INFO            ");							
				
			} else if ((message.getSeverity() == 4)) {				
				messageForClipboard.append("TRACE           ");
				
			} else if ((message.getSeverity() == 5)) {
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
			
			messageForClipboard.append("------------------------------------------------------------------------------------------------------------------------" + 
					System.getProperty("line.separator"));
			try {
				
				if((null== message.getLongText()) || (message.getLongText().trim().equals(""))) {
					
					messageForClipboard.append("Detail Message: ");
					messageForClipboard.append("no message description available");
					messageForClipboard.append(System.getProperty("line.separator"));

				} else {
										
					messageForClipboard.append("Detail Message: ");					
					// The long text is wrapped in form markup and split on "\n", and the lines are
					// joined with 16 spaces, so "a\nb" becomes "<form>a" + 16 spaces + "b</form>"
					// + 16 spaces on a single line.
					String[] lines = formatText(message.getLongText()).split("\n");
					for (int i=0; i<lines.length; i++) {
						
						messageForClipboard.append(lines[i]);
						messageForClipboard.append("                ");
					}
					
					messageForClipboard.append(System.getProperty("line.separator"));
				}
			} catch (TMInternalException e) {

				messageForClipboard.append("Detail Message: ");
				messageForClipboard.append("no message description available");
				messageForClipboard.append(System.getProperty("line.separator"));				
			}


			messageForClipboard.append("------------------------------------------------------------------------------------------------------------------------" + 
					System.getProperty("line.separator"));
			
			//Action
			try {
				Properties props = this.message.getExtendedData();
				// With null extended data no "What to do?" line is written at all, whereas a blank
				// action writes the "no customer action available" text.
				if(null!= props) {
					if(null== props.get("Action") || ((String) props.get("Action")).trim().equals("")) {
							
						messageForClipboard.append("What to do?   : ");
						messageForClipboard.append("no customer action available");
						messageForClipboard.append(System.getProperty("line.separator"));
					} else {
						
						messageForClipboard.append("What to do?   : ");
						// The second formatText call finds both tags already present and every
						// <br> already replaced, so the result equals a single call.
						String[] lines = formatText(formatText((String) props.get("Action"))).split("\n");
						for (int i=0; i<lines.length; i++) {
							
							messageForClipboard.append(lines[i]);
							messageForClipboard.append("                ");
						}
						
						messageForClipboard.append(System.getProperty("line.separator"));						
					}
					
				}
			}  catch (TMInternalException e) {
				messageForClipboard.append("What to do?   : ");
				messageForClipboard.append("no customer action available");
				messageForClipboard.append(System.getProperty("line.separator"));				
			}
			
	    }
	   return messageForClipboard;
	}
}
