/*
 * Serves the passport and overseas-trip module. getRole ranks a user as passport administrator,
 * department manager or ordinary user. getygchuguoUsers joins trip users, users, departments and
 * trip details, optionally filtered by department and date range. It sorts the rows by department
 * order, and for a range covering more than one calendar year it folds each user's trips into wide
 * rows with one column block per year. workflowId is shared and set once when the class loads.
 */
package com.hr.leave;

import com.hr.basic.ItemVar;
import com.hr.basic.UserVar;
import com.hr.car.CarInfoOP;
import com.hr.data.SubReadDataOP;
import com.hr.oa.ManagerOfDept;
import com.hr.table.Constants;
import com.hr.util.HrDB;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.tab;

import java.util.Arrays;
import java.util.Comparator;

public class PassportOP {
  public static int workflowId = 19;//证照管理流程
  private HrDB hrDb = null;
  static{
    // A negative value from UserVar falls back to 19.
    workflowId = UserVar.getiVal("zhengzhaoworkflowid");
    if(workflowId<0) workflowId = 19;
  }

  public PassportOP(Object pool) {
    hrDb = new HrDB(pool);
  }
  /**
   * 证照管理员----1，
   * 部门管理员----2,
   * 一般用户    ---0
   */

  public int getRole(int UserId){
    int role = 0;
    SubReadDataOP sub = new SubReadDataOP(hrDb.getCurPool());
    boolean isadmin = sub.queryOneItemPermit("证照管理","审核",
        ItemVar.permitName,UserId);
    if(isadmin)role = 1;
    else{
      ManagerOfDept mofd = new ManagerOfDept(hrDb.getCurPool());
      if(mofd.ifDeptManager(UserId))role = 2;
    }
    return role;
  }

  /**
   * fieldArrys names ygChuGuoInfo columns appended after the twelve fixed columns, and it must
   * hold at least one name. Empty start and end dates mean no date filter.
   */
  public String[][] getygchuguoUsers(int deptid,String[] fieldArrys,
                                     String startdate,String enddate){
    String fields1 = null;
    String fields2 = null;
    int fLen = fieldArrys.length;
    // ["startdate","enddate"] gives fields1 "cginfo.startdate,cginfo.enddate" and fields2
    // "startdate,enddate".
    for(int i=0;i<fLen;i++){
      if(i==0){
        fields1 = "cginfo."+fieldArrys[i];
        fields2 = fieldArrys[i];
      }else{
        fields1 += ",cginfo."+fieldArrys[i];
        fields2 += ","+fieldArrys[i];
      }
    }

    String cgdatewhereSqls = "";
    // If either bound is given, a missing start becomes 1900-01-01 and a missing end becomes
    // today. The filter applies inside the trip subquery.
    if(!startdate.equals("") || !enddate.equals("")){
      startdate = startdate.equals("")?"1900-01-01":startdate;
      enddate = enddate.equals("")?Md5.date("yyyy-MM-dd"):enddate;
      cgdatewhereSqls = " where "+CarInfoOP.getBeginEndDateSql("startdate","enddate",startdate,enddate);
    }

    // Years come from the first four characters. With both dates blank, both years are 0 and no
    // expansion happens.
    int startYear = startdate.equals("")?0:IncString.formatInt(startdate.substring(0,4));
    int endYear = enddate.equals("")?0:IncString.formatInt(enddate.substring(0,4));

    // Fixed columns run from 0 to 11: dept id, dept name, user id, user name, hierarchy, dept
    // index, user index, duty, trip id, day count, start year and end year. The requested fields
    // follow from 12. A deptid above 1 restricts the query to that department.
    String sql = "select cguser.deptid,d.deptname,cguser.userid,u.username,d.hierarchy,d.deptindex,u.userindex,cguser.zhiwu,"+
    "cginfo.id,cginfo.cgdaycount,"+
    "cginfo.syear,cginfo.eyear,"+
    fields1+
    " from ChuGuoUses cguser"+
    " join(select id,name as username,tabindex as userindex from "+tab.get("UserInfo", "RunAdmin")+") u on u.id=cguser.userid"+
    " join(select id,name as deptname,hierarchy,tabindex as deptindex from "+tab.get("DeptInfo", "RunAdmin")+
    (deptid>1?" where id="+deptid: "")+") d on d.id=cguser.deptid"+

    " join(select id,daycount as cgdaycount,"+Constants.substr+"(startdate,1,4) as syear,"+Constants.substr+"(enddate,1,4) as eyear,"+fields2+
    " from ygChuGuoInfo "+cgdatewhereSqls+
    ") cginfo on cginfo.id=cguser.parentid"+
    " order by d.hierarchy,u.userindex";
    String[][] cgusers = hrDb.queryRowAndCol(sql);

    // Rows with equal hierarchy length compare by department tabindex. hash remembers each
    // hierarchy's tabindex seen so far, so a longer hierarchy is compared through its prefix of
    // the shorter one's length. An unseen prefix (0) makes the rows equal. Arrays.sort on objects
    // is stable, so ties keep the SQL order.
    Arrays.sort(cgusers,new Comparator(){
                    private MyHash hash = new MyHash();
                   public int compare(Object o1, Object o2) {
                     String[] dept1 = (String[])o1;
                     String[] dept2 = (String[])o2;

                     String d_hier1 = IncString.formatNull(dept1[4]);//部门层次
                     int tabindex1 = IncString.formatNull(dept1[5],0);//部门排序
                     String d_hier2 = IncString.formatNull(dept2[4]);
                     int tabindex2 = IncString.formatNull(dept2[5],0);
                     hash.set(d_hier1,String.valueOf(tabindex1));
                     hash.set(d_hier2,String.valueOf(tabindex2));

                     int n = 0;
                     int len1 = d_hier1.length();
                     int len2 = d_hier2.length();
                     if(len1!=len2){
                       if(len1<len2){
                         tabindex2 = hash.get(d_hier2.substring(0,len1),0);
                       }else{
                         tabindex1 = hash.get(d_hier1.substring(0,len2),0);
                       }
                       if(tabindex2==0 || tabindex1==0)tabindex1 = tabindex2;
                     }
                     n = tabindex1 - tabindex2;

                     return n;
                   }
    });

    int len = cgusers.length;
    String[][] returnVal = new String[0][0];

    // Only a range whose end year is after its start year is expanded. Otherwise the sorted rows
    // are returned as they are.
    if(len>0 && endYear-startYear>0){
      int oldxb = 12;//从第12列开始就是要扩展列的开始位置
      int lentemp = cgusers[0].length;
      // With two fields over a range whose end year is start year + 2, the width is 14 + 2*2 = 18,
      // with year blocks at 12, 14 and 16.
      lentemp += (endYear-startYear)*fLen;
      // xb[k] is the row index in userarray that last got a trip for year offset k, or -1 if none
      // has.
      int[] xb = new int[endYear-startYear+1];
      Arrays.fill(xb,-1);
      String[][] userarray = new String[0][0];
      int beforuser = -1;
      for(int i=0;i<len;i++){
        int tempdeptid =IncString.formatInt(cgusers[i][0]);
        String tempdeptname =cgusers[i][1];
        int tempuserid =IncString.formatInt(cgusers[i][2]);
        String tempusercname =cgusers[i][3];

        String temphierarchy =cgusers[i][4];
        String tempdeptindex =cgusers[i][5];
        String tempuserindex =cgusers[i][6];

        String tempzhiwu =cgusers[i][7];
        String tempcginfoId = cgusers[i][8];
        int tempcgdaycount =IncString.formatNull(cgusers[i][9],0);
        int tempsyear =IncString.formatNull(cgusers[i][10],0);
        int tempeyear =IncString.formatNull(cgusers[i][11],0);
        // Each trip is placed in one year: a start or end year equal to a range bound wins first,
        // then a start year inside the range, then an end year inside it. A trip matching none
        // keeps -1 and lands in no block.
        int tempcgyearval = -1;
        if(tempsyear==startYear){
          tempcgyearval = startYear;
        }else if(tempsyear==endYear){
          tempcgyearval = endYear;
        }else if(tempeyear==startYear){
          tempcgyearval = startYear;
        }else if(tempeyear==endYear){
          tempcgyearval = endYear;
        }else if(tempsyear>startYear && tempsyear<endYear){
          tempcgyearval = tempsyear;
        }else if(tempeyear>startYear && tempeyear<endYear){
          tempcgyearval = tempeyear;
        }

        if(beforuser==-1){
          beforuser = tempuserid;
        }
        boolean exec = true;//true有相同人员就增加列

        // A change of user id flushes the collected rows and resets xb. A user whose rows are not
        // adjacent therefore gets separate row groups.
        if(beforuser!=tempuserid){
          returnVal = IncString.copyArray(returnVal,userarray);
          userarray = new String[0][0];
          Arrays.fill(xb,-1);
          beforuser = tempuserid;
        }
        if(exec){
          int k=0;
          for(int n=startYear;n<=endYear;n++){
            if(n==tempcgyearval){
              int index = oldxb+k*fLen;
              int beforeXb = xb[k];
              int userarrayLen = userarray.length;
              String[][] temp = new String[1][lentemp];
              // The row after the one last used for this year is reused if it exists, otherwise a
              // new row copies the fixed columns. Trips at offsets 0, 0, 1 fill rows 0 and 1 for
              // offset 0, then row 0 again for offset 1.
              if(userarrayLen>0 && beforeXb<userarrayLen-1){
                beforeXb = beforeXb+1;

                // temp[0] is the same array as that userarray row, so the writes below fill it in
                // place.
                temp[0] = userarray[beforeXb];
                int tempoldxb = oldxb;
                for(int yj=index;yj<index+fLen;yj++){
                  temp[0][yj]      = cgusers[i][tempoldxb++];
                }

                xb[k] = beforeXb;
              }else{
                for(int yj=0;yj<oldxb;yj++){
                  temp[0][yj]      = cgusers[i][yj];
                }

                int tempoldxb = oldxb;
                for(int yj=index;yj<index+fLen;yj++){
                  temp[0][yj]      = cgusers[i][tempoldxb++];
                }

                userarray = IncString.copyArray(userarray,temp);
                xb[k] = userarray.length-1;
              }
            }
            k++;
          }
        }
        // The last input row flushes the final user's rows.
        if(i==len-1){
          returnVal = IncString.copyArray(returnVal,userarray);
          userarray = new String[0][0];
        }
      }
    }else{
      returnVal = cgusers;
    }
    return returnVal;
  }













  /**
   * Each value is padded on the left to 20 bytes in the default charset, so multibyte names take
   * fewer spaces.
   */
  public void printArr(String[][] obj){
    System.out.println("------------------------------------------------------------");
    for(int i=0;i<obj.length;i++){
      for(int j=0;j<obj[i].length;j++){
        String val = IncString.formatNull(obj[i][j]);
        for(int k=val.getBytes().length;k<20;k++)System.out.print(" ");
        System.out.print(val);
      }
      System.out.println();
    }
  }


  public static void main(String[] args) {
    PassportOP passportop = new PassportOP(null);
    String[] array = "startdate,enddate,daycount".split(",");
    String[][] ret = passportop.getygchuguoUsers(1,array,"2007-01-01","2009-12-31");
  }

}
