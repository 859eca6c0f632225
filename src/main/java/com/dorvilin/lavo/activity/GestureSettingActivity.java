/*
 * Sets up the unlock gesture for the first time: the user draws it twice. A matching pair is
 * handed to the LocusView to store, the "Gesture isOpen" preference is set, and the screen closes;
 * a mismatch restarts from the first drawing. Unlike the modify screen, no old gesture is checked
 * and attempts are not limited.
 */
package com.dorvilin.lavo.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvilin.lavo.BaseActivity;
import com.dorvilin.lavo.IGesture;
import com.dorvilin.lavo.R;
import com.dorvilin.lavo.activity.view.LocusView;

/**
 * 手势密码设置
 * 
 */
public class GestureSettingActivity extends BaseActivity implements
		IGesture, LocusView.OnCompleteListener {

	private LocusView locusView;
	private TextView text;
	/**
	 * Starts true so the first drawing is captured into tmpPassword. It flips to false after that
	 * drawing and back to true on a mismatch.
	 */
	private boolean isFirst = true;
	private String tmpPassword;
	private SharedPreferences sharedPreferences;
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
	}

	private void initViews() {
		locusView = (LocusView) findViewById(R.id.joker_gesture_locus);
		text = (TextView) findViewById(R.id.joker_gesture_text);
		locusView.setOnCompleteListener(this);
	}

	@Override
	public void onComplete(String password) {
		Log.d("TAG", "----isFirst=" + isFirst);
		// An empty string from the view means nothing was drawn. The stage is left unchanged, so
		// the user repeats the same step.
		if (password.equals("")) {
			Toast.makeText(this, "请绘制解锁手势后继续", Toast.LENGTH_SHORT).show();
			locusView.clearPassword();
		} else {
			if (isFirst) {
				tmpPassword = password;
				isFirst = false;
				text.setText("再次绘制手势进行确认：");
				locusView.clearPassword();
			} else {
				if (password.equals(tmpPassword)) {// 两次绘制的手势一样
					// 将这个手势保存起来方便下次登陆使用
					locusView.resetPassWord(password);
					// 保存手势状态
					final SharedPreferences.Editor editor = sharedPreferences.edit();
					// GestureSwitchActivity reads this flag in onResume, so returning there after
					// finish shows the switch as on.
					editor.putBoolean("Gesture isOpen", true);
					editor.commit();
					finish();
				} else {// 如果两次绘制的手势不同
					Toast.makeText(this, "两次绘制的解锁手势不同，请重新绘制",
							Toast.LENGTH_SHORT).show();
					locusView.markError(1000);
					text.setText("绘制解锁手势");
					// Resetting both fields sends the next drawing back to the first stage.
					tmpPassword = "";
					isFirst = true;
				}
			}
		}
	}
}
