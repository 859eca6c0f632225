/*
 * Robolectric tests for the switch screens: the main screen that shows and toggles keys and their
 * timings, the timing editor, the switch list, the more screen, and the Timing string format. Each
 * test seeds the server state held by State and SubDeviceEndpoints, opens a screen with an intent
 * built for one device, and drives it by clicks, wheel drags and menu items. It then checks both
 * the views and the state the endpoints changed. Replies can land after a tap returns, so results
 * are polled with waitFor, and the timing editor is used only after detail has seen its status
 * load. Saving finishes the editor, and going back to main makes main show the new timings.
 */
package com.dorvilin.lavo.activity.sub.switchs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dorvilin.lavo.R;
import com.dorvilin.lavo.activity.MainActivity;
import com.dorvilin.lavo.activity.sub.SubTest;
import com.dorvilin.lavo.bean.info.Timing;
import com.dorvilin.lavo.util.TimingParseUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import standin.State;
import standin.SubDeviceEndpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * In these tests the server state is seeded before open, and the screen already shows it when open
 * returns.
 */
public class SwitchTest extends SubTest {

    @Test
    public void mainShowsKeysAndTapsSwitchThem() {
        // The third argument matches the key count: in the switch list test, a device made with
        // "2" is opened with num 2.
        State.Device d = device(3, "客厅开关", "2");
        // Key 2 starts on and key 1 at its default, so one tap on each should turn key 1 on and
        // key 2 off, as the last asserts check.
        SubDeviceEndpoints.sub(state(), d).keys.get(1).status = "true";
        SwitchMainActivity a = open(SwitchMainActivity.class, intent(SwitchMainActivity.class, d, "bind").putExtra("num", 2));
        assertEquals("客厅开关", text(a, R.id.joker_switch_title));
        // Key 2 has no name set, so the screen shows the default label 按键2.
        assertEquals("按键2", text(a, R.id.joker_switch_name_2));
        a.findViewById(R.id.joker_switch_status_1).performClick();
        // Polled, because the icon may change only after the tap's request has been answered.
        waitFor(() -> image(a, R.id.joker_switch_status_1) == R.drawable.joker_smartswitch_on);
        a.findViewById(R.id.joker_switch_status_2).performClick();
        waitFor(() -> image(a, R.id.joker_switch_status_2) == R.drawable.joker_smartswitch_off);
        // Read back from the server state to check that the toggles reached it, not just the
        // icons.
        List<SubDeviceEndpoints.Key> keys = SubDeviceEndpoints.sub(state(), d).keys;
        assertEquals("true", keys.get(0).status);
        assertEquals("false", keys.get(1).status);
    }

    @Test
    public void timingIsSetShownSwitchedOffAndOnThenRemoved() {
        State.Device d = device(3, "开关", "1");
        // This Key object is kept and its detail and timing are read later, so the endpoints are
        // expected to change it in place rather than replace it.
        SubDeviceEndpoints.Key key = SubDeviceEndpoints.sub(state(), d).keys.get(0);
        SwitchMainActivity main = open(SwitchMainActivity.class, intent(SwitchMainActivity.class, d, "bind").putExtra("num", 1));
        // With no timing saved, the first label offers to start one.
        assertEquals("开启定时", text(main, R.id.joker_timing_text1));
        // With no timing yet, a tap on the timing icon opens the editor instead of toggling.
        main.findViewById(R.id.timing_status_1).performClick();
        SwitchTimeDetailActivity a = detail(main);
        // Picking the off row makes the wheels set the off time.
        a.findViewById(R.id.joker_switch_timing_detail_off_layout).performClick();
        // Starting from an unset time, dragging the hour wheel 3 rows and the minute wheel 30 rows
        // yields 03:30, as the next assert expects.
        swipe(a.findViewById(R.id.joker_switch_timing_detail_hour_wheel), 3);
        swipe(a.findViewById(R.id.joker_switch_timing_detail_min_wheel), 30);
        assertEquals("03:30", text(a, R.id.joker_switch_timing_detail_off_desc));
        assertEquals("未设定", text(a, R.id.joker_switch_timing_detail_on_desc));
        // Monday and Friday are picked in the repeat panel and come back stored as Mon,Fri.
        a.findViewById(R.id.joker_switch_timing_detail_repeat).performClick();
        a.findViewById(R.id.joker_switch_timing_detail_repeat_mon).performClick();
        a.findViewById(R.id.joker_switch_timing_detail_repeat_fir).performClick();
        save(a);
        // The saved detail is a JSON array of timing strings; one off timing with the chosen time
        // and days is expected.
        List<Timing> timings = TimingParseUtil.parse(key.detail);
        assertEquals(1, timings.size());
        assertEquals("off", timings.get(0).getOperate());
        assertEquals("03:30", timings.get(0).getStartTimeDesc());
        assertEquals("Mon,Fri", timings.get(0).getRepeat());

        // Returning to main hides the placeholder and lists the off timing in the second label,
        // followed by 关.
        back(main);
        assertFalse(shown(main, R.id.joker_timing_text1));
        assertEquals("03:30 关", text(main, R.id.joker_timing_text2));
        // Once a timing exists, a tap toggles it: the first tap stores timing false, the second
        // true.
        main.findViewById(R.id.timing_status_1).performClick();
        waitFor(() -> image(main, R.id.timing_status_1) == R.drawable.joker_timing_off);
        assertEquals("false", key.timing);
        main.findViewById(R.id.timing_status_1).performClick();
        waitFor(() -> image(main, R.id.timing_status_1) == R.drawable.joker_timing_on);
        assertEquals("true", key.timing);

        // A long press opens the editor even when a timing exists, and the editor shows the saved
        // 03:30.
        main.findViewById(R.id.timing_status_1).performLongClick();
        a = detail(main);
        assertEquals("03:30", text(a, R.id.joker_switch_timing_detail_off_desc));
        // Clearing the only timing and saving leaves an empty array, and main goes back to its
        // placeholder with an empty second label.
        a.findViewById(R.id.joker_switch_timing_detail_off_clear).performClick();
        save(a);
        assertEquals("[]", key.detail);
        back(main);
        assertTrue(shown(main, R.id.joker_timing_text1));
        assertEquals("开启定时", text(main, R.id.joker_timing_text1));
        assertEquals("", text(main, R.id.joker_timing_text2));
    }

    @Test
    public void reenablingAPastOneTimeTimingMovesItToTheFuture() {
        State.Device d = device(3, "开关", "1");
        SubDeviceEndpoints.Key key = SubDeviceEndpoints.sub(state(), d).keys.get(0);
        // One on timing dated in the past with repeat Nil, so enabling it has to move it.
        key.detail = "[\"button=1&operate=on&starttime=2020-03-01 07:15:00&endtime=1970-01-01 08:00:00&repeat=Nil\"]";
        SwitchMainActivity main = open(SwitchMainActivity.class, intent(SwitchMainActivity.class, d, "bind").putExtra("num", 1));
        // On timings show in the first label followed by 开; off timings use the second label
        // followed by 关.
        assertEquals("07:15 开", text(main, R.id.joker_timing_text1));
        // The tap turns the timing on; the stored start must then be the next 07:15 after now.
        main.findViewById(R.id.timing_status_1).performClick();
        waitFor(() -> image(main, R.id.timing_status_1) == R.drawable.joker_timing_on);
        Timing t = TimingParseUtil.parse(key.detail).get(0);
        // Strictly after now and less than 86,400,000 ms (one day) ahead, with the clock time
        // kept.
        assertTrue(t.getStartTime().getTime() > System.currentTimeMillis());
        assertTrue(t.getStartTime().getTime() < System.currentTimeMillis() + 86400000L);
        assertEquals("07:15", t.getStartTimeDesc());
    }

    @Test
    public void editingTheHourOfAnOldOneTimeTimingDatesItFromToday() {
        State.Device d = device(3, "开关", "1");
        SubDeviceEndpoints.Key key = SubDeviceEndpoints.sub(state(), d).keys.get(0);
        // the off timing lies 40 days ahead, in another month
        String ahead = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 40 * 86400000L));
        // The on timing lies in the past and the off timing 40 days ahead; after editing, both
        // should fall within the next day.
        key.detail = "[\"button=1&operate=on&starttime=2020-03-01 07:15:00&endtime=1970-01-01 08:00:00&repeat=Nil\","
                + "\"button=1&operate=off&starttime=" + ahead + " 22:45:00&endtime=1970-01-01 08:00:00&repeat=Nil\"]";
        SwitchMainActivity main = open(SwitchMainActivity.class, intent(SwitchMainActivity.class, d, "bind").putExtra("num", 1));
        main.findViewById(R.id.timing_status_1).performLongClick();
        // Created before the editor is built, so the editor's status request is held until
        // release.
        Held held = new Held("/sub/switch_status");
        SwitchTimeDetailActivity a = next(main, SwitchTimeDetailActivity.class);
        assertFalse(held.replied);  // the editor loads its status off the main thread
        held.release();
        // Here the wheels start from the saved times, not from an unset time.
        waitFor(() -> text(a, R.id.joker_switch_timing_detail_on_desc).equals("07:15"));
        a.findViewById(R.id.joker_switch_timing_detail_on_layout).performClick();
        // From 07:15, one hour row gives 08:15; the off time 22:45, with one hour row and one
        // minute row, becomes 23:46.
        swipe(a.findViewById(R.id.joker_switch_timing_detail_hour_wheel), 1);
        a.findViewById(R.id.joker_switch_timing_detail_off_layout).performClick();
        swipe(a.findViewById(R.id.joker_switch_timing_detail_hour_wheel), 1);
        swipe(a.findViewById(R.id.joker_switch_timing_detail_min_wheel), 1);
        save(a);
        List<Timing> timings = TimingParseUtil.parse(key.detail);
        assertEquals("08:15", timings.get(0).getStartTimeDesc());
        assertEquals("23:46", timings.get(1).getStartTimeDesc());
        // Both start times are redated to lie within a day from now, whatever their old dates
        // were.
        for (Timing t : timings) {
            assertTrue(t.getStartTime().getTime() > System.currentTimeMillis());
            assertTrue(t.getStartTime().getTime() < System.currentTimeMillis() + 86400000L);
        }
    }

    @Test
    public void tapsBeforeTheStatusLoadedDoNothing() {
        State.Device d = device(3, "开关", "1");
        // With the server down, the first status load fails; finally brings the server back so the
        // rest of the test can reach it.
        server.setDown(true);
        SwitchMainActivity main;
        try {
            main = open(SwitchMainActivity.class, intent(SwitchMainActivity.class, d, "bind").putExtra("num", 1));
        } finally {
            server.setDown(false);
        }
        // A "fail" reply (the device is gone) leaves no status either.
        SwitchMainActivity gone = open(SwitchMainActivity.class, intent(SwitchMainActivity.class, d, "bind").putExtra("num", 1).putExtra("uuid", "gone"));
        // On both screens, a key tap, a timing tap and the more menu start no activity while no
        // status is loaded.
        for (SwitchMainActivity a : new SwitchMainActivity[]{main, gone}) {
            a.findViewById(R.id.joker_switch_status_1).performClick();
            a.findViewById(R.id.timing_status_1).performClick();
            shadowOf(a).clickMenuItem(R.id.joker_hcho_more);
            assertNull(shadowOf(a).getNextStartedActivity());
        }
    }

    @Test
    public void switchSetListsTheSwitchesOpensOneAndOwnerDeletesByLongPress() {
        // A gas device (type 5) on the same gateway must not appear, so the list counts only the
        // two switches.
        device(5, "燃气", "true");
        State.Device one = device(3, "一号开关", "2");
        State.Device two = device(3, "二号开关", "1");
        // The second switch gets status false; tapping it opens no screen and shows a dialog
        // instead.
        two.status = "false";
        SwitchSetActivity a = open(SwitchSetActivity.class, intent(SwitchSetActivity.class, one, "bind"));
        ListView list = a.findViewById(R.id.sk_list_switch_set);
        waitFor(() -> list.getAdapter().getCount() == 2);
        shadowOf(list).performItemClick(0);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(SwitchMainActivity.class.getName(), i.getComponent().getClassName());
        // The intent carries the key count given at creation and the tapped switch's uuid.
        assertEquals(2, i.getIntExtra("num", 0));
        assertEquals(one.uuid, i.getStringExtra("uuid"));
        shadowOf(list).performItemClick(1);
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Called directly with a null view, so the long-press handler has to work from the
        // position alone.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        // The delete popup is read from the application shadow, which records the latest popup
        // window.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Set up before the tap, so the test can show that the reply comes after the click
        // returns.
        Held held = new Held("/gw/delete_device");
        popup.getContentView().findViewById(R.id.sk_button_popup_delete_gateway_delete).performClick();
        assertFalse(held.replied);  // the delete request runs off the main thread
        held.release();
        // After the reply, the list reloads without the second switch, and the gateway's device
        // list no longer holds it.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertFalse(gw.devices.contains(two));
    }

    @Test
    public void switchSetStopsRefreshingWhenTheListFailsToLoad() {
        State.Device one = device(3, "一号开关", "2");
        SwitchSetActivity a = open(SwitchSetActivity.class, intent(SwitchSetActivity.class, one, "bind"));
        ListView list = a.findViewById(R.id.sk_list_switch_set);
        waitFor(() -> list.getAdapter().getCount() == 1);
        SwipeRefreshLayout refresh = a.findViewById(R.id.sk_swipereflash_switch_set);
        // Set by hand to mimic a pull that is still running.
        refresh.setRefreshing(true);
        server.setDown(true);
        try {
            back(a);  // reloads the list as a pull does
            waitForToast("网络错误");
        } finally {
            server.setDown(false);
        }
        // After the failed reload, the spinner stops and the list keeps its earlier single entry.
        assertFalse(refresh.isRefreshing());
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void moreRenamesTheSwitchAndAKeyAndOwnerDeletesIt() {
        State.Device d = device(3, "开关", "2");
        d.version = "1.2";
        SwitchMainActivity main = open(SwitchMainActivity.class, intent(SwitchMainActivity.class, d, "bind").putExtra("num", 2));
        shadowOf(main).clickMenuItem(R.id.joker_hcho_more);
        SwitchMoreActivity a = next(main, SwitchMoreActivity.class);
        assertEquals("1.2", text(a, R.id.joker_switch_more_version_text));
        assertEquals("按键2", text(a, R.id.joker_switch_more_key_name_2));
        // With num 2, no row for a third key is shown.
        assertFalse(shown(a, R.id.joker_switch_more_key_3));
        a.findViewById(R.id.joker_switch_more_key_2).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("台灯");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The new key name is polled on screen, then checked in the server state.
        waitFor(() -> text(a, R.id.joker_switch_more_key_name_2).equals("台灯"));
        assertEquals("台灯", SubDeviceEndpoints.sub(state(), d).keys.get(1).name);

        a.findViewById(R.id.joker_switch_more_name).performClick();
        rename(a, "客厅灯");
        assertEquals("客厅灯", text(a, R.id.joker_switch_more_name_text));
        assertEquals("客厅灯", d.name);

        // Deleting returns the user to MainActivity and removes the device from the gateway.
        a.findViewById(R.id.joker_switch_more_delete).performClick();
        confirm();
        next(a, MainActivity.class);
        assertFalse(gw.devices.contains(d));
    }

    @Test
    public void timingStringsReadAndWriteTheSameKeys() {
        // The round trip must give back the identical string, so the key order and the date format
        // are kept.
        String s = "button=2&operate=on&starttime=2026-05-04 08:30:00&endtime=1970-01-01 08:00:00&repeat=Sun,Tue,Sat";
        Timing t = new Timing(s);
        assertTrue(t.isOn() && t.isSun() && t.isTue() && t.isSat() && !t.isMon());
        assertEquals(s, t.getTimingString());
        // Clearing every day writes repeat=Nil.
        t.unselectAll();
        assertTrue(t.getTimingString().endsWith("&repeat=Nil"));
        t.offTiming();
        assertFalse(t.isOn());
    }

    private static int image(Activity a, int id) {
        // Returns the resource id the icon's drawable was loaded from, read through its
        // Robolectric shadow, so it compares directly with R.drawable ids.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** A finger drags the wheel up by rows rows. */
    static void swipe(View wheel, int rows) {
        // Each row counts as 40 dp; at density 1.5, 3 rows move 3 × 40 × 1.5 = 180 px.
        float dy = rows * 40 * wheel.getResources().getDisplayMetrics().density;
        // Down, move and up share down time 0 and go from y 2000 to 2000 minus dy, so the wheel
        // gets one upward drag.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 2000, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 2000 - dy, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 2000 - dy, 0));
    }

    /** Opens the timing editor that main has just started, once its status has loaded. */
    private SwitchTimeDetailActivity detail(SwitchMainActivity main) {
        SwitchTimeDetailActivity a = next(main, SwitchTimeDetailActivity.class);
        // The editor keeps its loaded status in the private field switchStatusResult, read here by
        // reflection, so renaming that field breaks this helper.
        waitFor(() -> ReflectionHelpers.getField(a, "switchStatusResult") != null);
        return a;
    }

    private static void save(SwitchTimeDetailActivity a) {
        // Callers read key.detail right after this, relying on the editor finishing only once the
        // save is done.
        shadowOf(a).clickMenuItem(R.id.sk_menu_time_save);
        waitFor(a::isFinishing);
    }

    @Test
    public void timingsWithATimeInAnotherFormOrMissingStillShow() {
        State.Device d = device(3, "开关", "1");
        // The first string has only a short 07:15 start and no end; the second has a full start
        // but a short end.
        SubDeviceEndpoints.sub(state(), d).keys.get(0).detail = "[\"button=1&operate=on&starttime=07:15&repeat=Nil\","
                + "\"button=1&operate=off&starttime=2020-03-01 07:15:00&endtime=07:15&repeat=Nil\"]";
        SwitchMainActivity main = open(SwitchMainActivity.class, intent(SwitchMainActivity.class, d, "bind").putExtra("num", 1));
        // The off timing still shows its time, and the on timing still shows with 开, whatever time
        // text comes before it.
        assertEquals("07:15 关", text(main, R.id.joker_timing_text2));
        assertTrue(text(main, R.id.joker_timing_text1).endsWith(" 开"));
    }
}
