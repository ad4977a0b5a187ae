<%@ page contentType="application/octet-stream" trimDirectiveWhitespaces="true" errorPage="error.jsp" %>
<%@ taglib uri="/WEB-INF/websql.tld" prefix="ws" %>
<ws:updateSessionState><ws:downloadLOB/></ws:updateSessionState>
