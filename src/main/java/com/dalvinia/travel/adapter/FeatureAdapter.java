/*
 * Lists featured recommendations as rows of the feature_item layout, each with a name, address,
 * price, mark text and cover image. Covers are loaded through the Universal Image Loader singleton
 * with the caller's DisplayImageOptions, and AnimateFirstDisplayListener fades a cover in only the
 * first time its URI finishes loading. The URIs already shown are kept in a static list shared by
 * every FeatureAdapter instance, and setDisplayListener hands that list to outside code. Tapping a
 * row opens SearchDetaileActivity with that row's id, name and service id.
 */
package com.dalvinia.travel.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvinia.travel.R;
import com.dalvinia.travel.bean.Feature;
import com.dalvinia.travel.myinterface.DisplayClickListener;
import com.dalvinia.travel.view.SearchDetaileActivity;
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
 * 特色推荐适配器
 * */
public class FeatureAdapter extends BaseAdapter {

	private ArrayList<Feature> featureArrayList;
	private Context context;
	private Feature feature;
	/**
	 * Supplied by the caller and applied to every cover load.
	 */
	DisplayImageOptions options;

	/** listener */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/** 一个靜態表用來紀錄該 Adapter的圖片是否被顯示 */
	static List<String> displayedImages = Collections
			.synchronizedList(new LinkedList<String>());

	public FeatureAdapter(Context context, ArrayList<Feature> List,
			DisplayImageOptions options) {
		this.context = context;
		this.featureArrayList = List;
		this.options = options;
	}

	@Override
	public int getCount() {
		return featureArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return featureArrayList.get(position);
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
			convertView = inflater.inflate(R.layout.feature_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.feature_name);
			holder.address = (TextView) convertView.findViewById(R.id.feature_address);
			holder.price = (TextView) convertView.findViewById(R.id.feature_price);
			holder.content = (Button) convertView.findViewById(R.id.feature_mark);
			holder.layout_seachresult_item = (LinearLayout) convertView
					.findViewById(R.id.layout_feature_item);
			holder.cover = (ImageView) convertView
					.findViewById(R.id.feature_item_cover);
			holder.addtag=(ImageView) convertView
					.findViewById(R.id.feature_item_addtag);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// The field changes on each bind, so the values the click handler needs are copied into
		// final locals first.
		feature = featureArrayList.get(position);

		holder.name.setText(feature.getName());
		holder.address.setText(feature.getAddress());
		holder.price.setText(feature.getPrice());
		holder.content.setText(feature.getContent());

		final String searchid = feature.getId();// 观赏旅游页面唯一ID
		final String searchName = feature.getName();
		final String searchServid = feature.getServid();
		
		// An address that is null or the literal text "null" hides both the address text and its
		// icon.
		if (feature.getAddress()==null||"null".equals(feature.getAddress())) {
			holder.addtag.setVisibility(View.GONE);
			holder.address.setVisibility(View.GONE);
		} else {
			// 复用的视图可能之前被隐藏
			holder.addtag.setVisibility(View.VISIBLE);
			holder.address.setVisibility(View.VISIBLE);
		}

		// 针对item布局点击时间进行控制，点击跳转到搜索详情
		holder.layout_seachresult_item
				.setOnClickListener(new View.OnClickListener() {

					// Each click builds a fresh Intent into the shared mIntent field, so one row's
					// extras never carry over to another.
					@Override
					public void onClick(View arg0) {
						// 跳转数据到详情页面
						mIntent = new Intent(context,
								SearchDetaileActivity.class);
						mIntent.putExtra("searchid", searchid);
						mIntent.putExtra("searchName", searchName);
						mIntent.putExtra("searchServid", searchServid);
						context.startActivity(mIntent);
					}

				});
		// 加载封面图片
		ImageLoader.getInstance().displayImage(feature.getCover(),
				holder.cover, options, animateFirstListener);
		return convertView;
	}

	/** Intent映像 */
	private Intent mIntent;

	public static class Holder {
		TextView name;
		TextView price;
		TextView address;
		Button content;
		public ImageView cover;
		Button buybtn;
		LinearLayout layout_seachresult_item;
		ImageView addtag;
	}

	/**
	 * 图片首次显示时淡入
	 * */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {
		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap is skipped, so its URI is not recorded and a later load that delivers
			// a bitmap can still fade in.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// contains on a LinkedList scans every recorded URI, so this check grows with the
				// number of distinct covers seen.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				// Example: the first cover at URI A fades in over 500 ms and A is recorded; when a
				// recycled row shows A again, contains is true and this listener runs no fade.
				if (firstDisplay) {
					// 是否第一次显示
					// 图片淡入效果
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri); // 将图片uri添加到集合中
				}
			}
		}
	}

	/**
	 * Passes the live shared list, not a copy, to the listener's onclick; changes made on either
	 * side are seen by the other and by later image loads.
	 */
	public static void setDisplayListener(DisplayClickListener listener) {
		listener.onclick(displayedImages);
	}

}
