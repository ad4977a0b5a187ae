package com.sap.sdb.tools.ui.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * Composite with a labelled text field for entering a user name.
 */ 
public class UserNameGroup extends Composite {

	/** The event listener for text modifications. */
    private Listener listener;
  	private Text textUserName;
    
	/**
	 * Constructor for UserNameGroup.
	 * @param parent SWT composite.
	 * @param style SWT style.
	 * @param listener Event listener.
	 */
	public UserNameGroup(Composite parent, int style, Listener listener, String userName) {
		super(parent, style);
		this.listener = listener;
		
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		setLayout(gridLayout);

		// Create the description text
		Label labelUserName = new Label(this, SWT.NONE);
		labelUserName.setText("User Name:");	

		textUserName = new Text(this, SWT.BORDER);
		// A null name leaves the field empty.
		if(userName != null)
			textUserName.setText(userName);
		
		// The listener is added after the initial text is set, so filling in the starting value
		// does not notify the listener.
		textUserName.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				handleModiyText(e);
			}
		});		
		
		textUserName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	}

    /**
     * Notifies the listener that the user name text was modified.
     * @param e The modify event.
     */
    protected void handleModiyText(ModifyEvent e) {
		if (listener != null) {
				Event changeEvent = new Event();
				changeEvent.type = SWT.Modify;
				// The listener receives SWT.Modify from this composite rather than from the text
				// field.
				changeEvent.widget = this;
				listener.handleEvent(changeEvent);
			
		}
    }
    
  	public String getUserName() {
  		return textUserName.getText();
  	}
  	
	public boolean setFocus() {
		// All text is selected first so typing replaces the current name. The method returns true
		// whether or not the field actually took focus.
		textUserName.setSelection(0, textUserName.getText().length());
		textUserName.setFocus();
		return true;
	}

}
