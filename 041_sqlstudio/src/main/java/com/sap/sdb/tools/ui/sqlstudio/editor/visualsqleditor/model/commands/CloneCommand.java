package com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.model.commands;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Collects edit parts at a mouse location; undo disposes the added table columns.
 */
public class CloneCommand extends Command {

	/**
	 * The collected edit parts.
	 */
    private ArrayList<AbstractGraphicalEditPart> m_editParts;

    /**
     * indicates the exact mouse position
     */
    private Point m_mouseLocation;
    
    /**
     * Temp Table Columns for undo operation
     */
    private LinkedList<TableColumn> m_undoColumns = new LinkedList<TableColumn>();

	/**
	 * The label is "Add Column", but the command only carries data for its creator.
	 */
	public CloneCommand() {
		super("Add Column");
	    m_editParts = new ArrayList<AbstractGraphicalEditPart>();
	}

	/**
	 * Nothing happens here. Only undo has an effect.
	 */
	public void execute() {}
	
	/**
	 * @param part
	 */
	public void addEditPart(AbstractGraphicalEditPart part) {
		m_editParts.add(part);
	}

	/**
	 * @param p
	 */
	public void setLocation(Point p) {
        m_mouseLocation = p;
	}
	
	public Point getLocation() {
		return m_mouseLocation;
	}

    public List getEditParts() {
        // Returns the live list, not a copy.
        return this.m_editParts;
    }
    
    /**
     * @param tc
     */
    public void addUndoTableColumns(TableColumn tc) {
    	m_undoColumns.add(tc);
    }

    /**
     * Disposes the stored table columns.
     */
    public void undo() {
    	// Each stored column is disposed. The columns stay in the list afterwards.
    	for (int i = 0; i < m_undoColumns.size(); i++) {
    		TableColumn tc = m_undoColumns.get(i);
    		tc.dispose();
    	}
    }
}
