<%@ page contentType="text/html; charset=UTF-8" isErrorPage="true" %>
<%@ taglib uri="/WEB-INF/websql.tld" prefix="ws" %>
<ws:gracefulLoginErrorHandler/>
<html><head><title>WebSQL: log on failed</title></head>
<body>
<h3>Log on failed</h3>
<ws:loginExceptionHeadline/>
<ws:ifShowLoginExceptionDetails><pre><ws:loginExceptionDetails/></pre></ws:ifShowLoginExceptionDetails>
<ws:ifShowLoginExceptionDetails invert="true"><a href="loginError.jsp?ShowLoginExceptionDetails=true">Details</a></ws:ifShowLoginExceptionDetails>
<a href="login.jsp" target="_top">Log on again</a>
</body></html>
