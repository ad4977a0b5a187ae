package com.sap.sdb.websql.tags.setter;

import com.sap.sdb.websql.WebSqlConstants;
import com.sap.sdb.websql.state.SessionStateImpl;
import com.sap.sdb.websql.tags.getter.ReadOnlySessionState;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 *  Sets the LoginException with the thrown exception if the ShowLoginExceptionDetails
 *  is not set or false.
 */

public class GracefulLoginErrorHandlerTag extends TagSupport implements WebSqlConstants {
	
	/**
	 * Stores the page's exception as the login exception unless the ShowLoginExceptionDetails
	 * request parameter turns details on. The tag body is never evaluated.
	 */
	public int doStartTag() throws JspException {
        try {
            HttpSession session = pageContext.getSession();
        	ServletRequest req = pageContext.getRequest();
            // Locking the session serialises this read-modify-write of the shared session state
            // with other requests on the same session.
            synchronized(session) {
                WriteOnlySessionState writeState = (WriteOnlySessionState)session.getAttribute("SessionStateImpl");
                //If we had no session state, make one to inject the exception in
                if (writeState == null) {
                    writeState = new SessionStateImpl();
                    session.setAttribute("SessionStateImpl", writeState);
                }
                // The same "SessionStateImpl" attribute is read through both its write side and
                // its read side.
                ReadOnlySessionState readState = (ReadOnlySessionState)session.getAttribute("SessionStateImpl");
                //check: Show details on the LoginException?
                writeState.getSetter().setShowLoginExceptionDetails(req.getParameter("ShowLoginExceptionDetails"));
                // The flag is stored from the request first and then read back, so the decision
                // uses the stored value, not the raw parameter.
                Boolean showDetails = readState.getGetter().getShowLoginExceptionDetails();
                // A null flag counts as false. When details are on, the stored login exception is
                // left as it was.
                if (showDetails == null || !showDetails) {
                  //extract the exeptionctx param and place it in the session state.
                  Throwable thr = pageContext.getException();
                  if (thr != null) {
                    //freing the semaphore for other threads
                    session.setAttribute("SessionSemaphore", null);
                    // Only one level of wrapping is removed, and only when a root cause exists.
                    if (thr instanceof JspException) {
                      Throwable rootCause = ((JspException)thr).getRootCause();
                      if (rootCause != null) thr = rootCause;
                    }
                  }
                  //set the exception
                  writeState.getSetter().setLoginException(thr);
                }
            }

            return TagSupport.SKIP_BODY;
        }
        catch (Exception ex) {
            throw new JspException(ex.getMessage(), ex);
        }
    }
	
}
