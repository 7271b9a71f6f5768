/*
 * Builds filtered post listings for one department from HTTP request parameters, and pages through
 * the posts or post types under a parent node. getQueryCondi turns a name filter and three numeric
 * range filters into a WHERE clause; buildCondi produces each range and safeOp limits the
 * comparison operators. searchList adds the department set through setDeptid and runs the query.
 * getCondiHidden writes the same parameters back as escaped hidden inputs so the filter can be
 * resubmitted, and getList asks PostAdmin whether a parent holds posts or post types and delegates
 * accordingly.
 */
package com.hr.hrm;

import com.hr.basic.Parm;
import com.hr.util.BaseDataOP;
import com.hr.util.tab;
import com.hr.workplan.StatusException;

import javax.servlet.http.HttpServletRequest;

//简单 的过滤树
public class ListTree extends BaseDataOP {
    /**
     * Kept so getList can build a PostAdmin on the same pool.
     */
    private Object pool = null;
    public ListTree(Object pool) {
        super(pool);
        this.pool = pool;
    }

    /**
     * Department used by searchList; it stays 0 until setDeptid is called.
     */
    private int deptid=0;
    public void setDeptid(int p_deptid){
        deptid=p_deptid;
    }

    /**
     * Must name every parameter read by getQueryCondi and buildCondi, including the uppercase C3,
     * or that value is not carried into the hidden inputs.
     */
    private String[] condiNames = {
            "postname",
            "grade", "postgrade","c1","grade1","postgrade1",
            "pro","proNumber","c2","pro1","proNumber1",
            "act", "actNumber","C3","act1","actNumber1"
    };

    public String getQueryCondi(HttpServletRequest request) {
        // The always-true 2>1 lets each filter be appended with a leading "and", and keeps the
        // clause valid when no filter is set.
        String buff = " where 2>1 ",tempVal="";
        String tempS="";

        //-----名称-----------
        tempVal = Parm.sVar(request, "postname");

        if (!tempVal.equals("")) {
            // Single quotes are doubled so the value stays inside the string literal; the pattern
            // matches the name anywhere in postname.
            buff += " and postname like '%" + tempVal.replace("'", "''") + "%' ";
        }
        //----岗位等级---------------
       tempS=buildCondi(request, "grade", "postgrade", "c1", "grade1", "postgrade1");
       if (!tempS.equals("")) {
           buff += " and "+tempS;
       }


       //-----岗位编制人数------------
          tempS=buildCondi(request, "pro", "proNumber", "c2", "pro1", "proNumber1");
       if (!tempS.equals("")) {
           buff += " and "+tempS;
       }

       //-----在岗人数------------
          tempS=buildCondi(request, "act", "actNumber", "C3", "act1", "actNumber1");
       if (!tempS.equals("")) {
           buff += " and "+tempS;
       }

        return buff;
    }


    /**
     * Builds a bracketed range test on the column named by field. For example, grade ">=",
     * postgrade "3", c1 "1", grade1 "<=" and postgrade1 "5" give " ( postgrade>='3'  and
     * postgrade<='5' ) ". It returns "" when the first value is empty, even if a second value is
     * present.
     */
    private String buildCondi(HttpServletRequest request,String comp,String field,String check, String span,String second){
        String tempVal = Parm.sVar(request, field),buff = "";
         if (!tempVal.equals("")) {
            // The operator goes through safeOp, so only the whitelisted comparisons reach the SQL
            // text.
            String compval = safeOp(Parm.sVar(request, comp));
            buff = " "+field + compval + "'" +tempVal.replace("'", "''") + "' ";

            String checkval = Parm.sVar(request,check);
            // The second bound is added only when the check parameter is non-empty and a second
            // value is given; its operator falls back to = in the same way.
            if (!checkval.equals("")) {
                String secondVal = Parm.sVar(request, second);
                if (!secondVal.equals("")) {
                    String spanval = safeOp(Parm.sVar(request, span));
                    buff += " and " + field + spanval + "'" + secondVal.replace("'", "''") + "' ";
                }
            }
         }
         if(!buff.equals(""))    buff=" ("+buff+") ";
        return buff;
    }

    /**
     * Returns the trimmed operator only if it is one of the seven listed comparisons. Null, empty
     * or anything else becomes =, so " >= " gives ">=" and "like" gives "=".
     */
    private static String safeOp(String op) {
        String o = op == null ? "" : op.trim();
        String[] ops = {"=", ">", "<", ">=", "<=", "<>", "!="};
        for (int i = 0; i < ops.length; i++) {
            if (ops[i].equals(o)) return o;
        }
        return "=";
    }

    private static String escHtml(String s) {
        if (s == null) return "";
        // & is replaced first so the entities made by the later replacements are not escaped a
        // second time.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }



    public String getCondiHidden(HttpServletRequest request) {
        StringBuffer buff = new StringBuffer("");
        for (int i = 0; i < condiNames.length; i++) {
            String temp = condiNames[i];
            String val = Parm.sVar(request, temp);
            // The value is escaped because it lands inside a single-quoted attribute; the names
            // come from the fixed list.
            buff.append("<input type=hidden name='" + temp + "' id='" + temp + "' value='" + escHtml(val) + "'>");

        }
        return buff.toString();
    }


    public String[][] searchList(HttpServletRequest request) throws StatusException {
    String condition = Parm.sVar(request, "conditions");
	Parm.sVar(request, "personname");
	String wheresql = "";
    String sql = "select id,postname,postgrade,pronumber,artnumber,beizhu,deptid from " +
		tab.get("postinfo", "runinfo");

	// The filter clause is built only when the conditions parameter is non-empty. getQueryCondi
	// always returns a where clause, so wheresql is empty only when no conditions were sent.
	if (condition!=""&&condition!=null&&condition.length()>0){
		wheresql=getQueryCondi(request);
	}

	// For example, with deptid 5 and no conditions the SQL ends in " where  deptid=5"; with
	// conditions it ends in " where 2>1 ... and  deptid=5".
	if(wheresql.equals("")){
            wheresql=" where  deptid=" +deptid;
	}
        else{
            wheresql=wheresql+" and  deptid=" +deptid;
        }
        sql += wheresql;
        return queryRowAndCol(sql);
}

    /**
     * Posts take precedence: a parent that PostAdmin reports as holding posts is listed as posts,
     * otherwise as post types. When it holds neither, an empty 0x0 array is returned rather than
     * null.
     */
    public   String[][] getList( int parentid,int type,int offset, int rows) throws StatusException {
         PostAdmin pa=new PostAdmin(pool);
        if(pa.ifHasPost(parentid)){
            return getPostList(parentid,type,offset,rows);
        }else if(pa.ifHasPostType(parentid)){
            return getPostTypeList(parentid,type,offset,rows);
        }else{
            return new String[0][0];
        }
    }

    public String getBeizhu(int id) throws StatusException{
        String sql="";
         sql = "select beizhu from " +
		tab.get("Posttype", "runinfo") + " where id=" +id +" order by tabindex";
       // Returns whatever querySingleData yields for the beizhu column of the post type with this
       // id.
       return querySingleData(sql);
    }


//查询岗位
    public String[][] getPostList(int parentid,int type,int offset, int rows) {
        String whereSql = "";

        // Type 1 treats parentid as a department id and returns that department's top-level posts,
        // those stored with parentid -1; any other type treats it as the id of a parent post.
        if (type == 1) //返回部门下的第一层
            whereSql = " where deptid=" + parentid + " and parentid=-1 order by tabindex";
        else
            whereSql = " where parentid=" + parentid + " order by tabindex";
        // The column list fixes the returned column order: id, postname, postgrade, pronumber,
        // artnumber, beizhu. The ORDER BY travels inside whereSql.
        return queryRowAndCol(rows,offset,"id,postname,postgrade,pronumber,artnumber,beizhu",
                                "distinct",tab.get("postinfo","runinfo"),whereSql,"");

    }

    //查询岗位类别
     public String[][] getPostTypeList(int parentid,int type,int offset, int rows) {
         String whereSql = "";
        // Type 1 has the same meaning as in getPostList: top-level types of department parentid;
        // otherwise the children of the parent type.
        if (type == 1) //返回部门下的第一层
            whereSql = " where deptid=" + parentid + " and parentid=-1 order by tabindex" ;
        else
            whereSql = " where parentid=" + parentid+" order by tabindex";
        // Columns come back as id, name, beizhu, deptid, by5, unlike getPostList, so a caller of
        // getList must know which branch answered before reading columns by position.
        return queryRowAndCol(rows,offset,"id,name,beizhu,deptid,by5",
                                "distinct",tab.get("posttype","runinfo"),whereSql,"");

    }

    public static void main(String[] args){

    }
}
