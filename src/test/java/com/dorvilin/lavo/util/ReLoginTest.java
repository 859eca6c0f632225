/*
 * Tests how the app handles a stale or refreshed login: a password changed on the server sends the
 * gateway screen to LoginActivity, and a RELOGIN broadcast with a still valid password logs in
 * again without opening any screen.
 */
package com.dorvilin.lavo.util;

import android.content.Intent;
import android.content.SharedPreferences;

import com.dorvilin.lavo.StandInTest;
import com.dorvilin.lavo.activity.GatewayActivity;
import com.dorvilin.lavo.activity.GestureSwitchActivity;
import com.dorvilin.lavo.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class ReLoginTest extends StandInTest {

    @Test
    public void passwordChangedElsewhereOpensLogin() {
        State.User u = loginUser(newPhone(), "123456");
        // The user record now holds the hash of another password, so the app's stored one no
        // longer matches.
        u.md5 = MD5Util.MD5("654321");
        GatewayActivity gateways = Robolectric.buildActivity(GatewayActivity.class).setup().get();
        waitFor(() -> shadowOf(gateways).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(gateways).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void reloginWithValidStoredPasswordKeepsTheUser() {
        loginUser(newPhone(), "123456");
        SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("SmartGateway", 0);
        // Blanking image lets the wait see relogin write "/" back; clearing started activities
        // keeps the setup's own launches out of the final check.
        sp.edit().putString("image", "").commit();
        GestureSwitchActivity screen = Robolectric.buildActivity(GestureSwitchActivity.class).setup().get();
        shadowOf(screen).clearNextStartedActivities();
        screen.sendBroadcast(new Intent("com.dorvilin.lavo.RELOGIN"));
        waitFor(() -> "/".equals(sp.getString("image", null)));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
