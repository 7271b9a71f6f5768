/*
 * Keeps a tree of server nodes in the DistributeNodeInfo table through the HrDB base class, and
 * reaches remote nodes through a web-service client. Each row's tree position is a hierarchy
 * string made of zero-padded id segments of at least four digits, so subtree deletes and moves use
 * prefix LIKE matches. Special rows sit under superid -2 and are told apart by flag: 7 for the DNS
 * service node, 6 for this server, 3 to 5 and 8 to 9 for other groups. getCallNodeClient builds
 * every client URL; getDNSWebServerClient and getOtherServerNodeClient first read a stored node's
 * address and port. The audit and IP-check flows combine local table writes with remote calls.
 */
package com.hr.distribute;

import com.hr.basic.Parm;
import com.hr.basic.UserVar;
import com.hr.table.Constants;
import com.hr.util.ConfigInfo;
import com.hr.util.EnString;
import com.hr.util.ExecJwsClient;
import com.hr.util.HrDB;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.TableIndex;
import com.hr.util.tab;

import java.io.BufferedReader;
import java.io.StringReader;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

public class DistributeNodeInfo extends HrDB {
    /**
     * Each row holds a column name, a type, a length and two flags, and is handed to
     * Constants.BuildCreateTabSql; only id has the flags "0","1". The row order matters:
     * getAllFieldStr selects columns in this order, and the readers map result column i back to
     * fieldInfo[i][0].
     */
    private String[][] fieldInfo = new String[][] { { "superid", Constants.fieldTypeNumber, "18", "1", "0" },
            { "id", Constants.fieldTypeNumber, "18", "0", "1" },
            { "hierarchy", "varchar", "50", "1", "0" },
            { "nodeName", "varchar", "200", "1", "0" },
            { "shortName", "varchar", "100", "1", "0" },

            { "nodeCode", "varchar", "50", "1", "0" },
            { "IPAddress", "varchar", "100", "1", "0" },
            { "serverProt", "varchar", "50", "1", "0" },
            
            
            { "tabindex", Constants.fieldTypeNumber, "18", "1", "0" },
            { "flag", Constants.fieldTypeNumber, "18", "1", "0" },// 7;DNS服务节点 6;本地节点
            { "descstr", "varchar", "1000", "1", "0" },

            { "by1", "varchar", "50", "1", "0" },
            { "by2", "varchar", "50", "1", "0" },
            { "by3", "varchar", "150", "1", "0" },
            { "by4", "varchar", "150", "1", "0" },
            { "by5", "varchar", "250", "1", "0" },

            { "by6", "varchar", "250", "1", "0" },
            { "by7", "varchar", "350", "1", "0" },
            { "by8", "varchar", "350", "1", "0" },
            { "by9", "varchar", "450", "1", "0" },
            { "by10", "varchar", "450", "1", "0" },

            { "by11", Constants.fieldTypeNumber, "18", "1", "0" },
            { "by12", Constants.fieldTypeNumber, "18", "1", "0" },
            { "by13", Constants.fieldTypeNumber, "18", "1", "0" },
    };

    public DistributeNodeInfo(Object pool) {
        super(pool);
        // Every new instance checks that the table exists and creates it from fieldInfo when it
        // does not, so callers need no setup step.
        if (!ifExistsTab("DistributeNodeInfo")) {
            ExecSql(Constants.BuildCreateTabSql("DistributeNodeInfo", fieldInfo));
        }
    }

    // 转义SQL字符串中的单引号
    private static String sqlQuote(String str) {
        // Doubling each quote keeps the value inside a quoted SQL literal; null is returned as
        // null and is then concatenated as the text "null".
        return str == null ? null : str.replace("'", "''");
    }

    // 将请求翻译为哈希表
    public MyHash requestToHash(HttpServletRequest request) {
        // Copies every request parameter name into the hash, with Parm.getValueStr supplying "" as
        // the default value.
        MyHash hash = new MyHash();
        Enumeration en = request.getParameterNames();
        while (en.hasMoreElements()) {
            String key = (String) en.nextElement();
            String val = Parm.getValueStr(request, key, "");
            hash.set(key, val);
        }
        return hash;
    }

    /**
     * Returns {name, value} pairs, in fieldInfo order, for those columns whose "F_"-prefixed key
     * containsParmName finds in vals; other keys are ignored. For example, keys F_nodeName, F_flag
     * and X give two rows, nodeName and flag.
     */
    public String[][] getFiledInfo(String[][] dbarry, MyHash vals) {
        int len = dbarry.length;
        String[][] Array = new String[0][2];
        for (int i = 0; i < len; i++) {
            String fieldname = dbarry[i][0];
            String fieldValue = vals.get("F_" + fieldname);
            if (vals.containsParmName("F_" + fieldname)) {
                Array = IncString.copyArray(Array, new String[][] { { fieldname, fieldValue, } });
            }
        }
        return Array;
    }

    public static boolean isEmpty(String str) {
        return (str == null || str.trim().equals(""));
    }

    /**
     * 添加树节点
     * 
     * @param superId
     *            上级节点Id
     * @param hash
     *            要添加的节点信息
     * @return 返回当然新添加的id
     * @throws Exception
     */
    public int addNode(int superId, MyHash hash) throws Exception {
        // Only F_-prefixed keys that match a column are written; id, superid, hierarchy and
        // tabindex are always set from computed values.
        String[][] fieldsValues = getFiledInfo(fieldInfo, hash);

        int len = fieldsValues.length;
        // A hash that matches no column is rejected before an id is allocated.
        if (len <= 0) {
            throw new Exception("没有任何值！ ");
        }
        TableIndex index = new TableIndex(pool);
        // 生成自增长ID
        int id = index.getOkMaxID("DistributeNodeInfo", "RunOffice", "id");
        String superHierarchy = "";
        String hierarchy = String.valueOf(id);
        // A superId of zero or below, such as the -2 used for special rows, gives a top-level
        // hierarchy with no parent prefix.
        if (superId > 0) {
            superHierarchy = querySingleData("select hierarchy from DistributeNodeInfo where id=" + superId);
            if (superHierarchy == null) {
                throw new Exception("上级节点不存在！ ");
            }
        }
        // 生成四位的层次码
        while (hierarchy.length() < 4) {
            hierarchy = "0" + hierarchy;
        }
        hierarchy = superHierarchy + hierarchy;
        String sql = "insert into DistributeNodeInfo(id,superid,hierarchy,tabindex";
        // tabindex starts equal to the new id; sortNode can overwrite it later.
        String parms = id + "," + superId + ",'" + hierarchy + "'," + id;
        String values[] = new String[len];
        for (int i = 0; i < len; i++) {
            String fieldname = fieldsValues[i][0];
            String fieldvalu = fieldsValues[i][1];
            sql = sql + "," + fieldname;
            parms = parms + ",?";
            values[i] = fieldvalu;
        }
        sql = sql + ")values(" + parms + ")";
        // User-supplied values go through ESql as bound parameters, in the same order as the
        // column names added in the loop.
        ESql(sql, values);
        return id;
    }

    /**
     * 修改节点
     * 
     * @param nodeId
     *            要修改的节点Id
     * @param hash
     *            修改的信息
     * @throws Exception
     */
    public void updateNode(int nodeId, MyHash hash) throws Exception {
        // Only the columns present in the hash as F_ keys are changed; all other columns keep
        // their stored values.
        String[][] fieldsValues = getFiledInfo(fieldInfo, hash);
        String sql = "update DistributeNodeInfo set ";
        int len = fieldsValues.length;
        String values[] = new String[len];
        for (int i = 0; i < len; i++) {
            String fieldname = fieldsValues[i][0];
            String fieldvalu = fieldsValues[i][1];
            // Builds "a=?,b=?", with no comma before the first pair.
            sql = sql + (i == 0 ? "" : ",") + fieldname + "=?";
            values[i] = fieldvalu;
        }
        sql = sql + " where id=" + nodeId;
        ESql(sql, values);
    }

    /**
     * 删除节点
     * 
     * @param nodeId
     *            要删除的节点id
     */
    public void deleteNode(int nodeId) {
        // Deletes the node together with every row whose hierarchy starts with the node's own,
        // that is, its whole subtree. An unknown id changes nothing.
        String hierarchy = querySingleData("select hierarchy from DistributeNodeInfo where id=" + nodeId);
        if (hierarchy != null) {
            String sql = "delete from DistributeNodeInfo where hierarchy like '" + hierarchy + "%'";
            ExecSql(sql);
        }
    }

    /**
     * 移动树节点
     * 
     * @param nodeId
     *            要移动的节点的id
     * @param targetSuperNodeId
     *            时要移到到目标节点下面
     */
    public void moveNode(int nodeId, int targetSuperNodeId) {
        // A target of zero or below moves the node to the top level. An unknown target or an
        // unknown node makes the method return without any change.
        String superHierarchy = "";
        if (targetSuperNodeId > 0) {
            superHierarchy = querySingleData("select hierarchy from DistributeNodeInfo where id="
                    + targetSuperNodeId);
            if (superHierarchy == null) {
                return;
            }
        }
        String oldhierarchy = querySingleData("select hierarchy from DistributeNodeInfo where id=" + nodeId);
        if (oldhierarchy != null) {
            // The node's new segment is rebuilt from nodeId in the same way addNode builds it, and
            // is then placed after the target's hierarchy.
            String newhierarchy = String.valueOf(nodeId);
            // 生成四位的层次码
            while (newhierarchy.length() < 4) {
                newhierarchy = "0" + newhierarchy;
            }
            newhierarchy = superHierarchy + newhierarchy;
            // subLen - 1 is the length of the old hierarchy, so substring cuts off the old prefix.
            // With old "00050037" and new "00090037", a child "000500370042" keeps "0042" and
            // becomes "000900370042".
            int subLen = oldhierarchy.length() + 1;
            // 修改节点的值
            ExecSql("update DistributeNodeInfo set hierarchy='" + newhierarchy + "',superid="
                    + targetSuperNodeId + " where id=" + nodeId);
            // The node's own row was rewritten just before this query, so the query mainly returns
            // its former descendants, which still carry the old prefix.
            String[][] subNodes = queryRowAndCol("select id,hierarchy from DistributeNodeInfo where hierarchy like '"
                    + oldhierarchy + "%'");
            for (int i = 0; subNodes != null && i < subNodes.length; i++) {
                ExecSql("update DistributeNodeInfo set hierarchy='" + newhierarchy
                        + subNodes[i][1].substring(subLen - 1) + "' where id=" + subNodes[i][0]);
            }
        }
    }

    /**
     * 排序节点
     * 
     * @param nodeIds
     *            要排序的节点的Id列表，顺序为newtabIndex
     */
    public void sortNode(String[] nodeIds) {
        // Array position i becomes tabindex i + 1. An entry that is not an optionally signed
        // integer is skipped but still uses up its position: for {"12","x","7"}, node 12 gets 1
        // and node 7 gets 3.
        for (int i = 0; i < nodeIds.length; i++) {
            String nodeId = nodeIds[i] == null ? "" : nodeIds[i].trim();
            if (!nodeId.matches("-?\\d+")) {
                continue;
            }
            ExecSql("update DistributeNodeInfo set tabindex=" + (i + 1) + " where id=" + nodeId);
        }
    }

    /**
     * Joins the column names with commas in fieldInfo order; substring(1) drops the leading comma,
     * which works because fieldInfo is never empty.
     */
    public String getAllFieldStr() {
        String fields = "";
        for (int i = 0; i < fieldInfo.length; i++) {
            fields = fields + "," + fieldInfo[i][0];
        }
        fields = fields.substring(1);
        return fields;
    }

    /**
     * 获取指定节点的信息
     * 
     * @param nodeId
     * @return
     */
    public MyHash getNodeInfo(int nodeId) {
        // Fills the hash from the first result row only, with case-insensitive keys. When the
        // query yields null, an empty hash is returned, not null.
        MyHash hash = new MyHash();
        String[][] values = queryRowAndCol("select " + getAllFieldStr()
                + " from DistributeNodeInfo where id=" + nodeId);
        if (values != null) {
            for (int i = 0; i < fieldInfo.length; i++) {
                hash.setIgnoreCase(fieldInfo[i][0], values[0][i]);
            }
        }
        return hash;
    }

    /**
     * Looks only at rows with superid -1, and returns null when no row matches, unlike
     * getNodeInfo.
     */
    public MyHash getNodeInfoForNodeCode(String nodeCode) {
        MyHash hash = new MyHash();
        String[][] values = queryRowAndCol("select " + getAllFieldStr()
                + " from DistributeNodeInfo where superid=-1 and nodeCode='" + sqlQuote(nodeCode)
                + "' and nodeCode is not null");
        if (values != null && values.length > 0) {
            for (int i = 0; i < fieldInfo.length; i++) {
                hash.setIgnoreCase(fieldInfo[i][0], values[0][i]);
            }
            return hash;
        } else {
            return null; 
        }
    }

    public boolean isHaveSangBaoNode() {
        // Counts flag 3 and 4 rows under -2; getLocalSangBaoNodes also includes flag 5.
        int count = IncString.formatInt(querySingleData("select count(id) from DistributeNodeInfo where superId=-2 and flag in(3,4)"));
        return count>0;
    }
    public String[][] getLocalSangBaoNodes() {
        return queryRowAndCol("select " + getAllFieldStr()
                + " from DistributeNodeInfo where superId=-2 and flag in(3,4,5) order by tabindex");
    }
    public String[][] getLocalSangBaoInNodes() {
        return queryRowAndCol("select " + getAllFieldStr()
                + " from DistributeNodeInfo where superId=-2 and flag in(8,9) order by tabindex");
    }
   /**
    * Instance field shared by all calls on this object. It limits the self-retry in
    * getDNSServerNodeInfo and is never reset.
    */
   private  int dnsRetryCount=1 ;  
    /**
     * If no flag-7 row exists, a default row is inserted and the method calls itself to read it
     * back. Trace: the counter starts at 1; if the row is missing, it is added, the counter
     * becomes 2 and the method recurses; if the row is then found, the counter ends at 3. From
     * then on, a missing row makes this instance return null without retrying.
     */
    public MyHash getDNSServerNodeInfo() {
        MyHash hash =null;
        String[][] values = queryRowAndCol("select " + getAllFieldStr()
                + " from DistributeNodeInfo where superId=-2 and flag=7 order by tabindex");
        if (values != null && values.length > 0) {
            hash=new MyHash();
            for (int i = 0; i < fieldInfo.length; i++) {
                hash.setIgnoreCase(fieldInfo[i][0], values[0][i]);
            }
        } else {
            String ipaddress = UserVar.getVal("qhszwbgt_IpAddress");
            if (ipaddress == null || ipaddress.trim().equals("")) {
                // Fallback address, used when the UserVar setting is empty or blank.
                ipaddress = "203.0.113.213";
            }
            MyHash _hash = new MyHash();
            _hash.set("F_nodeName", "DNS 服务器");
            _hash.set("F_IPAddress", ipaddress);
            _hash.set("F_flag", "7");
            _hash.set("F_serverProt", "");
            _hash.set("F_descstr", "DNS 服务器信息，用于向它获取节点树选择！");
            try {
                // Insert errors are swallowed, so the retry read decides the result.
                addNode(-2, _hash);
            } catch (Exception ex) {
            } 
           	if(dnsRetryCount<3){
           		dnsRetryCount++ ;
        		return getDNSServerNodeInfo();
        	}
        } 
        dnsRetryCount++ ;
        return hash;
    }

    /**
     * Returns the first flag-6 row by tabindex, or null when there is none.
     */
    public MyHash getLocalNodeInfo() {
        MyHash hash=null;
        String[][] values = queryRowAndCol("select " + getAllFieldStr()
                + " from DistributeNodeInfo where superId=-2 and flag=6 order by tabindex");
        if (values != null&&values.length>0) {
        	hash= new MyHash();
            for (int i = 0; i < fieldInfo.length; i++) {
                hash.setIgnoreCase(fieldInfo[i][0], values[0][i]);
            }
        }
        return hash;
    }

    public void infoSubmitAuditCancel(final int reqnodeId) {
        // The notice comes first because call_setInfoSubmitRequestFlag reads the node's address on
        // this thread before it starts its worker thread, and deleteNode would then remove that
        // row.
        call_setInfoSubmitRequestFlag(reqnodeId, 5);
        deleteNode(reqnodeId);
    }

    /**
     * 信息上报，提交请求审核通过后，子节点处理事件
     */
    public void infoSubmitAuditPass(int nodeId, int targetId, int addtype) {
        MyHash nodeHash = getNodeInfo(nodeId);
        if (targetId > 0 && nodeHash != null) {
            String nodeName = nodeHash.getIgnoreCase("nodeName");
            String IPAddress = nodeHash.getIgnoreCase("IPAddress");
            // Reads serverProt with 80 as the default.
            IncString.formatNull(nodeHash.getIgnoreCase("serverProt"), 80);
            int deptId = -1;
            int userId = -1;
            // When targetId is a user id, only that user's macaddress is set, and no department or
            // user is created.
            if (targetId > 10000) {// id大于10000表示是用户，不是部门信息
                // 修改用户IP地址
                String sql = "update " + tab.get("UserInfo", "RunAdmin")
                        + " set macaddress='" + sqlQuote(IPAddress) + "'" + " where id='" + targetId + "'";
                ExecSql(sql);
                userId = targetId;
            } else {
                String sql = null;
                TableIndex in = new TableIndex(pool);
                // Any addtype other than 1 or 2 leaves deptId at -1, so no user is created and
                // nothing is marked as passed.
                if (addtype == 1) {// 上报用户试用现有部门，只新增用户
                    deptId = targetId;
                } else if (addtype == 2) {// 为新所新科新增部门，并新增用户
                    deptId = in.getOkMaxID("DeptInfo", "RunAdmin", "ID");
                    if (deptId > 0) {
                        sql = "";
                        String deptidstr = String.valueOf(deptId);
                        String tablename = tab.get("DeptInfo", "RunAdmin");
                        String Hierarchy = IncString.formatNull(querySingleData("select Hierarchy from "
                                + tablename + " where id=" + targetId));
                        // The same four-digit padding as in addNode: new department 58 under
                        // hierarchy "0003" becomes "00030058".
                        while (deptidstr.length() < 4) {
                            deptidstr = '0' + deptidstr;
                        }
                        Hierarchy = Hierarchy + deptidstr;
                        // On database type 2, the insert is wrapped in SQL Server's
                        // identity_insert on/off so that the explicit ID value can be stored.
                        if (ConfigInfo.currentDBType == 2) {
                            sql = "set identity_insert " + tablename + " on;";
                        }
                        // 先构建一个部门信息save
                        sql = sql
                                + "insert into "
                                + tablename
                                + "(Superior_ID,ID,Hierarchy,Name,Description,Assistant)"
                                + "values"
                                + "(" + targetId + "," + deptId + ",'" + Hierarchy + "','" + sqlQuote(nodeName)
                                + "','信息上报单位','" + nodeId + "')";
                        if (ConfigInfo.currentDBType == 2) {
                            sql = sql + ";set identity_insert " + tablename + " off;";
                        }
                        ExecSql(sql);
                    }
                }
                // A user id is allocated only after a positive department id has been obtained.
                userId = deptId > 0 ? in.getOkMaxID("UserInfo", "RunAdmin", "ID") : -1;
                if (userId > 0 && deptId > 0) {
                    sql = "";
                    // The generated name is stored in the Email column; privatekey is a random
                    // string, encoded only when encodePwd is set.
                    String username = ("shangbaouser" + userId);
                    // 50 random bits written in base 36 give at most 10 characters, because 36^10
                    // is more than 2^50.
                    String privatekey = new BigInteger(50, new SecureRandom()).toString(36);
                    if (UserVar.getbVal("encodePwd")) {
                        privatekey = EnString.encodePwd(privatekey);
                    }

                    String tablename = tab.get("UserInfo", "RunAdmin");
                    if (ConfigInfo.currentDBType == 2) {
                        sql = "set identity_insert " + tablename + " on;";
                    }
                    // 构建一个人员信息
                    sql = sql
                            + "insert into "
                            + tablename
                            + "(Dept_ID,Name,ID,Email,privatekey,macaddress,Description,Speciality)"
                            + "values"
                            + "(" + deptId + ",'" + sqlQuote(nodeName) + "'," + userId + ",'" + username + "','"
                            + sqlQuote(privatekey) + "','" + sqlQuote(IPAddress) + "','信息上报用户','" + nodeId + "')";
                    if (ConfigInfo.currentDBType == 2) {
                        sql = sql + ";set identity_insert " + tablename + " off;";
                    }
                    ExecSql(sql);

                    // 为上报用户特定权限
                    sql = "select fun.service_id,sys.itemid,ua.class_id from functioninfo fun join"
                            + "(select id as itemid,service_id from SYSINFO where name='信息上报') sys"
                            + " on sys.service_id=fun.service_id join"
                            + "(select class_id,service_id from USERACTIONINFO where name='处理') ua"
                            + " on ua.service_id=fun.service_id where fun.name='信息报送系统'";
                    String[][] sysinfo = queryRowAndCol(sql);
                    int sysLen = sysinfo == null ? 0 : sysinfo.length;
                    // The grant is written only when exactly one row matches; zero rows or several
                    // rows skip it.
                    if (sysLen == 1) {
                        int item_id = IncString.formatInt(sysinfo[0][1]);
                        int class_id = IncString.formatInt(sysinfo[0][2]);
                        sql = "insert into grantinfo(type,id,isservice,item_id,class_id,fromemployee,fromdepartment,fromgroup,fromsupervise)"
                                + "values(0," + userId + ",0," + item_id + "," + class_id + ",0,0,0,0)";
                        ExecSql(sql);
                    }
                }
            }
            //更新本地的审核记录为已经审核通过
            if (userId > 0) {
                MyHash newtargetNodeInfo = new MyHash();
                newtargetNodeInfo.set("F_flag", "9");
                newtargetNodeInfo.set("F_descstr", "");//清空失败描述
                newtargetNodeInfo.set("F_by2", Md5.date("yyyy-MM-dd HH:mm:ss"));//升报审核日期
                newtargetNodeInfo.set("F_by11", String.valueOf(userId));//by11扩展保存为创建用户ID
                try {
                    updateNode(nodeId, newtargetNodeInfo);
                    call_setInfoSubmitRequestFlag(nodeId, 4);
                } catch (Exception ex) {
                }
            }
        }
    }

    /*
     *判断是否在局域网里
    */
    public boolean isInIt() {
        String global_Myip = UserVar.getVal("global_Myip");
        if (!isEmpty(global_Myip) && !global_Myip.equals("127.0.0.1")
                && !global_Myip.equals("localhost")) {
            return true;
        }
        return false;
    }

    /**
     * 判断本服务器是否是DNS服务器 flag=6 本地服务器节点 flag=7 DNS服务节点
     * 
     * @return
     */
    public boolean isDNSServer() {
        // Compares the stored IP strings exactly, with no port check. getDNSServerNodeInfo may
        // insert its default row as a side effect.
        MyHash localNode = getLocalNodeInfo();
        if (localNode != null) {
            MyHash ndsNode = getDNSServerNodeInfo();
            String localIpAddress = localNode.getIgnoreCase("IPAddress");
            String dnsIpAddress = ndsNode == null ? null : ndsNode.getIgnoreCase("IPAddress");
            if (!isEmpty(localIpAddress) && !isEmpty(dnsIpAddress)
                    && localIpAddress.equals(dnsIpAddress)) {
                return true;
            }
        } 
        return false;
    }

    /**
     * 在新线程中通知指定节点的服务器设置信息上报请求的标识
     */
    public void call_setInfoSubmitRequestFlag(final int reqnodeId, final int flag) {
        // The local address and the remote client are worked out on the caller's thread, so the
        // worker thread only makes the call. Its failures are ignored and are not reported to the
        // caller.
        MyHash localNode = getLocalNodeInfo();
        final String localIpaddress = localNode.getIgnoreCase("IPAddress");
        final int auditflag = flag;
        final ExecJwsClient client =getOtherServerNodeClient(reqnodeId);
        Thread t = new Thread(new Runnable() {
            public void run() {
                if (client != null) {
                    try { 
                        // The remote setInfoSubmitRequestFlag method receives this server's
                        // address and the flag as a string.
                        Object[] parm = { localIpaddress,String.valueOf(auditflag) };
                        client.Exec("setInfoSubmitRequestFlag",parm) ;
                    } catch (Exception ex) {
                    }
                }
            }
        });
        t.start();
    }

    /**
     * 如果本服务器节点ip地址改变，要向DNS服务器注册新的ip，并通知对方更改ip地址 将对外提供服务
     */
    public void call_checkLocalNodeInfo(HttpServletRequest request) {
        // The DNS service's getCallNodeIP reply is used as this server's current address. On
        // failure the method logs and returns without touching the table, and with no client
        // localIp stays null.
        int localport = request.getServerPort();
        String localIp = null;
        ExecJwsClient client = getDNSWebServerClient() ;
        try { 
        	if(client!=null){
                localIp =String.valueOf(client.Exec("getCallNodeIP",null)) ;
            } 
        } catch (Exception ex) {
        	Log.error("getCallNodeIP call error!localIp="+localIp, ex) ;
            ex.printStackTrace();
            return;
        }
        MyHash localnode=getLocalNodeInfo();
        // With no flag-6 row yet, the row is created under -2; port 80 is stored as an empty
        // string.
        if (localnode == null) {
            if (!isEmpty(localIp)) {
                MyHash _hash = new MyHash();
                _hash.set("F_nodeName", UserVar.oaaaa_user);
                _hash.set("F_IPAddress", localIp);
                _hash.set("F_flag", "6");
                _hash.set("F_serverProt", localport != 80 ? String.valueOf(localport) : "");
                _hash.set("F_descstr", "本服务器信息，用于向节点服务注册和比较ip有没有变化！");
                try {
                    addNode(-2, _hash);
                } catch (Exception ex) {
                }
                // 将新的信息更新到DNS服务器中
                try {
                	if(client!=null){
                        // Registration happens only when isRegeditInDnsTree returns 0. A reply
                        // that is not an Integer throws ClassCastException, which the catch below
                        // logs.
                        int regtype=(Integer)client.Exec("isRegeditInDnsTree",new Object[]{localIp}); 
                        if(regtype==0){
                            client.Exec("regeditNode",new Object[]{UserVar.oaaaa_user,localIp,String.valueOf(localport),""}); 
                        } 
                    }
                } catch (Exception ex) { 
                	Log.error("isRegeditInDnsTree is error", ex);
                    ex.printStackTrace();
                }
            }
        } else {
            if (!isEmpty(localIp)) {
                // On this path the registration check runs first; if registration is needed, the
                // method registers and returns before change detection and before the stored row
                // is updated.
                int dbnodeid = IncString.formatInt(localnode.getIgnoreCase("id"));
                String dbipAddress = localnode.getIgnoreCase("IPAddress");
                int dbserverProt = IncString.formatNull(localnode.getIgnoreCase("serverProt"), 80);
                
                try {
                	if(client!=null){
                        int regtype=(Integer)client.Exec("isRegeditInDnsTree",new Object[]{localIp}); 
                        if(regtype==0){
                            client.Exec("regeditNode",new Object[]{UserVar.oaaaa_user,localIp,String.valueOf(localport),""}); 
                            return;
                        }
                    }
                } catch (Exception ex) { 
                	Log.error("isRegeditInDnsTree is error", ex);
                    ex.printStackTrace();
                }
                // A change is detected against the stored address and port. An empty stored port
                // counts as 80, matching how the port is written when the node is added.
                if (!dbipAddress.equals(localIp) || dbserverProt!=(localport)) { 
                    try { 
                    	if(client!=null){
                    		// The DNS service receives the old and the new address and port as
                    		// strings.
                    		client.Exec("sendModifyIpMessage",new Object[] { dbipAddress,
                    				String.valueOf(dbserverProt), localIp, String.valueOf(localport) });
                    	}
                    } catch (Exception ex) {
                    	Log.error("ip变更通知 dns 失败！ 请人工完成止项操作", ex);
                        ex.printStackTrace();
                    }
                    //注册发送个下级单位以及外网单位
                    String[][] sbnodes=getLocalSangBaoNodes();
                    int nodeLen=sbnodes==null?0:sbnodes.length;
                    for(int i=0;i<nodeLen;i++){
                    	// Column 1 is id, following the fieldInfo order.
                    	final int nodeId =IncString.formatNull(sbnodes[i][1],80);
                    	String nodeName=sbnodes[i][3];
                    	try {
                    		// The client variable is reused for each node, so one node's failure
                    		// does not stop the notices to the others.
                    		client=getOtherServerNodeClient(nodeId);
                            if(client!=null){
                            	client.Exec("sendModifyIpMessage",new Object[] { dbipAddress,
                        				String.valueOf(dbserverProt), localIp, String.valueOf(localport) });
                            }
                        } catch (Exception ex) {
                        	Log.error("ip变更通知下级单位"+nodeName+"失败！ 请人工完成止项操作", ex);
                        }
                    } 
                    // The flag 8 and 9 rows get the same notice in a second pass.
                    String[][] sbinnodes=getLocalSangBaoInNodes();
                    nodeLen=sbinnodes==null?0:sbinnodes.length;
                    for(int i=0;i<nodeLen;i++){
                    	final int nodeId =IncString.formatNull(sbinnodes[i][1],80);
                    	String nodeName=sbinnodes[i][3];
                    	try {
                    		client=getOtherServerNodeClient(nodeId);
                            if(client!=null){
                            	client.Exec("sendModifyIpMessage",new Object[] { dbipAddress,
                        				String.valueOf(dbserverProt), localIp, String.valueOf(localport) });
                            }
                        } catch (Exception ex) {
                        	Log.error("ip变更通知下级单位"+nodeName+"失败！ 请人工完成止项操作", ex);
                        }
                    }
                }
                // Runs after the notices because those send the old address and port read from
                // the stored row. The stored row is overwritten with the current values whether or not a
                // change was found.
                MyHash _hash = new MyHash();
                _hash.set("F_nodeName", UserVar.oaaaa_user);
                _hash.set("F_IPAddress", localIp);
                _hash.set("F_serverProt", localport != 80 ? String.valueOf(localport) : "");
                try {
                    updateNode(dbnodeid, _hash);
                } catch (Exception ex) {
                }
            }
        }
    }

    //接口调用：本项目子节点，在某个单位不存在需要向上级请求升报时使用
    public int call_infoSubmitRequest(String targetServerIP,int targetserverProt) throws Exception {
        // Sends this server's stored name, address and port text to the target's infoSubmitRequest
        // and returns its Integer reply. A missing local row, a missing client or a failed call
        // each throw with their own message.
        final MyHash localnode = getLocalNodeInfo();
        int reqstatus=0;
        if (localnode != null) {
        	ExecJwsClient client =getCallNodeClient(targetServerIP, targetserverProt);
            if(client!=null){
            	try {
            		String nodeName = localnode.getIgnoreCase("nodeName") ;
            		String nodeIp = localnode.getIgnoreCase("IPAddress") ;
            		// The stored port text is sent as it is, which is empty when the port is 80.
            		String nodePort = localnode.getIgnoreCase("serverProt") ;
            		String otherinfo ="";
            		Object[] parm=new Object[]{nodeName,nodeIp,nodePort,otherinfo};
            		reqstatus=(Integer)client.Exec("infoSubmitRequest",parm) ; 
                }catch(Exception ex) {
                	throw new Exception("调用服务器["+targetServerIP+"]接口出错，发送申请请求失败！"+ex.getMessage()) ;
                } 
            }else {
            	throw new Exception("无法连接服务器["+targetServerIP+"]，发送申请请求失败！") ;
            }
        } else {
        	throw new Exception("获取本地节点信息出错，发送申请请求失败！") ;
        }
        return reqstatus;
    }

    /**
     * A missing DNS hash or any other error is logged and turns into null, so callers check for
     * null instead of catching.
     */
    public ExecJwsClient getDNSWebServerClient() {
        ExecJwsClient call=null ;
        try {
        	MyHash DNSnodehash= getDNSServerNodeInfo() ;
            String IPAddress=DNSnodehash.getIgnoreCase("IPAddress") ;
            // An empty or missing stored port counts as 80.
            int serverProt= IncString.formatNull(DNSnodehash.getIgnoreCase("serverProt") ,80);
            call= getCallNodeClient(IPAddress, serverProt) ;
        } catch (Exception ex) { 
        	Log.error("getDNSWebServerClient error! ", ex);
			ex.printStackTrace();
            return null;
        }
        return call ;
    }
    
    public ExecJwsClient getCallNodeClient(String IPAddress,int serverProt) { 
    	try {
    		// The port is appended only when it is positive and not 80, so port 8080 adds ":8080"
    		// before the /services/NodeWebService?wsdl path.
    		if (serverProt>0&&serverProt!=80){
    			IPAddress=IPAddress+":"+serverProt;
    		}
    		ExecJwsClient call =new ExecJwsClient(); 
			call.Http ="http://" + IPAddress + "/services/NodeWebService?wsdl";
			return call;
		} catch (Exception ex) { 
			Log.error("getCallNodeClient error! url=http://" + IPAddress + "/services/NodeWebService?wsdl", ex);
			ex.printStackTrace();
			return null;
		}
    }
    /**
     * Looks up the node's stored address and port and builds the client from them; any error gives
     * null.
     */
    public ExecJwsClient getOtherServerNodeClient(int nodeid) {
    	try {
        	MyHash nodehash=getNodeInfo(nodeid);
            String IPAddress=nodehash.getIgnoreCase("IPAddress") ;
            int serverProt= IncString.formatNull(nodehash.getIgnoreCase("serverProt") ,80);
            return getCallNodeClient(IPAddress, serverProt) ;
		} catch (Exception ex) { 
			Log.error("getDNSWebServerClient error! ", ex);
			ex.printStackTrace();
			return null;
		}
    }
    /**
     * Reads the text line by line; readLine treats "\r\n" as a single line end, so two lines are
     * printed. The counter check allows at most twelve lines.
     */
    public static void main(String[] args) throws Exception { 
    	BufferedReader contentRead = new BufferedReader(new StringReader("特殊回车符\r\nsdasdf"));    
		int n =0 ;
		while (contentRead.ready()) {
			String linecontent = contentRead.readLine();
			System.out.println(linecontent) ;
			if(n++>10)break ;
		}
	}
}
