/*
 * Builds gateway rows from GatewaySimpleInfo items. Each row takes a share of the screen height
 * and shows the name, an offline marker, a shared-device label and the count of connected
 * sub-devices. A per-row listener on the more button carries the gateway's serial, name and type,
 * and for online gateways it opens GatewayMoreActivity with them as extras. Status and type are
 * compared as strings: status must be "true" to count as online, and type must be "bind" to hide
 * the shared label.
 */
package com.dorvilin.lavo.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvilin.lavo.R;
import com.dorvilin.lavo.activity.GatewayMoreActivity;
import com.dorvilin.lavo.bean.info.GatewaySimpleInfo;

import java.util.List;

/*
 * GatewayListAdapter: Adapter for Gateway list
 */
public class GatewayListAdapter extends ArrayAdapter<GatewaySimpleInfo>{
	private LayoutInflater mInflater = null;
	private Context context;
	
	public GatewayListAdapter(Context context, List<GatewaySimpleInfo> objects) {	
		super(context, 0, objects);	
		mInflater = (LayoutInflater) context    
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listview_gateway_list, null);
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
		// Integer division runs first: a 1280-pixel-high screen gives 1280/100 = 12, and 12*18.3 =
		// 219.6 is cast down to 219 pixels.
		linearParams.height=(int) (height/100*18.3);
		convertView.setLayoutParams(linearParams);
		GatewaySimpleInfo input = getItem(position);
		TextView name = (TextView) convertView.findViewById(R.id.sk_text_gateway_name);
		name.setText(input.getName());
		ImageButton more=(ImageButton) convertView.findViewById(R.id.sk_button_gateway_more);
		// Only online gateways open the detail page
		boolean clickable = input.getStatus().equals("true");
		// A new listener is set each time the row is bound, so a recycled row never keeps the
		// previous gateway's serial.
		more.setOnClickListener(new myButtonListener(input.getSerial(),input.getName(),input.getType(),clickable));
		TextView state = (TextView) convertView.findViewById(R.id.sk_text_gateway_state);
		ImageView isstate=(ImageView) convertView.findViewById(R.id.sk_image_listview_gateway_list_isstate);
		// The offline marker is shown for any status other than "true".
		if (input.getStatus().equals("true")) {
			isstate.setVisibility(View.GONE);
		}else{
			isstate.setVisibility(View.VISIBLE);
		}
		// Any type other than "bind" is shown with the shared-device label.
		if (input.getType().equals("bind")){
			state.setText("");
			state.setVisibility(View.GONE);
		}else{
			state.setText("(分享设备)");
			state.setVisibility(View.VISIBLE);
		}
		TextView num = (TextView) convertView.findViewById(R.id.sk_text_gateway_num);
		// The sub-device count is placed as given between the fixed prefix and suffix text.
		num.setText("已连接" + input.getSubNumber() + "个设备");
		return convertView;
	}
	
	/**
	 * Holds one gateway's identity for its more button; clickable decides whether a tap does
	 * anything.
	 */
	class myButtonListener implements View.OnClickListener{
		private String serial;
		private String name;
		private String type;
		private boolean clickable;
		/**
		 * This form leaves type null, so a started activity would receive a null type extra.
		 */
		public myButtonListener(String serial, String name, boolean clickable) {
			this.serial = serial;
			this.name = name;
			this.clickable=clickable;
		}
		public myButtonListener(String serial, String name,String type,boolean clickable) {
			this.serial = serial;
			this.name = name;
			this.type=type;
			this.clickable=clickable;
		}
		@Override
		public void onClick(View v) {
			// Taps on an offline gateway's button do nothing.
			if (clickable) {
				Intent intent=new Intent(GatewayListAdapter.this.getContext(),GatewayMoreActivity.class);
				intent.putExtra("serial", serial);
				intent.putExtra("name", name);
				intent.putExtra("type", type);
				GatewayListAdapter.this.getContext().startActivity(intent);
			}
		}
		
	}
}
