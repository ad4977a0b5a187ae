/*
 * Shows the summary, then the progress and result, of the shared create-database action, and
 * adjusts the page title, details text and dialog buttons to the action's state. Showing the page
 * moves a new action to the start state, builds the state view once, and registers the page for
 * action events; hiding or disposing it unregisters. Events may arrive off the UI thread, so
 * handleDMEvent re-posts them with asyncExec, and each state change goes through setPageState.
 * Going back from the start state resets it to new, so the next show begins again at the summary.
 */
package com.sap.sdb.tools.ui.dbm.wizards.createdatabase;

import com.sap.sdb.tools.databasemanagement.IDM_Action;
import com.sap.sdb.tools.databasemanagement.IDM_ActionProgressMessage;
import com.sap.sdb.tools.databasemanagement.IDM_CreateDatabaseAction;
import com.sap.sdb.tools.databasemanagement.IDM_Event;
import com.sap.sdb.tools.databasemanagement.IDM_EventListener;
import com.sap.sdb.tools.databasemanagement.IDM_Object;
import com.sap.sdb.tools.dbm.DBMPlugin;
import com.sap.sdb.tools.ui.dbm.DBMUIMessages;
import com.sap.sdb.tools.ui.dbm.widgets.CreateDatabaseStateDetails;
import com.sap.sdb.tools.ui.dbm.widgets.CreateDatabaseStateGroup;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;

public class CreateDatabaseStatePage extends CreateDatabasePage	implements IDM_EventListener
{
    private Composite stateContainer;
    private Composite detailsContainer;
    
    private CreateDatabaseStateGroup 	createDatabaseStateGroup;
    private CreateDatabaseStateDetails 	createDatabaseStateDetails;
    
    private IHyperlinkListener hyperLinklistener = new IHyperlinkListener()
    {
        public void linkActivated(HyperlinkEvent event)
        {
        }
        
        public void linkEntered(HyperlinkEvent event)
        {
        }
        
        public void linkExited(HyperlinkEvent event)
        {
        }
    };
    
    public CreateDatabaseStatePage(String pageName)
    {
        super(pageName);
    }
 
    protected void createPageContent(Composite parent)
    {
    	GridLayout          gl;
        GridData          	gd;

        gl = new GridLayout();
		gl.marginWidth = 0;
		gl.marginHeight = 0;
        gl.numColumns = 1;
        parent.setLayout(gl);

        stateContainer = new Composite(parent, SWT.NONE);
        stateContainer.setLayout(new FillLayout());
        stateContainer.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
        
        // The bordered details area takes full width but only its natural height, while the state
        // container above it takes the remaining space.
        detailsContainer = new Composite(parent, SWT.BORDER);
        detailsContainer.setLayout(new FillLayout());
        gd = new GridData(GridData.FILL, SWT.NONE, true, false);
        detailsContainer.setLayoutData(gd);
		       
        createDatabaseStateDetails = new CreateDatabaseStateDetails(detailsContainer, SWT.NONE);
        createDatabaseStateDetails.addHyperlinkListener(hyperLinklistener);
        
        setPageComplete(false);
    }
 

    public void setVisible(boolean visible)
    {
        if (visible)
        {
	        // Only a NEW action moves to START. An action that is running or finished keeps its
	        // state, so returning to the page shows its current result.
	        if (getDMCreateDatabaseAction().getState() == IDM_Action.DM_ACTION_STATE_NEW)
	        	getDMCreateDatabaseAction().setState(IDM_Action.DM_ACTION_STATE_START);

        	// The state group is created on first show rather than in createPageContent; the font
        	// and layout are then refreshed so the new widgets get sized.
        	if (createDatabaseStateGroup == null)
        	{
        		createDatabaseStateGroup = new CreateDatabaseStateGroup(stateContainer, SWT.NONE);
		        Dialog.applyDialogFont(stateContainer);
		        stateContainer.layout(true,true);
        	}

	        setPageState(getDMCreateDatabaseAction().getState());  
       
	        createDatabaseStateGroup.setInput(getDMCreateDatabaseAction());
	        
			// register data event listener
			DBMPlugin.getDMManagement().getActionManager().getEventManager().addListener(
					this, 
					new int[] {IDM_Event.DM_EVENT_ACTION_STATECHANGED,
							IDM_Event.DM_EVENT_ACTION_PROPERTYCHANGED,
							IDM_Event.DM_EVENT_ACTION_PROGRESS_MESSAGE_ADDED,
							IDM_Event.DM_EVENT_ACTION_PROGRESS_MESSAGE_CHANGED});
	    }
        else
		{
	        // remove data event listener
			DBMPlugin.getDMManagement().getActionManager().getEventManager().removeListener(this);

	    	// A hidden page is marked incomplete; on the next show, setPageState sets completeness
	    	// again for the four states it handles.
	    	setPageComplete(false);
        }
		
		super.setVisible(visible);
    }

    public void dispose()
    {
        // remove data event listener
        DBMPlugin.getDMManagement().getActionManager().getEventManager().removeListener(this);

        super.dispose();
    }

    
    
    /**
     * Only the START state is reset. Going back from a running or finished action leaves its state
     * unchanged.
     */
    public boolean handelBackPressed()
    {
    	// reset the action state when going back from the summary
    	if (getDMCreateDatabaseAction().getState() == IDM_Action.DM_ACTION_STATE_START)
    		getDMCreateDatabaseAction().setState(IDM_Action.DM_ACTION_STATE_NEW);

        return true;
    }
    
    public boolean handelNextPressed()
    {
    	// Always false, so this page never advances through Next.
    	return false;
    }
    
    
    /*
     * @see com.sap.sdb.tools.databasemanagement.IDM_EventListener#handleDMEvent(com.sap.sdb.tools.databasemanagement.IDM_Event)
     */
    public void handleDMEvent(final IDM_Event event)
	{
    	Control control = getControl();

    	// Events that arrive before the controls exist or after disposal are ignored.
    	if (control == null || control.isDisposed())
    		return;

		final IDM_Object dmObject = event.getObject();

		// Only events about this wizard's own action are handled, since other actions report
		// through the same event manager.
		if (dmObject instanceof IDM_CreateDatabaseAction && dmObject.equals(getDMCreateDatabaseAction()))
		{
			getControl().getDisplay().asyncExec(
                    new Runnable()
                    {
						public void run()
						{
							// Checked again inside the runnable because the page may be disposed
							// between posting and running.
							Control runControl = getControl();
							if (runControl == null || runControl.isDisposed())
								return;

			                // A state change re-applies the whole page state. A changed progress
			                // message updates just that message, while an added one refreshes the
			                // group.
			                switch (event.getType())
							{
								case IDM_Event.DM_EVENT_ACTION_STATECHANGED:
									setPageState(getDMCreateDatabaseAction().getState());
								break;
			            		
								case IDM_Event.DM_EVENT_ACTION_PROGRESS_MESSAGE_CHANGED:
									createDatabaseStateGroup.update((IDM_ActionProgressMessage)event.getData());
								break;
	
								case IDM_Event.DM_EVENT_ACTION_PROGRESS_MESSAGE_ADDED:
									createDatabaseStateGroup.refresh();
								break;	
		                	}
			            }
			        }
			);
	    }
	}
    
    
    private void setPageState(int state)
    {
        // States other than these four only re-layout the page, leaving the title, buttons and
        // completeness as they were.
        switch (state)
    	{
        	case IDM_Action.DM_ACTION_STATE_START:
	        	createDatabaseStateGroup.showSummaryTab();
	    		setDetailsStart();
	        break;

        	case IDM_Action.DM_ACTION_STATE_RUNNING:
	            createDatabaseStateGroup.showResultTab();
        		setDetailsRunning();
        	break;

        	case IDM_Action.DM_ACTION_STATE_READY:
	            createDatabaseStateGroup.showResultTab();
        		setDetailsReady();
        	break;
  		 	
        	case IDM_Action.DM_ACTION_STATE_ERROR:
	            createDatabaseStateGroup.showResultTab();
        		setDetailsError();
       	break;
        }

        ((Composite)getControl()).layout();
    }
    
    
    private void setDetailsStart()
    {
    	setTitle(DBMUIMessages.getString("CreateDatabase.Summary.Title.text"));
    	setDescription(DBMUIMessages.getString("CreateDatabase.Summary.Description.text"));
    	
    	createDatabaseStateDetails.beginText();
   		createDatabaseStateDetails.append(DBMUIMessages.getString("CreateDatabase.State.Start.text"));
    	createDatabaseStateDetails.finishText();
    	
		// The START state pairs a Start label with Cancel.
		getCreateDatabaseWizard().getDialog().setButtons(
    			true, true, 
    			DBMUIMessages.getString("Button.Start.text"), 
    			IDialogConstants.CANCEL_LABEL);   
		
		setPageComplete(true);
    }
    
    
    private void setDetailsRunning()
    {       
    	setTitle(DBMUIMessages.getString("CreateDatabase.Creating.Title.text"));
    	setDescription(DBMUIMessages.getString("CreateDatabase.Creating.Description.text"));
    	
    	createDatabaseStateDetails.beginText();
   		createDatabaseStateDetails.append(DBMUIMessages.getString("CreateDatabase.State.Runnging.text"));
   		createDatabaseStateDetails.finishText();
   		
		// While the action runs, the labels are Cancel and a background option.
		getCreateDatabaseWizard().getDialog().setButtons(
	        	false, true, 
				IDialogConstants.CANCEL_LABEL,
				DBMUIMessages.getString("Button.Background.text")); 		
		
		setPageComplete(true);
    }
    
    
    private void setDetailsReady()
    {		
    	setTitle(DBMUIMessages.getString("CreateDatabase.Ready.Title.text"));
    	setDescription(DBMUIMessages.getString("CreateDatabase.Ready.Description.text"));

    	createDatabaseStateDetails.beginText();
   		createDatabaseStateDetails.append(DBMUIMessages.getString("CreateDatabase.State.Ready.text"));
    	createDatabaseStateDetails.finishText();
    	
		// READY and ERROR both offer only Close, with no first label.
		getCreateDatabaseWizard().getDialog().setButtons(
				false, false, 
	        	null,
	        	IDialogConstants.CLOSE_LABEL); 
		        	
		setPageComplete(true);
    }  

                
    private void setDetailsError()
    {		
    	setTitle(DBMUIMessages.getString("CreateDatabase.Error.Title.text"));
    	setDescription(DBMUIMessages.getString("CreateDatabase.Error.Description.text"));
    	
    	createDatabaseStateDetails.beginText();
   		createDatabaseStateDetails.append(DBMUIMessages.getString("CreateDatabase.State.Error.text"));
   		// The error details include the exception recorded on the action.
   		createDatabaseStateDetails.appendException(getDMCreateDatabaseAction().getException());
    	createDatabaseStateDetails.finishText();

    	setPageComplete(true);
		getCreateDatabaseWizard().getDialog().setButtons(
				false, false, 
	        	null,
	        	IDialogConstants.CLOSE_LABEL); 
    }
 }
