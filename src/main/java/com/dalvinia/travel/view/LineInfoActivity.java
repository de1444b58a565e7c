/*
 * Shows one product's detail screen, built from values passed in the launching Intent: name, cover
 * image, ids and an optional video URL. Two child activities, LineInfoBuy and LineInfoDetail, run
 * through a LocalActivityManager, and their windows become the two pages of a ViewPager. Pages are
 * switched by tab taps or by swiping. Async server callbacks fill the shared fields ids and
 * video_url, and the click handlers read them later. Playing the video with iscombo "1" starts it
 * for result 123, and on return the stored ids are posted to the cart. The "more" button posts a
 * customization request and saves the returned sid in the "SP" preferences.
 */
package com.dalvinia.travel.view;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvinia.travel.R;
import com.dalvinia.travel.adapter.myViewPagerAdapter;
import com.dalvinia.travel.base.BaseFragmentActivity;
import com.dalvinia.travel.function.LogUtil;
import com.dalvinia.travel.function.TaskImageLoad;
import com.dalvinia.travel.function.TaskParamImage;
import com.dalvinia.travel.util.HttpUtil;
import com.dalvinia.travel.util.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

// 产品详情页
public class LineInfoActivity extends BaseFragmentActivity implements OnClickListener {
	private ImageView line_info_cover;
	private TextView line_info_name, line_info_buy, line_info_detail;
	private RelativeLayout line_info_back, line_info_more;
	private ViewPager line_info_viewpager;
	private ImageView line_info_playvideo;
	public SharedPreferences sp;
	/**
	 * Hosts the two child activities shown as pages; it must exist and have dispatchCreate called
	 * before findView, because findView starts the children through getView.
	 */
	LocalActivityManager manager = null;
	private final String TAG = "LineInfoActivity";
	/**
	 * These start as empty strings, but onCreate overwrites most of them with getStringExtra,
	 * which gives null for a missing extra, hence the null checks there. ids stays "" until the
	 * product-ids response arrives, and uid until a session is read in onActivityResult.
	 */
	private String scenicName = "", scenicCover = "", scenicId = "", cid = "",
			uid = "", video_url = "", tag_id = "", iscombo = "", city = "",
			ids = "";
	private String mUrl = "https://www.tourapp.example/new/mahang/addtoatant.html",// 添加定制
			url = "https://www.tourapp.example/inter/mahang/getvideo",// 获取观光视频
			addUrl = "https://www.tourapp.example/inter/lsly/addtocart",// 加入购物车
			getUrl = "https://www.tourapp.example/new/mahang/getpct.html?id=";// 获取对应的产品ids

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.line_info);

		// Created before findView runs, since building the ViewPager pages needs this manager to
		// start the child activities.
		manager = new LocalActivityManager(this, true);
		manager.dispatchCreate(savedInstanceState);
		sp = getSharedPreferences("SP", MODE_PRIVATE);
		findView();

		scenicName = getIntent().getStringExtra("scenicName");
		scenicCover = getIntent().getStringExtra("scenicCover");
		scenicId = getIntent().getStringExtra("scenicId");
		tag_id = getIntent().getStringExtra("tag_id");
		cid = getIntent().getStringExtra("cid");
		city = getIntent().getStringExtra("city");
		try {
			video_url = getIntent().getStringExtra("videourl");
		} catch (Exception e) {
		}
		iscombo = getIntent().getStringExtra("iscombo");

		LogUtil.e(TAG, "---scenicName==" + scenicName);
		LogUtil.e(TAG, "---scenicCover==" + scenicCover);
		LogUtil.e(TAG, "---scenicId==" + scenicId);
		LogUtil.e(TAG, "---tag_id==" + tag_id);
		LogUtil.e(TAG, "---cid==" + cid);
		LogUtil.e(TAG, "---video_url==" + video_url);
		LogUtil.e(TAG, "---iscombo==" + iscombo);

		// The scenic id is copied into the static Utils.mId while this screen is shown, and
		// onPause clears it again. The same id drives the request that fills ids for the later
		// cart post.
		if (scenicId != null) {
			Utils.mId = scenicId;
			getPctData(getUrl);
			LogUtil.e(TAG, "id==" + Utils.mId);
		}
		if (scenicName != null) {
			this.line_info_name.setText(scenicName);
		}
		if (scenicCover != null) {
			TaskParamImage param = new TaskParamImage();
			param.setUrl(scenicCover);
			this.line_info_cover.setTag(scenicCover);
			TaskImageLoad task = new TaskImageLoad(this.line_info_cover, param);
			task.execute();
		}

		// A video URL from the Intent shows the play button at once. Otherwise the server is asked
		// only when cid parses to a positive number: cid "12" requests the video for 12, while "0"
		// or a null cid sends nothing.
		if (video_url != null && video_url.length() > 0) {
			this.line_info_playvideo.setVisibility(View.VISIBLE);
		} else {
			if (cid != null && Integer.parseInt(cid) > 0) {
				getData(url);
			}
		}
	}

	/**
	 * 获取对应的产品ids
	 */
	private void getPctData(String url) {
		// getUrl ends with a query parameter, so the scenic id is appended directly. Only a 200
		// response with data.ids sets ids; any parse failure leaves it "", and onActivityResult
		// then skips the cart post.
		HttpUtil.get(url + scenicId, null, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (statusCode == 200) {
					try {
						JSONObject json = response.getJSONObject("data");
						ids = json.getString("ids");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * 加入购物车
	 */
	private void addData(String url) {
		// The user id and the comma-free ids string from getPctData are sent as form fields; the
		// caller passes addUrl as the target.
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("pids", ids);
		LogUtil.e(TAG + "--url=", addUrl + "/pids/" + ids + "/uid/" + uid);

		try {
			HttpUtil.post(url, params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					if (statusCode == 200) {
						try {
							String errorMsg = response.getString("error");
							// An empty error string means the items were added, so the cart screen
							// opens; any other text is shown to the user as a toast.
							if (errorMsg.equals("")) {// 成功加入购物车
								startActivity(new Intent(LineInfoActivity.this,
										ShoppingCartActivity.class));
							} else {
								Utils.showToast(errorMsg, LineInfoActivity.this);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * 获取观光视频
	 */
	private void getData(String url) {
		// The customer id is appended as a "/cusid/" path segment rather than as a query
		// parameter.
		LogUtil.e(TAG + "getData--url=", url + "/cusid/" + cid);
		HttpUtil.get(url + "/cusid/" + cid, null, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (statusCode == 200) {
					try {
						int errno = response.getInt("errno");
						if (errno == 0) {// 成功
							// data is first read as a string, so an empty array or JSON null
							// ("null") hides the play button without throwing. Only an object
							// reaches getJSONObject, and its vurl replaces video_url for the play
							// handler.
							String data = response.getString("data");
							if (data == null || "[]".equals(data)
									|| "null".equals(data)) {
								line_info_playvideo.setVisibility(View.GONE);
							} else {
								JSONObject json = response
										.getJSONObject("data");
								video_url = json.getString("vurl");
								line_info_playvideo.setVisibility(View.VISIBLE);
								LogUtil.e(TAG + "--getData--video_url=",
										video_url + "");
							}
						} else {// 失败
							// A non-zero errno shows the server's error text; video_url and the
							// button are left as they were.
							String errorMsg = response.getString("error");
							Utils.showToast(errorMsg, LineInfoActivity.this);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clears the static id that onCreate set; this class sets it only in onCreate, so it stays
		// empty after the screen is paused and resumed.
		Utils.mId = "";// 重置
	}

	/**
	 * Starts the child activity under the given id, or returns the running one, and hands back its
	 * window's root view for use as a page.
	 */
	private View getView(String id, Intent intent) {
		return manager.startActivity(id, intent).getDecorView();
	}

	/**
	 * Binds the views and their click listeners, then builds the pages. Index 0 is LineInfoBuy and
	 * index 1 is LineInfoDetail, and this order must match the indices used by setStyle and
	 * onClick.
	 */
	private void findView() {
		this.line_info_playvideo = (ImageView) this
				.findViewById(R.id.line_info_playvideo);
		this.line_info_playvideo.setOnClickListener(this);
		this.line_info_name = (TextView) this.findViewById(R.id.line_info_name);
		this.line_info_back = (RelativeLayout) this
				.findViewById(R.id.line_info_back);
		this.line_info_back.setOnClickListener(this);
		this.line_info_cover = (ImageView) this
				.findViewById(R.id.line_info_cover);
		this.line_info_more = (RelativeLayout) this
				.findViewById(R.id.line_info_more);
		this.line_info_more.setOnClickListener(this);
		this.line_info_buy = (TextView) this.findViewById(R.id.line_info_buy);
		this.line_info_buy.setOnClickListener(this);
		this.line_info_detail = (TextView) this
				.findViewById(R.id.line_info_detail);
		this.line_info_detail.setOnClickListener(this);
		this.line_info_viewpager = (ViewPager) this
				.findViewById(R.id.line_info_viewpager);

		LayoutInflater inflater = getLayoutInflater();
		View view1 = inflater.inflate(R.layout.line_info_buy, null);
		View view2 = inflater.inflate(R.layout.line_info_detail, null);

		final ArrayList<View> viewlist = new ArrayList<View>();
		Intent intent = new Intent(this, LineInfoBuy.class);
		View v = getView("one", intent);
		viewlist.add(v);
		Intent intent2 = new Intent(this, LineInfoDetail.class);
		View v2 = getView("two", intent2);
		viewlist.add(v2);

		myViewPagerAdapter adapter = new myViewPagerAdapter(viewlist);
		line_info_viewpager.setAdapter(adapter);
		// Swiping to a page updates the tab highlight through setStyle, so the tabs follow both
		// taps and swipes.
		line_info_viewpager
				.setOnPageChangeListener(new OnPageChangeListener() {

					@Override
					public void onPageSelected(int arg0) {
						setStyle(arg0);
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}

					@Override
					public void onPageScrollStateChanged(int arg0) {
					}
				});
	}

	/**
	 * Marks the tab for the given page, blue text on the current background: 0 is buy and 1 is
	 * detail. Any other index leaves both tabs unchanged.
	 */
	private void setStyle(int index) {
		switch (index) {
		case 0:
			line_info_buy.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.title_menu_current));// 设置背景
			line_info_detail.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.title_menu_bg));
			line_info_buy.setTextColor(getResources().getColor(R.color.blue));
			line_info_detail.setTextColor(getResources().getColor(R.color.gray));
			break;
		case 1:
			line_info_buy.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.title_menu_bg));
			line_info_detail.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.title_menu_current));
			line_info_buy.setTextColor(getResources().getColor(R.color.gray));
			line_info_detail.setTextColor(getResources().getColor(R.color.blue));
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.line_info_back:
			finish();
			break;
		case R.id.line_info_more:
			postData(mUrl);
			break;
		case R.id.line_info_playvideo:
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setClassName("com.android.camera",
					"com.android.camera.CropImage");

			boolean has = Utils.isCallable(this, intent);
			if (false && has) { // 有无系统裁剪界面都与播放无关：总是播放视频
				Utils.showToast("fff", this);
			} else {
				// video_url is opened as an mp4 URI. iscombo "0" just plays it, "1" plays it for
				// result 123 so that returning adds the product to the cart, and any other value
				// does nothing.
				Intent it = new Intent(Intent.ACTION_VIEW);
				it.setDataAndType(Uri.parse(video_url), "video/mp4");
				if (iscombo.equals("0")) {
					startActivity(it);
				} else if (iscombo.equals("1")) {
					startActivityForResult(it, 123);
				}
			}
			break;
		case R.id.line_info_buy:
			// setCurrentItem also fires onPageSelected when the page changes, which runs setStyle
			// a second time with the same index and gives the same result.
			setStyle(0);
			line_info_viewpager.setCurrentItem(0);
			break;
		case R.id.line_info_detail:
			setStyle(1);
			line_info_viewpager.setCurrentItem(1);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 123:
			// After the video returns, the cart post happens only if a session exists and the ids
			// request has already filled ids. uid is taken from the session at that moment.
			if (Utils.SESSION != null) {
				uid = Utils.SESSION.getUid();
				if (!ids.equals("")) {
					addData(addUrl);
				}
			}
			break;
		}
	}

	/**
	 * 添加定制
	 * 
	 * @param url
	 */
	private void postData(String url) {
		// Both the scenic id and the tag id are required; if either is missing, a retry-later
		// toast is shown and no request is sent.
		if (scenicId == null
				|| scenicId.length() == 0
				|| tag_id == null
				|| tag_id.length() == 0) {
			Utils.showToast("请稍后再试~", LineInfoActivity.this);
			return;
		}
		// The button is disabled to block repeated posts while one is in flight; onFinish or the
		// catch below turns it back on.
		line_info_more.setClickable(false);
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();

		// The library's persistent cookie store sends cookies saved from earlier responses with
		// this post, which uses its own client instead of HttpUtil.
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		client.setCookieStore(myCookieStore);

		params.put("id", scenicId);
		params.put("servid", tag_id);
		params.put("type", "1");

		LogUtil.e("url=", url + "/id/" + scenicId + "/servid/" + tag_id
				+ "/type/" + 1);
		try {
			client.post(url, params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					try {
						if (statusCode == 200) {
							final JSONObject jsonObject = response
									.getJSONObject("data");
							String errorMsg = response.getString("error");
							if (errorMsg.equals("")) {// 成功
								// A sid of "null" or an empty sid counts as failure and asks the
								// user to tap again; any other value is saved under "sid" before
								// the success toast.
								String tsid = jsonObject.getString("sid");
								if ("null".equals(tsid) || tsid.length() == 0) {
									Utils.showToast("请您再点点试~v~",
											LineInfoActivity.this);
								} else {
									SharedPreferences.Editor editor = sp.edit();
									editor.putString("sid", tsid);
									editor.commit();
									Utils.showToast("添加定制成功~",
											LineInfoActivity.this);
								}
							} else {// 失败
								Utils.showToast(errorMsg, LineInfoActivity.this);
							}
							line_info_more.setClickable(true);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFinish() {
					// onFinish runs after success or failure, so the button is re-enabled even on
					// a non-200 status or a JSON error.
					line_info_more.setClickable(true);
				}
			});
		} catch (Exception e) {
			line_info_more.setClickable(true);
		}
	}

}
