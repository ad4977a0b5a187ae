/*
 * A checkable action labelled Link with Editor that mirrors an adapter's linking flag. Its checked
 * state is read from the adapter whenever one is supplied, and running the action writes the
 * current checked state back to the adapter.
 */
package com.sap.sdb.tools.ui.actions;

import com.sap.sdb.tools.resources.ResourceImages;

import org.eclipse.jface.action.Action;

public class ToggleLinkingAction extends Action {

	private IToggleLinkingAdapter toggleLinkingAdapter;

	public ToggleLinkingAction() {
		this(null);
	}

	/**
	 * Constructor
	 * 
	 * @param toggleLinkingAdapter
	 */
	public ToggleLinkingAction(IToggleLinkingAdapter toggleLinkingAdapter) {
		super("Link with Editor", ResourceImages.getToolImageDescriptor("synced", true));
		this.toggleLinkingAdapter = toggleLinkingAdapter;
		// the adapter may be supplied later via setToggleLinkingAdapter
		if (toggleLinkingAdapter != null) {
			setChecked(toggleLinkingAdapter.isLinkingEnabled());
		}
	}

	/**
	 * Replaces the adapter and resyncs the checked state from it; the argument must be non-null
	 * because its flag is read at once.
	 */
	public void setToggleLinkingAdapter(IToggleLinkingAdapter toggleLinkingAdapter) {
		this.toggleLinkingAdapter = toggleLinkingAdapter;
		setChecked(toggleLinkingAdapter.isLinkingEnabled());
	}

	@Override
	public void run() {
		toggleLinkingAdapter.setLinkingEnabled(isChecked());
	}
}
