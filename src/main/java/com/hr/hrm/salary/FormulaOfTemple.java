/*
 * Orders a salary template's items so that computed items come after the fields their formulas
 * reference. getSortedCaculate puts items whose append mode is not 4 first, then the mode-4 items
 * ordered by sortCaculateFields. In that order, formulas with no [field] reference left after
 * {$[...} table variables are stripped come first, and findMinField repeatedly picks a field that
 * others depend on until none remain. Two formulas that reference each other raise an exception.
 * Stripped variables accumulate in TabVar, NoSortItemArr keeps the unsorted items, and
 * sortedCaculateFieldStr keeps the computed order.
 */
package com.hr.hrm.salary;

import com.hr.util.BaseDataOP;
import com.hr.util.ConnectionPool;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.tab;

import java.util.ArrayList;
import java.util.List;

public class FormulaOfTemple
  extends Formula
{
  Object curPool = null;
  int setID = 0;
  public String[][] NoSortItemArr = (String[][])null;
  List TabVar = new ArrayList();

  /**
   * Records set ids already checked for missing items; an empty string from get is treated as not
   * yet checked.
   */
  MyHash isDisplaySetError = new MyHash();
  public String sortedCaculateFieldStr = null;

  public FormulaOfTemple(int i_setID, Object pool)
  {
    super(pool);
    this.curPool = pool;
    this.setID = i_setID;
  }

  /**
   * Returns the template's item rows in calculation order; returns null when the count of sorted
   * indexes differs from the item count, or when the template has no items, after first throwing a
   * message listing each user and department still on that template.
   */
  public String[][] getSortedCaculate() throws Exception
  {
    MyHash ha = new MyHash();
    String[][] allItem = MonthSalary.getItemArr(this.setID, this.curPool);
    this.NoSortItemArr = allItem;
    String caculateField = "";
    String NotNeedCaculateField = "";
    BaseDataOP op = new BaseDataOP(this.curPool);
    if ((allItem == null) || (allItem.length == 0)) {
      if (this.isDisplaySetError.get(new StringBuffer().append(this.setID).append("").toString()).equals("")) {
        String sql = new StringBuffer().append("select u.name,d.name from ").append(tab.get("UserInfo", "RunAdmin")).append(" u,").append(tab.get("DeptInfo", "RunAdmin")).append(" d").append(" where u.ngw=").append(this.setID).append(" and d.id=u.dept_ID").toString();
        String[][] arr = op.queryRowAndCol(sql);
        String errorInfo = "";
        if ((arr != null) && (arr.length > 0)) {
          for (int i = 0; i < arr.length; i++) {
            String deptName = arr[i][1];
            String userName = arr[i][0];
            errorInfo = new StringBuffer().append(errorInfo).append("(").append(deptName).append(")的").append(userName).append("工资模板已不存在； ").toString();
          }

          if (!errorInfo.equals("")) {
            throw new Exception(new StringBuffer().append(errorInfo).append("他们的工资需修改工资模板(").append(this.setID).append(")后专门录入。<br>").toString());
          }

        }

        this.isDisplaySetError.set(new StringBuffer().append(this.setID).append("").toString(), "1");
      }
      return null;
    }

    int cols = allItem[0].length;
    for (int i = 0; i < allItem.length; i++) {
      // Column 2 is the append mode, where 4 marks a computed item; column 3 holds the formula and
      // column 6 the display name.
      int appendMode = IncString.formatInt(allItem[i][2]);
      if (appendMode == 4)
        caculateField = new StringBuffer().append(caculateField).append(",").append(i).toString();
      else
        NotNeedCaculateField = new StringBuffer().append(NotNeedCaculateField).append(",").append(i).toString();
      // Maps each row index, as a string, to its row so sorted indexes can be turned back into
      // rows.
      ha.set(new StringBuffer().append(i).append("").toString(), allItem[i]);
    }

    caculateField = new StringBuffer().append(NotNeedCaculateField).append(",").append(sortCaculateFields(allItem, caculateField)).toString();
    String[] sortedArr = Md5.split(caculateField, ",");
    if ((sortedArr == null) || (sortedArr.length != allItem.length)) {
      return (String[][])null;
    }

    int allArrLen = sortedArr.length;
    String[][] sortedAll = new String[allArrLen][cols];
    for (int s = 0; s < allArrLen; s++)
    {
      sortedAll[s] = ((String[])ha.get((Object)sortedArr[s]));
    }

    return sortedAll;
  }

  /**
   * Returns comma-prefixed indexes: formulas without field references in original order, then
   * dependent formulas in dependency order.
   */
  private String sortCaculateFields(String[][] allArray, String caculateFieldStr)
    throws Exception
  {
    String[] caculateFieldIDArr = Md5.split(caculateFieldStr, ",");
    String str = "";
    MyHash fieldToNo = new MyHash();
    MyHash fieldNameHash = new MyHash();
    List allField = new ArrayList();
    if (caculateFieldIDArr == null) return null;
    int len = caculateFieldIDArr.length;

    String trueFormula = "";
    for (int j = 0; j < len; ++j) {
      int i_sign = IncString.formatInt(caculateFieldIDArr[j]);

      if (i_sign >= 0) {
        String tempFormula = allArray[i_sign][3];
        trueFormula = tempFormula;
        tempFormula = stripTabVars(tempFormula);

        if (tempFormula
          .indexOf("[") == -1) {
          str = new StringBuffer().append(str).append(",").append(i_sign).toString();
        } else {
          String fieldName = allArray[i_sign][6];
          allField.add(fieldName);
          // Stores the unstripped formula, so compareFields also searches table-variable text.
          fieldNameHash.set(fieldName, trueFormula);
          fieldToNo.set(fieldName, new StringBuffer().append(i_sign).append("").toString());
        }
      }
    }
    // Each pass removes one field, so the loop runs once per dependent field.
    while ((allField != null) && (allField.size() > 0)) {
      String minField = findMinField(allField, fieldNameHash);
      int fieldSign = IncString.formatInt(fieldToNo.get(minField));
      if (fieldSign >= 0)
        str = new StringBuffer().append(str).append(",").append(fieldSign).toString();
      allField.remove(minField);
    }
    this.sortedCaculateFieldStr = str;
    return str;
  }

  /**
   * Starts from the first field and switches to any field the current choice references,
   * restarting the scan at most arrLen times. Example: A=[B]+1, B=[C], C=5 gives C, so C, then B,
   * then A are emitted.
   */
  private String findMinField(List fieldList, MyHash fieldNameHash)
    throws Exception
  {
    String minField = "";
    int arrLen = fieldList.size();
    int restarts = 0;

    for (int i = 0; i < arrLen; ++i)
    {
      String fieldName = (String)fieldList.get(i);
      if (minField == "")
        minField = fieldName;
      else if (!fieldName.equals(minField)) {
        int comp = compareFields(minField, fieldName, fieldNameHash);
        if (comp < 0) {
          minField = fieldName;
          if (restarts++ < arrLen) i = -1;
        }
      }
    }
    return minField;
  }

  /**
   * Returns -1 when formula1 contains [fieldName2] and 0 otherwise, and throws when each formula
   * contains the other; only direct mutual references are caught.
   */
  private int compareFields(String fieldName1, String fieldName2, MyHash fieldNameHash)
    throws Exception
  {
    String formula1 = fieldNameHash.get(fieldName1);
    String formula2 = fieldNameHash.get(fieldName2);
    int returnInt = 0;
    if (formula1
      .indexOf(new StringBuffer().append("[").append(fieldName2).append("]").toString()) != -1)
    {
      if (formula2
        .indexOf(new StringBuffer().append("[").append(fieldName1).append("]").toString()) != -1)
      {
        throw new Exception(new StringBuffer().append(fieldName1).append("与").append(fieldName2).append("公式死循环!! ").toString());
      }
      returnInt = -1;
    }
    return returnInt;
  }

  /**
   * Cuts out each span that getBeginAndEndOfSpecialSign finds from "{$[" to "}" and adds it to
   * TabVar; the loop stops only when that call throws.
   */
  private String stripTabVars(String formulaStr)
  {
    int flag = 1;
    while (flag == 1) {
      try {
        int[] intArr = getBeginAndEndOfSpecialSign(0, formulaStr, "{$[", "}");
        int begin = intArr[0];
        int end = intArr[1];

        if ((end > 0) && (begin >= 0) && (end != begin)) {
          String curTabVar = formulaStr.substring(begin, end);
          formulaStr = new StringBuffer().append(formulaStr.substring(0, begin)).append(formulaStr.substring(end)).toString();

          // TabVar is never cleared, so it grows across calls on the same object.
          this.TabVar.add(curTabVar);
        }
      } catch (Exception ex) {
        flag = 0;
      }
    }
    return formulaStr;
  }

  /**
   * Computes the sorted item order for template 65.
   */
  public static void main(String[] args)
    throws Exception
  {
    Object pool = ConnectionPool.getPool();

    FormulaOfTemple formulaOfTemple1 = new FormulaOfTemple(65, pool);

    formulaOfTemple1.getSortedCaculate();
  }
}
