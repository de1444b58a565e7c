/*
 * Shows a paged list of scenic spots for one destination city, loaded as JSON over HTTP with the
 * loopj client and drawn through TouristSelectAdapter into a pull-to-refresh XListView. The city
 * comes from the launching intent, falling back to the "mycity" entry of the "city" preferences,
 * and mURL is built from baseUrl plus that city. Filter and sort choices from
 * FeatureSortPopWindows store a derived URL in mcurrentURL and restart at page 1 with an empty
 * list. getData appends each parsed page to mList and advances page, and refresh, load-more and
 * retry all re-enter it. Choosing a city in ChooseCityActivity saves it to preferences and
 * rebuilds both URLs.
 */
package com.dalvinia.travel.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvinia.travel.R;
import com.dalvinia.travel.adapter.TouristSelectAdapter;
import com.dalvinia.travel.base.BaseActivity;
import com.dalvinia.travel.bean.TouristEntity;
import com.dalvinia.travel.function.FeatureSortPopWindows;
import com.dalvinia.travel.function.LogUtil;
import com.dalvinia.travel.function.SortResultPopWindows;
import com.dalvinia.travel.function.XListView;
import com.dalvinia.travel.util.HttpUtil;
import com.dalvinia.travel.util.Utils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 景区列表页
 */
public class TouristSelectActivity extends BaseActivity implements View.OnClickListener,
		XListView.IXListViewListener, View.OnTouchListener {

	private final String TAG = "TouristSelectActivity";
	/**
	 * Used as the request code when starting ChooseCityActivity, and onActivityResult compares the
	 * returned result code against this same value 101.
	 */
	private static int CHOOSECITY_CODE = 101;

	// 初始化控件
	private RelativeLayout tourist_select_back, // 返回
			btntitle, // 选择城市
			tourist_select_more;// 定制游
	private Context context; // 上下文
	private Intent mIntent; // 意图
	private TextView btntitles; // 标题
	private LinearLayout mLoadingLayout; // 加载动画
	private LinearLayout mLoadingAgain;// 异常
	private LinearLayout mLoadingNoresult;// 无数据
	private TextView tourist_select_loading_text; // 重试
	private ImageView mIcon; // 动画Icon
	private SharedPreferences sharedPreferences; // 共享参数
	private ImageView tourist_select_cover, tourist_select_location; // 标题封面area
	private ImageView tourist_select_rotate720, // 720度旋转
			tourist_select_update180;// 180度旋转
	private TouristSelectAdapter adapter;
	private ArrayList<TouristEntity> mList;
	private FeatureSortPopWindows featureSortPopWindows; // 筛选弹出窗口
	private XListView xListview; // 下啦
	// 选择
	private LinearLayout tourist_select_choose, // 筛选
			tourist_select_isshow, // 动画展示
			tourist_select_update; // 结果排序

	/**
	 * Set from the intent extra, then from preferences, then from the city picker; mURL and the
	 * title text are built from it.
	 */
	private String mCity = ""; // 目的地
	private String theme = ""; // 主题
	/**
	 * Holds baseUrl plus the current city once onCreate appends mCity; filter and sort URLs are
	 * derived from it by adding query parameters.
	 */
	private String mURL = "https://api.travel-guide.example/feature/featurejq.html?city="; // 获取数据的网址
	private String baseUrl = "https://api.travel-guide.example/feature/featurejq.html?city=";
	/**
	 * The URL of the active filter or sort, or mURL when none is active; retry and paging reuse it
	 * so the same query continues.
	 */
	private String mcurrentURL = ""; // 记录某一次请求的URL
	/**
	 * The next page number to request, not the last one loaded: it starts at 1, rises by one after
	 * each page parses, and resets to 1 whenever the query changes.
	 */
	private int page = 1; // 数据已经请求到了第几页
	/**
	 * Set when the server returns an empty data field; onLoadMore then shows a toast instead of
	 * requesting, and every query reset clears it.
	 */
	private Boolean isEnd = false; // 没有更多数据了
	private Handler mHandler = null; // 处理数据
	private SortResultPopWindows sortResultPopWindows; // 结果排序弹出窗口
	/**
	 * Set to 1 or 2 when a popup is opened and never set back to 0 here, so once any popup has
	 * been shown, refresh and load-more use mcurrentURL.
	 */
	private int mFlag = 0; // 0代表默认，1代表筛选，2代表结果排序
	// 初始化ImageLoader
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	// 异步加载
	private Handler hander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0: {
				if (mCity == null) {
					mCity = sharedPreferences.getString("mycity", "");
					mURL = baseUrl + mCity;
					mcurrentURL = mURL;
					getData(mURL);
				} else {
					hander.sendEmptyMessage(0);
				}
			}
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
		setContentView(R.layout.tourist_select);
		// 网络图片加载
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loading) // 加载中动画
				.showImageForEmptyUri(R.drawable.loading) // 图片链接为空图片
				.showImageOnFail(R.drawable.loading) // 加载失败图片
				.cacheInMemory(true) // 是否在缓存中
				.cacheOnDisk(true) // 是否在硬盘中使用图片
				.considerExifParams(true) // 是否考虑jpeg图片方向
				.displayer(new SimpleBitmapDisplayer()) // 是否加载过渡
				.build();
		// Must be read before findView and the city fallback below, which both depend on these
		// preferences or intent values.
		sharedPreferences = getSharedPreferences("city", Context.MODE_PRIVATE);
		mCity = getIntent().getStringExtra("city");
		theme = getIntent().getStringExtra("theme");
		findView();

		// 目的地获得
		if (mCity == null || mCity.length() == 0) {
			mCity = sharedPreferences.getString("mycity", "");
		} else {
			try {
				mCity = URLDecoder.decode(mCity, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		// Appends to the initial value of mURL, so it equals baseUrl plus mCity; for a city
		// "Xi'an" the first request is that URL with "&p=1" appended.
		mURL += mCity;
		mcurrentURL = mURL;
		getData(mURL);
		btntitles.setText(mCity + "景区");
		LogUtil.e(TAG, "mCity==" + mCity);
	}

	/**
	 * 初始化控件
	 */
	private void findView() {
		tourist_select_loading_text = (TextView) findViewById(R.id.tourist_select_loading_text);
		tourist_select_loading_text.setOnClickListener(this);
		mLoadingLayout = (LinearLayout) findViewById(R.id.tourist_select_loading_layout);
		mLoadingAgain = (LinearLayout) findViewById(R.id.tourist_select_loading_again_layout);
		mLoadingNoresult = (LinearLayout) findViewById(R.id.tourist_select_loading_noresult_layout);
		mIcon = (ImageView) findViewById(R.id.tourist_select_loading_icon);
		// The loading icon spins from creation; Utils.showLoading and its siblings only switch
		// which layout is visible.
		Animation mRotate = AnimationUtils.loadAnimation(this, R.anim.rotate);
		mIcon.startAnimation(mRotate);

		btntitles = (TextView) findViewById(R.id.tourist_select_btn_titles);
		btntitle = (RelativeLayout) findViewById(R.id.tourist_select_btn_title);
		btntitle.setOnClickListener(this);
		// 定制游
		tourist_select_more = (RelativeLayout) findViewById(R.id.tourist_select_more);
		tourist_select_more.setOnClickListener(this);
		tourist_select_location = (ImageView) findViewById(R.id.tourist_select_location);
		tourist_select_location.setOnClickListener(this);
		tourist_select_cover = (ImageView) findViewById(R.id.tourist_select_cover);
		tourist_select_rotate720 = (ImageView) findViewById(R.id.tourist_select_rotate720);
		tourist_select_update180 = (ImageView) findViewById(R.id.tourist_select_update180);

		// 选择
		tourist_select_choose = (LinearLayout) findViewById(R.id.tourist_select_choose);
		tourist_select_choose.setOnClickListener(this);
		tourist_select_isshow = (LinearLayout) findViewById(R.id.tourist_select_isshow);
		tourist_select_update = (LinearLayout) findViewById(R.id.tourist_select_update);
		tourist_select_update.setOnClickListener(this);

		tourist_select_back = (RelativeLayout) findViewById(R.id.tourist_select_back);
		tourist_select_back.setOnClickListener(this);

		xListview = (XListView) findViewById(R.id.tourist_select_xlist);
		// Both pull directions are enabled and routed to onRefresh and onLoadMore through the
		// listener set below.
		xListview.setPullLoadEnable(true);
		xListview.setPullRefreshEnable(true);
		xListview.setXListViewListener(this);

		mList = new ArrayList<TouristEntity>();

		// The adapter holds the same mList instance that getData fills, so notifyDataSetChanged
		// after addAll or clear is enough to redraw.
		adapter = new TouristSelectAdapter(TouristSelectActivity.this, mList,
				options, 0);
		xListview.setAdapter(adapter);
		xListview.setOnTouchListener(this);
		// Used only to delay the refresh and load-more work by one second; it is created on the
		// main thread, so the posted code runs there too.
		mHandler = new Handler();
	}

	// 设置滚动条
	private void setScrollBar() {
		try {
			Field f = AbsListView.class.getDeclaredField("mFastScroller");
			f.setAccessible(true);
			Object o = f.get(xListview);
			f = f.getType().getDeclaredField("mThumbDrawable");
			f.setAccessible(true);
			Drawable drawable = (Drawable) f.get(o);
			Drawable drawable1 = getResources().getDrawable(R.drawable.scroll);
			f.set(o, drawable1);
		} catch (Exception e) {
			;
		}
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tourist_select_loading_text: {
			// 重连
			getData(mcurrentURL);
			break;
		}
		case R.id.tourist_select_back: {
			finish();
			break;
		}
		// 城市选择
		case R.id.tourist_select_btn_title: {
			mIntent = new Intent(TouristSelectActivity.this,
					ChooseCityActivity.class);
			startActivityForResult(mIntent, CHOOSECITY_CODE);
			break;
		}
		// 定制游
		case R.id.tourist_select_more: {
			mIntent = new Intent(TouristSelectActivity.this,
					CustomerMadeActivity.class);
			startActivity(mIntent);
			break;
		}
		// 选择
		case R.id.tourist_select_choose: {
			Animation rotateAnimation = AnimationUtils.loadAnimation(context,
					R.anim.rotate720);
			tourist_select_rotate720.startAnimation(rotateAnimation);
			// A new popup is made on every click; mode 1 is the filter view and mode 2 the sort
			// view, and both report clicks to itemsOnClick.
			featureSortPopWindows = new FeatureSortPopWindows(
					TouristSelectActivity.this, itemsOnClick, null, 1);
			// 显示窗口
			featureSortPopWindows.showAtLocation(
					(View) findViewById(R.id.mypopwindow), // 设置layout在PopupWindow中显示的位置
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			mFlag = 1;
			break;
		}
		// 结果排序
		case R.id.tourist_select_update: {
			Animation rotateAnimation = AnimationUtils.loadAnimation(context,
					R.anim.rotate180);
			tourist_select_update180.startAnimation(rotateAnimation);
			featureSortPopWindows = new FeatureSortPopWindows(
					TouristSelectActivity.this, itemsOnClick, null, 2);
			// 显示窗口
			featureSortPopWindows.showAtLocation(
					(View) findViewById(R.id.mypopwindow), // 设置layout在PopupWindow中显示的位置
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			mFlag = 2;
			break;
		}
		}
	}

	/**
	 * 获取数据
	 * 
	 * @param url
	 */
	private void getData(String url) {
		// Every request first switches the screen to the loading layout; the callbacks below
		// replace it with content, the empty view or the retry view.
		Utils.showLoading(xListview, mLoadingLayout, mLoadingNoresult,
				mLoadingAgain);
		// 设置主题
		String themeParam;
		// The intent theme is added to every request, including filtered ones that already carry
		// their own theme parameter; for theme "t1" on page 2 the suffix is "&/theme/t1&p=2".
		if (theme != null && theme.length() > 0) {
			themeParam = "&/theme/" + theme;
		} else {
			themeParam = "";
		}
		LogUtil.e("TouristSelectActivity---url=", url + themeParam + "&p=" + page);
		// The reply arrives later through the handler callbacks, so code after getData runs before
		// any rows are added.
		HttpUtil.get(url + themeParam + "&p=" + page, null,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						// Only status 200 is processed; any other success code leaves the loading
						// layout showing.
						if (statusCode == 200) {
							try {
								// 数据成功被返回
								if (response.getInt("errno") == 0) {
									// 获取对应目的地景区的小封面
									String cityCover = response
											.getString("citycover");
									// 获取数据
									String data = response.getString("data");
									// The data field is first read as a string so an empty reply
									// can be recognised before it is parsed as an array.
									LogUtil.e("data", data);
									if (data.equals("[]")
											|| TextUtils.isEmpty(data)
											|| data.equals("null")) {
										// Empty data ends paging; on page 1 it clears the list and
										// shows the no-result view, while on later pages the rows
										// already shown stay.
										isEnd = true;
										// 第一页无数据
										if (page == 1) {
											mList.clear();
											adapter.notifyDataSetChanged();
											Utils.showEmptyText(xListview,
													mLoadingLayout,
													mLoadingNoresult,
													mLoadingAgain);
										} else {
											Utils.showContent(xListview,
													mLoadingLayout,
													mLoadingNoresult,
													mLoadingAgain);
										}
										return;
									}

									// A missing field or a row that is not an object throws here
									// or in the loop and lands in the catch below, which shows the
									// retry view.
									JSONArray json = response
											.getJSONArray("data");
									ArrayList<TouristEntity> rows = new ArrayList<TouristEntity>();
									for (int i = 0; i < json.length(); i++) {
										JSONObject jsonObject = (JSONObject) json
												.get(i);
										TouristEntity tourist = new TouristEntity();
										// The cover and the iscombo flag come from the top level
										// of the reply, so every row of one page gets the same two
										// values.
										tourist.setTitleCover(cityCover);
										tourist.setId(jsonObject
												.getString("id"));
										tourist.setName(jsonObject
												.getString("name"));
										tourist.setCover(jsonObject
												.getString("cover"));
										tourist.setPrice(jsonObject
												.getString("price"));
										tourist.setTag_id(jsonObject
												.getString("tag_id"));
										tourist.setCid(jsonObject
												.getString("cid"));
										tourist.setCity(jsonObject
												.getString("city"));
										tourist.setVideoUrl(jsonObject
												.getString("videourl"));
										tourist.setIscombo(response
												.getString("iscombo"));

										rows.add(tourist);
									}
									mList.addAll(rows);
									// Advanced only after a whole page parses. If a row throws,
									// no row of the page is kept and the same page is
									// requested next time.
									page++;

									// Only reached after a full page parsed; the list is redrawn
									// and the content view replaces the loading layout.
									adapter.notifyDataSetChanged();
									Utils.showContent(xListview, mLoadingLayout,
											mLoadingNoresult, mLoadingAgain);
								} else {
									// A nonzero errno shows the server's error text and offers
									// retry; page is not advanced.
									Utils.showToast(response.getString("error"),
											TouristSelectActivity.this);
									Utils.showAgainText(xListview, mLoadingLayout,
											mLoadingNoresult, mLoadingAgain);
								}
							} catch (Exception e) {
								e.printStackTrace();
								Utils.showAgainText(xListview, mLoadingLayout,
										mLoadingNoresult, mLoadingAgain);
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						// Both failure overloads end here with a toast and the retry view, so a
						// tap on the retry text repeats the same page.
						Utils.showToast("由于网络问题，请稍后再试^0^", context);
						Utils.showAgainText(xListview, mLoadingLayout,
								mLoadingNoresult, mLoadingAgain);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// A reply that is not JSON (an HTML error page) comes here: it fails as one without a body.
						onFailure(statusCode, headers, throwable, (JSONObject) null);
					}
				});
	}

	/**
	 * After one second the list and paging state are reset and page 1 is requested again; a new
	 * adapter over the same mList is then set.
	 */
	@Override
	public void onRefresh() {
		// xListview刷新
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 刷新
				mList.clear();
				isEnd = false;
				page = 1;
				if (mFlag == 1 || mFlag == 2) {
					getData(mcurrentURL);
				} else {
					getData(mURL);
				}
				adapter = new TouristSelectAdapter(context, mList, options, 0);
				xListview.setAdapter(adapter);
				// Stops the pull indicators straight away, without waiting for the reply that
				// getData started.
				onLoad();
			}
		}, 1000);
	}

	/**
	 * After one second the next page of the active query is requested unless isEnd is set; the
	 * indicators stop either way.
	 */
	@Override
	public void onLoadMore() {
		// xListview加载
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isEnd) {
					if (mFlag == 1 || mFlag == 2) {
						getData(mcurrentURL);
					} else {
						getData(mURL);
					}
				} else {
					Utils.showToast("已显示全部数据", context);
				}
				onLoad();
			}
		}, 1000);
	}

	private void onLoad() {
		xListview.stopRefresh();
		xListview.stopLoadMore();
		// Shows the time of the pull itself, formatted in the device's locale.
		xListview.setRefreshTime(new Date().toLocaleString());
	}

	// 筛选
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Each choice closes the popup; the three that change the query also reset isEnd, page
			// and mList before loading page 1.
			switch (v.getId()) {
			case R.id.sort_finish1: {
				featureSortPopWindows.dismiss();
				featureSortPopWindows
						.getViewsData(new FeatureSortPopWindows.getMyView() {
							@Override
							public void getResult(String data) {
								// The popup hands back its selection as a string that is appended
								// as the theme parameter to the city URL.
								mcurrentURL = mURL + "&theme=" + data;
								isEnd = false;
								page = 1;
								mList.clear();
								getData(mcurrentURL);
								LogUtil.e("featureSortPopWindows1", "getResult=="
										+ data);
							}
						});
				break;
			}
			case R.id.sort_finish2: {
				featureSortPopWindows.dismiss();
				break;
			}
			case R.id.sort_renqi: {
				isEnd = false;
				featureSortPopWindows.dismiss();
				// The two sort choices differ only in the st value, 2 here and 1 below; each
				// replaces any earlier filter, since both start again from mURL.
				mcurrentURL = mURL + "&st=" + 2;
				page = 1;
				mList.clear();
				getData(mcurrentURL);
				break;
			}
			case R.id.sort_price: {
				featureSortPopWindows.dismiss();
				mcurrentURL = mURL + "&st=" + 1;
				isEnd = false;
				page = 1;
				mList.clear();
				getData(mcurrentURL);
				break;
			}

			default:
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session calls are paired here and in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the shared image loader's memory cache when this screen is destroyed.
		imageLoader.clearMemoryCache();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Closes an open popup so it does not outlive the paused screen; the next click builds a
		// new one.
		if (featureSortPopWindows != null) {
			featureSortPopWindows.dismiss();
			featureSortPopWindows = null;
		}

	}

	/**
	 * 选择城市通信
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Requires the result code to be 101 and data to be non-null; a cancelled pick or a null
		// city name changes nothing.
		if (resultCode == CHOOSECITY_CODE && data != null) {
			String choosecity = data.getExtras().getString("cityname");
			if (choosecity != null) {
				btntitles.setText(choosecity + "景区");
				mCity = choosecity;
				// The chosen city is saved as "mycity" so a later launch without a city extra
				// opens on it.
				sharedPreferences.edit().putString("mycity", mCity).commit();
				// Rebuilding mURL also discards any active filter or sort, since mcurrentURL is
				// set to the plain city URL.
				mURL = baseUrl + mCity;
				mcurrentURL = mURL;
				isEnd = false;
				mList.clear();
				page = 1;
				getData(mURL);
			}

		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Hides the icon area while a finger moves over the list and shows it again on release.
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP: { // 当手指离开的时候
			tourist_select_isshow.setVisibility(View.VISIBLE); // 场景图标区域显示
			break;
		}
		case MotionEvent.ACTION_MOVE: { // 当手指滑动的时候
			tourist_select_isshow.setVisibility(View.INVISIBLE);
			break;
		}
		default:
			break;
		}
		// Returning false leaves the event to the list, so scrolling and pulling still work.
		return false;
	}
}
