/*
 * Describes an organisational unit or member. Three constructors each fill a different subset of
 * the fields, and the rest stay null.
 */
package com.cyvotia.webmail.soap;

public class xunit extends anyItem{
public String id;
public String name;
public String pathname;
public String path;
public String mail;

  public xunit() {
  }

   public xunit(
         String id,
         String name
         )
   {
     this.id=id;
     this.name=name;
   }

   public xunit(
             String id,
             String name,
             String mail
             )
       {
         this.id=id;
         this.name=name;
         this.mail=mail;
       }



   /**
    * The order here is path and pathname first, then id and name, which is not the field order, so
    * a positional call with id first would put it into path.
    */
   public xunit(
       String path,
       String pathname,
       String id,
       String name
       )
       {
         this.id=id;
         this.name=name;
         this.path=path;
         this.pathname=pathname;

       }


public String toString()
{
    // Prints every field whichever constructor was used, so unset ones appear as null, for example
    // id=2;name=Sales;mail=null;path=null;pathname=null.
    return "id="+this.id+
                        ";name="+this.name+
                        ";mail="+this.mail+
                        ";path="+this.path+
                        ";pathname="+this.pathname
                        ;

}
}
