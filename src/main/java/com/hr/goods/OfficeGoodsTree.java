/*
 * Supplies an office-goods category tree. getNodeValue loads the child categories of a parent id
 * from office_goodstype, and each node links to the category list page in the frame named right.
 * getLeafValue returns null, so this class supplies no leaf rows.
 */
package com.hr.goods;

import com.hr.tree.TreeDataImpl;
import com.hr.util.BaseDataOP;
import com.hr.util.tab;

public class OfficeGoodsTree extends TreeDataImpl {

    BaseDataOP op = null;

    public OfficeGoodsTree()
    {

       op = new BaseDataOP( this.getPool() );
    }

    public String getLeafEvent( String []val )
    {
       // val[0] becomes the id query parameter and val[1] the link text.
       return "<a href='../RunOfficeGoods/goodsNew.jsp?id="+val[0]+"'"
             + " target='right'>"+val[1]+"</a>";
    }

    public String []    []getLeafValue( String parentid )
    {
        return null;
    }

    public String getNodeEvent( String [] val )
    {
       return "<a href='../RunOfficeGoods/goodstypeList.jsp?typeid="+val[0]+"'"
             + " target='right'>"+val[1]+"</a>";
    }

    public String []    []getNodeValue( String parentid )
    {
        return op.queryRowAndCol( "select id,name from " + tab.get("office_goodstype","runinfo")
                                  + " where superid=" + parentid );
    }

    public String  getRootNode()
    {
       return "<a href='../RunOfficeGoods/goodstypeList.jsp?typeid=-1' target='right'>办公用品</a>";
    }

    public String getLeafImg(){
         return "../RunOfficeGoods/images/file.gif";
    }

    public static void main( String []args )
    {
        new OfficeGoodsTree();
    }

}
