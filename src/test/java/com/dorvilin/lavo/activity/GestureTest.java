/*
 * Tests the gesture lock: setting it from MoreActivity, changing it, switching it off, unlocking
 * at start, the lockout after five wrong tries, and relocking after time in the background. draw
 * turns digits into touch events on the LocusView grid. State is read from the "SmartGateway"
 * preferences, where "Gesture isOpen" marks the lock as on. lockOn stores a pattern and switches
 * the lock on before a screen opens. next checks that the started intent is for the expected class
 * and builds that activity fully set up.
 */
package com.dorvilin.lavo.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dorvilin.lavo.GatewayApplication;
import com.dorvilin.lavo.R;
import com.dorvilin.lavo.StandInTest;
import com.dorvilin.lavo.activity.view.LocusView;
import com.dorvilin.lavo.service.SkCountNotForegroundService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GestureTest extends StandInTest {

    /**
     * This is the same preferences file the app uses for the lock flags and for the stored login
     * password.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("SmartGateway", Context.MODE_PRIVATE);
    }

    /**
     * The pattern stored through this throwaway LocusView is the one later screens verify, so the
     * storage is not tied to that view. commit writes synchronously, so the flag is set before the
     * next activity reads it.
     */
    private static void lockOn(String gesture) {
        new LocusView(RuntimeEnvironment.getApplication(), null).resetPassWord(gesture);
        prefs().edit().putBoolean("Gesture isOpen", true).commit();
    }

    /** Draws the pattern (point indices 0-8) with the finger, as a user would; "" taps between the points. */
    static void draw(Activity a, String pattern) {
        LocusView v = a.findViewById(R.id.joker_gesture_locus);
        // Each grid cell is a third of the view's shorter side; the assert fails if the view has
        // not been laid out yet.
        float cell = Math.min(v.getWidth(), v.getHeight()) / 3f;
        assertTrue(cell > 0);
        int action = MotionEvent.ACTION_DOWN;
        float x = cell, y = cell;
        // For an empty pattern, only a DOWN at the point (cell, cell) is sent, followed by the UP
        // at the same place.
        if (pattern.isEmpty()) {
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        }
        for (char c : pattern.toCharArray()) {
            // Digit d maps to column d % 3 and row d / 3, aimed at the cell centre; for example
            // '5' gives x = 2.5 * cell and y = 1.5 * cell.
            x = ((c - '0') % 3 + 0.5f) * cell;
            y = ((c - '0') / 3 + 0.5f) * cell;
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
            // Only the first point is sent as DOWN, every following point as MOVE, and the UP
            // after the loop ends the stroke at the last point.
            action = MotionEvent.ACTION_MOVE;
        }
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Consumes the next started intent, fails unless it targets cls, then builds that activity
     * through create, start and resume.
     */
    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * An empty draw is rejected, and so are two different patterns. Two matching draws finish the
     * screen, turn the lock on and store "0125".
     */
    @Test
    public void setGestureFromMore() {
        MoreActivity more = Robolectric.setupActivity(MoreActivity.class);
        more.findViewById(R.id.sk_layout_more_gesture).performClick();
        GestureSwitchActivity sw = next(more, GestureSwitchActivity.class);
        sw.findViewById(R.id.joker_gesture_switch).performClick();
        GestureSettingActivity set = next(sw, GestureSettingActivity.class);
        draw(set, "");
        assertTrue(ShadowToast.showedToast("请绘制解锁手势后继续"));
        draw(set, "0125");
        draw(set, "0148");
        assertTrue(ShadowToast.showedToast("两次绘制的解锁手势不同，请重新绘制"));
        assertFalse(set.isFinishing());
        draw(set, "0125");
        draw(set, "0125");
        assertTrue(set.isFinishing());
        assertTrue(prefs().getBoolean("Gesture isOpen", false));
        assertTrue(((LocusView) set.findViewById(R.id.joker_gesture_locus)).verifyPassword("0125"));
    }

    /**
     * The modify flow takes the current pattern first and then the new one twice; afterwards only
     * the new pattern verifies.
     */
    @Test
    public void modifyGesture() {
        lockOn("0125");
        GestureSwitchActivity sw = Robolectric.setupActivity(GestureSwitchActivity.class);
        sw.findViewById(R.id.joker_gesture_switch_modify).performClick();
        GestureModifyActivity modify = next(sw, GestureModifyActivity.class);
        draw(modify, "0125");
        draw(modify, "2468");
        draw(modify, "2468");
        assertTrue(modify.isFinishing());
        LocusView v = modify.findViewById(R.id.joker_gesture_locus);
        assertTrue(v.verifyPassword("2468"));
        assertFalse(v.verifyPassword("0125"));
    }

    /**
     * Switching off asks for the current pattern through a GestureLoginActivity of type "login"
     * started for result. Delivering its RESULT_OK turns the flag off and hides the modify entry.
     */
    @Test
    public void switchOffWithRightGesture() {
        lockOn("0125");
        GestureSwitchActivity sw = Robolectric.setupActivity(GestureSwitchActivity.class);
        sw.findViewById(R.id.joker_gesture_switch).performClick();
        ShadowActivity.IntentForResult r = shadowOf(sw).getNextStartedActivityForResult();
        assertEquals("login", r.intent.getStringExtra("type"));
        GestureLoginActivity login = Robolectric.buildActivity(GestureLoginActivity.class, r.intent).setup().get();
        draw(login, "0125");
        assertTrue(login.isFinishing());
        assertEquals(GestureLoginActivity.RESULT_OK, shadowOf(login).getResultCode());
        shadowOf(sw).receiveResult(r.intent, shadowOf(login).getResultCode(), null);
        assertFalse(prefs().getBoolean("Gesture isOpen", true));
        assertEquals(View.INVISIBLE, sw.findViewById(R.id.joker_gesture_switch_modify).getVisibility());
    }

    /**
     * With a logged-in user and the lock on, WelcomeActivity goes to the gesture screen. A wrong
     * pattern reports four tries left, and the right one opens MainActivity.
     */
    @Test
    public void unlockAtStart() {
        loginUser(newPhone(), "123456");
        lockOn("0125");
        WelcomeActivity welcome = Robolectric.setupActivity(WelcomeActivity.class);
        GestureLoginActivity login = next(welcome, GestureLoginActivity.class);
        draw(login, "036");
        assertTrue(ShadowToast.showedToast("手势密码错误，还可以输入4次"));
        draw(login, "0125");
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void fifthWrongGestureLocksFor30sThenForgetLogsOut() {
        loginUser(newPhone(), "123456");
        lockOn("0125");
        GestureLoginActivity login = Robolectric.buildActivity(GestureLoginActivity.class,
                new Intent().putExtra("type", "main")).setup().get();
        // Five wrong patterns reach the limit, and the fifth starts a 30-second lockout, which
        // GatewayApplication reports through getLock_seconds.
        for (int i = 0; i < 5; i++) {
            draw(login, "036");
        }
        assertTrue(ShadowToast.showedToast("手势密码错误，请于30s后重试"));
        TextView text = login.findViewById(R.id.joker_gesture_text);
        assertEquals("错误次数过多，请于30s后重试", text.getText().toString());
        assertEquals(30, ((GatewayApplication) login.getApplication()).getLock_seconds());
        // During the lockout even the right pattern leaves the screen open. After 32 simulated
        // seconds, past the 30-second lock, the normal prompt returns.
        draw(login, "0125");
        assertFalse(login.isFinishing());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(32));
        assertEquals("请绘制解锁图案", text.getText().toString());

        // The logout button clears the stored password and the lock flag, and starts
        // LoginActivity.
        login.findViewById(R.id.joker_gesture_logout).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", prefs().getString("password", null));
        assertFalse(prefs().getBoolean("Gesture isOpen", true));
    }

    /**
     * The lockout survives destroying the modify screen and opening a new one, so the count of
     * failures is kept outside the activity. After 31 simulated seconds the screen moves on to the
     * new-pattern step.
     */
    @Test
    public void aModifyScreenReopenedInTheLockoutStaysLocked() {
        lockOn("0125");
        ActivityController<GestureModifyActivity> c = Robolectric.buildActivity(GestureModifyActivity.class).setup();
        for (int i = 0; i < 5; i++) {
            draw(c.get(), "036");
        }
        c.pause().stop().destroy();
        GestureModifyActivity modify = Robolectric.setupActivity(GestureModifyActivity.class);
        TextView text = modify.findViewById(R.id.joker_gesture_text);
        draw(modify, "0125");
        assertTrue(text.getText().toString().startsWith("错误次数过多"));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(31));
        draw(modify, "0125");
        assertEquals("绘制新的解锁手势", text.getText().toString());
    }

    @Test
    public void aLoginScreenRecreatedInTheLockoutStaysLocked() {
        lockOn("0125");
        ActivityController<GestureLoginActivity> c = Robolectric.buildActivity(GestureLoginActivity.class,
                new Intent().putExtra("type", "login")).setup();
        for (int i = 0; i < 5; i++) {
            draw(c.get(), "036");
        }
        // recreate rebuilds the login screen, and the lockout still blocks the right pattern until
        // 31 simulated seconds have passed.
        c.recreate();
        draw(c.get(), "0125");
        assertFalse(c.get().isFinishing());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(31));
        draw(c.get(), "0125");
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void relockAfter15sInBackground() throws Exception {
        lockOn("0125");
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        // in the background the app's process, which hosts this started service, reports service importance
        info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
        Robolectric.buildService(SkCountNotForegroundService.class).create();
        // The service counts real time, so the test sleeps for real. After 14 s "GesturePassword"
        // must still be unset, and the poll of at most 100 × 50 ms must then see it set.
        Thread.sleep(14000);
        shadowOf(getMainLooper()).idle();
        assertFalse(prefs().getBoolean("GesturePassword", false));
        for (int i = 0; i < 100 && !prefs().getBoolean("GesturePassword", false); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(prefs().getBoolean("GesturePassword", false));

        // A screen opened while "GesturePassword" is set starts SkCountNotForegroundService again
        // and sends the user to GestureLoginActivity with type "relogin".
        GestureSwitchActivity sw = Robolectric.setupActivity(GestureSwitchActivity.class);
        assertEquals(SkCountNotForegroundService.class.getName(),
                shadowOf(sw.getApplication()).getNextStartedService().getComponent().getClassName());
        Intent relogin = shadowOf(sw).getNextStartedActivity();
        assertEquals("relogin", relogin.getStringExtra("type"));
        GestureLoginActivity login = Robolectric.buildActivity(GestureLoginActivity.class, relogin).setup().get();
        // The relogin screen starts nothing by itself, and back goes to the home screen instead of
        // closing the lock. Drawing the right pattern finishes the screen and clears the flag.
        assertNull(shadowOf(login).getNextStartedActivity());
        login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(login).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        draw(login, "0125");
        assertTrue(login.isFinishing());
        assertFalse(prefs().getBoolean("GesturePassword", true));
    }
}
