/*
 * Office-supplies data access on top of BaseDataOP: builds SQL text against the goods-item tree,
 * suppliers, categories, goods, specs, purchase orders and their goods-list rows, then runs it
 * through the inherited query methods or the SzhbjUtil helper. Results come back as arrays, comma
 * strings, MyHash maps or HTML checkbox and radio markup. The goods-item table is a tree linked by
 * superiorid, where flag 1 marks a leaf; getLevelGoodsID and collectFenleiData walk it
 * recursively. IDs coming from requests go through IncString.formatInt, directly or via
 * joinIdArray, before being joined into IN lists. fenleiDataList is instance state shared by
 * getFenleiArrayList and collectFenleiData, so one instance should build one such list at a time.
 * The file also parses meeting-personnel strings, reads document-workflow rows across yearly
 * tables, and exports the goods tree to an Excel workbook with cascading dropdowns.
 */
package com.hr.mj;

import com.hr.basic.Parm;
import com.hr.dataAdmin.DataAdmin;
import com.hr.util.BaseDataOP;
import com.hr.util.FileOP;
import com.hr.util.FupLoadBase;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.MyXml;
import com.hr.util.d;
import com.hr.util.tab;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;

/**
 * Every database call runs against the pool handed to the constructor, and util is built on that
 * same pool.
 */
public class BgypAdmin extends BaseDataOP
{
	/**
	 * Helper that most reads, inserts, updates, deletes, hash builders and HTML builders in this
	 * class delegate to.
	 */
	SzhbjUtil util = null;
	
	/**
	 * 
	 * @category 办公用品工作流ID=17
	 */
	public static final int officegoodsworkflowid = 17;
	
	/**
	 * Holds one String[][] per tree level from the latest getFenleiArrayList call; it is replaced
	 * at the start of each such call.
	 */
	private ArrayList fenleiDataList;
	/**
	 * Sets up the helper and an empty level list; nothing is queried here.
	 */
	public BgypAdmin(Object pool) 
	{
		super(pool);
		util = new SzhbjUtil(pool);
		fenleiDataList = new ArrayList<String[][]>();
	}
	
	/**
	 * Builds the same helper and empty level list as the one-argument constructor.
	 */
	public BgypAdmin(Object pool, int service_id) 
	{
		super(pool);
		util = new SzhbjUtil(pool);
		fenleiDataList = new ArrayList<String[][]>();
	}

	/**
	 * @功能: 获取某一分类下的所有末级类别，返回值用逗号(,)隔开
	 * @param superiorid：某一分类的ID号
	 * @return  
	 */
	public String getLevelGoodsID(int superiorid)
	{
		StringBuffer ids = new StringBuffer();
		// Reads the direct children of superiorid with their leaf flags.
		String sql = new StringBuffer().append("select id,flag from ").append(tab.get("bgyp_goodsitem","RunInfo")).append(" where superiorid='").append(superiorid).append("'").toString();
		String[][] vals = queryRowAndCol(sql);
		// A null result counts as zero children and falls through to the branch that checks
		// superiorid itself.
		int vals_len = vals==null?0:vals.length;
		if(vals_len>0)
		{
			for(int i=0; i<vals_len; i++)
			{
				int id = IncString.formatInt(vals[i][0]);
				int flag = IncString.formatInt(vals[i][1]);
				// A leaf child is appended as is, while a non-leaf child is expanded by recursion
				// into its own leaf list. Example: node 5 with leaves 7 and 8 and a branch 9 whose
				// leaves are 10 and 11 yields ",7,8,10,11" in the buffer.
				if(flag==1)
				{
					ids.append(new StringBuffer().append(",").append(String.valueOf(id)));
				}
				else
				{
					ids.append(new StringBuffer().append(",").append(getLevelGoodsID(id)));
				}
			}
		}
		else
		{
			// With no children, superiorid is returned by itself only when its own flag is 1;
			// otherwise the buffer stays empty.
			if(IncString.formatInt(querySingleData(new StringBuffer().append("select flag from ").append(tab.get("bgyp_goodsitem","RunInfo")).append(" where id='").append(superiorid).append("'").toString()))==1)
			{
				ids.append(String.valueOf(superiorid));
			}
		}
		// The buffer always starts with a comma, so it is split on commas and joined again through
		// the helper to form the list handed back.
		return util.convertArrayToString(IncString.allSplit(ids.toString(),","),",");
	}
	
	/**
	 * @function: 获取分类ID与分类名称对应的Hash(key:id，value:name)
	 * @return
	 */
	public MyHash getFenleiIDNameHash()
	{
		// Column 0 (id) becomes the key and column 1 (name) the value, with rows read in tabindex
		// order.
		return util.getMyHash(util.getDataArray("bgyp_fenlei","RunInfo","id,name", "", " order by tabindex"),0,1);	
	}
	
	/**
	 * @FileName: BgypAdmin.java
	 * @param request
	 * @param response
	 * @param op
	 * @function: 外部调用此方法时，需要加载文件的绝对路径(FupLoadBase类加载的文件均已放置到GPKRealPath下的bgypPicture中)
	 * @return	  String类型数组(0:files_name，1:ext，2:GPKRealPath\\bgypPicture，文件全名)
	 */
	public String[] getUpLoadFileInfo(HttpServletRequest request,HttpServletResponse response, BaseDataOP op){
		// Fills a three-slot array: bare file name, extension, and full saved path.
		FupLoadBase fload=new FupLoadBase();
		String fileinfo[]=new String[3];
		String gpk = d.getGpkSavePath(op);
		String savepath = d.addPath(gpk,"bgyppicture");//照片保存路径
		// The bgyppicture folder is created when absent so that the upload has a place to write.
		if(!FileOP.exists(savepath)){//如果savapath目录不存在，用FileOP中的实例生成（目录）
			FileOP.mkdirs(savepath);
		}
		fload.setPath(savepath);
		try 
		{
			// On ServletException or IOException the trace is printed and the array is returned
			// with its slots still null.
			fload.getOneFile(request,response);
			fileinfo[0] = IncString.formatNull(fload.getFilename());			
			fileinfo[1] = IncString.formatNull(fload.getFileExt());					
			// The full path is formed from the upload folder and the stored file name.
			fileinfo[2]=d.addPath(savepath, fileinfo[0]);					
		} 
		catch (ServletException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		return fileinfo;	
	}
	
	/**
	 * @param arr
	 * @param tabname
	 * @param countfield
	 * @param tabindex
	 * @return
	 */
	public int getOrderByItem(String[] arr,String tabname,String countfield,String tabindex)
	{
		return util.getOrderByItem(arr, tabname, countfield, tabindex);
	}
	
	/**
	 * @功能: 根据SysID获取办公用品申购单 (bgyp_purchase) 的主键ID
	 * @param sysid
	 * @return  
	 */
	public int getPurchaseID22222(String sysid)
	{
		// Looks up the purchase row by its sysid text; what comes back for no match depends on
		// formatInt.
		String tempsql = new StringBuffer().append("select id from ").append(tab.get("bgyp_purchase","RunInfo")).append(" where sysid='").append(sysid).append("'").toString();
		return IncString.formatInt(querySingleData(tempsql));
	}
	
	/**
	 * @param sysid
	 * @return
	 */
	public int getGoodListMaxTabindex(int sysid)
	{
		// Finds the highest tabindex among goods-list rows of one purchase.
		String sql_tabindex = new StringBuffer().append("select max(tabindex) from ").append(tab.get("bgyp_goodslist","RunInfo")).append(" where sysid='").append(sysid).append("'").toString();
		String str = querySingleData(sql_tabindex);
		int max_index = IncString.formatInt(str);
		// A negative result from formatInt is clamped to 0, so the first row added to a purchase
		// gets tabindex 1. Example: existing tabindexes 1 to 3 give 3, and insertGoodslist then
		// uses 4.
		if(max_index<0) max_index = 0;
		return max_index;
	}
	
	/**
	 * @Description: 用于更改bgyp_goodslist
	 * @param request
	 * @param sysid：bgyp_purchase表中的id值
	 * @param xmlfile：工作流定义格式的xmlfile文件名
	 * @return
	 */

	public int insertGoodslist(HttpServletRequest request,int sysid,String xmlfile){
		// Database, table and field list come from the workflow XML; any failure there returns -1
		// before anything is changed.
		String dbName="",tabName="",fields="";
		try{
			DataAdmin data=new DataAdmin(xmlfile,pool);
			MyXml xml = data.getMyXml();
			dbName = xml.getNodeInfo("root/field","db");
			tabName = xml.getNodeInfo("root/field","tab");
			fields = xml.getNodeInfo("root/list/field","value");
		}catch(Exception e){e.printStackTrace();return -1;}
		// The field list is only checked for being non-empty; when it is empty nothing is changed
		// and sysid is returned.
		String[] fields_arr = IncString.allSplit(fields,",");
		if(fields_arr!=null && fields_arr.length>0){
			// The following request arrays are parallel and read at the same index as idarr, so
			// each must be at least as long as idarr.
			String[] idarr = Parm.getValues(request,"idarr");//所有物品明细的id号(在数据库中的具体ID，如添加，则为0)
			String[] goodsid = Parm.getValues(request,"goodsid");//所有物品的id号
			String[] officegoodsid = Parm.getValues(request,"officegoodsid");//所有办公用品详细的ID，主要用于存储规格型号
			String[] goodsname = Parm.getValues(request,"goodsname");//物品的名称
			String[] goodsprice= Parm.getValues(request,"goodsprice");//物品的价格
			String[] goodscount= Parm.getValues(request,"goodscount");//物品的数量
			String[] beizhu= Parm.getValues(request,"beizhu");//物品备注
			int idarr_len=0;
			if(idarr !=null){
				idarr_len=idarr.length;
			}
			// Syncs by delete-then-upsert: rows of this purchase whose id is not among the
			// submitted ids are removed. Example: idarr {"12","0","15"} deletes every other row of
			// the purchase but keeps 12 and 15; with no idarr at all, every row of the purchase is
			// deleted.
			String wheresql_del = new StringBuffer().append(" where sysid='").append(sysid).append("'").toString();
			if(idarr!=null && idarr_len>0){
				//只允许数字ID进入SQL语句
				String[] idarr_num = new String[idarr_len];
				for(int k=0;k<idarr_len;k++){
					idarr_num[k] = String.valueOf(IncString.formatInt(idarr[k]));
				}
				String idarrstr = util.convertArrayToString(idarr_num,",");
				wheresql_del = new StringBuffer().append(wheresql_del).append(" and id not in(").append(idarrstr).append(")").toString();
			
			}
			util.deleteData(tabName,dbName,wheresql_del);
			if(idarr_len>0){
				// Each submitted line is inserted when its id is zero or less and updated
				// otherwise.
				for(int i=0;i<idarr_len;i++){
					int _id = IncString.formatInt(idarr[i]);//物品明细的ID号
					int _goodsid = IncString.formatInt(goodsid[i]);//物品ID
					int _officegoodsid=IncString.formatInt(officegoodsid[i]);//物品规格型号的ID
					String _name = IncString.formatNull(goodsname[i]);//物品名称
					// Thousands separators are stripped before parsing, so "1,200.50" becomes
					// 1200.5.
					double _price=IncString.formatDouble(IncString.str_Replace(IncString.formatNull(goodsprice[i]),",",""));//价格
					int _countnumber=IncString.formatInt(goodscount[i]);//申购数量
					String _beizhu=IncString.formatNull(beizhu[i]);//备注
					if(_id<=0){
						MyHash hashValue = new MyHash();
						// New ids and tabindexes are computed per row, so several new lines get
						// increasing tabindex values in submission order.
						int maxid = util.getOkMaxID(tabName,dbName,"id");
						int max_index = getGoodListMaxTabindex(sysid)+1;
						hashValue.setIgnoreCase("id",String.valueOf(maxid));
						hashValue.setIgnoreCase("sysid",String.valueOf(sysid));
						hashValue.setIgnoreCase("goodsid",String.valueOf(_goodsid));
						hashValue.setIgnoreCase("officegoodsid",String.valueOf(_officegoodsid));
						hashValue.setIgnoreCase("name",_name);
						hashValue.setIgnoreCase("price",String.valueOf(_price));
						hashValue.setIgnoreCase("countnumber",String.valueOf(_countnumber));
						hashValue.setIgnoreCase("tabindex",String.valueOf(max_index));
						hashValue.setIgnoreCase("beizhu",_beizhu);
						util.insertData(tabName,dbName,hashValue);
					}else if(_id>0){
						// An existing row changes only its price, count and note; its goods, spec
						// and name stay as stored.
						String wheresql = new StringBuffer().append(" where sysid='").append(sysid).append("' and id='").append(_id).append("'").toString();						
						MyHash hashValue = new MyHash();
						hashValue.setIgnoreCase("price",String.valueOf(_price));
						hashValue.setIgnoreCase("countnumber",String.valueOf(_countnumber));
						hashValue.setIgnoreCase("beizhu",_beizhu);
						util.updateData(tabName,dbName,hashValue,wheresql);
					}
				}		
			}
			// Both exits return the sysid passed in, whether or not anything was written.
			return sysid;
		}
		return sysid;
	}
	
	/**
	 * @功能: 维护规格型号信息
	 * @param request
	 * @param parentid
	 * @param xmlfile
	 * @return  
	 */
	public int insertOfficegoodslib(HttpServletRequest request,int parentid,String xmlfile)
	{
		// Table location comes from the workflow XML; a failure there returns 0, and every other
		// path returns 1.
		String dbName="",tabName="";
		try
		{
			DataAdmin data=new DataAdmin(xmlfile,pool);
			MyXml xml = data.getMyXml();
			dbName = xml.getNodeInfo("root/field","db");
			tabName = xml.getNodeInfo("root/field","tab");
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return 0;
		}
		String[] guigexinghaoidarr = Parm.getValues(request,"guigexinghaoid");
		String[] guigexinghao = Parm.getValues(request,"guigexinghao");
		int guigexinghaoidarr_len = 0;//传入的规格型号id的长度
		if(guigexinghaoidarr!=null)
		{
			guigexinghaoidarr_len = guigexinghaoidarr.length;
		}
		int guigexinghao_len = 0;//传入的规格型号的长度
		if(guigexinghao!=null)
		{
			guigexinghao_len = guigexinghao.length;
		}
		//只允许数字ID进入SQL语句
		String[] guigexinghaoidarr_num = null;
		if(guigexinghaoidarr!=null)
		{
			guigexinghaoidarr_num = new String[guigexinghaoidarr_len];
			for(int k=0; k<guigexinghaoidarr_len; k++)
			{
				guigexinghaoidarr_num[k] = String.valueOf(IncString.formatInt(guigexinghaoidarr[k]));
			}
		}
		// The cleaned id list decides which specs under parentid survive the delete below.
		String idarr = util.convertArrayToString(guigexinghaoidarr_num,",");
		// Specs under parentid that are not in the submitted id list are removed; when no ids are
		// sent, all specs under parentid are removed.
		String wheresql = new StringBuffer().append(" where parentid='").append(parentid).append("'").toString();
		if(idarr!=null && !idarr.equals(""))
		{
			wheresql = new StringBuffer().append(wheresql).append(" and id not in(").append(idarr).append(")").toString();
		}
		util.deleteData(tabName,dbName,wheresql);
		// The loop walks the id array and reads the spec name at the same index, so both arrays
		// are expected to have the same length.
		if(guigexinghao_len>0)
		{
			for(int i=0; i<guigexinghaoidarr_len; i++)
			{
				int tempid = IncString.formatInt(guigexinghaoidarr[i]);
				MyHash hashValue = new MyHash();
				hashValue.setIgnoreCase("guigexinghao",IncString.formatNull(guigexinghao[i]));
				// tabindex is the submitted position starting at 0, so display order follows the
				// form order.
				hashValue.setIgnoreCase("tabindex",String.valueOf(i));
				if(tempid > 0)//update
				{
					util.updateData(tabName,dbName,hashValue,new StringBuffer().append(" where id='").append(tempid).append("'").toString());
				}
				else
				{
					// A new spec row gets a fresh id, the parent link and a creation time; updates
					// leave those columns alone.
					hashValue.setIgnoreCase("id",String.valueOf(util.getOkMaxID(tabName,dbName,"id")));
					hashValue.setIgnoreCase("parentid",String.valueOf(parentid));
					hashValue.setIgnoreCase("createtime",Md5.date("yyyy-MM-dd HH:mm:ss"));
					util.insertData(tabName,dbName,hashValue);
				}
			}
		}
		return 1;
	}
	
	/**
	 * @功能: 自动生成采购单号(时间加一位随机数)
	 * @return  
	 */
	public String getCGDH()
	{
		// Math.random()*100/10 lies in [0,10), and the cast truncates it to one digit 0 to 9.
		// Example: 0.537 gives 53.7/10 = 5.37, then 5, appended to the time string formatted as
		// yyyyMMddHHmmss.
		int ret = (int)(Math.random()*100/10);
		return new StringBuffer().append(Md5.date("yyyyMMddHHmmss")).append(String.valueOf(ret)).toString();
	}
	
	/**
	 * 把ID数组按数字格式拼接成逗号分隔的字符串
	 * @param arr
	 * @return
	 */
	private String joinIdArray(String[] arr)
	{
		// A null array goes to the helper unchanged, and its return value is passed straight back.
		if(arr==null)
		{
			return util.convertArrayToString(arr,",");
		}
		String[] nums = new String[arr.length];
		for(int k=0; k<arr.length; k++)
		{
			// A null entry stays null and a blank entry becomes empty text; every other entry is
			// replaced by its formatInt value, so "12" stays "12".
			if(arr[k]==null || arr[k].trim().length()==0)
			{
				nums[k] = arr[k]==null?null:"";
			}
			else
			{
				nums[k] = String.valueOf(IncString.formatInt(arr[k]));
			}
		}
		// Callers compare the joined result with the empty string to tell whether any usable id
		// was given.
		return util.convertArrayToString(nums,",");
	}
	
	/**
	 * @Description: 删除bgyp_goodslist
	 * @param sysidarr
	 * @param idarr
	 * @return
	 */
	public int deleteGoodList(String[] sysidarr,String[] idarr)
	{
		// Counts successful delete statements, not rows: the result is 1 when the single statement
		// succeeds, else 0.
		int del_count = 0;
		String sql_del = new StringBuffer().append("delete ").append(tab.get("bgyp_goodslist","RunInfo")).toString();
		String wheresql = " where 1=1";
		if(sysidarr!=null)
		{
			String sysidarr_str = joinIdArray(sysidarr);
			// A filter is added only when the joined list is non-empty. Example: sysidarr {"7"}
			// with idarr null gives "delete <table> where 1=1 and sysid in(7)".
			if(!sysidarr_str.equals(""))
			{
				wheresql = new StringBuffer().append(wheresql).append(" and sysid in(").append(sysidarr_str).append(")").toString();
			}
		}
		if(idarr!=null)
		{
			String idarr_str = joinIdArray(idarr);
			if(!idarr_str.equals(""))
			{
				wheresql = new StringBuffer().append(wheresql).append(" and id in(").append(idarr_str).append(")").toString();
			}
		}
		// When neither filter was added, nothing is executed and 0 is returned, so an unfiltered
		// delete of the whole table never runs.
		if(wheresql.equals(" where 1=1"))
		{
			return del_count;
		}
		sql_del = new StringBuffer().append(sql_del).append(wheresql).toString();
		if((ExecSql(sql_del)))
		{
			del_count += 1;
		}
		return del_count;
	}
	
	/**
	 * @Description: 删除bgyp_goodslist
	 * @param sysid
	 * @param id
	 * @return
	 */
	public int deleteGoodList(int sysid,int id)
	{
		// A non-positive sysid or id becomes a null array and adds no filter, so both non-positive
		// returns 0 without deleting.
		String[] arr1 = null;
		String[] arr2 = null;
		if(sysid>0)
		{
			arr1 = new String[1];
			arr1[0] = String.valueOf(sysid);
		}
		if(id>0)
		{
			arr2 = new String[1];
			arr2[0] = String.valueOf(id);
		}
		return deleteGoodList(arr1,arr2);
	}
	
	/**
	 * @功能: 更改办公用品申购单的执行状态
	 * @param infoid
	 * @param flagvalue
	 * @return  
	 */
	public boolean updatePurchaseFlag(int infoid,int flagvalue)
	{
		boolean bool = false;
		// Sets the flag of a single purchase row chosen by id and returns whether the statement
		// succeeded.
		String sql = new StringBuffer().append("update ").append(tab.get("bgyp_purchase","RunInfo")).append(" set flag='").append(flagvalue).append("' where id='").append(infoid).append("'").toString();
		bool = ExecSql(sql);	
		return bool;
	}
	
	/**
	 * @功能: 判断当前用户对此办公用品管理的权限
	 * @param user_sess
	 * @param typename
	 * @return  
	 */
	public boolean getBGYPPermission(int user_sess,String typename)
	{
		boolean bool = false;
		// The permission path nests typename under the office-supplies node. Example: typename "X"
		// checks root/办公用品管理系统/X/处理.
		String typestring = new StringBuffer().append("root/办公用品管理系统/").append(typename).append("/处理").toString();
		bool = util.getPermission(user_sess,typestring);
		return bool;
	}
	
	/**
	 * @功能: 返回采购单状态的Hash(key为流程号，value为采购单状态)
	 * @param data
	 * @return  
	 */
	public MyHash getPurchaseFlagHash(String[][] data)
	{
		MyHash hash = new MyHash();
		// Column 1 becomes the key and column 0 the value; the empty hash created first is
		// replaced by the helper's result.
		hash = util.getMyHash(data,1,0);
		return hash;
	}
	
	/**
	 * @Description 得到该供应商下面分类的数量
	 * @param gongyingshang_id
	 * @return
	 */
	public int getFenleiCount(int gongyingshang_id)
	{
		// Counts bgyp_fenlei rows whose sysid equals the supplier id.
		String wheresql = new StringBuffer().append(" where sysid='").append(gongyingshang_id).append("'").toString();
		return util.getDataCount("bgyp_fenlei","RunInfo","id",wheresql);
	}
	
	public int getGoodsCount(int gongyingshang_id,int fenlei_id)
	{
		// Each filter is added only for a positive argument: parentid matches the supplier and
		// sysid the category. With both non-positive, every goods row is counted.
		String wheresql = " where 1=1";
		if(gongyingshang_id>0)
		{
			wheresql = new StringBuffer().append(wheresql).append(" and parentid='").append(gongyingshang_id).append("'").toString();
		}
		if(fenlei_id>0)
		{
			wheresql = new StringBuffer().append(wheresql).append(" and sysid='").append(fenlei_id).append("'").toString();
		}
		return util.getDataCount("bgyp_officegoods","RunInfo","id",wheresql);
	}
	
	/**
	 * @Description: 获取采购单相关信息(物品信息)
	 * @param purchase_id:采购单ID号
	 * @param gongyingshang_id：供应商ID号集合
	 * @param fields：需要查询的bgypl_goodslist的字段,如果要查询o表,请加上前缀(如:o.mycurrent)
	 * @return
	 */
	public String[][] getPurchaseInfo(String[] purchase_id,String[] gongyingshang_id,String fields)
	{
		// Joins goods o with goods-list g on o.id = g.officegoodsid, restricted to the given
		// purchases.
		String[][] data = null;
		String purchase_id_str = joinIdArray(purchase_id);
		String bgyp_officegoods = tab.get("bgyp_officegoods","RunInfo");
		String bgyp_goodslist = tab.get("bgyp_goodslist","RunInfo");
		// The requested fields are passed to getFieldStr with the alias "g".
		String purchase_field = util.getFieldStr(IncString.allSplit(fields,","),"g");
		String wheresql = new StringBuffer().append(" where o.id=g.officegoodsid and g.sysid in(").append(purchase_id_str).append(")").toString();
		// The supplier filter is added only when an array is given; the two-argument overload
		// passes null and so gets every supplier.
		if(gongyingshang_id!=null)
		{
			wheresql = new StringBuffer().append(wheresql).append(" and o.gongyingshangid in(").append(joinIdArray(gongyingshang_id)).append(")").toString();
		}
		// Rows come back grouped by purchase and, within one, in goods-list tabindex order.
		String orderby = " order by g.sysid,g.tabindex";
		String sql = new StringBuffer().append("select ").append(purchase_field).append(" from ").append(bgyp_officegoods).append(" o,").append(bgyp_goodslist).append(" g ").append(wheresql).append(" ").append(orderby).toString();
		data = queryRowAndCol(sql);
		return data;
	}
	
	/**
	 * @Description: 获取采购单相关信息(物品信息)
	 * @param purchase_id：采购单ID号
	 * @param fields：需要查询的bgypl_goodslist的字段,如果要查询o表,请加上前缀(如:o.mycurrent)
	 * @return
	 */
	public String[][] getPurchaseInfo(String[] purchase_id,String fields)
	{
		return getPurchaseInfo(purchase_id,null,fields);
	}
	
	/**
	 * @Description: 根据采购单ID号获取采购信息(物品信息)
	 * @param purchase_id
	 * @param gongyingshang_id
	 * @param fields
	 * @return
	 */
	public String[][] getPurchaseInfo(int purchase_id,int gongyingshang_id,String fields)
	{
		// Both ints are wrapped into one-element arrays, so the supplier filter is always applied
		// here, even for a supplier id of 0 or less.
		String[] gongyingshang_id_arr = new String[1];
		gongyingshang_id_arr[0] = String.valueOf(gongyingshang_id);
		String[] purchase_id_arr = new String[1];
		purchase_id_arr[0] = String.valueOf(purchase_id);
		return getPurchaseInfo(purchase_id_arr,gongyingshang_id_arr,fields);
	}
	
	/**
	 * @Description: 根据供应商ID号获取供应商信息
	 * @param field
	 * @param gongyingshang_id
	 * @return
	 */
	public String[] getGongYingshangInfo(String field,int gongyingshang_id)
	{
		// field is placed into the select list as given, and queryLine returns a single row.
		String sql = new StringBuffer().append("select ").append(field).append(" from ").append(tab.get("bgyp_gongyingshang","RunInfo")).append(" where id='").append(gongyingshang_id).append("'").toString();
		return queryLine(sql);
	}
	
	/**
	 * @Description: 获取采购单相关的供应商ID集合
	 * @param purchase_id:采购单ID号
	 * @return
	 */
	public String[] getGongyingshangIDArrayByPurchaseID(int purchase_id)
	{
		String bgyp_officegoods = tab.get("bgyp_officegoods","RunInfo");
		String bgyp_goodslist = tab.get("bgyp_goodslist","RunInfo");
		// Distinct supplier ids of all goods referenced by the purchase's goods-list rows.
		String sql = new StringBuffer().append("select distinct gongyingshangid from ").append(bgyp_officegoods).append(" where id in(select officegoodsid from ").append(bgyp_goodslist).append(" where sysid='").append(purchase_id).append("')").toString();
		return queryColumn(sql);
	}
	
	/**
	 * @Description: 获取申购物品详细列表的数量
	 * @param gongyingshang_id
	 * @param fenlei_id
	 * @param goodsid
	 * @param countfield
	 * @return
	 */
	public int getGoodsListCount(int gongyingshang_id,int fenlei_id,int goodsid,String countfield)
	{
		// A null or empty count field falls back to "*".
		if(countfield==null || countfield.equals("")) 
		{
			countfield = "*";
		}
		String wheresql = " where 1=1";
		if(gongyingshang_id>0)
		{
			// The supplier and category filters both work through goodsid subqueries on
			// bgyp_officegoods. Example: (3,-1,-1,"id") counts goods-list rows whose goodsid
			// belongs to supplier 3.
			wheresql = new StringBuffer().append(wheresql).append(" and goodsid in(select id from bgyp_officegoods where gongyingshangid='").append(gongyingshang_id).append("')").toString();
		}
		if(fenlei_id>0)
		{
			wheresql = new StringBuffer().append(wheresql).append(" and goodsid in(select id from bgyp_officegoods where sysid='").append(fenlei_id).append("')").toString();
		}
		if(goodsid>0)
		{
			wheresql = new StringBuffer().append(wheresql).append(" and goodsid='").append(goodsid).append("'").toString();
		}
		// With every id non-positive, the count covers the whole goods-list table.
		return util.getDataCount("bgyp_goodslist","RunInfo",countfield,wheresql);
	}
	
	/**
	 * @Description: 删除供应商表(bgyp_gongyingshang)
	 * @param gongyingshang_id
	 * @return
	 */
	public boolean deleteGongYingshang(int gongyingshang_id)
	{
		// Returns false without deleting while any goods-list row refers to this supplier's goods
		// or the supplier still has categories.
		boolean bool = false;
		int goodslistcount = getGoodsListCount(gongyingshang_id,-1,-1,"id");//查看申购物品表中是否存在与此供应商有关的数据
		if(goodslistcount>0) return bool;
		int fenlei_l = getFenleiCount(gongyingshang_id);//该供应商下所具有的分类数量
		if(fenlei_l>0) return bool;
		bool = util.deleteData("bgyp_gongyingshang","RunInfo",new StringBuffer().append(" where id='").append(gongyingshang_id).append("'").toString());
		return bool;
	}
	
	/**
	 * @Description: 删除供应商表(bgyp_gongyingshang)
	 * @param gysid
	 * @return
	 */
	public boolean deleteGongYingshang(String[] gysid)
	{
		// The result is that of the last id in the array only; a null or empty array returns
		// false.
		boolean bool = false;
		if(gysid!=null)
		{
			int gys_len = gysid.length;
			for(int i=0; i<gys_len; i++)
			{
				int gongyingshang_id = IncString.formatInt(gysid[i]);//供应商ID
				bool = deleteGongYingshang(gongyingshang_id);
			}
		}
		return bool;
	}
	
	/**
	 * @Description: 删除分类表(bgyp_fenlei)
	 * @param gongyingshang_id
	 * @param flid
	 * @return
	 */
	public boolean deleteFenlei(int gongyingshang_id,int flid)
	{
		// Deletion is refused while goods-list rows refer to this category or goods under it
		// remain for the supplier.
		boolean bool = false;
		int goodslistcount = getGoodsListCount(-1,flid,-1,"id");//查看申购物品表中是否存在与此分类有关的数据
		if(goodslistcount>0) return bool;
		int goods_l = getGoodsCount(gongyingshang_id,flid);//该分类下所具有的物品数量
		if(goods_l>0) return bool;
		bool = util.deleteData("bgyp_fenlei","RunInfo",new StringBuffer().append(" where id='").append(flid).append("'").toString());
		return bool;
	}
	
	/**
	 * @Description: 删除分类表(bgyp_fenlei)
	 * @param gongyingshang_id
	 * @param flid
	 * @return
	 */
	public boolean deleteFenlei(int gongyingshang_id,String[] flid)
	{
		// Like the supplier version, only the last category's result is returned.
		boolean bool = false;
		if(flid!=null)
		{
			int flidlen = flid.length;
			for(int i=0; i<flidlen; i++)
			{
				int fenlei_id = IncString.formatInt(flid[i]);//分类ID
				bool = deleteFenlei(gongyingshang_id,fenlei_id);
			}
		}
		return bool;
	}
	
	/**
	 * @Description: 删除物品表(bgyp_officegoods)
	 * @param gongyingshang_id
	 * @param fenlei_id
	 * @param goodsid
	 * @return
	 */
	public boolean deleteOfficeGoods(int gongyingshang_id,int fenlei_id,int goodsid)
	{
		// The goods row is deleted by goodsid only when no goods-list row matches all three given
		// filters.
		boolean bool = false;
		int goodslistcount = getGoodsListCount(gongyingshang_id,fenlei_id,goodsid,"id");//查看申购物品表中是否存在与此物品有关的数据
		if(goodslistcount>0) return bool;
		bool = util.deleteData("bgyp_officegoods","RunInfo",new StringBuffer().append(" where id='").append(goodsid).append("'").toString());
		return bool;
	}
	
	/**
	 * @Description: 删除物品表(bgyp_officegoods)
	 * @param gongyingshang_id
	 * @param fenlei_id
	 * @param goodsid
	 * @return
	 */
	public boolean deleteOfficeGoods(int gongyingshang_id,int fenlei_id,String[] goodsid)
	{
		// Returns the outcome of the last id; earlier outcomes are dropped.
		boolean bool = false;
		if(goodsid!=null)
		{
			int goodsidlen = goodsid.length;
			for(int i=0; i<goodsidlen; i++)
			{
				int goods_id = IncString.formatInt(goodsid[i]);//物品ID
				bool = deleteOfficeGoods(gongyingshang_id,fenlei_id,goods_id);
			}
		}
		return bool;
	}
	
	/**
	 * @Description: 获取物品节点信息
	 * @param infoid：物品节点ID号
	 * @return
	 */
	public MyHash getGoodsItemInfoHash(int infoid)
	{
		// Returns one goods-item node's columns as a hash keyed by column name.
		return util.getMyHash("bgyp_goodsitem","RunInfo","superiorid,id,name,flag,beizhu,createtime,userid,tabindex",new StringBuffer().append(" where id='").append(infoid).append("'").toString());
	}
	
	

	public String getOfficeGoodslibStr(int parentid)
	{
		// Spec names under parentid in tabindex order, joined with "<br>" for HTML display.
		return util.convertArrayToString(util.getColumnDataArray("bgyp_officegoodslib","RunInfo","guigexinghao",new StringBuffer().append(" where parentid='").append(parentid).append("'").toString()," order by tabindex"),"<br>");
	}
	
	/**
	 * @Description: 获取物品节点的标识
	 * @param infoid：物品节点ID号
	 * @return
	 */
	public int getGoodsItemInfoFlag(int infoid)
	{
		// The flag comes from the node hash; a missing node gives whatever formatInt makes of a
		// missing value.
		return IncString.formatInt(getGoodsItemInfoHash(infoid).get("flag"));
	}
	
	/**
	 * @功能: 获取明细表中的所有分类ID
	 * @return  
	 */
	public String[] getFenleiIDArr(int gongyingshangid,int fenleiid)
	{
		// Returns null for a supplier id below 1 without querying.
		String[] arrid = null;
		if(gongyingshangid<1)//该供应商ID号不合法
		{
			return arrid;
		}
		String wheresql = new StringBuffer().append(" where gongyingshangid='").append(gongyingshangid).append("'").toString();
		if(fenleiid>0)//分类ID合法
		{
			wheresql = new StringBuffer().append(wheresql).append(" and fenleiid='").append(fenleiid).append("'").toString();
		}
		// Distinct category ids of the supplier's goods, narrowed to one category when fenleiid is
		// positive.
		arrid = util.getColumnDataArray("bgyp_officegoods","RunInfo","distinct fenleiid",wheresql,"");
		return arrid;
	}
	
	/**
	 * -1 means no category filter.
	 */
	public String[] getFenleiIDArr(int gongyingshangid)
	{
		return getFenleiIDArr(gongyingshangid,-1);
	}
	
	/**
	 * -1 means no category filter.
	 */
	public String[][] getFenleiDataArr(int gongyingshangid)
	{
		return getFenleiDataArr(gongyingshangid,-1);
	}
	
	/**
	 * Appends each supplier's category rows in array order; a null array returns null.
	 */
	public String[][] getFenleiDataArr(String[] gongyingshangid)
	{
		String[][] data = null;
		int len = 0;
		if(gongyingshangid!=null)
		{
			len = gongyingshangid.length;
			for(int i=0; i<len; i++)
			{
				int gysid = IncString.formatInt(gongyingshangid[i]);
				data = IncString.copyArray(data,getFenleiDataArr(gysid));
			}
		}
		return data;
	}
	
	/**
	 * @功能: 获取明细表中对应的所有分类
	 * @return  
	 */
	public String[][] getFenleiDataArr(int gongyingshangid,int fenleiid)
	{
		// Resolves category ids first, then reads their id and name from bgyp_goodsitem.
		String[] arr = getFenleiIDArr(gongyingshangid,fenleiid);
		String wheresql = " where 1=1";
		String orderbys = " order by tabindex";
		// When no ids are found the id filter is left off, so every goods-item row is returned.
		// Example: a supplier with no goods gets the whole tree's id and name list.
		if(arr!=null && arr.length>0)
		{
			wheresql = new StringBuffer().append(wheresql).append(" and id in(").append(util.convertArrayToString(arr,",")).append(")").toString();
		}
		return util.getDataArray("bgyp_goodsitem","RunInfo","id,name",wheresql,orderbys);
	}
	
	/**
	 * @功能: 更新办公用品中的数据
	 * @param request
	 * @param infoid
	 * @param goodsid
	 * @return  
	 */
	public boolean updateOfficegoods(HttpServletRequest request,int infoid,int goodsid)
	{
		MyHash hashValue = new MyHash();
		boolean bool = false;
		// A non-positive infoid falls back to the request attribute "id"; if that is still not
		// positive, nothing is written and false is returned.
		if(infoid<=0)
		{
			infoid = IncString.formatInt((String)request.getAttribute("id"));
		}
		if(infoid>0)
		{
			String wheresql = new StringBuffer().append(" where id='").append(infoid).append("'").toString();
			// The category comes from getGoodsTypeID, and the unit name from the leaf node
			// (flag=1) with that goods id.
			hashValue.setIgnoreCase("fenleiid",String.valueOf(getGoodsTypeID(goodsid)));
			hashValue.set("unitname",querySingleData(new StringBuffer().append("select unitname from ").append(Tablib.tab_bgyp_goodsitem).append(" where flag=1 and id='").append(goodsid).append("'").toString()));
			bool = util.updateData("bgyp_officegoods","RunInfo",hashValue,wheresql);
		}
		return bool;
	}
	
	/**
	 * @功能: 获取某一办公用品单位名称的hash
	 * @return  
	 */
	public MyHash getUnitnameHash()
	{
		// Maps each goods row id to its unit name.
		return util.getMyHash(util.getDataArray("bgyp_officegoods","RunInfo","id,unitname","",""),0,1);
	}
	
	/**
	 * @功能: 根据物品ID获取物品所属的分类ID
	 * @param goodsid
	 * @return  
	 */
	public int getGoodsTypeID(int goodsid)
	{
		// Takes the first entry of BgypLevel.getLevelID as the category; -1 when that array is
		// null or empty.
		int fenleiid = -1;
		BgypLevel level = new BgypLevel(pool);
		String[] typeArr = level.getLevelID(goodsid);
		if(typeArr!=null && typeArr.length>0)
		{
			fenleiid = IncString.formatInt(typeArr[0]);
		}
		return fenleiid;
	}
	
	/**
	 * @功能: 获取供应商|分类|物品信息
	 * @return  
	 */
	public String[][] getGongyingshangFenleiGoodslist(String[] gongyingshang_id)
	{
		String[][] data = null;
		String gongyingshang_id_str = joinIdArray(gongyingshang_id);
		// Three-way join of goods items, goods and suppliers; with no usable supplier ids every
		// supplier is included.
		String wheresql = " where o.fenleiid=g.id and gys.id=o.gongyingshangid";
		if(!"".equals(gongyingshang_id_str))
		{
			wheresql = new StringBuffer().append(wheresql).append(" and gys.id in(").append(gongyingshang_id_str).append(")").toString();
		}
		// Eleven columns in a fixed order, sorted by supplier tabindex and then category tabindex.
		String sql = new StringBuffer().append("select gys.id,gys.name,g.id,g.name,o.id,o.goodsid,o.goodsname,o.guigexinghaoid,o.guigexinghao,o.unitname,o.brandname from bgyp_goodsitem g,bgyp_officegoods o,bgyp_gongyingshang gys ").append(wheresql).append(" order by gys.tabindex,g.tabindex").toString();
		data = queryRowAndCol(sql);
		return data;
	}
	
	/**
	 * Expects rows of at least five columns: dept id, dept name, goods id, money, count; null data
	 * gives an empty hash.
	 */
	public MyHash getPurchaseGoodslistHash(String[][] data)
	{
		MyHash hash = new MyHash();
		if(data==null)
		{
			return hash;
		}
		int len = data.length;
		for(int i=0; i<len; i++)
		{
			int deptid = IncString.formatInt(data[i][0]);//部门
			String deptname = IncString.formatNull(data[i][1]);//部门名称
			int goodsid = IncString.formatInt(data[i][2]);//办公用品
			double money = IncString.formatDouble(data[i][3]);//金额
			int countnumber = IncString.formatInt(data[i][4]);//数量
			// Key is deptid_goodsid and value joins all five fields with "_". Example: row
			// {"4","A","22","150.0","3"} gives key "4_22" and value "4_A_22_150.0_3".
			String key = String.valueOf(deptid).concat("_").concat(String.valueOf(goodsid));
			String value = new StringBuffer().append(deptid).append("_").append(deptname).append("_").append(goodsid).append("_").append(money).append("_").append(countnumber).toString();
			hash.setIgnoreCase(key,value);
		}
		return hash;
	}
	
	/*----------------------以下方法用于生成一系列复选框或者单选框-------------------------*/
	/**
	 * @功能: 获取符合条件的办公用品ID的集合
	 * @param GYSID
	 * @param superiorid
	 * @return  
	 */
	public String getOfficegoodsID(String[] GYSID,int superiorid)
	{
		// For a positive superiorid the leaf ids under it are collected first.
		String goodsid = "";
		if(superiorid > 0) // 最顶层的分类ID合法
		{
			goodsid = getLevelGoodsID(superiorid);
		}
		String wheresql = " where 1=1";
		if(GYSID!=null && GYSID.length>0)//供应商ID集合合法
		{
			wheresql = new StringBuffer().append(wheresql).append(" and gongyingshangid in(").append(joinIdArray(GYSID)).append(")").toString();
		}
		// With no leaves, or a non-positive superiorid, the filter becomes goodsid in(superiorid).
		// Example: superiorid -1 gives goodsid in(-1).
		if(goodsid!=null && goodsid.length()>0){//当前分类是大类
			wheresql = new StringBuffer().append(wheresql).append(" and goodsid in(").append(goodsid).append(")").toString();
		}
		else
		{
			wheresql = new StringBuffer().append(wheresql).append(" and goodsid in(").append(superiorid).append(")").toString();
		}
		// Returns the matching goods ids, comma joined, in tabindex order.
		return util.convertArrayToString(util.getColumnDataArray("bgyp_officegoods","RunInfo","goodsid",wheresql," order by tabindex"),",");
	}
	
	/**
	 * @功能: 获取二维字符串数组，有两列，一个是供应商ID，另一个是供应商的名称
	 * @param GYSID
	 * @return  
	 */
	public String[][] getGYSArray(String[] GYSID)
	{
		// A null or empty id array returns every supplier.
		String wheresql = " where 1=1";
		if(GYSID!=null && GYSID.length>0)//供应商ID集合合法
		{
			wheresql = new StringBuffer().append(wheresql).append(" and id in(").append(joinIdArray(GYSID)).append(")").toString();
		}
		return util.getDataArray("bgyp_gongyingshang","RunInfo","id,name",wheresql," order by tabindex");
	}
	
	/**
	 * @功能: 获得供应商名称
	 * @param checkboxName
	 * @param currentVal
	 * @param GYSID
	 * @param script
	 * @return  
	 */
	public String getGYSCheckBox(String checkboxName,String[] currentVal,String[] GYSID,String script)
	{
		String[][] arr = getGYSArray(GYSID);
		// Builds checkbox markup from supplier rows, passing column indexes 1 and 0 with
		// currentVal for the checked state.
		return util.getCheckbox(arr,1,0,currentVal,checkboxName,script,"&nbsp;");
	}
	
	/**
	 * @功能: 获得供应商名称(单选框，含"所有供应商"一项)
	 * @param checkboxName
	 * @param currentVal
	 * @return  
	 */
	public String getGYSRadio(String checkboxName,String currentVal)
	{
		String[][] arr = getGYSArray(null);
		// Appends an extra row with id -1 to the full supplier list before building the radio
		// group.
		arr = IncString.copyArray(arr,new String[][]{{"-1","所有供应商"}});
		return util.getRadio(arr,1,0,currentVal,checkboxName,"&nbsp;");
	}
	
	/**
	 * @功能: 获得品牌名称
	 * @param checkboxName
	 * @param currentVal
	 * @param GYSID：供应商ID集合
	 * @param superiorid：顶层分类的ID号
	 * @param script
	 * @return  
	 */
	public String getBrandNameCheckBox(String checkboxName,String[] currentVal,String[] GYSID,int superiorid,String script)
	{
		// Distinct non-null brand names of the matching goods; an empty string is returned when no
		// goods ids match.
		String wheresql = " where 1=1 and brandname is not null";
		String brandname = getOfficegoodsID(GYSID,superiorid);
		if(brandname!=null && brandname.length() > 0)
		{
			wheresql = new StringBuffer().append(wheresql).append(" and goodsid in(").append(brandname).append(")").toString();
			String[][] arr = util.getDataArray("bgyp_officegoods","RunInfo","distinct brandname",wheresql,"");
			return util.getCheckbox(arr,0,0,currentVal,checkboxName,script,"&nbsp;");
		}
		return "";
	}
	
	/**
	 * @功能: 获得物品名称
	 * @param checkboxName
	 * @param currentVal
	 * @param GYSID
	 * @param superiorid
	 * @param script
	 * @return  
	 */
	public String getGoodsNameCheckBox(String checkboxName,String[] currentVal,String[] GYSID,int superiorid,String script)
	{
		// Distinct goods id and name pairs of the matching goods, or an empty string when none
		// match.
		String wheresql = " where 1=1";
		String temp = getOfficegoodsID(GYSID,superiorid);
		if(temp!=null && temp.length()>0)
		{
			wheresql = new StringBuffer().append(wheresql).append(" and goodsid in(").append(temp).append(")").toString();
			String[][] arr = util.getDataArray("bgyp_officegoods","RunInfo","distinct goodsid,goodsname",wheresql,"");
			return util.getCheckbox(arr,1,0,currentVal,checkboxName,script,"&nbsp;");
		}
		return "";
	}
	
	/**
	 * @功能: 获得物品分类名称
	 * @param checkboxName
	 * @param currentVal
	 * @return  
	 */
	public String getFenleiCheckBox(String checkboxName,String[] currentVal)
	{
		// superiorid=-1 selects the top level of the goods tree.
		String wheresql = " where superiorid=-1";
		String[][] fenleiarr = util.getDataArray("bgyp_goodsitem","RunInfo","id,name",wheresql," order by tabindex");
		return util.getCheckbox(fenleiarr,1,0,currentVal,checkboxName,"&nbsp;");
	}
	
	public String[][] getGoodsNameArr(String fields)
	{
		// flag=1 selects leaf nodes, ordered by parent and then tabindex.
		String wheresql = " where flag=1";
		return util.getDataArray("bgyp_goodsitem","RunInfo",fields,wheresql, " order by superiorid,tabindex");
	}
	
	public String getGoodsNameCheckBox(String checkboxName,String[] currentVal)
	{
		return util.getCheckbox(getGoodsNameArr("id,name"),1,0,currentVal,checkboxName,"&nbsp;");
	}
	
	public String getDeptNameCheckBox(String checkboxName,String[] currentVal)
	{
		// superior_id>0 leaves out departments whose superior_id is 0 or less.
		String wheresql = " where superior_id>0";
		String[][] fenleiarr = util.getDataArray("deptinfo","RunAdmin","id,name",wheresql, " order by superior_id,tabindex");
		return util.getCheckbox(fenleiarr,1,0,currentVal,checkboxName,"&nbsp;");
	}
	
	public String getFenleiRadio(String radioName,String currentVal,int treetype,String[] gysidarr,String script)
	{
		// With treetype positive, only top-level nodes having goods from the given suppliers are
		// offered.
		String wheresql = " where superiorid=-1";
		if(treetype>0)
		{
			wheresql = new StringBuffer().append(wheresql).append(" and id in(select distinct fenleiid from ").append(Tablib.tab_bgyp_officegoods).append(" where gongyingshangid in(").append(joinIdArray(gysidarr)).append("))").toString();
		}
		String[][] fenleiarr = util.getDataArray("bgyp_goodsitem","RunInfo","id,name",wheresql," order by tabindex");
		return util.getRadio(fenleiarr,1,0,currentVal,radioName,script,"&nbsp;");
	}
	
	public MyHash getDefaultFenlei(String fields)
	{
		// Takes the first top-level node by tabindex and maps each requested field name to its
		// value.
		String[] value = queryRow(new StringBuffer().append("select ").append(fields).append(" from ").append(Tablib.tab_bgyp_goodsitem).append(" where superiorid=-1 order by tabindex").toString());
		return util.getMyHash(IncString.allSplit(fields,","),value);
	}
	
	public MyHash getDefaultGongyingshang()
	{
		MyHash hash = new MyHash();
		// First flag=1 supplier by tabindex; the category lookup runs only when that id is
		// positive.
		int gongyingshangid = IncString.formatInt(querySingleData(new StringBuffer().append("select id from ").append(Tablib.tab_bgyp_gongyingshang).append(" where flag=1 order by tabindex").toString()));
		String[] value = null;
		if(gongyingshangid>0)
		{
			value = queryRow(new StringBuffer().append("select id,name from ").append(Tablib.tab_bgyp_goodsitem).append(" where superiorid=-1 and id in(select distinct fenleiid from ").append(Tablib.tab_bgyp_officegoods).append(" where gongyingshangid='").append(gongyingshangid).append("')").toString());
		}
		// gongyingshangid is always set, while the category keys are set only when a two-column
		// row came back.
		hash.setIgnoreCase("gongyingshangid",""+gongyingshangid);
		if(value!=null && value.length==2)
		{
			hash.setIgnoreCase("fenleiid",IncString.formatNull(value[0]));
			hash.setIgnoreCase("fenleiname",IncString.formatNull(value[1]));
		}
		return hash;
	}
	
	/**
	 * @param fields:需要查询的字段
	 * @param superioridarr：多个superiorid组成的数组，如果只有一个，请传递一个数组过来。(会返回<flag=0>相关的数据)
	 * @return	返回的格式为二维数组：它是根据superiorid排序的，它不会返回flag=1的字段内容
	 */
	public String[][] getFenleiArray(String fields,String[] superioridarr)
	{
		// Only non-leaf (flag=0) children of the given parents, sorted by parent and tabindex.
		String wheresql = new StringBuffer().append(" where flag=0 and superiorid in(").append(joinIdArray(superioridarr)).append(")").toString();
		return util.getDataArray("bgyp_goodsitem","RunInfo",fields,wheresql," order by superiorid,tabindex");
	}
	
	/**
	 * 逐层查询下级分类，并把每一层的数据追加到fenleiDataList中
	 * @param superioridarr
	 */
	private void collectFenleiData(String[] superioridarr)
	{
		// Breadth-first walk: one query reads every child of the current parent set, and that
		// whole level is stored as one array.
		String fields = "superiorid,id,name,flag,tabindex";
		String wheresql = new StringBuffer().append(" where superiorid in(").append(joinIdArray(superioridarr)).append(")").toString();
		String[][] data = util.getDataArray("bgyp_goodsitem","RunInfo",fields,wheresql," order by superiorid,tabindex");
		int data_len = util.getDataArrayLength(data);
		if(data_len>0)
		{
			String[] fenleiidarr = null;
			for(int i=0; i<data_len; i++)
			{
				int id = IncString.formatInt(data[i][1]);
				// Ids of this level that are positive become the parents for the next query.
				if(id > 0)
				{
					fenleiidarr = copyArr(fenleiidarr,new String[]{String.valueOf(id)});
				}
			}
			int fenleiarraylist_size = fenleiDataList.size();
			// Both branches append the level to the end of the list.
			if(fenleiarraylist_size>0)
			{
				fenleiDataList.add(fenleiarraylist_size,data);
			}
			else
			{
				fenleiDataList.add(data);
			}
			// The walk stops when a level returns no rows. Example: {"-1"} stores top categories
			// first, then their children, and so on down to the last level.
			collectFenleiData(fenleiidarr);
		}
	}
	
	/**
	 * @param superioridarr:一个至多个的顶层ID号
	 * @return
	 * @function: 用于获取这些superiorid所指向的所有下级分类的内容，返回的List格式为String[][]二维数组(每层一个)，排序规则是：superiorid 和 tabindex
	 */
	public ArrayList getFenleiArrayList(String[] superioridarr)
	{
		// The list is reset so levels from earlier calls are not mixed in; the returned list is
		// the field itself.
		fenleiDataList = new ArrayList<String[][]>();
		collectFenleiData(superioridarr);
		return fenleiDataList;
	}
	
	/*----------------------以上方法用于生成一系列复选框或者单选框-------------------------*/
	
	/*--------------------------------统计查询模块-------------------------------------*/
	/**
	 * @功能: 获取办公用品申购的信息
	 * @return  
	 */
	public String[][] getPurchaseGoodslist(String[] deptid,String[] userid,String startdate,String enddate,int gysid)
	{
		String[][] data = new String[0][0];
		int user_len = 0;
		if(userid!=null) user_len = userid.length;
		// Only purchases with flag 3 are counted; goods rows join their purchase through sysid.
		String wheresql = " on goods.sysid=pur.id and pur.flag=3";
		String groupby = " group by deptid,deptname,goodsid";
		String fieldtemp = "pur.deptid as deptid,pur.deptname";
		// A non-empty user array switches grouping and the first two columns from department to
		// user.
		if(user_len>0)
		{
			groupby = " group by userid,username,goodsid";
			fieldtemp = "pur.userid as userid,pur.username";
		}
		String sql = null;
		String deptidstr = joinIdArray(deptid);
		String useridstr = joinIdArray(userid);
		// The date condition comes from DateTime; empty text means no date filter is added.
		String createtime = DateTime.getDateCompareWhereSql(startdate,enddate,"createtime");
		if(!"".equals(deptidstr))//合法的
		{
			wheresql = new StringBuffer().append(wheresql).append(" and pur.deptid in(").append(deptidstr).append(")").toString();
		}
		if(!"".equals(useridstr))//合法的
		{
			wheresql = new StringBuffer().append(wheresql).append(" and pur.userid in(").append(useridstr).append(")").toString();
		}
		if(!"".equals(createtime))//合法的
		{
			wheresql = new StringBuffer().append(wheresql).append(" and ").append(createtime).toString();
		}
		String bgyp_goodslist_where = "";
		// A positive supplier id narrows the goods-list subquery to goods of that supplier.
		if(gysid>0)
		{
			bgyp_goodslist_where = new StringBuffer().append(" where officegoodsid in(select id from ").append(Tablib.tab_bgyp_officegoods).append(" where gongyingshangid='").append(gysid).append("')").toString();
		}
		// Each row is id, name, goods id, sum of count*price and sum of count. Example: two lines
		// of goods 22 at price 50 with counts 1 and 2 give total 150 and count 3.
		sql = new StringBuffer().append("select ").append(fieldtemp).append(",goods.goodsid,sum(goods.countnumber*goods.price) as totalmoney,sum(goods.countnumber) as countnumber from ").append(Tablib.tab_bgyp_purchase).append(" pur join(select id,sysid,goodsid,price,countnumber from ").append(Tablib.tab_bgyp_goodslist).append(bgyp_goodslist_where).append(") goods ").append(wheresql).append(" ").append(groupby).toString();
		data = queryRowAndCol(sql);
		return data;
	}
	
	/**
	 * @功能: 获取部门ID或人员的ID以及名称(返回的ID号和名称的个数与部门ID集合|人员ID集合有关)
	 * @param deptArr
	 * @param userArr
	 * @param type:指定是部门ID号 还是人员ID号。(1:人员ID号;2:部门ID号)
	 * @return  
	 */
	public String[][] getDeptOrUser(String[] deptArr,String[] userArr,int type)
	{
		String[][] deptcount = null;
		String wheresql_temp = "";
		int useridarr_len = userArr==null?0:userArr.length;
		int deptidarr_len = deptArr==null?0:deptArr.length;
		// type 1 reads users and type 2 reads departments; any other type, or an empty array for
		// the chosen type, returns null.
		if(type==1)//如果为人员ID
		{
			if(useridarr_len>0)
			{
				// Skips user rows whose email holds the delete marker value.
				wheresql_temp = new StringBuffer().append(" where email<>'delete^^flag' and id in(").append(joinIdArray(userArr)).append(")").toString();
				deptcount = util.getDataArray("userinfo","RunAdmin","id,name",wheresql_temp," order by tabindex");
			}
		}
		else if(type==2)
		{
			if(deptidarr_len>0)
			{
				wheresql_temp = new StringBuffer().append(" where superior_id>-1 and id in(").append(joinIdArray(deptArr)).append(")").toString();
				deptcount = util.getDataArray("deptinfo","RunAdmin","id,name",wheresql_temp," order by tabindex");
			}
		}
		return deptcount;
	}
	
	/**
	 * @功能: 获取办公用品统计模块各个单位和人员的统计信息(key:部门ID号.物品ID号.count => value:申购数量；key:部门ID号.物品ID号.price => value:总金额；key:deptids => value:部门ID集合)
	 * @param deptidArr
	 * @param useridArr
	 * @param startdate
	 * @param enddate
	 * @param gysid
	 * @return  
	 */
	public MyHash getBGYPTJInfo(String[] deptidArr,String[] useridArr,String startdate,String enddate,int gysid)
	{
		// Row columns follow getPurchaseGoodslist: column 0 is the dept or user id, 2 the goods
		// id, 3 the money and 4 the count.
		String[][] arry = getPurchaseGoodslist(deptidArr,useridArr,startdate,enddate,gysid);
		MyHash hash = new MyHash();
		int len = arry==null?0:arry.length;
		String deptids = null;
		for(int i=0; i<len; i++)
		{
			String deptid = arry[i][0];//部门ID号|用户ID
			String goodsid = arry[i][2];//物品id
			String price = arry[i][3];//总金额
			String countnumber = arry[i][4];//申购数量
			// Keys are "<id>.<goodsid>.count" and "<id>.<goodsid>.price". Example: id 4 and goods
			// 22 give "4.22.count" and "4.22.price".
			hash.set(new StringBuffer().append(deptid).append(".").append(goodsid).append(".count").toString(),countnumber);
			hash.set(new StringBuffer().append(deptid).append(".").append(goodsid).append(".price").toString(),price);
			// deptids gains column 0 for every row, so an id repeats once per goods row. Example:
			// rows for goods 22 and 23 under id 4 give "4,4".
			if(deptids==null)
			{
				deptids = deptid;
			}
			else
			{
				deptids = new StringBuffer().append(deptids).append(",").append(deptid).toString();
			}
		}
		// The deptids key is set only when at least one row exists.
		if(deptids!=null)
		{
			hash.set("deptids",deptids);
		}
		return hash;
	}
	
	/**
	 * Each person becomes one row, and rows can differ in width when entries hold different
	 * numbers of fields. Example: "12:A:1:0:0;15:B:0:0:0" gives
	 * {{"12","A","1","0","0"},{"15","B","0","0","0"}}.
	 */
	public String[][] getMeetingPersonnelArray(String personnelstr){
		String[][] dataArr=null;
		// null or empty input returns null.
		if(personnelstr==null || personnelstr.length()==0){
			return null;
		}
		String[] dataArrUserInfo=IncString.allSplit(personnelstr, ";");//以分号(;)为基准分离出人员，userID:用户名:0:0:0
		int dataArrUserInfoLen=dataArrUserInfo==null?0:dataArrUserInfo.length;
		for(int i=0; i<dataArrUserInfoLen; i++){
			String[] dataArrUserInfoTemp=IncString.allSplit(dataArrUserInfo[i], ":");//以冒号(:)为基准分离出每一个用户相关信息的具体值
			int dataArrUserInfoTempLen=dataArrUserInfoTemp==null?0:dataArrUserInfoTemp.length;
			if(dataArrUserInfoTempLen > 0){
				String[][] dataArrUserInfoTempArr=new String [1][dataArrUserInfoTempLen];
				for(int j=0; j<dataArrUserInfoTemp.length; j++){
					dataArrUserInfoTempArr[0][j]=IncString.formatNull(dataArrUserInfoTemp[j]);
				}
				dataArr=IncString.copyArray(dataArr, dataArrUserInfoTempArr);
			}
		}
		return dataArr;
	}
	
	/**
	 * @功能:获取参会人员信息(zc:主持人，cb:承办人，ld:参会领导，qt:其他参会人)
	 * @param personnelstr
	 * @param pool
	 * @param deptid
	 * @return  
	 */
	public MyHash getMeetingPersonnelHash(String personnelstr,Object pool,int deptid)
	{
		// This local helper is built from the pool parameter and hides the field for the rest of
		// the method.
		SzhbjUtil util = new SzhbjUtil(pool);
		MyHash personnelhash = new MyHash();
		String[][] dataArr = null;
		String username = "";
		String zhuchiren = "";
		String chenbanren = "";
		String canhuilindao = "";
		String canhuiren = "";
		// Users of the given department, keyed by user id with their dept_id as the value.
		MyHash lindaoHash = util.getMyHash(util.getDataArray("userinfo","runadmin","dept_id,id",new StringBuffer().append(" where dept_id='").append(deptid).append("'").toString()," order by dept_id,tabindex"),1,0);
		dataArr = getMeetingPersonnelArray(personnelstr);
		int dataArrLen = dataArr == null ? 0 : dataArr.length;
		for(int i = 0;i < dataArrLen;i++){
			// Each entry must hold at least four fields, because index 3 is read for every row.
			int userid = IncString.formatInt(dataArr[i][0]);
			username = IncString.formatNull(dataArr[i][1]);
			int flag1 = IncString.formatInt(dataArr[i][2]);
			int flag2 = IncString.formatInt(dataArr[i][3]);
			// Flags 1,0 mean host and 0,1 mean organiser; a pair of 1,1 is not added to any list.
			if(flag1 == 1 && flag2 == 0){
				if(zhuchiren.length() == 0){
					zhuchiren = username;
				}else{
					zhuchiren = new StringBuffer().append(zhuchiren).append(",").append(username).toString();
				}
			}
			else if(flag1 == 0 && flag2 ==1){
				if(chenbanren.length() == 0){
					chenbanren = username;
				}else{
					chenbanren = new StringBuffer().append(chenbanren).append(",").append(username).toString();
				}					
			}
			else if(flag1 == 0 && flag2 ==0){
				// With flags 0,0, a user found in the department hash with a positive value goes
				// to the leader list, and everyone else to other attendees. Example: user 15 in
				// dept 3 with flags 0,0 is listed under "ld".
				if(lindaoHash.get(String.valueOf(userid),-1)>0){
					if(canhuilindao.length() == 0){
						canhuilindao = username;
					}else{
						canhuilindao = new StringBuffer().append(canhuilindao).append(",").append(username).toString();
					}
				}else{
					if(canhuiren.length() == 0){
						canhuiren = username;
					}else{
						canhuiren = new StringBuffer().append(canhuiren).append(",").append(username).toString();
					}
				}
			}
		}
		// Each value is a comma-joined name list, or empty text when no one matched.
		personnelhash.set("zc", zhuchiren);
		personnelhash.set("cb", chenbanren);
		personnelhash.set("ld", canhuilindao);
		personnelhash.set("qt", canhuiren);
		return personnelhash;
	}
	
	/*------------------------------------------------------------------------------*/
	/*-------------------------公文管理相关的方法------------------------------------*/
	/**
	 * @param workflowid
	 * @param listid
	 * @param gwyear
	 * @return	用于获取公文流程的主要信息
	 */
	public MyHash getGwHash(int workflowid,String[] listid,String[] gwyear)
	{
		MyHash gwHash = new MyHash();
		int listidLen = listid==null?0:listid.length;
		int gwyearLen = gwyear==null?0:gwyear.length;
		// Nothing is queried unless workflowid is positive and at least one list id is given.
		if(workflowid>0 && listidLen>0)
		{
			String fields = "workflowid,id,sortnum,step,startorid,starttime,senderid,sendtime,actorid,title,currenttaskid,status,year";
			String listidstr = joinIdArray(listid);
			if(listidstr.trim().length()==0)
			{
				return gwHash;
			}
			// Only rows with sortnum=0 are read for the given workflow and ids.
			String whereSql = new StringBuffer().append(" where workflowid='").append(workflowid).append("' and sortnum=0 and id in(").append(listidstr).append(")").toString();
			String orderbys = " order by starttime desc";
			String gwlist = tab.get("gwlist","runoffice");
			// Each select tags its rows with the name of the table they came from, as the gwtab
			// column.
			String sql = new StringBuffer().append("select ").append(fields).append(",'").append(gwlist).append("' as gwtab from ").append(gwlist).append(" ").append(whereSql).toString();
			// Each positive year adds a union with that year's gwlist table. Example: gwyear {"2"}
			// adds a select from the table tab.get returns for "gwlist2".
			for(int i=0; i<gwyearLen; i++)
			{
				int yearTemp = IncString.formatInt(gwyear[i]);
				if(yearTemp>0)
				{
					String gwlistyear = tab.get(new StringBuffer().append("gwlist").append(yearTemp).toString(),"runoffice");
					sql = new StringBuffer().append(sql).append(" union select ").append(fields).append(",'").append(gwlistyear).append("' as gwtab from ").append(gwlistyear).append(" ").append(whereSql).toString();
				}
			}
			sql = new StringBuffer().append(sql).append(orderbys).toString();
			String[][] dataArr = queryRowAndCol(sql);
			int dataArrLen = dataArr==null?0:dataArr.length;
			// The keys are the selected field names plus gwtab, matching the column order of the
			// query.
			String keyArr[] = IncString.allSplit(new StringBuffer().append(fields).append(",gwtab").toString(),",");
			int keyArrLen = keyArr==null?0:keyArr.length;
			for(int i=0; i<dataArrLen; i++)
			{
				String valueArr[] = dataArr[i];
				MyHash tempHash = util.getMyHash(keyArr,valueArr);
				int id = tempHash.get("id",-1);
				for(int j=0; j<keyArrLen; j++)
				{
					String key = keyArr[j];
					// The result is flattened to "<id>.<field>" keys. Example: document 88 gives
					// "88.title" and "88.gwtab".
					gwHash.setIgnoreCase(String.valueOf(id).concat(".").concat(key),tempHash.get(key));
				}
			}
		}
		return gwHash;
	}
	/*------------------------------------------------------------------------------*/
	
	/**
	 * @function: 获取物品信息节点表所有数据
	 */
	public String[][] getBgypGoodsItemList(){
		return null;
	}
	/**
	 * @function: 根据父ID获取对应的物品
	 */
	public String[][] getBgypItemName(int superiorid){
		// Children of one node in tabindex order, as superiorid, id, name.
		String sql_goodsitem = new StringBuffer().append("select superiorid,id,name from bgyp_goodsitem where superiorid='").append(superiorid).append("' order by tabindex").toString();
		return queryRowAndCol(sql_goodsitem);
	}
	/**
	 * @function: 导出办公用品目录系列表到excel
	 */
	public void exportGoodsItemToExcel(String excelfile){
		// Builds a hidden lookup sheet and an input sheet whose dropdowns cascade through named
		// ranges named after item names.
		ExcelPOI excel = new ExcelPOI(excelfile);
		int rowsnumber = 40;
		String sheetName_1="办公用品目录结构数据";
		excel.setSheet(sheetName_1);
		String[][] dataArr=getBgypItemName(-1);
		int dataArrLen=dataArr == null ?0 :dataArr.length;
		String typeName="物品类别";
		int firstColNumber=1,firstRowNumber=1,nameNumber=1,rowNumber=0;
        // Row index 0 holds the header in column 0 and then the top-level names to its right.
        HSSFRow rowobj_1 = excel.createRow(firstRowNumber-1);
        HSSFCell cell_1 = rowobj_1.createCell(nameNumber-1);
        excel.writeCellValue(cell_1,HSSFCell.CELL_TYPE_STRING,typeName);
        // The header's named range spans from the second column across one cell per top-level
        // item.
        String reference = excel.getExcelReference(sheetName_1, firstColNumber+1, firstRowNumber, dataArrLen+1, firstRowNumber);
        excel.insertWorkbookName(typeName, reference);
        // rowNumber starts after the top-level rows, so child rows are placed below them. Example:
        // two top-level items use row indexes 1 and 2, and the first children start at index 3.
        rowNumber=rowNumber+dataArrLen;
		for(int i=0;i<dataArrLen;i++){
			firstRowNumber=firstRowNumber+1;
			int id=IncString.formatInt(dataArr[i][1]);
			String name=dataArr[i][2];
			HSSFCell cell = rowobj_1.createCell(nameNumber+i);
			excel.writeCellValue(cell, HSSFCell.CELL_TYPE_STRING, name);
            // Each top-level item gets its own row: its name in column 0 and its children to the
            // right, named after the item.
            HSSFRow rowobj_2 = excel.createRow(firstRowNumber-1);
            HSSFCell cell_2 = rowobj_2.createCell(nameNumber-1);
            excel.writeCellValue(cell_2,HSSFCell.CELL_TYPE_STRING,name);
            String[][] dataArrTemp=getBgypItemName(id);
            int dataArrTempLen=dataArrTemp == null ?0 :dataArrTemp.length;
			//.getExcelReference(sheetname, startcol, startrow, endcol, endrow)
            String reference_2 = excel.getExcelReference(sheetName_1, firstColNumber+1, firstRowNumber, dataArrTempLen+1, firstRowNumber);
            excel.insertWorkbookName(name, reference_2);
			for(int j=0;j<dataArrTempLen;j++){
					int idTemp=IncString.formatInt(dataArrTemp[j][1]);
					String nameTemp=dataArrTemp[j][2];
					HSSFCell cell_3 = rowobj_2.createCell(nameNumber+j);
					excel.writeCellValue(cell_3, HSSFCell.CELL_TYPE_STRING, nameTemp);
					// Each child gets a row listing its specs, and the range is named after the
					// child; the reference uses row rowNumber+j+2 because references count from 1
					// while createRow counts from 0.
					HSSFRow rowobj_4 = excel.createRow(rowNumber+j+1);
                    HSSFCell cell_4 = rowobj_4.createCell(nameNumber-1);
                    excel.writeCellValue(cell_4,HSSFCell.CELL_TYPE_STRING,nameTemp);
                    String[][] dataArrTempTemp=queryRowAndCol("select parentid,id,guigexinghao from bgyp_officegoodslib where parentid='"+idTemp+"' order by tabindex");
                    int dataArrTempTempLen=dataArrTempTemp == null ?0 :dataArrTempTemp.length;
                    String reference_3 = excel.getExcelReference(sheetName_1, firstColNumber+1, rowNumber+j+2, dataArrTempTempLen+1, rowNumber+j+2);
                    excel.insertWorkbookName(nameTemp, reference_3);
                    for(int k=0;k<dataArrTempTempLen;k++){
                    	String nameTempTemp=dataArrTempTemp[k][2];
                    	HSSFCell cell_5 = rowobj_4.createCell(nameNumber+k);
    					excel.writeCellValue(cell_5, HSSFCell.CELL_TYPE_STRING, nameTempTemp);
                    }
			}
			// Skips past this item's children so the next item's children start below them.
			rowNumber=rowNumber+dataArrTempLen;
		}
		String sheetName_2 = "办公用品数据录入";
		excel.writeExcel(1,sheetName_2);
		excel.setSheet(sheetName_2);
		MyHash cellStyleHash = new MyHash();
		cellStyleHash.setIgnoreCase("border","1");
		cellStyleHash.setIgnoreCase("valign","center");
		// The number of cells in row index 1 sets how many columns get the bordered style.
		int colLen=excel.getRow(1).getPhysicalNumberOfCells();
		// Rows 2 to 40 get borders, centring and a height of 22 points.
		for(int rows=2;rows<=rowsnumber;rows++){
			HSSFRow rowobj_6 = excel.createRow(rows);
			for(int i=0;i<colLen;i++){
				HSSFCell cell_6 = rowobj_6.createCell(i);
				cell_6.setCellStyle(excel.getCellStyle(cellStyleHash));
			}
			excel.setRowHeightInPoints(rowobj_6,22);
		}
		// The last formatted row is made 50 points tall to hold the hint text.
		HSSFRow rowobj_7 = excel.getRow(rowsnumber);
		rowobj_7.setHeightInPoints(50);
		HSSFCell cell_7 = rowobj_7.getCell(0);
		excel.writeCellValue(cell_7,HSSFCell.CELL_TYPE_STRING,"若需增加新行，请在此行点击右键选择[插入][整行]来增加新行。");
		// Validation stops before the hint row. Column 0 lists the header range, and columns 1 and
		// 2 use INDIRECT on the cell to their left, so each list is the named range matching the
		// value picked in the previous column.
		for(int rows=2;rows<rowsnumber;rows++){	
			excel.addSheetValidationData(rows, rows, 0, 0, typeName);
			excel.addSheetValidationData(rows, rows, 1, 1, new StringBuffer().append("INDIRECT(").append(excel.getExcelColumnName(1)).append(rows+1).append(")").toString());
			excel.addSheetValidationData(rows, rows, 2, 2, new StringBuffer().append("INDIRECT(").append(excel.getExcelColumnName(2)).append(rows+1).append(")").toString());
		}
		excel.sheet.setDisplayGridlines(false);
		excel.setActiveSheet(sheetName_2);//设置活动工作表
		// The lookup sheet is hidden so only the input sheet is shown, then the workbook is
		// closed.
		excel.setSheetHidden(sheetName_1, true);//隐藏sheet
		excel.close();
	}
	/**
	 * 测试函数
	*/
	public static void main(String[] args){
		String excelfile = "c:/excel/test.xls";
	}
	
	
}
