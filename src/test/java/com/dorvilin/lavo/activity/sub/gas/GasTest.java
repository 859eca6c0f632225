/*
 * Exercises the gas detector screens against the StandInServer, each opened as the gateway's owner
 * ("bind"). The main screen test covers the status text, today's short log, refreshing, a network
 * failure, and how the status is read again on resume. The log screen test covers paging 30 logs
 * at a time under date header rows, deleting one day's logs and deleting all of them. The more
 * screen test covers showing the name and version, renaming through SubModifyNameActivity and
 * deleting the device. Logs and status reports are written straight into the shared State through
 * SubDeviceEndpoints.
 */
package com.dorvilin.lavo.activity.sub.gas;

import android.os.Looper;
import android.widget.ListView;

import com.dorvilin.lavo.R;
import com.dorvilin.lavo.activity.MainActivity;
import com.dorvilin.lavo.activity.sub.SubTest;
import com.dorvilin.lavo.bean.info.LogContent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Date;

import standin.State;
import standin.SubDeviceEndpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class GasTest extends SubTest {

    @Test
    public void mainShowsLeakAndTodaysLogThenRefreshes() {
        State.Device d = device(5, "厨房燃气", "true");
        // A log two days old falls outside today's short log, so it must not show on the main
        // screen.
        SubDeviceEndpoints.addLog(state(), gw, d, new Date(System.currentTimeMillis() - 2 * 86400000L), "true");
        SubDeviceEndpoints.report(state(), gw, d, "false");
        NaturalgasMainActivity a = open(NaturalgasMainActivity.class, intent(NaturalgasMainActivity.class, d, "bind"));
        assertEquals("厨房燃气", text(a, R.id.sk_text_toolbar_gas_main_name));
        assertEquals("燃气泄漏，请杜绝明火，尽快检查", text(a, R.id.sk_textgas_main_content));
        ListView list = a.findViewById(R.id.sk_list_gas_main_simplelog);
        // Two rows: one date header and the single log that today's "false" report wrote; the
        // two-day-old log is left out.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("燃气泄漏", ((LogContent) list.getAdapter().getItem(1)).getContent());

        SubDeviceEndpoints.report(state(), gw, d, "true");
        a.findViewById(R.id.sk_image_gas_main_reflash).performClick();
        // The refresh runs off the main thread; idling the looper for a second lets its posted
        // reply update the toast and the text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("数据已更新", ShadowToast.getTextOfLatestToast());
        assertEquals("未检测到燃气泄漏，尽请放心", text(a, R.id.sk_textgas_main_content));
        // Marks the server as down; the finally block restores it, because every test in the JVM
        // shares the same server.
        server.setDown(true);
        try {
            a.findViewById(R.id.sk_image_gas_main_reflash).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        } finally {
            server.setDown(false);
        }
        assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
        list = a.findViewById(R.id.sk_list_gas_main_simplelog);
        // Three rows: one header plus today's "false" and "true" reports. The failed refresh left
        // the list as it was.
        assertEquals(3, list.getAdapter().getCount());
        // any status other than "false" (here the preheating "init") reads as normal
        d.content = "false";
        // Resuming with "false" first switches the screen to the leak state, so the next resume
        // with "init" has to change the text back; otherwise a normal text left over from "true"
        // would pass unchecked.
        back(a);
        d.content = "init";
        back(a);
        assertEquals("燃气正常", text(a, R.id.sk_text_gas_main_reflash));
    }

    @Test
    public void logPagesOnScrollAndOwnerDeletesAll() {
        State.Device d = device(5, "燃气", "true");
        // Logs go back hourly from yesterday at 12:00. i = 0..12 fall on yesterday (13 logs), i =
        // 13..36 on the day before (24), and i = 37..44 on the day before that (8), 45 logs over
        // three dates in all.
        long now = yesterdayNoon();
        for (int i = 0; i < 45; i++) {
            SubDeviceEndpoints.addLog(state(), gw, d, new Date(now - i * 3600000L), i % 2 == 0 ? "true" : "false");
        }
        NaturalgasLogActivity a = open(NaturalgasLogActivity.class, intent(NaturalgasLogActivity.class, d, "bind"));
        ListView list = a.findViewById(R.id.sk_listview_naturalgas_log_full_list);
        // The first page holds 30 logs: yesterday's 13 plus 17 from the day before, so two header
        // rows are added.
        assertEquals(30 + 2, list.getAdapter().getCount());
        scrollToEnd(list);
        // The second page brings the other 15. That is short of 30, so it is the last page, and
        // all 45 logs sit under 3 header rows.
        assertEquals(45 + 3, list.getAdapter().getCount());
        // the short page was the last: no more requests
        SubDeviceEndpoints.addLog(state(), gw, d, new Date(now - 50 * 3600000L), "true");
        scrollToEnd(list);
        assertEquals(45 + 3, list.getAdapter().getCount());
        // deleting yesterday (13 logs) leaves 33: the first page is reloaded and paging goes on
        deleteFirstDay(list);
        assertEquals(30 + 2, list.getAdapter().getCount());
        scrollToEnd(list);
        assertEquals(33 + 2, list.getAdapter().getCount());

        // The log screen's delete-all menu item; after the confirm, the list is empty on screen
        // and the device's logs are empty in the server's State.
        shadowOf(a).clickMenuItem(R.id.joker_magnetic_log_more);
        confirm();
        scrollToEnd(list);
        assertEquals(0, list.getChildCount());
        assertEquals(0, SubDeviceEndpoints.sub(state(), d).logs.size());
    }

    @Test
    public void moreShowsNameAndVersionRenamesAndOwnerDeletes() {
        State.Device d = device(5, "燃气", "true");
        d.version = "2.1";
        NaturalgasMainActivity main = open(NaturalgasMainActivity.class, intent(NaturalgasMainActivity.class, d, "bind"));
        // The settings item starts NaturalgasMoreActivity with startActivity, and next() builds it
        // from that intent.
        shadowOf(main).clickMenuItem(R.id.action_settings);
        NaturalgasMoreActivity a = next(main, NaturalgasMoreActivity.class);
        assertEquals("燃气", text(a, R.id.sk_text_device_name));
        assertEquals("2.1", text(a, R.id.sk_text_device_ver));
        a.findViewById(R.id.sk_gas_more_name).performClick();
        // rename runs the SubModifyNameActivity round trip and hands its result back, so both the
        // label and the server's device name change.
        rename(a, "厨房");
        assertEquals("厨房", text(a, R.id.sk_text_device_name));
        assertEquals("厨房", d.name);
        a.findViewById(R.id.sk_button_naturalgas_more_delete).performClick();
        confirm();
        // After the delete, the more screen starts MainActivity, and the device is gone from the
        // gateway.
        next(a, MainActivity.class);
        assertFalse(gw.devices.contains(d));
    }
}
