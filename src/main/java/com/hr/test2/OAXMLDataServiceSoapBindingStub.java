/*
 * Client side of the single sendXMLData operation. A static block describes the operation once:
 * RPC/encoded, one DataHandler parameter named mdi, and no return value. Each send builds a new
 * Axis Call from the settings cached on the Stub (endpoint, credentials, timeout, port,
 * properties), sets the operation and SOAP 1.1, adds headers and attachments, and invokes with the
 * handler. An endpoint must be cached, for example through the URL constructor, before
 * sendXMLData, or it throws NoEndPointException.
 */
package com.hr.test2;

/**
 * Axis client stub for the OAXMLDataService port (rpc/encoded); the XML data goes as a MIME attachment.
 */
public class OAXMLDataServiceSoapBindingStub extends org.apache.axis.client.Stub implements OAXMLDataService {
    static org.apache.axis.description.OperationDesc [] _operations;

    static {
        _operations = new org.apache.axis.description.OperationDesc[1];
        org.apache.axis.description.OperationDesc oper;
        org.apache.axis.description.ParameterDesc param;
        oper = new org.apache.axis.description.OperationDesc();
        oper.setName("sendXMLData");
        // The parameter is typed as the xml-soap DataHandler, so Axis sends the handler's content
        // as an attachment rather than as inline text.
        param = new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("", "mdi"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("http://xml.apache.org/xml-soap", "DataHandler"), javax.activation.DataHandler.class, false, false);
        oper.addParameter(param);
        oper.setReturnType(org.apache.axis.encoding.XMLType.AXIS_VOID);
        oper.setStyle(org.apache.axis.constants.Style.RPC);
        oper.setUse(org.apache.axis.constants.Use.ENCODED);
        _operations[0] = oper;
    }

    /**
     * Given no service, a new Axis Service is created and no endpoint is cached, so sendXMLData
     * fails until one is set.
     */
    public OAXMLDataServiceSoapBindingStub() throws org.apache.axis.AxisFault {
         this(null);
    }

    public OAXMLDataServiceSoapBindingStub(java.net.URL endpointURL, javax.xml.rpc.Service service) throws org.apache.axis.AxisFault {
         this(service);
         // The endpoint is stored after the service is in place; createCall copies it onto every
         // Call.
         super.cachedEndpoint = endpointURL;
    }

    public OAXMLDataServiceSoapBindingStub(javax.xml.rpc.Service service) throws org.apache.axis.AxisFault {
        if (service == null) {
            super.service = new org.apache.axis.client.Service();
        } else {
            super.service = service;
        }
        ((org.apache.axis.client.Service)super.service).setTypeMappingVersion("1.2");
    }

    /**
     * Only settings that were actually set are copied, so Axis defaults stay in effect for the
     * rest; any failure while building the Call is wrapped in an AxisFault.
     */
    protected org.apache.axis.client.Call createCall() throws java.rmi.RemoteException {
        try {
            org.apache.axis.client.Call _call = super._createCall();
            if (super.maintainSessionSet) {
                _call.setMaintainSession(super.maintainSession);
            }
            if (super.cachedUsername != null) {
                _call.setUsername(super.cachedUsername);
            }
            if (super.cachedPassword != null) {
                _call.setPassword(super.cachedPassword);
            }
            if (super.cachedEndpoint != null) {
                _call.setTargetEndpointAddress(super.cachedEndpoint);
            }
            if (super.cachedTimeout != null) {
                _call.setTimeout(super.cachedTimeout);
            }
            if (super.cachedPortName != null) {
                _call.setPortName(super.cachedPortName);
            }
            // Every cached property is copied, with its key cast to String.
            java.util.Enumeration keys = super.cachedProperties.keys();
            while (keys.hasMoreElements()) {
                java.lang.String key = (java.lang.String) keys.nextElement();
                _call.setProperty(key, super.cachedProperties.get(key));
            }
            return _call;
        }
        catch (java.lang.Throwable _t) {
            throw new org.apache.axis.AxisFault("Failure trying to get the Call object", _t);
        }
    }

    public void sendXMLData(javax.activation.DataHandler mdi) throws java.rmi.RemoteException {
        if (super.cachedEndpoint == null) {
            throw new org.apache.axis.NoEndPointException();
        }
        org.apache.axis.client.Call _call = createCall();
        _call.setOperation(_operations[0]);
        _call.setUseSOAPAction(true);
        _call.setSOAPActionURI("");
        _call.setSOAPVersion(org.apache.axis.soap.SOAPConstants.SOAP11_CONSTANTS);
        // The operation's namespace is the endpoint URL itself, so the namespace of the request
        // element changes with the endpoint address.
        _call.setOperationName(new javax.xml.namespace.QName(super.cachedEndpoint.toString(), "sendXMLData"));

        setRequestHeaders(_call);
        setAttachments(_call);
        java.lang.Object _resp = _call.invoke(new java.lang.Object[] {mdi});

        // Axis can return a RemoteException as the response object instead of throwing it, so it
        // is rethrown here; any other response is dropped because the operation is void.
        if (_resp instanceof java.rmi.RemoteException) {
            throw (java.rmi.RemoteException)_resp;
        }
        // Attachments in the reply are collected after the call, while the Call object is still at
        // hand.
        extractAttachments(_call);
    }
}
