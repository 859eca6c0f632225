/*
 * Collects a feedback text and a contact entry and, when the menu item with id action_settings is
 * chosen, sends them with the stored phone number to /app/send_feedback. onCreate must run first,
 * because it binds the two EditText fields that commitFeedback reads. The request body is a
 * Feedback object that JsonUtil turns into JSON and AESEncryptor encrypts before
 * WebApiUtil.request sends it. A success status shows a toast and closes the screen; otherwise the
 * server's reason or a generic error message is shown.
 */
package com.dorvilin.lavo.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dorvilin.lavo.BaseActivity;
import com.dorvilin.lavo.R;
import com.dorvilin.lavo.bean.result.SkResult;
import com.dorvilin.lavo.util.AESEncryptor;
import com.dorvilin.lavo.util.JsonUtil;
import com.dorvilin.lavo.webapi.WebApiException;
import com.dorvilin.lavo.webapi.WebApiUtil;

public class FeedbackActivity extends BaseActivity {
    /**
     * Main feedback text field, bound in onCreate and read by commitFeedback.
     */
    EditText et;
    /**
     * Contact field; this and the feedback field must both be non-empty for a request to be sent.
     */
    EditText et_contact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        //设置toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.sk_toolbar_feedback);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.joker_back);
        // The navigation icon closes this activity instead of going up.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        et = (EditText) findViewById(R.id.sk_edittext_feedback_value);
        et_contact = (EditText) findViewById(R.id.sk_edit_feedback_contact);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_feedback, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The action_settings item in menu_feedback acts as the submit button; returning true
            // marks the selection as handled.
            commitFeedback();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void commitFeedback() {
        String value = et.getText().toString();
        String contact = et_contact.getText().toString();
        if (value != null && contact != null) {
            // If either field is empty, a toast asks for both and nothing is sent. Text made only
            // of spaces counts as filled, because only equality with the empty string is checked.
            if (value.equals("") || contact.equals("")) {
                Toast.makeText(FeedbackActivity.this, "请将反馈意见和联系方式填写完整", Toast.LENGTH_SHORT).show();
            } else {
                SharedPreferences sp = getSharedPreferences("SmartGateway",
                        MODE_PRIVATE);
                // When no phone is stored, getString returns the literal text "null". That text is
                // non-null, so it passes the check below.
                String phone = sp.getString("phone", "null");


                if (phone!=null) {
                    try {
                        // The Feedback object is converted to JSON, then encrypted, then passed as
                        // the request body; the reply is read as an SkResult.
                        SkResult result = WebApiUtil.request("/app/send_feedback", SkResult.class,
                                AESEncryptor.encrypt(JsonUtil.objectToJson(new Feedback(phone, value, contact))));
                        // A status of "success" shows a toast and finishes the screen; any other
                        // status shows the reason the server returned.
                        if (result.getStatus().equals("success")) {
                            Toast.makeText(FeedbackActivity.this,"提交成功",Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(FeedbackActivity.this,result.getReason(),Toast.LENGTH_SHORT).show();
                        }
                    } catch (WebApiException e) {
                        e.printStackTrace();
                        Toast.makeText(FeedbackActivity.this,"程序出错，请稍后再试。",Toast.LENGTH_SHORT).show();
                    }
                }

            }
        }
    }


    /**
     * Holds the three values of one feedback request. It is built only in commitFeedback, and
     * JsonUtil.objectToJson turns it into the request body.
     */
    class Feedback {
        private String phone;
        private String content;
        private String contact;

        public Feedback(String phone, String content, String contact) {
            this.phone = phone;
            this.content = content;
            this.contact = contact;
        }

        @Override
        public String toString() {
            // Formats all three fields on one line, with each value quoted.
            return "Feedback{" +
                    "phone='" + phone + '\'' +
                    ", content='" + content + '\'' +
                    ", contact='" + contact + '\'' +
                    '}';
        }
    }
}
