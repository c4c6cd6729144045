/*
 * Turns a comment-page JSON response into a list of comment threads, each a list of per-floor
 * maps, and into a map from a thread's top floor p value to its NON count. readFromJSONObject
 * always stores code and docUrl, but fills the counts and lists only when code is "1" and newPosts
 * is not null. Each floor map carries all nine floor keys, with "" for missing or null values. The
 * parcel path writes code, docUrl, the list and the map, in that order, and reads them back the
 * same way.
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
 * Comment page result. mLatestList holds one list per comment thread ("building"), and each of
 * those holds one map per floor.
 */
public class LatestCommentInfo extends BaseInfo {
	// 楼层的评论条数
	public static final String PARAM_NON = "NON";

	public static final String PARAM_CODE = "code";

	public static final String PARAM_DOCURL = "docUrl";
	
	/**
	 * Set only on a code "1" response with a non-null newPosts; otherwise they keep their earlier
	 * values.
	 */
	public static final String PARAM_PRCOUNT = "prcount";
	public static final String PARAM_PTCOUNT = "ptcount";

	// 评论列表
	public static final String PARAM_LATEST_LIST = "newPosts";

	public static final String PARAM_P = "p";
	public static final String PARAM_V = "v";
	public static final String PARAM_U = "u"; // 用户id
	public static final String PARAM_T = "t";
	public static final String PARAM_B = "b";
	public static final String PARAM_IP = "ip";
	public static final String PARAM_F = "f";
	public static final String PARAM_L = "l";

	public static final String PARAM_BOARDID_BI = "bi"; // 版块id

	public String mCode;

	public String mDocUrl;

	public String mPrcount; // 用于分页中显示

	public String mPtcount;

	public List<ArrayList<HashMap<String, Object>>> mLatestList; // 楼层顺序

	/**
	 * Created once in the constructor and never cleared by readFromJSONObject, so entries from
	 * several parses accumulate, and a p value seen again overwrites the earlier NON.
	 */
	public Map<String, Object> mPandNONValue;

	public LatestCommentInfo() {
		mPandNONValue = new HashMap<String, Object>();
	}

	/**
	 * Any exception after the super call is printed and thrown as a JSONException. Fields assigned
	 * before the failure keep their values, and mLatestList is then left unset.
	 */
	public void readFromJSONObject(JSONObject json) throws JSONException {
		super.readFromJSONObject(json);
		try {

			if (json != null) {
				// getString throws when code or docUrl is missing, so both keys are required even
				// when code is not "1".
				String code = json.getString(PARAM_CODE);
				mCode = code;
				// 评论路径
				mDocUrl = json.getString(PARAM_DOCURL);
				if (code != null && "1".equals(code)) {
					if (!json.isNull(PARAM_LATEST_LIST)) {
						mPrcount = json.getString(PARAM_PRCOUNT);
						mPtcount = json.getString(PARAM_PTCOUNT);

						// 得到评论列表
						JSONArray jsonArray = json
								.getJSONArray(PARAM_LATEST_LIST);
						// 评论楼数
						int len = jsonArray.length();
						// Filled completely before it is assigned, so mLatestList is never seen
						// half built.
						List<ArrayList<HashMap<String, Object>>> buildingList = new ArrayList<ArrayList<HashMap<String, Object>>>();
						for (int i = 0; i < len; i++) {
							JSONObject oneBuilding = jsonArray
									.getJSONObject(i);
							// floorList楼层列表
							ArrayList<HashMap<String, Object>> floorList = new ArrayList<HashMap<String, Object>>();
							// 防空判断
							if (oneBuilding != null) {
								// 获取该楼层“楼层的评论条数”
								int floorNums = oneBuilding.length();
								// 楼层数据中含有“楼层的评论条数”时以NON为准
								if (!oneBuilding.isNull(PARAM_NON)) {
									// A NON value that is not an integer throws
									// NumberFormatException. The outer catch then ends the whole
									// parse and throws it as a JSONException.
									floorNums = Integer
											.parseInt(oneBuilding
													.getString(PARAM_NON));
								}

								// 楼层评论数据逆序取出
								// i:后台楼层列表(递增序)，j：前台楼层列表(递减序)
								for (int j = floorNums - 1; j >= 0; j--) {
									// Floor keys run from "1" to floorNums and j counts down, so
									// each floor list starts at the highest key: NON "3" gives
									// "3", "2", "1" in that order. A missing key is skipped.
									// Without NON, floorNums is the number of keys in the thread
									// object, so keys "1" and "2" give 2.
									if (oneBuilding.has(String.valueOf(j + 1))) {
										JSONObject oneFloor = oneBuilding
												.getJSONObject(String
														.valueOf(j + 1));

										// 该楼层的评论数据，添加到楼层列表floorList里面
										HashMap<String, Object> oneFloorMap = new HashMap<String, Object>();
										if (!oneFloor.isNull(PARAM_P)) {
											// 存贮该楼层的楼号
											oneFloorMap.put(PARAM_P,
													oneFloor.getString(PARAM_P));

											// 存贮楼号和该楼的NON值
											if (j == floorNums - 1
													&& !oneBuilding
															.isNull(PARAM_NON)) {
												// Recorded only on the first pass, where j ==
												// floorNums - 1, so only the highest floor key
												// counts, and only if that floor exists and has a
												// non-null p.
												mPandNONValue.put(oneFloor
														.getString(PARAM_P),
														oneBuilding
																.getString(PARAM_NON));
											}
										} else {
											// Each of the nine keys gets a value on every floor,
											// "" when missing or null, so readers of a floor map
											// never find an absent key.
											oneFloorMap.put(PARAM_P, "");
										}

										// 跟帖的id(最后一级评论就是自己)
										if (!oneFloor.isNull(PARAM_V)) {
											oneFloorMap.put(PARAM_V,
													oneFloor.getString(PARAM_V));
										} else {
											oneFloorMap.put(PARAM_V, "");
										}

										// 用户的id
										if (!oneFloor.isNull(PARAM_U)) {
											// Only u, b and f are HTML-decoded through
											// VideoStringUtils; p, v, t, ip, l and bi are stored
											// as read.
											oneFloorMap.put(
													PARAM_U,
													VideoStringUtils
															.htmlDecoder(oneFloor
																	.getString(PARAM_U)));
										} else {
											oneFloorMap.put(PARAM_U, "");
										}
										if (!oneFloor.isNull(PARAM_T)) {
											oneFloorMap.put(PARAM_T,
													oneFloor.getString(PARAM_T));
										} else {
											oneFloorMap.put(PARAM_T, "");
										}
										// 发表评论的内容或回复某人的内容
										if (!oneFloor.isNull(PARAM_B)) {
											oneFloorMap.put(PARAM_B,
													VideoStringUtils
															.htmlDecoder(oneFloor
																	.getString(PARAM_B)));
										} else {
											oneFloorMap.put(PARAM_B, "");
										}

										// 发布用户的IP地址
										if (!oneFloor.isNull(PARAM_IP)) {
											oneFloorMap.put(PARAM_IP,
													oneFloor.getString(PARAM_IP));
										} else {
											oneFloorMap.put(PARAM_IP, "");
										}

										// 发布评论的用户昵称
										if (!oneFloor.isNull(PARAM_F)) {
											// The nickname is HTML-decoded first, and the result
											// is then passed through VideoStringUtils.getUserName.
											oneFloorMap
													.put(PARAM_F,
															VideoStringUtils
																	.getUserName(VideoStringUtils
																			.htmlDecoder(oneFloor
																					.getString(PARAM_F))));
										} else {
											oneFloorMap.put(PARAM_F, "");
										}

										if (!oneFloor.isNull(PARAM_L)) {
											oneFloorMap.put(PARAM_L,
													oneFloor.getString(PARAM_L));
										} else {
											oneFloorMap.put(PARAM_L, "");
										}

										if (!oneFloor.isNull(PARAM_BOARDID_BI)) {
											oneFloorMap
													.put(PARAM_BOARDID_BI,
															oneFloor.getString(PARAM_BOARDID_BI));
										} else {
											oneFloorMap.put(PARAM_BOARDID_BI,
													"");
										}

										// 将该楼层的楼层评论信息加入该楼层列表中
										floorList.add(oneFloorMap);
									}
								}

								// 将该楼层的楼层列表加入楼层数据信息表中
								buildingList.add(floorList);
							}
						}
						// 新闻评论信息表
						mLatestList = buildingList;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new JSONException(e.toString());
		}
	}

	/**
	 * Must read in the same order that writeToParcel writes: code, docUrl, list, map.
	 */
	public void readFromParcel(Parcel source) {
		super.readFromParcel(source);
		mCode = source.readString();
		mDocUrl = source.readString();
		// The list elements come back as lists and maps of strings, which need no application
		// class loader.
		ClassLoader classLoader = ArrayList.class.getClassLoader();
		mLatestList = source.readArrayList(classLoader);
		classLoader = HashMap.class.getClassLoader();
		mPandNONValue = source.readHashMap(classLoader);
	}

	/**
	 * mPrcount and mPtcount are not written, so a copy rebuilt by CREATOR has them null.
	 */
	public void writeToParcel(Parcel parcel, int flags) {
		super.writeToParcel(parcel, flags);
		parcel.writeString(mCode);
		parcel.writeString(mDocUrl);
		parcel.writeList(mLatestList);
		parcel.writeMap(mPandNONValue);
	}

	public static final Parcelable.Creator<LatestCommentInfo> CREATOR = new Parcelable.Creator<LatestCommentInfo>() {

		public LatestCommentInfo createFromParcel(Parcel source) {
			LatestCommentInfo info = new LatestCommentInfo();
			info.readFromParcel(source);
			return info;
		}

		public LatestCommentInfo[] newArray(int size) {
			return new LatestCommentInfo[size];
		}
	};

}
