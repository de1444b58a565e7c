/*
 * Binds orders to rows that show product name, amount, expiry time and message code, and wires
 * three taps per row. The phone button appears only when the order has a company phone, and it
 * opens the dialer with that number. The code image opens CodeResultActivity with the session uid,
 * the code and the name. The product image opens SearchDetaileActivity when the order's ids pass a
 * length check. Each bind also starts a TaskImageLoad for the product image.
 */
package com.dalvinia.travel.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvinia.travel.R;
import com.dalvinia.travel.bean.Order;
import com.dalvinia.travel.function.LogUtil;
import com.dalvinia.travel.function.TaskImageLoad;
import com.dalvinia.travel.function.TaskParamImage;
import com.dalvinia.travel.util.Utils;
import com.dalvinia.travel.view.CodeResultActivity;
import com.dalvinia.travel.view.SearchDetaileActivity;

import java.util.ArrayList;

public class OrderAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Order> orderArrayList;
	/**
	 * Both fields are overwritten on each bind, so the listeners use final locals copied from them
	 * instead.
	 */
	private String strMobile;
	private Order orders;

	public OrderAdapter(Context context, ArrayList<Order> ordersList) {
		this.context = context;
		this.orderArrayList = ordersList;

	}

	@Override
	public int getCount() {
		return orderArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return orderArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.order_list_item, null);
			holder.image = (ImageView) convertView.findViewById(R.id.order_image);
			holder.name = (TextView) convertView.findViewById(R.id.order_name);
			holder.money = (TextView) convertView.findViewById(R.id.order_money);
			holder.msgcode = (TextView) convertView.findViewById(R.id.order_msgcode);
			holder.order_code = (ImageView) convertView.findViewById(R.id.order_code);
			holder.expirationtime = (TextView) convertView.findViewById(R.id.order_traveltime);
			holder.order_phone = (ImageButton) convertView.findViewById(R.id.order_phone);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		orders = orderArrayList.get(position);
		holder.name.setText(orders.getPname());
		holder.money.setText(orders.getMoney());
		holder.expirationtime.setText(orders.getExpirationtime());
		holder.msgcode.setText(orders.getMsgCode());
		strMobile = orders.getCompanytel();
		final String code = orders.getMsgCode();
		final String name = orders.getPname();
		// 去电话
		if (null != strMobile && !TextUtils.isEmpty(strMobile)) {
			final String mobile = strMobile;
			holder.order_phone.setVisibility(View.VISIBLE);
			holder.order_phone.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Toast.makeText(context, mobile, Toast.LENGTH_LONG).show();
					LogUtil.e("companyMobile", mobile);
					// ACTION_DIAL opens the dialer with the number filled in but does not place
					// the call.
					Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + mobile));
					context.startActivity(intent);
				}
			});
		} else holder.order_phone.setVisibility(View.GONE);
		holder.order_code.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, CodeResultActivity.class);
				// The uid comes from the current session, not from the order.
				intent.putExtra("uid", Utils.SESSION.getUid());
				intent.putExtra("code", code);
				intent.putExtra("name", name);
				context.startActivity(intent);
			}
		});

		final String searchid = orders.getMongoid();
		final String searchName = orders.getPname();
		final String searchServid = orders.getServid();
		holder.image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// All three values must be non-empty, and servid must be longer than three
				// characters. For example, servid "1234" opens the detail page, while "123" or an
				// empty string does nothing.
				if (searchid.length() > 0 && searchName.length() > 0 && searchServid.length() > 3) {
					Intent intent = new Intent(context, SearchDetaileActivity.class);
					intent.putExtra("searchid", searchid);
					intent.putExtra("searchName", searchName);
					intent.putExtra("searchServid", searchServid);
					context.startActivity(intent);
				}
			}
		});
		// As with the other bound views, the image view's tag is set to the URL this row should
		// show before a new load task starts, and this runs on every bind.
		TaskParamImage taskParamImage = new TaskParamImage();
		taskParamImage.setUrl(orders.getImage());
		taskParamImage.setAdapter(this);
		holder.image.setTag(orders.getImage());
		TaskImageLoad task = new TaskImageLoad(holder.image, taskParamImage);
		task.execute();
		return convertView;
	}

	private class Holder {
		ImageView image;
		TextView name;
		TextView money;
		TextView msgcode;
		ImageView order_code;
		TextView expirationtime;
		ImageButton order_phone;
	}
}
