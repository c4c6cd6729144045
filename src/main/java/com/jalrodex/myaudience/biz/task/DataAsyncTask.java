/*
 * Integer task identifiers that callers pass to task constructors. Each task hands its id back
 * through the DataAsyncCallback methods, and receivers such as FirstPageInfoTask switch on it to
 * decide how to cast and store the result.
 */
package com.jalrodex.myaudience.biz.task;

/**
 * Holds static constants only. Because each one is a compile-time constant, Java inlines its value
 * at every use site, so code that reads a constant must be recompiled after the value changes.
 */
public final class DataAsyncTask {
    public final static int TASK_HEADLINE_INFO = 1;
    public final static int TASK_HOT_INFO = 2;
    public final static int TASK_IMAGE_LOADING = 3;
    public final static int TASK_CATEGORY_SEARCH = 4;
    public final static int TASK_CATEGORY_OPTION = 5;
    public final static int TASK_PLAY_RECORD = 6;
    public final static int TASK_SUBSCRIBE = 7;
    public final static int TASK_SEARCH = 8;
    public final static int TASK_VIDEO_DETAIL = 9;
    public final static int TASK_GETCOMMENT_COUNTS = 10;
    public final static int TASK_CATEGORY_SEARCH_MORE = 11;
    public final static int TASK_LOGIN = 12;
    public final static int TASK_POST_FEEDBACK = 13;
    public final static int TASK_GET_COMMENT_CONTEXT = 14;
    public final static int TASK_ONE_WHOLE_BUILDING = 15;
    public final static int TASK_POST_COMMENT = 16;
    public final static int TASK_GET_LATEST_COMMENT_CONTEXT = 17;
    /**
     * FirstPageInfoTask reports this id to its outer callback for every merged Bundle, whichever
     * inner task has just finished.
     */
    public final static int TASK_FIRST_PAGE_INFO = 18;
    public final static int TASK_ACTIVITYS_INFO = 19;
    public final static int TASK_ACTIVITYS_DETAIL = 20;
    public final static int TASK_RANKING = 21;
    public final static int TASK_CAPTURE_POST = 22;
    public final static int TASK_ADD_EVENT = 23; 
    public final static int TASK_REVIEW = 24; 
    public final static int TASK_ACTIVITY_UPDATEUSERINFO = 25;
    public final static int TASK_QUIT_EVENT = 26;
    public final static int TASK_UPLOAD = 27;
    public final static int TASK_RANKING_MORE = 28;
    public  final static int TASK_SHARE_TO_WEIBO = 15;
    public  final static int TASK_ACTIVITY_WEIBOLOGIN = 29;
    public  final static int TASK_ACTIVITY_REVIEWMORELIST = 28;
    public  final static int TASK_ACTIVITY_CheckUpdate = 30;
    public  final static int TASK_ACTIVITY_MYPARTACTIVITY = 27; 
    public  final static int TASK_ACTIVITY_PERSONCENTERINF = 26;

    public  final static int TASK_ACTIVITY_SELECT = 25;
    public  final static int TASK_ACTIVITY_SENDPHONENUM = 23;
    public  final static int TASK_ACTIVITY_REGISTER = 24;
    public  final static int TASK_ACTIVITY_USERINFODETAIL = 22;
}
