package com.sap.sdb.tools.ui.explorer;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.ui.UIPlugin;
import com.sap.sdb.tools.ui.explorer.widgets.HeaderBackground;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ExplorerTreeHeader extends HeaderBackground {
		
	private CLabel label;
	
	private ILabelProvider labelProvider = null;
	private final ILabelProviderListener labelProviderListener = new ILabelProviderListener() {
		public void labelProviderChanged(LabelProviderChangedEvent event) {
			handleLabelProviderChanged(event);
		}
	};
	
	private IResource resource;
	
	/**
	 * Creates the header.
	 * 
	 * @param parent parent control.
	 * @param toolkit the form toolkit.
	 */
	public ExplorerTreeHeader(Composite parent, FormToolkit toolkit) {
		super(parent, toolkit);
		
		setLabelProvider(UIPlugin.getLabelProvider());
	}

	/**
	 * (non-Javadoc)
	 * @see com.sap.sdb.tools.ui.explorer.widgets.HeaderBackground#createPartControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createPartControl(Composite parent)
	{
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 0;
		
		parent.setLayout(layout);
		
		label = new CLabel(parent, SWT.NONE);
		label.setBackground(parent.getBackground());

		Font boldFont = JFaceResources.getFontRegistry().getBold(JFaceResources.BANNER_FONT);
		label.setFont(boldFont);
		
		// Fills and grabs the horizontal space only, so the label keeps its natural height.
		GridData gd = new GridData(SWT.FILL, 0, true, false);
		label.setLayoutData(gd);
	}
			
	/**
	 * Sets the current resource selection.
	 * 
	 * @param resource the resource.
	 */
	public void setResource(IResource resource)
	{
		this.resource = resource;
		refresh();
	}
	
	/**
	 * Refresh the selection.
	 */
	public void refresh()
	{
		// A refresh requested after disposal is dropped, so a queued call never touches a disposed
		// label.
		if (isDisposed())
			return;
		
		// SWT widgets may only be touched on the display thread. Calls from other threads are
		// queued with asyncExec and run later, not at once.
		if (getDisplay().getThread() == Thread.currentThread()) {
			doRefresh();
		} else {
			getDisplay().asyncExec(new Runnable() {
				public void run() {
					doRefresh();
				}
			});				
		}
	}
	
	protected void handleLabelProviderChanged(LabelProviderChangedEvent event) {
		refresh();
	}
	
	/**
	 * Sets the <code>ILabelProvider</code> used by this header.
	 * 
	 * @param labelProvider the label provider.
	 */
	private void setLabelProvider(ILabelProvider labelProvider) {
		ILabelProvider oldProvider = this.labelProvider;
		
		// Setting the same provider again does nothing, so the listener is never registered twice.
		if (labelProvider == oldProvider)
			return;
		
		if (oldProvider != null) {
			oldProvider.removeListener(labelProviderListener);
		}
		
		this.labelProvider = labelProvider;
		
		if (labelProvider != null) {
			labelProvider.addListener(labelProviderListener);
		}
		
		// The header is redrawn with the new provider before the old one is disposed.
		refresh();		
		
		if (oldProvider != null) {
			oldProvider.dispose();
		}
		
	}
	
	/**
	 * Peforms the actual refresh.
	 */
	private void doRefresh()
	{
		// A null resource clears both the image and the text.
		if (resource != null)
		{
			label.setImage(getImageForResource(resource));
			label.setText(getTextForResource(resource));
		}
		else
		{
			label.setImage(null);
			label.setText(null);
		}
	}
	
	/**
	 * Returns the image used for the specified resource.
	 * 
	 * @param resource an <code>IResource</code>.
	 * @return the image of the resource.
	 */
	private Image getImageForResource(IResource resource) {
		return ExplorerUIPlugin.getInfoImageForResource(resource);
	}
	
	/**
	 * Returns the text used to represent the specified resource.
	 * 
	 * @param resource an <code>IResource</code>.
	 * @return the text of the resource.
	 */
	private String getTextForResource(IResource resource) {
		return ExplorerUIPlugin.getInfoTextForResource(resource);
	}
	
}
