/*
 * Provisions a mail account on first use and returns its external auth key joined with mailbox
 * info, using SOAP calls through one shared soaprun instance. Lookup, creation, password change
 * and key retrieval go to the org WSDL with fixed admin credentials, and the mailbox query goes to
 * the endpoint WSDL with the user's own password. Each call stores its result map in the shared hm
 * field. getvals runs the sequence: lookup, optional create, password sync, then key and mailbox
 * info.
 */
package com.cyvotia.webmail.soap;

import java.util.HashMap;

public class GetValues{
    public String endpoint =
        "http://203.0.113.5:8080/webservice/wuser.php?wsdl";
    public String org =
        "http://203.0.113.5:8080/webservice/worg.php?wsdl";

    /**
     * Every method shares this instance, so each one sets its WSDL before calling; otherwise a
     * call would go to whichever URL was set last.
     */
    soaprun srun = new soaprun();
    public HashMap hm;

    public String orgpass="<ORG_ADMIN_PASSWORD>";
    public String orgadmin="admin@corp.example";
    public String orgid="1";


    /**
     * Returns the text of the return entry. If the call throws, or the map has no return entry, it
     * returns an empty string, and getvals treats that as a missing account.
     */
    public String getuser(String UName,String UPass)
    {
        String getUser ="";
        try {
        srun.setWSDL(
                org);

        hm = srun.callMethod("orgapiPort",
                             "org_userget",
                             new String[]{orgadmin,
                             orgpass,
                             orgid,
                             UName+"@corp.example"
                             }, "urn:orgapi", "xuser", xuser.class);
        getUser = hm.get(
                "return").
                toString();

    }
        catch(Exception e)
        {
            System.out.println("errorprint::" + e.toString());
        }
        return getUser;
    }


    public void adduser(String UName,String UPass)
    {

        try {
            srun.setWSDL(org);

            hm = srun.callMethod("orgapiPort",
                                 "org_adduser",
                                 new String[]{orgadmin,
                                 orgpass,orgid,UName+"@corp.example",
                                 UName,UPass,"1","mail.corp.example",""}, "urn:orgapi", null, null);

    }
        catch(Exception e)
        {
            e.printStackTrace();
            // Failures are rethrown unchecked, so getvals stops before it requests the key and
            // mailbox info.
            throw new RuntimeException(e); }
    }

    public void changeuserpass(String UName,String UPass)
    {

        try {
            srun.setWSDL(org);

            // Sends the new password as a pass= setting. This runs on every getvals call, even
            // right after the account was created with the same password.
            hm = srun.callMethod("orgapiPort",
                                 "org_userchange",
                                 new String[]{orgadmin,
                                 orgpass,orgid,UName+"@corp.example","pass="+UPass}, "urn:orgapi", null, null);
            System.out.print(hm.get("return"));

    }
        catch(Exception e)
        {
            e.printStackTrace();
            throw new RuntimeException(e); }

    }

    public String getkey(String UName,String UPass)
    {
        String getKey="";
        try {
            srun.setWSDL(org);
            hm = srun.callMethod("orgapiPort",
                                 "get_ext_authkey",
                                 new String[]{orgadmin,
                                 orgpass,
                                 UName+"@corp.example"}, "urn:orgapi", null, null);
            getKey = hm.get(
                "return").toString();
    }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return getKey;
    }

    public String getmails(String UName,String UPass)
    {
        String getmails = "";
        try {
        // Logs in as the user, not the admin, against the other WSDL.
        srun.setWSDL(endpoint);
        hm =srun.callMethod("msgapiPort",
                             "g7_boxinfo",
                             new String[]{UName+"@corp.example", UPass,"yes"},
                             "urn:msgapi","xboxinfo", xboxinfo.class);
        getmails = hm.get("return").toString();
    }
    catch(Exception e)
    {e.printStackTrace();}
         return getmails;
    }

    public String getvals(String UName,String UPass)
    {
        String vals="";
        // create the user on first use, then sync the password
        if(  getuser(UName,UPass).length()<1)
            adduser(UName, UPass);
        changeuserpass(UName,UPass);
        // Joins the two results with a semicolon. For example, key abc and mailbox text
        // mailnum=3;newmailnum=1;size=20 give abc;mailnum=3;newmailnum=1;size=20. If the key or
        // mailbox call fails, its side is empty.
        vals=getkey(UName,UPass)+";"+getmails(UName,UPass);
        return vals;
    }


    public static void main(String args[])
     {

          }

    }
