/*
 * Feeds a ListView one row per Recommend. Each row is inflated once, and its child views are kept
 * in a Holder stored as the row's tag. Every getView call rebinds the text and starts a
 * TaskImageLoad for the cover. The ImageView is tagged with the cover URL before the task runs,
 * which lets TaskImageLoad drop a bitmap that arrives after the row was recycled for another item.
 */
package com.dalvinia.travel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvinia.travel.R;
import com.dalvinia.travel.bean.Recommend;
import com.dalvinia.travel.function.TaskImageLoad;
import com.dalvinia.travel.function.TaskParamImage;

import java.util.ArrayList;

/**
 * Adapter for recommended products: cover, name, intro and price. It keeps the caller's list
 * object, so rows the caller appends show after notifyDataSetChanged.
 */
public class RecommendAdapter extends BaseAdapter {
	/**
	 * Held by reference, not copied: getCount and getView read it on every call, so changes to it
	 * must be followed by notifyDataSetChanged.
	 */
	private ArrayList<Recommend> recommendList;
	private Context context;

	public RecommendAdapter(Context context, ArrayList<Recommend> List) {
		this.context = context;
		this.recommendList = List;
	}

	@Override
	public int getCount() {
		return recommendList.size();
	}

	@Override
	public Object getItem(int position) {
		return recommendList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not stay with an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A null convertView means a new row, so inflate it and cache its child lookups; a
		// recycled row reuses the Holder from its tag.
		if (convertView == null) {
			holder = new Holder();
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.recommend_item, null);
			holder.image = (ImageView) convertView.findViewById(R.id.recommend_image);
			holder.name = (TextView) convertView.findViewById(R.id.recommend_name);
			holder.intro = (TextView) convertView.findViewById(R.id.recommend_intro);
			holder.price = (TextView) convertView.findViewById(R.id.recommend_price);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Recommend recommend = recommendList.get(position);
		holder.name.setText(recommend.getName());
		holder.intro.setText(recommend.getIntro());
		// The yuan sign is added here, so price should hold only the amount; a null price shows as
		// "￥null".
		holder.price.setText("￥" + recommend.getPrice());

		TaskParamImage param = new TaskParamImage();
		param.setUrl(recommend.getImage());
		param.setAdapter(this);
		// The tag must be set before execute, because TaskImageLoad compares it with the URL when
		// the bitmap arrives, and a row reused for another item then ignores the stale image.
		holder.image.setTag(recommend.getImage());
		TaskImageLoad task = new TaskImageLoad(holder.image, param);
		task.execute();
		return convertView;
	}

	private class Holder {
		ImageView image;
		TextView name;
		TextView intro;
		TextView price;
	}
}
