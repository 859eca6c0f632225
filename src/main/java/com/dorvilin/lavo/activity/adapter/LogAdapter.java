/*
 * Renders a flat list that mixes two row kinds, date headers (type 0) and log entries (type 1),
 * chosen per item by LogBean.getType. Header rows carry a delete icon; tapping it records the row
 * position in nowPosition and shows a confirmation dialog built once in the constructor, whose
 * confirm button hands that position to the OnDeleteListener. Row heights come from the dateHeight
 * and contentHeight passed in and are applied only when a row is first inflated.
 */
package com.dorvilin.lavo.activity.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvilin.lavo.R;
import com.dorvilin.lavo.activity.view.NormalDialog;
import com.dorvilin.lavo.bean.info.LogBean;
import com.dorvilin.lavo.bean.info.LogContent;
import com.dorvilin.lavo.bean.info.LogDate;

import java.util.List;

public class LogAdapter extends BaseAdapter {
	private LinearLayout ll_log = null;
	private Activity context;
	private List<LogBean> logList;
	/**
	 * Pixel heights given by the caller for header rows and entry rows.
	 */
	private int dateHeight, contentHeight;
	private LayoutInflater inflater;
	private OnDeleteListener onDeleteListener;
	private NormalDialog dialog;
	/**
	 * Position of the header whose delete icon was last tapped, read by the dialog's confirm
	 * button; it stays -1 until a tap happens.
	 */
	private int nowPosition = -1;

	private LogAdapter() {
	}

	public LogAdapter(Activity context, List<LogBean> logList, int dateHeight,
			int contentHeight) {
		this.context = context;
		this.logList = logList;

		this.dateHeight = dateHeight;
		this.contentHeight = contentHeight;
		inflater = LayoutInflater.from(context);
		// One dialog serves every header, and which day it deletes is decided by nowPosition at
		// the moment of confirming.
		dialog = new NormalDialog(context);
		dialog.setTitle("删除日志");
		dialog.setContent("是否确认删除该天全部日志？");
		dialog.setLeftStr("取消");
		dialog.setRightStr("确认删除");
		dialog.setLeftClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setRightClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// onDeleteListener must be set through setOnDeleteListener before a user can
				// confirm, because it is called here without a check.
				onDeleteListener.onDelete(nowPosition);
			}
		});
	}

	public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
		this.onDeleteListener = onDeleteListener;
	}

	@Override
	public int getCount() {

		return logList.size();
	}

	@Override
	public int getItemViewType(int position) {
		// The returned type picks both the layout and the cast in getView, so each item's type
		// must be 0 or 1 to fit getViewTypeCount.
		return logList.get(position).getType();
	}

	@Override
	public int getViewTypeCount() {

		// Matches the two layouts, so ListView only hands back a recycled view of the same type as
		// the position.
		return 2;
	}

	@Override
	public Object getItem(int position) {

		return logList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DateViewHolder dateViewHolder = null;
		TimeViewHolder timeViewHolder = null;
		LinearLayout ldata;
		LinearLayout lcontent;
		ViewGroup.LayoutParams linearParams;
		// Because recycled views match the type, the tag cast in the else branch finds the right
		// holder class.
		int type = getItemViewType(position);
		if (convertView == null) {
			switch (type) {
			case 0:
				convertView = inflater.inflate(R.layout.item_log_data, parent,
						false);
				dateViewHolder = new DateViewHolder();
				ldata = (LinearLayout) convertView
						.findViewById(R.id.joker_logitem_ldata);
				linearParams = ldata.getLayoutParams();
				// The height is set only here, on inflation, and recycled views keep it.
				linearParams.height = dateHeight;
				ldata.setLayoutParams(linearParams);
				dateViewHolder.dateView = (TextView) convertView
						.findViewById(R.id.joker_logitem_date);
				dateViewHolder.deleteButton = (ImageView) convertView
						.findViewById(R.id.joker_logitem_delete);

				convertView.setTag(dateViewHolder);
				break;
			case 1:
				convertView = inflater.inflate(R.layout.item_log_content,
						parent, false);
				timeViewHolder = new TimeViewHolder();
				lcontent = (LinearLayout) convertView
						.findViewById(R.id.joker_logitem_lcontent);
				linearParams = lcontent.getLayoutParams();
				linearParams.height = contentHeight;
				lcontent.setLayoutParams(linearParams);
				timeViewHolder.timeView = (TextView) convertView
						.findViewById(R.id.joker_logitem_time);
				timeViewHolder.contentView = (TextView) convertView
						.findViewById(R.id.joker_logitem_content);

				convertView.setTag(timeViewHolder);
				break;
			default:
				break;
			}
		} else {
			switch (type) {
			case 0:
				dateViewHolder = (DateViewHolder) convertView.getTag();
				break;
			case 1:
				timeViewHolder = (TimeViewHolder) convertView.getTag();
				break;
			default:
				break;
			}
		}
		LogDate logDate = null;
		LogContent logContent = null;
		switch (type) {
		case 0:
			// A type-0 item is taken to be a LogDate here, and a type-1 item a LogContent below.
			logDate = (LogDate) logList.get(position);
			dateViewHolder.dateView.setText(logDate.getDate());
			if (logDate.isShowDelete()) {
				dateViewHolder.deleteButton.setVisibility(View.VISIBLE);
			} else {
				dateViewHolder.deleteButton.setVisibility(View.INVISIBLE);
			}
			// The listener is replaced on every bind so the click captures the current position
			// rather than the one the recycled view first showed.
			dateViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					System.out
							.println("--------------------------------------->");
					nowPosition = position;
					LogAdapter.this.dialog.show();
					System.out
							.println("<---------------------------------------");
				}
			});
			break;
		case 1:
			logContent = (LogContent) logList.get(position);
			timeViewHolder.timeView.setText(logContent.getTime());
			timeViewHolder.contentView.setText(logContent.getContent());
			break;
		default:
			break;
		}
		return convertView;
	}

	class DateViewHolder {
		ImageView deleteButton;
		TextView dateView;
	}

	/**
	 * Holds the time and content text views of an entry row.
	 */
	class TimeViewHolder {
		TextView contentView;
		TextView timeView;
	}

	/**
	 * Receives the position of the date header whose deletion was confirmed.
	 */
	public interface OnDeleteListener {
		public void onDelete(int position);
	}
}
