/*
 * Exercises DeviceListActivity and the add-device flow against the shared test server. Tests seed
 * gateways and devices through GatewayEndpoints, open the screens, then check rows, started
 * intents, dialogs and the server's State. Several tests use swap to replace a path's handler so
 * it returns null entries, unreadable JSON or failures. They restore the original in finally so
 * other tests get normal replies.
 */
package com.dorvilin.lavo.activity;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dorvilin.lavo.R;
import com.dorvilin.lavo.StandInTest;
import com.dorvilin.lavo.activity.sub.lock.LockMainActivity;
import com.dorvilin.lavo.activity.sub.switchs.SwitchSetActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import standin.GatewayEndpoints;
import standin.StandInServer;
import standin.State;

import static com.dorvilin.lavo.activity.GatewayListTest.show;
import static com.dorvilin.lavo.activity.GatewayListTest.text;
import static com.dorvilin.lavo.activity.GatewayMoreTest.extras;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A gateway's devices: the list, opening, deleting and adding one. */
public class DeviceListTest extends StandInTest {

    @Test
    public void listsMergesOpensAndDeletes() {
        String me = newPhone();
        loginUser(me, "123456");
        State.Gateway g = GatewayEndpoints.addGateway(state(), me, "DL" + me, "网关");
        // The magnetic sensor m1 is stored with status false, and its row is the one later read as
        // offline.
        GatewayEndpoints.addDevice(state(), g, 2, "m1", "门磁", "true").status = "false";
        GatewayEndpoints.addDevice(state(), g, 3, "s1", "开关1", "2");
        GatewayEndpoints.addDevice(state(), g, 1, "l1", "大门锁", "");
        GatewayEndpoints.addDevice(state(), g, 3, "s2", "开关2", "3");
        DeviceListActivity a = show(DeviceListActivity.class, extras("DL" + me, "bind"));
        ListView lv = a.findViewById(R.id.sk_listview_device_info);
        // The switches s1 and s2 merge into one switch-set row, so four devices give three rows:
        // lock, switch set, sensor.
        waitFor(() -> lv.getAdapter().getCount() == 3);
        shadowOf(lv).populateItems();
        assertEquals("大门锁", text(lv.getChildAt(0), R.id.sk_listview_device_list_name));
        assertEquals("开关集合", text(lv.getChildAt(1), R.id.sk_listview_device_list_name));
        assertEquals("2个", text(lv.getChildAt(1), R.id.sk_text_listview_device_list_content));
        assertEquals("设备离线", text(lv.getChildAt(2), R.id.sk_text_listview_device_list_state));
        // the lock's row, reused for the switch set, shows the reading again
        View reused = lv.getAdapter().getView(1, lv.getChildAt(0), lv);
        // getView has to set the content view's visibility on every row, because a recycled view
        // keeps whatever its previous row set.
        assertEquals(View.VISIBLE, reused.findViewById(R.id.sk_text_listview_device_list_content).getVisibility());

        shadowOf(lv).performItemClick(0);
        // Tapping the lock opens LockMainActivity with its uuid, the gateway serial and the list's
        // bind type.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(LockMainActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("l1", i.getStringExtra("uuid"));
        assertEquals("DL" + me, i.getStringExtra("serial"));
        assertEquals("bind", i.getStringExtra("type"));
        shadowOf(lv).performItemClick(1);
        assertEquals(SwitchSetActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        shadowOf(lv).performItemClick(2);
        // The offline sensor opens no screen; a dialog is shown instead.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // The listener is called directly with a null view, so it has to work from the position
        // alone.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        p.getContentView().findViewById(R.id.sk_button_popup_delete_gateway_delete).performClick();
        waitFor(() -> lv.getAdapter().getCount() == 2);
        // Deleting the lock leaves two rows on screen and three of the four stored devices on the
        // server.
        assertEquals(3, g.devices.size());
    }

    @Test
    public void addsADeviceWhoseButtonWasPressed() {
        String me = newPhone();
        loginUser(me, "123456");
        State.Gateway g = GatewayEndpoints.addGateway(state(), me, "DA" + me, "网关");
        g.version = "1.0";
        Held held = new Held("/gw/gateway_status");
        DeviceListActivity list = show(DeviceListActivity.class, extras("DA" + me, "bind"));
        // The screen came up while the status reply was still held, so it did not wait for the
        // server on the main thread.
        assertFalse(held.replied);
        held.release();
        // the first entry of the day offers the new firmware
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("固件版本更新提醒: " + GatewayEndpoints.NEWEST, text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_normal_title));
        waitFor(() -> list.findViewById(R.id.sk_button_device_list_background_add).getVisibility() == View.VISIBLE);
        assertTrue(shadowOf(list).clickMenuItem(R.id.action_settings));
        assertNotNull(((Toolbar) list.findViewById(R.id.sk_toolbar_device_list)).getMenu().findItem(R.id.action_settings));
        DeviceTypeActivity type = show(DeviceTypeActivity.class, shadowOf(list).getNextStartedActivity());
        type.findViewById(R.id.sk_device_type_mag).performClick();
        // Presses the new device's join button as type 2 before the wait screen polls. TYPES maps
        // that type to magnetic, which the last assertion checks.
        GatewayEndpoints.pressJoinButton(state(), "DA" + me, 2);
        DeviceWaitActivity wait = show(DeviceWaitActivity.class, shadowOf(type).getNextStartedActivity());
        waitForToast("设备添加成功");
        assertTrue(wait.isFinishing());
        assertEquals("magnetic", GatewayEndpoints.TYPES.get(g.devices.get(0).deviceType));
    }

    @Test
    public void onlyTheOwnerAddsAndAWaitWithoutAPressTimesOut() {
        String me = newPhone(), owner = newPhone();
        loginUser(me, "123456");
        // The gateway belongs to another phone and is only shared with me.
        GatewayEndpoints.addGateway(state(), owner, "DS" + me, "网关").shared.add(me);
        DeviceListActivity shared = show(DeviceListActivity.class, extras("DS" + me, "share"));
        waitFor(() -> shared.findViewById(R.id.sk_layout_device_list_background).getVisibility() == View.VISIBLE);
        // A shared user sees the empty-list background but neither the add button nor the settings
        // item.
        assertEquals(View.INVISIBLE, shared.findViewById(R.id.sk_button_device_list_background_add).getVisibility());
        assertNull(((Toolbar) shared.findViewById(R.id.sk_toolbar_device_list)).getMenu().findItem(R.id.action_settings));

        GatewayEndpoints.addGateway(state(), me, "DT" + me, "网关");
        DeviceWaitActivity wait = show(DeviceWaitActivity.class, new Intent().putExtra("type", "gas").putExtra("serial", "DT" + me));
        // Waits until the search has handed out a temporary uuid and at least one poll has taken
        // count below 60.
        waitFor(() -> wait.tempuuid != null && !wait.tempuuid.isEmpty() && wait.count < 60);
        wait.count = 2; // the last polls of the 60
        // No join press was made, so the remaining polls run out and the timeout view appears.
        waitFor(() -> wait.findViewById(R.id.joker_device_wait_timeout).getVisibility() == View.VISIBLE);
        wait.findViewById(R.id.joker_device_wait_faq).performClick();
        // The FAQ link passes the type's display name, not the gas key the wait screen was given.
        assertEquals("燃气报警器", shadowOf(wait).getNextStartedActivity().getStringExtra("type"));
    }

    @Test
    public void aNullDeviceAndAMissingTypeStillList() throws Exception {
        String me = newPhone();
        loginUser(me, "123456");
        GatewayEndpoints.addDevice(state(), GatewayEndpoints.addGateway(state(), me, "DN" + me, "网关"), 2, "m1", "门磁", "true");
        // A null handler only reads the current one, without replacing it.
        StandInServer.Handler h = swap("/gw/gateway_devices", null);
        swap("/gw/gateway_devices", req -> {
            // Casts the normal reply to a Map and appends a null entry to its devices list.
            Map<String, Object> r = (Map<String, Object>) h.handle(req);
            ((List<Object>) r.get("devices")).add(null);
            return r;
        });
        try {
            // The intent carries no type extra. The list must still show the one real device and
            // skip the null entry.
            ListView lv = show(DeviceListActivity.class, new Intent().putExtra("serial", "DN" + me)).findViewById(R.id.sk_listview_device_info);
            waitFor(() -> lv.getAdapter().getCount() == 1);
        } finally {
            swap("/gw/gateway_devices", h);
        }
    }

    @Test
    public void aWaitSurvivesUnreadableAndFailedReplies() throws Exception {
        String me = newPhone();
        loginUser(me, "123456");
        GatewayEndpoints.addGateway(state(), me, "DW" + me, "网关");
        Intent i = new Intent().putExtra("type", "gas").putExtra("serial", "DW" + me);
        AtomicInteger polls = new AtomicInteger();
        // The search reply is unreadable JSON, so the first wait screen shows the json_error toast
        // and closes its dialog.
        StandInServer.Handler search = swap("/gw/search_device", req -> "{");
        StandInServer.Handler poll = swap("/gw/is_search_complete", req -> {
            // The first poll gets unreadable JSON, and every later poll fails with an exception.
            if (polls.incrementAndGet() > 1) {
                throw new Exception("down");
            }
            return "{";
        });
        try {
            show(DeviceWaitActivity.class, i);
            waitForToast(RuntimeEnvironment.getApplication().getString(R.string.json_error));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            swap("/gw/search_device", search);
            DeviceWaitActivity wait = show(DeviceWaitActivity.class, i);
            waitFor(() -> wait.count <= 58); // an unreadable and a failed poll each use up a round
            // Two used-up rounds with at most three polls shows that a bad reply triggers no extra
            // polling.
            assertTrue(polls.get() <= 3);
            wait.finish();
        } finally {
            swap("/gw/search_device", search);
            swap("/gw/is_search_complete", poll);
        }
    }

    /** Puts h in for the path's stand-in handler (null: none) and returns the one it replaces. */
    static StandInServer.Handler swap(String path, StandInServer.Handler h) {
        StandInServer.Handler old = server.handler(path);
        // A null h leaves the registration unchanged, so swap also serves to read a path's current
        // handler.
        if (h != null) {
            server.register(path, h);
        }
        return old;
    }
}
