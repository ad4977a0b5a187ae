/*
 * Models one row of an explain result as a node in a display tree, along with caption nodes for
 * each statement and for errors. Each node holds one text per output column, indexed by the *_IDX
 * constants, and a node type that picks its tree-column icon and where it is placed. Callers
 * create a statement node from SQL text, then build one node per result row and call addToTree in
 * row order, passing back the node it returned. Parent links are kept up by addChild and
 * removeChild.
 */
package com.sap.sdb.tools.tuning.processors;

import com.sap.sdb.tools.tuning.TuningPlugin;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.eclipse.swt.graphics.Image;

public class ExecutionPlanTreeNode
{
    //
    // Output column constants
    //
    public static final String SCHEMANAME_LABEL = "Owner\\Schemaname"   ;
    public static final String TABLENAME_LABEL  = "Tablename"           ;
    public static final String COLUMN_OR_INDEX_LABEL  = "Column or Index"         ;
    public static final String STRATEGY_LABEL   = "Strategy"            ;
    public static final String PAGECOUNT_LABEL  = "Pagecount\\Costvalue";
    public static final int TREE_COLUMN_PX_WIDTH   = 300                ;

    /**
     * Non-error captions are cut to 52 characters plus the ellipsis; error captions may be three
     * times as long, 156.
     */
    private static final int SQL_LABEL_TRUNCATION = 52                  ;
    private static final String ELLIPSIS = "..."                        ;

    /**
     * Index 0 is the tree column, which holds the node's caption and icon; indices 1 to 5 map
     * one-to-one to the first five columns of an explain result row.
     */
    public static final String TREE_COLUMN_LABELS[] = { "", SCHEMANAME_LABEL, TABLENAME_LABEL, COLUMN_OR_INDEX_LABEL, STRATEGY_LABEL, PAGECOUNT_LABEL };
    public static final int TREE_IDX            =   0;
    public static final int SCHEMANAME_IDX      =   1;
    public static final int TABLENAME_IDX       =   2;
    public static final int COLUMN_OR_INDEX_IDX =   3;
    public static final int STRATEGY_IDX        =   4;
    public static final int PAGECOUNT_IDX       =   5;
    
    /**
     * Node types double as indices into ICONS, so their order must match the image order below.
     */
    private static final int TREENODE_TYPE_SQL_STMT       = 0;
    private static final int TREENODE_TYPE_TABLEACCESS    = 1;
    private static final int TREENODE_TYPE_COLUMNACCESS   = 2;
    private static final int TREENODE_TYPE_SHOW           = 3;
    private static final int TREENODE_TYPE_SQL_ERROR      = 4;

    /**
     * Created once when the class is initialized and shared by every node; staticCleanup disposes
     * them.
     */
    private static final Image[] ICONS = new Image[]{
        TuningPlugin.getImageDescriptor("icons/greenflag.gif").createImage(true),
        TuningPlugin.getImageDescriptor("icons/tableaccess.gif").createImage(true),
        TuningPlugin.getImageDescriptor("icons/columnaccess.gif").createImage(true),
        TuningPlugin.getImageDescriptor("icons/show.gif").createImage(true),
        TuningPlugin.getImageDescriptor("icons/error.gif").createImage(true)
    }; 

    private int                      m_nodeType   ;
    private ExecutionPlanTreeNode    m_parent     ;
    private ArrayList                m_children = new ArrayList(); 
    /**
     * The private constructor fills each entry with an empty string, so no entry is null after
     * construction.
     */
    private String                   m_columns[] = new String[TREE_COLUMN_LABELS.length];
    private boolean                  mHasError   ;   //  error during explain

    private ExecutionPlanTreeNode()
    { 
        for( int i=0; i<TREE_COLUMN_LABELS.length; i++ )
        { m_columns[i] = ""; }
    }

    public ExecutionPlanTreeNode( String sqlCaption )
    { this( sqlCaption, false ); }


    /**
     * Example: an error caption for "select *\nfrom t" becomes "Error in: select * from t".
     */
    public ExecutionPlanTreeNode( String sqlCaption, boolean error ) {
        this();

        mHasError = error;

        String caption = sqlCaption;
        m_nodeType = TREENODE_TYPE_SQL_STMT;
        
        if( error ) {
            caption = "Error in: " + caption;
            m_nodeType = TREENODE_TYPE_SQL_ERROR;
            caption = replaceWhitespace(caption);
            
            // The 10-character prefix counts toward the 156 limit, so a 200-character error
            // caption is cut to 156 characters and gets the ellipsis, 159 in total.
            if( caption.length() > SQL_LABEL_TRUNCATION*3 )
            { caption = caption.substring( 0, SQL_LABEL_TRUNCATION*3 ) + ELLIPSIS; }
        }
        else {
            caption = replaceWhitespace(caption);

            if( caption.length() > SQL_LABEL_TRUNCATION )
            { caption = caption.substring( 0, SQL_LABEL_TRUNCATION ) + ELLIPSIS; }
        }
    
        m_columns[TREE_IDX] = caption;
    }

    /**
     * Reads columns 1 to 5 of the current row, so the cursor must already be on a row. Null values
     * become empty strings so that the checks below can call methods on them.
     */
    public ExecutionPlanTreeNode( ResultSet explainResult ) throws SQLException {
        this();
        for( int i=1; i<TREE_COLUMN_LABELS.length; i++ )
        { 
            m_columns[i] = explainResult.getString( i );    

            if( m_columns[i] == null )
            { m_columns[i] = ""; }
        }

        // Matching ignores case by upper-casing, and the costvalue check comes first, so a
        // strategy containing both phrases gives a result node.
        if( m_columns[STRATEGY_IDX].toUpperCase().indexOf("COSTVALUE IS") >= 0 ) {
            m_nodeType = TREENODE_TYPE_SHOW;
            m_columns[TREE_IDX] = "Result";
        }
        else if( m_columns[STRATEGY_IDX].toUpperCase().indexOf("NO STRATEGY") >= 0 ) {
            m_nodeType = TREENODE_TYPE_TABLEACCESS;
            m_columns[TREE_IDX] = "Table Access";
        }
        else {
            // A row with a strategy but no table name is treated as detail of the table access
            // above it.
            if( m_columns[TABLENAME_IDX].length() == 0 ) {
                m_nodeType = TREENODE_TYPE_COLUMNACCESS;
                m_columns[TREE_IDX] = "Access Detail";
            }
            else {
                m_nodeType = TREENODE_TYPE_TABLEACCESS;
                m_columns[TREE_IDX] = "Table Access";
            }
        }
    }


    /**
     * Returns the node that later detail rows attach to. For rows table A, detail, table B,
     * detail: A goes under stmtRoot and is returned, the first detail goes under A, B goes under
     * stmtRoot, and the second detail goes under B. A detail row that comes first attaches to the
     * passed parent, which starts as stmtRoot.
     */
    public ExecutionPlanTreeNode addToTree( ExecutionPlanTreeNode stmtRoot, ExecutionPlanTreeNode parent )
    {
        ExecutionPlanTreeNode   retval  =   parent;

        if( m_nodeType != TREENODE_TYPE_COLUMNACCESS )
        { 
            stmtRoot.addChild( this ); 
            retval = this;
        }
        else
        { parent.addChild( this ); }

        return retval;
    }


    public String getColumnText( int columnIndex )
    {
        String retval = m_columns[columnIndex];
        return retval;
    }

    public Image getColumnImage( int columnIndex )
    {
        Image   retval = null;

        // Only the tree column shows an icon; every other column gets null.
        if( columnIndex == 0 )
        { retval = ICONS[ m_nodeType ]; }

        return retval;
    }


    public void setParent( ExecutionPlanTreeNode parent )
    { m_parent = parent; }

    public ExecutionPlanTreeNode getParent()
    { return m_parent;  }

    public void addChild( ExecutionPlanTreeNode child )
    { 
        m_children.add( child ); 
        child.setParent( this );
    }

    public void removeChild( ExecutionPlanTreeNode child )
    { 
        m_children.remove( child ); 
        child.setParent( null );
    }

    public ExecutionPlanTreeNode[] getChildren()
    { return (ExecutionPlanTreeNode[])m_children.toArray( new ExecutionPlanTreeNode[m_children.size()] ); }

    public boolean hasChildren()
    { return ( m_children.size() > 0 ); }

    
    public static void staticCleanup() {
        for( int i=0; i<ICONS.length; i++ )
        { ICONS[i].dispose(); }
    }

    
    /**
     * Replaces each whitespace character, such as a tab or newline, with one space, so the length
     * stays the same and multi-line SQL fits a one-line label.
     */
    private static String replaceWhitespace( String sql ) { return sql.replaceAll("\\s", " "); }
    
    /**
     * True only for nodes built with the error flag set.
     */
    public boolean hasError() { return mHasError; }
}
