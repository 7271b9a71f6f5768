package com.hr.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.PageContext;

/**
 * <p>Title: DownFileSetContentType </p>
 *
 * <p>Description: 下载文件，设置ContentType</p>
 *
 */
public class DownFileSetContentType
{

  int blockSize=65000;//以块的形式向客户输出
  ServletContext m_application;    // application environment
  HttpServletResponse response;
  String m_contentDisposition;     // content disposition    

  /**
   * Description: 默认构造函数</p>
   */
  public DownFileSetContentType()
  {
  }

  /**
   * Description: 构造函数，</p>
   * pageContext jsp初始化后的变量
   */
  public DownFileSetContentType(PageContext pageContext)
  {
    m_application = pageContext.getServletContext();
    response = (HttpServletResponse)pageContext.getResponse();
  }

  public void download(String fileName,
                       String sourceFilePathName,
                       String contentType)
  throws IOException, ServletException
  {

    File file = new File(sourceFilePathName); //要下载的源文件
    FileInputStream fileIn = new FileInputStream(file);
    long fileLen = file.length();

    int readBytes = 0;
    int totalRead = 0;
    byte[] b = new byte[this.blockSize];

    // set the MIME type.
    if (contentType == null)
    {
      response.setContentType("application/x-msdownload");    
    }
    else if (contentType.length()==0)
    {
      response.setContentType("application/x-msdownload");
    }
    else
      response.setContentType(contentType);

    // set the content length (if known).
    response.setContentLength((int)fileLen);

    // make proper directives regarding whether we want this file to
    // be downloaded as a file rather than being displayed inline
    // in the web page.
    m_contentDisposition= m_contentDisposition!=null ? m_contentDisposition : "attachment;";

    response.setHeader("Content-Disposition",
                       m_contentDisposition + " filename=" + fileName);

    // stream bytes to client.
    try
    {
    while (totalRead < fileLen)
    {
      readBytes = fileIn.read(b, 0, this.blockSize);
      totalRead += readBytes;

      response.getOutputStream().write(b, 0, readBytes);

    }//while
    }
    finally
    {
      fileIn.close();
    }

  }//download
  
  
}//class
