package com.sap.sdb.websql.tags.getter;

import com.sap.sdb.websql.WebSqlConstants;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Abstract class to implement tags that include their content based on a condition.
 * The content is included/not included based on the condition or the NOT condition,
 * depending on the setting of the <code>invert</code> attribute.
 */
public abstract class IfIncludeTag extends TagSupport
    implements WebSqlConstants
{
    private boolean m_invert = false;

    public IfIncludeTag() {
        // --
    }

    /**
     * The body is included when the condition XOR invert is true. A null condition counts as
     * false.
     */
    public int doStartTag() throws JspException {
        int retval = SKIP_BODY;

        try {
            HttpSession session = this.pageContext.getSession();
            ReadOnlySessionState state =
                (ReadOnlySessionState) session.getAttribute("SessionStateImpl");
            Boolean bObj = this.getCondition(state);
            boolean doIt = false;
            if (bObj != null) {
                if (bObj.booleanValue()) {
                    doIt = true;
                }
            }
            // Condition true with invert false includes the body. Condition false with invert true
            // also includes it. Both true skips it.
            if (doIt ^ m_invert) {
                retval = EVAL_BODY_INCLUDE;
            }
        }
        catch (Exception ex) {
            throw new JspException(ex.getMessage(), ex);
        }
        
        return retval;
    }

    protected abstract Boolean getCondition(ReadOnlySessionState state) throws Exception;

    /**
     * Only "true", trimmed and in any case, sets invert. Any other value clears it.
     */
    public void setinvert(String value) {
        m_invert = value != null && value.trim().equalsIgnoreCase("true");
    }
}
