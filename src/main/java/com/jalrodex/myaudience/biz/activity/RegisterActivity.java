/*
 * Collects registration fields, checks them on screen and passes them to two background tasks: one
 * sends a verification code to the typed phone number, the other submits the account map. Each
 * button listener first fills the phonenumber or dataMap field, then starts its task, cancelling
 * any earlier task of that kind. Both tasks are given this activity and report through
 * onPreExecute and onPostExecute. Those methods show and later dismiss a progress dialog built on
 * first use, and turn the string status code into a toast. onDestroy cancels both tasks and
 * dismisses both dialogs.
 */
package com.jalrodex.myaudience.biz.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrodex.myaudience.R;
import com.jalrodex.myaudience.biz.task.DataAsyncTask;
import com.jalrodex.myaudience.biz.task.RegisterTask;
import com.jalrodex.myaudience.biz.task.SendPhonecodeTask;
import com.jalrodex.myaudience.util.activity.BaseActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Registration screen. Task id TASK_ACTIVITY_SENDPHONENUM sends the phone code and id
 * TASK_ACTIVITY_REGISTER registers. Both report back through onPreExecute and onPostExecute,
 * which branch on that id.
 */
public class RegisterActivity extends BaseActivity {
	/**
	 * Set to this activity in onCreate before any listener is attached; both tasks and both
	 * progress dialogs are built with it.
	 */
	private Context mContext;

	// 加载图标
	private LinearLayout mLoaddingLayout;
	// 获取验证码
	private SendPhonecodeTask mSendPhonenumTask;
	private Button mSendPhoneNum;
	/**
	 * Number taken from the input when the code button passes its check; startSendPhonenumTask
	 * hands it to the task, so it must be set first. It keeps any surrounding spaces.
	 */
	private String phonenumber;
	/**
	 * Built on the first send in onPreExecute and reused for every later send.
	 */
	private ProgressDialog mSendPhoneNumProgressDialog;

	// 注册
	private RegisterTask mRegisterTask;
	private Button mRegisterbt;
	/**
	 * Request fields keyed username, password, password2, email and authcode. A new map is built
	 * on each register click, so a map already given to a running task is not changed by a later
	 * click.
	 */
	private Map<String, String> dataMap;
	private ProgressDialog mRegisterProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_register);
		// 显示Title部分
		setNetEaseTitleBarVisibility(View.VISIBLE);
		setNetEaseTitle(R.string.str_register_account_pass);
		setNetEaseTitleGravity(Gravity.LEFT);

		// findView must run before setlayoutClickListener, which attaches listeners to the buttons
		// it looks up.
		findView();
		mContext = this;
		setlayoutClickListener();

	}

	private void showAddInfoDialog() {
		// The dialog is shown before its window gets the custom layout, because AlertDialog
		// installs its own content when first shown and would replace a layout set earlier.
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.add_event_view_layout);
		((TextView) window.findViewById(R.id.base_title_bar_title))
				.setText(R.string.register_service_tiaokuan);
		TextView text = ((TextView) window.findViewById(R.id.title));
		text.setText(R.string.register_service_tiaokuan_content);

		window.findViewById(R.id.show_comments_back_original).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
	}

	private void setlayoutClickListener() {
		findViewById(R.id.tiaokuan).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showAddInfoDialog();
            }
        });
		mSendPhoneNum.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String phonenum;
                EditText editPhonenum;
                editPhonenum = (EditText) findViewById(R.id.edit_register_phonenum);
                // Formatting with %s turns the field's Editable into a String.
                phonenum = String.format("%s", editPhonenum.getText());
                // Input made only of spaces counts as empty here, but the saved number is not
                // trimmed.
                if ("".equals(phonenum.trim())) {
                    Tips("电话号码不能为空", Toast.LENGTH_SHORT);
                    return;
                } else {
                    phonenumber = phonenum;
                    startSendPhonenumTask();
                }
            }
        });

		mRegisterbt.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String input;
                EditText editAccount, editRePwd;
                EditText editField;
                CheckBox termsCheckBox;

                // Checks run in screen order and stop at the first failure with a toast, so only a
                // fully valid form starts the task.
                dataMap = new HashMap<String, String>();

                editAccount = (EditText) findViewById(R.id.edit_register_account);
                input = String.format("%s", editAccount.getText());
                // Only the account name is trimmed before its empty check; the password, email and
                // code fields reject only a truly empty string, so a value of spaces passes.
                if ("".equals(input.trim())) {
                    Tips(getResources().getString(
                            R.string.str_user_account_is_null),
                            Toast.LENGTH_SHORT);
                    return;
                } else {
                    dataMap.put("username", input);
                    editField = (EditText) findViewById(R.id.edit_register_password);
                    // From here on, input holds the password, then the email, then the code.
                    input = String.format("%s", editField.getText());
                    if ("".equals(input)) {
                        Tips(getResources().getString(
                                R.string.str_password_is_null),
                                Toast.LENGTH_SHORT);
                        return;
                    }
                    dataMap.put("password", input);
                    editRePwd = (EditText) findViewById(R.id.edit_register_repassword);
                    String repassword = String.format("%s", editRePwd.getText());
                    if ("".equals(repassword)) {
                        Tips(getResources().getString(
                                R.string.str_password_is_null),
                                Toast.LENGTH_SHORT);
                        return;
                    } else {
                        // Here input still holds the password read above, so both entries must
                        // match exactly.
                        if (!repassword.equals(input)) {
                            Tips("两次输入密码不同", Toast.LENGTH_SHORT);
                            return;
                        }
                        dataMap.put("password2", repassword);
                    }
                    editField = (EditText) findViewById(R.id.edit_register_email);
                    input = String.format("%s", editField.getText());
                    if ("".equals(input)) {
                        Tips("email不能为空", Toast.LENGTH_SHORT);
                        return;
                    }
                    dataMap.put("email", input);
                    editField = (EditText) findViewById(R.id.edit_register_code);
                    input = String.format("%s", editField.getText());
                    if ("".equals(input)) {
                        Tips("验证码不能为空", Toast.LENGTH_SHORT);
                        return;
                    }
                    dataMap.put("authcode", input);
                    // The terms box is checked last, after every field is already in the map.
                    termsCheckBox = (CheckBox) findViewById(R.id.checked_reg);
                    if (!termsCheckBox.isChecked()) {
                        Tips("请勾选服务条款", Toast.LENGTH_SHORT);
                        return;
                    }
                    startRegisterTask();
                }
            }
        });

	}

	private void findView() {
		mLoaddingLayout = (LinearLayout) findViewById(R.id.lin_commen_loadding);
		mSendPhoneNum = (Button) findViewById(R.id.btn_register_getphonecode);
		mRegisterbt = (Button) findViewById(R.id.btn_register_go);
	}

	@Override
	public void onPreExecute(int what) {
		super.onPreExecute(what);

		if (what == DataAsyncTask.TASK_ACTIVITY_SENDPHONENUM) {
			// Each dialog is built once and reused; the two ifs are independent, so each task id
			// shows only its own dialog.
			if (mSendPhoneNumProgressDialog == null) {
				mSendPhoneNumProgressDialog = new ProgressDialog(mContext);
				mSendPhoneNumProgressDialog.setMessage("正在发送...");
				mSendPhoneNumProgressDialog.setCancelable(true);
			}
			mSendPhoneNumProgressDialog.show();
		}

		if (what == DataAsyncTask.TASK_ACTIVITY_REGISTER) {
			if (mRegisterProgressDialog == null) {
				mRegisterProgressDialog = new ProgressDialog(mContext);
				mRegisterProgressDialog.setMessage("正在注册...");
				mRegisterProgressDialog.setCancelable(true);
			}
			mRegisterProgressDialog.show();
		}

	}

	@Override
	public void onPostExecute(int what, Object result) {
		super.onPostExecute(what, result);
		// info stays empty when no case matches, so an unknown code or a null result for the code
		// request still calls Tips with an empty string.
		String info = "";
		String codeString;
		if (what == DataAsyncTask.TASK_ACTIVITY_SENDPHONENUM) {
			if (mSendPhoneNumProgressDialog != null) {
				mSendPhoneNumProgressDialog.dismiss();
			}
			// Code request statuses: "0" sent, "-1" bad number, "2" send failed.
			codeString = (String) result;
			if (codeString != null) {
				if (codeString.equals("0")) {
					info = "发送成功";
				} else if (codeString.equals("-1")) {
					info = "手机号不正确";
				} else if (codeString.equals("2")) {
					info = "发送失败，请稍后再试";
				}
			}
			Tips(info);
		}

		if (what == DataAsyncTask.TASK_ACTIVITY_REGISTER) {
			if (mRegisterProgressDialog != null) {
				mRegisterProgressDialog.dismiss();
			}
			codeString = (String) result;
			// A null register result shows no toast at all, unlike the code request branch.
			if (codeString != null) {
				// The result must be a decimal integer string for Integer.valueOf; for example
				// "-6" selects the case where the account name is already registered.
				int code = Integer.valueOf(codeString);
				switch (code) {
				case 0:
					info = "注册成功,返回登录";
					// On success the login screen opens, but this activity is not finished and
					// stays on the back stack.
					Intent intent = new Intent(mContext, LoginActivity.class);
					startActivity(intent);
					break;
				case -1:
					info = "验证码不正确";
					break;
				case -2:
					info = "账户名不合法";
					break;
				case -3:
					info = "密码不合法";
					break;
				case -4:
					info = "两次输入的密码不一致";
					break;
				case -5:
					info = "邮箱格式不正确";
					break;
				case -6:
					info = "账户名已经注册过了";
					break;
				case -7:
					info = "邮箱已经注册过了";
					break;
				// Any other code leaves info empty.
				default:
					break;
				}
				Tips(info);
			}
		}
	}

	private void startSendPhonenumTask() {
		// Cancelling first means repeated taps leave only the newest task referenced.
		cancelSendPhonenumTask();
		mSendPhonenumTask = new SendPhonecodeTask(mContext,
				DataAsyncTask.TASK_ACTIVITY_SENDPHONENUM, this);
		mSendPhonenumTask.execute(phonenumber);
	}

	private void cancelSendPhonenumTask() {
		if (mSendPhonenumTask != null) {
			mSendPhonenumTask.cancel(true, true);
		}
		// Cleared after cancelling, so a second call, such as the one in onDestroy, does nothing.
		mSendPhonenumTask = null;
	}

	private void startRegisterTask() {
		cancelRegisterTask();
		mRegisterTask = new RegisterTask(mContext, DataAsyncTask.TASK_ACTIVITY_REGISTER,
				this);
		// dataMap is the map built by the register click, which runs every check before calling
		// this.
		mRegisterTask.execute(dataMap);
	}

	private void cancelRegisterTask() {
		if (mRegisterTask != null) {
			mRegisterTask.cancel(true, true);
		}
		mRegisterTask = null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both tasks are cancelled and both dialogs dismissed so no dialog stays open after the
		// activity is destroyed.
		cancelSendPhonenumTask();
		cancelRegisterTask();
		if (mSendPhoneNumProgressDialog != null) {
			mSendPhoneNumProgressDialog.dismiss();
		}
		if (mRegisterProgressDialog != null) {
			mRegisterProgressDialog.dismiss();
		}
	}

	/**
	 * 解析url,根据key得到对应value
	 * 
	 * @param url
	 * @param key
	 * @return
	 */
	private String parseURL(String url, String key) {
		// Returns the empty string when the key is null or empty, or when no pair matches.
		String result = "";
		if (key == null || "".equalsIgnoreCase(key)) {
			return result;
		}
		// With no "?" i is -1, so i + 1 is 0 and the whole string is scanned as the query.
		int i = url.indexOf("?");
		if (i > url.length() - 1) {
			return result;
		}
		String query = url.substring(i + 1, url.length());
		String[] values = query.split("&");
		if (values != null) {
			for (int index = 0; index < values.length; index++) {
				// Matching uses contains, so the first pair whose text includes key anywhere wins;
				// for "a?x=1&y=2" and key "y" the query splits into "x=1" and "y=2", the second
				// matches and "2" is returned.
				if (values[index].contains(key)) {
					String[] keys = values[index].split("=");
					// A matching pair with no value, such as "y" or "y=", splits into one element
					// and is skipped, and scanning goes on.
					if (keys.length > 1) {
						result = keys[1];
						return result;
					}
				}
			}
		}

		return result;
	}

}
