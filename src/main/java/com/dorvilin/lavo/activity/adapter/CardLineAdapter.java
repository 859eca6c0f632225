/*
 * Fills the rows of a lock-card list from LockCardLineInfo items. The row layout is inflated only
 * when the list passes no view to reuse. Each row shows the card index padded to three digits, and
 * then either the card name or the tag view.
 */
package com.dorvilin.lavo.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorvilin.lavo.R;
import com.dorvilin.lavo.bean.info.LockCardLineInfo;

import java.util.List;

/*
 * CardLineAdapter: Adapter for Smart Lock Card List
 */
public class CardLineAdapter extends ArrayAdapter<LockCardLineInfo> {
	/**
	 * Built once from the constructor's context; getView uses it to inflate new rows.
	 */
	private LayoutInflater mInflater = null;
	private Context context;

	public CardLineAdapter(Context context, List<LockCardLineInfo> objects) {	
		super(context, 0, objects);	
		mInflater = (LayoutInflater) context    
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listview_lock_card_line_list, null);
		}
		LockCardLineInfo input = getItem(position);
		// A null item leaves the row as it was inflated or last bound.
		if(input!=null){
			TextView text_num=(TextView) convertView.findViewById(R.id.sk_text_listview_lock_card_line_list_num);
			TextView text_tag=(TextView) convertView.findViewById(R.id.sk_text_listview_lock_card_line_list_tag);
			TextView text_name=(TextView) convertView.findViewById(R.id.sk_text_listview_lock_card_line_list_name);
			// The index is zero-padded to at least three digits, so 7 shows as 007 while 1234
			// stays 1234.
			text_num.setText(String.format("%03d", input.getCardIndex()));
			// A named card shows its name and hides the tag view; an unnamed one shows the tag
			// instead.
			if (input.getCardName()!=null) {
				text_name.setText(input.getCardName());
				text_name.setVisibility(View.VISIBLE);
				text_tag.setVisibility(View.GONE);
			} else {
				text_name.setVisibility(View.GONE);
				text_tag.setVisibility(View.VISIBLE);
			}
		}
				return convertView;
	}
}
