/*
 * Starts a hidden COM automation server for "word.Application" through Jawin, hands out its
 * dispatch pointer, and on end quits it, releases it and uninitializes COM. Start must come first;
 * errors are swallowed, so a failed start leaves the pointer null.
 */
package com.hr.oa;

import org.jawin.DispatchPtr;
import org.jawin.win32.Ole32;

class OLEOP {

    private DispatchPtr docApp = null;

    public void startDocOle(){
        try{
            Ole32.CoInitialize();
            docApp = new DispatchPtr("word.Application");
            docApp.put("Visible",false);
        }catch(Exception ex){}
    }

    public DispatchPtr getDocumentApp(){
        return this.docApp;
    }

    public void endDocOle(){
        try{
            docApp.invoke("quit",new Integer(0));
        }catch(Exception ex){}
        try{
            if(docApp != null) docApp.close();
        }catch(Exception ex){}
        try{
            Ole32.CoUninitialize();
        }catch(Exception ex){}
    }

}
