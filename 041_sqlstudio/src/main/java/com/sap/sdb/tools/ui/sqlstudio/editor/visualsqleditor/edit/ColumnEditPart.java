/*
 * Shows one table column in the visual SQL editor as a Draw2d label. createFigure fills the label
 * from the column model: its text, a key icon when it has a key position, and a tooltip naming its
 * type. refreshVisuals later updates only the text. Selection requests go first to the parent
 * TableEditPart, which grows the table around its columns, and then to the default handling.
 */
package com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.edit;

import com.sap.sdb.tools.ui.sqlstudio.Resources;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBColumn;
import com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.figures.ColumnBorder;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.gef.Request;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.gef.requests.SelectionRequest;

public class ColumnEditPart extends AbstractGraphicalEditPart 
{
   
	/**
	 * Creates figure for this edit part.	
	 */
	protected IFigure createFigure() {
		
		MaxDBColumn maxdbCol = (MaxDBColumn)getModel();
		Label colLabel = new Label(maxdbCol.toString());
		
        colLabel.setBorder(new ColumnBorder());

        // Key positions start at 0, so only a value of -1 or below leaves the label without the
        // key icon.
        if (maxdbCol.getKeyPos() > -1)
            colLabel.setIcon(Resources.getImage("key"));
        
        // The tooltip joins the type and the code type with one space between them.
        Label tooltip = new Label(maxdbCol.getMaxDBType()+" "+maxdbCol.getMaxDBCodeType());
        
        colLabel.setToolTip(tooltip);
        
		return colLabel;
	}

	/**
	 * Creates EditPolicies for this edit part.	
	 */
	protected void createEditPolicies() {

	}
	
	public void performRequest(Request request) {
		
	    // The parent must be a TableEditPart or the cast fails; it resizes its columns and runs
	    // its own default handling before this part's handling runs.
	    if (request instanceof SelectionRequest)
	    {
	        ((TableEditPart) getParent()).performRequest(request);
	        
	    }
	  
	    super.performRequest(request);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.gef.editparts.AbstractEditPart#refreshVisuals()
	 */
	protected void refreshVisuals() {
		
	    MaxDBColumn column = (MaxDBColumn) getModel();
		Label columnLabel = (Label) getFigure();
		// The icon and tooltip set in createFigure stay unchanged here.
		columnLabel.setText(column.toString());	
		
	}
}
