/*
 * Holds one countersign request: sender, sending node, time, advice, deadline, recipient and
 * department, current step and workflow and document ids. It also collects the opinions given on
 * it. addHQYjInfo appends opinion arrays of [name, advice, date]. hqyjToString sorts a copy by
 * date string and renders each opinion as two HTML divs with escaped text. Apart from that list,
 * fields are set only by the constructors.
 */
package com.hr.oa;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class HQSendBean {
	private int hqid=-1;//会签的ID
	private int sendId=-1;//会签发起人ID
	private int sendTaskId=-1;//会签发起节点ID
	private String sendName=null;//会签发起人姓名
	private String sendTaskName=null;//会签发起节点
	private String sendTime=null;//会签发起时间
	private String sendAdvice=null;//会签意见
	private String limitDate =null;//会签限制时间
	private int receiveId=-1;//会签接收人ID
	private String receiveName=null;//会签接收人姓名
	private int receiveDept=-1;//会签接收人部门
	private String receiveDeptName=null;//签字接收人部门
	private List hqyjList=null;//签字意见
	private int currStep=-1;//会签接收人当前步骤
	private int workflowId=-1;    //当前工作流ID
	private int gwNd=-1;
	private int gwId=-1;
	
	public HQSendBean() {
		// Defaults: ints are -1 and strings are empty, not null.
		this(-1, -1, "", -1, "", "", "", "", -1, "", -1, "", -1,-1,-1,-1);
	}
	
	/**
	 * Note the order: gwId comes before gwNd here.
	 */
	public HQSendBean(int hqid, int sendId, String sendName, int sendTaskId,
			String sendTaskName, String sendTime,String limitDate,
			String sendAdvice, int receiveId, String receiveName,
			int receiveDept, String receiveDeptName, int currStep,int workflowId,int gwId,int gwNd) {
		this.hqid = hqid;
		this.sendId = sendId;
		this.sendName = sendName;
		this.sendTaskId = sendTaskId;
		this.sendTaskName = sendTaskName;
		this.sendTime = sendTime;
		this.limitDate = limitDate;
		this.sendAdvice = sendAdvice;
		this.receiveId = receiveId;
		this.receiveName = receiveName;
		this.receiveDept = receiveDept;
		this.receiveDeptName = receiveDeptName;
		this.currStep = currStep;
		this.workflowId=workflowId;
		this.gwNd=gwNd;
		this.gwId=gwId;
		// The list is always created, so addHQYjInfo can append at once.
		hqyjList=new ArrayList();
	}
	
	/**
	 * Each array needs at least three entries, since hqyjToString reads indexes 0 to 2.
	 */
	public void addHQYjInfo(String hqyjInfo[])
	{
		hqyjList.add(hqyjInfo);		
	}
	
	public String getSendAdvice() {
		return sendAdvice;
	}

	public String getReceiveDeptName() {
		return receiveDeptName;
	}

	public String getSendTaskName() {
		return sendTaskName;
	}

	public String getSendTime() {
		return sendTime;
	}
	
	public String getlLimitDate() {
		return limitDate;
	}
	
	public String getSendName() {
		return sendName;
	}

	public int getHqid() {
		return hqid;
	}
	public int getSendTaskId() {
		return sendTaskId;
	}

	public int getReceiveId() {
		return receiveId;
	}

	public int getCurrStep() {
		return currStep;
	}
	
	public int getGwId() {
		return gwId;
	}

	public int getGwNd() {
		return gwNd;
	}

	public int getWorkflowId() {
		return workflowId;
	}
	
	public String hqyjToString()
	{
		StringBuffer str=new StringBuffer();
		int size=hqyjList.size();
		if(size>0){
				
			Object[] hjqj =hqyjList.toArray();
			// Dates are compared as strings, so the order is chronological only when every date
			// has one fixed-width format. The sort acts on a copy and leaves hqyjList in insertion
			// order.
			Arrays.sort(hjqj, new Comparator(){
				public int compare(Object o1,Object o2){
					String[] temp1 =((String[])o1);
					String[] temp2=(String[])o2;
					return temp1[2].compareTo(temp2[2]);
				}
			});
			
			for(int i=0;i<size;i++)
			{
				String temp[]=(String[])hjqj[i];			
				String userCname =temp[0];
				String receiveAdvice = temp[1];
				String backdate = temp[2];
			  	
				//会签意见拼接
				str.append("<div class='advicediv' align='left'>")
			  		   .append(SendForm.escapeHtml(receiveAdvice))
			  		   .append("</div><div class='advicediv' align='right'>")
			  		   .append(SendForm.escapeHtml(userCname)).append(" ").append(SendForm.escapeHtml(backdate))
			  		   .append("</div>");
			}

		}
		// Returns "" when no opinions were added.
		return str.toString();
	}
	
	
}
