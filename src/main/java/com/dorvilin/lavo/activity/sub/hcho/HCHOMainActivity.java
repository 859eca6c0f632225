/*
 * Displays a sub-device's current HCHO reading fetched from /sub/HCHO_status. onCreate reads the
 * stored credentials and the device ids from the intent; onResume requests the status, and resetUI
 * paints the title, a temperature notice, a colour band for the value and the top-values list. The
 * refresh icon repeats the request and passes a successful result to the Handler, which redraws
 * one second later. The delete-log button, shown only for type "bind", clears the server's records
 * through /sub/HCHO_clear after confirmation. The menu opens HCHOMoreActivity with the ids and the
 * last fetched version and name.
 */
package com.dorvilin.lavo.activity.sub.hcho;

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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvilin.lavo.BaseActivity;
import com.dorvilin.lavo.R;
import com.dorvilin.lavo.activity.adapter.HCHOTopValuesAdapter;
import com.dorvilin.lavo.activity.view.NormalDialog;
import com.dorvilin.lavo.bean.request.GatewayDevice;
import com.dorvilin.lavo.bean.result.Result;
import com.dorvilin.lavo.bean.result.sub.HCHOStatusResult;
import com.dorvilin.lavo.util.AESEncryptor;
import com.dorvilin.lavo.util.JsonUtil;
import com.dorvilin.lavo.util.LengthUtil;
import com.dorvilin.lavo.webapi.WebApi;
import com.dorvilin.lavo.webapi.WebApiException;
import com.dorvilin.lavo.webapi.WebApiUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class HCHOMainActivity extends BaseActivity implements View.OnClickListener {

    private ListView hchoTopValuesListView;
    /**
     * Built once in initViews around the list field, so every update mutates that same list and
     * then calls notifyDataSetChanged.
     */
    private HCHOTopValuesAdapter adapter;
    private String phone;
    private String password;
    private String serial;
    private String uuid;
    private String type;
    /**
     * Set only by onResume; updateValues passes its own result to the Handler and leaves this
     * field alone, so the menu's version and name come from the last resume fetch.
     */
    private HCHOStatusResult hchoStatusResult;
    // 用于存放 HCHOStatusResult 内的  TopValue 对象集合
    private List<HCHOStatusResult.TopValue> list = new ArrayList<HCHOStatusResult.TopValue>();
    //设置动画
    private LinearInterpolator lin;
    private Animation operatingAnim;
    //背景布局
    private RelativeLayout backgroundLayout;
    // 设置标题
    private TextView titleText;
    // 设置通知提示的LinearLayout
    private LinearLayout notifyLayout;
    // 设置关闭通知提示的按钮
    private ImageView notfiyCloseButton;
    // 显示通知提醒
    private TextView notifyDesc;
    // 主TextView，显示当前甲醛的值
    private TextView hchoValueText;
    //显示当前甲醛浓度的阶段（良好，偏高，高）
    private TextView hchoValueDesc;
    // 更新甲醛值的按钮
    private ImageView hchoUpdateImage;
    // 删除日志的按钮
    private Button hchoDeleteLogButton;
    // 列表项高度（屏幕高度的6.9%）
    private int height;
    /**
     * Assigned in onCreate, where it also receives the navigation icon and back handler.
     */
    private Toolbar toolbar;
    //线程 Handler 的更新 UI的常量
    private static final int UPDATE_UI_CODE = 1;


    //创建一个Handler 对象
    private Handler handler = new Handler() {
        // Only UPDATE_UI_CODE is handled, and its obj must be an HCHOStatusResult; any other what
        // value is ignored.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == UPDATE_UI_CODE) {
                HCHOStatusResult hchoStatusResult = (HCHOStatusResult) msg.obj;
                resetUI(hchoStatusResult);
                Toast.makeText(HCHOMainActivity.this, "刷新成功", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hcho_main);
        //初始化Toolbar
        toolbar = (Toolbar) findViewById(R.id.joker_hcho_main_toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        toolbar.setNavigationIcon(R.drawable.joker_back_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        //提取登陆的用户账号
        SharedPreferences sharedPreferences = getSharedPreferences("SmartGateway", MODE_PRIVATE);
        // Credentials are read once here and reused for every request on this screen; the defaults
        // here are empty strings.
        phone = sharedPreferences.getString("phone", "");
        String encryptPass = sharedPreferences.getString("password", "");
        password = AESEncryptor.decryptLocal(encryptPass);

        //从 Intent 中获取 传递过来的网关序列号以及子设备UUID
        Intent intent = getIntent();
        serial = intent.getStringExtra("serial");
        uuid = intent.getStringExtra("uuid");
        type = intent.getStringExtra("type");
        // With no "type" extra, the type becomes "bind" only when the "bind_phone" extra equals
        // the stored phone; otherwise it stays null, which resetUI treats as not bound.
        if (type == null) {
            String bindPhone = intent.getStringExtra("bind_phone");
            //读取保存的用户手机号
            SharedPreferences sp = getSharedPreferences("SmartGateway", MODE_PRIVATE);
            String bphone = sp.getString("phone", "null");
            if (bindPhone != null && bindPhone.equals(bphone)) {
                type = "bind";
            }
        }

        // setHeight must run before initViews, because the adapter receives height when it is
        // constructed.
        setHeight();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including after returning from the more screen; the result is
        // drawn without checking its state, and a WebApiException shows a toast and closes the
        // screen.
        try {
            //封装json数据
            GatewayDevice gatewayDevice = new GatewayDevice(phone, password, serial, uuid);
            //把json数据转化为String类型
            String json = JsonUtil.objectToJson(gatewayDevice);
            //把String类型的json数据进行加密
            String param = AESEncryptor.encrypt(json);
            //发送的路径是 /sub/HCHO_status
            hchoStatusResult = WebApiUtil
                    .request("/sub/HCHO_status", WebApi.HCHO_STATUS_RESUTL, param);
            //把 hchoStatusResult 设置到当前界面中
            resetUI(hchoStatusResult);
        } catch (WebApiException e) {
            e.printStackTrace();
            Toast.makeText(this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
            //返回上一个界面
            finish();
        }
    }

    private void initViews() {
        // 初始化背景
        backgroundLayout = (RelativeLayout) findViewById(R.id.joker_hcho_background);
        //初始化标题文本
        titleText = (TextView) findViewById(R.id.joker_hcho_main_title);
        //初始化通知布局
        notifyLayout = (LinearLayout) findViewById(R.id.joker_hcho_notify_layout);
        // 初始化 通知提示的关闭按钮
        notfiyCloseButton = (ImageView) findViewById(R.id.joker_hcho__notify_close);
        // 初始化通知提示文本
        notifyDesc = (TextView) findViewById(R.id.joker_hcho_notify_desc);
        // 初始化主内容的文本
        hchoValueText = (TextView) findViewById(R.id.joker_hcho_value);
        hchoValueDesc = (TextView) findViewById(R.id.joker_hcho_value_desc);
        // 初始化删除日志按钮
        hchoDeleteLogButton = (Button) findViewById(R.id.joker_hcho_delete_log);
        // 初始化当前甲醛值在所有甲醛值中的排列情况
        hchoTopValuesListView = (ListView) findViewById(R.id.joker_hcho_top_values);
        // 初始化 更新按钮以及设置事件
        hchoUpdateImage = (ImageView) findViewById(R.id.joker_hcho_update);

        // The activity itself is the one click listener for these three views; onClick dispatches
        // by view id.
        notfiyCloseButton.setOnClickListener(this);
        hchoDeleteLogButton.setOnClickListener(this);
        hchoUpdateImage.setOnClickListener(this);
        //ListView设置适配器
        adapter = new HCHOTopValuesAdapter(this, list, height);
        hchoTopValuesListView.setAdapter(adapter);

        //设置动画
        operatingAnim = AnimationUtils.loadAnimation(this, R.anim.sk_round);
        lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);

        // 获取 通知提示布局的参数
        ViewGroup.LayoutParams params = notifyLayout.getLayoutParams();
        //设置比例为6.0
        params.height = LengthUtil.getRatioHeight(this, 6.0f);
        //重新设置通知警示布局
        notifyLayout.setLayoutParams(params);

    }

    /**
     * @param hchoStatusResult 从服务器中获取到的实例对象
     */
    private void resetUI(HCHOStatusResult hchoStatusResult) {
        //设置 标题
        titleText.setText(hchoStatusResult.getName());

        //设置 通知提示布局是否显示
        if (hchoStatusResult.getNow_temp() >= 40f) {
            // The upper bound is inclusive: a temperature of 40.0 shows this notice and 39.9 does
            // not.
            notifyDesc.setText("环境温度过高，可能会影响检测准确性");
            notifyLayout.setVisibility(View.VISIBLE);
        } else if (hchoStatusResult.getNow_temp() <= -10f) {
            notifyDesc.setText("环境温度过低，可能会影响检测准确性");
            notifyLayout.setVisibility(View.VISIBLE);
        } else {
            // Temperatures from -9.9 to 39.9 hide the notice, and a notice the user closed
            // reappears on the next redraw if the value is still out of range.
            notifyLayout.setVisibility(View.GONE);
        }
        // 设置主TextView	显示 当前甲醛值的多少
        hchoValueText.setText(hchoStatusResult.getNow_value() + "");

        // 根据当前甲醛值设置背景和描述，描述后附当前温度

        //使用DecimalFormat格式化数字   保留2位小数点  后面不够2位的补0
        DecimalFormat df = new DecimalFormat("0.00");
        // The "0.00" pattern pads or rounds to two decimals, for example 25.5 gives "25.50" and -3
        // gives "-3.00".
        String tempString = " 当前室温：" + df.format(hchoStatusResult.getNow_temp()) + "℃";

        // Bands are below 0.08 for green, 0.08 up to but not including 0.5 for yellow, and 0.5 or
        // more for red; for example, 0.08 is yellow and 0.5 is red.
        if (hchoStatusResult.getNow_value() < 0.08) {
            // 设置背景
            backgroundLayout.setBackgroundResource(R.color.sub_color_green);
            hchoValueDesc.setText("甲醛浓度：良好 " + tempString);
        } else if (hchoStatusResult.getNow_value() >= 0.08 && hchoStatusResult.getNow_value() < 0.5) {
            // 设置背景
            backgroundLayout.setBackgroundResource(R.color.sub_color_yellow);
            hchoValueDesc.setText("甲醛浓度：偏高 " + tempString);
        } else if (hchoStatusResult.getNow_value() >= 0.5) {
            // 设置背景
            backgroundLayout.setBackgroundResource(R.color.sub_color_red);
            hchoValueDesc.setText("甲醛浓度：高   " + tempString);
        }

        // 设置 删除日志按钮 是否显示
        if ("bind".equals(type)) {
            // Visibility is recomputed on every redraw from the type fixed in onCreate.
            hchoDeleteLogButton.setVisibility(View.VISIBLE);
        } else {
            hchoDeleteLogButton.setVisibility(View.INVISIBLE);
        }

        // Clearing and refilling keeps the same list instance the adapter holds; getTopValue must
        // be non-null, since addAll throws on null.
        list.clear();
        list.addAll(hchoStatusResult.getTopValue());
        adapter.notifyDataSetChanged();
    }

    private void setHeight() {
        // For a display 1920 pixels high, the row height is 1920 / 100.0 * 6.9 = 132.48, truncated
        // to 132.
        WindowManager manager = getWindowManager();
        Display display = manager.getDefaultDisplay();
        int windowHeight = display.getHeight();
        // 屏幕高度的6.9%占比
        height = (int) (windowHeight / 100.0 * 6.9);
    }

    /**
     * 设置Toolbar 的更多按钮
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_hcho, menu);
        // Returning true makes the inflated menu visible in the toolbar.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean handled = true;
        // Only the more item is handled here; every other item goes to the superclass, whose
        // return value is passed back.
        if (id == R.id.joker_hcho_more) {
            Intent intent = new Intent(this, HCHOMoreActivity.class);
            //设备添加信息（网关序列号，UUID ，状态，版本号，设备名称）
            intent.putExtra("serial", serial);
            intent.putExtra("uuid", uuid);
            intent.putExtra("type", type);
            // Reads from the result saved by onResume, so that fetch must have succeeded before
            // the menu is used.
            intent.putExtra("version", hchoStatusResult.getVersion());
            intent.putExtra("name", hchoStatusResult.getName());
            startActivity(intent);
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.joker_hcho_update:
                //获取到服务器数据并且更新UI界面
                try {
                    // Unlike onResume, a failure here shows a toast and keeps the screen open.
                    updateValues();
                } catch (WebApiException e) {
                    Toast.makeText(this, "网络错误", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                break;
            case R.id.joker_hcho_delete_log:
                // 删除 甲醛信息记录
                deleteLog();
                break;
            case R.id.joker_hcho__notify_close:
                // 关闭 通知提醒布局
                notifyLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * 向服务器发送请求 请求删除 甲醛信息记录
     */
    private void deleteLog() {
        // The server request is sent only from the right button; the left button just closes the
        // dialog.
        final NormalDialog dialog = new NormalDialog(this, "是否删除记录", "该操作将会清除此设备所有记录的分值，请问是否删除？", "取消", "删除");
        dialog.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    //封装json数据
                    GatewayDevice gatewayDevice = new GatewayDevice(phone, password, serial, uuid);
                    //把json数据转化为String类型
                    String json = JsonUtil.objectToJson(gatewayDevice);
                    //把String类型的json数据进行加密
                    String param = AESEncryptor.encrypt(json);
                    //发送的路径是 /sub/HCHO_clear
                    Result result = WebApiUtil
                            .request("/sub/HCHO_clear", WebApi.DEFULT_RESULT, param);
                    // On success only the local list is emptied; the current value, colour band
                    // and notice stay as drawn, and a WebApiException is printed without a toast.
                    if (result.getState().equals("success")) {
                        list.clear();
                        adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(HCHOMainActivity.this, result.getReason(), Toast.LENGTH_SHORT).show();
                    }
                } catch (WebApiException e) {
                    e.printStackTrace();
                }

                // The dialog closes after every outcome of the request, including an exception.
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * 用于请求获取服务器中的数据，并且显示到当前界面上
     */
    private void updateValues() throws WebApiException {
        //封装json数据
        GatewayDevice gatewayDevice = new GatewayDevice(phone, password, serial, uuid);
        //把json数据转化为String类型
        String json = JsonUtil.objectToJson(gatewayDevice);
        //把String类型的json数据进行加密
        String param = AESEncryptor.encrypt(json);
        //发送的路径是 /sub/HCHO_status
        HCHOStatusResult result = WebApiUtil
                .request("/sub/HCHO_status", WebApi.HCHO_STATUS_RESUTL, param);
        // A successful result is drawn one second later by the Handler, which also shows the
        // success toast; a failed state shows its reason immediately.
        if (result.getState().equals("success")) {
            Message message = new Message();
            message.what = UPDATE_UI_CODE;
            //把结果 添加到message 对象中
            message.obj = result;
            //延迟发送Message
            this.handler.sendMessageDelayed(message, 1000);
        } else {
            Toast.makeText(this, result.getReason(), Toast.LENGTH_SHORT).show();
            // What 0 matches no branch in handleMessage, so this message triggers no redraw.
            handler.sendEmptyMessage(0);
        }
    }
}
