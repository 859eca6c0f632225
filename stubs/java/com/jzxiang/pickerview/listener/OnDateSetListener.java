// Stand-in for the com.jzxiang.pickerview library (not on any registry here): only what the app calls.
package com.jzxiang.pickerview.listener;

import com.jzxiang.pickerview.TimePickerDialog;

public interface OnDateSetListener {
    void onDateSet(TimePickerDialog timePickerDialog, long millseconds);
}
