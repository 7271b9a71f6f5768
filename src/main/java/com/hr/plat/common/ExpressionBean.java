/*
 * Turns rows of a result set into grouped totals by evaluating per-row expressions with a
 * BeanShell interpreter. parse reads item definitions (a display key plus an expression) from the
 * format XML. For each row it replaces ${name} variables with that row's tab_<result set
 * name>.<name> values and hands each expression to processExpression. evalFunction turns DSAGE,
 * DSCOUNT and DSSUM calls into numbers first, then DSGROUP adds the evaluated value into groupHash
 * under a key built from fullVarName, the item's key name and optional row fields. The
 * interpreter, groupHash, currentRow and tabName are shared instance state, so totals keep growing
 * across parse calls on the same object.
 */
package com.hr.plat.common;

import bsh.Interpreter;

import com.hr.util.ConnectionPool;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.MyHash;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class ExpressionBean {
  /**
   * Created once in the constructor and used for every eval on this instance.
   */
  private bsh.Interpreter interpreter = null;
  /**
   * Running totals keyed by fullVarName.keyName plus optional group segments; this is the map
   * parse returns.
   */
  private MyHash groupHash = null;
  /**
   * Row being processed, set by parse before any expression runs; DSSUM and DSGROUP read field
   * values from it.
   */
  private MyHash currentRow = null;
  /**
   * "tab_" plus the result set's English name; row fields are looked up as tabName + "." + field.
   */
  private String tabName = null;
  /**
   * First segment of every groupHash key, so set it through setfullVarName before calling parse.
   */
  private String fullVarName = null;


  public ExpressionBean() {
     interpreter = new bsh.Interpreter();
     groupHash = new MyHash();
  }


  public void setfullVarName(String _fullVarName){fullVarName = _fullVarName;}

  /**
   * Returns one {keyName, keyValue, keyDesc} triple per item child of the root, in document order.
   * A missing child element leaves null in that slot, and a parse failure is logged and returns
   * null instead of an array.
   */
  public String[][] getFormatRsItems(String formatresultxml){
    Element rootEl = null;
    String[][] items = (String[][])null;
    InputStream in = null;
    try{
      /*将结果集处理一下*/
      int offset = formatresultxml.indexOf("?>");
      // Drops everything up to and including the "?>" of an XML declaration, so a declared
      // encoding cannot disagree with the UTF-8 bytes produced next.
      if( offset != -1 ){
        formatresultxml = formatresultxml.substring(offset + 2);
      }
      in = new ByteArrayInputStream( formatresultxml.getBytes("UTF-8") );
      SAXBuilder saxBuilder =new SAXBuilder();
      /*禁止解析外部实体*/
      saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
      saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      Document doc =saxBuilder.build(in);
      rootEl = doc.getRootElement();
      List itemList = rootEl.getChildren("item");
      int itemListSize = itemList == null ? 0 : itemList.size();
      items = new String[itemListSize][3];
      for(int i=0; i<itemListSize; i++){
        Element itemEl = (Element)itemList.get(i);
        items[i][0] = itemEl.getChildText("keyName");
        items[i][1] = itemEl.getChildText("keyValue");
        items[i][2] = itemEl.getChildText("keyDesc");
      }
    }catch(Exception ex){
      Log.error(ex);
      ex.printStackTrace();
    }finally{
      // Close errors are ignored so they cannot replace the parse result.
      try{if(in != null){in.close();}}catch(Exception ex){}
    }

    return items;
  }



  /**
   * 主要的入口  可得到要拿回客户发显示的groupHash 以供在WEB上显示
   * @param resultxml
   * @param formatresultxml
   * @return
   */
  public MyHash parse(String resultxml,String formatresultxml)throws Exception{
    // Builds the data object from the result XML and attaches the connection pool before
    // delegating to the two-argument parse.
    DBResultSetDataOP daop = DBResultSetDataOP.parseResultSet(resultxml);
    daop.setPool(ConnectionPool.getPool());
    return parse(daop,formatresultxml);
  }

  public MyHash parse(DBResultSetDataOP daop,String formatresultxml)throws Exception{
    // Item definitions are read once and applied to every row.
    String[][] formatrsitems = getFormatRsItems(formatresultxml);
    int formatrsitemsLen = formatrsitems == null ? 0 : formatrsitems.length;

    /*各行的内容 */
    MyHash[] rowsHash = daop.getRowData();
    /*字段名的表前缀*/
    tabName = "tab_" + daop.getDbresultbean().getResultSetEname();

    // Rows form the outer loop and items the inner one, so each item's expression is evaluated and
    // its DSGROUP contribution added once per row.
    int rowsLen = rowsHash == null ? 0 : rowsHash.length;
    for(int i=0; i< rowsLen; i++){
      currentRow = rowsHash[i];
      for(int n=0; n< formatrsitemsLen; n++){
        String keyName = formatrsitems[n][0];
        String keyValue = formatrsitems[n][1];
        String keyDesc = formatrsitems[n][2];

        /* 值最少应该有  表达式和显示的主键名 */
        if(isEmpty(keyName) ||isEmpty(keyValue) )continue;

        /*换掉所有的变量  ${变量名}*/
        List varlist = DBResultSetDataOP.getVars(keyValue);
        int varLen = varlist == null ? 0 : varlist.size();
        for(int k=0; k< varLen; k++){
          String varName = (String)varlist.get(k);
          // Variables with no matching field in the row are left as ${name} in the expression
          // text.
          if(currentRow.containsParmName( tabName+"."+varName )){
            String dbvalue = currentRow.get( tabName+"."+varName );
            /*数字和日期原样代入，其余字段值作为字面量代入（引号内转义，引号外加引号），不作为代码执行*/
            if(dbvalue.trim().matches("[0-9eE.:/ +-]*|true|false")){
              keyValue = IncString.str_Replace(keyValue,"${"+varName+"}",dbvalue);
            }else{
              keyValue = DataGroup.substituteExprValue(keyValue,"${"+varName+"}",dbvalue);
            }
          }
        }
        // Runs once per row and item, after substitution.
        processExpression(keyName, keyValue);
      }
    }
    return groupHash;
  }


  /**
   * 处理某个表达式
   * @param keyName  显示的主键名
   * @param expressStr
   */
  private void processExpression(String keyName,String expressStr){
    // An expression not already starting with DSGROUP( is wrapped, so DSCOUNT(a>1) becomes
    // DSGROUP("",DSCOUNT(a>1)). Its empty field name adds the result under fullVarName.keyName
    // with no group suffix.
    expressStr = expressStr.trim();
    if(!expressStr.startsWith("DSGROUP(")){
      expressStr = "DSGROUP(\"\"," + expressStr + ")";
    }
    // DSAGE, DSCOUNT and DSSUM are replaced by numbers before DSGROUP runs, so the outer DSGROUP
    // evaluates a plain numeric expression.
    String[] funcNames = new String[]{"DSAGE","DSCOUNT","DSSUM","DSGROUP"};
    int funcLen = funcNames.length;
    for(int i=0; i< funcLen; i++){
      expressStr = evalFunction(keyName,funcNames[i],expressStr);
    }
    return ;
  }



  /**
   * 取出表达式中的所有指定函数并用其计算结果替换
   * @param funcName
   * @param expressStr
   * @return
   */
  private String evalFunction(String keyName,String funcName,String expressStr){
          // Matches funcName( ... ) whose arguments contain no parentheses or only one level of
          // nested ones, such as DSCOUNT(f(a)>1), but not deeper nesting.
          String regexstr = funcName+"\\(([^()]|\\([^()]*\\))*\\)";
          Matcher ma = Pattern.compile(regexstr).matcher(expressStr);
          while(ma.find()){
            String funcExpress = ma.group();
            // Strips "funcName(" and the final ")" to leave the raw argument text.
            String parms = funcExpress.substring( funcName.length() + 1, funcExpress.length() -1);
            if(funcName.equals("DSCOUNT")){
              int returnVal = DSCOUNT(parms);
              // Replaces every occurrence of the same call text at once, while the matcher keeps
              // scanning the string it was created on.
              expressStr = IncString.str_Replace(expressStr,funcExpress,String.valueOf(returnVal));
            }else if(funcName.equals("DSSUM")){
              // The arguments are split at the first comma into field name and condition. With no
              // comma both stay null and DSSUM returns 0.
              int offset = parms.indexOf(",");
              String parms1=null,parms2=null;
              if(offset != -1){
                 parms1 = parms.substring(0,offset);//字段
                 parms2 = parms.substring(offset + 1);//子句
              }
              double returnVal = DSSUM(parms1,parms2);
              expressStr = IncString.str_Replace(expressStr,funcExpress,String.valueOf(returnVal));
            }else if(funcName.equals("DSAGE")){
              // With no comma the whole argument is the date text, and DSAGE falls back to its
              // default format.
              int offset = parms.indexOf(",");
              String parms1=null,parms2=null;
              if(offset != -1){
                 parms1 = parms.substring(0,offset);//字段
                 parms2 = parms.substring(offset + 1);//日期格式
              }else{
                parms1 = parms;
              }
              int returnVal = DSAGE(parms1,parms2);
              expressStr = IncString.str_Replace(expressStr,funcExpress,String.valueOf(returnVal));
            }else if(funcName.equals("DSGROUP")){
              // Text before the first comma is the group field list and the rest is the value
              // expression.
              int offset = parms.indexOf(",");
              String parms1=null,parms2=null;
              if(offset != -1){
                 parms1 = parms.substring(0,offset);//逗号前 , 是值
                 parms2 = parms.substring(offset + 1);
              }
              DSGROUP(parms1,parms2,keyName);
              // DSGROUP's work is its side effect on groupHash, so its call text is removed from
              // the expression.
              expressStr = IncString.str_Replace(expressStr,funcExpress,"");
            }
          }


    return expressStr;
  }


  /**
   * 实现对结果集的标记，满足一个表达式为真的就标记
   * @param booleanExpression
   */
  public int DSCOUNT(String booleanExpression){
    // Returns 1 when the condition evaluates to true for the current row, otherwise 0. An empty
    // condition or any exception during eval or the Boolean cast also gives 0, so DSGROUP ends up
    // counting matching rows.
    int returnVal = 0;
    if(!isEmpty(booleanExpression)){
      try{
          Boolean ref = (Boolean)interpreter.eval(booleanExpression);
          if(ref.booleanValue()){
            returnVal = 1;
          }
      }catch(Exception ex){
        Log.error(new StringBuffer("DSCOUNT->表达式计算错误：").append(booleanExpression).toString(),ex);
        ex.printStackTrace();
      }
    }
    return returnVal;
  }


  /**
   * 实现对某一个字段的求和，满足一定条件为真就可以
   */
  public double DSSUM(String fieldName, String booleanExpression){
    // Gives the field's value for the current row when the condition is true, else 0; the total
    // across rows comes from the enclosing DSGROUP.
    double returnVal = 0;
    if(!isEmpty(fieldName) && !isEmpty(booleanExpression)){
      //如果是双引号,去掉双引号
      if(fieldName.startsWith("\"")){
        // One leading and one trailing double quote are removed, so "salary" and salary name the
        // same field.
        fieldName = fieldName.substring(1);
      }
      if(fieldName.endsWith("\"")){
        fieldName = fieldName.substring(0,fieldName.length() -1);
      }

      try{
          Boolean ref = (Boolean)interpreter.eval(booleanExpression);
          if(ref.booleanValue()){
              //确定要求和的字段值在字表中拿，还是取固定数,优先条件是:如果在字表中拿到了，就以字表中为准
              if(currentRow.containsParmName(tabName+"."+fieldName)){
                // A field present in the row supplies the value; otherwise the name itself is
                // parsed as a number, so DSSUM("2",cond) contributes 2 per matching row.
                String fieldvalue = currentRow.get(tabName+"." +fieldName);
                returnVal = IncString.formatDouble(fieldvalue);
              }else{
                double doublevalue = IncString.formatDouble(fieldName);
                returnVal = doublevalue;
              }
          }
      }catch(Exception ex){
        Log.error(new StringBuffer("DSSUM->表达式计算错误：").append(booleanExpression).toString(),ex);
        ex.printStackTrace();
      }
    }
    return returnVal;
  }



  /**
   * 实现对某一些字段值的求和，按不同的字段值 在显示列表时，显示不同行
   * 假设 使用者想要按 性别,年龄,和学历的不同  来统计表达式值的数目
   */
  public void DSGROUP(String fieldName,String valueExpression,String keyName){
    // The field text "" in quotes passes this check and only becomes empty after its quotes are
    // stripped.
    if(!isEmpty(fieldName) && !isEmpty(valueExpression)){
      try{
        //如果是双引号,去掉双引号
        if(fieldName.startsWith("\"")){
          fieldName = fieldName.substring(1);
        }
        if(fieldName.endsWith("\"")){
          fieldName = fieldName.substring(0,fieldName.length() -1);
        }

        // The value expression's result is converted to text and parsed as a double before it is
        // added.
        String ref = interpreter.eval(valueExpression).toString();
        double douref = IncString.formatDouble(ref);
        /*有可能取得的是一个非常大的数，但如果有科学计数法的话，显示时应该正常显示？*/
        String key = fullVarName+"."+keyName;
        if(!isEmpty(fieldName)){
          // Colon-separated fields each append one key segment. With fieldName sex:edu, a row
          // where sex is M and edu is blank adds to fullVarName.keyName.M.NULL, and a name not
          // found in the row is appended literally.
          String[] fieldarry = Md5.split(fieldName,":");
          int len = fieldarry.length;
          for(int i =0; i< len; i++){
            if(currentRow.containsParmName(tabName+"."+fieldarry[i])){
              String temp = currentRow.get(tabName+"."+fieldarry[i]);
              if(isEmpty(temp)){temp = "NULL";}
              key += "." + temp;
            }else{
              key += "." + fieldarry[i];
            }
          }
        }
        // Adds the row's value to what is already stored under the key, then stores the sum as
        // text.
        douref += IncString.formatDouble(groupHash.get(key));
        groupHash.set(key,String.valueOf(douref));
      }catch(Exception ex){
        Log.error(new StringBuffer("DSGROUP->表达式计算错误：").append(valueExpression).toString(),ex);
        ex.printStackTrace();
      }
     }

  }


  /**
   * Age in whole years: today's day count since the epoch minus the parsed date's, integer-divided
   * by 365, so a 3652-day gap gives 10. A blank date returns 0, and a blank format defaults to
   * yyyy-MM-dd.
   */
  public int DSAGE(String datestr,String formatStr){
    int returnVal = 0;

    if(isEmpty(formatStr)){
      formatStr = "yyyy-MM-dd";
    }

    if(!isEmpty(datestr)){

      /*今天*/
      long nowDaycount = Md5.getCurDate().getTime() / 86400000L;
      long inputDaycount = Md5.formatDate(datestr,formatStr).getTime() / 86400000L;
      returnVal = (int)((nowDaycount - inputDaycount) / 365L);
    }
    return returnVal;
  }


  /**
   * Returns the month 1 to 12 of the parsed date; Calendar.MONTH is zero-based, so March gives 2 +
   * 1 = 3. A blank date returns 0.
   */
  public int DSMONTH(String datestr,String formatStr){
    int returnVal = 0;

    if(isEmpty(formatStr)){
      formatStr = "yyyy-MM-dd";
    }

    if(!isEmpty(datestr)){
      Calendar cal = Calendar.getInstance();
      cal.setTime(Md5.formatDate(datestr,formatStr));
      returnVal = cal.get(Calendar.MONTH) + 1;
    }

    return returnVal;
  }



  /**
   * Null and whitespace-only strings both count as empty.
   */
  public static boolean isEmpty(String str){
    return str == null || str.trim().equals("");
  }


  /**
   * Evaluates static calls to isEmpty through BeanShell by their fully qualified names.
   */
  public static void main4(String[] args)throws Exception{
      bsh.Interpreter bshObj = new bsh.Interpreter();
      bshObj.eval("com.hr.plat.common.ExpressionBean.isEmpty(\"\") || com.hr.plat.common.ExpressionBean.isEmpty(\"abc\")");
  }

  /**
   * Prints the start offset and inner name of each $ds{...} token, cutting the four leading
   * characters and the closing brace, then prints the expression with every token replaced.
   */
  public static void main3(String[] args)throws Exception{
    String regexstr = "\\$ds\\{[^{}]+\\}";
    String express = "\"$ds{ds1.u.PoliticStatus}\".indexOf(\"共党\")!=-1";
    Matcher ma = Pattern.compile(regexstr).matcher(express);
    while(ma.find()){
       String funcExpress = ma.group();
       funcExpress = funcExpress.substring( 4, funcExpress.length() - 1);
       System.out.println(ma.start());
       System.out.println(funcExpress);
    }
    System.out.println(express.replaceAll("\\$ds\\{[^{}]+\\}","okok"));
  }

}
