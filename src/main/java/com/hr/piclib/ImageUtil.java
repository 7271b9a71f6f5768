/*
 * Runs two external tools located as classpath resources: mediaToImage has mplayer.exe dump one
 * frame of a video as a JPEG under tempdir/<childdir> and returns that file, while convertImages
 * has imagesconvert.exe write a resized copy of an image. If a tool resource is not found,
 * mediaToImage returns null and convertImages does nothing; closeStreams releases a process's
 * pipes after each run.
 */
package com.hr.piclib;

import java.io.File;
import java.net.URL;

public class ImageUtil {
	public ImageUtil() {
	}

	public static void main(String[] ars) throws Exception{
	}
	
	public File mediaToImage(String sourcefile,String childdir){
		URL url=this.getClass().getClassLoader().getResource("mplayer.exe");
		if(url==null){
			return null;
		}
		String fpath=url.getPath();
		File frar=new File(fpath);
		File imgfile=null;
		if(frar.exists()){
			// tempdir is a relative path, so it resolves against the process working directory.
			imgfile=new File("tempdir");
			if(!imgfile.exists()){
				imgfile.mkdirs();
			}
			String[] cmd=new String[]{frar.getAbsolutePath(),sourcefile,"-sb","1000","-nosound","-vo",
				"jpeg:outdir="+imgfile.getName()+"\\"+childdir,"-frames","1"};
			Process pro = null;
			try{
				//启动外部命令，读取其输出直到出现结束标志或读取次数用完
				pro = Runtime.getRuntime().exec(cmd);
				
				byte[] buf =new byte[1024];
				// Reads at most 20 output chunks with a 100 ms pause between them. The streams
				// are then closed and the process is waited for.
				for(int i = 1;i <= 20; i++){
					int n = pro.getInputStream().read(buf,0,1024);
					
					if(n <= 0){
						break;
					}
					
					String str = new String(buf, 0, n);
					
					if(str.indexOf("End of file") != -1){ //表示读结束标志
						break;
					}
					
					Thread.sleep(100);
				}
				closeStreams(pro);
				pro.waitFor();
			}catch(Exception ex){
				ex.printStackTrace();
			}finally{
				if(pro!=null){
					closeStreams(pro);
				}
			}
			
			// 00000001.jpg is the frame file the tool is expected to write; the File is returned
			// whether or not it was written, so callers check exists().
			imgfile=new File(imgfile,childdir+"/"+"00000001.jpg");
		}
		return imgfile;
	}
	
	public void convertImages(String sourcefile,String targetfile,int width,int height){
		URL url=this.getClass().getClassLoader().getResource("imagesconvert.exe");
		if(url==null){
			return;
		}
		String fpath=url.getPath();
		File frar=new File(fpath);
		if(frar.exists()){
			String[] cmd=new String[]{frar.getAbsolutePath(),"-sample",width+"x"+height,
				sourcefile,targetfile};
			try{
				//启动外部命令，不等待其结束
				closeStreams(Runtime.getRuntime().exec(cmd));
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}

	private static void closeStreams(Process pro){
		try{ pro.getOutputStream().close(); }catch(Exception ex){}
		try{ pro.getInputStream().close(); }catch(Exception ex){}
		try{ pro.getErrorStream().close(); }catch(Exception ex){}
	}
}
