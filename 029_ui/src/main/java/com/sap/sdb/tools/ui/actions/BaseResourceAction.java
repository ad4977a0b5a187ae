/*
 * Base class for actions on the resources in the current selection. It can run as a plain JFace
 * action or as an object, view or window action delegate. Each init or setActivePart call stores
 * the part, window or shell it is given. selectionChanged keeps the raw selection and rebuilds the
 * resource list from a structured selection. Subclasses implement run(), which run(IAction)
 * forwards to, and read resources through getSelectedResources.
 */
package com.sap.sdb.tools.ui.actions;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.ui.resources.ResourceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public abstract class BaseResourceAction extends Action implements IObjectActionDelegate,
		IViewActionDelegate, IWorkbenchWindowActionDelegate, IShellProvider {

	/**
	 * Returned when nothing is selected, so callers can iterate without a null check;
	 * Arrays.asList gives a fixed-size list, so adding to it throws.
	 */
	private final static List EMPTY_LIST = Arrays.asList(new Object[0]);

	private List<IResource> resources;
	private IWorkbenchPart workbenchPart;
	private IWorkbenchWindow window;
	private Shell shell;
	private ISelection selection;

	public BaseResourceAction() {
	}

	public BaseResourceAction(String text) {
		super(text);
	}

	public BaseResourceAction(String text, ImageDescriptor image) {
		super(text, image);
	}

	public ISelection getSelection() {
		return selection;
	}

	public List getSelectedResources() {
		if (resources == null)
			return EMPTY_LIST;
		return resources;
	}

	/**
	 * A list built by computeResources or setResource is created only when an element is added, so
	 * it holds at least one.
	 */
	public IResource getFirstSelectedResource() {
		if (resources != null)
			return resources.get(0);
		return null;
	}

	/**
	 * Prefers the window from init(IWorkbenchWindow), then the window of the stored part's site;
	 * returns null if neither is set.
	 */
	public IWorkbenchWindow getWorkbenchWindow() {
		if (window != null)
			return window;
		if (workbenchPart != null)
			return workbenchPart.getSite().getWorkbenchWindow();
		return null;
	}

	/**
	 * Prefers the stored part, then the active part from the stored window's part service.
	 */
	public IWorkbenchPart getWorkbenchPart() {
		if (workbenchPart != null)
			return workbenchPart;
		if (window != null)
			return window.getPartService().getActivePart();
		return null;
	}

	/**
	 * A non-structured selection is stored but leaves the previous resource list as it was.
	 */
	public void selectionChanged(ISelection selection) {
		this.selection = selection;
		if (selection instanceof IStructuredSelection) {
			computeResources((IStructuredSelection) selection);
		}
	}

	/**
	 * Replaces the selection-derived list with a one-element list until the next structured
	 * selectionChanged.
	 */
	public void setResource(IResource resource) {
		resources = new ArrayList(1);
		resources.add(resource);
	}

	/**
	 * The shell from init(Shell) is used only when no window can be resolved.
	 */
	public Shell getShell() {
		IWorkbenchWindow workbenchWindow = getWorkbenchWindow();
		if (workbenchWindow != null)
			return workbenchWindow.getShell();
		return shell;
	}

	// used to init state
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		workbenchPart = targetPart;
	}

	public void init(IViewPart view) {
		workbenchPart = view;
	}

	public void selectionChanged(IAction action, ISelection selection) {
		selectionChanged(selection);
	}

	public void run(IAction action) {
		run();
	}

	public void dispose() {
		if (resources != null)
			resources.clear();
		selection = null;
		workbenchPart = null;
		window = null;
		shell = null;
	}

	public void init(IWorkbenchWindow window) {
		this.window = window;
	}

	public abstract void run();

	public void init(IWorkbenchPart targetPart) {
		workbenchPart = targetPart;
	}

	public void init(Shell shell) {
		this.shell = shell;
	}

	public void selectAndReveal(IResource resource) {
		ResourceUtil.selectAndReveal(resource, getWorkbenchWindow());
	}

	/**
	 * Resets to null first, so a selection with no IResource yields the empty list; three items
	 * with one resource give a one-element list.
	 */
	private final void computeResources(IStructuredSelection selection) {
		resources = null;
		for (Iterator i = selection.iterator(); i.hasNext();) {
			Object next = i.next();
			if (next instanceof IResource) {
				if (resources == null)
					resources = new ArrayList(selection.size());
				resources.add((IResource) next);
			}
		}
	}
}
