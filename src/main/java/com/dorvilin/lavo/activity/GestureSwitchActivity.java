/*
 * Settings screen that shows whether gesture unlocking is on, taken from the "Gesture isOpen"
 * preference. Turning it on opens GestureSettingActivity. Turning it off first needs a gesture
 * check in GestureLoginActivity, and the modify row opens GestureModifyActivity. onResume re-reads
 * the flag each time the screen comes back, so changes saved by those screens appear. Here the
 * flag is written only on the switch-off path, in onActivityResult.
 */
package com.dorvilin.lavo.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorvilin.lavo.BaseActivity;
import com.dorvilin.lavo.R;

/**
 * 手势密码开关
 */
public class GestureSwitchActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView switchButton;
	private LinearLayout modifyButton;
	private View line;

	private SharedPreferences sharedPreferences;
	Toolbar toolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gesture_switch);

		toolbar=(Toolbar)findViewById(R.id.joker_gesture_switch_toolbar);
		if (toolbar!=null){
			setSupportActionBar(toolbar);
		}
		toolbar.setNavigationIcon(R.drawable.joker_back);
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
		switchButton = (ImageView) findViewById(R.id.joker_gesture_switch);
		modifyButton = (LinearLayout) findViewById(R.id.joker_gesture_switch_modify);
		line = findViewById(R.id.joker_gesture_switch_line);
		
		// Only the switch image is set here; the modify row and divider visibility are left to
		// onResume, which runs after onCreate.
		boolean isOpen = sharedPreferences.getBoolean("Gesture isOpen", false);
		if(isOpen){
			switchButton.setImageResource(R.drawable.joker_switch_on);
		}else {
			switchButton.setImageResource(R.drawable.joker_switch_off);
		}
		
		switchButton.setOnClickListener(this);
		modifyButton.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.joker_gesture_switch:
			// The stored flag, not the current image, decides whether this tap means turning off
			// or turning on.
			boolean isOpen = sharedPreferences.getBoolean("Gesture isOpen", false);
			if(isOpen){
				intent = new Intent(this, GestureLoginActivity.class);
				intent.putExtra("type", "login");
				// The request code is matched in onActivityResult to recognise the answer from
				// this gesture check.
				startActivityForResult(intent, 57732);
			}else{
				intent = new Intent(this, GestureSettingActivity.class);
				// A plain start is enough: the setting screen writes the flag itself, and onResume
				// picks it up on return.
				startActivity(intent);
			}		
			break;
		case R.id.joker_gesture_switch_modify:
			intent = new Intent(this, GestureModifyActivity.class);
			startActivity(intent);
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the switch image and shows or hides the modify row and divider together, after
		// returning from any of the screens started here.
		boolean isOpen = sharedPreferences.getBoolean("Gesture isOpen", false);
		if(isOpen){
			switchButton.setImageResource(R.drawable.joker_switch_on);
			modifyButton.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
		}else {
			switchButton.setImageResource(R.drawable.joker_switch_off);
			modifyButton.setVisibility(View.INVISIBLE);
			line.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 57732){
			// On RESULT_OK the flag is cleared and the rows are hidden. The switch image is then
			// redrawn by onResume, which runs after onActivityResult.
			if(resultCode == GestureLoginActivity.RESULT_OK){
				final SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putBoolean("Gesture isOpen", false);
				editor.commit();
				modifyButton.setVisibility(View.INVISIBLE);
				line.setVisibility(View.INVISIBLE);
			}else{
				// Any other result, such as backing out of the check, leaves the flag as it was
				// and just redraws the image from it.
				boolean isOpen = sharedPreferences.getBoolean("Gesture isOpen", false);
				if(isOpen){
					switchButton.setImageResource(R.drawable.joker_switch_on);
				}else {
					switchButton.setImageResource(R.drawable.joker_switch_off);
				}
			}		
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
