/*
 * Calls a SOAP 1.1 service through an Apache Axis dynamic Call, describing the operation as
 * document/literal wrapped. The five-argument exec builds an OperationDesc from rows of {name,
 * type}, sends the values in obj in that order, and returns the response as a String. The
 * four-argument form passes a null namespace, so one is derived from the URL. main and main2 are
 * sample calls, and test calls a public text conversion service in the rpc style with
 * addParameter.
 */
package com.hr.util;

import java.rmi.RemoteException;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.description.OperationDesc;

public class ToWebservice extends org.apache.axis.client.Stub {
	/**
	 * 调用指定wsdl的地址,方法名,参数,参数类型
	 * @param Url
	 * @param methodname
	 * @param obj
	 * @param parms
	 * @return
	 * @throws Exception
	 */
	public String exec(String Url, String methodname, Object[] obj,String[][] parms)
		throws Exception {
		return exec(Url,null,methodname, obj, parms);
	}
	
	
	/**
	 * 调用指定wsdl的地址,方法名,参数,参数类型
	 * @param Url
	 * @param xmlns
	 * @param methodname
	 * @param obj
	 * @param parms
	 * @return
	 * @throws Exception
	 */
	  public String exec(String Url,String xmlns,String methodname,Object[] obj,String[][] parms) throws Exception{
		  
		  String _getRadomStr=methodname;
		    String endpoint = Url;
		    // With no namespace given, everything up to and including the URL's last slash is
		    // used: for .../jws/MobileWork.jws?wsdl that is .../jws/.
		    if(xmlns==null||xmlns.equals("")){
			    //还原xmlns
			    int lastP=Url.lastIndexOf("/");
			    xmlns=Url.substring(0, lastP+1);
		    }
		    Service  service = new Service();
		    Call     call    = (Call) service.createCall();
		    call.setTargetEndpointAddress(new java.net.URL(endpoint));
		    
		    OperationDesc oper;
		    oper = new OperationDesc();
		    oper.setName(_getRadomStr);
		    if(parms!=null)
		    for(int i=0;i<parms.length;i++){
		    	String name=parms[i][0];
		    	String type=parms[i][1];
				  if(type.equals("int")){
					     oper.addParameter( new javax.xml.namespace.QName(xmlns, name),
						              new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "int"), 
						              int.class,
						              org.apache.axis.description.ParameterDesc.IN ,
						              false,
						              false
						          );
				  }else{
					     oper.addParameter(  new javax.xml.namespace.QName(xmlns, name),
						              new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"), 
						              java.lang.String.class,
						              org.apache.axis.description.ParameterDesc.IN ,
						              false,
						              false
						          );
				  }				
			}
		    
		    oper.setReturnType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
	        oper.setReturnClass(java.lang.String.class);
	        // The response element is expected to be named methodname plus Result in the same
	        // namespace, and it is read as xsd:string.
	        oper.setReturnQName(new javax.xml.namespace.QName(xmlns, methodname+"Result"));


		    oper.setStyle(org.apache.axis.constants.Style.WRAPPED);
		    oper.setUse(org.apache.axis.constants.Use.LITERAL);
		    call.setOperation(oper);		    
		    call.setUseSOAPAction(true);
		    // SOAPAction is the namespace followed directly by the method name, so the namespace
		    // needs its own trailing slash to separate the two.
		    call.setSOAPActionURI(xmlns+_getRadomStr);
		    // A null encoding style with literal use, no xsi:type attributes and no multi-ref
		    // elements keeps the body as plain XML that matches the literal description.
		    call.setEncodingStyle(null);
		    call.setProperty(org.apache.axis.client.Call.SEND_TYPE_ATTR, Boolean.FALSE);
		    call.setProperty(org.apache.axis.AxisEngine.PROP_DOMULTIREFS, Boolean.FALSE);
		    call.setSOAPVersion(org.apache.axis.soap.SOAPConstants.SOAP11_CONSTANTS);
		    call.setOperationName(new javax.xml.namespace.QName(xmlns, _getRadomStr));
			
			// These Stub helpers apply headers and attachments set on this stub instance before
			// the call is invoked.
			setRequestHeaders(call);
			setAttachments(call);
		    java.lang.Object _resp = call.invoke(obj);

		    // Axis can hand back a RemoteException object as the response; it is rethrown rather
		    // than converted.
		    if (_resp instanceof java.rmi.RemoteException) {
		        throw (java.rmi.RemoteException)_resp;
		    }
		    else {
		        extractAttachments(call);
				if(_resp instanceof RemoteException){
					throw (RemoteException)_resp;
				}
		        extractAttachments(call);
		        // A direct cast is tried first; if the value is not a String, JavaUtils.convert
		        // produces one.
		        try {//如果能直接强制转换数据类型
		            return (java.lang.String) _resp;
		        } catch (java.lang.Exception ex) {
		            return (java.lang.String) org.apache.axis.utils.JavaUtils.convert(_resp, java.lang.String.class);
		        }
		    }
		  
	  }
	
	/**
	 * 调用例子
	 * @param args
	 * @throws Exception
	 */
    public static void main(String[] args) throws Exception{
    	ToWebservice web=new ToWebservice();
    	// The three Integer values match the three int rows in the same order.
    	Object[] parms=new Object[]{Integer.valueOf(10),Integer.valueOf(1),Integer.valueOf(10385)};
    	System.out.println(web.exec("http://localhost/jws/MobileWork.jws?wsdl", "getGwList", parms, new String[][]{{"rows","int"},{"offset","int"},{"userId","int"}}));
    }
    

	/**
	 * 调用例子
	 * @param args
	 * @throws Exception
	 */
    public static void main2(String[] args) throws Exception{
    	ToWebservice web=new ToWebservice();
    	Object[] obj=new Object[2];
		obj[0]=new String("testuser");
    	// userName is sent as string and userId as int, matching obj's two values.
    	obj[1]=new Integer("10459");
    	System.out.println(web.exec("http://203.0.113.4/WebService/Login.asmx?WSDL", "http://203.0.113.4/", "getRadomStr", obj, new String[][]{{"userName","string"},{"userId","int"}}));
    }
    
    public void test(){
    	try {
			String endpoint = "http://www.webxml.com.cn/WebServices/TraditionalSimplifiedWebService.asmx";           
			Service service = new Service();
			Call call;
			call = (Call) service.createCall();
			call.setTargetEndpointAddress(new java.net.URL(endpoint));
			// Unlike exec, this uses the Call's own addParameter with SOAP_STRING types instead of
			// an OperationDesc.
			call.setOperationName(new QName("http://webxml.com.cn", "toTraditionalChinese"));

			call.addParameter("sText", org.apache.axis.encoding.XMLType.SOAP_STRING,ParameterMode.IN);// 接口的参数
			call.setReturnType(org.apache.axis.encoding.XMLType.SOAP_STRING);// 设置返回类型
			call.setUseSOAPAction(true);
			call.setSOAPActionURI("http://webxml.com.cn/toTraditionalChinese");
			
			System.out.println("result is ");

			String k = (String) call.invoke(new Object[] {"国"}); 
			System.out.println("result is ");
			System.out.println("result is ---"+k+'.');
		} catch (Exception e) {
			System.err.println(e.toString());
		}

    }
}
