/*
 * Shows a prepared SQL statement read-only above one row per parameter, where each row pairs a
 * type label with a text field for the user's value. createContent must run first: it builds a
 * scrolled form holding a Close button, the SQL text and 25 hidden parameter rows. drawParams then
 * grows the rows if needed, shows one row per parameter and hides the rest. getPreparedParamValues
 * copies the typed texts back into the parameter array given to drawParams. The Close button hands
 * control back to the owning editor's closePreparedStatement.
 */
package com.sap.sdb.tools.ui.sqlstudio.editor.sqleditor;

import com.sap.sdb.tools.ui.sqlstudio.dbutil.PreparedParameter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;

public class PreparedParamContainer extends Composite {

	private SQLEditorFrame m_editor;
	private ScrolledForm m_container = null;
	private Text m_sqlText = null;
	private PreparedParameter[] m_paramValues = null;
	private FormToolkit m_toolkit = null;
	/**
	 * Parallel to m_types: index i holds the value field for parameter i, and both arrays are
	 * always m_paramCount long.
	 */
	private Text[] m_values = null;
	private Label[] m_types = null;
	/**
	 * Number of built rows; it starts at INITIAL_PARAMS and only grows in drawParams.
	 */
	private int m_paramCount;
	private static final int INITIAL_PARAMS = 25;

	public PreparedParamContainer(SQLEditorFrame editor, Composite parent,
			int style) {
		super(parent, style);
		m_editor = editor;
		m_paramCount = INITIAL_PARAMS;
		m_values = new Text[m_paramCount];
		m_types = new Label[m_paramCount];
	}

	public void createContent(FormToolkit toolkit) {
		m_toolkit = toolkit;
		setLayout(new GridLayout());
		m_container = toolkit.createScrolledForm(this);
		m_container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Three columns: a type label takes one cell and its value field spans two, so each
		// parameter fills exactly one row.
		m_container.getBody().setLayout(new GridLayout(3, false));
		m_container.setExpandHorizontal(true);
		m_container.setExpandVertical(true);
		m_container.setMinWidth(200);
		m_container.setMinHeight(200);

		Button button = toolkit.createButton(m_container.getBody(),
				"Close", SWT.NONE); //$NON-NLS-N$
		button.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent event) {
				close();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
				close();
			}

		});

		// Filler for the second cell next to Close; the SQL text spans all three columns, so it
		// starts its own row.
		m_toolkit.createLabel(m_container.getBody(), ""); //$NON-NLS-N$
		m_sqlText  = toolkit.createText(m_container.getBody(), "", SWT.MULTI | SWT.READ_ONLY);
		m_sqlText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 20));
		// Rows are built hidden and labelled "Param n" until drawParams shows them with real type
		// names.
		for(int i=0; i<m_paramCount; i++) {
			m_types[i] = m_toolkit.createLabel(m_container.getBody() , "Param " + (i+1)); //$NON-NLS-N$
			m_types[i].setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
			m_types[i].setVisible(false);
			m_values[i] = toolkit.createText( m_container.getBody(), "");
			m_values[i].setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
			m_values[i].setVisible(false);
		}
		m_toolkit.paintBordersFor(m_container.getBody());
		m_toolkit.paintBordersFor(m_container);
		m_toolkit.adapt(this);
	}

	/**
	 * Needs createContent to have run, since it uses m_toolkit and m_container; the params array
	 * is kept and later filled by getPreparedParamValues.
	 */
	public void drawParams(String sql, PreparedParameter[] params) {
		m_paramValues = params;
		m_sqlText.setVisible(true);
		//
		// To make sure controls for 'params' are available, new controls are generated if needed
		//
		if (params.length > m_paramCount){
			m_paramCount = params.length;
			Text[] newValues = new Text[m_paramCount];
			Label[] newTypes = new Label[m_paramCount];
			// Existing controls are carried over so the rows already in the body are reused rather
			// than rebuilt.
			System.arraycopy(m_types, 0, newTypes, 0, m_types.length);
			System.arraycopy(m_values, 0, newValues, 0, m_values.length);
			for(int i=m_types.length; i<m_paramCount; i++) {
				newTypes[i] = m_toolkit.createLabel(m_container.getBody() , "Param " + (i+1)); //$NON-NLS-N$
				newTypes[i].setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
				newTypes[i].setVisible(false);
				newValues[i] = m_toolkit.createText( m_container.getBody(), "");
				newValues[i].setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
				newValues[i].setVisible(false);
			}
			m_values = newValues;
			m_types = newTypes;
		}
		//
		// set parameter values and types to controls, no need to visualize controls of 
		// unspecified parameter types and values
		//
		for(int i=0; i<params.length; i++) {
			// Fields are cleared on every call so values typed for an earlier statement do not
			// carry over.
			m_values[i].setVisible(true);
			m_values[i].setText("");
			m_types[i].setVisible(true);
			m_types[i].setText(params[i].getParameterTypeName());
		}
		//
		// hide the controls of unspecified parameters
		//
		for(int i=params.length; i<m_paramCount; i++) {
			m_values[i].setVisible(false);
			m_values[i].setText("");
			m_types[i].setVisible(false);
			m_types[i].setText("");
		}
		//
		// visualize
		//
		m_container.redraw();
		redraw();
		m_sqlText.setText(sql);
	}

	private void close() {
		m_editor.closePreparedStatement();
	}

	public PreparedParameter[] getPreparedParamValues() {
		// Index i of m_values matches index i of m_paramValues, both set by the last drawParams
		// call.
		for (int i = 0; i < m_paramValues.length; i++) {
			m_paramValues[i].setValue(m_values[i].getText());
		}
		return m_paramValues;
	}

	public String getPreparedSQL(){
		return m_sqlText.getText();
	}
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.swt.widgets.Widget#dispose()
	 */
	public void dispose() {
		super.dispose();
	}

}
