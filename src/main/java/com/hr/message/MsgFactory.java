/*
 * Picks the MsgInterface to use: com.hr.user.MsgImpl_ plus UserVar.yhEname, loaded through
 * MyInterface when that class exists, otherwise the default MsgImpl.
 */
package com.hr.message;

import com.hr.basic.UserVar;
import com.hr.myInterface.MyInterface;

public class MsgFactory {
	
	public static MsgInterface getMsgInterface(){
		MsgInterface MI=null;
		String user=UserVar.yhEname;
		MyInterface interF=new MyInterface();
		String className="com.hr.user.MsgImpl_"+user;
		
		
		if(interF.isExists(className)){
			MI=(MsgInterface)interF.getClass(className);
		}else{
			MI=new MsgImpl();
		}
		
		
		return MI;
	}
	public static void main(String[] args) throws Exception {
		MsgFactory m=new MsgFactory();
		m.getMsgInterface();
	}

}
