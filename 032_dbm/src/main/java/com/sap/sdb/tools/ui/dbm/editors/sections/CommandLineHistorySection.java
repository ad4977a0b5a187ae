/*
 * Shows the entries of a command-line history in a single-column table and links them to a
 * command-line viewer. createContent builds the table with its providers, a context menu holding a
 * Clear action, and selection and double-click listeners. doRefresh loads the history into the
 * table and selects its current entry. Choosing an entry passes it to the command-line viewer with
 * false and double-clicking passes it with true, while the inRefresh flag keeps the selection made
 * by doRefresh from being passed on.
 */
package com.sap.sdb.tools.ui.dbm.editors.sections;

import com.sap.sdb.tools.resources.ResourceImages;
import com.sap.sdb.tools.resources.management.ICommandLineHistory;
import com.sap.sdb.tools.ui.dbm.commandline.CommandLineViewer;
import com.sap.sdb.tools.ui.dbm.editors.plaintext.PlainTextWriter;
import com.sap.sdb.tools.ui.forms.editors.FormEditor;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;

public class CommandLineHistorySection extends BaseSection {

/**
 * Supplies the table rows: for an ICommandLineHistory input the rows are the elements of its
 * getValues(), in that collection's order.
 */
class ViewContentProvider implements IStructuredContentProvider {
	public void inputChanged(Viewer v, Object oldInput, Object newInput) {
	}
	public void dispose() {
	}
	public Object[] getElements(Object parent) {
		if (parent instanceof ICommandLineHistory) {
			return ((ICommandLineHistory)parent).getValues().toArray();
		}
		return null;
	}
}

/**
 * Each row shows a String entry as its text, or an empty string for any other element, with the
 * same command-line icon in every column.
 */
class ViewLabelProvider extends LabelProvider implements ITableLabelProvider {
	public String getColumnText(Object obj, int index) {
		if (obj instanceof String) {
			return (String)obj;
		} else {
			return "";
		}
	}
	
	public Image getColumnImage(Object obj, int index) {
		return getImage(obj);
	}
	
	public Image getImage(Object obj) {
		return ResourceImages.getImage("obj16/commandline");
	}
}

/**
 * Reports every pair of entries as equal, so no entry is ranked ahead of another by its text.
 */
class Sorter extends ViewerSorter {
	public int compare(Viewer viewer, Object e1, Object e2) {
		return 0;
	}
}

class DeleteAction extends Action {
	public DeleteAction() {
		super("Delete");
	}
	public void run() {
		System.out.println("Delete:x");
	}
}

class SelectAllAction extends Action {
	public SelectAllAction() {
		super("Select All");
	}
	public void run() {
		System.out.println("Select All:");
	}
}

/**
 * Context-menu action that empties the history and then refreshes the table so the removed rows
 * disappear; it uses the outer section's fields, so createContent must have built the viewer
 * first.
 */
class ClearAction extends Action {
	public ClearAction() {
		super("Clear");
	}
	public void run() {
		commandLineHistory.clear();
		viewer.refresh();
	}
}
	
	private TableViewer viewer;
	private CommandLineViewer commandLineViewer;
	private ICommandLineHistory commandLineHistory;
	private ClearAction clearAction;
	
	/**
	 * True only while doRefresh updates the table, so handleSelectionChanged ignores the selection
	 * events that the refresh itself raises.
	 */
	private boolean inRefresh = false;


	public CommandLineHistorySection(FormEditor editor, Composite parent, CommandLineViewer viewer, ICommandLineHistory history) {
		// Keeps the command-line viewer and the history; the table is built later, in
		// createContent.
		super(editor, parent, "History", 258);
		this.commandLineViewer = viewer;
		this.commandLineHistory = history;
	}
	
	public void createContent(Composite parent) {
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		parent.setLayout(layout);
		viewer = new TableViewer(parent);
		viewer.setContentProvider(new ViewContentProvider());
		viewer.setLabelProvider(new ViewLabelProvider());
		viewer.setSorter(new Sorter());
		// The table fills the spare space of the section in both directions, while the 50 by 50
		// pixel hints keep its preferred size small.
		GridData gd = new GridData(GridData.FILL, GridData.FILL, true, true);
		gd.widthHint = 50;
		gd.heightHint = 50;
		viewer.getTable().setLayoutData(gd);
		// The Clear action must exist before the menu is filled, and the menu and listeners both
		// need the viewer created above.
		makeActions();
		initContextMenu();
		initListeners();
	}
	
	/**
	 * Drops the references to the command-line viewer, the history and the Clear action before the
	 * base class disposes the section; the table viewer field stays set.
	 */
	public void dispose() {
		commandLineViewer = null;
		commandLineHistory = null;
		clearAction = null;
		super.dispose();
	}
	
	public void setFocus() {
		viewer.getTable().setFocus();
	}
	
	/**
	 * Writes the section header through the base class and, only when the section is expanded, the
	 * table rows one indent level deeper.
	 */
	public void write(PlainTextWriter writer) {
		super.write(writer);
		if (getSection().isExpanded()) {
			writer.increaseIndent();
			writer.writeStructuredViewer(viewer);
			writer.decreaseIndent();
		}
	}
	
	protected void doRefresh() {
		if (getSection().isDisposed()) {
			return;
		}
		// The first refresh hands the history to the viewer as its input and later ones only
		// re-read its elements; the current command, if any, is then selected and revealed, all
		// while inRefresh is set so that selection is not posted to the command-line viewer.
		inRefresh = true;
		if (viewer.getInput() == null) {
			viewer.setInput(commandLineHistory);
		} else {
			viewer.refresh();
		}
		String command = commandLineHistory.getCurrent();
		if (command != null) {
			viewer.setSelection(new StructuredSelection(command), true);
		}
		inRefresh = false;
		super.doRefresh();
	}
	
	private void makeActions() {
		clearAction = new ClearAction();
	}
	
	private void initContextMenu() {
		MenuManager menuMgr = new MenuManager("CommandLineHistory");			
		// With remove-all set, the menu is emptied before each showing and fillContextMenu adds
		// its items anew.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				CommandLineHistorySection.this.fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(viewer.getTable());
		viewer.getTable().setMenu(menu);
	}
	
	private void fillContextMenu(IMenuManager menu) {
		menu.add(clearAction);
	}
	
	private void initListeners() {
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				handleSelectionChanged(event);
			}
		});
		viewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				handleDoubleClick(event);
			}
		});
	}
	
	/**
	 * Passes the first selected entry to the command-line viewer with false; an empty selection,
	 * or one raised during doRefresh, is ignored.
	 */
	protected void handleSelectionChanged(SelectionChangedEvent event) {
		if (inRefresh) {
			return;
		}
		IStructuredSelection selection = (IStructuredSelection)event.getSelection();
		String command = (String)selection.getFirstElement();
		if (command != null) {
			commandLineViewer.postCommand(command, false);
		}
	}
	
	/**
	 * Passes the first entry of a double-clicked selection to the command-line viewer with true;
	 * unlike selection changes, this is not blocked by inRefresh.
	 */
	protected void handleDoubleClick(DoubleClickEvent event) {
		IStructuredSelection selection = (IStructuredSelection)event.getSelection();
		String command = (String)selection.getFirstElement();
		if (command != null) {
			commandLineViewer.postCommand(command, true);
		}
	}
	
	
}
