/*
 * Fills a selector list of operations, one text row per OperateSelectorBean, showing its display
 * name. The row matching the current choice passed at construction gets the highlight colour: for
 * device type "3" both operate and param must match, and for any other type only operate must
 * match. Rows are recycled through a ViewHolder, and the given height is fixed into each row at
 * inflation.
 */
package com.dorvilin.lavo.activity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvilin.lavo.R;
import com.dorvilin.lavo.bean.info.OperateSelectorBean;

import java.util.List;

public class SelectorOperateAdapter extends BaseAdapter {

	private List<OperateSelectorBean> list;
	private LayoutInflater inflater;
	private int height;
	/**
	 * Compared with "3" to decide whether param takes part in matching; must be non-null.
	 */
	private String devType;
	private String nowOperate;
	/**
	 * Used only when the device type is "3"; a null or empty value turns highlighting off for that
	 * type.
	 */
	private String nowParam;

	public SelectorOperateAdapter(Context context,
			List<OperateSelectorBean> list, String type, int height, String operate,
			String param) {
		this.list = list;
		this.height = height;
		this.devType = type;
		this.nowOperate = operate;
		this.nowParam = param;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Leaves every field unset; getView needs the values from the six-argument constructor.
	 */
	public SelectorOperateAdapter() {
		super();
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
			convertView = inflater.inflate(R.layout.item_operate_selector,
					parent, false);
			viewHolder = new ViewHolder();
			LinearLayout linearLayout = (LinearLayout) convertView
					.findViewById(R.id.joker_item_operate_selector_layout);
			ViewGroup.LayoutParams params = linearLayout.getLayoutParams();
			params.height = height;
			linearLayout.setLayoutParams(params);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.joker_item_operate_selector_text);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		OperateSelectorBean bean = list.get(position);
		if (devType.equals("3")) {
			// The null and empty checks come first, so an unset current choice highlights no row.
			// A row with the right operate but a different param stays default: for example, param
			// 2 while the current param is 1.
			if ((nowOperate != null)
					&& (nowParam != null)
					&& (!nowOperate.equals(""))
					&& (!nowParam.equals(""))
					&& (bean.getOperate().equals(nowOperate) && (bean.getParam()
							.equals(nowParam)))) {
				viewHolder.name.setTextColor(Color.parseColor("#FF679CE6"));
			} else {
				viewHolder.name.setTextColor(Color.parseColor("#AC000000"));
			}
			viewHolder.name.setText(bean.getShowName());
		} else {
			// Param is ignored here, so every row sharing the current operate is highlighted.
			if ((nowOperate != null) && (!nowOperate.equals(""))
					&& (bean.getOperate().equals(nowOperate))) {
				viewHolder.name.setTextColor(Color.parseColor("#FF679CE6"));
			} else {
				viewHolder.name.setTextColor(Color.parseColor("#AC000000"));
			}
			viewHolder.name.setText(bean.getShowName());
		}
		return convertView;
	}

	class ViewHolder {
		TextView name;
	}

}
