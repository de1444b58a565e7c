/*
 * Sign-in screen that logs a user in either with an account and password or through QZone or
 * SinaWeibo authorization via ShareSDK, then posts the result to the app server. Each path ends in
 * the same steps: store user details in the "mylogin" preferences, set Utils.SESSION, call
 * Utils.setAlias with the server uid, and return through back(). Third-party logins run in this
 * order: authorize(), the SDK's onComplete packs the account into a Bundle, then the main thread
 * calls qqBack/sinaBack, then tencentLogin/sinaLogin. Authorization status codes go through
 * UIHandler to handleMessage. The sp preferences and the uname/passwd fields are shared by the
 * click handler and the request callbacks.
 */
package com.dalvinia.travel.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import com.dalvinia.travel.R;
import com.dalvinia.travel.base.BaseActivity;
import com.dalvinia.travel.bean.UserSession;
import com.dalvinia.travel.function.ClearEditText;
import com.dalvinia.travel.function.LogUtil;
import com.dalvinia.travel.util.HttpUtil;
import com.dalvinia.travel.util.Utils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Handler.Callback so UIHandler.sendEmptyMessage(code, this) can deliver authorization
 * status codes to handleMessage.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener,
		Handler.Callback {
	private RelativeLayout user_login_back;
	private TextView register, findpassword;
	private Intent mIntent;
	private Button login_btn;
	private Context mContext;
	private static final String TAG = "LoginActivity";
	/**
	 * Endpoint for account/password login; login() receives it as its url argument from the login
	 * button.
	 */
	private static final String mcurrentURL = "https://www.travelapp.example/inter/lsly/login"; // 本地
	/**
	 * Endpoint that tencentLogin posts the QZone openid, gender, nickname and token to.
	 */
	private static final String qqURL = "https://www.travelapp.example/inter/user/lgbyqq"; // qq登陆
	/**
	 * Endpoint that sinaLogin posts the Weibo id, gender, screen_name and token to.
	 */
	private static final String sinaURL = "https://www.travelapp.example/inter/user/lgbysina"; // 微博登陆
	private ClearEditText user_account, user_password;
	private CheckBox remember;
	/**
	 * Preferences file "mylogin", shared by every login path. Keys used here: isOk, name, pwd,
	 * nickname, uid, flag (0 password, 1 QQ, 2 Weibo, -1 not remembered), the qq_ and sina_ keys,
	 * and isExit.
	 */
	private SharedPreferences sp;
	/**
	 * Refreshed from the input fields on every click; login() reads these fields rather than
	 * taking parameters.
	 */
	private String uname = "";
	private String passwd = "";
	private ImageView login_sina, login_qq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_login);
		mContext = this;
		// Must run before initView, which attaches listeners to the views looked up here.
		findviewbyId();
		initView();
	}

	private void findviewbyId() {
		login_sina = (ImageView) findViewById(R.id.login_sina);
		login_sina.setOnClickListener(this);
		login_qq = (ImageView) findViewById(R.id.login_qq);
		login_qq.setOnClickListener(this);

		register = (TextView) findViewById(R.id.register);

		remember = (CheckBox) findViewById(R.id.remberuserinfo);

		user_login_back = (RelativeLayout) findViewById(R.id.user_login_back);

		findpassword = (TextView) findViewById(R.id.forgetpassword);

		login_btn = (Button) findViewById(R.id.login_btn);
		user_account = (ClearEditText) findViewById(R.id.user_account);
		user_password = (ClearEditText) findViewById(R.id.user_password);

		sp = getSharedPreferences("mylogin", MODE_PRIVATE);
		// Refills account and password only when a previous successful login had "remember"
		// checked and so wrote isOk true.
		if (sp.getBoolean("isOk", false)) {
			remember.setChecked(true);
			user_account.setText(sp.getString("name", ""));
			user_password.setText(sp.getString("pwd", ""));
		}
	}

	private void initView() {
		register.setOnClickListener(this);
		user_login_back.setOnClickListener(this);
		findpassword.setOnClickListener(this);
		login_btn.setOnClickListener(this);
		// Writes isOk as soon as the box is toggled, not only after a login. So unchecking stops
		// the next onCreate from refilling the fields even if no login follows.
		remember.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (remember.isChecked()) {
					sp.edit().putBoolean("isOk", true).commit();
				} else {
					sp.edit().putBoolean("isOk", false).commit();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Read before the switch, so any click, including back or register, refreshes uname and
		// passwd.
		uname = user_account.getText().toString().trim();
		passwd = user_password.getText().toString().trim();
		switch (v.getId()) {
		case R.id.user_login_back:
			finish();
			break;
		case R.id.register:
			mIntent = new Intent(mContext, RegisterFirstActivity.class);
			startActivity(mIntent);
			break;
		case R.id.forgetpassword:
			mIntent = new Intent(mContext, FindPassWordActivity.class);
			startActivity(mIntent);
			break;
		case R.id.login_btn:
			// Only the login button is blocked when either trimmed field is empty. For example, an
			// account of "   " trims to "" and shows the toast.
			if (TextUtils.isEmpty(uname) | TextUtils.isEmpty(passwd)) {
				Utils.showToast("用户名或者密码为空！", LoginActivity.this);
			} else {
				login(mcurrentURL);
			}
			break;
		case R.id.login_sina: // 新浪登陆
			/** 调用sdk接口 */
			sinaWeiboLogin();
			break;
		case R.id.login_qq: // qq登陆
			/** 调用sdk接口 */
			qqLogin();
			break;
		default:
			break;
		}
	}

	/** 调用sdk接口 */
	private void qqLogin() {
		Platform qzone = ShareSDK.getPlatform(this, QZone.NAME);
		// Drops any stored authorization first, so authorize() always goes through a fresh grant
		// and onComplete receives a current token.
		if (qzone.isValid())
			qzone.removeAccount();
		qzone.setPlatformActionListener(new PlatformActionListener() {
			/** 授权失败 */
			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				// Status codes read by handleMessage: -1 error, 1 success, 0 cancel.
				UIHandler.sendEmptyMessage(-1, LoginActivity.this);
				LogUtil.e("qzone", arg2.toString());
			}

			/** 授权成功 */
			@Override
			public void onComplete(Platform arg0, int arg1,
					HashMap<String, Object> arg2) {
				UIHandler.sendEmptyMessage(1, LoginActivity.this);
				String token = arg0.getDb().getToken();
				String openid = arg0.getDb().getUserId();
				long expires_in = arg0.getDb().getExpiresIn();
				String name = arg0.getDb().getUserName();
				String gender = arg0.getDb().getUserGender(); // 性别m=男，f=女
				final Bundle bundle = new Bundle();
				bundle.putString("openid", openid);
				bundle.putString("nickname", name);
				// Maps the SDK gender to the server's form: "m" becomes "1" and any other value,
				// such as "f", becomes "0".
				bundle.putString("gender", gender.equals("m") ? "1" : "0");
				bundle.putString("access_token", token);
				bundle.putString("expires_in", expires_in + "");
				runOnUiThread(new Runnable() { // 登录请求在主线程发出，回调不占住SDK线程
					@Override
					public void run() {
						qqBack(bundle);
					}
				});
			}

			/** 授权取消 */
			@Override
			public void onCancel(Platform arg0, int arg1) {
				UIHandler.sendEmptyMessage(0, LoginActivity.this);
			}
		});
		qzone.authorize();
	}

	/** 获取qq信息 */
	public void qqBack(Bundle bundle) {
		// Unpacks the Bundle built in qqLogin's onComplete; the keys must match the ones written
		// there.
		String openid = bundle.getString("openid");
		// 获取nickname
		String nickname = bundle.getString("nickname");
		// 获取性别，1=男，0=女
		String gender = bundle.getString("gender");
		String access_token = bundle.getString("access_token");
		String expires_in = bundle.getString("expires_in");
		LogUtil.e(TAG, "openid==" + openid);
		LogUtil.e(TAG, "expires_in==" + expires_in);
		LogUtil.e(TAG, "nickname==" + nickname);
		LogUtil.e(TAG, "gender==" + gender);
		tencentLogin(openid, nickname, gender, access_token, expires_in);
	}

	private void tencentLogin(final String openid, final String nickname,
			final String gender, final String access_token,
			final String expires_in) {
		// Sends openid, gender, nickname and access_token as POST form fields.
		RequestParams params = new RequestParams();
		params.put("openid", openid);
		params.put("gender", gender);
		params.put("nickname", nickname);
		params.put("access_token", access_token);
		LogUtil.e("openid", openid);
		LogUtil.e("gender", gender);
		LogUtil.e("nickname", nickname);
		// A login counts only when the HTTP status is 200, errno is 0 and data.success is true.
		// For a nonzero errno, the server's "error" text is shown; if success is false, nothing
		// happens.
		HttpUtil.post(qqURL, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (statusCode == 200) {
					try {
						if (response.getInt("errno") == 0) {
							JSONObject data = response.getJSONObject("data");
							LogUtil.e(TAG, "tencentLogin==" + data.toString());
							if (data.getBoolean("success")) {
								String uid = data.optString("uid");
								String nickname = data.optString("nickname");
								SharedPreferences.Editor editor = sp.edit();
								editor.putString("qq_nickname", nickname);
								editor.putString("qq_uid", uid);
								// flag 1 records that the stored identity came from the QQ path;
								// sinaLogin writes 2 and a remembered password login writes 0.
								editor.putInt("flag", 1);
								editor.commit();
								UserSession currentSession = new UserSession();
								currentSession.setUid(uid);
								currentSession.setNickname(nickname);
								// Global session object that other screens read through
								// Utils.SESSION; it is replaced on every successful login.
								Utils.SESSION = currentSession;
								Utils.setAlias(LoginActivity.this, uid, true);
								// Every successful login path sets isExit true before returning.
								sp.edit().putBoolean("isExit", true).commit();
								Utils.showToast("登录成功！", LoginActivity.this);
								back(uid);
							}
						} else {
							Utils.showToast(response.getString("error"),
									LoginActivity.this);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}

		});
	}

	/** 调用sdk接口 */
	private void sinaWeiboLogin() {
		Platform weibo = ShareSDK.getPlatform(LoginActivity.this,
				SinaWeibo.NAME);
		// Same reset as in qqLogin, so Weibo authorization also starts fresh each time.
		if (weibo.isValid())
			weibo.removeAccount();
		weibo.setPlatformActionListener(new PlatformActionListener() {
			/** 授权失败 */
			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				UIHandler.sendEmptyMessage(-1, LoginActivity.this);
			}

			/** 授权成功 */
			@Override
			public void onComplete(Platform arg0, int arg1,
					HashMap<String, Object> arg2) {
				UIHandler.sendEmptyMessage(1, LoginActivity.this);
				String token = arg0.getDb().getToken();
				String id = arg0.getDb().getUserId();
				long expires_in = arg0.getDb().getExpiresIn();
				String name = arg0.getDb().getUserName();
				String gender = arg0.getDb().getUserGender(); // 性别m=男，f=女
				final Bundle bundle = new Bundle();
				bundle.putString("id", id);
				bundle.putString("name", name);
				// Same gender mapping as qqLogin: "m" becomes "1", anything else "0".
				bundle.putString("gender", gender.equals("m") ? "1" : "0");
				bundle.putString("access_token", token);
				bundle.putString("expires_in", expires_in + "");
				// The bundle is final so the Runnable can capture it; sinaBack then runs on the
				// main thread.
				runOnUiThread(new Runnable() { // 登录请求在主线程发出，回调不占住SDK线程
					@Override
					public void run() {
						sinaBack(bundle);
					}
				});
			}

			/** 授权取消 */
			@Override
			public void onCancel(Platform arg0, int arg1) {
				UIHandler.sendEmptyMessage(0, LoginActivity.this);
			}
		});
		weibo.authorize();
	}

	/** 获取信息 */
	public void sinaBack(Bundle bundle) {
		// 获取id
		String id = bundle.getString("id");
		// 获取name
		String name = bundle.getString("name");
		// 性别，1=男，0=女
		String gender = bundle.getString("gender");
		String access_token = bundle.getString("access_token");
		sinaLogin(id, name, gender, access_token);
	}

	private void sinaLogin(final String id, final String name,
			final String gender, final String access_token) {
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("gender", gender);
		// The Weibo display name is sent under the field name "screen_name" rather than
		// "nickname".
		params.put("screen_name", name);
		params.put("access_token", access_token);
		LogUtil.e(
				TAG,
				sinaURL + "/id/" + id + "/gender/" + gender + "/screen_name/"
						+ name);
		HttpUtil.post(sinaURL, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// Same acceptance rule as tencentLogin: status 200, errno 0, then data.success.
				if (statusCode == 200) {
					try {
						if (response.getInt("errno") == 0) {

							JSONObject data = response.getJSONObject("data");
							LogUtil.e(TAG, "sinaLogin==" + data.toString());
							if (data.getBoolean("success")) {
								String uid = data.optString("uid");
								String nickname = data.optString("nickname");
								SharedPreferences.Editor editor = sp.edit();
								editor.putString("sina_nickname", nickname);
								editor.putString("sina_uid", uid);
								// flag 2 marks a Weibo-sourced identity; the uid and nickname are
								// kept under the sina_ keys.
								editor.putInt("flag", 2);
								editor.commit();
								UserSession currentSession = new UserSession();
								currentSession.setUid(uid);
								currentSession.setNickname(nickname);
								sp.edit().putBoolean("isExit", true).commit();
								Utils.SESSION = currentSession;
								Utils.setAlias(LoginActivity.this, uid, true);
								Utils.showToast("登录成功！", LoginActivity.this);
								back(uid);
							}
						} else {
							Utils.showToast(response.getString("error"),
									LoginActivity.this);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}

		});
	}

	/**
	 * Common exit for every successful login. It returns result code 2014 with the server uid in
	 * the "uid" extra to whichever screen started this one for a result, then closes.
	 */
	private void back(String uid) {
		Intent data = new Intent();
		data.putExtra("uid", uid);
		setResult(2014, data);
		finish();
	}

	/**
	 * Uses the uname and passwd fields captured in onClick, not values passed in.
	 */
	private void login(String url) {
		RequestParams params = new RequestParams();
		params.put("uname", uname);
		params.put("passwd", passwd);
		LogUtil.e("url=", url + "/uname/" + uname);
		try {
			HttpUtil.post(url, params, new JsonHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					try {
						if (statusCode == 200) {
							if (response.getInt("errno") == 0) {
								LogUtil.e(TAG, response.toString());
								JSONObject jo = response.getJSONObject("data");
								// Uses getString, so a response missing uid or nickname throws and
								// is caught below, skipping the login steps; the social paths use
								// optString instead.
								String uid = jo.getString("uid");
								String nickname = jo.getString("nickname");
								Utils.setAlias(LoginActivity.this, uid, true);

								SharedPreferences.Editor editor = sp.edit();
								// When "remember" is checked, the credentials and uid are saved
								// with flag 0. Otherwise every saved field is blanked and flag is
								// set to -1, so the next onCreate finds isOk false and leaves the
								// fields empty.
								if (remember.isChecked()) {
									editor.putBoolean("isOk", true);
									editor.putString("name", uname);
									editor.putString("nickname", nickname);
									editor.putString("pwd", passwd);
									editor.putString("uid", uid);
									editor.putInt("flag", 0);
									editor.commit();
								} else {
									editor.putBoolean("isOk", false);
									editor.putString("name", "");
									editor.putString("nickname", "");
									editor.putString("pwd", "");
									editor.putString("uid", "");
									editor.putInt("flag", -1);
									editor.commit();
								}
								UserSession currentSession = new UserSession();
								currentSession.setUid(uid);
								currentSession.setNickname(nickname);
								Utils.SESSION = currentSession;
								// Set after the session is assigned, matching the other two login
								// paths.
								sp.edit().putBoolean("isExit", true).commit();
								Utils.showToast("登录成功！", LoginActivity.this);
								back(uid);

							} else {
								Utils.showToast(response.getString("error"),
										LoginActivity.this);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			});
		} catch (Exception e1) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause below, so the analytics library can time how long this
		// screen is visible.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Codes come from the PlatformActionListener callbacks. 1 and 0 show toasts, -1 only logs,
		// and any other code is ignored. The method always returns true, marking the message as
		// handled.
		switch (msg.what) {
		case 1:
			Toast.makeText(this, "授权成功", Toast.LENGTH_LONG).show();
			break;
		case 0:
			Toast.makeText(this, "授权取消", Toast.LENGTH_LONG).show();
			break;
		case -1:
			LogUtil.e("handleMessage", "error");
			break;
		}
		return true;
	}
}
