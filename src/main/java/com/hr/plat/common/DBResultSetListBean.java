/*
 * Turns an XML description of master and slave result sets into one SQL query. The static builders
 * parse the XML into DBResultSetBean entries and RsRelationship links, record the links in
 * relationMap, and sort the result sets so each master comes before its slaves. toSQLArray then
 * uses the first result set as the main query and left-joins each later one as a subquery through
 * its relationship. toSQL assembles those parts into a statement. Call setDocEventManager before
 * toSQLArray so each result set receives the manager.
 */
package com.hr.plat.common;

import com.hr.io.FileUtility;
import com.hr.util.Log;
import com.hr.util.MyHash;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class DBResultSetListBean {
	/**
	 * Handed to every result set at the start of each toSQLArray loop pass.
	 */
	private DocumentEventManager docEventManager;
	private DBResultSetBean[] resultSets;
	private RsRelationship[] relationShips; 
	private String[][] userDefineFields;
	/**
	 * Keys are "<name>.master" and "<name>.slave", holding comma-separated result set names, and
	 * "<name>.relationshipbean", holding the RsRelationship in which that name is the slave.
	 */
	private MyHash relationMap = null;
	/**
	 * Stays null until toSQLArray runs; it then holds the first result set's table names, each
	 * with the join clauses appended.
	 */
	private String[] tableNameArray;

	public static DBResultSetListBean  buildDBResultSetListBean(String resultsetListxmlstr){
		Element resultSetListEl = null;
		InputStream in =  null;
		try{
			// Cuts everything up to and including the first "?>", which drops an XML declaration
			// before the text is re-encoded as UTF-8.
			int offset = resultsetListxmlstr.indexOf("?>");
			if(offset!=-1){
				resultsetListxmlstr = resultsetListxmlstr.substring(offset+2);
			}
			in = new ByteArrayInputStream(resultsetListxmlstr.getBytes("UTF-8"));
			SAXBuilder saxBuilder = new SAXBuilder();
			// 禁止解析外部实体
			saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxBuilder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document doc = saxBuilder.build(in);
			resultSetListEl = doc.getRootElement();
		}catch (Exception ex){
			// Parse errors are logged rather than thrown, and the root element then stays null.
			Log.error(ex);
			ex.printStackTrace();
		}finally {
			try{
				if (in !=null) in.close();
			}catch(Exception ex){}
		}
		return buildDBResultSetListBean(resultSetListEl);		
	}

	public static DBResultSetListBean buildDBResultSetListBean(Element resultSetListEl){
		DBResultSetListBean bean = new DBResultSetListBean();
		bean.parseElement(resultSetListEl);
		return bean;
	}
	
	/**
	 * userDefineFields stays null when there is no userDefineField element; otherwise each of its
	 * children, whatever its tag, becomes a row of name, value and type.
	 */
	private void parseElement(Element resultSetListEl){
		Element userDefineFieldEl = resultSetListEl.getChild("userDefineField");
		if(userDefineFieldEl!=null){
			List definefiledList = userDefineFieldEl.getChildren();
			int definefiledSize = definefiledList.size();
			userDefineFields = new String[definefiledSize][3];
			for(int i=0;i<definefiledSize;i++){
				Element definefieldEl = (Element) definefiledList.get(i); 
		 		userDefineFields[i][0] = definefieldEl.getChildText("name");
				userDefineFields[i][1] = definefieldEl.getChildText("value");
				userDefineFields[i][2] = definefieldEl.getAttributeValue("type");
			}
		}
		List relationshipOfResultsetList = resultSetListEl.getChildren("relationshipOfResultset");
		int relaSize = relationshipOfResultsetList.size();
		relationShips = new RsRelationship[relaSize];
		relationMap = new MyHash();
		for(int i=0;i<relaSize;i++){
			Element relationshipEl = (Element) relationshipOfResultsetList.get(i);
			RsRelationship rsRelaop = new RsRelationship(relationshipEl);
			relationShips[i] = rsRelaop;			
			String masterRsEname = rsRelaop.getMaster();
			String slaveRsEname = rsRelaop.getSlave();
			String masterkey = slaveRsEname+".master";
			String slavekey = masterRsEname+".slave";
			// An empty string from get is treated as no entry yet. For the relationships A to B
			// and A to C, this yields "B.master"="A", "C.master"="A" and "A.slave"="B,C".
			String temp = relationMap.get(masterkey);
			if(temp.equals("")) relationMap.set(masterkey,masterRsEname);
			else relationMap.set(masterkey,temp+","+masterRsEname);
			
			temp = relationMap.get(slavekey);
			if(temp.equals("")) relationMap.set(slavekey,slaveRsEname);
			else relationMap.set(slavekey,temp+","+slaveRsEname);
			
			// Only one relationship bean is kept per slave, so a later relationship for the same
			// slave replaces the earlier one.
			relationMap.set(slaveRsEname+".relationshipbean", rsRelaop);
		}
		
		List resultsetList = resultSetListEl.getChildren("resultset");
		int resultsetLen = resultsetList.size();
		resultSets = new DBResultSetBean[resultsetLen];
		for (int i = 0; i < resultsetLen; i++) {
			Element rsEl = (Element) resultsetList.get(i);
			DBResultSetBean resultSetBean = DBResultSetBean.buildDBResultSetBean(rsEl);
			resultSets[i] = resultSetBean;
		}
		// Sorts so that a result set with no master comes before others and a master comes before
		// its own slaves. toSQLArray relies on index 0 being the master. Result sets at the same
		// depth compare as equal.
		Arrays.sort(resultSets, new Comparator() {
			public int compare(Object rsBean1, Object rsBean2) {
				DBResultSetBean resultSetBean1 = (DBResultSetBean)rsBean1;
				DBResultSetBean resultSetBean2 = (DBResultSetBean)rsBean2;
				String resultsetEname1 = resultSetBean1.getResultSetEname();
				String resultsetEname2 = resultSetBean2.getResultSetEname();
				String masterkey1 = resultsetEname1+".master";
				String slavekey1 = resultsetEname1+".slave";
				String masterRes1 = relationMap.get(masterkey1);
				String slaveRes1 = relationMap.get(slavekey1);
				String masterkey2 = resultsetEname2+".master";
				String slavekey2 = resultsetEname2+".slave";
				String masterRes2 = relationMap.get(masterkey2);
				String slaveRes2 = relationMap.get(slavekey2);
				int tabindex1 = 0;
				int tabindex2 = 0;
				if(masterRes1.equals("")){
					tabindex1 = 1;
					tabindex2=2;
				}else if((","+slaveRes1+",").indexOf(","+resultsetEname2+",")!=-1){
					tabindex1 = 1;
					tabindex2=2;
				}else if(masterRes2.equals("")){
					tabindex1 = 2;
					tabindex2=1;
				}else if((","+slaveRes2+",").indexOf(","+resultsetEname1+",")!=-1){
					tabindex1 = 2;
					tabindex2=1;
				}
				// Arrays.sort on objects is stable, so result sets at equal depth keep their
				// document order.
				return depth(resultsetEname1) - depth(resultsetEname2);
			}
		});
	}
		
	private boolean isBlank(String str){
		return str==null||str.trim().equals("");
	}

	/**
	 * Counts the steps up the master chain. For C slave of B, and B slave of A, the results are
	 * A=0, B=1 and C=2. The cap at relationShips.length stops the loop if the links form a cycle.
	 */
	private int depth(String resultsetEname){
		int d = 0;
		RsRelationship rel = getRelationShip(resultsetEname);
		while(rel!=null && d<relationShips.length){
			d++;
			rel = getRelationShip(rel.getMaster());
		}
		return d;
	}
	/**
	 * sqls holds fields, tables, where, order by and group by at indexes 0 to 4. The group by
	 * clause is placed before order by, as SQL requires.
	 */
	public String toSQL() {
		StringBuffer sql = new StringBuffer();
		String[] sqls = toSQLArray();
		sql.append("select ").append(sqls[0]).append(" from "+sqls[1]);
		if(!isBlank(sqls[2]))
			sql.append(" where " + sqls[2] );
		if(!isBlank(sqls[4]))
			sql.append(" group by " + sqls[4]);
		if(!isBlank(sqls[3]))
			sql.append(" order by "	+ sqls[3]);
		return sql.toString();
	}

	/**
	 * Looks up the bean that parseElement stored for the given slave name.
	 */
	public RsRelationship getRelationShip(String slaveResultSetName){
		Object key = slaveResultSetName+".relationshipbean";
		return (RsRelationship)relationMap.get(key);
	}
	
	/**
	 * Relies on the order set by the sort in parseElement. The first result set supplies the
	 * tables, where clause, group by and distinct flag. Each later result set only adds fields,
	 * order by terms and a join.
	 */
	public String[] toSQLArray() {
		int rsLen = resultSets.length;
		String distinct = "";
		String fields = null;
		String tables = "";
		String wheresql = "";
		String orderby = "";	
		String joinsql = "";	
		String groupby="";
		try {
			for (int i = 0; i < rsLen; i++) {
				DBResultSetBean resultSetBean = resultSets[i];
				resultSetBean.setDocEventManager(this.docEventManager);
				
				String resultsetEname = resultSetBean.getResultSetEname();
				String resultsetCname = resultSetBean.getResultSetCname();
				String[] sqlArray = resultSetBean.toSQLArray();
				
				String _fieldnames = sqlArray[0];
				String _tablename =  sqlArray[1];
				String _wheresql = sqlArray[2];
				String _orderby = sqlArray[3];
				String _groupby = sqlArray[4];

				if (i == 0) {
					tableNameArray = resultSetBean.getTableNameArray();
					distinct = resultSetBean.isIsdistinct() ?"distinct" : "";
					tables = _tablename;
					if(!isBlank(_wheresql))
						wheresql = _wheresql;
					groupby = _groupby;
				}else {
					// Any result set after the first must be a slave. If not, an exception is
					// thrown, and the catch below rethrows it as a RuntimeException.
					Object key = resultsetEname+".relationshipbean";
					RsRelationship relationBean = (RsRelationship)relationMap.get(key);
					if(relationBean==null){
						throw new Exception("["+resultsetCname+"]应该为从结果集！");
					}
					// The aliases are "tab_" plus the result set names, so the subquery alias
					// matches the name that toJoinSql and the alias rewrite below refer to.
					String masterAlias = "tab_" + relationBean.getMaster();
					String slaveAlias = "tab_" + relationBean.getSlave();
					joinsql += " left join(select "+(resultSetBean.isIsdistinct()?"distinct " : "")+" "+
						  _fieldnames + " from " + _tablename + 
						  (isBlank(_wheresql) ? "" : " where " + _wheresql)+
						  (isBlank(_groupby)?"" : " group by "+_groupby)+
						  ") " + slaveAlias + " on " +
						 relationBean.toJoinSql(masterAlias, slaveAlias);
					// 有group by时，将slave中带函数的列改为通过别名引用
					if(!isBlank(_groupby)){
						// Each function column is replaced by a reference to its alias in the
						// subquery: "a,sum(b) as s" becomes "a,tab_X.s". This needs a following
						// " as " after every "(", or substring throws.
						int offset = -1;
						while((offset = _fieldnames.indexOf("("))!=-1){
							String beginstr = _fieldnames.substring(0,offset);
							int asOffset = _fieldnames.indexOf(" as ", offset);
							// The offset is reused for the last comma before "(". For "sum(b) as
							// s,max(c) as m", the first pass gives "tab_X.s,max(c) as m" and the
							// second gives "tab_X.s,tab_X.m".
							offset = beginstr.lastIndexOf(",");
							beginstr = offset==-1 ? "" : beginstr.substring(0,offset) + ",";
							String endstr = _fieldnames.substring(asOffset+4);
							_fieldnames = beginstr + slaveAlias +"."+endstr;
						}
					}
					// Slave fields are added to the group by only when the master already groups,
					// so that a grouped outer query keeps every selected column.
					if(!isBlank(groupby))
						groupby += "," +_fieldnames;
				}
				fields = fields==null ? _fieldnames : fields+","+_fieldnames;
				if(!isBlank(_orderby))
					orderby =  isBlank(orderby) ? _orderby : orderby+","+_orderby;
			}
			int tablenameArrayLen = tableNameArray==null?0:tableNameArray.length;
			if(tablenameArrayLen>0){
				for(int i=0;i<tablenameArrayLen;i++){
					// Every table name gets the full join text, the same text that is appended to
					// tables below.
					tableNameArray[i] = tableNameArray[i]+joinsql;
				}
			}
			// Distinct is joined to the fields with a space, so the field list starts with a space
			// when distinct is off.
			return new String[] { distinct+" "+fields,tables + joinsql, wheresql,orderby,groupby };
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.error(ex);
			throw new RuntimeException("主从关系设置错误！"+ex.getMessage());
		}
	}

	/**
	 * Builds the SQL from a local XML file and discards the result.
	 */
	public static void main(String[] args) throws Exception{
		String xmlstr = FileUtility.loadFileAsString(new File("c:/palt/resultsetList.xml"));
		DBResultSetListBean dbresultsetlistbean = buildDBResultSetListBean(xmlstr);
		dbresultsetlistbean.toSQL();
	}
	/**
	 * @return 返回 resultSets。
	 */
	public DBResultSetBean[] getResultSets() {
		return resultSets;
	}
	/**
	 * @return 返回 userDefineFields。
	 */
	public String[][] getUserDefineFields() {
		return userDefineFields;
	}
	/**
	 * @return tableNameArray
	 */
	public String[] getTableNameArray() {
		return tableNameArray;
	}
	/**
	 * @param docEventManager
	 *            The docEventManager to set.
	 */
	public void setDocEventManager(DocumentEventManager docEventManager) {
		this.docEventManager = docEventManager;
	}
}
