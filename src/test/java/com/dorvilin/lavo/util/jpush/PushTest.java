/*
 * Tests the JPush receiver and tag registration against JPushInterface, which here keeps the alias
 * and tags in the JPushInterface preferences. push sends a broadcast with a JSON extra and runs
 * the main looper, so receivers have acted before the asserts. opened does the same for an opened
 * notification and returns the activity it started, or null. The gateway screen registers a
 * phone-based alias and one tag per device uuid, a device's push switch drops its tag, and a
 * custom message resyncs the tags. Opened notifications route by deviceType, status and content.
 */
package com.dorvilin.lavo.util.jpush;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dorvilin.lavo.R;
import com.dorvilin.lavo.StandInTest;
import com.dorvilin.lavo.activity.GatewayActivity;
import com.dorvilin.lavo.activity.MessageActivity;
import com.dorvilin.lavo.activity.sub.gas.NaturalgasMainActivity;
import com.dorvilin.lavo.activity.sub.hcho.HCHOMainActivity;
import com.dorvilin.lavo.activity.sub.lock.LockMainActivity;
import com.dorvilin.lavo.activity.sub.magnetic.MagneticMainActivity;
import com.dorvilin.lavo.activity.sub.magnetic.MagneticMoreActivity;
import com.dorvilin.lavo.activity.sub.switchs.SwitchMainActivity;
import com.dorvilin.lavo.activity.sub.switchs.SwitchSetActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import cn.jpush.android.api.JPushInterface;
import standin.GatewayEndpoints;
import standin.State;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends StandInTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Set<String> pushedTags() {
        // Null until tags are first written, since null is the default passed to getStringSet; the
        // tests wait on that.
        return app.getSharedPreferences("JPushInterface", 0).getStringSet("tags", null);
    }

    private void push(String action, String extra) {
        app.sendBroadcast(new Intent(action).putExtra(JPushInterface.EXTRA_EXTRA, extra));
        // Idling the main looper runs the receivers before push returns.
        shadowOf(getMainLooper()).idle();
    }

    /** The user with a gateway holding a magnetic sensor and a gas alarm; returns their uuids. */
    private String[] userWithDevices(String phone) {
        loginUser(phone, "123456");
        State.Gateway g = GatewayEndpoints.addGateway(state(), phone, "GW" + phone, "家");
        GatewayEndpoints.addDevice(state(), g, 2, "mag" + phone, "门磁", "close");
        GatewayEndpoints.addDevice(state(), g, 5, "gas" + phone, "燃气", "normal");
        return new String[]{"mag" + phone, "gas" + phone};
    }

    @Test
    public void gatewayScreenRegistersTagsAndMagneticSwitchTurnsOneOff() {
        String phone = newPhone();
        String[] uuid = userWithDevices(phone);
        Robolectric.buildActivity(GatewayActivity.class).setup();
        // Tags appear only after the gateway screen has loaded the devices, so they are polled.
        waitFor(() -> pushedTags() != null);
        // The alias is the phone number followed by alias, and the tags are exactly the two device
        // uuids.
        assertEquals(phone + "alias", app.getSharedPreferences("JPushInterface", 0).getString("alias", null));
        assertEquals(new HashSet<>(Arrays.asList(uuid)), pushedTags());

        Intent intent = new Intent(app, MagneticMoreActivity.class).putExtra("serial", "GW" + phone)
                .putExtra("uuid", uuid[0]).putExtra("type", "bind").putExtra("version", "1.0").putExtra("name", "门磁");
        MagneticMoreActivity more = Robolectric.buildActivity(MagneticMoreActivity.class, intent).setup().get();
        // Turning off the magnetic sensor's push leaves only the gas alarm's uuid as a tag.
        more.findViewById(R.id.joker_magnetic_push).performClick();
        assertEquals(phone + "alias", app.getSharedPreferences("JPushInterface", 0).getString("alias", null));
        assertEquals(new HashSet<>(Arrays.asList(uuid[1])), pushedTags());
        // the next sync keeps the tag off
        app.getSharedPreferences("JPushInterface", 0).edit().remove("tags").commit();
        // A custom message with action true resyncs the tags; because they were removed just
        // before, the wait sees this new write.
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, "{\"action\":\"true\"}");
        waitFor(() -> pushedTags() != null);
        assertEquals(new HashSet<>(Arrays.asList(uuid[1])), pushedTags());
        SharedPreferences sp = app.getSharedPreferences(app.getString(R.string.sp_tags), 0);
        // The opt-out is kept in the sp_tags preferences as the uuid mapped to false; contains
        // rules out the default true.
        assertTrue(sp.contains(uuid[0]) && !sp.getBoolean(uuid[0], true));
    }

    @Test
    public void customMessageWithoutActionTrueToastsError() {
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, "{\"action\":\"false\"}");
        assertTrue(ShadowToast.showedToast(app.getString(R.string.jpush_error_json)));
    }

    private Intent opened(String status, int deviceType, String content, String bindPhone) {
        // Clearing first means the returned intent is the one this notification started, or null
        // if none was started.
        shadowOf(app).clearNextStartedActivities();
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"status\":\"" + status + "\",\"content\":\"" + content
                + "\",\"bindPhone\":\"" + bindPhone + "\",\"deviceType\":" + deviceType
                + ",\"serial\":\"GW1\",\"uuid\":\"u1\"}");
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void openedNotificationOpensTheDeviceScreen() {
        String phone = newPhone();
        loginUser(phone, "123456");
        Intent i = opened("true", 2, "open", phone);
        assertEquals(MagneticMainActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("GW1", i.getStringExtra("serial"));
        assertEquals("u1", i.getStringExtra("uuid"));
        assertEquals("bind", i.getStringExtra("type"));
        // NEW_TASK is needed because the start comes from a receiver, not from an activity.
        assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Creating the screen from this intent checks that its extras are enough to build it.
        Robolectric.buildActivity(MagneticMainActivity.class, i).create();
    }

    @Test
    public void eachDeviceTypeAndStatus() {
        loginUser(newPhone(), "123456");
        // A bindPhone other than the logged-in number is expected to open the lock as share; the
        // earlier test, with matching numbers, got bind.
        assertEquals(LockMainActivity.class.getName(), opened("true", 1, "x", "13000000000").getComponent().getClassName());
        assertEquals("share", opened("true", 1, "x", "13000000000").getStringExtra("type"));
        // For switches, the content is the key number, passed on as num.
        Intent sw = opened("true", 3, "2", "1");
        assertEquals(SwitchMainActivity.class.getName(), sw.getComponent().getClassName());
        assertEquals(2, sw.getIntExtra("num", 0));
        assertEquals(SwitchSetActivity.class.getName(), opened("true", 4, "x", "1").getComponent().getClassName());
        assertEquals(NaturalgasMainActivity.class.getName(), opened("true", 5, "alarm", "1").getComponent().getClassName());
        // Gas content init opens nothing and shows a refresh hint instead; formaldehyde content -1
        // does the same below.
        assertNull(opened("true", 5, "init", "1"));
        assertTrue(ShadowToast.showedToast(app.getString(R.string.gas_need_refresh)));
        assertEquals(HCHOMainActivity.class.getName(), opened("true", 6, "0.05", "1").getComponent().getClassName());
        assertNull(opened("true", 6, "-1", "1"));
        assertTrue(ShadowToast.showedToast(app.getString(R.string.hcho_need_refresh)));
        // Status false opens the message list instead of the device screen.
        assertEquals(MessageActivity.class.getName(), opened("false", 2, "x", "1").getComponent().getClassName());
    }
}
