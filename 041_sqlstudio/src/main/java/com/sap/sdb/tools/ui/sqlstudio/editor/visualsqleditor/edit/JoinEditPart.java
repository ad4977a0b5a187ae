/*
 * Draws a join as a Draw2d polyline with a triangle arrowhead at the target end. The inner
 * connection class reruns arrangeEndpoints whenever Draw2d asks for either anchor, so each
 * JoinAnchor is set to the table side that faces the other end before routing. The endpoint and
 * connection edit policies allow reconnecting and deleting a join. They are installed in every
 * editor mode except VisualRefAction.
 */
package com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.edit;

import com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.VisualSQLEditorInput;
import com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.figures.JoinAnchor;
import com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.figures.TableFigure;

import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.PolygonDecoration;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.draw2d.XYAnchor;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.editparts.AbstractConnectionEditPart;

public class JoinEditPart extends AbstractConnectionEditPart {

    /**
     * Editor mode passed in by the creator; it is only compared against VisualRefAction.
     */
    private int m_editorType;
    
    /**
     * Both anchor getters fetch the current source and target pair and arrange them before
     * returning one. The result then does not depend on which anchor is requested first.
     */
    private class MyPolylineConnection extends PolylineConnection
    {
       
        /* (non-Javadoc)
         * @see org.eclipse.draw2d.Connection#getSourceAnchor()
         */
        public ConnectionAnchor getSourceAnchor() {
            
            ConnectionAnchor sourceAnchor = super.getSourceAnchor();
            
            ConnectionAnchor targetAnchor = super.getTargetAnchor();
            
            arrangeEndpoints(sourceAnchor, targetAnchor);
            
            return sourceAnchor;
        }

        /* (non-Javadoc)
         * @see org.eclipse.draw2d.Connection#getTargetAnchor()
         */
        public ConnectionAnchor getTargetAnchor() {

            ConnectionAnchor sourceAnchor = super.getSourceAnchor();
            
            ConnectionAnchor targetAnchor = super.getTargetAnchor();
            
            arrangeEndpoints(sourceAnchor, targetAnchor);
                                
            return targetAnchor;
        }
        
        
    }
    
    public JoinEditPart(int editorType) {
        super();
        m_editorType = editorType;
    }

    protected void createEditPolicies() {
        // In VisualRefAction mode no policies are installed, so the join cannot be dragged to
        // other columns or deleted.
        if (m_editorType != VisualSQLEditorInput.VisualRefAction) {
            installEditPolicy(EditPolicy.CONNECTION_ENDPOINTS_ROLE, new JoinEndpointEditPolicy());
            installEditPolicy(EditPolicy.CONNECTION_ROLE, new JoinEditPolicy());
        }
    }

    protected IFigure createFigure() {

        // With no model attached there is no figure to build.
        if(getModel()==null)
            return null;
        
        MyPolylineConnection conn = new MyPolylineConnection();
               
        PolygonDecoration arrow = new PolygonDecoration();
        arrow.setTemplate(PolygonDecoration.TRIANGLE_TIP);
        
        // Only the target end is decorated, so the arrow points from the source column to the
        // target column.
        conn.setTargetDecoration(arrow);
        
        return conn;
    }
    
    
    /**
     * Chooses the left or right attachment side by comparing horizontal centres, using integer
     * division. Example: a source table at x=100 with width 80 has centre 140; a target table at
     * x=250 with width 100 has centre 300. Then 140 < 300, so the source joins on its right side
     * and the target on its left. If the source is not a JoinAnchor, nothing changes.
     */
    private void arrangeEndpoints(ConnectionAnchor tmpSource, ConnectionAnchor tmpTarget)
    {
        if (tmpSource instanceof JoinAnchor)
        {
            JoinAnchor sourceAnch = (JoinAnchor) tmpSource;            
            
            //check left vs right
            TableFigure sourceTable = (TableFigure) sourceAnch.getOwner();
                                
            // A plain XYAnchor target is a fixed point. Only the source side is chosen here, by
            // comparing that point's x with the source table's centre.
            if (tmpTarget instanceof XYAnchor)
            {
                XYAnchor targetAnchor = (XYAnchor) tmpTarget;
                
                // A point exactly at the centre falls to the else branch and selects the left
                // side.
                if((sourceTable.getLocation().x + sourceTable.getSize().width/2) < targetAnchor.getLocation(null).x)
                {
                    sourceAnch.setJoinLeft(false);
                }
                else
                {
                    sourceAnch.setJoinLeft(true);
                }
            }

            if (tmpTarget instanceof JoinAnchor)
            {
                JoinAnchor targetAnch = (JoinAnchor) tmpTarget;
                
                //check left vs right
                TableFigure targetTable = (TableFigure) targetAnch.getOwner();
                
                // Equal centres, as when both ends are on the same table, take the else branch:
                // source on the left, target on the right.
                if((sourceTable.getLocation().x + sourceTable.getSize().width/2) < (targetTable.getLocation().x + targetTable.getSize().width/2))
                {
                    sourceAnch.setJoinLeft(false);
                    targetAnch.setJoinLeft(true);
                }
                else
                {
                    sourceAnch.setJoinLeft(true);
                    targetAnch.setJoinLeft(false);
                }
            }
        }
    }

    
}
