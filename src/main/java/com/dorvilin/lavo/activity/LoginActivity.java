/*
 * Login screen that prefills the phone number saved in the "SmartGateway" preferences. The login
 * button sends the phone and the MD5-hashed password to "/user/login" on a background thread,
 * packed as JSON and AES-encrypted. The thread posts the outcome to myhandler on the main thread.
 * On success, myhandler saves the user's image, phone, name and the hashed password passed through
 * AESEncryptor.encryptLocal, then moves on to MainActivity. Otherwise it shows the server's reason
 * or a network error toast. The other two buttons open password reset and registration.
 */
package com.dorvilin.lavo.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvilin.lavo.BaseActivity;
import com.dorvilin.lavo.R;
import com.dorvilin.lavo.bean.result.LoginResult;
import com.dorvilin.lavo.util.AESEncryptor;
import com.dorvilin.lavo.util.JsonUtil;
import com.dorvilin.lavo.util.MD5Util;
import com.dorvilin.lavo.webapi.WebApi;
import com.dorvilin.lavo.webapi.WebApiUtil;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private EditText phoneText, passwordText;
	private Button loginButton;
	private TextView resetButton;
	/**
	 * phone and password are written by the login thread and read by myhandler when saving; after
	 * login runs, password holds the MD5 hash, not the typed text.
	 */
	private String phoneStr, phone, password, image, name;
	/**
	 * Message codes posted from the login thread to myhandler.
	 */
	private final static int GET_INFO = 1;
	private final static int GET_ERROR = 2;
	private final static int NET_TIMEOUT = 3;
	private SharedPreferences sharedPreferences;
	private String imagePath;
	/**
	 * Set by the login thread before GET_INFO or GET_ERROR is posted; myhandler reads this field
	 * rather than msg.obj.
	 */
	private LoginResult result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		getIntent();
		// 获取保存的手机号码
		phoneStr = getSharedPreferences("SmartGateway",
				Context.MODE_PRIVATE).getString("phone", "");

		initViews();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		phoneText = (EditText) findViewById(R.id.joker_login_phone);
		passwordText = (EditText) findViewById(R.id.joker_login_password);
		loginButton = (Button) findViewById(R.id.joker_login);
		resetButton = (TextView) findViewById(R.id.joker_login_reset);
		TextView registerButton = (TextView) findViewById(R.id.joker_login_register);
		loginButton.setOnClickListener(this);
		resetButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		if (phoneStr != null && !phoneStr.equals("")) {
			phoneText.setText(phoneStr);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.joker_login:
			login();
			break;
		case R.id.joker_login_reset:
			reset();
			break;
		case R.id.joker_login_register:
			register();
			break;
		default:
			break;
		}
	}

	/**
	 * The field reads, hashing, encryption and request all run on this new thread, so the network
	 * call stays off the main thread.
	 */
	private void login() {
		new Thread() {
			public void run() {
				phone = phoneText.getText().toString();// 用户名为手机号
				password = passwordText.getText().toString();
				password = MD5Util.MD5(password);
				String param = "";
				Map<String, String> paramMap = new HashMap<String, String>();
				paramMap.put("phone", phone);
				paramMap.put("password", password);
				// Both fields go into one JSON object, which is encrypted as a whole and sent as
				// the single request parameter.
				param = AESEncryptor.encrypt(JsonUtil.objectToJson(paramMap));
				try {
					System.out.println("/user/login");
					result = (LoginResult) WebApiUtil.requestHttps(
							LoginActivity.this, "/user/login",
							WebApi.LOGIN_RESULT, param);
					// Only the state "success" counts as a login; any other state goes to
					// GET_ERROR, where the server's reason is shown.
					if (result.getState().equals("success")) {
						Message msg = new Message();
						msg.obj = result;
						msg.what = GET_INFO;
						myhandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.obj = result;
						msg.what = GET_ERROR;
						myhandler.sendMessage(msg);
					}

				} catch (Exception e) {
					// Any exception, including one from a null result or a failed request, ends
					// here and shows the generic network error toast.
					Message msg = new Message();
					msg.what = NET_TIMEOUT;
					myhandler.sendMessage(msg);
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * Created on the main thread, so its handleMessage runs there and may touch views and start
	 * activities.
	 */
	Handler myhandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_INFO:
				name = result.getName();
				image = result.getImage();
				sharedPreferences = getSharedPreferences("SmartGateway",
						Context.MODE_PRIVATE);
				// The saved phone is what onCreate prefills next time. MainActivity also reads the
				// same key to decide whether to check for updates.
				final SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("image", result.getImage());
				editor.putString("phone", phone);
				editor.putString("password", AESEncryptor.encryptLocal(password));
				editor.putString("name", result.getName());
				editor.commit();

				// 新建Intent对象,从当前activity跳到MainActivity
				Intent intent = new Intent(LoginActivity.this,
						MainActivity.class);
				startActivity(intent);
				// Finishing removes the login screen, so Back from MainActivity does not return to
				// it.
				finish();
				break;
			case GET_ERROR:
				Toast.makeText(LoginActivity.this, result.getReason().toString(),
						Toast.LENGTH_LONG).show();
				break;
			case NET_TIMEOUT:
				Toast.makeText(LoginActivity.this, "网络错误", Toast.LENGTH_SHORT)
						.show();
				break;
			}
		};
	};

	private void reset() {
		Intent intent = new Intent(this, ResetPasswordActivity.class);
		intent.putExtra("type", "forget");
		startActivity(intent);
	}

	private void register() {
		Intent intent = new Intent(this, RegisterActivity.class);
		startActivity(intent);
	}
}
