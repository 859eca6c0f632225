/*
 * Lists users a gateway has been shared with, showing each user's name, phone and avatar. The
 * avatar is loaded through Universal Image Loader with one set of display options built in the
 * constructor. Its URL is the user's image path appended to the web API image base. Rows are
 * recycled through a ViewHolder.
 */
package com.dorvilin.lavo.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvilin.lavo.R;
import com.dorvilin.lavo.bean.info.UserSimpleInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ShareInfoAdapter extends ArrayAdapter<UserSimpleInfo> {

	private LayoutInflater mInflater = null;

	DisplayImageOptions options;

	public ShareInfoAdapter(Context context, List<UserSimpleInfo> objects) {
		super(context, 0, objects);

		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Built once and reused for every row: the default image shows while loading and on
		// failure, bitmaps are cached in memory and on disk, and RGB_565 uses two bytes per pixel
		// instead of the four of ARGB_8888, at the cost of alpha.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.joker_def_image)
				.showImageOnFail(R.drawable.joker_def_image).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		if (convertView == null) {
			viewHolder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.listview_share_info, null);

			viewHolder.share_name = (TextView) convertView
					.findViewById(R.id.sk_textview_share_info_name);
			viewHolder.share_phone = (TextView) convertView
					.findViewById(R.id.sk_textview_share_info_phone);
			viewHolder.share_image = (ImageView) convertView
					.findViewById(R.id.sk_imageview_share_info_image);

			convertView.setTag(viewHolder);
		} else {
			// Get the ViewHolder back to get fast access to the TextViews.
			viewHolder = (ViewHolder) convertView.getTag();
		}

		UserSimpleInfo input = getItem(position);
		// A null item leaves a recycled row showing the previous user's text and image.
		if (input != null) {
			viewHolder.share_name.setText("用户名： " + input.getUser_name());
			viewHolder.share_phone.setText("已分享给" + input.getUser_phone());

			// The URL is the base constant followed directly by the stored path, with no separator
			// added; the loader fetches the image off the main thread and sets it on this row's
			// ImageView.
			ImageLoader.getInstance().displayImage(
					com.dorvilin.lavo.webapi.WebApi.GET_IMAGE + input.getUser_image(),
					viewHolder.share_image, options);
		}

		return convertView;
	}

	/**
	 * Static, so holders keep no reference to the adapter.
	 */
	private static class ViewHolder {
		TextView share_name;
		TextView share_phone;
		ImageView share_image;

	}

}
