/*
 * Holds one app row as plain strings and turns its stored content back into files.
 * PlatDataBean.queryBeanList fills the fields by calling the setter that matches each column name.
 * PlatDataBean.queryBeans then puts Base64 text into classFile, excelFile and excelXmlFile. When a
 * tree is expanded, write serializes the whole bean to <id>.hrobject, and the three file writers
 * decode the Base64 fields into <id>.hrclass, <id>_infoExcel.xls and <id>_infoExcel.xls.xml. A
 * null or empty Base64 field produces no file.
 */
package com.hr.plat.object;

import com.sun.mail.util.BASE64DecoderStream;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class PlatAppDataBean implements Serializable {
	/**
	 * Fixed stream version, so .hrobject files written earlier still deserialize after
	 * recompiling, as long as the field layout stays compatible.
	 */
	private static final long serialVersionUID = 7068101892240468410L;
	private String parentid;
	private String id;
	private String title;
	private String rownumber;
	private String menuxml;
	private String fielddisplayxml;
	private String type;
	private String ishavefj;
	private String javapackage;
	private String javaclassname;
	private String javacode;
	private String buildclasstime;
	private String classsavename;
	private String execjs;
	private String execdataset;
	private String version;
	/**
	 * classFile, excelFile and excelXmlFile hold Base64 text of binary file contents, not paths;
	 * the write*File methods decode them.
	 */
	private String classFile;
	private String excelFile;
	private String excelXmlFile;
	public static void main(String[] args) {
		new PlatAppDataBean();
	}

	public PlatAppDataBean() {
	}

	public String getId() {
		return id;
	}

	public String getParentid() {
		return parentid;
	}

	public String getTitle() {
		return title;
	}

	public String getBuildclasstime() {
		return buildclasstime;
	}

	public String getClasssavename() {
		return classsavename;
	}

	public String getExecdataset() {
		return execdataset;
	}

	public String getExecjs() {
		return execjs;
	}

	public String getFielddisplayxml() {
		return fielddisplayxml;
	}

	public String getIshavefj() {
		return ishavefj;
	}

	public String getJavaclassname() {
		return javaclassname;
	}

	public String getJavacode() {
		return javacode;
	}

	public String getJavapackage() {
		return javapackage;
	}

	public String getMenuxml() {
		return menuxml;
	}

	public String getRownumber() {
		return rownumber;
	}

	public String getType() {
		return type;
	}

	public String getVersion() {
		return version;
	}

	public String getClassFile() {
		return classFile;
	}
	
	public String getExcelFile() {
		return excelFile;
	}

	public String getExcelXmlFile() {
		return excelXmlFile;
	}
	

	public void setId(String id) {
		this.id = id;
	}

	public void setParentid(String parentid) {
		this.parentid = parentid;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setBuildclasstime(String buildclasstime) {
		this.buildclasstime = buildclasstime;
	}

	public void setExecdataset(String execdataset) {
		this.execdataset = execdataset;
	}

	public void setClasssavename(String classsavename) {
		this.classsavename = classsavename;
	}

	public void setExecjs(String execjs) {
		this.execjs = execjs;
	}

	public void setFielddisplayxml(String fielddisplayxml) {
		this.fielddisplayxml = fielddisplayxml;
	}

	public void setJavaclassname(String javaclassname) {
		this.javaclassname = javaclassname;
	}

	public void setIshavefj(String ishavefj) {
		this.ishavefj = ishavefj;
	}

	public void setJavacode(String javacode) {
		this.javacode = javacode;
	}

	public void setJavapackage(String javapackage) {
		this.javapackage = javapackage;
	}

	public void setMenuxml(String menuxml) {
		this.menuxml = menuxml;
	}

	public void setRownumber(String rownumber) {
		this.rownumber = rownumber;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setClassFile(String execclass) {
		this.classFile = execclass;
	}
	
	public void setExcelFile(String excelFile) {
		this.excelFile = excelFile;
	}

	public void setExcelXmlFile(String excelXmlFile) {
		this.excelXmlFile = excelXmlFile;
	}
	
	/**
	 * Creates outDir if it is missing and serializes this bean into <id>.hrobject inside it,
	 * replacing any file of that name; a null id yields the name null.hrobject. Errors are
	 * rethrown after both streams have been closed.
	 */
	public void write(File outDir) throws Exception {
		ObjectOutput out = null;
		FileOutputStream fos = null;
		try {
			if (!outDir.exists()) {
				outDir.mkdirs();
			}
			fos = new FileOutputStream(new File(outDir, id + ".hrobject"));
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

	/**
	 * A directory target gets <id>.hrclass inside it; any other path is written as given, whether
	 * or not it exists. Unlike the two Excel writers, a decoding or write error here is caught
	 * without being rethrown, so the caller sees no error.
	 */
	public void writeClassFile(File outDirorFile) {
		if (classFile != null && !classFile.equals("")) {
			try {
				if (outDirorFile.isDirectory()) {
					writeBase64ToFile(classFile, new File(outDirorFile, id
							+ ".hrclass"));
				} else {
					writeBase64ToFile(classFile, outDirorFile);
				}
			} catch (Exception ex1) {
			}
		}
	}
	
	/**
	 * Uses the same target rule as writeClassFile, with the name <id>_infoExcel.xls inside a
	 * directory; errors are wrapped in RuntimeException, so callers need no throws clause.
	 */
	public void writeExcelFile(File outDirorFile) {
		if (excelFile != null && !excelFile.equals("")) {
			try {
				if (outDirorFile.isDirectory()) {
					writeBase64ToFile(excelFile, new File(outDirorFile, id
							+ "_infoExcel.xls"));
				} else {
					writeBase64ToFile(excelFile, outDirorFile);
				}
			} catch (Exception ex1) {
				throw new RuntimeException(ex1);
			}
		}
	}

	/**
	 * Same as writeExcelFile, but it writes excelXmlFile under the name <id>_infoExcel.xls.xml.
	 */
	public void writeExcelXmlFile(File outDirorFile) {
		if (excelXmlFile != null && !excelXmlFile.equals("")) {
			try {
				if (outDirorFile.isDirectory()) {
					writeBase64ToFile(excelXmlFile, new File(outDirorFile, id
							+ "_infoExcel.xls.xml"));
				} else {
					writeBase64ToFile(excelXmlFile, outDirorFile);
				}
			} catch (Exception ex1) {
				throw new RuntimeException(ex1);
			}
		}
	}
	
	/**
	 * Decodes the Base64 text in 4096-byte chunks straight into saveToFile, overwriting any
	 * existing content. The text is turned into bytes with the platform default charset before
	 * decoding.
	 */
	private void writeBase64ToFile(String base64str, File saveToFile)
			throws Exception {
		ByteArrayInputStream fin = null;
		FileOutputStream fout = null;
		BASE64DecoderStream base64 = null;
		try {
			fin = new ByteArrayInputStream(base64str.getBytes());
			fout = new FileOutputStream(saveToFile);
			base64 = new BASE64DecoderStream(fin);
			byte[] databuf = new byte[4096];
			// A negative count from read at the end of input is what ends this loop.
			while (base64.available() != -1) {
				int n = base64.read(databuf);
				if (n < 0) {
					break;
				}
				fout.write(databuf, 0, n);
			}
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
	 * Lists each public getter and its value by reflection; invoke with null passes no arguments.
	 * The modifiers must equal exactly Modifier.PUBLIC, so getClass, which is also final and
	 * native, is left out. A getter that throws is skipped silently.
	 */
	public String toString() {
		StringBuffer str = new StringBuffer(
				"\n#################PlatAppDataBean.toString() start ###################\n");

		Method[] methods = this.getClass().getMethods();
		int methodsLen = methods.length;
		for (int i = 0; i < methodsLen; i++) {
			Method method = methods[i];
			String methodName = method.getName();
			if (methodName.startsWith("get")
					&& method.getModifiers() == Modifier.PUBLIC) {
				try {
					Object methodval = method.invoke(this, null);
					str.append(methodName + "=" + methodval + "\n");
				} catch (Exception ex) {
				}
			}
		}

		str
				.append("#################PlatAppDataBean.toString() end ###################\n");
		return str.toString();
	}
}
