/*
 * Turns user log records into message rows. parseLogDesc reads a comma-separated description whose
 * first field is an event keyword and whose second is its argument, puts an icon into the row's
 * ImageView and returns the text to show. The log time is cut from full date and seconds down to
 * month, day, hours and minutes, and the gateway name fills the type field. The row layout comes
 * from the resource id passed to the constructor.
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
import com.dorvilin.lavo.bean.info.UserLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MessageInfoAdapter extends ArrayAdapter<UserLog> {

	private LayoutInflater mInflater = null;
	/**
	 * Indexed by the numeric device type carried in Adddevice and Deletedevice descriptions; index
	 * 0 is the gateway label.
	 */
	private String[] devType = new String[] { "智能网关", "智能锁", "智能门磁", "智能开关",
			"摄像头", "燃气报警器", "甲醛检测器" };
	private int resourceId;
	/**
	 * Starts as an empty implementation so the field is never null before setFlashView is called.
	 */
	private flashView mflash = new flashView() {

		@Override
		public void flash(int position) {

		}
	};
	private List<UserLog> list;

	public MessageInfoAdapter(Context context, int resource, List objects) {
		super(context, resource, objects);
		resourceId = resource;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		list = objects;

	}

	@Override
	public int getCount() {
		// Reads the list kept here, which is the same one passed to the superclass.
		return list.size();
	}

	public interface flashView {
		public void flash(int position);
	}

	public void setFlashView(flashView mflash) {
		this.mflash = mflash;
	}

	/**
	 * Maps the numeric device type string to a title icon; types 3 and 4 share the switch icon,
	 * and any other string returns -1.
	 */
	private int parseDevType(String type) {
		int resId = -1;
		switch (type) {
		case "1":
			resId = R.drawable.sk_icon_title_lock;
			break;
		case "2":
			resId = R.drawable.sk_icon_title_mag;
			break;
		case "3":
			resId = R.drawable.sk_icon_title_switch;
			break;
		case "4":
			resId = R.drawable.sk_icon_title_switch;
			break;
		case "5":
			resId = R.drawable.sk_icon_title_gas;
			break;
		case "6":
			resId = R.drawable.sk_icon_title_hcho;
			break;
		}
		return resId;

	}

	/**
	 * For example "Adddevice,1" gives num 2 and index 1, so the text uses devType[1] and the icon
	 * comes from parseDevType("1"), the lock icon. A null description returns an empty string and
	 * leaves the image unchanged.
	 */
	private String parseLogDesc(String desc, ImageView img) {
		if (desc == null) {
			return "";
		}
		// Default icon kept when the keyword is unknown; in that case num stays -1 and the
		// returned text is empty.
		int resId = R.drawable.sk_icon_title_gateway;
		String str = "";
		String[] content = desc.split(",");
		int num = -1;
		// A switch on a String compares with equals, so keywords must match exactly, case
		// included.
		switch (content[0]) {
		case "Addgateway":
			num = 0;
			break;
		case "Deletegateway":
			num = 1;
			break;
		case "Adddevice":
			num = 2;
			break;
		case "Deletedevice":
			num = 3;
			break;
		case "Shareto":
			num = 4;
			break;
		case "Sharedby":
			num = 5;
			break;
		case "Stopsharing":
			num = 6;
			break;
		case "Sharingrejected":
			num = 7;
			break;
		case "Gatewayreset":
			num = 8;
			break;
		case "Gatewayupdatesuccess":
			num = 9;
			break;
		case "Gatewayupdatefail":
			num = 10;
			break;

		}

		switch (num) {
		case 0:
			str = "已成功添加网关：\n" + content[1];
			resId = R.drawable.message_addgateway;
			break;
		case 1:
			str = "已解绑网关";
			resId = R.drawable.message_deletegateway;
			break;
		case 2:
			try {
				// A non-numeric type is caught below, leaving the empty text and the default icon.
				int index = Integer.parseInt(content[1]);
				str = "已添加" + devType[index];
				resId = parseDevType(content[1]);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			break;
		case 3:
			try {
				int index = Integer.parseInt(content[1]);
				str = "已删除" + devType[index];
				resId = parseDevType(content[1]);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			break;
		case 4:
			str = "向" + content[1] + "共享了网关";
			resId = R.drawable.message_addgatewayshare;

			break;
		case 5:
			str = content[1] + "向你共享了网关";
			resId = R.drawable.message_addgatewayshare;

			break;
		case 6:
			str = "已删除" + content[1] + "的共享";
			resId = R.drawable.message_deletegatewayshare;

			break;
		case 7:
			str = content[1] + "已退出共享";
			resId = R.drawable.message_deletegatewayshare;

			break;
		case 8:
			str = "网关配置已重置, 请重新添加";
			resId = R.drawable.message_gatewayreset;

			break;
		case 9:
			str = "网关固件升级成功";
			resId = R.drawable.message_gatewayupdatesuccess;
			break;
		case 10:
			str = "网关固件升级失败，请稍后重试";
			resId = R.drawable.message_gatewayupdatefail;
			break;
		}
		img.setImageResource(resId);
		return str;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(resourceId, null);
		}
		UserLog input = this.getItem(position);

		ImageView img = (ImageView) convertView
				.findViewById(R.id.sk_image_listview_message_info_title);
		TextView info = (TextView) convertView
				.findViewById(R.id.sk_listview_message_info);
		info.setText(parseLogDesc(input.getLogDesc(), img));

		TextView time = (TextView) convertView
				.findViewById(R.id.sk_listview_message_time);

		// Parses the stored time with seconds and shows only month, day, hours and minutes; a time
		// that cannot be parsed leaves the field empty.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat sdfshort = new SimpleDateFormat("MM-dd HH:mm");
		Date date;
		String timestr = "";
		try {
			date = sdf.parse(input.getLogTime());
			timestr = sdfshort.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		time.setText(timestr);

		TextView type = (TextView) convertView
				.findViewById(R.id.sk_listview_message_type);
		type.setText(input.getLogGWName());

		return convertView;
	}

}
