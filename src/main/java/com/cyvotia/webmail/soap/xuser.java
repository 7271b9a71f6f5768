package com.cyvotia.webmail.soap;

/**
 * Bean that soaprun can map a SOAP return type onto; toString joins the three fields as
 * id=...;name=...;mail=....
 */
public class xuser extends anyItem{
    public String id;
    public String name;
    public String mail;

    public xuser() {
    }

    public String toString()
    {
        return "id="+this.id+
                            ";name="+this.name+
                            ";mail="+this.mail;
    }
}
