package com.dorvilin.lavo.activity.sub;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvilin.lavo.R;
import com.dorvilin.lavo.StandInTest;

import org.junit.Before;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.GatewayEndpoints;
import standin.State;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A logged-in owner with a gateway; screens opened with the extras DeviceListActivity passes. */
public abstract class SubTest extends StandInTest {
    protected String phone;
    protected State.Gateway gw;

    @Before
    public void owner() {
        phone = newPhone();
        loginUser(phone, "pw123456");
        gw = GatewayEndpoints.addGateway(state(), phone, "GW" + phone, "我的网关");
    }

    protected State.Device device(int type, String name, String content) {
        return GatewayEndpoints.addDevice(state(), gw, type, "U" + System.nanoTime(), name, content);
    }

    protected Intent intent(Class<?> cls, State.Device d, String type) {
        return new Intent(RuntimeEnvironment.getApplication(), cls)
                .putExtra("serial", gw.serial).putExtra("uuid", d.uuid).putExtra("type", type);
    }

    private final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

    protected <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        controllers.put(c.get(), c);
        return c.get();
    }

    /** The user comes back to the screen (onPause, onResume). */
    protected void back(Activity a) {
        controllers.get(a).pause().resume();
    }

    /** Opens the screen that from has just started. */
    protected <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return open(cls, i);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Renames through the SubModifyNameActivity that from has just started for a result, and hands the result back. */
    protected void rename(Activity from, String name) {
        ShadowActivity.IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
        SubModifyNameActivity m = open(SubModifyNameActivity.class, r.intent);
        ((EditText) m.findViewById(R.id.joker_sub_name_text)).setText(name);
        shadowOf(m).clickMenuItem(R.id.joker_sub_name_save);
        waitFor(m::isFinishing);
        shadowOf(from).receiveResult(r.intent, shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
    }

    /** Taps the right (confirm) button of the NormalDialog on screen. */
    protected static void confirm() {
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.dialog_normal_right).performClick();
    }

    /** Scrolls to the last row and waits for the page that this loads on a worker thread, if any. */
    protected static void scrollToEnd(ListView list) {
        list.setSelection(list.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        waitFor(() -> ReflectionHelpers.<Boolean>getField(list.getContext(), "loadfinish"));
    }

    /** Deletes the first date's logs with its delete button and confirms. */
    protected static void deleteFirstDay(ListView list) {
        list.getAdapter().getView(0, null, list).findViewById(R.id.joker_logitem_delete).performClick();
        confirm();
    }
}
