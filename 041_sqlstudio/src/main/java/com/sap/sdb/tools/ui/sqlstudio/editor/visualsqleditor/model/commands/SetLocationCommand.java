package com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.model.commands;

import com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.model.VisualTable;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.commands.Command;

/**
 * Moves or resizes a table on the graphical editor.
 */
public class SetLocationCommand extends Command {

    /**
     * The table that is moved or resized.
     */
    private VisualTable m_table;

    /**
     * The old location.
     */
    private Point m_oldPos;

    /**
     * The old size.
     */
    private Dimension m_oldSize;

    /**
     * The new location.
     */
    private Point m_newPos;

    /**
     * The new size.
     */
    private Dimension m_newSize;

    /**
     * Executes the command.
     */
    public void execute() {
        // The old values are captured on the first execute only, because redo does not recapture
        // them. Undo therefore returns to the state before that execute.
        this.m_oldSize = this.m_table.getSize();
        this.m_oldPos = this.m_table.getLocation();
        this.redo();
    }

    /**
     * Returns the label of the command.
     */
    public String getLabel() {
        // execute must have run first, or m_oldSize is null. The label is "Location" when the size
        // is unchanged.
        if (this.m_oldSize.equals(this.m_newSize)) {
            return "Location";
        }
        return "Resize";
    }

    /**
     * Undo the command.
     */
    public void undo() {
        // Each setter fires an event only when its value actually changes.
        this.m_table.setSize(this.m_oldSize);
        this.m_table.setLocation(this.m_oldPos);
    }

    /**
     * Redo the command.
     */
    public void redo() {
        this.m_table.setSize(this.m_newSize);
        this.m_table.setLocation(this.m_newPos);
    }

    /**
     * Sets the resized rectangle.
     * 
     * @param r The rectangle
     */
    public void setLocation(Rectangle r) {
        // The rectangle is split into the new location and the new size.
        this.setLocation(r.getLocation());
        this.setSize(r.getSize());
    }

    /**
     * Sets the new location.
     * 
     * @param p
     */
    public void setLocation(Point p) {
        this.m_newPos = p;
    }

    /**
     * Sets the table to resize.
     * 
     * @param element The table to resize.
     */
    public void setPart(VisualTable element) {
        this.m_table = element;
    }

    /**
     * Sets new Size
     * 
     * @param p
     */
    public void setSize(Dimension p) {
        this.m_newSize = p;
    }
}
