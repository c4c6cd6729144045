/*
 * Describes one action item with an id, a type string, an icon, a title, a selected flag and a
 * weak reference to a View. The four constructors differ only in whether the icon and title are
 * passed in or loaded by resource id through the Context, and each starts unselected.
 */
package com.jalrodex.myaudience.biz.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.lang.ref.WeakReference;

public class QuickAction {
	public int mID;
	public String mType;
	public Drawable mDrawable;
	public String mTitle;
	/**
	 * Held weakly so this item never keeps its View alive; get() may return null.
	 */
	public WeakReference<View> mView;
	public boolean mIsSelected;

	public QuickAction(int id, Drawable d, String title, String type) {
		this.mIsSelected=false;
		this.mID = id;
		this.mDrawable = d;
		this.mTitle = title;
		this.mType = type;
	}

	public QuickAction(Context ctx, int id, Drawable d, int titleId,String type) {
		this.mIsSelected=false;
		this.mID = id;
		this.mDrawable = d;
		this.mTitle = ctx.getResources().getString(titleId);
		this.mType = type;
	}

	public QuickAction(Context ctx, int id, int drawableId, int titleId,String type) {
		this.mIsSelected=false;
		this.mID = id;
		this.mDrawable = ctx.getResources().getDrawable(drawableId);
		this.mTitle = ctx.getResources().getString(titleId);
		this.mType = type;
	}
	
	public QuickAction(Context ctx, int id, int drawableId, String title,String type) {
		this.mIsSelected=false;
		this.mID = id;
		this.mDrawable = ctx.getResources().getDrawable(drawableId);
		this.mTitle = title;
		this.mType = type;
	}
}
