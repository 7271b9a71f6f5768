/*
 * Holds one master/slave table relationship read from a relationship XML element and its fk
 * children, and turns the key pairs into a SQL join condition.
 */
package com.hr.plat.common;

import java.util.List;

import org.jdom.Element;

/**
 * 表间关系
 */
class RsRelationship{
  private String master;
  private String masterCname;
  private String slave;
  private String slaveCname;
  /**
   * Each row is masterkey, masterkeycname, slavekey, slavekeycname, in fk element order.
   */
  private String[][] fkArray;
  
  public RsRelationship(Element relationshipEl){
    this.master=relationshipEl.getAttributeValue("master");
    this.masterCname=relationshipEl.getAttributeValue("mastercname");
    this.slave=relationshipEl.getAttributeValue("slave");
    this.slaveCname=relationshipEl.getAttributeValue("slavecname");
    
    List fkList=relationshipEl.getChildren("fk");
    int fkLen=fkList.size();
    // Attributes missing on an fk element stay null in the array.
    this.fkArray=new String[fkLen][4];
    for(int i=0;i<fkLen;i++){
      Element fkEl=(Element)fkList.get(i);
      String masterkey=fkEl.getAttributeValue("masterkey");
      String masterkeycname=fkEl.getAttributeValue("masterkeycname");
      String slavekey=fkEl.getAttributeValue("slavekey");
      String slavekeycname=fkEl.getAttributeValue("slavekeycname");
      
      this.fkArray[i][0]=masterkey;
      this.fkArray[i][1]=masterkeycname;
      this.fkArray[i][2]=slavekey;
      this.fkArray[i][3]=slavekeycname;
    }
  }
  
  /**
   * For example, key pairs ID→MID and Y→MY with aliases m and s give "s.MID=m.ID AND s.MY=m.Y";
   * with no fk children the result is null.
   */
  public String toJoinSql(String masterAlias,String slaveAlias){
    int fkLen=this.fkArray.length;
    
    String joinsql=null;
    for(int i=0;i<fkLen;i++){
      String masterkey=this.fkArray[i][0];
      String slavekey=this.fkArray[i][2];
      
      if (joinsql==null){
        joinsql=slaveAlias+"."+slavekey+"="+masterAlias+"."+masterkey;
      }else{
        joinsql+=" AND "+slaveAlias+"."+slavekey+"="+masterAlias+"."+masterkey;
      }
    }
    return joinsql;
  }

  public String getMaster() {
    return master;
  }

  public String getMasterCname() {
    return masterCname;
  }

  public String getSlave() {
    return slave;
  }

  public String getSlaveCname() {
    return slaveCname;
  }

  public String[][] getFkArray() {
    return fkArray;
  }
  
}
