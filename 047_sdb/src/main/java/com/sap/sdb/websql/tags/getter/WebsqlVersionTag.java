/*
 * Prints a fixed release string, HTML-encoded, with no trailing newline, and skips the tag body;
 * no session state is read.
 */
package com.sap.sdb.websql.tags.getter;

import com.sap.sdb.websql.WebSqlConstants;
import com.sap.sdb.websql.util.WebSqlUtils;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

public class WebsqlVersionTag extends TagSupport implements WebSqlConstants
{

  public WebsqlVersionTag()
  {
    super();
  }

  /**
   *  To be called at the start tag of this.
   */
  public int doStartTag() throws JspException
  {
    int retval = SKIP_BODY;
    try
    {
        JspWriter out = pageContext.getOut();
        // The string ends with a space, which keeps any page text that follows apart from it.
        out.print(WebSqlUtils.htmlEncode(  "7.6.00.26 "));
        retval = SKIP_BODY;
    }
    catch(Exception ex)
    {
        throw new JspException(ex.getMessage(), ex);
    }
    return retval;
  }

}
