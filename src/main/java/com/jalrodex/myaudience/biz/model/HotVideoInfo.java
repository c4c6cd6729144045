/*
 * Video entry that adds a score, launch, performer and type to BaseVideoInfo and fills them from
 * JSON or carries them through an Android Parcel. Every read and write calls the base class first,
 * so in the parcel these four fields follow the base fields, and readFromParcel must read them in
 * the same order writeToParcel writes them: float score, then launch, performer and type.
 */
package com.jalrodex.myaudience.biz.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class HotVideoInfo extends BaseVideoInfo {
	public static final String PARAM_SCORE = "score";
	public static final String PARAM_LAUNCH = "launch";
	public static final String PARAM_PERFORMER = "performer";
	public static final String PARAM_TYPE = "type";	

	public float mScore;
	
	public String mLaunch;
	
	public String mPerformer;
	
	public String mType;

	public HotVideoInfo() {
	}

	/**
	 * Keys absent from the JSON leave the fields as they were; the score is read as a double and
	 * narrowed to float.
	 */
	public void readFromJSONObject(JSONObject json) throws JSONException {
		super.readFromJSONObject(json);
		if (json != null) {
			if (json.has(PARAM_SCORE)) {
				mScore = (float) json.getDouble(PARAM_SCORE);
			}
			if (json.has(PARAM_LAUNCH)) {
				mLaunch = json.getString(PARAM_LAUNCH);
			}
			if (json.has(PARAM_PERFORMER)) {
				mPerformer = json.getString(PARAM_PERFORMER);
			}
			
			if(json.has(PARAM_TYPE)){
				mType = json.getString(PARAM_TYPE);
			}
		}
	}
	
	public void readFromParcel(Parcel source) {
		super.readFromParcel(source);
		mScore = source.readFloat();
		mLaunch = source.readString();
		mPerformer = source.readString();
		mType = source.readString();
	}

	public void writeToParcel(Parcel parcel, int flags) {
		super.writeToParcel(parcel, flags);
		parcel.writeFloat(mScore);
		parcel.writeString(mLaunch);
		parcel.writeString(mPerformer);		
		parcel.writeString(mType);
	}

	public static final Parcelable.Creator<HotVideoInfo> CREATOR = new Parcelable.Creator<HotVideoInfo>() {

		public HotVideoInfo createFromParcel(Parcel source) {
			// Built empty so that readFromParcel restores the base fields before this class's
			// four.
			HotVideoInfo hotInfo = new HotVideoInfo();
			hotInfo.readFromParcel(source);
			return hotInfo;
		}

		public HotVideoInfo[] newArray(int size) {
			return new HotVideoInfo[size];
		}
	};
	
}
