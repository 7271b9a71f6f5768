/*
 * An Axis service locator that builds OAXMLDataServiceSoapBindingStub proxies. It keeps a mutable
 * endpoint address and WSDD port name. Each getOAXMLDataService or getPort call creates a new stub
 * against the address held at that moment. setEndpointAddress accepts only the port name
 * OAXMLDataService, and getPorts reports that single port.
 */
package com.hr.test2;

public class OAXMLDataServiceServiceLocator extends org.apache.axis.client.Service implements OAXMLDataServiceService {

    // Use to get a proxy class for OAXMLDataService
    private java.lang.String OAXMLDataService_address = "http://203.0.113.10:8080/sjzx/OAXMLDataService.jws";

    public java.lang.String getOAXMLDataServiceAddress() {
        return OAXMLDataService_address;
    }

    // The WSDD service name defaults to the port name.
    private java.lang.String OAXMLDataServiceWSDDServiceName = "OAXMLDataService";

    public java.lang.String getOAXMLDataServiceWSDDServiceName() {
        return OAXMLDataServiceWSDDServiceName;
    }

    public void setOAXMLDataServiceWSDDServiceName(java.lang.String name) {
        OAXMLDataServiceWSDDServiceName = name;
    }

    public OAXMLDataService getOAXMLDataService() throws javax.xml.rpc.ServiceException {
       java.net.URL endpoint;
        try {
            // A malformed address string is rethrown as a ServiceException carrying the URL error.
            endpoint = new java.net.URL(OAXMLDataService_address);
        }
        catch (java.net.MalformedURLException e) {
            throw new javax.xml.rpc.ServiceException(e);
        }
        return getOAXMLDataService(endpoint);
    }

    public OAXMLDataService getOAXMLDataService(java.net.URL portAddress) throws javax.xml.rpc.ServiceException {
        try {
            OAXMLDataServiceSoapBindingStub _stub = new OAXMLDataServiceSoapBindingStub(portAddress, this);
            _stub.setPortName(getOAXMLDataServiceWSDDServiceName());
            return _stub;
        }
        catch (org.apache.axis.AxisFault e) {
            // An AxisFault while building the stub is swallowed and null is returned, so callers
            // get no exception here.
            return null;
        }
    }

    /**
     * Stubs take the URL when they are created, so a new address affects only stubs obtained
     * afterwards.
     */
    public void setOAXMLDataServiceEndpointAddress(java.lang.String address) {
        OAXMLDataService_address = address;
    }

    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public java.rmi.Remote getPort(Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
        try {
            // This is true for OAXMLDataService or any of its supertypes, such as java.rmi.Remote;
            // a null argument throws inside the try and is wrapped as a ServiceException.
            if (OAXMLDataService.class.isAssignableFrom(serviceEndpointInterface)) {
                OAXMLDataServiceSoapBindingStub _stub = new OAXMLDataServiceSoapBindingStub(new java.net.URL(OAXMLDataService_address), this);
                _stub.setPortName(getOAXMLDataServiceWSDDServiceName());
                return _stub;
            }
        }
        catch (java.lang.Throwable t) {
            throw new javax.xml.rpc.ServiceException(t);
        }
        // Reached when the requested interface is unrelated to OAXMLDataService.
        throw new javax.xml.rpc.ServiceException("There is no stub implementation for the interface:  " + (serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName()));
    }

    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public java.rmi.Remote getPort(javax.xml.namespace.QName portName, Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
        // With no port name, selection falls back to the interface alone.
        if (portName == null) {
            return getPort(serviceEndpointInterface);
        }
        java.lang.String inputPortName = portName.getLocalPart();
        // A matching local name returns the default stub whatever interface is passed; any other
        // name builds a stub by interface and relabels it with the given QName.
        if ("OAXMLDataService".equals(inputPortName)) {
            return getOAXMLDataService();
        }
        else  {
            java.rmi.Remote _stub = getPort(serviceEndpointInterface);
            ((org.apache.axis.client.Stub) _stub).setPortName(portName);
            return _stub;
        }
    }

    public javax.xml.namespace.QName getServiceName() {
        return new javax.xml.namespace.QName("http://203.0.113.10:8080/sjzx/OAXMLDataService.jws", "OAXMLDataServiceService");
    }

    /**
     * Built lazily on the first getPorts call and then reused.
     */
    private java.util.HashSet ports = null;

    public java.util.Iterator getPorts() {
        if (ports == null) {
            ports = new java.util.HashSet();
            ports.add(new javax.xml.namespace.QName("http://203.0.113.10:8080/sjzx/OAXMLDataService.jws", "OAXMLDataService"));
        }
        return ports.iterator();
    }

    /**
    * Set the endpoint address for the specified port name.
    */
    public void setEndpointAddress(java.lang.String portName, java.lang.String address) throws javax.xml.rpc.ServiceException {
        
if ("OAXMLDataService".equals(portName)) {
            setOAXMLDataServiceEndpointAddress(address);
        }
        else 
{ // Unknown Port Name
            throw new javax.xml.rpc.ServiceException(" Cannot set Endpoint Address for Unknown Port" + portName);
        }
    }

    /**
    * Set the endpoint address for the specified port name.
    */
    public void setEndpointAddress(javax.xml.namespace.QName portName, java.lang.String address) throws javax.xml.rpc.ServiceException {
        // Only the local part is compared, so the QName's namespace is ignored.
        setEndpointAddress(portName.getLocalPart(), address);
    }

}
