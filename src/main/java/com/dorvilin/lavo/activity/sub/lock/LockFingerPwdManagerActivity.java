/*
 * Hosts two fingerprint views for one lock in a single container and switches between them. Both
 * fragments receive the serial, uuid and type copied from the launching intent, and the line list
 * is shown first. The toolbar item opens a popup with two entries, and each entry replaces the
 * container with its fragment. The entry for the fragment currently showing is drawn in a
 * highlight colour.
 */
package com.dorvilin.lavo.activity.sub.lock;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvilin.lavo.R;

public class LockFingerPwdManagerActivity extends AppCompatActivity {
	
	
	/**
	 * 导入右上角选择布局
	 */
	PopupWindow mPopupWindow;
	
	/**
	 * Each fragment is created once per activity and reused on every switch, so each replace puts
	 * back the same instance with its arguments already set.
	 */
	LockFingerTypeMainFragment lftf = new LockFingerTypeMainFragment();
	LockFingerLineMainFragment lflf = new LockFingerLineMainFragment();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock_finger_pwd_manager);
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.sk_toolbar_lock_finger_pwd_manager);
		toolbar.setTitle("");
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.drawable.joker_back);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		Intent intent = getIntent();
		// The same Bundle instance is given to both fragments.
		Bundle bundle = new Bundle();
		bundle.putString("serial", intent.getStringExtra("serial"));
		bundle.putString("uuid", intent.getStringExtra("uuid"));
		bundle.putString("type", intent.getStringExtra("type"));
		lftf.setArguments(bundle);
		lflf.setArguments(bundle);
		
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// The line list is the first fragment shown.
		transaction.replace(R.id.sk_fragment_lock_finger_pwd_manager, lflf);
		transaction.commit();
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_lock_finger_pwd_manager, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		invalidateOptionsMenu();//让onPrepareOptionsMenu()方法执行
		int id = item.getItemId();
		// Only the item with id ttt opens the popup, which drops down below that item's view.
		if(id == R.id.ttt){
			initPopuWindow(R.layout.menu_lockfinger_manager);
			// The popup is rebuilt on every tap and shown only if it is not already on screen.
			if (mPopupWindow != null && !mPopupWindow.isShowing()) {
				mPopupWindow.showAsDropDown(findViewById(R.id.ttt), 0, 0);
			}
		}

		invalidateOptionsMenu();
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 初始化布局，设置数据
	 */
	private void initPopuWindow(int menuViewID) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View sub_view = inflater.inflate(menuViewID, null);// popoupwindow 的布局
		mPopupWindow = new PopupWindow(sub_view,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// A background is set along with outside-touchable so that a tap outside the popup can
		// dismiss it.
		mPopupWindow.setBackgroundDrawable(this.getResources().getDrawable(
				R.color.sk_transparent));
		mPopupWindow.setOutsideTouchable(true);// 设置可允许在外点击消失
		mPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);// 设置动画
		mPopupWindow.update();// 刷新状态
		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);

		// The view must be focusable in touch mode for the key listener to receive the menu key,
		// which closes the popup.
		sub_view.setFocusableInTouchMode(true);
		// 添加按键事件监听
		sub_view.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_MENU
						&& mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
					return true;
				}
				return false;
			}
		});
		
		//菜单按钮点击监听
		View[] text_menu = new View[2];
		text_menu[0] = sub_view.findViewById(R.id.sk_text_menu_lockfinger_manager_line);
		text_menu[1] = sub_view.findViewById(R.id.sk_text_menu_lockfinger_manager_type);

		// Each entry first dismisses the popup and then swaps the container to its own fragment.
		text_menu[0].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction transaction = fm.beginTransaction();
				transaction.replace(R.id.sk_fragment_lock_finger_pwd_manager, lflf);
				transaction.commit();
			}
		});

		text_menu[1].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction transaction = fm.beginTransaction();
				transaction.replace(R.id.sk_fragment_lock_finger_pwd_manager, lftf);
				transaction.commit();
			}
		});

		// Reads whichever fragment the container holds now to decide which entry to highlight; if
		// it is neither type, both entries keep their default colour.
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.sk_fragment_lock_finger_pwd_manager);
		System.out.println(fragment);
		if(fragment instanceof LockFingerLineMainFragment){
			((TextView)text_menu[0]).setTextColor(getResources().getColor(R.color.sk_dialog_button_text));
		}else if(fragment instanceof LockFingerTypeMainFragment){
			((TextView)text_menu[1]).setTextColor(getResources().getColor(R.color.sk_dialog_button_text));
		}else{
			System.out.println("无法使用");
		}
	}
}
