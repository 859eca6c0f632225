/*
 * Exercises every door-lock screen against the StandInServer. Each test starts from seed(), which
 * logs in a fresh user with a gateway and one lock named "前门", then changes the lock's State
 * directly (fingerprints, cards, passwords, temporary passwords, logs) before opening screens.
 * Screens are chained the way the app chains them: next() and nextForResult() build the activity
 * that the previous one started, and deliver() returns a finished screen's result to its caller.
 * Held replies prove that taps return before the server answers, posted() separates a reply
 * arriving from it being run, and the unlock counter is read from its own preferences file.
 */
package com.dorvilin.lavo.activity.sub.lock;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvilin.lavo.R;
import com.dorvilin.lavo.StandInTest;
import com.dorvilin.lavo.activity.adapter.CardLineAdapter;
import com.dorvilin.lavo.bean.info.LockCardLineInfo;
import com.dorvilin.lavo.bean.info.LockFingerLineInfo;
import com.dorvilin.lavo.bean.info.LockTypeLabelBean;
import com.dorvilin.lavo.bean.info.LogContent;
import com.dorvilin.lavo.activity.sub.SubModifyNameActivity;
import com.dorvilin.lavo.util.MD5Util;
import com.dorvilin.lavo.util.jpush.TagAliasHelper;
import com.dorvilin.lavo.viewbean.LockValidPwdInfo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.GatewayEndpoints;
import standin.LockEndpoints;
import standin.StandInServer;
import standin.State;
import standin.SubDeviceEndpoints;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LockTest extends StandInTest {
    String serial, uuid;
    State.Gateway g;
    LockEndpoints.Lock lock;

    /**
     * Runs before each test: a new phone keeps this test's serial ("SN" + phone) and lock uuid
     * ("LK" + phone) apart from every other test sharing the State.
     */
    @Before
    public void seed() {
        String phone = newPhone();
        // The password "abc123" is also the one whose MD5 the logging test looks for in
        // System.out.
        loginUser(phone, "abc123");
        serial = "SN" + phone;
        uuid = "LK" + phone;
        g = GatewayEndpoints.addGateway(state(), phone, serial, "我家");
        lock = LockEndpoints.addLock(state(), g, uuid, "前门");
    }

    static <T extends Activity> T start(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /** Opens the activity that from started last, with its intent (which must be for c). */
    static <T extends Activity> T next(Activity from, Class<T> c) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return start(c, i);
    }

    /** The lock screen as DeviceListActivity opens it, once the status arrived. */
    LockMainActivity main(String type) {
        // Builds the intent with the same extras DeviceListActivity passes; type is "bind" for the
        // owner and "share" for a shared user.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), LockMainActivity.class);
        i.putExtra("serial", serial);
        i.putExtra("uuid", uuid);
        i.putExtra("type", type);
        LockMainActivity a = start(LockMainActivity.class, i);
        // The toolbar shows the lock's name only after the status reply has been handled, so
        // waiting for "前门" means the screen is fully loaded.
        waitFor(() -> "前门".equals(text(a, R.id.sk_text_toolbar_lock_main_name)));
        return a;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Returns null both when no popup was ever shown and when the latest one has been dismissed,
     * so callers can assert that no popup is open.
     */
    static View popup() {
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return p == null || !p.isShowing() ? null : p.getContentView();
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    static void type(View root, int id, String s) {
        ((EditText) root.findViewById(id)).setText(s);
    }

    /**
     * Clicks the row at position with a null view and id 0, the way callers expect the adapter's
     * item listener to be reached.
     */
    static void tapRow(AdapterView<?> l, int position) {
        l.performItemClick(null, position, 0);
    }

    /** Runs a dialog-style screen that returns a result and hands the result back to from. */
    static void deliver(Activity from, Activity to) {
        // Waits for the result screen to finish, then passes its result code and data to from,
        // together with the intent that to was started with.
        waitFor(to::isFinishing);
        Intent sent = to.getIntent();
        shadowOf(from).receiveResult(sent, shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
    }

    static <T extends Activity> T nextForResult(Activity from, Class<T> c) {
        Intent i = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(c.getName(), i.getComponent().getClassName());
        return start(c, i);
    }

    /**
     * A preferences file separate from the login one; the tests read "<uuid>_count" for failed
     * attempts and "<uuid>_time" for when the lockout began.
     */
    SharedPreferences unlockPrefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("SmartGateway Unlock", Context.MODE_PRIVATE);
    }

    /**
     * Opens the unlock popup from the lock icon, types the pin into it and confirms.
     */
    void unlock(LockMainActivity a, String pin) {
        a.findViewById(R.id.sk_image_lock_main_unlock).performClick();
        type(popup(), R.id.sk_edit_lock_unlock_pwd_lockpwd, pin);
        click(popup(), R.id.sk_text_lock_unlock_pwd_confirm);
    }

    /**
     * Counts only LogContent items, so the date header rows of the log lists are not included.
     */
    static int contents(ListView l) {
        int n = 0;
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            n += l.getAdapter().getItem(i) instanceof LogContent ? 1 : 0;
        }
        return n;
    }

    /** Waits, without running it, until a worker thread posted work to the main looper. */
    static void posted() throws InterruptedException {
        // Polls at most 250 times, 20 ms apart (5 s), while the main looper has nothing queued,
        // and never runs the queued work. It returns quietly on timeout.
        for (int i = 0; i < 250 && shadowOf(getMainLooper()).isIdle(); i++) {
            Thread.sleep(20);
        }
    }

    /** The intent the lock screens pass on to c. */
    Intent lockIntent(Class<?> c) {
        // The extras the lock screens pass on, always with the owner's "bind" type.
        return new Intent(RuntimeEnvironment.getApplication(), c).putExtra("serial", serial).putExtra("uuid", uuid).putExtra("type", "bind");
    }

    /**
     * Adds a fingerprint straight to the lock's State, with an id built from the uuid and the
     * index, so it shows up on the next fetch.
     */
    LockEndpoints.Finger finger(int index, String name) {
        LockEndpoints.Finger f = new LockEndpoints.Finger();
        f.fpId = uuid + "f" + index;
        f.subLockUuid = uuid;
        f.fpIndex = index;
        f.fpName = name;
        lock.fingers.add(f);
        return f;
    }

    /**
     * Adds a card to the lock's State in the same way as finger().
     */
    LockEndpoints.Card card(int index, String name) {
        LockEndpoints.Card c = new LockEndpoints.Card();
        c.cardId = uuid + "c" + index;
        c.subLockUuid = uuid;
        c.cardIndex = index;
        c.cardName = name;
        lock.cards.add(c);
        return c;
    }

    @Test
    public void statusShowsNameCapabilitiesPowerDoubleLockAndTodaysLog() {
        // No fingerprint support, low power and the double lock set; the assertions below check
        // the dimmed finger icon, the power banner and the double-lock banner.
        lock.sup_fp = "false";
        lock.power = "low";
        lock.safe_status = "true";
        SubDeviceEndpoints.addLog(state(), g, g.devices.get(0), new Date(), "remoteopen");
        LockMainActivity a = main("bind");
        assertEquals(255, ((ImageView) a.findViewById(R.id.sk_image_lock_main_pwd)).getImageAlpha());
        assertEquals(100, ((ImageView) a.findViewById(R.id.sk_image_lock_main_finger)).getImageAlpha());
        assertEquals(View.VISIBLE, a.findViewById(R.id.sk_layout_lock_main_power).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.sk_layout_lock_main_double_lock_popup).getVisibility());
        ListView log = a.findViewById(R.id.sk_list_lock_main_simplelog);
        // Item 0 is the date header, so today's single log sits at position 1.
        waitFor(() -> log.getAdapter() != null && contents(log) == 1);
        assertEquals("远程开锁成功", ((LogContent) log.getAdapter().getItem(1)).getContent());
        a.findViewById(R.id.sk_image_lock_main_finger).performClick();
        // With fingerprint unsupported, tapping the finger icon only shows a toast and opens
        // nothing.
        assertEquals("该设备不支持指纹开锁", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void remoteUnlockOpensWithTheRightPinAndToastsTheReasonForAWrongOne() {
        LockMainActivity a = main("share");
        unlock(a, "999999");
        waitForToast("开锁密码错误");
        // A wrong pin adds one to the failed-attempt counter.
        assertEquals(1, unlockPrefs().getInt(uuid + "_count", 0));
        unlock(a, lock.managerPwd);
        waitForToast("开锁成功");
        waitFor(() -> "锁已开启".equals(text(a, R.id.sk_text_lock_main_lock_enable)));
        assertEquals(View.VISIBLE, a.findViewById(R.id.sk_layout_lock_main_unlock_popup).getVisibility());
        // A correct pin resets the counter to 0; the -1 default shows the key was written, not
        // just missing.
        assertEquals(0, unlockPrefs().getInt(uuid + "_count", -1));
    }

    @Test
    public void fiveCountedAttemptsBlockTheUnlockPopupForTenMinutes() {
        LockMainActivity a = main("bind");
        // Each attempt waits until its own toast appears, so every reply is counted before the
        // next attempt starts.
        for (int i = 1; i <= 5; i++) {
            unlock(a, "0000");
            int n = i;
            waitFor(() -> ShadowToast.shownToastCount() == n);
        }
        a.findViewById(R.id.sk_image_lock_main_unlock).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("密码多次错误，已锁定，请在"));
        // After five counted failures the unlock icon shows the locked-out toast and opens no
        // popup.
        assertEquals(null, popup());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Moves the lockout start 11 minutes into the past, beyond the 10-minute block, in the
        // format the screen reads back.
        unlockPrefs().edit().putString(uuid + "_time", sdf.format(new Date(System.currentTimeMillis() - 11 * 60000))).commit();
        a.findViewById(R.id.sk_image_lock_main_unlock).performClick();
        assertTrue(popup() != null);
        // Once the lockout has passed, the popup opens again and the counter is reset to 0.
        assertEquals(0, unlockPrefs().getInt(uuid + "_count", -1));
    }

    @Test
    public void logPagesThirtyAtATimeAndTheOwnerDeletesAll() {
        long now = System.currentTimeMillis();
        for (int i = 0; i < 35; i++) {
            // 35 logs one second apart today, so they all sit under one date header.
            SubDeviceEndpoints.addLog(state(), g, g.devices.get(0), new Date(now - i * 1000), i % 2 == 0 ? "cardopen" : "locking");
        }
        LockMainActivity a = main("bind");
        a.findViewById(R.id.sk_button_lock_main_tolog).performClick();
        // Installed after the tap but before the log screen is built, so its first page request is
        // held; the assertFalse shows onCreate did not wait for the reply.
        Held first = new Held("/sub/device_log_quantity");
        LockLogActivity log = next(a, LockLogActivity.class);
        assertFalse(first.replied);
        first.release();
        ListView list = log.findViewById(R.id.sk_listview_lock_log_full_list);
        // The first page holds 30 logs.
        waitFor(() -> contents(list) == 30);
        Held page = new Held("/sub/device_log_quantity");
        // Selecting the last row triggers the next page request, which is also held; after
        // release, all 35 logs are shown.
        list.setSelection(list.getAdapter().getCount() - 1);
        shadowOf(getMainLooper()).idle();
        assertFalse(page.replied);
        page.release();
        waitFor(() -> contents(list) == 35);
        shadowOf(log).clickMenuItem(R.id.joker_magnetic_log_more);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_normal_right).performClick();
        waitFor(() -> list.getAdapter().getCount() == 0);
        // After deleting everything, the list has no rows and the timeline line is hidden.
        assertEquals(View.GONE, log.findViewById(R.id.joker_lock_log_line).getVisibility());
    }

    @Test
    public void fingerprintsShowByLineAndByLabelAndTheOwnerRenamesOneWithAPresetName() {
        lock.fingers.clear();
        // Added out of index order (2, 1, 3, 4); the line list shows them sorted by index, so row
        // 0 is index 1.
        finger(2, "妈妈");
        finger(1, "未命名");
        finger(3, "阿姨");
        finger(4, "爸爸");
        LockMainActivity a = main("bind");
        a.findViewById(R.id.sk_image_lock_main_finger).performClick();
        LockFingerPwdManagerActivity m = next(a, LockFingerPwdManagerActivity.class);
        ListView lines = m.findViewById(R.id.sk_listview_lock_finger_line_main_list);
        waitFor(() -> lines.getAdapter().getCount() == 4);
        assertEquals(1, ((LockFingerLineInfo) lines.getAdapter().getItem(0)).getFpIndex());
        assertEquals("4", text(m, R.id.sk_text_lock_finger_line_main_num));
        // The count label shows the number of fingerprints, and the max label shows the lock's
        // fpKeynum.
        assertEquals(lock.fpKeynum, text(m, R.id.sk_text_lock_finger_line_max_num));

        tapRow(lines, 0);
        LockFingerPwdModifyNameActivity r = next(m, LockFingerPwdModifyNameActivity.class);
        // Picks the preset name at position 1 of the fixed-name grid, which the assertion below
        // reads back as "妈妈".
        tapRow(r.findViewById(R.id.sk_gridview_lock_finger_pwd_modify_fixed_name), 1);
        // Held around the save, so the menu tap returns before the server answers.
        Held held = new Held("/sub/lock_modify_fingerprint_label");
        shadowOf(r).clickMenuItem(R.id.sk_lock_modify_pwd_name_name);
        assertFalse(held.replied);
        held.release();
        waitFor(r::isFinishing);
        // lock.fingers.get(1) is index 1, the row that was tapped and renamed.
        assertEquals("妈妈", lock.fingers.get(1).fpName);
        // Reopening the rename screen with the same intent shows the name just used as the only
        // entry in the recent-name grid.
        LockFingerPwdModifyNameActivity again = start(LockFingerPwdModifyNameActivity.class, r.getIntent());
        AdapterView<?> recent = again.findViewById(R.id.sk_gridview_lock_finger_pwd_modify_unfixed_name);
        waitFor(() -> recent.getAdapter().getCount() == 1 && "妈妈".equals(recent.getAdapter().getItem(0)));

        // The menu item opens a popup, and its type entry switches the screen to the label view.
        shadowOf(m).clickMenuItem(R.id.ttt);
        click(popup(), R.id.sk_text_menu_lockfinger_manager_type);
        waitFor(() -> {
            ListView l = m.findViewById(R.id.sk_listview_lock_finger_type_main_tag_list);
            return l != null && l.getAdapter().getCount() == 3;
        });
        ListView labels = m.findViewById(R.id.sk_listview_lock_finger_type_main_tag_list);
        String[] order = {"妈妈", "阿姨", "爸爸"};
        for (int i = 0; i < 3; i++) {
            assertEquals(order[i], ((LockTypeLabelBean) labels.getAdapter().getItem(i)).getLabelName());
        }
        // Labels are counted per name: after the rename there are two fingerprints named "妈妈", and
        // "未命名" has no fingerprint left.
        assertEquals(2, ((LockTypeLabelBean) labels.getAdapter().getItem(0)).getCount());
    }

    @Test
    public void cardsShowByLabelThenDetailAndTheOwnerRenamesOne() {
        lock.cards.clear();
        card(1, "未命名");
        card(2, "朋友");
        card(3, "未命名");
        LockMainActivity a = main("bind");
        a.findViewById(R.id.sk_image_lock_main_card).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        ActivityController<LockCardPwdManagerActivity> mc = Robolectric.buildActivity(LockCardPwdManagerActivity.class, i).setup();
        LockCardPwdManagerActivity m = mc.get();
        ListView labels = m.findViewById(R.id.sk_listview_lock_card_type_main_tag_list);
        waitFor(() -> labels.getAdapter().getCount() == 2);
        // The two unnamed cards form one label with a count of 2, listed first.
        assertEquals("未命名", ((LockTypeLabelBean) labels.getAdapter().getItem(0)).getLabelName());
        assertEquals(2, ((LockTypeLabelBean) labels.getAdapter().getItem(0)).getCount());

        tapRow(labels, 0);
        LockCardTypeDetailActivity d = next(m, LockCardTypeDetailActivity.class);
        ListView cards = d.findViewById(R.id.sk_listview_lock_card_type_detail);
        waitFor(() -> cards.getAdapter() != null && cards.getAdapter().getCount() == 2);
        // Row 1 of the unnamed label's detail list is the card with index 3.
        tapRow(cards, 1);
        LockCardPwdModifyNameActivity r = next(d, LockCardPwdModifyNameActivity.class);
        // The name is typed with a space inside it; the saved name below has no space.
        type(r.getWindow().getDecorView(), R.id.sk_edit_lock_card_pwd_modify_name_name, "邻 居");
        Held held = new Held("/sub/lock_modify_card_label");
        shadowOf(r).clickMenuItem(R.id.sk_lock_modify_pwd_name_name);
        assertFalse(held.replied);
        held.release();
        waitFor(r::isFinishing);
        // lock.cards.get(2) is the card with index 3, renamed to "邻居".
        assertEquals("邻居", lock.cards.get(2).cardName);

        lock.cards.clear();
        // Pausing and resuming the card screen fetches again, so the emptied State leaves no label
        // rows.
        mc.pause().resume();
        waitFor(() -> labels.getAdapter().getCount() == 0);
    }

    /** The password screen reached from the lock screen's password icon, then its row. */
    <T extends Activity> T passwords(int row, Class<T> c) {
        // Goes from the lock screen's password icon to LockPwdManagerActivity, then taps the given
        // row and opens the screen it starts.
        LockMainActivity a = main("bind");
        a.findViewById(R.id.sk_image_lock_main_pwd).performClick();
        LockPwdManagerActivity p = next(a, LockPwdManagerActivity.class);
        p.findViewById(row).performClick();
        return next(p, c);
    }

    /** Types the manager password into LockManagerPwdActivity and confirms. */
    static void manager(Activity m, String pwd) {
        ((EditText) m.findViewById(R.id.sk_edit_lock_manager_pwd_magerpwd)).setText(pwd);
        // Confirms the manager password typed above; the tests check both a wrong entry and
        // lock.managerPwd.
        m.findViewById(R.id.sk_text_lock_manager_pwd_confirm).performClick();
    }

    @Test
    public void temporaryPasswordIsAddedWithNameEndTimesAndRandomPinAndShared() {
        LockTempPwdManagerActivity m = passwords(R.id.sk_layout_lock_pwd_manager_temp, LockTempPwdManagerActivity.class);
        View blank = m.findViewById(R.id.sk_layout_lock_temp_pwd_manager_blank);
        // The blank panel gets its click listener only after the temporary-password fetch has
        // finished, so the test waits for it before tapping.
        waitFor(blank::hasOnClickListeners);
        blank.performClick();
        LockTempPwdAddActivity add = nextForResult(m, LockTempPwdAddActivity.class);
        add.findViewById(R.id.sk_layout_lock_temp_pwd_add_name).performClick();
        LockTempModifyNameActivity n = nextForResult(add, LockTempModifyNameActivity.class);
        ((EditText) n.findViewById(R.id.sk_edit_lock_temp_modify_name_name)).setText("保洁");
        shadowOf(n).clickMenuItem(R.id.action_settings);
        // deliver() returns the name screen's result to the add screen, which then shows the name.
        deliver(add, n);
        assertEquals("保洁", text(add, R.id.sk_text_lock_temp_pwd_add_name));

        // A long press opens the time-choosing screen for a result, and its "end" extra becomes
        // the end shown on the add screen.
        add.findViewById(R.id.sk_layout_lock_temp_pwd_add_time).performLongClick();
        LockTempPwdChooseTimeActivity t = nextForResult(add, LockTempPwdChooseTimeActivity.class);
        shadowOf(t).clickMenuItem(R.id.action_settings);
        deliver(add, t);
        assertEquals(shadowOf(t).getResultIntent().getStringExtra("end"), text(add, R.id.sk_text_lock_temp_pwd_add_end));
        // A short tap opens an AlertDialog instead; its positive button sets an end in the full
        // date format.
        add.findViewById(R.id.sk_layout_lock_temp_pwd_add_time).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> text(add, R.id.sk_text_lock_temp_pwd_add_end).contains("年"));

        add.findViewById(R.id.sk_layout_lock_temp_pwd_add_mode).performClick();
        // The popup's many-times choice is stored as mode -1 on the server.
        click(popup(), R.id.lock_temp_times_many);
        add.findViewById(R.id.sk_edit_lock_temp_pwd_add_input1).performClick();
        // Tapping the input first, then the random button, fills it with a generated pin, which is
        // read back from the field.
        add.findViewById(R.id.sk_button_lock_temp_pwd_add_random).performClick();
        String pin = text(add, R.id.sk_edit_lock_temp_pwd_add_input1);
        shadowOf(add).clickMenuItem(R.id.action_settings);
        // Saving asks for the manager password on a result screen. Its result goes back to the add
        // screen, and the add screen's result goes back to the manager list, which then shows the
        // share popup with the pin.
        LockManagerPwdActivity mg = nextForResult(add, LockManagerPwdActivity.class);
        manager(mg, lock.managerPwd);
        deliver(add, mg);
        deliver(m, add);
        assertEquals(pin, ((TextView) popup().findViewById(R.id.sk_text_popup_share_temp_pwd_pwd)).getText().toString());
        assertEquals("保洁", lock.temp.name);
        assertEquals(pin, lock.temp.pin);
        assertEquals(-1, lock.temp.mode);
    }

    @Test
    public void temporaryPasswordIsResetAndDeletedAndItsLogCleared() throws Exception {
        LockEndpoints.Temp t = new LockEndpoints.Temp();
        t.id = "t1";
        t.name = "访客";
        t.pin = "5555";
        t.start = "2026-01-01 00:00:00";
        t.end = "2099-01-01 08:30:00";
        // Mode 1 is shown as the once-only count text below; the 2099 end is shown reformatted
        // with Chinese date units.
        t.mode = 1;
        lock.temp = t;
        LockEndpoints.TempLog used = new LockEndpoints.TempLog();
        used.name = "旧密码";
        used.end = "2026-01-01 08:00:00";
        // One past temporary password, for the history screen opened at the end.
        lock.tempLogs.add(used);
        LockTempPwdManagerActivity m = passwords(R.id.sk_layout_lock_pwd_manager_temp, LockTempPwdManagerActivity.class);
        waitFor(() -> "访客".equals(text(m, R.id.sk_text_lock_temp_pwd_manager_used_name)));
        assertEquals("2099年01月01日 08:30:00 前有效", text(m, R.id.sk_text_lock_temp_pwd_manager_used_time));
        assertEquals("仅限一次", text(m, R.id.sk_text_lock_temp_pwd_manager_used_count));

        m.findViewById(R.id.sk_layout_lock_temp_pwd_manager_used).performClick();
        click(popup(), R.id.sk_layout_popup_temp_pwd_select_reset_pwd);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_normal_right).performClick();
        // Confirming the reset opens the add screen for a result; only a new pin is typed, no
        // name.
        LockTempPwdAddActivity add = nextForResult(m, LockTempPwdAddActivity.class);
        ((EditText) add.findViewById(R.id.sk_edit_lock_temp_pwd_add_input1)).setText("24680");
        shadowOf(add).clickMenuItem(R.id.action_settings);
        LockManagerPwdActivity mg = nextForResult(add, LockManagerPwdActivity.class);
        manager(mg, lock.managerPwd);
        deliver(add, mg);
        deliver(m, add);
        assertEquals("24680", lock.temp.pin);
        // The reset temporary password comes back with the unnamed label, because no name was
        // entered.
        assertEquals("未命名", lock.temp.name);

        m.findViewById(R.id.sk_layout_lock_temp_pwd_manager_used).performClick();
        click(popup(), R.id.sk_layout_popup_temp_pwd_select_delete_pwd);
        LockManagerPwdActivity del = next(m, LockManagerPwdActivity.class);
        // The delete screen is started with the id of the temporary password the manager screen
        // holds, t.id.
        assertEquals(t.id, del.getIntent().getStringExtra("id"));
        // Sets the current temporary password's id to t.id, so the server matches the id that the
        // delete request sends after the reset.
        lock.temp.id = t.id;
        manager(del, lock.managerPwd);
        waitFor(del::isFinishing);
        assertEquals(null, lock.temp);

        shadowOf(m).clickMenuItem(R.id.action_settings);
        Held fetch = new Held("/sub/lock_get_temp_his");
        // The history fetch is held from before the log screen is built.
        LockTempPwdLogActivity log = next(m, LockTempPwdLogActivity.class);
        ListView list = log.findViewById(R.id.sk_listview_lock_temp_pwd_log);
        fetch.release();
        // After release, posted() waits until the reply has been posted but not yet run, so the
        // adapter is still empty. Running the looper then shows the one past entry.
        posted();
        assertEquals(0, list.getAdapter().getCount());
        waitFor(() -> list.getAdapter().getCount() == 1);
        shadowOf(log).clickMenuItem(R.id.action_settings);
        Held clear = new Held("/sub/lock_delete_temp_his");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_normal_right).performClick();
        // The confirm tap returns while the clear request is still held.
        assertFalse(clear.replied);
        clear.release();
        waitFor(log::isFinishing);
        assertTrue(lock.tempLogs.isEmpty());
    }

    @Test
    public void permanentPasswordsFillAnEmptySlotRenameChangeAndDeleteWithTheManagerPassword() {
        // Three slots; the one stored password fills slot 1, so the list shows 3 rows with slot 2
        // empty.
        lock.keynum = 3;
        LockEndpoints.Valid v = new LockEndpoints.Valid();
        v.id = "v1";
        v.index = 1;
        v.name = "我";
        v.pin = "1111";
        lock.valids.put(1, v);
        LockValidPwdManagerActivity list = passwords(R.id.sk_layout_lock_pwd_manager_valid, LockValidPwdManagerActivity.class);
        ListView slots = list.findViewById(R.id.sk_listview_lock_valid_pwd_manager);
        waitFor(() -> slots.getAdapter().getCount() == 3);
        LockValidPwdInfo empty = (LockValidPwdInfo) slots.getAdapter().getItem(1);
        // An empty slot is shown with id "-1" and its slot index.
        assertEquals("-1", empty.getId());
        assertEquals(2, empty.getIndex());

        // Tapping an empty slot goes straight to the reset screen, which also asks for a name.
        tapRow(slots, 1);
        LockResetUnlockPwdActivity r = next(list, LockResetUnlockPwdActivity.class);
        r.findViewById(R.id.sk_layout_lock_reset_unlock_pwd_name).performClick();
        LockValidModifyNameActivity nm = nextForResult(r, LockValidModifyNameActivity.class);
        ((EditText) nm.findViewById(R.id.sk_edit_lock_valid_modify_name_name)).setText("奶奶");
        shadowOf(nm).clickMenuItem(R.id.action_settings);
        deliver(r, nm);
        ((EditText) r.findViewById(R.id.sk_edit_lock_reset_unlock_pwd_inputpwd)).setText("2468");
        ((EditText) r.findViewById(R.id.sk_edit_lock_reset_unlock_pwd_checkpwd)).setText("2468");
        shadowOf(r).clickMenuItem(R.id.action_settings);
        LockManagerPwdActivity mg = nextForResult(r, LockManagerPwdActivity.class);
        manager(mg, "000000");
        waitForToast("管理者密码错误");
        // A wrong manager password shows a toast and keeps the manager screen open for another
        // try.
        assertFalse(mg.isFinishing());
        manager(mg, lock.managerPwd);
        deliver(r, mg);
        // Once the correct manager password's result arrives, the reset screen finishes, and slot
        // 2 holds the new pin and name.
        assertTrue(r.isFinishing());
        assertEquals("2468", lock.valids.get(2).pin);
        assertEquals("奶奶", lock.valids.get(2).name);

        // A fresh list screen with the same intent shows the new name in row 1 once its fetch
        // returns.
        LockValidPwdManagerActivity again = start(LockValidPwdManagerActivity.class, list.getIntent());
        ListView set = again.findViewById(R.id.sk_listview_lock_valid_pwd_manager);
        waitFor(() -> set.getAdapter().getCount() == 3 && "奶奶".equals(((LockValidPwdInfo) set.getAdapter().getItem(1)).getName()));
        // A filled slot opens a popup; the rename choice starts the name screen directly, and it
        // saves to the server itself.
        tapRow(set, 0);
        click(popup(), R.id.sk_layout_popup_valid_pwd_select_change_name);
        LockValidModifyNameActivity rename = next(again, LockValidModifyNameActivity.class);
        ((EditText) rename.findViewById(R.id.sk_edit_lock_valid_modify_name_name)).setText("我自己");
        shadowOf(rename).clickMenuItem(R.id.action_settings);
        waitFor(rename::isFinishing);
        // v is the same object stored in lock.valids, so the server's change shows in it.
        assertEquals("我自己", v.name);

        tapRow(set, 0);
        click(popup(), R.id.sk_layout_popup_valid_pwd_select_change_pwd);
        LockResetUnlockPwdActivity change = next(again, LockResetUnlockPwdActivity.class);
        // Changing the pin of an existing slot hides the name row.
        assertEquals(View.GONE, change.findViewById(R.id.sk_layout_lock_reset_unlock_pwd_name).getVisibility());
        ((EditText) change.findViewById(R.id.sk_edit_lock_reset_unlock_pwd_inputpwd)).setText("9999");
        ((EditText) change.findViewById(R.id.sk_edit_lock_reset_unlock_pwd_checkpwd)).setText("9999");
        shadowOf(change).clickMenuItem(R.id.action_settings);
        LockManagerPwdActivity mg2 = nextForResult(change, LockManagerPwdActivity.class);
        manager(mg2, lock.managerPwd);
        deliver(change, mg2);
        assertEquals("9999", v.pin);

        tapRow(set, 1);
        // The popup offers deleting for slot 2; the manager password confirms it and the slot is
        // removed from the State.
        assertEquals(View.VISIBLE, popup().findViewById(R.id.sk_layout_popup_valid_pwd_select_delete_pwd).getVisibility());
        click(popup(), R.id.sk_layout_popup_valid_pwd_select_delete_pwd);
        LockManagerPwdActivity del = next(again, LockManagerPwdActivity.class);
        manager(del, lock.managerPwd);
        waitForToast("密码删除成功");
        assertFalse(lock.valids.containsKey(2));
    }

    @Test
    public void moreRenamesTheLockSwitchesPushAndTheOwnerDeletesIt() {
        LockMainActivity a = main("bind");
        shadowOf(a).clickMenuItem(R.id.action_settings);
        Intent i = shadowOf(a).getNextStartedActivity();
        // Built with its own controller, so the test can pause and resume the more screen after
        // the rename.
        ActivityController<LockMoreActivity> mc = Robolectric.buildActivity(LockMoreActivity.class, i).setup();
        LockMoreActivity more = mc.get();
        assertEquals("前门", text(more, R.id.sk_text_lock_more_name));
        more.findViewById(R.id.sk_layout_lock_more_name).performClick();
        SubModifyNameActivity s = nextForResult(more, SubModifyNameActivity.class);
        ((EditText) s.findViewById(R.id.joker_sub_name_text)).setText("后门");
        shadowOf(s).clickMenuItem(R.id.joker_sub_name_save);
        waitFor(s::isFinishing);
        deliver(more, s);
        // The rename result alone does not refresh the label; resuming fetches the name again.
        mc.pause().resume();
        assertEquals("后门", text(more, R.id.sk_text_lock_more_name));
        assertEquals("后门", g.devices.get(0).name);

        // The push switch flips whatever TagAliasHelper reports for this uuid, so the test does
        // not depend on where it starts.
        boolean push = TagAliasHelper.couldPush(more, uuid);
        more.findViewById(R.id.sk_image_lock_more_push).performClick();
        assertEquals(!push, TagAliasHelper.couldPush(more, uuid));

        more.findViewById(R.id.sk_button_lock_more_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_normal_right).performClick();
        waitForToast("删除设备成功");
        // After the confirmed delete, the lock is gone from the gateway.
        assertTrue(g.devices.isEmpty());
    }

    @Test
    public void fingerprintListLogsNoPasswordAndDropsAFailureThatArrivesAfterTheScreenIsGone() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Captures System.out while the fingerprint screen loads; the previous stream is restored
        // in finally, even if the wait fails.
        System.setOut(new PrintStream(log, true));
        try {
            start(LockFingerPwdManagerActivity.class, lockIntent(LockFingerPwdManagerActivity.class));
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            System.setOut(out);
        }
        // The StandInServer's own log lines are cut off at "StandInServer " before checking that
        // the login password's MD5 never appears in the output.
        assertFalse(log.toString().replaceAll("StandInServer .*", "").contains(MD5Util.MD5("abc123")));

        String path = "/sub/lock_get_fingerprint";
        StandInServer.Handler own = server.handler(path);
        CountDownLatch go = new CountDownLatch(1);
        // This handler blocks until the latch is released and then throws, so the fetch fails only
        // after the screen has been destroyed.
        server.register(path, req -> {
            go.await(5, TimeUnit.SECONDS);
            throw new IllegalStateException("断网");
        });
        try {
            Robolectric.buildActivity(LockFingerPwdManagerActivity.class, lockIntent(LockFingerPwdManagerActivity.class)).setup().pause().stop().destroy();
            go.countDown();
            posted();
            // Runs the posted failure handling on a destroyed activity; the test passes if nothing
            // throws. The original handler is put back in finally.
            shadowOf(getMainLooper()).idle();
        } finally {
            server.register(path, own);
        }
    }

    @Test
    public void fingerprintScreensCloseTheirWaitingDialogWithoutAStoredLogin() {
        // Removes the stored login password, so each fingerprint fetch has no credentials to send.
        RuntimeEnvironment.getApplication().getSharedPreferences("SmartGateway", Context.MODE_PRIVATE).edit().remove("password").commit();
        LockFingerPwdManagerActivity m = start(LockFingerPwdManagerActivity.class, lockIntent(LockFingerPwdManagerActivity.class));
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        shadowOf(m).clickMenuItem(R.id.ttt);
        click(popup(), R.id.sk_text_menu_lockfinger_manager_type);
        waitFor(() -> m.findViewById(R.id.sk_listview_lock_finger_type_main_tag_list) != null);
        // The label view's waiting dialog also has to close, not only the line view's.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void temporaryPasswordScreenOffersTheBlankPanelWhenTheFetchFails() {
        // No lock has uuid "LK0", so the server refuses the fetch; the blank panel must still get
        // its click listener.
        Intent i = lockIntent(LockTempPwdManagerActivity.class).putExtra("uuid", "LK0");
        View refused = start(LockTempPwdManagerActivity.class, i).findViewById(R.id.sk_layout_lock_temp_pwd_manager_blank);
        waitFor(refused::hasOnClickListeners);
        server.setDown(true);
        try {
            // putExtra changes i itself, so this second screen asks for the real lock while the
            // server is down.
            View down = start(LockTempPwdManagerActivity.class, i.putExtra("uuid", uuid)).findViewById(R.id.sk_layout_lock_temp_pwd_manager_blank);
            waitFor(down::hasOnClickListeners);
        } finally {
            server.setDown(false);
        }
    }

    @Test
    public void reusedFingerAndCardRowsKeepNoEarlierName() {
        lock.fingers.clear();
        finger(1, "妈妈");
        // A fingerprint with no name, shown in a row view that is reused from the named one.
        finger(2, null);
        LockMainActivity a = main("bind");
        a.findViewById(R.id.sk_image_lock_main_finger).performClick();
        LockFingerPwdManagerActivity m = next(a, LockFingerPwdManagerActivity.class);
        ListView lines = m.findViewById(R.id.sk_listview_lock_finger_line_main_list);
        waitFor(() -> lines.getAdapter().getCount() == 2);
        // Row 1 is drawn into the view returned for row 0, the way a ListView recycles rows; the
        // name field must be cleared, not keep "妈妈".
        View row = lines.getAdapter().getView(1, lines.getAdapter().getView(0, null, lines), lines);
        assertEquals("", ((TextView) row.findViewById(R.id.sk_text_listview_lock_finger_line_list_name)).getText().toString());

        LockCardLineInfo named = new LockCardLineInfo();
        named.setCardName("朋友");
        CardLineAdapter cards = new CardLineAdapter(m,
                Arrays.asList(named, new LockCardLineInfo()));
        // CardLineAdapter is tested directly: reusing a named row for a card with no name hides
        // the name and shows the tag.
        row = cards.getView(1, cards.getView(0, null, lines), lines);
        assertEquals(View.GONE, row.findViewById(R.id.sk_text_listview_lock_card_line_list_name).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.sk_text_listview_lock_card_line_list_tag).getVisibility());
    }
}
