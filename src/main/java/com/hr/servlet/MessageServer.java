/*
 * Relays one short message between two HTTP requests. A request with fid 1 parks its response in a
 * shared map under its email and blocks on that map for up to 60 seconds. A request with fid 2
 * looks up the response parked under toemail, writes a line naming the sender into it, flushes,
 * and wakes every parked request. Any other fid only logs start and end.
 */
package com.hr.servlet;

import com.hr.basic.Parm;
import com.hr.util.Md5;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MessageServer extends HttpServlet {
  private static final String CONTENT_TYPE = "text/html; charset=GBK";
  private Map responses = null;

  public MessageServer() {
    // A synchronized wrapper lets request threads share the map. The fid branches also wait and
    // notify on this same map object, which is the lock the wrapper itself uses.
    responses = Collections.synchronizedMap(new HashMap());
  }

  public void doGet(HttpServletRequest request, HttpServletResponse response) throws
      ServletException, IOException {
    request.setCharacterEncoding("GBK");
    response.setContentType(CONTENT_TYPE);
    int loop = 0;

    String threadinfo = Thread.currentThread().getName();
    threadinfo = threadinfo.substring(threadinfo.indexOf("-"));
    String email = Parm.getValueStr(request, "email", "");
    String toemail = Parm.getValueStr(request, "toemail", "");
    int fid = Parm.getValueInt(request, "fid", -1);
    System.out.println("======" + Md5.date("HH:mm:ss") + "[" + email + "][" +
                       toemail + "]" + threadinfo + "====start" +
                       response.getOutputStream());
    if (fid == 1) {
      responses.put(email, response);
      synchronized (responses) {
        try {
          // wait releases the map lock while blocked. It returns after notifyAll from any fid 2
          // request, whatever its recipient, or after 60000 ms.
          responses.wait(60000);
        }
        catch (Exception ex) {
          ex.printStackTrace();
        }
        // This is an identity check: if a newer request re-registered under the same email in the
        // meantime, that entry is left in place.
        if (responses.get(email) == response) {
          responses.remove(email);
        }
      }
    }
    else if (fid == 2) {
      synchronized (responses) {
        HttpServletResponse toresponse = (HttpServletResponse) responses.get(
            toemail);
        System.out.println(">>得到" + toemail + " toresponse is " + toresponse);
        if (toresponse != null) {
          try {
            toresponse.getOutputStream().println(TalkServlet.escapeXml(email) +
                                                 "say hello!" +
                                                 Md5.date("HH:mm:ss") + "<BR>");
            toresponse.flushBuffer();
          }
          catch (Throwable ex) {
            ex.printStackTrace();
          }
        }
        responses.notifyAll();
      }
    }
    System.out.println("------" + Md5.date("HH:mm:ss") + "[" + email + "][" +
                       toemail + "]" + threadinfo + "----end");

  }

  public void doPost(HttpServletRequest req, HttpServletResponse res) throws
      ServletException, IOException {
    doGet(req, res);
  }

  public static void main(String[] args) {
    new MessageServer();
  }
}
