/*
 * Static file helpers: copies whose targets sit under a docfile subdirectory, a copy-then-delete
 * rename, existence checks, directory creation and saving a string to a file. Copies and deletes
 * are delegated to BinaryIO, and the copy methods return its boolean result.
 */
package com.hr.util;

import com.hr.io.BinaryIO;

import java.io.File;
import java.io.IOException;

public class FileOP {
    
    public static boolean ExecCopyFtpToFtp(String FileUrl,String oldFileName, String newFileName){
        String oldFile = FileUrl + "/docfile/" + oldFileName;
        String wfn = FileUrl + "/docfile/" + newFileName; 
        return BinaryIO.copy(oldFile,wfn);
    }


    public static boolean ExecCopyToFtp(String oldFileUrl,String oldFileName, String newFileUrl,String newFileName){
        String oldFile = oldFileUrl + "/" + oldFileName;
        String wfn = newFileUrl + "/docfile/" + newFileName; 
        return BinaryIO.copy(oldFile,wfn);
    }

    public static boolean ExecCopyToFtp(String fullName, String ftpUrl,String newFileName){
        String wfn = ftpUrl + "/docfile/" + newFileName; 
        return BinaryIO.copy(fullName,wfn);
    }
    public static boolean Rename(String oldName, String newFileName){
       // The source is deleted only after BinaryIO.copy reports success, so a failed copy leaves
       // the original in place; the result of the delete is not returned.
       boolean returnB = BinaryIO.copy(oldName,newFileName);
       if(returnB){
         BinaryIO.delete(oldName);
       }
       return returnB;
    }

   public static boolean existsFtpFile(String ftpUrl,String fileBaseName){
       String fileName = ftpUrl +"/docfile/" + fileBaseName;
       File f = new File(fileName);
       return f.exists();
   }

   public static boolean exists(String fileName){
       File f = new File(fileName);
       return f.exists();
   }

   public static boolean mkdirs(String fileName){
       File f = new File(fileName);
       // Returns false when the directory already exists as well as when creation fails, as
       // File.mkdirs does.
       return f.mkdirs();
   }

   public static void saveStringToFile(String fileName,String content)
   {
      File f = new File(fileName) ;
      try{
          // getBytes uses the platform default charset; an IOException is printed and then
          // rethrown unchecked.
          BinaryIO.saveBytesToFile(content.getBytes(),f);
      }catch(IOException e)
      {
          System.err.println(e) ;
          throw new RuntimeException(e) ;
      }
    }


  /**
   * @param args the command line arguments
   */
  public static void main(String[] args) {
     mkdirs("c:/MobileMsg/200412120012_1305435435_99_3");
  }

}
