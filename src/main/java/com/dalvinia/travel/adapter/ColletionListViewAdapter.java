/*
 * Shows a list of Collections entries as rows of the mycollection_list_item layout, each with a
 * title, introduction text, price and photo. getView inflates a row once, keeps its views in a
 * Holder stored as the row's tag, and on later calls refills those same views for whatever
 * position the recycled row now shows. The photo is fetched by a TaskImageLoad built from the
 * photo URL and this adapter.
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
import com.dalvinia.travel.bean.Collections;
import com.dalvinia.travel.function.LogUtil;
import com.dalvinia.travel.function.TaskImageLoad;
import com.dalvinia.travel.function.TaskParamImage;

import java.util.ArrayList;

public class ColletionListViewAdapter extends BaseAdapter {

	private ArrayList<Collections> travelList;
	private Context context;
	private Collections collection;

	public ColletionListViewAdapter(Context context, ArrayList<Collections> List) {
		this.context = context;
		this.travelList = List;
	}

	@Override
	public int getCount() {
		return travelList.size();
	}

	@Override
	public Object getItem(int position) {
		return travelList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Logs at error level on every bind, which includes each time scrolling brings a row into
		// view.
		LogUtil.e("collectionadapter", "collectionadapter=====================");
		if (convertView == null) {
			holder = new Holder();
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater
					.inflate(R.layout.mycollection_list_item, null);
			holder.title = (TextView) convertView
					.findViewById(R.id.collecton_title);
			holder.content = (TextView) convertView
					.findViewById(R.id.collection_intraduce);
			holder.price = (TextView) convertView
					.findViewById(R.id.collection_price);
			holder.photo = (ImageView) convertView
					.findViewById(R.id.collection_image);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// The field is replaced on each call and holds only the last bound entry.
		collection = travelList.get(position);

		holder.title.setText(collection.getTitle());
		holder.content.setText(collection.getIntraduce());
		holder.price.setText(collection.getPrice());
		
		TaskParamImage param = new TaskParamImage();
		param.setUrl(collection.getPhoto());
		param.setAdapter(this);
		// Tagging the photo view with its URL ties the recycled view to the row it now displays
		// before the load task starts.
		holder.photo.setTag(collection.getPhoto());
		TaskImageLoad task = new TaskImageLoad(holder.photo, param);
		task.execute();
		return convertView;
	}

	private class Holder {

		TextView title;
		TextView content;
		TextView price;
		ImageView photo;

	}

}
