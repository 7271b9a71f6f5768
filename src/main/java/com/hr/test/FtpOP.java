/*
 * Wraps one commons-net FTPClient that the constructor connects, logs in and switches to binary
 * transfers, so the other methods rely on that session until closeFtp disconnects it. putFile
 * uploads a local file into defaultDirectory, getFile downloads from the current remote directory
 * into localPath, getFileList returns the raw listing lines, and deleteFile sends DELE for ff
 * inside xmldir.
 */
package com.hr.test;

import com.hr.basic.Parm;
import com.hr.util.Md5;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

/**
 * Built on the commons-net FTP client.
 */
public class FtpOP {
	private FTPClient ftpClient=null;
	public String localPath="c:"+Parm.fgh()+"rundoc";
	public String defaultDirectory = "";
	
	public FtpOP(String ftpServer,int ftpPort,String userName,String password) throws Exception{
		ftpClient=new FTPClient();
		ftpClient.connect(ftpServer);
		ftpClient.login(userName, password);
		ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
	}
	public static void main(String[] args) throws Exception{
		FtpOP ftpop=null;
		try{
			ftpop=new FtpOP("10.1.1.102",21,"ftpadmin","PASSWORD");
			ftpop.deleteFile();
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			if(ftpop!=null){
				ftpop.closeFtp();
			}
		}
	}
	
	public void deleteFile() throws Exception{
		ftpClient.changeWorkingDirectory("xmldir");
		ftpClient.sendCommand("DELE "+"ff");
	}
	public void putFile(String filepath) throws Exception{
		ftpClient.changeWorkingDirectory(defaultDirectory);
		FileInputStream in=new FileInputStream(filepath);
		
		String fileName="noName";
		// The remote name is the last segment of filepath split on File.separator, or noName when
		// the split gives nothing.
		String[] fileNameArray=Md5.split(filepath,File.separator);
		if(fileNameArray!=null&&fileNameArray.length>0){
			fileName=fileNameArray[fileNameArray.length-1];
		}
		OutputStream out=ftpClient.storeFileStream(fileName);
		
		// available() never returns -1, so the loop ends only when read() returns -1 at end of
		// stream; bytes are copied one at a time.
		while(in.available()!=-1){
			int len=in.read();
			if(len<0){break;}
			out.write(len);
		}
		in.close();
		out.close();
		// completePendingCommand reads the server's transfer-complete reply and must follow
		// closing the data stream, or the next command gets out of step.
		ftpClient.completePendingCommand();
	}
	
	public void getFile(String filename) throws Exception{
		InputStream in=ftpClient.retrieveFileStream(filename);
		File f=new File(localPath);
		if(!f.exists()){
			f.mkdirs();
		}
		// Avoids a doubled separator when localPath already ends with one.
		if(localPath.endsWith(File.separator)){
			filename=localPath+filename;
		}else{
			filename=localPath+File.separator+filename;
		}
		
		FileOutputStream out=new FileOutputStream(filename);
		while(in.available()!=-1){
			int len=in.read();
			if(len<0){break;}
			out.write(len);
		}
		in.close();
		out.close();
		ftpClient.completePendingCommand();
	}

	public String[] getFileList() throws Exception{
		String fileInfo="";
		FTPFile[] list=ftpClient.listFiles();
		for(int i=0;i<list.length;i++){
			fileInfo+=list[i].getRawListing()+"\r\n";
		}
		String[] file=Md5.split(fileInfo,"\r\n");
		for(int i=0;i<file.length;i++){
			System.out.println(i+"  : "+file[i]);
		}
		return file;
	}	
	public void closeFtp() throws Exception{
		ftpClient.disconnect();
	}
}
