package com.sap.sdb.tools.ui.forms.editors;

import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.texteditor.BasicTextEditorActionContributor;

/**
 * Contributor for a FormEditor containing Forms.
 * Implements support for a local toolbar associated to the editor.
 * 
 */
public class BasicTextFormEditorActionBarContributor extends
	BasicTextEditorActionContributor { 

  /**
   * Current active editor.
   */
  protected FormEditor editor = null; 
  
  /**
   * Indicates whether the local toolbar has been contributed.
   */
  private boolean contributed = false;
  
  /* (non-Javadoc)
   * Method declared in IEditorActionBarContributor.
   */    
  public void setActiveEditor(IEditorPart targetEditor) {
    // Throws ClassCastException if the editor is not a FormEditor.
    editor = (FormEditor)targetEditor; 

    // The flag lives on each editor, so every editor is offered the local toolbar once.
    contributed = editor == null || editor.isContributedToLocalToolBar();
    if (!contributed) {
      if (editor.isLocalToolBar()) {
        IToolBarManager toolBarManager = editor.getToolBarManager();
        if (toolBarManager != null) {
          contributeToLocalToolBar(toolBarManager);
          // Forces the toolbar to rebuild its items so the newly added actions appear.
          editor.getToolBarManager().update(true);
        }
      }   
      // Set even when no toolbar was found, so no later activation retries.
      contributed = true;
      editor.setContributedToLocalToolBar(true);
    } 
    // The local toolbar is handled before the standard contributor sees the editor.
    super.setActiveEditor(targetEditor);
  } 
  
  /**
   * Called to contribute actions to a local toolbar.
   * Should be overridden in subclass that need to contribute toolbar.
   * @param toolBarManager
   */
  public void contributeToLocalToolBar(IToolBarManager toolBarManager) {};  
}
