/*
 * Full detail record for one video. It reads a dozen string fields and a playlist of episode
 * sources from a JSON object after BaseVideoInfo has read its own keys, and carries all of it
 * across a Parcel. The nested VideoListInfo holds one playlist entry, an index, a vid and two MP4
 * URLs, and the outer parser fills it directly instead of the entry parsing itself. When
 * parceling, the outer class writes its strings and then the list, and each list entry parcels
 * itself through its own CREATOR, so the read and write orders of both classes must stay in step.
 */
package com.jalrodex.myaudience.biz.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalrodex.myaudience.util.model.BaseInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoDetailInfo extends BaseVideoInfo {
    public static final String PARAM_PID = "pid";
    public static final String PARAM_AREA = "area";
    public static final String PARAM_COUNTS = "counts";
    public static final String PARAM_DIGEST = "digest";
    public static final String PARAM_LAUNCH = "launch";
    public static final String PARAM_PERFORMER = "performer";
    public static final String PARAM_DIRECTOR = "director";
    public static final String PARAM_REPLYBOARD = "replyboard";
    public static final String PARAM_REPLYID = "replyid";
    public static final String PARAM_SCORE = "score";
    public static final String PARAM_VTYPE = "vtype";
    public static final String PARAM_TYPE = "type";

    public static final String PARAM_PLAYLIST = "playlist";
    public static final String PARAM_INDEX = "index";
    public static final String PARAM_VID = "vid";
    public static final String PARAM_MP4HDVURL = "mp4_hd";
    public static final String PARAM_MP4SDVURL = "mp4_sd";

    public String mPid;
    public String mArea;
    public String mCounts;
    public String mDigest;
    public String mLaunchTime;
    public String mPerformer;
    public String mDirector;
    public String mReplyboard;
    public String mReplyid;
    /**
     * The score is kept as a String, unlike the float score in SubscribeNoLoginInfo, so it is
     * never converted to a number when parsed or parcelled.
     */
    public String mScore;
    public String mVtype;
    public String mType;

    /**
     * Stays null until a JSON object with a playlist key is parsed or a parcel is read. An empty
     * JSON array gives an empty list, not null.
     */
    public List<VideoListInfo> mPlaylist;

    @Override
    public void readFromJSONObject(JSONObject jsonObject) throws JSONException {
        super.readFromJSONObject(jsonObject);
        // Every key is optional: a field changes only when its key is present. If getString throws
        // JSONException, the fields assigned before it stay assigned.
        if (jsonObject != null) {
            if (jsonObject.has(PARAM_PID)) {
                mPid = jsonObject.getString(PARAM_PID);
            }
            if (jsonObject.has(PARAM_AREA)) {
                mArea = jsonObject.getString(PARAM_AREA);
            }
            if (jsonObject.has(PARAM_COUNTS)) {
                mCounts = jsonObject.getString(PARAM_COUNTS);
            }
            if (jsonObject.has(PARAM_DIGEST)) {
                mDigest = jsonObject.getString(PARAM_DIGEST);
            }
            if (jsonObject.has(PARAM_LAUNCH)) {
                // The JSON key launch fills mLaunchTime, so the key and the field name differ
                // here.
                mLaunchTime = jsonObject.getString(PARAM_LAUNCH);
            }
            if (jsonObject.has(PARAM_PERFORMER)) {
                mPerformer = jsonObject.getString(PARAM_PERFORMER);
            }
            if (jsonObject.has(PARAM_DIRECTOR)) {
                mDirector = jsonObject.getString(PARAM_DIRECTOR);
            }
            if (jsonObject.has(PARAM_REPLYBOARD)) {
                mReplyboard = jsonObject.getString(PARAM_REPLYBOARD);
            }
            if (jsonObject.has(PARAM_REPLYID)) {
                mReplyid = jsonObject.getString(PARAM_REPLYID);
            }
            if (jsonObject.has(PARAM_SCORE)) {
                mScore = jsonObject.getString(PARAM_SCORE);
            }
            if (jsonObject.has(PARAM_VTYPE)) {
                mVtype = jsonObject.getString(PARAM_VTYPE);
            }
            if (jsonObject.has(PARAM_TYPE)) {
                mType = jsonObject.getString(PARAM_TYPE);
            }
            if (jsonObject.has(PARAM_PLAYLIST)) {
                // The list is replaced rather than added to, so parsing twice keeps only the
                // second playlist.
                mPlaylist = new ArrayList<VideoListInfo>();
                // getJSONArray throws JSONException when the value is not an array, and
                // getJSONObject below does the same for an entry that is not an object. Either one
                // stops the whole parse, and mPlaylist then holds only the entries added so far.
                JSONArray videolist = jsonObject.getJSONArray(PARAM_PLAYLIST);
                if (videolist != null) {
                    int len = videolist.length();
                    // Entries keep their array order, so a playlist of three objects gives
                    // mPlaylist.get(0) to get(2) in the same sequence. A key missing from an entry
                    // leaves that entry's field null.
                    for (int i = 0; i < len; i++) {
                        VideoListInfo vlinfo = new VideoListInfo();
                        JSONObject indexObj = videolist.getJSONObject(i);

                        if (indexObj.has(PARAM_INDEX)) {
                            vlinfo.mIndex = indexObj.getString(PARAM_INDEX);
                        }
                        if (indexObj.has(PARAM_VID)) {
                            vlinfo.mVid = indexObj.getString(PARAM_VID);
                        }
                        if (indexObj.has(PARAM_MP4HDVURL)) {
                            vlinfo.mMp4HdUrl = indexObj.getString(PARAM_MP4HDVURL);
                        }
                        if (indexObj.has(PARAM_MP4SDVURL)) {
                            vlinfo.mMp4SdUrl = indexObj.getString(PARAM_MP4SDVURL);
                        }

                        mPlaylist.add(vlinfo);
                    }
                }
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int parcelableFlags) {
        super.writeToParcel(dest, parcelableFlags);

        dest.writeString(mPid);
        dest.writeString(mArea);
        dest.writeString(mCounts);
        dest.writeString(mDigest);
        dest.writeString(mLaunchTime);
        dest.writeString(mPerformer);
        dest.writeString(mDirector);
        dest.writeString(mReplyboard);
        dest.writeString(mReplyid);
        dest.writeString(mScore);
        dest.writeString(mVtype);
        dest.writeString(mType);
        // writeList stores the size and then each element with its type, and each VideoListInfo
        // entry is written by its class name followed by its own writeToParcel. A null list is
        // written as length -1 and is read back as null.
        dest.writeList(mPlaylist);
    }

    @Override
    public void readFromParcel(Parcel parcel) {
        super.readFromParcel(parcel);

        mPid = parcel.readString();
        mArea = parcel.readString();
        mCounts = parcel.readString();
        mDigest = parcel.readString();
        mLaunchTime = parcel.readString();
        mPerformer = parcel.readString();
        mDirector = parcel.readString();
        mReplyboard = parcel.readString();
        mReplyid = parcel.readString();
        mScore = parcel.readString();
        mVtype = parcel.readString();
        mType = parcel.readString();
        // readArrayList uses this class loader to resolve VideoListInfo by name when rebuilding
        // entries. With a null loader it would fall back to the framework's loader, which cannot
        // load app classes.
        ClassLoader cl = VideoListInfo.class.getClassLoader();
        // The result is an ArrayList whose entries are VideoListInfo objects built by that class's
        // CREATOR.
        mPlaylist = parcel.readArrayList(cl);
    }

    public static final Parcelable.Creator<VideoDetailInfo> CREATOR = new Parcelable.Creator<VideoDetailInfo>() {

        @Override
        public VideoDetailInfo[] newArray(int size) {
            return new VideoDetailInfo[size];
        }

        @Override
        public VideoDetailInfo createFromParcel(Parcel source) {
            VideoDetailInfo info = new VideoDetailInfo();
            info.readFromParcel(source);
            return info;
        }
    };

    /**
     * Holds one playlist entry. The JSON parsing happens in the outer class, so this class only
     * parcels its four strings.
     */
    public static class VideoListInfo extends BaseInfo {
        public String mIndex;
        public String mVid;
        public String mMp4HdUrl;
        public String mMp4SdUrl;

        @Override
        public void writeToParcel(Parcel dest, int parcelableFlags) {
            // Base data is written first and, in readFromParcel, read first, so the four strings
            // always come after whatever BaseInfo stores.
            super.writeToParcel(dest, parcelableFlags);

            dest.writeString(mIndex);
            dest.writeString(mVid);
            dest.writeString(mMp4HdUrl);
            dest.writeString(mMp4SdUrl);
        }

        @Override
        public void readFromParcel(Parcel parcel) {
            super.readFromParcel(parcel);

            mIndex = parcel.readString();
            mVid = parcel.readString();
            mMp4HdUrl = parcel.readString();
            mMp4SdUrl = parcel.readString();
        }

        /**
         * readArrayList reaches this field through the class name that writeList recorded, so it
         * must stay public, static and named CREATOR.
         */
        public static final Parcelable.Creator<VideoListInfo> CREATOR = new Parcelable.Creator<VideoListInfo>() {

            @Override
            public VideoListInfo[] newArray(int size) {
                return new VideoListInfo[size];
            }

            @Override
            public VideoListInfo createFromParcel(Parcel source) {
                VideoListInfo info = new VideoListInfo();
                info.readFromParcel(source);
                return info;
            }
        };
    }
}
