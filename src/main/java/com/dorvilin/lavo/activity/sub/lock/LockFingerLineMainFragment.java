/*
 * Shows the fingerprints stored on one lock and refreshes them each time the screen resumes.
 * onCreate reads the serial, uuid and type arguments and the saved phone and password. Each
 * onResume shows a waiting dialog and starts FlashThread, which sends an encrypted request to
 * /sub/lock_get_fingerprint and sorts the reply by index. FlashThread then hands a message to
 * mHandler, which runs the UI updates and closes the dialog. In "bind" mode, tapping a row opens
 * the rename screen for that fingerprint.
 */
package com.dorvilin.lavo.activity.sub.lock;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvilin.lavo.R;
import com.dorvilin.lavo.activity.adapter.FingerLineAdapter;
import com.dorvilin.lavo.activity.view.WaitingDialog;
import com.dorvilin.lavo.bean.info.LockFingerLineInfo;
import com.dorvilin.lavo.bean.request.sub.LockPwdListBean;
import com.dorvilin.lavo.bean.result.sub.LockFingerListResult;
import com.dorvilin.lavo.util.AESEncryptor;
import com.dorvilin.lavo.util.JsonUtil;
import com.dorvilin.lavo.webapi.WebApiException;
import com.dorvilin.lavo.webapi.WebApiUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class LockFingerLineMainFragment extends Fragment {
	
	/**
	 * Message codes for mHandler; FlashThread also sends what 0, which reaches the default branch
	 * and only closes the dialog.
	 */
	static final int WEB_ERROR = 2;
	static final int GET_INFO = 1;
	
	String serial;
	String uuid;
	String type;
	String phone;
	String pwd;
	
	private ListView listview;
	
	/**
	 * Backing list shared with the adapter; its contents are changed only inside mHandler.
	 */
	private ArrayList<LockFingerLineInfo> list =  new ArrayList<LockFingerLineInfo>();
	private FingerLineAdapter adapter;
	
	private TextView text_num;
	private TextView text_max;
	
	WaitingDialog dialog_wait;
	
	/**
	 * The no-argument Handler binds to the looper of the thread that creates the fragment, which
	 * is how worker results reach the UI.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			// The screen may be gone by the time the reply arrives; its dialog and toast go with it.
			if(getActivity() == null) return;
			switch (msg.what) {
			case GET_INFO:
				LockFingerListResult result = (LockFingerListResult) msg.obj;
				// The list is refilled in place rather than replaced, because the adapter holds
				// this same instance and notifyDataSetChanged only redraws what it already points
				// at.
				list.clear();
				list.addAll(result.getFingerprints());
				// The counter is the number of entries in the reply, so three fingerprints show
				// "3".
				text_num.setText(""+list.size());
				text_max.setText(result.getKeynum());
				adapter.notifyDataSetChanged();
				break;
			case WEB_ERROR:
				Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			// Every message code ends here, so the dialog shown in onResume is closed on success,
			// error and no-op replies alike.
			dialog_wait.dismiss();
		};
	};
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		serial = bundle.getString("serial");
		uuid = bundle.getString("uuid");
		type = bundle.getString("type");
		System.out.println("serial: "+serial+"; uuid: "+uuid+"; type: "+type);
		// The string "null" is the default when nothing is stored, and FlashThread tests for that
		// exact text.
		SharedPreferences sp = getActivity().getSharedPreferences("SmartGateway", Activity.MODE_PRIVATE);
		phone = sp.getString("phone", "null");
		pwd = sp.getString("password", "null");
		
		dialog_wait = new WaitingDialog(getActivity());
	}

	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_lock_finger_line_main, container, false);
		listview = (ListView) view.findViewById(R.id.sk_listview_lock_finger_line_main_list);
		// A fresh list is made for each new view, and the adapter is built on it so the handler
		// and the adapter work on the same object.
		list = new ArrayList<LockFingerLineInfo>();
		adapter = new FingerLineAdapter(getActivity(), list);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Only the "bind" type makes rows open the rename screen; for any other type, taps
				// do nothing.
				if(type.equals("bind")){
						Intent intent = new Intent(getActivity(), LockFingerPwdModifyNameActivity.class);
						intent.putExtra("uuid", uuid);
						// The rename screen reads this id and name, together with uuid and serial,
						// from its intent.
						intent.putExtra("id", ((LockFingerLineInfo)parent.getItemAtPosition(position)).getFpId());
						intent.putExtra("name", ((LockFingerLineInfo)parent.getItemAtPosition(position)).getFpName());
						intent.putExtra("serial", serial);
						startActivity(intent);
				}
			}
		});
		text_num = (TextView) view.findViewById(R.id.sk_text_lock_finger_line_main_num);
		text_max = (TextView) view.findViewById(R.id.sk_text_lock_finger_line_max_num);
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// The dialog is shown before the thread starts, so it is already up when any reply arrives
		// to dismiss it.
		dialog_wait.show();
		// A new request runs on every resume, so the list is reloaded after returning from the
		// rename screen.
		new FlashThread().start();
	}
	
	class FlashThread extends Thread{
		public void run() {
			super.run();
			// No stored login means no request is sent; the empty message only closes the waiting dialog.
			if(phone.equals("null") || pwd.equals("null")){
				mHandler.sendEmptyMessage(0);
				return;
			}
			// The password is stored in locally encrypted form. It is decrypted here, and then the
			// whole JSON request is encrypted again with encrypt before sending.
			String password = AESEncryptor.decryptLocal(pwd);
			LockPwdListBean bean = new LockPwdListBean(phone, password, uuid);
			String param = JsonUtil.objectToJson(bean);
			System.out.println("phone: "+phone+"; uuid: "+uuid);
			// One Message serves every branch; its what stays 0 unless a branch sets it.
			Message msg = new Message();
			try {
				LockFingerListResult result = WebApiUtil.request("/sub/lock_get_fingerprint", LockFingerListResult.class, AESEncryptor.encrypt(param));
				System.out.println(result);
				if(result!=null && result.getState()!=null && result.getState().equals("success")){
						// Sorting happens on the worker thread, so the handler only copies an
						// ordered list.
						Collections.sort(result.getFingerprints(), new SortIndex());//升序排序
						msg.what = GET_INFO;
						msg.obj = result;
						mHandler.sendMessage(msg);
				}else{
					// Any other reply only closes the waiting dialog.
					mHandler.sendMessage(msg);
				}
			} catch (WebApiException e) {
				e.printStackTrace();
				msg.what = WEB_ERROR;
				mHandler.sendMessage(msg);
			}
		};
	}
	
	/**
	 * Orders fingerprints by ascending fpIndex; for example, indices 5, 2, 9 become 2, 5, 9. Equal
	 * indices compare as 0.
	 */
	public class SortIndex implements Comparator<LockFingerLineInfo> {
        @Override
        public int compare(LockFingerLineInfo o1, LockFingerLineInfo o2) {
        	if(o1.getFpIndex() > o2.getFpIndex()){
        		return 1;
        	}else if(o1.getFpIndex() < o2.getFpIndex()){
        		return -1;
        	}else{
        		return 0;
        	}
        }
    }
}
