/*
 * Writes the text of one character column of the current result set, HTML-encoding one character
 * at a time. The row, column, offset and truncation come from the session state getter. Nothing is
 * written when there is no result set or the zoomed column is flagged as binary. The reader is
 * closed in the finally block.
 */
package com.sap.sdb.websql.tags.getter;

import com.sap.sdb.websql.WebSqlConstants;
import com.sap.sdb.websql.util.WebSqlUtils;

import java.io.Reader;
import java.sql.ResultSet;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

public class ZoomTextTag extends TagSupport implements WebSqlConstants
{

  public ZoomTextTag()
  {
    super();
  }

  public int doStartTag() throws JspException
  {
    int retval = SKIP_BODY;
    HttpSession session = pageContext.getSession();
    ReadOnlySessionState state =    (ReadOnlySessionState)session.getAttribute("SessionStateImpl");
    Reader rdr = null;

    try
    {
        ResultSet result = state.getGetter().getCurrentResultSet();
        if(result != null 
            && !state.getGetter().getIfZoomIsBinary() )
        {
            int resultRowPos = 0;
            int resultColPos = 0;
            Integer resultRowPosObj = state.getGetter().getZoomRowIndex();
            Integer resultColPosObj = state.getGetter().getZoomColIndex();
            if(resultRowPosObj != null)
                resultRowPos = resultRowPosObj.intValue();
            if(resultColPosObj != null)
                resultColPos = resultColPosObj.intValue();

            // As in ZoomBinaryTag, a row index of 0 or a column index below 1 leaves the output
            // empty.
            boolean haveRows = result.absolute(resultRowPos);
            if(haveRows && resultColPos > 0)
            {
                JspWriter out = pageContext.getOut();
                out.print("\n");
                rdr = result.getCharacterStream(resultColPos);
                // A null reader, as for SQL NULL, ends the tag after the newline has been written,
                // and the finally block then has nothing to close.
                if(rdr == null)
                    return retval;
                int offset = 0;
                Integer offsetObj = state.getGetter().getZoomOffset();
                if(offsetObj != null)
                    offset = offsetObj.intValue();
                // The offset counts characters skipped from the start of the value.
                rdr.skip(offset);

                int truncation = 8192;
                Integer truncationObj = state.getGetter().getZoomTruncation();
                if(truncationObj != null)
                    truncation = truncationObj.intValue();

                int i = 0;
                // A truncation of 0 means reading to the end; otherwise at most truncation
                // characters are written, 8192 when none is stored.
                while(truncation == 0 || i < truncation)
                {
                    int c = rdr.read();
                    if(c < 0)
                    {
                      break;
                    }
                    out.print(WebSqlUtils.htmlEncode(  
                        new StringBuffer("").append((char)c).toString() ));
                    i++;
                }
            }
        }
        retval = SKIP_BODY;
    }
    catch(Exception ex)
    {
        throw new JspException(ex.getMessage(), ex);
    }
    finally
    {
        try
        {
            if(rdr != null)
                rdr.close();
        }
        catch(Exception ex)
        {
            throw new JspException(ex.getMessage(), ex);
        }
    }
    return retval;
  }

}
