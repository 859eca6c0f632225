/*
 * Shows the devices of a scene, each row with a device name, its event text and a delete icon.
 * Tapping the device area, the event area or the delete icon reports the row position to the
 * matching listener, so callers register all three listeners before rows can be tapped. Rows are
 * recycled through a ViewHolder kept in the view tag, and the fixed row height passed in is
 * applied when a row is first inflated.
 */
package com.dorvilin.lavo.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvilin.lavo.R;
import com.dorvilin.lavo.bean.info.SceneDetail;

import java.util.List;

public class SceneDeviceAdapter extends BaseAdapter {
	private Context context;
	private List<SceneDetail> list;
	/**
	 * Pixel height applied to each row's detail layout.
	 */
	private int itemHeight;
	private LayoutInflater inflater;
	private OnDeviceClickListener onDeviceClickListener;
	private OnEventClickListener onEventClickListener;
	private OnDeleteClickListener onDeleteClickListener;

	public SceneDeviceAdapter(Context context, List<SceneDetail> list,
			int itemHeight) {
		this.context = context;
		this.list = list;
		this.itemHeight = itemHeight;
		inflater = LayoutInflater.from(context);
	}

	public void setOnDeviceClickListener(
			OnDeviceClickListener onDeviceClickListener) {
		this.onDeviceClickListener = onDeviceClickListener;
	}

	public void setOnEventClickListener(
			OnEventClickListener onEventClickListener) {
		this.onEventClickListener = onEventClickListener;
	}

	public void setOnDeleteClickListener(
			OnDeleteClickListener onDeleteClickListener) {
		this.onDeleteClickListener = onDeleteClickListener;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_scene, parent, false);
			holder = new ViewHolder();
			LinearLayout ll = (LinearLayout) convertView
					.findViewById(R.id.item_scene_detail);
			ViewGroup.LayoutParams params = ll.getLayoutParams();
			// Applied only on inflation, so recycled views keep the height already set.
			params.height = itemHeight;
			ll.setLayoutParams(params);
			holder.deviceLayout = (LinearLayout) convertView
					.findViewById(R.id.item_scene_device);

			holder.deviceName = (TextView) convertView
					.findViewById(R.id.item_scene_device_name);

			holder.eventLayout = (LinearLayout) convertView
					.findViewById(R.id.item_scene_event);
			holder.eventText = (TextView) convertView
					.findViewById(R.id.item_scene_event_text);
			holder.delete = (ImageView) convertView
					.findViewById(R.id.item_scene_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.deviceName.setText(list.get(position).getName());
		holder.eventText.setText(list.get(position).getEvent());

		// The three listeners are set anew on every bind so that each click reports the position
		// the view now shows, not the one it was created for.
		holder.deviceLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Called without a null check, so setOnDeviceClickListener must come first; the
				// same holds for the event and delete listeners.
				onDeviceClickListener.onClick(position);
			}
		});

		holder.eventLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onEventClickListener.onClick(position);
			}
		});

		holder.delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onDeleteClickListener.onClick(position);
			}
		});

		return convertView;
	}

	/**
	 * Caches the row's views so that recycled rows skip the findViewById lookups.
	 */
	class ViewHolder {
		private LinearLayout deviceLayout;
		private TextView deviceName;
		private LinearLayout eventLayout;
		private TextView eventText;
		private ImageView delete;
	}

	/**
	 * Each of the three interfaces receives only the row position, an index into the list given to
	 * the constructor.
	 */
	public interface OnDeviceClickListener {
		public void onClick(int position);
	}

	public interface OnEventClickListener {
		public void onClick(int position);
	}

	public interface OnDeleteClickListener {
		public void onClick(int position);
	}
}
