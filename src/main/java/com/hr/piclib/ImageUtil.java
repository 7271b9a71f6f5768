package com.hr.piclib;

import java.io.File;

public class ImageUtil {
	public ImageUtil() {
	}

	public static void main(String[] ars) throws Exception{
	}
	
	/**
	 * Returns null when mplayer.exe is not on the classpath. Otherwise it returns
	 * tempdir/childdir/00000001.jpg, even if no frame was written.
	 */
	public File mediaToImage(String sourcefile,String childdir){
		String fpath=this.getClass().getClassLoader().getResource("mplayer.exe").getPath();
		File frar=new File(fpath);
		File imgfile=null;
		if(frar.exists()){
			imgfile=new File("tempdir");
			if(!imgfile.exists()){
				imgfile.mkdirs();
			}
			// One frame without sound is written as JPEG into tempdir\childdir, relative to the
			// working directory.
			String[] cmd=new String[]{frar.getAbsolutePath(),sourcefile,"-sb","1000","-nosound","-vo",
				"jpeg:outdir="+imgfile.getName()+"\\"+childdir,"-frames","1"};
			try{
				//启动外部命令，读取其输出直到出现结束标志或读取次数用完
				Process pro = Runtime.getRuntime().exec(cmd);
				
				byte[] buf =new byte[1024];
				// Reads at most 20 output chunks with a 100 ms pause between them. The process
				// itself is never waited for.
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
			}catch(Exception ex){
				ex.printStackTrace();
			}
			
			imgfile=new File(imgfile,childdir+"/"+"00000001.jpg");
		}
		return imgfile;
	}
	
	public void convertImages(String sourcefile,String targetfile,int width,int height){
		String fpath=this.getClass().getClassLoader().getResource("imagesconvert.exe").getPath();
		File frar=new File(fpath);
		if(frar.exists()){
			// The file is not awaited, so targetfile may not exist yet when this method returns.
			String[] cmd=new String[]{frar.getAbsolutePath(),"-sample",width+"x"+height,
				sourcefile,targetfile};
			try{
				//启动外部命令，不等待其结束
				Runtime.getRuntime().exec(cmd);
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}
}
