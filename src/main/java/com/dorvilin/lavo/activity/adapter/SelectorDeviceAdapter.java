/*
 * Fills a selector list of devices, one row per DeviceSelectorBean, showing an icon chosen by the
 * device type code, the name, and an overlay for devices whose status is "false". The row whose
 * UUID equals the current UUID passed at construction gets the highlight text colour, and an empty
 * current UUID highlights none. Rows are recycled through a ViewHolder, and the height given to
 * the constructor is fixed into each row when it is first inflated.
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
import com.dorvilin.lavo.bean.info.DeviceSelectorBean;

import java.util.List;

public class SelectorDeviceAdapter extends BaseAdapter {

	private List<DeviceSelectorBean> list;
	private LayoutInflater inflater;
	private int height;
	private String nowUuid;

	/**
	 * Leaves every field unset; getCount and getView rely on the list, inflater and UUID from the
	 * four-argument constructor.
	 */
	public SelectorDeviceAdapter() {
		super();

	}

	public SelectorDeviceAdapter(Context context, List<DeviceSelectorBean> list,
			int height, String uuid) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		// Row height in pixels, applied to the inner layout of each newly inflated row.
		this.height = height;
		// Must be non-null; an empty value means no row is highlighted.
		this.nowUuid = uuid;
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
			// The height goes on the inner LinearLayout, not the row root, and only at inflation,
			// so recycled rows keep it.
			ViewGroup.LayoutParams params = linearLayout.getLayoutParams();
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
		DeviceSelectorBean bean = list.get(position);
		// The empty check comes first, so an empty current UUID never matches a device whose UUID
		// is also empty.
		if (!nowUuid.equals("")) {
			if (bean.getUuid().equals(nowUuid)) {
				viewHolder.name.setTextColor(Color.parseColor("#FF679CE6"));
			} else {
				viewHolder.name.setTextColor(Color.parseColor("#AC000000"));
			}
		} else {
			viewHolder.name.setTextColor(Color.parseColor("#AC000000"));
		}
		viewHolder.name.setText(bean.getName());
		// Only the exact string "false" shows the overlay; any other status hides it.
		if (bean.getStatus().equals("false")) {
			viewHolder.white.setVisibility(View.VISIBLE);
		} else {
			viewHolder.white.setVisibility(View.GONE);
		}
		// Type codes pick the icon; codes without a branch here clear the image.
		if (bean.getType().equals("0")) {
			viewHolder.image.setImageResource(R.drawable.sk_icon_title_gateway);
		} else if (bean.getType().equals("1")) {
			viewHolder.image.setImageResource(R.drawable.sk_icon_title_lock);
		} else if (bean.getType().equals("2")) {
			viewHolder.image.setImageResource(R.drawable.sk_icon_title_mag);
		} else if (bean.getType().equals("3")) {
			viewHolder.image.setImageResource(R.drawable.sk_icon_title_switch);
		} else if (bean.getType().equals("5")) {
			viewHolder.image.setImageResource(R.drawable.sk_icon_title_gas);
		} else if (bean.getType().equals("6")) {
			viewHolder.image.setImageResource(R.drawable.sk_icon_title_hcho);
		} else {
			viewHolder.image.setImageDrawable(null);
		}

		return convertView;
	}

	class ViewHolder {
		ImageView image;
		TextView name;
		ImageView white;
	}
}
