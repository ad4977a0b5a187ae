package com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.model.commands;

import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBColumn;
import com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.model.Join;
import com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.model.VisualTable;

import java.util.Iterator;
import java.util.Vector;

import org.eclipse.gef.commands.Command;

/**
 * This command creates a connection between two columns. It checks the datatypes
 * of the columns and then creates or removes the relationship.
 * 
 */
public class JoinCommand extends Command {

    /**
     * The old source.
     */
    private VisualTable m_oldSource;

    /**
     * The old source column.
     */
    private int m_oldSourceColumnIndex;

    /**
     * The old target.
     */
    private VisualTable m_oldTarget;

    /**
     * The old target column.
     */
    private int m_oldTargetColumnIndex;

    /**
     * The source table.
     */
    private VisualTable m_source;

    /**
     * The source table column.
     */
    private int m_sourceColumnIndex;

    /**
     * The target table.
     */
    private VisualTable m_target;

    /**
     * The target table column.
     */
    private int m_targetColumnIndex;

    /**
     * The current join
     */
    private Join m_join;

    /**
     * Constructor of JoinCommand
     */
    public JoinCommand() {
        super("Join");
    }

    /**
     * Checks if the relationship can be created.
     */
    public boolean canExecute() {
        // A temporary join with the requested ends. It is used only to compare against existing
        // joins and is never attached.
        Join tmp = new Join();
        tmp.setSource(this.m_source);
        tmp.setSourceColumnIndex(this.m_sourceColumnIndex);
        tmp.setTarget(this.m_target);
        tmp.setTargetColumnIndex(this.m_targetColumnIndex);

        // We don't allow for two columns, to have more than one relationship
        // between them
        if (this.m_target == null || this.m_targetColumnIndex == -1) {
             // if there is only this table(no column is connected - create the join
        } else {
            // An existing incoming or outgoing join of the target that equals the requested one
            // blocks a duplicate. Join.equals decides what counts as equal.
            Vector joins = this.m_target.getJoins();
            Iterator i = joins.iterator();
            while (i.hasNext()) {
                Join join = (Join) i.next();
                if (join.equals(tmp)) {
                    return false;
                }
            }
        }
        // Column types are checked only when a target column is chosen; checkColumnTypes passes a
        // join without one.
        return checkColumnTypes(this.m_source, this.m_sourceColumnIndex, this.m_target, this.m_targetColumnIndex);
    }

    /**
     * Checks if a relationship of two columns is possible.
     * 
     * @param source
     * @param sourceColIndex
     * @param target
     * @param targetColIndex
     * @return
     */
    private boolean checkColumnTypes(VisualTable source, int sourceColIndex, VisualTable target, int targetColIndex) {
        if (source == null || target == null || targetColIndex == -1) {
            // A join with a missing end or without a target column passes the type check.
            return true;
        }
        // Column indexes are 1-based, so index 1 is the first column. Index 0, or a source index
        // of -1, with a non-null table throws ArrayIndexOutOfBoundsException.
        MaxDBColumn sourceCol = source.getMaxDBTable().getColumns().get(sourceColIndex - 1);
        MaxDBColumn targetCol = target.getMaxDBTable().getColumns().get(targetColIndex - 1);

        // LOB columns never join.
        if (sourceCol.isLOB() || targetCol.isLOB()) {
            return false;
        }
        // A numeric column joins only a numeric one. In the next branch the source is known to be
        // non-numeric, so it always returns false.
        if (sourceCol.isNumeric()) {
            return targetCol.isNumeric();
        } else if (targetCol.isNumeric()) {
            return sourceCol.isNumeric();
        }
        // DATE, TIME and TIMESTAMP columns can be joined with a column of
        // another type only if that column is ASCII
        else if (sourceCol.getMaxDBType().equalsIgnoreCase("DATE")
                && !targetCol.getMaxDBType().equalsIgnoreCase("DATE")) {
            // Example: DATE with an ASCII character column is allowed. Two DATE columns skip these
            // branches and are decided by the rules below.
            return targetCol.getMaxDBCodeType().equals("ASCII");
        } else if (targetCol.getMaxDBType().equalsIgnoreCase("DATE")
                && !sourceCol.getMaxDBType().equalsIgnoreCase("DATE")) {
            return sourceCol.getMaxDBCodeType().equals("ASCII");
        } else if (sourceCol.getMaxDBType().equalsIgnoreCase("TIME")
                && !targetCol.getMaxDBType().equalsIgnoreCase("TIME")) {
            return targetCol.getMaxDBCodeType().equals("ASCII");
        } else if (targetCol.getMaxDBType().equalsIgnoreCase("TIME")
                && !sourceCol.getMaxDBType().equalsIgnoreCase("TIME")) {
            return sourceCol.getMaxDBCodeType().equals("ASCII");
        } else if (sourceCol.getMaxDBType().equalsIgnoreCase("TIMESTAMP")
                && !targetCol.getMaxDBType().equalsIgnoreCase("TIMESTAMP")) {
            return targetCol.getMaxDBCodeType().equals("ASCII");
        } else if (targetCol.getMaxDBType().equalsIgnoreCase("TIMESTAMP")
                && !sourceCol.getMaxDBType().equalsIgnoreCase("TIMESTAMP")) {
            return sourceCol.getMaxDBCodeType().equals("ASCII");
        } 
        else if (sourceCol.isChar() && !targetCol.isChar()) {
            // A character column joins only another character column.
            return false;
        } else if (targetCol.isChar() && !sourceCol.isChar()) {
            return false;
        } else if (targetCol.isChar() && sourceCol.isChar()) {
            //special handling of char and byte columns
            if (targetCol.getMaxDBCodeType().equals("BYTE") && !sourceCol.getMaxDBCodeType().equals("BYTE")) {
            	//if one of the columns is byte, the other must be byte
            	return false;
            }
            // BYTE code type must appear on both sides or on neither. Other code types may mix.
            if (sourceCol.getMaxDBCodeType().equals("BYTE") && !targetCol.getMaxDBCodeType().equals("BYTE")){
            	//if one of the columns is byte, the other must be byte
            	return false;
            }
            return true;
        }
        // Boolean cols can be only joined with Boolean cols
        else if (sourceCol.getMaxDBType().equalsIgnoreCase("BOOLEAN")
                && targetCol.getMaxDBType().equalsIgnoreCase("BOOLEAN")) {
            return true;
        } else if (targetCol.getMaxDBType().equalsIgnoreCase("BOOLEAN")
                && sourceCol.getMaxDBType().equalsIgnoreCase("BOOLEAN")) {
            return true;
        }
        else {
            // Any type pair not matched above is rejected.
            return false;
        }
    }

    /**
     * Creates the relationships.
     */
    public void execute() {
        // Nothing happens when the types do not match. A separate canExecute call is the only
        // thing that reports the reason to the caller. Without a target column there is nothing
        // to check.
        if (!checkColumnTypes(this.m_source, this.m_sourceColumnIndex, this.m_target, this.m_targetColumnIndex)) {
            return;
        }
        /*
         * The user dragged a source connection from an existing table to
         * another table.
         */
        if (this.m_source != null) {
            // The join is detached from its old source table before the new end is set and
            // attached, so the old table's list no longer holds it.
            this.m_join.detachSource();
            this.m_join.setSource(this.m_source);
            this.m_join.setSourceColumnIndex(this.m_sourceColumnIndex);
            this.m_join.attachSource();
        }
        // link MUST have source and target when created for first time or when
        // undo is executed
        if (this.m_target != null) {
            this.m_join.detachTarget();
            this.m_join.setTarget(this.m_target);
            this.m_join.setTargetColumnIndex(this.m_targetColumnIndex);
            this.m_join.attachTarget();
        }

        // With no ends the join is left unattached to any table.
        if (this.m_source == null && this.m_target == null) {
            this.m_join.detachSource();
            this.m_join.detachTarget();
            this.m_join.setTarget(null);
            this.m_join.setSource(null);
        }
        // A join from a table to itself is fully detached, because addJoin would reject it. This
        // also runs when both ends are null, which only repeats the step above.
        if (this.m_source == this.m_target) {
            this.m_join.detachSource();
            this.m_join.detachTarget();
            this.m_join.setTarget(null);
            this.m_join.setSource(null);
        }
    }

    /**
     * Gets the label of the command
     * 
     * @return String
     */
    public String getLabel() {
        return "Join";
    }

    /**
     * @return the source
     */
    public VisualTable getSource() {
        return this.m_source;
    }

    /**
     * @return the sourceColumn
     */
    public int getSourceColumnIndex() {
        return this.m_sourceColumnIndex;
    }

    /**
     * @return the target
     */
    public VisualTable getTarget() {
        return this.m_target;
    }

    /**
     * @return the targetColumn
     */
    public int getTargetColumnIndex() {
        return this.m_targetColumnIndex;
    }

    /**
     * @return the join
     */
    public Join getJoin() {
        return this.m_join;
    }

    /**
     * Recreates the connection.
     */
    public void redo() {
        this.execute();
    }

    /**
     * @param newSource the source to set
     */
    public void setSource(VisualTable newSource) {
        this.m_source = newSource;
    }

    /**
     * @param newSourceColumnIndex the sourceColumn to set
     */
    public void setSourceColumnIndex(int newSourceColumnIndex) {
        this.m_sourceColumnIndex = newSourceColumnIndex;
    }

    /**
     * @param newTarget the target to set
     */
    public void setTarget(VisualTable newTarget) {
        this.m_target = newTarget;
    }

    /**
     * @param newTargetColumnIndex the targetColumn to set
     */
    public void setTargetColumnIndex(int newTargetColumnIndex) {
        this.m_targetColumnIndex = newTargetColumnIndex;
    }

    /**
     * @param join the join to set; its current ends are kept for undo
     */
    public void setJoin(Join join) {
        // The join must be non-null. It must be set before execute or undo, since its ends at this
        // moment are what undo restores.
        this.m_join = join;
        this.m_oldSource = join.getSource();
        this.m_oldTarget = join.getTarget();
        this.m_oldSourceColumnIndex = join.getSourceColumnIndex();
        this.m_oldTargetColumnIndex = join.getTargetColumnIndex();
    }

    /**
     * Removes the relationships.
     */
    public void undo() {
        // The current ends are copied back into the command, so redo reapplies them.
        this.m_source = this.m_join.getSource();
        this.m_target = this.m_join.getTarget();
        this.m_sourceColumnIndex = this.m_join.getSourceColumnIndex();
        this.m_targetColumnIndex = this.m_join.getTargetColumnIndex();
        this.m_join.detachSource();
        this.m_join.detachTarget();

        // A join that had no ends before the command returns to no tables and column index -1.
        if (this.m_oldSource == null && this.m_oldTarget == null) {
            this.m_join.detachSource();
            this.m_join.detachTarget();
            this.m_join.setTarget(null);
            this.m_join.setSource(null);
            this.m_join.setSourceColumnIndex(-1);
            this.m_join.setTargetColumnIndex(-1);
        } else {
            // Otherwise the old ends and column indexes are restored, and the source end and any
            // target end are reattached.
            this.m_join.setSource(this.m_oldSource);
            this.m_join.setTarget(this.m_oldTarget);
            this.m_join.setSourceColumnIndex(this.m_oldSourceColumnIndex);
            this.m_join.setTargetColumnIndex(this.m_oldTargetColumnIndex);
            this.m_join.attachSource();
            if (this.m_oldTarget != null) {
                this.m_join.attachTarget();
            }
        }
    }
}
