/*
 * Reads and writes survey data through one shared SzhbjUtil: survey messages, their questions,
 * each question's options, and the scores users give when answering. The three get…Arr readers
 * turn a list of ids into an "in (…)" filter on one table, and return null when no ids are given.
 * getSurveyQuestionoptionStr turns a question's options into script calls for a page.
 * insertSurveyQuestionoptionInfo saves one question row and rebuilds all its option rows.
 * insertSurveyQuestionOptionScope replaces one user's raw answers for a survey and then calls
 * insertSurveyQuestionScope, which sums those answers into one score row per question.
 */
package com.hr.mj;

import com.hr.basic.Parm;
import com.hr.oa.SqlSet;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.MyHash;
import com.hr.util.tab;

import javax.servlet.http.HttpServletRequest;

public class SurveyAdmin extends BaseDataOP {
	/**
	 * Created in the constructor from the same pool as this object; every table read, write, id
	 * lookup and delete goes through it.
	 */
	SzhbjUtil util = null;
	/**
	 * Each list is both the select column list and, split on commas, the key list for getMyHash,
	 * so its order must match the column order of the returned rows.
	 */
	public static String surveyquestionoption_fields = "superiorid,id,name,scope,beizhu,createtime,userid,deptid,tabindex";
	public static String surveyquestion_fields = "superiorid,id,biaoti,questiontype,answerflag,weighing,answercount,description,beizhu,createtime,userid,deptid,tabindex";
	public static String surveymessage_fields = "id,biaoti,description,startdate,enddate,surveytype,alerttype,answeruserid,answerusername,beizhu,createtime,userid,deptid,tabindex";
	/**
	 * Score stored for each text answer (question type 3), so a filled-in text answer counts as
	 * 1.0 in the per-question sum.
	 */
	public static double defaultscope = 1;
	/**
	 * Weighing used when the request has no F_weighing; String.valueOf turns it into "100.0".
	 */
	public static double defaultweighing = 100;

	public SurveyAdmin(Object pool) {

		super(pool);

		util = new SzhbjUtil(pool);

	}

	/**
	 * 调查选项
	 * */
	public String[][] getSurveyQuestionoptionArr(String[] superiorid) {
		String[][] dataArr = (String[][]) null;
		String fields = surveyquestionoption_fields;
		String whereSql = " where 1=1";
		String orderbys = " order by tabindex";
		// With a null or empty id list no query runs and null is returned, not an empty array.
		if (superiorid != null && superiorid.length > 0) {
			whereSql += " and superiorid in("
					+ util.convertArrayToString(toIdArray(superiorid), ",") + ")";
			dataArr = util.getDataArray("wjdt_surveyquestionoption", "runinfo",
					fields, whereSql, orderbys);
		}
		return dataArr;

	}

	/**
	 * 调查问题
	 * */
	public String[][] getSurveyQuestionArr(String[] superiorid) {
		String[][] dataArr = (String[][]) null;
		String fields = surveyquestion_fields;
		String whereSql = " where 1=1";
		// Questions come back grouped by survey, then by question type, then by display order.
		String orderbys = " order by superiorid,questiontype,tabindex";
		if (superiorid != null && superiorid.length > 0) {
			whereSql += " and superiorid in("
					+ util.convertArrayToString(toIdArray(superiorid), ",") + ")";
			dataArr = util.getDataArray("wjdt_surveyquestion", "runinfo",
					fields, whereSql, orderbys);
		}
		return dataArr;

	}

	/**
	 * 调查信息
	 * */
	public String[][] getSurveyMessageArr(String[] infoid) {
		String[][] dataArr = (String[][]) null;
		String fields = surveymessage_fields;
		String whereSql = " where 1=1";
		String orderbys = " order by tabindex";
		if (infoid != null && infoid.length > 0) {
			whereSql += " and id in("
					+ util.convertArrayToString(toIdArray(infoid), ",") + ")";
			dataArr = util.getDataArray("wjdt_surveymessage", "runinfo",
					fields, whereSql, orderbys);
		}
		return dataArr;
	}

	/**
	 * Each id passes through IncString.formatInt and back to text, so only its integer form
	 * reaches the in(…) list; for example "12" stays "12".
	 */
	private static String[] toIdArray(String[] ids) {
		String[] result = new String[ids.length];
		for (int i = 0; i < ids.length; i++) {
			result[i] = String.valueOf(IncString.formatInt(ids[i]));
		}
		return result;
	}

	/**
	 * 调查选项
	 * */
	public String getSurveyQuestionoptionStr(int superiorid) {
		// Emits one line per option, in tabindex order, such as
		// add_surveyquestionoption_temp('5','Yes','1.0'); the name and score are escaped for a
		// JavaScript string literal.
		StringBuffer html = new StringBuffer();
		String[][] dataArr = getSurveyQuestionoptionArr(new String[] { String
				.valueOf(superiorid) });
		int dataArrLen = util.getDataArrayLength(dataArr);
		String[] keyArr = IncString
				.allSplit(surveyquestionoption_fields, ",");
		for (int i = 0; i < dataArrLen; i++) {
			String[] valueArr = dataArr[i];
			MyHash hashValue = util.getMyHash(keyArr, valueArr);
			// A row with no id value gives -1 here, so the script receives '-1'.
			int tempid = hashValue.get("id", -1);
			String nameTemp = hashValue.get("name");
			String scoreTemp = hashValue.get("scope");
			html.append("add_surveyquestionoption_temp('");
			html.append(tempid);
			html.append("','");
			html.append(ReceiveAdmin.escapeJsString(nameTemp));
			html.append("','");
			html.append(ReceiveAdmin.escapeJsString(scoreTemp));
			html.append("');\n");
		}
		return html.toString();
	}

	/**
	 * 
	 * @param HttpServletRequest
	 *            request
	 * @param int infoid 选项id
	 * @param int superiorid 调查id
	 * @param int userid_sess 操作用户
	 * 
	 * */
	public int insertSurveyQuestionoptionInfo(HttpServletRequest request,
			int infoid, int superiorid, int userid_sess) {
		// A positive infoid means the question already exists and is edited. Otherwise a new id
		// comes from getOkMaxID on the question table, and that id is also the parent id for the
		// options written below.
		int temp_infoid = 0;
		if (infoid > 0) {
			temp_infoid = infoid;
		} else {
			temp_infoid = util.getOkMaxID("wjdt_surveyquestion", "runinfo",
					"id");
		}
		MyHash hashValue = new MyHash();
		// Question type defaults to 1. Only type 2 stores an answercount (default 1); for other
		// types the hash has no answercount key.
		int questiontypeTemp = Parm
				.getValueInt(request, "F_questiontype", 1);
		int deptid = SqlSet.DeptOfMan(userid_sess, this);
		String weighing = Parm.getValueStr(request, "F_weighing", String
				.valueOf(defaultweighing));
		hashValue.setIgnoreCase("superiorid", String.valueOf(superiorid));
		hashValue.setIgnoreCase("biaoti", Parm.getValueStr(request, "F_biaoti",
				""));
		hashValue.setIgnoreCase("questiontype", String
				.valueOf(questiontypeTemp));
		hashValue.setIgnoreCase("answerflag", String.valueOf(Parm.getValueInt(
				request, "F_answerflag", 0)));
		hashValue.setIgnoreCase("weighing", String.valueOf(weighing));
		if (questiontypeTemp == 2) {
			hashValue
					.setIgnoreCase("answercount", String.valueOf(Parm
							.getValueInt(request, "F_answercount", 1)));
		}
		hashValue.setIgnoreCase("description", Parm.getValueStr(request,
				"F_description", ""));
		hashValue.setIgnoreCase("beizhu", Parm.getValueStr(request, "F_beizhu",
				""));

		hashValue.setIgnoreCase("createtime", DateTime.getCurrentDateTime());
		hashValue.setIgnoreCase("userid", String.valueOf(userid_sess));
		hashValue.setIgnoreCase("deptid", String.valueOf(deptid));
		// Edit path: the row with this id is updated and keeps its id and tabindex. Insert path:
		// the id is set and tabindex comes from getMaxId on tabindex, limited to questions of the
		// same survey.
		if (infoid > 0) {
			// 是
			String whereSql = " where id='" + temp_infoid + "'";
			util.updateData("wjdt_surveyquestion", "runinfo", hashValue,
					whereSql);
		} else {
			// 否

			hashValue.setIgnoreCase("id", String.valueOf(temp_infoid));
			hashValue.setIgnoreCase("tabindex", String.valueOf(util.getMaxId(
					"wjdt_surveyquestion", "runinfo", "tabindex",
					" where superiorid='" + superiorid + "'", this)));
			util.insertData("wjdt_surveyquestion", "runinfo", hashValue);
		}
		// When editing, all existing options of the question are deleted before the loop, so the
		// submitted name/score lists fully replace them and are never merged.
		if (infoid > 0) {
			// 删除选项
			util.deleteData("wjdt_surveyquestionoption", "runinfo",
					" where superiorid='" + temp_infoid + "'");
		}

		// Options come from the parallel "name" and "score" request arrays, matched by position.
		// The loop length follows "name", and each option gets tabindex i+1, so the first option
		// is 1.
		String[] nameArr = Parm.getValues(request, "name");
		String[] scoreArr = Parm.getValues(request, "score");
		int nameArrLen = nameArr == null ? 0 : nameArr.length;
		for (int i = 0; i < nameArrLen; i++) {
			MyHash hashValueTemp = new MyHash();
			hashValueTemp.setIgnoreCase("superiorid", String
					.valueOf(temp_infoid));
			hashValueTemp.setIgnoreCase("id", String.valueOf(util
					.getOkMaxID("wjdt_surveyquestionoption", "runinfo", "id")));
			hashValueTemp.setIgnoreCase("name", String.valueOf(nameArr[i]));
			hashValueTemp.setIgnoreCase("scope", String.valueOf(scoreArr[i]));
			hashValueTemp.setIgnoreCase("createtime", DateTime
					.getCurrentDateTime());
			hashValueTemp.setIgnoreCase("userid", String.valueOf(userid_sess));
			hashValueTemp.setIgnoreCase("deptid", String.valueOf(deptid));
			hashValueTemp.setIgnoreCase("tabindex", String.valueOf(i + 1));
			util.insertData("wjdt_surveyquestionoption", "runinfo",
					hashValueTemp);
		}
		// Returns the question id used, whether it was passed in or newly taken.
		return temp_infoid;
	}

	/**
	 * 预处理调查结果
	 * */
	public void insertSurveyQuestionOptionScope(HttpServletRequest request,
			int superiorid, int userid_sess) {
		// Each "questionnames" value is a request parameter name whose second "_"-separated part
		// is the question id; for example "question_12" gives question 12, whose type is read from
		// "questiontype_12".
		String[] questionnames = Parm.getValues(request, "questionnames");
		int questionnames_len = questionnames == null ? 0
				: questionnames.length;
		// The user's earlier option scores and text answers for this survey are removed only when
		// at least one question name was submitted; an empty submission leaves them in place.
		if (questionnames_len > 0) {
			String wheresql = " where superiorid='" + superiorid
					+ "' and userid='" + userid_sess + "'";
			// 删除当前表中的调查结果
			util.deleteData("wjdt_surveyquestionoptionscope", "runinfo",
					wheresql);
			// 删除当前表中的调查结果
			util.deleteData("wjdt_surveyquestionoptionvalue", "runinfo",
					wheresql);
		}
		int deptid = SqlSet.DeptOfMan(userid_sess, this);
		for (int i = 0; i < questionnames_len; i++) {
			String parmName = questionnames[i];
			String[] parmNameArr = IncString.allSplit(parmName, "_");
			int questionid = IncString.formatInt(parmNameArr[1]);
			if (questionid > 0) {
				int questiontype = Parm.getValueInt(request, "questiontype_"
						+ questionid, -1);
				// Types 1 and 2 submit one or more values of the form "answerid_score"; for
				// example "34_2.5" gives answer 34 with score 2.5. A row is written only when both
				// numbers are positive, so a score of 0 is not stored.
				if (questiontype == 1 || questiontype == 2) {
					String[] parmValueArr = Parm
							.getValues(request, parmName);
					int parmValueArrLen = parmValueArr == null ? 0
							: parmValueArr.length;
					for (int j = 0; j < parmValueArrLen; j++) {
						String parmValueTemp = parmValueArr[j];
						String[] parmValueTempArr = IncString.allSplit(
								parmValueTemp, "_");
						int answerid = IncString.formatInt(parmValueTempArr[0]);
						double scope = IncString
								.formatDouble(parmValueTempArr[1]);
						if (answerid > 0 && scope > 0 && answerid > 0) {
							MyHash hashValue = new MyHash();
							hashValue.setIgnoreCase("id", String.valueOf(util
									.getOkMaxID(
											"wjdt_surveyquestionoptionscope",
											"runinfo", "id")));
							hashValue.setIgnoreCase("superiorid", String
									.valueOf(superiorid));
							hashValue.setIgnoreCase("questionid", String
									.valueOf(questionid));
							hashValue.setIgnoreCase("answerid", String
									.valueOf(answerid));
							hashValue.setIgnoreCase("scope", String
									.valueOf(scope));
							hashValue.setIgnoreCase("beizhu", "");
							hashValue.setIgnoreCase("createtime", DateTime
									.getCurrentDateTime());
							hashValue.setIgnoreCase("userid", String
									.valueOf(userid_sess));
							hashValue.setIgnoreCase("deptid", String
									.valueOf(deptid));

							util.insertData(
									"wjdt_surveyquestionoptionscope",
									"runinfo", hashValue);
						}
					}
				} else if (questiontype == 3) {
					String content = Parm.getValueStr(request, parmName, "");
					if (content.trim().length() > 0) {
						MyHash hashValue = new MyHash();
						int maxid = util.getOkMaxID(
								"wjdt_surveyquestionoptionvalue", "runinfo",
								"id");
						hashValue.setIgnoreCase("id", String.valueOf(maxid));

						hashValue.setIgnoreCase("superiorid", String
								.valueOf(superiorid));
						hashValue.setIgnoreCase("questionid", String
								.valueOf(questionid));
						hashValue.setIgnoreCase("scope", String
								.valueOf(defaultscope));
						hashValue.setIgnoreCase("beizhu", "");
						hashValue.setIgnoreCase("createtime", DateTime
								.getCurrentDateTime());
						hashValue.setIgnoreCase("userid", String
								.valueOf(userid_sess));
						hashValue.setIgnoreCase("deptid", String
								.valueOf(deptid));
						util
								.insertData(
										"wjdt_surveyquestionoptionvalue",
										"runinfo", hashValue);

						String whereSql = " where superiorid='"
								+ superiorid + "' and questionid='" + questionid
								+ "' and userid='" + userid_sess + "'";
						UpdateClob(
								whereSql,
								tab.get("wjdt_surveyquestionoptionvalue",
										"runinfo"), "content", content);

					}
				}
			}
		}
		// Always runs afterwards, so the per-question totals reflect the answers just written,
		// even when no questions were submitted.
		insertSurveyQuestionScope(request, superiorid, userid_sess);
	}

	/**
	 * 主题调查结果
	 * */
	public void insertSurveyQuestionScope(HttpServletRequest request,
			int superiorid, int userid_sess) {
		// Sums positive scores per question and department, taking option scores and text-answer
		// scores from their own tables and joining both results with UNION. For example, option
		// scores 2 and 3 on question 7 give one row with 5.
		String whereSql = " where superiorid='" + superiorid
				+ "' and userid='" + userid_sess + "' and scope>0";
		String fields = "questionid,sum(scope) as scopecount,deptid";
		String groupbys = " group by questionid,deptid";
		String sqlcount = "select " + fields + " from "
				+ tab.get("wjdt_surveyquestionoptionscope", "runinfo") + " "
				+ whereSql + " " + groupbys;
		sqlcount += " union select " + fields + " from "
				+ tab.get("wjdt_surveyquestionoptionvalue", "runinfo") + " "
				+ whereSql + " " + groupbys;
		String[][] dataArr = queryRowAndCol(sqlcount);
		// The query runs before the delete below. The delete touches only the summary table, so it
		// cannot change the rows already read.
		int dataArrLen = dataArr == null ? 0 : dataArr.length;
		// 先删除当前用户的主题调查结果
		util.deleteData("wjdt_surveyquestionscope", "runinfo",
				" where superiorid='" + superiorid + "' and userid='"
						+ userid_sess + "'");
		for (int i = 0; i < dataArrLen; i++) {
			// Columns follow the select list: 0 is questionid, 1 is the summed score, 2 is deptid.
			String questionid = dataArr[i][0];
			String scopecount = dataArr[i][1];
			String deptid = dataArr[i][2];
			MyHash hashValue = new MyHash();
			hashValue.setIgnoreCase("id", String.valueOf(util.getOkMaxID(
					"wjdt_surveyquestionscope", "runinfo", "id")));
			hashValue.setIgnoreCase("superiorid", String.valueOf(superiorid));
			hashValue.setIgnoreCase("questionid", questionid);
			hashValue.setIgnoreCase("scope", scopecount);
			hashValue.setIgnoreCase("createtime", DateTime.getCurrentDateTime());
			hashValue.setIgnoreCase("userid", String.valueOf(userid_sess));
			hashValue.setIgnoreCase("deptid", deptid);
			util.insertData("wjdt_surveyquestionscope", "runinfo", hashValue);

		}
	}

	/**
	 * 提醒方式
	 * */
	public String getAlertTypeCheckBox(String[] currentVal, String checkboxName) {
		// Three fixed alert choices, keyed "1" to "3". Columns 1 and 0 of this table and the
		// currently checked values are passed to util.getCheckbox.
		String[][] alertTypeArr = { { "1", "邮件" }, { "2", "短信" }, { "3", "即时消息" } };
		return util.getCheckbox(alertTypeArr, 1, 0, currentVal, checkboxName,
				"");
	}

	public static void main(String[] args) {

	}

}
