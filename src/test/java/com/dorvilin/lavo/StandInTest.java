package com.dorvilin.lavo;

import android.content.Context;
import android.os.Looper;

import com.dorvilin.lavo.util.AESEncryptor;
import com.dorvilin.lavo.util.MD5Util;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.StandInServer;
import standin.State;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Base of the tests that talk to the stand-in server: one server per JVM, its State shared by all tests. */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {

    protected static final StandInServer server;
    private static long nextPhone = 13900000000L;

    static {
        try {
            server = StandInServer.start(0, 0);
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
        System.setProperty("lavo.http", "http://127.0.0.1:" + server.getHttpPort());
        System.setProperty("lavo.https", "https://127.0.0.1:" + server.getHttpsPort());
    }

    protected static State state() {
        return server.getState();
    }

    /** A phone number no other test has used. */
    protected static synchronized String newPhone() {
        return String.valueOf(nextPhone++);
    }

    /** Registers the user in the stand-in and stores the login as LoginActivity does. */
    protected static State.User loginUser(String phone, String pwd) {
        State.User u = state().addUser(phone, MD5Util.MD5(pwd));
        RuntimeEnvironment.getApplication().getSharedPreferences("SmartGateway", Context.MODE_PRIVATE).edit()
                .putString("phone", phone).putString("name", u.name).putString("image", u.image)
                .putString("password", AESEncryptor.encryptLocal(u.md5)).commit();
        return u;
    }

    /** The stand-in's replies to a path, held until release() (5 s at most): a UI call that returns while its reply is
     *  held did not wait for the server on the main thread. */
    protected static final class Held {
        private final String path;
        private final StandInServer.Handler handler;
        private final CountDownLatch latch = new CountDownLatch(1);
        public volatile boolean replied;

        public Held(String path) {
            this.path = path;
            handler = server.handler(path);
            server.register(path, req -> {
                latch.await(5, TimeUnit.SECONDS);
                replied = true;
                return handler.handle(req);
            });
        }

        /** Lets the held replies go and puts the path's own handler back. */
        public void release() {
            server.register(path, handler);
            latch.countDown();
        }
    }

    /** Yesterday at 12:00 local time: always past, and the logs placed back from it cross midnights at any hour of the run. */
    protected static long yesterdayNoon() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -1);
        c.set(Calendar.HOUR_OF_DAY, 12);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** Idles the main looper until the condition holds; fails after 10 s. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits until a toast with this text was shown. */
    protected static void waitForToast(String text) {
        waitFor(() -> ShadowToast.showedToast(text));
    }
}
