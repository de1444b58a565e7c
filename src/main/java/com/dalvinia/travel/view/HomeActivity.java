/*
 * Runs the home screen: an auto-advancing ad carousel with indicator dots, a list of recommended
 * items for the chosen city, and tiles that open other screens. Two JSON endpoints feed it, and
 * each status-200 reply is cached with ACache under "AdsData" or "RecomData". The cached copy is
 * parsed in initData at start and again whenever a request fails, so saveAdsData and saveRecomData
 * clear and refill their lists on every call. Fetches start only from getNetStatus with NET_OK,
 * and a city picked in ChooseCityActivity triggers a new recommendation fetch. The carousel timer
 * is created in onResume and shut down in onPause, and it shares currentItem with onPageSelected
 * so autoplay and manual swipes continue from the same page.
 */
package com.dalvinia.travel.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvinia.travel.R;
import com.dalvinia.travel.adapter.HomeAdapter;
import com.dalvinia.travel.base.MyBaseActivity;
import com.dalvinia.travel.bean.AdsBean;
import com.dalvinia.travel.bean.HomeRecomendEnity;
import com.dalvinia.travel.function.LogUtil;
import com.dalvinia.travel.ui.StickyScrollView;
import com.dalvinia.travel.util.HttpUtil;
import com.dalvinia.travel.util.Utils;
import com.dalvinia.travel.util.ViewUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.afinal.simplecache.ACache;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName:HomeActivity
 * @Description:首页
 */
@SuppressLint("NewApi")
public class HomeActivity extends MyBaseActivity implements ViewPager.OnPageChangeListener
        , View.OnClickListener {
    private String TAG = HomeActivity.class.getSimpleName();
    /**
     * Recreated in findView and cleared in saveRecomData before refilling. HomeAdapter receives
     * this same list. Each screen has its own, as it has its own recomlist.
     */
    private ArrayList<String> imageUrls;
    /**
     * Starts at 6 until ads are parsed. saveAdsData then sets it to the number of ads returned.
     * The autoplay modulo reads it; ImageAdapter.getCount reads adslist's size instead. Being
     * static, it keeps its value across instances of this activity in the same process.
     */
    private static int IMAGE_COUNT = 6;
    /**
     * Carousel position, advanced by each autoplay tick and overwritten with the selected page by
     * onPageSelected; the tick wraps it with IMAGE_COUNT only when passing it to the pager, e.g.
     * with 3 ads a tick from 2 makes it 3 and selects page 3 % 3 = 0.
     */
    private int currentItem = 0;
    /**
     * False while the user drags and true once the pager settles; onPageScrollStateChanged wraps
     * around at the first or last page only when it is still false on reaching idle.
     */
    boolean isAutoPlay = false;

    private ViewPager home_pager;
    private ListView home_list;
    private EditText home_et_search;
    private StickyScrollView mScrollView;
    private LinearLayout home_more, tab1, tab2, tab3, tab4, tab5, tab6, tab7, tab8;
    /**
     * Parsed recommendation rows, cleared and refilled by saveRecomData; each HomeAdapter is built
     * from this same list together with imageUrls.
     */
    private ArrayList<HomeRecomendEnity> recomlist;
    /**
     * Parsed ads; ImageAdapter reads this list live in getCount, instantiateItem and each page's
     * click handler rather than keeping a copy.
     */
    private ArrayList<AdsBean> adslist;
    private ImageAdapter imageAdapter;
    private HomeAdapter homeAdapter;
    /**
     * Replaced with a new executor on each startPlay; stopPlay shuts down only the one currently
     * held here.
     */
    private ScheduledExecutorService scheduledExecutorService;

    // 热门推荐和轮播广告的接口地址
    private String mRecomUrl = "https://www.tour.example/new/micro/hotrecomd.html?city=",
            mAdsUrl = "https://www.tour.example/new/micro/getads.html";
    // 轮播图指示点
    private ArrayList<View> dotViewsList;
    private TextView home_tv_city;
    private ImageView home_img_select_city;
    /**
     * Holds the last status-200 replies under AdsData and RecomData, used both at start and as the
     * fallback after a failed request.
     */
    private ACache mCache;
    /**
     * The city preferences, opened in initData: currentcity is only read here, mycity is read and
     * written, and Ads receives the last parsed ad count.
     */
    private SharedPreferences sp;
    /**
     * Shared loader instance; onDestroy clears its memory cache, which affects every screen that
     * uses the same instance.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Built once in onCreate and used by both the carousel pages and HomeAdapter rows.
     */
    private DisplayImageOptions options;
    /**
     * Empty until a city is read from preferences or picked; getRecomData appends it directly
     * after city=, so an empty city sends the parameter with no value.
     */
    private String city = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Must follow requestWindowFeature, since a window feature can no longer be requested once
        // content has been set.
        setContentView(R.layout.tab_home);
        // 初始化imageLoader
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(
                        R.drawable.loading)
                .showImageForEmptyUri(
                        R.drawable.loading)
                .showImageOnFail(
                        R.drawable.loading)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();
        // 初始化ACache
        mCache = ACache.get(this);
        // Order matters: options must be built before initData, because a cached recommendation
        // reply passes them to HomeAdapter, and findView creates the lists and looks up the views
        // that initData and both save methods use.
        findView();
        initData();

    }

    /**
     * @Description: 获取当前页组件
     */
    private void findView() {
        // The three data lists are created once here; the save methods only clear and refill them,
        // never replace them.
        recomlist = new ArrayList<HomeRecomendEnity>();
        adslist = new ArrayList<AdsBean>();
        imageUrls = new ArrayList<String>();
        home_img_select_city = (ImageView) findViewById(R.id.home_img_select_city);
        home_tv_city = (TextView) findViewById(R.id.home_tv_city);
        // Both the icon and the label open the city picker with request code 1, which
        // onActivityResult checks.
        home_img_select_city.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(HomeActivity.this, ChooseCityActivity.class);
                startActivityForResult(i, 1);
            }
        });
        home_tv_city.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(HomeActivity.this, ChooseCityActivity.class);
                startActivityForResult(i, 1);
            }
        });
        home_et_search = (EditText) findViewById(R.id.home_et_search);
        // The search box, the more link and the eight tiles share this activity's onClick, which
        // maps each view id to a target screen.
        home_et_search.setOnClickListener(this);
        home_more = (LinearLayout) findViewById(R.id.home_more);
        home_more.setOnClickListener(this);
        tab1 = (LinearLayout) findViewById(R.id.tab1);
        tab1.setOnClickListener(this);
        tab2 = (LinearLayout) findViewById(R.id.tab2);
        tab2.setOnClickListener(this);
        tab3 = (LinearLayout) findViewById(R.id.tab3);
        tab3.setOnClickListener(this);
        tab4 = (LinearLayout) findViewById(R.id.tab4);
        tab4.setOnClickListener(this);
        tab5 = (LinearLayout) findViewById(R.id.tab5);
        tab5.setOnClickListener(this);
        tab6 = (LinearLayout) findViewById(R.id.tab6);
        tab6.setOnClickListener(this);
        tab7 = (LinearLayout) findViewById(R.id.tab7);
        tab7.setOnClickListener(this);
        tab8 = (LinearLayout) findViewById(R.id.tab8);
        tab8.setOnClickListener(this);
        home_pager = (ViewPager) findViewById(R.id.home_pager);
        mScrollView = (StickyScrollView) findViewById(R.id.home_scrollContent);
        // 滑动轮播图时禁止外层ScrollView拦截触摸事件
        home_pager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every event except ACTION_UP asks the scroll view not to intercept, so a
                // horizontal swipe stays with the pager instead of scrolling the page; lifting the
                // finger hands interception back.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mScrollView.requestDisallowInterceptTouchEvent(false);
                } else {
                    mScrollView.requestDisallowInterceptTouchEvent(true);
                }
                // Returning false leaves the event to the pager itself, so the swipe still moves
                // the pages.
                return false;
            }
        });
        home_list = (ListView) findViewById(R.id.home_list);
        // 监听ListView点击事件
        home_list
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                    }
                });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the city picker uses request code 1; data is null when the picker sets no result
        // intent, and then nothing changes.
        if (requestCode == 1 && data != null) {
            Bundle extras = data.getExtras();
            String choosecity = extras.getString("cityname");
            LogUtil.e("choosecity=", choosecity);
            // A result without cityname leaves the current city, label and list untouched.
            if (choosecity != null) {
                home_tv_city.setText(choosecity);
                city = choosecity;
                // city is assigned first because getRecomData builds its URL from the field, not
                // from an argument.
                getRecomData(mRecomUrl);
                // Saved as mycity, which initData uses on the next start only when currentcity is
                // empty.
                sp.edit().putString("mycity", city).commit();
            }

        }

    }

    private void initData() {
        sp = getSharedPreferences("city", Context.MODE_PRIVATE);
        // currentcity wins over mycity; when both are empty, city stays empty and the label keeps
        // its layout text.
        if (!sp.getString("currentcity", "").equals("")) {
            city = sp.getString("currentcity", "");
            home_tv_city.setText(city);
        } else if (!sp.getString("mycity", "").equals("")) {
            city = sp.getString("mycity", "");
            home_tv_city.setText(city);
        }
        // Must exist before the cached ads are parsed just below, since saveAdsData clears and
        // fills it.
        dotViewsList = new ArrayList<View>();
        // Cached responses are shown right away. Fresh data is only fetched when getNetStatus
        // reports NET_OK.
        if (mCache.getAsJSONObject("AdsData") != null) {
            saveAdsData(mCache.getAsJSONObject("AdsData"));
        }
        if (mCache.getAsJSONObject("RecomData") != null) {
            saveRecomData(mCache.getAsJSONObject("RecomData"));
        }
    }

    @Override
    public void onClick(View v) {
        Intent mIntent = new Intent();
        // home_more and tab1 lead to the same screen with id 0; tab5 to tab7 pass ids 1 to 3, and
        // tab2 to tab4 pass the feature strings "0" to "2".
        switch (v.getId()) {
            case R.id.home_et_search:
                mIntent.setClass(this, SearchActivity.class);
                break;
            case R.id.home_more:
            case R.id.tab1:
                mIntent.setClass(this, TouristActivity.class);
                mIntent.putExtra("id", 0);
                break;
            case R.id.tab2:
                mIntent.setClass(this, FeatureActivity.class);
                mIntent.putExtra("feature", "0");
                break;
            case R.id.tab3:
                mIntent.setClass(this, FeatureActivity.class);
                mIntent.putExtra("feature", "1");
                break;
            case R.id.tab4:
                mIntent.setClass(this, FeatureActivity.class);
                mIntent.putExtra("feature", "2");
                break;
            case R.id.tab5:
                mIntent.setClass(this, TouristActivity.class);
                mIntent.putExtra("id", 1);
                break;
            case R.id.tab6:
                mIntent.setClass(this, TouristActivity.class);
                mIntent.putExtra("id", 2);
                break;
            case R.id.tab7:
                mIntent.setClass(this, TouristActivity.class);
                mIntent.putExtra("id", 3);
                break;
            case R.id.tab8:
                mIntent.setClass(this, CustomerMadeActivity.class);
                break;

        }
        // Every view registered with this listener in findView has a case above, so the intent
        // always has a target class by this point.
        startActivity(mIntent);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new timer is made on every resume; the stopPlay call in onPause is what ends the one
        // from the previous resume, so the two calls must stay paired.
        startPlay();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopPlay();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Frees cached bitmaps held in memory by the shared loader; the disk cache enabled in
        // options is left in place.
        imageLoader.clearMemoryCache();
    }

    /**
     * @Title: setStyle
     * @Description: 设置当前显示的轮播图
     */
    private void setStyle(int position) {

        try {
            // Dot i gets dot_press when it equals position and dot_normal otherwise, e.g. position
            // 2 with 4 dots gives normal, normal, pressed, normal.
            for (int i = 0; i < dotViewsList.size(); i++) {
                // Only the selected dot is made visible; the others keep their current visibility,
                // so each dot turns visible once it has been selected.
                dotViewsList.get(position).setVisibility(View.VISIBLE);
                if (i == position) {
                    dotViewsList.get(position)
                            .setBackgroundResource(R.drawable.dot_press);
                } else {
                    dotViewsList.get(i)
                            .setBackgroundResource(R.drawable.dot_normal);
                }
            }
        } catch (Exception e) {
            // An index outside dotViewsList throws on the first get and is only logged, leaving
            // the dots unchanged; an empty list skips the loop and throws nothing.
            LogUtil.e(TAG, "setStyle:" + e);
        }

    }

    // 定义轮播图片的任务 *

    private void startPlay() {
        // One worker thread is enough, since the task only posts work to the UI thread, where the
        // pager and dots must be changed.
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        // scheduledExecutorService.scheduleAtFixedRate
        // 第一个参数为定时执行的任务，
        // 第二个参数为首次执行的延时，
        // 第三个参数为间隔的时间，
        // 第四个参数为时间单位
        scheduledExecutorService.scheduleAtFixedRate(new Thread() {
            // The executor calls only this run method; the Thread object itself is never started
            // as a thread.
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // setStyle is passed the field after setCurrentItem has run, so any value
                        // onPageSelected stored there in the meantime is the one used.
                        currentItem = currentItem + 1;
                        home_pager.setCurrentItem(currentItem % IMAGE_COUNT);
                        setStyle(currentItem);
                    }
                });
            }
        }, 1, 4, TimeUnit.SECONDS);
    }

    // 关闭定时器 *

    private void stopPlay() {
        // Stops further runs of the periodic task under the executor's default shutdown policy; it
        // relies on startPlay having run, which onResume preceding onPause ensures.
        scheduledExecutorService.shutdown();
    }

    /**
     * @Title: getAdsData
     * @Description: 获取首页轮播广告
     */
    private void getAdsData(String url) {
        // Status-200 JSON replies are cached and parsed, and any failure falls back to the last
        // cached copy, so the carousel shows the newest data available.
        HttpUtil.get(url, null, new JsonHttpResponseHandler() {
            // 重试
            @Override
            public void onRetry(int retryNo) {
                super.onRetry(retryNo);
                LogUtil.e("getAdsData", "retryNo==" + retryNo);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                LogUtil.e("getAdsData", "statusCode=" + statusCode
                        + ",throwable=" + throwable + ",errorResponse="
                        + errorResponse);
                // A failed request re-parses the cached ads, which saveAdsData first clears, so
                // the carousel is rebuilt from the same cached data rather than duplicated.
                if (mCache.getAsJSONObject("AdsData") != null) {
                    saveAdsData(mCache.getAsJSONObject("AdsData"));
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                // A reply that is not JSON (an HTML error page) comes here: it fails as one without a body.
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Only status 200 is cached and shown; any other success code is ignored, leaving
                // the old cache and carousel in place.
                if (statusCode == 200) {
                    mCache.put(
                            "AdsData", response);
                    saveAdsData(
                            response);

                }
            }
        });
    }

    private void saveAdsData(JSONObject response) {
        // Called both with cached and with fresh responses, so the ads and dots from earlier calls
        // are dropped before refilling, and with them the pages built for them.
        if (!adslist.isEmpty()) {
            adslist.clear();
            home_pager.setAdapter(imageAdapter = new ImageAdapter());
        }
        if (!dotViewsList.isEmpty()) {
            dotViewsList.clear();
        }
        try {
            LogUtil.e(TAG, response.toString());
            // 从服务器获取数据，用Json进行解析处理
            JSONArray object = response.getJSONArray("data");
            // The getJSONArray call above throws when data is missing or not an array, landing in
            // the catch with adslist empty and the pager as reset above.
            String data = object.toString();
            // With an empty "data" array nothing below runs, so IMAGE_COUNT keeps its earlier value
            // and the pager shows no ads.
            if (data.equals("[]") || TextUtils.isEmpty(data)
                    || data.equals("null")) {

            } else {
                for (int i = 0; i < object.length(); i++) {
                    JSONObject js = object.getJSONObject(i);
                    AdsBean adsBean = new AdsBean();
                    // A missing key throws JSONException and ends the parse. Ads already added
                    // stay in adslist and the pager's count, and IMAGE_COUNT is left as it was.
                    adsBean.setImg(js.getString("img"));
                    adsBean.setUrl(js.getString("url"));
                    adsBean.setTxt(js.getString("txt"));
                    adslist.add(adsBean);
                }
                // The count is saved under Ads in the city preferences only after every entry has
                // parsed.
                sp.edit().putInt("Ads", object.length()).commit();
                IMAGE_COUNT = object.length();
                // Dots exist for two to six ads only; one ad or more than six leave dotViewsList
                // empty, so setStyle then changes nothing.
                switch (IMAGE_COUNT) {
                    case 6:
                        dotViewsList.add(findViewById(R.id.dot1));
                        dotViewsList.add(findViewById(R.id.dot2));
                        dotViewsList.add(findViewById(R.id.dot3));
                        dotViewsList.add(findViewById(R.id.dot4));
                        dotViewsList.add(findViewById(R.id.dot5));
                        dotViewsList.add(findViewById(R.id.dot6));
                        break;
                    case 5:
                        dotViewsList.add(findViewById(R.id.dot1));
                        dotViewsList.add(findViewById(R.id.dot2));
                        dotViewsList.add(findViewById(R.id.dot3));
                        dotViewsList.add(findViewById(R.id.dot4));
                        dotViewsList.add(findViewById(R.id.dot5));
                        break;
                    case 4:
                        dotViewsList.add(findViewById(R.id.dot1));
                        dotViewsList.add(findViewById(R.id.dot2));
                        dotViewsList.add(findViewById(R.id.dot3));
                        dotViewsList.add(findViewById(R.id.dot4));
                        break;
                    case 3:
                        dotViewsList.add(findViewById(R.id.dot1));
                        dotViewsList.add(findViewById(R.id.dot2));
                        dotViewsList.add(findViewById(R.id.dot3));
                        break;
                    case 2:
                        dotViewsList.add(findViewById(R.id.dot1));
                        dotViewsList.add(findViewById(R.id.dot2));
                        break;

                }

                // A new adapter is set on each parse, so the pager re-reads the ad count and starts
                // again at page 0.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 把图片装到viewpager中，并显示在UI上
                        imageAdapter = new ImageAdapter();
                        home_pager.setAdapter(imageAdapter);
                        home_pager.setCurrentItem(0);
                        // The listener is attached only here, so onPageSelected and
                        // onPageScrollStateChanged run only after ads have been parsed.
                        home_pager.setOnPageChangeListener(HomeActivity.this);
                    }
                });
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * One page per ad. position indexes adslist directly, and the page count comes from
     * adslist's size.
     */
    private class ImageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return adslist.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page is the ImageView itself, since instantiateItem returns the very view it
            // adds to the container.
            return view.equals(object);
        }

        @Override
        public Object instantiateItem(ViewGroup view, final int position) {
            // The view takes the full width; FIT_XY below stretches the bitmap to fill the view
            // regardless of its aspect ratio.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            ImageView imageView = new ImageView(HomeActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // options shows the loading drawable while loading, for an empty URI and on failure,
            // so a failed ad still shows a placeholder.
            imageLoader.displayImage(adslist.get(position).getImg(), imageView,
                    options, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                                    FailReason failReason) {
                            String message = null;
                            // The failure type is turned into text only for the log; nothing else
                            // reacts to a failed load here.
                            switch (failReason.getType()) {
                                case IO_ERROR:
                                    message = "Input/Output error";
                                    break;
                                case DECODING_ERROR:
                                    message = "Image can't be decoded";
                                    break;
                                case NETWORK_DENIED:
                                    message = "Downloads are denied";
                                    break;
                                case OUT_OF_MEMORY:
                                    message = "Out Of Memory error";
                                    break;
                                case UNKNOWN:
                                    message = "Unknown error";
                                    break;
                            }
                            LogUtil.e(TAG, "message==" + message);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri,
                                                      View view, Bitmap loadedImage) {

                        }
                    });
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // position was fixed when the page was built, but adslist is read at click
                    // time, so the ad currently at that index is the one opened.
                    String mUrl = adslist.get(position).getUrl();
                    // An empty URL leaves the tap without effect; any other string is handed to
                    // whichever app handles ACTION_VIEW for it.
                    if (!mUrl.equals("")) {
                        Intent mIntent = new Intent(Intent.ACTION_VIEW);
                        mIntent.setData(Uri.parse(mUrl));
                        startActivity(mIntent);
                    }
                }
            });
            view.addView(imageView, params);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view built in instantiateItem; the pager calls instantiateItem again
            // when that page comes back into range.
            container.removeView((View) object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        @Override
        public Parcelable saveState() {
            // No state is kept, so the pager has nothing to restore for this adapter.
            return null;
        }

    }

    /**
     * @Title: getRecomData
     * @Description: 获取热门推荐
     */
    private void getRecomData(String url) {
        // The request URL is mRecomUrl followed by the current city, so a city picked just before
        // the call is the one fetched.
        HttpUtil.get(url + city, null, new JsonHttpResponseHandler() {
            @Override
            public void onRetry(int retryNo) {
                super.onRetry(retryNo);
                LogUtil.e("getRecomData", "retryNo==" + retryNo);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                LogUtil.e("getRecomData", "statusCode=" + statusCode
                        + ",throwable=" + throwable + ",errorResponse="
                        + errorResponse);
                // The toast shows when there is no error body, which includes every non-JSON
                // failure passed on below, or when the error message matches one exact
                // connect-timeout text.
                if (errorResponse == null
                        || throwable
                        .getMessage()
                        .equals("org.apache.http.conn.ConnectTimeoutException: Connect to /203.0.113.10:80 timed out")) {
                    Utils.showToast("网络不稳定！", HomeActivity.this);
                }
                // Even after a failure the cached list is rebuilt, since saveRecomData clears and
                // refills it on each call.
                if (mCache.getAsJSONObject("RecomData") != null) {
                    saveRecomData(mCache.getAsJSONObject("RecomData"));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                // A reply that is not JSON (an HTML error page) comes here: it fails as one without a body.
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Other success codes are only logged; the cache and the shown list keep their old
                // contents.
                if (statusCode == 200) {
                    mCache.put("RecomData", response);
                    saveRecomData(response);
                } else {
                    LogUtil.e("getRecomData", statusCode + "," + headers + ","
                            + response);
                }
            }
        });
    }

    private void saveRecomData(JSONObject response) {
        // Cleared on every call, as it runs for cached and fresh replies alike and would otherwise
        // append duplicates.
        if (!recomlist.isEmpty()) {
            recomlist.clear();
        }
        if (!imageUrls.isEmpty()) {
            imageUrls.clear();
        }
        try {
            LogUtil.e(TAG, response.toString());
            // 从服务器获取数据，用Json进行解析处理
            JSONObject object = response.getJSONObject("data");
            // Here data is an object holding the img and rst arrays; a missing data key throws
            // before this line and ends in the catch.
            String data = object.toString();
            if (data.equals("[]") || TextUtils.isEmpty(data)
                    || data.equals("null")) {

            } else {
                // Shown once data has parsed this far; the catch hides it again if a later step
                // fails.
                home_more.setVisibility(View.VISIBLE);
                // img and rst are read separately, so imageUrls and recomlist can differ in
                // length; nothing in this method pairs their entries by index.
                JSONArray img = object.getJSONArray("img");
                for (int i = 0; i < img.length(); i++) {
                    JSONObject js = img.getJSONObject(i);
                    imageUrls.add(js.getString("cover"));
                }
                JSONArray rst = object.getJSONArray("rst");
                for (int i = 0; i < rst.length(); i++) {
                    JSONObject js = rst.getJSONObject(i);
                    HomeRecomendEnity enity = new HomeRecomendEnity();
                    // Every one of these keys is required: a missing key throws, ends the parse
                    // and leaves recomlist holding only the rows already added.
                    enity.setId(js.getString("id"));
                    enity.setAddress(js.getString("address"));
                    enity.setName(js.getString("name"));
                    enity.setPrice(js.getString("price"));
                    enity.setMarketPrice(js.getString("marketPrice"));
                    enity.setIntro(js.getString("intro"));
                    enity.setServid(js.getString("servid"));
                    recomlist.add(enity);
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 把list装到homeAdapter中，并显示在UI上
                        homeAdapter = new HomeAdapter(HomeActivity.this,
                                recomlist, imageUrls, options);
                        // A new HomeAdapter is built on each parse, but it is given the same two
                        // list objects and the shared image options.
                        home_list.setAdapter(homeAdapter);
                        ViewUtils.setListViewHeightBasedOnChildren(home_list);
                    }
                });
            }

        } catch (JSONException e) {
            e.printStackTrace();
            home_more.setVisibility(View.GONE);
            // recomlist was cleared and partly refilled above: the list shown must learn of it.
            if (homeAdapter != null) {
                homeAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
        // Example: on the last of 4 pages a drag toward a fifth cannot move, so the state goes
        // from dragging straight to idle with isAutoPlay still false and the pager jumps to page
        // 0; a drag that changes pages settles first, sets isAutoPlay true, and no jump happens.
        switch (arg0) {
            case ViewPager.SCROLL_STATE_DRAGGING:// 手势滑动中
                isAutoPlay = false;
                break;
            case ViewPager.SCROLL_STATE_SETTLING:// 界面切换中
                isAutoPlay = true;
                break;
            case ViewPager.SCROLL_STATE_IDLE:// 滑动结束，即切换完毕或者加载完毕
                // 当前为最后一张，此时从右向左滑，则切换到第一张
                if (home_pager.getCurrentItem() == home_pager.getAdapter()
                        .getCount() - 1 && !isAutoPlay) {
                    home_pager.setCurrentItem(0);
                }
                // 当前为第一张，此时从左向右滑，则切换到最后一张
                else if (home_pager.getCurrentItem() == 0 && !isAutoPlay) {
                    // Mirror case: a drag from page 0 that cannot move lands on the last page.
                    home_pager.setCurrentItem(home_pager.getAdapter()
                            .getCount() - 1);
                }
                break;
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {
        // Keeps the autoplay counter on the page the user chose, so the next tick advances from
        // there instead of from the old count.
        currentItem = arg0;
        setStyle(arg0);
    }

    @Override
    public void getNetStatus(int flag) {
        // NET_OK is inherited from MyBaseActivity; any other flag fetches nothing, and the screen
        // keeps showing the cached data parsed in initData.
        if (flag == NET_OK) {
            // Both requests are sent together and each reply is handled on its own, in whatever
            // order the replies arrive.
            getRecomData(mRecomUrl);
            getAdsData(mAdsUrl);
        }

    }
}
