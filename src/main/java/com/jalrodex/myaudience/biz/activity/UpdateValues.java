package com.jalrodex.myaudience.biz.activity;

/**
 * 新版本下载的选择更新的动作值
 * 
 */
enum UpdateValues {
	/** 确定升级 */
	NOW,
	/** 稍后升级 */
	LATER,
	/** 取消升级 */
	NO,
	/** 空值 */
	NULL
}
