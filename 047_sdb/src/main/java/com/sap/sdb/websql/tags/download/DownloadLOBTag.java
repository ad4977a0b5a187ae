/*
 * Streams the raw bytes of one LOB cell of the session's current result set into the servlet
 * response. The cell is chosen by the getter's zoom row and column indices. The result set is
 * moved to that row with absolute(), and the column's binary stream is copied to the response
 * output stream. Nothing is written when there is no result set, the row cannot be reached or the
 * column index is not positive. Any failure is rethrown as a JspException, and the input stream is
 * closed in every case.
 */
package com.sap.sdb.websql.tags.download;

import com.sap.sdb.websql.WebSqlConstants;
import com.sap.sdb.websql.tags.getter.ReadOnlySessionState;

import java.io.IOException;
import java.io.InputStream;
import java.sql.ResultSet;

import javax.servlet.ServletOutputStream;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Tag to generate the output for download of current LOB value. 
 */
public class DownloadLOBTag extends TagSupport
    implements WebSqlConstants
{
    public DownloadLOBTag() {
        // --
    }

    public int doStartTag() throws JspException {
        int retval = SKIP_BODY;

        HttpSession session = this.pageContext.getSession();
        ServletResponse reply = this.pageContext.getResponse();
        ReadOnlySessionState state =
            (ReadOnlySessionState) session.getAttribute("SessionStateImpl");
        
        // Declared outside the try so that the finally block can close whatever stream was opened.
        InputStream istream = null;
        
        try {
            ResultSet result = state.getGetter().getCurrentResultSet();
            
            if (result != null) {
                // Both indices stay 0 when the getter has no zoom position, and 0 always leads to
                // no output further down.
                int resultRowPos = 0;
                int resultColPos = 0;
                
                Integer resultRowPosObj = state.getGetter().getZoomRowIndex();
                Integer resultColPosObj = state.getGetter().getZoomColIndex();
                
                if (resultRowPosObj != null) {
                    resultRowPos = resultRowPosObj.intValue();
                }
                
                if (resultColPosObj != null) {
                    resultColPos = resultColPosObj.intValue();
                }
                
                // JDBC rows are 1-based. absolute(0) leaves the cursor before the first row and
                // returns false. For example, a zoom row of 3 on a two-row result also returns
                // false, so nothing is sent.
                boolean haveRows = result.absolute(resultRowPos);
                
                // JDBC column indices start at 1, so a column index of 0 or below is never read.
                if ((haveRows == true)
                    && (resultColPos > 0))
                {
                    ServletOutputStream outstream = reply.getOutputStream();
                    
                    istream = result.getBinaryStream(resultColPos);
                    
                    // Copies one byte at a time until read() returns -1 at end of stream. A NULL
                    // value has no stream and sends nothing.
                    while (istream != null) {
                        int c = istream.read();
                        
                        if (c < 0) {
                            break;
                        }
                        
                        outstream.write(c);
                    }
                }
            }
        }
        catch (Exception ex) {
            // A missing "SessionStateImpl" attribute also ends up here, as a wrapped
            // NullPointerException from state.getGetter().
            throw new JspException(ex.getMessage(), ex);
        }
        finally {
            if (istream != null) {
                try {
                    // Runs on success and on failure. Swallowing the close error keeps it from
                    // replacing a JspException already thrown from the copy.
                    istream.close();
                }
                catch (IOException closeEx) {
                    // nothing more can be done once the stream cannot be closed
                }
            }
        }
        
        return retval;
    }
}
