/*
 * Shows a list of cities that the user picks one from, and returns the chosen name to the caller.
 * onCreate shows the list either from the local city table or from a JSON download, which then
 * overwrites that table. The list is the placeholder and hot-city rows from hotCityInit followed
 * by the downloaded cities sorted by pinyin. ListAdapter rebuilds the shared alphaIndexer and
 * sections each time setAdapter runs, and the letter sidebar reads them to jump to a section and
 * flash the overlay window. Every exit path removes that overlay from the WindowManager before
 * finishing.
 */
package com.dalvinia.travel.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvinia.travel.R;
import com.dalvinia.travel.base.BaseActivity;
import com.dalvinia.travel.builder.BCity;
import com.dalvinia.travel.db.CityDBManager;
import com.dalvinia.travel.function.LogUtil;
import com.dalvinia.travel.function.MyProgressDialog;
import com.dalvinia.travel.ui.LetterListView;
import com.dalvinia.travel.util.HttpUtil;
import com.dalvinia.travel.util.Utils;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseCityActivity extends BaseActivity {
	/**
	 * Result code passed to setResult together with the "cityname" extra.
	 */
	private static int CHOOSECITY_CODE = 101;
	private String TAG = ChooseCityActivity.class.getSimpleName();
	private SharedPreferences sp,sp_citydata;
	private String lngCityName = "正在定位所在城市..";
	private ArrayList<BCity> city_lists,allCity_lists;
	private ListView cityList;
	private ImageButton cancel;
	private BaseAdapter adapter;
	private LetterListView letterListView;
	private TextView overlay;
	/**
	 * Filled by the ListAdapter constructor: each group key maps to the first list position in its
	 * group, e.g. "&"→0 and "#"→2 for the default leading rows.
	 */
	private HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置
	/**
	 * Same length as the adapter list; only the first index of each group holds its key, and every
	 * other slot stays null.
	 */
	private String[] sections;// 存放存在的汉语拼音首字母
	private Handler handler;
	private OverlayThread overlayThread; 
	private WindowManager windowManager;
	ListAdapter.TopViewHolder topViewHolder ; 
	private String locationcity,positionCity;
	MyProgressDialog dialog;
	private String city_url ="https://www.travel-app.example/new/index/ajloadaAllCity.html?ly=1";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choosecity);
		sp = getSharedPreferences("city", MODE_PRIVATE); 
		sp_citydata = getSharedPreferences("citydata", MODE_PRIVATE); 
		lngCityName = sp.getString("currentcity", "");
		LogUtil.e("ChooseCityActivity", "定位城市："+lngCityName);
		cancel = (ImageButton) findViewById(R.id.chose_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				windowManager.removeView(overlay);
				finish();
			}
		});
		cityList = (ListView) findViewById(R.id.list_view);
		allCity_lists = new ArrayList<BCity>();
		city_lists = new ArrayList<BCity>();
		dialog=MyProgressDialog.createDialog(this);
		letterListView = (LetterListView) findViewById(R.id.MyLetterListView01);
		letterListView
				.setOnTouchingLetterChangedListener(new LetterListViewListener());
		alphaIndexer = new HashMap<String, Integer>();
		handler = new Handler();
		overlayThread = new OverlayThread();
		cityList.setAdapter(adapter);
		initOverlay();
		hotCityInit();
		// The stored list is used only when the flag is set and the table has more than 10 rows;
		// otherwise, or on any exception, the list is downloaded again. The flag is set as soon as
		// a download starts, before its response arrives.
		if(sp_citydata.getBoolean("first", false)){
			try{
				ArrayList<BCity> mlist=getCityDataByDb();
				if(mlist.size()>10){
					LogUtil.e("mlist==", mlist.toString());
					setAdapter(mlist);
				}else{
					getCityData(city_url);
					sp_citydata.edit().putBoolean("first", true).commit();
				}
			}catch(Exception e){
				getCityData(city_url);
				sp_citydata.edit().putBoolean("first", true).commit();
			}
			
		}
		else{
			getCityData(city_url);
			sp_citydata.edit().putBoolean("first", true).commit();
		}
		
        cityList.setOnItemClickListener(new CityListOnItemClick());
	}
	
	/**
	 * Rows are read column by column, and only the "name" and "pinyin" columns are kept. An
	 * exception part-way through is swallowed, so the rows read so far are returned.
	 */
	private ArrayList<BCity> getCityDataByDb(){
		ArrayList<BCity> temp =new ArrayList<BCity>();
		CityDBManager dbManager = null;
		Cursor cursor = null;
		String tmp_cityName =null, tmp_cityPinyi = null;
		BCity bcity = null;
		try{
			dbManager = new CityDBManager(this);
			cursor = dbManager.query(false, null, null, null, null, null, null, null);
			int len = cursor.getColumnCount();
			while(cursor.moveToNext()){
				// Reset for each row so a missing column gives null instead of the previous row's
				// value.
				tmp_cityName  = tmp_cityPinyi = null;
				for(int i=0;i<len;i++){
					String columnname = cursor.getColumnName(i);
					String value = cursor.getString(cursor.getColumnIndex(columnname));
					if(columnname.equals("name")){
						tmp_cityName = value;
					}else if(columnname.equals("pinyin")){
						tmp_cityPinyi = value;
					}
				}
				bcity = new BCity.Builder(tmp_cityName,tmp_cityPinyi).build();
				temp.add(bcity);
			}
		}catch(Exception ex){
			
		}finally{
			dbManager.clscursor(cursor);
			dbManager.closedb();
		}
		
		return temp;
	}
	
	protected void DisPlayToast(String content) {
		Toast.makeText(ChooseCityActivity.this, content, Toast.LENGTH_LONG)
				.show();
	}

	/**
	 * Fills the first six list slots. Two entries with pinyin "-" map to group "&", and the four
	 * named cities with empty pinyin map to group "#", which the adapter labels as hot cities.
	 * Position 1 becomes the located-city row.
	 */
	public void hotCityInit() {
		BCity city = new BCity.Builder("", "-").build();
		allCity_lists.add(city);
		city = new BCity.Builder("", "-").build();
		allCity_lists.add(city);
		city = new BCity.Builder("洛阳", "").build();
		allCity_lists.add(city);
		city = new BCity.Builder("上海", "").build();
		allCity_lists.add(city);
		city = new BCity.Builder("成都", "").build();
		allCity_lists.add(city);
		city = new BCity.Builder("三亚", "").build();
		allCity_lists.add(city);
	
	}


      private void getCityData(String url)
	{
    	  dialog.show();
		HttpUtil.get(url, null, new JsonHttpResponseHandler(){
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			// Only status 200 is handled; any other success code leaves the list and the dialog
			// unchanged.
			if(statusCode==200){
				BCity city;
				if( !(city_lists.isEmpty()) ){
					city_lists.clear();
				}
				try {
					JSONArray array = response.getJSONArray("data");
					LogUtil.e("url==", array.toString());
					for(int i=0;i<array.length();i++){
						JSONObject jsonObject = array.getJSONObject(i);
						String name = jsonObject.getString("title");
						String pinyi = jsonObject.getString("py");
						city = new BCity.Builder(name,pinyi).build();
						city_lists.add(city);
					}
					Collections.sort(city_lists, comparator);
					// Sorted cities are appended after the six leading entries, so the leading
					// rows stay at positions 0 to 5.
					allCity_lists.addAll(city_lists);
					setAdapter(allCity_lists);
					CityDBManager dbManager = new CityDBManager(ChooseCityActivity.this);
					// The whole table is cleared and rewritten with the full list, leading entries
					// included, so the next start can load it through getCityDataByDb.
					dbManager.delete("_id", null);
					for(int j=0;j<allCity_lists.size();j++){
						BCity bcity = allCity_lists.get(j);
						dbManager.insert(bcity, null);
					}
					dbManager.closedb();
				} catch (JSONException e) {
					Utils.showToast("由于网络问题，请稍后再试^0^", ChooseCityActivity.this);
				}finally{
					Utils.isClose(dialog);
				}
			} 
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Utils.showToast("由于网络问题，请稍后再试^0^", ChooseCityActivity.this);
				Utils.isClose(dialog);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {			 
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Utils.showToast("由于网络问题，请稍后再试^0^", ChooseCityActivity.this); 
				Utils.isClose(dialog);
			}
		});
	}
	
	@SuppressWarnings("rawtypes")
	Comparator comparator =new Comparator<BCity>() {
		  @Override  
		  public int compare(BCity country1, BCity country2) {//重写排序的功能  
			  // Compares the first pinyin letter, then the full pinyin. For example, "baoding" and
			  // "beijing" tie on "b", and the full comparison puts "baoding" first. An empty
			  // pinyin has no first letter, so only the downloaded entries are sorted.
			  int flag = country1.getPinyi().substring(0, 1).compareTo(country2.getPinyi().substring(0, 1));//按拼音首字母比较  
			  if (flag == 0) {  
				  flag=country1.getPinyi().compareTo(country2.getPinyi());  
			  }  
			  return flag;  
	  }};  
	private void setAdapter(List<BCity> list) {
		// A new adapter is built each time because its constructor recomputes alphaIndexer and
		// sections for this list.
		adapter = new ListAdapter(this, list);
		cityList.setAdapter(adapter);
	}
	
	
    
	private class LetterListViewListener implements
			LetterListView.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(String s) {
			// Letters with no group in the current list are ignored.
			if (alphaIndexer.get(s) != null) {
				int position = alphaIndexer.get(s);
				cityList.setSelection(position);
				overlay.setText(sections[position]);
				overlay.setVisibility(View.VISIBLE);
				// Cancelling the pending hide means repeated touches keep the overlay visible
				// until 1.5 s after the last one.
				handler.removeCallbacks(overlayThread);
				// 延迟1.5秒后执行，让overlay为不可见
				handler.postDelayed(overlayThread, 1500);
			}
		}
	}
	
	/**
	 * 初始化汉语拼音首字母弹出提示框
	 */
	private void initOverlay() {
		overlay =   (TextView) LayoutInflater.from(this).inflate(R.layout.overlay, null);	
		overlay.setVisibility(View.INVISIBLE);
		// The overlay cannot take focus or touches, so touches reach the list and sidebar below
		// it.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(  
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,  
				WindowManager.LayoutParams.TYPE_APPLICATION,  
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE  
				|WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,  
				PixelFormat.TRANSLUCENT);  
		windowManager = (WindowManager) this  
				.getSystemService(Context.WINDOW_SERVICE);  
		windowManager.addView(overlay, lp);  
	}

	private class OverlayThread implements Runnable {

		public void run() {
			overlay.setVisibility(View.GONE);
		}

	}
	
	

	// 根据拼音获取对应分组的首字符值
 private String getAlpha(String str) {   
		String sortStr;
		// Maps a pinyin to its group key: null or blank gives "#", "-" gives "&", a leading ASCII
		// letter gives that letter in upper case ("chengdu" → "C"), and anything else gives "#".
		if (str == null)
			return "#";
		if (str.equals("-"))
			return "&";
		if (str.trim().length() == 0)
			return "#";
		char c = str.trim().substring(0, 1).charAt(0);
		Pattern pattern = Pattern.compile("^[A-Za-z]+$");
		if (pattern.matcher(c + "").matches()) {
			sortStr = (c + "").toUpperCase();
		} else {
			sortStr = "#";
		}
		return sortStr;
	}
	
	
	
	public class ListAdapter extends BaseAdapter {
		final int VIEW_TYPE = 3;
		private List<BCity> list;
		private LayoutInflater inflater;

		public ListAdapter(Context context, List<BCity> list) {
			inflater = LayoutInflater.from(context);
			this.list = list;
			alphaIndexer = new HashMap<String, Integer>();
			sections = new String[list.size()];
			for (int i = 0; i < list.size(); i++) {
				// 当前汉语拼音首字母
				String currentStr = getAlpha(list.get(i).getPinyi());
				// 上个首字母，如果不存在为" "
				String previewStr = (i - 1) >= 0 ? getAlpha(list.get(i - 1)
						.getPinyi()) : " ";
				// A new group starts wherever the key differs from the previous row's key, and
				// position 0 always starts one because " " never equals a key.
				if (!previewStr.equals(currentStr)) {
					String name = getAlpha(list.get(i).getPinyi());
					alphaIndexer.put(name, i);
					sections[i] = name;
				}
			}
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int pos) {
			return list.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		 @Override  
		    public int getItemViewType(int position) {  
			 // Position 1 is the located-city row and position 0 gets its own type. All other rows
			 // share the plain city-row type.
			 int typeTop = 0;  
		        if(position==0){  
		        	typeTop=2;  
		        }else if(position==1){ 
		        	typeTop = 1;
		        }else{
		        	typeTop= 0; 
		        }
		        return typeTop;  
		    }  
		  
		    @Override  
		    public int getViewTypeCount() {  
		        return VIEW_TYPE;  
		    }  
		    
		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			int type = getItemViewType(position);
			// Type 1 inflates the located-city layout. Types 0 and 2 both use the plain row, but
			// position 0 gets no text set.
			if(type == 1){
			if (convertView == null) {
				topViewHolder = new TopViewHolder();
				convertView = inflater.inflate(R.layout.frist_list_item, null);
				topViewHolder.alpha = (TextView) convertView
						.findViewById(R.id.alpha);
				topViewHolder.name = (TextView) convertView
						.findViewById(R.id.lng_city);
				topViewHolder.positioncity = (RelativeLayout)convertView.findViewById(R.id.layout_positioncity);
				convertView.setTag(topViewHolder);
			} else {
				topViewHolder = (TopViewHolder) convertView.getTag();
			}
			topViewHolder.name.setText(lngCityName);
			topViewHolder.name.setTextSize(20);

			topViewHolder.alpha.setVisibility(View.VISIBLE);
			topViewHolder.alpha.setText("定位城市");
			// A new click listener is attached on each bind; an empty located-city name does
			// nothing.
			topViewHolder.positioncity.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(lngCityName != null && ! TextUtils.isEmpty(lngCityName)){
							Intent mIntent = new Intent();  
						    mIntent.putExtra("cityname", lngCityName);  
						    setResult(CHOOSECITY_CODE, mIntent);
						    windowManager.removeView(overlay);
						    finish();
					}
				}
			});
		  }else{
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item, null);
				topViewHolder = new TopViewHolder();
				topViewHolder.alpha = (TextView) convertView
						.findViewById(R.id.alpha);
				topViewHolder.name = (TextView) convertView
						.findViewById(R.id.name);
				convertView.setTag(topViewHolder);
			} else {
				topViewHolder = (TopViewHolder) convertView.getTag();
			}
			// Shows a header only at the first row of a group. The "#" group is labelled as hot
			// cities, so the first hot city at position 2 gets that header after the "&" rows.
			if(position>=1){
				topViewHolder.name.setText(list.get(position).getName());
				// 当前汉语拼音首字母
				String currentStr = getAlpha(list.get(position).getPinyi());
				// 上个首字母，如果不存在为" "
				String previewStr = (position - 1) >= 0 ? getAlpha(list.get(position - 1)
						.getPinyi()) : " ";
				if (!previewStr.equals(currentStr)) {
					topViewHolder.alpha.setVisibility(View.VISIBLE);
					if(currentStr.equals("#")){
						currentStr="热门城市";
					}
					topViewHolder.alpha.setText(currentStr);
				} else {
					topViewHolder.alpha.setVisibility(View.GONE);
				}
			}
			
		}
		return convertView;
		}
		private class ShViewHolder {
			EditText editText;
		}

		private class TopViewHolder {
			TextView alpha;
			TextView name;
			RelativeLayout positioncity;
		}

	}
	
	
	  @Override
	  public void onBackPressed () {
		  windowManager.removeView(overlay);
		  finish();
	    super.onBackPressed(); 
	  } 

	  @Override
	  protected void onDestroy() {
		  super.onDestroy();
		  // Removes the overlay only if it is still attached, because the click and back paths may
		  // already have removed it.
		  if (overlay.getParent() != null) {
			  windowManager.removeView(overlay);
		  }
	  }


	
	
	
	 // cityList 的 item click 事件
	  
	   class CityListOnItemClick implements AdapterView.OnItemClickListener {  
	  
		   @Override
		   public void onItemClick(AdapterView<?> adapter, View view, int pos,
		          long id) {
			   BCity cityModel = (BCity) cityList.getAdapter().getItem(pos);
			   // Rows with empty names, such as the leading placeholders, cannot be chosen.
			   if(cityModel.getName() != null && !TextUtils.isEmpty(cityModel.getName())){
						Intent mIntent = new Intent();  
					    mIntent.putExtra("cityname", cityModel.getName());  
					    setResult(CHOOSECITY_CODE, mIntent);
					    windowManager.removeView(overlay);
					    finish();
			   }
		   
		   }
	   }  
	
}
