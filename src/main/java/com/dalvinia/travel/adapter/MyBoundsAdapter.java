/*
 * Binds a list of MyBounds records to rows showing the secret, expiry time and cash amount, and
 * starts an image task for each row's cover. Rows are recycled through a Holder kept as the view's
 * tag, so the view lookups run only on first inflation. getItem returns the record itself.
 */
package com.dalvinia.travel.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvinia.travel.R;
import com.dalvinia.travel.bean.MyBounds;
import com.dalvinia.travel.function.TaskImageLoad;
import com.dalvinia.travel.function.TaskParamImage;

import java.util.ArrayList;

/**
 * 红包 列表适配器
 */
public class MyBoundsAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<MyBounds> lineList;
	private MyBounds line;

	public MyBoundsAdapter(Context context, ArrayList<MyBounds> lineList) {
		this.context = context;
		this.lineList = lineList;

	}

	@Override
	public int getCount() {
		return lineList.size();
	}

	@Override
	public Object getItem(int position) {
		return lineList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({ "InflateParams", "DefaultLocale" }) @Override
	public View getView(int position, View convertView, ViewGroup parent){

		Holder holder;
		
			if(convertView==null){
				holder=new Holder();
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.bouns_list_item, null);
				holder.bound_password=(TextView)convertView.findViewById(R.id.bound_password);
				holder.bounds_endtime=(TextView)convertView.findViewById(R.id.bounds_endtime);
				holder.cash_num=(TextView)convertView.findViewById(R.id.cash_num);
				holder.bounds_image = (ImageView) convertView.findViewById(R.id.bounds_image);
				convertView.setTag(holder);
			}else holder=(Holder) convertView.getTag();
			
			line=lineList.get(position);
			holder.bound_password.setText(line.getSecret());
			holder.bounds_endtime.setText(line.getExpire_time());
			// Appending an empty string turns the amount into text. If the value is an int,
			// setText(int) would instead treat it as a string resource id.
			holder.cash_num.setText(line.getCash_num()+"");
			TaskParamImage taskParamImage=new TaskParamImage();
			taskParamImage.setUrl(line.getCover());
			taskParamImage.setAdapter(this);
			// The image view is tagged with the cover URL it should show before the task starts. A
			// new TaskImageLoad, which also receives this adapter, runs on every bind, including
			// rebinds of a recycled row.
			holder.bounds_image.setTag(line.getCover());
			TaskImageLoad task = new TaskImageLoad(holder.bounds_image,taskParamImage);
			task.execute();
			
			
		
		
		return convertView;
	
	}

	private class Holder {
		TextView bound_password;
		TextView bounds_endtime;
		TextView cash_num;
		ImageView bounds_image;
	}


}
