/*
 * Lists the user's saved insured persons. onCreate binds the list view to lineList once. Each
 * onResume calls getData, which fetches the user's entries, refills lineList in place and notifies
 * the adapter. So returning from InsuranceEditActivity shows anything added there.
 */
package com.dalvinia.travel.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dalvinia.travel.R;
import com.dalvinia.travel.adapter.InsuranceInfoAdapter;
import com.dalvinia.travel.base.BaseActivity;
import com.dalvinia.travel.bean.InsuranceEntity;
import com.dalvinia.travel.util.HttpUtil;
import com.dalvinia.travel.util.Utils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：常用被保人列表
 */
public class InSuranceInfoActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * getData appends the user's id to this as a /uid/ path segment.
	 */
	private String listURL = "https://www.travel.example/inter/lsly/getsafe";// 被保人列表
	private RelativeLayout insuranceinfo_back;
	private Button insuranceinfo_iv_add;
	private ListView insuranceinfo_list;
	private ArrayList<InsuranceEntity> lineList = new ArrayList<InsuranceEntity>();
	private InsuranceInfoAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.insuranceinfo);
		insuranceinfo_back = (RelativeLayout) findViewById(R.id.insuranceinfo_back);
		insuranceinfo_back.setOnClickListener(this);
		insuranceinfo_iv_add = (Button) findViewById(R.id.insuranceinfo_iv_add);
		insuranceinfo_iv_add.setOnClickListener(this);
		insuranceinfo_list = (ListView) findViewById(R.id.insuranceinfo_list);
		// lineList is only cleared and refilled, never reassigned, so the adapter given it here
		// keeps seeing the same list.
		adapter = new InsuranceInfoAdapter(this, this, lineList);
		insuranceinfo_list.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.insuranceinfo_back:
			finish();
			break;
		case R.id.insuranceinfo_iv_add:// 添加被保人
			startActivity(new Intent(this, InsuranceEditActivity.class));
			break;
		}
	}

	/**
	 * 获取被保人列表
	 */
	private void getData() {
		HttpUtil.get(listURL + "/uid/" + Utils.SESSION.getUid(), null, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// errno 0 means success; any other value shows the response's error text as a
					// toast.
					if (response.getInt("errno") == 0) {
						JSONArray data = response.getJSONArray("data");
						// Clearing first means a reload replaces the rows rather than adding
						// duplicates.
						lineList.clear();
						// Each JSON object becomes one InsuranceEntity with six fields copied. A
						// missing field throws JSONException into the catch below, which only
						// prints it.
						for (int i = 0; i < data.length(); i++) {
							JSONObject item = data.getJSONObject(i);
							InsuranceEntity line = new InsuranceEntity();
							line.setUid(item.getInt("uid"));
							line.setSafetyid(item.getInt("safetyid"));
							line.setName(item.getString("name"));
							line.setSex(item.getInt("sex"));
							line.setCode(item.getString("code"));
							line.setTel(item.getString("tel"));
							lineList.add(line);
						}
						adapter.notifyDataSetChanged();
					} else {
						Utils.showToast(response.getString("error"), InSuranceInfoActivity.this);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetching here rather than in onCreate reloads the list each time the screen comes back
		// to the front.
		getData();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
