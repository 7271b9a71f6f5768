/*
 * Wraps a single name string. toString prints name=value, or name=null when the name is unset.
 */
package com.cyvotia.webmail.soap;

public class xvalue extends anyItem{

  public String name ;

    public xvalue() {
        }
  public xvalue(
             String name
             )
             {
               this.name=name;
      }

             public String toString()
             {
                 return "name="+this.name
                                     ;

             }

    }
