/*
 * Exercises the gateway list tab against the shared server State. Each test seeds gateways with
 * GatewayEndpoints.addGateway, opens GatewayActivity with show, and waits for the list adapter to
 * reflect the server's replies. The first test covers refresh, row order, offline and online
 * clicks, and removal by long press down to the empty background. The second swaps the unbind
 * handler for a malformed reply and restores it in finally. The helpers show, longPressDelete and
 * text are static so GatewayMoreTest can reuse them.
 */
package com.dorvilin.lavo.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvilin.lavo.R;
import com.dorvilin.lavo.StandInTest;
import com.dorvilin.lavo.activity.view.NormalDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import standin.GatewayEndpoints;
import standin.StandInServer;
import standin.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tab 1: the gateway list, its offline dialog, empty state, and removing a gateway by long press. */
public class GatewayListTest extends StandInTest {

    /**
     * The seeded own gateway starts offline and the shared one arrives after a refresh; the
     * asserts require the shared online row at position 0 and the offline row at position 1.
     */
    @Test
    public void listsOnlineFirstAndRemovesByLongPress() {
        String me = newPhone(), other = newPhone();
        loginUser(me, "123456");
        State.Gateway off = GatewayEndpoints.addGateway(state(), me, "GL" + me, "客厅网关");
        // Setting the flag before the screen opens means the first load already sees the gateway
        // as offline, which shows the state image on its row.
        off.online = false;
        GatewayActivity a = show(GatewayActivity.class, null);
        ListView list = a.findViewById(R.id.sk_listview_gateway);
        // waitFor polls because the adapter is filled from an asynchronous server reply, not
        // during show.
        waitFor(() -> list.getAdapter().getCount() == 1);
        // pull to refresh picks up a gateway shared meanwhile
        GatewayEndpoints.addGateway(state(), other, "GS" + me, "朋友网关").shared.add(me);
        SwipeRefreshLayout swipe = a.findViewById(R.id.sk_swipereflash_geteway);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        // One simulated second on the main looper runs the work that the refresh posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> list.getAdapter().getCount() == 2);
        // populateItems lays out the rows, so getChildAt returns views for the name and state
        // lookups.
        shadowOf(list).populateItems();
        assertEquals("朋友网关", text(list.getChildAt(0), R.id.sk_text_gateway_name));
        assertEquals("(分享设备)", text(list.getChildAt(0), R.id.sk_text_gateway_state));
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.sk_image_listview_gateway_list_isstate).getVisibility());

        // an offline row explains instead of opening
        shadowOf(list).performItemClick(1);
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog() instanceof NormalDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("确定", text(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), R.id.dialog_normal_right));
        // an online row opens its devices
        shadowOf(list).performItemClick(0);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(DeviceListActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("share", i.getStringExtra("type"));

        // long press: the shared one is left (own phone), the own one unbound
        longPressDelete(a, list, 0);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // Leaving a shared gateway only removes my phone from its shared set; the gateway stays on
        // the server.
        assertFalse(state().gateways.get("GS" + me).shared.contains(me));
        longPressDelete(a, list, 0);
        // The background layout becomes visible only after the last row is gone, and its add
        // button opens SearchGatewayActivity.
        waitFor(() -> a.findViewById(R.id.sk_layout_gateway_background).getVisibility() == View.VISIBLE);
        assertFalse(state().gateways.containsKey("GL" + me));
        a.findViewById(R.id.sk_button_gateway_background_add).performClick();
        assertEquals(SearchGatewayActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The reply "{" cannot be parsed, so the app shows the json_error string, and longPressDelete
     * still requires the popup to close.
     */
    @Test
    public void anUnreadableUnbindReplyClosesThePopup() {
        String me = newPhone();
        loginUser(me, "123456");
        GatewayEndpoints.addGateway(state(), me, "GU" + me, "网关");
        GatewayActivity a = show(GatewayActivity.class, null);
        ListView list = a.findViewById(R.id.sk_listview_gateway);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // swap returns the handler it replaced, and the finally block puts it back so later tests
        // reach the normal endpoint.
        StandInServer.Handler h = DeviceListTest.swap("/user/unbind_gateway", req -> "{");
        try {
            longPressDelete(a, list, 0);
            waitForToast(a.getString(R.string.json_error));
        } finally {
            DeviceListTest.swap("/user/unbind_gateway", h);
        }
    }

    /** Starts a screen as on a device: its window is laid out before onResume's request can answer. */
    static <T extends android.app.Activity> T show(Class<T> c, Intent i) {
        // The controller is used only here, so callers get the resumed activity and cannot drive
        // later lifecycle steps through it.
        ActivityController<T> ac = Robolectric.buildActivity(c, i).create().start().postCreate(null).visible();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return ac.resume().get();
    }

    /**
     * Calls the long-click listener with a null view and id 0, then clicks delete in the newest
     * popup known to the application. It returns only when that popup has been dismissed, which
     * both tests expect on success and on an unreadable reply.
     */
    static void longPressDelete(GatewayActivity a, ListView list, int pos) {
        list.getOnItemLongClickListener().onItemLongClick(list, null, pos, 0);
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        p.getContentView().findViewById(R.id.sk_button_popup_delete_gateway_delete).performClick();
        waitFor(() -> !p.isShowing());
    }

    /**
     * The view found by id is cast to TextView, so an id that is missing or of another type fails
     * the test.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
