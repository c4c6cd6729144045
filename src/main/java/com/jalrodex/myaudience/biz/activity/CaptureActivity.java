/*
 * Lets the user post a review made of text, location, a star rating and an optional photo. Picking
 * a photo from the gallery or camera starts an upload through the UploadUtil singleton straight
 * away. The upload callbacks go through the Handler, which drives the progress dialog and stores
 * the returned picid. Pressing send passes picid, the text, the Baidu coordinates and address, and
 * the doubled rating to CaptureTask. onPostExecute handles the result by clearing the form and
 * showing a tip dialog. The shared LocationClient starts in onResume, stops in onStop, and the
 * listener is removed in onDestroy.
 */
package com.jalrodex.myaudience.biz.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.jalrodex.myaudience.R;
import com.jalrodex.myaudience.biz.app.AudienceApplication;
import com.jalrodex.myaudience.biz.task.CaptureTask;
import com.jalrodex.myaudience.biz.task.DataAsyncTask;
import com.jalrodex.myaudience.biz.task.UploadTask;
import com.jalrodex.myaudience.biz.util.UploadUtil;
import com.jalrodex.myaudience.util.PicUtils;
import com.jalrodex.myaudience.util.PrefHelper;
import com.jalrodex.myaudience.util.StringUtils;
import com.jalrodex.myaudience.util.activity.BaseActivity;
import com.jalrodex.myaudience.util.model.ModelUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CaptureActivity extends BaseActivity implements View.OnClickListener,
		UploadUtil.OnUploadProcessListener {

	public static final int TO_SELECT_PHOTO = 3;
	/**
	 * Used as the MediaStore title of the empty image entry that the camera writes into.
	 */
	private static final String FILE_NAME = "audiemce.jpg";
	private static final String TAG = "uploadImage";
	private CaptureTask mCaptureTask;
	private UploadTask mUploadTask;
	/**
	 * Local file path of the chosen photo, filled in onActivityResult and cleared on delete or
	 * after a successful post; for event "173" sending is refused while it is empty.
	 */
	private String mImgPath;
	/** 上传进度框 */
	private ProgressDialog mUploadlDialog;
	/** 开始上传文件 */
	protected static final int TO_UPLOAD_FILE = 1;
	/** 上传文件结果 */
	protected static final int UPLOAD_FILE_DONE = 2; // 上传文件响应
	private EditText mCaptureContent;
	/**
	 * Request codes that let onActivityResult tell a camera result from a gallery result.
	 */
	private static final int REQUEST_CODE_CAMERA = 0;
	private static final int REQUEST_CODE_GALLARY = 1;
	/**
	 * Ids handed to showDialog and resolved in onCreateDialog.
	 */
	private static final int DIALOG_ADD_EVENT_ERROR = 1;
	private static final int DIALOG_TIP = 2;
	/**
	 * The same instance must be registered in getLocation and unregistered in onDestroy, so it is
	 * created once per activity.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * X holds longitude and Y latitude; both stay 0.0 until the first fix, and the location click
	 * treats 0.0 as no location yet.
	 */
	private double mLocationX;
	private double mLocationY;
	private LocationClient mLocClient;
	/**
	 * MediaStore row created before the camera starts; the camera writes the photo there, so the
	 * result path is read from this URI rather than from the result intent.
	 */
	private Uri mPhotoUri;
	private String mEventId;
	private Button mSendButton;
	private RatingBar myRatingBar;// 评分
	/**
	 * Server id returned by a successful upload; null means no uploaded photo, which execute uses
	 * to choose the review type.
	 */
	private String picid;
	private String mTitle;
	/**
	 * Set to "2" in onCreate when a title is passed; execute recomputes it before every post.
	 */
	private String mReviewType="1";//点评类型 1 图片 2 景区图片 3 纯文字
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture_layout);
		myRatingBar=(RatingBar)findViewById(R.id.rating_bar);
		// The "eventid" and "title" extras are optional; a non-empty title marks a review of a
		// named scenic area and keeps the rating bar visible.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mEventId = bundle.getString("eventid");
			mTitle = bundle.getString("title");
		}
		// 区分是景区点评还是按类别点评
		if (TextUtils.isEmpty(mTitle)) {
			setNetEaseTitle(R.string.search_tab);
			myRatingBar.setVisibility(View.GONE);
		} else {
			mReviewType="2";
			// Long titles are cut to their first 10 characters, e.g. a 14-character title shows
			// only characters 0 to 9.
			setNetEaseTitle(mTitle.length()>10?mTitle.substring(0, 10):mTitle);
		}
		
		setNetEaseTitleGravity(Gravity.CENTER);
		setNetEaseTitleBarVisibility(View.VISIBLE);
		setNetEaseTitleIcon(R.drawable.home_title_icon);
		setNetEaseTitleBarExtra(R.layout.video_detail_extra_layout);
		findViewById(R.id.btn_back).setVisibility(View.GONE);
		// The title bar's extra button is reused as the send button.
		mSendButton = ((Button) findViewById(R.id.show_comments_back_original));
		mSendButton.setText("发送");
		mSendButton.setVisibility(View.VISIBLE);
		mSendButton.setOnClickListener(this);
		mCaptureContent = (EditText) findViewById(R.id.msg_content);
		findViewById(R.id.map_library).setOnClickListener(this);
		findViewById(R.id.camera_btn).setOnClickListener(this);
		findViewById(R.id.camera_img).setOnClickListener(this);
		findViewById(R.id.qq_weibo).setOnClickListener(this);
		findViewById(R.id.sina_weibo).setOnClickListener(this);
		findViewById(R.id.img_del).setOnClickListener(this);
		findViewById(R.id.location).setOnClickListener(this);
		findViewById(R.id.no_log_txt).setOnClickListener(this);

	}

	/**
	 * Chooses the review type and posts. Without picid: type "1" refuses with a tip; otherwise the
	 * type becomes "3" (text only), which needs non-empty text. With picid: "1" when there is no
	 * title, "2" when there is.
	 */
	private void execute() {
		// Cancels any post still running so two requests never overlap.
		cancel();
		String content = mCaptureContent.getEditableText().toString();
		if (picid==null) {
			if(mReviewType.equals("1")){
			   Tips("请先选择或者自拍一张照片");
				return;
			}else{
			  mReviewType="3";
			  if (TextUtils.isEmpty(content)) {
				  Tips("请添加文字评论");
				  return;
			  }
			}
		}else{
			if(TextUtils.isEmpty(mTitle)){
			  mReviewType="1";
			}else{
			  mReviewType="2";
			}
		}
		mCaptureTask = new CaptureTask(this, DataAsyncTask.TASK_CAPTURE_POST, this);
		// Argument order is what CaptureTask receives: text, longitude, latitude, event id, auth,
		// user, address shown in the location view, score, picid, type. The score is twice the
		// star rating, so 3.5 stars sends "7.0".
		mCaptureTask.execute(content,String.valueOf(mLocationX),String.valueOf(mLocationY),
				mEventId,
				PrefHelper.getString(this, "uchome_app_auth", ""),
				PrefHelper.getString(this, "uchome_app_user", ""),
				((TextView) findViewById(R.id.location)).getText().toString(),2
						* myRatingBar.getRating() + "",picid,mReviewType);
	}

	private void cancel() {
		if (mCaptureTask != null) {
			mCaptureTask.cancel(true, true);
		}
	}

	/**
	 * Goes through the handler instead of calling toUploadFile directly, so the dialog and upload
	 * start from the handler's looper thread.
	 */
	private void upload() {
		handler.sendEmptyMessage(TO_UPLOAD_FILE);
	}

	/**
	 * 读取所选图片文件的内容
	 * 
	 * @return 文件内容字符串，读取失败时为 null
	 */
	private String getImg() {
		String uploadBuffer = null;
		try {
			FileInputStream in = new FileInputStream(mImgPath);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int count = 0;
			// Reads 1 KB chunks until read returns -1 at end of stream.
			while ((count = in.read(buffer)) >= 0) {
				baos.write(buffer, 0, count);
			}
			uploadBuffer = new String(baos.toByteArray());
		} catch (Exception e) {
			// Any failure, such as a missing file, leaves the result null.
			e.printStackTrace();
		}
		return uploadBuffer;
	}

	private void cancelUpload() {
		if (mUploadTask != null) {
			mUploadTask.cancel(true, true);
		}
	}

	/**
	 * 从相册取图片
	 */
	private void getImgFromGallary() {
		// The chosen image's content URI comes back in data.getData() under REQUEST_CODE_GALLARY.
		Intent intent = new Intent();
		/* 开启Pictures画面Type设定为image */
		intent.setType("image/*");
		/* 使用Intent.ACTION_GET_CONTENT这个Action */
		intent.setAction(Intent.ACTION_GET_CONTENT);
		/* 取得相片后返回本画面 */
		startActivityForResult(intent, REQUEST_CODE_GALLARY);

	}

	/**
	 * 从相机取图片
	 */
	private void getImgFromCamera() {
		// The empty MediaStore entry is inserted first so the camera has an output URI to write
		// the full-size photo into.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, FILE_NAME);
		mPhotoUri = getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
		startActivityForResult(intent, REQUEST_CODE_CAMERA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any result except a cancel resolves the path, shows a thumbnail and starts the upload.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case REQUEST_CODE_CAMERA:
				mImgPath = StringUtils.getImagePath(this, mPhotoUri);
				setImageview(mImgPath);
				break;
			case REQUEST_CODE_GALLARY:
				mImgPath = StringUtils
						.getImagePath(CaptureActivity.this, data.getData());
				setImageview(mImgPath);
				break;
			default:
				break;
			}
			// The old id is dropped before the new upload, so a failed upload never leaves the
			// previous photo's id to be posted.
			picid = null;
			upload();
		}

	}

	/**
	 * Called on every onResume: sets the options on the application-wide client, registers this
	 * screen's listener and starts the client.
	 */
	private void getLocation() {
		setLocationOption();
		mLocClient = ((AudienceApplication) getApplication()).mLocationClient;
		mLocClient.registerLocationListener(myListener);
		mLocClient.start();
	}

	private void setLocationOption() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		option.setAddrType("all"); // 返回的定位结果包含地址信息
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Requests a fix every 5000 ms, so the coordinates and the address text keep being
		// overwritten while the client runs.
		option.setScanSpan(5000);
		option.disableCache(true);// 禁止启用缓存定位
		option.setPriority(LocationClientOption.NetWorkFirst);
		option.setPoiNumber(5); // 最多返回POI个数
		option.setPoiDistance(1000); // poi查询距离
		option.setPoiExtraInfo(true); // 是否需要POI的电话和地址等详细信息
		((AudienceApplication) getApplication()).mLocationClient
				.setLocOption(option);
	}

	/**
	 * Shows an 80x60 thumbnail; it is also called with "" to clear, and any exception from
	 * PicUtils is swallowed, leaving the view as it was.
	 */
	private void setImageview(String imgPath) {
		try {
			ImageView imageview = (ImageView) findViewById(R.id.select_image);
			imageview.setImageBitmap(PicUtils.getImageThumbnail(imgPath, 80, 60));
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.no_log_txt:
			Intent loginIntent = new Intent(CaptureActivity.this, LoginActivity.class);
			startActivity(loginIntent);

			break;
		case R.id.show_comments_back_original:
			// 活动173必须先选择图片
			if (!TextUtils.isEmpty(mImgPath) || !"173".equals(mEventId)) {
				Boolean islogin = PrefHelper.getBoolean(CaptureActivity.this,
						"islogin", false);
				if (islogin) {
					execute();
				} else {
					Tips(R.string.capture_no_login);
				}
			} else {
				Tips(R.string.check_img);
			}

			break;
		case R.id.camera_img:
			// Each tap flips both the button row and the image area between visible and gone.
			LinearLayout msgBtn = (LinearLayout) findViewById(R.id.msg_btn);
			msgBtn.setVisibility((msgBtn.getVisibility() == View.VISIBLE) ? View.GONE
					: View.VISIBLE);
			RelativeLayout imgContent = (RelativeLayout) findViewById(R.id.img_content);
			imgContent.setVisibility((imgContent.getVisibility() == View.VISIBLE) ? View.GONE
					: View.VISIBLE);
			break;
		case R.id.map_library:
			getImgFromGallary();
			break;
		case R.id.camera_btn:
			getImgFromCamera();
			break;
		case R.id.img_del:
			// Clears the preview, the uploaded id and the path; the next send is then text-only,
			// or refused when no title was given.
			setImageview("");
			picid = null;
			mImgPath = null;
			break;
		case R.id.location:
			// A zero coordinate means no fix has arrived yet, so the map is not opened.
			if (mLocationX == 0.0 || mLocationY == 0.0) {
				Tips(R.string.tips_location_no);
			} else {
				Intent intent = new Intent(CaptureActivity.this,
						LocationMapActivity.class);
				intent.putExtra("location_x", mLocationX);
				intent.putExtra("location_y", mLocationY);
				startActivity(intent);
			}
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		getLocation();
		// 进入此页面先设置默认不显示登录页面
		findViewById(R.id.no_log).setVisibility(View.GONE);
		findViewById(R.id.capture_all).setVisibility(View.VISIBLE);
		mSendButton.setVisibility(View.VISIBLE);
		// 判断是否已经登陆
		Boolean islogin = PrefHelper.getBoolean(CaptureActivity.this,
				"islogin", false);
		// 如果没有登陆就显示登陆页面
		if (!islogin) {
			findViewById(R.id.no_log).setVisibility(View.VISIBLE);
			findViewById(R.id.capture_all).setVisibility(View.GONE);
			mSendButton.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops updates while hidden; onResume starts them again through getLocation.
		mLocClient.stop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mLocClient.unRegisterLocationListener(myListener);

	}

	@Override
	public void onPostExecute(int what, Object data) {
		super.onPostExecute(what, data);
		switch (what) {
		case DataAsyncTask.TASK_CAPTURE_POST:
			Map<String, Object> map = (Map<String, Object>) data;
			String erroCode = ModelUtils.getStringValue(map, "code");
			if ("0".equals(erroCode)) {
				((EditText) findViewById(R.id.msg_content)).setText("");
				setImageview("");
				picid = null;
				mImgPath = null;
				// removeDialog drops the cached instance so showDialog builds a new one through
				// onCreateDialog.
				removeDialog(DIALOG_TIP);
				showDialog(DIALOG_TIP);
			} else if ("-100".equals(erroCode)) {
				String errorMsg = ModelUtils.getStringValue(map, "errorMsg");
				Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
			} else if ("".equals(erroCode)) {
				Toast.makeText(this, "发布失败，请重试", Toast.LENGTH_SHORT).show();
				setImageview("");
			}
			break;

		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result = null;
		switch (id) {
		case DIALOG_ADD_EVENT_ERROR:
			// Non-cancelable prompt whose confirm button opens LoginActivity.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.login_please);
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.confirm,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(CaptureActivity.this,
									LoginActivity.class);
							startActivity(intent);
						}
					});
			result = builder.create();
			break;
		case DIALOG_TIP:
			// Success dialog. Its button opens ReviewActivity only when the type is not "1": type
			// "2" passes "type" and "from" as "2", type "3" passes them as "1". The integer "from"
			// put first is replaced by a string.
			AlertDialog.Builder tipBuilder = new AlertDialog.Builder(this);
			tipBuilder.setCancelable(true);
			tipBuilder.setNegativeButton(R.string.add_event_ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent i = new Intent(CaptureActivity.this,
									ReviewActivity.class);
							i.putExtra("eventid", mEventId);
							i.putExtra("from", 1);
							if(mReviewType.equals("1")){
							  i.putExtra("type", "2");
							  i.putExtra("from", "2");
							  i.putExtra("picid", picid);
							}else if(mReviewType.equals("2")) {
							  i.putExtra("type", "2");
							  i.putExtra("from", "2");
							  i.putExtra("picid", picid);
							}else{
							  i.putExtra("type", "1");
							  i.putExtra("from", "1");
							  i.putExtra("picid", picid);
							}
							if(!mReviewType.equals("1")){
								startActivity(i);
							}
						}
					});
			tipBuilder.setMessage("点评成功");
			result = tipBuilder.create();
			break;
		default:
			result = super.onCreateDialog(id);
			break;
		}
		return result;
	}
	@Override
	public void onUploadDone(int responseCode, String message) {
		if (mUploadlDialog != null) {
			mUploadlDialog.dismiss();
		}
		Message msg = Message.obtain();
		msg.what = UPLOAD_FILE_DONE;
		msg.arg1 = responseCode;
		msg.obj = message;
		handler.sendMessage(msg);
	}

	/**
	 * Handler codes for setting the progress maximum and for the current progress.
	 */
	private static final int UPLOAD_INIT_PROCESS = 4;// 初始化进度条
	private static final int UPLOAD_IN_PROCESS = 5; // 上传中

	/**
	 * The progress dialog is created once and reused. The photo is sent as field "upfile" with the
	 * auth and user values from preferences and type "pic", and this activity is set as the
	 * singleton's listener so its callbacks arrive here.
	 */
	private void toUploadFile() {
		if (mUploadlDialog == null) {
			mUploadlDialog = new ProgressDialog(this);
			mUploadlDialog.setMessage("正在上传文件...");
			mUploadlDialog.setCancelable(true);
		}
		mUploadlDialog.show();
		String fileKey = "upfile";
		UploadUtil uploadUtil = UploadUtil.getInstance();
		uploadUtil.setOnUploadProcessListener(this); // 设置监听器监听上传状态

		Map<String, String> params = new HashMap<String, String>();
		params.put("uchome_app_auth",
				PrefHelper.getString(this, "uchome_app_auth", ""));
		params.put("uchome_app_user",
				PrefHelper.getString(this, "uchome_app_user", ""));
		params.put("type", "pic");
		uploadUtil.uploadFile(mImgPath, fileKey,
				"https://audience.example/uch/ios/comment.php", params);
	}

	/**
	 * Copies latitude into mLocationY, longitude into mLocationX and the address into the location
	 * view, whose text execute sends with the post.
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				mLocationY = location.getLatitude();
				mLocationX = location.getLongitude();
				((TextView) findViewById(R.id.location)).setText(location
						.getAddrStr());
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
			// Only builds a local summary string from the POI result; no activity field or view
			// changes.
			if (poiLocation != null) {
				StringBuffer sb = new StringBuffer(256);
				sb.append("Poi time : ");
				sb.append(poiLocation.getTime());
				sb.append("\nerror code : ");
				sb.append(poiLocation.getLocType());
				sb.append("\nlatitude : ");
				sb.append(poiLocation.getLatitude());
				sb.append("\nlontitude : ");
				sb.append(poiLocation.getLongitude());
				sb.append("\nradius : ");
				sb.append(poiLocation.getRadius());
				if (poiLocation.getLocType() == BDLocation.TypeNetWorkLocation) {
					sb.append("\naddr : ");
					sb.append(poiLocation.getAddrStr());
				}
				if (poiLocation.hasPoi()) {
					sb.append("\nPoi:");
					sb.append(poiLocation.getPoi());
				} else {
					sb.append("noPoi information");
				}
			}
		}
	}

	@Override
	public void onUploadProcess(int uploadSize) {
		Message msg = Message.obtain();
		msg.what = UPLOAD_IN_PROCESS;
		msg.arg1 = uploadSize;
		handler.sendMessage(msg);
	}

	@Override
	public void initUpload(int fileSize) {
		Message msg = Message.obtain();
		msg.what = UPLOAD_INIT_PROCESS;
		msg.arg1 = fileSize;
		handler.sendMessage(msg);
	}

	/**
	 * Runs all upload steps in order: start, set maximum, progress, done. On done the body is
	 * parsed as JSON, and when "code" equals the string "0" the "data" map's "picid" becomes picid
	 * for the next post.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Map<String, Object> returnjson;
			String s;
			switch (msg.what) {
			case TO_UPLOAD_FILE:
				toUploadFile();
				break;
			case UPLOAD_INIT_PROCESS:
				mUploadlDialog.setMax(msg.arg1);
				break;
			case UPLOAD_IN_PROCESS:
				mUploadlDialog.setProgress(msg.arg1);
				break;
			case UPLOAD_FILE_DONE:
				JSONObject jsonObject = null;
				try {
					// If parsing fails, jsonObject stays null and is still passed to json2Map.
					jsonObject = new JSONObject(msg.obj.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				returnjson = ModelUtils.json2Map(jsonObject);
				if ("0".equals(returnjson.get("code"))) {
					Toast.makeText(CaptureActivity.this, "上传成功",
							Toast.LENGTH_LONG).show();
					Map<String, String> map = (Map<String, String>) returnjson
							.get("data");
					picid = map.get("picid");
				} else {
					Toast.makeText(CaptureActivity.this, "上传失败，请重试",
							Toast.LENGTH_LONG).show();
				}
				s = "响应码：" + msg.arg1 + "\n响应信息：" + msg.obj + "\n耗时："
						+ UploadUtil.getRequestTime() + "秒";
				break;
			}
			super.handleMessage(msg);
		}

	};
}
