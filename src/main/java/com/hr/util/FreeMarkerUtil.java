/*
 * Renders FreeMarker templates from a directory, either into a caller's Writer or into a returned
 * String. Each constructor path ends in the File constructor, which builds the one Configuration
 * that both process methods load templates through. The static factory and the no-arg constructor
 * differ only in how they find the WEB-INF/freemarkerfiles directory.
 */
package com.hr.util;

import com.hr.basic.Parm;

import freemarker.cache.FileTemplateLoader;
import freemarker.template.Configuration;
import freemarker.template.Template;

import java.io.File;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * FreeMarkerUtil
 */
public class FreeMarkerUtil {
	
	Configuration templateCfg = null;
	
	public static FreeMarkerUtil getDefaultFreeMarker(HttpServletRequest request) throws Exception
	{
		String path = request.getSession().getServletContext().getRealPath("WEB-INF/freemarkerfiles");
		return new FreeMarkerUtil(new File(path));
	}
	public FreeMarkerUtil() throws Exception{
		this(new File(Parm.getConfigInfo("RootRealPath", new BaseDataOP(null)), "WEB-INF/freemarkerfiles"));
	}
	public FreeMarkerUtil(File TemplateDir) throws Exception{
		templateCfg = new Configuration();
		// FreeMarker checks template files for changes at most every 2 seconds, so edits show
		// without a restart.
		templateCfg.setTemplateUpdateDelay(2);
		// Classic-compatible mode renders missing or null values as empty text instead of failing
		// the template.
		templateCfg.setClassicCompatible(true);
		FileTemplateLoader defaultLoader=new FileTemplateLoader(TemplateDir);
		// Template files are read as GBK unless a template declares otherwise.
		templateCfg.setDefaultEncoding("GBK");
		templateCfg.setTemplateLoader(defaultLoader);
	}
	
	public void process(String templatefile,Writer writer,Map map) throws Exception
	{
		Template myTemplate=templateCfg.getTemplate(templatefile);
		myTemplate.process(map,writer);
		// The flush is done here, so a caller's buffered writer holds the full output on return.
		writer.flush();
	}
	
	public String process(String templatefile,Map map) throws Exception
	{
		StringWriter writer=new StringWriter();
		Template myTemplate=templateCfg.getTemplate(templatefile);
		myTemplate.process(map,writer);
		writer.flush();
		return writer.toString();
	}
	
    public static void main(String[] args) throws Exception{
    	File templatedir = new File("D:\\webserver\\webapps\\root\\WEB-INF\\freemarkerfiles");
    	FreeMarkerUtil freemarkerutil = new FreeMarkerUtil(templatedir);
    	Map map = new HashMap();
    	map.put("title", "李明测试");
    	String str = freemarkerutil.process("test.htm", map);
    	System.out.println(str);
    }

}
