package com.hr.plat.strus;

import com.hr.plat.common.RequestBean;
import com.hr.plat.object.PlatDataBean;
import com.hr.util.DownFile;
import com.hr.util.HrDB;
import com.hr.util.IncString;

import java.io.File;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DumpDataToXML  extends HttpServlet {

	RequestBean reqB=null;
	HrDB op=null;

	
	/**
	 * The Method doGet of the servlet. <br>
	 * 
	 * This method is called when a form has its tag value method equals to get.
	 * 
	 * @param request the request send by the client to the server
	 * @param response the response send by the server to the client
	 * @throws ServletException if an error occurred
	 * @throws IOException if an error occurred
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		
		try{
			RequestBean reqB = new RequestBean(request);
			Object pool=reqB.getPool() ;
			HrDB op=new HrDB(pool);
			String AppUniqueID=IncString.formatNull(request.getParameter("AppUniqueID"));
			String type=IncString.formatNull(request.getParameter("type"));
			if(type.equals("down")){
				PlatDataBean bean=PlatDataBean.newInstance(AppUniqueID,op);
				if(bean!=null){
					String saveFileName=bean.getId()+"yj.hrobjec";
					//将数据保存到文件中
					File outfile=new File(this.getServletContext().getRealPath("RunOffice/docfile"),saveFileName);
					bean.write(outfile);
					
					String downFileName=bean.getCname()+".hrobject";
					//将该文件的内容转化为二进制流回传到客户端
					DownFile.downHttpFile(outfile.getAbsolutePath(),
                            request, response, downFileName);
				}else{
					response.getWriter().println("<font style='font-size:12px'>error !</font>");
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
			if(ex!=null){
				throw new ServletException(ex.getMessage());
			}
		}
	}

	/**
	 * The Method doPost of the servlet. <br>
	 * 
	 * This method is called when a form has its tag value method equals to post.
	 * 
	 * @param request the request send by the client to the server
	 * @param response the response send by the server to the client
	 * @throws ServletException if an error occurred
	 * @throws IOException if an error occurred
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		
		doGet(request,response);
	}

	
}
