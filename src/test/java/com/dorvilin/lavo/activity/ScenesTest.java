package com.dorvilin.lavo.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.dorvilin.lavo.R;
import com.dorvilin.lavo.StandInTest;
import com.dorvilin.lavo.activity.scene.LinkLogActivity;
import com.dorvilin.lavo.activity.scene.SceneLogActivity;
import com.dorvilin.lavo.bean.result.link.Link;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import standin.GatewayEndpoints;
import standin.SceneEndpoints;
import standin.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 9: the scenes tab, its scene list and link list, and the two logs. */
public class ScenesTest extends StandInTest {

    /** MainActivity's tab 2 starts it with a plain intent (Robolectric does not run TabActivity children). */
    static ScenesActivity scenesTab() {
        return Robolectric.buildActivity(ScenesActivity.class).setup().get();
    }

    static <T extends Activity> T open(Class<T> cls) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static void tapRow(ListView list, int position) {
        list.performItemClick(row(list, position), position, position);
    }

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
        State.Gateway own = GatewayEndpoints.addGateway(state(), phone, "LK" + phone, "客厅网关");
        GatewayEndpoints.addGateway(state(), phone, "LE" + phone, "空网关");
        String other = newPhone();
        state().addUser(other, "x");
        State.Gateway shared = GatewayEndpoints.addGateway(state(), other, "LS" + phone, "朋友网关");
        shared.shared.add(phone);
        SceneEndpoints.Link mine = link(own, "开门亮灯", "m1", "s1");
        SceneEndpoints.Link theirs = link(shared, "别人的联动", "m2", "s2");

        ScenesActivity scenes = scenesTab();
        scenes.findViewById(R.id.sk_radio_scenes_link).performClick();
        SceneLinkFragment fragment = (SceneLinkFragment) scenes.getFragmentManager().findFragmentById(R.id.sk_layout_scenes_content);
        final ListView list = (ListView) fragment.getView().findViewById(R.id.sk_listview_scene_link_list);
        waitFor(() -> list.getAdapter().getCount() == 5);
        // the first gateway with links is open: header, spacer, link, spacer, then the other header; the empty one is left out
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.sk_layout_scene_link_background).getVisibility());
        assertEquals(5, list.getAdapter().getCount());

        row(list, 2).findViewById(R.id.sk_button_list_scene_link_list_link_enable).performClick();
        waitForToast("执行成功");
        assertEquals("false", mine.enable);

        tapRow(list, 4);
        assertEquals(5, list.getAdapter().getCount());
        row(list, 3).findViewById(R.id.sk_button_list_scene_link_list_link_enable).performClick();
        waitForToast("无权限修改");
        assertEquals("true", theirs.enable);

        tapRow(list, 1);
        assertEquals(2, list.getAdapter().getCount());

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
        GatewayEndpoints.addDevice(state(), g, 3, "sw" + phone, "床头开关", "");
        scene(g, "回家", "manually", "", "sw" + phone);
        SceneEndpoints.Scene timed = scene(g, "起床", "automatic", "2026-12-17 07:30:00", "sw" + phone);

        ScenesActivity scenes = scenesTab();
        ListView list = (ListView) scenes.findViewById(R.id.sk_listview_scenes);
        assertEquals(5, list.getAdapter().getCount());
        assertEquals(View.GONE, scenes.findViewById(R.id.sk_layout_scenes_background).getVisibility());

        Button run = (Button) row(list, 2).findViewById(R.id.sk_button_list_scene_sub_list_scene_run);
        assertEquals("执行", run.getText().toString());
        run.performClick();
        assertEquals("执行成功", ShadowToast.getTextOfLatestToast());

        Button timer = (Button) row(list, 3).findViewById(R.id.sk_button_list_scene_sub_list_scene_run);
        assertEquals("07:30 启动", timer.getText().toString());
        timer.performClick();
        assertEquals("执行成功", ShadowToast.getTextOfLatestToast());
        assertEquals("false", timed.enable);

        tapRow(list, 0);
        assertEquals(1, list.getAdapter().getCount());
        tapRow(list, 0);
        tapRow(list, 3);
        Intent edit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("edit", edit.getStringExtra("type"));
        assertEquals(timed.id, edit.getStringExtra("id"));

        // the run was logged for the account
        shadowOf(scenes).clickMenuItem(R.id.sk_menu_scenes_log);
        SceneLogActivity log = open(SceneLogActivity.class);
        assertEquals(2, ((ListView) log.findViewById(R.id.joker_scene_log_full_list)).getAdapter().getCount());
    }

    @Test
    public void sceneLogPagesOnAndDeletesAll() {
        String phone = newPhone();
        loginUser(phone, "123456");
        State.Gateway g = GatewayEndpoints.addGateway(state(), phone, "SL" + phone, "网关");
        long now = System.currentTimeMillis();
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
        assertEquals(61, list.getAdapter().getCount());
        scrollToEnd(list);
        assertEquals(66, list.getAdapter().getCount());

        shadowOf(log).clickMenuItem(R.id.action_scene_log_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_normal_right).performClick();
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void linkLogPagesOnAndDeletesAll() {
        String phone = newPhone();
        loginUser(phone, "123456");
        State.Gateway g = GatewayEndpoints.addGateway(state(), phone, "LL" + phone, "网关");
        long now = System.currentTimeMillis();
        for (int i = 0; i < 35; i++) {
            SceneEndpoints.addLog(state(), false, g, "联动" + i, new Date(now - (35 - i) * 1000L));
        }
        ScenesActivity scenes = scenesTab();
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

    static void scrollToEnd(ListView list) {
        list.setSelection(list.getAdapter().getCount() - 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void linkRules() {
        Link link = new Link();
        assertFalse(link.isCompleted());
        link.setName("联动");
        link.setSerial("GW1");
        link.setSrcType("2");
        link.setSrcUuid("m1");
        link.setSrcEvent("off");
        link.setTgtType("0");
        link.setTgtUuid("GW1");
        assertFalse(link.isCompleted());
        link.setTgtEvent("alarmon");
        assertTrue(link.isCompleted());
        assertEquals("门磁闭合", link.getSrcEventName());
        assertEquals("开启报警", link.getTgtEventName());
        link.clearSrcAndTgt();
        assertFalse(link.isCompleted());
        assertEquals("", link.getSrcEventName());
        assertEquals("", link.getTgtEventName());
    }
}
