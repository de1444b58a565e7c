/*
 * Shows a paged list of offers for one city, fetched as JSON from a remote endpoint and shown in
 * an XListView that supports pull-to-refresh and load-more. The lifecycle runs in order:
 * onCreateView inflates the root view, then onActivityCreated builds the image options, settles on
 * a city, binds the views and calls initData, which makes the first getData request. getData
 * parses each entry into a TicketBean, appends it to the list the adapter also holds, and advances
 * page. onRefresh clears that list and resets page and isEnd before it fetches again, while
 * onLoadMore asks for the next page unless isEnd is set. All callbacks run on the main thread, so
 * these fields are read and written there.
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
import com.dalvinia.travel.adapter.TouristAdapter;
import com.dalvinia.travel.bean.TicketBean;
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
 * 旅游
 */
public class TouristWater extends Fragment implements XListView.IXListViewListener {

	/**
	 * Root view inflated in onCreateView; onActivityCreated and every helper look up their views
	 * through it, so it must exist before they run.
	 */
	private View view;
	/**
	 * Reused for each parsed entry, which assigns it a new TicketBean before filling it in, so no
	 * bean is shared between rows.
	 */
	private TicketBean ticket;
	private XListView fragment_water_listview;
	/**
	 * Process-wide singleton; this fragment only uses it to clear the memory cache in onDestroy.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private LinearLayout mLoadingLayout;
	private LinearLayout mLoadingAgain;
	private LinearLayout mLoadingNoresult;
	private TouristAdapter adapter;
	private ArrayList<TicketBean> list;
	private DisplayImageOptions options;
	private Context context;
	private String city = "";
	private String mUrl = "https://www.travel-site.example/new/mahang/getcombo.html";
	/**
	 * Next page to request. It starts at 1, rises only after a non-empty page is parsed without
	 * error, and goes back to 1 on refresh.
	 */
	private int page = 1;
	/**
	 * Set when the server returns an empty combolist; it stops onLoadMore from sending more
	 * requests until a refresh clears it.
	 */
	private Boolean isEnd = false;
	private String tag = "TouristWater";
	private Handler mHandler;
	private SharedPreferences sp;
	private TextView tourist_select_loading_text;
	private ImageView mIcon;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_water, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context = view.getContext();
		// The loading drawable stands in while an image loads, for an empty URI and on failure;
		// images are cached in memory and on disk and drawn with corners rounded to radius 20.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loading)
				.showImageForEmptyUri(R.drawable.loading)
				.showImageOnFail(R.drawable.loading).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(20)).build();
		// The argument wins; if it is null or empty, the city stored under "mycity" is used, and
		// if none is stored the request is sent with an empty city value.
		city = getArguments().getString("city");
		if (city == null || city.equals("")) {
			sp = context.getSharedPreferences("city", Context.MODE_PRIVATE);
			city = sp.getString("mycity", "");
		}
		LogUtil.e(tag, city);
		// Views must be bound before initData, which configures the list view right away.
		findviewById();
		initData();
	}

	private void findviewById() {
		mLoadingLayout = (LinearLayout) view
				.findViewById(R.id.fragment_water_loading_layout);
		mLoadingAgain = (LinearLayout) view
				.findViewById(R.id.fragment_water_loading_again_layout);
		mLoadingNoresult = (LinearLayout) view
				.findViewById(R.id.fragment_water_loading_noresult_layout);
		tourist_select_loading_text = (TextView) view
				.findViewById(R.id.tourist_select_loading_text);
		// Tapping the loading text retries the request for the current page, for example after the
		// retry layout was shown.
		tourist_select_loading_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getData();
			}
		});
		mIcon = (ImageView) view.findViewById(R.id.tourist_select_loading_icon);
		Animation mRotate = AnimationUtils.loadAnimation(view.getContext(),
				R.anim.rotate);
		// The spinner animation is started once here and is not stopped by this class.
		mIcon.startAnimation(mRotate);
		fragment_water_listview = (XListView) view
				.findViewById(R.id.fragment_water_listview);
	}

	private void initData() {
		mHandler = new Handler();
		fragment_water_listview.setPullLoadEnable(true);
		fragment_water_listview.setPullRefreshEnable(true);
		// This fragment receives both pull gestures through onRefresh and onLoadMore.
		fragment_water_listview.setXListViewListener(this);
		// The adapter holds this same list, so appending to it and then calling
		// notifyDataSetChanged is enough to show new rows.
		list = new ArrayList<TicketBean>();
		adapter = new TouristAdapter(view.getContext(), list, options);
		fragment_water_listview.setAdapter(adapter);
		getData();
	}

	/**
	 * 从网络获取数据
	 */
	private void getData() {
		// Switches to the loading layout; every reply path below then switches to content, empty
		// or retry.
		Utils.showLoading(fragment_water_listview, mLoadingLayout,
				mLoadingNoresult, mLoadingAgain);
		// tagid is always 1, and the city is appended to the query as it is.
		// A reply for a page that is no longer the one awaited (a second load-more or a refresh was
		// sent before it came) is dropped, so no page is added twice or skipped.
		final int requested = page;
		// With page 2 and city "X", the URL ends in "?tagid=1&p=2&city=X".
		HttpUtil.get(mUrl + "?tagid=" + 1 + "&p=" + page + "&city=" + city,
				null, new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						// A reply with any other status, or a stale one, is ignored, and whatever
						// layout is currently shown stays.
						if (statusCode == 200 && requested == page) {
							// Rows added before a bad entry are taken out again in the catch.
							int before = list.size();
							try {
								if (response.getInt("errno") == 0) {
									JSONObject json = response
											.getJSONObject("data");
									// The list is first read as a string so that an empty reply,
									// "null" or "[]", can be caught before it is parsed as an
									// array.
									String data = json.getString("combolist");
									if (data.equals("null")
											|| data.equals("[]")) {
										isEnd = true;
										// On a later page the rows already loaded stay and a toast
										// says nothing more is left; on the first page the
										// empty-result layout is shown instead.
										if (page > 1) {
											Utils.showToast("没有其他内容了~", context);
											Utils.showContent(
													fragment_water_listview,
													mLoadingLayout,
													mLoadingNoresult,
													mLoadingAgain);
										} else {
											Utils.showEmptyText(fragment_water_listview, mLoadingLayout, mLoadingNoresult, mLoadingAgain);
										}
										return;
									}
									LogUtil.e(tag, "data==" + data);
									JSONArray arrs = json
											.getJSONArray("combolist");
									// Each getString or getJSONObject call throws when its key is
									// missing, so one incomplete entry sends the whole page to the
									// catch.
									for (int i = 0; i < arrs.length(); i++) {
										JSONObject js = arrs.getJSONObject(i);
										ticket = new TicketBean();
										JSONObject scenery = js
												.getJSONObject("scenery");
										String scenery_cover = scenery
												.getString("image");
										String scenery_id = scenery
												.getString("_id");
										String scenery_name = scenery
												.getString("name");
										String scenery_videourl = scenery
												.getString("videourl");
										String scenery_cid = scenery
												.getString("cid");
										String scenery_servid = scenery
												.getString("servid");
										String scenery_scenicId = scenery
												.getString("s_id");
										String scenery_city = scenery
												.getString("city");
										String scenery_iscombo = scenery
												.getString("iscombo");

										ticket.setScenery_city(scenery_city);
										ticket.setScenery_name(scenery_name);
										ticket.setScenery_id(scenery_id);
										ticket.setScenery_cid(scenery_cid);
										ticket.setScenery_image(scenery_cover);
										ticket.setScenery_iscombo(scenery_iscombo);
										ticket.setScenery_scenicId(scenery_scenicId);
										ticket.setScenery_servid(scenery_servid);
										ticket.setScenery_videourl(scenery_videourl);

										JSONArray jss = js
												.getJSONArray("product");
										// Only the first product is used. An empty product array
										// throws here, and the catch below then shows the retry
										// layout for the whole page.
										JSONObject json_ = jss.getJSONObject(0);
										JSONObject info = json_
												.getJSONObject("info");
										String info_id = info.getString("_id");
										String infoId = info.getString("id");
										String info_name = info
												.getString("name");
										String info_image = info
												.getString("image_app");
										String info_num = info
												.getString("room_num");
										String info_servid = info
												.getString("servid");

										ticket.setRoom_num(info_num);
										ticket.setInfo_id(info_id);
										ticket.setInfoId(infoId);
										ticket.setInfo_name(info_name);
										ticket.setInfo_image(info_image);
										ticket.setInfo_servid(info_servid);

										JSONArray room = info
												.getJSONArray("room");
										// Every room is read, but only the first one's values are
										// stored, so a bad key in a later room still fails the
										// page.
										for (int j = 0; j < room.length(); j++) {
											JSONObject jsons = room
													.getJSONObject(j);
											String room_hotel_id = jsons
													.getString("hotel_id");
											String room_productId = jsons
													.getString("productId");
											String room_hotel_name = jsons
													.getString("hotel_name");
											String room_type = jsons
													.getString("room_type");
											String room_price = jsons
													.getString("price");
											String room_marketPrice = jsons
													.getString("marketPrice");
											if (j == 0) {
												ticket.setRoom_hotel_id(room_hotel_id);
												ticket.setRoom_hotel_name(room_hotel_name);
												ticket.setRoom_marketPrice(room_marketPrice);
												ticket.setRoom_price(room_price);
												ticket.setRoom_productId(room_productId);
												ticket.setRoom_type(room_type);
											}
										}

										// These price and count fields come from the top level of
										// the entry, not from the product or the ticket.
										String distance = js
												.getString("distance");
										String price = js.getString("price");
										String ticket_num = js
												.getString("ticket_num");
										String marketPrice = js
												.getString("marketPrice");

										ticket.setDistance(distance);
										ticket.setPrice(price);
										ticket.setMarketPrice(marketPrice);
										ticket.setTicket_num(ticket_num);

										JSONArray tickets = js
												.getJSONArray("ticket");
										// As with rooms, only the first ticket is kept, although
										// each one is read.
										for (int k = 0; k < tickets.length(); k++) {
											JSONObject jso = tickets
													.getJSONObject(k);
											String ticket_t_id = jso
													.getString("t_id");
											String ticket_price = jso
													.getString("price");
											String ticket_marketPrice = jso
													.getString("marketPrice");
											String ticket_name = jso
													.getString("ticketName");
											if (k == 0) {
												ticket.setTicket_t_id(ticket_t_id);
												ticket.setTicket_name(ticket_name);
												ticket.setTicket_marketPrice(ticket_marketPrice);
												ticket.setTicket_price(ticket_price);
											}
										}

										list.add(ticket);
									}
									// The adapter is notified once, after the whole page has been
									// appended.
									adapter.notifyDataSetChanged();
									Utils.showContent(fragment_water_listview,
											mLoadingLayout, mLoadingNoresult,
											mLoadingAgain);
									// For example, when page 1 succeeds, page becomes 2 and the
									// next load-more requests p=2.
									page++;
								} else {
									// A nonzero errno shows the server's message and the retry
									// layout.
									Utils.showToast(response.getString("error"),
											context);
									Utils.showAgainText(fragment_water_listview,
											mLoadingLayout, mLoadingNoresult, mLoadingAgain);
								}
							} catch (Exception e) {
								list.subList(before, list.size()).clear();
								Utils.showAgainText(fragment_water_listview,
										mLoadingLayout, mLoadingNoresult, mLoadingAgain);
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						Utils.showAgainText(fragment_water_listview,
								mLoadingLayout, mLoadingNoresult, mLoadingAgain);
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
	 * 刷新
	 */
	@Override
	public void onRefresh() {
		// The reset runs on the main thread after a 1000 ms delay through the handler made in
		// initData.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				list.clear();
				isEnd = false;
				page = 1;
				// A new adapter around the same cleared list is set on the list view, so it
				// redraws from empty.
				adapter = new TouristAdapter(view.getContext(), list, options);
				fragment_water_listview.setAdapter(adapter);
				getData();
				// The refresh header is stopped as soon as the request is sent, not when the reply
				// arrives.
				onLoading();
			}
		}, 1000);
	}

	/**
	 * 加载
	 */
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Once isEnd is set, no request is made; only the toast is shown.
				if (!isEnd) {
					getData();
				} else {
					Utils.showToast("没有其他内容了~", context);
				}
				onLoading();
			}
		}, 500);
	}

	/**
	 * Stops both the pull and load-more indicators and stamps the header with the current time in
	 * the device locale's format.
	 */
	private void onLoading() {
		fragment_water_listview.stopRefresh();
		fragment_water_listview.stopLoadMore();
		fragment_water_listview.setRefreshTime(new Date().toLocaleString());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Because the loader is a singleton, this clears cached bitmaps for every other user of it
		// as well.
		imageLoader.clearMemoryCache();
	}

}
