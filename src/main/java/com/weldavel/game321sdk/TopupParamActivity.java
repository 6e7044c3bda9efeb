/*
 * Shows a form for test recharge parameters and sends them to RechargeDialog.recharge. The app id
 * field is filled from NGameDefinition, and the user id, user name and sid fields get fixed demo
 * values. A spinner chooses the user type, either "ngames" or "facebook", and its listener stores
 * the choice in usertype. Tapping submit reads the text fields at that moment, so any edits made
 * after prefilling are used.
 */
package com.weldavel.game321sdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.weldavel.game321sdk.tools.NGameDefinition;
import com.weldavel.game321sdk.view.RechargeDialog;

public class TopupParamActivity extends Activity {

	private Button btn_submit;
	public EditText edt_topup_param_appid;
	public EditText edt_topup_param_userid;
	public EditText edt_topup_param_username;
	public EditText edt_topup_param_sid;
	public Spinner spinner_topup_param_usertype;
	public String appid;
	public String userid;
	public String username;
	public String sid;
	/**
	 * Only the spinner's selection listener sets this value. It stays null until that listener
	 * runs, and the submit handler passes whatever value it holds at the time.
	 */
	public String usertype;
	TypeAdapter mTypeAdapter;


	private void initData() {
		edt_topup_param_appid.setText(NGameDefinition.getNGameAppID(getApplicationContext()));
		edt_topup_param_username.setText("demo_user");
		edt_topup_param_userid.setText("53865");
		edt_topup_param_sid.setText("1");
	}

	private void initView() {
		edt_topup_param_appid = (EditText) findViewById(R.id.edt_topup_param_appid);
		edt_topup_param_userid = (EditText) findViewById(R.id.edt_topup_param_userid);
		edt_topup_param_sid = (EditText) findViewById(R.id.edt_topup_param_sid);
		edt_topup_param_username = (EditText) findViewById(R.id.edt_topup_param_username);
		spinner_topup_param_usertype = (Spinner) findViewById(R.id.spinner_topup_param_usertype);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				appid = edt_topup_param_appid.getText().toString();
				userid = edt_topup_param_userid.getText().toString();
				username = edt_topup_param_username.getText().toString();
				sid = edt_topup_param_sid.getText().toString();
				Log.d("TopupParamActivity", "appid = " + appid + ", userid = " + userid + ", username = " + username + ", sid = "+ sid + ", usertype = " + usertype);
				// Sends sid before username, which is a different order from the form fields and
				// the log line.
				RechargeDialog.recharge(TopupParamActivity.this, appid, userid, sid, username, usertype);
			}
		});
	}

	/**
	 * Copies the four text fields into the public strings. It leaves usertype unchanged.
	 */
	public void getParam() {
		appid = edt_topup_param_appid.getText().toString();
		userid = edt_topup_param_userid.getText().toString();
		username = edt_topup_param_username.getText().toString();
		sid = edt_topup_param_sid.getText().toString();
	}

	public void initSpinner() {
		spinner_topup_param_usertype.setPrompt("\ufffd\ufffd\u0461\ufffd\ufffd\ufffd\u02ba\ufffd\ufffd\ufffd\ufffd\u0363\ufffd");
		String[] userTypes = {"ngames", "facebook"};
		mTypeAdapter = new TypeAdapter(userTypes);
		spinner_topup_param_usertype.setAdapter(mTypeAdapter);
		spinner_topup_param_usertype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Gets the text of the chosen row from the adapter. For example, position 1 gives
				// "facebook".
				usertype = mTypeAdapter.getItem(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
	});
		spinner_topup_param_usertype.setVisibility(View.VISIBLE);
}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.com_weldavel_activity_topup_param);
		// initView must run first, because initData and initSpinner use the views it looks up.
		initView();
		initData();
		initSpinner();
	}
	
	/**
	 * Shows a fixed array of strings. getItemId returns the position, and each getView call
	 * inflates a new row with black text.
	 */
	public class TypeAdapter extends BaseAdapter {
		
		String[] items;

		public TypeAdapter(String[] items){
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public String getItem(int position) {
			return items[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(getApplicationContext()).inflate(android.R.layout.simple_list_item_1, null);
			TextView tv = (TextView) view.findViewById(android.R.id.text1);
			tv.setText(items[position]);
			tv.setTextColor(Color.BLACK);
			return view;
		}
		
	}
	
}
