package com.sap.sdb.tools.ui.dbm.widgets;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Input field for a database identifier.
 * Entered characters are converted to upper case,
 * unless the identifier begins with a double quote, in which case they remain unchanged.
 *
 * @see TextInput
 */
public class IdentifierInput extends TextInput {

	/**
	 * Constructor
	 * 
	 * @param parent Parent composite
	 * @param style SWT style bits
	 * @param text Text value
	 */
	public IdentifierInput(Composite parent, int style, String text) {
		super(parent, style, text);
	}
	
	/**
	 * @see com.sap.sdb.tools.ui.dbm.widgets.TextInput#initListeners()
	 */
	@Override
	protected void initListeners() {
		super.initListeners();
		
		textWidget.addVerifyListener(new VerifyListener() {
			
			public void verifyText(VerifyEvent e) {
				// Replaces the inserted text before it reaches the widget, so typed and pasted
				// text are both converted.
				e.text = checkForUpper(IdentifierInput.this.textWidget, e.text);
			}
			
		});
	}
	
	/**
	 * Make additional check of text value, before adding text.
	 * The text is left unchanged if the identifier begins with a double quote.
	 * 
	 * @param control Text control
	 * @param text Added text
	 * @return Upper case text, or the unchanged text for quoted identifiers
	 */
	private String checkForUpper(Text control, String text) {
		// The first character of the whole field decides, not the insert position. A non-empty
		// field is upper-cased unless it starts with '"'. An empty field is upper-cased unless the
		// inserted text starts with '"'. For example, pasting "ab (with the leading quote) into an
		// empty field keeps it unchanged, and typing c after it keeps c lower case.
		if (text != null && text.length() > 0 && (
			(control.getText() != null && control.getText().length() > 0 && control.getText().charAt(0) != '"')  ||
			(control.getText() == null || (control.getText() != null && control.getText().length() < 1)) && text.charAt(0) != '"'
		)) {
			return text.toUpperCase();
		}
		return text;
	}
}
