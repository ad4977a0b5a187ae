package com.sap.sdb.websql.tags.getter;

import com.sap.sdb.websql.WebSqlConstants;
import com.sap.sdb.websql.util.WebSqlUtils;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Types;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Prints the current page of the current result set as table rows: a header row of column labels,
 * then one row per result row, each cell linked to its zoom view.
 */
public class ResultSetTag extends TagSupport implements WebSqlConstants
{
    private String m_zoomurl = null;

    public int doStartTag() throws JspException
    {
        try
        {
            HttpSession session = pageContext.getSession();
            ReadOnlySessionState state = (ReadOnlySessionState)session.getAttribute("SessionStateImpl");
            ResultSet result = state.getGetter().getCurrentResultSet();

            if(result != null)
            {
                JspWriter out = pageContext.getOut();
                ResultSetMetaData mdata = result.getMetaData();
                int colCount = mdata.getColumnCount();

                out.print("<tr><th></th>");
                for(int cidx = 1; cidx <= colCount; cidx++)
                {
                    out.print("<th>" + WebSqlUtils.htmlEncode(mdata.getColumnLabel(cidx)) + "</th>");
                }
                out.println("</tr>");

                // Rows are 1-based; 0 rows per page shows all rows from the current position.
                int rowPos = state.getGetter().getCurrentResultSetPos().intValue();
                int rowsPerPage = state.getGetter().getResultRowsPerPageNum().intValue();
                for(int ridx = rowPos; (rowsPerPage == 0 || ridx < rowPos + rowsPerPage) && result.absolute(ridx); ridx++)
                {
                    out.print("<tr><td>" + ridx + "</td>");
                    for(int cidx = 1; cidx <= colCount; cidx++)
                    {
                        String val = cellText(result, mdata.getColumnType(cidx), cidx);
                        if(val == null)
                            val = RESULT_NULL_REPRESENTATION;
                        out.print("<td><a href=\"" + m_zoomurl + "?ResultZoomReset=true&amp;ResultZoomRowIndex=" + ridx
                            + "&amp;ResultZoomColIndex=" + cidx + "\">" + WebSqlUtils.htmlEncode(val) + "</a></td>");
                    }
                    out.println("</tr>");
                }
            }
        }
        catch (Exception ex)
        {
            throw new JspException(ex.getMessage(), ex);
        }
        return SKIP_BODY;
    }

    /** Binary values show as hex of their first bytes, other values as the start of their string form */
    private String cellText(ResultSet result, int colType, int cidx) throws Exception
    {
        if(colType != Types.BLOB && colType != Types.BINARY && colType != Types.VARBINARY && colType != Types.LONGVARBINARY)
        {
            String val = result.getString(cidx);
            return (val == null || val.length() <= RESULT_CLOB_MAX_ELEMENTS) ? val : val.substring(0, RESULT_CLOB_MAX_ELEMENTS) + "...";
        }
        byte[] bytes = result.getBytes(cidx);
        if(bytes == null)
            return null;
        StringBuffer buf = new StringBuffer("x'");
        for(int i = 0; i < bytes.length && i < RESULT_BLOB_MAX_ELEMENTS; i++)
            buf.append(Integer.toHexString(0x100 | (bytes[i] & 0xff)).substring(1));
        return buf.append(bytes.length > RESULT_BLOB_MAX_ELEMENTS ? "'..." : "'").toString();
    }

    /** Stores the zoomurl attribute, the page that shows a zoomed cell */
    public void setzoomurl(String value)
    {
        m_zoomurl = value;
    }
}
