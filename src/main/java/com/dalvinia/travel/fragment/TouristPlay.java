/*
 * Shows a paged, pull-to-refresh list of combo entries for one city, fetched as JSON from the
 * getcombo endpoint with tagid 3. onActivityCreated chooses the city, finds the views and calls
 * initData, which connects the list, its FoodAdapter and the first getData call. Every accepted
 * reply is parsed into FoodBean rows added to the shared list, and page advances only when a
 * non-empty page parses without error. Pulling down resets page, isEnd and the adapter and
 * reloads, while pulling up fetches the next page until an empty reply sets isEnd.
 */
package com.dalvinia.travel.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvinia.travel.R;
import com.dalvinia.travel.adapter.FoodAdapter;
import com.dalvinia.travel.bean.FoodBean;
import com.dalvinia.travel.function.LogUtil;
import com.dalvinia.travel.function.XListView;
import com.dalvinia.travel.util.HttpUtil;
import com.dalvinia.travel.util.Utils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself as the XListView listener, so pull-down reaches onRefresh and pull-up reaches
 * onLoadMore.
 */
public class TouristPlay extends Fragment implements XListView.IXListViewListener{
	private View view;
	private Context context;
	private XListView fragment_play_listview;// 主列表
	private LinearLayout mLoadingLayout, mLoadingAgain, mLoadingNoresult;// 刷新
																	// 重新加载
																	// 没有数据
	private FoodAdapter adapter;
	/**
	 * Backing list for the adapter; onRefresh empties this same object rather than creating a new
	 * one.
	 */
	private ArrayList<FoodBean> list;
	private Handler mHandler;
	private ImageView mIcon;
	private TextView tourist_select_loading_text;
	/**
	 * Reused for each entry in the parse loop and left pointing at the last row added.
	 */
	private FoodBean ticket;
	/**
	 * Shared ImageLoader singleton, used here only for clearing its memory cache in onDestroy.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	/**
	 * City query parameter, chosen once in onActivityCreated.
	 */
	private String city = "";
	private SharedPreferences sp;
	private String mUrl = "https://www.travel.example/new/combo/getcombo.html";
	/**
	 * Page number the next request asks for; starts at 1 and is raised only after a full page of
	 * rows is added.
	 */
	private int page = 1;
	/**
	 * Becomes true on an empty reply and stops load-more requests until onRefresh clears it.
	 */
	private Boolean isEnd = false;
	private String TAG="TouristPlay";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept in a field because the later lookups and the context all come from this view.
		view = inflater.inflate(R.layout.fragment_play, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context = view.getContext();
		// Row images use the loading drawable while loading, for an empty URI and on failure, are
		// cached in memory and on disk, respect EXIF orientation and are drawn with corners of
		// radius 20.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loading)
				.showImageForEmptyUri(R.drawable.loading)
				.showImageOnFail(R.drawable.loading).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(20)).build();
		// A non-empty "city" argument is used as is; otherwise the "mycity" entry of the "city"
		// preferences is read, with an empty string as its default.
		city = getArguments().getString("city");
		if (city == null || city.equals("")) {
			sp = context.getSharedPreferences("city", Context.MODE_PRIVATE);
			city = sp.getString("mycity", "");
		}
		LogUtil.e("TouristTicket=", city);
		// findviewById must run first, since initData sets the adapter and listener on the list
		// view it finds.
		findviewById();
		initData();
	}

	private void findviewById() {
		mLoadingLayout = (LinearLayout) view
				.findViewById(R.id.fragment_play_loading_layout);
		mLoadingAgain = (LinearLayout) view
				.findViewById(R.id.fragment_play_loading_again_layout);
		mLoadingNoresult = (LinearLayout) view
				.findViewById(R.id.fragment_play_loading_noresult_layout);
		tourist_select_loading_text = (TextView) view
				.findViewById(R.id.tourist_select_loading_text);
		// The loading text works as a retry button for the page still held in page.
		tourist_select_loading_text.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getData();
			}
		});
		mIcon = (ImageView) view.findViewById(R.id.tourist_select_loading_icon);
		Animation mRotate = AnimationUtils.loadAnimation(view.getContext(),
				R.anim.rotate);
		mIcon.startAnimation(mRotate);
		fragment_play_listview = (XListView) view
				.findViewById(R.id.fragment_play_listview);
	}

	private void initData() {
		mHandler = new Handler();
		// Pull-down and pull-up are both turned on and reported to this fragment.
		fragment_play_listview.setPullLoadEnable(true);
		fragment_play_listview.setPullRefreshEnable(true);
		fragment_play_listview.setXListViewListener(this);
		list = new ArrayList<FoodBean>();
		// The adapter is built over this list, so rows appended later appear after
		// notifyDataSetChanged.
		adapter = new FoodAdapter(view.getContext(), list, options);
		fragment_play_listview.setAdapter(adapter);
		// The first request is sent last, once list and adapter exist for its reply to fill.
		getData();
	}

	private void getData() {
		// Each request, including load-more and retry, first switches to the loading layout.
		Utils.showLoading(fragment_play_listview, mLoadingLayout, mLoadingNoresult,
				mLoadingAgain);
		// For example, page 2 and city Chengdu give getcombo.html?tagid=3&p=2&city=Chengdu.
		String url = mUrl + "?tagid=" + 3 + "&p=" + page + "&city=" + city;
		// A reply for a page that is no longer the one awaited (a second load-more or a refresh was
		// sent before it came) is dropped, so no page is added twice or skipped.
		final int requested = page;
		HttpUtil.get(url, null, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// Replies with a status other than 200 are ignored here and leave the view as
				// getData set it.
				if (statusCode == 200 && requested == page) {
					// Rows added before a bad entry are taken out again in the catch.
					int before = list.size();
					try {
						int errno = response.getInt("errno");
						if (errno == 0) {
							JSONObject json = response.getJSONObject("data");
							String data = json.getString("combolist");
							// A JSON null reads back as "null" and an empty array as "[]", so
							// either means there are no more rows.
							if (data.equals("null") || data.equals("[]")) {
								isEnd = true;
								// On a later page the current rows stay and a toast reports the
								// end; on page 1 the empty layout is shown.
								if (page > 1) {
									Utils.showToast("没有其他内容了~", context);
									Utils.showContent(fragment_play_listview,
											mLoadingLayout, mLoadingNoresult,
											mLoadingAgain);
								} else {
									Utils.showEmptyText(fragment_play_listview,
											mLoadingLayout,
											mLoadingNoresult, mLoadingAgain);
								}
							} else {
								LogUtil.e("data", "data==" + data);
								JSONArray arrs = json
										.getJSONArray("combolist");
								// Every entry must have scenery, product[0].info and ticket[0]
								// with all the keys read below. Otherwise a JSONException jumps to
								// the catch, this page is not counted and the retry layout is
								// shown.
								for (int i = 0; i < arrs.length(); i++) {
									JSONObject js = arrs.getJSONObject(i);
									ticket = new FoodBean();
									JSONObject scenery = js.getJSONObject("scenery");
									String scenery_cover = scenery.getString("image");
									String scenery_id = scenery.getString("_id");
									String scenery_name = scenery.getString("name");
									String scenery_videourl = scenery.getString("videourl");
									String scenery_cid = scenery.getString("cid");
									String scenery_city = scenery.getString("city");
									String scenery_servid = scenery.getString("servid");
									String scenery_scenicId = scenery.getString("s_id");
									String scenery_iscombo = scenery.getString("iscombo");
									ticket.setScenery_name(scenery_name);
									ticket.setScenery_city(scenery_city);
									ticket.setScenery_id(scenery_id);
									ticket.setScenery_cid(scenery_cid);
									ticket.setScenery_image(scenery_cover);
									ticket.setScenery_iscombo(scenery_iscombo);
									ticket.setScenery_scenicId(scenery_scenicId);
									ticket.setScenery_servid(scenery_servid);
									ticket.setScenery_videourl(scenery_videourl);
									
									// Only index 0 of product and of ticket is used; an empty
									// array throws and the whole page is rolled back in the catch.
									JSONObject product = js.getJSONArray("product")
											.getJSONObject(0);
									JSONObject info = product.getJSONObject("info");
									String info_id = info.getString("_id");
									String infoId = info.getString("id");
									String info_name = info.getString("name");
									String info_image = info.getString("image_app");
									String info_price = info.getString("price");
									String info_marketPrice = info.getString("marketPrice");
									String info_servid = info.getString("servid");
									ticket.setInfo_id(info_id);
									ticket.setInfoId(infoId);
									ticket.setInfo_name(info_name);
									ticket.setInfo_image(info_image);
									ticket.setInfo_price(info_price);
									ticket.setInfo_marketPrice(info_marketPrice);
									ticket.setInfo_servid(info_servid);
									
									// distance, ticket_num, price and marketPrice are read from
									// the entry's top level.
									String distance = js.getString("distance");
									String ticket_num = js.getString("ticket_num");
									String price = js.getString("price");
									String marketPrice = js.getString("marketPrice");
									ticket.setDistance(distance);
									ticket.setPrice(price);
									ticket.setMarketPrice(marketPrice);
									ticket.setTicket_num(ticket_num);
									
									JSONObject jso = js.getJSONArray("ticket")
											.getJSONObject(0);
									String ticket_t_id = jso.getString("t_id");
									String ticket_price = jso.getString("price");
									String ticket_marketPrice = jso.getString("marketPrice");
									String ticket_name = jso.getString("ticketName");
									ticket.setTicket_t_id(ticket_t_id);
									ticket.setTicket_name(ticket_name);
									ticket.setTicket_marketPrice(ticket_marketPrice);
									ticket.setTicket_price(ticket_price);
									
									list.add(ticket);
								}
								// One notify after the loop redraws the list for the whole page at
								// once.
								adapter.notifyDataSetChanged();
								Utils.showContent(fragment_play_listview, mLoadingLayout,
										mLoadingNoresult, mLoadingAgain);
								// For example, once page 2 is added page becomes 3, so the next
								// load-more asks for p=3.
								page++;
							}
						} else {
							// A non-zero errno shows the server's "error" text and the retry layout.
							// The page is not changed.
							Utils.showToast(response.getString("error"), context);
							Utils.showAgainText(fragment_play_listview, mLoadingLayout,
									mLoadingNoresult, mLoadingAgain);
						}
					} catch (Exception e) {
						// Example: if 20 rows existed and the sixth entry of the reply is bad, the
						// five rows added at 20 to 24 are removed, leaving 20.
						list.subList(before, list.size()).clear();
						 Utils.showAgainText(fragment_play_listview, mLoadingLayout,
									mLoadingNoresult, mLoadingAgain);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				// A network or HTTP error shows the retry layout without changing page, so the
				// retry asks for the same page.
				Utils.showAgainText(fragment_play_listview, mLoadingLayout,
				mLoadingNoresult, mLoadingAgain);
				LogUtil.e(TAG, "onFailure==" + throwable.toString());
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
		// After a one-second delay, clears the rows, clears isEnd and goes back to page 1 before
		// reloading.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				list.clear();
				isEnd = false;
				page = 1;
				// A new adapter is bound to the emptied list so the view drops the old rows at
				// once.
				adapter = new FoodAdapter(view.getContext(), list,
						options);
				fragment_play_listview.setAdapter(adapter);
				getData();
				// The refresh header is closed as soon as the request is sent, not when it
				// returns.
				onLoading();
			}
		}, 1000L);
	}

	@Override
	public void onLoadMore() {
		// Half a second after the pull, the next page is fetched unless isEnd is set, in which
		// case only the end toast is shown.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isEnd) {
					getData();
				} else {
					Utils.showToast("没有其他内容了~", context);
				}
				onLoading();
			}
		}, 500L);
	}

	/**
	 * Ends both pull animations and shows the current local time as the last refresh time.
	 */
	private void onLoading() {
		fragment_play_listview.stopRefresh();
		fragment_play_listview.stopLoadMore();
		fragment_play_listview.setRefreshTime(new Date().toLocaleString());
	}
	
	 @Override
		public void onDestroy() {
			super.onDestroy();
			// Clearing the shared ImageLoader's memory cache removes cached bitmaps for every
			// screen, not only this one.
			imageLoader.clearMemoryCache();
		}
}
