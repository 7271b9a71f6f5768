/*
 * Orders TJOP statistics objects for sorting, with comtype choosing the compared value and
 * sorttype the direction. Descending order comes from swapping the operands. An unrecognised
 * comtype, or comtype 200 or above with an empty key, returns 0, so all items compare equal.
 * Elements that are not TJOP fail the cast with ClassCastException.
 */
package com.hr.infosubmit;

import java.util.Comparator;

class OPComparatorImpl implements Comparator{
    int comtype=1;
    int sorttype = 5;//5为升序，其他为降序
    String key="";

    public OPComparatorImpl(int comtype,int sorttype){
        this.comtype=comtype;
        this.sorttype=sorttype;
    }

    public OPComparatorImpl(int comtype,int sorttype,String key){
        this.comtype = comtype;
        this.sorttype = sorttype;
        this.key = key;
    }
   /*  comtype:
    *  0 按部门的名称排序
    *  1 按未采用与采用的总数排序
    *  2 按采用数排序
    *  3 按分值排序
    *  >=200 按指定key的计数排序
      */
    public int compare(Object o1, Object o2) {
        int returnInt = 0;
        TJOP op1 = (TJOP)o1;
        TJOP op2 = (TJOP)o2;
        if( comtype==0 ){
            returnInt =  (sorttype==5) ? (op1.getName().compareTo(op2.getName())):(op2.getName().compareTo(op1.getName()));
        }else if(comtype==1){
                // Compares the sum of not-adopted and adopted counts; e.g. 3+4=7 against 5+1=6
                // returns 1 ascending, -1 descending.
                int sum1 = ( op1.getCount(InfoTongji.NOCAIYONG) + op1.getCount(InfoTongji.CAIYONG));
                int sum2 = ( op2.getCount(InfoTongji.NOCAIYONG) + op2.getCount(InfoTongji.CAIYONG));
                returnInt =  (sorttype==5) ?  (sum1-sum2):(sum2-sum1);
        }else if(comtype==2){
                returnInt =  (sorttype==5)?(op1.getCount(InfoTongji.CAIYONG)-op2.getCount(InfoTongji.CAIYONG)):(op2.getCount(InfoTongji.CAIYONG)-op1.getCount(InfoTongji.CAIYONG));
        }else if(comtype==3){
                returnInt =  (sorttype==5) ?  (op1.getCount(InfoTongji.GRADE)-op2.getCount(InfoTongji.GRADE)):(op2.getCount(InfoTongji.GRADE)-op1.getCount(InfoTongji.GRADE));
        }else if( comtype>=200 && !key.equals("") ) {//信息分值分析排序，按照指定的信息组排序
            // Uses the key passed to the three-argument constructor; with the two-argument
            // constructor key stays empty and this branch is never taken.
            returnInt =  (sorttype==5)?op1.getCount(key)-op2.getCount(key):op2.getCount(key)-op1.getCount(key);
        }

        return returnInt;
    }

}
