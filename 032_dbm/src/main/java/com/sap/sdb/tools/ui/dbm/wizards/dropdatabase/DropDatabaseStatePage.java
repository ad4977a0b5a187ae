/*
 * Shows the last page of the drop-database wizard, whose title, description, detail text and
 * dialog buttons follow the state of the wizard's drop action. When the page is shown, it moves a
 * NEW action to START, builds the state group on first use, applies the current state and
 * registers for action events. When it is hidden or disposed, it unregisters. Events are filtered
 * to this page's own action and replayed on the display thread, where setPageState, refresh or
 * update redraws the group. handelBackPressed undoes the NEW-to-START step so the earlier pages
 * see an unstarted action.
 */
package com.sap.sdb.tools.ui.dbm.wizards.dropdatabase;

import com.sap.sdb.tools.databasemanagement.IDM_Action;
import com.sap.sdb.tools.databasemanagement.IDM_ActionProgressMessage;
import com.sap.sdb.tools.databasemanagement.IDM_DropDatabaseAction;
import com.sap.sdb.tools.databasemanagement.IDM_Event;
import com.sap.sdb.tools.databasemanagement.IDM_EventListener;
import com.sap.sdb.tools.databasemanagement.IDM_Object;
import com.sap.sdb.tools.dbm.DBMPlugin;
import com.sap.sdb.tools.ui.dbm.DBMUIMessages;
import com.sap.sdb.tools.ui.dbm.widgets.DropDatabaseStateGroup;
import com.sap.sdb.tools.ui.dbm.widgets.WizardStateDetails;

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

public class DropDatabaseStatePage extends DropDatabasePage implements IDM_EventListener
{  
    /**
     * Holds the DropDatabaseStateGroup once it exists; its FillLayout makes the group fill the
     * whole area.
     */
    private Composite stateContainer;
    private Composite detailsContainer;

    /**
     * Stays null until the page first becomes visible; setPageState and the event handler
     * dereference it, so both rely on setVisible(true) having run first.
     */
    private DropDatabaseStateGroup dropDatabaseStateGroup;
    private WizardStateDetails wizardStateDetails;
    

	public DropDatabaseStatePage(String pageName) 
	{
		super(pageName);
	}

	/***************************************************************************
	 * WizardPage 
	 **************************************************************************/
	@Override
	protected void createPageContent(Composite parent) 
	{
		// Zero margins and a single column stack the state area directly above the details strip.
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.numColumns = 1;
		parent.setLayout(layout);
		
		stateContainer = new Composite(parent, SWT.NONE);
		stateContainer.setLayout(new FillLayout());
		// The state area grabs spare space in both directions, while the details row below only
		// fills horizontally and keeps its natural height.
		GridData gd = new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.HORIZONTAL_ALIGN_FILL);
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		stateContainer.setLayoutData(gd);
		
		// The border frames the details text so it stands apart from the state group.
		detailsContainer = new Composite(parent, SWT.BORDER);
		detailsContainer.setLayout(new FillLayout());
		gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		detailsContainer.setLayoutData(gd);
		
		wizardStateDetails = new WizardStateDetails(detailsContainer, SWT.NONE);
		wizardStateDetails.addHyperlinkListener(hyperLinklistener);

		// The page starts incomplete; each setDetails method marks it complete once a state is
		// displayed.
		setPageComplete(false);
	}
	
	@Override
	public void setVisible(boolean visible)
	{
		if(visible)
		{
			// users press back button
			if(getDMDropDatabaseAction().getState() == IDM_Action.DM_ACTION_STATE_NEW)
			{
				// Promoting NEW to START makes the wizard's performFinish take the
				// performFinishStart branch; handelBackPressed reverses this if the user leaves
				// again.
				getDMDropDatabaseAction().setState(IDM_Action.DM_ACTION_STATE_START);
			}
			
			if(dropDatabaseStateGroup == null)
			{
				// Created only on the first show, then fonts and layout are applied to the new
				// children.
				dropDatabaseStateGroup = new DropDatabaseStateGroup(stateContainer, SWT.NONE);
				Dialog.applyDialogFont(stateContainer);
				stateContainer.layout(true, true);
			}
			
			// Must follow group creation because setPageState calls into dropDatabaseStateGroup.
			setPageState(getDMDropDatabaseAction().getState());
			
			dropDatabaseStateGroup.setInput(getDMDropDatabaseAction());
			// Pairs with removeListener on hide and in dispose. PROPERTYCHANGED events also arrive
			// but match no case in handleDMEvent's switch, so they change nothing.
			DBMPlugin.getDMManagement().getActionManager().getEventManager().addListener(this, new int[] {
				IDM_Event.DM_EVENT_ACTION_STATECHANGED,
				IDM_Event.DM_EVENT_ACTION_PROPERTYCHANGED,
				IDM_Event.DM_EVENT_ACTION_PROGRESS_MESSAGE_ADDED,
				IDM_Event.DM_EVENT_ACTION_PROGRESS_MESSAGE_CHANGED});
		}
		else
		{
			DBMPlugin.getDMManagement().getActionManager().getEventManager().removeListener(this);
			setPageComplete(false);
		}
		
		// The superclass is told last, after the content has been brought up to date.
		super.setVisible(visible);
	}

	/***************************************************************************
	 * WizardPage 
	 **************************************************************************/
	@Override
	public boolean handelBackPressed()
	{
        // Only a START action is reset to NEW; RUNNING, READY and ERROR actions keep their state,
        // and the method returns true in every case.
        if(getDMDropDatabaseAction().getState() == IDM_Action.DM_ACTION_STATE_START)
        {
            getDMDropDatabaseAction().setState(IDM_Action.DM_ACTION_STATE_NEW);
        }
                
        return true;
	}

	@Override
	public boolean handelNextPressed()
	{
		// Returns false unconditionally, whatever the action state.
		return false;
	}

	@Override
	public void dispose()
	{
		// Also unregisters here in case the page is disposed while still visible.
		DBMPlugin.getDMManagement().getActionManager().getEventManager().removeListener(this);
		super.dispose();
	}

	/*******************************************************************************
	 * IDM_EventListener
	 ******************************************************************************/
	public void handleDMEvent(final IDM_Event event) 
	{
		// Events can keep arriving after the page's control is gone; those are dropped here.
		Control control = getControl();
		if(control != null && !control.isDisposed())
		{
			IDM_Object dmObject = event.getObject();
			// Events for any other action are ignored by comparing with the wizard's own action
			// via equals.
			if(dmObject instanceof IDM_DropDatabaseAction && dmObject.equals(getDMDropDatabaseAction()))
			{
				// asyncExec runs the widget updates on the display thread, whichever thread fired
				// the event.
				getControl().getDisplay().asyncExec(new Runnable() 
				{
					public void run() 
					{
						// The control is checked again because it may be disposed between posting
						// and running.
						Control current = getControl();
						if(current == null || current.isDisposed())
						{
							return;
						}
						switch (event.getType()) 
						{
							case IDM_Event.DM_EVENT_ACTION_STATECHANGED:
								setPageState(getDMDropDatabaseAction().getState());
								break;
							case IDM_Event.DM_EVENT_ACTION_PROGRESS_MESSAGE_ADDED:
								dropDatabaseStateGroup.refresh();
								break;
							case IDM_Event.DM_EVENT_ACTION_PROGRESS_MESSAGE_CHANGED:
								// The event data is cast to the changed progress message, so only
								// that entry is redrawn, whereas an added message refreshes the
								// whole group.
								dropDatabaseStateGroup.update((IDM_ActionProgressMessage)event.getData());
								break;
						}
					}
				});
			}
		}
	}
	/***************************************************************************
	 * PRIVATE METHODS
	 **************************************************************************/
	// action states: 1 start, 2 running, 3 ready, 4 error
	private void setPageState(int state)
	{
		// NEW has no case, so only the relayout runs. For example, READY shows the result tab, the
		// ready text and only a Close label.
		switch (state)
		{
			case IDM_Action.DM_ACTION_STATE_START:
				dropDatabaseStateGroup.showSummaryTab();
				setDetailsStart();
				break;
			case IDM_Action.DM_ACTION_STATE_RUNNING:
				dropDatabaseStateGroup.showResultTab();
				setDetailsRunning();
				break;
			case IDM_Action.DM_ACTION_STATE_READY:
				dropDatabaseStateGroup.showResultTab();
				setDetailsReady();
				break;
			case IDM_Action.DM_ACTION_STATE_ERROR:
				dropDatabaseStateGroup.showResultTab();
				setDetailsError();
				break;
		}
		((Composite)getControl()).layout();
	}

	
	private void setDetailsStart()
	{
		setTitle(DBMUIMessages.getString("DropDatabase.Summary.Title.text"));
		setDescription(DBMUIMessages.getString("DropDatabase.Summary.Description.text"));
	    
		// Each state rewrites the details through the same beginText, append, finishText sequence.
		wizardStateDetails.beginText();
		wizardStateDetails.append(DBMUIMessages.getString("DropDatabase.State.Start.text"));
		wizardStateDetails.finishText();

		// The START state offers Delete and Cancel labels; pressing finish then starts the drop
		// through the wizard's performFinishStart.
		getDropDatabaseWizard().getDialog().setButtons(true,
													   true,
													   DBMUIMessages.getString("Button.Delete.text"),
													   IDialogConstants.CANCEL_LABEL);
		setPageComplete(true);
	}
	
	private void setDetailsRunning()
	{
		setTitle(DBMUIMessages.getString("DropDatabase.Deleting.Title.text"));
		setDescription(DBMUIMessages.getString("DropDatabase.Deleting.Description.text"));
	    
		wizardStateDetails.beginText();
		wizardStateDetails.append(DBMUIMessages.getString("DropDatabase.State.Runnging.text"));
		wizardStateDetails.finishText();

		// While running, the labels become Cancel and Background.
		getDropDatabaseWizard().getDialog().setButtons(false,
													   true,
													   IDialogConstants.CANCEL_LABEL,
													   DBMUIMessages.getString("Button.Background.text"));
		setPageComplete(true);
	}

	private void setDetailsReady()
	{
		setTitle(DBMUIMessages.getString("DropDatabase.Ready.Title.text"));
		setDescription(DBMUIMessages.getString("DropDatabase.Ready.Description.text"));
	    
		wizardStateDetails.beginText();
		wizardStateDetails.append(DBMUIMessages.getString("DropDatabase.State.Ready.text"));
		wizardStateDetails.finishText();

		// Once the drop is done, only the Close label is set; the other label is null.
		getDropDatabaseWizard().getDialog().setButtons(false,
													   false,
													   null,
													   IDialogConstants.CLOSE_LABEL);
	    
		setPageComplete(true);
	}

	private void setDetailsError()
	{
		setTitle(DBMUIMessages.getString("DropDatabase.Error.Title.text"));
		setDescription(DBMUIMessages.getString("DropDatabase.Error.Description.text"));
	    
		wizardStateDetails.beginText();
		wizardStateDetails.append(DBMUIMessages.getString("DropDatabase.State.Error.text"));
		// The action's exception is appended after the error text so the details show why the drop
		// failed.
		wizardStateDetails.appendException(getDMDropDatabaseAction().getException());
		wizardStateDetails.finishText();

		setPageComplete(true);    

		getDropDatabaseWizard().getDialog().setButtons(false,
													   false,
													   null,
													   IDialogConstants.CLOSE_LABEL);
	}
	
	/**
	 * All three callbacks are empty, so activating, entering or leaving a link in the details has
	 * no effect.
	 */
	private IHyperlinkListener hyperLinklistener = new IHyperlinkListener()
    {
	    public void linkActivated(HyperlinkEvent e)
	    {
	    }

	    public void linkEntered(HyperlinkEvent e)
	    {
	    }

	    public void linkExited(HyperlinkEvent e)
	    {
	    }
    };

}
