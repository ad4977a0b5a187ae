/*
 * Adds a lock overlay to repository collections and files in viewers, and lets callers request
 * label updates. decorate does nothing until the core user is open. After that it adds the lock
 * icon when the element reports it is locked. Internal, URL and DAV failures get an error icon,
 * and a required authorization gets the missing-image descriptor. getDecorator finds the
 * workbench-held instance through the decorator manager by id. refresh uses that instance to post
 * a label-changed event for the given elements on the UI thread.
 */
package com.sap.sdb.tools.ui.repository.decorators;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.jrs.api.JrsAuthorizationRequiredException;
import com.sap.sdb.tools.jrs.api.JrsInternalException;
import com.sap.sdb.tools.jrs.api.JrsMalformedURLException;
import com.sap.sdb.tools.resources.repository.impl.RepLog;
import com.sap.sdb.tools.resources.repository.impl.RepositoryFile;
import com.sap.sdb.tools.resources.repository.impl.RepositoryGenerellCollection;
import com.sap.sdb.tools.ui.repository.RepositoryUIPlugin;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IDecoratorManager;
import org.eclipse.ui.PlatformUI;
import org.eclipse.webdav.internal.kernel.DAVException;

public class ResourceLockedDecorator extends LabelProvider implements ILightweightLabelDecorator {

	//Icons for none, lock and error decoration
	private static final ImageDescriptor NONE		= ImageDescriptor.getMissingImageDescriptor();
	private static final ImageDescriptor LOCKED		= RepositoryUIPlugin.getImageDescriptor("obj16/"+"rep_lock_decorator");
	private static final ImageDescriptor ERROR		= RepositoryUIPlugin.getImageDescriptor("obj16/"+"rep_error_decorator");
	
	
	/**
	 * getDecorator can find the running instance only through this id, so it must match the id the
	 * decorator manager knows.
	 */
	private static String DECORATOR_ID ="com.sap.sdb.tools.ui.repository.ResourceCollectionLockDecorator";
		
	/**
	 * Returns null while the decorator is disabled, so callers must check the result before using
	 * it.
	 */
	public static ResourceLockedDecorator getDecorator(){
		IDecoratorManager decoratorManager = PlatformUI.getWorkbench().getDecoratorManager();
		if (decoratorManager.getEnabled(DECORATOR_ID)) {
			return (ResourceLockedDecorator)decoratorManager.getBaseLabelProvider(DECORATOR_ID);
		}
		return null;
	}
	
	public void decorate(Object element,IDecoration decoration) {
		RepLog.getLogger().trace();
		// Lock state is queried only while the core user is open; otherwise no overlay is added.
		if(!CorePlugin.getCoreUser().isOpen()){
			return;
		}
		if(element!=null){
			try{
				// Only collections and files are checked. Any other element, and an unlocked one,
				// gets no overlay.
				if (element instanceof RepositoryGenerellCollection) {
					RepositoryGenerellCollection col = (RepositoryGenerellCollection) element;
					if(col.isLocked())
						decoration.addOverlay(LOCKED);
				}
				//locked files
				else if(element instanceof RepositoryFile){
					RepositoryFile file = (RepositoryFile)element;
					if(file.isLocked())
						decoration.addOverlay(LOCKED);
				}
			}catch(JrsInternalException e){
				RepLog.getLogger().error("Severe error occured while retrieving lock decorator.",e);				
				decoration.addOverlay(ERROR);
			}catch(JrsMalformedURLException e){
				RepLog.getLogger().error("Severe error occured while retrieving lock decorator.",e);				
				decoration.addOverlay(ERROR);
			}catch(JrsAuthorizationRequiredException e){
				// An authorization failure is logged only at trace level and gets the NONE overlay
				// instead of ERROR.
				RepLog.getLogger().trace("Severe error occured while retrieving lock decorator.",e);				
				decoration.addOverlay(NONE);
			}catch(DAVException e){
				RepLog.getLogger().error("Severe error occured while retrieving lock decorator.",e);				
				decoration.addOverlay(ERROR);
			}			
		}
	}

	public void dispose() {
		RepLog.getLogger().trace();
	}
	

	/**
	 * Returning false means no property change triggers redecoration; updates arrive only through
	 * refresh.
	 */
	public boolean isLabelProperty(Object element, String property) {
		RepLog.getLogger().trace();
		return false;
	}

	/**
	 * asyncExec queues the notification on the UI thread, so callers on any thread do not wait for
	 * it.
	 */
	private void fireLabelEvent(final LabelProviderChangedEvent event) {
	    Display.getDefault().asyncExec(new Runnable() {
	      public void run() {
	        fireLabelProviderChanged(event);
	      }
	    });
	  }
	
	/**
	 * The event is fired on the manager's instance, which may differ from this one. Nothing
	 * happens while the decorator is disabled.
	 */
	public void refresh(Object[] resourcesToBeUpdated){
		ResourceLockedDecorator decorator = getDecorator();
		if(null != decorator){
			decorator.fireLabelEvent(new LabelProviderChangedEvent(decorator, resourcesToBeUpdated));
		}
	}

}
