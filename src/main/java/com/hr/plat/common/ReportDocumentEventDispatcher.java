/*
 * Report dispatcher, used for type 3. It can list the public methods declared on the runtime class
 * that return EMSTabelData from a single RequestBean, and lets a fromTableName request parameter
 * replace a table name.
 */
package com.hr.plat.common;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**<p>Title: 可执行类分配器</p>
 * @extends DocumentEventDispatcher
 * <p>Description:给用户开发对象的公有方法提供类方法调用</p>
 */
public class ReportDocumentEventDispatcher extends DocumentEventDispatcher{

	/**得到用户自己定义的访问方法
	 * @return
	 */
	public List getUserDefineEMSTableDataMethod() {
		// getDeclaredMethods reads the runtime subclass, so only methods it declares itself are
		// found, not inherited ones.
		Method[] methods=this.getClass().getDeclaredMethods();
		int len=methods==null?0:methods.length;
		List methodlists=new ArrayList();
		for(int i=0;i<len;i++){
			Method method=methods[i];
			if(Modifier.isPublic(method.getModifiers())){
				//只收集返回EMSTabelData且唯一参数为RequestBean的公有方法
				try{
					// If either class cannot be found, the exception is swallowed and the method
					// is skipped.
					if(method.getReturnType().equals(Class.forName("com.hr.plat.common.EMSTabelData"))){
						Class[] parms=method.getParameterTypes();
						int parmLen=parms==null?0:parms.length;
						boolean valide=(parmLen==1);
						if(valide && !(parms[0].equals(Class.forName("com.hr.plat.common.RequestBean")))){
							valide=false;
						}
						if(valide) methodlists.add(method);
					}
				}catch(Exception ex){
				}
			}
		}
		return methodlists;
	}
	/**这个方法能被 classSaveName 代码重载，对表名的格式化
	 * @see DocumentEventDispatcher
	 * @userdefinemethod fromTableName
	 */
	public String formatTableName(String dbId,String dbName,String tableId,String tableName,RequestBean context){
		//确保参数完整性
		String fromTableName=context.getParmValue("fromTableName").trim();
		// A non-blank fromTableName, trimmed, wins over the given tableName.
		if(!fromTableName.equals("")) return fromTableName;
		return tableName;
	}
    /**
     * @param args
     */
    public static void main(String[] args) {
    	ReportDocumentEventDispatcher dd=new ReportDocumentEventDispatcher();
    	dd.getUserDefineEMSTableDataMethod();
    }
}
