/*
 * A settings screen whose rows open a share chooser, other screens, or an update check. The update
 * check fetches version info from the server and compares its "version" with the installed
 * versionName through Utils.isNewerVersion. If the server version is newer, a dialog offers to
 * start MyDownLoadService with the download URL; otherwise a toast says the app is current.
 */
package com.dalvinia.travel.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.dalvinia.travel.R;
import com.dalvinia.travel.base.BaseActivity;
import com.dalvinia.travel.function.LogUtil;
import com.dalvinia.travel.service.MyDownLoadService;
import com.dalvinia.travel.util.HttpUtil;
import com.dalvinia.travel.util.Utils;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class Setting extends BaseActivity implements View.OnClickListener {
	private static final String url = "https://www.travel-shop.example/inter/set/upmahangapp";
	private RelativeLayout setting_back,setting_tell_others,setting_tell_us,setting_about_us,setting_update,setting_scan,setting_recommend; // 设置界面标题,推荐，推荐给他人，关于我们,检查更新、扫一扫

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.seting);
		findView();
	}

	private void findView() {
		setting_back = (RelativeLayout) findViewById(R.id.setting_back);
		setting_back.setOnClickListener(this);
		setting_tell_others = (RelativeLayout) findViewById(R.id.setting_tell_others);
		setting_tell_others.setOnClickListener(this);
		setting_tell_us = (RelativeLayout) findViewById(R.id.setting_tell_us);
		setting_tell_us.setOnClickListener(this);
		setting_about_us = (RelativeLayout) findViewById(R.id.setting_about_us);
		setting_about_us.setOnClickListener(this);
		setting_update = (RelativeLayout) findViewById(R.id.setting_update);
		setting_update.setOnClickListener(this);
		setting_scan = (RelativeLayout) findViewById(R.id.setting_scan);
		setting_scan.setOnClickListener(this);
		setting_recommend = (RelativeLayout) findViewById(R.id.setting_recommend);
		setting_recommend.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Reused by every case that only launches an activity; the share case builds its own
		// Intent.
		Intent i = new Intent();
		switch (v.getId()) {
		case R.id.setting_back:
			finish();
			break;
		case R.id.setting_tell_others:
			// Sends plain text through a chooser so the user picks the app to share with.
			Intent shareIntent = new Intent();
			shareIntent.setAction("android.intent.action.SEND");
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, "分享");
			shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.doshare));
			startActivity(Intent.createChooser(shareIntent, "分享"));
			break;
		case R.id.setting_tell_us:
			i.setClass(this, SuggestionActivity.class);
			startActivity(i);
			break;
		case R.id.setting_about_us:
			i.setClass(this, AboutActivity.class);
			startActivity(i);
			break;
		case R.id.setting_update:
			isUpApp();
			break;
		case R.id.setting_scan:
			i.setClass(this, CaptureActivity.class);
			startActivity(i);
			break;
		case R.id.setting_recommend:
			i.setClass(this, ProductRecommend.class);
			startActivity(i);
			break;
		default:
			break;
		}
	}
	
	/**
	 * The reply's status code is not checked. The installed version name is read once before the
	 * request.
	 */
	private void isUpApp() {
		final String versionName = getVersionName();
		HttpUtil.get(url, null, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,	JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {									
					// org.json returns "null" for a JSON null, so "data" is read as a string first
					// to rule out null or an empty array before getJSONObject. A missing "data"
					// key throws, is logged, and shows no toast.
					String data = response.getString("data");
					if(data != null && !"null".equals(data) && !"[]".equals(data)){
						final JSONObject versionInfo = response.getJSONObject("data");
						LogUtil.e("versionInfo---=", "" + versionInfo);
						// A newer server version leads to the dialog, and any other result leads
						// to the "up to date" toast.
						if(Utils.isNewerVersion(versionInfo.getString("version"), versionName)) {
							AlertDialog.Builder builder = new AlertDialog.Builder(Setting.this);
							builder.setTitle("软件升级");
							builder.setMessage("发现新版本,是否更新");
							builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The download URL goes in the "name" extra. If "url" is
									// absent the error is logged and the service starts without
									// it.
									Intent intent = new Intent(Setting.this, MyDownLoadService.class);
									try {
										intent.putExtra("name",versionInfo.getString("url"));
									} catch (JSONException e) {
										e.printStackTrace();
									}
									startService(intent);
								}
							});
							builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							builder.show();
						} else {
							Utils.showToast("已是最新版本,无需更新", Setting.this);
						}
					}else {
						Utils.showToast("已是最新版本,无需更新", Setting.this);
					}    										
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		});		
	}
	
	/**
	 * 获得当前应用程序的版本号
	 * 
	 * @return 版本号
	 */
	public String getVersionName() {
		// Stays null if the package lookup fails, and that null is what isUpApp then compares.
		String versionName = null;
		try {
			PackageManager packageManager = getPackageManager();
			// getPackageName()是当前应用的包名
			PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
}
