package com.sap.sdb.websql.tags.setter;

import com.sap.sdb.websql.WebSqlConstants;
import com.sap.sdb.websql.state.SessionStateImpl;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class GracefulWebSqlErrorHandlerTag extends TagSupport implements WebSqlConstants {

	/**
	 * Records the page's exception as the WebSql exception. With no exception, null is stored,
	 * which clears any earlier one.
	 */
	public int doStartTag() throws JspException {
        try {
            HttpSession session = pageContext.getSession();
        	//extract the exeptionctx param and place it in the session state.
            WriteOnlySessionState state = null;
            synchronized(session) {
                state = (WriteOnlySessionState)session.getAttribute("SessionStateImpl");
                Throwable thr = pageContext.getException();
                if (thr != null) {
                    //freing the semaphore for other threads
                    session.setAttribute("SessionSemaphore", null);
                    // Only one level of JspException wrapping is removed.
                    if (thr instanceof JspException) {
                      Throwable rootCause = ((JspException)thr).getRootCause();
                      if (rootCause != null) thr = rootCause;
                    }
                    //If we had no session state, make one to inject the exception in
                    if (state == null) {
                    	state = new SessionStateImpl();
                    	session.setAttribute("SessionStateImpl", state);
                    }
                    //Check if the session timed out, if so no need for a reset
                    String message = thr.getMessage();
                    // A reset runs only for a non-null message that differs from the timeout text,
                    // ignoring case. A null message also skips the reset.
                    if (message != null && !message.equalsIgnoreCase("HTTP Session Timeout.")) {
                        state.getProcessor().reset();
                    }
                }
                if (state != null) {
                    state.getSetter().setWebSqlException(thr);
                }
            }

            return TagSupport.SKIP_BODY;
        }
        catch (Exception ex) {
            throw new JspException(ex.getMessage(), ex);
        }
    }
	
}
