/*
 * Binds SearchResult rows with the same Holder recycling as the recommend list, and hides the
 * address line and its icon when there is no address. Each getView replaces the row's click
 * listener with one that captures that item's id, name and servid, so a recycled row opens the
 * product it now shows. Covers load through TaskImageLoad, matched by the URL set as the ImageView
 * tag.
 */
package com.dalvinia.travel.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvinia.travel.R;
import com.dalvinia.travel.bean.SearchResult;
import com.dalvinia.travel.function.TaskImageLoad;
import com.dalvinia.travel.function.TaskParamImage;
import com.dalvinia.travel.view.SearchDetaileActivity;

import java.util.ArrayList;

/**
 * Adapter for search results. A row tap opens SearchDetaileActivity for that product. It keeps
 * the caller's list object, so rows the caller appends show after notifyDataSetChanged.
 */
public class SearchResultAdapter extends BaseAdapter {
	private ArrayList<SearchResult> resultList;
	private Context context;

	/**
	 * The click handler calls startActivity on this context without FLAG_ACTIVITY_NEW_TASK, so it
	 * should be an Activity.
	 */
	public SearchResultAdapter(Context context, ArrayList<SearchResult> List) {
		this.context = context;
		this.resultList = List;
	}

	@Override
	public int getCount() {
		return resultList.size();
	}

	@Override
	public Object getItem(int position) {
		return resultList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.searchresult_item, null);
			holder.layout_seachresult_item = (LinearLayout) convertView
					.findViewById(R.id.layout_seachresult_item);
			holder.cover = (ImageView) convertView.findViewById(R.id.search_result_cover);
			holder.name = (TextView) convertView.findViewById(R.id.searchresult_name);
			holder.addtag = (ImageView) convertView.findViewById(R.id.searchitem_addtag);
			holder.address = (TextView) convertView.findViewById(R.id.searchresult_address);
			holder.mark = (TextView) convertView.findViewById(R.id.searchresult_mark);
			holder.price = (TextView) convertView.findViewById(R.id.searchresult_price);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		SearchResult result = resultList.get(position);
		holder.name.setText(result.getName());
		holder.address.setText(result.getAddress());
		holder.mark.setText(result.getContent());
		holder.price.setText("￥" + result.getPrice());
		// Both a Java null and the four-letter string "null" count as no address. Visibility is
		// set in both branches because a recycled row may still carry GONE from an earlier item.
		if (result.getAddress() == null || "null".equals(result.getAddress())) {
			holder.addtag.setVisibility(View.GONE);
			holder.address.setVisibility(View.GONE);
		} else {
			holder.addtag.setVisibility(View.VISIBLE);
			holder.address.setVisibility(View.VISIBLE);
		}

		// These are copied into finals for the anonymous listener. Capturing them now, rather than
		// reading resultList at click time, ties the click to the item bound in this call.
		final String searchid = result.getId();
		final String searchName = result.getName();
		final String searchServid = result.getServid();
		holder.layout_seachresult_item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SearchDetaileActivity.class);
				// The extra keys are plain string literals, so the receiving screen must use the
				// same spelling.
				intent.putExtra("searchid", searchid);
				intent.putExtra("searchName", searchName);
				intent.putExtra("searchServid", searchServid);
				context.startActivity(intent);
			}
		});

		TaskParamImage param = new TaskParamImage();
		param.setUrl(result.getCover());
		param.setAdapter(this);
		// The tag must be set before execute so TaskImageLoad can ignore a bitmap that arrives
		// after this row was rebound to another result.
		holder.cover.setTag(result.getCover());
		TaskImageLoad task = new TaskImageLoad(holder.cover, param);
		task.execute();
		return convertView;
	}

	private class Holder {
		LinearLayout layout_seachresult_item;
		ImageView cover;
		TextView name;
		ImageView addtag;
		TextView address;
		TextView mark;
		TextView price;
	}
}
