package com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.model.commands;

import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBColumn;
import com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.model.TablesContainer;
import com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.model.VisualTable;

import java.util.Vector;

import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.commands.Command;

/**
 * Creates a new Table on the graphical editor.
 *
 */
public class TableCreateCommand extends Command {

	/**
	 * The table to add. 
	 */
	private com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.model.VisualTable m_table;
        
    /**
     * The location and size of the table bounds.
     */
    private Rectangle m_location;
    
    private TablesContainer m_container;
    
    /** 
     * Creates new Table creation command.
     * @param table The Table.
	 * @param container The container.
	 * @param location The location of the table.
	 */
	public TableCreateCommand(
        com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.model.VisualTable table, 
        TablesContainer container, 
		Rectangle location
		) {
		   // The label is the escaped table name without quotes, including any schema. The table
		   // must be non-null here.
		   m_table = table;
		   m_container = container;
		   m_location = location;
		   this.setLabel(table.getEscapedTableName(false));
	}
    
    /**
     * Creates a new instance of TableCreateCommand. 
     */
    private TableCreateCommand () {
        super("Add Table");
    }
    
    /**
     * (non-Javadoc)
     * @see org.eclipse.gef.commands.Command#canExecute()
     */
    public boolean canExecute() {
		return m_table != null && m_container != null;
	}
    
    /**
     * Executes the command
     */
    public void execute() {
    	if (m_location != null) {
            // Insets are top 2, left 0, bottom 2, right 0. Non-empty bounds grow on a copy:
            // (10,10,100,50) becomes (10,8,100,54). Empty bounds only move up by 2.
            Insets expansion = new Insets(2,0, 2, 0);
            Rectangle bounds = m_location.getCopy();
            if (!bounds.isEmpty()) {
				bounds.expand(expansion);
			}else{ 
				bounds.x -= expansion.left;
				bounds.y -= expansion.top;
            }
            m_table.setLocation(bounds.getLocation());
            // An empty rectangle leaves the table at its current size.
            if (!bounds.isEmpty()) {
				m_table.setSize(bounds.getSize());
			}
    	}
        // The table is added to the container before the column events fire, so listeners find it
        // already in place.
        m_container.addTable(m_table);      		
		Vector columns = m_table.getMaxDBTable().getColumns();
		
		//add child-elements of the table as new children to m_table 
		for (int i = 0; i < columns.size(); i++){
			// Each column of the database table is announced as a child under "COLUMNS".
			m_table.addColumn((MaxDBColumn)columns.get(i));					
		}							
			
    }
    
	/**
	 * Re-execute the command
	 */
	public void redo() {
		execute();
	}
    
	/**
	 * Undo the command
	 */
	public void undo() {
		// Only the table is removed. The column-added events are not reversed.
		m_container.removeTable(m_table);
	}
     
 }
