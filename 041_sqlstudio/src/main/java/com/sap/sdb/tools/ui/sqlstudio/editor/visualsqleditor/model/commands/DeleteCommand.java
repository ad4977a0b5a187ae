package com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.model.commands;

import com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.model.Join;
import com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.model.TablesContainer;
import com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.model.VisualTable;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.gef.commands.Command;

/**
 * This commands deletes a table from the graphical editor.
 * 
 */
public class DeleteCommand extends Command {

    /**
     * The table to delete
     */
    private VisualTable m_table;

    /**
     * The parent of the table
     */
    private TablesContainer m_parent;

    /**
     * The connections between children and given Table.
     */
    private List m_sourceJoins = new ArrayList();

    /**
     * The connections between given table and parent.
     */
    private List m_targetJoins = new ArrayList();

    /**
     * The index of the element
     */
    private int index = -1;

    /**
     * Creates new DeleteCommand
     */
    public DeleteCommand() {
        super("Delete");
    }

    /**
     * Executes the command deleting the table
     */
    public void execute() {
        this.primExecute();
    }

    /**
     * deletes the table
     */
    protected void primExecute() {
        // Joins are stored for undo and detached first. Then the table's position is recorded
        // before removal, so undo can reinsert it at the same index.
        this.m_sourceJoins.addAll(this.m_table.getSourceJoins());
        this.m_targetJoins.addAll(this.m_table.getTargetJoins());
        this.m_table.deleteAllJoins();
        // The index is -1 if the table is not in the container.
        this.index = this.m_parent.getTables().indexOf(this.m_table);
        this.m_parent.removeTable(this.m_table);
    }

    /**
     * Deletes the table again.
     */
    public void redo() {
        // Redo repeats the whole deletion and takes the index again.
        this.primExecute();
    }

    /**
     * Reattaches the stored joins.
     */
    private void restoreConnections() {
        // Source joins
        for (int i = 0; i < this.m_sourceJoins.size(); i++) {
            Join join = (Join) this.m_sourceJoins.get(i);
            join.attachSource();
            join.attachTarget();
        }
        // Each list is cleared after reattaching, so a later undo cannot attach the same joins
        // twice.
        this.m_sourceJoins.clear();

        // Parent joins
        for (int i = 0; i < this.m_targetJoins.size(); i++) {
            Join join = (Join) m_targetJoins.get(i);
            join.attachSource();
            join.attachTarget();
        }
        this.m_targetJoins.clear();
    }

    /**
     * Sets the table to delete.
     */
    public void setTable(VisualTable table) {
        this.m_table = table;
    }

    /**
     * Gets the table to delete.
     */
    public VisualTable getTable() {
        return this.m_table;
    }

    /**
     * Sets the parent of the table.
     */
    public void setParent(TablesContainer container) {
        this.m_parent = container;
    }

    /**
     * Adds removed elements to the parent.
     */
    public void undo() {
        // The table is reinserted before the joins are reattached, so the joins point to a table
        // that is in the container.
        this.m_parent.addTable(this.m_table, index);
        this.restoreConnections();
    }

    /**
     * (non-Javadoc)
     * @see org.eclipse.gef.commands.Command#canExecute()
     */
    public boolean canExecute() {
        // Always true. setTable and setParent must have been called before execute, or it throws
        // NullPointerException.
        return true;
    }
}
