<%@ page contentType="text/html; charset=UTF-8" isErrorPage="true" %>
<%@ taglib uri="/WEB-INF/websql.tld" prefix="ws" %>
<ws:gracefulWebSqlErrorHandler/>
<html><head><title>WebSQL: error</title></head>
<body>
<ws:ifHttpTimeoutException>Your session has expired. <a href="login.jsp" target="_top">Log on again</a></ws:ifHttpTimeoutException>
<ws:ifHttpTimeoutException invert="true">
<h3>Error</h3>
<ws:webSqlExceptionHeadline/>
<ws:ifShowWebSqlExceptionDetails><pre><ws:webSqlExceptionDetails/></pre></ws:ifShowWebSqlExceptionDetails>
<a href="dsql.jsp">Back</a>
</ws:ifHttpTimeoutException>
</body></html>
