/*
 * Automates Word and three other COM components, reached through Jawin, to fill templates, merge
 * documents, switch revision tracking, export HTML and produce barcode, sep and gif files. The
 * methods are static and share no fields, and almost every one runs its own session: CoInitialize,
 * create the COM object, work on it, then quit, close and CoUninitialize in a finally block.
 * addRedHead and createWordTable follow the same pattern: insert a template into a new document,
 * visit every table cell by row and column, select it, read its text, and type a replacement over
 * any cell holding a bracketed marker. InsertFileToWrodTest is the one method with no CoInitialize
 * or CoUninitialize calls.
 */
package com.hr.win32;

import com.hr.basic.Parm;
import com.hr.message.MsgParmBean;
import com.hr.oa.InterfaceException;
import com.hr.util.FileOP;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.MyHash;

import java.io.File;
import java.util.Properties;

import org.jawin.DispatchPtr;
import org.jawin.GUID;
import org.jawin.win32.Ole32;

public class Word
{
	
	/**
	 * 保存带红头文件
	 * @param MyReadParm 
	 * @param templeName
	 * @param args
	 * @throws Exception
	 */
	public static void addRedHead(MyHash MyReadParm, MsgParmBean args,
			String templeName,String currentZw) throws Exception {
		// Only acts when the body file exists and ends in .doc, in any case; otherwise it returns
		// silently and nothing is written.
		String compFile = currentZw.toLowerCase();
		if (!FileOP.exists(currentZw) || !compFile.endsWith(".doc")) return;
		
		if (!FileOP.exists(templeName) || !templeName.toLowerCase().endsWith(".doc")) {
			Log.error(templeName + "不存在或模板不是word文档");
			return;
		}

		DispatchPtr app = null;
		DispatchPtr wjbhSelection = null;
		DispatchPtr addoc = null;
		try {
			// Each COM session is initialised here and released in the finally block, so a call
			// opens and shuts its own hidden Word instance.
			Ole32.CoInitialize();
			app = new DispatchPtr("word.Application");
			app.put("Visible", false);
			DispatchPtr documents = (DispatchPtr) app.get("Documents");
			DispatchPtr document = (DispatchPtr) documents.invoke("add");

			addoc = (DispatchPtr) app.get("ActiveDocument");

			DispatchPtr selectPart = (DispatchPtr) app.get("Selection");
			Object file = new String(currentZw);
			// The body is inserted into the new blank document first, so that its frames can be
			// checked before the template is applied.
			selectPart.invoke("InsertFile", file);

			// 文本框验证
			DispatchPtr frames = (DispatchPtr) addoc.get("Frames");
			// Frames are addressed from 1 to count, following the one-based numbering of Word
			// collections.
			int frameCount = IncString.formatInt(frames.get("count").toString());
			for (int f = 1; f <= frameCount; f++) {
				Object frameIndex = new Integer(f);
				DispatchPtr frameChild = (DispatchPtr) frames.invoke("Item",frameIndex);

				DispatchPtr range = (DispatchPtr) frameChild.get("Range");
				DispatchPtr font = (DispatchPtr) range.get("font");

				double size = IncString.formatDouble(font.get("size").toString());
				int color = IncString.formatInt(font.get("color").toString());

				range.invoke("Select");

				DispatchPtr selection = (DispatchPtr) app.get("Selection");
				selection.get("Text").toString();

				// If any frame matches, the method returns before anything is saved, and the
				// finally block still quits Word, so the body file stays unchanged. For example,
				// size 48 with any colour matches on 40 < size < 70, and so does size 80 with
				// colour 255; size 80 with colour 0 does not.
				if ((size > 40 && color == 255) || (size > 40 && size < 70)
						|| (color == 255 && size > 10000)) {
					return;
				}
			}
			// The template is inserted while the whole story is selected.
			selectPart.invokeN("WholeStory", new Object[0]);
			
			file = new String(templeName);
			selectPart.invoke("InsertFile", file);
			
			// 遍历表格
			DispatchPtr Tables = (DispatchPtr) addoc.get("Tables");
			int tabCount = IncString.formatInt(Tables.get("count").toString());
			DispatchPtr cellChild =null;
			// Visits every cell of every table. cellChild keeps the last visited cell, which is
			// used below when no body marker is found.
			for (int i = 1; i <= tabCount; i++) {
				
				Object tableIndex = new Integer(i);
				DispatchPtr tabChild = (DispatchPtr) Tables.invoke("Item",tableIndex);

				DispatchPtr rows = (DispatchPtr) tabChild.get("Rows");
				int rowCount = IncString.formatInt(rows.get("count").toString());
				for (int row = 1; row <= rowCount; row++) {
					Object rowIndex = new Integer(row);
					DispatchPtr rowChild = (DispatchPtr) rows.invoke("Item",rowIndex);
					DispatchPtr cells = (DispatchPtr) rowChild.get("Cells");
					int cellsCount = IncString.formatInt(cells.get("count").toString());
					for (int col = 1; col <= cellsCount; col++) 
					{
						Object cellRow = new Integer(row);
						Object cellCol = new Integer(col);
						cellChild = (DispatchPtr) tabChild.invoke("Cell",cellRow, cellCol);
						
						cellChild.invoke("Select");
						DispatchPtr selection = (DispatchPtr) app.get("Selection");
						
						String sign = selection.get("Text").toString();
						sign=IncString.formatNull(sign).trim();
						// Only trimmed cell text containing "]" counts as a marker; every such
						// cell is typed over with the resolved value, or a single space.
						if (sign.indexOf("]")!=-1) 
						{
							Object myValue = new String(addSpace(MyReadParm, sign,
									args));
							
							selection.invoke("TypeText", myValue);
							
							// The cell whose marker contains 公文正文 becomes the insertion point for
							// the body; if several cells match, the last one wins.
							if(sign.indexOf("公文正文")!=-1)
							{
								wjbhSelection = cellChild;	
							}
						}
					}
				}
			}
		
			// With no 公文正文 cell, the body goes into the last cell visited, which is the final cell
			// of the last table; with no table, it goes where inserting the template left the cursor.
			if(wjbhSelection==null&&cellChild!=null)
			{
				wjbhSelection = cellChild;
			}
			
			// 移动到公文正文中

			DispatchPtr selection = null;
			
			try {
				// A failure to select the target is logged and rethrown, so the document is never
				// saved without the body in place.
				if (wjbhSelection != null) wjbhSelection.invoke("Select");
				selection = (DispatchPtr) app.get("Selection");
			} catch (Exception ex) {
				Log.error("移动错误");
				throw ex;
			}
			
			// file is set back to the body path, so saveas at the end writes the merged result
			// over the original body file.
			file = new String(currentZw);
			selection.invoke("InsertFile", file);
			
			try {
				 // acceptRevisions catches its own exceptions, so revisions that cannot be
				 // accepted never stop the save.
				 acceptRevisions(app);
			} catch (Exception ex) {
			}
			addoc.invoke("saveas", file);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Exceptions from quit, close or CoUninitialize are swallowed here, so they never hide
			// the result or the exception from the try block.
			if (app != null) {
				try {
					
					app.invoke("quit", new Integer(0));
					app.close();
					Ole32.CoUninitialize();
				} catch (Exception eq) {

				}
			}
		}
	}

	public static void acceptAllChangesInDoc(String file)
	{

		// Opens an existing .doc, accepts every tracked change and saves it in place; a missing or
		// non-.doc file is skipped silently. Any failure is rethrown as RuntimeException.
		String compFile = file.toLowerCase();
		if (!FileOP.exists(file)
				|| !compFile.endsWith(".doc"))
			return;
		
		DispatchPtr app = null;
		try {
			Ole32.CoInitialize();
			app = new DispatchPtr("word.Application");
			app.put("Visible", false);

			Object[] arr = new Object[1];
			arr[0] = file ;

			DispatchPtr documents = (DispatchPtr) app.get("Documents");
			DispatchPtr document = (DispatchPtr) documents.invokeN("Open", arr);

			DispatchPtr addoc = (DispatchPtr) app.get("ActiveDocument");
			
			acceptRevisions(app);
			
			addoc.invoke("save");

			app.invoke("quit", new Integer(0));
			app.close();

		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
			

		} finally {
			// The finally block runs after the quit and close in the try block as well; whatever
			// that second attempt throws is ignored.
			if (app != null) {
				try {
					
					app.invoke("quit", new Integer(0));
					app.close();
					Ole32.CoUninitialize();
				} catch (Exception eq) {

				}
			}
		}
	}
	
	private static void acceptRevisions(DispatchPtr app) throws Exception
	{
		try
		{	
			// Uses the WordBasic object of the running application, so it acts on whichever
			// document is active. Errors are printed and never reach the caller, despite the
			// throws clause.
			DispatchPtr WordBasic = (DispatchPtr) app.get("WordBasic");
			WordBasic.invoke("AcceptAllChangesInDoc");
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	
	private static void setPrintView(DispatchPtr app)  throws Exception
	{
		try
		{
			// Sets the view type of the active pane of the active window; every failure, such as
			// having no window, is ignored.
			DispatchPtr adwin = (DispatchPtr) app.get("ActiveWindow");
			 DispatchPtr ActivePane=(DispatchPtr)adwin.get("ActivePane");
			   
			 DispatchPtr View=(DispatchPtr)ActivePane.get("View");
			 View.put("Type",new Integer(3));
		}
		catch(Exception ex){}
	}
	
	private static String resolveValue(MyHash MyReadParm, String CnStr,
			MsgParmBean md) {
		String getVal = "";
		try {
			// Expects a bracketed label: the first and last characters are cut, then the rest is
			// trimmed. For example, "[ 标题 ]" becomes "标题", which MyReadParm maps to a key that is
			// then looked up in md.
			CnStr = CnStr.trim();
			CnStr = CnStr.substring(1, CnStr.length() - 1);
			CnStr = CnStr.trim();
			// Any exception, including a label too short to cut, gives "" rather than an error.
			// For example, "]" fails in substring(1, 0).
			String Ename = MyReadParm.get(CnStr);
			String val = md.get(Ename);
			getVal = val;
		} catch (Exception ex) {
		}
		return getVal;
	}

	private static String lookupValue(String EnStr, MsgParmBean md) {
		String getVal = "";
		try {
			// Returns md's value for the key as is, or "" if the lookup throws.
			String val = md.get(EnStr);
			getVal = val;
		} catch (Exception ex) {
		}
		return getVal;
	}

	public static String addSpace(MyHash MyReadParm, String cnStr,
			MsgParmBean md) {
		String addSpace = " ";
		// Never returns null or an empty string: null, empty or unresolved input all give a single
		// space, so TypeText always has text to type.
		if (cnStr == null || cnStr.equals(""))
			return addSpace;
		addSpace = resolveValue(MyReadParm, cnStr, md);
		if (addSpace == null || addSpace.equals(""))
			addSpace = " ";
		return addSpace;
	}
	
	public static MsgParmBean wordToHtml(String file)
	{
		// Delegates with an empty folder, so the HTML is written beside the source file.
		return wordToHtml(file,"");
	}
	
	public static void setEditStatus(String file)
	{
		// Delegates with tracking on: revisions are tracked and shown, but not printed.
		setDocStatus(file,true);
	}
	
	public static void setDocStatus(String file,boolean isTrace)
	{
		// Changes only the three revision flags and saves in place; a missing or non-.doc file is
		// skipped. Failures come back as RuntimeException.
		String compFile = file.toLowerCase();
		if (!FileOP.exists(file)
				|| !compFile.endsWith(".doc"))
			return;
		
		DispatchPtr app = null;
		try {
			Ole32.CoInitialize();
			app = new DispatchPtr("word.Application");
			app.put("Visible", false);

			Object[] arr = new Object[1];
			arr[0] = file ;

			DispatchPtr documents = (DispatchPtr) app.get("Documents");
			DispatchPtr document = (DispatchPtr) documents.invokeN("Open", arr);

			DispatchPtr addoc = (DispatchPtr) app.get("ActiveDocument");
			
			// The false branch is the exact opposite of the true branch: tracking off, revisions
			// printed but hidden.
			if(isTrace)
			{
			  addoc.put("TrackRevisions", new Boolean(true));
			  addoc.put("PrintRevisions", new Boolean(false));
			  addoc.put("ShowRevisions", new Boolean(true));
			}
			else
			{
			  addoc.put("TrackRevisions", new Boolean(false));
			  addoc.put("PrintRevisions", new Boolean(true));
			  addoc.put("ShowRevisions", new Boolean(false));	
			}
			
			
			
			addoc.invoke("save");

			app.invoke("quit", new Integer(0));
			app.close();
			Ole32.CoUninitialize();
		} catch (Exception e) {
			throw new RuntimeException(e);
			

		} finally {
			if (app != null) {
				try {
					
					app.invoke("quit", new Integer(0));
					app.close();
					Ole32.CoUninitialize();
				} catch (Exception eq) {

				}
			}
		}
	}

	
	public static MsgParmBean wordToHtml(String file,String saveFolder)
	{

		// Returns an empty bean when the file is missing or not a .doc; otherwise the bean gets
		// the html and folder keys.
		MsgParmBean MB = new MsgParmBean();

		String compFile = file.toLowerCase();
		if (!FileOP.exists(file)
				|| !compFile.endsWith(".doc"))
			return MB;
		
		String fileName = IncString.baseName(file);
        // Cuts the last four characters from the base name to get the stem used for the output
        // names.
        String fileNamePre = fileName.substring(0,fileName.length() - 4);
        String docPre = "";
        String html = "";
       
		// For example, "D:/a/report.doc" with no folder gives docPre "D:/a/report", html
		// "D:/a/report.htm" and folder "D:/a/report.files". With a folder, the stem is joined to
		// that folder by Parm.addPath instead.
		if(saveFolder!=null&&saveFolder.length()>0)
		{
			docPre = Parm.addPath(saveFolder,fileNamePre);
		}
		else
		{
			docPre =file.substring(0,file.length() - 4);
		}
        
		html = docPre + ".htm";
		
		DispatchPtr app = null;
		try {
			Ole32.CoInitialize();
			app = new DispatchPtr("word.Application");
			app.put("Visible", false);

			Object[] arr = new Object[1];
			arr[0] = file ;
			Object[] saveArr = new Object[2] ;
			saveArr[0] = html ;
			saveArr[1] = new Integer(10);

			DispatchPtr documents = (DispatchPtr) app.get("Documents");
			DispatchPtr document = (DispatchPtr) documents.invokeN("Open", arr);

			acceptRevisions(app);
			
			DispatchPtr addoc = (DispatchPtr) app.get("ActiveDocument");
			// Revisions are accepted in memory before saving, so the HTML shows the accepted text,
			// while the source .doc itself is never saved.
			addoc.invokeN("saveas", saveArr);
		} catch (Exception e) {
			// Conversion errors are only printed. The bean below still gets both paths, so callers
			// cannot tell from it whether the .htm file was written.
			e.printStackTrace();
			

		} finally {
			if (app != null) {
				try {
					app.invoke("quit", new Integer(0));
					app.close();
					Ole32.CoUninitialize();
				} catch (Exception eq) {

				}
			}
		}
		
		MB.set("html", html);
		MB.set("folder", docPre+".files");
		return MB;
	}
	
	public static int buildBar(MyHash parm,String destinctFile)  throws InterfaceException
	{
		// Returns 1 whenever the image is saved; any failure becomes an InterfaceException with
		// code -1 instead.
		int i_return = 1;
		
		DispatchPtr app = null;
		try {
			Ole32.CoInitialize();
			
			GUID guid=new GUID("{B26FE0A3-C7AD-4DD3-B9E7-BC6524112444}");
			app=new DispatchPtr(guid);
			app.put("DataToEncode",new String(parm.get("DataToEncode")));
			app.put("DataRows",new Integer(10));
			
			// Widths or heights below 10 fall back to 290 by 90. For example, Width "5" gives 290,
			// while "300" is used as is.
			int barWidth = IncString.formatInt(parm.get("Width"));
			if(barWidth<10)barWidth = 290;
			int barHeight = IncString.formatInt(parm.get("Height"));
			if(barHeight<10)barHeight = 90;
			app.invoke("SaveToImageFile",new Integer(barWidth), new Integer(barHeight), new String(destinctFile));		
		}
		catch(Exception ex)
		{
			throw new InterfaceException("生成二维条码失败!!! ", -1);
		}
		finally
		{
			try{
				app.close();
				Ole32.CoUninitialize();
			}
			catch(Exception ex)
			{
				Log.error(ex);
			}
		}
		return i_return;
	}
	
	
	public static int ToSep(String docSource,String sepFile,boolean isReplace) throws InterfaceException
	{
		// The result is the integer parsed from what PrintDocuments returns, so its meaning comes
		// from that component.
		int i_return = 0;
		DispatchPtr app = null;
		try {
			Ole32.CoInitialize();
			
			GUID guid=new GUID("{4F492E8D-80EF-4845-8460-A01357B2ED2C}");
			app=new DispatchPtr(guid);
			Object returnobj = app.invoke("PrintDocuments",new String(docSource), new String(sepFile), new Boolean(isReplace));
	
			i_return = IncString.formatInt(returnobj.toString());
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			throw new InterfaceException("转化成书生sep文件格式失败!!! ", -1);
		}
		finally
		{
			try{
				app.close();
				Ole32.CoUninitialize();
			}
			catch(Exception ex)
			{
				Log.error(ex);
			}
		}
		return i_return;
	}
	
	public static void ToGif(String docSource,String sepFile) throws InterfaceException
	{
		// Works like ToSep, but there is no result to read, and failures surface only as
		// InterfaceException.
		int i_return = 1;
		DispatchPtr app = null;
		try {
			Ole32.CoInitialize();
			
			GUID guid=new GUID("{FA2FDCBD-0CE5-4A1E-9B72-91C535677B9D}");
			app=new DispatchPtr(guid);
			app.invoke("ConvertToGif",new String(docSource), new String(sepFile));		
		}
		catch(Exception ex)
		{
			throw new InterfaceException("转化成书生sep文件格式失败!!! ", -1);
		}
		finally
		{
			try{
				app.close();
				Ole32.CoUninitialize();
			}
			catch(Exception ex)
			{
				Log.error(ex);
			}
		}
	}
	
	public static void InsertFileToWrod(String sourcefile,String targetfile,boolean isaddBreak)
	{
		// Wraps the single source in a one-element array and uses the same logic as the array
		// form.
		String[] s={sourcefile};
		InsertFileToWrod(s,targetfile,isaddBreak);
	}
	/**
	 * 读取文件写入word文档
	 * @param sourcefiles 源文件路径
	 * @param targetfile 目标word文件
	 */
	public static void InsertFileToWrod(String[] sourcefiles,String targetfile,boolean isaddBreak)
	{
		DispatchPtr app = null;
		// Appends every source file that exists to the target, opening the target if it is there
		// and creating it if not. Missing sources are skipped, and errors are only printed.
		File targetf = new File(targetfile);
		try {
			
			int flen = sourcefiles.length;
			Ole32.CoInitialize();
			app = new DispatchPtr("word.Application");
			app.put("Visible", false);

			Object[] arr = new Object[1];
			arr[0] = targetfile;

			DispatchPtr documents = (DispatchPtr) app.get("Documents");
			DispatchPtr document;
			DispatchPtr addoc = null;

			// When a new document is created, its empty body is already the insert point, so the
			// first file needs no cursor move.
			if (targetf.exists()) {
				document = (DispatchPtr) documents.invokeN("Open", arr);

			} else {
				document = (DispatchPtr) documents.invoke("add");
				addoc = (DispatchPtr) app.get("ActiveDocument");
			}

			for (int i = 0; i < flen; i++) {
				Object[] saveArr = new Object[1] ;
				if(new File(sourcefiles[i]).exists()){
				saveArr[0] = sourcefiles[i];
			    addoc = (DispatchPtr) app.get("Selection");
			    
			    // Before every insert except the first into a new document, the whole story is
			    // selected and EndKey is called, so each file follows what is already there.
			    if(targetf.exists() || i>0){
			    	addoc.invokeN("WholeStory",new Object[]{});
			    	addoc.invokeN("EndKey",new Object[]{new Integer(5)});
			    }
			    
			    // The break depends on the loop index, not on how many files were inserted. If the
			    // first source is missing and isaddBreak is true, the second file still gets a
			    // break before it.
			    if(isaddBreak && i>0){
                    //插入分页符
            		addoc.invokeN("InsertBreak",new Object[]{new Integer(7)});
            	}
			    addoc.invokeN("InsertFile", saveArr);
			   }
		    }
			addoc = (DispatchPtr) app.get("ActiveDocument");
			// exists() checks the disk again here, so a target that was just created is saved with
			// saveas and an existing one with Save.
			if (targetf.exists()) {
				addoc.invokeN("Save", new Object[]{});
			} else {
				addoc.invoke("saveas", targetfile);
			}

		} catch (Exception e) {
			e.printStackTrace();
			

		} finally {
			if (app != null) {
				try {
				
					app.invoke("quit", new Integer(0));
					app.close();
					Ole32.CoUninitialize();
				} catch (Exception eq) {
					eq.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 读取文件写入word文档
	 * @param sourcefiles 源文件路径
	 * @param targetfile 目标word文件
	 */
	public static void InsertFileToWrodTest(String[] sourcefiles,String targetfile,boolean isaddBreak) throws Exception
	{
		// Same steps as InsertFileToWrod, but without CoInitialize or CoUninitialize, and
		// exceptions are rethrown instead of being only printed.
		DispatchPtr app = null;
		File targetf = new File(targetfile);
		try {
			
			int flen = sourcefiles.length;
			app = new DispatchPtr("word.Application");
			app.put("Visible", false);

			Object[] arr = new Object[1];
			arr[0] = targetfile;

			DispatchPtr documents = (DispatchPtr) app.get("Documents");
			DispatchPtr document;
			DispatchPtr addoc=null;

			if (targetf.exists()) {
				document = (DispatchPtr) documents.invokeN("Open", arr);

			} else {
				document = (DispatchPtr) documents.invoke("add");
				addoc = (DispatchPtr) app.get("ActiveDocument");
			}

			for (int i = 0; i < flen; i++) {
				Object[] saveArr = new Object[1] ;
				if(new File(sourcefiles[i]).exists()){
					saveArr[0] = sourcefiles[i];
				    addoc = (DispatchPtr) app.get("Selection");
				    
				    if(targetf.exists() || i>0){
				    	addoc.invokeN("WholeStory",new Object[]{});
				    	addoc.invokeN("EndKey",new Object[]{new Integer(5)});
				    }
				    
				    if(isaddBreak && i>0){
	                    //插入分页符
	            		addoc.invokeN("InsertBreak",new Object[]{new Integer(7)});
	            	}
				    addoc.invokeN("InsertFile", saveArr);
				   }
		    }
			addoc = (DispatchPtr) app.get("ActiveDocument");
			if (targetf.exists()) {
				addoc.invokeN("Save", new Object[]{});
			} else {
				addoc.invoke("saveas", targetfile);
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw e;

		} finally {
			if (app != null) {
				try {
				
					app.invoke("quit", new Integer(0));
					app.close();
				
				} catch (Exception eq) {
					eq.printStackTrace();
				}
			}
		}
	}

	
	// 创建word基础信息模板
	// 参数:tempfile word源模板
	// savefile 保存的文件名
	// pro 保存表格信息
	// 名单列表调单独写方法
    public static void createWordTable(String tempfile,String savefile,Properties pro) throws Exception{
    	// The template file is inserted into a blank document, each marked cell is filled from
    	// pro, and the result is written to savefile; exceptions are printed and rethrown.
    	DispatchPtr app = null;
		DispatchPtr wjbhSelection = null;
		DispatchPtr addoc = null;
		try {
			Ole32.CoInitialize();
			app = new DispatchPtr("word.Application");
			app.put("Visible", false);
			DispatchPtr documents = (DispatchPtr) app.get("Documents");
			DispatchPtr document = (DispatchPtr) documents.invoke("add");

			addoc = (DispatchPtr) app.get("ActiveDocument");

			DispatchPtr selectPart = (DispatchPtr) app.get("Selection");
			Object file = new String(tempfile);
			selectPart.invoke("InsertFile", file);

			DispatchPtr tabobj= (DispatchPtr)addoc.get("Tables");
			int TabCount=IncString.formatInt(tabobj.get("count").toString());
			for (int i=1;i<=TabCount;i++){
				Object tableIndex = new Integer(i);
				DispatchPtr tabChild = (DispatchPtr) tabobj.invoke("Item",tableIndex);
				
				DispatchPtr rows = (DispatchPtr) tabChild.get("Rows");
				int rowCount = IncString.formatInt(rows.get("count").toString());
				for(int row = 1; row <= rowCount; row++){
					Object rowIndex = new Integer(row);
					DispatchPtr rowChild = (DispatchPtr) rows.invoke("Item",rowIndex);
					DispatchPtr cells = (DispatchPtr) rowChild.get("Cells");
					int cellsCount = IncString.formatInt(cells.get("count").toString());
					for(int col = 1;col<=cellsCount ;col++){
						Object cellRow = new Integer(row);
						Object cellCol = new Integer(col);
						DispatchPtr cellChild = (DispatchPtr)tabChild.invoke("Cell",cellRow,cellCol);
						cellChild.invoke("Select");
						
						DispatchPtr selection = (DispatchPtr) app.get("Selection");
						String sign = selection.get("Text").toString();
						
						// A marker must contain "]". After trimming, its first and last characters
						// are cut, so "[人员名单]" becomes 人员名单.
						if(sign.indexOf("]")!=-1){
							sign = sign.trim();
							sign = sign.substring(1,sign.length()-1);
							sign = sign.trim();
							// This label hands the cell to writePersonList, which types a whole
							// grid starting from that cell.
							if(sign.equals("人员名单")){
								writePersonList(app,tabChild,cellRow,cellCol,pro);
							}
							else{
								// Pieces starting with * are typed as literal text; other pieces
								// are property keys, and a missing key gives "". For example,
								// "[*No. ;code]" with code=7 gives "No. 7".
								String [] value=Md5.split(sign, ";");
								String vstr = "";
								for(int idx =0; idx<value.length; idx++){
									if(value[idx].startsWith("*")){
										vstr = vstr + value[idx].substring(1);
									}
									else{
										vstr = vstr+ pro.getProperty(value[idx],"");
									}
								}
								selection.invoke("TypeText",vstr);
							}
						}
					}
				}
			}
			addoc.invoke("saveas", savefile);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;

		} finally {
			if (app != null) {
				try {
				
					app.invoke("quit", new Integer(0));
					app.close();
					Ole32.CoUninitialize();
				} catch (Exception eq) {
					eq.printStackTrace();
				}
			}
		}
	}
        
    //create person list
    private static void writePersonList(DispatchPtr app,DispatchPtr tabChild,Object row,Object col,
    		Properties pro) throws Exception{
    	// pro must hold a String[][] under personList, which can only be stored through put, since
    	// getProperty reads strings only. Any other value fails the cast, and a missing entry
    	// fails at value.length.
    	DispatchPtr cellChild = (DispatchPtr)tabChild.invoke("Cell",row,col);
		cellChild.invoke("Select");
		
		DispatchPtr selection = (DispatchPtr) app.get("Selection");
		String[][] value = (String[][])pro.get("personList");
		int len = value.length;
		for(int j=0; j<len; j++){
			int cols = value[j].length;
			for(int i=0; i<cols; i++){
				selection.invoke("TypeText",value[j][i]);
				// Values are typed row by row, with a MoveRight after each one except the last. A
				// 2x2 list types a, b, c and d with three moves between them.
				if(j!=len-1 || i!=cols-1){
					selection.invoke("MoveRight",new Integer(12));
				}
			}
		}
		
    }
	
	public static void main(String[] args) throws Exception
	{
	
		
	}

	
}
