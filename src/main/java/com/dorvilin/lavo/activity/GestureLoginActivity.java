/*
 * Unlocks the app with a drawn gesture: each drawing is checked by LocusView.verifyPassword, and
 * five wrong attempts start a 30-second lockout. The remaining lockout seconds are kept in
 * GatewayApplication, so a new instance opened during a lockout resumes the countdown. uiHandler
 * drives the countdown with one message per second through the ERROR_FIVE_TIMES, UPDATE_TIME and
 * RESET steps. A correct gesture sets this class's RESULT_OK, clears the "GesturePassword" flag
 * and, for the "main" type, opens MainActivity. The forget link clears stored login data and goes
 * to LoginActivity.
 */
package com.dorvilin.lavo.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvilin.lavo.BaseActivity;
import com.dorvilin.lavo.GatewayApplication;
import com.dorvilin.lavo.IGesture;
import com.dorvilin.lavo.R;
import com.dorvilin.lavo.activity.view.LocusView;

/**
 * 手势解锁
 * 
 */
public class GestureLoginActivity extends BaseActivity implements IGesture,
		LocusView.OnCompleteListener, View.OnClickListener {

	private LocusView locusView;
	private TextView text;
	private TextView forget;
	private ImageView icon;
	/**
	 * Attempts left in the current round. It starts at 5, or at 0 while a lockout is still
	 * running, and is restored by RESET after the lockout ends.
	 */
	private int count = 5;
	//0错误次数过多，1更新时间，2重置
	private static final int ERROR_FIVE_TIMES = 0;
	private static final int UPDATE_TIME = 1;
	private static final int RESET = 2;
	/**
	 * These codes are 1 and 2, so RESULT_OK here hides Activity.RESULT_OK (-1); callers have to
	 * compare against these constants.
	 */
	public static final int RESULT_OK = 1;
	public static final int RESULT_ERROR = 2;

	/**
	 * "main" opens MainActivity after a correct gesture, and "relogin" makes Back go to the home
	 * screen instead of closing.
	 */
	private String type;
	private SharedPreferences sharedPreferences;
	GatewayApplication application;

	Toolbar toolbar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_gesture);
		// Leaving without a correct gesture reports an error.
		setResult(RESULT_ERROR);
		
		toolbar = (Toolbar)findViewById(R.id.joker_gesture_toolbar);
		if(toolbar!=null){
			setSupportActionBar(toolbar);
		}
		// The toolbar stays installed as the action bar but is never shown.
		toolbar.setVisibility(View.INVISIBLE);
		sharedPreferences = getSharedPreferences("SmartGateway", MODE_PRIVATE);
		
		type = getIntent().getStringExtra("type");
		initViews();

		application = (GatewayApplication) getApplication();
		// A lockout started by an earlier instance is resumed: input stays disabled and the
		// countdown continues from the stored seconds.
		if (application.getLock_seconds() > 0) {// 锁定未结束时继续倒计时
			count = 0;
			locusView.setEnable(false);
			uiHandler.sendEmptyMessage(UPDATE_TIME);
		}
	}

	@Override
	protected void onDestroy() {
		// Pending countdown ticks are dropped so they never touch a destroyed view; the remaining
		// seconds stay in the application for the next instance.
		uiHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {

		locusView = (LocusView) findViewById(R.id.joker_gesture_locus);
		text = (TextView) findViewById(R.id.joker_gesture_text);
		forget = (TextView) findViewById(R.id.joker_gesture_logout);
		icon  = (ImageView) findViewById(R.id.joker_gesture_icon);
		locusView.setOnCompleteListener(this);
		text.setText("请输入手势密码：");
		forget.setVisibility(View.VISIBLE);
		forget.setOnClickListener(this);
	}

	/**
	 * 完成绘制的回调方法
	 * 
	 * @param password
	 *            绘制的密码
	 */
	@Override
	public void onComplete(String password) {
		//用户没有绘制手势密码
		if (password.equals("")) {
			// An empty string means nothing was drawn, and it does not count as a failed attempt.
			Toast.makeText(this,"请绘制解锁手势后继续",Toast.LENGTH_SHORT).show();
			locusView.clearPassword();
		} else{
			// On success the result is set before finishing, so the caller sees RESULT_OK even
			// when MainActivity is also started.
			if(locusView.verifyPassword(password)){
				setResult(RESULT_OK);
				if (type.equals("main")) {				
					Intent intent = new Intent(this, MainActivity.class);
					startActivity(intent);				
				}
				SharedPreferences.Editor editor = sharedPreferences
						.edit();
				editor.putBoolean("GesturePassword", false);
				editor.commit();	
				finish();
			} else {
				locusView.markError(1000);		
				// Starting from 5, wrong attempts report 4, 3, 2 and 1 tries left; the fifth drops
				// count to 0 and starts the lockout. While count is 0, a wrong drawing changes
				// nothing.
				if(count>1){
					count--;
					Toast.makeText(this,"手势密码错误，还可以输入"+count+"次",Toast.LENGTH_SHORT).show();
				} else if(count==1){
					count--;
					Toast.makeText(this,"手势密码错误，请于30s后重试",Toast.LENGTH_SHORT).show();
					uiHandler.sendEmptyMessage(ERROR_FIVE_TIMES);					
				}
			}
		}
	}

	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ERROR_FIVE_TIMES:
				locusView.setEnable(false);
				// The 30 seconds are set once here; each UPDATE_TIME tick after that takes one
				// second off.
				application.setLock_seconds(30);
				text.setText("错误次数过多，请于"
						+ application.getLock_seconds() + "s后重试");
				
				text.setTextColor(0xfffa4343);
				icon.setImageResource(R.drawable.locus_icon_error);
				// 一秒后更新倒计时
				uiHandler.sendEmptyMessageDelayed(UPDATE_TIME, 1000);
				break;
			case UPDATE_TIME:
				// The display runs from 30 down to 0, then the following tick finds 0 and sends
				// RESET, so a full lockout lasts about 31 ticks.
				if(application.getLock_seconds()>0){
					application.setLock_seconds(application.getLock_seconds() - 1);
					text.setText("错误次数过多，请于"
							+ application.getLock_seconds() + "s后重试");
					
					text.setTextColor(0xfffa4343);
					icon.setImageResource(R.drawable.locus_icon_error);
					// 一秒后更新倒计时
					uiHandler.sendEmptyMessageDelayed(UPDATE_TIME, 1000);
				} else {
					uiHandler.sendEmptyMessage(RESET);
				}
				
				break;
			// Restores the prompt, colour and icon, refills the five attempts and re-enables
			// drawing.
			case RESET:
				text.setText("请绘制解锁图案");
				text.setTextColor(0xdeffffff);
				icon.setImageResource(R.drawable.locus_icon);
				count = 5;
				locusView.setEnable(true);
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		
		// Forgetting the gesture clears the stored password, images, message center and gesture
		// flags, so the user must log in again.
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("password", "");
		editor.putString("image", "");
		editor.putString("imageAddr", "");
		editor.putBoolean("Gesture isOpen", false);
		editor.putBoolean("GesturePassword", false);
		editor.putString("messagecenter", "[]");
		editor.putBoolean("messageNewStatus", false);
		editor.commit();
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For "relogin", Back sends the user to the home screen, so this screen cannot be skipped
		// by backing into the app.
		if ((type.equals("relogin")) && (keyCode == KeyEvent.KEYCODE_BACK)) {
			final Intent i = new Intent();
			i.setAction(Intent.ACTION_MAIN);
			i
					.addCategory(Intent.CATEGORY_HOME);
			startActivity(i);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
