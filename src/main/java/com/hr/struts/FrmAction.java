package com.hr.struts;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * struts处理，按请求路径查找对应的转发
 */
public class FrmAction extends Action {
   
    
    public static void main(String[] args) {

        // Only builds an instance; has no other effect.
        new FrmAction();
    }
    /**
     * 按请求路径查找对应的ActionForward
     * @param am ActionMapping
     * @param actionForm ActionForm
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     * @return ActionForward
     */
    public ActionForward execute(ActionMapping am, ActionForm actionForm,
        HttpServletRequest request, HttpServletResponse response) {
        // Looks up a forward named exactly as this mapping's own path, for example path "/list"
        // needs a forward named "/list"; null when none is configured.
        return am.findForward(am.getPath());
    }
}
