/*
 * Calls SOAP web services through Apache Axis RPC/encoded calls, and checks service descriptions
 * with WSDL4J. An instance holds the endpoint in Http. Exec builds a fresh Service and Call each
 * time, sends the arguments and keeps the reply in response, which getString and write then read,
 * so they must follow a successful Exec. haveOperationMethod loads the WSDL at Http and searches
 * its bindings for an operation name. The static callUseWebservicetongbuMethod is a one-shot
 * variant that sends a single string argument. The main-like static methods are sample invocations
 * of these calls.
 */
package com.hr.util;

import com.hr.io.BinaryIO;

import java.util.Iterator;
import java.util.Map;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.wsdl.Binding;
import javax.wsdl.Definition;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;
import javax.xml.namespace.QName;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.description.OperationDesc;
import org.apache.axis.encoding.XMLType;
import org.apache.axis.utils.JavaUtils;

public class ExecJwsClient {
    private Object response = null;
    public String Http = "";

    /**
     * Builds a one-parameter RPC/encoded operation directly, without fetching a WSDL. The same URL
     * serves as both the operation namespace and the endpoint address.
     */
    public static Object callUseWebservicetongbuMethod(String serviceurl,String methodname,String parmstr) throws Exception {
        Object result = null;
        try {
            Service service = new Service();
            Call call = null;
            try {
                call = (Call) service.createCall();
            } catch (Exception ex) {
                throw ex;
            }
            OperationDesc oper = new OperationDesc();
            oper.setName(methodname);
            // 参数模式 1 = IN
            oper.addParameter(new QName( "","string"), new QName( "http://www.w3.org/2001/XMLSchema","string"), String.class, (byte) 1,false,false);
            oper.setReturnType(XMLType.AXIS_VOID);
            oper.setStyle(org.apache.axis.constants.Style.RPC);
            oper.setUse(org.apache.axis.constants.Use.ENCODED);
            call.setOperation(oper);
            //methodname为WebService服务器端定义的函数名
            call.setOperationName(new QName(serviceurl,methodname));

            //serviceurl为可以访问WSDL的路径
            call.setTargetEndpointAddress(new java.net.URL(serviceurl));
            //向Web service传入的参数
            result = call.invoke(new String[]{parmstr});
            return result;
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Uses an empty namespace for the operation name.
     */
    public Object Exec(String funName,Object[] args) throws Exception {
        return Exec("",funName,args);
    }

    /**
     * The only state carried between calls is Http and the last response, which this overwrites on
     * success.
     */
    public Object Exec(String qname, String funName,Object[] args) throws Exception {
        try {
            Service service = new Service();
            Call call = null;
            try {
                call = (Call) service.createCall();
            } catch (Exception ex) {
                throw ex;
            }
            // Unlike the static variant, no parameters or return type are declared on the
            // operation, and args go to invoke as given.
            OperationDesc oper = new OperationDesc();
            oper.setName(funName);
            oper.setStyle(org.apache.axis.constants.Style.RPC);
            oper.setUse(org.apache.axis.constants.Use.ENCODED);
            call.setOperation(oper);
            //funName为WebService服务器端定义的函数名
            call.setOperationName(new QName(qname,funName));

            // Http is used as the endpoint as it stands. An empty or malformed value makes URL
            // construction throw, and the catch below logs that and rethrows it.
            call.setTargetEndpointAddress(new java.net.URL(Http));
           // A null args array is passed straight through, as main1 does for getCallNodeIP.
           response = call.invoke(args);
        } catch (Exception ex) {
           // On failure the error is logged, its stack trace is printed and it is rethrown, so
           // response keeps its previous value.
           Log.error("--------------调用webservice错误！！ ");
           Log.error(ex);
           ex.printStackTrace();
           throw ex;
        }
       return response;
   }
   /**
    * Converts the last response into a DataHandler using Axis type conversion. write relies on
    * this for file-like replies.
    */
   private DataHandler toDataHandler(){
      return (DataHandler)JavaUtils.convert(response, javax.activation.DataHandler.class);
   }

   /**
    * This is a plain cast. It returns null before any Exec and throws ClassCastException if the
    * last reply was not a String.
    */
   public String getString(){
     return (String)response;
   }
   /**
    * Saves the last reply to fileName and returns true on success; otherwise the exception
    * propagates.
    */
   public boolean write(String fileName) throws Exception{
     DataHandler file = toDataHandler();
     try{
       BinaryIO.saveStreamToFile(file.getInputStream(),fileName);
       return true;
     }catch(Exception ex){
       throw ex;
     }
   }
   /**
    * Returns false without network access when Http or methodname is null or empty. Otherwise it
    * downloads and parses the WSDL at Http, so parse or I/O failures surface as exceptions.
    */
   public boolean haveOperationMethod(String methodname) throws Exception{
	   if (Http==null||methodname==null){
		   return false;
	   }
	   if ((methodname.equals(""))||(Http.equals(""))){
		   return false;
	   }
	   String serviceurl = Http;
	   WSDLFactory wf = WSDLFactory.newInstance();
	   WSDLReader reader = wf.newWSDLReader();
	   Definition def = reader.readWSDL(serviceurl);
	   Map map = def.getBindings();
	   Iterator it = map.values().iterator();
	   while (it.hasNext()) {
		   Object val = it.next();
		   Binding buind = (Binding)val;
		   // Null input and output names make the lookup match on the operation name alone. The
		   // first binding with a match ends the search.
		   if (null!=buind.getBindingOperation(methodname,null,null)){
			   return true;
		   }
	   }
	   return false;
   }

   /**
    * Sample run that calls getSearchCondition, then getSearchResult with an XML query declared as
    * GB2312 for the same user sign.
    */
   public static void mainw(String[] args) throws Exception{
        ExecJwsClient execService1 = new ExecJwsClient();
        execService1.Http = "http://203.0.113.10:81/services/NodeGWWebService?wsdl";
        Object v = execService1.Exec("getSearchCondition",new String[]{"mishu"});
        System.out.println(v);
        String searchxml = "<?xml version=\"1.0\" encoding=\"GB2312\" ?><root><usersign>mishu</usersign><workflows></workflows></root>";
        v = execService1.Exec("getSearchResult",new String[]{searchxml});
        System.out.println(v);
     }


   public static void main11(String[] args) throws Exception{
      ExecJwsClient execService1 = new ExecJwsClient();

      String xmlfile = "c:/00010.JPG";
      execService1.Http ="http://localhost:8080/axis2/services/MyTest?wsdl";

      new DataHandler(new FileDataSource(xmlfile));
      Object[] parms = {null};
      // Uses the three-argument Exec to give an explicit namespace for the operation.
      Object val = execService1.Exec("http://quickstart.samples/xsd","sendXMLFile2",parms);
   }

   /**
    * Sample run that fetches one record via getGwInfo, using a colon-separated key string.
    */
   public static void main0(String[] args) throws Exception{
      ExecJwsClient client = new ExecJwsClient();
      client.Http = "http://localhost/jws/MobileWork.jws?wsdl";
      Object[] parms = {"1:14192:0:2009"};
      Object val = client.Exec("getGwInfo",parms);
      System.out.println(val);
   }

   public static void main2(String[] args) throws Exception{
     ExecJwsClient client = new ExecJwsClient();
     client.Http = "http://localhost/jws/MobileWork.jws?wsdl";
     Object[] parms = {"10","1","10384"};
     Object val = client.Exec("getGwList",parms);
     // Expects the reply to be a two-dimensional String array with one row per record. A null
     // reply prints nothing.
     String[][] gwlist = (String[][])val;
     int gwLen = (gwlist==null)? 0:gwlist.length;
     for(int i=0;i<gwLen;i++){
       for(int j=0;j<gwlist[i].length;j++){   // 取每行的各个字段
    	   String fieldval = gwlist[i][j];   // 每个字段的值
    	   System.out.print(IncString.str_Replace(fieldval,"\n",""));
    	   // Pads each field to a width counted in platform-charset bytes: 90 for column 5 and 10
    	   // for the others. For example, a 4-byte value in column 0 gets 6 spaces, and a value
    	   // already at or over the width gets none.
    	   int flen = fieldval.getBytes().length;
    	   int maxlen = 10;
    	   if (j==5){
    		   maxlen = 90;
    	   }
    	   for(int n=flen;n<maxlen;n++){
    		   System.out.print(" ");
    	   }
       }
       System.out.println();
       // The separator is 100 repeats of three dashes, 300 characters in all.
       for(int n=0;n<100;n++){
           System.out.print("---");
       }
       System.out.println();
     }
  }

   public static void main1(String[] args) throws Exception{
     ExecJwsClient execService1 = new ExecJwsClient();
     try{
         Object[] parms = {null};
         execService1.Http = "http://localhost/services/NodeWebService?wsdl";
         Object val = execService1.Exec("isRegeditInDnsTree",new Object[]{"127.0.0.1"});
         // The reply is unboxed as an Integer. Any exception in this block is caught by the empty
         // handler below.
         int regtype = ((Integer)val).intValue();
         Object o = execService1.Exec("getCallNodeIP",null);
         System.out.println("regtype="+regtype+"--->"+o);
    }catch(Exception ex){

    }
   }
}
