/*
 * Search screen that shows the stored current city, prefills the search box from the launching
 * intent's "shtxt" extra, and sends the trimmed query to SearchResultActivity. A search can start
 * from the button, the keyboard's search action or a hardware Enter press, and all three lead to
 * dosearch. Hot-city labels and the city chooser save the chosen city under "mycity" in the "city"
 * preferences and open CustomerActivity. Theme labels open TouristSelectActivity with a theme
 * string, and the nearby area opens NearBy. findviewByid must run before the extra is applied and
 * before initView, since both use the bound views.
 */
package com.dalvinia.travel.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvinia.travel.R;
import com.dalvinia.travel.base.BaseActivity;
import com.dalvinia.travel.function.ClearEditText;
import com.dalvinia.travel.function.LogUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 主页搜索
 *
 */
@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
public class SearchActivity extends BaseActivity implements OnClickListener {
	// One holder reused for every screen this activity launches.
	private Intent mIntent;
	private TextView beijing, shanghai, chengdu, luoyang, more, family, art,
			scenic, romantic, natural, search_city;
	private RelativeLayout search_back;
	// Request code that onActivityResult matches when the city chooser returns.
	private  final int CHOOSECITY_CODE = 101;
	// The "city" preferences file: "currentcity" is read for display and "mycity" is written when
	// a city is chosen.
	private SharedPreferences sp;
	private String curCity = "", shtxt = "";
	private Button search_btn;
	private ClearEditText sort_search_edit;
	private Context context;
	private RelativeLayout search_nearby;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_search);
		context = this;
		sp = getSharedPreferences("city", Context.MODE_PRIVATE);
		// Defaults to an empty string when no city is stored, so the city label then shows
		// nothing.
		curCity = sp.getString("currentcity", "");
		LogUtil.e("getcity", "当前位置：" + curCity);
		findviewByid();
		// Applied only after findviewByid, because sort_search_edit is bound there.
		shtxt = getIntent().getStringExtra("shtxt");
		sort_search_edit.setText(shtxt);
		initView();
	}

	/**
	 * 根据id获取界面控件
	 */
	private void findviewByid() {
		beijing = (TextView) findViewById(R.id.search_txt_hot_city_beijing);
		beijing.setOnClickListener(this);
		shanghai = (TextView) findViewById(R.id.search_txt_hot_city_shanghai);
		shanghai.setOnClickListener(this);
		chengdu = (TextView) findViewById(R.id.search_txt_hot_city_chengdu);
		chengdu.setOnClickListener(this);
		luoyang = (TextView) findViewById(R.id.search_txt_hot_city_luoyang);
		luoyang.setOnClickListener(this);
		more = (TextView) findViewById(R.id.search_txt_hot_city_more);
		more.setOnClickListener(this);
		art = (TextView) findViewById(R.id.search_txt_hot_city_art);
		art.setOnClickListener(this);
		family = (TextView) findViewById(R.id.search_txt_hot_city_family);
		family.setOnClickListener(this);
		scenic = (TextView) findViewById(R.id.search_txt_hot_city_scenic);
		scenic.setOnClickListener(this);
		romantic = (TextView) findViewById(R.id.search_txt_hot_city_romantic);
		romantic.setOnClickListener(this);
		natural = (TextView) findViewById(R.id.search_txt_hot_city_natural);
		natural.setOnClickListener(this);
		search_city = (TextView) findViewById(R.id.search_city);
		search_back = (RelativeLayout) findViewById(R.id.search_back);
		search_nearby = (RelativeLayout) findViewById(R.id.search_nearby);
		sort_search_edit = (ClearEditText) findViewById(R.id.sort_search_edit);
		search_btn = (Button) findViewById(R.id.search_btn);
	}
	private void initView() {
		search_city.setText(curCity);
		search_back.setOnClickListener(this);
		search_btn.setOnClickListener(this);
		search_nearby.setOnClickListener(this);
		//软键盘搜索按钮的实现方式
		sort_search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {       
			@SuppressLint("NewApi") @Override
            public boolean onEditorAction(TextView v, int actionId,
                    KeyEvent event) {
                // Only the search action is handled. It returns true to consume the event when the
                // input method is active, and false otherwise so default handling runs; any other
                // action also returns false.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                	InputMethodManager inputMethodManager=(InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE); 
                	if(inputMethodManager.isActive()){
                		inputMethodManager.hideSoftInputFromWindow(SearchActivity.this.getCurrentFocus().getWindowToken(), 0);
                		dosearch();
                	}else{
                		return false;
                	}
                	return true;
                }
                return false;
            }
        });
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		//实体enter键的实现方式
		int key = event.getKeyCode();
		// Only the key-down of Enter triggers a search, so one press searches once rather than
		// also on key-up.
		if (key == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
			InputMethodManager inputMethodManager=(InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE); 
			if(inputMethodManager.isActive()){
				// Hides the keyboard using the decor view's token, then searches and consumes the
				// event. If the input method is inactive, the event falls through to the
				// superclass.
				inputMethodManager.hideSoftInputFromWindow(SearchActivity.this.getWindow().getDecorView().getWindowToken(), 0);
				dosearch();
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}
	private void dosearch() {
		String searchContent = sort_search_edit.getText().toString().trim();
		// The text is trimmed first, so a whitespace-only query counts as empty and only shows the
		// toast.
		if(TextUtils.isEmpty(searchContent)){
			Toast.makeText(context, "搜索内容不能为空！", Toast.LENGTH_LONG).show();
		}else{
			mIntent = new Intent(context, SearchResultActivity.class);
			mIntent.putExtra("searchContent", searchContent);
			startActivity(mIntent);
		}
	}
	/**
	 * 选择城市返回处理方法
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case CHOOSECITY_CODE:
			// When the chooser returns no data, nothing is saved or opened. Otherwise cityname is
			// stored as "mycity" and passed on as "hotcity", the same steps setlocation performs.
			if (data != null) {
				sp.edit().putString("mycity", data.getStringExtra("cityname"))
						.commit();
				mIntent = new Intent(context, CustomerActivity.class);
				mIntent.putExtra("hotcity", data.getStringExtra("cityname"));
				startActivity(mIntent);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 保存快捷键选择的城市
	 * 
	 * @param city
	 *            快捷键城市
	 */
	private void setlocation(String city) {
		// commit writes synchronously, so the city is stored before the caller starts
		// CustomerActivity.
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("mycity", city);
		editor.commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_back:
			finish();
			break;
		case R.id.search_btn:
			dosearch();
			break;
		// Each hot-city case saves its own literal with setlocation and passes that same literal
		// as "hotcity". The string sent is the one written in the case, not one derived from the
		// view id.
		case R.id.search_txt_hot_city_beijing: {
			setlocation("洛阳");
			mIntent = new Intent(context, CustomerActivity.class);
			mIntent.putExtra("hotcity", "洛阳");
			startActivity(mIntent);

		}
			break;
		case R.id.search_txt_hot_city_shanghai: {
			setlocation("上海");
			mIntent = new Intent(context, CustomerActivity.class);
			mIntent.putExtra("hotcity", "上海");
			startActivity(mIntent);
		}
			break;
		case R.id.search_txt_hot_city_chengdu: {
			setlocation("成都");
			mIntent = new Intent(context, CustomerActivity.class);
			mIntent.putExtra("hotcity", "成都");
			startActivity(mIntent);
		}
			break;
		case R.id.search_txt_hot_city_luoyang: {
			setlocation("三亚");
			mIntent = new Intent(context, CustomerActivity.class);
			mIntent.putExtra("hotcity", "三亚");
			startActivity(mIntent);
		}
			break;
		// Opens the chooser for a result; its answer arrives in onActivityResult under
		// CHOOSECITY_CODE.
		case R.id.search_txt_hot_city_more:
			mIntent = new Intent(context, ChooseCityActivity.class);
			startActivityForResult(mIntent, CHOOSECITY_CODE);
			break;
		// Theme cases leave the preferences untouched and only pass the "theme" extra.
		case R.id.search_txt_hot_city_art: {

			mIntent = new Intent(context, TouristSelectActivity.class);
			mIntent.putExtra("theme", "艺术");
			startActivity(mIntent);
		}
			break;
		case R.id.search_txt_hot_city_family: {
			mIntent = new Intent(context, TouristSelectActivity.class);
			mIntent.putExtra("theme", "家庭");
			startActivity(mIntent);
		}
			break;
		case R.id.search_txt_hot_city_scenic: {
			mIntent = new Intent(context, TouristSelectActivity.class);
			mIntent.putExtra("theme", "著名景点");
			startActivity(mIntent);
		}
			break;
		case R.id.search_txt_hot_city_romantic: {
			mIntent = new Intent(context, TouristSelectActivity.class);
			mIntent.putExtra("theme", "浪漫");
			startActivity(mIntent);
		}
			break;
		case R.id.search_txt_hot_city_natural: {
			mIntent = new Intent(context, TouristSelectActivity.class);
			mIntent.putExtra("theme", "自然");
			startActivity(mIntent);
		}
			break;
		case R.id.search_nearby:
			mIntent = new Intent(context, NearBy.class);
			startActivity(mIntent);
		break;
		default:
			break;
		}
	}
	@Override
	protected void onResume() {
	  super.onResume();
	  // Pairs with onPause so the analytics library can track this screen's sessions.
	  MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
	  super.onPause();   
	  MobclickAgent.onPause(this);
	}
}
