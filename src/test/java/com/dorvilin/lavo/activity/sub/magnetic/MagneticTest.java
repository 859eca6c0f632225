/*
 * Robolectric tests for the door-magnetic screens, driven against the state kept by
 * SubDeviceEndpoints. Each test creates a device, seeds reports or logs for it, opens an activity
 * with an intent built from that device, then checks views, menu actions and the server-side
 * state. Tests that await replies hold one endpoint path with Held, so they can check the UI stays
 * responsive before releasing it. In these log lists, each calendar day the loaded logs span adds
 * one row beyond the logs themselves.
 */
package com.dorvilin.lavo.activity.sub.magnetic;

import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.dorvilin.lavo.R;
import com.dorvilin.lavo.activity.MainActivity;
import com.dorvilin.lavo.activity.sub.SubModifyNameActivity;
import com.dorvilin.lavo.activity.sub.SubTest;
import com.dorvilin.lavo.bean.info.LogContent;

import org.junit.Test;

import java.time.Duration;
import java.util.Date;

import standin.State;
import standin.SubDeviceEndpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MagneticTest extends SubTest {

    @Test
    public void mainShowsOpenLowPowerAndTodaysLog() {
        State.Device d = device(2, "大门", "false");
        // Two reports on the same day give two logs plus one day row, so the list expects 3
        // entries, newest first at index 1.
        SubDeviceEndpoints.report(state(), gw, d, "open");
        SubDeviceEndpoints.report(state(), gw, d, "lowpower");
        MagneticMainActivity a = open(MagneticMainActivity.class, intent(MagneticMainActivity.class, d, "share"));
        assertEquals("大门", text(a, R.id.joker_magnetic_main_title));
        assertEquals("打开", text(a, R.id.joker_magnetic_status_text));
        assertTrue(shown(a, R.id.sk_layout_magnetic_main_power));
        ListView list = a.findViewById(R.id.joker_magnetic_log_list);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("低电量报警", ((LogContent) list.getAdapter().getItem(1)).getContent());
        assertEquals("门磁开启", ((LogContent) list.getAdapter().getItem(2)).getContent());
    }

    @Test
    public void ownerDeletesAllLogs() {
        State.Device d = device(2, "大门", "false");
        SubDeviceEndpoints.report(state(), gw, d, "open");
        SubDeviceEndpoints.report(state(), gw, d, "close");
        // The status text reflects the last report, so "close" after "open" must show the closed
        // state.
        MagneticMainActivity main = open(MagneticMainActivity.class, intent(MagneticMainActivity.class, d, "bind"));
        assertEquals("闭合", text(main, R.id.joker_magnetic_status_text));
        main.findViewById(R.id.joker_magnetic_log_button).performClick();
        MagneticLogActivity a = next(main, MagneticLogActivity.class);
        ListView list = a.findViewById(R.id.joker_magnetic_log_full_list);
        assertEquals(3, list.getAdapter().getCount());
        shadowOf(a).clickMenuItem(R.id.joker_magnetic_log_more);
        // Confirming the dialog must clear both the adapter and the stored logs, which the last
        // check reads back.
        confirm();
        assertEquals(0, list.getAdapter().getCount());
        assertFalse(shown(a, R.id.joker_magnetic_log_line));
        assertTrue(SubDeviceEndpoints.sub(state(), d).logs.isEmpty());
    }

    @Test
    public void logPagesOffTheMainThreadAndAgainAfterADayIsDeleted() {
        State.Device d = device(2, "大门", "false");
        long noon = yesterdayNoon();
        // Logs run hourly back from yesterday noon: i 0 to 12 fall yesterday (13), 13 to 36 the
        // day before (24), 37 to 44 one day earlier (8).
        for (int i = 0; i < 45; i++) {
            SubDeviceEndpoints.addLog(state(), gw, d, new Date(noon - i * 3600000L), "open");
        }
        MagneticLogActivity a = open(MagneticLogActivity.class, intent(MagneticLogActivity.class, d, "bind"));
        ListView list = a.findViewById(R.id.joker_magnetic_log_full_list);
        // The first page holds 30 logs: 13 from yesterday plus 17 from the day before, two days,
        // hence 32 rows.
        assertEquals(30 + 2, list.getAdapter().getCount());
        Held held = new Held("/sub/device_log_quantity");
        list.setSelection(list.getAdapter().getCount() - 1);
        // Idling the main looper while the reply is held shows that scrolling to the end did not
        // block waiting for the next page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(held.replied);  // the next page loads off the main thread
        held.release();
        // All 45 logs span three days, giving 48 rows.
        waitFor(() -> list.getAdapter().getCount() == 45 + 3);
        scrollToEnd(list);
        // deleting yesterday (13 logs) leaves 32: the first page is reloaded and paging goes on
        deleteFirstDay(list);
        assertEquals(30 + 2, list.getAdapter().getCount());
        scrollToEnd(list);
        // The remaining 32 logs cover two days, so the full list is 34 rows.
        assertEquals(32 + 2, list.getAdapter().getCount());
    }

    @Test
    public void moreDoesNothingBeforeTheStatusLoaded() {
        State.Device d = device(2, "大门", "false");
        // With the server down the status never loads; the finally restores it so later calls in
        // this test and others still reach it.
        server.setDown(true);
        MagneticMainActivity main;
        try {
            main = open(MagneticMainActivity.class, intent(MagneticMainActivity.class, d, "bind"));
        } finally {
            server.setDown(false);
        }
        shadowOf(main).clickMenuItem(R.id.joker_magnetic_more);
        // No activity is started, since the more action needs the loaded status.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void renameSavesOffTheMainThread() {
        State.Device d = device(2, "大门", "false");
        SubModifyNameActivity m = open(SubModifyNameActivity.class,
                intent(SubModifyNameActivity.class, d, "bind").putExtra("name", "大门").putExtra("deviceType", "2"));
        ((EditText) m.findViewById(R.id.joker_sub_name_text)).setText("后门");
        Held held = new Held("/sub/magnetic_modify_name");
        shadowOf(m).clickMenuItem(R.id.joker_sub_name_save);
        // The save request is still held, so the activity must not have waited for it on the main
        // thread.
        assertFalse(held.replied);
        held.release();
        waitFor(m::isFinishing);
        assertEquals("后门", d.name);
    }

    @Test
    public void moreShowsNameRenamesAndOwnerDeletes() {
        State.Device d = device(2, "大门", "false");
        MagneticMainActivity main = open(MagneticMainActivity.class, intent(MagneticMainActivity.class, d, "bind"));
        shadowOf(main).clickMenuItem(R.id.joker_magnetic_more);
        MagneticMoreActivity a = next(main, MagneticMoreActivity.class);
        assertEquals("大门", text(a, R.id.joker_magnetic_more_name_text));
        a.findViewById(R.id.joker_magnetic_more_name).performClick();
        // Renaming from the more screen updates both its label after going back and the stored
        // device name.
        rename(a, "后门");
        back(a);
        assertEquals("后门", text(a, R.id.joker_magnetic_more_name_text));
        assertEquals("后门", d.name);
        a.findViewById(R.id.joker_magnetic_more_delete).performClick();
        confirm();
        waitFor(a::isFinishing);
        next(a, MainActivity.class);
        // Confirmed deletion finishes the screen, returns to MainActivity and removes the device
        // from the gateway's list.
        assertFalse(gw.devices.contains(d));
    }
}
