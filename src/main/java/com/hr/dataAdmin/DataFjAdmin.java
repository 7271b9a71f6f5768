/*
 * Stores and serves attachment files for the table named by a DataAdmin built from an XML file
 * name, and keeps one metadata row per file in that table. upload writes the posted file into a
 * folder named after the table, using a random name, and then records the saved name, original
 * name and size in instance fields that the three getters read. Those getters therefore reflect
 * the last successful upload on this instance. insert adds a metadata row, and the query, check
 * and delete methods read or remove rows by parent id, session id or saved name. getFjtabHTML
 * renders rows as an HTML table, and downfj streams a stored file back only when its resolved path
 * lies inside the table's folder.
 */
package com.hr.dataAdmin;

import com.hr.basic.Parm;
import com.hr.util.BaseDataOP;
import com.hr.util.DownFile;
import com.hr.util.FileUpload;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.TableIndex;
import com.hr.util.d;
import com.hr.util.tab;

import java.io.File;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DataFjAdmin extends BaseDataOP {
	/**
	 * Kept so insert can build a TableIndex on the same pool.
	 */
	Object curPool = null;
	DataAdmin DA = null;
    /**
     * Null until an upload succeeds.
     */
    String fjSaveName = null;
    long fileSize = 0;
    String fjOldName = "";
	public DataFjAdmin  (String xmlfname,Object pool) throws Exception {
		super(pool);
		curPool = pool;
		// DA supplies the table and database names used by every query and folder path here.
		DA = new DataAdmin(xmlfname,pool);
	}
	
	public void downfj ( HttpServletRequest request, HttpServletResponse response ) {
        String infoID = Parm.getValueStr ( request, "infoid", "0" );
        String savename = Parm.getValueStr ( request, "savename", "" );
        String filename = Parm.getValueStr ( request, "filename", "" );
        String savepath = d.getGpkSavePath(this);
        savepath = d.addPath(savepath,DA.getTabName());
        savename = d.addPath(savepath,savename);
        // Returns without writing any response when the requested name resolves outside the table
        // folder, for example "../other/x.dat".
        if ( !isInFolder ( savepath, savename ) ) {
            return;
        }
        DownFile.downHttpFile ( savename, request, response, filename );
	}
	/**
	 * Both paths are made canonical so ".." segments are resolved before comparing. The separator
	 * is appended so that, for base "/data/tab", the sibling "/data/tab2/x" does not match, and
	 * neither does the base itself. Any IOException counts as outside.
	 */
	private static boolean isInFolder ( String base, String path ) {
		try {
			String basePath = new File ( base ).getCanonicalPath ();
			String target = new File ( path ).getCanonicalPath ();
			return target.startsWith ( basePath + File.separator );
		} catch ( IOException e ) {
			return false;
		}
	}
	/**
	 * Builds one "?" placeholder per comma-separated field, so "a,b,c" gives "?,?,?". The count of
	 * values must equal the count of fields, or the method throws.
	 */
	public void insert( String fields ,String[] values ) throws Exception {
		String lower = fields.toLowerCase();
		String sql = "";
		String wh = "";
		String[] arr = Md5.split( fields, "," );
		for ( int i = 0; i<arr.length; i++ ) {
			if ( wh.equals("") ){
				wh = "?";
			} else {
				wh = wh + ",?";
			}
		}
		if ( arr == null || arr.length != values.length ) {
			throw new Exception ( "字段和值的长度不一致" );
		} else {
			// A list starting with "id" or containing ",id," is treated as already carrying the
			// id, which the caller's values then supply.
			if ( lower.startsWith("id") || lower.indexOf(",id,") != -1 )  {
				sql = "insert into " + tab.get(DA.getTabName(),DA.getDbName()) + "(" + fields +") values(" + wh + ")";
				ExecSql( sql, values );
			} else {
				TableIndex index = new TableIndex(curPool);
				int MaxID = index.getOkMaxID(DA.getTabName(),DA.getDbName(),"id");
				// Otherwise the number from getOkMaxID is written into the SQL as a literal ahead
				// of the placeholders, so the values still line up one to one with fields.
				sql = "insert into " + tab.get(DA.getTabName(),DA.getDbName()) + "(id," + fields +") values(" + MaxID + "," +  wh + ")";
				ExecSql( sql, values );
			}
		}
	}
	
    /**
     * 获得附件保存后的名称
     * @return
     */
    public String getFjSaveName(){
        return fjSaveName;
    }
    /**
     * 获得附件保存前的名称
     * @return
     */
    public String getFjOldName(){
        return fjOldName;
    }
    /**
     * 获得附件的大小
     * @return
     */
    public long getFjsize(){
		return fileSize;
    }
	/**
	 * Looks only at rows with flag=1, which getFjtabHTML labels as the information body. Before a
	 * record exists (infoID <= 0) it matches on the session id, and afterwards on parentid.
	 */
	public boolean isHaveUpLoadZw(int infoID,String sessionid) {
		String whereSql = " where flag=1 ";
		if ( infoID <= 0 ) {
			whereSql += " and sessionid='"+sessionid+"'";
		} else {
			whereSql += " and parentid='"+infoID+"'";
		}
		String sql = "select id from " + tab.get(DA.getTabName(),DA.getDbName()) + whereSql;
		return querySingleData(sql)==null?false:true;
	}
	/**
    *  <p>Description: 得到文件详细信息 </p>
    * @param fields 查询字段
    * @param whereSql 查询条件
    * @return
    */
	public String[][] getFjList( String fields, String whereSql ) {
		// whereSql is appended as given, so it must carry its own "where" keyword or be empty.
		String sql = "select " + fields + " from " + tab.get(DA.getTabName(),DA.getDbName()) + " " + whereSql;
		return queryRowAndCol(sql);
	}
	public void deleteFj(String saveName ,int parentID ) {
		// Matching on both parent id and saved name leaves rows with the same saved name under
		// other parents untouched.
		String sql = "delete from " + tab.get(DA.getTabName(),DA.getDbName()) + " where parentID="+parentID+" and saveName=?";
		ExecSql ( sql, new String[] { saveName } );
	}
	private static String escapeHtml ( String s ) {
		if ( s == null ) {
			return s;
		}
		// "&" is replaced first so the entities added by later replacements are not escaped again.
		return s.replace ( "&", "&amp;" ).replace ( "<", "&lt;" ).replace ( ">", "&gt;" ).replace ( "'", "&#39;" ).replace ( "\"", "&quot;" );
	}
	/**
	 * Each row must hold saved name, file name, size in bytes and flag, in that order.
	 */
	public static String getFjtabHTML( String[][] fjlist ,boolean isHaveDeletePermit  ) {
		StringBuffer str = new StringBuffer();
		str.append ( "<table width='100%' border='0' cellspacing='0' cellpadding='0' >" );
        for ( int i = 0; i < fjlist.length; i++ ) {
        	String savename = fjlist[i][0];
        	String filename = escapeHtml ( fjlist[i][1] );
        	double filesize = IncString.formatDouble(fjlist[i][2],0);
        	// Bytes become KB. Below 1 the value is shown as 1; otherwise it is cut to two
        	// decimals, so 3000 bytes gives 2.9296875, then 292, then 2.92KB.
        	filesize = filesize/1024;
        	if ( filesize < 1 ) {
        		filesize = 1;
        	} else {
        		filesize = ((int)(filesize*100))/100.0;
        	}
        	int flag = IncString.formatNull(fjlist[i][3],0);
			// Names go on the row element so that the page's downfj and deletefj handlers can read
			// them from the row passed to them.
			str.append ( "<tr filename='"+filename+"' savename='"+savename+"' >" );
        	str.append("<td width='3%'>"+(i+1)+"、</td>");
        	str.append("<td width='72%'><label onclick='downfj(this.parentElement.parentElement)' style='cursor:hand'>"+filename+""+(flag==1 ? " <font color='blue'> 【注：信息正文】 </font> " : "")+"</label></td>");
        	str.append("<td width='15%' align='right'>"+filesize+"KB</td>");
        	if ( isHaveDeletePermit ) {
        		str.append("<td width='30%' id='delEventtd' align='center'  onclick='deletefj(this.parentElement)' style='cursor:hand'><u>删 除</u></td>");
        	} else {
        		str.append("<td width='30%' id='delEventtd' align='center' > &nbsp;</td>");
        	}
			str.append( "</tr>" );
        }
        str.append( "</table>" );
		return str.toString();
	}
    public void upload ( HttpServletRequest request, HttpServletResponse response ) throws Exception {
        FileUpload up = new FileUpload ();
        String savepath = d.getGpkSavePath(this);
        savepath = d.addPath(savepath,DA.getTabName());
        up.setSavePath ( savepath );
        File f = new File ( savepath );
        if ( ! f.exists () ) {
            f.mkdirs ();
        }
        // The stored name joins two Md5.md5(10) results and adds ".dat", so the client's file name
        // never reaches the disk.
        String savename = Md5.md5 ( 10 ) + Md5.md5 ( 10 ) + ".dat";
        up.setNewname ( savename );
        try {
            up.doUpload ( request, response );
            fjSaveName = savename;
            fjOldName =up.getFilename ();
            fileSize=up.getFsize ();
        } catch ( Exception e ) {
            Log.error ( this ,e );
            throw e;
        }
    }
    public static void main ( String[] args ) {
    }
}
