/*
 * Resolves an office-goods item's ancestor path from a superiorid,id table loaded once in the
 * constructor. getLevelID(int) builds an id-to-parent map and clears the shared buffer before the
 * recursive overload fills it. Calling the two-argument overload directly appends to whatever an
 * earlier call left in the buffer. The path is returned root first and ends with the item's own
 * id.
 */
package com.hr.mj;

import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.MyHash;

public class BgypLevel extends BaseDataOP{
    SzhbjUtil util=null;
    private StringBuffer sb=null;
    private String[][] levelArr=null;
    public BgypLevel(Object pool){
        super(pool);
        util=new SzhbjUtil(pool);
        sb=new StringBuffer();
        levelArr=util.getDataArray("bgyp_goodsitem","RunInfo","superiorid,id",""," order by tabindex");
    }
    /**
     * The recursion climbs to the top before anything is appended, so ids come out from the root
     * down. With 7→3 and 3→0, getLevelID(7) recurses on 3, appends "3", then appends ",7", giving
     * {"3","7"}.
     */
    public String[] getLevelID(MyHash hashlevel,int infoid){
        int superiorid=0;
        superiorid=IncString.formatInt(hashlevel.get(String.valueOf(infoid))) ;
        if(superiorid>0){
            this.getLevelID(hashlevel,superiorid);
        }
        if(sb.toString().equals("")){
            sb.append(infoid);
        }else{
            sb.append(","+infoid);
        }
        return IncString.allSplit(sb.toString(),",");
    }
    public String[] getLevelID(int infoid) {
        // Column 1 (id) is the key and column 0 (superiorid) the value, so each id maps to its
        // parent.
        MyHash hashlevel=util.getMyHash(levelArr,1,0);
        // The buffer is an instance field, so it must be emptied before each new path is built.
        sb.setLength(0);
        return this.getLevelID(hashlevel,infoid);
    }

    /**
     *  按分类ID递归遍历下级记录，返回值始终为null
     * @param fenleiid int
     * @return String[]
     */
    public String[] getSonGoodsitemID22(int fenleiid){
       // Takes the rows whose superiorid (column 0) equals fenleiid and recurses into each
       // positive child id.
       String[][] temparr=util.getDistinctArray(levelArr,0,String.valueOf(fenleiid));
       int length=util.getDataArrayLength(temparr);
       for(int i=0;i<length;i++){
           int superiorid=IncString.formatInt(temparr[i][0]);
           int id=IncString.formatInt(temparr[i][1]);
           if(id>0){
               this.getSonGoodsitemID22(id);
           }
       }
        return null;
    }
    public static void main(String[] args) {
    }
}
