package com.hr.excel;

import bsh.Interpreter;

import com.hr.plat.common.DBResultSetDataOP;
import com.hr.util.ConfigInfo;
import com.hr.util.HrDB;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.MyHash;
import com.hr.util.TableIndex;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class ExcelImport {
    private String sysId;
   
    private String importName;
    
    private Document configDoc;
    private Element rootElement;

    private Element importElement;

    /**
     * Position of the header row in the parsed row list, counted from 1; data rows start at list
     * index beginRowIndex, directly after the header.
     */
    private int beginRowIndex;
    

    /**
     * Caller variables; setRequestVals replaces the whole map, and execImportData adds sheetname
     * to whichever map is current.
     */
    private MyHash requestVars = null;
    /**
     * Stays null when there are no globalvars/var entries, in which case replaceVars leaves
     * formulas unchanged for it.
     */
    private MyHash globalVars = null;
    private String[] dealScripts = null;
    
	private HrDB dbOp = null;
	private Interpreter interpreter = null;
	private TableIndex tableIndex = null;


    /**
     * Kept in the order of the <cell> elements, which is also the order they are filled per row,
     * so a formatvalue can only see variables of earlier cells.
     */
    private ExlConfigCellBean[] configCells = null;
    
    
    public ExcelImport(String configPath,String sysid,Object pool) throws Exception {
        this(new File(configPath),sysid,pool);
    }

    public String getImportName(){
        return importName;
    }

    public ExcelImport(File configFile,String sysid,Object pool) throws Exception {
        if (!configFile.exists())
            throw new Exception("数据导入配置文件不存在！" + configFile.getAbsolutePath());

        try {
            configDoc = readConfigDocument(configFile);
            rootElement = configDoc.getRootElement();
            // The element name is built from the id, e.g. sysid "emp" reads <import_emp>; a
            // missing element fails construction.
            importElement = rootElement.getChild("import_" + sysid);
            if (importElement == null)
                throw new Exception("导入配置信息未定义！");

            this.sysId = sysid;
            
            importName = importElement.getAttributeValue("name");
            beginRowIndex = IncString.formatNull(importElement.getAttributeValue("beginRowIndex"),1);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new Exception("读取配置文件错误！" + ex.getMessage());
        }

    	interpreter = new Interpreter();
    	dbOp = new HrDB(pool);
    	tableIndex = new TableIndex(pool);
    	requestVars = new MyHash();
    	interpreter.set("dbop",dbOp);
    	
        Element beforvarsEl = importElement.getChild("globalvars");
        if(beforvarsEl != null){
        	List vars = beforvarsEl.getChildren("var");
        	int varLen = vars == null ? 0 : vars.size();
        	if(varLen > 0){
        		globalVars = new MyHash();
        		for(int i=0;i<varLen;i++){
        			Element varEl = (Element)vars.get(i);
        			String varName = varEl.getAttributeValue("name");
        			String varType = varEl.getAttributeValue("type");
        			String formula = IncString.formatNull(varEl.getTextTrim());
        			// Globals get no row map; requestVars is still the map created above, since
        			// setRequestVals can only run after construction, while globalVars already
        			// holds earlier globals, so later globals can use ${earlier}.
        			evalAndStore(varName,varType,formula,globalVars,null);
        		}
        	}
        }
        
        Element cellsEl = importElement.getChild("cells");
        if(cellsEl != null){
            List cells = cellsEl.getChildren("cell");
            int cellLen = cells == null ? 0 : cells.size();
            if(cellLen > 0){
            	configCells = new ExlConfigCellBean[cellLen];
            	for(int i=0;i<cellLen;i++){
            		Element cellEl = (Element)cells.get(i);
            		String varname  = cellEl.getAttributeValue("varname");
            		// Every cell must name its variable; titlename and formatvalue may be absent.
            		if(isEmpty(varname)){
            			throw new Exception("cell中没有定义varname");
            		}
            		String type   	   = cellEl.getAttributeValue("type");
            		int    isnull      = IncString.formatNull(cellEl.getAttributeValue("isnull"),1);
            		String titlename   = cellEl.getChildTextTrim("titlename");
            		String formatval   = cellEl.getChildTextTrim("formatvalue");
            		
            		configCells[i] = new ExlConfigCellBean(varname,type,isnull,titlename,formatval);
            	}
            }
            
            // Deal scripts are read from inside <cells>, not from the import element, and each
            // must be non-empty text.
            List scripts = cellsEl.getChildren("dealscript");
            int scriptsLen = scripts == null ? 0 : scripts.size();
            if(scriptsLen > 0){
            	dealScripts = new String[scriptsLen];
            	for(int i = 0;i< scriptsLen;i++){
            		Element scriptEl = (Element)scripts.get(i);
            		String script = scriptEl.getTextTrim();
            		if(isEmpty(script)){
            			throw new Exception("cell中dealscript不能为空");
            		}
            		dealScripts[i] = script;
            	}
            }
            
        }
        // configCells is null without any <cell> and dealScripts null without any <dealscript>, so
        // both are required.
        if (configCells == null || dealScripts == null)
            throw new Exception("配置文件中必需配置Cells和dealscript节点！");
    }
    
    public void setRequestVals(MyHash _requestvars){
    	this.requestVars = _requestvars;
    }
    
    public void execImportData(String excelFile) throws Exception{
    	execImportData(new File(excelFile));
    }
    public void execImportData(File excelFile) throws Exception{
    	ExcelParse parse = new ExcelParse(excelFile);
    	// Only the first sheet is imported.
    	EXLSheet sheet = parse.parseSheet(0);
    	List rows = sheet.getRows();
    	int rowLen = rows.size();
    	// At least one row must follow the header: with beginRowIndex 1, a sheet holding only the
    	// header (rowLen 1) is rejected.
    	if(rowLen == 0 || rowLen <=beginRowIndex){
    		throw new Exception("Excel中没有数据！");
    	}
    	
    	requestVars.set("sheetname",sheet.getName());
    	
    	// List index, not sheet row number: with beginRowIndex 1 the header is element 0 and data
    	// starts at element 1.
    	ExlRow titleRow = (ExlRow)rows.get(beginRowIndex - 1);
    	
    	List titleCells = titleRow.getCells();
    	int configCellLen = configCells.length;
    	

    	/**分析导入配置中的表头对应的Excel中的列索引*/ 
    	for(int i=0;i<configCellLen;i++){
    		try{
    			// Resolves each title to an Excel column number; the loop below treats -1 as
    			// having no column.
    			configCells[i].parseExcelCellIndex(titleCells);
    		}catch(Exception ex){
    			ex.printStackTrace();
    			Log.error(ex);
    	    	throw new Exception("分析表头["+configCells[i].getTitlename()+"]错误，请您检查配置文件中beginRowIndex是否设置正确！");
    		}
    	}
    	
    	/**开始导入数据*/
    	/**数据从beginRowIndex行开始,其前一行为表头*/
    	for(int i=beginRowIndex;i<rowLen;i++){
    		// A fresh map per row keeps values from leaking into the next row.
    		MyHash cellvars = new MyHash();
    		ExlRow row = (ExlRow)rows.get(i);
    		List cells = row.getCells();
    		int cellLen = cells.size();
    		for(int k=0;k<configCellLen;k++){
    			ExlConfigCellBean configcell = configCells[k];
    			String titlename = configcell.getTitlename();
    			String varname   = configcell.getVarname();
    			String vartype   = configcell.getType();
    			int mappingIndex = configcell.getExcelCellIndex();
    			String formatvalue = configcell.getFormatvalue();
    			if (mappingIndex != -1) {
    				// Cells are matched by column number, not list position, because a row's cell
    				// list starts at its first defined column; with no match the variable is left
    				// unset and checkValue is not called.
    				for (int j = 0; j < cellLen; j++) {
    					ExlCell exlcell = (ExlCell) cells.get(j);
    					int excelIndexCell = exlcell.getCellIndex();
    					String exlcellvalue = exlcell.getCellValue();
    					if (mappingIndex == excelIndexCell) {
    						if (!isEmpty(formatvalue)) {
    							try{
    								// The raw value is stored first so the formatvalue can refer
    								// to ${varname}; evalAndStore then overwrites it with the
    								// formatted result.
    								cellvars.set(varname,IncString.formatNull(exlcellvalue));
    								configcell.checkValue(evalAndStore(varname,vartype,formatvalue,cellvars,cellvars));
    							}catch(Exception ex){
    								// i is the 0-based list index, so the reported row is the list
    								// position.
    								throw new Exception("第"+i+"行数据:",ex);
    							}
    						}else{
    							String varvalue = exlcellvalue;
    							try{
        							configcell.checkValue(varvalue);
        						}catch(Exception ex){
        							throw new Exception("第"+i+"行数据:",ex);
        						}
        						cellvars.set(varname,IncString.formatNull(varvalue));
    						}
    						break;
    					}
    				}
    			} else {
    				// Without a column the value comes only from the formatvalue, using earlier
    				// cells' variables, globals and request values.
    				if (!isEmpty(formatvalue)) {
    					configcell.checkValue(evalAndStore(varname,vartype,formatvalue,cellvars,cellvars));
    				}
    			}
    		}
    		// 执行处理脚本
    		int scriptLen = dealScripts.length;
    		for(int k=0;k<scriptLen;k++){
    			String dealScript = dealScripts[k];
    			evalFormula(null,dealScript,cellvars);
    		}
    	}
    }

    /**
     * Parse errors are logged and rethrown as IllegalStateException, which the constructor wraps
     * again.
     */
    private Document readConfigDocument(File f) {
        SAXBuilder saxBuilder = new SAXBuilder();
        Document doc = null;
        try {
            // External general and parameter entities are switched off, so the parser does not
            // load content referenced from outside the file.
            saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            doc = saxBuilder.build(f);
        } catch (Exception je) {
            Log.error(je.getMessage());
            throw new IllegalStateException(je.getMessage(), je);
        }
        return doc;
    }
    
    /**
     * Whitespace-only text counts as non-empty.
     */
    public boolean isEmpty(String str){
        return (str == null || str.equals(""));
    }
    

    /**
     *  替换变量值
     *  @param formula 配置字符串参数.
     *  @param varHash 变量组合.
     *  @param scriptVarName 不为null时formula是脚本，变量值以此名加序号作为解释器变量传入.
     */   
    private String replaceVars(String formula,MyHash varHash,String scriptVarName){
		// A null map leaves the formula unchanged. In script mode each value goes through
		// DBResultSetDataOP.bindScriptVar with a name built from scriptVarName and the key's
		// enumeration position, e.g. _cell0, _cell1; otherwise ${key} is replaced by plain text.
		if(varHash != null){
			Enumeration en = varHash.getKeys();
			for(int i=0;en.hasMoreElements();i++){
				String varName = (String)en.nextElement();
				String varValue = varHash.get(varName);
				/* 脚本中的变量值作为解释器变量传入 */
				if(scriptVarName != null)
					formula = DBResultSetDataOP.bindScriptVar(interpreter,formula,"${"+varName+"}",varValue,scriptVarName + i);
				else
					formula = IncString.str_Replace(formula,"${"+varName+"}",varValue);
			}
		}
		return formula;
    }

    private String replaceSqlVars(String formula,MyHash varHash){
		if(varHash != null){
			Enumeration en = varHash.getKeys();
			while(en.hasMoreElements()){
				String varName = (String)en.nextElement();
				String varValue = varHash.get(varName);
				// Doubling single quotes keeps a value inside a quoted SQL literal: it's becomes
				// it''s. A null value is passed through unchanged.
				varValue = varValue == null ? null : varValue.replace("'","''");
				formula = IncString.str_Replace(formula,"${"+varName+"}",varValue);
			}
		}
		return formula;
    }
    
    /**
	 *  执行配置脚本,自动将值保存到varHash中的相应的变量里
	 *  @param varName  脚本列变量名.
	 *  @param varType  脚本列值类型:null:字符串,array:一维数组,arrays:二维数组,hash:哈希.
	 *  <li>array返回一维数组时如果定义了变量名，将自动转换为arrayname[0],arrayname[1] ...</li>
	 *  <li>arrays返回二维数组时如果定义了变量名，将自动转换为arrayname[0][0],arrayname[1][0] ....</li>
	 *  @param formula 配置脚本.
	 *  @param varHash 保存结果的变量组合.
	 *  @param parmHash 替换脚本中变量的变量组合.
     */   
    private Object evalAndStore(String varName,String varType,String formula,MyHash varHash,MyHash parmHash)throws Exception {
    	Object evalVal = evalFormula(varType,formula,parmHash);
    	// With an empty varName the result is returned but nothing is stored.
    	if(!isEmpty(varName)){
    		if(evalVal != null){
		    	if("array".equals(varType)){
		    		if(!(evalVal instanceof String[])){
		    			throw new Exception(varName + "返回值不是一维数组!");
		    		}
		    		String[] vals = (String[])evalVal;		    		
		    		int len = vals == null ? 0 : vals.length;
		    		for(int k = 0;k<len;k++){
		    			varHash.set(varName + "["+k+"]",IncString.formatNull(vals[k]));
		    		}
		    	}else if("arrays".equals(varType)){
		    		if(!(evalVal instanceof String[][])){
		    			throw new Exception(varName + "返回值不是一维数组!");
		    		}
		    		String[][] vals = (String[][])evalVal;
		    		int len = vals == null ? 0 : vals.length;
		    		for(int k=0;k<len;k++){
		    			for(int n=0;n<vals[k].length;n++){
		    				varHash.set(varName + "["+k+"]["+n+"]",IncString.formatNull(vals[k][n]));	
		    			}
		    		}
		    	} else if("hash".equals(varType)){
		    		// A hash result that is not a MyHash stores nothing; entries become
		    		// varName.key.
		    		if(evalVal instanceof MyHash){
		    			MyHash hash = (MyHash)evalVal;
		    			Enumeration en = hash.getKeys();
		    			while(en.hasMoreElements()){
		    				String key = (String)en.nextElement();
		    				String val = hash.get(key);
		    				varHash.set(varName + "."+ key,val);
		    			}
		    		}
		    	}else{
    		   		// Any other type is stored as text, e.g. an Integer 5 becomes "5".
    		   		varHash.set(varName,String.valueOf(evalVal));
		    	}
    		}else{
    			// A null result is stored as an empty string, so later ${varName} placeholders
    			// still get replaced.
    			varHash.set(varName,"");
    		}
    	}
    	return evalVal;
    }
    
    
    /**
     *  执行配置脚本并返回结果
     *  @param returnType 返回值类型.
     *  @param parmFormula 配置脚本.
     *  @param varHash 变量组合.
     *  @return   返回的值可能是null,字符串,数组或脚本返回的对象
     */   
    private Object evalFormula(String returnType,String parmFormula,MyHash varHash) throws Exception{
    	
    	Object returnVAl = null;
    	if(!isEmpty(parmFormula)){
    		// The script flag is decided before substitution and selects interpreter-bound values
    		// instead of text replacement.
    		boolean script = parmFormula.toLowerCase().startsWith("formula://");
    		// Request variables are replaced first, then globals, then row variables, so a request
    		// value wins over a global of the same name.
    		parmFormula = replaceVars(parmFormula,requestVars,script ? "_request" : null);
    		parmFormula = replaceVars(parmFormula,globalVars,script ? "_global" : null);
    		if(parmFormula.toLowerCase().startsWith("sql://")){
    			parmFormula = replaceSqlVars(parmFormula,varHash);
    		}else{
    			parmFormula = replaceVars(parmFormula,varHash,script ? "_cell" : null);
    		}
    		
    		// The lowercase copy is used only for prefix and keyword tests; the original casing is
    		// what gets executed.
    		String formula = parmFormula.toLowerCase();
    		if(formula.startsWith("sql://")){
    			formula = formula.substring(6);
    			parmFormula = parmFormula.substring(6);
    			try{
    				/* 执行的是SELECT */
    				if(formula.startsWith("select")){
    					// For SELECT the requested type picks the helper: array uses myRow, arrays
    					// myRC, anything else myOne.
    					if("array".equals(returnType)){
    						/* 返回的是一维数组 */
    						returnVAl = dbOp.myRow(parmFormula);
    					}else if("arrays".equals(returnType)){
    						/* 返回的是二维数组 */
    						returnVAl = dbOp.myRC(parmFormula);	
    					} else{
        					returnVAl = dbOp.myOne(parmFormula);
    					}
    				}else if(formula.startsWith("insert") ||
    						 formula.startsWith("update") ||
    						 formula.startsWith("delete")){
    					// The myExec result is returned as text; SQL verbs other than these four
    					// leave the result null.
    					returnVAl = String.valueOf(dbOp.myExec(parmFormula));
    				}
    			} catch (Exception ex){
					Log.error(parmFormula,ex);
					throw ex;    	
    			}
    		}else if(formula.startsWith("formula://")){
    			parmFormula = parmFormula.substring(10);
    			try{
    				// Returns whatever object the script yields, which evalAndStore then checks
    				// against the declared type.
    				returnVAl = interpreter.eval(parmFormula);  				
    			} catch (Exception ex){
					Log.error(ex);
					throw ex;    	
    			}
    		}else if(formula.startsWith("final://")){
    			returnVAl = parmFormula.substring(8);
    		}else if (formula.startsWith("primarykey://")) {//****************自动获取ID值***************
				parmFormula = parmFormula.substring(13);
				String dbName = null;
				String tableName = null;
				String fieldName = null;
				int offset = parmFormula.indexOf(":");
				if (offset != -1) {
					dbName = parmFormula.substring(0, offset);
					parmFormula = parmFormula.substring(offset + 1);
				} else {
					dbName = ConfigInfo.databaseName;
				}
				offset = parmFormula.indexOf(".");
				if (offset != -1) {
					tableName = parmFormula.substring(0, offset);
					fieldName = parmFormula.substring(offset + 1);
				} else {
					tableName = parmFormula;
					fieldName = "id";
				}

				if (tableName != null && dbName != null && fieldName != null) {
					returnVAl = String.valueOf(tableIndex.getOkMaxID(tableName,dbName,fieldName));
				}
    		}else{
    			// Text with no recognised prefix is returned as substituted.
    			returnVAl = parmFormula;
    		}
    	}
    	return returnVAl;
    }


	/**
	 * Console runner: prompts until a non-blank answer is given, returns at end of input, then
	 * imports with importConfig.xml from the working directory and a null pool.
	 */
	public static void main(String[] args) throws Exception {
		System.out.println("-- jbuilder2005--");
		
		BufferedReader bufread = new BufferedReader(new InputStreamReader(System.in));
		
		String excelfile = null;
		if(excelfile == null) {
		   	String str = "";
		    while(str.equals("")){
			   System.out.print("要导入的Excel文件>");
			   str = bufread.readLine();
			   if (str == null) return;
			   str = str.trim();
		    }
		    excelfile = str;
		}	
		
		String sysname = null;
		if(sysname == null) {
		   	String str = "";
		    while(str.equals("")){
			   System.out.print("配置文件中的导入名称>");
			   str = bufread.readLine();
			   if (str == null) return;
			   str = str.trim();
		    }
		    sysname = str;
		}	
		
		ExcelImport ei = new ExcelImport("importConfig.xml",sysname,null);
		ei.execImportData(excelfile);
	}
	
}
