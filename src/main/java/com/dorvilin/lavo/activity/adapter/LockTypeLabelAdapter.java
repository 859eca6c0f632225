/*
 * Lists label entries, each row showing a label name and its count with a unit suffix, and reuses
 * rows through a view holder stored in the view tag.
 */
package com.dorvilin.lavo.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorvilin.lavo.R;
import com.dorvilin.lavo.bean.info.LockTypeLabelBean;

import java.util.List;

public class LockTypeLabelAdapter extends ArrayAdapter<LockTypeLabelBean> {
	
	private LayoutInflater mInflater = null;
	private Context context;
	
	public LockTypeLabelAdapter(Context context, List<LockTypeLabelBean> objects) {
		super(context, 0, objects);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.listview_lock_finger_tag_list, null);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.sk_text_listview_lock_finger_tag_list_name);
			viewHolder.num = (TextView) convertView
					.findViewById(R.id.sk_text_listview_lock_finger_tag_list_num);

			// The holder is cached in the tag so that recycled rows skip the two findViewById
			// lookups in the else branch.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Rows with an out-of-range position or a null item keep whatever text the view already
		// had.
		if(position<getCount()&&getItem(position)!=null){
			viewHolder.name.setText(getItem(position).getLabelName());
			viewHolder.num.setText(getItem(position).getCount() + "个");
		}
		
		return convertView;
	}

	/**
	 * Holds the two text views of one row and is created once per inflated view.
	 */
	class ViewHolder {
		
		TextView name;
		TextView num;

	}

}
