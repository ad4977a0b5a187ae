/*
 * Renders one binary column value of the current result set as an HTML dump table in hex or
 * decimal. The row, column, offset, truncation and representation come from the session state
 * getter, and the four setters only choose CSS classes. The stream is read one byte at a time into
 * a grid. A header row labels the columns, and the first cell of each row labels the index of that
 * row's first byte. The stream is closed in the finally block on every path.
 */
package com.sap.sdb.websql.tags.getter;

import com.sap.sdb.websql.WebSqlConstants;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.ResultSet;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

// zoom tag

public class  ZoomBinaryTag extends TagSupport implements WebSqlConstants
{
    /**
     * When this is null no data row gets a class attribute, even if an alternate class is set.
     */
    private String m_tr_class = null;
    private boolean m_alternate = false;
    private String m_alt_tr_class = null;
    private String m_header_class = null;

    public ZoomBinaryTag()
    {

    }

    public int doStartTag() throws JspException
    {
        int retval = SKIP_BODY;
        HttpSession session = pageContext.getSession();
        ReadOnlySessionState state =   
            (ReadOnlySessionState)session.getAttribute("SessionStateImpl");
        InputStream istream = null;

        try
        {
            ResultSet result = 
                state.getGetter().getCurrentResultSet();
            if(result != null)
            {
                int resultRowPos = 0;
                int resultColPos = 0;
                Integer resultRowPosObj = 
                    state.getGetter().getZoomRowIndex();
                Integer resultColPosObj = 
                    state.getGetter().getZoomColIndex();
                if(resultRowPosObj != null)
                    resultRowPos = resultRowPosObj.intValue();
                if(resultColPosObj != null)
                    resultColPos = resultColPosObj.intValue();

                // JDBC rows and columns are 1-based, so a missing row index (0) puts the cursor
                // before the first row and returns false. A missing column index stays 0 and fails
                // the test below, so in either case nothing is printed.
                boolean haveRows = 
                    result.absolute(resultRowPos);
                if(haveRows && resultColPos > 0)
                {
                    JspWriter out = pageContext.getOut();
                    String cssclass = "";
                    String altcssclass = "";
                    String headercssclass = "";
                    if(m_tr_class != null)
                    {
                        // For example, a class of even gives the text class="even" with a leading
                        // space. Odd rows reuse it unless m_alternate is true and an alternate
                        // class is set.
                        cssclass =
                            new StringBuffer(" class=\"")
                                .append(m_tr_class)
                                .append("\"")
                                .toString();
                        if(m_alternate && (m_alt_tr_class != null))
                            altcssclass = 
                                new StringBuffer(" class=\"")
                                    .append(m_alt_tr_class)
                                    .append("\"")
                                    .toString();
                        else
                            altcssclass = cssclass;
                    }
                    if(m_header_class != null)
                        headercssclass = 
                            new StringBuffer(" class=\"")
                                .append(m_header_class)
                                .append("\"")
                                .toString();

                    out.print("\n");
                    // A null stream, as for SQL NULL, is replaced by an empty one, so the table
                    // still gets its header and one row of empty cells.
                    istream = result.getBinaryStream(resultColPos);
                    if(istream == null)
                        istream = new ByteArrayInputStream(new byte[0]);
                    int offset = 0;
                    Integer offsetObj = state.getGetter().getZoomOffset();
                    if(offsetObj != null)
                        offset = offsetObj.intValue();
                    // The offset moves where the dump starts, but the row labels below still count
                    // from 0 at this point, not from the first byte of the column.
                    istream.skip(offset);

                    // A truncation of 0 means no limit; any other value caps the number of bytes
                    // shown, counted after the offset.
                    int truncation = 8192;
                    Integer truncationObj = state.getGetter().getZoomTruncation();
                    if(truncationObj != null)
                        truncation = truncationObj.intValue();

                    int colCount = 16;
                    Integer repObj = state.getGetter().getZoomRepresentation();
                    if(repObj != null) 
                    {
                        // Representation 1 lays out ten decimal bytes per row; any other value, or
                        // none, keeps sixteen hexadecimal bytes, because colCount is also the
                        // number base.
                        if(repObj.intValue() == 1)
                        {
                            colCount = 10;
                        }
                    }

                    int ridx = 0;
                    boolean done = false;


                    out.print(
                        new StringBuffer("<tr")
                          .append(headercssclass)
                          .append(">")
                          .toString() );
                    // The empty corner cell sits above the row labels, and the column labels that
                    // follow run 0 to f for sixteen columns or 0 to 9 for ten.
                    out.print("<td></td>");
                    for(int cidx = 0; cidx < colCount; cidx++)
                    {
                       out.print(
                        new StringBuffer("<td>")
                          .append(formatColHeader(cidx, colCount))
                          .append("</td>")
                          .toString() ); 
                    }
                    out.println("</tr>");
                    do
                    {
                        StringBuffer rowBuf = new StringBuffer("");
                        rowBuf.append("<tr");
                        rowBuf.append(ridx % 2 ==  0 ? cssclass : altcssclass );
                        rowBuf.append(">");

                        // The label is the row's first byte index in the row base; for example,
                        // row 3 with 16 columns is 48, shown as 30.
                        rowBuf.append(
                            new StringBuffer("<td")
                            .append(headercssclass)
                            .append(">")
                            .append(formatRowHeader(ridx*colCount, colCount))
                            .append("</td>")
                            .toString() );

                        for(int cidx = 0; cidx < colCount; cidx++)
                        {
                            // Reads continue after done is set, so the rest of the last row is
                            // filled with empty cells. With 20 bytes and 16 columns, row 1 shows
                            // four bytes and twelve empty cells.
                            int c = istream.read();
                            rowBuf.append("<td>");
                            
                            if( (c >= 0) && (!done))
                            {
                                // With limit 8192 and 16 columns, the loop ends after row 511, so
                                // 8192 bytes are shown. With 10 columns, the last row (819) shows
                                // byte indices 8190 to 8191.
                                if(truncation == 0 || ridx*colCount + cidx < truncation)
                                {
                                    rowBuf.append(formatByte(c, colCount));
                                }
                                else
                                {
                                    done = true;
                                }
                            }
                            else
                            {
                                done = true;
                            }
                            rowBuf.append("</td>");
                        }
                        rowBuf.append("</tr>");
                        out.println(rowBuf);
                        // When the stream ends exactly at a row boundary below the limit, done is
                        // still false, so one more row of empty cells is printed. For example, 32
                        // bytes with 16 columns and no limit give three rows.
                        ridx++;
                    } 
                    while(!done && ((ridx * colCount < truncation) || (truncation == 0)));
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
            // A failure on close is also rethrown as a JspException, and it replaces any exception
            // already thrown from the try block.
            try
            {
                if(istream != null)
                    istream.close();
            }
            catch(Exception ex)
            {
                throw new JspException(ex.getMessage(), ex);
            }
        }
        return retval;
    }

    public void settr_class(String value)
    {
        this.m_tr_class = value;
    }

    /**
     * Any value other than "true", in any letter case, turns alternation off, and so does null.
     */
    public void setalternate(String value)
    {
        this.m_alternate = 
            value ==  null ? false : value.equalsIgnoreCase("true");
    }

    public void setalt_tr_class(String value)
    {
        this.m_alt_tr_class = value;
    }

    public void setheader_class(String value)
    {
        this.m_header_class = value;
    }

    /**
     * Zero-pads to the width of a byte in the base: 7 becomes 007 in base 10 and 07 in base 16,
     * while 200 stays 200 and c8. Any other base gets no padding.
     */
    private String formatByte(int c, int base)
    {
        String pad = "";
        String retval;

        if(base == 10)
        {
            if(c < 10)
            {
                pad = "00";
            }
            else if(c < 100)
            {
                pad = "0";
            }
        }
        else if(base == 16)
        {
            if(c < 16)
            {
                pad = "0";
            }
        }
        retval = 
            new StringBuffer(pad)
                .append(Integer.toString(c, base))
                .toString();
        return retval;
    }

    /**
     * Labels are not padded, so their width varies; for example, 0, a0 and 100 are all row labels
     * in base 16.
     */
    private String formatRowHeader(int c, int base)
    {
        String retval = Integer.toString(c, base);
        return retval;
    }
    private String formatColHeader(int c, int base)
    {
        String retval = Integer. toString(c, base);
        return retval;
    }

}
