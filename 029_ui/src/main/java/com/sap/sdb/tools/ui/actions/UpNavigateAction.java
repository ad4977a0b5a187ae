package com.sap.sdb.tools.ui.actions;

import com.sap.sdb.tools.resources.ResourceImages;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.ui.detailview.DetailView;

import org.eclipse.ui.IViewPart;

/**
 * The Navigate Up Action type, which is enabled/disabled depending if there
 * is a parental resource in the navigation stack.
 * 
 */
public class UpNavigateAction extends ViewAction {

	/**
	 * Constructor
	 *
	 * @param viewPart
	 */
	public UpNavigateAction(IViewPart viewPart) {
		super(viewPart, "Up", ResourceImages.getToolImageDescriptor("up_nav", true));
		setDisabledImageDescriptor(ResourceImages.getToolImageDescriptor("up_nav", false));
		// Starts disabled; this class itself only ever disables it.
		setEnabled(false);
	}


	@Override
	public void run() {
		// Requires the view part to be a DetailView showing a resource whose parent is not null.
		IResource resource = ((DetailView) getViewPart()).getViewer().getResource();
		IResource parent = resource.getParent();
		((DetailView) getViewPart()).getViewer().setResource(parent);
		// At the root there is nothing further up to navigate to.
		if (parent.isRoot()) {
			setEnabled(false);
		}
	}
}
