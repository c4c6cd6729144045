/*
 * Keeps string key constants only, with no state or methods. Several values repeat those in the
 * activity models, such as eventid, poster and starttime.
 */
package com.jalrodex.myaudience.biz.model;

public class HomeInfoModel {
    public static final String PARAM_ADVERTS = "adverts";
    /**
     * The literal is "recommond_events" in that spelling, so it matches only a key written the
     * same way.
     */
    public static final String PARAM_RECOMMOND_EVENTS = "recommond_events";
    public static final String PARAM_NEWPICS = "newpics";
    public static final String PARAM_HOTPICS = "hotpics";
    public static final String PARAM_TITLE = "title";
    public static final String PARAM_USERNAME = "username";
    public static final String PARAM_STARLEVEL = "starlevel";
    public static final String PARAM_DATETIME = "datetime";
    /**
     * The constant is named PARAM_HOT, but its value is "hotheat", not "hot".
     */
    public static final String PARAM_HOT = "hotheat";
    public static final String PARAM_VIEWPATH = "viewpath";
    public static final String PARAM_DATA = "data";
    public static final String PARAM_CONTENT = "content";
    public static final String PARAM_PATH = "path";
    public static final String PARAM_POSTER = "poster";
    public static final String PARAM_EVENTID = "eventid";
    public static final String PARAM_TYPE = "type";
    public static final String PARAM_PICID = "picid";
    public static final String PARAM_ZCR = "zcr";
    public static final String PARAM_GRADE = "grade";
    public static final String PARAM_STARTTIME = "starttime";
    public static final String PARAM_DATELINE = "dateline";

}
