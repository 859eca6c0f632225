/*
 * Builds the rows of the device list from DeviceSimpleInfo items. Each row takes a fixed share of
 * the screen height and shows the device name and an online or offline label. The icon and the
 * status text are chosen by the device type string. The status text comes from the item's content
 * string, and its meaning depends on the type: a flag for gas and door sensors, a number for the
 * formaldehyde sensor, and a count for switches.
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
import com.dorvilin.lavo.bean.info.DeviceSimpleInfo;

import java.util.List;

public class DeviceListAdapter extends ArrayAdapter<DeviceSimpleInfo> {
	private LayoutInflater mInflater = null;
	private Context context;
	
	public DeviceListAdapter(Context context, List<DeviceSimpleInfo> objects) {	
		super(context, 0, objects);	
		mInflater = (LayoutInflater) context    
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listview_device_list, null);
		}		
		convertView.setClickable(false);
		DisplayMetrics dm = new DisplayMetrics(); 
		WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE); 
		wm.getDefaultDisplay().getMetrics(dm); 
		int width= dm.widthPixels; 
		int height = dm.heightPixels;
		// Row height is a fixed share of the screen height
		ViewGroup.LayoutParams linearParams = convertView.getLayoutParams();
		if(linearParams==null){
			linearParams =  new AbsListView.LayoutParams(  
	                ViewGroup.LayoutParams.MATCH_PARENT, 0);
		}
		// Integer division runs first: on a 1920-pixel-high screen, 1920/100 is 19, and 19*15.9 =
		// 302.1 is cast down to 302 pixels.
		linearParams.height=(int) (height/100*15.9);
		convertView.setLayoutParams(linearParams);
		DeviceSimpleInfo input = getItem(position);
		TextView name = (TextView) convertView.findViewById(R.id.sk_listview_device_list_name);
		name.setText(input.getName());
		TextView state=(TextView) convertView.findViewById(R.id.sk_text_listview_device_list_state);
		ImageView is_state=(ImageView) convertView.findViewById(R.id.sk_image_listview_device_list_state);
		// Because the comparison starts from the literal, a null status falls into the offline
		// branch.
		if ("true".equals(input.getStatus())) {
			state.setText("设备在线");
			is_state.setVisibility(View.GONE);
		}else{
			state.setText("设备离线");
			is_state.setVisibility(View.VISIBLE);
		}
		TextView content=(TextView) convertView.findViewById(R.id.sk_text_listview_device_list_content);
		ImageView icon=(ImageView) convertView.findViewById(R.id.sk_image_listview_device_list_icon);

		// Reset to visible first, since a reused row that last showed a lock was left INVISIBLE.
		content.setVisibility(View.VISIBLE);
		switch(input.getDeviceType()){
		case "lock":
			// INVISIBLE hides the text but keeps its space in the layout, unlike GONE.
			content.setVisibility(View.INVISIBLE);
			icon.setImageResource(R.drawable.sk_icon_title_lock);
			break;
		case "gas":
			// The gas content is read as "true" for one label, "init" for the warming-up label,
			// and anything else for the leak label.
			if (input.getContent().equals("true")){
				content.setText("正常");
			}else if(input.getContent().equals("init")){
				content.setText("预热中");
			}else{
				content.setText("泄漏");
			}
			icon.setImageResource(R.drawable.sk_icon_title_gas);
			break;
		case "HCHO":
			// The content is parsed as a float and the thresholds are checked in order. So 0.1
			// passes below-zero, above-0.5 and below-0.08 and lands on the last label, and so do
			// exactly 0.5 and 0.08.
			float hcho_content = Float.valueOf(input.getContent());
			if(hcho_content<0){
				content.setText("初始化");
			}else if(hcho_content>0.5){
				content.setText("严重");
			}else if(hcho_content<0.08){
				content.setText("良好");
			}else{
				content.setText("轻微");
			}
			icon.setImageResource(R.drawable.sk_icon_title_hcho);
			break;
		case "magnetic":
			content.setVisibility(View.VISIBLE);
			if (input.getContent().equals("true")){
				content.setText("打开");
			}else{
				content.setText("闭合");
			}
			icon.setImageResource(R.drawable.sk_icon_title_mag);
			break;
		case "switch":
			// For switch types the content string is shown as given, with a unit suffix appended.
			content.setText(input.getContent()+"按键");
			icon.setImageResource(R.drawable.sk_icon_title_switch);
			break;
		case "switchset":
			content.setText(input.getContent()+"个");
			icon.setImageResource(R.drawable.sk_icon_title_switch);
			break;
		// Any other type keeps the text visible and leaves the icon and text as this row last had
		// them.
		default:
			content.setVisibility(View.VISIBLE);
			break;
		}
		return convertView;
	}
}
