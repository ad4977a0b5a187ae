/*
 * Wraps one Text in a zero-margin composite and forwards the common text, listener, editability
 * and limit calls to it. The constructor style goes to the Text, not to the composite.
 * createContent builds the field and then calls initListeners. Both are protected and run from the
 * constructor, so overriding versions execute before subclass field initializers have run.
 */
package com.sap.sdb.tools.ui.dbm.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class TextInput extends Composite {

	private int styleText = SWT.NONE;
	
	// widgets
	protected Text textWidget;
	
	public TextInput(Composite parent, int style, String text) {
		super(parent, SWT.NONE);
		// Must be set before createContent, which reads it when building the Text.
		styleText = style;
		createContent(text);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Control#setEnabled(boolean)
	 */
	@Override
	public void setEnabled(boolean enabled) {
		textWidget.setEnabled(enabled);
		super.setEnabled(enabled);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Control#setFocus()
	 */
	@Override
	public boolean setFocus() {
		return textWidget.setFocus();
	}
	
	/**
	 * Exposes the inner Text for calls this class does not forward.
	 */
	public Text getControl() {
		return textWidget;
	}
	
	public String getText() {
		return textWidget.getText();
	}
	
	public void setText(String text) {
		textWidget.setText(text);
	}

	public void addModifyListener(ModifyListener listener) {
		textWidget.addModifyListener(listener);
	}

	public void removeModifyListener(ModifyListener listener) {
		textWidget.removeModifyListener(listener);
	}

	public void addFocusListener(FocusListener listener) {
		textWidget.addFocusListener(listener);
	}
	
	public void removeFocusListener(FocusListener listener) {
		textWidget.removeFocusListener(listener);
	}

	public void addVerifyListener(VerifyListener listener) {
		textWidget.addVerifyListener(listener);
	}
	
	public void removeVerifyListener(VerifyListener listener) {
		textWidget.removeVerifyListener(listener);
	}

	public boolean getEditable() {
		return textWidget.getEditable();
	}

	public void setEditable(boolean editable) {
		textWidget.setEditable(editable);
	}
	
	public int getTextLimit() {
		return textWidget.getTextLimit();
	}

	public void setTextLimit(int limit) {
		textWidget.setTextLimit(limit);
	}
	
	protected void createContent(String text) {
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
	
		setLayout(layout);

		textWidget = new Text(this, styleText);
		textWidget.setText(text);
	
		GridData gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		// Fixed width hint in pixels; because the cell grabs excess horizontal space, the field
		// can grow wider.
		gd.widthHint = 72;
		textWidget.setLayoutData(gd);

		initListeners();
	}
	
	protected void initListeners() {
		// Focus gain selects all text, but a mouse press clears the selection again, so only
		// keyboard focus leaves the text selected.
		textWidget.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
				Text t = (Text)e.widget;
				t.selectAll();
			}
	
			public void focusLost(FocusEvent e) {
				Text t = (Text)e.widget;
				if (t.getSelectionCount() > 0)
					t.clearSelection();
			}
		});
		
		textWidget.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				Text t = (Text)e.widget;
				t.clearSelection();
			}
		});
		
		textWidget.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Relays text edits to Modify listeners added on the composite itself; those added
				// through addModifyListener go straight to the Text.
				notifyListeners(SWT.Modify, null);
			}
		});
	}
}
