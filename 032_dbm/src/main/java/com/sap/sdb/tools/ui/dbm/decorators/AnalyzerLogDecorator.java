/*
 * Overlays a small severity icon on the image of analyzer log items, chosen from the item's level:
 * info, three warning grades or error. Nothing else is decorated; any other element or level
 * yields null, which JFace treats as no decoration, and the text is never changed. The decorator
 * keeps no listeners and fires no change events.
 */
package com.sap.sdb.tools.ui.dbm.decorators;

import com.sap.sdb.tools.databasemanagement.IDM_AnalyzerLogItem;
import com.sap.sdb.tools.databasemanagement.IDM_AnalyzerLogMessage;
import com.sap.sdb.tools.resources.ResourceImages;

import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;

/**
 * Label decorator for analyzer log items
 */
public class AnalyzerLogDecorator implements ILabelDecorator {

	/**
	 * @see org.eclipse.jface.viewers.ILabelDecorator#decorateImage(org.eclipse.swt.graphics.Image,
	 *      java.lang.Object)
	 */
	public Image decorateImage(Image image, Object element) {

		// Stays null unless one of the five known levels matches, so an unknown level leaves the
		// image undecorated.
		Image result = null;

		if (element instanceof IDM_AnalyzerLogItem) {
			IDM_AnalyzerLogItem dmLogItem = (IDM_AnalyzerLogItem) element;
			int level = dmLogItem.getLevel();
			switch (level) {
			case IDM_AnalyzerLogMessage.ANALYZER_LOG_MSG_LEVEL_INFO:
				// The two-slot array names overlay images by position; the first slot is left null
				// and only the second carries the level icon.
				result = ResourceImages.getOverlayImage(image, new String[] {
						null, "ovr16/info" }); //$NON-NLS-1$
				break;
			case IDM_AnalyzerLogMessage.ANALYZER_LOG_MSG_LEVEL_WARNING1:
				result = ResourceImages.getOverlayImage(image, new String[] {
						null, "ovr16/warning1" }); //$NON-NLS-1$
				break;
			case IDM_AnalyzerLogMessage.ANALYZER_LOG_MSG_LEVEL_WARNING2:
				result = ResourceImages.getOverlayImage(image, new String[] {
						null, "ovr16/warning2" }); //$NON-NLS-1$
				break;
			case IDM_AnalyzerLogMessage.ANALYZER_LOG_MSG_LEVEL_WARNING3:
				result = ResourceImages.getOverlayImage(image, new String[] {
						null, "ovr16/warning3" }); //$NON-NLS-1$
				break;
			case IDM_AnalyzerLogMessage.ANALYZER_LOG_MSG_LEVEL_ERROR:
				result = ResourceImages.getOverlayImage(image, new String[] {
						null, "ovr16/error" }); //$NON-NLS-1$
				break;
			}
		}

		return result;
	}

	/**
	 * @see org.eclipse.jface.viewers.ILabelDecorator#decorateText(java.lang.String,
	 *      java.lang.Object)
	 */
	public String decorateText(String text, Object element) {
		// Null means the label text is left as it is.
		return null;
	}

	/**
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#addListener(org.eclipse.jface.viewers.ILabelProviderListener)
	 */
	public void addListener(ILabelProviderListener listener) {
	}

	/**
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#dispose()
	 */
	public void dispose() {
	}

	/**
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#isLabelProperty(java.lang.Object,
	 *      java.lang.String)
	 */
	public boolean isLabelProperty(Object element, String property) {
		// No property change affects the overlay, so viewers need not redecorate on property
		// updates.
		return false;
	}

	/**
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#removeListener(org.eclipse.jface.viewers.ILabelProviderListener)
	 */
	public void removeListener(ILabelProviderListener listener) {
	}
}
