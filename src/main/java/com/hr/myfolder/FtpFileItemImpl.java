/*
 * Moves a file uploaded to the inherited ftpDir into a folder under the root folder; the target
 * folder comes from the Base64-decoded folderid parameter. Requests whose user id is 1000 or less,
 * and targets that resolve outside the root, are dropped without any result.
 */
package com.hr.myfolder;

import com.hr.io.BinaryIO;
import com.hr.util.IncString;
import com.hr.util.OCXFileItem;
import com.hr.util.d;

import java.io.File;
import java.io.IOException;

public class FtpFileItemImpl extends OCXFileItem{
	
	public static void main(String []args){}
	
	 public void parseFile(String serverFileName,String localFileName,String localFileDir ) {
		 String rootdir = FolderMe.getRootFolder(op);
		 String folderid = parms.getIgnoreCase("folderid");
		 String foldername=Base64.decode(folderid);
		 String savepath = d.addPath(rootdir,foldername);
		 int UserId_sess = IncString.formatInt(parms.getIgnoreCase("UserId_sess"));
		 String username = parms.getIgnoreCase("username");
		 
		 // Ids of 1000 or below, including unparsable ones, end the call before any file is
		 // touched.
		 if (UserId_sess <= 1000)
		 {
			 
			 return;
		 }
		 
		 File sourceFile = new File(ftpDir,serverFileName);
		 File targetFile = null;
		 File rootFile = new File(rootdir);
		 
		 // With no subfolder the file goes straight into savepath; otherwise both the subfolder
		 // and the final file path must stay inside the root before the subfolder is created.
		 if(localFileDir==null || localFileDir.equals("")){
			 targetFile = new File(savepath,localFileName);
			 if(!isInside(rootFile,targetFile)){
				 return;
			 }
		 }
		 else{
			 targetFile = new File(savepath,localFileDir);
			 if(!isInside(rootFile,targetFile)
					 || !isInside(rootFile,new File(savepath,d.addPath(localFileDir,localFileName)))){
				 return;
			 }
			 if(!targetFile.exists()){
				 targetFile.mkdirs();
			 }
			 targetFile=null;
			 targetFile = new File(savepath,d.addPath(localFileDir,localFileName));
		}
		
		String sourcefile = d.addPath(ftpDir,serverFileName);
		String targetfile = targetFile.getAbsolutePath();
		// Only a successful copy records the file's properties and deletes the upload; on failure
		// the source stays in ftpDir.
		if(BinaryIO.copy(sourcefile,targetfile)){
			FileAction fa = new FileAction(op.getCurPool(),UserId_sess,username);
			fa.setUpFileProper(targetFile);	
			sourceFile.delete();
		}
	  }

	/**
	 * Compares canonical paths, so .. segments are resolved first; the added separator stops
	 * /data2 from matching the base /data. An IOException counts as outside.
	 */
	private static boolean isInside(File base, File target) {
		try {
			String basePath = base.getCanonicalPath();
			String targetPath = target.getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return targetPath.equals(basePath) || targetPath.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}
}
