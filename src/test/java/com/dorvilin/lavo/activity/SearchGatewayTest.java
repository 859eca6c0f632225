/*
 * Drives the two ways of adding a gateway against the StandInServer. In the first test,
 * SearchGatewayActivity's LAN probe finds nothing; the test then adds an unbound gateway, searches
 * again and confirms the bind dialog. In the second, QRScanActivity gets a synthetic camera frame
 * that holds a QR code of a serial, and the test checks both the bound case and the unknown-serial
 * case. Each test takes a fresh phone from newPhone and builds its serials from it ("LAN" or "QR"
 * plus the phone), so nothing it adds collides with other tests sharing the same State.
 */
package com.dorvilin.lavo.activity;

import android.app.Application;
import android.hardware.Camera;
import android.view.View;
import android.widget.TextView;

import com.dorvilin.lavo.R;
import com.dorvilin.lavo.StandInTest;
import com.dorvilin.lavo.activity.view.NormalDialog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.GatewayEndpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding a gateway: LAN search (UDP probe answered by the stand-in gateway) and QR scan, both binding it. */
public class SearchGatewayTest extends StandInTest {

    @Test
    public void searchFindsNothingThenResearchBinds() {
        String me = newPhone();
        loginUser(me, "123456");
        // Empties the shared State's lan collection, so gateways left there by earlier tests in
        // this JVM cannot answer the probe.
        state().lan.clear();
        GatewayEndpoints.startLanGateway(state()); // the LAN holds no unbound gateway
        ActivityController<SearchGatewayActivity> c = Robolectric.buildActivity(SearchGatewayActivity.class).setup();
        SearchGatewayActivity a = c.get();
        a.count = 1; // only the last probe of the ten ticks
        TextView desc = a.findViewById(R.id.joker_search_desc);
        // waitFor idles the main looper until the no-device text appears, and fails after 10 s.
        waitFor(() -> desc.getText().toString().equals("未搜到设备"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.joker_search_research).getVisibility());

        // A null owner leaves the new gateway unbound, so the second search finds it and offers to
        // bind it.
        GatewayEndpoints.addGateway(state(), null, "LAN" + me, "智能网关");
        a.findViewById(R.id.joker_search_research).performClick();
        waitFor(() -> a.dialog.isShowing());
        // Installed after the dialog is up but before the confirm tap, so the bind reply is held;
        // the assertFalse below shows the click returned without blocking the main thread on the
        // server.
        Held held = new Held("/user/bind_gateway");
        a.dialog.findViewById(R.id.dialog_normal_right).performClick();
        assertFalse(held.replied);
        held.release();
        waitForToast("绑定成功");
        assertTrue(a.isFinishing());
        // The server's State records the logged-in phone as the gateway's owner once the bind
        // succeeds.
        assertEquals(me, state().gateways.get("LAN" + me).owner);
        c.destroy();
    }

    @Test
    public void qrScanBindsTheSerialOrShowsTheReason() {
        String me = newPhone();
        loginUser(me, "123456");
        GatewayEndpoints.addGateway(state(), null, "QR" + me, "智能网关");
        // Granted once for the application, so both scans below run with the camera permission
        // already held.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        QRScanActivity a = scan("QR" + me);
        waitForToast("绑定成功");
        assertTrue(a.isFinishing());
        assertEquals(me, state().gateways.get("QR" + me).owner);

        // An unknown serial ends with the not-found toast, and the scan screen still finishes.
        QRScanActivity b = scan("NOSUCH" + me);
        waitForToast("未找到该网关，请检查序列号");
        assertTrue(b.isFinishing());
    }

    /**
     * Builds a QRScanActivity and pushes a single preview frame through its camera's callback. The
     * buffer is sized as a YUV 4:2:0 frame: width*height luma bytes plus half as many chroma
     * bytes, for example 640x480 gives 307200 + 153600 = 460800.
     */
    static QRScanActivity scan(String serial) {
        QRScanActivity a = Robolectric.buildActivity(QRScanActivity.class).setup().get();
        Camera.Size size = a.camera.getParameters().getPreviewSize();
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        try {
            // The code is drawn as a square of side size.height, so it fits the frame's height;
            // columns past the square's width are painted white by the x < m.getWidth() guard.
            BitMatrix m = new QRCodeWriter().encode(serial, BarcodeFormat.QR_CODE, size.height, size.height);
            for (int y = 0; y < size.height; y++) {
                for (int x = 0; x < size.width; x++) {
                    // Only the luma plane (row y, column x at y*width+x) is written: a set module
                    // becomes 0 (black), everything else 255 (white), and the chroma bytes stay 0.
                    frame[y * size.width + x] = (byte) (x < m.getWidth() && m.get(x, y) ? 0 : 255);
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // Hands the frame to the preview callback as the camera would; callers then wait for the
        // toast that the decode and the bind produce.
        shadowOf(a.camera).invokePreviewCallback(frame);
        return a;
    }
}
