/*
 * Holds string keys for binding and unbinding share accounts and for share requests, the MIME
 * types and extra key used to share by SMS or email, and integer codes 0 to 4 that select the
 * share channel: three for named networks, then SMS, then email. Instances carry only an account
 * type, an int mProfileBmId and a bound account name. The class has no parsing or persistence of
 * its own.
 */
package com.jalrodex.myaudience.biz.model;

public class ShareAccountInfo {
    public static final String PARAM_ACCOUNT_TYPE = "accountType";
    public static final String PARAM_TOKEN_KEY = "tokenKey";
    public static final String PARAM_TOKEN_SEC = "tokenSecrect";
    public static final String PARAM_OAUTH_VER = "oauth_verifier";
    public static final String PARAM_BIND = "bind";
    public static final String PARAM_UNBIND = "unbind";
    public static final String PARAM_BIND_ACCOUNT = "bindAccount";
    public static final String PARAM_NAME = "name";
    public static final String PARAM_PROFILE = "profile";
    public static final String PARAM_VIDEO_URL = "video_url";
    public static final String PARAM_WEIBO_TYPE = "weibo_type";
    public static final String PARAM_NETEASE = "netease";
    public static final String PARAM_SINA = "sina";
    public static final String PARAM_QQ = "qq";
    public static final String PARAM_SHARE_TYPE = "sharetype";
    public static final String SMS_TYPE = "vnd.android-dir/mms-sms";
    public static final String EMAIL_TYPE = "message/rfc822";
    public static final String SMS_BODY = "sms_body";
    /**
     * These codes are plain ints, so callers compare against these constants, and values outside 0
     * to 4 have no matching constant here.
     */
    public static final int PARAM_WEIBO_TYPE_NETEASE = 0;
    public static final int PARAM_WEIBO_TYPE_SINA = 1;
    public static final int PARAM_WEIBO_TYPE_QQ = 2;
    public static final int PARAM_WEIBO_TYPE_SMS = 3;
    public static final int PARAM_WEIBO_TYPE_EMAIL = 4;

    public String mAccountType;
    public int mProfileBmId;
    public String mBindAccount;
}
