/*
 * Shows the FAQ entries for one device type. It maps the intent's "type" title to an index, maps
 * the index to a page path, fetches that list through SkWebApiUtil during onCreate, and binds it
 * to the list view. If no path matches, or the request throws WebApiException, the initial empty
 * list is shown.
 */
package com.dorvilin.lavo.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import com.dorvilin.lavo.BaseActivity;
import com.dorvilin.lavo.R;
import com.dorvilin.lavo.activity.adapter.FAQDetailAdapter;
import com.dorvilin.lavo.bean.result.FAQDeviceResult;
import com.dorvilin.lavo.webapi.SkWebApiUtil;
import com.dorvilin.lavo.webapi.WebApiException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class FAQDetailActivity extends BaseActivity {
	/**
	 * Starts empty, so the adapter still gets a list when no request runs or a request throws.
	 */
	List<FAQDeviceResult> list = new ArrayList<>();
	ListView faq_detail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_faqdetail);
		Toolbar toolbar = (Toolbar) findViewById(R.id.sk_toolbar_faq_detail);
		toolbar.setTitle("");
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.drawable.joker_back);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		faq_detail = (ListView) findViewById(R.id.sk_listview_faq_detail_list);
		String type = getIntent().getStringExtra("type");
		// A missing extra becomes an empty string because a switch on a null String throws
		// NullPointerException. The empty string matches no case and leads to no request.
		if (type == null) {
			type = "";
		}
		// Titles map to paths in two steps. For example, "燃气报警器" becomes index 3, which fetches
		// "/gas.html". "智能插座" becomes index 1, which has no path case, so the list stays empty.
		int i = -1;
		try {
			switch (type) {
				case "智能网关":
					i = 0;
					break;
				case "智能插座":
					i = 1;
					break;
				case "智能门磁":
					i = 2;
					break;
				case "燃气报警器":
					i = 3;
					break;
				case "甲醛检测器":
					i = 4;
					break;
				case "智能开关":
					i = 5;
					break;
				case "智能锁":
					i = 6;
					break;
				default:
					break;
			}
			switch (i) {
				case 0:
					// The call returns the parsed list directly, so onCreate waits for it on the
					// main thread. The anonymous TypeToken subclass keeps the generic type
					// List<FAQDeviceResult> for Gson.
					list = SkWebApiUtil.requestForListReturn("/gateway.html", "", new TypeToken<List<FAQDeviceResult>>() {
					}.getType());
					break;
				case 2:
					list = SkWebApiUtil.requestForListReturn("/magnetic.html", "", new TypeToken<List<FAQDeviceResult>>() {
					}.getType());
					break;
				case 3:
					list = SkWebApiUtil.requestForListReturn("/gas.html", "", new TypeToken<List<FAQDeviceResult>>() {
					}.getType());
					break;
				case 4:
					list = SkWebApiUtil.requestForListReturn("/HCHO.html", "", new TypeToken<List<FAQDeviceResult>>() {
					}.getType());
					break;
				case 5:
					list = SkWebApiUtil.requestForListReturn("/switch.html", "", new TypeToken<List<FAQDeviceResult>>() {
					}.getType());
					break;
				case 6:
					list = SkWebApiUtil.requestForListReturn("/lock.html", "", new TypeToken<List<FAQDeviceResult>>() {
					}.getType());
					break;
				default:
					break;
			}
		} catch (WebApiException e) {
			// On failure the list keeps its earlier value, which is still the empty initial list,
			// and only the stack trace is printed.
			e.printStackTrace();
		}
		FAQDetailAdapter adapter = new FAQDetailAdapter(this, list);
		faq_detail.setAdapter(adapter);
	}
}
