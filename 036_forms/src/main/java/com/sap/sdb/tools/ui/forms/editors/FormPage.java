package com.sap.sdb.tools.ui.forms.editors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.ManagedForm;
import org.eclipse.ui.forms.widgets.ScrolledForm;

/**
 * The base class for all form pages.
 * Form pages are embedded in form Editors.
 */
public abstract class FormPage {
  
  /**
   * Editor containing this form page.
   */
  protected FormEditor editor;
  
  /**
   * Managed form of this form page.
   */
  private ManagedForm managedForm = null;
  
  /**
   * Image.
   */
  private Image image;
  
  /**
   * Title.
   */
  private String title;
  
  /**
   * Tooltip.
   */
  private String tooltip;
  
  /**
   * Dirty flag when at least one part is dirty.
   */
  private boolean dirty = false;

  /**
   * Stale flag when at least one part is stale.
   */
  private boolean stale = true;
  
  /**
   * Disposed flag.
   */
  private boolean disposed = false;
  
  /**
   * Creates the page content.
   * 
   * @param parent composite that acts as the parent to this page.
   */
  public abstract void createContent(Composite parent);
  
  /**
   * Creates and initializes a FormPage.
   * 
   * @param editor the containing editor.
   * @param parent the composite
   * @param title the title
   */
  public FormPage(FormEditor editor, Composite parent, String title) {
    // createContent runs inside this constructor, before subclass field initializers, so overrides
    // must not rely on subclass fields.
    this.editor = editor;
    image = null;
    this.title = title;
    // The tooltip defaults to the title until set separately.
    this.tooltip = title;
    // The editor's toolkit must already exist, so pages can only be built after the editor's
    // createPartControl.
    final ScrolledForm form = editor.getToolkit().createScrolledForm(parent);
    managedForm = new ManagedForm(editor.getToolkit(), form);
    createContent(managedForm.getForm().getBody());  
  }
  
  /**
   * Returns the image for page.
   * 
   * @return the image
   */
  public Image getImage() {
    return image;
  }
  
  /**
   * Sets the image.
   * 
   * @param image the image to set
   */
  public void setImage(Image image) {
    this.image = image;
  }
  
  /**
   * Returns the page title.
   * 
   * @return the title
   */
  public String getTitle() {
    return title;
  }
  
  /**
   * Sets the page title.
   * 
   * @param title the title to set
   */
  public void setTitle(String title) {
    this.title = title;
  }
  
  /**
   * Returns the tooltip.
   * 
   * @return the tooltip
   */
  public String getTooltipText() {
    return tooltip;
  }
  
  /**
   * Sets the tooltip.
   * 
   * @param tooltip the tooltip to set
   */
  public void setTooltipText(String tooltip) {
    this.tooltip = tooltip;
  }
  
  /**
   * Returns the managed form.
   * 
   * @return the managedForm
   */
  public ManagedForm getManagedForm() {
    return managedForm;
  }
  
  /**
   * Returns the page form.
   * 
   * @return the form
   */
  public Control getForm() {
    // After dispose managedForm is null, so this and the other delegating accessors must not be
    // called then.
    return managedForm.getForm();
  }
  
  /**
   * Returns the page body.
   * 
   * @return the body
   */
  public Composite getBody() {
    return managedForm.getForm().getBody();
  }
  
  /**
   * Adds a part to the form.
   * (just delegate to the managed form).
   * 
   * @param part the part to be added
   */
  public void addPart(IFormPart part) {
    managedForm.addPart(part);
  }
  
  /**
   * Returns all the parts of the form.
   * (just delegate to the managed form)
   */
  public IFormPart[] getParts() {
    return managedForm.getParts();
  }
  
  /**
   * Returns the dirty state of parts on the page
   * 
   * @see org.eclipse.ui.forms.editor.FormEditor#isDirty()
   */
  public boolean isDirty() {
    IFormPart parts[] = getParts();
    for (int i = 0; i < parts.length; i++) {
      // Every part must be a FormPart, or this throws ClassCastException.
      FormPart part = (FormPart) parts[i];
      if (part.isDirty())
        return true;
    }
    // With no dirty part, the page-level flag decides.
    return dirty;
  }
  
  /**
   * Indicates when this page needs to be refreshed.
   * 
   * @see org.eclipse.ui.forms.editor.FormEditor#isStale()
   */
  public boolean isStale() {
    IFormPart parts[] = getParts();
    for (int i = 0; i < parts.length; i++) {
      FormPart part = (FormPart) parts[i];
      if (part.isStale())
        return true;
    }
    return stale;
  }
  
  /**
   * Marks this page stale so that it will be
   * refreshed later at the discretion of the form manager.
   * 
   * @see org.eclipse.ui.forms.editor.FormEditor#markStale()
   */
  public void markStale() {
    // The page flag is set as well as every part's.
    stale = true;
    IFormPart parts[] = getParts();
    for (int i = 0; i < parts.length; i++) {
      FormPart part = (FormPart) parts[i];
      part.markStale();
    }
  }  
  
  /**
   * Sets the focus to the content of the page.
   * 
   */
  public void setFocus() {
    managedForm.setFocus();
  }
  
  /**
   * Called by the containing editor when the page has to perform save, as the
   * result of the user invoking save in the editor.
   * 
   * @param monitor progress monitor
   */
  public void doSave(IProgressMonitor monitor) {
  }
  
  /**
   * Called by the containing editor when the page has to perform save-as, as the
   * result of the user invoking save-as in the editor.
   * 
   */
  public void doSaveAs() {
  }
  
  /**
   * Disposes this page together with the underlying managed form.
   * 
   */
  public void dispose() {
    if (isDisposed())
      return;
    disposed = true;
    if (managedForm != null) {
      managedForm.dispose();
      managedForm = null;
    }
    editor = null;
  }
  
  /**
   * Return the disposed status.
   */
  public boolean isDisposed() {
    // The page also counts as disposed once its form widget is disposed.
    if (!disposed)
      return managedForm.getForm().isDisposed();
    else
      return disposed;
  }
  
  /**
   * Refresh this page and its content
   */
  public void refresh() {
	// Check if the page is already disposed).
    if (isDisposed())
      return;  	
	// Check thread.
	Thread t = Thread.currentThread();
	// Callers may use any thread. Off the display thread the refresh is queued.
	Thread dt = editor.getToolkit().getColors().getDisplay().getThread();
	if (t.equals(dt))
	  doRefresh();
	else
	  editor.getToolkit().getColors().getDisplay().asyncExec(new Runnable() {
        // The page may be disposed between queuing and running.
        public void run() {
     	  // Check again if the page is not yet disposed).
	      if (!isDisposed())
	    	doRefresh();
	    }	
	  });  	
  }
  
  /**
   * Invoked to set whether or not this form page is active. Subclasses should override.
   */
  public void setActive(boolean active) {
  }
  
  /**
   * Soft version of canLeaveThePage.
   * Subclasses may override.
   */
  public boolean canLeaveThePage() {
    // Returning false vetoes a tab change in FormPageEditor.pageChange.
    return true;
  }

  /*----- Protected Methods -----*/
  
  /**
   * Refresh this page.
   */
  protected void doRefresh() {
    // Check if the page is already disposed).
    if (isDisposed())
      return;
    // Delegate to parts.
    int nrefreshed = 0;
    // Only stale parts are refreshed.
    IFormPart parts[] = getParts();
    for (int i = 0; i < parts.length; i++) {
      FormPart part = (FormPart) parts[i];
      if (part.isStale()) {
        part.refresh();
        nrefreshed++;
      }
    } 
    // Check again if the page is still not yet disposed (because refreshing parts can take some time so the page can beeing disposed).
    if (isDisposed())
      return;
    // Reflow the page if at least one part has been refreshed.
    if (nrefreshed > 0)
      managedForm.reflow(true);
    // Page-level flags are cleared even when no part needed refreshing.
    stale = false;
    dirty = false;        
  }    
}
