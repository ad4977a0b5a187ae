/*
 * Shows a command line inside a section, prompted with the database resource's full label followed
 * by ">", and ties it to a TextViewerActionGroup that supplies its editor action bar entries and
 * popup menu. createContent builds the viewer on an empty document, then adds listeners, creates
 * the action group, builds the menu and fills the action bars, in that order. Selection and text
 * changes in the viewer feed back into the action group so its actions stay current, and write
 * dumps the viewer's text indented under the title.
 */
package com.sap.sdb.tools.ui.dbm.editors.sections;

import com.sap.sdb.tools.ui.dbm.actiongroups.BaseActionGroup;
import com.sap.sdb.tools.ui.dbm.actiongroups.IBaseActionGroupContributor;
import com.sap.sdb.tools.ui.dbm.actiongroups.TextViewerActionGroup;
import com.sap.sdb.tools.ui.dbm.commandline.CommandLineViewer;
import com.sap.sdb.tools.ui.dbm.editors.plaintext.PlainTextWriter;
import com.sap.sdb.tools.ui.forms.editors.FormEditor;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextListener;
import org.eclipse.jface.text.TextEvent;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.actions.ActionContext;

/**
 * Section providing a command line for the database.
 */
public class CommandLineGeneralSection extends BaseSection implements IBaseActionGroupContributor {

	/**
	 * Created in createContent, so it is null before that call.
	 */
	private CommandLineViewer viewer;
	/**
	 * Null until makeActions runs and again after dispose; the listeners and updateActionBars
	 * check for null so events outside that window are ignored.
	 */
	private TextViewerActionGroup textViewerActionGroup;

	/**
	 * Creates a new CommandLineGeneralSection instance.
	 */
	public CommandLineGeneralSection(FormEditor editor, Composite parent) {
		// 4096 equals 0x1000, the bit BaseSection.write tests in the section's expansion style
		// before writing the title.
		super(editor, parent, "Command Line", 4096);
	}

	/**
	 * Returns the CommandLineViewer.
	 */
	public CommandLineViewer getViewer() {
		return viewer;
	}

	/*
	 * @see BaseSection#createContent(Composite)
	 */
	public void createContent(Composite parent) {
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		parent.setLayout(layout);
		// The prompt is the resource's full label plus ">".
		viewer = new CommandLineViewer(parent, SWT.NONE, getDatabaseResource().getFullLabel() + ">");
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.widthHint = 50;
		gd.heightHint = 50;
		viewer.getControl().setLayoutData(gd);
		IDocument document = new Document();
		viewer.setDocument(document);
		// Listeners are added before the action group exists; their null checks ignore any event
		// fired before makeActions.
		initListeners();
		makeActions();
		initContextMenu();
		// Needs the action group from makeActions, so it must follow that call.
		textViewerActionGroup.fillActionBars(editor.getEditorSite().getActionBars());
		// Sets the actions' context from the starting selection, since no selection event has
		// fired yet.
		updateActionBars(viewer.getSelection());
	}

	/**
	 * Sets the focus to the text widget of the command line.
	 */
	public void setFocus() {
		viewer.getTextWidget().setFocus();
	}

	/*
	 * @see BaseSection#dispose()
	 */
	public void dispose() {
		if (textViewerActionGroup != null) {
			textViewerActionGroup.dispose();
			textViewerActionGroup = null;
		}
		// The action group is released here before the superclass runs its own disposal.
		super.dispose();
	}

	/*
	 * @see IBaseActionGroupContributor#getActionGroup()
	 */
	public BaseActionGroup getActionGroup() {
		return textViewerActionGroup;
	}

	/*
	 * @see BaseSection#write(PlainTextWriter)
	 */
	public void write(PlainTextWriter writer) {
		// Write the title
		super.write(writer);
		writer.increaseIndent();
		writer.writeTextViewer(viewer);
		writer.decreaseIndent();
	}

	/**
	 * Initializes all listeners.
	 */
	private void initListeners() {
		// Selection changes set a new ActionContext and update the action bars, via
		// handleSelectionChanged.
		viewer.getSelectionProvider().addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				handleSelectionChanged(event);
			}
		});
		viewer.addTextListener(new ITextListener() {
			public void textChanged(TextEvent event) {
				handleTextChanged(event);
			}
		});
	}

	/**
	 * Handles the fact, that the selection has changed.
	 */
	protected void handleSelectionChanged(SelectionChangedEvent event) {
		// The event's selection becomes the action group's new context.
		updateActionBars(event.getSelection());
	}

	/**
	 * Handles the fact, that the text has changed.
	 */
	protected void handleTextChanged(TextEvent event) {
		if (textViewerActionGroup != null) {
			// Only updates the action bars; the context from the last selection stays as it was.
			textViewerActionGroup.updateActionBars();
		}
	}

	/**
	 * Updates the actionbars based on the current ISelection.
	 */
	protected void updateActionBars(ISelection selection) {
		if (textViewerActionGroup != null) {
			// The context must be set before updateActionBars so the actions are judged against
			// this selection.
			textViewerActionGroup.setContext(new ActionContext(selection));
			textViewerActionGroup.updateActionBars();
		}
	}

	/**
	 * Creates all actions.
	 */
	private void makeActions() {
		textViewerActionGroup = new TextViewerActionGroup(editor.getSite().getPart(), viewer);
	}

	/**
	 * Initializes the context sensitive menu.
	 */
	private void initContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// The menu is emptied each time it opens, so menuAboutToShow refills it from the action
		// group on every showing.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				textViewerActionGroup.fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(viewer.getTextWidget());
		viewer.getTextWidget().setMenu(menu);
		// Registering with the editor site lets the workbench add its own contributions to this
		// menu for the viewer.
		editor.getEditorSite().registerContextMenu(menuMgr, viewer);
	}
}
