/*
 * Lists formaldehyde top values from TopValue entries, with each row showing a month-and-day date
 * label and the value. The caller passes in the row height, which is applied to the row's inner
 * layout once, when the row is inflated. Reused rows get their text views back from the ViewHolder
 * kept as the tag.
 */
package com.dorvilin.lavo.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvilin.lavo.R;
import com.dorvilin.lavo.bean.result.sub.HCHOStatusResult.TopValue;

import java.util.List;

public class HCHOTopValuesAdapter extends BaseAdapter{
	private Context context;
	private int height;  
	private List<TopValue> list;
	private LayoutInflater inflater;

	/**
	 * Private, so callers must supply the context, the list and the row height.
	 */
	private HCHOTopValuesAdapter(){
		
	}
	public HCHOTopValuesAdapter(Context context, List<TopValue> list, int height){
		this.context = context;
		this.list = list;
		this.height = height;
		inflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return list.size();
	}
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}
	@Override
	public long getItemId(int position) {
		// The position doubles as the item id.
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(convertView==null){
			convertView = inflater.inflate(R.layout.item_hcho_top_values, parent, false);
			viewHolder = new ViewHolder();
			LinearLayout item_joker_hcho_top_item = (LinearLayout) convertView.findViewById(R.id.joker_hcho_top_item);
    		ViewGroup.LayoutParams linearParams = item_joker_hcho_top_item.getLayoutParams();
    		// Set only on freshly inflated rows; a recycled row already carries this height.
    		linearParams.height = height;
    		item_joker_hcho_top_item.setLayoutParams(linearParams);
    		
			viewHolder.dateText = (TextView) convertView.findViewById(R.id.item_hcho_top_date); 
			viewHolder.valueText = (TextView) convertView.findViewById(R.id.item_hcho_top_value); 
		
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		TopValue topValue = list.get(position);
		// For month 3 and day 15 this shows 3月15日： beside the value.
		viewHolder.dateText.setText(topValue.month+"月"+topValue.day+"日：");
		viewHolder.valueText.setText(topValue.value);
		return convertView;
	}
	class ViewHolder {
		TextView dateText;
		TextView valueText;
	}
}
