/*
 * Hosts the app's five-tab bottom navigation, restores a stored login into Utils.SESSION and runs
 * a one-time online setup. That setup (setByNetOk) runs from onCreate when the network is up, or
 * later when the bound ReceiveMsgService reports connectivity returning; the "beginIsOk" flag in
 * the "net" preferences keeps it from repeating. Setup registers a push alias and starts
 * MyService. It also starts a 2-second TimeCount whose onFinish asks the server for a newer
 * version and offers an upgrade dialog. The radio buttons switch tabs and slide an indicator image
 * by multiples of one fifth of the screen width, with currIndex tracking the selected tab.
 */
package com.dalvinia.travel.view;

import android.Manifest;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.dalvinia.travel.R;
import com.dalvinia.travel.bean.UserSession;
import com.dalvinia.travel.function.BitmapCache;
import com.dalvinia.travel.function.LogUtil;
import com.dalvinia.travel.service.AppManager;
import com.dalvinia.travel.service.ExitAppServise;
import com.dalvinia.travel.service.MyDownLoadService;
import com.dalvinia.travel.service.MyService;
import com.dalvinia.travel.service.ReceiveMsgService;
import com.dalvinia.travel.util.HttpUtil;
import com.dalvinia.travel.util.NetUtils;
import com.dalvinia.travel.util.Utils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.Set;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页面
 * 
 */
@SuppressWarnings("deprecation")
public class MainActivity extends TabActivity {

	private String TAG = "MainActivity";

	private TabHost tabHost; // 定义底部导航条
	private ImageView mTabImg;// 动画图片
	/**
	 * Time of the last back press that showed the "press again" toast. Starting at 0 means the
	 * first press always shows the toast.
	 */
	private long mExitTime;
	private static final String url = "https://www.travelapp.example/inter/set/upmahangapp";
	private Animation animation;

	private PushAgent mPushAgent;

	private RadioButton guide_home, guide_search, guide_nearby, guide_mine,
			guide_more;
	/**
	 * Pixel width of one tab slot, set in init to screenWidth / 5. For example, 1080 px gives 216,
	 * so going from tab 0 to tab 3 slides the indicator from 0 to 648.
	 */
	private int one = 0;
	/**
	 * Selected tab, 0 to 4, in the order home, search, nearby, mine, more. It starts at 0,
	 * matching the first tab shown.
	 */
	private int currIndex = 0;
	
	private SharedPreferences sp;
	/**
	 * Holds "beginIsOk", which is true once setByNetOk has finished without an exception.
	 */
	private SharedPreferences net;
	private TimeCount timingTime;

	/**
	 * Runs on the main thread. Message 1 means connectivity came back and triggers setByNetOk
	 * unless it has already succeeded; message 2 is only logged.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				LogUtil.e(TAG, "net is ok");
				if(!net.getBoolean("beginIsOk", false)){
					setByNetOk();
				}
				
				break;
			case 2:
				LogUtil.e(TAG, "net not ok");
				break;
			}
		}
	};

	/**
	 * Last connectivity state seen. It starts true, so a first report of true posts nothing, and
	 * only changes post a message: true to false posts 2, false to true posts 1.
	 */
	private boolean conncetState = true;
	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Assumes the binder handed back by ReceiveMsgService is its MyBinder.
			ReceiveMsgService service2 = ((ReceiveMsgService.MyBinder) service)
					.getService();
			service2.setOnGetConnectState(new ReceiveMsgService.GetConnectState() {

				@Override
				public void GetState(boolean isConnected) {
					if (conncetState != isConnected) {
						conncetState = isConnected;
						if (conncetState) {
							mHandler.sendEmptyMessage(1);
						} else {
							mHandler.sendEmptyMessage(2);
						}
					}
				}
			});

		}
	};

	
	private void printKeyValue() {
		Bundle bun = getIntent().getExtras();
		if (bun != null) {
			Set<String> keySet = bun.keySet();
			for (String key : keySet) {
				// Bundle.getString yields null for extras that are not strings, so those log as
				// "key:null".
				String value = bun.getString(key);
				LogUtil.e("keyhh", key + ":" + value);
			}
		}

	}

	/**
	 * One-time online setup. Any exception in the steps resets "beginIsOk" to false, so the next
	 * connectivity-up message retries the whole setup.
	 */
	private void setByNetOk(){
		try {
			String alias = Utils.getAlias(this);
			// The alias is registered in the background only when Utils.isAliasFirst says this is
			// the first time.
			if (Utils.isAliasFirst(this)) {
				LogUtil.e("isAliasFirst", alias);
				new AddAliasTask(alias).execute();
			}
			
			// Total time and interval are both 2000 ms, so the version check in onFinish runs
			// once, about two seconds later.
			timingTime = new TimeCount(2000, 2000);
			timingTime.start();
			
			
			// ----启动service---
			if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[] { Manifest.permission.ACCESS_COARSE_LOCATION }, 1);
			}
			Intent it = new Intent(MainActivity.this, MyService.class);
			startService(it);
			
			// Written only after every step above returned normally.
			net.edit().putBoolean("beginIsOk", true).commit();
		} catch (Exception e) {
			net.edit().putBoolean("beginIsOk", false).commit();
		}

	}
		
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// requestCode is not checked because this activity makes only the one request. Starting
		// the already running service again delivers another start command to it.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			startService(new Intent(this, MyService.class));
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 通过WIndow设置无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_main);

		// ---绑定监听连接的服务 --
		Intent service = new Intent(this, ReceiveMsgService.class);
		// BIND_AUTO_CREATE creates the service if needed. The matching unbindService is in
		// onDestroy.
		bindService(service, serviceConnection, BIND_AUTO_CREATE);

		AppManager.getInstance().addActivity(this);

		mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
		mPushAgent.enable();

		printKeyValue();
		ShareSDK.initSDK(this);

		sp = getSharedPreferences("mylogin", Context.MODE_PRIVATE);
		net = getSharedPreferences("net", Context.MODE_PRIVATE);

		// The session is restored only when "isExit" is true. Flag 0 also needs "isOk" and reads
		// uid/nickname, flag 1 reads the qq_ keys, and flag 2 reads the sina_ keys. A missing flag
		// (-1) or any other value leaves Utils.SESSION unchanged.
		if (sp.getBoolean("isExit", false)) {
			if (sp.getInt("flag", -1) == 0) { // 这里的flag==0
				if (sp.getBoolean("isOk", false)) {
					UserSession mSession = new UserSession();
					mSession.setUid(sp.getString("uid", ""));
					mSession.setNickname(sp.getString("nickname", ""));
					Utils.SESSION = mSession;
					LogUtil.e("login", "flag==0");
				}
			} else if (sp.getInt("flag", -1) == 1) {
				UserSession mSession = new UserSession();
				mSession.setUid(sp.getString("qq_uid", ""));
				mSession.setNickname(sp.getString("qq_nickname", ""));
				Utils.SESSION = mSession;
				LogUtil.e("login", "flag==1");
			} else if (sp.getInt("flag", -1) == 2) {
				UserSession mSession = new UserSession();
				mSession.setUid(sp.getString("sina_uid", ""));
				mSession.setNickname(sp.getString("sina_nickname", ""));
				Utils.SESSION = mSession;
				LogUtil.e("login", "flag==2");
			}
		}

		// When offline at start the flag is cleared, so the handler runs setByNetOk once
		// connectivity is reported.
		if (!NetUtils.isNetworkAvailable(this)) {
			net.edit().putBoolean("beginIsOk", false).commit()	;			
		} else {

			setByNetOk();
		}
		// Tabs must exist before init wires the buttons whose clicks switch tabs by tag.
		initTab();
		init();
	} 
	
	/**
	 * 初始化底部tab
	 */
	private void initTab() {
		// TabActivity expects a TabHost with id android.R.id.tabhost.
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup();

		// Addition order fixes the tab indices 0 to 4 that currIndex follows. The tag strings must
		// match those used in setCurrentTabByTag.
		tabHost.addTab(tabHost
				.newTabSpec("guide_home")
				.setIndicator("guide_home")
				.setContent(new Intent(this, HomeActivity.class)));

		tabHost.addTab(tabHost
				.newTabSpec("guide_search")
				.setIndicator("guide_search")
				.setContent(new Intent(this, SearchActivity.class)));

		tabHost.addTab(tabHost
				.newTabSpec("guide_nearby")
				.setIndicator("guide_nearby")
				.setContent(new Intent(this, NearBy.class)));

		tabHost.addTab(tabHost
				.newTabSpec("guide_mine")
				.setIndicator("guide_mine")
				.setContent(new Intent(this, UserCenterActivity.class)));

		tabHost.addTab(tabHost
				.newTabSpec("guide_more")
				.setIndicator("guide_more")
				.setContent(new Intent(this, Setting.class)));
	}

	private void init() {
		// 显示图片
		mTabImg = (ImageView) findViewById(R.id.img_tab_now);
		// 获取屏幕信息
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		one = screenWidth / 5; // 屏幕宽度的5分之一

		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mTabImg.getLayoutParams();
		// Indicator margin by width bracket, written into the image's existing layout params. For
		// example, 720 px gives 50 and 1440 px falls to the last branch, giving 170.
		if (screenWidth <= 320) {
			lp.leftMargin = 20;
		} else if (screenWidth <= 480) {
			lp.leftMargin = 30;
		} else if (screenWidth <= 720) {
			lp.leftMargin = 50;
		} else if (screenWidth <= 800) {
			lp.leftMargin = 60;
		} else if (screenWidth <= 1080) {
			lp.leftMargin = 80;
		} else if (screenWidth <= 1280) {
			lp.leftMargin = 100;
		} else {
			lp.leftMargin = 170;
		}

		guide_home = (RadioButton) findViewById(R.id.guide_home);
		guide_search = (RadioButton) findViewById(R.id.guide_search);
		guide_nearby = (RadioButton) findViewById(R.id.guide_nearby);
		guide_mine = (RadioButton) findViewById(R.id.guide_mine);
		guide_more = (RadioButton) findViewById(R.id.guide_more);

		// Each button gets its own listener instance, but all of them share currIndex, animation
		// and tabHost.
		guide_home.setOnClickListener(new MyOnPageChangeListener());
		guide_search.setOnClickListener(new MyOnPageChangeListener());
		guide_nearby.setOnClickListener(new MyOnPageChangeListener());
		guide_mine.setOnClickListener(new MyOnPageChangeListener());
		guide_more.setOnClickListener(new MyOnPageChangeListener());

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// timingTime is null when setByNetOk never reached the timer.
		if (timingTime != null) {
			timingTime.cancel();
		}
		ShareSDK.stopSDK(this);
		unbindService(serviceConnection);
	}

	/**
	 * 统计结束
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 统计开始
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Re-registers the alias on every resume while Utils.isAliasLogin is true.
		if (Utils.isAliasLogin(this)) {
			String alias = Utils.getAlias(this);
			new AddAliasTask(alias).execute();
		}
		MobclickAgent.onResume(this);
	}

	// 按两次退出程序
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret;
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			if ((event.getAction() == KeyEvent.ACTION_DOWN)
					&& (event.getRepeatCount() == 0)) {
				// A first press, or one more than 2000 ms after the last toast, shows the toast
				// and records the time. A second press within 2000 ms clears the bitmap cache,
				// notifies analytics and starts ExitAppServise.
				if ((System.currentTimeMillis() - mExitTime) > 2000) {
					Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT)
							.show();
					mExitTime = System.currentTimeMillis();
				} else {
					BitmapCache.getInstance().clearCache();
					MobclickAgent.onKillProcess(this);
					Intent exitAppService=new Intent(this,ExitAppServise.class);
					startService(exitAppService);
				}
			}
			// Back events are always consumed, so the default back handling never finishes this
			// activity.
			ret = true;
			break;
		default:
			ret = super.dispatchKeyEvent(event);
		}
		return ret;

	}

	/**
	 * Each case slides the indicator from the old slot (currIndex * one) to the new one, turns the
	 * old button black and the new one orange, then shows the tab. Clicking the tab already
	 * selected matches no inner branch, so only the colour and tab are set again.
	 */
	private class MyOnPageChangeListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Cleared so a click on the current tab does not replay the previous animation.
			animation = null;
			switch (v.getId()) {
			case R.id.guide_home:
				if (currIndex == 1) {
					animation = new TranslateAnimation(one, 0, 0, 0);
					guide_search.setTextColor(Color.parseColor("#000000"));
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(one * 2, 0, 0, 0);
					guide_nearby.setTextColor(Color.parseColor("#000000"));
				} else if (currIndex == 3) {
					animation = new TranslateAnimation(one * 3, 0, 0, 0);
					guide_mine.setTextColor(Color.parseColor("#000000"));
				} else if (currIndex == 4) {
					animation = new TranslateAnimation(one * 4, 0, 0, 0);
					guide_more.setTextColor(Color.parseColor("#000000"));
				}
				currIndex = 0;
				guide_home.setTextColor(Color.parseColor("#ff8000"));
				tabHost.setCurrentTabByTag("guide_home");
				break;
			case R.id.guide_search:
				if (currIndex == 0) {
					animation = new TranslateAnimation(0, one, 0, 0);
					guide_home.setTextColor(Color.parseColor("#000000"));
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(one * 2, one, 0, 0);
					guide_nearby.setTextColor(Color.parseColor("#000000"));
				} else if (currIndex == 3) {
					animation = new TranslateAnimation(one * 3, one, 0, 0);
					guide_mine.setTextColor(Color.parseColor("#000000"));
				} else if (currIndex == 4) {
					animation = new TranslateAnimation(one * 4, one, 0, 0);
					guide_more.setTextColor(Color.parseColor("#000000"));
				}
				currIndex = 1;
				guide_search.setTextColor(Color.parseColor("#ff8000"));
				tabHost.setCurrentTabByTag("guide_search");
				break;
			case R.id.guide_nearby:
				if (currIndex == 0) {
					animation = new TranslateAnimation(0, one * 2, 0, 0);
					guide_home.setTextColor(Color.parseColor("#000000"));
				} else if (currIndex == 1) {
					animation = new TranslateAnimation(one, one * 2, 0, 0);
					guide_search.setTextColor(Color.parseColor("#000000"));
				} else if (currIndex == 3) {
					animation = new TranslateAnimation(one * 3, one * 2, 0, 0);
					guide_mine.setTextColor(Color.parseColor("#000000"));
				} else if (currIndex == 4) {
					animation = new TranslateAnimation(one * 4, one * 2, 0, 0);
					guide_more.setTextColor(Color.parseColor("#000000"));
				}
				currIndex = 2;
				guide_nearby.setTextColor(Color.parseColor("#ff8000"));
				tabHost.setCurrentTabByTag("guide_nearby");
				break;
			case R.id.guide_mine:
				if (currIndex == 0) {
					animation = new TranslateAnimation(0, one * 3, 0, 0);
					guide_home.setTextColor(Color.parseColor("#000000"));
				} else if (currIndex == 1) {
					animation = new TranslateAnimation(one, one * 3, 0, 0);
					guide_search.setTextColor(Color.parseColor("#000000"));
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(one * 2, one * 3, 0, 0);
					guide_nearby.setTextColor(Color.parseColor("#000000"));
				} else if (currIndex == 4) {
					animation = new TranslateAnimation(one * 4, one * 3, 0, 0);
					guide_more.setTextColor(Color.parseColor("#000000"));
				}
				currIndex = 3;
				guide_mine.setTextColor(Color.parseColor("#ff8000"));
				tabHost.setCurrentTabByTag("guide_mine");
				break;
			case R.id.guide_more:
				if (currIndex == 0) {
					animation = new TranslateAnimation(0, one * 4, 0, 0);
					guide_home.setTextColor(Color.parseColor("#000000"));
				} else if (currIndex == 1) {
					animation = new TranslateAnimation(one, one * 4, 0, 0);
					guide_search.setTextColor(Color.parseColor("#000000"));
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(one * 2, one * 4, 0, 0);
					guide_nearby.setTextColor(Color.parseColor("#000000"));
				} else if (currIndex == 3) {
					animation = new TranslateAnimation(one * 3, one * 4, 0, 0);
					guide_mine.setTextColor(Color.parseColor("#000000"));
				}
				currIndex = 4;
				guide_more.setTextColor(Color.parseColor("#ff8000"));
				tabHost.setCurrentTabByTag("guide_more");
				break;
			}
			if (animation != null) {
				// Each animation starts at the old slot's offset from the image's layout position,
				// so the moves look continuous.
				animation.setFillAfter(true);// True:图片停在动画结束位置
				// Duration of each slide, in milliseconds.
				animation.setDuration(150);
				mTabImg.startAnimation(animation);
			}

		}
	}

	/**
	 * Returns the installed versionName of this package, or null if the lookup throws.
	 */
	public String getVersionName() {
		String versionName = null;
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// getPackageName()是你当前类的包名，0代表是获取版本信息
		PackageInfo packInfo;
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * 添加别名的异步Task
	 */
	class AddAliasTask extends AsyncTask<Void, Void, Boolean> {
		String alias;

		public AddAliasTask(String aliasString) {
			alias = aliasString;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Stays false if addAlias throws.
			boolean result = false;
			try {
				result = mPushAgent.addAlias(alias, "alias");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Boolean.TRUE.equals also treats a null result as failure.
			if (Boolean.TRUE.equals(result)) {
				LogUtil.e("AddAliasTask", "alias was set successfully.");
			}
		}
	}

	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		public void onFinish() {// 计时完毕时触发
			// Read before the request so the reply is compared with the installed version.
			final String versionName = getVersionName();
			HttpUtil.get(url, null, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					try {
						// JSONObject.getString turns non-string values into text, so an absent
						// payload appears as "null" or "[]". A missing "data" key throws
						// JSONException, which is caught below.
						String data = response.getString("data");
						if (data != null && !"null".equals(data) && !"[]".equals(data)) {
							final JSONObject versionInfo = response
									.getJSONObject("data");
							LogUtil.e("versionInfo---=", versionInfo + "");
							// The dialog appears only when Utils.isNewerVersion returns true for
							// the server version against the installed one.
							if (Utils.isNewerVersion(versionInfo
									.getString("version"),
									versionName)) {
								final AlertDialog.Builder builder = new AlertDialog.Builder(
										MainActivity.this);
								builder.setTitle("软件升级");
								builder.setMessage("发现新版本,是否更新");
								// Not cancelable, so only the two buttons close it.
								builder.setCancelable(false);
								builder.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// 启动service

												Intent intent = new Intent(
														MainActivity.this,
														MyDownLoadService.class);
												try {
													// The server's "url" goes to MyDownLoadService as
													// extra "name". If "url" is missing, the service
													// still starts without it.
													intent.putExtra("name",
															versionInfo
																	.getString("url"));
												} catch (org.json.JSONException e) {
													e.printStackTrace();
												}
												startService(intent);
												// Ends the process right after asking for the
												// download service.
												System.exit(0);

											}
										});
								builder.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												Utils.showToast("亲,为了您的体验流畅,请升级哦!",
														MainActivity.this);
												// Cancel shows a toast and then a new dialog from
												// the same builder, so the prompt comes back until
												// the positive button is pressed.
												builder.create().show();
											}
										});
								builder.show();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}

		/**
		 * Left empty; only onFinish acts.
		 */
		@Override
		public void onTick(long millisUntilFinished) {

		}

	}
}
