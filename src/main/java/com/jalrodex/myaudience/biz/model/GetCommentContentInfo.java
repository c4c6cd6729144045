package com.jalrodex.myaudience.biz.model;

/**
 * 用于保存筛选条件的model
 */
public class GetCommentContentInfo {
    /** 获取热评时存放楼主筛选条件的评论编号 */
    public int mHostEnd;
    /** 获取热评时存放热评筛选条件的评论编号 */
    public int mLatestEnd;
    /** 获取热评时开始检索热评的开始编号 */
    public int mCommonStart;
    /** 获取热评时开始检索楼主热评的开始编号 */
    public int mHideStart;
    /** 获取热评时开始检索楼主热评的结束编号 */
    public int mHideEnd;
    /** 获取热评时是否存在楼主热评 */
    public int mHideCondition;
    /** 每个视频对应的boardId */
    public String mReplyBoardId;
    /** 回复评论的ID */
    public String mReplyId;

}
