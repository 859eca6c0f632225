/*
 * Fills the rows of a lock-fingerprint list from LockFingerLineInfo items. Each row shows the
 * fingerprint index padded to three digits, followed by its name. The row's text views are kept in
 * a ViewHolder stored as the view's tag, so they are looked up only once per inflated row.
 */
package com.dorvilin.lavo.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorvilin.lavo.R;
import com.dorvilin.lavo.bean.info.LockFingerLineInfo;

import java.util.List;

/*
 * FingerLineAdapter: Adapter for Smart Lock Fingerprint List
 */
public class FingerLineAdapter extends ArrayAdapter<LockFingerLineInfo> {
	private LayoutInflater mInflater = null;
	private Context context;

	public FingerLineAdapter(Context context, List<LockFingerLineInfo> objects) {	
		super(context, 0, objects);	
		mInflater = (LayoutInflater) context    
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		LockFingerLineInfo input = getItem(position);
		if(input!=null){
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.listview_lock_finger_line_list, null);
				viewHolder = new ViewHolder();
				viewHolder.text_num=(TextView) convertView.findViewById(R.id.sk_text_listview_lock_finger_line_list_num);
				viewHolder.text_name=(TextView) convertView.findViewById(R.id.sk_text_listview_lock_finger_line_list_name);
				convertView.setTag(viewHolder);
			}else{
				// A reused row carries the holder that was set when it was inflated in the branch
				// above.
				viewHolder=(ViewHolder) convertView.getTag();
			}
			// The index is padded to three digits, so an index of 12 shows as 012.
			viewHolder.text_num.setText(String.format("%03d", input.getFpIndex()));
			// A null name clears the name view, so a reused row keeps no earlier name.
			if (input.getFpName()!=null) {
				viewHolder.text_name.setText(input.getFpName());
			} else {
				viewHolder.text_name.setText("");
			}
		}
		return convertView;
	}
	/**
	 * Caches a row's text views and is attached to the row with setTag.
	 */
	class ViewHolder{
		TextView text_num;
		TextView text_tag;
		TextView text_name;
		
	}
}
