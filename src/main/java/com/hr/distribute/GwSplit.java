/*
 * Abstract operations for sending a document between nodes and recording its receipt or returned
 * advice.
 */
package com.hr.distribute;

public abstract class GwSplit {
	  abstract public void execSplit(int gwid,int sortnum,int sendUser,int receiver);	
	  
	  abstract public void returnAdvice(int objid,int userId,String returnAdvice);
	  
	  abstract public void convertToWorkflow(int gwid,int WorkFlowId,int userid);
	  
	  abstract public void execReceive(int objid);
	  
	  
	  /**
	   * Always returns a new GwSplit_DBImpl.
	   */
	  public static GwSplit getGwSplitInstance()
	  {
	    GwSplit gwc = null;
	    
	    gwc= new GwSplit_DBImpl();

		return gwc;
	  }
	  
		  
	  public static void main(String[] args) 
	  {

		 
	  }
}
