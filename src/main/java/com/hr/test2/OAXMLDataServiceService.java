/*
 * JAX-RPC service interface that gives the endpoint address and OAXMLDataService proxies, for the
 * default address or a given URL.
 */
package com.hr.test2;

import java.net.URL;

import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;

public interface OAXMLDataServiceService extends Service {
    public String getOAXMLDataServiceAddress();

    public OAXMLDataService getOAXMLDataService() throws ServiceException;

    public OAXMLDataService getOAXMLDataService(URL portAddress) throws ServiceException;
}
