package com.sap.sdb.tools.ui.forms.editors;

import com.sap.sdb.tools.ui.forms.widgets.FormHeader;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.AbstractFormPart;
import org.eclipse.ui.forms.FormColors;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.ManagedForm;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.part.EditorPart;

/**
 * Base class for form compatible editors.
 * 
 * Moreover, the form editor can contain a toolbar.
 */
public abstract class FormEditor extends EditorPart {
  
  /**
   * Toolkit for this editor.
   */
  protected FormToolkit toolkit = null;
  
  /**
   * Editor's container;
   */
  private FormEditorContainer container = null;
  
  /**
   * Forms created by this editor.
   */
  private ManagedForm managedForm = null;
  
  /**
   * Local toolbar.
   */
  private ToolBarManager toolBarManager = null;
  
  /**
   * Editor header.
   */
  private FormHeader header = null;
  
  /**
   * Editor body (may be directly a form, or may be a tab folder containing forms).
   */
  private Composite body = null;
  
  /**
   *  Optional hyperlinkListener for the header.
   */
  private IHyperlinkListener hyperlinkListener = null;
  
  /**
   * Indicates whether a local toolbar is associated to this editor.
   */
  private boolean localToolBar = false;
  
  /**
   * Indicates whether the local toolbar has been contributed (by the contributor).
   */
  private boolean contributedToLocalToolBar = false;
  
  /**
   * Dirty flag when the editor doesn't contain forms.
   */
  private boolean dirty = false;
  
  /**
   * Stale flag when the editor doesn't contain forms.
   */
  private boolean stale = true;
  
  /**
   * Disposed flag.
   */
  private boolean disposed = false;
  
  /* (non-Javadoc)
   * @see org.eclipse.ui.part.EditorPart#doSave(org.eclipse.core.runtime.IProgressMonitor)
   */
  public void doSave(IProgressMonitor monitor) {
  }

  /* (non-Javadoc)
   * @see org.eclipse.ui.part.EditorPart#doSaveAs()
   */
  public void doSaveAs() {
  }
  
  /* (non-Javadoc)
   * @see org.eclipse.ui.part.EditorPart#init(org.eclipse.ui.IEditorSite, org.eclipse.ui.IEditorInput)
   */
  public void init(IEditorSite site, IEditorInput input)
      throws PartInitException {
    // Only records site and input; widgets are built later in createPartControl.
    setSite(site);
    setInput(input);
  }
  
  /* (non-Javadoc)
   * @see org.eclipse.ui.part.EditorPart#isDirty()
   */
  public boolean isDirty() {
    // When a managed form exists, its state wins and the dirty field is ignored.
    if(managedForm != null) {
      return managedForm.isDirty();    	
    }    
    return dirty;
  }
    
  /* (non-Javadoc)
   * @see org.eclipse.ui.part.EditorPart#isSaveAsAllowed()
   */
  public boolean isSaveAsAllowed() {
    // Save-as is never offered, matching the empty doSaveAs.
    return false;
  }
  
  /* (non-Javadoc)
   * @see org.eclipse.ui.part.WorkbenchPart#createPartControl(org.eclipse.swt.widgets.Composite)
   */
  public void createPartControl(Composite parent) {
    FormColors colors =  new FormColors(parent.getDisplay() );
    // Registers the section toolbar color keys that subclasses read by name, for example the tab
    // gradient in FormPageEditor.
    colors.initializeSectionToolBarColors();
    toolkit = new FormToolkit( colors );
    // Children stack in creation order: optional toolbar, then header, then body. Zero margins and
    // spacing keep them flush.
    container = new FormEditorContainer(parent, SWT.NONE);
    GridLayout layout = new GridLayout();
    layout.marginWidth = 0;
    layout.marginHeight = 0;
    layout.horizontalSpacing = 0;
    layout.verticalSpacing = 0;
    container.setLayout( layout );
    // Shows a busy cursor while subclasses build headers, bodies and content.
    BusyIndicator.showWhile(parent.getDisplay(), new Runnable() {
      public void run() {      
	    // localToolBar must be set before this runs; changing it afterwards creates no toolbar.
	    if (localToolBar)
	      createLocalToolBar(container);
	    Composite top = new Composite(container, SWT.NONE);
	    top.setBackground(toolkit.getColors().getBackground());
	    GridLayout layout = new GridLayout();
	    layout.marginWidth = 2;
	    layout.marginHeight = 2;
	    top.setLayout(layout);
	    // The header row fills the width but takes no extra height.
	    top.setLayoutData(new GridData(SWT.FILL, 0, true, false));	
	    header = createHeader(top);
	    if (header != null)
	      header.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	    // Runs after the toolkit exists, so createBody overrides may use it. A null result selects
	    // the default single scrolled form.
	    body = createBody(container);
	    if (body == null) {
	      ScrolledForm form = toolkit.createScrolledForm(container);
	      body = form;
	      managedForm = new ManagedForm(toolkit, form);
	      // This call is always followed by refreshContent().
	      createContent(managedForm);
	      refreshContent();    	
	    }
	    // The body takes all remaining space below the header.
	    body.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
      }
    });
  }
  
  /* (non-Javadoc)
   * @see org.eclipse.ui.part.WorkbenchPart#setFocus()
   */
  public void setFocus() {
    // With a custom body and no managed form, nothing gets focus here.
    if (managedForm != null)
      managedForm.setFocus();
  }
  
  /* (non-Javadoc)
   * @see org.eclipse.ui.part.WorkbenchPart#dispose()
   */
  public void dispose() {
    // Repeated calls are ignored.
    if (isDisposed())
      return;
    disposed = true;
    hyperlinkListener = null;
    if (header != null) {
      header.dispose();
      header = null;
    }
    if (toolBarManager != null) {
      toolBarManager.dispose();
      toolBarManager = null;
    }
    if (toolkit != null) {
      toolkit.dispose();
      toolkit = null;
    }
    if (managedForm != null) {
      managedForm.dispose();
      managedForm = null;
    }

    // The workbench part is disposed last, after all owned widgets and the toolkit.
    super.dispose();
  }
  
  /**
   * Add a part to the managed form
   * (just delegate to the managed form).
   * @param part
   */
  public void addPart(IFormPart part) {
    if (managedForm != null)
      managedForm.addPart(part);
  }
  
  /**
   * Get the parts of the managed form
   * (just delegate to the managed form).
   */
  public IFormPart[] getParts() {
    // Never returns null; an editor with a custom body reports no parts.
    if (managedForm != null)
      return managedForm.getParts();
    else
      return new IFormPart[0];
  }
  
  /**
   * Indicates when this form needs to be refreshed.
   * 
   * @see org.eclipse.ui.forms.IFormPart#isStale()
   */
  public boolean isStale() {
    if (managedForm != null)
      return managedForm.isStale();
    else
      return stale;
  }
  
  /**
   * Marks this form stale so that it will be
   * refreshed later at the discretion of the form manager.
   * 
   * @see org.eclipse.ui.forms.IFormPart#markStale()
   */
  public void markStale() {
    // The local flag is set even when a managed form exists, though isStale then reads the managed
    // form.
    stale = true;
    if (managedForm != null) {
      IFormPart parts[] = managedForm.getParts();
      for (int i = 0; i < parts.length; i++) {
        // Every registered part must be an AbstractFormPart, or this throws ClassCastException.
        AbstractFormPart part = (AbstractFormPart) parts[i];
        part.markStale();
      }
    }
  }
  
  /**
   * Reflow the form
   * @param layout
   */
  public void reflow(boolean layout) {
    if (managedForm != null)
      managedForm.reflow(layout);
  }
    
  /**
   * Return the toolkit.
   */
  public FormToolkit getToolkit() {
    // Null before createPartControl and after dispose.
    return toolkit;
  }
  
  /**
   * Return the editor header.
   */
  public FormHeader getHeader() {
    return header;
  }
  
  /**
   * Return the localToolBar flag.
   */
  public boolean isLocalToolBar() {
    return localToolBar;
  }
  
  /**
   * Set the localToolBar flag.
   */
  public void setLocalToolBar(boolean localToolBar) {
    this.localToolBar = localToolBar;
  }

  /**
   * Return the local toolbar manager.
   */
  public IToolBarManager getToolBarManager() {
    // Null unless localToolBar was set before createPartControl, and null again after dispose.
    return toolBarManager;
  }
  
  /**
   * Return the contributedToLocalToolBar flag.
   */
  public boolean isContributedToLocalToolBar() {
    return contributedToLocalToolBar;
  }
  
  /**
   * Set the contributedToLocalToolBar flag.
   */
  public void setContributedToLocalToolBar(boolean contributedToLocalToolBar) {
    this.contributedToLocalToolBar = contributedToLocalToolBar;
  }
 
  /**
   * Return the hyperlink listener
   */
  public IHyperlinkListener getHyperlinkListener() {
    // Created lazily as one shared instance. It is cleared on dispose, so a later call builds a
    // new one.
    if (hyperlinkListener == null) {
	  hyperlinkListener = new IHyperlinkListener() {
	    public void linkActivated(HyperlinkEvent e) {
		  handleLinkActivated(e);
	    }
	    public void linkEntered(HyperlinkEvent e) {
	    }
	    public void linkExited(HyperlinkEvent e) {
	    }
	  };
    }
    return hyperlinkListener;
  }
  
  /**
   * Return the disposed state.
   */
  public boolean isDisposed() {
    return disposed;
  }
  
  /**
   * Creates the header.
   */
  protected abstract FormHeader createHeader(Composite top);
  
  /**
   * Creates the body (ie. tabFolder hosting several forms, or directly a form).
   * Default implementation returns null, so that a form is created directly.
   */
  protected Composite createBody(Composite container) {
    return null;
  }

  /**
   * Creates the content of the form.
   * Override this method to add parts to the form.
   */
  protected abstract void createContent(ManagedForm managedForm);
  
  /**
   * Refresh the content of the form.
   */
  protected void refreshContent() {
  }

  /**
   * Action executed when a link is activate in the header.
   */
  protected void handleLinkActivated(HyperlinkEvent e) {
  }

  /* ----- Private Methods ----- */
  
  /**
   * Creates the local toolbar.
   * Local toolbar is optional and can be created before the header.
   */
  private void createLocalToolBar(Composite comp) {
    // WRAP lets items flow onto extra rows when the editor is narrow.
    toolBarManager = new ToolBarManager(SWT.FLAT | SWT.WRAP);
    toolBarManager.createControl(comp);
    toolBarManager.getControl().setLayoutData(
            new GridData(SWT.FILL, 0, true, false));
    // The separator sits between the toolbar and the header because of creation order in the grid.
    Label seperator = toolkit.createSeparator(comp, SWT.HORIZONTAL);
    seperator.setLayoutData(new GridData(SWT.FILL, 0, true, false));    
  }
}
