/*
 * Lists FoodBean entries, each pairing a scenery with an info item. Every row shows "scenery
 * name+info name", a price prefixed with ￥, and two images side by side. Both images go through
 * the Universal Image Loader singleton with the caller's options and a listener that fades each
 * URI in only the first time it loads. Tapping a row copies 23 values from the bound FoodBean into
 * extras and opens TouristRecomandActivity. The fade history lives in a static list inside the
 * listener class, so all FoodAdapter instances share it, while it stays separate from
 * FeatureAdapter's list.
 */
package com.dalvinia.travel.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvinia.travel.R;
import com.dalvinia.travel.bean.FoodBean;
import com.dalvinia.travel.view.TouristRecomandActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 特色美食适配器
 * */
public class FoodAdapter extends BaseAdapter {

	private ArrayList<FoodBean> list;
	private Context context;
	private FoodBean water;
	private Intent mIntent;
	/**
	 * Taken from the singleton once per adapter and used for both image slots.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	public FoodAdapter(Context context, ArrayList<FoodBean> list,
			DisplayImageOptions options) {
		this.context = context;
		this.list = list;
		this.options = options;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.tourist_item, null);
			holder.tourist_item_name = (TextView) convertView
					.findViewById(R.id.tourist_item_name);
			holder.tourist_item_price = (TextView) convertView
					.findViewById(R.id.tourist_item_price);
			holder.layout_tourist_item = (LinearLayout) convertView
					.findViewById(R.id.layout_tourist_item);
			holder.cover1 = (ImageView) convertView
					.findViewById(R.id.tourist_item_cover1);
			holder.cover2 = (ImageView) convertView
					.findViewById(R.id.tourist_item_cover2);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// Holds only the last bound entry, which is why the click handler reads copied finals.
		// Example: with scenery name Lake and info name Boat, the title reads Lake+Boat, and a
		// price of 120 shows as ￥120.
		water = list.get(position);

		// 景点主题+套系名称
		holder.tourist_item_name.setText(water.getScenery_name() + "+"
				+ water.getInfo_name());

		// 总价
		holder.tourist_item_price.setText("￥" + water.getPrice() );

		
		// Every value is copied into a final local because the click handler runs later, when
		// water may point at another entry; scenery_cover holds the scenery image URL shown in
		// cover1.
		final String scenery_id = water.getScenery_id();//观赏旅游页面唯一ID
		final String scenery_city = water.getScenery_city();
		final String scenery_cover = water.getScenery_image();
		final String scenery_name = water.getScenery_name();
		final String scenery_cid = water.getScenery_cid();
		final String scenery_iscombo = water.getScenery_iscombo();
		final String scenery_scenicId = water.getScenery_scenicId();
		final String scenery_servid = water.getScenery_servid();
		final String scenery_videourl = water.getScenery_videourl();
		final String ticket_name = water.getTicket_name();
		final String ticket_price = water.getTicket_price();
		final String ticket_marketPrice = water.getTicket_marketPrice();
		final String ticket_t_id = water.getTicket_t_id();
		final String distance = water.getDistance();
		final String ticket_num = water.getTicket_num();
		final String info_id = water.getInfo_id();
		final String infoId = water.getInfoId();
		final String info_servid = water.getInfo_servid();
		final String info_name = water.getInfo_name();
		final String info_image = water.getInfo_image();
		final String info_price = water.getInfo_price();
		final String info_marketPrice = water.getInfo_marketPrice();
		final String price = water.getPrice();
		
		// 针对item布局点击时间进行控制，点击跳转到推荐详情
		holder.layout_tourist_item
		.setOnClickListener(new View.OnClickListener() {

			// Each click replaces the shared mIntent field with a fresh Intent, so extras from an
			// earlier row never carry over.
			@Override
			public void onClick(View arg0) {
				// 跳转数据到详情页面
				mIntent = new Intent(context,
						TouristRecomandActivity.class);	
				// scenery_id travels under the key "searchid" and the scenery image under
				// "scenery_cover"; every other extra uses its own variable name as its key.
				mIntent.putExtra("searchid", scenery_id);
				
				mIntent.putExtra("scenery_cover", scenery_cover);
				mIntent.putExtra("scenery_city", scenery_city);
				mIntent.putExtra("scenery_name", scenery_name);
				mIntent.putExtra("ticket_name", ticket_name);
				mIntent.putExtra("ticket_price", ticket_price);
				mIntent.putExtra("ticket_marketPrice", ticket_marketPrice);
				mIntent.putExtra("ticket_t_id", ticket_t_id);
				mIntent.putExtra("distance", distance);
				mIntent.putExtra("ticket_num", ticket_num);
				
				mIntent.putExtra("scenery_cid", scenery_cid);
				mIntent.putExtra("scenery_iscombo", scenery_iscombo);
				mIntent.putExtra("scenery_scenicId", scenery_scenicId);
				mIntent.putExtra("scenery_servid", scenery_servid);
				mIntent.putExtra("scenery_videourl", scenery_videourl);
				mIntent.putExtra("info_id", info_id);
				mIntent.putExtra("infoId", infoId);
				mIntent.putExtra("info_servid", info_servid);
				mIntent.putExtra("info_name", info_name);
				mIntent.putExtra("info_image", info_image);
				mIntent.putExtra("info_price", info_price);
				mIntent.putExtra("info_marketPrice", info_marketPrice);
				mIntent.putExtra("price", price);
				
				context.startActivity(mIntent);
			}

		});
		
		
		// 图片加载
		imageLoader.displayImage(water.getScenery_image(), holder.cover1,
				options, animateFirstListener);
		// cover2 shows the info image; both covers share animateFirstListener, so a URI already
		// faded in one slot appears in the other without a fade.
		imageLoader.displayImage(water.getInfo_image(), holder.cover2, options,
				animateFirstListener);
		return convertView;
	}

	public static class Holder {
		TextView tourist_item_name;
		TextView tourist_item_price;
		LinearLayout layout_tourist_item;
		public ImageView cover1;
		public ImageView cover2;
	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Being static, this list outlives each adapter and is shared by all FoodAdapter
		 * instances; it only grows, since nothing here removes URIs.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap is skipped and not recorded, so a later load that delivers a bitmap
			// can still fade in.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				// Example: the first load of URI A fades in over 500 ms and stores A; scrolling
				// back to a row with A finds it in the list and shows it without this fade.
				if (firstDisplay) {
					// 是否第一次显示
					// 图片淡入效果
					FadeInBitmapDisplayer.animate(imageView, 500);
					// 将图片uri添加到集合中
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
