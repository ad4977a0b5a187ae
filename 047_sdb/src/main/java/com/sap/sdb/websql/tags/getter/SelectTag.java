package com.sap.sdb.websql.tags.getter;

import com.sap.sdb.websql.WebSqlConstants;
import com.sap.sdb.websql.util.WebSqlUtils;

import java.util.Vector;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

/** Represents the <select> tag for loading and saving parameters. */
public abstract class SelectTag extends TagSupport implements WebSqlConstants
{
    /**
     * Attribute values as set from the page; any that the page leaves out stay at these defaults.
     */
    private String m_size = null;
    /**
     * m_maxlengthStr also serves as the "maxlength was given" flag. While it is null, m_maxlength
     * keeps -1 and is never read.
     */
    private String m_maxlengthStr = null;
    private int m_maxlength = -1;
    private String m_name = null;
    private String m_id = null;
    private String m_onChange = null;
    private boolean m_numbered = false;

    public SelectTag()
    {
    }

    /** Starts the select element */
    public int doStartTag() throws JspException
    {
        int retval = SKIP_BODY;

        HttpSession session = pageContext.getSession();
        // The session must hold the state under "SessionStateImpl". A missing one fails at the
        // first getGetter call, which is inside the try, so it surfaces as a JspException.
        ReadOnlySessionState state = (ReadOnlySessionState)session.getAttribute("SessionStateImpl");
        JspWriter out = pageContext.getOut();

        try
        {
            out.print("<select size=\"");
            out.print(m_size + "\"");

            out.print(" name=\"");
            out.print(m_name + "\"");

            if(m_id != null)
            {
                out.print(" id=\"");
                out.print(m_id + "\"");
            }

            if(m_onChange != null)
            {
                out.print(" onChange=\"");
                out.print(m_onChange + "\"");
            }

            out.print(">");

            Vector captions = getCaptions(state.getGetter());
            Vector values = getValues(state.getGetter());

            // If either vector is null, the select is written with no options.
            if(captions != null && values != null)
            {
                String selected = getCurrentItemValue(state.getGetter());

                // Captions drive the loop and values are read by the same index, so values must
                // have at least as many entries as captions.
                for(int qidx = 0; qidx < captions.size(); qidx++)
                {
                    String stmtStr = (String)captions.get(qidx);
                    int stmtLen = stmtStr.length();

                    // Numbered lists put the 1-based position before each caption, e.g. "(3) " for
                    // the third entry.
                    String optionBody = m_numbered?("(" + (qidx + 1) + ") "):"";
                    int optionBodyLen = optionBody.length();
                    // The limit counts the prefix plus the caption. Example with maxlength 20 and
                    // no prefix: a 30-character caption becomes its first 17 characters plus
                    // "...", 20 in all.
                    if(m_maxlengthStr == null || stmtLen + optionBodyLen <= m_maxlength) optionBody += stmtStr;
                    else
                    {
                        // The caption keeps the room that the prefix and "..." leave, and none
                        // if they fill the limit.
                        optionBody += stmtStr.substring(0, Math.max(0, m_maxlength - optionBodyLen - 3));
                        optionBody += "...";
                    }

                    out.print("<option");

                    String val = (String)values.get(qidx);
                    out.print(" value=\"" + val + "\"");
                    // Exact, case-sensitive match. A null current value leaves every option
                    // unselected.
                    if (selected != null && selected.equals(val)) out.print(" selected=\"selected\"");

                    out.print(">");

                    out.print(WebSqlUtils.htmlEncode(optionBody));

                    out.print("</option>");
                }
            }

            out.print("</select>");
        }
        catch (Exception ex)
        {
            // Every failure, runtime ones included, is rethrown as a JspException with the
            // original as its cause.
            throw new JspException(ex.getMessage(), ex);
        }

        return retval;
    }

    /** Stores the size attribute */
    public void setsize(String value)
    {
        m_size = value;
    }

    /** Stores the name attribute */
    public void setname(String value)
    {
        m_name = value;
    }

    /** Stores the id attribute */
    public void setid(String value)
    {
        m_id = value;
    }

    /** Stores the maxlength attribute */
    public void setmaxlength(String value)
    {
        m_maxlengthStr = value;
        // Parsed at once, so a non-numeric attribute throws NumberFormatException when the tag is
        // configured, not when it renders.
        m_maxlength = Integer.parseInt(m_maxlengthStr);
    }

    /** Stores the onChange attribute */
    public void setonChange(String value)
    {
        m_onChange = value;
    }

    /** Stores the numbered attribute */
    public void setnumbered(String value)
    {
        // A null value keeps the previous setting. Any text other than "true" (case and
        // surrounding blanks ignored) turns numbering off.
        if(value != null)
        {
            m_numbered = value.trim().equalsIgnoreCase("true");
        }
    }

    /** Returns a vector of values to be inserted into the select (abstract) */
    protected abstract Vector getValues(SessionStateGetter getter);

    /** Returns a vector of captions to be inserted into the select (abstract) */
    protected abstract Vector getCaptions(SessionStateGetter getter);

    /** Returns the current value that should be selected (abstract, may return null) */
    protected abstract String getCurrentItemValue(SessionStateGetter getter);
}
