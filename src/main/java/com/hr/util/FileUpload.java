/*
 * Handles single-file uploads by handing parsing and storage to FupLoadBase and copying its
 * results into this object's fields. Callers set savePath, and optionally a naming mode (setSame,
 * onlyDistinctFname or newname), before doUpload; afterwards the getters report the stored name,
 * the client's name, the extension and the sizes. uploadFileToGpk does the same against a
 * directory it creates itself and reports failures as a script snippet instead of throwing.
 */
package com.hr.util;

import java.io.File;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Title: FileUpload
 *
 * Description: 基于FupLoadBase的文件上传。
 */

public class FileUpload {
  //上传文件的相关信息
  private String savePath; // 上传文件保存路径
  private String filepath; // 文件在客户端的原始路径
  private String filename; // 文件名（含后缀）
  public String newname;
  private String sourceName;
  /**
   * When set, this is passed to FupLoadBase as the file name without extension and takes priority
   * over newname.
   */
  public String onlyDistinctFname =null ; 
  private String contentType; // 文件内容类型
  private String fileExt;
  private int fileSize = 0; // 文件大小
  private long fsize = 0L; // 文件大小
  private boolean uploaded = false; // 是否成功上传
  private boolean same = false;

  private File file;

  public FileUpload() {
  }


  /**
   * 上传文件过程
   * @param request
   * @param response
   * @throws java.io.IOException
   * @throws javax.servlet.ServletException
   */
  public void doUpload(HttpServletRequest request, HttpServletResponse response) throws IOException,
      ServletException {
     FupLoadBase fb = new FupLoadBase();
     
     try{
         
         fb.setPath(savePath) ;
         // Passes 50,000,000 bytes (decimal, not 50 MiB) as the maximum file size.
         fb.setFileSizeMax(50L * 1000 * 1000) ;
         // Only one naming mode reaches FupLoadBase: same wins over onlyDistinctFname, which wins
         // over newname; with none set, no naming call is made.
         if(same) fb.setSame();
         else if(onlyDistinctFname!=null) fb.setFileNameNoExt(onlyDistinctFname) ;
         else if(newname!=null)  fb.setOnlyFileName(newname) ;
         fb.getOneFile(request,response);
         // newname is replaced by the name FupLoadBase stored the file under, so getEnname builds
         // the path from it, while filename keeps the client's name.
         newname = fb.getFilename();
         sourceName = fb.getSourceName();
         filename = sourceName;
         file = new File(getEnname()) ;
         fileExt = fb.getFileExt();
         fsize = fb.getFsize();
         fileSize = fb.getFileSize();
         uploaded = true;

     }
     catch(IOException ex){
         // An IOException is rethrown unchanged; a ServletException passes through the throws
         // clause.
         throw ex;
     }
  }

  public void save() {
  }

   public void setSame(){
          same = true ;
   }



  public String getContentType() {
    return contentType;
  }

  public String getEnname() {
    String ss = "";
    // Adds a separator only when savePath doesn't end with one; savePath must be non-null, because
    // lastIndexOf runs before the null checks.
    if (savePath.lastIndexOf('\\') != -1 && savePath.lastIndexOf('\\') + 1 < savePath.length()) {
      ss = "\\";
    }
    if (savePath.lastIndexOf('/') != -1 && savePath.lastIndexOf('/') + 1 < savePath.length()) {
      ss = "/";
    }

    if (newname != null) {
        return (savePath != null ? savePath : "") + ss + newname;
    } else {
        return (savePath != null ? savePath : "") + ss + filename;
    }

  }
  public String getFileext() {
    return fileExt;
  }
  public String getSourceName() {
         return sourceName ;
  }
  public String getFilename() {
    return filename;
  }

  public String getFilepath() {
    return filepath;
  }

  public File getFile() {
    return file;
  }


  public int getFileSize() {
    return fileSize;
  }


  public long getFsize() {
    return fsize;
  }


  public String getNewname() {
    return newname;
  }

  public boolean isUpload() {
    return uploaded;
  }


  private void parseContentType(String header) {
    if (header == null) {
      return;
    }
    int i = header.indexOf(": ");
    if (i != -1) {
      contentType = header.substring(i + 2, header.length());
    }
  }

  private void parseFilename(String header) {
    if (header == null) {
      return;
    }

    int i = header.indexOf("filename=\"");
    if (i != -1) {
      filepath = header.substring(i + 10, header.length() - 1);
      i = filepath.lastIndexOf('\\');
      if (i != -1) {
        filename = filepath.substring(i + 1, header.length() - 3);
      } else {
        filename = filepath;
      }
    }
  }
  public void setNewname(String name) {
    newname = name;
  }
  public void setSavePath(String path) {
    savePath = path;
  }
  //上传文件到gpk目录下的tableName中
    /**
     *
     * @param request
     * @param response
     * @param parm : String[0]: tablename ; String[1] : filePath , if length==2,save to filePath;
     * @return
     */
    public String uploadFileToGpk(HttpServletRequest request, HttpServletResponse response, String[] parm) {
        String returnStr = "";
        boolean ifSucess = true;
       
		String newName = "";
		String path = "";
		FupLoadBase fb = new FupLoadBase();
		// The directory is chosen and created outside the try, so exceptions from this part, such
		// as a null parm reaching parm[0], propagate to the caller.
		if (parm != null && parm.length == 2) {
			path = parm[1];
			File theFile = new File(path);
			theFile.mkdirs();
			fb.setPath(path);			
		} else {
			BaseDataOP op2 = new BaseDataOP(ConnectionPool.getPool());
			String gpk = d.getGpkSavePath(op2);
			path = gpk + File.separator + parm[0] + File.separator;
			File theFile = new File(path);
			theFile.mkdirs();
			fb.setPath(path);			
		}		
		try{
			fb.setFileSizeMax(50L * 1000 * 1000) ;
			// The same flag is not consulted here; only onlyDistinctFname and newname are passed
			// on.
			if(onlyDistinctFname!=null) fb.setFileNameNoExt(onlyDistinctFname) ;
			else if(newname!=null)  fb.setOnlyFileName(newname) ;
			fb.getOneFile(request,response);
			sourceName = fb.getSourceName();
			filename = sourceName;
			setNewname(fb.getFilename()) ;
			// Unlike doUpload, the file comes from FupLoadBase's full path rather than from
			// getEnname, so savePath need not be set.
			file = new File(fb.getFileNameWithPath()) ;
			fileExt = fb.getFileExt();
			fsize = fb.getFsize();
			fileSize = fb.getFileSize();
			uploaded = true;

		}
		catch(IOException ex){
			// The IOException's message goes into the alert, while a ServletException gets a fixed
			// message; success returns an empty string.
			returnStr += "<script language='javascript' >\r\n";
			returnStr += "   alert('"+ex.getMessage()+"') ;\r\n";
			returnStr += "   history.go(-1) ; \r\n";
			returnStr += "</script>";
		}
		catch(ServletException ex){
			returnStr += "<script language='javascript' >\r\n";
			returnStr += "   alert('上传失败,请重试') ;\r\n";
			returnStr += "   history.go(-1) ; \r\n";
			returnStr += "</script>";
		}

        return returnStr;
    }
}
