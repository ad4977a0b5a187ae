/*
 * Describes a three-level parameter tree for workbench viewers: parameter groups hold parameters,
 * and each parameter holds history items. Labels, images and parents are derived from the model
 * objects, while fetchDeferredChildren loads children in the background, refreshing a group or a
 * parameter's history from the database before handing the results to the collector. A refresh
 * failure is logged, and whatever children the model already holds are still added. No scheduling
 * rule is returned, so fetches are not serialized against each other.
 */
package com.sap.sdb.tools.ui.dbm.model;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Parameter;
import com.sap.sdb.tools.databasemanagement.IDM_ParameterGroup;
import com.sap.sdb.tools.databasemanagement.IDM_ParameterHistoryItem;
import com.sap.sdb.tools.resources.ResourceImages;
import com.sap.sdb.tools.ui.dbm.Logger;

import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.model.WorkbenchAdapter;
import org.eclipse.ui.progress.IDeferredWorkbenchAdapter;
import org.eclipse.ui.progress.IElementCollector;

/**
 * Handles the display of parameter in a viewer
 */
public class ParametersAdapter extends WorkbenchAdapter implements IDeferredWorkbenchAdapter {
	
	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.ui.model.WorkbenchAdapter#getParent(java.lang.Object)
	 */
	public Object getParent(Object object) {
		
		// Parent links mirror the child fetch below: a parameter's parent is its group and a
		// history item's parent is its parameter.
		if ( object instanceof IDM_Parameter )
			return ((IDM_Parameter) object).getGroup();
		
		else if ( object instanceof IDM_ParameterHistoryItem )
			return ((IDM_ParameterHistoryItem) object).getParameter();
		
		return super.getParent(object);
	}
	
	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.ui.model.WorkbenchAdapter#getImageDescriptor(java.lang.Object)
	 */
	public ImageDescriptor getImageDescriptor(Object object) {
		
		if ( object instanceof IDM_Parameter ) {
			
			IDM_Parameter dmParameter = (IDM_Parameter) object;
			String groupID = dmParameter.getGroupID();
			
			// Group IDs are matched ignoring case, so "general" and "GENERAL" get the same icon; a
			// parameter in any other group falls through to the base adapter's image.
			if ( groupID.equalsIgnoreCase("GENERAL") ) {
				return ResourceImages.getImageDescriptor("obj16/param_gen");
			}
			if ( groupID.equalsIgnoreCase("EXTENDED") ) {
				return ResourceImages.getImageDescriptor("obj16/param_ext");
			}
			if ( groupID.equalsIgnoreCase("SUPPORT") ) {
				return ResourceImages.getImageDescriptor("obj16/param_sup");
			}
		}
		else if ( object instanceof IDM_ParameterHistoryItem ) {
			return ResourceImages.getImageDescriptor("obj16/param_his");
		}
		return super.getImageDescriptor(object);
	}
	
	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.ui.model.WorkbenchAdapter#getLabel(java.lang.Object)
	 */
	public String getLabel(Object object) {
		
		if ( object instanceof IDM_Parameter ) {
			return ((IDM_Parameter) object).getName();
		}
		else if ( object instanceof IDM_ParameterHistoryItem ) {
			// History items are labelled by the text of their date rather than by their value.
			return ((IDM_ParameterHistoryItem) object).getDate().getText();
		}
		return super.getLabel(object);
	}
	
	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.ui.progress.IDeferredWorkbenchAdapter#fetchDeferredChildren(java.lang.Object, org.eclipse.ui.progress.IElementCollector, org.eclipse.core.runtime.IProgressMonitor)
	 */
	public void fetchDeferredChildren(Object object, IElementCollector collector, IProgressMonitor monitor) {
		
		if ( object instanceof IDM_ParameterGroup ) {
			IDM_ParameterGroup dmParameterGroup = (IDM_ParameterGroup) object;
			
			// Only an empty group is refreshed from the database, so a group that is already
			// loaded shows its cached parameters without a round trip.
			if ( dmParameterGroup.isEmpty() ) {
				try {
					dmParameterGroup.refresh(false);
				} catch (DM_Exception e) {
					Logger.log(e);
				} finally {
					collector.done();
				}
			}
			for (Iterator i = dmParameterGroup.getParameters().iterator(); i.hasNext();) {
				IDM_Parameter dmParameter = (IDM_Parameter) i.next();
				collector.add(dmParameter, monitor);
			}
			
			collector.done();
		}
		else if ( object instanceof IDM_Parameter ) {
			IDM_Parameter dmParameter = (IDM_Parameter) object;
			try {
				// Unlike a group, a parameter's history is refreshed on every fetch, even when
				// values are already present.
				dmParameter.getHistory().refresh(false);
			} catch (DM_Exception e) {
				Logger.log(e);
			} finally {
				collector.done();
			}
			
			for (Iterator i = dmParameter.getHistory().values().iterator(); i.hasNext();) {
				IDM_ParameterHistoryItem dmParameterHistoryItem = (IDM_ParameterHistoryItem) i.next();
				collector.add(dmParameterHistoryItem, monitor);
			}			
		}
		collector.done();
	}
	
	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.ui.progress.IDeferredWorkbenchAdapter#isContainer()
	 */
	public boolean isContainer() {
		return false;
	}
	
	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.ui.progress.IDeferredWorkbenchAdapter#getRule(java.lang.Object)
	 */
	public ISchedulingRule getRule(Object object) {
		return null;
	}
}
