/*
 * Lists insured persons and lets the user edit or delete them; each row shows a name and a label
 * numbered from one. Tapping a row's body opens InsuranceEditActivity with all of that person's
 * fields. A horizontal swipe on a row reveals its delete button, and the adapter remembers the
 * last revealed button in a field so the next touch-down on any row hides it. Pressing delete
 * posts uid and safetyid to deleteURL; once the server reports errno 0, the entity is removed from
 * the shared list and the rows refresh. Results and errors appear in a centered custom toast.
 */
package com.dalvinia.travel.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvinia.travel.R;
import com.dalvinia.travel.bean.InsuranceEntity;
import com.dalvinia.travel.function.LogUtil;
import com.dalvinia.travel.util.HttpUtil;
import com.dalvinia.travel.util.Utils;
import com.dalvinia.travel.view.InSuranceInfoActivity;
import com.dalvinia.travel.view.InsuranceEditActivity;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保险列表适配器
 */
public class InsuranceInfoAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<InsuranceEntity> lineList;
	private InsuranceEntity line;
	private String deleteURL = "https://www.travel.example/inter/lsly/delsafe"; // 删除被保人
	private Intent mIntent;
	private InSuranceInfoActivity mainActivity;
	private int pos;
	/**
	 * The delete button most recently revealed by a swipe, on whichever row it was. It is shared
	 * by all rows so any new touch-down can hide it, and it is null until the first swipe.
	 */
	private Button del_btn;
	/**
	 * x is set on touch-down and ux on touch-up, and their difference decides whether a swipe
	 * reveals the delete button. Every row's touch listener writes to these same two fields.
	 */
	private float x,ux;
	public InsuranceInfoAdapter(InSuranceInfoActivity mainActivity, Context context,
			ArrayList<InsuranceEntity> lineList) {
		this.context = context;
		this.lineList = lineList;
		this.mainActivity = mainActivity;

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

	@SuppressLint("InflateParams") @Override
	public View getView(final int position, View convertView, ViewGroup parent){

		Holder holder;
		pos=position;
		LogUtil.e("点击的item", "position:"+position);
		
			if(convertView==null){
				holder=new Holder();
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.insurance_item, null);
				holder.name=(TextView)convertView.findViewById(R.id.insurance_tv_person);
				holder.number=(TextView)convertView.findViewById(R.id.insurance_tv_scribe);
				holder.del_btn=(Button)convertView.findViewById(R.id.del);
				holder.insurence_item=(LinearLayout)convertView.findViewById(R.id.insurence_item);
				convertView.setTag(holder);
			}else holder=(Holder) convertView.getTag();
			// Labels are one-based, so the row at position 0 reads 被保人1.
			final int number=position+1;
			line=lineList.get(position);
			final InsuranceEntity entity=line;//删除时按对象移除，列表变动后位置会过时
			holder.name.setText(line.getName());
			holder.number.setText("被保人"+number);
			// Each field is copied to a final local so the listeners keep this row's values after
			// the shared line field moves on to other rows.
			final int uid=line.getUid();
			final int safetyid=line.getSafetyid();
			final String name=line.getName();
			final String code=line.getCode();
			final String tel=line.getTel();
			final int sex =line.getSex();
			LogUtil.e("InsuranceInfoAdapter","uid:"+uid+"safetyid:"+safetyid+"name:"+name+"code:"+code+"tel:"+tel+"sex:"+sex);
			holder.insurence_item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mIntent=new Intent(context,InsuranceEditActivity.class);
					mIntent.putExtra("uid", uid);
					mIntent.putExtra("safetyid", safetyid);
					mIntent.putExtra("name", name);
					mIntent.putExtra("sex", sex);
					mIntent.putExtra("code",code);
					mIntent.putExtra("tel", tel);
					context.startActivity(mIntent);
				}
			});
			
			
			convertView.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// The holder is taken from the touched view's tag, so it refers to the delete
					// button of the row that received the event.
					Holder holder=(Holder)v.getTag();
					
					// On touch-down, if a delete button is showing, the touch is consumed just to
					// hide it, so that tap does nothing else. Otherwise false lets the event go
					// on.
					if(event.getAction()==MotionEvent.ACTION_DOWN)
					{
						x=event.getX();//把按下时的X坐标赋值
						if(del_btn!=null&&del_btn.getVisibility()==View.VISIBLE)
						{
							del_btn.setVisibility(View.GONE);
							return true;
						}
						return false;
					}
					if(event.getAction()==MotionEvent.ACTION_MOVE)
						return true;
					// On touch-up the horizontal distance decides. Down at 100 and up at 70 gives
					// 30, which is over 20, so this row's button shows and becomes del_btn. Down
					// at 100 and up at 110 gives 10, so nothing changes and false is returned.
					if(event.getAction()==MotionEvent.ACTION_UP)
					{
						ux=event.getX();//把弹起时的X坐标付给ux
						
						if(holder.del_btn!=null&&(Math.abs(x-ux)>20))//如果按钮不为空,并且x-ux>20才显示删除按钮
						{
							holder.del_btn.setVisibility(View.VISIBLE);//显示按钮
							del_btn=holder.del_btn;//在上一行已经确认不为空了,赋值给del_btn,del_btn用于全局
							return true;
						}
						
						
					}
					return false;
				}
			});
			/**
			 * 删除保险
			 */
			holder.del_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					LogUtil.e("del_insurence","删除本条信息。。。。。。。。。。。");
					// The revealed button is hidden at once, before the request has any result.
					if(del_btn!=null)
					{
						del_btn.setVisibility(View.GONE);
					}
					RequestParams params=new RequestParams();
					LogUtil.e("del","uid:"+uid+"safetyid:"+safetyid);
					
					// Both ids are sent as strings by appending an empty string.
					params.put("uid", uid+"");
					params.put("safetyid", safetyid+"");
					HttpUtil.post(deleteURL, params, new JsonHttpResponseHandler(){
								@Override
								public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
									super.onSuccess(statusCode, headers, response);
									// Only status 200 is examined. The body's errno then separates
									// success (0) from a refusal whose error text is shown; a body
									// without those keys is only logged.
									if (statusCode == 200) {
										LogUtil.e("success","**************");
									try {
										if (response.getInt("errno") == 0) {
											showToast("删除成功!");
											LogUtil.e("position", "删除位置-------"+pos);
											lineList.remove(entity);
											notifyDataSetChanged();
										} else {
											Utils.showToast(response.getString("error"), context);
										}
									} catch (JSONException e) {
										LogUtil.e("JSONException", ""+e);
										e.printStackTrace();
									}
								}
						}
								
						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
								super.onFailure(statusCode, headers, throwable, errorResponse);
								LogUtil.e("删除失败", "onFailure=="+throwable);
								// A failure without a JSON body, including the non-JSON replies
								// routed here by the overload below, gets a generic message.
								// Otherwise the server's error field is shown.
								if (errorResponse == null) {
									showToast("删除失败，请稍后再试");
									return;
								}
								try {
									showToast("删除失败，原因："+errorResponse.getString("error"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
						}	

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							// A reply that is not JSON (an HTML error page) comes here: it fails as one without a body.
							onFailure(statusCode, headers, throwable, (JSONObject) null);
						}
					});
				}
			});
			
		
		return convertView;
	
	}

	private class Holder {
		TextView name;
		TextView number;
		Button del_btn;
		LinearLayout insurence_item;
	}
	/**
	 * 居中显示自定义布局的Toast
	 */
	protected void showToast(String toast){
		// The layout is inflated without a parent, so it takes no layout params from a container.
		// The toast shows this view centered for the short duration.
		View toastRoot=LayoutInflater.from(context).inflate(R.layout.common_toast, null);
		TextView text=(TextView)toastRoot.findViewById(R.id.toast_text);
		text.setText(toast);
		Toast toastStart=new Toast(context);
		toastStart.setGravity(Gravity.CENTER, 0, 0);
		toastStart.setDuration(Toast.LENGTH_SHORT);
		toastStart.setView(toastRoot);
		toastStart.show();
	}
	
}
