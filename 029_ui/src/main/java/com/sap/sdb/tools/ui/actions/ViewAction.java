package com.sap.sdb.tools.ui.actions;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IViewPart;

/**
 * Base class for all Database Studio view actions. See also {@link BaseResourceAction}
 * 
 */
public abstract class ViewAction extends BaseResourceAction {

	/**
	 * Constructor
	 *
	 * @param viewPart
	 * @param text
	 */
	public ViewAction(IViewPart viewPart, String text) {
		super(text);
		// The view part goes to init right after super, and getViewPart relies on getWorkbenchPart
		// returning that part as an IViewPart.
		init(viewPart);
	}

	/**
	 * Constructor
	 *
	 * @param viewPart
	 * @param text
	 * @param image
	 */
	public ViewAction(IViewPart viewPart, String text, ImageDescriptor image) {
		super(text, image);
		init(viewPart);
	}

	public IViewPart getViewPart() {
		return (IViewPart) getWorkbenchPart();
	}
}
