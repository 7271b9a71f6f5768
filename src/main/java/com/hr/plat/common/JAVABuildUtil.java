/*
 * Compiles a Java source file with the in-process javac against the web application's own classes
 * and libraries, returning the compiler's text output, and loads a compiled class through
 * HRClassLoader into a new instance. writeJavaFile, execJAVAC and loadJAVAClass are independent
 * steps that a caller runs in that order; appPath from the constructor is used only to locate
 * WEB-INF for compiling.
 */
package com.hr.plat.common;

import com.sun.tools.javac.Main;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 
 * JAVA 代码编译工具，本类能动态编译java文件，以及加载编译后的class
 * 
 */
public class JAVABuildUtil {
	private String appPath;

	public JAVABuildUtil(String appPath) {
		this.appPath = appPath;
	}

	/**
	 * 
	 * 执行Java编译
	 * 
	 * @return 返回编译输出
	 * @throws Exception
	 */
	public String execJAVAC(File javaFile) throws Exception {

		// The classpath is WEB-INF/classes, where this class itself was loaded from, and every .jar
		// in WEB-INF/lib, joined with the platform's path separator.
		StringBuffer classpath = new StringBuffer();
		File classdir = new File(appPath, "WEB-INF/classes");
		File libdir = new File(appPath, "WEB-INF/lib");
		classpath.append(classdir.getAbsolutePath());
		// Also adds the directory or jar this class was loaded from, so platform classes are
		// visible to the compiler even when they sit outside WEB-INF/classes.
		classpath.append(File.pathSeparator + new File(JAVABuildUtil.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getAbsolutePath());
		if (libdir.exists()) {
			File[] jars = libdir.listFiles(new FileFilter() {
				public boolean accept(File jarFile) {
					return jarFile.getName().endsWith(".jar");
				}
			});
			// listFiles returns null when the directory cannot be read; that is treated as no
			// jars.
			int jarLen = jars == null ? 0 : jars.length;
			for (int i = 0; i < jarLen; i++) {
				classpath.append(File.pathSeparator + jars[i].getAbsolutePath());
			}
		}

		String[] args = { "-classpath", classpath.toString(),
				javaFile.getAbsolutePath() };

		StringWriter stringwriter = null;
		PrintWriter writer = null;
		String compileResult = null;
		try {
			stringwriter = new StringWriter();
			writer = new PrintWriter(stringwriter);
			// javac writes its diagnostics to writer; its int status is discarded, so success can
			// only be judged from the returned text, and any exception leaves the result null.
			Main.compile(args, writer);
			compileResult = stringwriter.toString();
		} catch (Exception ex) {
		} finally {
			try {
				stringwriter.close();
			} catch (Exception ex) {
			}
			try {
				writer.close();
			} catch (Exception ex) {
			}
		}
		return compileResult;
	}

	/**
	 * 
	 * 获取异常的堆栈输出
	 * 
	 * @param ex
	 * @return
	 */
	public String ExceptionToString(Throwable ex) {
		// Returns the same text printStackTrace would print to the console; null only if writing
		// it fails.
		StringWriter stringwriter = null;
		PrintWriter writer = null;
		try {
			stringwriter = new StringWriter();
			writer = new PrintWriter(stringwriter);
			ex.printStackTrace(writer);
			return stringwriter.toString();
		} catch (Exception exWrite) {
		} finally {
			try {
				stringwriter.close();
			} catch (Exception exClose) {
			}
			try {
				writer.close();
			} catch (Exception exClose) {
			}
		}
		return null;
	}

	/**
	 * 
	 * 加载JAVA class
	 * 
	 * @param className
	 * @param javaClassFile
	 * @return
	 * @throws Exception
	 */
	public static Object loadJAVAClass(String className, File javaClassFile)
			throws Exception {

		// A new loader per call, so each load defines the class afresh; newInstance needs an
		// accessible no-argument constructor.
		HRClassLoader loadop = new HRClassLoader();
		loadop.setClassFile(javaClassFile, className);
		Class classobj = loadop.findClass(className);
		return classobj.newInstance();

	}

	/**
	 * 
	 * 将java代码写入到 saveFileName所指定的文件中去
	 * 
	 * @param saveFileName
	 * @param javaCode
	 * @throws Exception
	 */
	public void writeJavaFile(File saveFileName, String javaCode)
			throws Exception {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(saveFileName);
			// getBytes encodes with the platform default charset.
			out.write(javaCode.getBytes());
			out.flush();
		} catch (Exception ex) {
			// The failure still propagates after the stream is closed in finally.
			throw ex;
		} finally {
			try {
				out.close();
			} catch (Exception ex) {
			}
		}
	}


	public static void main(String[] args) throws Exception {
		String appdir = "D:/webserver/webapps/ROOT";
		JAVABuildUtil bu = new JAVABuildUtil(appdir);
		System.out.println(bu.execJAVAC(new File("c:/AA.hr")));
	}
}
