package com.jalrodex.myaudience.biz.model;

/**
 * 用于保存回复评论的参数， mReplyBoardId: 回复的版块ID， mReplyId: 回复的评论ID
 */
public class CommentParams {
    /** 回复的版块ID */
    public String mReplyBoardId;
    /** 回复的评论ID */
    public String mReplyId;
}
