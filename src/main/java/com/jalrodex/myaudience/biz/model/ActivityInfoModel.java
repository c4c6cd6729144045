/*
 * Lists twelve string key constants for an activity summary. All but PARAM_DATELINE share a name
 * with a constant in ActivityDetailInfoModel, and all of those share its value except
 * PARAM_EVENTID, which here is "enentid".
 */
package com.jalrodex.myaudience.biz.model;

public class ActivityInfoModel {

    public static final String PARAM_EVENTID = "enentid";
    public static final String PARAM_TITLE = "title";
    public static final String PARAM_GRADE = "grade";
    public static final String PARAM_ZCR = "zcr";
    public static final String PARAM_STARLEVEL = "starlevel";
    public static final String PARAM_STARTTIME = "starttime";
    public static final String PARAM_DATELINE = "dateline";
    public static final String PARAM_POSTER = "poster";
    public static final String PARAM_TYPE = "type";
    public static final String PARAM_CLASSNAME = "classname";
    public static final String PARAM_DATA = "data";
    public static final String PARAM_CLASS_EVENTS = "classevents";

}
