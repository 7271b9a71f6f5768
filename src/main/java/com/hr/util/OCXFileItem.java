/*
 * Base for code that handles each document body and attachment file: subclasses implement
 * parseFile, called once per file after setContextHash has supplied the context map. The
 * constructor gives subclasses a BaseDataOP and the document folder path.
 */
package com.hr.util;

import com.hr.basic.Parm;

/**
 * 开发者可以通过此类去实现电子公文在正文和附件后的逻辑代码，请继承 此类.
 *
 */

public abstract class OCXFileItem {
  protected BaseDataOP op = null; // 数据库操作方法
  protected String ftpDir = null; // 正式文件目录
  protected MyHash parms = null; // 环境变量获取

  public OCXFileItem() {
    op = new BaseDataOP(null);
    // ftpDir comes from RootRealPath in the config, read through op, passed with RunOffice/docfile
    // to d.addPath.
    ftpDir = d.addPath(Parm.getConfigInfo("RootRealPath", op), "RunOffice/docfile");
  }

  /**
   * 先行调用此方法设置FIle基本信息，便于统一的操作
   *
   * @param _parms
   *            MyHash
   */
  public void setContextHash(MyHash _parms) {
    parms = _parms;
  }

  /**
   * 处理某一文件,一个文件调用一次
   *
   * @param serverFileName
   *            String ftpServer中的文件名(即完整路径)
   * @param localFileName
   *            String 本地的文件名称
   * @param localFiledir
   *            String 本地文件名称 目录
   */
  public abstract void parseFile(String serverFileName, String localFileName, String localFiledir);

  /**
   * Prints the context and the given names; parms must be set first, or parms.toString fails on
   * null.
   */
  public void testparseFile(String _serverFileName, String _localFileName, String _localFiledir) {
    System.out.println("-----------------------------------------");
    System.out.println(parms.toString());
    System.out.println("您得定义自己的实现类继承OCXFileItem方法");
    System.out.println("_serverFileName=" + _serverFileName + ";" + "_localFileName=" +
                       _localFileName + ";_localFiledir=" + _localFiledir);
  }

  public static void main(String[] args) {

  }
}
