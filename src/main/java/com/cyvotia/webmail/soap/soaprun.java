/*
 * Builds one Axis RPC call per callMethod invocation against the address stored by setWSDL, so
 * setWSDL must be called first. Each argument is declared as an xsd:string input named param0,
 * param1 and so on. The reply is wrapped in a HashMap under "return". When a return type name is
 * given, returnClass is registered as a bean mapping for that name in the given namespace, so the
 * reply is deserialized into an instance of that class.
 */
package com.cyvotia.webmail.soap;

import java.util.HashMap;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.encoding.XMLType;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;

/**
 * 调用webmail的SOAP接口(rpc/encoded,参数都是字符串);返回值放在HashMap的"return"下.
 * 返回类型名为null时按字符串读取,否则按returnClass(如xuser)的字段读取.
 */
public class soaprun {
    private String wsdl = null;

    public void setWSDL(String wsdl) {
        this.wsdl = wsdl;
    }

    public HashMap callMethod(String portName, String methodName, String[] args, String namespace,
                              String returnType, Class returnClass) throws Exception {
        Call call = (Call) new Service().createCall();
        // Cuts the stored address at the first ?, so an address ending in ?wsdl becomes the
        // endpoint without its query part.
        int q = wsdl.indexOf('?');
        call.setTargetEndpointAddress(q == -1 ? wsdl : wsdl.substring(0, q));
        call.setPortName(new QName(namespace, portName));
        call.setOperationName(new QName(namespace, methodName));
        // The SOAPAction header is the namespace and the method name joined by #.
        call.setSOAPActionURI(namespace + "#" + methodName);
        for (int i = 0; i < args.length; i++) {
            call.addParameter("param" + i, XMLType.XSD_STRING, ParameterMode.IN);
        }
        if (returnType == null) {
            call.setReturnType(XMLType.XSD_STRING);
        } else {
            QName type = new QName(namespace, returnType);
            call.registerTypeMapping(returnClass, type, new BeanSerializerFactory(returnClass, type),
                                     new BeanDeserializerFactory(returnClass, type));
            call.setReturnType(type, returnClass);
        }
        HashMap hm = new HashMap();
        hm.put("return", call.invoke(args));
        return hm;
    }
}
