/*
 * Checked exception for directory authentication failures; the two-argument constructor sets
 * errorcode, while the no-argument one leaves it at 0.
 */
package com.hr.email;

/**
 * 验证失败异常类
 */
public class ADException extends Exception{

    //0=初始状态，1=无法连接AD服务器 2=AD服务器验证失败，用户名密码不正确，其他的不知道什么问题
    int errorcode;
    String sqlException="";
    String displayErrorInfo="";

    public ADException(){
        sqlException="";
        displayErrorInfo="";
    }

    public ADException(String err,int ret){
        super(err);
        errorcode = -1;
        errorcode = ret;
    }

    public static void main(String[] args) {
        ADException e=new ADException();
    }
}
