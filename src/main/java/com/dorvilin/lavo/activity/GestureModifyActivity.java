/*
 * Lets the user change the stored unlock gesture in three stages. First the old gesture is checked
 * with the LocusView. Then a new one is drawn twice and must match, after which it is handed to
 * the view to store and the "Gesture isOpen" preference is set true. Five wrong attempts at the
 * old gesture start a 30-second lockout driven by uiHandler. The remaining seconds live on
 * GatewayApplication, so a lockout still running when this screen reopens resumes its countdown in
 * onCreate.
 */
package com.dorvilin.lavo.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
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
 * 手势密码修改
 * 
 */
public class GestureModifyActivity extends BaseActivity implements
		IGesture, LocusView.OnCompleteListener {

	private LocusView locusView;
	private TextView text;
	private ImageView icon;
	/**
	 * Becomes true once the old gesture is verified; from then on every drawing is treated as part
	 * of the new gesture.
	 */
	private boolean isLogin = false;
	/**
	 * Only used while isLogin is true: true means the next drawing is the first of the two new
	 * ones.
	 */
	private boolean isFirst = false;
	/**
	 * Holds the first new drawing until the second one is compared with it.
	 */
	private String tmpPassword;
	/**
	 * Wrong attempts left for the old gesture; it reaching 0 starts the lockout, and RESET puts it
	 * back to 5.
	 */
	private int count = 5;
	private SharedPreferences sharedPreferences;
	/**
	 * Message codes for uiHandler: ERROR_FIVE_TIMES starts a lockout, UPDATE_TIME ticks it down
	 * one second, RESET ends it.
	 */
	private static final int ERROR_FIVE_TIMES = 0;
	private static final int UPDATE_TIME = 1;
	private static final int RESET = 2;
	GatewayApplication application;

	Toolbar toolbar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gesture);
		toolbar=(Toolbar)findViewById(R.id.joker_gesture_toolbar);
		if (toolbar!=null){
			setSupportActionBar(toolbar);
		}
		toolbar.setNavigationIcon(R.drawable.joker_back_white);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		sharedPreferences = getSharedPreferences("SmartGateway",
				Context.MODE_PRIVATE);
		initViews();
		application = (GatewayApplication) getApplication();
		if (application.getLock_seconds() > 0) {// 锁定未结束时继续倒计时
			// Zeroing count keeps the wrong-attempt branch in onComplete from counting again.
			// UPDATE_TIME is sent at once, so the resumed countdown continues from the stored
			// seconds without a fresh 30.
			count = 0;
			locusView.setEnable(false);
			uiHandler.sendEmptyMessage(UPDATE_TIME);
		}
	}

	@Override
	protected void onDestroy() {
		// Dropping pending messages stops the self-reposting UPDATE_TIME chain. The countdown then
		// pauses, with its remaining seconds kept on the application object until the next
		// onCreate.
		uiHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void initViews() {
		locusView = (LocusView) findViewById(R.id.joker_gesture_locus);
		text = (TextView) findViewById(R.id.joker_gesture_text);
		icon = (ImageView) findViewById(R.id.joker_gesture_icon);
		locusView.setOnCompleteListener(this);

		// 验证原手势密码
		text.setText("请输入原手势密码：");
	}

	// 用户绘制解锁手势后就会进入这里
	@Override
	public void onComplete(String password) {
		// 未绘制手势时提示错误
		if (password.equals("")) {
			Toast.makeText(this, "请绘制解锁手势后继续", Toast.LENGTH_SHORT).show();
			locusView.clearPassword();
		} else if (isLogin) {// 如果isLogin是true，说明是重新绘制，第一步有原手势登陆验证
			if (isFirst) {// 重新绘制需要绘制两次，isFirst为true表示是第一次绘制
				tmpPassword = password;// 将第一次绘制的手势赋予temp，清空画布继续让用户绘制一次
				isFirst = false;
				text.setText("再次绘制手势进行确认：");
				locusView.clearPassword();
			} else {// 第二次绘制
				if (password.equals(tmpPassword)) {// 两次绘制手势一样
					// 将这个手势保存起来方便下次登陆使用
					locusView.resetPassWord(password);
					// 保存手势状态
					final SharedPreferences.Editor editor = sharedPreferences.edit();
					// GestureSwitchActivity reads this same key to show its switch as on and to
					// reveal the modify row.
					editor.putBoolean("Gesture isOpen", true);
					editor.commit();
					finish();
				} else {// 如果两次绘制的手势不同
					Toast.makeText(this, "两次绘制的解锁手势不同，请重新绘制",
							Toast.LENGTH_SHORT).show();
					locusView.markError(1000);
					text.setText("绘制新的解锁手势");
					// Clearing tmpPassword and setting isFirst restarts the two-draw confirmation.
					// isLogin stays true, so the old gesture is not asked for again.
					tmpPassword = "";
					isFirst = true;
				}
			}
		} else { // 首次登陆验证原手势密码，
			if (locusView.verifyPassword(password)) {// 用户绘制了解锁手势,并符合之前绘制的手势
				text.setText("绘制新的解锁手势");
				tmpPassword = "";
				isFirst = true;
				locusView.clearPassword();
				// From here on, onComplete routes every drawing to the new-gesture branch above.
				isLogin = true;
			} else {// 当绘制密码不正确时
				// Worked example: count starts at 5, so the first four wrong drawings drop it to
				// 4, 3, 2, 1 with a toast each. The fifth takes the count == 1 branch, sets it to
				// 0 and starts the lockout. At 0 neither branch runs, so later wrong drawings only
				// mark the error.
				locusView.markError(1000);
				if (count > 1) {// 当剩余次数大于1次时
					count--;// 剩余次数减一
					Toast.makeText(this, "手势密码错误，还可以输入" + count + "次",
							Toast.LENGTH_SHORT).show();
				} else if (count == 1) {// 当剩余次数为1次时
					count--;// 剩余次数归零
					Toast.makeText(this, "手势密码错误，请30s后重试",
							Toast.LENGTH_SHORT).show();				
					// Sent without delay, so the lockout text and the 30-second timer start right
					// away on the handler's thread.
					uiHandler.sendEmptyMessage(ERROR_FIVE_TIMES);
				}
			}
		}
	}
	/*
	 * 处理错误次数过多发出的消息
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each message drives the next: ERROR_FIVE_TIMES sets 30 seconds and schedules the
			// first tick after one second. Each UPDATE_TIME lowers the count and reschedules
			// itself, and the tick that finds 0 sends RESET.
			switch (msg.what) {
			case ERROR_FIVE_TIMES:
				// 禁用手势绘制
				locusView.setEnable(false);
				// Kept on the application rather than in this activity, so onCreate can detect an
				// unfinished lockout.
				application.setLock_seconds(30);
				text.setText("错误次数过多，请于" + application.getLock_seconds() + "s后重试");
				text.setTextColor(0xFFFA4343);
				icon.setImageResource(R.drawable.locus_icon_error);
				uiHandler.sendEmptyMessageDelayed(UPDATE_TIME, 1000);
				break;
			case UPDATE_TIME:	
				 // Trace from 30: ticks show 29 down to 0 about a second apart. The next tick
				 // finds 0 and sends RESET, so the lock lasts roughly 31 seconds from
				 // ERROR_FIVE_TIMES.
				 if (application.getLock_seconds() > 0) {
					application.setLock_seconds(application.getLock_seconds() - 1);
					text.setText("错误次数过多，请于" + application.getLock_seconds() + "s后重试");
					text.setTextColor(0xFFFA4343);
					icon.setImageResource(R.drawable.locus_icon_error);
					uiHandler.sendEmptyMessageDelayed(UPDATE_TIME, 1000);
				 }else{
					 uiHandler.sendEmptyMessage(RESET);
				 }
				// Acts like break, since nothing follows the switch.
				return;
			case RESET:
				text.setText("请绘制解锁图案");
				text.setTextColor(0xdeffffff);
				icon.setImageResource(R.drawable.locus_icon);
				// 重置错误次数
				count = 5;
				//恢复手势控制
				locusView.setEnable(true);
				break;
			default:
				break;
			}
		}
	};

}
