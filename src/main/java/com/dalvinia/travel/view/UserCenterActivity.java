/*
 * Runs the user-center screen: it binds the layout's rows, routes each tap to another screen, and
 * on every resume decides whether the logged-in or logged-out panel shows. The decision in
 * onResume reads the "mylogin" preferences ("isExit", "flag", "isOk" and stored names) and may
 * rebuild the shared Utils.SESSION from them. Several rows open their screen only when
 * Utils.SESSION is non-null and send the user to LoginActivity otherwise. Logging out clears
 * Utils.SESSION, writes "isExit" as false and swaps the panels directly.
 */
package com.dalvinia.travel.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvinia.travel.R;
import com.dalvinia.travel.base.BaseActivity;
import com.dalvinia.travel.bean.UserSession;
import com.dalvinia.travel.util.BitmapUtils;
import com.dalvinia.travel.util.Utils;
import com.umeng.analytics.MobclickAgent;

/**
 * 个人中心主页面
 * 
 */
public class UserCenterActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout usercenter_back;
	private LinearLayout hase_login;
	private LinearLayout didnot_login;
	private RelativeLayout user_setting_center;
	private RelativeLayout layout_recommend;
	private RelativeLayout layout_cash;
	private RelativeLayout ly_insurance;
	private RelativeLayout ly_order;
	private RelativeLayout layout_comment;
	private RelativeLayout layout_scan;
	private RelativeLayout layout_customer;
	private ImageView avatar_image;
	private Button btn_login;
	/**
	 * Bound to the same view as layout_recommend, so both fields register this activity as that
	 * view's listener, and taps reach the single layout_recommend case.
	 */
	private RelativeLayout ly_recommend;
	private TextView useraccount;
	/**
	 * Decoded anew on each resume where "isExit" is true.
	 */
	private Bitmap avatarBitmap;
	private LinearLayout ly_exit;
	private Context mContext;
	/**
	 * Reused by every click branch; each branch replaces it before starting an activity.
	 */
	private Intent mIntent;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_center);
		mContext = this;
		// This must be assigned before onResume runs, because
		// onResume reads it.
		sp = getSharedPreferences("mylogin", Context.MODE_PRIVATE);
		// Views must be looked up first, because initView dereferences these fields and would
		// throw NullPointerException on nulls.
		findviewById();
		initView();
		

	}

	private void findviewById() {
		avatar_image = (ImageView) findViewById(R.id.avatar_image);
		
		useraccount = (TextView) findViewById(R.id.useraccount);

		btn_login = (Button) findViewById(R.id.btn_login);

		didnot_login = (LinearLayout) findViewById(R.id.didnot_login);
		ly_exit = (LinearLayout) findViewById(R.id.ly_exit);
		hase_login = (LinearLayout) findViewById(R.id.hase_login);
		usercenter_back = (RelativeLayout) findViewById(R.id.usercenter_back);
		ly_order = (RelativeLayout) findViewById(R.id.ly_order);
		ly_insurance = (RelativeLayout) findViewById(R.id.ly_insurance);
		ly_recommend = (RelativeLayout) findViewById(R.id.layout_recommend);
		layout_recommend = (RelativeLayout) findViewById(R.id.layout_recommend);
		layout_comment = (RelativeLayout) findViewById(R.id.layout_comment);
		layout_cash = (RelativeLayout) findViewById(R.id.layout_cash);
		layout_customer = (RelativeLayout) findViewById(R.id.layout_customer);
		layout_scan = (RelativeLayout) findViewById(R.id.layout_scan);
		user_setting_center = (RelativeLayout) findViewById(R.id.user_setting_center);
	}

	private void initView() {
		btn_login.setOnClickListener(this);
		usercenter_back.setOnClickListener(this);
		ly_order.setOnClickListener(this);
		ly_insurance.setOnClickListener(this);
		ly_recommend.setOnClickListener(this);
		user_setting_center.setOnClickListener(this);
		ly_exit.setOnClickListener(this);
		layout_recommend.setOnClickListener(this);
		layout_comment.setOnClickListener(this);
		layout_cash.setOnClickListener(this);
		layout_customer.setOnClickListener(this);
		layout_scan.setOnClickListener(this);

	}

	/**
	 * Dispatches on the view id; ids not listed fall through without action.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.usercenter_back:
			this.finish();
			break;
		case R.id.layout_recommend:
			mIntent = new Intent(mContext, RecommendActivity.class);
			startActivity(mIntent);
			break;
		case R.id.btn_login:
			mIntent = new Intent(mContext, LoginActivity.class);
			startActivity(mIntent);
			break;
		// Because "isExit" becomes false, the next onResume skips its whole block, so the panels
		// are switched here rather than left to onResume.
		case R.id.ly_exit:// 注销
			Utils.showToast("已注销！", mContext);
			Utils.SESSION = null;
			sp.edit().putBoolean("isExit", false).commit();
			didnot_login.setVisibility(View.VISIBLE);
			hase_login.setVisibility(View.GONE);
			break;
		case R.id.layout_comment:// 已发点评
			// The target depends on whether a session exists; the empty-string extras go to
			// whichever activity is chosen, LoginActivity included.
			mIntent = new Intent(mContext, Utils.SESSION == null ? LoginActivity.class : CommentActivity.class);
			mIntent.putExtra("commentname", "").putExtra("commentmsgCode", "").putExtra("searchid", "").putExtra("searchName", "").putExtra("searchServid", "");
			startActivity(mIntent);
			break;
		case R.id.ly_order:// 景点订单 酒店订单

			// Same session gate as the cash-coupon and insurance rows: no session means login
			// first.
			if (Utils.SESSION == null) {
				mIntent = new Intent(mContext, LoginActivity.class);
				startActivity(mIntent);

			} else {
				mIntent = new Intent(mContext, OrderActivity.class);
				startActivity(mIntent);
			}
			break;
		case R.id.layout_cash:// 现金券
			if (Utils.SESSION == null) {
				mIntent = new Intent(mContext, LoginActivity.class);
				startActivity(mIntent);
			} else {
				mIntent = new Intent(mContext, CashCouponActivity.class);
				startActivity(mIntent);
			}
			break;
		case R.id.ly_insurance:
			if (Utils.SESSION == null) {
				mIntent = new Intent(mContext, LoginActivity.class);
				startActivity(mIntent);
			} else {
				mIntent = new Intent(mContext, InSuranceInfoActivity.class);
				startActivity(mIntent);
			}
			break;
		case R.id.layout_customer:// 个性定制
			mIntent = new Intent(mContext, CustomerMadeActivity.class);
			startActivity(mIntent);
			break;
		case R.id.user_setting_center:// 设置
			mIntent = new Intent(mContext, Setting.class);
			startActivity(mIntent);
			break;
		case R.id.layout_scan:// 扫一扫
			mIntent = new Intent(mContext, CaptureActivity.class);
			startActivity(mIntent);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause in onPause so the analytics library can time this
		// screen.
		MobclickAgent.onResume(this);

		// A missing key reads as false, which leaves both panels as they already are.
		boolean loginStatus = sp.getBoolean("isExit", false);
		if (loginStatus) {
			// With flag -1 (also the default when absent) only an in-memory session can switch to
			// the logged-in panel; nothing is read from storage.
			int flag = sp.getInt("flag", -1);
			if (flag == -1) {
				if (Utils.SESSION != null) {
					didnot_login.setVisibility(View.GONE);
					hase_login.setVisibility(View.VISIBLE);
					useraccount.setText(Utils.SESSION.getNickname());
				}

			} else if (flag == 0) {
				// For flag 0 with "isOk" true, a fresh UserSession is built from the stored "uid"
				// and "nickname" (empty strings if absent) and replaces Utils.SESSION.
				boolean isOk = sp.getBoolean("isOk", false);
				if (isOk) {

					didnot_login.setVisibility(View.GONE);
					hase_login.setVisibility(View.VISIBLE);
					UserSession userSession = new UserSession();
					userSession.setUid(sp.getString("uid", ""));
					userSession.setNickname(sp.getString("nickname", ""));
					Utils.SESSION = userSession;
					useraccount.setText(Utils.SESSION.getNickname());

				} else {
					if (Utils.SESSION != null) {

						didnot_login.setVisibility(View.GONE);
						hase_login.setVisibility(View.VISIBLE);
						useraccount.setText(Utils.SESSION.getNickname());
					}
				}
			} else {// QQ 或新浪微博登录
				// Flags 1 and 2 show the stored third-party nickname but leave Utils.SESSION
				// untouched, so session-gated rows still lead to LoginActivity; any other flag
				// value changes no panel.
				if (flag == 1) {
					didnot_login.setVisibility(View.GONE);
					hase_login.setVisibility(View.VISIBLE);
					useraccount.setText(sp.getString("qq_nickname", ""));
				} else if (flag == 2) {
					didnot_login.setVisibility(View.GONE);
					hase_login.setVisibility(View.VISIBLE);
					useraccount.setText(sp.getString("sina_nickname", ""));

				}

			}
			// Runs for every flag value once "isExit" is true, replacing the avatar with the
			// bundled drawable rounded with radius 30.
			avatarBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.boy);
			avatar_image.setImageBitmap(BitmapUtils.toRoundCorner(
					avatarBitmap, 30));// 设置圆角
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
