/*
 * Gives parameter tables and trees their per-column text and icons. The name column uses the
 * workbench label and image, with state overlays for parameters. The value and comment columns
 * read directly from parameters or history items.
 */
package com.sap.sdb.tools.ui.dbm.model;

import com.sap.sdb.tools.databasemanagement.IDM_Parameter;
import com.sap.sdb.tools.databasemanagement.IDM_ParameterHistoryItem;
import com.sap.sdb.tools.resources.ResourceImages;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * Provides a label and image to parameter in viewer
 */
public class ParametersLabelProvider extends WorkbenchLabelProvider implements ITableLabelProvider {
	
	/** Columns index */
	private static final int COL_NAME = 0;
	private static final int COL_VALUE = 1;
	private static final int COL_COMMENT = 2;
	
	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang.Object, int)
	 */
	public Image getColumnImage(Object element, int columnIndex) {
		
		if ( columnIndex == COL_NAME ) {
			
			Image image = getImage(element);
			
			if ( element instanceof IDM_Parameter ) {
				IDM_Parameter dmParameter = (IDM_Parameter) element;
				
				// The lock overlay needs a refreshed parameter, so a parameter whose details are
				// not yet loaded is never shown as locked.
				if ( dmParameter.isRefreshed() && ! dmParameter.isChangeable() ) {
					image = ResourceImages.getOverlayImage(image, new String[] {null, "ovr16/locked"});
				}
				// The edit overlay is applied on top of the possibly locked image, so a parameter
				// can carry both overlays at once; it appears only while the database is online.
				if ( dmParameter.getDatabase().getState().isOnline() && dmParameter.isChanged() ) {
					image = ResourceImages.getOverlayImage(image, new String[] {null, null, null, "ovr16/edit"});
				}
			}
			
			return image;
		}
		// Columns other than the name column have no image.
		return null;
	}
	
	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object, int)
	 */
	public String getColumnText(Object element, int columnIndex) {
		
		if ( columnIndex == COL_NAME ) {
			return super.getText(element);
		}
		
		if ( element instanceof IDM_Parameter ) {
			IDM_Parameter dmParameter = (IDM_Parameter) element;
			
			if ( dmParameter != null ) {
				switch ( columnIndex ) {
					case COL_VALUE :
						return dmParameter.getValue();
					case COL_COMMENT :
						return dmParameter.getDescription();
				}
			}
		}
		else if ( element instanceof IDM_ParameterHistoryItem ) {
			IDM_ParameterHistoryItem dmParameterHistoryItem = (IDM_ParameterHistoryItem) element;
			
			if ( dmParameterHistoryItem != null ) {
				switch ( columnIndex ) {
					case COL_VALUE :
						return dmParameterHistoryItem.getValue();
					case COL_COMMENT :
						return dmParameterHistoryItem.getComment();
				}
			}
		}
		// Unknown element types and column indexes beyond the comment column get an empty string
		// rather than null.
		return "";
	}
}
