/*
 * Binds a list of Cash entries to rows of the cash_list_item layout. getView reuses the Holder
 * kept in a recycled row's tag, fills the password, end time and cash text from the entry at that
 * position, and starts a TaskImageLoad for the entry's image. The list given to the constructor is
 * kept by reference, so the row count and contents follow that same list.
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
import com.dalvinia.travel.bean.Cash;
import com.dalvinia.travel.function.TaskImageLoad;
import com.dalvinia.travel.function.TaskParamImage;

import java.util.ArrayList;

public class CashAdapter extends BaseAdapter {
	private ArrayList<Cash> bounsList;
	private Context context;
	private Cash bounds;
	
	public CashAdapter(Context context,ArrayList<Cash> List){
		this.context = context;
		this.bounsList = List;
	}

	@Override
	public int getCount() {
		return bounsList.size();
	}

	@Override
	public Object getItem(int position) {
		return bounsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row index doubles as the id, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(
					R.layout.cash_list_item, null);
			holder.image = (ImageView) convertView.findViewById(R.id.bounds_image);
			holder.password = (TextView) convertView.findViewById(R.id.bound_password);
			holder.endtime = (TextView) convertView.findViewById(R.id.bounds_endtime);
			holder.cash = (TextView) convertView.findViewById(R.id.cash_num);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// The field is overwritten on every bind and holds only the entry of the most recent call.
		bounds = bounsList.get(position);

		holder.password.setText(bounds.getPassword());
		holder.endtime.setText(bounds.getEndtime());
		holder.cash.setText(bounds.getCash());
		
		TaskParamImage param = new TaskParamImage();
		param.setUrl(bounds.getImage());
		param.setAdapter(this);
		// The image view is tagged with the current row's URL before the task is created, so a
		// recycled view carries the URL of the row it now shows.
		holder.image.setTag(bounds.getImage());
		TaskImageLoad task = new TaskImageLoad(holder.image, param);
		task.execute();
		
		return convertView;
	}


	private class Holder {
		TextView password;
		TextView endtime;
		TextView cash;
		TextView starttime;
		ImageView image;
	}
}
