/*
 * Lets a signed-in user rate an item with stars and write a comment, then posts it to the comment
 * endpoint. onCreate reads the item's title, message code and search details from the launching
 * Intent and the user id from the session. The rating listener keeps the latest star value as a
 * string in ratingbarScore. The submit click reads the trimmed text, refuses empty input, and lets
 * postData send user id, score, text and message code. Tapping the title opens the search detail
 * screen when the search values are filled in.
 */
package com.dalvinia.travel.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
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

/**
 *   评论界面
 */
public class CommentActivity extends BaseActivity implements View.OnClickListener,RatingBar.OnRatingBarChangeListener{
	
	private RelativeLayout comment_back;//返回
	private EditText comment_content;//评论内容
	private String commentURL = "https://www.travel-site.example/inter/mahang/comment";	//评论请求地址
	private RatingBar ratingBar;//星级分数
	private Button btn_comit;//评论按钮
	private String content;//评论内容
	private Context context;
	private String title;//传入评论的标题信息
	private String msgCode;//传入评论的ID
	private String uid;//标记用户id
	private String ratingbarScore;//用户的星级评价
	private TextView comment_title;
	private String searchid;  //search表的id
	private String searchName; //search表的名字
	private String searchServid; //search的servid
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.comment);
		context = this;
		// All five extras must be present, since calling toString() on a missing extra throws
		// NullPointerException before any view is wired.
		title = getIntent().getStringExtra("commentname").toString();
		msgCode = getIntent().getStringExtra("commentmsgCode").toString();
		searchid = getIntent().getStringExtra("searchid").toString();
		searchName = getIntent().getStringExtra("searchName").toString();
		searchServid = getIntent().getStringExtra("searchServid").toString(); 
		// Utils.SESSION is dereferenced without a check, so a session must exist before this
		// screen is started.
		uid = Utils.SESSION.getUid();
		// Views are looked up before initData attaches listeners; in the other order initData
		// would use null fields.
		findViewById();
		initData();
	}
	
	private void findViewById(){
		comment_title = (TextView) findViewById(R.id.comment_title);
		comment_back = (RelativeLayout) findViewById(R.id.comment_back);
		comment_content = (EditText) findViewById(R.id.comment_content);
		ratingBar = (RatingBar) findViewById(R.id.ratingBar);
		btn_comit = (Button) findViewById(R.id.btn_comit);
	}
	
	private void initData(){
		comment_title.setOnClickListener(this);
		comment_title.setText(title);
		comment_back.setOnClickListener(this);
		btn_comit.setOnClickListener(this);
		ratingBar.setOnRatingBarChangeListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comment_back:
			finish();
			break;
			
		case R.id.comment_title:
			// The title only links through when all three search values are non-empty and the serv
			// id is longer than three characters; for example, a serv id of "12" makes the tap do
			// nothing.
			if (searchid.length()>0 && searchName.length()>0 && searchServid.length()>3) {
				Intent intent = new Intent(context, SearchDetaileActivity.class);
				intent.putExtra("searchid", searchid);
				intent.putExtra("searchName", searchName);
				intent.putExtra("searchServid", searchServid);
				context.startActivity(intent);
			}
			break;
		case R.id.btn_comit:
			//向服务器提交评论信息
			content = comment_content.getText().toString().trim();
			// Whitespace-only input trims to "" and also shows this prompt instead of posting.
			if(TextUtils.isEmpty(content)){
				Utils.showToast("请给我们提一点意见吧！", context);
			}else{
				postData();
			}
			break;
			
		default:
			break;
		}
	}
	
	private void postData(){
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		// ratingbarScore is only assigned in onRatingChanged, so it is still null here if the user
		// never touched the bar.
		params.put("score", ratingbarScore);
		params.put("cnt", content);
		params.put("msgcode", msgCode);
		LogUtil.e("postdata", new StringBuilder(String.valueOf(uid)).append(",").append(ratingbarScore).append(",").append(content)
				.append(",").append(msgCode).toString());
		HttpUtil.post(commentURL, params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// Any status other than 200 is ignored, and the screen stays open.
				if (statusCode == 200) {
					String msg = "";
					try {
						LogUtil.e("errno", String.valueOf(response.getInt("errno")));
						if (response.getInt("errno") == 0) {
							msg = "恭喜你，点评成功！";
							Utils.showToast(msg, context);
							// Both branches close the screen, so a server-side rejection shows its
							// error text and still finishes; a JSONException, such as a missing
							// errno, leaves the screen open.
							finish();
						}else{
							msg = response.getString("error");
							Utils.showToast(msg, context);
							finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating,
			boolean fromUser) {
		// String.valueOf(float) turns three and a half stars into "3.5" and exactly three stars
		// into "3.0".
		ratingbarScore = String.valueOf(rating);
	}
}
