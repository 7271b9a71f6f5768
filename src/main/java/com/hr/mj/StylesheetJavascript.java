/*
 * Builds HTML head fragments that point at the current user's template folder under the web
 * context path. One method returns a stylesheet link. The other returns an inline script that
 * defines RootHttpPath and UserFolder, followed by script tags for public.js and setday.js.
 */
package com.hr.mj;

import com.hr.basic.UserVar;

import javax.servlet.http.HttpServletRequest;

public class StylesheetJavascript
{
  public StylesheetJavascript()
  {
  }

  /**
   * 返回用户模板下的runaddcss.css样式表链接
   * @return String
   */
  public static String getStyleSheet(HttpServletRequest request)
  {
    // A slash is appended to the context path: "/app" becomes "/app/", and the root context ""
    // becomes "/".
    String RootPath = request.getContextPath()+"/";
    String userFolder = UserVar.getFolder();   //用户模板目录
    StringBuffer stylesheet = new StringBuffer();
    stylesheet.append("<link rel=\"stylesheet\" type=\"text/css\" href=\""+RootPath+userFolder+"css/runaddcss.css\">\n");
    return stylesheet.toString();
  }
  
  public static String getJavaScript(HttpServletRequest request)
  {
    String RootPath = request.getContextPath()+"/";
    String userFolder = UserVar.getFolder();   //用户模板目录
    StringBuffer javascript = new StringBuffer(); 
    // The variables are declared before the two script tags, so public.js and setday.js can read
    // them when they load.
    javascript.append("<script type=\"text/javascript\">\n"
                    +"var RootHttpPath=\""+RootPath+"\";\n"
                    +"var UserFolder=\""+userFolder+"\";\n"
                    +"</script>\n");
    javascript.append("<script type=\"text/javascript\" src=\""+RootPath+userFolder+"js/public.js\"></script>\n");
    javascript.append("<script type=\"text/javascript\" src=\""+RootPath+userFolder+"js/setday.js\"></script>\n");
    return javascript.toString();
  }
  
  public static void main(String[] args)
  {
  }

}
