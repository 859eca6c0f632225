/*
 * Lists six fixed FAQ topics. Tapping one opens FAQDetailActivity with that topic's title as the
 * "type" extra, and that screen maps the title to a page to fetch.
 */
package com.dorvilin.lavo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorvilin.lavo.BaseActivity;
import com.dorvilin.lavo.R;
import com.dorvilin.lavo.activity.adapter.FAQInfoAdapter;
import com.dorvilin.lavo.viewbean.FAQInfo;

import java.util.ArrayList;
import java.util.List;

public class FAQActivity extends BaseActivity {
	ListView faq_info;
	List<FAQInfo> list;
	FAQInfoAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_faq);
		Toolbar toolbar = (Toolbar)findViewById(R.id.sk_toolbar_faq);
		toolbar.setTitle("");
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.drawable.joker_back);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The titles from getData are the keys FAQDetailActivity matches on, so each one must
		// equal one of its case labels exactly. All six here do.
		list = getData();
		adapter = new FAQInfoAdapter(this, list);
		faq_info=(ListView)findViewById(R.id.sk_listiew_faq_info);
		faq_info.setAdapter(adapter);
		faq_info.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// The cast requires the adapter's item at position i to be a FAQInfo. The title
				// taken from it is sent unchanged as the "type" extra.
				FAQInfo input = (FAQInfo)adapterView.getItemAtPosition(i);
				System.out.println(input);
				Intent intent = new Intent(getBaseContext(), FAQDetailActivity.class);
				intent.putExtra("type", input.getTitle());
				startActivity(intent);
			}
		});
	}

	/**
	 * Returns a new list in display order. Every entry has an empty second field.
	 */
	private List<FAQInfo> getData() {
		List<FAQInfo> list = new ArrayList<>();
		list.add(new FAQInfo("智能网关", ""));
		list.add(new FAQInfo("智能门磁", ""));
		list.add(new FAQInfo("燃气报警器", ""));
		list.add(new FAQInfo("甲醛检测器", ""));
		list.add(new FAQInfo("智能开关", ""));
		list.add(new FAQInfo("智能锁", ""));
		return list;
	}
}
