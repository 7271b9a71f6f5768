/*
 * Implements MsgInterface with both send methods returning true for any input, ignoring the
 * parameter bean and message type.
 */
package com.hr.user;

import com.hr.message.MsgInterface;
import com.hr.message.MsgParmBean;
import com.hr.oa.InterfaceException;

public class MsgImpl_Zj implements MsgInterface{
    
	public MsgImpl_Zj() {
		super();
	}
	
	//发短信
	public boolean sendMess(MsgParmBean myParm,String msgType) throws InterfaceException {
        return true;
    }
	
	//发送OA信息
    public boolean oaAction(MsgParmBean myParm,String msgType) throws InterfaceException {
        
    	return true;
    }
	
}
