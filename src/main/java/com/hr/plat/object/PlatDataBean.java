/*
 * Loads a tree of developingInfo rows from the database, carries it as serializable beans and
 * writes it back out as files. newInstance(id, op) reads the column lists of the two tables and
 * calls queryBeans. queryBeans selects a row, recursively selects its children by parentid, and
 * attaches the first matching dataListApp row as a PlatAppDataBean, with the class blob and any
 * Excel files encoded in Base64. queryBeanList turns each result row into a bean by calling the
 * setters named after the columns. write serializes a bean to an .hrobject file, newInstance(File)
 * reads one back while accepting only listed classes, and expand writes every descendant and app
 * file into a directory.
 */
package com.hr.plat.object;

import com.hr.dataAdmin.TableFields;
import com.hr.plat.common.CheckOutIn;
import com.hr.table.Constants;
import com.hr.util.BaseDataOP;
import com.hr.util.d;
import com.hr.util.tab;
import com.sun.mail.util.BASE64EncoderStream;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class PlatDataBean implements Serializable {
	/**
	 * Fixed stream version, so existing .hrobject files stay readable after recompiling, as long
	 * as the fields stay compatible.
	 */
	private static final long serialVersionUID = 2905443377241417332L;
	private String parentid;
	private String id;
	private String type;
	private String cname;
	private String ename;
	private String describ;
	private String xmlinfo;
	private String version;
	private String tabindex;
	private String isleaf;
	private String by1;
	private String by2;

	private String by3;
	private String by4;
	/**
	 * Raw list of child PlatDataBean nodes; it is null when the child query returned no rows,
	 * because queryBeanList returns null for an empty result.
	 */
	private List childs;
	/**
	 * The first dataListApp row whose parentId equals this node's id, or null when there is none.
	 */
	private PlatAppDataBean appDataBean;
	/**
	 * Works like PlatAppDataBean.toString, except that a getter returning a List has each element
	 * appended between start and end markers. getChilds therefore prints every child subtree
	 * through the children's own toString.
	 */
	public String toString() {
		StringBuffer str = new StringBuffer(
				"**************PlatDataBean.toString()***************\n");

		Method[] methods = this.getClass().getMethods();
		int methodsLen = methods.length;
		for (int i = 0; i < methodsLen; i++) {
			Method method = methods[i];
			String methodName = method.getName();
			if (methodName.startsWith("get")
					&& method.getModifiers() == Modifier.PUBLIC) {
				try {
					Object methodval = method.invoke(this, null);
					if (methodval instanceof List) {
						List tempList = (List) methodval;
						int size = tempList.size();
						str.append("---------" + methodName + " is size()="
								+ size + "------start-----\n");
						for (int k = 0; k < size; k++) {
							str.append(tempList.get(k));
						}
						str.append("---------" + methodName + " is size()="
								+ size + "------end-----\n");
					} else {
						str.append(methodName + "=" + methodval + "\n");
					}
				} catch (Exception ex) {
				}
			}
		}
		
		return str.toString();
	}

	public PlatDataBean() {
	}
	/**
	 * Builds a BaseDataOP with a null argument, then reads c:/temp/bb.hrobject and prints the
	 * loaded tree.
	 */
	public static void main(String[] args) throws Exception {
		new BaseDataOP(null);
		File savedir = new File("c:/temp");
		PlatDataBean bean1 = PlatDataBean.newInstance(new File(savedir, "bb.hrobject"));
		System.out.println(bean1);
	} 
	/**
	 * Depth first: each child's subtree is written before the child itself, then this node's app
	 * files. This node's own .hrobject is left to the caller. outDir is made first if needed.
	 */
	public void expand(File outDir) throws Exception {
		if (!outDir.exists()) {
			outDir.mkdirs();
		}
		// A null childs list counts as no children.
		int childSize = childs == null ? 0 : childs.size();
		for (int i = 0; i < childSize; i++) {
			PlatDataBean bean = (PlatDataBean) childs.get(i);
			bean.expand(outDir);
			bean.write(outDir);
		}
		// The app files are named after the app bean's own id, not this node's id.
		if (appDataBean != null) {
			appDataBean.write(outDir);
			appDataBean.writeClassFile(outDir);
			appDataBean.writeExcelFile(outDir);
			appDataBean.writeExcelXmlFile(outDir);
		}
	}

	/**
	 * Returns the node whose id matches, with its whole subtree and app beans filled in. It
	 * returns null when no row matches or developingInfo has no non-image column. Both field
	 * arrays are fetched once here and passed to every recursive level.
	 */
	public static PlatDataBean newInstance(String id, BaseDataOP op)
			throws Exception {
		TableFields fieldop = new TableFields(op.getCurPool());
		String[][] developingInfotableFields = fieldop.getFieldArr(
				"developingInfo", CheckOutIn.adminDataBase);
		String[][] dataListApptableFields = fieldop.getFieldArr("dataListApp",
				CheckOutIn.adminDataBase);
		List beans = queryBeans(1, id, op,
				developingInfotableFields, dataListApptableFields);

		if (beans != null && beans.size() > 0) {
			return (PlatDataBean) beans.get(0);
		}
		return null;

	}

	/** Escapes single quotes so a value can be embedded in a quoted SQL literal. */
	private static String escapeSqlValue(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	// scope 1 selects the row by id, any other scope selects the children by parentid
	private static List queryBeans(int scope, String id, BaseDataOP op,
			String[][] developingInfotableFields, String[][] dataListApptableFields)
			throws Exception {

		// Builds a comma-separated select list that leaves out any column whose type equals
		// Constants.fieldTypeImage; for columns a, b, c where b has that type, the list is "a,c".
		// queryBeanList skips the same columns, so its value offsets line up with this list.
		int developingInfotableFieldsLen = developingInfotableFields.length;
		int dataListApptableFieldsLen = dataListApptableFields.length;
		String developingInfofieldnames = null;
		if (developingInfotableFieldsLen > 0) {
			for (int i = 0; i < developingInfotableFieldsLen; i++) {
				String colname = developingInfotableFields[i][0];
				String coltype = developingInfotableFields[i][1];
				if (Constants.fieldTypeImage.equals(coltype))
					continue;
				developingInfofieldnames = developingInfofieldnames == null ? colname
						: developingInfofieldnames + "," + colname;
			}
		}
		
		String dataListAppfieldnames = null;
		if (dataListApptableFieldsLen > 0) {
			for (int i = 0; i < dataListApptableFieldsLen; i++) {
				String colname = dataListApptableFields[i][0];
				String coltype = dataListApptableFields[i][1];
				if (Constants.fieldTypeImage.equals(coltype))
					continue;
				dataListAppfieldnames = dataListAppfieldnames == null ? colname
						: dataListAppfieldnames + "," + colname;
			}
		}

		// With no selectable developingInfo column, nothing is queried and null is returned.
		if (developingInfofieldnames != null) {
			String sql = "select " + developingInfofieldnames + " from "
					+ tab.get("developingInfo", "RunAdmin")
					+ " where "
					+ (scope == 1 ? "id" : "parentid")
					+ "='" + escapeSqlValue(id) + "'";
			// The Class objects are looked up on first use and kept in static fields for later
			// calls.
			List beans = queryBeanList(platDataBeanClass == null ? (platDataBeanClass = classForName("com.hr.plat.object.PlatDataBean"))
					: platDataBeanClass, sql, op, developingInfotableFields);
			int size = beans == null ? 0 : beans.size();
			// The platFile directory under the gpk save path is resolved only when at least one
			// row was found; the temp files below live there.
			String platFilegpk = size <= 0 ? null : d.addPath(d
					.getGpkSavePath(op), "platFile");
			for (int i = 0; i < size; i++) {
				PlatDataBean bean = (PlatDataBean) beans.get(i);
				String beanId = bean.getId();
				// Each node's children are loaded with scope 2 before its app row. The recursion
				// stops at a node with no child rows, because queryBeans then returns null for it.
				List childsbeans = queryBeans(2,
						beanId, op, developingInfotableFields,dataListApptableFields);
				bean.setChilds(childsbeans);
				/**----------------start**************获取表单类*/
				if(dataListAppfieldnames!=null){
					sql = "select " + dataListAppfieldnames + " from "
					+ tab.get("dataListApp", "RunAdmin")
					+ " where parentId='" + escapeSqlValue(beanId)+ "'";
					// Every matching dataListApp row is mapped, but only the first one is
					// attached.
					List dataListAppbeans = queryBeanList(platAppDataBeanClass== null ? (platAppDataBeanClass = classForName("com.hr.plat.object.PlatAppDataBean"))
							: platAppDataBeanClass, sql, op, dataListApptableFields);
					int dataListAppsize = dataListAppbeans == null ? 0 : dataListAppbeans.size();
					if(dataListAppsize > 0){
						PlatAppDataBean appBean = (PlatAppDataBean) dataListAppbeans.get(0);
						// The execClass blob goes into a temp file named <appId>.class and is
						// encoded to Base64. The finally block deletes that file whether or not
						// the encoding succeeded.
						sql = "select execClass from "
						+ tab.get("dataListApp", "RunAdmin")
						+ " where parentId='" + escapeSqlValue(beanId)+ "'";
						File tempclassFile = new File(platFilegpk,appBean.getId() + ".class");
						try{
							op.getBlobToFile(sql, tempclassFile.getAbsolutePath());
							// If no temp file exists after the fetch, classFile stays null, so
							// writeClassFile later writes nothing.
							if(tempclassFile.exists()){
								String classStr = encodeFileToBase64(tempclassFile);
								appBean.setClassFile(classStr);
							}
						}catch(Exception ex){
							ex.printStackTrace();
							throw ex;
						}finally{
							//删除临时文件
							tempclassFile.delete();
						}

						// The Excel files are not fetched here; only files already present in the
						// platFile directory are encoded, and they are not deleted. An encoding
						// failure is printed and leaves that field null.
						File tempExcelFile =new File(platFilegpk,appBean.getId()+"_infoExcel.xls");
						if(tempExcelFile.exists()){
							try{
								String excelStr = encodeFileToBase64(tempExcelFile);
								appBean.setExcelFile(excelStr);
							}catch(Exception ex){
								ex.printStackTrace();
							}
						}
						File tempExcelXmlFile =new File(platFilegpk,appBean.getId()+"_infoExcel.xls.xml");
						if(tempExcelXmlFile.exists()){
							try{
								String excelXmlStr = encodeFileToBase64(tempExcelXmlFile);
								appBean.setExcelXmlFile(excelXmlStr);
							}catch(Exception ex){
								ex.printStackTrace();
							}
						}
						bean.setAppDataBean(appBean);
					}
				}
				/**----------------end**************获取表单类*/
			}
			return beans;
		}

		return null;

	}

	/**
	 * The result is taken before the finally block closes the encoder, so it holds only the bytes
	 * flushed into fout after the loop.
	 */
	private static String encodeFileToBase64(File sourFile) throws Exception {
		ByteArrayOutputStream fout = null;
		BASE64EncoderStream base64 = null;
		FileInputStream fin = null;
		try {
			fout = new ByteArrayOutputStream();
			fin = new FileInputStream(sourFile);
			base64 = new BASE64EncoderStream(fout);
			byte[] buf = new byte[4096];
			// The break, taken when read returns -1 at end of file, is what ends this loop.
			while (fin.available() != -1) {
				int n = fin.read(buf);
				if (n < 0) {
					break;
				}
				base64.write(buf, 0, n);
			}
			base64.flush();

			return fout.toString();
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				if (fout != null) {
					fout.close();
				}
			} catch (Exception e) {
			}
			try {
				if (base64 != null) {
					base64.close();
				}
			} catch (Exception e) {
			}
			try {
				if (fin != null) {
					fin.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * platDataBeanClass, stringClass and platAppDataBeanClass hold Class lookups that are filled
	 * on first use.
	 */
	static Class platDataBeanClass;
	/**
	 * Maps each result row to a new beanClass instance, which needs a public no-argument
	 * constructor. The i-th value of a row matches the i-th non-image entry of tableFields, so the
	 * select list must be built from the same array in the same order.
	 */
	private static List queryBeanList(Class beanClass, String sql,
			BaseDataOP op, String[][] tableFields) throws Exception {
		int tableFieldsLen = tableFields.length;
		List returnList = null;
		String[][] values = op.queryRowAndCol(sql);
		int valueLen = values == null ? 0 : values.length;
		if (valueLen > 0) {
			returnList = new ArrayList();
			for (int row = 0; row < valueLen; row++) {
				Object beanobj = beanClass.newInstance();
				int offset = 0;
				for (int i = 0; i < tableFieldsLen; i++) {
					String colname = tableFields[i][0];
					String coltype = tableFields[i][1];
					if (Constants.fieldTypeImage.equals(coltype))
						continue;
					String dbvalue = values[row][offset];
					offset++;
					// The setter name is the lowercased column name with its first letter raised,
					// so a column ParentId calls setParentid(String). A column with no such setter
					// is reported on stderr and its value is skipped.
					colname = colname.toLowerCase();
					String methodName = "set" + colname.substring(0, 1).toUpperCase()  + colname.substring(1);
					Method methodop = null;
					try {
						methodop = beanClass
									.getMethod(methodName, stringClass == null ? (stringClass = classForName("java.lang.String"))
											: stringClass);
					} catch (Exception ex) {
					}
					if (methodop == null) {
						System.err.println("自动赋值，未实现调方法 public void "
								+ methodName + "(String value)");
					}else{
						methodop.invoke(beanobj, dbvalue);
					}

				}
				returnList.add(beanobj);
			}
		}
		return returnList;
	}

	static Class stringClass;
	static Class platAppDataBeanClass;

	/**
	 * Class names that newInstance(File) lets the object stream resolve: the two bean classes,
	 * String, the list types childs may hold, and Object arrays.
	 */
	private static final String[] objectFileClassNames = {
			"com.hr.plat.object.PlatDataBean",
			"com.hr.plat.object.PlatAppDataBean", "java.lang.String",
			"java.util.ArrayList", "java.util.LinkedList", "java.util.Vector",
			"[Ljava.lang.Object;" };

	private static boolean isObjectFileClass(String name) {
		for (int i = 0; i < objectFileClassNames.length; i++) {
			if (objectFileClassNames[i].equals(name)) {
				return true;
			}
		}
		return false;
	}

	public static PlatDataBean newInstance(File objFile) throws Exception {
		FileInputStream in = null;
		ObjectInput objin = null;
		try {
			in = new FileInputStream(objFile);
			// Any class in the stream not named in objectFileClassNames makes readObject fail with
			// InvalidClassException before super.resolveClass loads it.
			objin = new ObjectInputStream(in) {
				protected Class resolveClass(ObjectStreamClass desc)
						throws IOException, ClassNotFoundException {
					if (!isObjectFileClass(desc.getName())) {
						throw new InvalidClassException(desc.getName(),
								"class not expected in object file");
					}
					return super.resolveClass(desc);
				}
			};
			return (PlatDataBean) objin.readObject();
		} catch (Exception ex) {
			throw ex;
		} finally {
			try {
				if (objin != null) {
					objin.close();
				}
			} catch (Exception ex) {
			}
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * A directory argument gets <id>.hrobject inside it; any other path is written as the file
	 * itself, overwriting it. Serializing this node also writes its childs and appDataBean, so one
	 * file holds the whole subtree.
	 */
	public void write(File outDir) throws Exception {
		ObjectOutput out = null;
		FileOutputStream fos = null;
		try {
			if (outDir.isDirectory()) {
				if (!outDir.exists()) {
					outDir.mkdirs();
				}
				fos = new FileOutputStream(new File(outDir, id + ".hrobject"));
			} else {
				fos = new FileOutputStream(outDir);
			}
			out = new ObjectOutputStream(fos);
			out.writeObject(this);
		} catch (Exception ex) {
			throw ex;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception ex) {
			}
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (Exception ex) {
			}
		}
	}

	public String getCname() {
		return cname;
	}

	public String getEname() {
		return ename;
	}

	public String getId() {
		return id;
	}

	public String getParentid() {
		return parentid;
	}

	public String getType() {
		return type;
	}

	public PlatAppDataBean getAppDataBean() {
		return appDataBean;
	}

	public List getChilds() {
		return childs;
	}

	public String getBy1() {
		return by1;
	}

	public String getBy2() {
		return by2;
	}

	public String getBy3() {
		return by3;
	}

	public String getBy4() {
		return by4;
	}

	public String getDescrib() {
		return describ;
	}

	public String getTabindex() {
		return tabindex;
	}

	public String getVersion() {
		return version;
	}

	public String getXmlinfo() {
		return xmlinfo;
	}

	public String getIsleaf() {
		return isleaf;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	public void setEname(String ename) {
		this.ename = ename;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setParentid(String parentid) {
		this.parentid = parentid;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setAppDataBean(PlatAppDataBean appDataBean) {
		this.appDataBean = appDataBean;
	}

	public void setBy1(String by1) {
		this.by1 = by1;
	}

	public void setBy2(String by2) {
		this.by2 = by2;
	}

	public void setBy3(String by3) {
		this.by3 = by3;
	}

	public void setBy4(String by4) {
		this.by4 = by4;
	}

	public void setDescrib(String describ) {
		this.describ = describ;
	}

	public void setTabindex(String tabindex) {
		this.tabindex = tabindex;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setXmlinfo(String xmlinfo) {
		this.xmlinfo = xmlinfo;
	}

	public void setIsleaf(String isleaf) {
		this.isleaf = isleaf;
	}
	
	/**
	 * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError that keeps
	 * the cause, so the lazy lookups need no try block.
	 */
	static Class classForName(String s) {
		try {
			return Class.forName(s);
		} catch (ClassNotFoundException classnotfoundexception) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classnotfoundexception);
		}
	}

	public void setChilds(List childs) {
		this.childs = childs;
	}
}
