/*
 * A JSP tag that lets only one request per HTTP session update the session state at a time, then
 * applies that request's parameters. doStartTag takes a slot in a session counter, waiting if
 * another request holds one. It creates the state only for an explicit connect request, then runs
 * the setter and the processor. doEndTag releases the slot and wakes one waiter, so each start
 * needs a matching end.
 */
package com.sap.sdb.websql.tags.setter;

import com.sap.sdb.websql.WebSqlConstants;
import com.sap.sdb.websql.state.SessionStateImpl;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class UpdateSessionStateTag extends TagSupport implements WebSqlConstants {
		
	public UpdateSessionStateTag() {
		super();
	}	
	
	/** Applies the parameter values in the given request to this state */
	public int doStartTag() throws JspException {
		
		boolean entered = false;
		try {
			HttpSession session = pageContext.getSession();
			
			// The counter holds the active request plus waiters; a request that finds 1 raises it
			// to 2 and waits on the session monitor until doEndTag notifies.
			synchronized(session) {
	            Integer sessionSemaphore = (Integer) session.getAttribute("SessionSemaphore");
	        	int sval=0;
	        	if (sessionSemaphore!=null) {
	        		sval = sessionSemaphore.intValue();
	        	}
	        	if (sval>0) {
	        		session.setAttribute("SessionSemaphore", new Integer(sval+1));
	        		session.wait();
	        	} else {
	        		session.setAttribute("SessionSemaphore", new Integer(sval+1));
	        	}
	        }
					
			entered = true;
			WriteOnlySessionState state = (WriteOnlySessionState) session.getAttribute("SessionStateImpl");
			
			ServletRequest req = pageContext.getRequest();
			// Must come before the first getParameter call, or the encoding is not used when
			// parameters are decoded.
			req.setCharacterEncoding("UTF-8");
			
			// With no state yet, only a RequestConnect=true request may create one; any other
			// request is reported as a session timeout.
			if (state==null) {
				String connectRequest=req.getParameter("RequestConnect");
				if (connectRequest!=null && connectRequest.equalsIgnoreCase("true")) {
					state = new SessionStateImpl();
					session.setAttribute("SessionStateImpl", state);
				} else {
					throw new JspException("HTTP Session Timeout.");
				}
			}
			
			state.getSetter().setRequestParameters(req);					
						
			state.getProcessor().setRequestParameters(req);
			
		} catch (Exception ex) {
			// Releases the slot taken above, so a failed request does not leave waiting requests
			// blocked.
			if (entered) {
				doEndTag();
			}
			throw new JspException(ex.getMessage(),ex);
		}
		
		return EVAL_BODY_INCLUDE;
		
	}	
	
	
	public int doEndTag() {
		HttpSession session = pageContext.getSession();
		synchronized(session) {
			Integer sessionSemaphore = (Integer) session.getAttribute("SessionSemaphore");
			// An error page may already have cleared the count, which then stays cleared.
			int sval = sessionSemaphore == null ? 0 : sessionSemaphore.intValue();
			if (sval>0) {
        		session.setAttribute("SessionSemaphore", new Integer(sval-1));
			}
        	// notify wakes at most one waiting request, matching the single slot just released.
        	session.notify();
		}
			
		return EVAL_PAGE;
	}

}
