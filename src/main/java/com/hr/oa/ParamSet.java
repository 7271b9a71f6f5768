/*
 * Mutable holder that bundles a database pool with the identifiers of one workflow step's file
 * attachment, so they travel between callers as one argument. It does no checking: every field is
 * null or zero until its setter runs, and each getter returns the stored value as it is.
 */
package com.hr.oa;

public class ParamSet {
	/**
	 * Typed Object, so any pool object is accepted and no type check happens here.
	 */
	private Object pool;  //数据库连接
	private String url;  //文件url相对路径
	private String localFileName;  //返回的文件名
	private String md5id;   //文件附件md5id
	private int step;  //流程步骤
	private int listid;  //流程id
	private int workflowid;  //流程模版id
	private String fileType;  //文件后缀
	public Object getPool() {
		return pool;
	}
	public void setPool(Object pool) {
		this.pool = pool;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getUrl() {
		return url;
	}
	public void setLocalFileName(String localFileName) {
		this.localFileName = localFileName;
	}
	public String getLocalFileName() {
		return localFileName;
	}
	public void setMd5id(String md5id) {
		this.md5id = md5id;
	}
	public String getMd5id() {
		return md5id;
	}
	public void setListid(int listid) {
		this.listid = listid;
	}
	public int getListid() {
		return listid;
	}
	public void setStep(int step) {
		this.step = step;
	}
	public int getStep() {
		return step;
	}
	public void setWorkflowid(int workflowid) {
		this.workflowid = workflowid;
	}
	public int getWorkflowid() {
		return workflowid;
	}
	public void setFileType(String fileType) {
		this.fileType = fileType;
	}
	public String getFileType() {
		return fileType;
	}
}
