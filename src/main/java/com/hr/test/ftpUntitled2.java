/*
 * Extends the commons-net FTPClient; its constructor connects, logs in and changes to the xmldir
 * directory. deleteFile sends a raw DELE for the fixed name aa. getFileList reads the LIST output
 * over a data connection and splits it on CRLF. main is unrelated to FTP: it listens on port 2048
 * and prints the bytes readable from each accepted connection.
 */
package com.hr.test;

import com.hr.util.Md5;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.commons.net.ftp.FTPClient;

public class   ftpUntitled2  extends  FTPClient  {
	public  ftpUntitled2(String host)  throws  IOException  {
		//host:服务器IP
		connect(host);
		 String user= "FTP_USER_PLACEHOLDER" ;
		 String password= "FTP_PASSWORD_PLACEHOLDER" ;
		 login(user, password);
		//设置要连接的目录
		 String dirx= "xmldir" ;
		 changeWorkingDirectory(dirx);
	}
	 public   static   void  main(String[] args)  throws  Exception {
		//接口程序的端口
		 int  port= 2048 ;
		 ServerSocket soc= new  ServerSocket(port);
		 while ( true ){
			Socket s_soc=soc.accept();
			InputStream in=s_soc.getInputStream();
			 byte [] buf= new  byte [ 1024 ];
			 // available() counts only bytes already buffered, so this loop can end before the
			 // peer has sent anything.
			 while (in.available()>0)
			{
				 int n=in.read(buf, 0 , 1024 );
				 if (n<0)  break ;
				 System.out.println( new  String(buf, 0 ,n));
			}
		}
	}
	 public   void  deleteFile()  throws  Exception  {
		 String file= "aa" ;
		 /*
		 * command:发给FTP Server的命令,传一个命令的名字 仅仅是文件名，不要把目录名也传
		 */
		sendCommand( "DELE " + file);
		System.out.println( "asdfsadf" );
	}
	 public   String[]  getFileList()  throws  Exception  {
		 InputStream in=_openDataConnection_( "LIST" , null).getInputStream();
		 byte [] buf = new   byte [ 1024 ];
		 String fileInfo= "" ;
			 // available() never returns -1, so the loop ends only when read reports end of
			 // stream.
			 while (in.available() != -1) {
			 int len = in.read(buf);
			 if (len < 0 ) break ;
			fileInfo +=  new  String(buf, 0 , len);
			}
		in.close();
		 //这个须要继续更改,导致数组内有些空
		 String[] file=Md5.split(fileInfo, "\r\n" );
		 for ( int i= 0 ;i<file.length;i++){
			System.out.println(i+ "  : "  +file[i]);
		}
		return  file;
	}
}
