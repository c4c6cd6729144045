/*
 * Holds only string constants naming JSON keys for ranking list data, with no fields or logic.
 * Every key here also appears under the same constant name and value in ReviewListModel, so a key
 * that changes must be changed in both classes.
 */
package com.jalrodex.myaudience.biz.model;

/******************************* ranking list **************************/
public class RankingListModel {

	public static final String PARAM_DATA = "data";
	public static final String PARAM_PROVINCE = "province";
	public static final String PARAM_CITY = "city";
	public static final String PARAM_LOCATION = "location";
	/**
	 * events and classevents are distinct keys, so the two lists are looked up separately.
	 */
	public static final String PARAM_EVENTS = "events";
	public static final String PARAM_POSTER = "poster";
	public static final String PARAM_CLASS_EVENTS = "classevents";
	public static final String PARAM_TYPE = "type";
	public static final String PARAM_EVENTID = "eventid";
	public static final String PARAM_CLASSID = "classid";
	public static final String PARAM_CLASSNAME = "classname";
	public static final String PARAM_TITLE = "title";
	public static final String PARAM_DETAIL = "detail";
	public static final String PARAM_DATETIME = "datetime";
	public static final String PARAM_GRADE = "grade";
	public static final String PARAM_MEMBERNUM = "membernum";
	public static final String PARAM_STARLEVEL = "starlevel";

	/**
	 * The coordinates use two keys of their own, separate from the location key.
	 */
	public static final String PARAM_LOCATION_X = "location_x";
	public static final String PARAM_LOCATION_Y = "location_y";

	/**
	 * Start and end times are two keys; deadtime below is a further, separate time key.
	 */
	public static final String PARAM_STARTTIME = "starttime";
	public static final String PARAM_ENDTIME = "endtime";
	public static final String PARAM_JIFENG = "jifeng";
	public static final String PARAM_JB = "jb";

	public static final String PARAM_DEADTIME = "deadtime";
	public static final String PARAM_LIMITNUM = "limitnum";
	public static final String PARAM_VERIFY = "verify";
	public static final String PARAM_SHENHE = "shenhe";

	public static final String PARAM_VIEWNUM = "viewnum";
	public static final String PARAM_STATUS = "status";
	public static final String PARAM_PATH = "path";

	public static final String PARAM_ZCR = "zcr";
	public static final String PARAM_USERNAME = "username";

	/**
	 * Instances carry no state, since every member is a static constant.
	 */
	public RankingListModel() {
	}
}
