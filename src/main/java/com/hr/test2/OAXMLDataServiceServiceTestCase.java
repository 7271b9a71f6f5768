/*
 * A manual client run that gets a stub from the locator, sets a one-minute timeout and sends
 * c:/test.mdi as a DataHandler attachment through sendXMLData. A ServiceException has its linked
 * cause printed and becomes a JUnit AssertionFailedError.
 */
package com.hr.test2;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;

public class OAXMLDataServiceServiceTestCase  {
    public OAXMLDataServiceServiceTestCase()
    {
    }

    public static void main(String[] args) throws Exception
    {
        OAXMLDataServiceSoapBindingStub binding;
        try {
            // Because the locator returns null on an AxisFault, binding can be null here, and
            // setTimeout would then throw NullPointerException.
            binding = (OAXMLDataServiceSoapBindingStub)
                          new OAXMLDataServiceServiceLocator().getOAXMLDataService();
        }
        catch (javax.xml.rpc.ServiceException jre) {
            if(jre.getLinkedCause()!=null)
                jre.getLinkedCause().printStackTrace();
            throw new junit.framework.AssertionFailedError("JAX-RPC ServiceException caught: " + jre);
        }

        // Time out after a minute
        binding.setTimeout(60000);

        //test attachments

        DataHandler test=new DataHandler(new FileDataSource("c:/test.mdi"));

        binding.sendXMLData(test);



    }

}
