/*
 * Loads one sheet's export mapping from an XML file, read as gb2312, and keeps its parts in fields
 * for callers to read through the getters. The constructor does all the work: it finds the sheet
 * element under workbook_<sysid>, resolves the parameter map, copies the pageset map and the
 * datasource text, then builds a nested list from the cells elements and a flat list from
 * celllist/cell. Each cell becomes a MyHash of its XML attributes plus a "cellvalue" entry holding
 * its text. The header and footer lists start empty and change only through their setters.
 */
package com.hr.mj;

import com.hr.basic.Parm;
import com.hr.util.BaseDataOP;
import com.hr.util.ConnectionPool;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.MyHash;
import com.hr.util.d;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.dom4j.Element;

public class ParseExportExcelXML
{
  /**
   * Parameter name to resolved value, filled once in the constructor from the sheet's parms
   * element.
   */
  private MyHash parmHash;
  /**
   * Name/value pairs of the sheet's pageset element, stored without resolving.
   */
  private MyHash pagesetHash;
  /**
   * One entry per cells element; each entry is an ArrayList of MyHash, one per child element in
   * document order.
   */
  private ArrayList cellsArrayList;
  /**
   * Flat list of MyHash, one per celllist/cell element, in document order.
   */
  private ArrayList celllistArrayList;
  private ArrayList headerArrayList;
  private ArrayList fotterArrayList;
  private String datasource;
  private String sheetName;
  public ParseExportExcelXML(String xmlFile,int sysid,String sheetName)
  {
    Dom4jReadXML dom4j = null;
    // No connection pool is passed, because only the conversion and value-parsing helpers are used
    // here.
    SzhbjUtil util = new SzhbjUtil(null);//不需要链接接口
    File xml = new File(xmlFile);
    // A missing file returns before any field is set, so every getter, getSheetName included,
    // returns null.
    if(!xml.exists())
    {
      Log.debug("系统找不到"+xml+"文件。");
      return;
    }
    try
    {
      dom4j = new Dom4jReadXML(xmlFile,"gb2312");
      {
        parmHash = new MyHash();
        pagesetHash = new MyHash();
        cellsArrayList = new ArrayList();
        celllistArrayList = new ArrayList();
        headerArrayList = new ArrayList();
        fotterArrayList = new ArrayList();
        setSheetName(sheetName);
        
        Element sheetElement = dom4j.getSingleElement("root/workbook_"+sysid+"/sheet[@sheetname='"+sheetName+"']");
        Element parmsElement = dom4j.getSingleElement(sheetElement,"parms");
        MyHash parmHashTemp = util.convertHashtableToMyHash(dom4j.getElementNodeNameAndValue(parmsElement));
        MyHash hashTemp = new MyHash();
        // Each raw value is parsed against the whole raw map. Results go into a separate map, so
        // the map being enumerated is not changed during the loop.
        Enumeration en = parmHashTemp.getKeys();
        while(en.hasMoreElements())
        {
          String key = (String)en.nextElement();
          String val = util.parseValue(parmHashTemp, parmHashTemp.get(key));
          hashTemp.set(key, val);
        }
        setParmHash(hashTemp);
        Element pagesetElement = dom4j.getSingleElement(sheetElement,"pageset");
        MyHash pagesetHashTemp = util.convertHashtableToMyHash(dom4j.getElementNodeNameAndValue(pagesetElement));
        setPagesetHash(pagesetHashTemp);
        // If the datasource lookup yields null, this call throws, and the catch below leaves the
        // all-null state.
        setDatasource(dom4j.getSingleElement(sheetElement,"datasource").getStringValue());
        
        //*********************由sheetName节点下的cells解析出cellsArray
        List celllist = dom4j.getElementList(sheetElement,"cells");
        // A null list counts as zero cells elements, leaving the list empty rather than null.
        int celllist_len = (celllist==null)?0:celllist.size();
        for(int i=0;i<celllist_len;i++)
        {
          ArrayList templist = new ArrayList();
          Element cell_element = (Element)celllist.get(i);
          List cell_el_list  = cell_element.elements();
          int cell_el_list_len = (cell_el_list==null)?0:cell_el_list.size();
          for(int j=0;j<cell_el_list_len;j++)
          {
            Element cell_el_list_j = (Element)cell_el_list.get(j);
            MyHash cellhash = util.convertHashtableToMyHash(dom4j.getElementAttributeNameAndValue(cell_el_list_j));
            //表示然后值是cell的文本
            cellhash.set("cellvalue",IncString.formatNull(cell_el_list_j.getStringValue()));
            templist.add(j,cellhash);
          }
          // Indexes rise from 0 with nothing skipped, so add(i, ...) appends.
          cellsArrayList.add(i,templist);
        }
        //*********************由sheetName节点下的celllist解析出celllistArrayList
        List celllist_el = dom4j.getElementList(sheetElement,"celllist/cell");
        int celllist_el_len = (celllist_el==null)?0:celllist_el.size();
        for(int i=0;i<celllist_el_len;i++)
        {
          Element celllist_el_cell = (Element)celllist_el.get(i);
          MyHash cellhash = util.convertHashtableToMyHash(dom4j.getElementAttributeNameAndValue(celllist_el_cell));
          cellhash.set("cellvalue",IncString.formatNull(celllist_el_cell.getStringValue()));
          celllistArrayList.add(i,cellhash);
        }
      }
    }
    catch(Exception e)
    {
      Log.debug(e,"解析配置文件出错,请检查XML文件["+xmlFile+"]是否合法.");
      // Everything except sheetName is nulled, so callers can test for null to detect a failed
      // parse.
      parmHash = null;
      pagesetHash = null;
      cellsArrayList = null;
      celllistArrayList = null;
      headerArrayList = null;
      fotterArrayList = null;
      datasource = null;
      return;
    }
    finally
    {
      // Runs whether parsing succeeded or failed; dom4j stays null if the reader itself could not
      // be built.
      if(dom4j!=null)
      {
        dom4j.closeAll();
      }
    }
  }
  /**
   * 测试
   */
  public static void main(String[] args)
  {
    // Manual test: builds the mapping path from the RootRealPath config value, then parses
    // workbook 1 with a fixed sheet name and discards the result.
    Object pool = ConnectionPool.getPool();
    BaseDataOP op = new BaseDataOP(pool);
    String RootRealPath = Parm.getConfigInfo("RootRealPath",op);
    String xmlFile = d.addPath(RootRealPath,"RunImpExp"+d.fgh()+"excelExportMapping.xml");
    new ParseExportExcelXML(xmlFile,1,"办公用品信息表");
  }
  public ArrayList getCelllistArrayList()
  {
    return celllistArrayList;
  }
  public void setCelllistArrayList(ArrayList celllistArrayList)
  {
    this.celllistArrayList = celllistArrayList;
  }
  public ArrayList getCellsArrayList()
  {
    return cellsArrayList;
  }
  public void setCellsArrayList(ArrayList cellsArrayList)
  {
    this.cellsArrayList = cellsArrayList;
  }
  public ArrayList getFotterArrayList()
  {
    return fotterArrayList;
  }
  public void setFotterArrayList(ArrayList fotterArrayList)
  {
    this.fotterArrayList = fotterArrayList;
  }
  public ArrayList getHeaderArrayList()
  {
    return headerArrayList;
  }
  public void setHeaderArrayList(ArrayList headerArrayList)
  {
    this.headerArrayList = headerArrayList;
  }
  public MyHash getPagesetHash()
  {
    return pagesetHash;
  }
  public void setPagesetHash(MyHash pagesetHash)
  {
    this.pagesetHash = pagesetHash;
  }
  public MyHash getParmHash()
  {
    return parmHash;
  }
  public void setParmHash(MyHash parmHash)
  {
    this.parmHash = parmHash;
  }
  public String getDatasource()
  {
    return datasource;
  }
  public void setDatasource(String datasource)
  {
    this.datasource = datasource;
  }
  public String getSheetName()
  {
    return sheetName;
  }
  public void setSheetName(String sheetName)
  {
    this.sheetName = sheetName;
  }
}
