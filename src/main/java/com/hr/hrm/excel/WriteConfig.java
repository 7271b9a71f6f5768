/*
 * A main routine loads an XML file through MyXml, takes the node array for "root" and "node", and
 * prints every value with its [row][column] position; readXML and saveConfig have empty bodies.
 */
package com.hr.hrm.excel;

import com.hr.util.MyXml;

import java.io.File;

import javax.servlet.http.HttpServletRequest;

public class WriteConfig {
    public void readXML() {
    }
    
    public void saveConfig(HttpServletRequest request) {
        
    }
    
    public static void main(String[] args) {
        MyXml myxml=new MyXml(new File("d:\\webserver\\xml\\config1.xml"));
        String[][] aa=myxml.getNodeArr("root", "", "node");
        for(int i=0;i<aa.length;i++) {
            for(int j=0;j<aa[i].length;j++) {
                System.out.println(aa[i][j]+"====aa["+i+"]["+j+"]");
            }
        }
    }
}
