/*
 * Edits a storage size as a number plus a unit chosen from KB, MB, GB and Pages, or shows it as
 * one formatted text when built read-only. The constructor reads the preferred unit and the
 * locale's grouping and decimal separators, builds the widgets, then loads the IDM_SizeValue.
 * getSizeValue writes the typed text and selected unit back into that same object. Typed unit
 * letters and Shift-held combo changes move the value between units by parsing it with the old
 * unit and rendering it with the new one. Combo indexes map to unit codes by adding one.
 */
package com.sap.sdb.tools.ui.dbm.widgets;

import com.sap.sdb.tools.databasemanagement.internal.values.DM_SizeValue;
import com.sap.sdb.tools.databasemanagement.values.IDM_SizeValue;
import com.sap.sdb.tools.ui.dbm.DBMUIConfiguration;
import com.sap.sdb.tools.ui.dbm.DBMUIMessages;

import java.text.DecimalFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class SizeInput extends Composite {

	private boolean readOnly = false;
	/**
	 * Holds the BORDER and READ_ONLY bits taken from the constructor style; they go to the Text
	 * rather than to the composite.
	 */
	private int styleText = SWT.NONE;

	/**
	 * Shared by the getters, setters and listeners; setValue calls change this object in place,
	 * and getSizeValue returns the same reference.
	 */
	private IDM_SizeValue dmSize;

	// parameters
	private int preferredUnit;
	/**
	 * Read once from the default locale's DecimalFormat symbols; the verify listener uses both to
	 * decide which separators may be typed.
	 */
	private char groupingSeparator;
	private char decimalSeparator;
	
	// widgets
	private Text textSize;
	private Combo comboUnit;
	/**
	 * Index of the unit the current text is in; the selection listener reads it before overwriting
	 * it, so a Shift conversion knows the old unit.
	 */
	private int comboSelection = 0;
	
	/**
	 * True while Shift is down with the combo focused; cleared on key release and on focus loss,
	 * so a release missed elsewhere cannot leave it set.
	 */
	private boolean shiftHold = false;
	
	/**
	 * Both flags shape getNumberFormat and which separators the verify listener lets through;
	 * changing them does not reformat text already shown.
	 */
	private boolean grouping = true;
	private boolean decimals = true;
	
	public SizeInput(Composite parent, int style) {
		this(parent, style, new DM_SizeValue());
	}
	
	public SizeInput(Composite parent, int style, IDM_SizeValue dmSize) {
		super(parent, checkStyle(style));
		
		// value to pass to the text field
		if ((style & SWT.BORDER) != 0)
			styleText |= SWT.BORDER;
		
		if ((style & SWT.READ_ONLY) != 0) {
			styleText |= SWT.READ_ONLY;
			readOnly = true;
		}
		
		// initialize parameters
		this.preferredUnit = DBMUIConfiguration.getPreferredUnit();
		groupingSeparator = ((DecimalFormat)DecimalFormat.getInstance()).getDecimalFormatSymbols().getGroupingSeparator();
		decimalSeparator = ((DecimalFormat)DecimalFormat.getInstance()).getDecimalFormatSymbols().getDecimalSeparator();
		
		// createContent must run before setSizeValue, which writes into textSize and comboUnit.
		createContent();
		
		setSizeValue(dmSize);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Control#setEnabled(boolean)
	 */
	@Override
	public void setEnabled(boolean enabled) {
		textSize.setEnabled(enabled);
		// comboUnit is null in read-only mode, hence the guard; the listener methods below use the
		// same check.
		if (comboUnit != null) comboUnit.setEnabled(enabled);
		super.setEnabled(enabled);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Control#setFocus()
	 */
	@Override
	public boolean setFocus() {
		return textSize.setFocus();
	}
	
	public void setGrouping(boolean grouping) {
		this.grouping = grouping;
	}
	
	public void setDecimals(boolean decimals) {
		this.decimals = decimals;
	}
	
	public IDM_SizeValue getSizeValue() {
		// A read-only widget has no combo and takes no input, so the stored value is returned
		// unchanged. Otherwise the text is parsed with combo index plus one as the unit, e.g.
		// index 1 (MB) gives unit 2.
		if (!readOnly)
			dmSize.setValue(textSize.getText(), comboUnit.getSelectionIndex() + 1);
		return dmSize;
	}
	
	public void setSizeValue(IDM_SizeValue dmSize) {
		this.dmSize = dmSize;
		
		// Read-only mode shows value and unit in one string. Editable mode shows the number alone,
		// formatted with getNumberFormat, and resets the combo to the preferred unit whatever was
		// selected before.
		if (readOnly) {
			textSize.setText(dmSize.getText(preferredUnit));
		} else {
			textSize.setText(dmSize.getTextWithoutUnit(preferredUnit, getNumberFormat()));
			comboSelection = preferredUnit - 1;
			comboUnit.select(comboSelection);
		}
	}

	public void addModifyListener(ModifyListener listener) {
		textSize.addModifyListener(listener);
		if (comboUnit != null) comboUnit.addModifyListener(listener);
	}
	
	public void removeModifyListener(ModifyListener listener) {
		textSize.removeModifyListener(listener);
		if (comboUnit != null) comboUnit.removeModifyListener(listener);
	}
	
	public void addFocusListener(FocusListener listener) {
		textSize.addFocusListener(listener);
		if (comboUnit != null) comboUnit.addFocusListener(listener);
	}
	
	public void removeFocusListener(FocusListener listener) {
		textSize.removeFocusListener(listener);
		if (comboUnit != null) comboUnit.removeFocusListener(listener);
	}
	
	private void createContent() {
		// set font
		this.setFont(getParent().getFont());
		
		// set layout
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.numColumns = 2;
		setLayout(layout);
		
		CharsToPixels ctp = new CharsToPixels(this);
		
		// create text field
		textSize = new Text(this, styleText);
		textSize.setFont(getFont());
		
		if (readOnly) {
			textSize.setEditable(false);
			GridData gd = new GridData(SWT.FILL, SWT.NONE, true, false);
			gd.widthHint = ctp.convertWidth(10);
			textSize.setLayoutData(gd);
		} else {
			// Caps input at 20 characters, separators included.
			textSize.setTextLimit(20);
			textSize.setToolTipText(DBMUIMessages.getString("SizeInput.ToolTip.text1")); //$NON-NLS-1$
			GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
			gd.widthHint = ctp.convertWidth(10);
			textSize.setLayoutData(gd);
	
			// Selecting everything on focus and on mouse down lets a new number replace the old
			// one by simply typing.
			textSize.addFocusListener(new FocusListener() {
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
			
			textSize.addMouseListener(new MouseAdapter() {
				public void mouseDown(MouseEvent e) {
					Text t = (Text)e.widget;
					t.selectAll();
				}
			});
			
			// create combo unit
			comboUnit = new Combo(this, SWT.DROP_DOWN | SWT.READ_ONLY);
			comboUnit.setFont(getFont());
			comboUnit.add("KB"); //$NON-NLS-1$
			comboUnit.add("MB"); //$NON-NLS-1$
			comboUnit.add("GB"); //$NON-NLS-1$
			comboUnit.add("Pages"); //$NON-NLS-1$
			comboSelection = preferredUnit - 1;
			comboUnit.select(comboSelection);
			comboUnit.setToolTipText(DBMUIMessages.getString("SizeInput.ToolTip.text2")); //$NON-NLS-1$
			comboUnit.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
			
			// add listeners
			textSize.addVerifyListener(new VerifyListener() {
				public void verifyText(VerifyEvent e) {
					// unit letters switch the unit; upper case also converts the value
					if (e.character == 'k' || e.character == 'K') {
						if (e.character == 'K') {
							// Parses with the still-selected old unit before the combo switches
							// below; reversing the order would read the text in the new unit.
							dmSize.setValue(textSize.getText(), comboUnit.getSelectionIndex() + 1);
							textSize.setText(dmSize.getTextWithoutUnit(IDM_SizeValue.DM_SIZE_UNIT_KB, getNumberFormat()));
						}
						comboUnit.select(0);
						comboSelection = 0;
						// Cancels the keystroke so the letter never enters the text; e.g. typing m
						// while 5 is shown keeps 5 and selects MB.
						e.doit = false;
					} else if (e.character == 'm' || e.character == 'M') {
						if (e.character == 'M') {
							dmSize.setValue(textSize.getText(), comboUnit.getSelectionIndex() + 1);
							textSize.setText(dmSize.getTextWithoutUnit(IDM_SizeValue.DM_SIZE_UNIT_MB, getNumberFormat()));
						}
						comboUnit.select(1);
						comboSelection = 1;
						e.doit = false;
					} else if (e.character == 'g' || e.character == 'G') {
						if (e.character == 'G') {
							dmSize.setValue(textSize.getText(), comboUnit.getSelectionIndex() + 1);
							textSize.setText(dmSize.getTextWithoutUnit(IDM_SizeValue.DM_SIZE_UNIT_GB, getNumberFormat()));
						}
						comboUnit.select(2);
						comboSelection = 2;
						e.doit = false;
					} else if (e.character == 'p' || e.character == 'P') {
						if (e.character == 'P') {
							dmSize.setValue(textSize.getText(), comboUnit.getSelectionIndex() + 1);
							textSize.setText(dmSize.getTextWithoutUnit(IDM_SizeValue.DM_SIZE_UNIT_PAGES, getNumberFormat()));
						}
						comboUnit.select(3);
						comboSelection = 3;
						e.doit = false;
					} else {
						// Any other insertion, typed or pasted, is checked character by character.
						// Digits pass, and so do the grouping and decimal separators when enabled;
						// the first other character rejects the whole insertion. An empty e.text,
						// as for a deletion, skips the loop and keeps doit true. With grouping off
						// and ',' as the grouping separator, pasting 1,5 is rejected.
						String string = e.text;
				        char[] chars = new char[string.length()];
				        string.getChars(0, chars.length, chars, 0);
				        for (int i = 0; i < chars.length; i++) {
				        	if (chars[i] < '0' || chars[i] > '9') {
				        		if (grouping && chars[i] == groupingSeparator) {
				        			e.doit = true;
				        		} else if (decimals && chars[i] == decimalSeparator) {
				        			e.doit = true;
				        		} else {
				        			e.doit = false;
				        			return;
				        		}
				        	} else {
				        		e.doit = true;
				        	}
				        }
					}
				}
			});
			
			textSize.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					// Relays text edits to Modify listeners added on the composite itself.
					notifyListeners(SWT.Modify, null);
				}
			});
			
			comboUnit.addKeyListener(new KeyListener() {
				public void keyPressed(KeyEvent e) {
					if (e.keyCode == SWT.SHIFT) shiftHold = true;
				}
				public void keyReleased(KeyEvent e) {
					if (e.keyCode == SWT.SHIFT) shiftHold = false;
				}
			});
			
			comboUnit.addFocusListener(new FocusListener() {
				public void focusGained(FocusEvent e) { }
				public void focusLost(FocusEvent e) {
					shiftHold = false;
				}
			});
			
			comboUnit.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// with shift held, convert the value into the newly selected unit
					if (shiftHold) {
						// comboSelection still holds the previous index, e.g. previous GB (index
						// 2) parses as unit 3; the text is then rendered in the new index plus
						// one.
						dmSize.setValue(textSize.getText(), comboSelection + 1);
						textSize.setText(dmSize.getTextWithoutUnit(comboUnit.getSelectionIndex() + 1, getNumberFormat()));
					}
					// Recorded even without Shift, so from then on the text is read in the new
					// unit.
					comboSelection = comboUnit.getSelectionIndex();
				}
			});
		}
	}

	/**
	 * Builds the pattern from the two flags: both on gives #,##0.00, grouping only gives #,##0,
	 * decimals only gives 0.00, and neither gives 0.
	 */
	private String getNumberFormat() {
		StringBuffer s = new StringBuffer();
		if (grouping) s.append("#,##"); //$NON-NLS-1$
		s.append("0"); //$NON-NLS-1$
		if (decimals) s.append(".00"); //$NON-NLS-1$
		return s.toString();
	}
	
	/**
	 * Strips BORDER and READ_ONLY from the composite's style; e.g. BORDER|READ_ONLY|X passes just
	 * X to super.
	 */
	static int checkStyle(int style) {
		int mask = SWT.BORDER | SWT.READ_ONLY;
		return style & ~mask;
	}
}
