/*
 * Extends the base video record with descriptive fields such as digest, cast, director, rating and
 * genre. These fields travel only through Parcels, while JSON reading fills just the inherited
 * pid, title and image.
 */
package com.jalrodex.myaudience.biz.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryVideoInfo extends BaseVideoInfo {
    public String mDigest = "";
    /** 影视文件上映時間 */
    public String mLaunch = "";
    /** 演員名單 */
    public String mPerformer = "";
    /** 影視文件唯一标识 */
    public String mPid = "";
    /** 导演 */
    public String mDirector = "";
    /** 评分 */
    public float mRating = 0;
    public String mCategory = "";
    /** 类型 如喜剧、纪录 */
    public String mType = "";

    @Override
    public void readFromJSONObject(JSONObject jo) throws JSONException {
        // Delegates entirely to the superclass, so the fields declared in this class keep their
        // defaults after JSON parsing.
        super.readFromJSONObject(jo);
    }

    // Parcelable

    public static final Parcelable.Creator<CategoryVideoInfo> CREATOR = new Parcelable.Creator<CategoryVideoInfo>() {
        @Override
        public CategoryVideoInfo createFromParcel(Parcel source) {
            CategoryVideoInfo info = new CategoryVideoInfo();

            info.readFromParcel(source);

            return info;
        }

        @Override
        public CategoryVideoInfo[] newArray(int size) {
            return new CategoryVideoInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The float rating sits between strings, so readFromParcel must call readFloat at exactly
        // that position.
        super.writeToParcel(parcel, flags);
        parcel.writeString(this.mDigest);
        parcel.writeString(this.mLaunch);
        parcel.writeString(this.mPerformer);
        parcel.writeString(this.mPid);
        parcel.writeString(this.mDirector);
        parcel.writeFloat(this.mRating);
        parcel.writeString(this.mCategory);
        parcel.writeString(this.mType);
    }

    @Override
    public void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        this.mDigest = source.readString();
        this.mLaunch = source.readString();
        this.mPerformer = source.readString();
        this.mPid = source.readString();
        this.mDirector = source.readString();
        this.mRating = source.readFloat();
        this.mCategory = source.readString();
        this.mType = source.readString();
    }
}
