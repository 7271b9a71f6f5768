/*
 * Receives multipart HTTP uploads through commons-fileupload and writes them to a configured
 * directory. Callers set the directory with setPath, and optionally the size limit, charset and
 * naming rule, then call getOneFile or getFiles. getOneFile names each file through buildSavePath
 * and leaves the source name, saved name, path and size in fields that the getters read
 * afterwards; when a request carries several files, those fields describe the last one. getFiles
 * generates a name for every file and returns one String[5] row per file.
 */
package com.hr.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.DiskFileUpload;
import org.apache.commons.fileupload.FileItem;

/**
 * 文件上传基类 
 */
public class FupLoadBase {
	private String pathSetA = null;  //保存路径
	/**
	 * setPath gives both fields the same value; buildSavePath prefers pathSetA, while pathSetB is
	 * also the temp directory for DiskFileUpload and the target folder of getFiles.
	 */
	private String pathSetB = null;  //保存路径，同时作为上传缓存目录
	private String savePath = null;   //save path
	/**
	 * Counted in bytes, with a default of 50,000,000; the same value builds the size text in
	 * getOneFile's error message.
	 */
	private long maxFileSize = 50000000L; //上传文件允许的最大长度
	private String fileNamePrefix = null;
	private String onlyFileName = null; //保存的文件名
	private String unusedName = "";
	private String fullSavePath = ""; //保存在磁盘的完全路径
	private boolean sameName = false;  //savedFileName=sourceName
	/**
	 * When true, the next buildSavePath throws away onlyFileName and rebuilds it, so each file of
	 * a request gets a rebuilt name instead of reusing the previous one; setOnlyFileName clears
	 * this flag so that a name set by the caller is kept.
	 */
	private boolean nameGenerated = false; //onlyFileName是自动生成的
	private String savedFileName = null;
	private String sourceName = ""; //原始文件名但没有路径
	private long fsize = 0; 
	/**
	 * Cast to int from fsize, so lengths beyond Integer.MAX_VALUE wrap.
	 */
	private int fileSize = 0;
	/**
	 * getFiles sets this, and from then on getFilename returns null.
	 */
	private boolean noFileName = false; 
	private String charset = "gbk"; //默认编码
	
	/**
	 * 设置保存路径
	 * @param path 路径
	 */
	public void setPath(String path){
		this.pathSetB = path;
		this.pathSetA = path;
	}
	
	/**
	 * 得到文件大小
	 * @return 文件大小
	 */
	public int getFileSize(){
		return fileSize;
	}
	/**
	 * 得到文件长度
	 * @return 文件长度
	 */
	public long getFsize(){
		return fsize;
	}
	/**
	 * 最大文件大小
	 * @param size 文件大小
	 */
	public void setFileSizeMax(long size){
		maxFileSize=size;
	}
	
	/**
	 * 设置文件名字前缀
	 * @param filenamePrefix 文件名字前缀
	 */
	public void setFileNameNoExt(String filenamePrefix){
		this.fileNamePrefix=filenamePrefix;
	}	
	
	/**
	 * 设置唯一文件名
	 * @param s 文件名字
	 */
	public void setOnlyFileName(String s){
		this.onlyFileName=s;
		this.nameGenerated=false;
	}
	
	/**
	 * 设置支持的字符
	 * @param charset 标识串
	 */
	public void setCharset(String charset){
		this.charset=charset;
	}	
	
	/**
	 * 保存文件名与原始文件名相同
	 */
	public void setSame(){
		this.sameName=true;
	}
	
	/**
	 * 文件名没有路径部分
	 * @return 保存的唯一文件名
	 */
	public String getFilename(){
	  if(noFileName) return null;
	  return this.onlyFileName;
	}	
	
	/**
	 * 文件名含路径部分
	 * @return 文件名含路径部分
	 */
	public String getFileNameWithPath(){
	  return FileUtil.addPath(savePath, onlyFileName);
	}
	
	/**
	 * 产生的路径
	 * @return 产生的路径
	 */
	public String getPath(){
		return savePath;
	}	
	
	/**
	 * 原始名称 
	 * @return 原始名称
	 */
	public String getSourceName(){
	  return sourceName;
	}	
	
	/**
	 * 文件后缀
	 * @return 文件后缀
	 */
	public String getFileExt(){
		return IncString.getHzm(this.sourceName);
	}
	
	/**
	 * 保存的文件名
	 * @return 保存的文件名
	 */
	public String getSaveNameWithoutPath(){
		return this.onlyFileName;
	}	
	
	/**
	 * 构建保存路径
	 * @return 保存文件名
	 * @throws IOException 输出异常
	 * 
	 */
	private String buildSavePath() throws IOException{
		// Fails before any file is written if setPath was never called, or was given null.
		if ((pathSetA == null) && (pathSetB == null)) { //没有设置保存路径
			throw new IOException("Not set Path!!  ");   
		}		
		if(pathSetA!=null) {
			this.savePath=pathSetA;
		} else {
			this.savePath=pathSetB;
		}		
		// Priority order: setSame keeps the cleaned source name; a generated name is rebuilt; with
		// no prefix, the source name goes through Spell.getFullSpell and gets Md5.date("yyyy") and
		// Md5.md5(10) output in front; with a prefix, the name is the prefix plus getFileExt(); a
		// name from setOnlyFileName is used as given.
		if(sameName){
			onlyFileName=sourceName;
		}
		else{
		  if(nameGenerated) onlyFileName=null;
		  if(this.onlyFileName==null&&this.fileNamePrefix==null){
			  String spellName = IncString.formatNull(this.sourceName); //格式化后的原始文件名
			  try {
			     spellName = Spell.getFullSpell(spellName, false,false); //汉字替换成拼音
		      } catch (Exception ex) {
			    spellName = Md5.md5(10)+this.getFileExt();
		      } 		  
		      onlyFileName = Md5.date("yyyy")+Md5.md5(10)+spellName; //文件名
		      nameGenerated = true;
		  }
		  else{
			  if(onlyFileName==null){
				  onlyFileName=this.fileNamePrefix+getFileExt();
				  nameGenerated = true;
			  }
		  }
		}
		savedFileName = onlyFileName;
		fullSavePath = FileUtil.addPath(savePath, onlyFileName); //保存的文件名称
		return fullSavePath;
	}	
	
	/**
	 * 读取上传信息的编码
	 * @return 编码信息
	 */
	public String getCharset()
	{
		return this.charset;
	}
	
	/**
	 * 得到原始文件的扩展名
	 * @param hisName 原始文件名 eg a.gif
	 * @return 文件扩展名
	 */
	public static String getExtName(String hisName)
	{
		if(hisName==null) return "";
		// Example: "a.gif" gives "gif", "readme" gives "", and "dir.v2/file" gives "" because the
		// text after the last dot holds a separator; the result never includes the dot.
		int pos = hisName.lastIndexOf("."); //最后"."后的东西为文件扩展名
		if(pos==-1) return "";
		String ext = hisName.substring(pos+1);
		if(ext.indexOf("/")!=-1||ext.indexOf("\\")!=-1) return ""; //扩展名中不含路径分隔符
		return ext;
	}	
	
	/**
	 * 得到上传文件的文件名不含路径信息
	 * @param hisName 原始文件名
	 * @return 相关路径部分
	 */
	public static String getUploadFileRealName(String hisName)
	{
		if(hisName==null) return "";
		String realFile = hisName;
		// Example: "C:\docs\a.txt" becomes "a.txt"; "/tmp/x.png" takes the slash branch because it
		// starts with "/"; "dir/b.txt" passes both branches unchanged and is cut to "b.txt" by the
		// separator step below.
		int pos = hisName.lastIndexOf("\\"); //反斜杠分隔的路径
		int pos2 = hisName.lastIndexOf("/"); //斜杠分隔的路径
		if(pos2!=-1&&hisName.startsWith("/")) realFile = hisName.substring(pos2+1);
		else{
			if(pos!=-1) realFile = hisName.substring(pos+1);
		}
		int sep = Math.max(realFile.lastIndexOf("\\"), realFile.lastIndexOf("/")); //去掉剩余的路径部分
		if(sep!=-1) realFile = realFile.substring(sep+1);
		// "." and ".." are dropped so the name cannot point at the current or parent directory; an
		// empty result is replaced by Md5.md5(5) output followed by getExtName of the original
		// name.
		if(realFile.trim().equals(".")||realFile.trim().equals("..")) realFile = "";
		if(realFile.trim().equals("")) realFile = Md5.md5(5)+getExtName(hisName);
		return realFile;
	}		
	
	/**
	 * 上传一个文件
	 * @param request http请求对象
	 * @param response http 响应对象
	 * @throws IOException 输出异常
	 * @throws ServletException servlet异常
	 */
	public void getOneFile(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		try{
			DiskFileUpload fu = new DiskFileUpload(); //新建文件上传对象
			fu.setHeaderEncoding(this.charset); //设置文件编码
			fu.setSizeMax(maxFileSize); //设置文件上传允许最大长度 
			fu.setSizeThreshold(4096); //设置服务器缓存大小 字节
			fu.setRepositoryPath(pathSetB); //设置缓存目录
			List fileItems = fu.parseRequest(request);
			Iterator ir = fileItems.iterator();
			int num=0;
			while (ir.hasNext()){
				FileItem fi = (FileItem) ir.next();
				String sourceFileName = fi.getName(); //原始文件名获得
				// A non-empty fnName replaces the uploaded name only when both extensions match
				// after trimming and lower-casing, e.g. fnName "report.PDF" for an upload "x.pdf".
				String fn = request.getParameter("fnName");
				if (sourceFileName != null && !sourceFileName.equals("")) { //文件名不为空
					sourceFileName = new String(sourceFileName.getBytes("gbk"),"gbk"); //原始文件名
					String s_Ext = getExtName(sourceFileName).trim().toLowerCase(); //原始文件扩展名
					
		    	    if(fn!=null&&!fn.equals("")){ //指定了文件名
			    	      String f_Ext = getExtName(fn).trim().toLowerCase(); //指定的文件扩展名				
			    	      if(s_Ext.equals(f_Ext))  sourceFileName= fn; //扩展名相同时使用指定的文件名
		            }
		    	    // Path parts are stripped before buildSavePath reads sourceName, so the saved
		    	    // name holds no directory part from the client.
		    	    sourceName = getUploadFileRealName(sourceFileName); //原始名称处理
				    String fileNameWithPath =  buildSavePath(); //保存文件的路径名
					File f = new File(fileNameWithPath); //根据指定的上传路径创建保存此上传文件的对象
					fi.write(f); //把上传上来的文件写入到指定的目录中去
					fsize = f.length(); //File Size
					fileSize = (int)fsize;
					num++;
				}
			}//while			
			// A request with no non-empty file field counts as a failure.
			if(num==0) throw new IOException("File Upload Error!!!  ");
		} catch (IOException e) { 
			throw e;
		} catch (Exception ex) {
			if(ex!=null){
				String err = ex.getMessage();
				// Size-limit errors are recognised by their message text. Example: with the
				// default 50,000,000 the first branch applies, and 50000000/1024000 gives 48 by
				// integer division, so the text reads 48M; limits from 1001 to 1,000,000 are shown
				// in K after dividing by 1000.
				if(err!=null&&err.indexOf("size exceeds allowed range")!=-1) {
					String displayInfo=this.maxFileSize+"";
					if(this.maxFileSize>1000000){
					   displayInfo="（最大"+this.maxFileSize/1024000+"M）";
					}else if(this.maxFileSize>1000){
					   displayInfo="（最大"+this.maxFileSize/1000+"K）";
					}
					throw new IOException(" 失败原因：文件太大"+displayInfo+"! ");
				}
				// Any other failure is logged and replaced by a generic message.
				Log.error(ex);
				throw new IOException("上传失败！！ "); //抛出异常
			}
		} 	
	} //getOneFile	
	
	/**
	 * 上传多个文件
	 * @param request 请求对象
	 * @param response 响应对象
	 * @return 处理结果
	 */
	public List getFiles(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {	
		List files = new ArrayList();
		try{
			noFileName = true;
			DiskFileUpload fu = new DiskFileUpload();// 新建一个文件上传的对象
			fu.setHeaderEncoding(charset); //设置字符编码 
			fu.setSizeMax(maxFileSize); // 设置允许用户上传文件大小,单位:字节
			fu.setSizeThreshold(4096); // 设置最多只允许在内存中存储的数据,单位:字节
			fu.setRepositoryPath(pathSetB);// 设置一旦文件大小超过getSizeThreshold()的值时数据存放在硬盘的目录
			List fileItems = fu.parseRequest(request);// 得到所有的文件
			Iterator it = fileItems.iterator();// 依次处理每个上传的文件
			while(it.hasNext()) {
				 FileItem fi = (FileItem) it.next();
				 if(fi!=null){
					 String sourceFileName = fi.getName(); //原始文件名获得
					 String uploadField = fi.getFieldName(); //对应的表单元素获取
					 if(sourceFileName!=null&&!sourceFileName.equals("")){ //忽略不是文件域的表单信息
						sourceFileName = new String(sourceFileName.getBytes("gbk"),"gbk"); //原始文件名
						// The saved name has no extension; element 0 of the row keeps the original
						// name.
						String onlySaveName = Md5.date("yyyy")+Md5.md5(7); //保存的文件名, 不带上传者给的扩展名(原始名称在arr[0])
						String saveFullName = FileUtil.addPath(this.pathSetB, onlySaveName); //保存文件名
						sourceName = getUploadFileRealName(sourceFileName); //原始名称处理
						// Row layout: source name, full saved path, form field name, saved name,
						// size in bytes as text.
						String[] arr = new String[5]; 
						arr[0]=sourceName; //原始名称
						arr[1]=saveFullName; //保存的名称
						arr[2]=uploadField; //上传的表单
						arr[3]=onlySaveName; //保存的文件名
						arr[4]=fi.getSize()+""; //文件大小
						// The row is added before the write; if any write fails, the call throws
						// IOException and the rows built so far are not returned.
						files.add(arr);
						fi.write(new File(saveFullName)); //上传文件
					 }
				}
			} //while
		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException("上传失败！！ ");
		}
		return files;
	}	
	
	public static void main(String[] args) {
	    FupLoadBase filereceive = new FupLoadBase();
	}//main	
}
