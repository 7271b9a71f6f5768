/*
 * A servlet that manages files in one storage directory. With an FID parameter it deletes or
 * streams back a named file; without one it parses a multipart request body and saves its single
 * file part. doPost delegates to doGet, so both verbs behave alike. Every file name goes through
 * fileInBase, which compares canonical paths and returns null for names that resolve outside the
 * storage directory. The upload parser reads the body line by line, taking the boundary from the
 * first line and the file name from the second.
 */
package com.hr.info;

import com.hr.basic.Parm;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

//处理文件上传、下载和删除
public class  Actiondo extends HttpServlet
{
  /**
   * Buffer size for upload reads. ServletInputStream.readLine stops after this many bytes, so a
   * longer line arrives in several pieces.
   */
  int f_n = 2048;
  public void init() throws ServletException  {}

  public void doGet(HttpServletRequest request, HttpServletResponse response)
	  throws ServletException, IOException
  {

   String fid=request.getParameter("FID");
   // The directory is built from segments joined by Parm.fgh() and ends with it, because
   // fileInBase appends the name directly to this string.
   String path="e:"+Parm.fgh()+"yanjie"+Parm.fgh()+"temp"+Parm.fgh();//文件存储路径
   response.setHeader("","");
   // "OK" is written before branching. The download branch's response.reset() discards it,
   // provided the response is not yet committed.
   response.getOutputStream().println("OK");
   if(fid!=null)
   {
    String fileName=request.getParameter("filename");
    if (fid.equals("delfile"))
    {
      File delfile=fileInBase(path,fileName);
      if(delfile!=null && delfile.delete())
      {
        response.sendRedirect("upfile.jsp");
	  }
	  else return;
	}
	else if(fid.equals("download"))
	{
	   response.reset();
	   response.setContentType("application/x-msdownload");
	   response.addHeader("Content-Type","application/octet-stream");
	   // The name's default-charset bytes are re-read as ISO8859_1, so non-ASCII names reach the
	   // header as raw bytes.
	   response.addHeader("Content-Disposition","attachment;filename="+new String(fileName.getBytes(),"ISO8859_1"));
       File downfile=fileInBase(path,fileName);
       if(downfile==null) throw new FileNotFoundException(fileName);
       FileInputStream input=new FileInputStream(downfile);
       try {
       byte bt[]=new byte[2048];
       int filecount=0;
       // Copies in 2048-byte chunks, flushing after each one, until read returns -1.
       while(filecount!=-1)
       {
         filecount=input.read(bt,0,2048);
         if(filecount==-1)break;
   		 response.getOutputStream().write(bt,0,filecount);
   		 response.flushBuffer();
   	  }
   	   } finally {
   	   input.close();
   	   }


   	}
   	else
   	{
      return;
	}
  }
  else
  {
   System.out.println("-------------------------------------------------");
   ServletInputStream in=request.getInputStream();
   FileOutputStream out = null;
   byte buf[]=new byte[f_n];
   String startStream="";
   int  startcount=0;
   String endStream="";
   int count=0;

   System.out.println("-22222222222222222222222222222222222222");

   //首行为multipart分隔边界
   startcount = in.readLine(buf,0,f_n);

	System.out.println("3333"+startcount);



   // This line keeps its trailing CRLF, so startcount is the boundary length plus 2.
   startStream = new String(buf,0,startcount);
    System.out.print("&&&&&&&&&&&&&&&&&"+startStream);
   // The second line is the part's Content-Disposition header.
   count= in.readLine(buf,0,f_n);

   String s1=new String(buf,0,count);
   // Extracts the quoted filename value and keeps only the text after its last Parm.fgh(). If that
   // were "/", filename="x/a.txt" would yield "a.txt". With no separator present, lastIndexOf
   // gives -1 and the whole name is kept.
   int n=s1.indexOf("filename=");
   s1=s1.substring(n);
   n=s1.indexOf("\"");
   int n2=s1.indexOf("\"",n+1);
   s1=s1.substring(n+1,n2);
   n=s1.lastIndexOf(Parm.fgh());
   s1=s1.substring(n+1);

   // Skips the part's Content-Type line and the blank line that ends the headers, so the next read
   // is file data.
   count= in.readLine(buf,0,f_n);
   count= in.readLine(buf,0,f_n);


   File upfile=fileInBase(path,s1);
   if(upfile==null) throw new FileNotFoundException(s1);
   out= new FileOutputStream(upfile);
   try
   {
    while( count != -1 )
    {
    count= in.readLine(buf,0,f_n);
    if(count!=-1)
    {
      endStream = new String(buf,0,count);
      // The closing boundary is the boundary plus "--" and CRLF, which is exactly startcount+2
      // bytes.
      if(count==startcount+2)
      {
        byte[] ls=startStream.getBytes();
        int number=0;
        // Only the boundary characters are compared, excluding startStream's own CRLF.
        for(int i=0;i<startcount-2;i++)
           if(buf[i]==ls[i])
               number=number+1;
        //分隔边界前的回车换行不属于文件内容
        if(number==startcount-2) { out.getChannel().truncate(Math.max(0,out.getChannel().size()-2)); break; }

      }
	 }

      // Needed because the block above does not leave the loop on -1.
      if(count == -1) break;
	  // Lines are written with their CRLF. The CRLF that precedes the closing boundary is removed
	  // by the truncate before the break.
	  out.write(buf,0,count);
	}
   }
   catch(Exception e)
   {
	   e.printStackTrace();
	   // On failure the partial file is closed and deleted before the error is wrapped.
	   out.close();
	   upfile.delete();
	   throw new ServletException(e);
   }
  if( in != null ) in.close();
  if( out != null )  out.close();
  response.sendRedirect("upfile.jsp");
  }




  }

  public void doPost(HttpServletRequest request, HttpServletResponse response)
	  throws ServletException, IOException
  {
  doGet(request,response);
  }

  public void destroy()
  {
  }

  //返回存储路径下的文件，路径落在存储目录之外时返回 null
  private File fileInBase(String base, String name) throws IOException
  {
    // The name is appended to the raw base string and then canonicalised, so "../" segments are
    // resolved before the prefix test.
    File baseDir = new File(base).getCanonicalFile();
    File file = new File(base + name);
    String canon = file.getCanonicalPath();
    String basePath = baseDir.getPath();
    // The trailing separator keeps a sibling directory such as "temp2" from matching the prefix
    // "temp".
    if (!basePath.endsWith(File.separator)) basePath = basePath + File.separator;
    if (!canon.startsWith(basePath)) return null;
    return file;
  }



}
