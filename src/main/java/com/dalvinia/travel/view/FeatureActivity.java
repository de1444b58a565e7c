/*
 * Shows a city's featured services as a tabbed ViewPager of four fragments, and each fragment gets
 * the current city in its arguments. The city comes from the launching intent's "city" extra,
 * URL-decoded, or else from the saved "mycity" preference; the "feature" extra picks the starting
 * page. The header cover is shown first from the ACache key "cityCover", then refreshed by a
 * request whose JSON gives an image URL, which is downloaded in the background and written back to
 * that key. Tapping the title or the location icon opens ChooseCityActivity; a returned city
 * replaces the current one, is saved, refetches the cover and rebuilds the pager on the first
 * page.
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
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvinia.travel.R;
import com.dalvinia.travel.adapter.FramentAdatper;
import com.dalvinia.travel.base.BaseFragmentActivity;
import com.dalvinia.travel.function.BitmapCache;
import com.dalvinia.travel.function.LogUtil;
import com.dalvinia.travel.util.HttpUtil;
import com.dalvinia.travel.util.Utils;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.afinal.simplecache.ACache;
import org.apache.http.Header;
import org.json.JSONObject;

public class FeatureActivity extends BaseFragmentActivity implements View.OnClickListener {

	private ViewPager viewpager;
	private boolean flag = false;
	public String id;
	private Context context;
	private TextView feature_play, feature_food, feature_stay;
	private ImageView feature_location, feature_areacover;
	private TextView feature_titles;
	private static int CHOOSECITY_CODE = 101;
	private RelativeLayout character_back, feature_title;
	private SharedPreferences sharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.feature);
		context = this;
		mCache = ACache.get(this);
		// Integer.valueOf throws NumberFormatException if the "feature" extra is absent or not
		// numeric; values 0 to 3 select the stay, food, play and shopping pages.
		id = this.getIntent().getStringExtra("feature");
		currentId = Integer.valueOf(id);

		city = this.getIntent().getStringExtra("city");
		sharedPreferences = getSharedPreferences("city",
				Context.MODE_PRIVATE);
		// A non-empty extra is decoded as UTF-8; if decoding fails the encoded text is kept. A
		// null or empty extra falls back to "mycity", which is an empty string if no city was ever
		// saved.
		if(null != city && city.length() != 0){
			try {
				city = URLDecoder.decode(city, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}else{
			city =  sharedPreferences.getString("mycity",
					"");
		}
		findview();

		// The cached cover is shown at once, so the header has an image while the network request
		// is still running.
		if (null != mCache.getAsBitmap("cityCover")) {
			feature_areacover.setImageBitmap(mCache
					.getAsBitmap("cityCover"));
		}
		// This must come after findview, because the callbacks write to feature_areacover, and
		// after the city is resolved, because the city is appended to the URL.
		getCover(url);
		initView();
		feature_titles.setText(city + "特色服务");
	}

	/**
	 * 控件查找
	 */
	private void findview() {
		character_back = (RelativeLayout) findViewById(R.id.character_back);
		character_back.setOnClickListener(this);
		viewpager = (ViewPager) findViewById(R.id.pager);
		feature_stay = (TextView) findViewById(R.id.feature_stay);
		feature_food = (TextView) findViewById(R.id.feature_food);
		feature_play = (TextView) findViewById(R.id.feature_play);
		feature_titles = (TextView) findViewById(R.id.feature_titles);
		feature_title = (RelativeLayout) findViewById(R.id.feature_title);
		feature_title.setOnClickListener(this);
		feature_location = (ImageView) findViewById(R.id.feature_location);
		feature_location.setOnClickListener(this);
		feature_areacover = (ImageView) findViewById(R.id.feature_areacover);
		// Each index matches the page order built in initView: 0 stay, 1 food, 2 play. The
		// shopping page at index 3 has no label.
		feature_stay.setOnClickListener(new MyOnClickListener(0));
		feature_food.setOnClickListener(new MyOnClickListener(1));
		feature_play.setOnClickListener(new MyOnClickListener(2));
	}

	/**
	 * viewpager初始化
	 */
	private void initView() {
		// The order of this list fixes the page indices that setcolor, MyOnClickListener and
		// onPageSelected rely on. One Bundle is shared as the arguments of all four fragments.
		ArrayList<Fragment> list = new ArrayList<Fragment>();
		FragmentStay fragmentStay = new FragmentStay();
		FragmentFood fragmentFood = new FragmentFood();
		FragmentPlay fragmentPlay = new FragmentPlay();
		FragmentShoping fragmentShoping =new FragmentShoping();
		//传city
		Bundle bundle = new Bundle();
		bundle.putString("city", city);
		fragmentStay.setArguments(bundle);
		fragmentFood.setArguments(bundle);
		fragmentPlay.setArguments(bundle);
		fragmentShoping.setArguments(bundle);
		list.add(fragmentStay);
		list.add(fragmentFood);
		list.add(fragmentPlay);
		list.add(fragmentShoping);
		// initView runs again after a city change, and the new adapter replaces the previous one.
		FramentAdatper adapter = new FramentAdatper(getSupportFragmentManager(), list);
		viewpager.setAdapter(adapter);
		// The page is set before the change listener is attached, so the labels are coloured
		// explicitly here instead of through onPageSelected.
		viewpager.setCurrentItem(currentId);
		flag = true;
		if (flag)
			setcolor(currentId);
		viewpager.setOnPageChangeListener(new MyOnPageChangeListener());
		// With four pages, a limit of 3 keeps every page alive once it is created, so switching
		// tabs does not rebuild fragments.
		viewpager.setOffscreenPageLimit(3);
	}

	/**
	 * The label for the given page index is coloured little_blue and the other two gray. Index 3
	 * and any other value gray all three. For example, setcolor(1) highlights only food.
	 */
	private void setcolor(int id) {
		switch (id) {
		case 0:
			feature_stay.setTextColor(context.getResources().getColor(
					R.color.little_blue));
			feature_food.setTextColor(context.getResources().getColor(
					R.color.gray));
			feature_play.setTextColor(context.getResources().getColor(
					R.color.gray));
			break;
		case 1:
			feature_stay.setTextColor(context.getResources().getColor(
					R.color.gray));
			feature_food.setTextColor(context.getResources().getColor(
					R.color.little_blue));
			feature_play.setTextColor(context.getResources().getColor(
					R.color.gray));
			break;
		case 2:
			feature_stay.setTextColor(context.getResources().getColor(
					R.color.gray));
			feature_food.setTextColor(context.getResources().getColor(
					R.color.gray));
			feature_play.setTextColor(context.getResources().getColor(
					R.color.little_blue));
			break;
		case 3:
			feature_stay.setTextColor(context.getResources().getColor(
					R.color.gray));
			feature_food.setTextColor(context.getResources().getColor(
					R.color.gray));
			feature_play.setTextColor(context.getResources().getColor(
					R.color.gray));
			break;

		default:
			feature_stay.setTextColor(context.getResources().getColor(
					R.color.gray));
			feature_food.setTextColor(context.getResources().getColor(
					R.color.gray));
			feature_play.setTextColor(context.getResources().getColor(
					R.color.gray));
			break;
		}
		flag = false;
	}

	/**
	 * Calling setCurrentItem fires onPageSelected, which recolours the labels. A click on the tab
	 * already stored in currentId does nothing.
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int position) {
			index = position;
		}

		@Override
		public void onClick(View v) {
			if (currentId != index) {
				currentId = index;
				viewpager.setCurrentItem(index);
			}
		}
	}

	public class MyOnPageChangeListener implements
			android.support.v4.view.ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		/*
		 * 选中页面时触发该方法
		 */
		@Override
		public void onPageSelected(int arg0) {
			Animation animation = null;
			setcolor(arg0);
			switch (arg0) {
			case 0:
				if (currIndex == 1) {
					animation = new TranslateAnimation(position_one, 0, 0, 0);
					feature_food.setTextColor(context.getResources().getColor(
							R.color.gray));
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(position_two, 0, 0, 0);
					feature_play.setTextColor(context.getResources().getColor(
							R.color.gray));
				}
				feature_stay.setTextColor(context.getResources().getColor(
						R.color.little_blue));
				break;
			case 1:
				if (currIndex == 0) {
					animation = new TranslateAnimation(0, position_one, 0, 0);
					feature_stay.setTextColor(context.getResources().getColor(
							R.color.gray));
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(position_two,
							position_one, 0, 0);
					feature_play.setTextColor(context.getResources().getColor(
							R.color.gray));
				}
				feature_food.setTextColor(context.getResources().getColor(
						R.color.little_blue));
				break;
			case 2:
				if (currIndex == 0) {
					animation = new TranslateAnimation(0, position_two, 0, 0);
					feature_stay.setTextColor(context.getResources().getColor(
							R.color.gray));
				} else if (currIndex == 1) {
					animation = new TranslateAnimation(position_one,
							position_two, 0, 0);
					feature_food.setTextColor(context.getResources().getColor(
							R.color.gray));
				}
				feature_play.setTextColor(context.getResources().getColor(
						R.color.little_blue));
				break;
			case 3:
				if (currIndex == 0) {
					animation = new TranslateAnimation(0, position_three, 0, 0);
					feature_stay.setTextColor(context.getResources().getColor(
							R.color.gray));
				} else if (currIndex == 1) {
					animation = new TranslateAnimation(position_one,
							position_three, 0, 0);
					feature_food.setTextColor(context.getResources().getColor(
							R.color.gray));
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(position_two,
							position_three, 0, 0);
					feature_play.setTextColor(context.getResources().getColor(
							R.color.gray));
				}
				break;
			}
			currIndex = arg0;
			if (null != animation) {
				animation.setFillAfter(true);
				animation.setDuration(300);
			}
		}
	}

	/**
	 * The page selected last; onPageSelected reads it to choose the animation's starting offset.
	 */
	private int currIndex = 0;// 当前页卡编号
	private int position_one;// 两个相邻页面的偏移量
	private int position_two;
	private int position_three;
	/**
	 * The page the activity treats as current. It is set from the intent and from tab clicks, and
	 * reset to 0 after a city change.
	 */
	private int currentId = 0;
	public String city = "";
	/**
	 * getCover appends the city name to this string as is.
	 */
	private String url = "https://www.travel-app.example/new/mahang/getcoverbycity.html?city=";
	private ACache mCache;

	/**
	 * The menu key is consumed so no options menu opens; every other key gets the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.character_back:
			finish();
			break;
		case R.id.feature_location:
		// The title bar and the location icon both open the city chooser, started with
		// CHOOSECITY_CODE.
		case R.id.feature_title:
			Intent mIntent = new Intent(context, ChooseCityActivity.class);
			startActivityForResult(mIntent, CHOOSECITY_CODE);
			break;
		default:
			break;
		}
	}

	/**
	 * Sends a GET to url + city. On HTTP 200 with errno 0, the "citycover" URL is downloaded by
	 * DownloadImageTask; a nonzero errno shows the server's "error" text as a toast. JSON errors
	 * are only printed. On failure, the cached cover is shown again if there is one.
	 */
	private void getCover(String url) {
		HttpUtil.get(url + city, null,
				new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (statusCode == 200) {
					try {
					 if (response.getInt("errno") == 0) {
							String cityCover = response
									.getString("citycover");
							new DownloadImageTask().execute(cityCover);
					 }else{
						 Utils.showToast(response.getString("error"), FeatureActivity.this);
					 }

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				if (null != mCache.getAsBitmap("cityCover")) {
					feature_areacover.setImageBitmap(mCache
							.getAsBitmap("cityCover"));
				}
			}
		});
	}

	/**
	 * Loads the bitmap through BitmapCache on a worker thread, then on the UI thread shows it and
	 * stores it under "cityCover". onCreate and onFailure read that same key, so later launches
	 * start with this image.
	 */
	private class DownloadImageTask extends AsyncTask<String, Integer, Bitmap> {

		@Override
		protected void onPostExecute(Bitmap result) {
			feature_areacover.setImageBitmap(result);
			mCache.put("cityCover", result);
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			// Only the first URL passed to execute is used.
			return BitmapCache.getInstance().getBitmap(params[0]);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result is acted on only when the returned result code equals CHOOSECITY_CODE and the
		// extras contain a non-null "cityname".
		if (resultCode == CHOOSECITY_CODE) {
			if (data != null) {
				Bundle bundle = data.getExtras();
				String choosecity = bundle.getString("cityname");
				LogUtil.e("FeatureActivity--onActivityResult--choosecity=", choosecity);
				if (null != choosecity) {
					feature_titles.setText(choosecity+"特色服务");
					city = choosecity;
					getCover(url);
					// commit writes synchronously. Saving the city makes it the fallback when the
					// activity is later opened without a "city" extra.
					sharedPreferences.edit().putString("mycity", city).commit();
					// Going back to page 0 before initView makes the rebuilt pager and the label
					// colours start on the first tab.
					currentId=0;
					initView();
				}
			}

		}
	}
}
