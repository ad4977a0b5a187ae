/*
 * A header strip shows one resource's image and label path in a CLabel. It redraws when the
 * resource is set and whenever the label provider reports a change. refresh may be called from any
 * thread: on the display thread it redraws at once, and otherwise it posts doRefresh with
 * asyncExec.
 */
package com.sap.sdb.tools.ui.explorer;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.ui.UIPlugin;
import com.sap.sdb.tools.ui.explorer.widgets.HeaderBackground;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ExplorerSubTreeHeader extends HeaderBackground  {

	private CLabel label;
	
	private ILabelProvider labelProvider = null;

    /**
     * Kept in a final field so that setLabelProvider can remove this same instance from the old
     * provider.
     */
    private final ILabelProviderListener labelProviderListener = new ILabelProviderListener() {
        public void labelProviderChanged(LabelProviderChangedEvent event) {
            handleLabelProviderChanged(event);
        }
    };

    private IResource resource;

	public ExplorerSubTreeHeader(Composite parent, FormToolkit toolkit) {
		super(parent, toolkit);
		setLabelProvider(UIPlugin.getLabelProvider());
	}
	
	public void createPartControl(Composite parent) {
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0; 
		layout.horizontalSpacing = 0;
		parent.setLayout(layout);

		label = new CLabel(parent, SWT.NONE);
		label.setBackground(parent.getBackground());
		GridData gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		label.setLayoutData(gd);
		
	}

	public void setResource(IResource resource) {
		this.resource = resource;
		refresh();
	}

    public void refresh() {
        // Once the widget is disposed, refresh does nothing.
        if (isDisposed()) {
            return;
        }
        // Called on the display thread, the label is updated synchronously; from any other thread
        // the update is queued and the caller does not wait.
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

    private void setLabelProvider(ILabelProvider labelProvider) {
        ILabelProvider oldProvider = this.labelProvider;
        // Setting the same provider again is a no-op, which avoids registering the listener twice.
        if (labelProvider == oldProvider) {
            return;
        }
        if (oldProvider != null) {
            oldProvider.removeListener(labelProviderListener);
        }
        this.labelProvider = labelProvider;
        if (labelProvider != null) {
            labelProvider.addListener(labelProviderListener);
        }
        refresh();
        // The old provider is disposed only after the listener has moved to the new one and a
        // refresh has run.
        if (oldProvider != null) {
            oldProvider.dispose();
        }
    }

    private void doRefresh() {
    	if (resource != null) {
    		label.setImage(getImage(resource));
    		// Shows the label path, not the plain label that the MultiViewer pane headers use.
    		label.setText(resource.getLabelPath());
    	} else {
    		label.setImage(null);
    		label.setText(null);
    	}
    }

	private Image getImage(IResource resource) {
		// The image comes from the shared UIPlugin label provider rather than from the
		// labelProvider field.
		return UIPlugin.getLabelProvider().getImage(resource);
    }

}
