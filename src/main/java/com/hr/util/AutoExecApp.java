/*
 * Thread that runs one scheduled job described by a command string, either as an operating-system
 * command or as a Java class whose static main(String[]) is invoked by reflection. The constructor
 * splits the string into a class name and space-separated arguments. run picks the mode from
 * isExeApp and logs failures instead of throwing them.
 */
package com.hr.util;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AutoExecApp extends Thread {
    /**
     * Splits at the first space, so "com.x.Job a b" yields class com.x.Job and arguments from
     * Md5.splitOnly("a b", " "). A blank class part, as with a leading space, throws.
     */
    public AutoExecApp(boolean isExeApp, String importParm) throws Exception {
        this.isExeApp = isExeApp;
        int posBlank = importParm.indexOf(" ");
        String classN = "";
        String ParmString = "";
        if (posBlank == -1) {
            classN = importParm;
        } else {
            classN = importParm.substring(0, posBlank);
            ParmString = importParm.substring(posBlank).trim();
        }

        if (classN == null || classN.trim().equals("")) {
            throw new Exception("参数错误！！ ");
        }

        this.importParm = importParm;
        this.myClass = classN.trim(); //把带参数的去掉
        if (ParmString != null) {
            parmS = Md5.splitOnly(ParmString, " ");
        }
    }

    boolean isExeApp = false;
    String importParm = "";
    String myClass = "";
    String[] parmS = null;

    public void run() {
        Log.debug(isExeApp +"  "+ importParm);
        if (isExeApp) {
            try {
                // The whole command string is executed, not just the class part.
                final Process proc = Runtime.getRuntime().exec(importParm);
                // Stdin is closed, and stderr is read on its own thread while stdout is read here,
                // so the child cannot stall on a full pipe; run returns once stdout ends.
                proc.getOutputStream().close();
                new Thread() {
                    public void run() {
                        drain(proc.getErrorStream());
                    }
                }.start();
                drain(proc.getInputStream());
            } catch (Exception ex) {
                String errInfo = "";
                if (ex != null) {
                    errInfo = ex.getMessage();
                }
                Log.error(importParm + "执行错误：原因（" + errInfo + "）");
            }

        } else {

            try {

                int len = 0;
                if (parmS != null && parmS.length > 0) {
                    len = parmS.length;
                }
                for (int i = 0; i < len; i++) {
                    parmS[i] = IncString.formatNull(parmS[i]).trim();
                }

                Class mainClass = Class.forName(myClass);
                Method mainMethod = mainClass.getMethod("main",
                        stringArrayClass==null? (stringArrayClass = classLiteral("[Ljava.lang.String;")):stringArrayClass);
                // The array is wrapped in Object[] so it reaches main as its single String[]
                // argument instead of being spread as varargs.
                mainMethod.invoke(null, new Object[] {parmS});
            } catch (InvocationTargetException ex) {
                String errinfo = "";
                if (ex != null) {
                    // The logged message comes from the exception thrown inside main, not from the
                    // reflective wrapper.
                    errinfo = ex.getCause().getMessage();
                }

                if (errinfo == null) {
                    errinfo = "";
                }
                Log.error("定时器实现类错误，原因：" + errinfo);
                Log.error(ex);
            } catch (Exception ex) {
                Log.error("定时器实现类错误。");
                Log.error(ex);

            }

        }
    }

    public static void main(String[] args) {

    }
    /**
     * String[] class, resolved by classLiteral on first use and cached here.
     */
    static Class stringArrayClass;

    /**
     * Reads into a 1 KB buffer until end of stream, discards the bytes, and closes the stream in
     * every case; read errors are ignored.
     */
    private static void drain(InputStream in) {
        try {
            byte[] buf = new byte[1024];
            while (in.read(buf) != -1) {
            }
        } catch (IOException e) {
        } finally {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
    }
    
    static Class classLiteral(String className) {
		  try {
		    return Class.forName(className);
		  } catch (ClassNotFoundException e) {
		    throw (NoClassDefFoundError)(new NoClassDefFoundError().initCause(e));
		  }
		}
}
