/*
 * Base Parcelable model whose Parcel and JSON read and write methods do nothing, giving subclasses
 * one set of hooks to override. A BaseInfo itself writes no data and reads none back.
 */
package com.jalrodex.myaudience.util.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 于传送数据Model的基础类，方便读取的相同的方法
 */
public class BaseInfo implements Parcelable {

    /**
     * createFromParcel makes a plain BaseInfo and calls readFromParcel on it, so a subclass needs
     * its own CREATOR to be rebuilt as its own type.
     */
    public static final Parcelable.Creator<BaseInfo> CREATOR = new Parcelable.Creator<BaseInfo>() {

        @Override
        public BaseInfo createFromParcel(Parcel source) {
            BaseInfo info = new BaseInfo();
            info.readFromParcel(source);
            return info;
        }

        @Override
        public BaseInfo[] newArray(int size) {
            return new BaseInfo[size];
        }

    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 从Parcel中读取数据
     *
     * @param source 原数据
     */
    public void readFromParcel(Parcel source) {
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {

    }

    /**
     * 从json原数据中，读取数据
     *
     * @param json json 原数据
     * @throws JSONException 如果json转换出了不可捕获异常，则抛出。
     */
    public void readFromJSONObject(JSONObject json) throws JSONException {
    }

}
