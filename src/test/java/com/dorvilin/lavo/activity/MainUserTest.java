package com.dorvilin.lavo.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.widget.Button;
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

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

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

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("SmartGateway", Context.MODE_PRIVATE);
    }

    /** Starts the launcher and follows it to the screen it opens. */
    private static MainActivity launch() {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    private static UserActivity userTab(MainActivity main) {
        main.findViewById(R.id.sk_main_radio_user).performClick();
        return (UserActivity) main.getLocalActivityManager().getActivity("tab3");
    }

    private static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    @Test
    public void tabsSwitchAndBackTwiceCloses() {
        loginUser(newPhone(), "123456");
        MainActivity main = launch();
        TabHost tabs = main.getTabHost();
        assertEquals("tab1", tabs.getCurrentTabTag());
        assertTrue(main.getCurrentActivity() instanceof GatewayActivity);
        main.findViewById(R.id.sk_main_radio_scenes).performClick();
        assertTrue(main.getCurrentActivity() instanceof ScenesActivity);
        main.findViewById(R.id.sk_main_radio_user).performClick();
        assertTrue(main.getCurrentActivity() instanceof UserActivity);
        main.findViewById(R.id.sk_main_radio_gateway).performClick();
        assertEquals("tab1", tabs.getCurrentTabTag());

        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }
}
