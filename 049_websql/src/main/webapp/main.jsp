<%@ page contentType="text/html; charset=UTF-8" errorPage="loginError.jsp" %>
<%@ taglib uri="/WEB-INF/websql.tld" prefix="ws" %>
<ws:updateSessionState>
<html><head><title>WebSQL</title>
<script type="text/javascript">
// repository tree model filled by the tree frame: node(caption, isFolder, url, container[, kind])
function node(caption, isFolder, url, container, kind) {
  this.caption = caption; this.isFolder = isFolder; this.url = url; this.container = container; this.kind = kind;
  this.nodes = new Array();
}
node.prototype.addNode = function(n) { this.nodes[this.nodes.length] = n; };
var Navigations = { items: new Array() };
</script>
</head>
<frameset cols="30%,70%">
  <frame name="tree" src="tree.jsp">
  <frameset rows="40%,60%">
    <frame name="dsql" src="dsql.jsp">
    <frame name="result" src="result.jsp">
  </frameset>
</frameset>
</html>
</ws:updateSessionState>
