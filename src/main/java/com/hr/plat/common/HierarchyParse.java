/*
 * Turns a spreadsheet-like sheet XML with ${name} placeholders into an HTML table: placeholder
 * cells become nested header rows and columns, and data cells are filled from query results.
 * setReportDataXML must run first, because it creates hashStore and stores each title and data
 * definition under its name for parseExceltoTableXml to read. parseExceltoTableXml builds a tree
 * per title variable, rewrites the rows under exlRoot in processTitles, and resolves data cells in
 * fillBodyCells. Each step records leaf ids, offsets and cell values as string keys in hashStore.
 * ExceltoTableXmlToHTML then walks the rewritten rows, evaluating func_SUM cells from those stored
 * values.
 */
package com.hr.plat.common;

import com.hr.plat.strus.CommonParm;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.MyHash;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class HierarchyParse extends BaseDataOP {

	/**
	 * Root of the parsed sheet XML. processTitles and fillBodyCells change its rows in place, and
	 * ExceltoTableXmlToHTML renders whatever they leave.
	 */
	private Element exlRoot = null;
	/**
	 * Flat key/value store shared by every step. It holds definitions by name, per-variable
	 * hierarchy hashes under name.hierarchyHash, title leaf lists under topTitle./leftTitle. plus
	 * a cell name, and per-cell counters and values. setReportDataXML replaces it with a new one.
	 */
	private MyHash hashStore = null;
	/**
	 * Supplies the request for replaceRequestVars and is passed on to the data operations built in
	 * loadBodyData.
	 */
	private DocumentEventManager docEventManager;

	public HierarchyParse(Object pool) {
		super(pool);
	}
	
	public void setDocEventManager(DocumentEventManager docEventManager) {
		this.docEventManager = docEventManager;
	}

	/**
	 * Gives each node an X level, the row it starts on when a tree is laid out sideways with one
	 * row per leaf. A parent shares its first child's row. A leaf returns val+1; a parent returns
	 * whatever its last child returned, because the decrement and increment cancel. Example: root
	 * r with leaf children a, b, called with 1. r and a get level 1 and b gets 2. The call returns
	 * 3, so 1.Xhierarchyids is "r,a" and 2.Xhierarchyids is "b".
	 */
	private int assignXHierarchy(int hierarchyval, MyHash hash, String id){
		String _keyhierarchyids = hierarchyval+".Xhierarchyids";
		String hierarchyids = hash.get(_keyhierarchyids);
		if (isEmpty(hierarchyids)){
			hierarchyids = id;
		}else{
			hierarchyids = hierarchyids + ","+id;
		}
		// Reverse lookup of the same level. It is written for every node, leaf or not.
		hash.set(id+".X.Hierarchy", String.valueOf(hierarchyval));
		hash.set(_keyhierarchyids,hierarchyids);

		String key_child = id+".child";
		String childIds = hash.get(key_child);
		if (!isEmpty(childIds)){
			String[] childIdArray = Md5.split(childIds,",");
			int childIdArrayLen = childIdArray == null ? 0 : childIdArray.length;		
			for (int i=0;i<childIdArrayLen;i++){
				String childId = childIdArray[i];
				hierarchyval = assignXHierarchy(hierarchyval, hash, childId);
			}
			// Cancels the increment below, so a parent does not take a row of its own beyond its
			// children's rows.
			hierarchyval --;
		}
		hierarchyval++;
		return hierarchyval;
	}

	/**
	 * Breadth-first pass. Every id in parentHierarchyIds gets Y level hierarchyval-1, and their
	 * children, joined in order, become the id list for level hierarchyval. It recurses until a
	 * level has no children, then returns the depth. Example: roots r, with r having children a
	 * and b, called with 2. r gets Y=1, 2.hierarchyids becomes "a,b", the recursion gives a and b
	 * Y=2 and returns 2.
	 */
	private int assignYHierarchy(int hierarchyval, MyHash hash, String parentHierarchyIds){
		String[] hierarchyIdsArry = Md5.split(parentHierarchyIds,",");
		int hierarchyIdsLen = hierarchyIdsArry.length;
		String nextHierarchyids = null;
		for (int i=0;i<hierarchyIdsLen;i++){
			String id = hierarchyIdsArry[i];
			String key_child = id+".child";
			String childIds = hash.get(key_child);
			if (!isEmpty(childIds)){
				nextHierarchyids = isEmpty(nextHierarchyids) ? childIds : nextHierarchyids+","+childIds;
			}
			hash.set(id+".Y.Hierarchy", String.valueOf((hierarchyval-1)));
		}
		if (!isEmpty(nextHierarchyids)){
			String _keyhierarchyids = hierarchyval+".hierarchyids";
			hash.set(_keyhierarchyids,nextHierarchyids);
			hierarchyval ++;
			hierarchyval = assignYHierarchy(hierarchyval,hash,nextHierarchyids);
		}else{
			// No deeper level exists, so step back to the last level that was filled; that value
			// is the depth.
			hierarchyval--;
		}
		return hierarchyval;
	}

	//必须提供一个普普通通的二维数组，格式如：{{id,name,parentid},{id,name,parentid}}
	private MyHash buildHierarchy(String[][] values,int type){
		// Builds a tree hash from rows of {id, name, parentId}: id.name, id.parent, id.child
		// (children in input order), N.hierarchyids for each depth, maxHierarchyLen and leafIds.
		// Type 2 also adds the X levels that left titles use. With no rows it returns an empty
		// hash.
		MyHash hash = new MyHash();
		int maxHierarchyLen = 1;
		
		int len = values == null ? 0 : values.length;
		if (len == 0) return hash;

		// First pass records every name, so the second pass can tell whether a parent id is one of
		// the rows.
		for (int i=0;i<len;i++){
			String id = IncString.formatNull(values[i][0]);
			String name = IncString.formatNull(values[i][1]);
			String parentId = null;
			// Rows with only two columns, as parseTitleDefineOptions' static options are, throw
			// here and are treated as having parent -1. They become roots unless some id is itself
			// -1.
			try{
				parentId = IncString.formatNull(values[i][2]);
			}catch(Exception ex){
				parentId = "-1";
			}
			String key_parent = id + ".parent";
			String key_name = id + ".name";
			hash.set(key_name, name);
			hash.set(key_parent, parentId);
		}
		
		String firstHierarchyIds = null;
		for (int i=0;i<len;i++){
			String id = IncString.formatNull(values[i][0]);
			String name = IncString.formatNull(values[i][1]);
			String parentId = null;
			try{
				parentId = IncString.formatNull(values[i][2]);
			}catch(Exception ex){
				parentId = "-1";
			}

			// A row whose parent is not among the ids becomes a root. The roots form level 1.
			if (hash.containsParmName(parentId+".name")){
				String key_child = parentId + ".child";
				String childs = hash.get(key_child);
				hash.set(key_child, isEmpty(childs) ? id : (childs+","+id));
			}else{
				firstHierarchyIds = isEmpty(firstHierarchyIds) ? id : firstHierarchyIds + "," + id;
			}
		}
		
		String _keyhierarchyids = maxHierarchyLen+".hierarchyids";
		hash.set(_keyhierarchyids, firstHierarchyIds);
		// Starts at 2 because the call names the children's level. The roots are labelled level
		// hierarchyval-1 = 1 inside it.
		maxHierarchyLen = assignYHierarchy(maxHierarchyLen+1, hash, firstHierarchyIds);
		String _keymaxHierarchyLens = "maxHierarchyLen";
		hash.set(_keymaxHierarchyLens, String.valueOf(maxHierarchyLen));

		// Only left titles need the per-leaf row layout. The final decrement turns one past the
		// last used row into the number of leaf rows.
		if (type==2){
			int maxXHierarchyLen = 1;
			String[] rootIds = Md5.split(firstHierarchyIds,",");
			int rootIdLen = rootIds.length;
			for (int i=0;i<rootIdLen;i++){
				maxXHierarchyLen = assignXHierarchy(maxXHierarchyLen, hash, rootIds[i]);			
			}
			maxXHierarchyLen --;
			
			String _keymaxYHierarchyLens = "maxXHierarchyLen";
			hash.set(_keymaxYHierarchyLens, String.valueOf(maxXHierarchyLen));
		}
		
		// Leaves gathered root by root in depth-first order. This order fixes which leaf owns each
		// data row or column in fillBodyCells.
		String[] rootIds = Md5.split(firstHierarchyIds,",");
		String leafidsKey = "leafIds";
		String leafidsVal = null;
		for (int i=0;i<rootIds.length;i++){
			String leafids = collectLeafIds(hash, rootIds[i]);
			if (leafidsVal == null){
				leafidsVal = leafids;
			}else{
				leafidsVal += "," + leafids;
			}
		}
		hash.set(leafidsKey, leafidsVal);
		
		return hash;
	}

	/**
	 * Prints each level's ids and names, then the leaf list, to standard output.
	 */
	private void printHierarchy(MyHash hash){
		int maxHierarchyLen = hash.get("maxHierarchyLen", 0);
		int cc=0;
		for (int i=1;i<=maxHierarchyLen;i++){
			System.out.println("---------第"+i+"层---------------------------------");
			String[] idArray = Md5.split(hash.get((i+".hierarchyids")),",");
			for (cc=0;cc<idArray.length;cc++){
				System.out.print(idArray[cc] + "(" + hash.get((idArray[cc]+".name")) + ")   ");
			}
			System.out.println();
		}

		System.out.println("---------leafIds---------------------------------");
		String[] leafIdArray = Md5.split(hash.get("leafIds"),",");
		for (cc=0;cc<leafIdArray.length;cc++){
			System.out.print(leafIdArray[cc] + "(" + hash.get((leafIdArray[cc]+".name")) + ") ");
		}
		System.out.println();
	}

	/**
	 * Rewrites the sheet rows so that each title placeholder expands into its tree. Top titles are
	 * rebuilt from row headers down to leaf columns. Left titles become one row per leaf with the
	 * levels as columns. It records each placeholder cell's leaf list under topTitle./leftTitle.
	 * plus its cellName for fillBodyCells. It needs parseExceltoTableXml to have loaded every
	 * listed variable's hierarchy hash first.
	 */
	private void processTitles(List topTitleVars, List leftTitleVars){
		Element sheetEl = exlRoot.getChild("sheet");
		List rows = sheetEl.getChildren("row");
		int topTitleVarsLen = topTitleVars == null ? 0 : topTitleVars.size();

		//处理上面的标题
		if (topTitleVarsLen>0){
			// Start and end rows of the whole top title band, narrowed or widened as each variable
			// is seen.
			int topTitleStartRow = 100000;
			int topTitleEndRow = 0;

			for (int varIndex=0;varIndex<topTitleVarsLen;varIndex++){
				String varName = (String)topTitleVars.get(varIndex);

				Object key = varName + ".hierarchyHash";
				MyHash hash = (MyHash)hashStore.get(key);

				String leafidsKey = "leafIds";
				String leafIds = hash.get(leafidsKey);

				String[] leafIdArray = Md5.split(leafIds,",");
				int leafIdsLen = leafIdArray == null ? 0 : leafIdArray.length;

				// One column already exists for the placeholder, so only leaves-1 more are needed.
				// Example: 3 leaves gives 2 extra columns.
				int addColCount = leafIdsLen - 1;
				Element varEl = findVarElement(varName);
				String cellName = IncString.formatNull(varEl.getAttributeValue("cellName"));
				// fillBodyCells walks up from a data cell to this cell name to find its column
				// leaf ids.
				hashStore.set("topTitle."+cellName, leafIds);
				
				int varRowIndex = IncString.formatInt(varEl.getAttributeValue("rowIndex"));
				int varCellIndex = IncString.formatNull(varEl.getAttributeValue("cellIndex"),0);
				int varRowSpan = IncString.formatNull(varEl.getAttributeValue("rowspan"),0);
				
				topTitleStartRow = Math.min(varRowIndex, topTitleStartRow);

				if(varRowSpan>1){
					topTitleEndRow = Math.max(varRowIndex+varRowSpan-1, topTitleEndRow);
				}else{
					topTitleEndRow = Math.max(varRowIndex, topTitleEndRow);
				}

				// The column-widening loop below assumes that a col's list position equals its
				// cellIndex, since clones are inserted at position varCellIndex.
				if (addColCount > 0){
					for (int i=0;i<rows.size();i++){
						Element rowEl = (Element)rows.get(i);
						List cols = rowEl.getChildren("col");
						int colsLen = cols == null ? 0 : cols.size();
						for (int j=0;j<colsLen;j++){
							Element colEl = (Element)cols.get(j);
							
							int colspan = IncString.formatNull(colEl.getAttributeValue("colspan"),0);
							int cellIndex = IncString.formatNull(colEl.getAttributeValue("cellIndex"),0);

							// Row 0 and rows below the placeholder get new cloned cells in the
							// placeholder's column. Rows 1 through the placeholder's own row
							// instead widen the cell that covers that column. Example: 2 extra
							// columns turn a cell with colspan 0 or 1 into colspan 3, and a
							// colspan of 4 into 6.
							if (i==0 || i>varRowIndex){
								if (cellIndex == varCellIndex){
									for (int k=0;k<addColCount;k++){
										Element newColEl = (Element)colEl.clone();
										cols.add(varCellIndex,newColEl);
									}
									break;
								}
							}else{
								if (cellIndex == varCellIndex || (cellIndex < varCellIndex && (cellIndex+colspan-1)>=varCellIndex)){									
									int newcolspan = addColCount;
									if(colspan<=1){
										newcolspan = addColCount + 1;
									}else{
										newcolspan = colspan+addColCount;
									}
									colEl.setAttribute("colspan", String.valueOf(newcolspan));
									break;
								}
							}
						}

						// Renumbers cellIndex from the placeholder's column rightwards, advancing
						// by each cell's colspan (or 1), so later comparisons see the shifted
						// layout.
						int cellOffice = varCellIndex;
						colsLen = cols == null ? 0 : cols.size();
						for (int j=0;j<colsLen;j++){
							Element colEl = (Element)cols.get(j);
							int colspan = IncString.formatNull(colEl.getAttributeValue("colspan"),0);
							if (colspan<0) colspan = 0;
							
							int cellIndex = IncString.formatNull(colEl.getAttributeValue("cellIndex"),0);
							
							if (cellIndex>=varCellIndex){
								colEl.setAttribute("cellIndex",String.valueOf(cellOffice));
								if (colspan>0){
									cellOffice = cellOffice + colspan;
								}else{
									cellOffice ++;
								}
							}
						}
						
					}
				}
			}

			// Moves the band's start up to the first earlier row that has a cell whose rowspan
			// reaches the band, so that cell is rebuilt too. Setting the start to i also ends the
			// outer loop.
			for (int i=0;i<topTitleStartRow;i++){
				Element rowEl = (Element)rows.get(i);
				List cols = rowEl.getChildren("col");
				int colsLen = cols == null ? 0 : cols.size();
				for (int j=0;j<colsLen;j++){
					Element colEl = (Element)cols.get(j);
					int rowspan = IncString.formatNull(colEl.getAttributeValue("rowspan"),0);
					if (rowspan>1){
						if ((i+rowspan)>=topTitleStartRow){
							topTitleStartRow = i;
							break;
						}
					}
				}
			}

			// Maps generated ids to the col elements used as templates, and covered positions
			// Cell[row:n].id to the spanning cell's id.
			MyHash CellElHash = new MyHash();
			String[][] titleArray = new String[0][0];

			for (int i=topTitleStartRow;i<=topTitleEndRow;i++){
				Element rowEl = (Element)rows.get(i);
				List cols = rowEl.getChildren("col");
				int colsLen = cols == null ? 0 : cols.size();
				for (int j=0;j<colsLen;j++){
					Element colEl = (Element)cols.get(j);

					int colspan = IncString.formatNull(colEl.getAttributeValue("colspan"),0);
					int cellIndex = IncString.formatNull(colEl.getAttributeValue("cellIndex"),0);
					String cellText = colEl.getText();

					// Every sheet cell in the band becomes a tree node with id
					// Cell[row:cellIndex].
					String currCellId = "Cell["+i+":"+cellIndex+"]";
					// Each column this cell spans points back to it, so a cell below any of them
					// finds this one as its parent.
					if (colspan>1){
						for (int n=cellIndex+1;n<(cellIndex+colspan);n++){
							CellElHash.set("Cell["+i+":"+n+"].id", currCellId);
						}
					}
					// Cells in the first band row hang under titleTopId. No row has that id, so
					// they become roots in buildHierarchy. Lower cells hang under the cell
					// directly above, or under the spanning cell that covers that spot.
					String currParentCellId = null;
					if (i==topTitleStartRow){
						currParentCellId = "titleTopId";
					}else{
						currParentCellId = "Cell["+(i-1)+":"+cellIndex+"]";
						if(!isEmpty(CellElHash.get(currParentCellId+".id"))){
							currParentCellId = CellElHash.get(currParentCellId+".id");
						}
					}

					// Text is compared untrimmed, so a placeholder only expands when the cell text
					// is exactly ${name}.
					String[][] temp = null;
					// A placeholder cell is replaced by its variable's whole tree, with the tree's
					// first level placed under the cell above. The isTopTitle flag is set before
					// cloning, so every cell built from this template carries it.
					String varName = findTitleVarName(topTitleVars, cellText); 
					if (varName != null){
						colEl.setAttribute("isTopTitle", "1");						
						temp = expandVarTitleCells(varName, currParentCellId);
					}else{
						temp = new String[][]{{currCellId,cellText,currParentCellId}};
					}
					for (int k=0;k<temp.length;k++){
						CellElHash.set(temp[k][0], colEl);
					}
					titleArray = IncString.copyArray(titleArray, temp);
				}
			}
			// Removes the old band from the bottom up, so each removal leaves the indexes still to
			// remove unchanged.
			for (int i=topTitleEndRow;i>=topTitleStartRow;i--){
				rows.remove(i);
			}

			// One combined tree of sheet cells and variable nodes. Its levels become the new
			// header rows.
			MyHash newTopTitleHash = buildHierarchy(titleArray,1);
			String _keymaxHierarchyLens = "maxHierarchyLen";

			int _beginHierarchy = 1;
			int _endHierarchy = newTopTitleHash.get(_keymaxHierarchyLens,0);

			for (int hierarchy = _beginHierarchy;hierarchy<=_endHierarchy;hierarchy++){

				String temp_key_hierarchyids = hierarchy+".hierarchyids";
				String temp_hierarchyids = newTopTitleHash.get(temp_key_hierarchyids);
				String[] temp_ids = Md5.split(temp_hierarchyids,",");
				Element newRowEl = new Element("row");
				// Each node becomes a cell. It spans as many columns as it has leaves, and a leaf
				// spans down to the last level. Example: with 3 levels, a leaf on level 1 gets
				// rowspan 3.
				for (int k=0;k<temp_ids.length;k++){
					String temp_singleid = temp_ids[k];
					String temp_name = newTopTitleHash.get(temp_singleid+".name");
					int temp_allchildcount = countLeafIds(newTopTitleHash, temp_singleid);
					
					Element newColEl = null;
					// An id with no template makes the cast and clone throw, so a bare col is used
					// instead.
					try{
						Object currCellId = temp_singleid;
						newColEl = (Element)((Element)CellElHash.get(currCellId)).clone();
					}catch(Exception ex){
						newColEl = new Element("col");
					}

					IncString.formatNull(newColEl.getAttributeValue("cellIndex"),0);
					
					int colspan = temp_allchildcount<1 ? 1 : temp_allchildcount;
					int rowspan = 0;
					if (temp_allchildcount<1){
						rowspan = (hierarchy == _endHierarchy) ? 1 : _endHierarchy - hierarchy + 1;
					}
					
					// Sheet cells keep a wider original colspan than their leaf count would give.
					if (temp_singleid.startsWith("Cell[")){
						int oldColsPan = IncString.formatNull(newColEl.getAttributeValue("colspan"),0);
						colspan = Math.max(colspan, oldColsPan);
					}

					if (rowspan>1){
						newColEl.setAttribute("rowspan", String.valueOf(rowspan));
					}else{
						newColEl.removeAttribute("rowspan");
					}

					if (colspan>1){
						newColEl.setAttribute("colspan", String.valueOf(colspan));
					}else{
						newColEl.removeAttribute("colspan");
					}

					newColEl.setText(temp_name);
					newRowEl.addContent(newColEl);
				}
				// Level 1 lands on the band's start row and later levels follow it in order.
				rows.add(topTitleStartRow - 1 + hierarchy,newRowEl);
			}

			// Renumbers cellIndex in the new header rows and the row after them, starting at the
			// first cell flagged isTopTitle. Cells before it, and rows without such a cell, keep
			// their indexes.
			for (int i=topTitleStartRow;i<=(topTitleStartRow+_endHierarchy);i++){
				Element rowEl = (Element)rows.get(i);
				List cols = rowEl.getChildren("col");
				int colsLen = cols == null ? 0 : cols.size();
				int varCellIndex = -1;
				int cellOffice = -1;
				colsLen = cols == null ? 0 : cols.size();
				for (int j=0;j<colsLen;j++){
					Element colEl = (Element)cols.get(j);
					int isTopTitle = IncString.formatNull(colEl.getAttributeValue("isTopTitle"),0);
					if (cellOffice == -1 && isTopTitle==1){
						cellOffice = varCellIndex = IncString.formatNull(colEl.getAttributeValue("cellIndex"),0);
					}
					if (cellOffice == -1){
						continue;
					}
					
					int colspan = IncString.formatNull(colEl.getAttributeValue("colspan"),0);
					if (colspan<0) colspan = 0;
					int cellIndex = IncString.formatNull(colEl.getAttributeValue("cellIndex"),0);
					
					if (cellIndex>=varCellIndex){
						colEl.setAttribute("cellIndex",String.valueOf(cellOffice));
						if (colspan>0){
							cellOffice = cellOffice + colspan;
						}else{
							cellOffice ++;
						}
					}
				}
			}
		}

		//处理左侧标题
		int leftTitleVarsLen = leftTitleVars == null ? 0 : leftTitleVars.size();
		if (leftTitleVarsLen>0){

			// leftTitleMaxColCount is the deepest left tree, meaning the number of columns the
			// left header needs.
			int leftTitleStartRow = 100000;
			int leftTitleEndRow = 0;
			int leftTitleMaxColCount = 0;

			for (int varIndex=0;varIndex<leftTitleVarsLen;varIndex++){
				String varName = (String)leftTitleVars.get(varIndex);
				
				Object key = varName + ".hierarchyHash";
				MyHash hash = (MyHash)hashStore.get(key);

				String _keymaxYHierarchyLens = "maxHierarchyLen";
				int maxHierarchyLen = hash.get(_keymaxYHierarchyLens,0);

				String _keymaxXHierarchyLens = "maxXHierarchyLen";
				int maxXHierarchyLen = hash.get(_keymaxXHierarchyLens,0);

				leftTitleMaxColCount = Math.max(leftTitleMaxColCount, maxHierarchyLen);

				Element varEl = findVarElement(varName);
				int varRowIndex = IncString.formatInt(varEl.getAttributeValue("rowIndex"));
				int varCellIndex = IncString.formatNull(varEl.getAttributeValue("cellIndex"),0);
				int varRowSpan = IncString.formatNull(varEl.getAttributeValue("rowspan"),0);
				String cellName = IncString.formatNull(varEl.getAttributeValue("cellName"));

				String leafidsKey = "leafIds";
				String leafIds = hash.get(leafidsKey);
				// fillBodyCells walks left from a data cell to this cell name to find its row leaf
				// ids.
				hashStore.set("leftTitle."+cellName, leafIds);

				// One column already holds the placeholder, so depth-1 columns are added. Example:
				// depth 3 adds 2.
				int addColCount = maxHierarchyLen - 1;
				leftTitleStartRow = Math.min(varRowIndex, leftTitleStartRow);

				
				if(varRowSpan>1){
					leftTitleEndRow = Math.max(varRowIndex+varRowSpan-1, leftTitleEndRow);
				}else{
					leftTitleEndRow = Math.max(varRowIndex, leftTitleEndRow);
				}

				// Only rows with more cols than the placeholder's cellIndex are touched, and cols
				// are read by list position 0 to varCellIndex.
				for (int i=0;i<rows.size();i++){
					Element rowEl = (Element)rows.get(i);
					List cols = rowEl.getChildren("col");
					if (cols.size()>varCellIndex){
						for (int j=0;j<=varCellIndex;j++){ 
							Element colEl = (Element)cols.get(j);
							
							int colspan = IncString.formatNull(colEl.getAttributeValue("colspan"),0);
							int cellIndex = IncString.formatNull(colEl.getAttributeValue("cellIndex"),0);
							int rowspan = IncString.formatNull(varEl.getAttributeValue("rowspan"),0);
							
							// In the placeholder's own row, the cells to its left are stretched
							// down over every leaf row the expansion will create.
							if (i == varRowIndex && cellIndex < varCellIndex){
								if (maxXHierarchyLen>1){
									colEl.setAttribute("rowspan", String.valueOf(maxXHierarchyLen));
								}
							}else{
								if (addColCount>0){
									if (cellIndex == varCellIndex || (cellIndex < varCellIndex && (cellIndex+colspan-1)>=varCellIndex)){
										// Row 0 gets cloned cells and stops; other rows widen the
										// covering cell by the added column count, as for top
										// titles.
										if (i == 0){
											for (int k=0;k<addColCount;k++){
												Element newColEl = (Element)colEl.clone();
												cols.add(j, newColEl);
											}
											break;
										}else{
											int newcolspan = addColCount;
											if(colspan<=1){
												newcolspan = addColCount + 1;
											}else{
												newcolspan = colspan+addColCount;
											}
											colEl.setAttribute("colspan", String.valueOf(newcolspan));
										}
									}
								}
							}
						}
					}
				}
			}
			
			// Walks the band from the bottom up, so rows inserted below row i do not shift rows
			// still to be visited.
			for (int i=leftTitleEndRow;i>=leftTitleStartRow;i--){
				Element rowEl = (Element)rows.get(i);
				List cols = rowEl.getChildren("col");
				int colsLen = cols == null ? 0 : cols.size();
				for (int j=0;j<colsLen;j++){
					Element colEl = (Element)cols.get(j);
					int cellIndex = IncString.formatNull(colEl.getAttributeValue("cellIndex"),0);
					String cellText = colEl.getText();
					
					String varName = findTitleVarName(leftTitleVars, cellText); 
					if (varName != null){
						Object key = varName + ".hierarchyHash";
						MyHash hash = (MyHash)hashStore.get(key);

						String _keymaxYHierarchyLens = "maxHierarchyLen";
						int maxYHierarchyLen = hash.get(_keymaxYHierarchyLens,0);

						String _keymaxXHierarchyLens = "maxXHierarchyLen";
						int maxXHierarchyLen = hash.get(_keymaxXHierarchyLens,0);

						int _beginHierarchy = 1;
						int _endHierarchy = maxXHierarchyLen;

						// One cloned row per leaf row. The first keeps the cells left of the
						// placeholder; later rows drop them, since those cells already span down
						// through rowspan.
						for (int hierarchy = _beginHierarchy;hierarchy<=_endHierarchy;hierarchy++){
							
							Element newRowEl = (Element)rowEl.clone();
							List newVarColList = newRowEl.getChildren("col");
							int offsetCellIndex = 0;
							if (hierarchy == 1){
								offsetCellIndex = j;
								newVarColList.remove(j);
							}else{
								offsetCellIndex = 0;
								for (int n=0;n<=j;n++){
									newVarColList.remove(0);
								} 
							}

							// Nodes starting on this row, parents before children, so the last one
							// is the leaf.
							String temp_key_hierarchyids = hierarchy+".Xhierarchyids";
							String temp_hierarchyids = hash.get(temp_key_hierarchyids);
							String[] temp_ids = Md5.split(temp_hierarchyids,",");
							int tempLen = temp_ids.length;
							for (int k=0;k<tempLen;k++){
								String temp_singleid = temp_ids[k];
								String temp_name = hash.get(temp_singleid+".name");
								int temp_allchildcount = countLeafIds(hash, temp_singleid);
								int colspan = 0;
								// Each node spans down over its leaves. countLeafIds gives 0 for a
								// leaf, so it gets 1.
								int rowspan = temp_allchildcount<1 ? 1 : temp_allchildcount;
								Element newColEl = (Element)colEl.clone();

								// The row's last node (the leaf) stretches right to fill the
								// header. Example: max depth 3 and a leaf at level 2 gives colspan
								// 2, and a leaf at level 3 gives 1.
								int cellOffset = k+1;
								if (tempLen == cellOffset){
									int YHierarchyVal = hash.get(temp_singleid+".Y.Hierarchy", 0);
									colspan = (YHierarchyVal == leftTitleMaxColCount) ? 1 : leftTitleMaxColCount - YHierarchyVal + 1;
								}

								if (colspan>1){
									newColEl.setAttribute("colspan", String.valueOf(colspan));
								}else{
									newColEl.removeAttribute("colspan");
								}

								if (rowspan>1){
									newColEl.setAttribute("rowspan", String.valueOf(rowspan));
								}else{
									newColEl.removeAttribute("rowspan");
								}
								
								if (hierarchy == 1){
									newColEl.setAttribute("cellIndex", String.valueOf(k + 1));
								}else{
									newColEl.setAttribute("cellIndex", String.valueOf(k));
								}
								newColEl.setText(temp_name);
								newVarColList.add(offsetCellIndex+k,newColEl);
							}
							// New rows go right after the original row, which is removed once all
							// leaf rows exist.
							rows.add(i+hierarchy,newRowEl);
						}
						rows.remove(i);
					}
				}
			}
		}
	}

	/**
	 * Flattens a variable's tree level by level into {id, name, parent} rows. Its level-1 nodes
	 * get topParentId so they attach to the sheet cell above the placeholder.
	 */
	private String[][] expandVarTitleCells(String varName, String topParentId){
		Object key = varName + ".hierarchyHash";
		MyHash hash = (MyHash)hashStore.get(key);

		String _keymaxHierarchyLens = "maxHierarchyLen";
		int maxHierarchyLen = hash.get(_keymaxHierarchyLens,0);

		String[][] array = new String[0][0];
		for (int i=1;i<=maxHierarchyLen;i++){
			String hierarchyIdskey = i + ".hierarchyids";
			String hierarchyIds = hash.get(hierarchyIdskey);
			String[] ids = Md5.split(hierarchyIds,",");
			for (int j=0;j<ids.length;j++){
				String id = ids[j];
				String name = hash.get(id + ".name");
				String parentid = (i==1) ? topParentId : hash.get(id + ".parent");
				array = IncString.copyArray(array, new String[][]{{id,name,parentid}});
			}
		}
		return array;
	}

	/**
	 * Returns the first variable whose exact placeholder text ${name} equals cellText, or null.
	 */
	private String findTitleVarName(List titleVars, String cellText){
		int titleVarsLen = titleVars == null ? 0 : titleVars.size();
		for (int varIndex=0;varIndex<titleVarsLen;varIndex++){
			String varName = (String)titleVars.get(varIndex);
			if (cellText.equals("${"+varName+"}")){
				return varName;
			}
		}
		return null;
	}

	/**
	 * Counts the leaves under a node. A node without children gives 0, not 1, so callers treat
	 * values below 1 as one column or row. Any exception also gives 0.
	 */
	private int countLeafIds(MyHash hierarchHash,String currSingleid){
		try{
			String childstr = hierarchHash.get(currSingleid+".child");
			if (isEmpty(childstr)){
				return 0;
			}
			String leafids = collectLeafIds(hierarchHash,currSingleid);
			return Md5.split(leafids, ",").length;
		}catch(Exception ex){
			return 0;
		}
	}

	/**
	 * Depth-first. A node without children returns its own id, and a parent returns its children's
	 * leaf lists joined with commas.
	 */
	private String collectLeafIds(MyHash hierarchHash,String currSingleid){
		String childids = hierarchHash.get(currSingleid+".child");
		String _leafids = null;
		if (!isEmpty(childids)){
			String[] ids = Md5.split(childids, ",");
			for (int i=0;i<ids.length;i++){
				String __leafids = collectLeafIds(hierarchHash, ids[i]);
				if (!isEmpty(__leafids)){
					_leafids = isEmpty(_leafids) ? __leafids : _leafids+","+__leafids;
				}
			}
		}else{
			_leafids = currSingleid;
		}
		return _leafids;
	}

	/**
	 * Builds the variable's tree and stores it under name.hierarchyHash for processTitles and
	 * expandVarTitleCells. definetype defaults to 1. When it is 2, values stays null, so an empty
	 * hierarchy is stored.
	 */
	private void loadHierarchy(String varName,int type){
		String[][] values = null;
		
		int definetype = hashStore.get((varName+".definetype"),1);
		if (definetype == 2){
			ReportDocumentEventDispatcher reportDoc = (ReportDocumentEventDispatcher)docEventManager.getDocEventDispatcher();
		}else{
			String titleDefineXML = hashStore.get(varName);
			values = parseTitleDefineOptions(titleDefineXML);
		}
		MyHash _varHashHierarchy = buildHierarchy(values,type);
		String key = varName + ".hierarchyHash";
		hashStore.set(key, _varHashHierarchy);
	}

	public static void main(String[] args)throws Exception{
	}

	/**
	 * Reads the report definition and resets hashStore. Each ReportData entry stores its resultset
	 * XML under its name, with .type 2, .definetype and .formatRs. Each ReportTitle entry stores
	 * its TitleDefine XML, with .align, .definetype and .type 1. A missing child leaves that
	 * definition as an empty string. Any parse error is rethrown as a RuntimeException.
	 */
	public void setReportDataXML(String reportdataxml){
		org.jdom.Document doc = null;
		hashStore = new MyHash();

		Element reportDefineEl = null;
		InputStream in = null;
		try{
			// The text is re-encoded as UTF-8 below. Dropping everything up to the end of the XML
			// declaration keeps a declared encoding from contradicting those bytes.
			int offset = reportdataxml.indexOf("?>");
			if (offset != -1){
				reportdataxml = reportdataxml.substring(offset + "?>".length());
			}
			in = new ByteArrayInputStream(reportdataxml.getBytes("UTF-8"));
			SAXBuilder saxBuilder=new SAXBuilder();
			// External general and parameter entities are not resolved while parsing.
			saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			doc=saxBuilder.build(in);
			reportDefineEl = doc.getRootElement();

			List reportBodyList = reportDefineEl.getChildren("ReportData");
			int reportBodyListSize = reportBodyList == null ? 0 : reportBodyList.size();
			for (int i=0;i<reportBodyListSize;i++){
				Element reportTitleEl = (Element)reportBodyList.get(i);
				String BodyDataName = reportTitleEl.getChildTextTrim("BodyDataName");
				String BodyDataDefine = "";
				try{
					BodyDataDefine = CommonParm.getXmlString(reportTitleEl.getChild("BodyDataDefine").getChild("resultset"));
				}catch (Exception ex) {
				}

				String formatBodyDataDefine = "";
				try{
					formatBodyDataDefine = CommonParm.getXmlString(reportTitleEl.getChild("FormatBodyDataDefine").getChild("formatRs"));
				}catch (Exception ex) {
				}

				hashStore.set(BodyDataName,BodyDataDefine);
				hashStore.set(BodyDataName+".type","2");//2表示是数据区域
				hashStore.set(BodyDataName+".definetype",IncString.formatNull(reportTitleEl.getAttributeValue("definetype")));
				hashStore.set(BodyDataName+".formatRs",formatBodyDataDefine);
			}

			List reportTitleList = reportDefineEl.getChildren("ReportTitle");
			int reportTitleListSize = reportTitleList == null ? 0 : reportTitleList.size();
			for (int i=0;i<reportTitleListSize;i++){
				Element reportTitleEl = (Element)reportTitleList.get(i);
				String TitleName = reportTitleEl.getChildTextTrim("TitleName");
				String TitleDefine = "";
				try{
					TitleDefine = CommonParm.getXmlString(reportTitleEl.getChild("TitleDefine"));
				}catch (Exception ex) {
				}

				hashStore.set(TitleName,TitleDefine);
				hashStore.set(TitleName+".align",IncString.formatNull(reportTitleEl.getAttributeValue("align")));
				hashStore.set(TitleName+".definetype",IncString.formatNull(reportTitleEl.getAttributeValue("definetype")));
				hashStore.set(TitleName+".type","1");//1表示是标题区域
			}
		}catch (Exception ex) {
			ex.printStackTrace();
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Parses the sheet, loads every variable its vars element lists, then rewrites titles and
	 * fills data cells. Requires setReportDataXML first, because hashStore is read here. If the
	 * sheet XML fails to parse, parseXml returns null and the next line throws.
	 */
	public void parseExceltoTableXml(String exceltoxml) throws Exception{
		exlRoot = parseXml(exceltoxml);
		Element varsEl = exlRoot.getChild("sheet").getChild("vars");
		List topTitleVars = new ArrayList();
		List leftTitleVars = new ArrayList();
		
		if (varsEl != null){
			List varList = varsEl.getChildren("var");
			int varListSize = varList == null ? 0 : varList.size();
			for (int i=0;i<varListSize;i++){
				Element exlvarEl = (Element)varList.get(i);
				String varName = exlvarEl.getAttributeValue("name");
				String tempVarName = null;
				int dotOffset = varName.indexOf(".");
				if (dotOffset != -1){
					tempVarName = varName.substring(0, dotOffset);
				}else{
					tempVarName = varName;
				}

				// A variable is matched to its definition by the part of its name before the first
				// dot. Example: sales.sum(amount) uses the sales definition.
				String titleAlign = hashStore.get(tempVarName+".align");

				// Titles whose align is top get a plain tree; any other non-empty align gets the
				// left-title layout with X levels. Titles with an empty align are skipped.
				int varType = hashStore.get(tempVarName+".type",0);

				//表格标题区域
				if (varType == 1){
					if (!isEmpty(titleAlign)){
						if (titleAlign.equals("top")){
							loadHierarchy(varName,1);
							topTitleVars.add(varName);
						}else{
							loadHierarchy(varName,2);
							leftTitleVars.add(varName);
						}
					}
				}else if (varType == 2){ //表格数据区域
					loadBodyData(varName);
				}
			}
		}
		// processTitles must finish first: fillBodyCells reads the topTitle./leftTitle. entries it
		// stores and walks the rows it rewrites.
		processTitles(topTitleVars,leftTitleVars);
		fillBodyCells();
	}

	/**
	 * Whitespace-only strings count as empty.
	 */
	private boolean isEmpty(String str){
		return (str==null || str.trim().equals(""));
	}
	
	/**
	 * Same declaration stripping and parser setup as setReportDataXML. Errors are logged and null
	 * is returned instead of thrown.
	 */
	private Element parseXml(String xml){
		org.jdom.Document doc=null;
		InputStream in = null;
		Element rootEl = null;
		try{
			int offset = xml.indexOf("?>");
			if (offset != -1){
				xml = xml.substring(offset + "?>".length());
			}
			in = new ByteArrayInputStream(xml.getBytes("UTF-8"));
			SAXBuilder saxBuilder=new SAXBuilder();
			saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			doc=saxBuilder.build(in);
			rootEl = doc.getRootElement();
		}catch (Exception ex) {
			Log.error(ex);
			ex.printStackTrace();
		}finally{
			try{
				if (in != null) in.close();
			}catch(Exception ex){
			}
		}
		return rootEl;
	}

	//返回一个二维数组，格式：{{value,text},{value,text},{value,text}...}
	private String[][] parseTitleDefineOptions(String titleDefineXML){
		// Reads the select element under the root. Type defaults to 1. Static options give {value,
		// trimmed text} rows. Type 2 runs the SQL built from the resultset through queryRowAndCol.
		// Type 3 and any other type give an empty array. Errors are rethrown as RuntimeException.
		String[][] titleValues = new String[0][0];
		Element selectEl = null;
		InputStream in = null;
		org.jdom.Document doc=null;
		try{
			int offset = titleDefineXML.indexOf("?>");
			if (offset != -1){
				titleDefineXML = titleDefineXML.substring(offset + "?>".length());
			}
			in = new ByteArrayInputStream(titleDefineXML.getBytes("UTF-8"));
			SAXBuilder saxBuilder=new SAXBuilder();
			saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			doc=saxBuilder.build(in);
			selectEl = doc.getRootElement().getChild("select");
			
			int type = IncString.formatNull(selectEl.getAttributeValue("type"), 1);
			int savevalue = IncString.formatNull(selectEl.getAttributeValue("savevalue"), 0);
			
			//静态
			if (type == 1){
				List optionList = selectEl.getChildren("option");
				int len = optionList.size();
				titleValues = new String[len][2];
				for (int i=0;i<len;i++){
					Element optionEl = (Element)optionList.get(i);
					titleValues[i][0] = optionEl.getAttributeValue("value");
					titleValues[i][1] = optionEl.getTextTrim();
				}
			}else if (type == 2){
				//数据库取得
				Element resultsetEl = selectEl.getChild("resultset");
				Element optionEl = selectEl.getChild("option");
				String valueField = optionEl.getAttributeValue("value");
				String valueTitle = optionEl.getTextTrim();
				
				DBResultSetBean resbean = DBResultSetBean.buildDBResultSetBean(resultsetEl);
				String sql = resbean.toSQL();
				titleValues = queryRowAndCol(sql);
			}else if (type == 3){
				//自定义函数
				titleValues = new String[0][0];
			}
		}catch(Exception ex){
			ex.printStackTrace();
			throw new RuntimeException(ex);
		}
		return titleValues;
	}
	
	/**
	 * Loads the data behind a body variable into a hash stored under name.hash. The first hash
	 * stored for a name is kept. Only names with a dot are queried. Example: sales.sum(amount)
	 * takes the definition sales, function sum and field amount. A name without a dot stores an
	 * empty hash.
	 */
	private void loadBodyData(String varName){
		int definetype = hashStore.get((varName+".definetype"),1);
		
		MyHash tempHash = new MyHash();
		if (definetype == 2){
			ReportDocumentEventDispatcher reportDoc = (ReportDocumentEventDispatcher)docEventManager.getDocEventDispatcher();
		}else{
			String bodyDefineXML = null;
			String formatbodyDefineXML = null;
			String fieldName = null;
			String funcName = null;
			String valueKey = null;
			String fullVarName = varName;
			// funcName and fieldName come from between the first ( and the last ) after the dot.
			// Without both brackets they stay null.
			int offset = varName.indexOf(".");
			if (offset != -1){
				String tempstr = varName.substring(offset + ".".length());
				varName = varName.substring(0, offset);
				int funcOffsetBegin = tempstr.indexOf("(");
				int funcOffsetEnd = tempstr.lastIndexOf(")");
				if (funcOffsetBegin != -1 && funcOffsetEnd != -1){
					funcName = tempstr.substring(0, funcOffsetBegin);
					fieldName = tempstr.substring(funcOffsetBegin+1,funcOffsetEnd);
				}
				bodyDefineXML = hashStore.get(varName);
				formatbodyDefineXML = hashStore.get(varName+".formatRs");
				// A cached hash plus a format definition means the query is skipped and the cached
				// values are reused.
				if (hashStore.containsParmName(varName+".hash")){
					tempHash = (MyHash)hashStore.get((Object)(varName+".hash"));
					if (!isEmpty(formatbodyDefineXML)){
						bodyDefineXML = null;
					}
				}
			}
			
			if (!isEmpty(bodyDefineXML)){
				DBResultSetDataOP daop = DBResultSetDataOP.parseResultSet(bodyDefineXML);
				daop.setPool(pool);
				daop.setDocEventManager(docEventManager);
				
				// A format definition hands all value building to ExpressionBean. Its failure is
				// printed and leaves the current hash.
				if (!isEmpty(formatbodyDefineXML)){
					ExpressionBean expressionbean = new ExpressionBean();
					try{
						expressionbean.setfullVarName(varName);
						tempHash = expressionbean.parse(daop,formatbodyDefineXML);
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}else{
					// Fields with no function are grouping keys. The value field is the one whose
					// function matches funcName, ignoring case, and whose name ends with
					// .fieldName.
					boolean sqlIshaveFunc = false;
					String keyfields = "";
					String[][] fields = daop.getDBFieldArray();
					for (int n=0;n<fields.length;n++){
						String ename = fields[n][0];
						String funcname = fields[n][2];
						if (!isEmpty(funcname)){
							sqlIshaveFunc =  true;
							if (funcname.equalsIgnoreCase(funcName) && ename.endsWith("."+fieldName)){
								valueKey = ename;
							}
						}else{
							keyfields += ","+ename;
						}
					}
					String[] keyarry = Md5.split(keyfields, ",");
					int keyarryLen = keyarry.length;

					try{
						MyHash[] hashdatas = daop.getRowData();
						int dataLen = hashdatas == null ? 0 : hashdatas.length;
						for (int k=0;k<dataLen;k++){
							MyHash singledata = hashdatas[k];
							String key = fullVarName;
							// Keys are the full variable name followed by each key field's value,
							// with NULL for empty ones, appended only when the query has a
							// function field. fillBodyCells rebuilds the same keys from title leaf
							// ids, row leaf then column leaf.
							if (sqlIshaveFunc){
								for (int n=0;n<keyarryLen;n++){
									String tempkey = singledata.get(keyarry[n]);
									if (isEmpty(tempkey)) tempkey ="NULL";
									key += "." + tempkey;
								}
							}
							if (valueKey != null) tempHash.set(key, singledata.get(valueKey));
						}
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
			}
		}
		if (tempHash == null){
			tempHash = new MyHash();
		}
		// Earlier loads of the same definition name win.
		if (!hashStore.containsParmName(varName+".hash")){
			hashStore.set((varName+".hash"),tempHash);
		}
	}
	
	/**
	 * Moves a one-letter-column cell name by one step. Type 2 goes up a row and type 1 goes left a
	 * column; any other type returns the name unchanged. Example: B5 goes up to B4 or left to A5.
	 * Moving off row 1 or column A gives null.
	 */
	private String shiftCellName(String cellName,int type){
		String returnValue = cellName;
		char colName = cellName.charAt(0);
		int rowNum = IncString.formatInt(cellName.substring(1));
		//上
		if (type==2){
			rowNum --;
			if (rowNum<1){
				return null;
			}
			returnValue = String.valueOf(colName) + String.valueOf(rowNum);
		}else if (type==1){ //左
			colName--;
			if (colName<'A'){
				return null;
			}
			returnValue = String.valueOf(colName) + String.valueOf(rowNum);
		}
		return returnValue;
	}

	/**
	 * Resolves each data placeholder cell to one stored value. Title expansion cloned these cells,
	 * so clones with the same cellName get consecutive occurrence numbers. Each number maps to a
	 * row and column among the nearest left and top title leaves. Values go under
	 * cellName.row.col.value, and a running total under cellName.all.value.
	 */
	private void fillBodyCells(){
		Element sheetEl = exlRoot.getChild("sheet");
		List rows = sheetEl.getChildren("row");
		int rowsLen = rows == null ? 0 : rows.size();
		for (int rowIndex=0;rowIndex<rowsLen;rowIndex++){
			Element rowEl = (Element)rows.get(rowIndex);
			List cols = rowEl.getChildren("col");
			int colsLen = cols == null ? 0 : cols.size();
			for (int colIndex=0;colIndex<colsLen;colIndex++){
				Element colEl = (Element)cols.get(colIndex);
				
				String cellName = IncString.formatNull(colEl.getAttributeValue("cellName"));
				String value = colEl.getTextTrim();
				
				if (isEmpty(value) || isEmpty(cellName)){
					continue;
				}
				
				// Only the text between the first ${ and the first } is used.
				int beginOffset = value.indexOf("${");
				int endOffset = value.indexOf("}");
				if (beginOffset == -1 || endOffset == -1){
					continue;
				}
				String dataVarfullName = value.substring(beginOffset+2, endOffset);
				String dataVarName = dataVarfullName;
				int dotOffset = dataVarName.indexOf(".");
				if (dotOffset != -1){
					dataVarName = dataVarName.substring(0, dotOffset);
				}
				// Only variables defined as data (type 2) that have a loaded hash are filled.
				if (!hashStore.containsParmName(dataVarName) || hashStore.get(dataVarName+".type",0) != 2){
					continue;
				}
				MyHash dataHash = (MyHash)hashStore.get((Object)(dataVarName+".hash"));
				if (dataHash == null){
					continue;
				}
				
				// 1-based occurrence number of this cell name, taken from the counter that is
				// advanced at the end of each pass.
				int varOffset = hashStore.get(cellName+".OffsetIndex",0) + 1;

				// Looks left, cell by cell, for the nearest left-title placeholder, then upward
				// for the nearest top-title one.
				String leftTitleCellName = shiftCellName(cellName,1);
				String leftTitleCellIds = "";
				while(leftTitleCellName != null && isEmpty(leftTitleCellIds = hashStore.get("leftTitle."+leftTitleCellName))){
					leftTitleCellName = shiftCellName(leftTitleCellName,1);
					if (leftTitleCellName == null) break;
				}
				
				String topTitleCellName = shiftCellName(cellName,2);
				String topTitleCellIds = "";
				while(topTitleCellName != null && isEmpty(topTitleCellIds = hashStore.get("topTitle."+topTitleCellName))){
					topTitleCellName = shiftCellName(topTitleCellName,2);
					if (topTitleCellName == null) break;
				}
				
				String[] leftTitleLeafIds = Md5.split(leftTitleCellIds,",");
				String[] topTitleLeafIds = Md5.split(topTitleCellIds,",");
				int topTitleVarLeafLen = topTitleLeafIds.length;
				int leftTitleVarLeafLen = leftTitleLeafIds.length;

				int rowOffset = varOffset;
				int colOffset = varOffset;
				// With T top leaves the occurrence v maps to row ceil(v/T)-1 and column (v-1) mod
				// T. Example: T=3, v=5 gives row 1, column 1, and v=6 gives row 1, column 2. With
				// only left leaves, v maps to row v-1, column 0.
				if (topTitleVarLeafLen>0){
					rowOffset = (varOffset%topTitleVarLeafLen)==0 
						? ((varOffset/topTitleVarLeafLen)-1): (varOffset/topTitleVarLeafLen);
					colOffset = varOffset<topTitleVarLeafLen 
						? varOffset : ((varOffset%topTitleVarLeafLen)==0 ? topTitleVarLeafLen : (varOffset%topTitleVarLeafLen));
					colOffset = colOffset - 1;
				}else if (leftTitleVarLeafLen>0){
					rowOffset = rowOffset - 1;
					colOffset = 0;
				}else{
					rowOffset = 0;
					colOffset = 0;
				}
				
				String key = dataVarfullName;
				try{
					// An offset past a leaf list throws here. The cell is then left unmarked, but
					// its counter still advances.
					if (topTitleVarLeafLen>0 && leftTitleVarLeafLen>0){
						key += "."+leftTitleLeafIds[rowOffset]+"."+topTitleLeafIds[colOffset];
					}else if (topTitleVarLeafLen>0){
						key += "."+topTitleLeafIds[colOffset];
					}else if (leftTitleVarLeafLen>0){
						key += "."+leftTitleLeafIds[rowOffset];
					}
					
					colEl.setAttribute("BodyVar","1");
					colEl.setAttribute("rowOffset",String.valueOf(rowOffset));
					colEl.setAttribute("colOffset",String.valueOf(colOffset));
					
					value = dataHash.get(key);
					// Stored per row and column so that evalSumFunction can sum down a column or
					// across a row.
					String cellValKey = cellName+"."+rowOffset+"."+colOffset+".value";
					hashStore.set(cellValKey,value);
					String cellAllValKey = cellName+".all.value";
					double cellAllValVal = IncString.formatDouble(hashStore.get(cellAllValKey)) + IncString.formatDouble(value);
					hashStore.set(cellAllValKey,String.valueOf(cellAllValVal));
				}catch(Exception ex){
					ex.printStackTrace();
				}
				hashStore.set(cellName+".OffsetIndex",String.valueOf(varOffset));
			}
		}
	}

	/**
	 * Finds the first col, row by row, whose trimmed text is ${varName}, and stamps its current
	 * row position as rowIndex for processTitles. Returns null when no cell matches.
	 */
	private Element findVarElement(String varName){
		Element sheetEl = exlRoot.getChild("sheet");
		List rows = sheetEl.getChildren("row");
		int rowsLen = rows == null ? 0 : rows.size();
		for (int rowIndex=0;rowIndex<rowsLen;rowIndex++){
			Element rowEl = (Element)rows.get(rowIndex);
			List cols = rowEl.getChildren("col");
			int colsLen = cols == null ? 0 : cols.size();
			for (int j=0;j<colsLen;j++){
				Element colEl = (Element)cols.get(j);
				String value = colEl.getTextTrim();
				if (value.equals("${"+varName+"}")){
					colEl.setAttribute("rowIndex",String.valueOf(rowIndex));
					return colEl;
				}
			}
		}
		return null;
	}

	/**
	 * Renders the current sheet rows as table cells. The table width is the sum of the first row's
	 * cell widths. Cells starting with func_ are computed from values stored earlier, so a SUM
	 * cell must come after the cells it adds.
	 */
	public String ExceltoTableXmlToHTML(){
		StringBuffer html = new StringBuffer();
		DecimalFormat df = new DecimalFormat("#0.##");  
		Element sheetEl = exlRoot.getChild("sheet");
		String tableId = sheetEl.getAttributeValue("id");
		List rows = sheetEl.getChildren("row");
		int rowsLen = rows == null ? 0 : rows.size();
		int widthSum = 0;

		for (int i=0;i<rowsLen;i++){
			Element rowEl = (Element)rows.get(i);
			String height = rowEl.getAttributeValue("height");
			html.append("<tr " + (isEmpty(height) ? "" : "height='"+height+"'") + " >\r\n");
			List cols = rowEl.getChildren("col");
			int colsLen = cols == null ? 0 : cols.size();
			for (int j=0;j<colsLen;j++){
				Element colEl = (Element)cols.get(j);
				int colspan = IncString.formatInt(colEl.getAttributeValue("colspan"));
				int width = IncString.formatInt(colEl.getAttributeValue("width"));
				int rowspan = IncString.formatInt(colEl.getAttributeValue("rowspan"));
				
				String align = IncString.formatNull(colEl.getAttributeValue("align"));
				String valign = IncString.formatNull(colEl.getAttributeValue("valign"));
				String style = IncString.formatNull(colEl.getAttributeValue("style"));
				String cellName = IncString.formatNull(colEl.getAttributeValue("cellName"));
				int BodyVar = IncString.formatInt(colEl.getAttributeValue("BodyVar"));
				
				String value = colEl.getTextTrim();
				
				if(!isEmpty(value)){
					// Uses the same per-cell-name counter as fillBodyCells, so the nth clone of a
					// SUM cell sums column or row n. The result is formatted to at most two
					// decimals.
					if (value.startsWith("func_")){
						int colOffsetIndex = hashStore.get(cellName+".OffsetIndex",0);
						String funcName = value.substring(5);
						value = evalSumFunction(funcName, cellName, colOffsetIndex);
						value = df.format(IncString.formatDouble(value));
						// Stored under both row/column orders, so a later SUM cell in the same
						// column or the same row can add it up.
						hashStore.set(cellName+".0."+colOffsetIndex+".value",String.valueOf(value));
						hashStore.set(cellName+"."+colOffsetIndex+".0.value",String.valueOf(value));

						String cellAllValKey = cellName+".all.value";
						double cellAllValVal = IncString.formatDouble(hashStore.get(cellAllValKey)) + IncString.formatDouble(value);
						hashStore.set(cellAllValKey,String.valueOf(cellAllValVal));

						hashStore.set(cellName+".OffsetIndex",String.valueOf(colOffsetIndex+1));
					}else if (BodyVar == 1){
						int rowOffset = IncString.formatInt(colEl.getAttributeValue("rowOffset"));
						int colOffset = IncString.formatInt(colEl.getAttributeValue("colOffset"));
						String cellValKey = cellName+"."+rowOffset+"."+colOffset+".value";
						if (hashStore.containsParmName(cellValKey)){
							value = hashStore.get(cellValKey);
							value = df.format(IncString.formatDouble(value));
						}
					}else{
						// Any other text has its ${name} placeholders replaced from the current
						// request.
						value = replaceRequestVars(value);
					}
				}
				
				if (i==0){
					widthSum += width;
				}
				
				html.append("<td");
				
				if (colspan>0){
					html.append(" colspan='"+colspan+"'");
				}
				if (rowspan>0){
					html.append(" rowspan='"+rowspan+"'");
				}
				// Width is written only for cells without a colspan.
				if (width>0 && colspan<=0){
					html.append(" width='"+width+"'");
				}
				
				if (!isEmpty(align)){
					html.append(" align='"+align+"'");
				}
				if (!isEmpty(valign)){
					html.append(" valign='"+valign+"'");
				}
				if (!isEmpty(style)){
					html.append("\r\n"+" style='"+style+"'"+"\r\n");
				}
				
				// A value of exactly 0 and an empty value both show as a non-breaking space. Only
				// the > and < characters are escaped.
				if (!isEmpty(value)){
					if (value.equals("0")){
						value = "&nbsp;";
					}
					value = IncString.str_Replace(value, ">", "&gt;");
					value = IncString.str_Replace(value, "<", "&lt;");
				}else{
					value = "&nbsp;";
				}
				
				html.append(">\r\n");
				html.append(value);
				html.append("</td>\r\n");
			}
			html.append("</tr>\r\n");
		}
		html.insert(0, "<table border='0' id='"+tableId+"' cellpadding='1' cellspacing='0'" 
			+ " style='border-collapse:collapse'"
			+ " width='"+widthSum+"'"
			+ ">\r\n");
		html.append("</table>\r\n");
		return html.toString();
	}

	/**
	 * Replaces each variable named in the text with a request attribute, or if there is none, with
	 * a request parameter. If neither exists, the placeholder is left. An attribute that is not a
	 * String throws in the cast; the error is printed and that placeholder is left.
	 */
	private String replaceRequestVars(String str){
		List varList = DBResultSetDataOP.getVars(str);
		int varLen = varList.size();
		for (int i=0;i<varLen;i++){
			String varName = (String)varList.get(i);
			try{
				HttpServletRequest request = docEventManager.getDocContex().getHttpServletRequest();
				Object attval = (String)request.getAttribute(varName);
				if (attval != null){
					String varValue = (String)attval;
					str = IncString.str_Replace(str,"${"+varName+"}",varValue);
				}else if (request.getParameterMap().containsKey(varName)){
					String varValue = IncString.formatNull(request.getParameter(varName));
					str = IncString.str_Replace(str,"${"+varName+"}",varValue);

				}
			}catch (Exception ex) {
				ex.printStackTrace();
			}
		}
			
		return str;		
	}

	/**
	 * Handles only SUM(cells), upper-cased first. A listed cell in this cell's column adds values
	 * down its rows at column colOffsetIndex, and one in this cell's row adds values across its
	 * columns at row colOffsetIndex. Any other cell adds its running total. Scans stop at the
	 * first missing key or after 1000 steps.
	 */
	private String evalSumFunction(String functionName, String cellName, int colOffsetIndex){
		functionName = functionName.toUpperCase();
		if (functionName.startsWith("SUM(")){
			String cells = functionName.substring(4, functionName.indexOf(")"));
			if (!isEmpty(cells)){
				String exlcolEname = cellName.substring(0,1);
				String exlrowIndex = cellName.substring(1);
				
				String[] cellArray = Md5.split(cells,",");
				double val = 0;
				for (int i=0; i<cellArray.length; i++){
					String tempCellName = cellArray[i];
					String tempexlcolEname = tempCellName.substring(0,1);
					String tempexlrowIndex = tempCellName.substring(1);
					
					if (tempexlcolEname.equals(exlcolEname)){
						for (int rowOffset = 0;rowOffset<1000;rowOffset++){
							String cellValKey = tempCellName+"."+rowOffset+"."+colOffsetIndex+".value";
							if(!hashStore.containsParmName(cellValKey)){
								break;
							}
							val += IncString.formatDouble(hashStore.get(cellValKey));
						}
					}else if (tempexlrowIndex.equals(exlrowIndex)){
						for (int colOffset = 0;colOffset<1000;colOffset++){
							String cellValKey = tempCellName+"."+colOffsetIndex+"."+colOffset+".value";
							if(!hashStore.containsParmName(cellValKey)){
								break;
							}
							val += IncString.formatDouble(hashStore.get(cellValKey));
						}
					}else{
						String cellValKey = tempCellName+".all.value";
						if (hashStore.containsParmName(cellValKey)){
							val += IncString.formatDouble(hashStore.get(cellValKey));
						}
					}
				}
				// A zero total, including when nothing was found, returns null instead of "0".
				if (val != 0){
					return String.valueOf(val);
				}
			}
		}
		return null;
	}
}
