/*
 * Builds a gb2312-declared XML report of a document reply and sends it to a web service on a
 * background thread. exec first maps the workflow form's control names to display names and looks
 * up the replying user's email and name. It then walks the document's stored control values. The
 * body becomes a download URL, the attachment control expands into one element per undeleted
 * attachment, and each other control with a non-empty display name becomes an element named after
 * that name. sendXML only logs failures, so exec returns before delivery is known.
 */
package com.hr.message;

import com.hr.basic.UserVar;
import com.hr.oa.SaveFormData;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.TableIndex;
import com.hr.util.ToWebservice;
import com.hr.util.tab;

public class M311 {

    public void exec(MsgParmBean args) {
        String oaip = UserVar.getVal("global_Myip");
        int gwID = args.get("gwID", 0);
        int workflowID = args.get("workflowID", 0);
        Object pool=args.pool;
        int fwID = args.get("clerkID", 0);
        int userID = args.get("userID", 0);//当前用户id
        //生成xml
        StringBuffer xml=new StringBuffer();
        xml.append("<?xml version=\"1.0\" encoding=\"gb2312\" ?><root>");
        TableIndex op = new TableIndex(args.pool);
        // The year selects the per-year tables gwbrowseshot_ and gwfj_ that are queried below.
        int gwnd = IncString.formatInt(new SaveFormData(args.pool).getGwYear("", gwID));

        //转意mapping
        String sql="select controlname,controlcnname from gwformpermit where formid=(select formid from workflow where id="+workflowID+")";
        String[][] controlvalues=op.queryRowAndCol(sql);
        MyHash hash=new MyHash();
        for (int i = 0; i < controlvalues.length; i++) {
            String controlname=controlvalues[i][0];
            String controlcnname=controlvalues[i][1];
            // Lookups below ignore case, so a stored control name "BiaoTi" finds the mapping for
            // "biaoti".
            hash.setIgnoreCase(controlname,controlcnname);
        }
        //回复人信息
        sql = "select email,name from " + tab.get("userinfo", "runadmin") + " where id=" + userID;
        String hfraccount = "";
        String hfrname = "";
        try {
            // If the query throws, for example because no user row exists, the account and name
            // stay empty strings and the report is still built.
            String[] userinfo = op.queryLine(sql);
            hfraccount = userinfo[0];
            hfrname = userinfo[1];
        } catch (Exception ex) {
        }
        //公文id
        xml.append("<oaid>"+workflowID+":"+gwID+":"+gwnd+"</oaid>");
        //回复人账号、回复人姓名、回复时间
        xml.append("<回复人账号>"+hfraccount+"</回复人账号>");
        xml.append("<回复人姓名>"+hfrname+"</回复人姓名>");
        xml.append("<回复时间>"+Md5.date("yyyy-MM-dd")+"</回复时间>");
        //公文内容
            sql = "select controlname,controlvalue from gwbrowseshot_" + gwnd + " where listid=" + gwID;
            String[][] array = op.queryRowAndCol(sql);

            //加入公文正文doccontent、公文附件gongwenfujian及其他控件
            for (int i = 0; i < array.length; i++) {
                String controlname = array[i][0];
                // The trimmed display name decides below whether a plain control is emitted at
                // all; an empty name drops it.
                String controlcnname = hash.getIgnoreCase(controlname).trim();
                String controlval = array[i][1];
                if (controlname.equalsIgnoreCase("doccontent")) {
                    // The body is not embedded; only its saved name goes into a download URL on
                    // the host taken from global_Myip.
                    String url = "http://" + oaip + "/RunOffice/qhdownfile.jsp?nd=" + gwnd + "&filetype=doc&savename=" + controlval;
                    xml.append("<公文正文><文件名称><![CDATA[正文.doc]]></文件名称><文件路径><![CDATA[" + url + "]]></文件路径></公文正文>");
                } else if (controlname.equalsIgnoreCase("gongwenfujian")) {
                    sql = "select serverfilename,localcname from gwfj_" + gwnd + " where workflowid='" + workflowID + "' and listid='" + gwID + "' and delflag='n'";
                    String[][] fjarry = op.queryRowAndCol(sql);
                    for (int j = 0; j < fjarry.length; j++) {
                        String savename = fjarry[j][0];
                        String fjname = fjarry[j][1];
                        // The file type in the URL is the attachment's extension with any leading
                        // dot removed, so "report.doc" gives "doc".
                        String filetype=IncString.getHzm(fjname);
                        if(filetype.startsWith("."))filetype=filetype.substring(1);
                        String url = "http://" + oaip + "/RunOffice/qhdownfile.jsp?nd=" + gwnd + "&filetype="+filetype+"&savename=" + savename;
                        xml.append("<公文附件><文件名称><![CDATA[" + fjname + "]]></文件名称>" +
                                   "<文件路径><![CDATA[" + url + "]]></文件路径>" +
                                   "</公文附件>");
                    }
                } else {
                    //判断控件名称
                    if (!controlcnname.equals("")) {
                        // A "]]>" inside the value is split across two CDATA sections so it cannot
                        // end the section early; the element name is the display name exactly as
                        // stored.
                        xml.append("<" + controlcnname + ">" +
                                                   "<![CDATA[" + String.valueOf(controlval).replace("]]>", "]]]]><![CDATA[>") + "]]>" +
                                                   "</" + controlcnname + ">");
                    }
                }
            }

        xml.append("</root>");
        //通过webservice发送xml
        sendXML(xml.toString());
    }

    public void sendXML(String xml) {
        final String tempxml = xml;
        Thread sendt = new Thread(new Runnable() {

            public void run() {
                try {
                    ToWebservice web = new ToWebservice();
                    // The endpoint is read from the zwwebserviceurl mapping's url entry inside the
                    // thread, with no pool passed.
                    String OaServices_address=new MsgMapping(null).getMapping("zwwebserviceurl","url");
                    web.exec(OaServices_address, "http://qinghai/", "OAtoLYB", new String[]{tempxml},new String[][]{{"strxml","string"}});
                } catch (Exception ex1) {
                    ex1.printStackTrace();
                    // The full XML is logged on failure, so the payload that was not delivered can
                    // still be seen.
                    Log.error(tempxml);
                    Log.error(this, ex1);
                }
            }
        });
        sendt.start();
    }

    public static void main(String[] args) {
        M311 op = new M311();
        // Prints the extension helper's result for a sample file name.
        System.out.println(IncString.getHzm("asdf.doc"));
    }
}
