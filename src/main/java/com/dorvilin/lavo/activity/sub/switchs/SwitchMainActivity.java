/*
 * Displays and toggles the keys of a multi-key smart switch. onCreate reads the device serial,
 * uuid, key count and type from the launching Intent, picks one of four layouts by key count, and
 * binds each key's views into parallel arrays indexed 0 to num-1. Every onResume fetches the
 * switch status and repaints names, on/off images and timing text, keeping the reply in
 * switchInfos for the click handlers to read. Taps start a worker thread that posts an encrypted
 * request and sends one Message to uiHandler, which closes the waiting dialog and updates both the
 * view and the cached key. The server numbers keys from 1 as strings, while the arrays use 0-based
 * positions.
 */
package com.dorvilin.lavo.activity.sub.switchs;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvilin.lavo.R;
import com.dorvilin.lavo.activity.view.WaitingDialog;
import com.dorvilin.lavo.bean.info.Timing;
import com.dorvilin.lavo.bean.request.GatewayDevice;
import com.dorvilin.lavo.bean.request.SwitchIndex;
import com.dorvilin.lavo.bean.request.SwitchOperation;
import com.dorvilin.lavo.bean.result.Result;
import com.dorvilin.lavo.bean.result.sub.SwitchResult;
import com.dorvilin.lavo.util.AESEncryptor;
import com.dorvilin.lavo.util.JsonUtil;
import com.dorvilin.lavo.util.TimingParseUtil;
import com.dorvilin.lavo.util.UnitUtils;
import com.dorvilin.lavo.webapi.RequestTimeoutException;
import com.dorvilin.lavo.webapi.WebApi;
import com.dorvilin.lavo.webapi.WebApiException;
import com.dorvilin.lavo.webapi.WebApiUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SwitchMainActivity extends AppCompatActivity {

    /**
     * 控制成功
     */
    private final int OPEN_SWITCH = 1;
    /**
     * CLOSE_SWITCH and OPEN_SWITCH are passed to ControlSwitchRunnable as its successCode, so the
     * handler knows which state to paint; TIMER_ON and TIMER_OFF are fixed inside the two timing
     * runnables.
     */
    private final int CLOSE_SWITCH = 2;
    private final int TIMER_ON = 3;
    private final int TIMER_OFF = 4;
    /**
     * 请求失败
     */
    private final int ERROR = 0;
    /**
     * Indexed by num - 1, so num must lie in 1..4; for example, num 3 selects activity_switch_3.
     */
    private int[] layoutIds = {R.layout.activity_switch_1, R.layout.activity_switch_2, R.layout.activity_switch_3, R.layout.activity_switch_4};
    /**
     * 布局文件中的状态图片的id
     * 布局文件中的按钮名称id
     * 布局文件中的定时所属布局id
     */
    private int[] statusIds = {R.id.joker_switch_status_1, R.id.joker_switch_status_2, R.id.joker_switch_status_3, R.id.joker_switch_status_4};
    /**
     * These arrays run parallel to statusIds: position i belongs to the key the server numbers i +
     * 1.
     */
    private int[] nameIds = {R.id.joker_switch_name_1, R.id.joker_switch_name_2, R.id.joker_switch_name_3, R.id.joker_switch_name_4};
    private int[] timingIncludeIds = {R.id.joker_switch_timing_1, R.id.joker_switch_timing_2, R.id.joker_switch_timing_3, R.id.joker_switch_timing_4};
    /**
     * 定时状态图片的id
     */
    private int[] timingStatusIds = {R.id.timing_status_1, R.id.timing_status_2, R.id.timing_status_3, R.id.timing_status_4};
    /**
     * serial and uuid come from the Intent, go into every request body, and are forwarded to the
     * timing and settings screens.
     */
    private String serial;
    private String uuid;
    private String type;//开关类型
    /**
     * 开关数量
     */
    private int num;
    /**
     * Zero-based key position set by the click handlers by matching the view id; if no id matches,
     * it keeps its previous value, which starts at 0.
     */
    private int currentIndex;
    /**
     * 状态图片
     * 按钮名称
     * 定时图片
     * 定时文字
     * 后者用于修改显示颜色
     */
    private ImageView[] statusImages;
    /**
     * Allocated with length num in initViews and filled from the id arrays above.
     */
    private TextView[] nameTexts;
    private ImageView[] timingStatusImages;
    private TextView[] timingText1s;
    private TextView[] timingText2s;
    /**
     * Read from the "SmartGateway" preferences in onCreate; the password is stored encrypted and
     * decrypted with AESEncryptor.decryptLocal before being put into request bodies.
     */
    private String phone;
    private String password;
    private WaitingDialog dialog;
    /**
     * Null until resetUI gets a reply without state "fail", and set back to null after a "fail"
     * reply; a network exception leaves the previous value in place. The menu and the tap handlers
     * test for null before using it.
     */
    private SwitchResult switchInfos;
    private Toolbar toolbar;
    private TextView titleText;
    /**
     * Created without a Looper while the activity is being constructed, so it handles messages on
     * the main thread, where touching the views is allowed.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each worker path sends exactly one message, and both tap handlers show the dialog
            // before starting a worker, so every shown dialog is dismissed here.
            dialog.dismiss();
            switch (msg.what) {
                case ERROR:
                    // obj holds either the server's reason string or a fixed network or timeout
                    // message.
                    Toast.makeText(SwitchMainActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                    break;
                case OPEN_SWITCH:
                    // arg1 is the 0-based position. The cached status is updated along with the
                    // image, so the next tap on this key sends the opposite operation.
                    int openIndex = msg.arg1;
                    statusImages[openIndex].setImageResource(R.drawable.joker_smartswitch_on);
                    switchInfos.getKeys().get(openIndex).setStatus("true");
                    break;
                case CLOSE_SWITCH:
                    int closeIndex = msg.arg1;
                    statusImages[closeIndex].setImageResource(R.drawable.joker_smartswitch_off);
                    switchInfos.getKeys().get(closeIndex).setStatus("false");
                    break;
                case TIMER_ON:
                    int onIndex = msg.arg1;
                    timingStatusImages[onIndex].setImageResource(R.drawable.joker_timing_on);
                    timingText1s[onIndex].setTextColor(getResources().getColor(R.color.sub_color_blue));
                    timingText2s[onIndex].setTextColor(getResources().getColor(R.color.sub_color_blue));
                    // Caching "true" makes the next timing tap go to SwitchTimingOffRunnable
                    // instead of re-enabling.
                    switchInfos.getKeys().get(onIndex).setTiming("true");
                    break;
                case TIMER_OFF:
                    int offIndex = msg.arg1;
                    timingStatusImages[offIndex].setImageResource(R.drawable.joker_timing_off);
                    timingText1s[offIndex].setTextColor(getResources().getColor(R.color.sub_color_switch_timing_off));
                    timingText2s[offIndex].setTextColor(getResources().getColor(R.color.sub_color_switch_timing_off));
                    switchInfos.getKeys().get(offIndex).setTiming("false");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        serial = intent.getStringExtra("serial");
        uuid = intent.getStringExtra("uuid");
        // -1 is the default for a missing "num" extra; the activity finishes before any layout is
        // set.
        num = intent.getIntExtra("num", -1);
        if (num == -1) {
            Toast.makeText(this, "开关总数出错", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        type = intent.getStringExtra("type");
        // The layout is chosen by key count and must be set before initViews calls findViewById.
        setContentView(layoutIds[num - 1]);
        toolbar = (Toolbar) findViewById(R.id.joker_switch_toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.joker_back_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SwitchMainActivity.this.finish();
            }
        });
        SharedPreferences sharedPreferences = getSharedPreferences("SmartGateway", MODE_PRIVATE);
        phone = sharedPreferences.getString("phone", "");
        password = AESEncryptor.decryptLocal(sharedPreferences.getString("password", ""));
        dialog = new WaitingDialog(this);
        // Views are only bound here; the status fetch that fills them runs in onResume, which
        // follows onCreate.
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetching on every resume means changes made in SwitchMoreActivity or
        // SwitchTimeDetailActivity appear when the user returns.
        resetUI();
    }

    private void initViews() {
        titleText = (TextView) findViewById(R.id.joker_switch_title);
        statusImages = new ImageView[num];
        nameTexts = new TextView[num];
        timingStatusImages = new ImageView[num];
        timingText1s = new TextView[num];
        timingText2s = new TextView[num];
        for (int i = 0; i < num; i++) {
            statusImages[i] = (ImageView) findViewById(statusIds[i]);
            nameTexts[i] = (TextView) findViewById(nameIds[i]);
            // Each key's timing section is an included layout whose children share the same ids,
            // so the lookup goes through that key's include container to get the right copy.
            timingStatusImages[i] = (ImageView) findViewById(timingIncludeIds[i]).findViewById(R.id.joker_timing_status);
            timingText1s[i] = (TextView) findViewById(timingIncludeIds[i]).findViewById(R.id.joker_timing_text1);
            timingText2s[i] = (TextView) findViewById(timingIncludeIds[i]).findViewById(R.id.joker_timing_text2);
            /**
             * 修改状态图片id，以标记对应开关的定时按钮
             */
            timingStatusImages[i].setId(timingStatusIds[i]);
            // The name width is fixed to the measured width of a five-character sample at 16dp,
            // converted to px, so every key name fills a column of the same width.
            ViewGroup.LayoutParams layoutParams = nameTexts[i].getLayoutParams();
            //按五个中文字的宽度设置名称宽度
            Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setColor(Color.WHITE);
            textPaint.setTextSize(UnitUtils.dip2px(this, 16.0F));
            int width = (int) textPaint.measureText("五个中文字");
            layoutParams.width = width;
            nameTexts[i].setLayoutParams(layoutParams);
            // Each view gets its own listener instance. Each listener recovers the key position
            // from the view id, which is why the timing images are given unique ids above.
            statusImages[i].setOnClickListener(new OnStatusClick());
            timingStatusImages[i].setOnClickListener(new OnTimingClick());
            timingStatusImages[i].setOnLongClickListener(new OnTimingLongClick());
        }
    }

    /**
     * Sends a GatewayDevice body through the synchronous WebApiUtil.request. It returns early on a
     * "fail" state or a WebApiException, and finishes the activity when no keys come back.
     * Otherwise it repaints every key from the reply.
     */
    private void resetUI() {
        GatewayDevice device = new GatewayDevice(phone, password, serial, uuid);
        String json = JsonUtil.objectToJson(device);
        String content = AESEncryptor.encrypt(json);
        try {
            switchInfos = WebApiUtil.request("/sub/switch_status", SwitchResult.class, content);
            if (switchInfos.getState().equals("fail")) {
                Toast.makeText(SwitchMainActivity.this, switchInfos.getReason(), Toast.LENGTH_SHORT).show();
                // A failed reply holds no keys: taps wait for a status that has them.
                switchInfos = null;
                return;
            }
        } catch (WebApiException e) {
            e.printStackTrace();
            Toast.makeText(SwitchMainActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
            return;
        }
        // An empty or missing key list is treated as a deleted sub-device, so the screen closes.
        if (switchInfos.getKeys() == null || switchInfos.getKeys().size() == 0) {
            Toast.makeText(this, "当前该开关可能已被删除，请检查子设备", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        titleText.setText(switchInfos.getName());
        // The loop runs to num rather than keys.size(), so the reply must hold at least num keys.
        for (int i = 0; i < num; i++) {
            SwitchResult.Key key = switchInfos.getKeys().get(i);
            // Cleared first so text from an earlier resume does not linger when this key has no
            // matching timing.
            timingText1s[i].setText("");
            // Only the exact string "true" counts as on; any other status is shown as off.
            if (key.getStatus().equals("true")) {
                statusImages[i].setImageResource(R.drawable.joker_smartswitch_on);
            } else {
                statusImages[i].setImageResource(R.drawable.joker_smartswitch_off);
            }
            nameTexts[i].setText(key.getName());
            if (key.getTiming().equals("true")) {
                timingStatusImages[i].setImageResource(R.drawable.joker_timing_on);
                timingText1s[i].setTextColor(getResources().getColor(R.color.sub_color_blue));
                timingText2s[i].setTextColor(getResources().getColor(R.color.sub_color_blue));
            } else {
                timingStatusImages[i].setImageResource(R.drawable.joker_timing_off);
                timingText1s[i].setTextColor(getResources().getColor(R.color.sub_color_switch_timing_off));
                timingText2s[i].setTextColor(getResources().getColor(R.color.sub_color_switch_timing_off));
            }
            // A null detail or "[]" means the key has no timings. The else branch then shows
            // "开启定时", and OnTimingClick checks for that exact text to decide whether to open the
            // timing editor.
            String timingString = key.getDetail();
            if (timingString != null && !timingString.equals("[]")) {
                // Both lines are hidden first, and each is shown again only if some timing has a
                // matching operate value.
                timingText1s[i].setVisibility(View.GONE);
                timingText2s[i].setVisibility(View.GONE);
                List<Timing> timings = TimingParseUtil.parse(timingString);
                // Counts one-shot timings whose start time has passed. For example, two "执行一次"
                // timings both set earlier today give finishCount 2, which equals the list size of
                // 2, so the key is shown as timing off. A repeating timing is never counted, which
                // keeps the key on.
                int finishCount = 0;
                for (Timing timing : timings) {
                    if (timing.getRepeatDesc().equals("执行一次")) {
                        if (timing.getStartTime().getTime() - System.currentTimeMillis() < 0) {
                            finishCount++;
                        }
                    }
                    // When several timings share an operate value, the later one overwrites the
                    // text, so the last "on" and the last "off" entries are the ones shown.
                    if (timing.getOperate().equals("on")) {
                        timingText1s[i].setVisibility(View.VISIBLE);
                        timingText1s[i].setText(timing.getStartTimeDesc() + " 开");
                    } else if (timing.getOperate().equals("off")) {
                        timingText2s[i].setVisibility(View.VISIBLE);
                        timingText2s[i].setText(timing.getStartTimeDesc() + " 关");
                    }
                }
                //全部定时都已过期时，显示为定时关闭
                if (finishCount == timings.size()) {
                    timingStatusImages[i].setImageResource(R.drawable.joker_timing_off);
                    timingText1s[i].setTextColor(getResources().getColor(R.color.sub_color_switch_timing_off));
                    timingText2s[i].setTextColor(getResources().getColor(R.color.sub_color_switch_timing_off));
                    // Marking the cached key "false" sends the next timing tap to
                    // SwitchTimingOnRunnable, which moves the past one-shot times forward.
                    switchInfos.getKeys().get(i).setTiming("false");
                }
            } else {
                timingText1s[i].setVisibility(View.VISIBLE);
                timingText1s[i].setText("开启定时");
                timingText2s[i].setText("");
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates menu_hcho, whose joker_hcho_more item opens SwitchMoreActivity.
        getMenuInflater().inflate(R.menu.menu_hcho, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Until a status request has succeeded there is no switchInfos to pass on.
        if (item.getItemId() == R.id.joker_hcho_more && switchInfos != null) {
            // "buttons" is the key count as a string. Per-key extras use 1-based suffixes: for two
            // keys they are name1, timing1, detail1, name2, timing2, detail2.
            Intent intent = new Intent(this, SwitchMoreActivity.class);
            intent.putExtra("buttons", num + "");
            intent.putExtra("serial", serial);
            intent.putExtra("uuid", uuid);
            intent.putExtra("name", switchInfos.getName());
            intent.putExtra("version", switchInfos.getVersion());
            intent.putExtra("type", type);
            List<SwitchResult.Key> keys = switchInfos.getKeys();
            // This loop covers every key in the reply, which can be more than num.
            for (int i = 0; i < keys.size(); i++) {
                int m = i + 1;
                SwitchResult.Key key = keys.get(i);
                intent.putExtra("name" + m, key.getName());
                intent.putExtra("timing" + m, key.getTiming());
                intent.putExtra("detail" + m, key.getDetail());
            }
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs on a worker thread. It posts a SwitchIndex body to "/sub/switch_off_timing" and reports
     * TIMER_OFF with the 0-based successIndex. index is the 1-based string the server expects.
     */
    private class SwitchTimingOffRunnable implements Runnable {
        private String index;
        private int successIndex;

        public SwitchTimingOffRunnable(String index, int successIndex) {
            this.index = index;
            this.successIndex = successIndex;
        }

        @Override
        public void run() {
            SwitchIndex device = new SwitchIndex(phone, password, serial, uuid, index);
            String json = JsonUtil.objectToJson(device);
            String content = AESEncryptor.encrypt(json);
            try {
                // Besides WebApiException, requestHttps can throw RequestTimeoutException; each of
                // the two catches below sends its own ERROR message.
                Result result = (Result) WebApiUtil.requestHttps(SwitchMainActivity.this, "/sub/switch_off_timing", WebApi.DEFULT_RESULT, content);
                // Any state other than "success" is reported with the server's reason.
                if (result.getState().equals("success")) {
                    Message message = uiHandler.obtainMessage();
                    message.what = TIMER_OFF;
                    message.arg1 = successIndex;
                    uiHandler.sendMessage(message);
                } else {
                    Message message = uiHandler.obtainMessage();
                    message.what = ERROR;
                    message.obj = result.getReason();
                    uiHandler.sendMessage(message);
                }
            } catch (WebApiException e) {
                Message message = uiHandler.obtainMessage();
                message.what = ERROR;
                message.obj = "网络错误";
                uiHandler.sendMessage(message);
                e.printStackTrace();
            } catch (RequestTimeoutException e) {
                Message message = uiHandler.obtainMessage();
                message.what = ERROR;
                message.obj = getString(R.string.request_time_out);
                uiHandler.sendMessage(message);
                e.printStackTrace();
            }
        }
    }

    /**
     * Re-enables a key's timings by sending the stored detail to "/sub/switch_set_timing". It
     * first moves past one-shot start times into the future, then reports TIMER_ON with the
     * 0-based successIndex.
     */
    private class SwitchTimingOnRunnable implements Runnable {
        private String index;
        private String detail;
        private int successIndex;

        public SwitchTimingOnRunnable(String index, int successIndex, String detail) {
            this.index = index;
            this.successIndex = successIndex;
            this.detail = detail;
        }

        @Override
        public void run() {
            List<Timing> timings = TimingParseUtil.parse(detail);
            // The rewrite happens only when the first parsed timing is one-shot. It is then
            // applied to every entry and the list is re-serialized as a JSON array of timing
            // strings. Otherwise the detail is sent unchanged.
            if (timings.size() > 0 && timings.get(0).getRepeatDesc().equals("执行一次")) {
                List<String> newTimings = new ArrayList<>();
                for (Timing timing : timings) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(timing.getStartTime());
                    // Adds one day at a time until the time is no longer in the past. For example,
                    // with a start at 07:00 two days ago and the current time 08:00, the first
                    // addition gives yesterday 07:00, and the second gives today 07:00, which is
                    // still past. The third gives tomorrow 07:00, where the loop stops.
                    while (calendar.getTimeInMillis() - System.currentTimeMillis() < 0) {
                        calendar.add(Calendar.DAY_OF_MONTH, 1);
                    }
                    timing.setStartTime(calendar.getTime());
                    newTimings.add(timing.getTimingString());
                }
                detail = JsonUtil.objectToJson(newTimings);
            }
            // SwitchOperation's last field carries the timing detail here, while
            // ControlSwitchRunnable puts the operation string in the same position.
            SwitchOperation operation = new SwitchOperation(phone, password, serial, uuid, index, detail);
            String json = JsonUtil.objectToJson(operation);
            String content = AESEncryptor.encrypt(json);
            try {
                Result result = (Result) WebApiUtil.requestHttps(SwitchMainActivity.this, "/sub/switch_set_timing", WebApi.DEFULT_RESULT, content);
                if (result.getState().equals("success")) {
                    Message message = uiHandler.obtainMessage();
                    message.what = TIMER_ON;
                    message.arg1 = successIndex;
                    uiHandler.sendMessage(message);
                } else {
                    Message message = uiHandler.obtainMessage();
                    message.what = ERROR;
                    message.obj = result.getReason();
                    uiHandler.sendMessage(message);
                }
            } catch (WebApiException e) {
                Message message = uiHandler.obtainMessage();
                message.what = ERROR;
                message.obj = "网络错误";
                uiHandler.sendMessage(message);
                e.printStackTrace();
            } catch (RequestTimeoutException e) {
                Message message = uiHandler.obtainMessage();
                message.what = ERROR;
                message.obj = getString(R.string.request_time_out);
                uiHandler.sendMessage(message);
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts a SwitchOperation to "/sub/switch_control". On success it sends the caller-chosen
     * successCode (OPEN_SWITCH or CLOSE_SWITCH) with successIndex, so the handler paints the state
     * that was requested.
     */
    private class ControlSwitchRunnable implements Runnable {
        private String index;
        private String operation;
        private int successCode;
        private int successIndex;

        public ControlSwitchRunnable(String index, String operation, int successCode, int successIndex) {
            this.index = index;
            this.operation = operation;
            this.successCode = successCode;
            this.successIndex = successIndex;
        }

        @Override
        public void run() {
            SwitchOperation device = new SwitchOperation(phone, password, serial, uuid, index, operation);
            String json = JsonUtil.objectToJson(device);
            String content = AESEncryptor.encrypt(json);
            try {
                Result result = (Result) WebApiUtil.requestHttps(SwitchMainActivity.this, "/sub/switch_control", WebApi.DEFULT_RESULT, content);
                if (result.getState().equals("success")) {
                    Message message = uiHandler.obtainMessage();
                    message.what = successCode;
                    message.arg1 = successIndex;
                    uiHandler.sendMessage(message);
                } else {
                    Message message = uiHandler.obtainMessage();
                    message.what = ERROR;
                    message.obj = result.getReason();
                    uiHandler.sendMessage(message);
                }
            } catch (WebApiException e) {
                Message message = uiHandler.obtainMessage();
                message.what = ERROR;
                message.obj = "网络错误";
                uiHandler.sendMessage(message);
                e.printStackTrace();
            } catch (RequestTimeoutException e) {
                Message message = uiHandler.obtainMessage();
                message.what = ERROR;
                message.obj = getString(R.string.request_time_out);
                uiHandler.sendMessage(message);
                e.printStackTrace();
            }
        }
    }

    /**
     * A long press always opens the timing editor for the pressed key. It uses only serial, uuid
     * and the index, so it does not need switchInfos.
     */
    private class OnTimingLongClick implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View view) {
            int id = view.getId();
            for (int i = 0; i < num; i++) {
                if (timingStatusIds[i] == id) {
                    currentIndex = i;
                    break;
                }
            }
            Intent intent = new Intent(getBaseContext(), SwitchTimeDetailActivity.class);
            // The editor receives the key number 1-based, as a string.
            intent.putExtra("button", (currentIndex + 1) + "");
            intent.putExtra("serial", serial);
            intent.putExtra("uuid", uuid);
            startActivity(intent);
            return true;
        }
    }

    /**
     * A tap either opens the timing editor when the key shows the "开启定时" prompt, or toggles the
     * key's timings on the server according to its cached timing flag.
     */
    private class OnTimingClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Taps before a status request has succeeded do nothing.
            if (switchInfos == null) {
                return;
            }
            int id = view.getId();
            for (int i = 0; i < num; i++) {
                if (timingStatusIds[i] == id) {
                    currentIndex = i;
                    break;
                }
            }
            // The cached key is read before the request, so the branch below follows the state
            // last confirmed by the server or by uiHandler.
            SwitchResult.Key switchInfo = switchInfos.getKeys().get(currentIndex);
            String index = (currentIndex + 1) + "";
            // Decided by the displayed text, which resetUI sets to "开启定时" only when the key's
            // detail is null or "[]".
            if (timingText1s[currentIndex].getText().toString().equals("开启定时")) {
                Intent intent = new Intent(SwitchMainActivity.this, SwitchTimeDetailActivity.class);
                intent.putExtra("button", index);
                intent.putExtra("serial", serial);
                intent.putExtra("uuid", uuid);
                startActivity(intent);
            } else {
                // Shown only on the request path; uiHandler dismisses it when the worker reports
                // back.
                dialog.show();
                System.out.println(switchInfo.getTiming());
                // A cached "true" turns timings off; any other value re-enables them with the
                // stored detail.
                if (switchInfo.getTiming().equals("true")) {
                    Runnable closeTimerRunnable = new SwitchTimingOffRunnable(index, currentIndex);
                    new Thread(closeTimerRunnable).start();
                } else {
                    Runnable openTimerRunnable = new SwitchTimingOnRunnable(index, currentIndex, switchInfo.getDetail());
                    new Thread(openTimerRunnable).start();
                }
            }
        }
    }

    /**
     * A tap toggles the key's relay: the cached status picks "off" or "on", and the request runs
     * on a new thread.
     */
    private class OnStatusClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Taps before a status request has succeeded do nothing.
            if (switchInfos == null) {
                return;
            }
            int id = view.getId();
            for (int i = 0; i < num; i++) {
                if (statusIds[i] == id) {
                    currentIndex = i;
                    break;
                }
            }
            SwitchResult.Key switchInfo = switchInfos.getKeys().get(currentIndex);
            String index = (currentIndex + 1) + "";
            // For example, currentIndex 1 gives index "2", and if that key is on, the operation
            // becomes "button=2&operate=off" with successCode CLOSE_SWITCH.
            String operation = "button=" + index + "&operate=";
            // The position is copied into a local so the result message refers to this key even if
            // a later tap changes currentIndex before the worker finishes.
            int successIndex = currentIndex;
            int successCode;
            if (switchInfo.getStatus().equals("true")) {
                operation += "off";
                successCode = CLOSE_SWITCH;
            } else {
                operation += "on";
                successCode = OPEN_SWITCH;
            }
            Runnable controlSwitch = new ControlSwitchRunnable(index, operation, successCode, successIndex);
            // The dialog is shown before the thread starts, so the handler's dismiss always
            // follows it.
            dialog.show();
            new Thread(controlSwitch).start();
        }
    }
}
