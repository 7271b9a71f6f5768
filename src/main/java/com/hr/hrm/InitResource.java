/*
 * Drops, recreates and reseeds four resource and extension-field tables from in-code column
 * descriptors and line-per-statement text scripts. createResource calls chkTable once per table.
 * chkTable drops any existing table and runs the CREATE statement that Constants.BuildCreateTabSql
 * builds from a descriptor array. When a script name and root path are given, it then hands the
 * table and script path to resourceinfoInit, which empties the table and runs the script one line
 * at a time. Each descriptor row holds five strings: column name, column type, length, and two 0/1
 * flags. In the four private arrays the ID row is the only one with 1 in the last slot.
 */
package com.hr.hrm;

import com.hr.table.Constants;
import com.hr.util.BaseDataOP;
import com.hr.util.ConnectionPool;
import com.hr.util.Log;
import com.hr.util.d;
import com.hr.util.tab;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

/**
 * ExecSql, ExecDbSql and ifExistsTab are inherited from BaseDataOP and run against the pool given
 * to the constructor.
 */
public class InitResource extends BaseDataOP {

    /**
     * The pool goes straight to BaseDataOP; this class keeps no reference of its own.
     */
    public InitResource(Object pool) {
        super(pool);
    }

    /**
     * Empties the table, then refills it by running each line of the script at sqlFile as one
     * statement. A null table returns before anything runs. The delete runs before the file is
     * opened, so a missing or unreadable file leaves the table empty with nothing inserted.
     */
    public void resourceinfoInit(String table, String sqlFile) {
        if(table == null) return;
        String sql = "delete from " + table;
        ExecSql(sql);

        sql = "";
        int po;
        // The streams are declared outside the try blocks so the finally block further down can
        // still reach the file stream.
        java.io.FileInputStream in = null;
        java.io.InputStreamReader inr = null;
        java.io.LineNumberReader line = null;
        // The script is always decoded with this fixed charset name, so the non-empty check below
        // always picks the two-argument InputStreamReader constructor, and the file must be
        // encoded to match.
        String charset = "GBk";
        try {
            in = new FileInputStream(sqlFile);
            if (charset != null && charset.trim().length() > 0)
                inr = new java.io.InputStreamReader(in, charset);
            else
                inr = new java.io.InputStreamReader(in);
        }
        catch (Exception ex) {
            // A missing file or an unsupported charset name lands here; the message is logged and
            // the method returns after the delete has already emptied the table.
            Log.error(ex.getMessage());
            return;
        }
        // LineNumberReader is used only for readLine here; its line count is never consulted.
        line = new java.io.LineNumberReader(inr);
        try {
            // 逐行执行脚本，遇到文件结束或空行即停止
            String raw = line.readLine();
            // A null from end of file stays null so trim is never called on it, and trimming turns
            // a whitespace-only line into an empty string.
            sql = raw == null ? null : raw.trim();
            // The loop ends at end of file or at the first blank line, so statements after a blank
            // line in the script are never run.
            while (sql != null && !sql.equals("")) {
                // A dotted table name sends every statement to ExecDbSql with the part before the
                // first dot. For example, "runoffice.resourceinfo" gives po 9 and passes
                // "runoffice". A name without a dot uses plain ExecSql.
                po = table.indexOf(".");
                if (po == -1) {
                    ExecSql(sql);
                } else {
                    ExecDbSql(sql, table.substring(0, po));
                }
                raw = line.readLine();
                sql = raw == null ? null : raw.trim();
            }
        }
        catch (Exception e) {
            // A failure partway through the script is logged and the remaining lines are skipped;
            // lines already run are not undone here.
            Log.error(e.getMessage());
        }
        finally {
            // Only the underlying FileInputStream is closed, and any error from closing it is
            // ignored so it cannot replace the logged outcome.
            try {
                if (in != null)
                    in.close();
            }
            catch (Exception e) {}
        }
    }

    /**
     * Recreates table from tabdisc, then optionally seeds it from a script under rootRealPath. The
     * old table is dropped first, so its data is lost even when no script is loaded afterwards.
     */
    public void chkTable(String table, String rootRealPath, String filename, String[][] tabdisc) {
        // The script path joins rootRealPath, the RunAdmin directory name, the value of d.fgh()
        // and filename. It is computed before the check below, so it is built even when nothing is
        // loaded.
        String txtSql = d.addPath(rootRealPath, "RunAdmin" + d.fgh() + filename);
        // Dropping before CREATE keeps the CREATE from meeting an existing table, so changes to a
        // descriptor take effect on the next run.
        if (ifExistsTab(table)) ExecSql("drop table " + table);
        String sql = Constants.BuildCreateTabSql(table, tabdisc);
        ExecSql(sql);
        // Seeding needs a non-empty filename and a non-empty rootRealPath; rootRealPath must not
        // be null, since equals is called on it directly. With the empty path that main passes, no
        // script is read.
        if(filename != null && !filename.equals("") && !rootRealPath.equals(""))
            resourceinfoInit(table, txtSql);
    }

    /**
     * Rebuilds the four tables in a fixed order, each name resolved through tab.get and paired
     * with its own script and descriptor: infosql.txt with infoFields, typesql.txt with
     * typeFields, itemsql.txt with itemFields and setsql.txt with setFields. The calls share no
     * state, so reordering them only changes which table is rebuilt first.
     */
    public void createResource(String rootRealPath) {
        //创建资源表
        chkTable(tab.get("resourceinfo","runoffice"), rootRealPath, "infosql.txt", infoFields);
        //创建资源分类表
        chkTable(tab.get("resourcetype","runoffice"), rootRealPath, "typesql.txt", typeFields);
        //创建扩展字段项表
        chkTable(tab.get("hrmfielditem","runinfo"), rootRealPath, "itemsql.txt", itemFields);
        //创建扩展字段组表
        chkTable(tab.get("hrmfieldset","runinfo"), rootRealPath, "setsql.txt", setFields);

    }

    // 所有表结构定义

    // 扩展字段组表
    private static String[][] setFields = {
        {"sysid", Constants.fieldTypeNumber, "9", "1", "0"}, //扩展字段分组所属系统，目前为0=系统管理，
        {"parentid", Constants.fieldTypeNumber, "9", "1", "0"},
        {"id", Constants.fieldTypeNumber, "9", "0", "1"},
        {"hrstr", "varchar", "50", "1", "0"}, //相对路径
        {"name", "varchar", "200", "1", "0"},
        {"description", "varchar", "50", "1", "0"}, //集合说明
        {"tabindex", Constants.fieldTypeNumber, "9", "1", "0"}, //排列顺序
        {"by1", Constants.fieldTypeNumber, "9", "1", "0"}, //对各个模块可见度，0为不可见，1为可见，可见具体划分按用户类型
        {"by2", Constants.fieldTypeNumber, "9", "1", "0"}, //对后台设置可见度，1、2
        {"by3", "varchar", "150", "1", "0"}, //用户类型控制如1,3
        {"by4", "varchar", "250", "1", "0"},
        {"by5", "varchar", "350", "1", "0"},
         {"ISSALARY", Constants.fieldTypeNumber, "9", "1", "0"},     //是否属于工资扩展字段
         {"ISDEFAULTSALARY", Constants.fieldTypeNumber, "9", "1", "0"},  //系统工资默认扩展字段
         {"FLAG", Constants.fieldTypeNumber, "9", "1", "0"}//         0 虚拟表/普通字段  1 主表
         };

    // 扩展字段信息表
    private static String[][] itemFields = {
        {"parentid", Constants.fieldTypeNumber, "9", "0", "0"}, //分组
        {"id", Constants.fieldTypeNumber, "9", "0", "1"},
        {"cname", "varchar", "50", "1", "0"}, //扩展字段名称，显示列名
        {"fieldLen", Constants.fieldTypeNumber, "9", "1", "0"}, //字段长度，如果为字符类型，为字符数，当为数值时，表示位数, 包括小数点
        {"fieldType", "varchar", "50", "1", "0"}, //字段类型：1为字符；2为数字，3为日期，4为文件
        {"nullflag", Constants.fieldTypeNumber, "9", "1", "0"}, //能否为空0为不能，1为可以
        {"uniqueflag", Constants.fieldTypeNumber, "9", "1", "0"}, //字段的唯一性，1为不唯一，0为唯一
        {"inputType", "varchar", "10", "1", "0"}, //字段录入方式：字符、数字、单选、多选、日期、下拉选择。。。。。。
        {"defalutvalue", "varchar", "150", "1", "0"}, //默认值
        {"appendMode", Constants.fieldTypeNumber, "9", "1", "0"}, //是否允许手工追加0为源头
        {"description", "varchar", "500", "1", "0"}, //提示信息
        {"colwidth", "varchar", "50", "1", "0"}, //列宽
        {"resourceId", Constants.fieldTypeNumber, "9", "1", "0"}, //资源集合：0系统管理；1.职位集合
        {"selecttype", Constants.fieldTypeNumber, "9", "1", "0"}, // 0选项, 1选表
        {"tabindex", Constants.fieldTypeNumber, "9", "1", "0"}, //排列次序
        {"FORMULA", "varchar", "1000", "1", "0"},
        {"BY1", "varchar", "50", "1", "0"},
        {"BY2", Constants.fieldTypeNumber, "9", "1", "0"},
        {"BY3", Constants.fieldTypeNumber, "9", "1", "0"}
    };

    // 资源信息表
    private static String[][] infoFields = {
        {"WZTypeId", Constants.fieldTypeNumber, "9", "0", "0"}, //分类表的ID
        {"ID", Constants.fieldTypeNumber, "9", "0", "1"},
        {"Name", "varchar", "120", "0", "0"}, //资料名称
        {"Description", "varchar", "4000", "1", "0"}, //摘要
        {"TabIndex", Constants.fieldTypeNumber, "9", "1", "0"}, //排列顺序

        {"by1", "varchar", "50", "1", "0"}, //保留字段1
        {"by2", "varchar", "50", "1", "0"}, //保留字段2
        {"by3", "varchar", "50", "1", "0"}, //保留字段3
        {"by4", "varchar", "50", "1", "0"}, //保留字段4
        {"codesetid", "varchar", "50", "0", "0"}, //类别代码
        {"codeitemid", "varchar", "50", "0", "0"}, //项值
        {"perentcodeid\t", "varchar", "50", "0", "0"}, //父项值
        {"codekey", "\tvarchar", "100", "0", "0"}, //层次关系
         {"PARMVALUE", "\tvarchar", "200", "1", "0"} //扩展字段
    };

    // 资源分类表
    private static String[][] typeFields = {
        {"SUPERIOR_ID", Constants.fieldTypeNumber, "9", "0", "0"}, //上级分类表的ID
        {"ID", Constants.fieldTypeNumber, "9", "0", "1"},
        {"Name", "varchar", "120", "0", "0"}, //资料名称
        {"Description", "varchar", "4000", "1", "0"}, //摘要
        {"TabIndex", Constants.fieldTypeNumber, "9", "1", "0"}, //排列顺序

        {"by1", "varchar", "50", "1", "0"}, //保留字段1
        {"by2", "varchar", "50", "1", "0"}, //保留字段2
        {"by3", "varchar", "50", "1", "0"}, //保留字段3
        {"by4", "varchar", "50", "1", "0"}, //保留字段4
        {"codesetid", "varchar", "50", "0", "0"}, //类别代码
        {"codeitemid", "varchar", "50", "0", "0"}, //项值
        {"perentcodeid\t", "varchar", "50", "0", "0"}, //父项值
        {"codekey", "\tvarchar", "100", "0", "0"} //层次关系
    };


     // 训练计划表
       public static final String[][] tabOfTrainPlan =
        {
        {"ID", Constants.fieldTypeNumber, "9", "0", "1"},  //ID
        {"title","varchar","100","0","0"},   //计划标题
        {"personTotal",Constants.fieldTypeNumber,"9","1","0"},  //人数
        {"startTime","varchar","10","1","0"},//开始时间
        {"typeId",Constants.fieldTypeNumber,"9","1","0"},      //计划类型
        {"endTime","varchar","100","1","0"},   //报名截至时间

        {"personIds",Constants.fieldTypetext,"","1","0"},  //参加人员
        {"teacher","varchar","50","1","0"},   //讲师
        {"address","varchar","10","1","0"},   //培训地点
        {"coust",Constants.fieldTypeNumber,"9","1","0"},   //费用
        {"telephone","varchar","20","1","0"},   //讲师电话
        {"content","varchar","20","1","0"},//培训内容
        {"releaseTime","varchar","20","1","0"}, //计划发布时间
        {"intention","varchar","20","1","0"},   //报名意向

        {"applicant","varchar","20","1","0"},   //申请人
        {"tabindex",Constants.fieldTypeNumber,"10","1","0"},   //用于内存比对pageData排序
        {"nd",Constants.fieldTypeNumber,"9","1","0"},         //年度
        {"flag",Constants.fieldTypeNumber,"9","1","0"},       // 计划状态
        {"by1",Constants.fieldTypeNumber,"9","1","0"},            //是否是新上任的培训计划，0表示不是，1表示是
        {"by2",Constants.fieldTypeNumber,"9","1","0"},            //针对by1的新上任的培训计划，没有新添加，新上任的部门培训计划
        {"by3",Constants.fieldTypeNumber,"9","1","0"},            //是否需要审批,0-不需要,1-需要
        {"by4",Constants.fieldTypeNumber,"9","1","0"},        //是否是培训成绩入库的标志，0表示培训成绩还没有入库，1表示已经入库
        {"by5","varchar","100","1","0"},         //保留字段1-->用于保存 修改培训  修改记录的修改人 -->每一条修改记录之间用;分割
        {"by6","varchar","100","1","0"},         //保留字段1-->用于保存上次修改人员的ID如：人员1ID,人员2ID，。。。 可以将 商议时间。1弃用-->改成对应的审核人的名字
        {"by7","varchar","100","1","0"},         //保留字段1-->用于保存上次修改时候的审核结果  同意2或驳回1 如 商议,同意2,。。。 可以将 商议时间。2弃用-->改成对应的审核人的ID
        {"by8","varchar","100","1","0"},         //保留字段1-->用于保存上次修改时候的审核时间
        {"by9","varchar","100","1","0"},         //保留字段1-->用于保存上次修改时候的审核状意见 0为未确定,可能为1或否2 , 用;以此分割
        {"by10","varchar","100","1","0"}         //保留字段1-->用于保存上次修改时候的审核状意见 0为未确定,可能为1或否2 , 用;以此分割

       };


     // 培训信息表

      public static String[][] tableOfTrainMessage = {
           {"train_id", Constants.fieldTypeNumber, "9", "0", "0"}, //训练计划id（外键引用trianPlan表）
           {"user_id", Constants.fieldTypeNumber, "9", "0", "0"}, //员工ID（外键引用userinfo表）
           {"id",Constants.fieldTypeNumber,"9","0","1"},
           {"regtime","varchar","10","1","0"},
           {"regcontent","varchar","2000","1","0"},
           {"examtime","varchar","10","1","0"},
           {"examOption","varchar","2000","1","0"},
           {"flag",Constants.fieldTypeNumber,"9","1","0"},
           {"score",Constants.fieldTypeNumber,"9","1","0"},
           {"nd",Constants.fieldTypeNumber,"9","1","0"},
           {"tabindex",Constants.fieldTypeNumber,"10","1","0"},
           //可以为1 或 0 表示，是否需要对培训记录进行审批操作,by2表示是否被分配工作，0,1
            // 1表示自己创建的培训计划项目，0表示的是（直接经理分配的培训记录）
           {"by1",Constants.fieldTypeNumber,"9","1","0"},
           {"by2",Constants.fieldTypeNumber,"9","1","0"},
           {"by3",Constants.fieldTypeNumber,"9","1","0"},
           {"by4",Constants.fieldTypeNumber,"9","1","0"},
           {"by5","varchar","50","1","0"},
           {"by6","varchar","50","1","0"},
           {"by7","varchar","50","1","0"},
           {"by8","varchar","50","1","0"},
           {"by9","varchar","50","1","0"},
           {"by10","varchar","50","1","0"}

      };
       // 培训计划讨论主题表
         public static String[][] tableOfTrainDiscus = {
               {"title_id", Constants.fieldTypeNumber, "9", "1", "1"}, //所属培训计划ID
               {"ID", Constants.fieldTypeNumber, "9", "0", "1"}, //自增长主键
               {"user_id", Constants.fieldTypeNumber, "9", "0", "0"},
               {"content","varchar","4000","1","0"},
               {"sendtime","varchar","10","1","0"},
               {"tabindex",Constants.fieldTypeNumber,"9","1","0"},
               {"by1",Constants.fieldTypeNumber,"9","1","0"},
               {"by2",Constants.fieldTypeNumber,"9","1","0"},
               {"by3","varchar","50","1","0"},
               {"by4","varchar","50","1","0"},
               {"by5","varchar","50","1","0"}
          };
          // 附件表
         public static String[][] tableOfTrainFj = {
               {"ID", Constants.fieldTypeNumber, "9", "0", "1"}, //自增长主键
               {"train_id", Constants.fieldTypeNumber, "9", "0", "0"}, //训练计划ID(训练计划上传)
               {"trainMess_id", Constants.fieldTypeNumber, "9", "1", "0"}, //培训记录id(培训信息上传)
               {"userId", Constants.fieldTypeNumber, "9", "1", "0"}, //上传人的ID
               {"realName","varchar","100","0","0"}, //上传时候的文件名
               {"saveFileName","varchar","100","0","0"}, //保存时候的文件名

               {"type",Constants.fieldTypeNumber,"4","1","0"}, //文件所属  1 训练计划中保存的附件    2 培训信息中保存的附件
               {"tabindex",Constants.fieldTypeNumber,"9","1","0"}, //排序顺序
               {"reTime","varchar","10","1","0"},
               {"createTime","varchar","20","1","0"},
               {"by1",Constants.fieldTypeNumber,"9","1","0"},
               {"by2",Constants.fieldTypeNumber,"9","1","0"},

               {"by3","varchar","50","1","0"},
               {"by4","varchar","50","1","0"}

          };
         //表示岗位部分
         //岗位类型表
         public static String[][] tableOfPostType={

                 {"id", Constants.fieldTypeNumber, "9", "0", "1"},
	         {"name","varchar","100","0","0"},  //名称,不做唯一性验证
       	         {"deptid",Constants.fieldTypeNumber,"9","1","0"}, //部门的id
	         {"userid",Constants.fieldTypeNumber,"9","1","0"}, //各级的管理人员
                 {"Hierarchy","varchar","200","1","0"}, //岗位层次
                 {"parentid",Constants.fieldTypeNumber,"9","1","0"}, //岗位父类Id
	         {"beizhu","varchar","500","1","0"},  //备注
	         {"tabindex",Constants.fieldTypeNumber,"9","1","0"},
                 {"by1",Constants.fieldTypeNumber,"9","1","0"},  //by1为标志是最底层还是不是最底层 0不是, 1是
	         {"by2",Constants.fieldTypeNumber,"9","1","0"},
                 {"by3",Constants.fieldTypeNumber,"9","1","0"},
                 {"by4",Constants.fieldTypeNumber,"9","1","0"},
                 {"by5","varchar","100","1","0"},
                 {"by6","varchar","100","1","0"},

                 {"by7","varchar","100","1","0"},
                 {"by8","varchar","100","1","0"},
                 {"by9","varchar","100","1","0"},
                 {"by10","varchar","100","1","0"}
          };

         //岗位部分
        public static String[][] tableOfPostInfo={

	        {"ID", Constants.fieldTypeNumber, "9", "0", "1"},
	        {"postname","varchar","100","0","0"},  //岗位名称,不做唯一性验证
       	        {"deptID",Constants.fieldTypeNumber,"9","1","0"}, //部门的ID
	        {"parentid",Constants.fieldTypeNumber,"9","1","0"}, //父类的ID
	        {"personids","varchar","2000","1","0"}, //人员的IDS,用逗号隔开 ID1, ID2,....
                {"pronumber",Constants.fieldTypeNumber,"9","1","0"},  //岗位人数
	        {"artnumber",Constants.fieldTypeNumber,"9","1","0"},  //在岗人数
                {"postgrade",Constants.fieldTypeNumber,"9","1","0"}, //岗位等级
	        {"describ","varchar","2000","1","0"},  //岗位描述
                {"beizhu","varchar","1000","1","0"},  //备注
	        {"tabindex",Constants.fieldTypeNumber,"9","1","0"},
                {"by1",Constants.fieldTypeNumber,"9","1","0"},
                {"by2",Constants.fieldTypeNumber,"9","1","0"},
                {"by3",Constants.fieldTypeNumber,"9","1","0"},
                {"by4",Constants.fieldTypeNumber,"9","1","0"},
                {"by5","varchar","100","1","0"},
                {"by6","varchar","100","1","0"},
                {"by7","varchar","100","1","0"},
                {"by8","varchar","100","1","0"},
                {"by9","varchar","100","1","0"},
                {"by10","varchar","100","1","0"}
	};

//导出表的信息表
 public static String[][] tableOfExportTab={
	{"id", Constants.fieldTypeNumber, "9", "0", "1"},
	{"tableName","varchar","150","1","0"},  //存储每个模板中的表的标准名称,如person表中存放的是personinfo表的标准名称
	{"description","varchar","500","1","0"},
	{"tabindex",Constants.fieldTypeNumber,"9","1","0"}
};

//模板文件
 public static String[][] tableOfTemplateFiles={
	{"id", Constants.fieldTypeNumber, "9", "0", "1"},
	{"parentid",Constants.fieldTypeNumber,"9","0","0"}, //父类ID
	{"savename","varchar","50","1","0"},  //存储名
	{"Templatename","varchar","200","1","0"},  //上传名
	{"filesize",Constants.fieldTypeNumber,"9","1","0"},	//文件大小
	{"addDate","varchar","50","1","0"}, //上传日期
	{"description","varchar","1000","1","0"}, //描述
        {"tabindex",Constants.fieldTypeNumber,"9","1","0"},
	{"classimpl","varchar","100","1","0"},  //实现的类名
    {"by1",Constants.fieldTypeNumber,"9","1","0"},
    {"by2","varchar","50","1","0"},
    {"by3","varchar","150","1","0"},
    {"by4","varchar","250","1","0"}
};

 //应用程序的入口
    public static void main(String[] args) {
     // Runs the setup against the pool returned by ConnectionPool.getPool().
     InitResource init = new InitResource(ConnectionPool.getPool());
     // The empty root path makes chkTable skip every script, so this entry point only drops and
     // recreates the four tables, leaving them without rows.
     init.createResource("");
    }

}
