package com.sap.sdb.tools.ui.resources;

import com.sap.sdb.tools.resources.ResourceImages;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.ui.UIPlugin;
import com.sap.sdb.tools.ui.editors.ResourceEditorInput;

import java.util.Iterator;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.part.ISetSelectionTarget;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Helpers around resources shown in views and editors.
 */
public class ResourceUtil {

	/**
	 * Returns null when the editor does not edit a resource.
	 */
	public static IResource getResourceFromEditor(IEditorPart editor) {
		IEditorInput input = editor.getEditorInput();
		if (input instanceof ResourceEditorInput)
			return ((ResourceEditorInput) input).getResource();
		return null;
	}

	public static String getTitle(IResource resource) {
		return resource.getLabel();
	}

	/**
	 * An icon "res://..." is one of the ResourceImages, any other a path in the plug-in named by
	 * the resource's namespace.
	 */
	public static Image getImage(IResource resource) {
		String icon = resource.getIcon();
		if (icon == null || icon.startsWith(ResourceImages.PREFIX))
			return icon == null ? null : ResourceImages.getImage(icon);
		String key = resource.getNamespace() + ':' + icon;
		ImageRegistry registry = UIPlugin.getDefault().getImageRegistry();
		if (registry.getDescriptor(key) == null)
			registry.put(key, getImageDescriptor(resource));
		return registry.get(key);
	}

	public static ImageDescriptor getImageDescriptor(IResource resource) {
		String icon = resource.getIcon();
		if (icon == null || icon.startsWith(ResourceImages.PREFIX))
			return ResourceImages.getImageDescriptor(icon);
		return AbstractUIPlugin.imageDescriptorFromPlugin(resource.getNamespace(), icon);
	}

	/**
	 * True when all selected objects are of one class.
	 */
	public static boolean haveSameType(IStructuredSelection selection) {
		Class type = null;
		for (Iterator i = selection.iterator(); i.hasNext();) {
			Object o = i.next();
			if (type == null)
				type = o.getClass();
			else if (type != o.getClass())
				return false;
		}
		return true;
	}

	public static void selectAndReveal(IResource resource, IWorkbenchWindow window) {
		selectAndReveal(new IResource[] { resource }, window);
	}

	/**
	 * Selects the resources in every view of the active page that can take a selection.
	 */
	public static void selectAndReveal(IResource[] resources, IWorkbenchWindow window) {
		IWorkbenchPage page = window == null ? null : window.getActivePage();
		if (page == null)
			return;
		IViewReference[] references = page.getViewReferences();
		for (int i = 0; i < references.length; i++) {
			IWorkbenchPart part = references[i].getPart(false);
			if (part instanceof ISetSelectionTarget)
				((ISetSelectionTarget) part).selectReveal(new StructuredSelection(resources));
		}
	}
}
