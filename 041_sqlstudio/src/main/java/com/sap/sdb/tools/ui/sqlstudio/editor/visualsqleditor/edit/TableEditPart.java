/*
 * Shows a VisualTable as a TableFigure whose children are column edit parts, and decides where
 * join connections attach to it. For an existing join, it reuses or replaces the JoinAnchor on the
 * join's column. For a pointer location, it asks the figure for the pattern anchor at that point.
 * A selection request first grows the figure to fit its columns and then goes to the default
 * handling. Selecting the table also clears the selection of each of its columns.
 */
package com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.edit;

import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBTable;
import com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.VisualSQLEditorInput;
import com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.figures.JoinAnchor;
import com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.figures.TableFigure;
import com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.model.Join;
import com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.model.VisualTable;

import java.util.List;

import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.Request;
import org.eclipse.gef.requests.DropRequest;
import org.eclipse.gef.requests.SelectionRequest;

public class TableEditPart extends VisualEditPart {
    
    /**
     * Editor mode; VisualRefAction suppresses the layout and node policies that produce join
     * commands.
     */
    private int m_editorType;
    
	public TableEditPart(int editorType) {
        super();
        
        m_editorType = editorType;        
    }


	protected void createEditPolicies() {
		super.createEditPolicies();
		
		if (m_editorType != VisualSQLEditorInput.VisualRefAction) {		    
	        // The layout policy turns a column dropped on a column into a new join. The node
	        // policy moves existing join ends.
	        installEditPolicy(EditPolicy.LAYOUT_ROLE, new TableLayoutEditPolicy());
	        installEditPolicy(EditPolicy.GRAPHICAL_NODE_ROLE, new TableNodeEditPolicy());
		}
	}
	
	public void performRequest(Request request) {
		
	    // Every child is cast to ColumnEditPart, so a child of any other type would fail here.
	    if (request instanceof SelectionRequest)
	    {
		    List list = getChildren();
		    
	        // Starting from the current figure size means the table can only grow, never shrink.
	        int maxWidth = this.getFigure().getSize().width;
	        int maxHeight = this.getFigure().getSize().height;

	        int tmpHeight = 0;
	        
	        boolean changeSize = false;
	        
	        for (int i=0; i < list.size(); i++)
	        {
	            int tmpWidth = ((ColumnEditPart)list.get(i)).getFigure().getSize().width;
	            if ( tmpWidth > maxWidth)
	            {
	                maxWidth = tmpWidth;
	                changeSize = true;
	            }
	            
	            // Column heights are summed because the columns stack vertically inside the table.
	            tmpHeight += ((ColumnEditPart)list.get(i)).getFigure().getSize().height;
	        }
	        
	        if (tmpHeight > maxHeight)
	        {
	            // Adds a quarter on top of the summed height. Example: three 16-pixel columns sum
	            // to 48; if the figure is shorter than 48, its height becomes 48*5/4 = 60.
	            maxHeight = tmpHeight*5/4;
	            
	            changeSize = true;
	        }                
	        	        
	        // When nothing needs to grow, the method returns here and super.performRequest is not
	        // reached.
	        if (!changeSize)
	            return;

	        // Every column label gets the common width but keeps its own height, so the rows line
	        // up.
	        for (int i=0; i < list.size(); i++)
	        {
	            ((ColumnEditPart)list.get(i)).getFigure().setSize(maxWidth, ((ColumnEditPart)list.get(i)).getFigure().getSize().height);
	        }

	        Rectangle newRect = this.getFigure().getBounds().getCopy();
	        newRect.height = maxHeight; 
	        newRect.width = maxWidth; 
	        
            // The new bounds are stored as the layout constraint in the parent, so the parent
            // layout keeps this size on later layouts.
            this.getFigure().getParent().setConstraint(this.getFigure(), newRect);
	        // The figure itself is set 5 pixels wider than the stored constraint.
	        this.getFigure().setSize(maxWidth+5, maxHeight);
            // Validating now lays out the columns at their new widths immediately.
            this.getFigure().validate();
	        
	    }
	    
	    
		super.performRequest(request);
	}
	
	
	protected IFigure createFigure() {
		
		MaxDBTable maxDBTable = ((VisualTable)getModel()).getMaxDBTable();
		
		// The figure is built from the table name and the column list of the wrapped table model.
		TableFigure figure = new TableFigure(((VisualTable)getModel()).getTableName(), maxDBTable.getColumns());
		
		return figure;		
	}

	/**
	 * Reuses the current anchor while it still sits on the join's source column, and otherwise
	 * makes one for the new column. Without a JoinAnchor on this table yet, the table's pattern anchor is
	 * cloned, because arrangeEndpoints calls setJoinLeft on it. A shared pattern would flip sides
	 * for every join.
	 */
	public ConnectionAnchor getSourceConnectionAnchor(ConnectionEditPart joinEditPart) {
		
		Join join = (Join) joinEditPart.getModel();
		
		// The anchor currently attached to the join's figure decides whether it can be reused.
		ConnectionAnchor tmp = ((JoinEditPart)joinEditPart).getConnectionFigure().getSourceAnchor();
		
		if (tmp != null && tmp instanceof JoinAnchor && tmp.getOwner() == getFigure())
		{
			if ( ((JoinAnchor) tmp).getColumnNumber() != join.getSourceColumnIndex())
			{
				return new JoinAnchor(tmp.getOwner(),join.getSourceColumnIndex());			    
			}
			else
			    return tmp;
		}
		else
		{
			JoinAnchor connAnch = getTableFigure().getJoinPatternAnchor(join.getSourceColumnIndex());
			JoinAnchor clondedAnchor = (JoinAnchor) connAnch.clone();
			
			return clondedAnchor;
		}
	}

	/**
	 * Any request passed here is cast to DropRequest. This variant returns the pattern anchor
	 * under the pointer directly, without cloning it.
	 */
	public ConnectionAnchor getSourceConnectionAnchor(Request request) {		
		Point pt = new Point(((DropRequest)request).getLocation());
		
		return getTableFigure().getJoinPatternAnchorAt(pt);
	}

	/**
	 * Mirrors the source variant, using the join's target column index and the figure's current
	 * target anchor.
	 */
	public ConnectionAnchor getTargetConnectionAnchor(ConnectionEditPart joinEditPart) {
		
		Join join = (Join) joinEditPart.getModel();
		
		// As with the source anchor, a JoinAnchor owned by this figure is reused when it sits on
		// the same column, is replaced when the column changed, and is cloned from the pattern
		// otherwise.
		ConnectionAnchor tmp = ((JoinEditPart)joinEditPart).getConnectionFigure().getTargetAnchor();
		
		if (tmp != null && tmp instanceof JoinAnchor && tmp.getOwner() == getFigure())
		{
			if ( ((JoinAnchor) tmp).getColumnNumber() != join.getTargetColumnIndex())
			{
				return new JoinAnchor(tmp.getOwner(),join.getTargetColumnIndex());			    
			}
			else
			    return tmp;
		}
		else
		{
			JoinAnchor connAnch = getTableFigure().getJoinPatternAnchor(join.getTargetColumnIndex());
			JoinAnchor clondedAnchor = (JoinAnchor) connAnch.clone();
			
			return clondedAnchor;
		}		
	}

	/**
	 * Used by the layout and node policies to find the column under a drop or reconnect point.
	 */
	public ConnectionAnchor getTargetConnectionAnchor(Request request) {
		
		Point pt = new Point(((DropRequest)request).getLocation());
		
		return getTableFigure().getJoinPatternAnchorAt(pt);
	}


	/**
	 * Column figures are added to the table's contents pane rather than to the whole table figure.
	 */
	public IFigure getContentPane() {
		TableFigure tableFigure = (TableFigure) getFigure();
		
		return tableFigure.getContentsPane();
	}

	/**
	 * After the table's own state is set, each column part is set to 0, which is
	 * EditPart.SELECTED_NONE, so that only the table shows as selected.
	 */
	public void setSelected(int value) {

		super.setSelected(value);
		
		for (int i=0; i < getChildren().size(); i++)
		 ((EditPart)getChildren().get(i)).setSelected(0);
	}

	protected TableFigure getTableFigure()
	{
		return (TableFigure)getFigure();
	}
}
