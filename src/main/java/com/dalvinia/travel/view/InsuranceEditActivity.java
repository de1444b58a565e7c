/*
 * Lets the user add an insured person, or edit or delete an existing one. The mode depends only on
 * whether the launching intent carries a "safetyid" extra. onCreate inflates the matching layout,
 * stores isEdit, uid and safetyid, and in edit mode fills the form from the extras; onClick later
 * reads those fields. Saving first checks the name, ID number and mobile number in that order.
 * postData then posts to the add, edit or delete address, closes the screen when the server
 * answers errno 0 and otherwise shows the server's error text.
 */
package com.dalvinia.travel.view;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.dalvinia.travel.R;
import com.dalvinia.travel.base.BaseActivity;
import com.dalvinia.travel.util.HttpUtil;
import com.dalvinia.travel.util.IDCardUtils;
import com.dalvinia.travel.util.Utils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 描述：修改或删除被保人（带 extras），或添加被保人（无 extras）
 */
public class InsuranceEditActivity extends BaseActivity implements View.OnClickListener {
	private String addURL = "https://www.travel.example/inter/lsly/addsafe";// 添加被保人
	private String editURL = "https://www.travel.example/inter/lsly/editsafe";// 修改被保人
	private String deleteURL = "https://www.travel.example/inter/lsly/delsafe";// 删除被保人
	private RelativeLayout back;
	private EditText et_name, et_id, et_tel;
	private RadioButton sex_man, sex_woman;
	private View btn_save;
	private Button insurance_btn_del;
	/**
	 * Set once in onCreate; chooses the layout there and, in onClick, whether a save posts to
	 * editURL or addURL.
	 */
	private boolean isEdit;
	/**
	 * safetyid stays "" in add mode and is still sent with a save.
	 */
	private String uid, safetyid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// hasExtra only tests presence, so an intent carrying safetyid with any value, even 0,
		// opens the edit layout.
		isEdit = getIntent().hasExtra("safetyid");
		if (isEdit) {
			setContentView(R.layout.insurance_edit);
			back = (RelativeLayout) findViewById(R.id.insurance_edit_back);
			et_name = (EditText) findViewById(R.id.insurance_edit_name);
			et_id = (EditText) findViewById(R.id.insurance_edit_id);
			et_tel = (EditText) findViewById(R.id.insurance_edit_tel);
			btn_save = findViewById(R.id.insurance_edit_btn);
			insurance_btn_del = (Button) findViewById(R.id.insurance_btn_del);
			insurance_btn_del.setOnClickListener(this);
		} else {
			setContentView(R.layout.insurance_add);
			back = (RelativeLayout) findViewById(R.id.insurance_add_back);
			et_name = (EditText) findViewById(R.id.insurance_add_et_name);
			et_id = (EditText) findViewById(R.id.insurance_add_et_id);
			et_tel = (EditText) findViewById(R.id.insurance_et_tel);
			btn_save = findViewById(R.id.insurance_iv_add);
		}
		// The same ids are looked up whichever layout was inflated, so this runs after the branch.
		sex_man = (RadioButton) findViewById(R.id.sex_man);
		sex_woman = (RadioButton) findViewById(R.id.sex_woman);
		back.setOnClickListener(this);
		btn_save.setOnClickListener(this);
		// The session uid serves add mode; edit mode replaces it below with the "uid" extra.
		uid = Utils.SESSION.getUid();
		if (isEdit) {
			// Int extras become strings for the request; a missing extra gives "0".
			uid = getIntent().getIntExtra("uid", 0) + "";
			safetyid = getIntent().getIntExtra("safetyid", 0) + "";
			et_name.setText(getIntent().getStringExtra("name"));
			et_id.setText(getIntent().getStringExtra("code"));
			et_tel.setText(getIntent().getStringExtra("tel"));
			// Only sex 2 checks sex_woman; any other value, and a missing extra (default 1),
			// leaves the buttons as the layout sets them.
			sex_woman.setChecked(getIntent().getIntExtra("sex", 1) == 2);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.insurance_edit_back:
		case R.id.insurance_add_back:
			finish();
			break;
		case R.id.insurance_btn_del:
			RequestParams params = new RequestParams();
			params.put("uid", uid);
			params.put("safetyid", safetyid);
			// Deletion sends only uid and safetyid, with no form validation.
			postData(deleteURL, params, "删除成功!");
			break;
		// Only back, delete and save are registered, so this branch handles the save button of
		// either layout.
		default:// 保存
			String name = et_name.getText().toString().trim();
			String code = et_id.getText().toString().trim();
			String tel = et_tel.getText().toString().trim();
			// The first failing check shows a toast and nothing is posted; checks run on trimmed
			// text, so "  " counts as an empty name.
			if (name.equals("")) {
				Utils.showToast("姓名不能为空！", this);
			} else if (!IDCardUtils.IDCardValidate(code)) {
				Utils.showToast("身份证号码不正确,请重新输入！", this);
			} else if (!Utils.isMobileNO(tel)) {
				Utils.showToast("手机号码输入不正确,请重新输入！", this);
			} else {
				RequestParams save = new RequestParams();
				save.put("uid", uid);
				save.put("safetyid", safetyid);
				save.put("name", name);
				// Any state other than sex_man checked, including neither button checked, is sent
				// as "2".
				save.put("sex", sex_man.isChecked() ? "1" : "2");
				save.put("code", code);
				save.put("tel", tel);
				postData(isEdit ? editURL : addURL, save, "保存成功!");
			}
			break;
		}
	}

	/**
	 * 提交到服务器，成功后关闭页面
	 */
	private void postData(String url, RequestParams params, final String okMsg) {
		HttpUtil.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// A reply without "errno" or "error" throws a JSONException that is caught and
					// printed, so the screen stays open with no message.
					if (response.getInt("errno") == 0) {
						Utils.showToast(okMsg, InsuranceEditActivity.this);
						// The screen closes only on success, so a failed save keeps what the user
						// typed.
						finish();
					} else {
						Utils.showToast(response.getString("error"), InsuranceEditActivity.this);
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
		// Reports this screen's resume and pause to MobclickAgent; onPause mirrors this call.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
