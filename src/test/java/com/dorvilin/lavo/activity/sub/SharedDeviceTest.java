/*
 * Checks that a user who is only on a gateway's shared list is offered no deleting on any device
 * screen. It covers the options menus of the two log screens, the delete buttons of the four more
 * screens, and the long-press popup of the switch-set list. SubTest's setup makes the logged-in
 * phone the owner; this test hands ownership to another fresh phone and adds the logged-in phone
 * to the shared list. Each screen is opened with the "share" type extra, as DeviceListActivity
 * passes it.
 */
package com.dorvilin.lavo.activity.sub;

import android.view.View;
import android.widget.ListView;

import com.dorvilin.lavo.R;
import com.dorvilin.lavo.activity.sub.gas.NaturalgasLogActivity;
import com.dorvilin.lavo.activity.sub.gas.NaturalgasMoreActivity;
import com.dorvilin.lavo.activity.sub.hcho.HCHOMoreActivity;
import com.dorvilin.lavo.activity.sub.magnetic.MagneticLogActivity;
import com.dorvilin.lavo.activity.sub.magnetic.MagneticMoreActivity;
import com.dorvilin.lavo.activity.sub.switchs.SwitchMoreActivity;
import com.dorvilin.lavo.activity.sub.switchs.SwitchSetActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import standin.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Only the gateway's owner ("bind") is offered deleting devices, logs and records; a shared user ("share") is not. */
public class SharedDeviceTest extends SubTest {

    @Test
    public void aSharedUserIsOfferedNoDeleting() {
        // Ownership moves to an unused phone, so the logged-in user is no longer the owner, only a
        // shared user.
        gw.owner = newPhone();
        gw.shared.add(phone);
        // Each device is created with a content value in the form its own screens read.
        State.Device gas = device(5, "燃气", "true");
        State.Device door = device(2, "门", "false");
        State.Device sw = device(3, "开关", "1");
        State.Device hcho = device(6, "甲醛", "0.01");

        NaturalgasLogActivity gasLog = open(NaturalgasLogActivity.class, intent(NaturalgasLogActivity.class, gas, "share"));
        // onCreateOptionsMenu returning false means Android shows no options menu at all, so a
        // shared user never sees the log's delete-all item.
        assertFalse(gasLog.onCreateOptionsMenu(new RoboMenu(gasLog)));
        MagneticLogActivity doorLog = open(MagneticLogActivity.class, intent(MagneticLogActivity.class, door, "share"));
        assertFalse(doorLog.onCreateOptionsMenu(new RoboMenu(doorLog)));
        // INVISIBLE, not GONE: the delete button keeps its place in the layout but cannot be seen
        // or tapped.
        assertEquals(View.INVISIBLE, open(NaturalgasMoreActivity.class, intent(NaturalgasMoreActivity.class, gas, "share"))
                .findViewById(R.id.sk_button_naturalgas_more_delete).getVisibility());
        assertEquals(View.INVISIBLE, open(MagneticMoreActivity.class, intent(MagneticMoreActivity.class, door, "share"))
                .findViewById(R.id.joker_magnetic_more_delete).getVisibility());
        assertEquals(View.INVISIBLE, open(HCHOMoreActivity.class, intent(HCHOMoreActivity.class, hcho, "share"))
                .findViewById(R.id.joker_hcho_more_delete).getVisibility());
        // SwitchMoreActivity also takes a "buttons" extra, which the other more screens are not
        // given.
        assertEquals(View.INVISIBLE, open(SwitchMoreActivity.class, intent(SwitchMoreActivity.class, sw, "share")
                .putExtra("buttons", "1")).findViewById(R.id.joker_switch_more_delete).getVisibility());

        SwitchSetActivity set = open(SwitchSetActivity.class, intent(SwitchSetActivity.class, sw, "share"));
        ListView list = set.findViewById(R.id.sk_list_switch_set);
        // The switch-set list is filled from the server on a worker thread, so the test waits for
        // its single row before long-pressing it.
        waitFor(() -> list.getAdapter().getCount() == 1);
        // The listener is called directly with a null row view; for an owner this long press would
        // open a popup.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        // No popup window was created at all during the long press, so the shared user gets no
        // delete choice.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }
}
