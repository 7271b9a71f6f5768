/*
 * Keeps a table of keyword-to-URL pairs and uses it in two ways. exec rewrites or trims that table
 * from request parameters, and addHrefInfo wraps every occurrence of each stored keyword in HTML
 * as a link that opens in a new window. Separately, getContent splits HTML at split-page marker
 * images and returns one page along with the page count. splitContent finds candidate markers and
 * relies on findSplitSign throwing to reject false hits. Constructing the object ensures the table
 * exists.
 */
package com.hr.info;

import com.hr.basic.Parm;
import com.hr.util.BaseDataOP;
import com.hr.util.MyHash;
import com.hr.util.tab;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 关键字超链接的操作类
 *
 */
public class GlobalHref extends BaseDataOP{
	public GlobalHref(Object _pool)
	{
		super(_pool);
		// The table is created on the first construction where it is missing; id is the primary
		// key, so the ids written by a save must not repeat.
		if(!ifExistsTab("globalhref","runinfo")){
			ExecSql("create table "+tab.get("globalhref", "runinfo")+"(id int not null, keyname varchar (100), httpurl varchar (500), primary key(id))");
		}
	}
	/**
	 * 缓存分页签
	 */
	private int[] cachedPositions=null;

	 /**
	  * Name of the marker image; splitContent searches for it case-insensitively, then
	  * findSplitSign checks the surrounding tag.
	  */
	 private static String splitImageName = "SystemSpecialSplitPage.gif";

	  /**
	   * 从某个位置开始查找分页符(<img src= ../../SystemSpecialSplitPage.gif)
	   * 返回值为数组int[0] 为开始位置 int[1] 为结束位置
	   * @param content
	   * @param begin
	   * @return
	   * @throws Exception
	   */
	  private int[] findSplitSign(String content, int begin) throws Exception {
	    //判断后面的一个子字符串是否是分页符(并不通过直接查找分页符来判断分页符的位置，因为防止有两行信息互相套嵌的情况发生)
	    content = content.toLowerCase();
	    // The tag start is found by looking backwards from the match for the nearest "<img" (or "<
	    // img"); the end is the first ">" after it, so "ab<img
	    // src=\"x/SystemSpecialSplitPage.gif\">cd" yields start 2 and the index just past ">".
	    String prefix = content.substring(0, begin);
	    int pos = prefix.lastIndexOf("<img");
	    if (pos == -1) {
	      pos = prefix.lastIndexOf("< img");
	    }
	    if (pos == -1) {
	      throw new Exception("不是分页符");
	    }
	    String rest = content.substring(begin);
	    int end = rest.indexOf(">") + begin + 1;
	    String signString = content.substring(pos, end);

	    String defaultStr = "<IMG src=\"../../RunPortal/design/images/"+ splitImageName + "\">";
	    // A hit is rejected when the tag is more than 20 characters longer than the standard
	    // marker tag, or lacks "src" or "img "; the thrown exception is how the caller skips it.
	    if (signString.length() > defaultStr.length() + 20 ||
	        signString.trim().indexOf("src") == -1 ||
	        signString.trim().indexOf("img ") == -1) {
	      throw new Exception("不是分页符");
	    }
	    else {
	      int[] arr = new int[2];
	      arr[0] = pos;
	      arr[1] = end;
	      return arr;
	    }
	  }

	  /**
	   * 将文中的分页符进行处理，分页符可能出现的情况：
	   * 1)先由一个分页符采用记事本编辑，因为编码不一样，导致原来图象地址中间有空白直接加上尖括号（第一个结束尖括号）
	   * 2)相续加2个或多个分页符，中间不加入其它字符
	   * 3)加入1个分页符后，编辑此文章的时候，在中文后面加入英文字符，自动转变成（如：ROGE）
	   * 4)两行信息互相套嵌，情况比较复杂，所以如果采用此方法来加分页符，最好分页符自己加入，尽量少在内容后面加入字符
	   * @param content
	   * @return
	   * @throws Exception
	   */
	  private List splitContent(String content) throws Exception {
	    if (content == null) {
	      throw new NullPointerException();
	    }
	    String lowerContent = content.toLowerCase();
	    String lowerConst = splitImageName.toLowerCase();
	    boolean isEnd = false;
	    int fromIndex = 0;
	    String str = "";
	    List l_content = new ArrayList();
	    while (!isEnd) {
	      // Once no marker remains, a remainder shorter than 10 characters is dropped if a page
	      // already exists (p++ has no effect); otherwise it becomes the last page, so the result
	      // always has at least one entry.
	      int p = lowerContent.indexOf(lowerConst, fromIndex);
	      if (p == -1) {
	        if (content.length() < 10 && l_content.size() > 0) {
	          p++;
	        }
	        else {
	          l_content.add(content);
	        }
	        isEnd = true;
	        continue;
	      }
	      try {
	        // The text before the tag becomes a page, and both strings are cut past the tag
	        // together so indexes found in the lowercase copy stay valid for the original.
	        int[] intArr = findSplitSign(lowerContent, p);
	        String selectStr = content.substring(0, intArr[0]);
	        l_content.add(selectStr);
	        content = content.substring(intArr[1]);
	        lowerContent = lowerContent.substring(intArr[1]);
	      }
	      catch (Exception ex) {
	        // A rejected hit moves the search one character past it, so the loop still ends.
	        fromIndex = p + 1;
	      }
	    }
	    return l_content;
	  }


	  /**
	   * 获得指定内容某一页的内容
	   * @param content
	   * @param page
	   * @return
	   */
	  public MyHash getContent(String content, int page) {
	    MyHash mh = new MyHash();
	    String returnContent = "";
	    List info = new ArrayList();
	    try {
	      info = splitContent(content);
	      int len = info.size();
	      // The requested page is clamped to 1..page count; in main, page 3 of a two-page text
	      // gives curpage 2.
	      if (page < 1) {
	        page = 1;
	      }
	      if (page > len) {
	        page = len;
	      }
	      int posInt = page - 1;
	      mh.set("curpage", page + "");
	      mh.set("page", len + "");
	      mh.set("content", info.get(posInt));
	    }
	    //出错时按一页返回原内容
	    catch (Exception ex) {
	      // Null content lands here through the NullPointerException and comes back as one page
	      // holding null.
	      mh.set("page", "1");
	      mh.set("curpage", "1");
	      mh.set("content", content);
	    }
	    return mh;
	  }

    /**
     * 执行方法
     *
     * @param request 
     */
    public void exec(HttpServletRequest request) {
    	String sql="";
    	String fid=Parm.getValueStr(request, "fid", "");
        // "delete" removes a single row by id. "save" replaces the whole table with the submitted
        // keyname/httpurl arrays, which are paired by position and numbered from 0.
        if (fid.equals("delete")) {
        	int id=Parm.getValueInt(request, "id", 0);
        	sql="delete from "+tab.get("globalhref", "runinfo")+" where id='"+id+"'";
        	ExecSql(sql);
        	
        }else if(fid.equals("save")){
        	String keyname[]=Parm.getValues(request, "keyname");
        	String httpurl[]=Parm.getValues(request, "httpurl");
        	
        	// Clearing first is required because the new ids restart at 0 and would collide with
        	// the primary key.
        	sql="delete from "+tab.get("globalhref", "runinfo");
        	ExecSql(sql);
        	
        	for(int i=0;i<keyname.length;i++){
        		sql="insert into "+tab.get("globalhref", "runinfo")+"(id,keyname,httpurl)values(?,?,?)";
        		String val[]={i+"",keyname[i],httpurl[i]};
        		ExecSql(sql,val);
        	}
        }
    }
    
    public String[][] getGlobalHrefList(){
    	String sql="select * from "+tab.get("globalhref", "runinfo")+" order by id";
    	// Rows come back as id, keyname, httpurl in that column order, which addHrefInfo relies on
    	// by index.
    	return queryRowAndCol(sql);
    }
    
    /**
     * 添加全局超链接的新闻信息
     * @param szhtml
     * @return
     */
    public String addHrefInfo(String szhtml){
    	String hrefinfo[][]=getGlobalHrefList();
    	String keyname="";
    	String httpurl="";
    	int len=hrefinfo.length;
    	for(int i=0;i<len;i++){
    		keyname=hrefinfo[i][1];
    		httpurl=hrefinfo[i][2];
    		// An empty keyword is skipped, because indexOf("") would match at every position and
    		// never advance.
    		if(keyname.length()==0){
    			continue;
    		}
    		int index=0;
    		int formindex=0;
    		while((index=szhtml.indexOf(keyname, formindex))!=-1){    			
    			String begin=szhtml.substring(0, index);
    			formindex=index+keyname.length();
    			String end=szhtml.substring(formindex);
    			String href="<a href='"+httpurl+"' target='_blank'>"+keyname+"</a>";
    			// The search resumes past the whole inserted anchor, so the keyword inside its own
    			// link text is not matched again. For keyword "足球" and URL "u", it skips the
    			// length of "<a href='u' target='_blank'>足球</a>".
    			formindex=index+href.length();
    			szhtml=begin+href+end;    			
    		}
    	}
    	return szhtml;    	
    }
    
    
	/**
	 * Demonstrates splitting: the sample text ends with a marker, so the empty tail is dropped and
	 * "2" is printed.
	 */
	public static void main(String args[]) throws java.lang.Exception{
		GlobalHref op=new GlobalHref(null);
		String str="世界杯上开始了，可以看足球了 <img src=\"../../RunPortal/design/images/SystemSpecialSplitPage.gif\">第二部分<img src=\"../../RunPortal/design/images/SystemSpecialSplitPage.gif\">";
		MyHash mh=op.getContent(str, 3);
		
		System.out.println(mh.get("page"));
	}
}
