/*
 * Robolectric tests for the scenes tab: its scene list, its link list fragment, the scene and link
 * editors with their picker screens, and the two log screens. Each test logs in a fresh phone
 * number and seeds gateways, devices, scenes, links or log entries through the endpoint helpers
 * and state(). It then builds activities, clicks views, and checks adapter counts, texts, toasts
 * and the stored records. Navigation is followed through open, which consumes the next started
 * intent, so every click that launches a screen must be matched by an open for that class, in
 * launch order. Pickers hand their results upward through back, innermost picker first.
 */
package com.dorvilin.lavo.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Button;
import android.widget.ListView;

import com.dorvilin.lavo.R;
import com.dorvilin.lavo.StandInTest;
import com.dorvilin.lavo.activity.scene.EditLinkActivity;
import com.dorvilin.lavo.activity.scene.EditSceneActivity;
import com.dorvilin.lavo.activity.scene.GatewaySelectorActivity;
import com.dorvilin.lavo.activity.scene.LinkDeviceSelectorActivity;
import com.dorvilin.lavo.activity.scene.LinkLogActivity;
import com.dorvilin.lavo.activity.scene.LinkOperateSelectorActivity;
import com.dorvilin.lavo.activity.scene.ModifyScaneLinkNameActivity;
import com.dorvilin.lavo.activity.scene.SceneDeviceSelectorActivity;
import com.dorvilin.lavo.activity.scene.SceneOperateSelectorActivity;
import com.dorvilin.lavo.activity.scene.SceneTypeSelectorActivity;
import com.dorvilin.lavo.activity.scene.SceneLogActivity;
import com.dorvilin.lavo.bean.result.link.Link;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import standin.GatewayEndpoints;
import standin.SceneEndpoints;
import standin.State;
import standin.SubDeviceEndpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 9: the scenes tab, its scene list and link list, and the two logs. */
public class ScenesTest extends StandInTest {

    /** MainActivity's tab 2 starts it with a plain intent (Robolectric does not run TabActivity children). */
    static ScenesActivity scenesTab() {
        // setup drives the activity through create, start and resume, so its views exist and its
        // first list load has begun before the test touches them.
        return Robolectric.buildActivity(ScenesActivity.class).setup().get();
    }

    /**
     * Takes the oldest intent the application recorded as started and asserts that it targets cls.
     * It then builds the activity from that same intent, so extras such as type, id and serial
     * reach onCreate. If nothing was started, next is null and the call fails, so it must only
     * follow an action that launches a screen.
     */
    static <T extends Activity> T open(Class<T> cls) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /**
     * Passing null as the convert view makes the adapter build a fresh row each call. The row is
     * detached from the list, but clicks on its buttons still run the listeners the adapter wired
     * up.
     */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * The position is passed as both position and id, so an item listener that reads the id sees
     * the position rather than the adapter's getItemId.
     */
    static void tapRow(ListView list, int position) {
        list.performItemClick(row(list, position), position, position);
    }

    /**
     * Stores an enabled-by-default link on g with source type "2", target type "3", both events
     * "on" and param "1". Tests keep the returned object and read its enable field to observe
     * changes made through the UI.
     */
    static SceneEndpoints.Link link(State.Gateway g, String name, String srcUuid, String tgtUuid) {
        SceneEndpoints.Link l = new SceneEndpoints.Link();
        l.name = name;
        l.serial = g.serial;
        l.srcType = "2";
        l.srcUuid = srcUuid;
        l.srcEvent = "on";
        l.tgtType = "3";
        l.tgtUuid = tgtUuid;
        l.tgtEvent = "on";
        l.param = "1";
        return SceneEndpoints.addLink(state(), l);
    }

    /**
     * Stores a scene on g with a single detail that turns switchUuid on with param "1". Tests pass
     * type "manually" with an empty starttime, or "automatic" with a full date-time starttime.
     */
    static SceneEndpoints.Scene scene(State.Gateway g, String name, String type, String starttime, String switchUuid) {
        SceneEndpoints.Scene c = new SceneEndpoints.Scene();
        c.name = name;
        c.serial = g.serial;
        c.type = type;
        c.starttime = starttime;
        SceneEndpoints.Detail d = new SceneEndpoints.Detail();
        d.deviceType = 3;
        d.uuid = switchUuid;
        d.operate = "on";
        d.param = "1";
        d.name = "开关";
        c.details.add(d);
        return SceneEndpoints.addScene(state(), c);
    }

    @Test
    public void linkListGroupsByGatewayFoldsAndEnables() {
        String phone = newPhone();
        loginUser(phone, "123456");
        // The first gateway gets a link, the second gets none, and the third belongs to another
        // user and is shared with this phone by adding the phone to its shared list.
        State.Gateway own = GatewayEndpoints.addGateway(state(), phone, "LK" + phone, "客厅网关");
        GatewayEndpoints.addGateway(state(), phone, "LE" + phone, "空网关");
        String other = newPhone();
        state().addUser(other, "x");
        State.Gateway shared = GatewayEndpoints.addGateway(state(), other, "LS" + phone, "朋友网关");
        shared.shared.add(phone);
        SceneEndpoints.Link mine = link(own, "开门亮灯", "m1", "s1");
        SceneEndpoints.Link theirs = link(shared, "别人的联动", "m2", "s2");

        // Row trace for this test, with own expanded: row 0 is own's header, row 1 a spacer, row 2
        // the link, row 3 a spacer, and row 4 the shared gateway's header.
        ScenesActivity scenes = scenesTab();
        // Clicking the link radio swaps the link fragment into the content container, which is why
        // the fragment is then looked up by that container id.
        scenes.findViewById(R.id.sk_radio_scenes_link).performClick();
        SceneLinkFragment fragment = (SceneLinkFragment) scenes.getFragmentManager().findFragmentById(R.id.sk_layout_scenes_content);
        final ListView list = (ListView) fragment.getView().findViewById(R.id.sk_listview_scene_link_list);
        // The list fills after a load, so the count is polled before anything is asserted.
        waitFor(() -> list.getAdapter().getCount() == 5);
        // the first gateway with links is open: header, spacer, link, spacer, then the other header; the empty one is left out
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.sk_layout_scene_link_background).getVisibility());
        assertEquals(5, list.getAdapter().getCount());

        // Row 2 is the own link; its enable button flips the stored link from "true" to "false".
        row(list, 2).findViewById(R.id.sk_button_list_scene_link_list_link_enable).performClick();
        waitForToast("执行成功");
        assertEquals("false", mine.enable);

        // Opening the shared header folds the own group, so the count stays 5. Rows are now own
        // header, shared header, spacer, shared link, spacer.
        tapRow(list, 4);
        assertEquals(5, list.getAdapter().getCount());
        // Row 3 is the shared gateway's link; the toggle is refused with a toast, and the stored
        // link keeps "true".
        row(list, 3).findViewById(R.id.sk_button_list_scene_link_list_link_enable).performClick();
        waitForToast("无权限修改");
        assertEquals("true", theirs.enable);

        // Folding the shared group leaves only the two headers.
        tapRow(list, 1);
        assertEquals(2, list.getAdapter().getCount());

        // Reopening the own group restores the first layout, so row 2 is again the own link;
        // tapping it starts the editor in edit mode with that link's id.
        tapRow(list, 0);
        tapRow(list, 2);
        Intent edit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("edit", edit.getStringExtra("type"));
        assertEquals(mine.id, edit.getStringExtra("id"));
    }

    @Test
    public void emptyLinkListShowsAddBackground() {
        loginUser(newPhone(), "123456");
        ScenesActivity scenes = scenesTab();
        scenes.findViewById(R.id.sk_radio_scenes_link).performClick();
        SceneLinkFragment fragment = (SceneLinkFragment) scenes.getFragmentManager().findFragmentById(R.id.sk_layout_scenes_content);
        final View back = fragment.getView().findViewById(R.id.sk_layout_scene_link_background);
        // With no gateways or links, the add background becomes visible once loading ends; its
        // button starts the editor in create mode with an empty id.
        waitFor(() -> back.getVisibility() == View.VISIBLE);
        fragment.getView().findViewById(R.id.sk_button_scene_link_background_add).performClick();
        Intent create = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("create", create.getStringExtra("type"));
        assertEquals("", create.getStringExtra("id"));
    }

    @Test
    public void sceneListRunsManualAndTogglesTimed() {
        String phone = newPhone();
        loginUser(phone, "123456");
        State.Gateway g = GatewayEndpoints.addGateway(state(), phone, "SC" + phone, "卧室网关");
        State.Device sw = GatewayEndpoints.addDevice(state(), g, 3, "sw" + phone, "床头开关", "2");
        scene(g, "回家", "manually", "", "sw" + phone);
        SceneEndpoints.Scene timed = scene(g, "起床", "automatic", "2026-12-17 07:30:00", "sw" + phone);

        ScenesActivity scenes = scenesTab();
        ListView list = (ListView) scenes.findViewById(R.id.sk_listview_scenes);
        // One gateway with two scenes gives five rows; the two scenes sit at rows 2 and 3, and row
        // 0 is the group header that folds to a single row.
        assertEquals(5, list.getAdapter().getCount());
        assertEquals(View.GONE, scenes.findViewById(R.id.sk_layout_scenes_background).getVisibility());

        // The same button runs a manual scene; here it shows the run label, and pressing it turns
        // the switch's first key status to "true".
        Button run = (Button) row(list, 2).findViewById(R.id.sk_button_list_scene_sub_list_scene_run);
        assertEquals("执行", run.getText().toString());
        run.performClick();
        assertEquals("执行成功", ShadowToast.getTextOfLatestToast());
        assertEquals("true", SubDeviceEndpoints.sub(state(), sw).keys.get(0).status);

        // For the automatic scene the button shows the hour and minute from starttime ("07:30")
        // plus a suffix. Pressing it toggles the scene's enable to "false" instead of running it.
        Button timer = (Button) row(list, 3).findViewById(R.id.sk_button_list_scene_sub_list_scene_run);
        assertEquals("07:30 启动", timer.getText().toString());
        timer.performClick();
        assertEquals("执行成功", ShadowToast.getTextOfLatestToast());
        assertEquals("false", timed.enable);

        // Fold to the header alone, unfold, then tap row 3 to open the timed scene's editor by id.
        tapRow(list, 0);
        assertEquals(1, list.getAdapter().getCount());
        tapRow(list, 0);
        tapRow(list, 3);
        Intent edit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("edit", edit.getStringExtra("type"));
        assertEquals(timed.id, edit.getStringExtra("id"));

        // the run was logged for the account
        shadowOf(scenes).clickMenuItem(R.id.sk_menu_scenes_log);
        // Two rows: one date row plus the single entry from the manual run, following the date-row
        // layout the log tests below rely on.
        SceneLogActivity log = open(SceneLogActivity.class);
        assertEquals(2, ((ListView) log.findViewById(R.id.joker_scene_log_full_list)).getAdapter().getCount());
    }

    @Test
    public void sceneLogPagesOnAndDeletesAll() {
        String phone = newPhone();
        loginUser(phone, "123456");
        State.Gateway g = GatewayEndpoints.addGateway(state(), phone, "SL" + phone, "网关");
        long now = yesterdayNoon();
        // Entry i is stamped (65 - i) seconds before yesterdayNoon, so all 65 fall in the same
        // day. Entry 0 is the oldest at 65 s before; entry 64 is 1 s before.
        for (int i = 0; i < 65; i++) {
            SceneEndpoints.addLog(state(), true, g, "场景" + i, new Date(now - (65 - i) * 1000L));
        }
        ScenesActivity scenes = scenesTab();
        shadowOf(scenes).clickMenuItem(R.id.sk_menu_scenes_log);
        SceneLogActivity log = open(SceneLogActivity.class);
        ListView list = (ListView) log.findViewById(R.id.joker_scene_log_full_list);
        // one date row plus 30 entries, then each scroll to the end appends the next page
        assertEquals(31, list.getAdapter().getCount());
        scrollToEnd(list);
        // Pages hold 30 entries: 31 rows, then 61, then 66 once the last 5 arrive.
        assertEquals(61, list.getAdapter().getCount());
        scrollToEnd(list);
        assertEquals(66, list.getAdapter().getCount());

        // The delete menu item opens a dialog; its right button confirms, and the list drops to
        // zero rows.
        shadowOf(log).clickMenuItem(R.id.action_scene_log_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_normal_right).performClick();
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void linkLogPagesOnAndDeletesAll() {
        String phone = newPhone();
        loginUser(phone, "123456");
        State.Gateway g = GatewayEndpoints.addGateway(state(), phone, "LL" + phone, "网关");
        long now = yesterdayNoon();
        // 35 entries give one date row plus a first page of 30 (31 rows), and one scroll brings in
        // the remaining 5 (36 rows).
        for (int i = 0; i < 35; i++) {
            SceneEndpoints.addLog(state(), false, g, "联动" + i, new Date(now - (35 - i) * 1000L));
        }
        ScenesActivity scenes = scenesTab();
        // The link radio must be selected before the log menu item, so the tab opens the link log
        // rather than the scene log.
        scenes.findViewById(R.id.sk_radio_scenes_link).performClick();
        shadowOf(scenes).clickMenuItem(R.id.sk_menu_scenes_log);
        LinkLogActivity log = open(LinkLogActivity.class);
        ListView list = (ListView) log.findViewById(R.id.joker_link_log_full_list);
        assertEquals(31, list.getAdapter().getCount());
        scrollToEnd(list);
        assertEquals(36, list.getAdapter().getCount());

        shadowOf(log).clickMenuItem(R.id.action_scene_log_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_normal_right).performClick();
        assertEquals(0, list.getAdapter().getCount());
    }

    /** Hands the result of a picker that finished to the screen that asked for it. */
    static void back(Activity caller, Activity picker) {
        // A picker that did not finish fails here. Otherwise receiveResult matches the picker's
        // start intent to the caller's pending request, which works because open built the picker
        // from that exact intent.
        assertTrue(picker.isFinishing());
        shadowOf(caller).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    static ListView list(Activity a, int id) {
        return (ListView) a.findViewById(id);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Opens the name editor from the given row, types the name, saves through its menu and hands
     * the result back to the editor.
     */
    static void rename(Activity editor, int row, String name) {
        editor.findViewById(row).performClick();
        ModifyScaneLinkNameActivity n = open(ModifyScaneLinkNameActivity.class);
        ((EditText) n.findViewById(R.id.joker_modify_scene_link_text)).setText(name);
        shadowOf(n).clickMenuItem(R.id.joker_sub_name_save);
        back(editor, n);
    }

    /**
     * Each test seeds one gateway for the account, so row 0 of the selector is that gateway.
     */
    static void pickGateway(Activity editor, int row) {
        editor.findViewById(row).performClick();
        GatewaySelectorActivity gws = open(GatewaySelectorActivity.class);
        tapRow(list(gws, R.id.joker_gateway_selector_list), 0);
        back(editor, gws);
    }

    /**
     * Presses delete and confirms with the dialog's right button. The editor must finish with
     * RESULT_OK so the list screen knows to reload.
     */
    static void confirmDelete(Activity editor, int button) {
        editor.findViewById(button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_normal_right).performClick();
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
    }

    @Test
    public void createEditDeleteLink() {
        String phone = newPhone();
        loginUser(phone, "123456");
        State.Gateway g = GatewayEndpoints.addGateway(state(), phone, "EL" + phone, "门厅网关");
        // Device type 2 becomes the link source and device type 3 the target; their uuids are
        // checked on the saved link at the end.
        GatewayEndpoints.addDevice(state(), g, 2, "mg" + phone, "门磁", "false");
        GatewayEndpoints.addDevice(state(), g, 3, "sw" + phone, "灯开关", "2");
        ActivityController<ScenesActivity> tab = Robolectric.buildActivity(ScenesActivity.class).setup();
        ScenesActivity scenes = tab.get();
        scenes.findViewById(R.id.sk_radio_scenes_link).performClick();
        // With the link radio selected, the add menu item opens the link editor.
        shadowOf(scenes).clickMenuItem(R.id.sk_menu_scenes_add);
        EditLinkActivity edit = open(EditLinkActivity.class);
        pickGateway(edit, R.id.joker_edit_link_gateway);
        assertEquals("门厅网关", text(edit, R.id.joker_edit_link_gateway_text));
        rename(edit, R.id.joker_edit_link_name, "开门亮灯");

        edit.findViewById(R.id.joker_edit_link_src).performClick();
        LinkDeviceSelectorActivity devices = open(LinkDeviceSelectorActivity.class);
        assertEquals(2, list(devices, R.id.joker_link_device_selector_list).getCount());
        tapRow(list(devices, R.id.joker_link_device_selector_list), 0);
        // Choosing a source device opens the operation picker directly; the operation result
        // returns to the device picker first, and the device picker then returns to the editor.
        LinkOperateSelectorActivity operates = operates();
        tapRow(list(operates, R.id.joker_link_operate_selector_list), 0);
        back(devices, operates);
        back(edit, devices);
        assertEquals("门磁打开", text(edit, R.id.joker_edit_link_src_event));

        edit.findViewById(R.id.joker_edit_link_tgt).performClick();
        devices = open(LinkDeviceSelectorActivity.class);
        // the gateway itself, then the switch
        assertEquals(2, list(devices, R.id.joker_link_device_selector_list).getCount());
        tapRow(list(devices, R.id.joker_link_device_selector_list), 1);
        operates = operates();
        // The switch offers four operations; picking the first yields the key-1 target name and a
        // stored param of "1".
        assertEquals(4, list(operates, R.id.joker_link_operate_selector_list).getCount());
        tapRow(list(operates, R.id.joker_link_operate_selector_list), 0);
        back(devices, operates);
        back(edit, devices);
        assertEquals("灯开关:按键1", text(edit, R.id.joker_edit_link_tgt_name));
        assertEquals("开关开", text(edit, R.id.joker_edit_link_tgt_event));
        shadowOf(edit).clickMenuItem(R.id.joker_edit_scene_link_save);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

        // Pausing and resuming the tab makes the list reload and pick up the saved link. The four
        // rows are header, spacer, link and spacer, so the link is row 2.
        tab.pause().resume();
        SceneLinkFragment fragment = (SceneLinkFragment) scenes.getFragmentManager().findFragmentById(R.id.sk_layout_scenes_content);
        final ListView links = (ListView) fragment.getView().findViewById(R.id.sk_listview_scene_link_list);
        waitFor(() -> links.getAdapter().getCount() == 4);
        tapRow(links, 2);
        edit = open(EditLinkActivity.class);
        assertEquals("开门亮灯", text(edit, R.id.joker_edit_link_name_text));
        assertEquals("门磁", text(edit, R.id.joker_edit_link_src_name));
        assertEquals("门磁打开", text(edit, R.id.joker_edit_link_src_event));
        assertEquals("开关开", text(edit, R.id.joker_edit_link_tgt_event));
        rename(edit, R.id.joker_edit_link_name, "开门开灯");
        shadowOf(edit).clickMenuItem(R.id.joker_edit_scene_link_save);
        assertTrue(edit.isFinishing());

        // A fresh edit intent reuses the saved link's id, so the delete step runs against a newly
        // built editor that loads the stored link.
        Intent again = new Intent(RuntimeEnvironment.getApplication(), EditLinkActivity.class)
                .putExtra("type", "edit").putExtra("id", edit.getIntent().getStringExtra("id"));
        SceneEndpoints.Link saved = SceneEndpoints.link(state(), again.getStringExtra("id"));
        assertEquals("开门开灯", saved.name);
        // srcType "2" comes from the source device's type, and param "1" from choosing the first
        // target operation.
        assertEquals("2", saved.srcType);
        assertEquals("mg" + phone, saved.srcUuid);
        assertEquals("on", saved.srcEvent);
        assertEquals("sw" + phone, saved.tgtUuid);
        assertEquals("1", saved.param);
        confirmDelete(Robolectric.buildActivity(EditLinkActivity.class, again).setup().get(), R.id.joker_edit_link_delete);
        assertEquals(null, SceneEndpoints.link(state(), saved.id));
    }

    @Test
    public void createEditDeleteScene() {
        String phone = newPhone();
        loginUser(phone, "123456");
        State.Gateway g = GatewayEndpoints.addGateway(state(), phone, "ES" + phone, "客厅网关");
        GatewayEndpoints.addDevice(state(), g, 3, "sw" + phone, "吊灯开关", "2");
        ActivityController<ScenesActivity> tab = Robolectric.buildActivity(ScenesActivity.class).setup();
        ScenesActivity scenes = tab.get();
        shadowOf(scenes).clickMenuItem(R.id.sk_menu_scenes_add);
        EditSceneActivity edit = open(EditSceneActivity.class);
        pickGateway(edit, R.id.joker_edit_scene_gateway);
        rename(edit, R.id.joker_edit_scene_name, "回家");
        edit.findViewById(R.id.joker_edit_scene_type).performClick();
        SceneTypeSelectorActivity type = open(SceneTypeSelectorActivity.class);
        // Choosing the manual type returns at once with no time popup.
        type.findViewById(R.id.joker_scene_type_manually_layout).performClick();
        back(edit, type);
        assertEquals("手动执行", text(edit, R.id.joker_edit_scene_type_text));

        edit.findViewById(R.id.joker_edit_scene_add).performClick();
        SceneDeviceSelectorActivity devices = open(SceneDeviceSelectorActivity.class);
        // Row 0 is the only device; operation row 2 produces the event text checked below and the
        // param "2" asserted on the saved scene.
        tapRow(list(devices, R.id.joker_device_selector_list), 0);
        SceneOperateSelectorActivity operates = open(SceneOperateSelectorActivity.class);
        tapRow(list(operates, R.id.joker_operate_selector_list), 2);
        back(devices, operates);
        back(edit, devices);
        ListView actions = list(edit, R.id.joker_edit_scene_list);
        assertEquals(1, actions.getCount());
        assertEquals("开关开", ((TextView) row(actions, 0).findViewById(R.id.item_scene_event_text)).getText().toString());
        shadowOf(edit).clickMenuItem(R.id.joker_edit_scene_link_save);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

        tab.pause().resume();
        ListView list = list(scenes, R.id.sk_listview_scenes);
        // One gateway with one scene gives four rows, and the scene sits at row 2.
        assertEquals(4, list.getAdapter().getCount());
        tapRow(list, 2);
        edit = open(EditSceneActivity.class);
        assertEquals("回家", text(edit, R.id.joker_edit_scene_name_text));
        assertEquals(1, list(edit, R.id.joker_edit_scene_list).getCount());
        // timed at 08:35 with the wheels; opened again, the wheels start at 08:35 and one row on gives 08:36
        edit.findViewById(R.id.joker_edit_scene_type).performClick();
        type = open(SceneTypeSelectorActivity.class);
        type.findViewById(R.id.joker_scene_type_automatic_layout).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Both wheels start at zero here, so 8 rows on the hour wheel and 35 on the minute wheel
        // give 08:35.
        swipe(popup.getContentView().findViewById(R.id.sk_scene_hour_wheel), 8);
        swipe(popup.getContentView().findViewById(R.id.sk_scene_min_wheel), 35);
        popup.getContentView().findViewById(R.id.sk_scene_confirm).performClick();
        back(edit, type);
        assertEquals("定时执行 08:35", text(edit, R.id.joker_edit_scene_type_text));
        edit.findViewById(R.id.joker_edit_scene_type).performClick();
        type = open(SceneTypeSelectorActivity.class);
        type.findViewById(R.id.joker_scene_type_automatic_layout).performClick();
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The minute wheel now starts at the saved 35, so one row gives 36.
        swipe(popup.getContentView().findViewById(R.id.sk_scene_min_wheel), 1);
        popup.getContentView().findViewById(R.id.sk_scene_confirm).performClick();
        back(edit, type);
        assertEquals("定时执行 08:36", text(edit, R.id.joker_edit_scene_type_text));
        shadowOf(edit).clickMenuItem(R.id.joker_edit_scene_link_save);
        assertTrue(edit.isFinishing());

        String id = edit.getIntent().getStringExtra("id");
        SceneEndpoints.Scene saved = SceneEndpoints.scene(state(), id);
        assertEquals("automatic", saved.type);
        // Characters 11 to 15 of a date-time string with a ten-character date and a space are
        // HH:mm.
        assertEquals("08:36", saved.starttime.substring(11, 16));
        assertEquals("2", saved.details.get(0).param);
        Intent again = new Intent(RuntimeEnvironment.getApplication(), EditSceneActivity.class)
                .putExtra("type", "edit").putExtra("id", id);
        confirmDelete(Robolectric.buildActivity(EditSceneActivity.class, again).setup().get(), R.id.joker_edit_scene_delete);
        assertEquals(null, SceneEndpoints.scene(state(), id));
    }

    /** The operation picker fills its list from a worker thread. */
    static LinkOperateSelectorActivity operates() {
        LinkOperateSelectorActivity a = open(LinkOperateSelectorActivity.class);
        // The adapter is only set once the operations are loaded, so a null adapter means the list
        // is not ready.
        waitFor(() -> list(a, R.id.joker_link_operate_selector_list).getAdapter() != null);
        return a;
    }

    @Test
    public void linkOperatePickerAsksTheServerOffTheMainThread() {
        String phone = newPhone();
        loginUser(phone, "123456");
        State.Gateway g = GatewayEndpoints.addGateway(state(), phone, "LO" + phone, "网关");
        GatewayEndpoints.addDevice(state(), g, 2, "mo" + phone, "门磁", "false");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), LinkOperateSelectorActivity.class).putExtra("serial", g.serial)
                .putExtra("type", "src").putExtra("devType", "2").putExtra("uuid", "mo" + phone);
        Held held = new Held("/sub/magnetic_status");
        LinkOperateSelectorActivity a = Robolectric.buildActivity(LinkOperateSelectorActivity.class, i).setup().get();
        // early is read before release, so it records the state of held at the moment setup
        // returned. The assert comes after release, so the held request is let go even if the
        // assert fails.
        boolean early = !held.replied;
        held.release();
        assertTrue(early);
        waitFor(() -> list(a, R.id.joker_link_operate_selector_list).getAdapter() != null);
        // A type-2 source device gets two operations.
        assertEquals(2, list(a, R.id.joker_link_operate_selector_list).getCount());
    }

    /** A finger drags the wheel up by rows rows. */
    static void swipe(View wheel, int rows) {
        // Drags by rows times 40 dp, scaled by density; for example, 8 rows at density 1 is 320
        // px. There are only down and up events, 20 ms apart, with no moves between them, and the
        // up lands higher on screen.
        float dy = rows * 40 * wheel.getResources().getDisplayMetrics().density;
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 2000, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 2000 - dy, 0));
    }

    static void scrollToEnd(ListView list) {
        // Selecting the last row triggers the next page load. Idling the main looper runs the
        // posted work, so the count can be read right after.
        list.setSelection(list.getAdapter().getCount() - 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void linkRules() {
        Link link = new Link();
        // A link is complete only when its name, serial, and source and target fields are all set;
        // here the target event is the last one filled.
        assertFalse(link.isCompleted());
        link.setName("联动");
        link.setSerial("GW1");
        link.setSrcType("2");
        link.setSrcUuid("m1");
        link.setSrcEvent("off");
        // Target type "0" with the gateway serial as tgtUuid aims the link at the gateway itself.
        link.setTgtType("0");
        link.setTgtUuid("GW1");
        assertFalse(link.isCompleted());
        link.setTgtEvent("alarmon");
        assertTrue(link.isCompleted());
        assertEquals("门磁闭合", link.getSrcEventName());
        assertEquals("开启报警", link.getTgtEventName());
        // clearSrcAndTgt makes the link incomplete again and empties both event names.
        link.clearSrcAndTgt();
        assertFalse(link.isCompleted());
        assertEquals("", link.getSrcEventName());
        assertEquals("", link.getTgtEventName());
    }
}
