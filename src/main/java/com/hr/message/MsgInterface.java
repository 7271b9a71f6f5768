/*
 * Declares the two dispatch entry points, message sending and platform actions, each selected by a
 * numeric action-code string.
 */
package com.hr.message;

import com.hr.oa.InterfaceException;

/**
 * 并发消息接口
 */

public interface MsgInterface {

  public boolean sendMess(MsgParmBean args, String msgType)
      throws InterfaceException;

  public boolean oaAction(MsgParmBean args, String msgType)
      throws InterfaceException;
}
