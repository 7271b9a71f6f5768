<%@ page contentType="text/html; charset=UTF-8" %><jsp:useBean id="bean_sess" scope="session" class="com.hr.data.Session_Bean"/><html><head><title>OA</title></head><body>
<form method="post" action="logcheck">
用户名 <input name="username1"> 口令 <input name="userpwd" type="password"> <input type="submit" value="登录">
</form>
</body></html>
