/*
 * Builds the rows of the office-goods export. A joined query fetches each library entry with its
 * item fields, and BgypLevel walks up the item hierarchy to find the entry's top-level category.
 * Only rows that end up with a category name are kept, and they are numbered from 1. Each output
 * row is {sequence, category name, name, spec, unit, remarks}.
 */
package com.hr.mj;

import com.hr.util.BaseDataOP;
import com.hr.util.ConnectionPool;
import com.hr.util.IncString;
import com.hr.util.MyHash;

/**
 * 办公用品导出数据
 */
public class BgypGoodsInfo extends CreateExportData {
  public BgypGoodsInfo() {
  }

  public static void main(String[] args) {
  }
    public String[][] getDataArray(){
        String[][] dataArr = null;
        Object pool = ConnectionPool.getPool();
        BaseDataOP op = new BaseDataOP(pool);
        SzhbjUtil util = new SzhbjUtil(pool);
        String fields = "lib.parentid,lib.id,item.name,lib.guigexinghao,item.unitname,item.beizhu";
        // The inner query keeps only items with flag=1. The outer where drops rows with no item
        // name or no spec, and the result is ordered by parentid.
        String sql = "select " + fields + " from " +
                   Tablib.tab_bgyp_officegoodslib + " lib left join " +
                   "(select * from " + Tablib.tab_bgyp_goodsitem +
                   " where flag=1) item on item.id=lib.parentid " +
                   "where item.name is not null and lib.guigexinghao is not null order by lib.parentid";
        String[][] excelData = op.queryRowAndCol(sql);
        int excelDataLen = excelData == null ? 0 : excelData.length;
        // The field list is split into keys so each row's values can be read by column name.
        String[] keyArr = IncString.allSplit(fields, ",");
        // Maps item id (column 0) to item name (column 1). It turns the top-level ancestor id into
        // a category name.
        MyHash fenleiHash = util.getMyHash(util.getDataArray("bgyp_goodsitem",
            "RunInfo", "id,name", "", ""), 0, 1);
        int rowindex = 0;
        for (int i = 0; i < excelDataLen; i++) {
            String[] dataArrTemp = excelData[i];
            MyHash hashvalue = util.getMyHash(keyArr, dataArrTemp);
            int parentid = IncString.formatInt(hashvalue.get("lib.parentid"));
            String name = IncString.formatNull(hashvalue.get("item.name"));
            String guigexinghao = IncString.formatNull(hashvalue.get("lib.guigexinghao"));
            String unitname = IncString.formatNull(hashvalue.get("item.unitname"));
            String beizhu = IncString.formatNull(hashvalue.get("item.beizhu"));
            // Each BgypLevel loads the superiorid,id table in its constructor, once per row here.
            BgypLevel level = new BgypLevel(pool);
            String fenleiname = "";
            try {
                // Element 0 of the level path is the topmost ancestor of parentid. If the lookup
                // fails, the error is printed and the row goes on to the filter below.
                fenleiname = level.getLevelID(parentid)[0];
                fenleiname = fenleiHash.get(fenleiname);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String[][] tempArr = {
                {String.valueOf(rowindex + 1), fenleiname, name, guigexinghao, unitname, beizhu}};
            // rowindex grows only for kept rows, so sequence numbers stay consecutive. If the
            // middle of three rows has no category, the kept rows are numbered 1 and 2.
            if (fenleiname != null && fenleiname.length() > 0) {
                dataArr = IncString.copyArray(dataArr, tempArr);
                rowindex++;
            }
        }
        return dataArr;
    }
}
