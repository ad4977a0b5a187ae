<%@ page contentType="text/html; charset=UTF-8" errorPage="loginError.jsp" %>
<%@ taglib uri="/WEB-INF/websql.tld" prefix="ws" %>
<ws:killPreviousSession/>
<ws:updateSessionState>
<html><head><title>WebSQL</title></head>
<body>
<h3>WebSQL <ws:websqlVersion/></h3>
<form name="login" method="post" action="main.jsp" target="_top">
<input type="hidden" name="RequestConnect" value="true">
<ws:ifExtendedLogon><input type="hidden" name="RequestExtendedLogon" value="true"></ws:ifExtendedLogon>
<table>
<tr><td>Database type</td><td><ws:dbTypeSelect size="1" name="DbType" onChange="this.form.RequestConnect.value='false'; this.form.action='login.jsp'; this.form.submit()"/></td></tr>
<tr><td>Server</td><td><input name="LoginServerName" value="localhost"></td></tr>
<tr><td>Database (minDB: port)</td><td><input name="LogindDatabase"></td></tr>
<tr><td>User</td><td><input name="LoginUser"></td></tr>
<tr><td>Password</td><td><input type="password" name="LoginPassword"></td></tr>
<ws:ifExtendedLogon>
<tr><td>Autocommit</td><td><ws:autocommitSelect size="1" name="AutoCommit"/></td></tr>
<tr><td>Isolation level</td><td><ws:isolationLevelSelect size="1" name="IsolationLevel"/></td></tr>
<tr><td>SQL mode</td><td><ws:sqlModeSelect size="1" name="SqlMode"/></td></tr>
</ws:ifExtendedLogon>
</table>
<input type="submit" value="Log On">
</form>
<ws:ifExtendedLogon invert="true"><a href="login.jsp?RequestExtendedLogon=true">Options</a></ws:ifExtendedLogon>
</body></html>
</ws:updateSessionState>
