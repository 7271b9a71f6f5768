package com.hr.gw;

import bsh.EvalError;
import bsh.Interpreter;

import com.hr.io.BinaryIO;
import com.hr.util.HrDB;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.MyHash;
import com.hr.util.MyXml;
import com.hr.util.TableIndex;
import com.hr.util.tab;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.jdom.Element;

/**
 *<p>Description:实现把xml数据的解析，根据type的类型来实现sql语句的自动生成并更新到数据库中 </p>
 */
public class XMLDataToDB
{
	private HrDB db = null;
	/**
	 * Null means xmlDataToDB performs no placeholder substitution.
	 */
	private MyHash vars = null;
	public XMLDataToDB(Object pool)
	{
	   db = new HrDB(pool);
	}
	public void setVars(MyHash hash)
	{
	  vars = hash;
	}
	/**执行xml数据，根据xml数据标准格式进行解析，生成相应sql语句并进行执行
	 * 注意：按主键值来自动生成sql，有主键值就执行更新操作，没值就执行新增操作
	 * 没有table节点时执行classformula中的静态公式
	 * @param xmlstr xml数据
	 * @return 主键值，只执行静态公式时返回0
	 * @throws Exception
	 */
	public int xmlDataToDB(String xmlstr) throws Exception
	{
		//根据vars替换xml中的变量，变量值按xml文本转义
		if(vars != null)
		{
			// Substitution works on the raw text before parsing, so each value is XML-escaped to
			// keep the document well formed: for key "name" with value "a<b", "${name}" becomes
			// "a&lt;b".
			Enumeration en = vars.getKeys();
			while(en.hasMoreElements())
			{
				String key = (String)en.nextElement();
			    String value = vars.get(key);
				 xmlstr = IncString.str_Replace(xmlstr, "${"+key+"}", MyXml.formatXml(value, true));	
			}
		}
		// Created lazily, and one interpreter serves every formula within a single call, so names
		// defined by an earlier formula can be used by later ones.
		Interpreter formulaParseobj=null;
		MyXml  xml = new MyXml(xmlstr);
		Element tableEl=xml.getCurrentEl("root/table");
		Element formulaEl=xml.getCurrentEl("root/classformula");
		// The table element takes precedence, and classformula is looked at only when it is
		// absent.
		if(tableEl != null)
		{
		 String tablename =tableEl.getAttributeValue("name");
		 String dbname = tableEl.getAttributeValue("dbname");
		 if(isEmpty(tablename))
		  throw new Exception("没有指定数据表名称！ ");
		
		 String fulltablename = null;
		 if(isEmpty(dbname))
			 fulltablename = tablename;
		 else
			 fulltablename = tab.get(tablename, dbname);
		 // The key column defaults to "id". A primarykey element can override the name, and its
		 // text supplies the key value; an empty value means a new row is inserted.
		 String primarykeyname="id";
		 String primarykeyValue=null;
		 Element tempEl=tableEl.getChild("primarykey");
		 if(tempEl != null)
		 {
		  String tempval="";
		  tempval=tempEl.getAttributeValue("name");
		  if(!isEmpty(tempval))
			  primarykeyname=tempval;
		  tempval=tempEl.getTextTrim();
		  if(!isEmpty(tempval))
			  primarykeyValue= tempval;
		 }
		 List fields = tableEl.getChildren("field");
		 int fieldLen=0;
		 if(fields != null)
			 fieldLen= fields.size();
		
		 if(fieldLen == 0 )
		  throw new Exception("没有要更新的列数据！ ");
		 List clobFields= new ArrayList();
		 List normalFields=new ArrayList();
		 MyHash vals= new MyHash();
		 for(int i=0;i<fieldLen;i++)
		 {
		  Element fieldEl =(Element)fields.get(i);
		  String fieldName =fieldEl.getAttributeValue("name");
		  if(isEmpty(fieldName))
			  throw new Exception("字段名不能为空！ ");
		  String fieldType =fieldEl.getAttributeValue("fieldtype");
		  String modifyType =fieldEl.getAttributeValue("modifytype");
		  String fieldValue=fieldEl.getTextTrim();
		  if(fieldValue.startsWith("formula://"))//公式，就要执行这些
		  {
			 fieldValue= fieldValue.substring(10);
			 try
			{
				if(formulaParseobj==null)
				 formulaParseobj=new Interpreter();
			    Object objval =formulaParseobj.eval(fieldValue);
			    if(objval !=null)
			     fieldValue=String.valueOf(objval);
				
			} catch (EvalError ex)
			{
				Log.error(this, "字段表达式错误！fieldName="+fieldValue,ex);
				ex.printStackTrace();
				throw ex;
			}
		  }
		  else
		  if(fieldValue.startsWith("sql://"))//sql,就要执行这些
		  {
			 fieldValue= fieldValue.substring(6); 
			 fieldValue=db.querySingleData(fieldValue);
		  }
		  // fieldtype is compared case-insensitively. CLOB columns are left out of the
		  // insert/update statement and written after it by UpdateClob.
		  if(IncString.formatNull(fieldType).toUpperCase().equals("CLOB"))//化为clob类型
		  {
			  clobFields.add(fieldName);
		  }else
		  normalFields.add(fieldName);
		  // APPEND only applies when updating an existing key: the stored value is read and the
		  // new text is added after it, so "abc" in the database plus "def" gives "abcdef".
		  if(!isEmpty(primarykeyValue) && IncString.formatNull(modifyType).toUpperCase().equals("APPEND"))//如果是更新数据时，就在后面追加
		  {
			 String dbvalue =IncString.formatNull(db.querySingleData("select "+ fieldName+" from "+fulltablename+" where "+primarykeyname+"='"+IncString.str_Replace(primarykeyValue,"'","''")+"'"));
			 fieldValue=dbvalue+fieldValue;
		  }
		  // If a field name repeats, the later value overwrites the earlier one here, and each
		  // listed occurrence then reads that same value.
		  vals.setIgnoreCase(fieldName, fieldValue);
		 }
		 int fieldCount=normalFields.size();
		 String values[]=new String[fieldCount];
		 if(isEmpty(primarykeyValue))//to insert
		 {
		     // A new id is taken from TableIndex. When the result is 1 or less, sysInfo is called
		     // with "2" and 1 is used.
		     TableIndex ti = new TableIndex(db.getCurPool());
		     int id = ti.getMaxID(tablename);
		     if(id <= 1)
		     {
		        ti.sysInfo(tablename, "2");
		        id =1;	
		     }
		     primarykeyValue=String.valueOf(id);
		     String wenhao="";
			 // The key is written inline as a number and the other columns are bound: fields name
			 // and userid with id 5 give "insert into t(id,name,userid)values(5,?,?)".
			 String sql="insert into "+fulltablename+"("+primarykeyname; 
			for(int i=0;i<fieldCount;i++)
			{
			  String fieldname = (String)normalFields.get(i);
			  String fieldValue=vals.getIgnoreCase(fieldname);
			  sql +=(","+fieldname);
			  wenhao +=(",?");
			  values[i]=fieldValue;
			}
			sql+= ")values("+primarykeyValue+wenhao+")";
			db.ExecSql(sql, values);
		 }
		 else if(fieldCount > 0)//update data
		 {
			String sql="update "+fulltablename+" set ";
			for(int i=0;i<fieldCount;i++)
			{
			  String fieldname = (String)normalFields.get(i);
			  String fieldValue=vals.getIgnoreCase(fieldname);
			  if(i==0)
			   sql +=(fieldname+"=?");
			  else
			   sql +=(","+fieldname+"=?");
			  values[i]=fieldValue;
			}
			// Single quotes in the key are doubled before it is quoted inside the where clause.
			sql+=(" where "+primarykeyname+"='"+IncString.str_Replace(primarykeyValue,"'","''")+"'");
			db.ExecSql(sql, values);
		 }
		 //现在开始update clob字段
		 for(int i=0;i<clobFields.size();i++)
		 {
		   String fieldname = (String)clobFields.get(i);
		   String fieldValue=vals.getIgnoreCase(fieldname);
		   db.UpdateClob(" where "+primarykeyname+"='"+IncString.str_Replace(primarykeyValue,"'","''")+"'", fulltablename, fieldname,fieldValue);
		 }
		 return IncString.formatInt(primarykeyValue);
		}
		else
		if(formulaEl!= null)//要执行静态公式
		{
		  List formulas=formulaEl.getChildren("formula");
		  int formulaLen=0;
		  if(formulas != null)
			  formulaLen=formulas.size();
		  
		  if(formulaLen > 0)//现在开始执行静态公式
		  {
			  if(formulaParseobj==null)
				 formulaParseobj=new Interpreter();
			  for(int i=0;i<formulaLen;i++)
			  {
				  Element tempel=(Element)formulas.get(i);
				  Object objval=null;
				  String formulastr=tempel.getTextTrim();
				  if(!isEmpty(formulastr))
				  {
					  // A formula with type="sql" is executed as a statement and leaves objval
					  // null. Any other type is evaluated by BeanShell, and blank formulas are
					  // skipped.
					  if("sql".equals(tempel.getAttributeValue("type")))//执行sql
					  {
					    db.ExecSql(formulastr);
					  }
					  else
					  objval=formulaParseobj.eval(formulastr);
					  // The presence of a debug attribute, whatever its value, prints the formula
					  // with its result.
					  if(tempel.getAttributeValue("debug")!=null)
					  {
						  System.out.println("------------------------------");
						  System.out.println(formulastr+"----执行结果是----"+objval);
						  System.out.println("------------------------------");
					  }
				  } 
			  }
			  
		  }
		}
		 // Reached after running the formulas, and also when the XML has neither a table nor a
		 // classformula element.
		 return 0;
	}
	public boolean isEmpty(String str)
	{
		// Whitespace-only strings count as empty.
		return (str==null || str.trim().equals(""));
	}
	public static void main(String[] args) throws Exception
	{
		  // Only the last assignment to str is executed.
		  XMLDataToDB xmldatatodb=new XMLDataToDB(null);
		  BinaryIO.copy("c:/log2009","c:/log2009.txt");
		 String str="<root><table name=\"bgyp_purchase\" ><field name=\"name\">test1234567</field><field name=\"deptname\"></field><field name=\"username\"></field><field name=\"createdate\">2009-04-20</field><field name=\"createtime\">2009-04-20 13:43:58</field><field name=\"housenumber\"></field><field name=\"phonenumber\"></field><field name=\"cgdh\"></field><field name=\"userid\">10766</field><field name=\"by1\">47</field><field name=\"by2\">0</field><field name=\"by3\">17</field><field name=\"by4\">2009</field></table></root>";
		 str="<root><classformula><formula debug='1'><![CDATA[com.hr.util.Md5.date(\"yyyy\")]]></formula></classformula></root>";
		 str="<root><classformula><formula debug='1'><![CDATA[com.hr.io.BinaryIO.copy(\"c:/log2009\",\"c:/log2009.txt\");]]></formula></classformula></root>";
		xmldatatodb.xmlDataToDB(str);
	}
}
