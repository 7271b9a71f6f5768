/*
 * Rewrites script pages in place. findAllFile walks a directory tree through getFileList, and
 * replaceText turns each "<?" into "<%" and each "?>" into "%>", overwrites the file, then has
 * FileRename give it the jsp suffix. getStr builds the HTML of a paged table with ten rows per
 * page, a header row and navigation buttons that call nextpage and submit2.
 */
package com.hr.test;

import com.hr.util.IncString;
import com.hr.util.Md5;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FileAction implements Cloneable{
	public int n=0;
	public static void main(String[] argv) throws Exception{
	}
	
	public void findAllFile(File f,String filter) {
		// listFiles returns null when f is not a directory, so a plain file passed in is processed
		// directly; the filter accepts every subdirectory, so recursion reaches the whole tree
		// while only matching files are rewritten.
		File[] fobj = getFileList(f,filter);
		if (null == fobj) { //不是文件夹
			replaceText(f,"","");
			return;
		}
		for (int i = 0; i < fobj.length; i++) {
			if (fobj[i].isDirectory()) { //文件夹
				this.findAllFile(fobj[i],filter);
			} else if (fobj[i].isFile()) { //文件
				replaceText(fobj[i],"","");
			}
		}
	}
	
	/**
	 * 替换文件内容中的"<?"为"<%"、"?>"为"%>"，并将文件后缀改为jsp
	 * @param f
	 * @param findtext
	 * @param replacetext
	 */
	public void replaceText(File f,String findtext,String replacetext){
		DataInputStream in=null;
		DataOutputStream out=null; 
		try{
			in=new DataInputStream(new FileInputStream(f));
			byte[] buf=new byte[2048];
			// Reads in 2048-byte chunks until available() reports nothing left, collecting the raw
			// bytes in bytes, which are decoded below with the platform charset.
			int len=in.available();
			String ls_str="";
			ByteArrayOutputStream bytes=new ByteArrayOutputStream();
			while(len!=0){
				buf=new byte[2048];
				int l=in.read(buf,0,2048);
				bytes.write(buf,0,l);
				String ls_str1=new String(buf,0,l);
				ls_str1=IncString.str_Replace(ls_str1,"<?","<%");
				ls_str1=IncString.str_Replace(ls_str1,"?>","%>");
				ls_str+=ls_str1;
				len=in.available();
			}
			ls_str=new String(bytes.toByteArray());
			// All reading has to finish before the FileOutputStream opens the same file, because
			// opening it truncates the file to zero length.
			in.close();
			out=new DataOutputStream(new FileOutputStream(f));
			ls_str=IncString.str_Replace(ls_str,"?>","%>");
			ls_str=IncString.str_Replace(ls_str,"<?","<%");

			out.write(ls_str.getBytes());
			out.close();
			System.out.println("文件 "+f.getPath()+" 处理完毕");
			// Runs only when the write succeeded; any exception skips the rename and leaves the
			// old suffix.
			FileRename(f,"jsp");
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try{if(in!=null){in.close();}}catch(Exception e){e.printStackTrace();}
			try{if(out!=null){out.close();}}catch(Exception e){e.printStackTrace();}
		}
	}
	
	/**
	 * 将文件后缀改为指定的后缀
	 * @param f1
	 * @param newName
	 */
	public void FileRename(File f1, String newName){
	     // If Md5.split yields ["index","php"] for "index.php", the last part is replaced and the
	     // rejoined name is "index.jsp"; a single part gets the suffix appended. The file stays in
	     // its parent directory, and success or failure is printed.
	     String path = f1.getPath();
	     String[] name = Md5.split(f1.getName(), ".");
	     if (name.length > 1) {
	         name[name.length-1] = newName;
	     } else {
	         name = new String[]{name[0], newName};
	     }
	     String s = "";

	     for (int i = 0; i < name.length; i++) {
	         s += ("." + name[i]);
	     }

	     boolean yes = f1.renameTo(new File(f1.getParentFile(), s.substring(1)));
	     String outcome = "失败**********************";
	     if (yes) {
	         outcome = "成功";
	     }
	     System.out.println("文件 " + path + " 更名为 " + s.substring(1)+"   "+outcome);
	 }
	
	public File[] getFileList(File f,String filter){
		return f.listFiles(new FileFilter_Demo(filter));
	}
	public String[] getFileNameList(File f,String filter){
		return f.list(new FileFilter_Demo(filter));
	}
	
	public String getStr(int currpage){
		if (currpage < 1) currpage = 1;
		StringBuffer szHTML = new StringBuffer();
		String sql = "";
		String[][] msg = null;
		if (msg.length == 0) {
			return "";
		}
		int Count = 10; //每页显示条数
		int len = msg.length; //总条数
		// Ceiling division: 25 rows give 25/10+1=3 pages, while 20 rows give 3 and the
		// exact-multiple check lowers that to 2.
		int PageCount = len / Count + 1; //页数
		if (len % Count == 0) {
			PageCount -= 1;
		}
		if (currpage > PageCount) currpage = PageCount;
		// For page 3 of 25 rows, begin is 20 and end 30 is cut to 25, so the last page shows five
		// rows.
		int begin = (currpage - 1) * Count;//开始
		int end = begin + Count;//结束
		if (end > len) end = len;

		String css_class = "class='bgcolor2'";

		szHTML.append("<table nowrap border=\"0\" cellpadding=\"0\" cellspacing=\"0\" ");
		szHTML.append("width=\"800\" bordercolordark=\"#FFFFFF\" ");
		szHTML.append("bordercolorlight=\"#000000\" align=\"center\">");
		szHTML.append(new StringBuffer() //输出表头
		.append("<tr><td colspan=5 align='left'><font style='font-size:13px'>总共有") //font13px
		.append(len).append("条信息</font></td>")
		.append("<td align='right' colspan=2><font style='font-size:13px'>共") //font13px
		.append(PageCount).append("页 当前第").append(currpage).append("页</font> ")
		.append("</td></tr></table>")
		.toString()
		);

		szHTML.append("<table border='0' cellpadding='2' cellspacing='1' bgcolor='buttonface' align='center' width='800px' >");
		
		szHTML.append(new StringBuffer()
		.append("<tr><td nowrap ")
		.append(css_class)
		.append(" width='5%'align='center'><input type='checkbox'id='chkAll' name='chkAll' value='ON' onclick='chkAllItem()'></td>")
		.append("<td nowrap ")
		.append(css_class)
		.append(" width='25%'align='center'><font style='font-size:12px'color='#FFFFFF'>车辆类型</font></td>")
		.append("</tr>")
		.toString()
		);
		css_class = "class='bgcolor2'";

		for (int i = begin; i < end; i++) {
			szHTML.append(new StringBuffer()
			.append("<tr><td nowrap ")
			.append(css_class)
			.append(" align='center'><input  type='checkbox' id='chkItem' name='chkItem' value=''></td>")
			.append("<td nowrap ")
			.append(css_class)
			.append(" align='center'><font style='font-size:12px'></font></td>")
			
			.append("</tr>")
			.toString()
			);
		}
		szHTML.append("</table>");
		if (PageCount > 1) {
			szHTML.append("<table border='0' cellpadding='0' cellspacing='0' width='800' align='center'><tr><td align='right'>");
			if (currpage > 1) {
				// The previous-page button targets currpage-1 through a copy, while the next-page
				// button below increments currpage itself, which is not read after that point.
				int n = currpage;
				szHTML.append(
						new StringBuffer()
						.append("<input type='button'  name='back' value='上一页' class='login' onClick=javascript:nextpage('")
						.append(--n)
						.append("')>").toString());
			}
			if (currpage < PageCount) {
				szHTML.append(
				new StringBuffer()
				.append("<input type='button' value='下一页' name='next' class='login' onClick=javascript:nextpage('")
				.append(++currpage)
				.append("')>").toString());
			}
			szHTML.append(new StringBuffer() //font13px
			.append("<font style='font-size:13px'>跳转到 <input type=text style='font-size:13px' name=goPage style='height:16px'/> 页</font>  <input type=button  class='login' name=forward value='转 到' onClick='javascript:submit2(")
			.append(PageCount)
			.append(")'></td>")
			.append("</tr>")
			.append("</table>").toString());

		}
		return szHTML.toString();
	}
}
