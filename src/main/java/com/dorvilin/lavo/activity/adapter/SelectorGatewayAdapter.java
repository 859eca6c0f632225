/*
 * Fills a selector list of gateways using the shared image-row layout, always showing the gateway
 * icon and never the overlay. The row whose serial equals the serial passed at construction gets
 * the highlight text colour, unless that serial is empty. Rows are recycled through a ViewHolder,
 * and the fixed row height is set when a row is first inflated.
 */
package com.dorvilin.lavo.activity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvilin.lavo.R;
import com.dorvilin.lavo.bean.info.GatewaySimpleInfo;

import java.util.List;

public class SelectorGatewayAdapter extends BaseAdapter {

	private List<GatewaySimpleInfo> list;
	private LayoutInflater inflater;
	private int height;
	private String nowSerial;

	/**
	 * Leaves every field unset; getView needs what the four-argument constructor supplies.
	 */
	public SelectorGatewayAdapter() {
		super();

	}

	public SelectorGatewayAdapter(Context context, List<GatewaySimpleInfo> list, int height, String serial) {
		this.list = list;
		this.height = height;
		this.inflater = LayoutInflater.from(context);
		this.nowSerial = serial;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_selector_with_image,
					parent, false);
			viewHolder = new ViewHolder();
			LinearLayout linearLayout = (LinearLayout) convertView
					.findViewById(R.id.joker_selector_itemwi_layout);
			ViewGroup.LayoutParams params = linearLayout.getLayoutParams();
			// Applied only at inflation, so recycled rows keep the height set then.
			params.height = height;
			linearLayout.setLayoutParams(params);
			viewHolder.image = (ImageView) convertView
					.findViewById(R.id.joker_selector_itemwi_image);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.joker_selector_itemwi_name);
			viewHolder.white = (ImageView) convertView
					.findViewById(R.id.joker_selector_itemwi_white);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		GatewaySimpleInfo bean = list.get(position);
		// An empty current serial highlights nothing, even a gateway whose serial is also empty;
		// nowSerial must be non-null.
		if ((!nowSerial.equals(""))&&bean.getSerial().equals(nowSerial)) {
			viewHolder.name.setTextColor(Color.parseColor("#FF679CE6"));
		} else {
			viewHolder.name.setTextColor(Color.parseColor("#AC000000"));
		}
		viewHolder.name.setText(bean.getName());
		// Reset on every bind, because this layout is the same one the device selector uses, where
		// the overlay can be visible.
		viewHolder.white.setVisibility(View.GONE);
		viewHolder.image.setImageResource(R.drawable.sk_icon_title_gateway);
		return convertView;
	}

	class ViewHolder {
		ImageView image;
		TextView name;
		ImageView white;
	}
}
