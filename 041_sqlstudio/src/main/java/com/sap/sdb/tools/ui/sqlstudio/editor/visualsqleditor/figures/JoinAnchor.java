/*
 * Connection anchor that places a join line on the left or right border of a TableFigure, at the
 * vertical middle of the row for one column. The row height comes from the table's label height,
 * and the result is clamped to the bottom edge and converted to absolute coordinates. The side can
 * be changed after construction with setJoinLeft.
 */
package com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.figures;

import org.eclipse.draw2d.AbstractConnectionAnchor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * A ConnectionAnchor representing a point on a table figure
 * where a connection passes through the table border.
 */
public class JoinAnchor extends AbstractConnectionAnchor {

    private boolean m_leftJoin = true;
    private int m_columnNumber = 0;

    /**
     * Create a join connection anchor on the right border for the given column.
     */
    public JoinAnchor(IFigure owner, int colNumber) {
        super(owner);
        m_columnNumber = colNumber;
        // A new anchor always starts on the right border until setJoinLeft(true) is called.
        m_leftJoin = false;
    }

    /* (non-Javadoc)
     * @see org.eclipse.draw2d.ConnectionAnchor#getLocation(org.eclipse.draw2d.geometry.Point)
     */
    public Point getLocation(Point reference) {

        // The owner must be a TableFigure, or this cast throws.
        TableFigure tableFigure = (TableFigure) getOwner();
        int height = tableFigure.getLabelHeight();
        Rectangle r = tableFigure.getBounds();
        // With a label height of 20 and column 3, the offset is 3*20 + 20/2 = 70; if the bounds
        // are only 60 high, y is clamped to r.y + 60.
        int yOffSet = m_columnNumber * height + height / 2;

        int y = r.y + yOffSet;
        if (yOffSet > r.height) {
            y = r.y + r.height;
        }
        int x = 0;
        if (m_leftJoin) {
            x = r.x;
        } else {
            x = r.right() - 1; // moved 1 pixel inside the right border
        }
        Point p = new PrecisionPoint(x, y);

        // Bounds are in the figure's own coordinates, so the point is converted before being
        // returned to the connection router.
        getOwner().translateToAbsolute(p);
        return p;
    }

    public Point getReferencePoint() {
        // The reference point ignores any caller and equals the anchor's own location.
        return getLocation(null);
    }

    public void setJoinLeft(boolean joinLeft) {
        this.m_leftJoin = joinLeft;
        if (joinLeft) {
            m_leftJoin = joinLeft;
        }
    }

    public int getColumnNumber() {
        return m_columnNumber;
    }

    public String toString() {
        String tmp = m_leftJoin ? "Left Join" : "Right Join";
        return super.toString() + "-" + (getOwner().toString())
                + " Columnnumber:" + m_columnNumber + " " + tmp;
    }

    public Object clone() {
        // The copy shares the same owner figure and keeps the side and column number.
        JoinAnchor tmp = new JoinAnchor(getOwner(), m_columnNumber);
        tmp.m_leftJoin = m_leftJoin;
        tmp.m_columnNumber = m_columnNumber;
        return tmp;
    }
}
