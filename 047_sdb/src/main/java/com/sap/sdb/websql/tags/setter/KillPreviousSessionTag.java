/*
 * Replaces the session's state with a fresh SessionStateImpl under the session's lock, after
 * asking any old state's processor to log off, then clears the semaphore attribute and skips the
 * tag body.
 */
package com.sap.sdb.websql.tags.setter;

import com.sap.sdb.websql.WebSqlConstants;
import com.sap.sdb.websql.state.SessionStateImpl;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class KillPreviousSessionTag extends TagSupport implements WebSqlConstants {
	
	public int doStartTag() throws JspException {
        try {
            HttpSession session = pageContext.getSession();
            synchronized(session) {
                WriteOnlySessionState state = (WriteOnlySessionState)session.getAttribute("SessionStateImpl");
                // Logoff runs on the old state before it is dropped; with no state stored there is
                // nothing to log off.
                if (state != null) state.getProcessor().setLogoffRequest("true");
                //replace the old state
                state = new SessionStateImpl();
                session.setAttribute("SessionStateImpl", state);
                //freing the semaphore for other threads
                session.setAttribute("SessionSemaphore", null);

            }

            return TagSupport.SKIP_BODY;
        }
        catch (Exception ex) {
            throw new JspException(ex.getMessage(), ex);
        }
    }
	
}
