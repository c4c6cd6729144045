/*
 * Adds a digest string to the base video record. It is read from JSON after the inherited fields
 * and appended to the Parcel after them.
 */
package com.jalrodex.myaudience.biz.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class HeadlineVideoInfo extends BaseVideoInfo {
    public static final String PARAM_DIGEST = "digest";

    public String mDigest;

    @Override
    public void readFromJSONObject(JSONObject jo) throws JSONException {
        super.readFromJSONObject(jo);
        if (jo != null) {
            // Unlike the inherited keys, digest is required: getString throws a JSONException when
            // the key is missing, after super has already set pid, title and image.
            this.mDigest = jo.getString(PARAM_DIGEST);
        }
    }

    // Parcelable

    public static final Parcelable.Creator<HeadlineVideoInfo> CREATOR = new Parcelable.Creator<HeadlineVideoInfo>() {
        @Override
        public HeadlineVideoInfo createFromParcel(Parcel source) {
            HeadlineVideoInfo info = new HeadlineVideoInfo();

            info.readFromParcel(source);

            return info;
        }

        @Override
        public HeadlineVideoInfo[] newArray(int size) {
            return new HeadlineVideoInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        // The digest is written last, after the base fields, matching the order in readFromParcel.
        parcel.writeString(this.mDigest);
    }

    @Override
    public void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        this.mDigest = source.readString();
    }

}
