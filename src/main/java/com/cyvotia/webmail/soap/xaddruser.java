/*
 * Holds one address-book contact as plain string fields: personal, organisation and home details.
 * The full constructor and toString cover most of these fields but not all of them, so some fields
 * only get values by direct assignment. Nothing is validated or parsed.
 */
package com.cyvotia.webmail.soap;

public class xaddruser extends anyItem{
   public String name;
public String email;
public String tel;
public String id;
public String birthday;
public String gr;//group
public String mark;
public String org;
public String unit;
public String title;
public String org_adr;
public String org_zip;
public String org_tel;
public String org_fax;
public String home_zip;
public String home_tel;
public String url;
public String im;
public String email1;
public String email2;
public String mday;//mark day
public String home_adr_county;
public String home_adr_state;
public String home_adr_city;
public String home_adr_street;
    public xaddruser() {
    }

    /**
     * There are no parameters for home_zip or home_tel, so those two fields stay null after this
     * constructor and must be assigned directly.
     */
    public xaddruser(
               String name,//将xaddrUser存入该对象中。
               String email,
               String tel,
               String id,
               String birthday,
               String gr,
               String mark,
               String org,
               String unit,
               String title,
               String org_adr,
               String org_zip,
               String org_tel,
               String org_fax,
               String url,
               String im,
               String email1,
               String email2,
               String mday,
               String home_adr_county,
               String home_adr_state,
               String home_adr_city,
               String home_adr_street ){
        this.name=name;
this.email=email;
this.tel=tel;
this.id=id;
this.birthday=birthday;
this.gr=gr;//group
this.mark=mark;
this.org=org;
this.unit=unit;
this.title=title;
this.org_adr=org_adr;
this.org_zip=org_zip;
this.org_tel=org_tel;
this.org_fax=org_fax;
this.url=url;
this.im=im;
this.email1=email1;
this.email2=email2;
this.mday=mday;//mark day
this.home_adr_county=home_adr_county;
this.home_adr_state=home_adr_state;
this.home_adr_city=home_adr_city;
this.home_adr_street=home_adr_street;
  }


    public String toString()
    {
       // Prints semicolon-separated key=value pairs with null as the text null. It leaves out
       // home_zip and home_tel and puts home_adr_city before county and state, so the output order
       // does not follow the field order.
       return "name="+this.name+
                ";email="+this.email+
                ";tel="+this.tel+
                ";id="+this.id+
                ";birthday="+this.birthday+
                ";gr="+this.gr+
                ";mark="+this.mark+
                ";org="+this.org+
                ";unit="+this.unit+
                ";title="+this.title+
                ";org_adr="+this.org_adr+
                ";org_zip="+this.org_zip+
                ";org_tel="+this.org_tel+
                ";org_fax="+this.org_fax+
                ";url="+this.url+
                ";im="+this.im+
                ";email1="+this.email1+
                ";email2="+this.email2+
                ";mday="+this.mday+
                ";home_adr_city="+this.home_adr_city+
                ";home_adr_county="+this.home_adr_county+
                ";home_adr_state="+this.home_adr_state+
                ";home_adr_street="+this.home_adr_street;
    }



}
