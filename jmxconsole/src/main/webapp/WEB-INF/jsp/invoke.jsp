<%@ page contentType="text/html; charset=UTF-8" session="false" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="jmx" uri="/WEB-INF/jmxconsole.tld" %>
<html>
<head><title>JMX Console - <c:out value="${operation}"/></title></head>
<body>
<c:url var="viewUrl" value="view"><c:param name="objectname" value="${objectname}"/></c:url>
<p><a href="<c:out value='${viewUrl}'/>">Return to MBean view</a></p>
<h1><c:out value="${objectname}"/></h1>
<p>Operation <c:out value="${operation}"/>() done.</p>
<h2>Result</h2>
<div><jmx:propertyDisplay value="${result}"/></div>
</body>
</html>
