/*
 * Static helpers shared across screens. They switch between four state views, check mobile
 * numbers, limit SMS sending to certain hours, turn "yyyy-MM-dd HH:mm:ss" strings into
 * milliseconds, compare dotted versions and post toasts to the main thread. The alias methods
 * share the private "myalias" preferences file and read and flip its isfirst, islogin and alias
 * keys in turn. SESSION holds the logged-in user, and callers treat null as no login.
 */
package com.dalvinia.travel.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.dalvinia.travel.bean.UserSession;
import com.dalvinia.travel.function.MyProgressDialog;
import com.dalvinia.travel.function.UUIDGenerator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

	/***
	 * 当前登录用户的信息
	 */
	public static UserSession SESSION = null;
 	public static String mId = "";
	/**
	 * 隐藏加载对话框
	 * 
	 * @param savedialog
	 */
	public static void isClose(MyProgressDialog savedialog) {
		// Dismisses only while the dialog is showing, so a second call or a call on a dialog that
		// was never shown does nothing.
		if (savedialog.isShowing()) {// 隐藏加载对话框
			savedialog.dismiss();
		}
	}

	/**
	 * 加载状态
	 */
	public static void showLoading(View content_view, View mLoadingView,
			View mEmptyView, View mAgainView) {
		// Each of the four state helpers makes exactly one of the four views VISIBLE and sets the
		// other three GONE; here that is the loading view.
		content_view.setVisibility(View.GONE);
		mLoadingView.setVisibility(View.VISIBLE);
		mEmptyView.setVisibility(View.GONE);
		mAgainView.setVisibility(View.GONE);
	}

	/**
	 * 显示正常内容
	 */
	public static void showContent(View content_view, View mLoadingView,
			View mEmptyView, View mAgainView) {
		content_view.setVisibility(View.VISIBLE);
		mLoadingView.setVisibility(View.GONE);
		mEmptyView.setVisibility(View.GONE);
		mAgainView.setVisibility(View.GONE);
	}

	/**
	 * 显示空内容
	 */
	public static void showEmptyText(View content_view, View mLoadingView,
			View mEmptyView, View mAgainView) {
		content_view.setVisibility(View.GONE);
		mLoadingView.setVisibility(View.GONE);
		mAgainView.setVisibility(View.GONE);
		mEmptyView.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示再试内容
	 */
	public static void showAgainText(View content_view, View mLoadingView,
			View mEmptyView, View mAgainView) {
		content_view.setVisibility(View.GONE);
		mLoadingView.setVisibility(View.GONE);
		mEmptyView.setVisibility(View.GONE);
		mAgainView.setVisibility(View.VISIBLE);
	}

	/*** 判断电话号码是否有效 */
	public static boolean isMobileNO(String moblie) {
		boolean flag = false;
		try {
			// Spaces and a +86 prefix are removed first, so "+86 138 0013 8000" becomes
			// "13800138000" and matches. A null argument throws here and is caught as false.
			moblie = moblie.replace(" ", "");
			moblie = moblie.replace("+86", "");
			// Accepts 11 digits: 13 plus any digit, 15 plus any digit but 4, or 18 plus 0, 2 or
			// 5–9, then eight more digits.
			Pattern p = Pattern
					.compile("^((13[0-9])|(15[^4,\\D])|(18[0,2,5-9]))\\d{8}$");
			Matcher m = p.matcher(moblie);
			flag = m.matches();

		} catch (Exception e) {
			flag = false;
		}
		return flag;
	}

	/*** 判断发送短信的时间 */
	public static boolean isSendByTime() {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
		String time;
		boolean flag = false;
		try {
			time = simpleDateFormat.format(new Date());
			// Formatting and parsing again keeps only the time of day in the default time zone.
			// The hour test allows 8:00 through 20:59:59, so 21:00 gives false.
			Date data = simpleDateFormat.parse(time);
			if (data.getHours()>7&&data.getHours()<21) {
				flag = true;
	
			}
		} catch (ParseException e) {
			flag = false;
		}
		return flag;
	}

	/**
	 * 获取用户别名
	 * 
	 * @return
	 */
	public static String getAlias(Context ctx) {
		SharedPreferences sp = ctx.getSharedPreferences("myalias",
				Context.MODE_PRIVATE);
		 // isfirst is written back as true, so each call makes and saves a new UUID until setAlias
		 // or isAliasFirst stores false.
		 boolean isfirst = sp.getBoolean("isfirst", true);
		if (isfirst) {
			String alias = UUIDGenerator.getUUID();
			Editor editor = sp.edit();
			editor.putBoolean("islogin", false);
			editor.putBoolean("isfirst",true);
			editor.putString("alias",alias);
			editor.commit();
			
			return alias;
		} else {
			return sp.getString("alias", "");
		}
	}
	public static void setAlias(Context ctx,String alias,boolean islogin){
		SharedPreferences sp = ctx.getSharedPreferences("myalias",
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		// Marks a login for isAliasLogin to consume and clears isfirst, so getAlias returns this
		// stored alias from then on.
		editor.putBoolean("islogin", true);
		editor.putBoolean("isfirst", false);
		editor.putString("alias", alias);
		editor.commit();
		
	}

	public static boolean isAliasLogin(Context ctx) {
		SharedPreferences sp = ctx.getSharedPreferences("myalias",
				Context.MODE_PRIVATE);
		// Returns true once after setAlias, then clears the flag so later calls return false.
		if (sp.getBoolean("islogin", false)) {
			Editor editor = sp.edit();
			editor.putBoolean("islogin", false);
			editor.commit();
			return true;
		}
		return false;
	}
	public static boolean isAliasFirst(Context ctx) {
		SharedPreferences sp = ctx.getSharedPreferences("myalias",
				Context.MODE_PRIVATE);
		// Returns true only while isfirst is unset or true (a missing key counts as true). Storing
		// false also makes getAlias return the saved alias from then on.
		if (sp.getBoolean("isfirst", true)) {
			Editor editor = sp.edit();
			editor.putBoolean("isfirst", false);
			editor.commit();
			return true;
		}
		return false;
	}
	/*** 设置Toast*/
	public static void showToast(final String toast, final Context context) {
		// Posting to the main looper lets this be called from background threads such as HTTP
		// callbacks.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
			}
		});
	}
	/*** 设置时间格式   **/
	public static String timeStrFormat(String timeStr){
		// Pads a single character with a leading zero, so "7" becomes "07". Other lengths,
		// including empty, are returned unchanged.
		switch(timeStr.length()){
		case 1:
			timeStr = "0" +timeStr;
		    break;
		default:
		}
		return timeStr;
	}
	
	/*** 将时间字符串转换为毫秒数 **/
	public static long StringTotime(String time){   
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
               // Parsed in the default time zone. A string that can't be parsed is rethrown as
               // IllegalArgumentException carrying the input.
               date = df.parse(time);
        } catch (ParseException e) {
               throw new IllegalArgumentException(time, e);
        } 
        return date.getTime();
	 }
	
	/*** 返回秒杀开始时间与当前时间的时间差 **/
	public static long second_skill_time(String begin){   
    		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		    Date now = null;
		    Date date = null;
	        try {
	               now = df.parse(begin);
	               // Formatting and parsing "now" drops its milliseconds, so the result is in
	               // whole seconds. Begin 10:00:00 with now at 09:59:30.7 gives 30000; a begin
	               // time in the past gives a negative value.
	               date = df.parse(df.format(new Date(System.currentTimeMillis()))); 
	               
	        } catch (ParseException e) {
	               throw new IllegalArgumentException(begin, e);
	        } 
	        return (now.getTime() - date.getTime());
	 }
	
	/*** 返回秒杀开始时间与结束时间的时间差   **/
	public static long second_skill(String begin,String end){   
    		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		    Date start = null;
		    Date over = null;
	        try {
	        	start = df.parse(begin);
	        	over = df.parse(end);
	        } catch (Exception e) {
	               throw new IllegalArgumentException(begin + " " + end, e);
	        } 
	        return (over.getTime() - start.getTime());
	 }
	
	/*** 版本号 newVersion 是否比 oldVersion 新：按点分段，逐段比较数字 **/
	public static boolean isNewerVersion(String newVersion, String oldVersion) {
		if (newVersion == null || oldVersion == null) {
			return false;
		}
		String[] newParts = newVersion.trim().split("\\."), oldParts = oldVersion.trim().split("\\.");
		try {
			// A missing segment counts as 0 and the first segment that differs decides: "1.10" vs
			// "1.9" gives true, while "1.0" vs "1" is equal and gives false.
			for (int i = 0; i < Math.max(newParts.length, oldParts.length); i++) {
				int newPart = i < newParts.length ? Integer.parseInt(newParts[i]) : 0;
				int oldPart = i < oldParts.length ? Integer.parseInt(oldParts[i]) : 0;
				if (newPart != oldPart) {
					return newPart > oldPart;
				}
			}
		} catch (NumberFormatException e) {
			// A non-numeric segment reached before any difference ends the comparison with false.
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 判断Intent是否可以被使用
	 * 
	 * @param context
	 * @param intent
	 * @return
	 */
	public static boolean isCallable(Context context, Intent intent) {
		PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		// True when at least one activity matches the intent under MATCH_DEFAULT_ONLY.
		return list.size() > 0;
	}
}
