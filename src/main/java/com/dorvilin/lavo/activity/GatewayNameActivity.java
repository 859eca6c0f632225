/*
 * Lets the user edit a gateway's name, prefilled from the "name" extra with the cursor placed at
 * its end, and save it from the action-bar save item. Saving sends the phone, decrypted password,
 * serial and new name to /gw/modify_gateway_name on a new thread. Each outcome is posted to
 * mHandler as text for a toast on the main thread. On success the new name goes back to the caller
 * as the "name" extra with RESULT_OK, which GatewayMoreActivity reads in onActivityResult.
 */
package com.dorvilin.lavo.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dorvilin.lavo.BaseActivity;
import com.dorvilin.lavo.R;
import com.dorvilin.lavo.bean.request.ModifyGatewayName;
import com.dorvilin.lavo.bean.result.Result;
import com.dorvilin.lavo.util.AESEncryptor;
import com.dorvilin.lavo.util.JsonUtil;
import com.dorvilin.lavo.webapi.WebApiException;
import com.dorvilin.lavo.webapi.WebApiUtil;

public class GatewayNameActivity extends BaseActivity  {
	/**
	 * phone and password are filled from preferences at save time and read by the worker thread.
	 */
	String phone;
	String password;
	String serial_name;
	EditText gateway;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gateway_name);
		Toolbar toolbar = (Toolbar)findViewById(R.id.sk_toolbar_gateway_name);
		toolbar.setTitle("");
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.drawable.joker_back);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Intent intent = getIntent();
		
		serial_name = intent.getStringExtra("serial");
		if (serial_name == null) {
			serial_name = "";
		}
		
		String old_gateway_name = intent.getStringExtra("name");
		if (old_gateway_name == null) {
			old_gateway_name = "";
		}
		
		gateway = (EditText) findViewById(R.id.sk_edit_gateway_name_name);
		
		gateway.setText(old_gateway_name);
		
		Editable editable = gateway.getText();
		int position = editable.length();
		// Placing the selection at the text length puts the cursor after the old name, for example
		// at 5 for a five-character name.
		gateway.setSelection(position);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_gateway_name, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_save) {
			SharedPreferences sp = getSharedPreferences("SmartGateway",MODE_PRIVATE);
			phone = sp.getString("phone", "null");
			String pwd = sp.getString("password", "null");
			// If either stored value is the "null" marker, nothing is sent and no toast appears.
			if(!(phone.equals("null")||pwd.equals("null"))){
				password = AESEncryptor.decryptLocal(pwd);
				new Thread() {

					@Override
					public void run() {
						super.run();
						// Gives the worker thread its own Looper; the toasts are still routed
						// through mHandler to the main thread.
						Looper.prepare();
						String gateway_name = gateway.getText().toString();
						try {
							Result  result = WebApiUtil
									.request(
											"/gw/modify_gateway_name",
											Result.class,
											AESEncryptor
													.encrypt(JsonUtil
															.objectToJson(new ModifyGatewayName(
																	phone, password,
																	serial_name,gateway_name))));
							// Three outcomes are told apart: "success" returns the name and
							// finishes, "fail" shows the server's reason, and any other state
							// shows a fixed message.
							if(result.getState().equals("success")){
								mHandler.obtainMessage(0, "保存成功").sendToTarget();
								Intent intent = new Intent();
								intent.putExtra("name", gateway_name);
								// setResult must come before finish so the caller receives
								// RESULT_OK with the new name.
								setResult(RESULT_OK,intent);
								finish();
							} else if(result.getState().equals("fail")){
								Message msg = new Message();
								msg.obj = result.getReason();
								mHandler.sendMessage(msg);
							} else{
								Message msg = new Message();
								msg.obj = "位置错误";
								mHandler.sendMessage(msg);
							}
						} catch (WebApiException e) {
							e.printStackTrace();
							Message msg = new Message();
							msg.obj = "修改失败";
							mHandler.sendMessage(msg);
						}
					}
				}.start();
			}
		}
		// Falls through to the superclass for every item, including save after its thread has
		// started.
		return super.onOptionsItemSelected(item);
	}
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there;
	 * each message's obj must be non-null, since it is shown through toString.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Toast.makeText(GatewayNameActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
		}
	};
}
