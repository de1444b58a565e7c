/*
 * Shows a paged list of tourist spots for one city, fetched as JSON and fed into an XListView.
 * onActivityCreated works out the city, binds the views through findView, then calls getData with
 * the city URL. Refresh, load-more, retry and the sort/theme pop-up all change the shared page,
 * isEnd, mList and URL fields before calling getData again. getData appends the parsed rows to
 * mList, which the adapter also holds, and advances page only after a non-empty page is read.
 * mFlag records which pop-up was opened, and that picks mURL or mcurrentURL for later refresh and
 * load-more calls.
 */
package com.dalvinia.travel.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvinia.travel.R;
import com.dalvinia.travel.adapter.TouristSelectAdapter;
import com.dalvinia.travel.bean.TouristEntity;
import com.dalvinia.travel.function.FeatureSortPopWindows;
import com.dalvinia.travel.function.LogUtil;
import com.dalvinia.travel.function.SortResultPopWindows;
import com.dalvinia.travel.function.XListView;
import com.dalvinia.travel.util.HttpUtil;
import com.dalvinia.travel.util.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is its own click, list (refresh/load-more) and touch listener, so each of those
 * callbacks is routed to the methods below.
 */
public class TouristSelect extends Fragment implements View.OnClickListener, XListView.IXListViewListener, View.OnTouchListener {
	/**
	 * Stays empty if neither the argument nor the saved preference holds a city; the request URL
	 * then ends in "city=".
	 */
	private String mCity = "";
	private View view;
	private final String TAG = "TouristSelect";
	private TextView tourist_select_loading_text;
	private LinearLayout mLoadingLayout;
	private LinearLayout mLoadingAgain;
	private LinearLayout mLoadingNoresult;
	private ImageView mIcon;
	private RelativeLayout btntitle;
	private ImageView tourist_select_location, tourist_select_cover, tourist_select_rotate720, tourist_select_update180;
	private LinearLayout tourist_select_choose, tourist_select_update, tourist_select_isshow;
	private Context context;
	private String url = "https://www.travel-guide.example/new/mahang/featurejq.html?city=";
	/**
	 * The city URL with no sort or theme added; each filter is appended to this, not to
	 * mcurrentURL, so filters replace one another rather than stack.
	 */
	private String mURL = "https://www.travel-guide.example/new/mahang/featurejq.html?city=";
	private String baseUrl = "https://www.travel-guide.example/new/mahang/featurejq.html?city=";
	/**
	 * The URL with the last chosen sort or theme, used by retry and, once mFlag is 1 or 2, by
	 * refresh and load-more.
	 */
	private String mcurrentURL = "";
	private XListView xListview;
	/**
	 * The same list object is passed to the adapter, so clearing or adding here followed by
	 * notifyDataSetChanged updates the screen.
	 */
	private ArrayList<TouristEntity> mList = null;
	private Intent mIntent;
	
	private SortResultPopWindows sortResultPopWindows;
	private FeatureSortPopWindows featureSortPopWindows;
	// 缓存
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private TouristSelectAdapter adapter;
	private DisplayImageOptions options;
	private SharedPreferences sp;
	// 分页加载的变量
	private int page = 1;
	// 根据分页加载数据给出是否到了最末尾结束的标记。
	private Boolean isEnd = false;
	private RelativeLayout sort_title;
	private Handler mHandler = null;
	/**
	 * 0 until a pop-up is opened; 1 after the choose button, 2 after the update button.
	 */
	private int mFlag=0;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Images get corners rounded with radius 20 and show the loading drawable while loading,
		// for an empty URI and on failure.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading).showImageForEmptyUri(R.drawable.loading)
				.showImageOnFail(R.drawable.loading).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(20)).build();
		// getArguments() must not be null here, so the fragment has to be created with a Bundle.
		mCity = getArguments().getString("city");
		// 如果当前城市不能获取或者空白，则读取保存在本地的最后一次访问城市
		if (mCity == null || mCity.equals("")) {
			// context was set in onCreate, which runs before onActivityCreated.
			sp = context.getSharedPreferences("city", Context.MODE_PRIVATE);
			mCity = sp.getString("mycity", "");
		}
		// Must run before getData, which uses xListview, the loading layouts and the adapter that
		// findView creates.
		findView();
		mURL = url + mCity;
		mcurrentURL = mURL;
		getData(mURL);
		LogUtil.e(TAG, "mCity==" + mCity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept in a field because findView looks everything up through it
		// later.
		view = inflater.inflate(R.layout.tourist_select, null, false);
		return view;

	}

	private void findView() {

		sort_title = (RelativeLayout) view.findViewById(R.id.sort_title);

		sort_title.setVisibility(View.GONE);

		tourist_select_loading_text = (TextView) view.findViewById(R.id.tourist_select_loading_text);
		tourist_select_loading_text.setOnClickListener(this);

		mLoadingLayout = (LinearLayout) view.findViewById(R.id.tourist_select_loading_layout);
		mLoadingAgain = (LinearLayout) view.findViewById(R.id.tourist_select_loading_again_layout);
		mLoadingNoresult = (LinearLayout) view.findViewById(R.id.tourist_select_loading_noresult_layout);

		mIcon = (ImageView) view.findViewById(R.id.tourist_select_loading_icon);

		// Spins the loading icon while the loading layout is visible.
		Animation mRotate = AnimationUtils.loadAnimation(context, R.anim.rotate);
		mIcon.startAnimation(mRotate);

		btntitle = (RelativeLayout) view.findViewById(R.id.tourist_select_btn_title);
		btntitle.setOnClickListener(this);
		tourist_select_location = (ImageView) view.findViewById(R.id.tourist_select_location);
		tourist_select_location.setOnClickListener(this);
		tourist_select_cover = (ImageView) view.findViewById(R.id.tourist_select_cover);
		tourist_select_rotate720 = (ImageView) view.findViewById(R.id.tourist_select_rotate720);
		tourist_select_update180 = (ImageView) view.findViewById(R.id.tourist_select_update180);

		tourist_select_choose = (LinearLayout) view.findViewById(R.id.tourist_select_choose);
		tourist_select_choose.setOnClickListener(this);
		tourist_select_update = (LinearLayout) view.findViewById(R.id.tourist_select_update);
		tourist_select_isshow = (LinearLayout) view.findViewById(R.id.tourist_select_isshow);
		tourist_select_update.setOnClickListener(this);
		xListview = (XListView) view.findViewById(R.id.tourist_select_xlist);
		// Enabling both makes the list call onRefresh and onLoadMore below.
		xListview.setPullLoadEnable(true);
		xListview.setPullRefreshEnable(true);
		xListview.setXListViewListener(this);

		mList = new ArrayList<TouristEntity>();

		adapter = new TouristSelectAdapter(context, mList, options, -1);
		xListview.setAdapter(adapter);
		// The touch listener hides the bottom button bar while the list is dragged.
		xListview.setOnTouchListener(this);
		// Created on the main thread; refresh and load-more post their delayed work to it.
		mHandler = new Handler();

	}

	// 实现滚动条
	@SuppressWarnings("unused")
	private void setScrollBar() {
		try {
			// Uses reflection to swap the fast-scroll thumb for R.drawable.scroll. Any exception,
			// such as the field not existing on the running platform, is swallowed and the default
			// thumb stays.
			Field f = AbsListView.class.getDeclaredField("mFastScroller");
			f.setAccessible(true);
			Object o = f.get(xListview);
			f = f.getType().getDeclaredField("mThumbDrawable");
			f.setAccessible(true);
			Drawable drawable = (Drawable) f.get(o);
			Drawable drawable1 = this.getResources().getDrawable(R.drawable.scroll);
			f.set(o, drawable1);
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Retry re-requests the current page from mcurrentURL, which equals mURL until a sort or
		// theme is chosen.
		case R.id.tourist_select_loading_text:
			getData(mcurrentURL);
			break;
		case R.id.tourist_select_choose:
			Animation alphaAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate720);
			tourist_select_rotate720.startAnimation(alphaAnimation);
			// The pop-up is kept in a field because itemsOnClick dismisses it and reads its theme
			// choice. The last argument is 1 here and 2 below, matching mFlag.
			featureSortPopWindows = new FeatureSortPopWindows(TouristSelect.this.context, itemsOnClick, null,1);
			featureSortPopWindows.showAtLocation((View) view.findViewById(R.id.mypopwindow), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			mFlag=1;
			break;
		case R.id.tourist_select_update:
			Animation alpha = AnimationUtils.loadAnimation(context, R.anim.rotate180);
			tourist_select_update180.startAnimation(alpha);
			featureSortPopWindows = new FeatureSortPopWindows(TouristSelect.this.context, itemsOnClick, null,2);
			featureSortPopWindows.showAtLocation((View) view.findViewById(R.id.mypopwindow), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			mFlag=2;
			break;
		default:
			break;
		}
	}

	

	private void getData(String url) {
		// The loading layout is shown before the request, and one of the callbacks below replaces
		// it.
		Utils.showLoading(xListview, mLoadingLayout, mLoadingNoresult, mLoadingAgain);
		AsyncHttpClient client = new AsyncHttpClient();
		
		LogUtil.e("TouristSelect---url=", url + "&p=" + page );
		// A reply for a page that is no longer the one awaited (a second load-more, a refresh or a
		// new sort was sent before it came) is dropped, so no page is added twice or skipped.
		final int requested = page;
		// The page is appended as a query parameter: for a city X on page 3 the request is
		// "...featurejq.html?city=X&p=3".
		HttpUtil.get(url + "&p=" + page, null, new JsonHttpResponseHandler() {
			public void onSuccess(int statuCode, Header[] headers, JSONObject response) {
				super.onSuccess(statuCode, headers, response);
				// A success callback with any status other than 200 changes nothing and leaves the
				// loading view shown.
				if (statuCode == 200 && requested == page) {
					// Rows added before a bad item are taken out again in the catch.
					int before = mList.size();
					try {
						int result = response.getInt("errno");
						if (result == 0) {
							String cityCover = response.getString("citycover");
							String data = response.getString("data");
							LogUtil.e("data", data);
							// An empty page sets isEnd, so later load-more calls only show a
							// toast. On page 1 the list is emptied and the no-result view is
							// shown.
							if (data.equals("[]") || TextUtils.isEmpty(data) || data.equals("null")) {
								isEnd = true;
								if (page == 1) {
									mList.clear();
									adapter.notifyDataSetChanged();
									Utils.showEmptyText(xListview, mLoadingLayout, mLoadingNoresult, mLoadingAgain);
								} else {
									Utils.showContent(xListview, mLoadingLayout, mLoadingNoresult, mLoadingAgain);
								}
							} else {
								JSONArray json = response.getJSONArray("data");
								for (int i = 0; i < json.length(); i++) {
									JSONObject jsonObject = (JSONObject) json.get(i);
									TouristEntity tourist = new TouristEntity();
									// citycover and iscombo are read from the top level of the
									// response, so every row of one page gets the same values.
									tourist.setTitleCover(cityCover);
									tourist.setId(jsonObject.getString("id"));
									tourist.setName(jsonObject.getString("name"));
									tourist.setCover(jsonObject.getString("cover"));
									tourist.setCity(jsonObject.getString("city"));
									tourist.setPrice(jsonObject.getString("price"));
									tourist.setTag_id(jsonObject.getString("tag_id"));
									tourist.setCid(jsonObject.getString("cid"));
									tourist.setVideoUrl(jsonObject.getString("videourl"));
									tourist.setIscombo(response.getString("iscombo"));
									mList.add(tourist);
								}
								// page moves forward only after the whole page has been parsed, so
								// the next load-more asks for the following page.
								page++;
								adapter.notifyDataSetChanged();
								Utils.showContent(xListview, mLoadingLayout, mLoadingNoresult, mLoadingAgain);
							}

						} else {
							Utils.showToast(response.getString("error"), context);
							Utils.showAgainText(xListview, mLoadingLayout, mLoadingNoresult, mLoadingAgain);
						}
					} catch (Exception e) {
						e.printStackTrace();
						// For example, if before was 10 and three rows were added before a bad
						// item, the list is cut back to 10. page is unchanged, so a retry asks for
						// the same page again.
						mList.subList(before, mList.size()).clear();
						Utils.showAgainText(xListview, mLoadingLayout, mLoadingNoresult, mLoadingAgain);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				// A toast and the retry view are shown for any network or HTTP failure that
				// carries a JSON body or none.
				Utils.showToast("由于网络问题，请稍后再试^0^", context);
				Utils.showAgainText(xListview, mLoadingLayout, mLoadingNoresult, mLoadingAgain);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// A reply that is not JSON (an HTML error page) comes here: it fails as one without a body.
				onFailure(statusCode, headers, throwable, (JSONObject) null);
			}
		});
	}



	@Override
	public void onRefresh() {
		// After a 1 second delay, the list, page and isEnd are reset and page 1 is fetched again.
		// mURL is used if no pop-up was opened, otherwise mcurrentURL.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mList.clear();
				isEnd = false;
				page = 1;
				if (mFlag!=1&&mFlag!=2) {
					getData(mURL);
				}else {
					getData(mcurrentURL);
				}
				
				// The new adapter wraps the same mList, so rows from the pending reply still
				// appear in it.
				adapter = new TouristSelectAdapter(context, mList, options, -1);
				xListview.setAdapter(adapter);
				// The refresh header is stopped right after the request is sent, not when the
				// reply arrives.
				onLoad();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {

				// isEnd is set by getData when a page comes back empty, and is cleared only by
				// refresh or a new sort or theme.
				if (!isEnd) {
					if (mFlag!=1&&mFlag!=2) {
						getData(mURL);
					}else {
						getData(mcurrentURL);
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
		// The header shows the time of the last pull, formatted with the deprecated
		// Date.toLocaleString.
		xListview.setRefreshTime(new Date().toLocaleString());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// ImageLoader is a process-wide singleton, so this clears cached bitmaps for every screen
		// that uses it.
		imageLoader.clearMemoryCache();
	}



	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false lets the list still handle the event and scroll. The bar hides on move
		// and comes back on up or cancel.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:			
			break;
		case MotionEvent.ACTION_MOVE:
			tourist_select_isshow.setVisibility(View.INVISIBLE);
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			tourist_select_isshow.setVisibility(View.VISIBLE);
			break;
		}
		return false;
	}
	// 弹出框中排序、主题筛选按钮的监听
		private View.OnClickListener itemsOnClick = new View.OnClickListener() {

			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.sort_price:
					featureSortPopWindows.dismiss();
					// Built from mURL, so for a city X it becomes "...city=X&st=1", and any
					// earlier sort or theme is dropped.
					mcurrentURL=mURL+"&st="+1;
					isEnd = false;
					page = 1;
					mList.clear();
					getData(mcurrentURL);
					break;
				case R.id.sort_renqi:
					isEnd = false;
					featureSortPopWindows.dismiss();
					mcurrentURL=mURL+"&st="+2;
					page = 1;
					mList.clear();
					getData(mcurrentURL);
					break;
				case R.id.sort_finish1:
					featureSortPopWindows.dismiss();
					// The pop-up passes the chosen theme string to getResult, which resets paging
					// and reloads from page 1 with "&theme=" added.
					featureSortPopWindows.getViewsData(new FeatureSortPopWindows.getMyView() {						
						@Override
						public void getResult(String data) {
							mcurrentURL=mURL+"&theme="+data;
							isEnd = false;
							page = 1;
							mList.clear();
							getData(mcurrentURL);
							LogUtil.e("featureSortPopWindows1", "getResult=="+data);
						}
					});
					break;
				// This button only closes the pop-up; the URL and list stay as they were.
				case R.id.sort_finish2:
					featureSortPopWindows.dismiss();
					break;
				default:
					break;
				}
			}
		};
}
