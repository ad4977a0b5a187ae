package com.sap.sdb.tools.tuning.processors;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.tuning.TuningPlugin;
import com.sap.sdb.tools.tuning.ui.adapters.IStatementExtractor;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class Explainer {
    /**
     * Each child of this root is one statement node.
     */
    private ExecutionPlanTreeNode m_root = new ExecutionPlanTreeNode ("invisible root");
    private Connection            m_conn;
    private Throwable             mError;

    
    /**
     * All statements are explained here in the constructor. The connection is held only while it
     * runs, and the extractor is closed afterwards.
     */
    public Explainer(IStatementExtractor stmtXtor, UM_SessionSQL session) {
        m_conn = session.getConnection();
        while (stmtXtor.hasNext()) {
            String sql = (String) stmtXtor.next();
            buildOneTree(sql);
        }
        stmtXtor.close();
        m_conn = null;
    }

    
    public ExecutionPlanTreeNode getRoot() {
        return m_root;
    }
    
    
    private void buildOneTree(String sql) {
        String     exSql = makeExplainStatement(sql);
        ResultSet  result = null;
        
        try {
            result = executeExplain(exSql);
        }
        catch (SQLException ex) {
            // result stays null, so the error branch below is taken with this exception.
            mError = ex;
        }
        
        
        // FIRST:  if the explain failed, add an error node for the statement, with the error message below it, to the root.
        if (result == null) {
            // The error node shows the statement, and its child shows the database message.
            ExecutionPlanTreeNode stmtRoot = new ExecutionPlanTreeNode(sql, true);
            m_root.addChild(stmtRoot);
            ExecutionPlanTreeNode node = new ExecutionPlanTreeNode   (mError.getMessage(), true);
            stmtRoot.addChild(node);
        }
        else {
            // [1] create one root node representing the sql statement entered by the user & add it to the
            //          invisible root node.
            ExecutionPlanTreeNode stmtRoot = new ExecutionPlanTreeNode   ( sql );
            m_root.addChild(stmtRoot  );

            // [2] add each retrieved row from the result set to this root tree in correct order.  An
            //          ExecutionPlanTreeNode is created for each row and decides where it is appended in the tree;
            //          addToTree returns the parent for the next iteration.
            try {
                // parent starts at stmtRoot, so a leading column row lands under the statement
                // node.
                ExecutionPlanTreeNode parent = stmtRoot;

                while ( result.next() ) {
                    ExecutionPlanTreeNode current = new ExecutionPlanTreeNode   (result);
                    parent = current.addToTree(stmtRoot, parent);
                }
            }
            catch (SQLException ex) {
                // Rows read before the failure stay in the tree.
                CorePlugin.logConsoleError("Explain Result Fetch Failed: " + ex.toString());
                TuningPlugin.getLogger().error("Explain Result Fetch Failed: ", ex);
            }
            finally {
                try {
                    Statement stmt = result.getStatement();
                    result.close();
                    if (stmt != null) {
                        stmt.close();
                    }
                }
                catch ( SQLException ex ) {
                    CorePlugin.logConsoleError("Explain Result Close Failed: " + ex.toString());
                    TuningPlugin.getLogger().error("Explain Result Close Failed: ", ex);
                }
            }
        }
    }
        
   
    private ResultSet executeExplain(String exSql) throws SQLException {
        ResultSet retval = null;
        Statement stmt   = m_conn.createStatement();
        try {
            retval = stmt.executeQuery (exSql);
        }
        catch (SQLException ex) {
            stmt.close();
            throw ex;
        }
        return retval;
    }
    
    
    private static String makeExplainStatement(String sql) {
        // The statement is passed unchanged after the prefix.
        return "explain " + sql;
    }
}
