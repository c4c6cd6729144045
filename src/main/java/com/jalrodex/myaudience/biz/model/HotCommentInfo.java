/*
 * Parses a comment response into threads of floors and carries the result through a Parcel.
 * readFromJSONObject keeps the status code and document url. When the code is "1" and hotPosts is
 * not null, it turns each thread object into a list of floor maps, highest floor first, and stores
 * them in mHostList, recording each thread's top-floor p against its NON count in mPandNONValue.
 * writeToParcel and readFromParcel then move these four values in one shared order.
 */
package com.jalrodex.myaudience.biz.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalrodex.myaudience.biz.util.VideoStringUtils;
import com.jalrodex.myaudience.util.model.BaseInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each mHostList entry is one thread: an ArrayList of HashMaps from the floor keys below to String
 * values. readFromJSONObject only adds to mPandNONValue and never clears it, so pairs from earlier
 * parses stay unless the same p comes again.
 */
public class HotCommentInfo extends BaseInfo {
    /**
     * The v and bi keys are also copied into each floor map, with "" when missing.
     */
    public static final String PARAM_V = "v";
    public static final  String PARAM_BOARDID_BI = "bi";

    /** 回帖数据的访问Url */
    public String mDocUrl;
    /** 返回状态码 */
    public String mCode;
    /** 热评数据List */
    public List<ArrayList<HashMap<String, Object>>> mHostList;
    /** 楼层编号到楼栋评论总条数的映射 */
    public Map<String, Object> mPandNONValue = new HashMap<String, Object>();

    public static final String PARAM_CODE = "code";
    public static final String PARAM_DOCURL = "docUrl";
    public static final String PARAM_HOTPOSTS_LIST = "hotPosts";
    /**
     * Floor objects sit in each thread under the keys "1", "2" and so on, and each floor's own
     * fields use these short keys.
     */
    public static final String PARAM_P = "p";// 楼层编号
    public static final String PARAM_U = "u";// 评论内容
    public static final String PARAM_T = "t";// 评论时间
    public static final String PARAM_IP = "ip";// ip地址
    public static final String PARAM_B = "b";
    public static final String PARAM_F = "f";// 用户名
    public static final String PARAM_L = "l";
    /**
     * 楼栋里评论的总条数
     */
    public static final String PARAM_NON = "NON";

    @Override
    public void readFromJSONObject(JSONObject jo) throws JSONException {
        super.readFromJSONObject(jo);

        // Any exception is printed and thrown as a JSONException. mCode and mDocUrl may already be
        // set by then, while mHostList keeps its previous value.
        try {
            if (jo != null) {
                // Both keys are required: getString throws for a missing one, which ends the parse
                // through the catch below.
                this.mCode = jo.getString(PARAM_CODE);
                this.mDocUrl = jo.getString(PARAM_DOCURL);

                // Any code other than "1", or a hotPosts key that is absent or JSON null, skips
                // the thread parsing entirely.
                if (mCode != null && "1".equals(mCode) && !jo.isNull(PARAM_HOTPOSTS_LIST)) {
                    JSONArray jsonContentArray = jo.getJSONArray(PARAM_HOTPOSTS_LIST);

                    final int contentArrayLength = jsonContentArray.length();

                    // Threads are built in this local list and assigned only once every thread has
                    // parsed, so a throw midway never publishes a partial list.
                    List<ArrayList<HashMap<String, Object>>> threadList = new ArrayList<ArrayList<HashMap<String, Object>>>();

                    JSONObject threadObject;
                    ArrayList<HashMap<String, Object>> floorList;
                    JSONObject floorObject;
                    HashMap<String, Object> floorMap;
                    int floorCount;

                    for (int i = 0; i < contentArrayLength; i++) {
                        threadObject = jsonContentArray.getJSONObject(i);
                        // An empty list is still added for a thread that has no matching floor
                        // keys.
                        floorList = new ArrayList<HashMap<String, Object>>();
                        if (null != threadObject) {
                            // Without NON, the floor count defaults to the number of keys in the
                            // thread object. For example, {"1":…,"2":…} gives 2, so keys "2" then
                            // "1" are tried.
                            floorCount = threadObject.length();
                            // With NON present, its value replaces the key count. For example,
                            // {"1":…,"2":…,"NON":"5"} gives 5, so keys "5", "4" and "3" are tried
                            // and skipped as absent, then floors 2 and 1 are read. No p-to-NON
                            // pair is stored, because floor 5 is absent.
                            if (!threadObject.isNull(PARAM_NON)) {
                                // A non-numeric "NON" throws NumberFormatException, which is
                                // caught at the end and thrown as a JSONException.
                                floorCount = Integer.parseInt(threadObject
                                        .getString(PARAM_NON));
                            }
                            // 从最高楼层向下解析
                            for (int j = floorCount-1; j >=0; j--) {
                                // j counts from zero while floor keys start at "1", hence j+1.
                                // Gaps in the numbering are skipped without error.
                                if (threadObject.has(String.valueOf(j+1))) {
                                    floorObject = threadObject
                                            .getJSONObject(String.valueOf(j+1));

                                    // Every floor map gets all nine keys, with "" standing in for
                                    // any field that is missing or JSON null, so readers need no
                                    // null checks.
                                    floorMap = new HashMap<String, Object>();

                                    if (!floorObject.isNull(PARAM_P)) {
                                        floorMap.put(PARAM_P,
                                                floorObject.getString(PARAM_P));
                                        // Only each thread's top floor, whose key is its "NON",
                                        // records its p to "NON" pair, and only when that floor
                                        // has a p.
                                        if (j == floorCount-1) {
                                            if (!threadObject.isNull(PARAM_NON))
                                                mPandNONValue.put(floorObject.getString(PARAM_P),
                                                        threadObject.getString(PARAM_NON));
                                        }
                                    } else {
                                        floorMap.put(PARAM_P, "");
                                    }
                                    if (!floorObject.isNull(PARAM_V)) {
                                        floorMap.put(PARAM_V,
                                                floorObject.getString(PARAM_V));
                                    } else {
                                        floorMap.put(PARAM_V, "");
                                    }
                                    // u and b pass through VideoStringUtils.htmlDecoder, and f
                                    // also goes through getUserName after decoding. p, v, t, ip, l
                                    // and bi are stored as received.
                                    if (!floorObject.isNull(PARAM_U)) {
                                        floorMap.put(PARAM_U, VideoStringUtils.htmlDecoder(
                                                floorObject.getString(PARAM_U)));
                                    } else {
                                        floorMap.put(PARAM_U, "");
                                    }
                                    if (!floorObject.isNull(PARAM_T)) {
                                        floorMap.put(PARAM_T,
                                                floorObject.getString(PARAM_T));
                                    } else {
                                        floorMap.put(PARAM_T, "");
                                    }
                                    if (!floorObject.isNull(PARAM_B)) {
                                        floorMap.put(PARAM_B, VideoStringUtils.htmlDecoder(
                                                floorObject.getString(PARAM_B)));
                                    } else {
                                        floorMap.put(PARAM_B, "");
                                    }
                                    if (!floorObject.isNull(PARAM_IP)) {
                                        floorMap.put(PARAM_IP,
                                                floorObject.getString(PARAM_IP));
                                    } else {
                                        floorMap.put(PARAM_IP, "");
                                    }
                                    if (!floorObject.isNull(PARAM_F)) {
                                        floorMap.put(
                                                PARAM_F,
                                                VideoStringUtils.getUserName(
                                                        VideoStringUtils.htmlDecoder(
                                                                floorObject.getString(PARAM_F))));
                                    } else {
                                        floorMap.put(PARAM_F, "");
                                    }
                                    if (!floorObject.isNull(PARAM_L)) {
                                        floorMap.put(PARAM_L,
                                                floorObject.getString(PARAM_L));
                                    } else {
                                        floorMap.put(PARAM_L, "");
                                    }
                                    if (!floorObject.isNull(PARAM_BOARDID_BI)) {
                                        floorMap.put(PARAM_BOARDID_BI,
                                                floorObject.getString(PARAM_BOARDID_BI));
                                    } else {
                                        floorMap.put(PARAM_BOARDID_BI, "");
                                    }

                                    floorList.add(floorMap);
                                }
                            }

                            threadList.add(floorList);
                        }
                    }

                    mHostList = threadList;
                }
            }
        } catch (Exception e) {
            // The new JSONException's message is the original exception's toString, such as a
            // NumberFormatException line, so the cause type stays readable even though the
            // exception is not chained.
            e.printStackTrace();
            throw new JSONException(e.toString());
        }
    }

    // Parcelable

    public static final Parcelable.Creator<HotCommentInfo> CREATOR = new Parcelable.Creator<HotCommentInfo>() {
        @Override
        public HotCommentInfo createFromParcel(Parcel source) {
            HotCommentInfo info = new HotCommentInfo();

            info.readFromParcel(source);

            return info;
        }

        @Override
        public HotCommentInfo[] newArray(int size) {
            return new HotCommentInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The order is superclass fields, code, url, thread list, then map, and readFromParcel
        // must read them in exactly that sequence.
        super.writeToParcel(parcel, flags);
        parcel.writeString(this.mCode);
        parcel.writeString(this.mDocUrl);
        // writeList writes each thread list and its HashMaps as typed values, so the nested
        // ArrayList and HashMap structure of String values is rebuilt on read. A null mHostList
        // comes back as null.
        parcel.writeList(this.mHostList);
        parcel.writeMap(this.mPandNONValue);
    }

    @Override
    public void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        this.mCode = source.readString();
        this.mDocUrl = source.readString();
        ClassLoader classLoader = ArrayList.class.getClassLoader();
        this.mHostList = source.readArrayList(classLoader);
        classLoader = HashMap.class.getClassLoader();
        // readHashMap replaces the field's initial empty map, so after unparceling mPandNONValue
        // holds just the parceled entries.
        this.mPandNONValue = source.readHashMap(classLoader);
    }

}
