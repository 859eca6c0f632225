/*
 * Drives GatewayMoreActivity and the screens it leads to: rename, share info and shared gateways,
 * plus PollingService. Each test checks the effect both on screen and in the server State. Screens
 * open through GatewayListTest.show, either with the intent the previous screen started or with
 * extras. Confirmations go through clickRight. Long phases such as the firmware upgrade advance by
 * alternating simulated main-looper time with short real sleeps, so replies from background work
 * can arrive between steps.
 */
package com.dorvilin.lavo.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvilin.lavo.R;
import com.dorvilin.lavo.StandInTest;
import com.dorvilin.lavo.util.gatewayUpdate.PollingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.GatewayEndpoints;
import standin.State;

import static com.dorvilin.lavo.activity.GatewayListTest.show;
import static com.dorvilin.lavo.activity.GatewayListTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** GatewayMoreActivity: details, rename, firmware upgrade, sharing, and who may do what. */
public class GatewayMoreTest extends StandInTest {

    /**
     * The seeded name has eleven characters, and the details screen shows the first nine followed
     * by an ellipsis.
     */
    @Test
    public void showsDetailsAndRenames() {
        String me = newPhone();
        loginUser(me, "123456");
        GatewayEndpoints.addGateway(state(), me, "GM" + me, "客厅的智能网关一号机器");
        GatewayActivity list = show(GatewayActivity.class, null);
        ListView lv = list.findViewById(R.id.sk_listview_gateway);
        waitFor(() -> lv.getAdapter().getCount() == 1);
        shadowOf(lv).populateItems();
        // The row's more button starts GatewayMoreActivity; that started intent is taken from the
        // list activity and passed to show.
        lv.getChildAt(0).findViewById(R.id.sk_button_gateway_more).performClick();
        GatewayMoreActivity more = show(GatewayMoreActivity.class, shadowOf(list).getNextStartedActivity());
        assertEquals("客厅的智能网关一号…", text(more.getWindow().getDecorView(), R.id.sk_text_gateway_more_nametext));
        assertEquals(GatewayEndpoints.NEWEST, text(more.getWindow().getDecorView(), R.id.sk_text_gateway_more_versiontext));

        more.findViewById(R.id.sk_layout_gateway_more_name).performClick();
        // Rename is started for result, so the same request intent is kept for the later
        // receiveResult call.
        Intent i = shadowOf(more).getNextStartedActivityForResult().intent;
        GatewayNameActivity name = show(GatewayNameActivity.class, i);
        ((EditText) name.findViewById(R.id.sk_edit_gateway_name_name)).setText("书房网关");
        shadowOf(name).clickMenuItem(R.id.action_save);
        // Saving waits until the rename screen finishes after the server confirms; then the toast
        // and the stored name are checked.
        waitFor(name::isFinishing);
        waitForToast("保存成功");
        assertEquals("书房网关", state().gateways.get("GM" + me).name);
        // The rename result is delivered by hand because the two activities were built separately,
        // and the details screen then shows the new name.
        shadowOf(more).receiveResult(i, Activity.RESULT_OK, shadowOf(name).getResultIntent());
        assertEquals("书房网关", text(more.getWindow().getDecorView(), R.id.sk_text_gateway_more_nametext));

        // Confirming delete finishes the details screen, and afterwards the serial is a key of
        // state().lan.
        more.findViewById(R.id.sk_button_gateway_more_delete).performClick();
        clickRight(ShadowDialog.getLatestDialog());
        assertTrue(more.isFinishing());
        assertTrue(state().lan.containsKey("GM" + me));
    }

    /**
     * Version "1.0" is older than GatewayEndpoints.NEWEST, so opening the screen raises an update
     * prompt, and confirming it shows a status dialog.
     */
    @Test
    public void upgradesThroughItsPhases() {
        String me = newPhone();
        loginUser(me, "123456");
        GatewayEndpoints.addGateway(state(), me, "GU" + me, "网关").version = "1.0";
        GatewayMoreActivity more = show(GatewayMoreActivity.class, extras("GU" + me, "bind"));
        clickRight(ShadowDialog.getLatestDialog()); // 固件版本更新提醒 -> 立即更新
        Dialog status = ShadowDialog.getLatestDialog();
        TextView title = status.findViewById(R.id.joker_gw_upgrade_title);
        boolean installing = false;
        // Runs at most 40 rounds, each adding 3 simulated seconds (120 s in all) and a 50 ms real
        // pause, and stops as soon as the success toast has been shown.
        for (int n = 0; n < 40 && !ShadowToast.showedToast("网关升级成功"); n++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            // The |= keeps the flag once the installing title has appeared in any round, because
            // later phases replace that title.
            installing |= title.getText().toString().equals("网关安装中…");
            sleep();
        }
        assertTrue(installing);
        // When the upgrade succeeds, the status dialog is closed and the version text shows
        // NEWEST.
        assertTrue(!status.isShowing());
        assertEquals(GatewayEndpoints.NEWEST, text(more.getWindow().getDecorView(), R.id.sk_text_gateway_more_versiontext));
    }

    @Test
    public void onlyTheOwnerUpgradesAndSharesAndAFailedUpgradeSaysSo() {
        String me = newPhone(), owner = newPhone();
        loginUser(me, "123456");
        GatewayEndpoints.addGateway(state(), owner, "GO" + me, "网关").shared.add(me);
        // Type "share" marks the gateway as not mine, so upgrade and share only show permission
        // toasts.
        GatewayMoreActivity shared = show(GatewayMoreActivity.class, extras("GO" + me, "share"));
        shared.findViewById(R.id.sk_layout_gateway_more_upgrade).performClick();
        assertTrue(ShadowToast.showedToast("非主用户无法升级"));
        shared.findViewById(R.id.sk_layout_gateway_more_share).performClick();
        assertTrue(ShadowToast.showedToast("被分享用户没有该权限。"));

        State.Gateway g = GatewayEndpoints.addGateway(state(), me, "GF" + me, "网关");
        GatewayMoreActivity mine = show(GatewayMoreActivity.class, extras("GF" + me, "bind"));
        // An own gateway already at NEWEST answers the upgrade click with a toast and no prompt.
        mine.findViewById(R.id.sk_layout_gateway_more_upgrade).performClick();
        assertTrue(ShadowToast.showedToast("当前已是最新版本"));

        // The version is lowered after the first screen has loaded, so a new screen is needed to
        // raise the update prompt.
        g.version = "1.0";
        show(GatewayMoreActivity.class, extras("GF" + me, "bind"));
        clickRight(ShadowDialog.getLatestDialog());
        // The gateway object returned by addGateway is changed in place and the server sees it, so
        // the running upgrade fails; five 3-second rounds are enough for the failure dialog.
        g.online = false; // the gateway drops off during the download
        for (int n = 0; n < 5; n++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            sleep();
        }
        assertEquals("升级失败", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_normal_title)).getText().toString());
    }

    /**
     * The last loginUser call sets the account the app acts as, so the friend is registered first
     * and then me.
     */
    @Test
    public void sharesWithAPhoneAndEndsShares() {
        String me = newPhone(), friend = newPhone();
        loginUser(friend, "654321");
        loginUser(me, "123456");
        GatewayEndpoints.addGateway(state(), me, "GS" + me, "网关");
        GatewayMoreActivity more = show(GatewayMoreActivity.class, extras("GS" + me, "bind"));
        more.findViewById(R.id.sk_layout_gateway_more_share).performClick();
        ShareInfoActivity share = show(ShareInfoActivity.class, shadowOf(more).getNextStartedActivity());
        ((EditText) share.findViewById(R.id.sk_edit_share_info_phone)).setText(friend);
        // A successful share adds one row that names the friend's phone; a long press and confirm
        // ends that share.
        share.findViewById(R.id.sk_button_share_info_share).performClick();
        ListView users = share.findViewById(R.id.sk_listview_share_info);
        waitFor(() -> users.getAdapter().getCount() == 1);
        shadowOf(users).populateItems();
        assertEquals("已分享给" + friend, text(users.getChildAt(0), R.id.sk_textview_share_info_phone));
        users.getOnItemLongClickListener().onItemLongClick(users, null, 0, 0);
        clickRight(ShadowDialog.getLatestDialog());
        waitFor(() -> users.getAdapter().getCount() == 0);
        // After the share is ended, pressing share with an empty phone field only shows a toast,
        // so the phone is typed again before resharing.
        share.findViewById(R.id.sk_button_share_info_share).performClick();
        waitForToast("请输入要分享的手机号");
        ((EditText) share.findViewById(R.id.sk_edit_share_info_phone)).setText(friend);
        share.findViewById(R.id.sk_button_share_info_share).performClick();
        waitFor(() -> users.getAdapter().getCount() == 1);

        // the friend sees who shared it, and leaves the share from the shared-gateways screen
        loginUser(friend, "654321");
        ShareGatewaysActivity sg = show(ShareGatewaysActivity.class, null);
        ListView gws = sg.findViewById(R.id.sk_listview_share_gateway);
        waitFor(() -> gws.getAdapter().getCount() == 1);
        shadowOf(gws).populateItems();
        assertEquals("由" + me + "分享", text(gws.getChildAt(0), R.id.sk_text_share_gateway_msg));
        gws.getOnItemLongClickListener().onItemLongClick(gws, null, 0, 0);
        // The Held object for the delete path is created before the confirm click. Because replied
        // is still false right after the click, the reply has not arrived yet; only after release
        // does the list empty.
        Held held = new Held("/user/delete_gateway_share");
        clickRight(ShadowDialog.getLatestDialog());
        assertFalse(held.replied);
        held.release();
        waitFor(() -> gws.getAdapter().getCount() == 0);
        // Leaving the share removes the friend from the gateway's shared set on the server.
        assertTrue(state().gateways.get("GS" + me).shared.isEmpty());
    }

    @Test
    public void pollingServiceToastsAFailedRequestAndStopsWhenRestartedWithoutIntent() {
        // The service is started with an empty "request_statue" extra while the server is down,
        // and must show the error toast; setDown is reset in finally.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PollingService.class).putExtra("request_statue", "");
        server.setDown(true);
        try {
            Robolectric.buildService(PollingService.class, i).create().startCommand(0, 1);
            waitForToast("程序出错");
        } finally {
            server.setDown(false);
        }
        // the system restarts the sticky service after its process died, with no intent
        PollingService restarted = Robolectric.buildService(PollingService.class).create().get();
        restarted.onStartCommand(null, Service.START_FLAG_RETRY, 2);
        assertTrue(shadowOf(restarted).isStoppedBySelf());
    }

    /**
     * Builds the intent GatewayMoreActivity reads, with a fixed name; these tests pass type "bind"
     * for own gateways and "share" for shared ones.
     */
    static Intent extras(String serial, String type) {
        return new Intent().putExtra("serial", serial).putExtra("name", "网关").putExtra("type", type);
    }

    /**
     * Clicks the dialog's right-hand button and idles the main looper, so the work posted by the
     * click runs before the caller asserts.
     */
    static void clickRight(Dialog d) {
        d.findViewById(R.id.dialog_normal_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The short real pause lets background threads deliver replies between looper advances; an
     * interrupt is rethrown unchecked so callers need no throws clause.
     */
    static void sleep() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
