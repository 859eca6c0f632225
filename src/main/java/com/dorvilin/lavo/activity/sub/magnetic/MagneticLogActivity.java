/*
 * Shows a sensor's full log as a paged list with date rows, and lets a bound user delete one day's
 * entries or all of them. onCreate reads the stored phone and password and the serial, uuid and
 * type extras, then resetUI fetches the first 30 entries from offset 0. Scrolling to the last row
 * makes ScrollListener fetch the next page on a worker thread and hand it to its handler. The
 * handler appends the page to rawLogList and rebuilds logList from all entries. Each deletion goes
 * to the server and then calls resetUI, which starts paging again from the first page.
 */
package com.dorvilin.lavo.activity.sub.magnetic;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.dorvilin.lavo.BaseActivity;
import com.dorvilin.lavo.R;
import com.dorvilin.lavo.activity.adapter.LogAdapter;
import com.dorvilin.lavo.activity.view.NormalDialog;
import com.dorvilin.lavo.bean.info.LogBean;
import com.dorvilin.lavo.bean.info.LogDate;
import com.dorvilin.lavo.bean.info.LogInfo;
import com.dorvilin.lavo.bean.request.DeleteLogBean;
import com.dorvilin.lavo.bean.request.DeviceLogQuantityBean;
import com.dorvilin.lavo.bean.request.GatewayDevice;
import com.dorvilin.lavo.bean.result.DeviceLogResult;
import com.dorvilin.lavo.bean.result.Result;
import com.dorvilin.lavo.util.AESEncryptor;
import com.dorvilin.lavo.util.JsonUtil;
import com.dorvilin.lavo.util.LogParseUtil;
import com.dorvilin.lavo.webapi.WebApi;
import com.dorvilin.lavo.webapi.WebApiException;
import com.dorvilin.lavo.webapi.WebApiUtil;

import java.util.ArrayList;
import java.util.List;

public class MagneticLogActivity extends BaseActivity implements LogAdapter.OnDeleteListener {

    private Toolbar toolbar;
    private ListView logListView;
    private LogAdapter logAdapter;
    /**
     * Visible only while at least one raw entry is loaded.
     */
    private LinearLayout lineLayout;
    
    /**
     * Row heights in pixels for date rows and entry rows. setHeight sets them before initViews
     * passes them to the adapter.
     */
    private int dateHeight;
    private int contentHeight;
    
    /**
     * Rows shown by the list, with date rows from LogParseUtil mixed in. It is the same instance
     * given to the adapter in initViews, so it is refilled in place and never reassigned.
     */
    private List<LogBean> logList = new ArrayList<LogBean>();
    /**
     * Every server entry loaded so far, in fetch order. Its size is the offset for the next page,
     * and logList is rebuilt from all of it each time.
     */
    private List<LogInfo> rawLogList = new ArrayList<LogInfo>();
    
    private String phone;
    private String password;
    private String serial;
    private String uuid;
    private String type;
    
    /**
     * Last response from the log query, written by resetUI on the main thread and by getLog on the
     * worker thread.
     */
    private DeviceLogResult deviceLogResult;
    /**
     * True only when the type extra is "bind"; it decides whether the delete menu appears.
     */
    private boolean deleteable = true;
    
    //是否允许继续加载日志，如果设备日志少于30，则为false
  	private boolean loadOtherLog = true;
  	//最多50页,即1500
  	private int maxpage = 50;
  	//每页大小
  	private int number = 30;
  	/**
  	 * False while a page request is in flight, so repeated onScroll calls at the list end start
  	 * only one thread. The handler sets it back to true.
  	 */
  	private boolean loadfinish = true;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_magnetic_log);
        toolbar = (Toolbar) findViewById(R.id.joker_magnetic_log_toolbar);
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
        
        SharedPreferences sharedPreferences = getSharedPreferences("SmartGateway", Context.MODE_PRIVATE);
        phone = sharedPreferences.getString("phone", "");
        password = AESEncryptor.decryptLocal(sharedPreferences.getString("password", ""));
        Intent intent = getIntent();
        serial = intent.getStringExtra("serial");
        uuid = intent.getStringExtra("uuid");
        type = intent.getStringExtra("type");
        if(type.equals("bind")){
            deleteable = true;
        }else{
            deleteable = false;
        }
        // setHeight must run before initViews, because the adapter is built with the two heights.
        setHeight();
        initViews();
        resetUI();
    }
    
    private void initViews() {
        logListView = (ListView) findViewById(R.id.joker_magnetic_log_full_list);
        logListView.setOnScrollListener(new ScrollListener());
        lineLayout = (LinearLayout) findViewById(R.id.joker_magnetic_log_line);
        logAdapter = new LogAdapter(this, logList, dateHeight, contentHeight);
        logAdapter.setOnDeleteListener(this);
        logListView.setAdapter(logAdapter);
    }
    
    private void resetUI() {
        // Asks for 30 entries starting at offset 0; the count comes before the offset, the same
        // order getLog uses.
        DeviceLogQuantityBean deviceLogQuantityBean = new DeviceLogQuantityBean(phone, password, serial, uuid, "30", "0");
        String param = AESEncryptor.encrypt(JsonUtil.objectToJson(deviceLogQuantityBean));
        try {
        	deviceLogResult = WebApiUtil.request("/sub/device_log_quantity", 
                    WebApi.DEVICE_LOG_RESULT, param);
			// On a fail state or a request exception, the current lists and adapter are left as
			// they were.
			if(deviceLogResult.getState().equals("fail")){
				Toast.makeText(MagneticLogActivity.this, deviceLogResult.getReason(), Toast.LENGTH_SHORT).show();
				return;
			}
		} catch (WebApiException e) {
			e.printStackTrace();
			return;
		}
        // rawLogList is replaced, not appended to, so a reload after a delete drops entries that
        // earlier pages brought in.
        rawLogList.clear();
        rawLogList.addAll(deviceLogResult.getLogs());
        // Paging starts again after the first page.
        loadOtherLog = true;
        logList.clear();
        logList.addAll(LogParseUtil.parseMagneticLog(rawLogList, false));
        logAdapter.notifyDataSetChanged();
        
        if(rawLogList.size() == 0){
            lineLayout.setVisibility(View.GONE);
        }else{
            lineLayout.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    public void onDelete(int position) {
        // Only date rows lead to a deletion. The date tag removes that whole day's entries on the
        // server, and success reloads from the first page.
        if(logList.get(position) instanceof LogDate){
            final LogDate logDate = (LogDate) logList.get(position);
            DeleteLogBean deleteLogBean = new DeleteLogBean(phone, password, serial, uuid, logDate.getDateTag());
            String param = AESEncryptor.encrypt(JsonUtil.objectToJson(deleteLogBean));
            try {
                Result result = WebApiUtil.request("/sub/device_log_delete", 
                        WebApi.DEFULT_RESULT, param);
                if(result.getState().equals("success")){
                    resetUI();
                }else{
                    Toast.makeText(MagneticLogActivity.this, result.getReason(), Toast.LENGTH_SHORT).show();
                }
            } catch (WebApiException e) {
				e.printStackTrace();
			}
        }
    }
    
    private void setHeight() {
        WindowManager manager = getWindowManager();
        Display display = manager.getDefaultDisplay();
        int height = display.getHeight();
        // height / 100 is integer division before the scale, so a 1920-pixel display gives 19 *
        // 4.7 = 89 for dateHeight and 19 * 6.2 = 117 for contentHeight.
        dateHeight = (int) (height / 100 * 4.7);
        contentHeight = (int) (height / 100 * 6.2);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the menu from being shown, so users without the bind type get no
        // delete-all entry.
        if(deleteable){
            getMenuInflater().inflate(R.menu.menu_magnetic_log, menu);
            return true;
        }else{
            return false;
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.joker_magnetic_log_more) {
            final NormalDialog normalDialog = new NormalDialog(this);
            normalDialog.setTitle("是否删除日志");
            normalDialog.setContent("是否删除该设备全部日志？删除后日志不可恢复。");
            normalDialog.setLeftStr("取消");
            normalDialog.setRightStr("删除");
            normalDialog.setLeftClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    normalDialog.dismiss();
                }
            });
            // Deletes every entry for this device and reloads on success. The dialog is dismissed
            // whether or not the request succeeded.
            normalDialog.setRightClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    GatewayDevice gatewayDevice = new GatewayDevice(phone, password, serial, uuid);
                    String param = AESEncryptor.encrypt(JsonUtil.objectToJson(gatewayDevice));
                    try {
						Result result = WebApiUtil.request("/sub/device_log_delete_all", 
						        WebApi.DEFULT_RESULT, param);
						if(result.getState().equals("success")){
						    resetUI();
						}else{
						    Toast.makeText(MagneticLogActivity.this, "删除失败，" + result.getReason(), Toast.LENGTH_LONG).show();
						}
					} catch (WebApiException e) {
						e.printStackTrace();
					}
                    normalDialog.dismiss();
                }
            });
            normalDialog.show();
        }
        return super.onOptionsItemSelected(item);
    }
    
    private final class ScrollListener implements AbsListView.OnScrollListener{
    	
    	/**
    	 * Created when initViews builds the listener on the main thread, so handleMessage and the
    	 * toast runnable posted from getLog run there and may touch the views.
    	 */
    	private Handler handler = new Handler(){
    		@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
                List<LogInfo> list = (List<LogInfo>) msg.obj;
                // list is null when the request failed
                if (list != null) {
                    rawLogList.addAll(list);
                }
                // The rebuild and the reset of loadfinish happen even when the page failed, so a
                // later scroll can retry the same offset.
                logList.clear();
                logList.addAll(LogParseUtil.parseMagneticLog(rawLogList, false));
            	logAdapter.notifyDataSetChanged();
                loadfinish = true;
    		};
    	};
    	
    	public void onScrollStateChanged(AbsListView view, int scrollState) {
    	}

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Becomes false once a page returns fewer than 30 entries, which stops further
			// loading until resetUI reloads the first page.
			if(loadOtherLog){
				int loadtotal = rawLogList.size();
				int lastItemId = logListView.getLastVisiblePosition();
				// Fires only when the last row is visible. totalItemCount includes date rows, so
				// the page estimate is based on rows, not entries.
				if (lastItemId + 1 == totalItemCount && totalItemCount > 0) {
					// Rounds rows up to whole pages and adds one for the page about to load: 35
					// rows give 2 and then 3, which is within the maxpage of 50.
					int page = totalItemCount % number == 0 ? totalItemCount
							/ number : totalItemCount / number + 1;
					page++;
					if (page <= maxpage) {
						if(loadfinish){
							loadfinish = false;
							// The offset is the raw entry count, not the row count, because date
							// headers do not exist on the server. The page is fetched on a worker
							// thread and handed to handler.
							new Thread() {
								@Override
								public void run() {
									List<LogInfo> result = getLog(loadtotal, number);
									Message msg = new Message();
									msg.obj = result;
									handler.sendMessage(msg);
								}
							}.start();
						}
					}
				} 
			}
		}
    	
    	/**
    	 * Runs on the worker thread. It returns the page, or null on a fail state or an exception,
    	 * in which case the handler leaves rawLogList unchanged.
    	 */
    	private List<LogInfo> getLog(int offset, int maxResult){
    		DeviceLogQuantityBean deviceLogQuantityBean = new DeviceLogQuantityBean(phone, password, serial, uuid, "" + maxResult, "" +offset);
	        String param = AESEncryptor.encrypt(JsonUtil.objectToJson(deviceLogQuantityBean));
	        List<LogInfo> list = null;
	        try {
	        	deviceLogResult = WebApiUtil.request("/sub/device_log_quantity", 
	                    WebApi.DEVICE_LOG_RESULT, param);
				if(deviceLogResult.getState().equals("fail")){
					final String reason = deviceLogResult.getReason();
					handler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(MagneticLogActivity.this, reason, Toast.LENGTH_SHORT).show();
						}
					});
				}else{
					// A page shorter than number is taken as the last page.
					if(deviceLogResult.getLogs().size() < number){
		        		loadOtherLog = false;
		        	}
					list = deviceLogResult.getLogs();
				}
			} catch (WebApiException e) {
				e.printStackTrace();
			}
			return list;
    	}
    	
    }
    
}
