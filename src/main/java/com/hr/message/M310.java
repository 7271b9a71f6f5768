/*
 * Publishes a finished document as an information item. It reads the document's title, inserts a
 * new info record through InfoAdmin, then updates that record's scope, publish time and reviewer
 * using the returned id. Next it starts an external converter on the body file to produce an .swf
 * named after that id, and writes a matching .txt that holds "gwid:year". Last, it stores the
 * body's HTML in the record's content column. The converter runs as a separate process that is not
 * waited for, and errors in that block are only logged, so the HTML step still runs.
 */
package com.hr.message;

import com.hr.basic.Parm;
import com.hr.basic.UserVar;
import com.hr.info.InfoAdmin;
import com.hr.io.FileUtility;
import com.hr.oa.SaveFormData;
import com.hr.util.ConnectionPool;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.WordUitl;
import com.hr.util.d;
import com.hr.util.tab;
import com.hr.webservice.InfoImp;
import com.hr.win32.AddRedHead;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 办结时把公文发布为信息
 */
public class M310 {

    public void exec(MsgParmBean args) {
        //办结动作
        int gwid = args.get("gwID", 0);
        SaveFormData sf = new SaveFormData(args.pool);
        String gwnd = sf.getGwYear("gwlist", gwid);
        String subjectstr = AddRedHead.getGwControlValue(gwid, gwnd, sf, "biaoti");
        String origin = "";
        String Info_KeyWords = "";
        String zwsavepath = args.get("CurrentZw");
        // The path is relative to the working directory; when webapps/ROOT is absent there, the
        // configured RootRealPath is used instead.
        File tempf = new File("webapps/ROOT");
        String apppath = tempf.getAbsolutePath();
        if (!tempf.exists()) {
            apppath = Parm.getConfigInfo("RootRealPath", sf);
        }
        int userid = args.get("userID", 0);
        String cnname = "未知";
        String fjstr = "";
        String scopestr = args.get("infoscope");
        // Nine positional values are passed to InfoContentDeal: the title at 0, the timestamp at 5
        // and the author name at 6; the rest are blank or a single space here.
        String[] fieldValue = new String[9];
        fieldValue[0] = subjectstr;
        fieldValue[1] = "";
        fieldValue[2] = origin;
        fieldValue[3] = Info_KeyWords;
        fieldValue[4] = " ";
        fieldValue[5] = Md5.date("yyyy-MM-dd HH:mm:ss");

        fieldValue[6] = cnname;
        fieldValue[7] = "";

        fieldValue[8] = "";
        InfoAdmin ia = new InfoAdmin(args.pool);
        // The returned id keys every later step: the update, the .swf and .txt file names, and the
        // content update.
        String id12 = ia.InfoContentDeal("insert", "", userid, fieldValue);
        String sql = "";
        // Values are embedded as SQL literals with single quotes doubled by quoteLiteral, so
        // "O'Neil" becomes "O''Neil".
        sql = "update " + tab.get("infolist", "runinfo") + " set by5='" + quoteLiteral(fjstr) + "' ,InfoScope='" + quoteLiteral(scopestr) + "',publishdate='" + Md5.date("yyyy-MM-dd HH:mm:ss") +
                "',shenheren='" + userid + "',by2='1' where id='" + quoteLiteral(id12) + "'";
        ia.ExecSql(sql);
        //保存swf
        try {
            Runtime rop = Runtime.getRuntime();
            File file = new File(d.addPath(apppath, "RunPortal/design/data/gwswf"));
            if (!file.exists()) {
                file.mkdirs();
            }
            File swffile = new File(file, id12 + ".swf");
            File txtfile = new File(file, id12 + ".txt");
            String[] command = {"FlashPrinter.exe", zwsavepath, "-o", swffile.getAbsolutePath()};
            //判断设置路径
            String FlashPrinterPath = UserVar.getVal("FlashPrinterPath");
            // An empty or blank FlashPrinterPath leaves the bare executable name, which then has
            // to be found on the system path.
            if (!FlashPrinterPath.trim().equals("")) {
                command[0] = d.addPath(FlashPrinterPath, command[0]);
            }
            // exec returns as soon as the process starts, so the .swf may not exist yet when the
            // .txt is written.
            rop.exec(command);
            //记录对应公文号
            FileUtility fup = new FileUtility();
            // The .txt pairs the swf with its document; for example, gwid 57 writes "57:" followed
            // by the year.
            FileUtility.saveStringAsFile(gwid + ":" + gwnd, txtfile);
            swffile = null;
            file = null;
            txtfile = null;
        } catch (Exception ex) {
            Log.error("M310.java", ex);
            ex.printStackTrace();
        }
        //同步数据库内容
        String htmlcontent = WordUitl.WordReadStatic(zwsavepath);
        // A null result skips the content update and leaves the record's content as it was at
        // insert.
        if (htmlcontent != null) {
            ia.UpdateClob(" where id='" + id12 + "'", tab.get("infolist", "runinfo"), "content", htmlcontent);
        }
    }

    private static String quoteLiteral(String value) {
        // A null value passes through unchanged.
        return value == null ? null : value.replace("'", "''");
    }

    public static void main(String[] args) throws Exception {
        // Prints the date six days before today in yyyy-MM-dd form.
        String datestr = Md5.formatDate(Md5.getDate(Md5.getCurDate(), 6, "day", "before"), "yyyy-MM-dd");
        System.out.println(datestr);
    }

    public static void main1(String[] args) throws Exception {
        new InfoImp(ConnectionPool.getPool());
        try {
            Runtime rop = Runtime.getRuntime();
            String command = "net user";
            Process pro = rop.exec(command);
            InputStream in = pro.getInputStream();
            byte[] buf = new byte[1024];
            StringBuffer output = new StringBuffer();
            while (in.available() != -1) {
                int n = in.read(buf, 0, 1024);
                if (n <= 0) {
                    // The loop ends through this break once read reports end of stream by
                    // returning 0 or less.
                    break; //如果碰到了文件尾则退出
                }
                output.append(new String(buf, 0, n));
            }
            System.out.println(output);
        } catch (IOException ex) {
        }
    }
}
