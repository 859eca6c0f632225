/*
 * Binds a mixed list to three kinds of scene-list rows: gateway header rows, scene rows and thin
 * blank spacer rows, chosen per position by the runtime class of the element. getView reads the
 * screen height, reuses the recycled row only when its tag holder matches the needed kind (else it
 * inflates that kind's layout), sizes the row as a fraction of the screen height, then fills it.
 * Scene rows send their button taps to one of two listeners set from outside, split by scene type,
 * passing the row position. The three holder fields are shared scratch state that each getView
 * call rewrites.
 */
package com.dorvilin.lavo.activity.adapter;

import android.content.Context;
import android.graphics.Color;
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
import com.dorvilin.lavo.bean.result.scene.SceneSimpleResult;
import com.dorvilin.lavo.bean.result.scene.SkSceneGatewayResult;
import com.dorvilin.lavo.viewbean.SkSceneGatewayInfo;

import java.util.List;

public class SceneListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Elements may be any mix of gateway results, scene results and strings; for an element of any
	 * other class, getView returns convertView as passed in, which may be null.
	 */
	List<Object> list;
	private LayoutInflater mInflater;// 获得容器
	/**
	 * Holders for the row being bound; they only mean something within the current getView call,
	 * because each call overwrites them.
	 */
	GatewayHolder gateway_holder = null;
	SceneHolder scene_holder = null;
	BlankHolder blank_holder = null;

	/**
	 * Receives taps on the run button of manually triggered scenes; it must be set before such a
	 * tap, because the click handler calls it without a null check.
	 */
	public void setManuallyButtonClickListener(
			OnButtonClickListener mManuallyButtonClickListener) {
		this.manuallyButtonClickListener = mManuallyButtonClickListener;
	}

	/**
	 * Receives taps on the time button of every non-manual scene, with the same precondition as
	 * the manual listener.
	 */
	public void setAutomaticButtonClickListener(
			OnButtonClickListener automaticButtonClickListener) {
		this.automaticButtonClickListener = automaticButtonClickListener;
	}

	OnButtonClickListener manuallyButtonClickListener;
	OnButtonClickListener automaticButtonClickListener;

	// 构造函数
	public SceneListAdapter(List<Object> list, Context context) {
		this.list = list;
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list is treated as empty.
		return list == null ? 0 : list.size();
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
		// Screen metrics are read on every call, and only the height is used to size rows.
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getMetrics(dm);

		int width = dm.widthPixels;
		int height = dm.heightPixels;

		// The row kind is decided by the element's class, checked in the same order as the
		// branches below.
		if (list.get(position) instanceof SkSceneGatewayResult) {
			// The adapter reports a single view type, so a recycled view may belong to another row
			// kind; the tag check reuses it only when its holder matches, otherwise a fresh
			// gateway layout is inflated.
			if (convertView != null
					&& convertView.getTag() instanceof GatewayHolder) {
				gateway_holder = (GatewayHolder) convertView.getTag();
			} else {
				convertView = mInflater.inflate(
						R.layout.listview_scene_sub_list_gateway, null);

				gateway_holder = new GatewayHolder();

				gateway_holder.name = (TextView) convertView
						.findViewById(R.id.sk_text_list_scene_sub_list_gateway_name);

				gateway_holder.foreground = (ImageView) convertView
						.findViewById(R.id.sk_image_list_scene_sub_list_gateway_foreground);

				gateway_holder.check_state = (ImageView) convertView
						.findViewById(R.id.sk_image_list_scene_sub_list_gateway_ischeck);

				convertView.setTag(gateway_holder);
			}

			// A row inflated with a null parent has no layout params yet, so list-view params are
			// created here.
			ViewGroup.LayoutParams linearParams = convertView.getLayoutParams();
			if (linearParams == null)
				linearParams = new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, 0);
			// height / 100 is integer division done before the factor is applied: a 1920-pixel
			// screen gives 19 * 10.6 = 201.4, truncated to 201 pixels.
			linearParams.height = (int) (height / 100 * 10.6);
			convertView.setLayoutParams(linearParams);

			SkSceneGatewayInfo gateway_info = (SkSceneGatewayInfo) list
					.get(position);

			if (gateway_info != null) {
				gateway_holder.name.setText(gateway_info.getGwName());
				// The login flag is a string compared with "true"; a logged-in gateway hides the
				// foreground overlay, and any other value shows it.
				if (gateway_info.getGwIsLogin().equals("true")) {
					gateway_holder.foreground.setVisibility(View.GONE);
				} else {
					gateway_holder.foreground.setVisibility(View.VISIBLE);
				}
				// The check flag picks between the up and down item icons.
				if (gateway_info.isCheck_state()) {
					gateway_holder.check_state
							.setImageResource(R.drawable.sk_icon_scene_item_up);
				} else {
					gateway_holder.check_state
							.setImageResource(R.drawable.sk_icon_scene_item_down);
				}
			}
		} else if (list.get(position) instanceof SceneSimpleResult) {
			if (convertView != null
					&& convertView.getTag() instanceof SceneHolder) {
				scene_holder = (SceneHolder) convertView.getTag();
			} else {
				convertView = mInflater.inflate(
						R.layout.listview_scene_sub_list_scene, null);

				scene_holder = new SceneHolder();

				scene_holder.scene_image = (ImageView) convertView
						.findViewById(R.id.sk_image_list_scene_sub_list_scene_image);

				scene_holder.scene_name = (TextView) convertView
						.findViewById(R.id.sk_text_list_scene_sub_list_scene_name);

				scene_holder.scene_desc = (TextView) convertView
						.findViewById(R.id.sk_text_list_scene_sub_list_scene_desc);

				scene_holder.scene_button = (Button) convertView
						.findViewById(R.id.sk_button_list_scene_sub_list_scene_run);

				convertView.setTag(scene_holder);
			}

			ViewGroup.LayoutParams linearParams = convertView.getLayoutParams();
			if (linearParams == null)
				linearParams = new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, 0);
			// The same integer-first arithmetic applies: 19 * 15.9 = 302.1, so 302 pixels on a
			// 1920-pixel screen.
			linearParams.height = (int) (height / 100 * 15.9);
			convertView.setLayoutParams(linearParams);

			SceneSimpleResult scene_info = (SceneSimpleResult) list.get(position);
			if (scene_info != null) {
				scene_holder.scene_name.setText(scene_info.getName());
				scene_holder.scene_button
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {

							}
						});
			}

			// Type "manually" gets a run button; any other type is treated as a timed scene.
			if (scene_info.getType().equals("manually")) {

				scene_holder.scene_button.setText("执行");
				scene_holder.scene_desc.setText("点击启动");

				scene_holder.scene_image
						.setImageResource(R.drawable.joker_icon_manually);

				scene_holder.scene_button
						.setBackgroundResource(R.drawable.sk_background_button_scene_item_run);
				scene_holder.scene_button.setTextColor(Color
						.parseColor("#FF505b78"));
				scene_holder.scene_button
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// position is captured at each bind, and a recycled row gets a new
								// listener each time, so a tap reports the position last bound to
								// that row.
								manuallyButtonClickListener.onClick(position);
							}
						});
			} else {
				// Shown when the start time cannot be parsed.
				String time = "数据错误";

				try {
					// Takes the second space-separated token and keeps its first five characters,
					// so a token of 08:30:00 yields "08:30 启动". A missing token, a token shorter
					// than five characters or a null start time throws, and the placeholder stays.
					time = scene_info.getStarttime().split(" ")[1].substring(0,
							5) + " 启动";
				} catch (Exception e) {
				}
				scene_holder.scene_button.setText(time);
				scene_holder.scene_desc.setText("定时启动");

				scene_holder.scene_image
						.setImageResource(R.drawable.joker_icon_automatic);

				scene_holder.scene_button
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								automaticButtonClickListener.onClick(position);
							}
						});
				
				// Enabled timed scenes get the same active style as manual ones; the rest get the
				// inactive background and text colour.
				if (scene_info.getEnable().equals("true")) {
					scene_holder.scene_button
							.setBackgroundResource(R.drawable.sk_background_button_scene_item_run);
					scene_holder.scene_button.setTextColor(Color
							.parseColor("#FF505b78"));
				}
				else {
					scene_holder.scene_button
							.setBackgroundResource(R.drawable.sk_background_button_scene_item_notrun);
					scene_holder.scene_button.setTextColor(Color
							.parseColor("#FF85929e"));
				}

			}
		} else if (list.get(position) instanceof String) {
			// String elements render as spacers, and their content is never read.
			if (convertView != null
					&& convertView.getTag() instanceof BlankHolder) {
				blank_holder = (BlankHolder) convertView.getTag();
			} else {
				convertView = mInflater.inflate(
						R.layout.listview_scene_sub_list_blank, null);

				blank_holder = new BlankHolder();

				convertView.setTag(blank_holder);
			}

			ViewGroup.LayoutParams linearParams = convertView.getLayoutParams();
			if (linearParams == null)
				linearParams = new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, 0);
			// 19 * 0.9 = 17.1, so a 17-pixel gap on a 1920-pixel screen.
			linearParams.height = (int) (height / 100 * 0.9);

			convertView.setLayoutParams(linearParams);
		}

		return convertView;
	}

	class GatewayHolder {
		ImageView foreground;
		TextView name;
		ImageView check_state;
	}

	class SceneHolder {
		TextView scene_name;
		TextView scene_desc;
		Button scene_button;
		ImageView scene_image;
	}

	/**
	 * Carries no views; its only role is to tag a recycled row as a spacer.
	 */
	class BlankHolder {
	}

	/**
	 * The callback carries only the adapter position, and the receiver looks up the item itself.
	 */
	public interface OnButtonClickListener {
		public void onClick(int position);
	}

}
