/*
 * Modal JFace dialog that lets the user build one SQL filter condition on a result column and
 * returns it as a text fragment, for example " NOT LIKE 'a%'" for a character column. The
 * constraint type passed to the constructor decides which widgets createDialogArea lays out in a
 * three-column grid. internalGetValue later reads those same widgets to assemble the operator and
 * operands, and the column's java.sql.Types code decides in getTextValue whether operands are
 * quoted. The fragment is captured only when OK is pressed, and getValue hands it out after the
 * dialog closes, or null after Cancel.
 */
package com.sap.sdb.tools.ui.sqlstudio.dialogs;

import com.sap.sdb.tools.ui.sqlstudio.editor.resulteditor.ResultContainer;

import java.sql.Types;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ConstraintDialog extends Dialog {
	/**
	 * Operators offered in the read-only combo for the comparison filter; the chosen item text is
	 * copied verbatim into the fragment.
	 */
	private static final String[] EQUALS_ETC_ITMS = {"=", "<>", ">", "<", "<=", ">="};

	private String m_title = "Filter Value";
	private int m_colType;
	private Text m_text;
	private Text m_text2;
	private Text m_escape;
	private Button m_default;
	private Button m_default2;
	private Button m_emptyValue;
	private Button m_not;
	private List m_inList;
	private Combo m_equals_etc;
	/**
	 * Result for callers: set from the widgets on OK, null on any other button, and null before
	 * any button is pressed.
	 */
	private String m_value;
	/**
	 * Compared only against the ResultContainer FILTER_ constants; a value matching none of them
	 * makes internalGetValue return an empty string.
	 */
	private int m_constraintType; // 0 = Default, 1 = Like, 2 = Between 3 = in list
	
	public ConstraintDialog(Shell parentShell, int colType, int constraintType) {
		super(parentShell);
		m_colType = colType;
		m_constraintType = constraintType;
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		// The widgets are read here, before super.buttonPressed closes the dialog and disposes
		// them, so getValue never has to touch a widget afterwards.
		if (buttonId == IDialogConstants.OK_ID) {
			m_value = internalGetValue();

		} else {
			m_value = null;
		}
		super.buttonPressed(buttonId);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		if (m_title != null) {
			shell.setText(m_title);
		}
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID,
				IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.CANCEL_LABEL, false);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		// Three columns let a label, its text field and a checkbox share one row; the widgets
		// below fill cells in creation order, so reordering them changes the layout.
		if (!(composite.getLayout() instanceof GridLayout)) {
			composite.setLayout(new GridLayout());
		}
		((GridLayout) composite.getLayout()).numColumns = 3;		
		
		// Equals Smaller Etc.
		if (m_constraintType == ResultContainer.FILTER_EQUALS_ETC) {
			// In comparison mode a combo takes the place of the Not checkbox, so m_not stays null
			// and internalGetValue skips the NOT prefix.
			m_equals_etc = new Combo(composite, SWT.READ_ONLY);
			m_equals_etc.setItems(EQUALS_ETC_ITMS);
			// Preselecting the first item keeps getSelectionIndex at zero or above when the value
			// is read.
			m_equals_etc.select(0);
		} else {
			m_not = new Button(composite, SWT.CHECK);
			m_not.setText("Not");
			GridData notGirdData = new GridData(GridData.FILL_HORIZONTAL);
			if (m_constraintType != ResultContainer.FILTER_EQUALS_ETC) {
				// The Not checkbox fills a whole row so the next widget starts on a fresh line.
				notGirdData.horizontalSpan = 3;
			}
			
			m_not.setLayoutData(notGirdData);
		}
		
		if (m_constraintType == ResultContainer.FILTER_LIKE) {
			new Label(composite, SWT.NONE).setText("Like Expression");
		}
		
		if (m_constraintType == ResultContainer.FILTER_BETWEEN) {
			new Label(composite, SWT.NONE).setText("Between");
		}
		m_text = new Text(composite, SWT.BORDER | SWT.SINGLE);
		GridData textGridData = new GridData(GridData.FILL_HORIZONTAL);
		// In list mode the entry field spans the row, because the list and its buttons take the
		// next row.
		if (m_constraintType == ResultContainer.FILTER_IN)
			textGridData.horizontalSpan = 3;
		m_text.setLayoutData(textGridData);
		
		if (m_constraintType == ResultContainer.FILTER_IN) {
			m_inList = new List(composite, SWT.BORDER | SWT.SINGLE);
			GridData inListGridData = new GridData(GridData.FILL_HORIZONTAL);
			inListGridData.horizontalSpan = 2;
			m_inList.setLayoutData(inListGridData);
			
			Composite compositeButton = new Composite(composite, SWT.NONE);
			compositeButton.setLayout(new GridLayout());
			compositeButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			Button add = new Button(compositeButton, SWT.NONE);
			add.setText("Add");
			add.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			
			// Copies the entry text into the list, ignoring empty text and text already present,
			// so no value appears twice in the IN clause.
			add.addSelectionListener(new SelectionListener() {
				public void widgetDefaultSelected(SelectionEvent e) {
					String tmp = m_text.getText();
					
					if (tmp.length() > 0) {
						if (m_inList.indexOf(tmp) < 0)
							m_inList.add(m_text.getText());
					}
				}
				
				public void widgetSelected(SelectionEvent e) {
					String tmp = m_text.getText();
	
					if (tmp.length() > 0) 
						if (m_inList.indexOf(tmp) < 0)
							m_inList.add(m_text.getText());
				}
			});
			
			Button remove = new Button(compositeButton, SWT.NONE);
			remove.setText("Remove");
			remove.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			remove.addSelectionListener(new SelectionListener() {
				public void widgetDefaultSelected(SelectionEvent e) {
					int index = m_inList.getSelectionIndex();
					
					// Nothing is removed when no list item is selected, which gives index -1.
					if (index > -1)
						m_inList.remove(index);
				}
				
				public void widgetSelected(SelectionEvent e) {
					int index = m_inList.getSelectionIndex();
					
					if (index > -1)
						m_inList.remove(index);
				}
			});
			
			// When ticked, an empty string literal is added to the IN list.
			m_emptyValue = new Button(composite, SWT.CHECK);
			m_emptyValue.setText("Empty Value in List");			
		} 
		
		m_default = new Button(composite, SWT.CHECK);
		if (m_constraintType == ResultContainer.FILTER_IN)
			m_default.setText("Default in List");
		else
			m_default.setText("Default");
		GridData defaultGirdData = new GridData(GridData.FILL_HORIZONTAL);
		m_default.setLayoutData(defaultGirdData);
		// Outside list mode, ticking Default disables the operand field because the keyword
		// DEFAULT replaces its text; in list mode the field stays active for further entries.
		if (m_constraintType != ResultContainer.FILTER_IN) { 
			m_default.addSelectionListener(new SelectionListener() {
				public void widgetDefaultSelected(SelectionEvent e) {
					m_text.setEditable(!m_default.getSelection());
					m_text.setEnabled(!m_default.getSelection());
				}
				public void widgetSelected(SelectionEvent e) {
					m_text.setEditable(!m_default.getSelection());
					m_text.setEnabled(!m_default.getSelection());
				}
			});
		}
		
		if (m_constraintType == ResultContainer.FILTER_BETWEEN) {
			new Label(composite, SWT.NONE).setText("And");
			m_text2 = new Text(composite, SWT.BORDER | SWT.SINGLE);
			m_text2.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			// Second bound of BETWEEN with its own Default toggle; it is read only for the BETWEEN
			// type.
			m_default2 = new Button(composite, SWT.CHECK);
			m_default2.setText("Default");
			defaultGirdData = new GridData(GridData.FILL_HORIZONTAL);
			m_default2.setLayoutData(defaultGirdData);
			m_default2.addSelectionListener(new SelectionListener() {
				public void widgetDefaultSelected(SelectionEvent e) {
					m_text2.setEditable(!m_default2.getSelection());
					m_text2.setEnabled(!m_default2.getSelection());
				}
				public void widgetSelected(SelectionEvent e) {
					m_text2.setEditable(!m_default2.getSelection());
					m_text2.setEnabled(!m_default2.getSelection());
				}
			});	
		}
		
		if (m_constraintType == ResultContainer.FILTER_LIKE) {
			new Label(composite, SWT.NONE).setText("Escape Expression");
			// Optional escape character, appended only when non-empty and wrapped in single quotes
			// exactly as typed.
			m_escape = new Text(composite, SWT.BORDER | SWT.SINGLE);
			m_escape.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));		
		}
		
		m_text.setFocus();
		
		applyDialogFont(composite);
		return composite;
	}

	public String getValue() {
		return m_value;
	}
	
	/**
	 * Concatenates a leading space, an optional NOT, the operator and then the operands. Example
	 * for a VARCHAR column with "=" chosen and text abc: " " becomes " =", then " = ", then " =
	 * 'abc'". For IN with items a and b and both Default and Empty Value ticked, the result is "
	 * IN ('a','b',DEFAULT,'')".
	 */
	public String internalGetValue() {
		String tmp = " ";
		
		// m_not is null in comparison mode, hence the null check.
		if (m_not != null && m_not.getSelection()) {
			tmp = tmp + "NOT ";
		}
		
		if (m_constraintType == ResultContainer.FILTER_EQUALS_ETC) {
			tmp = tmp + m_equals_etc.getItem(m_equals_etc.getSelectionIndex());
		} else if (m_constraintType == ResultContainer.FILTER_LIKE) {
			tmp = tmp + "LIKE";
		} else if (m_constraintType == ResultContainer.FILTER_IN) {
			tmp = tmp + "IN (";
		} else if (m_constraintType == ResultContainer.FILTER_BETWEEN) {
			tmp = tmp + "BETWEEN";
		} else {
			return ""; // should not be the case
		}
		
		if (m_constraintType == ResultContainer.FILTER_IN) {
			// put in all values from the list
			int itemCount = m_inList.getItemCount();
			boolean inListHasValues = itemCount > 0;
			if (inListHasValues) {
				for (int i = 0; i < itemCount; i++) {
					tmp = tmp + getTextValue(m_inList.getItem(i));
					if (i < itemCount - 1)
						tmp = tmp + ",";
				}
			}
			
			// A comma is added only when something comes before it, so with no list items and only
			// Empty Value ticked the clause is " IN ('')".
			if (m_default.getSelection()) {
				if (inListHasValues)
					tmp = tmp + ",";
				tmp = tmp + "DEFAULT";
			}
			
			if (m_emptyValue.getSelection()) {
				if (inListHasValues || m_default.getSelection())
					tmp = tmp + ",";
				tmp = tmp + "''";
			}
		} else {
			// All non-list types put one space between operator and operand, for example " BETWEEN
			// 1 AND 5" for an integer column.
			tmp = tmp + " ";
			if (m_default.getSelection()) {
				tmp = tmp + "DEFAULT";
			} else {
				tmp = tmp + getTextValue(m_text.getText());
			}
			
		}
		
		if (m_constraintType == ResultContainer.FILTER_IN)
			tmp = tmp + ")";
		if (m_constraintType == ResultContainer.FILTER_BETWEEN) {
			tmp = tmp + " AND ";
			if (m_default2.getSelection()) {
				tmp = tmp + "DEFAULT";
			} else {
				tmp = tmp + getTextValue(m_text2.getText());
			}			
		}
		
		if (m_escape != null && m_escape.getText().length() > 0)
			tmp = tmp + " ESCAPE '" + m_escape.getText() + "'";
		
		return tmp;
	}
	
	/**
	 * Wraps an operand according to the column type. BINARY becomes x'text'; character, date and
	 * time types become 'text'; any other type, such as a number, is inserted bare. The text
	 * itself is not altered.
	 */
	private String getTextValue(String text) {
		String tmp = "";
		
		if (m_colType == Types.BINARY)
			tmp = tmp + "x'";
		
		if ((m_colType == Types.CHAR) || (m_colType == Types.CLOB) || (m_colType == Types.LONGVARCHAR) || (m_colType == Types.DATE) || (m_colType == Types.TIMESTAMP) || (m_colType == Types.TIME) || (m_colType == Types.VARCHAR)) {
			tmp = tmp + "'";
		}		
		
		tmp = tmp + text;
		
		// BINARY is included here so that the x' prefix gets its closing quote.
		if ((m_colType == Types.BINARY) || (m_colType == Types.CHAR) || (m_colType == Types.CLOB) || (m_colType == Types.LONGVARCHAR) || (m_colType == Types.DATE) || (m_colType == Types.TIMESTAMP) || (m_colType == Types.TIME) || (m_colType == Types.VARCHAR)) {
			tmp = tmp + "'";
		}

		return tmp;
	}
}
