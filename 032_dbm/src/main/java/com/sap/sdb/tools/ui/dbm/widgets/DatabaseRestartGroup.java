/*
 * Shows a wrapping notice that the database can be restarted and, when the constructor flag is
 * set, a Restart push button. A button click is re-raised as an SWT.Selection event on this
 * composite, so owners add their listener to the composite instead of reaching the button.
 */
package com.sap.sdb.tools.ui.dbm.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class DatabaseRestartGroup extends Composite
{
	public DatabaseRestartGroup(Composite parent, int style, boolean showButtonRestart)
	{
		super(parent, style);
		
		// Must come before createContent, because the info label copies this composite's
		// background.
		setBackground(parent.getBackground());
		
		createContent(showButtonRestart);
	}
	
	private void createContent(boolean showButtonRestart)
	{
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		setLayout(layout);
		
		Label info = new Label(this, SWT.WRAP);
		info.setBackground(getBackground());
		info.setText("The database can be restarted. Choose 'Restart' to restart the database now.");
		info.setLayoutData(new GridData(SWT.BEGINNING, SWT.NONE, true, false));
		
		if (showButtonRestart)
		{
			Button buttonRestart = new Button(this, SWT.NONE);
			// The ampersand marks R as the keyboard mnemonic.
			buttonRestart.setText("&Restart");
			
			// forward the button click as a selection event of this composite
			buttonRestart.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					notifyListeners(SWT.Selection, null);
				}
			});
		}
	}
}
