package com.sap.sdb.websql.tags.getter;

import com.sap.sdb.websql.WebSqlConstants;
import com.sap.sdb.websql.util.WebSqlUtils;

import java.util.Vector;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

/** Represents a group of radio buttons, one per caption, with the current value checked. */
public abstract class RadioTag extends TagSupport implements WebSqlConstants
{
    private String m_name = null;
    private String m_onChange = null;

    /** Prints the radio buttons */
    public int doStartTag() throws JspException
    {
        try
        {
            HttpSession session = pageContext.getSession();
            ReadOnlySessionState state = (ReadOnlySessionState)session.getAttribute("SessionStateImpl");
            JspWriter out = pageContext.getOut();

            Vector captions = getCaptions(state.getGetter());
            Vector values = getValues(state.getGetter());
            String selected = selectedValue(state.getGetter());
            if(selected == null) selected = selectedValueDefault(state.getGetter());

            for(int idx = 0; idx < captions.size(); idx++)
            {
                String val = (String)values.get(idx);
                out.print("<input type=\"radio\" name=\"" + m_name + "\" value=\"" + val + "\"");
                if(m_onChange != null) out.print(" onChange=\"" + m_onChange + "\"");
                if(val.equals(selected)) out.print(" checked=\"checked\"");
                out.print(">" + WebSqlUtils.htmlEncode((String)captions.get(idx)) + " ");
            }
        }
        catch (Exception ex)
        {
            throw new JspException(ex.getMessage(), ex);
        }
        return SKIP_BODY;
    }

    /** Stores the name attribute */
    public void setname(String value)
    {
        m_name = value;
    }

    /** Stores the onChange attribute */
    public void setonChange(String value)
    {
        m_onChange = value;
    }

    /** Returns the value to be checked, or null to check the default */
    protected abstract String selectedValue(SessionStateGetter getter) throws Exception;

    /** Returns the value checked when there is no current value */
    protected abstract String selectedValueDefault(SessionStateGetter getter) throws Exception;

    /** Returns a vector of values, one per caption */
    protected abstract Vector getValues(SessionStateGetter getter) throws Exception;

    /** Returns a vector of captions */
    protected abstract Vector getCaptions(SessionStateGetter getter) throws Exception;
}
