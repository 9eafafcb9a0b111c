<%@ page contentType="text/html; charset=UTF-8" session="false" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>JMX Console - All MBeans</title></head>
<body>
<h1>All MBeans</h1>
<c:forEach var="domain" items="${domains}">
  <h2><c:out value="${domain.name}"/></h2>
  <table border="1">
    <tr><th>MBean</th><th>Class</th><th>Description</th></tr>
    <c:forEach var="mbean" items="${domain.MBeans}">
      <c:url var="viewUrl" value="view"><c:param name="objectname" value="${mbean.name}"/></c:url>
      <tr>
        <td><a href="<c:out value='${viewUrl}'/>"><c:out value="${mbean.name}"/></a></td>
        <td><c:out value="${mbean.className}"/></td>
        <td><c:out value="${mbean.description}"/></td>
      </tr>
    </c:forEach>
  </table>
</c:forEach>
</body>
</html>
