/*
 * Shows a server's information text in a text viewer inside an editor section whose title is the
 * server's name. createContent sets up the layout, an empty document and the viewer, then the
 * listeners, a TextViewerActionGroup and a context menu, and last hooks the group into the
 * editor's action bars. Text reaches the viewer only through doRefresh, which reloads it from
 * getDMServerInfo(). Selection changes and text changes both route back into the action group, so
 * its actions follow what the viewer shows.
 */
package com.sap.sdb.tools.ui.dbm.editors.sections;

import com.sap.sdb.tools.ui.dbm.actiongroups.BaseActionGroup;
import com.sap.sdb.tools.ui.dbm.actiongroups.IBaseActionGroupContributor;
import com.sap.sdb.tools.ui.dbm.actiongroups.TextViewerActionGroup;
import com.sap.sdb.tools.ui.forms.editors.FormEditor;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextListener;
import org.eclipse.jface.text.TextEvent;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.actions.ActionContext;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Gives its action group and viewer to callers through IBaseActionGroupContributor.
 */
public class ServerInfoEditorSection extends ServerInfoSection implements IBaseActionGroupContributor {

	private IDocument document;
	private TextViewer viewer;
	private TextViewerActionGroup actionGroup;

	public ServerInfoEditorSection(FormEditor editor, Composite parent) {
		// The "Server Information" title is given to the base section, but createContent later
		// replaces the section text with the server name.
		super(editor, parent, "Server Information", Section.NO_TITLE);
	}

	public void createContent(Composite parent) {
		// -----

		GridLayout layout = new GridLayout();
		// One-pixel margins keep the viewer border just inside the section client area.
		layout.marginWidth = 1;
		layout.marginHeight = 1;
		parent.setLayout(layout);

		// -----

		getSection().setText(getServerInfo().getName());

		// -----

		document = new Document();

		// The viewer has no document until doRefresh attaches one.
		viewer = new TextViewer(parent, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		viewer.getTextWidget().setFont(JFaceResources.getFont(JFaceResources.TEXT_FONT));
		GridData gd = new GridData(GridData.FILL_BOTH);
		// Small width and height hints keep the preferred size low, so FILL_BOTH sizes the viewer
		// from the available space rather than from the text.
		gd.widthHint = 50;
		gd.heightHint = 50;
		viewer.getTextWidget().setLayoutData(gd);

		// -----

		initListeners();
		// makeActions must run before initContextMenu and fillActionBars, which use actionGroup;
		// initListeners runs earlier, which is why the handlers check actionGroup for null.
		makeActions();
		initContextMenu();

		actionGroup.fillActionBars(editor.getEditorSite().getActionBars());
		// Syncs action state with the viewer's initial selection before any event fires.
		updateActionBars(viewer.getSelection());
	}

	public void setFocus() {
		viewer.getTextWidget().setFocus();
	}

	// ---------------------------------------------------------------------------------------------
	// BaseSection

	@Override
	protected void doRefresh() {
		// The same Document instance is reused on each refresh; its contents are replaced, then it
		// is attached to the viewer again.
		document.set(getDMServerInfo().getText());
		viewer.setDocument(document);
	}

	// ---------------------------------------------------------------------------------------------
	// IBaseActionGroupContributor

	public BaseActionGroup getActionGroup() {
		return actionGroup;
	}

	public TextViewer getViewer() {
		return viewer;
	}

	// ---------------------------------------------------------------------------------------------
	// internals

	private void initListeners() {
		// ----- BaseActionGroup -----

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

	// -----

	protected void handleSelectionChanged(SelectionChangedEvent event) {
		updateActionBars(event.getSelection());
	}

	/**
	 * A text change keeps the current context and only refreshes action state.
	 */
	protected void handleTextChanged(TextEvent event) {
		if (actionGroup != null)
			actionGroup.updateActionBars();
	}

	// -----

	protected void updateActionBars(ISelection selection) {
		if (actionGroup != null) {
			// The selection is wrapped in a new ActionContext so the group judges its actions
			// against it.
			actionGroup.setContext(new ActionContext(selection));
			actionGroup.updateActionBars();
		}
	}

	// -----

	private void makeActions() {
		// The group is bound to the editor's part and to this viewer.
		actionGroup = new TextViewerActionGroup(editor.getSite().getPart(), viewer);
	}

	// -----

	private void initContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// With remove-all-when-shown, the menu is emptied before each showing and rebuilt by
		// fillContextMenu, so entries never pile up.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {

			public void menuAboutToShow(IMenuManager manager) {
				actionGroup.fillContextMenu(manager);
			}

		});
		Menu menu = menuMgr.createContextMenu(viewer.getTextWidget());
		viewer.getTextWidget().setMenu(menu);
		// Registering the menu with the viewer as selection provider lets other contributions add
		// entries to it.
		editor.getEditorSite().registerContextMenu(menuMgr, viewer);
	}

}
