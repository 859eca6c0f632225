/*
 * Shows the device-type picker. Each of five rows (mag, lock, switch, hcho, gas) opens
 * DeviceWaitActivity with its own "type" key and the "serial" this screen received, and the
 * toolbar's back icon closes the screen.
 */
package com.dorvilin.lavo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import com.dorvilin.lavo.BaseActivity;
import com.dorvilin.lavo.R;
import com.dorvilin.lavo.activity.adapter.DeviceTypeInfoAdapter;
import com.dorvilin.lavo.viewbean.DeviceTypeInfo;

import java.util.ArrayList;
import java.util.List;

public class DeviceTypeActivity extends BaseActivity {
	DeviceTypeInfoAdapter adapter;
	List<DeviceTypeInfo> list;
	String serial;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_type);
		Toolbar toolbar = (Toolbar) findViewById(R.id.sk_toolbar_device_type);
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
		// Read once and captured by all five row listeners. If the launching intent has no
		// "serial" extra, the field is null and null is what gets forwarded.
		serial = intent.getStringExtra("serial");
		LinearLayout lay_mag=(LinearLayout) findViewById(R.id.sk_device_type_mag);
		lay_mag.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view){
				// The "type" strings set in these listeners must match the case labels in
				// DeviceWaitActivity exactly. That screen switches on them to pick the guide
				// animation, the hint text and the FAQ title, and an unmatched key gets none of
				// them.
				Intent intent = new Intent(DeviceTypeActivity.this, DeviceWaitActivity.class);
				intent.putExtra("type", "mag");
				intent.putExtra("serial", serial);
				startActivity(intent);
			}
		});
		LinearLayout lay_lock=(LinearLayout) findViewById(R.id.sk_device_type_lock);
		lay_lock.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view){
				Intent intent = new Intent(DeviceTypeActivity.this, DeviceWaitActivity.class);
				intent.putExtra("type", "lock");
				intent.putExtra("serial", serial);
				startActivity(intent);
			}
		});
		LinearLayout lay_switch=(LinearLayout) findViewById(R.id.sk_device_type_switch);
		lay_switch.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view){
				Intent intent = new Intent(DeviceTypeActivity.this, DeviceWaitActivity.class);
				intent.putExtra("type", "switch");
				intent.putExtra("serial", serial);
				startActivity(intent);
			}
		});
		LinearLayout lay_hcho=(LinearLayout) findViewById(R.id.sk_device_type_hcho);
		lay_hcho.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view){
				Intent intent = new Intent(DeviceTypeActivity.this, DeviceWaitActivity.class);
				intent.putExtra("type", "hcho");
				intent.putExtra("serial", serial);
				startActivity(intent);
			}
		});
		LinearLayout lay_gas=(LinearLayout) findViewById(R.id.sk_device_type_gas);
		lay_gas.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view){
				Intent intent = new Intent(DeviceTypeActivity.this, DeviceWaitActivity.class);
				intent.putExtra("type", "gas");
				intent.putExtra("serial", serial);
				startActivity(intent);
			}
		});
	}

	/**
	 * Builds a new fixed list of seven DeviceTypeInfo entries, in display order, on every call.
	 */
	private List<DeviceTypeInfo> getData() {
		List<DeviceTypeInfo> list = new ArrayList<>();
		list.add(new DeviceTypeInfo("aaa"));
		list.add(new DeviceTypeInfo("bbb"));
		list.add(new DeviceTypeInfo("ccc"));
		list.add(new DeviceTypeInfo("ddd"));
		list.add(new DeviceTypeInfo("门磁"));
		list.add(new DeviceTypeInfo("门铃"));
		list.add(new DeviceTypeInfo("摄像头"));
		return list;
	}
}
