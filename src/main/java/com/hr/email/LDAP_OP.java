/*
 * Manages user entries in an LDAP directory through one shared JNDI DirContext. LDAP_OP_Bind opens
 * ctx, every other operation uses it, and closeCtx ends the session, so binding must succeed
 * first. Server and port are read at bind time, so their setters belong before the bind; baseDN is
 * read on every call. User DNs are built as cn=<escaped name>,baseDN, and lookups search baseDN by
 * sn. New and updated mailbox attributes are copied from the adminUser entry with its name swapped
 * for the target user's, and passwords are written to UnicodePwd as quoted UTF-16LE bytes; most
 * operations log failures, while updateADPwd and getDN throw ADException.
 */
package com.hr.email;

import com.hr.util.Log;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Rdn;

public class LDAP_OP {
	
	   /**
	    * JNDI provider class for LDAP, passed as INITIAL_CONTEXT_FACTORY when binding.
	    */
	   private String initialContextFactory = "com.sun.jndi.ldap.LdapCtxFactory";
       private String ldapServer = "localhost";
       /**
        * Port 636 makes the bind use the ssl security protocol; any other port sets simple
        * authentication instead.
        */
       private int ldapPort = 389;
       /**
        * Null until a successful bind; the operations that use it catch the resulting exception,
        * apart from test, which lets it propagate.
        */
       public  DirContext ctx = null;     
       /**
        * Root for user DNs and for the sn searches; setDN replaces it.
        */
       private String baseDN="cn=Users,dc=example,dc=com";
       /**
        * Attributes requested for each match; searchAttributes overwrites this list with any
        * non-empty array it receives, so after a lookup it holds the last requested names.
        */
       private String[] attributeNames = {"mail","name","sn","cn","displayName","userPrincipalName","mailNickname"};
       /**
        * Account whose entry serves as the template for mail attributes in buildAttributes; its
        * name is replaced by the new user's name in the copied values.
        */
       private String adminUser="ftpadmin";
       
       public boolean LDAP_OP_Bind(String username,String passwd){
    	   boolean iscon = true;
    	   try{
	            Hashtable env = new Hashtable();
	            env.put(Context.INITIAL_CONTEXT_FACTORY, initialContextFactory);
	            env.put(Context.PROVIDER_URL, new StringBuffer().append("ldap://").append(ldapServer).append(":").append(ldapPort).toString());
	            if(ldapPort==636){
	                env.put(Context.SECURITY_PROTOCOL, "ssl");
	            }
	            else{
	            	 env.put(Context.SECURITY_AUTHENTICATION ,"simple");
	            }
	            env.put(Context.SECURITY_PRINCIPAL ,userDN(username));
	            env.put(Context.SECURITY_CREDENTIALS, passwd);
	            ctx = new InitialDirContext(env);
	       }
	       catch(Exception e){
	    	   Log.error(this, "-连接LDAP服务器错误-", e);	      	
	    	   e.printStackTrace();
	    	   iscon = false;
	       }
	       return iscon;
       }
       
       /**
        * Rdn.escapeValue keeps special characters from changing the DN's structure: "a,b" becomes
        * cn=a\,b,<baseDN> rather than an extra RDN.
        */
       private String userDN(String username){
    	   return new StringBuffer().append("cn=").append(Rdn.escapeValue(username)).append(",").append(baseDN).toString();
       }
       
       /**
        * 设置服务器
        * @param servername
        */
       public void setLdapServer(String servername){
    	   this.ldapServer = servername;
       }
       
       /**
        * 设置端口号
        * @param port
        */
       public void setLdapPort(int port){
    	   this.ldapPort = port;
       }
       
       /**
        * 设置用户DN名
        * @param dnname
        */
       public void setDN(String dnname){
    	   this.baseDN = dnname;
       }
       
       /**
        * 搜索具体的属性值
        * @param name
        * @param inAttrs
        */
       public String getUserOneInfo(String name,String inAttrs){
    	    String[] array = {inAttrs};
    	    array = searchAttributes(name,array,0);
    	    if(array==null || array[0]==null){
    	    	  return "";
    	    }
    	    else
    	    {
    	          return array[0];
    	    }
       }
       
       /**
        * 表示取一个属性中的所有列表值
        * @param username
        * @param attribute
        */
       public String[] getOneAttributes(String username,String attribute){
     	    String[] array = {attribute};
     	    array = searchAttributes(username,array,1);
     	    if(array==null){
     	    	return new String[0];
     	    }
     	    else
     	    {
     	        return array;
     	    }
       }
       
       
       
       /**
        * Searches the subtree under baseDN for entries whose sn equals name and re-reads each
        * match by its full DN. findtype 0 fills one slot per requested attribute with its first
        * value or an empty string; findtype 1 replaces the array with all values of the first
        * requested attribute. Exceptions are logged and whatever returnArr holds at that moment is
        * returned, null if the search itself failed.
        */
       private String[] searchAttributes(String name,String[] inAttrs,int findtype){
    	      // Replaces the shared attributeNames field, so this list persists into later calls.
    	      if(inAttrs!=null && inAttrs.length>0){
    	           attributeNames=inAttrs;
    	      }
    	      String[] returnArr = null;
              try
              {
                 SearchControls scon = new SearchControls();
                 scon.setSearchScope(SearchControls.SUBTREE_SCOPE);
                 // the name is passed as a filter argument so that JNDI escapes it
                 NamingEnumeration ne = ctx.search(baseDN,"sn={0}",new Object[]{String.valueOf(name)},scon);
                 // Allocated before iterating, so a search with no matches yields an array of
                 // nulls rather than null.
                 returnArr = new String[attributeNames.length];
                 // The filter is an exact match on sn. If several entries match, each match
                 // overwrites the array, so the last entry wins.
                 while (ne.hasMore())
                 {
                            SearchResult result = (SearchResult)ne.next();
                            // result.getName() is relative to the search base, so appending baseDN
                            // rebuilds the full DN, e.g. cn=bob becomes
                            // cn=bob,cn=Users,dc=example,dc=com; only the requested attributes are
                            // fetched.
                            Attributes attrs = ctx.getAttributes(new StringBuffer().append(result.getName()).append(",").append(baseDN).append("").toString(),attributeNames);
                            if(findtype==0){
	                            for(int i=0;i<attributeNames.length;i++){
	                                  Attribute attr = attrs.get(attributeNames[i]);
	                                  String attrvalue = "";
	                                  if(attr!=null){
	                                     // Only the first value is kept in this mode; a non-string
	                                     // value fails the cast and ends the search through the
	                                     // catch block.
	                                     attrvalue =  (String)attr.get();
	                                  }
	                                  returnArr[i] = attrvalue;
	                            }
                            }
                            else
                            if(findtype==1) {
                            	  Attribute attr = attrs.get(attributeNames[0]);
                                  // A match lacking the attribute leaves attr null, and the
                                  // resulting exception ends the search through the catch block.
                                  int len = attr.size();
                                  returnArr = new String[len];
                                  for(int i=0;i<len;i++){
                                        returnArr[i] = (String)attr.get(i);
                                  }                                                                  
                            }                           
                 }
              }
              catch (Exception e)
              {
            	   Log.error(this, "查找用户信息错误", e);	       
            	   e.printStackTrace();
              }          
              return returnArr;
       }   
       
       
       /**
        * Type 1 adds the creation-only attributes (object classes, names, password, mail); every
        * type adds the mailbox attributes. Each value copied from adminUser costs one directory
        * search, which also resets attributeNames, and without a bound ctx those values come back
        * as empty strings.
        */
       private Attributes buildAttributes(String UserName,String passwd,int type)throws Exception {
           Attributes atts = new BasicAttributes(true);           // ignore case
           if(type==1){
	           Attribute att = new BasicAttribute("objectClass");
	           att.add("top");
	           att.add("person");
	           att.add("organizationalPerson");
	           att.add("user"); 			      
	           atts.put(att);
	           atts.put(new BasicAttribute("sn",UserName));
	           atts.put(new BasicAttribute("cn",UserName));           
	           atts.put(new BasicAttribute("givenName",UserName));         
	           atts.put(new BasicAttribute("userAccountControl","66048"));  //用户帐号是启用状态      
	           atts.put(new BasicAttribute("description","Java Create User")); 
	           atts.put(new BasicAttribute("UnicodePwd",encodePassword(passwd)));        
	           String attrStr = getUserOneInfo(adminUser,"mail").replaceAll(adminUser,UserName);
	           atts.put(new BasicAttribute("userPrincipalName",attrStr));           
	           atts.put(new BasicAttribute("mail",attrStr));
           }
           atts.put(new BasicAttribute("mDBUseDefaults","TRUE"));
           atts.put(new BasicAttribute("SAMACcountName",UserName));          
           atts.put(new BasicAttribute("mailNickname",UserName));
           atts.put(new BasicAttribute("msExchUserAccountControl","0"));      
           atts.put(new BasicAttribute("homeMTA",getUserOneInfo(adminUser,"homeMTA")));          
           atts.put(new BasicAttribute("msExchHomeServerName",getUserOneInfo(adminUser,"msExchHomeServerName")));          
           atts.put(new BasicAttribute("homeMDB",getUserOneInfo(adminUser,"homeMDB"))); 
           // The template's value is reused with the admin name swapped for the new user name, in
           // the same way as the mail address.
           String legacyExchangeDNStr = getUserOneInfo(adminUser,"legacyExchangeDN");
           legacyExchangeDNStr = legacyExchangeDNStr.replaceAll(adminUser,UserName);
           atts.put(new BasicAttribute("legacyExchangeDN",legacyExchangeDNStr));  
           
           // Address-book membership is copied value by value from the admin entry, without
           // renaming.
           String[] attr = getOneAttributes(adminUser,"showInAddressBook");
           Attribute showIn = new BasicAttribute("showInAddressBook");
           for(int i=0;i<attr.length;i++){
        	   showIn.add(attr[i]);
           }           
           atts.put(showIn);
           
           attr = getOneAttributes(adminUser,"proxyAddresses");
           Attribute attprox = new BasicAttribute("proxyAddresses");
           for(int i=0;i<attr.length;i++){
        	   // Null entries appear when the admin lookup finds no match, so they are skipped
        	   // before renaming.
        	   if(attr[i]!=null){
        	       attprox.add(attr[i].replaceAll(adminUser,UserName));
        	   }
           }
           atts.put(attprox);           
           return atts;
       }
      
       
       /**
        * 创建用户
        * @param UserName
        * @param passwd
        */
       public boolean addUser(String UserName,String passwd){
    	   boolean iscreate = true;
    	   try{    		  
    		    Attributes atts = buildAttributes(UserName,passwd,1);         
                ctx.createSubcontext(userDN(UserName), atts);
           }
           catch(Exception e){
        	   iscreate = false;
        	   Log.error(this, "创建用户信息错误", e);
           }
           return iscreate;
       }
       
       /**
        * Wraps the password in double quotes before encoding; exceptions are rethrown unchanged to
        * the caller.
        */
       private byte[] encodePassword(String password) throws Exception{
           try{
               String newVal = new String(new StringBuffer().append("\"").append(password).append("\"").toString());
               // unicodePwd takes UTF-16 little-endian without a byte-order mark. For example,
               // "ab" becomes "\"ab\"", which encodes to 8 bytes.
               return newVal.getBytes( "UTF-16LE" );
           }catch (Exception e){
           	throw e;
           }
       }
       
       /**
        * Type 2 rebuilds only the mailbox attributes from the admin template, and all of them are
        * replaced on the user's entry in one modify. Failures are only logged.
        */
       public void updateEmailInfo(String UserName,String passwd){       
    	   try{  		  
               Attributes attrs = this.buildAttributes(UserName,passwd,2);
               ctx.modifyAttributes(userDN(UserName),DirContext.REPLACE_ATTRIBUTE, attrs);    
           }
           catch(Exception e){
        	   Log.error(this, "修改用户邮箱属性值错误", e);
           }            
       }
       
    /**
     * 修改用户值
     * @param Username
     * @param attrname
     */
       public void updateUserInfo(String Username,String attrname,String attrvalue){
           try{                                       
        	   ModificationItem[] mods = new ModificationItem[1];
        	   Attribute mod0 = new BasicAttribute(attrname, attrvalue);
        	   mods[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, mod0);
        	   ctx.modifyAttributes(userDN(Username), mods); 	           
           }
           catch(Exception e){
        	   Log.error(this, "修改用户属性值错误", e);
           }
       }
       
       /**
        * 修改密码
     * @throws ADException 
        */
       public void updateADPwd(String UserDN,String newpwd) throws ADException{
           try{                                       
        	   ModificationItem[] mods = new ModificationItem[1];
        	   byte[] buf1 = encodePassword(newpwd);
        	   mods[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,new BasicAttribute("UnicodePwd", buf1));
        	   ctx.modifyAttributes(UserDN,mods);
           }
           catch(Exception e){
        	  throw new ADException("修改用户密码错误",-1);
           }
       }
       
      
       /**
        * 修改密码
        */
       public boolean updatePwd(String Username,String newpwd){
           try{                                       
        	   ModificationItem[] mods = new ModificationItem[1];
        	   // The DN is built from the user name under baseDN. A failure is logged and returns
        	   // false.
        	   byte[] buf1 = encodePassword(newpwd);
        	   mods[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,new BasicAttribute("UnicodePwd", buf1));
        	   ctx.modifyAttributes(userDN(Username), mods);    
           }
           catch(Exception e){
        	   Log.error(this, "修改用户密码错误", e);
        	   return false;
           }
           return true;
       }
       
       
       /**
        * Searches the subtree under UnitRootDir for sAMAccountName equal to UserName and returns
        * the distinguishedName of the last match, or an empty string when none matches. Any error,
        * including a match without a distinguishedName attribute, becomes an ADException with code
        * -1.
        */
       public String getDN(String  UserName,String UnitRootDir) throws ADException{
    	   String DN = "";
    	   try{
	    	    SearchControls scon = new SearchControls();
	            scon.setSearchScope(SearchControls.SUBTREE_SCOPE);
	            // the user name is passed as a filter argument so that JNDI escapes it
	            NamingEnumeration ne = ctx.search(UnitRootDir,"sAMAccountName={0}",new Object[]{String.valueOf(UserName)},scon);
	            while (ne.hasMore())
	            {
	            	 SearchResult  result = (SearchResult)ne.next();             	                        	  
                     DN  = (String)result.getAttributes().get("distinguishedName").get();
	            }  
    	   }
    	   catch(Exception ex){
    		   throw new ADException("没有找到DN名",-1);
    	   }
    	   return DN;
       }
       
       
       /**
        * 删除帐户
        * @param Username
        */
       public void deleteUser(String Username){
            try{  			
                ctx.destroySubcontext(userDN(Username));
            }
            catch(Exception e){
            	Log.error(this, "删除用户错误", e);
            }
       }
       
       
       /**
        * 关闭连接
        */
       public void closeCtx(){
           try{
        	   if(ctx!=null){
        	      ctx.close();
        	   }
           }
           catch(Exception e1){
                   
           }
       }
       
       /**
        * Prints every attribute and value of each entry with an SN under the fixed users
        * container, then the attribute count per entry. Relative names are joined with baseDN, and
        * exceptions propagate to the caller.
        */
       public void test()throws Exception{
    	    SearchControls scon = new SearchControls();
            scon.setSearchScope(SearchControls.SUBTREE_SCOPE);
            NamingEnumeration ne = ctx.search("cn=Users,dc=example,dc=com","SN=*",scon);
            while(ne.hasMore()){
              SearchResult result = (SearchResult)ne.next();
              Attributes attrs = ctx.getAttributes(new StringBuffer().append(result.getName()).append(",").append(baseDN).append("").toString());
              int n=0;
              System.out.println("--------------------------------------------------------");
              for(NamingEnumeration attne = attrs.getAll();attne.hasMore();){
                   Attribute att = (Attribute)attne.next();
                   System.out.println(new StringBuffer().append("<--------------").append(att.getID()).append("-------------->").append(att.size()).toString());
                   for(int i=0;i<att.size();i++){
                       System.out.println(att.get(i));
                   }
                   n++;
              }
              System.out.println(new StringBuffer().append("-----------------------").append(n).append("---------------------------------").toString());
            }       
       }
       
       /**
        * Binds over port 636 using the trust-store system properties, dumps the user entries with
        * test, prints whether the bind succeeded and closes the context.
        */
       public static void main(String[] args) throws Exception{
    	   System.setProperty("javax.net.ssl.trustStore", "c:\\ca\\ldap");
    	   System.setProperty("javax.net.ssl.trustStorePassword", "TRUSTSTORE_PASSWORD");
    	   System.setProperty("javax.net.debug","all");
    	   LDAP_OP OP1 = new LDAP_OP();
    	   OP1.setLdapServer("10.1.1.101");
    	   OP1.setLdapPort(636);
    	   OP1.setDN("cn=Users,dc=example,dc=com");
    	   boolean isCon = OP1.LDAP_OP_Bind("ftpadmin","ADMIN_PASSWORD");          
    	   OP1.test();
    	   System.out.println(isCon);  
    	   OP1.closeCtx();
       }       
}
