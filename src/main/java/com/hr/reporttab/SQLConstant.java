/*
 * Holds select-list fragments for report queries plus an age helper. Each string constant is a
 * correlated scalar subquery that reads one column from a subset table for the row whose UserId
 * equals u.id and names the result cellN. A caller must therefore alias its user table as u, and
 * can join several fragments with commas, as TableGDRN1 does. getAge turns a yyyy-MM-dd text date
 * into a whole-year difference from the current year.
 */
package com.hr.reporttab;

import com.hr.util.Md5;
import com.hr.util.tab;

import java.util.Calendar;

public class SQLConstant
{
    /**
     * The alias number repeats the column's last suffix, so varchar_field_1_3 becomes cell3; the
     * table name from tab.get is computed once, when the class initializes these static fields.
     */
    public static String AX = "(select varchar_field_1_3 from " + tab.get("subset_1", "runinfo") + " where UserId=u.id) as cell3";

    public static String AE = "(select varchar_field_1_7 from " + tab.get("subset_1", "runinfo") + " where UserId=u.id) as cell7";

    public static String birthday = "(select date_field_1_4 from " + tab.get("subset_1", "runinfo") + " where UserId=u.id) as cell4";

    public static String AT = "(select varchar_field_12_174 from " + tab.get("subset_12", "runinfo") + " where UserId=u.id) as cell174";

    public static String AM = "(select varchar_field_2_69 from " + tab.get("subset_2", "runinfo") + " where UserId=u.id) as cell69";

    public static String BS = "(select varchar_field_2_72 from " + tab.get("subset_2", "runinfo") + " where UserId=u.id) as cell72";

    public static String BZ = "(select varchar_field_7_141 from " + tab.get("subset_7", "runinfo") + " where UserId=u.id) as cell141";

    public static String ZF = "(select varchar_field_1_40 from " + tab.get("subset_1", "runinfo") + " where UserId=u.id) as cell40";

    public static String HV = "(select varchar_field_1_39 from " + tab.get("subset_1", "runinfo") + " where UserId=u.id) as cell39";

    public static String AI = "(select varchar_field_1_21 from " + tab.get("subset_1", "runinfo") + " where UserId=u.id) as cell21";

    public static String AJ = "(select varchar_field_6_133 from " + tab.get("subset_6", "runinfo") + " where UserId=u.id) as cell133";

    public static String JB = "(select varchar_field_42_456 from " + tab.get("subset_42", "runinfo") + " where UserId=u.id) as cell456";

    public static String SC = "(select varchar_field_1_58 from " + tab.get("subset_1", "runinfo") + " where UserId=u.id) as cell58";

    public static String SE = "(select varchar_field_1_59 from " + tab.get("subset_1", "runinfo") + " where UserId=u.id) as cell59";

    public static String SD = "(select varchar_field_10_168 from " + tab.get("subset_10", "runinfo") + " where UserId=u.id) as cell168";

    /**
     * Like birthday, this reads a date_field column rather than a varchar_field one; every other
     * constant here reads a varchar_field column.
     */
    public static String workdate = "(select date_field_10_163 from " + tab.get("subset_10", "runinfo") + " where UserId=u.id) as cell163";

    public static String AY = "(select varchar_field_1_26 from " + tab.get("subset_1", "runinfo") + " where UserId=u.id) as cell26";

    public static String CJ = "(select varchar_field_33_373 from " + tab.get("subset_33", "runinfo") + " where UserId=u.id) as cell373";

    public static String SG = "(select varchar_field_1_60 from " + tab.get("subset_1", "runinfo") + " where UserId=u.id) as cell60";

    public static String RC = "(select varchar_field_1_38 from " + tab.get("subset_1", "runinfo") + " where UserId=u.id) as cell38";

    /**
     * Subtracts the date's year from the current year and ignores month and day, so a birthday
     * still to come this year already counts the full year. Null or empty input returns 0, and any
     * exception during parsing also leaves 0.
     */
    public static int getAge(String datestr)
    {
        if (datestr == null || datestr.equals("")) return 0;
        int age = 0;
        try
        {
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(Md5.formatDate(datestr, "yyyy-MM-dd"));
            age = Calendar.getInstance().get(Calendar.YEAR) - cal1.get(Calendar.YEAR);
        }
        catch (Exception e)
        {
        }
        return age;
    }
}
