/*
 * Holds string key constants only. The group from PARAM_EVENTID on repeats the values of the
 * same-named constants in ActivityInfoModel, including "enentid" for PARAM_EVENTID.
 */
package com.jalrodex.myaudience.biz.model;

public class ActivitySelectInfoModel {
    public static final String PARAM_DATA = "data";
    /**
     * The literal is "classs", spelled with three s characters, so lookups with this constant
     * match only that exact key and not "class".
     */
    public static final String PARAM_CLASS = "classs";

    public static final String PARAM_CLASS_ID = "classid";
    public static final String PARAM_CLASSNAME = "classname";
    public static final String PARAM_EVENTS = "events";

    public static final String PARAM_EVENTID = "enentid";
    public static final String PARAM_TITLE = "title";
    public static final String PARAM_GRADE = "grade";
    public static final String PARAM_ZCR = "zcr";
    public static final String PARAM_STARLEVEL = "starlevel";
    public static final String PARAM_STARTTIME = "starttime";
    public static final String PARAM_DATELINE = "dateline";
    public static final String PARAM_POSTER = "poster";
    public static final String PARAM_TYPE = "type";

    public static final String PARAM_CLASS_EVENTS = "classevents";
}
