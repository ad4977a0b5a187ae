/*
 * Represents the tables container as a tree node whose children are the container's table list.
 */
package com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.edit;

import com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.model.TablesContainer;

import java.util.List;

import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.RootEditPart;
import org.eclipse.gef.editpolicies.RootComponentEditPolicy;

public class TablesContainerTreeEditPart extends VisualTreeEditPart {

  
  	public TablesContainerTreeEditPart(Object model) {
      super(model);
  }

  protected void createEditPolicies() {
      super.createEditPolicies();
      
      // Installing null under these two roles clears whatever policy the superclass may have put
      // there.
      installEditPolicy(EditPolicy.CONTAINER_ROLE, null);
      installEditPolicy("TreeContainerEditPolicy", null);
      
      // Only when this part is the direct child of the root does it get RootComponentEditPolicy,
      // which makes deleting the root contents unexecutable.
      if (getParent() instanceof RootEditPart) {
          installEditPolicy(EditPolicy.COMPONENT_ROLE,
              new RootComponentEditPolicy());
      }
  }


  protected TablesContainer getTablesContainer() {
      return (TablesContainer) getModel();
  }

  protected List getModelChildren() {
      return getTablesContainer().getTables();
  }
	        
}
