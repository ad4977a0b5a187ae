package com.sap.sdb.websql.tags.getter;

import com.sap.sdb.websql.WebSqlConstants;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

/**	Output an info message with the name of SQL mode */
public class SqlModeTag extends TagSupport implements WebSqlConstants
{
	/**
	 * Both texts default to empty, and the setters turn null back into empty, so an unset
	 * attribute adds nothing to the output.
	 */
	private String m_connectedprefix = "";
	private String m_notconnected = "";

	/** Outputs the caption of the current SQL mode */
	public int doStartTag() throws JspException
	{
		int retval = SKIP_BODY;
		try
		{
			HttpSession session = pageContext.getSession();
			ReadOnlySessionState state = (ReadOnlySessionState)session.getAttribute("SessionStateImpl");
			JspWriter out = pageContext.getOut();

			// Non-null only while a connection handler with session parameters exists; there is no
			// fallback to login values.
			String sqlMode = state.getGetter().getUserConnectionSqlModeCaption();

			if(sqlMode != null)
			{
				out.print(m_connectedprefix + sqlMode);
			}
			else
			{
				if(m_notconnected != null) out.print(m_notconnected);
			}
		}
		catch (Exception ex)
		{
			throw new JspException(ex.getMessage(), ex);
		}

		return retval;
	}

	/** Stores the connected prefix attribute */
	public void setconnectedprefix(String value)
	{
		m_connectedprefix = ((value == null)?"":value);
	}

	/** Stores the not connected attribute */
	public void setnotconnected(String value)
	{
		// Null becomes an empty string, so a disconnected state prints nothing rather than "null".
		m_notconnected = ((value == null)?"":value);
	}
}
