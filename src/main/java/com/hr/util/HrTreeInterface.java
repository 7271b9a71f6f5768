/*
 * Contract for a source of department and user rows as string grids, plus settings for a tree that
 * is rendered as a node string.
 */
package com.hr.util;

import com.hr.oa.InterfaceException;

public interface HrTreeInterface {
    public String[][] getDeptInfo(String type) throws InterfaceException ;
    public String[][] getUserInfo(int funcNo) throws InterfaceException ;
    public void setTarget(String type);
    public void setRootName(String type);
    public void setDisplayAll(boolean type);
    public String getNodeStr();
}
