/*
 * Sends files to an HTTP client, either by redirecting to a DownHttpFj handler or by streaming the
 * bytes into the response, and copies files on disk. Settings sit in static fields shared by every
 * caller: inLine, reqPath, and a default request used by the three-argument downHttpFile overload.
 * Streaming always goes through downFileToResponse, which sets download headers and copies the
 * file in 1 KB blocks.
 */
package com.hr.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p>Title: OA开发项目</p>
 */
public class DownFile {
  public DownFile() {
  }
  private static boolean inLine =false;
  /**
   * 设置是否显示在浏览器中的标志
   * @param isInLine 是否显示浏览器中
   */
  public void setLine(boolean isInLine){
    // setLine writes a static field, so the flag changes for every DownFile user, not only this
    // instance.
    DownFile.inLine = isInLine;
  }

  public static void main(String[] args) throws Exception {

  }

  public static Object pool = null;
  public static String SysRootRealPath = null;
  public static HttpServletRequest request=null;

  /**
   * 父路径 例子为 ../ 的相对路径
   */
  public static String reqPath="../";

    /**
     * 下载大文件, 文件名或别名为空时输出提示
     * @param fileName java.lang.String
     * @param response javax.servlet.http.HttpServletResponse
     * @param realName java.lang.String
     */
    public static void downBigFile(String fileName , HttpServletResponse  response ,String realName) {
        // When either name is null, a text notice is written and the method returns without
        // streaming.
        if (fileName == null || realName == null) {
          try{
            response.getOutputStream().print("downBigFile文件未找到!! ");
            return ;
          }catch(Exception ex){

          }
        }
        downFileToResponse(fileName,response,realName);
    }



    /**
     * 文件下载功能, 如果有request就重定向到 DownHttpFj，否则直接下载
     * @param fileName String 文件名称
     * @param realName String 文件别名
     * */
    public static void downHttpFile(String fileName ,HttpServletRequest req, HttpServletResponse  response ,String realName) {
       sendHttpFile(fileName,req,response,realName);

    }
    public static void downHttpFile(String fileName  , HttpServletResponse  response ,String realName) {
      // Uses the static request field; when it is null the file is streamed directly instead of
      // redirected.
      sendHttpFile(fileName, request, response, realName);
    }

    private static void sendHttpFile(String fileName, HttpServletRequest req, HttpServletResponse response, String realName) {

      new File(fileName);
      // With a request, both names are GBK-URL-encoded into the query string of a redirect to
      // DownHttpFj; a failure is only logged and nothing is sent.
      if (req != null) {
        try {
          String path = d.addHttpPath(reqPath, "DownHttpFj");
          fileName = java.net.URLEncoder.encode(fileName, "gbk");
          realName = java.net.URLEncoder.encode(realName, "gbk");
          path = path + "?fileName=" + fileName + "&realName=" + realName;
          response.sendRedirect(path);
          return;
        }
        catch (Exception ex) {
          Log.error(ex.getMessage());
        }
      }
      else {
        downFileToResponse(fileName, response, realName);
      }

    }


    private static void downFileToResponse(String fileName , HttpServletResponse  response ,String realName){
    File file = new File(fileName);
    String fnBaseName="";
    int len = realName.length();
    // Names over 30 characters keep their first 10 and last 10 characters around "～", so a
    // 40-character name becomes 21 characters.
    if(len > 30){
      realName = realName.substring(0, 10)+"～"+realName.substring(len-10);
    }
    // An empty alias falls back to the base name of the stored file path.
    if (realName.equals("")) {
      fnBaseName = IncString.baseName(fileName);
    }
    else {
      fnBaseName = realName;
    }
    String ext = IncString.getHzm(realName);
    if (ext.startsWith(".")) ext = ext.substring(1);

    FileInputStream input=null;
    try {
      // reset clears headers and buffered output already set, so only this download's headers and
      // bytes go out.
      response.reset();
      response.setContentType("application/x-msdownload");
      if(inLine){
        response.addHeader("Content-Disposition", "attachment;filename=" + java.net.URLEncoder.encode(fnBaseName, "UTF-8"));
      }else{
        response.addHeader("Content-Disposition", "attachment;filename=" + java.net.URLEncoder.encode(fnBaseName, "UTF-8"));
      }

      input = new FileInputStream(file);

      byte[] fileBuf = new byte[1024];
      int readBytes = 0;
      int totalRead = 0;
      long fileLen=file.length();

      // Copies until the bytes read reach the file length measured before reading; any exception
      // is logged, and the input is closed in finally.
      while(totalRead<fileLen){
        readBytes = input.read(fileBuf, 0, fileBuf.length);
        totalRead+=readBytes;
        response.getOutputStream().write(fileBuf, 0, readBytes);
      }

    }
    catch (Exception ex) {
      Log.error(ex.getMessage());
    }
    finally {
      try {
        if (input != null) input.close();
      }
      catch (Exception ex) {
        Log.error(" 下载文件关闭错误!!! ");
      }
    }

    }
    /**
     * 复制文件
     * @param myFile java.lang.String
     * @param newFile java.lang.String
     */
    public static boolean fileCopy(String myFile, String newFile) {
      File f = new File(myFile);
      return fileCopy(f, newFile);
    }

    /**
     * 复制文件
     * @param myFile java.io.File
     * @param newFile java.lang.String
     */
    public static boolean fileCopy(File myFile, String newFile) {
        FileInputStream input = null;
        FileOutputStream output = null;

        try {
          String path = IncString.basePath(newFile);
          File destinctFolder = new File(path);
          // Missing parent folders of the destination are created first.
          if (!destinctFolder.exists()) destinctFolder.mkdirs();

          input = new FileInputStream(myFile);
          output = new FileOutputStream(newFile);

          myFile.length();
          int BufferSize = 10240;
          byte[] readBytes = new byte[BufferSize];

          int reInt = 0;
          // read returns -1 at end of file, which ends the copy; each pass writes only the bytes
          // actually read.
          while (true) {
            reInt = input.read(readBytes, 0, BufferSize);
            if (reInt == -1) break;
            output.write(readBytes, 0, reInt);
          } //end while

        }  //end try block

        catch (FileNotFoundException ex) {
          // Open, read or write failures return false; errors while closing are ignored, and a
          // completed copy still returns true.
          return false;
        }
        catch (IOException ex) {
          return false;
        }
        finally {
          try {
            if (input != null) input.close();
            if (output != null) output.close();
          }
          catch (Exception ex) {

          }
        }

      return true;
    }
}
