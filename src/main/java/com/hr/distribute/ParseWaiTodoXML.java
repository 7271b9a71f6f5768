/*
 * Parses an XML list of inbox to-do documents into two totals and a table with six string columns
 * per document. The constructor does all the work at once: parseXml builds a JDOM document, the
 * root supplies the page and row totals, and each document child fills one row from its attributes
 * and child text. Any failure is logged together with the raw XML and rethrown wrapped, so a
 * caller gets either a filled object or an exception.
 */
package com.hr.distribute;

import com.hr.util.IncString;
import com.hr.util.Log;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class ParseWaiTodoXML{
    private int pageSum ;
    private int rowSum ;
    private String[][] list ;
    
    /**
     * 解析收件箱待办公文列表XML
     * @param xmlstr
     */
    public ParseWaiTodoXML( String xmlstr ) 
        throws Exception
    {
        try {
            Element root = parseXml( xmlstr ).getRootElement() ;

            // An absent attribute defaults to the string "0", and formatNull is also given 0 as
            // its fallback.
            pageSum = IncString.formatNull( root.getAttributeValue("总页数","0"), 0 );
            rowSum = IncString.formatNull( root.getAttributeValue("总行数","0"), 0 );

            List gwList = root.getChildren( "公文" );
            int len = (gwList==null)?(0):(gwList.size()) ;
            if( len>0 ) {
                // list stays null when the root has no document children, so getList then returns
                // null rather than an empty array; a missing attribute or child element leaves a
                // null cell.
                list = new String[len][6] ;

                for( int i=0; i<len; i++ ) {
                    Element gwel = (Element)gwList.get(i) ;

                    String gwSign = gwel.getAttributeValue( "标识符" );
                    String readflag = gwel.getAttributeValue( "回写标识" );
                    String title = gwel.getChildText( "标题" );
                    String senduser = gwel.getChildText( "发送人" );
                    String senddate = gwel.getChildText( "发送时间" );
                    String wfname = gwel.getChildText( "文件类型" );
                    
                    list[i][0] = gwSign;
                    list[i][1] = readflag;
                    list[i][2] = title;
                    list[i][3] = senduser;
                    list[i][4] = senddate;
                    list[i][5] = wfname;
                }
            }
        } catch ( Exception ex ) {
            // The whole input XML is logged before rethrowing, so a parse failure can be
            // reproduced from the log.
            Log.error( "--------------ParseWaiTodoXML----------------------------------\r\n"+xmlstr+"\r\n--------------------------------------------------" );
            throw new Exception( ex );
        }
    }
    
        
    private Document parseXml( String xml ) {
        SAXBuilder saxBuilder = new SAXBuilder();
        // 不解析外部实体
        saxBuilder.setFeature( "http://xml.org/sax/features/external-general-entities", false );
        saxBuilder.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
        Document doc = null;
        try {
            // The string is turned into GB2312 bytes before parsing, so characters that charset
            // cannot encode are replaced before the parser sees them.
            doc = saxBuilder.build( new ByteArrayInputStream( xml.getBytes("GB2312") ) );
        }catch( Exception e ) {
            e.printStackTrace() ;
            throw new IllegalStateException( e );
        }
        return doc;
    }
    
    
    public int getPageSum() {return pageSum;}
    public int getRowSum() {return rowSum;}
    /**
     * Returns the internal array itself, so a caller that edits it changes this object's state.
     */
    public String[][] getList() {return list;}
    
    public static void main(String a[]) {
    }
}
