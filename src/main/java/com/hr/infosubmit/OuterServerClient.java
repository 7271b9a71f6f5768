/*
 * Wraps a SOAP client for a remote NodeWebService. Each operation first checks whether the server
 * exposes the newer operation, and falls back to the older getRemoteInfo or uploadInfo calls when
 * it does not. The department name read by the older path in sayhello is kept in outerServerDept,
 * so getOuterServerFromDept only returns a value after such a call.
 */
package com.hr.infosubmit;

import com.hr.util.ExecJwsClient;
import com.hr.util.Log;

import java.io.File;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;

public class OuterServerClient
{
  private String wsdlPath = "services/NodeWebService?wsdl";

  private ExecJwsClient client = null;

  private String outerServerDept = null;

  public OuterServerClient(String outerserverinfo)
  {
    client = new ExecJwsClient();
    client.Http = new StringBuffer().append("http://").append(outerserverinfo)
        .append("/").append(wsdlPath).toString();
  }

  public int getVersion() throws Exception
  {
    int version = 1;
    // A server that exposes sayhello counts as version 2; any other server counts as version 1.
    if (client.haveOperationMethod("sayhello"))
    {
      version = 2;
    }
    return version;
  }

  public String sayhello(String loginusername, String loginpassword)
      throws Exception
  {
    if (client.haveOperationMethod("sayhello"))
    {
      return String.valueOf(client.Exec("sayhello", new String[]
      { loginusername, loginpassword }));
    }
    // Older servers have no login call, so the basic info XML is fetched with argument "1", the
    // department name is kept, and "0" is returned.
    Object[] parms =
    { "1" };
    String xml = (String) client.Exec("getRemoteInfo", parms);
    XxbsParse xxparse = new XxbsParse(null);
    xxparse.onParseInfosubmitBasicXmlInfo(xml);
    outerServerDept = xxparse.getUserDetpName();
    return "0";
  }

  /**
   * Null until sayhello has taken the fallback path.
   */
  public String getOuterServerFromDept()
  {
    return outerServerDept;
  }

  public String[][] getInfoTypeArry(String loginusername,
      String loginuserpassword, int targetorgId, int sysid) throws Exception
  {
    String[][] types = null;
    if (client.haveOperationMethod("getInfoTypeArry"))
    {
      String[] parms =
      { loginusername, loginuserpassword, String.valueOf(targetorgId),
          String.valueOf(sysid) };
      types = (String[][]) client.Exec("getInfoTypeArry", parms);
    } else
    {
      // The fallback info XML only carries the types for sysid 1, so any other sysid is rejected.
      if (sysid != 1)
      {
        throw new Exception("上级程序版本不支持当前操作");
      }
      Object[] parms =
      { "1" };
      String xml = (String) client.Exec("getRemoteInfo", parms);
      XxbsParse xxparse = new XxbsParse(null);
      xxparse.onParseInfosubmitBasicXmlInfo(xml);
      types = xxparse.getXxlb();
    }
    return types;
  }

  public String[][] getOuterOrgDepts(int superior_id)
  {
    String[][] ref = null;
    try
    {
      // Returns null when the operation is missing or the call fails; failures are printed and
      // logged, not thrown.
      if (client.haveOperationMethod("getOrgListInfo"))
      {
        try
        {
           ref = (String[][]) client.Exec("getOrgListInfo",
            new String[]
            { String.valueOf(superior_id) });
        } catch (Exception ex)
        {
         ex.printStackTrace();
        }
      }
    } catch (Exception e)
    {
      e.printStackTrace();
      Log.error(e);
    }
    return ref;
  }

  public void sendInfoXML(String loginusername, String loginuserpassword,
      int targetorgId, int sysid, File xmlfile) throws Exception
  {
    // The newer operation sends credentials, target org and sysid along with the file attachment,
    // while the older uploadInfo sends only the file.
    if (client.haveOperationMethod("sendInfoXML"))
    {
      DataHandler dh = new DataHandler(new FileDataSource(xmlfile));
      Object[] parms =
      { loginusername, loginuserpassword, String.valueOf(targetorgId),
          String.valueOf(sysid), dh };
      client.Exec("sendInfoXML", parms);
    } else
    {
      DataHandler dh = new DataHandler(new FileDataSource(xmlfile));
      Object[] parms =
      { dh };
      client.Exec("uploadInfo", parms);
    }

  }

  public static void main(String[] args)
  {
  }
}
