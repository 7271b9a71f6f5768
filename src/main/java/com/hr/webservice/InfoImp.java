package com.hr.webservice;

import com.hr.info.InfoAdmin;
import com.hr.util.CloseSet;
import com.hr.util.HrDB;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.PreparedConnection;
import com.hr.util.tab;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * <p>Title: 信息发布接口</p>
 * <p>Description: 把一条信息(如办结的公文)发布到网站的信息栏目(InfoList),
 * 参数与网站接口 newinfo 相同</p>
 */
public class InfoImp extends HrDB {

  public InfoImp(Object pool) {
    super(pool);
  }

  /**
   * 发布信息,所选栏目都不需审核时直接发布,否则待审核
   * @param username 发布人登录名(UserInfo.email)
   * @param infoscope 栏目id,多个用逗号分隔(如 468 或 ,468,469,)
   * @param title 标题
   * @param content 内容(html)
   * @param year 年 @param qh 期 @param qhsum 总期,作为信息来源
   * @param ztc 主题词,作为关键字
   * @param qfr 签发人 @param zrbj 责任编辑 @param cb 报送 @param cs 抄送 @param cf 发送:在公文正文中,网站信息不另存
   * @return 信息id
   */
  public String fbinfo(String username, String infoscope, String title, String content, String year, String qh,
                       String qhsum, String ztc, String qfr, String zrbj, String cb, String cs, String cf) throws Exception {
    String[] user = queryUser(username);
    if (user == null) {
      throw new Exception("信息发布失败,没有用户:" + username);
    }
    int userid = IncString.formatInt(user[0]);
    String origin = IncString.formatNull(year).equals("") ? "" : year + "年第" + IncString.formatNull(qh) + "期";
    if (!IncString.formatNull(qhsum).equals("")) {
      origin += "(总第" + qhsum + "期)";
    }
    String[] fieldValue = {title, "", origin, IncString.formatNull(ztc), IncString.formatNull(content),
        Md5.date("yyyy-MM-dd HH:mm:ss"), user[1], "", ""};
    //栏目串的格式为 ,id1,id2,
    String scope = IncString.formatNull(infoscope);
    if (!scope.startsWith(",")) {
      scope = "," + scope;
    }
    InfoAdmin ia = new InfoAdmin(pool);
    String id = ia.InfoContentDeal("insert", "", userid, fieldValue);
    InfoAdmin.updateScope(scope, id, tab.get("InfoList", "runInfo"), userid, ia);
    return id;
  }

  /** 按登录名取用户 id,name */
  private String[] queryUser(String username) throws Exception {
    PreparedConnection pConn = pool.getConnection();
    PreparedStatement stmt = pConn.getStatement("select id,name from " + tab.get("UserInfo", "RunAdmin") + " where email=?");
    ResultSet rs = null;
    try {
      stmt.setString(1, username);
      rs = stmt.executeQuery();
      return rs.next() ? new String[] {rs.getString(1), rs.getString(2)} : null;
    } finally {
      CloseSet.closeResultSet(rs);
      CloseSet.closeStatement(stmt);
      pConn.close(pool);
    }
  }
}
