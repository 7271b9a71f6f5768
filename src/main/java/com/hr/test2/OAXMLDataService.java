/*
 * Remote interface of a SOAP service that takes one data attachment per call.
 */
package com.hr.test2;

import java.rmi.Remote;
import java.rmi.RemoteException;

import javax.activation.DataHandler;

public interface OAXMLDataService extends Remote {

    public void sendXMLData(DataHandler mdi) throws RemoteException;
}
