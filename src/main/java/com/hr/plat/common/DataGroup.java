/*
 * Fills report sheets from configured data sets and renders them. setReportXML reads cell
 * addresses, per-cell settings and data set definitions, and loads each data set's rows;
 * setExcelStyleXML reads the sheet grid. For each sheet, toHTML links data cells to their top and
 * left parents and computes tree, group, aggregate and list values into a scratch XML tree. It
 * then clones grid rows and columns until every value has a slot, writes the values, resolves SUM
 * formulas, and emits HTML or an Excel sheet. saveReportXML and parseReportXMLToSetActiveAddress
 * move the same configuration between a stored record and files on disk.
 */
package com.hr.plat.common;

import bsh.Interpreter;

import com.hr.io.BinaryIO;
import com.hr.plat.excel.ExcelWriter;
import com.hr.plat.excel.FontRect;
import com.hr.plat.excel.ParseExcel;
import com.hr.plat.print.PrintSetup;
import com.hr.plat.print.TableXML2HTML;
import com.hr.plat.strus.CommonParm;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.MyHash;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * One instance serves one report. Call the setters for event manager, pool and variables first,
 * then setReportXML (which loads data at once) and setExcelStyleXML, then toHTML. The private
 * steps share per-sheet state through fields, so one toHTML run at a time per instance.
 */
public class DataGroup {

	/**
	 * Parsed grid XML whose sheet children are taken in document order; getSheetLen and toHTML
	 * read it, so setExcelStyleXML must run first.
	 */
	private Element excelRootEl = null;
	
	
	/**
	 * Sheet being worked on by toHTML. Expansion edits it in place, inserting, removing and
	 * re-spanning rows and cols. It is set back to null after each sheet.
	 */
	private Element sheetEl = null;
	
	/**
	 * Sheet names from the CellAddress elements, in document order. Index i is paired with the
	 * i-th sheet element of the grid, which is how toHTML finds a sheet's cell configuration.
	 */
	private List sheetCodeNames = null;
	
	/**
	 * Matches one $ds{...} reference with no braces inside; the text between the braces is read as
	 * dataSetName.field.
	 */
	private String dsVarRegex = "\\$ds\\{[^{}]+\\}";
	
	/**
	 * Per-sheet scratch tree: one child per computed cell, named by its address, holding item
	 * elements with value, diaplayText and dataOffset children. The build methods write it;
	 * countCellItems, getItemDataOffset and expandAllCells read it back.
	 */
	private Element resultRootEl = null;
	
	
	/**
	 * Cell kinds tested through isTypeFunc. The same numbers appear as a data set's type
	 * attribute, where only DSFunc_List changes how rows are loaded.
	 */
	public final static int DSFunc_Group = 1;
	
	public final static int DSFunc_List = 2;
	
	/**
	 * Tree cells arrange rows by an id field and a parent id field.
	 */
	public final static int DSFunc_Tree = 4;
	
	/**
	 * Aggregate cells reduce matching rows to one number per parent position: count, sum, avg, max
	 * or min.
	 */
	public final static int DSFunc_Aggregate = 3;
	
	
	
	/**
	 * Sheet name -> (cell address -> CellAttribute), filled by setReportXML and kept across
	 * sheets.
	 */
	private Map sheetCellAttributes = null;
	
	
	/**
	 * The current sheet's address map taken from sheetCellAttributes; null outside a sheet run,
	 * which fillCellRefs relies on.
	 */
	private Map cellAttributes = null;
	
	
	/**
	 * Data set name -> MyHash[] rows. A field is read from a row under the key tab_ plus the field
	 * name, and every dataOffset in this class is an index into one of these arrays.
	 */
	private Map dsDataMap = null;

	
	/**
	 * At most two decimals, no grouping: 2.5 gives 2.5, 3.0 gives 3, 1234.567 gives 1234.57.
	 */
	private java.text.DecimalFormat numberFormat = new java.text.DecimalFormat("#0.##");
	
	
	/**
	 * Grouped with two fixed decimals: 1234.5 gives 1,234.50.
	 */
	private java.text.DecimalFormat moneyFormat = new java.text.DecimalFormat("#,##0.00");
	
	
	/**
	 * Joins lists of row offsets such as 0_2_5 and the parts of grouping keys.
	 */
	private String keySeparator = "_"; 
	
	
	/**
	 * Supplies the dispatcher and request context for list data sets and is handed to each
	 * result-set loader; must be set before setReportXML.
	 */
	private DocumentEventManager docEventManager;
	
	
	/**
	 * Handed unchanged to each result-set loader; must be set before setReportXML.
	 */
	private Object pool = null ;
	
	/**
	 * Variables handed to each result-set loader; must be set before setReportXML.
	 */
	private MyHash varValueHash = null;
	
	/**
	 * One BeanShell interpreter reused for every expression that evalBooleanExpress cannot fold by
	 * itself.
	 */
	private Interpreter interpreter = null;

	
	/**
	 * Per-sheet record of written values, keyed cellName R[row,col] and cellName C[col,row], both
	 * 1-based offsets inside the cell's expanded block. sumCellRange reads it for SUM; toHTML
	 * replaces it at each sheet.
	 */
	private MyHash cellValueHash = null;
	
	
	/**
	 * Creates the maps that live across sheets; cellAttributes, resultRootEl and cellValueHash are
	 * created per sheet by toHTML.
	 */
	public DataGroup(){
		sheetCellAttributes = new HashMap();
		dsDataMap = new HashMap();
		
		interpreter = new Interpreter(); 
		
		
	}
	

	public void setDocEventManager(DocumentEventManager docEventManager) {
		this.docEventManager = docEventManager;
	}

	/**
	 * Must be called before setReportXML, since data sets are loaded inside it.
	 */
	public void setPool(Object pool) {
		this.pool = pool;
	}


	/**
	 * Must be called before setReportXML, since data sets are loaded inside it.
	 */
	public void setVarValueHash(MyHash varsHash) {
		this.varValueHash = varsHash;
	}


	
	/**
	 * Loads each ds element's rows into dsDataMap under its name attribute. Type 2 (DSFunc_List)
	 * calls the dispatcher method named in EMSRSList by reflection with the request context; any
	 * other type, including a missing attribute (default 1), runs the resultsetList definition
	 * through DBResultSetDataOP. A failure in one data set prints its stack trace and skips only
	 * that name, so later lookups for it get null.
	 */
	private void loadDataSets(Element dslistEl){
		try {
			List dsList = dslistEl.getChildren("ds");
			
			int dsListSize = (dsList == null) ? 0 : dsList.size();
			
			for(int i=0; i<dsListSize; i++){
				try {
				
				Element dsEl = (Element)dsList.get(i);
				
				String dsName = dsEl.getAttributeValue("name");
				
				
				int dsType = IncString.formatNull(dsEl.getAttributeValue("type"), DataGroup.DSFunc_Group) ;
				MyHash[] ds1Data = null ;
				if ( dsType == DataGroup.DSFunc_List ) {
					Element EMSRSListEl = dsEl.getChild("EMSRSList");
					String methodname = EMSRSListEl.getAttributeValue("methodname") ;
					if (methodname != null && !methodname.equals("")) {
						DocumentEventDispatcher docEventDispatcher = docEventManager.getDocEventDispatcher();
						RequestBean context = docEventManager.getDocContex();
						// getMethod needs a public method whose single parameter type is exactly
						// the context's runtime class; a method declared with a supertype of it is
						// not found.
						EMSTabelData databen = (EMSTabelData) docEventDispatcher.getClass().getMethod(methodname, context.getClass()).invoke(docEventDispatcher, context);
						ds1Data = databen.getDatas();
					}
				}else {
					Element resultSetEl = dsEl.getChild("resultsetList");
					DBResultSetDataOP dbresultsetdataop = DBResultSetDataOP.parseResultSetList(resultSetEl);
					dbresultsetdataop.setPool(pool);
					dbresultsetdataop.setDocEventManager(docEventManager);
					
					// Pool, event manager and variables are handed over before getRowData is
					// called, which is why they must be set on this object before setReportXML.
					dbresultsetdataop.setVarValueHash(this.varValueHash);
					ds1Data = dbresultsetdataop.getRowData();
				}

				// A list data set with a blank methodname stores null under its name.
				dsDataMap.put(dsName, ds1Data);
				} catch (Exception ex){
					ex.printStackTrace();
				}
			}
			
		} catch (Exception ex){
			ex.printStackTrace();
		}
	}
	

	
	/**
	 * Computes one aggregate or list result for a function cell at one parent position. Offsets
	 * are keySeparator-joined row indexes taken from the parent cells' items. A parent on the
	 * cell's own data set restricts which rows are visited; a parent on another data set only
	 * supplies rows to the filter expression. Returns a Double for aggregates, a String[][] of
	 * {value, row index} pairs or null for list cells, and null otherwise.
	 */
	private Object evalCellFunc(CellAttribute cellAttribute, String leftDsName, String leftDataOffset, String topDsName, String topDataOffset){
		
		// loop counts accepted rows; max and min start at the opposite extreme so the first
		// accepted value replaces them.
		int loop = 0;
		double loopValue = 0d;
		double maxloopValue = -Double.MAX_VALUE;
		double minloopValue = Double.MAX_VALUE; 
		String[][] selectValues = null ;
		
		String currentDsName = cellAttribute.getCellDsName();
		String filterConditionExpress = cellAttribute.getCellContidionExprecess();
		// For aggregate cells the dataset attribute names the function, compared without regard to
		// case.
		String funcName = cellAttribute.getCellDataSet();
		
		MyHash[] currentDsDatas = null;
		MyHash[] leftDsDatas = null;
		MyHash[] topDsDatas = null;
		
		String[] currDataOffsetArry = null;
		String[] leftDataOffsetArry = null;
		String[] topDataOffsetArry = null;
		
		
		// A parent's rows are looked up only when its data set differs from the cell's own; a
		// parent on the same data set acts through the offset arrays instead.
		if (!isBlank(leftDsName) && !leftDsName.equals(currentDsName)){
			leftDsDatas = (MyHash[])dsDataMap.get(leftDsName);
		}
		
		
		if (!isBlank(topDsName) && !topDsName.equals(currentDsName) && !topDsName.equals(leftDsName)){
			topDsDatas = (MyHash[])dsDataMap.get(topDsName);
		}
		
		// both parents on the same data set: only the rows common to both offsets count
		if (!isBlank(leftDataOffset) && !isBlank(topDataOffset) && leftDsName.equals(topDsName)){
			
			
			// Example: left offsets 0_2_5 and top offsets 2_3_5 intersect to _2_5, so only rows 2
			// and 5 are visited (same data set as the cell) or offered to the filter (another data
			// set).
			if (leftDsName.equals(currentDsName)){
				String currDataOffset = intersectOffsets(leftDataOffset,topDataOffset); 
				if (!isBlank(currDataOffset)) currDataOffsetArry = Md5.split(currDataOffset,this.keySeparator);
			}else {
				leftDataOffset = intersectOffsets(leftDataOffset,topDataOffset);
				if (!isBlank(leftDataOffset)) leftDataOffsetArry = Md5.split(leftDataOffset,this.keySeparator);
			}
			// Both are cleared so the single-parent steps below cannot overwrite the intersection.
			leftDataOffset = topDataOffset = null;
		}
		
		
		// With one parent, its offsets become the visiting list when it shares the cell's data
		// set, otherwise that parent's row list for the filter.
		if (!isBlank(leftDataOffset)) {
			if (leftDsName.equals(currentDsName)){
				currDataOffsetArry = Md5.split(leftDataOffset,this.keySeparator);
			}else {
				leftDataOffsetArry = Md5.split(leftDataOffset,this.keySeparator);
			}
			leftDataOffset = null;
		}
		
		if (!isBlank(topDataOffset)) {
			if (topDsName != null && topDsName.equals(currentDsName)){
				currDataOffsetArry = Md5.split(topDataOffset,this.keySeparator);
			}else {
				topDataOffsetArry = Md5.split(topDataOffset,this.keySeparator);
			}
			topDataOffset = null;
		}
		
		currentDsDatas = (MyHash[]) dsDataMap.get(currentDsName);
		
		
		
		int currentDsDatasLen = (currentDsDatas == null) ? 0: currentDsDatas.length;
		int currDataOffsetArryLen = (currDataOffsetArry == null) ? 0: currDataOffsetArry.length;
		int leftDataOffsetArryLen = (leftDataOffsetArry == null) ? 0: leftDataOffsetArry.length;
		int topDataOffsetArryLen = (topDataOffsetArry == null) ? 0: topDataOffsetArry.length;
		
		// Visit only the listed rows when the cell's own data set is restricted, otherwise every
		// row.
		int len = (currDataOffsetArryLen > 0 ) ? currDataOffsetArryLen : currentDsDatasLen;
		
		// A cell that has a parent but got no offsets from it visits no rows, so count and sum
		// give 0 instead of totals over the whole data set.
		if((!isBlank(leftDsName) || !isBlank(topDsName)) && currDataOffsetArryLen == 0 && leftDataOffsetArryLen == 0 && topDataOffsetArryLen == 0 ) {
			len = 0;
		}
		
		
		for (int k=0; k<len; k++){
			
			
			// dataOffset is the real index into the cell's data set and is what list results
			// report.
			int dataOffset = (currDataOffsetArryLen > 0 ) ? IncString.formatInt(currDataOffsetArry[k]) : k ;
			MyHash singleData = currentDsDatas[dataOffset];
			
			boolean exec = true;
			
			
			if (!isBlank(filterConditionExpress)){
				
				int forloop = 1;
				// The filter is tried against each combination of parent rows and the row counts
				// once one passes. Example: 2 left and 3 top offsets give 6 tries, pairs
				// (0,0),(0,1),(0,2),(1,0),(1,1),(1,2); one parent gives one try per offset; none
				// gives a single try.
				if(leftDataOffsetArryLen > 0 && topDataOffsetArryLen > 0){
					forloop =  leftDataOffsetArryLen * topDataOffsetArryLen;
				}else if(leftDataOffsetArryLen > 0){
					forloop =  leftDataOffsetArryLen;
				}else if(topDataOffsetArryLen > 0){
					forloop =  topDataOffsetArryLen;
				}
				
				int leftdataOffset = -1;
				int topdataOffset = -1;
				
				for(int p=0;p<forloop;p++){
					
					MyHash leftsingleData = null;;
					MyHash topsingleData = null;;
					
					if(leftDataOffsetArryLen > 0 && topDataOffsetArryLen > 0){
						// Advancing the left index each time the top index wraps walks the pairs
						// in left-major order.
						if(p%topDataOffsetArryLen == 0){
							leftdataOffset++;
							topdataOffset = -1;
						}
						topdataOffset++;
						leftsingleData = leftDsDatas[IncString.formatInt(leftDataOffsetArry[leftdataOffset])];
						topsingleData = topDsDatas[IncString.formatInt(topDataOffsetArry[topdataOffset])];
					}else if(leftDataOffsetArryLen > 0){
						leftdataOffset++;
						leftsingleData = leftDsDatas[IncString.formatInt(leftDataOffsetArry[leftdataOffset])];
					}else if(topDataOffsetArryLen > 0){
						topdataOffset++;
						topsingleData = topDsDatas[IncString.formatInt(topDataOffsetArry[topdataOffset])];
					}
					
					String  _filterconditionExp = filterConditionExpress;
					// Each $ds{ds.field} is replaced with that field of the cell's own row or of
					// the current left or top parent row; a reference to any other data set
					// resolves to nothing.
					Matcher ma = Pattern.compile(dsVarRegex).matcher(filterConditionExpress);
					int beforeoffset = -1; 
					String beforeStr = null;
					while (ma.find()) {
						String varExpress = ma.group();

						int soffset = ma.start() ;
						int eoffset = ma.end() ;

						// Strips $ds{ and the closing brace: $ds{emp.age} gives data set emp and
						// key tab_age.
						String varKey = varExpress.substring(4, varExpress.length()-1);
						String varDsName = null;
						String dsFieldKey = null;
						int dotoffset = varKey.indexOf(".");
						if (dotoffset != -1) {
							varDsName = varKey.substring(0, dotoffset);
							dsFieldKey = new StringBuffer().append("tab_")
								.append(varKey.substring(dotoffset+1)).toString();
						}
			        
						String dsFieldValue =null;
						if (varDsName.equals(currentDsName)){
							dsFieldValue = singleData.get(dsFieldKey);
						}else if (varDsName.equals(leftDsName)){
							if(leftsingleData != null ) dsFieldValue = leftsingleData.get(dsFieldKey) ;
						}else if (varDsName.equals(topDsName) ){
							if(topsingleData != null ) dsFieldValue = topsingleData.get(dsFieldKey) ;
						}
						
						// A missing value rejects the row: the break leaves the variable loop with
						// a null expression, and the check after the loop then also ends the
						// combination loop, so no further parent combination is tried for this
						// row.
						if (dsFieldValue == null) {
							_filterconditionExp = null;
							break;
						}
						_filterconditionExp = substituteExprValue(_filterconditionExp, varExpress, dsFieldValue);
						
						// compare with the previous variable when only an operator stands between them
						if(beforeoffset != -1){
							try{
								// The text between the previous reference and this one, trimmed;
								// for "$ds{a.x}".equals("$ds{b.y}") it is the ".equals(" text, for
								// $ds{a.n} >= $ds{b.n} it is >=.
								String fullysf = filterConditionExpress.substring(beforeoffset, soffset);
								String ysf = fullysf.trim();
								int ysfint = operatorType(ysf) ;
								// Numeric operators: an empty or non-numeric side rejects the
								// combination outright. Without || in the expression a false
								// comparison also rejects it early; with || the decision is left
								// to the full evaluation below.
								if(ysfint >= 1 && ysfint <=6){
									if(beforeStr.equals("") || dsFieldValue.equals("")){
										_filterconditionExp = null;
										break;
									}
									double leftv = 0d;
									double rightv = 0d;
									try {
										leftv = Double.parseDouble(beforeStr);
										rightv = Double.parseDouble(dsFieldValue);
									} catch (Exception ex1) {
										_filterconditionExp = null;
										break;
									}
									if(_filterconditionExp.indexOf("||") == -1 && !evalBooleanExpress(new StringBuffer().append(leftv).append("").append(ysf).append("").append(rightv).toString()) ){
										_filterconditionExp = null;
										break;
									}
								}else if(ysfint >= 7 && ysfint <=10){
									String leftv = escapeExprString(beforeStr) ;
									String rightv = escapeExprString(dsFieldValue);
									if(_filterconditionExp.indexOf("||") == -1 && !evalBooleanExpress(new StringBuffer().append("\"").append(leftv).append("").append(ysf).append("").append(rightv).append("\")").toString()) ){
										_filterconditionExp = null;
										break;
									}
								}
								if(ysfint!=-1) beforeoffset = -1;
							}catch(Exception ex){
								Log.error(this, "检查表达式错了！", ex);
								ex.printStackTrace();
							}
						}
						// Keeps this reference's end and value so the next reference can be
						// compared with it.
						beforeoffset = eoffset;
						beforeStr = dsFieldValue;
					}
					
					if (isBlank(_filterconditionExp)) {
						exec = false;
						break;
					}
					// Stops at the first combination whose expression is true; if none is, exec
					// ends false from the last try.
					exec = evalBooleanExpress(_filterconditionExp);
					if(exec) break;
					
				}
			}
			
			if (exec) {
				
				// Read through the cell's configured field for every function, including count,
				// where it is not used.
				String  dsFieldvalue = cellAttribute.getCellDsNameFieldValue(singleData);
				
				loop++;
				if (funcName.equalsIgnoreCase("count") ) {
					loopValue = loopValue + 1;
				}else if (funcName.equalsIgnoreCase("sum") ) {
					loopValue = loopValue + IncString.formatDouble(dsFieldvalue);
				}else if (funcName.equalsIgnoreCase("avg") ) {
					loopValue = loopValue + IncString.formatDouble(dsFieldvalue);
				}else if (funcName.equalsIgnoreCase("max") ) {
					maxloopValue = Math.max(IncString.formatDouble(dsFieldvalue), maxloopValue);
				}else  if (funcName.equalsIgnoreCase("min") ) {
					minloopValue = Math.min(IncString.formatDouble(dsFieldvalue),minloopValue);
				}else if (cellAttribute.isTypeFunc(DataGroup.DSFunc_List) ) {
					if( selectValues == null ) {
						selectValues = new String[][]{ new String[]{ dsFieldvalue,String.valueOf(dataOffset) } } ;
					}else {
						selectValues = IncString.copyArray(selectValues, new String[][]{ new String[]{ dsFieldvalue,String.valueOf(dataOffset) } } ) ;
					}
				}
			}
			
		}
		
		// Every aggregate returns a Double. avg divides the sum by the accepted rows, so values 4
		// and 6 give 5; avg and max give 0 when no row was accepted.
		if (cellAttribute.isTypeFunc(DataGroup.DSFunc_Aggregate) ) {
			
			if (funcName.equalsIgnoreCase("count") ) {
				return new Double(loopValue);
			}else if (funcName.equalsIgnoreCase("sum") ) {
				return new Double(loopValue);
			}else if (funcName.equalsIgnoreCase("avg") ) {
				return new Double(loop == 0 ? 0d : loopValue/loop);
			}else if (funcName.equalsIgnoreCase("max") ) {
				return new Double(loop == 0 ? 0d : maxloopValue);
			}else  if (funcName.equalsIgnoreCase("min") ) {
				return new Double(minloopValue);
			}
			// An unknown function name yields 0.
			return new Double(0d) ;
		}else if (cellAttribute.isTypeFunc(DataGroup.DSFunc_List) ) {
			return selectValues ;
		}
		
		return null ;
	}
	
	
	
	/**
	 * Turns parent positions into row offsets, then delegates. leftOffset and topOffset are
	 * 0-based positions in the flattened items of the left and top parent cells, in the order
	 * countCellItems counts them; getItemDataOffset gives each position's offset list. Only
	 * aggregate and list cells are evaluated; other kinds return null.
	 */
	private Object evalCellFunc(String _AggregateCellName, int leftOffset, int topOffset ) {
		
		CellAttribute cellAttribute = (CellAttribute)cellAttributes.get(_AggregateCellName);
		Object returnValue = null ;
		if (cellAttribute.isTypeFunc(DataGroup.DSFunc_Aggregate) || cellAttribute.isTypeFunc(DataGroup.DSFunc_List) ) {
			
			String topParentCellName = cellAttribute.getCellTopParentCell();
			String topDataOffset = null ;
			String topDsName = null ;
			CellAttribute topcellAttribute = null ;
			
			String leftParentCellName = cellAttribute.getCellLeftParentCell();
			String leftDataOffset = null ;
			String leftDsName = null ;
			CellAttribute leftcellAttribute = null ;
			
			
			if (!isBlank(topParentCellName)) {
				topcellAttribute = (CellAttribute)cellAttributes.get(topParentCellName);
				topDataOffset = getItemDataOffset(topParentCellName,topOffset);
				// A parent whose attribute is missing still passes its offsets, but with a null
				// data set name.
				if (topcellAttribute != null) topDsName = topcellAttribute.getCellDsName();
			}
			
			if (!isBlank(leftParentCellName)) {
				leftcellAttribute = (CellAttribute)cellAttributes.get(leftParentCellName);
				leftDataOffset = getItemDataOffset(leftParentCellName,leftOffset);
				if (leftcellAttribute != null) leftDsName = leftcellAttribute.getCellDsName();
			}
			
			returnValue = evalCellFunc(cellAttribute,leftDsName,leftDataOffset,topDsName,topDataOffset);
		}
		return returnValue;
	}
	
	
	
	
	/**
	 * Splits each data set's rows by the distinct values of its group cells and adds the result to
	 * resultRootEl. It first lists, per data set, the chain starts: group cells without a parent
	 * in their expand direction, or whose parent is a group cell on another data set. Then for
	 * each row it walks every chain rightward through getCellRightDsCell, recording each distinct
	 * value with the rows that produced it, nested under the value picked by the cell before.
	 * Last, each recorded cell becomes one element.
	 */
	private void buildGroupCells(){
		
		// Flat store of the grouping state under string keys: cell.expand, groupCellNames,
		// path-scoped .g keys listing distinct values, cell[i] or cell[p][i] value slots with
		// .displaytext and .dataOffset, and .count and .isTop counters.
		MyHash groupHash = new MyHash(); 
		
		Iterator keyIt = cellAttributes.keySet().iterator();
		
		// data set name -> comma separated group cells that start a grouping chain
		MyHash cache = new MyHash();
		
		while(keyIt.hasNext()){
			Object key = keyIt.next();
			CellAttribute cellAttribute = (CellAttribute)cellAttributes.get(key);
			
			if (cellAttribute.isTypeFunc(DataGroup.DSFunc_Group)) {
				String expand = cellAttribute.getCellExpand();
				String parentCellName = null; 
				
				groupHash.set(new StringBuffer().append(cellAttribute.getCellAddress()).append(".expand").toString(), expand);
				
				// 横向 cells hang off their top parent; every other expand value hangs off the left
				// parent.
				if (expand.equals("横向")){
					parentCellName = cellAttribute.getCellTopParentCell();
				}else {
					parentCellName = cellAttribute.getCellLeftParentCell();
				}
				
				if(isBlank(parentCellName)){
					String dsName = cellAttribute.getCellDsName();
					String cellName = cellAttribute.getCellAddress();
					String cellNames = cache.get(dsName);
					cellNames = isBlank(cellNames) ? cellName : new StringBuffer().append(cellNames).append(",").append(cellName).toString();
					cache.set(dsName, cellNames);
				}else {
				
					CellAttribute parentCellAttribute = (CellAttribute)cellAttributes.get(parentCellName);
					
					// A group cell under a group parent on the same data set is not listed as a
					// start; only starts are walked below, and later cells are reached from them
					// through getCellRightDsCell.
					if(parentCellAttribute.isTypeFunc(DataGroup.DSFunc_Group) && !parentCellAttribute.isDsEquals(cellAttribute)){
						String dsName = cellAttribute.getCellDsName();
						String cellName = cellAttribute.getCellAddress();
						String cellNames = cache.get(dsName);
						cellNames = isBlank(cellNames) ? cellName : new StringBuffer().append(cellNames).append(",").append(cellName).toString();
						cache.set(dsName, cellNames);
					}
					
				}
			}
		}
		
		Enumeration en = cache.getKeys();
		
		while(en.hasMoreElements()){
			String dsName = (String)en.nextElement();
			
			String cellNames = cache.get(dsName);
			
			MyHash[] dsDatas = (MyHash[])dsDataMap.get(dsName);
			
			int dsDatasLen = (dsDatas == null) ? 0 : dsDatas.length;
			
			// Example: rows with dept X, Y, X under chain start A3 give A3[0]=X with offsets 0_2
			// and A3[1]=Y recorded at row 1, A3.count 2 and A3.isTop 1.
			String[] cellNameArry = Md5.split(cellNames,",");
			int cellNameLen = cellNameArry.length;
			
			for (int dataOffset=0; dataOffset<dsDatasLen; dataOffset++){
				
			MyHash singleData = dsDatas[dataOffset];
				for (int cellOffset=0; cellOffset<cellNameLen; cellOffset++){
					
					
					String parentKey = null ;
					String parentArrayKey = "";
					String groupCellName = cellNameArry[cellOffset];
					
					// Walks the chain for this row. parentKey and parentArrayKey carry the values
					// picked so far, so each next cell groups inside its parent's current value.
					while(!isBlank(groupCellName)){
						CellAttribute cellAttribute = (CellAttribute)cellAttributes.get(groupCellName);
						
						if (!cellAttribute.isTypeFunc(DataGroup.DSFunc_Group) ) break;
						
						String filterConditionExpress = cellAttribute.getCellContidionExprecess();
						
						boolean exec = true;
						
						String  _filterconditionExp = filterConditionExpress;
						// Only references to this data set are filled; any other reference leaves
						// the expression null, and the row then fails this cell.
						if (!isBlank(_filterconditionExp)){
							Matcher ma = Pattern.compile(dsVarRegex).matcher(filterConditionExpress);
							while (ma.find()) {
								String varExpress = ma.group();
		
								String varKey = varExpress.substring(4, varExpress.length()-1);
								String varDsName = null;
								String dsFieldKey = null;
								int dotoffset = varKey.indexOf(".");
								if (dotoffset != -1) {
									varDsName = varKey.substring(0, dotoffset);
									dsFieldKey = new StringBuffer().append("tab_")
										.append(varKey.substring(dotoffset+1)).toString();
								}
					        
								String dsFieldValue =null;
								if (varDsName.equals(dsName)){
									dsFieldValue = singleData.get(dsFieldKey);
								}
								
								if (dsFieldValue == null) {
									_filterconditionExp = null;
									break;
								}
								
								_filterconditionExp = substituteExprValue(_filterconditionExp, varExpress, dsFieldValue);
		
							}
							
							// A row failing a cell's filter also skips every later cell of the
							// chain, because groupCellName is set to null below.
							if (isBlank(_filterconditionExp)) {
								exec = false;
							}
							else{
								exec = evalBooleanExpress(_filterconditionExp);
							}
						}
						
						if (exec) {
								String value = cellAttribute.getCellDsNameFieldValue(singleData);
								// Blank values are grouped under the text NULL.
								value = isBlank(value) ? "NULL" : value ;

								// Keeps each grouped cell once, in first-seen order. The comma
								// padding makes the test match whole names only, so A1 is not
								// found inside A10.
								String groupCellNames = groupHash.get("groupCellNames");
								if ( isBlank(groupCellNames) ) {
									groupCellNames = groupCellName ; 
								}else if (new StringBuffer().append(",").append(groupCellNames).append(",").toString()
											.indexOf(new StringBuffer().append(",").append(groupCellName).append(",").toString()) == -1) {
									groupCellNames = new StringBuffer().append(groupCellNames ).append(",").append(groupCellName).toString();
								}
								groupHash.set("groupCellNames", groupCellNames);

								// The .g key listing distinct values is scoped by the parent path,
								// so the same value under different parents is recorded
								// separately.
								String groupRsKey = new StringBuffer().append(groupCellName).append(".g").toString() ;
								
								if(isBlank(parentKey)){
									parentKey = new StringBuffer().append(groupRsKey).append(".").append(value).toString();
								}else {
									groupRsKey = new StringBuffer().append(parentKey).append(keySeparator).append(groupRsKey).toString(); 
									parentKey = new StringBuffer().append(parentKey).append(keySeparator).append(groupRsKey).append(".").append(value).toString();
								}
								
								String groupRs = groupHash.get(groupRsKey);
								
								// First value under this key: it takes slot 0 and its offset list
								// starts with this row.
								if ( isBlank(groupRs) ) {
									groupRs = value;
									String cellArryName = new StringBuffer().append(groupCellName).append(parentArrayKey).append("[0]").toString() ;
									
									String displaytext = cellAttribute.getCellDsNameDisplayFieldValue(singleData);
									
									if( !isBlank(displaytext) ) groupHash.set(new StringBuffer().append(cellArryName).append(".displaytext").toString(), displaytext);
									groupHash.set(cellArryName,value);
									
									groupHash.set(new StringBuffer().append(cellArryName).append(".dataOffset").toString(), String.valueOf(dataOffset));
									
									
									// The path-scoped .count counts values under this parent. For
									// nested cells the plain cell.count also counts them across
									// all parents; a cell at the top of a chain gets .isTop
									// instead.
									groupHash.set(new StringBuffer().append(groupCellName).append(parentArrayKey).append(".count").toString(), String.valueOf(groupHash.get(new StringBuffer().append(groupCellName).append(parentArrayKey).append(".count").toString(),0)+1) );
									
									
									if(!isBlank(parentArrayKey)){
										groupHash.set(new StringBuffer().append(groupCellName).append(".count").toString(), String.valueOf(groupHash.get(new StringBuffer().append(groupCellName).append(".count").toString(),0)+1) );
									}else {
										groupHash.set(new StringBuffer().append(groupCellName).append(".isTop").toString(), "1" );
									}
									
									// The chosen slot index is appended so the next cell of the
									// chain nests under it.
									parentArrayKey = new StringBuffer().append(parentArrayKey).append("[0]").toString();
								}else {
									String[] tempValArry = Md5.split(groupRs,keySeparator);
									int tempValArryLen = tempValArry.length;
									
									// Padding with the separator matches whole values. A known
									// value gets this row appended to its offset list, and its
									// index is appended to the path.
									if(new StringBuffer().append(keySeparator).append(groupRs).append(keySeparator).toString().indexOf(new StringBuffer().append(keySeparator).append(value).append(keySeparator).toString()) != -1){
										for (int kk=0;kk<tempValArryLen;kk++){
											if (value.equals(tempValArry[kk])) {
												String cellArryName = new StringBuffer().append(groupCellName).append(parentArrayKey).append("[").append(kk).append("]").toString() ;
												groupHash.set(new StringBuffer().append(cellArryName).append(".dataOffset").toString()
														, new StringBuffer().append(groupHash.get(new StringBuffer().append(cellArryName).append(".dataOffset").toString()))
																	.append(keySeparator).append(dataOffset).toString());
												parentArrayKey = new StringBuffer().append(parentArrayKey).append("[").append(kk).append("]").toString();
												break;
											}
										}
									}else {
										// A new value takes the next index, equal to the number of
										// values already recorded under this key.
										String cellArryName = new StringBuffer().append(groupCellName).append(parentArrayKey).append("[").append(tempValArryLen).append("]").toString() ;
										
										String displaytext = cellAttribute.getCellDsNameDisplayFieldValue(singleData);
										if( !isBlank(displaytext) ) groupHash.set(new StringBuffer().append(cellArryName).append(".displaytext").toString(), displaytext);
										groupHash.set(cellArryName, value);
										groupHash.set(new StringBuffer().append(cellArryName).append(".dataOffset").toString()
												, new StringBuffer().append(groupHash.get(new StringBuffer().append(cellArryName).append(".dataOffset").toString()))
															.append(keySeparator).append(dataOffset).toString());
										
										
										groupHash.set(new StringBuffer().append(groupCellName).append(parentArrayKey).append(".count").toString(), String.valueOf(groupHash.get(new StringBuffer().append(groupCellName).append(parentArrayKey).append(".count").toString(),0)+1) );
										
										
										if(!isBlank(parentArrayKey)){
											groupHash.set(new StringBuffer().append(groupCellName).append(".count").toString(), String.valueOf(groupHash.get(new StringBuffer().append(groupCellName).append(".count").toString(),0)+1) );
										}else {
											groupHash.set(new StringBuffer().append(groupCellName).append(".isTop").toString(), "1" );
										}
										
										
										groupRs = new StringBuffer().append(groupRs).append(this.keySeparator).append(value).toString();
										
										parentArrayKey = new StringBuffer().append(parentArrayKey).append("[").append(tempValArryLen).append("]").toString();
									}
								}
								
								groupHash.set(groupRsKey, groupRs);
								
								
								// Moves on to the next group cell on the same data set to the
								// right; null ends the chain.
								groupCellName = cellAttribute.getCellRightDsCell();
						}else {
							groupCellName = null;
						}
					}
				}
			}
			
		}
		
		// Output phase: a top cell gets one item per value; a nested cell gets one outer item per
		// parent slot holding one item per child value.
		String[] groupCellNames = Md5.split(groupHash.get("groupCellNames"), ",") ;
		int len = groupCellNames.length ;
		for (int i=0;i<len;i++) {
			
			String cellName = groupCellNames[i]; 
			String expand = groupHash.get(new StringBuffer().append(cellName).append(".expand").toString());
			// For a nested cell this is the total across parents, used as the bound of the parent
			// loop, which also ends at the first parent slot without children.
			int cellCount = groupHash.get(new StringBuffer().append(cellName).append(".count").toString(),0);
			boolean isTop = ( groupHash.get(new StringBuffer().append(cellName).append(".isTop").toString(),0) == 1) ? true : false ;

			if(cellCount > 0 ){
				Element cellEl = new Element(cellName);
				cellEl.setAttribute("expand",expand);
				for (int n=0; n<cellCount; n++) {
					
					// cell[n] addresses slot n of a top cell and parent slot n of a nested one.
					String valueKey =  new StringBuffer().append(cellName).append("[").append(n).append("]").toString();
					int childCellCount = groupHash.get(new StringBuffer().append(valueKey).append(".count").toString(),0);
					
					if(isTop){
						String value = groupHash.get(valueKey);
						String displaytext = groupHash.get(new StringBuffer().append(valueKey).append(".displaytext").toString());
						String dataOffsetValue = groupHash.get(new StringBuffer().append(valueKey).append(".dataOffset").toString());
						
						Element itemEl = new Element("item");
						itemEl.addContent(new Element("value").setText(value));
						// The element name diaplayText is the one fillCellValues reads, so the two
						// must change together.
						if( !isBlank(displaytext) ) itemEl.addContent( new Element("diaplayText").setText(displaytext) );
						itemEl.addContent(new Element("dataOffset").setText(dataOffsetValue));
						
						cellEl.addContent(itemEl);
							
					}else {
						if(childCellCount <= 0) break;
						Element parentitemEl = new Element("item");
						for (int k=0; k<childCellCount; k++) {
							
							String value = groupHash.get(new StringBuffer().append(valueKey).append("[").append(k).append("]").toString());
								
							String displaytext = groupHash.get(new StringBuffer().append(valueKey).append("[").append(k).append("]").append(".displaytext").toString());
							
							String dataOffsetValue = groupHash.get(new StringBuffer().append(valueKey).append("[").append(k).append("].dataOffset").toString());
							
							Element itemEl = new Element("item");
							itemEl.addContent(new Element("value").setText(value));

							if( !isBlank(displaytext) ) itemEl.addContent( new Element("diaplayText").setText(displaytext) );
							
							itemEl.addContent(new Element("dataOffset").setText(dataOffsetValue));
							
							parentitemEl.addContent(itemEl);
							
						}
						cellEl.addContent(parentitemEl);
					}
				}
				
				this.resultRootEl.addContent(cellEl);
			}
		}
	}
	
	/**
	 * Builds parent-child trees for each tree cell, in address order. Each row's id, display and
	 * parent fields are indexed; rows whose parent id is not an id in the data set become roots.
	 * The cell's element holds nested item and childitem elements, a leafitems list with the row
	 * offset of each leaf in depth-first order, and a hierarchy attribute giving the number of
	 * levels.
	 */
	private void buildTreeCells(){
	
		Iterator keyIt = cellAttributes.keySet().iterator();
		
		String cellNames = null; 
		while(keyIt.hasNext()){
			Object key = keyIt.next();
			CellAttribute cellAttribute = (CellAttribute)cellAttributes.get(key);
			
			if (cellAttribute.isTypeFunc(DataGroup.DSFunc_Tree )) {
				
				String dsName = cellAttribute.getCellDsName();
				String cellName = cellAttribute.getCellAddress();
				cellNames = isBlank(cellNames) ? cellName : new StringBuffer().append(cellNames).append(",").append(cellName).toString(); 
			}
		}
		if (isBlank(cellNames)) {
			return ;
		}
		
		String[] cellNameArry = Md5.split(cellNames,",");
		// Sorted as strings, so A10 comes before A2.
		java.util.Arrays.sort(cellNameArry);
		
		int cellNameLen = cellNameArry.length;
		for (int cellOffset=0; cellOffset<cellNameLen; cellOffset++){
			String dsFuncCellName = cellNameArry[cellOffset];
			CellAttribute cellAttribute = (CellAttribute)cellAttributes.get(dsFuncCellName);
			
			String expand = cellAttribute.getCellExpand();
			MyHash hierarchyHash = new MyHash();
			
			String dsName = cellAttribute.getCellDsName();
			MyHash[] rows = (MyHash[])dsDataMap.get(dsName);
			int rowsLen = (rows == null) ? 0 : rows.length;
			
			for (int offset=0; offset<rowsLen; offset++){
				
				
				MyHash singledata = rows[offset];
				String id = cellAttribute.getCellDsNameFieldValue(singledata);
				String name = cellAttribute.getCellDsNameDisplayFieldValue(singledata);
				String parentid = cellAttribute.getCellDsNameParentFieldValue(singledata);
				
				
				String key_parent = new StringBuffer().append(id).append(".parent").toString() ;
				String key_offset = new StringBuffer().append(id).append(".offset").toString() ;
				
				hierarchyHash.set(key_offset, String.valueOf(offset) );
				hierarchyHash.set(key_parent, parentid );
				
			}
			
			// rows whose parent is not in the data set are the roots
			String firstHierarchyIds = null;
			for (int offset=0; offset<rowsLen; offset++){
				
				MyHash singledata = rows[offset];
				String id = cellAttribute.getCellDsNameFieldValue(singledata);
				
				String name = cellAttribute.getCellDsNameDisplayFieldValue(singledata);
				String parentid = cellAttribute.getCellDsNameParentFieldValue(singledata);
				
				// Example: ids 1, 2, 3 with parents 0, 1, 1: 0 is not an id, so 1 becomes a root
				// and 1.child becomes 2,3.
				if(hierarchyHash.containsParmName(new StringBuffer().append(parentid).append(".offset").toString() )){
					String key_child = new StringBuffer().append(parentid).append(".child").toString();
					String childs = hierarchyHash.get(key_child);
					hierarchyHash.set(key_child, (isBlank(childs) ? id : new StringBuffer().append(childs).append(",").append(id).toString()) );
				}else {
					if(isBlank(firstHierarchyIds)){
						firstHierarchyIds = id ; 
					}else {
						firstHierarchyIds = new StringBuffer().append(firstHierarchyIds).append(",").append(id).toString() ;
					}
				}
			}
			
			if(!isBlank(firstHierarchyIds)){
				
				String[] nodeIdArray = Md5.split(firstHierarchyIds,",");
				int nodeIdArrayLen = (nodeIdArray == null) ? 0 : nodeIdArray.length;
				
				Element cellEl = new Element(dsFuncCellName);
				cellEl.setAttribute("expand",expand);
				
				
				Element leafitemsEl = new Element("leafitems");
				
				for(int n=0; n<nodeIdArrayLen; n++){
					
					// Offsets are read back as integers with 0 as the default.
					int dataoffsetIndex = hierarchyHash.get(new StringBuffer().append(nodeIdArray[n]).append(".offset").toString(),0);
					String dataOffsetValue = String.valueOf(dataoffsetIndex);
					// Root items carry the id field as value plus the display text; children built
					// by buildTreeChildren carry the display text as value.
					String value = cellAttribute.getCellDsNameFieldValue(rows[dataoffsetIndex]);
					String displaytext = cellAttribute.getCellDsNameDisplayFieldValue(rows[dataoffsetIndex]);
					
					Element itemEl = new Element("item");
					itemEl.addContent(new Element("value").setText(value));
					itemEl.addContent( new Element("diaplayText").setText(displaytext) );
					
					// A root without children is itself a leaf and is listed in leafitems.
					Element _childNodeEl = buildTreeChildren(hierarchyHash, nodeIdArray[n], rows, cellAttribute, 0, leafitemsEl);
					
					if(_childNodeEl != null ){
						itemEl.addContent( _childNodeEl );
					}else {
						
						Element leafitemEl = new Element("item");
						leafitemEl.addContent( new Element("dataOffset").setText( dataOffsetValue ) );
						leafitemsEl.addContent(leafitemEl);
					}
					
					cellEl.addContent(itemEl);
				}
				
				cellEl.addContent( leafitemsEl );
				
				// Example: roots only leave maxHierarchy 0, giving hierarchy 1; a root with one
				// leaf child gives 1 and hierarchy 2.
				int maxHierarchy = hierarchyHash.get("maxHierarchy",0);
				cellEl.setAttribute("hierarchy",String.valueOf(maxHierarchy+1));
				this.resultRootEl.addContent(cellEl);
			}
		}
	}
	
	
	/**
	 * Returns a childitem element with one item per child of parentId, recursing depth-first, or
	 * null when parentId has no children. hierarchyloop is the depth of parentId, roots being 0.
	 * Leaves are appended to leafitemsEl in the order they are reached, and the deepest depth seen
	 * is kept in hierarchyHash.
	 */
	private Element buildTreeChildren(MyHash hierarchyHash, String parentId,MyHash[] dsRows,CellAttribute cellAttribute,int hierarchyloop, Element leafitemsEl){
		
		int maxHierarchy = hierarchyHash.get("maxHierarchy",0);
		
		
		// The depth is recorded on entry, before it is known whether parentId has children, so a
		// leaf at depth d still raises the level count to d.
		if(hierarchyloop > maxHierarchy) hierarchyHash.set("maxHierarchy",String.valueOf(hierarchyloop));
		
		Element childNodeEl = null;
		String childids = hierarchyHash.get(new StringBuffer().append(parentId).append(".child").toString());
		String nodeIdArray[] = Md5.split(childids,",");
		int nodeIdArrayLen = (nodeIdArray == null) ? 0: nodeIdArray.length;
		if (nodeIdArrayLen>0){
			childNodeEl = new Element("childitem");
			for(int n=0; n<nodeIdArrayLen; n++){
				int dataoffsetIndex = hierarchyHash.get(new StringBuffer().append(nodeIdArray[n]).append(".offset").toString(),0);
				String dataOffsetValue = String.valueOf(dataoffsetIndex);
				String value = cellAttribute.getCellDsNameDisplayFieldValue(dsRows[dataoffsetIndex]);
				Element itemEl = new Element("item");
				itemEl.addContent(new Element("value").setText(value));
				
				Element _childNodeEl = buildTreeChildren(hierarchyHash, nodeIdArray[n], dsRows, cellAttribute, hierarchyloop+1, leafitemsEl);
				if(_childNodeEl != null ){
					itemEl.addContent( _childNodeEl );
				}else {
					
					Element leafitemEl = new Element("item");
					leafitemEl.addContent( new Element("dataOffset").setText( dataOffsetValue ) );
					leafitemsEl.addContent(leafitemEl);
				}
				
				childNodeEl.addContent(itemEl);
			}
		}
		return childNodeEl;
	}
	
	
	
	/**
	 * Evaluates every aggregate and list cell, in address order, once per pair of left and top
	 * parent positions. It must run after tree and group cells are in resultRootEl, because parent
	 * counts and offsets are read from there. Items are added left-major: 2 left and 3 top
	 * positions give (0,0),(0,1),(0,2),(1,0),(1,1),(1,2).
	 */
	private void buildFuncCells(){
		Iterator keyIt = cellAttributes.keySet().iterator();
		
		String cellNames = null; 
		while(keyIt.hasNext()){
			Object key = keyIt.next();
			CellAttribute cellAttribute = (CellAttribute)cellAttributes.get(key);
			
			if (cellAttribute.isTypeFunc(DataGroup.DSFunc_Aggregate )  || cellAttribute.isTypeFunc(DataGroup.DSFunc_List )) {
				String dsName = cellAttribute.getCellDsName();
				String cellName = cellAttribute.getCellAddress();
				cellNames = isBlank(cellNames) ? cellName : new StringBuffer().append(cellNames).append(",").append(cellName).toString(); 
			}
		}
		
		if (isBlank(cellNames)) {
			return ;
		}
		
		String[] cellNameArry = Md5.split(cellNames,",");
		java.util.Arrays.sort(cellNameArry);
		int cellNameLen = cellNameArry.length;
		for (int cellOffset=0; cellOffset<cellNameLen; cellOffset++){
			
			String dsFuncCellName = cellNameArry[cellOffset];
			
			CellAttribute cellAttribute = (CellAttribute)cellAttributes.get(dsFuncCellName);
			String expand = cellAttribute.getCellExpand();
			
			Element cellEl = new Element(dsFuncCellName);
			cellEl.setAttribute("expand",expand);
			
			String topParentCell = cellAttribute.getCellTopParentCell();
			String leftParentCell = cellAttribute.getCellLeftParentCell();
			
			// No parent in a direction means one position; a named parent with no element in
			// resultRootEl counts 0 and yields no items.
			int leftOffset = 1;
			int topOffset = 1;
			
			if (!isBlank(topParentCell)) { 
				topOffset = countCellItems(topParentCell);
			}

			if (!isBlank(leftParentCell)) { 
				leftOffset = countCellItems(leftParentCell);
			}

			if (cellAttribute.isTypeFunc(DataGroup.DSFunc_Aggregate)) {
				for (int i=0; i<leftOffset; i++){
					for (int j=0; j<topOffset; j++){
						double resultVal = ((Double)evalCellFunc(dsFuncCellName, i, j)).doubleValue();
				
						Element itemEl = new Element("item");
						
						// Aggregate items carry the value in numberFormat and an empty dataOffset.
						itemEl.addContent( new Element("value").setText( numberFormat.format(resultVal) ) );
						
						itemEl.addContent( new Element("dataOffset").setText("") );
						
						cellEl.addContent(itemEl);
					}
				}
			}else if (cellAttribute.isTypeFunc(DataGroup.DSFunc_List )) {
				for (int i=0; i<leftOffset; i++){
					for (int j=0; j<topOffset; j++){
						String[][] resultVal = (String[][])evalCellFunc(dsFuncCellName, i, j);
						
						int len = (resultVal == null ) ? 0 : resultVal.length ; 
						
						// An empty list still gets one blank item so its grid slot is filled.
						if (len == 0 ) {
							resultVal = new String[][]{new String[]{"",""}};
							len = 1 ;
						}
						
						Element parentItemEl = new Element("item");
						for(int nn=0; nn<len; nn++){
							Element itemEl = new Element("item");
							itemEl.addContent( new Element("value").setText( resultVal[nn][0]) );
							itemEl.addContent( new Element("dataOffset").setText( resultVal[nn][1] ) );
							parentItemEl.addContent(itemEl);
						}
						
						cellEl.addContent( parentItemEl );
					}
				}
			}
			this.resultRootEl.addContent(cellEl);
		}
	}

	
	
	/**
	 * Evaluates a filter or style condition. Literal comparisons are folded to true or false
	 * first. A lone true or false is returned directly, and text with neither || nor false is
	 * taken as true without evaluation. Only the rest goes to BeanShell.
	 */
	public boolean evalBooleanExpress(String conditionExp) {
		
		// fold literal comparisons first, the interpreter only sees what is left
		conditionExp = simplifyCompare(conditionExp,"\".equals(\"");
		conditionExp = simplifyCompare(conditionExp,"\".indexOf(\"");
		conditionExp = simplifyCompare(conditionExp,"\".startsWith(\"");
		conditionExp = simplifyCompare(conditionExp,"\".endsWith(\"");
		
		// The two-character operators are folded before > and <; otherwise > would split >= and
		// the = left on its right side would make the operand empty and the result false.
		conditionExp = simplifyCompare(conditionExp,"==");
		conditionExp = simplifyCompare(conditionExp,"!=");
		conditionExp = simplifyCompare(conditionExp,">=");
		conditionExp = simplifyCompare(conditionExp,"<=");
		
		conditionExp = simplifyCompare(conditionExp,">");
		conditionExp = simplifyCompare(conditionExp,"<");
		
		
		if (conditionExp.equals("false")) return false;
		if (conditionExp.equals("true")) return true;
		// A && chain whose comparisons all folded to true, such as true&&true, ends here as true.
		if (conditionExp.indexOf("||") == -1 && conditionExp.indexOf("false") == -1) return true;
		
		boolean result = false;
		
		
		try{
			// A result that is not a Boolean fails the cast inside the try and gives false, as
			// does a null result.
			Object objVal = interpreter.eval(conditionExp);
			if(objVal != null) result = ((Boolean)objVal).booleanValue();
		}catch (Exception ex) {
			Log.error(new StringBuffer().append("表达式解析错误！call evalBooleanExpress[").append(conditionExp).append("]").toString(), ex);
		}
		return result;
		
	}
	
	
	
	/**
	 * Fills in or checks one parent of a data cell: type 1 the top parent, otherwise the left one.
	 * Without a configured parent it scans up (type 1) or left (type 2) for the nearest data cell
	 * expanding 横向 (top) or 纵向 (left), on the same data set, of group, tree or list kind. A
	 * configured or found parent is then kept only if it is a data cell expanding that way and of
	 * one of those kinds; on the same data set it gets this cell as its bottom or right neighbour.
	 */
	private void linkParentCell(CellAttribute cellAttribute,int type){
		
		String cellName = cellAttribute.getCellAddress(); 
		
		if (type == 1) {
		
			String topCell = cellAttribute.getCellTopParentCell();
			if (isBlank(topCell)) { 
				topCell = cellName; 
				
				CellAttribute topCellAttribute ;
				// Example: for C5 the scan tries C4, C3, C2, C1; past row 1 it gets null, which
				// leaves topCell null and skips the check below.
				while ( !isBlank(topCell = shiftCellName(topCell,2)) ) {
					
					topCellAttribute = (CellAttribute)cellAttributes.get(topCell);
					if(topCellAttribute != null && topCellAttribute.isDsDataCell() && topCellAttribute.getCellExpand().equals("横向")
						&& topCellAttribute.isDsEquals(cellAttribute)
						&& ( topCellAttribute.isTypeFunc(DataGroup.DSFunc_Group) || topCellAttribute.isTypeFunc(DataGroup.DSFunc_Tree) 
									|| topCellAttribute.isTypeFunc(DataGroup.DSFunc_List) )
					){
						cellAttribute.setCellTopParentCell(topCell);
						break ;
					}
				}
			}
			// Runs for a configured parent as well as a found one.
			if (!isBlank(topCell)) {
				CellAttribute topCellAttribute = (CellAttribute)cellAttributes.get(topCell);
				if (topCellAttribute != null && topCellAttribute.isDsDataCell() && topCellAttribute.getCellExpand().equals("横向")){
					if (! ( topCellAttribute.isTypeFunc(DataGroup.DSFunc_Group) || topCellAttribute.isTypeFunc(DataGroup.DSFunc_Tree) 
										|| topCellAttribute.isTypeFunc(DataGroup.DSFunc_List) ) ) {
						cellAttribute.setCellTopParentCell(null); 
					}else if (topCellAttribute.isDsEquals(cellAttribute)){
						// Recorded on the parent as its same-data-set neighbour below.
						topCellAttribute.setCellBottomDsCelll(cellName);; 
					}
				}else {
					cellAttribute.setCellTopParentCell(null); 
				}
			}
		}else {
		
			String leftCell = cellAttribute.getCellLeftParentCell();
			if (isBlank(leftCell)) { 
				leftCell = cellName; 
				
				CellAttribute leftCellAttribute ;
				// Leftward scan: C5 tries B5 then A5, then stops at null.
				while ( !isBlank(leftCell = shiftCellName(leftCell,1)) ) {
					
					leftCellAttribute = (CellAttribute)cellAttributes.get(leftCell);
					if(leftCellAttribute != null && leftCellAttribute.isDsDataCell() && leftCellAttribute.getCellExpand().equals("纵向")
						&& leftCellAttribute.isDsEquals(cellAttribute) 
						&& ( leftCellAttribute.isTypeFunc(DataGroup.DSFunc_Group) || leftCellAttribute.isTypeFunc(DataGroup.DSFunc_Tree) 
									|| leftCellAttribute.isTypeFunc(DataGroup.DSFunc_List) )
						){
						cellAttribute.setCellLeftParentCell(leftCell);
						break ;
					}
				}
			}
			if (!isBlank(leftCell)) {
				CellAttribute leftCellAttribute = (CellAttribute)cellAttributes.get(leftCell);
				if (leftCellAttribute != null && leftCellAttribute.isDsDataCell() && leftCellAttribute.getCellExpand().equals("纵向")){
					if (!( leftCellAttribute.isTypeFunc(DataGroup.DSFunc_Group) || leftCellAttribute.isTypeFunc(DataGroup.DSFunc_Tree) 
										|| leftCellAttribute.isTypeFunc(DataGroup.DSFunc_List) )) {
						cellAttribute.setCellLeftParentCell(null); 
					}else if (leftCellAttribute.isDsEquals(cellAttribute)){
						// Recorded on the parent; buildGroupCells follows this right neighbour to
						// walk group chains.
						leftCellAttribute.setCellRightDsCell(cellName); 
					}
				}else {
					cellAttribute.setCellLeftParentCell(null); 
				}
			}
		
		}
	}
	
	
	
	/**
	 * Links every data cell in address string order. A group cell links only the parent on its
	 * expand side, top for 横向 and left otherwise, the same side buildGroupCells uses to find its
	 * parent; other data cells link both sides, giving function cells a row and a column parent.
	 */
	private void linkAllCells(){
		
		Object[] cellNameArry = cellAttributes.keySet().toArray();
		int cellNameArryLen = (cellNameArry == null) ? 0 : cellNameArry.length;
		if( cellNameArryLen > 0 ) {
			java.util.Arrays.sort(cellNameArry);
			for (int i=0; i<cellNameArryLen; i++){
				String cellName = (String) cellNameArry[i];
				CellAttribute cellAttribute = (CellAttribute)cellAttributes.get(cellName);
				if (cellAttribute != null && cellAttribute.isDsDataCell()) {
					
					if (cellAttribute.isTypeFunc(DataGroup.DSFunc_Group)) {
						String expand = cellAttribute.getCellExpand();
						
						if (expand.equals("横向")){
							linkParentCell(cellAttribute,1);
						}else {
							linkParentCell(cellAttribute,2);
						}
					}else {
						linkParentCell(cellAttribute,1);
						linkParentCell(cellAttribute,2);
					}
				}
			}
		}
	}
	
	
	/**
	 * Number of positions a parent cell offers to function cells: the leafitems entries of a tree,
	 * the items of a flat cell, or for a nested group cell the child items summed over its outer
	 * items. Example: outer items holding 2 and 3 items give 5. A cell with no element gives 0.
	 */
	private int countCellItems(String _cellName){
		
		Element cellNodeEl = resultRootEl.getChild(_cellName);
		int _count = 0;
		
		if (cellNodeEl != null) {
			
			List items = null;
			int hierarchy = IncString.formatNull(cellNodeEl.getAttributeValue("hierarchy"),0);
			
			if (hierarchy >0 ) {
				items = cellNodeEl.getChild("leafitems").getChildren("item");
			}else {
				items = cellNodeEl.getChildren("item");
			}
			
			int itemsSize = (items == null) ? 0 : items.size();
			for (int i=0; i<itemsSize ; i++){
				
				Element itemEl = (Element)items.get(i);
				
				List childCellnodes = itemEl.getChildren("item");
				int childCellnodesSize = childCellnodes == null ? 0 : childCellnodes.size() ; 
				
				boolean isTopCell = false ;
				
				isTopCell = childCellnodesSize == 0 ;
				
				if(isTopCell){
					_count = itemsSize;
					break;
				}else {
					_count = _count + childCellnodesSize ;
				}
			}
		
		}
		
		return _count;
	}
	
	

	/**
	 * Collects a tree cell's items into vals in grid fill order and claims grid slots for them
	 * with insertExpandSpan. Type 1 (rows) goes depth-first and recurses into each childitem; type
	 * 2 (columns) emits only the items at depth currentHierarchy, descending with hierarchyloop
	 * until it gets there. A leaf above the deepest level spans the levels below it: row_col_span
	 * is hierarchy minus its depth, so a root leaf in a 3-level tree spans 3.
	 */
	private void collectExpandItems(String cellName, int _expandType, Element cellNodeEl, int hierarchy, int currentHierarchy, int hierarchyloop, List vals){
		
		List items = cellNodeEl.getChildren("item");
		int itemsSize = (items == null) ? 0 : items.size();
		if (_expandType == 1) {
			for (int k=0; k<itemsSize ; k++){
				Element itemEl = (Element)items.get(k);
				vals.add(itemEl.clone());
				Element childitemEl = itemEl.getChild("childitem");
				
				int row_col_span = (childitemEl != null) ? 0 : hierarchy - currentHierarchy ;
				
				// Below the root level, a sibling group first reserves itemsSize-1 extra unmarked
				// slots at its first item, then each sibling claims and marks one; roots and only
				// children just claim one, the roots' slots having been reserved by
				// expandAllCells.
				if (currentHierarchy != 0 && itemsSize != 1){
					if(itemsSize > 1){
						if(k == 0){
							int expcount = itemsSize - 1;
							insertExpandSpan(_expandType, cellName, expcount, false, -1);
						}
						insertExpandSpan(_expandType, cellName, 0, true, row_col_span);
					}
				}else {
					insertExpandSpan(_expandType, cellName, 0, true, row_col_span);
				}
				
				if (childitemEl != null ) {
					collectExpandItems(cellName, _expandType, childitemEl, hierarchy, currentHierarchy+1, hierarchyloop+1, vals) ;
				}
			}
		}else if (_expandType == 2) {
			// Type 2 emits a level only when the descent has reached it; shallower calls just pass
			// through to the children.
			if (currentHierarchy == hierarchyloop ) {
				for (int k=0; k<itemsSize ; k++){
					Element itemEl = (Element)items.get(k);
					vals.add(itemEl.clone());
					
					Element childitemEl = itemEl.getChild("childitem");
					
					int row_col_span = (childitemEl != null) ? 0 : hierarchy - currentHierarchy;
					
					if (currentHierarchy != 0 && itemsSize != 1 ) {
						if(itemsSize > 1){
							if(k == 0 ){
								int expcount = itemsSize - 1;
								insertExpandSpan(_expandType, cellName, expcount, false, -1);
							}
							insertExpandSpan(_expandType, cellName, 0, true, row_col_span);
						}
					}else {
						insertExpandSpan(_expandType, cellName, 0, true, row_col_span);
					}
				}
			}else {
				for (int k=0; k<itemsSize ; k++){
					Element itemEl = (Element)items.get(k);
					
					Element childitemEl = itemEl.getChild("childitem");
					if (childitemEl != null ) { 
						collectExpandItems(cellName, _expandType, childitemEl, hierarchy, currentHierarchy, hierarchyloop+1, vals) ;
					}
				}
			}
		}
	}
	
	/**
	 * For type 1 a single depth-first pass collects everything. For type 2 collectExpandItems runs
	 * once per level, 0 up to hierarchy-1, so vals lists roots first, then every depth-1 item, and
	 * so on, matching the row-by-row fill of fillCellValues.
	 */
	private void collectExpandLevels(String cellName, Element cellNodeEl, int _expandType, int hierarchy, int currentHierarchy, List vals){
		
		collectExpandItems(cellName,_expandType, cellNodeEl, hierarchy, currentHierarchy, 0, vals);
		if(_expandType == 2){
			currentHierarchy++;
			if(currentHierarchy < hierarchy) {
				collectExpandLevels(cellName, cellNodeEl, _expandType, hierarchy, currentHierarchy, vals);
			}
		}
	}
	
	
	/**
	 * For each computed cell in resultRootEl, in the order added (trees, groups, function cells),
	 * grows the grid so each value has its own copy of the template cell, collects the values in
	 * fill order and writes them with fillCellValues. 纵向 cells grow by rows (type 1), every other
	 * by columns (type 2).
	 */
	private void expandAllCells(){
		
		List cellnodes = resultRootEl.getChildren();
		int cellnodesSize = cellnodes == null ? 0 : cellnodes.size() ; 
		for (int i=0; i<cellnodesSize; i++){
			
			List vals = new ArrayList();
			
			int _expandType ;
			Element cellNodeEl = (Element)cellnodes.get(i);
			String cellName = cellNodeEl.getName();
			String expand = IncString.formatNull(cellNodeEl.getAttributeValue("expand"));
			_expandType = expand.equals("纵向") ? 1 : 2 ;
			int hierarchy = IncString.formatNull(cellNodeEl.getAttributeValue("hierarchy"),0);
			
			List items = cellNodeEl.getChildren("item");
			int itemsSize = items == null ? 0 : items.size() ; 
			
			for (int k=0; k<itemsSize; k++){
				Element itemEl = (Element)items.get(k);
				if (hierarchy > 0) { 
					if(k==0) {
						
						// Tree cells need one slot per level across the expand direction. Missing
						// ones are added across it without marking; surplus copies are merged into
						// one span. Then itemsSize-1 slots along the direction take the roots.
						// Example: hierarchy 3 with one unfinished copy adds 2 across.
						int notFinishCount = countUnfinishedCells(cellName);
						int addcellCount = hierarchy - notFinishCount ;
						
						if( addcellCount > 0) {
							insertExpandSpan(3-_expandType, cellName, addcellCount,false,-1);
						}else if(addcellCount < 0){
							insertExpandSpan(_expandType, cellName, 0, false, Math.abs(addcellCount)+1);
						}
						insertExpandSpan(_expandType, cellName, itemsSize-1, false,-1);
						collectExpandLevels(cellName, cellNodeEl, _expandType, hierarchy, 0, vals);
						break;
					}
				}else {
					List childCellnodes = itemEl.getChildren("item");
					int childCellnodesSize = childCellnodes == null ? 0 : childCellnodes.size() ; 
					
					boolean isTopCell = false ;
					isTopCell = childCellnodesSize == 0 ;
					
					int notFinishCount = countUnfinishedCells(cellName);
					
					// Flat cells: at the first item, enough copies are added for one unfinished
					// slot per item; 4 items and 1 unfinished copy add 3.
					if(isTopCell){
						if(k==0) {
							
							int addcellCount = itemsSize - notFinishCount ;
							insertExpandSpan(_expandType, cellName , addcellCount);
						}
						vals.add(itemEl.clone());
						
					}else {
						
						// Nested cells: each outer item adds childCount-1 copies for its children.
						boolean exec = true;
						if(_expandType == 1) {
							CellAttribute cellAttribute = (CellAttribute)cellAttributes.get(cellName); 
							String leftparentCell = cellAttribute.getCellLeftParentCell();
							// A vertical nested cell without a left parent walks to column A of
							// its own row; when that cell has no configuration or is a formula
							// cell, the copies are added there instead of at this cell.
							if(isBlank(leftparentCell)) {
								leftparentCell = cellName; 
								String tempbeforeleftparentCell = null;
								while (!isBlank(leftparentCell = (shiftCellName(leftparentCell,1)))  ) tempbeforeleftparentCell = leftparentCell ;
								leftparentCell = tempbeforeleftparentCell ;
								if(!isBlank(leftparentCell)){
									CellAttribute leftcellAttribute = (CellAttribute)cellAttributes.get(leftparentCell);
									if(leftcellAttribute == null || (leftcellAttribute != null && leftcellAttribute.getCellConfigtype() == 2 ) ) {
										insertExpandSpan(_expandType, leftparentCell , childCellnodesSize-1);
										exec = false ;
									}
								}
							}
						}
						if(exec) insertExpandSpan(_expandType, cellName , childCellnodesSize-1);
						
						for(int n=0; n<childCellnodesSize; n++) {
							Element childitemEl = (Element)childCellnodes.get(n);
							vals.add(childitemEl.clone());
						}
					}
				}
			}
			
			// Writes this cell's values into its copies before the next cell grows the grid
			// further.
			fillCellValues(cellName, vals);
		}
	}
	
	
	
	
	/**
	 * Returns the offsets present in both lists, joined with a leading separator (0_2_5 and 2_3_5
	 * give _2_5), or an empty string when none are shared. With only one list given it returns
	 * that list; with neither, null.
	 */
	private String intersectOffsets(String dataOffset1, String dataOffset2){
		
		String[] offsetArry1 = null;
		String[] offsetArry2 = null;
		if (!isBlank(dataOffset1)) offsetArry1 = Md5.split(dataOffset1,keySeparator);
		if (!isBlank(dataOffset2)) offsetArry2 = Md5.split(dataOffset2,keySeparator);
		
		int len1 = (offsetArry1 == null) ? 0 : offsetArry1.length;
		int len2 = (offsetArry2 == null) ? 0 : offsetArry2.length;
		
		if (len1 > 0 && len2 > 0 ) {
			String ids = "";
			for (int i=0; i<len1; i++){
				String offset1 = offsetArry1[i];
				
				// binarySearch compares numerically and needs the second list in ascending numeric
				// order; group offsets are appended as rows are scanned in order, so they are.
				if(java.util.Arrays.binarySearch(offsetArry2, offset1, new Comparator() {
					public int compare(Object o1,Object o2)
					{
				        return IncString.formatInt(o1.toString()) - IncString.formatInt(o2.toString());
				       } 
				} ) >= 0 ){
					ids = new StringBuffer().append(ids).append(keySeparator).append(offset1).toString();
				}
			}
			return ids;
		}else if (len1 > 0){
			return dataOffset1;
		}else if (len2 > 0){
			return dataOffset2;
		}else {
			return null;
		}
	}
	
	
	
	/**
	 * Returns the dataOffset text of the count-th position of a parent cell, in the same flattened
	 * order countCellItems counts: for outer items [[a,b],[c]], count 2 gives c's offsets. Returns
	 * null when the cell has no element or count is past the end.
	 */
	private String getItemDataOffset(String _cellName,int count){
		String returnVal = null;
		Element cellNodeEl = resultRootEl.getChild(_cellName);
		if (cellNodeEl != null) {
			
			List items = null;
			int hierarchy = IncString.formatNull(cellNodeEl.getAttributeValue("hierarchy"),0);
			
			if(hierarchy > 0 ) {
				items = cellNodeEl.getChild("leafitems").getChildren("item");
			}else {
				items = cellNodeEl.getChildren("item");
			}
			
			int itemsSize = (items == null) ? 0 : items.size();
			
			int loop = 0;
			for (int i=0; i<itemsSize ; i++){
				Element itemEl = (Element)items.get(i);
				List childCellnodes = itemEl.getChildren("item");
				int childCellnodesSize = childCellnodes == null ? 0 : childCellnodes.size() ; 
				
				boolean isTopCell = false ;
				
				isTopCell = childCellnodesSize == 0 ;
				
				if(isTopCell) {
					
					if(count == loop){
						returnVal = itemEl.getChildTextTrim("dataOffset");
						break ;
					}
					loop ++ ;
				}else {
					for(int n=0; n<childCellnodesSize; n++) {
						if(count == loop){
							Element leafitemEl = (Element)childCellnodes.get(n);
							returnVal = leafitemEl.getChildTextTrim("dataOffset");
							return returnVal;
						}
						loop ++ ;
					}
				}
			}
			
		}
		
		return returnVal;
	}
	
	

	
	
	/**
	 * Counts grid cells with this cell name not yet marked isFinish=1, the copies reserved but not
	 * yet claimed; expandAllCells compares it with the number of values to decide how many copies
	 * to add.
	 */
	private int countUnfinishedCells(String _expandCellName){
		
		List rows = sheetEl.getChildren("row");
		int rowsLen = (rows == null) ? 0 : rows.size() ;
		
		int count = 0;
		
		for (int i=0; i<rowsLen; i++){
			Element rowEl = (Element)rows.get(i);
			
			List cols = rowEl.getChildren("col");
			int colsLen = (cols == null) ? 0 : cols.size();
			
			for (int j=0; j<colsLen; j++){
				Element colEl = (Element)cols.get(j);
				
				String cellName = IncString.formatNull(colEl.getAttributeValue("cellName"));
				int varCellIndex = IncString.formatNull(colEl.getAttributeValue("cellIndex"),0);
				int isFinish = IncString.formatNull(colEl.getAttributeValue("isFinish"),0);
			    
				if( _expandCellName.equals(cellName) && isFinish == 0 ) {
					count++;
				} 
			}
		}
		return count;
	}
	
	
	
	/**
	 * Writes vals into the grid copies of a cell in row-major order, one value per copy, until
	 * vals runs out; display text wins over the value. Each value is recorded in cellValueHash by
	 * its offsets in the cell's block before the style rules run, so SUM sees the raw value.
	 * Example: a block of 2 rows by 3 copies gives R[1,1] to R[2,3] and the matching C[col,row]
	 * keys.
	 */
	private void fillCellValues(String _cellName, List vals){
		
		CellAttribute cellAttribute = (CellAttribute)cellAttributes.get(_cellName);
		
		List rows = sheetEl.getChildren("row");
		int rowsLen = (rows == null) ? 0 : rows.size() ;
		
		int offset = 0;
		int rowoffset = 0;
		int valsSize = (vals == null) ? 0 : vals.size();
	
		for (int i=0; i<rowsLen; i++){
			Element rowEl = (Element)rows.get(i);
			
			List cols = rowEl.getChildren("col");
			int colsLen = (cols == null) ? 0 : cols.size();
			int coloffset = 0;
			for (int j=0; j<colsLen; j++){
				Element colEl = (Element)cols.get(j);
				
				String cellName = IncString.formatNull(colEl.getAttributeValue("cellName"));
			    
				if( _cellName.equals(cellName) && valsSize > offset ) {
					coloffset++;
					// rowoffset counts rows holding at least one copy; coloffset restarts in each
					// row.
					if (coloffset == 1 ) rowoffset++;

					Element valEl = (Element)vals.get(offset++);
					String value = null ;
					try{
						value = valEl.getChildTextTrim("diaplayText");
					}catch(Exception ex){
						
					}
					
					if (isBlank(value)) {
						value = valEl.getChildTextTrim("value");
					}
					
					cellValueHash.set(new StringBuffer().append(cellName).append("R[").append(rowoffset).append(",").append(coloffset).append("]").toString(), value);
					cellValueHash.set(new StringBuffer().append(cellName).append("C[").append(coloffset).append(",").append(rowoffset).append("]").toString(), value);

					if (cellAttribute != null) {
					List attconflist = cellAttribute.getCellAttributeConfigList();
					int attconflistSize = (attconflist == null) ? 0 : attconflist.size();
							for(int kk=0;kk<attconflistSize;kk++){
								CellAttributeConfig conf = (CellAttributeConfig)attconflist.get(kk);
								String rowstyle = conf.getRowstyle();
								String cellstyle = conf.getCellstyle();
								String cellvalue = conf.getCellvalue();

								String express = conf.getAttExpress();
								boolean exec = true;
								if (!isBlank(express)) {
									// Each rule's condition sees ${CellValue} replaced by the
									// current value, including any rewrite by an earlier rule's
									// cellvalue template.
									express = substituteExprValue(express, "${CellValue}", value);
									exec = evalBooleanExpress(express);
								}
								if (exec) {
									if (!isBlank(rowstyle)) {
										String rowElstyle = IncString.formatNull(rowEl.getAttributeValue("style"));
										if (isBlank(rowElstyle)) {
											rowElstyle = rowstyle;
										} else {
											// Styles accumulate: matching rules append to the
											// row's and the cell's existing style after a
											// semicolon.
											rowElstyle = new StringBuffer().append(rowElstyle).append(";")
													.append(rowstyle).toString();
										}
										rowEl.setAttribute("style", rowElstyle);
									}
									if (!isBlank(cellstyle)) {
										String colElstyle = IncString.formatNull(colEl.getAttributeValue("style"));
										if (isBlank(colElstyle)) {
											colElstyle = cellstyle;
										} else {
											colElstyle = new StringBuffer().append(colElstyle).append(";")
													.append(cellstyle).toString();
										}
										colEl.setAttribute("style", colElstyle);
									}
									if (!isBlank(cellvalue)) {
										// A cellvalue template wraps the value, for example
										// ${CellValue}% with 12 gives 12%.
										value = IncString.str_Replace(cellvalue, "${CellValue}", value);
									}
								}
							}
						}
					colEl.setText(value);
				}
			}
		}
	}
	
	/**
	 * Adds _count copies next to the first unfinished copy of the cell and marks that copy
	 * finished, without spanning.
	 */
	private void insertExpandSpan(int _expandType, String _expandCellName, int _count){
		insertExpandSpan(_expandType, _expandCellName, _count, true,-1);
	}
	
	
	// _expandType 1 inserts rows below the cell, 2 inserts columns to its right
	private void insertExpandSpan(int _expandType, String _expandCellName, int _count ,boolean addfinishflag, int row_col_span){
		
		List rows = sheetEl.getChildren("row");
		int rowsLen = (rows == null) ? 0 : rows.size() ;
		
		int rowIndex = -1;
		int colIndex = -1;
		int currentCellColSpan = -1 ;
		boolean exitfori = false;
		for (int i=0; i<rowsLen; i++){
			
			if(exitfori) break;
			Element rowEl = (Element)rows.get(i);
			
			List cols = rowEl.getChildren("col");
			int colsLen = (cols == null) ? 0 : cols.size();
			
			for (int j=0; j<colsLen; j++){
				
					Element colEl = (Element)cols.get(j);
					
					String cellName = IncString.formatNull(colEl.getAttributeValue("cellName"));
				    int varCellIndex = IncString.formatNull(colEl.getAttributeValue("cellIndex"),0);
					int isFinish = IncString.formatNull(colEl.getAttributeValue("isFinish"),0);
					
					int rowspan = IncString.formatNull(colEl.getAttributeValue("rowspan"),0);
					int colspan = IncString.formatNull(colEl.getAttributeValue("colspan"),0);
					
					// Spans of 0 or 1 count as no span.
					if(rowspan <=1 ) rowspan = 0;
					if(colspan <=1 ) colspan = 0;
					
					if( _expandCellName.equals(cellName) ) { 
						
						if(isFinish == 0 && rowIndex == -1 && colIndex == -1 ) {
							if(addfinishflag) colEl.setAttribute("isFinish", "1");
							
							
							rowIndex = i;
							colIndex = varCellIndex;
							currentCellColSpan = colspan ;
							
							
							if(row_col_span > 1 ) {
								
								if (_expandType == 1) {
									int newcolspan = row_col_span;
									// Example: a span of 3 on a copy already 2 wide gives colspan
									// 4.
									if (colspan > 1) newcolspan = newcolspan + colspan - 1;
									colEl.setAttribute("colspan",String.valueOf(newcolspan));
									
									String offsetindexs = "";
									for(int nn=colsLen-1;nn>j;nn--){
										Element removeColEl = (Element)cols.get(nn);
										String removecellName = IncString.formatNull(removeColEl.getAttributeValue("cellName"));
										if(cellName.equals(removecellName)){
											offsetindexs = new StringBuffer().append(offsetindexs).append(",").append(nn).toString();
										}
									}
									
									if(!isBlank(offsetindexs)){
										String[] offsetIndex = Md5.split(offsetindexs,",");
										int len12 = offsetIndex.length;
										for(int nn=len12-1;nn>=0 && row_col_span > 1;nn--,row_col_span--){
											cols.remove(j+1);
										}
									}
									
									// The row merge is complete, so scanning stops.
									exitfori = true;
								}else if (_expandType == 2) {
									int newrowspan = row_col_span;
									if (rowspan > 1) newrowspan = newrowspan + rowspan - 1;
									colEl.setAttribute("rowspan",String.valueOf(newrowspan));
									
									// Scanning goes on so the copies in the following rows can be
									// removed by the branch below.
									exitfori = false;
								} 
								
								break;
							}else {
								
								exitfori = true;
									
								break;
							}
							
						}else {
							
							
							// Each following row loses its copy in the same column until
							// row_col_span rows are merged.
							if(row_col_span > 1 && _expandType == 2 ){
								if( varCellIndex == colIndex) {
									row_col_span--;
									cols.remove(j);
									break;
								}
							} 
						}
					}
			}
		}
		
		if(_count < 1 || rowIndex == -1 || colIndex == -1 ) return ;
		
		
		// Row insertion: cells left of the copy in its row, and cells above whose rowspan reaches
		// this row, grow by _count rows. The row is then cloned _count times without its spanning
		// cells, and the clones are inserted right below it.
		if (_expandType == 1) {
			
			for (int i=0; i<=rowIndex; i++){
				Element rowEl = (Element)rows.get(i);
				List cols = rowEl.getChildren("col");
				int colsLen = (cols == null) ? 0 : cols.size();
				for (int j=0; j<colsLen; j++){
					Element colEl = (Element)cols.get(j);
					
					int rowspan = IncString.formatNull(colEl.getAttributeValue("rowspan"),0);
					if(rowspan <=1 ) rowspan = 0;
					
					int varCellIndex = IncString.formatNull(colEl.getAttributeValue("cellIndex"),0);
					
					if ( rowIndex == i && varCellIndex < colIndex ) { 
						
						// Example: with _count 2 a plain cell gets rowspan 3 and one already
						// spanning 2 rows gets 4.
						int rowspanval = rowspan <= 1 ? _count + 1 : rowspan + _count;
						colEl.setAttribute("rowspan", String.valueOf(rowspanval));
						
					}else if ( rowspan > 1 ){
						
						if ( i+rowspan-1 >= rowIndex ) colEl.setAttribute("rowspan",String.valueOf(rowspan+_count));
					}
							
				}
			}
			
			Element rowEl = (Element)rows.get(rowIndex);
			
			for (int i=0; i<_count; i++){
				
				Element newRowEl = (Element)rowEl.clone();
				
				List cols = newRowEl.getChildren("col");
				int colsLen = (cols == null) ? 0 : cols.size();
				
				for (int j=colsLen-1; j>=0; j--){
					Element colEl = (Element)cols.get(j);
					
					int rowspan = IncString.formatInt(colEl.getAttributeValue("rowspan"));
					int varCellIndex = IncString.formatNull(colEl.getAttributeValue("cellIndex"),0);

					// Cells that now span into the clones are left out of them.
					if(rowspan > 1 ){
						newRowEl.removeContent(colEl);
					}

				}
				// Inserting each clone at rowIndex+1 reverses their order, which does not matter
				// since they are identical.
				rows.add(rowIndex+1,newRowEl);
			}
			
		}else if (_expandType == 2) {
			
			// Column insertion: in the first row the entry at colIndex is cloned once per new
			// column, times the copy's colspan when it is wider, and later entries are shifted
			// right.
			Element firstrowEl = (Element)rows.get(0);
			List firstcols = firstrowEl.getChildren("col");
			int firstcolsLen = (firstcols == null) ? 0 : firstcols.size();
			
			for (int j=firstcolsLen-1; j>=0; j--){
				Element colEl = (Element)firstcols.get(j);
				
				int colspan = IncString.formatNull(colEl.getAttributeValue("colspan"),0);
				if(colspan <=1 ) colspan = 0;

				int varCellIndex = IncString.formatNull(colEl.getAttributeValue("cellIndex"),0);

				if(varCellIndex == colIndex){
						
						int tempcount = currentCellColSpan > 1 ? currentCellColSpan * _count : _count;  
						for(int kk=0;kk<tempcount;kk++){
							Element newColEl = (Element)colEl.clone();
							newColEl.setAttribute("cellIndex",String.valueOf(varCellIndex+1+kk));
							firstcols.add(j+1+kk,newColEl);
						}
						
				}else if( varCellIndex > colIndex ){
					
					colEl.setAttribute("cellIndex", String.valueOf(varCellIndex+_count));
					
				}
				
			}
			
			// Rows between the first row and the copy's row widen whatever covers colIndex and
			// shift what lies to its right.
			for (int i=1; i<rowIndex; i++){
				Element rowEl = (Element)rows.get(i);
				List cols = rowEl.getChildren("col");
				int colsLen = (cols == null) ? 0 : cols.size();
				for (int j=0; j<colsLen; j++){
					Element colEl = (Element)cols.get(j);
					
					int colspan = IncString.formatNull(colEl.getAttributeValue("colspan"),0);
					if(colspan <=1 ) colspan = 0;
					
					int varCellIndex = IncString.formatNull(colEl.getAttributeValue("cellIndex"),0);
					
					if( varCellIndex <= colIndex ){
						if( varCellIndex == colIndex || ( colspan > 1 && varCellIndex+colspan-1 >= colIndex ) ) { 
							
							int colspanval = colspan <= 1 ? _count + 1 : colspan + _count;
							
							if(currentCellColSpan > 1){
								int tempcount = currentCellColSpan > 1 ? currentCellColSpan * _count : _count;  
								colspanval = colspan <= 1 ? tempcount+1 : colspan + tempcount; 
							}
							
							colEl.setAttribute("colspan", String.valueOf(colspanval));
						}
						
					}else if( varCellIndex > colIndex ){
						int newcellIndex = varCellIndex+_count;
						if(currentCellColSpan > 1) newcellIndex = varCellIndex+_count*currentCellColSpan;
						colEl.setAttribute("cellIndex", String.valueOf( newcellIndex ));
					}
				}
			}
			
			// From the copy's row down, the entry at colIndex is duplicated _count times with
			// rising cellIndex; where the copy is wider and this row holds another cell there, the
			// whole block of currentCellColSpan entries is duplicated instead. Spanning entries
			// grow, and entries further right shift by _count, or by _count times the copy's
			// width.
			for (int i=rowIndex; i<rowsLen; i++){
				
				Element rowEl = (Element)rows.get(i);
				List cols = rowEl.getChildren("col");
				int colsLen = (cols == null) ? 0 : cols.size();
				for (int j=colsLen-1; j>=0; j--){
					Element colEl = (Element)cols.get(j);
					
					int colspan = IncString.formatNull(colEl.getAttributeValue("colspan"),0);
					if(colspan <=1 ) colspan = 0;
					
					int varCellIndex = IncString.formatNull(colEl.getAttributeValue("cellIndex"),0);
					String cellName = IncString.formatNull(colEl.getAttributeValue("cellName"));
					
					if( varCellIndex <= colIndex ){
						if( varCellIndex == colIndex ) { 
							
							if ( !(i == rowIndex || currentCellColSpan < 1 || cellName.equals(_expandCellName) ) ) {
								
								int endcellindex = j+currentCellColSpan;
								int celllistoffset = endcellindex ; 
								
								int tempindex = varCellIndex + currentCellColSpan;
								for(int kk=0;kk<_count;kk++){
									for(int nnn=j;nnn<endcellindex;nnn++){
										Element temcolEl = (Element)cols.get(nnn);
										Element newColEl = (Element)temcolEl.clone();
										newColEl.setAttribute("cellIndex", String.valueOf( tempindex ) );
										cols.add(celllistoffset,newColEl);
										celllistoffset++;
										tempindex++;
									}
								}
							}else {
								
								int newcellIndex = varCellIndex+1;
								int celllistoffset = j+1;
								
								if(currentCellColSpan > 1) newcellIndex = varCellIndex+currentCellColSpan;
								
								for(int kk=0;kk<_count;kk++){
									Element newColEl = (Element)colEl.clone();
									newColEl.setAttribute("cellIndex", String.valueOf( newcellIndex ));
									cols.add( celllistoffset , newColEl);
									
									if(currentCellColSpan > 1) {
										newcellIndex = newcellIndex+currentCellColSpan;
										celllistoffset++;
									}else{
										newcellIndex++;
										celllistoffset++;
									}
								}
							}
						}else if ( colspan > 1 ){
							
							if ( varCellIndex+colspan-1 >= colIndex ) {
								
								int colspanval = colspan + _count;
								
								if(currentCellColSpan > 1){
									int tempcount = currentCellColSpan > 1 ? currentCellColSpan * _count : _count;  
									colspanval = colspan <= 1 ? tempcount+1 : colspan + tempcount; 
								}
								
								colEl.setAttribute("colspan", String.valueOf(colspanval));
							}
						}
					}else if( varCellIndex > colIndex && ( currentCellColSpan < 1 || (currentCellColSpan > 1 && varCellIndex >= colIndex+currentCellColSpan) ) ){
						
						int newcellIndex = varCellIndex+_count;
						if(currentCellColSpan > 1) newcellIndex = varCellIndex+_count*currentCellColSpan;
						
						colEl.setAttribute("cellIndex", String.valueOf( newcellIndex ));
					}
				}
			}
		}
	}
	
	
	
	
	
	/**
	 * Requires setExcelStyleXML to have parsed a grid first.
	 */
	public int getSheetLen(){
		List sheetList = excelRootEl.getChildren("sheet");
		return sheetList.size();
	}
	
	
	/**
	 * Renders sheets one by one; sheetOffset is 1-based, or -1 for all. When a sheet's index has a
	 * configured sheet name, linking, tree, group and function evaluation and grid expansion run
	 * in that order, because function cells read their parents from the earlier results. The
	 * expanded sheet is cloned, its formulas resolved, and it is added to a new ExcelWriter when
	 * viewtype is 2 or printed as HTML otherwise. Returns that writer, or null unless viewtype is
	 * 2.
	 */
	public ExcelWriter toHTML( PrintWriter out,int sheetOffset,int viewtype,PrintSetup printsetup) throws Exception{
		ExcelWriter excelwriter = null ; 
		if (viewtype == 2) {
			excelwriter = new ExcelWriter();
		}
		List sheetList = excelRootEl.getChildren("sheet");
		int sheetLen = sheetList.size();
		for (int i=0; i<sheetLen;i++){ 
			if (sheetOffset != -1 && i+1 != sheetOffset) {
				continue;
			}
			
			// Replaced per sheet so SUM only sees this sheet's values.
			cellValueHash = new MyHash(); 
			
			
			resultRootEl = parseXml("<ROOT/>");
			
			
			sheetEl = (Element)sheetList.get(i);
			
			
			int SheetCodeNameListSize = sheetCodeNames == null ? 0 :sheetCodeNames.size();
			if(i < SheetCodeNameListSize ) {
				String cell_sheet = (String)sheetCodeNames.get(i);
				if ( !isBlank(cell_sheet) ){
					cellAttributes = (Map)sheetCellAttributes.get(cell_sheet);
					if(cellAttributes != null ){
						
						linkAllCells();
						
						buildTreeCells();
						
						buildGroupCells();
						
						buildFuncCells();
						
						expandAllCells();
					}
				}
			}
				
			// Formulas are resolved on a clone, so sheetEl itself keeps the expanded values.
			Element sheetCloneEl = (Element)sheetEl.clone();
			
			
			fillCellRefs(sheetCloneEl);

			if (viewtype == 2) {
				excelwriter.addSheet(sheetCloneEl);
			}else {
				TableXML2HTML tohtml = new TableXML2HTML(printsetup,viewtype);
				out.println( tohtml.sheetToHTML(sheetCloneEl) );
			}
			
			// Clearing cellAttributes makes fillCellRefs return early for a following sheet that
			// has no configuration.
			sheetEl = null;
			cellAttributes = null;
			resultRootEl = null;
		}
		
		
		return excelwriter;
	}
	
	
	/**
	 * Resolves formula cells of an expanded sheet in row-major order. Text starting with FX_ is a
	 * formula in place; otherwise a cell configured with configtype 2 uses its configured
	 * expression. Each copy gets a row offset, counted per new row holding it, and a column offset
	 * within the row; the result is recorded in cellValueHash so later formulas can sum it.
	 * Example: a formula cell copied into two rows gives R[1,1], then R[2,1]. Every cell's text is
	 * written back trimmed.
	 */
	private void fillCellRefs(Element sheetCloneEl){
		
		if (cellAttributes == null ) {
			return;
		}
		
		List rows = sheetCloneEl.getChildren("row");
		int rowsLen = (rows == null) ? 0 : rows.size() ;
		
		MyHash cache = new MyHash();
		
		for (int i=0; i<rowsLen; i++){
			Element rowEl = (Element)rows.get(i);
			
			List cols = rowEl.getChildren("col");
			int colsLen = (cols == null) ? 0 : cols.size();
			for (int j=0; j<colsLen; j++){
				Element colEl = (Element)cols.get(j);
				
				String cellName = IncString.formatNull(colEl.getAttributeValue("cellName"));
				String value = colEl.getTextTrim();
				
				CellAttribute cellAttribute = null ;
				if ( value.startsWith( "FX_" ) ) { 
					value = value.substring(3);
					cellAttribute = new CellAttribute() ;
					cellAttribute.setCellConfigtype(2);
					cellAttribute.setCellDsNameField(value);
				}else {
					cellAttribute = (CellAttribute)cellAttributes.get(cellName);
				}
				
				if (cellAttribute != null  &&  cellAttribute.getCellConfigtype() == 2 ) {
					
					
					
					// A new row for this cell restarts the column offset, and COffset back at 1
					// starts the next row offset.
					if ( cache.get( new StringBuffer().append(cellName).append(".row").toString(), -1) != i ) {
						
						cache.set( new StringBuffer().append(cellName).append(".COffset").toString(),"0") ;
						cache.set( new StringBuffer().append(cellName).append(".row").toString(), String.valueOf(i) ) ;
					}
					
					int ROffset = cache.get(new StringBuffer().append(cellName).append(".ROffset").toString(), 0 ) ;
					int COffset = cache.get(new StringBuffer().append(cellName).append(".COffset").toString(), 0 ) + 1 ;
					if( COffset == 1 ) ROffset++;
					
					cache.set(new StringBuffer().append(cellName).append(".ROffset").toString(), String.valueOf(ROffset) ) ;
					cache.set(new StringBuffer().append(cellName).append(".COffset").toString(), String.valueOf(COffset) ) ;
					
					value = resolveFormula(ROffset,cellName,cellAttribute.getCellDsNameField(),ROffset,COffset) ;
					
					cellValueHash.set(new StringBuffer().append(cellName).append("R[").append(ROffset).append(",").append(COffset).append("]").toString(), value );
					cellValueHash.set(new StringBuffer().append(cellName).append("C[").append(COffset).append(",").append(ROffset).append("]").toString(), value );
					
				}
				
				colEl.setText(value) ;
				
			}
		}
		
	}
	
	
	/**
	 * Renders sheetEl as an HTML table, resolving formulas the same way as fillCellRefs. Each
	 * row's height is raised to fit its tallest unspanned cell as measured by FontRect, and the
	 * table width is the sum of the first row's cell widths.
	 */
	private String buildSheetHtml(int viewtype){
		
		StringBuffer tablehtml = new StringBuffer();
		String tableId = sheetEl.getAttributeValue("id");
		
		List rows = sheetEl.getChildren("row");
		int rowsLen = (rows == null) ? 0 : rows.size() ;
		if(rowsLen == 0) return "";
		
		int widthSum = 0;
		
		MyHash cache = new MyHash();
		
		for (int i=0; i<rowsLen; i++){
			Element rowEl = (Element)rows.get(i);
			int maxCellHeight = 0;
			List cols = rowEl.getChildren("col");
			int colsLen = (cols == null) ? 0 : cols.size();
			StringBuffer tdhtml = new StringBuffer();
			for (int j=0; j<colsLen; j++){
				Element colEl = (Element)cols.get(j);
				
				int colspan = IncString.formatInt(colEl.getAttributeValue("colspan"));
				int width = IncString.formatInt(colEl.getAttributeValue("width"));
				int rowspan = IncString.formatInt(colEl.getAttributeValue("rowspan"));
				String align = IncString.formatNull(colEl.getAttributeValue("align"));
				String valign = IncString.formatNull(colEl.getAttributeValue("valign"));
				String style = IncString.formatNull(colEl.getAttributeValue("style"));
				String cellName = IncString.formatNull(colEl.getAttributeValue("cellName"));
			    int varCellIndex = IncString.formatNull(colEl.getAttributeValue("cellIndex"),0);
				int isFinish = IncString.formatNull(colEl.getAttributeValue("isFinish"),0);
	    
				String value = colEl.getTextTrim();
				
				CellAttribute cellAttribute = null ;
				if ( value.startsWith( "FX_" ) ) { 
					value = value.substring(3);
					cellAttribute = new CellAttribute() ;
					cellAttribute.setCellConfigtype(2);
					cellAttribute.setCellDsNameField(value);
				}else {
					cellAttribute = (CellAttribute)cellAttributes.get(cellName);
				}
				
				if (cellAttribute != null  &&  cellAttribute.getCellConfigtype() == 2 ) {
					if ( cache.get( new StringBuffer().append(cellName).append(".row").toString(), -1) != i ) {
						cache.set( new StringBuffer().append(cellName).append(".COffset").toString(),"0") ;
						cache.set( new StringBuffer().append(cellName).append(".row").toString(), String.valueOf(i) ) ;
					}
					
					int ROffset = cache.get(new StringBuffer().append(cellName).append(".ROffset").toString(), 0 ) ;
					int COffset = cache.get(new StringBuffer().append(cellName).append(".COffset").toString(), 0 ) + 1 ;
					if( COffset == 1 ) ROffset++;
					
					cache.set(new StringBuffer().append(cellName).append(".ROffset").toString(), String.valueOf(ROffset) ) ;
					cache.set(new StringBuffer().append(cellName).append(".COffset").toString(), String.valueOf(COffset) ) ;
					
					value = resolveFormula(ROffset,cellName,cellAttribute.getCellDsNameField(),ROffset,COffset) ;
					cellValueHash.set(new StringBuffer().append(cellName).append("R[").append(ROffset).append(",").append(COffset).append("]").toString(), value );
					cellValueHash.set(new StringBuffer().append(cellName).append("C[").append(COffset).append(",").append(ROffset).append("]").toString(), value );
					
				}
				
				
				
				if(i==0){
					widthSum += width;
				}
				tdhtml.append("<td");
				if(colspan > 0){
					tdhtml.append(new StringBuffer().append(" colspan='").append(colspan).append("'").toString());
				}
				if(rowspan > 0){
					tdhtml.append(new StringBuffer().append(" rowspan='").append(rowspan).append("'").toString());
				}
				// Cells carrying a colspan get no width attribute.
				if(width > 0 && colspan <= 0 ){
					tdhtml.append(new StringBuffer().append(" width='").append(width).append("'").toString());
				}
				if(!isBlank(align)){
					tdhtml.append(new StringBuffer().append(" align='").append(align).append("'").toString());
				}
				if(!isBlank(valign)){
					tdhtml.append(new StringBuffer().append(" valign='").append(valign).append("'").toString());
				}
				if(!isBlank(style)){
					tdhtml.append(new StringBuffer().append("\r\n style='").append(style).append(";overflow:hidden;padding:0px;margin:0px'\r\n").toString());
				}
				tdhtml.append(">");

				
				
				colEl.setText(value);
				
				// Blank cells and the text 0 both render as a non-breaking space.
				if(!isBlank(value) && !value.equals("0")){
					if(colspan <= 1 && rowspan <= 1){
						maxCellHeight = Math.max( maxCellHeight,FontRect.getReportCellHeight(style, value, width));
					}
					tdhtml.append(value);
				}else{
					tdhtml.append("&nbsp;");
				}
				tdhtml.append("</td>\r\n");
				
			}
			int height = IncString.formatInt(rowEl.getAttributeValue("height"));
			String rowstyle = IncString.formatNull(rowEl.getAttributeValue("style"));
			if (maxCellHeight > height) {
				rowEl.setAttribute("height", String.valueOf(maxCellHeight));
				height = maxCellHeight;
			}
			tablehtml.append("<tr ");
			if(height > 0 ) {
				tablehtml.append(new StringBuffer().append(" height='").append(height).append("'").toString());
			}else{
				// Rows without a height get a 1px height style.
				tablehtml.append(" style='height:1px'");
			}
			if(!isBlank(rowstyle)){
				tablehtml.append(new StringBuffer().append(" style='").append(rowstyle).append("'").toString());
			}
			tablehtml.append(" >\r\n");
			
			tablehtml.append( tdhtml );
			tablehtml.append("</tr>\r\n");
		}
		
		tablehtml.insert(0, new StringBuffer().append("<table border='0' id='").append(tableId).append("' cellpadding='1' cellspacing='0'")
					.append(" style='border-collapse:collapse;table-layout:fixed;word-wrap:break-word'")
					.append(" width='").append(widthSum).append("'").append(">\r\n").toString() );
		
		tablehtml.append("</table>\r\n");

		return tablehtml.toString();
	}
	
	/**
	 * Parses an XML string into its root element, or returns null after logging any failure. The
	 * declaration up to ?> is dropped because the text is re-encoded as UTF-8 below, where a
	 * declared different encoding would not match the bytes. External general and parameter
	 * entities are turned off, so the parser does not load outside content named in the text.
	 */
	private Element parseXml(String xml){
		
		Element rootEl = null;
		InputStream in = null ;
		try{
			
			int offset = xml.indexOf("?>"); 
			if (offset != -1) {
				xml = xml.substring(offset+2);
			}
			
			in = new ByteArrayInputStream(xml.getBytes("UTF-8"));
			SAXBuilder saxBuilder=new SAXBuilder();
			saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document doc=saxBuilder.build(in);
			rootEl = doc.getRootElement();
			
		}catch(Exception ex){
			Log.error(ex);
			ex.printStackTrace();
		}finally{
			try{
				if (in != null) in.close();
			}catch(Exception ex){}
		}
		return rootEl;
	} 
	
	
	/**
	 * Null, empty and whitespace-only strings all count as blank.
	 */
	private boolean isBlank(String str){
		return (str == null || str.trim().equals("")) ;
	}
	
	// puts a data value into an expression as a literal: escaped inside a quoted string, quoted when not numeric or boolean
	static String substituteExprValue(String exp, String varExpress, String value){
		StringBuffer sb = new StringBuffer();
		int from = 0;
		int idx;
		while ((idx = exp.indexOf(varExpress, from)) != -1) {
			sb.append(exp.substring(from, idx));
			// Quote state is read from the output built so far, which already holds earlier values
			// in escaped form.
			if (isInsideQuotes(sb)) {
				sb.append(escapeExprString(value));
			} else {
				sb.append(toExprLiteral(value));
			}
			from = idx + varExpress.length();
		}
		sb.append(exp.substring(from));
		return sb.toString();
	}
	
	/**
	 * True when an odd number of quotes appear, skipping the character after each backslash so
	 * escaped quotes do not toggle.
	 */
	private static boolean isInsideQuotes(CharSequence exp){
		boolean inside = false;
		int len = exp.length();
		for (int i=0; i<len; i++) {
			char c = exp.charAt(i);
			if (c == '\\') {
				i++;
			} else if (c == '"') {
				inside = !inside;
			}
		}
		return inside;
	}
	
	/**
	 * true, false and any text Double.parseDouble accepts, such as 12, -3.5 or 1e3, pass through
	 * bare; everything else, including null as the text null, becomes a quoted, escaped string.
	 */
	private static String toExprLiteral(String value){
		String str = String.valueOf(value);
		if (str.equals("true") || str.equals("false")) return str;
		try {
			Double.parseDouble(str);
			return str;
		} catch (NumberFormatException ex) {
		}
		return new StringBuffer().append("\"").append(escapeExprString(str)).append("\"").toString();
	}
	
	/**
	 * Escapes a value for a double-quoted literal. The quote becomes the octal escape \042, which
	 * leaves no quote character in the text, so simplifyCompare's search for string boundaries is
	 * not misled by quotes inside values.
	 */
	private static String escapeExprString(String value){
		String str = String.valueOf(value);
		StringBuffer sb = new StringBuffer();
		int len = str.length();
		for (int i=0; i<len; i++) {
			char c = str.charAt(i);
			if (c == '\\') {
				sb.append("\\\\");
			} else if (c == '"') {
				sb.append("\\042");
			} else if (c == '\n') {
				sb.append("\\n");
			} else if (c == '\r') {
				sb.append("\\r");
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
	
	// type 2: cell above, type 1: cell to the left; null past the sheet edge
	private String shiftCellName(String cellName, int type){
		String returnValue = cellName;
		// Only a one-letter column is handled: the first character is the column, the rest the
		// row, so C5 moves to C4 (type 2) or B5 (type 1).
		char colName = cellName.charAt(0); 
		int rowNum = IncString.formatInt(cellName.substring(1));;
		
		if (type == 2) { 
			rowNum--;
			if( rowNum < 1 ) return null;
			returnValue = new StringBuffer().append(String.valueOf(colName)).append(String.valueOf(rowNum)).toString() ;
		}else if (type == 1){ 
			colName--;
			if (colName < 'A' ) return null ;
			returnValue = new StringBuffer().append(String.valueOf(colName)).append(String.valueOf(rowNum)).toString();
		}
		return returnValue;
	}
	
	
	/**
	 * Codes 1 to 6 are numeric operators and 7 to 10 the quoted string method calls; anything else
	 * is -1. The same codes choose the branch in evalCellFunc and simplifyCompare.
	 */
	private int operatorType(String ysf){
		
		int ysfint = -1;
		
		if (ysf.equals("==")) {
			ysfint = 1;
		}else if (ysf.equals("!=")) {
			ysfint = 2;
		}else if (ysf.equals(">")) {
			ysfint = 3;
		}else if (ysf.equals("<")) {
			ysfint = 4;
		}else if (ysf.equals(">=")) {
			ysfint = 5;
		}else if (ysf.equals("<=")) {
			ysfint = 6;
		}else if (ysf.equals("\".equals(\"")) {
			ysfint = 7;
		}else if (ysf.equals("\".indexOf(\"")) {
			ysfint = 8;
		}else if (ysf.equals("\".startsWith(\"")) {
			ysfint = 9;
		}else if (ysf.equals("\".endsWith(\"")) {
			ysfint = 10;
		}
		
		return ysfint;
	}
	
	// replaces literal comparisons using the given operator with true/false
	private String simplifyCompare(String conditionExp, String ysf){
		
		// Works only on literal operands. For numeric operators it reads the digits, points and
		// minus signs touching the operator on each side; an operand ending in ) or starting with
		// ( is left for the interpreter, while an operand with no such characters makes the whole
		// result false. Without || anywhere, the first false comparison returns false at once;
		// with ||, each comparison is replaced in place.
		int equoffset = -1;
		int firseoffset = 0;
		int loopcount = 0 ;
		
		int huoys = conditionExp.indexOf("||");
		
		int ysfint = operatorType(ysf);
		
		if (ysfint== -1 ) return conditionExp;
		
		int ysfLen = ysf.length() ;
		while(true){
			if( (equoffset = conditionExp.indexOf(ysf,firseoffset)) == -1  ) break;
			
			// At most 21 occurrences are handled per call.
			if( loopcount > 20 ) break;
			loopcount++ ;
			try{
				String leftparm = conditionExp.substring(0, equoffset);
				
				String rightparm = conditionExp.substring(equoffset+ysfLen);

				// Example from main: folding ==, > and < in ((3==3) ||(3>4&&5>1))&&(5>4) gives
				// ((true) ||(false&&true))&&(true), which the interpreter then evaluates because
				// of the ||.
				if (ysfint >= 1 && ysfint <=6){
				
					
					char[] leftchars = leftparm.trim().toCharArray();
					char[] rightchars = rightparm.trim().toCharArray();
					
					int leftcharsLen = leftchars.length;
					int rightcharsLen = rightchars.length;
					
					String leftval = "";
					String rightval = "";
					for(int i=leftcharsLen-1;i>=0;i--){
						char c = leftchars[i];
						if(i== leftcharsLen-1 && c == ')'){
							leftval = null;
							break;
						}
						if((c >= '0' && c <= '9' ) || c == '.' || c == '-' ){
							leftval = new StringBuffer().append(c).append(leftval).toString();
						}else{
							if(!( c == ' ' || c == '&' || c== '|' || c == '(')) leftval = "";
							break;
						}
					}
					
					for(int i=0;i<rightcharsLen;i++){
						char c = rightchars[i];
						if(i == 0 && c == '('){
							rightval = null;
							break;
						}
						if((c >= '0' && c <= '9' ) || c == '.' || c == '-'){
							rightval = new StringBuffer().append(rightval).append(c).toString();
						}else{
							if(!( c == ' ' || c == '&' || c== '|' || c == ')')) rightval = "";
							break;
						}
					}
					
					boolean exec = true;
					if(leftval != null && rightval != null ){
						if(leftval.equals("") || rightval.equals("")){
							return "false";
						}
						String exp1 = new StringBuffer().append(leftval).append("").append(ysf).append("").append(rightval).toString();
						
						// The operand pair is searched again as one string, so spaces around the
						// operator, as in 3 > 4, leave that comparison unfolded for the
						// interpreter.
						int temp1 = conditionExp.indexOf(exp1,firseoffset);
						if (temp1 != -1) {
							
							double leftv = Double.parseDouble(leftval) ; 
							double rightv = Double.parseDouble(rightval) ;
							
							String ref = "false";
							if (ysfint == 1) {
								ref = String.valueOf(leftv == rightv);
							}else if (ysfint == 2) {
								ref = String.valueOf(leftv != rightv);
							}else if (ysfint == 3) {
								ref = String.valueOf(leftv > rightv);
							}else if (ysfint == 4) {
								ref = String.valueOf(leftv < rightv);
							}else if (ysfint == 5) {
								ref = String.valueOf(leftv >= rightv);
							}else if (ysfint == 6) {
								ref = String.valueOf(leftv <= rightv);
							}
							
							if(huoys != -1 || !ref.equals("false") ){
								
								String newleft = conditionExp.substring(0,temp1);
								String newright = conditionExp.substring(temp1 + exp1.length());
								conditionExp = new StringBuffer().append(newleft).append(ref).append(newright).toString();
								
								exec = false;
							}else{
								return "false";
							}
						}
					}
					// With nothing replaced the search moves past this occurrence; after a
					// replacement it resumes from the same point in the shortened text.
					if(exec){
						firseoffset = equoffset + ysfLen;
					}
					
				}else if(ysfint >= 7 && ysfint <=10){
					
					// String operators: the left operand is the text after the last quote before
					// the call, the right one runs to the closing quote and parenthesis, so
					// "abc".startsWith("ab") folds to true.
					leftparm = leftparm.substring(leftparm.lastIndexOf("\"")+1) ;
					rightparm = rightparm.substring(0,rightparm.indexOf("\")")) ;
					
					String exp1 = new StringBuffer().append("\"").append(leftparm).append("").append(ysf).append("").append(rightparm).append("\")").toString();
						
					int temp1 = conditionExp.indexOf(exp1,firseoffset);
					if( temp1 == -1 ) {
						firseoffset = equoffset + ysfLen;
						continue;
					}

					String newleft = conditionExp.substring(0,temp1);
					String newright = conditionExp.substring(temp1 + exp1.length());

					String ref = "false";
					if (ysfint == 7) {
						ref = String.valueOf(leftparm.equals(rightparm));
					}else if (ysfint == 8) {
						// indexOf folds to a position as text, such as -1 or 0, not to true or
						// false.
						ref = String.valueOf(leftparm.indexOf(rightparm));
					}else if (ysfint == 9) {
						ref = String.valueOf(leftparm.startsWith(rightparm));
					}else if (ysfint == 10) {
						ref = String.valueOf(leftparm.endsWith(rightparm));
					}
					
					if(huoys == -1 && ref.equals("false") ) {
						return "false";
					}
					conditionExp = new StringBuffer().append(newleft).append(ref).append(newright).toString();
				}
			
			}catch(Exception ex) {
				ex.printStackTrace();
				// A failed parse skips this occurrence and the search goes on.
				firseoffset = equoffset + ysfLen;
			}
		
		}
		
		return conditionExp;
	}
	
	/**
	 * Demonstrates simplifyCompare on a sample condition, then prints each parenthesised group
	 * left that contains no inner parentheses.
	 */
	public static void main(String args[]) throws Exception {
		DataGroup dd = new DataGroup() ;
		String str = "((3==3) ||(3>4&&5>1))&&(5>4)";
		System.out.println( new StringBuffer().append("@@").append(str).toString() );
		
		str = dd.simplifyCompare(str,"==");
		str = dd.simplifyCompare(str,">");
		str = dd.simplifyCompare(str,"<");
		
		System.out.println( new StringBuffer().append("##").append(str).toString() );
		
		String regexstr = "\\([^()]+\\)" ;
		Matcher ma = Pattern.compile(regexstr).matcher(str);
		
		while (ma.find()) {
			String funcExpress = ma.group();
			System.out.println( funcExpress );
			
		}
	}
	
	/**
	 * Prints each entry of a HashMap between separator lines; a MyHash prints nothing and any
	 * other object prints through toString.
	 */
	private void debugPrint(Object obj){
		if(obj instanceof HashMap){
			HashMap map = (HashMap)obj;
			Iterator it = map.keySet().iterator();
			while(it.hasNext()){
				Object key = it.next();
				Object val = map.get(key);
				System.out.println( new StringBuffer().append("-----------------------").append(key).append("---------------------------").toString() );
				System.out.println(val);
				System.out.println();
			}
		}else if(obj instanceof MyHash){
			
		}else {
			System.out.println(obj);
		}
	}
	
	
	/**
	 * Maps cell id, the Cell element's text, to its address attribute for the CellAddress whose
	 * sheet attribute equals sheetid. The fragment is wrapped in a root element so several
	 * CellAddress elements parse as one document.
	 */
	public MyHash getCellIdToCellHash(String CellAddressXML, String sheetid ) {
		
		MyHash cellIdAdressHash = new MyHash() ;
		
		if(!isBlank(CellAddressXML)) {
			Element reportEl = parseXml( new StringBuffer().append("<root>").append(CellAddressXML).append("</root>").toString());
			
			List cellAdressList = reportEl.getChildren("CellAddress");
			int len = cellAdressList == null ? 0 : cellAdressList.size();
			for(int pp=0; pp<len; pp++){  
				Element cellAddressEl = (Element)cellAdressList.get(pp);
				
				String cellsheet = cellAddressEl.getAttributeValue("sheet");
				if (cellsheet.equals(sheetid)) {
				
					List cellList = cellAddressEl.getChildren("Cell");
					int cellListSize = cellList == null ? 0 : cellList.size() ; 
					for(int i=0; i<cellListSize; i++){
						Element cellEl = (Element)cellList.get(i);
						String cellId = cellEl.getTextTrim();
						String address = cellEl.getAttributeValue("address");
						
						cellIdAdressHash.set(cellId, address) ;
					}
				}
			}
		}
		
		return cellIdAdressHash;
	}
	

	
	public void saveReportXML(final int UserId_sess, final String appUniqueID, String CellAddressXML, String ftpdirPath,BaseDataOP op){
		
		StringBuffer fieldDisplayXml = new StringBuffer();
		fieldDisplayXml.append("<report>");
		
		File dsxmlFile = new File(ftpdirPath, new StringBuffer().append(appUniqueID).append(".DS").toString()) ;
		if (dsxmlFile.exists()){
			
			
			
			MyHash cellIdAdressHash = new MyHash();
			if(!isBlank(CellAddressXML)) {
				fieldDisplayXml.append(CellAddressXML);
				Element reportEl = parseXml( new StringBuffer().append("<root>").append(CellAddressXML).append("</root>").toString());
				
				List cellAdressList = reportEl.getChildren("CellAddress");
				int len = cellAdressList == null ? 0 : cellAdressList.size();
				for(int pp=0; pp<len; pp++){  
					Element cellAddressEl = (Element)cellAdressList.get(pp);
				
					List cellList = cellAddressEl.getChildren("Cell");
					int cellListSize = cellList == null ? 0 : cellList.size() ; 
					for(int i=0; i<cellListSize; i++){
						Element cellEl = (Element)cellList.get(i);
						String cellId = cellEl.getTextTrim();
						String address = cellEl.getAttributeValue("address");
						
						cellIdAdressHash.set(cellId, address) ;
					}
				}
			}
		
			try {
				
				// File bytes are decoded with the platform default charset, matching the plain
				// getBytes used when parseReportXMLToSetActiveAddress writes them.
				fieldDisplayXml.append( new String(BinaryIO.readBytesFromFile(dsxmlFile) ) ); 
			}catch (Exception ex) {
				Log.error(ex);
				return;
			}
			
			
			File[] CellConfigFiles = dsxmlFile.getParentFile().listFiles(new FilenameFilter(){
				public boolean accept(File dir, String name) {
					return name.startsWith(new StringBuffer().append(appUniqueID).append("@").toString()) && name.endsWith(".CellConfig") ;
				}
			});
			
			// keep configs of cells that still exist, drop the others
			fieldDisplayXml.append("<CellConfig>");
			int len = CellConfigFiles == null ? 0 : CellConfigFiles.length ;
			for(int i=0; i<len; i++){
				String fname = CellConfigFiles[i].getName();
				// The cell id is the text between @ and .CellConfig in the file name.
				String _cellId = fname.substring( fname.indexOf("@")+1, fname.indexOf(".CellConfig"));
				if (cellIdAdressHash.containsParmName(_cellId)) {
					try {
						fieldDisplayXml.append( new String(BinaryIO.readBytesFromFile(CellConfigFiles[i]) ) );
					}catch (Exception ex) { }
				}else{
					CellConfigFiles[i].delete();
				}
			}
			fieldDisplayXml.append("</CellConfig>");
			
		}
		fieldDisplayXml.append("</report>");
		RecordList.updateListInfo(UserId_sess, appUniqueID, "updatefieldDisplayXml", op, "fieldDisplayXml", fieldDisplayXml.toString() );
		
		
	}
	
	
	/**
	 * Loads the report configuration. CellAddress elements give the sheet names in order and an
	 * id-to-address map over all sheets; the dslist data sets are loaded right away. Each
	 * CellConfig Cell with a known address and a field becomes a CellAttribute stored under its
	 * sheet and address. Any exception ends the load at that point, keeping what was stored before
	 * it.
	 */
	public void setReportXML(String fieldDisplayXml) {
		
		try {
			if(!isBlank(fieldDisplayXml)) {
				
				Element reportEl = parseXml(fieldDisplayXml);
				
				
				
				List cellAdressList = reportEl.getChildren("CellAddress");
				int len = cellAdressList == null ? 0 : cellAdressList.size();
				
				MyHash cellIdAddressCache = new MyHash();
				this.sheetCodeNames = new ArrayList(); 
				for(int pp=0; pp<len; pp++){  
					Element cellAddressEl = (Element)cellAdressList.get(pp);
					String sheetCodeName = cellAddressEl.getAttributeValue("sheet");
					if ( !isBlank(sheetCodeName) ) {
						this.sheetCodeNames.add(sheetCodeName);
						
						List cellList = cellAddressEl.getChildren("Cell");
						int cellListLen = cellList == null ? 0 : cellList.size();
						for (int i=0; i<cellListLen; i++) {
							Element cellEl = (Element)cellList.get(i);
							String address = cellEl.getAttributeValue("address");
							String cellid = cellEl.getTextTrim();
							cellIdAddressCache.set(cellid, address);
						}
					}
				}
				
				
				Element dslistEl = reportEl.getChild("dslist");
				if (dslistEl != null ) loadDataSets(dslistEl);
				
				Element cellConfigEl = reportEl.getChild("CellConfig");
				List cellconfigList = null;
				if(cellConfigEl != null ) cellconfigList = cellConfigEl.getChildren("Cell");
				
				int cellconfigListLen = cellconfigList == null ? 0 : cellconfigList.size();
				for (int i=0; i<cellconfigListLen; i++) {
					
					Element cellAttEl = (Element)cellconfigList.get(i);
					int configtype = IncString.formatNull(cellAttEl.getAttributeValue("configtype"), 1);
					String cell_sheet = cellAttEl.getChildTextTrim("sheet");
					String cell_id = cellAttEl.getChildTextTrim("id");
					String cell_Address = cellIdAddressCache.get(cell_id);
					
					// Formula cells, any configtype other than 1, take their expression from
					// dsfieldtext; data cells take the field name from dsfieldname.
					String dsfieldname = ( configtype == 1 ) ? cellAttEl.getChildTextTrim("dsfieldname") : cellAttEl.getChildTextTrim("dsfieldtext") ;

					if(!isBlank(cell_Address) && !isBlank(dsfieldname)) {
						
						
						String filterExpress = null;
						Element expressEl = cellAttEl.getChild("express");
						List expressItemList = expressEl.getChildren("expressItem") ;
						int expressItemListSize = expressItemList == null ? 0 : expressItemList.size() ;
						// When several expression items are marked use=1 the last one wins here,
						// whereas the attribute rules below take the first.
						for (int k=0; k<expressItemListSize; k++) {
							Element expressItemEl = (Element)expressItemList.get(k);
							int use = IncString.formatInt(expressItemEl.getAttributeValue("use"));
							if (use == 1) {
								filterExpress = expressItemEl.getChildTextTrim("value") ;
							}
						}
						
						
						CellAttribute cellAttribute = new CellAttribute();
						cellAttribute.setCellConfigtype( configtype) ;
						
						
						cellAttribute.setCellSheetName( cell_sheet );
						cellAttribute.setCellId( cell_id );
						cellAttribute.setCellAddress( cell_Address );
						cellAttribute.setCellDsName(cellAttEl.getChildTextTrim("dsname") );
						cellAttribute.setCellDsNameField( dsfieldname );
						cellAttribute.setCellDsNameResult( cellAttEl.getChildTextTrim("dsfieldresultname"));
						cellAttribute.setCellDataSet(cellAttEl.getChildTextTrim("dataset"));
						cellAttribute.setCellExpand(cellAttEl.getChildTextTrim("expand"));
						
						cellAttribute.setCellLeftParentCell(cellAttEl.getChildTextTrim("leftParentCell"));
						cellAttribute.setCellTopParentCell(cellAttEl.getChildTextTrim("topParentCell"));
						
						
						cellAttribute.setCellContidionExprecess(filterExpress) ;
						
						
						Element dsfieldparentEl = cellAttEl.getChild("dsfieldparent");
						if(dsfieldparentEl != null ){
							String resultname = dsfieldparentEl.getAttributeValue("resultname");
							String fieldname = dsfieldparentEl.getAttributeValue("fieldname");
							cellAttribute.setCellFieldParent(fieldname, resultname);
						}
						
						
						Element dsfielddisplayEl = cellAttEl.getChild("dsfielddisplay");
						if(dsfielddisplayEl != null ){
							String resultname = dsfielddisplayEl.getAttributeValue("resultname");
							String fieldname = dsfielddisplayEl.getAttributeValue("fieldname");
							cellAttribute.setCellFieldDisplay(fieldname, resultname);
						}
						
						List attributeList = cellAttEl.getChildren("attribute");
						int attributeListSize = attributeList == null ? 0 : attributeList.size() ;
						if(attributeListSize > 0 ) {
							for (int n=0; n<attributeListSize; n++) {
								Element attributeEl = (Element)attributeList.get(n);
								
								String attributename = attributeEl.getChildTextTrim("attributename");
								String rowstyle =attributeEl.getChildTextTrim("rowstyle"); 
								String cellstyle = attributeEl.getChildTextTrim("cellstyle");
								String cellvalue = attributeEl.getChildTextTrim("cellvalue");
								
								String attExpress = null;
								List attexpressItemList = attributeEl.getChildren("expressItem") ;
								int attexpressItemListSize = attexpressItemList == null ? 0 : attexpressItemList.size() ;
								for (int k=0; k<attexpressItemListSize; k++) {
									Element attexpressItemEl = (Element)attexpressItemList.get(k);
									int use = IncString.formatInt(attexpressItemEl.getAttributeValue("use"));
									if (use == 1) {
										attExpress = attexpressItemEl.getChildTextTrim("value") ;
										break;
									}
								}
								
								// A rule without row style, cell style or value template is
								// dropped.
								if ( !( isBlank(rowstyle) && isBlank(cellstyle) && isBlank(cellvalue) ) ) {
									CellAttributeConfig cellattConfig = new  CellAttributeConfig(rowstyle, cellstyle, cellvalue, attExpress);
									cellAttribute.addCellAttributeConfig(cellattConfig);
								}
							}
						}
						
						// A sheet map is created on first use; a later cell with the same address
						// on the same sheet replaces the earlier one.
						Map __cellAttributeBeanMap = (Map)sheetCellAttributes.get(cell_sheet);
						if(__cellAttributeBeanMap == null ){
							__cellAttributeBeanMap = new HashMap();
						}
						
						__cellAttributeBeanMap.put(cell_Address,cellAttribute);
						sheetCellAttributes.put(cell_sheet,__cellAttributeBeanMap);
					}
					
				}
			}
			
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	
	/**
	 * A parse failure leaves excelRootEl null.
	 */
	public void setExcelStyleXML(String excelxml){
		excelRootEl = parseXml(excelxml);
	} 
	

	
	
	public String parseReportXMLToSetActiveAddress(String tabname,final int UserId_sess, final String appUniqueID, String ftpdirPath,BaseDataOP op) {
	
		StringBuffer javascript = new StringBuffer();
		String[] infoArr = RecordList.getListSet(appUniqueID, tabname, op, UserId_sess);
		String fieldDisplayXml = IncString.formatNull(infoArr[3]);
		if(!isBlank(fieldDisplayXml)) {
			Element reportEl = parseXml(fieldDisplayXml);
			
			List cellAdressList = reportEl.getChildren("CellAddress");
			int len = cellAdressList == null ? 0 : cellAdressList.size() ;
			for(int pp=0; pp<len; pp++){  
				Element cellAddressEl = (Element)cellAdressList.get(pp);
				
				
				List cellList = cellAddressEl.getChildren("Cell");
				int cellListLen = cellList == null ? 0 : cellList.size();
				for (int i=0; i<cellListLen; i++) {
					Element cellEl = (Element)cellList.get(i);
					String address = cellEl.getAttributeValue("address");
					String cellid = cellEl.getTextTrim();
					
				
					// The first argument is the 1-based position of the CellAddress element in the
					// configuration.
					javascript.append(new StringBuffer().append(" Ctrl.ActiveDocument.setAddressCellId(").append((pp+1)).append(",'").append(address).append("','").append(cellid).append("');\n").toString());
				}
			}
			
			
			// Any failure while writing the files is ignored and the script is still returned;
			// files written before the failure stay.
			try{
				
				Element dslistEl = reportEl.getChild("dslist");
				if(dslistEl != null ) {
					String dsListXmlVal = CommonParm.getXmlString(dslistEl);
					File dsListXmlFile = new File(ftpdirPath, new StringBuffer().append(appUniqueID).append(".DS").toString() ) ;
					
					BinaryIO.saveBytesToFile(dsListXmlVal.getBytes(), dsListXmlFile);
				}
			        
				Element cellConfigEl = reportEl.getChild("CellConfig");
				List cellconfigList = cellConfigEl.getChildren("Cell");
				
				
				int cellconfigListLen = cellconfigList == null ? 0 : cellconfigList.size();
				for (int i=0; i<cellconfigListLen; i++) {
					
					Element cellEl  = (Element)cellconfigList.get(i);
					String cellid = cellEl.getChildTextTrim("id");
					File cellConfigXmlFile = new File(ftpdirPath, new StringBuffer().append(appUniqueID).append("@").append(cellid).append(".CellConfig").toString() ) ;
					String cellConfigXmlVal = CommonParm.getXmlString(cellEl);
					BinaryIO.saveBytesToFile(cellConfigXmlVal.getBytes(), cellConfigXmlFile);
					
				}
			}catch(Exception ex){
				
			}
		}
		return javascript.toString();
	}
	
	
	/**
	 * Replaces $rownum with the row number and evaluates each SUM(...) call, returning the text;
	 * null when an offset is below 1 or the expression or cell name is blank. Text around the
	 * calls is not evaluated: with B2's copies in this column holding 3 and 4, SUM(B2,10) gives 17
	 * and SUM(B2)*2 gives 7*2.
	 */
	private String resolveFormula(int rowNum, String cellName, String express, int ROffset, int COffset){
		if (rowNum < 1 || ROffset < 1 || COffset < 1 || isBlank(express) || isBlank(cellName) ) {
			return null;
		}
		
		express = IncString.str_Replace(express,"$rownum",String.valueOf(rowNum));
		express = this.replaceFunc("SUM", express, cellName, ROffset, COffset); 

		return express ;
	}
	
	/**
	 * Finds each funcName(...) call, allowing one level of inner parentheses in its arguments, and
	 * puts its value in place: SUM through sumFormulaArgs in numberFormat, formatMoney in
	 * moneyFormat for positive numbers and an empty string otherwise, so formatMoney(1234.5) gives
	 * 1,234.50.
	 */
	private String replaceFunc(String funcName, String expressStr, String cellName, int ROffset, int COffset){
		
		String regexstr = new StringBuffer().append(funcName).append("\\(([^()]|\\([^()]*\\))*\\)").toString();
		Matcher ma = Pattern.compile(regexstr).matcher(expressStr);
		
		while (ma.find()) {
			String funcExpress = ma.group();
			String args = funcExpress.substring(funcName.length()+1, funcExpress.length()-1);
			
			if(funcName.equals("SUM")){
				
				double returnVal = sumFormulaArgs(args,cellName, ROffset, COffset);
				expressStr = IncString.str_Replace(expressStr, funcExpress, numberFormat.format(returnVal));
			}else if(funcName.equals("formatMoney")){
				double argsval = IncString.formatDouble(args);
				String resultstr = "";
				if(argsval > 0d ) {
					resultstr = moneyFormat.format(argsval);
				}
				expressStr = IncString.str_Replace(expressStr, funcExpress, resultstr);
			}
		}
		
		return expressStr ;
	}
	
	
	
	/**
	 * Sums the values recorded for targetCell's copies relative to the formula cell. Same column
	 * letter: down the column at this COffset, row offsets 1 upward until a key is missing, e.g.
	 * B2C[2,1], B2C[2,2] and so on. Same row number: along the row at this ROffset, column offsets
	 * 1 onward. Otherwise it loops over row offsets while targetCell R[row,1] exists, adding the C
	 * entries it finds. Returns a Double for SUM, or null when a row number is below 1.
	 */
	private Object sumCellRange(String cellName, int ROffset, int COffset, String targetCell, String funcName){
		
		double returndoubleVal = 0d ;
		Object returnObj = null;
		
		// A one-letter column is assumed: the first character is the column, the rest the row.
		String  currCellColName = cellName.substring(0, 1);
		int currCellRowIndex = IncString.formatInt(cellName.substring(1)) ;
		
		String targetCellColName = targetCell.substring(0, 1) ;
		int targetCellRowIndex = IncString.formatInt(targetCell.substring(1)) ;
	
		if (currCellRowIndex < 1 || targetCellRowIndex < 1 ) return returnObj;
		
		if(currCellColName.equals(targetCellColName) ) {
		
			int rowloop = 1;
			String cKey = new StringBuffer().append(targetCell).append("C[").append(COffset).append(",").append(rowloop).append("]").toString();
			while(cellValueHash.containsParmName(cKey)){
				
				if( funcName.equals("SUM") ) {
					
					returndoubleVal += IncString.formatDouble( cellValueHash.get(cKey) ) ;
				}
				
				rowloop++ ;
				cKey = new StringBuffer().append(targetCell).append("C[").append(COffset).append(",").append(rowloop).append("]").toString() ;
			}
			
		}else if (currCellRowIndex == targetCellRowIndex) {
			
			int colloop = 1;
			String rKey = new StringBuffer().append(targetCell).append("R[").append(ROffset).append(",").append(colloop).append("]").toString();
			while(cellValueHash.containsParmName(rKey)){
				
				if( funcName.equals("SUM") ) {
					
					returndoubleVal += IncString.formatDouble( cellValueHash.get(rKey) ) ;
				}
				
				colloop++ ;
				rKey = new StringBuffer().append(targetCell).append("R[").append(ROffset).append(",").append(colloop).append("]").toString() ;
			}
			
		}else {
			
			int rowloop = 1;
			
			while(cellValueHash.containsParmName(new StringBuffer().append(targetCell).append("R[").append(rowloop).append(",1]").toString() )){
				
				int colloop = 1;
				String key = new StringBuffer().append(targetCell).append("C[").append(rowloop).append(",").append(colloop).append("]").toString();
				
				while(cellValueHash.containsParmName(key)){
					
					if( funcName.equals("SUM") ) {
						
						returndoubleVal += IncString.formatDouble( cellValueHash.get(key) ) ;
					}
					
					colloop++ ;
					key = new StringBuffer().append(targetCell).append("C[").append(rowloop).append(",").append(colloop).append("]").toString() ;
				}
				
				rowloop++ ;
			}
		}
		
		if( funcName.equals("SUM") ) {
			
			returnObj = new Double(returndoubleVal) ;
		}
		
	
		return returnObj ;
	}
	
	
	
	/**
	 * Makes the same moves as shiftCellName.
	 */
	private String shiftCellName2(String cellName, int type){
		String returnValue = cellName;
		char colName = cellName.charAt(0); 
		int rowNum = IncString.formatInt(cellName.substring(1));;
		
		if (type == 2) { 
			rowNum--;
			if( rowNum < 1 ) return null;
			returnValue = new StringBuffer().append(String.valueOf(colName)).append(String.valueOf(rowNum)).toString() ;
		}else if (type == 1){ 
			colName--;
			if (colName < 'A' ) return null ;
			returnValue = new StringBuffer().append(String.valueOf(colName)).append(String.valueOf(rowNum)).toString();
		}
		return returnValue;
	}
	
	/**
	 * Returns the leading characters up to the first digit, so AB12 gives AB; throws when the name
	 * is empty or starts with a digit.
	 */
	private static String getColumnLetters(String cellName) throws Exception{
		
		char[] chArr = cellName.toCharArray();
		int zi = 0;
		for (int i=0; i<chArr.length; i++) {
			char tempC = chArr[i];
			if (tempC >= '0' && tempC <= '9' ) {
				break;
			}
			zi++;
		}
		
		if (zi != 0) {
			return cellName.substring(0,zi);
		}
		throw new Exception(new StringBuffer().append("得到列名出错(").append(cellName).append(")").toString());
	}
	
	// expands ranges like "A1:B3" into comma separated cell names
	public static String convertMhToDot(String args) throws Exception { 
		// Text without a colon is returned as it stands; otherwise each comma-separated part with
		// a colon is expanded, so A1:A3,C5 gives A1,A2,A3,C5.
		if (args.indexOf(":") == -1) {
			return args;
		}
		
		String returnString = null;
		if ( args.indexOf(",") != -1 ){ 
			String[] cells = Md5.splitOnly(args,",") ;
			for(int i=0; i<cells.length ; i++) {
				String tempCell = cells[i];
				if( tempCell.indexOf(":") != -1 ) {
					tempCell = convertSingleMhToDot(tempCell);
				}
				
				if ( returnString == null ) {
					returnString = tempCell;
				}else {
					returnString = new StringBuffer().append(returnString).append(",").append(tempCell).toString();
				}
			}
			
		}else { 
			returnString = convertSingleMhToDot(args) ;
		}
		return returnString;
	}
	
	
	
	/**
	 * Expands one range. In one column the rows come out ascending even when written backwards, so
	 * A3:A1 gives A1,A2,A3. Across columns it goes column by column, each column's rows in turn,
	 * so A1:B2 gives A1,A2,B1,B2. Throws unless there are exactly two parts, or when a part has no
	 * column letters.
	 */
	public static String convertSingleMhToDot(String args) throws Exception{
		
		String[] two = Md5.splitOnly(args,":");
		if (two.length != 2 ) throw new Exception(new StringBuffer().append(args).append("格式错误！ ").toString() );
		
		
		String s_begin = two[0].trim();
		String s_end = two[1].trim();
		
		String s_begin_colName = getColumnLetters(s_begin);
		int i_begin_row = IncString.formatInt(s_begin.substring(s_begin_colName.length()));
		
		String s_end_colName   = getColumnLetters(s_end);
		int i_end_row = IncString.formatInt(s_end.substring(s_end_colName.length())) ;
		
		String returnString = null;
		
		if (s_begin_colName.equals(s_end_colName)){
			int tempInt = 0 ;
			if (i_begin_row > i_end_row){
					
				tempInt = i_begin_row;
				i_begin_row = i_end_row;
				i_end_row = tempInt;
			}
			for(int i=i_begin_row;i<=i_end_row; i++){
				if(returnString == null ){
					returnString = new StringBuffer().append(s_begin_colName).append(i).toString(); 
				}else{
					returnString = new StringBuffer().append(returnString).append(",").append(s_begin_colName).append(i).toString();
				}
			}
		}else{
			
			// Column letters are turned into numbers and back through ParseExcel so a range can
			// cross several columns.
			int begin_col = ParseExcel.getColNumByEn(s_begin_colName) ;
			int end_col = ParseExcel.getColNumByEn(s_end_colName) ;

			int tempInt = 0 ;
			if (begin_col > end_col){
					tempInt = begin_col;
					begin_col = end_col;
					end_col = tempInt;
			}
			
			if (i_begin_row > i_end_row){
				tempInt = i_begin_row;
				i_begin_row = i_end_row;
				i_end_row = tempInt;
			}
			
			for(int i=begin_col;i<=end_col; i++){
				for(int j=i_begin_row;j<=i_end_row; j++){
					if(returnString == null ) {
						returnString = new StringBuffer().append(ParseExcel.getColEn(i)).append(j).toString();
					}else{
						returnString = new StringBuffer().append(returnString).append(",").append(ParseExcel.getColEn(i)).append(j).toString();
					}
				}
			}	
			
		}
		return returnString;
	}
	
	
	/**
	 * Adds up SUM arguments after expanding ranges. Blank arguments give 0. A token of two or more
	 * characters starting with A to Z is a cell reference summed through sumCellRange; anything
	 * else is parsed as a number. B2,3 gives B2's sum plus 3, and a lowercase b2 is not read as a
	 * cell reference.
	 */
	private double sumFormulaArgs(String args,String cellName, int ROffset, int COffset) {
		if (isBlank(args)) {
			return 0d;
		}
		double returndoubleVal = 0d;
		String cellNames = null ;
		
		if (args.indexOf(":") != -1 ) {
			try{
				args = convertMhToDot(args) ;
			}catch(Exception ex) {
				// A bad range is logged and the arguments are used unexpanded.
				Log.error(ex);
			}
		}
		
		String[] cells = Md5.split(args,",");
		int cellLen = cells.length ;
		
		for(int i=0; i<cellLen; i++){
			String cell = cells[i]; 
			if (cell.indexOf(":") == -1 ) {
				cellNames = new StringBuffer().append(cellNames).append(",").append(cell).toString(); 
			}else {
				cellNames = new StringBuffer().append(cellNames).append(",").append(cell).toString(); 
			}
		}
		
		for(int i=0; i<cellLen; i++){
			
			String cell = cells[i];
			
			char colName = cell.charAt(0) ;
			
			// a cell reference is summed over its expanded values, anything else is a number
			if( cell.length() < 2 || !('A' <= colName && colName <= 'Z' ) ) { 
				
				returndoubleVal += IncString.formatDouble(cell); 
					
			}else{ 
				
				Double ref = (Double)sumCellRange(cellName, ROffset, COffset, cell, "SUM");
				if(ref != null ) {
					returndoubleVal += ref.doubleValue();
				}
			}
		}
		
		return returndoubleVal;
	}
	
}
