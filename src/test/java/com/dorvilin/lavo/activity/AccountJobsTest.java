/*
 * Drives the login, register, agreement and password-reset screens through Robolectric against the
 * shared test server. It checks the toasts, the screens started, and what ends up in the
 * SmartGateway preferences and the server's State. Its static helpers open activities, follow
 * started intents, type, click and fetch SMS codes. AccountRulesTest imports these helpers, so
 * changing them changes both suites.
 */
package com.dorvilin.lavo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.dorvilin.lavo.R;
import com.dorvilin.lavo.StandInTest;
import com.dorvilin.lavo.util.AESEncryptor;
import com.dorvilin.lavo.util.MD5Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs of issue 3 through the real screens against the stand-in server. */
public class AccountJobsTest extends StandInTest {

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start and resume, so its views exist and
        // their listeners are set before the test touches them.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Opens the screen the activity started last and checks its class. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        // getNextStartedActivity consumes the intent. Opening with that intent carries its extras
        // into the new screen. If nothing was started, the next line fails with a
        // NullPointerException.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return open(cls, intent);
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static SharedPreferences prefs() {
        // This is the same preferences file loginUser writes, where the app keeps the logged-in
        // phone, name, image and encrypted password.
        return RuntimeEnvironment.getApplication().getSharedPreferences("SmartGateway", Context.MODE_PRIVATE);
    }

    /** Taps "get code" and returns the code the stand-in "sent" by SMS. */
    static String getCode(Activity a, int button, String phone) {
        click(a, button);
        waitForToast("获取验证码成功，验证码已发送至您手机");
        // The button is disabled right after a successful request because its countdown has begun.
        // The returned code is the one the server recorded for this phone.
        assertFalse(a.findViewById(button).isEnabled());
        return state().codes.get(phone);
    }

    static LoginActivity login(String phone, String pwd) {
        LoginActivity login = open(LoginActivity.class, null);
        type(login, R.id.joker_login_phone, phone);
        type(login, R.id.joker_login_password, pwd);
        click(login, R.id.joker_login);
        // Returns without waiting, so the caller must wait for the finish or the toast it expects.
        return login;
    }

    @Test
    public void startOpensLoginThenMainAfterLogin() {
        LoginActivity login = next(open(WelcomeActivity.class, null), LoginActivity.class);
        String phone = newPhone();
        // Registers the user on the server only, with the MD5 of the password, unlike loginUser,
        // which also saves the login locally.
        state().addUser(phone, MD5Util.MD5("secret1"));
        type(login, R.id.joker_login_phone, phone);
        type(login, R.id.joker_login_password, "secret1");
        click(login, R.id.joker_login);
        waitFor(login::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(phone, prefs().getString("phone", null));
        assertEquals("SG" + phone, prefs().getString("name", null));
        assertEquals("/", prefs().getString("image", null));
        // The saved password is the MD5 digest encrypted with AESEncryptor, so decrypting it must
        // give back MD5 of secret1.
        assertEquals(MD5Util.MD5("secret1"), AESEncryptor.decryptLocal(prefs().getString("password", null)));

        // With a saved login, WelcomeActivity skips the login screen. Once the gesture flag is on,
        // it opens GestureLoginActivity with type main instead of MainActivity.
        Activity welcome = open(WelcomeActivity.class, null);
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        prefs().edit().putBoolean("Gesture isOpen", true).commit();
        Intent gesture = shadowOf(open(WelcomeActivity.class, null)).getNextStartedActivity();
        assertEquals(GestureLoginActivity.class.getName(), gesture.getComponent().getClassName());
        assertEquals("main", gesture.getStringExtra("type"));
    }

    @Test
    public void registerFromLoginScreen() {
        // clickOn returns the login screen itself, so next can read the intent that its register
        // link started.
        RegisterActivity reg = next(clickOn(open(LoginActivity.class, null), R.id.joker_login_register), RegisterActivity.class);
        String phone = newPhone();
        type(reg, R.id.joker_register_phone, phone);
        String code = getCode(reg, R.id.joker_register_get_security, phone);
        Button get = (Button) reg.findViewById(R.id.joker_register_get_security);
        assertEquals("60s", get.getText().toString());
        // The countdown starts at 60s. Idling the main looper for 61 s of looper time runs every
        // tick, after which the button shows its original label and is enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("获取验证码", get.getText().toString());
        assertTrue(get.isEnabled());
        type(reg, R.id.joker_register_security, code);
        type(reg, R.id.joker_register_password1, "abc12345");
        type(reg, R.id.joker_register_password2, "abc12345");
        click(reg, R.id.joker_register);
        waitForToast("注册成功，请登录");
        assertTrue(reg.isFinishing());
        // Registration stores the MD5 of the password, so the server finds the user by that
        // digest.
        assertNotNull(state().user(phone, MD5Util.MD5("abc12345")));
    }

    @Test
    public void agreementLinkOpensAgreement() {
        RegisterActivity reg = open(RegisterActivity.class, null);
        ServicesAgreementActivity sa = next(clickOn(reg, R.id.joker_register_agreement), ServicesAgreementActivity.class);
        assertEquals("服务协议", ((Toolbar) sa.findViewById(R.id.joker_sa_toolbar)).getTitle());
        back(sa, R.id.joker_sa_toolbar);
        assertTrue(sa.isFinishing());
    }

    @Test
    public void resetForgottenPassword() {
        String phone = newPhone();
        // loginUser saves the phone locally, which is why the reset screen opens with that number
        // already filled in.
        loginUser(phone, "oldpass1");
        ResetPasswordActivity reset = next(clickOn(open(LoginActivity.class, null), R.id.joker_login_reset),
                ResetPasswordActivity.class);
        assertEquals(phone, ((EditText) reset.findViewById(R.id.joker_reset_phone)).getText().toString());
        type(reset, R.id.joker_reset_security, getCode(reset, R.id.joker_reset_get_security, phone));
        type(reset, R.id.joker_register_password1, "newpass2");
        type(reset, R.id.joker_register_password2, "newpass2");
        click(reset, R.id.joker_reset);
        waitForToast("重置密码成功，请重新登录");
        assertTrue(reset.isFinishing());

        // After the reset, the old password is refused with a toast. The new one logs in, which
        // the login screen finishing confirms.
        login(phone, "oldpass1");
        waitForToast("密码错误");
        LoginActivity ok = login(phone, "newpass2");
        waitFor(ok::isFinishing);
    }

    /** Taps the toolbar's navigation (back) icon. */
    static void back(Activity a, int toolbar) {
        ViewGroup tb = (ViewGroup) a.findViewById(toolbar);
        // Clicks each ImageButton that is a direct child of the toolbar; the navigation icon is
        // one. A toolbar with none is left untouched.
        for (int i = 0; i < tb.getChildCount(); i++) {
            if (tb.getChildAt(i) instanceof ImageButton) {
                tb.getChildAt(i).performClick();
            }
        }
    }

    static Activity clickOn(Activity a, int id) {
        // Returns the activity so a click can feed straight into next.
        click(a, id);
        return a;
    }
}
