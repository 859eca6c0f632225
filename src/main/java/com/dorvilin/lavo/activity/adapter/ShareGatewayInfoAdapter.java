/*
 * Lists gateways on a sharing screen. Each gateway is described either as bound by this user, with
 * the number of users it is shared to, or as shared from another phone number, with the state
 * image shown. A row view is inflated once and reused, but its child views are looked up again on
 * every bind, with no holder.
 */
package com.dorvilin.lavo.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvilin.lavo.R;
import com.dorvilin.lavo.bean.info.GatewaySimpleInfo;

import java.util.List;

public class ShareGatewayInfoAdapter extends ArrayAdapter<GatewaySimpleInfo> {

	private LayoutInflater mInflater = null;

	public ShareGatewayInfoAdapter(Context context,
			List<GatewaySimpleInfo> objects) {
		// The resource id is 0 because getView inflates its own layout and never uses
		// ArrayAdapter's default view.
		super(context, 0, objects);

		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.listview_share_gateway, null);
		}

		GatewaySimpleInfo input = getItem(position);

		TextView name = (TextView) convertView
				.findViewById(R.id.sk_text_share_gateway_name);

		name.setText(input.getName());

		ImageView type = (ImageView) convertView
				.findViewById(R.id.sk_image_list_share_gateway_state);

		TextView desc = (TextView) convertView
				.findViewById(R.id.sk_text_share_gateway_msg);

		// Only type "bind" counts as owned; any other type is shown as received from the bind
		// phone.
		if (input.getType().equals("bind")) {
			type.setVisibility(View.GONE);
			desc.setText("已分享给" + input.getShareNumber() + "个用户");
		} else {
			type.setVisibility(View.VISIBLE);
			desc.setText("由" + input.getBindPhone() + "分享");
		}

		return convertView;
	}

}
