/*
 * Home screen. onCreate starts the push agent and ShareSDK, restores a saved login from the
 * "mylogin" preferences into the shared Utils.SESSION, wires the tile buttons to their screens,
 * and checks the network. Once the device is online, or after the user returns from the network
 * settings with request code 300, message 1 on mHander loads the ad page into the WebView and
 * exposes this activity to its script as "getads". The same message registers a push alias when
 * needed, starts a one-second timer and starts the background service. When the timer finishes, it
 * asks the server for the latest version and offers an upgrade that passes the download address to
 * the download service. The back key must be pressed twice within two seconds to leave.
 */
package com.dalvinia.travel.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.dalvinia.travel.R;
import com.dalvinia.travel.base.BaseActivity;
import com.dalvinia.travel.bean.UserSession;
import com.dalvinia.travel.function.HomeButton;
import com.dalvinia.travel.function.LogUtil;
import com.dalvinia.travel.function.MyEditText;
import com.dalvinia.travel.myinterface.HomeClickListener;
import com.dalvinia.travel.service.MyDownLoadService;
import com.dalvinia.travel.service.MyService;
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
 * 该类为主界面逻辑
 *
 */
@SuppressLint("SetJavaScriptEnabled")
public class PreMainActivity  extends BaseActivity implements View.OnClickListener{

	/**
	 * Custom tiles; initView gives each one a HomeClickListener rather than a
	 * View.OnClickListener.
	 */
	private HomeButton usercenter, home_customer, home_food, home_jqticket,
			home_lodging, home_entertainment, home_shopping;
	private WebView webview;
	private WebSettings webSettings;
	private String URl = "https://www.travel-service.example/inter/mahang/getads";
	/**
	 * Shared by every tile listener; each click replaces it before starting the target screen.
	 */
	private Intent mIntent;
	
	//版本检查的地址
	private static final String url = "https://www.travel-service.example/inter/set/upmahangapp";
	
	/**
	 * Time of the last back press that showed the exit hint; it starts at 0, so the first press
	 * always shows the hint.
	 */
	private long mExitTime;
	private SharedPreferences sp;
	/**
	 * Public and static, so other classes can reach the field without an instance; findviewbyid
	 * sets it.
	 */
	public static MyEditText et_search;
	
	//定时
	private TimeCount timingTime;
	//友盟推送的sdk
	private PushAgent mPushAgent;

	/**
	 * Message 1 is the only handled case; checkNet sends it once the activity is finishing or the
	 * network is available.
	 */
	private Handler mHander = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				//2写跳入WebView的网址
				webview.loadUrl(URl);
				webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
				// Page script uses the name "getads" to call tsdetailFunc and tswebFunc on this
				// activity.
				webview.addJavascriptInterface(PreMainActivity.this, "getads");
				
				/*
				 * Umeng 消息推送
				 */
				{
					String alias = Utils.getAlias(PreMainActivity.this);
					// Here the alias is added only when Utils.isAliasFirst reports a first run;
					// onResume adds it again after a login.
					if (Utils.isAliasFirst(PreMainActivity.this)) {
						LogUtil.e("isAliasFirst", alias);
						new AddAliasTask(alias).execute();
					}
				}
				
				//启动定时器
		        timingTime = new TimeCount(1000, 1000);
		        // A 1000 ms countdown with a 1000 ms interval: onTick does nothing, and onFinish
		        // runs the version check about one second after the page starts loading.
		        timingTime.start();
		        
		        //启动后台服务
				if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
					// Without coarse location the permission is requested with code 1, and the
					// service is still started right after; onRequestPermissionsResult starts it
					// again once the permission is granted.
					requestPermissions(new String[] { Manifest.permission.ACCESS_COARSE_LOCATION }, 1);
				}
		    	Intent intent = new Intent(PreMainActivity.this, MyService.class);
		    	startService(intent);
		        
				break;

			default:
				break;
			}
		};
	};
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// requestCode is not checked, so any result whose first entry is granted starts the
		// service.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			startService(new Intent(this, MyService.class));
		}
	}

	//打印意图中所有的键值对
	private void printKeyValue(){
		Bundle bun = getIntent().getExtras();
		if(bun!=null){
			Set<String> keySet = bun.keySet();
			for(String key:keySet){
				// Bundle.getString yields null for values that are not strings, so those extras
				// log as null.
				String value = bun.getString(key);
				LogUtil.e("keyhh", key+":"+value);
			}
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.preactivity_main);
		
		//友盟推送
		mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
		mPushAgent.enable();
		printKeyValue();
    	
		//ShareSDK的初始化
		ShareSDK.initSDK(this);
		
		//1要检查用户是否已经登陆网页主界面,判断是哪平台登陆的
		sp = getSharedPreferences("mylogin", MODE_PRIVATE);
		// A saved login is restored only when isExit is true. flag 0 also requires isOk and reads
		// uid and nickname; flag 1 reads the qq_ keys and flag 2 the sina_ keys. Missing values
		// become empty strings.
		if (sp.getBoolean("isExit", false)) {
			if (sp.getInt("flag", -1)==0) {
				if (sp.getBoolean("isOk", false)) {//自己登陆成功
					UserSession session = new UserSession();
					session.setUid(sp.getString("uid", ""));
					session.setNickname(sp.getString("nickname", ""));
					Utils.SESSION=session;
					LogUtil.e("login", "flag==0");
				}
			}else if (sp.getInt("flag", -1)==1) {//qq登陆成功				
				UserSession session = new UserSession();
				session.setUid(sp.getString("qq_uid", ""));
				session.setNickname(sp.getString("qq_nickname", ""));
				Utils.SESSION=session;
				LogUtil.e("login", "flag==1");
			}else if (sp.getInt("flag", -1)==2) {//sina登陆成功
				UserSession session = new UserSession();
				session.setUid(sp.getString("sina_uid", ""));
				session.setNickname(sp.getString("sina_nickname", ""));
				Utils.SESSION=session;
				LogUtil.e("login", "flag==2");
			}
		}
		
		findviewbyid();
		//界面初始化
		initView();
		// checkNet runs last because message 1 uses the WebView, which findviewbyid has just
		// looked up.
		checkNet();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The timer exists only if message 1 has run, so it may still be null here.
		if (timingTime != null) {
			timingTime.cancel();
		}
		//ShareSDK的结束
		ShareSDK.stopSDK(this);
	}

	private void findviewbyid() {
		usercenter = (HomeButton) findViewById(R.id.home_my);
		home_customer = (HomeButton) findViewById(R.id.home_customer);
		et_search = (MyEditText) findViewById(R.id.et_search);
		et_search.setOnClickListener(this);
		home_food = (HomeButton) findViewById(R.id.home_food);
		home_jqticket = (HomeButton) findViewById(R.id.jqticket);
		home_lodging = (HomeButton) findViewById(R.id.home_lodging);
		home_entertainment = (HomeButton) findViewById(R.id.home_entertainment);
		home_shopping = (HomeButton) findViewById(R.id.home_shopping);
		webview = (WebView) findViewById(R.id.web_view);

	}

	private void initView() {

		webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		usercenter.setOnHomeClick(new HomeClickListener() {
			@Override
			public void onclick() {

				mIntent = new Intent(PreMainActivity.this, UserCenterActivity.class);
				startActivity(mIntent);

			}

		});
		home_customer.setOnHomeClick(new HomeClickListener() {
			@Override
			public void onclick() {
				mIntent = new Intent(PreMainActivity.this, CustomerMadeActivity.class);
				startActivity(mIntent);
			}
		});
		home_food.setOnHomeClick(new HomeClickListener() {
			@Override
			public void onclick() {
				mIntent = new Intent(PreMainActivity.this, FeatureActivity.class);
				// All three feature tiles open FeatureActivity: food passes "1", entertainment
				// passes "2" and lodging passes "0".
				mIntent.putExtra("feature", "1");
				startActivity(mIntent);
			}
		});
		home_entertainment.setOnHomeClick(new HomeClickListener() {
			@Override
			public void onclick() {
				mIntent = new Intent(PreMainActivity.this, FeatureActivity.class);
				mIntent.putExtra("feature", "2");
				startActivity(mIntent);
			}
		});
		home_lodging.setOnHomeClick(new HomeClickListener() {
			@Override
			public void onclick() {
				mIntent = new Intent(PreMainActivity.this, FeatureActivity.class);
				mIntent.putExtra("feature", "0");
				startActivity(mIntent);
			}
		});
		home_shopping.setOnHomeClick(new HomeClickListener() {
			@Override
			public void onclick() {
				mIntent = new Intent(PreMainActivity.this, Setting.class);
				startActivity(mIntent);
			}
		});
		home_jqticket.setOnHomeClick(new HomeClickListener() {
			@Override
			public void onclick() {
				mIntent = new Intent(PreMainActivity.this, TouristActivity.class);
				startActivity(mIntent);
			}
		});
	}

	/**
	 * Page script calls this as getads.tsdetailFunc with "id#name#servid"; for example "12#Lake#3"
	 * gives searchid 12, searchName Lake and searchServid 3. The value must hold at least three
	 * parts. Script calls arrive on the WebView's own thread, not the main thread.
	 */
	@JavascriptInterface
	public void tsdetailFunc(String value) {
		Intent i = new Intent();
		i.setClass(PreMainActivity.this, SearchDetaileActivity.class);
		String[] result = value.split("#");
		i.putExtra("searchid", result[0]);
		i.putExtra("searchName", result[1]);
		i.putExtra("searchServid", result[2]);
		startActivity(i);
	}

	@JavascriptInterface
	public void tswebFunc(String value) {
		Intent i = new Intent();
		i.setClass(PreMainActivity.this, MyActivity.class);
		String[] result = value.split("#");
		i.putExtra("url", result[0]);
		startActivity(i);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// After a login, Utils.isAliasLogin makes every resume add the alias again on a background
		// task.
		if (Utils.isAliasLogin(PreMainActivity.this)) {
			String alias = Utils.getAlias(PreMainActivity.this);
			new AddAliasTask(alias).execute();
		}
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 300 is the request code checkNet uses when it opens the network settings, so returning
		// from them runs the check again.
		if (requestCode==300) {
			checkNet();
		}
	}

	
	private void checkNet() {
		// While the activity is finishing, no dialog is built; message 1 is sent instead.
		if (isFinishing()) {//防止activity销毁导致的创建AlertDialog
	    	mHander.sendEmptyMessage(1);		
		}else if(!NetUtils.isNetworkAvailable(this)){
			//没网然后提示用户去设置网络
			new AlertDialog.Builder(this).setTitle("联网提示")
					.setMessage("还未联网，请联网！")
					.setCancelable(false)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {	
									Intent intent;
									// Above API 10 the standard wireless settings action is used;
									// older systems open the settings component directly.
									if(android.os.Build.VERSION.SDK_INT > 10 ){  
										
										intent = new Intent( android.provider.Settings.ACTION_WIRELESS_SETTINGS);  
							        }else{  
							        	intent = new Intent();  
							            ComponentName component = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");  
							            intent.setComponent(component);
							            intent.setAction("android.intent.action.VIEW");  
							        }
									startActivityForResult(intent, 300);
								}
							})
							.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Cancel closes the home screen, since the page cannot load
									// without a network.
									finish();
								}
							}).show();  
		}else{
	    	mHander.sendEmptyMessage(1);
	    }
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.et_search:
			// A null input type keeps the soft keyboard from opening, so the field acts as a
			// button that opens SearchActivity.
			et_search.setInputType(InputType.TYPE_NULL);
			mIntent = new Intent(PreMainActivity.this, SearchActivity.class);
			startActivity(mIntent);
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		
		// 如果监听到返回键
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

			// 如果事件为点击事件
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0) {

				// 如果当前时间与上次点击时间的时间差大于两秒
				if (System.currentTimeMillis() - mExitTime > 2000) {

					// Example: the first press at time t shows the hint and stores t; a second
					// press 1500 ms later closes the screen, while one 2500 ms later shows the
					// hint again and stores the new time.
					Toast.makeText(PreMainActivity.this, "再按一次退出程序",
							Toast.LENGTH_SHORT).show();

					mExitTime = System.currentTimeMillis();

				} else {
					MobclickAgent.onKillProcess(this);				
					finish();
				}
			}
			// Every back event is consumed, including key-up and repeats, so the default back
			// handling never runs.
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	
	
	//获取本地版本号
	public String getVersionName(){
		// Stays null when the package info is not found, and that value is then passed to
		// Utils.isNewerVersion.
		String versionName = null;
		try {
			PackageManager packageManager = getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
	
	/**
	 * Runs mPushAgent.addAlias on a background thread and only logs the outcome; an exception is
	 * caught there and counts as false.
	 */
	class AddAliasTask extends AsyncTask<Void, Void, Boolean> {
		String alias;
		
        public AddAliasTask(String aliasString){
			alias = aliasString;
		}
		
        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean ret = false;
            try {
                ret = mPushAgent.addAlias(alias,"alias");
            } catch (Exception e) {
                e.printStackTrace();
            }

            return ret;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Boolean.TRUE.equals treats any result other than true as a failure, so nothing is
            // logged.
            if (Boolean.TRUE.equals(result)) {
                LogUtil.e("AddAliasTask", "alias was set successfully.");
            }
            
        }

    }
	
	//定时器
	class TimeCount extends CountDownTimer { 
	    public TimeCount(long millisInFuture, long countDownInterval) { 
	      super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔    
	    }    
	    @Override   
	    public void onFinish() {    
	    	//计时完毕时触发  
	    	final String versionName = getVersionName();
	    	HttpUtil.get(url, null, new JsonHttpResponseHandler(){

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					try {
						String data = response.getString("data");
						// data is first checked as text, so a null, "null" or "[]" value skips
						// getJSONObject entirely.
						if (data!=null&&!"null".equals(data)&&!"[]".equals(data)) {
							final JSONObject versionInfo = response.getJSONObject("data");
							LogUtil.e("versionInfo---=", ""+versionInfo);
							final String serverVersion = versionInfo.getString("version");
							// The dialog appears only when Utils.isNewerVersion reports the server
							// version as newer than the installed one.
							if (Utils.isNewerVersion(serverVersion, versionName)) {
								final AlertDialog.Builder builder = new AlertDialog.Builder(PreMainActivity.this);
								builder.setTitle("软件升级");
								builder.setMessage("发现新版本,是否更新");
								builder.setCancelable(false);
								builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										
										//启动下载服务
										Intent intent=new Intent(PreMainActivity.this,MyDownLoadService.class);		
										// The url key of the version info becomes the name extra
										// read by MyDownLoadService; if the key is missing, the
										// service starts without that extra.
										try {
											intent.putExtra("name", versionInfo.getString("url"));
										} catch (JSONException e) {
											e.printStackTrace();
										}
										startService(intent);	
										
										System.exit(0);
									}
								});
								
								builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										Utils.showToast("亲,为了您的体验流畅,请升级哦!", PreMainActivity.this);
										// Cancel shows the hint toast and then a new dialog from
										// the same non-cancelable builder, so the prompt returns
										// until the user confirms.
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
	    @Override   
	    public void onTick(long millisUntilFinished) {
	    } 
	}
}
