/*
 * Fills each row of a list of lock passwords from a LockValidPwdInfo: the row height is set from
 * the screen height, and the backgrounds alternate by position. The index is shown zero-padded to
 * three digits, and an empty name shows a placeholder in a dimmed colour. A row view that the list
 * passes back is reused rather than inflated again.
 */
package com.dorvilin.lavo.activity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvilin.lavo.R;
import com.dorvilin.lavo.viewbean.LockValidPwdInfo;

import java.util.List;

public class ValidPwdAdapter extends ArrayAdapter<LockValidPwdInfo> {

    private LayoutInflater mInflater = null;
    private Context context;


    public ValidPwdAdapter(Context context, List<LockValidPwdInfo> objects) {
        super(context, 0, objects);
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        // Inflates only when the list has no recycled row, so a reused row keeps its earlier texts
        // and colours until they are set below.
        if(convertView==null){
            convertView = mInflater.inflate(
                    R.layout.listview_lock_valid_pwd_manager, null);
        }

        //获取屏幕高度
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getMetrics(dm);

        int widthPixels = dm.widthPixels;
        int height=dm.heightPixels;
        //设置listview item高度
        ViewGroup.LayoutParams linearParams =convertView.getLayoutParams();
        // Inflating with a null parent leaves the row without layout params, so new full-width
        // ones are made here before the height is set.
        if (linearParams == null) {
            linearParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 0);
        }
        // The integer division runs first, so a 1920-pixel screen gives 1920/100 = 19, then 19 *
        // 7.6 = 144.4, cast down to a 144-pixel row.
        linearParams.height = (int) ((height/100)*7.6);// 控件的高强制设成
        convertView.setLayoutParams(linearParams);

        LinearLayout layout_background = (LinearLayout) convertView.findViewById(R.id.sk_layout_listview_valid_pwd_manager_background);
        // Even positions get the first background and odd positions the second, so neighbouring
        // rows differ.
        if(position%2==0){
            layout_background.setBackgroundResource(R.drawable.sk_background_buttom_valid_view_1);
        }else{
            layout_background.setBackgroundResource(R.drawable.sk_background_buttom_valid_view_2);
        }






        LockValidPwdInfo input =getItem(position);
        TextView text_index =(TextView) convertView.findViewById(R.id.sk_text_listview_lock_valid_pwd_manager_index);
        String index_value = intToString(input.getIndex());
        text_index.setText(index_value);
        TextView text_name = (TextView) convertView.findViewById(R.id.sk_text_listview_lock_valid_pwd_manager_name);
        System.out.println(input);
        if(input.getName()!=null){
            // An empty name shows a placeholder, and both texts take a more transparent black than
            // a named row does.
            if(input.getName().equals("")){
                text_name.setText("(空)");
                text_index.setTextColor(Color.parseColor("#66000000"));
                text_name.setTextColor(Color.parseColor("#66000000"));
            }else{
                text_name.setText(input.getName());
                text_index.setTextColor(Color.parseColor("#DE000000"));
                text_name.setTextColor(Color.parseColor("#DE000000"));
            }
        }else{
            // A null name shows no text, so a reused row keeps no earlier name or dimming.
            text_name.setText("");
            text_index.setTextColor(Color.parseColor("#DE000000"));
        }


        return convertView;
    }
    /**
     * Pads the index to three digits, so 5 gives "005" and 42 gives "042"; zero, negatives and
     * values of 100 or more give an empty string, leaving the index cell blank.
     */
    private String intToString(int input){
        String result="";
        if(input>0&&input<10){
            result="00"+input;
        }else if(input>=10&&input<100){
            result="0"+input;
        }
        return result;
    }
}
