/*
 * Handles HR record edits coming from servlet requests, choosing an action by the "fid" parameter:
 * whole-record add or update, single-cell save, column-width update and row delete. Each record
 * table is found by passing the subset id (parentid) to DBControl.getTableName and then
 * tab.get(..., "runinfo"). The field list comes from HRMsetItem, whose rows give an object id in
 * column 1, a display name in column 2 and a type in column 4; DBControl.getFieldName turns these
 * into column names. Add and update first run checkDataLegal, which can throw on duplicate values,
 * then write scalar columns with bound parameters and write "text" columns afterwards through
 * UpdateClob. The class also offers a paged distinct-value query and an HTML-to-file export.
 */
package com.hr.hrm;

import com.hr.basic.Parm;
import com.hr.io.BinaryIO;
import com.hr.util.BaseDataOP;
import com.hr.util.FupLoadBase;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.TableIndex;
import com.hr.util.d;
import com.hr.util.tab;

import java.io.File;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The connection pool given to the constructor is reused whenever the methods create HRMsetItem or
 * TableIndex helpers.
 */
public class InfoControl extends BaseDataOP{
    public InfoControl(Object pool){
        super(pool);

    }

    public static void main(String[] args) {

    }

    /**
     * Returns the new record id only when an "add" succeeds; every other branch, failure or
     * unknown fid returns 0. Errors are reported to the browser as an alert script, not rethrown.
     */
    public int exec_add_update(HttpServletRequest request,HttpServletResponse response){
        String fid=Parm.getValueStr(request,"fid","");
        if(fid.equals("add")){
            try{
                return addHRMFieldInfo(request);
            }catch(Exception e){
                // A failed add writes the exception message into a JavaScript alert and returns 0.
                try{response.getOutputStream().println("<script>alert(\""+e.getMessage()+"\");</script>");}catch(Exception ee){}
                return 0;
            }
        }
        else
        if(fid.equals("update")){
            try{
                // The update result is not returned; its errors reach the user only through the
                // alert below.
                updateHRMFieldInfo(request);
            }catch(Exception e){
                try{response.getOutputStream().println("<script>alert(\""+e.getMessage()+"\");</script>");}catch(Exception ee){}
            }
        }
        else
        if(fid.equals("updatecell")){
            // If no trid is sent, the script stays empty and an empty line is written.
            String script="";
            try{
                int id=saveCellValue(request);

                String trid=Parm.getValueStr(request,"trid","");
                if(!trid.equals("")){
                    // Writes the saved row id onto the parent page's table row, so the next cell
                    // edit on that row sends it back as rowobjid and updates the row instead of
                    // inserting another one.
                    script="<script>parent.document.all."+trid+".rowid='"+id+"';</script>";
                }
            }catch(Exception e){
                script="<script>alert(\""+e.getMessage()+"\");</script>";
            }
            try{response.getOutputStream().println(script);}catch(Exception ee){}
        }
        else
        if(fid.equals("updateColwidth")){
            // cellname and cellvalue are parallel comma lists: "3,7" with "80,120" sets the width
            // of item 3 to 80 and item 7 to 120. widths needs at least as many entries as ids.
            String cellname=Parm.getValueStr(request,"cellname","");
            String cellvalue=Parm.getValueStr(request,"cellvalue","");
            String[] ids= Md5.split(cellname,",");
            String[] widths= Md5.split(cellvalue,",");
            String tabn= tab.get("HRMFieldItem","runinfo");
            for(int i=0;i<ids.length;i++){
                String sql="update "+tabn+" set colwidth='"+String.valueOf(widths[i]).replace("'","''")+"' where id='"+String.valueOf(ids[i]).replace("'","''")+"'";
                this.ExecSql(sql);
            }
        }
        else
        if(fid.equals("deleterow")){
            // Both ids must be positive or nothing happens; trid is only echoed back to the page's
            // deleterow1 function.
            int rowobjid=Parm.getValueInt(request,"rowobjid",0);
            int parentid=Parm.getValueInt(request,"parentid",0);
            int trid=Parm.getValueInt(request,"trid",0);
            if(rowobjid>0&&parentid>0){
                String tn= DBControl.getTableName(parentid);
                String tablename=tab.get(tn,"runinfo");
                // The page removes the row only when ExecSql reports success.
                if(deleteRecord(rowobjid, tablename)){
                    String script="<script>parent.deleterow1("+trid+")</script>";
                    try{response.getOutputStream().println(script);}catch(Exception ee){}
                }
            }
        }

        return 0;
    }

    /**
     * Deletes a single row by id and returns ExecSql's success flag.
     */
    private boolean deleteRecord(int rowid,String tabname){
        String sql="delete from "+tabname+" where id='"+rowid+"'";
        return this.ExecSql(sql);
    }

    /**
     * Checks the client-sent column name, ignoring case, against the columns configured for the
     * subset and returns the configured spelling, which is what goes into the SQL. Returns null
     * for an empty name or no match.
     */
    private String findSetFieldName(int parentid,String cellname){
        if(cellname==null||cellname.equals("")){
            return null;
        }
        String[][] v=new HRMsetItem(pool).getHRMFieldsetItemList(parentid);
        for(int i=0;v!=null&&i<v.length;i++){
            int objid=IncString.formatNull(v[i][1],0);
            String fieldname=DBControl.getFieldName(parentid,objid,v[i][4]);
            if(fieldname!=null&&fieldname.equalsIgnoreCase(cellname)){
                return fieldname;
            }
        }
        return null;
    }

    /**
     * Saves one cell and returns the row id. When rowobjid is 0 or less, a new row is created
     * holding deptid, userid and only this cell.
     */
    private int saveCellValue(HttpServletRequest request)throws Exception{

        int parentid=Parm.getValueInt(request,"parentid",0);
        int deptid=Parm.getValueInt(request,"deptid",0);
        int userid=Parm.getValueInt(request,"userid",0);
        int rowobjid=Parm.getValueInt(request,"rowobjid",0);
        String cellvalue=Parm.getValueStr(request,"cellvalue","");
        String cellname=Parm.getValueStr(request,"cellname","");
        Parm.getValueStr(request,"trid","");
        // All three ids are required; the message is shown as an alert by exec_add_update.
        if(parentid==0||deptid==0||userid==0){
            throw new Exception("错误:参数传递错误!!!!  parentid==0 || deptid==0 || userid==0 ");
        }
        String fieldname=findSetFieldName(parentid,cellname);
        if(fieldname==null){
            throw new Exception("错误:参数传递错误!!!!  cellname ");
        }
        cellname=fieldname;
        String tn= DBControl.getTableName(parentid);
        String tablename=tab.get(tn,"runinfo");
        String sql="";
        // The same entity escaping as add and update is applied to <, > and the double quote; the
        // value itself is bound as a parameter.
        cellvalue= IncString.str_Replace(cellvalue,"<","&lt;");
        cellvalue= IncString.str_Replace(cellvalue,">","&gt;");
        cellvalue= IncString.str_Replace(cellvalue,"\"","&quot;");
        if(rowobjid<=0){
            TableIndex t=new TableIndex(pool);
            int id=t.getMaxID(tn);
            // The id is taken from TableIndex.getMaxID; when that call returns 1 twice,
            // sysInfo(tn, "2") is called before the id is used.
            if(id==1&&t.getMaxID(tn)==1){t.sysInfo(tn,"2");}
            rowobjid=id;
            sql="insert into "+tablename+"(id,deptid,userid,"+cellname+")values(?,?,?,?)";
            String[] v={rowobjid+"",deptid+"",userid+"",cellvalue};
            this.ExecSql(sql,v);
        }
        else{
            // cellname now holds the resolved column name from findSetFieldName.
            sql="update "+tablename+" set "+cellname+"=? where id='"+rowobjid+"'";

            String[] v={cellvalue};
            this.ExecSql(sql,v);
        }
        // Gives the caller the new or existing row id for the page script.
        return rowobjid;
    }

    /**
     * 数据合法性检测
     */
    public boolean checkDataLegal(int parentid ,MyHash FieldCnameToEname ,MyHash FieldCnameToValue,int Userid) throws Exception{
        // Records whose primary-key field has an empty column name skip every check.
        if(FieldCnameToEname.get(HrmVar.PrimaryKey).equals("")){
            return true;//没有主键字段的数据不做检测
        }
        int basicInfoID=HrmVar.getBasicInfoSetID(this);
        String cnames="";
        // Only the basic-info subset is checked; any other parentid returns true.
        if(parentid==basicInfoID){
            String fieldStr="";
            String fields="";
            // Joins every non-empty indexed value with OR. Two fields holding A and B give "c1='A'
            // or c2='B'", and cnames becomes "[n1][n2]" for the error message. An empty
            // primary-key value throws.
            for(int j=0;j<HrmVar.indexArr.length;j++){
                String fieldCname=HrmVar.indexArr[j];
                String fieldEname=FieldCnameToEname.get(fieldCname);
                String val=FieldCnameToValue.get(fieldCname);
                if(fieldCname.equals(HrmVar.PrimaryKey)){
                     if(val.equals("")){
                         throw new Exception(HrmVar.PrimaryKey+"不能为空！！！ ");
                     }
                }
                if(!val.equals("")){
                    if(fieldStr.equals("")){
                        fieldStr=fieldEname+"='"+val.replace("'","''")+"'";
                        fields=fieldEname;
                    }
                    else{
                        fieldStr=fieldStr+" or "+fieldEname+"='"+val.replace("'","''")+"'";
                        fields=fields+","+fieldEname;
                    }
                    cnames+="["+fieldCname+"]";
                }
            }
            String basicInfoTab=tab.get(("subset_"+basicInfoID),"RunInfo");
            // Finds another user (userid differs from the owner) whose basic record matches any of
            // the indexed values.
            String sql="select userid from "+basicInfoTab+" where ("+fieldStr+") and userid<>"+Userid;

            int userid=IncString.formatInt(querySingleData(sql));
// Only a result above 1 counts as a conflict; a missing or unparsable result does not.
if(userid>1){

    // Looks up the conflicting user's name and department name for the message.
    sql="select u.name,d.name from "+tab.get("UserInfo","RunADmin")+" u,"+tab.get("deptinfo","RunAdmin")+" d"+
        " where u.id="+userid+" and d.id=u.dept_ID";
    String[][] arr2=queryRowAndCol(sql);
    String errinfo="";
    // If the lookup returns no row, errinfo stays empty and the exception is still thrown.
    try{
            errinfo=arr2[0][0]+"("+arr2[0][1]+")";
    }catch(Exception ex){

    }

            throw new Exception(cnames+"中有一个同别人["+errinfo+"]重复！！！ ");
        }
        //电话号码可填写多个，逐个与他人比较
        int userDouUserID=IncString.formatInt(findSamePhoneUser(FieldCnameToEname,FieldCnameToValue,basicInfoTab,Userid));
        // A positive user id means another user's phone field contains one of the submitted
        // numbers.
        if(userDouUserID>0){

            sql="select u.name,d.name from "+tab.get("UserInfo","RunADmin")+" u,"+tab.get("deptinfo","RunAdmin")+" d"+
                " where u.id="+userDouUserID+" and d.id=u.dept_ID";
            String[][] arr2=queryRowAndCol(sql);
            String errinfo="";
            try{
                    errinfo=arr2[0][0]+"("+arr2[0][1]+")";
            }catch(Exception ex){

            }
            throw new Exception("[电话号码]同别人["+errinfo+"]有相同处！！！ ");
        }
        }
        return true;
    }

    /**
     * 判断电话号码跟其他的人有相同的地方
     * @param FieldCnameToEname
     * @param FieldCnameToValue
     * @param basicInfoTab
     * @return userid
     */
    private String findSamePhoneUser(MyHash FieldCnameToEname,MyHash FieldCnameToValue,String basicInfoTab,int Userid){
        // Splits the phone value on commas, and each non-empty piece becomes a substring LIKE
        // test. "123,456" gives "col like '%123%' or col like '%456%'". Returns null when the
        // field has no column name or the value is empty.
        String fieldEname=FieldCnameToEname.get("电话号码");
        String val=FieldCnameToValue.get("电话号码");
        if(fieldEname.equals("")==true){
            return null;
        }
        if(val.equals("")==true){
            return null;
        }
        String[] arr=Md5.split(val,",");
        String fieldsSQL="";
        if(arr==null||arr.length==0){
            return null;
        }
        for(int i=0;i<arr.length;i++){
            String phone=arr[i];
            if(phone==null||phone.length()==0){
                continue;
            }

            if(fieldsSQL.equals("")){
                fieldsSQL=fieldEname+"  like '%"+phone.replace("'","''")+"%'";
            }
            else{
                fieldsSQL=fieldsSQL+" or "+fieldEname+"  like '%"+phone.replace("'","''")+"%'";
            }
        }

        String sql="select userid from "+basicInfoTab+" where ("+fieldsSQL+") and userid<>"+Userid;
        // Returns another user's userid or the query's empty result; the caller parses it with
        // formatInt.
        return querySingleData(sql);

    }

    /**
     * Marks every name in HrmVar.indexArr, plus the phone field, with "1". Add and update pass
     * only these fields to checkDataLegal.
     */
    private MyHash buildCheckFieldHash(){
        MyHash indexHash = new MyHash();
        for(int j=0;j<HrmVar.indexArr.length;j++){
           String fieldCname=HrmVar.indexArr[j];
           indexHash.set(fieldCname,"1");
        }
        indexHash.set("电话号码","1");
        return indexHash;
    }

    //主旨人员添加
    public int addHRMFieldInfo(HttpServletRequest  request)throws Exception{ //参数处理仅针对这次的结构
        MyHash checkFieldHash = buildCheckFieldHash();//需要效验的字段
        MyHash FieldCnameToEname=new MyHash();//中文字段名与英文字段名的对应关系
        MyHash FieldCnameToValue=new MyHash();//中文字段名与值的对应关系

        int parentid=Parm.getValueInt(request,"parentid",0);
        int deptid=Parm.getValueInt(request,"deptid",0);
        int userid=Parm.getValueInt(request,"userid",0);

        if(parentid==0||deptid==0||userid==0){

            throw new Exception("错误:参数传递错误!!  parentid==0 || deptid==0 || userid==0 ");

        }
        // An empty field list means no fields are configured for the subset, so nothing can be
        // inserted.
        String[][] v=new HRMsetItem(pool).getHRMFieldsetItemList(parentid);
        int len=v.length;
        if(len<=0){
           throw new Exception("著录属性未定义!!");
        }

        String tn= DBControl.getTableName(parentid);
        TableIndex t=new TableIndex(pool);
        // The row id is taken before the insert, using the same getMaxID and sysInfo steps as
        // saveCellValue.
        int id=t.getMaxID(tn);
        if(id==1&&t.getMaxID(tn)==1){
            t.sysInfo(tn,"2");
        }
        String tablename=tab.get(tn,"runinfo");
        String[] val=new String[len];
        Properties clobpro=new Properties();
        // The column list and the VALUES list are built in step: id, deptid and userid as
        // literals, then one "?" per field, so val[i] binds the i-th field.
        String sql="insert into "+tablename+"(id,deptid,userid";

        String tempsql=")values('"+id+"','"+deptid+"','"+userid+"'";
        for(int i=0;i<len;i++){
            int objid=IncString.formatNull(v[i][1],0);
            String fieldType=v[i][4];
            String fieldname = DBControl.getFieldName(parentid,objid,fieldType);
            String temp=Parm.getValueStr(request,fieldname,""); //取得数据
            String cname=v[i][2];
            // Values for checking are recorded here, before the escaping below is applied.
            if(checkFieldHash.get(cname).equals("1")){
              FieldCnameToEname.set(cname,fieldname.toLowerCase());
              FieldCnameToValue.set(cname,temp);
            }
            temp=IncString.str_Replace(temp,"<","&lt;");//过滤掉特殊字符。
            temp=IncString.str_Replace(temp,">","&gt;");
            temp=IncString.str_Replace(temp,"\"","&quot;");
            // Text fields get a single-space placeholder in the insert, and their real content is
            // written afterwards by UpdateClob.
            if(fieldType.equals("text")){ //处理大文本
                val[i]=" ";
                clobpro.setProperty(fieldname,temp);
            }
            else{
                // An empty int or money input is bound as SQL null instead of an empty string.
                if(fieldType.equals("int")&&temp.equals("")&&IncString.formatNull(temp,-9192)==-9192){ //处理整数
                    temp=null;
                }
                else
                if(fieldType.equals("money")&&temp.equals("")&&IncString.formatDouble(temp,-9192.0)==-9192.0){
                    temp=null;
                }
                val[i]=temp;
            }
            sql=sql+","+fieldname;
            tempsql=tempsql+",?";
        }
        sql=sql+tempsql+")";
        // A duplicate throws here, before any row is written, although the id was already taken
        // from TableIndex.
        checkDataLegal(parentid,FieldCnameToEname,FieldCnameToValue,userid);//检测通过后才会执行sql语句

        this.ExecSql(sql,val);
        // Writes each text field's content into the new row, one UpdateClob call per field.
        Object[] key=clobpro.keySet().toArray();
        for(int i=0;i<key.length;i++){
            String fieldname=(String)key[i];
            String contentstr=clobpro.getProperty(fieldname,"");
            UpdateClob("where id="+id,tablename,fieldname,contentstr);
        }
        return id;
    }


    /**
     * Mirrors addHRMFieldInfo for an existing row named by objid. A missing or non-positive objid
     * returns without doing anything.
     */
    public void updateHRMFieldInfo(HttpServletRequest  request)throws Exception{
        MyHash checkFieldHash = buildCheckFieldHash();//需要效验的字段
        MyHash FieldCnameToEname=new MyHash();//中文字段名与英文字段名的对应关系
        MyHash FieldCnameToValue=new MyHash();//中文字段名与值的对应关系

        int parentid=Parm.getValueInt(request,"parentid",0);
        int id=Parm.getValueInt(request,"objid",0);
        if(id<=0){return;}

        String[][] v=new HRMsetItem(pool).getHRMFieldsetItemList(parentid);
        int len=v.length;
        if(len<=0){
           throw new Exception("更新失败，著录属性未定义!!");
        }

        String tn= DBControl.getTableName(parentid);
        String tablename=tab.get(tn,"runinfo");
        String[] val=new String[len];
        Properties clobpro=new Properties();
        // Builds "set a=?,b=?" with one placeholder per field, in the same order as val.
        String sql="update "+tablename+"  set ";
        for(int i=0;i<len;i++){
            int objid=IncString.formatNull(v[i][1],0);
            String fieldType=v[i][4];
            String fieldname = DBControl.getFieldName(parentid,objid,fieldType);
            String temp=Parm.getValueStr(request,fieldname,""); //取得数据
            temp=IncString.str_Replace(temp,"<","&lt;");//过滤掉特殊字符。
            temp=IncString.str_Replace(temp,">","&gt;");
            temp=IncString.str_Replace(temp,"\"","&quot;");
            String cname=v[i][2];
            // Unlike add, the checked values are recorded after escaping.
            if(checkFieldHash.get(cname).equals("1")){
              FieldCnameToEname.set(cname,fieldname.toLowerCase());
              FieldCnameToValue.set(cname,temp);
            }
            if(fieldType.equals("text")){ //处理大文本
                val[i]=" ";
                clobpro.setProperty(fieldname,temp);
            }
            else{
                if(fieldType.equals("int")&&temp.equals("")&&IncString.formatNull(temp,-9192)==-9192){ //处理整数
                    temp=null;
                }
                else
                if(fieldType.equals("money")&&temp.equals("")&&IncString.formatDouble(temp,-9192.0)==-9192.0){
                    temp=null;
                }

                val[i]=temp;
            }
            if(i>0){
                sql=sql+",";
            }
            sql=sql+fieldname+"=?";
        }
        // The record's current owner is read from the "subset_"+parentid table, so the duplicate
        // check skips that owner's own data instead of a user id from the request.
        int hisOwner=IncString.formatInt(this.querySingleData("select userid from "+tab.get("subset_"+parentid,"RunInfo")+" where id="+id));
        checkDataLegal(parentid,FieldCnameToEname,FieldCnameToValue,hisOwner);//检测通过后才会执行sql语句

        sql=sql+" where id="+id;

        // Scalar columns are written first, then each text column through UpdateClob.
        this.ExecSql(sql,val);
        Object[] key=clobpro.keySet().toArray();
        for(int i=0;i<key.length;i++){
            String fieldname=(String)key[i];
            String contentstr=clobpro.getProperty(fieldname,"");
            UpdateClob("where id="+id,tablename,fieldname,contentstr);
        }
    }

    /**
     * Pages through the distinct non-null values of one column that contain fieldvalue, with a row
     * count and the highest id for each. type 1 sorts by count descending, 2 by the value, 3 by
     * the highest id descending; any other type adds no ordering.
     */
    public String[][] getDistinctInfo(int page,int count,String fieldName,String tabname,String fieldvalue,int type){
        String orderby="";
        String wheresql=" where ("+fieldName+" is not null and "+fieldName+">='0')";
        wheresql+=" and "+fieldName+" like '%"+String.valueOf(fieldvalue).replace("'","''")+"%'";
        if(type==1){
            orderby="order by cou desc";
        }
        else
        if(type==2){
            orderby="order by "+fieldName;
        }
        else
        if(type==3){
            orderby="order by t_num desc";
        }
        // The GROUP BY clause is appended to the where string because the helper takes a single
        // condition argument.
        return queryRowAndCol(count,page,fieldName+",count(id) as cou,max(id) as t_num","distinct",tabname,wheresql+" group by "+fieldName,orderby);
    }

    /**
     * Saves the HTML under the "temp" folder of the save path, using an .xls name made from a
     * timestamp plus Md5.md5(3). Returns only the file name, or null if writing fails or the file
     * is missing afterwards.
     */
    public String writeHtmlToFile(String HTML){
        String gpk=d.getGpkSavePath(this);
        String workPath="temp";
        new FupLoadBase();
        String path= d.addPath(gpk,workPath);
        String fname=Md5.date("yyyy-MM-ddHHmmss")+Md5.md5(3)+".xls";
        String tempDir=d.addPath(path,fname);
        String returnPath=null;

        try{
            BinaryIO.saveBytesToFile(HTML.getBytes(),tempDir);
            // Success is judged by whether the file exists after the save, not only by the absence
            // of an exception.
            if(new File(tempDir).exists()==false){
                returnPath=null;
            }
            else{
                returnPath=fname;
            }
        }catch(Exception ex){
            returnPath=null;
        }
        return returnPath;

    }
}
