/*
 * Reads the id, name and superiorid rows of bgyp_goodsitem and turns them into a tree held in flat
 * string keys. parseAll loads every row at once. For each node it stores the parent, name, direct
 * children and all descendants with their counts, under keys ending in ".parse". The recursive
 * parseHierarchy then walks down from a given parent, querying children per depth in tabindex
 * order, and records the same facts under keys without ".parse". It groups rows per depth in
 * hierarchyList, collects leaves in leafArray, and uses parseAll's descendant lists to keep only
 * the branches that lead to filter ids. The leaf counters read the keys parseHierarchy wrote, so
 * they must run after it.
 */
package com.hr.test;

import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.MyHash;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds an id/parent tree from bgyp_goodsitem. Results build up in hierarchyList (rows per
 * depth), hierarchyHash (per-id keys such as "5.childs") and leafArray ({id,name} rows); each
 * top-level call starts them anew.
 */
public class TableHTML extends BaseDataOP {
    /**
     * Recursion depth of the running parseHierarchy call. It is -1 when no call is active, so the
     * next call sees 0 and resets the results.
     */
    private int level = -1;
    /**
     * Entry i holds the {id,name} child rows found at depth i, joined across all branches.
     */
    private List hierarchyList = null;
    private MyHash hierarchyHash = null;
    /**
     * Holds {id,name} rows of the nodes where descent stopped, either because they had no children
     * or because the depth limit was reached.
     */
    private String[][] leafArray = null;
    
    public TableHTML(Object pool) {
        super(pool);
        hierarchyList = new ArrayList();
        leafArray = new String[0][0];
        hierarchyHash = new MyHash();        
    }
    
    
    public List getHierarchyList(){
        return this.hierarchyList;
    }
    public MyHash getHierarchyHash(){
        return this.hierarchyHash;
    }
    /**
     * Builds and returns a fresh hash from every row without touching the instance fields.
     * parseHierarchy stores the result as hierarchyHash at the start of a top-level call.
     */
    public MyHash parseAll(){
        String sql = "select id,name,superiorid from bgyp_goodsitem order by superiorid";
        MyHash allhierarchHash = new MyHash();
        String[][] values = queryRowAndCol(sql);
        
        int len = values == null ? 0 : values.length;
        // Every parent is stored in a first pass, so the upward walk below can reach ancestors
        // whose own rows come later in the result.
        if(len>0){
            //	注意：values[i][]:表示每一栏的值。第一组表示id；第二组表示name；第三组表示superiorid
            for(int i=0;i<len;i++)
                allhierarchHash.set(IncString.formatInt(values[i][0])+".parentId.parse",String.valueOf(IncString.formatInt(values[i][2])));
            for(int i=0;i<len;i++){
                int id = IncString.formatInt(values[i][0]);
                String name = IncString.formatNull(values[i][1]);
                int parentId = IncString.formatInt(values[i][2]);
                
                //------------处理节点的parentId和name---------
                String key = id+".parentId.parse";
                allhierarchHash.set(key,String.valueOf(parentId));
                
                key = id+".name.parse";
                allhierarchHash.set(key,name);
                //-----------处理父节点的childs和childscount-----------
                int tempparentId = parentId;
                // Walks upward through the parents recorded above, up to a root (-1).
                while(tempparentId!=-1){
                    // Only the immediate parent gets the id in childs, while every ancestor, that
                    // parent included, gets it in allchilds. Example: rows (5,A,-1), (7,B,5) and
                    // (9,C,7) give 5.childs "7", 7.childs "9", and 5.allchilds "7,9" with
                    // 5.allchildscount 2.
                    if(tempparentId==parentId){
                        key = tempparentId+".childs.parse";
                        String childs = allhierarchHash.get(key);
                        if(childs.equals("")){
                            allhierarchHash.set(key,String.valueOf(id));
                        }else{
                            allhierarchHash.set(key,childs+","+id);
                        }
                        
                        key = tempparentId+".childscount.parse";
                        int childscount = allhierarchHash.get(key,0);
                        childscount++;
                        allhierarchHash.set(key,String.valueOf(childscount));
                    }
                    //-----------处理父节点的allchilds和allchildscount-----------
                    key = tempparentId+".allchilds.parse";
                    String childs = allhierarchHash.get(key);
                    if(childs.equals("")){
                        allhierarchHash.set(key,String.valueOf(id));
                    }else{
                        allhierarchHash.set(key,childs+","+id);
                    }
                    
                    key = tempparentId+".allchildscount.parse";
                    int allchildscount = allhierarchHash.get(key,0);
                    allchildscount++;
                    allhierarchHash.set(key,String.valueOf(allchildscount));
                    
                    key = tempparentId+".parentId.parse";
                    // Moves one level up, passing -1 as the default; the walk ends when -1 is
                    // read.
                    tempparentId = allhierarchHash.get(key,-1);
                }
                
            }
        }
        return allhierarchHash;
    }
    
    
    /**
     * Wrapping both sides in commas matches whole items only. Example: list "3,12" and item "1"
     * compare ",3,12," with ",1,", find no match and give "3,12,1".
     */
    public String appendStr(String list,String item){
        if(("," + list + ",").indexOf("," + item + ",")==-1){
            list += "," + item;
        }
        return list;
    }
    
    /**
     * 注意：parentId就是superiorid
     * @param parentId	:	根节点ID
     */
    public void parseHierarchy(int parentId){
        // Parses the whole subtree under parentId with no depth limit and no filter.
        this.parseHierarchy(parentId,0,null);
    }
   	
    /**
     * 注意：parentId就是superiorid
     * @param parentId		:	父节点id
     * @param hierarchyval	:	父节点下的子树最大深度，0表示大于等于1都解析
     */
    public void parseHierarchy(int parentId,int hierarchyval){
        this.parseHierarchy(parentId,hierarchyval,null);
    }
    
    /**
     *判断指定字符串是否为空字符串 
     * @param str	:	要判断的字符串
     * @return 如果为空字符串，则返回true，否则返回false   
     */
    public boolean isEmpty(String str){
        // A string of only whitespace also counts as empty.
        return str==null || str.trim().equals("");
    }
    /**
     *检查源字符串里面是否包含子字符串，各字符串间用逗号隔开 
     * @param source	:	源字符串
     * @param target	:	子字符串
     * @return 如果源字符串里面存在子字符串，则返回true，否则返回false 
     */
    public boolean isContain(String source,String target){
        // Both arguments are comma lists. The result is true as soon as any item of one equals any
        // item of the other, so swapping the arguments gives the same answer.
        String[] sourceParts = Md5.split(source,",");
        String[] targetParts = Md5.split(target,",");
        for(int i=0;i<sourceParts.length;i++)
            for(int j=0;j<targetParts.length;j++)
                if(sourceParts[i].equals(targetParts[j])) return true;
        return false;
    }
    
    /** 注意：
     * 1.parentId就是superiorid
     * 2.若filterids不为空，则过滤子节点
     * @param parentId		:	父节点id
     * @param hierarchyval	:	父节点下的子树最大深度，0表示大于等于1都解析
     * 
     */
    public void parseHierarchy(int parentId,int hierarchyval,String filterids){
        // level rises on entry and falls at the end, so it always equals the recursion depth. Only
        // the outermost call (level 0) rebuilds hierarchyHash from parseAll and clears the list
        // and the leaf array, which drops the results of any earlier call.
        level ++;
        if(level==0){
            hierarchyHash = parseAll();
            hierarchyList = new ArrayList();
            leafArray = new String[0][0];
        }
        // With a limit of n, depths 0 to n-1 query children, and the node handled at depth n goes
        // to leafArray without a query. Example: a limit of 2 lists the children and grandchildren
        // of parentId and records each grandchild as a leaf. The name comes from the key written
        // when the node was listed one level up.
        if(hierarchyval>0 && (hierarchyval>0 && level>=hierarchyval)){
            leafArray = IncString.copyArray(leafArray,new String[][]{{String.valueOf(parentId),hierarchyHash.get(parentId+".name")}});
        }else{
            String sql = "select id,name from bgyp_goodsitem where superiorid="+parentId+" order by tabindex";
            String[][] values = queryRowAndCol(sql);
            int len = values == null ? 0 : values.length;
            if(len>0){
                // Without a filter, all rows of this depth are appended at index level. The list
                // grows one depth at a time, because a deeper call only runs after its own level
                // has an entry.
                if(isEmpty(filterids)){
                    //------------取同一夹层中的List-----------//
                    int listSize = hierarchyList.size();
                    if(listSize>level){
                        String[][] temp = (String[][])hierarchyList.get(level);
                        // Replaces the entry with the old rows followed by the new ones, which
                        // keeps the same-depth rows of earlier branches.
                        hierarchyList.remove(level);
                        hierarchyList.add(level,IncString.copyArray(temp,values));
                    }else{
                        hierarchyList.add(values);
                    }
                }
                for(int i=0;i<len;i++){
                    int id = IncString.formatInt(values[i][0]);
                    String name = IncString.formatNull(values[i][1]);
                    
                    //---------------处理指定过滤ID----------------//
                    if(!isEmpty(filterids)){
                        //-----若指定ID是本身或本id的子树中，则放入同一夹层中的List-----
                        String key = id + ".allchilds.parse";
                        // A child is kept if a filter id lies in its subtree, according to
                        // parseAll's ".allchilds.parse" list, or if it is itself a filter id.
                        // Otherwise the child and its whole subtree are skipped.
                        if(isContain(hierarchyHash.get(key),filterids) || isContain(filterids,String.valueOf(id))){
                            // Wraps only this child's row, so it alone is appended at this depth.
                            String[][] tempvalue = new String[1][1];
                            tempvalue[0] = values[i];
                            //------------取同一夹层中的List-----------//
                            int listSize = hierarchyList.size();
                            if(listSize>level){
                                String[][] temp = (String[][])hierarchyList.get(level);
                                hierarchyList.remove(level);
                                hierarchyList.add(level,IncString.copyArray(temp,tempvalue));
                            }else{
                                hierarchyList.add(tempvalue);
                            }
                        }else{
                            continue;
                        }
                    }
                    
                    //------------处理节点的parentId和name---------
                    String key = id+".parentId";
                    hierarchyHash.set(key,String.valueOf(parentId));
                    
                    key = id+".name";
                    hierarchyHash.set(key,name);
                    
                    //-----------处理父节点的childs和childscount-----------
                    if(level>=0){
                        // Mirrors the walk in parseAll but uses keys without ".parse", so only the
                        // nodes visited in this traversal, after filtering and depth limits, are
                        // counted.
                        int tempparentId = parentId;
                        while(tempparentId!=-1){
                            if(tempparentId==parentId){
                                key = tempparentId+".childs";
                                String childs = hierarchyHash.get(key);
                                if(childs.equals("")){
                                    hierarchyHash.set(key,String.valueOf(id));
                                }else{
                                    hierarchyHash.set(key,childs+","+id);
                                }
                                
                                key = tempparentId+".childscount";
                                int childscount = hierarchyHash.get(key,0);
                                childscount++;
                                hierarchyHash.set(key,String.valueOf(childscount));
                            }
                            //-----------处理父节点的allchilds和allchildscount-----------
                            key = tempparentId+".allchilds";
                            String childs = hierarchyHash.get(key);
                            if(childs.equals("")){
                                hierarchyHash.set(key,String.valueOf(id));
                            }else{
                                hierarchyHash.set(key,childs+","+id);
                            }
                            
                            key = tempparentId+".allchildscount";
                            int allchildscount = hierarchyHash.get(key,0);
                            allchildscount++;
                            hierarchyHash.set(key,String.valueOf(allchildscount));
                            
                            key = tempparentId+".parentId";
                            // Nodes above the starting parentId never got a ".parentId" key in
                            // this pass, so the lookup returns the default -1 there.
                            tempparentId = hierarchyHash.get(key,-1);
                        }
                    }
                    // Descends depth-first right after recording this child, so all of a child's
                    // descendants are handled before its next sibling.
                    parseHierarchy(id,hierarchyval,filterids);
                }
            }else{
                // With no children, the node of this call is a leaf. In the top-level call, this
                // stores the starting id itself.
                leafArray = IncString.copyArray(leafArray,new String[][]{{String.valueOf(parentId),hierarchyHash.get(parentId+".name")}});
                
            }
        }
        // Runs on every path, so level is back at -1 between top-level calls.
        level --;
    }
    
    /**
     * 获取指定id,或所有子树的叶子项目总数 
     * @param id		:	节点id
     * @return int		:	id的子树叶子项目总数，没有子项时为0 
     */
    public int getAllLeafCount(int id){
        // Returns 0 at once when no direct children were recorded. Otherwise it counts the leaves
        // below id, not id itself.
        int childscount = hierarchyHash.get(id + ".childscount",0);
        if(childscount>0) {
            childscount = getLeafCount(id);
        }
        return childscount;
    }

    /**
     * 获取指定id的子树叶子项目总数 
     * @param id		:	节点id
     * @return int		:	id的子树叶子项目总数 
     */
    public int getLeafCount(int id){
        int count = 0;
        // Example: 5.childs "7,8", 7.childs "9", and 8 and 9 with no children. Here 8 adds 1, then
        // 7 recurses and 9 adds 1, giving 2. Nodes cut off by a depth limit have no recorded
        // children, so they count as leaves.
        String[] childs = Md5.split(hierarchyHash.get(id + ".childs"),",");
        for(int i=0;i<childs.length;i++){
            int childscount = hierarchyHash.get(childs[i] + ".childscount",0);
            if(childscount==0) {//若childscount为0（即没有子项），则计数加一，否则继续深入循环调用该方法 
                count++;
            }else{
                count += getLeafCount(IncString.formatInt(childs[i]));
            }
        }
        return count;
    }
    
    public String[][] getleafArray(){
        return this.leafArray;
    }
    
    /**
     * @param args
     * @throws Exception 
     */
    public static void main(String[] args) throws Exception {
        Object pool = null;
        TableHTML tablehtml = new TableHTML(pool);
        // Parses from the top (-1) with no depth limit, keeps the branches that lead to ids 46 or
        // 70, and then prints each depth with the counts parseHierarchy stored.
        tablehtml.parseHierarchy(-1,0,"46,70");
        List list = tablehtml.getHierarchyList();
        int size = list==null?0:list.size();
        System.out.println("--------总共" + size + "层------------\r\n");
        
        MyHash hash = tablehtml.getHierarchyHash();
        for(int i=0;i<size;i++){
            System.out.println("--------第" + (i+1) + "层------------");
            String[][] temp = (String[][])list.get(i);
            int len = temp==null?0:temp.length;
            for(int j=0;j<len;j++){
                String id = temp[j][0];
                System.out.println((j+1) + "、--->(" + id + ")" + temp[j][1]);
                System.out.println("             直接子项数目：" + hash.get(id + ".childscount",0));
                System.out.println("             直接子项ID：" + hash.get(id + ".childs"));
                System.out.println("             所有子项数目：" + hash.get(id + ".allchildscount",0));
                System.out.println("             所有子项ID：" + hash.get(id + ".allchilds"));
                System.out.println();
            }
        }
    }

}
