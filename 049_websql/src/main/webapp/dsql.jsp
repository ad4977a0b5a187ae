<%@ page contentType="text/html; charset=UTF-8" errorPage="error.jsp" %>
<%@ taglib uri="/WEB-INF/websql.tld" prefix="ws" %>
<ws:updateSessionState>
<html><head><title>WebSQL: script</title>
<script type="text/javascript">
// the script travels with letter pairs swapped, as the session state setter reads it
function swapPairs(s) {
  var from = "aeioucstrnAEIOUCSTRN", to = "eaoicutsnrEAOICUTSNR", r = "";
  for (var i = 0; i < s.length; i++) { var k = from.indexOf(s.charAt(i)); r += k < 0 ? s.charAt(i) : to.charAt(k); }
  return r;
}
function send(f) { f.DsqlQueryScript.value = swapPairs(document.editor.script.value); return true; }
function saveTo(f) {
  var t = parent.tree;
  if (t && t.dest) { f.TreeAction2ndArgContainer.value = t.dest.container; f.TreeAction2ndArg.value = t.dest.url + f.fileName.value; }
  return send(f);
}
</script>
</head>
<body>
<ws:serverName connectedprefix="Server: "/> <ws:databaseName connectedprefix="Database: "/> <ws:userName connectedprefix="User: "/>
<ws:databaseVersion connectedprefix="Version: "/> <ws:sqlMode connectedprefix="SQL mode: "/>
<ws:isolationLevel connectedprefix="Isolation: "/> <ws:autocommitStatus connectedprefix="Autocommit: "/>
<a href="login.jsp?RequestLogoff=true" target="_top">Log off</a>
<form name="editor" method="post" action="result.jsp" target="result" onSubmit="return send(this)">
<textarea name="script" rows="10" cols="80"><ws:currentQueryScript/></textarea><br>
<input type="hidden" name="DsqlQueryScript"><input type="hidden" name="DsqlRequestExecute" value="true">
<input type="submit" value="Execute"> (statements separated by lines starting with //)
</form>
<form method="post" action="dsql.jsp">
<input type="submit" name="DsqlNavigationAction" value="Previous"> <input type="submit" name="DsqlNavigationAction" value="Next">
</form>
<form method="post" action="dsql.jsp" onSubmit="return saveTo(this)">
Save to the folder chosen in the tree as <input name="fileName">
<input type="checkbox" name="TreeActionOverwrite" value="true"> overwrite
<input type="hidden" name="TreeAction2ndArgContainer"><input type="hidden" name="TreeAction2ndArg">
<input type="hidden" name="DsqlQueryScript"><input type="hidden" name="DsqlRequestSave" value="true">
<input type="hidden" name="RefreshWebdavsession" value="true">
<input type="submit" value="Save">
</form>
<ws:ifRefreshWebdavsession><script type="text/javascript">parent.tree.location.href = 'tree.jsp';</script></ws:ifRefreshWebdavsession>
</body></html>
</ws:updateSessionState>
