/*
 * Mutable holder for one timer run. It holds a thread reference and name and a process, plus
 * settings such as user, paths, wait and retry periods, executable, parameters and run count. Each
 * field has a plain getter and setter with no checks or derived values. AutoExecActionOnTime
 * creates one bean per started timer, sets its thread and stores it in ConfigInfo.hash under the
 * timer name. It later reads the bean back to test whether that thread is alive.
 */
package com.hr.util;

import java.io.Serializable;

public class AutoExecProcessBean implements Serializable {
    /**
     * All fields start at their defaults: null references and zero numbers.
     */
    public AutoExecProcessBean() {
    }

    //存放定时器实现类的线程引用
    private Thread thread;

    //存放定时器当前线程名
    private String currentThreadName;

    //存放进程
    private Process process;

    private String fileExt; //文件后缀

    private String userName; //用户名

    private int userID; //用户ID
    private String mySign; //进程唯一标识符
    private String returnPath; //定时器返回路径

    private String gpk;
    private long maxPeriod; //最大等待时间
    private long redoPeriod; //失败后重试的sleep时间
    private String exeFile; //执行文件
    private String beforeParm; //参数前置
    private String parmXml; //参数
    private String sessionid;

    private String unit;

    /**
     * Stored as given; nothing here rejects a zero or negative count.
     */
    private int amount; //总共执行多少次

    public static void main(String[] args) {

    }

    /**
     * runTimerThread sets this before it stores the bean and starts the thread, and later calls
     * getThread().isAlive() to decide whether to restart.
     */
    public void setThread(Thread thread) {
        this.thread = thread;
    }

    public Thread getThread() {
        return this.thread;
    }

    public void setCurrentThreadName(String currentTimerNameParm) {
        this.currentThreadName = currentTimerNameParm;
    }

    /**
     * Read by runTimerThread only for its debug log of the running timer.
     */
    public String getCurrentThreadName() {
        return this.currentThreadName;
    }

    public void setProcess(Process process) {
        this.process = process;
    }

    public Process getProcess() {
        return process;
    }

    public void setFileExt(String fileExt) {
        this.fileExt = fileExt;
    }

    public String getFileExt() {
        return fileExt;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public int getUserID() {
        return userID;
    }

    public void setMySign(String mySign) {
        this.mySign = mySign;
    }

    public String getMySign() {
        return mySign;
    }

    public void setReturnPath(String returnPath) {
        this.returnPath = returnPath;
    }

    public String getReturnPath() {
        return returnPath;
    }

    public void setGpk(String gpk) {
        this.gpk = gpk;
    }

    public String getGpk() {
        return gpk;
    }

    public void setMaxPeriod(long maxPeriod) {
        this.maxPeriod = maxPeriod;
    }

    public long getMaxPeriod() {
        return maxPeriod;
    }

    public void setRedoPeriod(long redoPeriod) {
        this.redoPeriod = redoPeriod;
    }

    public long getRedoPeriod() {
        return redoPeriod;
    }

    public void setExeFile(String exeFile) {
        this.exeFile = exeFile;
    }

    public String getExeFile() {
        return exeFile;
    }

    public void setBeforeParm(String beforeParm) {
        this.beforeParm = beforeParm;
    }

    public String getBeforeParm() {
        return beforeParm;
    }

    public void setParmXml(String parmXml) {
        this.parmXml = parmXml;
    }

    public String getParmXml() {
        return parmXml;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    public String getSessionid() {
        return sessionid;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getUnit() {
        return unit;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getAmount() {
        return amount;
    }

}
