/*
 * Books tickets for one scenery policy and posts the order. onCreate reads sid, policyId,
 * policyName and the unit price tcPrice from intent extras, then findViewById wires the views and
 * sets the visit date to tomorrow. A single onClick dispatches by view id: minus and plus change
 * mNum and recompute totalPrice, the time row opens a wheel date picker in a dialog, and the book
 * button checks name and phone before calling postData. postData reads the shared fields stime,
 * name, tel, mNum and totalPrice, and the reply's success and msg decide whether the screen closes
 * or the button is enabled again.
 */
package com.dalvinia.travel.view;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvinia.travel.R;
import com.dalvinia.travel.base.BaseActivity;
import com.dalvinia.travel.function.ClearEditText;
import com.dalvinia.travel.function.LogUtil;
import com.dalvinia.travel.util.HttpUtil;
import com.dalvinia.travel.util.Utils;
import com.dalvinia.travel.widget.time.JudgeDate;
import com.dalvinia.travel.widget.time.ScreenInfo;
import com.dalvinia.travel.widget.time.WheelMain;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONObject;

public class TicketBook extends BaseActivity implements OnClickListener{

	private static final String TAG="TicketBook";
	private TextView ticket_book_name,ticket_book_price,ticket_book_tv_selecttime;
	/**
	 * Despite its name, its text is read as the booker's name.
	 */
	private ClearEditText ticket_book_username=null;
	/**
	 * Despite its name, its text is read as the booking phone number.
	 */
	private ClearEditText ticket_book_password=null;
	private EditText ticket_book_et_num;
	private LinearLayout  ticket_book_time;
	private RelativeLayout  ticket_book_back;
	private ImageView ticket_book_minus,ticket_book_plus;
	private Button ticket_btn_book;
	
	/**
	 * Filled from intent extras and sent as sceneryId, policyId and policyName.
	 */
	private String sid="",policyId="",policyName="";
	private AlertDialog alertDialog;
	WheelMain wheelMain;
	/**
	 * stime is the visit date sent with the order and inittime is tomorrow's date; name and tel
	 * are re-read from the inputs on every click.
	 */
	private String stime="",inittime="",name="",tel="";
	DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private String mUrl="https://www.travel-site.example/scenery/indexajax/addorder/ajax/1";
	
	/**
	 * Ticket count; starts at 1 and the minus button never takes it below 1.
	 */
	private int mNum=1;
	/**
	 * totalPrice is always tcPrice times mNum and is sent as noCoupon.
	 */
	private double totalPrice=0,tcPrice=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.ticket_book);
		
		sid=getIntent().getStringExtra("sid");
		policyId=getIntent().getStringExtra("policyId");
		policyName=getIntent().getStringExtra("policyName");
		// A missing or non-numeric tcPrice extra throws here, so onCreate fails.
		tcPrice=Double.valueOf(getIntent().getStringExtra("tcPrice"));
		// Matches the starting count of one ticket.
		totalPrice=tcPrice;
		LogUtil.e(TAG, "sid=="+sid+",policyId=="+policyId+",policyName=="
				+policyName+",tcPrice=="+tcPrice);
		
		findViewById();
	}
	
	private void findViewById() {
		
		ticket_book_username=(ClearEditText) findViewById(R.id.ticket_book_username);
		ticket_book_password=(ClearEditText) findViewById(R.id.ticket_book_password);
		// default visit date is tomorrow
		Calendar calendar=Calendar.getInstance();
		// Calendar rolls over month and year, so the last day of a year yields the first day of
		// the next.
		calendar.add(Calendar.DATE, 1);
		// MONTH is zero-based, hence the +1; no zero padding is added, so month index 2 and day 5
		// give year-3-5, which the yyyy-MM-dd parser still reads.
		inittime=String.valueOf(calendar.get(Calendar.YEAR))+"-"+
				(calendar.get(Calendar.MONTH)+1)+"-"+
				 +calendar.get(Calendar.DATE);
		
		ticket_book_tv_selecttime=(TextView) findViewById(R.id.ticket_book_tv_selecttime);
		ticket_book_tv_selecttime.setText(inittime);
		// Booking without opening the picker sends tomorrow.
		stime=inittime;
		
		ticket_book_name=(TextView) findViewById(R.id.ticket_book_name);
		ticket_book_name.setText(policyName);
		
		ticket_book_price=(TextView) findViewById(R.id.ticket_book_price);
		ticket_book_price.setText("￥"+tcPrice);
		
		ticket_book_time=(LinearLayout) findViewById(R.id.ticket_book_time);
		ticket_book_time.setOnClickListener(this);
		
		ticket_book_back=(RelativeLayout) findViewById(R.id.ticket_book_back);
		ticket_book_back.setOnClickListener(this);
		
		ticket_book_minus=(ImageView) findViewById(R.id.ticket_book_minus);
		ticket_book_minus.setOnClickListener(this);
		ticket_book_plus=(ImageView) findViewById(R.id.ticket_book_plus);
		
		ticket_book_et_num=(EditText) findViewById(R.id.ticket_book_et_num);
		
		ticket_book_plus.setOnClickListener(this);
		
		ticket_btn_book=(Button) findViewById(R.id.ticket_btn_book);
		ticket_btn_book.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		// Read on every click, whichever view fired, so postData always sees the current inputs.
		name=ticket_book_username.getText().toString().trim();
		tel=ticket_book_password.getText().toString().trim();
		switch (v.getId()) {
		case R.id.ticket_book_back:
			finish();
			break;
		case R.id.ticket_book_minus:
			// At 1 the count stays 1, but the price is still recomputed and redrawn.
			if (mNum>=2) {
				mNum=mNum-1;
			}
			// Only the buttons change mNum; text typed into this field is not read back, and the
			// order sends mNum.
			ticket_book_et_num.setText(mNum+"");
			// Example: tcPrice 45.5 with mNum 3 gives 136.5, shown as "￥136.5".
			totalPrice=tcPrice*mNum;
			ticket_book_price.setText("￥"+totalPrice);
			break;
		case R.id.ticket_book_plus:
			// No upper limit on the count.
			mNum=mNum+1;
			totalPrice=tcPrice*mNum;
			ticket_book_et_num.setText(mNum+"");
			ticket_book_price.setText("￥"+totalPrice);
			break;
		case R.id.ticket_book_time:

				View timepickerview = LayoutInflater.from(TicketBook.this).inflate(R.layout.timepicker, null);
				ScreenInfo screenInfo = new ScreenInfo(this);
				wheelMain = new WheelMain(timepickerview);
				wheelMain.screenheight = screenInfo.getHeight();
				String time =ticket_book_tv_selecttime.getText().toString();
				Calendar calendar=Calendar.getInstance();

				// The picker opens on the date in the label if it parses as yyyy-MM-dd, otherwise
				// on today.
				if (JudgeDate.isDate(time, "yyyy-MM-dd")) {
					try {
						calendar.setTime(dateFormat.parse(time));
					} catch (ParseException e) {
						e.printStackTrace();
					}

				}
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH);
				int day = calendar.get(Calendar.DATE);

				wheelMain.initDateTimePicker(year, month, day);
				// Kept in a field so the OK and cancel handlers below can dismiss it.
				alertDialog = new AlertDialog.Builder(TicketBook.this).setView(timepickerview).show();

				Window window = alertDialog.getWindow();
				window.setGravity(Gravity.BOTTOM);
				window.setWindowAnimations(R.style.mystyle); // 添加动画
				
				Button btn_ok = (Button) timepickerview.findViewById(R.id.btn_datetime_sure);
				Button btn_cancel = (Button) timepickerview.findViewById(R.id.btn_datetime_cancel);
				btn_ok.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// compare_date parses this string with dateFormat, so the wheel's output
						// must fit yyyy-MM-dd.
						stime=wheelMain.getTime();
						if(compare_date(stime)){
							
							ticket_book_tv_selecttime.setText(stime);
							
						}else {

							Utils.showToast("日期必须大于今天！", TicketBook.this);
							// A rejected date resets both the sent value and the label to
							// tomorrow.
							stime=inittime;
							ticket_book_tv_selecttime.setText(inittime);
						}
						alertDialog.dismiss();
						
					}
				});
				btn_cancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
					}
				});
			break;
		case R.id.ticket_btn_book:
			
			// Checks run in order: name present, phone present, then Utils.isMobileNO on the
			// phone.
			if(name.equals("")||name==null){
				Utils.showToast("名字不能为空！",this);
			}else if(tel.equals("")||tel==null){
				Utils.showToast("电话号码不能为空！", this);
			}
			else{
				if(Utils.isMobileNO(tel)){
					// Disabled before posting so repeat taps don't send the order twice; the
					// failure handlers and a non-success reply turn it back on.
					ticket_btn_book.setEnabled(false);
					postData(mUrl);
				}else{
					Utils.showToast("电话号码输入有误,请重新输入！", this);
				}
			}

			
			
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Returns true only when sTime is a later calendar day than today. Both dates are parsed at
	 * midnight and divided by 86400000 into day counts: tomorrow gives a difference of 1 and true,
	 * today gives 0 and false. If parsing throws, f keeps its true value.
	 */
	public boolean compare_date(String sTime) {

		boolean f=true;
		// Formatting today and parsing it back drops the time of day, so only whole days are
		// compared.
		String date=dateFormat.format(System.currentTimeMillis());
		try {
			Date dt1 = dateFormat.parse(date);
			Date dt2 = dateFormat.parse(sTime);
			long today=dt1.getTime() / 86400000;
			long chosenDay=dt2.getTime() / 86400000;
			if(chosenDay-today<=0){
				f=false;
					Utils.showToast("日期必须大于今天！", TicketBook.this);
			}
		} catch (Exception exception) {

			exception.printStackTrace();
		}
		return f;

	}
	
	public void postData(String url){

		RequestParams params = new RequestParams();		
    	params.put("stime", stime);
    	params.put("tname", name);
    	params.put("nums", mNum+"");	
    	params.put("phone", tel);//预定电话
    	params.put("policyId", policyId);
    	params.put("policyName", policyName);
    	// The ticket total travels under the noCoupon key.
    	params.put("noCoupon", totalPrice+"");
    	params.put("sceneryId", sid);
		
		LogUtil.e(TAG, "stime=="+stime);
		LogUtil.e(TAG, "tname=="+name);
		LogUtil.e(TAG, "nums=="+mNum);
		LogUtil.e(TAG, "phone=="+tel);
		LogUtil.e(TAG, "policyId=="+policyId);
		LogUtil.e(TAG, "policyName=="+policyName);
		LogUtil.e(TAG, "noCoupon=="+totalPrice);
		LogUtil.e(TAG, "sceneryId=="+sid);
		
		try {
			// This try only covers exceptions raised while the request is being started; reply
			// errors arrive in the handlers.
			HttpUtil.post(url, params, new JsonHttpResponseHandler() {
				
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					// JSON failure path; the button is enabled so the user can retry.
					ticket_btn_book.setEnabled(true);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
					// Non-JSON failure path; it also enables the button.
					ticket_btn_book.setEnabled(true);
				}

				@Override
        		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
	        			super.onSuccess(statusCode, headers, response);
	        			// Only status 200 is examined; other success statuses leave the button
	        			// disabled.
	        			if(statusCode==200){
	        				// statusCode == HTTP状态码
	        				// headers == HTTP response headers
	        				// response == body of HTTP response as parsed by JsonHttpResponseHandler.
	        				LogUtil.e("object==",response.toString());
	        				try {
	        					String msg=null;
	        					// The success flag is compared as the string "true".
	        					if(response.getString("success").equals("true")){
	        					    msg=response.getString("msg");
	        						LogUtil.e("msg(success)=", msg);
	        						// The screen closes on success, and the toast with the
	        						// server's msg shows after that.
	        						finish();
	        						Utils.showToast(msg, TicketBook.this);	        							        						
	        						ticket_btn_book.setEnabled(false);
	                        		
	        					}else{
									msg=response.getString("msg");
									Utils.showToast(msg, TicketBook.this);
	        						// On a non-success reply the server's msg explains why, and
	        						// the button is enabled for another try.
	        						ticket_btn_book.setEnabled(true);
	        					}
	        				} catch (Exception e) {
	        					// A reply missing success or msg lands here and the button stays
	        					// disabled.
	        					e.printStackTrace();
	        					LogUtil.e("e==",e.toString());
	        				}
	        				        			
	        			}
        		}
			});
		} catch (Exception e1) {
			LogUtil.e("Exception", e1.toString());
		}
		
		
        	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the onPause call so MobclickAgent sees each visible period.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
}
