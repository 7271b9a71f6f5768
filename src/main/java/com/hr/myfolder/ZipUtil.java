/*
 * Zips files and folders into GBK-named zip archives, unpacks such archives into a directory, and
 * unpacks rar archives by running a rar.exe found on the classpath. Both zip overloads open one
 * ZipOutputStream and hand each input to the recursive addEntry, which writes directory entries
 * and file bytes under a slash-separated base path. The unzip method checks each entry's target
 * with isInside and returns the Files it wrote. The unrar method drains the tool's error output on
 * a daemon thread, reads its standard output until "All OK", then rebuilds the file list from its
 * "Extracting" lines.
 */
package com.hr.myfolder;

import com.hr.util.Log;
import com.hr.util.Md5;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import org.apache.tools.zip.ZipOutputStream;

/**
 * zip压缩、解压缩以及调用rar.exe解压rar文件的工具类
 */
public class ZipUtil {

	/**
	 * Zips one sample folder; the other two paths in the array go unused.
	 */
	public static void main(String[] args) throws Exception{
		ZipUtil zip=new ZipUtil();
		String [] f={"C:\\tempfile\\学习.txt","C:\\tempfile\\ttt","C:\\tempfile\\学习.doc"};
		zip.zip("C:\\tempfile\\yj.zip",f[1]);

	}
	 /**
     * @param zipFileName 要解压缩的zip文件
     * @param outputDirectory  解压到的目录
     */
    public ArrayList unzip(String zipFileName, String outputDirectory){
        InputStream in = null;
        ZipFile zf = null;
        // The same variable is reused later for every entry's target file.
        File f = new File( outputDirectory );
        ArrayList filelist= new ArrayList();
        if( !f.exists() ) {
			f.mkdirs();
		}
        try{
            // Entry names are decoded as GBK, matching the encoding both zip overloads set when
            // writing.
            zf=new ZipFile( zipFileName, "GBK");
            // The canonical form resolves ".." and links, so isInside can compare real paths.
            String basePath=new File( outputDirectory ).getCanonicalPath();
            Enumeration  e=zf.getEntries();
            while( e.hasMoreElements() ){
                ZipEntry ze=(ZipEntry)e.nextElement();
                if( ze.isDirectory() ){
                    String name=ze.getName();
                    // Directory entry names end with "/", which is cut off, so "docs/" becomes
                    // "docs".
                    name=name.substring( 0, name.length() - 1 );
                    f=new File( outputDirectory + File.separator + name );
                    // Entries whose resolved path falls outside the output directory are skipped
                    // without any file being made.
                    if( !isInside( basePath, f ) ) {
                        continue;
                    }
                    f.mkdirs();
                }
                else {
                    f=new File(outputDirectory + File.separator +
                        ze.getName() );
                    if( !isInside( basePath, f ) ) {
                        continue;
                    }
                    in=zf.getInputStream( ze );
                    // Parent folders are created because a file entry may come before its
                    // directory entry, or without one.
                    f.getParentFile().mkdirs();
                    // The file is listed before it is copied; an entry whose copy fails is
                    // taken out of the result again.
                    filelist.add(f);
                    FileOutputStream out=null;

                    try{
                        out=new FileOutputStream( f );
                        byte []
                            buf=new byte[2048];
                        while( true ){
                            if( in.available() == - 1 )break;
                            int n = in.read( buf, 0, 2048 );
                            if( n <= 0 )break;
                            out.write( buf, 0, n );
                        }
                    }catch(Exception ex){
                    	// A failed copy is printed and dropped from the list; the loop goes on with the next entry.
                    	ex.printStackTrace();
                    	filelist.remove( f );
                    }finally{
                        // Both streams are closed per entry, so each entry opens its own input
                        // stream at the next pass.
                        try{if(out!=null) out.close();}catch(Exception ex){}
                        try{if(in!=null) in.close();}catch(Exception ex){}
                    }
                }
            }
        }catch (Exception e) {
			e.printStackTrace();
			Log.error(this,"解压缩zip文件出错",e);
		}finally{
            try{if( in != null )in.close();}catch(Exception ex){}
            try{if( zf != null )zf.close();}catch(Exception ex){}
        }
        return filelist;
    }

    /**
     * @param zipFileName  要压缩成的zip文件
     * @param inputFile  存放要压缩的文件或文件夹
     *
     */
    public void zip( String zipFileName, String inputFile ){
        ZipOutputStream out=null;

        try{
            File f=new File( inputFile );

            if( f.exists() ){
                // The archive file is created only when the input exists, so a missing input
                // leaves no empty zip behind.
                out=new ZipOutputStream( new FileOutputStream( zipFileName ) );
                out.setEncoding( "GBK" );
                // An empty base makes a folder's own name the top-level entry, so zipping "ttt"
                // gives "ttt/...".
                addEntry( out, f, "" );
            }
        }catch(Exception e){
			e.printStackTrace();
			Log.error(this,"将文件或者文件夹压缩成zip出错",e);
        }finally{
            try{if( out != null )out.close();}catch(Exception ex){}
        }
    }
    /**
     * @param zipFileName  要压缩成的zip文件
     * @param inputFiles  存放要压缩的文件或文件夹
     *
     */
    public void zip( String zipFileName,  String[] inputFiles){
        ZipOutputStream out=null;
        try{
                // Unlike the single-input overload, the archive is created before any input is
                // checked, so when no input exists it still exists, with no entries.
                out=new ZipOutputStream( new FileOutputStream( zipFileName ) );
                out.setEncoding( "GBK" );
            for(int i=0;i<inputFiles.length;i++){
                File f=new File(inputFiles[i]);
                if(f.exists()){
                    addEntry( out, f, "" );
                }
            }
        }catch(Exception e){
			e.printStackTrace();
			Log.error(this,"将文件或者文件夹压缩成zip出错",e);
        }finally{
            try{if( out != null )out.close();}catch(Exception e){}
        }
    }
    public ArrayList unrar(String rarFileName, String outputDirectory){
        Process pro=null;
        StringBuffer uninfo=new StringBuffer();
        boolean ok=false;
        ArrayList filelist= new ArrayList();
        File rarfile=new File(rarFileName);
        if(!rarfile.exists()){
        	return filelist;
        }
        File f=new File(outputDirectory);
        if(!f.exists()){
        	 f.mkdirs();
        }
        try{
        	// The resource URL is turned into a File through its URI, which works only when
        	// rar.exe lies on the file system; otherwise the exception is logged and an empty list
        	// is returned.
        	String fpath = new File(getClass().getClassLoader().getResource("rar.exe").toURI()).getPath();
        	File frar=new File(fpath);
            // The path arguments are quoted so that paths with spaces stay single arguments; "x
            // -o+" asks rar to extract with full paths and overwrite existing files.
            String cmd="\""+frar.getAbsolutePath()+"\" x -o+  \"" +
            		rarFileName+ "\" \""+ outputDirectory+"\""; //执行解压缩的命令
            pro=Runtime.getRuntime().exec(cmd);
            // Reading stderr on its own thread keeps the child from blocking on a full error pipe
            // while stdout is read here.
            drain( pro.getErrorStream() );
            byte [] buf=new byte[1024];
            int n=0;
            while(true){
            	n=pro.getInputStream().read(buf,0,1024);
            	if(n<=0){
            		break;
            	}
            	String str=new String(buf,0,n);
            	uninfo.append(str);
            	// The whole output collected so far is searched, so "All OK" is found even when it
            	// is split across two reads.
            	if(uninfo.indexOf("All OK")!=-1){
            		ok=true;
            		break;
            	}
            	Thread.sleep(100);
            }
        }catch(Exception e){
            Log.error(this,"解压缩Rar文件出错",e);
        }finally{
        	// The process is destroyed once stdout ends or "All OK" appears, without waiting for
        	// its exit code.
        	try{if(pro!=null) pro.destroy();}catch(Exception e){}
        }
        //对解压缩的文件进行操作
        if(ok){
        	// Only output that reached "All OK" is parsed; any other run returns an empty list.
        	String [] temp=Md5.split(uninfo.toString(),"\r\n");
        	for(int i=0;i<temp.length;i++){
        		String tempstr=temp[i].trim();
        		if(tempstr.startsWith("Extracting") && tempstr.endsWith("OK")){
        			String [] fileinfo=Md5.split(tempstr," ");
        			// The second token split out of an "Extracting ... OK" line is taken as the
        			// file's path, and only paths that exist are returned.
        			File tf=new File(fileinfo[1]);
        			if(tf.exists()){
        				filelist.add(tf);
        			}
        		}
        	}
        }

        return filelist;
    }

    private static void drain( final InputStream es ){
        Thread t=new Thread(){
            public void run(){
                byte [] b=new byte[1024];
                try{ while( es.read( b ) != -1 ){} }catch(Exception e){}
            }
        };
        // As a daemon, the drain thread cannot keep the JVM alive if the child never closes its
        // error stream.
        t.setDaemon( true );
        t.start();
    }

    private static boolean isInside( String basePath, File f ) throws IOException{
        String path=f.getCanonicalPath();
        // The trailing separator stops a sibling such as "C:\out2" from matching the base
        // "C:\out".
        String prefix=basePath.endsWith( File.separator ) ? basePath : basePath + File.separator;
        return path.equals( basePath ) || path.startsWith( prefix );
    }

    /**
     * Recursion carries the entry-name prefix in base; zipping folder "ttt" holding "a.txt" and
     * "sub\b.txt" gives "ttt/", "ttt/a.txt", "ttt/sub/" and "ttt/sub/b.txt".
     */
    private void addEntry( ZipOutputStream out, File f, String base ) throws Exception{
            if( !base.endsWith( "/" ) && base.length() > 0 ) {
				base += "/";
			}
            if( f.isDirectory() )
            {
                // Only the top-level call arrives with an empty base, so only the root folder
                // takes its own name here.
                base=base.length() == 0 ? f.getName() + "/" : base;

                File [] fl=f.listFiles();

                out.putNextEntry( new ZipEntry( base ) );

                for( int i=0; i < fl.length; i++ ) {
                    String tembase=base;
					if( fl[ i ].isDirectory() ) {
						// Subfolders get their name added without a slash, which the check at the
						// top of the next call appends.
						tembase=base.length() == 0 ? fl[ i ].getName(): base + fl[ i ].getName();
					}

                    addEntry( out, fl[ i ], tembase );
                }
            }
            else
            {
                String fname=f.getName();

                out.putNextEntry( new ZipEntry( base + fname ) );

                FileInputStream in=null;

                try{
                    in=new FileInputStream( f );

                    byte [] buf=new byte[2048];

                    while( true ){
                        if( in.available() == - 1 ) {
							break;
						}

                        int n = in.read( buf, 0, 2048 );

                        if( n <= 0 ) {
							break;
						}

                        out.write( buf, 0, n );
                    }
                }
                catch( Exception e ) {
					e.printStackTrace();
					// The error is rethrown, so one unreadable file stops the whole archive, and
					// the caller logs it.
					throw e;
				} finally{
                	try{if( in != null ) {
						in.close();
					}}catch(Exception ex){}
				}
            }
    }
}
