package com.sap.sdb.tools.ui.forms.editors;

import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.EditorActionBarContributor;

/**
 * Contributor for a FormEditor containing Forms.
 * Implements support for a local toolbar associated to the editor.
 * 
 */
public class FormEditorActionBarContributor extends
	EditorActionBarContributor { 
  
  /* (non-Javadoc)
   * @see org.eclipse.ui.part.EditorActionBarContributor#setActiveEditor(org.eclipse.ui.IEditorPart)
   */    
  public void setActiveEditor(IEditorPart targetEditor) {
    // Throws ClassCastException if the editor is not a FormEditor.
    FormEditor editor = (FormEditor)targetEditor; 

    // The flag lives on each editor, so every editor gets its own contribution once, even when
    // they share this contributor.
    if (!editor.isContributedToLocalToolBar()) {
      if (editor.isLocalToolBar()) {
        IToolBarManager toolBarManager = editor.getToolBarManager();
        if (toolBarManager != null) { 
          // Call the user override method
          contributeToLocalToolBar(toolBarManager);
          editor.getToolBarManager().update(true);
          // Marked only after a real contribution; an editor with no toolbar yet is checked again
          // on its next activation.
          editor.setContributedToLocalToolBar(true);
        }
      }    
    } 
    super.setActiveEditor(targetEditor);
  } 
  
  /**
   * Called to contribute actions to a local toolbar.
   * Should be overridden in subclass that need to contribute toolbar.
   * @param toolBarManager
   */
  public void contributeToLocalToolBar(IToolBarManager toolBarManager) {}
}
