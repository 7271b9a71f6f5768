/*
 * Parses a multipart/form-data request body line by line, straight from the servlet input stream,
 * and writes the content of each part that carries a file to a file under savePath. doUpload reads
 * the boundary first. It then looks for Content-Disposition headers with a non-empty filename and
 * takes the name, extension and Content-Type from those headers. After that it streams the body
 * lines into the file named by getEnname. setSavePath must be called before doUpload, and newname
 * or saveFilePreFix can choose the stored name. uploadFileToGpk creates the target directory, runs
 * the upload and turns any failure into a script snippet.
 */
package com.hr.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FUpload {  

  private String savePath; // 上传文件保存路径
  private String filepath; // 文件在客户端的原始路径
  private String filename; // 文件名（含后缀）
  /**
   * When set, this name replaces the client's file name in the stored path (see getEnname).
   */
  public String newname;
  private String contentType; // 文件内容类型
  private String fileExt;
  private String pendingName;   
  private int fileSize = 0; // 文件大小
  private long fsize = 0L; // 文件大小
  private boolean uploaded = false; // 是否成功上传

  private File file;
  private String sourceFileName ;
  /**
   * When set and newname is null, the file is stored as this prefix plus the client's extension.
   */
  public String saveFilePreFix =null;
  
  private String fileSeparator = java.io.File.separator;


  public FUpload() {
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
    ServletInputStream in = request.getInputStream();    
    
    response.getWriter();
    uploaded = false;// 初始化没有上传
    int p = 0;
    byte[] buf = new byte[1024];// 上传缓冲区
    int bytes = 0;
     String newLine;
    // The first line of a multipart body is the boundary line; dropping its trailing CRLF leaves
    // the delimiter that marks the end of each part's content.
    bytes = in.readLine(buf, 0, buf.length);// 读取缓冲区的头字段信息
    
    String boundary = (new String(buf, 0, bytes - 2));// 去掉最后的\r\n
    int boundaryLength = bytes - 2;
    while (bytes != -1) {
      // 读取一个buffer域的头信息
      String str = new String(buf, 0, bytes);

      if (str
          .startsWith("Content-Disposition: form-data; name=\"")) {
        p = str.indexOf("filename=\"");
        // Parts with an empty filename (no file chosen) are skipped, as are plain form fields that
        // have no filename.
        if (p != -1 && str.indexOf("filename=\"\"") == -1) {
          // 有文件上传
          int l = Math.max(p + 9, Math.max(str.lastIndexOf('\\'), str.lastIndexOf('/')));
          filename = str.substring(l + 1, str.length() - 3);
          int ll = filename.lastIndexOf('.');
          // Without a dot, fileExt keeps its previous value, which is null on a fresh object.
          if (ll != -1) {
            fileExt = filename.substring(ll + 1);
          }
          sourceFileName = filename ;
          bytes = in.readLine(buf, 0, buf.length);
          newLine = new String(buf, 0, bytes - 2);
          l = newLine.indexOf(':');
          // Keeps everything after the colon, including the leading space.
          contentType = newLine.substring(l + 1);
          newLine = new String(buf, 0, bytes);

          long fsize = 0;
          // 读出空白行
          bytes = in.readLine(buf, 0, buf.length);

          // getEnname can replace filename when saveFilePreFix is set, so sourceFileName above
          // keeps the client's name.
          String lastfilename = this.getEnname(); 
          file = new File(lastfilename);
          FileOutputStream fileoutputstream = new FileOutputStream(file);
          try {

          int count = 0 ;
          boolean lastCRLF = false ;
          bytes = in.readLine(buf, 0, buf.length);
          while (bytes != -1) {
            // readLine stops at a newline or at a full 1024-byte buffer, so a chunk without CRLF
            // is part of a longer line and is written as is.
            boolean crlf = bytes >= 2 && buf[bytes - 2] == 13 && buf[bytes - 1] == 10;
            if (crlf) {
              // 去掉\r\n
              bytes -= 2;
              //上面的相当于掉去所有的换行回车
              if(bytes==0){
                  // An empty line is written as its CRLF at once, without waiting to see whether
                  // another content line follows.
                  fileoutputstream.write(new byte[]{13,10}) ;
                   bytes = in.readLine(buf, 0, buf.length);
                  continue  ;
              }
              count++ ;
            }

            newLine = new String(buf, 0, bytes);
            // 检查文件是否到了结尾。
            // 通过判断buffer数据是否就是boundary
            if (newLine.startsWith(boundary)) {
              break;
            }

            // A line's CRLF is written only when another content line follows, so the CRLF before
            // the closing boundary is never stored. fsize counts only line bytes: lines "ab", "cd"
            // and then the boundary store ab CRLF cd, and fsize is 4.
            if(lastCRLF){
                fileoutputstream.write(new byte[]{13,10}); 
            }

            // 写出文件数据到目标文件
            fileoutputstream.write(buf, 0, bytes);
            fsize += bytes;
            lastCRLF = crlf;
            // 读取文件的下一行数据
            bytes = in.readLine(buf, 0, buf.length);
          }
          } finally {
            fileoutputstream.close();
          }
          // Copies the local count into the field; when there are several file parts, the values
          // from the last one remain.
          this.fsize = fsize;
          uploaded = true;
        }  
      }  
      // 读取文件的下一行数据。
      bytes = in.readLine(buf, 0, buf.length);
    }  
  }

  public void save() {
  }


  public String getContentType() {
    return contentType;  
  }  
  public String getEnname() {
    String ss = "";
    // ss adds a separator only when savePath doesn't already end with one: "/up" and "/up/" both
    // give "/up/name". savePath must be non-null here, because lastIndexOf runs before the null
    // checks below.
    if (savePath.lastIndexOf('\\') != -1 && savePath.lastIndexOf('\\') + 1 < savePath.length()) {
      ss = "\\";
    }
    if (savePath.lastIndexOf('/') != -1 && savePath.lastIndexOf('/') + 1 < savePath.length()) {
      ss = "/";
    }

    if (newname != null){
        return (savePath != null ? savePath : "") + ss + newname;
     } 
     else {
          sourceFileName = filename ;
          // This overwrites filename; for example, prefix abc with extension txt gives abc.txt.
          if(saveFilePreFix!=null)filename = saveFilePreFix+"."+fileExt;
          return (savePath != null ? savePath : "") + ss + filename;
     }

  }
  public String getFileext() {
    return fileExt;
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

  public String getSourceFileName(){
      return sourceFileName;
  }


  public String getNewname() {
    return newname;
  }
  public String getSavePath(){
    return savePath ;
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
      }
      else {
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
    public String uploadFileToGpk(HttpServletRequest request, HttpServletResponse response, String[] parm) {
        String returnStr = "";
        boolean ifSucess = true;
        try {
            String newName = "";
            String oldName = "";
            String path = "";
            // With two entries, parm[1] is the target directory; otherwise the directory is
            // parm[0] under the gpk path.
            if (parm != null && parm.length == 2) { 
                path = parm[1];
                File theFile = new File(path);
                theFile.mkdirs();
                setSavePath(path);
                doUpload(request, response);
            } else {
                BaseDataOP op2 = new BaseDataOP(ConnectionPool.getPool());
                String gpk = d.getGpkSavePath(op2);
                path = gpk + fileSeparator + parm[0] + fileSeparator;
                filepath = path;
                File theFile = new File(path);
                theFile.mkdirs();
                setSavePath(path);
                doUpload(request, response);
            }
        } catch (Exception e) {
            // Any exception thrown in the try yields a script that alerts and goes back one page;
            // success returns an empty string.
            returnStr += "<script language='javascript' >\r\n";
            returnStr += "   alert('上传失败,请重试') ;\r\n";
            returnStr += "   history.go(-1) ; \r\n";
            returnStr += "</script>";
        }
        return returnStr;
    }
}
