/*
 * Shows one database parameter's name, active value, pending new value, default and explanation in
 * a form section, and writes the same fields as indented plain text while the section is expanded.
 * Callers pass a parameter to setParameter. If the parameter lacks full information, it schedules
 * a ReadParameterJob and fills the fields when the job reports done; otherwise it fills them at
 * once. Both paths end in setContent, which moves every widget update onto the display thread. The
 * volatile currentParameter field is shared between the calling thread and that UI runnable, so
 * only the most recently passed parameter is ever drawn.
 */
package com.sap.sdb.tools.ui.dbm.editors.sections;

import com.sap.sdb.tools.databasemanagement.IDM_Parameter;
import com.sap.sdb.tools.dbm.jobs.DBMJobChangeListener;
import com.sap.sdb.tools.dbm.jobs.ReadParameterJob;
import com.sap.sdb.tools.ui.dbm.editors.plaintext.PlainTextWriter;
import com.sap.sdb.tools.ui.dbm.forms.FormEntry;
import com.sap.sdb.tools.ui.forms.editors.FormEditor;

import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class ParametersDetailsSection extends ParametersSection {
	private FormEntry name;
	private FormEntry value;
	private FormEntry newValue;
	private FormEntry defaultValue;
	private Text description;
	/**
	 * Holds the last parameter given to setParameter. The runnable in setContent compares against
	 * it by identity and drops updates for any older parameter, so a slow read job cannot
	 * overwrite a newer selection.
	 */
	private volatile IDM_Parameter currentParameter;
	
	public ParametersDetailsSection(FormEditor editor, Composite parent) {
		this(editor, parent, 0);
	}

	public ParametersDetailsSection(FormEditor editor, Composite parent, int style) {
		super(editor, parent, "Details", style);
	}

	public void createContent(Composite parent) {
		GridLayout gl = new GridLayout();
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		gl.numColumns = 2;
		parent.setLayout(gl);
		
		createValuePart(parent);
		createExplainPart(parent);
	}

	public void write(PlainTextWriter writer) {
		super.write(writer);
		// Fields are written only while the section is expanded; a collapsed section contributes
		// only what super.write emits.
		if (getSection().isExpanded()) {
			writer.increaseIndent();
			writer.writeFormEntry(name);
			writer.writeFormEntry(value);
			writer.writeFormEntry(newValue);
			writer.writeFormEntry(defaultValue);
			writer.writeLabel("Description:");
			writer.println();
			writer.increaseIndent();
			writer.writeText(description.getText());
			writer.decreaseIndent();
			writer.decreaseIndent();
		}
	}
	
	public void setParameter(final IDM_Parameter dmParameter) {
		currentParameter = dmParameter;
	    if (dmParameter != null) {
	        // The name is filled in at once, before any job finishes, so that field is not blank
	        // while the details load.
	        name.setValue(dmParameter.getName());
	        if (!dmParameter.haveFullInformation()) {
				ReadParameterJob job = new ReadParameterJob(dmParameter);
				// When the job reports done, setContent is called with the same parameter, and
				// setContent hands the widget updates to the display thread through asyncExec.
				job.addJobChangeListener(new DBMJobChangeListener() {
					public void done(IJobChangeEvent event) {
					    setContent(dmParameter);
					}
				});
				job.schedule();
			} else {
				setContent(dmParameter);
			}
	    } else {
	        // A null parameter clears every field through the same asynchronous path.
	        setContent(dmParameter);
	    }
	}

	private void createValuePart(Composite parent) {
		Composite container = toolkit.createComposite(parent);
		GridLayout gl = new GridLayout();
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		gl.numColumns = 2;
		container.setLayout(gl);
		
		name = new FormEntry(container, toolkit, "Name");
		value = new FormEntry(container, toolkit, "Value");
		newValue = new FormEntry(container, toolkit, "New Value");
		defaultValue = new FormEntry(container, toolkit, "Default");
		
		GridData gd = new GridData(SWT.FILL, 0, true, false);
		container.setLayoutData(gd);
	}
	
	private void createExplainPart(Composite parent) {
		// Read-only, multi-line text with both scroll bars. The 50-pixel height hint gives it a
		// minimum preferred height while the fill flags let it take the spare space.
		description = toolkit.createText(parent, null, SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.heightHint = 50;
		description.setLayoutData(gd);
	}
	
	private void setContent(final IDM_Parameter dmParameter) {
		// This check comes before asyncExec because getDisplay on a disposed widget throws.
		if (getSection().isDisposed()) {
			return;
		}
		
		getSection().getDisplay().asyncExec(new Runnable() {
			public void run() {
				// Checked again inside the runnable, because the section can be disposed, or
				// another parameter chosen, between posting and running. For example, if A is
				// selected and then B, A's late job result is discarded because A !=
				// currentParameter.
				if (getSection().isDisposed() || dmParameter != currentParameter) {
					return;
				}
				
				if (dmParameter != null) {
					name.setValue(dmParameter.getName());
					value.setValue(dmParameter.getActiveValue());
					// New Value is visible only while the database is online. It shows the pending
					// value when the parameter reports isChanged and is otherwise empty.
					if (dmParameter.getDatabase().getState().isOnline()) {
						if (dmParameter.isChanged()) {
							newValue.setValue(dmParameter.getValue());
							newValue.setVisible(true);
						} else {
							newValue.setValue(null);
							newValue.setVisible(true);
						}
					} else {
						newValue.setValue(null);
						newValue.setVisible(false);
					}
					defaultValue.setValue(dmParameter.getDefault());
					description.setText(dmParameter.getExplain());
				} else {
					name.setValue(null);
					value.setValue(null);
					newValue.setValue(null);
					defaultValue.setValue(null);
					description.setText("");
				}
			}
		});
	}
}
