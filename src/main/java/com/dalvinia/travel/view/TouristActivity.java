/*
 * Shows a city's tourist page: a header with a cover image and a pager of four fragments, each
 * given the current city. onCreate reads the saved city, shows any cached cover at once, requests
 * a fresh cover address and then builds the pager. A successful cover response starts
 * DownloadImageTask, which fetches the bitmap off the main thread, shows it and stores it in
 * ACache under "cityCover"; that cached copy is what the failure path and the next launch display.
 * Tab text colours follow the selected page through setcolor, and a city picked in
 * ChooseCityActivity refreshes the title, cover, saved city and pager.
 */
package com.dalvinia.travel.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvinia.travel.R;
import com.dalvinia.travel.adapter.FramentAdatper;
import com.dalvinia.travel.base.BaseFragmentActivity;
import com.dalvinia.travel.fragment.TouristFood;
import com.dalvinia.travel.fragment.TouristPlay;
import com.dalvinia.travel.fragment.TouristSelect;
import com.dalvinia.travel.fragment.TouristWater;
import com.dalvinia.travel.function.BitmapCache;
import com.dalvinia.travel.function.LogUtil;
import com.dalvinia.travel.util.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.afinal.simplecache.ACache;
import org.apache.http.Header;
import org.json.JSONObject;

public class TouristActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private RelativeLayout tourist_select_title, tourist_back;
	private Context context;
	private TextView tourist_ticket, tourist_water, tourist_food, tourist_play,
			select_title;
	private ImageView tourist_cover, tourist_share;
	private ACache mCache;
	private SharedPreferences sp;
	private ViewPager viewpager;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Starts empty and is replaced in onCreate by the saved "mycity" value; it is used both as the
	 * title prefix and as the cover query value.
	 */
	private String city = "";
	/**
	 * getCover appends the city to the end of this address, after "city=".
	 */
	private String url = "https://www.travel.example/new/"
			+ "mahang/getcoverbycity.html?city=";
	/**
	 * Page index to open first, 0 to 3, in the order the fragments are added in initView.
	 */
	private int currentId = 0;
	private static int CHOOSECITY_CODE = 101;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tourist);
		context = this;
		mCache = ACache.get(this);
		sp = this.getSharedPreferences("city", Context.MODE_PRIVATE);
		city = sp.getString("mycity", "");
		// The caller's "id" extra picks the starting tab; without it the first page opens.
		currentId = getIntent().getIntExtra("id", 0);
		findview();
		// Showing the cached cover before the request keeps the header from staying blank while
		// the network call runs.
		if (mCache.getAsBitmap("cityCover") != null) {
			tourist_cover.setImageBitmap(mCache.getAsBitmap("cityCover"));
		}
		getCover(url);
		initView();
	}

	private void findview() {
		select_title = (TextView) findViewById(R.id.select_title);
		// With no saved city the title is only the "景点" suffix.
		select_title.setText(city + "景点");
		tourist_select_title = (RelativeLayout) findViewById(R.id.tourist_select_title);
		tourist_select_title.setOnClickListener(this);
		tourist_back = (RelativeLayout) findViewById(R.id.tourist_back);
		tourist_back.setOnClickListener(this);
		tourist_ticket = (TextView) findViewById(R.id.tourist_ticket);
		tourist_ticket.setOnClickListener(this);
		tourist_water = (TextView) findViewById(R.id.tourist_water);
		tourist_water.setOnClickListener(this);
		tourist_food = (TextView) findViewById(R.id.tourist_food);
		tourist_food.setOnClickListener(this);
		tourist_play = (TextView) findViewById(R.id.tourist_play);
		tourist_play.setOnClickListener(this);
		tourist_cover = (ImageView) findViewById(R.id.tourist_cover);
		tourist_share = (ImageView) findViewById(R.id.tourist_share);
		tourist_share.setOnClickListener(this);
		viewpager = (ViewPager) findViewById(R.id.tourist_pager);
	}

	private void initView() {
		ArrayList<Fragment> list = new ArrayList<Fragment>();
		TouristSelect fragment_select = new TouristSelect();
		TouristWater fragment_water = new TouristWater();
		TouristFood frgment_food = new TouristFood();
		TouristPlay frgment_play = new TouristPlay();
		// One Bundle is shared by all four fragments, so each reads the same "city" argument.
		Bundle args = new Bundle();
		args.putString("city", city);
		fragment_select.setArguments(args);
		fragment_water.setArguments(args);
		frgment_food.setArguments(args);
		frgment_play.setArguments(args);
		list.add(fragment_select);
		list.add(fragment_water);
		list.add(frgment_food);
		list.add(frgment_play);
		FramentAdatper adatper = new FramentAdatper(getSupportFragmentManager(), list);
		viewpager.setAdapter(adatper);
		// setcolor is called directly because the page listener is attached only afterwards, so
		// this first selection would not recolour the tabs.
		viewpager.setCurrentItem(currentId);
		setcolor(currentId);
		viewpager.setOnPageChangeListener(new MyPagerListener());
		viewpager.setOffscreenPageLimit(currentId);
		// This later call sets the limit that takes effect; with four pages, a limit of 3 keeps
		// every other page alive whichever one is shown.
		viewpager.setOffscreenPageLimit(3);
	}

	class MyPagerListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Keeps the tab colours in step with the page, whether it changed by a swipe or by a
			// tab tap in onClick.
			setcolor(position);
		}

	}

	/**
	 * 字体颜色
	 * **/
	private void setcolor(int id) {
		// Highlights the tab whose index matches the page (0 ticket, 1 water, 2 food, 3 play) in
		// little_blue and greys the rest; any other index leaves the colours unchanged.
		switch (id) {
		case 0:
			tourist_ticket.setTextColor(context.getResources().getColor(
					R.color.little_blue));
			tourist_water.setTextColor(context.getResources().getColor(
					R.color.gray));
			tourist_food.setTextColor(context.getResources().getColor(
					R.color.gray));
			tourist_play.setTextColor(context.getResources().getColor(
					R.color.gray));
			break;
		case 1:
			tourist_ticket.setTextColor(context.getResources().getColor(
					R.color.gray));
			tourist_water.setTextColor(context.getResources().getColor(
					R.color.little_blue));
			tourist_food.setTextColor(context.getResources().getColor(
					R.color.gray));
			tourist_play.setTextColor(context.getResources().getColor(
					R.color.gray));
			break;
		case 2:
			tourist_ticket.setTextColor(context.getResources().getColor(
					R.color.gray));
			tourist_water.setTextColor(context.getResources().getColor(
					R.color.gray));
			tourist_food.setTextColor(context.getResources().getColor(
					R.color.little_blue));
			tourist_play.setTextColor(context.getResources().getColor(
					R.color.gray));
			break;
		case 3:
			tourist_ticket.setTextColor(context.getResources().getColor(
					R.color.gray));
			tourist_water.setTextColor(context.getResources().getColor(
					R.color.gray));
			tourist_food.setTextColor(context.getResources().getColor(
					R.color.gray));
			tourist_play.setTextColor(context.getResources().getColor(
					R.color.little_blue));
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tourist_back:
			finish();
			break;
		case R.id.tourist_ticket:
			// Tab taps only move the pager; the colour change arrives through MyPagerListener.
			viewpager.setCurrentItem(0);
			break;
		case R.id.tourist_water:
			viewpager.setCurrentItem(1);
			break;
		case R.id.tourist_food:
			viewpager.setCurrentItem(2);
			break;
		case R.id.tourist_play:
			viewpager.setCurrentItem(3);
			break;
		case R.id.tourist_select_title:
			Intent mIntent = new Intent(context, ChooseCityActivity.class);
			startActivityForResult(mIntent, CHOOSECITY_CODE);
			break;
		case R.id.tourist_share:
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
			intent.putExtra(Intent.EXTRA_TEXT,
					this.getResources().getString(R.string.doshare));
			startActivity(Intent.createChooser(intent, "分享"));
			break;
		}
	}

	private void getCover(String url) {
		// The query uses the city field as it is at call time, so onActivityResult sets city
		// before calling this.
		HttpUtil.get(url + city, null, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// Only status 200 goes on; if "citycover" is missing, getString throws, the error
				// is printed and the current image stays.
				if (statusCode == 200) {
					try {
						String cover = response.getString("citycover");
						DownloadImageTask task = new DownloadImageTask();
						// The download runs in an AsyncTask because this callback's result is
						// applied to the header view and the bitmap fetch must not block the main
						// thread.
						task.execute(cover);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				// fall back to the cached cover image
				if (mCache.getAsBitmap("cityCover") != null) {
					tourist_cover
							.setImageBitmap(mCache.getAsBitmap("cityCover"));
				}
			}
		});
	}

	private class DownloadImageTask extends AsyncTask<String, Integer, Bitmap> {
		@Override
		protected Bitmap doInBackground(String... params) {
			// params[0] is the cover address taken from the JSON response.
			return BitmapCache.getInstance().getBitmap(params[0]);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			tourist_cover.setImageBitmap(result);
			// Caching the bitmap lets the next onCreate and the failure callback show it without a
			// download.
			mCache.put("cityCover", result);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Runs only when the returned result code equals CHOOSECITY_CODE and an Intent came back;
		// its "cityname" extra holds the chosen city.
		if (resultCode == CHOOSECITY_CODE && data != null) {
			Bundle bd = data.getExtras();
			String cityName = bd.getString("cityname");
			LogUtil.e("choosecity=", cityName);
			if (cityName != null) {
				select_title.setText(cityName + "景点");
				city = cityName;
				getCover(url);
				// Saving under "mycity" means the next onCreate starts with this city.
				sp.edit().putString("mycity", city).commit();
				// Rebuilding the pager gives every fragment the new city in its arguments;
				// currentId is unchanged, so the originally opened tab is selected again.
				initView();
			}
		}
	}
}
