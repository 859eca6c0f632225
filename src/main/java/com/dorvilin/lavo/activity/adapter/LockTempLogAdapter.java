/*
 * Shows one row per temporary lock entry: its name, its end time turned from a second-precision
 * string into a minute-precision display string with an expiry suffix, and whether it can be used
 * once or without limit. Each row's height is recomputed from the screen height on every getView
 * call, whether or not the row view is recycled.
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
import android.widget.TextView;

import com.dorvilin.lavo.R;
import com.dorvilin.lavo.bean.result.sub.LockTempLogDetailResult;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class LockTempLogAdapter extends ArrayAdapter<LockTempLogDetailResult> {
	
	private LayoutInflater mInflater = null;
	private Context context;
	private List<LockTempLogDetailResult> list;
	/**
	 * Parses the end time as it arrives in each item, and sdf below turns the parsed Date into the
	 * displayed text.
	 */
	private SimpleDateFormat formatter = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");

	public LockTempLogAdapter(Context context,
			List<LockTempLogDetailResult> objects) {
		super(context, 0, objects);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.list = objects;

	}

	@SuppressWarnings("deprecation")
	public View getView(final int position, View convertView, ViewGroup parent) {

		DisplayMetrics dm = new DisplayMetrics();
		// 取得窗口属性
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getMetrics(dm);
		// 窗口的宽度
		int widthPixels = dm.widthPixels;
		// Only the height is used, so rows scale with the screen height.
		int height = dm.heightPixels;
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.listview_lock_temp_log, null);
		}
		// 设置宽高
		ViewGroup.LayoutParams linearParams = convertView.getLayoutParams();
		if (linearParams == null) {
			// A freshly inflated row has no layout params yet, so AbsListView params are made
			// here; the height of 0 is replaced just below.
			linearParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0);
		}
		// height / 100 is integer division done before the multiply: a 1920-pixel screen gives 19
		// * 11.2 = 212.8, cast down to 212 pixels.
		linearParams.height = (int) (height / 100 * 11.2);
		convertView.setLayoutParams(linearParams);

		LockTempLogDetailResult input = this.getItem(position);

		TextView name = (TextView) convertView
				.findViewById(R.id.sk_text_listview_lock_temp_log_name);
		TextView time = (TextView) convertView
				.findViewById(R.id.sk_text_listview_lock_temp_log_time);
		TextView mode = (TextView) convertView
				.findViewById(R.id.sk_text_listview_lock_temp_log_mode);
		name.setText(input.getName());
		try {
			Date d = formatter.parse(input.getEnd());
			String str_time = sdf.format(d);
			time.setText(str_time + "失效");
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Mode 1 shows the single-use label, and every other value shows the unlimited label.
		mode.setText(input.getMode() == 1 ? "仅限一次" : "无限次数");
		return convertView;
	}
}
