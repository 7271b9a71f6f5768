package com.hr.distribute;

import com.hr.basic.Parm;
import com.hr.kgj.EmailToXML;
import com.hr.kgj.ExportToMobileXml;
import com.hr.kgj.NodeGwSearch;
import com.hr.kgj.TaskAdmin;
import com.hr.util.BaseDataOP;
import com.hr.util.ConnectionPool;
import com.hr.util.IncString;
import com.hr.util.d;

/**
 * 分布式处理中心,归属于soap服务
 * 
 */
public class NodeGWWebService {
	/**
	 * Data access object shared by every method; getCurPool() hands its pool on to the static
	 * helpers.
	 */
	private  BaseDataOP baseDataOP = null;
	public NodeGWWebService(){
		baseDataOP = new BaseDataOP(ConnectionPool.getPool());
	}

	
	/**
	 * 执行用户文件操作
	* @param dealgwxml
	* @throws Exception
	 */
	public  void execDealGW(String dealgwxml) throws Exception{
		// Created before the try so the finally block can call clearFiles even when the config
		// lookup fails.
		ParseGWDealXml parsegw = new ParseGWDealXml();
		try{
		 // The save directory is the RootRealPath config value joined with RunOffice/docfile, and
		 // it must be set before execGwDeal runs.
		 String RootRealPath = Parm.getConfigInfo("RootRealPath", baseDataOP);
		 String filesaveDir = d.addPath(RootRealPath,"RunOffice/docfile");
		 parsegw.setFilesaveDir(filesaveDir);
		 parsegw.execGwDeal(dealgwxml,baseDataOP);
		}catch(Throwable ex){
			ex.printStackTrace();
			// Catching Throwable turns Errors into a checked Exception as well; the message looks
			// like "<<java.lang.NullPointerException>>执行用户文件操作出错,原因:null".
			throw new Exception("<<"+ex.getClass().getName()+">>执行用户文件操作出错,原因:"+ex.getMessage());
		}finally{
			// Runs on both success and failure, so files the parser collected are cleared either
			// way.
			parsegw.clearFiles();
		}
	}
	
	/**
	 * 得到文件信息
	* @param gwSign
	 * @throws Exception 
	 */
	public String getGWInfo(String gwSign) throws Exception{
		try{
			// Uses the two-argument overload, whereas getMobileGWInfo passes an extra false
			// argument for the same sign.
			return ExportToMobileXml.getGwInfo(gwSign, baseDataOP.getCurPool());
		}catch(Exception ex){
			ex.printStackTrace();
			throw new Exception("构建文件信息失败,原因:"+ex.getMessage());
		}
	}
	
	/**
	 * 查询文件内容
	 * @param gwSign
	 * @return
	 */
	public String getMobileGWInfo(String gwSign) throws Exception{
		try{
			return ExportToMobileXml.getGwInfo(gwSign, baseDataOP.getCurPool(),false);
		}catch(Exception ex){
			ex.printStackTrace();
			throw new Exception("构建文件信息失败,原因:"+ex.getMessage());
		}
	}
	/**
	 * 查询正文、附件
	 * @param gwSign
	 * @return
	 */
	public String getBasicGWInfo(String gwSign) throws Exception {
		try{
			return ExportToMobileXml.getGwInfo("saveFileURL://"+gwSign, baseDataOP.getCurPool(),false);
		}catch(Exception ex){
			ex.printStackTrace();
			throw new Exception("构建文件信息失败,原因:"+ex.getMessage());
		}
	}
	
	/**
	 * 查询发送动作
	 * @param gwSign
	 * @return
	 */
	public String getActions(String gwSign) throws Exception{
		try{
			return ExportToMobileXml.getGwInfo("actions://"+gwSign, baseDataOP.getCurPool(),false);
		}catch(Exception ex){
			ex.printStackTrace();
			throw new Exception("构建发送动作失败,原因:"+ex.getMessage());
		}
	}
	
	
	
	
	/**
	 * 得到文件内容（base64编码）
	 * @param fileid
	 * @return
	 * @throws Exception
	 */
	public String getFileBase64Content(String fileid) throws Exception{
		try{
			return ExportToMobileXml.getFileBase64Content(fileid,baseDataOP);
		}catch(Exception ex){
			ex.printStackTrace();
			throw new Exception("得到文件内容失败,原因:"+ex.getMessage());
		}
	}
	
	/**
	 * 得到待办数量
	 * @param userSign
	 * @return
	 * @throws Exception
	 */
	public String getTodoCount(String userSign) throws Exception{
		 try{
			 // The count comes back as an int and is turned into text for the service response.
			 return String.valueOf(TaskAdmin.getWaitGwCout(userSign, baseDataOP));
		 }catch(Exception ex){
			 ex.printStackTrace();
			 throw new Exception("构建用户待办文件数量出错,原因:"+ex.getMessage());
		 }
	}
	/**
	 * 得到待办列表
	 * @param userSign
	 * @param offset
	 * @param rows
	 * @return
	 * @throws Exception
	 */
	public String getWaitTodo(String userSign,String offset,String rows)throws Exception{
		try{
			// formatNull supplies the defaults, offset 1 and rows 10; note that getGwListXml takes
			// rows before offset.
			int _offset = IncString.formatNull(offset, 1);
			int _rows = IncString.formatNull(rows, 10);
			return TaskAdmin.getGwListXml(_rows, _offset, userSign, baseDataOP);
		}catch(Exception ex){
			ex.printStackTrace();
			throw new Exception("构建用户待办文件列表出错,原因:"+ex.getMessage());
		}
	}	
	/**
	 * 获取查询条件结构
	 * @param userSign
	 * @return
	 * @throws Exception
	 */
	public String getSearchCondition(String userSign) throws Exception{
		try{
			// The cast fixes which constructor receives the null data object.
			return new NodeGwSearch((BaseDataOP)null).getSearchCondition(userSign);
		}catch(Throwable ex){
			ex.printStackTrace();
			throw new Exception("构建查询条件结构出错,原因:"+ex.getMessage());
		}
	}
	/**
	 * 得到查询后的数据
	 * @param searchconditionxml 为getSearchCondition的返回值。
	 * @return
	 * @throws Exception
	  */
	public String getSearchResult(String searchconditionxml)throws Exception{
		// Unlike getSearchCondition, failures here are not wrapped and reach the caller as thrown.
		return new NodeGwSearch((BaseDataOP)null).getSearchResult(searchconditionxml);
	}
	
	/**
	 * 得到接收的邮件列表
	 * @param userSign
	 * @param rows
	 * @param offset
	 * @return
	 * @throws Exception
	 */
	public String getReceiveMails(String userSign,String rows,String offset ) throws Exception{
		// The signature lists rows before offset, and the mail helper receives them in that order,
		// each defaulting like getWaitTodo (1 and 10).
		int _offset = IncString.formatNull(offset, 1);
		int _rows = IncString.formatNull(rows, 10);
		return EmailToXML.newInstance().getReceiveMails(userSign, _rows, _offset);
	}
	/**
	 * 得到邮件内容
	 * @param mailSign
	 * @return
	 * @throws Exception
	 */
	public String getMailInfo(String mailSign) throws Exception{
		return EmailToXML.newInstance().getMailInfo(mailSign);
	}
	/**
	 * 发送邮件
	 * @param userSign
	 * @param mailInfoxml
	 * @throws Exception
	 */
	public void sendMail(String userSign,String mailInfoxml) throws Exception{
		EmailToXML.newInstance().sendMail(userSign, mailInfoxml);
	}
	

		
	
	public static void main(String args[]) throws Exception{
	}
}
