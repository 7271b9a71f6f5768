/*
 * Holds an id, a name and an ou string, set together by the constructor and printed by toString as
 * id=...;name=...;ou=....
 */
package com.cyvotia.webmail.soap;

public class xunit1 extends anyItem{

public String id;
public String name;
public String ou;

 public xunit1() {

 }
 public xunit1(
       String id,
       String name,
       String ou)
       {
         this.id=id;
         this.name=name;
         this.ou=ou;
       }

       public String toString()
       {
           return "id="+this.id+
                               ";name="+this.name+
                               ";ou="+this.ou
                               ;

       }

}
