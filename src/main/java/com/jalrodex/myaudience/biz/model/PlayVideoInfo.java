/*
 * Play record that also carries a list of playback URL maps. Only the parcel methods touch that
 * list: they write it after all base fields and read it back at the same point.
 */
package com.jalrodex.myaudience.biz.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;
import java.util.Map;

public class PlayVideoInfo extends PlayRecordNoLoginInfo {
	public final static String TAG = "PlayVideoInfo";

	// 视频播放地址及清速
	public final static String PARAM_MP4_HDURL = "mp4hdurl";
	public final static String PARAM_MP4_SDURL = "mp4sdurl";

	/**
	 * Nothing in this class fills it from JSON or a cursor; it is set directly or restored from a
	 * parcel.
	 */
	public List<Map<String, String>> mUrlList;

	public PlayVideoInfo() {
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void readFromParcel(Parcel source) {
		super.readFromParcel(source);
		ClassLoader classLoader = Map.class.getClassLoader();
		mUrlList = source.readArrayList(classLoader);
	}

	@Override
	public int describeContents() {
		// Zero, because the parcel holds no file descriptors.
		return 0;
	}

	public void writeToParcel(Parcel parcel, int flags) {
		super.writeToParcel(parcel, flags);
		parcel.writeList(mUrlList);
	}

	public static final Parcelable.Creator<PlayVideoInfo> CREATOR = new Parcelable.Creator<PlayVideoInfo>() {

		public PlayVideoInfo createFromParcel(Parcel source) {
			PlayVideoInfo videoPlay = new PlayVideoInfo();
			videoPlay.readFromParcel(source);
			return videoPlay;
		}

		public PlayVideoInfo[] newArray(int size) {
			return new PlayVideoInfo[size];
		}
	};

}
