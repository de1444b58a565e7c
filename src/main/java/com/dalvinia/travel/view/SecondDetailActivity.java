/*
 * Shows one flash-sale item passed in through the launching Intent and runs a countdown against
 * the server's clock rather than the device's. Each onResume fetches the server time, and handler
 * message 1 then picks the countdown. It counts to the sale start while buying is disabled, or to
 * the sale end while buying is enabled. When the start countdown finishes, message 2 fetches the
 * time again so the screen moves on to the end countdown. The static flags mNow, mEnd and mStart
 * record which phase the current TimeCount belongs to. The buy button posts a seckill request only
 * for a logged-in user once the sale has started.
 */
package com.dalvinia.travel.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvinia.travel.R;
import com.dalvinia.travel.base.BaseActivity;
import com.dalvinia.travel.function.LogUtil;
import com.dalvinia.travel.function.TaskImageLoad;
import com.dalvinia.travel.function.TaskParamImage;
import com.dalvinia.travel.util.HttpUtil;
import com.dalvinia.travel.util.Utils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SecondDetailActivity extends BaseActivity implements View.OnClickListener {
	
	public static String getTimeUrl = "https://www.travel-shop.example/new/mahang/gettime.html";
	private String mSeckill = "https://www.travel-shop.example/inter/mahang/seckill";
	private String TAG = "SecondDetailActivity";
	
	private Button second_detail_buy;
	private ImageView second_detail_cover,second_detail_img_notice;
	private ImageView second_detail_img_recommend;
	private LinearLayout second_detail_ly_time;
	private RelativeLayout second_detail_back,second_detail_more,second_detail_ry1,second_detail_ry2;
	private FrameLayout second_detail_notice,second_detail_recommend;
	private TextView second_detail_name,second_detail_collect,second_detail_msg;
	private TextView second_detail_price;
	public SharedPreferences sp;
	private TextView second_detail_tv1,second_detail_tv2;
	private TextView second_detail_hour1,second_detail_hour2;
	private TextView second_detail_minute1,second_detail_minute2;
	private TextView second_detail_second1,second_detail_second2;
	private TextView second_detail_day1,second_detail_day2;
	private String second_id,second_name,second_price;
	private String second_tagid,second_info,second_precautions;
	/**
	 * Static, so these values are shared by every instance of this activity, and the last one
	 * created overwrites them.
	 */
	private static String second_begin,second_end;
	private String second_cover;
	private boolean mFlag1,mFlag2;
	private TimeCount timingTime;
	/**
	 * Static phase flags read by TimeCount.onFinish and onClick. mNow is set while counting to the
	 * start. mEnd and mStart are set while counting to the end, and mStart is what lets the buy
	 * button post.
	 */
	private static boolean mNow,mEnd,mStart,mOver;
	/**
	 * serverTime, beginTime and endTime are only subtracted from one another, and TimeCount treats
	 * each difference as milliseconds. Each stays 0 until its string parses.
	 */
	long serverTime; // 服务器时间
	long beginTime; // 开始时间
	long endTime; // 结束时间
	private String mCurrentTime;
	/**
	 * An empty uid means no logged-in user. It is filled from Utils.SESSION in initData or from
	 * the login result.
	 */
	private String uid = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.second_detail);
		getData();	
		initView();
		initData();
	}

	private void getData() {
		second_name = getIntent().getStringExtra("second_name");
		second_begin = getIntent().getStringExtra("second_begin");
		second_end = getIntent().getStringExtra("second_end");
		second_cover = getIntent().getStringExtra("second_cover");
		second_id = getIntent().getStringExtra("second_id");
		second_info = getIntent().getStringExtra("second_info");
		second_precautions = getIntent().getStringExtra("second_precautions");
		second_price = getIntent().getStringExtra("second_price");
		second_tagid = getIntent().getStringExtra("second_tagid");
	}

	private void initView() {
		second_detail_ly_time = (LinearLayout) findViewById(R.id.second_detail_ly_time);
		second_detail_msg = (TextView) findViewById(R.id.second_detail_msg);
		second_detail_price = (TextView) findViewById(R.id.second_detail_price);
		second_detail_day1 = (TextView) findViewById(R.id.second_detail_day1);
		second_detail_day2 = (TextView) findViewById(R.id.second_detail_day2);
		second_detail_hour1 = (TextView) findViewById(R.id.second_detail_hour1);
		second_detail_hour2 = (TextView) findViewById(R.id.second_detail_hour2);
		second_detail_minute1 = (TextView) findViewById(R.id.second_detail_minute1);
		second_detail_minute2 = (TextView) findViewById(R.id.second_detail_minute2);
		second_detail_second1 = (TextView) findViewById(R.id.second_detail_second1);
		second_detail_second2 = (TextView) findViewById(R.id.second_detail_second2);
		second_detail_name = (TextView) findViewById(R.id.second_detail_name);
		second_detail_cover = (ImageView) findViewById(R.id.second_detail_cover);
		second_detail_back = (RelativeLayout) findViewById(R.id.second_detail_back);		
		second_detail_back.setOnClickListener(this);
		second_detail_more = (RelativeLayout) findViewById(R.id.second_detail_more);
		second_detail_more.setOnClickListener(this);
		second_detail_notice = (FrameLayout) findViewById(R.id.second_detail_notice);
		second_detail_notice.setOnClickListener(this);
		second_detail_img_notice = (ImageView) findViewById(R.id.second_detail_img_notice);
		second_detail_ry1 = (RelativeLayout) findViewById(R.id.second_detail_ry1);
		second_detail_tv1 = (TextView) findViewById(R.id.second_detail_tv1);
		second_detail_recommend = (FrameLayout) findViewById(R.id.second_detail_recommend);
		second_detail_recommend.setOnClickListener(this);
		second_detail_img_recommend = (ImageView) findViewById(R.id.second_detail_img_recommend);
		second_detail_ry2 = (RelativeLayout) findViewById(R.id.second_detail_ry2);
		second_detail_tv2 = (TextView) findViewById(R.id.second_detail_tv2);
		second_detail_collect = (TextView) findViewById(R.id.second_detail_collect);
		second_detail_collect.setOnClickListener(this);
		second_detail_buy = (Button) findViewById(R.id.second_detail_buy);
		second_detail_buy.setOnClickListener(this);
	}
	
	/**
	 * Runs on the main thread. Message 1 (server time ready) chooses and starts the countdown, and
	 * message 2 (start countdown over) fetches the server time again.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Cancel any running timer first so two timers never write the digit views at
				// once.
				if(timingTime!=null) {
					timingTime.cancel();
				}
				// Example: begin 10:00:00 and server 09:59:30 give 30000 ms, so the screen counts
				// 30 s to the start with buying disabled. At or after the begin time the end
				// countdown runs instead.
				if((beginTime - serverTime) > 0) {
					second_detail_msg.setText("距离秒杀倒计时:");
					second_detail_buy.setText("等待开抢");
					second_detail_buy.setEnabled(false);
		       		timingTime = new TimeCount(beginTime-serverTime, 1000);
		       		timingTime.start();
		       		mNow = true;
		       		mEnd = false;
		       		mStart = false;
				}else {
					countdown();
				}
				break;
			case 2:
				// Comes from TimeCount.onFinish in the mNow phase. The reply sends message 1
				// again, and by then beginTime - serverTime is normally no longer positive.
				getCurrentTimeFromServer(getTimeUrl);
				break;
			}
		}
	};
		
	/**
	 * Only a 200 reply sends message 1, and no failure callback is set, so a failed request starts
	 * no countdown. If "data" is missing or does not parse, message 1 is still sent with the
	 * previous serverTime, which is 0 on the first load.
	 */
	public void getCurrentTimeFromServer(String getTimeUrl) {
		HttpUtil.get(getTimeUrl, null, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,	JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (statusCode == 200) {
					try {
						mCurrentTime = response.getString("data");
						try {
							serverTime = Utils.StringTotime(mCurrentTime);
							LogUtil.e("mCurrentTime", mCurrentTime);
							LogUtil.e("m1", "m1=="+serverTime);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					mHandler.sendEmptyMessage(1);
				}
			}
		});
	}
	
	/**
	 * Runs once in onCreate, after getData and initView, because it reads the Intent fields and
	 * fills the views.
	 */
	private void initData() {
		// If either string fails to parse, that time stays 0.
		try {
			beginTime = Utils.StringTotime(second_begin);
			endTime = Utils.StringTotime(second_end);
			LogUtil.e("m2", "m2=="+beginTime);
			LogUtil.e("m3", "m3=="+endTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
		sp = this.getSharedPreferences("SP", MODE_PRIVATE);
		if(Utils.SESSION != null){
			uid = Utils.SESSION.getUid();
		}
		if (second_cover != null) {
			TaskParamImage param = new TaskParamImage();
			param.setUrl(second_cover);
			// The view is tagged with the cover URL before the load task starts.
			second_detail_cover.setTag(second_cover);
			new TaskImageLoad(second_detail_cover, param).execute();
		}
		if (second_name != null) {
			second_detail_name.setText(second_name);
		}
		if (second_price != null) {
			second_detail_price.setText(second_price);
		}
		if (second_info != null) {
			// The description and precautions arrive as HTML and are rendered through
			// Html.fromHtml.
			second_detail_tv1.setText(Html.fromHtml(second_info));
		}
		if (second_precautions != null) {
			second_detail_tv2.setText(Html.fromHtml(second_precautions));
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.second_detail_back:
			finish();
			break;
		case R.id.second_detail_notice:
			// mFlag1 starts false, so the first click hides ry1, which is shown at first. mFlag2
			// also starts false but its first click shows ry2, so the two sections toggle in
			// opposite senses.
			if(!mFlag1){
				second_detail_img_notice.setImageResource(R.drawable.arrow_right);
				second_detail_ry1.setVisibility(View.GONE);
			}else{
				second_detail_img_notice.setImageResource(R.drawable.arrow_down);
				second_detail_ry1.setVisibility(View.VISIBLE);
			}
			// Flips the flag so the next click takes the other branch.
			mFlag1 = !mFlag1?true:false;
			break;
		case R.id.second_detail_recommend:
			if(!mFlag2){
				second_detail_img_recommend.setImageResource(R.drawable.arrow_down);
				second_detail_ry2.setVisibility(View.VISIBLE);
			}else{
				second_detail_img_recommend.setImageResource(R.drawable.arrow_right);
				second_detail_ry2.setVisibility(View.GONE);
			}
			mFlag2 = !mFlag2?true:false;
			break;
		case R.id.second_detail_buy:
			// The length check is what rejects an empty uid. A logged-in user can post only in the
			// mStart phase. Otherwise the login screen opens for request 2000.
			if(uid != "" && uid.length() != 0) {
				if(mStart) {
					postData(mSeckill);
				}else {
					Utils.showToast("秒杀时间还没开始!", this);
				}
				
			}else {
				startActivityForResult(new Intent(this,LoginActivity.class), 2000);
			}
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result code with a non-null Intent replaces uid with its "uid" extra.
		if (requestCode==2000&&data!=null) {
			uid = data.getStringExtra("uid");
		}
	}
	
	/**
	 * Sends uid and id as POST params. On a 200 reply with "data" equal to "true" the cart opens,
	 * and otherwise the server's "error" text is shown. Any exception in parsing is swallowed with
	 * no message.
	 */
	private void postData(String url) {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("id", second_id);
		LogUtil.e(TAG+ "url=", mSeckill + "/id/" + second_id + "/uid/" + uid);
		HttpUtil.post(url, params, new JsonHttpResponseHandler(){
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,	JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (statusCode == 200) {
						String errorMsg = response.getString("error");
						LogUtil.e(TAG, "errorMsg=="+errorMsg);
						LogUtil.e(TAG, "data=="+response.getString("data"));
						if(response.getString("data").equals("true")) {
							startActivity(new Intent(SecondDetailActivity.this,ShoppingCartActivity.class));
						} else {
							Utils.showToast(errorMsg, SecondDetailActivity.this);
						}				
					}
				} catch (Exception e) {
				}
			}
		});
		
	}
	
	@Override
	protected void onPause() {
		// The timer is stopped and dropped here; onResume restarts it from a freshly fetched
		// server time, so time spent paused is not lost.
		super.onPause();
		if(timingTime!=null) {
			timingTime.cancel();
			timingTime = null;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.e("second_begin", second_begin);
		LogUtil.e("second_end", second_end);
		getCurrentTimeFromServer(getTimeUrl);
	}
	
	/**
	 * Enters the end phase: buying is enabled and the timer counts endTime - serverTime. A
	 * non-positive remainder makes CountDownTimer finish at once, which shows the ended state
	 * because mEnd is set.
	 */
	private void countdown() {
		second_detail_msg.setText("秒杀结束倒计时:");
		second_detail_buy.setText("马上抢");
		second_detail_buy.setEnabled(true);
   		mNow = false;
   		mEnd = true;
   		mStart = true;
   		timingTime = new TimeCount(endTime-serverTime, 1000);
   		timingTime.start();
	}
	
	/**
	 * Ticks every 1000 ms, and onFinish uses the static phase flags to decide what happens next.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// The end phase is over, so the digits are hidden and buying is disabled for good.
			if(mEnd) {
				second_detail_ly_time.setVisibility(View.GONE);
				second_detail_msg.setText("秒杀结束，请关注下一波秒杀!");
				second_detail_buy.setText("已结束");
				second_detail_buy.setEnabled(false);
				LogUtil.e("onFinish", "onFinish2222");
			}
			// The start phase is over, so message 2 fetches the server time again and the handler
			// then enters the end phase.
			if(mNow) {
				mHandler.sendEmptyMessage(2);
				LogUtil.e("onFinish", "onFinish1111");
			}
			LogUtil.e("onFinish", "onFinish");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			try {
				second_detail_ly_time.setVisibility(View.VISIBLE);
				long l = millisUntilFinished;
				LogUtil.e("l==", ""+l);
				// Splits the remainder into whole days, hours, minutes and seconds. Example:
				// 90061000 ms = 86400000 + 3600000 + 60000 + 1000, so 1 d, 1 h, 1 min, 1 s.
				long day = l / (1000 * 60 * 60 * 24);
				long hour = (l / (1000 * 60 * 60) - day * 24);
				long min = ((l / (1000 * 60)) - day * 24 * 60 - hour * 60);
				long s = (l / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);
				setTime(day, second_detail_day1, second_detail_day2);
				setTime(hour, second_detail_hour1, second_detail_hour2);
				setTime(min, second_detail_minute1, second_detail_minute2);
				setTime(s, second_detail_second1, second_detail_second2);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
	
	/**
	 * Puts the first two characters of Utils.timeStrFormat's result into the two digit views, one
	 * each. A result shorter than two characters throws, which onTick catches.
	 */
	private void setTime(long time,TextView t1,TextView t2) {
		String m = Utils.timeStrFormat(time +"");
		t1.setText(m.substring(0,1));
		t2.setText(m.substring(1,2));
	}
}
