<%@ page contentType="text/html; charset=UTF-8" session="false" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>JMX Console - Error</title></head>
<body>
<h1>Error</h1>
<p>Activity: <c:out value="${error.activity}"/></p>
<p>Exception: <c:out value="${error.exception}"/></p>
<p><a href="<c:out value='${error.returnUrl}'/>"><c:out value="${error.returnName}"/></a></p>
</body>
</html>
