/*
 * Streams a timestamped script line into a response once per second from its own thread, tagging
 * each line with the counter and the given thread name. It stops after eleven lines or at the
 * first exception.
 */
package com.hr.servlet;

import com.hr.util.Md5;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MessageServerHander extends Thread {
  HttpServletRequest request;
  HttpServletResponse response;
  String servletThreadName;
  int loop;

  public MessageServerHander(String servletThreadName,HttpServletRequest request,
                             HttpServletResponse response) {
    this.request = request;
    this.response = response;
    this.servletThreadName =servletThreadName;
    loop = 0;

  }

  public static void main(String[] args) {

  }

  public void run() {
    try {
      while (true) {
        loop++;
        String datestr = Md5.date("yyyy-MM-dd HH:mm:ss")+"["+loop+"]"+servletThreadName;
        response.getWriter().println("<script>document.write('"+datestr+"<BR>');</script>");
        response.flushBuffer();
       try{
         Thread.sleep(1000);
       }catch(InterruptedException ex){}
       if(loop>10){
         break;
       }
      }

    }
    catch (Exception ex1) {
      ex1.printStackTrace();
      System.out.println(servletThreadName+"-------"+ex1.getMessage());
    }

  }
}
