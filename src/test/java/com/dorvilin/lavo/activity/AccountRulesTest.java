/*
 * Checks what the account screens refuse: input checks, the agreement checkbox, wrong SMS codes
 * and a server that is down. Each expect call clicks a button and at once asserts the newest
 * toast. All tests share the one server, so the outage is undone in a finally block.
 */
package com.dorvilin.lavo.activity;

import android.app.Activity;
import android.widget.CheckBox;

import com.dorvilin.lavo.R;
import com.dorvilin.lavo.StandInTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static com.dorvilin.lavo.activity.AccountJobsTest.click;
import static com.dorvilin.lavo.activity.AccountJobsTest.getCode;
import static com.dorvilin.lavo.activity.AccountJobsTest.login;
import static com.dorvilin.lavo.activity.AccountJobsTest.open;
import static com.dorvilin.lavo.activity.AccountJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the account jobs rest on: input checks, the stand-in's refusals, a server that is down. */
public class AccountRulesTest extends StandInTest {

    private static void expect(Activity a, int button, String toast) {
        // Resetting first stops an earlier toast from passing the check. The toast must exist when
        // performClick returns, since nothing idles the looper in between.
        ShadowToast.reset();
        click(a, button);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private static void passwords(Activity a, String p1, String p2) {
        type(a, R.id.joker_register_password1, p1);
        type(a, R.id.joker_register_password2, p2);
    }

    @Test
    public void phoneAndPasswordChecks() {
        RegisterActivity reg = open(RegisterActivity.class, null);
        expect(reg, R.id.joker_register_get_security, "请输入手机号");
        // Ten digits: the phone check fires for both the code button and register, ahead of any
        // password check.
        type(reg, R.id.joker_register_phone, "1390000000");
        expect(reg, R.id.joker_register_get_security, "请正确输入11位手机号");
        expect(reg, R.id.joker_register, "请正确输入11位手机号");
        type(reg, R.id.joker_register_phone, newPhone());
        // Five characters is one short of the 6 to 16 allowed.
        passwords(reg, "12345", "12345");
        expect(reg, R.id.joker_register, "密码长度非法，请采用6-16位英文数字特殊符号作为密码");
        passwords(reg, "123456", "123457");
        expect(reg, R.id.joker_register, "两次输入密码不同，请重试");
        ((CheckBox) reg.findViewById(R.id.joker_register_checkbox)).setChecked(false);
        // Unticking the agreement box disables the register button, and ticking it enables the
        // button again.
        assertFalse(reg.findViewById(R.id.joker_register).isEnabled());
        ((CheckBox) reg.findViewById(R.id.joker_register_checkbox)).setChecked(true);
        assertTrue(reg.findViewById(R.id.joker_register).isEnabled());

        // The reset screen, opened as forget, applies the same length and match rules.
        ResetPasswordActivity reset = open(ResetPasswordActivity.class,
                new android.content.Intent().putExtra("type", "forget"));
        type(reset, R.id.joker_reset_phone, newPhone());
        passwords(reset, "12345", "12345");
        expect(reset, R.id.joker_reset, "密码长度非法，请采用6-16位英文数字特殊符号作为密码");
        passwords(reset, "123456", "123457");
        expect(reset, R.id.joker_reset, "两次输入密码不同，请重试");
    }

    @Test
    public void wrongCodeIsRefused() {
        String phone = newPhone();
        RegisterActivity reg = open(RegisterActivity.class, null);
        type(reg, R.id.joker_register_phone, phone);
        String code = getCode(reg, R.id.joker_register_get_security, phone);
        // Picks a code that differs from the sent one, whatever it is: 000001 if the server sent
        // 000000, otherwise 000000.
        type(reg, R.id.joker_register_security, code.equals("000000") ? "000001" : "000000");
        passwords(reg, "abcdef", "abcdef");
        expect(reg, R.id.joker_register, "验证码错误");
        // A refused code leaves no user record for the phone.
        assertNull(state().users.get(phone));

        // Creates the account and saves the phone that the reset screen fills in, so only the code
        // is wrong here.
        loginUser(phone, "abcdef");
        ResetPasswordActivity reset = open(ResetPasswordActivity.class,
                new android.content.Intent().putExtra("type", "forget"));
        type(reset, R.id.joker_reset_security, "123");
        passwords(reset, "abcdefg", "abcdefg");
        expect(reset, R.id.joker_reset, "验证码错误");
    }

    @Test
    public void serverDownShowsNetworkError() {
        // setDown affects the one server all tests share, hence the finally block that brings it
        // back up.
        server.setDown(true);
        try {
            login(newPhone(), "abcdef");
            // Login shows its network error only after the looper idles, while the code request
            // below shows it before the click returns.
            waitForToast("网络错误");
            RegisterActivity reg = open(RegisterActivity.class, null);
            type(reg, R.id.joker_register_phone, newPhone());
            expect(reg, R.id.joker_register_get_security, "网络错误");
        } finally {
            server.setDown(false);
        }
    }
}
