/*
 * Rebuilds a Word body document with a red-header template through COM automation. First it copies
 * the body to a generated file next to it. It then opens the original in a hidden Word instance,
 * cuts all of its content and inserts the template. Next it walks the template's bookmarks: the
 * body bookmark receives the copy and every other bookmark receives text looked up from the
 * supplied values. Finally it saves over the original path. The fields sourceZW and doubleZwFile
 * are set at the start of AddRedHeadUseBookMark and read later by fillBookmarks, so fillBookmarks
 * only works inside that call.
 */
package com.hr.win32;

import com.hr.io.BinaryIO;
import com.hr.message.MsgParmBean;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.d;

import java.io.File;

import org.jawin.DispatchPtr;
import org.jawin.win32.Ole32;

/**
 * 利用书签操作word文档
 * 结构为：具有一个书签，名称为"公文正文"，在这个位置上插入正文,其它的书签名称需和表单上的对应
 *
 */

public class WordByBookMark {

  String havaAddRedHeader = "已有红头标签";
  /**
   * Bookmark name whose position receives the body copy; fillBookmarks compares it against the
   * trimmed bookmark name.
   */
  String zhengwenSign = "公文正文";
  boolean isDouble = false;
  /**
   * Path of the temporary body copy for the current call; fillBookmarks passes it to InsertFile,
   * and it is deleted at the end of the call.
   */
  String doubleZwFile = null;

  /**
   * Set to the body path on each call; fillBookmarks inserts the copy only when this is non-null.
   */
  String sourceZW = null;

  private boolean fileExists(String filepath) {
    File ff = new File(filepath);
    return ff.exists();
  }

  /**
   * Both templeName and currentZw must exist or an exception is thrown before Word starts; on
   * success currentZw is overwritten with the headed document.
   */
  public void AddRedHeadUseBookMark(MyHash MyReadParm, //需要替换的值
                                    MsgParmBean args, String templeName,
                                    String currentZw) throws Exception {
    if (!fileExists(templeName)) {
      throw new Exception("模板文件不存在,无法加盖红头！！！！");
    }
    if (!fileExists(currentZw)) {
      throw new Exception("正文不存在,无法加盖红头！！！！");
    }

    sourceZW = currentZw;

    // A separate copy is needed because the opened original has its whole content cut before the
    // template goes in, so the body must be re-inserted from another file.
    doubleZwFile = d.addPath(IncString.basePath(currentZw),
                             Md5.md5(10) + ".doc");

    BinaryIO.copy(currentZw, doubleZwFile);
    if (!fileExists(doubleZwFile)) {
      throw new Exception("文件拷贝出错！！！！");
    }

    DispatchPtr app = null;
    DispatchPtr wjbhSelection = null;
    DispatchPtr addoc = null;
    // Records whether CoInitialize succeeded, so the finally block only calls CoUninitialize to
    // match a completed initialization.
    boolean comInit = false;

    try {
      Ole32.CoInitialize();
      comInit = true;
      app = new DispatchPtr("word.Application");
      app.put("Visible", false); // 执行时不显示word

      // 取得文档管理器
      DispatchPtr documents = (DispatchPtr) app.get("Documents");

      // 打开当前文档
      DispatchPtr zwObj = (DispatchPtr) documents.invokeN("Open", new Object[] { sourceZW });
      DispatchPtr ActiveWindow = (DispatchPtr) app.get("ActiveWindow");
      DispatchPtr View = (DispatchPtr) ActiveWindow.get("View");
      Object arr = new Integer(3);
      View.put("Type", arr);

      DispatchPtr ActiveDocument = (DispatchPtr) app.get("ActiveDocument");
      // Tracking is turned off before the cut, insert and typing steps so they are not recorded as
      // revisions; AcceptAllRevisions afterwards commits any tracked changes that remain from the
      // source.
      ActiveDocument.put("TrackRevisions", new Boolean(false));

      insertTemplate(app, templeName, MyReadParm, args);

      ActiveDocument.invokeN("AcceptAllRevisions", new Object[] { });

      // Saving under currentZw replaces the original body file with the merged result.
      ActiveDocument.invokeN("saveas", new Object[] { currentZw });

    }
    catch (Exception ex) {
      ex.printStackTrace();
      throw ex;
    }
    finally {
      // CoUninitialize runs whenever COM was initialized. Errors while shutting down are only
      // logged, so an exception from the try block still reaches the caller.
      if (app != null) {
        try {
          // Quit runs even when the try block failed, so the hidden Word process does not keep
          // running.
          app.invoke("quit", new Integer(0));
        }
        catch (Exception e) {
          Log.error(e.getMessage());
        }
        try {
          app.close();
        }
        catch (Exception e) {
          Log.error(e.getMessage());
        }
      }
      if (comInit) {
        try {
          Ole32.CoUninitialize();
        }
        catch (Exception e) {
          Log.error(e.getMessage());
        }
      }
    }

    // Deleted after Word has quit and released its handles on the copy.
    new File(doubleZwFile).delete();

  }

  /**
   * Each bookmark is selected so that InsertFile or TypeText replaces its range. The body bookmark
   * gets the copy; any other name is wrapped in brackets, for example 文件编号 becomes [文件编号], and the
   * text that Word.addSpace returns for it is typed in.
   */
  private void fillBookmarks(DispatchPtr appObj, MyHash MyReadParm,
                             MsgParmBean bean) throws Exception {
    try {

      DispatchPtr ActiveDocument = (DispatchPtr) appObj.get("ActiveDocument");
      DispatchPtr Bookmarks = (DispatchPtr) ActiveDocument.get("Bookmarks");
      int cou = IncString.formatInt(Bookmarks.get("count").toString());
      int i_havaAddRedHeader = 0;

      // Word bookmark collections are 1-based. The count is read once before the loop, which
      // walks from the end so a bookmark removed by overwriting leaves lower indices in place.
      for (int j = cou; j >= 1; j--) {

        Object arr3 = new Integer(j);
        DispatchPtr item = (DispatchPtr) Bookmarks.invoke("Item", arr3);
        String itemName = item.get("Name").toString().trim();
        item.invoke("Select");

        DispatchPtr selectPart = (DispatchPtr) appObj.get("Selection"); ;
        if (itemName.equals(zhengwenSign)) {
          if (null != sourceZW) {
            selectPart.invokeN("InsertFile", new Object[] { doubleZwFile }); // 插入正文副本
          }

        }
        else {
          String val = Word.addSpace(MyReadParm, "[" + itemName + "]", bean);

          selectPart.invoke("TypeText", val);
        }
      }

    }
    catch (Exception ex) {
      ex.printStackTrace();
      throw ex;

    }
  }

  /**
   * Order matters: WholeStory plus Cut empties the opened body, and InsertFile then brings in the
   * template whose bookmarks fillBookmarks reads from ActiveDocument.
   */
  private void insertTemplate(DispatchPtr appObj, String templeFile,
                              MyHash MyReadParm, MsgParmBean args) throws Exception {
    try {
      DispatchPtr selectPart = (DispatchPtr) appObj.get("Selection"); ; // 得到当前光标

      selectPart.invokeN("WholeStory", new Object[] { });
      selectPart.invokeN("Cut", new Object[] { });

      selectPart.invokeN("InsertFile", new Object[] { templeFile }); // 插入模板

      fillBookmarks(appObj, MyReadParm, args);

    }
    catch (Exception ex) {
      ex.printStackTrace();
      throw ex;
    }

  }

  /**
   * Sample run with fixed C: paths, using placeholder values for each bookmark.
   */
  public static void main(String[] args) throws Exception {
    WordByBookMark wordByBookMark1 = new WordByBookMark();

    MyHash ss = new MyHash();
    ss.set("份数", "份数");
    ss.set("印发日期", "印发日期");
    ss.set("发送单位", "发送单位");
    ss.set("文件编号", "文件编号");
    ss.set("核稿", "核稿");
    ss.set("签发人", "签发人");
    ss.set("编辑", "编辑");
    MsgParmBean arg = new MsgParmBean();
    arg.set("wjbh", "sdafdsfdsfdsafsdf");
    wordByBookMark1.AddRedHeadUseBookMark(ss, arg, "c:\\qhkx.doc",
                                          "c:\\content.doc");
  }
}
