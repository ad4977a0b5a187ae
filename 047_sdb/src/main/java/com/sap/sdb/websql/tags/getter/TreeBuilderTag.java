/*
 * Writes the repository tree script from the session state into the page as is. Nothing is printed
 * when the state has no repository part or no script.
 */
package com.sap.sdb.websql.tags.getter;

import com.sap.sdb.websql.WebSqlConstants;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

/** Represents a tag that can initialize the tree buildup. */
public class TreeBuilderTag extends TagSupport implements WebSqlConstants
{
    /** Executes a tree buildup script */
    public int doStartTag() throws JspException
    {
        int retval = SKIP_BODY;
        try
        {
            HttpSession session = pageContext.getSession();
            ReadOnlySessionState state = (ReadOnlySessionState)session.getAttribute("SessionStateImpl");
            String treeScript = state.getGetter().getTreeScript();

            if(treeScript != null)
            {
                JspWriter out = pageContext.getOut();
                
                // Printed verbatim, with no HTML encoding unlike the name tags, so the script text
                // reaches the page unchanged.
                out.print(treeScript);
            }
            
        }
        catch (Exception ex)
        {
            // getTreeScript can throw a checked exception. That failure and any other are rethrown
            // as JspException, keeping the message and cause.
            throw new JspException(ex.getMessage(), ex);
        }
        
        return retval;
    }
}
