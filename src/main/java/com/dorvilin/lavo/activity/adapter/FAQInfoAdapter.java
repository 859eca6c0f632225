/*
 * Builds the FAQ category rows from FAQInfo items. Each row takes a fixed share of the screen
 * height and shows the item's title beside an icon. The icon is chosen by matching the title
 * against fixed category names, so the exact title string decides which image appears.
 */
package com.dorvilin.lavo.activity.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvilin.lavo.R;
import com.dorvilin.lavo.viewbean.FAQInfo;

import java.util.List;

public class FAQInfoAdapter extends ArrayAdapter<FAQInfo> {
	private LayoutInflater mInflater = null;
	/**
	 * Kept so that getView can ask for the window service to read the screen size.
	 */
	private Context context;
	
	public FAQInfoAdapter(Context context, List<FAQInfo> objects) {	
		super(context, 0, objects);	
		mInflater = (LayoutInflater) context    
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listview_faq_info, null);
		}
		DisplayMetrics dm = new DisplayMetrics(); 
		WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE); 
		wm.getDefaultDisplay().getMetrics(dm); 
		int width= dm.widthPixels; 
		int height = dm.heightPixels;
		ViewGroup.LayoutParams linearParams = convertView.getLayoutParams();
		if(linearParams==null){
			linearParams =  new AbsListView.LayoutParams(  
	                ViewGroup.LayoutParams.MATCH_PARENT, 0);
		}
		// Integer division runs first: a 2340-pixel-high screen gives 2340/100 = 23, and 23*10.6 =
		// 243.8 is cast down to 243 pixels.
		linearParams.height=(int) (height/100*10.6);
		convertView.setLayoutParams(linearParams);
		FAQInfo input = getItem(position);
		TextView title = (TextView) convertView.findViewById(R.id.sk_text_faq_title);
		title.setText(input.getTitle());
		ImageView icon = (ImageView) convertView.findViewById(R.id.sk_image_faq_icon);
		// A title that matches none of the fixed names falls back to the launcher icon.
		switch(input.getTitle()){
		case "智能网关":
			icon.setImageResource(R.drawable.sk_icon_title_gateway);
			break;
		case "智能门磁":
			icon.setImageResource(R.drawable.sk_icon_title_mag);
			break;
		case "燃气报警器":
			icon.setImageResource(R.drawable.sk_icon_title_gas);
			break;
		case "甲醛检测器":
			icon.setImageResource(R.drawable.sk_icon_title_hcho);
			break;
		case "智能开关":
			icon.setImageResource(R.drawable.sk_icon_title_switch);
			break;
		case "智能锁":
			icon.setImageResource(R.drawable.sk_icon_title_lock);
			break;
		default:
			icon.setImageResource(R.mipmap.ic_launcher);
			break;
		}
		return convertView;
	}
}
