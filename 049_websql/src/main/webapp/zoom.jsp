<%@ page contentType="text/html; charset=UTF-8" errorPage="error.jsp" %>
<%@ taglib uri="/WEB-INF/websql.tld" prefix="ws" %>
<ws:updateSessionState>
<html><head><title>WebSQL: zoom</title></head>
<body>
Row <ws:zoomRowIndex/>, column <ws:zoomColIndex/>
<a href="result.jsp">Back</a> <a href="download.jsp">Download</a>
<form method="post" action="zoom.jsp">
<ws:zoomRepresentationRadio name="ZoomRepresentation" onChange="this.form.submit()"/><br>
Truncation: <ws:zoomTruncationRadio name="ZoomTruncation" onChange="this.form.submit()"/><br>
Offset <ws:ifZoomHexRepresentation>(hex)</ws:ifZoomHexRepresentation>: <input name="ZoomOffset" value="<ws:zoomOffset/>">
<input type="submit" value="Show">
</form>
<ws:ifZoomIsBinary><table><ws:zoomBinary tr_class="even" alternate="true" alt_tr_class="odd" header_class="head"/></table></ws:ifZoomIsBinary>
<ws:ifZoomIsBinary invert="true"><pre><ws:zoomText/></pre></ws:ifZoomIsBinary>
</body></html>
</ws:updateSessionState>
