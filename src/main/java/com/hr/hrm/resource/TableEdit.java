/*
 * Maintains the ordered list of TypeName entries stored in sbTypeSort for one sbId, held in
 * f_sysName, with by1 as the 1-based position. It renders stored rows and a blank new row as HTML,
 * and rewrites positions on save and delete by removing all rows of the sbId and reinserting them
 * numbered from 1. f_sysName must be set before any call, since every query filters on it.
 */
package com.hr.hrm.resource;

import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.tab;

public class TableEdit extends BaseDataOP
{

  /**
   * sbId value that every query, insert and delete here is limited to.
   */
  public String f_sysName = "";

  public int selIndex = 0;

  public TableEdit(Object pool)
  {
    super(pool);
  }

  
  public static void main(String[] args)
	{
    // Prints length, prefix and substring results for a sample string and builds an instance with
    // no pool.
    Object pool = null;

    String s = "中华人民共和国";
    System.out.println(s.length());
    System.out.println(s.startsWith("中"));
    System.out.println(s.substring(1));
    System.out.println(s.substring(s.length()-1));

    new TableEdit(pool);
  }
	
	  
	  //获得要添加行的最大ID号
	  public int getMaxIndex()
	    {
	           // Next position is max(by1) plus one; no rows or a null maximum give 1, and a
	           // result of 0 is also raised to 1. Example: max 3 gives 4.
	           String sql = new StringBuffer().append("select max(by1) from ").append(tab.get("sbTypeSort")).append(" where sbId='").append(sqlText(f_sysName)).append("'").toString();
	           String[] value = queryLine(sql);
	           if (value == null) return 1;
	           if (value[0] == null)
	               return 1;
	           int n =IncString.formatInt(value[0])+1;
	           if (n == 0) n = 1;          
	               return n;
	    }
	    

	  //新增加一行
	    public String addNewRow()
	    {
	    	
	    	// The next position serves as radio value and displayed number, with an empty name;
	    	// the radio's onclick calls setRow on the page with that position.
	    	String objid=new StringBuffer().append("").append(this.getMaxIndex()).toString();
	    	String objname="";
	    	
	    	StringBuffer str=new StringBuffer();
		    str.append(new StringBuffer().append("<TR class='bgcolor1'>\r\n")
	                .append("<TD><input type='radio' name='objid' id='objid' value='").append(objid)
	                .append("' onclick='setRow(\"").append(objid).append("\")'></TD>\r\n")
	                .append("<TD align='center' >").append(objid)
	                .append("</TD>\r\n")
	                .append("<TD><input type='text' class='text'  size=50 name='objname' value='").append(objname).append("'></TD>\r\n")
	                .append("</TR>\r\n").toString());
		    return str.toString();
	    }
		    
		    
	
	    //显示列表
	    public String InfoList()
	    {
	        StringBuffer str = new StringBuffer();
	        // Columns are sbId, TypeName and by1, so index 1 is the name and index 2 the position.
	        String value[][] = getAllValue();
	        for (int i=0; i<value.length; i++)
	        {
	            String objname = value[i][1];
	            String sysName = value[i][0];
	            String objid = value[i][2];
	            str.append(new StringBuffer().append("<TR class='bgcolor1' >\r\n")
	                        .append("<TD><input type='radio' name='objid' id='objid' value='").append(objid)
	                        .append("' onclick='setRow(\"").append(objid).append("\")'></TD>\r\n")
	                        .append("<TD align='center' >").append(objid)
	                        .append("</TD>\r\n")
	                        .append("<TD><input type='text' class='text'   size=50 name='objname' value='").append(htmlText(objname))
	                        .append("'></TD>\r\n")
	                        .append("</TR>").toString());
	        }

	        return str.toString();
	    }
	
    //获取所有已定义的值
    public String[][] getAllValue()
    {
            String sql = new StringBuffer().append("select sbId,TypeName,by1 from ").append(tab.get("sbTypeSort"))
                    .append(" where sbId='").append(sqlText(f_sysName)).append("' order by by1")
                    .toString();

        String value[][] = queryRowAndCol(sql);
        // An empty array rather than null lets InfoList loop directly.
        if (value == null) return new String[0][0];
        return value;
    }

    private static String sqlText(String value)
    {
        return value == null ? null : value.replace("'", "''");
    }

    private static String htmlText(String value)
    {
        if (value == null) return null;
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }
    
    //保存数据变化
    public  void  saveInfo(String value[])	 
       {
	         	   
	             // Replaces the whole list: all rows of this sbId are deleted, then value[i] is
	             // inserted at position i+1. Example: {a, b, c} ends as a=1, b=2, c=3, so array
	             // order becomes display order and gaps disappear.
	             String sql =new StringBuffer().append("delete from ").append(tab.get("sbTypeSort")).append(" where sbId='").append(sqlText(f_sysName)).append("'").toString();
	             ExecSql(sql);
	          
	             for (int i=0; i<value.length; i++)
	             {	   
	            	 sql = new StringBuffer().append("insert into ").append(tab.get("sbTypeSort")).append(" (sbId,TypeName,by1)")
	        		.append("values('").append(sqlText(f_sysName)).append("','").append(sqlText(value[i])).append("','").append(i+1).append("') ").toString();	                 
	                 ExecSql(sql);	                 
	                 }
	             
	    }
    
    //上下移动行
    public void moveRow(String rownum,String action,String value[])
    {
        // rownum is 1-based and value must hold the current names in position order. Moving swaps
        // names, not positions: for rownum "2" and up, value[1] is written to by1 1 and value[0]
        // to by1 2.
        int t_rownum =  IncString.formatInt(rownum)-1;
        if (t_rownum<0) return;
        int t_rownum1 = -1;
        String sql = "";
        if (action.equals("up"))
            t_rownum1 = t_rownum - 1;
        else if (action.equals("down"))
            t_rownum1 = t_rownum + 1;
        // An unknown action leaves the target at -1, and a move past either end falls outside
        // value, so both return without touching the table.
        if (t_rownum >= value.length || t_rownum1 >= value.length || t_rownum < 0 || t_rownum1 < 0)
            return;

            //行数据交换,从上面依次往下排序
            //处理第一行数据
            sql = new StringBuffer().append("update ").append(tab.get("sbTypeSort")).append(" set TypeName='").append(sqlText(value[t_rownum])).append("' where sbId='").append(sqlText(f_sysName)).append("' and by1='").append(t_rownum1+1).append("'")
                    .toString();
            ExecSql(sql);
            //处理第二行数据
            sql = new StringBuffer().append("update ").append(tab.get("sbTypeSort")).append(" set TypeName='").append(sqlText(value[t_rownum1])).append("' where sbId='").append(sqlText(f_sysName)).append("' and by1='").append(t_rownum+1).append("'")
                    .toString();
            ExecSql(sql);
        
    }


    //删除某一行
    public void delRow(String rownum,String value[])
    {
    	
        //删除所有现有行的数据,然后再排一遍序号 
    	  String sql =new StringBuffer().append("delete from ").append(tab.get("sbTypeSort")).append(" where sbId='").append(sqlText(f_sysName)).append("'").toString();
          // After clearing every row of this sbId, all entries except the one at rownum are
          // reinserted with consecutive positions. Example: four entries and rownum "2" keep
          // entries 1, 3 and 4 as positions 1, 2 and 3. rownum is compared as text, so a value
          // such as "02" matches no entry and every row is reinserted.
          ExecSql(sql);	
          int t_m=1;
          for (int i=0; i<value.length; i++)
          {			  
			 if(!rownum.equals(new StringBuffer().append(i+1).append("").toString())){
				 sql = new StringBuffer().append("insert into ").append(tab.get("sbTypeSort")).append(" (sbId,TypeName,by1)")
	        		.append("values('").append(sqlText(f_sysName)).append("','").append(sqlText(value[i])).append("','").append(t_m).append("') ").toString();	                 
	           ExecSql(sql);	
	           t_m=t_m+1;
			 }                  
          }    
    }
   
    
}
