/*
 * Builds HTML fragments for an information-submission page: attachment tables, comment and reply
 * tables, and a paged list of information records grouped by department. Each instance method
 * creates a fresh InfoOP from the stored pool, system id and user id, fetches rows as String
 * arrays, and appends table markup, passing text taken from the data through escapeAttr. The list
 * builder also asks LineDataOP which columns to show and how wide they are. It groups consecutive
 * rows sharing a fromdept value into collapsible div sections, then appends paging and search
 * controls. The public displayStyle field is written into each section's CSS display value.
 */
package com.hr.infosubmit;

import com.hr.basic.Parm;
import com.hr.util.IncString;
import com.hr.util.MyHash;
import com.hr.util.tab;

import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

public class InfoViewOP{
    /**
     * System id passed to InfoOP and LineDataOP; in the list builder, 1 and 2 select which list
     * query runs.
     */
    private int sysid =0;
    private int userId=0;//当前用户的id
    private Object pool;
    /**
     * Written into the display style of every grouped section; the list builder resets it to empty
     * whenever a searchsql parameter is present.
     */
    public String displayStyle="";
    public InfoViewOP(Object pool,int sysid,int UserId_sess){
        this.pool = pool;
        this.sysid=sysid;
        this.userId=UserId_sess;
    }

    /**
     * Each fjlist row is read as savename, filename, size in bytes and flag. A flag of 1 marks the
     * row with id zwdoc and a blue note. Each row carries filename and savename attributes that
     * the page's downfj and deletefj handlers take from the row element. An empty array yields an
     * empty table.
     */
    public  static  String getFjtabHTML(String[][] fjlist){
        StringBuffer html = new StringBuffer();
        html.append("<table width='100%' border='0' cellspacing='0' cellpadding='0' >");
        for(int i=0;i<fjlist.length;i++){
            String savename = fjlist[i][0];
            String filename = fjlist[i][1];
            double filesize = IncString.formatDouble(fjlist[i][2],0.0);
                   
                    // Bytes become KB; anything under 1 KB shows as 1, and larger values are cut
                    // to two decimals, e.g. 1500 bytes → 1.46484375 → 146 → 1.46 KB.
                    filesize = filesize / 1024;
                  if ( filesize< 1){
                         filesize = 1;
                 } else {
                         filesize = (int)(filesize * 100) / 100.0;
                 }
                  
            // A missing or non-numeric flag is treated as 0, so the row gets no zwdoc marker.
            int flag = IncString.formatNull(fjlist[i][3],0);
            html.append("<tr filename='"+escapeAttr(filename)+"' savename='"+escapeAttr(savename)+"' >");
            html.append("<td width='3%'>"+(i+1)+"、</td>");
            html.append("<td width='72%' "+(flag==1?"id='zwdoc'":"")+"><label  onclick='downfj(this.parentElement.parentElement)' style='cursor:hand'>"+escapeAttr(filename)+(flag==1?" <font color='blue'> 【注：信息正文】 </font> ":"")+"</label></td>");
            html.append("<td width='15%' align='right'>"+filesize+"KB</td>");
            html.append("<td width='30%' id='delEventtd' align='center'  onclick='deletefj(this.parentElement)' style='cursor:hand'><u>删 除</u></td>");
            html.append("</tr>");
        }
        html.append("</table>");
        return html.toString();
    }
    /**
     * setNd is called only for a positive nd, passed as a string; otherwise InfoOP is left as
     * constructed.
     */
    public String getFjtabHTML(int infoid,int nd){
        InfoOP op = new InfoOP(pool,sysid,userId);
        if (nd>0){
            op.setNd(nd+"");
        }
        String[][] fjlist = op.getfjList(infoid);
        return getFjtabHTML(fjlist);
    }

    /**
     * Same row layout and KB rounding as the static builder, but for a group's attachments, with
     * no delete column and no zwdoc id; flag 1 adds only an empty font element.
     */
    public String getgroupFjtabHTML(int infogroupid){
        InfoOP op = new InfoOP(pool,sysid,userId);
        String[][] fjlist = op.getgroupfjlist(infogroupid);
        StringBuffer html = new StringBuffer();
        html.append("<table width='100%' border='0' cellspacing='0' cellpadding='0' >");
        for(int i=0;i<fjlist.length;i++){
            String savename = fjlist[i][0];
            String filename = fjlist[i][1];
            double filesize = IncString.formatDouble(fjlist[i][2],0.0);

            filesize = filesize / 1024;
            if ( filesize< 1){
                filesize = 1;
            } else {
                filesize = (int)(filesize * 100) / 100.0;
            }

            int flag = IncString.formatNull(fjlist[i][3],0);
            html.append("<tr filename='"+escapeAttr(filename)+"' savename='"+escapeAttr(savename)+"' >");
            html.append("<td width='3%'>"+(i+1)+"、</td>");
            html.append("<td width='72%'><label onclick='downfj(this.parentElement.parentElement)' style='cursor:hand'>"+escapeAttr(filename)+(flag==1?" <font color='blue'></font> ":"")+"</label></td>");
            html.append("<td width='25%' align='right'>"+filesize+"KB</td>");
            html.append("</tr>");
        }
        html.append("</table>");
        return html.toString();
    }


    /**
     * Returns an empty string when there is no advice, not an empty table. Row columns used are 0
     * content, 1 author, 2 date, 5 reply flag, 8 reply content and 9 reply date. Flag 0 gives one
     * row with the author. Any other flag gives two rows sharing the number cell via rowspan: the
     * comment, then the reply, with no author shown.
     */
    public String getAdvicetabHTML(int infoid,int nd){
        InfoOP op = new InfoOP(pool,sysid,userId);
        if (nd>0){
            op.setNd(nd+"");
        }
        String[][] advicelist = op.getinfoAdvice(infoid);
        int len = advicelist.length;
        StringBuffer html = new StringBuffer();
        if (len>0){
            html.append("<table width='100%' border='0' cellspacing='1' cellpadding='1' bgcolor='#cccccc' >");
            for(int i=0;i<len;i++){
                String content = escapeAttr(advicelist[i][0]);
                String addname = escapeAttr(advicelist[i][1]);
                String adddate = advicelist[i][2];

                int adviceflag = IncString.formatNull(advicelist[i][5],0);
                if (adviceflag==0){
                    html.append("<tr>");
                    html.append("<td width='3%'  bgcolor='#ffffff'>"+(i+1)+"、</td>");
                    html.append("<td width='62%' bgcolor='#ffffff'>"+content+"</td>");
                    html.append("<td width='15%' bgcolor='#ffffff'>"+addname+"</td>");
                    html.append("<td width='20%' bgcolor='#ffffff'>"+adddate+"</td>");
                    html.append("</tr>");
                } else {
                    String replycontent = escapeAttr(advicelist[i][8]);//回复内容
                    String replydate = advicelist[i][9];//回复时间

                    html.append("<tr>");
                    html.append("<td width='3%'  bgcolor='#ffffff' rowspan=2 >"+(i+1)+"、</td>");
                html.append("<td width='77%' bgcolor='#ffffff'  colspan=2 >点评内容："+content+"</td>");
                    html.append("<td width='20%' bgcolor='#ffffff'>"+adddate+"</td>");
                    html.append("</tr>");
                    html.append("<tr>");
                    html.append("<td width='77%' bgcolor='#ffffff' colspan=2>回复内容："+replycontent+" &nbsp;</td>");
                    html.append("<td width='20%' bgcolor='#ffffff'>"+replydate+"&nbsp;</td>");
                    html.append("</tr>");
                }
            }
            html.append("</table>");
        }
        return html.toString();
    }



    /**
     * The viewtype request value picks the source: 8888 the pending-reading list, 9999 the group
     * list. Otherwise msgstate becomes viewtype and sysid 1 or 2 picks the query. viewtype then
     * selects the column layout in LineDataOP.
     */
    public String getInfoListHTML(int currpage,int rowcount,String startdate,String enddate,HttpServletRequest request){
        StringBuffer html = new StringBuffer();
        InfoOP op = new InfoOP(pool,sysid,userId);
        int msgstate = Parm.getValueInt(request,"msgstate",0);
        int viewtype = Parm.getValueInt(request,"viewtype",-1);
        boolean isMyDocment = false;

        //--取信息列表
        String[][] value = null;
        if (viewtype==8888){//代办看物信息列表
            value = op.getDaibanKanWu(currpage,rowcount,request);
        }else if (viewtype==9999){//信息组列表
            value = op.getInfoGroupArry(currpage,rowcount,request);
        } else {
            // From here the column layout follows the message state instead of the requested view
            // type.
            viewtype = msgstate;
            if (sysid==1){
                String searchsql = Parm.sVar(request,"searchsql");
                if (!searchsql.equals("")){
                    // In the My Documents view, fixed-markup columns containing √ later get a
                    // delete link.
                    if( searchsql.indexOf("fromdept='MyDocuments'")!=-1)
                        isMyDocment = true;
                    displayStyle="";
                }
                 value = op.infoListarry(currpage,rowcount,startdate,enddate,request);
            } else if (sysid==2){
                String searchsql = Parm.sVar(request,"searchsql");
                if (!searchsql.equals("")){
                    if( searchsql.indexOf("fromdept='MyDocuments'")!=-1)
                        isMyDocment =true;
                    displayStyle="";
                }
                 value = op.zbxxListarry(currpage,rowcount,startdate,enddate,request);
            }
        }
        // Holders of permission 3 always get column layout 110, overriding the choice above.
        if (op.isHavePermit(3))
            viewtype= 110;


        //--表格的格式变量
        LineDataOP lineop = new LineDataOP(sysid,userId,pool,viewtype);
        // Each colarry row is read as field key, header text, visibility ("1" shows it), width,
        // and fixed markup (empty means show the field value). colnum counts visible columns;
        // colspan adds one for the serial-number column.
        String[][] colarry = lineop.getFieldArry();
        int colnum=0;

        //--表格
        int width = 800;



        html.append("<table width='"+width+"' border='0' cellpadding='1' cellspacing='1' class='blueborder'>\r\n");
        html.append("<tr>\r\n");
        html.append("<td class='leftTitleBgcolor'  width=40 nowrap >序号</td>\r\n");

        for (int i=0;i<colarry.length;i++){
            if (colarry[i][2].equals("1")){
                colnum++;
                html.append("<td class='leftTitleBgcolor' width='"+colarry[i][3]+"'><a href=\"javascript:sortfield('"+colarry[i][0]+"')\">"+colarry[i][1]+"</a></td>\r\n");
            }
        }
        html.append("</tr>\r\n");


        // Row and page totals are read from op after the list query has run. currpage is capped at
        // PageCount, and begin is the zero-based offset of the page's first row. For example, page
        // 3 with 20 rows gives begin 40, so rows are numbered 41, 42 and so on. If PageCount is 0,
        // begin would be -20 and is clamped to 0.
        int len = op.getRowSum();
        int PageCount  = op.getPageSum();
        if (currpage>PageCount){
            currpage = PageCount;
        }
        int begin = (currpage-1)*rowcount;
        if (begin<0)
            begin=0;
        int end = begin+rowcount;
        if (end>len)
            end = len;


        //显示信息列表,按照fromdept 分组，每组插入头行 和 尾行
        String gray="gray2";//表格的背景颜色

        //申请加入信息组的功能，判断当前记录
        boolean waitgrouplist = false;
        // With an infogroupid and onfiltergroup 0, each row gets a checkbox that calls joinGroup
        // with its infoid.
        int infogroupid = Parm.getValueInt(request,"infogroupid",0);
        if (infogroupid>0){
            int onfiltergroup = Parm.getValueInt(request,"onfiltergroup",0);
            waitgrouplist = (onfiltergroup==0);
        }

        //--申明 sql hash
        MyHash sqlhsah = new MyHash();
        // Template for the xyr column: [xyr] is replaced by the row's xyr value to look up the
        // name of the user owning the group that holds that info.
        String sql = "select u.name from "+tab.get("userinfo","runadmin")+" u,"+
            tab.get("infosubmitGroup","runinfo")+" g,"+
            tab.get("groupmember","runinfo")+" gm"+
            " where g.userid=u.id"+
            " and gm.groupid=g.id"+
            " and gm.infoid=[xyr]";
        sqlhsah.setIgnoreCase("xyr",sql);
        //-- 查询为 SQL 语句创建缓存，同一条sql语句第二次查询时直接取缓存，空间换取时间
        Properties sqlvaluecash = new Properties();
        int i=0;
        // A null result becomes an empty array, so only the header and footer are produced.
        if (value==null)
            value = new String[0][0];
        int arrylen=value.length;
        String preFromDept="";
        boolean isFinish=true;
        int divNum=1;
        int colspan=colnum+1;
        int count=0;
        // Sections follow consecutive fromdept values, so a department reappearing after another
        // starts a second section. On each change the open section is closed with its row count,
        // unless this is the first row. A header opens next, and clicking it toggles the div
        // through displayDiv. isFinish records whether a section is still open.
        for ( ;i<arrylen;i++){
            MyHash rowhash = lineop.getLineHashVal(value[i]);
           String fromdeptKey="fromdept";
           String fromDept =rowhash.get(fromdeptKey);
           if(!preFromDept.equals(fromDept)){
               if(!preFromDept.equals("")){
                   html.append("</table>\r\n");
                   html.append("</div>");
                   html.append(" [共"+count+"条] </td></tr>\r\n");
                   html.append("<tr height='1'><td colspan='"+colspan+"' background='images/line.gif' ></td></tr>\r\n");
                   isFinish=true;
                   count=0;
               }


               // divNum gives each section a distinct id: div_1, div_2, and so on.
               String sign ="div_"+divNum;//分组div的id
               html.append("<tr height='20px' title=''>\r\n<td colspan='"+colspan+"' >\r\n<b><font style='color:#804040;font-size:14px;cursor:hand' onclick=\"displayDiv('"+sign+"')\">"+escapeAttr(fromDept)+"</font></b>");
               preFromDept=fromDept;
               isFinish=false;
               html.append("\r\n<div name='"+sign+"' id='"+sign+"' style='display:"+displayStyle+"'>\r\n");
               html.append("<table width='100%' border=0>\r\n");
               divNum++;
           }

            //--模式处理
            html.append("<tr height='20px' title='' >\r\n");
            count++;
            // ++begin turns the zero-based offset into this row's one-based number across pages.
            if (waitgrouplist){
                html.append("<td class='"+gray+"' align='right'  width=40 nowrap>"+(++begin)+"<input type='checkbox' onclick='joinGroup("+rowhash.get("infoid")+")'></td>\r\n");
            }else{
                html.append("<td class='"+gray+"' align='center' width=40 nowrap>"+(++begin)+"</td>\r\n");
            }

            //--显示与格式数组对应的字段
            for (int col=0;col<colarry.length;col++){
                if (colarry[col][2].equals("1")){
                    // With no fixed markup, the cell shows the field value, possibly replaced by a
                    // SQL lookup.
                    if (colarry[col][4].equals("")){
                        String key = colarry[col][0];
                        String keyvalue = rowhash.get(key);



                        //-- 处理查询 sql
                        String sqlstr = sqlhsah.getIgnoreCase(key);
                        boolean exec = (sqlstr!=null && !sqlstr.equals(""));
                        // For xyr, the lookup is skipped and the cell left blank when groupcount
                        // is 0 or less.
                        if (exec && key.equals("xyr") && IncString.formatInt(rowhash.get("groupcount"))<=0){
                            exec = false;
                            keyvalue="";
                        }

                        if(exec){//如果执行
                            // Cache key example: xyr value 15 gives xyr_15, so only the first row
                            // with 15 runs the query. The replaced text goes into the local
                            // sqlstr, and the template kept in sqlhsah still holds its placeholder
                            // for later rows.
                            String sqlval = sqlvaluecash.getProperty(key+"_"+keyvalue);
                            if (sqlval==null){
                                sqlstr = IncString.str_Replace(sqlstr,"["+key+"]",keyvalue);
                                sqlval = IncString.formatNull(op.querySingleData(sqlstr));
                                sqlvaluecash.setProperty(key+"_"+keyvalue, sqlval);
                            }
                            keyvalue = sqlval;
                        }
                        html.append("<td class='"+gray+"'  width='"+colarry[col][3]+"' nowrap>"+escapeAttr(keyvalue)+"</td>\r\n");
                    }else{
                        // Fixed markup is written unescaped. In the My Documents view, columns
                        // whose markup contains √ also get a link passing infoid and infoND to
                        // deleteFromMyDocument.
                        String addstr = colarry[col][4];
                        if(isMyDocment && addstr.indexOf("√")!=-1){
                            addstr += "<span style='cursor:hand' onclick=\"deleteFromMyDocument('"+rowhash.get("infoid")+"','"+rowhash.get("infoND")+"')\"><font color=blue>[删除]</font></span>";
                        }
                        
                        html.append("<td class='"+gray+"'  width='"+colarry[col][3]+"' nowrap>"+addstr+"</td>\r\n");
                    }
                }
            }

            //--表格结束
            html.append("</tr>\r\n");
            html.append("<tr height='1'><td colspan='"+colspan+"' background='images/line.gif'></td></tr>\r\n");
        }

        // Closes the last section, which the loop leaves open.
        if(!isFinish){
            html.append("</table>");
            html.append("</div>");
            html.append(" [共"+count+"条] </td></tr>\r\n");
            html.append("<tr height='1'><td colspan='"+colspan+"' background='images/line.gif'></td></tr>\r\n");
        }
        html.append("<tr height='23px' >\r\n");
        html.append("<td colspan='"+(colnum+1)+"' align='center'>\r\n");
        //--进行分页处理
        if (len>0){
            html.append("<font style='font-size:12px'>共"+PageCount+"页,"+len+"条信息,当前第"+currpage+"页 </font>");
            if (currpage>1){
                html.append("&nbsp;<a href='javascript:nextpage(-1)'>上一页</a>");
            }
            if (PageCount>1 && currpage!=PageCount){
                html.append("&nbsp;<a href='javascript:nextpage(1)'>下一页</a>");
            }

            if (PageCount>1){
                html.append("&nbsp <a href='javascript:gopage(document.all.topage.value)'>转到</a><input type='text' class='text'  size=2 id='topage' name='topage'>页");
            }
             html.append("&nbsp 每页显示&nbsp;<input type='text' class='text' size=2 id='pcount'  onkeydown='setpage(this)' value='"+rowcount+"' name='pcount'>&nbsp;条信息");
             html.append("<br><br>关键词&nbsp;<input type=text name=searchTitle id=searchTitle value='"+escapeAttr(Parm.sVar(request,"searchTitle"))+"'><input type=submit value='搜索' onclick='gopage(1)'>");
        }

        html.append("</td>\r\n");
        html.append("</tr>\r\n");


        html.append("</table>\r\n");

        return html.toString();
    }

    //转义HTML属性值中的特殊字符
    private static String escapeAttr(String s){
        if (s==null)
            return null;
        // & is replaced first so the entities added by the later replacements are not escaped
        // again; null is returned unchanged.
        return s.replace("&","&amp;").replace("'","&#39;").replace("\"","&quot;").replace("<","&lt;").replace(">","&gt;");
    }

    public static void main(String[] args) {
        
    }
}
