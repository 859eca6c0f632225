/*
 * Shows a scene-link list that mixes String spacer entries, LinkGatewayResult gateway headers and
 * LinkSimpleResult link rows; getView picks the layout and the row height by the class of each
 * entry. Link rows show the link name, the source and target device-type names, and an on or off
 * switch background. Tapping the switch reports the row position to the OnButtonClickListener set
 * by the owner. Two private lookups map the type code strings to names and to images.
 */
package com.dorvilin.lavo.activity.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvilin.lavo.R;
import com.dorvilin.lavo.bean.result.link.LinkGatewayResult;
import com.dorvilin.lavo.bean.result.link.LinkSimpleResult;
import com.dorvilin.lavo.viewbean.LinkGatewayInfo;

import java.util.List;

public class LinkListAdapter extends BaseAdapter{

	List<Object> list;
	private Context context;
	private LayoutInflater mInflater;
	/**
	 * Set through setOnButtonClickListener. It must be set before any enable switch is tapped,
	 * because the click handler calls it directly.
	 */
	OnButtonClickListener buttonClickListener;
	
	public void setOnButtonClickListener(OnButtonClickListener e) {
		this.buttonClickListener = e;
	}
	
	/**
	 * Receives the list position of the link whose enable switch was tapped. The owner looks the
	 * entry up in its own list, since getItem here returns null.
	 */
	public interface OnButtonClickListener {
		public void onClick(int position);
	}
	
	public LinkListAdapter(List<Object> list, Context context){
		this.list = list;
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(final int i, View view, ViewGroup viewGroup) {
		// The screen height is read on every call, to size whichever row type gets built.
		DisplayMetrics dm = new DisplayMetrics(); 
		WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE); 
		wm.getDefaultDisplay().getMetrics(dm); 
		int width= dm.widthPixels; 
		int height = dm.heightPixels;
		// The list mixes spacer rows (String), gateway headers and link rows
		if(list.get(i) instanceof String){
			// Each call inflates a fresh layout for the entry's type instead of reusing the passed
			// view, so a row is never shown with another entry type's layout.
			view = mInflater.inflate(R.layout.listview_scene_sub_list_blank, null);
			ViewGroup.LayoutParams linearParams = view.getLayoutParams();
			if(linearParams==null){
				linearParams =  new AbsListView.LayoutParams(  
		                ViewGroup.LayoutParams.MATCH_PARENT, 0);
			}
			// Spacer height: on a 1920-pixel-high screen, 1920/100 = 19, and 19*0.9 = 17.1 gives
			// 17 pixels.
			linearParams.height=(int) (height/100*0.9);
			view.setLayoutParams(linearParams);
		}else{
			if(list.get(i) instanceof LinkGatewayResult){
				view = mInflater.inflate(R.layout.listview_scene_link_list_gateway, null);
				TextView gateway_name = (TextView)view.findViewById(R.id.sk_text_list_scene_link_list_gateway_name);
				ImageView ischecked = (ImageView)view.findViewById(R.id.sk_image_list_scene_link_list_gateway_ischeck);
				ImageView foreground = (ImageView)view.findViewById(R.id.sk_image_list_scene_link_list_gateway_foreground);
				ViewGroup.LayoutParams linearParams = view.getLayoutParams();
				if(linearParams==null){
					linearParams =  new AbsListView.LayoutParams(  
			                ViewGroup.LayoutParams.MATCH_PARENT, 0);
				}
				linearParams.height=(int) (height/100*10.6);
				view.setLayoutParams(linearParams);
				
				// The entry is read through LinkGatewayInfo for its name, its login flag and its
				// check state.
				LinkGatewayInfo data = (LinkGatewayInfo)list.get(i);
				gateway_name.setText(data.getGwName());
				// The foreground overlay is hidden only when the gateway's login flag is "true".
				if(data.getGwIsLogin().equals("true")){
					foreground.setVisibility(View.GONE);
				}else{
					foreground.setVisibility(View.VISIBLE);
				}
				// The check state picks between the up image and the down image.
				if(data.isCheck_state()){
					ischecked.setImageResource(R.drawable.sk_icon_scene_item_up);
				}else{
					ischecked.setImageResource(R.drawable.sk_icon_scene_item_down);
				}
			}else{
				// An entry of any other class leaves the passed view unchanged and returns it.
				if(list.get(i) instanceof LinkSimpleResult){
					view = mInflater.inflate(R.layout.listview_scene_link_list_link, null);
					TextView link_name = (TextView)view.findViewById(R.id.sk_text_list_scene_link_list_link_name);
					TextView link_srctype = (TextView)view.findViewById(R.id.sk_text_list_scene_link_list_link_srctype);
					TextView link_tgttype = (TextView)view.findViewById(R.id.sk_text_list_scene_link_list_link_tgttype);
					Button link_enable = (Button)view.findViewById(R.id.sk_button_list_scene_link_list_link_enable);
					ImageView link_image = (ImageView)view.findViewById(R.id.sk_image_list_scene_link_list_link_image);
					ViewGroup.LayoutParams linearParams = view.getLayoutParams();
					if(linearParams==null){
						linearParams =  new AbsListView.LayoutParams(  
				                ViewGroup.LayoutParams.MATCH_PARENT, 0);
					}
					// The same integer-first arithmetic as the spacer: 19*15.9 on a 1920-pixel
					// screen gives 302 pixels.
					linearParams.height=(int) (height/100*15.9);
					view.setLayoutParams(linearParams);
					
					LinkSimpleResult link_info = (LinkSimpleResult)list.get(i);
					link_name.setText(link_info.getName());
					link_srctype.setText(getTypeName(link_info.getSrcType()));
					link_tgttype.setText(getTypeName(link_info.getTgtType()));
					// Only an enable value of "true" shows the on background.
					if(link_info.getEnable().equals("true")){
						link_enable.setBackgroundResource(R.drawable.joker_switch_on);
					}else{
						link_enable.setBackgroundResource(R.drawable.joker_switch_off);
					}
					
					
					link_enable.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View view) {
							// The final parameter i is captured, so each switch reports its own
							// row's position.
							buttonClickListener.onClick(i);
						}
						
					});
					
					// The row image follows the target type, not the source type.
					link_image.setImageResource(getTypeImage(link_info.getTgtType()));
				}
			}
		}
		return view;
	}
	/**
	 * Maps a type code string to its display name; codes outside "0" to "8" give an empty string.
	 */
	private String getTypeName(String typeNum){
		String typeString = "";
		switch(typeNum){
		case"0":
			typeString = "智能网关";
			break;
		case"1":
			typeString = "智能锁";
			break;
		case"2":
			typeString = "智能门磁";
			break;
		case"3":
			typeString = "智能开关";
			break;
		case"4":
			typeString = "智能摄像头";
			break;
		case"5":
			typeString = "燃气报警";
			break;
		case"6":
			typeString = "甲醛报警器";
			break;
		case"7":
			typeString = "烟雾报警器";
			break;
		case"8":
			typeString = "红外转发器";
			break;
		}
		return typeString;
	}
	/**
	 * Maps a target type code to a link image. Codes "4", "7" and "8", and any unknown code, fall
	 * back to the launcher icon.
	 */
	private int getTypeImage(String typeNum){
		int result = R.mipmap.ic_launcher;
		switch(typeNum){
		case"0":
			result = R.drawable.link_gateway;
			break;
		case"1":
			result = R.drawable.link_lock;
			break;
		case"2":
			result = R.drawable.link_mag;
			break;
		case"3":
			result = R.drawable.link_switch;
			break;
		case"5":
			result = R.drawable.link_gas;
			break;
		case"6":
			result = R.drawable.link_hcho;
			break;
		}
		return result;
	}

}
