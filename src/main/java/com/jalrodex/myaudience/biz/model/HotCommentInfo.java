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
 * Parses a hot comment reply. Each "hotPosts" entry is a thread whose floors are keyed "1" to "N",
 * and each thread becomes a list of string maps, highest floor first.
 */
public class HotCommentInfo extends BaseInfo {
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
                // Both keys are required. A missing one throws and stops all further parsing.
                this.mCode = jo.getString(PARAM_CODE);
                this.mDocUrl = jo.getString(PARAM_DOCURL);

                // The list is parsed only when code is exactly "1" and "hotPosts" is present and
                // not null. Otherwise mHostList is left as it was.
                if (mCode != null && "1".equals(mCode) && !jo.isNull(PARAM_HOTPOSTS_LIST)) {
                    JSONArray jsonContentArray = null;

                    jsonContentArray = jo.getJSONArray(PARAM_HOTPOSTS_LIST);

                    final int contentArrayLength = jsonContentArray.length();

                    List<ArrayList<HashMap<String, Object>>> tempList = new ArrayList<ArrayList<HashMap<String, Object>>>();

                    JSONObject tempJSONObject;
                    ArrayList<HashMap<String, Object>> tempTempList;
                    JSONObject tempTempJSONObject;
                    HashMap<String, Object> hashMap;
                    int tempNonInt;

                    for (int i = 0; i < contentArrayLength; i++) {
                        // A non-object entry throws and aborts the remaining threads.
                        tempJSONObject = jsonContentArray.getJSONObject(i);
                        tempTempList = new ArrayList<HashMap<String, Object>>();
                        if (null != tempJSONObject) {
                            // Without "NON", the floor count defaults to the number of keys in the
                            // thread object. For example, keys "1", "2", "3" give 3, so floors 3,
                            // 2, 1 are tried.
                            tempNonInt = tempJSONObject.length();
                            if (!tempJSONObject.isNull(PARAM_NON)) {
                                // A non-numeric "NON" throws NumberFormatException, which is
                                // caught at the end and thrown as a JSONException.
                                tempNonInt = Integer.parseInt(tempJSONObject
                                        .getString(PARAM_NON));
                            }
                            // 从最高楼层向下解析
                            for (int j = tempNonInt-1; j >=0; j--) {
                                // Floor keys are 1-based strings, so j = 0 reads key "1". Absent
                                // floors are skipped, so "NON" of "5" with only keys "2" and "5"
                                // yields maps for 5, then 2.
                                if (tempJSONObject.has(String.valueOf(j+1))) {
                                    tempTempJSONObject = tempJSONObject
                                            .getJSONObject(String.valueOf(j+1));

                                    hashMap = new HashMap<String, Object>();

                                    if (!tempTempJSONObject.isNull(PARAM_P)) {
                                        hashMap.put(PARAM_P,
                                                tempTempJSONObject.getString(PARAM_P));
                                        // Only each thread's top floor, whose key is its "NON",
                                        // records its p to "NON" pair, and only when that floor
                                        // has a p.
                                        if (j == tempNonInt-1) {
                                            if (!tempJSONObject.isNull(PARAM_NON))
                                                mPandNONValue.put(tempTempJSONObject.getString(PARAM_P),
                                                        tempJSONObject.getString(PARAM_NON));
                                        }
                                    } else {
                                        // Every floor map always holds all eight keys, with null
                                        // or absent values stored as "", so readers need no null
                                        // checks.
                                        hashMap.put(PARAM_P, "");
                                    }
                                    if (!tempTempJSONObject.isNull(PARAM_V)) {
                                        hashMap.put(PARAM_V,
                                                tempTempJSONObject.getString(PARAM_V));
                                    } else {
                                        hashMap.put(PARAM_V, "");
                                    }
                                    if (!tempTempJSONObject.isNull(PARAM_U)) {
                                        // u, b and f are HTML-decoded, and f is also passed
                                        // through getUserName. The other fields are stored as
                                        // received.
                                        hashMap.put(PARAM_U, VideoStringUtils.htmlDecoder(
                                                tempTempJSONObject.getString(PARAM_U)));
                                    } else {
                                        hashMap.put(PARAM_U, "");
                                    }
                                    if (!tempTempJSONObject.isNull(PARAM_T)) {
                                        hashMap.put(PARAM_T,
                                                tempTempJSONObject.getString(PARAM_T));
                                    } else {
                                        hashMap.put(PARAM_T, "");
                                    }
                                    if (!tempTempJSONObject.isNull(PARAM_B)) {
                                        hashMap.put(PARAM_B, VideoStringUtils.htmlDecoder(
                                                tempTempJSONObject.getString(PARAM_B)));
                                    } else {
                                        hashMap.put(PARAM_B, "");
                                    }
                                    if (!tempTempJSONObject.isNull(PARAM_IP)) {
                                        hashMap.put(PARAM_IP,
                                                tempTempJSONObject.getString(PARAM_IP));
                                    } else {
                                        hashMap.put(PARAM_IP, "");
                                    }
                                    if (!tempTempJSONObject.isNull(PARAM_F)) {
                                        hashMap.put(
                                                PARAM_F,
                                                VideoStringUtils.getUserName(
                                                        VideoStringUtils.htmlDecoder(
                                                                tempTempJSONObject.getString(PARAM_F))));
                                    } else {
                                        hashMap.put(PARAM_F, "");
                                    }
                                    if (!tempTempJSONObject.isNull(PARAM_L)) {
                                        hashMap.put(PARAM_L,
                                                tempTempJSONObject.getString(PARAM_L));
                                    } else {
                                        hashMap.put(PARAM_L, "");
                                    }
                                    if (!tempTempJSONObject.isNull(PARAM_BOARDID_BI)) {
                                        hashMap.put(PARAM_BOARDID_BI,
                                                tempTempJSONObject.getString(PARAM_BOARDID_BI));
                                    } else {
                                        hashMap.put(PARAM_BOARDID_BI, "");
                                    }

                                    tempTempList.add(hashMap);
                                }
                            }

                            // Each thread adds one list, which is empty when none of its floor
                            // keys exist, so positions line up with "hotPosts".
                            tempList.add(tempTempList);
                        }
                    }

                    // Assigned only after every thread parses, so a failure midway keeps the
                    // previous list.
                    mHostList = tempList;
                }
            }
        } catch (Exception e) {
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
        super.writeToParcel(parcel, flags);
        // The order code, docUrl, list, map must match readFromParcel.
        parcel.writeString(this.mCode);
        parcel.writeString(this.mDocUrl);
        // The list and map go through Parcel's generic value writing. Their contents, as built
        // above, are only strings, lists and maps.
        parcel.writeList(this.mHostList);
        parcel.writeMap(this.mPandNONValue);
    }

    @Override
    public void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        this.mCode = source.readString();
        this.mDocUrl = source.readString();
        // The loaders are used to create any class Parcel cannot resolve itself. The parsed
        // contents here need only platform types.
        ClassLoader listClassLoader = null;
        listClassLoader = ArrayList.class.getClassLoader();
        this.mHostList = source.readArrayList(listClassLoader);
        listClassLoader = HashMap.class.getClassLoader();
        this.mPandNONValue = source.readHashMap(listClassLoader);
    }

}
