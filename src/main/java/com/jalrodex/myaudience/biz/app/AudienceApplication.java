/*
 * Sets up process-wide services at startup: a Baidu LocationClient, ShareSDK and JPush. It then
 * refreshes the login state, deletes the temporary image directory and loads province and city
 * lists from XML resources into static fields. It also keeps a static, synchronized map of
 * soft-referenced bitmaps that screens can share, which is pruned of cleared entries on low
 * memory. Helpers schedule or cancel a repeating alarm that starts a service. Login state is the
 * account field; refreshLoginAccount broadcasts ACTION_LOGIN whenever that state changes.
 */
package com.jalrodex.myaudience.biz.app;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.AbstractWeibo;

import com.baidu.location.LocationClient;
import com.jalrodex.myaudience.R;
import com.jalrodex.myaudience.biz.util.Constant;
import com.jalrodex.myaudience.util.FileUtils;
import com.jalrodex.myaudience.util.Logger;
import com.jalrodex.myaudience.util.app.BaseApplication;

import org.xmlpull.v1.XmlPullParser;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class AudienceApplication extends BaseApplication {

	public static final String TAG = "AudienceApplication";
	private String mApplicationAccount;
	private String mApplicationPassword;

	/**
	 * Created before super.onCreate, so it exists before any code run by the base class.
	 */
	public LocationClient mLocationClient = null;
	public String mLocation;

	@Override
	public void onCreate() {
		/***
		 * 百度地图声明LocationClient类
		 */
		mLocationClient = new LocationClient(this);
		super.onCreate();

		// 初始化ShareSDK
		AbstractWeibo.initSDK(this);

		// Initialize JPush
		// 设置开启日志,发布时请关闭日志
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);

		refreshLoginAccount();
		// 清理残余的data
		FileUtils.delete(Constant.FILE_TMP_IMG);

		// Provinces are keyed by their "ID" attribute and cities by "PID", each with the display
		// name under "classname".
		sProvince = getDataFromXml(R.xml.provinces, "Province", "ID",
				"ProvinceName");
		sCity = getDataFromXml(R.xml.cities, "City", "PID", "CityName");
	}

	public static final String ACTION_LOGIN = "com.netease.video.ACTION_LOGIN";

	/**
	 * Static, so any component can read them after onCreate has filled them.
	 */
	public static List<Map<String, Object>> sProvince;
	public static List<Map<String, Object>> sCity;

	/**
	 * Soft references let the garbage collector reclaim bitmaps under memory pressure; every
	 * access locks the map itself.
	 */
	private static final HashMap<String, SoftReference<Bitmap>> sBitmapCache = new HashMap<String, SoftReference<Bitmap>>();

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		try {
			synchronized (sBitmapCache) {
				Iterator<Entry<String, SoftReference<Bitmap>>> ir = sBitmapCache
						.entrySet().iterator();
				while (ir.hasNext()) {
					Entry<String, SoftReference<Bitmap>> entry = ir.next();
					SoftReference<Bitmap> sr = entry.getValue();
					// Only entries whose bitmap was already collected are removed; live bitmaps
					// stay cached.
					if (sr == null || sr.get() == null) {
						ir.remove();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	/**
	 * Compares the login state before and after reloading the credentials and broadcasts
	 * ACTION_LOGIN on a login, a logout or a switch to another account.
	 */
	public void refreshLoginAccount() {
		boolean lastLogin = isLogin();
		String lastAccount = mApplicationAccount;
		mApplicationAccount = null;
		mApplicationPassword = null;
		String[] projection = new String[] { "username", "password" };
		getContentResolver();

		boolean isLogin = isLogin();
		// Skips the broadcast when neither state is logged in, or when both are logged in with the
		// same account. For example, logged in as "a" both times gives false on the right side.
		if ((lastLogin || isLogin)
				&& (!lastLogin || !isLogin || !mApplicationAccount
						.equals(lastAccount))) {
			String msg = (isLogin) ? mApplicationAccount + " login " : " logout ";
			Logger.d(TAG, msg);
			sendBroadcast(new Intent(ACTION_LOGIN));
		}
	}

	/**
	 * Any non-empty account counts as logged in.
	 */
	public boolean isLogin() {
		return !TextUtils.isEmpty(mApplicationAccount);
	}

	public String getUserAccount() {
		return mApplicationAccount;
	}

	public String getUserPassword() {
		return mApplicationPassword;
	}

	/**
	 * The PendingIntent is identified by this intent and request code 0, so cancelling first makes
	 * each call replace any earlier alarm for the same intent.
	 */
	public void addAlarm(Intent intent, int repeatTime) {
		PendingIntent sender = PendingIntent.getService(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);
		// -1 selects the default interval of 1000 * 60 * 5 = 300000 ms, five minutes.
		repeatTime = (repeatTime == -1) ? 1000 * 60 * 5 : repeatTime;
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// The first firing is one full interval from now, not immediate.
		calendar.add(Calendar.MILLISECOND, repeatTime);
		am.setRepeating(AlarmManager.RTC_WAKEUP,
				calendar.getTimeInMillis(), repeatTime, sender);
	}

	/**
	 * Rebuilds the same PendingIntent as addAlarm, so the intent must match the one scheduled for
	 * the cancel to take effect.
	 */
	public void deleteAlarm(Intent intent) {
		PendingIntent sender = PendingIntent.getService(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);
	}

	public void addBitmapCache(String key, Bitmap bitmap) {
		synchronized (sBitmapCache) {
			// A null bitmap removes the key instead of storing an empty reference.
			if (bitmap == null) {
				sBitmapCache.remove(key);
			} else {
				sBitmapCache
						.put(key, new SoftReference<Bitmap>(bitmap));
			}
		}
	}

	public void deleteBitmapCache(String key) {
		synchronized (sBitmapCache) {
			sBitmapCache.remove(key);
		}
	}

	public Bitmap getBitmapCache(String key) {
		synchronized (sBitmapCache) {
			SoftReference<Bitmap> r = sBitmapCache.get(key);
			// Returns null both for a missing key and for a bitmap that has already been
			// collected.
			return r == null ? null : r.get();
		}
	}

	/**
	 * param[0] is the tag to collect, param[1] the id attribute stored under its own name, and
	 * param[2] the name attribute stored under "classname".
	 */
	private List<Map<String, Object>> getDataFromXml(int xmlId, String... param) {

		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		XmlResourceParser xmlPull = getResources().getXml(xmlId);
		try {
			// Walks every parse event until the end of the document, keeping only start tags that
			// match the requested name.
			while (xmlPull.getEventType() != XmlPullParser.END_DOCUMENT) {
				if (xmlPull.getEventType() == XmlPullParser.START_TAG) {
					String tagName = xmlPull.getName();
					if (tagName.equals(param[0])) {
						Map<String, Object> map = new HashMap<String, Object>();
						String id = xmlPull.getAttributeValue(null, param[1]);
						map.put(param[1], id);
						String name = xmlPull.getAttributeValue(null, param[2]);
						map.put("classname", name);
						list.add(map);
					}
				}
				// Advances unconditionally, so tags that do not match are skipped.
				xmlPull.next();
			}

		} catch (Exception e) {

		}
		// Reached even after a parse error, which returns whatever entries were collected before
		// the failure.
		xmlPull.close();
		return list;
	}
}
