<%@ page contentType="text/html; charset=UTF-8" errorPage="error.jsp" %>
<%@ taglib uri="/WEB-INF/websql.tld" prefix="ws" %>
<ws:updateSessionState>
<html><head><title>WebSQL: result</title></head>
<body>
<form method="post" action="result.jsp">
Statement: <ws:executedQueriesSelect size="1" name="QueryScriptCurrentTokenIndex" maxlength="80" numbered="true" onChange="this.form.submit()"/>
<ws:ifResultHasErrors>(the script had errors)</ws:ifResultHasErrors>
</form>
<ws:ifResultFrameShowsResult>
<form method="post" action="result.jsp">
Rows/Page: <ws:resultRowsPerPageRadio name="ResultRowsPerPageRadio" onChange="this.form.submit()"/>
</form>
<ws:resultNavFirstButton enabled="<a href='result.jsp?ResultNavigationAction=First'>First</a>" disabled="First"/>
<ws:resultNavPreviousButton enabled="<a href='result.jsp?ResultNavigationAction=Previous'>Previous</a>" disabled="Previous"/>
<ws:resultNavNextButton enabled="<a href='result.jsp?ResultNavigationAction=Next'>Next</a>" disabled="Next"/>
<ws:resultNavLastButton enabled="<a href='result.jsp?ResultNavigationAction=Last'>Last</a>" disabled="Last"/>
<table border="1"><ws:resultSet zoomurl="zoom.jsp"/></table>
</ws:ifResultFrameShowsResult>
<ws:ifResultFrameShowsUpdateCount>Rows affected: <ws:updateCount/></ws:ifResultFrameShowsUpdateCount>
<ws:ifResultFrameShowsSqlException>SQL error: <ws:sqlError/></ws:ifResultFrameShowsSqlException>
</body></html>
</ws:updateSessionState>
