/*
 * Handles file-manager requests inside one root folder: upload with optional archive expansion,
 * plus rename, delete, new folder, move, copy, share, download and property edits, chosen by the
 * fileaction parameter. Client ids are Base64.encode of paths relative to rootFolder; the
 * path-based branches decode them, join them to rootFolder and check inRoot before touching disk.
 * The recursive operate copies or deletes on disk and keeps UserFolderPerporty rows, keyed by the
 * same ids, in step. For rename it only queues SQL in sqlList for one transaction, and for the
 * other types it runs SQL at once. sourceRoot and sqlList are instance state that action sets
 * before each operate call.
 */
package com.hr.myfolder;

import com.hr.basic.Parm;
import com.hr.io.BinaryIO;
import com.hr.util.BaseDataOP;
import com.hr.util.DownFile;
import com.hr.util.FupLoadBase;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.Trans;
import com.hr.util.WordUitl;
import com.hr.util.d;
import com.hr.util.tab;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FileAction extends BaseDataOP
{
	/**
	 * Holds the last fileaction code read by action().
	 */
	public int action = 0;
	private String rootFolder = "";
	private int userId = -1;
	private String userName = "";
	/**
	 * Shared across operate's recursion; each file copy opens new streams and closes them in its
	 * finally block.
	 */
	private FileOutputStream fileOut = null;
	private FileInputStream fileIn = null;
	private ArrayList sqlList = null;
	/**
	 * Absolute path of the top-level item being processed; rename uses it to map each nested path
	 * onto the new name.
	 */
	private String sourceRoot = "";
	public FileAction(Object pool,int UserId_sess,String username)
	{
		super(pool); 
		// Resolved once here, and every later path is joined to it.
		rootFolder = FolderMe.getRootFolder(this); 
		userId = UserId_sess;
		userName = username;
	}
	public static void main(String[] args)
		throws Exception
	{
	}
	/**
	 * Compares canonical paths, so ".." segments and symbolic links are resolved before the prefix
	 * test. The added trailing separator keeps "/data/root2" from passing for root "/data/root".
	 * Returns false if either path cannot be made canonical.
	 */
	private boolean inRoot(File f)
	{
		try
		{
			String base = new File(rootFolder).getCanonicalPath();
			String path = f.getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return path.equals(base) || path.startsWith(prefix);
		}
		catch (Exception ex)
		{
			return false;
		}
	}
	/**
	 * Same prefix test against any base; the move and copy paths use it to skip a target that lies
	 * in the source's own subtree. When canonicalization fails it answers true, so the item is
	 * skipped.
	 */
	private boolean isWithin(File base, File f)
	{
		try
		{
			String b = base.getCanonicalPath();
			String p = f.getCanonicalPath();
			String prefix = b.endsWith(File.separator) ? b : b + File.separator;
			return p.equals(b) || p.startsWith(prefix);
		}
		catch (Exception ex)
		{
			return true;
		}
	}
	/**
	 * FupLoadBase saves one uploaded file into the decoded folder. With isExpand=1, an archive
	 * whose name ends in zip or rar is extracted into the same folder and each extracted file gets
	 * its properties. The uploaded file is then deleted, even when its name matches neither suffix
	 * and nothing was extracted. Any exception ends the call quietly.
	 */
	public void upfile(HttpServletRequest request,HttpServletResponse response)
	{
		try
		{
		String folderid = Parm.getValueStr(request,"folderid","");
		folderid = Base64.decode(folderid);
		String savepath = d.addPath(rootFolder,folderid);
		if (!inRoot(new File(savepath)))
		{
			return;
		}
		//保存上传附件的路径
		int isExpand = Parm.getValueInt(request,"isExpand",0);
		FupLoadBase fup = new FupLoadBase();
		fup.setPath(savepath);
		fup.setSame();
		fup.getOneFile(request,response);
		File tempf = new File(fup.getFileNameWithPath());
		if (isExpand == 1)
		{
			ZipUtil zipop = new ZipUtil();       
			ArrayList flist = null;
			int len = 0;
			if (tempf.getName().toLowerCase().endsWith("zip"))
			{ 
				flist = zipop.unzip(tempf.getAbsolutePath(),savepath);
			}
			else if (tempf.getName().toLowerCase().endsWith("rar"))
			{
				flist = zipop.unrar(tempf.getAbsolutePath(),savepath);
			}
			if (flist != null)
			{
				len = flist.size();
				for (int i=0;i < len;i ++)
				{
					File f = (File)flist.get(i);
					setUpFileProper(f);
				}
				flist.clear();
				flist = null;
			} 
			tempf.delete(); 
		}
		else
		{ 
			setUpFileProper(tempf);
		}
		}
		catch (Exception ex)
		{}
	} 
	/**
	 * Always records the file name as a flag-0 property. It also stores a flag-1 text body for
	 * names ending in pdf, doc, xml, html, htm or txt, the last four read as GBK. Suffixes are
	 * matched without a dot, so a name like "mypdf" counts as pdf.
	 */
	public void setUpFileProper(File tempf)
	{
		FolderMe.setFileProperty(pool,tempf,this.userId,"filename文件名称",tempf.getName(),0,"");
		
		String fname = tempf.getName().toLowerCase();
		if (fname.endsWith("pdf"))
		{
			try
			{
				String content = WordUitl.PdfReadStatic(tempf);
				FolderMe.setFileProperty(pool,tempf,this.userId,"正文",content,1,"textarea");
			}
			catch (Exception ex)
			{}
		}
		if (fname.endsWith("doc"))
		{
			try
			{
				String content = WordUitl.WordReadStatic(tempf);
				FolderMe.setFileProperty(pool,tempf,this.userId,"正文",content,1,"textarea");
			}
			catch (Exception ex)
			{}
		}
		else if (fname.endsWith("xml") || fname.endsWith("html")
				|| fname.endsWith("htm") || fname.endsWith("txt"))
		{
			try
			{
				String content = new String(BinaryIO.readBytesFromFile(tempf), "GBK");
				FolderMe.setFileProperty(pool,tempf,this.userId,"正文",content,1,"textarea");
			} 
			catch (Exception ex)
			{} 
		}
	}
	/**
	 * tempdir is where download archives are built. The return value stays "" except for case 3,
	 * which returns the result of FolderMe.mkdir.
	 */
	public String action(HttpServletRequest request,HttpServletResponse response)
	{
		String str = "";
		String tempdir = request.getSession().getServletContext().getRealPath("RunOffice/docfile");
		action = Parm.getValueInt(request,"fileaction",0);
		String fileid = Parm.sVar(request,"oldfileid");
		String defileid = ""; 
		File f = null;
		String[] filearry = null;
		String folderid  = "";
		switch (action)
		{ 
			case 1://重命名
				{
				String newname = Parm.sVar(request,"filenewname");
				defileid = Base64.decode(fileid);
				f = new File(d.addPath(rootFolder,defileid));
				if (f.exists() && inRoot(f))
				{
					// The new name is resolved against the parent and checked again, so a name
					// whose separators or ".." lead outside rootFolder is refused.
					File newf = f.getParentFile();
					newf = new File(newf,newname);
					if (!inRoot(newf))
					{
						break;
					}
					Trans trans = new Trans(this.pool);
					trans.begin(); 
					sqlList = new ArrayList();
					sourceRoot = f.getAbsolutePath();
					// With type 1, operate changes nothing on disk; it only queues statements.
					// They are committed only if renameTo succeeds and are rolled back otherwise.
					operate(f,newf,1);
					for (int i=0;i< sqlList.size();i++) 
					{
						trans.addStmt((String)sqlList.get(i)); 
					}
					if (f.renameTo(newf))
					{
						trans.ExecTrans();
					}
					else
					{
						trans.setForceRollback(true); 
					}
					trans.end();
				} 
				}
				break;
			case 2://删除
				{
				// Ids are comma-separated; an id outside the root is skipped on its own while the
				// rest are still deleted.
				filearry = Md5.split(fileid,",");
				for (int i=0;i < filearry.length;i++) 
				{
					defileid = Base64.decode(filearry[i]);
					f = new File(d.addPath(rootFolder,defileid));
					if (!inRoot(f))
					{
						continue;
					}
					sourceRoot = f.getAbsolutePath();
					operate(f,null,2); 
				} 
				}
				break;
			case 3://新建文件夹
				{
				// fileid is passed through as sent, without Base64 decoding.
				str = FolderMe.mkdir(rootFolder,userId,userName,fileid); 
				break;
				}
			case 4://移动
				{
				String movefolderid = Parm.sVar(request,"folderid");
				String movetargetfolder = Parm.sVar(request,"targetfolder");
				String demovetargetfolder = Base64.decode(movetargetfolder);
				String[] movesrclist = Md5.split(movefolderid,",");
				for (int i=0;i< movesrclist.length;i++) 
				{
					String demovefolderid = Base64.decode(movesrclist[i]);
					File sourcef = new File(d.addPath(rootFolder,demovefolderid));
					File targetf = new File(d.addPath(rootFolder,demovetargetfolder)); 
					// The target is skipped when it lies inside the source, for example moving
					// "/a" into "/a/b".
					if (!inRoot(sourcef) || !inRoot(targetf) || isWithin(sourcef,targetf))
					{
						continue;
					}
					sourceRoot = sourcef.getAbsolutePath();
					operate(sourcef,targetf,4);
				}
				break;
				}
			case 5://递归复制
				{
				String copyfolderid = Parm.sVar(request,"folderid");
				String copytargetfolder = Parm.sVar(request,"targetfolder");
				String decopytargetfolder = Base64.decode(copytargetfolder);
				String[] copysrclist = Md5.split(copyfolderid,",");
				for (int i=0;i< copysrclist.length;i++) 
				{
					String decopyfolderid = Base64.decode(copysrclist[i]);
					File sourcef = new File(d.addPath(rootFolder,decopyfolderid));
					File targetf = new File(d.addPath(rootFolder,decopytargetfolder)); 
					if (!inRoot(sourcef) || !inRoot(targetf) || isWithin(sourcef,targetf))
					{
						continue;
					}
					sourceRoot = sourcef.getAbsolutePath();
					operate(sourcef,targetf,5);
				}
				break;
				}
			case 6://共享/取消共享
				{
				// folderid is passed undecoded; a share value other than "yes" or "no" does
				// nothing.
				String share = Parm.sVar(request,"share");
				folderid = Parm.sVar(request,"folderid");
				if (share.equals("yes"))
				{ 
					String sharename = Parm.sVar(request,"sharename");
					String sharedescription = Parm.sVar(request,"sharedescription");
					String permitstr = Parm.sVar(request,"permitstr"); 
					FolderMe.shareFolder(pool,sharename,sharedescription,permitstr,userId,folderid);
				}
				else if (share.equals("no"))
				{
					FolderMe.deleteshare(this,userId,folderid);
				}
				break;
				}
			case 7://下载
				{  
				
				filearry = Md5.split(fileid,",");
				int filelen = filearry.length;
				// A single file is streamed as is, and a single folder is first zipped into
				// tempdir under a name built from Md5.md5(10).
				if (filelen == 1)
				{
					defileid = Base64.decode(filearry[0]);
					f = new File(d.addPath(rootFolder,defileid));  
					if (f.exists() && inRoot(f))
					{
						if(f.isFile())
						{
							DownFile.downHttpFile(f.getAbsolutePath(),request,response,f.getName());
						}
						else
						{
							File zipFile = new File(d.addPath(tempdir,Md5.md5(10) + "temp.zip"));
							new ZipUtil().zip(zipFile.getAbsolutePath(),f.getAbsolutePath());
							if (zipFile.exists())
							{
								DownFile.downHttpFile(zipFile.getAbsolutePath(),request,response,"压缩包.zip");	
								// The temporary archive is removed only when the JVM exits, not
								// after the response.
								zipFile.deleteOnExit();
							}
						} 
					} 
				}
				else
				{
					String[] flist = new String[filelen];
					for (int i=0;i < filelen;i ++)
					{
						defileid = Base64.decode(filearry[i]);
						f = new File(d.addPath(rootFolder,defileid));
						if (!inRoot(f))
						{
							// One id outside the root cancels the whole multi-file download.
							flist = null;
							break;
						}
						flist[i] = f.getAbsolutePath();
					}
					if (flist == null)
					{
						break;
					}
					File zipFile = new File(d.addPath(tempdir,Md5.md5(10) + "temp.zip"));
					new ZipUtil().zip(zipFile.getAbsolutePath(),flist);
					if (zipFile.exists()) 
					{
						DownFile.downHttpFile(zipFile.getAbsolutePath(),request,response,"压缩包.zip");
						zipFile.deleteOnExit();
					} 
				} 
				break;
				}
			case 8://属性
				{ 
				folderid = Parm.sVar(request,"folderid");
				String[] pronames = Parm.getValues(request,"proname");
				String[] provals = Parm.getValues(request,"proval");
				// folderid is passed undecoded, with the proname and proval arrays paired by
				// index.
				FolderMe.setUserFilePropertys(this,folderid,userId,pronames, provals);
				break;
				}
		}
		return str;
	}
	  
	/**
	 * For a directory, move and copy first create a same-named directory under the target. If that
	 * mkdir fails, for example because it already exists, the method returns without touching
	 * children or rows. Children are processed before the directory's own row and disk step, so
	 * delete empties a folder before removing it, and move deletes the source folder only after
	 * its contents are moved. Files are copied in 3072-byte chunks for move and copy.
	 */
	private void operate(File sourcef,File targetf,int type)
	{
		File temp = null;
		if (sourcef.isDirectory())
		{ 
			boolean exec = true;
			if (type == 4 || type == 5)
			{ 
				temp = new File(targetf,sourcef.getName());
				exec = temp.mkdir();
				if (!exec)
				{
					return;
				}
			}
			if (exec)
			{  
					File[] list = sourcef.listFiles();
   					for (int i=0;i < list.length;i ++)
   					{
						// temp is still null only for rename and delete, so children receive
						// targetf unchanged.
						if (temp == null) { temp = targetf; } 
   						operate(list[i],temp,type); 
   					} 
				} 
		}
		else
		{
			if (type == 4 || type == 5)
			{ 
				try 
				{ 
					temp = new File(targetf,sourcef.getName());
					// When the destination is the source file itself, as when copying into the
					// file's own folder, the method returns before FileOutputStream could truncate
					// it; no rows change either.
					if (isWithin(sourcef,temp))
					{
						return;
					}
					fileIn = new FileInputStream(sourcef);
					fileOut = new FileOutputStream(temp);
					int len = 3072;
					byte[] buf = new byte[len];
					while (true)
					{
						if (!(fileIn.available() != -1))
						{break;}
						int n = fileIn.read(buf,0,len);
						// read returns -1 at end of file, which ends the copy.
						if (!(n > 0)) break;
						fileOut.write(buf,0,n);
					}
				} 
				catch (Exception ex) 
				{
					// A failed copy returns before the SQL step, so rows and the source stay as
					// they were.
					return;
				}
				finally
				{
					try
					{
						if (fileOut != null)
						{
							fileOut.close();
						}
					}
					catch(Exception ex)
					{
					}
					try
					{
						if (fileIn != null)
						{
							fileIn.close();
						}
					}
					catch(Exception ex)
					{
					}
				}
			}
		}
		// The id strips rootFolder and a leading separator, and then Base64.encode puts one back.
		// For example, rootFolder "/r" and "/r/a/b.txt" give "/a/b.txt", then "a/b.txt", then the
		// encoding of "/a/b.txt", matching DirTree ids.
		String tempfileid = sourcef.getAbsolutePath(); 
		tempfileid = IncString.str_Replace(tempfileid,rootFolder,"");
		if (tempfileid.startsWith(File.separator))
		{
			tempfileid = tempfileid.substring(1);
		}
		tempfileid = Base64.encode(tempfileid);
		if (type == 1)
		{ 
			String targetfileid = targetf.getAbsolutePath(); 
			// Maps nested paths onto the new name: with sourceRoot "/r/x" and new path "/r/y",
			// "/r/x/f" becomes "/r/y/f". A folder's flag-0 rows are deleted for all users, while
			// this user's flag-1 rows are repointed.
			targetfileid = IncString.str_Replace(sourcef.getAbsolutePath(),sourceRoot,targetfileid);
			targetfileid = IncString.str_Replace(targetfileid,rootFolder,"");
			if (targetfileid.startsWith(File.separator))
			{
				targetfileid = targetfileid.substring(1);
			}
			targetfileid = Base64.encode(targetfileid);
			
			if (sourcef.isDirectory())
			{ 
				sqlList.add("delete " + tab.get("UserFolderPerporty","runinfo") + "  where PropertyFlag='0' and folderid='" + tempfileid + "'");
			}
			sqlList.add("update " + tab.get("UserFolderPerporty","runinfo") + " set folderid='" + targetfileid + "' where PropertyFlag='1' and userId='" + this.userId + "' and folderid='" + tempfileid + "'");  
		}
		else if (type == 2)
		{ 
			// Rows are removed only when the disk delete succeeds.
			if (sourcef.delete()) 
			{
				ExecSql("delete " + tab.get("UserFolderPerporty","runinfo") + "  where folderid='" + tempfileid + "' and userId='" + this.userId + "'");
			} 
		}
		else if (type == 4)
		{ 
			String targetfileid = temp.getAbsolutePath(); 
			targetfileid = IncString.str_Replace(targetfileid,rootFolder,"");
			if (targetfileid.startsWith(File.separator))
			{
				targetfileid = targetfileid.substring(1);
			}
			targetfileid = Base64.encode(targetfileid);
			if (sourcef.isDirectory())
			{
				ExecSql("delete " + tab.get("UserFolderPerporty","runinfo") + "  where PropertyFlag='0' and folderid='" + tempfileid + "'");
			 
			}
			// This user's flag-1 rows follow the item to its new id before the source is deleted.
			ExecSql("update " + tab.get("UserFolderPerporty","runinfo") + " set folderid='" + targetfileid + "' where PropertyFlag='1' and userId='" + this.userId + "' and folderid='" + tempfileid + "'");  
			sourcef.delete();
		}
		else if (type == 5)
		{ 
			String targetfileid = temp.getAbsolutePath(); 
			targetfileid = IncString.str_Replace(targetfileid,rootFolder,"");
			if (targetfileid.startsWith(File.separator))
			{
				targetfileid = targetfileid.substring(1);
			}
			targetfileid = Base64.encode(targetfileid);
			// Copy keeps the source and duplicates this user's flag-1 rows under the new id.
			String sql = "insert into " + tab.get("UserFolderPerporty","runinfo") + " (folderid,userId,PropertyName,PropertyValue,PropertyFlag,tabindex,by1)" +
			"(" +
			"select '" + targetfileid + "','" + this.userId + "',PropertyName,PropertyValue,PropertyFlag,tabindex,by1 from " + tab.get("UserFolderPerporty","runinfo") + " where PropertyFlag='1' " +
			"and userId='" + this.userId + "' and folderid='" + tempfileid + "'" +
			")";
			ExecSql(sql);
		}
	}
}
