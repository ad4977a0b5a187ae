/*
 * Builds the Cut, Copy, Paste and Delete entries of a resource view. It creates the four actions
 * once and binds them to the workbench's global edit commands. On each context menu or update it
 * reads the current selection from the action context that the caller set. Menu visibility comes
 * from the selected resources' hide* flags and enablement from their can* flags, while Delete also
 * needs ResourceUtil.haveSameType. The context must be set before fillContextMenu or
 * updateActionBars runs.
 */
package com.sap.sdb.tools.ui.actiongroups;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.ui.actions.CopyResourceAction;
import com.sap.sdb.tools.ui.actions.CutResourceAction;
import com.sap.sdb.tools.ui.actions.DeleteResourceAction;
import com.sap.sdb.tools.ui.actions.PasteResourceAction;
import com.sap.sdb.tools.ui.resources.ResourceUtil;

import java.util.Iterator;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ActionGroup;

public class EditActionGroup extends ActionGroup {

	private IViewPart viewPart;
	
	private CutResourceAction cutResourceAction;
	private CopyResourceAction copyResourceAction;
	private PasteResourceAction pasteResourceAction;
	private DeleteResourceAction deleteResourceAction;
	
	public EditActionGroup(IViewPart viewPart) {
		this.viewPart = viewPart;
		
		// The view is assigned first because makeActions hands it to the cut and delete actions.
		makeActions();
	}
	
	@Override
	public void fillContextMenu(IMenuManager menu) {

		// Flags start false, so an empty selection shows all four entries. A flag turns true once
		// any resource asks to hide it and then stays true, so later resources are not consulted
		// for it. For example, resource A with hideCopy false and resource B with hideCopy true
		// leave Copy out of the menu.
		boolean hideCut = false;
		boolean hideCopy = false;
		boolean hidePaste = false;
		boolean hideDelete = false;

		IStructuredSelection selection = (IStructuredSelection)getContext().getSelection();
		for(Iterator i = selection.iterator(); i.hasNext();) {
			Object next = i.next();
			if(next instanceof IResource) {
				
				IResource resource = (IResource)next;
				
				if(!hideCut) {
					hideCut = resource.hideCut();
				}
				
				if(!hideCopy) {
					hideCopy = resource.hideCopy();
				}
				
				if(!hidePaste) {
					hidePaste = resource.hidePaste();
				}
				
				if(!hideDelete) {
					hideDelete = resource.hideDelete();
				}
				
			} else {
				
				// Any element that is not an IResource hides every entry and ends the scan.
				hideCut = true;
				hideCopy = true;
				hidePaste = true;
				hideDelete = true;
				
				break;
			}
		}
		
		if(!hideCut) {
			menu.add(cutResourceAction);
		}
		
		if(!hideCopy) {
			menu.add(copyResourceAction);
		}
		
		if(!hidePaste) {
			menu.add(pasteResourceAction);
		}
		
		if(!hideDelete) {
			menu.add(deleteResourceAction);
		}
		
	}
	
	@Override
	public void fillActionBars(IActionBars actionBars) {
		// As global handlers, these same instances run from the workbench's Edit menu and keyboard
		// shortcuts, not only from the context menu.
		actionBars.setGlobalActionHandler(ActionFactory.CUT.getId(), cutResourceAction);
		actionBars.setGlobalActionHandler(ActionFactory.COPY.getId(), copyResourceAction);	
		actionBars.setGlobalActionHandler(ActionFactory.PASTE.getId(), pasteResourceAction);
		actionBars.setGlobalActionHandler(ActionFactory.DELETE.getId(), deleteResourceAction);
		
		super.fillActionBars(actionBars);
	}
	

	@Override
	public void updateActionBars() {
		
		IStructuredSelection selection = (IStructuredSelection)getContext().getSelection();
		
		// Enablement is set before each action receives the selection.
		checkActions(selection);
		
		cutResourceAction.selectionChanged(selection);
		copyResourceAction.selectionChanged(selection);
		pasteResourceAction.selectionChanged(selection);
		deleteResourceAction.selectionChanged(selection);
		
		super.updateActionBars();
	}
	
	protected void makeActions() {
		cutResourceAction = new CutResourceAction(viewPart);
		copyResourceAction = new CopyResourceAction();
		pasteResourceAction = new PasteResourceAction();
		deleteResourceAction = new DeleteResourceAction(viewPart);
	}
	
	private void checkActions(IStructuredSelection selection) {

		// This is the menu scan inverted. Flags start true and turn false as soon as one resource
		// refuses, so a single resource that cannot cut disables Cut for the whole selection. An
		// empty selection leaves all three enabled.
		boolean enableCut = true; 
		boolean enableCopy = true; 
		boolean enablePaste = true;
		for(Iterator i = selection.iterator(); i.hasNext();) {
			Object next = i.next();
			if(next instanceof IResource) {
				
				IResource resource = (IResource)next;
				
				if(enableCut) {
					enableCut = resource.canCut();
				}
				
				if(enableCopy) {
					enableCopy = resource.canCopy();
				}
				
				if(enablePaste) {
					enablePaste = resource.canPaste();
				}
				
			} else {
				
				enableCut = false;
				enableCopy = false;
				enablePaste = false;
				
				break;
			}
		}
		
		cutResourceAction.setEnabled(enableCut);
		copyResourceAction.setEnabled(enableCopy);
		pasteResourceAction.setEnabled(enablePaste);
		// Delete follows its own rule rather than the loop above.
		deleteResourceAction.setEnabled(checkEnableDeleteAction(selection));
	}
	
	private boolean checkEnableDeleteAction(IStructuredSelection selection) {
		if(ResourceUtil.haveSameType(selection) && allResourcesCanDelete(selection)) {
			return true;
		}
		
		return false;
	}
	
	private boolean allResourcesCanDelete(IStructuredSelection selection) {
		// Elements that are not IResource are skipped, and an empty selection yields true.
		for(Iterator i = selection.iterator(); i.hasNext();) {
			Object next = i.next();
			
			if(next instanceof IResource) {
				IResource resource = (IResource)next;
				
				if(!resource.canDelete()) {
					return false;
				}
			}
		}
		
		return true;
	}
}
