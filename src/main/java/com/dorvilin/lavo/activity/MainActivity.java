/*
 * Hosts three tabs, each backed by its own activity, inside a TabHost, and switches between them
 * from three radio buttons. On start, if the network is available and a phone number is saved, it
 * asks the server for the newest app version. It offers an update when the server's version code
 * is higher than the installed one, and records the server's code and name. Back must be pressed
 * twice within two seconds to close.
 */
package com.dorvilin.lavo.activity;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.Toast;

import com.dorvilin.lavo.R;
import com.dorvilin.lavo.bean.result.APPVersion;
import com.dorvilin.lavo.util.NetworkStatus;
import com.dorvilin.lavo.util.UpdateManger;
import com.dorvilin.lavo.webapi.WebApiException;
import com.dorvilin.lavo.webapi.WebApiUtil;

public class MainActivity extends TabActivity implements
		CompoundButton.OnCheckedChangeListener {

	TabHost tabHost;
	RadioButton rb1, rb2, rb3;
	private long mExitTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		tabHost = getTabHost();
		// onCheckedChanged switches by these tags ("tab1" to "tab3"), not by the indicator text.
		tabHost.addTab(tabHost.newTabSpec("tab1")
				.setIndicator("第一个标签")
				.setContent(new Intent(this, GatewayActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator("第二个标签")
				.setContent(new Intent(this, ScenesActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("tab3").setIndicator("第三个标签")
				.setContent(new Intent(this, UserActivity.class)));

		rb1 = (RadioButton) findViewById(R.id.sk_main_radio_gateway);
		rb2 = (RadioButton) findViewById(R.id.sk_main_radio_scenes);
		rb3 = (RadioButton) findViewById(R.id.sk_main_radio_user);
		rb1.setOnCheckedChangeListener(this);
		rb2.setOnCheckedChangeListener(this);
		rb3.setOnCheckedChangeListener(this);

		if (NetworkStatus.getInstance().isNetWorkOn(this)) {
			 checkNewVersion();
		} else {
			Toast.makeText(this,
					getString(R.string.network_unreachable),
					Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// Unchecking also fires this callback, so isChecked limits switching to the button just
		// selected.
		if (isChecked && tabHost != null) {
			if (buttonView == rb1) {
				tabHost.setCurrentTabByTag("tab1");
			} else if (buttonView == rb2) {
				tabHost.setCurrentTabByTag("tab2");
			} else if (buttonView == rb3) {
				tabHost.setCurrentTabByTag("tab3");
			}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// Only the first ACTION_DOWN of a Back press counts, so auto-repeat and key-up events pass
		// through to the default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// 判断间隔时间，大于2秒则提示再按一次
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				// 显示消息
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();

				// Worked example: since mExitTime starts at 0, the first press always shows the
				// toast and records time t. A second press at t+1500 ms is within 2000 and
				// finishes, while one at t+2500 shows the toast again and restarts the window.
				mExitTime = System.currentTimeMillis();
			} else {
				// 否则关闭程序
				finish();
			}
			// 拦截事件传递,从此处中断
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	private void checkNewVersion() {
		SharedPreferences sharedPreferences = getSharedPreferences("SmartGateway",
				Context.MODE_PRIVATE);
		// "null" is the default here, so the check runs only when a phone has been saved, as
		// LoginActivity does after a successful login.
		String currentUserPhone= sharedPreferences.getString("phone", "null");
		if (!currentUserPhone.equals("null")) {
			 // View.post queues the runnable on the main thread's message queue, so the request
			 // inside it runs there once the tab host handles it.
			 tabHost.post(new Runnable() {
			 @Override
			 public void run() {
			 try {
			 APPVersion result = WebApiUtil.request(
			 "/app/newest_version_app", APPVersion.class, "");
			 if (result != null) {
			 // The server sends the version code as a string, which is parsed to compare with the
			 // installed versionCode from getVersion.
			 if (getVersion() < Integer.parseInt(result
			 .getApp_version_code())) {
			 UpdateManger um = new UpdateManger(
			 MainActivity.this, tabHost, UpdateManger.APP, result
			 .getApp_version_name(), result
			 .getApp_version_info());
			 um.checkUpdateInfo();
			 }
			
			 // Written to a separate preferences file from the user data, whether or not an update
			 // was offered.
			 SharedPreferences pre = getSharedPreferences(
			 "SmartGasteway Version", Context.MODE_PRIVATE);
			 SharedPreferences.Editor edit = pre.edit();
			 edit.putInt("version_code",
			 Integer.parseInt(result.getApp_version_code()));
			 edit.putString("version_name",
			 result.getApp_version_name());
			edit.commit();
			 }
			 } catch (WebApiException e) {
			 e.printStackTrace();
			 Toast.makeText(getBaseContext(), "程序出错", Toast.LENGTH_SHORT)
			 .show();
			 }
			 }
			 });
		}
	}

	/**
	 * Returns the installed versionCode, or 0 if the package lookup fails, which makes any
	 * positive server code count as newer.
	 */
	public int getVersion() {
		int version = 0;
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			version = info.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

}
