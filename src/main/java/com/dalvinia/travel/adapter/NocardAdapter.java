/*
 * Binds a list of Nocard records to rows that show the product name, total and price. Each row's
 * Holder is reused through the view tag, so the lookups run only when a row is first inflated.
 */
package com.dalvinia.travel.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvinia.travel.R;
import com.dalvinia.travel.bean.Nocard;

import java.util.ArrayList;

public class NocardAdapter extends BaseAdapter {
	
	/**
	 * Holds the record of the row being bound; it is overwritten on every getView call and read
	 * only within it.
	 */
	private Nocard tourist;
	private ArrayList<Nocard> touristList;
	private Context context;
	public NocardAdapter(Context context, ArrayList<Nocard> lineList) {
		this.context=context;
		this.touristList=lineList;
	}
	@Override
	public int getCount() {
		return touristList.size();
	}
	@Override
	public Object getItem(int position) {
		return touristList.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@SuppressLint("InflateParams") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		   if(convertView==null){
				holder=new Holder();
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.nocard_down_item, null);
				holder.nocard_down_product_name=(TextView)convertView.findViewById(R.id.nocard_down_product_name);
				holder.nocard_down_total=(TextView)convertView.findViewById(R.id.nocard_down_total);
				holder.nocard_down_money=(TextView)convertView.findViewById(R.id.nocard_down_money);
			    convertView.setTag(holder);
			    
			}
			else holder=(Holder) convertView.getTag();
		   // Name and total are set as the record returns them, while the price gets a ￥ prefix.
		   tourist=touristList.get(position);
		   holder.nocard_down_product_name.setText(tourist.getProduct_name());
		   holder.nocard_down_total.setText(tourist.getTotal());
		   holder.nocard_down_money.setText("￥"+tourist.getPrice());
		   
		return convertView;
	}
	
	public static class Holder{
		TextView nocard_down_product_name;
		TextView nocard_down_total;
		TextView nocard_down_money;
	}

}
