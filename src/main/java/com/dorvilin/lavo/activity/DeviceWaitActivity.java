/*
 * Adds a device to a gateway. It reads the stored phone and the decrypted password, posts a search
 * request on a worker thread (openSearch), then polls for completion on a second thread
 * (pollSearch) about once a second for at most 60 tries, while a 60-second animator drains a round
 * progress bar. Worker threads reach the UI only by posting to uiHandler. The threads share
 * notCompleted, count and tempuuid, and openSearch must replace tempuuid before it starts
 * pollSearch. The retry image restarts the whole sequence, and the FAQ image opens help for the
 * current type.
 */
package com.dorvilin.lavo.activity;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvilin.lavo.BaseActivity;
import com.dorvilin.lavo.R;
import com.dorvilin.lavo.activity.view.NormalDialog;
import com.dorvilin.lavo.activity.view.RoundProgressBar;
import com.dorvilin.lavo.activity.view.WaitingDialog;
import com.dorvilin.lavo.bean.request.GetSearchResultBean;
import com.dorvilin.lavo.bean.request.SearchDeviceBean;
import com.dorvilin.lavo.bean.result.OperateResult;
import com.dorvilin.lavo.bean.result.Result;
import com.dorvilin.lavo.util.AESEncryptor;
import com.dorvilin.lavo.util.JsonUtil;
import com.dorvilin.lavo.webapi.WebApi;
import com.dorvilin.lavo.webapi.WebApiException;
import com.dorvilin.lavo.webapi.WebApiUtil;

import java.util.UUID;

public class DeviceWaitActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Message codes handled by uiHandler. They must stay distinct because handleMessage switches
	 * on them.
	 */
	private static final int ERROR = 0, SUCCESS = 1, ADD_SUCCESS = 2, ADD_TIMEOUT = 3, UPDATE_COUNT = 4, JSON_ERROR=5;
	private Toolbar toolbar;
	private ImageView guideImage, researchImage, faqImage;
	private TextView guideDecs;
	private LinearLayout timeoutLayout;
	private ValueAnimator animator;
	private WaitingDialog dialog;
	private AnimationDrawable animDrawable;
	private RoundProgressBar countBar;
	private NormalDialog mDialog;
	/**
	 * tempuuid first holds a locally generated UUID sent with the search request. A successful
	 * search then replaces it with the server's reason field, which every poll request carries.
	 */
	String phone, password, serial, tempuuid;
	String type;
	/**
	 * Loop flag for pollSearch. The UI thread clears it on ADD_SUCCESS, on ADD_TIMEOUT and in
	 * finish(), and the poll thread stops at its next check.
	 */
	boolean notCompleted = true;
	/**
	 * Polls left. Counts down from 60 to 0, one per poll, whether it completed or failed.
	 */
	int count = 60;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_wait);
		toolbar = (Toolbar) findViewById(R.id.joker_device_wait_toolbar);
		toolbar.setTitle("");
		if (toolbar != null) {
			setSupportActionBar(toolbar);
		}
		toolbar.setNavigationIcon(R.drawable.joker_back);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		dialog = new WaitingDialog(this);
		mDialog = new NormalDialog(this, "执行超时", "可能导致执行超时的原因有：\n1.当前网关不稳定\n2.网关已离线", "", "确定");
		Intent intent = getIntent();
		serial = intent.getStringExtra("serial");
		SharedPreferences sp = getSharedPreferences("SmartGateway", Context.MODE_PRIVATE);
		// The literal "null" is the fallback when nothing is stored. openSearch checks for it and
		// returns without posting any message, so nothing dismisses the waiting dialog.
		phone = sp.getString("phone", "null");
		password = AESEncryptor.decryptLocal(sp.getString("password", "null"));
		type = intent.getStringExtra("type");
		initViews();
		//执行扫描操作
		startSearch();
	}

	private void initViews() {
		guideImage = (ImageView) findViewById(R.id.joker_device_wait_image);
		guideDecs = (TextView) findViewById(R.id.joker_device_wait_desc);
		countBar = (RoundProgressBar) findViewById(R.id.joker_device_wait_count);
		// The bar starts full at 60, matching the animator's 60-to-0 range and the 60 polls in
		// count.
		countBar.setProgress(60);
		timeoutLayout = (LinearLayout) findViewById(R.id.joker_device_wait_timeout);
		timeoutLayout.setVisibility(View.GONE);
		researchImage = (ImageView) findViewById(R.id.joker_device_wait_research);
		faqImage = (ImageView) findViewById(R.id.joker_device_wait_faq);
		// Switching on a null String throws NullPointerException, so this needs the "type" extra.
		// The cast below requires each chosen image resource to be an AnimationDrawable.
		switch (type) {
			case "mag":
				guideImage.setImageResource(R.drawable.joker_anim_mag);
				guideDecs.setText("单次按下功能键请求入网");
				break;
			case "lock":
				guideImage.setImageResource(R.drawable.joker_anim_lock);
				guideDecs.setText("根据语音选择入网请求功能");
				break;
			case "switch":
				guideImage.setImageResource(R.drawable.joker_anim_switch);
				guideDecs.setText("单次按下任意开关键请求入网");
				break;
			case "hcho":
				guideImage.setImageResource(R.drawable.joker_anim_hcho);
				guideDecs.setText("单次按下功能键请求入网");
				break;
			case "gas":
				guideImage.setImageResource(R.drawable.joker_anim_gas);
				guideDecs.setText("单次按下功能键请求入网");
				break;
			default:
				break;
		}
		animDrawable = (AnimationDrawable) guideImage.getDrawable();
		animDrawable.start();
		researchImage.setOnClickListener(this);
		faqImage.setOnClickListener(this);
		// Runs linearly from 60 to 0 over 60000 ms, so the bar drops one unit per second, in step
		// with the one-second poll pacing. It starts only when UPDATE_COUNT is handled.
		animator = ValueAnimator.ofFloat(60f, 0f);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				Float value = (Float) animation.getAnimatedValue();
				countBar.setProgress(value.floatValue());
			}
		});
		animator.setInterpolator(new LinearInterpolator());
		animator.setDuration(60000);
		// Both dialog buttons only dismiss it.
		mDialog.setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mDialog.dismiss();
			}
		});
		mDialog.setRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mDialog.dismiss();
			}
		});
	}

	private void startSearch() {
		dialog.show();
		// Resetting count and notCompleted gives a retry after a timeout a fresh 60 polls and a
		// running loop.
		count = 60;
		notCompleted = true;
		// The network calls run off the UI thread. Results come back only through uiHandler.
		new Thread(openSearch).start();
	}

	Runnable openSearch = new Runnable() {
		@Override
		public void run() {
			if (phone.equals("null") || password.equals("null"))
				return;
			try {
				// A fresh id is generated for every search attempt, including retries.
				tempuuid = UUID.randomUUID().toString();
				OperateResult result =
						WebApiUtil.request("/gw/search_device", OperateResult.class, AESEncryptor.encrypt(JsonUtil.objectToJson(new SearchDeviceBean(phone, password, serial, tempuuid))));
				// A null result is reported as JSON_ERROR, which dismisses the waiting dialog and
				// shows a toast.
				if (result == null) {
					uiHandler.sendEmptyMessage(JSON_ERROR);
					return;
				}
				if (result.getState().equals("success")) {
					// Must be set before pollSearch starts, since that thread builds its request
					// from tempuuid once, at its start.
					tempuuid = result.getReason();
					new Thread(pollSearch).start();
					// Posted after the poll thread starts. The UI thread then dismisses the
					// waiting dialog and restarts the countdown animation through UPDATE_COUNT.
					uiHandler.sendEmptyMessage(SUCCESS);
				} else {
					Message message = uiHandler.obtainMessage();
					message.what = ERROR;
					// The server's reason travels in msg.obj, and the ERROR case shows it in a
					// toast.
					message.obj = "错误原因：" + result.getReason();
					uiHandler.sendMessage(message);
				}
			} catch (WebApiException e) {
				Message message = uiHandler.obtainMessage();
				message.what = ERROR;
				message.obj = "网络错误";
				uiHandler.sendMessage(message);
				e.printStackTrace();
			}
		}
	};

	Runnable pollSearch = new Runnable() {
		@Override
		public void run() {
			// Built once, so every poll in this run sends the same tempuuid.
			GetSearchResultBean getBean = new GetSearchResultBean(phone, password, serial, tempuuid);
			while (notCompleted) {
				if (count > 0) {
					// Used to pace the loop. For example, a request that takes 300 ms is followed
					// by a 700 ms sleep, so each completed poll fills at least one second. A
					// request over 1000 ms gets no sleep.
					long starttime = System.currentTimeMillis();
					try {
						Result result =
								WebApiUtil.request("/gw/is_search_complete", WebApi.DEFULT_RESULT, AESEncryptor.encrypt(JsonUtil.objectToJson(getBean)));
						// Posting ADD_SUCCESS does not end the loop here. The loop runs until the
						// UI thread handles the message and clears notCompleted.
						if (result != null && result.getState().equals("success")) {
							uiHandler.sendEmptyMessage(ADD_SUCCESS);
						}
						long endtime = System.currentTimeMillis();
						// Completed requests count down here. A failed request counts down in the
						// catch below, after a one-second pause.
						count--;
						if (endtime-starttime<1000) {
							Thread.sleep(1000-(endtime-starttime));
						}
					} catch (WebApiException e) {
						e.printStackTrace();
						count--;
						try {
							Thread.sleep(1000);
						} catch (InterruptedException ie) {
							ie.printStackTrace();
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					// Posts ADD_TIMEOUT once, then the loop ends.
					uiHandler.sendEmptyMessage(ADD_TIMEOUT);
					break;
				}
			}
		}
	};

	/**
	 * A Handler built without a Looper binds to the creating thread's looper. This field is set
	 * while the activity is constructed on the main thread, so handleMessage runs on the UI
	 * thread.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case ERROR:
					dialog.dismiss();
					Toast.makeText(DeviceWaitActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
					break;
				case SUCCESS:
					dialog.dismiss();
					uiHandler.sendEmptyMessage(UPDATE_COUNT);
					break;
				case ADD_SUCCESS:
					// Stops the poll loop at its next check before the screen closes.
					notCompleted = false;
					Toast.makeText(DeviceWaitActivity.this, "设备添加成功", Toast.LENGTH_SHORT).show();
					DeviceWaitActivity.this.finish();
					break;
				case ADD_TIMEOUT:
					// After the timeout the loop has already exited through its break. This only
					// records completion and shows the panel holding the retry and FAQ images.
					notCompleted = false;
					timeoutLayout.setVisibility(View.VISIBLE);
					break;
				case UPDATE_COUNT:
					// Calling end() before start() restarts the bar from 60 even if a previous
					// countdown is still running, for example after a retry.
					animator.end();
					animator.start();
					break;
				case JSON_ERROR:
					dialog.dismiss();
					Toast.makeText(DeviceWaitActivity.this, getString(R.string.json_error), Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Clearing the flag here makes the poll thread exit after back navigation too, not only on
	 * success or timeout.
	 */
	@Override
	public void finish() {
		notCompleted = false;
		super.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.joker_device_wait_research:
				// Restarts the search with a new openSearch thread and a reset count, and hides
				// the timeout panel.
				startSearch();
				timeoutLayout.setVisibility(View.GONE);
				break;
			case R.id.joker_device_wait_faq:
				Intent intent = new Intent(getBaseContext(), FAQDetailActivity.class);
				// Maps the type key to the title that FAQDetailActivity switches on. An unknown
				// key sends no extra, which that screen treats as an empty string and answers with
				// an empty list.
				switch (type) {
					case "mag":
						intent.putExtra("type", "智能门磁");
						break;
					case "lock":
						intent.putExtra("type", "智能锁");
						break;
					case "switch":
						intent.putExtra("type", "智能开关");
						break;
					case "hcho":
						intent.putExtra("type", "甲醛检测器");
						break;
					case "gas":
						intent.putExtra("type", "燃气报警器");
						break;
					default:
						break;
				}
				startActivity(intent);
				break;
		}
	}
}
