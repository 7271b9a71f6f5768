package com.hr.plat.common;

/**
 * Page-event handler for info documents: it lets a request parameter override the displayed table
 * and maps button presses to save or delete actions and a forward URL.
 */
public class InfoDocumentEventDispatcher extends DocumentEventDispatcher
{
    /**
     * 根据请求参数fromTableName来定制显示的表
     */
    public String formatTableName(String dbId, String dbName, String tableId,
            String tableName, RequestBean context)
    {
        // A non-blank fromTableName request parameter replaces the configured table name; a blank
        // one keeps it.
        String fromTableName = context.getParmValue("fromTableName").trim();
        if (!fromTableName.equals(""))
        {
            return fromTableName;
        }
        return tableName;
    }

    /**
     * 添加资料前的校验触发事件
     */
    public String submitBefore(RequestBean context) throws Exception
    {
        return null;
    }
    
    /**
     * 添加资料后的校验触发事件
     */
    public String submitAfter(RequestBean context) throws  Exception {
        return null;
    }
    
    /**
     * 根据按扭的值而有不同的行为
     * 如保存,则按标准的保存动作进行动作
     * 最后返回对应的转向地址
     */
    public String dispatchButtonEvent(String buttonId, InfoDocument docop,
            RequestBean context) throws Exception
    {
        // addButton saves and stores the returned key as the document's primary key, and delButton
        // deletes and clears the key. Other buttons change no data and only choose a forward.
        if (buttonId.equals("addButton"))
        {
            DBResultSetDataOP dbresultsetdataop = docop.getDbresultsetdataop();
            docop.setAppPrimaryKey(dbresultsetdataop.saveData());
        } else if (buttonId.equals("delButton"))
        {
            DBResultSetDataOP dbresultsetdataop = docop.getDbresultsetdataop();
            dbresultsetdataop.deleteData();
            docop.setAppPrimaryKey("");
        } 
        String returnForwardValue = null;
        String[][] forwardArray = docop.getActionforward();
        int forwardArrayLen = forwardArray == null ? 0
                : forwardArray.length;
        // The loop does not stop at a match, so the last entry that is "all" or equals buttonId
        // wins. For example, with [["all","a"],["addButton","b"]] an addButton press forwards to
        // b, and in reverse order to a. Null is returned when nothing matches.
        for (int i = 0; i < forwardArrayLen; i++)
        {
            String actionid = forwardArray[i][0];
            String urlstr = forwardArray[i][1];
            if (actionid.equals("all"))
            {
                returnForwardValue = docop.getDbresultsetdataop().parseVars(
                        urlstr);
            } else if (actionid.equals(buttonId))
            {
                returnForwardValue = docop.getDbresultsetdataop().parseVars(
                        urlstr);
            }
        }
        return returnForwardValue;
    }
}
