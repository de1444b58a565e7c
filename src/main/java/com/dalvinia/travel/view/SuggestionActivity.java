/*
 * Lets a logged-in user post a text opinion to a feedback endpoint, and lets anyone open the
 * dialer with the phone number shown on screen. The send click checks Utils.SESSION first: with no
 * session it shows a toast and starts LoginActivity, otherwise it checks the trimmed text and
 * posts uid, cmt and type "1" through HttpUtil.post. The JSON reply's errno and data fields decide
 * between an error toast, a retry toast, or a success toast that closes the screen. onResume and
 * onPause report to MobclickAgent.
 */
package com.dalvinia.travel.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvinia.travel.R;
import com.dalvinia.travel.base.BaseActivity;
import com.dalvinia.travel.function.LogUtil;
import com.dalvinia.travel.util.HttpUtil;
import com.dalvinia.travel.util.Utils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SuggestionActivity extends BaseActivity {
	private EditText feedTxt;
	private TextView tv_company_phone,tv_sendmsg;//意见反馈按钮
	/**
	 * Endpoint that receives the feedback POST.
	 */
	private String fUrl="https://www.travel-site.example/inter/set/addcmt";
	/**
	 * Both are overwritten on each send click; uid starts empty and is only replaced while a
	 * session exists.
	 */
	private String txt,uid="";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_suggestion);
		
		feedTxt=(EditText) findViewById(R.id.feedback_edit);
		tv_company_phone=(TextView) findViewById(R.id.sugg_company_phone);
		tv_company_phone.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The number dialed is whatever text the view shows, so changing the layout text
				// changes the number; ACTION_DIAL only opens the dialer with it filled in.
				String phone=tv_company_phone.getText().toString();
		    	Intent intent = new Intent(Intent.ACTION_DIAL,
		    		    Uri.parse("tel:"+phone));
		    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    	startActivity(intent);
				
			}
		});
		
		tv_sendmsg=(TextView) findViewById(R.id.feedback_send);
		tv_sendmsg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {	
				// A null session routes to the login screen instead of sending.
				if(Utils.SESSION!=null){
					uid=Utils.SESSION.getUid();
					LogUtil.e("SuggestionActivity", "uid=="+Utils.SESSION.getUid());
					txt=feedTxt.getText().toString().trim();
					// Length is checked after trim, so "  a " counts as 1 and is rejected, while
					// "ok" is sent.
					if(txt.length()<2){
						Utils.showToast("请认真填写您的意见", SuggestionActivity.this);
					}else {
						RequestParams params = new RequestParams();		
				    	params.put("uid", uid);
				    	params.put("cmt", txt);
				    	params.put("type", "1");	
				    	HttpUtil.post(fUrl, params, new JsonHttpResponseHandler() {
				        	@Override
				        	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {	
				        		super.onSuccess(statusCode, headers, response);
				        		// Only status 200 is examined; any other success status shows
				        		// nothing.
				        		if(statusCode==200){
				        			try {
				        				if(response.getInt("errno")==0){
			        						// With errno 0, a data value of 0 is treated as a
			        						// failed send and the screen stays open.
			        						if (response.getInt("data")==0) {
												Utils.showToast("发送失败，请稍后重试！", SuggestionActivity.this);
											}else {
												Utils.showToast("发送成功！", SuggestionActivity.this);
												finish();
											}
				        				}else {
				        					Utils.showToast(response.getString("error"), SuggestionActivity.this);
										}
									} catch (JSONException e) {
										// A reply missing errno, data or error ends here with no
										// toast.
										e.printStackTrace();
									}
				        		}
				        	}
				        	@Override
				        	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				        		super.onFailure(statusCode, headers, throwable, errorResponse);
				        		// Also reached from the non-JSON failure overload below, so both
				        		// failure kinds show the same toast.
				        		Utils.showToast("由于网络问题，请稍后再试^0^",SuggestionActivity.this);
				        	}

				        	@Override
				        	public void onFailure(int statusCode, Header[] headers,
				        			String responseString, Throwable throwable) {
				        		// A reply that is not JSON (an HTML error page) comes here: it fails as one without a body.
				        		onFailure(statusCode, headers, throwable, (JSONObject) null);
				        	}
				    	});
					}
				}else {
					Utils.showToast("请先登录后，再留下您的意见,^0^", SuggestionActivity.this);
					Intent intent = new Intent(SuggestionActivity.this,
							LoginActivity.class);
					startActivity(intent);
				}
			}
		});
	}
	
	/**
	 * Closes the screen; takes a View so it fits the shape of a click handler.
	 */
	public void feedbackBack(View view){
		finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the onPause call so MobclickAgent sees each visible period.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
