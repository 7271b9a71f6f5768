package com.hr.util;

public class PageOP {
  public PageOP() {
  }
/**
 *
 * @param sql String 需要被分页的sql语句
 * @param condition String 需要分页传递的参数列表值，格式为:  ,\"\",\"\",...,\"\" 下同
 * @param offset String 需要为分页传递的参数设置的值
 * @param ifi boolean true,前一'?'
 * @param rcon String 定位关键字
 * @param returnpath String 返回路径 返回的是一个带参数的路径
 */
  public static void datagrid(String sql, String condition, String offset, boolean ifi,
                       String rcon, String returnpath, int CurrentWorkflowID){
  }
}
