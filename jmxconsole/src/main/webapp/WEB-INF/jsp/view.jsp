<%@ page contentType="text/html; charset=UTF-8" session="false" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="jmx" uri="/WEB-INF/jmxconsole.tld" %>
<html>
<head><title>JMX Console - <c:out value="${mbean.name}"/></title></head>
<body>
<p><a href="list">All MBeans</a></p>
<h1><c:out value="${mbean.name}"/></h1>
<p>Class: <c:out value="${mbean.className}"/></p>
<p><c:out value="${mbean.description}"/></p>

<h2>Attributes</h2>
<table border="1">
  <tr><th>Name</th><th>Type</th><th>Access</th><th>Value</th><th>Description</th></tr>
  <c:forEach var="attribute" items="${mbean.attributes}">
    <tr>
      <td><c:out value="${attribute.name}"/></td>
      <td><c:out value="${attribute.type}"/></td>
      <td>${attribute.readable ? 'R' : ''}${attribute.writable ? 'W' : ''}</td>
      <td>
        <jmx:propertyDisplay value="${attribute.value}"/>
        <c:if test="${attribute.writable and attribute.knownType}">
          <form action="setAttribute" method="post">
            <input type="hidden" name="objectname" value="<c:out value='${mbean.name}'/>"/>
            <input type="hidden" name="attribute" value="<c:out value='${attribute.name}'/>"/>
            <input type="text" name="value"/>
            <input type="submit" value="Set"/>
          </form>
        </c:if>
      </td>
      <td><c:out value="${attribute.description}"/></td>
    </tr>
  </c:forEach>
</table>

<h2>Operations</h2>
<table border="1">
  <tr><th>Operation</th><th>Returns</th><th>Description</th></tr>
  <c:forEach var="operation" items="${mbean.operations}">
    <tr>
      <td>
        <form action="invoke" method="post">
          <input type="hidden" name="objectname" value="<c:out value='${mbean.name}'/>"/>
          <input type="hidden" name="operation" value="<c:out value='${operation.name}'/>"/>
          <input type="submit" value="<c:out value='${operation.name}'/>"/>
          <c:forEach var="parameter" items="${operation.parameters}" varStatus="status">
            <br/><c:out value="${parameter.name}"/> (<c:out value="${parameter.type}"/>)
            <input type="hidden" name="type${status.index}" value="<c:out value='${parameter.type}'/>"/>
            <input type="text" name="value${status.index}" title="<c:out value='${parameter.description}'/>"/>
          </c:forEach>
        </form>
      </td>
      <td><c:out value="${operation.returnType}"/></td>
      <td><c:out value="${operation.description}"/></td>
    </tr>
  </c:forEach>
</table>
</body>
</html>
