/*
 * Static role-code mappings: getRoleId turns 4 into 41 and 51 or 52 into 5, and leaves every other
 * value unchanged.
 */
package com.hr.workCheck;

public class CheckFinalOP {

  public CheckFinalOP() {

  }

  public static int getRoleId(int roleid)
  {
    //简化处理,
    if(roleid==4)
    {
      roleid=41;//副总经理
    }
    else if(roleid==51 || roleid==52)//正/副总监
    {
      roleid=5;
    }
    return roleid;
  }
  /**
   * A by3val of 52, 53 or 54 overrides checkrole; for example, (53, 7) gives 53 and (10, 7) gives
   * 7.
   */
  public static int getRoleIDForPostBy3(int by3val,int checkrole)
  {
    int objtype=by3val;
    int tempcheckrole=-1;
    if (objtype == 53) { //事业部总监外聘
      tempcheckrole = 53;
    }
    else if (objtype == 54) { //总经理级
      tempcheckrole = 54;
    }
    else if(objtype==52)
    {
      tempcheckrole=52;
    }
    else{
      tempcheckrole=checkrole;
    }
    return tempcheckrole;
  }

  public static void main(String[] args) {
    CheckFinalOP checkfinalop = new CheckFinalOP();
  }
}
