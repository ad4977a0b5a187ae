package com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.figures;

import java.util.Enumeration;
import java.util.Vector;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FreeformViewport;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.ScrollPane;
import org.eclipse.draw2d.StackLayout;
import org.eclipse.draw2d.ToolbarLayout;
import org.eclipse.draw2d.Viewport;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;

/** The TableFigure displays a single SQL table with its name and its columns.
 */
public class TableFigure extends Figure {

    protected static final Font LABEL_FONT = new Font(null, "", 8, SWT.BOLD);

    /**
     * Top 4, left 2, bottom 4, right 2. getLabelHeight adds their vertical sum of 8.
     */
    public static final Insets TABLE_CHILD_INSETS = new Insets(4, 2, 4, 2);

    // table figure parts:
    private Label m_labelTableName; // e.g. ORDER_ITEM
    private Vector<JoinAnchor> m_mainJoinPatternAnchors; // joinpatterns used as anchors for joinconnections

    /** the area containing the main table informations, such as tablename, columnnames, datatypes */
    private FreeformViewport m_mainContainer = null;

    /** the area containing columnnames and datatypes of the table */
    private FreeformViewport m_columnContainer = null;

    /**
     * @param name the table name shown in the label
     * @param columns the columns of the table, one join anchor is created per column
     */
    public TableFigure(String name, Vector columns) {

        m_mainJoinPatternAnchors = new Vector<JoinAnchor>();

        setBorder(new TableBorder());

        setBackgroundColor(ColorConstants.white); // set the background of the whole table
        setOpaque(true);

        // All children are in the same widget and they are painted above each other
        setLayoutManager(new StackLayout());

        ToolbarLayout layout = new ToolbarLayout();

        m_mainContainer = new FreeformViewport();
        m_mainContainer.setLayoutManager(layout);

        m_columnContainer = new FreeformViewport();
        ToolbarLayout layout2 = new ToolbarLayout();
        m_columnContainer.setLayoutManager(layout2);

        ScrollPane scrollPane = new ScrollPane();
        scrollPane.setViewport(new Viewport());
        scrollPane.setContents(m_mainContainer);

        add(scrollPane);

        m_labelTableName = new Label();
        m_labelTableName.setText(name);
        m_labelTableName.setFont(LABEL_FONT);
        m_mainContainer.add(m_labelTableName);

        // the column container lives inside the scrolled main container, below the label
        m_mainContainer.add(m_columnContainer);

        // Column numbers start at 1 to match JoinAnchor, whose row 0 is the table name. A table
        // with no columns gets no anchors.
        for (int i = 1; i <= columns.size(); i++) {
            createMainJoinAnchors(i); // an anchor for each column
        }

    }

    private void createMainJoinAnchors(int columnNumber) {
        JoinAnchor joinAncLeft = new JoinAnchor(this, columnNumber);
        m_mainJoinPatternAnchors.add(joinAncLeft);
    }

    public Dimension getPreferredSize(int w, int h) {
        Dimension prefSize = super.getPreferredSize(w, h);
        // The union takes the larger width and height, so the figure is never smaller than 100 x
        // 150.
        Dimension defaultSize = new Dimension(100, 150);
        prefSize.union(defaultSize);
        return prefSize;
    }

    public void validate() {
        if (isValid()) {
            return;
        }
        super.validate();
    }

    protected boolean useLocalCoordinates() {
        // Children are placed relative to this figure, which is why JoinAnchor converts its point
        // to absolute coordinates.
        return true;
    }

    /** Returns the main join pattern anchor for a columnnumber.
     * @param columnIndex the position of the column for which the join pattern anchor wanted.
     * columnIndex starts at 1
     * @return the join pattern anchor for a given columnindex, or null if there is none.
     */
    public JoinAnchor getJoinPatternAnchor(int columnIndex) {
        Enumeration e = m_mainJoinPatternAnchors.elements();
        while (e.hasMoreElements()) {
            JoinAnchor tmp = (JoinAnchor) e.nextElement();
            if (tmp.getColumnNumber() == columnIndex) {
                return tmp;
            }
        }
        return null;
    }

    /** Returns the joinpattern anchor whose location is closest to the given point.
     * @param p
     * @return the join anchor closest to the point p
     */
    public JoinAnchor getJoinPatternAnchorAt(Point p) {
        JoinAnchor closest = null;
        // Squared distances are compared, so no square root is needed. On a tie the first anchor
        // in the list is kept. With no anchors the result is null.
        long min = Long.MAX_VALUE;

        Enumeration e = m_mainJoinPatternAnchors.elements();
        while (e.hasMoreElements()) {
            JoinAnchor c = (JoinAnchor) e.nextElement();
            Point p2 = c.getLocation(null);
            long d = p.getDistance2(p2);
            if (d < min) {
                min = d;
                closest = c;
            }
        }
        return closest;
    }

    /* (non-Javadoc)
     * The children of the edit part are added to the column container.
     */
    public IFigure getContentsPane() {
        // GEF adds the figures of child edit parts, the columns, here and not to the figure
        // itself.
        return m_columnContainer;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString() {
        return m_labelTableName.getText(); // is tablename
    }

    /**
     * @return the height of the table label plus the child insets
     */
    public int getLabelHeight() {
        // Before the label is laid out its bounds are empty, so this returns only the insets' 8.
        return m_labelTableName.getBounds().height
                + TABLE_CHILD_INSETS.getHeight();
    }
}
