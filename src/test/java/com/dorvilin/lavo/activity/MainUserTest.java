/*
 * Covers the tabbed main screen and the user tab: switching tabs and the double-back exit, the
 * update prompt and the UpgradeService download, the FAQ, feedback, paged messages, password
 * change, logout, and behaviour while the server is down. The tab classes are shadowed by the
 * RealTabs types listed in @Config. userTab clicks a radio button and fetches the embedded
 * activity from the LocalActivityManager. launch follows WelcomeActivity to MainActivity, and open
 * and follow build whatever activity the previous click started. Tests that change
 * UserEndpoints.release or the server's availability restore them in finally, so other tests see
 * version "1.0" and a reachable server.
 */
package com.dorvilin.lavo.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.dorvilin.lavo.R;
import com.dorvilin.lavo.RealTabs;
import com.dorvilin.lavo.StandInTest;
import com.dorvilin.lavo.activity.view.NormalDialog;
import com.dorvilin.lavo.service.UpgradeService;
import com.dorvilin.lavo.util.MD5Util;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.GatewayEndpoints;
import standin.State;
import standin.UserEndpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 4: main tabs, user tab, update, FAQ, feedback, messages, change password, logout. */
@Config(shadows = {RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Tabs.class, RealTabs.Group.class, RealTabs.NoSandbox.class})
public class MainUserTest extends StandInTest {

    // This is the same preferences file the app uses for the stored login password.
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("SmartGateway", Context.MODE_PRIVATE);
    }

    /** Starts the launcher and follows it to the screen it opens. */
    private static MainActivity launch() {
        // Without a logged-in account WelcomeActivity goes to LoginActivity instead, and the
        // assertion below fails; assertLoggedOut relies on that other branch.
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    private static UserActivity userTab(MainActivity main) {
        // Clicking the radio button makes MainActivity create the user tab under tag "tab3". The
        // shadow parent is set so that the tab's calls through getParent reach main.
        main.findViewById(R.id.sk_main_radio_user).performClick();
        UserActivity tab = (UserActivity) main.getLocalActivityManager().getActivity("tab3");
        shadowOf(tab).setParent(main);  // Robolectric's getParent() answers from its shadow
        return tab;
    }

    /** Clicks the view and builds the activity it started. */
    private static <T extends Activity> T open(Activity from, int id, Class<T> cls) {
        // Clicks the view by id in the given activity, then hands over to follow for the started
        // screen.
        from.findViewById(id).performClick();
        return follow(cls);
    }

    private static <T extends Activity> T follow(Class<T> cls) {
        // The next started intent is consumed from the application's queue, so each started screen
        // is followed at most once.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    @Test
    public void tabsSwitchAndBackTwiceCloses() {
        String phone = newPhone();
        loginUser(phone, "123456");
        // Two gateways seeded for the account, so the first tab should list exactly two rows.
        GatewayEndpoints.addGateway(state(), phone, "MA" + phone, "客厅网关");
        GatewayEndpoints.addGateway(state(), phone, "MB" + phone, "卧室网关");
        // the first show lists the account's gateways, also when the reply comes before the window is attached
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The activity is resumed before it is made visible, so the list reply may come before the
        // window is attached; the count must still be 2 once the window is attached and the looper
        // idles.
        ActivityController<MainActivity> started = Robolectric.buildActivity(MainActivity.class,
                shadowOf(welcome).getNextStartedActivity()).create().start().postCreate(null).resume();
        ListView gateways = started.get().getCurrentActivity().findViewById(R.id.sk_listview_gateway);
        waitFor(() -> gateways.getAdapter().getCount() == 2);
        MainActivity main = started.visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, gateways.getAdapter().getCount());
        TabHost tabs = main.getTabHost();
        // The first tab has tag "tab1", and each radio button swaps the current embedded activity.
        assertEquals("tab1", tabs.getCurrentTabTag());
        assertTrue(main.getCurrentActivity() instanceof GatewayActivity);
        main.findViewById(R.id.sk_main_radio_scenes).performClick();
        assertTrue(main.getCurrentActivity() instanceof ScenesActivity);
        main.findViewById(R.id.sk_main_radio_user).performClick();
        assertTrue(main.getCurrentActivity() instanceof UserActivity);
        main.findViewById(R.id.sk_main_radio_gateway).performClick();
        assertEquals("tab1", tabs.getCurrentTabTag());

        // The first back press only shows the exit hint and keeps the screen; a second press right
        // after finishes it.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    // Sets the release the server reports. Here the installed app shows "1.0", so code 2 counts as
    // newer and code 1 as the same version.
    private static void publish(int code, String name, String info, byte[] apk) {
        UserEndpoints.Release r = new UserEndpoints.Release();
        r.code = code;
        r.name = name;
        r.info = info;
        r.apk = apk;
        UserEndpoints.release = r;
    }

    // Looks up the id in an Activity, a Dialog, or otherwise a View; any other holder type fails
    // on the cast to View.
    private static String text(Object holder, int id) {
        View v = holder instanceof Activity ? ((Activity) holder).findViewById(id)
                : holder instanceof Dialog ? ((Dialog) holder).findViewById(id) : ((View) holder).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    @Test
    public void newerVersionPromptsAndServiceDownloadsThenOpensInstaller() {
        // The array is 100 * 1024 + 7 = 102407 bytes, and the later length check compares the
        // saved file against exactly that size.
        byte[] apk = new byte[100 * 1024 + 7];
        apk[0] = 'P';
        publish(2, "1.1", "修复问题&提升速度", apk);
        try {
            loginUser(newPhone(), "123456");
            MainActivity main = launch();
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof NormalDialog);
            NormalDialog prompt = (NormalDialog) ShadowDialog.getLatestDialog();
            assertEquals("新版本提醒:1.1", text(prompt, R.id.dialog_normal_title));
            // The '&' in the release info is shown as a line break in the prompt's content.
            assertEquals("修复问题\n提升速度", text(prompt, R.id.dialog_normal_content));
            // The launch check also stores the published code 2 under "version_code" in the
            // version preferences.
            SharedPreferences v = main.getSharedPreferences("SmartGasteway Version", Context.MODE_PRIVATE);
            assertEquals(2, v.getInt("version_code", -1));

            // MoreActivity shows the installed and the stored newest version, and its check prompts again
            MoreActivity more = open(userTab(main), R.id.sk_layout_user_more, MoreActivity.class);
            // MoreActivity shows the installed version "1.0" next to the stored newest one, "1.1".
            assertEquals("1.0", text(more, R.id.sk_text_more_version));
            assertEquals("1.1", text(more, R.id.sk_text_more_update_version));
            more.findViewById(R.id.sk_layout_check_update).performClick();
            prompt = (NormalDialog) ShadowDialog.getLatestDialog();
            assertEquals("新版本提醒:1.1", text(prompt, R.id.dialog_normal_title));

            // The prompt's right button shows the progress dialog and starts UpgradeService. The
            // service only runs once it is built below from the captured intent.
            prompt.findViewById(R.id.dialog_normal_right).performClick();
            Dialog progress = ShadowDialog.getLatestDialog();
            Intent start;
            do {  // BaseActivity also starts SkCountNotForegroundService
                start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            } while (!UpgradeService.class.getName().equals(start.getComponent().getClassName()));
            // the system reads the downloaded file as this app, signed alike
            // (the service's path, fixed when its class loaded: another test may have loaded it first)
            File file = new File((String) ReflectionHelpers.getStaticField(UpgradeService.class, "saveFileName"));
            PackageManager pm = more.getPackageManager();
            PackageInfo installed = shadowOf(pm).getInternalMutablePackageInfo(more.getPackageName());
            // The installed package and the archive info for the download path get the same
            // signature, so the app treats the file as its own build.
            installed.signatures = new Signature[] {new Signature("0a0b0c")};
            PackageInfo archive = new PackageInfo();
            archive.packageName = more.getPackageName();
            archive.signatures = installed.signatures;
            shadowOf(pm).setPackageArchiveInfo(file.getPath(), archive);

            // Building the service by hand from the captured intent runs the download; waitFor
            // then holds until the service has stopped itself.
            UpgradeService service = Robolectric.buildService(UpgradeService.class, start).create().startCommand(0, 1).get();
            waitFor(() -> shadowOf(service).isStoppedBySelf());
            // On completion the progress text and bar read 100, and the file has the published
            // length. An ACTION_VIEW intent for the file with the package-archive type is started,
            // and the progress dialog is closed.
            assertEquals("100", text(progress, R.id.dialog_update_progress_text));
            assertEquals(100, ((ProgressBar) progress.findViewById(R.id.dialog_update_progress)).getProgress());
            assertEquals(apk.length, file.length());
            Intent installer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, installer.getAction());
            assertEquals(Uri.fromFile(file), installer.getData());
            assertEquals("application/vnd.android.package-archive", installer.getType());
            assertFalse(progress.isShowing());
        } finally {
            // Restores release code 1 "1.0" even if an assertion failed, so later launches get no
            // prompt.
            publish(1, "1.0", "首个版本", new byte[0]);
        }
    }

    @Test
    public void aDownloadThatFailsSaysSoClosesTheProgressAndStops() {
        // A 4096-byte release is published, but the server goes down after the service intent is
        // captured, so only the download fails.
        publish(2, "1.1", "修复问题", new byte[4096]);
        try {
            loginUser(newPhone(), "123456");
            launch();
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof NormalDialog);
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_normal_right).performClick();
            Dialog progress = ShadowDialog.getLatestDialog();
            Intent start;
            do {
                start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            } while (!UpgradeService.class.getName().equals(start.getComponent().getClassName()));
            server.setDown(true);  // the network drops
            UpgradeService service = Robolectric.buildService(UpgradeService.class, start).create().startCommand(0, 1).get();
            waitFor(() -> shadowOf(service).isStoppedBySelf());
            // After the failure the service stops itself, closes the progress dialog and posts
            // notification 0 with a failure title.
            assertFalse(progress.isShowing());
            NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
            assertEquals("下载失败", shadowOf(nm).getNotification(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        } finally {
            server.setDown(false);
            publish(1, "1.0", "首个版本", new byte[0]);
        }
    }

    @Test
    public void sameVersionNoPromptAndMoreToastsLatest() {
        // The default release matches the installed version, so launch shows no dialog and the
        // manual check only shows a toast.
        loginUser(newPhone(), "123456");
        MainActivity main = launch();
        MoreActivity more = open(userTab(main), R.id.sk_layout_user_more, MoreActivity.class);
        assertNull(ShadowDialog.getLatestDialog());
        more.findViewById(R.id.sk_layout_check_update).performClick();
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void faqListsTheStandInEntriesOfAKind() {
        loginUser(newPhone(), "123456");
        MoreActivity more = open(userTab(launch()), R.id.sk_layout_user_more, MoreActivity.class);
        FAQActivity faq = open(more, R.id.sk_layout_common_questions, FAQActivity.class);
        ListView kinds = faq.findViewById(R.id.sk_listiew_faq_info);
        // The FAQ screen lists six kinds. Clicking the first opens FAQDetailActivity, whose
        // entries match UserEndpoints.faqs for "/gateway.html" in count and in the first title.
        assertEquals(6, kinds.getAdapter().getCount());
        kinds.performItemClick(null, 0, 0);
        FAQDetailActivity detail = follow(FAQDetailActivity.class);
        ListView entries = detail.findViewById(R.id.sk_listview_faq_detail_list);
        assertEquals(UserEndpoints.faqs.get("/gateway.html").size(), entries.getAdapter().getCount());
        View row = entries.getAdapter().getView(0, null, entries);
        assertEquals(UserEndpoints.faqs.get("/gateway.html").get(0).title, text(row, R.id.sk_text_title));
    }

    @Test
    public void feedbackNeedsBothFieldsThenIsSent() {
        String phone = newPhone();
        loginUser(phone, "123456");
        FeedbackActivity fb = open(userTab(launch()), R.id.sk_layout_user_feedback, FeedbackActivity.class);
        int before = UserEndpoints.feedbacks.size();
        ((EditText) fb.findViewById(R.id.sk_edittext_feedback_value)).setText("希望增加夜间模式");
        shadowOf(fb).clickMenuItem(R.id.action_settings);
        assertEquals("请将反馈意见和联系方式填写完整", ShadowToast.getTextOfLatestToast());
        assertEquals(before, UserEndpoints.feedbacks.size());
        ((EditText) fb.findViewById(R.id.sk_edit_feedback_contact)).setText("qq:12345");
        shadowOf(fb).clickMenuItem(R.id.action_settings);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertTrue(fb.isFinishing());
        UserEndpoints.Feedback f = UserEndpoints.feedbacks.get(UserEndpoints.feedbacks.size() - 1);
        assertEquals(phone + " 希望增加夜间模式 qq:12345", f.phone + " " + f.content + " " + f.contact);
    }

    @Test
    public void messagesPageOnScrollAndDeleteAll() {
        String phone = newPhone();
        State.User user = loginUser(phone, "123456");
        // Adds 31 logs: a gateway add first, then 29 device adds, then a share last. The newest
        // comes first, so the share is on row 0 and the gateway add lands on row 30 after the
        // second page.
        state().addLog(phone, "客厅网关", 0, "Addgateway,客厅网关");
        for (int i = 0; i < 29; i++) {
            state().addLog(phone, "客厅网关", 2, "Adddevice,2");
        }
        state().addLog(phone, "客厅网关", 0, "Shareto,13800000000");
        UserActivity tab = userTab(launch());
        tab.findViewById(R.id.sk_layout_user_message).performClick();
        ActivityController<MessageActivity> c = Robolectric.buildActivity(MessageActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        MessageActivity msg = c.get();
        ListView lv = msg.findViewById(R.id.sk_listview_message);
        // The first page holds 30 rows, so only 30 of the 31 logs show until the list is scrolled
        // to its end.
        waitFor(() -> lv.getAdapter().getCount() == 30);
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("向13800000000共享了网关", text(row, R.id.sk_listview_message_info));
        assertEquals("客厅网关", text(row, R.id.sk_listview_message_type));

        scrollToEnd(lv);
        assertEquals(31, lv.getAdapter().getCount());
        row = lv.getAdapter().getView(30, null, lv);
        assertEquals("已成功添加网关：\n客厅网关", text(row, R.id.sk_listview_message_info));
        // The second page brought one row, so a further scroll asks for nothing and the count
        // stays at 31.
        scrollToEnd(lv);  // last page: nothing more is asked for
        c.pause().resume();  // a resume reloads instead of appending
        waitFor(() -> lv.getAdapter().getCount() == 30);

        // The delete menu item shows the button group. Its delete button clears the user's logs on
        // the server, empties the list and shows the empty view.
        shadowOf(msg).clickMenuItem(R.id.action_delete);
        assertEquals(View.VISIBLE, msg.findViewById(R.id.sk_layout_message_button_group).getVisibility());
        msg.findViewById(R.id.sk_button_message_delete).performClick();
        waitFor(() -> user.logs.isEmpty());
        assertEquals(0, lv.getAdapter().getCount());
        assertEquals(View.VISIBLE, msg.findViewById(R.id.joker_message_no_message).getVisibility());
    }

    private static void scrollToEnd(ListView lv) {
        // Drives the list's private scroll listener with the last five of n rows visible, then
        // reports idle. For n = 30 this is onScroll(lv, 25, 5, 30), where first plus visible
        // equals total, which these tests treat as reaching the end.
        AbsListView.OnScrollListener l = ReflectionHelpers.getField(lv, "mOnScrollListener");
        int n = lv.getAdapter().getCount();
        l.onScroll(lv, n - 5, 5, n);
        l.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void changePasswordThenLogInAgain() {
        String phone = newPhone();
        State.User user = loginUser(phone, "123456");
        MainActivity main = launch();
        UserActivity tab = userTab(main);
        // The password entry starts ResetPasswordActivity with type "edit", and the screen shows
        // the logged-in phone.
        tab.findViewById(R.id.sk_layout_user_password).performClick();
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("edit", request.getStringExtra("type"));
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, request).setup().get();
        assertEquals(phone, text(reset, R.id.joker_reset_phone));
        // Requesting a code stores it in state().codes, so the test types that code back along
        // with the new password twice.
        reset.findViewById(R.id.joker_reset_get_security).performClick();
        ((EditText) reset.findViewById(R.id.joker_reset_security)).setText(state().codes.get(phone));
        ((EditText) reset.findViewById(R.id.joker_register_password1)).setText("654321");
        ((EditText) reset.findViewById(R.id.joker_register_password2)).setText("654321");
        reset.findViewById(R.id.joker_reset).performClick();
        assertEquals("重置密码成功，请重新登录", ShadowToast.getTextOfLatestToast());
        // The server keeps the MD5 of the new password, and the reset screen returns RESULT_OK.
        assertEquals(MD5Util.MD5("654321"), user.md5);
        assertEquals(Activity.RESULT_OK, shadowOf(reset).getResultCode());

        // Delivering the reset result to the user tab makes the app log out, as it would after a
        // password change.
        shadowOf(tab).receiveResult(request, Activity.RESULT_OK, null);
        assertLoggedOut(main);
    }

    @Test
    public void userTabShowsLoginAndLogoutClearsIt() {
        String phone = newPhone();
        loginUser(phone, "123456");
        MainActivity main = launch();
        UserActivity tab = userTab(main);
        // The user tab shows "SG" followed by the phone as the name, and the phone itself.
        assertEquals("SG" + phone, text(tab, R.id.sk_text_user_name));
        assertEquals(phone, text(tab, R.id.sk_text_user_phone));
        tab.findViewById(R.id.sk_button_user_logout).performClick();
        assertLoggedOut(main);
    }

    private static void assertLoggedOut(MainActivity main) {
        // Logged out means the stored password, the push alias and the push tags are all empty,
        // LoginActivity is started and main is finishing. A fresh WelcomeActivity must then also
        // go to LoginActivity.
        assertEquals("", prefs().getString("password", null));
        SharedPreferences push = main.getSharedPreferences("JPushInterface", Context.MODE_PRIVATE);
        assertEquals("", push.getString("alias", null));
        assertTrue(push.getStringSet("tags", null).isEmpty());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void standInDownIsReportedNotFatal() {
        loginUser(newPhone(), "123456");
        // While the server is down, launch shows the error toast and the messages screen shows its
        // empty view. Feedback shows an error toast and stays open. setDown is reset in finally.
        server.setDown(true);
        try {
            MainActivity main = launch();
            waitForToast("程序出错");
            MessageActivity msg = open(userTab(main), R.id.sk_layout_user_message, MessageActivity.class);
            assertEquals(View.VISIBLE, msg.findViewById(R.id.joker_message_no_message).getVisibility());
            FeedbackActivity fb = open(userTab(main), R.id.sk_layout_user_feedback, FeedbackActivity.class);
            ((EditText) fb.findViewById(R.id.sk_edittext_feedback_value)).setText("意见");
            ((EditText) fb.findViewById(R.id.sk_edit_feedback_contact)).setText("123");
            shadowOf(fb).clickMenuItem(R.id.action_settings);
            assertEquals("程序出错，请稍后再试。", ShadowToast.getTextOfLatestToast());
            assertFalse(fb.isFinishing());
        } finally {
            server.setDown(false);
        }
    }
}
