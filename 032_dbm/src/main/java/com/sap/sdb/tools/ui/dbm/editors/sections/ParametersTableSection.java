/*
 * Presents a database's parameters in a tree with four group tabs, a name filter and a context
 * menu, and passes the selected parameter to an optional ParametersDetailsSection. createContent
 * builds the header (label, tab bar and filter text), then the tree. Building the tree wires the
 * listeners, creates the ParametersActionGroup and sets up the menu, and all of this happens
 * before the action bars are filled. Choosing a tab calls setInput, which loads the matching
 * parameter group and subscribes this section to parameter-refreshed events. handleDMEvent then
 * refreshes that tree element and the details on the display thread. dispose unsubscribes and
 * disposes the tab bar and the action group.
 */
package com.sap.sdb.tools.ui.dbm.editors.sections;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Event;
import com.sap.sdb.tools.databasemanagement.IDM_EventListener;
import com.sap.sdb.tools.databasemanagement.IDM_Parameter;
import com.sap.sdb.tools.databasemanagement.IDM_ParameterGroup;
import com.sap.sdb.tools.databasemanagement.IDM_ParameterHistoryItem;
import com.sap.sdb.tools.resources.ResourceImages;
import com.sap.sdb.tools.ui.dbm.Logger;
import com.sap.sdb.tools.ui.dbm.actiongroups.BaseActionGroup;
import com.sap.sdb.tools.ui.dbm.actiongroups.IBaseActionGroupContributor;
import com.sap.sdb.tools.ui.dbm.actiongroups.ParametersActionGroup;
import com.sap.sdb.tools.ui.dbm.editors.plaintext.PlainTextWriter;
import com.sap.sdb.tools.ui.dbm.model.ParametersContenProvider;
import com.sap.sdb.tools.ui.dbm.model.ParametersLabelProvider;
import com.sap.sdb.tools.ui.dbm.viewer.ViewerUtil;
import com.sap.sdb.tools.ui.dbm.widgets.ViewerTabBar;
import com.sap.sdb.tools.ui.forms.editors.FormEditor;

import java.lang.reflect.InvocationTargetException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionContext;
import org.eclipse.ui.progress.IProgressService;

public class ParametersTableSection extends ParametersSection implements IBaseActionGroupContributor, IDM_EventListener {
	/**
	 * Tab indices in the same order as the labels given to ViewerTabBar in createViewerHeader;
	 * updateTabSelection maps each index to a group ID.
	 */
	private static final int TAB_GENERAL = 0;
	private static final int TAB_EXTENDED = 1;
	private static final int TAB_SUPPORT = 2;
	private static final int TAB_ALL = 3;
	
	private ViewerTabBar tabBar;
	private Text textFilter;
	private TreeViewer viewer;

	private ParametersActionGroup actionGroup;
	private ParametersDetailsSection detailSection;
	private ParameterFilter filter;
	
	/**
	 * Adds nothing to ViewerSorter, so the tree uses its default ordering by element label.
	 */
	class NameSorter extends ViewerSorter {
	}
	
	/**
	 * Keeps only parameters whose name matches the filter text. Any element that is not an
	 * IDM_Parameter always passes, so group nodes stay in the tree.
	 */
	class ParameterFilter extends ViewerFilter {
		private String text;
		private Pattern pattern;

		public ParameterFilter() {
			setText("");
		}
		
		public String getText() {
			return text;
		}
		
		/**
		 * Builds a case-insensitive regex. Text without '*' is wrapped for a substring match, so
		 * 'log' becomes '.*log.*'. With '*', each '*' becomes '.*' and the rest is copied as is,
		 * so 'LOG*SIZE' becomes 'LOG.*SIZE', which must match the whole name. Empty text gives
		 * '.*', which matches everything. Other characters keep their regex meaning.
		 */
		public void setText(String text) {
			this.text = text;
			StringBuffer r = new StringBuffer();
			if (text.length() > 0) {
				if (text.indexOf('*') >= 0) {
					for (int i = 0; i < text.length(); ++i ) {
						char c = text.charAt(i);
						if (c == '*') {
							r.append('.');
						}
						r.append(c);
					}
				} else {
					r.append(".*");
					r.append(text);
					r.append(".*");
				}
			} else {
				r.append(".*");
			}
			// If the built text is not a valid regex, pattern stays null and select uses the
			// prefix test instead.
			pattern = null;
			try {
				pattern = Pattern.compile(r.toString(), Pattern.CASE_INSENSITIVE);
			} catch (PatternSyntaxException e) {
			}
		}
		
		public boolean select(Viewer viewer, Object parentElement, Object element) {
			if (element instanceof IDM_Parameter) {
				if (pattern != null) {
					Matcher matcher = pattern.matcher(((IDM_Parameter)element).getName());
					// matches() needs the whole name to match, which is why plain text is wrapped
					// in '.*' on both sides.
					return matcher.matches();
				} else {
					// Prefix test for invalid patterns: the upper-cased name must start with the
					// filter text exactly as typed.
					return ((IDM_Parameter)element).getName().toUpperCase().startsWith(text);
				}
			}
			return true;
		}
	}
	
	public ParametersTableSection(FormEditor editor, Composite parent) {
		super(editor, parent, "Parameters", 4096);
	}

	public void createContent(Composite parent) {
		GridLayout gl = new GridLayout();
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		gl.horizontalSpacing = 0;
		gl.verticalSpacing = 0;
		parent.setLayout(gl);
		// The filter must exist before the header is built, because createFilterPart seeds the
		// text field from filter.getText() and createParametersPart adds the filter to the tree.
		filter = new ParameterFilter();
		Composite compositeHeader = createViewerHeader(parent);
		GridData gd = new GridData(SWT.FILL, 0, true, false);
		compositeHeader.setLayoutData(gd);
		Composite parametersSection = createParametersPart(parent);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		parametersSection.setLayoutData(gd);

		// createParametersPart has already created viewer and actionGroup by this point. The first
		// updateActionBars uses the tree's current selection.
		actionGroup.fillActionBars(editor.getEditorSite().getActionBars());
		updateActionBars((IStructuredSelection)viewer.getSelection());
	}

	public void dispose() {
		IDM_Database dmDatabase = getDMDatabase();
		// The listener is removed only when the database still exists and is not disposed;
		// setInput is where it is added.
		if (dmDatabase != null && !dmDatabase.isDisposed()) {
			dmDatabase.getEventManager().removeListener(this);
		}
		if (tabBar != null) {
			tabBar.dispose();
			tabBar = null;
		}
		if (actionGroup != null) {
			actionGroup.dispose();
			actionGroup = null;
		}
		// Only the reference is dropped; the details section is not disposed here.
		detailSection = null;
		super.dispose();
	}

	public BaseActionGroup getActionGroup() {
		return actionGroup;
	}
	
	public void write(PlainTextWriter writer) {
		super.write(writer);
		writer.increaseIndent();
		writer.writeTreeViewer(viewer);
		writer.decreaseIndent();
	}
	
	public void handleDMEvent(IDM_Event event) {
		if (getSection().isDisposed()) {
			return;
		}
		
		// The event object is cast to a parameter, which relies on the registration in setInput
		// asking only for DM_EVENT_PARAMETER_REFRESHED events.
		final IDM_Parameter dmParameter = (IDM_Parameter)event.getObject(); 
		// asyncExec runs the tree refresh and the details update on the display thread, whatever
		// thread delivered the event.
		getSection().getDisplay().asyncExec(new Runnable() {
			public void run() {
				viewer.refresh(dmParameter);
				if (detailSection != null) {
					detailSection.setParameter(dmParameter);
				}
			}
		});
	}
	
	public void setFocus() {
		viewer.getTree().setFocus();
	}
	
	protected void doRefresh() {
		if (getSection().isDisposed()) {
			return;
		}
		// With no input yet, the first refresh loads the General group (index 0) instead of
		// refreshing an empty tree.
		if (viewer.getInput() == null) {
			updateTabSelection(0);
		} else {
			viewer.refresh();
		}
		super.doRefresh();
	}

	protected void handleEditParameter() {
		actionGroup.runPropertyDialogAction();
	}

	protected void handleOpen(OpenEvent event) {
		IStructuredSelection selection = (IStructuredSelection)event.getSelection();
		Object element = selection.getFirstElement();
		if (element instanceof IDM_Parameter) {
			final IDM_Parameter dmParameter = (IDM_Parameter)element;
			if (dmParameter != null) {
				// Missing details are loaded with refresh(true, true) under a busy cursor before
				// the default action runs. Failures there are only logged, and the default action
				// still runs afterwards.
				if (!dmParameter.haveFullInformation()) {
					try {
						IProgressService progressService = PlatformUI.getWorkbench().getProgressService();
						progressService.busyCursorWhile(
							new IRunnableWithProgress() {
								public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
									try {
										dmParameter.refresh(true, true);
									} catch (DM_Exception e) {
										Logger.log(e);
									}
								}
							}
						);
					} catch (InvocationTargetException e) {
						Logger.log(e);
					} catch (InterruptedException e) {
						Logger.log(e);
					}
				}
				actionGroup.runDefaultAction();
			}
		}
	}

	public void setDetailSection(ParametersDetailsSection detailSection) {
		this.detailSection = detailSection;
	}
	
	public StructuredViewer getViewer() {
		return viewer;
	}
	
	public IDM_ParameterGroup getDMParameterGroup() {
		Object o = viewer.getInput();
		if (o instanceof IDM_ParameterGroup) {
			return (IDM_ParameterGroup)o;
		}
		return null;
	}
	
	private void initListener() {
		tabBar.addSelectionListener(
			new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					updateTabSelection(tabBar.getSelectionIndex());
				}
			}
		);
		
		textFilter.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				handleModifyFilterText(e);
			}
		});
		
		viewer.addSelectionChangedListener(
			new ISelectionChangedListener() {
				public void selectionChanged(SelectionChangedEvent event) {
					handleSelectionChanged(event);
				}
			}		
		);
		
		viewer.addOpenListener(
			new IOpenListener() {
				public void open(OpenEvent event) {
					handleOpen(event);
				}
			}
		);
		
	}
	
	protected void handleModifyFilterText(ModifyEvent e) {
		filter.setText(textFilter.getText());
		// Redraw is switched off around the refresh so that refiltering the whole tree repaints
		// once.
		viewer.getControl().setRedraw(false);
		viewer.refresh();
		viewer.getControl().setRedraw(true);
	}

	protected void handleSelectionChanged(SelectionChangedEvent event) {
		IDM_Parameter dmParameter = null;
		IStructuredSelection selection = (IStructuredSelection)event.getSelection();
		Object element = ((IStructuredSelection)event.getSelection()).getFirstElement();
		if (element instanceof IDM_Parameter) {
			dmParameter = (IDM_Parameter)element;
		} else if (element instanceof IDM_ParameterHistoryItem) {
			dmParameter = ((IDM_ParameterHistoryItem)element).getParameter();
		}
		updateActionBars(selection);
		if (detailSection != null) {
			detailSection.setParameter(dmParameter);
		}
	}
	
	protected void updateActionBars(IStructuredSelection selection) {
		if (actionGroup != null) {
			actionGroup.setContext(new ActionContext(selection));
			actionGroup.updateActionBars();
		}
	}
	
	protected void updateTabSelection(int index) {
		// Indices of 4 and above are ignored and keep the current input; negative indices match no
		// case, so nothing changes.
		if (index < 4) {
			switch (index) {
			case TAB_GENERAL:
				setInput("GENERAL");
				break;
			case TAB_EXTENDED:
				setInput("EXTENDED");
				break;
			case TAB_SUPPORT:
				setInput("SUPPORT");
				break;
			case TAB_ALL:
				setInput("ALL");
				break;
			}
		}
	}
	
	private Composite createViewerHeader(Composite parent) {		
		Composite container = toolkit.createComposite(parent);
		GridLayout gl = new GridLayout();
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		gl.numColumns = 3;
		container.setLayout(gl);
		
		Label label = toolkit.createLabel(container, "Parameters:");
		label.setForeground(toolkit.getColors().getColor("org.eclipse.ui.forms.TITLE"));
		
		// Labels follow the TAB_* index order. General is selected at the start, matching the
		// group that doRefresh loads first.
		tabBar = new ViewerTabBar(container, new String[]{"General", "Extended", "Support", "View All"}, SWT.NONE);
		tabBar.setImage(TAB_GENERAL, ResourceImages.getImage("obj16/param_gen"));
		tabBar.setImage(TAB_EXTENDED, ResourceImages.getImage("obj16/param_ext"));
		tabBar.setImage(TAB_SUPPORT, ResourceImages.getImage("obj16/param_sup"));
		tabBar.setImage(TAB_ALL, ResourceImages.getImage("obj16/param_all"));
		GridData gd = new GridData(0, 0, false, false);
		tabBar.setLayoutData(gd);
		tabBar.setSelection(TAB_GENERAL);

		Composite filterPart = createFilterPart(container);
		gd = new GridData(SWT.FILL, 0, true, false);
		gd.verticalAlignment = SWT.END;
		filterPart.setLayoutData(gd);
		return container;
	}
	
	private Composite createFilterPart(Composite parent) {
		Composite container = toolkit.createComposite(parent);
		GridLayout gl = new GridLayout();
		gl.marginHeight = 2;
		gl.marginWidth = 2;
		gl.numColumns = 2;
		container.setLayout(gl);
		
		Label labelFilter = toolkit.createLabel(container, "Filter:");
		labelFilter.setForeground(toolkit.getColors().getColor("org.eclipse.ui.forms.TITLE"));
		textFilter = toolkit.createText(container, filter.getText(), SWT.SINGLE | SWT.BORDER);
		GridData gd = new GridData(SWT.FILL, 0, true, false);
		textFilter.setLayoutData(gd);
		
		return container;
	}
	
	private Composite createParametersPart(Composite parent) {
		Composite container = toolkit.createComposite(parent);
		GridLayout gl = new GridLayout();
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		container.setLayout(gl);
		
		viewer = new TreeViewer(container, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		viewer.getTree().setData("name" , "com.sap.sdb.tools.ui.dbm.paramtertree");
		ViewerUtil.addTreeViewerColumns(viewer, new String[] {"Name,220", "Value,250", "Description/Comment,500"});
		viewer.getTree().setHeaderVisible(true);
		viewer.setContentProvider(new ParametersContenProvider());
		viewer.setLabelProvider(new ParametersLabelProvider());
		viewer.setSorter(new NameSorter());
		viewer.addFilter(filter);

		// initListener needs tabBar, textFilter and viewer, which already exist here.
		// initContextMenu must follow makeActions because the menu fills itself from actionGroup.
		initListener();
		
		makeActions();
		initContextMenu();
		
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.heightHint = 80;
		gd.minimumWidth = 100;
		viewer.getTree().setLayoutData(gd);
		
		return container;
	}

	private void makeActions() {
		actionGroup = new ParametersActionGroup(editor.getSite(), viewer);
	}
	
	private void initContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// The menu is emptied before each show, so fillContextMenu rebuilds it from the selection
		// at that moment.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(viewer.getTree());
		viewer.getTree().setMenu(menu);
		// Registering with the editor site lets other contributions add entries to this tree's
		// context menu.
		editor.getEditorSite().registerContextMenu(menuMgr, viewer);
	}

	private void fillContextMenu(IMenuManager menu) {
		IStructuredSelection selection = (IStructuredSelection)viewer.getSelection();
		actionGroup.setContext(new ActionContext(selection));
		actionGroup.fillContextMenu(menu);
	}
	
	/**
	 * Replaces the tree input with the group named by one of the four IDs from updateTabSelection.
	 * It then subscribes this section to parameter-refreshed events, which arrive in
	 * handleDMEvent.
	 */
	private void setInput(final String groupID) {
		viewer.setInput(getDMParameters().getParameterGroup(groupID));
		(getDMDatabase()).getEventManager().addListener(this, 
				new int[] {IDM_Event.DM_EVENT_PARAMETER_REFRESHED});
	}
}
