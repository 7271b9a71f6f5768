/*
 * Builds an in-memory tree of bgyp_goodsitem rows, keyed by id in a MyHash. parseAll reads the
 * whole table in one query and stores, for each id, its parent, name, direct children and all
 * descendants with counts, under ".parse" keys. parseHierarchy recursively queries the children of
 * each parent and groups each depth's rows into hierarchyList. It collects leaf nodes into
 * leafArray and writes the same child and descendant keys without the suffix. The depth counter
 * tracks the recursion, and only the outermost call resets the shared state. getLeafCount then
 * walks the stored childs lists.
 */
package com.hr.mj;

import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.MyHash;

import java.util.ArrayList;
import java.util.List;

public class TableHTML extends BaseDataOP{
	/**
	 * Is -1 outside a parse; each parseHierarchy call adds one on entry and subtracts one on exit,
	 * so 0 marks the outermost call.
	 */
	private int depth=-1;
	/**
	 * Entry i holds the (id, name) rows found at recursion depth i, appended across all parents at
	 * that depth.
	 */
	private List hierarchyList=null;
	
	/**
	 * After a top-level parse this holds parseAll's ".parse" keys plus id.parentId, id.name,
	 * id.childs, id.childscount, id.allchilds and id.allchildscount.
	 */
	private MyHash hierarchyHash=null;
	
	/**
	 * Holds {id, name} rows for nodes with no child rows or cut off by the depth limit.
	 */
	private String[][] leafArray=null;
	
	public TableHTML(Object pool){
		super(pool);
		hierarchyList=new ArrayList();
		leafArray=new String[0][0];
		hierarchyHash=new MyHash();
	}
	public List getHierarchyList(){
		return this.hierarchyList;
	}
	public MyHash getHierarchyHash(){
		return this.hierarchyHash;
	}
	public MyHash parseAll(){
		// The ordering does not affect the result, because a separate pass stores every parent
		// first.
		String sql="select id,name,superiorid from bgyp_goodsitem order by superiorid";
		MyHash allhierarchHash=new MyHash();
		String[][] values=queryRowAndCol(sql);
		int len=values==null?0:values.length;
		if(len>0){
			// record every parent first, so the ancestor walk below does not depend on row order
			for(int i=0;i<len;i++)
				allhierarchHash.set(IncString.formatInt(values[i][0])+".parentId.parse",String.valueOf(IncString.formatInt(values[i][2])));
			// Example: for rows 1 (parent -1), 2 (parent 1) and 3 (parent 2), id 3 becomes a child
			// of 2 and is added to allchilds of 2 and of 1; the walk reads 1.parentId.parse = -1
			// and stops.
			for(int i=0;i<len;i++){
				int id=IncString.formatInt(values[i][0]);
				String name=IncString.formatNull(values[i][1]);
				int parentId=IncString.formatInt(values[i][2]);
				
				String key=id+".parentId.parse";
				allhierarchHash.set(key,String.valueOf(parentId));
				
				key=id+".name.parse";
				allhierarchHash.set(key,name);
	            
				// walk up the ancestors, registering id as a child of each one
				for (int tempparentId=parentId;tempparentId!=-1;tempparentId=allhierarchHash.get(key,-1)){
					// Only the first step, the direct parent, gets the childs list and
					// childscount; every step, including the first, gets allchilds and
					// allchildscount.
					if (tempparentId==parentId){
						key=tempparentId+".childs.parse";				
						String childs=allhierarchHash.get(key);
						if (childs.equals(""))
							allhierarchHash.set(key,String.valueOf(id));
						else
							allhierarchHash.set(key,childs+","+id);

						key=tempparentId+".childscount.parse";
						int childscount=allhierarchHash.get(key,0);
						childscount++;
						allhierarchHash.set(key,String.valueOf(childscount));
					}
					key=tempparentId+".allchilds.parse";				
					String childs=allhierarchHash.get(key);
					if (childs.equals(""))
						allhierarchHash.set(key,String.valueOf(id));
					else
						allhierarchHash.set(key,childs+","+id);

					key=tempparentId+".allchildscount.parse";
					int allchildscount=allhierarchHash.get(key,0);
					allchildscount++;
					allhierarchHash.set(key,String.valueOf(allchildscount));
					
					// The loop update reads this key, so the walk stops at -1, at a root.
					key=tempparentId+".parentId.parse";
				}
			}
		}
		
		return allhierarchHash;
	}
	/**
	 * Wrapping both strings in commas makes the match whole-item; for example, base "12,3" with
	 * item "2" gives ",12,3,", which lacks ",2,", so the result is "12,3,2".
	 */
	public String appendStr(String base,String item){
		if ((","+base+",").indexOf(","+item+",")==-1) {
			base+=","+item;
		}
		return base;
	}
	
	/**
	 * Uses no depth limit (0) and no filter.
	 */
	public void parseHierarchy(int parentId){
		parseHierarchy(parentId,0,null);
	}
	public void parseHierarchy(int parentId,int hierarchyval){
		parseHierarchy(parentId,hierarchyval,null);
	}
	public boolean isEmpty(String value){
		return value==null||value.trim().equals("");
	}
	/**
	 * Returns true when any comma-separated item of first equals any item of second.
	 */
	public boolean isContain(String first,String second){
		String arry1[]=Md5.split(first,",");
		String arry2[]=Md5.split(second,",");
		for(int i=0;i<arry1.length;i++){
			for(int j=0;j<arry2.length;j++){
				if(arry1[i].equals(arry2[j])){
					return true;
				}
			}
		}
		return false;
	}
	public void parseHierarchy(int parentId,int hierarchyval,String filterids){
		depth++;
		// Only the outermost call rebuilds the hash from parseAll and clears the list and leaves,
		// so results from an earlier top-level parse are discarded.
		if(depth==0){
			hierarchyHash=parseAll();
			hierarchyList=new ArrayList();
			leafArray=new String[0][0];
		}
		// The second clause holds whenever the first does, so with a positive limit this tests
		// depth >= hierarchyval; for example, with limit 2, a node reached at depth 2 is recorded
		// as a leaf and its children are not queried.
		if(hierarchyval>0&&(hierarchyval<=0||depth>=hierarchyval)){
			leafArray=IncString.copyArray(leafArray,new String[][]{{String.valueOf(parentId),
				hierarchyHash.get(parentId+".name")
			}});	
		}else{
			String sql="select id,name from bgyp_goodsitem where superiorid="+parentId+" order by tabindex";
			String[][] values=queryRowAndCol(sql);
		
			int len=values==null?0:values.length;
			if(len > 0){
				// Without a filter the whole sibling set joins this depth's entry; with a filter,
				// rows are added one at a time below only if they pass.
				if(isEmpty(filterids)){
					int _size=hierarchyList.size();
					// An entry already exists for this depth when an earlier sibling subtree
					// reached it, so rows are appended to it instead of starting a new level.
					if(_size>depth){
						String temp[][]=(String[][])hierarchyList.get(depth);
						hierarchyList.remove(depth);
						hierarchyList.add(depth,IncString.copyArray(temp,values));
					}else{
						hierarchyList.add(values);
					}
				}
				
				for(int i=0;i<len;i++){
					int id=IncString.formatInt(values[i][0]);
					String name=IncString.formatNull(values[i][1]);
					if(!isEmpty(filterids)){
						String key=id+".allchilds.parse";
						// Keeps the row when its own id is listed or a listed id is among its
						// parseAll descendants; for example, filter "46,70" keeps 46, 70 and their
						// ancestors, and skips every other row with its subtree.
						if(isContain(hierarchyHash.get(key),filterids)||isContain(filterids,String.valueOf(id))){
							String[][] tempvalue=new String[1][1];
							tempvalue[0]=values[i];
							int _size=hierarchyList.size();
							if(_size>depth){
								String temp[][]=(String[][])hierarchyList.get(depth);
								hierarchyList.remove(depth);
								hierarchyList.add(depth,IncString.copyArray(temp,tempvalue));
							}else{
								hierarchyList.add(tempvalue);
							}
						}else{
							continue;
						}
					}
					
					// Written before the ancestor walk, which climbs by reading these .parentId
					// keys.
					String key=id+".parentId";
					hierarchyHash.set(key,String.valueOf(parentId));
					
					key=id+".name";
					hierarchyHash.set(key,name);
		            
					// Registers id under its parent and every ancestor recorded so far.
					if(depth>=0)
					for (int tempparentId=parentId;tempparentId!=-1;tempparentId=hierarchyHash.get(key,-1)){
						if (tempparentId==parentId){
							key=tempparentId+".childs";				
							String childs=hierarchyHash.get(key);
							if (childs.equals(""))
								hierarchyHash.set(key,String.valueOf(id));
							else
								hierarchyHash.set(key,childs+","+id);

							key=tempparentId+".childscount";
							int childscount=hierarchyHash.get(key,0);
							childscount++;
							hierarchyHash.set(key,String.valueOf(childscount));
						}
						key=tempparentId+".allchilds";				
						String childs=hierarchyHash.get(key);
						if (childs.equals(""))
							hierarchyHash.set(key,String.valueOf(id));
						else
							hierarchyHash.set(key,childs+","+id);

						key=tempparentId+".allchildscount";
						int allchildscount=hierarchyHash.get(key,0);
						allchildscount++;
						hierarchyHash.set(key,String.valueOf(allchildscount));
						
						key=tempparentId+".parentId";
					}
					
					// The recursion is depth-first, so each depth's rows come out grouped by
					// parent in tabindex order.
					parseHierarchy(id,hierarchyval,filterids);
				}
				
			}else{
				// With no child rows, the node is recorded as a leaf.
				leafArray=IncString.copyArray(leafArray,new String[][]{{String.valueOf(parentId),
					hierarchyHash.get(parentId+".name")
				}});
			}
		}
		depth--;
	}

	/**
	 * Returns 0 for a node without recorded direct children rather than counting the node itself.
	 */
	public int getAllLeafCount(int id){
		int childscount=hierarchyHash.get(id+".childscount",0);
		if(childscount>0)
		   childscount=getLeafCount(id);
		return childscount;
	}
	/**
	 * Counts children whose childscount is 0 and recurses into the rest; for example, node 1 with
	 * children 2 (having two leaf children) and 3 (a leaf) gives 3.
	 */
	public int getLeafCount(int id){
		int count=0;
		String[] childs=Md5.split(hierarchyHash.get(id+".childs"),",");		
		for(int i=0;i<childs.length;i++){
			int childscount=hierarchyHash.get(childs[i]+".childscount",0);
			if(childscount==0)
				count++;
			else
				count+=getLeafCount(IncString.formatInt(childs[i]));
				
		}
		return count;
	}
	public String[][] getleafArray(){
		return this.leafArray;
	}
	public static void main(String[] args)throws Exception {
		Object pool=null;
		TableHTML tablehtml=new TableHTML(pool);
		// Parses from the roots (parent -1) with no depth limit, keeping only the branches that
		// lead to ids 46 and 70, then prints each level with its counts and lists from the hash.
		tablehtml.parseHierarchy(-1,0,"46,70");
		List list=tablehtml.getHierarchyList();
		int size=list==null?0:list.size();
		System.out.println("--------总共"+size+"层------------\r\n");
		String id;
		MyHash hash=tablehtml.getHierarchyHash();
		for(int i=0;i<size;i++){
			System.out.println("--------第"+(i+1)+"层------------");
			String temp[][]=(String[][])list.get(i);
			int len=temp==null?0:temp.length;
			for(int j=0;j<len;j++){
				id=temp[j][0];
				System.out.println((j+1)+"、--->("+id+")"+temp[j][1]);
				System.out.println("             直接子项数目："+hash.get(id+".childscount",0));
				System.out.println("             直接子项ID："+hash.get(id+".childs"));

				System.out.println("             所有子项数目："+hash.get(id+".allchildscount",0));
				System.out.println("             所有子项ID："+hash.get(id+".allchilds"));
				System.out.println();
			}
		}
	}
}
