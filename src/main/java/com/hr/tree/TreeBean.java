/*
 * Carries display settings for a tree over BaseDataOP: indent string, maximum level, level
 * separator, whether to show everything, and whether the top node has grandchildren. The
 * constructor hands only the pool to BaseDataOP.
 */
package com.hr.tree;

import com.hr.util.BaseDataOP;

//功能 树形组件

public class TreeBean extends BaseDataOP
{
    private String indentStr="&nbsp;&nbsp;&nbsp;";  //缩进
    private int maxLevel=-1;  //显示的最大层

    private int level=0;
    private int selectedId=-1;
    private String selectedValue="";
    private String beanName="";


    private boolean flag=false;
    private String separator="/"; //显示层次时的分隔符


    private boolean displayAll=false; //是否显示所有

    private boolean haveChildNode=false; //树顶节点是否有树梢(祖孙关系)


    public TreeBean(Object pool,int itemID,int action)
    {
	   super(pool);
    }

	public void setDisplayAll(boolean isDisplay)
	{
       this.displayAll=isDisplay;
	}
	public void getDisplayAll(boolean isDisplay)
	{
       this.displayAll=isDisplay;
	}

    //可以设置根/节点是否包含有树梢
	public void setHaveChildNode(boolean HaveChildNode)
	{
       this.haveChildNode=HaveChildNode;
	}

  	public void setBean()
	{

	}

	public static void main(String[] args)
    {
    }
}
