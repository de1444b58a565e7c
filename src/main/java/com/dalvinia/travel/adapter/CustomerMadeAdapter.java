/*
 * Drives the list of custom trip records: each row shows a name, mark, price and image, and
 * carries buy, delete and detail controls. The session sid is read from Utils.SESSION once in the
 * constructor and reused by every delete request. Deleting posts the row's id with that sid
 * through HttpUtil and, on a success reply, removes the item from the same list the adapter
 * displays and redraws. The buy button only logs, and tapping the row only shows a toast.
 */
package com.dalvinia.travel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvinia.travel.R;
import com.dalvinia.travel.bean.CustomerMade;
import com.dalvinia.travel.function.LogUtil;
import com.dalvinia.travel.function.TaskImageLoad;
import com.dalvinia.travel.function.TaskParamImage;
import com.dalvinia.travel.util.HttpUtil;
import com.dalvinia.travel.util.Utils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 定制旅游列表适配器
 * */
public class CustomerMadeAdapter extends BaseAdapter {

	private ArrayList<CustomerMade> customerMadeArrayList;
	private Context context;
	private CustomerMade customerMade;
	private String id;//定制记录ID ,删除定制记录，购买定制记录的唯一值
	private String deleteURL = "https://www.app.example/new/service/removeatant.html?id=";//删除接口
	private String sid;

	public CustomerMadeAdapter(Context context, ArrayList<CustomerMade> List) {
		this.context = context;
		this.customerMadeArrayList = List;
		
		customerMade=new CustomerMade();
		//定制列表唯一值,
		id = customerMade.getId();
		//用户SESSION sid
		sid=Utils.SESSION.getSid(); 
		  
		LogUtil.e("定制item操作","id:"+id+",sid:"+sid);
	}

	@Override
	public int getCount() {
		return customerMadeArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return customerMadeArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are row indexes, so after a delete every later row's id drops by one.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.customer_made_item, null);
			holder.name = (TextView) convertView
					.findViewById(R.id.customermade_name);
			holder.content = (Button) convertView
					.findViewById(R.id.customermade_mark);
			holder.image = (ImageView) convertView
					.findViewById(R.id.customermade_image);
			holder.price = (TextView) convertView
					.findViewById(R.id.customermade_price);
			holder.buybtn = (Button) convertView
					.findViewById(R.id.customermade_buy);
			holder.delete = (Button) convertView
					.findViewById(R.id.customermade_delete);
			holder.customermade_layout = (LinearLayout) convertView
					.findViewById(R.id.customermade_layout);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// The field is overwritten by each bind, so the listeners below capture the final locals
		// itemId and item, which stay fixed to this row.
		customerMade = customerMadeArrayList.get(position);
		// 当前定制记录的ID，删除时使用
		final String itemId = customerMade.getId();
		// The item is kept as the object itself, so the delete callback removes the first element
		// equal to it by equals, even if positions have moved since the button was bound.
		final CustomerMade item = customerMade;

		holder.name.setText(customerMade.getName());
		holder.content.setText(customerMade.getMark());
		holder.price.setText(customerMade.getPrice());
		// Listeners are replaced on every bind, so a recycled row's buttons act on the row it now
		// shows.
		holder.buybtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				LogUtil.e("buybtn", "购买点击。。。。。");
			}
		});
		// Delete sends this row's id and the session sid as POST parameters. When the server answers
		// success "true", the row is removed from customerMadeArrayList.
		holder.delete.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View arg0) {
				RequestParams params = new RequestParams();
				params.put("id", itemId);
				params.put("sid", sid);
				HttpUtil.post(deleteURL, params, new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						// optString yields "true" both for a JSON true and for the string "true";
						// a missing key gives an empty string, so the row stays.
						if ("true".equals(response.optString("success"))) {
							customerMadeArrayList.remove(item);
							// Tells the ListView the data changed so it re-reads the count and
							// rows after the removal.
							notifyDataSetChanged();
						}
					}

				});
			}
		});

		holder.customermade_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Toast.makeText(context, "查看详情", Toast.LENGTH_LONG).show();
			}
		});
		TaskParamImage param = new TaskParamImage();
		param.setUrl(customerMade.getImg());
		param.setAdapter(this);
		// The image view is tagged with the current image URL before TaskImageLoad starts.
		holder.image.setTag(customerMade.getImg());
		TaskImageLoad task = new TaskImageLoad(holder.image, param);
		task.execute();
		return convertView;
	}

	private class Holder {

		TextView name;
		Button content;
		TextView price;
		TextView address;
		Button buybtn;
		Button delete;
		ImageView image;
		LinearLayout customermade_layout;
	}

}
