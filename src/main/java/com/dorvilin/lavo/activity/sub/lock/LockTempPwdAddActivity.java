/*
 * Lets the user set up a temporary password for one door lock, then sends it to the server as
 * either a new password or a reset. onCreate fills in defaults: start is the current minute, end
 * is one month later and use mode is 1. It also wires the rows for name, end time, mode and a
 * random-password button. The menu action checks the typed password and opens
 * LockManagerPwdActivity. When that screen returns a manager password, a worker thread fetches the
 * gateway's RSA public key and encrypts the password details with it. It then posts them to the
 * create or the reset endpoint and, on success, hands a result bundle back to the caller and
 * finishes. The fields name, temp_pwd, start, end and mode are shared state: the UI handlers write
 * them and the worker thread reads them.
 */
package com.dorvilin.lavo.activity.sub.lock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvilin.lavo.BaseActivity;
import com.dorvilin.lavo.R;
import com.dorvilin.lavo.activity.view.WaitingDialog;
import com.dorvilin.lavo.bean.request.UserGatewayInfo;
import com.dorvilin.lavo.bean.request.sub.LockCreateTempPwdBean;
import com.dorvilin.lavo.bean.result.GatewayRsaResult;
import com.dorvilin.lavo.bean.result.Result;
import com.dorvilin.lavo.util.AESEncryptor;
import com.dorvilin.lavo.util.Base64;
import com.dorvilin.lavo.util.JsonUtil;
import com.dorvilin.lavo.util.RSAUtil;
import com.dorvilin.lavo.webapi.WebApiException;
import com.dorvilin.lavo.webapi.WebApiUtil;
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;

import java.security.PublicKey;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class LockTempPwdAddActivity extends BaseActivity implements OnDateSetListener
{
    WaitingDialog dialog_wait;//等待Dialog
    String name = "未命名";//密码名称
    String temp_pwd;//临时密码
    String start;//开始时间
    String end;//结束时间
    /**
     * 1 means single use and -1 means unlimited, as set in SelectModePopup; the value is sent to
     * the server as "times".
     */
    int mode = 1;//使用次数
    String uuid;//所属门锁id（uuid）
    String serial;//所属门锁SN号
    /**
     * Only "addtemppassword" and "resettemppassword" are acted on in onOptionsItemSelected; with
     * any other value the confirm action opens nothing.
     */
    String type;//添加临时密码or重置临时密码标识
    TextView text_name;
    TextView text_end;
    TextView text_mode;
    EditText edit_temp_pwd;
    Button button_random;
    TimePickerDialog mDialogAll;
    /**
     * Every start and end value sent to the server is in this format, whichever way the end time
     * was picked.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Request codes that onActivityResult uses to tell the four child screens apart; codes 3 and 4
     * share one code path and differ only in the endpoint they post to.
     */
    private static final int CHANGE_NAME = 1;
    private static final int CHANGE_TIME = 2;
    private static final int ADD_GET_MANAGER_PWD = 3;
    private static final int RESET_GET_MANAGER_PWD = 4;

    /**
     * Created with the activity on the UI thread, so runnables posted from the request thread
     * (dialog dismissal, toasts) run on the UI thread.
     */
    Handler myHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_temp_pwd_add);

        //创建自定义标题
        Toolbar toolbar = (Toolbar) findViewById(R.id.sk_toolbar_lock_temp_pwd_add);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.joker_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //获取传入的门锁id
        Intent intent = getIntent();
        serial = intent.getStringExtra("serial");
        uuid = intent.getStringExtra("uuid");
        type = intent.getStringExtra("type");
        temp_pwd = "";
        text_name = (TextView) findViewById(R.id.sk_text_lock_temp_pwd_add_name);
        text_end = (TextView) findViewById(R.id.sk_text_lock_temp_pwd_add_end);
        text_mode = (TextView) findViewById(R.id.sk_text_lock_temp_pwd_add_mode);
        edit_temp_pwd = (EditText) findViewById(R.id.sk_edit_lock_temp_pwd_add_input1);
        button_random = (Button) findViewById(R.id.sk_button_lock_temp_pwd_add_random);

        //创建等待框
        dialog_wait = new WaitingDialog(LockTempPwdAddActivity.this);
        //设置名称、结束时间
        text_name.setText(name);
        // Seconds are zeroed so start falls on a whole minute; for example 14:37:52 becomes
        // 14:37:00, and end is the same minute one calendar month later.
        Calendar now_date = Calendar.getInstance();
        now_date.set(Calendar.SECOND, 0);
        start = sdf.format(now_date.getTime());
        now_date.add(Calendar.MONTH,1);
        end = sdf.format(now_date.getTime());

        // The picker cannot go earlier than the current time, opens at the default end, and
        // reports the chosen time to onDateSet.
        mDialogAll = new TimePickerDialog.Builder()
                .setCallBack(this)
                .setCancelStringId(getResources().getString(R.string.str_cancel_button_name))
                .setSureStringId(getResources().getString(R.string.str_sure_button_name))
                .setTitleStringId(getResources().getString(R.string.str_TimePicker_LossTime))
                .setCyclic(false)
                .setMinMillseconds(System.currentTimeMillis())
                .setCurrentMillseconds(now_date.getTimeInMillis())
                .setThemeColor(getResources().getColor(R.color.timepicker_dialog_bg))
                .setType(Type.ALL)
                .setWheelItemTextNormalColor(getResources().getColor(R.color.timetimepicker_default_text_color))
                .setWheelItemTextSelectorColor(getResources().getColor(R.color.timepicker_toolbar_bg))
                .setWheelItemTextSize(12)
                .build();

        text_end.setText(end);
        // mode always starts as 1 here, so the single-use label is shown first.
        if (mode == 1)
        {
            text_mode.setText("单次失效");
        }
        else
        {
            text_mode.setText("无限次数");
        }
        LinearLayout change_name = (LinearLayout) findViewById(R.id.sk_layout_lock_temp_pwd_add_name);
        change_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(getBaseContext(),LockTempModifyNameActivity.class);
                intent.putExtra("name",name);
                startActivityForResult(intent, CHANGE_NAME);
            }
        });
        LinearLayout change_time = (LinearLayout) findViewById(R.id.sk_layout_lock_temp_pwd_add_time);
        change_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                mDialogAll.show(getSupportFragmentManager(), "all");
            }
        });
        // A long press picks the end as days and hours from now instead (CHANGE_TIME reads "end").
        change_time.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v)
            {
                startActivityForResult(new Intent(getBaseContext(), LockTempPwdChooseTimeActivity.class), CHANGE_TIME);
                return true;
            }
        });
        LinearLayout change_mode = (LinearLayout) findViewById(R.id.sk_layout_lock_temp_pwd_add_mode);
        change_mode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                SelectModePopup();
            }
        });
        // The random button appears only after the password field has been tapped.
        edit_temp_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                button_random.setVisibility(View.VISIBLE);
            }
        });
        button_random.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // nextInt(1000000) gives 0 to 999999 and %06d pads it to six digits; for example
                // 4071 becomes "004071", which always passes the 4 to 16 digit check.
                edit_temp_pwd.setText(String.format("%06d",new SecureRandom().nextInt(1000000)));
                edit_temp_pwd.setSelection(edit_temp_pwd.getText().length());
            }
        });
    }

    @Override
    public void onDateSet(TimePickerDialog timePickerDialog, long millseconds)
    {
        // end keeps the machine format for the request, while the label shows the same moment in
        // the Chinese year/month/day format.
        Date d = new Date(millseconds);
        end = sdf.format(d);
        SimpleDateFormat sdfChina = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
        text_end.setText(sdfChina.format(d));
    }

    /**
     * Shows a full-screen popup over the window. Each option sets mode and the label together and
     * then closes the popup. Tapping the background closes it and leaves mode unchanged.
     */
    private void SelectModePopup()
    {
        View popview = LayoutInflater.from(this).inflate(R.layout.popup_lock_temp_times_settings, null);

        TextView text_many = (TextView) popview.findViewById(R.id.lock_temp_times_many);
        TextView text_single = (TextView) popview.findViewById(R.id.lock_temp_times_single);
        ImageView back = (ImageView) popview.findViewById(R.id.sk_image_popup_temp_pwd_mode_background);
        final PopupWindow popupWindow = new PopupWindow(popview, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                popupWindow.dismiss();
            }
        });

        text_many.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                mode = -1;
                text_mode.setText("无限次数");
                popupWindow.dismiss();
            }
        });

        text_single.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                mode = 1;
                text_mode.setText("单次失效");
                popupWindow.dismiss();
            }
        });
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {

        getMenuInflater().inflate(R.menu.menu_lock_temp_pwd_add, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if (id == R.id.action_settings)
        {
            // An empty field and a malformed one get different messages; the format check runs
            // only on a non-empty value.
            if (!edit_temp_pwd.getText().toString().equals(""))
            {
                // matches() must cover the whole string, so "123" (too short) and "12a4"
                // (non-digit) both fail.
                if (edit_temp_pwd.getText().toString().matches("[0-9]{4,16}"))
                {
                    // Stored now because the request thread reads temp_pwd later, after the
                    // manager-password screen returns.
                    temp_pwd = edit_temp_pwd.getText().toString();
                    Intent intent = new Intent(getBaseContext(), LockManagerPwdActivity.class);
                    if ("resettemppassword".equals(type))
                    {
                        intent.putExtra("type", "resettemppassword");
                        intent.putExtra("serial", serial);
                        intent.putExtra("uuid", uuid);
                        startActivityForResult(intent, RESET_GET_MANAGER_PWD);
                    }
                    else if ("addtemppassword".equals(type))
                    {
                        intent.putExtra("type", "addtemppassword");
                        intent.putExtra("serial", serial);
                        intent.putExtra("uuid", uuid);
                        startActivityForResult(intent, ADD_GET_MANAGER_PWD);
                    }
                }
                else
                {
                    Toast.makeText(getBaseContext(),"密码为4-16位",Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                Toast.makeText(getBaseContext(),"请输入临时密码",Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so cancelling any child screen leaves every field as it was.
        switch (resultCode)
        {
            //点击确认建返回
            case Activity.RESULT_OK:
                switch (requestCode)
                {
                    case CHANGE_NAME:
                        name = data.getStringExtra("name");
                        text_name.setText(name);
                        break;
                    case CHANGE_TIME:
                        // The choose-time screen returns end already formatted as yyyy-MM-dd
                        // HH:mm:ss, so the label shows that raw form instead of the Chinese
                        // format.
                        end = data.getStringExtra("end");
                        text_end.setText(end);
                        break;
                    case ADD_GET_MANAGER_PWD:
                    case RESET_GET_MANAGER_PWD:
                        // The extra key "magerpwd" must match the key the manager-password screen
                        // writes.
                        final String magerpwd = data.getStringExtra("magerpwd");
                        SharedPreferences sp = getSharedPreferences("SmartGateway", Context.MODE_PRIVATE);
                        // The literal string "null" is the default that marks a missing stored
                        // value; the worker thread checks for it before sending anything.
                        final String phone = sp.getString("phone", "null");
                        final String pwd = sp.getString("password", "null");

                        dialog_wait.show();
                        // Network calls run off the UI thread, as Android requires. Every UI
                        // change from this thread goes through myHandler, which also closes the
                        // waiting dialog on each exit path.
                        new Thread()
                        {
                            @Override
                            public void run()
                            {
                                super.run();
                                // If either stored credential is missing (the "null" default), no
                                // request is sent and the user is asked to log in again.
                                if (!phone.equals("null") && !pwd.equals("null"))
                                {
                                    // The saved password is kept encrypted locally and is
                                    // decrypted before it goes into the request beans.
                                    String password = AESEncryptor.decryptLocal(pwd);

                                    try
                                    {
                                        UserGatewayInfo info = new UserGatewayInfo(phone, password, serial);
                                        String param = AESEncryptor.encrypt(JsonUtil.objectToJson(info));
                                        // First request: sends the account and gateway serial,
                                        // AES-encrypted, and gets back the gateway's RSA public
                                        // key.
                                        final GatewayRsaResult rsa_result = (GatewayRsaResult) WebApiUtil.requestHttps(getBaseContext(), "/gw/gateway_rsa", GatewayRsaResult.class, param);
                                        if (rsa_result.getState().equals("success"))
                                        {
                                            String rsa = rsa_result.getRsa();
                                            PublicKey pk = RSAUtil.loadPublicKey(rsa);
                                            // Plaintext in form-encoded style holding the manager
                                            // password, the new password, the validity window and
                                            // the use count; only this string is RSA-encrypted.
                                            String sendtext= "managerpwd=" + magerpwd + "&newpwd=" + temp_pwd + "&starttime="+start+"&endtime="+end+"&times="+mode;
                                            byte[] rawparam = RSAUtil.encryptData(sendtext.getBytes(),pk);
                                            // The RSA ciphertext is Base64-encoded and any spaces
                                            // are stripped before it goes into the JSON bean.
                                            String finalparam = Base64.encode(rawparam).replace(" ","");
                                            // The bean carries the account, lock and display
                                            // fields alongside the RSA-protected payload, and the
                                            // whole JSON is then AES-encrypted for transport.
                                            String param2 = JsonUtil.objectToJson(new LockCreateTempPwdBean(phone,password,serial,uuid,name,start, end,mode,finalparam));
                                            Result result;
                                            // The request code from the manager-password screen
                                            // picks the endpoint: create for an add, reset
                                            // otherwise.
                                            if (requestCode == ADD_GET_MANAGER_PWD)
                                            {
                                                result = (Result) WebApiUtil.requestHttps(getBaseContext(), "/sub/lock_create_temp", Result.class, AESEncryptor.encrypt(param2));
                                            }
                                            else
                                            {
                                                result = (Result) WebApiUtil.requestHttps(getBaseContext(), "/sub/lock_reset_temp", Result.class, AESEncryptor.encrypt(param2));
                                            }
                                            if (result.getState().equals("success"))
                                            {
                                                // The caller gets the password, name, end time and
                                                // mode in a bundle under "sharebundle".
                                                Intent intent = new Intent();
                                                Bundle mBundle = new Bundle();
                                                mBundle.putString("password", temp_pwd);
                                                mBundle.putString("name", name);
                                                mBundle.putString("time", end);
                                                mBundle.putInt("mode",mode);
                                                intent.putExtra("sharebundle", mBundle);
                                                setResult(Activity.RESULT_OK,intent);

                                                myHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // The dismissal is queued before finish() is called,
                                                        // so the waiting dialog is closed while the activity
                                                        // winds down.
                                                        dialog_wait.dismiss();
                                                    }
                                                });
                                                finish();
                                            }
                                            else
                                            {
                                                // result is assigned in both branches above and so
                                                // is not effectively final; this final copy lets the
                                                // runnable read it.
                                                final Result result1 = result;
                                                myHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        dialog_wait.dismiss();
                                                        Toast.makeText(getBaseContext(),result1.getReason(),Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                            }
                                        }
                                        else
                                        {
                                            myHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    dialog_wait.dismiss();
                                                    Toast.makeText(getBaseContext(), rsa_result.getReason(), Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }
                                    }
                                    catch (WebApiException e)
                                    {
                                        e.printStackTrace();
                                        myHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                dialog_wait.dismiss();
                                                Toast.makeText(getBaseContext(), "网络连接失败，请联网重试", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                        myHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                dialog_wait.dismiss();
                                                Toast.makeText(getBaseContext(), "程序错误", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                }
                                else
                                {
                                    // Reached when either stored credential is missing; nothing is
                                    // sent and the user is told to log in again.
                                    myHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            dialog_wait.dismiss();
                                            Toast.makeText(getBaseContext(), "帐号信息缺失，请重新登录", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }
                        }.start();
                        break;

                    default:
                        break;
                }
            default:
                break;
        }
    }
}
