/*
 * Renames one fingerprint of a lock. It receives uuid, id, name and serial through its intent and
 * prefills the text field with the current name. Two tag grids can fill the field: eight fixed
 * labels, and recently saved labels stored per lock under the uuid in "SmartGateway Lock". The
 * save menu item sends an encrypted request to /sub/lock_modify_fingerprint_label on a worker
 * thread. On success, the reply handler runs on the main thread, adds the name to the recent list,
 * returns id and name as the result and finishes.
 */
package com.dorvilin.lavo.activity.sub.lock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvilin.lavo.BaseActivity;
import com.dorvilin.lavo.R;
import com.dorvilin.lavo.bean.request.sub.LockModifyNameNotCodePwdBean;
import com.dorvilin.lavo.bean.result.Result;
import com.dorvilin.lavo.util.AESEncryptor;
import com.dorvilin.lavo.util.JsonUtil;
import com.dorvilin.lavo.webapi.WebApiException;
import com.dorvilin.lavo.webapi.WebApiUtil;

import java.util.ArrayList;
import java.util.List;

public class LockFingerPwdModifyNameActivity extends BaseActivity {

	GridView grid_fixed;
	GridView grid_unfixed;
	
	TagListAdapter adapter_fixed;
	TagListAdapter adapter_unfixed;
	
	/**
	 * This Handler is created with the activity and binds to that thread's looper; both worker
	 * threads post their UI work through it.
	 */
	private Handler mHandler = new Handler();
	
	EditText select_name;//备注文本框
	
	/**
	 * list_fixed holds the static labels and list_unfixed the recent ones, and each adapter holds
	 * its list directly.
	 */
	List<String> list_fixed = new ArrayList<String>();
	List<String> list_unfixed = new ArrayList<String>();
	String uuid;
	String id;
	String name;
	String serial;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock_finger_pwd_modify_name);
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.sk_toolbar_lock_finger_pwd_modify_name);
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
		uuid = intent.getStringExtra("uuid");
		id = intent.getStringExtra("id");
		name = intent.getStringExtra("name");
		serial = intent.getStringExtra("serial");
		System.out.println("id: "+id+"; name: "+name);
		select_name = (EditText) findViewById(R.id.sk_edit_lock_finger_pwd_modify_name_name);
		grid_fixed = (GridView) findViewById(R.id.sk_gridview_lock_finger_pwd_modify_fixed_name);
		grid_unfixed = (GridView) findViewById(R.id.sk_gridview_lock_finger_pwd_modify_unfixed_name);
		
		grid_fixed.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping a tag copies the full list string, not the shortened text shown in the
				// grid.
				select_name.setText(parent.getItemAtPosition(position).toString());
				select_name.setSelection(select_name.getText().length());//设置光标位置
			}
		});
		
		grid_unfixed.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				select_name.setText(parent.getItemAtPosition(position).toString());
				select_name.setSelection(select_name.getText().length());//设置光标位置
			}
		});
		
		
		// The field starts with the current name and the cursor at its end.
		select_name.setText(name);
		select_name.setSelection(select_name.getText().length());//设置光标位置
		list_fixed.addAll(getData());

		adapter_fixed = new TagListAdapter(this, list_fixed);
		adapter_unfixed = new TagListAdapter(this, list_unfixed);
		
		grid_fixed.setAdapter(adapter_fixed);
		grid_unfixed.setAdapter(adapter_unfixed);
		
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The recent labels are reloaded on every resume.
		new FlashThread().start();
	}
	

	class FlashThread extends Thread{
		public void run() {
			super.run();
			
			SharedPreferences sp = getSharedPreferences("SmartGateway Lock", MODE_PRIVATE);
			// Recent names are stored as one string joined by "@@@", oldest first, and "null"
			// means nothing has been stored yet.
			String memo_info = sp.getString(uuid, "null");
			if(!memo_info.equals("null")){
				final String[] memos = memo_info.split("@@@");
				final List<String> mList = new ArrayList<String>();
				if(memos!=null && memos.length>0){
					for(String li : memos){
						// Inserting each entry at index 0 reverses the order, so the newest comes
						// first; "A@@@B@@@C" becomes C, B, A.
						mList.add(0, li);
					}
				}
				// The adapter's list is changed only on the main thread, through this post.
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						list_unfixed.clear();
						list_unfixed.addAll(mList);
						adapter_unfixed.notifyDataSetChanged();
					}
				});
			}
		};
	}
	
	
	
    /**
     * These fixed labels fill the first grid and are also checked so they are never saved as
     * recent names.
     */
    private ArrayList<String> getData() {
        ArrayList<String> mArrayList=new ArrayList<String>();
        mArrayList.add("爸爸");
        mArrayList.add("妈妈");
        mArrayList.add("儿子");
        mArrayList.add("女儿");
        mArrayList.add("长辈");
        mArrayList.add("亲人");
        mArrayList.add("朋友");
        mArrayList.add("其他");
        return mArrayList;
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_lock_finger_pwd_modify_name, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean flag = false;
		int action_id = item.getItemId();
		if(action_id == R.id.sk_lock_modify_pwd_name_name){
			// All spaces are removed before checking and saving, so " Ba ba " becomes "Baba", and
			// input made only of spaces shows the empty-name toast.
			if(select_name.getText().toString().replaceAll(" ", "").length()>0){
				SharedPreferences sp = this.getSharedPreferences("SmartGateway", Activity.MODE_PRIVATE);
				String phone = sp.getString("phone", "null");
				String password = sp.getString("password", "null");
				// With no saved login, no request is sent and no message is shown.
				if(!phone.equals("null") && !password.equals("null")){
					String decrypted = AESEncryptor.decryptLocal(password);
					LockModifyNameNotCodePwdBean bean = new LockModifyNameNotCodePwdBean();
					bean.setPhone(phone);
					bean.setPassword(decrypted);
					bean.setId(id);
					bean.setName(select_name.getText().toString().replaceAll(" ", ""));
					bean.setSerial(serial);
					// The request is built and encrypted on the main thread, then captured as
					// final by the worker thread.
					final String param = AESEncryptor.encrypt(JsonUtil.objectToJson(bean));
					new Thread(){
						public void run() {
							try {
								final Result result = WebApiUtil.request("/sub/lock_modify_fingerprint_label", Result.class, param);
								// The reply is handled on the main thread, where the screen and its history may be touched.
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										System.out.println(result);
										// Only a "success" state updates storage and closes the
										// screen; any other non-null reply shows a toast and stays
										// open.
										if(result!=null && result.getState().equals("success")){
											//备注本地存储
											SharedPreferences sp = getSharedPreferences("SmartGateway Lock", Activity.MODE_PRIVATE);
											String memo_info = sp.getString(uuid, "null");
											//1,判断本地一堆数据没有，2,判断输入内容是否有重复
											if(!memo_info.equals("null")){
												// repeat stays true only when the name matches
												// neither a stored recent name nor a fixed label,
												// and only then is it appended.
												boolean repeat = true;
												//判断输入内容是否与本地存储的备注重复
												String[] information = memo_info.split("@@@");
												for(String li : information){
													if(li.equals(select_name.getText().toString().replaceAll(" ", ""))){
														repeat = false;
														break;
													}
												}
												//判断输入内容是否与固定备注重复
												List<String> list = getData();
												for(String li : list){
													if(li.equals(select_name.getText().toString().replaceAll(" ", ""))){
														repeat = false;
														break;
													}
												}
								
								
												//若repeat为true，说明输入内容没有重复，需要加到存储数据中
												if(repeat){
													// An empty stored string takes the name without a
													// leading separator.
													if(memo_info.equals("")){
														memo_info = select_name.getText().toString().replaceAll(" ", "");
													}else{
														memo_info = memo_info+"@@@"+select_name.getText().toString().replaceAll(" ", "");
													}
									
												}
												// While more than 12 names are stored, each pass
												// drops everything up to and including the first
												// "@@@"; 13 names lose the oldest and leave 12.
												while(true){
													information = memo_info.split("@@@");
													if(information.length>12){
														memo_info = memo_info.substring(memo_info.indexOf("@@@")+"@@@".length());
													}else{
														break;
													}
												}
											}else{
												// The first save for this lock stores just this one
												// name.
												memo_info = select_name.getText().toString().replaceAll(" ", "");
											}
							
											SharedPreferences.Editor editor = sp.edit();
											editor.putString(uuid, memo_info);
											// commit writes synchronously, so the name is stored
											// before the activity finishes.
											editor.commit();
							
											//数据储存完毕
							
											Intent intent = new Intent();
											// The caller receives the fingerprint id and the
											// cleaned name through the result intent.
											intent.putExtra("id", id);
											intent.putExtra("name", bean.getName());
											setResult(RESULT_OK, intent);
											finish();
							
										}else{
											Toast.makeText(LockFingerPwdModifyNameActivity.this, "没有返回值", Toast.LENGTH_SHORT).show();
										}
									}
								});
							} catch (WebApiException e) {
								e.printStackTrace();
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(LockFingerPwdModifyNameActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
									}
								});
							}
						};
					}.start();
				}
			}else{
				Toast.makeText(this, "备注不能为空", Toast.LENGTH_SHORT).show();
			}
			// The save item is always reported as handled, whether or not a request was sent.
			flag = true;
		}else{
			flag = super.onOptionsItemSelected(item);
		}
		
		
		return flag;
	}

	/**
	 * Resource id 0 is passed because getView inflates its own layout for each cell.
	 */
	class TagListAdapter extends ArrayAdapter<String> {
		
		private LayoutInflater mInflater = null;
		private Context context;
		
		public TagListAdapter(Context context, List<String> objects) {
			super(context, 0, objects);
			this.mInflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.context = context;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled cells are reused, and only their text is reset.
			if(convertView == null) {
				convertView=mInflater.inflate(R.layout.gridview_lock_finger_tag_name, null);
			}
			String input = this.getItem(position);
			TextView tv = (TextView) convertView.findViewById(R.id.textView82);
			// Names longer than 4 characters show their first 4 followed by "..", so "abcdef"
			// shows as "abcd..".
			if(input.length()>4){
				input = input.substring(0, 4)+"..";
			}
			tv.setText(input);
			return convertView;
		}
	}
	
}
