/*
 * Supplies the data and HTML for a tree of distribution nodes whose list comes from a remote
 * web-service client obtained through DistributeNodeInfo. getNodeValue asks the client for the
 * children of a parent id, and getNodeEvent renders each returned row as a checkbox and a label.
 * getRootNode first asks the service whether the local node is registered and otherwise emits a
 * script that redirects to an error page.
 */
package com.hr.distribute;

import com.hr.tree.TreeDataImpl;
import com.hr.util.ExecJwsClient;
import com.hr.util.IncString;
import com.hr.util.MyHash;

/**
 * 分布节点树，节点列表通过DNS服务获取
 */
public class SBNodeTree extends TreeDataImpl{
    
    private DistributeNodeInfo nodeInfo = null;
    private int counter = 0;
    private String nodeInfoName = "DistributeNodeInfo";
    ExecJwsClient client=null;
    
    public SBNodeTree(){  
        nodeInfo = new DistributeNodeInfo(getPool());                                    
    }
    /**
     * Fetches the client on first use and reuses it for every later remote call.
     */
    private ExecJwsClient getClient(){
       if(client==null){
           client=nodeInfo.getDNSWebServerClient();           
       }
      return client;
    }
    /**
     * Returns null when the remote call fails, after printing the stack trace, so callers must
     * treat null as no children.
     */
    public String[][] getNodeValue(String parentid) {      
        try{
            return (String[][])getClient().Exec("getNodeList", new Object[]{parentid});
        }catch(Exception ex){
            ex.printStackTrace();
        }
      return null;
    }
    
    /**
     * Expects at least six values: id, name, short name, code, IP address and port; the short name
     * and code are read but not used.
     */
    public String getNodeEvent(String[] parm1){
        String id=parm1[0];
        String nodename=parm1[1];
        String shortname=parm1[2];
        String nodeCode=parm1[3];
        String ipaddress=IncString.formatNull(parm1[4]);
        String serverProt=IncString.formatNull(parm1[5]);
        // A row whose IP is empty after formatNull gets a disabled checkbox and a label that calls
        // displaymember with the id.
        boolean cancheck=!ipaddress.equals("");
        if(cancheck) return "<input serverProt='"+serverProt+"' nodeName='"+nodename+"' nodeIpAddress='"+ipaddress+"' type='checkbox' id='node_"+id+"' name='nodes' value='"+id+"'>"
                            +"<label for='node_"+id+"' onclick='' style='cursor:hand'>"+nodename+"</label>";
        return "<input type='checkbox' disabled ><label  onclick='displaymember("+id+")' style='cursor:hand'>"+nodename+"</label>";
    }

    public String getRootNode(){
      int regtype=0;
      MyHash localnode = nodeInfo.getLocalNodeInfo();
      if(localnode!=null){               
          try{
              regtype = ((Integer)getClient().Exec("isRegeditInDnsTree",new Object[]{localnode.getIgnoreCase("IPAddress")})).intValue(); 
          }catch(Exception ex){  
             String msg=ex.getMessage();
             // regtype stays 0 without local node info and becomes -1 when the failure message
             // mentions ConnectException; only the service answer 2 shows the root label.
             if(msg!=null && msg.indexOf("ConnectException")!=-1) regtype=-1;
             ex.printStackTrace();
          }                                                 
      }    
      if(regtype!=2) return "<script>window.location.replace('../RunDistribute/errorAlertPage.jsp?regtype="+regtype+"');</script>";
      return "系统节点信息";   
    }
        
    /**
     * No leaves are supplied, so the tree shows nodes only.
     */
    public String[][] getLeafValue(String parentid){
        return (String[][])null;
    }
    public String getLeafEvent(String[] tt){
        return null;
    }
        public static void main(String args[]) {
        
    }
}
