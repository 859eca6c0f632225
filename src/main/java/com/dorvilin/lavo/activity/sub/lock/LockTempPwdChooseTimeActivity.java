/*
 * Lets the user pick an end time as an offset from the current minute: 0 to 29 days plus 0 to 23
 * hours. The result goes back to the caller as "end" in yyyy-MM-dd HH:mm:ss form. Each of the two
 * wheels writes its own offset field and calls flashEndTime, which recomputes the end time and the
 * label. The confirm action refuses a zero offset.
 */
package com.dorvilin.lavo.activity.sub.lock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvilin.lavo.BaseActivity;
import com.dorvilin.lavo.R;
import com.dorvilin.lavo.activity.view.SkTimePickerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class LockTempPwdChooseTimeActivity extends BaseActivity
{
    /**
     * Fixed once in onCreate, so every offset is measured from when the screen opened, not from
     * when a wheel moves.
     */
    String now_time;//现在时间
    String end_time;//结束时间
    int int_day;//间隔天数
    int int_hour;//间隔时
    Calendar end_time_cal;
    SkTimePickerView day;
    SkTimePickerView hour;
    TextView show;
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        end_time_cal = Calendar.getInstance();
        setContentView(R.layout.activity_lock_temp_pwd_choose_time);

        //创建自定义标题
        Toolbar toolbar = (Toolbar) findViewById(R.id.sk_toolbar_lock_temp_pwd_choose_time);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.joker_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        day = (SkTimePickerView) findViewById(R.id.sk_timepicker_lock_temp_pwd_choose_time_day);
        hour = (SkTimePickerView) findViewById(R.id.sk_timepicker_lock_temp_pwd_choose_time_hour);
        show = (TextView) findViewById(R.id.sk_textlock_temp_pwd_choose_time_show);

        Calendar now_time_cal = Calendar.getInstance();
        now_time_cal.set(Calendar.SECOND,0);
        now_time = sdf.format(now_time_cal.getTime());
        end_time = now_time;

        // Labels run "00" to "29" for days and "00" to "23" for hours; Integer.valueOf reads "07"
        // as 7, so the list position equals the value.
        List<String> day_data = new ArrayList<>();
        for (int i = 0 ; i < 10 ; i++)
        {
            day_data.add("0" + i);
        }
        for (int i = 10 ; i < 30 ; i++)
        {
            day_data.add("" + i);
        }
        day.setData(day_data);
        day.setOnSelectListener(new SkTimePickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {

                int_day = Integer.valueOf(text);
                flashEndTime();
            }
        });
        // Selects the last day entry and also sets int_day directly, so the defaults do not depend
        // on the listener firing; the defaults are 29 days and 23 hours.
        day.setSelected(29);
        int_day = 29;

        List<String> hour_data = new ArrayList<>();
        for (int i = 0 ; i < 10 ; i++)
        {
            hour_data.add("0" + i);
        }
        for (int i = 10 ; i < 24 ; i++)
        {
            hour_data.add("" + i);
        }
        hour.setData(hour_data);
        hour.setOnSelectListener(new SkTimePickerView.onSelectListener() {
            @Override
            public void onSelect(String text)
            {
                int_hour = Integer.valueOf(text);
                flashEndTime();
            }
        });

        hour.setSelected(23);
        int_hour = 23;
        // Computes the end time and the label once for the defaults before the user touches either
        // wheel.
        flashEndTime();
    }
    /**
     * Re-parses now_time on every call so that offsets replace earlier ones instead of piling up
     * on end_time_cal. For example, 08:15 plus 2 days and 20 hours gives 04:15 three days later,
     * shown as "MM月dd日 04:15".
     */
    private void flashEndTime()
    {
        Date date = null;
        try
        {
            date = sdf.parse(now_time);
            end_time_cal.setTime(date);
            end_time_cal.add(Calendar.DAY_OF_MONTH,int_day);
            end_time_cal.add(Calendar.HOUR,int_hour);
            end_time = sdf.format(end_time_cal.getTime());
            // Takes month and day from the date part and hour and minute from the time part of the
            // formatted string, leaving out year and seconds.
            show.setText(end_time.split(" ")[0].split("-")[1] + "月" + end_time.split(" ")[0].split("-")[2] + "日 " + end_time.split(" ")[1].split(":")[0] + ":" + end_time.split(" ")[1].split(":")[1]);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_lock_temp_pwd_choose_time, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == R.id.action_settings)
        {
            // A zero offset would make the end equal to the start, so it is refused and the screen
            // stays open.
            if (int_day == 0 && int_hour == 0)
            {
                Toast.makeText(this, "请选择有效时间", Toast.LENGTH_SHORT).show();
            }
            else
            {
                Intent intent = new Intent();
                intent.putExtra("end", end_time);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
