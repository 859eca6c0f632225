package com.dorvilin.lavo.activity.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.dorvilin.lavo.viewbean.DeviceTypeInfo;

import java.util.List;

/**
 * 设备类型列表的适配器
 */
public class DeviceTypeInfoAdapter extends ArrayAdapter<DeviceTypeInfo> {

	public DeviceTypeInfoAdapter(Context context, List<DeviceTypeInfo> objects) {
		super(context, 0, objects);
	}
}
