/*
 * Collects six category search parameters as strings, formats them into a listing page URL, and
 * carries them through a Parcel after the inherited video fields. The setters and getters only
 * store and return values, and nothing is checked or converted.
 */
package com.jalrodex.myaudience.biz.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CategorySearchUrlInfo extends BaseVideoInfo {
    private String mType;
    private String mTypeid;
    private String mAreaid;
    private String mOrderby;
    private String mStart;
    private String mLength;

    public void setType(String type) {
        this.mType = type;
    }

    public void setTypeID(String typeid) {
        this.mTypeid = typeid;
    }

    public void setAreaID(String areaid) {
        this.mAreaid = areaid;
    }

    public void setStart(String start) {
        this.mStart = start;
    }

    public void setOrderby(String orderby) {
        this.mOrderby = orderby;
    }

    public void setLength(String length) {
        this.mLength = length;
    }

    public String getType() {
        return this.mType;
    }

    public String getTypeID() {
        return this.mTypeid;
    }

    public String getAreaID() {
        return this.mAreaid;
    }

    public String getStart() {
        return this.mStart;
    }

    public String getOrderby() {
        return this.mOrderby;
    }

    public String getLength() {
        return this.mLength;
    }

    /**
     * Fills the six slots in the order type, typeid, areaid, orderby, start, length. With the
     * values "a", "1", "2", "3", "0", "20", the path ends in a/list/1-2-3/0-20.html. A null field
     * is formatted as the text "null".
     */
    public String getCategorySearchUrl() {
        return String.format(
                "http://www.video-portal.example/uch/v/%s/list/%s-%s-%s/%s-%s.html"
                , this.mType
                , this.mTypeid
                , this.mAreaid
                , this.mOrderby
                , this.mStart
                , this.mLength);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The superclass fields go first, and readFromParcel reads them first too. The six strings
        // then follow in one fixed order that both methods must keep.
        super.writeToParcel(parcel, flags);
        parcel.writeString(this.mType);
        parcel.writeString(this.mTypeid);
        parcel.writeString(this.mAreaid);
        parcel.writeString(this.mOrderby);
        parcel.writeString(this.mStart);
        parcel.writeString(this.mLength);
    }

    @Override
    public void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        this.mType = source.readString();
        this.mTypeid = source.readString();
        this.mAreaid = source.readString();
        this.mOrderby = source.readString();
        this.mStart = source.readString();
        this.mLength = source.readString();
    }


    // Parcelable

    public static final Parcelable.Creator<CategorySearchUrlInfo> CREATOR = new Parcelable.Creator<CategorySearchUrlInfo>() {
        @Override
        public CategorySearchUrlInfo createFromParcel(Parcel source) {
            // Built through the no-argument constructor, then filled from the parcel in the same
            // order that writeToParcel used.
            CategorySearchUrlInfo info = new CategorySearchUrlInfo();

            info.readFromParcel(source);

            return info;
        }

        @Override
        public CategorySearchUrlInfo[] newArray(int size) {
            return new CategorySearchUrlInfo[size];
        }
    };
}
