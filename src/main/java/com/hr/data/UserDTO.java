/*
 * Holds one user's profile fields through plain getters and setters, and maps a certificate
 * subject string to a user row. getCertInfo takes the text before the '@' of the first
 * comma-separated element that starts with 'e' once trimmed and lowercased. It queries the user
 * table for that value through the supplied BaseDataOP and returns the found columns as named
 * entries in a MsgParmBean. main runs a standalone name query against the pool.
 */
package com.hr.data;

import com.hr.message.MsgParmBean;
import com.hr.util.BaseDataOP;
import com.hr.util.ConnectionPool;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.tab;

public class UserDTO  {
	private int id;
	private String name;
	private int dept_id;
	private String privatekey;
	private String email;
	private int role;
	private int nbbs;
	private int ngw;

	private int nemail;
	public int getRole() {
		return role;
	}

	public void setRole(int role) {
		this.role = role;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
   public void setDept_id(int dept_id) {
	   this.dept_id = dept_id;
   }
   public  int getDept_id() {
	   return dept_id;
   }
   public void setPrivatekey(String privatekey) {
	   this.privatekey = privatekey;
   }
   public String getPrivatekey() {
	   return privatekey;
   }
   public void setEmail(String email) {
	   this.email = email;
   }
   public String getEmail() {
	   return email;
   }
   public void setNbbs(int nbbs) {
	   this.nbbs = nbbs;
   }
   public int getNbbs(){
	   return nbbs;
   }
   public void setNgw(int ngw) {
	   this.ngw = ngw;
   }
   public int getNgw(){
	   return ngw;
   }
   public void setNemail(int nemail) {
	   this.nemail = nemail;
   }
   public int getNemail(){
	   return nemail;
   }
   /**
    * Copied into every result of getCertInfo under the key certErrorInfo; it starts as an empty
    * string.
    */
   public String certErrorInfo="";
	/**
	 * 从证书字符串中取出email, 并按email查询用户信息.
	 *
	 * @param getCertInfo
	 *            String
	 * @return MsgParmBean
	 */
	public MsgParmBean getCertInfo(String getCertInfo,BaseDataOP op) {
		MsgParmBean MD = new MsgParmBean();
		MD.set("certErrorInfo", certErrorInfo);
		// Double quotes become single quotes here, and single quotes are doubled later when the
		// value is embedded in the SQL literal.
		getCertInfo = IncString.str_Replace(getCertInfo, "\"", "'");
		// With no comma or no '@', email is set to the text null, but a non-empty input still
		// reaches the lookup below with the whole string, and that entry is then overwritten.
		if (getCertInfo == null || getCertInfo.indexOf(",") == -1 || getCertInfo.indexOf("@") == -1) {
			MD.set("email", "null");
		} else {
			String[] arr = Md5.splitOnly(getCertInfo, ",");
			for (int i = 0; i < arr.length; i++) {
				String tempStr = arr[i].trim().toLowerCase();
				int k = tempStr.indexOf("@");
				if (tempStr.startsWith("e") && k != -1) {
					// Example: element ' E=Alice@host ' becomes 'e=alice@host', k is 7, the part
					// before '@' is 'e=alice', and the text after '=' gives 'alice'. If no element
					// matches, the whole string is the lookup value.
					getCertInfo = tempStr.substring(0, k);
					int p = tempStr.indexOf("=");
					getCertInfo = getCertInfo.substring(p + 1).trim();
					break;
				}
			}
		}
		if (getCertInfo != null && !getCertInfo.equals("")) {
			// This placeholder stays unless a row is found, in which case the row's email overwrites it.
			MD.set("email", "heikeMan");
			String sql = new StringBuffer().append("select id,email,name,dept_id,Privatekey,by4 ").append(
					" from ").append(tab.get("UserInfo", "runadmin")).append(" where email='")
					.append(IncString.str_Replace(getCertInfo, "'", "''"))
					.append("'").toString();

			String[] myArr = op.queryLine(sql);
			myArr = IncString.formatNull(myArr);
			// An empty first column counts as no matching row; otherwise the six selected columns
			// are copied in select order.
			if (myArr != null && myArr.length > 0 && !myArr[0].equals("")) {
				MD.set("id", myArr[0]);
				MD.set("email", myArr[1]);
				MD.set("name", myArr[2]);
				MD.set("dept_id", myArr[3]);
				MD.set("Privatekey", myArr[4]);
				MD.set("by4", myArr[5]);
			}
		}
		return MD;
	}
	public static void main(String[] args){
		new UserDTO();

		BaseDataOP op = new BaseDataOP(ConnectionPool.getPool());
		
		System.out.println(op.querySingleData("select name from userinfo"));

	}
}
