/*
 * Holds the fields of one comment post (thread id, board, user id, nickname, hide-name value, ip,
 * quote and body), with key strings that pair with them.
 */
package com.jalrodex.myaudience.biz.model;

public class PostCommentInfo {
	public static final String REPLY_ID = "threadid";
	public static final String REPLY_BOARDID = "board";

	public static final String USERID_TAG = "userid";
	public static final String BODY_TAG = "body";
	public static final String QUOTE_TAG = "quote";
	public static final String IP_TAG = "ip";
	public static final String NICKNAME_TAG = "nickname";
	public static final String HIDDENAME_TAG = "hidename";

	public String mThreadid;

	public String mBoard;

	public String mUserid;

	public String mNickname;

	public String mHidename;

	public String mIp;

	public String mQuote;

	public String mBody;

	/**
	 * Has no key string of its own and defaults to false.
	 */
	public boolean mReplyWithQuote;

	public PostCommentInfo() {
	}

}
