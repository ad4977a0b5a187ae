/*
 * Wraps a single-line Text in a margin-free composite so that it accepts only typed or pasted
 * digit characters. It selects all of its content on focus or mouse click, and reports edits to
 * the composite. The READ_ONLY and BORDER style bits move from the composite to the inner Text,
 * and all other bits stay on the composite. Callers read the content either as a string or as an
 * int parsed from it.
 */
package com.sap.sdb.tools.ui.dbm.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class NumberInput extends Composite {
	private int styleText = 0;

	private Text textNumber;

	public NumberInput(Composite parent, int style, String text) {
		super(parent, checkStyle(style));
		if ((style & SWT.READ_ONLY) != 0) {
			styleText |= SWT.READ_ONLY;
		}
		if ((style & SWT.BORDER) != 0) {
			styleText |= SWT.BORDER;
		}
		createContents(text);
	}

	@Override
	public void setEnabled(boolean enabled) {
		// The inner Text is switched first, then the composite, so both end up in the same enabled
		// state.
		textNumber.setEnabled(enabled);
		super.setEnabled(enabled);
	}

	@Override
	public boolean setFocus() {
		return textNumber.setFocus();
	}

	public String getText() {
		return textNumber.getText();
	}

	public void setText(String text) {
		textNumber.setText(text);
	}

	/**
	 * Integer.parseInt throws NumberFormatException when the field is empty or holds more digits
	 * than an int can take. The text limit of 20 digits allows values past Integer.MAX_VALUE.
	 */
	public int getValue() {
		return Integer.parseInt(textNumber.getText());
	}

	public void setValue(int value) {
		textNumber.setText(Integer.toString(value));
	}

	public void addModifyListener(ModifyListener listener) {
		textNumber.addModifyListener(listener);
	}

	public void addFocusListener(FocusListener listener) {
		textNumber.addFocusListener(listener);
	}

	// private

	private void createContents(String text) {
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		this.setLayout(layout);

		textNumber = new Text(this, styleText);
		textNumber.setText(text);
		textNumber.setTextLimit(20);
		GridData gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		gd.widthHint = 72;
		textNumber.setLayoutData(gd);
		textNumber.addFocusListener(new FocusListener() {
			@Override
			public void focusGained(FocusEvent e) {
				Text t = (Text) e.widget;
				t.selectAll();
			}

			@Override
			public void focusLost(FocusEvent e) {
				Text t = (Text) e.widget;
				if (t.getSelectionCount() > 0) {
					t.clearSelection();
				}
			}
		});
		textNumber.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				Text t = (Text) e.widget;
				t.selectAll();
			}
		});
		// Rejects the whole insertion if any character is not 0–9, so pasting "12a" inserts
		// nothing. Deletions arrive with empty text, skip the loop and pass.
		textNumber.addListener(SWT.Verify, new Listener() {
			@Override
			public void handleEvent(Event e) {
				String string = e.text;
				char[] chars = new char[string.length()];
				string.getChars(0, chars.length, chars, 0);
				for (int i = 0; i < chars.length; i++) {
					if (!('0' <= chars[i] && chars[i] <= '9')) {
						e.doit = false;
						return;
					}
				}
			}
		});
		textNumber.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// Re-fires the edit as SWT.Modify on the composite itself, so listeners added to
				// NumberInput with addListener see changes made inside the Text.
				notifyListeners(SWT.Modify, null);
			}
		});
	}

	static int checkStyle(int style) {
		return style & ~SWT.READ_ONLY & ~SWT.BORDER;
	}
}
