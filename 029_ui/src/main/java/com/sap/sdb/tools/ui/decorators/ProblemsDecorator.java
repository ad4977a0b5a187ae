/*
 * Decorates resource labels from the problem markers found on each resource. The image gets an
 * error or warning overlay chosen by the highest marker severity. The text gets the first marker's
 * message appended in parentheses. Elements that are not resources are passed through unchanged,
 * and the listener methods do nothing.
 */
package com.sap.sdb.tools.ui.decorators;

import com.sap.sdb.tools.resources.ResourceImages;
import com.sap.sdb.tools.resources.base.IMarker;
import com.sap.sdb.tools.resources.base.IResource;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;

/**
 * Label decorator for the Database Studio resources, which is responsible for show resource problem markers.
 * 
 */
public class ProblemsDecorator implements ILabelDecorator {

	public ProblemsDecorator() {
	}

	public Image decorateImage(Image image, Object element) {
		if (!(element instanceof IResource)) {
			return image;
		}
		IResource resource = (IResource) element;
		int severity = computeSeverity(resource);
		// marker severities: 0 = none, 1 = warning, 2 = error
		switch (severity) {
		case 2:
			return ResourceImages.getOverlayImage(image, new String[] {
					null, null, "ovr16/error" });
		case 1:
			return ResourceImages.getOverlayImage(image, new String[] {
					null, null, "ovr16/warning" });
		// A value of -1 from computeSeverity, which means there are no markers or no severity
		// attribute, falls to the default and keeps the plain image.
		case 0:
			return image;
		default:
			return image;
		}
	}

	public String decorateText(String decoratedText, Object element) {
		if (!(element instanceof IResource)) {
			// Null means no text decoration under the ILabelDecorator contract; the same applies
			// below when no marker message exists.
			return null;
		}
		IResource resource = (IResource) element;
		String problemMessage = getMessage(resource);
		if (problemMessage != null) {
			// Example: the text Table1 with the message locked gives Table1 (locked).
			return decoratedText + " (" + problemMessage + ")";  //$NON-NLS-1$//$NON-NLS-2$
		}
		return null;
	}

	public void addListener(ILabelProviderListener listener) {
	}

	public void dispose() {
	}

	public boolean isLabelProperty(Object element, String property) {
		// Always false, so property changes never request a redecoration.
		return false;
	}

	public void removeListener(ILabelProviderListener listener) {
	}

	/**
	 * @param resource
	 * @return
	 */
	private int computeSeverity(IResource resource) {
		// Starts at -1 so that a resource with no markers, or a null marker array, reports no
		// severity.
		int result = -1;
		IMarker[] markers = resource.findMarkers("com.sap.sdb.tools.resources.base.problemmarker", 0);
		if (markers != null) {
			// Stops at the first error; otherwise the highest marker severity wins, so severities 1
			// then 0 give 1. A marker without a severity attribute counts as -1.
			for (int i = 0; i < markers.length && result != 2; i++) {
				IMarker marker = markers[i];
				result = Math.max(result, marker.getAttribute("severity", -1));
			}
		}
		return result;
	}

	/**
	 * @param resource
	 * @return
	 */
	private String getMessage(IResource resource) {
		IMarker[] markers = resource.findMarkers("com.sap.sdb.tools.resources.base.problemmarker", 0);
		if (markers != null && markers.length > 0) {
			String message = null;
			// Only the first marker is consulted: its message attribute if that is a String,
			// otherwise the message of an IStatus stored under status, or else null.
			Object messageObj = markers[0].getAttribute("message");
			if (messageObj instanceof String) {
				message = (String) messageObj;
			}
			if (message == null) {
				messageObj = markers[0].getAttribute("status");
				if (messageObj instanceof IStatus) {
					message = ((IStatus) messageObj).getMessage();
				}
			}
			return message;
		}
		return null;
	}
}
