/*
 * Sorts rows of strings so that a tree coded as 4-character segments comes out with each parent
 * before its children and with siblings ordered by their sort number. Each call first records both
 * rows' code and sort number in sortMap, which is kept across calls. Branches that don't share a
 * parent are then ordered by the numbers stored for their ancestors one level below the common
 * ancestor, so the result depends on which rows compare has already seen.
 */
package com.hr.util;

import java.util.Comparator;

class CompImpl implements Comparator {
  private MyHash sortMap=new MyHash(); //记录各层级编号对应的排序号
  private int hierarchyIndex=0; //层级编号所在字段位置
  private int tabIndex=0; //排序号所在字段位置
  public CompImpl(int _hierarchyIndex,int _tabIndex) {
   hierarchyIndex=_hierarchyIndex;
   tabIndex=_tabIndex;
  }
  public int compare(Object o1, Object o2) {
  String[] bean1 = (String[]) o1;
  String[] bean2 = (String[]) o2;
  String hierarchy1=bean1[hierarchyIndex];
  String hierarchy2=bean2[hierarchyIndex];
  int sortindex1=IncString.formatInt(bean1[tabIndex]);
  int sortindex2=IncString.formatInt(bean2[tabIndex]);
  sortMap.set(hierarchy1,String.valueOf(sortindex1));
  sortMap.set(hierarchy2,String.valueOf(sortindex2));
  int n = 0;
  int len1=hierarchy1.length();
  int len2=hierarchy2.length();
  // At the same depth with equal parents, the rows' own sort numbers decide; for example 00010002
  // and 00010003 share the parent 0001.
  if(len1==len2){
    //级别相同
    hierarchy1=hierarchy1.substring(0,len1-4);
    hierarchy2=hierarchy2.substring(0,len1-4);
    if(!hierarchy1.equals(hierarchy2)){
      //直属上级不同，查找公共上级
      String _hierarchy1=hierarchy1.substring(0,len1-4);
      String _hierarchy2=hierarchy2.substring(0,len1-4);
        // Trims one segment at a time from both equal-length parents until they match; reaching
        // the empty root also ends the loop.
        while(!_hierarchy1.equals(_hierarchy2)){
          _hierarchy1=_hierarchy1.substring(0,_hierarchy1.length()-4);
          _hierarchy2=_hierarchy2.substring(0,_hierarchy2.length()-4);
        }
        _hierarchy1=hierarchy1.substring(0,_hierarchy1.length()+4);
        _hierarchy2=hierarchy2.substring(0,_hierarchy2.length()+4);
        sortindex1=sortMap.get(_hierarchy1,-1);
        sortindex2=sortMap.get(_hierarchy2,-1);
   }else{
    //直属上级相同
   }
  }else{
   //级别不同
   if((len1==4&&hierarchy2.startsWith(hierarchy1))||(len2==4&&hierarchy1.startsWith(hierarchy2))){
    if(len1==4){
     //hierarchy1为直属上级
     sortindex1=1;sortindex2=2;
    }else{
    //hierarchy2为直属上级
     sortindex1=2;sortindex2=1;
    }
   }else{
     if(hierarchy2.startsWith(hierarchy1)){
       //hierarchy1为hierarchy2的上级
       sortindex1=1;sortindex2=2;
     }else if(hierarchy1.startsWith(hierarchy2)){
       //hierarchy2为hierarchy1的上级
       sortindex1=2;sortindex2=1;
     }else{
       //公共上级处理
       String _hierarchy1=hierarchy1;
       String _hierarchy2=hierarchy2;
       // At different depths where neither code is an ancestor of the other: 000100020005 against
       // 00010003 cuts the first to 00010002, the loop stops at 0001, and the numbers stored for
       // 00010002 and 00010003 are compared.
       if(len1<len2){
         _hierarchy2=_hierarchy2.substring(0,len1);
       }else{
         _hierarchy1=_hierarchy1.substring(0,len2);
       }
       while(!_hierarchy1.equals(_hierarchy2)){
         _hierarchy1=_hierarchy1.substring(0,_hierarchy1.length()-4);
         _hierarchy2=_hierarchy2.substring(0,_hierarchy2.length()-4);
       }
       _hierarchy1=hierarchy1.substring(0,_hierarchy1.length()+4);
       _hierarchy2=hierarchy2.substring(0,_hierarchy2.length()+4);
       sortindex1=sortMap.get(_hierarchy1,-1);
       sortindex2=sortMap.get(_hierarchy2,-1);
       // If either ancestor hasn't been recorded yet, the two rows count as equal.
       if(sortindex2==-1||sortindex1==-1){
         sortindex2=0;sortindex1=0; //任意按排序位置排序
       }
     }
   }
  }
  n = sortindex1-sortindex2;
  return n;
}

}
