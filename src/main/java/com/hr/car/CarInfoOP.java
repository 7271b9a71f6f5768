/*
 * Reads car records and car-use bookings through a BaseDataOP the caller supplies, and builds SQL
 * date-overlap conditions. Only getRole uses the instance's HrDB pool, handing it to CarCheck.
 */
package com.hr.car;

import com.hr.util.BaseDataOP;
import com.hr.util.HrDB;
import com.hr.util.Md5;

public class CarInfoOP {

	private HrDB db = null;

	public CarInfoOP(Object pool) {
		db = new HrDB(pool);
	}

	/**
	 * 0是普通用户,1是车辆管理员
	 * 
	 * @param UserId
	 * @return
	 */
	public int getRole(int UserId) {
		int roleid = 0;
		CarCheck check = new CarCheck(db.getCurPool());
		if (check.isCarAdmini(UserId)) {
			roleid = 1;
		}
		return roleid;
	}

	// 得到某请假单号所对应的车辆使用情况(全部)
	public static String[][] getReqCarUseList(BaseDataOP op, int reqId) {
		// Lists the cars booked under the given request id by joining CarInfo to matching
		// CarUseInfo rows.
		String sql = "select car.id,car.cartype,car.carNumber from CarInfo"
				+ " car join(select carId from CarUseInfo"
				+ " where reqId=" + reqId + ")cu on cu.carId=car.id";
		return op.queryRowAndCol(sql);
	}

	public static String[][] getCarList(BaseDataOP op) {
		return getCarList(op, -1);
	}

	public static String[][] getCarList(BaseDataOP op, int flag) {
		return getCarList(op, flag, -1);
	}

	/**
	 * 得到车辆信息
	 * 
	 * @param flag
	 *            是否参与车辆使用安排
	 * @param carId
	 *            是否针对某一个车辆
	 * @return
	 */
	public static String[][] getCarList(BaseDataOP op, int flag, int carId) {
		// "2>1" holds for every row, so each optional filter can begin with " and"; carId or flag
		// of 0 or less leaves that filter off.
		String sql = "select id,carType,carNumber,carEngineNumber,carFrameNumber,carFactory,carmaster,"
				+ "carColor,carWeight,carStoreWeight,carStorePeople,carByDate,carstatus,flag,bzdesc from "
				+ "carInfo" + " where 2>1 "
				+ ((carId > 0) ? (" and id=" + carId) : "")
				+ (flag > 0 ? (" and flag=" + flag) : "")
				+ " order by tabindex";
		return op.queryRowAndCol(sql);
	}

	public static String[][] getCarUseList(BaseDataOP op, int carid) {
		return getCarUseList(op, carid, -1);
	}

	/**
	 * 得到某车使用情况
	 * 
	 * @param op
	 * @param carid
	 * @param type
	 * @return
	 */
	public static String[][] getCarUseList(BaseDataOP op, int carid, int type) {
		String datestr = Md5.date("yyyy-MM-dd");
		String sql = "select id,carId,biaoti,startdate,enddate,runMileage,runOil,bzdesc from carUseInfo"
				+ " where carId=" + carid;
		// Keeps bookings overlapping today or starting later; on 2009-07-08, one from 07-07 to
		// 07-09 and one starting 07-10 both match.
		if (type == 1) {// 当前使用
			sql += " and (('" + datestr + " 24:00'>=startdate and '" + datestr
					+ " 00:00'<=enddate) or startdate>='" + datestr
					+ " 00:00')";
		}
		sql += " order by startdate";
		return op.queryRowAndCol(sql);
	}

	/**
	 * 输入某时间段，得到是否和所对应的时间冲突
	 * 
	 * @param dbstartField
	 *            所对应的field
	 * @param dbendField
	 * @param startdate
	 * @param enddate
	 * @return
	 */
	public static String getBeginEndDateSql(String dbstartField,
			String dbendField, String startdate, String enddate) {
		// Padding puts the bounds before and after any time on those days in string order; the
		// three tests catch bookings spanning the start, spanning the end, or lying inside the
		// range.
		startdate += " 00:00:00";
		enddate += " 24:60:60";
		return "((" + dbstartField + "<'" + startdate + "' and "
				+ dbendField + ">'" + startdate + "')" + " or" + " ("
				+ dbstartField + "<'" + enddate + "' and " + dbendField + ">'"
				+ enddate + "')" + " or" + " (" + dbstartField + ">'"
				+ startdate + "' and " + dbendField + "<'" + enddate
				+ "')" + " )";
	}

	public static void main(String[] args) {
		BaseDataOP op = new BaseDataOP(null);
		String startdate = "2009-07-08";
		String enddate = "2009-07-08";
		String wheresql = getBeginEndDateSql("startdate", "enddate", startdate,
				enddate);
		String sql = "select * from caruseinfo where " + wheresql
				+ " order by startdate";
		// Prints a running number, then columns 0, 4, 5 and 3 of each overlapping booking.
		String[][] vals = op.queryRowAndCol(sql);
		for (int i = 0; i < vals.length; i++) {
			System.out.println((i + 1) + ")" + vals[i][0] + " " + vals[i][4]
					+ " " + vals[i][5] + " " + vals[i][3]);
		}
	}

}
