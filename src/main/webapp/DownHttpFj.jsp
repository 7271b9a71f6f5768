<%@ page contentType="application/x-msdownload" %><%
request.setCharacterEncoding("GBK");
com.hr.util.DownFile.downBigFile(request.getParameter("fileName"), response, request.getParameter("realName"));
%>
