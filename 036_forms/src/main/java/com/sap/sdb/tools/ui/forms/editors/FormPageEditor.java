package com.sap.sdb.tools.ui.forms.editors;

import java.util.Iterator;
import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.dialogs.IPageChangeProvider;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.ManagedForm;

/**
 * Base class for form compatible editors, containing other main forms: FormPage<BR>
 * 
 * Implementation based on MultiPageEditorPart.
 */
public abstract class FormPageEditor 
    extends FormEditor
    implements IPageChangeProvider {
  
  /**
   * Widget for folder tabs.
   */
  private CTabFolder tabFolder;
  
  
  /**
   * We use a standard composite as the notebook.
   */
  protected Composite notebook;
  
  /**
   * The root stacklayout that is used by the notebook
   */
  private StackLayout notebookLayout;
    
  /**
   * Vector of sub forms (instances of FormPage).
   */
  private Vector<FormPage> pages = new Vector<FormPage>();

  /**
   * Listeners.
   */
  private ListenerList pageListeners = new ListenerList();
  
  /**
   * Index of the currently active page
   */
  private int currentPage = -1;
 
  /**
   * Creates the widget for this multi-page form editor.
   * <p>
   * This method is declared <code>final</code>. Subclasses must override the
   * method <code>createPages</code> instead.
   * </p>
   * 
   * @param parent the parent widget
   */
  protected final Composite createBody(Composite parent) {
    // Create the body.
    Composite body = new Composite(parent, SWT.NONE);
    // Called from FormEditor.createPartControl after the toolkit exists.
    body.setBackground(toolkit.getColors().getBackground());
    GridLayout layout = new GridLayout();
    layout.marginWidth = 0;
    layout.marginHeight = 0;
    layout.horizontalSpacing = 0;
    layout.verticalSpacing = 0;    
    body.setLayout(layout);
    // Create the tab folder.
    tabFolder = new CTabFolder(body, SWT.NONE);
    tabFolder.setBackground(body.getBackground());
    // Use a gradient as the selection background.
    toolkit.getColors().initializeSectionToolBarColors();
    // These keys exist because initializeSectionToolBarColors was called just above.
    Color color1 = toolkit.getColors().getColor("org.eclipse.ui.forms.TB_BG");
    Color color2 = toolkit.getColors().getColor("org.eclipse.ui.forms.TB_GBG");
    // Vertical gradient: color1 to color2 over the first 50%, then color2 to the background. A
    // 20-pixel tab shades 10 pixels per step.
    tabFolder.setSelectionBackground(new Color[] {
        color1,
        color2,
        toolkit.getColors().getBackground() },
        new int[] {50, 100}, true);    
    // Pages show in the notebook below, not inside the tab folder, so only a small client height
    // is requested.
    GridData gd = new GridData(SWT.FILL, 0, true, false);
    gd.heightHint = 2;
    tabFolder.setLayoutData(gd);
    tabFolder.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        // Tab index equals page index because tabs are created in page list order.
        int index = tabFolder.indexOf((CTabItem) e.item);
        pageChange(index);  
      }
    });
    // Create the notebook.
    notebook = toolkit.createComposite(body);
    // The stack shows one page form at a time, chosen by topControl in pageChange.
    notebookLayout = new StackLayout();
    notebookLayout.marginWidth = 2;
    notebookLayout.marginHeight = 2;
    notebook.setLayout(notebookLayout);
    gd = new GridData(SWT.FILL, SWT.FILL, true, true);
    notebook.setLayoutData(gd);
    // Subclasses must call addPage here. Pages added later get no tab until refreshTabFolder.
    createPages(notebook);
    // Create the Tab folder.
    for (Iterator i = pages.iterator(); i.hasNext();) {
	  FormPage page = ((FormPage) i.next());
	  CTabItem tabItem = new CTabItem(tabFolder, SWT.NONE);
	  tabItem.setImage(page.getImage());
	  tabItem.setText(page.getTitle());
	  tabItem.setToolTipText(page.getTooltipText());
    }
    // Set the active page.
    setActivePage(0); 
    return body;
  }
  
  /**
   * Subclasses should not override.
   */
  protected final void createContent(ManagedForm managedForm) {
    // A simple do nothing
  }
  
  /**
   * Sets focus to the displayed page.
   */
  public void setFocus() {
    FormPage page = getActivePage();
    if (page != null) {
      page.setFocus();
    } else {
      super.setFocus();
    }
  }
  
  /**
   * This implementation just extend the basic implementation.
   */
  public void dispose() {
    // After dispose, adding or removing listeners throws NullPointerException.
    pageListeners = null;
    // Dispose the pages.
    for (Iterator i = pages.iterator(); i.hasNext();) {
	  FormPage page = (FormPage)i.next();
	  page.dispose();
    }
    // Pages are disposed before the toolkit they were built with.
    pages.clear();
    // Delegate to the parent.
    super.dispose();
  }
  
  /**
   * Adds a listener to page changes in this multi-page editor. This has
   * no effect if the identical listener is present.
   * 
   * @param listener a page changed listener
   */
  public void addPageChangedListener(IPageChangedListener listener) {
    // ListenerList ignores a listener already present by identity.
    pageListeners.add(listener);
  }
  
  /**
   * Returns the active page, or <code>null</code> if there is no
   * current page.
   * <p> 
   * Subclasses may override.
   * </p>
   * 
   * @return the active page, or <code>null</code> if there is no
   * current page
   */
  public Object getSelectedPage() {
    return getActivePage();
  }

  /**
   * Removes the given page change listener from this multi-page editor.
   * Has no affect if the identical listener is not present.
   * 
   * @param listener a page changed listener
   */
  public void removePageChangedListener(IPageChangedListener listener) {
    pageListeners.remove(listener);
  }
  
  /**
   * This implementation checks whether any page of this form editor is dirty.
   * If so, the multi page editor returns true. 
   */
  public boolean isDirty() {
    for (Iterator i = pages.iterator(); i.hasNext();) {
	  FormPage page = (FormPage)i.next();
	  if (page.isDirty())
		return true;
    }
    // Falls back to the base editor's own dirty state.
    return super.isDirty();
  }

  /**
   * This implementation loops over all pages of this form editor and calls
   * <code>doSave</code> on each page.
   */
  public void doSave(IProgressMonitor monitor) {
    for (Iterator i = pages.iterator(); i.hasNext();) {
	  FormPage page = (FormPage)i.next();
	  page.doSave(monitor);
    }
    super.doSave(monitor);
  }
  
  /* (non-Javadoc)
   * @see FormEditor#doSaveAs()
   */
  public void doSaveAs() {
    super.doSaveAs();
  }

  /* ----- Abstract Methods ----- */
  
  /**
   * Creates the pages of this multi-page form editor.
   * <p>
   * Subclasses of <code>FormPageEditor</code> must/can implement this method.
   * Implementations should add all the pages of the form editor by calling
   * addPage.
   * </p>
   */
  protected abstract void createPages(Composite parent);
  
  /*----- Public Methods -----*/
  
  /**
   * Adds a form page to this multi-page editor.
   * The form is added to the list of pages.
   * 
   * @param page the form page to add
   */
  public void addPage(FormPage page) {
    pages.add(page);  
  }
  
  /**
   * Removes the form from this editor.
   * 
   * @param page the form page to remove
   */
  protected void removePage(FormPage page) {
    pages.remove(page);
    page.dispose();
  }
  
  /**
   * Gets the pages associated with this editor.
   * 
   * @return pages
   */
  public FormPage[] getPages() {
    return pages.toArray(new FormPage[pages.size()]);
  }
  
  /**
   * Returns the currently active page for this multi-page form editor.
   * <p>
   * Subclasses may overide this method to implement a different selection
   * policy.
   * </p>
   * 
   * @return the active page
   */
  public FormPage getActivePage() {
    // Use the selection index of the tab folder.
    int index = -1;
    // The active page comes from the tab selection, which can differ from currentPage while a
    // change is pending.
    if (tabFolder != null && !tabFolder.isDisposed())
      index = tabFolder.getSelectionIndex();
    if (index != -1) {
      Object page = pages.get(index);
      if (page instanceof FormPage)
        return (FormPage) page;
    }
    return null;
  }
  
  /**
   * Refreshes tab folder items.
   * Useful when the FormPage labels are changed.
   */
  public void refreshTabFolder() {
    // Dispose the previous CTabItems 
	CTabItem[] items = tabFolder.getItems();
	// Tabs are rebuilt rather than updated, so new, removed or relabelled pages all show.
	for (int i = 0; i < items.length; i++) {
      items[i].dispose();
    }
	// Create the Tab folder.
    for (Iterator i = pages.iterator(); i.hasNext();) {
	  FormPage page = ((FormPage) i.next());
	  CTabItem tabItem = new CTabItem(tabFolder, SWT.NONE);
	  tabItem.setImage(page.getImage());
	  tabItem.setText(page.getTitle());
	  tabItem.setToolTipText(page.getTooltipText());
    }
    // Set the active page.
    setActivePage(getCurrentPage()); 
    // Rebuilding leaves no tab selected, so the call above reselects currentPage and runs
    // pageChange again.
    notebook.layout();  	
  }
  
  
  /**
   * Refresh the pages.
   */
  public void refresh() {
	// Delegate to the pages.
	for (Iterator i = pages.iterator(); i.hasNext();) {
      FormPage page = ((FormPage) i.next());
	  page.refresh();
	}
  }
  
  /**
   * Makes the specified <code>page</code> active.
   * <p>
   * Subclasses may overide this method to implement a different selection
   * policy.
   * </p>
   * 
   * @param pageIndex the index of the page to activate
   */
  protected void setActivePage(int pageIndex) {
    // An index at or beyond the page count is ignored.
    if (pages.size() > pageIndex && pages.get(pageIndex) != null) {
      // Select the given tab.
      if (tabFolder.getSelectionIndex() != pageIndex) {
    	// Final copy for the anonymous Runnable.
    	final int index = pageIndex;
        // The selection can only be changed in the UI thread.
	    Thread t = Thread.currentThread();
	    Thread dt = toolkit.getColors().getDisplay().getThread();
	    if (t.equals(dt))
	    {
	      tabFolder.setSelection(pageIndex);
	      // Change the page explicitly, the selection listener is not notified by setSelection.
	      pageChange(pageIndex);
	    }  
	    else
	    {
		  // The selection and page swap happen later, so this method returns before the page
		  // changes.
		  toolkit.getColors().getDisplay().asyncExec(new Runnable() {
		    public void run() {
		      tabFolder.setSelection(index);
		      // Change the page explicitly, the selection listener is not notified by setSelection.
		      pageChange(index);
			}
		  });
	    }      
      }
    }
  }
  
  /* ----- Protected Methods ----- */
  
  /**
   * Return the currentPage.
   */
  protected int getCurrentPage() {
    return currentPage;
  }
  
  /**
   * Changes the active page.
   */
  protected void pageChange(int newIndex) {
    // Check if we are really changing the page.
	int oldIndex = getCurrentPage();
	FormPage oldPage = null;
	// currentPage is -1 before the first change, so there is no old page.
	if (oldIndex != -1 && pages.size() > oldIndex)
	  oldPage = pages.get(oldIndex);
	FormPage newPage = null;
	if (pages.size() > newIndex)
      newPage = pages.get(newIndex);
    // Can change the page ? 
	if (oldIndex != newIndex && oldPage != null && !oldPage.canLeaveThePage()) {
      setActivePage(oldIndex);
      return;
    }
    // Commit the changes.
    if (oldPage != null) {
      // commit(false) pushes pending edits without treating this as a save.
      IManagedForm form = oldPage.getManagedForm();
      if (form != null)
        form.commit(false);
    }
    // Set the new page as active.
    if (newPage != null)
      newPage.setActive(true);
    // Set the old page as not active.
    if (oldPage != null && oldPage != newPage)
      oldPage.setActive(false);
    // Swap the forms in the main notebook.
    notebookLayout.topControl = newPage.getForm();
    notebook.layout();
    // Save the current Page index.
    currentPage = newIndex;
    // Updating others.
    newPage = getActivePage();
    if (newPage != null) {
      newPage.setFocus();
      firePageChanged(new PageChangedEvent(this, newPage));
    }
  }

  /**
   * Indicates when this page needs to be refreshed.
   * 
   * @see org.eclipse.ui.forms.IFormPart#isStale()
   */
  public boolean isStale() {
    for (Iterator i = pages.iterator(); i.hasNext();) {
  	  FormPage page = (FormPage)i.next();
	  if (page.isStale())
		return true;
    }
    return super.isStale();
  }
  
  /**
   * Marks this page stale so that it will be
   * refreshed later at the discretion of the form manager.
   * 
   * @see org.eclipse.ui.forms.IFormPart#markStale()
   */
  public void markStale() {
    for (Iterator i = pages.iterator(); i.hasNext();) {
  	  FormPage page = (FormPage)i.next();
	  page.markStale();
    }
    // The base flag is set after all pages.
    super.markStale();
  }
  
  /**
   * Informs all pageChangedListeners when the selected page changes.
   * 
   * @param event
   *            the selection changed event
   */
  private void firePageChanged(final PageChangedEvent event) {
    // Allow selection listeners to remove themselves during selection
    // change notification.
    final Object[] listeners = pageListeners.getListeners();
    // Iterates over a snapshot, so listeners may remove themselves during notification.
    for (int i = 0; i < listeners.length; i++) {
      final IPageChangedListener l = (IPageChangedListener) listeners[i];
      // SafeRunnable contains a listener's exception so the remaining listeners are still
      // notified.
      SafeRunnable.run(new SafeRunnable() {
        public void run() {
          l.pageChanged(event);
        }
      });
    }
  }

}
