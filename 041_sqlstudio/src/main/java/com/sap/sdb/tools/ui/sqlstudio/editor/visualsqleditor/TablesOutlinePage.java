/*
 * Provides the visual SQL editor's outline as a page book with two pages: a tree of the editor's
 * table container and a scaled thumbnail of its diagram. Toolbar actions switch between them
 * through showPage, which checks one action and builds the thumbnail the first time the overview
 * is shown. The tree shares the editor's edit domain, action registry and selection synchronizer,
 * so selection, undo, redo and delete act on the same model. dispose unhooks these links and
 * clears the editor's reference to this page.
 */
package com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor;

import com.sap.sdb.tools.ui.sqlstudio.Resources;
import com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.edit.VisualTreePartFactory;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.draw2d.LightweightSystem;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.Viewport;
import org.eclipse.draw2d.parts.ScrollableThumbnail;
import org.eclipse.draw2d.parts.Thumbnail;
import org.eclipse.gef.ContextMenuProvider;
import org.eclipse.gef.LayerConstants;
import org.eclipse.gef.RootEditPart;
import org.eclipse.gef.editparts.ScalableRootEditPart;
import org.eclipse.gef.editparts.ZoomManager;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.gef.ui.parts.ContentOutlinePage;
import org.eclipse.gef.ui.parts.TreeViewer;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.IPageSite;
import org.eclipse.ui.part.PageBook;

public class TablesOutlinePage extends ContentOutlinePage implements IAdaptable {

	private static final String CONTEXT_MENU_NAME = "com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.outline.contextmenu";//$NON-NLS-1$

	private PageBook m_pageBook;

	private Control m_outline;

	private Canvas m_overview;

	/**
	 * Toolbar toggles; showPage checks one and unchecks the other.
	 */
	private IAction m_showOutlineAction, m_showOverviewAction;

	/**
	 * Page ids for showPage: the tree outline or the thumbnail overview.
	 */
	static final int ID_LIST = 0;

	static final int ID_VISUAL = 1;

	/**
	 * Created lazily by initializeOverview; null until then and again after it is deactivated.
	 */
	private Thumbnail m_thumbnail;

	private DisposeListener m_disposeListener;

	private VisualSQLEditor m_editor;

	public TablesOutlinePage(VisualSQLEditor editor) {
		// A GEF tree viewer, so the outline shows edit parts built by VisualTreePartFactory.
		super(new TreeViewer());
		m_editor = editor;
	}

	public void init(IPageSite pageSite) {
		super.init(pageSite);
		ActionRegistry registry = m_editor.getActionRegistry();
		IActionBars bars = pageSite.getActionBars();
		String id = ActionFactory.UNDO.getId();
		// Routes the page's global undo, redo and delete to the editor's own actions, so these
		// commands work while the outline has focus.
		bars.setGlobalActionHandler(id, registry.getAction(id));
		id = ActionFactory.REDO.getId();
		bars.setGlobalActionHandler(id, registry.getAction(id));
		id = ActionFactory.DELETE.getId();
		bars.setGlobalActionHandler(id, registry.getAction(id));
		bars.updateActionBars();
	}

	protected void configureOutlineViewer() {
		getViewer().setEditDomain(m_editor.getEditDomain());
		getViewer().setEditPartFactory(new VisualTreePartFactory());
		ContextMenuProvider provider = new VisualContextMenuProvider(m_editor, getViewer(), true);
		getViewer().setContextMenu(provider);
		getSite().registerContextMenu(CONTEXT_MENU_NAME, provider, getSite().getSelectionProvider());
		m_showOutlineAction = new Action() {
			public void run() {
				showPage(ID_LIST);
			}
		};

		m_showOutlineAction.setImageDescriptor(Resources.getImageDescriptor("outline")); //$NON-NLS-1$

		m_showOverviewAction = new Action() {
			public void run() {
				showPage(ID_VISUAL);
			}
		};
		m_showOverviewAction.setImageDescriptor(Resources.getImageDescriptor("overview")); //$NON-NLS-1$

		IToolBarManager toolBarMan = getSite().getActionBars().getToolBarManager();
		toolBarMan.add(m_showOutlineAction);
		toolBarMan.add(m_showOverviewAction);
		// Relies on m_pageBook, m_outline and m_overview, so it must run after createControl has
		// built them.
		showPage(ID_LIST);
	}

	public void createControl(Composite parent) {
		m_pageBook = new PageBook(parent, SWT.NONE);
		// The viewer control and the overview canvas must exist before configureOutlineViewer,
		// which ends by showing the list page.
		m_outline = getViewer().createControl(m_pageBook);
		m_overview = new Canvas(m_pageBook, SWT.NONE);
		m_pageBook.showPage(m_outline);
		configureOutlineViewer();
		hookOutlineViewer();
		initializeOutlineViewer();
	}

	public void dispose() {
		// Unhooks while the editor control can still be checked; the thumbnail is stopped so it no
		// longer follows the diagram.
		unhookOutlineViewer();

		if (m_thumbnail != null) {
			m_thumbnail.deactivate();
			m_thumbnail = null;

		}
		super.dispose();
		m_editor.setOutLinePage(null);
	}

	public Object getAdapter(Class type) {
		if (type == ZoomManager.class) {
			// The zoom manager is stored as a property of the editor's graphical viewer, keyed by
			// its class name string; any other type gives null.
			return m_editor.getGraphicalViewer().getProperty(ZoomManager.class.toString());
		}
		return null;
	}

	public Control getControl() {
		return m_pageBook;
	}

	protected void hookOutlineViewer() {
		m_editor.getSelectionSynchronizer().addViewer(getViewer());
	}

	protected void initializeOutlineViewer() {
		setContents(m_editor.getTableContainer());
	}

	protected void initializeOverview() {
		LightweightSystem lws = new LightweightSystem(m_overview);
		RootEditPart rep = m_editor.getGraphicalViewer().getRootEditPart();
		// Only a scalable root provides the viewport and printable layers that the thumbnail
		// mirrors; for any other root no thumbnail is made.
		if (rep instanceof ScalableRootEditPart) {
			ScalableRootEditPart root = (ScalableRootEditPart) rep;
			m_thumbnail = new ScrollableThumbnail((Viewport) root.getFigure());
			m_thumbnail.setBorder(new MarginBorder(3));
			m_thumbnail.setSource(root.getLayer(LayerConstants.PRINTABLE_LAYERS));
			lws.setContents(m_thumbnail);
			// Stops the thumbnail when the editor control is disposed, even if this page is still
			// open; unhookOutlineViewer removes this listener again.
			m_disposeListener = new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					if (m_thumbnail != null) {
						m_thumbnail.deactivate();
						m_thumbnail = null;
					}
				}
			};
			m_editor.getEditorControl().addDisposeListener(m_disposeListener);
		}

	}

	public void setContents(Object contents) {
		getViewer().setContents(contents);
	}

	protected void showPage(int i) {
		if (i == ID_LIST) {
			m_showOutlineAction.setChecked(true);
			m_showOverviewAction.setChecked(false);
			m_pageBook.showPage(m_outline);
			if (m_thumbnail != null) {
				m_thumbnail.setVisible(false);
			}
		} else if (i == ID_VISUAL) {
			m_showOutlineAction.setChecked(false);
			m_showOverviewAction.setChecked(true);
			m_pageBook.showPage(m_overview);
			// The thumbnail is built only on the first switch to the overview.
			if (m_thumbnail == null) {
				initializeOverview();
			}
			m_thumbnail.setVisible(true);
		}
	}

	protected void unhookOutlineViewer() {
		m_editor.getSelectionSynchronizer().removeViewer(getViewer());
		// The listener is removed only when it was added and the editor control still exists and
		// is not disposed.
		if (m_disposeListener != null && m_editor.getEditorControl() != null && !m_editor.getEditorControl().isDisposed()) {
			m_editor.getEditorControl().removeDisposeListener(m_disposeListener);
		}
	}

}
