/*
 * Lets the user pick how a scene is triggered and hands the choice back to the caller as the
 * extras "type" and "starttime". Choosing manual returns at once with an empty start time;
 * choosing automatic opens a popup of two cycling wheels for hour and minute. The hour and min
 * fields are the state shared by the whole flow: initViews seeds them from an incoming automatic
 * start time, the wheel listeners overwrite them as the user scrolls, and the confirm button
 * passes them to getTime, which builds the full timestamp and finishes the activity.
 */
package com.dorvilin.lavo.activity.scene;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvilin.lavo.BaseActivity;
import com.dorvilin.lavo.R;
import com.dorvilin.lavo.activity.view.CycleWheelView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SceneTypeSelectorActivity extends BaseActivity implements View.OnClickListener,
        SkHourMinuteSelectPopupWindow.GetTimeListener {

    /**
     * Incoming mode, "manually" or "automatic"; initViews calls equals on it, so the caller has to
     * supply it.
     */
    private String type;
    private String starttime;

    private Toolbar toolbar;

    private LinearLayout manuallyLayout;
    private LinearLayout automaticLayout;

    private TextView manuallyText;
    private TextView automaticText;
    private TextView automaticTime;

    private String phone;
    private String password;

    /**
     * Hour and minute used as the wheels' starting positions; they stay 0 unless an automatic
     * start time was passed in or a wheel has been scrolled.
     */
    private int hour = 0;
    private int min = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scene_type_selector);
        toolbar = (Toolbar) findViewById(R.id.joker_scene_type_toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        toolbar.setNavigationIcon(R.drawable.joker_back);
        toolbar.setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back navigation returns RESULT_CANCELED with no data intent.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        starttime = intent.getStringExtra("starttime");
        initViews();
    }

    private void initViews()
    {
        manuallyLayout=(LinearLayout) findViewById(R.id.joker_scene_type_manually_layout);
        automaticLayout=(LinearLayout) findViewById(R.id.joker_scene_type_automatic_layout);

        manuallyText=(TextView) findViewById(R.id.joker_scene_type_manually_text);
        automaticText=(TextView) findViewById(R.id.joker_scene_type_automatic_text);
        automaticTime=(TextView) findViewById(R.id.joker_scene_type_automatic_time);

        manuallyLayout.setOnClickListener(this);
        automaticLayout.setOnClickListener(this);

        automaticTime.setText("");

        // Highlights the current mode; any other type value leaves both labels in their default
        // colour and the time text empty.
        if(type.equals("manually"))
        {
            manuallyText.setTextColor(Color.parseColor("#FF679CE6"));
        }
        else if(type.equals("automatic"))
        {
            automaticText.setTextColor(Color.parseColor("#FF679CE6"));
            // starttime is read as "yyyy-MM-dd HH:mm:ss", the same shape getTime produces:
            // characters 11-12 hold the hour and 14-15 the minute, so a value ending in "
            // 08:30:00" shows "08:30" and sets hour 8 and min 30. A shorter string throws here.
            String hour=starttime.substring(11,13);
            String min=starttime.substring(14,16);
            automaticTime.setText(hour+":"+min);

            this.hour=Integer.parseInt(hour);
            this.min=Integer.parseInt(min);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            // Manual mode needs no time, so it returns immediately with an empty start time.
            case R.id.joker_scene_type_manually_layout:
                Intent intent=new Intent();
                intent.putExtra("type","manually");
                intent.putExtra("starttime","");
                setResult(RESULT_OK,intent);
                finish();
                break;
            case R.id.joker_scene_type_automatic_layout:
                SelectTimePopup();
                break;
            default:
                break;
        }
    }

    @Override
    public void getTime(int hour, int minute) {
        // Starts from the current date and time and replaces only hour and minute, so the seconds
        // stay as they are now. For example, choosing 7 and 5 gives today's date with "07:05"
        // followed by the current seconds.
        Calendar calendar= Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY,hour);
        calendar.set(Calendar.MINUTE,minute);
        Date date=calendar.getTime();
        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time=simpleDateFormat.format(date);
        System.out.println(time);
        Intent intent=new Intent();
        intent.putExtra("type","automatic");
        intent.putExtra("starttime",time);
        setResult(RESULT_OK,intent);
        finish();
    }

    private void SelectTimePopup()
    {
        View popview = LayoutInflater.from(this).inflate(R.layout.popup_hour_minute_select, null);
        CycleWheelView hour_wheel = (CycleWheelView) popview.findViewById(R.id.sk_scene_hour_wheel);
        CycleWheelView min_wheel = (CycleWheelView) popview.findViewById(R.id.sk_scene_min_wheel);
        Button button_cancel = (Button) popview.findViewById(R.id.sk_scene_cancel);
        Button button_confirm = (Button) popview.findViewById(R.id.sk_scene_confirm);
        ImageView back = (ImageView) popview.findViewById(R.id.sk_image_popup_scene_time_background);

        // Fills the screen and takes focus; together with the transparent background this lets the
        // back key and outside touches dismiss it.
        final PopupWindow popupWindow = new PopupWindow(popview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setFocusable(true);

        int i;
        List<String> hourData=new ArrayList<String>();
        // Labels "0" to "23" in order, so a wheel position equals the hour it shows; the minute
        // wheel below does the same with 0 to 59.
        for (i=0;i<24;i++) {
            hourData.add(""+i);
        }
        hour_wheel.setLabels(hourData);
        hour_wheel.setCycleEnable(true);
        hour_wheel.setSelection(10);
        // Starts the wheel at the stored hour, which is either the incoming start time's hour or
        // the last one scrolled to.
        hour_wheel.setSelection(hour);
        hour_wheel.setUnitString("时");
        hour_wheel.setShowBlock(true);


        List<String> minData=new ArrayList<String>();
        for(i=0;i<60;i++) {
            minData.add(""+i);
        }
        min_wheel.setLabels(minData);
        min_wheel.setCycleEnable(true);
        min_wheel.setSelection(10);
        min_wheel.setSelection(min);
        min_wheel.setUnitString("分");
        min_wheel.setShowBlock(false);

        hour_wheel.setOnWheelItemSelectedListener(new CycleWheelView.WheelItemSelectedListener() {
            @Override
            public void onItemSelected(View parent, int position, String label) {
                // Written on every scroll, not only on confirm, so cancelling still keeps the last
                // position for the next time the popup opens.
                hour=position;
            }
        });
        min_wheel.setOnWheelItemSelectedListener(new CycleWheelView.WheelItemSelectedListener() {
            @Override
            public void onItemSelected(View parent, int position, String label) {
                min=position;
            }
        });
        popupWindow.showAtLocation(toolbar, Gravity.CENTER, 0, 0);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        button_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first; getTime then sets the result and finishes the activity.
                popupWindow.dismiss();
                getTime(hour,min);
            }
        });
    }
}
