/*
 * Edits the timed on and off schedule for one key of a gateway sub-switch. On each resume it
 * fetches the switch status on a worker thread and posts it to uiHandler as a LOADED message.
 * resetUI then copies that key's parsed timings into onTiming, offTiming and the views. The hour
 * and minute wheels write into whichever timing isSettingOn selects, the weekday toggles write the
 * same days into both timings, and the clear icons turn a timing off. Saving from the menu sends
 * only the timings that are on, in a background request whose outcome returns to uiHandler as
 * SUCCESS or ERROR.
 */
package com.dorvilin.lavo.activity.sub.switchs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.dorvilin.lavo.BaseActivity;
import com.dorvilin.lavo.R;
import com.dorvilin.lavo.activity.view.CycleWheelView;
import com.dorvilin.lavo.activity.view.WaitingDialog;
import com.dorvilin.lavo.bean.info.Timing;
import com.dorvilin.lavo.bean.request.GatewayDevice;
import com.dorvilin.lavo.bean.request.SwitchOperation;
import com.dorvilin.lavo.bean.result.Result;
import com.dorvilin.lavo.bean.result.sub.SwitchResult;
import com.dorvilin.lavo.util.AESEncryptor;
import com.dorvilin.lavo.util.JsonUtil;
import com.dorvilin.lavo.util.TimingParseUtil;
import com.dorvilin.lavo.webapi.WebApi;
import com.dorvilin.lavo.webapi.WebApiException;
import com.dorvilin.lavo.webapi.WebApiUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 定时任务设置界面
 */
public class SwitchTimeDetailActivity extends BaseActivity implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        CycleWheelView.WheelItemSelectedListener {
    /**
     * Message codes for uiHandler: SUCCESS after a saved schedule, ERROR with a text in obj, and
     * LOADED with a SwitchResult in obj.
     */
    private final int SUCCESS = 1;
    private final int ERROR = 2;
    private final int LOADED = 3;
    private WaitingDialog dialog;// 等待对话框
    private CycleWheelView hourWheel;// 小时滚轮
    private CycleWheelView minWheel;// 分钟滚轮
    private LinearLayout repeatDetailLayout;// 重复详情布局
    private TextView repeatText;// 重复
    private ImageView repeatFlag;// 向下/上箭头
    private View repeatLine;// 分隔线
    private RelativeLayout repeatLayout;// 重复布局
    private ToggleButton sunButton;// 重复状态(每天、星期日、等)
    private ToggleButton monButton;
    private ToggleButton tueButton;
    private ToggleButton wedButton;
    private ToggleButton thuButton;
    private ToggleButton friButton;
    private ToggleButton satButton;
    private RelativeLayout onLayout;// 开
    private View onLight;// 开指示器
    private TextView onDesc;// 开时间
    private ImageView onClear;// 开清除器
    private RelativeLayout offLayout;// 关
    private View offLight;// 关指示器
    private TextView offDesc;// 关时间
    private ImageView offClear;// 关清除器
    /**
     * The key number from the intent, kept as text. resetUI reads it as a 1-based index into the
     * status keys, and it is also sent with the save request.
     */
    String button;
    String serial;
    /**
     * Tracks whether the weekday panel is open. onClick flips it, and resetUI sets it from the
     * loaded repeat description.
     */
    boolean isRepeat = false;// 是否重复状态
    /**
     * Chooses which timing the wheels edit: true for onTiming, false for offTiming. It starts
     * true, so wheel moves made before any row is tapped go to the on timing.
     */
    boolean isSettingOn = true;// 是否开时间值改变
    /**
     * resetUI replaces both timings with parsed objects, so other code must read these fields
     * fresh each time rather than hold on to a reference.
     */
    private Timing onTiming = new Timing();// 开定时值
    private Timing offTiming = new Timing();// 关定时值

    String password;
    String phone;
    String uuid;

    /**
     * Assigned only when a LOADED message arrives, and resetUI is called right after it.
     */
    private SwitchResult switchStatusResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_time_detail);
        //标题栏
        Toolbar toolbar = (Toolbar) findViewById(R.id.sk_toolbar_switch_time_detail);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.joker_back); //设置返回图标
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        dialog = new WaitingDialog(this);//初始化对话框

        Intent intent = getIntent();
        button = intent.getStringExtra("button");
        serial = intent.getStringExtra("serial");
        uuid = intent.getStringExtra("uuid");

        // Every request takes its credentials from the private SmartGateway preferences; a missing
        // entry falls back to the literal text "null". The password is stored encrypted, so it is
        // decrypted here before use.
        SharedPreferences sp = getSharedPreferences(
                "SmartGateway", Context.MODE_PRIVATE);//获取网关认证数据
        phone = sp.getString("phone", "null");
        String pwdEn = sp.getString("password","null");
        password = AESEncryptor.decryptLocal(pwdEn);

        // Gives each default timing its operation and key, so a timing edited without any loaded
        // data still carries the right target when it is saved.
        onTiming.setOperate("on");
        offTiming.setOperate("off");
        onTiming.setButton(button);
        offTiming.setButton(button);

        initViews();
    }

    /**
     * Binds the views and listeners, then fills the wheels with hours 0 to 23 and minutes 0 to 59.
     * As a result, a wheel position equals its hour or minute value, which setSelection and
     * onItemSelected rely on.
     */
    private void initViews() {
        //初始化重复模式显示
        repeatLayout = (RelativeLayout) findViewById(R.id.joker_switch_timing_detail_repeat);
        repeatText = (TextView) findViewById(R.id.joker_switch_timing_detail_repeat_text);
        repeatFlag = (ImageView) findViewById(R.id.joker_switch_timing_detail_flag);
        repeatLine = findViewById(R.id.joker_switch_timing_detail_line);
        //初始化重复详情
        repeatDetailLayout = (LinearLayout) findViewById(R.id.joker_switch_timing_detail_repeat_detail);
        sunButton = (ToggleButton) findViewById(R.id.joker_switch_timing_detail_repeat_sun);
        monButton = (ToggleButton) findViewById(R.id.joker_switch_timing_detail_repeat_mon);
        tueButton = (ToggleButton) findViewById(R.id.joker_switch_timing_detail_repeat_tue);
        wedButton = (ToggleButton) findViewById(R.id.joker_switch_timing_detail_repeat_wed);
        thuButton = (ToggleButton) findViewById(R.id.joker_switch_timing_detail_repeat_thu);
        friButton = (ToggleButton) findViewById(R.id.joker_switch_timing_detail_repeat_fir);
        satButton = (ToggleButton) findViewById(R.id.joker_switch_timing_detail_repeat_sat);
        //初始化开、关选择器
        onLayout = (RelativeLayout) findViewById(R.id.joker_switch_timing_detail_on_layout);
        onLight = findViewById(R.id.joker_switch_timing_detail_on_light);
        onDesc = (TextView) findViewById(R.id.joker_switch_timing_detail_on_desc);
        onClear = (ImageView) findViewById(R.id.joker_switch_timing_detail_on_clear);
        offLayout = (RelativeLayout) findViewById(R.id.joker_switch_timing_detail_off_layout);
        offLight = findViewById(R.id.joker_switch_timing_detail_off_light);
        offDesc = (TextView) findViewById(R.id.joker_switch_timing_detail_off_desc);
        offClear = (ImageView) findViewById(R.id.joker_switch_timing_detail_off_clear);
        //初始化滚轮
        hourWheel = (CycleWheelView) findViewById(R.id.joker_switch_timing_detail_hour_wheel);
        minWheel = (CycleWheelView) findViewById(R.id.joker_switch_timing_detail_min_wheel);

        // One listener serves the repeat row, both time rows and both clear icons; onClick tells
        // them apart by view id.
        repeatLayout.setOnClickListener(this);
        sunButton.setOnCheckedChangeListener(this);
        monButton.setOnCheckedChangeListener(this);
        tueButton.setOnCheckedChangeListener(this);
        wedButton.setOnCheckedChangeListener(this);
        thuButton.setOnCheckedChangeListener(this);
        friButton.setOnCheckedChangeListener(this);
        satButton.setOnCheckedChangeListener(this);
        onLayout.setOnClickListener(this);
        onClear.setOnClickListener(this);
        offLayout.setOnClickListener(this);
        offClear.setOnClickListener(this);

        //初始化小时滚轮
        List<String> hourData = new ArrayList<String>();
        // Position i holds label i, so an hour value can be passed straight to setSelection and
        // read back as position.
        for (int i = 0; i < 24; i++) {
            hourData.add("" + i);
        }
        hourWheel.setLabels(hourData);//设置滚轮数据
        hourWheel.setCycleEnable(true);//使滚动循环
        hourWheel.setSelection(10);// 初始化时显示的数据
        hourWheel.setSelection(0);// 初始化时显示的数据
        hourWheel.setUnitString("时");
        hourWheel.setShowBlock(true);
        //初始化分钟滚轮
        List<String> minData = new ArrayList<String>();
        for (int i = 0; i < 60; i++) {
            minData.add("" + i);
        }
        minWheel.setLabels(minData);//设置滚轮数据
        minWheel.setCycleEnable(true);//使滚动循环
        minWheel.setSelection(10);// 初始化时显示的数据
        minWheel.setSelection(0);// 初始化时显示的数据
        minWheel.setUnitString("分");
        minWheel.setShowBlock(false);

        //设置监听事件
        hourWheel.setOnWheelItemSelectedListener(this);
        minWheel.setOnWheelItemSelectedListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from the server on every resume, replacing any unsaved edits on screen. The
        // request runs on a worker thread; uiHandler runs resetUI with the result.
        GatewayDevice gatewayDevice = new GatewayDevice(phone,password,serial,uuid);

        // The status request body is the device credentials, turned into JSON and then encrypted.
        // If the request throws, the error is only printed and no message is sent, so the screen
        // keeps its current values.
        final String param = AESEncryptor.encrypt(JsonUtil.objectToJson(gatewayDevice));
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SwitchResult result = WebApiUtil.request("/sub/switch_status", WebApi.SWTICH_STATUS_RESULT, param);
                    // The result goes through the handler because resetUI touches views and must
                    // run on the main thread.
                    uiHandler.obtainMessage(LOADED, result).sendToTarget();
                } catch (WebApiException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Applies switchStatusResult to the screen. A fail state only shows the reason. An empty key
     * list closes the screen. Otherwise the detail text of this key is parsed and shown.
     */
    private void resetUI() {
        if(switchStatusResult.getState().equals("fail")){
            Toast.makeText(this,switchStatusResult.getReason(),Toast.LENGTH_SHORT).show();
            return;
        }

        if(switchStatusResult.getKeys().size()==0){
            Toast.makeText(this,"当前该开关可能已被删除，请检查子设备",Toast.LENGTH_SHORT).show();
            finish();
        }else {
            // button is 1-based: for button "2", keys.get(1) is read. It must be a decimal number
            // no larger than the key count.
            int index = Integer.parseInt(button);
            String timingsStr = switchStatusResult.getKeys().get(index-1).getDetail();
            // With a null or empty detail, the current onTiming and offTiming are kept as they
            // are.
            if (timingsStr != null && !timingsStr.equals("")) {
                List<Timing> timings = TimingParseUtil.parse(timingsStr);
                // Each parsed timing replaces the field that matches its operate value. A later
                // entry with the same operate wins, and any other operate value is ignored.
                for (Timing t : timings) {
                    if(t.getOperate().equals("on")) {
                        onTiming = t;
                    }else if(t.getOperate().equals("off")) {
                        offTiming = t;
                    }
                }
            }

            String repeat = "执行一次";

            //重复界面
            if (onTiming.isOn()) {
                repeat = onTiming.getRepeatDesc();
                sunButton.setChecked(onTiming.isSun());
                monButton.setChecked(onTiming.isMon());
                tueButton.setChecked(onTiming.isTue());
                wedButton.setChecked(onTiming.isWed());
                thuButton.setChecked(onTiming.isThu());
                friButton.setChecked(onTiming.isFri());
                satButton.setChecked(onTiming.isSat());
            } else if (offTiming.isOn()) {
                repeat = offTiming.getRepeatDesc();
                sunButton.setChecked(offTiming.isSun());
                monButton.setChecked(offTiming.isMon());
                tueButton.setChecked(offTiming.isTue());
                wedButton.setChecked(offTiming.isWed());
                thuButton.setChecked(offTiming.isThu());
                friButton.setChecked(offTiming.isFri());
                satButton.setChecked(offTiming.isSat());
            }
            // One-time mode is chosen when neither timing is on or when the chosen timing
            // describes itself with the one-time text. The panel is then collapsed and isRepeat is
            // cleared.
            if (repeat.equals("执行一次")) {
                repeatFlag.setImageResource(R.drawable.sk_icon_scene_item_down);
                repeatLine.setVisibility(View.GONE);
                repeatDetailLayout.setVisibility(View.GONE);
                repeatText.setText("一次");
                isRepeat = false;
            } else {
                repeatFlag.setImageResource(R.drawable.sk_icon_scene_item_up);
                repeatLine.setVisibility(View.VISIBLE);
                repeatDetailLayout.setVisibility(View.VISIBLE);
                repeatText.setText("重复");
                isRepeat = true;
            }
            //开关界面
            offLight.setVisibility(View.INVISIBLE);
            if (onTiming.isOn()) {
                onDesc.setText(onTiming.getStartTimeDesc());
                onClear.setVisibility(View.VISIBLE);
                Calendar cal = Calendar.getInstance();
                cal.setTime(onTiming.getStartTime());
                hourWheel.setSelection(cal.get(Calendar.HOUR_OF_DAY));
                minWheel.setSelection(cal.get(Calendar.MINUTE));
            } else {
                onDesc.setText("未设定");
                onClear.setVisibility(View.GONE);
            }
            if (offTiming.isOn()) {
                offDesc.setText(offTiming.getStartTimeDesc());
                offClear.setVisibility(View.VISIBLE);
                Calendar cal = Calendar.getInstance();
                cal.setTime(offTiming.getStartTime());
            } else {
                offDesc.setText("未设定");
                offClear.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs on the main thread. The waiting dialog is dismissed for every message; only SUCCESS
     * closes the screen, and LOADED shows the status loaded in onResume.
     */
    private Handler uiHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            dialog.dismiss();
            switch (msg.what){
                case SUCCESS:
                    finish();
                    break;
                case ERROR:
                    // obj holds either the reason from the server or the network-error text set by
                    // the save thread.
                    Toast.makeText(SwitchTimeDetailActivity.this,msg.obj.toString(),Toast.LENGTH_SHORT).show();
                    break;
                case LOADED:
                    switchStatusResult = (SwitchResult) msg.obj;
                    resetUI();//重载界面
                    break;
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Save: the dialog is shown here, and uiHandler dismisses it when the save thread sends
        // its message.
        if(id==R.id.sk_menu_time_save){
            Toast.makeText(getBaseContext(), "保存", Toast.LENGTH_SHORT)
                    .show();
            dialog.show();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Only timings that are on are sent. With both off, the list is empty and an
                    // empty JSON array is still sent for this key.
                    List<String> list = new ArrayList<String>();
                    if(onTiming.isOn()){
                        list.add(onTiming.getTimingString());
                    }
                    if(offTiming.isOn()){
                        list.add(offTiming.getTimingString());
                    }
                    String param = JsonUtil.objectToJson(list);
                    SwitchOperation switchOperation = new SwitchOperation(phone,password,serial,uuid,button,param);
                    try {
                        // The whole operation is turned into JSON, encrypted and sent over HTTPS.
                        // Only the state text "success" counts as saved; any other state shows the
                        // server's reason.
                        Result result = (Result) WebApiUtil.requestHttps(SwitchTimeDetailActivity.this,"/sub/switch_set_timing", WebApi.DEFULT_RESULT,AESEncryptor.encrypt(JsonUtil.objectToJson(switchOperation)));
                        if(result.getState().equals("success")){
                            uiHandler.sendEmptyMessage(SUCCESS);
                        }else{
                            Message message = uiHandler.obtainMessage();
                            message.what = ERROR;
                            message.obj = result.getReason();
                            uiHandler.sendMessage(message);
                        }
                    } catch (Exception e) {
                        Message message = uiHandler.obtainMessage();
                        message.what = ERROR;
                        message.obj = "网络错误";
                        uiHandler.sendMessage(message);
                        e.printStackTrace();
                    }
                }
            }).start();
            return true;
        }else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_switch_time_detail, menu);
        return true;
    }

    /**
     * Handles taps on the repeat row, the two time rows and the two clear icons.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.joker_switch_timing_detail_repeat://重复
                // Closing the panel clears every weekday in both timings but leaves the toggles
                // checked. Reopening it copies the toggles back into both timings, so the earlier
                // days return.
                if (isRepeat) {
                    onTiming.unselectAll();
                    offTiming.unselectAll();
                    repeatFlag.setImageResource(R.drawable.sk_icon_scene_item_down);
                    repeatLine.setVisibility(View.GONE);
                    repeatDetailLayout.setVisibility(View.GONE);
                    repeatText.setText("一次");
                    isRepeat = false;
                } else {
                    repeatFlag.setImageResource(R.drawable.sk_icon_scene_item_up);
                    repeatLine.setVisibility(View.VISIBLE);
                    repeatDetailLayout.setVisibility(View.VISIBLE);
                    repeatText.setText("重复");
                    isRepeat = true;
                    onTiming.setSun(sunButton.isChecked());
                    onTiming.setMon(monButton.isChecked());
                    onTiming.setTue(tueButton.isChecked());
                    onTiming.setWed(wedButton.isChecked());
                    onTiming.setThu(thuButton.isChecked());
                    onTiming.setFri(friButton.isChecked());
                    onTiming.setSat(satButton.isChecked());
                    offTiming.setSun(sunButton.isChecked());
                    offTiming.setMon(monButton.isChecked());
                    offTiming.setTue(tueButton.isChecked());
                    offTiming.setWed(wedButton.isChecked());
                    offTiming.setThu(thuButton.isChecked());
                    offTiming.setFri(friButton.isChecked());
                    offTiming.setSat(satButton.isChecked());
                }
                break;
            case R.id.joker_switch_timing_detail_on_layout://定时开时间
                // Selecting a row points the wheels at that timing. They show its saved time when
                // it is on, or a default of 12:00 for on and 0:00 for off when it is not.
                isSettingOn = true;
                onLight.setVisibility(View.VISIBLE);
                offLight.setVisibility(View.INVISIBLE);
                if (onTiming.isOn()) {
                    Date d = onTiming.getStartTime();
                    Calendar c = Calendar.getInstance();
                    c.setTime(d);
                    hourWheel.setSelection(c.get(Calendar.HOUR_OF_DAY));
                    minWheel.setSelection(c.get(Calendar.MINUTE));
                } else {
                    hourWheel.setSelection(12);
                    minWheel.setSelection(0);
                }
                break;
            case R.id.joker_switch_timing_detail_on_clear://取消定时开时间
                // Clearing turns the on timing off, so the next save leaves it out; isSettingOn
                // and the wheels stay as they are.
                onTiming.offTiming();
                onDesc.setText("未设定");
                onClear.setVisibility(View.GONE);
                break;
            case R.id.joker_switch_timing_detail_off_layout://定时关时间
                isSettingOn = false;
                offLight.setVisibility(View.VISIBLE);
                onLight.setVisibility(View.INVISIBLE);
                if (offTiming.isOn()) {
                    Date d = offTiming.getStartTime();
                    Calendar c = Calendar.getInstance();
                    c.setTime(d);
                    hourWheel.setSelection(c.get(Calendar.HOUR_OF_DAY));
                    minWheel.setSelection(c.get(Calendar.MINUTE));
                } else {
                    hourWheel.setSelection(0);
                    minWheel.setSelection(0);
                }
                break;
            case R.id.joker_switch_timing_detail_off_clear://取消定时关时间
                // Turns the off timing off, so the next save leaves it out.
                offTiming.offTiming();
                offDesc.setText("未设定");
                offClear.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.joker_switch_timing_detail_repeat_sun://重复日期的设置
                onTiming.setSun(isChecked);
                offTiming.setSun(isChecked);
                break;
            case R.id.joker_switch_timing_detail_repeat_mon:
                onTiming.setMon(isChecked);
                offTiming.setMon(isChecked);
                break;
            case R.id.joker_switch_timing_detail_repeat_tue:
                onTiming.setTue(isChecked);
                offTiming.setTue(isChecked);
                break;
            case R.id.joker_switch_timing_detail_repeat_wed:
                onTiming.setWed(isChecked);
                offTiming.setWed(isChecked);
                break;
            case R.id.joker_switch_timing_detail_repeat_thu:
                onTiming.setThu(isChecked);
                offTiming.setThu(isChecked);
                break;
            case R.id.joker_switch_timing_detail_repeat_fir:
                onTiming.setFri(isChecked);
                offTiming.setFri(isChecked);
                break;
            case R.id.joker_switch_timing_detail_repeat_sat:
                onTiming.setSat(isChecked);
                offTiming.setSat(isChecked);
                break;
        }

    }

    /**
     * Turns a wheel move into a start time for the timing that isSettingOn selects. The base is
     * that timing's current start time, or the current time with minutes and seconds zeroed when
     * the timing is off. The moved field is replaced, the date is reset to today and moved one day
     * ahead if that time has passed, and then the timing's text and clear icon are updated.
     */
    @Override
    public void onItemSelected(View view, int position, String label) {
        System.out.println(isSettingOn);
        Calendar cal = Calendar.getInstance();
        switch (view.getId()) {
            case R.id.joker_switch_timing_detail_hour_wheel://小时滚轮选择
                if (isSettingOn) {// 开时间
                    if (onTiming.isOn()) {
                        cal.setTime(onTiming.getStartTime());// 设置开开始时间等于原有时间
                    } else {
                        cal.setTime(new Date(System.currentTimeMillis()));// 设置开定时时间为当前时间
                        cal.set(Calendar.SECOND, 0);// 重置秒为零
                        cal.set(Calendar.MINUTE, 0); // 重置分钟为零
                    }
                    cal.set(Calendar.HOUR_OF_DAY, position);// 设置小时值
                    // 判断时间是否为未来时间（或当前时间）
                    Calendar now = Calendar.getInstance();
                    now.setTime(new Date(System.currentTimeMillis()));
                    // The date is replaced with today's; the time stays from the source time.
                    // Example: now 14:30, hour wheel set to 9 gives 09:00 today,
                    // which is past, so it becomes 09:00 tomorrow.
                    cal.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
                    // A difference of exactly zero is not negative, so a time equal to now stays
                    // on today.
                    if (cal.getTimeInMillis() - System.currentTimeMillis() < 0) {
                        cal.add(Calendar.DAY_OF_MONTH, 1);// 时间戳为负数表示设置时间为过去，若是过去则加一天
                    }

                    onTiming.setStartTime(cal.getTime());// 把时间设置回去
                    onDesc.setText(onTiming.getStartTimeDesc());// 设置定时开显示时间
                    onClear.setVisibility(View.VISIBLE);// 显示定时开清除按钮.
                    System.out.println("修改小时，设置定时开时间为：" + cal.getTime());
                    System.out.println("当前设定定时开时间为：" + cal.toString());
                } else {// 关时间
                    // Same steps as the on branch, applied to offTiming and its views.
                    if (offTiming.isOn()) {
                        cal.setTime(offTiming.getStartTime());// 设置关开始时间等于原有时间
                    } else {
                        cal.setTime(new Date(System.currentTimeMillis()));// 设置关定时时间为当前时间
                        cal.set(Calendar.SECOND, 0);// 重置秒为零
                        cal.set(Calendar.MINUTE, 0); // 重置分钟为零
                    }
                    cal.set(Calendar.HOUR_OF_DAY, position);// 设置小时值
                    // 判断时间是否为未来时间（或当前时间）
                    Calendar now = Calendar.getInstance();
                    now.setTime(new Date(System.currentTimeMillis()));
                    cal.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
                    if (cal.getTimeInMillis() - System.currentTimeMillis() < 0) {
                        cal.add(Calendar.DAY_OF_MONTH, 1);// 时间戳为负数表示设置时间为过去，若是过去则加一天
                    }

                    offTiming.setStartTime(cal.getTime());// 把时间设置回去
                    offDesc.setText(offTiming.getStartTimeDesc());// 设置定时关显示时间
                    offClear.setVisibility(View.VISIBLE);// 显示定时关清除按钮.
                    System.out.println("修改小时，设置定时关时间为：" + cal.getTime());
                }
                break;
            case R.id.joker_switch_timing_detail_min_wheel://分钟滚轮选择
                if (isSettingOn) {// 开时间
                    if (onTiming.isOn()) {
                        cal.setTime(onTiming.getStartTime());// 设置开开始时间等于原有时间
                    } else {
                        cal.setTime(new Date(System.currentTimeMillis()));// 设置开定时时间为当前时间
                        cal.set(Calendar.SECOND, 0);// 重置秒为零
                        cal.set(Calendar.MINUTE, 0); // 重置分钟为零
                    }
                    // Only the minute is replaced; the hour comes from the base. Example: off
                    // timing is off, now is 14:30, minute wheel set to 15 gives 00:15 today, which
                    // is past, so it becomes 00:15 tomorrow.
                    cal.set(Calendar.MINUTE, position);// 设置分钟值

                    // 判断时间是否为未来时间（或当前时间）
                    Calendar now = Calendar.getInstance();
                    now.setTime(new Date(System.currentTimeMillis()));
                    cal.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
                    // Once the date is reset to today, adding one day is normally enough, so this
                    // loop usually runs at most once, like the if in the hour branch.
                    while (cal.getTimeInMillis() - System.currentTimeMillis() < 0) {
                        cal.add(Calendar.DAY_OF_MONTH, 1);// 时间戳为负数表示设置时间为过去，若是过去则加一天
                    }

                    onTiming.setStartTime(cal.getTime());// 把时间设置回去
                    onDesc.setText(onTiming.getStartTimeDesc());// 设置定时开显示时间
                    onClear.setVisibility(View.VISIBLE);// 显示定时开清除按钮.
                    System.out.println("修改分钟，设置定时开时间为：" + cal.getTime());
                } else {// 关时间
                    if (offTiming.isOn()) {
                        cal.setTime(offTiming.getStartTime());// 设置关开始时间等于原有时间
                    } else {
                        cal.setTime(new Date(System.currentTimeMillis()));// 设置关定时时间为当前时间
                        cal.set(Calendar.SECOND, 0);// 重置秒为零
                        cal.set(Calendar.MINUTE, 0); // 重置分钟为零
                    }
                    cal.set(Calendar.MINUTE, position);// 设置分钟值
                    // 判断时间是否为未来时间（或当前时间）
                    Calendar now = Calendar.getInstance();
                    now.setTime(new Date(System.currentTimeMillis()));
                    cal.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
                    while (cal.getTimeInMillis() - System.currentTimeMillis() < 0) {
                        cal.add(Calendar.DAY_OF_MONTH, 1);// 时间戳为负数表示设置时间为过去，若是过去则加一天
                    }
                    // Stores the result in offTiming and shows it in the off row, mirroring the on
                    // branch.
                    offTiming.setStartTime(cal.getTime());// 把时间设置回去
                    offDesc.setText(offTiming.getStartTimeDesc());// 设置定时关显示时间
                    offClear.setVisibility(View.VISIBLE);// 显示定时关清除按钮.

                    System.out.println("修改分钟，设置定时关时间为：" + cal.getTime());
                }
                break;
        }
    }
}
