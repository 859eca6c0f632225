/*
 * Shows each FAQDeviceResult as a row holding its title and its content text. The row layout is
 * inflated only when no view is passed in for reuse.
 */
package com.dorvilin.lavo.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorvilin.lavo.R;
import com.dorvilin.lavo.bean.result.FAQDeviceResult;

import java.util.List;

public class FAQDetailAdapter extends ArrayAdapter<FAQDeviceResult> {
	private LayoutInflater mInflater = null;
	
	public FAQDetailAdapter(Context context, List<FAQDeviceResult> objects) {	
		super(context, 0, objects);	
		mInflater = (LayoutInflater) context    
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listview_faq_detail, null);
		}		
		// The item is read without a null check, so the backing list must hold no null entries.
		FAQDeviceResult input = getItem(position);
		TextView title = (TextView) convertView.findViewById(R.id.sk_text_title);
		TextView content = (TextView) convertView.findViewById(R.id.sk_text_content);
		title.setText(input.getTitle());
		content.setText(input.getContent());
		return convertView;
	}
}
