/*
 * Holds eleven string key constants and nothing else, with no state or behaviour.
 */
package com.jalrodex.myaudience.biz.model;

public class CaptureModel{

    public static final String PARAM_X = "location_x";
    public static final String PARAM_Y = "location_y";
    public static final String PARAM_LOCATION = "location";
    public static final String PARAM_CODE = "code";
    /**
     * The constant is named PARAM_EVENT, but its value is "eventid", the same literal as
     * ActivityDetailInfoModel.PARAM_EVENTID.
     */
    public static final String PARAM_EVENT = "eventid";
    public static final String PARAM_PICID = "picid";
    public static final String PARAM_STARLEVEL = "starlevel";
    public static final String PARAM_ISAUTO = "isauto";
    public static final String PARAM_CONTENT = "content";
    public static final String PARAM_ERRORMSG = "errorMsg";
    public static final String PARAM_TYPE = "type";

}
