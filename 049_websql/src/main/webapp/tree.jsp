<%@ page contentType="text/html; charset=UTF-8" errorPage="error.jsp" %>
<%@ taglib uri="/WEB-INF/websql.tld" prefix="ws" %>
<ws:updateSessionState>
<html><head><title>WebSQL: repository</title>
<script type="text/javascript">
parent.Navigations.items[0] = new parent.node('Repository', true, '', '');
<ws:ifNeedRepositoryCredentials invert="true"><ws:treeBuilder/></ws:ifNeedRepositoryCredentials>
var shown = new Array(), src = null, dest = null;
function esc(s) { return s.replace(/&/g, '&amp;').replace(/</g, '&lt;').replace(/"/g, '&quot;'); }
function show(n, depth) {
  for (var i = 0; i < n.nodes.length; i++) {
    var c = n.nodes[i], k = shown.length;
    shown[k] = c;
    document.write('<div style="margin-left:' + depth + 'em"><input type="radio" name="src" onClick="src=shown[' + k + ']">'
      + (c.isFolder ? '<input type="radio" name="dest" onClick="dest=shown[' + k + ']"> ' + esc(c.caption)
         : ' <a target="dsql" href="dsql.jsp?TreeAction=refreshDsql&amp;TreeAction1stArgContainer=' + c.container
           + '&amp;TreeAction1stArg=' + encodeURIComponent(c.url) + '">' + esc(c.caption) + '</a>') + '</div>');
    show(c, depth + 1);
  }
}
function prepare(f) {
  var a = f.TreeAction.value;
  if (src) { f.TreeAction1stArgContainer.value = src.container; f.TreeAction1stArg.value = src.url; }
  if (a == 'renameResource') f.TreeAction2ndArg.value = f.newName.value;
  else if (dest) { f.TreeAction2ndArgContainer.value = dest.container; f.TreeAction2ndArg.value = dest.url + (a == 'createFolder' ? f.newName.value : ''); }
  return true;
}
</script>
</head>
<body>
<ws:ifNeedRepositoryCredentials>
<form method="post" action="tree.jsp">
The WebDAV repository asks for a user name and password.<br>
User <input name="RequestRepoRemoteUserName"> Password <input type="password" name="RequestRepoRemotePassword">
<input type="hidden" name="RequestRepoAuth" value="true"><input type="submit" value="Log on">
</form>
<form method="post" action="tree.jsp"><input type="hidden" name="RequestRepoAuthCancel" value="true"><input type="submit" value="Cancel"></form>
</ws:ifNeedRepositoryCredentials>
<script type="text/javascript">show(parent.Navigations.items[0], 0);</script>
<a href="tree.jsp">Refresh</a>
<form name="act" method="post" action="tree.jsp" onSubmit="return prepare(this)">
<select name="TreeAction">
<option value="deleteResource">Delete</option><option value="renameResource">Rename to</option>
<option value="copyPasteResource">Copy to folder</option><option value="cutPasteResource">Move to folder</option>
<option value="createFolder">New folder</option>
</select>
<input name="newName" size="12"> <input type="checkbox" name="TreeActionOverwrite" value="true"> overwrite
<input type="hidden" name="TreeAction1stArgContainer"><input type="hidden" name="TreeAction1stArg">
<input type="hidden" name="TreeAction2ndArgContainer"><input type="hidden" name="TreeAction2ndArg">
<input type="submit" value="Do">
</form>
<form method="post" action="tree.jsp">
<input type="hidden" name="RequestRepoConfiguration" value="true">
<input type="checkbox" name="RequestRepoLocalUser" value="true" <ws:ifHaveLocalOwnContainer>checked</ws:ifHaveLocalOwnContainer>> Private
<ws:ifLocalOwnContainerExists invert="true">(none)</ws:ifLocalOwnContainerExists><br>
<input type="checkbox" name="RequestRepoLocalShared" value="true" <ws:ifHaveLocalSharedContainer>checked</ws:ifHaveLocalSharedContainer>> Public
<ws:ifLocalSharedContainerExists invert="true">(none)</ws:ifLocalSharedContainerExists><br>
<input type="checkbox" name="RequestRepoRemote" value="true" <ws:ifHaveRemoteContainer>checked</ws:ifHaveRemoteContainer>> WebDAV
<input name="RepoWebDavUrl" size="20"><br>
<input type="submit" value="Apply">
</form>
</body></html>
</ws:updateSessionState>
