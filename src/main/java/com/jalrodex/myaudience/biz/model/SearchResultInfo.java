/*
 * Carries one search result. It reads pid, digest, launch, performer, director and vtype from a
 * JSON object after BaseVideoInfo has read its own keys, and copies the same six strings through a
 * Parcel so the object can pass between Android components. Both parsing and parceling call the
 * superclass first, so base data comes before these fields in the parcel. CREATOR rebuilds an
 * instance by constructing an empty one and then calling readFromParcel.
 */
package com.jalrodex.myaudience.biz.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultInfo extends BaseVideoInfo {
    public static final String PARAM_PID = "pid";
    public static final String PARAM_DIGEST = "digest";
    public static final String PARAM_LAUNCH = "launch";
    public static final String PARAM_PERFORMER = "performer";
    public static final String PARAM_DIRECTOR = "director";
    public static final String PARAM_VTYPE = "vtype";

    public String mPid;
    public String mDigest;
    public String mLaunch;
    public String mPerformer;
    public String mDirector;
    public String mType;

    @Override
    public void readFromJSONObject(JSONObject jsonObject) throws JSONException {
        // Each key is read only when it is present, so a missing key keeps the field's previous
        // value, which is null on a fresh object. If a getString call throws JSONException, the
        // fields read before it stay assigned.
        super.readFromJSONObject(jsonObject);
        if (jsonObject != null) {
            if (jsonObject.has(PARAM_DIGEST)) {
                mDigest = jsonObject.getString(PARAM_DIGEST);
            }
            if (jsonObject.has(PARAM_LAUNCH)) {
                mLaunch = jsonObject.getString(PARAM_LAUNCH);
            }
            if (jsonObject.has(PARAM_PERFORMER)) {
                mPerformer = jsonObject.getString(PARAM_PERFORMER);
            }
            if (jsonObject.has(PARAM_PID)) {
                mPid = jsonObject.getString(PARAM_PID);
            }
            if (jsonObject.has(PARAM_DIRECTOR)) {
                mDirector = jsonObject.getString(PARAM_DIRECTOR);
            }
            // The JSON key vtype fills mType, so the field name and the key differ here.
            if (jsonObject.has(PARAM_VTYPE)) {
                mType = jsonObject.getString(PARAM_VTYPE);
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int parcelableFlags) {
        // A Parcel has no field names, so these six strings must be written in exactly the order
        // readFromParcel reads them. A new field must go at the same position in both methods, or
        // every later value shifts.
        super.writeToParcel(dest, parcelableFlags);

        dest.writeString(mPid);
        dest.writeString(mDigest);
        dest.writeString(mLaunch);
        dest.writeString(mPerformer);
        dest.writeString(mDirector);
        dest.writeString(mType);
    }

    @Override
    public void readFromParcel(Parcel parcel) {
        super.readFromParcel(parcel);

        mPid = parcel.readString();
        mDigest = parcel.readString();
        mLaunch = parcel.readString();
        mPerformer = parcel.readString();
        mDirector = parcel.readString();
        mType = parcel.readString();
    }
    public static final Parcelable.Creator<SearchResultInfo> CREATOR = new Parcelable.Creator<SearchResultInfo>() {

        @Override
        public SearchResultInfo[] newArray(int size) {
            return new SearchResultInfo[size];
        }

        @Override
        public SearchResultInfo createFromParcel(Parcel source) {
            // The instance is built empty and then filled, so the parcel is read once, with base
            // data first.
            SearchResultInfo info = new SearchResultInfo();
            info.readFromParcel(source);
            return info;
        }
    };
}
