/*
 * Reads a tree configuration in XML and serves the data and links for the root, node rows and leaf
 * rows of a tree. The constructor parses the XML and finds the tree element. When the root is a
 * select, it first writes javascript: URLs from the option elements into the tree. It also puts a
 * parentid parameter into the PlatConfigTree's parameter hash if one is missing. For nodes, call
 * getNodeArray first, then getNodeName on each returned row, then getNodeHrefURL; leaves follow
 * the same order. Each step leaves state in fields that the next step reads.
 */
package com.hr.plat.common;

import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.MyHash;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

class TreeXMLDataInfo
{
  /**
   * The tree element: either the document root or, in select mode, the select's tree child; the
   * constructor caches its node and leaf children in the next two fields.
   */
  private Element rootElement;
  private Element nodeElement;
  private Element leafElement;
  /**
   * Set by getNodeArray and getLeafArray and later used by the href URL methods to expand URL
   * templates; null until those methods have run.
   */
  private DBResultSetDataOP nodeDataOP;
  private DBResultSetDataOP leafDataOP;
  /**
   * Field descriptors from each resultset; entry [i][0] is the field name, which the name methods
   * match against "tab_" plus the display field and store in the vars with its first four
   * characters removed.
   */
  private String[][] nodeFields;
  private String[][] leafFields;
  /**
   * Per-row variables, rebuilt by each getNodeName or getLeafName call and read by the matching
   * href URL method.
   */
  private MyHash nodeVars;
  private MyHash leafVars;
  private PlatConfigTree platConfigTree;

  public  TreeXMLDataInfo(PlatConfigTree _pltop,String treeconfigXML,MyHash parmhash)
  {
    InputStream in = null;
    try
    {
      platConfigTree = _pltop;
      if(treeconfigXML!=null)
      {
        // Drops the XML declaration because the text is re-encoded as UTF-8 below; otherwise an
        // encoding named in the declaration could make the parser misread the bytes.
        int offset = treeconfigXML.indexOf("?>");
        if(offset!=-1)
          treeconfigXML = treeconfigXML.substring(offset+2);
        in = new ByteArrayInputStream(treeconfigXML.getBytes("UTF-8"));
        SAXBuilder saxBuilder=new SAXBuilder();
        //不解析外部实体
        saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        Document doc=saxBuilder.build(in);
        Element rootEl = doc.getRootElement();

        if(rootEl.getName().equals("select")) //树模式，下拉列表方式
        {
          // Escaped because the value is placed inside a quoted JavaScript string within a
          // javascript: URL.
          String tablefieldname = escapeJsString(_pltop.getParmHash().getIgnoreCase("tablefieldname"));
          List optionList = rootEl.getChildren("option");
          int len = optionList.size();
          rootElement = rootEl.getChild("tree");
          //为根节点设置url
          rootElement.getChild("url").setText("javascript:setSelControlValue(\"\",\"\",1,\""+tablefieldname+"\")");
          for(int i=0; i<len;i++)
          {
            Element optionEl = (Element) optionList.get(i);
            String selVal = optionEl.getAttributeValue("value");
            String selTxt = optionEl.getTextTrim();
            int type = 0;
            // Example: value node:deptid with text deptname gives type 2 and the URL
            // javascript:setSelControlValue("${deptid}","${deptname}",2,"<field>"); equal value
            // and text give type 1. A later node: option overwrites the URL set by an earlier one,
            // and options with neither prefix are ignored.
            if(selVal.startsWith("node:"))
            {
              selVal = selVal.substring(5);
              type = selVal.equals(selTxt)?1:2;
              Element urlEl = rootElement.getChild("node").getChild("url");
              urlEl.setText("javascript:setSelControlValue(\"${"+selVal+"}\",\"${"+selTxt+"}\","+type+",\""+tablefieldname+"\")");
            }else if(selVal.startsWith("leaf:"))
            {
              selVal = selVal.substring(5);
              type = selVal.equals(selTxt)?1:2;
              Element urlEl = rootElement.getChild("leaf").getChild("url");
              urlEl.setText("javascript:setSelControlValue(\"${"+selVal+"}\",\"${"+selTxt+"}\","+type+",\""+tablefieldname+"\")");
            }
          }
        }else
          rootElement = doc.getRootElement();
        // Applies only when parentid is not yet a parameter. The value is the rootId attribute, or
        // -1 when that is absent or empty, and a non-empty request rootid overrides it; e.g. no
        // attribute and rootid 12 give parentid 12.
        if(!platConfigTree.getParmHash().containsParmName("parentid"))
        {
          String rootId = IncString.formatNull(rootElement.getAttributeValue("rootId"));
          if(rootId.equals(""))
            rootId="-1";
          String reqRootId = parmhash.get("rootid");
          if(!reqRootId.equals(""))
            rootId = reqRootId;
          platConfigTree.getParmHash().setIgnoreCase("parentid",rootId);
        }
        nodeElement = rootElement.getChild("node");
        leafElement = rootElement.getChild("leaf");
      }
    }catch(Exception ex)
    {
      // A parse failure is only logged, leaving the elements null so the getters below return null
      // or throw.
      Log.error(ex);
      ex.printStackTrace();
    }finally
    {
      try {if(in!=null) in.close();}catch(Exception ex){}
    }
  }

  private static String escapeJsString(String s)
  {
    if(s==null)
      return null;
    StringBuilder sb = new StringBuilder(s.length());
    for(int i=0;i<s.length();i++)
    {
      char c = s.charAt(i);
      if(Character.isLetterOrDigit(c) || c=='_' || c=='.' || c=='-')
        sb.append(c);
      else
        sb.append(String.format("\\u%04x",(int)c));
    }
    return sb.toString();
  }

  //////////树根文件
  public String getRootName()
  {
    // These three root getters throw a NullPointerException if the constructor did not set
    // rootElement, and getRootHrefTarget also throws when there is no url child.
    return rootElement.getChildText("name");
  }

  public String getRootHrefURL()
  {
    return rootElement.getChildText("url");
  }

  public String getRootHrefTarget()
  {
    return rootElement.getChild("url").getAttributeValue("target");
  }

  ///////树节点文件
  public String[][] getNodeArray()
  {
    String[][] InfoArray=null;
    try
    {
      // Returns null when there is no node element, no resultset, no rows, or on any exception;
      // otherwise row i, column j holds the value of field nodeFields[j][0].
      if(nodeElement!=null)
      {
        Element rsEl = nodeElement.getChild("resultset");
        if(rsEl!=null)
        {
          // Each call builds and stores a fresh query object and field list, which getNodeName and
          // getNodeHrefURL then rely on.
          nodeDataOP = DBResultSetDataOP.parseResultSet(rsEl);
          nodeDataOP.setPool(platConfigTree.getPool());
          // The tree's parameter hash carries the parentid set by the constructor, so the query
          // can use the current parent.
          nodeDataOP.setVarValueHash(platConfigTree.getParmHash());
          nodeFields = nodeDataOP.getDBFieldArray();
          MyHash[] rows = nodeDataOP.getRowData();
          int rowLen = rows==null?0:rows.length;
          int fieldLen = nodeFields==null?0:nodeFields.length;
          if(rowLen>0)
          {
            InfoArray=new String[rowLen][fieldLen];
            for(int i=0;i< rowLen ;i++)
            {
              for(int j=0;j<fieldLen;j++)
              {
                InfoArray[i][j] = rows[i].get(nodeFields[j][0]);
              }
            }
          }
        }
      }
    }catch(Exception ex)
    {
      ex.printStackTrace();
    }
    return InfoArray;
  }

  /**
   * Same steps as getNodeArray, but for the leaf element, storing leafDataOP and leafFields.
   */
  public String[][] getLeafArray()
  {
    String[][] InfoArray=null;
    try
    {
      if(leafElement!=null)
      {
        Element rsEl = leafElement.getChild("resultset");
        if(rsEl!=null)
        {
          leafDataOP = DBResultSetDataOP.parseResultSet(rsEl);
          leafDataOP.setPool(platConfigTree.getPool());
          leafDataOP.setVarValueHash(platConfigTree.getParmHash());
          leafFields = leafDataOP.getDBFieldArray();
          MyHash[] rows = leafDataOP.getRowData();
          int rowLen = rows==null?0:rows.length;
          int fieldLen = leafFields==null?0:leafFields.length;
          if(rowLen>0)
          {
            InfoArray=new String[rowLen][fieldLen];
            for(int i=0;i< rowLen ;i++)
            {
              for(int j=0;j<fieldLen;j++)
              {
                InfoArray[i][j] = rows[i].get(leafFields[j][0]);
              }
            }
          }
        }
      }
    }catch(Exception ex)
    {
      ex.printStackTrace();
    }
    return InfoArray;
  }

  public String getNodeName(String[] nodeValue)
  {
    // nodeValue must be a row returned by getNodeArray, indexed the same way as nodeFields.
    String nodeDisplay = "未知节点名称";
    try
    {
      nodeVars = new MyHash();
      int fieldLen = nodeFields==null?0:nodeFields.length;
      String displayField = nodeElement.getChildText("name");
      // Without a non-empty name child, the default text is returned and nodeVars stays empty.
      if(displayField!=null && !displayField.equals(""))
      {
        for(int i=0;i< fieldLen;i++)
        {
          // Example: fields tab_id and tab_title, name title and row {7, HR} return HR and set
          // nodeVars id=7 and title=HR.
          if(nodeFields[i][0].equals("tab_"+displayField))
          {
            nodeDisplay = nodeValue[i];
          }
          nodeVars.set(nodeFields[i][0].substring(4),nodeValue[i]);
        }
      }
    }catch(Exception ex)
    {
      ex.printStackTrace();
    }
    return nodeDisplay;
  }

  public String getNodeHrefURL()
  {
    try
    {
      // Returns null on any exception, for example when getNodeArray has not yet created
      // nodeDataOP.
      return nodeDataOP.parseVars(nodeElement.getChildText("url"),nodeVars);
    }catch(Exception ex){}
    return null;
  }

  public String getNodeHrefTarget()
  {
    // Returns null when there is no node element or no url child.
    try{return nodeElement.getChild("url").getAttributeValue("target");}catch(Exception ex){}
    return null;
  }


  /**
   * Leaf counterpart of getNodeName, filling leafVars from leafFields; on failure it also prints
   * the field and value counts.
   */
  public String getLeafName(String[] nodeValue)
  {
    String nodeDisplay = "未知节点名称";
    try
    {
      leafVars = new MyHash();
      int fieldLen = leafFields==null?0:leafFields.length;
      String displayField = leafElement.getChildText("name");
      if(displayField!=null && !displayField.equals(""))
      {
        for(int i=0;i< fieldLen;i++)
        {
          if(leafFields[i][0].equals("tab_"+displayField))
          {
            nodeDisplay = nodeValue[i];
          }
          leafVars.set(leafFields[i][0].substring(4),nodeValue[i]);
        }
      }
    }catch(Exception ex)
    {
      System.out.println("fieldLen="+leafFields.length+";nodeValue.length="+nodeValue.length);
      ex.printStackTrace();
    }
    return nodeDisplay;
  }

  public String getLeafHrefURL()
  {
    try
    {
      // Resolves through leafDataOP, so this returns null unless getLeafArray has run.
      return leafDataOP.parseVars(leafElement.getChildText("url"),leafVars);
    }catch(Exception ex){}
    return null;
  }

  public String getLeafHrefTarget()
  {
    // Returns null when there is no leaf element or no url child.
    try{return leafElement.getChild("url").getAttributeValue("target");}catch(Exception ex){}
    return null;
  }
}
